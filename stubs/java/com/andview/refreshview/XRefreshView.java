// Stand-in for the XRefreshView library: XRefreshView, a vertical container around one scrolling
// child (a RecyclerView) with pull-to-refresh and pull-up-to-load-more. A drag down while the
// child is at its top calls onRefresh; a drag up while the child is at its end calls onLoadMore.
// Auto refresh calls onRefresh once the view is attached. A header line shows while refreshing;
// mFooterView is the load-more line under the child.
package com.andview.refreshview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class XRefreshView extends LinearLayout {

    public interface XRefreshViewListener {
        void onRefresh();

        void onLoadMore();

        /** Called when a drag that started a refresh or a load ends; direction is the pulled distance, positive down. */
        void onRelease(float direction);
    }

    /** The load-more line shown under the content. */
    public View mFooterView;
    private final TextView headerView;
    private final int touchSlop;

    private XRefreshViewListener listener;
    private boolean pullRefreshEnable = true;
    private boolean pullLoadEnable;
    private boolean refreshing;
    private boolean loadingMore;

    private float downY;
    private float lastY;
    private int dragDirection; // 1 pulling down, -1 pulling up, 0 none

    public XRefreshView(Context context) {
        this(context, null);
    }

    public XRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerView = line(context, "正在刷新...");
        headerView.setVisibility(GONE);
        mFooterView = line(context, "上拉加载更多");
        mFooterView.setVisibility(GONE);
        addView(headerView, 0);
        addView(mFooterView);
    }

    private static TextView line(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        view.setPadding(0, pad, 0, pad);
        view.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }

    /** Children from XML are inflated after the constructor: keep the footer last and let the content fill the rest. */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        removeView(mFooterView);
        addView(mFooterView);
        View content = getContentView();
        if (content != null) {
            content.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        }
    }

    private View getContentView() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != headerView && child != mFooterView) {
                return child;
            }
        }
        return null;
    }

    public void setXRefreshViewListener(XRefreshViewListener listener) {
        this.listener = listener;
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
        mFooterView.setVisibility(enable ? VISIBLE : GONE);
    }

    /** When true, refreshes once the view is attached, as if pulled down. */
    public void setAutoRefresh(boolean autoRefresh) {
        if (autoRefresh) {
            post(new Runnable() {
                @Override
                public void run() {
                    startRefresh();
                }
            });
        }
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public boolean isLoadingMore() {
        return loadingMore;
    }

    public void stopRefresh() {
        refreshing = false;
        headerView.setVisibility(GONE);
    }

    public void stopLoadMore() {
        loadingMore = false;
        ((TextView) mFooterView).setText("上拉加载更多");
    }

    private void startRefresh() {
        if (refreshing || loadingMore || !pullRefreshEnable) {
            return;
        }
        refreshing = true;
        headerView.setVisibility(VISIBLE);
        if (listener != null) {
            listener.onRefresh();
        }
    }

    private void startLoadMore() {
        if (refreshing || loadingMore || !pullLoadEnable) {
            return;
        }
        loadingMore = true;
        ((TextView) mFooterView).setText("正在加载...");
        if (listener != null) {
            listener.onLoadMore();
        }
    }

    /** Decides, from the drag direction, whether the pull belongs to this view rather than the child. */
    private int pullDirection(float dy) {
        View content = getContentView();
        if (dy > touchSlop && pullRefreshEnable && (content == null || !content.canScrollVertically(-1))) {
            return 1;
        }
        if (dy < -touchSlop && pullLoadEnable && (content == null || !content.canScrollVertically(1))) {
            return -1;
        }
        return 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = ev.getY();
                dragDirection = 0;
                return false;
            case MotionEvent.ACTION_MOVE:
                lastY = ev.getY();
                dragDirection = pullDirection(lastY - downY);
                return dragDirection != 0;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = ev.getY();
                dragDirection = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                lastY = ev.getY();
                if (dragDirection == 0) {
                    dragDirection = pullDirection(lastY - downY);
                }
                return true;
            case MotionEvent.ACTION_UP:
                lastY = ev.getY();
                int direction = dragDirection != 0 ? dragDirection : pullDirection(lastY - downY);
                dragDirection = 0;
                if (direction != 0) {
                    if (listener != null) {
                        listener.onRelease(lastY - downY);
                    }
                    if (direction > 0) {
                        startRefresh();
                    } else {
                        startLoadMore();
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragDirection = 0;
                return true;
            default:
                return true;
        }
    }
}
