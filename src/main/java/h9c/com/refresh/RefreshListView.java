/*
 * ListView with a pull-down header and a load-more footer. Both are hidden by a negative top
 * padding equal to their measured height. Touch moves the header by half the finger travel.
 * Releasing past full height locks into refreshing and calls onDownPullRefresh. Coming to rest on
 * the last row shows the footer and calls onLoadingMore. The listener must then call
 * hideHeaderView or hideFooterView, since these are the only places that clear isRefreshing and
 * isLoadingMore and allow the next pull or load.
 */
package h9c.com.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/** 下拉刷新 (头部, 列表位置 0) 和上拉加载更多 (尾部) 的 ListView */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {
    private LinearLayout headerView;
    private TextView tv_header;
    private LinearLayout footerView;
    private int headerHeight;
    private int footerHeight;
    private int downY;
    private boolean isRefreshing;
    private boolean isLoadingMore;
    private boolean isPulling;
    private OnRefreshListener onRefreshListener;

    public RefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        tv_header = new TextView(context);
        headerView = wrap(tv_header, "下拉刷新");
        // Measured inside wrap, so the height is known here before any layout pass and can be used
        // to hide the header at once.
        headerHeight = headerView.getMeasuredHeight();
        hideHeaderView();
        // Added as a non-selectable header, so it sits at list position 0, which the pull check
        // relies on.
        addHeaderView(headerView, null, false);

        footerView = wrap(new TextView(context), "正在加载...");
        footerHeight = footerView.getMeasuredHeight();
        hideFooterView();
        addFooterView(footerView, null, false);

        setOnScrollListener(this);
    }

    private LinearLayout wrap(TextView tv, String text) {
        // 15 dp turned into pixels; at a display density of 2.0 this is 30 px above and below the
        // text.
        int padding = (int) (15 * getResources().getDisplayMetrics().density);
        tv.setText(text);
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(0, padding, 0, padding);
        LinearLayout layout = new LinearLayout(getContext());
        layout.addView(tv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // A measure spec of 0 is UNSPECIFIED with size 0, letting the layout take its natural
        // height so getMeasuredHeight works before attachment.
        layout.measure(0, 0);
        return layout;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.onRefreshListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = (int) ev.getY();
                isPulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Half the finger travel minus the header height. With headerHeight 90, a 120 px
                // pull gives 60 - 90 = -30 (partly shown, "pull" text). A 240 px pull gives 120 -
                // 90 = 30 (fully shown, "release" text).
                int paddingTop = ((int) ev.getY() - downY) / 2 - headerHeight;
                // paddingTop > -headerHeight holds only when the finger has moved down, so upward
                // drags fall through to normal scrolling.
                if (!isRefreshing && getFirstVisiblePosition() == 0 && paddingTop > -headerHeight) {
                    headerView.setPadding(0, paddingTop, 0, 0);
                    tv_header.setText(paddingTop > 0 ? "松开刷新" : "下拉刷新");
                    isPulling = true;
                    // Consuming the move keeps the list from scrolling while the header is being
                    // pulled.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (isPulling) {
                    // 下拉后松手不是点击
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                }
                // A positive top padding means the last move pulled past full header height; the
                // header then stays fully open at padding 0 until hideHeaderView.
                if (!isRefreshing && headerView.getPaddingTop() > 0) {
                    // 下拉超过头部高度, 开始刷新
                    isRefreshing = true;
                    headerView.setPadding(0, 0, 0, 0);
                    tv_header.setText("正在刷新...");
                    if (onRefreshListener != null) {
                        onRefreshListener.onDownPullRefresh();
                    }
                } else if (!isRefreshing) {
                    hideHeaderView();
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // getCount includes the header and footer, so the last visible position equals getCount()
        // - 1 only when the footer row is reached.
        if (scrollState == SCROLL_STATE_IDLE && !isLoadingMore && getLastVisiblePosition() == getCount() - 1) {
            // 滚动到底部, 加载更多
            isLoadingMore = true;
            footerView.setPadding(0, 0, 0, 0);
            // Scrolls so the now-expanded footer with its loading text is in view.
            setSelection(getCount() - 1);
            if (onRefreshListener != null) {
                onRefreshListener.onLoadingMore();
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    /**
     * Besides hiding the header, this ends the refresh, so it must be called after
     * onDownPullRefresh's work completes.
     */
    public void hideHeaderView() {
        headerView.setPadding(0, -headerHeight, 0, 0);
        tv_header.setText("下拉刷新");
        isRefreshing = false;
    }

    /**
     * Hides the footer again and allows the next load-more once the bottom is reached.
     */
    public void hideFooterView() {
        footerView.setPadding(0, -footerHeight, 0, 0);
        isLoadingMore = false;
    }
}
