package org.dorvivia.lib.adapter;

import android.util.SparseArray;
import android.view.View;

import java.util.ArrayList;

/**
 * Recycle bin for the page views of a PagerAdapterHelper: destroyed pages are kept per view type
 * and handed back to build new pages.
 */
public class CacheViewPager {
	/**
	 * Scrapped views of each type, keyed by the position they were showing.
	 */
	private SparseArray<View>[] scrapViews;
	/**
	 * Valid view types run from 0 to viewTypeCount - 1.
	 */
	private int viewTypeCount;
	/**
	 * Views handed out by getScrapView and not scrapped again yet.
	 */
	private final ArrayList<ActiveView> activeViews = new ArrayList<ActiveView>();

	private static class ActiveView {
		final View view;
		final int position;
		final int viewType;

		ActiveView(View view, int position, int viewType) {
			this.view = view;
			this.position = position;
			this.viewType = viewType;
		}
	}

	public CacheViewPager() {
		setViewTypeCount(1);
	}

	/**
	 * Sets the number of view types; the same count keeps the cached views, another count drops
	 * them.
	 * @throws IllegalArgumentException when viewTypeCount is below 1
	 */
	@SuppressWarnings("unchecked")
	public void setViewTypeCount(int viewTypeCount) {
		if (viewTypeCount < 1) {
			throw new IllegalArgumentException("Can't have a viewTypeCount < 1 : " + viewTypeCount);
		}
		// scrapViews is null only during the first call, from the constructor.
		if (scrapViews != null && viewTypeCount == this.viewTypeCount) {
			return;
		}
		SparseArray<View>[] views = new SparseArray[viewTypeCount];
		for (int i = 0; i < viewTypeCount; i++) {
			views[i] = new SparseArray<View>();
		}
		this.viewTypeCount = viewTypeCount;
		this.scrapViews = views;
		// Handed-out views are forgotten with the old arrays, since their types may not fit the
		// new count.
		activeViews.clear();
	}

	private boolean isValidType(int viewType) {
		return viewType >= 0 && viewType < viewTypeCount;
	}

	/**
	 * 取出一个缓存的view: the one last shown at this position when there is one, else any view of
	 * this type; null when none is free. Views still attached to a parent are never returned.
	 */
	public View getScrapView(int position, int viewType) {
		if (!isValidType(viewType)) {
			return null;
		}
		SparseArray<View> scrap = scrapViews[viewType];
		int index = scrap.indexOfKey(position);
		// The view kept for this position is preferred; if it is still attached, any other free
		// view is used.
		if (index < 0 || scrap.valueAt(index).getParent() != null) {
			index = -1;
			// SparseArray keeps its keys sorted, so this picks the free view with the highest
			// position.
			for (int i = scrap.size() - 1; i >= 0; i--) {
				if (scrap.valueAt(i).getParent() == null) {
					index = i;
					break;
				}
			}
		}
		if (index < 0) {
			return null;
		}
		View view = scrap.valueAt(index);
		// The view leaves the cache and is tracked as active until it is scrapped again.
		scrap.removeAt(index);
		activeViews.add(new ActiveView(view, position, viewType));
		return view;
	}

	/**
	 * 缓存一个移除的view under its position and type; a null view or an unknown type is ignored.
	 */
	public void addScrapView(View scrap, int position, int viewType) {
		if (scrap == null || !isValidType(viewType)) {
			return;
		}
		// A view is dropped from the active list first, so it is never both active and cached.
		removeActive(scrap);
		addToScrap(scrap, position, viewType);
	}

	private void addToScrap(View scrap, int position, int viewType) {
		if (!isValidType(viewType)) {
			return;
		}
		SparseArray<View> views = scrapViews[viewType];
		// A view is kept once only, under the position it was scrapped at last.
		int old = views.indexOfValue(scrap);
		if (old >= 0) {
			views.removeAt(old);
		}
		// put replaces any other view kept at this position; that view leaves the cache.
		views.put(position, scrap);
	}

	/**
	 * Moves every view handed out by getScrapView back into the cache, e.g. before the data
	 * changes and all pages are rebuilt.
	 */
	public void scrapActiveViews() {
		// Going backwards, views handed out earlier are stored last, so they win when two share a
		// position.
		for (int i = activeViews.size() - 1; i >= 0; i--) {
			ActiveView active = activeViews.get(i);
			addToScrap(active.view, active.position, active.viewType);
		}
		activeViews.clear();
	}

	private void removeActive(View view) {
		for (int i = activeViews.size() - 1; i >= 0; i--) {
			// Compared by identity; every entry for this view is removed, not just the first.
			if (activeViews.get(i).view == view) {
				activeViews.remove(i);
			}
		}
	}
}
