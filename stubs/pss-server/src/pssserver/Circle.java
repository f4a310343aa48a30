/*
 * Stand-in for the GardenWorld kindergarten backend (stubs/pss-server): the routes and SOAP functions of the
 * class circle, homework, class management and short videos screens.
 */
package pssserver;

import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

/** Registers this area's REST routes ({@code s.routes}) and SOAP IO_IDs ({@code s.ios}) on the server. */
final class Circle {

	private Circle() {
	}

	static void add(PssServer s) {
		// the class circle: posts (circle_exchange), their comments and likes (circle_exchangecomment), their files (circle_resource)
		s.routes.put("/rest/circle/teacher/query/exchangelist2", r -> {
			Map<String, Object> me = s.session(r);
			List<Map<String, Object>> l = s.db.find("circle_exchange", Db.str(me.get("ou_id")), "gc_id", r.p("gc_id"));
			if (!"0".equals(r.p("newTime"))) {
				long before = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(r.p("newTime")).getTime() + 999;
				l.removeIf(e -> Db.num(e.get("exchange_sendtime")).longValue() > before);
			}
			return page(s, r, l, me);
		});
		s.routes.put("/rest/circle/query/sender2", r -> {
			Map<String, Object> me = s.session(r);
			List<Map<String, Object>> l = s.db.find("circle_exchange", r.p("ouid"), "exchange_sender", r.p("sender"));
			l.removeIf(e -> !Db.str(r.p("tag")).isEmpty() && !Db.eq(e.get("exchange_sendtype"), r.p("tag")));
			return page(s, r, l, me);
		});
		s.routes.put("/rest/circle/teacher/query/exchangelistbyid", r -> {
			Map<String, Object> me = s.session(r);
			Map<String, Object> e = s.db.first("circle_exchange", Db.str(me.get("ou_id")), "exchange_id", r.p("exchange_id"));
			if (e == null) {
				throw new PssServer.Fail("404", "未找到要查询的信息。");
			}
			return post(s, e, me);
		});
		s.routes.put("/rest/circle/teacher/create/exchange2", r -> {
			Map<String, Object> me = s.session(r), acc = account(s, me);
			String id = s.db.newId();
			insert(s, "circle_exchange", PssServer.row("exchange_id", id, "gc_id", r.p("gc_id"), "exchange_sender", me.get("acc_id"),
					"exchange_nickname", acc.get("nickname"), "exchange_imghead", acc.get("img"), "sender_exp", "", "exchange_sendtype", "1",
					"exchange_content", r.p("content"), "exchange_sendtime", System.currentTimeMillis(), "ou_id", me.get("ou_id")));
			// urls: "img:p1,mp3:p2,mp4:p3" (a video's thumbnail comes after it as img)
			Map<String, Object> video = null;
			for (String u : Db.str(r.p("urls")).isEmpty() ? new String[0] : r.p("urls").split(",")) {
				String path = u.substring(u.indexOf(':') + 1);
				if (video != null && u.startsWith("img:")) {
					video.put("resouce_img", path);
				} else {
					Map<String, Object> res = PssServer.row("exchange_id", id, "resouce_url", path, "resouce_img", "");
					insert(s, "circle_resource", res);
					video = u.startsWith("mp4:") ? res : null;
				}
			}
			return id;
		});
		s.routes.put("/rest/circle/teacher/create/exchangecomment2", r -> {
			Map<String, Object> me = s.session(r), acc = account(s, me);
			if (s.db.first("circle_exchange", null, "exchange_id", r.p("exchangeId")) == null) {
				throw new PssServer.Fail("404", "说说已被删除");
			}
			String id = s.db.newId();
			insert(s, "circle_exchangecomment", PssServer.row("exchange_comment_id", id, "exchange_id", r.p("exchangeId"),
					"exchange_comment_content", r.p("content"), "exchange_comment_sender", me.get("acc_id"),
					"exchange_comment_sendername", acc.get("nickname"), "exchange_comment_img", acc.get("img"),
					"exchange_comment_sendtime", System.currentTimeMillis(), "exchange_comment_receiver", r.p("receiver"),
					"exchange_comment_receivername", r.p("receivername"), "parent_id", r.p("parentId"),
					"exchange_comment_type", Db.str(r.p("parentId")).isEmpty() ? "1" : "2"));
			return id;
		});
		s.routes.put("/rest/circle/teacher/delete/exchangeinfo", r -> {
			Map<String, Object> me = s.session(r);
			synchronized (s.db) {
				boolean gone = s.db.table("circle_exchange").removeIf(e -> Db.eq(e.get("exchange_id"), r.p("exchangeId"))
						&& Db.eq(e.get("exchange_sender"), me.get("acc_id")));
				if (gone) {
					s.db.table("circle_exchangecomment").removeIf(c -> Db.eq(c.get("exchange_id"), r.p("exchangeId")));
					s.db.table("circle_resource").removeIf(c -> Db.eq(c.get("exchange_id"), r.p("exchangeId")));
				}
				return gone ? 1 : -1;
			}
		});
		// comments and replies others sent to me: [{exchange, exchangecomment: [the comment, the comment it replies to]}]
		s.routes.put("/rest/circle/teacher/query/exchangecomment/aboutme", r -> {
			Map<String, Object> me = s.session(r);
			List<Map<String, Object>> l = s.db.find("circle_exchangecomment", null, "exchange_comment_receiver", me.get("acc_id"));
			l.removeIf(c -> Db.eq(c.get("exchange_comment_sender"), me.get("acc_id")) || "点赞".equals(c.get("exchange_comment_content")));
			l.sort(Comparator.comparing((Map<String, Object> c) -> Db.num(c.get("exchange_comment_sendtime"))).reversed());
			List<Object> out = new ArrayList<>();
			for (Map<String, Object> c : PssServer.page(l, r)) {
				List<Object> cs = new ArrayList<>(List.of(PssServer.row("id", c.get("exchange_comment_id"), "sendername",
						c.get("exchange_comment_sendername"), "sendTime", c.get("exchange_comment_sendtime"), "content",
						c.get("exchange_comment_content"), "pubAccount", PssServer.row("img", c.get("exchange_comment_img")))));
				Map<String, Object> p = s.db.first("circle_exchangecomment", null, "exchange_comment_id", c.get("parent_id"));
				if (p != null) {
					cs.add(PssServer.row("sendername", p.get("exchange_comment_sendername"), "receivername",
							p.get("exchange_comment_receivername"), "content", p.get("exchange_comment_content")));
				}
				out.add(PssServer.row("exchange", c.get("exchange_id"), "exchangecomment", cs));
			}
			return out;
		});
		// homework (msgtype "zy") sent to each class of gcid by the employee sendAddr; the list reads table Homework (IO_ID 103)
		s.ios.put("408", (ctx, d) -> {
			JSONObject m = (JSONObject) d;
			List<Object> out = new ArrayList<>();
			for (Object gc : m.getJSONArray("gcid")) {
				Map<String, Object> h = PssServer.row("homework_id", s.db.newId(), "gc_id", gc, "homework_subject", m.get("msgsubject"),
						"homework_content", m.get("msgcontent"), "homework_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()),
						"emp_id", m.get("sendAddr"), "homework_image", m.get("msgimgs"), "homework_voices", m.get("msgvoices"),
						"msgtype", String.join(",", m.getJSONArray("msgtype").toJavaList(String.class)), "ou_id", PssServer.ou(ctx));
				insert(s, "Homework", h);
				out.add(h);
			}
			return out;
		});
		// the class's students in school (child_state 1), each with its family: [{child, family}]
		s.ios.put("1603", (ctx, d) -> {
			List<Object> out = new ArrayList<>();
			for (Map<String, Object> c : s.db.find("Child", PssServer.ou(ctx), "gc_id", ((JSONObject) d).get("gcid"), "child_state", "1")) {
				out.add(PssServer.row("child", c, "family", s.db.find("ChildFamily", PssServer.ou(ctx), "child_id", c.get("child_id"))));
			}
			return out;
		});
	}

