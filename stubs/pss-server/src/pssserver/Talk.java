/*
 * Stand-in for the GardenWorld kindergarten backend (stubs/pss-server): the routes and SOAP functions of the
 * home-school talk: topics and replies, parent chat, IM chat, phone books screens.
 */
package pssserver;

import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

/** Registers this area's REST routes ({@code s.routes}) and SOAP IO_IDs ({@code s.ios}) on the server. */
final class Talk {

	private Talk() {
	}

	static void add(PssServer s) {
		Db db = s.db;
		// 家校互通: the topics parents sent to user_id in the kindergarten, of one type ("-1" = all), last updated first
		s.routes.put("/rest/communicate/query/maas/communication", r -> {
			s.session(r);
			List<Map<String, Object>> l = db.find("Communicate", r.p("nursery_id"), "communicate_receiver", r.p("user_id"));
			l.removeIf(m -> !"-1".equals(r.p("communication_type")) && !Db.eq(m.get("communicate_type"), r.p("communication_type")));
			l.sort(newest("communicate_updatetime"));
			return page(l, Integer.parseInt(r.p("startpage")) - 1, r.p("count"));
		});
		// a topic's replies: page 1 holds the newest, each page in time order
		s.routes.put("/rest/communicate/query/communicationdtls", r -> {
			s.session(r);
			List<Map<String, Object>> l = db.find("CommunicateDtl", r.p("nursery_id"), "communicate_id", r.p("communicate_id"));
			l.sort(newest("communicatedtl_sendtime"));
			l = page(l, Integer.parseInt(r.p("startpage")) - 1, r.p("count"));
			Collections.reverse(l);
			return l;
		});
		// the class's parents with an app account, with the count of their messages the teacher has not read
		s.routes.put("/rest/imchat/query/parent", r -> {
			Map<String, Object> se = s.session(r);
			List<Object> out = new ArrayList<>();
			for (Map<String, Object> f : parents(db, Db.str(se.get("ou_id")), r.p("gc_id"))) {
				int unread = db.find("ImChat", null, "EMP_ID", se.get("emp_id"), "PARENT_ID", f.get("appnum"), "TAG", "1", "READ", "0").size();
				out.add(PssServer.row("acc_id", f.get("acc_id"), "name", f.get("fm_name"), "nick_name", f.get("nick_name"), "head", f.get("head"),
						"sex", f.get("sex"), "appnum", f.get("appnum"), "child_name", f.get("child_name"), "count", String.valueOf(unread)));
			}
			return out;
		});
		// the teacher's chat with parentId, newest first, pages from 0; newTime (not "0") leaves out later messages; read now
		s.routes.put("/rest/imchat/query/maas/page", r -> {
			Map<String, Object> se = s.session(r);
			List<Map<String, Object>> l = db.find("ImChat", null, "EMP_ID", se.get("emp_id"), "PARENT_ID", r.p("parentId"));
			l.removeIf(m -> !"0".equals(r.p("newTime")) && Db.str(m.get("TIME")).compareTo(r.p("newTime")) > 0);
			l.sort(newest("TIME"));
			for (Map<String, Object> m : db.table("ImChat")) {
				if (Db.eq(m.get("EMP_ID"), se.get("emp_id")) && Db.eq(m.get("PARENT_ID"), r.p("parentId"))) {
					m.put("READ", "1");
				}
			}
			return page(l, Integer.parseInt(r.p("startpage")), r.p("count"));
		});
		s.routes.put("/rest/imchat/add/maas/one", r -> {
			Map<String, Object> se = s.session(r);
			db.table("ImChat").add(PssServer.row("ID", db.newId(), "TAG", "0", "EMP_ID", se.get("emp_id"), "PARENT_ID", r.p("parentId"),
					"TIME", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), "CONTENT", r.p("content"), "READ", "1"));
			return "1";
		});
		// 家校沟通 (RongIM): the class's parents with an app account
		s.ios.put("2000", (ctx, d) -> {
			List<Object> out = new ArrayList<>();
			for (Map<String, Object> f : parents(db, PssServer.ou(ctx), ((JSONObject) d).getString("gcid"))) {
				out.add(PssServer.row("appnum", f.get("appnum"), "childname", f.get("child_name"), "img", f.get("head"), "name", f.get("fm_name"),
						"relationshipname", f.get("cf_relationship_name")));
			}
			return out;
		});
	}

	/** the family members with an app number (appnum) of the class's children (FamilyMember joins Child) */
	private static List<Map<String, Object>> parents(Db db, String ou, String gcId) {
		List<Map<String, Object>> l = db.find("FamilyMember", ou, "gc_id", gcId, "child_state", "1");
		l.removeIf(f -> f.get("appnum") == null);
		return l;
	}

	private static Comparator<Map<String, Object>> newest(String col) {
		return (a, b) -> Db.str(b.get(col)).compareTo(Db.str(a.get(col)));
	}

	/** page p (from 0) of count rows */
	private static List<Map<String, Object>> page(List<Map<String, Object>> l, int p, String count) {
		int n = Integer.parseInt(count);
		return new ArrayList<>(l.subList(Math.min(p * n, l.size()), Math.min((p + 1) * n, l.size())));
	}
}
