/*
 * Builds ProductsAct and WXEntryActivity directly and drives CopyOfSelectWebAdapter and
 * SelectAapater by hand, since no screen opens them. One test checks the products title, that
 * WXEntryActivity finishes on start, and that the web adapter reuses a passed row. It also checks
 * that SelectAapater, with recycling on, gives a ViewPager the same ListView again for a page it
 * destroyed earlier. page() builds each page's order data, and pageShowing() finds a live page
 * among the pager's children.
 */
package com.zenvilix;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.pribenix.ZenviLix.R;
import com.pribenix.ZenviLix.wxapi.WXEntryActivity;
import com.zenvilix.bean.CompanyBean;
import com.zenvilix.bean.OrderBill;
import com.zenvilix.bean.OrderBillViewItem;
import com.zenvilix.bean.OrderViewItem;
import com.zenvilix.utils.DateUtils;
import com.zenvilix.viewController.adapter.CopyOfSelectWebAdapter;
import com.zenvilix.viewController.adapter.SelectAapater;
import com.zenvilix.viewController.selectedSale.ProductsAct;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The screens and adapters that no screen opens yet. */
public class OtherScreensTest extends AppTestCase {

	@Test
	public void otherScreensAndRecycledPages() {
		ProductsAct products = Robolectric.buildActivity(ProductsAct.class).setup().get();
		assertEquals("手机", ((TextView) products.findViewById(R.id.title_name_txt)).getText().toString());
		// WXEntryActivity is already finishing when setup returns.
		assertTrue(Robolectric.buildActivity(WXEntryActivity.class).setup().get().isFinishing());

		CopyOfSelectWebAdapter webs = new CopyOfSelectWebAdapter(products);
		webs.addAll(Arrays.asList(new CompanyBean()));
		ListView parent = new ListView(products);
		View row = webs.getView(0, null, parent);
		assertNotNull(row.findViewById(R.id.button1));
		// Handing the row back as convertView returns that same row, so it is reused rather than
		// inflated again.
		assertSame(row, webs.getView(0, row, parent));

		// A pager of order pages; a destroyed page's view comes back from the cache.
		ViewPager pager = new ViewPager(products);
		SelectAapater adapter = new SelectAapater(products);
		// Without recycling on, the final assertSame would have no kept view to get back.
		adapter.setRecycleView(true);
		adapter.addItems(new ArrayList<OrderViewItem>(Arrays.asList(page("一"), page("二"), page("三"))));
		pager.setAdapter(adapter);
		((ViewGroup) products.findViewById(R.id.baseContent)).addView(pager);
		idle(10);
		// With ViewPager's default offscreen limit of one and page 0 current, only pages 0 and 1
		// exist, so 2 of the 3.
		assertEquals(2, pager.getChildCount());
		View first = pageShowing(pager, "订单一");
		View billRow = ((ListView) first).getAdapter().getView(0, null, (ViewGroup) first);
		// Period 1 over totalMonths 6 gives 1/6; the due date page() sets three days ahead gives
		// 还剩3天 on the next line.
		assertEquals("1/6", ((TextView) billRow.findViewById(R.id.textView2)).getText().toString());
		assertEquals("还剩3天", ((TextView) billRow.findViewById(R.id.button1)).getText().toString());

		pager.setCurrentItem(2, false);
		idle(10);
		// With page 2 current only pages 1 and 2 are kept, so page 0 is destroyed and its view
		// detached.
		assertEquals(null, first.getParent());
		pager.setCurrentItem(0, false);
		idle(10);
		assertSame(first, pageShowing(pager, "订单一"));
	}

	/** One order page holding a single unpaid bill due in three days. */
	private static OrderViewItem page(String name) {
		// The due date is today plus three days, with the time part fixed at midnight by the
		// format.
		Calendar due = Calendar.getInstance();
		due.add(Calendar.DAY_OF_MONTH, 3);
		OrderBill bill = new OrderBill();
		bill.setPeriod(1);
		bill.setRepaymentAmount(105f);
		bill.setRepaymentDate(DateUtils.formatDate("yyyy-MM-dd 00:00:00", due.getTime()));
		OrderBillViewItem item = new OrderBillViewItem();
		item.produceName = "订单" + name;
		item.totalMonths = 6;
		item.orderBill = bill;
		OrderViewItem page = new OrderViewItem();
		page.orderBills = new ArrayList<OrderBillViewItem>(Arrays.asList(item));
		return page;
	}

	private static View pageShowing(ViewPager pager, String name) {
		// Pages are matched by the product name of their first item rather than by child index;
		// null when no child matches.
		for (int i = 0; i < pager.getChildCount(); i++) {
			ListView page = (ListView) pager.getChildAt(i);
			if (name.equals(((OrderBillViewItem) page.getAdapter().getItem(0)).produceName))
				return page;
		}
		return null;
	}
}
