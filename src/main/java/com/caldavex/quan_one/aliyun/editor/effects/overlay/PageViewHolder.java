/*
 * Holds one item view of a RecyclerView page list, with a CircularImageView slot that callers fill
 * in.
 */
package com.caldavex.quan_one.aliyun.editor.effects.overlay;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.aliyun.quview.CircularImageView;

class PageViewHolder extends RecyclerView.ViewHolder {
    CircularImageView mImageView;

    public PageViewHolder(View itemView) {
        super(itemView);
    }
}
