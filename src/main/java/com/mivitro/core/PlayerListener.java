/*
 * Hooks for readiness, releasing resources, frame changes and advancing frames.
 */
package com.mivitro.core;

public interface PlayerListener {
    boolean isReady();

    void releaseResources();

    void onFrameChanged();

    boolean advanceFrame();
}
