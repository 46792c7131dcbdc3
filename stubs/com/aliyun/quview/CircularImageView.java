/*
 * Stand-in for Aliyun's UI library view com.aliyun.quview.CircularImageView, which can't be had:
 * a plain ImageView, so that holders and layouts that name it work.
 */
package com.aliyun.quview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CircularImageView extends ImageView {

    public CircularImageView(Context context) {
        super(context);
    }

    public CircularImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
