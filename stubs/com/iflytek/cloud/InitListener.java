/*
 * Stand-in for the iFlytek speech SDK (a speech service, not rebuilt): the engine start listener
 * (the app passes none).
 */
package com.iflytek.cloud;

public interface InitListener {
}
