/*
 * Loads the list of lending sites from the server and shows it in SelectWebAdapter. The "code"
 * extra picks which list is requested. The request id is kept in what so onHandle accepts only the
 * matching reply. The activity registers itself with ActManager and is finished through it on
 * destroy.
 */
package com.zenvilix.viewController.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zenvilix.bean.CompanyBean;
import com.zenvilix.net.HttpRequest;
import com.zenvilix.net.Result;
import com.zenvilix.utils.IntentUtil;
import com.zenvilix.utils.ResultUtils;
import com.zenvilix.utils.Utils;
import com.zenvilix.viewController.adapter.SelectWebAdapter;
import com.pribenix.ZenviLix.R;

import java.util.ArrayList;

import org.dorvivia.lib.app.ActManager;
import org.dorvivia.lib.app.BaseActivity;

/**
 * Lists lending sites for the user to pick from. AddCostomOrderActCode hands the choice back to
 * the caller; any other code opens EditWeb to bind the site.
 */
public class SelectWebAct extends BaseActivity {

	ListView listView;
	SelectWebAdapter adapter;
	/**
	 * code comes from the caller's extras and stays 0 when absent; what is the id that HttpRequest
	 * returns for the pending list request.
	 */
	int code,what;
	
	@Override
	public void setupUI(Bundle savedInstanceState) {
		setContentView(R.layout.layout_select_web);
		setTitle("选择分期网站");
		listView = (ListView) findViewById(R.id.listView1);
		adapter = new SelectWebAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				CompanyBean bean = (CompanyBean) parent.getAdapter().getItem(
						position);
				if (bean != null) {
					// For AddCostomOrderAct, companyId goes back as a String inside an Intent
					// result. The other path sends it as an int.
					if(code==AddCostomOrderAct.AddCostomOrderActCode){
						Intent intent=new Intent(SelectWebAct.this,AddCostomOrderAct.class);
						Bundle bundler=new Bundle();
						bundler.putString("companyId", bean.getCompanyId()+"");
						bundler.putString("name", bean.getName());
						intent.putExtras(bundler);
						setResult(RESULT_OK, intent);
						finish();
					}else{
						Bundle bundler=new Bundle();
						bundler.putInt("companyId", bean.getCompanyId());
						bundler.putString("companyLogo",bean.getLogoUrl());
						// Registered with ActManager before EditWeb opens, presumably so the
						// binding flow can close this screen later; onPause registers it as well.
						ActManager.getAppManager().addActivity(SelectWebAct.this);
						IntentUtil.startActivity(SelectWebAct.this, EditWeb.class, bundler);
					}
					
				}

			}
		});
		showLoading("");
		Bundle b =getIntent().getExtras();
		if(b!=null){
			code=b.getInt("code");
		}
		// Choosing the request here, after the listener is set, means both paths share one loading
		// indicator and one reply handler.
		if(code==AddCostomOrderAct.AddCostomOrderActCode){
			what=HttpRequest.getManualImportCompanyList();
		}else{
			what= HttpRequest.getBindableCompanyList();
		}
		
	}

	@Override
	protected void onPause() {

		super.onPause();
		ActManager.getAppManager().addActivity(this);
		
	}

	@Override
	protected void onResume() {
	
		super.onResume();
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActManager.getAppManager().finishActivity(this);
	}

	@Override
	public void onHandle(Message msg) {
		// Replies for other requests are ignored and leave the loading indicator up. A matching
		// reply with an empty or missing "companies" array leaves the current adapter contents
		// unchanged.
		if (what == msg.what) {
			dismisLoding();
			Result result = ResultUtils.checkResult(SelectWebAct.this, msg);
			if (result != null) {
				ArrayList<CompanyBean> list = result.toArray(CompanyBean.class,
						"companies");
				if (!Utils.isEmpty(list)) {
					adapter.clear();
					adapter.addAll(list);
					return;
				}
			}
		}
	}

}
