/*
 * Kinds of response payload; EXCEPTION makes the typed getters of WebserviceResponse throw instead
 * of parsing.
 */
package com.valritia.productions.gardenworld.maas.common.io;

/**
 * 描述function返回值类型
 */
public enum GenericIoDataType {
    INTEGER, LONG, DOUBLE, STRING,EXCEPTION,OBJECT,COLLECTION
}
