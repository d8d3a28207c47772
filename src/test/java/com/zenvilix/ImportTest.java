/*
 * Follows the "+" import flow from MainAct. ImportOrderAct offers two entries: binding a lender
 * site, through SelectWebAct and then EditWeb, or entering an order by hand in AddCostomOrderAct,
 * which uses SelectWebAct as a picker for a result. Each test clicks, reads the next started
 * Intent from the Robolectric shadow, and builds the following screen from it. Outcomes are
 * checked through toasts, finishing screens, the home list, and the orders and bills the app
 * writes to the LitePal database. These arrive asynchronously, so awaitBills waits for them.
 */
package com.zenvilix;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pribenix.ZenviLix.R;
import com.zenvilix.bean.OrderBean;
import com.zenvilix.bean.OrderBill;
import com.zenvilix.utils.DateUtils;
import com.zenvilix.viewController.main.AddCostomOrderAct;
import com.zenvilix.viewController.main.EditWeb;
import com.zenvilix.viewController.main.ImportOrderAct;
import com.zenvilix.viewController.main.MainAct;
import com.zenvilix.viewController.main.SelectWebAct;
import com.zenvilix.viewController.more.LoginAct;
import com.zenvilix.viewController.selectedSale.PayWebView;

import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The "+" entry, binding a lender site, entering an order by hand. */
public class ImportTest extends AppTestCase {

	@Test
	public void plusOpensImportWhoseEntriesNeedLogin() {
		MainAct main = Robolectric.buildActivity(MainAct.class).setup().get();
		main.findViewById(R.id.btnAdd).performClick();
		Intent toImport = shadowOf(main).getNextStartedActivity();
		// Logged out, both entries route to LoginAct instead of their own screens.
		assertStarted(ImportOrderAct.class, toImport);
		ImportOrderAct imp = Robolectric.buildActivity(ImportOrderAct.class, toImport).setup().get();
		imp.findViewById(R.id.fenqidaoLayout).performClick();
		assertStarted(LoginAct.class, shadowOf(imp).getNextStartedActivity());
		imp.findViewById(R.id.shoudongLayout).performClick();
		assertStarted(LoginAct.class, shadowOf(imp).getNextStartedActivity());
		login("13900000007", "123456");
		// The login closes the screens registered with ActManager on the way to it.
		assertTrue(imp.isFinishing());

		// A second ImportOrderAct is built from the same Intent because the login finished the
		// first one.
		imp = Robolectric.buildActivity(ImportOrderAct.class, toImport).setup().get();
		imp.findViewById(R.id.fenqidaoLayout).performClick();
		assertStarted(SelectWebAct.class, shadowOf(imp).getNextStartedActivity());
		imp.findViewById(R.id.shoudongLayout).performClick();
		assertStarted(AddCostomOrderAct.class, shadowOf(imp).getNextStartedActivity());
	}

	@Test
	public void bindingASiteImportsItsOrders() {
		// The home list is captured before binding, so a new row there comes from the sync the
		// bind triggers.
		ListView home = loggedInHome();
		ImportOrderAct imp = Robolectric.buildActivity(ImportOrderAct.class).setup().get();
		imp.findViewById(R.id.fenqidaoLayout).performClick();
		SelectWebAct select = Robolectric.buildActivity(SelectWebAct.class,
				shadowOf(imp).getNextStartedActivity()).setup().get();
		ListView sites = (ListView) select.findViewById(R.id.listView1);
		// Only three sites can be bound, while the manual picker below lists five.
		await("bindable sites", () -> sites.getAdapter().getCount() == 3);
		sites.performItemClick(null, 0, 0);
		Intent toEdit = shadowOf(select).getNextStartedActivity();
		assertStarted(EditWeb.class, toEdit);
		// Row 0 passes companyId 1 and the site's logo path to EditWeb.
		assertEquals(1, toEdit.getIntExtra("companyId", 0));
		assertTrue(toEdit.getStringExtra("companyLogo").endsWith(".png"));

		EditWeb edit = Robolectric.buildActivity(EditWeb.class, toEdit).setup().get();
		type(edit, R.id.evName, "zhangsan");
		type(edit, R.id.evPws, "lx123456");
		edit.findViewById(R.id.improtBtn).performClick();
		// EditWeb finishing itself marks a successful bind, and the two screens before it are
		// finished too.
		await("bind", edit::isFinishing);
		assertEquals("导入成功", lastToast());
		assertTrue(select.isFinishing());
		assertTrue(imp.isFinishing());
		// REFRESH_ALL makes the home tab sync again: the new account and its two orders arrive.
		await("home reload", () -> home.getAdapter().getCount() == 1);
		// accountId above zero selects only orders tied to a bound account.
		assertEquals(2, DataSupport.where("accountId>0").find(OrderBean.class).size());
	}

