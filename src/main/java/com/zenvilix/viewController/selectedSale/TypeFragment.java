/*
 * Shows two grids of categories that come from one request: the first group in the reply fills a
 * text grid, the second fills an image grid. setupUI binds the adapters, shows the loading dialog
 * and starts the request, keeping its message id in what. onHandle matches the reply by that id,
 * stores each group's id and refills the adapters. A tap on either grid opens SelectMoreSaleAct
 * with the group id, the tapped category's id and name, and showType 1 for the text grid or 2 for
 * the image grid.
 */
package com.zenvilix.viewController.selectedSale;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.zenvilix.bean.CategoryBean;
import com.zenvilix.bean.CategorySortBean;
import com.zenvilix.net.HttpRequest;
import com.zenvilix.net.Result;
import com.zenvilix.utils.IntentUtil;
import com.zenvilix.utils.ResultUtils;
import com.zenvilix.utils.Utils;
import com.pribenix.ZenviLix.R;

import java.util.ArrayList;

import org.dorvivia.lib.app.BaseFragment;
import org.dorvivia.lib.app.LogCat;
import org.dorvivia.widget.NoScrollGridView;

/**
 * 分类界面
 */
public class TypeFragment extends BaseFragment {
	private TypeTextViewItemAdapter textAdatper;
	private TypeImgeViewItemAdapter imageAdapter;
	private Context context;
	private NoScrollGridView mGridView1;
	private NoScrollGridView mGridView2;
	private int categorySortTypeId;//分类的id
	/**
	 * Id of the second group, sent with taps on the image grid; stays 0 until a reply holding two
	 * groups arrives.
	 */
	private int categorySortCompayId;
	private View v;
	/**
	 * Message id returned by HttpRequest.getCategoryCriteria; onHandle ignores messages with any
	 * other what value.
	 */
	private int what;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Built once per fragment in onCreate, which runs before onCreateView calls setupUI, so
		// both exist when the grids are bound.
		textAdatper=new TypeTextViewItemAdapter(getActivity());
		imageAdapter=new TypeImgeViewItemAdapter(getActivity());
	}

	private void bindViews() {
		
	}

	@Override
	protected int getContentViewId() {
		return R.layout.item_type_view;
	}

	@Override
    protected void setupUI(View v) {
		mGridView1=(NoScrollGridView) v.findViewById(R.id.gridView1);
		mGridView2=(NoScrollGridView) v.findViewById(R.id.gridView2);
		mGridView1.setAdapter(textAdatper);
		mGridView2.setAdapter(imageAdapter);
		mGridView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Object object=parent.getAdapter().getItem(position);
				// Only CategoryBean items open the list screen; any other item is ignored.
				if(object!=null&&object instanceof CategoryBean){
					CategoryBean catBean=(CategoryBean)object;
					Bundle b=new Bundle();
					b.putInt("categorySortId", categorySortTypeId);
					b.putInt("categoryId", catBean.getId());
					b.putString("title", catBean.getName());
					b.putInt("showType", 1);
					IntentUtil.startActivity(getActivity(), SelectMoreSaleAct.class,b);
				}
		     }
		   });
	
		mGridView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
					Object object=parent.getAdapter().getItem(position);
					if(object!=null&&object instanceof CategoryBean){
						CategoryBean catBean=(CategoryBean)object;
						Bundle b=new Bundle();
						b.putInt("categorySortId", categorySortCompayId);
						b.putInt("categoryId", catBean.getId());
						b.putString("title", catBean.getName());
						b.putInt("showType", 2);
						IntentUtil.startActivity(getActivity(), SelectMoreSaleAct.class,b);
					}
			} 
		});
		 // The dialog shown here is closed at the top of onHandle.
		 showLoading("");
	    what=HttpRequest.getCategoryCriteria();
	}

	@Override
	public void onHandle(Message msg) {
	    // Dismissed before the what check, so any message delivered to this fragment closes the
	    // dialog.
	    dismisLoding();
	    if(msg.what==what){
	    	// Nothing is updated when checkResult returns null.
	    	Result result=ResultUtils.checkResult(this, msg);
	    	if(result!=null){
		    	ArrayList<CategorySortBean> list=result.toArray(CategorySortBean.class  , "criterias");
		    	if(!Utils.isEmpty(list)){
		    		CategorySortBean csb=list.get(0);
		    		categorySortTypeId=csb.getId();
		    		if(!Utils.isEmpty(csb.getValues())){
		    			// The adapter is cleared only when the new group has values, so an empty
		    			// group leaves the earlier items on screen.
		    			textAdatper.clear();
		    			textAdatper.addAll(csb.getValues());
		    		}
		    		// The second group is optional: if the list holds one entry, list.get(1)
		    		// throws, the catch logs it, and the image grid and categorySortCompayId keep
		    		// their earlier state.
		    		try {
		    			CategorySortBean csortBean=list.get(1);
			    		categorySortCompayId=csortBean.getId();
			    		if(!Utils.isEmpty(csortBean.getValues())){
			    			imageAdapter.clear();
			    			imageAdapter.addAll(csortBean.getValues());
			    		}
					} catch (Exception e) {
						LogCat.e("没有商品类型");
					}
		    	}
		}
	   }
	 }
}
