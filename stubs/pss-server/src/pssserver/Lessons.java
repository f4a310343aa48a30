/*
 * Stand-in for the GardenWorld kindergarten backend (stubs/pss-server): the routes and SOAP functions of the
 * menus, courses, lesson plans and daily evaluations screens.
 */
package pssserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/** Registers this area's REST routes ({@code s.routes}) and SOAP IO_IDs ({@code s.ios}) on the server. */
final class Lessons {

	private Lessons() {
	}

	static void add(PssServer s) {
		Db db = s.db;
		// a day's dishes and lesson plan rows are saved with a java Date (millis): the backend keeps the day, yyyy-MM-dd
		PssServer.Io save = s.ios.get("100");
		s.ios.put("100", (ctx, d) -> {
			for (Object t : ((JSONObject) d).getJSONArray("content")) {
				String rn = ((JSONObject) t).getString("RN");
				for (Object x : "FoodSimpleFood".equals(rn) || "DocCourseplan".equals(rn) ? ((JSONObject) t).getJSONArray("RDS") : new JSONArray()) {
					JSONObject rd = ((JSONObject) x).getJSONObject("RD");
					if (rd != null && rd.get("date") instanceof Number) {
						rd.put("date", day(new Date(rd.getLongValue("date"))));
					}
				}
			}
			return save.run(ctx, d);
		});
		// FoodDetailActivity: the kindergarten's dishes of a day [{id, tag, cbName, cbImg}]
		s.routes.put("/rest/food/query/day/maa", r -> db.find("FoodSimpleFood", Db.str(s.session(r).get("ou_id")), "date", r.p("date")));
		// a push to the class's parents that the day's menu / lesson plan changed (kept as a ParentReminder row)
		for (String[] f : new String[][] { { "forfoodday", "1005" }, { "forcourse", "1004" } }) {
			s.routes.put("/rest/messagepush/add/reminder/maa/" + f[0], r -> {
				Map<String, Object> m = PssServer.row("gc_id", r.p("gc_id"), "func_id", f[1], "emp_id", s.session(r).get("emp_id"), "ou_id", r.p("ouid"));
				db.table("ParentReminder").add(m);
				return m;
			});
		}
		// LessonActivity: deletes one lesson plan row {id}
		s.ios.put("419", (ctx, d) -> {
			Object id = ((JSONObject) d).get("id");
			boolean gone = db.table("DocCourseplan").removeIf(m -> Db.eq(m.get("id"), id) && Db.eq(m.get("ou_id"), PssServer.ou(ctx)));
			if (!gone) {
				throw new PssServer.Fail("404", "没有该课程");
			}
			return 1;
		});
		// the class's children with their evaluation state of the day {gcid, date "yyyy-MM-dd 00:00:00"}
		s.ios.put("1104", (ctx, d) -> {
			JSONObject q = (JSONObject) d;
			List<Object> l = new ArrayList<>();
			for (Map<String, Object> c : db.find("Child", PssServer.ou(ctx), "gc_id", q.get("gcid"))) {
				boolean done = db.first("DailyEvaluate", PssServer.ou(ctx), "child_id", c.get("child_id"), "date", q.getString("date").substring(0, 10)) != null;
				l.add(PssServer.row("child_id", c.get("child_id"), "child_name", c.get("child_name"), "child_img", c.get("child_img"),
						"child_firstname", done ? "已评价" : ""));
			}
			return l;
		});
		// today's ratings {child_id [ids], contents {item: level}, emp_id}, one DailyEvaluate row per child and item
		s.ios.put("1105", (ctx, d) -> {
			JSONObject q = (JSONObject) d;
			String today = day(new Date());
			for (Object child : q.getJSONArray("child_id")) {
				for (Map.Entry<String, Object> e : q.getJSONObject("contents").entrySet()) {
					db.table("DailyEvaluate").removeIf(m -> Db.eq(m.get("child_id"), child) && Db.eq(m.get("date"), today) && Db.eq(m.get("evaluate_name"), e.getKey()));
					db.table("DailyEvaluate").add(PssServer.row("id", db.newId(), "child_id", child, "date", today, "evaluate_name", e.getKey(),
							"level", e.getValue(), "emp_id", q.get("emp_id"), "ou_id", PssServer.ou(ctx)));
				}
			}
			return 1;
		});
		// a child's ratings, newest day first, count days a page from page index 0, up to date ("0": up to the newest)
		s.ios.put("1106", (ctx, d) -> {
			JSONObject q = (JSONObject) d;
			List<Map<String, Object>> rows = db.find("DailyEvaluate", PssServer.ou(ctx), "child_id", q.get("child_id"));
			TreeSet<String> days = new TreeSet<>();
			rows.forEach(m -> days.add(Db.str(m.get("date"))));
			String max = "0".equals(q.getString("date")) ? (days.isEmpty() ? "" : days.last()) : q.getString("date");
			List<String> page = new ArrayList<>(days.headSet(max, true).descendingSet());
			int n = q.getIntValue("count"), from = Math.min(q.getIntValue("index") * n, page.size());
			page = page.subList(from, Math.min(from + n, page.size()));
			List<Object> contents = new ArrayList<>();
			for (String day : page) {
				for (Map<String, Object> m : rows) {
					if (day.equals(m.get("date"))) {
						contents.add(PssServer.row("date", day, "evaluate_name", m.get("evaluate_name"), "level", m.get("level")));
					}
				}
			}
			return PssServer.row("maxDate", max, "contents", contents);
		});
		// the questionnaire: categories, questions, options and the child's answers of the day {childid, day}
		s.ios.put("1102", (ctx, d) -> {
			JSONObject q = (JSONObject) d;
			String ou = PssServer.ou(ctx);
			return PssServer.row("cate", db.select("DailyRecordCate", null, ou), "question", db.select("DailyRecordQuestion", null, ou),
					"options", db.select("DailyRecordOption", null, ou), "instance", db.find("DailyRecordInstance", ou, "childid", q.get("childid"), "day", q.get("day")));
		});
		// saves the answers {childs [ids], data [{catename, questionname, optionsname, day ...}], gcid} for every child
		s.ios.put("1103", (ctx, d) -> {
			JSONObject q = (JSONObject) d;
			for (Object child : q.getJSONArray("childs")) {
				for (Object x : q.getJSONArray("data")) {
					JSONObject a = (JSONObject) x;
					db.table("DailyRecordInstance").removeIf(m -> Db.eq(m.get("childid"), child) && Db.eq(m.get("day"), a.get("day"))
							&& Db.eq(m.get("catename"), a.get("catename")) && Db.eq(m.get("questionname"), a.get("questionname")));
					db.table("DailyRecordInstance").add(PssServer.row("id", db.newId(), "catename", a.get("catename"), "questionname", a.get("questionname"),
							"optionsname", a.get("optionsname"), "childid", child, "gcid", q.get("gcid"), "day", a.get("day"), "ou_id", PssServer.ou(ctx)));
				}
			}
			return 1;
		});
	}

	private static String day(Date d) {
		return new SimpleDateFormat("yyyy-MM-dd").format(d);
	}
}