	@Test
	public void bindRefusalsAndTerms() {
		login("13900000008", "123456");
		Intent intent = new Intent().putExtra("companyId", 2).putExtra("companyLogo", "");
		EditWeb edit = Robolectric.buildActivity(EditWeb.class, intent).setup().get();
		// With an empty user name the screen refuses by itself. The field error is set and no
		// toast appears.
		EditText name = type(edit, R.id.evName, "");
		type(edit, R.id.evPws, "yp123456");
		edit.findViewById(R.id.improtBtn).performClick();
		// 300 ms gives any reply time to arrive, so the null toast shows that none was sent back.
		idle(300);
		assertEquals("用户名不能为空", name.getError().toString());
		assertNull(lastToast());

		name.setText("lisi");
		type(edit, R.id.evPws, "wrong");
		edit.findViewById(R.id.improtBtn).performClick();
		// A wrong password comes back as a server toast, and EditWeb stays open for another try.
		await("refusal", () -> "用户名或密码错误".equals(lastToast()));
		assertFalse(edit.isFinishing());

		edit.findViewById(R.id.textView1).performClick();
		Intent terms = shadowOf(edit).getNextStartedActivity();
		assertStarted(PayWebView.class, terms);
		// The terms page URL is the host string resource plus the app/terms.html path.
		assertEquals(edit.getString(R.string.host) + "app/terms.html", terms.getStringExtra("prdUrl"));
	}

	@Test
	public void handEnteredShoppingOrderReachesTheDatabase() {
		loggedInHome();
		AddCostomOrderAct add = Robolectric.buildActivity(AddCostomOrderAct.class).setup().get();
		// rlselect starts SelectWebAct for a result, and pickCompany completes that round trip.
		add.findViewById(R.id.rlselect).performClick();
		pickCompany(add, 1);
		assertEquals("优品分期", ((TextView) add.findViewById(R.id.TextView06)).getText().toString());
		// Price 3000, down payment 600, loan 2400, interest 120 and 12 periods give (2400 + 120) /
		// 12 = 210 per bill, the value checked below.
		type(add, R.id.textView2, "星辰 X8 手机");
		type(add, R.id.TextView04, "3000");
		type(add, R.id.TextView08, "600");
		type(add, R.id.TextView01, "2400");
		type(add, R.id.TextView10, "120");
		type(add, R.id.TextView14, "12");
		add.findViewById(R.id.button1).performClick();
		await("commit", add::isFinishing);
		assertEquals("记账成功", lastToast());

		List<OrderBill> bills = awaitBills("星辰 X8 手机", 12);
		OrderBean order = DataSupport.where("productName=?", "星辰 X8 手机").find(OrderBean.class).get(0);
		// An order from the shopping form is type 1. The loan form below gives type 2.
		assertEquals(1, order.getOrderType());
		assertEquals(600, order.getInitialPayment());
		assertEquals(210f, bills.get(0).getRepaymentAmount(), 0.001);
		// With no date entered, the first instalment falls due today.
		assertTrue(bills.get(0).getRepaymentDate().startsWith(DateUtils.formatDate("yyyy-MM-dd", new Date())));
	}

