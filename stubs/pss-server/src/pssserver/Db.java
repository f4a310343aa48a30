/*
 * Stand-in for the GardenWorld kindergarten backend (stubs/pss-server): the in-memory tables, seeded from seed.json,
 * with the generic query (SOAP IO_ID 103, SqlQuery) and the generic save (SOAP IO_ID 100, OptTableList).
 */
package pssserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.math.BigDecimal;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.regex.Pattern;

/**
 * Tables by name (case-insensitive). seed.json holds "tables" (rows), "keys" (the key column of a table when it is not
 * "&lt;table&gt;_id" or "id"), "alias" (another name of a table, e.g. doc_child = Child) and "joins" (columns a row shows
 * from another table: [table, shared column, column...]). Rows with an ou_id are seen only by that kindergarten.
 */
public class Db {

	private final Map<String, List<Map<String, Object>>> tables = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
	private final Map<String, String> keys = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
	private final Map<String, String> alias = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
	private final Map<String, JSONArray> joins = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
	private long nextId = 100000;

	/** the seed files' tables, keys, alias and joins, merged */
	@SuppressWarnings("unchecked")
	Db(List<String> seedJsons) throws Exception {
		for (String seedJson : seedJsons) {
			JSONObject seed = JSON.parseObject(seedJson, Feature.OrderedField);
			for (Map.Entry<String, Object> t : seed.getJSONObject("tables").entrySet()) {
				List<Map<String, Object>> rows = table(t.getKey());
				for (Object r : (List<Object>) t.getValue()) {
					rows.add(new LinkedHashMap<>((Map<String, Object>) r));
				}
			}
			JSONObject none = new JSONObject();
			Optional.ofNullable(seed.getJSONObject("keys")).orElse(none).forEach((k, v) -> keys.put(k, (String) v));
			Optional.ofNullable(seed.getJSONObject("alias")).orElse(none).forEach((k, v) -> alias.put(k, (String) v));
			Optional.ofNullable(seed.getJSONObject("joins")).orElse(none).forEach((k, v) -> joins.put(k, (JSONArray) v));
		}
		// the app sends CryptoTools.encode(password): the seed's plain passwords are kept in that form
		for (Map<String, Object> a : table("Account")) {
			a.put("password", md5(str(a.get("password"))));
		}
	}

	/** the stored rows of a table (created empty when new) */
	public synchronized List<Map<String, Object>> table(String name) {
		return tables.computeIfAbsent(alias.getOrDefault(name, name), k -> new ArrayList<>());
	}

	/** rows of a table visible to kindergarten ou (null: all) that meet the SqlConds, with their joined columns */
	synchronized List<Map<String, Object>> select(String name, Object conds, String ou) {
		List<Map<String, Object>> out = new ArrayList<>();
		JSONArray js = joins.get(alias.getOrDefault(name, name));
		for (Map<String, Object> r : table(name)) {
			if (!visible(r, ou)) {
				continue;
			}
			Map<String, Object> v = new LinkedHashMap<>(r);
			for (int i = 0; js != null && i < js.size(); i++) {
				JSONArray j = js.getJSONArray(i);
				Map<String, Object> o = first(j.getString(0), ou, j.getString(1), get(r, j.getString(1)));
				for (int c = 2; o != null && c < j.size(); c++) {
					v.put(j.getString(c), get(o, j.getString(c)));
				}
			}
			if (match(v, conds)) {
				out.add(v);
			}
		}
		return out;
	}

	/** rows whose columns equal the given values: find(table, ou, col1, val1, col2, val2 ...) */
	List<Map<String, Object>> find(String name, String ou, Object... colVals) {
		List<Object> conds = new ArrayList<>();
		for (int i = 0; i < colVals.length; i += 2) {
			conds.add(Map.of("FN", colVals[i], "LC_OPT", "=", "VAL", colVals[i + 1] == null ? "null" : colVals[i + 1]));
		}
		return select(name, Map.of("RC_OPT", "and", "RC_CONDS", conds), ou);
	}

	Map<String, Object> first(String name, String ou, Object... colVals) {
		List<Map<String, Object>> l = find(name, ou, colVals);
		return l.isEmpty() ? null : l.get(0);
	}

