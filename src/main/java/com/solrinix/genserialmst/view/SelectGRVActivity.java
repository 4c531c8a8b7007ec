/*
 * Lets the user search GRVs through SearchGRV_WithSerials page by page and pick one. onCreate
 * restores the session if needed, wires up search, refresh and the pager, and loads page 1.
 * RefreshMethod fetches a page on an I/O thread, and ShowPage draws the list, footer and pager
 * buttons from the connection's page counters. While the screen is in the foreground it runs
 * NetworkCheckService and switches the cloud icon on each broadcast. Back and the power button
 * both leave through Out.
 */
package com.solrinix.genserialmst.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.textfield.TextInputEditText;
import com.solrinix.genesis_core.control.GLOBAL_SESSION;
import com.solrinix.genesis_core.control.LOCAL_SESSION;
import com.solrinix.genesis_core.control.Utils;
import com.solrinix.genesis_core.model.MyAppActivity;
import com.solrinix.genesis_core.model.STKGRVHeader;
import com.solrinix.genesis_core.services.NetworkCheckService;
import com.solrinix.genserialmst.R;
import com.solrinix.genserialmst.SplashActivity;
import com.solrinix.genserialmst.view.widget.RecyclerGRVHeadersAdapter;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Lists the GRVs with serial-tracked lines one page at a time, and returns the tapped one to the
 * caller as the "STKGRVHEADER" extra, with "Status" set to "0" and RESULT_OK.
 */
public class SelectGRVActivity extends MyAppActivity {
    /**
     * Page size sent with every search: 12 rows per page.
     */
    private final int pagemax = 12;
    /**
     * Starts from the WORD extra if one is given, and is replaced whenever Enter or Search is
     * pressed.
     */
    private String query = "";
    /**
     * Remembered so that pull-to-refresh reloads the page being viewed rather than page 1.
     */
    private int last_page = 1;
    private TextView txtFooter, MessageEmpty;
    private View EmptyView;
    private ImageView imgLogo;
    private LinearLayout vwPager;
    private RecyclerView listDoc;

