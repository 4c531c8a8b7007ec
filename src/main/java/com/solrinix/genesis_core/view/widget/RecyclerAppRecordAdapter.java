/*
 * Shows app table records as RowsAdapter rows, with the bold code and description as the title and
 * the value as the body. Row taps and delete taps go with their position to one listener, and long
 * presses are consumed with no action.
 */
package com.solrinix.genesis_core.view.widget;

import android.view.View;

import com.solrinix.genesis_core.model.AppRecord;

import java.util.List;

public class RecyclerAppRecordAdapter extends RowsAdapter<AppRecord> {
    private ClickListener clickListener;

    public RecyclerAppRecordAdapter(List<AppRecord> items) {
        super(items);
    }

    public void setOnClickListner(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    protected String title(AppRecord item) {
        return "<b>" + item.CODE + "</b> " + item.DESCRIPTION;
    }

    @Override
    protected String body(AppRecord item) {
        return item.VALUE;
    }

    @Override
    protected void onRowClick(View view, int position) {
        // The listener is called without a null check, so setOnClickListner must be called before
        // any row can be tapped.
        clickListener.onItemClick(view, position);
    }

    @Override
    protected void onRowDelete(View view, int position) {
        clickListener.onItemDeleteClick(view, position);
    }

    @Override
    protected void onRowLongClick(View view, int position) {}

    public interface ClickListener {
        void onItemClick(View view, int position);

        void onItemDeleteClick(View view, int position);
    }
}
