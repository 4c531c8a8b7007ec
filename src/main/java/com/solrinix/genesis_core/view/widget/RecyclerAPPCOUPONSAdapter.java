/*
 * Shows coupons as RowsAdapter rows. The title is the bold code followed by the amount passed
 * through Utils.formatDecimal with 2, and the body is the description above the from and to dates.
 * Row taps, delete taps and long presses are passed with their position to the listener, and are
 * dropped while no listener is set.
 */
package com.solrinix.genesis_core.view.widget;

import android.view.View;

import com.solrinix.genesis_core.control.Utils;
import com.solrinix.genesis_core.model.APPCOUPONS;

import java.util.List;

public class RecyclerAPPCOUPONSAdapter extends RowsAdapter<APPCOUPONS> {
    /**
     * Null until setOnClickListner is called, which is why every callback checks it first.
     */
    private ClickListener clickListener;

    public RecyclerAPPCOUPONSAdapter(List<APPCOUPONS> items) {
        super(items);
    }

    public void setOnClickListner(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    protected String title(APPCOUPONS item) {
        return "<b>" + item.CODE + "</b> " + Utils.formatDecimal(item.AMOUNT, 2);
    }

    @Override
    protected String body(APPCOUPONS item) {
        return item.DESCRIPTION + "<br/>" + item.FROMDATE + " - " + item.TODATE;
    }

    @Override
    protected void onRowClick(View view, int position) {
        if (clickListener != null) clickListener.onItemClick(view, position);
    }

    @Override
    protected void onRowDelete(View view, int position) {
        if (clickListener != null) clickListener.onItemDeleteClick(view, position);
    }

    @Override
    protected void onRowLongClick(View view, int position) {
        if (clickListener != null) clickListener.onItemLongClick(view, position);
    }

    public interface ClickListener {
        void onItemClick(View view, int position);

        void onItemDeleteClick(View view, int position);

        void onItemLongClick(View view, int position);
    }
}
