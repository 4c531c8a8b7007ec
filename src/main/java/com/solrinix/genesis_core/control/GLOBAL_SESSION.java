package com.solrinix.genesis_core.control;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.SparseArray;

import com.solrinix.genesis_core.R;
import com.solrinix.genesis_core.model.Profile;
import com.solrinix.genesis_core.model.SYSBRSHARE;

/**
 * Process-wide session: the app and user the screens work for, the current server profile, the
 * ERP server connection and the local store.
 */
public class GLOBAL_SESSION {
    public static String CURRENT_APPID = "", CURRENT_MODULE = "", ACCOUNT_COMPANY = "", ACCOUNT_BRANCH = "";
    /** Banner picture of the screens; no image server is configured, so it stays empty. */
    public static String Full_IMAGE_URL_360 = "";
    public static Profile CurrentProfile;
    public static SYSBRSHARE SHARE_BRANCH;
    public static ServerConnection connection;
    public static LocalDB myDB;

    /** Binds the session to an app: loads the current profile's settings and opens the connection. */
    public static void ini(Context context, String appId) {
        if (appId != null && !appId.isEmpty()) CURRENT_APPID = appId;
        Profile profile = new Profile();
        profile.ServerCode = context.getString(R.string.profile_server_code);
        profile.DB_HOST = context.getString(R.string.profile_db_host);
        profile.DB_PORT = Integer.parseInt(context.getString(R.string.profile_db_port));
        profile.Primary_DB_NAME = context.getString(R.string.profile_db_name);
        profile.DB_USER = context.getString(R.string.profile_db_user);
        profile.DB_PASSWORD = context.getString(R.string.profile_db_password);
        CurrentProfile = profile;
        connection = new ServerConnection(profile);
        myDB = new LocalDB(context.getApplicationContext());
    }

    public static void SetAuth(String appId, String module, String userCode, String userId, String company, String branch) {
        CURRENT_APPID = appId;
        CURRENT_MODULE = module;
        ACCOUNT_COMPANY = company;
        ACCOUNT_BRANCH = branch;
    }

    /**
     * Checks that the signed-in user's parameters are in the local store: "0" when they are, "707"
     * when no user is signed in, "808" when the branch has no branch-share settings.
     */
    public static SparseArray<String> LoadLocalParameters(Context context, String userCode) {
        SparseArray<String> result = new SparseArray<>();
        LOCAL_SESSION session = new LOCAL_SESSION(context);
        if (userCode == null || userCode.isEmpty() || !userCode.equals(session.USERCODE)) {
            result.put(0, "707");
            result.put(1, "No user is signed in. Please sign in again.");
            return result;
        }
        ACCOUNT_COMPANY = session.CO;
        ACCOUNT_BRANCH = session.BRANCH;
        if (myDB.getSYSBRSHARE(session.CO, session.BRANCH) == null) {
            result.put(0, "808");
            result.put(1, "Branch " + session.BRANCH + " has no branch-share settings. Please sign in again.");
            return result;
        }
        result.put(0, "0");
        result.put(1, "Parameters loaded");
        return result;
    }

    /** Forgets the signed-in user; the documents in progress stay. */
    public static void SignOut(Activity activity, String appId, ActionListenerCallback callback) {
        try {
            SharedPreferences.Editor ed = activity.getSharedPreferences(activity.getString(R.string.app_name), Context.MODE_PRIVATE).edit();
            for (String key : new String[]{"USERCODE", "USERID", "USERNAME", "CO", "BRANCH", "VATINDICATOR"}) ed.remove(key);
            ed.commit();
            SHARE_BRANCH = null;
            SparseArray<String> result = new SparseArray<>();
            result.put(0, "0");
            result.put(1, "Signed out of " + appId);
            callback.onActionComplete(result);
        } catch (Exception e) {
            callback.onActionError(e);
        }
    }

    public static boolean NeedsRestart() {
        return CurrentProfile == null || connection == null || myDB == null;
    }

    public static void ReloadSettings(Activity activity, LOCAL_SESSION session) {
        ini(activity, session.APP_ID);
    }
}
