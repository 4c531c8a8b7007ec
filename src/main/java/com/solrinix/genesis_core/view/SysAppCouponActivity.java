/*
 * Screen that lists app coupons one server page at a time, filters them by a search phrase, and
 * lets the user create, edit or delete a coupon. Every server call goes through
 * GLOBAL_SESSION.connection on an io thread, and its result is handled back on the main thread.
 * onCreate wires the header, empty view, footer and main controls in that order, and
 * loadMain_Controls ends by calling SetupPage, whose result starts the first RefreshMethod(1).
 * RefreshMethod stores the page in last_page and calls SearchRecords, which replaces the list
 * adapter, rebuilds the pager strip and switches between the list and the empty view. Save and
 * delete results with status "0" reload last_page with the current query, as do the swipe gesture
 * and activity results, and one dialogX instance serves both the new-coupon and edit-coupon forms.
 */
package com.solrinix.genesis_core.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;
import com.solrinix.genesis_core.R;
import com.solrinix.genesis_core.control.GLOBAL_SESSION;
import com.solrinix.genesis_core.control.LOCAL_SESSION;
import com.solrinix.genesis_core.control.Utils;
import com.solrinix.genesis_core.model.APPCOUPONS;
import com.solrinix.genesis_core.model.MyAppActivity;
import com.solrinix.genesis_core.view.widget.RecyclerAPPCOUPONSAdapter;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.Date;
import java.util.List;
import java.util.Objects;

/**
 * Each server call here shows the StatusView overlay first, and both the onNext and onError paths
 * of that call hide it again before any result or error dialog is shown.
 */
public class SysAppCouponActivity  extends MyAppActivity {
    /**
     * Set to this in onCreate and used as the Context for dialogs, buttons and image loading, and
     * as the target of finish().
     */
    private MyAppActivity curActivity = null;
    /**
     * Replaced with a fresh LOCAL_SESSION in onCreate, in onResume and in each activity result, so
     * APP_ID and USERCODE are read anew at those points.
     */
    private LOCAL_SESSION session;
    /**
     * Shows "PAGE_NUM/TOTAL_PAGES" when the server reports pages, otherwise "Records N" with the
     * row count of the current result.
     */
    TextView txtFooter;
    private RecyclerView listDoc;
    /**
     * Replaced by a new adapter on every search result, so item listeners always index into the
     * latest list.
     */
    private RecyclerAPPCOUPONSAdapter objAdapter;
    private TextInputEditText edtWords;
    /**
     * Search phrase passed to GetAppCoupons. It changes only when a search or enter key is pressed
     * in edtWords, so text typed without that key does not affect swipe, save or delete reloads.
     */
    private String query = "";
    private SwipeRefreshLayout swipeRefreshLayout;
    private View EmptyView;
    private TextView MessageEmpty;
    /**
     * Horizontal container whose children are rebuilt from scratch as page buttons after each
     * search.
     */
    private LinearLayout vwPager;
    /**
     * Page most recently requested through RefreshMethod. Swipe, save, delete and activity results
     * reload this page rather than page 1.
     */
    private int last_page = 1;

    /**
     * Single exit path, used by the header Back button and by onBackPressed.
     */
    void Out() {
        curActivity.finish();
    }

    /**
     * Rebuilds the global connection only when NeedsRestart reports it. ini runs before
     * LoadLocalParameters, and both read ids from session, so session must be set before this is
     * called.
     */
    void DB_INI() {
        if (GLOBAL_SESSION.NeedsRestart()) {
            GLOBAL_SESSION.ini(curActivity, session.APP_ID);
            GLOBAL_SESSION.LoadLocalParameters(curActivity,session.USERCODE);
        }
    }

    void loadFooter_Controls() {
        txtFooter = this.findViewById(R.id.txtFooter);
    }

    /**
     * The Done button is hidden because this screen saves through its own dialogs, and Back leaves
     * through Out.
     */
    void loadHeader_Controls() {
        TextView txtHeader = this.findViewById(R.id.txtHeader);
        txtHeader.setText(Utils.fromHtml("<b>Coupons</b>"));
        Button btnDone = this.findViewById(R.id.btnDone);
        btnDone.setVisibility(View.GONE);
        Button btnBack = this.findViewById(R.id.btnBack);
        btnBack.setOnClickListener(v -> Out());
    }

