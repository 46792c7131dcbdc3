/*
 * The more-settings page: a list whose entry shows the size of the app's cache (where the image
 * loader keeps its files) and clears it when tapped, under a title bar backed by a blurred copy
 * of the logged-in user's avatar.
 */
package com.caldavex.quan_one.fragment;

import android.app.NotificationManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.caldavex.quan_one.activity.R;
import com.caldavex.quan_one.bean.User;
import com.caldavex.quan_one.fragment.base.BaseFragment;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import java.io.File;
import java.util.Locale;

@EFragment
public class SetingMoreFragment extends BaseFragment {
    @SystemService
    NotificationManager nm;
    @ViewById(R.id.listview)
    ListView listview;
    private ArrayAdapter<String> adapter;
    /** The cache's size in bytes, or -1 until it is computed. */
    private volatile long cacheSize = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_seting_more, container, false);
    }

    @Override
    public void init() {
        // init runs after the title-bar views are bound, so title is available here.
        title.setText("更多设置");
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Deletes everything under the cache directory on the UI thread, then recounts in
                // the background. listFiles returns null when the directory cannot be listed; an
                // empty array is used instead.
                File[] files = ac.getCacheDir().listFiles();
                for (File file : files == null ? new File[0] : files) {
                    delete(file);
                }
                getFileSize();
            }
        });
        // Shows the label without a size first; getFileSize refreshes it once the size is counted.
        notifyAdapter();
        getFileSize();
        User user = ac.getUserInfo();
        if (user != null && !TextUtils.isEmpty(user.getAvatar())) {
            // The avatar is loaded through the image loader, and the blur runs on the UI thread
            // once the bitmap arrives.
            ImageLoader.getInstance().loadImage(user.getAvatar(), new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    blur(imageUri, loadedImage);
                }
            });
        }
    }

    @UiThread
    void notifyAdapter() {
        // The list always holds a single entry; clear and add replace it.
        adapter.clear();
        adapter.add(cacheSize < 0 ? "清除缓存" : "清除缓存（" + formatSize(cacheSize) + "）");
    }

    @Background
    void getFileSize() {
        // Walking the cache can be slow, so it runs off the UI thread. notifyAdapter then hops
        // back to the UI thread.
        cacheSize = sizeOf(ac.getCacheDir());
        notifyAdapter();
    }

    /** Sets a blurred, scaled-down copy of the avatar as the title bar's background. */
    @UiThread
    public void blur(String imageUri, Bitmap loadedImage) {
        // Returns if there is no title bar to paint or no bitmap.
        if (maction_bar == null || loadedImage == null) {
            return;
        }
        // The image is scaled to 32px wide, keeping its aspect: a 200×100 avatar becomes 32×16.
        // max(1, …) keeps very wide images at least one row tall. r is the box-blur radius.
        int w = 32, h = Math.max(1, loadedImage.getHeight() * w / loadedImage.getWidth()), r = 3;
        int[] in = new int[w * h], out = new int[w * h];
        Bitmap.createScaledBitmap(loadedImage, w, h, true).getPixels(in, 0, w, 0, 0, w, h);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int[] sum = new int[4];
                int n = 0;
                for (int yy = Math.max(0, y - r); yy <= Math.min(h - 1, y + r); yy++) {
                    // Averages the pixels within 3 of (x, y): up to a 7×7 box of 49. At a corner
                    // only 4×4 = 16 pixels fall inside, and n counts them.
                    for (int xx = Math.max(0, x - r); xx <= Math.min(w - 1, x + r); xx++, n++) {
                        for (int c = 0; c < 4; c++) {
                            // Takes byte c of the packed ARGB int: 0 is blue, 1 green, 2 red, 3
                            // alpha. Each channel is summed separately; 49 × 255 fits easily in an
                            // int.
                            sum[c] += in[yy * w + xx] >>> (c * 8) & 0xff;
                        }
                    }
                }
                for (int c = 0; c < 4; c++) {
                    // out starts at zero, so OR-ing each averaged byte into its slot rebuilds the
                    // pixel.
                    out[y * w + x] |= sum[c] / n << (c * 8);
                }
            }
        }
        // The small blurred bitmap is stretched over the bar, which softens it further.
        maction_bar.setBackground(new BitmapDrawable(getResources(),
                Bitmap.createBitmap(out, w, h, Bitmap.Config.ARGB_8888)));
    }

    /** The sum of the sizes of the files in a folder and its subfolders. */
    static long sizeOf(File file) {
        File[] files = file.listFiles();
        // listFiles returns null for a plain file, or for a folder that cannot be read. Files
        // count their length and everything else counts as 0.
        if (files == null) {
            return file.isFile() ? file.length() : 0;
        }
        long size = 0;
        for (File child : files) {
            size += sizeOf(child);
        }
        return size;
    }

    private static void delete(File file) {
        File[] files = file.listFiles();
        // Children are deleted first, because File.delete does not remove a folder that still has
        // contents.
        for (File child : files == null ? new File[0] : files) {
            delete(child);
        }
        file.delete();
    }

    private static String formatSize(long size) {
        if (size < 1024) {
            return size + "B";
        }
        // 1023 gives "1023B", 1536 gives "1.5KB" and 5242880 gives "5.0MB". Locale.CHINA keeps '.'
        // as the decimal separator.
        return size < 1024 * 1024 ? String.format(Locale.CHINA, "%.1fKB", size / 1024f)
                : String.format(Locale.CHINA, "%.1fMB", size / 1024f / 1024f);
    }
}
