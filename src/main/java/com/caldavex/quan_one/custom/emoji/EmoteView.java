/*
 * The emoticon panel: a grid of the emoticons the app ships; a tap inserts the emoticon into the
 * edit text at the cursor and tells the listener.
 */
package com.caldavex.quan_one.custom.emoji;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.caldavex.quan_one.bean.emoticon.EmoticonActivityListBean.EmoticonZip.EmoticonImageBean;

/**
 * The emoticon panel fragment. It creates its grid in code and sits between that grid and an
 * outside listener.
 */
public class EmoteView extends Fragment implements EmoteGridView.OnEmoticonListener {
    private EditText editText;
    private EmoteGridView.OnEmoticonListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // No layout is inflated; the grid builds its own cells from the emoticon array.
        EmoteGridView grid = new EmoteGridView(getContext());
        // The fragment listens to the grid itself, so it can edit the text before passing each
        // event on.
        grid.setListener(this);
        return grid;
    }

    public void setEditText(EditText editText) {
        this.editText = editText;
    }

    public void setListener(EmoteGridView.OnEmoticonListener listener) {
        this.listener = listener;
    }

    @Override
    public void onEmoticonClick(EmoticonImageBean emoticon) {
        if (editText != null) {
            // The emoticon is inserted before the listener runs, so the listener already sees the
            // updated text. Without an edit text, only the listener is told.
            EmoteGridView.insert(editText, emoticon);
        }
        if (listener != null) {
            listener.onEmoticonClick(emoticon);
        }
    }

    @Override
    public void onEmoticonLongPress(EmoticonImageBean emoticon, int[] pos, int[] point) {
        // Long-press and cancel are forwarded unchanged; they never touch the edit text.
        if (listener != null) {
            listener.onEmoticonLongPress(emoticon, pos, point);
        }
    }

    @Override
    public void onEmoticonLongPressCancle() {
        if (listener != null) {
            listener.onEmoticonLongPressCancle();
        }
    }
}
