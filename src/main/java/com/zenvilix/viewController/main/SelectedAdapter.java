/*
 * Adapter for the month bill list in SelectAct2. refreshData swaps in the bill list of an
 * OrderViewItem by reference and redraws. getView binds each bill's period, amount split, due date
 * and a status mark: a paid stamp, or a colored badge counting days to or past the due date. Days
 * are measured from curDate, which is fixed when the adapter is built.
 */
package com.zenvilix.viewController.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvilix.bean.OrderBill;
import com.zenvilix.bean.OrderBillViewItem;
import com.zenvilix.bean.OrderViewItem;
import com.zenvilix.utils.DateUtils;
import com.pribenix.ZenviLix.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SelectedAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<OrderBillViewItem> bills = new ArrayList<OrderBillViewItem>();
	/**
	 * Reference time for every due-date badge; it is not refreshed, so a screen left open across
	 * midnight keeps counting from construction time.
	 */
	private Date curDate;
	
	public SelectedAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		curDate=new Date(System.currentTimeMillis());
	}

	@Override
	public int getCount() {
		// refreshData may set bills to null when item.orderBills is null; the count then reads
		// 0 rather than throwing.
		return bills == null ? 0 : bills.size();
	}

	@Override
	public Object getItem(int position) {
		return bills.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder hodler;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_select, null);
			hodler = new ViewHolder();
			hodler.mTextView1 = (TextView) convertView
					.findViewById(R.id.textView1);
			hodler.mTextView2 = (TextView) convertView
					.findViewById(R.id.textView2);
			hodler.mTextView4= (TextView) convertView
					.findViewById(R.id.textView4);
			hodler.mTextView5= (TextView) convertView
					.findViewById(R.id.textView5);
			hodler.mTextView3= (TextView) convertView
					.findViewById(R.id.textView3);
			hodler.mTextView6= (TextView) convertView
					.findViewById(R.id.textView6);
			hodler.mButton1= (TextView) convertView
					.findViewById(R.id.button1);
			hodler.imageView1= (ImageView) convertView
					.findViewById(R.id.imageView1);
			convertView.setTag(hodler);
		} else {
			hodler = (ViewHolder) convertView.getTag();
		}
		// Rows are recycled, so both status views are hidden first and only the one matching this
		// bill is shown again.
		hodler.imageView1.setVisibility(View.GONE);
		hodler.mButton1.setVisibility(View.GONE);
		OrderBillViewItem item = bills.get(position);
		if (item != null) {
			hodler.mTextView1.setText(item.produceName);
			if(item.orderBill!=null){
				OrderBill bill=item.orderBill;
				// Shows the period as "n/total", for example the third of twelve installments
				// reads "3/12".
				hodler.mTextView2.setText(bill.getPeriod()+"/"+item.totalMonths);
				hodler.mTextView4.setText(bill.getRepaymentAmount()+"");
				hodler.mTextView5.setText(String.format("= %s本金+%s服务费", bill.getCapital()+"",bill.getServiceFee()+""));
				hodler.mTextView6.setText("最晚还款："+DateUtils.formatDate("yyyy-MM-dd hh:mm:ss","yyyy年MM月dd日",bill.getRepaymentDate()));
				if(bill.isPaid()){
					hodler.imageView1.setVisibility(View.VISIBLE);
				}else{
					hodler.mButton1.setVisibility(View.VISIBLE);
					Date date=DateUtils.strToDate(bill.getRepaymentDate(), "yyyy-MM-dd hh:mm:ss");
					// d is the day count from curDate to the due date, where a negative value
					// means the bill is past due. At -2 the badge reads overdue 2 days in red; 0
					// is due today, also red; 1 to 3 days left are yellow; 4 or more are green.
					int d=DateUtils.daysBetween(curDate, date);
					if(d<0){
						hodler.mButton1.setText("逾期"+(0-d)+"天");
						hodler.mButton1.setBackgroundResource(R.drawable.type_red);
					}else if(d==0){
						hodler.mButton1.setText("今天还款");
						hodler.mButton1.setBackgroundResource(R.drawable.type_red);
					}else if(d>0&&d<4){
						hodler.mButton1.setText("还剩"+d+"天");
						hodler.mButton1.setBackgroundResource(R.drawable.type_yellow);
					}else if(d>3){
						hodler.mButton1.setText("还剩"+d+"天");
						hodler.mButton1.setBackgroundResource(R.drawable.type_green);
					}
				}
				
			}else{
				// A wrapper without a bill clears the recycled text so no values from an earlier
				// row remain.
				hodler.mTextView2.setText("");
				hodler.mTextView4.setText("");
				hodler.mTextView5.setText("");
				hodler.mTextView6.setText("");
				hodler.mButton1.setText("");
			}
		}
		return convertView;
	}

	/**
	 * Keeps the caller's list itself rather than a copy, so later changes to item.orderBills show
	 * up on the next redraw.
	 */
	public void refreshData(OrderViewItem item){
		bills=item.orderBills;
		this.notifyDataSetChanged();
	}
	
	class ViewHolder {
		TextView mTextView2, mTextView1,mTextView3,mTextView4,mTextView5,mTextView6,mButton1;
		ImageView imageView1;
		
	}

}
