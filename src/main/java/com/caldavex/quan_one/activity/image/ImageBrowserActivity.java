/*
 * The image browser: pages through the images (mProfile), opening at mPosition; the title shows
 * which image of how many is shown.
 */
package com.caldavex.quan_one.activity.image;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.caldavex.quan_one.activity.R;
import com.caldavex.quan_one.activity.base.BaseActivity;
import com.caldavex.quan_one.application.AppClass;
import com.caldavex.quan_one.bean.ImageBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

import java.util.ArrayList;

@EActivity
public class ImageBrowserActivity extends BaseActivity {
    /**
     * Index of the image to open on; setCurrentItem and the first title both use it.
     */
    @Extra
    int mPosition;
    /**
     * Images to page through; init() and the adapter read it, so it must be passed in as an extra.
     */
    @Extra
    ArrayList<ImageBean> mProfile;
    @ViewById(R.id.image_pager)
    ViewPager image_pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sideways swipes page the images, so they do not close the screen.
        setSwipeBackEnable(false);
        setContentView(R.layout.activity_image_browser);
    }

    @Override
    public void init() {
        super.init();
        // The adapter builds one ImageView per page when the pager asks for it, and destroyItem
        // takes pages the pager drops back out of the container.
        image_pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mProfile.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the view itself as the page key, so the match test is
                // plain identity.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView img = new ImageView(mContext);
                // The loader fills the view from imgpath asynchronously with the shared
                // options_userlogo display options.
                ImageLoader.getInstance().displayImage(mProfile.get(position).imgpath, img, AppClass.options_userlogo);
                container.addView(img);
                return img;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        image_pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Positions are zero-based, so selecting position 2 of 5 images shows "3/5".
                title.setText((position + 1) + "/" + mProfile.size());
            }
        });
        // Passing false jumps to the starting image without the scroll animation.
        image_pager.setCurrentItem(mPosition, false);
        // Sets the title for the opening image directly, so mPosition 0 of 4 images shows "1/4"
        // without waiting for the listener.
        title.setText((mPosition + 1) + "/" + mProfile.size());
    }
}