	/** IO_ID 103: SqlQuery {RN, COl, RC_CONDS, ORD [{FN, DIR}], PAGE {PAGENUM from 1, ROWCOUNT 0 = all}} to QueryData */
	@SuppressWarnings("unchecked")
	Map<String, Object> query(Map<String, Object> q, String ou) {
		List<Map<String, Object>> rows = select(str(q.get("RN")), q.get("RC_CONDS"), ou);
		List<Map<String, Object>> ord = (List<Map<String, Object>>) q.get("ORD");
		for (int i = ord == null ? -1 : ord.size() - 1; i >= 0; i--) {
			String fn = str(ord.get(i).get("FN"));
			Comparator<Map<String, Object>> c = (a, b) -> cmp(get(a, fn), get(b, fn));
			rows.sort("desc".equalsIgnoreCase(str(ord.get(i).get("DIR"))) ? c.reversed() : c);
		}
		Map<String, Object> page = q.get("PAGE") == null ? Map.of() : (Map<String, Object>) q.get("PAGE");
		int num = Math.max(1, num(page.get("PAGENUM")).intValue());
		int size = num(page.get("ROWCOUNT")).intValue();
		int total = rows.size();
		int pages = size > 0 ? (total + size - 1) / size : 1;
		if (size > 0) {
			rows = rows.subList(Math.min((num - 1) * size, total), Math.min(num * size, total));
		}
		String col = str(q.get("COl"));
		List<Map<String, Object>> content = new ArrayList<>();
		for (Map<String, Object> r : rows) {
			Map<String, Object> v = r;
			if (!col.trim().isEmpty()) {
				v = new LinkedHashMap<>();
				for (String c : col.split(",")) {
					if (!c.trim().isEmpty() && get(r, c.trim()) != null) {
						v.put(c.trim(), get(r, c.trim()));
					}
				}
			}
			content.add(v);
		}
		Map<String, Object> d = new LinkedHashMap<>();
		d.put("TOTAL_ELEMENTS", total);
		d.put("NUMBER_OF_ELEMENTS", content.size());
		d.put("TOTAL_PAGES", pages);
		d.put("NUMBER", num);
		d.put("SIZE", size);
		d.put("NEXT_PAGE", num < pages);
		d.put("PREVIOUS_PAGE", num > 1);
		d.put("FIRST_PAGE", num == 1);
		d.put("LAST_PAGE", num >= pages);
		d.put("sort", ord);
		d.put("PAGE_CONTENT", content);
		return d;
	}

	/**
	 * IO_ID 100: OptTableList [{RN, OP, COL, RDS [{OT New|Modify|Delete, RD row}]}] to ReturnTableList [{RN, RDS}].
	 * Rows are found by the table's key column: Modify merges into the row with that key (a Modify without a key value
	 * inserts, as the app saves a new BindItem whose puts made it Modify, e.g. childleave),
	 * Delete removes it (or, without a key value, the rows equal to RD), New inserts (a key is made when missing).
	 */
	@SuppressWarnings("unchecked")
	synchronized List<Object> save(List<Object> optTables, String ou) {
		List<Object> out = new ArrayList<>();
		for (Object o : optTables) {
			Map<String, Object> t = (Map<String, Object>) o;
			String rn = str(t.get("RN"));
			List<Map<String, Object>> rows = table(rn);
			List<Object> done = new ArrayList<>();
			for (Object x : t.get("RDS") == null ? List.of() : (List<Object>) t.get("RDS")) {
				String ot = str(((Map<String, Object>) x).get("OT"));
				Map<String, Object> rd = (Map<String, Object>) ((Map<String, Object>) x).get("RD");
				String key = key(rn, rd);
				Object k = rd == null ? null : get(rd, key);
				Map<String, Object> hit = null;
				for (Map<String, Object> r : rows) {
					if (k != null && visible(r, ou) && eq(get(r, key), k)) {
						hit = r;
					}
				}
				if ("Delete".equals(ot)) {
					Map<String, Object> del = k != null ? Map.of(key, k) : rd;
					rows.removeIf(r -> visible(r, ou) && del.entrySet().stream().allMatch(e -> eq(get(r, e.getKey()), e.getValue())));
					done.add(rd);
				} else if ("Modify".equals(ot) && hit != null) {
					hit.putAll(rd);
					done.add(hit);
				} else if ("Modify".equals(ot) && k == null || "New".equals(ot)) {
					Map<String, Object> n = new LinkedHashMap<>(rd);
					if (k == null) {
						n.put(key, newId());
					}
					if (ou != null && get(n, "ou_id") == null) {
						n.put("ou_id", ou);
					}
					rows.add(n);
					done.add(n);
				}
			}
			out.add(Map.of("RN", rn, "RDS", done));
		}
		return out;
	}

	/** the key column: seed "keys", else &lt;table&gt;_id or id when the rows (or rd) have it, else &lt;table&gt;_id */
	String key(String name, Map<String, Object> rd) {
		String t = alias.getOrDefault(name, name);
		List<Map<String, Object>> probe = new ArrayList<>(table(t));
		probe.add(rd == null ? Map.of() : rd);
		if (keys.containsKey(t)) {
			return keys.get(t);
		}
		if (probe.stream().noneMatch(r -> get(r, t + "_id") != null) && probe.stream().anyMatch(r -> get(r, "id") != null)) {
			return "id";
		}
		return t.toLowerCase() + "_id";
	}

