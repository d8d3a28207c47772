/*
 * Renders one row per OrderBill of an installment plan, showing the amount due, its
 * principal-plus-fee breakdown, the period out of totalMonth and the latest repayment day. Paid
 * rows show only the stamp image. Unpaid rows get a day countdown coloured by urgency, measured
 * from the date taken when the adapter was built. For bound accounts the countdown is a plain
 * badge; otherwise a repay button is added. Pressing it shows a progress dialog on the hosting
 * DetailOrderAct and sends a commit request. setTotalMonth, setBounder and setAccountId only store
 * values without redrawing, so they should be called before rows are drawn.
 */
package com.zenvilix.viewController.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvilix.bean.OrderBill;
import com.zenvilix.net.HttpRequest;
import com.zenvilix.utils.DateUtils;
import com.pribenix.ZenviLix.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.dorvivia.lib.adapter.AdapterHelper;

@SuppressLint("NewApi")
public class DetailOrderAdapter extends AdapterHelper<OrderBill>{
	int type;//type=0代表待还，type=1代表已还
	int accountId;
	int index;
	private OrderBill mOrderBill;
	 private boolean isBound=false;
	 private boolean isPayed=false;
	 /**
	  * Denominator of the "period/total" label; it stays 0 until setTotalMonth is called.
	  */
	 private int totalMonth;
	 /**
	  * Request id from the latest commitBill call; each press overwrites it, so only the most
	  * recent request can be matched, and it reads 0 before any press.
	  */
	 private int what;
	Context mContext;
	/**
	 * Captured once in the constructor, so every countdown is relative to that instant rather than
	 * to when a row is drawn.
	 */
	Date thisDate;
	
	/**
	 * The context must be a DetailOrderAct, because the repay click casts mContext to it to show
	 * the progress dialog.
	 */
	public DetailOrderAdapter(Context context) {
		super(context);
		mContext =context;
		thisDate =new Date(System.currentTimeMillis());
	}
	public void setTotalMonth(int totalMonth) {
		this.totalMonth=totalMonth;
	}
	
	
	 /**
	  * Read by getView to choose between the badge and the button; nothing is redrawn here.
	  */
	 public void setBounder(boolean isBound){
			this.isBound = isBound;
	}
	 
