/*
 * Groups bind items and bind lists into OptTable entries, one per RN, and keeps a map from RN to
 * entry beside the list. Adding under an RN already present merges into that entry; a new RN
 * creates an OptTable and appends it through the overridden add, which also registers it in the
 * map. In both cases the column name is then recorded on the entry, and the whole list can be
 * serialized to JSON.
 */
package com.valritia.productions.gardenworld.maas.common;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 提交参数编码类
 */
public class OptTableList extends ArrayList<OptTable> {

    private static final long serialVersionUID = -5699486621542034871L;

    /**
     * Lookup from RN to its entry, written only by add below, so lookups see only entries appended
     * through that method.
     */
    private HashMap<String,OptTable> optTableDict = new HashMap<>();

    public OptTableList() {
    }

    public OptTableList(String rn, BindList item)
    {
        this.addBindList(rn, item);
    }

    /**
     * Supplies an empty column name, which is still passed to addCol.
     */
    public OptTableList(String rn,String op, BindList item)
    {
        this.addBindList(rn, op,"", item);
    }

    public OptTableList(String rn, BindItem item)
    {
        this.addBindItem(rn, item);
    }

    public OptTableList(String rn,String op, BindItem item)
    {
        this.addBindItem(rn, op,"", item);
    }
    public OptTableList(String rn,String op,String col, BindList item)
    {
        this.addBindList(rn,op,col, item);
    }
    public OptTableList(String rn,String op,String col, BindItem item)
    {
        this.addBindItem(rn,op,col,item);
    }

    public void addBindItem(String rn, BindItem item)
    {
        addBindItem(rn, "", "", item);
    }

    public void addBindList(String rn, BindList item)
    {
        addBindList(rn, "", "", item);
    }

    public void addBindItem(String rn,String op, String col, BindItem item)
    {

        OptTable optTable;
        OptTable optTemp;
        if (optTableDict.containsKey(rn))
        {
            optTemp = optTableDict.get(rn);
            // On an existing RN, an item with status Normal is not merged, though its column is
            // still added; a new RN takes the item whatever its status.
            if (item.getStatus() != StatusType.Normal) {
                optTemp.addBindItem(op,item);
            }
            optTable = optTemp;
        }
        else
        {
            optTemp = new OptTable(rn,op,item);
            this.add(optTemp);
            optTable = optTemp;
        }


        optTable.addCol(col);
    }


    public void addBindList(String rn,String op, String col, BindList item)
    {
        OptTable optTable = null;
        OptTable optTemp = null;
        // Unlike addBindItem, a list is merged into an existing entry without any status check.
        if (optTableDict.containsKey(rn))
        {
            optTemp = optTableDict.get(rn);
            optTemp.addBindList(op,item);
            optTable = optTemp;
        }
        else
        {
            optTemp = new OptTable(rn, op, item);
            this.add(optTemp);
            optTable = optTemp;
        }

        optTable.addCol(col);
    }

    @Override
    public boolean add(OptTable table){
        // The map entry is written before appending, so a second table with the same RN replaces
        // the map entry while the list keeps both.
        optTableDict.put(table.RN,table);
        return super.add(table);
    }

    public String ToJsonString(){
        String param = JsonUtil.toJSONString(this);
        return param;
    }
}
