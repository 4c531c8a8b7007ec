/*
 * Shows a searchable, paged list of invoices fetched through the shared GLOBAL_SESSION connection,
 * and returns the row the user taps to the caller as an activity result. onCreate reads the launch
 * extras, sets up the global session when no primary database name is loaded, wires the views and
 * starts the first search. Each search runs RefreshMethod on an IO thread. On the main thread it
 * then rebuilds the adapter, the footer and the pager buttons from TOTAL_PAGES and PAGE_NUM, which
 * the connection holds after the call. The search field and swipe refresh share query and
 * last_page. A broadcast receiver, registered from onResume to onPause, swaps the header cloud
 * icon as server status arrives.
 */
package com.solrinix.genserialmst.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.textfield.TextInputEditText;
import com.solrinix.genesis_core.control.GLOBAL_SESSION;
import com.solrinix.genesis_core.control.LOCAL_SESSION;
import com.solrinix.genesis_core.control.Utils;
import com.solrinix.genesis_core.model.DOCHeader;
import com.solrinix.genesis_core.model.MyAppActivity;
import com.solrinix.genesis_core.services.NetworkCheckService;
import com.solrinix.genserialmst.R;
import com.solrinix.genserialmst.SplashActivity;
import com.solrinix.genserialmst.view.widget.RecyclerDOCHeadersAdapter;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Binding, ErrorDialog and StatusView are not declared here, so they come from MyAppActivity;
 * StatusView shows or clears the loading message around each search.
 */
public class SelectInvoiceActivity extends MyAppActivity {


    private LOCAL_SESSION session;
    TextView txtFooter;

    /**
     * Page size sent with every search, together with the requested page number.
     */
    private final int pagemax = 12;
    private LinearLayout vwPager;

    /**
     * Sets an OK result with Status "0" but no DOCHEADER extra, unlike a row pick. It finishes
     * through curActivity, so it relies on onCreate having set that field.
     */
    void Out() {
        Intent intent = new Intent();
        intent.putExtra("Status", "0");
        setResult(RESULT_OK, intent);
        curActivity.finish();
    }


    /**
     * Stays null until onCreate assigns this activity; the loaders, Out and the receiver all
     * dereference it.
     */
    private MyAppActivity curActivity = null;

    private TextInputEditText edtWords;

    private RecyclerDOCHeadersAdapter objAdapter;
    private RecyclerView listDoc;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Only changes the header wording between Select and View; tapping a row returns the document
     * either way.
     */
    private boolean SELECTABLE = true;

