/*
 * Lists current-month order items in two row kinds. An item with tag -1 is a text row showing
 * accountName. Any other item is a bill row with product name, period over total months, amount, a
 * capital-plus-fee breakdown and the latest repayment date. It also shows either a paid image or a
 * countdown badge colored by the days left.
 */
package com.zenvilix.viewController.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvilix.bean.OrderBill;
import com.zenvilix.bean.OrderBillItemForCurMonth;
import com.zenvilix.utils.DateUtils;
import com.pribenix.ZenviLix.R;

import java.util.Date;

import org.dorvivia.lib.adapter.AdapterHelper;

/**
 * 
 * 展示 当月订单
 *
 */
public class MonthOrderAdapter extends AdapterHelper<OrderBillItemForCurMonth> {

	public MonthOrderAdapter(Context context) {
		super(context);
	}
	/**
	 * Set once when the adapter is created, so countdowns are measured from that moment rather
	 * than from each bind.
	 */
	private Date curDate = new Date(System.currentTimeMillis());
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		OrderBillItemForCurMonth item = getItem(position);
		// A tag of -1 marks a text row that only shows accountName.
		if(item.tag==-1){
			ViewHolder hodler;
			if (convertView != null && convertView.getId()!=R.id.itemLayout) {
				hodler = (ViewHolder) convertView.getTag();
			} else {
				convertView = mInflater.inflate(R.layout.item_textview, null);
				hodler = new ViewHolder();
				hodler.mTextView1 = (TextView) convertView.findViewById(R.id.textviwItem);
				convertView.setTag(hodler);
			}
			hodler.mTextView1.setText(item.accountName);
		}else{
			ViewHolder hodler;
			if (convertView != null && convertView.getId()!=R.id.itemTextLayout) {
				hodler = (ViewHolder) convertView.getTag();
			} else {
				convertView = mInflater.inflate(R.layout.item_month, null);
				hodler = new ViewHolder();
				hodler.mTextView1 = (TextView) convertView.findViewById(R.id.textView1);
				hodler.mTextView2 = (TextView) convertView.findViewById(R.id.textView2);
				hodler.mTextView4 = (TextView) convertView.findViewById(R.id.textView4);
				hodler.mTextView5 = (TextView) convertView.findViewById(R.id.textView5);
				hodler.mTextView3 = (TextView) convertView.findViewById(R.id.textView3);
				hodler.mTextView6 = (TextView) convertView.findViewById(R.id.textView6);
				hodler.mButton1 = (TextView) convertView.findViewById(R.id.button1);
				hodler.imageView1 = (ImageView) convertView.findViewById(R.id.imageView1);
				convertView.setTag(hodler);
			}
			// Both markers are hidden first so a recycled row drops the previous item's state.
			// Then exactly one of them is shown, depending on isPaid.
			hodler.mButton1.setVisibility(View.GONE);
			hodler.imageView1.setVisibility(View.GONE);
			if (item != null) {
				hodler.mTextView1.setText(item.produceName);
				if (item.orderBill != null) {
					OrderBill bill = item.orderBill;
					// For example, period 2 with totalMonths 12 reads "2/12".
					hodler.mTextView2.setText(bill.getPeriod() + "/"+item.totalMonths);
					hodler.mTextView4.setText(bill.getRepaymentAmount() + "");
					// For example, capital 100 and service fee 5 give "= 100本金+5服务费".
					hodler.mTextView5.setText(String.format("= %s本金+%s服务费", bill.getCapital() + "", bill.getServiceFee() + ""));
					// The repayment date is passed with its source pattern and the target pattern
					// "yyyy年MM月dd日".
					hodler.mTextView6.setText("最晚还款："+DateUtils.formatDate("yyyy-MM-dd hh:mm:ss", "yyyy年MM月dd日",bill.getRepaymentDate()));
					if(bill.isPaid()){
						hodler.imageView1.setVisibility(View.VISIBLE);
					}else{
						hodler.mButton1.setVisibility(View.VISIBLE);
						Date date = DateUtils.strToDate(bill.getRepaymentDate(), "yyyy-MM-dd hh:mm:ss");
						try {
							// d is the day count from curDate to the due date. If d is negative,
							// for example -2, the badge reads "逾期2天" on red. If d is 0, it reads
							// "今天还款" on red. A d of 1 to 3 uses yellow, and a larger d such as 5
							// gives "还剩5天" on green.
							int d = DateUtils.daysBetween(curDate, date);
							if(d<0){
								hodler.mButton1.setText("逾期" + -d + "天");
								hodler.mButton1.setBackgroundResource(R.drawable.ic_red_o);
							}else if (d == 0) {
								hodler.mButton1.setText("今天还款");
								hodler.mButton1.setBackgroundResource(R.drawable.ic_red_o);
							} else if (d > 0&&d<=3) {
								hodler.mButton1.setText("还剩" + d + "天");
								hodler.mButton1.setBackgroundResource(R.drawable.ic_yellow_o);
							}  else {
								hodler.mButton1.setText("还剩" + d + "天");
								hodler.mButton1.setBackgroundResource(R.drawable.ic_green_o);
							}  
						}  catch (Exception e) {
							// Any exception while computing the days blanks the badge text and
							// leaves its background as it was.
							hodler.mButton1.setText("");
						}
					}
				}else{
					// Without a bill the text fields are cleared so a recycled row shows no stale
					// values. The badge and image stay hidden from the reset above.
					hodler.mTextView2.setText("");
					hodler.mTextView4.setText("");
					hodler.mTextView5.setText("");
					hodler.mTextView6.setText("");
					hodler.mButton1.setText("");
				}

			}
		}

		
		return convertView;
	}

	/**
	 * Caches view lookups so getView does not call findViewById again for recycled rows.
	 */
	class ViewHolder {
		TextView mTextView1;
		TextView mTextView2;
		TextView mTextView4;
		TextView mTextView5;
		TextView mTextView3;
		TextView mTextView6;
		TextView mButton1;
		ImageView imageView1;
	}
}
