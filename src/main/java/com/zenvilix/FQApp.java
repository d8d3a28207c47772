/*
 * Sets up the LitePal database and the shared Observable message centre at startup, and keeps the
 * signed-in user in one private SharedPreferences file. login writes user id, token, nickname,
 * avatar and a zero sync timestamp in one commit. logout removes the four user keys and sets the
 * timestamp back to zero, so the first account sync after either one sends 0. isLogin is true only
 * while both user id and token are non-empty. sendMessage forwards to the same Observable that
 * network replies go through.
 */
package com.zenvilix;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenvilix.bean.TokenBean;

import org.dorvivia.lib.app.BaseApplication;
import org.dorvivia.lib.observer.Observable;
import org.litepal.LitePal;

/**
 * 应用入口（manifest 中的 application）。
 * 登录状态（用户ID、token、昵称、头像、同步时间戳）保存在 SharedPreferences 中。
 */
public class FQApp extends BaseApplication {

	private static final String PREFS_NAME = "fq_user";
	// 用户ID
	private static final String KEY_USER_ID = "user_id";
	// 登录token
	private static final String KEY_TOKEN = "token";
	// 昵称
	private static final String KEY_NICK_NAME = "nick_name";
	// 头像链接
	private static final String KEY_AVATOR_URL = "avator_url";
	// 上次同步账单数据的服务器时间（毫秒）
	private static final String KEY_SYNC_TIMESTAMP = "sync_timestamp";

	@Override
	public void onCreate() {
		super.onCreate();
		LitePal.initialize(this);
		// 在主线程创建消息中心，使其Handler绑定主线程Looper（网络回调从后台线程投递）
		Observable.getInstance();
	}

	public static FQApp getInstance() {
		return (FQApp) instance;
	}

	/**
	 * Opens the same private file on each call, so every getter and setter reads and writes one
	 * shared set of keys.
	 */
	private SharedPreferences getPrefs() {
		return getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * 是否已登录：用户ID和token都存在
	 */
	public boolean isLogin() {
		String userId = getPrefs().getString(KEY_USER_ID, null);
		String token = getPrefs().getString(KEY_TOKEN, null);
		// An empty stored id or token counts as logged out, the same as a missing one.
		return userId != null && userId.length() > 0 && token != null && token.length() > 0;
	}

	/**
	 * 保存登录状态；同步时间戳归零，登录后第一次同步取回全部数据
	 */
	public void login(String userId, TokenBean token, String nickName, String avatarUrl) {
		// commit writes synchronously, so isLogin and getToken see the new values as soon as this
		// returns. A null TokenBean stores a null token, which removes the key, and isLogin then
		// reports logged out.
		getPrefs().edit()
				.putString(KEY_USER_ID, userId)
				.putString(KEY_TOKEN, token == null ? null : token.token)
				.putString(KEY_NICK_NAME, nickName)
				.putString(KEY_AVATOR_URL, avatarUrl)
				.putLong(KEY_SYNC_TIMESTAMP, 0)
				.commit();
	}

	/**
	 * 退出登录：清除登录状态，同步时间戳归零
	 */
	public void logout() {
		getPrefs().edit()
				.remove(KEY_USER_ID)
				.remove(KEY_TOKEN)
				.remove(KEY_NICK_NAME)
				.remove(KEY_AVATOR_URL)
				.putLong(KEY_SYNC_TIMESTAMP, 0)
				.commit();
	}

	/**
	 * 用户ID，未登录时为空字符串
	 */
	public String getUser_ID() {
		// Unlike the other getters this one defaults to an empty string instead of null.
		return getPrefs().getString(KEY_USER_ID, "");
	}

	/**
	 * 登录token，未登录时为null
	 */
	public String getToken() {
		return getPrefs().getString(KEY_TOKEN, null);
	}

	public String getUser_nickName() {
		return getPrefs().getString(KEY_NICK_NAME, null);
	}

	public void setUser_nickName(String nickName) {
		getPrefs().edit().putString(KEY_NICK_NAME, nickName).commit();
	}

	public String getUser_avator_url() {
		return getPrefs().getString(KEY_AVATOR_URL, null);
	}

	public void setUser_avator_url(String avatorUrl) {
		getPrefs().edit().putString(KEY_AVATOR_URL, avatorUrl).commit();
	}

	public long getSyncTimestamp() {
		return getPrefs().getLong(KEY_SYNC_TIMESTAMP, 0);
	}

	public void setSyncTimestamp(long syncTimestamp) {
		getPrefs().edit().putLong(KEY_SYNC_TIMESTAMP, syncTimestamp).commit();
	}

	/**
	 * 向所有观察者发送消息
	 */
	public void sendMessage(int what, Object obj) {
		// Uses the same channel as HttpRequest replies, so what must not equal a request ID.
		// HttpRequest skips REFRESH_USER_ and REFRESH_ALL when it hands out IDs.
		Observable.getInstance().sendMessage(what, obj);
	}
}
