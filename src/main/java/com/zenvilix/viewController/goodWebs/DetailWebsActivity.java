/*
 * Shows one company's detail page from the title, companyId and logourl passed in the launching
 * Intent's extras. setupUI checks the id, builds the views, sends the detail request and keeps its
 * id in what_web. onHandle matches the reply by that id, stores the company website, and fills the
 * short description and the detail list. The button opens PayWebView with that website only after
 * the reply has set url.
 */
package com.zenvilix.viewController.goodWebs;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenvilix.bean.CompanyBean;
import com.zenvilix.bean.CompanyDetail;
import com.zenvilix.net.HttpRequest;
import com.zenvilix.net.Result;
import com.zenvilix.utils.ImageLoaderUtil;
import com.zenvilix.utils.IntentUtil;
import com.zenvilix.utils.ResultUtils;
import com.zenvilix.utils.Utils;
import com.zenvilix.viewController.selectedSale.PayWebView;
import com.pribenix.ZenviLix.R;

import java.util.List;

import org.dorvivia.lib.app.BaseActivity;
import org.dorvivia.widget.NoScrollListView;

public class DetailWebsActivity extends BaseActivity {

	/**
	 * Id returned by getDetailWeb; onHandle ignores any message whose what differs from it.
	 */
	int what_web;
	DetailWebsAdapter adapter;
	NoScrollListView listView;
	ImageView imageView;
	TextView tvTitle;
	Button button;
	/**
	 * url stays null until the detail reply arrives, and until then the button does nothing.
	 */
	String title, companyId, logourl, url;
	ScrollView scrollView;

	@Override
	public void setupUI(Bundle savedInstanceState) {
		setContentView(R.layout.layout_detail_webs);
		Bundle b = getIntent().getExtras();
		if (b != null) {
			title = b.getString("title");
			companyId = b.getString("companyId");
			logourl = b.getString("logourl");
		}
		// Without a companyId the page cannot be loaded. The return stops the views from being set
		// up on an activity that is already finishing.
		if (Utils.isEmpty(companyId)) {
			showToast("参数传递错误");
			finish();
			return;
		}
		setTitle(title);
		tvTitle = (TextView) findViewById(R.id.textView2);
		imageView = (ImageView) findViewById(R.id.imageView1);
		listView = (NoScrollListView) findViewById(R.id.listView1);
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		adapter = new DetailWebsAdapter(this);
		listView.setAdapter(adapter);
		button = (Button) findViewById(R.id.button1);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Taps made before the reply has set url are ignored.
				if (url != null) {
					Bundle b = new Bundle();
					b.putString("title", title);
					b.putString("prdUrl", url);
					IntentUtil.startActivity(DetailWebsActivity.this,
							PayWebView.class, b);
				}
			}
		});
		ImageLoaderUtil.getImageLoader(this).loader(logourl, imageView);
		// The request goes out only after the views and adapter exist, because onHandle writes
		// into them.
		what_web = HttpRequest.getDetailWeb(companyId);
		showLoading("");
	}

	@Override
	public void onHandle(Message msg) {
		if (msg.what == what_web) {
			// Loading is dismissed before the result check, so it closes whether or not the reply
			// is usable.
			dismisLoding();
			Result result = ResultUtils.checkResult(this, msg);
			if (result != null) {
				CompanyBean bean = result
						.toObject(CompanyBean.class, "company");
				url = bean.getWebsite();
				String shortDesc = bean.getShortDesc();
				List<CompanyDetail> details = bean.getCompanyDetail();
				if (shortDesc != null)
					tvTitle.setText(shortDesc);
				adapter.refresh(details);
				// The nested list is made non-focusable and the scroll view moved to y=20 after
				// the list is refilled, so the page is shown from near its top.
				listView.setFocusable(false);
				scrollView.smoothScrollTo(0, 20);
			}
		}
	}

}
