/*
 * Stand-in for the GardenWorld kindergarten backend (stubs/pss-server): the routes and SOAP functions of the
 * notices: inbox, sent box, read, send, forward, to-do resend, push screens.
 */
package pssserver;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Registers this area's REST routes ({@code s.routes}) and SOAP IO_IDs ({@code s.ios}) on the server. A sent notice is a
 * Notice row {id, sender (emp_id), SUBJECT, CONTENT, SENTTIME (ms), IMTYPE, imgs (comma list), voice} with one NoticeDetail
 * row per receiver {id, main_id, receiver (emp_id, or family_id of a child), child_id, RECEIVERNAME, CHILDNAME, SENDSIGN
 * UNSEND / SENT (read)}. A withdrawn notice is a TaskList row {id, accid, itemid, funcId, title, content, sendtime,
 * sendername, state "0" open}, funcId 1001 for a notice (itemid = Notice id), 1006 for a class-circle post (itemid =
 * circle_exchange exchange_id, the circle screens' table, with its circle_resource files). A registered push device is an
 * AccountDevice row.
 */
final class Notices {

	private Notices() {
	}

	static void add(PssServer s) {
		Db db = s.db;
		// inbox: the session's NoticeDetail rows, newest first, page startpage (from 0) of count
		s.routes.put("/rest/notification/get/maas2", r -> {
			List<Object> l = new ArrayList<>();
			for (Map<String, Object> d : PssServer.page(newest(db, db.find("NoticeDetail", null, "receiver", s.session(r).get("emp_id"))), r)) {
				l.add(received(db, d));
			}
			return l;
		});
		s.routes.put("/rest/notification/findnoticebyid/maas2", r -> {
			s.session(r);
			Map<String, Object> d = db.first("NoticeDetail", null, "id", r.p("detail_id"));
			if (d == null) {
				throw new PssServer.Fail("404", "通知不存在");
			}
			return received(db, d);
		});
		s.routes.put("/rest/notification/updatestate2", r -> {
			s.session(r);
			Map<String, Object> d = stored(db, "NoticeDetail", r.p("detail_id"));
			if (d != null && Db.eq(d.get("main_id"), r.p("main_id"))) {
				d.put("SENDSIGN", "SENT");
			}
			return "1";
		});
		// sent box: the session's Notice rows, newest first, with how many received and read them
		s.routes.put("/rest/notification/get/history", r -> {
			List<Map<String, Object>> sent = db.find("Notice", null, "sender", s.session(r).get("emp_id"));
			sent.sort(Comparator.comparing(n -> -Db.num(n.get("SENTTIME")).longValue()));
			List<Object> l = new ArrayList<>();
			for (Map<String, Object> n : PssServer.page(sent, r)) {
				List<Map<String, Object>> to = db.find("NoticeDetail", null, "main_id", n.get("id"));
				l.add(PssServer.row("ID", n.get("id"), "SUBJECT", n.get("SUBJECT"), "CONTENT", n.get("CONTENT"), "SENTTIME", n.get("SENTTIME"),
						"RECEIVENUMBER", to.size(), "READNUMBER", to.stream().filter(d -> "SENT".equals(d.get("SENDSIGN"))).count(),
						"IMTYPE", n.get("IMTYPE"), "res", res(n)));
			}
			return l;
		});
		s.routes.put("/rest/notification/findmsg/bymainid", r -> {
			s.session(r);
			List<Object> l = new ArrayList<>();
			for (Map<String, Object> d : PssServer.page(db.find("NoticeDetail", null, "main_id", r.p("main_id")), r)) {
				l.add(PssServer.row("RECEIVERNAME", d.get("RECEIVERNAME"), "CHILDNAME", d.get("CHILDNAME"), "SENDSIGN", d.get("SENDSIGN")));
			}
			return l;
		});
		s.routes.put("/rest/notification/delete/bymainid/maas", r -> {
			Object me = s.session(r).get("emp_id");
			if (!db.table("Notice").removeIf(n -> Db.eq(n.get("id"), r.p("main_id")) && Db.eq(n.get("sender"), me))) {
				throw new PssServer.Fail("404", "通知不存在");
			}
			db.table("NoticeDetail").removeIf(d -> Db.eq(d.get("main_id"), r.p("main_id")));
			return "1";
		});
		// the inbox's delete: {detailids: [id]}
		s.ios.put("171", (ctx, d) -> {
			List<Object> ids = ((JSONObject) d).getJSONArray("detailids");
			db.table("NoticeDetail").removeIf(x -> ids.stream().anyMatch(id -> Db.eq(x.get("id"), id)));
			return "1";
		});
		// the children of a class, to choose receivers from
		s.routes.put("/rest/notification/allchildingc", r -> {
			s.session(r);
			return db.find("Child", null, "gc_id", r.p("gc_id"));
		});
		// sending: 161 to teachers, 172 to principals {empid: []}, 173 to a class's parents {childid: [], otherteacher,
		// otherleader, gcid: []}; common msgsubject, msgcontent, sendAddr (the sender's emp_id), msgimgs, msgvoices
		s.ios.put("161", (ctx, d) -> send(db, ctx, (JSONObject) d));
		s.ios.put("172", (ctx, d) -> send(db, ctx, (JSONObject) d));
		s.ios.put("173", (ctx, d) -> send(db, ctx, (JSONObject) d));
		// to-do: the account's open TaskList rows; a withdrawn notice's detail; sending it again
		s.routes.put("/rest/tasklist/query/taskmaap", r -> {
			s.session(r);
			return PssServer.page(newest(db, db.find("TaskList", null, "accid", r.p("accid"), "state", "0")), r);
		});
		s.routes.put("/rest/tasklist/query/senddetail", r -> {
			s.session(r);
			Map<String, Object> n = db.first("Notice", null, "id", r.p("itemid"));
			if (n == null) {
				throw new PssServer.Fail("404", "通知不存在");
			}
			List<Object> resource = new ArrayList<>();
			for (Map<String, Object> f : res(n)) {
				resource.add(PssServer.row("type", Db.str(f.get("file")).endsWith(".mp3") ? "mp3" : "img", "file", f.get("file")));
			}
			List<Map<String, Object>> to = db.find("NoticeDetail", null, "main_id", n.get("id"));
			Map<String, Object> sender = db.first("Employee", null, "emp_id", n.get("sender"));
			return PssServer.row("mainid", n.get("id"), "title", n.get("SUBJECT"), "content", n.get("CONTENT"), "sendtime", n.get("SENTTIME"),
					"readnum", to.stream().filter(d -> "SENT".equals(d.get("SENDSIGN"))).count(), "state", 1, "imtype", n.get("IMTYPE"),
					"sendname", sender == null ? "" : sender.get("emp_name"), "resource", resource, "isdel", "0", "receivenum", to.size());
		});
		// file: "img:path,mp3:path" (or "")
		s.routes.put("/rest/tasklist/update/senddetail", r -> {
			s.session(r);
			Map<String, Object> n = stored(db, "Notice", r.p("itemid"));
			Map<String, Object> t = stored(db, "TaskList", r.p("taskid"));
			if (n == null || t == null || !Db.eq(t.get("itemid"), n.get("id"))) {
				throw new PssServer.Fail("404", "待办不存在");
			}
			List<String> imgs = new ArrayList<>();
			n.put("voice", "");
			for (String f : Db.str(r.p("file")).split(",")) {
				if (f.startsWith("mp3:")) {
					n.put("voice", f.substring(4));
				} else if (f.contains(":")) {
					imgs.add(f.substring(f.indexOf(':') + 1));
				}
			}
			n.putAll(PssServer.row("SUBJECT", r.p("title"), "CONTENT", r.p("content"), "SENTTIME", System.currentTimeMillis(), "imgs", String.join(",", imgs)));
			for (Map<String, Object> d : db.table("NoticeDetail")) {
				if (Db.eq(d.get("main_id"), n.get("id"))) {
					d.put("SENDSIGN", "UNSEND");
				}
			}
			t.put("state", "1");
			return "1";
		});
		// sending a withdrawn class-circle post again (circle_exchange, its files circle_resource: the circle screens' tables;
		// Circle serves its detail, EXCHANGELISTBYID)
		// urls: "img:path,mp3:path,mp4:path" (or ""; a file the post already has may come bare): the post's files from now on
		s.routes.put("/rest/circle/teacher/updat/exchange", r -> {
			s.session(r);
			Map<String, Object> t = stored(db, "TaskList", r.p("taskid"));
			Map<String, Object> e = null;
			for (Map<String, Object> x : db.table("circle_exchange")) {
				e = Db.eq(x.get("exchange_id"), r.p("exchangeId")) ? x : e;
			}
			if (e == null || t == null || !Db.eq(t.get("itemid"), r.p("exchangeId"))) {
				throw new PssServer.Fail("404", "待办不存在");
			}
			e.put("exchange_content", r.p("content"));
			e.put("exchange_sendtime", System.currentTimeMillis());
			List<Map<String, Object>> had = db.find("circle_resource", null, "exchange_id", r.p("exchangeId")), now = new ArrayList<>();
			db.table("circle_resource").removeIf(x -> Db.eq(x.get("exchange_id"), r.p("exchangeId")));
			for (String u : Db.str(r.p("urls")).isEmpty() ? new String[0] : r.p("urls").split(",")) {
				String path = u.substring(u.indexOf(':') + 1);
				Map<String, Object> kept = had.stream().filter(x -> Db.eq(x.get("resouce_url"), path)).findFirst().orElse(null);
				if (kept == null && u.startsWith("img:") && !now.isEmpty() && Db.str(now.get(now.size() - 1).get("resouce_url")).endsWith(".mp4")) {
					now.get(now.size() - 1).put("resouce_img", path); // a video's thumbnail comes after it
				} else {
					now.add(kept != null ? kept : PssServer.row("exchange_id", r.p("exchangeId"), "resouce_url", path, "resouce_img", ""));
				}
			}
			db.table("circle_resource").addAll(now);
			t.put("state", "1");
			return "1";
		});
		// push: the device (Getui client id) of the session's account
		s.routes.put("/rest/messagepush/devicesinfo", r -> {
			Object acc = s.session(r).get("acc_id");
			db.table("AccountDevice").removeIf(d -> Db.eq(d.get("acc_id"), acc));
			db.table("AccountDevice").add(PssServer.row("acc_id", acc, "device_token", r.p("device_token"), "enable", r.p("enable"),
					"dev_type", r.p("dev_type"), "devos_ver", r.p("devos_ver"), "acc_type", r.p("acc_type"), "device_id", r.p("device_id")));
			return "1";
		});
	}

	/** the stored row (not a copy) of a table with that id */
	private static Map<String, Object> stored(Db db, String table, Object id) {
		for (Map<String, Object> m : db.table(table)) {
			if (Db.eq(m.get("id"), id)) {
				return m;
			}
		}
		return null;
	}

	/** a received notice (NoticeDetail joined with its Notice) as the inbox and the read screen read it */
	private static Map<String, Object> received(Db db, Map<String, Object> d) {
		Map<String, Object> n = db.first("Notice", null, "id", d.get("main_id"));
		Map<String, Object> sender = db.first("Employee", null, "emp_id", n.get("sender"));
		return PssServer.row("ID", d.get("id"), "CONTENT", n.get("CONTENT"), "CHILD_ID", d.get("child_id"), "RECEIVER", d.get("receiver"),
				"SENDER", sender == null ? "" : sender.get("emp_name"), "IMTYPE", n.get("IMTYPE"), "RECEIVERNAME", d.get("RECEIVERNAME"),
				"MAIN_ID", n.get("id"), "SENDSIGN", d.get("SENDSIGN"), "SENTTIME", n.get("SENTTIME"), "SUBJECT", n.get("SUBJECT"), "res", res(n));
	}

	/** [{file}] of a notice's pictures and voice */
	private static List<Map<String, Object>> res(Map<String, Object> n) {
		List<Map<String, Object>> l = new ArrayList<>();
		for (String f : (Db.str(n.get("imgs")) + "," + Db.str(n.get("voice"))).split(",")) {
			if (!f.trim().isEmpty()) {
				l.add(PssServer.row("file", f.trim()));
			}
		}
		return l;
	}

	/** rows sorted by their notice's (or their own) send time, newest first */
	private static List<Map<String, Object>> newest(Db db, List<Map<String, Object>> rows) {
		rows.sort(Comparator.comparing(d -> {
			Map<String, Object> n = d.containsKey("main_id") ? db.first("Notice", null, "id", d.get("main_id")) : d;
			return -Db.num(n == null ? null : n.containsKey("SENTTIME") ? n.get("SENTTIME") : n.get("sendtime")).longValue();
		}));
		return rows;
	}

	/** stores a Notice and one NoticeDetail per receiver; replies "1" */
	private static Object send(Db db, JSONObject ctx, JSONObject d) {
		String ou = PssServer.ou(ctx);
		Set<Map<String, Object>> to = new LinkedHashSet<>();
		for (Object id : d.containsKey("empid") ? d.getJSONArray("empid") : List.of()) {
			to.add(db.first("Employee", ou, "emp_id", id));
		}
		List<Map<String, Object>> children = new ArrayList<>();
		for (Object id : d.containsKey("childid") ? d.getJSONArray("childid") : List.of()) {
			children.add(db.first("Child", ou, "child_id", id));
		}
		for (Object gc : "1".equals(d.getString("otherteacher")) && d.containsKey("gcid") ? d.getJSONArray("gcid") : List.of()) {
			for (Map<String, Object> e : db.find("EmpGradeClass", ou, "gc_id", gc)) {
				to.add(db.first("Employee", ou, "emp_id", e.get("emp_id")));
			}
		}
		if ("1".equals(d.getString("otherleader"))) {
			to.addAll(db.find("Employee", ou, "emp_post", "200501"));
		}
		to.remove(null);
		children.remove(null);
		if (to.isEmpty() && children.isEmpty()) {
			return "没有找到接收人";
		}
		String id = db.newId();
		db.table("Notice").add(PssServer.row("id", id, "sender", d.get("sendAddr"), "SUBJECT", d.get("msgsubject"), "CONTENT", d.get("msgcontent"),
				"SENTTIME", System.currentTimeMillis(), "IMTYPE", "tz", "imgs", d.get("msgimgs"), "voice", d.get("msgvoices"), "ou_id", ou));
		for (Map<String, Object> e : to) {
			db.table("NoticeDetail").add(PssServer.row("id", db.newId(), "main_id", id, "receiver", e.get("emp_id"), "child_id", "",
					"RECEIVERNAME", e.get("emp_name"), "CHILDNAME", "", "SENDSIGN", "UNSEND"));
		}
		for (Map<String, Object> c : children) {
			db.table("NoticeDetail").add(PssServer.row("id", db.newId(), "main_id", id, "receiver", c.get("family_id"), "child_id", c.get("child_id"),
					"RECEIVERNAME", c.get("family_telephone"), "CHILDNAME", c.get("child_name"), "SENDSIGN", "UNSEND"));
		}
		return "1";
	}
}