	/** a new id for a row */
	synchronized String newId() {
		return String.valueOf(nextId++);
	}

	private static boolean visible(Map<String, Object> r, String ou) {
		return ou == null || ou.isEmpty() || get(r, "ou_id") == null || eq(get(r, "ou_id"), ou);
	}

	/** SqlConds {RC_OPT and|or, RC_CONDS [SqlCond {FN, LC_OPT, VAL} | SqlConds]} */
	@SuppressWarnings("unchecked")
	static boolean match(Map<String, Object> r, Object c) {
		if (!(c instanceof Map)) {
			return true;
		}
		Map<String, Object> m = (Map<String, Object>) c;
		if (m.containsKey("FN")) {
			return test(get(r, str(m.get("FN"))), str(m.get("LC_OPT")).trim().toLowerCase(), m.get("VAL"));
		}
		List<Object> l = (List<Object>) m.get("RC_CONDS");
		boolean or = "or".equalsIgnoreCase(str(m.get("RC_OPT")).trim());
		if (l == null || l.isEmpty()) {
			return true;
		}
		for (Object s : l) {
			if (match(r, s) == or) {
				return or;
			}
		}
		return !or;
	}

	/** one condition; VAL null or "null" with = / != means is null / is not null */
	private static boolean test(Object v, String op, Object val) {
		boolean nul = val == null || "null".equals(val);
		switch (op) {
		case "":
		case "=":
		case "==":
			return nul ? v == null : eq(v, val);
		case "!=":
		case "<>":
			return nul ? v != null : !eq(v, val);
		case "is null":
			return v == null || "".equals(v);
		case "is not null":
			return v != null && !"".equals(v);
		case "like":
			return v != null && like(v, val);
		case "not like":
			return v == null || !like(v, val);
		case "in":
			return list(val).stream().anyMatch(x -> eq(v, x));
		case "not in":
			return list(val).stream().noneMatch(x -> eq(v, x));
		case "between":
			return v != null && cmp(v, list(val).get(0)) >= 0 && cmp(v, list(val).get(1)) <= 0;
		case ">":
			return v != null && cmp(v, val) > 0;
		case ">=":
			return v != null && cmp(v, val) >= 0;
		case "<":
			return v != null && cmp(v, val) < 0;
		case "<=":
			return v != null && cmp(v, val) <= 0;
		default:
			throw new IllegalArgumentException("pss-server: unknown condition operator '" + op + "'");
		}
	}

	private static boolean like(Object v, Object pattern) {
		StringBuilder re = new StringBuilder();
		for (char ch : str(pattern).toCharArray()) {
			re.append(ch == '%' ? ".*" : ch == '_' ? "." : Pattern.quote(String.valueOf(ch)));
		}
		return Pattern.compile(re.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(str(v)).matches();
	}

	@SuppressWarnings("unchecked")
	private static List<Object> list(Object val) {
		return val instanceof List ? (List<Object>) val : new ArrayList<>(List.of((Object[]) str(val).split(",")));
	}

	/** equal as numbers when both are numbers, else as text */
	static boolean eq(Object a, Object b) {
		return a == null || b == null ? a == b : cmp(a, b) == 0;
	}

	static int cmp(Object a, Object b) {
		if (a == null || b == null) {
			return a == null ? (b == null ? 0 : -1) : 1;
		}
		BigDecimal x = decimal(a), y = decimal(b);
		return x != null && y != null ? x.compareTo(y) : str(a).compareTo(str(b));
	}

	private static BigDecimal decimal(Object o) {
		String s = str(o).trim();
		return o instanceof Number || s.matches("-?\\d+(\\.\\d+)?") ? new BigDecimal(s) : null;
	}

	static BigDecimal num(Object o) {
		BigDecimal d = o == null ? null : decimal(o);
		return d == null ? BigDecimal.ZERO : d;
	}

	/** a column of a row, the name matched exactly or else ignoring case */
	static Object get(Map<String, Object> r, String col) {
		if (r.containsKey(col)) {
			return r.get(col);
		}
		for (Map.Entry<String, Object> e : r.entrySet()) {
			if (e.getKey().equalsIgnoreCase(col)) {
				return e.getValue();
			}
		}
		return null;
	}

	static String str(Object o) {
		return o == null ? "" : o.toString();
	}

	/** as utils.CryptoTools.encode: MD5 of the UTF-8 bytes, lower-case hex */
	static String md5(String s) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
