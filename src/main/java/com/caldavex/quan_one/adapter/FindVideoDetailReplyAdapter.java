/*
 * The comment rows of a video: avatar, name, text (a reply names whom it answers), time, and a
 * delete button on one's own comments. The list is the caller's own, so the rows and the callbacks
 * work on its items.
 */
package com.caldavex.quan_one.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldavex.quan_one.activity.R;
import com.caldavex.quan_one.application.AppClass;
import com.caldavex.quan_one.bean.DateReplyBean;
import com.caldavex.quan_one.bean.User;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class FindVideoDetailReplyAdapter extends BaseAdapter {
    private final Context context;
    /**
     * The list starts empty. setList stores the caller's list without copying, so edits by either
     * side show in the rows. Neither setList nor remove calls notifyDataSetChanged, so the caller
     * must.
     */
    private List<DateReplyBean> list = new ArrayList<>();
    private OnReplyActionListener listener;

    public FindVideoDetailReplyAdapter(Context context) {
        this.context = context;
    }

    public void setListener(OnReplyActionListener listener) {
        this.listener = listener;
    }

    public void setList(List<DateReplyBean> list) {
        // null is allowed; getCount then reports 0.
        this.list = list;
    }

    public List<DateReplyBean> getList() {
        return list;
    }

    public void remove(int index) {
        // The index is into the current list. Later items shift down one place, and an index out
        // of range throws IndexOutOfBoundsException.
        list.remove(index);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view shows no rows instead of failing.
        return list == null ? 0 : list.size();
    }

    @Override
    public DateReplyBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change when an earlier item is removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused. Every text, image, visibility and listener below is set on
        // each call, so nothing from an earlier item stays in the row.
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_video_reply, parent, false);
        final DateReplyBean item = getItem(position);
        ImageView avatar = row.findViewById(R.id.reply_avatar);
        TextView content = row.findViewById(R.id.reply_content);
        TextView delete = row.findViewById(R.id.reply_delete);
        ((TextView) row.findViewById(R.id.reply_name)).setText(item.getNickname());
        ((TextView) row.findViewById(R.id.reply_time)).setText(item.getCtime());
        // With a null or empty reply target, the text is the plain content. Otherwise it gets a
        // prefix: replyuname "Ann" and content "hi" give "回复 Ann：hi".
        content.setText(TextUtils.isEmpty(item.getReplyuname()) ? item.getContent()
                : "回复 " + item.getReplyuname() + "：" + item.getContent());
        ImageLoader.getInstance().displayImage(item.getAvatar(), avatar, AppClass.options_userlogo);
        // The logged-in user comes from the application object; the cast requires the app's
        // Application class to be AppClass.
        User user = ((AppClass) context.getApplicationContext()).getUserInfo();
        // Delete is shown only when the comment's userid equals the logged-in user's id. With no
        // logged-in user, it is hidden.
        delete.setVisibility(user != null && user.getId().equals(item.getUserid()) ? View.VISIBLE : View.GONE);
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each callback gets the item object itself, so the listener can find it in
                // getList(), for example to remove it.
                listener.contentClick(item);
            }
        });
        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.logoCick(item);
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.delete_contentClick(item);
            }
        });
        return row;
    }

    /**
     * Text taps go to contentClick, delete taps to delete_contentClick and avatar taps to
     * logoCick. Each receives the row's item.
     */
    public interface OnReplyActionListener {
        void contentClick(DateReplyBean bean);

        void delete_contentClick(DateReplyBean bean);

        void logoCick(DateReplyBean bean);
    }
}
