/*
 * A list that loads more at its end: while a page is set (not -1) a footer shows, and scrolling
 * to it calls onLoadMore once until stop() ends the loading.
 */
package com.caldavex.quan_one.pull;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Acts as its own scroll listener so it can watch for the footer while still forwarding every
 * scroll event to a listener set by the caller.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {
    private OnXListViewListener listener;
    private OnScrollListener scrollListener;
    private final TextView footer;
    /** The next page to load; -1 when there is no more. */
    private int page = -1;
    /**
     * True from the moment onLoadMore fires until stop(); while it is set, no further load request
     * is made.
     */
    private boolean loading;

    public XListView(Context context) {
        this(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        footer = new TextView(context);
        footer.setGravity(Gravity.CENTER);
        // The 12 dp padding is converted to pixels and truncated, so at density 2.0 it becomes 24
        // px on every side.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        footer.setPadding(padding, padding, padding, padding);
        footer.setText("加载更多");
        footer.setVisibility(View.GONE);
        // The footer is added once, carries no data and is not selectable; it stays hidden until a
        // page is set.
        addFooterView(footer, null, false);
        // The overridden setOnScrollListener only stores the caller's listener, so this call to
        // super is what keeps the list itself registered.
        super.setOnScrollListener(this);
    }

    public void setXListViewListener(OnXListViewListener listener) {
        this.listener = listener;
    }

    public void setPage(int page) {
        this.page = page;
        footer.setVisibility(page == -1 ? View.GONE : View.VISIBLE);
    }

    /** Ends the loading state, so the next scroll to the footer loads again. */
    public void stop() {
        loading = false;
        footer.setText("加载更多");
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        // Storing the listener instead of replacing it keeps the load-more check working.
        scrollListener = l;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            if (scrollListener instanceof OnXScrollListener) {
                ((OnXScrollListener) scrollListener).onXScrolling(view);
            }
        }
        // The footer counts toward totalItemCount. For example, with ten rows plus the footer
        // (total 11), firstVisibleItem 8 and visibleItemCount 3 give 11 >= 11, so loading starts.
        // visibleItemCount > 0 skips the call made before any row is laid out.
        if (page != -1 && !loading && listener != null && visibleItemCount > 0
                && firstVisibleItem + visibleItemCount >= totalItemCount) {
            // The flag is set before the callback, so scroll events raised while onLoadMore runs
            // do not request the same page again.
            loading = true;
            footer.setText("正在加载…");
            listener.onLoadMore();
        }
    }

    public interface OnXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    public interface OnXScrollListener extends OnScrollListener {
        void onXScrolling(View view);
    }
}
