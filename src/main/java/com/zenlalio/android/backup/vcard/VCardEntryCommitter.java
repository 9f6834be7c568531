/*
 * Turns each VCardEntry into contacts-provider writes. onEntryCreated picks the raw id of an
 * update entry by the entry's position and drops duplicates when asked. It then queues either a
 * raw contact insert, or an update plus a delete of the old Data rows, followed by the Data and
 * group membership inserts. applyBatch sends the queue in one ContentResolver.applyBatch call and
 * uses mPendingEntries to find each entry's raw insert among the results, which fills getRawitems
 * and getRawDisplayName. Group cards skip the queue and are written at once through commitGroup.
 * The caller must end with onAllEntrysCommitEnd, or the last batch is never written.
 */
package com.zenlalio.android.backup.vcard;

import android.accounts.Account;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Writes each entry into the contacts provider: a contact as a RawContacts row plus its Data rows,
 * a group card as a Groups row. Contacts are gathered into batches that are applied when a batch is
 * full and by onAllEntrysCommitEnd; groups are written at once. The ids written (getRawitems) and
 * the display names (getRawDisplayName) are listed in entry order as the batches are applied.
 * With a raw list, update entries (mode 3) replace the Data rows of the raw contact (or the Groups
 * row) whose id sits at the same position in the list.
 */
public class VCardEntryCommitter implements VCardEntryHandler {
    private static final String LOG_TAG = "VCardEntryCommitter";
    /**
     * Checked before an entry is queued, not after, so a batch can exceed this by one entry's
     * operations. An entry is never split across two batches, which its back references need.
     */
    private static final int MAX_OPERATIONS_PER_BATCH = 400;

    private final ContentResolver mContentResolver;
    /**
     * When false, onEntryCreated and commitGroup query the provider before each new entry.
     */
    private boolean mAllowDuplicate = true;
    private List<String> mRawlist;
    /**
     * Counts every entry, skipped duplicates and groups included, so it stays the index into
     * mRawlist of the entry being handled.
     */
    private int mEntryCount;
    /**
     * Operations of the current batch. The rawIndex values in mPendingEntries point into this
     * list, so it is only cleared together with them.
     */
    private final ArrayList<ContentProviderOperation> mOperationList =
            new ArrayList<ContentProviderOperation>();
    /** The entries in mOperationList: {raw contact insert index or -1, raw id or null, name}. */
    private final List<Object[]> mPendingEntries = new ArrayList<Object[]>();
    /**
     * Parallel to mRawDisplayName: one element per written contact or group, null where the
     * provider gave no id.
     */
    private final List<String> mRawitems = new ArrayList<String>();
    private final List<String> mRawDisplayName = new ArrayList<String>();

    public VCardEntryCommitter(ContentResolver resolver) {
        mContentResolver = resolver;
    }

    /**
     * false: a contact with the same display name and the same phone numbers as one already in
     * the provider, or a group with the title of one of the account's groups, is not written.
     */
    public void setAllowDuplicate(boolean allowDuplicate) {
        mAllowDuplicate = allowDuplicate;
    }

    /** The raw contact (or group) ids that update entries replace, in entry order. */
    public void setRawlist(List<String> rawlist) {
        mRawlist = rawlist;
    }

    public List<String> getRawitems() {
        return mRawitems;
    }

    public List<String> getRawDisplayName() {
        return mRawDisplayName;
    }

    /**
     * Empties both result lists together so they stay the same length; entries still queued are
     * kept.
     */
    public void clearRawitem() {
        mRawitems.clear();
        mRawDisplayName.clear();
    }

    /** Applies the contacts still waiting in the batch. */
    public void onAllEntrysCommitEnd() {
        // Without this call the entries queued since the last full batch are never written or
        // listed.
        applyBatch();
    }