    /**
     * Reads the WORD and SELECTABLE extras before anything else, so the header text and the first
     * search already see them. It needs session to be built first, which the order in onCreate
     * provides.
     */
    void DB_INI() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("WORD"))
                query = extras.getString("WORD");
            if (extras.containsKey("SELECTABLE"))
                SELECTABLE = extras.getBoolean("SELECTABLE");
        }

        // A loaded profile with a non-empty primary DB name means the session is already set up,
        // so initialisation and parameter loading are skipped.
        if (GLOBAL_SESSION.CurrentProfile != null && GLOBAL_SESSION.CurrentProfile.Primary_DB_NAME != null
                && !GLOBAL_SESSION.CurrentProfile.Primary_DB_NAME.isEmpty()) return;
        GLOBAL_SESSION.ini(curActivity, session.APP_ID);
        GLOBAL_SESSION.LoadLocalParameters(curActivity, session.USERCODE);
    }


    private ImageView imgLogo;

    void loadFooter_Controls() {

        txtFooter = findViewById(R.id.txtFooter);
    }

    void loadHeader_Controls() {
        final TextView txtHeader = findViewById(R.id.txtHeader);
        // Reads SELECTABLE, so it must run after DB_INI has applied the extra.
        txtHeader.setText(Utils.fromHtml((SELECTABLE ? "Select" : "View") + " Invoice"));

        final ImageButton btnPower = findViewById(R.id.btnPower);
        btnPower.setOnClickListener(v -> Out());
        imgLogo = findViewById(R.id.imgLogo);
        // The first icon reflects device connectivity only; later broadcasts replace it with the
        // server_reachable flag from the network service.
        if (Utils.isNetworkConnected(curActivity)) {
            imgLogo.setImageDrawable(curActivity.getResources().getDrawable(R.drawable.cloud));
        } else {
            imgLogo.setImageDrawable(curActivity.getResources().getDrawable(R.drawable.cloud_cross));
        }
        imgLogo.setOnClickListener(v -> Utils.OpenAbout(curActivity, ""));
    }

    private View EmptyView;
    private TextView MessageEmpty;

    void loadEmpty_Controls() {

        EmptyView = findViewById(R.id.EmptyForm);
        MessageEmpty = findViewById(R.id.txtEmpty);
        ImageView imgEmpty = findViewById(R.id.imgEmpty);
        Utils.DisplayImage(curActivity, GLOBAL_SESSION.Full_IMAGE_URL_360, imgEmpty);
    }

    /**
     * The list and the empty form are mutually exclusive. The empty message is written on every
     * call, whichever view ends up visible.
     */
    private void ShowRecords(boolean SHOW) {
        MessageEmpty.setText(Utils.fromHtml("No Record Found!!"));

        if (SHOW) {
            listDoc.setVisibility(View.VISIBLE);
            EmptyView.setVisibility(View.GONE);
        } else {
            listDoc.setVisibility(View.GONE);
            EmptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Ends by starting the page-1 search. Its result arrives later on the main thread and uses
     * txtFooter, EmptyView and vwPager, which the earlier loaders have set.
     */
    void loadMain_Controls() {
        edtWords = findViewById(R.id.edtWords);
        listDoc = findViewById(R.id.lstEvents);


        vwPager = findViewById(R.id.pagePager);


        swipeRefreshLayout = findViewById(R.id.swiperefresh);
        listDoc.setLayoutManager(new LinearLayoutManager(this));

        listDoc.setItemAnimator(new DefaultItemAnimator());

        // The swipe spinner is stopped at once because RefreshMethod shows its own loading status.
        // It reloads last_page with the last submitted query, not with unsubmitted text in the
        // field.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            swipeRefreshLayout.setRefreshing(false);
            RefreshMethod(last_page);
        });


        edtWords.setOnKeyListener((view, keyCode, event) -> {
            // Only the key-down of Enter, numpad Enter or Search runs a search; returning true
            // consumes it, and other keys fall through to the default handling.
            if ((event.getAction() == KeyEvent.ACTION_DOWN)) {
                if ((keyCode == KeyEvent.KEYCODE_ENTER) || (keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER)
                        || (keyCode == KeyEvent.KEYCODE_SEARCH)) {


                    // A new search term always restarts at page 1, because the old page number may
                    // not exist for the new results.
                    query = Objects.requireNonNull(edtWords.getText()).toString().trim();
                    RefreshMethod(1);
                    return true;
                }
            }
            return false;
        });
        // Puts the WORD extra into the field so the box matches what the first search uses.
        edtWords.setText(query);
        RefreshMethod(1);
        edtWords.requestFocus();

    }

    /**
     * Search text sent with each request; it stays empty unless the WORD extra or a submitted
     * search sets it.
     */
    private String query = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_invoice);
        // Any exception during setup shows a dialog and skips the remaining loaders, leaving the
        // screen partly wired.
        try {

            Binding(SplashActivity.class);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

            // Must be assigned before DB_INI and the loaders, which pass curActivity to the
            // session and utility calls.
            curActivity = this;
            session = new LOCAL_SESSION(this);

            DB_INI();

            loadEmpty_Controls();
            loadHeader_Controls();
            loadFooter_Controls();
            loadMain_Controls();
        } catch (Exception e) {
            e.fillInStackTrace();
            ErrorDialog(e.getMessage());
        }


    }


    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Listens for the "network_status" action. From Android 13 the overload that takes a
            // flag is used to register the receiver as exported.
            IntentFilter filter = new IntentFilter("network_status");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(networkStatusReceiver, filter, Context.RECEIVER_EXPORTED);
            } else {
                registerReceiver(networkStatusReceiver, filter);
            }

            // 🧠 Start service to keep checking
            startService(new Intent(this, NetworkCheckService.class));
        } catch (Exception e) {
            e.fillInStackTrace();
            ErrorDialog(e.getMessage());
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Pairs with the registration in onResume, so no icon updates arrive and the check
            // service stops while the screen is paused.
            unregisterReceiver(networkStatusReceiver);
            stopService(new Intent(this, NetworkCheckService.class));
        } catch (Exception e) {
            e.fillInStackTrace();
            ErrorDialog(e.getMessage());
        }
    }

    @Override
    public void onBackPressed() {
        // Out runs first: finish() sends the result set at that moment.
        Out();
        super.onBackPressed();
    }


    /**
     * Stores p in last_page before loading, so a swipe refresh repeats the page most recently
     * requested.
     */
    private void RefreshMethod(int p) {

        last_page = p;

        StatusView(true, "Loading Records...");

        Observable.fromCallable(() -> {
                    // Starts as an empty list, so a failed search still emits a list: onNext shows
                    // the empty form and any message left in ErrorMessage.
                    List<DOCHeader> items = new ArrayList<DOCHeader>();
                    try {

                        // Exceptions from the search are swallowed here and never reach onError; p
                        // and pagemax choose which block of results comes back.
                        items = GLOBAL_SESSION.connection.SearchInvoices_WithSerials(new String[]{}, query, "", p,
                                pagemax, true);
                    } catch (Exception e) {
                        e.fillInStackTrace();
                    }
                    return items;
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<DOCHeader>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull List<DOCHeader> items) {
                        StatusView(false, "");
                        try {
                            // TOTAL_PAGES and PAGE_NUM are read from the shared connection after
                            // the search, so they describe the latest call. When TOTAL_PAGES is 0
                            // or less, the footer shows the item count instead.
                            // Old pager buttons are cleared on every load so they don't pile up
                            // or outlive a query with no pages.
                            vwPager.removeAllViews();
                            if (GLOBAL_SESSION.connection.TOTAL_PAGES > 0) {
                                txtFooter.setText(Utils.fromHtml("<b>" + GLOBAL_SESSION.connection.PAGE_NUM + "/" + GLOBAL_SESSION.connection.TOTAL_PAGES + "</b>"));


                                // Width 200 and the margins are raw pixel values, as
                                // LinearLayout.LayoutParams takes them.
                                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(200,
                                        LinearLayout.LayoutParams.WRAP_CONTENT);
                                layoutParams.setMargins(10, 5, 10, 5);
                                // With one page, or a requested page beyond the total, the footer
                                // is shown but no pager buttons are added.
                                if (GLOBAL_SESSION.connection.TOTAL_PAGES <= 0 || GLOBAL_SESSION.connection.TOTAL_PAGES == 1)
                                    ; // do nothing
                                else if (p > GLOBAL_SESSION.connection.TOTAL_PAGES)
                                    ;//do nothing
                                else {

                                    // Pager buttons: first, previous, current, next, last
                                    int maxpage = p + 2;
                                    // Builds first, previous, current, next and last buttons with
                                    // at most one neighbour on each side. Example: p = 4 and
                                    // TOTAL_PAGES = 6 give "<<" (1), 3, 4, 5 and ">>" (6); p = 1
                                    // and TOTAL_PAGES = 2 give 1, 2 and ">>" (2).
                                    if (p > 1) {
                                        Button btnBegin = new Button(curActivity);
                                        btnBegin.setLayoutParams(layoutParams);
                                        btnBegin.setBackground(curActivity.getResources().getDrawable(R.drawable.button_white));
                                        btnBegin.setTag(1);
                                        btnBegin.setText("<<");
                                        btnBegin.setHint("First Page");
                                        btnBegin.setOnClickListener(v -> {
                                            // setTag stored an autoboxed Integer, so casting the
                                            // tag back to int gives the page to load.
                                            int pagenumber = (int) v.getTag();
                                            RefreshMethod(pagenumber);
                                        });
                                        vwPager.addView(btnBegin);
                                    }


                                    // The loop runs only once, for i = p - 1, and adds that page
                                    // only when it is at least 1.
                                    for (int i = (p - 1); i < p; i++) {
                                        if (i > 0) {
                                            Button btnPrev = new Button(curActivity);
                                            btnPrev.setLayoutParams(layoutParams);
                                            btnPrev.setBackground(curActivity.getResources().getDrawable(R.drawable.button_white));
                                            btnPrev.setTag(i);
                                            btnPrev.setText(String.valueOf(i));
                                            btnPrev.setHint("Page " + i);
                                            btnPrev.setOnClickListener(v -> {
                                                int pagenumber = (int) v.getTag();
                                                RefreshMethod(pagenumber);
                                            });
                                            vwPager.addView(btnPrev);
                                        }
                                    }
                                    // The current page is marked with the button_normal background
                                    // and gets no click listener, so tapping it does nothing.
                                    if (p == GLOBAL_SESSION.connection.TOTAL_PAGES) {
                                        Button btnCur = new Button(curActivity);
                                        btnCur.setLayoutParams(layoutParams);
                                        btnCur.setBackground(curActivity.getResources().getDrawable(R.drawable.button_normal));
                                        btnCur.setTag(p);
                                        btnCur.setText(String.valueOf(p));
                                        btnCur.setHint("Page " + p);

                                        vwPager.addView(btnCur);
                                    } else {
                                        Button btnCur = new Button(curActivity);
                                        btnCur.setLayoutParams(layoutParams);
                                        btnCur.setBackground(curActivity.getResources().getDrawable(R.drawable.button_normal));
                                        btnCur.setTag(p);
                                        btnCur.setText(String.valueOf(p));
                                        btnCur.setHint("Page " + p);

                                        vwPager.addView(btnCur);
                                    }

                                    // maxpage is p + 2, so only p + 1 is considered, and it is
                                    // skipped when it passes TOTAL_PAGES.
                                    for (int i = p + 1; i < maxpage; i++) {
                                        if (i > GLOBAL_SESSION.connection.TOTAL_PAGES) ;
                                        else {
                                            Button btnNext = new Button(curActivity);
                                            btnNext.setLayoutParams(layoutParams);
                                            btnNext.setBackground(curActivity.getResources().getDrawable(R.drawable.button_white));
                                            btnNext.setTag(i);
                                            btnNext.setText(String.valueOf(i));
                                            btnNext.setHint("Page " + i);

                                            btnNext.setOnClickListener(v -> {
                                                int pagenumber = (int) v.getTag();
                                                RefreshMethod(pagenumber);
                                            });
                                            vwPager.addView(btnNext);
                                        }
                                    }
                                    if (p < GLOBAL_SESSION.connection.TOTAL_PAGES) {
                                        Button btnEnd = new Button(curActivity);
                                        btnEnd.setLayoutParams(layoutParams);
                                        btnEnd.setBackground(curActivity.getResources().getDrawable(R.drawable.button_white));
                                        // The last-page button carries TOTAL_PAGES as its tag,
                                        // read when it is clicked.
                                        btnEnd.setTag(GLOBAL_SESSION.connection.TOTAL_PAGES);
                                        btnEnd.setText(">>");
                                        btnEnd.setHint("Last Page");

                                        btnEnd.setOnClickListener(v -> {
                                            int pagenumber = (int) v.getTag();
                                            RefreshMethod(pagenumber);
                                        });
                                        vwPager.addView(btnEnd);
                                    }

                                }
                            } else {
                                txtFooter.setText(Utils.fromHtml("Records <b>" + items.size() + "</b>"));
                            }
                            // A new adapter is made on every load with the session VAT indicator.
                            // The click lambda captures this load's items, so position indexes the
                            // list on screen.
                            objAdapter = new RecyclerDOCHeadersAdapter(items, session.VATINDICATOR);
                            listDoc.setAdapter(objAdapter);
                            objAdapter.setOnClickListner((v, position) -> {


                                DOCHeader objDoc = items.get(position);
                                try {
                                    // A null row or an empty DOCNO is rejected with a dialog, and
                                    // the activity stays open.
                                    if (objDoc == null || objDoc.DOCNO.isEmpty()) {
                                        StatusView(false, "");
                                        ErrorDialog("Invalid Document!!");
                                        return;
                                    }

                                    Intent intent = new Intent();
                                    intent.putExtra("Status", "0");
                                    // The picked header goes back in the DOCHEADER extra with the
                                    // same Status "0" that Out uses.
                                    intent.putExtra("DOCHEADER", objDoc);
                                    setResult(RESULT_OK, intent);
                                    curActivity.finish();
                                } catch (Exception e) {
                                    StatusView(false, "");
                                    ErrorDialog(e.getMessage());
                                }

                            });

                            // The connection's error text is checked after rendering, so a server
                            // message is shown even when some rows were returned.
                            ShowRecords(!items.isEmpty());
                            if (!GLOBAL_SESSION.connection.ErrorMessage.toString().isEmpty()) {
                                ErrorDialog(GLOBAL_SESSION.connection.ErrorMessage.toString());
                            }
                        } catch (Exception e) {
                            // Any failure while building the page hides the list and clears the
                            // loading status before reporting.
                            ShowRecords(false);
                            StatusView(false, "");
                            ErrorDialog(e.getMessage());
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // Since the callable catches its own exceptions, this only handles
                        // failures outside it.
                        StatusView(false, "");
                        ErrorDialog(e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }


    /**
     * Page of the most recent request; swipe refresh reloads it.
     */
    private int last_page = 1;

    private final BroadcastReceiver networkStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null) {
                if (intent.getAction().equalsIgnoreCase("network_status")) {
                    // A missing extra defaults to false, so an incomplete broadcast shows the
                    // crossed-cloud icon.
                    boolean isReachable = intent.getBooleanExtra("server_reachable", false);
                    if (isReachable) {
                        // Server reachable
                        imgLogo.setImageDrawable(curActivity.getResources().getDrawable(R.drawable.cloud));
                    } else {
                        // Server not reachable

                        imgLogo.setImageDrawable(
                                curActivity.getResources().getDrawable(R.drawable.cloud_cross));
                    }
                }
            }
        }
    };
}
