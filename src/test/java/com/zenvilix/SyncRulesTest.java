/*
 * Checks how synced server data is stored. One test binds two seeded accounts and shows that a
 * later sync replaces accounts, orders and bills, keeps the company catalogue, and drops a
 * local-only bill. It also shows that the sync timestamp moves only after the writes succeed,
 * using a SQLite trigger to make bill inserts fail. The rest call saveIncrementalUpdating on
 * AccountBean, OrderBean and OrderBill directly: states 0 and 1 save, 2 updates, 3 deletes along
 * with dependent orders and bills. Each returns the number of beans handled, and a failing row
 * rolls back its whole batch.
 */
package com.zenvilix;

import com.pribenix.ZenviLix.R;
import com.zenvilix.bean.AccountBean;
import com.zenvilix.bean.CompanyBean;
import com.zenvilix.bean.OrderBean;
import com.zenvilix.bean.OrderBill;
import com.zenvilix.utils.DateUtils;
import com.zenvilix.viewController.main.MainAct;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.litepal.exceptions.DataSupportException;
import org.litepal.tablemanager.Connector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class SyncRulesTest extends SyncedTestCase {

	@Test
	public void syncReplacesChangedTablesKeepsUnchangedOnesAndStoresTheTimestampLast() throws Exception {
		MainAct main = home();
		bind(main, 1, "zhangsan", "lx123456", 1);
		// An empty where clause finds every row.
		int companies = DataSupport.where("").find(CompanyBean.class).size();
		assertTrue(companies > 0);
		// Bill 9999 exists only locally; the sync below must remove it.
		OrderBill stray = bill(9999, 9999, false);
		stray.save();
		long before = FQApp.getInstance().getSyncTimestamp();

		// Accounts, orders and bills changed; the catalogue did not, so its list comes back empty.
		bind(main, 2, "lisi", "yp123456", 2);
		assertEquals(companies, DataSupport.where("").find(CompanyBean.class).size());
		assertEquals(2, DataSupport.where("").find(AccountBean.class).size());
		// Bills from the orders of both bound accounts, 48 in all.
		assertEquals(12 + 6 + 24 + 6, DataSupport.where("").find(OrderBill.class).size());
		assertTrue(DataSupport.where("billId=9999").find(OrderBill.class).isEmpty());
		long synced = FQApp.getInstance().getSyncTimestamp();
		assertTrue(synced > before);
		assertEquals("￥1,281", text(main, R.id.byyhTxt));

		// A sync whose bills cannot be written keeps the old timestamp, so the next one fetches them again.
		OrderBill tenth = DataSupport.where("repaymentDate like ?", DateUtils.formatDate("yyyy-MM", new Date()) + "-10%")
				.find(OrderBill.class).get(0);
		// Paying it from outside makes the server's copy differ from the local one.
		post("commitBill", "accountId=" + DataSupport.where("companyId=1").find(AccountBean.class).get(0).getAccountId()
				+ "&billId=" + tenth.getBillId());
		// Aborts every insert into orderbill, so the next sync's bill write fails.
		Connector.getDatabase().execSQL("create trigger no_bills before insert on orderbill begin select raise(abort, 'disk full'); end");
		pullToRefresh(main);
		await("failed sync", () -> text(main, R.id.byyhTxt).equals("￥0"));
		// The timestamp stays at the last good sync, so the retry asks again for the bill paid
		// since then.
		assertEquals(synced, FQApp.getInstance().getSyncTimestamp());
		Connector.getDatabase().execSQL("drop trigger no_bills");
		pullToRefresh(main);
		// After dropping the trigger the retry succeeds and the total becomes ￥928.
		await("retried sync", () -> text(main, R.id.byyhTxt).equals("￥928"));
		assertTrue(DataSupport.where("billId=?", tenth.getBillId() + "").find(OrderBill.class).get(0).isPaid());
		assertTrue(FQApp.getInstance().getSyncTimestamp() > synced);
	}

	@Test
	public void accountBatchSavesUpdatesAndDeletesWithItsOrdersAndBills() {
		// States 1 and 0 both count as saves, so both accounts are stored.
		assertEquals(2, AccountBean.saveIncrementalUpdating(Arrays.asList(account(1, "甲", 1), account(2, "乙", 0))));
		// Order 10 and bill 100 belong to account 1; order 20 and bill 200 belong to account 2.
		order(10, 1).save();
		order(20, 2).save();
		bill(100, 10, false).save();
		bill(200, 20, false).save();
		// State 1 again updates the same user's account in place.
		AccountBean.saveIncrementalUpdating(Arrays.asList(account(1, "甲2", 1)));
		assertEquals("甲2", accounts().get(0).getName());

		// Changes and deletions come as objects built from the server reply, never read from the database.
		assertEquals(2, AccountBean.saveIncrementalUpdating(Arrays.asList(account(2, "乙2", 2), account(1, "甲", 3))));
		List<AccountBean> left = accounts();
		assertEquals(1, left.size());
		assertEquals("乙2", left.get(0).getName());
		assertTrue(DataSupport.where("accountId=1").find(OrderBean.class).isEmpty());
		assertTrue(DataSupport.where("orderId=10").find(OrderBill.class).isEmpty());
		assertEquals(1, DataSupport.where("orderId=20").find(OrderBill.class).size());
	}

	@Test
	public void orderAndBillBatchesSaveUpdateAndDelete() {
		// o2 keeps the default state, which still saves.
		OrderBean o1 = order(10, 1), o2 = order(20, 1);
		o1.state = 1;
		assertEquals(2, OrderBean.saveIncrementalUpdating(Arrays.asList(o1, o2)));
		OrderBill b1 = bill(100, 10, false), b2 = bill(101, 10, false), b3 = bill(200, 20, false);
		b1.state = 1;
		assertEquals(3, OrderBill.saveIncrementalUpdating(Arrays.asList(b1, b2, b3)));

		OrderBill paid = bill(101, 10, true), dropped = bill(100, 10, false);
		paid.state = 2;
		dropped.state = 3;
		// State 2 marks bill 101 paid and state 3 deletes bill 100, leaving one bill on order 10.
		assertEquals(2, OrderBill.saveIncrementalUpdating(Arrays.asList(paid, dropped)));
		List<OrderBill> bills = DataSupport.where("orderId=10").find(OrderBill.class);
		assertEquals(1, bills.size());
		assertTrue(bills.get(0).isPaid());

		OrderBean renamed = order(10, 1), closed = order(20, 1);
		renamed.setProductName("改名");
		renamed.state = 2;
		closed.state = 3;
		// Closing order 20 also deletes its bill 200, so only bill 101 remains in the table.
		assertEquals(2, OrderBean.saveIncrementalUpdating(Arrays.asList(renamed, closed)));
		List<OrderBean> orders = DataSupport.where("").find(OrderBean.class);
		assertEquals(1, orders.size());
		assertEquals("改名", orders.get(0).getProductName());
		assertTrue(DataSupport.where("orderId=20").find(OrderBill.class).isEmpty());
		assertEquals(1, DataSupport.where("").find(OrderBill.class).size());
	}

	@Test
	public void aFailingRowRollsBackTheWholeBatch() {
		AccountBean.saveIncrementalUpdating(Arrays.asList(account(1, "甲", 1)));
		// Each trigger aborts an insert whose id is negative, on the lowercase table names the SQL
		// uses.
		for (String[] t : new String[][] { { "accountbean", "accountid" }, { "orderbean", "orderid" }, { "orderbill", "billid" } }) {
			Connector.getDatabase().execSQL("create trigger bad_" + t[0] + " before insert on " + t[0] + " when new." + t[1]
					+ " < 0 begin select raise(abort, 'bad row'); end");
		}
		try {
			// Updating account 1 and adding account 2 come before the bad row, yet both are
			// undone.
			AccountBean.saveIncrementalUpdating(Arrays.asList(account(1, "甲2", 1), account(2, "乙", 1), account(-1, "坏", 1)));
			fail("accounts");
		} catch (DataSupportException expected) {
		}
		assertEquals(1, accounts().size());
		assertEquals("甲", accounts().get(0).getName());
		try {
			// Order 10 precedes the bad row but is not kept.
			OrderBean.saveIncrementalUpdating(Arrays.asList(order(10, 1), order(-1, 1)));
			fail("orders");
		} catch (DataSupportException expected) {
		}
		assertTrue(DataSupport.where("").find(OrderBean.class).isEmpty());
		try {
			// Bill 100 precedes the bad row but is not kept.
			OrderBill.saveIncrementalUpdating(Arrays.asList(bill(100, 10, true), bill(-1, 10, false)));
			fail("bills");
		} catch (DataSupportException expected) {
		}
		assertTrue(DataSupport.where("").find(OrderBill.class).isEmpty());
	}

	private static List<AccountBean> accounts() {
		return DataSupport.where("").find(AccountBean.class);
	}

	/**
	 * state is a public field set directly; there is no setter call here.
	 */
	private static AccountBean account(int accountId, String name, int state) {
		AccountBean a = new AccountBean();
		a.setAccountId(accountId);
		a.setName(name);
		a.state = state;
		return a;
	}

	private static OrderBean order(int orderId, int accountId) {
		OrderBean o = new OrderBean();
		o.setOrderId(orderId);
		o.setAccountId(accountId);
		o.setProductName("商品" + orderId);
		return o;
	}

	/**
	 * Only the id, order id and paid flag are set; state keeps its default.
	 */
	private static OrderBill bill(int billId, int orderId, boolean paid) {
		OrderBill b = new OrderBill();
		b.setBillId(billId);
		b.setOrderId(orderId);
		b.setPaid(paid);
		return b;
	}
}
