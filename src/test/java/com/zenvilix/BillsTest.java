/*
 * Drives the bill screens end to end under Robolectric. Each test builds activities, taps rows,
 * tabs and buttons, and waits with await until replies reach the main looper. It then checks the
 * texts, row counts and badges on screen. Data comes either from accounts bound through the home
 * screen or from a login followed by a commitOrder submission to the server each test talks to.
 * The last test builds four row adapters directly and checks the due-date badge each one draws for
 * overdue, today, near and later bills.
 */
package com.zenvilix;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pribenix.ZenviLix.R;
import com.zenvilix.bean.OrderBill;
import com.zenvilix.bean.OrderBillItemForCurMonth;
import com.zenvilix.bean.OrderBillViewItem;
import com.zenvilix.bean.OrderViewItem;
import com.zenvilix.utils.DateUtils;
import com.zenvilix.viewController.adapter.MonthOrderAdapter;
import com.zenvilix.viewController.main.CopyOfDetailOrderActbak;
import com.zenvilix.viewController.main.DetailOrderAct;
import com.zenvilix.viewController.main.DetailOrderAdapter;
import com.zenvilix.viewController.main.MainAct;
import com.zenvilix.viewController.main.MonthOrderListAct;
import com.zenvilix.viewController.main.SelectAct;
import com.zenvilix.viewController.main.SelectAct2;
import com.zenvilix.viewController.main.SelectedAdapter;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BillsTest extends SyncedTestCase {

	@Test
	public void accountRowShowsItsBillsMonthByMonth() {
		MainAct main = home();
		bind(main, 1, "zhangsan", "lx123456", 1);
		ListView home = homeList(main);
		// performItemClick with position and id 0 fires the list's item listener for the first
		// row, as a tap would.
		home.performItemClick(row(home, 0), 0, 0);
		Intent intent = started(main);
		// The tap must open SelectAct. The same intent then builds it, so whatever the home screen
		// put in it reaches the screen under test.
		assertEquals(SelectAct.class.getName(), intent.getComponent().getClassName());
		SelectAct act = Robolectric.buildActivity(SelectAct.class, intent).setup().get();
		Date now = new Date();
		// The header is the yyyy年MM月 label, three spaces, then the amount due. 508.48 equals
		// 353.25 + 155.23, two of the amounts summed in the month-total test.
		await("this month", () -> text(act, R.id.textView111).equals(month(now, 0) + "   应还金额：508.48"));
		ListView bills = (ListView) act.findViewById(R.id.listViewSelect);
		assertEquals(2, bills.getAdapter().getCount());
		assertEquals("星辰 X8 手机 128G", text(row(bills, 0), R.id.textView1));
		assertEquals("4/12", text(row(bills, 0), R.id.textView2));
		// textView12 shows the following month's label and serves as the next-month button clicked
		// below.
		assertEquals(month(now, 1), text(act, R.id.textView12));

		act.findViewById(R.id.textView12).performClick();
		await("next month", () -> text(act, R.id.textView111).equals(month(now, 1) + "   应还金额：508.48"));
		// Advancing one month moves the first bill from period 4/12 to 5/12 and the button label
		// to the month after.
		assertEquals("5/12", text(row(bills, 0), R.id.textView2));
		assertEquals(month(now, 2), text(act, R.id.textView12));

		// SelectAct2 is built from the same intent and must open on the current month with the
		// same total.
		SelectAct2 act2 = Robolectric.buildActivity(SelectAct2.class, intent).setup().get();
		await("SelectAct2", () -> text(act2, R.id.textView111).equals(month(now, 0) + "   应还金额：508.48"));
	}

	@Test
	public void billRowOpensItsOrderAndRepayMovesTheBillToPaid() throws Exception {
		// Logs in through LoginAct and waits until the app reports a logged-in user.
		login("13912345678", "123456");
		// A manual order (an unbound account): three bills of 1000 + 30 from today.
		post("commitOrder", "type=1&productName=" + URLEncoder.encode("学习机", StandardCharsets.UTF_8)
				+ "&productPrice=3000&companyId=3&prePrice=0&loanCapital=3000&loanInterest=90&loanCount=3&firstRepayDate="
				+ DateUtils.formatDate("yyyy-MM-dd", new Date()));
		MainAct main = openHome();
		ListView home = homeList(main);
		// The manual order alone produces one home row.
		await("home row", () -> home.getAdapter().getCount() == 1);
		home.performItemClick(row(home, 0), 0, 0);
		SelectAct month = Robolectric.buildActivity(SelectAct.class, started(main)).setup().get();
		ListView monthBills = (ListView) month.findViewById(R.id.listViewSelect);
		// The first repayment date is today, so this month holds exactly one of the order's bills.
		await("month bills", () -> monthBills.getAdapter().getCount() == 1);
		monthBills.performItemClick(row(monthBills, 0), 0, 0);
		Intent intent = started(month);
		assertEquals(DetailOrderAct.class.getName(), intent.getComponent().getClassName());

		DetailOrderAct act = Robolectric.buildActivity(DetailOrderAct.class, intent).setup().get();
		View unpaidTab = act.findViewById(R.id.button1), paidTab = act.findViewById(R.id.button2);
		ListView list = (ListView) act.findViewById(R.id.listViewSelect);
		// The order screen starts with all three bills unpaid.
		await("order bills", () -> list.getAdapter().getCount() == 3);
		assertEquals("学习机", text(act, R.id.textView3));
		assertEquals(View.GONE, act.findViewById(R.id.textView1).getVisibility());
		assertEquals("3期", text(act, R.id.textView8));
		// The first bill is kept so it can be found later in the paid tab and in the local
		// database.
		OrderBill first = (OrderBill) list.getAdapter().getItem(0);

		// button2 on a bill row is the repay action; a repaid bill leaves the unpaid list.
		row(list, 0).findViewById(R.id.button2).performClick();
		await("repaid", () -> list.getAdapter().getCount() == 2);
		assertEquals("还款成功", lastToast());
		// LitePal's where takes string arguments, hence the billId joined with an empty string.
		assertTrue(DataSupport.where("billId=?", first.getBillId() + "").find(OrderBill.class).get(0).isPaid());
		assertEquals("1期", text(act, R.id.textView14));
		assertEquals("2期", text(act, R.id.textView8));
		// Two unpaid bills of 1000 + 30 remain, so 2 × 1030 = 2060.00 is left to pay.
		assertEquals("￥2060.00", text(act, R.id.textView7));
		// The tabs switch the list without a server round trip, so the counts are checked with no
		// await.
		paidTab.performClick();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(first.getBillId(), ((OrderBill) list.getAdapter().getItem(0)).getBillId());
		unpaidTab.performClick();
		assertEquals(2, list.getAdapter().getCount());
		// This month's only bill is paid: no next repayment date.
		MonthOrderListAct byCompany = Robolectric.buildActivity(MonthOrderListAct.class).setup().get();
		await("paid month", () -> ((ListView) byCompany.findViewById(R.id.listView)).getAdapter().getCount() == 2);
		assertEquals("下个还款日：", text(byCompany, R.id.tvPayDate));

		// CopyOfDetailOrderActbak, built from the same intent, must show the same product and the
		// two bills still unpaid.
		CopyOfDetailOrderActbak copy = Robolectric.buildActivity(CopyOfDetailOrderActbak.class, intent).setup().get();
		ListView copyList = (ListView) copy.findViewById(R.id.listViewSelect);
		await("copy screen", () -> copyList.getAdapter().getCount() == 2);
		assertEquals("学习机", text(copy, R.id.textView3));
	}

	@Test
	public void monthTotalOpensThisMonthsBillsByCompany() {
		MainAct main = home();
		bind(main, 1, "zhangsan", "lx123456", 1);
		bind(main, 2, "lisi", "yp123456", 2);
		// byyhTxt on the home screen opens the monthly list.
		main.findViewById(R.id.byyhTxt).performClick();
		Intent intent = started(main);
		assertEquals(MonthOrderListAct.class.getName(), intent.getComponent().getClassName());
		MonthOrderListAct act = Robolectric.buildActivity(MonthOrderListAct.class, intent).setup().get();
		ListView list = (ListView) act.findViewById(R.id.listView);
		// 353.25 (10th) + 155.23 (25th) + 243 (5th) + 530 (20th)
		await("month bills", () -> text(act, R.id.tvTotalPrice).equals("1281.48"));
		// Six rows: two company headers and four bills. The headers sit at rows 0 and 3.
		assertEquals(6, list.getAdapter().getCount());
		assertEquals("乐享分期", text(row(list, 0), R.id.textviwItem));
		assertEquals("优品分期", text(row(list, 3), R.id.textviwItem));
		assertEquals("现金借款", text(row(list, 5), R.id.textView1));
		// The expected next pay date is the 5th of this month, the earliest of the days 10, 25, 5
		// and 20. Check: 353.25 + 155.23 + 243 + 530 = 1281.48 for the total above.
		assertEquals("下个还款日：" + DateUtils.formatDate("MM", new Date()) + "月05日", text(act, R.id.tvPayDate));
	}

	@Test
	public void monthListShowsNoDataAndKeepsACompanyHeaderWithBills() throws Exception {
		MainAct main = home();
		MonthOrderListAct empty = Robolectric.buildActivity(MonthOrderListAct.class).setup().get();
		// Before any account is bound, the monthly list shows its no-data layout.
		await("no data", () -> empty.findViewById(R.id.notDataLayout).getVisibility() == View.VISIBLE);
		bind(main, 1, "zhangsan", "lx123456", 1);
		// Hand-entered accounts whose only bill falls next month: 乐享分期's after its bound
		// account, 速借钱包's before the one bound next.
		String next = DateUtils.formatDate("yyyy-MM-dd", DateUtils.nextMouth(new Date(), 1));
		// The loop body is the single post call, one manual order for each company id.
		for (int companyId : new int[] { 1, 4 })
			post("commitOrder", "type=2&productName=x&productPrice=100&companyId=" + companyId
					+ "&prePrice=&loanCapital=100&loanInterest=0&loanCount=1&firstRepayDate=" + next);
		bind(main, 4, "wangwu", "sj123456", 4);
		MonthOrderListAct act = Robolectric.buildActivity(MonthOrderListAct.class).setup().get();
		ListView list = (ListView) act.findViewById(R.id.listView);
		// Five rows, with company headers expected at rows 0 and 3 and a bill row labelled 消费借款 at
		// row 4.
		await("month bills", () -> list.getAdapter().getCount() == 5);
		assertEquals("乐享分期", text(row(list, 0), R.id.textviwItem));
		assertEquals("速借钱包", text(row(list, 3), R.id.textviwItem));
		assertEquals("消费借款", text(row(list, 4), R.id.textView1));
	}

	@Test
	public void dueBadgesFollowTheDaysLeft() {
		Context ctx = RuntimeEnvironment.getApplication();
		// Days left from today: overdue and today red, 1-3 yellow, later green.
		int[] days = { -2, 0, 3, 4 };
		String[] badges = { "逾期2天", "今天还款", "还剩3天", "还剩4天" };
		int[] colours = { R.drawable.type_red, R.drawable.type_red, R.drawable.type_yellow, R.drawable.type_green };
		int[] monthColours = { R.drawable.ic_red_o, R.drawable.ic_red_o, R.drawable.ic_yellow_o, R.drawable.ic_green_o };
		// Each case builds fresh adapters holding the one bill due days[i] from today, so no state
		// carries between cases.
		for (int i = 0; i < days.length; i++) {
			Calendar due = Calendar.getInstance();
			due.add(Calendar.DAY_OF_MONTH, days[i]);
			OrderBill bill = new OrderBill();
			bill.setRepaymentDate(DateUtils.formatDate("yyyy-MM-dd 00:00:00", due.getTime()));
			DetailOrderAdapter detail = new DetailOrderAdapter(ctx);
			detail.addAll(Collections.singletonList(bill));
			assertBadge(badges[i], colours[i], detail.getView(0, null, null), R.id.button1);
			// In bound mode the detail row shows its badge in TextView01 and hides button2.
			detail.setBounder(true);
			View boundRow = detail.getView(0, null, null);
			assertBadge(badges[i], colours[i], boundRow, R.id.TextView01);
			assertEquals(View.GONE, boundRow.findViewById(R.id.button2).getVisibility());
			OrderViewItem month = new OrderViewItem();
			month.orderBills = new ArrayList<OrderBillViewItem>(Collections.singletonList(new OrderBillViewItem()));
			month.orderBills.get(0).orderBill = bill;
			SelectedAdapter selected = new SelectedAdapter(ctx);
			selected.refreshData(month);
			assertBadge(badges[i], colours[i], selected.getView(0, null, null), R.id.button1);
			OrderBillItemForCurMonth item = new OrderBillItemForCurMonth();
			item.orderBill = bill;
			MonthOrderAdapter byCompany = new MonthOrderAdapter(ctx);
			byCompany.addAll(Collections.singletonList(item));
			// MonthOrderAdapter uses the ic_*_o drawables instead of the type_* ones.
			assertBadge(badges[i], monthColours[i], byCompany.getView(0, null, null), R.id.button1);
		}
	}

	private static void assertBadge(String text, int colour, View row, int id) {
		TextView badge = (TextView) row.findViewById(id);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals(text, badge.getText().toString());
		// The badge text is the failure message, so a wrong colour names its case.
		// getCreatedFromResId gives the resource the background was loaded from.
		assertEquals(text, colour, shadowOf(badge.getBackground()).getCreatedFromResId());
	}

	/**
	 * Label of the month ahead months after now, in the yyyy年MM月 form the screens show.
	 */
	private static String month(Date now, int ahead) {
		return DateUtils.formatDate("yyyy年MM月", DateUtils.nextMouth(now, ahead));
	}
}
