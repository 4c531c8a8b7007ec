/*
 * Builds a back-office settings screen. onCreate sets the layout, stores the activity in
 * curActivity, creates a LOCAL_SESSION, runs DB_INI and wires the header and card buttons, and the
 * last step starts SetupPage, which loads parameters on an io thread and then fills the banner and
 * title through RefreshWindow. Most cards open another screen through launchActivity, whose one
 * callback reads a status and message from the returned extras and then shows a dialog, closes
 * this screen, or re-initialises the global session before closing. The database card opens a
 * dialog whose three buttons run admin calls in the background and read a status from slot 0 and a
 * message from slot 1 of the returned SparseArray. While resumed, the screen listens for
 * "network_status" broadcasts and runs NetworkCheckService, and it undoes both on pause.
 */
package com.solrinix.genesis_core.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.cardview.widget.CardView;

import com.solrinix.genesis_core.R;
import com.solrinix.genesis_core.control.GLOBAL_SESSION;
import com.solrinix.genesis_core.control.LOCAL_SESSION;
import com.solrinix.genesis_core.control.Utils;
import com.solrinix.genesis_core.model.MyAppActivity;
import com.solrinix.genesis_core.services.NetworkCheckService;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.Objects;

/**
 * The receiver, the result callback and the click listeners all reach the activity through the
 * curActivity field rather than through this, so each of them relies on onCreate having assigned
 * that field before any of them can run.
 */
public class SystemSettingsActivity extends MyAppActivity {
    /**
     * Found in loadMain_Controls and drawn by RefreshWindow, so RefreshWindow must not run before
     * loadMain_Controls has assigned it.
     */
    private ImageView picMain;
    private TextView txtTitle;

