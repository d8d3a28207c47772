/*
 * Profile screen that shows the stored nickname and avatar at once, then requests getMyInfo. When
 * the reply holds a profile, it saves nickname and avatar back to FQApp and redraws them together
 * with the referer. Logout clears the stored login, sends REFRESH_USER_ so other screens reload,
 * and closes the screen. The reply is found by the request ID kept in what_getUser.
 */
package com.zenvilix.viewController.more;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenvilix.FQApp;
import com.zenvilix.bean.UserBean;
import com.zenvilix.net.HttpRequest;
import com.zenvilix.net.Result;
import com.zenvilix.utils.ImageLoaderUtil;
import com.zenvilix.utils.ResultUtils;
import com.zenvilix.utils.Utils;
import com.zenvilix.viewController.main.FQFragment;
import com.pribenix.ZenviLix.R;

import org.dorvivia.lib.app.BaseActivity;
import org.dorvivia.widget.CircleImageView;

/**
 * 个人信息：头像、昵称、推荐人，以及退出登录。
 */
public class MyInfoActivity extends BaseActivity {
	private CircleImageView mHeaderImg;
	private TextView mNickName;
	private TextView mReferer;
	private Button mLogoutBtn;
	/**
	 * Stays -1 until the request is sent. Request IDs are handed out above 1000, so no reply can
	 * match before then.
	 */
	private int what_getUser = -1;

	@Override
	public void setupUI(Bundle savedInstanceState) {
		setContentView(R.layout.act_my_info);
		setTitle("个人信息");
		mHeaderImg = (CircleImageView) findViewById(R.id.headerImg);
		mNickName = (TextView) findViewById(R.id.nickName);
		mReferer = (TextView) findViewById(R.id.referer);
		mLogoutBtn = (Button) findViewById(R.id.logoutBtn);
		mLogoutBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FQApp app = FQApp.getInstance();
				app.logout();
				// Sent after logout, whose commit is synchronous, so receivers already read the
				// cleared preferences.
				app.sendMessage(FQFragment.REFRESH_USER_, "");
				finish();
			}
		});
		// What is kept locally is shown at once; the reply of getMyInfo then replaces it.
		FQApp app = FQApp.getInstance();
		showUser(app.getUser_nickName(), app.getUser_avator_url());
		// Placeholder until the reply arrives. A failed request leaves it and the stored profile
		// on screen.
		mReferer.setText("推荐人：无");
		showLoading("");
		what_getUser = HttpRequest.getMyInfo();
	}

	private void showUser(String name, String avatar) {
		if (Utils.isEmpty(avatar)) {
			mHeaderImg.setImageResource(R.drawable.admin);
		} else {
			ImageLoaderUtil.getImageLoader(this).loader(avatar, mHeaderImg, R.drawable.admin);
		}
		// Without a nickname the user id is shown, as on the home tab.
		if (Utils.isEmpty(name)) {
			name = FQApp.getInstance().getUser_ID();
		}
		mNickName.setText(name);
	}

	@Override
	public void onHandle(Message msg) {
		if (msg.what == what_getUser) {
			dismissProgressDialog();
			Result result = ResultUtils.checkResult(this, msg);
			if (result != null) {
				UserBean bean = result.toObject(UserBean.class);
				if (bean != null) {
					FQApp app = FQApp.getInstance();
					// A null nickname or avatar in the reply is stored as null as well, which
					// clears the earlier value.
					app.setUser_nickName(bean.getNickName());
					app.setUser_avator_url(bean.getHeadShotUrl());
					showUser(bean.getNickName(), bean.getHeadShotUrl());
					String referer = bean.getReferer();
					mReferer.setText("推荐人：" + (Utils.isEmpty(referer) ? "无" : referer));
				}
			}
		}
	}
}
