/*
 * Pins down the library behaviour the screens rely on: ALDHttpRequest's form posting, status
 * mapping, multipart encoding and gzip decoding; EncryptUtil's MD5 helpers; BaseActivity's
 * annotation injection, dialogs, toasts and back button; the Observable hub's delivery to the
 * current observer or to all; and VerifyUtils, Utils.textSpan and ShareBean parsing. The HTTP test
 * runs a JDK HttpServer on a free loopback port that writes the request's Content-Type and body
 * back into its reply. What the client sent can then be asserted from the returned text. Host is a
 * small BaseActivity subclass for the injection, dialog and toast checks.
 */
package com.zenvilix;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pribenix.ZenviLix.R;
import com.sun.net.httpserver.HttpServer;
import com.zenvilix.bean.CategorySortBean;
import com.zenvilix.bean.ShareBean;
import com.zenvilix.net.Result;
import com.zenvilix.utils.Utils;
import com.zenvilix.utils.VerifyUtils;
import com.zenvilix.viewController.more.ShareEnum;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import org.dorvivia.lib.app.BaseActivity;
import org.dorvivia.lib.net.ALDHttpRequest;
import org.dorvivia.lib.net.FileItem;
import org.dorvivia.lib.observer.Observable;
import org.dorvivia.lib.observer.Observer;
import org.dorvivia.lib.security.EncryptUtil;
import org.dorvivia.lib.xutils.view.ResType;
import org.dorvivia.lib.xutils.view.annotation.ContentView;
import org.dorvivia.lib.xutils.view.annotation.ResInject;
import org.dorvivia.lib.xutils.view.annotation.ViewInject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The library calls whose rules the screens rest on. */
public class LibraryTest extends AppTestCase {

	@Test
	public void httpRequestFormStatusesAndMultipart() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		HashMap<String, String> form = new HashMap<String, String>();
		form.put("categorySortId", "1");
		form.put("categoryId", "101");
		// A form post to the app's own host. Code 0 marks success, and the reply holds two
		// criteria groups.
		Result reply = Result.parse(new ALDHttpRequest(context).request(
				context.getString(R.string.host) + "api/getFilterCriteria", form, null));
		assertEquals(0, reply.code);
		assertEquals(2, reply.toArray(CategorySortBean.class, "criterias").size());

		// A server on this machine that answers /status/N with N and echoes the body of /echo.
		HttpServer tiny = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		tiny.createContext("/", ex -> {
			String path = ex.getRequestURI().getPath();
			// ISO-8859-1 maps each byte to one char and back, so the raw multipart bytes survive
			// the round trip into the reply text.
			byte[] body = ("type: " + ex.getRequestHeaders().getFirst("Content-Type") + "\n"
					+ new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1)).getBytes(StandardCharsets.ISO_8859_1);
			// The part after the 8-character "/status/" prefix is the status to answer with; every
			// other path gets 200.
			int status = path.startsWith("/status/") ? Integer.parseInt(path.substring(8)) : 200;
			ex.getResponseHeaders().set("Content-Type", "text/plain;charset=ISO-8859-1");
			// Only /gzip compresses the body and marks it with Content-Encoding.
			if (path.equals("/gzip")) {
				ByteArrayOutputStream zipped = new ByteArrayOutputStream();
				try (GZIPOutputStream out = new GZIPOutputStream(zipped)) {
					out.write(body);
				}
				body = zipped.toByteArray();
				ex.getResponseHeaders().set("Content-Encoding", "gzip");
			}
			// The exact length is sent, so the client reads a fixed-size body.
			ex.sendResponseHeaders(status, body.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		});
		tiny.start();
		try {
			String base = "http://127.0.0.1:" + tiny.getAddress().getPort() + "/";
			ALDHttpRequest http = new ALDHttpRequest(context);
			for (int status : new int[] { 400, 404, 500, 504, 403 }) {
				Result error = Result.parse(http.request(base + "status/" + status, form, null));
				// Every error gets the same message. 400, 404, 500 and 504 keep their number as
				// the code, while 403 reports 505.
				assertEquals(status == 403 ? 505 : status, error.code);
				assertEquals("服务器异常，请稍后再试！", error.msg);
			}

			File png = new File(context.getCacheDir(), "photo.png");
			try (FileOutputStream out = new FileOutputStream(png)) {
				// A 4x4 bitmap makes a small but real PNG file to upload.
				Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			HashMap<String, String> fields = new HashMap<String, String>();
			fields.put("phone", "13900000001");
			// Passing a FileItem makes the request multipart, and the file part goes out under the
			// field name pic.
			String sent = http.request(base + "echo", fields,
					new FileItem(FileItem.TYPE_IMAGE_PNG, "photo", png.getPath(), "png"));
			assertTrue(sent, sent.startsWith("type: multipart/form-data; boundary=" + ALDHttpRequest.BOUNDARY));
			assertTrue(sent, sent.contains("name=\"phone\"\r\n\r\n13900000001\r\n"));
			assertTrue(sent, sent.contains("name=\"pic\"; filename=\"photo.png\"\r\nContent-Type: image/png\r\n"));
			assertTrue(sent, sent.endsWith(ALDHttpRequest.END_MP_BOUNDARY));

			HashMap<String, Object> parts = new HashMap<String, Object>();
			// A list value becomes one part per element, each closed by the boundary.
			parts.put("ids", Arrays.asList(7, 9));
			parts.put("name", "lisi");
			sent = http.requestForm(base + "echo", parts);
			assertTrue(sent, sent.startsWith("type: multipart/form-data; boundary=" + ALDHttpRequest.BOUNDARY));
			assertTrue(sent, sent.contains("name=\"ids\"\r\n\r\n7\r\n--" + ALDHttpRequest.BOUNDARY));
			assertTrue(sent, sent.contains("name=\"ids\"\r\n\r\n9\r\n--" + ALDHttpRequest.BOUNDARY));
			assertTrue(sent, sent.contains("name=\"name\"\r\n\r\nlisi\r\n--" + ALDHttpRequest.BOUNDARY));
			// The gzip reply that the request's Accept-Encoding asks for reads as its text.
			sent = http.requestForm(base + "gzip", parts);
			assertTrue(sent, sent.contains("name=\"name\"\r\n\r\nlisi\r\n--" + ALDHttpRequest.BOUNDARY));
		} finally {
			// Stopping in finally frees the port even when an assertion fails.
			tiny.stop(0);
		}
	}

