/*
 * One ad entry of type IMAGE or VIDEO, shown by its path or by a decoded bitmap.
 */
package com.ixrera.mtsm.mvp.adeditor;

import android.graphics.Bitmap;

public class AdBean {
    public static final int IMAGE = 0;
    public static final int VIDEO = 1;
    public String path;
    public Bitmap bitmap;
    public int type;
    /**
     * Set to true for ads the user picked on this device.
     */
    public boolean isLocalData = false;
}
