/*
 * Stand-in for the GardenWorld kindergarten backend (stubs/pss-server): the routes and SOAP functions of the
 * picture books, stories and songs, parenting knowledge, videos screens.
 */
package pssserver;

import static pssserver.PssServer.ou;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Registers this area's REST routes ({@code s.routes}) and SOAP IO_IDs ({@code s.ios}) on the server. */
final class Library {

	private Library() {
	}

	@SuppressWarnings("unchecked")
	static void add(PssServer s) {
		Db db = s.db;
		// picture books: DrawBook (by code), DrawMember (a child's membership), DrawBorrow (state 1 requested, 2 lent, 3 returned)
		s.ios.put("1801", (ctx, d) -> {
			JSONObject p = (JSONObject) d;
			List<Object> out = new ArrayList<>();
			if (p.containsKey("code")) { // the books of a scanned code
				for (Map<String, Object> b : db.find("DrawBook", ou(ctx), "code", p.get("code"))) {
					out.add(PssServer.row("name", b.get("name"), "img", b.get("img"), "publishers", b.get("publishers"), "code", b.get("code")));
				}
				return out;
			}
			// the class's children with books in that state, a page of them
			Map<Object, Map<String, Object>> kids = new LinkedHashMap<>();
			for (Map<String, Object> b : db.find("DrawBorrow", ou(ctx), "gc_id", p.get("gcid"), "state", p.get("state"))) {
				kids.computeIfAbsent(b.get("child_id"), k -> PssServer.row("childid", k, "childimg", b.get("child_img"),
						"childname", b.get("child_name"), "memberid", b.get("memberid"), "book", new ArrayList<>()));
				((List<Object>) kids.get(b.get("child_id")).get("book")).add(PssServer.row("borrowid", b.get("borrowid"),
						"booknum", "" + db.find("DrawBook", ou(ctx), "titleid", b.get("titleid")).size(),
						"borrownum", "" + db.find("DrawBorrow", ou(ctx), "titleid", b.get("titleid"), "state", "2").size(),
						"borrowtime", b.get("borrowtime"), "level", b.get("level"), "returndebit", "0",
						"returntime", b.get("returntime"), "state", b.get("state"), "titleid", b.get("titleid"), "titleimg", b.get("img"),
						"titlename", b.get("name")));
			}
			return page(new ArrayList<>(kids.values()), p);
		});
		// the class's requests (1) or loans (2), of one code when given, a page of them
		s.ios.put("1803", (ctx, d) -> {
			JSONObject p = (JSONObject) d;
			List<Object> out = new ArrayList<>();
			for (Map<String, Object> b : db.find("DrawBorrow", ou(ctx), "gc_id", p.get("gcid"), "state", p.get("state"))) {
				if (Db.str(p.get("code")).isEmpty() || Db.eq(b.get("code"), p.get("code"))) {
					out.add(PssServer.row("img", b.get("img"), "name", b.get("name"), "membername", b.get("child_name"),
							"memberid", b.get("memberid"), "state", Db.num(b.get("state")).intValue(), "level", b.get("level"),
							"titleid", b.get("titleid"), "borrowid", b.get("borrowid"), "note", b.get("note"),
							"borrowtime", b.get("borrowtime"), "resource", b.get("resource")));
				}
			}
			return page(out, p);
		});
		// a loan to a child (childid, code list): 0 not a member, 2 more than three books; else a loan's next state
		s.ios.put("1802", (ctx, d) -> {
			JSONObject p = (JSONObject) d;
			String now = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date());
			if (!Db.str(p.get("childid")).isEmpty()) {
				Map<String, Object> m = db.first("DrawMember", ou(ctx), "child_id", p.get("childid"));
				if (m == null) {
					return 0;
				}
				List<String> codes = Arrays.asList(Db.str(p.get("code")).split(","));
				List<Map<String, Object>> has = db.find("DrawBorrow", ou(ctx), "memberid", m.get("memberid"));
				has.removeIf(b -> Db.num(b.get("state")).intValue() > 2);
				if (has.size() + codes.size() > 3) {
					return 2;
				}
				for (String code : codes) {
					Map<String, Object> book = db.first("DrawBook", ou(ctx), "code", code);
					db.table("DrawBorrow").add(PssServer.row("borrowid", db.newId(), "memberid", m.get("memberid"), "child_id", m.get("child_id"),
							"code", code, "titleid", book == null ? null : book.get("titleid"), "state", "2", "borrowtime", now, "ou_id", ou(ctx)));
				}
				return 1;
			}
			for (Map<String, Object> b : db.table("DrawBorrow")) {
				if (Db.eq(b.get("borrowid"), p.get("borrowid")) && Db.eq(b.get("memberid"), p.get("memberid"))) {
					b.put("state", p.get("state"));
					b.put("3".equals(p.get("state")) ? "returntime" : "borrowtime", now);
					return 1;
				}
			}
			return 0;
		});
		// children of the kindergarten whose name holds childname
		s.ios.put("1804", (ctx, d) -> {
			List<Object> out = new ArrayList<>();
			for (Map<String, Object> c : db.select("Child", Map.of("FN", "child_name", "LC_OPT", "like",
					"VAL", "%" + ((JSONObject) d).get("childname") + "%"), ou(ctx))) {
				out.add(PssServer.row("child_id", c.get("child_id"), "child_name", c.get("child_name"), "child_img", c.get("child_img"),
						"gc_name", c.get("gc_name")));
			}
			return out;
		});

