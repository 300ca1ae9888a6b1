/*
 * Opens the app's SQLite file at schema version 3 and hands both first creation and later upgrades
 * to PasswordsTableQueries.updateDatabase, which runs every schema step above the stored version.
 */
package ru.lanlelin.e1em.simplepasswordskeeper.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PasswordKeeperDatabaseHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "passwords_manager.db";
    private static final int DB_VERSION = 3;

    public PasswordKeeperDatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // Starting from version 0 runs all three schema steps, so a fresh install ends with the
        // same table as a fully upgraded one.
        PasswordsTableQueries.updateDatabase(db,0,DB_VERSION);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        PasswordsTableQueries.updateDatabase(db,oldVersion, DB_VERSION);
    }
}
