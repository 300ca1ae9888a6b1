/*
 * Holds the PASSWORDS table's schema and the static SQL helpers that the screens call with a
 * database they have already opened. updateDatabase builds the table step by step by version. The
 * insert, update and delete helpers write rows through the column constants. getPasswordData reads
 * a row into a Password by column position, so callers must query name, login, password, category
 * and remark in that order.
 */
package ru.lanlelin.e1em.simplepasswordskeeper.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListAdapter;
import android.widget.SimpleCursorAdapter;

import ru.lanlelin.e1em.simplepasswordskeeper.model.Password;

public class PasswordsTableQueries {

    public static final String TABLE_NAME = "PASSWORDS";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_CATEGORY = "CATEGORY";
    public static final String COLUMN_NAME = "NAME";
    public static final String COLUMN_LOGIN = "LOGIN";
    public static final String COLUMN_PASSWORD = "PASSWORD";
    public static final String COLUMN_REMARK = "REMARK";

    /**
     * Each step runs when the stored version is below that step's number: a new database (0) runs
     * all three in order, while one at version 2 runs only the last. newVersion is not read. A new
     * step must go at the end, guarded by the next number.
     */
    static void updateDatabase(SQLiteDatabase db, int oldVersion, int newVersion) {

        if (oldVersion < 1) {
            db.execSQL("CREATE TABLE " + TABLE_NAME + " (" +
                    COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    COLUMN_NAME + " TEXT NOT NULL, " +
                    COLUMN_LOGIN + " TEXT, " +
                    COLUMN_PASSWORD + " TEXT NOT NULL" +
                    ");");
        }
        if (oldVersion < 2) {
            // NOT NULL needs a DEFAULT here, so rows that already exist get 'NO CATEGORY' when the
            // column is added.
            db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_CATEGORY +
                    " TEXT NOT NULL DEFAULT 'NO CATEGORY';");
        }
        if (oldVersion < 3) {
            db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_REMARK + " TEXT;");
        }
    }

    /**
     * A null login or remark is stored as NULL. A null name or password breaks the NOT NULL
     * constraint, and the row id or -1 that insert returns is discarded.
     */
    public static void insertPassword(SQLiteDatabase database, String name, String login,
                                String password, String category, String remark) {

        ContentValues passwordValues = new ContentValues();
        passwordValues.put(COLUMN_NAME, name);
        passwordValues.put(COLUMN_LOGIN, login);
        passwordValues.put(COLUMN_PASSWORD, password);
        passwordValues.put(COLUMN_CATEGORY, category);
        passwordValues.put(COLUMN_REMARK, remark);
        database.insert(TABLE_NAME, null, passwordValues);
    }

    public static void updatePassword(SQLiteDatabase database, String name, String login,
                                String password, String category, String remark, long passwordId ) {

        ContentValues passwordValues = new ContentValues();
            passwordValues.put(COLUMN_NAME, name);
            passwordValues.put(COLUMN_LOGIN, login);
            passwordValues.put(COLUMN_PASSWORD, password);
            passwordValues.put(COLUMN_CATEGORY, category);
            passwordValues.put(COLUMN_REMARK, remark);
            // Every column is overwritten, not only the changed ones. An id with no row matches
            // nothing and changes nothing.
            database.update(TABLE_NAME, passwordValues, COLUMN_ID + " = " + passwordId, null);
    }

    public static void deletePassword(SQLiteDatabase database, long passwordId) {

        database.delete(TABLE_NAME, COLUMN_ID+" = "+passwordId,null);
    }

    /**
     * Deletes the checked ids one by one, then requeries the category's rows sorted by name and
     * swaps that cursor into the adapter. The adapter must be a SimpleCursorAdapter or the cast
     * throws, and changeCursor closes the previous cursor.
     */
    public static void deleteCheckedItems(SQLiteDatabase database, long[] checkedPasswordsIds,
                                    ListAdapter listAdapter, String passwordsCategory) {

        int deletedPasswords = 0;
        for (long passwordId : checkedPasswordsIds ) {
            // The count is overwritten on each pass, so only the last id's delete decides whether
            // the list is refreshed. An empty array leaves it at 0 and nothing is requeried.
            deletedPasswords = database.delete(TABLE_NAME, COLUMN_ID + " = " +
                    passwordId, null);
        }
        if (deletedPasswords > 0) {
            Cursor passwordsListCursor = database.query(TABLE_NAME,
                    new String[] {COLUMN_ID, COLUMN_NAME},
                    COLUMN_CATEGORY + " = ?",
                    new String[] {passwordsCategory},
                    null, null, COLUMN_NAME + " ASC");
            ((SimpleCursorAdapter)listAdapter).changeCursor(passwordsListCursor);
        }
    }

    /**
     * Reads by index, not by column name, so indexes 0 to 4 must be name, login, password,
     * category and remark, as AddAndEditFragment queries them. The cursor must already be
     * positioned on a row.
     */
    public static Password getPasswordData(Cursor cursor) {

        Password password = new Password();
        password.setName(cursor.getString(0));
        password.setLogin(cursor.getString(1));
        password.setPassword(cursor.getString(2));
        password.setCategory(cursor.getString(3));
        password.setRemark(cursor.getString(4));
        return password;
    }
}
