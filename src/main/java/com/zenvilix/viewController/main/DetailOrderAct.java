/*
 * Shows one order's bill details, the paid and unpaid instalment counts, the amount still owed and
 * a two-tab list of bills. setupUI reads the view item and account id from the intent, applies the
 * bound state through refreshUi, then runs asynTask. The task fills in logo and bound state from
 * the database when the item came from a notification, and loads the order and its bills. It then
 * splits the bills by isPaid into ordersNeed and ordersHad. onPostExecute reapplies refreshUi,
 * fills the header through showData and shows the unpaid tab. When a repayment reply arrives in
 * onHandle, the bill is marked paid locally and the task runs again to rebuild everything.
 */
package com.zenvilix.viewController.main;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvilix.bean.AccountBean;
import com.zenvilix.bean.CompanyBean;
import com.zenvilix.bean.OrderBean;
import com.zenvilix.bean.OrderBill;
import com.zenvilix.bean.OrderBillViewItem;
import com.zenvilix.net.Result;
import com.zenvilix.utils.ImageLoaderUtil;
import com.zenvilix.utils.ResultUtils;
import com.zenvilix.utils.Utils;
import com.pribenix.ZenviLix.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.dorvivia.lib.app.BaseActivity;
import org.litepal.crud.DataSupport;

public class DetailOrderAct extends BaseActivity {
	TextView tvDingdanhao;
	TextView tvDingdanshijian;
	ImageView img;
	TextView tvProduct;
	TextView tvSale;// 价格
	TextView tvFistSale;
	TextView tvMounthSale;
	TextView tvHaveSale;
	TextView tvNeedSale;
	TextView tvNeedTime;

	private OrderBillViewItem viewItem;
	Button needBtn;
	Button hadBtn;
	ListView listView;
	int accountId;
	DetailOrderAdapter adapter;
	GestureDetector mGestureDetector;
	List<OrderBill> ordersNeed = new ArrayList<OrderBill>();
	List<OrderBill> ordersHad = new ArrayList<OrderBill>();
	private OrderBean orderBean;
	private int what = 0x10000;