	 /**
	  * Unlike the other setters, this one redraws all rows at once.
	  */
	 public void setPayState(boolean isPay){
	     isPayed = isPay;
	     notifyDataSetChanged();
	 }
	/**
	 * Uses the ViewHolder pattern: a new row inflates the layout and caches its views in the tag,
	 * and a recycled row reuses them.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final OrderBill orderBill = getItem(position);
		 ViewHolder holder = null;
	        if (convertView == null) {
	        	holder = new ViewHolder();
	        	convertView = mInflater.inflate(R.layout.item_order_detail, null);
	 			holder.mTextView5 = (TextView) convertView.findViewById(R.id.textView5);
	 			holder.mTextView3 = (TextView) convertView.findViewById(R.id.textView3);
	 			holder.mTextView4 = (TextView) convertView.findViewById(R.id.textView4);
	 			holder.mTextView6 = (TextView) convertView.findViewById(R.id.textView6);
	 			holder.mTextView2 = (TextView) convertView.findViewById(R.id.textView2);
	 			holder.mTextView1 = (TextView) convertView.findViewById(R.id.TextView01);
	 			holder.mButton1 = (TextView) convertView.findViewById(R.id.button1);
	 			holder.mButton2 = (Button) convertView.findViewById(R.id.button2);
	 			holder.mImageView1 = (ImageView) convertView.findViewById(R.id.imageView1);
	 			convertView.setTag(holder);
	        }else {
	        	holder = (ViewHolder) convertView.getTag();
	        }
	        	holder.mTextView4.setText(orderBill.getRepaymentAmount()+"");
	 			holder.mTextView5.setText("="+orderBill.getCapital()+"本金+"+orderBill.getServiceFee()+"服务费");
	 			holder.mTextView2.setText(orderBill.getPeriod()+"/"+totalMonth);
	 			holder.mTextView6.setText("最晚还款:"+DateUtils.formatDate("yyyy-MM-dd HH:mm:ss", "yyyy年MM月dd日", orderBill.getRepaymentDate()));
	 			// All status views are hidden first because a recycled row may still show the
	 			// badge, button or stamp of the bill it held before; each branch below re-shows
	 			// only what applies.
	 			holder.mButton1.setVisibility(View.GONE);
				holder.mButton2.setVisibility(View.GONE);
				holder.mTextView1.setVisibility(View.GONE);
				holder.mImageView1.setVisibility(View.GONE);
	 			if(orderBill.isPaid()){//已还账单状态				
	 				holder.mImageView1.setVisibility(View.VISIBLE);
	 			}else{
	 				if (isBound) {
	    				Date oDate = DateUtils.strToDate(orderBill.getRepaymentDate(), "yyyy-MM-dd HH:mm:ss");
	    				// d is the number of days from thisDate to the due date, and a negative
	    				// value means the date has passed. For example, d = -2 shows overdue 2
	    				// days in red, d = 0 shows due today in red, d = 2 is yellow and d = 5 is
	    				// green.
	    				int d = DateUtils.daysBetween(thisDate, oDate);
	    				if(d < 0){
	    					holder.mTextView1.setText("逾期" + (-d) + "天");
	    					holder.mTextView1.setBackgroundResource(R.drawable.type_red);
	    				}else if(d == 0){
	    					holder.mTextView1.setText("今天还款");
	    					holder.mTextView1.setBackgroundResource(R.drawable.type_red);
	    				}else if(d > 0 && d < 4){
	    					holder.mTextView1.setText("还剩" + d + "天");
	    					holder.mTextView1.setBackgroundResource(R.drawable.type_yellow);
	    				}else if(d > 3){
	    					holder.mTextView1.setText("还剩" + d + "天");
	    					holder.mTextView1.setBackgroundResource(R.drawable.type_green);
	    				}
						holder.mTextView1.setVisibility(View.VISIBLE);
	 				}else {
	     				// Same day thresholds and colours as the bound branch, but applied to
	     				// mButton1, with the repay button shown next to it.
	     				Date oDate = DateUtils.strToDate(orderBill.getRepaymentDate(), "yyyy-MM-dd HH:mm:ss");
	     				int d = DateUtils.daysBetween(thisDate, oDate);
	     				if(d < 0){
	     					holder.mButton1.setText("逾期" + (-d) + "天");
	     					holder.mButton1.setBackgroundResource(R.drawable.type_red);
	     				}else if(d == 0){
	     					holder.mButton1.setText("今天还款");
	     					holder.mButton1.setBackgroundResource(R.drawable.type_red);
	     				}else if(d > 0 && d < 4){
	     					holder.mButton1.setText("还剩" + d + "天");
	     					holder.mButton1.setBackgroundResource(R.drawable.type_yellow);
	     				}else if(d > 3){
	     					holder.mButton1.setText("还剩" + d + "天");
	     					holder.mButton1.setBackgroundResource(R.drawable.type_green);
	     				}
						holder.mButton1.setVisibility(View.VISIBLE);
						holder.mButton2.setVisibility(View.VISIBLE);
						// The listener is set again on every bind so that it captures this row's
						// orderBill; a recycled button would otherwise commit the bill of the row
						// it last showed.
						holder.mButton2.setOnClickListener(new View.OnClickListener() {
	     					@Override
	     					public void onClick(View v) {	     						
	     							((DetailOrderAct) mContext).showProgressDialog("");
	     							// Kept so the caller can take the bill through getOrderBill
	     							// once the reply arrives. The request id goes into what for
	     							// matching that reply.
	     							mOrderBill=orderBill;
	     							what = HttpRequest. commitBill(accountId + "", orderBill.getBillId()+""); 	
	     							Log.e("accountId", accountId + "");					
	     					}
	     				});
	 				}
	 					
	 			}

		return convertView;
	}
	 /**
	  * Cached child views of one row, stored as the row's tag. mButton1 is held as a TextView and
	  * is used as a status label.
	  */
	 public final class ViewHolder {
			TextView mTextView1;
			TextView mTextView2;
			TextView mTextView3;
			TextView mTextView4;
			TextView mTextView5;
			TextView mTextView6;
			TextView mButton1;//待还状态,逾期状态
			Button mButton2;//待还状态按钮
			ImageView mImageView1;
		}
	 		private void bindViews() {
			
	 		}
	 		
	 		public int getWhat(){
	 			return what;
	 		}
	 		
	 		public OrderBill getOrderBill(){
	 			return mOrderBill;
	 		}
	 		public void setAccountId(int accountIds) {
				this.accountId=accountIds;
			}
	 		/**
	 		 * Marks the bill at position index as paid and redraws, so that row switches to the
	 		 * paid stamp.
	 		 */
	 		private void refresh(){
	 			this.getItem(index).setPaid(true);
	 			notifyDataSetChanged();
	 		}
	 		
	 		/**
	 		 * Returns null if the string does not match the pattern, after printing the stack
	 		 * trace.
	 		 */
	 		private Date strToDate(String dateStr, String strFormate) {
		          Date date = null;
		          try {
					SimpleDateFormat sp = new SimpleDateFormat(strFormate);
					date = sp.parse(dateStr);
				} catch (ParseException e) {
					e.printStackTrace();
				} 
					return date;
			}
	 	
	 	public void setData(List<OrderBill> billList) {}
	 	
		
		public void setNeedType() {
			type = 0;
		}

		public void setHadType() {
			type = 1;
		}		
}
