/*
 * Shows the logged-in user's installment accounts as a list, with one total of all order prices
 * and one total of unpaid repayments due this month. updateUI asks the server for account data
 * using the stored sync timestamp, and onHandle matches the reply by its request id. The reply
 * starts a background task_sync_db job that replaces the local tables and saves the new timestamp.
 * It then posts task_sync_db to handler, which starts a task_init_db job; delwithData rebuilds one
 * HomeItemBean per account from the database and posts the sorted list back, and handler fills the
 * adapter and totals. When logged out, or when there are no accounts, mInLayout with the import
 * options replaces the list.
 */
package com.zenvilix.viewController.main;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvilix.FQApp;
import com.zenvilix.bean.AccountBean;
import com.zenvilix.bean.AccountResultBean;
import com.zenvilix.bean.CompanyBean;
import com.zenvilix.bean.HomeItemBean;
import com.zenvilix.bean.OrderBean;
import com.zenvilix.bean.OrderBill;
import com.zenvilix.bean.UserBean;
import com.zenvilix.net.HttpRequest;
import com.zenvilix.net.Result;
import com.zenvilix.utils.DateUtils;
import com.zenvilix.utils.ImageLoaderUtil;
import com.zenvilix.utils.IntentUtil;
import com.zenvilix.utils.ResultUtils;
import com.zenvilix.utils.Utils;
import com.zenvilix.viewController.more.LoginAct;
import com.zenvilix.viewController.more.MyInfoActivity;
import com.pribenix.ZenviLix.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.dorvivia.lib.app.BaseFragment;
import org.dorvivia.lib.app.LogCat;
import org.dorvivia.widget.CircleImageView;
import org.litepal.crud.DataSupport;
import org.litepal.util.BaseUtility;

public class FQFragment extends BaseFragment {

	/**
	 * Empty-state layout shown instead of swipe_container when logged out or when there are no
	 * accounts.
	 */
	private View	mInLayout;
	/**
	 * Both totals are reset and summed by delwithData on the worker thread, and read by handler
	 * only after the task_init_db message arrives.
	 */
	private float	totalConsumption;
	private float	totalDueto;
	/**
	 * Request id returned by HttpRequest.getMyInfo, compared with msg.what in onHandle to pick out
	 * the profile reply.
	 */
	int				what_getUser;
	/**
	 * Codes accepted by onHandle to force a full refresh; handler also accepts REFRESH_ALL.
	 */
	public static final int REFRESH_USER_= 0xA1000;
	public static final int	REFRESH_ALL=0xA2000;
	private TextView			   mByyhTxt;
	private TextView			   mZongxiaofeiTxt;

	FQAdapter					   adapter;
	private SwipeRefreshLayout	   swipe_container;

	private ListView	mListViewMain;
	private ImageButton	mBtnAdd;
	private CircleImageView mHeaderImg;
	private TextView		mNickName;

	/**
	 * Request id of the latest getAccountData call; onHandle treats a message with this what as
	 * the account sync reply.
	 */
	private int	    what_net;
	/**
	 * Each of these codes both selects the job inside asyncTask and serves as the Message.what
	 * posted back to handler.
	 */
	private int	    task_init_db	= 19;
	private int	    task_sync_db	= 20;
	/**
	 * Set when the profile screen is opened, so that onResume reloads the header and data on
	 * return.
	 */
	boolean isRefreshUser=false;

