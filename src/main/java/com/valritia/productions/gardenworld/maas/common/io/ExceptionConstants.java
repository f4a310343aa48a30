/*
 * String keys for fields of an error payload; WebserviceResponse looks up MESSAGE in a decoded
 * exception map to build the text of the Exception it throws.
 */
package com.valritia.productions.gardenworld.maas.common.io;

/**
 * xml返回值节点
 */
public class ExceptionConstants {
	@Deprecated
    public final static String ID = "ID";
	@Deprecated
    public final static String EXCEPTION = "EXCEPTION";
	@Deprecated
    public final static String MESSAGE = "MESSAGE";
	
    public final static String DETAILMSG = "detailMsg";
    public final static String ERRORID = "errorId";
}
