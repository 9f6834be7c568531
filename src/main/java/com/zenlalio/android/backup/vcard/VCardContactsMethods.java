/*
 * Moves contacts and contact groups between the device contacts provider and vCard text for backup
 * and restore. Two nested stub classes offer the same operations (load, add, update, delete,
 * count, list keys, fingerprint), one for contacts and one for groups, and each delegates to a
 * static method of the outer class. Exports run a VCardComposer over an id selection and collect
 * its per-entry strings. Imports join the incoming vCards, parse them once with a counting
 * interpreter, then parse them again with an entry constructor whose committer writes rows. Every
 * static method reads the Context stored by the constructor, so an instance must exist before any
 * of them is called.
 */
package com.zenlalio.android.backup.vcard;

import android.accounts.Account;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;
import android.util.Log;

import com.zenlalio.android.backup.vcard.exception.VCardException;
import com.zenlalio.android.backup.vcard.exception.VCardNestedException;
import com.zenlalio.android.backup.vcard.exception.VCardNotSupportedException;
import com.zenlalio.android.backup.vcard.exception.VCardVersionException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class VCardContactsMethods {

    private static final String TAG = "ContactsMethods";
    /**
     * Static and overwritten by each constructor call, so the most recently created instance
     * supplies the context for all static methods.
     */
    private static Context mContext = null;
    private static final String config_import_vcard_type = "default";
    /**
     * Each parse attempt in readOneVCardFile assigns a new parser to these fields; no other method
     * reads them.
     */
    private static VCardParser_V21 mVCardParser;
    private static VCardParser_V30 mVCardParserV3;
    private static VCardParser_V40 mVCardParserV4;
    private static final String VERSION_V21 = "2.1";
    private static final String VCARD_DATA_VCARD = "VCARD";
    private static final String VCARD_PROPERTY_BEGIN = "BEGIN";
    private static final String VCARD_PROPERTY_END = "END";
    private static final String VCARD_PROPERTY_VERSION = "VERSION";
    private static final String VCARD_ATTR_SEPARATOR = ";";
    private static final String VCARD_DATA_SEPARATOR = ":";
    private static final String VCARD_COL_SEPARATOR = "\r\n";
    /**
     * Imported entries are attached to this account, and GROUP_ACCOUNT limits group queries to the
     * same account name and type.
     */
    private static final String ACCOUNT_NAME_PHONE="local-contacts";
    private static final String ACCOUNT_TYPE_PHONE = "com.coolpad.contacts";
    private static Account phoneACCOUNT = new Account(ACCOUNT_NAME_PHONE, ACCOUNT_TYPE_PHONE);
    private static final String EQUAL_STRING = "='";
    /**
     * Expands to a selection of the form "account_name='…' and account_type='…'" and is ANDed onto
     * group queries so that only this account's groups are counted, listed or exported.
     */
    private static final String GROUP_ACCOUNT = Groups.ACCOUNT_NAME
    + EQUAL_STRING + ACCOUNT_NAME_PHONE + "'"
    + " and " + Groups.ACCOUNT_TYPE
    + EQUAL_STRING + ACCOUNT_TYPE_PHONE + "'";

    /**
     * Non-standard group column names, read by composeGroupInfo alongside the standard Groups
     * columns.
     */
    private static final String RINGTONE = "ringtone";
    private static final String SMSRING = "smsring";
    public VCardContactsMethods(Context context) {
        mContext = context;

    }
    public VCardContactStub getContactObj() {
        return new VCardContactStub();
    }
    /**
     * Builds the comma-separated body of an SQL "in (...)" clause. Null keys are skipped, and each
     * remaining key is trimmed and parsed as a long; keys that fail to parse are logged and
     * dropped. For example {" 12", null, "x", "7"} gives "12,7", and input where no key parses
     * gives an empty string.
     */
    private static String toIdList(Iterable<String> keys) {
        StringBuilder ids = new StringBuilder();
        for (String key : keys) {
            if (key == null) {
                continue;
            }
            long id;
            try {
                id = Long.parseLong(key.trim());
            } catch (NumberFormatException e) {
                Log.w(TAG, "Ignoring non-numeric id: " + key);
                continue;
            }
            if (ids.length() > 0) {
                ids.append(",");
            }
            // Appending the parsed long rather than the raw key normalises values, so "007"
            // becomes "7".
            ids.append(id);
        }
        return ids.toString();
    }
    public VCardContactGroupStub getContactGroupObj() {
        return new VCardContactGroupStub();
    }
    /**
     * Exports the contacts whose data rows have a NAME_RAW_CONTACT_ID among keys and returns one
     * vCard string per composed entry. The result is null for a null or empty array or when the
     * composer fails to initialise, and an empty list when nothing was composed.
     */
    public static List<String> getListVcard(String[] keys) {
        List<String> listVcard = null;
        // Starting at -1 lets the single "> 0" test reject both a null array and an empty one.
        int keyCount = -1;
        if(keys != null){
            keyCount = keys.length;
        }
        if (keyCount > 0) {
            StringBuilder selectionIn = new StringBuilder();
            selectionIn.append(ContactsContract.Data.NAME_RAW_CONTACT_ID);
            selectionIn.append(" in (");
            selectionIn.append(toIdList(Arrays.asList(keys)));
            selectionIn.append(") ");
            String selection = selectionIn.toString();
            VCardComposer contactComposer = null;
            try {
                contactComposer = new VCardComposer(
                        mContext, VCardConfig.getVCardTypeFromString(config_import_vcard_type));
                if (!contactComposer.init(selection, null)) {
                    return listVcard;
                }
                int counts = 0;
                // Each createOneEntry call advances the composer by one entry, and the generated
                // text accumulates in mListVcard, which is read after the loop.
                while (!contactComposer.isAfterLast()) {
                    contactComposer.createOneEntry();
                    counts += 1;
                    // Pauses 50 ms after every 100th entry; 250 entries give two pauses, after
                    // entries 100 and 200.
                    if (counts % 100 == 0) {
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // The strings are copied into a new list before the finally block calls terminate.
                listVcard = new ArrayList<String>();
                if (contactComposer != null && contactComposer.mListVcard != null && contactComposer.mListVcard.size() > 0) {
                    for (String v : contactComposer.mListVcard) {
                        listVcard.add(v);
                    }
                }
            } finally {
                // Runs on every exit, including the early return when init fails, so the composer
                // is always terminated once created.
                if (contactComposer != null) {
                    contactComposer.terminate();
                    contactComposer = null;
                }
            }
        }
        return listVcard;
    }

    /**
     * Parses the vCard text in items and sends events to interpreter. It tries version 2.1 first
     * and falls back to 3.0 and then 4.0 whenever a parser throws VCardVersionException. It
     * returns true only when one parser finishes. Parse and I/O errors become false; a
     * nested-vCard error is rethrown only when throwNestedException is set.
     */
    private static boolean readOneVCardFile(String srcUri, VCardSourceDetector detector,
            VCardInterpreter interpreter, final boolean throwNestedException,
            List<String> errorFileNameList, String items) throws VCardNestedException, VCardException {
        InputStream inputStream = null;
        try {
            inputStream = String2InputStream(items);
            mVCardParser = new VCardParser_V21();
            mVCardParser.addInterpreter(interpreter);
            try {
                mVCardParser.parse(inputStream);
            } catch (VCardVersionException e1) {
                // Not a 2.1 vCard: retry the same data as 3.0, then as 4.0
                try {
                    inputStream.close();
                } catch (IOException e) {
                    return false;
                }
                // The previous stream was already partly consumed by the failed parser, so each
                // retry reads a fresh stream built from the same string.
                inputStream = String2InputStream(items);
                try {
                    mVCardParserV3 = new VCardParser_V30();
                    mVCardParserV3.addInterpreter(interpreter);

                    mVCardParserV3.parse(inputStream);
                } catch (VCardVersionException e2) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        return false;
                    }
                    inputStream = String2InputStream(items);
                    try {
                        mVCardParserV4 = new VCardParser_V40();
                        mVCardParserV4.addInterpreter(interpreter);

                        mVCardParserV4.parse(inputStream);
                    } catch (VCardVersionException e3) {
                        // Raised when all three versions reject the data; the outer catch for
                        // VCardException below turns it into a false return.
                        throw new VCardException(
                                "vCard with unspported version.");
                    }
                }
            }
        } catch (VCardNotSupportedException e) {
            // Only nested-vCard errors escape, and only on request; addListVcard uses this on its
            // first counting pass and retries with the flag off.
            if (e instanceof VCardNestedException && throwNestedException) {
                throw (VCardNestedException) e;
            }
            return false;
        } catch (VCardException e) {
            return false;
        } catch (IOException e) {
            Log.e(TAG,"ContactsMethodsIOException was emitted: " + e.getMessage());
            return false;
        } finally {
            // Closes whichever stream is current at exit, whether the first one or a retry's
            // replacement.
            if (inputStream != null) {
                try {
                    inputStream.close();
                    inputStream = null;
                } catch (IOException e) {
                }
            }
        }
        return true;
    }

    /**
     * Performs the writing pass of an import. It attaches a VCardEntryCommitter to a
     * VCardEntryConstructor for phoneACCOUNT, parses items through readOneVCardFile, and for
     * contacts signals the end of commits. It returns the raw ids the committer reports for an
     * add, an empty list for an update, and null when parsing fails.
     */
    private static List<String> doActuallyReadOneVCard(final String uri,final Account account, String charset,
            final boolean showEntryParseProgress, final VCardSourceDetector detector, int isGroup, String items,
            int isAllowDuplicate, boolean isUpdate,List<String> rawlist) {
        boolean canceled = false;
        int vcardType = VCardConfig.getVCardTypeFromString(config_import_vcard_type);
        VCardEntryConstructor builder;
        if (charset != null) {
            builder = new VCardEntryConstructor(vcardType, phoneACCOUNT);
        } else {
            builder = new VCardEntryConstructor(vcardType, phoneACCOUNT);
        }
        if(builder != null){
            // Maps the caller's duplicate mode onto the constructor. Both callers in this class
            // pass 2, so an add runs the constructor in mode 2 and an update runs it in mode 3.
            if(isAllowDuplicate == 2 && isUpdate){
                builder.setIsAllowDuplicate(3);
            }else{
                builder.setIsAllowDuplicate(isAllowDuplicate);
            }
        }

        VCardEntryCommitter committer = new VCardEntryCommitter(mContext.getContentResolver());
        // Mode 2 makes the committer reject duplicates; any other mode lets them through.
        if(isAllowDuplicate == 2){
            committer.setAllowDuplicate(false);
        }else{
            committer.setAllowDuplicate(true);
        }
        // For updates this is the list of raw contact ids taken from the update map's keys; adds
        // pass null.
        committer.setRawlist(rawlist);
        builder.addEntryHandler(committer);

        List<String> committedItems = null;
        List<String> rawitems = null;
        if (canceled) {
            return null;
        } else {
            try {
                boolean result = readOneVCardFile(uri, detector, builder, false, null, items);
                if (!result) {
                    return null;
                }
            } catch (VCardException e) {
                Log.e(TAG, "ContactsMethods Never reach here. VCardException");

            }
        }
        // Only the contact stub passes a type other than 1, so the end-of-commit call is made for
        // contacts but not for groups.
        if(isGroup != 1){
            if (canceled) {

                return null;
            }

            committer.onAllEntrysCommitEnd();
        }
        rawitems = new ArrayList<String>();
        // Adds copy the committer's non-null raw ids into the result; updates return the list
        // empty.
        if(!isUpdate){
            committedItems = committer.getRawitems();
            if (committedItems != null && committedItems.size() > 0) {
                for (String v : committedItems) {
                    if(v != null){
                        rawitems.add(v);
                    }
                }
            }
        }
        // Resets the committer's collected ids after they have been copied into rawitems.
        committer.clearRawitem();
        return rawitems;
    }
    /**
     * getBytes uses the platform default charset, which is UTF-8 on Android, so parsers read the
     * text in that encoding.
     */
    public static InputStream String2InputStream(String str) {
            return new ByteArrayInputStream(str.getBytes());
    }
    /**
     * Imports new vCards and returns the raw ids created. Entries are joined with a leading
     * newline each, so ["A","B"] becomes "\nA\nB". A counting pass verifies that the text parses
     * and has at least one entry before the writing pass touches the provider. type is 0 from the
     * contact stub and 1 from the group stub.
     */
    public static List<String> addListVcard(List<String> item, int type) {


        String items="";
        for (String v : item) {
            items += "\n"+v;
        }

        final String srcUri = null;
        VCardEntryCounter counter = new VCardEntryCounter();
        VCardSourceDetector detector = new VCardSourceDetector();

        boolean result = false;
        try {
            result = readOneVCardFile(srcUri, null, counter, true, null, items);
        } catch (Exception e) {
            try {
                // The second attempt uses the same counter and disables the nested-vCard rethrow.
                // Any exception from it leaves result false.
                result = readOneVCardFile(srcUri, detector, counter, false, null, items);
            } catch (Exception e2) {

            }
        }

        if (!result) {
            return null;
        }
        // A text that parses but has zero entries returns null without writing anything.
        final int entryCount = counter.getCount();
        if (entryCount == 0) {
            return null;
        }

        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        String charset = detector.getEstimatedCharset();

        // Mode 2 with isUpdate false: the committer rejects duplicates, and the returned list
        // holds the new raw ids.
        return doActuallyReadOneVCard(srcUri,phoneACCOUNT, charset,
                true, detector, type,items,2,false,null);
    }
    /**
     * Rewrites existing entries: itemMap's keys identify the raw contacts to update and its values
     * hold their new vCard text. It follows the same count-then-commit sequence as addListVcard
     * but runs with isUpdate true, and it returns nothing; a null or empty map does nothing.
     */
    public static void updateByrawcontactId(Map<?, ?> itemMap,int type) {

        if (itemMap != null && itemMap.size() > 0) {
            List<String> rawlist=new ArrayList<String>();
            Set<?> set=itemMap.keySet();
            Iterator<?> itset=set.iterator();
            while(itset.hasNext()){

                // Concatenating with "" turns any key type into its string form, so a Long key 42
                // becomes "42".
                rawlist.add(itset.next() + "");
            }
            String items="";
            Collection<?> coll=itemMap.values();
            Iterator<?> it=coll.iterator();
            while(it.hasNext()){
                // Values are joined in the map's own values() iteration order, each preceded by a
                // newline.
                items+="\n"+it.next();
            }

            final String srcUri = null;
            VCardEntryCounter counter = new VCardEntryCounter();
            VCardSourceDetector detector = new VCardSourceDetector();

            boolean result = false;
            try {
                result = readOneVCardFile(srcUri, null, counter, true, null, items);
            } catch (Exception e) {
                try {
                    result = readOneVCardFile(srcUri, detector, counter, false, null, items);
                } catch (Exception e2) {

                }
            }
            if (!result) {
                return;
            }
            final int entryCount = counter.getCount();
            if (entryCount == 0) {
                return;
            }

            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            String charset = detector.getEstimatedCharset();

            // With mode 2 and isUpdate true the constructor runs in mode 3, and the empty list
            // returned is discarded.
            doActuallyReadOneVCard(srcUri,phoneACCOUNT, charset,
                    true, detector, type,items,2,true,rawlist);


        }
    }
    /**
     * Deletes the given raw contacts in a single batched delete on RawContacts, using an "_id
     * in(...)" selection built by toIdList. The CALLER_IS_SYNCADAPTER flag makes the contacts
     * provider remove the rows outright instead of only marking them deleted.
     */
    public static void deleteByRawcontact(List<String> keys) {

            if (keys != null && keys.size() > 0) {
                String deleteIDs = toIdList(keys);
                ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
                Uri uri = RawContacts.CONTENT_URI;
                uri = uri.buildUpon()
                        .appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true")
                        .build();
                ContentResolver contentResolver = mContext.getContentResolver();
                {
                        ContentProviderOperation.Builder builder = ContentProviderOperation
                                .newDelete(uri);
                        builder.withSelection(RawContacts._ID + " in(" + deleteIDs + ")", null);

                        operationList.add(builder.build());
                }
                // Failures of the batch are printed and swallowed, so the caller receives no
                // indication of whether rows were removed.
                if (operationList != null && operationList.size() > 0) {
                    try {
                        contentResolver.applyBatch(ContactsContract.AUTHORITY, operationList);
                        operationList.clear();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    } catch (OperationApplicationException e) {
                        e.printStackTrace();
                    }
                }
            }
    }
    /**
     * Returns the composer's entry count for its default query, or 0 when init fails; the composer
     * is terminated in every case.
     */
    public static int getAllCountNum() {
        int counts = 0;
        VCardComposer contactComposer = null;
        try {
            contactComposer = new VCardComposer(mContext);
            if (!contactComposer.init()) {
                return 0;
            }
            counts = contactComposer.getCount();

        } finally {
            if (contactComposer != null) {
                contactComposer.terminate();
                contactComposer = null;
            }

        }
        return counts;
    }
    /**
     * Returns the composer's keys for its default query, or null when init fails.
     */
    public static List<String> getAllRawIds() {
        List<String> raws = null;

        VCardComposer contactComposer = null;
        try {
            contactComposer = new VCardComposer(mContext);
            if (!contactComposer.init()) {
                return null;
            }
            raws = contactComposer.getAllKeys();

        } finally {
            if (contactComposer != null) {
                contactComposer.terminate();
                contactComposer = null;
            }

        }
        return raws;
    }
    /**
     * Maps each raw contact id to "VERSION-STARRED" so that a change in either value changes the
     * string; raw id 12 with version 5 and starred 1 gives "12" → "5-1". It returns null for a
     * null or empty list and when no rows match. If an exception occurs while rows are read, the
     * entries collected so far are returned.
     */
    public static Map<?, ?> computeFingerprintByRaw(List<String> list) {
        Map<String,String> items=null;
        if (list != null && list.size() > 0) {
            items = new HashMap<String,String> ();
            String selectIDs = toIdList(list);
            String[] columns = {
                    RawContacts._ID,
                    RawContacts.VERSION,
                    RawContacts.STARRED

            };
            Uri uri = Uri.parse("" + RawContacts.CONTENT_URI);
            Cursor cursor = null;
            try {
                String selection = RawContacts._ID + " in(" + selectIDs + ")";

                cursor = mContext.getContentResolver().query(uri, columns, selection,
                        null, null);
                if (cursor != null && cursor.getCount() > 0) {
                    for (int j = 0; j < cursor.getCount(); j++) {
                        // Moving to each position explicitly visits every row from 0 to
                        // getCount()-1 in order.
                        cursor.moveToPosition(j);
                        items.put(cursor.getString(cursor.getColumnIndex(RawContacts._ID)), cursor.getString(cursor.getColumnIndex(RawContacts.VERSION)) + "-" + cursor.getString(cursor.getColumnIndex(RawContacts.STARRED)));
                    }
                } else {
                    return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                    cursor = null;
                }
            }
        }
        return items;
    }

    /**
     * Works the same way as getListVcard, but the selection matches ContactsContract.Data._ID
     * instead of NAME_RAW_CONTACT_ID, so keys are compared with that column. The null and empty
     * results follow the same rules.
     */
    public static List<String> loadfromBycontactId(String[] keys){
        List<String> listVcard=null;
        int keyCount = -1;
        if(keys != null){
            keyCount = keys.length;
        }
        if (keyCount > 0) {
            StringBuilder selectionIn = new StringBuilder();
            selectionIn.append(ContactsContract.Data._ID);
            selectionIn.append(" in (");
            selectionIn.append(toIdList(Arrays.asList(keys)));
            selectionIn.append(") ");
            String selection = selectionIn.toString();
            VCardComposer contactComposer = null;
            try {
                contactComposer = new VCardComposer(
                        mContext, VCardConfig.getVCardTypeFromString(config_import_vcard_type));
                if (!contactComposer.init(selection, null)) {
                    return listVcard;
                }
                int counts = 0;
                while (!contactComposer.isAfterLast()) {
                    contactComposer.createOneEntry();
                    counts += 1;
                    if (counts % 100 == 0) {
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                listVcard = new ArrayList<String>();
                if (contactComposer != null && contactComposer.mListVcard != null && contactComposer.mListVcard.size() > 0) {
                    for (String v : contactComposer.mListVcard) {
                        listVcard.add(v);
                    }
                }
            } finally {
                if (contactComposer != null) {
                    contactComposer.terminate();
                    contactComposer = null;
                }

            }
        }
        return listVcard;

    }
    /**
     * Contact-level facade: each method calls the matching static method, and add and update pass
     * type 0 so that the import finishes with the end-of-commit call. None of these bodies throws
     * RemoteException itself.
     */
    public static class VCardContactStub {

        public String sayHello(String back) throws RemoteException {
            return "Hell0" + back;
        }
        public String getAuthority() throws RemoteException {
            return ContactsContract.AUTHORITY;
        }
        public String getSize() throws RemoteException {
            return "10000";
        }
        public List<String> load(String[] keys) throws RemoteException {
            return getListVcard(keys);
        }
        public List<String> add(List<String> item) throws RemoteException {
            return addListVcard(item,0);
        }
        public void update(Map itemMap) throws RemoteException {
              updateByrawcontactId(itemMap,0);
        }
        public void delete(List<String> keys)  throws RemoteException {
            deleteByRawcontact(keys);

        }
        public int getAllCount() throws RemoteException {
            return getAllCountNum();
        }
        public List<String> getAllKeys() throws RemoteException {
            return getAllRawIds();
        }
        public Map<?, ?> computeFingerprint(List<String> list) throws RemoteException {
            return computeFingerprintByRaw(list);
        }

        public List<String> loadfromcontactId(String[] keys) throws RemoteException {
            return loadfromBycontactId(keys);
        }
    }
    /**
     * Writes one minimal 2.1 vCard per remaining cursor row, with the group fields in a fixed
     * order in one X_GROUPINFO line. Empty values keep their slot, so title "Family", visible "1"
     * and nulls elsewhere give
     * "BEGIN:VCARD\r\nVERSION:2.1\r\nX_GROUPINFO;CHARSET=UTF-8:Family;1;;;;;\r\nEND:VCARD". The
     * END line has no trailing line break.
     */
    private static List<String> composeGroupInfo(Cursor cursor){
        List<String> listGroupVcard = new ArrayList<String>();
        StringBuilder builder = new StringBuilder();
        // The loop starts from the cursor's current position, so it expects a cursor positioned
        // before its first row, as a fresh query is.
        while(cursor.moveToNext()){
            builder.setLength(0);
            builder.append(VCARD_PROPERTY_BEGIN);
            builder.append(VCARD_DATA_SEPARATOR);
            builder.append(VCARD_DATA_VCARD);
            builder.append(VCARD_COL_SEPARATOR);
            builder.append(VCARD_PROPERTY_VERSION);
            builder.append(VCARD_DATA_SEPARATOR);
            builder.append(VERSION_V21);
            builder.append(VCARD_COL_SEPARATOR);

            String title = cursor.getString(cursor.getColumnIndex(Groups.TITLE));
            String visible = cursor.getString(cursor.getColumnIndex(Groups.GROUP_VISIBLE));
            String sysid = cursor.getString(cursor.getColumnIndex(Groups.SYSTEM_ID));
            String notes = cursor.getString(cursor.getColumnIndex(Groups.NOTES));
            // These columns must be in the query projection; getColumnIndex would otherwise return
            // -1 and the getString calls would throw, and getListGroupVcard catches and prints
            // that exception.
            String ringtone= cursor.getString(cursor.getColumnIndex(RINGTONE));
            String smsring = cursor.getString(cursor.getColumnIndex(SMSRING));
            builder.append("X_GROUPINFO;");
            builder.append("CHARSET=UTF-8");
            builder.append(VCARD_DATA_SEPARATOR);
            if(!TextUtils.isEmpty(title)){
                builder.append(title);
            }
            builder.append(VCARD_ATTR_SEPARATOR);
            if(!TextUtils.isEmpty(visible)){
                builder.append(visible);
            }
            builder.append(VCARD_ATTR_SEPARATOR);
            if(!TextUtils.isEmpty(sysid)){
                builder.append(sysid);
            }
            builder.append(VCARD_ATTR_SEPARATOR);
            if(!TextUtils.isEmpty(notes)){
                builder.append(notes);
            }
            builder.append(VCARD_ATTR_SEPARATOR);
            if(!TextUtils.isEmpty(ringtone)){
                builder.append(ringtone);
            }
            builder.append(VCARD_ATTR_SEPARATOR);
            if(!TextUtils.isEmpty(smsring)){
                builder.append(smsring);
            }
            // Every field, including the last one, is followed by a separator, so a row always
            // carries six semicolons after the data separator.
            builder.append(VCARD_ATTR_SEPARATOR);
            builder.append(VCARD_COL_SEPARATOR);
            builder.append(VCARD_PROPERTY_END);
            builder.append(VCARD_DATA_SEPARATOR);
            builder.append(VCARD_DATA_VCARD);
            listGroupVcard.add(builder.toString());
        }
        builder.setLength(0);
        return listGroupVcard;
    }
    /**
     * Exports the groups whose ids are in keys and that belong to phoneACCOUNT; ids of groups in
     * other accounts match nothing. It returns null for a null or empty array, a null cursor or no
     * rows. The cursor is closed on every path.
     */
    public static List<String> getListGroupVcard(String[] keys){
        List<String> listGroupVcard = null;
        int keyCount = -1;
        if(keys != null){
            keyCount = keys.length;
        }
        if (keyCount > 0) {
            StringBuilder ids = new StringBuilder();
            ids.append(Groups._ID);
            ids.append(" in (");
            ids.append(toIdList(Arrays.asList(keys)));
            ids.append(") ");
            String selection_id = ids.toString();
            String selection = selection_id + " and " + GROUP_ACCOUNT;
            String[] projection = VCardConstants.GROUP_BACKUP_FIELDS;
            Cursor cursor = mContext.getContentResolver().query(Groups.CONTENT_URI, projection, selection, null, null);
            if(cursor == null || cursor.getCount() == 0){
                if(cursor != null){
                    cursor.close();
                }
                return listGroupVcard;
            }
            // Set before composing so that, if composeGroupInfo throws, an empty list is returned
            // rather than null.
            listGroupVcard = new ArrayList<String>();
            try{
                listGroupVcard = composeGroupInfo(cursor);
            }catch(Exception e){
                e.printStackTrace();
            }finally{
                if(cursor != null){
                    cursor.close();
                }
            }
        }
        return listGroupVcard;
    }
    /**
     * Deletes the given groups in one sync-adapter batch on Groups, like deleteByRawcontact. The
     * selection has no account filter, and failures are printed and swallowed.
     */
    public static void deleteByGroupID(List<String> keys) {

        if (keys != null && keys.size() > 0) {
            String deleteIDs = toIdList(keys);
            ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
            Uri uri = Groups.CONTENT_URI;
            uri = uri.buildUpon()
                    .appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true")
                    .build();
            ContentResolver contentResolver = mContext.getContentResolver();
            {
                    ContentProviderOperation.Builder builder = ContentProviderOperation
                            .newDelete(uri);
                    builder.withSelection(Groups._ID + " in(" + deleteIDs + ")", null);

                    operationList.add(builder.build());
            }
            if (operationList != null && operationList.size() > 0) {
                try {
                    contentResolver.applyBatch(ContactsContract.AUTHORITY, operationList);
                    operationList.clear();
                } catch (RemoteException e) {
                    e.printStackTrace();
                } catch (OperationApplicationException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Counts this account's groups by querying them and reading the cursor's row count; it returns
     * 0 when the query yields no cursor.
     */
    private static int getAllGroupCountNum(){
        int groupCount = 0;
        String[] projection = VCardConstants.GROUP_BACKUP_FIELDS;
        Cursor cursor = mContext.getContentResolver().query(Groups.CONTENT_URI, projection,
                GROUP_ACCOUNT , null, null);
        if(cursor != null){
            try{
                groupCount = cursor.getCount();
            }catch(Exception e){
                e.printStackTrace();
            }finally{
                if(cursor != null){
                    cursor.close();
                }
            }
        }
        return groupCount;
    }
    /**
     * Lists the ids of this account's groups as strings. If the query returns null, the moveToNext
     * call throws, the exception is caught and printed, and an empty list is returned.
     */
    private static List<String> getAllGroupIds(){
        List<String> allGroupIds = new ArrayList<String>();
        String[] projection = {Groups._ID};
        String _id = "";
        Cursor cursor = mContext.getContentResolver().query(Groups.CONTENT_URI, projection, GROUP_ACCOUNT, null, null);
        try{
            while(cursor.moveToNext()){
                _id = cursor.getString(cursor.getColumnIndex(Groups._ID));
                allGroupIds.add(_id);
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if(cursor != null){
                cursor.close();
            }
        }
        return allGroupIds;
    }

    /**
     * Maps each group id to its VERSION string, with no account filter. It returns null for a null
     * or empty list and when no rows match; after an exception it returns the entries gathered so
     * far.
     */
    public static Map<?, ?> computeFingerprintByGroupID(List<String> list) {
        Map<String,String> items=null;
        if (list != null && list.size() > 0) {
            items = new HashMap<String,String> ();
            String selectIDs = toIdList(list);
            String[] columns = {
                    Groups._ID,
                    Groups.VERSION

            };
            Uri uri = Groups.CONTENT_URI;
            Cursor cursor = null;
            try {
                String selection = Groups._ID + " in(" + selectIDs + ")";
                cursor = mContext.getContentResolver().query(uri, columns, selection,
                        null, null);
                if (cursor != null && cursor.getCount() > 0) {
                    for (int j = 0; j < cursor.getCount(); j++) {
                        cursor.moveToPosition(j);
                        items.put(cursor.getString(cursor.getColumnIndex(Groups._ID)),
                                cursor.getString(cursor.getColumnIndex(Groups.VERSION)));
                    }
                } else {
                    return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                    cursor = null;
                }
            }
        }
        return items;
    }
    /**
     * Group-level facade: add and update pass type 1, which skips the end-of-commit call during
     * import. Loading is done with getListGroupVcard, and loadfromcontactId always returns null.
     */
    public static class VCardContactGroupStub {

        public String sayHello(String back) throws RemoteException {
            return "Hell0" + back;
        }
        public String getAuthority() throws RemoteException {
            return ContactsContract.AUTHORITY;
        }
        public String getSize() throws RemoteException {
            return "500";
        }
        public List<String> load(String[] keys) throws RemoteException {
            return getListGroupVcard(keys);
        }
        public List<String> add(List<String> item) throws RemoteException {
            return addListVcard(item,1);
        }
        public void update(Map itemMap) throws RemoteException {
            updateByrawcontactId(itemMap,1);
        }
        public void delete(List<String> keys)  throws RemoteException {
            deleteByGroupID(keys);

        }
        public int getAllCount() throws RemoteException {
            return getAllGroupCountNum();
        }
        public List<String> getAllKeys() throws RemoteException {
            return getAllGroupIds();
        }
        public Map<?, ?> computeFingerprint(List<String> list) throws RemoteException {
            return computeFingerprintByGroupID(list);
        }

        public List<String> loadfromcontactId(String[] keys) throws RemoteException {
            return null;
        }
    }

}
