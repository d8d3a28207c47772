package com.zenvilix.viewController.more;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zenvilix.FQApp;
import com.zenvilix.bean.TokenBean;
import com.zenvilix.bean.UserBean;
import com.zenvilix.net.HttpRequest;
import com.zenvilix.net.Result;
import com.zenvilix.utils.ResultUtils;
import com.zenvilix.utils.VerifyUtils;
import com.zenvilix.viewController.main.FQFragment;
import com.pribenix.ZenviLix.R;

import org.dorvivia.lib.app.ActManager;
import org.dorvivia.lib.app.BaseActivity;
import org.dorvivia.lib.security.EncryptUtil;

/**
 * 登录：手机号 + 密码，密码以 md5 发送。第一次登录的手机号由服务器建号。
 */
public class LoginAct extends BaseActivity {
	private EditText mEvPhone;
	private EditText mEvPws;
	private Button mLoginBtn;
	/**
	 * -1 never equals a request id, since ids start above 1000.
	 */
	private int what_login = -1;

	/**
	 * The part of the login reply that neither TokenBean nor UserBean carries.
	 */
	static class LoginBean {
		/**
		 * Filled by Gson from data.userId; the field name must match that key.
		 */
		String userId;
	}

	@Override
	public void setupUI(Bundle savedInstanceState) {
		setContentView(R.layout.act_login);
		setTitle("登录");
		mEvPhone = (EditText) findViewById(R.id.evPhone);
		mEvPws = (EditText) findViewById(R.id.evPws);
		mLoginBtn = (Button) findViewById(R.id.loginBtn);
		mLoginBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				login();
			}
		});
	}

	private void login() {
		// A bad field shows its error on the EditText and nothing is sent.
		try {
			String phone = VerifyUtils.verifyPhone(mEvPhone);
			String pws = VerifyUtils.verify(mEvPws, "密码不能为空!");
			showLoading("正在登录...");
			// Only the id of the latest tap is kept, so a reply to an earlier tap is ignored in
			// onHandle.
			what_login = HttpRequest.login(phone, EncryptUtil.md5Hex(pws));
		} catch (VerifyUtils.VerifyEx e) {
		}
	}

	@Override
	public void onHandle(Message msg) {
		if (msg.what == what_login) {
			dismissProgressDialog();
			// A refused login is toasted by checkResult with the server's message.
			Result result = ResultUtils.checkResult(this, msg);
			if (result != null) {
				// All three beans come from the same data object, each taking its own fields.
				TokenBean token = result.toObject(TokenBean.class);
				UserBean user = result.toObject(UserBean.class);
				LoginBean login = result.toObject(LoginBean.class);
				// Both userId and token are required, because isLogin() needs both.
				if (token == null || login == null || token.token == null || login.userId == null) {
					showToast("登录失败，请重试");
					return;
				}
				String nickName = user == null ? null : user.getNickName();
				String avatar = user == null ? null : user.getHeadShotUrl();
				FQApp app = FQApp.getInstance();
				// Saved before screens close and REFRESH_USER_ goes out, so anything reading FQApp
				// then sees the new user.
				app.login(login.userId, token, nickName, avatar);
				// Screens that led here (e.g. ImportOrderAct) are closed too, and the home tab
				// reloads for the new user.
				ActManager.getAppManager().finishAllActivity();
				finish();
				app.sendMessage(FQFragment.REFRESH_USER_, "");
			}
		}
	}
}