	private Handler	handler			= new Handler() {
										@Override
										public void handleMessage(Message msg) {
											if (null != msg) {
												int what = msg.what;
												// A finished sync always triggers a reload from the
												// database, whether or not it succeeded (arg1 is not
												// read here).
												if (what == task_sync_db) {
													asyncTask(task_init_db).execute();
												} else if (what == task_init_db) {
													dismisLoding();
													swipe_container.setRefreshing(false);
													// Cleared first so rows from the previous load never
													// stay on screen.
													adapter.clear();
													ArrayList<HomeItemBean> homes = null;
													if (msg.obj != null && msg.obj instanceof ArrayList) {
														homes = (ArrayList<HomeItemBean>) msg.obj;
														if (!Utils.isEmpty(homes)) {
															adapter.addAll(homes);
															// Rounded to a whole number before grouping; for
															// example, a totalConsumption of 12345.6 becomes
															// "12346", and addComma turns it into "12,346".
															mZongxiaofeiTxt.setText("￥" + addComma(Math.round(totalConsumption) + ""));
															mByyhTxt.setText("￥" + addComma(Math.round(totalDueto) + ""));
															// Returning here skips the empty-state branch below.
															return;
														}
													}
													// The adapter was just cleared, so this holds
													// whenever the list is null, not an ArrayList or
													// empty.
													if (adapter.getCount() <= 0) {
														swipe_container.setVisibility(View.GONE);
														mZongxiaofeiTxt.setText("￥0.00");
														mByyhTxt.setText("￥0.00");
														mInLayout.setVisibility(View.VISIBLE);
													}
												} else if(what == REFRESH_ALL){
													updateUI(true);
												}
											}
										}
									};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	protected int getContentViewId() {
		return R.layout.fq_index_fragment;
	}

