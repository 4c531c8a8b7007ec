/*
 * Checks how the app starts under Robolectric: the splash's permission request, its hand-off to
 * the registration and sign-in screens, the results they return, and the launcher shortcut. Each
 * test begins from Session.fresh(), and most go through start(), which builds SplashActivity and
 * grants its permissions so the splash goes on. The splash launches its next screens for a result.
 * The tests build those screens from the captured intents, drive their fields and buttons, and
 * return their result with receiveResult. They then read the next launched intent or dialog.
 * answer() keeps the last launched intent in a static field across calls.
 */
package com.solrinix.genserialmst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.widget.TextView;

import com.solrinix.genesis_core.AuthActivity;
import com.solrinix.genesis_core.ErpDb;
import com.solrinix.genesis_core.SetupActivity;
import com.solrinix.genesis_core.control.LOCAL_SESSION;
import com.solrinix.genesis_core.control.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

/** The start: splash, permissions, the licence check and registration. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        // A fresh database and session per test keeps rows inserted by one test, such as the NORTH
        // user, out of the next.
        Session.fresh();
    }

    /** Starts SplashActivity and answers its permission request as Android does for normal permissions. */
    static SplashActivity start() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Assumes the splash asks for permissions while it starts; if it does not, request is null
        // and the next lines fail.
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        shadowOf(splash).getNextStartedActivityForResult(); // the permission request's own intent
        int[] granted = new int[request.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        // Every permission is granted; idle() then runs what the splash posts in response.
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        Session.idle();
        return splash;
    }

    @Test
    public void startEndsOnTheRegistrationRefusalAndCloses() {
        SplashActivity splash = start();
        // The first launch for a result after start must be the registration screen. Its intent is
        // kept so the result can be returned against it.
        Intent setupIntent = shadowOf(splash).getNextStartedActivityForResult().intent;
        assertEquals(SetupActivity.class.getName(), setupIntent.getComponent().getClassName());

        SetupActivity setup = Robolectric.buildActivity(SetupActivity.class, setupIntent).setup().get();
        ((TextView) setup.findViewById(R.id.edtRegCode)).setText("ABCD-1234");
        // A code in the field passes the empty check, so the click reaches registration, and the
        // refusal text is read from txtMessage after the io work runs.
        setup.findViewById(R.id.btnRegister).performClick();
        Session.idle();
        String answer = ((TextView) setup.findViewById(R.id.txtMessage)).getText().toString();
        assertTrue(answer, answer.startsWith("Registration refused"));
        // Backing out sets the registration screen's result. That code and intent are then handed
        // to the splash as if Android delivered them.
        setup.onBackPressed();
        shadowOf(splash).receiveResult(setupIntent, shadowOf(setup).getResultCode(), shadowOf(setup).getResultIntent());
        Session.idle();

        // The splash repeats the same refusal text in an alert. Confirming it closes the splash,
        // and the app stays unregistered.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(answer, shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Session.idle();
        assertTrue(splash.isFinishing());
        assertFalse(Utils.is_registerd("genSerialMst"));
    }

    @Test
    public void registrationTellsAnEmptyField() {
        SetupActivity setup = Robolectric.buildActivity(SetupActivity.class).setup().get();
        // An empty code is refused through the field's own error, with no idle needed, so the
        // check runs inside the click.
        setup.findViewById(R.id.btnRegister).performClick();
        assertEquals("Please enter the registration code", ((TextView) setup.findViewById(R.id.edtRegCode)).getError().toString());
    }

    @Test
    public void theShortcutIsAddedOnlyOnce() {
        // The application's shortcut manager outlives both starts in this test, so the second
        // start sees what the first one pinned.
        ShortcutManager shortcuts = RuntimeEnvironment.getApplication().getSystemService(ShortcutManager.class);
        start();
        ShortcutInfo added = shortcuts.getPinnedShortcuts().get(0);
        assertEquals("genSerialMst", added.getShortLabel().toString());
        // The second start must leave the same ShortcutInfo object first in the list, so no new
        // shortcut was pinned over it. LOCAL_SESSION must also record that the icon was created.
        start();
        assertSame(added, shortcuts.getPinnedShortcuts().get(0));
        assertTrue(new LOCAL_SESSION(RuntimeEnvironment.getApplication()).ICON_CREATED);
    }

    @Test
    public void signInRefusesAWrongPasswordThenSignsInAndOpensTheMainScreen() {
        SplashActivity splash = start();
        Intent setupIntent = shadowOf(splash).getNextStartedActivityForResult().intent;
        // Registration returning status "Z" makes the splash launch the sign-in screen next.
        shadowOf(splash).receiveResult(setupIntent, Activity.RESULT_OK, new Intent().putExtra("Status", "Z"));
        Intent authIntent = shadowOf(splash).getNextStartedActivityForResult().intent;
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class, authIntent).setup().get();
        TextView user = auth.findViewById(R.id.edtUserCode), password = auth.findViewById(R.id.edtPassword);
        // An empty user code is refused before any lookup, with the message set on the field.
        auth.findViewById(R.id.btnLogin).performClick();
        assertEquals("Please enter your user code", user.getError().toString());
        user.setText("DEMO");
        // A wrong password is refused in txtMessage once the io work has run inline, as
        // Session.fresh set it up, and the screen stays open.
        password.setText("wrong");
        auth.findViewById(R.id.btnLogin).performClick();
        Session.idle();
        assertEquals("Invalid user code or password", ((TextView) auth.findViewById(R.id.txtMessage)).getText().toString());
        assertFalse(auth.isFinishing());

        // The right password finishes the screen and stores the user's name. Passing its result
        // back makes the splash start MainActivity.
        password.setText("1234");
        auth.findViewById(R.id.btnLogin).performClick();
        Session.idle();
        assertTrue(auth.isFinishing());
        assertEquals("Demo User", new LOCAL_SESSION(auth).USERNAME);
        shadowOf(splash).receiveResult(authIntent, shadowOf(auth).getResultCode(), shadowOf(auth).getResultIntent());
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signInRefusesAUserWhoseBranchHasNoBranchShareRow() throws Exception {
        // Adds a company, a branch 020 and a user, but no branch-share row for that branch. The
        // database computes the password as the hex SHA-256 of "1234".
        ErpDb.execute("INSERT INTO companies VALUES ('02', 'North Shop'); INSERT INTO branches VALUES ('02', '020', 'North');"
                + " INSERT INTO users (usercode, password, username, co, branch) VALUES ('NORTH', encode(sha256('1234'), 'hex'), 'North User', '02', '020')");
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class).setup().get();
        ((TextView) auth.findViewById(R.id.edtUserCode)).setText("NORTH");
        ((TextView) auth.findViewById(R.id.edtPassword)).setText("1234");
        auth.findViewById(R.id.btnLogin).performClick();
        Session.idle();
        // The correct password still fails on the missing settings. The screen stays open and no
        // sign-in is recorded for module STK.
        assertEquals("Branch 020 has no branch-share settings.", ((TextView) auth.findViewById(R.id.txtMessage)).getText().toString());
        assertFalse(auth.isFinishing());
        assertFalse(Utils.isSigned(new LOCAL_SESSION(auth), "STK"));
    }

    /** The splash's handler on the other statuses the sign-in and registration screens return. */
    @Test
    public void splashRoutesOnTheReturnedStatus() {
        SplashActivity splash = start();
        // Status "77" makes the splash launch nothing and stay open.
        assertEquals(null, answer(splash, "77"));
        assertFalse(splash.isFinishing());
        // A new start gives a splash with an empty launch queue for the remaining statuses.
        splash = start();
        // " xx ", spaces included, sends the user back to registration, "0" goes to sign-in, and
        // "X" closes the splash.
        assertEquals(SetupActivity.class.getName(), answer(splash, " xx ").getComponent().getClassName());
        assertEquals(AuthActivity.class.getName(), answer(splash, "0").getComponent().getClassName());
        answer(splash, "X");
        assertTrue(splash.isFinishing());
    }

    /**
     * Kept between answer calls so a status can still be returned against an earlier screen when
     * the splash has launched nothing new since. It is static, so it also carries across tests.
     */
    private static Intent lastLaunched;

    /** Answers the screen the splash launched last with the status; returns the next one it launches. */
    private static Intent answer(SplashActivity splash, String status) {
        // Pops the screen launched before this call, so the peek afterwards sees only what this
        // status made the splash launch. Peeking leaves that intent queued: after " xx " the
        // registration intent stays queued, and the "0" call pops it and answers it.
        ShadowActivity.IntentForResult launched = shadowOf(splash).getNextStartedActivityForResult();
        if (launched != null) lastLaunched = launched.intent;
        shadowOf(splash).receiveResult(lastLaunched, Activity.RESULT_OK, new Intent().putExtra("Status", status));
        ShadowActivity.IntentForResult next = shadowOf(splash).peekNextStartedActivityForResult();
        return next == null ? null : next.intent;
    }
}
