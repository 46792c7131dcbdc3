/*
 * Stand-in for the editor's native video renderer, which can't be had (it draws with OpenGL on a
 * device): it draws nothing but keeps what it is told to draw (canvas, colour effect, MV, tail
 * watermark and the effects EffectManager hands it) and forgets all of it on release. It is ready
 * once it has a canvas; its handles are tokens.
 */
package com.aliyun.qupai.editor.impl;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

class VideoRenderer {

    boolean ready;
    int canvasWidth;
    int canvasHeight;
    int displayWidth;
    int displayHeight;
    int displayMode;
    int orientation;
    String effectFilter;
    String videoMv;
    String tailWatermark;
    final List<Object> effects = new ArrayList<>();

    void setCanvasSize(int width, int height) {
        canvasWidth = width;
        canvasHeight = height;
        ready = true;
    }

    boolean isReady() {
        return ready;
    }

    long getPlayerHandle() {
        return 1L;
    }

    long getComposerHandle() {
        return 2L;
    }

    void requestRender() {
        // Nothing to draw.
    }

    void setDisplaySize(int width, int height) {
        displayWidth = width;
        displayHeight = height;
    }

    void setDisplayMode(int mode) {
        displayMode = mode;
    }

    void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    void setVideoMv(String path) {
        videoMv = path;
    }

    void setTailWatermark(String path, float w, float h, float x, float y, long durationMicros) {
        tailWatermark = path;
    }

    /** The colour effect: a new one takes the place of the last. */
    int addEffectFilter(String path, ByteBuffer buffer, long startMicros, long durationMicros) {
        effectFilter = path;
        return 0;
    }

    /** Draws the effect from now on; an effect handed again is drawn once, on top. */
    int addEffect(Object effect) {
        effects.remove(effect);
        effects.add(effect);
        return 0;
    }

    void removeEffect(Object effect) {
        effects.remove(effect);
    }

    void release() {
        ready = false;
        effectFilter = null;
        videoMv = null;
        tailWatermark = null;
        effects.clear();
    }
}
