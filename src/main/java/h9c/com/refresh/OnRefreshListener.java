/*
 * Callback pair with no arguments or return values; an implementer reacts to each gesture and
 * keeps any paging state itself.
 */
package h9c.com.refresh;

public interface OnRefreshListener {
    /** 下拉刷新 */
    void onDownPullRefresh();

    /** 加载更多 */
    void onLoadingMore();
}
