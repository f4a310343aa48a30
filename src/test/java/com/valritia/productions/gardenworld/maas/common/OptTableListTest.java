/*
 * Checks the JSON that OptTableList builds from BindItems for a save, parsed back with fastjson.
 * The output has one table entry per table name, with keys RN, OP, COL and RDS, and in RDS one row
 * per changed item, its status in OT and its fields in RD. The tests show which items are left
 * out, how put and setStatus decide an item's status, and how calls naming the same table merge
 * into one entry.
 */
package com.valritia.productions.gardenworld.maas.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;

/** The rows that a save (IO_ID 100 "content") carries, built by OptTableList / OptTable / OptRow from BindItems. */
public class OptTableListTest {

	@Test
	public void aChangedItemBecomesOneRowWithItsStatusAndFieldsOnly() {
		BindItem item = new BindItem();
		item.put("course_id", "7");
		item.setStatus(StatusType.Delete);

		// The two-argument constructor gives a single table entry whose OP is empty.
		JSONArray tables = JSON.parseArray(new OptTableList("Course", item).ToJsonString());
		assertEquals(1, tables.size());
		JSONObject table = tables.getJSONObject(0);
		assertEquals("Course", table.getString("RN"));
		assertEquals("", table.getString("OP"));
		JSONObject row = table.getJSONArray("RDS").getJSONObject(0);
		assertEquals("Delete", row.getString("OT"));
		// RD holds only the fields that were put, while the status goes separately in OT.
		assertEquals("{\"course_id\":\"7\"}", row.getJSONObject("RD").toJSONString());
	}

	@Test
	public void puttingAFieldMarksAnItemModifiedAndUntouchedItemsAreNotSent() {
		// With nothing put and no status set, this item is skipped.
		BindItem untouched = new BindItem();
		BindItem edited = new BindItem();
		edited.put("gc_id", "3");
		BindItem created = new BindItem();
		created.put("name", "a");
		// setStatus after put replaces the Modify that put gave.
		created.setStatus(StatusType.New);
		BindList list = new BindList();
		list.add(untouched);
		list.add(edited);
		list.add(created);

		JSONArray rows = JSON.parseArray(new OptTableList("doc_child", "1", "gc_id", list).ToJsonString())
				.getJSONObject(0).getJSONArray("RDS");
		// The 3 items give 2 rows in list order: the edited one as Modify, then the created one as
		// New.
		assertEquals(2, rows.size());
		assertEquals("Modify", rows.getJSONObject(0).getString("OT"));
		assertEquals("New", rows.getJSONObject(1).getString("OT"));
		// An entry with no changed item still keeps its table but carries an empty RDS.
		assertEquals(0, JSON.parseArray(new OptTableList("doc_child", new BindItem()).ToJsonString())
				.getJSONObject(0).getJSONArray("RDS").size());
	}

	@Test
	public void itemsOfOneTableShareItsEntryAndMergeTheirColumns() {
		OptTableList list = new OptTableList();
		// Calls naming the same table join one entry whose COL gains each new column once, in
		// first-seen order, so state, reply, state gives 'state,reply'.
		list.addBindItem("Communicate", "1", "state", changed("id", "1"));
		list.addBindItem("Communicate", "1", "reply", changed("id", "2"));
		list.addBindItem("Communicate", "1", "state", changed("id", "3"));
		list.addBindItem("Communicate", "1", "state", new BindItem()); // unchanged: not sent
		list.addBindItem("CommunicateDtl", changed("id", "4"));

		JSONArray tables = JSON.parseArray(list.ToJsonString());
		assertEquals(2, tables.size());
		assertEquals("1", tables.getJSONObject(0).getString("OP"));
		assertEquals("state,reply", tables.getJSONObject(0).getString("COL"));
		// 3 rows, because the unchanged fourth item adds none.
		assertEquals(3, tables.getJSONObject(0).getJSONArray("RDS").size());
		assertEquals("CommunicateDtl", tables.getJSONObject(1).getString("RN"));
		assertFalse(tables.getJSONObject(1).getJSONArray("RDS").isEmpty());
	}

	/**
	 * An item with one put field, which is enough to mark it Modify.
	 */
	private static BindItem changed(String key, String value) {
		BindItem item = new BindItem();
		item.put(key, value);
		return item;
	}
}
