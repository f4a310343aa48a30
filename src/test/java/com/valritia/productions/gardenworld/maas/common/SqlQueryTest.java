/*
 * Checks the JSON that SqlQuery.toJsonString builds for a search. RN holds the table, COl the
 * joined columns, PAGE holds PAGENUM and ROWCOUNT, RC_CONDS holds a condition group and ORD the
 * sorts. A group has an RC_OPT relation and an RC_CONDS list whose members are either
 * FN/LC_OPT/VAL leaves or nested groups. Each test serializes, parses back with fastjson and
 * asserts on the parsed keys.
 */
package com.valritia.productions.gardenworld.maas.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;

/** The query JSON (IO_ID 103 content, PSS "searchcontent") that screens build with SqlQuery, SqlConds and SqlSorts. */
public class SqlQueryTest {

	@Test
	public void queryCarriesTableColumnsPagerConditionsAndSorts() {
		SqlQuery query = new SqlQuery();
		query.setTable("EmployeeLeaveRecord");
		// addColumn takes comma lists and skips null: "billdate,days", null and "cause" join to
		// "billdate,days,cause", with no empty slot or doubled comma.
		query.addColumn("billdate,days");
		query.addColumn(null);
		query.addColumn("cause");
		// setPager(2, 10) becomes PAGENUM 2 and ROWCOUNT 10.
		query.setPager(2, 10);
		SqlConds conds = new SqlConds();
		// The two-argument add implies the "=" operator, as the first assertCond confirms.
		conds.add("emp_id", "7");
		conds.add("billdate", ">=", "2016-03-01");
		query.addCond(conds);
		SqlSorts sorts = new SqlSorts();
		// addAsc, addDesc and add with a direction string all produce the same FN/DIR shape, kept
		// in insertion order.
		sorts.addAsc("billdate");
		sorts.addDesc("days");
		sorts.add("number", "asc");
		query.addOrder(sorts);

		JSONObject json = JSON.parseObject(query.toJsonString());
		assertEquals("EmployeeLeaveRecord", json.getString("RN"));
		// The key is matched exactly as COl, including its lowercase final letter.
		assertEquals("billdate,days,cause", json.getString("COl"));
		assertEquals(2, json.getJSONObject("PAGE").getIntValue("PAGENUM"));
		assertEquals(10, json.getJSONObject("PAGE").getIntValue("ROWCOUNT"));
		JSONObject rc = json.getJSONObject("RC_CONDS");
		// A SqlConds built with no arguments uses "and" as its relation.
		assertEquals("and", rc.getString("RC_OPT"));
		assertCond(rc.getJSONArray("RC_CONDS").getJSONObject(0), "emp_id", "=", "7");
		assertCond(rc.getJSONArray("RC_CONDS").getJSONObject(1), "billdate", ">=", "2016-03-01");
		JSONArray ord = json.getJSONArray("ORD");
		assertEquals(3, ord.size());
		assertSort(ord.getJSONObject(0), "billdate", "asc");
		assertSort(ord.getJSONObject(1), "days", "desc");
		assertSort(ord.getJSONObject(2), "number", "asc");
	}

	@Test
	public void bareQueryAsksPageZeroOfZeroRowsAndLeavesTheRestOut() {
		// With nothing set, PAGE is still written with zeros, while RN, COl, ORD and RC_CONDS are
		// left out entirely rather than written empty.
		JSONObject json = JSON.parseObject(new SqlQuery().toJsonString());
		assertEquals(0, json.getJSONObject("PAGE").getIntValue("PAGENUM"));
		assertEquals(0, json.getJSONObject("PAGE").getIntValue("ROWCOUNT"));
		assertFalse(json.containsKey("RN") || json.containsKey("COl") || json.containsKey("ORD") || json.containsKey("RC_CONDS"));
	}

	@Test
	public void conditionsKeepAnExplicitRelationAndNestGroups() {
		// The three-argument constructor sets the relation and the first leaf at once; the add
		// then appends a second leaf, giving type=1 or type=2.
		SqlConds either = new SqlConds("or", "type", "1");
		either.add("type", "2");
		SqlConds conds = new SqlConds();
		conds.add("gc_id", "12");
		// Adding a SqlConds to another nests it as a member, here the second one after gc_id.
		conds.add(either);

		// The group is serialized directly with JSON.toJSONString, so SqlConds maps to RC_OPT and
		// RC_CONDS on its own, not only inside SqlQuery.
		JSONObject json = JSON.parseObject(JSON.toJSONString(conds));
		assertEquals("and", json.getString("RC_OPT"));
		JSONObject group = json.getJSONArray("RC_CONDS").getJSONObject(1);
		assertEquals("or", group.getString("RC_OPT"));
		assertCond(group.getJSONArray("RC_CONDS").getJSONObject(1), "type", "=", "2");
	}

	/**
	 * Compares one leaf: field name, operator and value.
	 */
	private static void assertCond(JSONObject cond, String fn, String op, String val) {
		assertEquals(fn, cond.getString("FN"));
		assertEquals(op, cond.getString("LC_OPT"));
		assertEquals(val, cond.getString("VAL"));
	}

	private static void assertSort(JSONObject sort, String fn, String dir) {
		assertEquals(fn, sort.getString("FN"));
		assertEquals(dir, sort.getString("DIR"));
	}
}