	@Test
	public void md5Digests() throws Exception {
		assertEquals("e10adc3949ba59abbe56e057f20f883e", EncryptUtil.md5Hex("123456"));
		// A digest starting with a zero keeps all 32 digits.
		assertEquals("02e74f10e0327ad868d138f2b4fdd6f0", EncryptUtil.md5Hex("27"));
		// Auto-login hashes the GBK bytes.
		assertEquals("d2293e30f0c964c5f6242486aa8a483c", EncryptUtil.md5HexForAutoLogin("密码"));
		// For ASCII text the GBK bytes equal the plain ones, so both helpers agree.
		assertEquals(EncryptUtil.md5Hex("123456"), EncryptUtil.md5HexForAutoLogin("123456"));
	}

	@Test
	public void injectionTitleLoadingAndToast() {
		Host host = Robolectric.buildActivity(Host.class).setup().get();
		assertTrue(host.shoudong instanceof View);
		assertEquals("宿主", host.title.getText().toString());
		// fenqidaoLayout holds no title_name_txt, so the lookup limited to that parent leaves the
		// field null.
		assertNull(host.titleInContent);
		assertEquals(host.getString(R.string.host), host.host);
		assertEquals(host.getResources().getColor(R.color.red), host.red);

		// showLoading("") shows a dialog that cannot be cancelled, with the default 请稍等... text.
		host.load();
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		assertFalse(shadowOf(loading).isCancelable());
		assertEquals("请稍等...", shadowOf((ProgressDialog) loading).getMessage().toString());
		host.dismissProgressDialog();
		assertFalse(loading.isShowing());
		host.showProgressDialog("正在导入");
		Dialog progress = ShadowDialog.getLatestDialog();
		// showProgressDialog makes a new, cancellable dialog with the given text.
		assertNotSame(loading, progress);
		assertTrue(shadowOf(progress).isCancelable());
		assertEquals("正在导入", shadowOf((ProgressDialog) progress).getMessage().toString());

		host.showToast("第一条");
		host.showToast("第二条");
		assertEquals("第二条", ShadowToast.getTextOfLatestToast());
		// Two toasts were shown but there is only one distinct Toast object: the second call
		// reuses it and replaces its text.
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().stream().distinct().count());

