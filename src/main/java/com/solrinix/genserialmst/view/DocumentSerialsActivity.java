/*
 * Lists the trolley items stored in SQLliteDB and uploads their serial sub-items against whichever
 * GRV, DOC or ORD number the session holds. onCreate prepares sDB, the session and GLOBAL_SESSION,
 * then wires the empty view, the header and the list; SetupPage loads local parameters on a
 * background thread, and on success RefreshMethod fills the list. Tapping an item's edit control
 * opens TrolleyItemSubsActivity through launchActivity, and every result calls RefreshMethod
 * again. clickSave sends all sub-items on an io thread and, on code 0, clears both trolley tables
 * and the document keys and closes the screen. The fields session, sDB, resultItems and
 * curActivity are shared across all these steps.
 */
package com.solrinix.genserialmst.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.solrinix.genesis_core.control.GLOBAL_SESSION;
import com.solrinix.genesis_core.control.LOCAL_SESSION;
import com.solrinix.genesis_core.control.Utils;
import com.solrinix.genesis_core.model.MyAppActivity;
import com.solrinix.genesis_core.model.SubTrolleyItem;
import com.solrinix.genesis_core.model.TrolleyItem;
import com.solrinix.genesis_core.view.BoldDialog;
import com.solrinix.genserialmst.R;
import com.solrinix.genserialmst.SplashActivity;
import com.solrinix.genserialmst.control.SQLliteDB;
import com.solrinix.genserialmst.view.widget.RecyclerTrolleyAdapter;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class DocumentSerialsActivity extends MyAppActivity {

    /**
     * Header text view; RefreshMethod replaces its text with the active document number.
     */
    TextView txtLogo;
    private SQLliteDB sDB;
    private Button btnSave;

    private RecyclerView listDoc;
    private SwipeRefreshLayout swipeRefreshLayout;
    private View EmptyView;
    private TextView MessageEmpty;
    private LOCAL_SESSION session;
    private MyAppActivity curActivity = null;
    /**
     * The items behind the current adapter; the edit-click handler indexes this field by adapter
     * position, so RefreshMethod replaces it together with the adapter.
     */
    private List<TrolleyItem> resultItems = new ArrayList<>();

    /**
     * Asks before closing. NO closes without clearing anything. YES also empties GRV_NO, GRV_TXTP,
     * DOC_NO, DOC_TXTP, ORD_NO and ORD_TXTP.
     */
    void Out(){
        // A new dialog_query dialog is built on each call; every button in it dismisses it.
        final BoldDialog dialog = new BoldDialog(curActivity, Gravity.CENTER);
        dialog.setContentView(R.layout.dialog_query);
        TextView txtTitle = dialog.findViewById(R.id.title);
        TextView txtMsg = dialog.findViewById(R.id.message);
        ImageButton btnClose = dialog.findViewById(R.id.btnClose);
        // The close icon only dismisses the dialog; the screen stays open and nothing is cleared.
        btnClose.setOnClickListener(v -> dialog.dismiss());

        Button btnYES = dialog.findViewById(R.id.btnYes);
        Button btnNo = dialog.findViewById(R.id.btnNo);
        btnNo.setOnClickListener(v -> {
            dialog.dismiss();
            curActivity.finish();
        });

        // If writing the preferences throws, a toast is shown, the dialog still dismisses, and the
        // screen stays open.
        btnYES.setOnClickListener(v -> {
            try {
                SharedPreferences pref = getSharedPreferences(curActivity.getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
                SharedPreferences.Editor ed = pref.edit();
                ed.putString("GRV_NO", "");
                ed.putString("GRV_TXTP", "");
                ed.putString("DOC_NO", "");
                ed.putString("DOC_TXTP", "");
                ed.putString("ORD_NO", "");
                ed.putString("ORD_TXTP", "");
                ed.apply();

                curActivity.finish();
            }
            catch (Exception ex) {
                Toast.makeText(curActivity, "Button Close: " + ex.getMessage(), Toast.LENGTH_LONG).show();
            }
            dialog.dismiss();
        });

        btnNo.setText("[NO]");
        btnYES.setText("[YES]");
        txtTitle.setText(Utils.fromHtml("Closing"));
        txtMsg.setText(Utils.fromHtml("Do you want to cancel the session?"));
        dialog.show();
    }

    /**
     * Initialises GLOBAL_SESSION for session.APP_ID and loads local parameters only when there is
     * no profile or the profile has no Primary_DB_NAME; with a named profile it does nothing. It
     * reads session, so session must be set first.
     */
    void DB_INI(){
        if (GLOBAL_SESSION.CurrentProfile == null) {
            GLOBAL_SESSION.ini(curActivity, session.APP_ID);

            GLOBAL_SESSION.LoadLocalParameters(curActivity, session.USERCODE);
        } else {
            if (GLOBAL_SESSION.CurrentProfile.Primary_DB_NAME == null ||
                    GLOBAL_SESSION.CurrentProfile.Primary_DB_NAME.isEmpty()) {
                GLOBAL_SESSION.ini(curActivity, session.APP_ID);

                GLOBAL_SESSION.LoadLocalParameters(curActivity, session.USERCODE);
            }
        }

    }

    void loadHeader_Controls(){
        txtLogo = findViewById(R.id.txtHeader);
        txtLogo.setText(Utils.fromHtml("Serials"));
        btnSave = findViewById(R.id.btnDone);
        btnSave.setText("Save");
        Button btnClose = findViewById(R.id.btnBack);
        btnClose.setOnClickListener(v -> Out());
    }

    void loadEmpty_Controls(){
        EmptyView = findViewById(R.id.EmptyForm);
        MessageEmpty = findViewById(R.id.txtEmpty);
    }

    private void ShowRecords(boolean shows){
        // The empty-state text is set on every call, whichever branch runs after it.
        MessageEmpty.setText(Utils.fromHtml("No Record Found!!"));
        if(shows){
            listDoc.setVisibility(View.VISIBLE);
            EmptyView.setVisibility(View.GONE);
        }else{
            listDoc.setVisibility(View.GONE);
            EmptyView.setVisibility(View.VISIBLE);
        }
    }

    void RefreshMethod(){
        try {
            // Items are reloaded from sDB and a new adapter is built on each call, so rows never
            // carry over from an earlier load.
            resultItems = sDB.getTrolleyItems("DESC", false);
            RecyclerTrolleyAdapter adapter = new RecyclerTrolleyAdapter(curActivity, resultItems, sDB);
            listDoc.setAdapter(adapter);
            // The handler reads the resultItems field at click time, so it indexes the list loaded
            // by the latest refresh.
            adapter.setOnEditClickListner((v, position) -> {
                try {
                    TrolleyItem myDoc = resultItems.get(position);
                    // Items with an empty stock code are ignored; the chosen item is passed whole
                    // as the TROLLEYITEM extra, and the result returns to launchActivity.
                    if (myDoc != null && !myDoc.getStockCode().isEmpty()) {
                        Intent intent = new Intent(curActivity, TrolleyItemSubsActivity.class);
                        intent.putExtra("TROLLEYITEM", myDoc);
                        launchActivity.launch(intent);
                    }
                } catch (Exception e) {
                    ErrorDialog(e.getMessage());
                }
            });
            ShowRecords(!resultItems.isEmpty());

            // The header uses the first non-empty key in the order DOC_NO, GRV_NO, ORD_NO; for
            // example, an empty DOC_NO with GRV_NO 5001 shows "GRV: 5001". clickSave checks GRV
            // before DOC, so when both are set the header shows SALE while the save uses the GRV
            // pair. With all three keys empty, the screen finishes.
            if (!session.DOC_NO.isEmpty())
                txtLogo.setText(Utils.fromHtml("SALE: " + session.DOC_NO));
            else if (!session.GRV_NO.isEmpty())
                txtLogo.setText(Utils.fromHtml("GRV: " + session.GRV_NO));
            else if (!session.ORD_NO.isEmpty())
                txtLogo.setText(Utils.fromHtml("Order: " + session.ORD_NO));
            else curActivity.finish();

        } catch (Exception e) {
            ErrorDialog(e.getMessage());
        }
    }

    /**
     * Must run after loadHeader_Controls, because it wires btnSave, and after loadEmpty_Controls,
     * because SetupPage can lead to ShowRecords.
     */
    void loadMain_Controls(){
        listDoc = findViewById(R.id.lstEvents);
        swipeRefreshLayout =  findViewById(R.id.swiperefresh);

        listDoc.setLayoutManager(new LinearLayoutManager(this));
        listDoc.setItemAnimator(new DefaultItemAnimator());
        // The spinner is stopped at once, and the reload then runs synchronously on the main
        // thread.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            swipeRefreshLayout.setRefreshing(false);
            RefreshMethod();
        });

        btnSave.setOnClickListener(v -> clickSave());

        // Capture Scanning
        curActivity.setOnScanListner((BarCodeNo, DeviceName) -> {
        });

        // The list stays unfilled until SetupPage's background call returns code 0.
        SetupPage();
    }

    void clickSave() {
        try {
            // StatusView shows a busy state, which each path of onNext and onError hides again.
            StatusView(true, "Saving...");
            @SuppressLint("CheckResult")
            Observable<SparseArray<String>> observable = Observable.fromCallable(() -> {

                SparseArray<String> ret;
                // Runs on an io thread, and all sub-items from sDB are sent in a single call.
                List<SubTrolleyItem> Serials = sDB.getTrolleyItemSub();

                // The first pair whose number and TXTP are both non-empty picks the call, in the
                // order GRV, DOC, ORD, and each call gets GLOBAL_SESSION.SHARE_BRANCH.SHSTK. With
                // no complete pair, an empty SparseArray is returned, so data.get(0) is null in
                // onNext and the exception from Code.equalsIgnoreCase is shown by its catch.
                if (!session.GRV_NO.isEmpty() && !session.GRV_TXTP.isEmpty())
                    ret = GLOBAL_SESSION.connection.saveGRVSerials(session.GRV_TXTP, session.GRV_NO, GLOBAL_SESSION.SHARE_BRANCH.SHSTK, Serials);
                else if (!session.DOC_NO.isEmpty() && !session.DOC_TXTP.isEmpty())
                    ret = GLOBAL_SESSION.connection.saveDOCSerials(session.DOC_TXTP, session.DOC_NO, GLOBAL_SESSION.SHARE_BRANCH.SHSTK, Serials);
                else if (!session.ORD_NO.isEmpty() && !session.ORD_TXTP.isEmpty())
                    ret = GLOBAL_SESSION.connection.saveORDSerials(session.ORD_TXTP, session.ORD_NO, GLOBAL_SESSION.SHARE_BRANCH.SHSTK, Serials);
                else
                    ret = new SparseArray<>();

                return ret;
            });
            observable.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<SparseArray<String>>() {

                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onNext(SparseArray<String> data) {
                            StatusView(false, "");
                            try {
                                // Key 0 holds the result code and key 1 the message; code 0 counts
                                // as success, and any other code shows the message while keeping
                                // all local data.
                                String Code = data.get(0);
                                String Message = data.get(1);
                                if (Code.equalsIgnoreCase("0")) {
                                    SuccessDialog("Serials Saved", new MyAppActivity.DialogListenerCallback() {
                                        @Override
                                        public void onClose() {
                                            // On success, both local trolley tables and the GRV,
                                            // DOC and ORD keys are cleared and the screen closes,
                                            // whether the dialog closes normally or fails.
                                            sDB.clearTrolley();
                                            sDB.clearTrolleySub();
                                            SharedPreferences pref = getSharedPreferences(curActivity.getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
                                            SharedPreferences.Editor ed = pref.edit();
                                            ed.putString("GRV_NO", "");
                                            ed.putString("GRV_TXTP", "");
                                            ed.putString("DOC_NO", "");
                                            ed.putString("DOC_TXTP", "");
                                            ed.putString("ORD_NO", "");
                                            ed.putString("ORD_TXTP", "");
                                            ed.apply();
                                            curActivity.finish();
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            sDB.clearTrolley();
                                            sDB.clearTrolleySub();
                                            SharedPreferences pref = getSharedPreferences(curActivity.getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
                                            SharedPreferences.Editor ed = pref.edit();
                                            ed.putString("GRV_NO", "");
                                            ed.putString("GRV_TXTP", "");
                                            ed.putString("DOC_NO", "");
                                            ed.putString("DOC_TXTP", "");
                                            ed.putString("ORD_NO", "");
                                            ed.putString("ORD_TXTP", "");
                                            ed.apply();
                                            curActivity.finish();
                                        }
                                    });

                                } else {
                                    ErrorDialog(Message);
                                }
                            }
                            catch (Exception e) {
                                ErrorDialog(e.getMessage());
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            StatusView(false, "");
                            ErrorDialog(e.getMessage());
                        }

                        @Override
                        public void onComplete() {}
                    });
        }
        catch (Exception e) {
            // Reached only when building or subscribing fails synchronously; the Save button is
            // made visible and enabled again so the user can retry.
            ErrorDialog(e.getMessage());
            btnSave.setEnabled(true);
            btnSave.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grvserials);

        try {
            Binding(SplashActivity.class);

            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                    , WindowManager.LayoutParams.FLAG_FULLSCREEN);

            // curActivity, sDB and session are set before DB_INI, which reads session, and before
            // the controls, whose handlers use all three.
            curActivity = this;
            sDB = new SQLliteDB(curActivity);

            session = new LOCAL_SESSION(this);

            DB_INI();

            // The empty and header controls come first because loadMain_Controls wires btnSave and
            // ends in SetupPage, whose result may call ShowRecords.
            loadEmpty_Controls();
            loadHeader_Controls();
            loadMain_Controls();

        }
        catch (Exception e){
            e.fillInStackTrace();
            // A failure here skips the setup steps after it and is shown in an error dialog, which
            // may leave the list unwired.
            ErrorDialog(e.getMessage());
        }
    }

    private void SetupPage() {
        // Shows a busy state while LoadLocalParameters runs on an io thread; the result reaches
        // onNext on the main thread, and both onNext and onError hide the busy state.
        StatusView(true, "Please Wait..");
        @SuppressLint("CheckResult")
        Observable<SparseArray<String>> observable = Observable.fromCallable(() -> GLOBAL_SESSION.LoadLocalParameters(curActivity, session.USERCODE));

        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SparseArray<String>>() {
                    @Override
                    public void onSubscribe(Disposable d) {}

                    @Override
                    public void onNext(SparseArray<String> data) {
                        StatusView(false, "");
                        try {
                            // For example, a result with "0" at key 0 fills the list, while "1"
                            // with a message at key 1 shows that message and leaves the list
                            // unfilled.
                            String Code = data.get(0), Message = data.get(1);
                            // 0 - Succeeded, 1 - Error
                            if(Code.equalsIgnoreCase("0"))
                                RefreshMethod();
                            else ErrorDialog(Message);
                        }
                        catch (Exception e) {
                            ErrorDialog(e.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        StatusView(false, "");
                        ErrorDialog(e.getMessage());
                    }

                    @Override
                    public void onComplete() {}
                });
    }

    /**
     * Registered as a field so it exists before the activity starts; RefreshMethod's edit handler
     * launches TrolleyItemSubsActivity through it.
     */
    ActivityResultLauncher<Intent> launchActivity = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    // Only a RESULT_OK result with data is parsed, but every result, including a
                    // cancel, still reaches RefreshMethod at the end.
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Intent data = result.getData();
                        String status = "", message="";
                        if (data != null) {
                            // The session is rebuilt so the document keys used by RefreshMethod
                            // and clickSave match any change made by the other screen.
                            session = new LOCAL_SESSION(curActivity);
                            Bundle extras = data.getExtras();
                            if (extras != null) {
                                if (extras.containsKey("Status")) status = extras.getString("Status");
                                if (extras.containsKey("Message")) message = extras.getString("Message");
                                if (extras.containsKey("MSG")) message = extras.getString("MSG");
                            }
                            // Status is lower-cased but not trimmed, so "X" and "XX" reach the x
                            // and xx cases, while " x" matches nothing.
                            switch (Objects.requireNonNull(status).toLowerCase()) {
                                case "0": // Activity succeed
                                    if (!Objects.requireNonNull(message).isEmpty())
                                        SuccessDialog(message);
                                    break;

                                case "1": // Activity Failed
                                    if(!Objects.requireNonNull(message).isEmpty())
                                        ErrorDialog(message);
                                    break;

                                case "xx":
                                    // The xx case restarts SplashActivity with the current MODULE
                                    // and APPID as extras and closes this screen.
                                    DB_INI(); //Rebind to current app_ID and check if the app is using a valid locking code
                                    Intent intent = new Intent(curActivity, SplashActivity.class);
                                    intent.putExtra("MODULE", GLOBAL_SESSION.CURRENT_MODULE);
                                    intent.putExtra("APPID", GLOBAL_SESSION.CURRENT_APPID);
                                    startActivity(intent);
                                    curActivity.finish();
                                    break;

                                case "x":
                                    curActivity.finish();
                                    break;
                            }

                        }
                    }
                    // Runs after every result, even after finish was requested in the x and xx
                    // cases, so the list and header show any change made by the sub-item screen.
                    RefreshMethod();
                }
            });
}
