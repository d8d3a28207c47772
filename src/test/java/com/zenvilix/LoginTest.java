/*
 * Drives login through Robolectric activities against the test server: a good login, a wrong
 * password, an unreachable server and a malformed phone number. The failure tests fill LoginAct's
 * phone and password fields, click its button, then check the toast or field error and that FQApp
 * still reports no login.
 */
package com.zenvilix;

import android.widget.EditText;
import android.widget.TextView;

import com.pribenix.ZenviLix.R;
import com.zenvilix.viewController.main.MainAct;
import com.zenvilix.viewController.more.LoginAct;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class LoginTest extends AppTestCase {

	@Test
	public void loginShowsNicknameOnHome() {
		// Home is built before logging in, so the nickname has to reach a screen that is already
		// open.
		MainAct main = Robolectric.buildActivity(MainAct.class).setup().get();
		login("13912345678", "123456");
		TextView nick = (TextView) main.findViewById(R.id.nickName);
		// The expected nickname ends in 5678, the last four digits of the phone number used to log
		// in.
		await("home reload", () -> nick.getText().toString().equals("用户5678"));
		assertEquals("用户5678", FQApp.getInstance().getUser_nickName());
	}

	@Test
	public void wrongPasswordIsRefused() {
		login("13912345678", "123456");
		// Logging out again leaves isLogin false before the wrong password is tried, so the final
		// check depends only on the refusal.
		FQApp.getInstance().logout();
		LoginAct act = Robolectric.buildActivity(LoginAct.class).setup().get();
		((EditText) act.findViewById(R.id.evPhone)).setText("13912345678");
		((EditText) act.findViewById(R.id.evPws)).setText("000000");
		act.findViewById(R.id.loginBtn).performClick();
		await("refusal", () -> "密码错误".equals(lastToast()));
		assertFalse(FQApp.getInstance().isLogin());
	}

	@Test
	public void noServerIsToasted() {
		// Stopped before the activity exists, so the click's login request cannot reach the
		// server.
		server.stop();
		LoginAct act = Robolectric.buildActivity(LoginAct.class).setup().get();
		((EditText) act.findViewById(R.id.evPhone)).setText("13912345678");
		((EditText) act.findViewById(R.id.evPws)).setText("123456");
		act.findViewById(R.id.loginBtn).performClick();
		await("error toast", () -> "服务器异常，请稍后再试！".equals(lastToast()));
		assertFalse(FQApp.getInstance().isLogin());
	}

	@Test
	public void badPhoneSendsNothing() {
		LoginAct act = Robolectric.buildActivity(LoginAct.class).setup().get();
		EditText phone = (EditText) act.findViewById(R.id.evPhone);
		// Five digits, too short to be a phone number.
		phone.setText("12345");
		((EditText) act.findViewById(R.id.evPws)).setText("123456");
		act.findViewById(R.id.loginBtn).performClick();
		idle(300);
		assertEquals("手机号格式不正确!", phone.getError().toString());
		assertFalse(FQApp.getInstance().isLogin());
		assertTrue(!act.isFinishing());
	}
}
