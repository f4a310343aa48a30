/*
 * Stand-in for the GardenWorld kindergarten backend (stubs/pss-server): one small HTTP server on 127.0.0.1 that serves
 * the app's three channels from the in-memory tables of Db: REST (config.PssUrlConstants, PssGenericResponse replies),
 * SOAP (NKWebServiceConifg.URL, doRequest(arg0) with a RequestContext) and files (uploads, served back under /static/).
 */
package pssserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Start it with {@link #start(int)} (tests, same JVM) or {@link #main(String[])} (README). Seed: stubs/pss-server/seed.json
 * relative to the working directory (the project root), and each area's seed-&lt;area&gt;.json beside it.
 */
public class PssServer {

	public static final int PORT = 18086;
	public static final String SEED = "stubs/pss-server/seed.json";
	private static final String NS = "http://webservices.nk.gardenworld.productions.valritia.com/";
	private static PssServer running;

	/** the tables; tests may read them to see what the app stored */
	public final Db db;
	private final HttpServer http;
	final String base;
	/** session id -> {acc_id, emp_id, ou_id, device_id} */
	final Map<String, Map<String, Object>> sessions = new ConcurrentHashMap<>();
	/** uploaded files by path below the download host's static/ (beside them, the seed's files in stubs/pss-server/static/) */
	public final Map<String, byte[]> files = new ConcurrentHashMap<>();
	final Map<String, Route> routes = new HashMap<>();
	final Map<String, Io> ios = new HashMap<>();

	/** a REST or file route: returns the reply object (wrapped in a PssGenericResponse) or a Raw reply */
	interface Route {
		Object run(Req r) throws Exception;
	}

	/** a SOAP doRequest function by IO_ID: context (RequestContext) and the decoded DATA_CONTENT JSON */
	interface Io {
		Object run(JSONObject ctx, Object data) throws Exception;
	}

	/** a reply sent as it is */
	record Raw(int status, String type, byte[] body) {
	}

	/** an error the app shows (PssGenericResponse EXCEPTION errorId/detailMsg, WebserviceResponse EXCEPTION ID/MESSAGE) */
	static class Fail extends RuntimeException {
		final String id;

		Fail(String id, String msg) {
			super(msg);
			this.id = id;
		}
	}

	/** a request: form/query parameters (multipart text parts too) and uploaded files */
	static class Req {
		final String method, path;
		final byte[] body;
		final Map<String, String> p = new LinkedHashMap<>();
		final Map<String, String> fileNames = new LinkedHashMap<>();
		final Map<String, byte[]> fileData = new LinkedHashMap<>();

		Req(HttpExchange x) throws IOException {
			method = x.getRequestMethod();
			path = x.getRequestURI().getPath();
			body = x.getRequestBody().readAllBytes();
			form(x.getRequestURI().getRawQuery());
			String ct = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
			Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(ct);
			if (ct.startsWith("multipart/") && b.find()) {
				multipart(b.group(1));
			} else if (ct.startsWith("application/x-www-form-urlencoded")) {
				form(new String(body, StandardCharsets.UTF_8));
			}
		}

		private void form(String s) {
			for (String kv : s == null || s.isEmpty() ? new String[0] : s.split("&")) {
				int i = kv.indexOf('=');
				p.put(dec(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : dec(kv.substring(i + 1)));
			}
		}

		private void multipart(String boundary) {
			String all = new String(body, StandardCharsets.ISO_8859_1);
			for (String part : all.split(Pattern.quote("--" + boundary))) {
				int h = part.indexOf("\r\n\r\n");
				if (h < 0) {
					continue;
				}
				String head = part.substring(0, h), data = part.substring(h + 4);
				data = data.endsWith("\r\n") ? data.substring(0, data.length() - 2) : data;
				Matcher n = Pattern.compile("\\bname=\"([^\"]*)\"").matcher(head);
				Matcher f = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
				if (!n.find()) {
					continue;
				}
				byte[] bytes = data.getBytes(StandardCharsets.ISO_8859_1);
				if (f.find()) {
					fileNames.put(n.group(1), f.group(1));
					fileData.put(n.group(1), bytes);
				} else {
					p.put(n.group(1), new String(bytes, StandardCharsets.UTF_8));
				}
			}
		}

		private static String dec(String s) {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		}

		String p(String name) {
			return p.get(name);
		}
	}

	private PssServer(int port) throws Exception {
		List<String> seeds = new ArrayList<>(List.of(Files.readString(Paths.get(SEED))));
		try (Stream<Path> area = Files.list(Paths.get(SEED).getParent())) {
			for (Path f : area.filter(f -> f.getFileName().toString().matches("seed-.*\\.json")).sorted().collect(Collectors.toList())) {
				seeds.add(Files.readString(f));
			}
		}
		db = new Db(seeds);
		base = "http://127.0.0.1:" + port;
		rest();
		soap();
		// the routes of each area of screens
		Notices.add(this);
		Talk.add(this);
		Circle.add(this);
		Attendance.add(this);
		Lessons.add(this);
		Library.add(this);
		Settings.add(this);
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.setExecutor(Executors.newSingleThreadExecutor(r -> {
			Thread t = new Thread(r, "pss-server");
			t.setDaemon(true);
			return t;
		}));
		http.createContext("/", this::handle);
		http.start();
	}

	/** starts the server on the port, or returns the one already running */
	public static synchronized PssServer start(int port) throws Exception {
		if (running == null) {
			running = new PssServer(port);
		}
		return running;
	}

	public synchronized void stop() {
		http.stop(0);
		((java.util.concurrent.ExecutorService) http.getExecutor()).shutdownNow();
		synchronized (PssServer.class) {
			if (running == this) {
				running = null;
			}
		}
	}

	public static void main(String[] args) throws Exception {
		start(PORT);
		System.out.println("pss-server (GardenWorld backend stand-in) on http://127.0.0.1:" + PORT);
		Thread.currentThread().join();
	}

	// ------------------------------------------------------------------ the route table

	private void rest() {
		// login: province -> city -> district -> kindergarten, then the account
		routes.put("/rest/query/province", r -> db.select("province", null, null));
		routes.put("/rest/query/city", r -> db.find("city", null, "province", r.p("p_province")));
		routes.put("/rest/query/zone", r -> db.find("zone", null, "city", r.p("p_city")));
		routes.put("/rest/query/nkinfo", r -> db.find("nkinfo", null, "ZONE", r.p("p_zone")));
		routes.put("/rest/session/loginthird/nk/android", this::login);
		// home (FairylandFragment)
		routes.put("/rest/pubconfig/query/rdserver", r -> {
			session(r);
			return Map.of("img", base, "uservideo", base);
		});
		routes.put("/rest/rongcloud/query/nktoken", r -> {
			session(r);
			String who = r.p("rycate") + ":" + r.p("ouid") + ":" + r.p("thirdaccount");
			return Base64.getUrlEncoder().withoutPadding().encodeToString(who.getBytes(StandardCharsets.UTF_8));
		});
		// {func_id: "count"} of the account's Reminder rows; the count of its open (state "0") TaskList rows
		routes.put("/rest/messagepush/get/reminder/maas", r -> {
			Map<String, Object> counts = new LinkedHashMap<>();
			for (Map<String, Object> m : db.find("Reminder", null, "acc_id", session(r).get("acc_id"))) {
				counts.merge(Db.str(m.get("func_id")), "1", (a, b) -> String.valueOf(Integer.parseInt((String) a) + 1));
			}
			return counts;
		});
		// the operator's carousel of an app, /rest/promotion/image/carousel/{appid}: its images on the download host
		routes.put("/rest/promotion/image/*", r -> {
			List<Map<String, Object>> l = db.find("Carousel", null, "appid", r.path.substring(r.path.lastIndexOf('/') + 1));
			l.forEach(c -> c.put("img", base + "/static/" + c.get("img")));
			return l;
		});
		routes.put("/rest/tasklist/query/taskcount", r -> db.find("TaskList", null, "accid", session(r).get("acc_id"), "state", "0").size());
		// the AppNotice rows of the type that acc_id has not closed (AppNoticeRecord)
		routes.put("/rest/appnotice/query/list", r -> {
			List<Map<String, Object>> l = db.find("AppNotice", null, "type", r.p("type"));
			l.removeIf(n -> db.first("AppNoticeRecord", null, "acc_id", r.p("acc_id"), "notice_id", n.get("id")) != null);
			return l;
		});
		routes.put("/rest/appnotice/create/record", r -> {
			Map<String, Object> rec = row("acc_id", r.p("acc_id"), "notice_id", r.p("notice_id"), "type", r.p("type"));
			db.table("AppNoticeRecord").add(rec);
			return rec;
		});
		// update check /rest/update/maa/{app_id}/{the app's versionCode}: the newest AppVersion row above that version, or null
		routes.put("/rest/update/maa/*", r -> {
			String[] p = r.path.split("/");
			Map<String, Object> newest = null;
			for (Map<String, Object> v : db.find("AppVersion", null, "app_id", p[4])) {
				int code = Integer.parseInt(Db.str(v.get("versioncode")));
				if (code > Integer.parseInt(p[5]) && (newest == null || code > Integer.parseInt(Db.str(newest.get("versioncode"))))) {
					newest = v;
				}
			}
			return newest;
		});
		// files: stored under baseurl + a new name, replied as a JSON array of those paths
		Route upload = r -> {
			List<String> paths = new ArrayList<>();
			for (Map.Entry<String, byte[]> f : r.fileData.entrySet()) {
				String name = r.fileNames.get(f.getKey());
				String path = Db.str(r.p("baseurl")) + UUID.randomUUID() + (name.contains(".") ? name.substring(name.lastIndexOf('.')) : "");
				files.put(path, f.getValue());
				paths.add(path);
			}
			return new Raw(200, "text/plain; charset=UTF-8", JSON.toJSONString(paths).getBytes(StandardCharsets.UTF_8));
		};
		routes.put("/file/uploadFileList", upload);
		routes.put("/res/uploadFile", upload);
		routes.put("/streamingmedia/uploadmedialist", upload);
		routes.put("/services/GenericRequestWebService", this::doRequest);
	}

	private void soap() {
		ios.put("103", (ctx, q) -> db.query((JSONObject) q, ou(ctx)));
		ios.put("100", (ctx, d) -> db.save(((JSONObject) d).getJSONArray("content"), ou(ctx)));
		// the teacher's classes: [{gc_id, gc_name, duty_name}]
		ios.put("415", (ctx, d) -> {
			List<Object> l = new ArrayList<>();
			for (Map<String, Object> m : db.find("EmpGradeClass", ou(ctx), "emp_id", ((JSONObject) d).get("empid"))) {
				l.add(row("gc_id", m.get("gc_id"), "gc_name", m.get("gc_name"), "duty_name", m.get("duty_name")));
			}
			return l;
		});
	}

	// ------------------------------------------------------------------ REST handlers

	/** SESSION_LOGIN: id (account), password (CryptoTools.encode = MD5 hex), ouid (kindergarten SECRET_CODE), device_id */
	private Object login(Req r) {
		Map<String, Object> acc = db.first("Account", r.p("ouid"), "acc_no", r.p("id"), "ou_id", r.p("ouid"));
		if (acc == null || !Db.eq(acc.get("password"), r.p("password"))) {
			throw new Fail("1001", "用户名或密码错误");
		}
		Map<String, Object> emp = db.first("Employee", r.p("ouid"), "emp_id", acc.get("emp_id"));
		Map<String, Object> nk = db.first("nkinfo", null, "SECRET_CODE", r.p("ouid"));
		String sid = UUID.randomUUID().toString().replace("-", "");
		sessions.put(sid, row("acc_id", acc.get("acc_id"), "emp_id", acc.get("emp_id"), "ou_id", r.p("ouid"), "device_id", r.p("device_id")));
		return row("SESSION_ID", sid, "USER_ID", acc.get("emp_id"), "USER_NAME", emp == null ? acc.get("acc_no") : emp.get("emp_name"),
				"USER_NICKNAME", acc.get("nickname"), "USER_HEADIMG", acc.get("img"), "ARRIVE_TIME", nk.get("ARRIVE_TIME"),
				"LEAVE_TIME", nk.get("LEAVE_TIME"), "ACOUNT_ID", acc.get("acc_id"), "APPNUM", acc.get("appnum"));
	}

	/** a row from column, value pairs (values may be null) */
	static Map<String, Object> row(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	/** page startpage (from 0) of count rows */
	static <T> List<T> page(List<T> rows, Req r) {
		int count = Db.num(r.p("count")).intValue(), from = Db.num(r.p("startpage")).intValue() * count;
		return rows.subList(Math.min(from, rows.size()), Math.min(from + count, rows.size()));
	}

	/** the session of s_id (or sid); an EXCEPTION 401 "没有登录" when there is none */
	Map<String, Object> session(Req r) {
		Map<String, Object> s = sessions.get(Db.str(r.p("s_id") != null ? r.p("s_id") : r.p("sid")));
		if (s == null) {
			throw new Fail("401", "没有登录");
		}
		return s;
	}

	// ------------------------------------------------------------------ SOAP

	/** doRequest(arg0): arg0 = RequestContext JSON, DATA_CONTENT = Base64 of the IO_ID's JSON; replies WebserviceResponse */
	private Object doRequest(Req r) throws Exception {
		String xml = new String(r.body, StandardCharsets.UTF_8);
		Matcher arg = Pattern.compile("<(?:[\\w.-]+:)?doRequest\\b.*?<arg0[^>]*>(.*?)</arg0>", Pattern.DOTALL).matcher(xml);
		if (!arg.find()) {
			return fault("pss-server: only doRequest(arg0) is served");
		}
		JSONObject ctx = JSON.parseObject(unesc(arg.group(1)));
		Io io = ios.get(ctx.getString("IO_ID"));
		if (io == null) {
			return fault("pss-server: no function for IO_ID " + ctx.getString("IO_ID"));
		}
		String in = new String(Base64.getMimeDecoder().decode(Db.str(ctx.getString("DATA_CONTENT"))), StandardCharsets.UTF_8);
		Object out;
		String type;
		try {
			out = io.run(ctx, in.isEmpty() ? null : JSON.parse(in, Feature.OrderedField));
			type = type(out);
		} catch (Exception e) {
			out = Map.of("ID", e instanceof Fail ? ((Fail) e).id : "500", "MESSAGE", String.valueOf(e.getMessage()));
			type = "EXCEPTION";
		}
		String text = out instanceof String ? (String) out : JSON.toJSONString(out);
		String ret = JSON.toJSONString(Map.of("DATA_TYPE", type,
				"DATA_CONTENT", Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8))));
		return xml(200, "<ns2:doRequestResponse xmlns:ns2=\"" + NS + "\"><return>" + esc(ret) + "</return></ns2:doRequestResponse>");
	}

	static String ou(JSONObject ctx) {
		return ctx.getString("OU_ID");
	}

	private static Raw fault(String msg) {
		return xml(500, "<soap:Fault><faultcode>soap:Server</faultcode><faultstring>" + esc(msg) + "</faultstring></soap:Fault>");
	}

	private static Raw xml(int status, String body) {
		String env = "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>" + body + "</soap:Body></soap:Envelope>";
		return new Raw(status, "text/xml; charset=UTF-8", env.getBytes(StandardCharsets.UTF_8));
	}

	private static String unesc(String s) {
		Matcher m = Pattern.compile("&(#x?)?(\\w+);").matcher(s);
		StringBuilder sb = new StringBuilder();
		while (m.find()) {
			String e = m.group(2);
			int c = m.group(1) != null ? Integer.parseInt(e, m.group(1).length() == 2 ? 16 : 10)
					: Map.of("lt", (int) '<', "gt", (int) '>', "amp", (int) '&', "quot", (int) '"', "apos", (int) '\'').get(e);
			m.appendReplacement(sb, Matcher.quoteReplacement(new String(Character.toChars(c))));
		}
		return m.appendTail(sb).toString();
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	// ------------------------------------------------------------------ dispatch

	private void handle(HttpExchange x) throws IOException {
		try {
			Req r = new Req(x);
			Matcher st = Pattern.compile("^(?:/GW_RES)?/static/(.+)$").matcher(r.path);
			Route route = routes.getOrDefault(r.path, routes.get(r.path.replaceAll("/[^/]+/[^/]+$", "/*")));
			Object out;
			if (st.matches()) {
				Path seeded = Paths.get(SEED).resolveSibling("static").resolve(st.group(1)); // the seed's own files
				byte[] f = files.containsKey(st.group(1)) ? files.get(st.group(1)) : Files.isRegularFile(seeded) ? Files.readAllBytes(seeded) : null;
				out = f != null ? new Raw(200, URLConnection.guessContentTypeFromName(st.group(1)), f)
						: new Raw(404, "text/plain; charset=UTF-8", ("pss-server: no file " + st.group(1)).getBytes(StandardCharsets.UTF_8));
			} else if (route == null) {
				System.err.println("pss-server: no route for " + r.method + " " + r.path);
				out = new Raw(404, "text/plain; charset=UTF-8", ("pss-server: no route for " + r.method + " " + r.path).getBytes(StandardCharsets.UTF_8));
			} else {
				try {
					synchronized (db) { // a test reads and adds rows from its own thread
						out = route.run(r);
					}
				} catch (Exception e) {
					out = e;
				}
			}
			if (!(out instanceof Raw)) {
				out = new Raw(200, "application/json; charset=UTF-8", JSON.toJSONString(pss(out)).getBytes(StandardCharsets.UTF_8));
			}
			send(x, (Raw) out);
		} catch (Exception e) {
			send(x, new Raw(500, "text/plain; charset=UTF-8", ("pss-server: " + e).getBytes(StandardCharsets.UTF_8)));
		}
	}

	/** PssGenericResponse {dataType, dataContent}: text as it is, anything else as JSON, errors as EXCEPTION */
	private static Map<String, Object> pss(Object o) {
		Map<String, Object> m = new LinkedHashMap<>();
		if (o instanceof Exception) {
			Exception e = (Exception) o;
			m.put("dataType", "EXCEPTION");
			m.put("dataContent", JSON.toJSONString(Map.of("errorId", e instanceof Fail ? ((Fail) e).id : "500", "detailMsg", String.valueOf(e.getMessage()))));
		} else {
			m.put("dataType", type(o));
			m.put("dataContent", o instanceof String ? o : JSON.toJSONString(o));
		}
		return m;
	}

	/** GenericIoDataType name of a reply object */
	private static String type(Object o) {
		return o instanceof String ? "STRING" : o instanceof Integer ? "INTEGER" : o instanceof Long ? "LONG"
				: o instanceof Number ? "DOUBLE" : o instanceof Collection ? "COLLECTION" : "OBJECT";
	}

	private static void send(HttpExchange x, Raw r) throws IOException {
		x.getResponseHeaders().set("Content-Type", r.type() == null ? "application/octet-stream" : r.type());
		x.getResponseHeaders().set("Connection", "close"); // no pooled connection outlives a restart of the server
		x.sendResponseHeaders(r.status(), r.body().length == 0 ? -1 : r.body().length);
		try (OutputStream os = x.getResponseBody()) {
			os.write(r.body());
		}
	}
}
