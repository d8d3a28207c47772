/*
 * Shows one account's summary and its bills for a chosen month, starting with the current month.
 * setupUI reads the HomeItemBean passed under "itemBean", fills the summary through ViewHolder,
 * and wires the list, the next-month title and a gesture detector. date_temp holds the month on
 * screen; nextMouth and lastMoutn move it by one month and start asyTask, which reads that month's
 * bills off the main thread and hands an OrderViewItem to the adapter and title. The fling flag
 * set by swipes stops the same gesture from also opening a bill's detail screen.
 */
package com.zenvilix.viewController.main;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvilix.bean.HomeItemBean;
import com.zenvilix.bean.OrderBean;
import com.zenvilix.bean.OrderBill;
import com.zenvilix.bean.OrderBillViewItem;
import com.zenvilix.bean.OrderViewItem;
import com.zenvilix.utils.DateUtils;
import com.zenvilix.utils.ImageLoaderUtil;
import com.zenvilix.utils.IntentUtil;
import com.zenvilix.utils.Utils;
import com.pribenix.ZenviLix.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.dorvivia.lib.app.BaseActivity;
import org.dorvivia.widget.NoScrollListView;
import org.litepal.crud.DataSupport;
import org.litepal.util.BaseUtility;

public class SelectAct extends BaseActivity implements View.OnClickListener {

	
	HomeItemBean homeItemBena;
	NoScrollListView listView;
	TextView thisTitle;
	TextView NextTitle;
	TextView textNoData;
	SelectedAdapter adapter;
	
	/**
	 * The only code passed to asyTask; onPostExecute updates the views only for this value.
	 */
	static final int WHAT_QUERY = 272;
	
	private ArrayList<OrderViewItem> orderItems = new ArrayList<OrderViewItem>();
	private HashMap<String, OrderViewItem> hashMap;

	DecimalFormat df = new DecimalFormat("#0.00");
	
	/**
	 * Month on screen; each navigation step derives the new month from it before replacing it.
	 */
	private Date date_temp;
	
	GestureDetector mGestureDetector;
	
