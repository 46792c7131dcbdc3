/*
 * The picture picker: lists the device's pictures (MediaStore), a tap picks or drops one, up to
 * maxnum in all, counting the paths it was given; 完成 returns the paths, given ones first, as
 * the string list "images" with result code 1.
 */
package com.caldavex.quan_one.activity.date;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.caldavex.quan_one.activity.R;
import com.caldavex.quan_one.activity.base.BaseActivity;
import com.caldavex.quan_one.util.ImageUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;

import java.util.ArrayList;

@EActivity
public class PhotoAlbumMainActivity extends BaseActivity {
    /**
     * Defaults to 0 when the extra is absent. Then the check in pick refuses every new picture.
     */
    @Extra
    int maxnum;
    /**
     * Paths picked before; they may be null and need not be in the device list.
     */
    @Extra
    ArrayList<String> paths;
    @ViewById(R.id.photo_grid)
    GridView photo_grid;
    final ArrayList<String> pictures = new ArrayList<>();
    /**
     * Starts as a copy of paths, so given paths count toward maxnum and the caller's list is not
     * changed.
     */
    ArrayList<String> selected;
    BaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_album);
    }

    @Override
    public void init() {
        super.init();
        title.setText("选择图片");
        selected = paths == null ? new ArrayList<String>() : new ArrayList<>(paths);
        // Column 0 of each row is the file path (DATA). Rows come newest-modified first.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                pictures.add(cursor.getString(0));
            }
            cursor.close();
        }
        photo_grid.setAdapter(adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return pictures.size();
            }

            @Override
            public String getItem(int position) {
                return pictures.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView img = (ImageView) convertView;
                if (img == null) {
                    img = new ImageView(mContext);
                    img.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    img.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            getResources().getDisplayMetrics().widthPixels / 4));
                    int padding = ImageUtil.dipToPx(mContext, 4);
                    img.setPadding(padding, padding, padding, padding);
                }
                // A picked picture is framed in green.
                img.setSelected(selected.contains(getItem(position)));
                // The padding leaves the background showing as a frame. Setting 0 clears the frame
                // on a recycled view that was picked before.
                img.setBackgroundColor(img.isSelected() ? 0xff43a047 : 0);
                ImageLoader.getInstance().displayImage("file://" + getItem(position), img);
                return img;
            }
        });
        showCount();
    }

    @ItemClick(R.id.photo_grid)
    void pick(int position) {
        String path = pictures.get(position);
        // A successful remove means the tap dropped the picture. Otherwise it is added only below
        // the limit: with maxnum 3 and 3 picked, a fourth tap only shows the toast.
        if (!selected.remove(path)) {
            if (selected.size() >= maxnum) {
                showCustomToast("最多选择" + maxnum + "张");
                return;
            }
            selected.add(path);
        }
        adapter.notifyDataSetChanged();
        showCount();
    }

    void showCount() {
        // With 2 picked and maxnum 9 the button reads 完成(2/9).
        title_right_txt.setText("完成(" + selected.size() + "/" + maxnum + ")");
    }

    @Override
    public void rightClick(View view) {
        // Result code 1 rather than RESULT_OK. The list holds given paths first, then picks in tap
        // order.
        setResult(1, new Intent().putStringArrayListExtra("images", selected));
        finish();
    }
}
