/*
 * Lists app widgets for the app and page chosen in two spinners, with paging, and lets the user
 * add promotion widgets, edit or delete them, and reorder them by dragging. Each request made
 * through GLOBAL_SESSION.connection runs inside an RxJava Observable on the IO scheduler, delivers
 * its result on the main thread, and is bracketed by StatusView calls. onCreate prepares the
 * session, then wires the header, empty view, footer and main controls in that order, and the main
 * controls end with SetupPage, which loads page 1 through RefreshMethod and SearchRecords. The
 * last requested page is kept in last_page, so saves, deletes, reorders, pull-to-refresh and
 * returns from launched activities reload the same page. Each load rebuilds the pager buttons and
 * a fresh list adapter, and that adapter's callbacks start the edit, delete and move requests.
 */
package com.solrinix.genesis_core.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;
import com.solrinix.genesis_core.R;
import com.solrinix.genesis_core.control.GLOBAL_SESSION;
import com.solrinix.genesis_core.control.LOCAL_SESSION;
import com.solrinix.genesis_core.control.Utils;
import com.solrinix.genesis_core.model.MyAppActivity;
import com.solrinix.genesis_core.model.SysAppPromo;
import com.solrinix.genesis_core.model.SysAppWidget;
import com.solrinix.genesis_core.view.widget.RecyclerSysAppWidgetAdapter;
import com.solrinix.genesis_core.view.widget.spSysAppPromoAdapter;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;
import java.util.Objects;

/**
 * Screen for managing app widgets. Its state lives in view fields found once in onCreate and in
 * last_page; data comes from GLOBAL_SESSION.connection, which is shared with other screens.
 */
