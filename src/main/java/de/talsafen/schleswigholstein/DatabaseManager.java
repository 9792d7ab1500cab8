/*
 * Keeps a SQLite cache of JSON responses keyed by request URL, in one table with pkid, url, json,
 * scope and modified columns. Each instance opens the writable database in its constructor and
 * holds it until close. Callers open one, run cursorSelect or update, close any returned cursor
 * themselves, then close the manager. Timestamps are local time written as yyyy-MM-dd HH:mm:ss,
 * the same pattern ContentViewActivity parses for its age check and clear uses for its cutoff.
 */
package de.talsafen.schleswigholstein;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DatabaseManager extends SQLiteOpenHelper {

    private static final String DB_NAME = "response.db";

    private static final int DATABASE_VERSION = 2;

    private static final String TABLE_NAME = "response";

    /**
     * Stays null when opening fails in the constructor; close checks for that.
     */
    private SQLiteDatabase db = null;

    public DatabaseManager(Context context) {
        super(context, DB_NAME, null, DATABASE_VERSION);

        try {
            // One at a time: helpers that open a new file at once would each create the table.
            synchronized (DatabaseManager.class) {
                db = getWritableDatabase();
            }
        }
        catch (SQLiteException ex) {}
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL ("CREATE TABLE " + TABLE_NAME
                    + " (pkid integer primary key autoincrement, "
                    + " url text not null, "
                    + "json text not null, "
                    + "scope integer default 0, "
                    + "modified datetime default current_timestamp) "
        );
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table with every cached response instead of migrating rows.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    /**
     * Inserts a row when none exists for url; otherwise it overwrites json and scope and stamps
     * modified with now on every row holding that url, so repeated saves of one URL keep a single
     * row.
     */
    public void update(String url, String json, int scope) {
        Cursor cursor = cursorSelect(url);

        if (! cursor.moveToFirst()) {
            this.insert(url, json, scope);
        }
        else {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = new Date();

            ContentValues values = new ContentValues();
            values.put("json", json);
            values.put("scope", scope);
            values.put("modified", dateFormat.format(date));

            this.db.update(TABLE_NAME, values, "url=?", new String[] {url});
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    public void insert(String url, String json, int scope) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();

        String modified = dateFormat.format(date);

        this.db.execSQL ("INSERT INTO " + TABLE_NAME
                    + " ('url', 'json', 'scope', 'modified') "
                    + "VALUES "
                    + "(?, ?, ?, ?)",
                    new Object[] {url, json, scope, modified});
    }

    public void clear(long time) {
        String whereClause = "modified < ?";
        // The fixed-width pattern sorts as text in the same order as in time, so a row stamped
        // 11:59:59 falls before a cutoff of 12:00:00 on the same day and is deleted.
        String[] whereArgs = {new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time))};
        this.db.delete(TABLE_NAME, whereClause, whereArgs);
    }

    public void clearAll() {
        this.db.delete(TABLE_NAME, null, null);
    }

    /**
     * Ordered by pkid, so a caller walking to the last row ends on the newest insert.
     */
    public Cursor cursorSelect(String url) {
        String[] columns = new String[] {"pkid", "url", "json", "scope", "modified"};
        Cursor cursor = this.db.query(
                TABLE_NAME,          // table
                columns,             // columns
                "url = ?",           // selection
                new String[] {url},  // selectionArgs
                null,                // groupBy
                null,                // having
                "pkid"               // orderBy
        );

        return cursor;
    }

    public Cursor cursorSelectAll() {
        String[] columns = new String[] {"pkid", "url", "json", "scope", "modified"};
        Cursor cursor = this.db.query(
                TABLE_NAME,          // table
                columns,             // columns
                null,                // selection
                null,                // selectionArgs
                null,                // groupBy
                null,                // having
                "scope"              // orderBy
        );

        return cursor;
    }

    /**
     * The database and the helper are closed only if the constructor managed to open the database.
     */
    @Override
    public synchronized void close() {
        if (db != null) {
            db.close();
            super.close();
        }
    }
}
