/*
 * Turns a push broadcast into a bill notification. onReceive ignores other actions and empty or
 * unreadable payloads. It copies the notice's company, account, order and bill IDs into an
 * OrderBillViewItem marked isNotifiy and wraps that in an intent that opens DetailOrderAct. The
 * bill ID is both the PendingIntent request code and the notification ID, so a second notice for
 * the same bill replaces the first one and its extras, while different bills stay separate.
 */
package com.zenvilix.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.google.gson.Gson;
import com.zenvilix.bean.NotificationBean;
import com.zenvilix.bean.OrderBillViewItem;
import com.zenvilix.utils.Utils;
import com.zenvilix.viewController.main.DetailOrderAct;
import com.pribenix.ZenviLix.R;

import org.dorvivia.lib.app.LogCat;

/**
 * 推送账单提醒：payload 为 NotificationBean 的 JSON，点击通知打开该账单的详情。
 */
public class PushReceiver extends BroadcastReceiver {
	public static final String ACTION_PUSH = "com.pribenix.ZenviLix.PUSH";
	public static final String EXTRA_PAYLOAD = "payload";
	private static final String CHANNEL_ID = "bill_notice";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null || !ACTION_PUSH.equals(intent.getAction()))
			return;
		String payload = intent.getStringExtra(EXTRA_PAYLOAD);
		if (Utils.isEmpty(payload))
			return;
		NotificationBean notice;
		try {
			// Malformed JSON throws and is logged together with the payload. If blank text gets
			// past the empty check, Gson returns null for it, and the null check below catches
			// that.
			notice = new Gson().fromJson(payload, NotificationBean.class);
		} catch (Exception e) {
			LogCat.e("push payload error: " + payload, e);
			return;
		}
		if (notice == null)
			return;

		// DetailOrderAct looks the logo and bound state up itself when isNotifiy is set.
		OrderBillViewItem item = new OrderBillViewItem();
		item.isNotifiy = true;
		item.companyId = notice.companyId;
		item.accountId = notice.accountId;
		item.setOrderId(notice.orderId);
		item.setBillId(notice.billId);
		Bundle b = new Bundle();
		b.putSerializable("orderbill", item);
		// accountId is also put as its own int extra, beside the serialised item.
		b.putInt("accountId", notice.accountId);
		Intent open = new Intent(context, DetailOrderAct.class);
		open.putExtras(b);
		// Required because a receiver's context has no activity task to start the screen in.
		open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The bill id keeps one pending intent per bill, so a later notice does not overwrite the
		// extras of an earlier one.
		PendingIntent pi = PendingIntent.getActivity(context, notice.billId, open,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (nm == null)
			return;
		String title = context.getString(R.string.app_name);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Creating a channel that already exists does not reset the user's settings for it, so
			// repeating this on every push does no harm.
			nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "账单提醒",
					NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		builder.setSmallIcon(R.drawable.ic_launcher).setContentTitle(title)
				.setContentText(notice.pushContent).setTicker(notice.pushContent)
				.setContentIntent(pi).setAutoCancel(true);
		// Before Jelly Bean the builder has no build method, and getNotification produces the same
		// notification.
		Notification notification = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? builder.build() : builder.getNotification();
		nm.notify(notice.billId, notification);
	}
}
