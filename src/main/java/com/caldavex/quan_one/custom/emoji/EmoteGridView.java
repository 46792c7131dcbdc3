/*
 * A grid of the emoticons the app ships (res/values/arrays.xml): a tap reports the emoticon to the listener, a long press reports it with
 * its cell and screen position, and lifting the finger after a long press cancels it.
 */
package com.caldavex.quan_one.custom.emoji;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.caldavex.quan_one.activity.R;
import com.caldavex.quan_one.bean.emoticon.EmoticonActivityListBean.EmoticonZip.EmoticonImageBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The emoticons come from the string array R.array.emoticons, in order. Each cell shows the
 * emoticon's text, not an image.
 */
public class EmoteGridView extends GridView {
    /**
     * Receives tap, long-press and release events. It may be null, and then taps and long presses
     * are ignored.
     */
    private OnEmoticonListener listener;
    /**
     * True between a long press and the next finger lift. This makes the cancel callback fire once
     * per long press.
     */
    private boolean longPressed;

    public EmoteGridView(Context context) {
        super(context);
        final List<EmoticonImageBean> emoticons = new ArrayList<>();
        for (String emoticon : getResources().getStringArray(R.array.emoticons)) {
            emoticons.add(new EmoticonImageBean(emoticon));
        }
        setNumColumns(7);
        setGravity(Gravity.CENTER);
        setAdapter(new ArrayAdapter<EmoticonImageBean>(context, 0, emoticons) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses a recycled cell when it is a TextView, and builds a new one otherwise.
                TextView cell = convertView instanceof TextView ? (TextView) convertView
                        : new TextView(getContext());
                cell.setGravity(Gravity.CENTER);
                cell.setTextSize(24);
                cell.setText(getItem(position).content);
                return cell;
            }
        });
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    // The emoticon list and the adapter share the same order, so position indexes
                    // both.
                    listener.onEmoticonClick(emoticons.get(position));
                }
            }
        });
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    // The cell's top-left corner in screen coordinates, so the listener can place
                    // a preview above it.
                    int[] point = new int[2];
                    view.getLocationOnScreen(point);
                    longPressed = true;
                    // The position is passed as a one-element array.
                    listener.onEmoticonLongPress(emoticons.get(position), new int[] {position}, point);
                }
                // Returning true consumes the long press, so no item click follows when the finger
                // lifts.
                return true;
            }
        });
    }

    /** Puts the emoticon's text into the edit text in place of its selection. */
    public static void insert(EditText editText, EmoticonImageBean emoticon) {
        // The selection is -1 when the field has none, and max(…, 0) turns that into an insert at
        // the start. With the cursor at 5 and no range selected, the text goes in at 5.
        editText.getText().replace(Math.max(editText.getSelectionStart(), 0),
                Math.max(editText.getSelectionEnd(), 0), emoticon.content);
    }

    public void setListener(OnEmoticonListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        // Only the lift or cancel that ends a long press triggers the cancel callback. Ordinary
        // taps pass straight through.
        if (longPressed && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            longPressed = false;
            listener.onEmoticonLongPressCancle();
        }
        // The event always goes on to GridView so it keeps handling clicks and scrolling.
        return super.onTouchEvent(ev);
    }

    public interface OnEmoticonListener {
        void onEmoticonClick(EmoticonImageBean emoticon);

        void onEmoticonLongPress(EmoticonImageBean emoticon, int[] pos, int[] point);

        void onEmoticonLongPressCancle();
    }
}
