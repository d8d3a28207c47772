/*
 * Imports bills from an installment site after the user enters that site's username and password.
 * The site id and logo URL arrive as intent extras. Without extras the screen finishes before any
 * view is bound. The import button validates both fields, shows a progress dialog and sends
 * bindAccount, keeping the request id in what so that onHandle reacts only to that reply. A terms
 * link opens the agreement page in a web view.
 */
package com.zenvilix.viewController.main;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvilix.FQApp;
import com.zenvilix.net.HttpRequest;
import com.zenvilix.net.Result;
import com.zenvilix.utils.ImageLoaderUtil;
import com.zenvilix.utils.IntentUtil;
import com.zenvilix.utils.ResultUtils;
import com.zenvilix.utils.VerifyUtils;
import com.zenvilix.viewController.selectedSale.PayWebView;
import com.pribenix.ZenviLix.R;

import org.dorvivia.lib.app.ActManager;
import org.dorvivia.lib.app.BaseActivity;

public class EditWeb extends BaseActivity {
	private EditText mEvName;
	private EditText mEvPws;
	private Button mImprotBtn;
	int companyId;
	int what;
	private TextView tvTemrs;
	private ImageView mImageView1;
	String logoUrl;
	@Override
	public void setupUI(Bundle savedInstanceState) {
		setContentView(R.layout.act_import_fqweb_order);
		 setTitle("分期网站账单导入");
		 Bundle bundle=this.getIntent().getExtras();
	     // finish() only schedules closing, so setupUI returns with views unbound instead of
	     // reading missing extras.
	     if(bundle==null) finish();
	     else{
	    	 bindViews();
		     companyId = bundle.getInt("companyId");
		     logoUrl=bundle.getString("companyLogo");
			   ImageLoaderUtil imageLoderUtil = ImageLoaderUtil.getImageLoader(this);
				 imageLoderUtil.loader(logoUrl, mImageView1);
	     }
	     
	}
	
	@Override
	protected boolean isIncludeBaseView() {
		return false;
	}
	private void bindViews() {
		mImageView1 = (ImageView) findViewById(R.id.imageView1);
		mEvName = (EditText)findViewById(R.id.evName);
		mEvPws = (EditText)findViewById(R.id.evPws);
		mImprotBtn = (Button)findViewById(R.id.improtBtn);
		mImprotBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// verify throws VerifyEx when a field is empty, so the progress dialog and request
				// are skipped unless both fields have text.
				try {
					String name = VerifyUtils.verify(mEvName, "用户名不能为空");
					String pws = VerifyUtils.verify(mEvPws, "密码不能为空");
					showProgressDialog("正在导入账单信息！请耐心等待...");
					what = HttpRequest.bindAccount(companyId, name, pws);
				} catch (VerifyUtils.VerifyEx e) {
				}
			}
		});
		
		tvTemrs = (TextView) findViewById(R.id.textView1);
		tvTemrs.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle b = new Bundle();
				b.putString("title", "用户协议");
				// The terms URL is the host string resource with the terms page path appended.
				b.putString("prdUrl", getString(R.string.host) + "app/terms.html");
				IntentUtil.startActivity(EditWeb.this, PayWebView.class, b);
			}
		});
	}
	
	
	@Override
	public void onHandle(Message msg) {
		// The dialog is dismissed for every message, including those whose what does not match
		// this request.
		dismissProgressDialog();
		if (this.what==msg.what) {
			Result res=ResultUtils.checkResult( this, msg,true);
	        if (res!=null) {//请求成功
	        	// On success every activity is closed, then this one, and REFRESH_ALL is posted so
	        	// the home tab reloads.
	        	ActManager. getAppManager().finishAllActivity();
	        	finish();
	        	FQApp.getInstance().sendMessage(FQFragment.REFRESH_ALL, "");
			}
	        
		}
	}

}
