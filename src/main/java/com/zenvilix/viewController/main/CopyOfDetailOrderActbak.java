/*
 * Shows one order's bill details and lists its instalment bills, split into unpaid and paid tabs.
 * setupUI reads the "orderbill" view item and account id from the intent extras, builds the
 * adapter and starts asynTask. That task loads the matching OrderBean and OrderBill rows through
 * LitePal and sorts the bills by isPaid into ordersNeed and ordersHad. onPostExecute fills the
 * header through showData and shows the unpaid list. need() and had(), reached by the buttons or a
 * horizontal fling, swap the adapter's contents between the two lists.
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

import com.zenvilix.bean.OrderBean;
import com.zenvilix.bean.OrderBill;
import com.zenvilix.bean.OrderBillViewItem;
import com.zenvilix.utils.ImageLoaderUtil;
import com.zenvilix.utils.ResultUtils;
import com.zenvilix.utils.Utils;
import com.pribenix.ZenviLix.R;

import java.util.ArrayList;
import java.util.List;

import org.dorvivia.lib.app.BaseActivity;
import org.litepal.crud.DataSupport;

public class CopyOfDetailOrderActbak extends BaseActivity{
	TextView tvDingdanhao;
	TextView tvDingdanshijian;
	ImageView img;
	TextView tvProduct;
	TextView tvSale;//价格
	TextView tvFistSale;
	TextView tvMounthSale;
	TextView tvHaveSale;
	TextView tvNeedSale;
	TextView tvNeedTime;
	
	private OrderBillViewItem viewItem;
	Button  needBtn;
	Button  hadBtn;
	ListView listView;
	int accountId;
	DetailOrderAdapter adapter;
	GestureDetector mGestureDetector;
	/**
	 * Filled on the background thread in asynTask, then only read on the UI thread by need() and
	 * had(), which copy one of them into the adapter.
	 */
	List<OrderBill> ordersNeed = new ArrayList<OrderBill>();
	List<OrderBill> ordersHad = new ArrayList<OrderBill>();
	private OrderBean orderBean;
	private int what=0x10000;
	public void bindView(){
		tvDingdanhao=(TextView)findViewById(R.id.textView1);
		tvDingdanshijian=(TextView)findViewById(R.id.textView2);
		img=(ImageView)findViewById(R.id.img);
		tvProduct=(TextView)findViewById(R.id.textView3);
		tvSale=(TextView)findViewById(R.id.textView5);
		tvFistSale=(TextView)findViewById(R.id.textView10);
		tvMounthSale=(TextView)findViewById(R.id.textView12);
		tvHaveSale=(TextView)findViewById(R.id.textView14);
		tvNeedSale=(TextView)findViewById(R.id.textView7);
		tvNeedTime=(TextView)findViewById(R.id.textView8);
		needBtn=(Button)findViewById(R.id.button1);
		hadBtn=(Button)findViewById(R.id.button2);
		listView=(ListView) findViewById(R.id.listViewSelect);
		// Touches on the list are fed to the gesture detector so a fling over the list can still
		// switch tabs; returning false lets the list keep scrolling.
		listView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				mGestureDetector.onTouchEvent(arg1);
				return false;
			}
		});
	}
	@Override
	public void setupUI(Bundle savedInstanceState) {
		setContentView(R.layout.layout_order_detail);
		setTitle("账单详情");
		bindView();
		mGestureDetector = new GestureDetector(this,onGestureListener);
		Bundle bundler=getIntent().getExtras();
		if(bundler!=null){
			boolean openType=bundler.getBoolean("openType", false);
			// When openType is true, viewItem is never set, so the null check below shows an error
			// toast and closes the screen.
			if(!openType){
				viewItem=(OrderBillViewItem) bundler.getSerializable("orderbill");
				accountId=bundler.getInt("accountId");
				// Order number and date are hidden for unbound items; the adapter gets the same
				// flag through setBounder below.
				if(!viewItem.isBound){
					tvDingdanhao.setVisibility(View.GONE);
					tvDingdanshijian.setVisibility(View.GONE);
				}
			}
			
		}
		if(viewItem==null){
			showToast("参数错误");
			finish();
		}else{
			adapter=new DetailOrderAdapter(this);
			adapter.setBounder(viewItem.isBound);
			adapter.setTotalMonth(viewItem.totalMonths);
			listView.setAdapter(adapter);
			needBtn.setOnClickListener(new  View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					need();
					
				}
			});
			hadBtn.setOnClickListener(new  View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					had();
					
				}
			});
			// The loading indicator stays up until onPostExecute calls dismisLoding.
			showLoading("");
			asynTask(what);
		}
		
	}
	
	private void asynTask(int what) {

		new AsyncTask<Void, Void, Object>() {

			@Override
			protected Object doInBackground(Void... params) {
				int orderId=viewItem.orderBill.getOrderId();
				// Only the first OrderBean with this orderId is used; if none matches, orderBean
				// stays null and showData leaves the header text as laid out.
				List<OrderBean> ordersTemp=	DataSupport.where("orderId=?",orderId+"").find(OrderBean.class);
				if(!Utils.isEmpty(ordersTemp)){
					orderBean=ordersTemp.get(0);
				}
				List<OrderBill> orders=	DataSupport.where("orderId=?",orderId+"").find(OrderBill.class);
				// Each bill goes into exactly one list by its isPaid flag, so the two tabs
				// together show every bill of the order.
				for (int i = 0; i < orders.size(); i++) {
					boolean isPaid=	orders.get(i).isPaid();
					if(!isPaid){
						ordersNeed.add(orders.get(i));
					}else{
						ordersHad.add(orders.get(i));
					}

					}
				
				return orders;
			}

			protected void onPostExecute(Object result) {
				dismisLoding();
				showData();
				// doInBackground always returns the found list, so the unpaid tab is the one shown
				// first after loading.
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
		if(orderBean!=null){
			tvDingdanhao.setText("订单号:" + orderBean.getOrderId());
			tvDingdanshijian.setText(orderBean.getOrderDate());
			tvProduct.setText(orderBean.getProductName());
			tvSale.setText("￥"+orderBean.getPrice());
			tvFistSale.setText(orderBean.getInitialPayment()+"");
			tvMounthSale.setText(orderBean.getMonthlyPayment()+"x"+orderBean.getTotalMonths()+"期");
		}
		// The logo is loaded even when no OrderBean was found, because it comes from the view
		// item, not the database.
		ImageLoaderUtil.getImageLoader(this)
		.loader(viewItem.logo, img);
			}
	

	/**
	 * Marks the paid tab as selected (red text, tab background) and refills the adapter with
	 * ordersHad; need() is the mirror image.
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
	
	GestureDetector.OnGestureListener   onGestureListener = new GestureDetector.OnGestureListener() {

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
			final int FLING_MIN_VELOCITY = 200;
			// A fling that ends over 100 px left of its start at over 200 px/s opens the unpaid
			// tab; e.g. 400 to 250 at −500 px/s gives 150 > 100 and 500 > 200, so need() runs.
			if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE
					&& Math.abs(velocityX) > FLING_MIN_VELOCITY) {

				need();
			

			} else if (e2.getX() - e1.getX() > FLING_MIN_DISTANCE
					&& Math.abs(velocityX) > FLING_MIN_VELOCITY) {
				had();
	
			}


			// Returns true for every fling, including ones too short or slow to switch tabs.
			return true;
		}

		@Override
		public boolean onDown(MotionEvent arg0) {
			return false;
		}

	};
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch reaches the detector before normal dispatch, so flings work anywhere on the
		// screen.
		mGestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
		
	}
	@Override
	public void onHandle(Message msg) {
		// Only messages whose what matches the adapter's request id are checked; others are
		// ignored.
		if(adapter!=null&&adapter.getWhat()==msg.what){
			ResultUtils.checkResult(this, msg);
		}
	}
}
