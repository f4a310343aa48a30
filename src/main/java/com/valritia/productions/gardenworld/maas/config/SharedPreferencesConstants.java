/*
 * Defines string key constants, where each value is the literal key text, so changing a value
 * changes the key itself and not just its name.
 */
package com.valritia.productions.gardenworld.maas.config;

public class SharedPreferencesConstants {

    public final static String USER_ISLOGIN = "user_islogin";

    public final static String USER_REMEMBERPASS = "user_rememberpass";

    public final static String IS_WARN_UPDATE = "is_warn_update";

    public final static String USER_SID = "user_sid";

    public final static String USER_NO = "user_no";

    public final static String USER_PASS = "user_pass";

    public final static String NURSERY_NAME = "nursery_name";

    /**
     * Its value is upper case, unlike the other keys, and string comparison is case-sensitive, so
     * keep it as written.
     */
    public final static String NURSERY_OUID = "NURSERY_OUID";

}
