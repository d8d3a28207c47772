/*
 * Loads all companies into a grid and opens DetailWebsActivity for a tapped cell. setupUI sends
 * the request and keeps its id in what_good_webs. onHandle refills the adapter only from a
 * matching, non-empty reply. The extras put on the Intent are the title, companyId and logourl
 * keys that DetailWebsActivity reads.
 */
package com.zenvilix.viewController.goodWebs;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.zenvilix.bean.CompanyBean;
import com.zenvilix.net.HttpRequest;
import com.zenvilix.net.Result;
import com.zenvilix.utils.IntentUtil;
import com.zenvilix.utils.ResultUtils;
import com.zenvilix.utils.Utils;
import com.pribenix.ZenviLix.R;

import java.util.ArrayList;

import org.dorvivia.lib.app.BaseFragment;

public class GoodWebsFragment extends BaseFragment {
	int what_good_webs;
	GridView gridView;
	GoodWebsAdapter adapter;

	public GoodWebsFragment() {
	}

	@Override
	protected int getContentViewId() {
		return R.layout.frag_gwebsite_view;
	}

	@Override
	protected void setupUI(View v) {
		gridView = (GridView) v.findViewById(R.id.gridView1);
		adapter = new GoodWebsAdapter(getActivity());
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				CompanyBean obj = (CompanyBean) adapter.getItem(position);
				if (obj != null) {
					Bundle b = new Bundle();
					b.putString("title", obj.getName());
					// The numeric id is turned into a String by adding an empty string, because
					// DetailWebsActivity reads it with getString.
					b.putString("companyId", obj.getCompanyId() + "");
					// The value is a String stored through putSerializable. getString on the
					// receiving side still returns it, since the stored object is a String.
					b.putSerializable("logourl", obj.getLogoUrl());
					IntentUtil.startActivity(getActivity(),
							DetailWebsActivity.class, b);
				}
			}
		});
		// The spinner is shown before the request is sent. onHandle dismisses it when the matching
		// reply comes in.
		showLoading("");
		what_good_webs = HttpRequest.getCompanys();
	}

	@Override
	public void onHandle(Message msg) {
		if (msg.what == what_good_webs) {
			dismisLoding();
			Result result = ResultUtils.checkResult(this, msg);
			if (result != null) {
				ArrayList<CompanyBean> companies = result.toArray(
						CompanyBean.class, "companies");
				// A null or empty list leaves the grid as it was, so refresh is never passed null
				// from here.
				if (!Utils.isEmpty(companies))
					adapter.refresh(companies);
			}
		}
	}
}
