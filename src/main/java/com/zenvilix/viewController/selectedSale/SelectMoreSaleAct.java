/*
 * Shows a paged product list for one category pair read from the launching intent, with a filter
 * popup that narrows it. setupUI validates the two ids, wires the list and refresh layout, builds
 * the popup's content view and starts the first page request. Each HttpRequest call returns an id
 * that is kept in a field, and onHandle uses it to route the reply to the first-page, next-page or
 * filter-criteria branch. The filter popup fills up to three selectable grids from the fetched
 * criteria. Confirming it rebuilds filterCriterias, which every later product request sends.
 */
package com.zenvilix.viewController.selectedSale;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenvilix.bean.CategoryBean;
import com.zenvilix.bean.CategorySortBean;
import com.zenvilix.bean.FilterCriteria;
import com.zenvilix.bean.ProductBean;
import com.zenvilix.net.HttpRequest;
import com.zenvilix.net.Result;
import com.zenvilix.utils.IntentUtil;
import com.zenvilix.utils.ResultUtils;
import com.zenvilix.utils.Utils;
import com.pribenix.ZenviLix.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import org.dorvivia.lib.adapter.AdapterHelper;
import org.dorvivia.lib.app.BaseActivity;
import org.dorvivia.widget.NoScrollGridView;
import org.dorvivia.widget.RefreshLayout;

public class SelectMoreSaleAct extends BaseActivity {

	private JXFragmentAdapter adapter;

	/**
	 * Ids returned by HttpRequest; onHandle compares msg.what against what_net first, then
	 * what_more, then what_getfilters.
	 */
	private int categorySortId, categoryId, what_net, what_more, what_getfilters;

	private int pageNo = 1;
	/**
	 * 1 uses two criteria groups (indexes 0 and 1, shown in the first and third grids) and hides
	 * the middle section; any other value uses three groups.
	 */
	private int showType = 1;

