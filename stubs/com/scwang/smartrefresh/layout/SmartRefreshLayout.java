// Stand-in for SmartRefreshLayout (a pull-to-refresh container): a FrameLayout around one content
// view. Pulling down while the content cannot scroll up calls onRefresh; pulling up while it
// cannot scroll down calls onLoadMore when load-more is enabled. A pull counts when the finger
// travels more than three touch slops between down and up. While a refresh or load is running
// (until finishRefresh / finishLoadMore) further pulls are ignored.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * This stub draws no header or footer and the content does not follow the finger, unlike the
 * library, which shows a header or footer that moves with the pull.
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private final int touchSlop;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean enableLoadMore = true;
    private boolean refreshing;
    private boolean loading;
    private float downY;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        this.refreshListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.loadMoreListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setEnableLoadMore(boolean enabled) {
        this.enableLoadMore = enabled;
        return this;
    }

    @Override
    public RefreshLayout finishRefresh() {
        refreshing = false;
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore() {
        loading = false;
        return this;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return false;
            case MotionEvent.ACTION_MOVE:
                // Take the gesture over from the content once it turns into a pull.
                float dy = ev.getY() - downY;
                return Math.abs(dy) > touchSlop && canPull(dy);
            case MotionEvent.ACTION_UP:
                // The content kept the gesture (no move was seen): the pull is judged here.
                release(ev.getY() - downY);
                return false;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_UP:
                release(ev.getY() - downY);
                return true;
            default:
                return true;
        }
    }

    private boolean canPull(float dy) {
        if (refreshing || loading) {
            return false;
        }
        View content = getChildCount() > 0 ? getChildAt(0) : null;
        if (dy > 0) {
            return content == null || !content.canScrollVertically(-1);
        }
        return enableLoadMore && (content == null || !content.canScrollVertically(1));
    }

    private void release(float dy) {
        if (Math.abs(dy) <= touchSlop * 3 || !canPull(dy)) {
            return;
        }
        if (dy > 0 && refreshListener != null) {
            refreshing = true;
            refreshListener.onRefresh(this);
        } else if (dy < 0 && loadMoreListener != null) {
            loading = true;
            loadMoreListener.onLoadMore(this);
        }
    }
}
