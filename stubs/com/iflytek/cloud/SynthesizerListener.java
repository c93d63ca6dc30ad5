/*
 * Stand-in for the iFlytek speech SDK (a speech service, not rebuilt): the speaking listener (the
 * app passes none).
 */
package com.iflytek.cloud;

public interface SynthesizerListener {
}
