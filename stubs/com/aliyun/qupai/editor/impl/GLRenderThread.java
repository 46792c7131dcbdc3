/*
 * Stand-in for the editor's OpenGL render thread, which can't be had (it owns a GL context on a
 * device): a HandlerThread that runs the queued events. It tells its callback when the thread is
 * up (onRenderCreate) and asks it for a frame each time rendering is enabled.
 */
package com.aliyun.qupai.editor.impl;

import android.os.Handler;
import android.os.HandlerThread;

import com.aliyun.common.gl.EGLSurface;

class GLRenderThread extends HandlerThread {

    interface OnRenderCallback {

        void onRenderCreate();

        void onRequestRender(boolean fromAnimationFilter);
    }

    final int width;
    final int height;
    private volatile OnRenderCallback callback;
    private Handler handler;
    volatile EGLSurface surface;
    volatile boolean attached;
    volatile boolean renderEnabled;
    volatile boolean composing;

    GLRenderThread(int width, int height) {
        super("GLRenderThread");
        this.width = width;
        this.height = height;
    }

    void setRenderCallback(OnRenderCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onLooperPrepared() {
        OnRenderCallback cb = callback;
        if (cb != null) {
            cb.onRenderCreate();
        }
    }

    void queueEvent(Runnable event) {
        handler().post(event);
    }

    void queueDestroyEvent(Runnable event) {
        handler().post(event);
    }

    void setSurface(EGLSurface surface) {
        this.surface = surface;
    }

    void attachSurface() {
        attached = surface != null;
    }

    void detachSurface() {
        attached = false;
        surface = null;
    }

    void releaseContext() {
        // No GL context to give up.
    }

    void setRenderEnabled(boolean enabled) {
        renderEnabled = enabled;
        if (enabled) {
            queueEvent(() -> {
                OnRenderCallback cb = callback;
                if (cb != null && renderEnabled) {
                    cb.onRequestRender(false);
                }
            });
        }
    }

    void stopRendering() {
        renderEnabled = false;
    }

    void setComposing(boolean composing) {
        this.composing = composing;
    }

    void release() {
        detachSurface();
    }

    private synchronized Handler handler() {
        if (handler == null) {
            handler = new Handler(getLooper());
        }
        return handler;
    }
}