    /**
     * Finds the empty-state views that ShowRecords toggles and loads the placeholder image from
     * GLOBAL_SESSION.Full_IMAGE_URL_360.
     */
    void loadEmpty_Controls() {
        EmptyView = this.findViewById(R.id.EmptyForm);
        MessageEmpty = this.findViewById(R.id.txtEmpty);
        ImageView imgEmpty = this.findViewById(R.id.imgEmpty);
        Utils.DisplayImage(curActivity, GLOBAL_SESSION.Full_IMAGE_URL_360, imgEmpty);
    }

    /**
     * Exactly one of the list and the empty view is visible after each call. The empty message is
     * reset on every call, whichever branch runs.
     */
    private void ShowRecords(boolean forshow) {
        MessageEmpty.setText(Utils.fromHtml("No Record Found!!"));
        if (forshow) {
            listDoc.setVisibility(View.VISIBLE);
            EmptyView.setVisibility(View.GONE);
        } else {
            listDoc.setVisibility(View.GONE);
            EmptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The layout manager and all listeners are set before SetupPage runs, because SetupPage's
     * result starts the first load, which puts an adapter on listDoc.
     */
    void loadMain_Controls() {
        edtWords = this.findViewById(R.id.edtWords);
        listDoc = findViewById(R.id.lstEvents);
        swipeRefreshLayout = this.findViewById(R.id.swiperefresh);
        vwPager = this.findViewById(R.id.pagePager);
        FloatingActionButton btnAdd = this.findViewById(R.id.btnAdd);

        LinearLayoutManager verticalLayoutManager = new LinearLayoutManager(this);
        listDoc.setLayoutManager(verticalLayoutManager);
        listDoc.setItemAnimator(new DefaultItemAnimator());

        // Any exception while building the new-coupon dialog is shown as a long toast instead of
        // leaving the click handler.
        btnAdd.setOnClickListener(view -> {
            try {
                SaveCoupon();
            } catch (Exception e) {
                Toast.makeText(curActivity, "Button Close: " + e.getMessage(), Toast.LENGTH_LONG).show();
            }
        });

        swipeRefreshLayout.setOnRefreshListener(() -> {
            // The swipe spinner is stopped at once; the StatusView overlay started by
            // RefreshMethod shows progress instead.
            swipeRefreshLayout.setRefreshing(false);
            RefreshMethod(last_page);
        });

        // Only the key-down event of search, enter or numpad enter runs a search. Returning true
        // consumes that key so the field does not also handle it, and other keys return false and
        // reach the field as normal.
        edtWords.setOnKeyListener((v, keyCode, event) -> {
            if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                    ((keyCode == KeyEvent.KEYCODE_SEARCH) || (keyCode == KeyEvent.KEYCODE_ENTER) || (keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER))) {
                // The new phrase starts again at page 1, because the page stored in last_page may
                // not exist for a different filter.
                query = Objects.requireNonNull(edtWords.getText()).toString().trim();
                RefreshMethod(1);
                return true;
            }
            return false;
        });
        SetupPage();
    }

    /**
     * Opens the new-coupon form in dialogX, creating the dialog on first use. setContentView
     * inflates the layout again on every call, so the fields start fresh and each listener is
     * bound to the new views.
     */
    void SaveCoupon() {

        if (dialogX == null) {
            dialogX = new BoldDialog(curActivity, Gravity.CENTER);
        }

        dialogX.setContentView(R.layout.dialog_edit_app_coupon);
        TextView title = dialogX.findViewById(R.id.title);
        ImageButton btnClose = dialogX.findViewById(R.id.btnClose);
        Button button = dialogX.findViewById(R.id.button);
        TextInputEditText edtDesc = dialogX.findViewById(R.id.edtDesc);
        TextInputEditText edtToDate = dialogX.findViewById(R.id.edtToDate);
        TextInputEditText edtFromDate = dialogX.findViewById(R.id.edtFromDate);
        TextInputEditText edtCode = dialogX.findViewById(R.id.edtCode);
        TextInputEditText edtAmount = dialogX.findViewById(R.id.edtAmount);

        btnClose.setOnClickListener(v -> dialogX.dismiss());

        Date curDate = new Date();
        // Both date fields default to today in Utils.dateFormat, so an untouched form sends the
        // same from and to date.
        edtFromDate.setText(Utils.dateFormat.format(curDate));
        edtToDate.setText(Utils.dateFormat.format(curDate));

        // The code is editable only in this new-coupon form; the edit form disables it.
        edtCode.setEnabled(true);
        button.setOnClickListener(view -> {
            // Field values are read when Save is tapped, not when the dialog opens, so the user's
            // edits are what gets sent.
            float f_Amount = Utils.String2Float(Objects.requireNonNull(edtAmount.getText()).toString());

            String pDescription = Objects.requireNonNull(edtDesc.getText()).toString();
            String pCode = Objects.requireNonNull(edtCode.getText()).toString();
            String pFromDate = Objects.requireNonNull(edtFromDate.getText()).toString();
            String pToDate = Objects.requireNonNull(edtToDate.getText()).toString();

            StatusView(true, "Please Wait...");
            // RecID 0 is sent here, while the edit form sends the record's positive RecID. The
            // result is a SparseArray whose key 0 holds a status and key 1 a message.
            Observable.fromCallable(() -> GLOBAL_SESSION.connection.saveAppCoupon(0, pCode, f_Amount, pDescription, pFromDate, pToDate))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<>() {

                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onNext(SparseArray<String> list) {
                            // The overlay is hidden before any branch runs, so it is gone on
                            // success as well as on error.
                            StatusView(false, "");
                            try {
                                String status = Utils.Number_Map_String(list, 0);
                                String msg = Utils.Number_Map_String(list, 1);
                                // Status "0" closes the dialog and reloads the current page. Any
                                // other status, or an empty one, leaves the dialog open and shows
                                // the returned message.
                                if (!status.isEmpty()) {
                                    if (status.equalsIgnoreCase("0")) {
                                        try {
                                            dialogX.dismiss();
                                            RefreshMethod(last_page);
                                        } catch (Exception e) {
                                            e.fillInStackTrace();
                                        }
                                    } else {
                                        ErrorDialog(msg);
                                    }
                                } else {
                                    ErrorDialog(msg);
                                }
                            } catch (Exception e) {
                                ErrorDialog(e.getMessage());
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

        title.setText(Utils.fromHtml("New Coupon"));
        // The dialog is shown only while the activity is not finishing, so no window is attached
        // to an activity that is going away.
        if (!isFinishing()) {
            if (dialogX != null)
                dialogX.show();
        }
    }

    /**
     * Single entry point for every reload. last_page is stored before the request, so even a
     * failed load changes the page that later reloads return to.
     */
    void RefreshMethod(int pager_at) {
        last_page = pager_at;
        // The overlay is cleared in SearchRecords' onNext or onError.
        StatusView(true, "Loading Records...");
        SearchRecords(query, pager_at);
    }

    /**
     * setContentView runs before any findViewById so the views exist. Any exception during setup
     * shows an error dialog, and closing it or a failure in it finishes the activity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sys_app_coupon);
        try {
            Binding(null);

            curActivity = this;

            // session must exist before DB_INI, which reads its APP_ID and USERCODE.
            session = new LOCAL_SESSION(this);
            DB_INI();

            // Header, empty view and footer are loaded before the main controls, because
            // loadMain_Controls starts the first search and that search's result writes to
            // txtFooter, EmptyView and MessageEmpty.
            loadHeader_Controls();
            loadEmpty_Controls();
            loadFooter_Controls();
            loadMain_Controls();
        } catch (Exception e) {
            e.fillInStackTrace();
            ErrorDialog(e.getMessage(),new DialogListenerCallback() {
                @Override
                public void onClose() {
                    curActivity.finish();
                }

                @Override
                public void onError(Throwable t) {
                    curActivity.finish();
                }
            });
        }
    }

    /**
     * Each resume refreshes session and reloads settings only when there is no current profile or
     * it has no primary database name; the list itself is not reloaded here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            session = new LOCAL_SESSION(curActivity);
            // The empty branch means nothing needs doing when a profile with a database name is
            // present.
            if (GLOBAL_SESSION.CurrentProfile != null &&
                GLOBAL_SESSION.CurrentProfile.Primary_DB_NAME != null
                    && !GLOBAL_SESSION.CurrentProfile.Primary_DB_NAME.isEmpty()) {
            } else {
                GLOBAL_SESSION.ReloadSettings(curActivity,session);
            }
        } catch (Exception e) {
            e.fillInStackTrace();
            ErrorDialog("[onResume()]" + e.getMessage(), new DialogListenerCallback() {
                @Override
                public void onClose() {
                    curActivity.finish();
                }

                @Override
                public void onError(Throwable t) {
                    curActivity.finish();
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Out();
    }

    /**
     * Registered as a field initializer, so it is in place before the activity starts, as the
     * Activity Result API requires. It reads Status and Message from any returned extras, shows a
     * matching dialog, and then reloads last_page whatever the result code was.
     */
    protected ActivityResultLauncher<Intent> launchActivity = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    session = new LOCAL_SESSION(curActivity);
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Intent data = result.getData();
                        if (data != null) {
                            Bundle bundle = data.getExtras();
                            String status = "";
                            String msg = "";
                            if (bundle != null) {
                                if (bundle.containsKey("Status")) {
                                    // A key that is present with a null value leaves status null,
                                    // and requireNonNull below then throws.
                                    status = bundle.getString("Status");
                                }

                                if (bundle.containsKey("Message")) {
                                    msg = bundle.getString("Message");
                                }

                                // MSG is checked after Message, so when both are present MSG wins.
                                // For example, extras Status "0", Message "a" and MSG "b" show a
                                // success dialog reading "b".
                                if (bundle.containsKey("MSG")) {
                                    msg = bundle.getString("MSG");
                                }
                            }

                            // Status is lowercased, so "X" also finishes the activity. Any other
                            // status, including the empty default, shows nothing but still reaches
                            // the reload below.
                            switch (Objects.requireNonNull(status).toLowerCase()) {
                                case "0":
                                    if (!Objects.requireNonNull(msg).isEmpty()) {
                                        SuccessDialog(msg);
                                    }
                                    break;
                                case "1":
                                    if (!Objects.requireNonNull(msg).isEmpty()) {
                                        ErrorDialog(msg);
                                    }
                                    break;
                                case "x":
                                    curActivity.finish();
                                    break;
                            }
                        }
                    }
                    // Runs for cancelled results too, and also after a status of "x" has called
                    // finish.
                    RefreshMethod(last_page);
                }
            }
    );

    /**
     * Fetches one page for the given phrase and then rebuilds the whole screen from that result:
     * footer text, pager strip, adapter, item listeners and empty view. The item handlers defined
     * here capture this call's list, so a click position always indexes the rows the user is
     * looking at.
     */
    private void SearchRecords(String query, int atPager) {
        // GetAppCoupons loads page atPager of the query; atPager also lays out the pager buttons.
        Observable.fromCallable(() -> GLOBAL_SESSION.connection.GetAppCoupons(query, atPager))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(List<APPCOUPONS> list) {
                        // The overlay started by RefreshMethod is cleared here, before any UI work
                        // that might throw.
                        StatusView(false, "");
                        try {
                            // A positive TOTAL_PAGES means the server paged the result. Otherwise
                            // the footer shows the row count and the strip is hidden.
                            if (GLOBAL_SESSION.connection.TOTAL_PAGES > 0) {

                                vwPager.setVisibility(View.VISIBLE);
                                // PAGE_NUM and TOTAL_PAGES are read from the shared connection
                                // after this call, so they describe the page just loaded.
                                txtFooter.setText(Utils.fromHtml("<b>" + GLOBAL_SESSION.connection.PAGE_NUM + "/" + GLOBAL_SESSION.connection.TOTAL_PAGES + "</b>"));
                                // Old buttons are removed first, so each result draws a fresh
                                // strip instead of adding to the last one.
                                vwPager.removeAllViews();

                                // Every page button gets a fixed width of 200 pixels with small
                                // margins, so the strip width grows with the button count.
                                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(200, LinearLayout.LayoutParams.WRAP_CONTENT);
                                lp.setMargins(10, 5, 10, 5);

                                // With exactly one page the strip is made visible but left empty,
                                // and the footer still shows the page count.
                                if (GLOBAL_SESSION.connection.TOTAL_PAGES > 0 && GLOBAL_SESSION.connection.TOTAL_PAGES != 1) {
                                    // When the requested page is beyond TOTAL_PAGES, for example
                                    // after the last row of the final page is deleted, no buttons
                                    // are drawn at all.
                                    if (atPager <= GLOBAL_SESSION.connection.TOTAL_PAGES) {
                                        // eIndex is exclusive, so the forward loop below adds only
                                        // atPager + 1. For atPager 3 and 5 pages, the strip reads
                                        // "<< 2 3 4 >>".
                                        int eIndex = atPager + 2;

                                        // The "<<" button and the previous-page button appear only
                                        // past page 1. For page 1 of 5 the strip reads "1 2 >>",
                                        // and for page 5 of 5 it reads "<< 4 5".
                                        if (atPager > 1) {
                                            Button myButton = new Button(curActivity);
                                            myButton.setLayoutParams(lp);
                                            myButton.setBackground(getDrawable(R.drawable.button_white));
                                            // Each clickable button stores its target page as its
                                            // tag, and the click handler unboxes that tag and
                                            // passes it to RefreshMethod.
                                            myButton.setTag(1);
                                            myButton.setText("<<");
                                            myButton.setHint("First Page");
                                            myButton.setOnClickListener(view -> {
                                                final int index = (int) view.getTag();
                                                RefreshMethod(index);
                                            });
                                            vwPager.addView(myButton);

                                            // This loop runs exactly once, for atPager - 1, which
                                            // is at least 1 because atPager > 1 here.
                                            for (int i = atPager - 1; i < atPager; i++) {

                                                if (i > 0) {
                                                    Button myButtonX = new Button(curActivity);
                                                    myButtonX.setLayoutParams(lp);
                                                    myButtonX.setBackground(getDrawable(R.drawable.button_white));
                                                    myButtonX.setTag(i);
                                                    myButtonX.setText(String.valueOf(i));
                                                    myButtonX.setHint("Page " + i);
                                                    myButtonX.setOnClickListener(view -> {
                                                        final int index = (int) view.getTag();
                                                        RefreshMethod(index);
                                                    });
                                                    vwPager.addView(myButtonX);
                                                }
                                            }

                                            // Both branches add the same current-page button. It
                                            // uses the button_normal background and has no click
                                            // listener, so tapping the current page does nothing.
                                            if (atPager == GLOBAL_SESSION.connection.TOTAL_PAGES) {
                                                Button myButtonS = new Button(curActivity);
                                                myButtonS.setLayoutParams(lp);
                                                myButtonS.setBackground(getDrawable(R.drawable.button_normal));
                                                myButtonS.setTag(atPager);
                                                myButtonS.setText(String.valueOf(atPager));
                                                myButtonS.setHint("Page " + atPager);
                                                vwPager.addView(myButtonS);
                                            } else {
                                                Button myButtonS = new Button(curActivity);
                                                myButtonS.setLayoutParams(lp);
                                                myButtonS.setBackground(getDrawable(R.drawable.button_normal));
                                                myButtonS.setTag(atPager);
                                                myButtonS.setText(String.valueOf(atPager));
                                                myButtonS.setHint("Page " + atPager);
                                                vwPager.addView(myButtonS);
                                            }


                                        } else {
                                            Button myButtonS = new Button(curActivity);
                                            myButtonS.setLayoutParams(lp);
                                            myButtonS.setBackground(getDrawable(R.drawable.button_normal));
                                            myButtonS.setTag(atPager);
                                            myButtonS.setText(String.valueOf(atPager));
                                            myButtonS.setHint("Page " + atPager);
                                            vwPager.addView(myButtonS);
                                        }

                                        // Adds the next page only when it exists, so the last page
                                        // has no forward number button.
                                        for (int i = atPager + 1; i < eIndex; i++) {
                                            if (i <= GLOBAL_SESSION.connection.TOTAL_PAGES) {
                                                Button myButton = new Button(curActivity);
                                                myButton.setLayoutParams(lp);
                                                myButton.setBackground(getDrawable(R.drawable.button_white));
                                                myButton.setTag(i);
                                                myButton.setText(String.valueOf(i));
                                                myButton.setHint("Page " + i);
                                                myButton.setOnClickListener(view -> {
                                                    final int index = (int) view.getTag();
                                                    RefreshMethod(index);
                                                });
                                                vwPager.addView(myButton);
                                            }
                                        }

                                        // ">>" jumps to TOTAL_PAGES and is omitted on the last
                                        // page, where it would only reload the same page.
                                        if (atPager < GLOBAL_SESSION.connection.TOTAL_PAGES) {
                                            Button myButton = new Button(curActivity);
                                            myButton.setLayoutParams(lp);
                                            myButton.setBackground(getDrawable(R.drawable.button_white));
                                            myButton.setTag(GLOBAL_SESSION.connection.TOTAL_PAGES);
                                            myButton.setText(">>");
                                            myButton.setHint("Last Page");
                                            myButton.setOnClickListener(view -> {
                                                final int index = (int) view.getTag();
                                                RefreshMethod(index);
                                            });
                                            vwPager.addView(myButton);
                                        }
                                    }
                                }

                            } else {
                                // Without paging, the footer shows how many rows were returned.
                                txtFooter.setText(Utils.fromHtml("Records <b>" + list.size() + "</b>"));
                                vwPager.setVisibility(View.GONE);
                            }

                            // A new adapter is created for each result, so the previous adapter
                            // and its listeners are dropped.
                            objAdapter = new RecyclerAPPCOUPONSAdapter(list);
                            listDoc.setAdapter(objAdapter);
                            objAdapter.setOnClickListner(new RecyclerAPPCOUPONSAdapter.ClickListener() {
                                // Opens the edit form for the tapped coupon in the shared dialogX,
                                // filled from that record.
                                @Override
                                public void onItemClick(View v, int position) {

                                    APPCOUPONS rcd = list.get(position);
                                    try {
                                        // Only records with a positive RecID can be edited;
                                        // anything else shows "Invalid Record!!".
                                        if (rcd != null && rcd.RecID > 0) {
                                            if (dialogX == null) {
                                                dialogX = new BoldDialog(curActivity, Gravity.CENTER);
                                            }

                                            // Reinflating the layout discards any fields left over
                                            // from an earlier new or edit dialog.
                                            dialogX.setContentView(R.layout.dialog_edit_app_coupon);
                                            TextView title = dialogX.findViewById(R.id.title);
                                            ImageButton btnClose = dialogX.findViewById(R.id.btnClose);
                                            Button button = dialogX.findViewById(R.id.button);
                                            TextInputEditText edtDesc = dialogX.findViewById(R.id.edtDesc);
                                            TextInputEditText edtToDate = dialogX.findViewById(R.id.edtToDate);
                                            TextInputEditText edtFromDate = dialogX.findViewById(R.id.edtFromDate);
                                            TextInputEditText edtCode = dialogX.findViewById(R.id.edtCode);
                                            TextInputEditText edtAmount = dialogX.findViewById(R.id.edtAmount);

                                            btnClose.setOnClickListener(view -> dialogX.dismiss());
                                            edtCode.setText(rcd.CODE);
                                            edtDesc.setText(rcd.DESCRIPTION);
                                            edtFromDate.setText(rcd.FROMDATE);
                                            edtToDate.setText(rcd.TODATE);
                                            // The amount is shown with two decimals and parsed
                                            // back with Utils.String2Float on save.
                                            edtAmount.setText(Utils.formatDecimal(rcd.AMOUNT, 2));
                                            // The code is shown but locked, so the save sends the
                                            // record's existing code together with its RecID.
                                            edtCode.setEnabled(false);
                                            button.setOnClickListener(view -> {
                                                float f_Amount = Utils.String2Float(Objects.requireNonNull(edtAmount.getText()).toString());

                                                String pDescription = Objects.requireNonNull(edtDesc.getText()).toString();
                                                String pCode = Objects.requireNonNull(edtCode.getText()).toString();
                                                String pFromDate = Objects.requireNonNull(edtFromDate.getText()).toString();
                                                String pToDate = Objects.requireNonNull(edtToDate.getText()).toString();

                                                StatusView(true, "Please Wait...");
                                                // Same save call as the new-coupon form, but with
                                                // the record's RecID. Inside this observer, list is
                                                // the SparseArray result and hides the coupon list
                                                // of the outer scope.
                                                Observable.fromCallable(() -> GLOBAL_SESSION.connection.saveAppCoupon(rcd.RecID, pCode, f_Amount, pDescription, pFromDate, pToDate))
                                                        .subscribeOn(Schedulers.io())
                                                        .observeOn(AndroidSchedulers.mainThread())
                                                        .subscribe(new Observer<>() {

                                                            @Override
                                                            public void onSubscribe(Disposable d) {
                                                            }

                                                            @Override
                                                            public void onNext(SparseArray<String> list) {
                                                                StatusView(false, "");
                                                                try {
                                                                    String status = Utils.Number_Map_String(list, 0);
                                                                    String msg = Utils.Number_Map_String(list, 1);
                                                                    // Same status handling as a new save: "0" closes the
                                                                    // form and reloads last_page, and anything else
                                                                    // keeps the form open and shows the message.
                                                                    if (!status.isEmpty()) {
                                                                        if (status.equalsIgnoreCase("0")) {
                                                                            try {
                                                                                dialogX.dismiss();
                                                                                RefreshMethod(last_page);
                                                                            } catch (Exception e) {
                                                                                e.fillInStackTrace();
                                                                            }
                                                                        } else {
                                                                            ErrorDialog(msg);
                                                                        }
                                                                    } else {
                                                                        ErrorDialog(msg);
                                                                    }
                                                                } catch (Exception e) {
                                                                    ErrorDialog(e.getMessage());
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

                                            // The title carries the coupon code so the user can
                                            // see which record is being edited.
                                            title.setText(Utils.fromHtml("Edit Coupon: #" + rcd.CODE));
                                            if (!isFinishing()) {
                                                if (dialogX != null)
                                                    dialogX.show();
                                            }


                                        } else {
                                            // Hides the overlay even though this path never showed
                                            // one, so no earlier overlay is left behind with the
                                            // error dialog.
                                            StatusView(false, "");
                                            ErrorDialog("Invalid Record!!");
                                        }

                                    } catch (Exception e) {
                                        StatusView(false, "");
                                        ErrorDialog(e.getMessage());
                                    }
                                }

                                // Deletes at once, with no confirmation step, when the row's
                                // delete action is tapped.
                                @Override
                                public void onItemDeleteClick(View v, int position) {
                                    APPCOUPONS rcd = list.get(position);

                                    try {
                                        if (rcd != null && rcd.RecID > 0) {
                                            StatusView(true, "Please Wait...");
                                            // The request uses only RecID. The reply uses the same
                                            // status/message SparseArray as saving.
                                            Observable.fromCallable(() -> GLOBAL_SESSION.connection.removeAppCoupon(rcd.RecID))
                                                    .subscribeOn(Schedulers.io())
                                                    .observeOn(AndroidSchedulers.mainThread())
                                                    .subscribe(new Observer<>() {

                                                        @Override
                                                        public void onSubscribe(Disposable d) {
                                                        }

                                                        @Override
                                                        public void onNext(SparseArray<String> list) {
                                                            StatusView(false, "");
                                                            try {
                                                                String status = Utils.Number_Map_String(list, 0);
                                                                String msg = Utils.Number_Map_String(list, 1);
                                                                if (!status.isEmpty()) {
                                                                    if (status.equalsIgnoreCase("0")) {
                                                                        try {
                                                                            // The dialog is dismissed only if it has already
                                                                            // been created, since a delete can come before any
                                                                            // dialog has been opened.
                                                                            if (dialogX != null) dialogX.dismiss();
                                                                            // Reloads the page the user was on; if that page no
                                                                            // longer exists after the delete, the pager strip
                                                                            // comes back empty.
                                                                            RefreshMethod(last_page);
                                                                            // Focus goes back to the search field after a
                                                                            // successful delete.
                                                                            edtWords.requestFocus();
                                                                        } catch (Exception e) {
                                                                            e.fillInStackTrace();
                                                                        }
                                                                    } else {
                                                                        ErrorDialog(msg);
                                                                    }
                                                                } else {
                                                                    ErrorDialog(msg);
                                                                }
                                                            } catch (Exception e) {
                                                                ErrorDialog(e.getMessage());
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

                                        } else {
                                            StatusView(false, "");
                                            ErrorDialog("Invalid Record!!");
                                        }
                                    } catch (Exception e) {
                                        StatusView(false, "");
                                        ErrorDialog(e.getMessage());
                                    }
                                }

                                @Override
                                public void onItemLongClick(View v, int position) {
                                }
                            });

                            // The empty view replaces the list when the page has no rows.
                            ShowRecords(!list.isEmpty());

                            // The connection's ErrorMessage is shown even when rows were loaded,
                            // so a partial failure still reaches the user.
                            if (!GLOBAL_SESSION.connection.ErrorMessage.toString().isEmpty()) {
                                ErrorDialog(GLOBAL_SESSION.connection.ErrorMessage.toString());
                            }
                        } catch (Exception e) {
                            // If building the UI throws, the list is hidden in favour of the empty
                            // view and the error is shown.
                            ShowRecords(false);
                            StatusView(false, "");
                            ErrorDialog(e.getMessage());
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
    }

    /**
     * Runs once from loadMain_Controls and starts the first page load through the same
     * status-checking path used by the server calls.
     */
    private void SetupPage() {
        // The overlay shown here is cleared in onNext, before the first reload is started, or in onError.
        StatusView(true, "Please Wait...");
        // No server work is done here: the callable always builds status "0" with "Done" unless an
        // exception occurs while filling the array, in which case that error's message is returned
        // instead.
        Observable.fromCallable(() -> {
                    SparseArray<String> rets = new SparseArray<>();
                    try {
                        rets.put(0, "0");
                        rets.put(1, "Done");
                        return rets;
                    } catch (Exception e) {
                        e.fillInStackTrace();
                        rets.put(0, "E-0006");
                        rets.put(1, e.getMessage());
                        return rets;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(SparseArray<String> list) {
                        // The overlay is hidden before the first reload, and RefreshMethod then
                        // shows its own "Loading Records..." overlay.
                        StatusView(false, "");
                        try {
                            String status = Utils.Number_Map_String(list, 0);
                            String msg = Utils.Number_Map_String(list, 1);
                            if (!status.isEmpty()) {
                                if (status.equalsIgnoreCase("0")) {
                                    try {
                                        // Writing query into the field does not fire the key
                                        // listener, so query stays as it was; on the first run it
                                        // is empty and every coupon is requested.
                                        edtWords.setText(query);
                                        // The first load always starts at page 1, which also sets
                                        // last_page to 1.
                                        RefreshMethod(1);
                                        edtWords.requestFocus();
                                    } catch (Exception e) {
                                        e.fillInStackTrace();
                                    }
                                } else {
                                    // A status other than "0" means the first reload is never
                                    // started, and only the message is shown.
                                    ErrorDialog(msg);
                                }
                            } else {
                                ErrorDialog(msg);
                            }
                        } catch (Exception e) {
                            ErrorDialog(e.getMessage());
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
    }
}
