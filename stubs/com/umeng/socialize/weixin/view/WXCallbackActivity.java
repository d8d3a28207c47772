// Stand-in for Umeng's WeChat callback activity (the Umeng social SDK and WeChat can't be had
// here): with no WeChat to answer, it just closes itself.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
