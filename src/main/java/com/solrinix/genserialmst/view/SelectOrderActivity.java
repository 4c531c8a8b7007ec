/*
 * Android screen that lists orders from the shared connection one page at a time and hands the
 * tapped order back to the calling screen as its result. onCreate reads the intent extras, reloads
 * the global session when it has no profile or database name, wires the views, and loads page 1.
 * Searching, swipe refresh and pager buttons all go through RefreshMethod, which runs the search
 * on an IO thread and rebuilds the list, footer and pager on the main thread. A broadcast
 * receiver, registered in onResume and removed in onPause, switches the header logo between two
 * drawables as reachability changes.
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
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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

public class SelectOrderActivity extends MyAppActivity {
    private RecyclerView listDoc;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerDOCHeadersAdapter objAdapter;
    private View EmptyView;
    private TextView MessageEmpty;
    TextView txtFooter;
    private LinearLayout vwPager;
    /**
     * Rows per page, passed to every search call.
     */
    private final int pagemax = 12;
    private TextInputEditText edtWords;
    private ImageView imgLogo;
    private LOCAL_SESSION session;
    /**
     * Set at the start of onCreate, before any helper that uses it for resources, dialogs or
     * finish().
     */
    private MyAppActivity curActivity = null;
    /**
     * Within this class it only picks the header text; tapping a row returns the order either way.
     */
    private boolean SELECTABLE = true;
    /**
     * Search text for every load; it is set from the WORD extra and updated only when the user
     * presses Enter or Search.
     */
    private String query= "";

    /**
     * Page of the last request, so a swipe refresh reloads the same page rather than page 1.
     */
    private int last_page=1;

    /**
     * Returns RESULT_OK with Status "0" but no ORDER extra, so the caller gets a normal result
     * with no order in it.
     */
    void Out(){
        Intent i = new Intent();
        i.putExtra("Status", "0");
        setResult(MyAppActivity.RESULT_OK, i);
        curActivity.finish();
    }

    void DB_INI(){
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("WORD")) {
                query = extras.getString("WORD");
            }
            if (extras.containsKey("SELECTABLE")) {
                SELECTABLE = extras.getBoolean("SELECTABLE");
            }
        }
        // The global profile is only reloaded when it lacks a primary database name; this needs
        // session, so onCreate must create the LOCAL_SESSION first.
        if(GLOBAL_SESSION.CurrentProfile==null || GLOBAL_SESSION.CurrentProfile.Primary_DB_NAME==null || GLOBAL_SESSION.CurrentProfile.Primary_DB_NAME.isEmpty()){
            GLOBAL_SESSION.ini(curActivity, session.APP_ID);
            GLOBAL_SESSION.LoadLocalParameters(curActivity, session.USERCODE);
        }
    }

    void loadFooter_Controls(){
        txtFooter = findViewById(R.id.txtFooter);
    }
    void loadHeader_Controls(){
        ((TextView) findViewById(R.id.txtHeader)).setText(Utils.fromHtml((SELECTABLE ?"Select":"View")+" Order"));
        findViewById(R.id.btnPower).setOnClickListener(v -> Out());

        imgLogo = findViewById(R.id.imgLogo);
        // Only sets the first icon; later changes arrive through networkStatusReceiver.
        if(Utils.isNetworkConnected(curActivity)){
            imgLogo.setImageDrawable(curActivity.getResources().getDrawable(R.drawable.cloud));
        }else{
            imgLogo.setImageDrawable(curActivity.getResources().getDrawable(R.drawable.cloud_cross));
        }
        imgLogo.setOnClickListener(v -> Utils.OpenAbout(curActivity, ""));
    }

    void loadEmpty_Controls(){
        EmptyView = findViewById(R.id.EmptyForm);
        MessageEmpty = findViewById(R.id.txtEmpty);

        ImageView imgEmpty = findViewById(R.id.imgEmpty);
        Utils.DisplayImage(curActivity, GLOBAL_SESSION.Full_IMAGE_URL_360,imgEmpty);
    }

    private void ShowRecords(boolean hasItem){
        // The message text is set on every call, whether or not the list has rows.
        MessageEmpty.setText(Utils.fromHtml("No Record Found!!"));
        if(hasItem){
            listDoc.setVisibility(View.VISIBLE);
            EmptyView.setVisibility(View.GONE);
        }else{
            listDoc.setVisibility(View.GONE);
            EmptyView.setVisibility(View.VISIBLE);
        }
    }

    void loadMain_Controls() {
        try {
            edtWords = findViewById(R.id.edtWords);
            listDoc = findViewById(R.id.lstEvents);
            vwPager = findViewById(R.id.pagePager);

            swipeRefreshLayout = findViewById(R.id.swiperefresh);
            listDoc.setLayoutManager(new LinearLayoutManager(this));
            listDoc.setItemAnimator(new DefaultItemAnimator());

            // The spinner is cleared at once because RefreshMethod shows its own loading status
            // through StatusView.
            swipeRefreshLayout.setOnRefreshListener(() -> {
                swipeRefreshLayout.setRefreshing(false);
                RefreshMethod(last_page);
            });

            edtWords.setOnKeyListener((v, keyCode, event) -> {
                // Only ACTION_DOWN is handled, so one key press starts one search and not a second
                // on key up; returning true consumes the key.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER||keyCode == KeyEvent.KEYCODE_SEARCH)) {
                    query= Objects.requireNonNull(edtWords.getText()).toString().trim();
                    // A new search always restarts at page 1, whatever page was shown.
                    RefreshMethod(1);
                    return true;
                }
                return false;
            });

            // Shows the WORD extra in the box before the first load, so the box and the query
            // field start out the same.
            edtWords.setText(query);
            RefreshMethod(1);
            edtWords.requestFocus();
        } catch (Exception ex) {
            ErrorDialog(ex.getMessage());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the load methods call findViewById.
        setContentView(R.layout.activity_select_order);
        try {
            Binding(SplashActivity.class);
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN
            );
            curActivity = this;
            session = new LOCAL_SESSION(this);
            // Extras are read before the controls load, since the header text and the first query
            // depend on them.
            DB_INI();
            loadEmpty_Controls();
            loadHeader_Controls();
            loadFooter_Controls();
            // Runs last because it starts the first load, whose status and results use the empty
            // view, header and footer controls.
            loadMain_Controls();
        }  catch (Exception ex) {
            ex.fillInStackTrace();
            ErrorDialog(ex.getMessage());
        }
    }

    private final BroadcastReceiver networkStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is compared ignoring case, and other actions are ignored.
            if (intent != null && intent.getAction() != null &&
                    intent.getAction().equalsIgnoreCase("network_status")) {
                // A missing extra defaults to false, so the logo then shows cloud_cross.
                boolean isServerReachable = intent.getBooleanExtra("server_reachable", false);
                if (isServerReachable) {
                    imgLogo.setImageDrawable(curActivity.getResources().getDrawable(R.drawable.cloud));
                }else{
                    imgLogo.setImageDrawable(curActivity.getResources().getDrawable(R.drawable.cloud_cross));
                }
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        try{
            IntentFilter intentFilter = new IntentFilter("network_status");
            // On Tiramisu and later the overload taking a flag is used, with RECEIVER_EXPORTED.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(networkStatusReceiver, intentFilter,  Context.RECEIVER_EXPORTED);
            }else{
                //noinspection UnspecifiedRegisterReceiverFlag
                registerReceiver(networkStatusReceiver, intentFilter);
            }

            // The network check service runs only while this screen is in the foreground; onPause
            // stops it.
            Intent serviceIntent = new Intent(this, NetworkCheckService.class);
            startService(serviceIntent);
        } catch (Exception e) {
            e.fillInStackTrace();
            ErrorDialog(e.getMessage());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try{
            // Undoes the onResume registration; a failure here is shown as a toast, not as a
            // dialog.
            unregisterReceiver(networkStatusReceiver);
            Intent serviceIntent = new Intent(this, NetworkCheckService.class);
            stopService(serviceIntent);
        } catch (Exception e) {
            e.fillInStackTrace();
            Toast.makeText(this,"[onPause]: "+e.getMessage(),Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onBackPressed() {
        // Out runs first: finish() sends the result set at that moment.
        Out();
        super.onBackPressed();
    }

    private void RefreshMethod( int page) {
        last_page=page;

        StatusView(true, "Loading Records...");
        // An empty filter array is sent with every search; only the query text and page vary.
        final String[] param_query = new String[] {};

        // Exceptions from the search are caught inside the callable, so the observable emits an
        // empty list rather than calling onError.
        Observable.fromCallable(() -> {
            List<DOCHeader> ItemsList = new ArrayList<>();
            try {
                // Results for the current value of the query field are fetched on an IO thread;
                // the connection's paging and error fields are read once the list reaches the main
                // thread.
                ItemsList = GLOBAL_SESSION.connection.SearchOrders_WithSerials(param_query, query, "", page, pagemax, true);
            } catch (Exception e) {
                e.fillInStackTrace();
            }
            return ItemsList;
        }).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Observer<List<DOCHeader>>() {
                @Override
                public void onNext(@NonNull List<DOCHeader> list) {
                    StatusView(false, "");
                    try{
                        // With paging info the footer shows "page/total"; with none it shows the
                        // row count of this load.
                        // Old pager buttons go on every load, so none outlive a query with no pages.
                        vwPager.removeAllViews();
                        // TOTAL_PAGES and PAGE_NUM are read from the shared connection after the
                        // search, and the footer shows PAGE_NUM, not the requested page.
                        if(GLOBAL_SESSION.connection.TOTAL_PAGES>0) {
                            txtFooter.setText(Utils.fromHtml("<b>" + GLOBAL_SESSION.connection.PAGE_NUM + "/" + GLOBAL_SESSION.connection.TOTAL_PAGES + "</b>"));
                            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(200, ViewGroup.LayoutParams.WRAP_CONTENT);
                            lp.setMargins(10, 5, 10, 5);
                            // The pager is only built when there is more than one page and the
                            // requested page is in range; with TOTAL_PAGES 1 the footer reads 1/1
                            // and no buttons appear.
                            if (GLOBAL_SESSION.connection.TOTAL_PAGES > 0 && GLOBAL_SESSION.connection.TOTAL_PAGES != 1 && page <= GLOBAL_SESSION.connection.TOTAL_PAGES) {
                                // Caps the next-page loop at one button: for page 3, d runs only
                                // for 4.
                                int maxpage = page + 2;
                                // Example with TOTAL_PAGES 5 and page 3: the buttons are << (tag
                                // 1), 2, 3 (current), 4 and >> (tag 5); on page 1 they are 1, 2
                                // and >>.
                                if (page > 1) {
                                    Button btnBegin = new Button(curActivity);
                                    btnBegin.setLayoutParams(lp);
                                    btnBegin.setBackground(curActivity.getResources().getDrawable(R.drawable.button_white));
                                    btnBegin.setTag(1);
                                    btnBegin.setText("<<");
                                    btnBegin.setHint("First Page");
                                    btnBegin.setOnClickListener(v -> {
                                        int pagenumber = (int) v.getTag();
                                        RefreshMethod(pagenumber);
                                    });
                                    vwPager.addView(btnBegin);

                                    // Runs once, for c = page - 1, which is always at least 1 here
                                    // because page > 1.
                                    for (int c = page - 1; c < page; c++) {
                                        if (c > 0) {
                                            Button btnPrev = new Button(curActivity);
                                            btnPrev.setLayoutParams(lp);
                                            btnPrev.setBackground(curActivity.getResources().getDrawable(R.drawable.button_white));
                                            btnPrev.setTag(c);
                                            btnPrev.setText(String.valueOf(c));
                                            btnPrev.setHint("Page " + c);
                                            btnPrev.setOnClickListener(v -> {
                                                int pagenumber = (int) v.getTag();
                                                RefreshMethod(pagenumber);
                                            });
                                            vwPager.addView(btnPrev);
                                        }
                                    }

                                    // The current page uses button_normal and has no click
                                    // listener, so tapping it does nothing; the other buttons use
                                    // button_white.
                                    if (page == GLOBAL_SESSION.connection.TOTAL_PAGES) {
                                        Button btnCur = new Button(curActivity);
                                        btnCur.setLayoutParams(lp);
                                        btnCur.setBackground(curActivity.getResources().getDrawable(R.drawable.button_normal));
                                        btnCur.setTag(page);
                                        btnCur.setText(String.valueOf(page));
                                        btnCur.setHint("Page " + page);
                                        vwPager.addView(btnCur);
                                    } else {
                                        Button btnCur = new Button(curActivity);
                                        btnCur.setLayoutParams(lp);
                                        btnCur.setBackground(curActivity.getResources().getDrawable(R.drawable.button_normal));
                                        btnCur.setTag(page);
                                        btnCur.setText(String.valueOf(page));
                                        btnCur.setHint("Page " + page);
                                        vwPager.addView(btnCur);
                                    }
                                } else {
                                    // Page 1 has no first or previous buttons, just the current
                                    // page.
                                    Button btnCur = new Button(curActivity);
                                    btnCur.setLayoutParams(lp);
                                    btnCur.setBackground(curActivity.getResources().getDrawable(R.drawable.button_normal));
                                    btnCur.setTag(page);
                                    btnCur.setText(String.valueOf(page));
                                    btnCur.setHint("Page " + page);
                                    vwPager.addView(btnCur);
                                }

                                for (int d = page + 1; d < maxpage; d++) {
                                    // On the last page, d exceeds TOTAL_PAGES, so no next button
                                    // is added.
                                    if (d <= GLOBAL_SESSION.connection.TOTAL_PAGES) {
                                        Button btnNext = new Button(curActivity);
                                        btnNext.setLayoutParams(lp);
                                        btnNext.setBackground(curActivity.getResources().getDrawable(R.drawable.button_white));
                                        btnNext.setTag(d);
                                        btnNext.setText(String.valueOf(d));
                                        btnNext.setHint("Page " + d);
                                        btnNext.setOnClickListener(v -> {
                                            int pagenumber = (int) v.getTag();
                                            RefreshMethod(pagenumber);
                                        });
                                        vwPager.addView(btnNext);
                                    }
                                }
                                // The >> button carries TOTAL_PAGES as its tag, so tapping it
                                // loads the last page.
                                if (page < GLOBAL_SESSION.connection.TOTAL_PAGES) {
                                    Button btnEnd = new Button(curActivity);
                                    btnEnd.setLayoutParams(lp);
                                    btnEnd.setBackground(curActivity.getResources().getDrawable(R.drawable.button_white));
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
                        }else{
                            txtFooter.setText(Utils.fromHtml( "Records <b>" + list.size()+ "</b>"));
                        }

                        // A new adapter is built on every load, and the click handler below reads
                        // from this load's list by position.
                        objAdapter = new RecyclerDOCHeadersAdapter(list,session.VATINDICATOR);
                        listDoc.setAdapter(objAdapter);
                        objAdapter.setOnClickListner((v, pos) -> {
                            DOCHeader item = list.get(pos);
                            try {
                                // Only an item with a non-empty DOCNO is returned; a null DOCNO
                                // throws and is reported by the catch below.
                                if(item!=null && !item.DOCNO.isEmpty()){
                                    Intent resultIntent = new Intent();
                                    // Same Status as Out; callers can tell a pick apart by the
                                    // ORDER extra.
                                    resultIntent.putExtra("Status", "0");
                                    resultIntent.putExtra("ORDER", item);
                                    setResult(MyAppActivity.RESULT_OK, resultIntent);
                                    curActivity.finish();
                                }else{
                                    StatusView(false, "");
                                    ErrorDialog("Invalid Document!!");
                                }
                            } catch (Exception e) {
                                StatusView(false, "");
                                ErrorDialog(e.getMessage());
                            }
                        });

                        // Runs after the adapter is set, so the list is filled before it becomes
                        // visible.
                        ShowRecords(!list.isEmpty());
                        // A connection error message is shown even when rows came back, so a
                        // failed search shows the empty view and the error dialog together.
                        if(!GLOBAL_SESSION.connection.ErrorMessage.toString().isEmpty()){
                            ErrorDialog(GLOBAL_SESSION.connection.ErrorMessage.toString());
                        }
                    } catch (Exception e) {
                        // Any failure while rebuilding hides the list and shows the empty view.
                        ShowRecords(false);
                        StatusView(false, "");
                        ErrorDialog(e.getMessage());
                    }
                }
                @Override
                public void onSubscribe(@NonNull Disposable d) { }

                @Override
                public void onError(@NonNull Throwable e) {
                    // Clears the loading status so the screen is not left showing "Loading
                    // Records..." after a failure.
                    StatusView(false, "");
                    ErrorDialog(e.getMessage());
                }

                @Override
                public void onComplete() { }
            });
    }

}