    /**
     * Recreated in onCreate, onResume, RefreshWindow and the result callback, so each use reads
     * freshly built values. DB_INI reads APP_ID from it and SetupPage reads USERCODE from it.
     */
    private LOCAL_SESSION session;
    /**
     * Set in loadHeader_Controls and later swapped between the two cloud icons by
     * networkStatusReceiver.
     */
    private ImageView imgLogo;
    /**
     * Stays null until onCreate assigns this, right after Binding(null).
     */
    private MyAppActivity curActivity = null;
    /**
     * Registered in onResume and unregistered in onPause, so icon updates arrive only while the
     * screen is in the foreground.
     */
    private final BroadcastReceiver networkStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is compared ignoring case, and intents with any other action, or with no
            // action, are ignored.
            if (intent != null && intent.getAction() != null && intent.getAction().equalsIgnoreCase("network_status")) {
                // The default of false means a broadcast that lacks the extra shows the crossed
                // cloud, the same as an unreachable server.
                boolean reachable = intent.getBooleanExtra("server_reachable", false);
                // Update UI based on network status
                if (reachable) {
                    imgLogo.setImageDrawable(curActivity.getResources().getDrawable(R.drawable.cloud));
                } else {
                    imgLogo.setImageDrawable(curActivity.getResources().getDrawable(R.drawable.cloud_cross));
                }
            }
        }
    };
    /**
     * Registering as a field initializer meets the Activity Result API rule that launchers are
     * registered before the activity is started. Every card in loadMain_Controls launches through
     * this launcher, so all child screens share this one callback.
     */
    protected ActivityResultLauncher<Intent> launchActivity = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    String Status;
                    String Msg;
                    // The session is rebuilt first so that DB_INI, in the "xx" case, reads the
                    // current APP_ID.
                    session = new LOCAL_SESSION(curActivity);
                    // Only RESULT_OK with a non-null data intent is handled. A cancelled child
                    // screen, or one that returns no intent, leaves this screen unchanged.
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Intent returnedIntent = result.getData();
                        if (returnedIntent != null) {
                            Bundle mBundle = returnedIntent.getExtras();
                            if (mBundle != null) {
                                // A missing key falls back to an empty string, so a result with no
                                // Status matches none of the cases below.
                                Status = mBundle.containsKey("Status") ? mBundle.getString("Status") : "";
                                Msg = mBundle.containsKey("Message") ? mBundle.getString("Message") : "";
                                // "MSG" overrides "Message" when both are present. For example,
                                // extras {Status:"1", Message:"a", MSG:"b"} end with Msg "b", so
                                // the error dialog shows "b".
                                Msg = mBundle.containsKey("MSG") ? mBundle.getString("MSG") : Msg;
                            } else {
                                Status = "";
                                Msg = "";
                            }
                            // The status is lowercased, so "X" and "XX" match the close cases too.
                            // A status not listed here, such as "2", does nothing.
                            switch (Objects.requireNonNull(Status).toLowerCase()) {
                                case "0":
                                    // An empty message means no dialog, even when the status
                                    // reports success.
                                    if (!Objects.requireNonNull(Msg).isEmpty())
                                        SuccessDialog(Msg);
                                    break;
                                case "1":
                                    if (!Msg.isEmpty()) {
                                        ErrorDialog(Msg);
                                    }
                                    break;
                                // "x" only closes this screen. "xx" first re-initialises the
                                // global session if it is flagged for restart, and then closes.
                                case "x":
                                    curActivity.finish();
                                    break;
                                case "xx":
                                    DB_INI();
                                    curActivity.finish();
                                    break;
                            }
                        }
                    }
                }
            });

    /**
     * Used by the power button and the back press. It finishes the activity without returning a
     * result.
     */
    void Out() {
        curActivity.finish();
    }

    /**
     * GLOBAL_SESSION.ini runs only when NeedsRestart reports true, so repeated calls are harmless
     * once the session is set up. The session field must already be assigned, because its APP_ID
     * is passed in.
     */
    void DB_INI() {
        if (GLOBAL_SESSION.NeedsRestart()) {
            GLOBAL_SESSION.ini(curActivity, session.APP_ID);
        }
    }


    /**
     * Must run after curActivity is set, because the icon check, the resource lookups and the
     * about handler all use it.
     */
    void loadHeader_Controls() {
        //##############################################################################################################################
        //#####################################################[HEADER CONTROLS]########################################################
        //##############################################################################################################################
        TextView txtHeader = findViewById(R.id.txtHeader);
        txtHeader.setText(Utils.fromHtml("<b>Back Office</b>"));
        ImageButton btnOut = findViewById(R.id.btnPower);
        btnOut.setOnClickListener(view -> Out());

        imgLogo = findViewById(R.id.imgLogo);
        // Shows the state from a local connectivity check until the first "network_status"
        // broadcast replaces the icon.
        if (Utils.isNetworkConnected(curActivity)) {
            imgLogo.setImageDrawable(curActivity.getResources().getDrawable(R.drawable.cloud));
        } else {
            imgLogo.setImageDrawable(curActivity.getResources().getDrawable(R.drawable.cloud_cross));
        }

        //##############################################################################################################################
        //###################################################[END HEADER CONTROLS]######################################################
        //##############################################################################################################################


        //##############################################################################################################################
        //#########################################################[EVENTS]#############################################################
        //##############################################################################################################################
        //This event will open the about window
        imgLogo.setOnClickListener(view -> Utils.OpenAbout(curActivity, ""));

        //##############################################################################################################################
        //#######################################################[END EVENTS]###########################################################
        //##############################################################################################################################
    }

    /**
     * Finds the banner, the title and the ten cards, gives each card a click handler, and then
     * calls SetupPage. This makes it the step that starts the first data load.
     */
    void loadMain_Controls() {
        //##############################################################################################################################
        //#####################################################[MAIN CONTROLS]##########################################################
        //##############################################################################################################################
        picMain = findViewById(R.id.picMain);
        txtTitle = findViewById(R.id.txtTitle);
        CardView btnParameters = findViewById(R.id.btnParameters);
        CardView btnWidgets = findViewById(R.id.btnWidgets);
        CardView btnBanners = findViewById(R.id.btnBanners);
        CardView btnPromotions = findViewById(R.id.btnPromotions);
        CardView btnDBSettings = findViewById(R.id.btnDBSettings);
        CardView btnPushNotif = findViewById(R.id.btnPushNotification);
        CardView btnCoupons = findViewById(R.id.btnCoupons);
        CardView btnImages = findViewById(R.id.btnImages);
        CardView btnBlacklist = findViewById(R.id.btnBlacklist);
        CardView btnPaygate = findViewById(R.id.btnPaygate);
        //##############################################################################################################################
        //###################################################[MAIN CONTROLS]############################################################
        //##############################################################################################################################


        //##############################################################################################################################
        //#########################################################[EVENTS]#############################################################
        //##############################################################################################################################

        btnDBSettings.setOnClickListener(view -> {
            try {
                // Reuses the dlg_profile_tasks layout. btn4 is hidden and the other three are
                // relabelled and given top icons for setup, records and cache flush.
                BoldDialog dialog = new BoldDialog(curActivity, Gravity.CENTER);
                dialog.setContentView(R.layout.dlg_profile_tasks);
                TextView lblTitle = dialog.findViewById(R.id.lblTitle);
                ImageButton btnClose = dialog.findViewById(R.id.btnClose);
                Button btn1 = dialog.findViewById(R.id.btn1);
                Button btn2 = dialog.findViewById(R.id.btn2);
                Button btn3 = dialog.findViewById(R.id.btn3);
                Button btn4 = dialog.findViewById(R.id.btn4);
                btn3.setVisibility(View.GONE);

                // If CurrentProfile is null, this line throws. The outer catch then shows the
                // exception message as a Toast, and the dialog is never shown.
                lblTitle.setText(GLOBAL_SESSION.CurrentProfile.ServerCode);

                btnClose.setOnClickListener(view2 -> dialog.dismiss());
                btn1.setVisibility(View.VISIBLE);
                btn2.setVisibility(View.VISIBLE);
                btn3.setVisibility(View.VISIBLE);
                btn4.setVisibility(View.GONE);
                btn1.setText("DB Setup");
                btn2.setText("DB Records");
                btn3.setText("Cache Flush");
                btn1.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.server, 0, 0);
                btn2.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.database_administrator, 0, 0);
                btn3.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.broom, 0, 0);

                // The dialog is dismissed before the overlay is shown, so the two never overlap.
                btn1.setOnClickListener(view3 -> {
                    dialog.dismiss();
                    StatusView(true, "Apps' Database Setup...");
                    // fromCallable runs the admin call on an io thread, and observeOn brings the
                    // result back to the main thread so the dialogs can touch views. If the call
                    // throws, the exception reaches onError instead of onNext.
                    Observable.fromCallable(() -> GLOBAL_SESSION.connection.Admin_DB_SETUP(GLOBAL_SESSION.CurrentProfile))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SparseArray<String>>() {
                                @Override
                                public void onSubscribe(Disposable d) {

                                }

                                @Override
                                public void onNext(SparseArray<String> Result) {
                                    StatusView(false, "");
                                    try {
                                        // Slot 0 holds the status and slot 1 the message. Only
                                        // "0", matched ignoring case, counts as success. For
                                        // example, {0:"E-1", 1:"denied"} shows
                                        // ErrorDialog("denied"), and an empty status also shows an
                                        // error with whatever message came back.
                                        String Status = Utils.Number_Map_String(Result, 0);
                                        String Msg = Utils.Number_Map_String(Result, 1);

                                        if (!Status.isEmpty()) {
                                            if (Status.equalsIgnoreCase("0")) {
                                                SuccessDialog(Msg);
                                            } else {
                                                ErrorDialog(Msg);
                                            }
                                        } else {
                                            ErrorDialog(Msg);
                                        }

                                    } catch (Exception ex) {
                                        // A failure while reading the array or building a dialog
                                        // is shown as an error instead of being thrown out of the
                                        // observer.
                                        ErrorDialog(ex.getMessage());
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    // The overlay is hidden on the error path too. Without this, a
                                    // failed call would leave the "setup" overlay on screen.
                                    StatusView(false, "");
                                    ErrorDialog(e.getMessage());
                                }

                                @Override
                                public void onComplete() {
                                }
                            });
                });

                // Follows the same background flow and status handling as btn1, but calls
                // Admin_DATA_SETUP. It also reuses btn1's overlay text.
                btn2.setOnClickListener(view4 -> {
                    dialog.dismiss();
                    StatusView(true, "Apps' Database Setup...");
                    Observable.fromCallable(() -> GLOBAL_SESSION.connection.Admin_DATA_SETUP(GLOBAL_SESSION.CurrentProfile))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SparseArray<String>>() {
                                @Override
                                public void onSubscribe(Disposable d) {

                                }

                                @Override
                                public void onNext(SparseArray<String> Result) {
                                    StatusView(false, "");
                                    try {
                                        String Status = Utils.Number_Map_String(Result, 0);
                                        String Msg = Utils.Number_Map_String(Result, 1);

                                        if (!Status.isEmpty()) {
                                            if (Status.equalsIgnoreCase("0")) {
                                                SuccessDialog(Msg);
                                            } else {
                                                ErrorDialog(Msg);
                                            }
                                        } else {
                                            ErrorDialog(Msg);
                                        }

                                    } catch (Exception ex) {
                                        ErrorDialog(ex.getMessage());
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    StatusView(false, "");
                                    ErrorDialog(e.getMessage());
                                }

                                @Override
                                public void onComplete() {
                                }
                            });
                });

                // Follows the same background flow as btn1, but calls Admin_DATA_FLUSH under a
                // "Cache Flush" overlay.
                btn3.setOnClickListener(view5 -> {
                    dialog.dismiss();
                    StatusView(true, "Cache Flush...");
                    Observable.fromCallable(() -> GLOBAL_SESSION.connection.Admin_DATA_FLUSH(GLOBAL_SESSION.CurrentProfile))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SparseArray<String>>() {
                                @Override
                                public void onSubscribe(Disposable d) {

                                }

                                @Override
                                public void onNext(SparseArray<String> Result) {
                                    StatusView(false, "");
                                    try {
                                        String Status = Utils.Number_Map_String(Result, 0);
                                        String Msg = Utils.Number_Map_String(Result, 1);

                                        if (!Status.isEmpty()) {
                                            if (Status.equalsIgnoreCase("0")) {
                                                SuccessDialog(Msg);
                                            } else {
                                                ErrorDialog(Msg);
                                            }
                                        } else {
                                            ErrorDialog(Msg);
                                        }

                                    } catch (Exception ex) {
                                        ErrorDialog(ex.getMessage());
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    StatusView(false, "");
                                    ErrorDialog(e.getMessage());
                                }

                                @Override
                                public void onComplete() {
                                }
                            });
                });
                // The dialog is shown only after every button has its label and listener, so no
                // press can arrive before a handler is attached.
                dialog.show();


            } catch (Exception ex) {
                // Any failure while building the dialog, such as a null profile or a missing view,
                // is reported as a long Toast rather than a dialog.
                Toast.makeText(curActivity, ex.getMessage(), Toast.LENGTH_LONG).show();
            }
        });

        // Each card launches its screen through launchActivity rather than startActivity, so the
        // returned Status and message reach the shared callback above.
        btnBlacklist.setOnClickListener(view1 -> {
            try {
                Intent callIntent = new Intent(curActivity, AppStockBlacklistActivity.class);
                launchActivity.launch(callIntent);
            } catch (Exception ex) {
                Toast.makeText(curActivity, ex.getMessage(), Toast.LENGTH_LONG).show();
            }
        });

        // Like the other cards, a failure to create or launch the intent only shows a Toast, and
        // this screen stays open.
        btnPaygate.setOnClickListener(view1 -> {
            try {
                Intent callIntent = new Intent(curActivity, SysPaygateActivity.class);
                launchActivity.launch(callIntent);
            } catch (Exception ex) {
                Toast.makeText(curActivity, ex.getMessage(), Toast.LENGTH_LONG).show();
            }
        });

        btnBanners.setOnClickListener(view1 -> {
            try {
                Intent callIntent = new Intent(curActivity, AppBannersActivity.class);
                launchActivity.launch(callIntent);
            } catch (Exception ex) {
                Toast.makeText(curActivity, ex.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
        btnPromotions.setOnClickListener(view1 -> {
            try {
                Intent callIntent = new Intent(curActivity, AppPromotionsActivity.class);
                launchActivity.launch(callIntent);
            } catch (Exception ex) {
                Toast.makeText(curActivity, ex.getMessage(), Toast.LENGTH_LONG).show();
            }
        });

        // Like the other cards, a failure to create or launch the intent only shows a Toast, and
        // this screen stays open.
        btnParameters.setOnClickListener(view1 -> {
            try {
                Intent callIntent = new Intent(curActivity, ParametersActivity.class);
                launchActivity.launch(callIntent);
            } catch (Exception ex) {
                Toast.makeText(curActivity, ex.getMessage(), Toast.LENGTH_LONG).show();
            }
        });

        btnWidgets.setOnClickListener(view1 -> {
            try {
                Intent callIntent = new Intent(curActivity, SystemWidgetsActivity.class);
                launchActivity.launch(callIntent);
            } catch (Exception ex) {
                Toast.makeText(curActivity, ex.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
        btnPushNotif.setOnClickListener(view1 -> {
            try {
                Intent callIntent = new Intent(curActivity, SysPushNotificationActivity.class);
                launchActivity.launch(callIntent);
            } catch (Exception ex) {
                Toast.makeText(curActivity, ex.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
        btnCoupons.setOnClickListener(view1 -> {
            try {
                Intent callIntent = new Intent(curActivity, SysAppCouponActivity.class);
                launchActivity.launch(callIntent);
            } catch (Exception ex) {
                Toast.makeText(curActivity, ex.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
        btnImages.setOnClickListener(view1 -> {
            try {
                Intent callIntent = new Intent(curActivity, SystemAppImagesActivity.class);
                launchActivity.launch(callIntent);
            } catch (Exception ex) {
                Toast.makeText(curActivity, ex.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
        //##############################################################################################################################
        //#######################################################[END EVENTS]###########################################################
        //##############################################################################################################################
        SetupPage();
    }

    /**
     * Builds the title as HTML, with the DB line added only when a profile is loaded. For example,
     * DB name "main" and version "1.2" give "DB: <b>main</b><br/>V: <b>1.2</b><br/>", while with
     * no profile only the version line remains. The banner is loaded from Full_IMAGE_URL_360 into
     * picMain.
     */
    void RefreshWindow() {
        try {
            session = new LOCAL_SESSION(curActivity);

            String DB = "";
            if (GLOBAL_SESSION.CurrentProfile != null) {
                DB = "DB: <b>" + GLOBAL_SESSION.CurrentProfile.Primary_DB_NAME + "</b><br/>";
            }
            String StatusData = DB + "V: <b>" + Utils.getMyVersion(curActivity) + "</b>" + "<br/>";
            //Display Banner Picture
            Utils.DisplayImage(curActivity, GLOBAL_SESSION.Full_IMAGE_URL_360, picMain);

            txtTitle.setText(Utils.fromHtml(StatusData));
        } catch (Exception ex) {
            // Errors are tagged "[REFRESH]" so they can be told apart from the create, resume and
            // pause errors.
            ErrorDialog("<h3>[REFRESH]</h3>:" + ex.getMessage());
        }
    }


    /**
     * The layout must be set before any findViewById call. curActivity must be assigned before
     * LOCAL_SESSION and DB_INI use it, and the header is loaded before loadMain_Controls, whose
     * last step starts the background load.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_settings);
        try {
            Binding(null);
            // Everything below, along with every handler registered later, reads the activity
            // through this field.
            curActivity = this;

            session = new LOCAL_SESSION(curActivity);
            DB_INI();
            loadHeader_Controls();
            loadMain_Controls();
        } catch (Exception ex) {
            ex.fillInStackTrace();
            ErrorDialog("<h3>[CREATE]</h3>:" + ex.getMessage());
        }
    }

    /**
     * Runs after onCreate, so curActivity is already set. It reloads settings when the global
     * session is flagged for restart, then starts network monitoring for the time the screen stays
     * in the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            session = new LOCAL_SESSION(curActivity);
            if (GLOBAL_SESSION.NeedsRestart()) {
                GLOBAL_SESSION.ReloadSettings(curActivity, session);
            }
            IntentFilter filter = new IntentFilter("network_status");
            // The overload that takes an export flag exists from API 33 (TIRAMISU). Older versions
            // use the two-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(networkStatusReceiver, filter, Context.RECEIVER_EXPORTED);
            } else {
                registerReceiver(networkStatusReceiver, filter);
            }
            // A fresh start request is sent on every resume, and the matching stopService in
            // onPause keeps the service running only as long as the receiver is registered.
            Intent serviceIntent = new Intent(this, NetworkCheckService.class);
            startService(serviceIntent);
        } catch (Exception ex) {
            ex.fillInStackTrace();
            ErrorDialog("<h3>[RESUME]</h3>:" + ex.getMessage());
        }
    }

    /**
     * Mirrors onResume. unregisterReceiver throws IllegalArgumentException for a receiver that is
     * not registered, for example after onResume failed before registering. Such a throw lands in
     * the catch and is shown as a "[PAUSE]" error.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            unregisterReceiver(networkStatusReceiver);
            Intent serviceIntent = new Intent(this, NetworkCheckService.class);
            stopService(serviceIntent);
        } catch (Exception ex) {
            ex.fillInStackTrace();
            ErrorDialog("<h3>[PAUSE]</h3>:" + ex.getMessage());
        }

    }

    /**
     * The super call already handles the back press, and Out then finishes the activity
     * explicitly.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Out();
    }

    //##############################################################################################################################
    //####################################################[INTERNAL METHODS]########################################################
    //##############################################################################################################################

    private void SetupPage() {
        // The overlay is shown before the background work and hidden in onNext or onError.
        StatusView(true, "Please Wait...");

        // Runs on an io thread. It loads local parameters for session.USERCODE and fetches
        // SHARE_BRANCH from the local DB when it is missing. Exceptions are turned into an array
        // in the same slot layout as the admin calls, {0:"E-0006", 1:message}, so they reach
        // onNext rather than onError.
        Observable.fromCallable(() -> {
                    SparseArray<String> Result = new SparseArray<>();
                    try {
                        publishStatus("Loading Parameters...");
                        Result = GLOBAL_SESSION.LoadLocalParameters(curActivity, session.USERCODE);
                        //If this is null, reload from source
                        if (GLOBAL_SESSION.SHARE_BRANCH == null) {
                            // Fetched only while null, so later loads reuse the cached branch
                            // share until something clears it.
                            GLOBAL_SESSION.SHARE_BRANCH = GLOBAL_SESSION.myDB.getSYSBRSHARE(GLOBAL_SESSION.ACCOUNT_COMPANY, GLOBAL_SESSION.ACCOUNT_BRANCH);
                        }
                        return Result;
                    } catch (Exception ex) {
                        ex.fillInStackTrace();
                        // Slot 0 carries the error code and slot 1 the message, matching the
                        // layout that the admin result handlers read.
                        Result.put(0, "E-0006");
                        Result.put(1, ex.getMessage());
                        return Result;
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SparseArray<String>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    // Hides the overlay shown at the start of SetupPage, then redraws the banner
                    // and title. RefreshWindow reads GLOBAL_SESSION and the profile directly, not
                    // the returned array.
                    @Override
                    public void onNext(SparseArray<String> Result) {
                        StatusView(false, "");
                        try {
                            RefreshWindow();
                        } catch (Exception ex) {
                            ErrorDialog(ex.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Reached only for exceptions that escape the callable's own catch. The
                        // overlay is still hidden here so it never stays on screen.
                        StatusView(false, "");
                        ErrorDialog(e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    //##############################################################################################################################
    //###################################################[INTERNAL METHODS]#########################################################
    //##############################################################################################################################


}
