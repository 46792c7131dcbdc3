package com.quavetia.actionbar.nav;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import com.caldavex.quan_one.activity.R;

import examples.NavActionBarTabExample;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static examples.NavActionBarTabExample.field;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// Text has no width under Robolectric's default graphics, so with the layout's attributes (mdpi)
// tabWidth is 20, totalWidth 4 * 10 = 40 and the block moves 10 px a tab.
@RunWith(RobolectricTestRunner.class)
public class NavActionBarTabTest {

    private NavActionBarTab inflate() {
        View root = LayoutInflater.from(RuntimeEnvironment.getApplication())
                .inflate(R.layout.nav_action_bar_tab_example, null);
        NavActionBarTab tab = root.findViewById(R.id.nav_tab);
        tab.prepareTabs();
        tab.measure(0, 0);
        return tab;
    }

    private static void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void readsItsAttributesAndKeepsDefaultsWithoutText() throws Exception {
        NavActionBarTab tab = inflate();
        assertArrayEquals(new String[] {"推荐", "关注", "附近"}, field(tab, "tabTexts", String[].class));
        assertEquals(41, tab.getMeasuredWidth());
        assertEquals(41, tab.getMeasuredHeight());
        assertEquals(10, (int) field(tab, "tabStep", Integer.class));

        NavActionBarTab noText = new NavActionBarTab(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().addAttribute(R.attr.n_height, "40dp").build());
        noText.prepareTabs();
        noText.measure(0, 0);
        assertEquals("第一个", field(noText, "tabTexts", String[].class)[0]);
        assertEquals(40 + 1, noText.getMeasuredHeight());
        assertEquals(4 * 15 + 1, noText.getMeasuredWidth());
    }

    @Test
    public void touchesMapToTheTabUnderThem() {
        NavActionBarTab tab = inflate();
        final List<Integer> clicked = new ArrayList<>();
        tab.setListener(new NavActionBarTab.OnTabClickListener() {
            @Override
            public void onTabClick(int index) {
                clicked.add(index);
            }
        });
        // Slots are 40 / 3 = 13 px wide; a slot's right edge belongs to it.
        for (float x : new float[] {5, 13, 20, 30}) {
            touch(tab, MotionEvent.ACTION_DOWN, x, 5);
            touch(tab, MotionEvent.ACTION_UP, x, 5);
        }
        touch(tab, MotionEvent.ACTION_DOWN, 5, 5);
        touch(tab, MotionEvent.ACTION_UP, 30, 5);
        touch(tab, MotionEvent.ACTION_DOWN, 30, 5);
        touch(tab, MotionEvent.ACTION_UP, 30, 45);
        assertEquals(List.of(0, 0, 1, 2), clicked);

        // Two labels: 30 px in two slots of 15; four labels: 50 px in four slots of 12.5.
        clicked.clear();
        tab.setText("一,二");
        for (float x : new float[] {10, 25, 30}) {
            touch(tab, MotionEvent.ACTION_DOWN, x, 5);
            touch(tab, MotionEvent.ACTION_UP, x, 5);
        }
        tab.setText("一,二,三,四");
        for (float x : new float[] {20, 45}) {
            touch(tab, MotionEvent.ACTION_DOWN, x, 5);
            touch(tab, MotionEvent.ACTION_UP, x, 5);
        }
        assertEquals(List.of(0, 1, 1, 1, 3), clicked);
    }

    @Test
    public void tabAndPagerFollowEachOther() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(R.layout.nav_action_bar_tab_example);
        NavActionBarTab tab = activity.findViewById(R.id.nav_tab);
        ViewPager pager = activity.findViewById(R.id.nav_pager);
        pager.setAdapter(new NavActionBarTabExample.ThreePages());
        tab.prepareTabs();
        tab.bindViewPager(pager);
        shadowOf(Looper.getMainLooper()).idle();

        touch(tab, MotionEvent.ACTION_DOWN, 30, 5);
        touch(tab, MotionEvent.ACTION_UP, 30, 5);
        assertEquals(2, pager.getCurrentItem());

        pager.setCurrentItem(0, false);
        pager.beginFakeDrag();
        pager.fakeDragBy(-pager.getWidth() / 2f);
        assertEquals(5, (int) field(tab, "scrollOffset", Integer.class));
        pager.endFakeDrag();
        pager.setCurrentItem(1, false);
        assertEquals(10, (int) field(tab, "scrollOffset", Integer.class));
    }

    @Test
    public void badgesAndNewLabels() throws Exception {
        NavActionBarTab tab = inflate();
        tab.setBadgeVisible(3, true);
        tab.setBadgeVisible(1, true);
        assertTrue(field(tab, "badges", Boolean[].class)[1]);

        tab.setText("一,二");
        tab.measure(0, 0);
        assertArrayEquals(new String[] {"一", "二"}, field(tab, "tabTexts", String[].class));
        assertNull(field(tab, "badges", Boolean[].class)[1]);
        assertEquals(3 * 10 + 1, tab.getMeasuredWidth());
        assertEquals(10, (int) field(tab, "tabStep", Integer.class));
    }
}