    /**
     * Receives broadcasts only between onResume and onPause; imgLogo is already set by onCreate
     * before the first one can arrive.
     */
    private final BroadcastReceiver networkStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra counts as unreachable.
            imgLogo.setImageResource(intent.getBooleanExtra("server_reachable", false) ? R.drawable.cloud : R.drawable.cloud_cross);
        }
    };

    /** Leaves with "Status" "0" and no GRV. */
    void Out() {
        // Unlike a pick, this result carries no STKGRVHEADER extra.
        setResult(RESULT_OK, new Intent().putExtra("Status", "0"));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_invoice);
        try {
            Binding(SplashActivity.class);
            LOCAL_SESSION session = new LOCAL_SESSION(this);
            // The session and the stored user's local parameters are restored before the first
            // search uses the connection.
            if (GLOBAL_SESSION.NeedsRestart()) {
                GLOBAL_SESSION.ini(this, session.APP_ID);
                GLOBAL_SESSION.LoadLocalParameters(this, session.USERCODE);
            }
            if (getIntent().hasExtra("WORD")) query = getIntent().getStringExtra("WORD");
            ((TextView) findViewById(R.id.txtHeader)).setText(Utils.fromHtml("Select GRV"));
            findViewById(R.id.btnPower).setOnClickListener(v -> Out());
            imgLogo = findViewById(R.id.imgLogo);
            // The starting icon reflects device connectivity until the first broadcast replaces it
            // with the server check.
            imgLogo.setImageResource(Utils.isNetworkConnected(this) ? R.drawable.cloud : R.drawable.cloud_cross);
            imgLogo.setOnClickListener(v -> Utils.OpenAbout(this, ""));
            txtFooter = findViewById(R.id.txtFooter);
            EmptyView = findViewById(R.id.EmptyForm);
            MessageEmpty = findViewById(R.id.txtEmpty);
            vwPager = findViewById(R.id.pagePager);
            listDoc = findViewById(R.id.lstEvents);
            listDoc.setLayoutManager(new LinearLayoutManager(this));
            SwipeRefreshLayout swipeRefreshLayout = findViewById(R.id.swiperefresh);
            swipeRefreshLayout.setOnRefreshListener(() -> {
                swipeRefreshLayout.setRefreshing(false);
                RefreshMethod(last_page);
            });
            TextInputEditText edtWords = findViewById(R.id.edtWords);
            edtWords.setOnKeyListener((view, keyCode, event) -> {
                // Only a key-down of Enter, numpad Enter or Search starts a search. Other keys
                // return false so the field still handles normal typing.
                if (event.getAction() != KeyEvent.ACTION_DOWN || (keyCode != KeyEvent.KEYCODE_ENTER
                        && keyCode != KeyEvent.KEYCODE_NUMPAD_ENTER && keyCode != KeyEvent.KEYCODE_SEARCH)) return false;
                query = Objects.requireNonNull(edtWords.getText()).toString().trim();
                // Each new search starts again at page 1.
                RefreshMethod(1);
                return true;
            });
            // Puts the WORD extra in the box so the user sees what the first search used.
            edtWords.setText(query);
            RefreshMethod(1);
        } catch (Exception e) {
            // Any setup failure is shown in a dialog while the screen stays open.
            ErrorDialog(e.getMessage());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause, so the icon updates only while visible.
        // Starting the service on each resume keeps its single schedule.
        ContextCompat.registerReceiver(this, networkStatusReceiver, new IntentFilter("network_status"), ContextCompat.RECEIVER_EXPORTED);
        startService(new Intent(this, NetworkCheckService.class));
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(networkStatusReceiver);
        // Stopping the service on pause ends the background checks until the next resume.
        stopService(new Intent(this, NetworkCheckService.class));
    }

    @Override
    public void onBackPressed() {
        Out();
    }

    /** Loads page p (1-based) of the search off the main thread. */
    private void RefreshMethod(int p) {
        // Stored before loading, so a refresh repeats this page even if the load fails.
        last_page = p;
        StatusView(true, "Loading Records...");
        // A failed search becomes an empty page, which ShowPage shows with the empty view and any
        // ErrorMessage the connection holds.
        Observable.fromCallable(() -> GLOBAL_SESSION.connection.SearchGRV_WithSerials(new String[]{}, query, "", p, pagemax, true))
                .onErrorReturnItem(new ArrayList<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::ShowPage, e -> {
                    StatusView(false, "");
                    ErrorDialog(e.getMessage());
                });
    }

    private void ShowPage(List<STKGRVHeader> items) {
        StatusView(false, "");
        // The page counters come from the connection, not from the list.
        int pages = GLOBAL_SESSION.connection.TOTAL_PAGES, p = GLOBAL_SESSION.connection.PAGE_NUM;
        // For example, 5 pages while on page 2 shows "2/5"; 0 pages with 7 rows shows "Records 7".
        txtFooter.setText(Utils.fromHtml(pages > 0 ? "<b>" + p + "/" + pages + "</b>" : "Records <b>" + items.size() + "</b>"));
        vwPager.removeAllViews();
        // For example, page 1 of 3 gives [1][>>], page 2 gives [<<][2][>>] and page 3 gives
        // [<<][3]. A single page gets no buttons.
        if (pages > 1) {
            if (p > 1) AddPageButton("<<", p - 1, R.drawable.button_white);
            AddPageButton(String.valueOf(p), 0, R.drawable.button_normal);
            if (p < pages) AddPageButton(">>", p + 1, R.drawable.button_white);
        }
        RecyclerGRVHeadersAdapter adapter = new RecyclerGRVHeadersAdapter(items);
        listDoc.setAdapter(adapter);
        adapter.setOnClickListner((v, position) -> {
            STKGRVHeader grv = items.get(position);
            // A null entry or an empty GRV number is refused, and the screen stays open.
            if (grv == null || grv.GRVno.isEmpty()) {
                ErrorDialog("Invalid Document!!");
                return;
            }
            // Passing the header as an extra requires STKGRVHeader to be Serializable or
            // Parcelable.
            setResult(RESULT_OK, new Intent().putExtra("Status", "0").putExtra("STKGRVHEADER", grv));
            finish();
        });
        MessageEmpty.setText(Utils.fromHtml("No Record Found!!"));
        listDoc.setVisibility(items.isEmpty() ? View.GONE : View.VISIBLE);
        EmptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        if (!GLOBAL_SESSION.connection.ErrorMessage.toString().isEmpty())
            ErrorDialog(GLOBAL_SESSION.connection.ErrorMessage.toString());
    }

    /** A pager button that loads the given page; 0 marks the current page, which has no action. */
    private void AddPageButton(String text, int page, int background) {
        Button button = new Button(this);
        // The width and margins are raw pixels, so the buttons are 200 px wide on every screen
        // density.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(200, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(10, 5, 10, 5);
        button.setLayoutParams(layoutParams);
        button.setBackgroundResource(background);
        button.setText(text);
        // The current page is passed as 0, so its button gets no click action.
        if (page > 0) button.setOnClickListener(v -> RefreshMethod(page));
        vwPager.addView(button);
    }
}