public class SystemWidgetsActivity extends MyAppActivity {
    /**
     * Container that SearchRecords clears and refills with page buttons on every load; it is
     * hidden when the server reports no page count.
     */
    private LinearLayout vwPager;
    private Spinner spType, spPage;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView listDoc;
    /**
     * Set to this in onCreate before anything else that uses it. Dialogs, finish calls and the
     * LOCAL_SESSION constructor all go through it.
     */
    private MyAppActivity curActivity = null;
    /**
     * Recreated in onCreate, onResume and each activity result, so it reflects the stored session
     * at that moment rather than at launch.
     */
    private LOCAL_SESSION session;
    private TextView MessageEmpty;
    private View EmptyView;
    /**
     * Shows either "current/total" pages or a plain record count, depending on whether the server
     * returned a page total.
     */
    TextView txtFooter;
    /**
     * Page number of the most recent RefreshMethod call, starting at 1. It is what post-action
     * reloads use, so after saving on page 3 the list stays on page 3.
     */
    private int last_page = 1;
    // region Adapters
    private RecyclerSysAppWidgetAdapter objAdapter;
    // endregion
    protected ActivityResultLauncher<Intent> launchActivity = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                // The session is rebuilt before the result is read, because the launched activity
                // may have changed stored settings.
                session = new LOCAL_SESSION(curActivity);
                // Only RESULT_OK results are inspected. Whatever the code, the list is reloaded on
                // last_page once this block ends.
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Intent data = result.getData();
                    // Both default to empty strings, so a result with no extras falls through the
                    // switch without showing a dialog.
                    String retType = "";
                    String retMessage = "";
                    if (data != null) {
                        Bundle resultBundle = data.getExtras();
                        if (resultBundle != null) {
                            // Status picks the branch below; it is read as a string, so the switch
                            // compares text values.
                            if (resultBundle.containsKey("Status")) {
                                retType = resultBundle.getString("Status");
                            }
                            if (resultBundle.containsKey("Message")) {
                                retMessage = resultBundle.getString("Message");
                            }
                            // When both Message and MSG are present, MSG wins because it is read
                            // last and overwrites retMessage.
                            if (resultBundle.containsKey("MSG")) {
                                retMessage = resultBundle.getString("MSG");
                            }
                        }
                        // Status is lower-cased before matching, so "X" and "x" both close the
                        // screen. Any value other than "1", "0" or "x" only triggers the reload
                        // below.
                        switch (Objects.requireNonNull(retType).toLowerCase()) {
                            case "1":
                                // error
                                if (!Objects.requireNonNull(retMessage).isEmpty()) {
                                    // An error status with an empty message shows nothing; the
                                    // reload after the switch still runs.
                                    ErrorDialog(retMessage);
                                }
                                break;
                            case "0":
                                // success
                                if (!Objects.requireNonNull(retMessage).isEmpty()) {
                                    SuccessDialog(retMessage);
                                }
                                break;
                            case "x":
                                // Finish
                                curActivity.finish();
                                break;
                        }
                    }
                }
                // Refresh After Finish
                RefreshMethod(last_page);
            }
    );

    /**
     * Shared exit path for the back button and the system back press.
     */
    void Out() {
        curActivity.finish();
    }

    /**
     * Reinitialises the global session only when it reports it needs a restart. It reads APP_ID
     * and USERCODE from session, so session must be assigned before this runs, as onCreate does.
     */
    void DB_INI() {
        if (GLOBAL_SESSION.NeedsRestart()) {
            GLOBAL_SESSION.ini(curActivity, session.APP_ID);
            GLOBAL_SESSION.LoadLocalParameters(curActivity, session.USERCODE);
        }
    }

    /**
     * Only stores the footer reference; its text is set later on every SearchRecords result.
     */
    void loadFooter_Controls() {
        txtFooter = findViewById(R.id.txtFooter);
    }

    /**
     * Sets the fixed title, hides the Done button because nothing here needs confirming, and
     * routes Back to Out.
     */
    void loadHeader_Controls() {
        TextView txtHeader = findViewById(R.id.txtHeader);
        txtHeader.setText(Utils.fromHtml("<b>Widgets</b>"));
        Button btnDone = findViewById(R.id.btnDone);
        btnDone.setVisibility(View.GONE);
        // Events
        Button btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(v -> Out());
    }

    /**
     * Stores the empty-state views that ShowRecords toggles. The image comes from a global URL,
     * not from the loaded data.
     */
    void loadEmpty_Controls() {
        EmptyView = findViewById(R.id.EmptyForm);
        MessageEmpty = findViewById(R.id.txtEmpty);
        ImageView imgEmpty = findViewById(R.id.imgEmpty);
        // curActivity must already be set when this runs; onCreate assigns it before calling the
        // load methods.
        Utils.DisplayImage(curActivity, GLOBAL_SESSION.Full_IMAGE_URL_360, imgEmpty);
    }

    /**
     * Swaps between the list and the empty form. show is true when the server returned at least
     * one widget.
     */
    private void ShowRecords(boolean show) {
        // The empty text is reset on every call, so an earlier message placed in it does not
        // persist.
        MessageEmpty.setText(Utils.fromHtml("No Record Found!!"));
        if (show) {
            listDoc.setVisibility(View.VISIBLE);
            EmptyView.setVisibility(View.GONE);
        } else {
            listDoc.setVisibility(View.GONE);
            EmptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Finds the list, pager and filter spinners, hooks up their events, adds drag-to-reorder, and
     * finally triggers the first load through SetupPage. It must run after loadFooter_Controls and
     * loadEmpty_Controls, because the first load writes to txtFooter and calls ShowRecords.
     */
    void loadMain_Controls() {
        FloatingActionButton fabAdd = findViewById(R.id.btnAdd);
        listDoc = findViewById(R.id.lstEvents);
        swipeRefreshLayout = findViewById(R.id.swiperefresh);
        vwPager = findViewById(R.id.pagePager);
        spType = findViewById(R.id.spType);
        spPage = findViewById(R.id.spPage);
        // A vertical linear layout with default animations; the adapter is attached later, once
        // per load.
        listDoc.setLayoutManager(new LinearLayoutManager(this));
        listDoc.setItemAnimator(new DefaultItemAnimator());
        // Events
        spType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // A different app starts back at page 1, since the old page number may not exist
                // for the new app.
                RefreshMethod(1);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        spPage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Same rule for the page filter: selecting another page resets paging to 1.
                RefreshMethod(1);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Opens the "New Promotion Widget" dialog. The promotions for the selected app are fetched
        // first, so the dialog's promotion spinner can be filled before it is shown.
        fabAdd.setOnClickListener(v -> {
            try {
                StatusView(true, "Setup Widget...");
                // The app code is taken from the spinner text at click time; the second argument
                // to GetAppPromo is an empty string.
                String curApp = Utils.StripCode(spType.getSelectedItem().toString());
                Observable.fromCallable(() -> GLOBAL_SESSION.connection.GetAppPromo(curApp, "")).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<List<SysAppPromo>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull List<SysAppPromo> list) {
                        // The status overlay is cleared before building the dialog, so it is gone
                        // even if the dialog setup throws.
                        StatusView(false, "");
                        try {

                            // The dialog object is created once and reused. Its content view is
                            // reset on every open, which discards the previous inputs and
                            // listeners.
                            if (dialogX == null) {
                                dialogX = new BoldDialog(curActivity, Gravity.CENTER);
                            }
                            dialogX.setContentView(R.layout.dialog_edit_app_widget);
                            TextView txtTitle, txtMessage;
                            ImageButton btnClose;
                            Button btnButton;
                            TextInputEditText inputDesc, inputLine, inputMaxItem;
                            Spinner spLayout, spPromo;

                            Switch swtDisplay, swtViewMore;
                            View viewPromo;
                            txtTitle = dialogX.findViewById(R.id.title);
                            txtMessage = dialogX.findViewById(R.id.message);
                            btnClose = dialogX.findViewById(R.id.btnClose);
                            btnButton = dialogX.findViewById(R.id.button);

                            inputLine = dialogX.findViewById(R.id.edtLineNo);
                            spLayout = dialogX.findViewById(R.id.spLayout);
                            inputDesc = dialogX.findViewById(R.id.edtDesc);
                            viewPromo = dialogX.findViewById(R.id.vwParam);
                            spPromo = dialogX.findViewById(R.id.spPromotion);
                            inputMaxItem = dialogX.findViewById(R.id.edtMaxItem);

                            swtDisplay = dialogX.findViewById(R.id.swtDisplay);
                            swtViewMore = dialogX.findViewById(R.id.swtViewMore);
                            btnClose.setOnClickListener(v -> dialogX.dismiss());
                            // The promotion spinner holds the SysAppPromo objects themselves,
                            // which is why the save handler can cast getSelectedItem back to
                            // SysAppPromo.
                            spPromo.setAdapter(new spSysAppPromoAdapter(curActivity, R.layout.combo_item, R.id.txtTitle, list));
                            // New widgets default to layout entry 1, eight items, Display off and
                            // View More on. The promotion section is shown because every new
                            // widget from this dialog is a promotion.
                            spLayout.setSelection(1);
                            inputMaxItem.setText(String.valueOf(8));
                            swtDisplay.setChecked(false);
                            swtViewMore.setChecked(true);
                            viewPromo.setVisibility(View.VISIBLE);


                            // Builds a new SysAppWidget from the dialog inputs and saves it.
                            // Nothing is sent when no promotion is selected.
                            btnButton.setOnClickListener(v -> {

                                SysAppWidget item = new SysAppWidget();
                                // This reads the spinners again at save time, so the app and page
                                // used are those selected when Save is pressed.
                                String curApp = Utils.StripCode(spType.getSelectedItem().toString());
                                String curPage = Utils.StripCode(spPage.getSelectedItem().toString());
                                // The line number is parsed from free text through
                                // Utils.String2Int; the same helper parses the max item count
                                // below.
                                item.LINE = Utils.String2Int(Objects.requireNonNull(inputLine.getText()).toString());

                                item.TYPE = "PROMOTION";
                                item.APP = curApp;
                                item.PAGE = curPage;
                                item.LAYOUT = Utils.StripCode(spLayout.getSelectedItem().toString());
                                item.DESCRIPTION = Objects.requireNonNull(inputDesc.getText()).toString();
                                // PARAM carries the promotion code of the selected entry; without
                                // a selection it stays empty, which blocks the save further down.
                                item.PARAM = spPromo.getSelectedItem() == null ? "" : ((SysAppPromo) spPromo.getSelectedItem()).PROMOTION;

                                // With no description typed, the promotion's CPR_DESCRIPTION is
                                // used instead, or an empty string if no promotion is selected.
                                if (item.DESCRIPTION.isEmpty()) {
                                    item.DESCRIPTION = spPromo.getSelectedItem() == null ? "" : ((SysAppPromo) spPromo.getSelectedItem()).CPR_DESCRIPTION;
                                }
                                item.MAX_ITEMS = Utils.String2Int(Objects.requireNonNull(inputMaxItem.getText()).toString());
                                // Both switches are stored as the strings "Y" or "N"; the edit
                                // dialog reads them back with a case-insensitive compare against
                                // "Y".
                                item.DISPLAY = swtDisplay.isChecked() ? "Y" : "N";
                                item.VIEW_MORE = swtViewMore.isChecked() ? "Y" : "N";
                                if (!item.PARAM.isEmpty()) {
                                    StatusView(true, "Please Wait...");
                                    // The save runs on an IO thread; the reply is a SparseArray
                                    // whose key 0 holds a status and key 1 a message.
                                    Observable.fromCallable(() -> GLOBAL_SESSION.connection.saveAppWidget(item)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SparseArray<String>>() {
                                        @Override
                                        public void onSubscribe(@NonNull Disposable d) {

                                        }

                                        @Override
                                        public void onNext(@NonNull SparseArray<String> result) {
                                            StatusView(false, "");
                                            try {
                                                // Status "0" closes the dialog and reloads the
                                                // current page. Any other status, including an empty
                                                // one, shows the message as an error and keeps the
                                                // dialog open for correction.
                                                String status = Utils.Number_Map_String(result, 0);
                                                String msg = Utils.Number_Map_String(result, 1);
                                                if (!status.isEmpty()) {
                                                    if (status.equalsIgnoreCase("0")) {
                                                        try {
                                                            // The dismiss and reload share one try block, so a
                                                            // failure while dismissing also skips the reload.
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
                                        public void onError(@NonNull Throwable e) {
                                            StatusView(false, "");
                                            ErrorDialog(e.getMessage());
                                        }

                                        @Override
                                        public void onComplete() {

                                        }
                                    });
                                } else {
                                    // Reached when PARAM is empty, which happens when the
                                    // promotion spinner has no selection.
                                    ErrorDialog("Please Select Promotion");
                                }
                            });


                            // The message line is cleared because a reused dialog could otherwise
                            // keep the previous edit's "Current Line" text.
                            txtMessage.setText(Utils.fromHtml(""));
                            txtTitle.setText(Utils.fromHtml("New Promotion Widget"));
                            // Show Dialog
                            if (!isFinishing() && dialogX != null) {
                                // The dialog is shown only while the activity is not finishing,
                                // because a reply can arrive after the user has left.
                                dialogX.show();
                            }
                        } catch (Exception e) {
                            StatusView(false, "");
                            ErrorDialog(e.getMessage());
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        StatusView(false, "");
                        ErrorDialog(e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
            } catch (Exception e) {
                StatusView(false, "");
                ErrorDialog(e.getMessage());
            }
        });
        // Selects the first app entry before any load, so RefreshMethod has a selected item to
        // read.
        spType.setSelection(0);

        swipeRefreshLayout.setOnRefreshListener(() -> {
            // The swipe indicator is turned off at once; loading progress is shown through
            // StatusView instead.
            swipeRefreshLayout.setRefreshing(false);
            RefreshMethod(last_page);
        });
        // Enables vertical drag to reorder rows; swiping is turned off by the zero swipe flags.
        new ItemTouchHelper(new ItemTouchHelper.Callback() {
            @Override
            public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
                // Rows move only up or down, matching the vertical list layout.
                final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                final int swipeFlags = 0;
                return makeMovementFlags(dragFlags, swipeFlags);
            }

            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder source, @NonNull RecyclerView.ViewHolder target) {
                int fromPosition = source.getAdapterPosition();
                int toPosition = target.getAdapterPosition();
                boolean result = false;
                // A move is accepted only between neighbouring positions, for example 4 to 5 or 5
                // to 4; a jump such as 2 to 5 returns false and the row is not moved by this call.
                if (Math.abs(fromPosition - toPosition) == 1) {
                    ((RecyclerSysAppWidgetAdapter) Objects.requireNonNull(recyclerView.getAdapter())).swapItems(fromPosition, toPosition);
                    result = true;
                }
                return result;
            }

            @Override
            public boolean isLongPressDragEnabled() {
                // Keeps the base behaviour, under which a long press starts the drag.
                return super.isLongPressDragEnabled();
            }

            @Override
            public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);
                // Restores full opacity after a drag ends, so a row does not stay faded.
                viewHolder.itemView.setAlpha(1.0f);
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
            }
        }).attachToRecyclerView(listDoc);
        // Setup Pages
        SetupPage();
    }

    /**
     * Common entry for every reload. It stores the requested page as last_page, reads the current
     * app and page codes from the spinners, and passes them to SearchRecords.
     */
    void RefreshMethod(int selected_page) {
        // Saved before the request, so last_page moves to the new page even if that load fails.
        last_page = selected_page;
        String curApp = Utils.StripCode(spType.getSelectedItem().toString());
        String curPage = Utils.StripCode(spPage.getSelectedItem().toString());
        StatusView(true, "Loading Records...");
        SearchRecords(curApp, curPage, selected_page);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before the try block, because every load method looks up views in
        // it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_widgets);
        try {
            Binding(null);
            // Assigned before LOCAL_SESSION is built, because the session constructor receives
            // curActivity.
            curActivity = this;
            // The session must exist before DB_INI, which reads APP_ID and USERCODE from it.
            session = new LOCAL_SESSION(curActivity);
            // DB
            DB_INI();
            // Controls
            loadHeader_Controls();
            // The empty and footer controls are loaded before the main controls, since
            // loadMain_Controls starts the first load, which writes to them.
            loadEmpty_Controls();
            loadFooter_Controls();
            loadMain_Controls();
        } catch (Exception e) {
            e.fillInStackTrace();
            // Any setup failure shows an error and closes the screen both when the dialog is
            // closed and when the dialog itself fails.
            ErrorDialog(e.getMessage(), new DialogListenerCallback() {
                @Override
                public void onClose() {
                    curActivity.finish();
                }

                @Override
                public void onError(Throwable throwable) {
                    curActivity.finish();
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Refresh Settings
            session = new LOCAL_SESSION(curActivity);
            // Settings are reloaded when there is no current profile or its primary database name
            // is null or empty, which is the state the global session is in when it has been
            // cleared while this screen was in the background.
            if (GLOBAL_SESSION.CurrentProfile == null || GLOBAL_SESSION.CurrentProfile.Primary_DB_NAME == null || GLOBAL_SESSION.CurrentProfile.Primary_DB_NAME.isEmpty()) {
                GLOBAL_SESSION.ReloadSettings(curActivity, session);
            }
        } catch (Exception e) {
            e.fillInStackTrace();
            // The message is prefixed with the method name so the error can be traced, and the
            // screen closes after it as in onCreate.
            ErrorDialog("[onResume()]" + e.getMessage(), new DialogListenerCallback() {
                @Override
                public void onClose() {
                    curActivity.finish();
                }

                @Override
                public void onError(Throwable throwable) {
                    curActivity.finish();
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // The base handler runs first; Out then finishes the activity through curActivity.
        super.onBackPressed();
        Out();
    }

    /**
     * Loads page CurPageNum of the widgets for an app code and a page code; CurPageNum also lays
     * out the pager buttons. Paging totals are read from GLOBAL_SESSION.connection after the call
     * returns.
     */
    private void SearchRecords(String appCode, String pageCode, int CurPageNum) {
        // The fetch runs on an IO thread. TOTAL_PAGES, PAGE_NUM and ErrorMessage are set on the
        // shared connection by this call and are read on the main thread in onNext, so another
        // request finishing in between would change what is shown here.
        Observable.fromCallable(() -> GLOBAL_SESSION.connection.GetAppWidget(appCode, pageCode, CurPageNum))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<SysAppWidget>>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {

            }

            @Override
            public void onNext(@NonNull List<SysAppWidget> result) {
                StatusView(false, "");
                try {
                    // A page count above zero means the server paged the result: the footer shows
                    // "PAGE_NUM/TOTAL_PAGES" and pager buttons are built. Otherwise the footer
                    // shows the record count and the pager is hidden.
                    if (GLOBAL_SESSION.connection.TOTAL_PAGES > 0) {
                        vwPager.setVisibility(View.VISIBLE);
                        txtFooter.setText(Utils.fromHtml("<b>" + GLOBAL_SESSION.connection.PAGE_NUM + "/" + GLOBAL_SESSION.connection.TOTAL_PAGES + "</b>"));
                        // Earlier buttons are removed first, since the pager is rebuilt from
                        // scratch on every load.
                        vwPager.removeAllViews();
                        // Every page button has a fixed width of 200 pixels and the same margins,
                        // so the pager keeps a steady layout.
                        LinearLayout.LayoutParams pageBTNparams1 = new LinearLayout.LayoutParams(200, ViewGroup.LayoutParams.WRAP_CONTENT);
                        pageBTNparams1.setMargins(10, 5, 10, 5);
                        if (GLOBAL_SESSION.connection.TOTAL_PAGES > 0) {
                            // Buttons are built only when there is more than one page and the
                            // requested page is within range. With one page, or with a requested
                            // page past the end, the pager stays visible but empty.
                            if (GLOBAL_SESSION.connection.TOTAL_PAGES != 1 && CurPageNum <= GLOBAL_SESSION.connection.TOTAL_PAGES) {
                                // Pages
                                int startPageNum = 1;
                                // The window ends one page after the current one. For page 3 of 10
                                // the pager shows "<<", 2, 3, 4 and ">>"; for page 1 of 5 it shows
                                // 1, 2 and ">>"; for page 5 of 5 it shows "<<", 4 and 5.
                                int endPageNum = CurPageNum + 2;
                                // The "<<" button and the previous page button appear only when
                                // the current page is past page 1.
                                if (CurPageNum > startPageNum) {
                                    Button pageBTN0 = new Button(curActivity);
                                    pageBTN0.setLayoutParams(pageBTNparams1);
                                    pageBTN0.setBackground(getDrawable(R.drawable.button_white));
                                    // The tag holds the target page, and the click handler reads
                                    // it back as an int, so the tag must stay an Integer.
                                    pageBTN0.setTag(1);
                                    pageBTN0.setText("<<");
                                    pageBTN0.setHint("First Page");
                                    pageBTN0.setOnClickListener(v -> {
                                        int CurPage = (int) v.getTag();
                                        RefreshMethod(CurPage);
                                    });
                                    vwPager.addView(pageBTN0);
                                    // Only the page directly before the current one
                                    for (int x = CurPageNum - 1; x < CurPageNum; x++) {
                                        if (x > 0) {
                                            Button pageBTN = new Button(curActivity);
                                            pageBTN.setLayoutParams(pageBTNparams1);
                                            pageBTN.setBackground(getDrawable(R.drawable.button_white));
                                            pageBTN.setTag(x);
                                            pageBTN.setText(String.valueOf(x));
                                            pageBTN.setHint("Page " + x);
                                            pageBTN.setOnClickListener(v -> {
                                                int CurPage = (int) v.getTag();
                                                RefreshMethod(CurPage);
                                            });
                                            vwPager.addView(pageBTN);
                                        }
                                    }
                                    // Both branches add the current page as a button with the
                                    // normal background and no click listener, which marks it as
                                    // the page on screen.
                                    if (CurPageNum == GLOBAL_SESSION.connection.TOTAL_PAGES) {
                                        Button pageBTN00 = new Button(curActivity);
                                        pageBTN00.setLayoutParams(pageBTNparams1);
                                        pageBTN00.setBackground(getDrawable(R.drawable.button_normal));
                                        pageBTN00.setTag(CurPageNum);
                                        pageBTN00.setText(String.valueOf(CurPageNum));
                                        pageBTN00.setHint("Page " + CurPageNum);
                                        vwPager.addView(pageBTN00);
                                    } else {
                                        Button pageBTN00 = new Button(curActivity);
                                        pageBTN00.setLayoutParams(pageBTNparams1);
                                        pageBTN00.setBackground(getDrawable(R.drawable.button_normal));
                                        pageBTN00.setTag(CurPageNum);
                                        pageBTN00.setText(String.valueOf(CurPageNum));
                                        pageBTN00.setHint("Page " + CurPageNum);
                                        vwPager.addView(pageBTN00);
                                    }
                                } else {
                                    // On page 1 only the current page button is placed before the
                                    // pages that follow.
                                    Button pageBTN00 = new Button(curActivity);
                                    pageBTN00.setLayoutParams(pageBTNparams1);
                                    pageBTN00.setBackground(getDrawable(R.drawable.button_normal));
                                    pageBTN00.setTag(CurPageNum);
                                    pageBTN00.setText(String.valueOf(CurPageNum));
                                    pageBTN00.setHint("Page " + CurPageNum);
                                    vwPager.addView(pageBTN00);
                                }
                                // At most one following page is added, and it is skipped when it
                                // lies past TOTAL_PAGES.
                                for (int x = CurPageNum + 1; x < endPageNum; x++) {
                                    if (x <= GLOBAL_SESSION.connection.TOTAL_PAGES) {
                                        Button pageBTN = new Button(curActivity);
                                        pageBTN.setLayoutParams(pageBTNparams1);
                                        pageBTN.setBackground(getDrawable(R.drawable.button_white));
                                        pageBTN.setTag(x);
                                        pageBTN.setText(String.valueOf(x));
                                        pageBTN.setHint("Page " + x);
                                        pageBTN.setOnClickListener(v -> {
                                            int CurPage = (int) v.getTag();
                                            RefreshMethod(CurPage);
                                        });
                                        vwPager.addView(pageBTN);
                                    }
                                }
                                // The ">>" button appears only when the current page is before the
                                // last one; its tag is TOTAL_PAGES, so it jumps straight to the
                                // end.
                                if (CurPageNum < GLOBAL_SESSION.connection.TOTAL_PAGES) {
                                    Button pageBTN00 = new Button(curActivity);
                                    pageBTN00.setLayoutParams(pageBTNparams1);
                                    pageBTN00.setBackground(getDrawable(R.drawable.button_white));
                                    pageBTN00.setTag(GLOBAL_SESSION.connection.TOTAL_PAGES);
                                    pageBTN00.setText(">>");
                                    pageBTN00.setHint("Last Page");
                                    pageBTN00.setOnClickListener(v -> {
                                        int CurPage = (int) v.getTag();
                                        RefreshMethod(CurPage);
                                    });
                                    vwPager.addView(pageBTN00);
                                }
                            }
                        }
                    } else {
                        // Unpaged results report how many records came back, for example "Records
                        // 7".
                        txtFooter.setText(Utils.fromHtml("Records <b>" + result.size() + "</b>"));
                        vwPager.setVisibility(View.GONE);
                    }
                    // Recycler
                    objAdapter = new RecyclerSysAppWidgetAdapter(result);
                    // A new adapter is created on every load, and the list lambdas below capture
                    // result, so positions refer to the list from this load.
                    listDoc.setAdapter(objAdapter);
                    objAdapter.setOnClickListner(new RecyclerSysAppWidgetAdapter.ClickListener() {
                        @Override

                        public void onItemClick(View view, int position) {
                            // Opens the edit dialog for the tapped widget. Rows without a positive
                            // RECID are refused with "Invalid Parameter!!".
                            SysAppWidget sel = result.get(position);
                            try {
                                if (sel != null && sel.RECID > 0) {
                                        try {
                                            StatusView(true, "Loading Widget...");
                                            // Promotions are fetched for the selected app before
                                            // the dialog opens, because the promotion spinner
                                            // needs them to show and select the current value.
                                            String curCode = Utils.StripCode(spType.getSelectedItem().toString());
                                            Observable.fromCallable(() -> GLOBAL_SESSION.connection.GetAppPromo(curCode, "")).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<List<SysAppPromo>>() {
                                                @Override
                                                public void onSubscribe(@NonNull Disposable d) {

                                                }

                                                @Override
                                                public void onNext(@NonNull List<SysAppPromo> list) {
                                                    StatusView(false, "");
                                                    try {

                                                        if (dialogX == null) {
                                                            dialogX = new BoldDialog(curActivity, Gravity.CENTER);
                                                        }
                                                        dialogX.setContentView(R.layout.dialog_edit_app_widget);
                                                        TextView txtTitle, txtMessage;
                                                        ImageButton btnClose;
                                                        Button btnButton;
                                                        TextInputEditText inputDesc, inputLine, inputMaxItem;
                                                        Spinner spLayout, spPromo;

                                                        Switch swtDisplay, swtViewMore;
                                                        View viewPromo;
                                                        txtTitle = dialogX.findViewById(R.id.title);
                                                        txtMessage = dialogX.findViewById(R.id.message);
                                                        btnClose = dialogX.findViewById(R.id.btnClose);
                                                        btnButton = dialogX.findViewById(R.id.button);

                                                        inputLine = dialogX.findViewById(R.id.edtLineNo);
                                                        spLayout = dialogX.findViewById(R.id.spLayout);
                                                        inputDesc = dialogX.findViewById(R.id.edtDesc);
                                                        viewPromo = dialogX.findViewById(R.id.vwParam);
                                                        spPromo = dialogX.findViewById(R.id.spPromotion);
                                                        inputMaxItem = dialogX.findViewById(R.id.edtMaxItem);

                                                        swtDisplay = dialogX.findViewById(R.id.swtDisplay);
                                                        swtViewMore = dialogX.findViewById(R.id.swtViewMore);
                                                        btnClose.setOnClickListener(v -> dialogX.dismiss());

                                                        // Layout "CAROUSEL" selects spinner entry 1 and any
                                                        // other value selects entry 0, so the spinner order
                                                        // must match these two choices.
                                                        if (sel.LAYOUT.equals("CAROUSEL")) {
                                                            spLayout.setSelection(1);
                                                        } else {
                                                            spLayout.setSelection(0);
                                                        }
                                                        inputDesc.setText(sel.DESCRIPTION);

                                                        spPromo.setAdapter(new spSysAppPromoAdapter(curActivity, R.layout.combo_item, R.id.txtTitle, list));

                                                        // A probe object holding only PROMOTION and APP is
                                                        // used to find the widget's promotion; indexOf
                                                        // compares with SysAppPromo.equals, so whether an
                                                        // entry is found depends on how that class defines
                                                        // equality.
                                                        SysAppPromo curPromo = new SysAppPromo();
                                                        curPromo.PROMOTION = sel.PARAM;
                                                        curPromo.APP = sel.APP;

                                                        spPromo.setSelection(list.indexOf(curPromo));

                                                        inputMaxItem.setText(String.valueOf(sel.MAX_ITEMS));
                                                        inputLine.setText(String.valueOf(sel.LINE));

                                                        swtDisplay.setChecked(sel.DISPLAY.equalsIgnoreCase("Y"));
                                                        swtViewMore.setChecked(sel.VIEW_MORE.equalsIgnoreCase("Y"));
                                                        // The promotion section is hidden by default and
                                                        // shown only for PROMOTION widgets.
                                                        viewPromo.setVisibility(View.GONE);
                                                        if (sel.TYPE.equalsIgnoreCase("PROMOTION")) {
                                                            viewPromo.setVisibility(View.VISIBLE);
                                                        } else {
                                                            // Other widget types get PARAM "N/A", so the
                                                            // non-empty check in the save handler lets them
                                                            // through without a promotion.
                                                            sel.PARAM = "N/A";
                                                        }
                                                        btnButton.setOnClickListener(v -> {

                                                            // The dialog values are written straight into sel,
                                                            // the object held in result, before the request, so
                                                            // the row's object keeps them even if the save
                                                            // fails.
                                                            sel.LINE = Utils.String2Int(Objects.requireNonNull(inputLine.getText()).toString());
                                                            sel.LAYOUT = Utils.StripCode(spLayout.getSelectedItem().toString());
                                                            sel.DESCRIPTION = Objects.requireNonNull(inputDesc.getText()).toString();
                                                            // Only promotion widgets take a new PARAM from the
                                                            // spinner; other types keep the "N/A" set when the
                                                            // dialog opened.
                                                            if (sel.TYPE.equalsIgnoreCase("PROMOTION")) {
                                                                sel.PARAM = spPromo.getSelectedItem() == null ? "" : ((SysAppPromo) spPromo.getSelectedItem()).PROMOTION;
                                                            }
                                                            sel.MAX_ITEMS = Utils.String2Int(Objects.requireNonNull(inputMaxItem.getText()).toString());
                                                            sel.DISPLAY = swtDisplay.isChecked() ? "Y" : "N";
                                                            sel.VIEW_MORE = swtViewMore.isChecked() ? "Y" : "N";

                                                            // An empty PARAM can only come from a promotion
                                                            // widget with no promotion selected, and it stops
                                                            // the save with a prompt.
                                                            if (!sel.PARAM.isEmpty()) {
                                                                StatusView(true, "Please Wait...");
                                                                // The save reply follows the same status-and-message
                                                                // layout as a new widget's save.
                                                                Observable.fromCallable(() -> GLOBAL_SESSION.connection.saveAppWidget(sel)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SparseArray<String>>() {
                                                                    @Override
                                                                    public void onSubscribe(@NonNull Disposable d) {

                                                                    }

                                                                    @Override
                                                                    public void onNext(@NonNull SparseArray<String> result) {
                                                                        StatusView(false, "");
                                                                        try {
                                                                            String status = Utils.Number_Map_String(result, 0);
                                                                            String msg = Utils.Number_Map_String(result, 1);
                                                                            if (!status.isEmpty()) {
                                                                                if (status.equalsIgnoreCase("0")) {
                                                                                    try {
                                                                                        // On status "0" the dialog is closed and the current
                                                                                        // page reloaded; a different status keeps the dialog
                                                                                        // open and shows the message.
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
                                                                    public void onError(@NonNull Throwable e) {
                                                                        StatusView(false, "");
                                                                        ErrorDialog(e.getMessage());
                                                                    }

                                                                    @Override
                                                                    public void onComplete() {

                                                                    }
                                                                });
                                                            } else {
                                                                ErrorDialog("Please Select Promotion");
                                                            }
                                                        });
                                                        // The dialog shows the line number held when it
                                                        // opened; its title shows the widget type.
                                                        txtMessage.setText(Utils.fromHtml("Current Line <strong>#" + sel.LINE + "</strong>"));
                                                        txtTitle.setText(Utils.fromHtml("Widget: " + sel.TYPE));
                                                        // Show Dialog
                                                        if (!isFinishing() && dialogX != null) {
                                                            dialogX.show();
                                                        }
                                                    } catch (Exception e) {
                                                        StatusView(false, "");
                                                        ErrorDialog(e.getMessage());
                                                    }
                                                }

                                                @Override
                                                public void onError(@NonNull Throwable e) {
                                                    StatusView(false, "");
                                                    ErrorDialog(e.getMessage());
                                                }

                                                @Override
                                                public void onComplete() {

                                                }
                                            });
                                        } catch (Exception e) {
                                            StatusView(false, "");
                                            ErrorDialog(e.getMessage());
                                        }
                                } else {
                                    // Reached when the row is null or has no positive RECID, so no
                                    // request is made.
                                    StatusView(false, "");
                                    ErrorDialog("Invalid Parameter!!");
                                }
                            } catch (Exception e) {
                                StatusView(false, "");
                                ErrorDialog(e.getMessage());
                            }
                        }

                        @Override
                        public void onDeleteClick(View view, int position) {
                            // Deletes the widget at the tapped position. There is no confirmation
                            // step; the request is sent as soon as the conditions below hold.
                            SysAppWidget sel = result.get(position);
                            if (sel != null) {
                                try {
                                    // Only stored promotion widgets can be removed; for other
                                    // types, or a RECID of zero or less, the tap does nothing and
                                    // shows no message.
                                    if (sel.RECID > 0 && sel.TYPE.equalsIgnoreCase("PROMOTION")) {
                                        StatusView(true, "Please Wait...");
                                        // Removal is by RECID alone; status "0" reloads the
                                        // current page so the row disappears from the list.
                                        Observable.fromCallable(() -> GLOBAL_SESSION.connection.removeAppWidget(sel.RECID)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SparseArray<String>>() {
                                            @Override
                                            public void onSubscribe(@NonNull Disposable d) {

                                            }

                                            @Override
                                            public void onNext(@NonNull SparseArray<String> result) {
                                                StatusView(false, "");
                                                try {
                                                    String status = Utils.Number_Map_String(result, 0);
                                                    String msg = Utils.Number_Map_String(result, 1);
                                                    if (!status.isEmpty()) {
                                                        if (status.equalsIgnoreCase("0")) {
                                                            try {
                                                                // Reload keeps last_page; if the deleted row was the
                                                                // last on that page, the same page number is
                                                                // requested again.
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
                                            public void onError(@NonNull Throwable e) {
                                                StatusView(false, "");
                                                ErrorDialog(e.getMessage());
                                            }

                                            @Override
                                            public void onComplete() {

                                            }
                                        });
                                    }
                                } catch (Exception e) {
                                    StatusView(false, "");
                                    ErrorDialog(e.getMessage());
                                }
                            }
                        }

                        @Override
                        public void onMovedItem(int fromPosition, int toPosition) {
                            // Swaps the LINE values of the two rows and sends both records to the
                            // server, so the stored order matches the list.
                            SysAppWidget source = objAdapter.getItem(fromPosition);
                            SysAppWidget target = objAdapter.getItem(toPosition);
                            int OrgLine = source.LINE;
                            source.LINE = target.LINE;
                            target.LINE = OrgLine;
                            // After the swap the two lines are equal only if they were equal
                            // before, and in that case there is nothing to change, so no request
                            // is sent.
                            if (!(target.LINE == source.LINE)) {
                                StatusView(true, "Please Wait...");
                                // Page and app come from the source row, so both rows are assumed
                                // to belong to the same page and app.
                                Observable.fromCallable(() -> GLOBAL_SESSION.connection.changeAppWidgetLine(source.PAGE, source.APP, source.RECID, source.LINE, target.RECID, target.LINE)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SparseArray<String>>() {
                                    @Override
                                    public void onSubscribe(@NonNull Disposable d) {

                                    }

                                    @Override
                                    public void onNext(@NonNull SparseArray<String> result) {
                                        StatusView(false, "");
                                        try {
                                            String status = Utils.Number_Map_String(result, 0);
                                            String msg = Utils.Number_Map_String(result, 1);
                                            if (!status.isEmpty()) {
                                                if (status.equalsIgnoreCase("0")) {
                                                    try {
                                                        // A successful move reloads the page so rows come
                                                        // back in the server's order.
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
                                    public void onError(@NonNull Throwable e) {
                                        StatusView(false, "");
                                        ErrorDialog(e.getMessage());
                                    }

                                    @Override
                                    public void onComplete() {

                                    }
                                });
                            }
                        }

                        @Override
                        public void onItemLongClick(View view, int position) {
                        }
                    });
                    // The empty form is shown when this load returned no rows, and the list when
                    // it returned at least one.
                    ShowRecords(!result.isEmpty());
                    // The connection may record an error message alongside a normal result; it is
                    // shown after the list has been updated.
                    if (!GLOBAL_SESSION.connection.ErrorMessage.toString().isEmpty()) {
                        ErrorDialog(GLOBAL_SESSION.connection.ErrorMessage.toString());
                    }
                } catch (Exception e) {
                    // Any failure while building the pager or list shows the empty form and clears
                    // the status overlay before the error dialog.
                    ShowRecords(false);
                    StatusView(false, "");
                    ErrorDialog(e.getMessage());
                }
            }

            @Override
            public void onError(@NonNull Throwable e) {
                StatusView(false, "");
                ErrorDialog(e.getMessage());
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Runs the first load. It builds a fixed status reply in the background and, on status "0",
     * requests page 1 through RefreshMethod.
     */
    private void SetupPage() {
        StatusView(true, "Please Wait...");
        // The callable fills key 0 with "0" and key 1 with "Done"; the catch stores a different
        // code and the exception message instead.
        Observable.fromCallable(() -> {
            SparseArray<String> result = new SparseArray<>();
            try {
                result.put(0, "0");
                result.put(1, "Done");
            } catch (Exception e) {
                e.fillInStackTrace();
                result.put(0, "E-0006");
                result.put(1, e.getMessage());
            }
            return result;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SparseArray<String>>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {

            }

            @Override
            public void onNext(@NonNull SparseArray<String> result) {
                StatusView(false, "");
                try {
                    String status = Utils.Number_Map_String(result, 0);
                    String msg = Utils.Number_Map_String(result, 1);
                    if (!status.isEmpty()) {
                        // Only status "0" starts the first load; other statuses show the message
                        // and leave the list as it is.
                        if (status.equalsIgnoreCase("0")) {
                            try {
                                // Page 1 is requested explicitly, which also sets last_page to 1.
                                RefreshMethod(1);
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
            public void onError(@NonNull Throwable e) {
                StatusView(false, "");
                ErrorDialog(e.getMessage());
            }

            @Override
            public void onComplete() {

            }
        });
    }
}
