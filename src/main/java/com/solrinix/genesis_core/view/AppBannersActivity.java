package com.solrinix.genesis_core.view;

/** Banners: rows of the app table app_banners. */
public class AppBannersActivity extends AppRecordsActivity {
    public AppBannersActivity() {
        super("app_banners", "Banners");
    }
}
