/*
 * Tracks the editor's native resources, taken each time PlayerControl prepares its engine and given
 * back by destroyRender: a tracker collected while still open is reported by Android's CloseGuard
 * (when leak reporting is on), with where the resources were taken.
 */
package com.aliyun.qupai.editor.impl;

import android.util.CloseGuard;

class ResourceTracker {

    private final CloseGuard guard = new CloseGuard();

    void begin() {
        guard.open("end");
    }

    void end() {
        guard.close();
    }

    @Override
    @SuppressWarnings("deprecation")
    protected void finalize() {
        guard.warnIfOpen();
    }
}
