/*
 * Receives WeChat callbacks through the Umeng share library's WXCallbackActivity.
 */
package com.pribenix.ZenviLix.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity{

}
