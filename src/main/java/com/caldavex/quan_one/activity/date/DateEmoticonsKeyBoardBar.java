/*
 * The comment bar of the full-screen player: the edit text et_chat, an emoticon toggle with its
 * panel, and a send button. Send hands the text to the listener; opening the panel, or the soft
 * keyboard by a tap on the text, reports the keyboard state.
 */
package com.caldavex.quan_one.activity.date;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.caldavex.quan_one.activity.R;
import com.caldavex.quan_one.bean.emoticon.EmoticonActivityListBean.EmoticonZip.EmoticonImageBean;
import com.caldavex.quan_one.custom.emoji.EmoteGridView;
import com.caldavex.quan_one.util.Utils;

public class DateEmoticonsKeyBoardBar extends LinearLayout implements EmoteGridView.OnEmoticonListener {
    /**
     * States passed to OnKeyBoardStateChange; only KEYBOARD_STATE_EMOTICON comes with a non-zero
     * height.
     */
    public static final int KEYBOARD_STATE_NONE = 0;
    public static final int KEYBOARD_STATE_EMOTICON = 1;
    public static final int KEYBOARD_STATE_SOFT = 2;
    private final EditText editText;
    private final FrameLayout panel;
    private OnKeyBoardBarViewListener listener;

    public DateEmoticonsKeyBoardBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_keyboard_bar, this);
        editText = findViewById(R.id.et_chat);
        panel = findViewById(R.id.keyboard_panel);
        EmoteGridView grid = new EmoteGridView(context);
        grid.setListener(this);
        panel.addView(grid);
        // When the panel is shown, a tap hides it and reports NONE. Otherwise the soft keyboard is
        // closed first, then the panel is shown and EMOTICON is reported.
        findViewById(R.id.keyboard_face).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (panel.getVisibility() == VISIBLE) {
                    hideAutoView();
                } else {
                    Utils.closeSoftKeyboard(getContext());
                    panel.setVisibility(VISIBLE);
                    stateChanged(KEYBOARD_STATE_EMOTICON);
                }
            }
        });
        findViewById(R.id.keyboard_send).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty or whitespace-only text is not sent. Sending does not clear the text here.
                String text = editText.getText().toString();
                if (listener != null && !text.trim().isEmpty()) {
                    listener.OnSendBtnClick(text);
                }
            }
        });
        // On finger up the panel is hidden and SOFT is reported, without a NONE report in between.
        // Returning false lets the EditText still handle the touch itself.
        editText.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    panel.setVisibility(GONE);
                    stateChanged(KEYBOARD_STATE_SOFT);
                }
                return false;
            }
        });
    }

    public void setOnKeyBoardBarViewListener(OnKeyBoardBarViewListener listener) {
        this.listener = listener;
    }

    /** Hides the emoticon panel. */
    public void hideAutoView() {
        // Acting only when the panel is visible keeps NONE from being reported twice.
        if (panel.getVisibility() == VISIBLE) {
            panel.setVisibility(GONE);
            stateChanged(KEYBOARD_STATE_NONE);
        }
    }

    private void stateChanged(int state) {
        if (listener != null) {
            // The height comes from the panel's layout params. If the layout gives it no fixed
            // height, this is a negative constant, such as -2 for WRAP_CONTENT.
            listener.OnKeyBoardStateChange(state, state == KEYBOARD_STATE_EMOTICON ? panel.getLayoutParams().height : 0);
        }
    }

    @Override
    public void onEmoticonClick(EmoticonImageBean emoticon) {
        // The chosen emoticon goes into et_chat through EmoteGridView.insert.
        EmoteGridView.insert(editText, emoticon);
    }

    /**
     * Long presses are ignored by this bar.
     */
    @Override
    public void onEmoticonLongPress(EmoticonImageBean emoticon, int[] pos, int[] point) {
    }

    @Override
    public void onEmoticonLongPressCancle() {
    }

    public interface OnKeyBoardBarViewListener {
        void OnKeyBoardStateChange(int state, int height);

        void OnSendBtnClick(String msg);
    }
}
