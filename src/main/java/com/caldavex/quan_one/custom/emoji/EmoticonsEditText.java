/*
 * The comment input, into which emoticons are inserted as text.
 */
package com.caldavex.quan_one.custom.emoji;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class EmoticonsEditText extends EditText {

    public EmoticonsEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
