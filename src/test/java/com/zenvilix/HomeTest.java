/*
 * Checks the home tab of MainAct logged out and logged in, and the switch to the other two tabs,
 * using inherited helpers to log in, bind lender accounts, post to the server and read text and
 * rows. The money totals and account rows come from orders and bills the app syncs into the
 * LitePal database. Two tests change server state with post and then expect the home screen to
 * show it, either after a pull-to-refresh or on a fresh open. Dates are computed from today with
 * DateUtils, so the expectations follow the clock.
 */
package com.zenvilix;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.pribenix.ZenviLix.R;
import com.zenvilix.bean.OrderBean;
import com.zenvilix.bean.OrderBill;
import com.zenvilix.utils.DateUtils;
import com.zenvilix.viewController.main.MainAct;
import com.zenvilix.viewController.more.MyInfoActivity;
import com.zenvilix.viewController.selectedSale.SelectSaleFragment;
import com.zenvilix.viewController.goodWebs.GoodWebsFragment;

import java.util.Date;

import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class HomeTest extends SyncedTestCase {

	@Test
	public void openShowsLoggedOutHomeAndTheOtherTabs() {
		MainAct main = Robolectric.buildActivity(MainAct.class).setup().get();
		// Logged out, the header shows 未登录 with both totals at zero, and inLayout stays visible.
		assertEquals("未登录", text(main, R.id.nickName));
		assertEquals("￥0.00", text(main, R.id.zongxiaofeiTxt));
		assertEquals("￥0.00", text(main, R.id.byyhTxt));
		assertEquals(View.VISIBLE, main.findViewById(R.id.inLayout).getVisibility());

		main.findViewById(R.id.tabJingxuan).performClick();
		// Running the pending main-looper work commits the tab switch before tab() looks the
		// fragment up by tag.
		idle(0);
		Fragment sale = tab(main, 1);
		assertTrue(sale instanceof SelectSaleFragment);
		ListView products = (ListView) sale.getView().findViewById(R.id.listViewMain);
		// The footer views are subtracted, so a loading footer on its own does not satisfy the
		// wait.
		await("product rows", () -> products.getCount() - products.getFooterViewsCount() > 0);
		// Switching tabs hides the earlier fragment instead of removing it, so it is still found
		// by its tag.
		assertTrue(tab(main, 0).isHidden());

		main.findViewById(R.id.tabWebs).performClick();
		idle(0);
		Fragment webs = tab(main, 2);
		assertTrue(webs instanceof GoodWebsFragment);
		GridView grid = (GridView) webs.getView().findViewById(R.id.gridView1);
		await("site grid", () -> grid.getAdapter().getCount() > 0);
		assertTrue(sale.isHidden());
	}

	@Test
	public void profileShowsServerNicknameAndLogsOut() {
		MainAct main = home();
		// A stale local nickname is set first, so the wait proves the profile screen shows the
		// server's value instead.
		FQApp.getInstance().setUser_nickName("旧昵称");
		main.findViewById(R.id.nickName).performClick();
		MyInfoActivity info = Robolectric.buildActivity(MyInfoActivity.class, started(main)).setup().get();
		await("profile", () -> text(info, R.id.nickName).equals("用户5678"));
		assertEquals("推荐人：无", text(info, R.id.referer));

		info.findViewById(R.id.logoutBtn).performClick();
		assertFalse(FQApp.getInstance().isLogin());
		assertTrue(info.isFinishing());
		// The logout reaches MainAct asynchronously, hence the wait. Afterwards inLayout is shown
		// and the account list is hidden.
		await("home logged out", () -> text(main, R.id.nickName).equals("未登录"));
		assertEquals(View.VISIBLE, main.findViewById(R.id.inLayout).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.swipe_container).getVisibility());
	}

	@Test
	public void homeListsBoundAccountWithTotalsAndRefreshResyncs() throws Exception {
		MainAct main = home();
		bind(main, 1, "zhangsan", "lx123456", 1);
		ListView list = homeList(main);
		// 4999 + 899 bought; unpaid this month 353.25 (10th) + 155.23 (25th).
		assertEquals("￥5,898", text(main, R.id.zongxiaofeiTxt));
		// The header drops the fraction of 353.25 + 155.23 = 508.48, while the row below keeps it
		// to two places.
		assertEquals("￥508", text(main, R.id.byyhTxt));
		View row = row(list, 0);
		assertEquals("乐享分期", text(row, R.id.textView1));
		assertEquals("508.48", text(row, R.id.textView4));
		// The earliest unpaid bill is last month's 25th (overdue).
		String lastMonth = DateUtils.formatDate("MM", DateUtils.nextMouth(new Date(), -1));
		assertEquals(lastMonth + "-25", text(row, R.id.textView10));

		// The 10th's bill is paid on another device; pulling the list down fetches it.
		String month = DateUtils.formatDate("yyyy-MM", new Date());
		// The bill due on this month's 10th is found by a LIKE on its yyyy-MM-10 prefix. Its order
		// gives the accountId that commitBill needs.
		OrderBill bill = DataSupport.where("repaymentDate like ?", month + "-10%").find(OrderBill.class).get(0);
		int accountId = DataSupport.where("orderId=?", bill.getOrderId() + "").find(OrderBean.class).get(0).getAccountId();
		post("commitBill", "accountId=" + accountId + "&billId=" + bill.getBillId());
		pullToRefresh(main);
		// Once that bill is paid, only 155.23 is left unpaid, shown as ￥155 in the header and in
		// full in the row.
		await("resync", () -> text(main, R.id.byyhTxt).equals("￥155"));
		assertEquals("155.23", text(row(list, 0), R.id.textView4));
		// The resync also marks the local copy of the bill as paid.
		assertTrue(DataSupport.where("billId=?", bill.getBillId() + "").find(OrderBill.class).get(0).isPaid());
	}

	@Test
	public void accountRowsFollowTheNextRepaymentDateAndUnboundLimitsAreUnknown() throws Exception {
		login("13912345678", "123456");
		// Made in this order: 优品分期 (next due the 5th), 学易贷 with nothing left to repay, 惠购白条 due next month.
		post("bindAccount", "companyId=2&name=lisi&password=yp123456");
		String today = DateUtils.formatDate("yyyy-MM-dd", new Date());
		// A one-period order of 100 with no interest. Only companyId and the first repayment date
		// vary between the two posts.
		String order = "type=2&productName=x&productPrice=100&prePrice=&loanCapital=100&loanInterest=0&loanCount=1";
		post("commitOrder", order + "&companyId=3&firstRepayDate=" + today);
		// The fresh server's second account; its bill follows lisi's 24 + 6.
		post("commitBill", "accountId=2&billId=31");
		post("commitOrder", order + "&companyId=5&firstRepayDate="
				+ DateUtils.formatDate("yyyy-MM-dd", DateUtils.nextMouth(new Date(), 1)));
		ListView list = homeList(openHome());
		await("three accounts", () -> list.getAdapter().getCount() == 3);
		// Rows follow the next repayment date: due this month first, then next month, and the
		// account with nothing left to repay last.
		assertEquals("优品分期 惠购白条 学易贷", text(row(list, 0), R.id.textView1) + " "
				+ text(row(list, 1), R.id.textView1) + " " + text(row(list, 2), R.id.textView1));
		assertEquals("分期额度：15000", text(row(list, 0), R.id.textView2));
		// The last account came from committing an order, not from binding, so its limit is
		// unknown.
		assertEquals("分期额度：未知", text(row(list, 2), R.id.textView2));
	}

	private static Fragment tab(MainAct main, int index) {
		// Tab fragments are tagged main_tab_ plus their index, so a hidden tab is still found
		// here.
		return main.getSupportFragmentManager().findFragmentByTag("main_tab_" + index);
	}
}
