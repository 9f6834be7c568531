/*
 * Stores and reads file-transfer history in the history_record table through one writable SQLite
 * connection. The constructor opens that connection and closeDB ends it, and every method shares
 * it. Writes go through addBatch, which runs one insert per record inside a single transaction.
 * Reads return HistoryRecord lists, aggregate numbers, a decoded bitmap or a raw Cursor.
 */
package com.zenlalio.coolshare.historyrecord;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;

import com.zenlalio.coolshare.bottombar.LogUtil;
import com.zenlalio.coolshare.wifitransfer.Utils;

import java.util.ArrayList;
import java.util.List;

public class DBManager {
    private static final String LOG_TAG = "DBManager";
    
    private DictionaryOpenHelper helper;
    /**
     * The one connection used by every method here. After closeDB, no other method may be called.
     */
    private SQLiteDatabase db;

    public DBManager(Context context){
        helper = new DictionaryOpenHelper(context);
        // Opening for writing creates the database file on first use, which runs
        // DictionaryOpenHelper.onCreate. The work happens on the caller's thread.
        db = helper.getWritableDatabase();
    }

    /**
     * Only addBatch calls this, so each insert runs inside its transaction. The leading null lets
     * SQLite assign _id. The nine values must follow the table's column order from
     * DictionaryOpenHelper.onCreate, because the statement names no columns. If the connection is
     * closed, the record is skipped without an error.
     */
    private void add(HistoryRecord historyRecord){
        if(db.isOpen()){
            db.execSQL("INSERT INTO history_record VALUES(null, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                    new Object[] { historyRecord.transferDate, historyRecord.transferTime,
                                   historyRecord.fromToHeadImage, historyRecord.fromToDevice,
                                   historyRecord.contentName, historyRecord.contentSize,
                                   historyRecord.contentType, historyRecord.contentSource,
                                   historyRecord.contentUri});
            LogUtil.v(LOG_TAG, "Insert one record");
        }
    }

    public void addBatch(List<HistoryRecord> historyRecords){
        // One transaction covers the whole batch. If any insert throws, setTransactionSuccessful
        // is never reached and endTransaction rolls the batch back, so none of its records are
        // kept. An empty list commits an empty transaction.
        db.beginTransaction(); //Begin transaction
        try{
            for(HistoryRecord historyRecord : historyRecords){
                add(historyRecord);
            }

            db.setTransactionSuccessful(); //Set the transaction successfully
        }finally {
            db.endTransaction(); //End transaction
        }
    }
    
    public void deleteAllHistory(){
        // A null where clause deletes every row. Because _id is AUTOINCREMENT, later inserts do
        // not reuse the deleted ids.
        db.delete("history_record", null, null);
        LogUtil.v(LOG_TAG, "Delete all records");
    }
    
    public void deleteHistory(HistoryRecord historyRecord){
        // Rows are matched by id only. The record's other fields are ignored.
        db.delete("history_record", "_id = ?", new String[] { String.valueOf(historyRecord.id) });
        LogUtil.v(LOG_TAG, "Delete the record");
    }
    
    public int transferedFileCount() {
        // COUNT(*) returns exactly one row, even for an empty table. The value is read as a string
        // and parsed: three rows give "3", which becomes 3.
        Cursor c = db.rawQuery("SELECT COUNT(*) as transfered_count FROM history_record", null);

        String fileCount = null;
        if (c != null) {
            while (c.moveToNext()) {
                fileCount = c.getString(c.getColumnIndex("transfered_count"));
            }
            c.close();
        }
        LogUtil.v(LOG_TAG, "Transfered file:" + fileCount);
        return Integer.valueOf(fileCount);
    }

    public long tranferedFileSize() {
        // SUM adds content_size over all rows, so sizes 100 and 250 give 350. Over an empty table,
        // SUM yields NULL rather than a number.
        Cursor c = db.rawQuery("SELECT SUM(content_size) as transfered_size FROM history_record", null);

        long transferedSize = 0;
        if (c != null) {
            while (c.moveToNext()) {
                transferedSize = c.getLong(c.getColumnIndex("transfered_size"));
            }
            c.close();
        }
        LogUtil.v(LOG_TAG, "Transfered file's size:" + String.valueOf(transferedSize));
        return transferedSize;
    }

    public List<HistoryRecord> getDistinctTransferDate() {
        List<HistoryRecord> flagsList = new ArrayList<HistoryRecord>();
        // Returns one placeholder record per distinct date, ordered by the stored date strings in
        // descending order. Only transferDate is set. HistoryRecordActivity uses these records as
        // section headers.
        Cursor c = db.rawQuery("SELECT DISTINCT transfer_date FROM history_record ORDER BY transfer_date DESC", null);

        if (c != null) {
            while (c.moveToNext()) {
                HistoryRecord historyRecord = new HistoryRecord();
                historyRecord.transferDate = c.getString(c.getColumnIndex("transfer_date"));              
                flagsList.add(historyRecord);
            }
            c.close();
            return flagsList;
        }
        return flagsList;
    }
    
    /**
     * Every column of each row is copied into a HistoryRecord. isDeleted keeps its default of
     * false. Row order comes from queryTheCursor: newest transfer_time first.
     */
    public List<HistoryRecord> query(){
        ArrayList<HistoryRecord> historyRecords = new ArrayList<HistoryRecord>();
        Cursor c = queryTheCursor();
        if(c != null){
            while (c.moveToNext()) {
                HistoryRecord historyRecord = new HistoryRecord();
                historyRecord.id = c.getInt(c.getColumnIndex("_id"));
                historyRecord.contentName = c.getString(c.getColumnIndex("content_name"));
                historyRecord.contentSize = c.getLong(c.getColumnIndex("content_size"));
                historyRecord.contentType = c.getInt(c.getColumnIndex("content_type"));
                historyRecord.fromToDevice = c.getString(c.getColumnIndex("from_to_device"));
                historyRecord.fromToHeadImage = c.getString(c.getColumnIndex("from_to_head_image"));
                historyRecord.transferDate = c.getString(c.getColumnIndex("transfer_date"));
                historyRecord.transferTime = c.getString(c.getColumnIndex("transfer_time"));
                historyRecord.contentSource = c.getInt(c.getColumnIndex("content_source"));
                historyRecord.contentUri = c.getString(c.getColumnIndex("content_uri"));
                historyRecords.add(historyRecord);
            }
            c.close();
            return historyRecords;
        }
        return historyRecords;
    }
    
    /**
     * The caller owns the returned cursor and must close it. query() closes it after reading.
     */
    public Cursor queryTheCursor(){
        return db.rawQuery("SELECT _id, transfer_date, transfer_time, from_to_head_image, " +
            		           "from_to_device, content_name, content_size, content_type, content_source, " +
            		           "content_uri FROM history_record ORDER BY transfer_time DESC", null);
    }

    public Bitmap queryPhotoById(int id) {
        // The int id is concatenated straight into the SQL, so only a number can reach the
        // statement.
        Cursor c = db.rawQuery("SELECT content_image FROM history_record where _id = " + id, null);

        String contentImage = null;
        if (c != null) {
            while (c.moveToNext()) {
                contentImage = c.getString(c.getColumnIndex("content_image"));
            }
            c.close();
        }
        // If several rows match, the last one wins. If none match, null is passed to the
        // conversion.
        return Utils.string2Bitmap(contentImage);
    }
    
    /**
     * Closes the connection shared with every caller. HistoryRecordActivity calls this while
     * holding this object's monitor.
     */
    public void closeDB(){
        db.close();
    }
}
