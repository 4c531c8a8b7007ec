/*
 * Drives a back-office screen for one server table. onCreate wires the views and loads the list,
 * RefreshMethod fetches the rows on an I/O thread, and ShowRecords rebuilds the adapter on the
 * main thread. A tap on a row opens EditRecord's dialog, and a delete tap calls removeAppRecord.
 * Saves and deletes both go through Run, which reloads the whole list when the server reports
 * success. Each subclass fixes the table name and title through the constructor.
 */
package com.solrinix.genesis_core.view;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;
import com.solrinix.genesis_core.R;
import com.solrinix.genesis_core.control.GLOBAL_SESSION;
import com.solrinix.genesis_core.control.LOCAL_SESSION;
import com.solrinix.genesis_core.control.Utils;
import com.solrinix.genesis_core.model.AppRecord;
import com.solrinix.genesis_core.model.MyAppActivity;
import com.solrinix.genesis_core.view.widget.RecyclerAppRecordAdapter;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.Callable;

/**
 * Lists, adds, edits and deletes the rows (code, description, value) of one of the app's tables on
 * the server; each back-office record screen gives it its table and title.
 */
public abstract class AppRecordsActivity extends MyAppActivity {
    /**
     * table is passed to every server call; title is used only for the header.
     */
    private final String table, title;
    private RecyclerView listDoc;
    /**
     * Shown in place of the list when the server returns no rows.
     */
    private View EmptyView;

    protected AppRecordsActivity(String table, String title) {
        this.table = table;
        this.title = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_records);
        Binding(null);
        // When the global session reports that it needs a restart, it is set up again from the
        // locally stored APP_ID before the first load below uses its connection.
        if (GLOBAL_SESSION.NeedsRestart()) GLOBAL_SESSION.ini(this, new LOCAL_SESSION(this).APP_ID);
        ((TextView) findViewById(R.id.txtHeader)).setText(Utils.fromHtml("<b>" + title + "</b>"));
        findViewById(R.id.btnBack).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.txtEmpty)).setText(Utils.fromHtml("No Record Found!!"));
        EmptyView = findViewById(R.id.EmptyForm);
        listDoc = findViewById(R.id.lstEvents);
        listDoc.setLayoutManager(new LinearLayoutManager(this));
        SwipeRefreshLayout swipeRefreshLayout = findViewById(R.id.swiperefresh);
        swipeRefreshLayout.setOnRefreshListener(() -> {
            // The swipe spinner is switched off at once, because StatusView shows the loading
            // state instead.
            swipeRefreshLayout.setRefreshing(false);
            RefreshMethod();
        });
        FloatingActionButton btnAdd = findViewById(R.id.btnAdd);
        // A blank record opens the same dialog as an edit, in add mode.
        btnAdd.setOnClickListener(v -> EditRecord(new AppRecord()));
        RefreshMethod();
    }

    void RefreshMethod() {
        StatusView(true, "Loading Records...");
        // The fetch runs on an I/O thread and the result comes back on the main thread. A thrown
        // error clears the status and is shown in a dialog.
        Observable.fromCallable(() -> GLOBAL_SESSION.connection.GetAppRecords(table))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::ShowRecords, e -> {
                    StatusView(false, "");
                    ErrorDialog(e.getMessage());
                });
    }

    private void ShowRecords(List<AppRecord> items) {
        StatusView(false, "");
        RecyclerAppRecordAdapter adapter = new RecyclerAppRecordAdapter(items);
        adapter.setOnClickListner(new RecyclerAppRecordAdapter.ClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                EditRecord(items.get(position));
            }

            @Override
            public void onItemDeleteClick(View view, int position) {
                int recId = items.get(position).RECID;
                // recId is read before the async call, so the row to delete is fixed at tap time.
                // Nothing extra is done on success, because Run reloads the list and the row
                // disappears.
                Run(() -> GLOBAL_SESSION.connection.removeAppRecord(table, recId), () -> {});
            }
        });
        listDoc.setAdapter(adapter);
        // An empty list hides the recycler and shows the empty view, and the reverse for any rows.
        listDoc.setVisibility(items.isEmpty() ? View.GONE : View.VISIBLE);
        EmptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        // The connection can hold an error text even when a list came back, so that text is shown
        // after the list is drawn.
        if (!GLOBAL_SESSION.connection.ErrorMessage.toString().isEmpty())
            ErrorDialog(GLOBAL_SESSION.connection.ErrorMessage.toString());
    }

    /** The add/edit dialog; a row with RECID 0 is new. */
    private void EditRecord(AppRecord record) {
        // Kept in dialogX so the save callback can dismiss it after a successful save.
        dialogX = new BoldDialog(this, Gravity.CENTER);
        dialogX.setContentView(R.layout.dialog_edit_record);
        ((TextView) dialogX.findViewById(R.id.title)).setText(record.RECID == 0 ? "New" : "Edit");
        TextInputEditText edtCode = dialogX.findViewById(R.id.edtCode);
        TextInputEditText edtDesc = dialogX.findViewById(R.id.edtDesc);
        TextInputEditText edtValue = dialogX.findViewById(R.id.edtValue);
        edtCode.setText(record.CODE);
        edtDesc.setText(record.DESCRIPTION);
        edtValue.setText(record.VALUE);
        dialogX.findViewById(R.id.btnClose).setOnClickListener(v -> dialogX.dismiss());
        dialogX.findViewById(R.id.button).setOnClickListener(v -> {
            AppRecord changed = new AppRecord();
            // RECID is carried over unchanged; the dialog treats 0 as a new row.
            changed.RECID = record.RECID;
            changed.CODE = Objects.requireNonNull(edtCode.getText()).toString().trim();
            changed.DESCRIPTION = Objects.requireNonNull(edtDesc.getText()).toString().trim();
            changed.VALUE = Objects.requireNonNull(edtValue.getText()).toString().trim();
            // Only the code is required. An empty code marks the field and returns with the dialog
            // still open, while description and value may be empty.
            if (changed.CODE.isEmpty()) {
                edtCode.setError("Please enter a code");
                return;
            }
            // The dialog is dismissed only on success, because Run calls done only then. A failed
            // save keeps the dialog and the typed text.
            Run(() -> GLOBAL_SESSION.connection.saveAppRecord(table, changed), () -> dialogX.dismiss());
        });
        dialogX.show();
    }

    /** Runs a server call off the main thread; on "0" it runs done and reloads, else shows the error. */
    private void Run(Callable<SparseArray<String>> call, Runnable done) {
        StatusView(true, "Please Wait...");
        Observable.fromCallable(call)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    StatusView(false, "");
                    // Key 0 of the result holds the status and key 1 the message. For example,
                    // {0:"0"} closes and reloads, while {0:"1", 1:"Duplicate"} shows "Duplicate"
                    // and leaves everything as it was.
                    if (!Utils.Number_Map_String(result, 0).equals("0")) {
                        ErrorDialog(Utils.Number_Map_String(result, 1));
                        return;
                    }
                    done.run();
                    // Reloading after each successful change keeps the list matching the server.
                    RefreshMethod();
                }, e -> {
                    StatusView(false, "");
                    ErrorDialog(e.getMessage());
                });
    }
}
