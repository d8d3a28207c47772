/*
 * Shows the two ways to import installment bills, reusing the logged-out layout with its tip text
 * hidden. A click leads to login when logged out; otherwise it opens the web selection screen or
 * the manual entry screen, depending on the view clicked. The activity is registered with
 * ActManager before each of these screens starts.
 */
package com.zenvilix.viewController.main;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.zenvilix.FQApp;
import com.zenvilix.utils.IntentUtil;
import com.zenvilix.viewController.more.LoginAct;
import com.pribenix.ZenviLix.R;

import org.dorvivia.lib.app.ActManager;
import org.dorvivia.lib.app.BaseActivity;

public class ImportOrderAct extends BaseActivity implements View.OnClickListener {

	@Override
	public void setupUI(Bundle savedInstanceState) {
		setContentView(R.layout.not_login_view);
		setTitle("导入分期账单");
		findViewById(R.id.textView1).setVisibility(View.GONE);
		findViewById(R.id.fenqidaoLayout).setOnClickListener(this);
		findViewById(R.id.shoudongLayout).setOnClickListener(this);
	}

	@Override
	public void onHandle(Message msg) {

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View view) {
		FQApp app = FQApp.getInstance();
		if (!app.isLogin()) {
			// Registered before leaving, just as in the logged-in branches below.
			ActManager.getAppManager().addActivity(ImportOrderAct.this);
			IntentUtil.startActivity(this, LoginAct.class);
		} else {
			switch (view.getId()) {
			case R.id.fenqidaoLayout:
				ActManager.getAppManager().addActivity(ImportOrderAct.this);
				IntentUtil.startActivity(this, SelectWebAct.class);
				break;
			case R.id.shoudongLayout:
				ActManager.getAppManager().addActivity(ImportOrderAct.this);
				IntentUtil.startActivity(this, AddCostomOrderAct.class);
				break;
			}
		}
	}
}
