/*
 * Shows widgets as RowsAdapter rows, titled with the line number and description, with the type,
 * the layout and any parameter in the body. Besides forwarding taps, delete taps and long presses
 * to an optional listener, it supports drag reordering: swapItems changes the shared list, moves
 * the row on screen and then reports the move.
 */
package com.solrinix.genesis_core.view.widget;

import android.view.View;

import com.solrinix.genesis_core.model.SysAppWidget;

import java.util.Collections;
import java.util.List;

public class RecyclerSysAppWidgetAdapter extends RowsAdapter<SysAppWidget> {
    private ClickListener clickListener;

    public RecyclerSysAppWidgetAdapter(List<SysAppWidget> items) {
        super(items);
    }

    public void setOnClickListner(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /** Moves a dragged row onto its neighbour and tells the listener, which saves the new order. */
    public void swapItems(int fromPosition, int toPosition) {
        // Swaps within the same list the adapter was given, so the caller's list sees the new
        // order. Both positions must lie inside the list, or Collections.swap throws
        // IndexOutOfBoundsException.
        Collections.swap(items, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        // The listener is told after the list and screen already show the new order.
        if (clickListener != null) clickListener.onMovedItem(fromPosition, toPosition);
    }

    @Override
    protected String title(SysAppWidget item) {
        return "<b>" + item.LINE + ". " + item.DESCRIPTION + "</b>";
    }

    @Override
    protected String body(SysAppWidget item) {
        // For example, TYPE "A", LAYOUT "B" and an empty PARAM give "A / B", while PARAM "C" gives
        // "A / B / C". PARAM must not be null.
        return item.TYPE + " / " + item.LAYOUT + (item.PARAM.isEmpty() ? "" : " / " + item.PARAM);
    }

    @Override
    protected void onRowClick(View view, int position) {
        if (clickListener != null) clickListener.onItemClick(view, position);
    }

    @Override
    protected void onRowDelete(View view, int position) {
        if (clickListener != null) clickListener.onDeleteClick(view, position);
    }

    @Override
    protected void onRowLongClick(View view, int position) {
        if (clickListener != null) clickListener.onItemLongClick(view, position);
    }

    public interface ClickListener {
        void onItemClick(View view, int position);

        void onDeleteClick(View view, int position);

        void onMovedItem(int fromPosition, int toPosition);

        void onItemLongClick(View view, int position);
    }
}
