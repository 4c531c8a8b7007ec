/*
 * Records serial numbers against one trolley line that is passed in the launching intent. onCreate
 * creates the session and database helper, and DB_INI reads the trolley item and prepares the
 * global session. The controls are then bound, and loadMain_Controls ends by calling SetupPage,
 * which loads the user's local parameters off the main thread and calls RefreshMethod on success.
 * RefreshMethod reloads the stored rows and rebinds the list. Typed entries and scanned codes each
 * add one row, up to the trolley item's quantity, and then refresh again. Between onResume and
 * onPause, a broadcast receiver swaps the header cloud icon to match the server reachability that
 * the network service reports.
 */
package com.solrinix.genserialmst.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import com.solrinix.genesis_core.model.MyAppActivity;
import com.solrinix.genesis_core.model.SubTrolleyItem;
import com.solrinix.genesis_core.model.TrolleyItem;
import com.solrinix.genesis_core.services.NetworkCheckService;
import com.solrinix.genserialmst.R;
import com.solrinix.genserialmst.SplashActivity;
import com.solrinix.genserialmst.control.SQLliteDB;
import com.solrinix.genserialmst.view.widget.RecyclerTrolleySubsAdapter;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class TrolleyItemSubsActivity extends MyAppActivity {
    private MyAppActivity curActivity = null;
    private LOCAL_SESSION session;
    private SQLliteDB sDB;
    private TextInputEditText edtStockcode;
    private RecyclerView listDoc;
    private View EmptyView;
    private TextView MessageEmpty;
    TextView txtLogo;

    private ImageView imgLogo;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Replaced by each RefreshMethod call. The quantity cap and the delete positions both read
     * this list, so it must match what the adapter shows.
     */
    private List<SubTrolleyItem> resultItems = new ArrayList<>();
    private TextView edtHeaderDetails;
    /**
     * Stays null unless the intent carries a "TROLLEYITEM" extra. RefreshMethod closes the screen
     * when it is null.
     */
    private TrolleyItem TROLLEY_ITEM = null;

    void Out() {
        curActivity.finish();
    }

    /**
     * Reads the trolley item first, so it is set even when the global session is already prepared.
     */
    void DB_INI() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("TROLLEYITEM"))
                TROLLEY_ITEM = (TrolleyItem) extras.get("TROLLEYITEM");
        }
        // If the current profile already names a non-empty primary database, no initialisation is
        // needed and the method returns. Otherwise the global session is initialised for this app
        // ID and the user's parameters are loaded.
        if (GLOBAL_SESSION.CurrentProfile != null && GLOBAL_SESSION.CurrentProfile.Primary_DB_NAME != null && !GLOBAL_SESSION.CurrentProfile.Primary_DB_NAME.isEmpty()) {
            return;
        }
        GLOBAL_SESSION.ini(curActivity, session.APP_ID);
        GLOBAL_SESSION.LoadLocalParameters(curActivity, session.USERCODE);
    }

    private void loadHeader_Controls() {
        //BINDINGS
        txtLogo = findViewById(R.id.txtHeader);
        // A placeholder title. RefreshMethod replaces it with the sale, GRV or order number.
        txtLogo.setText(Utils.fromHtml("Serials"));
        ImageButton btnOut = findViewById(R.id.btnPower);
        btnOut.setOnClickListener(view -> Out());

        //CHECK NETWORK STATUS
        imgLogo = findViewById(R.id.imgLogo);
        // Sets the icon from a local connectivity check. The network status receiver later updates
        // it from server reachability.
        if (Utils.isNetworkConnected(curActivity))
            imgLogo.setImageDrawable(curActivity.getResources().getDrawable(R.drawable.cloud));
        else
            imgLogo.setImageDrawable(curActivity.getResources().getDrawable(R.drawable.cloud_cross));

        imgLogo.setOnClickListener(view -> Utils.OpenAbout(curActivity, ""));
    }

    void loadEmpty_Controls() {
        EmptyView = findViewById(R.id.EmptyForm);
        MessageEmpty = findViewById(R.id.txtEmpty);
    }

    /**
     * The empty message is reset on every call, and exactly one of the list and the empty view is
     * visible afterwards.
     */
    private void ShowRecords(boolean _Show) {
        MessageEmpty.setText(Utils.fromHtml("No Record Found!!"));
        if (_Show) {
            listDoc.setVisibility(View.VISIBLE);
            EmptyView.setVisibility(View.GONE);
        } else {
            listDoc.setVisibility(View.GONE);
            EmptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs after parameters load, after each added or deleted row, and on swipe. It builds a new
     * adapter every time, so the delete listener always indexes the list it was built with.
     */
    void RefreshMethod() {
        if (TROLLEY_ITEM == null) {
            finish();
            return;
        }

        edtHeaderDetails.setText(Utils.fromHtml(TROLLEY_ITEM.getDescription1()));
        // Loads only the rows whose stock code and link code match this trolley line.
        resultItems = sDB.getTrolleyItemSub(TROLLEY_ITEM.getStockCode(),TROLLEY_ITEM.getLinkCode());
        RecyclerTrolleySubsAdapter adapter = new RecyclerTrolleySubsAdapter(curActivity, resultItems);
        listDoc.setAdapter(adapter);
        // Deletes the stored row by its record ID and then reloads, so both the list and the
        // quantity cap count reflect the removal.
        adapter.setOnDeleteClickListner((view, position) -> {
            SubTrolleyItem item = resultItems.get(position);
            if (item != null)
                sDB.deleteTrolleySub(item.recID);

            RefreshMethod();
        });
        registerForContextMenu(listDoc);
        ShowRecords(!resultItems.isEmpty());

        edtStockcode.requestFocus();

        // Uses the first non-empty number, in this order: sale, GRV, order. For example, an empty
        // DOC_NO and a GRV_NO of "123" give "GRV: 123". If all three are empty, finishAffinity
        // closes this screen and the screens below it in the task, and the title is left
        // unchanged.
        String SelectedTitle = "";
        if (!session.DOC_NO.isEmpty())
            SelectedTitle = "SALE: " + session.DOC_NO;
        else if (!session.GRV_NO.isEmpty())
            SelectedTitle = "GRV: " + session.GRV_NO;
        else if (!session.ORD_NO.isEmpty())
            SelectedTitle = "Order: " + session.ORD_NO;
        else {
            finishAffinity();
            return;
        }

        txtLogo.setText(Utils.fromHtml(SelectedTitle));
    }

    void loadMain_Controls() {
        edtStockcode = findViewById(R.id.edtStockcode);
        listDoc = findViewById(R.id.lstEvents);
        edtHeaderDetails = findViewById(R.id.edtHeaderDetails);
        swipeRefreshLayout = findViewById(R.id.swiperefresh);
        //SET LIST VIEW
        listDoc.setLayoutManager(new LinearLayoutManager(this));
        listDoc.setItemAnimator(new DefaultItemAnimator());
        //END LIST VIEW
        swipeRefreshLayout.setOnRefreshListener(() -> {
            swipeRefreshLayout.setRefreshing(false);
            RefreshMethod();
        });
        edtStockcode.setOnKeyListener((v, keyCode, event) -> {
            // Reacts only to the key-down of Enter or Search, and consumes it so the key-up does
            // not act a second time.
            if ((event.getAction() == KeyEvent.ACTION_DOWN) && ((keyCode == KeyEvent.KEYCODE_ENTER) || (keyCode == KeyEvent.KEYCODE_SEARCH))) {
                EditSerialNumber();
                return true;
            }
            return false;
        });
        // Scanned codes are saved with the same quantity cap and parent fields as typed ones, and
        // the field is cleared for the next scan.
        curActivity.setOnScanListner((code, device) -> {
            // For example, with a quantity of 3 and 3 rows already loaded, this shows an error and
            // saves nothing.
            if (TROLLEY_ITEM.getQuantity() <= resultItems.size()) { ErrorDialog("Maximum Number Of Serial numbers Reached"); return; }
            if (!code.isEmpty()) {
                SubTrolleyItem item=new SubTrolleyItem();
                item.StockCode=TROLLEY_ITEM.getStockCode();
                item.LinkCode=TROLLEY_ITEM.getLinkCode();
                item.Barcode=TROLLEY_ITEM.getBarcode();
                item.Code=code;
                item.Title=TROLLEY_ITEM.getDescription1();
                // PARENT links the serial row to the trolley item's line number.
                item.PARENT=TROLLEY_ITEM.LINENO;
                sDB.updateTrolleyItemSub(item);
                edtStockcode.setText("");
                edtStockcode.requestFocus();
                RefreshMethod();
            } else {
                edtStockcode.setError("Please Enter Serial Number!");
                edtStockcode.requestFocus();
            }
        });

        // Must come after all views are bound, because a successful load calls RefreshMethod,
        // which uses them.
        SetupPage();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        MenuInflater inflater = getMenuInflater();
        // Inflates the same menu for any view registered for a context menu; RefreshMethod
        // registers the list.
        inflater.inflate(R.menu.context_menu_subs, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // A RecyclerView's menu carries no AdapterContextMenuInfo, so there is nothing to act on.
        if (!(item.getMenuInfo() instanceof AdapterView.AdapterContextMenuInfo)) return true;
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) Objects.requireNonNull(item.getMenuInfo());
        int position = info.position;

        int itemId = item.getItemId();
        if (itemId == R.id.delete) {
            SubTrolleyItem selectedLookUp = resultItems.get(position);
            if (selectedLookUp != null) {
                Toast.makeText(this, selectedLookUp.Code, Toast.LENGTH_LONG).show();
            }
        }

        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trolley_item_subs);
        // Any failure while setting up is shown in an error dialog instead of ending the activity.
        try {
            this.Binding(SplashActivity.class);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

            curActivity = this;
            // This database helper serves every load, save and delete on this screen.
            sDB = new SQLliteDB(curActivity);

            session = new LOCAL_SESSION(this);

            DB_INI();
            loadEmpty_Controls();
            loadHeader_Controls();
            loadMain_Controls();
        } catch (Exception ex) {
            ex.fillInStackTrace();
            ErrorDialog(ex.getMessage());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // The registerReceiver overload that takes an export flag exists from API 33. Older
            // versions use the overload without a flag.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(networkStatusReceiver, new IntentFilter("network_status"), Context.RECEIVER_EXPORTED);
            } else {
                registerReceiver(networkStatusReceiver, new IntentFilter("network_status"));
            }
            // The service is started here and stopped in onPause, matching the life of the
            // receiver registration.
            startService(new Intent(this, NetworkCheckService.class));
        } catch (Exception ex) {
            ex.fillInStackTrace();
            ErrorDialog(ex.getMessage());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Matches the registration in onResume, so the receiver is only active while the
            // screen is in the foreground.
            unregisterReceiver(networkStatusReceiver);
            stopService(new Intent(this, NetworkCheckService.class));
        } catch (Exception ex) {
            ex.fillInStackTrace();
            ErrorDialog(ex.getMessage());
        }
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, Out finishes the activity again through curActivity.
        super.onBackPressed();
        Out();
    }

    private final BroadcastReceiver networkStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is compared case-insensitively. A missing "server_reachable" extra counts
            // as unreachable.
            if (intent != null && intent.getAction() != null && intent.getAction().equalsIgnoreCase("network_status")) {
                boolean isServerConnected = intent.getBooleanExtra("server_reachable", false);
                if (isServerConnected)
                    imgLogo.setImageDrawable(curActivity.getResources().getDrawable(R.drawable.cloud));
                else
                    imgLogo.setImageDrawable(curActivity.getResources().getDrawable(R.drawable.cloud_cross));
            }
        }
    };

    /**
     * Shows a wait status, then runs LoadLocalParameters on an IO thread and handles the result on
     * the main thread. Key 0 of the result is the error flag and key 1 is the message.
     */
    private void SetupPage() {
        StatusView(true, "Please Wait..");
        io.reactivex.rxjava3.core.Observable
                .fromCallable(() -> GLOBAL_SESSION.LoadLocalParameters(curActivity, session.USERCODE))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.rxjava3.core.Observer<SparseArray<String>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull SparseArray<String> value) {

                        StatusView(false, "");
                        try {
                            String HasError = value.get(0);
                            String ResultMessage = value.get(1);

                            // Only the flag "0" leads to RefreshMethod. An empty flag or any other
                            // value shows the message instead. A missing flag fails on isEmpty,
                            // and the catch below reports that failure.
                            if (!HasError.isEmpty()) {
                                if (HasError.equalsIgnoreCase("0")) {
                                    RefreshMethod();
                                } else {
                                    ErrorDialog(ResultMessage);
                                }
                            } else {
                                ErrorDialog(ResultMessage);
                            }

                        } catch (Exception ex) {
                            ErrorDialog(ex.getMessage());
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // Clears the wait status before reporting, so the status view does not
                        // stay shown after a failure.
                        StatusView(false, "");
                        ErrorDialog(e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * The manual-entry counterpart of the scan listener. It applies the same quantity cap and
     * parent fields, but takes the code from the text field.
     */
    private void EditSerialNumber() {
        if (TROLLEY_ITEM.getQuantity() <= resultItems.size()) {
            ErrorDialog("Maximum Number Of Serial numbers Reached");
            return;
        }
        // The text is trimmed, so input made only of spaces counts as empty and triggers the field
        // error.
        String _manualCode = Objects.requireNonNull(edtStockcode.getText()).toString().trim();
        if (!_manualCode.isEmpty()) {
            SubTrolleyItem item=new SubTrolleyItem();
            item.StockCode=TROLLEY_ITEM.getStockCode();
            item.LinkCode=TROLLEY_ITEM.getLinkCode();
            item.Barcode=TROLLEY_ITEM.getBarcode();
            item.Code=_manualCode;
            item.Title=TROLLEY_ITEM.getDescription1();
            item.PARENT=TROLLEY_ITEM.LINENO;
            // Stores the row through updateTrolleyItemSub. The field is then cleared and refocused
            // for the next entry, and the list is reloaded so the count used by the cap increases.
            sDB.updateTrolleyItemSub(item);
            edtStockcode.setText("");
            edtStockcode.requestFocus();
            RefreshMethod();
        } else {
            edtStockcode.setError("Please Enter Serial Number!");
            edtStockcode.requestFocus();
        }
    }
}
