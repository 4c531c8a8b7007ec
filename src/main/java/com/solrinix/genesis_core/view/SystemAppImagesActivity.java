package com.solrinix.genesis_core.view;

/** Images: rows of the app table app_images. */
public class SystemAppImagesActivity extends AppRecordsActivity {
    public SystemAppImagesActivity() {
        super("app_images", "Images");
    }
}
