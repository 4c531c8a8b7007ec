package stubs;

import android.util.SparseArray;

/**
 * STAND-IN for the maker's licence server, which cannot be reached from here. It refuses every
 * registration and reports every app as unregistered, so the licence check stays in force.
 */
public class LicenceServer {

    public static boolean isRegistered(String appId) {
        return false;
    }

    public static SparseArray<String> register(String appId, String registrationCode) {
        SparseArray<String> result = new SparseArray<>();
        result.put(0, "1");
        result.put(1, "Registration refused: the licence server did not accept code " + registrationCode + " for " + appId + ".");
        return result;
    }
}
