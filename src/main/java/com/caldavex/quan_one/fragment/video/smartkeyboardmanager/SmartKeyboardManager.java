/*
 * Switches between the soft keyboard and an emotion panel for one edit text: the trigger shows
 * the panel in the keyboard's place or the keyboard in the panel's, and a tap on the edit text
 * brings the keyboard back. While switching, the content view keeps its height so the list above
 * does not jump.
 */
package com.caldavex.quan_one.fragment.video.smartkeyboardmanager;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class SmartKeyboardManager {
    private final View contentView;
    private final View emotionKeyboard;
    private final EditText editText;
    private final InputMethodManager imm;
    /** The content view's layout height while its height is locked. */
    private int contentHeight;
    private boolean locked;

    private SmartKeyboardManager(Builder builder) {
        contentView = builder.contentView;
        emotionKeyboard = builder.emotionKeyboard;
        editText = builder.editText;
        imm = (InputMethodManager) builder.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        builder.emotionTrigger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lockContentHeight();
                if (emotionKeyboard.getVisibility() == View.VISIBLE) {
                    emotionKeyboard.setVisibility(View.GONE);
                    editText.requestFocus();
                    imm.showSoftInput(editText, 0);
                } else {
                    imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                    emotionKeyboard.setVisibility(View.VISIBLE);
                }
                unlockContentHeight();
            }
        });
        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP
                        && emotionKeyboard.getVisibility() == View.VISIBLE) {
                    lockContentHeight();
                    emotionKeyboard.setVisibility(View.GONE);
                    unlockContentHeight();
                }
                return false;
            }
        });
    }

    private void lockContentHeight() {
        if (!locked) {
            locked = true;
            contentHeight = contentView.getLayoutParams().height;
            contentView.getLayoutParams().height = contentView.getHeight();
        }
    }

    /** Gives the content view its own height back once the switch has been laid out. */
    private void unlockContentHeight() {
        contentView.post(new Runnable() {
            @Override
            public void run() {
                locked = false;
                contentView.getLayoutParams().height = contentHeight;
                contentView.requestLayout();
            }
        });
    }

    public static class Builder {
        private final Activity activity;
        private View contentView;
        private View emotionKeyboard;
        private EditText editText;
        private View emotionTrigger;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setContentView(View contentView) {
            this.contentView = contentView;
            return this;
        }

        public Builder setEmotionKeyboard(View emotionKeyboard) {
            this.emotionKeyboard = emotionKeyboard;
            return this;
        }

        public Builder setEditText(EditText editText) {
            this.editText = editText;
            return this;
        }

        public Builder setEmotionTrigger(View emotionTrigger) {
            this.emotionTrigger = emotionTrigger;
            return this;
        }

        public SmartKeyboardManager create() {
            return new SmartKeyboardManager(this);
        }
    }
}