    @Override
    public void onEntryCreated(VCardEntry entry) {
        String rawId = null;
        // An update entry past the end of the raw list, or one given no list at all, gets no raw
        // id and is written as a new contact.
        if (entry.isUpdate() && mRawlist != null && mEntryCount < mRawlist.size()) {
            rawId = mRawlist.get(mEntryCount);
        }
        mEntryCount++;
        if (entry.isGroup()) {
            commitGroup(entry, rawId);
            return;
        }
        // Update entries are never checked. The check queries the provider, so it sees contacts
        // from batches already applied but not ones still queued in mOperationList.
        if (rawId == null && !mAllowDuplicate && !entry.isUpdate() && isDuplicate(entry)) {
            Log.d(LOG_TAG, "Skipping a duplicate of " + entry.getDisplayName());
            return;
        }
        // For example, with 398 operations queued, an entry of one raw insert and five Data rows
        // is added whole, giving 404; the next entry applies those first.
        if (mOperationList.size() >= MAX_OPERATIONS_PER_BATCH) {
            applyBatch();
        }
        int rawIndex = -1;
        if (rawId == null) {
            // The raw insert's position in this batch, which its Data rows name as a back
            // reference so the provider fills in the new raw contact id.
            rawIndex = mOperationList.size();
            ContentValues values = new ContentValues(entry.getRawContactValues());
            putAccount(values, entry.getAccount(), RawContacts.ACCOUNT_NAME, RawContacts.ACCOUNT_TYPE);
            mOperationList.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
                    .withValues(values).build());
        } else {
            // An entry without raw contact values adds no update operation, only the delete and
            // inserts.
            if (entry.getRawContactValues().size() > 0) {
                mOperationList.add(ContentProviderOperation.newUpdate(
                        Uri.withAppendedPath(RawContacts.CONTENT_URI, rawId))
                        .withValues(entry.getRawContactValues()).build());
            }
            // Deleting every Data row of the raw contact ahead of the inserts below, in the same
            // batch, makes the update replace its rows rather than add to them. Placed after the
            // inserts, it would remove the new rows too.
            mOperationList.add(ContentProviderOperation.newDelete(Data.CONTENT_URI)
                    .withSelection(Data.RAW_CONTACT_ID + "=?", new String[] {rawId}).build());
        }
        List<ContentValues> rows = new ArrayList<ContentValues>(entry.getDataRows());
        // A group title becomes a membership row only if a group of that title exists for the
        // account; titles with no group are dropped. Because group cards are written at once, a
        // group card earlier in the stream is found here.
        for (String title : entry.getGroupTitles()) {
            String groupId = findGroup(title, entry.getAccount());
            if (groupId != null) {
                ContentValues row = new ContentValues();
                row.put(Data.MIMETYPE, GroupMembership.CONTENT_ITEM_TYPE);
                row.put(GroupMembership.GROUP_ROW_ID, groupId);
                rows.add(row);
            }
        }
        for (ContentValues row : rows) {
            ContentProviderOperation.Builder builder =
                    ContentProviderOperation.newInsert(Data.CONTENT_URI).withValues(row);
            if (rawId == null) {
                builder.withValueBackReference(Data.RAW_CONTACT_ID, rawIndex);
            } else {
                builder.withValue(Data.RAW_CONTACT_ID, rawId);
            }
            mOperationList.add(builder.build());
        }
        // Recorded for applyBatch; a rawIndex of -1 marks an update, whose id is already known.
        mPendingEntries.add(new Object[] {rawIndex, rawId, entry.getDisplayName()});
    }

    /**
     * Sends the whole queue as one batch. If it throws, results stays null and every new contact
     * of the batch is listed with a null id. For an inserted contact the id is parsed from the URI
     * at its raw insert's index: a result URI ending in 57 lists "57". An update entry lists the
     * id it was given.
     */
    private void applyBatch() {
        if (mOperationList.isEmpty()) {
            return;
        }
        ContentProviderResult[] results = null;
        try {
            results = mContentResolver.applyBatch(ContactsContract.AUTHORITY, mOperationList);
        } catch (RemoteException | OperationApplicationException e) {
            Log.e(LOG_TAG, "Failed to write contacts: " + e);
        }
        for (Object[] pending : mPendingEntries) {
            int rawIndex = (Integer) pending[0];
            String id = (String) pending[1];
            if (rawIndex >= 0) {
                id = null;
                if (results != null && rawIndex < results.length && results[rawIndex].uri != null) {
                    id = String.valueOf(ContentUris.parseId(results[rawIndex].uri));
                }
            }
            mRawitems.add(id);
            // The name is only kept where there is an id, so a failed insert leaves null in both
            // lists at the same position.
            mRawDisplayName.add(id != null ? (String) pending[2] : null);
        }
        // Cleared only after the ids are read, because the indexes in mPendingEntries refer to
        // this batch.
        mOperationList.clear();
        mPendingEntries.clear();
    }

    /**
     * Groups are written by single calls outside the batch and listed at once. With a group id
     * from the raw list the row is updated in place; otherwise it is inserted, unless duplicates
     * are not allowed and the title already exists. The title is listed even when the insert
     * returns no URI and the id is null.
     */
    private void commitGroup(VCardEntry entry, String groupId) {
        ContentValues values = new ContentValues(entry.getGroupValues());
        putAccount(values, entry.getAccount(), Groups.ACCOUNT_NAME, Groups.ACCOUNT_TYPE);
        String title = values.getAsString(Groups.TITLE);
        if (groupId != null) {
            mContentResolver.update(Uri.withAppendedPath(Groups.CONTENT_URI, groupId), values,
                    null, null);
        } else if (!mAllowDuplicate && !entry.isUpdate() && title != null
                && findGroup(title, entry.getAccount()) != null) {
            Log.d(LOG_TAG, "Skipping a duplicate of group " + title);
            return;
        } else {
            Uri uri = mContentResolver.insert(Groups.CONTENT_URI, values);
            groupId = uri != null ? String.valueOf(ContentUris.parseId(uri)) : null;
        }
        mRawitems.add(groupId);
        mRawDisplayName.add(title);
    }

    /** The id of the account's group with this title, or null. */
    private String findGroup(String title, Account account) {
        // With no account the title is matched in every account; with one, only in that account's
        // groups. When titles repeat, the first matching row wins.
        String selection = Groups.TITLE + "=?";
        String[] args = {title};
        if (account != null) {
            selection += " AND " + Groups.ACCOUNT_NAME + "=? AND " + Groups.ACCOUNT_TYPE + "=?";
            args = new String[] {title, account.name, account.type};
        }
        List<String> ids = queryColumn(Groups.CONTENT_URI, Groups._ID, selection, args);
        return ids.isEmpty() ? null : ids.get(0);
    }

    /**
     * A duplicate needs an existing raw contact whose name row has the same display name and whose
     * set of phone numbers equals the entry's. For an entry Ann with 555, an existing Ann with 555
     * matches, but one with 555 and 777 does not. Two entries with the same name and no phones
     * match, and an entry with no name never does.
     */
    private boolean isDuplicate(VCardEntry entry) {
        String name = entry.getDisplayName();
        if (name == null) {
            return false;
        }
        // Numbers are compared as the exact strings stored, so "555-1" and "5551" differ. A number
        // written twice counts once.
        Set<String> phones = new HashSet<String>();
        for (ContentValues row : entry.getDataRows()) {
            if (Phone.CONTENT_ITEM_TYPE.equals(row.getAsString(Data.MIMETYPE))) {
                phones.add(row.getAsString(Phone.NUMBER));
            }
        }
        for (String rawId : queryColumn(Data.CONTENT_URI, Data.RAW_CONTACT_ID,
                Data.MIMETYPE + "=? AND " + StructuredName.DISPLAY_NAME + "=?",
                new String[] {StructuredName.CONTENT_ITEM_TYPE, name})) {
            Set<String> existing = new HashSet<String>(queryColumn(Data.CONTENT_URI, Phone.NUMBER,
                    Data.MIMETYPE + "=? AND " + Data.RAW_CONTACT_ID + "=?",
                    new String[] {Phone.CONTENT_ITEM_TYPE, rawId}));
            if (existing.equals(phones)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads one column of every matching row as strings. A null cursor gives an empty list, and
     * the cursor is closed even if reading fails.
     */
    private List<String> queryColumn(Uri uri, String column, String selection, String[] args) {
        List<String> values = new ArrayList<String>();
        Cursor cursor = mContentResolver.query(uri, new String[] {column}, selection, args, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    values.add(cursor.getString(0));
                }
            } finally {
                cursor.close();
            }
        }
        return values;
    }

    /**
     * With no account the keys are left unset, so the values go to the provider without an
     * account.
     */
    private static void putAccount(ContentValues values, Account account, String nameKey,
            String typeKey) {
        if (account != null) {
            values.put(nameKey, account.name);
            values.put(typeKey, account.type);
        }
    }
}