	public void bindView() {
		tvDingdanhao = (TextView) findViewById(R.id.textView1);
		tvDingdanshijian = (TextView) findViewById(R.id.textView2);
		img = (ImageView) findViewById(R.id.img);
		tvProduct = (TextView) findViewById(R.id.textView3);
		tvSale = (TextView) findViewById(R.id.textView5);
		tvFistSale = (TextView) findViewById(R.id.textView10);
		tvMounthSale = (TextView) findViewById(R.id.textView12);
		tvHaveSale = (TextView) findViewById(R.id.textView14);
		tvNeedSale = (TextView) findViewById(R.id.textView7);
		tvNeedTime = (TextView) findViewById(R.id.textView8);
		needBtn = (Button) findViewById(R.id.button1);
		hadBtn = (Button) findViewById(R.id.button2);
		listView = (ListView) findViewById(R.id.listViewSelect);
		// The adapter is created here, before setupUI calls refreshUi, because refreshUi passes
		// the bound flag and month count straight to it.
		adapter = new DetailOrderAdapter(this);
		listView.setAdapter(adapter);
		needBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				need();

			}
		});
		hadBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				had();

			}
		});
	}

	@Override
	public void setupUI(Bundle savedInstanceState) {
		setContentView(R.layout.layout_order_detail);
		setTitle("账单详情");
		bindView();
		mGestureDetector = new GestureDetector(this, onGestureListener);
		Bundle bundler = getIntent().getExtras();
		if (bundler != null) {

			viewItem = (OrderBillViewItem) bundler.getSerializable("orderbill");

			accountId = bundler.getInt("accountId");
			refreshUi();

		}
		if (viewItem == null) {
			showToast("参数错误");
			finish();
		} else {
			showLoading("");
			asynTask(what);
		}

	}
	
	/**
	 * Formats the amount owed with at least one integer digit and exactly two decimals, e.g. 904.5
	 * becomes "904.50".
	 */
	DecimalFormat df=new DecimalFormat("#0.00");
	
	/**
	 * Called twice: once with the intent's values, and again after loading, because the task may
	 * change isBound and totalMonths.
	 */
	public void refreshUi() {
		if (viewItem != null) {
			
			if (!viewItem.isBound) {
				tvDingdanhao.setVisibility(View.GONE);
				tvDingdanshijian.setVisibility(View.GONE);
			} else {
				tvDingdanhao.setVisibility(View.VISIBLE);
				tvDingdanshijian.setVisibility(View.VISIBLE);
			}
			adapter.setBounder(viewItem.isBound);
			adapter.setTotalMonth(viewItem.totalMonths);
		}

	}

	private void asynTask(int what) {

		new AsyncTask<Void, Void, Object>() {

			@Override
			protected Object doInBackground(Void... params) {
				// A notification item may lack logo and bound state, so they are read from the
				// CompanyBean and AccountBean rows with matching ids; an empty result leaves the
				// item's values unchanged.
				if (viewItem.isNotifiy) {
					List<CompanyBean> vaildVec = DataSupport.where(
							"companyId=?", viewItem.companyId + "").find(
							CompanyBean.class);
					if (!Utils.isEmpty(vaildVec)) {
						CompanyBean bena = vaildVec.get(0);
						viewItem.logo = bena.getLogoUrl();
					}
					List<AccountBean> accountVec = DataSupport.where(
							"accountId=?", viewItem.accountId + "").find(
							AccountBean.class);
					if (!Utils.isEmpty(accountVec)) {
						AccountBean bena = accountVec.get(0);
						viewItem.isBound = bena.isBound();
					}
				}
				int orderId = viewItem.getOrderId();
				List<OrderBean> ordersTemp = DataSupport.where("orderId=?",
						orderId + "").find(OrderBean.class);
				if (!Utils.isEmpty(ordersTemp)) {
					orderBean = ordersTemp.get(0);
					// totalMonths is taken from the stored order so the adapter gets the real
					// month count in the second refreshUi.
					viewItem.totalMonths = orderBean.getTotalMonths();
				}
				// The lists are emptied before refilling because onHandle reruns this task after
				// each repayment; without clearing, bills would appear twice.
				if (!Utils.isEmpty(ordersHad))
					ordersHad.clear();
				if (!Utils.isEmpty(ordersNeed))
					ordersNeed.clear();
				List<OrderBill> orders = DataSupport.where("orderId=?",
						orderId + "").find(OrderBill.class);
				for (int i = 0; i < orders.size(); i++) {
					boolean isPaid = orders.get(i).isPaid();
					if (!isPaid) {
						ordersNeed.add(orders.get(i));
					} else {
						ordersHad.add(orders.get(i));
					}

				}

				return orders;
			}

			protected void onPostExecute(Object result) {
				refreshUi();
				dismisLoding();
				showData();
				// After every load, including the one after a repayment, the unpaid tab's contents
				// are put back in the adapter.
				if (result != null && result instanceof List) {
					List<OrderBill> orders = (List<OrderBill>) result;
					adapter.clear();
					adapter.setAccountId(accountId);
					adapter.addAll(ordersNeed);

				}

			};
		}.execute();

	}

	private void showData() {
		if (orderBean != null) {
			tvDingdanhao.setText("订单号:" + orderBean.getOrderNumber());
			tvDingdanshijian.setText(orderBean.getOrderDate());
			tvProduct.setText(orderBean.getProductName());
			tvSale.setText("￥" + orderBean.getPrice());
			tvFistSale.setText(orderBean.getInitialPayment() + "");
			tvMounthSale.setText(orderBean.getMonthlyPayment() + "x"
					+ orderBean.getTotalMonths() + "期");
			// More paid bills than months in the plan shows 0 paid periods.
			int yihuan = ordersHad.size();
			if (yihuan > orderBean.getTotalMonths())
				yihuan = 0;
			tvHaveSale.setText(yihuan + "期");
			// Unpaid periods are clamped at 0; e.g. 12 months with 3 paid bills at a monthly
			// payment of 100.5 gives 9 periods and "￥904.50" owed.
			int weiHuan = orderBean.getTotalMonths() - ordersHad.size();
			if (weiHuan < 0)
				weiHuan = 0;
			tvNeedTime.setText(weiHuan + "期");
			float totalPrice=weiHuan*orderBean.getMonthlyPayment();
			tvNeedSale.setText("￥" +df.format(totalPrice));
		}

		ImageLoaderUtil.getImageLoader(this).loader(viewItem.logo, img);
	}

	/**
	 * Marks the paid tab as selected and refills the adapter from ordersHad; need() does the same
	 * for ordersNeed.
	 */
	protected void had() {
		hadBtn.setTextColor(getResources().getColor(R.color.red));
		needBtn.setTextColor(getResources().getColor(R.color.black));
		hadBtn.setBackgroundResource(R.drawable.tab_bg);
		needBtn.setBackgroundResource(R.color.wihte);
		adapter.clear();

		adapter.setAccountId(accountId);
		adapter.addAll(ordersHad);

	}

	protected void need() {
		needBtn.setTextColor(getResources().getColor(R.color.red));
		hadBtn.setTextColor(getResources().getColor(R.color.black));
		needBtn.setBackgroundResource(R.drawable.tab_bg);
		hadBtn.setBackgroundResource(R.color.wihte);
		adapter.clear();

		adapter.setAccountId(accountId);
		adapter.addAll(ordersNeed);

	}

	public void commit() {

	}

	GestureDetector.OnGestureListener onGestureListener = new GestureDetector.OnGestureListener() {

		@Override
		public boolean onSingleTapUp(MotionEvent arg0) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent arg0) {

		}

		@Override
		public boolean onScroll(MotionEvent arg0, MotionEvent arg1,
				float arg2, float arg3) {
			return false;
		}

		@Override
		public void onLongPress(MotionEvent arg0) {

		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {

			final int FLING_MIN_DISTANCE = 100;
			// A left fling of more than 100 px with under 100 px of vertical drift opens the
			// unpaid tab, and a right fling opens the paid tab; e.g. from (400,300) to (250,340):
			// 150 > 100 and 40 < 100, so need() runs. Fling speed is not checked.
			if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE
					&& e1.getY() - e2.getY() < 100
					&& e2.getY() - e1.getY() < 100) {

				need();

			} else if (e2.getX() - e1.getX() > FLING_MIN_DISTANCE
					&& e1.getY() - e2.getY() < 100
					&& e2.getY() - e1.getY() < 100) {
				had();

			}

			return true;
		}

		@Override
		public boolean onDown(MotionEvent arg0) {
			return false;
		}

	};

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch reaches the detector before normal dispatch, so swipes over the list also
		// switch tabs.
		mGestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);

	}

	@Override
	public void onHandle(Message msg) {
		if (adapter != null && adapter.getWhat() == msg.what) {
			System.out.println("还款。。。。。。");
			// A non-null result means the repayment request succeeded; the adapter's current bill
			// is then marked paid, saved with saveOrUpdate, and the task reruns, which moves the
			// bill to the paid list and recomputes the counts. On failure only the loading
			// indicator is dismissed.
			Result result = ResultUtils.checkResult(this, msg, true);
			if (result != null) {
				OrderBill orderb = adapter.getOrderBill();
				orderb.setPaid(true);
				orderb.saveOrUpdate();
				asynTask(what);
			} else {
				dismisLoding();
			}

		}
	}
}
