/*
 * Drives the catalogue screens under Robolectric: the lender-site grid of the third main tab, the
 * featured product list of the second tab with its paging and pull-to-refresh, and the category
 * grids and filter popup of the product list screen. Each test builds an activity and waits with
 * await until asynchronous replies have filled an adapter. It then acts through clicks or
 * selections, reads the next started Intent from the Robolectric shadow, and builds the target
 * screen from that same Intent, so extras pass exactly as the app sets them. The private helpers
 * open a tab, find the newest popup, read which grid cells are drawn as chosen, count product-list
 * replies on the shared Observable hub, and synthesize a drag.
 */
package com.zenvilix;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pribenix.ZenviLix.R;
import com.zenvilix.bean.CategoryBean;
import com.zenvilix.bean.ProductBean;
import com.zenvilix.net.Result;
import com.zenvilix.viewController.goodWebs.DetailWebsActivity;
import com.zenvilix.viewController.main.MainAct;
import com.zenvilix.viewController.selectedSale.PayWebView;
import com.zenvilix.viewController.selectedSale.SaleDetailAct;
import com.zenvilix.viewController.selectedSale.SelectMoreSaleAct;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.dorvivia.lib.observer.Observable;
import org.dorvivia.lib.observer.Observer;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Lender sites, featured products, categories and the filter popup. */
public class CatalogueTest extends AppTestCase {

