package com.solrinix.genesis_core.model;

/** The ERP server profile (GLOBAL_SESSION.CurrentProfile). */
public class Profile {
    public String ServerCode = "", Primary_DB_NAME = "", DB_HOST = "", DB_USER = "", DB_PASSWORD = "";
    public int DB_PORT;
}
