package org.dorvivia.lib.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import java.util.ArrayList;

import org.dorvivia.lib.app.LogCat;

/**
 * Pager adapter over an ArrayList that optionally reuses page views through a CacheViewPager.
 */
public abstract class PagerAdapterHelper<T> extends PagerAdapter {
	private ArrayList<T> pagerData;
	protected Context context;
	protected LayoutInflater mInflater;
	private int mChildCount = 0;
	private boolean isRecycleView = false ;
	private static final int IGNORE_ITEM_VIEW_TYPE = AdapterView.ITEM_VIEW_TYPE_IGNORE;
	protected CacheViewPager recycleBin ;

	public PagerAdapterHelper(Context context) {
		this.context = context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (pagerData == null) {
			pagerData = new ArrayList<T>();
		}
	}

	public PagerAdapterHelper(Context context, ArrayList<T> list) {
		this.context = context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (list != null) {
			// The caller's list is kept, not copied, so later changes to it change the pages.
			pagerData = list;
		} else {
			pagerData = new ArrayList<T>();
		}
	}
	
	/**
	 * Creates the cache only when recycling is on and resizes it to the current view type count;
	 * an invalid count is only logged.
	 */
	private void newInstanceRecycle(){
		if(isRecycleView){
			if(recycleBin==null){
				recycleBin = new CacheViewPager();
			}
			try{
				recycleBin.setViewTypeCount(getViewTypeCount());
			}catch (IllegalArgumentException e) {
				LogCat.e(e.getMessage());
			}
		}
	}
	
	
	/**
	 * 设置是否需要进行viewPager的缓存view
	 * @param isRecycleView true 开启缓存view
	 */
	public void setRecycleView(boolean isRecycleView){
		this.isRecycleView = isRecycleView;
		newInstanceRecycle();
	}

	@Override
	public void notifyDataSetChanged() {
		// Active views are moved to scrap before the count is refreshed so they can be reused for
		// the new data.
		if(recycleBin!=null){
			recycleBin.scrapActiveViews();
		}
		newInstanceRecycle();
		// mChildCount is only set here, so getItemPosition returns POSITION_NONE only after at
		// least one notifyDataSetChanged with data.
		mChildCount = getCount();
		super.notifyDataSetChanged();
	}
	
	
	@Override
	public final Object instantiateItem(ViewGroup container, int position) {
		View v = null ;
		int viewType = getItemViewType(position);
		// Views of type IGNORE_ITEM_VIEW_TYPE are never taken from or given to the cache.
		if(recycleBin!=null&& viewType!= IGNORE_ITEM_VIEW_TYPE ){
			v = recycleBin.getScrapView(position,viewType);
		}
		v = getView(position, v, container);
		// Inserted at index 0, so the newest page is the first child of the container.
		container.addView(v,0);
		return v;
	}

	@Override
	public final void destroyItem(ViewGroup container, int position,
			Object object) {
		View view = (View) object;
		container.removeView(view);//这里主要是调用View的onDetachedFromWindow 方法
		int  viewType = getItemViewType(position);
		if (recycleBin != null && viewType != IGNORE_ITEM_VIEW_TYPE) {
			// The removed view is scrapped under its position and type for reuse by
			// instantiateItem.
			recycleBin.addScrapView(view, position, viewType);
		}
	}
	
	@Override
	public final boolean isViewFromObject(View arg0, Object arg1) {
		// getView's returned View is itself the page key, so identity comparison is enough.
		return arg0 == arg1;
	}
	
    /**
     * Returns the number of types of Views that will be created by {@link #getView}.
     * Each type represents a set of views that can be converted in {@link #getView}.
     * If the adapter always returns the same type of View for all items, this method
     * should return 1.
     *
     * @return The number of types of Views that will be created by this adapter
     */
    public int getViewTypeCount(){
    	return 1;
    }

