package com.solrinix.genesis_core.view;

/** Promotions: rows of the app table app_promotions. */
public class AppPromotionsActivity extends AppRecordsActivity {
    public AppPromotionsActivity() {
        super("app_promotions", "Promotions");
    }
}
