/*
 * Feeds a list of promotions to a spinner by passing the context, row layout, text view id and
 * items straight to ArrayAdapter, which takes each row's text from the item's toString.
 */
package com.solrinix.genesis_core.view.widget;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.solrinix.genesis_core.model.SysAppPromo;

import java.util.List;

/** Spinner of promotions, each shown as "CODE - Description". */
public class spSysAppPromoAdapter extends ArrayAdapter<SysAppPromo> {

    public spSysAppPromoAdapter(Context context, int resource, int textViewResourceId, List<SysAppPromo> items) {
        super(context, resource, textViewResourceId, items);
    }
}
