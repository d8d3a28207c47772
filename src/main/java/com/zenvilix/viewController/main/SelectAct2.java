/*
 * Shows one lending account's summary header and the bills due in a single month for that account,
 * and lets the user move between months. setupUI reads the HomeItemBean extra, fills the header
 * through the nested ViewHolder and starts a query for the current month. asyTask runs a LitePal
 * query off the main thread and hands an OrderViewItem to SelectedAdapter on completion. date_temp
 * holds the month on screen; nextMouth and lastMoutn shift it by one and re-run asyTask. A
 * horizontal fling picks the direction, through the shared GestureDetector.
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

public class SelectAct2 extends BaseActivity implements View.OnClickListener {
	final static int WHAT_QUERY = 0x110;
	HomeItemBean homeItemBena;
	NoScrollListView listView;
	TextView thisTitle,NextTitle,textNoData;
	SelectedAdapter adapter;
	private ArrayList<OrderViewItem> orderItems=new ArrayList<OrderViewItem>();
	/**
	 * Month currently on screen; the month-step methods and the initial query all derive their
	 * "yyyy-MM" key from it.
	 */
	private HashMap<String,OrderViewItem> hashMap;
	private Date date_temp;
	
	@SuppressWarnings("deprecation")
	@Override
	public void setupUI(Bundle savedInstanceState) {
		setContentView(R.layout.layout_select);
		Bundle b = getIntent().getExtras();
		if (b != null) {
			homeItemBena = (HomeItemBean) b.getSerializable("itemBean");
		}
		// With no extras or no "itemBean" the screen cannot query anything, so it reports the
		// error and closes before any view is wired.
		if (homeItemBena == null) {
			showToast("参数错误");
			finish();
		} else {
			setTitle(Utils.isEmpty(homeItemBena.name) ? getString(R.string.app_name) : homeItemBena.name);
			ViewHolder holder = new ViewHolder(findViewById(R.id.holderView),
					this);
			holder.setData(homeItemBena);
			thisTitle=(TextView) findViewById(R.id.textView111);
			NextTitle=(TextView) findViewById(R.id.textView12);
			textNoData=(TextView) findViewById(R.id.textView1111);
			
			NextTitle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					nextMouth();
				}
			});
			listView = (NoScrollListView) findViewById(R.id.listViewSelect);
			adapter = new SelectedAdapter(this);
			listView.setAdapter(adapter);
			// Feeds list touches to the gesture detector so a fling over the list still changes
			// month; returning false leaves scrolling and item clicks to the list.
			listView.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					mGestureDetector.onTouchEvent(event);
					return false;
				}
			});
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Before opening DetailOrderAct, the bill item is given the account's bound
					// flag and logo URL, which the list row itself never carries; the account id
					// goes along as a separate int extra.
					OrderBillViewItem billItem = (OrderBillViewItem) adapter.getItem(position);
					billItem.isBound=homeItemBena.accountBean.isBound();
					billItem.logo=homeItemBena.logoUrl;
					Bundle b = new Bundle();
					b.putSerializable("orderbill", billItem);
					b.putInt("accountId", homeItemBena.accountBean.getAccountId());
					IntentUtil.startActivity(SelectAct2.this, DetailOrderAct.class, b);
				}
			});
			
			date_temp=new Date(System.currentTimeMillis());
			String strCur=DateUtils.formatDate("yyyy-MM", date_temp);
			thisTitle.setText(DateUtils.formatDate("yyyy年MM月", date_temp));
			NextTitle.setText(DateUtils.formatDate("yyyy年MM月", DateUtils.nextMouth(date_temp, 1)));
			// Created after the listeners that read it, but before any data loads; every touch
			// path in this class dereferences it.
			mGestureDetector=new GestureDetector(this, onGestureListener);
			showProgressDialog("");
			asyTask(WHAT_QUERY,strCur);
			
		}
	}
	/**
	 * Builds one month's view model in the background. It selects OrderBill rows whose orderid
	 * belongs to an OrderBean of this account and whose repaymentdate starts with dateTime (for
	 * example "2024-05" matches "2024-05-10 ..."), oldest first. Each bill is wrapped with its
	 * order's product name and total months, and unpaid amounts are summed. The result is also
	 * appended to orderItems.
	 */
	private void asyTask(final int what,final String dateTime){
		new AsyncTask<Void, Void, Object>() {
			protected Object doInBackground(Void... params) {
				
				int accountId=homeItemBena.accountBean.getAccountId();
				
				
				//做数据库查询
				String orderTbName=BaseUtility.changeCase(OrderBean.class.getSimpleName());
				String sWhere="orderid IN(SELECT orderid from "+
						orderTbName+" where accountid="+accountId+
						") and repaymentdate LIKE '"+dateTime+"%'";

				List<OrderBill> orderBills=DataSupport.where(sWhere).order(" repaymentdate ASC").find(OrderBill.class);
				
				OrderViewItem orderViewItem=new OrderViewItem();
				orderViewItem.accountId=accountId;
				orderViewItem.dateTitle=dateTime;
				ArrayList<OrderBillViewItem> billItmes=new ArrayList<OrderBillViewItem>();
				
				// Caches the OrderBean per orderid so several bills of one order cost a single
				// lookup; only the first non-null bean found is used and stored.
				HashMap<Integer, OrderBean> array=new HashMap<Integer, OrderBean>();
				for(OrderBill orderBill:orderBills){
					OrderBillViewItem item=new OrderBillViewItem();
					item.orderBill=orderBill;
					int orderid=orderBill.getOrderId();
					OrderBean orb=array.get(orderid);
					if(orb==null){
						List<OrderBean> orderBeans=DataSupport.where("orderid=?", ""+orderid).find(OrderBean.class);
						for(OrderBean orderBean:orderBeans){
							if(orderBean!=null){
								item.produceName=orderBean.getProductName();
								item.totalMonths=orderBean.getTotalMonths();
								array.put(orderid, orderBean);
								break;
							}
						}
						
					}else{
						item.produceName=orb.getProductName();
						item.totalMonths=orb.getTotalMonths();
					}
					// Only unpaid bills count toward the month total: unpaid 100 and 30 with a
					// paid 50 give totalPrice 130.
					if(!orderBill.isPaid()){//未还
						orderViewItem.totalPrice+=orderBill.getRepaymentAmount();
					}
					billItmes.add(item);
				}
				
				orderItems.add(orderViewItem);
				orderViewItem.orderBills=billItmes;
				return orderViewItem;
			}
			protected void onPostExecute(Object result) {

				dismissProgressDialog();
				// Replaces the "yyyy-MM" placeholder title that the month-step methods set with
				// the localized month plus the total, formatted by df as two decimals (130 becomes
				// "130.00").
				if (what == WHAT_QUERY) {
					if(result!=null&&result instanceof OrderViewItem){
						OrderViewItem	item=(OrderViewItem) result;
						adapter.refreshData(item);
						String sText=DateUtils.formatDate("yyyy-MM","yyyy年MM月",dateTime)+
								"   应还金额："+df.format(item.totalPrice);
						thisTitle.setText(sText);
						if(item.orderBills==null||item.orderBills.size()==0){
							textNoData.setVisibility(View.VISIBLE);
						}else{
							textNoData.setVisibility(View.INVISIBLE);
						}
					}
				}
			}
		}.execute();
	}
	
	@Override
	public void onClick(View v) {
		
	
	}

	@Override
	public void onHandle(Message msg) {
		
	}

	/**
	 * Binds the account header once in setupUI. The image loader is only obtained when a root view
	 * is given, and setData relies on it.
	 */
	private static final class ViewHolder {
		ImageView mImageView1;
		TextView mTextView1, mTextView2, mTextView3,mTextView4,mTextView5,mTextView6,mTextView7,mTextView8,mTextView9,mTextView10;
		private ImageLoaderUtil imageLoderUtil;
		public ViewHolder(View convertView, Context context) {
			if (convertView != null) {
				imageLoderUtil = ImageLoaderUtil.getImageLoader(context);
				convertView.setBackgroundResource(R.color.c_bg);
				mImageView1 = (ImageView) convertView
						.findViewById(R.id.imageView1);
				mTextView1 = (TextView) convertView
						.findViewById(R.id.textView1);
				mTextView2 = (TextView) convertView
						.findViewById(R.id.textView2);
				mTextView3 = (TextView) convertView
						.findViewById(R.id.textView3);
				mTextView4 = (TextView) convertView
						.findViewById(R.id.textView4);
				mTextView5= (TextView) convertView
						.findViewById(R.id.textView5);
				mTextView6= (TextView) convertView
						.findViewById(R.id.textView6);
				mTextView7= (TextView) convertView
						.findViewById(R.id.textView7);
				mTextView8= (TextView) convertView
						.findViewById(R.id.textView8);
				mTextView9= (TextView) convertView
						.findViewById(R.id.textView9);
				mTextView10= (TextView) convertView
						.findViewById(R.id.textView10);
			}
		}

		public void setData(HomeItemBean account) {
			imageLoderUtil.loader(account.logoUrl, mImageView1);
			if (account.accountBean != null) {
				mTextView1.setText(account.accountBean.getName());
				// A zero credit limit, available credit or cash limit is treated as not provided
				// and shown as an "unknown" label rather than 0.
				if(account.accountBean.getCreditLimit()==0){
					mTextView2.setText("分期额度：未知");
				}else{
					mTextView2.setText("分期额度："+account.accountBean.getCreditLimit());
				}
				if (account.repay == 0) {
					account.repay = 0.00f;
				}
				mTextView4.setText(account.repay+"");
				if(account.accountBean.getAvailableCredit()==0){
					mTextView6.setText("未知");
				}else{
					mTextView6.setText(account.accountBean.getAvailableCredit()+"");
				}
				if(account.accountBean.getCashLimit()==0){
					mTextView8.setText("未知");
				}else{
					mTextView8.setText(account.accountBean.getCashLimit()+"");
				}
			}
			// repaydate is parsed with the "yyyy-MM-dd hh:mm:ss" pattern and only month-day is
			// shown.
			if (account.repaydate == null) {
				mTextView10.setText("未知");
			} else {
				String repayDate = DateUtils.formatDate(
						"yyyy-MM-dd hh:mm:ss", "MM-dd", account.repaydate);
				mTextView10.setText(repayDate);
			}
		}
	}
	
	/**
	 * Steps one month back. NextTitle takes the old month, which is the month after the new one.
	 * thisTitle briefly shows the raw "yyyy-MM" key until the query result rewrites it.
	 */
	protected void lastMoutn(){
		
		Date date=DateUtils.nextMouth(date_temp, -1);
		String strCur=DateUtils.formatDate("yyyy-MM", date);
		thisTitle.setText(strCur);
		NextTitle.setText(DateUtils.formatDate("yyyy年MM月",date_temp));
		date_temp=date;
		showProgressDialog("");
		asyTask(WHAT_QUERY, strCur);
		
	}
	/**
	 * Steps one month forward; NextTitle then shows the month after the new current month.
	 */
	protected void nextMouth() {
		Date date=DateUtils.nextMouth(date_temp, 1);
		String strCur=DateUtils.formatDate("yyyy-MM", date);
		thisTitle.setText(strCur);
		NextTitle.setText(DateUtils.formatDate("yyyy年MM月", DateUtils.nextMouth(date, 1)));
		date_temp=date;
		showProgressDialog("");
		asyTask(WHAT_QUERY, strCur);
	}
	
	
	GestureDetector mGestureDetector;

	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mGestureDetector.onTouchEvent(event);
	}
	
	@Override  
    public boolean dispatchTouchEvent(MotionEvent ev) {  
        mGestureDetector.onTouchEvent(ev);  
        return super.dispatchTouchEvent(ev);  
    }  
	
	DecimalFormat df = new DecimalFormat("#0.00");
	GestureDetector.OnGestureListener onGestureListener = new GestureDetector.OnGestureListener() {  
        public boolean onSingleTapUp(MotionEvent e) {  
            return false;  
        }  
        public void onShowPress(MotionEvent e) {           
        }  
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,  
                float distanceY) {  
            return false;  
        }  
        public void onLongPress(MotionEvent e) {  
        }  
        // A fling counts only when the horizontal travel exceeds 100 px and the horizontal speed
        // exceeds 100. Right-to-left moves to the next month and left-to-right to the previous
        // one. Shorter or slower flings do nothing but are still reported as consumed.
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,  
                float velocityY) {  
            if(e1.getX()-e2.getX()>100&&Math.abs(velocityX)>100){
            	nextMouth();
            }else if (e2.getX()-e1.getX()>100&&Math.abs(velocityX)>100) {
            	lastMoutn();
			}
            return true;  
        }  
        public boolean onDown(MotionEvent e) {  
            return false;  
        }  
    }; 

}
