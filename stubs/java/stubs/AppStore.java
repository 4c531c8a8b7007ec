package stubs;

/**
 * STAND-IN for the app store's in-app update service, which cannot be reached from here. It always
 * answers that no update is available.
 */
public class AppStore {

    public static boolean isUpdateAvailable(String packageName, String installedVersion) {
        return false;
    }
}
