/*
 * Follows a push from broadcast to bill screen. After binding a seeded account, it builds a
 * NotificationBean for order LX100231's period-4 bill from database rows and sends it as JSON in
 * the com.pribenix.ZenviLix.PUSH broadcast. It expects one posted notification with the push text,
 * whose content intent opens DetailOrderAct. That screen, started with the same intent, must show
 * the order's unpaid bills, product name, order number, bound-state rows and the lender logo from
 * ImageLoader's memory cache.
 */
package com.zenvilix;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.pribenix.ZenviLix.R;
import com.zenvilix.bean.CompanyBean;
import com.zenvilix.bean.NotificationBean;
import com.zenvilix.bean.OrderBean;
import com.zenvilix.bean.OrderBill;
import com.zenvilix.viewController.main.DetailOrderAct;
import com.zenvilix.viewController.main.MainAct;

import java.util.List;

import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends SyncedTestCase {

	@Test
	public void pushedNoticeOpensThatBillWithLogoAndBoundStateFromTheDatabase() {
		MainAct main = home();
		// Binding company 1's seeded account, with one home row expected, syncs the order and
		// bills read below into the database.
		bind(main, 1, "zhangsan", "lx123456", 1);
		OrderBean order = DataSupport.where("orderNumber=?", "LX100231").find(OrderBean.class).get(0);
		// The bill is period 4 of that order; appending "" turns the int id into a string
		// argument.
		OrderBill bill = DataSupport.where("orderId=? and period=4", order.getOrderId() + "").find(OrderBill.class).get(0);
		NotificationBean notice = new NotificationBean();
		notice.pushContent = "乐享分期本月账单353.25元即将到期";
		notice.orderId = order.getOrderId();
		notice.billId = bill.getBillId();
		notice.accountId = order.getAccountId();
		notice.companyId = 1;
		Application app = RuntimeEnvironment.getApplication();
		// The bean travels as Gson JSON in the payload extra.
		app.sendBroadcast(new Intent("com.pribenix.ZenviLix.PUSH").putExtra("payload", new Gson().toJson(notice)));
		idle(0);

		List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(NotificationManager.class))
				.getAllNotifications();
		// Exactly one notification, so a repeated or extra post fails the test.
		assertEquals(1, posted.size());
		assertEquals(notice.pushContent, posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// getSavedIntent reads the Intent wrapped by the notification's PendingIntent.
		Intent open = shadowOf(posted.get(0).contentIntent).getSavedIntent();
		assertEquals(DetailOrderAct.class.getName(), open.getComponent().getClassName());

		// DetailOrderAct gets exactly that intent, so it sees only what the notification put into
		// it.
		DetailOrderAct act = Robolectric.buildActivity(DetailOrderAct.class, open).setup().get();
		ListView list = (ListView) act.findViewById(R.id.listViewSelect);
		// 12 periods, 3 paid.
		await("order bills", () -> list.getAdapter().getCount() == 9);
		assertEquals("星辰 X8 手机 128G", text(act, R.id.textView3));
		// Bound: the order number shows and rows carry the badge, not the repay button.
		assertEquals("订单号:LX100231", text(act, R.id.textView1));
		assertEquals(View.VISIBLE, act.findViewById(R.id.textView1).getVisibility());
		View row = row(list, 0);
		assertEquals(View.VISIBLE, row.findViewById(R.id.TextView01).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.button2).getVisibility());
		// Company 1 is the notice's companyId, so its stored logo URL is the one the screen should
		// load.
		String logo = DataSupport.where("companyId=?", "1").find(CompanyBean.class).get(0).getLogoUrl();
		ImageView img = (ImageView) act.findViewById(R.id.img);
		// Only a bitmap found in ImageLoader's memory cache under that URL counts, so any other
		// drawable in the view does not pass.
		await("lender logo", () -> img.getDrawable() instanceof BitmapDrawable
				&& MemoryCacheUtils.findCachedBitmapsForImageUri(logo, ImageLoader.getInstance().getMemoryCache())
						.contains(((BitmapDrawable) img.getDrawable()).getBitmap()));
	}
}
