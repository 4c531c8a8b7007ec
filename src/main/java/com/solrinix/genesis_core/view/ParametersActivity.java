package com.solrinix.genesis_core.view;

/** Parameters: rows of the app table app_parameters. */
public class ParametersActivity extends AppRecordsActivity {
    public ParametersActivity() {
        super("app_parameters", "Parameters");
    }
}
