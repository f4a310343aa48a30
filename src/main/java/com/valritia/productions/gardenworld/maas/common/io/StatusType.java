/*
 * Record edit states; declaration order gives ordinals 0 to 3 for Normal, New, Modify and Delete,
 * matching the codes above.
 */
package com.valritia.productions.gardenworld.maas.common.io;

/**
 * 记录状态，0：无状态=Normal，1：新增=New，2：修改=Modify，3：删除=Delete
 */
public enum StatusType{
    Normal,
    New,
    Modify,
    Delete
}