	/**
	 * Set by onFling for a recognised horizontal swipe and cleared on each onDown, so only a tap
	 * that ends a swipe is ignored by the item click listener.
	 */
	boolean fling;
	@Override
	public void setupUI(Bundle savedInstanceState) {
		
		setContentView(R.layout.layout_select);
		Bundle bundle = getIntent().getExtras();
		if(bundle!=null)
		{
			homeItemBena = (HomeItemBean) bundle.getSerializable("itemBean");
		}
		// Without the bean there is no account to query; the rest of the setup sits in the else
		// branch because setupUI keeps running after finish().
		if(homeItemBena==null)
		{
			showToast("参数错误");
			finish();
		}else
		{
			setTitle(Utils.isEmpty(homeItemBena.name)?getString(R.string.app_name):homeItemBena.name);
			ViewHolder holder = new ViewHolder(findViewById(R.id.holderView), this);
			holder.setData(homeItemBena);
			thisTitle = (TextView) findViewById(R.id.textView111);
			NextTitle = (TextView) findViewById(R.id.textView12);
			textNoData = (TextView) findViewById(R.id.textView1111);
			NextTitle.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View arg0) {
					nextMouth();
				}
		
			});
			listView = (NoScrollListView) findViewById(R.id.listViewSelect);
			adapter = new SelectedAdapter(this);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The detector sees the events before the list does, so a swipe that ends over
					// a row does not also open it.
					if(!fling)
					{
						OrderBillViewItem billItem = (OrderBillViewItem) adapter.getItem(position);
						// The detail screen gets the account's bound flag, logo and id with the
						// bill, all taken from the bean this screen was opened with.
						billItem.isBound = homeItemBena.accountBean.isBound();
						billItem.logo = homeItemBena.logoUrl;
						Bundle b = new Bundle();
						b.putSerializable("orderbill", billItem);
						b.putInt("accountId", homeItemBena.accountBean.getAccountId());
						IntentUtil.startActivity(SelectAct.this, DetailOrderAct.class, b);
					}
					
				}

			});
			
			// The first query uses the current month's "yyyy-MM" text, and NextTitle names the
			// month after it.
			date_temp = new Date(System.currentTimeMillis());
			String strCur = DateUtils.formatDate("yyyy-MM",date_temp);
			thisTitle.setText(DateUtils.formatDate("yyyy年MM月",date_temp));
			NextTitle.setText(DateUtils.formatDate("yyyy年MM月",DateUtils.nextMouth(date_temp,1)));
			mGestureDetector = new GestureDetector(this, onGestureListener);
			showProgressDialog("");
			asyTask(WHAT_QUERY,strCur);
		}
	}

	
	GestureDetector.OnGestureListener onGestureListener = new GestureDetector.OnGestureListener(){

		@Override
		public boolean onDown(MotionEvent arg0) {
			fling = false;
			return false;
		}

		// A swipe counts when horizontal travel exceeds 250 px and vertical travel stays under 250
		// px either way; e.g. from x=600 to x=300 with a 40 px drop is a left swipe and shows the
		// next month, while the reverse shows the previous one.
		@Override
		public boolean onFling(MotionEvent arg0, MotionEvent arg1, float arg2,
				float arg3) {
			
            // 左划
            if (arg0.getX() - arg1.getX() > 250
                    && arg0.getY() - arg1.getY() < 250   &&    arg1.getY() - arg0.getY() < 250) {         
            	fling = true;
            	nextMouth();
            } 
            // 右划
            else if (arg1.getX() - arg0.getX() > 250
                    && arg0.getY() - arg1.getY() < 250   &&    arg1.getY() - arg0.getY() < 250) {         
            	 fling = true;
            	lastMoutn();
            }else
            	fling = false;
			// Returning false leaves the events to the normal dispatch in dispatchTouchEvent.
			return false;
		}

		@Override
		public void onLongPress(MotionEvent arg0) {
				
			
		}

		@Override
		public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2,
				float arg3) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent arg0) {
			
		}

		@Override
		public boolean onSingleTapUp(MotionEvent arg0) {
			return false;
		}
		
	};

		
	/**
	 * dateTime must be "yyyy-MM" text: it is the LIKE prefix for repaymentdate and the input
	 * format parsed in onPostExecute.
	 */
	private void asyTask(final int what,final  String dateTime)
	{
		new AsyncTask<Void, Void, Object>(){

			@Override
			protected Object doInBackground(Void... params) {
				int accountId = homeItemBena.accountBean.getAccountId();
				String orderTbName = BaseUtility.changeCase(OrderBean.class.getSimpleName());
				String  where = "orderid IN(SELECT orderid from "+orderTbName+" where accountid="+accountId+") and repaymentdate LIKE '"+dateTime+"%'";
				List<OrderBill> orderBills = DataSupport.where(where).order(" repaymentdate ASC").find(OrderBill.class);
				
				OrderViewItem orderViewItem = new OrderViewItem();
				orderViewItem.accountId = accountId;
				orderViewItem.dateTitle = dateTime;
				ArrayList<OrderBillViewItem> billItmes = new ArrayList<OrderBillViewItem>();
				
				// Caches order rows by order id, so bills of one order need one lookup; e.g. three
				// bills of the same order cost one query.
				HashMap<Integer, OrderBean>  array = new HashMap<Integer, OrderBean>();
				for(OrderBill orderBill  : orderBills)
				{
					OrderBillViewItem item = new OrderBillViewItem();
					item.orderBill = orderBill;
					int orderid = orderBill.getOrderId(); 
					
					OrderBean orb = array.get(orderid);
					if(orb==null)
					{
						// Takes the first non-null match; when none matches, name and term stay
						// unset and the order is looked up again for its next bill.
						List<OrderBean> l = DataSupport.where("orderid=?", String.valueOf(orderid)).find(OrderBean.class);
						for(OrderBean orderBean:l)
						{
							if(orderBean!=null)
							{
								item.produceName = orderBean.getProductName();
								item.totalMonths = orderBean.getTotalMonths();
								array.put(orderid, orderBean);
								break;
							}
						}
					}else
					{
						item.produceName = orb.getProductName();
						item.totalMonths = orb.getTotalMonths();
					}
					// Only unpaid amounts add to the month's amount due shown in the title.
					if(!orderBill.isPaid())
						orderViewItem.totalPrice +=orderBill.getRepaymentAmount();
					billItmes.add(item);
				}
				// Each result is also appended to orderItems, which grows by one per query.
				orderItems.add(orderViewItem);
				orderViewItem.orderBills = billItmes;
				
				return orderViewItem;
			}

			@Override
			protected void onPostExecute(Object result) {
				dismissProgressDialog();
				if(what==WHAT_QUERY)
				{
					if(result!=null&&result instanceof OrderViewItem)
					{
						OrderViewItem item = (OrderViewItem) result;
						adapter.refreshData(item);
						// Replaces the raw "yyyy-MM" title set by the navigation methods with
						// year-month text plus the amount due, e.g. a total of 99.5 shows "99.50".
						String sText  = DateUtils.formatDate("yyyy-MM", "yyyy年MM月",dateTime);
						thisTitle.setText(sText+"   应还金额："+df.format(item.totalPrice));
						if(item.orderBills==null||item.orderBills.size()==0)
						{
							textNoData.setVisibility(View.VISIBLE);
						}else
						{
							// INVISIBLE hides the text but keeps its space in the layout, unlike
							// GONE.
							textNoData.setVisibility(View.INVISIBLE);
						}
					}
				}
				
			}
			
		}.execute();
	}
	@Override
	public void onHandle(Message msg) {
		
		
	}
	
	/**
	 * Fills the account summary header from a HomeItemBean; setData relies on the constructor
	 * having received a non-null view, since the views and image loader are only set then.
	 */
	private static final  class ViewHolder{
		
		ImageView	mImageView1; // 图标
		TextView	mTextView1;// 账户名
		TextView	mTextView2; // 分期额度
		TextView	mTextView3;
		TextView	mTextView4;
		TextView	mTextView5;
		TextView	mTextView6;
		TextView	mTextView7;
		TextView	mTextView8;	//取现额度
		TextView	mTextView9;
		TextView	mTextView10;
		
		private ImageLoaderUtil imageLoderUtil;
		public ViewHolder(View convertView, Context context ){
			if(convertView!=null)
			{
				imageLoderUtil = ImageLoaderUtil.getImageLoader(context);
				convertView.setBackgroundResource(R.color.c_bg);
				mImageView1 = (ImageView) convertView.findViewById(R.id.imageView1);
				mTextView1 = (TextView) convertView.findViewById(R.id.textView1);
				mTextView2 = (TextView) convertView.findViewById(R.id.textView2);
				mTextView3 = (TextView) convertView.findViewById(R.id.textView3);
				mTextView4 = (TextView) convertView.findViewById(R.id.textView4);
				mTextView5 = (TextView) convertView.findViewById(R.id.textView5);
				mTextView6 = (TextView) convertView.findViewById(R.id.textView6);
				mTextView7 = (TextView) convertView.findViewById(R.id.textView7);
				mTextView8 = (TextView) convertView.findViewById(R.id.textView8);
				mTextView9 = (TextView) convertView.findViewById(R.id.textView9);
				mTextView10 = (TextView) convertView.findViewById(R.id.textView10);
			}
		}
		
		
		/**
		 * Zero credit, available-credit and cash values show a placeholder text instead of the
		 * number, and the repayment date is converted from "yyyy-MM-dd hh:mm:ss" to month and day.
		 */
		public void setData(HomeItemBean account) {
			imageLoderUtil.loader(account.logoUrl, mImageView1);
			if(account.accountBean!=null)
			{
				mTextView1.setText(account.accountBean.getName());
				if(account.accountBean.getCreditLimit()==0.0f)
					mTextView2.setText("分期额度：未知");
				else
				mTextView2.setText("分期额度："+account.accountBean.getCreditLimit());
				
				if(account.repay==0.0f)
					account.repay = 0.0f;
				mTextView4.setText(account.repay+"");
				if(account.accountBean.getAvailableCredit() ==0.0f)
					mTextView6.setText("未知");
				else
					mTextView6.setText(""+account.accountBean.getAvailableCredit());
				if(account.accountBean.getCashLimit()==0f)
					mTextView8.setText("未知");
				else
					mTextView8.setText(""+account.accountBean.getCashLimit());
			}
			
			if(account.repaydate==null){
				mTextView10.setText("未知");
			}else
			{
				String repayDateStr = DateUtils.formatDate("yyyy-MM-dd hh:mm:ss", "MM-dd", account.repaydate);
				mTextView10.setText(repayDateStr);
			}
		}
	}


	/**
	 * NextTitle is set from the old date_temp before it is replaced, so it names the month after
	 * the one now shown.
	 */
	protected void lastMoutn() {
		Date d = DateUtils.nextMouth(date_temp,-1);
		String strCur  = DateUtils.formatDate("yyyy-MM", d);
		thisTitle.setText(strCur);
		NextTitle.setText(DateUtils.formatDate("yyyy年MM月",date_temp));
		date_temp = d;
		showProgressDialog("");
		asyTask(WHAT_QUERY ,strCur);
	}
	
	/**
	 * thisTitle shows raw "yyyy-MM" text until the query result rewrites it; NextTitle names the
	 * month after the new one.
	 */
	protected void nextMouth() {
		Date d = DateUtils.nextMouth(date_temp,1);
		String strCur  = DateUtils.formatDate("yyyy-MM", d);
		thisTitle.setText(strCur);
		NextTitle.setText(DateUtils.formatDate("yyyy年MM月",DateUtils.nextMouth(d,1)));
		date_temp = d;
		showProgressDialog("");
		asyTask(WHAT_QUERY ,strCur);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch reaches the detector before normal dispatch, so swipes are seen even over
		// the list, and the event is still delivered as usual.
		mGestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onClick(View v) {
		
	}
	

}
