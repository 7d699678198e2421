/*
 * A ListView whose header grows as the user pulls down and calls onRefresh when released past a
 * threshold. Its footer calls onLoadMore when tapped, or when the list stops with its last row
 * visible. The flags mRefreshing, mLoading and mNoMore gate both actions. Load-more never starts
 * during a refresh, and the header is not dragged while a load runs. The host must call
 * LoadComplete after each request and stopLoadMore when the data runs out; a new refresh clears
 * that state. The header and footer are TextViews inside LinearLayouts, so their heights can be
 * changed.
 */
package com.seltevel.cctong.custom;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多的ListView.
 * 头部(第0行)下拉超过一定高度松开后回调 onRefresh; 底部"加载更多"点击或列表滚动到底部时回调 onLoadMore.
 * 每次请求结束调用 LoadComplete(); 没有更多数据时调用 stopLoadMore().
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private IXListViewListener mListener;
    private TextView mHeaderText;
    private TextView mFooterText;
    /**
     * Height in pixels that the header must exceed on release to start a refresh; the header is
     * also held at this height while refreshing.
     */
    private int mRefreshHeight;
    /**
     * -1 means no touch is in progress, so the first move after it adds no distance.
     */
    private float mLastY = -1;
    private boolean mPullLoad;
    private boolean mRefreshing;
    private boolean mLoading;
    /**
     * Set by stopLoadMore and cleared only when a refresh starts.
     */
    private boolean mNoMore;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 60 dp in pixels, e.g. 120px at density 2; it must be set before newText, which takes its
        // padding from it.
        mRefreshHeight = (int) (60 * getResources().getDisplayMetrics().density);
        mHeaderText = newText(context, 0);
        mFooterText = newText(context, ViewGroup.LayoutParams.WRAP_CONTENT);
        mFooterText.setText("加载更多");
        mFooterText.setVisibility(GONE);
        mFooterText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        // The wrapping layouts are added, and isSelectable false keeps these rows out of item
        // clicks.
        addHeaderView((View) mHeaderText.getParent(), null, false);
        addFooterView((View) mFooterText.getParent(), null, false);
        // A later setOnScrollListener call would replace this listener and stop auto-loading.
        super.setOnScrollListener(this);
    }

    private TextView newText(Context context, int height) {
        LinearLayout box = new LinearLayout(context);
        TextView tv = new TextView(context);
        // A quarter of the threshold, e.g. 30px above and below when mRefreshHeight is 120px.
        int pad = mRefreshHeight / 4;
        tv.setPadding(0, pad, 0, pad);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.parseColor("#999999"));
        box.addView(tv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        return tv;
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListener = listener;
    }

    public void setPullLoadEnable(boolean enable) {
        mPullLoad = enable;
        mFooterText.setVisibility(enable ? VISIBLE : GONE);
    }

    /**
     * 没有更多数据, 不再加载, 直到下次刷新
     */
    public void stopLoadMore() {
        mLoading = false;
        mNoMore = true;
        mFooterText.setText("没有更多了");
    }

    /**
     * 一次刷新或加载结束
     */
    public void LoadComplete() {
        // Only a refresh collapses the header; a finished load leaves it alone.
        if (mRefreshing) {
            mRefreshing = false;
            setHeaderHeight(0);
        }
        mLoading = false;
        // Once stopLoadMore has run, the footer keeps its no-more label.
        if (!mNoMore) {
            mFooterText.setText("加载更多");
        }
    }

    private void startLoadMore() {
        // All conditions must hold, e.g. a tap during a refresh or after stopLoadMore does
        // nothing.
        if (mPullLoad && !mLoading && !mRefreshing && !mNoMore && mListener != null) {
            mLoading = true;
            mFooterText.setText("正在加载...");
            mListener.onLoadMore();
        }
    }

    private void setHeaderHeight(int height) {
        // Negative heights, from dragging back above the start, are clamped to 0.
        mHeaderText.getLayoutParams().height = Math.max(height, 0);
        mHeaderText.requestLayout();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Read once, so the move branch adds to this value and the release branch compares it.
        int height = mHeaderText.getLayoutParams().height;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // dy is the raw screen distance since the last event, or 0 for the first move
                // after a reset.
                float dy = mLastY == -1 ? 0 : ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                if (!mRefreshing && !mLoading && getFirstVisiblePosition() == 0 && (height > 0 || dy > 0)) {
                    // Half the finger distance is applied, e.g. a 40px move grows the header by
                    // 20px.
                    setHeaderHeight(height + (int) (dy / 2));
                    // The label is chosen from the height before this move.
                    mHeaderText.setText(height > mRefreshHeight ? "松开刷新" : "下拉刷新");
                    setSelection(0);
                    // Consuming the move stops the list from scrolling while the header is pulled.
                    return true;
                }
                break;
            // UP, CANCEL and any other action end the drag.
            default:
                mLastY = -1;
                if (!mRefreshing && height > mRefreshHeight && mListener != null) {
                    mRefreshing = true;
                    // A refresh turns load-more back on and resets the footer label.
                    mNoMore = false;
                    setHeaderHeight(mRefreshHeight);
                    mHeaderText.setText("正在刷新...");
                    mFooterText.setText("加载更多");
                    mListener.onRefresh();
                } else if (!mRefreshing) {
                    // A release below the threshold snaps the header shut.
                    setHeaderHeight(0);
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // getCount includes the header and footer, so the last position is the footer row.
        if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
            startLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
