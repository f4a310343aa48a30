/*
 * Stand-in for the GardenWorld kindergarten backend (stubs/pss-server): the routes and SOAP functions of the
 * attendance and leave, children's and the teacher's own, and the attendance announcer screens.
 */
package pssserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Registers this area's REST routes ({@code s.routes}) and SOAP IO_IDs ({@code s.ios}) on the server.
 * Table Attendance holds one row a person a day (OWNER = child_id with type 0, emp_id with type 1; recDate, recTime
 * "yyyy-MM-dd"), with the swipe time of each time slot in arrivedTime, leaveTime, afternoonarrivetime, afternoonlevetime;
 * AttendanceSet holds each kindergarten's attmode ("1" = 4 swipes a day); childleave the children's leave.
 */
final class Attendance {

	/** the Attendance column of time slot 1..4 */
	static final String[] SLOTS = { "arrivedTime", "leaveTime", "afternoonarrivetime", "afternoonlevetime" };

	private Attendance() {
	}

	static void add(PssServer s) {
		Db db = s.db;
		// the kindergarten's attendance mode
		s.routes.put("/rest/attendance/queryatt/mode", r -> attmode(db, Db.str(s.session(r).get("ou_id"))));
		// the teacher's swipes of a day (the app sends the date as "yyyy年MM月dd"): [{date, img}]
		s.routes.put("/rest/attendance/query/empday", r -> {
			Map<String, Object> who = s.session(r);
			List<Object> l = new ArrayList<>();
			String day = r.p("date").replace("年", "-").replace("月", "-").replace("日", "");
			for (Map<String, Object> a : db.find("Attendance", r.p("ouid"), "OWNER", who.get("emp_id"), "type", "1", "recDate", day)) {
				for (String f : SLOTS) {
					if (a.get(f) != null) {
						l.add(PssServer.row("date", a.get(f), "img", Db.str(a.get(f + "_img"))));
					}
				}
			}
			return l;
		});
		// a class's day: {datatype, total, attmode, "1".."4": children swiped in each slot}
		s.ios.put("168", (ctx, d) -> {
			JSONObject q = (JSONObject) d;
			List<Map<String, Object>> kids = db.find("Child", PssServer.ou(ctx), "gc_id", q.get("gcid"));
			Map<String, Object> out = PssServer.row("datatype", "OBJECT", "total", kids.size(), "attmode", attmode(db, PssServer.ou(ctx)));
			for (int i = 0; i < SLOTS.length; i++) {
				int n = 0;
				for (Map<String, Object> k : kids) {
					Map<String, Object> a = day(db, PssServer.ou(ctx), k.get("child_id"), q.get("type"), q.getString("date"));
					n += a != null && a.get(SLOTS[i]) != null ? 1 : 0;
				}
				out.put(String.valueOf(i + 1), n);
			}
			return out;
		});
		// one page (from 0) of a class's children with their swipe times of the day
		s.ios.put("169", (ctx, d) -> {
			JSONObject q = (JSONObject) d;
			List<Map<String, Object>> kids = db.find("Child", PssServer.ou(ctx), "gc_id", q.get("gcid"));
			int count = q.getIntValue("count"), from = q.getIntValue("page") * count;
			List<Object> l = new ArrayList<>();
			for (Map<String, Object> k : kids.subList(Math.min(from, kids.size()), Math.min(from + count, kids.size()))) {
				Map<String, Object> a = day(db, PssServer.ou(ctx), k.get("child_id"), q.get("type"), q.getString("date"));
				Map<String, Object> m = PssServer.row("OWNER", k.get("child_id"), "child_name", k.get("child_name"), "child_head", k.get("child_img"));
				for (String f : SLOTS) {
					m.put(f, a == null ? null : a.get(f));
				}
				l.add(m);
			}
			return l;
		});
		// a check-in by hand of a child for time slot type, now: the time stored, or "-1" (as JSON text, which the app parses)
		s.ios.put("420", (ctx, d) -> {
			JSONObject q = (JSONObject) d;
			int slot = q.getIntValue("type");
			if (db.first("Child", PssServer.ou(ctx), "child_id", q.get("child_id")) == null || slot < 1 || slot > SLOTS.length) {
				return JSON.toJSONString("-1");
			}
			String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), today = now.substring(0, 10);
			Map<String, Object> a = day(db, PssServer.ou(ctx), q.get("child_id"), "0", today);
			if (a == null) {
				a = PssServer.row("id", db.newId(), "OWNER", q.get("child_id"), "type", "0", "recDate", today, "recTime", today, "ou_id", PssServer.ou(ctx));
				db.table("Attendance").add(a);
			}
			a.put(SLOTS[slot - 1], now);
			return JSON.toJSONString(now);
		});
		// a class's children with "leave" "1" when a childleave row covers today
		s.ios.put("421", (ctx, d) -> {
			String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
			List<Object> l = new ArrayList<>();
			for (Map<String, Object> k : db.find("Child", PssServer.ou(ctx), "gc_id", ((JSONObject) d).get("gc_id"))) {
				boolean off = false;
				for (Map<String, Object> v : db.find("childleave", PssServer.ou(ctx), "child_id", k.get("child_id"))) {
					off |= Db.str(v.get("bgdate")).substring(0, 10).compareTo(today) <= 0 && Db.str(v.get("enddate")).substring(0, 10).compareTo(today) >= 0;
				}
				l.add(PssServer.row("child_id", k.get("child_id"), "child_name", k.get("child_name"), "child_img", k.get("child_img"), "leave", off ? "1" : "0"));
			}
			return l;
		});
		// a class's leave that begins in the month "yyyy-MM"
		s.ios.put("751", (ctx, d) -> {
			JSONObject q = (JSONObject) d;
			List<Object> l = new ArrayList<>();
			for (Map<String, Object> k : db.find("Child", PssServer.ou(ctx), "gc_id", q.get("gc_id"))) {
				for (Map<String, Object> v : db.find("childleave", PssServer.ou(ctx), "child_id", k.get("child_id"))) {
					String bg = Db.str(v.get("bgdate"));
					if (bg.startsWith(q.getString("month"))) {
						l.add(PssServer.row("leave_name", k.get("child_name"), "leavedate", v.get("leavedate") != null ? v.get("leavedate") : bg.substring(0, 10),
								"bgdate", bg, "enddate", v.get("enddate"), "daynum", Db.num(v.get("daynum")), "cause", v.get("cause")));
					}
				}
			}
			return l;
		});
		// "dp" when the kindergarten has a big-screen attendance machine (JSON text)
		s.ios.put("1303", (ctx, d) -> JSON.toJSONString(db.find("AttendanceMachineSet", PssServer.ou(ctx)).isEmpty() ? "" : "dp"));
		// AttendanceClassMonth is worked out from Attendance before a query reads it
		PssServer.Io query = s.ios.get("103");
		s.ios.put("103", (ctx, q) -> {
			if ("AttendanceClassMonth".equalsIgnoreCase(((JSONObject) q).getString("RN"))) {
				classMonth(db);
			}
			return query.run(ctx, q);
		});
	}

	private static String attmode(Db db, String ou) {
		Map<String, Object> set = db.first("AttendanceSet", ou);
		return set == null ? "" : Db.str(set.get("attmode"));
	}

	/** the Attendance row of a person (type "0" child, "1" teacher) on a day "yyyy-MM-dd" */
	private static Map<String, Object> day(Db db, String ou, Object owner, Object type, String date) {
		return db.first("Attendance", ou, "OWNER", owner, "type", type, "recDate", date);
	}

	/** per class and day with swipes: y_d children, s_d children who arrived, cql their rate */
	private static void classMonth(Db db) {
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Map<String, Object> gc : db.select("GradeClass", null, null)) {
			List<Map<String, Object>> kids = db.find("Child", null, "gc_id", gc.get("gc_id"));
			Map<String, Set<Object>> came = new LinkedHashMap<>();
			for (Map<String, Object> k : kids) {
				for (Map<String, Object> a : db.find("Attendance", null, "OWNER", k.get("child_id"), "type", "0")) {
					Set<Object> c = came.computeIfAbsent(Db.str(a.get("recDate")), x -> new LinkedHashSet<>());
					if (a.get(SLOTS[0]) != null) {
						c.add(k.get("child_id"));
					}
				}
			}
			for (Map.Entry<String, Set<Object>> e : came.entrySet()) {
				rows.add(PssServer.row("gc_id", gc.get("gc_id"), "date_ym", e.getKey().substring(0, 7).replace("-", ""), "date", e.getKey(),
						"y_d", kids.size(), "s_d", e.getValue().size(), "cql", String.format(java.util.Locale.ROOT, "%.4f", (double) e.getValue().size() / kids.size()),
						"ou_id", gc.get("ou_id")));
			}
		}
		rows.sort((a, b) -> Db.str(a.get("date")).compareTo(Db.str(b.get("date"))));
		synchronized (db) {
			db.table("AttendanceClassMonth").clear();
			db.table("AttendanceClassMonth").addAll(rows);
		}
	}
}
