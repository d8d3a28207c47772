/*
 * Builds form requests to the server API, runs them off the calling thread and hands back an
 * integer ID at once. Each public method fills a parameter map through put. request then takes the
 * next ID from nextId, adds the stored token when one exists, and queues the call on a
 * three-thread daemon pool. It sends the parsed Result through Observable with that ID as what,
 * and screens keep the ID and compare it with msg.what in onHandle. Without a network connection
 * no thread is used, and the error Result goes to Observable before the ID is returned.
 */
package com.zenvilix.net;

import android.content.Context;

import com.google.gson.Gson;
import com.pribenix.ZenviLix.R;
import com.zenvilix.FQApp;
import com.zenvilix.bean.FilterCriteria;
import com.zenvilix.viewController.main.FQFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import org.dorvivia.lib.mobile.NetWork;
import org.dorvivia.lib.net.ALDHttpRequest;
import org.dorvivia.lib.net.HttpResponseResult;
import org.dorvivia.lib.observer.Observable;

/**
 * 网络接口。每个方法返回一个新的请求ID，在后台线程请求 host + "api/" + 接口名，
 * 解析后的 Result 以该ID为 what 发给 Observable。
 */
public class HttpRequest {

	/**
	 * 各界面自己使用的消息ID，请求ID不能与之相同
	 */
	private static final Set<Integer> RESERVED_IDS = new HashSet<Integer>(Arrays.asList(
			0, 19, 20, 272, 0x10000, FQFragment.REFRESH_USER_, FQFragment.REFRESH_ALL));

	/**
	 * Starts at 1000 and is incremented before use, so the first ID is 1001. AtomicInteger keeps
	 * concurrent callers from getting the same value until the counter passes Integer.MAX_VALUE
	 * and wraps to negatives.
	 */
	private static final AtomicInteger sequence = new AtomicInteger(1000);

	/**
	 * One shared Gson instance, which may be used from several threads. Here it only turns filter
	 * lists into JSON.
	 */
	private static final Gson gson = new Gson();

