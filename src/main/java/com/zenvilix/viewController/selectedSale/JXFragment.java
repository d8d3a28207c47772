/*
 * Shows a paged product list with pull-to-refresh and load-more, and opens the detail screen for a
 * tapped product. Each request made through HttpRequest.getProductList returns an id. The id is
 * kept in what_net for a first-page request or in what_more for a next-page request. onHandle
 * tells the replies apart by comparing msg.what with those ids. refresh replaces the list from
 * page 1, while load-more appends pages and tracks the page number in pageNo.
 */
package com.zenvilix.viewController.selectedSale;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zenvilix.bean.ProductBean;
import com.zenvilix.net.HttpRequest;
import com.zenvilix.net.Result;
import com.zenvilix.utils.IntentUtil;
import com.zenvilix.utils.ResultUtils;
import com.zenvilix.utils.Utils;
import com.pribenix.ZenviLix.R;

import java.util.List;

import org.dorvivia.lib.app.BaseFragment;
import org.dorvivia.lib.app.LogCat;
import org.dorvivia.widget.RefreshLayout;

public class JXFragment extends BaseFragment {
	private ListView listViewMain;
	private JXFragmentAdapter adapter;
	private View v;
    private Context context;	

	private RefreshLayout swipe_container;
	private int pageNo = 1;
	boolean isPause = false;

	/**
	 * Request ids of the latest first-page and next-page requests; onHandle ignores a reply whose
	 * what matches neither.
	 */
	private int what_net;
	private int what_more;

	private void bindViews() {
	}

	@Override
	protected int getContentViewId() {
		return R.layout.fragment_jingxuan;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);  
	    adapter = new JXFragmentAdapter(getActivity());
	}  
  
    @Override  
    public void onResume() {  
        super.onResume();  
        LogCat.w("onResume......");
        // Refresh runs only while isPause is false; onPause sets it true and nothing here sets it
        // back, so after the first pause a resume keeps the rows already loaded.
        if(!isPause){
        	isPause = false;
        	refresh();
        }
    }  
  
    @Override  
    public void onPause() {  
        super.onPause();
        LogCat.w("onPause......");
        isPause = true;
    }  
  
    @Override  
    public void onAttach(Activity activity) {  
        super.onAttach(activity);  
        LogCat.w("onAttach......");
    }  
  
    @Override  
    public void onDestroy() {  
        super.onDestroy();  
        LogCat.w("onDestroy......");
    }  
    
    @Override
	public void onDetach() {
		super.onDetach();
        LogCat.w("onDestroy......");		
	}

	@Override
	protected void setupUI(View v) {
		swipe_container = (RefreshLayout) v.findViewById(R.id.swipe_container);
		swipe_container.setColorScheme(android.R.color.holo_blue_bright,  
				android.R.color.holo_green_light,  
                android.R.color.holo_orange_light,  
                android.R.color.holo_red_light);  
		
		listViewMain = (ListView) v.findViewById(R.id.listViewMain);
		listViewMain.setSelector(android.R.color.transparent);
		swipe_container.setView(getActivity(),listViewMain);
		swipe_container.setMoreData(true);
		listViewMain.setAdapter(adapter);
		
		swipe_container.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {  
	        @Override  
	        public void onRefresh() {  
	        	swipe_container.setRefreshing(true);
	            // Pull-to-refresh always restarts at page 1; the reply replaces the adapter
	            // contents, and a pending next-page reply is dropped.
	            refresh();
	        }  
	    });  
		
		swipe_container.setOnLoadListener(new RefreshLayout.OnLoadListener() {

			@Override
			public void onLoadMore() {
				// pageNo is raised before the reply arrives and rolled back on failure or an
				// empty page, so the next load-more asks for that page again.
				pageNo++;
				what_more = HttpRequest.getProductList(0,
				0, null, pageNo);
			}
		});
		
		listViewMain
		.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Object obj = parent.getAdapter().getItem(position);
				// Only ProductBean rows open the detail screen, and the key "produce" must match
				// the one SaleDetailAct reads.
				if (obj != null && obj instanceof ProductBean) {
					Bundle b = new Bundle();
					b.putSerializable("produce", (ProductBean) obj);
					IntentUtil.startActivity(getActivity(), SaleDetailAct.class, b);
				}
			}
		});		
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void onHandle(Message msg) {
		// A first-page reply stops the refresh spinner whether or not the request succeeded; the
		// rows are replaced only when the page has records, so an empty first page leaves the old
		// list on screen.
		if (what_net == msg.what) {
			swipe_container.setRefreshing(false);
			Result result = ResultUtils.checkResult(this, msg);
			if (result != null) {
				List<ProductBean> list = result.toArray(
						ProductBean.class, "records");
				if (!Utils.isEmpty(list)) {
					adapter.clear();
					adapter.addAll(list);
				}
				swipe_container.setMoreData(true);
				swipe_container.setLoading(false);
			}
		} else if (what_more == msg.what) {
			// Loading is turned off before the result is checked, so it also ends when the request
			// fails; a null result from ResultUtils.checkResult counts as a failure and gets the
			// same pageNo rollback as an empty page.
			swipe_container.setLoading(false);
			Result result = ResultUtils.checkResult(this, msg);
			if (result != null) {
				List<ProductBean> coupons = result.toArray(
						ProductBean.class, "records");
				if (!Utils.isEmpty(coupons)) {
					swipe_container.setMoreData(true);
					adapter.addAll(coupons);
				} else pageNo--;
			} else pageNo--;
		}
	}
	
	public void refresh() {
		// Starting again from page 1 means the next load-more asks for page 2.
		pageNo = 1;
		what_more = 0;
		what_net = HttpRequest.getProductList(0,
				0, null, pageNo);
	}
}
