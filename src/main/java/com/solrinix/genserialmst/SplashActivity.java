/*
 * Starts the app: onCreate builds a LOCAL_SESSION, registers its user fields with GLOBAL_SESSION
 * under APPID and MODULE, binds the database, adds a launcher shortcut the first time, asks for
 * network permissions and calls RunInApp_Update. From there, control moves between Refresh,
 * CheckUser and the shared launchActivity. An unregistered APPID leads to SetupActivity, an
 * unsigned user to AuthActivity, and a signed user to MainActivity, after which this screen
 * finishes. Each SetupActivity or AuthActivity result returns through launchActivity, whose Status
 * extra picks the next step, so the screens repeat until the user is signed in or a status closes
 * the app.
 */
package com.solrinix.genserialmst;

import static android.content.pm.PackageManager.PERMISSION_GRANTED;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.solrinix.genesis_core.AuthActivity;
import com.solrinix.genesis_core.SetupActivity;
import com.solrinix.genesis_core.control.GLOBAL_SESSION;
import com.solrinix.genesis_core.control.LOCAL_SESSION;
import com.solrinix.genesis_core.control.Utils;
import com.solrinix.genesis_core.model.MyAppActivity;

import java.util.Objects;

public class SplashActivity extends MyAppActivity {

    private LOCAL_SESSION session;

    /**
     * These are the keys passed to SetAuth, is_registerd and isSigned; DBini binds with
     * GLOBAL_SESSION.CURRENT_APPID instead of APPID.
     */
    private final String MODULE="STK", APPID = "genSerialMst";

    /**
     * Set in onCreate and again in onResume; DBini, CheckUser and the result callbacks all read
     * it.
     */
    private MyAppActivity curActivity = null;

