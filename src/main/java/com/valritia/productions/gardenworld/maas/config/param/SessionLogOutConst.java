/*
 * Holds the single session key constant S_ID for shared use.
 */
package com.valritia.productions.gardenworld.maas.config.param;

public class SessionLogOutConst {
    public static final String S_ID = "s_id";
}
