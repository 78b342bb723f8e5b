/*
 * Holds the key strings under which values are stored in SharedPreferences. Changing a value here
 * makes any data already stored under the old key unreachable.
 */
package com.norvonix.partner.activity.prefs;

/**
 * SharedPreferences Key Container
 */
public class PrefKeys {

    // 下面是Preference的Key
    public static final String PID = "sp_key_pid";
    public static final String INVITE_CODE = "sp_key_invite_code";
    public static final String NICK = "sp_key_nick";
    public static final String IS_PARTNER = "sp_key_is_partner";
    public static final String HAS_SHOWED_GUIDE = "sp_has_showed_guide";
    /**
     * This key, unlike most of the others, has no "sp_" prefix.
     */
    public static final String SEARCH_HISTORY = "search_history";
    public static final String USER_ID = "sp_key_userid";
    public static final String USER_AVATAR = "sp_key_user_avatar";
    public static final String USER_PHONE_ALIAS = "sp_key_user_phonealias";
    public static final String UPDATE_TIME="sp_key_update_time";
}
