/*
 * Creates and versions the SQLite file that DBManager uses. SQLiteOpenHelper calls onCreate when
 * the file does not exist, and onUpgrade when the version stored in the file is lower than
 * DATABASE_VERSION.
 */
package com.zenlalio.coolshare.historyrecord;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DictionaryOpenHelper extends SQLiteOpenHelper{
    /**
     * Raising this number makes existing installs run onUpgrade the next time they are opened.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "wifi_file_transfer.db";

    public DictionaryOpenHelper(Context context){
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // DBManager.add inserts by position, so reordering or adding columns here changes what
        // that insert must supply.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + 
                   "history_record" +
                   "(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                   "transfer_date CHAR(10), " +
                   "transfer_time CHAR(23), from_to_head_image VARCHAR, " +
                   "from_to_device VARCHAR, content_name VARCHAR, content_size LONG, content_type INTEGER, " +
                   "content_source INTEGER, content_uri VARCHAR)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The same ALTER runs whatever values oldVersion and newVersion have.
        db.execSQL("ALTER TABLE history_record ADD COLUMN other STRING");
    }
}