    /**
     * Get the type of View that will be created by {@link #getView} for the specified item.
     *
     * @param position The position of the item within the adapter's data set whose view type we
     *        want.
     * @return An integer representing the type of View. Two views should share the same type if one
     *         can be converted to the other in {@link #getView}. Note: Integers must be in the
     *         range 0 to {@link #getViewTypeCount} - 1. {@link #IGNORE_ITEM_VIEW_TYPE} can
     *         also be returned.
     * @see #IGNORE_ITEM_VIEW_TYPE
     */
    public int getItemViewType(int position) {
        return 0;
    }

	/**
	 * 设置点击事件
	 * 
	 */
	public interface OnPageViewItemClickListener {
		public void onPageViewItemClick(View view, Object obj, int item);
	}
	
	protected OnPageViewItemClickListener onPageViewClick;
	
	/**
	 * @param onPageViewItemClick 设置item点击监听
	 */
	public void setOnPageViewItemClick(OnPageViewItemClickListener onPageViewItemClick) {
		this.onPageViewClick = onPageViewItemClick;
	}

	/**
	 * @param v
	 * @param o
	 * @param position
	 *            设置每个item的点击事件
	 * @see #setOnPageViewItemClick(OnPageViewItemClickListener)
	 */
	protected void addOnItemClick(View v, final Object o, final int position) {
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(onPageViewClick!=null){
						onPageViewClick.onPageViewItemClick(v, o, position);
					}
				}
			});
	}

	/**
	 * 由子类创建每一页的View
	 * 
	 */
	public abstract View getView(int position, View convertView, ViewGroup container);

	@Override
	public int getCount() {
		return pagerData == null ? 0 : pagerData.size();
	}

	/**
	 * 清空数据集合中的所有对象
	 */
	public void clearItems() {
		if (pagerData != null) {
			pagerData.clear();
		}
		notifyDataSetChanged();
	}

	/**
	 * @param list 添加数据集合
	 */
	public void addItems(ArrayList<T> list) {
		if (list != null && pagerData != null) {
			pagerData.addAll(list);
			notifyDataSetChanged();
		} else {
			LogCat.e("list is null ");
		}
	}

	/**
	 * 获取某个索引下的数据对象
	 * 
	 * @param position
	 * @return
	 */
	public T getPagerItem(int position) {
		// Only an empty list is guarded; an out of range position on a non-empty list still
		// throws.
		return pagerData != null && pagerData.size() != 0 ? pagerData.get(position) : null;
	}

	/**
	 * @param t 把数据添加到集合中
	 */
	public void addItem(T t) {
		// Null items are skipped but listeners are still notified.
		if (t != null) {
			if (pagerData == null) {
				pagerData = new ArrayList<T>();
			}
			pagerData.add(t);
		}
		notifyDataSetChanged();
	}
	/**
	 * 把数据插入集合的指定索引位置
	 */
	public void insert(T t, int idex) {
		if (t != null) {
			if (pagerData == null) {
				pagerData = new ArrayList<T>();
			}
			pagerData.add(idex, t);
		}
		notifyDataSetChanged();
	}

	/**
	 * 把数据设置到集合中的某个索引位置上
	 * @param t
	 * @param idex
	 */
	public void set(T t, int idex) {
		if (t != null) {
			if (pagerData == null) {
				pagerData = new ArrayList<T>();
			}
			pagerData.set(idex, t);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getItemPosition(Object object) {
		// Returning POSITION_NONE makes ViewPager rebuild every page on each data change.
		return mChildCount > 0 ? POSITION_NONE  : super.getItemPosition(object);
	}
	
	/**
	 * 返回数据集合
	 * @return
	 */
	public ArrayList<T> getPagerItems() {
		return pagerData;
	}
	
	/**
	 * 清空集合中的所有数据对象
	 */
	public void onDestroy(){
		if(pagerData!=null){
			pagerData.clear();
			// After this the data list is null; addItem, insert and set create a new one, but
			// addItems only logs.
			pagerData = null ;
		}
		if(recycleBin!=null){
			recycleBin.scrapActiveViews();
		}
	}
}
