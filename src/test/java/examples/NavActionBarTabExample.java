/*
 * Example of the tab bar control com.quavetia.actionbar.nav.NavActionBarTab, run under
 * Robolectric by the README's command (not part of the test run): inflates it from a layout that
 * sets its attributes, binds a three-page ViewPager and prints what a user would see change.
 */
package examples;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caldavex.quan_one.activity.R;
import com.quavetia.actionbar.nav.NavActionBarTab;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NavActionBarTabExample {

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(R.layout.nav_action_bar_tab_example);
        NavActionBarTab tab = activity.findViewById(R.id.nav_tab);
        ViewPager pager = activity.findViewById(R.id.nav_pager);
        pager.setAdapter(new ThreePages());
        tab.prepareTabs();
        tab.bindViewPager(pager);
        layout(tab);
        System.out.println("tabs " + field(tab, "tabTexts", String[].class).length + ", bar "
                + tab.getMeasuredWidth() + "x" + tab.getMeasuredHeight() + " px, block step "
                + field(tab, "tabStep", Integer.class) + " px");

        int slot = tab.getMeasuredWidth() / 3;
        tap(tab, slot * 2 + slot / 2);
        System.out.println("tap on the third tab: pager shows page " + pager.getCurrentItem());

        pager.setCurrentItem(0, false);
        pager.beginFakeDrag();
        pager.fakeDragBy(-pager.getWidth() / 2f);
        System.out.println("pager dragged half a page: block at "
                + field(tab, "scrollOffset", Integer.class) + " px");
        pager.endFakeDrag();
        pager.setCurrentItem(1, false);
        System.out.println("pager settled on page " + pager.getCurrentItem() + ": block at "
                + field(tab, "scrollOffset", Integer.class) + " px");

        tab.setBadgeVisible(1, true);
        System.out.println("badge on tab 2 shown: " + field(tab, "badges", Boolean[].class)[1]);
        tab.setText("一,二");
        layout(tab);
        System.out.println("setText(\"一,二\"): tabs " + field(tab, "tabTexts", String[].class).length
                + ", bar " + tab.getMeasuredWidth() + " px wide, badges cleared: "
                + (field(tab, "badges", Boolean[].class)[1] == null));
    }

    private static void layout(View view) {
        view.requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tap(View view, float x) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 5, 0));
    }

    /** Reads one of the bar's private fields, which hold what it draws. */
    public static <T> T field(Object target, String name, Class<T> type) throws Exception {
        Field f = NavActionBarTab.class.getDeclaredField(name);
        f.setAccessible(true);
        return type.cast(f.get(target));
    }

    /** Three plain text pages for the pager the bar drives. */
    public static class ThreePages extends PagerAdapter {
        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            TextView page = new TextView(container.getContext());
            page.setText("page " + position);
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