		// The title back button finishes the screen.
		host.findViewById(R.id.title_back_btn).performClick();
		assertTrue(host.isFinishing());
	}

	@Test
	public void observerDeliveryToCurrentOrAll() {
		Observable hub = Observable.getInstance();
		List<String> seen = new ArrayList<String>();
		Observer first = recorder("first", seen);
		Observer last = recorder("last", seen);
		hub.registerObserver(first);
		hub.registerObserver(last);
		// Expected trace: messages 1 and 3 reach only last, the current observer. Message 2
		// reaches all, last before first, and first only once despite being registered twice.
		hub.registerObserver(first);
		hub.sendMessageChangedCurrentObserver(1, null);
		hub.sendMessage(2, null);
		hub.sendMessage(3, Observable.changed_current_arg1, 0, null);
		// Delivery is posted to the main looper, so nothing arrives until it runs.
		idle(0);
		assertEquals(Arrays.asList("last1", "last2", "first2", "last3"), seen);
		hub.unregisterObserver(last);
		hub.sendMessageChangedCurrentObserver(4, null);
		idle(0);
		// With last unregistered, first becomes the current observer.
		assertEquals("first4", seen.get(4));
		// One for the current observer that finds none left is dropped.
		hub.sendMessageChangedCurrentObserver(5, null);
		hub.unregisterAllObserver();
		idle(0);
		// No fifth entry was added after first4, so nothing further was delivered.
		assertEquals(5, seen.size());
	}

	@Test
	public void phoneRuleTextSpanAndShareType() throws Exception {
		assertTrue(VerifyUtils.verifyPhone("18812345678"));
		// A second digit of 1 is refused, and so are 12 digits.
		assertFalse(VerifyUtils.verifyPhone("11812345678"));
		assertFalse(VerifyUtils.verifyPhone("138123456789"));
		EditText empty = new EditText(RuntimeEnvironment.getApplication());
		try {
			// The EditText overload throws VerifyEx with code_2 and also puts the error on the
			// field.
			VerifyUtils.verifyPhone(empty);
			throw new AssertionError("an empty phone passed");
		} catch (VerifyUtils.VerifyEx e) {
			assertEquals(VerifyUtils.VerifyEx.code_2, e.getCode());
			assertEquals("手机号不能为空!", empty.getError().toString());
		}

		// Each segment gets its own colour and dip size. The middle one covers chars 3 to 6 of
		// 月供：199元.
		SpannableString span = Utils.textSpan(new String[] { "月供：", "199", "元" },
				new int[] { Color.GRAY, Color.BLACK, Color.GRAY }, new int[] { 15, 18, 10 });
		assertEquals("月供：199元", span.toString());
		ForegroundColorSpan[] colors = span.getSpans(3, 6, ForegroundColorSpan.class);
		assertEquals(Color.BLACK, colors[0].getForegroundColor());
		assertEquals("3-6", span.getSpanStart(colors[0]) + "-" + span.getSpanEnd(colors[0]));
		AbsoluteSizeSpan size = span.getSpans(3, 6, AbsoluteSizeSpan.class)[0];
		assertTrue(size.getSize() == 18 && size.getDip());
		// Arrays of unequal length give null instead of a span.
		assertNull(Utils.textSpan(new String[] { "a" }, new int[] { 1, 2 }, new int[] { 1 }));

		ShareBean share = new ShareBean();
		// The name is trimmed and matched to the upper-case constant. An unknown name or null
		// gives null.
		share.name = " weixin_circle ";
		assertEquals(ShareEnum.WEIXIN_CIRCLE, share.getType());
		share.name = "facebook";
		assertNull(share.getType());
		share.name = null;
		assertNull(share.getType());
	}

	private static Observer recorder(String name, List<String> seen) {
		return new Observer() {
			@Override
			public void onHandle(Message msg) {
				// Each delivery is recorded as the observer's name followed by msg.what.
				seen.add(name + msg.what);
			}

			@Override
			public void onFinish() {
			}
		};
	}

	/** A screen built on BaseActivity whose fields are filled by annotation. */
	@ContentView(R.layout.not_login_view)
	public static class Host extends BaseActivity {
		@ViewInject(R.id.shoudongLayout)
		View shoudong;
		/**
		 * parentId limits the lookup to views inside that parent, here the title bar.
		 */
		@ViewInject(value = R.id.title_name_txt, parentId = R.id.title_layout_id)
		TextView title;
		@ViewInject(value = R.id.title_name_txt, parentId = R.id.fenqidaoLayout)
		TextView titleInContent;
		@ResInject(type = ResType.String, id = R.string.host)
		String host;
		@ResInject(type = ResType.Color, id = R.color.red)
		int red;

		@Override
		public void setupUI(Bundle savedInstanceState) {
			// inject runs in setupUI, so the annotated fields and resources are filled once setup
			// is done.
			inject(null);
			setTitle("宿主");
		}

		void load() {
			showLoading("");
		}

		@Override
		public void onHandle(Message msg) {
		}
	}
}