	/**
	 * At most three requests run at the same time, and later ones wait in the pool's unbounded
	 * queue.
	 */
	private static final Executor executor = Executors.newFixedThreadPool(3, new ThreadFactory() {
		private final AtomicInteger count = new AtomicInteger();

		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "HttpRequest-" + count.incrementAndGet());
			// Daemon threads do not keep the process alive, so queued or running requests never
			// hold up exit.
			t.setDaemon(true);
			return t;
		}
	});

	/**
	 * 登录（password 为密码的 md5）
	 */
	public static int login(String phone, String password) {
		HashMap<String, String> params = new HashMap<String, String>();
		put(params, "phone", phone);
		put(params, "password", password);
		return request("login", params);
	}

	/**
	 * 获取个人信息
	 */
	public static int getMyInfo() {
		return request("getMyInfo", new HashMap<String, String>());
	}

	/**
	 * 同步账户、订单、账单数据
	 */
	public static int getAccountData(long syncTimestamp) {
		HashMap<String, String> params = new HashMap<String, String>();
		// FQApp resets its stored timestamp to 0 on login and logout, so the first call after
		// either one sends "0".
		put(params, "syncTimestamp", String.valueOf(syncTimestamp));
		return request("getAccountData", params);
	}

	/**
	 * 全部分期网站
	 */
	public static int getCompanys() {
		return request("getCompanys", new HashMap<String, String>());
	}

	/**
	 * 可绑定账号导入账单的分期网站
	 */
	public static int getBindableCompanyList() {
		return request("getBindableCompanyList", new HashMap<String, String>());
	}

	/**
	 * 可手动录入账单的分期网站
	 */
	public static int getManualImportCompanyList() {
		return request("getManualImportCompanyList", new HashMap<String, String>());
	}

	/**
	 * 分期网站详情
	 */
	public static int getDetailWeb(String companyId) {
		HashMap<String, String> params = new HashMap<String, String>();
		put(params, "companyId", companyId);
		return request("getDetailWeb", params);
	}

	/**
	 * 绑定分期网站账号并导入账单
	 */
	public static int bindAccount(int companyId, String name, String password) {
		HashMap<String, String> params = new HashMap<String, String>();
		// companyId is an int here but a String in getDetailWeb and commitOrder. Both forms reach
		// the server as decimal text.
		put(params, "companyId", String.valueOf(companyId));
		put(params, "name", name);
		put(params, "password", password);
		return request("bindAccount", params);
	}

	/**
	 * 手动添加订单，type："1"分期购物 "2"借款
	 */
	public static int commitOrder(String type, String productName, String productPrice,
			String companyId, String prePrice, String loanCapital, String loanInterest,
			String loanCount, String firstRepayDate) {
		HashMap<String, String> params = new HashMap<String, String>();
		// Every field is always sent. A null argument goes out as an empty value under its key,
		// not as a missing key.
		put(params, "type", type);
		put(params, "productName", productName);
		put(params, "productPrice", productPrice);
		put(params, "companyId", companyId);
		put(params, "prePrice", prePrice);
		put(params, "loanCapital", loanCapital);
		put(params, "loanInterest", loanInterest);
		put(params, "loanCount", loanCount);
		put(params, "firstRepayDate", firstRepayDate);
		return request("commitOrder", params);
	}

	/**
	 * 还款：标记账单已还
	 */
	public static int commitBill(String accountId, String billId) {
		HashMap<String, String> params = new HashMap<String, String>();
		put(params, "accountId", accountId);
		put(params, "billId", billId);
		return request("commitBill", params);
	}

	/**
	 * 商品分类及分期平台
	 */
	public static int getCategoryCriteria() {
		return request("getCategoryCriteria", new HashMap<String, String>());
	}

	/**
	 * 筛选条件
	 */
	public static int getFilterCriteria(int categorySortId, int categoryId) {
		HashMap<String, String> params = new HashMap<String, String>();
		put(params, "categorySortId", String.valueOf(categorySortId));
		put(params, "categoryId", String.valueOf(categoryId));
		return request("getFilterCriteria", params);
	}

	/**
	 * 商品列表，pageNo 从 1 开始
	 */
	public static int getProductList(int categorySortId, int categoryId,
			ArrayList<FilterCriteria> filterCriterias, int pageNo) {
		HashMap<String, String> params = new HashMap<String, String>();
		put(params, "categorySortId", String.valueOf(categorySortId));
		put(params, "categoryId", String.valueOf(categoryId));
		// The filters go as one JSON array string. For example, an empty list sends "[]", while
		// null sends an empty value.
		put(params, "filterCriterias", filterCriterias == null ? "" : gson.toJson(filterCriterias));
		put(params, "pageNo", String.valueOf(pageNo));
		return request("getProductList", params);
	}

	/**
	 * 表单值不能为 null（编码时会出错），null 按空字符串发送
	 */
	private static void put(HashMap<String, String> params, String key, String value) {
		// An existing key is overwritten, so a later put with the same key wins.
		params.put(key, value == null ? "" : value);
	}

	/**
	 * 下一个请求ID，跳过界面自用的ID
	 */
	private static int nextId() {
		int id;
		do {
			// Skips any value in RESERVED_IDS. Until the counter wraps, only reserved values above
			// 1000 can come up; 0x10000 (65536), for example, would be reached on the 64536th call
			// and skipped to 65537.
			id = sequence.incrementAndGet();
		} while (RESERVED_IDS.contains(id));
		return id;
	}

	/**
	 * 已登录时带上 token，后台线程发送请求，结果以请求ID发给 Observable；无网络时直接返回网络错误
	 */
	private static int request(String name, final HashMap<String, String> params) {
		// The ID is taken before the network check, so the offline path and the online path both
		// report under the number the caller gets back.
		final int id = nextId();
		// 在调用线程（主线程）上取得消息中心，保证其Handler绑定主线程
		final Observable observable = Observable.getInstance();
		final Context context = FQApp.getContext();
		// When offline, the library's no-network reply goes through Result.parse like a server
		// reply and reaches the caller under the same ID.
		if (!NetWork.isNetworkAvailable(context)) {
			observable.sendMessage(id, Result.parse(HttpResponseResult.error_no_network));
			return id;
		}
		// The token is read at send time, so a request made right after FQApp.login already
		// carries the new one. When logged out, no token key is sent at all.
		String token = FQApp.getInstance().getToken();
		if (token != null && token.length() > 0) {
			// Added after the caller's own fields, so it would replace a caller field that is also
			// named token.
			params.put("token", token);
		}
		// Joined by plain concatenation, so the host string resource must end with a slash for
		// "api/" to become its own path segment.
		final String url = context.getString(R.string.host) + "api/" + name;
		executor.execute(new Runnable() {
			@Override
			public void run() {
				// ALDHttpRequest answers every failure with an error reply of its own.
				String reply = new ALDHttpRequest(context).request(url, params, null);
				// Result.parse turns empty, garbled or non-object text into code 505, so the
				// observer gets a non-null Result here, never a null one.
				observable.sendMessage(id, Result.parse(reply));
			}
		});
		return id;
	}
}