		// stories and songs: StoryCate, StoryLabel, StoryInfo (label_ids), StoryInfoEpisode; searchcontent is a SqlQuery
		PssServer.Route query = r -> db.query(JSON.parseObject(r.p("searchcontent")), null).get("PAGE_CONTENT");
		s.routes.put("/rest/story/query/storycate", query);
		s.routes.put("/rest/story/query/storylabel", query);
		s.routes.put("/rest/story/query/storyinfo", query);
		s.routes.put("/rest/story/query/storybylabelandname", r -> {
			List<Map<String, Object>> l = db.select("StoryInfo", Map.of("FN", "name", "LC_OPT", "like", "VAL", "%" + Db.str(r.p("name")) + "%"), null);
			l.removeIf(i -> !Db.eq(i.get("tag"), r.p("tag")) || !Db.str(r.p("label_ids")).isEmpty()
					&& Arrays.stream(r.p("label_ids").split(",")).noneMatch(Arrays.asList(Db.str(i.get("label_ids")).split(","))::contains));
			return page(l, Map.of("startpage", r.p("pagenum"), "count", r.p("count")));
		});
		s.routes.put("/rest/story/query/storyinfoepisode", r -> {
			List<Map<String, Object>> sets = (List<Map<String, Object>>) db.query(JSON.parseObject(r.p("searchcontent")), null).get("PAGE_CONTENT");
			List<Object> labels = new ArrayList<>();
			Map<String, Object> info = sets.isEmpty() ? null : db.first("StoryInfo", null, "id", sets.get(0).get("info_id"));
			for (String id : Db.str(info == null ? null : info.get("label_ids")).split(",")) {
				Map<String, Object> l = db.first("StoryLabel", null, "id", id);
				if (l != null) {
					labels.add(PssServer.row("labelName", l.get("name")));
				}
			}
			return PssServer.row("StoryInfoLabel", labels, "StoryInfoEpisode", sets);
		});
		s.routes.put("/rest/story/add/storyinfoplayertimes", r -> bump(db, "StoryInfo", r.p("storyinfo_id"), "playtimes"));
		// the account has seen the new resources of a tag (the red dot)
		s.routes.put("/rest/story/query/comment", r -> {
			Map<String, Object> seen = PssServer.row("acc_id", s.session(r).get("acc_id"), "tag", r.p("tag"));
			db.table("ResourceSeen").add(seen);
			return seen;
		});

