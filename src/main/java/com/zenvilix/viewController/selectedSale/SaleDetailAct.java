/*
 * Shows the ProductBean passed under "produce": its picture, company, name, a styled
 * monthly-payment line and its details page in an embedded web view. Without that bean it shows an
 * error toast and closes at once. The pay button opens PayWebView with the product name as the
 * title and the product URL as the page to load.
 */
package com.zenvilix.viewController.selectedSale;

import android.os.Bundle;
import android.os.Message;
import android.text.SpannableString;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenvilix.bean.ProductBean;
import com.zenvilix.utils.ImageLoaderUtil;
import com.zenvilix.utils.IntentUtil;
import com.zenvilix.utils.Utils;
import com.pribenix.ZenviLix.R;

import org.dorvivia.lib.app.BaseActivity;

public class SaleDetailAct extends BaseActivity{
	private ProductBean pbean;
	private RelativeLayout mHeaderLayout;
	private ImageView mProImge;
	private TextView mCompanyName;
	private TextView mTvProName;
	private TextView mTvMonth;
	private Button mBtnPay;
	private ImageLoaderUtil imageLoader;
	private ScrollView scrollView;
	private WebViewScrollView webView;
	@Override
	public void setupUI(Bundle savedInstanceState) {
		setContentView(R.layout.layout_sale_detail);
		showLoading("");
		Bundle b = getIntent().getExtras();
		if (b != null) {
			pbean = (ProductBean) b.getSerializable("produce");
		}
		if (pbean == null) {
			showToast("参数传递错误！");
			finish();
			return;
		} else {
			setTitle(pbean.getName());
			bindViews();
			imageLoader = ImageLoaderUtil.getImageLoader(this);
			imageLoader.loader(pbean.getPictureUrl(),
					mProImge,R.drawable.img_none_big);
			mCompanyName.setText(pbean.getCompanyName());
			mTvProName.setText(pbean.getName());
			// The three parts pair by index with the colors and sizes passed to Utils.textSpan, so
			// only the amount is black and largest; e.g. a payment of 99 over 12 months with a
			// given description reads "月供：", "99", then "元" + description + "X12个月".
			String[] strs = {
					"月供：",
					pbean.getMonthlyPayment() + "",
					"元"+pbean.getDiscountDesc()+"X" + pbean.getTotalMonths() + "个月"
					};
			int[] colors = {getResources().getColor(R.color.c_black_gray),
							getResources().getColor(R.color.black),
							getResources().getColor(R.color.c_black_gray)};
			SpannableString span = Utils.textSpan(strs, colors, new int[]{15,18,10});
			mTvMonth.setText(span);
			System.out.println("Url:"+pbean.getDetails());
			webView.loadUrl(pbean.getDetails());
			// loadUrl returns before the page has loaded, so the loading indicator goes away while
			// the details page may still be loading.
			dismisLoding();
		}
	}

	private void bindViews() {
		mHeaderLayout = (RelativeLayout) findViewById(R.id.headerLayout);
		mProImge = (ImageView) findViewById(R.id.proImge);
		mCompanyName = (TextView) findViewById(R.id.companyName);
		mTvProName = (TextView) findViewById(R.id.tvProName);
		mTvMonth = (TextView) findViewById(R.id.tvMonth);
		mBtnPay = (Button) findViewById(R.id.btnPay);
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		webView = (WebViewScrollView) findViewById(R.id.webView1);
		// The details page opens at 25 percent scale, with a wide viewport, overview mode and
		// built-in zoom controls enabled.
		webView.setInitialScale(25);
		WebSettings setting = webView.getSettings();
		setting.setBuiltInZoomControls(true);
		setting.setJavaScriptEnabled(true);
		setting.setUseWideViewPort(true);
		setting.setLoadWithOverviewMode(true);
		setting.setRenderPriority(WebSettings.RenderPriority.HIGH);
		mBtnPay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The pay page gets the product name as its title and the product URL as "prdUrl",
				// which PayWebView requires.
				if(pbean != null){
					Bundle b = new Bundle();
					b.putString("title", pbean.getName());
					b.putString("prdUrl", pbean.getProductUrl());
					IntentUtil.startActivity(SaleDetailAct.this, PayWebView.class, b);
				}
			}
		});
	}
	
	@Override
	public void onHandle(Message msg) {
		
	}
}
