/*
 * A pager adapter where each page is a NoScrollListView listing the OrderBillViewItem bills of one
 * OrderViewItem. Clicking a bill row forwards the bill and its row position to onPageViewClick.
 * When a page view is reused, it keeps its inner ItemAdapter, which is refilled by clear then
 * addAll. Unpaid bills get a red day-count button and paid bills a fixed background.
 */
package com.zenvilix.viewController.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zenvilix.bean.OrderBill;
import com.zenvilix.bean.OrderBillViewItem;
import com.zenvilix.bean.OrderViewItem;
import com.zenvilix.utils.DateUtils;
import com.pribenix.ZenviLix.R;

import java.util.Date;

import org.dorvivia.lib.adapter.AdapterHelper;
import org.dorvivia.lib.adapter.PagerAdapterHelper;
import org.dorvivia.widget.NoScrollListView;

/**
 * 
 * 标记订单
 * 
 */
public class SelectAapater extends PagerAdapterHelper<OrderViewItem> {

	/**
	 * Fixed when the adapter is created and read by ItemAdapter through SelectAapater.this, so
	 * every page counts days from the same moment.
	 */
	private Date curDate = new Date(System.currentTimeMillis());

	public SelectAapater(Context ctx) {
		super(ctx);
	}

	/**
	 * POSITION_NONE makes ViewPager treat each page as changed, so notifyDataSetChanged rebuilds
	 * all of them.
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup container) {
		ItemAdapter adapter;
		if (convertView == null) {
			// A new page gets its ItemAdapter and click listener once. Reusing a page later
			// recovers the adapter through getAdapter.
			NoScrollListView listView = (NoScrollListView) mInflater.inflate(R.layout.noscrol_listview, null);
			adapter = new ItemAdapter(context);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
						// The position here is the row inside the list and shadows the page
						// position. With no onPageViewClick set, clicks are ignored.
						if (onPageViewClick != null) {
							OrderBillViewItem order = (OrderBillViewItem) parent
									.getAdapter().getItem(position);
							onPageViewClick.onPageViewItemClick(view, order,
									position);
						}
				}
			});
			convertView = listView;
		} else {
			adapter = (ItemAdapter) ((NoScrollListView) convertView).getAdapter();
		}
		OrderViewItem list = getPagerItem(position);
		// A null page item leaves the list with whatever rows it already held.
		if (list != null) {
			adapter.clear();
			adapter.addAll(list.orderBills);
		}
		return convertView;
	}
	
	
	
	public void refreshData(OrderViewItem item,Date date_temp){
		
	}

	/**
	 * Binds one bill row per OrderBillViewItem inside a page.
	 */
	class ItemAdapter extends AdapterHelper<OrderBillViewItem> {

		public ItemAdapter(Context context) {
			super(context);
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder hodler;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_select, null);
				hodler = new ViewHolder();
				hodler.mTextView1 = (TextView) convertView.findViewById(R.id.textView1);
				hodler.mTextView2 = (TextView) convertView.findViewById(R.id.textView2);
				hodler.mTextView4 = (TextView) convertView.findViewById(R.id.textView4);
				hodler.mTextView5 = (TextView) convertView.findViewById(R.id.textView5);
				hodler.mTextView3 = (TextView) convertView.findViewById(R.id.textView3);
				hodler.mTextView6 = (TextView) convertView.findViewById(R.id.textView6);
				hodler.mButton1 = (TextView) convertView.findViewById(R.id.button1);
				// Storing the holder as the tag lets later recycled rows skip the lookups.
				convertView.setTag(hodler);
			} else {
				hodler = (ViewHolder) convertView.getTag();
			}
			OrderBillViewItem item = getItem(position);
			if (item != null) {
				hodler.mTextView1.setText(item.produceName);
				if (item.orderBill != null) {
					OrderBill bill = item.orderBill;
					// For example, period 2 with totalMonths 12 reads "2/12".
					hodler.mTextView2.setText(bill.getPeriod() + "/"+item.totalMonths);
					hodler.mTextView4.setText(bill.getRepaymentAmount() + "");
					hodler.mTextView5.setText(String.format("= %s本金+%s服务费", bill.getCapital() + "", bill.getServiceFee() + ""));
					hodler.mTextView6.setText("最晚还款："+DateUtils.formatDate("yyyy-MM-dd hh:mm:ss", "yyyy年MM月dd日",bill.getRepaymentDate()));
					if(bill.isPaid()){
						// A paid bill shows the ic_yihuangkuang background with empty text instead
						// of a day count.
						hodler.mButton1.setBackgroundResource(R.drawable.ic_yihuangkuang);
						hodler.mButton1.setText("");
					}else{
						 
						Date date = DateUtils.strToDate(bill.getRepaymentDate(), "yyyy-MM-dd hh:mm:ss");
						try {
							// Every unpaid case uses the red background; only the text differs,
							// and a past due date reads "逾期n天".
							int d = DateUtils.daysBetween(SelectAapater.this.curDate, date);
							// The branches for exactly 3 and 10 give the same text the last branch
							// would. For example, d = 10 reads "还剩10天", and d = 7 falls through to
							// "还剩7天".
							if (d < 0) {
								hodler.mButton1.setText("逾期" + -d + "天");
								hodler.mButton1.setBackgroundResource(R.color.red);
							} else if (d == 0) {
								hodler.mButton1.setText("今天还款");
								hodler.mButton1.setBackgroundResource(R.color.red);
							} else if (d == 3) {
								hodler.mButton1.setText("还剩3天");
								hodler.mButton1.setBackgroundResource(R.color.red);
							} else if (d == 10) {
								hodler.mButton1.setText("还剩10天");
								hodler.mButton1.setBackgroundResource(R.color.red);
							}  else {
								hodler.mButton1.setText("还剩" + d + "天");
								hodler.mButton1.setBackgroundResource(R.color.red);
							}  
						}  catch (Exception e) {
							// An exception while computing the days blanks the text and keeps the
							// previous background.
							hodler.mButton1.setText("");
						}
					}
				}else{
					// Clearing the fields stops a recycled row from showing the last bill's
					// values.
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
		 * Holds the row's views, found once per inflated row.
		 */
		class ViewHolder {
			TextView mTextView1;
			TextView mTextView2;
			TextView mTextView4;
			TextView mTextView5;
			TextView mTextView3;
			TextView mTextView6;
			TextView mButton1;
		}

	}
}
