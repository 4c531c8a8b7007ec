package com.solrinix.genesis_core;

import com.solrinix.genesis_core.model.Profile;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

/** The tests' ERP database: the profile's database on 127.0.0.1:5432 (user postgres), reloaded from stubs/erp.sql. */
public final class ErpDb {
    private static final String SERVER = "jdbc:postgresql://127.0.0.1:5432/";
    /** The database the app's profile names (src/main/res/values/profile.xml). */
    private static final String DB = database();

    private static String database() {
        try {
            return Files.readString(Path.of("src/main/res/values/profile.xml")).replaceAll("(?s).*\"profile_db_name\"[^>]*>([^<]*)<.*", "$1");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static Profile profile() {
        Profile p = new Profile();
        p.DB_HOST = "127.0.0.1";
        p.DB_PORT = 5432;
        p.Primary_DB_NAME = DB;
        p.DB_USER = "postgres";
        return p;
    }

    /** Creates the database if it is missing and loads stubs/erp.sql into it. */
    public static void reset() throws Exception {
        Class.forName("org.postgresql.Driver");
        try (Connection c = DriverManager.getConnection(SERVER + "postgres", "postgres", ""); Statement st = c.createStatement();
             ResultSet rs = st.executeQuery("SELECT 1 FROM pg_database WHERE datname = '" + DB + "'")) {
            if (!rs.next()) st.execute("CREATE DATABASE " + DB);
        }
        execute(Files.readString(Path.of("stubs/erp.sql")));
    }

    /** Runs statements against the ERP database. */
    public static void execute(String sql) throws Exception {
        try (Connection c = DriverManager.getConnection(SERVER + DB, "postgres", ""); Statement st = c.createStatement()) {
            st.execute(sql);
        }
    }

    /** Runs a one-number query (e.g. a count) against the ERP database. */
    public static int count(String sql) throws Exception {
        try (Connection c = DriverManager.getConnection(SERVER + DB, "postgres", ""); Statement st = c.createStatement();
             ResultSet rs = st.executeQuery(sql)) {
            rs.next();
            return rs.getInt(1);
        }
    }
}
