/*
 * Stand-in for the GardenWorld kindergarten backend (stubs/pss-server): the routes and SOAP functions of the
 * settings and account: profile, avatar, phone, password, about, feedback, update, points, log upload screens.
 */
package pssserver;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

/** Registers this area's REST routes ({@code s.routes}) and SOAP IO_IDs ({@code s.ios}) on the server. */
final class Settings {

	private static final Random RANDOM = new Random();

	private Settings() {
	}

	static void add(PssServer s) {
		Db db = s.db;
		// sign out: the session ends
		s.routes.put("/rest/session/logout", r -> {
			s.session(r);
			s.sessions.remove(Db.str(r.p("s_id")));
			return "1";
		});
		// the profile: the signed-in Account with its Employee's name
		s.routes.put("/rest/thirduser/query/userinfo", r -> {
			Map<String, Object> acc = account(s, r);
			Map<String, Object> emp = db.first("Employee", null, "emp_id", acc.get("emp_id"));
			return PssServer.row("NAME", emp == null ? "" : emp.get("emp_name"), "NICKNAME", acc.get("nickname"), "MAIL", acc.get("mail"),
					"PHONE", acc.get("phone"), "QQ", acc.get("qq"), "SEX", acc.get("sex"));
		});
		// profile save: "noset" (and sex -1, an empty img) keep the stored value
		s.routes.put("/rest/thirduser/update/userinfo2", r -> {
			Map<String, Object> acc = account(s, r);
			for (String f : new String[] { "nickname", "mail", "qq", "sex", "img" }) {
				String v = r.p(f);
				if (v != null && !"noset".equals(v) && !("sex".equals(f) && "-1".equals(v)) && !("img".equals(f) && v.isEmpty())) {
					acc.put(f, v);
				}
			}
			Map<String, Object> emp = stored(db, "Employee", "emp_id", acc.get("emp_id"));
			if (emp != null && r.p("name") != null && !"noset".equals(r.p("name")) && !r.p("name").isEmpty()) {
				emp.put("emp_name", r.p("name"));
			}
			return "1";
		});
		// phone binding: the code "sent" by SMS is kept in SmsCode (as an SMS gateway's log would be)
		s.routes.put("/rest/session/setphone/emp/getsms", r -> {
			Map<String, Object> acc = account(s, r);
			if (!Db.str(r.p("phone")).matches("1\\d{10}")) {
				throw new PssServer.Fail("1002", "手机号格式不正确");
			}
			db.table("SmsCode").removeIf(c -> Db.eq(c.get("acc_id"), acc.get("acc_id")));
			String code = String.format("%06d", RANDOM.nextInt(1000000));
			db.table("SmsCode").add(PssServer.row("acc_id", acc.get("acc_id"), "phone", r.p("phone"), "code", code));
			return PssServer.row("apart", "60", "msg", "验证码已发送至" + r.p("phone"));
		});
		// "1" bound, "-1" no code requested for that phone, "0" a wrong code
		s.routes.put("/rest/session/setphone/emp/checksms", r -> {
			Map<String, Object> acc = account(s, r);
			Map<String, Object> sms = db.first("SmsCode", null, "acc_id", acc.get("acc_id"), "phone", r.p("phone"));
			if (sms == null) {
				return "-1";
			}
			if (!Db.eq(sms.get("code"), r.p("captchas"))) {
				return "0";
			}
			db.table("SmsCode").removeIf(c -> Db.eq(c.get("acc_id"), acc.get("acc_id")));
			acc.put("phone", r.p("phone"));
			return "1";
		});
		// change password: {userid (emp_id), oldpass, newpass}, both encoded as the login sends them
		s.ios.put("200", (ctx, d) -> {
			JSONObject p = (JSONObject) d;
			Map<String, Object> acc = stored(db, "Account", "emp_id", p.get("userid"));
			if (acc == null || !Db.eq(acc.get("ou_id"), PssServer.ou(ctx)) || !Db.eq(acc.get("password"), p.get("oldpass"))) {
				throw new PssServer.Fail("1001", "原密码错误");
			}
			acc.put("password", p.getString("newpass"));
			return "1";
		});
		// about: the kindergarten's agent
		s.routes.put("/rest/query/agentbysid", r -> db.find("Agent", null, "ou_id", s.session(r).get("ou_id")));
		// feedback
		s.routes.put("/rest/advise/create/newadvise2", r -> {
			Map<String, Object> a = PssServer.row("id", db.newId(), "acc_id", s.session(r).get("acc_id"), "content", r.p("content"),
					"nk_name", r.p("nk_name"), "ismaa", r.p("ismaa"), "createdate", LocalDate.now().toString());
			db.table("Advise").add(a);
			return a;
		});
		// the published APK of an AppVersion row (its versionurl): /rest/update/apk/{app_id}/{versioncode}
		s.routes.put("/rest/update/apk/*", r -> {
			String[] p = r.path.split("/");
			Map<String, Object> v = db.first("AppVersion", null, "app_id", p[4], "versioncode", p[5]);
			if (v == null) {
				return new PssServer.Raw(404, "text/plain", "no such version".getBytes(StandardCharsets.UTF_8));
			}
			return new PssServer.Raw(200, "application/vnd.android.package-archive", Db.str(v.get("apk")).getBytes(StandardCharsets.UTF_8));
		});
		// my points: the task catalogue (IntergralTask), the account's points of that day by task, its total and level
		s.routes.put("/rest/intergral/query/maap/intergrals", r -> {
			s.session(r);
			List<Object> states = new ArrayList<>();
			for (Map<String, Object> t : db.table("IntergralTask")) {
				int cur = 0;
				for (Map<String, Object> l : db.find("IntergralLog", null, "accid", r.p("accountid"), "taskid", t.get("id"), "date", r.p("date"))) {
					cur += Db.num(l.get("intergral")).intValue();
				}
				if (cur > 0) {
					states.add(PssServer.row("taskid", t.get("id"), "curintergral", cur, "state", cur >= Db.num(t.get("totalintergral")).intValue() ? "1" : "0"));
				}
			}
			int total = total(db, r.p("accountid"));
			return PssServer.row("leavel", String.valueOf(total / 100 + 1), "totalIntergral", total, "taskState", states, "task", db.table("IntergralTask"));
		});
		// the account's level, as its points give it (the 校园 page keeps it)
		s.routes.put("/rest/intergral/query/maap/userleavel", r -> {
			s.session(r);
			return String.valueOf(total(db, r.p("accountid")) / 100 + 1);
		});
		// the ranking of the kindergarten's accounts by their points, page startpage (from 0) of count
		s.routes.put("/rest/intergral/query/maas/totalorder", r -> {
			s.session(r);
			List<Map<String, Object>> rank = new ArrayList<>();
			for (Map<String, Object> a : db.find("Account", null, "ou_id", r.p("ouid"))) {
				rank.add(PssServer.row("accid", a.get("acc_id"), "accname", a.get("nickname"), "accimg", a.get("img"), "totalintergral", total(db, a.get("acc_id"))));
			}
			rank.sort((a, b) -> Integer.compare((Integer) b.get("totalintergral"), (Integer) a.get("totalintergral")));
			for (int i = 0; i < rank.size(); i++) {
				rank.get(i).put("no", String.valueOf(i + 1));
			}
			return PssServer.page(rank, r);
		});
		// GPS tracker upload interval by IMEI; a school bus's GPS point
		s.routes.put("/rest/gps/set/timespan", r -> {
			db.table("GpsDevice").removeIf(g -> Db.eq(g.get("imei"), r.p("imei")));
			Map<String, Object> g = PssServer.row("imei", r.p("imei"), "timespan", r.p("timespan"));
			db.table("GpsDevice").add(g);
			return g;
		});
		s.routes.put("/rest/gpsSchool/add/busgps", r -> {
			Map<String, Object> g = PssServer.row("id", db.newId(), "ou_id", r.p("ouid"), "busid", r.p("busid"), "lon", r.p("lon"), "lat", r.p("lat"));
			db.table("BusGps").add(g);
			return g;
		});
	}

	/** the stored Account row of the request's session */
	private static Map<String, Object> account(PssServer s, PssServer.Req r) {
		return stored(s.db, "Account", "acc_id", s.session(r).get("acc_id"));
	}

	/** the stored row (not a copy) of a table whose column has the value */
	private static Map<String, Object> stored(Db db, String table, String col, Object val) {
		return db.table(table).stream().filter(r -> Db.eq(Db.get(r, col), val)).findFirst().orElse(null);
	}

	/** an account's points: the sum of its IntergralLog rows */
	private static int total(Db db, Object accid) {
		int total = 0;
		for (Map<String, Object> l : db.find("IntergralLog", null, "accid", accid)) {
			total += Db.num(l.get("intergral")).intValue();
		}
		return total;
	}
}