		// parenting knowledge: InformationCate, Information (label_ids, content [{type, content}]), InformationLabel
		s.routes.put("/rest/infomation/query/catelist2", r -> {
			s.session(r);
			return PssServer.row("informContent", db.find("InformationCate", null, "tag", r.p("tag")));
		});
		s.routes.put("/rest/infomation/query/infomationlist2", r -> {
			s.session(r);
			return PssServer.row("content", page(articles(db, "0", r), Map.of("startpage", r.p("startpage"), "count", r.p("count"))));
		});
		s.routes.put("/rest/knowledge/knowledgelabel", query);
		s.routes.put("/rest/knowledge/queryknowledgebylabelandtitle2", r -> page(articles(db, "1", r), Map.of("startpage", r.p("startpage"), "count", r.p("count"))));
		// the article at index startpage of the category (type 0) or search (type 1), and whether it is the last
		s.routes.put("/rest/infomation/query/infomation2", r -> {
			List<Map<String, Object>> l = articles(db, r.p("type"), r);
			int i = Integer.parseInt(r.p("startpage"));
			List<Object> parts = new ArrayList<>();
			for (Map<String, Object> part : i < l.size() ? (List<Map<String, Object>>) l.get(i).get("content") : List.<Map<String, Object>>of()) {
				parts.add(PssServer.row("titleId", l.get(i).get("id"), "title_name", l.get(i).get("title"), "updateTime", l.get(i).get("updateTime"),
						"type", part.get("type"), "content", part.get("content")));
			}
			return PssServer.row("InformContent", parts, "lastPage", i >= l.size() - 1);
		});
		s.routes.put("/rest/information/query/content/byid", r -> {
			Map<String, Object> a = db.first("Information", null, "id", r.p("title_id"));
			return a == null ? List.of() : a.get("content");
		});
		s.routes.put("/rest/infomation/add/readnum", r -> {
			s.session(r);
			return bump(db, "Information", r.p("title_id"), "readnum");
		});

		// live class video: the class's VideoArea rows, state "1" while now is within one of its openTimes ",08:00-11:00,..."
		s.routes.put("/rest/session/video/channel", r -> {
			List<Map<String, Object>> l = db.find("VideoArea", r.p("ouid"), "gc_id", r.p("gc_id"));
			String now = LocalTime.now().toString().substring(0, 5);
			for (Map<String, Object> a : l) {
				boolean open = false;
				for (String t : Db.str(a.get("openTimes")).split(",")) {
					open |= t.contains("-") && now.compareTo(t.split("-")[0]) >= 0 && now.compareTo(t.split("-")[1]) < 0;
				}
				a.put("state", open ? "1" : "0");
			}
			return l;
		});
	}

	/** page startpage (from 0) of count rows; all when count is empty */
	private static List<?> page(List<?> l, Map<String, ?> p) {
		int n = Db.num(p.get("count")).intValue(), from = n * Db.num(p.get("startpage")).intValue();
		return n == 0 ? l : l.subList(Math.min(from, l.size()), Math.min(from + n, l.size()));
	}

	/** articles of a tag, newest first: of cate_id (type "0"), or holding title with one of labelIds (type "1") */
	private static List<Map<String, Object>> articles(Db db, String type, PssServer.Req r) {
		List<Map<String, Object>> l = db.find("Information", null, "tag", r.p("tag"));
		l.removeIf(a -> "0".equals(type) ? !Db.eq(a.get("cate_id"), r.p("cate_id")) : !Db.str(a.get("title")).contains(Db.str(r.p("title")))
				|| !Db.str(r.p("labelIds")).isEmpty() && Arrays.stream(r.p("labelIds").split(",")).noneMatch(Arrays.asList(Db.str(a.get("label_ids")).split(","))::contains));
		l.sort((a, b) -> Db.cmp(b.get("updateTime"), a.get("updateTime")));
		return l;
	}

	/** adds one to a count column of the row with that id */
	private static Object bump(Db db, String table, String id, String col) {
		for (Map<String, Object> row : db.table(table)) {
			if (Db.eq(row.get("id"), id)) {
				row.put(col, Db.num(row.get(col)).intValue() + 1);
				return row.get(col);
			}
		}
		throw new PssServer.Fail("404", "没有这条记录");
	}
}
