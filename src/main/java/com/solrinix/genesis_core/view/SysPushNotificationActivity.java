package com.solrinix.genesis_core.view;

/** Push Notifications: rows of the app table app_push_notifications. */
public class SysPushNotificationActivity extends AppRecordsActivity {
    public SysPushNotificationActivity() {
        super("app_push_notifications", "Push Notifications");
    }
}
