/*
 * Keeps one SQLite table, SYSBRSHARE, whose primary key allows one row per company and branch
 * pair. saveSYSBRSHARE writes that row at sign-in and getSYSBRSHARE reads it back. The helper
 * opens the database on the first get or save.
 */
package com.solrinix.genesis_core.control;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solrinix.genesis_core.model.SYSBRSHARE;

/**
 * The core library's local store: the branch-share settings of the signed-in user's branch, saved
 * at sign-in and read by LoadLocalParameters and getSYSBRSHARE.
 */
public class LocalDB extends SQLiteOpenHelper {

    public LocalDB(Context context) {
        // Version 1 with an empty onUpgrade: raising the version would leave the existing table as
        // it is.
        super(context, "genesis_core.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE SYSBRSHARE (CO TEXT NOT NULL, BRANCH TEXT NOT NULL, SHSTK TEXT NOT NULL, PRIMARY KEY (CO, BRANCH))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}

    public SYSBRSHARE getSYSBRSHARE(String company, String branch) {
        try (Cursor c = getReadableDatabase().rawQuery("SELECT SHSTK FROM SYSBRSHARE WHERE CO = ? AND BRANCH = ?", new String[]{company, branch})) {
            // No matching row gives null, which LoadLocalParameters reports as "808".
            if (!c.moveToFirst()) return null;
            SYSBRSHARE share = new SYSBRSHARE();
            share.CO = company;
            share.BRANCH = branch;
            // CO and BRANCH are copied from the arguments; only SHSTK is read from the row.
            share.SHSTK = c.getString(0);
            return share;
        }
    }

    public void saveSYSBRSHARE(SYSBRSHARE share) {
        ContentValues values = new ContentValues();
        values.put("CO", share.CO);
        values.put("BRANCH", share.BRANCH);
        values.put("SHSTK", share.SHSTK);
        // CONFLICT_REPLACE swaps in the new row when that CO and BRANCH already exist, so signing
        // in again refreshes the stored setting instead of failing on the key.
        getWritableDatabase().insertWithOnConflict("SYSBRSHARE", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