    void DBini() {
        GLOBAL_SESSION.ini(curActivity, GLOBAL_SESSION.CURRENT_APPID);
    }

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must be called before any content is set, so it comes ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        try {
            Binding(SplashActivity.class);

            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

            curActivity = this;

            session = new LOCAL_SESSION(this);

            GLOBAL_SESSION.SetAuth(APPID, MODULE, session.USERCODE, session.USERID, session.CO, session.BRANCH);
            DBini();

            if (session.ICON_CREATED == false)
            {
                Utils.addShortcut(this, SplashActivity.class, getResources().getString(R.string.app_name), R.mipmap.ic_launcher);
                //it is the first time so we will add an icon in the desktop

                SharedPreferences pref = getSharedPreferences(getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
                // Writes ICON_CREATED as true to the preferences file named by the app_name
                // string; commit() writes synchronously, so the flag is stored before onCreate
                // goes on.
                SharedPreferences.Editor ed = pref.edit();
                ed.putBoolean("ICON_CREATED", true);
                ed.commit();

            }

            // The outcome of this request is handled in onRequestPermissionsResult for request
            // code 1, which calls Refresh when every permission is granted.
            Utils.workPermissions(this, new String[]{
                    Manifest.permission.INTERNET,
                    Manifest.permission.ACCESS_WIFI_STATE,
                    Manifest.permission.ACCESS_NETWORK_STATE});

            RunInApp_Update();
        }
        catch (Exception e){
            // A failure in any start-up step skips the steps after it in the try block and is
            // shown only as a toast, leaving the splash open.
            e.fillInStackTrace();
            Toast.makeText(this, "Splash: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Registered as a field so that it exists before the activity starts, as the Activity Result
     * API requires; Refresh, CheckUser and this callback all launch through it, so every result
     * comes back here.
     */
    protected ActivityResultLauncher<Intent> launchActivity = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    // A fresh LOCAL_SESSION is made so the checks below do not use the one created
                    // before the other screen ran.
                    session = new LOCAL_SESSION(curActivity);
                    // A result other than RESULT_OK, or one with no Intent, does nothing and
                    // leaves the splash on screen.
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Intent data = result.getData();
                        String reload= "", status = "", message="";
                        if (data != null) {
                            Bundle extras = data.getExtras();
                            if (extras != null) {
                                // A missing key keeps its empty default; when both Message and MSG
                                // are present, MSG wins because it is read last.
                                if (extras.containsKey("RELOAD")) reload = extras.getString("RELOAD");
                                if (extras.containsKey("Status")) status = extras.getString("Status");
                                if (extras.containsKey("Message")) message = extras.getString("Message");
                                if (extras.containsKey("MSG")) message = extras.getString("MSG");
                            }
                            // Status is trimmed and upper-cased, so " x " matches "X"; an empty or
                            // unknown status matches no case and nothing follows.
                            switch (Objects.requireNonNull(status).trim().toUpperCase()) {
                                case "X": // Exit and Close the App
                                    curActivity.finish();
                                    break;

                                case "Z": // Go to login
                                    Intent intent = new Intent(curActivity, AuthActivity.class);
                                    intent.putExtra("BY_PASS_LIC", "N");
                                    // Relaunching through the same launcher sends the login result
                                    // back into this callback.
                                    launchActivity.launch(intent);
                                    break;

                                case "0": // Activity succeed
                                    // A non-empty RELOAD extra re-checks registration through
                                    // Refresh; without it only the sign-in check runs.
                                    if (!Objects.requireNonNull(reload).isEmpty())
                                        Refresh();
                                    else
                                        CheckUser();
                                    break;

                                case "1": // Activity Failed
                                    // With a message, the app finishes once the dialog closes or
                                    // fails; with an empty message it finishes at once.
                                    if(!Objects.requireNonNull(message).isEmpty())
                                        ErrorDialog(message, new MyAppActivity.DialogListenerCallback() {
                                            @Override
                                            public void onClose() { curActivity.finish(); }

                                            @Override
                                            public void onError(Throwable e) { curActivity.finish(); }
                                        });
                                    else curActivity.finish();
                                    break;

                                case "77": // Msg receive from somewhere with message
                                    break;

                                case "XX":
                                    // Repeats Refresh inline: it rebinds, then signs in if APPID
                                    // is registered, or otherwise opens SetupActivity, whose
                                    // result returns here.
                                    DBini();
                                    //Rebind to current app_ID and check if the app is using a valid locking code
                                    if (Utils.is_registerd(APPID))
                                        CheckUser();
                                    else {
                                        try {
                                            Intent SetupIntent = new Intent(SplashActivity.this, SetupActivity.class);
                                            launchActivity.launch(SetupIntent);
                                        } catch (Exception e) {
                                            e.fillInStackTrace();
                                            Toast.makeText(SplashActivity.this, "Button OK: " + e.getMessage(), Toast.LENGTH_LONG).show();
                                        }
                                    }
                                    break;
                            }
                        }
                    }
                }
            });

    /**
     * Rebinds GLOBAL_SESSION, then goes to CheckUser when APPID is registered, or launches
     * SetupActivity through launchActivity; it is called when the permissions are granted and on a
     * RELOAD result.
     */
    private void Refresh(){
    DBini();
        //Rebind to current app_ID and check if the app is using a valid locking code
        if (Utils.is_registerd(APPID)) CheckUser();
        else {
            try {
                Intent SetupIntent = new Intent(this, SetupActivity.class);
                launchActivity.launch(SetupIntent);
            } catch (Exception e) {
                e.fillInStackTrace();
                Toast.makeText(this, "[Refresh]" + e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    void CheckUser(){
        // The session is rebuilt here because isSigned and SetAuth must see the user fields as
        // they are after any login.
        session = new LOCAL_SESSION(curActivity);

        if (Utils.isSigned(session, MODULE))
        {
            //Login
            GLOBAL_SESSION.SetAuth(APPID, MODULE, session.USERCODE, session.USERID, session.CO, session.BRANCH);
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            // Finishing removes the splash from the back stack, so Back from MainActivity does not
            // return here.
            finish();
        }
        else {
            Intent intent = new Intent(this, AuthActivity.class);
            intent.putExtra("BY_PASS_LIC", "N");
            // When AuthActivity returns status 0 without RELOAD, the callback calls this method
            // again, which repeats until isSigned passes.
            launchActivity.launch(intent);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {

        super.onRequestPermissionsResult (requestCode, permissions, grantResults);
        // Only request code 1 is handled; any other code goes to super alone.
        if(requestCode==1){
            try {

                StringBuilder str = new StringBuilder();
                int no = 0; boolean passed = true;
                // Each denied permission adds a numbered HTML line; for example, if INTERNET is
                // granted and the other two are denied, str holds lines "1 - ACCESS_WIFI_STATE"
                // and "2 - ACCESS_NETWORK_STATE", each name in bold.
                for (int i = 0; i < grantResults.length; i++) {
                    if(grantResults[i] != PERMISSION_GRANTED) {
                        passed = false;
                        no++;
                        str.append(no).append(" - <b>").append(permissions[i]).append("</b><br>");
                    }
                }
                // An empty grantResults array leaves passed true and therefore calls Refresh.
                if(passed)
                    Refresh();
                else ErrorDialog("<h2><font color='#ff0000'>Permission Required!</font></h2><br/>" + str, new MyAppActivity.DialogListenerCallback() {

                    @Override
                    public void onClose() {
                        // Closing the dialog opens this app's system details page, where
                        // permissions can be granted, and then ends the splash.
                        final Intent i = new Intent();
                        i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        i.setData(Uri.fromParts("package", getPackageName(), null));
                        startActivity(i);
                        curActivity.finish();
                    }

                    @Override
                    public void onError(Throwable e) {}
                });
            }
            catch (Exception e){
                ErrorDialog(e.getMessage());
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Both curActivity and session are refreshed each time the activity returns to the
            // foreground, and the database is rebound before any further step runs.
            curActivity = this;
            session = new LOCAL_SESSION(curActivity);

            DBini();
        } catch (Exception e) {
            e.fillInStackTrace();
            Toast.makeText(this, "[onResume]: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
