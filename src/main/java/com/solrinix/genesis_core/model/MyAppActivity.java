package com.solrinix.genesis_core.model;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.solrinix.genesis_core.control.Utils;
import com.solrinix.genesis_core.view.BoldDialog;

import stubs.AppStore;

/**
 * Base of every screen: the message dialogs, the busy overlay and the barcode scanner.
 */
public class MyAppActivity extends AppCompatActivity {

    public interface DialogListenerCallback {
        void onClose();

        void onError(Throwable e);
    }

    public interface ScanListener {
        void onScan(String code, String device);
    }

    /**
     * The scanner: it delivers each scan as a broadcast with this action and the extras "code" and
     * "device".
     */
    public static final String ACTION_SCAN = "com.solrinix.genesis_core.SCAN";

    protected BoldDialog dialogX = null;
    private Class<?> restartActivity;
    private Dialog statusDialog;
    private TextView statusText;
    private ScanListener scanListener;
    private boolean scanRegistered;
    private final BroadcastReceiver scanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String code = intent.getStringExtra("code");
            if (scanListener != null) scanListener.onScan(code == null ? "" : code.trim(), intent.getStringExtra("device"));
        }
    };

    /** Binds the screen to the screen that restarts the app when the session is blocked. */
    protected void Binding(Class<?> restart) {
        restartActivity = restart;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (scanListener == null) return;
        ContextCompat.registerReceiver(this, scanReceiver, new IntentFilter(ACTION_SCAN), ContextCompat.RECEIVER_EXPORTED);
        scanRegistered = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (scanRegistered) unregisterReceiver(scanReceiver);
        scanRegistered = false;
    }

    public void setOnScanListner(ScanListener listener) {
        scanListener = listener;
    }

    protected void ErrorDialog(String message) {
        ErrorDialog(message, null);
    }

    protected void ErrorDialog(String message, DialogListenerCallback callback) {
        MessageDialog("Error", message, callback);
    }

    protected void SuccessDialog(String message) {
        SuccessDialog(message, null);
    }

    protected void SuccessDialog(String message, DialogListenerCallback callback) {
        MessageDialog("Success", message, callback);
    }

    private void MessageDialog(String title, String message, DialogListenerCallback callback) {
        try {
            new AlertDialog.Builder(this).setTitle(title).setMessage(Utils.fromHtml(message)).setCancelable(false)
                    .setPositiveButton("OK", (d, w) -> {
                        if (callback != null) callback.onClose();
                    }).show();
        } catch (Exception e) {
            if (callback != null) callback.onError(e);
        }
    }

    /**
     * Tells the user the session can't go on. A closable block only informs; otherwise OK leaves
     * for the bound restart screen, or closes this one.
     */
    protected void BlockDialog(String message, boolean closable) {
        ErrorDialog(message, new DialogListenerCallback() {
            @Override
            public void onClose() {
                if (closable) return;
                if (restartActivity != null) startActivity(new Intent(MyAppActivity.this, restartActivity));
                finish();
            }

            @Override
            public void onError(Throwable e) {
                finish();
            }
        });
    }

    /** Shows or hides the busy overlay with its message. */
    protected void StatusView(boolean show, String message) {
        if (statusDialog == null) {
            LinearLayout layout = new LinearLayout(this);
            layout.setGravity(Gravity.CENTER_VERTICAL);
            layout.setPadding(40, 40, 40, 40);
            layout.addView(new ProgressBar(this));
            statusText = new TextView(this);
            statusText.setPadding(30, 0, 0, 0);
            layout.addView(statusText);
            statusDialog = new BoldDialog(this, Gravity.CENTER);
            statusDialog.setContentView(layout);
            statusDialog.setCancelable(false);
        }
        statusText.setText(message);
        if (show && !isFinishing()) statusDialog.show();
        else statusDialog.dismiss();
    }

    /** Changes the busy overlay's message; it may be called from any thread. */
    protected void publishStatus(String message) {
        runOnUiThread(() -> {
            if (statusText != null) statusText.setText(message);
        });
    }

    /** Asks the app store whether a newer version is out, and says so. */
    protected void RunInApp_Update() {
        if (AppStore.isUpdateAvailable(getPackageName(), Utils.getMyVersion(this)))
            SuccessDialog("A new version is available in the app store.");
    }
}
