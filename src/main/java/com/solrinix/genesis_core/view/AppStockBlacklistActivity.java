package com.solrinix.genesis_core.view;

/** Stock Blacklist: rows of the app table app_stock_blacklist. */
public class AppStockBlacklistActivity extends AppRecordsActivity {
    public AppStockBlacklistActivity() {
        super("app_stock_blacklist", "Stock Blacklist");
    }
}