	@Override
	public void setupUI(Bundle savedInstanceState) {
		setContentView(R.layout.fragment_jingxuan);
		{
			String title = "";
			Bundle b = getIntent().getExtras();
			if (b != null) {
				categorySortId = b.getInt("categorySortId");
				categoryId = b.getInt("categoryId");
				title = b.getString("title");
				showType = b.getInt("showType",1);
			}
			// Bundle.getInt returns 0 for a missing key, so absent extras end here too; the return
			// skips all view setup.
			if(categorySortId <= 0 || categoryId <= 0){
				showToast("参数传递错误");
				finish();
				return;
			}
			setTitle(title);
		}

		imgFilter = (ImageView) findViewById(R.id.imgFilter);
		imgFilter.setVisibility(View.VISIBLE);
		imgFilter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Criteria are fetched only while categoryList is null or empty; the reply stores
				// them and opens the popup, and a failed fetch leaves the list empty so the next
				// tap asks again.
				if (Utils.isEmpty(categoryList)) {
					showProgressDialog("");
					what_getfilters = HttpRequest.getFilterCriteria(
							categorySortId, categoryId);
				} else
					showPop();
			}
		});

		swipe_container = (RefreshLayout) findViewById(R.id.swipe_container);
		swipe_container
				.setColorScheme(android.R.color.holo_blue_bright,
						android.R.color.holo_green_light,
						android.R.color.holo_orange_light,
						android.R.color.holo_red_light);

		listViewMain = (ListView) findViewById(R.id.listViewMain);
		listViewMain.setSelector(android.R.color.transparent);
		swipe_container.setView(this,listViewMain);
		swipe_container.setMoreData(true);
		
		adapter = new JXFragmentAdapter(this);
		listViewMain.setAdapter(adapter);
		swipe_container.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						swipe_container.setRefreshing(true);
						// A refresh restarts at page 1 with the current filters, and its reply
						// replaces the list because it reuses what_net; a pending next-page reply
						// is dropped.
						pageNo = 1;
						what_more = 0;
						what_net = HttpRequest.getProductList(categorySortId,
								categoryId, filterCriterias, pageNo);
					}
				});
		swipe_container.setOnLoadListener(new RefreshLayout.OnLoadListener() {

			@Override
			public void onLoadMore() {
				// pageNo is advanced before the reply arrives, and the handler steps it back when
				// the page fails or comes back empty.
				pageNo++;
				what_more = HttpRequest.getProductList(categorySortId,
						categoryId, filterCriterias, pageNo);
			}
		});

		listViewMain.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Object obj = parent.getAdapter().getItem(position);
				// Only ProductBean rows open the detail screen, which receives the bean under the
				// key "produce".
				if (obj != null && obj instanceof ProductBean) {
					Bundle b = new Bundle();
					b.putSerializable("produce", (ProductBean) obj);
					IntentUtil.startActivity(SelectMoreSaleAct.this,
							SaleDetailAct.class, b);
				}
			}
		});

		showProgressDialog("");
		what_net = HttpRequest.getProductList(categorySortId, categoryId,
				filterCriterias, pageNo);

		// The popup's view and its three adapters are built here so they exist before showPop; the
		// PopupWindow itself is created on first use.
		popView = createPopView();
	}

	@Override
	public void onHandle(Message msg) {
		// First-page reply, from the initial load, a pull to refresh or applied filters. The
		// page replaces the adapter contents; an empty page empties the list.
		if (what_net == msg.what) {
			dismissProgressDialog();
			swipe_container.setRefreshing(false);
			Result result = ResultUtils.checkResult(this, msg);
			if (result != null) {
				List<ProductBean> list = result.toArray(ProductBean.class,
						"records");
				adapter.clear();
				if (!Utils.isEmpty(list)) {
					adapter.addAll(list);
				} else {
					// isFilter is set once filters are applied and is never cleared, so later
					// empty first pages also show this toast.
					if (isFilter)
						showToast("没有筛选到结果！");
				}
				// Any successful first page turns load-more back on, even when the page was empty.
				swipe_container.setMoreData(true);
				swipe_container.setLoading(false);
			}
		} else if (what_more == msg.what) {
			swipe_container.setLoading(false);
			Result result = ResultUtils.checkResult(this, msg);
			if (result != null) {
				List<ProductBean> list = result.toArray(ProductBean.class,
						"records");
				if (!Utils.isEmpty(list)) {
					swipe_container.setMoreData(true);
					adapter.addAll(list);
				} else pageNo--;
			} else pageNo--;
		} else if (msg.what == what_getfilters) {
			dismissProgressDialog();
			Result result = ResultUtils.checkResult(this, msg);
			if (result != null) {
				// Replaces the cached criteria; their order decides which grid each group fills in
				// showPop.
				categoryList = result.toArray(CategorySortBean.class,
						"criterias");
				showPop();
			}
		}
	}
	
	/*************************************** 筛选 *************************************************/
	public void showPop() {
		if (popupWindow == null)
			createPopupwindow();

		// A group index past the end of categoryList throws before clear(), and the empty catch
		// leaves that grid unchanged.
		try {
			CategorySortBean bean1 = categoryList.get(0);
			adpater1.setParentId(bean1.getId());
			adpater1.clear();
			// The first grid is filled in full through addAll, which inserts a leading 全部 item
			// with id -1 into the values list itself.
			adpater1.addAll(bean1.getValues());
		} catch (Exception e) {}
		
		// With showType 1, the second group (index 1) goes to the third grid and the second grid
		// is never filled.
		if(showType == 1){
			try {
				CategorySortBean bean3 = categoryList.get(1);
				adpater3.setParentId(bean3.getId());
				adpater3.clear();
				adpater3.pagerData(bean3.getValues());
			} catch (Exception e) {}
		}else{
			try {
				CategorySortBean bean2 = categoryList.get(1);
				adpater2.setParentId(bean2.getId());
				adpater2.clear();
				adpater2.pagerData(bean2.getValues());
			} catch (Exception e) {}
			try {
				CategorySortBean bean3 = categoryList.get(2);
				adpater3.setParentId(bean3.getId());
				adpater3.clear();
				adpater3.pagerData(bean3.getValues());
			} catch (Exception e) {}
		}

		if (!popupWindow.isShowing()) {
			popupWindow.showAtLocation(this.imgFilter, Gravity.CENTER, 0, 0);
		}
	}

	/**
	 * Rebuilt only when the popup's confirm button is tapped; refresh and load-more resend
	 * whatever it holds.
	 */
	private ArrayList<FilterCriteria> filterCriterias = new ArrayList<FilterCriteria>(
			3);
	private ArrayList<CategorySortBean> categoryList;

	private ImageView imgFilter;
	private LinearLayout pinPaiLayout;
	private View popView, line2;
	private TextView poptextView2;
	private NoScrollGridView mGridView1, mGridView2, mGridView3;
	private ImageView mImageOK;

	private RefreshLayout swipe_container;
	private ListView listViewMain;

	private PopupWindow popupWindow;
	private GridViewAdapter adpater1, adpater2, adpater3;
	private TextView textView2, textView03;

	private boolean isFilter = false;

	/**
	 * Shared by all three grids; it toggles the tapped id in the selection of whichever grid's
	 * adapter raised the click.
	 */
	private OnItemClickListener onItemClick = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Object obj = parent.getAdapter().getItem(position);
			if (obj != null && obj instanceof CategoryBean) {
				CategoryBean bena = (CategoryBean) obj;

				((GridViewAdapter) parent.getAdapter()).choiseItem(bena.getId());
			}
		}
	};

	private View createPopView() {
		LayoutInflater mLayoutInflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
		View popView = mLayoutInflater.inflate(
				R.layout.layout_select_more_sale, null);

		pinPaiLayout = (LinearLayout) popView.findViewById(R.id.pinPaiLayout);
		poptextView2 = (TextView) popView.findViewById(R.id.textView2);
		line2 = popView.findViewById(R.id.line2);
		// In showType 1 the second grid's section (pinPaiLayout, its label and divider) is hidden,
		// matching showPop leaving that grid empty.
		if(showType == 1){
			pinPaiLayout.setVisibility(View.GONE);
			poptextView2.setVisibility(View.GONE);
			line2.setVisibility(View.GONE);
		}
		
		mImageOK = (ImageView) popView.findViewById(R.id.imageOK);
		mImageOK.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// For each grid, the "all" id -1 is dropped, and only a non-empty remainder
				// becomes a criterion, e.g. {-1} adds nothing while {5, 7} adds the grid's parent
				// id with values [5, 7]. getChoiseItems returns the adapter's own set, so the
				// removal also changes what the grid highlights.
				filterCriterias.clear();
				HashSet<Integer> itemIds = adpater1.getChoiseItems();
				itemIds.remove(-1);
				if (!Utils.isEmpty(itemIds)) {
					FilterCriteria fitler1 = new FilterCriteria();
					fitler1.criteriaId = adpater1.getParentId();
					fitler1.criteriaValueIds = new ArrayList<Integer>();
					fitler1.criteriaValueIds.addAll(itemIds);
					filterCriterias.add(fitler1);
				}
				itemIds = adpater2.getChoiseItems();
				itemIds.remove(-1);
				if (!Utils.isEmpty(itemIds)) {
					FilterCriteria fitler1 = new FilterCriteria();
					fitler1.criteriaId = adpater2.getParentId();
					fitler1.criteriaValueIds = new ArrayList<Integer>();
					fitler1.criteriaValueIds.addAll(itemIds);
					filterCriterias.add(fitler1);
				}
				itemIds = adpater3.getChoiseItems();
				itemIds.remove(-1);
				if (!Utils.isEmpty(itemIds)) {
					FilterCriteria fitler1 = new FilterCriteria();
					fitler1.criteriaId = adpater3.getParentId();
					fitler1.criteriaValueIds = new ArrayList<Integer>();
					fitler1.criteriaValueIds.addAll(itemIds);
					filterCriterias.add(fitler1);
				}

				popupWindow.dismiss();
				showProgressDialog("");
				// Applied filters restart paging at 1, and the reply goes through the first-page
				// branch; a pending next-page reply is dropped.
				pageNo = 1;
				what_more = 0;
				isFilter = true;
				what_net = HttpRequest.getProductList(categorySortId,
						categoryId, filterCriterias, pageNo);
				// The filter icon switches to its selected image after filters are applied.
				imgFilter.setImageResource(R.drawable.selected);
			}
		});

		mGridView1 = (NoScrollGridView) popView.findViewById(R.id.gridView1);
		mGridView1.setOnItemClickListener(onItemClick);
		mGridView2 = (NoScrollGridView) popView.findViewById(R.id.gridView2);
		mGridView2.setOnItemClickListener(onItemClick);
		mGridView3 = (NoScrollGridView) popView.findViewById(R.id.gridView3);
		mGridView3.setOnItemClickListener(onItemClick);
		textView2 = (TextView) popView.findViewById(R.id.textView2);
		textView03 = (TextView) popView.findViewById(R.id.textView03);

		// The first grid gets no "more" text view, so only the other two can page their items.
		adpater1 = new GridViewAdapter(this, null);
		adpater2 = new GridViewAdapter(this, textView2);
		adpater3 = new GridViewAdapter(this, textView03);

		mGridView1.setAdapter(adpater1);
		mGridView2.setAdapter(adpater2);
		mGridView3.setAdapter(adpater3);
		return popView;
	}

	public void createPopupwindow() {
		popupWindow = new PopupWindow(popView,
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT, true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setAnimationStyle(R.style.popupAnimation);
		popupWindow.update();
	}

	/**
	 * Grid adapter for one criteria group; choiseItemIds holds the selected value ids, and -1 is
	 * the "all" entry.
	 */
	class GridViewAdapter extends AdapterHelper<CategoryBean> {
		int cwihte, cblack;
		private TextView moreTextView;
		private ArrayList<CategoryBean> allData;
		private HashSet<Integer> choiseItemIds;

		private int parentId;

		public int getParentId() {
			return parentId;
		}

		public void setParentId(int parentId) {
			this.parentId = parentId;
		}

		public GridViewAdapter(Context context, TextView textView) {
			super(context);

			cwihte = context.getResources().getColor(R.color.wihte);
			cblack = context.getResources().getColor(R.color.black);
			moreTextView = textView;

			// Tapping the "more" text shows every stored item in place of the first page, then
			// hides the text.
			if (moreTextView != null) {
				moreTextView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						clear();
						addAll(allData);
						moreTextView.setVisibility(View.GONE);
					}
				});
			}

			this.choiseItemIds = new HashSet<Integer>();
			// A new adapter starts with only "all" selected.
			this.choiseItemIds.add(-1);
		}

		/**
		 * Choosing -1 resets the selection to just "all"; any other id first removes -1 and then
		 * toggles, e.g. {-1} then 5 gives {5}, and 5 again gives an empty set.
		 */
		public void choiseItem(int choiseId) {
			if (choiseId == -1) {
				this.choiseItemIds.clear();
				this.choiseItemIds.add(-1);
			} else {
				if (this.choiseItemIds.contains(-1))
					this.choiseItemIds.remove(-1);

				if (this.choiseItemIds.contains(choiseId))
					this.choiseItemIds.remove(choiseId);
				else
					this.choiseItemIds.add(choiseId);
			}
			notifyDataSetChanged();
		}

		public HashSet<Integer> getChoiseItems() {
			return this.choiseItemIds;
		}

		@Override
		public void addAll(Collection<? extends CategoryBean> collection) {
			if (collection != null && collection.size() > 0) {
				// The collection must be an ArrayList; the 全部 item is inserted into that list
				// itself unless its first id is already -1, so repeated calls with the same list
				// add it once.
				ArrayList<CategoryBean> list = (ArrayList<CategoryBean>) collection;
				CategoryBean t = list.get(0);
				if (t.getId() != -1) {
					CategoryBean bean = new CategoryBean();
					bean.setId(-1);
					bean.setName("全部");
					list.add(0, bean);
				}

				clear();
				super.addAll(list);
			}
		}

		public void pagerData(ArrayList<CategoryBean> list) {
			if (!Utils.isEmpty(list)) {
				if (allData == null)
					allData = new ArrayList<CategoryBean>();

				allData.clear();
				allData.addAll(list);

				// More than 16 values shows the first 17 and reveals the "more" text, e.g. 20
				// values give 18 cells with 全部; tapping "more" shows all 20 plus 全部.
				if (list.size() > 16) {
					if (moreTextView != null) {
						moreTextView.setVisibility(View.VISIBLE);
					}

					ArrayList<CategoryBean> pageData = new ArrayList<CategoryBean>(
							16);
					for (int i = 0; i < 17; i++)
						pageData.add(allData.get(i));
					addAll(pageData);
				} else {
					if (moreTextView != null)
						moreTextView.setVisibility(View.GONE);
					addAll(list);
				}
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = mInflater.inflate(
						R.layout.layout_select_more_sale_item, null);

			CategoryBean bean = getItem(position);

			TextView item = AdapterHelper.ViewHolder.get(convertView, R.id.textViewitem);
			item.setText(bean.getName());

			// Selected ids are drawn with a red background and the white colour; every other cell
			// is reset because convertView may be reused.
			if (choiseItemIds.contains(bean.getId())) {
				item.setBackgroundResource(R.color.red);
				item.setTextColor(cwihte);
			} else {
				item.setBackgroundResource(android.R.color.transparent);
				item.setTextColor(cblack);
			}

			return convertView;
		}
	}
}
