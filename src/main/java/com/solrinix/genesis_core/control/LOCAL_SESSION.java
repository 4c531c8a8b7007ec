/*
 * Reads the user and document keys once, in the constructor, so an instance keeps the values of
 * the moment it was made and a new one is needed to see later writes. Missing string keys come
 * back empty and ICON_CREATED false.
 */
package com.solrinix.genesis_core.control;

import android.content.Context;
import android.content.SharedPreferences;

import com.solrinix.genesis_core.R;

/**
 * The signed-in user and the documents in progress, read from the preferences file named after
 * app_name, where the screens and AuthActivity write them.
 */
public class LOCAL_SESSION {
    public String APP_ID, USERCODE, USERID, CO, BRANCH, USERNAME, VATINDICATOR;
    public String GRV_NO, GRV_TXTP, DOC_NO, DOC_TXTP, ORD_NO, ORD_TXTP;
    public boolean ICON_CREATED;

    public LOCAL_SESSION(Context context) {
        SharedPreferences pref = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
        // With no stored APP_ID this takes the in-memory GLOBAL_SESSION.CURRENT_APPID. SignOut
        // leaves the stored value in place.
        APP_ID = pref.getString("APP_ID", GLOBAL_SESSION.CURRENT_APPID);
        USERCODE = pref.getString("USERCODE", "");
        USERID = pref.getString("USERID", "");
        CO = pref.getString("CO", "");
        BRANCH = pref.getString("BRANCH", "");
        USERNAME = pref.getString("USERNAME", "");
        VATINDICATOR = pref.getString("VATINDICATOR", "");
        GRV_NO = pref.getString("GRV_NO", "");
        GRV_TXTP = pref.getString("GRV_TXTP", "");
        DOC_NO = pref.getString("DOC_NO", "");
        DOC_TXTP = pref.getString("DOC_TXTP", "");
        ORD_NO = pref.getString("ORD_NO", "");
        ORD_TXTP = pref.getString("ORD_TXTP", "");
        ICON_CREATED = pref.getBoolean("ICON_CREATED", false);
    }
}
