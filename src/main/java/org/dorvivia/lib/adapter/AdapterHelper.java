package org.dorvivia.lib.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;

/**
 * List adapter over an ArrayList of T; subclasses only write getView. Every change of the data
 * redraws the list.
 */
public abstract class AdapterHelper<T> extends BaseAdapter {
	/**
	 * Owned here and never handed out; it changes only through clear and addAll, and both redraw
	 * the list.
	 */
	private final ArrayList<T> mList = new ArrayList<T>();
	protected Context context;
	protected LayoutInflater mInflater;

	public AdapterHelper(Context context) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	/**
	 * 获取某个索引下的数据对象, null when the position is out of range.
	 */
	@Override
	public T getItem(int position) {
		return position >= 0 && position < mList.size() ? mList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The position is the id, so a row's id changes when rows before it are added or removed.
		return position;
	}

	/**
	 * 清空数据集合
	 */
	public void clear() {
		mList.clear();
		notifyDataSetChanged();
	}

	/**
	 * 添加数据集合到末尾; the items are copied, so later changes to the caller's collection do not
	 * change the list. A null collection adds nothing.
	 */
	public void addAll(Collection<? extends T> collection) {
		if (collection != null) {
			mList.addAll(collection);
		}
		// The list is redrawn even when a null collection added nothing.
		notifyDataSetChanged();
	}

	/**
	 * Looks up a row's child views once and keeps them in a SparseArray set as the row's tag.
	 */
	public static class ViewHolder {

		/**
		 * Returns the child with this id, cached on convertView; a row whose tag is something
		 * else gets its tag replaced by the cache.
		 */
		@SuppressWarnings("unchecked")
		public static <V extends View> V get(View convertView, int id) {
			Object tag = convertView.getTag();
			SparseArray<View> holder;
			// A null tag, or a tag set by other code, is replaced by a new empty cache.
			if (tag instanceof SparseArray) {
				holder = (SparseArray<View>) tag;
			} else {
				holder = new SparseArray<View>();
				convertView.setTag(holder);
			}
			View child = holder.get(id);
			if (child == null) {
				child = convertView.findViewById(id);
				// A missing child is not cached, so each later call searches for it again.
				if (child != null) {
					holder.put(id, child);
				}
			}
			// Unchecked cast: asking for the wrong view type fails with ClassCastException at the
			// caller.
			return (V) child;
		}
	}
}
