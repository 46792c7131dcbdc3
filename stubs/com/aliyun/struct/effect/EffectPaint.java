/*
 * Stand-in for the editor SDK's com.aliyun.struct.effect.EffectPaint, which can't be had: a drawing
 * over the canvas, its image file and the description of its strokes.
 */
package com.aliyun.struct.effect;

public class EffectPaint {

    private final String path;
    private final String canvasInfo;

    public EffectPaint(String path, String canvasInfo) {
        this.path = path;
        this.canvasInfo = canvasInfo;
    }

    public String getPath() {
        return path;
    }

    public String getCanvasInfo() {
        return canvasInfo;
    }
}
