/*
 * Checks MainActivity's header, server-status logo and exit paths for a signed-in user. The exit
 * paths are closing while staying signed in, logging out to the splash screen, and being sent back
 * to the splash screen when the stored user code has vanished. Each test signs in and builds
 * MainActivity fresh. Sign-in state is read through Utils.isSigned on a LOCAL_SESSION for "STK".
 */
package com.solrinix.genserialmst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrinix.genesis_core.control.LOCAL_SESSION;
import com.solrinix.genesis_core.control.Utils;
import com.solrinix.genserialmst.view.SelectInvoiceActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Session.signIn();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Session.idle();
    }

    @Test
    public void showsTheSignedInUserReloadsOnTheHeaderAndFollowsTheServerStatus() {
        TextView title = main.findViewById(R.id.txtTitle);
        String shown = title.getText().toString();
        // The header joins user, company, branch and app version.
        assertTrue(shown, shown.contains("User: Demo User") && shown.contains("CO: 01") && shown.contains("BRANCH: 001") && shown.contains("V: 3.30.51"));
        title.setText("");
        // Clearing the title and tapping the header proves the text is rebuilt from the session,
        // not left over.
        main.findViewById(R.id.txtHeader).performClick();
        Session.idle();
        assertEquals(shown, title.getText().toString());

        ImageView logo = main.findViewById(R.id.imgLogo);
        // The logo follows the "network_status" broadcast: cloud_cross when the server is
        // unreachable, cloud when it is reachable.
        main.sendBroadcast(new Intent("network_status").putExtra("server_reachable", false));
        Session.idle();
        assertEquals(R.drawable.cloud_cross, shadowOf(logo.getDrawable()).getCreatedFromResId());
        main.sendBroadcast(new Intent("network_status").putExtra("server_reachable", true));
        Session.idle();
        assertEquals(R.drawable.cloud, shadowOf(logo.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void powerButtonCloses() {
        main.findViewById(R.id.btnPower).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Closing", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        // On the Closing dialog, "No" closes the app without signing out.
        dialog.findViewById(R.id.btnNo).performClick();
        assertTrue(main.isFinishing());
        assertTrue(Utils.isSigned(new LOCAL_SESSION(main), "STK"));
    }

    @Test
    public void backAsksAndLogoutSignsOutToTheSplash() {
        // Back only asks; the activity finishes only after "Yes", which also signs the user out.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        assertTrue(main.isFinishing());
        assertEquals(SplashActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertFalse(Utils.isSigned(new LOCAL_SESSION(main), "STK"));
    }

    @Test
    public void aSessionSignedOutElsewhereIsBlockedAndRestartsAtTheSplash() {
        // Deleting USERCODE from the app's shared preferences mimics a sign-out made elsewhere.
        // The next header tap finds no user and blocks the screen.
        main.getSharedPreferences(main.getString(R.string.app_name), Context.MODE_PRIVATE).edit().remove("USERCODE").commit();
        main.findViewById(R.id.txtHeader).performClick();
        Session.idle();
        AlertDialog blocked = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("No user is signed in. Please sign in again.", shadowOf(blocked).getMessage().toString());
        blocked.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Session.idle();
        assertTrue(main.isFinishing());
        assertEquals(SplashActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cloudLogoOpensAbout() {
        // The logo shared by the app's screens is tested on the invoice picker, where a tap opens
        // the About dialog.
        SelectInvoiceActivity invoices = Robolectric.buildActivity(SelectInvoiceActivity.class).setup().get();
        Session.idle();
        invoices.findViewById(R.id.imgLogo).performClick();
        assertEquals("About", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }
}