	@Test
	public void sitesGridOpensDetailAndSitePage() {
		// Index 2 matches the fragment tag main_tab_2 that tab() looks up. The grid fills only
		// once the sites reply arrives, so the count is awaited instead of asserted.
		View page = tab(R.id.tabWebs, 2);
		AdapterView<?> grid = (AdapterView<?>) page.findViewById(R.id.gridView1);
		await("sites", () -> grid.getAdapter().getCount() == 5);
		// A null view is enough for the item listener: it gets position 0, the first site, whose
		// extras are checked below.
		grid.performItemClick(null, 0, 0);
		Intent toDetail = shadowOf((Activity) page.getContext()).getNextStartedActivity();
		assertEquals(DetailWebsActivity.class.getName(), toDetail.getComponent().getClassName());
		assertEquals("乐享分期", toDetail.getStringExtra("title"));
		assertEquals("1", toDetail.getStringExtra("companyId"));
		assertTrue(toDetail.getStringExtra("logourl").endsWith("logo_lexiang.png"));

		// Building the detail screen from the captured Intent hands it exactly the extras asserted
		// above, including companyId 1.
		DetailWebsActivity detail = Robolectric.buildActivity(DetailWebsActivity.class, toDetail).setup().get();
		TextView shortDesc = (TextView) detail.findViewById(R.id.textView2);
		await("detail", () -> shortDesc.getText().toString().equals("面向年轻人的数码家电分期商城，最快当天放款。"));
		ListView rows = (ListView) detail.findViewById(R.id.listView1);
		assertEquals(3, rows.getAdapter().getCount());
		// getView with no convertView inflates a fresh row, so position 1 shows the second of the
		// three detail sections as the adapter currently holds it.
		View row = rows.getAdapter().getView(1, null, rows);
		assertEquals("申请条件", ((TextView) row.findViewById(R.id.detailTitle)).getText().toString());

		detail.findViewById(R.id.button1).performClick();
		// The button only starts PayWebView. Building that Intent into a live activity installs
		// its WebViewClient, so the first loaded URL and the link handling can be inspected.
		PayWebView site = Robolectric.buildActivity(PayWebView.class, shadowOf(detail).getNextStartedActivity()).setup().get();
		WebView web = (WebView) site.findViewById(R.id.webView);
		assertEquals("http://lexiang.example.com/", shadowOf(web).getLastLoadedUrl());
		// A phone link opens the dialer and the WebView keeps the site instead of loading the link.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:4008001234"));
		assertEquals(Intent.ACTION_DIAL, shadowOf(site).getNextStartedActivity().getAction());
		assertEquals("http://lexiang.example.com/", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void featuredProductsPageRefreshAndOpen() {
		// Registered before the tab opens, so the first page's reply is counted too.
		AtomicInteger pages = countProductReplies();
		View page = tab(R.id.tabJingxuan, 1);
		ListView list = (ListView) page.findViewById(R.id.listViewMain);
		await("page 1", () -> pages.get() == 1);
		assertEquals(10, list.getAdapter().getCount());
		// The newest product, of 2024-06-27 19:59:00, on the 24-hour clock.
		assertEquals("19:59", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tvTime)).getText().toString());

		// Selecting the last of the 10 rows reaches the list end and asks for page 2, which adds 7
		// rows (10 + 7 = 17). Selecting row 16 then asks for page 3, which comes back with no
		// rows.
		list.setSelection(9);
		await("page 2", () -> pages.get() == 2 && list.getAdapter().getCount() == 17);
		list.setSelection(16);
		await("page 3, empty", () -> pages.get() == 3);
		// Going back to the top and down to the end again must not ask for a fourth page once an
		// empty page has come back: after 300 ms there are still 3 replies and 17 rows.
		list.setSelection(0);
		list.setSelection(16);
		idle(300);
		assertEquals(3, pages.get());
		assertEquals(17, list.getAdapter().getCount());

		// The list must sit at its top for the swipe container to take the drag as a refresh.
		list.setSelection(0);
		idle(10);
		pull(page.findViewById(R.id.swipe_container));
		// The refresh is the fourth reply, and it replaces all 17 rows with a fresh first page of
		// 10.
		await("refresh", () -> pages.get() == 4 && list.getAdapter().getCount() == 10);

		// After the refresh, position 0 is the newest product again, and its detail screen is
		// checked from the started Intent.
		list.performItemClick(null, 0, 0);
		Intent toDetail = shadowOf((Activity) page.getContext()).getNextStartedActivity();
		SaleDetailAct detail = Robolectric.buildActivity(SaleDetailAct.class, toDetail).setup().get();
		assertEquals("星辰 学习平板 8英寸", ((TextView) detail.findViewById(R.id.tvProName)).getText().toString());
		assertEquals("学易贷", ((TextView) detail.findViewById(R.id.companyName)).getText().toString());
		assertEquals("月供：142.84元学生0首付X12个月", ((TextView) detail.findViewById(R.id.tvMonth)).getText().toString());
		detail.findViewById(R.id.btnPay).performClick();
		Intent toPay = shadowOf(detail).getNextStartedActivity();
		assertEquals(PayWebView.class.getName(), toPay.getComponent().getClassName());
		assertEquals("http://xueyi.example.com/item/1024", toPay.getStringExtra("prdUrl"));
	}

