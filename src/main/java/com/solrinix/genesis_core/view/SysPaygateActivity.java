package com.solrinix.genesis_core.view;

/** Payment Gateways: rows of the app table app_paygate. */
public class SysPaygateActivity extends AppRecordsActivity {
    public SysPaygateActivity() {
        super("app_paygate", "Payment Gateways");
    }
}