	/** the posts newest first, page startpage (from 0) of count; none: the "end of list" failure */
	private static List<Object> page(PssServer s, PssServer.Req r, List<Map<String, Object>> l, Map<String, Object> me) {
		l.sort(Comparator.comparing((Map<String, Object> e) -> Db.num(e.get("exchange_sendtime"))).reversed());
		List<Object> out = new ArrayList<>();
		for (Map<String, Object> e : PssServer.page(l, r)) {
			out.add(post(s, e, me));
		}
		if (out.isEmpty()) {
			throw new PssServer.Fail("404", "未找到要查询的信息。");
		}
		return out;
	}

	/** a post as the app reads it: its row, exchange_isMyself, its comments (sender_nickname "0" = me) and files */
	private static Map<String, Object> post(PssServer s, Map<String, Object> e, Map<String, Object> me) {
		Map<String, Object> p = new java.util.LinkedHashMap<>(e);
		p.put("exchange_sendtime", Db.num(e.get("exchange_sendtime")).longValue());
		p.put("exchange_isMyself", Db.eq(e.get("exchange_sender"), me.get("acc_id")));
		List<Map<String, Object>> cs = s.db.find("circle_exchangecomment", null, "exchange_id", e.get("exchange_id"));
		for (Map<String, Object> c : cs) {
			boolean mine = Db.eq(c.get("exchange_comment_sender"), me.get("acc_id"));
			c.put("exchange_comment_sender_nickname", mine ? "0" : c.get("exchange_comment_sendername"));
			c.put("exchange_comment_sendtime", Db.num(c.get("exchange_comment_sendtime")).longValue());
		}
		cs.sort(Comparator.comparing((Map<String, Object> c) -> Db.num(c.get("exchange_comment_sendtime"))));
		p.put("circle_exchangecomment", cs);
		p.put("circle_resource", s.db.find("circle_resource", null, "exchange_id", e.get("exchange_id")));
		return p;
	}

	/** stores a new row (tests read the tables meanwhile) */
	private static void insert(PssServer s, String table, Map<String, Object> row) {
		synchronized (s.db) {
			s.db.table(table).add(row);
		}
	}

	private static Map<String, Object> account(PssServer s, Map<String, Object> me) {
		return s.db.first("Account", null, "acc_id", me.get("acc_id"));
	}
}
