/*
 * Runs a local HTTP server and sets it as the JVM's HTTP proxy in start(), so the app's requests
 * keep their full URLs and arrive here. handle() records the request, waits as slow() set, then
 * answers image hosts and .png/.gif/.jpg paths with a 16x16 one-colour PNG. Other paths get the
 * body set by answer(), or JSON built from the query by the builder for that path, or 404 when no
 * builder matches. Counters of requests in flight and answered let settle() run Robolectric's main
 * looper until the app's replies have reached its handlers. stop() shuts the server and clears the
 * proxy properties.
 */
package com.evvazo.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowLooper;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

/**
 * STAND-IN, not part of the app: a local server for the web APIs the screens call
 * (apis.baidu.com, japi/v/op/web.juhe.cn, www.tngou.net and the image hosts), which can't be
 * reached here. The app's URLs stay as written: start() points the JVM's http.proxyHost and
 * http.proxyPort at this server, which answers as that proxy, by path. Answers are built from the
 * request, in the JSON shape each screen reads; input the API wouldn't know gets the API's own
 * error answer. Image URLs get a small image.
 */
public class ApiStandIn {
	private final HttpServer server;
	private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	private final AtomicInteger inFlight = new AtomicInteger();
	private final AtomicInteger answered = new AtomicInteger();
	private int settled;
	private final Map<String, String> given = new ConcurrentHashMap<String, String>();
	private final Map<String, Long> slow = new ConcurrentHashMap<String, Long>();