	@Test
	public void typeProductsFilteredThroughPopup() {
		View page = tab(R.id.tabJingxuan, 1);
		// button2 shows the category view with its two grids, filled by one asynchronous reply.
		page.findViewById(R.id.button2).performClick();
		AdapterView<?> types = (AdapterView<?>) page.findViewById(R.id.gridView1);
		AdapterView<?> lenders = (AdapterView<?>) page.findViewById(R.id.gridView2);
		await("categories", () -> types.getAdapter().getCount() == 5 && lenders.getAdapter().getCount() == 5);
		// The first type cell carries categorySortId 1, categoryId 101 and showType 1. On the list
		// screen this path hides the brand group of the popup.
		types.performItemClick(null, 0, 0);
		Intent toList = shadowOf((Activity) page.getContext()).getNextStartedActivity();
		assertEquals(1, toList.getIntExtra("categorySortId", 0));
		assertEquals(101, toList.getIntExtra("categoryId", 0));
		assertEquals("手机数码", toList.getStringExtra("title"));
		assertEquals(1, toList.getIntExtra("showType", 0));

		SelectMoreSaleAct act = Robolectric.buildActivity(SelectMoreSaleAct.class, toList).setup().get();
		ListView list = (ListView) act.findViewById(R.id.listViewMain);
		await("type's products", () -> list.getAdapter().getCount() == 6);
		View pop = openFilter(act);
		assertEquals(View.GONE, pop.findViewById(R.id.pinPaiLayout).getVisibility());
		AdapterView<?> lender = (AdapterView<?>) pop.findViewById(R.id.gridView1);
		AdapterView<?> monthly = (AdapterView<?>) pop.findViewById(R.id.gridView3);
		// 全部 first, then the lenders and monthly ranges that the type's products have.
		assertEquals("全部", ((CategoryBean) lender.getAdapter().getItem(0)).getName());
		assertEquals(4, monthly.getAdapter().getCount());
		// One mark per cell of the five, so only 全部 is chosen at first.
		assertEquals("10000", chosen(lender));

		// Choosing a lender clears 全部 (01000), and a second lender adds to the choice (01100).
		// Tapping a chosen lender again removes it (00100), and 全部 clears every other choice
		// (10000). The last tap leaves only the third cell chosen for the filter.
		lender.performItemClick(null, 1, 1);
		assertEquals("01000", chosen(lender));
		lender.performItemClick(null, 2, 2);
		assertEquals("01100", chosen(lender));
		lender.performItemClick(null, 1, 1);
		assertEquals("00100", chosen(lender));
		lender.performItemClick(null, 0, 0);
		assertEquals("10000", chosen(lender));
		lender.performItemClick(null, 2, 2);

		// OK closes the popup and reloads the list with the chosen lender, which leaves one
		// product. The filter icon switches to the selected drawable.
		pop.findViewById(R.id.imageOK).performClick();
		assertFalse(latestPopup().isShowing());
		await("filtered", () -> list.getAdapter().getCount() == 1);
		assertEquals("星辰 X8 Pro 手机 256G", ((ProductBean) list.getAdapter().getItem(0)).getName());
		ImageView filter = (ImageView) act.findViewById(R.id.imgFilter);
		assertEquals(R.drawable.selected, shadowOf(filter.getDrawable()).getCreatedFromResId());

		// 150元以下 as well: nothing matches, and the list empties.
		((AdapterView<?>) openFilter(act).findViewById(R.id.gridView3)).performItemClick(null, 1, 1);
		// OK is still clicked through the earlier pop reference, so this expects the reopened
		// popup to reuse the same content view.
		pop.findViewById(R.id.imageOK).performClick();
		await("nothing found", () -> "没有筛选到结果！".equals(lastToast()));
		// An empty result clears the list and shows a toast; the earlier filtered row is not kept.
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void lenderFilterHasThreeGroupsAndMore() throws Exception {
		// categorySortId 2 with showType 2 takes the lender path, with categoryId 1 as the lender.
		// Here the popup shows the brand group that the type path hides.
		Intent intent = new Intent().putExtra("categorySortId", 2).putExtra("categoryId", 1)
				.putExtra("title", "乐享分期").putExtra("showType", 2);
		SelectMoreSaleAct act = Robolectric.buildActivity(SelectMoreSaleAct.class, intent).setup().get();
		ListView list = (ListView) act.findViewById(R.id.listViewMain);
		await("lender's products", () -> list.getAdapter().getCount() == 6);
		View pop = openFilter(act);
		assertEquals(View.VISIBLE, pop.findViewById(R.id.pinPaiLayout).getVisibility());
		AdapterView<?> brands = (AdapterView<?>) pop.findViewById(R.id.gridView2);
		// The three counts are joined into one string, so a single assert reports 5 lenders, 6
		// brands and 4 monthly ranges at once.
		assertEquals("5 6 4", ((AdapterView<?>) pop.findViewById(R.id.gridView1)).getAdapter().getCount() + " "
				+ brands.getAdapter().getCount() + " " + ((AdapterView<?>) pop.findViewById(R.id.gridView3)).getAdapter().getCount());

		// More than 16 values: the first 17 (after 全部) show until 查看更多 is tapped.
		ArrayList<CategoryBean> many = new ArrayList<CategoryBean>();
		// Twenty brand values with ids 501 to 520, more than the 16 that fit before the more link.
		for (int i = 1; i <= 20; i++) {
			CategoryBean value = new CategoryBean();
			value.setId(500 + i);
			value.setName("品牌" + i);
			many.add(value);
		}
		// pagerData is private to the adapter, so it is reached by reflection. After the call the
		// grid holds 全部 plus the first 17 values (18 cells), and the textView2 link becomes
		// visible.
		Method pagerData = brands.getAdapter().getClass().getDeclaredMethod("pagerData", ArrayList.class);
		pagerData.setAccessible(true);
		pagerData.invoke(brands.getAdapter(), many);
		TextView more = (TextView) pop.findViewById(R.id.textView2);
		assertEquals(View.VISIBLE, more.getVisibility());
		assertEquals(18, brands.getAdapter().getCount());
		// Tapping the link shows all 20 values plus 全部, 21 cells, and hides the link.
		more.performClick();
		assertEquals(21, brands.getAdapter().getCount());
		assertEquals(View.GONE, more.getVisibility());
	}

	/** Opens a bottom tab of MainAct and returns its fragment's view. */
	private static View tab(int tabId, int index) {
		// Each call builds a fresh MainAct. idle lets the fragment transaction run before the
		// fragment is looked up by its tag.
		MainAct main = Robolectric.buildActivity(MainAct.class).setup().get();
		main.findViewById(tabId).performClick();
		idle(10);
		return main.getSupportFragmentManager().findFragmentByTag("main_tab_" + index).getView();
	}

	private static View openFilter(SelectMoreSaleAct act) {
		act.findViewById(R.id.imgFilter).performClick();
		// The popup appears after the click has been handled, so its showing state is awaited.
		await("filter popup", () -> latestPopup() != null && latestPopup().isShowing());
		return latestPopup().getContentView();
	}

	private static PopupWindow latestPopup() {
		// Robolectric keeps the most recently shown PopupWindow on the application shadow. This is
		// null before any popup has been shown.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** One character per value of the popup grid: 1 when drawn as chosen (white on red). */
	private static String chosen(AdapterView<?> grid) {
		// wihte is the resource name as spelled. Chosen cells draw their text in this colour, so
		// each cell's text colour decides its mark, and 01100 means cells 1 and 2 are chosen.
		int white = grid.getResources().getColor(R.color.wihte);
		StringBuilder marks = new StringBuilder();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// Each cell is built anew with no convertView, so it reflects the adapter's current
			// choice state.
			View cell = grid.getAdapter().getView(i, null, grid);
			TextView text = (TextView) cell.findViewById(R.id.textViewitem);
			marks.append(text.getCurrentTextColor() == white ? '1' : '0');
		}
		return marks.toString();
	}

	/** Counts the product-list replies, as every observer sees them. */
	private static AtomicInteger countProductReplies() {
		AtomicInteger count = new AtomicInteger();
		// The observer stays registered on the shared singleton hub. Only messages whose Result
		// parses a records array of products are counted, so other replies do not move the count.
		Observable.getInstance().registerObserver(new Observer() {
			@Override
			public void onHandle(Message msg) {
				if (msg.obj instanceof Result && ((Result) msg.obj).toArray(ProductBean.class, "records") != null)
					count.incrementAndGet();
			}

			@Override
			public void onFinish() {
			}
		});
		return count;
	}

	/** A finger dragging the list down from its top. */
	private static void pull(View swipe) {
		// Every event shares the down time t. Thirty moves go from y 20 to 600 in 20-pixel steps
		// before the finger lifts at 600.
		long t = SystemClock.uptimeMillis();
		swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 20; y <= 600; y += 20)
			swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 600, 0));
	}
}