	@Override
	protected void setupUI(View v) {
		bindViews(v);
		adapter = new FQAdapter(getActivity());
		mListViewMain.setAdapter(adapter);
		mListViewMain.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Object obj = parent.getAdapter().getItem(position);
				if (null != obj && obj instanceof HomeItemBean) {
					Bundle bundle = new Bundle();
					bundle.putSerializable("itemBean", (HomeItemBean) obj);
					IntentUtil.startActivity(bActivity, SelectAct.class, bundle);
				}
			}
		});
		updateUI(false);
	}

	/**
	 * 更新界面
	 */
	private void updateUI(boolean isRefresh) {
		// Cleared so that onResume does not reload again until the profile screen is opened once
		// more.
		isRefreshUser=false;
		FQApp app = FQApp.getInstance();
		if (!app.isLogin()) {
			dismisLoding();
			swipe_container.setVisibility(View.GONE);
			mHeaderImg.setImageResource(R.drawable.admin);
			mNickName.setText("未登录");
			mZongxiaofeiTxt.setText("￥0.00");
			mByyhTxt.setText("￥0.00");
			mInLayout.setVisibility(View.VISIBLE);

		} else {
			mInLayout.setVisibility(View.GONE);
			swipe_container.setVisibility(View.VISIBLE);
			String avator = app.getUser_avator_url();
			if (Utils.isEmpty(avator)) {
				mHeaderImg.setImageResource(R.drawable.admin);
			} else {
				ImageLoaderUtil.getImageLoader(getActivity()).loader(app.getUser_avator_url(), mHeaderImg);
			}

			mNickName.setText(app.getUser_nickName());
			// On a refresh only the sync runs, and the local reload follows through handler. On
			// the first load the stored data is shown at once with a loading indicator, then
			// synced.
			if(isRefresh){
				sycnDb();
			}else{
				showLoading("");
				asyncTask(task_init_db).execute();
				sycnDb();
			}
			// The profile is fetched on every update so the header picks up changes to the avatar
			// or nickname.
			what_getUser=HttpRequest.getMyInfo();
		}

	}
	/**
	 * 同步数据
	 */
	private void sycnDb(){
		// Passes the timestamp that task_sync_db saved after the last successful sync.
		what_net=HttpRequest.getAccountData(FQApp.getInstance().getSyncTimestamp());
	}

	@Override
	public void onResume() {
		super.onResume();
		if(isRefreshUser){
			updateUI(true);
		}
	}

	/**
	 * A new AsyncTask is built on each call because an AsyncTask instance can only be executed
	 * once.
	 */
	private AsyncTask<Object, Void, Object> asyncTask(final int wparams) {
		AsyncTask<Object, Void, Object> asyncTask = new AsyncTask<Object, Void, Object>() {

			@Override
			protected void onPostExecute(Object result) {
			}

			@Override
			protected Object doInBackground(Object... params) {
				// For task_init_db no params are needed; task_sync_db expects the parsed
				// AccountResultBean as params[0].
				if (wparams == task_init_db)
					delwithData();
				else if (wparams == task_sync_db) {
					Message msg = Message.obtain();
					try {
						AccountResultBean accountResult = (AccountResultBean) params[0];
						// Each table is cleared and refilled only when Utils.isEmpty reports its
						// list as non-empty; otherwise the stored rows are kept.
						if (!Utils.isEmpty(accountResult.companies)) {
							DataSupport.deleteAll(CompanyBean.class, "");

							DataSupport.saveAll(accountResult.companies);
						}
						if (!Utils.isEmpty(accountResult.accounts)) {
							DataSupport.deleteAll(AccountBean.class, "");

							DataSupport.saveAll(accountResult.accounts);
						}
						if (!Utils.isEmpty(accountResult.orders)) {
							DataSupport.deleteAll(OrderBean.class, "");

							DataSupport.saveAll(accountResult.orders);
						}
						if (!Utils.isEmpty(accountResult.bills)) {
							DataSupport.deleteAll(OrderBill.class, "");

							DataSupport.saveAll(accountResult.bills);
						}
						// Reached only if every save succeeded; an exception skips it, so the next
						// request sends the old timestamp again.
						FQApp.getInstance().setSyncTimestamp(accountResult.syncTimestamp);
						msg.arg1 = 1;
					} catch (Exception e) {
						e.printStackTrace();
						LogCat.e(e.getMessage());
						msg.arg1 = 0;
					}
					msg.what = task_sync_db;
					handler.sendMessage(msg);
				}

				return null;
			}
		};
		return asyncTask;
	}

	public void delwithData() {

		// The table name is derived from the class name through LitePal so that the raw subqueries
		// below match OrderBean's table.
		String orderTbName =BaseUtility.changeCase(OrderBean.class.getSimpleName()); 
		ArrayList<HomeItemBean> accountHomes = new ArrayList<HomeItemBean>();
		List<AccountBean> accounts = DataSupport.where("u_id=?", FQApp.getInstance().getUser_ID())
				.find(AccountBean.class);
		totalConsumption = 0;
		totalDueto = 0;
		Date date = new Date(System.currentTimeMillis());
		// The "yyyy-MM" prefix followed by % in the LIKE below selects repayment dates in the
		// current month.
		String curDate = DateUtils.formatDate("yyyy-MM", date);
		// Template for a bill query; @acid@ is replaced with each account's id at the replace call
		// in the loop.
		String obilWhere = "repaymentDate like '" + curDate + "%' and paid =0 and orderId in (select orderId from " + orderTbName
				+ " where accountId=@acid@)";
		for (AccountBean accountBean : accounts) {
			HomeItemBean homeBean = new HomeItemBean();
			homeBean.accountBean = accountBean;
			List<CompanyBean> coms = DataSupport.where("companyId=?", accountBean.getCompanyId() + "").find(
					CompanyBean.class);
			// Takes the first non-null company; if there is none, logoUrl and name stay unset.
			loop: for (CompanyBean companyBean : coms) {
				if (companyBean != null) {
					homeBean.logoUrl = companyBean.getLogoUrl();
					homeBean.name = companyBean.getName();
					break loop;
				}
			}
			// Sum of the price of every stored order for this account, added to the overall
			// consumption total.
			float price = DataSupport.where("accountId=?", accountBean.getAccountId() + "").sum(OrderBean.class,
					"price", float.class);
			homeBean.price = price;
			totalConsumption += price;
			String where = obilWhere.replace("@acid@", accountBean.getAccountId() + "");
			// Only unpaid bills that fall due this month count toward repay and totalDueto.
			float repay = DataSupport.where(where).sum(OrderBill.class, "repaymentAmount", float.class);
			homeBean.repay = repay;
			totalDueto += repay;
			// The earliest unpaid repayment date in any month, or null when the account has no
			// unpaid bills.
			String repaydate = DataSupport.where(
					"paid=0 and orderId in(select orderId from " + orderTbName + " where accountId="
							+ accountBean.getAccountId() + ")").min(OrderBill.class, "repaymentDate", String.class);
			homeBean.repaydate = repaydate;
			// Parsed only when present, so accounts without unpaid bills keep a null date and the
			// comparator sorts them last.
			if(repaydate!=null)
			homeBean.date = DateUtils.strToDate(repaydate, "yyyy-MM-dd");
			accountHomes.add(homeBean);
		}
		Collections.sort(accountHomes, new Comparator<HomeItemBean>() {
			@Override
			public int compare(HomeItemBean o1, HomeItemBean o2) {
				// Earliest repayment date first; accounts without a repayment date come last, and
				// equal dates compare as equal.
				return o1.date == null ? (o2.date == null ? 0 : 1) : (o2.date == null ? -1 : o1.date.compareTo(o2.date));
			}
		});
		LogCat.i(accountHomes.toString());
		// Results go to handler so that the adapter is touched on the thread that owns handler,
		// not on the worker thread.
		Message msg = Message.obtain();
		msg.what = task_init_db;
		msg.obj = accountHomes;
		handler.sendMessage(msg);
	}

	private void openUserInfor() {
		FQApp app = FQApp.getInstance();
		if (app.isLogin()) {
			IntentUtil.startActivity(getActivity(), MyInfoActivity.class);
			// The flag makes onResume call updateUI(true) when the user comes back from the
			// profile screen.
			isRefreshUser=true;
		} else {
			IntentUtil.startActivity(getActivity(), LoginAct.class);
		}
	}

	private void bindViews(View v) {
		mBtnAdd = (ImageButton) v.findViewById(R.id.btnAdd);
		mBtnAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IntentUtil.startActivity(getActivity(), ImportOrderAct.class);
			}
		});
		mHeaderImg = (CircleImageView) v.findViewById(R.id.headerImg);
		mNickName = (TextView) v.findViewById(R.id.nickName);
		mNickName.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				openUserInfor();
			}
		});
		mHeaderImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openUserInfor();
			}
		});
		mZongxiaofeiTxt = (TextView) v.findViewById(R.id.zongxiaofeiTxt);
		mByyhTxt = (TextView) v.findViewById(R.id.byyhTxt);
		mByyhTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (FQApp.getInstance().isLogin()) {
					IntentUtil.startActivity(getActivity(), MonthOrderListAct.class);
				}
			}
		});
		swipe_container = (SwipeRefreshLayout) v.findViewById(R.id.swipe_container);
		// Pull-to-refresh starts disabled; the scroll listener enables it only while the first
		// list row is at the top, so a pull inside a scrolled list scrolls the list instead of
		// refreshing.
		swipe_container.setEnabled(false);
		swipe_container.setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
				android.R.color.holo_orange_light, android.R.color.holo_red_light);
		mListViewMain = (ListView) v.findViewById(R.id.listViewMain);
		swipe_container.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Sends the same request as sycnDb; onHandle stops the spinner when the reply
				// arrives.
				swipe_container.setRefreshing(true);
				what_net = HttpRequest.getAccountData(FQApp.getInstance().getSyncTimestamp());
			}
		});
		mListViewMain.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (firstVisibleItem == 0) {
					swipe_container.setEnabled(true);
				} else {
					swipe_container.setEnabled(false);
				}
			}
		});
		mInLayout = v.findViewById(R.id.inLayout);
		// Must run after mInLayout is bound, because it looks up its children.
		createEmptyView();
	}

	public void createEmptyView() {
		View.OnClickListener onclick = new View.OnClickListener() {
			public void onClick(View v) {
				// When logged out, both options lead to the login screen.
				if (!(FQApp.getInstance().isLogin())) {
					IntentUtil.startActivity(bActivity, LoginAct.class);
				} else {
					if (v.getId() == R.id.fenqidaoLayout)
						IntentUtil.startActivity(getActivity(), SelectWebAct.class);
					else if (v.getId() == R.id.shoudongLayout)
						IntentUtil.startActivity(getActivity(), AddCostomOrderAct.class);
				}
			}
		};
		TextView tipText = (TextView) mInLayout.findViewById(R.id.textView1);
		String[] str = { "还没有分期？快去", "“精选”", "看看" };
		int[] colors = { getResources().getColor(R.color.black), getResources().getColor(R.color.red),
				getResources().getColor(R.color.black) };
		// Three text parts coloured black, red and black, each given 15 as its size value.
		tipText.setText(Utils.textSpan(str, colors, new int[] { 15, 15, 15 }));
		View fenqidaoLayout = mInLayout.findViewById(R.id.fenqidaoLayout);
		fenqidaoLayout.setOnClickListener(onclick);
		View shoudongLayout = mInLayout.findViewById(R.id.shoudongLayout);
		shoudongLayout.setOnClickListener(onclick);
	}

	@Override
	public void onHandle(Message msg) {
		int what = msg.what;
		// Account sync reply: on a valid result the parsed bean goes to the task_sync_db
		// background job, otherwise only the loading indicator is dismissed.
		if (what == what_net) {
			swipe_container.setRefreshing(false);
			Result result = ResultUtils.checkResult(this, msg);
			if (result != null) {
				AccountResultBean accountResult = result.toObject(AccountResultBean.class);
				asyncTask(task_sync_db).execute(accountResult);
			} else {
				dismisLoding();
			}
		} else if (what == REFRESH_USER_||what==REFRESH_ALL) {
			LogCat.e("Refresh User......................");
			showLoading("");
			// Enabled here so that the refresh spinner can show even when the list is not scrolled
			// to the top.
			swipe_container.setEnabled(true);
			swipe_container.setRefreshing(true);
			updateUI(true);
		} else if (what == what_getUser) {
			Result result = ResultUtils.checkResult(this, msg);
			FQApp app = FQApp.getInstance();
			if (result != null) {
				UserBean bean = result.toObject(UserBean.class);
				if (bean != null) {
					String url = bean.getHeadShotUrl();
					String name = bean.getNickName();
					bean.getReferer();
					app.setUser_nickName(name);
					app.setUser_avator_url(url);
					if (url != null) {
						ImageLoaderUtil.getImageLoader(getActivity()).loader(url, mHeaderImg);
					} else {
						mHeaderImg.setImageResource(R.drawable.admin);
					}
					// An empty nickname falls back to the user id, and a null avatar URL falls
					// back to the default image.
					if (Utils.isEmpty(name)) {
						name = app.getUser_ID();
					}
					mNickName.setText(name);
				}
			}
		}

	}

	/**
	 * Groups digits in threes from the right by reversing, cutting into three-character chunks,
	 * then reversing back. For example, "1234567" reversed is "7654321", which becomes "765,432,1"
	 * and then "1,234,567".
	 */
	private String addComma(String str) {
		String reverseStr = new StringBuilder(str).reverse().toString();
		String strTemp = "";
		for (int i = 0; i < reverseStr.length(); i++) {
			if (i * 3 + 3 > reverseStr.length()) {
				strTemp += reverseStr.substring(i * 3, reverseStr.length());
				break;
			}
			strTemp += reverseStr.substring(i * 3, i * 3 + 3) + ",";
		}
		// Removes the comma left when the length is a multiple of three; for example, "654321"
		// yields "654,321," before the trim.
		if (strTemp.endsWith(",")) {
			strTemp = strTemp.substring(0, strTemp.length() - 1);
		}
		String resultStr = new StringBuilder(strTemp).reverse().toString();
		return resultStr;
	}
}
