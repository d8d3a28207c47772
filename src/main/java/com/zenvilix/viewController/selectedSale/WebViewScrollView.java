package com.zenvilix.viewController.selectedSale;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * WebView placed inside the ScrollView of the product detail screen (layout_sale_detail).
 */
public class WebViewScrollView extends WebView {

	public WebViewScrollView(Context context) {
		super(context);
	}

	/**
	 * Layout inflation calls this two-argument constructor; removing it breaks layout_sale_detail.
	 */
	public WebViewScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WebViewScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
