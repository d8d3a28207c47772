/*
 * Stands in for the app's server, which cannot be had: a small HTTP server on 127.0.0.1 that answers
 * the POST api/<name> calls of com.zenvilix.net.HttpRequest from in-memory data seeded from
 * /stubserver/seed.json, and serves the terms page, product detail pages and placeholder images.
 * Run: java -cp <classes>:<gson.jar> stubserver.ApiServer [port]   (default port 8765)
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class ApiServer {

	public static final int DEFAULT_PORT = 8765;
	static final int PAGE_SIZE = 10;
	static final long TOKEN_SECONDS = 30L * 24 * 3600;
	static final String AVATAR = "/img/avatar.png";
	static final String TIME = "yyyy-MM-dd HH:mm:ss";

	private final HttpServer server;
	private final ExecutorService executor;
	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private final Seed seed;
	private final Set<String> images = new HashSet<String>();
	/** Last value handed out by clock(); change times and sync timestamps never repeat. */
	private long lastTime;
	/** When the catalogue (companies) last changed: the server's start. */
	private final long catalogueTime;

	private int nextUserId = 10001, nextAccountId = 1, nextOrderId = 1, nextBillId = 1;
	private final Map<String, User> usersByPhone = new HashMap<String, User>();
	private final Map<String, User> usersByToken = new HashMap<String, User>();
	private final List<Account> accounts = new ArrayList<Account>();
	private final List<Order> orders = new ArrayList<Order>();
	private final List<Bill> bills = new ArrayList<Bill>();

	private ApiServer(int port) throws IOException {
		String text = new String(resource("/stubserver/seed.json"), StandardCharsets.UTF_8);
		seed = gson.fromJson(text, Seed.class);
		Matcher m = Pattern.compile("/img/([A-Za-z0-9_-]+)\\.png").matcher(text + AVATAR);
		while (m.find())
			images.add(m.group(1));
		catalogueTime = clock();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		executor = Executors.newFixedThreadPool(4, r -> {
			Thread t = new Thread(r, "stubserver");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(executor);
		server.createContext("/", this::handle);
	}

	/** Starts a server with fresh seeded state on the port (0 picks a free one). */
	public static ApiServer start(int port) throws IOException {
		ApiServer s = new ApiServer(port);
		s.server.start();
		return s;
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public static void main(String[] args) throws IOException {
		ApiServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
		System.out.println("stub server listening on http://127.0.0.1:" + s.getPort() + "/");
	}

	/************************************ HTTP ************************************/

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String method = ex.getRequestMethod();
			String base = "http://" + (ex.getRequestHeaders().getFirst("Host") != null
					? ex.getRequestHeaders().getFirst("Host") : "127.0.0.1:" + getPort());
			if (path.startsWith("/api/") && method.equals("POST")) {
				Map<String, String> form = parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
				String name = path.substring(5);
				Reply reply;
				try {
					reply = call(name, form, base);
				} catch (Fail f) {
					reply = new Reply(f.code, f.getMessage(), null);
				}
				if (reply == null) {
					send(ex, 404, "text/plain;charset=UTF-8", "没有这个接口".getBytes(StandardCharsets.UTF_8));
					return;
				}
				System.out.println(name + " -> " + reply.code + " " + reply.msg);
				send(ex, 200, "application/json;charset=UTF-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
			} else if (method.equals("GET") && path.equals("/app/terms.html")) {
				send(ex, 200, "text/html;charset=UTF-8", resource("/stubserver/terms.html"));
			} else if (method.equals("GET") && path.matches("/app/product/\\d+\\.html") && product(path) != null) {
				send(ex, 200, "text/html;charset=UTF-8", productPage(product(path), base).getBytes(StandardCharsets.UTF_8));
			} else if (method.equals("GET") && path.matches("/img/[A-Za-z0-9_-]+\\.png")
					&& images.contains(path.substring(5, path.length() - 4))) {
				send(ex, 200, "image/png", png(48, path.substring(5, path.length() - 4).hashCode()));
			} else {
				send(ex, 404, "text/plain;charset=UTF-8", "Not Found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain;charset=UTF-8", "服务器内部错误".getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static Map<String, String> parseForm(String body) {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			if (pair.isEmpty())
				continue;
			int i = pair.indexOf('=');
			String key = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8);
			form.put(key, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
		}
		return form;
	}

	private static byte[] resource(String name) throws IOException {
		try (InputStream in = ApiServer.class.getResourceAsStream(name)) {
			if (in == null)
				throw new IOException("missing resource " + name);
			return in.readAllBytes();
		}
	}

	/************************************ API ************************************/

	/** Runs one api call; null when there is no such api. */
	private synchronized Reply call(String name, Map<String, String> f, String base) {
		switch (name) {
		case "login":
			return login(f, base);
		case "getMyInfo": {
			User u = user(f);
			return ok("成功", map("nickName", u.nickName, "headShotUrl", abs(base, u.headShotUrl), "referer", u.referer));
		}
		case "getAccountData":
			return accountData(user(f), f, base);
		case "getCompanys":
		case "getManualImportCompanyList":
			return ok("成功", map("companies", companies(base, false)));
		case "getBindableCompanyList":
			return ok("成功", map("companies", companies(base, true)));
		case "getDetailWeb": {
			Company c = company(integer(f, "companyId", "平台编号"));
			return ok("成功", map("company", company(c, base, true)));
		}
		case "bindAccount":
			return bindAccount(user(f), f);
		case "commitOrder":
			return commitOrder(user(f), f);
		case "commitBill":
			return commitBill(user(f), f);
		case "getCategoryCriteria":
			return ok("成功", map("criterias", List.of(group(1, base), group(2, base))));
		case "getFilterCriteria":
			return filterCriteria(f, base);
		case "getProductList":
			return productList(f, base);
		default:
			return null;
		}
	}

	private Reply login(Map<String, String> f, String base) {
		String phone = need(f, "phone", "手机号");
		if (!phone.matches("1\\d{10}"))
			throw new Fail(1, "手机号格式不正确");
		String password = need(f, "password", "密码");
		User u = usersByPhone.get(phone);
		if (u == null) {
			u = new User();
			u.userId = String.valueOf(nextUserId++);
			u.phone = phone;
			u.password = password;
			u.nickName = "用户" + phone.substring(phone.length() - 4);
			u.headShotUrl = AVATAR;
			u.referer = "";
			usersByPhone.put(phone, u);
		} else if (!u.password.equalsIgnoreCase(password)) {
			throw new Fail(1, "密码错误");
		}
		usersByToken.remove(u.token);
		u.token = UUID.randomUUID().toString().replace("-", "");
		u.tokenExpires = System.currentTimeMillis() + TOKEN_SECONDS * 1000;
		usersByToken.put(u.token, u);
		return ok("登录成功", map("userId", u.userId, "token", u.token, "expiresIn", TOKEN_SECONDS,
				"nickName", u.nickName, "headShotUrl", abs(base, u.headShotUrl)));
	}

	private Reply accountData(User u, Map<String, String> f, String base) {
		String s = f.getOrDefault("syncTimestamp", "").trim();
		long since;
		try {
			since = s.isEmpty() ? 0 : Long.parseLong(s);
		} catch (NumberFormatException e) {
			throw new Fail(1, "同步时间格式不正确");
		}
		List<Account> as = new ArrayList<Account>();
		List<Order> os = new ArrayList<Order>();
		List<Bill> bs = new ArrayList<Bill>();
		long accountsChanged = 0, ordersChanged = 0, billsChanged = 0;
		for (Account a : accounts)
			if (a.userId.equals(u.userId)) {
				as.add(a);
				accountsChanged = Math.max(accountsChanged, a.changed);
				for (Order o : orders)
					if (o.accountId == a.accountId) {
						os.add(o);
						ordersChanged = Math.max(ordersChanged, o.changed);
						for (Bill b : bills)
							if (b.orderId == o.orderId) {
								bs.add(b);
								billsChanged = Math.max(billsChanged, b.changed);
							}
					}
			}
		return ok("成功", map(
				"accounts", accountsChanged > since ? as : List.of(),
				"orders", ordersChanged > since ? os : List.of(),
				"bills", billsChanged > since ? bs : List.of(),
				"companies", catalogueTime > since ? companies(base, false) : List.of(),
				"syncTimestamp", clock()));
	}

	private Reply bindAccount(User u, Map<String, String> f) {
		Company c = company(integer(f, "companyId", "平台编号"));
		if (!c.bindable)
			throw new Fail(1, "该平台暂不支持账单导入");
		String name = need(f, "name", "用户名");
		String password = need(f, "password", "密码");
		SiteAccount site = null;
		for (SiteAccount sa : seed.siteAccounts)
			if (sa.companyId == c.companyId && sa.username.equals(name)
					&& (sa.password.equals(password) || md5(sa.password).equalsIgnoreCase(password)))
				site = sa;
		if (site == null)
			throw new Fail(1, "用户名或密码错误");
		for (Account a : accounts)
			if (a.userId.equals(u.userId) && a.site == site)
				return ok("该账号已导入，账单已是最新", map("account", a));
		long now = clock();
		Account a = account(u, c, now);
		a.bound = true;
		a.site = site;
		a.creditLimit = site.creditLimit;
		a.availableCredit = site.availableCredit;
		a.cashLimit = site.cashLimit;
		Calendar today = Calendar.getInstance();
		for (SeedOrder so : site.orders) {
			Order o = order(a, so.orderNumber, so.productName, so.price, so.initialPayment, so.orderType, so.totalMonths, now);
			o.monthlyPayment = round(so.capital + so.serviceFee);
			o.closed = so.paidPeriods >= so.totalMonths;
			Calendar first = (Calendar) today.clone();
			first.add(Calendar.MONTH, so.firstMonthOffset);
			if (so.dueDay > 0)
				first.set(Calendar.DAY_OF_MONTH, Math.min(so.dueDay, first.getActualMaximum(Calendar.DAY_OF_MONTH)));
			Calendar ordered = (Calendar) first.clone();
			ordered.add(Calendar.MONTH, -1);
			o.orderDate = new SimpleDateFormat("yyyy-MM-dd 10:00:00").format(ordered.getTime());
			for (int i = 1; i <= so.totalMonths; i++)
				bill(o, i, first, so.capital, so.serviceFee, now).paid = i <= so.paidPeriods;
		}
		return ok("导入成功", map("account", a));
	}

	private Reply commitOrder(User u, Map<String, String> f) {
		String type = need(f, "type", "账单类型");
		if (!type.equals("1") && !type.equals("2"))
			throw new Fail(1, "账单类型格式不正确");
		String productName = need(f, "productName", "商品名称");
		double price = money(f, "productPrice", "商品价格");
		Company c = company(integer(f, "companyId", "分期平台"));
		// A loan (type 2) has no down payment; the app sends an empty prePrice for it.
		double prePrice = type.equals("1") ? money(f, "prePrice", "首付金额") : 0;
		double capital = money(f, "loanCapital", "还款本金");
		// The app's 服务费 field sits beside 还款本金 (the whole capital), so it is the total fee too.
		double interest = money(f, "loanInterest", "服务费");
		int count = integer(f, "loanCount", "分期数");
		Date firstDate = date(need(f, "firstRepayDate", "首次还款日期"));
		if (prePrice > price)
			throw new Fail(1, "首付金额不能大于商品价格");
		if (capital <= 0)
			throw new Fail(1, "还款本金必须大于0");
		if (count < 1 || count > 120)
			throw new Fail(1, "分期数格式不正确");
		long now = clock();
		Account a = null;
		for (Account x : accounts)
			if (x.userId.equals(u.userId) && x.companyId == c.companyId && !x.bound)
				a = x;
		if (a == null)
			a = account(u, c, now);
		Order o = order(a, null, productName, price, (int) Math.round(prePrice), Integer.parseInt(type), count, now);
		o.orderNumber = "SD" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%06d", o.orderId);
		o.orderDate = new SimpleDateFormat(TIME).format(new Date());
		// Whole cents per period; the last period takes what rounding left over.
		long capitalCents = Math.round(capital * 100), feeCents = Math.round(interest * 100);
		Calendar first = Calendar.getInstance();
		first.setTime(firstDate);
		for (int i = 1; i <= count; i++) {
			long cp = i < count ? capitalCents / count : capitalCents - capitalCents / count * (count - 1);
			long fe = i < count ? feeCents / count : feeCents - feeCents / count * (count - 1);
			bill(o, i, first, cp / 100.0, fe / 100.0, now);
		}
		o.monthlyPayment = round((capitalCents / count + feeCents / count) / 100.0);
		return ok("记账成功", map("order", o));
	}

	private Reply commitBill(User u, Map<String, String> f) {
		int accountId = integer(f, "accountId", "账户编号");
		int billId = integer(f, "billId", "账单编号");
		Bill bill = null;
		Order order = null;
		for (Bill b : bills)
			if (b.billId == billId)
				for (Order o : orders)
					if (o.orderId == b.orderId && o.accountId == accountId)
						for (Account a : accounts)
							if (a.accountId == accountId && a.userId.equals(u.userId)) {
								bill = b;
								order = o;
							}
		if (bill == null)
			throw new Fail(1, "账单不存在");
		if (bill.paid)
			throw new Fail(1, "该账单已还款");
		long now = clock();
		bill.paid = true;
		bill.changed = now;
		boolean all = true;
		for (Bill b : bills)
			if (b.orderId == order.orderId && !b.paid)
				all = false;
		if (all) {
			order.closed = true;
			order.changed = now;
		}
		return ok("还款成功", map("bill", bill));
	}

	private Reply filterCriteria(Map<String, String> f, String base) {
		int sort = integer(f, "categorySortId", "分类");
		int id = integer(f, "categoryId", "分类");
		checkCategory(sort, id);
		List<Map<String, Object>> groups = new ArrayList<Map<String, Object>>();
		for (int groupId : sort == 1 ? seed.typeFilterGroupIds : seed.lenderFilterGroupIds) {
			// Only the values that some product of the browsed category has.
			List<Category> values = new ArrayList<Category>();
			for (Category v : values(groupId, base))
				for (Product p : seed.products)
					if (inCategory(p, sort, id) && matches(p, groupId, v.id)) {
						values.add(v);
						break;
					}
			groups.add(map("id", groupId, "name", groupName(groupId), "values", values));
		}
		return ok("成功", map("criterias", groups));
	}

	private Reply productList(Map<String, String> f, String base) {
		int sort = f.getOrDefault("categorySortId", "").isBlank() ? 0 : integer(f, "categorySortId", "分类");
		int id = f.getOrDefault("categoryId", "").isBlank() ? 0 : integer(f, "categoryId", "分类");
		int pageNo = f.getOrDefault("pageNo", "").isBlank() ? 1 : integer(f, "pageNo", "页码");
		if (pageNo < 1)
			throw new Fail(1, "页码格式不正确");
		if (sort != 0)
			checkCategory(sort, id);
		List<Criterion> criteria = List.of();
		String json = f.getOrDefault("filterCriterias", "").trim();
		if (!json.isEmpty() && !json.equals("null")) {
			try {
				criteria = gson.fromJson(json, new TypeToken<List<Criterion>>() {}.getType());
			} catch (JsonParseException e) {
				throw new Fail(1, "筛选条件格式不正确");
			}
		}
		List<Product> found = new ArrayList<Product>();
		for (Product p : seed.products) {
			boolean keep = sort == 0 ? p.featured : inCategory(p, sort, id);
			for (Criterion c : criteria) {
				// A criterion without values, or with -1 ("全部"), keeps everything.
				if (c == null || c.criteriaValueIds == null || c.criteriaValueIds.isEmpty() || c.criteriaValueIds.contains(-1))
					continue;
				boolean any = false;
				for (Integer v : c.criteriaValueIds)
					any |= v != null && matches(p, c.criteriaId, v);
				keep &= any;
			}
			if (keep)
				found.add(p);
		}
		found.sort(Comparator.comparing((Product p) -> p.dateTime).reversed().thenComparingInt(p -> p.id));
		List<Map<String, Object>> records = new ArrayList<Map<String, Object>>();
		for (int i = (pageNo - 1) * PAGE_SIZE; i < Math.min(found.size(), pageNo * PAGE_SIZE); i++) {
			Product p = found.get(i);
			records.add(map("name", p.name, "pictureUrl", abs(base, p.pictureUrl), "companyName", p.companyName,
					"dateTime", p.dateTime, "discountDesc", p.discountDesc, "monthlyPayment", p.monthlyPayment,
					"totalMonths", p.totalMonths, "featuredTag", p.featuredTag, "details", abs(base, p.details),
					"productUrl", abs(base, p.productUrl)));
		}
		return ok("成功", map("records", records));
	}

	/************************************ data ************************************/

	/** A strictly increasing millisecond clock, so no change can share a time with a sync timestamp. */
	private synchronized long clock() {
		lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
		return lastTime;
	}

	private User user(Map<String, String> f) {
		User u = usersByToken.get(f.getOrDefault("token", ""));
		if (u == null)
			throw new Fail(401, "请先登录");
		if (u.tokenExpires < System.currentTimeMillis())
			throw new Fail(401, "登录已过期，请重新登录");
		return u;
	}

	private Account account(User u, Company c, long now) {
		Account a = new Account();
		a.userId = u.userId;
		a.accountId = nextAccountId++;
		a.companyId = c.companyId;
		a.name = c.name;
		a.changed = now;
		accounts.add(a);
		return a;
	}

	private Order order(Account a, String number, String productName, double price, int initialPayment, int type, int months, long now) {
		Order o = new Order();
		o.orderId = nextOrderId++;
		o.accountId = a.accountId;
		o.orderNumber = number;
		o.productName = productName;
		o.price = round(price);
		o.initialPayment = initialPayment;
		o.orderType = type;
		o.totalMonths = months;
		o.changed = now;
		orders.add(o);
		return o;
	}

	/** Bill of the given period, due (period - 1) months after the first due date. */
	private Bill bill(Order o, int period, Calendar first, double capital, double fee, long now) {
		Calendar due = (Calendar) first.clone();
		due.add(Calendar.MONTH, period - 1);
		Bill b = new Bill();
		b.billId = nextBillId++;
		b.orderId = o.orderId;
		b.period = period;
		b.repaymentDate = new SimpleDateFormat("yyyy-MM-dd 00:00:00").format(due.getTime());
		b.capital = round(capital);
		b.serviceFee = round(fee);
		b.repaymentAmount = round(capital + fee);
		b.changed = now;
		bills.add(b);
		return b;
	}

	private Company company(int id) {
		for (Company c : seed.companies)
			if (c.companyId == id)
				return c;
		throw new Fail(1, "分期平台不存在");
	}

	private List<Map<String, Object>> companies(String base, boolean bindableOnly) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Company c : seed.companies)
			if (c.bindable || !bindableOnly)
				list.add(company(c, base, false));
		return list;
	}

	private Map<String, Object> company(Company c, String base, boolean withDetail) {
		Map<String, Object> m = map("companyId", c.companyId, "name", c.name, "logoUrl", abs(base, c.logoUrl),
				"website", c.website, "shortDesc", c.shortDesc);
		if (withDetail)
			m.put("companyDetail", c.companyDetail);
		return m;
	}

	/** Criteria group: 1 product types, 2 lenders, others from the seed's filter groups. */
	private Map<String, Object> group(int id, String base) {
		return map("id", id, "name", groupName(id), "values", values(id, base));
	}

	private String groupName(int id) {
		if (id == 1)
			return "商品类型";
		if (id == 2)
			return "分期平台";
		for (Group g : seed.filterGroups)
			if (g.id == id)
				return g.name;
		return null;
	}

	private List<Category> values(int id, String base) {
		List<Category> values = new ArrayList<Category>();
		if (id == 1)
			for (Category c : seed.categories)
				values.add(new Category(c.id, c.name, abs(base, c.iconUrl)));
		else if (id == 2)
			for (Company c : seed.companies)
				values.add(new Category(c.companyId, c.name, abs(base, c.logoUrl)));
		else
			for (Group g : seed.filterGroups)
				if (g.id == id)
					values.addAll(g.values);
		return values;
	}

	private void checkCategory(int sort, int id) {
		if (sort == 2) {
			company(id);
			return;
		}
		if (sort == 1)
			for (Category c : seed.categories)
				if (c.id == id)
					return;
		throw new Fail(1, "分类不存在");
	}

	private static boolean inCategory(Product p, int sort, int id) {
		return sort == 1 ? p.typeId == id : sort == 2 && p.companyId == id;
	}

	private static boolean matches(Product p, int groupId, int valueId) {
		if (groupId == 1)
			return p.typeId == valueId;
		if (groupId == 2)
			return p.companyId == valueId;
		return p.filterValueIds != null && p.filterValueIds.contains(valueId);
	}

	private Product product(String path) {
		int id = Integer.parseInt(path.replaceAll("\\D", ""));
		for (Product p : seed.products)
			if (p.id == id)
				return p;
		return null;
	}

	private static String productPage(Product p, String base) {
		return "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><meta name=\"viewport\" content=\"width=device-width\">"
				+ "<title>" + p.name + "</title></head><body>"
				+ (p.pictureUrl.isEmpty() ? "" : "<img src=\"" + abs(base, p.pictureUrl) + "\" width=\"96\">")
				+ "<h3>" + p.name + "</h3><p>分期平台：" + p.companyName + "</p>"
				+ "<p>月供：" + p.monthlyPayment + "元 × " + p.totalMonths + "期</p>"
				+ "<p>" + p.discountDesc + "</p></body></html>";
	}

	/************************************ helpers ************************************/

	private static Reply ok(String msg, Map<String, Object> data) {
		return new Reply(0, msg, data);
	}

	private static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	/** Paths from the seed ("/img/...") become URLs on this server. */
	private static String abs(String base, String url) {
		return url == null ? "" : url.startsWith("/") ? base + url : url;
	}

	private static String need(Map<String, String> f, String key, String label) {
		String v = f.get(key);
		if (v == null || v.trim().isEmpty())
			throw new Fail(1, label + "不能为空");
		return v.trim();
	}

	private static int integer(Map<String, String> f, String key, String label) {
		try {
			return Integer.parseInt(need(f, key, label));
		} catch (NumberFormatException e) {
			throw new Fail(1, label + "格式不正确");
		}
	}

	private static double money(Map<String, String> f, String key, String label) {
		try {
			BigDecimal v = new BigDecimal(need(f, key, label));
			if (v.signum() < 0 || v.compareTo(new BigDecimal("100000000")) > 0)
				throw new Fail(1, label + "格式不正确");
			return v.doubleValue();
		} catch (NumberFormatException e) {
			throw new Fail(1, label + "格式不正确");
		}
	}

	private static Date date(String s) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		format.setLenient(false);
		try {
			return format.parse(s);
		} catch (ParseException e) {
			throw new Fail(1, "首次还款日期格式不正确");
		}
	}

	private static double round(double v) {
		return Math.round(v * 100) / 100.0;
	}

	private static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
				sb.append(String.format("%02x", b));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** A size x size PNG of one colour taken from seed. */
	private static byte[] png(int size, int seed) throws IOException {
		int r = 64 + (seed & 0x9f), g = 64 + ((seed >> 8) & 0x9f), b = 64 + ((seed >> 16) & 0x9f);
		ByteArrayOutputStream pixels = new ByteArrayOutputStream();
		try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
			for (int y = 0; y < size; y++) {
				z.write(0); // no filter
				for (int x = 0; x < size; x++) {
					z.write(r);
					z.write(g);
					z.write(b);
				}
			}
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		ByteArrayOutputStream header = new ByteArrayOutputStream();
		DataOutputStream h = new DataOutputStream(header);
		h.writeInt(size);
		h.writeInt(size);
		h.write(new byte[] { 8, 2, 0, 0, 0 }); // 8-bit RGB
		chunk(out, "IHDR", header.toByteArray());
		chunk(out, "IDAT", pixels.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return bytes.toByteArray();
	}

	private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
		CRC32 crc = new CRC32();
		crc.update(type.getBytes(StandardCharsets.US_ASCII));
		crc.update(data);
		out.writeInt(data.length);
		out.writeBytes(type);
		out.write(data);
		out.writeInt((int) crc.getValue());
	}

	/************************************ types ************************************/

	static class Fail extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final int code;

		Fail(int code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	static class Reply {
		int code;
		String msg;
		Object data;

		Reply(int code, String msg, Object data) {
			this.code = code;
			this.msg = msg;
			this.data = data;
		}
	}

	static class Seed {
		List<Company> companies;
		List<SiteAccount> siteAccounts;
		List<Category> categories;
		List<Group> filterGroups;
		List<Integer> typeFilterGroupIds, lenderFilterGroupIds;
		List<Product> products;
	}

	static class Company {
		int companyId;
		String name, logoUrl, website, shortDesc;
		boolean bindable;
		List<Map<String, String>> companyDetail;
	}

	/** An account on a lender's own site that bindAccount can import. */
	static class SiteAccount {
		int companyId;
		String username, password;
		double creditLimit, availableCredit, cashLimit;
		List<SeedOrder> orders;
	}

	/** Bill i (1-based) falls firstMonthOffset + i - 1 months from the binding day, on dueDay. */
	static class SeedOrder {
		String orderNumber, productName;
		double price, capital, serviceFee;
		int initialPayment, orderType, totalMonths, firstMonthOffset, dueDay, paidPeriods;
	}

	/** The app's CategoryBean. */
	static class Category {
		int id;
		String name, iconUrl;

		Category() {
		}

		Category(int id, String name, String iconUrl) {
			this.id = id;
			this.name = name;
			this.iconUrl = iconUrl;
		}
	}

	static class Group {
		int id;
		String name;
		List<Category> values;
	}

	static class Product {
		int id, typeId, companyId, totalMonths;
		List<Integer> filterValueIds;
		boolean featured;
		String name, pictureUrl, companyName, dateTime, discountDesc, featuredTag, details, productUrl;
		double monthlyPayment;
	}

	/** The app's FilterCriteria. */
	static class Criterion {
		int criteriaId;
		List<Integer> criteriaValueIds;
	}

	static class User {
		String userId, phone, password, nickName, headShotUrl, referer, token;
		long tokenExpires;
	}

	/** The app's AccountBean; transient fields stay on the server. */
	static class Account {
		transient String userId;
		transient SiteAccount site;
		transient long changed;
		int accountId, companyId;
		String name;
		boolean bound;
		double creditLimit, availableCredit, cashLimit;
		int state = 1;
	}

	/** The app's OrderBean. */
	static class Order {
		transient long changed;
		int orderId, accountId;
		String orderNumber, orderDate, productName;
		double price;
		int initialPayment;
		double monthlyPayment;
		int totalMonths;
		boolean closed;
		int orderType;
		int state = 1;
	}

	/** The app's OrderBill. */
	static class Bill {
		transient long changed;
		int billId, orderId;
		String repaymentDate;
		double repaymentAmount, capital, serviceFee;
		int period;
		boolean paid;
		double lateFee, extensionFee;
		int state = 1;
	}
}
