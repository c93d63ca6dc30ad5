package org.obvelia.mtsm.ui;

/**
 * Callback notified when a call is hung up.
 */
public interface ObveliaListener {
    /**
     * Takes no arguments, so listeners learn nothing about which call ended.
     */
    void onHangup();
}