	private ApiStandIn() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "api-stand-in");
			t.setDaemon(true);
			return t;
		}));
		server.createContext("/", this::handle);
		server.start();
	}

	/** Starts the server on a free port and makes it the JVM's HTTP proxy. */
	public static ApiStandIn start() throws IOException {
		ApiStandIn api = new ApiStandIn();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(api.server.getAddress().getPort()));
		return api;
	}

	public void stop() {
		server.stop(0);
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/** From now on answers path with this body, as a server in trouble may. */
	public void answer(String path, String body) {
		given.put(path, body);
	}

	/** From now on answers a request whose decoded query holds text only after millis, as a busy server may. */
	public void slow(String text, long millis) {
		slow.put(text, millis);
	}

	/** Each request seen, as host + path + "?" + decoded query. */
	public List<String> requests() {
		synchronized (requests) {
			return new ArrayList<String>(requests);
		}
	}

	/**
	 * Runs the main looper until requests made since the last call have been answered and nothing
	 * has happened for 0.4 s, so the screens' background work has reached their handlers; at most
	 * about 15 s. Counted in sleeps, as Robolectric fakes the clocks; the fake one moves on with
	 * them, so frame callbacks (the action bar's menu) run too.
	 */
	public void settle() throws InterruptedException {
		int quiet = 0;
		int last = answered.get();
		for (int i = 0; i < 750 && quiet < 20; i++) {
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			Thread.sleep(20);
			int done = answered.get();
			quiet = done > settled && done == last && inFlight.get() == 0 ? quiet + 1 : 0;
			last = done;
		}
		settled = answered.get();
		ShadowLooper.idleMainLooper();
	}

	private void handle(HttpExchange ex) throws IOException {
		inFlight.incrementAndGet();
		try {
			URI uri = ex.getRequestURI();
			String host = uri.getHost() == null ? "" : uri.getHost();
			String path = uri.getPath();
			Map<String, String> q = query(uri.getRawQuery());
			requests.add(host + path + "?" + (uri.getQuery() == null ? "" : uri.getQuery()));
			for (Map.Entry<String, Long> wait : slow.entrySet()) {
				if (uri.getQuery() != null && uri.getQuery().contains(wait.getKey())) {
					Thread.sleep(wait.getValue());
				}
			}
			byte[] body;
			String type = "application/json; charset=utf-8";
			if (host.startsWith("im") || host.startsWith("tnfs") || path.matches(".*\\.(png|gif|jpg)$")) {
				body = image(path);
				type = "image/png";
			} else {
				Object answer = given.containsKey(path) ? given.get(path) : answer(path, q);
				if (answer == null) {
					ex.sendResponseHeaders(404, -1);
					return;
				}
				body = answer.toString().getBytes("UTF-8");
			}
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(200, body.length);
			OutputStream os = ex.getResponseBody();
			os.write(body);
			os.close();
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			ex.close();
			answered.incrementAndGet();
			inFlight.decrementAndGet();
		}
	}

	private static Map<String, String> query(String raw) throws IOException {
		Map<String, String> q = new HashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int i = pair.indexOf('=');
				if (i > 0) {
					q.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"),
							URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
				}
			}
		}
		return q;
	}

	/** A 16x16 PNG of one colour, picked from the path, so different pictures differ. */
	private static byte[] image(String path) throws IOException {
		BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
		Color c = Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.6f, 0.8f);
		for (int x = 0; x < 16; x++) {
			for (int y = 0; y < 16; y++) {
				img.setRGB(x, y, c.getRGB());
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	private static Object answer(String path, Map<String, String> q) throws Exception {
		switch (path) {
		case "/showapi_open_bus/mobile/find":
			return phone(q.get("num"));
		case "/showapi_open_bus/weather_showapi/address":
			return weather(q.get("area"));
		case "/joke/content/text.from":
		case "/joke/img/text.from":
			return jokes(path.contains("img"), Integer.parseInt(q.get("page")), Integer.parseInt(q.get("pagesize")));
		case "/constellation/getAll":
			return constellation(q.get("consName"), q.get("type"));
		case "/onebox/movie/pmovie":
			return movies(q.get("city"));
		case "/chengyu/query":
			return chengyu(q.get("word"));
		case "/apistore/attractions/spot":
			return spot(q.get("id"));
		case "/apistore/travel/line":
			return line(q.get("location"), Integer.parseInt(q.get("day")));
		case "/tnfs/api/list":
			return galleryList(Integer.parseInt(q.get("id")), Integer.parseInt(q.get("page")), Integer.parseInt(q.get("rows")));
		case "/tnfs/api/show":
			return gallery(Integer.parseInt(q.get("id")));
		case "/myml/c1c/c1c":
			return riddle();
		case "/apistore/stockservice/stock":
			return stock(q.get("stockid"));
		case "/apistore/lottery/lotteryquery":
			return lottery(q.get("lotterycode"), Integer.parseInt(q.get("recordcnt")));
		case "/apistore/currencyservice/currency":
			return currency(q.get("fromCurrency"), q.get("toCurrency"), q.get("amount"));
		case "/apistore/tranlateservice/translate":
			return translate(q.get("query"), q.get("to"));
		case "/apistore/tranlateservice/dictionary":
			return dictionary(q.get("query"));
		default:
			return null;
		}
	}

	/** That page's jokes, numbered from 1 across pages; picture jokes carry an image URL. */
	private static JSONObject jokes(boolean pictures, int page, int pagesize) throws Exception {
		JSONArray data = new JSONArray();
		for (int i = 1; i <= pagesize; i++) {
			int n = (page - 1) * pagesize + i;
			JSONObject joke = new JSONObject().put("content", (pictures ? "趣图" : "笑话") + n)
					.put("updatetime", "2026-12-" + (10 + n % 20) + " 08:00:00");
			if (pictures) {
				joke.put("url", "http://img.juhe.cn/joke/" + n + ".gif");
			}
			data.put(joke);
		}
		return new JSONObject().put("error_code", 0).put("reason", "Success")
				.put("result", new JSONObject().put("data", data));
	}

	private static final String[] SIGNS = { "白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座",
			"射手座", "摩羯座", "水瓶座", "双鱼座" };
	private static final String[] COLOURS = { "红色", "橙色", "黄色", "绿色", "蓝色", "紫色" };

	/** Scores and lucky details derived from the sign and the day asked for. */
	private static JSONObject constellation(String sign, String type) throws Exception {
		int i = Arrays.asList(SIGNS).indexOf(sign);
		if (i < 0) {
			return new JSONObject().put("error_code", 205802).put("reason", "星座名称错误").put("resultcode", "101");
		}
		int seed = i * 7 + ("tomorrow".equals(type) ? 3 : 0);
		return new JSONObject().put("error_code", 0).put("resultcode", "200").put("name", sign)
				.put("datetime", "tomorrow".equals(type) ? "明日" : "今日").put("all", (40 + seed * 3 % 60) + "%")
				.put("health", (30 + seed * 5 % 70) + "%").put("love", (20 + seed * 7 % 80) + "%")
				.put("money", (50 + seed * 11 % 50) + "%").put("work", (35 + seed * 13 % 65) + "%")
				.put("color", COLOURS[seed % COLOURS.length]).put("number", seed % 9 + 1)
				.put("QFriend", SIGNS[(i + 4) % 12]).put("summary", sign + "的" + ("tomorrow".equals(type) ? "明日" : "今日") + "运势平稳。");
	}

	private static final String[] MOVIE_CITIES = { "北京", "上海", "广州", "深圳", "杭州", "成都" };

	/** The films showing in a city: three, named after it. */
	private static JSONObject movies(String city) throws Exception {
		if (!Arrays.asList(MOVIE_CITIES).contains(city)) {
			return new JSONObject().put("error_code", 209402).put("reason", "城市名称错误，请确认").put("result", JSONObject.NULL);
		}
		JSONArray films = new JSONArray();
		for (int i = 1; i <= 3; i++) {
			JSONObject stars = new JSONObject();
			for (int s = 1; s <= i; s++) {
				stars.put(String.valueOf(s), new JSONObject().put("name", "演员" + i + s));
			}
			films.put(new JSONObject().put("tvTitle", city + "影片" + i).put("grade", String.valueOf(6 + i))
					.put("playDate", new JSONObject().put("showname", "上映日期").put("data2", "2026-12-0" + i))
					.put("star", new JSONObject().put("showname", "主演").put("data", stars))
					.put("subHead", "片长" + (90 + i * 10) + "分钟").put("iconaddress", "http://img.juhe.cn/movie/" + i + ".jpg")
					.put("story", new JSONObject().put("data", new JSONObject().put("storyBrief", "在" + city + "发生的第" + i + "个故事。"))));
		}
		return new JSONObject().put("error_code", 0).put("reason", "查询成功").put("result", new JSONObject()
				.put("data", new JSONArray().put(new JSONObject().put("name", "正在上映").put("data", films))));
	}

	/** A small idiom dictionary: word, pinyin, meaning, synonyms and antonyms (null when none). */
	private static final String[][] IDIOMS = {
			{ "一心一意", "yī xīn yī yì", "只有一个心眼儿，没有别的考虑。", "全心全意,专心致志", "三心二意" },
			{ "全心全意", "quán xīn quán yì", "投入全部精力，没有一点保留。", "一心一意", null },
			{ "专心致志", "zhuān xīn zhì zhì", "把心思全放在上面。", "一心一意", "心不在焉" },
			{ "三心二意", "sān xīn èr yì", "又想这样又想那样，犹豫不定。", null, "一心一意" } };

	private static JSONObject chengyu(String word) throws Exception {
		for (String[] idiom : IDIOMS) {
			if (idiom[0].equals(word)) {
				return new JSONObject().put("error_code", 0).put("reason", "success").put("result", new JSONObject()
						.put("pinyin", idiom[1]).put("chengyujs", idiom[2]).put("from_", "《成语词典》")
						.put("example", "他做事" + word + "。").put("yufa", idiom[3] == null ? JSONObject.NULL : "作谓语、状语")
						.put("ciyujs", idiom[2]).put("yinzhengjs", JSONObject.NULL)
						.put("tongyi", idiom[3] == null ? JSONObject.NULL : new JSONArray(Arrays.asList(idiom[3].split(","))))
						.put("fanyi", idiom[4] == null ? JSONObject.NULL : new JSONArray(Arrays.asList(idiom[4].split(",")))));
			}
		}
		return new JSONObject().put("error_code", 215701).put("reason", "未找到该成语").put("result", JSONObject.NULL);
	}

	private static final String[][] RIDDLES = { { "什么东西越洗越脏？", "水" }, { "什么路最窄？", "冤家路窄" },
			{ "什么书在书店里买不到？", "秘书" }, { "一年四季都在的是什么？", "春夏秋冬" } };
	private static int riddles;

	/** The riddles in turn. */
	private static synchronized JSONObject riddle() throws Exception {
		String[] riddle = RIDDLES[riddles++ % RIDDLES.length];
		return new JSONObject().put("Title", riddle[0]).put("Answer", riddle[1]);
	}

	/** The stocks the quote service knows: code, name, yesterday's close, change in cents. */
	private static final Object[][] STOCKS = { { "sh600000", "浦发银行", 10.00, 50 }, { "sz000001", "平安银行", 12.00, -36 },
			{ "sh601398", "工商银行", 5.00, 0 } };

	/** The quote, the five-level book around it, and the two markets moving the same way. */
	private static JSONObject stock(String code) throws Exception {
		for (Object[] st : STOCKS) {
			if (st[0].equals(code)) {
				double close = (Double) st[2], now = close + (Integer) st[3] / 100.0;
				JSONObject info = new JSONObject().put("name", st[1]).put("date", "2026-12-16").put("time", "15:00:00")
						.put("OpenningPrice", close).put("closingPrice", close).put("currentPrice", now)
						.put("hPrice", Math.max(close, now) + 0.1).put("lPrice", Math.min(close, now) - 0.1)
						.put("totalNumber", 250000000L).put("turnover", 1234000000.0);
				String[] levels = { "One", "Two", "Three", "Four", "Five" };
				for (int i = 0; i < 5; i++) {
					info.put("buy" + levels[i], 10000 * (i + 1)).put("buy" + levels[i] + "Price", now - 0.01 * (i + 1))
							.put("sell" + levels[i], 12000 * (i + 1)).put("sell" + levels[i] + "Price", now + 0.01 * (i + 1));
				}
				int move = Integer.signum((Integer) st[3]);
				JSONObject market = new JSONObject()
						.put("shanghai", new JSONObject().put("name", "上证指数").put("curdot", 3000 + 12.5 * move).put("curprice", 12.5 * move).put("rate", 0.42 * move))
						.put("shenzhen", new JSONObject().put("name", "深证成指").put("curdot", 10000 + 30.2 * move).put("curprice", 30.2 * move).put("rate", 0.3 * move));
				return new JSONObject().put("errNum", 0).put("errMsg", "success")
						.put("retData", new JSONObject().put("stockinfo", info).put("market", market));
			}
		}
		return new JSONObject().put("errNum", -1).put("errMsg", "股票代码不存在").put("retData", new JSONObject());
	}

	private static final String[] LOTTERIES = { "ssq", "dlt", "fc3d" };

	/** The last recordcnt draws of a lottery, newest first. */
	private static JSONObject lottery(String code, int count) throws Exception {
		int l = Arrays.asList(LOTTERIES).indexOf(code);
		if (l < 0) {
			return new JSONObject().put("errNum", -1).put("errMsg", "彩种不存在").put("retData", new JSONObject());
		}
		JSONArray draws = new JSONArray();
		for (int i = 0; i < count; i++) {
			int expect = 2026145 - i;
			StringBuilder code7 = new StringBuilder();
			for (int b = 1; b <= 7; b++) {
				code7.append(b == 1 ? "" : b == 7 ? "+" : ",").append(String.format("%02d", (expect * b + l) % 33 + 1));
			}
			draws.put(new JSONObject().put("expect", String.valueOf(expect)).put("openCode", code7.toString())
					.put("openTime", "2026-12-" + String.format("%02d", 16 - i) + " 21:15:00"));
		}
		return new JSONObject().put("errNum", 0).put("errMsg", "success")
				.put("retData", new JSONObject().put("lotteryCode", code).put("data", draws));
	}

	/** Units of each currency to one yuan. */
	private static final Map<String, Double> RATES = new HashMap<String, Double>();
	static {
		String[] codes = { "CNY", "USD", "TWD", "HKD", "MOP", "AUD", "EUR", "GBP", "SEK", "JPY", "KRW", "RUB", "CAD", "NZD",
				"SGD", "INR", "IDR", "THB", "VND", "MYR", "PHP", "EGP", "AED", "PKR" };
		double[] rates = { 1, 0.14, 4.5, 1.09, 1.12, 0.21, 0.13, 0.11, 1.5, 21.0, 190.0, 12.8, 0.19, 0.23, 0.19, 11.6,
				2200.0, 4.9, 3500.0, 0.65, 7.9, 6.8, 0.51, 39.0 };
		for (int i = 0; i < codes.length; i++) {
			RATES.put(codes[i], rates[i]);
		}
	}

	private static JSONObject currency(String from, String to, String amount) throws Exception {
		double value;
		try {
			value = Double.parseDouble(amount);
		} catch (NumberFormatException e) {
			return new JSONObject().put("errNum", 300203).put("errMsg", "amount is not a number");
		}
		double rate = RATES.get(to) / RATES.get(from);
		return new JSONObject().put("errNum", 0).put("errMsg", "成功").put("retData", new JSONObject()
				.put("date", "2026-12-16").put("time", "10:00:00").put("fromCurrency", from).put("toCurrency", to)
				.put("amount", amount).put("currency", String.format("%.4f", rate))
				.put("convertedamount", String.format("%.2f", value * rate)));
	}

	/** A small glossary: Chinese, English, Japanese. */
	private static final String[][] GLOSSARY = { { "你好", "hello", "こんにちは" }, { "谢谢", "thank you", "ありがとう" },
			{ "早上好", "good morning", "おはよう" } };

	private static JSONObject translate(String text, String to) throws Exception {
		int column = "zh".equals(to) ? 0 : "jp".equals(to) ? 2 : 1;
		for (String[] entry : GLOSSARY) {
			for (String word : entry) {
				if (word.equalsIgnoreCase(text)) {
					return new JSONObject().put("errNum", 0).put("errMsg", "success").put("retData", new JSONObject()
							.put("to", to).put("trans_result", new JSONArray()
									.put(new JSONObject().put("src", text).put("dst", entry[column]))));
				}
			}
		}
		return new JSONObject().put("errNum", 52003).put("errMsg", "no translation");
	}

	/** The words the dictionary knows: word, phonetics, and each part of speech with its meanings. */
	private static final String[][] WORDS = { { "hello", "hɛˈlo", "həˈləʊ", "int.", "喂;你好", "n.", "招呼" },
			{ "book", "bʊk", "bʊk", "n.", "书;本子", "v.", "预订" } };

	private static JSONObject dictionary(String word) throws Exception {
		for (String[] w : WORDS) {
			if (w[0].equalsIgnoreCase(word)) {
				JSONArray parts = new JSONArray();
				for (int i = 3; i < w.length; i += 2) {
					parts.put(new JSONObject().put("part", w[i]).put("means", new JSONArray(Arrays.asList(w[i + 1].split(";")))));
				}
				return new JSONObject().put("errNum", 0).put("errMsg", "success").put("retData", new JSONObject()
						.put("from", "en").put("to", "zh").put("dict_result", new JSONObject().put("word_name", w[0])
								.put("symbols", new JSONArray().put(new JSONObject().put("ph_am", w[1]).put("ph_en", w[2]).put("parts", parts)))));
			}
		}
		return new JSONObject().put("errNum", -1).put("errMsg", "no result");
	}

	/** The spots the API knows by pinyin id: id, name, city, price, and a note for some. */
	private static final String[][] SPOTS = { { "gugong", "故宫", "北京", "60元", "凭身份证购票。" },
			{ "changcheng", "长城", "北京", "40元", null }, { "tiantan", "天坛", "北京", "15元", null },
			{ "bingmayong", "兵马俑", "西安", "120元", "馆内禁止闪光拍照。" }, { "xihu", "西湖", "杭州", "免费", null } };

	private static JSONObject spot(String id) throws Exception {
		for (String[] spot : SPOTS) {
			if (spot[0].equals(id)) {
				JSONObject ticket = new JSONObject().put("price", spot[3]).put("open_time", "08:30-17:00");
				if (spot[4] != null) {
					ticket.put("attention", new JSONArray().put(new JSONObject().put("name", "须知").put("description", spot[4])));
				}
				return new JSONObject().put("error", 0).put("status", "Success").put("result", new JSONObject()
						.put("name", spot[1]).put("telephone", "010-" + (12345678 + spot[0].length())).put("star", "4.5")
						.put("abstract", spot[1] + "位于" + spot[2] + "。").put("description", spot[1] + "是" + spot[2] + "的名胜。")
						.put("ticket_info", ticket));
			}
		}
		return new JSONObject().put("error", -1).put("status", "Failed").put("result", JSONObject.NULL);
	}

	/** The cities with routes: name, longitude, latitude. */
	private static final Object[][] LINE_CITIES = { { "北京", 116.40, 39.90 }, { "西安", 108.94, 34.34 }, { "杭州", 120.15, 30.27 } };

	/** A route of day days through the city's spots; "lng,lat" means the nearest city. */
	private static JSONObject line(String location, int days) throws Exception {
		String city = null;
		if (location.matches("-?[\\d.]+,-?[\\d.]+")) {
			double lng = Double.parseDouble(location.split(",")[0]), lat = Double.parseDouble(location.split(",")[1]);
			double best = Double.MAX_VALUE;
			for (Object[] c : LINE_CITIES) {
				double d = Math.pow((Double) c[1] - lng, 2) + Math.pow((Double) c[2] - lat, 2);
				if (d < best) {
					best = d;
					city = (String) c[0];
				}
			}
		} else {
			for (Object[] c : LINE_CITIES) {
				city = c[0].equals(location) ? location : city;
			}
		}
		if (city == null) {
			return new JSONObject().put("error", -1).put("status", "Failed").put("result", JSONObject.NULL);
		}
		JSONArray path = new JSONArray();
		for (String[] spot : SPOTS) {
			if (spot[2].equals(city)) {
				path.put(new JSONObject().put("name", spot[1])
						.put("detail", "http://apis.baidu.com/apistore/attractions/spot?id=" + spot[0] + "&output=json"));
			}
		}
		JSONArray dayList = new JSONArray();
		for (int d = 1; d <= days; d++) {
			dayList.put(new JSONObject().put("description", city + "第" + d + "天").put("dinning", d == 1 ? city + "小吃" : "")
					.put("accommodation", "").put("path", path));
		}
		return new JSONObject().put("error", 0).put("status", "Success").put("result", new JSONObject()
				.put("cityname", city).put("star", "5").put("abstract", city + "简介").put("description", city + "旅游")
				.put("itineraries", new JSONArray().put(new JSONObject().put("name", city + days + "日游")
						.put("description", city + days + "日游线路").put("itineraries", dayList))));
	}

	/** Gallery class id holds 5 * id galleries; each entry's id is id * 1000 + its number. */
	private static JSONObject galleryList(int id, int page, int rows) throws Exception {
		int total = 5 * id;
		JSONArray list = new JSONArray();
		for (int n = (page - 1) * rows + 1; n <= Math.min(page * rows, total); n++) {
			list.put(new JSONObject().put("id", id * 1000 + n).put("title", "图集" + n).put("img", "/ext/" + id + "/" + n + ".jpg"));
		}
		return new JSONObject().put("status", true).put("total", total).put("tngou", list);
	}

	/** A gallery of 3 pictures. */
	private static JSONObject gallery(int id) throws Exception {
		JSONArray list = new JSONArray();
		for (int n = 1; n <= 3; n++) {
			list.put(new JSONObject().put("id", id * 10 + n).put("gallery", id).put("src", "/ext/" + id + "/pic" + n + ".jpg"));
		}
		return new JSONObject().put("status", true).put("id", id).put("size", 3).put("list", list);
	}

	/** The cities the weather API knows; the last has no air-quality station. */
	private static final String[] WEATHER_CITIES = { "北京", "上海", "广州", "深圳", "杭州", "成都", "拉萨" };
	private static final String[] SKIES = { "晴", "多云", "阴", "小雨", "阵雨", "小雪" };
	private static final String[] INDEXES = { "clothes", "travel", "wash_car", "cold", "uv" };
	private static final String[] INDEX_NAMES = { "穿衣", "旅游", "洗车", "感冒", "紫外线" };

	/** Now and seven days for the city, its numbers derived from its name and the day. */
	private static JSONObject weather(String area) throws Exception {
		int city = Arrays.asList(WEATHER_CITIES).indexOf(area);
		if (city < 0) {
			return new JSONObject().put("showapi_res_code", 0).put("showapi_res_error", "")
					.put("showapi_res_body", new JSONObject().put("ret_code", -1).put("remark", "找不到此地名!"));
		}
		int seed = Math.abs(area.hashCode());
		LocalDate day = LocalDate.now();
		JSONObject now = new JSONObject().put("temperature", String.valueOf(seed % 30))
				.put("weather", SKIES[seed % SKIES.length]).put("sd", (30 + seed % 60) + "%")
				.put("wind_direction", "北风").put("wind_power", (1 + seed % 5) + "级")
				.put("temperature_time", "08:00").put("weather_pic", "http://app1.showapi.com/weather/icon/day/0" + seed % 8 + ".png");
		if (city < WEATHER_CITIES.length - 1) {
			int aqi = 20 + seed % 200;
			now.put("aqi", String.valueOf(aqi)).put("aqiDetail", new JSONObject().put("area", area)
					.put("aqi", String.valueOf(aqi)).put("quality", aqi <= 50 ? "优" : aqi <= 100 ? "良" : "轻度污染")
					.put("primary_pollutant", "颗粒物(PM2.5)").put("co", "0." + seed % 10)
					.put("no2", String.valueOf(seed % 70)).put("o3", String.valueOf(seed % 90))
					.put("pm10", String.valueOf(aqi + 10)).put("pm2_5", String.valueOf(aqi - 5))
					.put("so2", String.valueOf(seed % 20)));
		}
		JSONObject body = new JSONObject().put("ret_code", 0).put("now", now);
		for (int i = 1; i <= 7; i++, day = day.plusDays(1)) {
			int high = (seed + i) % 30;
			JSONObject index = new JSONObject();
			for (int n = 0; n < INDEXES.length; n++) {
				index.put(INDEXES[n], new JSONObject().put("title", INDEX_NAMES[n] + (high % 3 == 0 ? "：适宜" : "：较适宜"))
						.put("desc", area + day + "，气温" + (high - 8) + "至" + high + "℃"));
			}
			body.put("f" + i, new JSONObject().put("day", day.toString().replace("-", ""))
					.put("weekday", day.getDayOfWeek().getValue())
					.put("day_air_temperature", String.valueOf(high)).put("night_air_temperature", String.valueOf(high - 8))
					.put("day_weather", SKIES[(seed + i) % SKIES.length]).put("night_weather", SKIES[(seed + 2 * i) % SKIES.length])
					.put("day_wind_direction", "东风").put("day_wind_power", (1 + i % 4) + "级")
					.put("night_wind_direction", "西风").put("night_wind_power", (1 + i % 3) + "级")
					.put("day_weather_pic", "http://app1.showapi.com/weather/icon/day/0" + i + ".png")
					.put("night_weather_pic", "http://app1.showapi.com/weather/icon/night/0" + i + ".png")
					.put("index", index));
		}
		return new JSONObject().put("showapi_res_code", 0).put("showapi_res_error", "").put("showapi_res_body", body);
	}

	private static final String[][] REGIONS = { { "北京", "北京" }, { "上海", "上海" }, { "广东", "广州" },
			{ "广东", "深圳" }, { "浙江", "杭州" }, { "江苏", "南京" }, { "四川", "成都" }, { "湖北", "武汉" },
			{ "陕西", "西安" }, { "天津", "天津" } };

	/** Carrier from the first three digits, region from the fourth. */
	private static JSONObject phone(String num) throws Exception {
		String carrier = null;
		if (num != null && num.matches("1\\d{10}")) {
			int prefix = Integer.parseInt(num.substring(0, 3));
			if (prefix >= 134 && prefix <= 139 || prefix == 150 || prefix == 151 || prefix == 152
					|| prefix == 157 || prefix == 158 || prefix == 159 || prefix == 182 || prefix == 187
					|| prefix == 188) {
				carrier = "中国移动";
			} else if (prefix >= 130 && prefix <= 132 || prefix == 155 || prefix == 156 || prefix == 185
					|| prefix == 186) {
				carrier = "中国联通";
			} else if (prefix == 133 || prefix == 153 || prefix == 180 || prefix == 181 || prefix == 189) {
				carrier = "中国电信";
			}
		}
		if (carrier == null) {
			return new JSONObject().put("showapi_res_code", -1).put("showapi_res_error", "号码不正确")
					.put("showapi_res_body", new JSONObject());
		}
		String[] region = REGIONS[num.charAt(3) - '0'];
		return new JSONObject().put("showapi_res_code", 0).put("showapi_res_error", "")
				.put("showapi_res_body", new JSONObject().put("num", num).put("prov", region[0])
						.put("city", region[1]).put("name", carrier));
	}
}
