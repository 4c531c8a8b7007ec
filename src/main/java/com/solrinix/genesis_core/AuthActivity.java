/*
 * Signs a user in: SignIn checks the two fields, then on an IO thread calls
 * GLOBAL_SESSION.connection.Login. Only when Login returns "0" does it fetch the branch-share row
 * for the returned company and branch and save it in GLOBAL_SESSION.myDB. Back on the main thread,
 * any non-"0" code shows key 1 and keeps the screen open. A "0" writes the user's keys to the
 * app_name preferences file that LOCAL_SESSION reads, then finishes.
 */
package com.solrinix.genesis_core;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;
import com.solrinix.genesis_core.control.GLOBAL_SESSION;
import com.solrinix.genesis_core.control.LOCAL_SESSION;
import com.solrinix.genesis_core.control.Utils;
import com.solrinix.genesis_core.model.MyAppActivity;
import com.solrinix.genesis_core.model.SYSBRSHARE;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.Objects;

/**
 * Sign-in with user code and password against the ERP's users. On success it stores the user's
 * session keys and branch-share settings and returns "Status" "0"; Back returns "X", which closes
 * the app.
 */
public class AuthActivity extends MyAppActivity {
    private TextInputEditText edtUserCode, edtPassword;
    private TextView txtMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth);
        Binding(null);
        // After a process restart the static session can lack its profile, connection or store.
        // This rebuilds them before the button can run SignIn, using the stored APP_ID, or
        // CURRENT_APPID when none is stored.
        if (GLOBAL_SESSION.NeedsRestart()) GLOBAL_SESSION.ini(this, new LOCAL_SESSION(this).APP_ID);
        ((TextView) findViewById(R.id.txtHeader)).setText(Utils.fromHtml("<b>Sign In</b>"));
        edtUserCode = findViewById(R.id.edtUserCode);
        edtPassword = findViewById(R.id.edtPassword);
        txtMessage = findViewById(R.id.txtMessage);
        Button btnLogin = findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(v -> SignIn());
    }

    private void SignIn() {
        // requireNonNull throws if the field has no text object. The user code is trimmed but the
        // password is not, so leading or trailing spaces count as part of the password.
        String userCode = Objects.requireNonNull(edtUserCode.getText()).toString().trim();
        String password = Objects.requireNonNull(edtPassword.getText()).toString();
        txtMessage.setText("");
        if (userCode.isEmpty()) {
            edtUserCode.setError("Please enter your user code");
            return;
        }
        if (password.isEmpty()) {
            edtPassword.setError("Please enter your password");
            return;
        }
        StatusView(true, "Signing in...");
        Observable.fromCallable(() -> {
                    SparseArray<String> result = GLOBAL_SESSION.connection.Login(userCode, password);
                    if ("0".equals(result.get(0))) {
                        SYSBRSHARE share = GLOBAL_SESSION.connection.GetSYSBRSHARE(result.get(4), result.get(5));
                        if (share != null) GLOBAL_SESSION.myDB.saveSYSBRSHARE(share);
                        else {
                            // Turns a good login into a failure when GetSYSBRSHARE gives null,
                            // which covers both a missing row and a failed query. Example: branch
                            // 01 with no row gives code "808" and "Branch 01 has no branch-share
                            // settings.", so the subscriber shows that message and saves no keys.
                            result.put(0, "808");
                            result.put(1, "Branch " + result.get(5) + " has no branch-share settings.");
                        }
                    }
                    return result;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    StatusView(false, "");
                    if (!"0".equals(result.get(0))) {
                        txtMessage.setText(Utils.Number_Map_String(result, 1));
                        return;
                    }
                    // commit writes synchronously, so the keys are stored before finish hands
                    // control back. These key names match what LOCAL_SESSION reads, and SignOut
                    // removes every one of them except APP_ID.
                    getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE).edit()
                            .putString("APP_ID", GLOBAL_SESSION.CURRENT_APPID)
                            .putString("USERCODE", userCode)
                            .putString("USERID", result.get(2))
                            .putString("USERNAME", result.get(3))
                            .putString("CO", result.get(4))
                            .putString("BRANCH", result.get(5))
                            .putString("VATINDICATOR", result.get(6))
                            .commit();
                    setResult(RESULT_OK, new Intent().putExtra("Status", "0"));
                    finish();
                }, e -> {
                    StatusView(false, "");
                    txtMessage.setText(e.getMessage());
                });
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK, new Intent().putExtra("Status", "X"));
        finish();
    }
}
