/*
 * Stand-in for Aliyun's common library class com.aliyun.common.gl.EGLSurface, which can't be had
 * (an EGL window surface on a device): it only holds the SurfaceHolder it would draw into.
 */
package com.aliyun.common.gl;

import android.view.SurfaceHolder;

public class EGLSurface {

    private final SurfaceHolder holder;

    public EGLSurface(SurfaceHolder holder) {
        this.holder = holder;
    }
}
