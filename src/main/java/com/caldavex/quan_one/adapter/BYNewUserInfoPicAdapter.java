/*
 * The cells of one album page: each ImageBean's image (a server address or a local file://
 * path) with its upload ring, hidden until an upload shows it; the add cell calls addImg. A tap
 * on an image calls imgClick, a long press imgLongClick.
 */
package com.caldavex.quan_one.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.caldavex.quan_one.activity.R;
import com.caldavex.quan_one.application.AppClass;
import com.caldavex.quan_one.bean.ImageBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class BYNewUserInfoPicAdapter extends BaseAdapter {

    public interface PicActionListener {
        void addImg();

        void imgClick(ImageBean IB);

        void imgLongClick(ImageBean IB);
    }

    private final Context context;
    private final List<ImageBean> list;
    private final PicActionListener listener;

    public BYNewUserInfoPicAdapter(Context context, List<ImageBean> list, PicActionListener listener) {
        this.context = context;
        this.list = list;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public ImageBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_user_pic, parent, false);
            // Cells as tall as a fifth of the screen's width: the rows fit the pager's height.
            convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    context.getResources().getDisplayMetrics().widthPixels / 5));
        }
        final ImageBean bean = list.get(position);
        ImageView img = convertView.findViewById(R.id.pic_img);
        convertView.findViewById(R.id.loadProgressBar).setVisibility(View.GONE);
        if (bean.isAdd) {
            ImageLoader.getInstance().cancelDisplayTask(img);
            img.setImageResource(R.drawable.pic_add);
        } else {
            ImageLoader.getInstance().displayImage(bean.imgpath, img, AppClass.options_userlogo);
        }
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bean.isAdd) {
                    listener.addImg();
                } else {
                    listener.imgClick(bean);
                }
            }
        });
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!bean.isAdd) {
                    listener.imgLongClick(bean);
                }
                return true;
            }
        });
        return convertView;
    }
}