	@Test
	public void loanTabAndEmptyFields() {
		loggedInHome();
		AddCostomOrderAct add = Robolectric.buildActivity(AddCostomOrderAct.class).setup().get();
		// With every field empty, the first check to fail is the one on the product name.
		add.findViewById(R.id.button1).performClick();
		// The screen's own message; nothing goes to the server, whose reply would replace it.
		idle(300);
		assertEquals("商品名称不正确", lastToast());
		assertFalse(add.isFinishing());

		// btnjiekuan swaps the shopping form for the loan form, which has its own fields and
		// submit button.
		add.findViewById(R.id.btnjiekuan).performClick();
		assertEquals(View.VISIBLE, add.findViewById(R.id.jiekuan).getVisibility());
		assertEquals(View.GONE, add.findViewById(R.id.fenqigouwu).getVisibility());
		// The period count is left empty, so the checks run in order: periods first, then the
		// platform.
		type(add, R.id.TextView25, "现金借款");
		type(add, R.id.TextView30, "5000");
		type(add, R.id.TextView29, "5000");
		type(add, R.id.TextView23, "300");
		add.findViewById(R.id.Button01).performClick();
		idle(300);
		assertEquals("分期数不正确", lastToast());
		type(add, R.id.TextView20, "6");
		add.findViewById(R.id.Button01).performClick();
		idle(300);
		assertEquals("请选择分期平台", lastToast());
		add.findViewById(R.id.rlselect1).performClick();
		// Position 3 of the five manual-import sites fills TextView18.
		pickCompany(add, 3);
		assertEquals("速借钱包", ((TextView) add.findViewById(R.id.TextView18)).getText().toString());
		add.findViewById(R.id.Button01).performClick();
		await("commit", add::isFinishing);
		// Six periods give six bills.
		awaitBills("现金借款", 6);
		assertEquals(2, DataSupport.where("productName=?", "现金借款").find(OrderBean.class).get(0).getOrderType());
	}

	/** Logs in and opens the home tab, waiting for its first sync. */
	private ListView loggedInHome() {
		login("13900000009", "123456");
		MainAct main = Robolectric.buildActivity(MainAct.class).setup().get();
		// A sync timestamp above zero shows that the first sync has finished.
		await("first sync", () -> FQApp.getInstance().getSyncTimestamp() > 0);
		return (ListView) main.findViewById(R.id.listViewMain);
	}

	/** Opens the picker AddCostomOrderAct asked for, taps a site and hands the result back. */
	private static void pickCompany(Activity caller, int position) {
		// The Intent comes with its request. The code extra tells SelectWebAct it is picking for
		// AddCostomOrderAct.
		Intent pick = shadowOf(caller).getNextStartedActivityForResult().intent;
		assertEquals(AddCostomOrderAct.AddCostomOrderActCode, pick.getIntExtra("code", 0));
		SelectWebAct select = Robolectric.buildActivity(SelectWebAct.class, pick).setup().get();
		ListView sites = (ListView) select.findViewById(R.id.listView1);
		await("manual-import sites", () -> sites.getAdapter().getCount() == 5);
		sites.performItemClick(null, position, position);
		// The picker finishes itself right after the tap, having set its result.
		assertTrue(select.isFinishing());
		// Robolectric does not pass results between separately built activities, so the picker's
		// result code and Intent are handed to the caller by hand.
		shadowOf(caller).receiveResult(pick, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
	}

	private static List<OrderBill> awaitBills(String productName, int count) {
		// Waits first for exactly one order with the name, then, by its orderId, for count bills.
		// They are returned by period, so index 0 is the first instalment.
		await("order in database", () -> DataSupport.where("productName=?", productName).find(OrderBean.class).size() == 1);
		String orderId = DataSupport.where("productName=?", productName).find(OrderBean.class).get(0).getOrderId() + "";
		await("bills in database", () -> DataSupport.where("orderId=?", orderId).find(OrderBill.class).size() == count);
		return DataSupport.where("orderId=?", orderId).order("period").find(OrderBill.class);
	}

	private static EditText type(Activity act, int id, String text) {
		EditText field = (EditText) act.findViewById(id);
		field.setText(text);
		return field;
	}

	private static void assertStarted(Class<?> screen, Intent intent) {
		assertEquals(screen.getName(), intent.getComponent().getClassName());
	}
}
