package com.solrinix.genserialmst;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.solrinix.genesis_core.AuthActivity;
import com.solrinix.genesis_core.ErpDb;
import com.solrinix.genesis_core.control.GLOBAL_SESSION;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.Schedulers;

/** Test helper: a fresh ERP database and process state, with the demo user signed in through AuthActivity. */
public final class Session {

    /** Reloads the ERP database, forgets the process-wide session and runs io work inline. */
    public static void fresh() throws Exception {
        ErpDb.reset();
        GLOBAL_SESSION.CurrentProfile = null;
        GLOBAL_SESSION.connection = null;
        GLOBAL_SESSION.myDB = null;
        GLOBAL_SESSION.SHARE_BRANCH = null;
        GLOBAL_SESSION.CURRENT_APPID = "genSerialMst";
        GLOBAL_SESSION.CURRENT_MODULE = "STK";
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
    }

    /** fresh(), then signs in as user with password on AuthActivity; returns what the screen says. */
    public static AuthActivity signIn(String user, String password) throws Exception {
        fresh();
        ActivityController<AuthActivity> auth = Robolectric.buildActivity(AuthActivity.class).setup();
        ((TextView) auth.get().findViewById(R.id.edtUserCode)).setText(user);
        ((TextView) auth.get().findViewById(R.id.edtPassword)).setText(password);
        auth.get().findViewById(R.id.btnLogin).performClick();
        idle();
        return auth.get();
    }

    public static void signIn() throws Exception {
        signIn("DEMO", "1234");
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
