package org.dorvivia.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * 下拉刷新 + 上拉加载更多. Pull to refresh comes from SwipeRefreshLayout; when the last row of
 * the list set with setView comes into view, OnLoadListener.onLoadMore is called once.
 * <p>
 * Starting a load sets loading on and more-data off. The caller calls setLoading(false) when the
 * page arrives and setMoreData(true) when it held rows, so an empty page ends loading more until
 * the next setMoreData(true), e.g. after a refresh.
 */
public class RefreshLayout extends SwipeRefreshLayout implements AbsListView.OnScrollListener {
	private ListView mListView;
	private OnLoadListener mOnLoadListener;
	private boolean isLoading = false;
	/**
	 * Starts false, so nothing loads until the caller's first setMoreData(true).
	 */
	private boolean isMoreData = false;

	public RefreshLayout(Context context) {
		super(context);
	}

	public RefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 设置加载更多的列表: the list's scroll listener is replaced by this layout.
	 */
	public void setView(Context context, ListView listView) {
		mListView = listView;
		if (mListView != null) {
			// A list has one scroll listener, so any earlier one stops receiving calls.
			mListView.setOnScrollListener(this);
		}
	}

	/**
	 * 是否还有更多数据
	 */
	public void setMoreData(boolean isMoreData) {
		this.isMoreData = isMoreData;
	}

	/**
	 * 设置加载状态; true while a page is being loaded, which stops further onLoadMore calls.
	 */
	public void setLoading(boolean loading) {
		this.isLoading = loading;
	}

	public void setOnLoadListener(OnLoadListener loadListener) {
		mOnLoadListener = loadListener;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * Also called by the list after each layout, so a short page that leaves the last row in view
	 * asks for the next one.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (canLoad(firstVisibleItem, visibleItemCount, totalItemCount)) {
			loadData();
		}
	}

	private boolean canLoad(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Example: with 20 rows, the first visible at 15 and 5 visible, 15 + 5 >= 20 holds. An
		// empty list never loads. Header and footer rows are counted.
		boolean lastVisible = totalItemCount > 0 && visibleItemCount > 0
				&& firstVisibleItem + visibleItemCount >= totalItemCount;
		// No load starts during a pull refresh, so the two never run at once.
		return lastVisible && mOnLoadListener != null && isMoreData && !isLoading && !isRefreshing();
	}

	private void loadData() {
		// Both flags change before onLoadMore, so a scroll callback fired inside it cannot start a
		// second load.
		setLoading(true);
		isMoreData = false;
		mOnLoadListener.onLoadMore();
	}

	/**
	 * 加载更多监听
	 */
	public interface OnLoadListener {
		void onLoadMore();
	}
}
