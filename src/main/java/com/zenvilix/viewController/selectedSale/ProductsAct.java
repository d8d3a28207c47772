/*
 * Shows the products layout under the fixed title "手机"; it sends no requests, so onHandle has
 * nothing to do.
 */
package com.zenvilix.viewController.selectedSale;

import android.os.Bundle;
import android.os.Message;

import com.pribenix.ZenviLix.R;

import org.dorvivia.lib.app.BaseActivity;

public class ProductsAct extends BaseActivity {
	@Override
	public void setupUI(Bundle savedInstanceState) {
		setContentView(R.layout.layout_products);
		setTitle("手机");
	}

	@Override
	public void onHandle(Message msg) {
	}

}
