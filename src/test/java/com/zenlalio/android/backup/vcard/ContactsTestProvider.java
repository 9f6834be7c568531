/*
 * Answers ContentResolver calls for the contacts authority with SQL over one in-memory database.
 * source maps the first path segment to a table or view, and where adds an _id condition for a
 * trailing numeric segment. query wraps the source in a subselect, so projections and selections
 * work on view columns. Triggers give each raw contact its own contact and remove its data rows
 * when it is deleted.
 */
package com.zenlalio.android.backup.vcard;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import org.robolectric.Robolectric;

/**
 * A small contacts provider for tests, on an in-memory SQLite: raw_contacts (each its own
 * contact), data, groups, and the contacts, contacts_all, data/phones and raw_contact_entities
 * views that the app queries.
 */
public class ContactsTestProvider extends ContentProvider {
    private SQLiteDatabase db;

    /**
     * Call this before any resolver use in a test; it routes the ContactsContract authority to
     * this provider.
     */
    public static void register() {
        Robolectric.setupContentProvider(ContactsTestProvider.class, ContactsContract.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        StringBuilder dataColumns = new StringBuilder();
        // Builds ", data1, ..., data15, data_sync1, ..., data_sync4" once. It is used for the data
        // table and, with a d. prefix, for the entities view.
        for (int i = 1; i <= 15; i++) {
            dataColumns.append(", data").append(i);
        }
        dataColumns.append(", data_sync1, data_sync2, data_sync3, data_sync4");
        // A correlated subquery on alias r: the display name is data1 of the raw contact's name
        // row, or null if it has none.
        String name = "(SELECT n.data1 FROM data n WHERE n.raw_contact_id = r._id"
                + " AND n.mimetype = 'vnd.android.cursor.item/name')";
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id"
                + " INTEGER, account_name, account_type, sourceid, custom_ringtone, version INTEGER"
                + " DEFAULT 1, starred INTEGER DEFAULT 0, dirty INTEGER DEFAULT 0, deleted INTEGER"
                + " DEFAULT 0)");
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id"
                + " INTEGER, mimetype, is_primary INTEGER DEFAULT 0, is_super_primary INTEGER"
                + " DEFAULT 0, data_version INTEGER DEFAULT 0" + dataColumns + ")");
        db.execSQL("CREATE TABLE groups (_id INTEGER PRIMARY KEY AUTOINCREMENT, title,"
                + " group_visible, system_id, notes, ringtone, smsring, account_name, account_type,"
                + " version INTEGER DEFAULT 1, deleted INTEGER DEFAULT 0)");
        // A raw contact inserted without contact_id gets its own _id as contact_id, so each raw
        // contact forms a separate contact.
        db.execSQL("CREATE TRIGGER aggregate AFTER INSERT ON raw_contacts BEGIN UPDATE raw_contacts"
                + " SET contact_id = new._id WHERE _id = new._id AND contact_id IS NULL; END");
        db.execSQL("CREATE TRIGGER drop_data AFTER DELETE ON raw_contacts BEGIN DELETE FROM data"
                + " WHERE raw_contact_id = old._id; END");
        // Deleted raw contacts are left out, and grouping by contact_id gives one row per contact,
        // with MIN(_id) as its raw contact.
        db.execSQL("CREATE VIEW contacts AS SELECT contact_id AS _id, MIN(_id) AS"
                + " name_raw_contact_id, " + name + " AS display_name, NULL AS photo_id,"
                + " 0 AS times_contacted, 0 AS last_time_contacted FROM raw_contacts r"
                + " WHERE deleted = 0 GROUP BY contact_id");
        db.execSQL("CREATE VIEW data_view AS SELECT d.*, r.contact_id, " + name + " AS display_name,"
                + " NULL AS photo_id FROM data d JOIN raw_contacts r ON d.raw_contact_id = r._id");
        // The replace turns ", data1" into ", d.data1". The left join keeps a raw contact with no
        // data as one row with a null data_id.
        db.execSQL("CREATE VIEW entities AS SELECT r.*, d._id AS data_id, d.mimetype, d.is_primary,"
                + " d.is_super_primary, d.data_version" + dataColumns.toString().replace(", ", ", d.")
                + " FROM raw_contacts r LEFT JOIN data d ON d.raw_contact_id = r._id");
        return true;
    }

    /** The table or view for a path; a trailing row id narrows the selection to that row. */
    private String source(Uri uri, boolean forQuery) {
        String path = uri.getPathSegments().get(0);
        switch (path) {
            case "contacts":
            case "contacts_all":
                return "contacts";
            case "raw_contact_entities":
                return "entities";
            case "data":
                if (uri.getPathSegments().size() > 1 && "phones".equals(uri.getPathSegments().get(1))) {
                    // This is a SQL fragment, not a name; query embeds it in its FROM subselect,
                    // where the WHERE is valid.
                    return "data_view WHERE mimetype = 'vnd.android.cursor.item/phone_v2'";
                }
                // Writes go to the data table itself, since SQLite views can't be written.
                return forQuery ? "data_view" : "data";
            default:
                return path;
        }
    }

    private static String where(Uri uri, String selection) {
        String last = uri.getLastPathSegment();
        // raw_contacts/7 with the selection starred=1 gives "_id = 7 AND (starred=1)". A
        // non-numeric last segment such as phones keeps the selection as given.
        if (last == null || !TextUtils.isDigitsOnly(last)) {
            return selection;
        }
        return "_id = " + last + (TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")");
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        String source = source(uri, true);
        String sql = "SELECT " + (projection == null ? "*" : TextUtils.join(", ", projection))
                + " FROM (SELECT * FROM " + source + ")";
        String where = where(uri, selection);
        if (!TextUtils.isEmpty(where)) {
            sql += " WHERE " + where;
        }
        // Without a requested order, the entity rows of one raw contact come together, with its
        // data rows ordered by data_id.
        if (sortOrder == null && source.equals("entities")) {
            sortOrder = "_id, data_id";
        }
        if (sortOrder != null) {
            sql += " ORDER BY " + sortOrder;
        }
        return db.rawQuery(sql, selectionArgs);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The _id null-column hack lets an empty ContentValues insert a row, as the tests do for
        // raw contacts. The returned URI carries the new id.
        return ContentUris.withAppendedId(uri, db.insertOrThrow(source(uri, false), "_id", values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(source(uri, false), values, where(uri, selection), selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(source(uri, false), where(uri, selection), selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
