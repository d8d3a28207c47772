/*
 * Loads the page passed as "prdUrl" in a WebView under the passed "title", and closes with a toast
 * when the URL is missing or empty. JavaScript and the app cache are on, and without a network the
 * page comes from cache when it can. tel: links go to the dialer, and progress drives the window
 * progress bar and hides the loading indicator at 100 percent.
 */
package com.zenvilix.viewController.selectedSale;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zenvilix.utils.Utils;
import com.pribenix.ZenviLix.R;

import org.dorvivia.lib.app.BaseActivity;
import org.dorvivia.lib.mobile.NetWork;

public class PayWebView extends BaseActivity{
	private String prdUrl;
	private String title;
	private WebView webView;
	
	@Override
	public void setupUI(Bundle savedInstanceState) {
		setContentView(R.layout.layout_webview);
		Bundle b = getIntent().getExtras();
		if(b != null){
			title = b.getString("title");
			prdUrl = b.getString("prdUrl");
		}
		if(Utils.isEmpty(prdUrl)){
			showToast("参数传递错误");
			finish();
			return;
		}
		setTitle(title);
		webView = (WebView) findViewById(R.id.webView);
		WebSettings set = webView.getSettings();
		set.setAppCacheEnabled(true);
		set.setAppCachePath(getCacheDir().getAbsolutePath());
		set.setJavaScriptEnabled(true);
		set.setJavaScriptCanOpenWindowsAutomatically(true);
		set.setRenderPriority(WebSettings.RenderPriority.HIGH);
		
		if (NetWork.isNetworkAvailable(this)) {
			set.setCacheMode(WebSettings.LOAD_DEFAULT);
		} else {
			set.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}
		webView.setWebViewClient(new WebViewClient() {// 设置客户端处理程序
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true stops the WebView from loading the tel: URL itself; other URLs
				// get the default handling, which loads them in this WebView.
				if(url.startsWith("tel:")){
					call(url);
		        	view.loadUrl(prdUrl);// 拨打电话之后重新加载支付页面
		        	return true;
		        }else{
		        	return super.shouldOverrideUrlLoading(view, url);
		        }
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Window progress runs from 0 to 10000, so 50 percent becomes 5000.
				setProgress(newProgress * 100);
				if (100 == newProgress) {
					dismisLoding();
				}
			}
		});
		showLoading("");
		
		System.out.println("produce Url:"+prdUrl);
		webView.loadUrl(prdUrl);
	}

	private void call(String telNo){
		Uri uri = Uri.parse(telNo);
		// ACTION_DIAL opens the dialer with the number filled in but does not place the call.
		Intent it = new Intent(Intent.ACTION_DIAL, uri);  
		startActivity(it);  
	}

	@Override
	public void onHandle(Message msg) {
	}
}
