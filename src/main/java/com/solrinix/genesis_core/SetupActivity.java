/*
 * Registers the app: Register sends the trimmed code with GLOBAL_SESSION.CURRENT_APPID to
 * LicenceServer.register on an IO thread, then handles the result pair on the main thread. Code
 * "0" finishes the screen at once. Any other code keeps it open and stores key 1 in answer, which
 * onBackPressed hands back to the caller.
 */
package com.solrinix.genesis_core;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;
import com.solrinix.genesis_core.control.GLOBAL_SESSION;
import com.solrinix.genesis_core.control.Utils;
import com.solrinix.genesis_core.model.MyAppActivity;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.Objects;

import stubs.LicenceServer;

/**
 * Registration: sends the entered code to the licence server. A granted registration returns
 * "Status" "XX" so the caller checks it again; Back returns "1" with the server's last answer.
 */
public class SetupActivity extends MyAppActivity {
    private TextInputEditText edtRegCode;
    private TextView txtMessage;
    /**
     * Shown on open and returned on Back. Only a non-"0" server answer replaces it, so a thrown
     * error shows on screen while Back still returns the earlier text.
     */
    private String answer = "This app is not registered.";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup);
        Binding(null);
        ((TextView) findViewById(R.id.txtHeader)).setText(Utils.fromHtml("<b>Registration</b>"));
        edtRegCode = findViewById(R.id.edtRegCode);
        txtMessage = findViewById(R.id.txtMessage);
        txtMessage.setText(answer);
        Button btnRegister = findViewById(R.id.btnRegister);
        btnRegister.setOnClickListener(v -> Register());
    }

    private void Register() {
        String code = Objects.requireNonNull(edtRegCode.getText()).toString().trim();
        // An empty code stops here, before any server call.
        if (code.isEmpty()) {
            edtRegCode.setError("Please enter the registration code");
            return;
        }
        StatusView(true, "Registering...");
        Observable.fromCallable(() -> LicenceServer.register(GLOBAL_SESSION.CURRENT_APPID, code))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    StatusView(false, "");
                    if ("0".equals(result.get(0))) {
                        setResult(RESULT_OK, new Intent().putExtra("Status", "XX"));
                        finish();
                        return;
                    }
                    answer = Utils.Number_Map_String(result, 1);
                    txtMessage.setText(answer);
                }, e -> {
                    StatusView(false, "");
                    txtMessage.setText(e.getMessage());
                });
    }

    @Override
    public void onBackPressed() {
        // Both exits use RESULT_OK, so the caller tells them apart by the Status extra alone.
        setResult(RESULT_OK, new Intent().putExtra("Status", "1").putExtra("Message", answer));
        finish();
    }
}
