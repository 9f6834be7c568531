/*
 * Exports contacts from the Android contacts provider as vCard text, one vCard per raw contact. An
 * init overload opens or takes a cursor of contact IDs. Each createOneEntry call reads one ID and
 * moves the cursor on; IDs are held until a batch is due, then one raw-contact-entity query runs
 * and each raw contact's data rows are grouped by MIME type and passed to VCardBuilder. Per-month
 * relation values and custom day reminders are read from lists that queryRelation and
 * getCustomDayReminder must fill before the loop, or those fields come out empty. The static batch
 * counter and reminder list are shared by every instance, and terminate closes the owned cursor
 * and clears the kept lists.
 */
package com.zenlalio.android.backup.vcard;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Entity;
import android.content.EntityIterator;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.provider.BaseColumns;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.Relation;
import android.provider.ContactsContract.CommonDataKinds.SipAddress;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.provider.ContactsContract.RawContactsEntity;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.collect.Lists;
import com.zenlalio.android.server.systeminterface.ISystemInterface;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Supports a loop of init, then createOneEntry while isAfterLast is false, then terminate; a
 * createOneEntry call can return an empty string while its contact ID waits for the rest of its
 * batch.
 */
public class VCardComposer {
    private static final String LOG_TAG = "VCardComposer";
    private static final boolean DEBUG = false;

    public static final String FAILURE_REASON_FAILED_TO_GET_DATABASE_INFO = "Failed to get database information";

    public static final String FAILURE_REASON_NO_ENTRY = "There's no exportable in the database";

    public static final String FAILURE_REASON_NOT_INITIALIZED = "The vCard composer object is not correctly initialized";

    public static final String FAILURE_REASON_UNSUPPORTED_URI = "The Uri vCard composer received is not supported by the composer.";

    public static final String NO_ERROR = "No error";

    /**
     * Set only when the URI authority check fails or the contact query returns null; other init
     * failures, such as an empty cursor, leave it at NO_ERROR.
     */
    private String mErrorReason = NO_ERROR;

    private static final String SHIFT_JIS = "SHIFT_JIS";
    private static final String UTF_8 = "UTF-8";

    private Context mContext;

    /**
     * Set by init when the URI text contains "profile", and read by initInterFirstPart to choose
     * the profile raw-contact-entities URI, so it must be set before that step runs.
     */
    private boolean isProfile = false;

    private static final Map<Integer, String> sImMap;

    private boolean mIsPrivateMode;

    static {
        sImMap = new HashMap<Integer, String>();
        sImMap.put(Im.PROTOCOL_AIM, "X-AIM");
        sImMap.put(Im.PROTOCOL_MSN, "X-MSN");
        sImMap.put(Im.PROTOCOL_YAHOO, "X-YAHOO");
        sImMap.put(Im.PROTOCOL_ICQ, "X-ICQ");
        sImMap.put(Im.PROTOCOL_JABBER, "X-JABBER");
        sImMap.put(Im.PROTOCOL_SKYPE, "X-SKYPE-USERNAME");
    }

    /**
     * Holds only _ID, which is the column initInterMainPart looks up when no other ID column name
     * was set.
     */
    private static final String[] sContactsProjection = new String[] {
        Contacts._ID,
    };

    /**
     * Starts true so that finalize warns only about a composer that completed init and then was
     * never terminated.
     */
    private boolean mTerminateCalled = true;

    private final int mVCardType;
    private final boolean mIsDoCoMo;
    private final ContentResolver mContentResolver;
    private final String mCharset;

    /**
     * Column name for contact IDs in the cursor; it takes effect only if set before init, because
     * initInterMainPart resolves the column index once.
     */
    private String mContactIdColumnId = null;

    /**
     * Handed to appendPhones for every vCard; may stay null.
     */
    private VCardPhoneNumberTranslationCallback mPhoneTranslationCallback;

    private boolean mInitDone;
    /**
     * Owned and closed by this class unless it was passed to init(Cursor).
     */
    private Cursor mCursor;
    /**
     * Index of the contact ID column in mCursor, fixed by initInterMainPart.
     */
    private int mIdColumn;
    /**
     * Query target for each batch of raw contact entities; chosen in initInterFirstPart.
     */
    private Uri mContentUriForRawContactsEntity;

    private boolean mFirstVCardEmittedInDoCoMoCase;

    /**
     * When true, closeCursorIfAppropriate leaves the cursor open for its supplier to close.
     */
    private boolean mCursorSuppliedFromOutside;

    /**
     * Contact IDs gathered by createOneEntryInternal since the last batch query; emptied each time
     * a batch runs.
     */
    List<String> contactsIDS = Lists.newArrayList();
    List<VCardBuilder> vcardList = Lists.newArrayList();
    /**
     * Number of batch queries run so far; createOneEntryInternal subtracts it times the batch size
     * from getCount to tell whether the cursor is near its end.
     */
    private static int sBatchCount = 0;
    /**
     * Batch size: at most this many contact IDs go into one IN clause.
     */
    private final int iBatchQueryCount = 20;

    /**
     * Every vCard string produced by createOneEntry, in order, kept until clearmListVcard or
     * terminate.
     */
    public List<String> mListVcard = new ArrayList<String>();

    /**
     * Rows from queryRelation, each keyed by contact_id with twelve month values plus the contact
     * counts; getTheRelationByContactID removes a row once it is used.
     */
    private List<Map<String, String>> mRelationList = new ArrayList<Map<String, String>>();

    /**
     * Static list of reminder rows filled by getCustomDayReminder and read for every raw contact;
     * shared by all instances until terminate clears it.
     */
    public static List<Map<String, String>> CustomDayReminder = new ArrayList<Map<String, String>>();

    /**
     * Uses the default vCard type and leaves the charset empty, so the main constructor falls back
     * to UTF-8.
     */
    public VCardComposer(final Context context) {
        this(context, VCardConfig.VCARD_TYPE_DEFAULT, null, true);
    }

    public VCardComposer(final Context context, final int vcardType) {
        this(context, vcardType, null, true);
    }

    public VCardComposer(final Context context, final int vcardType,
            final String charset) {
        this(context, vcardType, charset, true);
    }

    public VCardComposer(final Context context, final int vcardType,
            final boolean careHandlerErrors) {
        this(context, vcardType, null, careHandlerErrors);
    }

    public VCardComposer(final Context context, final int vcardType, String charset,
            final boolean careHandlerErrors) {
        this(context, context.getContentResolver(), vcardType, charset, careHandlerErrors);
    }

    /**
     * All other constructors end here; it reads the resolver for every later query and fixes the
     * type, the DoCoMo flag and the charset.
     */
    public VCardComposer(final Context context, final ContentResolver resolver,
            final int vcardType, String charset, final boolean careHandlerErrors) {
        mVCardType = vcardType;
        mContentResolver = resolver;
        mContext = context;

        mIsDoCoMo = VCardConfig.isDoCoMo(vcardType);

        // An empty or null charset becomes UTF-8 here, before any branch below reads it.
        if (TextUtils.isEmpty(charset)) {
            charset = UTF_8;
        }
        // These two flags, with mIsDoCoMo, only choose which branch runs: version 3.0 with a
        // non-UTF-8 charset, or any version other than 3.0.
        final boolean shouldAppendCharsetParameterToName =
                (VCardConfig.isVersion30(vcardType) && !UTF_8.equalsIgnoreCase(charset));
        final boolean shouldAppendCharsetParameterToValue =
                !VCardConfig.isVersion30(vcardType);

        // After the defaulting above, mCharset ends up as the given charset, or UTF-8 when none
        // was given; for example a 2.1 type with charset "SHIFT_JIS" keeps "SHIFT_JIS".
        if (mIsDoCoMo
                || shouldAppendCharsetParameterToName
                || shouldAppendCharsetParameterToValue) {
            if (SHIFT_JIS.equalsIgnoreCase(charset)) {
            } else {
                if (TextUtils.isEmpty(charset)) {
                    charset = SHIFT_JIS;
                }
            }
            if (!TextUtils.isEmpty(charset)) {
                mCharset = charset;
            } else {
                mCharset = charset;
            }
        } else {
            if (TextUtils.isEmpty(charset)) {
                charset = UTF_8;
            }
            if (!TextUtils.isEmpty(charset)) {
                mCharset = charset;
            } else {
                mCharset = charset;
            }
        }

        Log.d(LOG_TAG, "Use the charset \"" + mCharset + "\"");
    }

    /**
     * Queries every row of the contacts_all URI with no selection.
     */
    public boolean init() {
        return init(null, null);
    }

    /**
     * 针对vCard需要再次查询Data表的情况，提供用于查询的Uri。
     * {@link android.provider.ContactsContract}
     * 
     * @deprecated
     */
    @Deprecated
    public boolean initWithRawContactsEntityUri(
            final Uri contentUriForRawContactsEntity) {
        // Queries Contacts.CONTENT_URI for IDs but reads entity data from the given URI.
        return init(Contacts.CONTENT_URI, sContactsProjection, null, null, null,
                contentUriForRawContactsEntity);
    }

    public boolean init(final String selection, final String[] selectionArgs) {
        // The URI's authority is com.android.contacts, so the authority check in the main init
        // passes.
        Uri uri = Uri.parse("content://com.android.contacts/contacts_all");
        return init(uri, sContactsProjection, selection, selectionArgs, null, null);

    }

    public boolean init(
            final Uri contentUri, final String selection,
            final String[] selectionArgs, final String sortOrder,
            final Uri contentUriForRawContactsEntity) {
        return init(contentUri, sContactsProjection,
                selection, selectionArgs, sortOrder, contentUriForRawContactsEntity);
    }

    public boolean init(final Uri contentUri, final String selection,
            final String[] selectionArgs, final String sortOrder) {
        return init(contentUri, sContactsProjection,
                selection, selectionArgs, sortOrder, null);
    }

    /**
     * Runs the stages in order with short-circuit evaluation, so a stage runs only if the one
     * before returned true, and only the last one marks the composer ready.
     */
    public boolean init(final Uri contentUri, final String[] projection,
            final String selection, final String[] selectionArgs,
            final String sortOrder, final Uri contentUriForRawContactsEntity) {

        if (!ContactsContract.AUTHORITY.equals(contentUri.getAuthority())) {
            mErrorReason = FAILURE_REASON_UNSUPPORTED_URI;
            return false;
        }

        // A plain substring test: any URI whose text contains "profile" switches entity reads to
        // the profile raw-contact-entities URI.
        if (contentUri.toString() != null && contentUri.toString().contains("profile")) {
            isProfile = true;
        }

        return initInterFirstPart(contentUriForRawContactsEntity)
                && initInterCursorCreationPart(contentUri, projection, selection,
                        selectionArgs, sortOrder)
                && initInterMainPart()
                && initInterLastPart();
    }

    /**
     * Skips the authority check and the query; the given cursor must already hold the ID column,
     * and the composer will not close it.
     */
    public boolean init(final Cursor cursor) {
        if (!initInterFirstPart(null)) {
            return false;
        } else {
            mCursorSuppliedFromOutside = true;

            mCursor = cursor;
            return initInterMainPart() && initInterLastPart();
        }
    }

    private boolean initInterFirstPart(
            final Uri contentUriForRawContactsEntity) {
        // An explicit entity URI takes priority; otherwise the profile flag set by init picks
        // between the profile URI and RawContactsEntity.CONTENT_URI.
        if (contentUriForRawContactsEntity != null) {
            mContentUriForRawContactsEntity = contentUriForRawContactsEntity;
        } else {

            if (isProfile) {
                mContentUriForRawContactsEntity = Uri.parse("content://com.android.contacts/profile/raw_contact_entities");
            } else {
                mContentUriForRawContactsEntity = RawContactsEntity.CONTENT_URI;
            }

        }

        // A second init after a successful one returns false without querying anything.
        if (mInitDone) {
            Log.e(LOG_TAG, "init() is already called");
            return false;
        }
        return true;
    }

    private void getCurrentPrivateMode() {
        ISystemInterface remoteService = ISystemInterface.Stub.asInterface(
                ServiceManager.getService("coolpadSystem"));
        try {
            mIsPrivateMode = remoteService.isPrivateMode();
        } catch (RemoteException e) {

            e.printStackTrace();
        }

    }

    /**
     * Clears the outside-cursor flag so this composer closes the cursor it opens here.
     */
    private boolean initInterCursorCreationPart(
            final Uri contentUri, final String[] projection, String selection,
            final String[] selectionArgs, final String sortOrder) {

        mCursorSuppliedFromOutside = false;

        String querySelection = selection;
        // When VCardConstants.mIsImExport is true, rows with single_is_secret equal to 1 are
        // excluded; for example a selection "starred=1" becomes "starred=1 and  single_is_secret
        // !=1", and a null selection becomes the filter alone.
        if (VCardConstants.mIsImExport) {
            if (selection == null) {
                querySelection = "single_is_secret !=1";
            } else {
                querySelection = selection + " and  single_is_secret !=1";
            }
            Log.e(LOG_TAG, "This is not private mode");
        } else {
            querySelection = selection;
            Log.e(LOG_TAG, "This is private mode");
        }

        mCursor = mContentResolver.query(contentUri, projection, querySelection,
                selectionArgs, sortOrder);


        // A null cursor from the resolver ends init with
        // FAILURE_REASON_FAILED_TO_GET_DATABASE_INFO.
        if (mCursor == null) {
            Log.e(LOG_TAG, String.format("Cursor became null unexpectedly"));
            mErrorReason = FAILURE_REASON_FAILED_TO_GET_DATABASE_INFO;
            return false;
        }
        return true;
    }

    public void setContactIdColumnId(String id) {
        mContactIdColumnId = id;
    }

    /**
     * An empty cursor closes the owned cursor and fails init; otherwise the cursor sits on row 0,
     * which the first createOneEntry call reads.
     */
    private boolean initInterMainPart() {
        if (mCursor.getCount() == 0 || !mCursor.moveToFirst()) {
            closeCursorIfAppropriate();
            return false;
        }

        // A custom ID column set by setContactIdColumnId wins over Contacts._ID; a missing column
        // gives index -1 and init fails.
        if (mContactIdColumnId != null && mContactIdColumnId.length() > 0) {
            mIdColumn = mCursor.getColumnIndex(mContactIdColumnId);
        } else {
            mIdColumn = mCursor.getColumnIndex(Contacts._ID);
        }

        if (mIdColumn < 0) {
            return false;
        }

        return true;
    }

    /**
     * Marks the composer ready and arms the warning in finalize until terminate runs.
     */
    private boolean initInterLastPart() {
        mInitDone = true;
        mTerminateCalled = false;
        return true;
    }

    /**
     * Reads the entity data through a direct resolver query instead of a reflected method.
     */
    public String createOneEntry() {
        return createOneEntry(null);
    }

    /**
     * Empties the kept vCard list; the list itself stays usable.
     */
    public void clearmListVcard() {
        if (mListVcard != null) {
            mListVcard.clear();
        }
    }

    /**
     * Consumes one cursor row per call and returns the concatenated vCards of a whole batch when
     * that batch runs, else an empty string; with 45 contacts, calls 1 to 19 return "", call 20
     * returns twenty raw contacts' vCards, and so on.
     */
    public String createOneEntry(final Method getEntityIteratorMethod) {

        if (mIsDoCoMo && !mFirstVCardEmittedInDoCoMoCase) {
            mFirstVCardEmittedInDoCoMoCase = true;
        }
        // Reads the ID before the cursor moves, so each row is handled exactly once.
        final String contactId = mCursor.getString(mIdColumn);
        List<String> vcardlist =
                createOneEntryInternal(contactId, getEntityIteratorMethod);

        // The cursor moves on even when no vCard came back, so after the last row isAfterLast
        // turns true and the caller's loop stops.
        if (!mCursor.moveToNext()) {
            Log.e(LOG_TAG, "Cursor#moveToNext() returned false");
        }
        StringBuilder sb = null;
        // Each vCard of the batch is both added to mListVcard and joined into the returned string,
        // with no separator beyond what each vCard string contains.
        if (vcardlist != null && vcardlist.size() > 0) {
            sb = new StringBuilder();
            for (String v : vcardlist) {
                mListVcard.add(v);
                sb.append(v);
            }
        }

        if (vcardlist != null) {
            vcardlist.clear();
        }

        return (sb != null ? sb.toString() : "");
    }

    /**
     * Returns null while the ID waits for its batch or when the batch query yields nothing;
     * otherwise returns one vCard per raw contact of the whole batch, not just of contactId.
     */
    List<String> createOneEntryInternal(final String contactId,
            final Method getEntityIteratorMethod) {
        final Map<String, List<ContentValues>> contentValuesListMap =
                new HashMap<String, List<ContentValues>>();
        Log.d(LOG_TAG, "contactId:" + contactId);
        List<String> vcardList = Lists.newArrayList();
        StringBuilder selectionIn = new StringBuilder();

        // 累积联系人ID，攒满一批或到达末尾时才批量查询，否则返回null
        contactsIDS.add(contactId);
        // With getCount 45: calls 1 to 19 hold IDs; call 20 reaches 20 and queries, sBatchCount
        // becomes 1; call 40 queries the next 20, sBatchCount becomes 2; at call 41, 45 minus 40
        // is 5, at most 20, so from then on each call queries its own single ID.
        int size = contactsIDS.size();
        if (size >= iBatchQueryCount
                || ((getCount() - (sBatchCount * iBatchQueryCount) <= iBatchQueryCount))) {
            // Builds an IN list from the held IDs; for IDs 3, 7 and 12 it is " in (3,7,12) ",
            // giving the selection "contact_id in (3,7,12) ".
            selectionIn.append(" in (");
            for (int i = 0; i < size; i++) {
                selectionIn.append(contactsIDS.get(i));
                if (i == (size - 1)) {
                    selectionIn.append(")");
                    break;
                } else {
                    selectionIn.append(",");
                }
            }
            selectionIn.append(" ");
            // sBatchCount is static and is only ever incremented here, so the remaining-rows test
            // above also counts batches run by earlier composers in the same process.
            sBatchCount++;
            contactsIDS.clear();
            if (vcardList != null && vcardList.size() > 0) {
                vcardList.clear();
            }
        } else {
            return null;
        }

        EntityIterator entityIterator = null;
        String customRingtone = null;
        String coolpadSecretFlag = null;
        try {
            final Uri uri = mContentUriForRawContactsEntity;
            // Raw contacts are selected by their contact ID, so a contact with several raw
            // contacts yields several vCards.
            String selection = RawContacts.CONTACT_ID + selectionIn;
            String[] selectionArgs = null;
            String customType = "";
            String isLunarDate = "";
            String customStatusaheadOfDay = "";

            // In backup mode only raw contacts whose account name and type equal the two fixed
            // values below are read.
            if (VCardConstants.mIsBackupLogic) {
                selection = RawContacts.CONTACT_ID + selectionIn + " AND " + RawContacts.ACCOUNT_NAME
                        + "=? AND " + RawContacts.ACCOUNT_TYPE + "=?";
                selectionArgs = new String[] {
                        "local-contacts", "com.coolpad.contacts"
                };
            }

            // The reflected method is called as a static method with the resolver, URI, selection,
            // arguments and a null sort order, and must return an EntityIterator; a failure inside
            // it is rethrown as a RuntimeException, while argument or access errors are only
            // logged and leave the iterator null.
            if (getEntityIteratorMethod != null) {
                try {
                    entityIterator = (EntityIterator) getEntityIteratorMethod.invoke(
                            null, mContentResolver, uri, selection, selectionArgs, null);
                } catch (IllegalArgumentException e) {
                    Log.e(LOG_TAG, "IllegalArgumentException has been thrown: " + e.getMessage());
                } catch (IllegalAccessException e) {
                    Log.e(LOG_TAG, "IllegalAccessException has been thrown: " + e.getMessage());
                } catch (InvocationTargetException e) {
                    Log.e(LOG_TAG, "InvocationTargetException has been thrown: ", e);
                    throw new RuntimeException("InvocationTargetException has been thrown");
                }
            } else {

                // A null projection returns every column, which RawContacts.newEntityIterator
                // turns into one Entity per raw contact with its data rows as sub-values.
                long startTime = System.currentTimeMillis();
                final Cursor cursor =
                        mContentResolver.query(uri, null, selection, selectionArgs, null);
                if (cursor == null) {
                    Log.d("gch", "query data is null");
                    return null;
                } else {
                    Log.d("gch", "query contact count:" + iBatchQueryCount + ",  data size:"
                            + cursor.getCount() + " cost:" + (System.currentTimeMillis() - startTime));
                }
                entityIterator = RawContacts.newEntityIterator(cursor);
            }

            // The batch IDs were already cleared above, so when no iterator or no entity comes
            // back those contacts produce no vCard.
            if (entityIterator == null) {
                Log.e(LOG_TAG, "EntityIterator is null");
                return null;
            }

            if (!entityIterator.hasNext()) {
                Log.w(LOG_TAG, "Data does not exist. contactId: " + contactId);
                return null;
            }

            final String rwSelection = RawContacts.CONTACT_ID + selectionIn;

            boolean ringtone_tag = true;
            boolean secret_tag = true;
            // Each Entity is one raw contact; the loop builds its vCard and resets every
            // per-contact value before the next one.
            while (entityIterator.hasNext()) {
                Entity entity = entityIterator.next();

                final ContentValues rawContactValues = entity.getEntityValues();
                // The ringtone and secret tags are set back to true at the end of every pass, so
                // both values are read afresh from each raw contact.
                if (ringtone_tag) {
                    customRingtone = rawContactValues.getAsString(RawContacts.CUSTOM_RINGTONE);
                    Log.e(LOG_TAG, "Custom Ringtone:" + customRingtone);
                    ringtone_tag = false;
                }

                // The raw contact's _ID is turned into its contact ID by a separate query, because
                // reminder rows, relation rows and photos are keyed by contact ID.
                String contact_id = rawContactValues.getAsString(BaseColumns._ID);
                contact_id = getContactIDByRwContactId(contact_id);
                // Every reminder row for this contact adds one "type-status-days&" part; a type
                // "1" row with customStatus "2" and aheadOfDay "3" adds "1-2-3&" and sets
                // customType from its isLunarDate value, while a type "0" row sets isLunarDate.
                if (CustomDayReminder != null && CustomDayReminder.size() > 0) {
                    for (Map<String, String> map : CustomDayReminder) {
                        if (map.get("contact_id").equals(contact_id)) {
                            String customType_tag = map.get("customType");
                            if (customType_tag.equals("1")) {
                                customType = map.get("isLunarDate");
                                customStatusaheadOfDay = customStatusaheadOfDay + "1" + "-"
                                        + map.get("customStatus") + "-" + map.get("aheadOfDay") + "&";
                            } else if (customType_tag.equals("0")) {
                                isLunarDate = map.get("isLunarDate");
                                customStatusaheadOfDay = customStatusaheadOfDay + "0" + "-"
                                        + map.get("customStatus") + "-" + map.get("aheadOfDay") + "&";
                            }
                        }
                    }
                }


                // The raw contact's "secret" column is passed to buildVCard and may be null when
                // the column is absent.
                if (secret_tag) {
                    coolpadSecretFlag = rawContactValues.getAsString("secret");
                    secret_tag = false;
                }

                // Groups data rows by MIME type; rows without a MIME type are dropped, and rows of
                // the same type keep their order in one list.
                for (Entity.NamedContentValues namedContentValues : entity.getSubValues()) {
                    final ContentValues contentValues = namedContentValues.values;
                    final String key = contentValues.getAsString(Data.MIMETYPE);
                    if (key != null) {
                        List<ContentValues> contentValuesList =
                                contentValuesListMap.get(key);
                        if (contentValuesList == null) {
                            contentValuesList = new ArrayList<ContentValues>();
                            contentValuesListMap.put(key, contentValuesList);
                        }
                        contentValuesList.add(contentValues);
                    }
                }
                // The map holds only this raw contact's rows, because it is cleared after each
                // vCard is built.
                final String vcard = buildVCard(contentValuesListMap, customRingtone,
                        coolpadSecretFlag, customType, isLunarDate, customStatusaheadOfDay, contact_id);

                customType = "";
                isLunarDate = "";
                customStatusaheadOfDay = "";
                contact_id = "";

                vcardList.add(vcard);

                ringtone_tag = true;
                secret_tag = true;
                customRingtone = null;
                coolpadSecretFlag = null;

                if (contentValuesListMap != null && contentValuesListMap.size() > 0) {
                    contentValuesListMap.clear();
                }

            }

        } finally {
            // Runs on every exit, including the early null returns, so the iterator and its cursor
            // are closed each time.
            if (entityIterator != null) {
                entityIterator.close();
            }
        }
        Log.d("testbackup", "coolpadSecretFlag:" + coolpadSecretFlag + " and customRingtone:" + customRingtone);
        return vcardList;
    }

    public void setPhoneNumberTranslationCallback(VCardPhoneNumberTranslationCallback callback) {
        mPhoneTranslationCallback = callback;
    }

    /**
     * Emits properties in a fixed order: secret flag, name, nickname, phones, then, unless the
     * type bit 0x100000 is set, emails, postal addresses, organizations, websites, photos, notes,
     * events, IMs, SIP addresses, relations, ringtone, groups and the extra fields.
     */
    public String buildVCard(
            final Map<String, List<ContentValues>> contentValuesListMap, String custom_ringtone,
            String coolpad_secretFlag, String customType, String isLunarDate,
            String customStatusaheadOfDay, String contact_id) {
        // A null map yields an empty string rather than an empty vCard.
        if (contentValuesListMap == null) {
            Log.e(LOG_TAG, "The given map is null. Ignore and return empty String");
            return "";
        } else {
            final VCardBuilder builder = new VCardBuilder(mVCardType, mCharset,
                    mContext);
            // A secret flag of "1" also sets the secret-data flag in VCardConstants to true, and
            // nothing in this class sets it back.
            if (coolpad_secretFlag != null) {
                builder.appendCoolPadSecret(coolpad_secretFlag);
                if ("1".equals(coolpad_secretFlag)) {
                    VCardConstants.setmIncludeSecretData(true);
                }
                Log.d("testbackup", "appendCoolPadSecret");
            }
            builder.appendNameProperties(contentValuesListMap
                    .get(StructuredName.CONTENT_ITEM_TYPE),coolpad_secretFlag)
                    .appendNickNames(contentValuesListMap.get(Nickname.CONTENT_ITEM_TYPE))
                    .appendPhones(contentValuesListMap.get(Phone.CONTENT_ITEM_TYPE),
                            mPhoneTranslationCallback);

            // With bit 0x100000 of the vCard type set, the vCard holds only the secret flag, name,
            // nickname and phone properties.
            if ((mVCardType & 0x100000) != 0) {
                return builder.toString();
            } else {
                builder.appendEmails(
                        contentValuesListMap.get(Email.CONTENT_ITEM_TYPE))
                        .appendPostals(
                                contentValuesListMap.get(StructuredPostal.CONTENT_ITEM_TYPE))
                        .appendOrganizations(contentValuesListMap.get(Organization.CONTENT_ITEM_TYPE))
                        .appendWebsites(contentValuesListMap.get(Website.CONTENT_ITEM_TYPE));
                // Photos are added only when bit 0x800000 of the vCard type is clear; the contact
                // ID is passed along with the resolver.
                if ((mVCardType & 0x800000) == 0) {
                    builder.appendPhotos(contentValuesListMap.get(Photo.CONTENT_ITEM_TYPE),
                            mContentResolver, contact_id);
                }
                builder.appendNotes(
                        contentValuesListMap.get(Note.CONTENT_ITEM_TYPE))
                        .appendEvents(
                                contentValuesListMap.get(Event.CONTENT_ITEM_TYPE))
                        .appendIms(
                                contentValuesListMap.get(Im.CONTENT_ITEM_TYPE))
                        .appendSipAddresses(contentValuesListMap.get(SipAddress.CONTENT_ITEM_TYPE))
                        .appendRelation(contentValuesListMap.get(Relation.CONTENT_ITEM_TYPE));

                if (custom_ringtone != null) {
                    builder.appendCustomRingtone(custom_ringtone);
                    Log.d("testbackup", "appendCustomRingtone");
                }

                builder.appendCoolPadGroups(
                        contentValuesListMap.get(GroupMembership.CONTENT_ITEM_TYPE));
                // Rows of the custom MIME type vnd.android.cursor.item/cpother are passed as they
                // are, or null when the contact has none.
                builder.appendCoolPadOtherFields(contentValuesListMap.get("vnd.android.cursor.item/cpother"));
                // Takes this contact's relation row out of mRelationList, so a second raw contact
                // of the same contact gets an empty string here.
                String coolpaddatetimes = getTheRelationByContactID(contact_id);
                builder.appendCoolPadDatetimes(coolpaddatetimes);
                builder.appendCoolPadCustomType(customType);
                builder.appendCoolPadIsLunarDate(isLunarDate);
                builder.appendCoolPadCustomNoteState(customStatusaheadOfDay);

                return builder.toString();
            }
        }
    }

    /**
     * Closes the owned cursor and drops the kept vCard strings and reminders. Call it once the
     * export loop ends.
     */
    public void terminate() {
        closeCursorIfAppropriate();
        mTerminateCalled = true;
        clearmListVcard();
        // The static reminder list serves every batch of the export and is emptied at its end.
        CustomDayReminder.clear();
    }

    /**
     * Closes only a cursor this composer queried, and nulls it so getCount and isAfterLast then
     * report not ready.
     */
    private void closeCursorIfAppropriate() {
        if (!mCursorSuppliedFromOutside && mCursor != null) {
            try {
                mCursor.close();
            } catch (SQLiteException e) {
                Log.e(LOG_TAG, "SQLiteException on Cursor#close(): " + e.getMessage());
            }
            mCursor = null;
        }
    }

    /**
     * Only logs when the composer was initialized and never terminated; it closes nothing.
     */
    @Override
    protected void finalize() throws Throwable {
        try {
            if (!mTerminateCalled) {
                Log.e(LOG_TAG, "finalized() is called before terminate() being called");
            }
        } finally {
            super.finalize();
        }
    }

    /**
     * Counts all rows, not the remaining ones; createOneEntryInternal uses this total in its batch
     * test, and before init it is 0.
     */
    public int getCount() {
        if (mCursor == null) {
            Log.w(LOG_TAG, "This object is not ready yet.");
            return 0;
        }
        return mCursor.getCount();
    }

    /**
     * Returns false when no cursor exists, so a loop on this test must only start after init
     * succeeded.
     */
    public boolean isAfterLast() {
        if (mCursor == null) {
            Log.w(LOG_TAG, "This object is not ready yet.");
            return false;
        }
        return mCursor.isAfterLast();
    }

    public String getErrorReason() {
        return mErrorReason;
    }

    /**
     * Appends one map per reminder row to the static CustomDayReminder list; the returned string
     * is always empty, so callers get the data only through that list.
     */
    public String getCustomDayReminder(final String selection) {
        StringBuffer sb = new StringBuffer();

        Cursor cu = null;
        try {
            ContentResolver cr = mContext.getContentResolver();
            Uri uri = Uri.parse("content://com.android.calendar/customdayreminder");

            final String[] projection = null;
            final String[] selectionArgs = null;
            final String sortOrder = null;
            cu = cr.query(uri, projection, selection, selectionArgs, sortOrder);

            // A null cursor and an empty cursor both leave the list as it was.
            if (cu != null && cu.getCount() == 0) {
                Log.e("ContactsProvider", " cu.getCount() == 0 ");
                return "";
            } else {
                if (cu != null && cu.moveToFirst()) {
                    do {
                        String customType = cu.getString(cu.getColumnIndex("customType"));
                        String isLunarDate = cu.getString(cu.getColumnIndex("isLunarDate"));
                        String contact_id = cu.getString(cu.getColumnIndex("contact_id"));
                        String customStatus = cu.getString(cu.getColumnIndex("customStatus"));
                        String aheadOfDay = cu.getString(cu.getColumnIndex("aheadOfDay"));

                        Map<String, String> map = new HashMap<String, String>();
                        map.put("customType", customType);
                        map.put("isLunarDate", isLunarDate);
                        map.put("contact_id", contact_id);
                        map.put("customStatus", customStatus);
                        map.put("aheadOfDay", aheadOfDay);
                        CustomDayReminder.add(map);

                    } while (cu.moveToNext());
                }

            }
        } finally {
            if (cu != null) {
                cu.close();
            }
        }

        return sb.toString();
    }

    /**
     * Looks up the raw contact by appending its ID to RawContacts.CONTENT_URI; returns null when
     * the cursor is null, has no row, or the query throws.
     */
    private String getContactIDByRwContactId(String id) {
        String contactid = null;
        final String columns[] = new String[] {
                RawContacts.CONTACT_ID
        };

        Uri uri = Uri.parse("" + RawContacts.CONTENT_URI + "/" + id);

        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(uri, columns, null, null, null);
            if (cursor == null) {
                return null;
            }

            if (cursor.moveToFirst()) {
                contactid = cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return contactid;
    }

    /**
     * Must run before the export loop so that getTheRelationByContactID finds each contact's row;
     * it reads the contacts provider's relation path and then adds each contact's contact counts.
     */
    public void queryRelation() {
        StringBuilder selectionRelation = new StringBuilder();
        String selectionTime = new String();

        final Uri uri = Uri.withAppendedPath(ContactsContract.AUTHORITY_URI, "relation");
        if (mContext != null) {
            final Cursor c = mContext.getContentResolver().query(uri, null, null, null, null);

            try {
                if (c != null && c.getCount() > 0) {
                    // IDs are joined with a trailing comma that is removed later; for IDs 4 and 9
                    // the text " in (4,9,) " becomes " in (4,9) ".
                    selectionRelation.append(" in (");
                    while (c.moveToNext()) {
                        String contact_id = c.getString(c.getColumnIndex("contact_id"));
                        String Jan = c.getString(c.getColumnIndex("Jan"));
                        String Feb = c.getString(c.getColumnIndex("Feb"));
                        String Mar = c.getString(c.getColumnIndex("Mar"));
                        String Apr = c.getString(c.getColumnIndex("Apr"));
                        String May = c.getString(c.getColumnIndex("May"));
                        String Jun = c.getString(c.getColumnIndex("Jun"));
                        String Jul = c.getString(c.getColumnIndex("Jul"));
                        String Aug = c.getString(c.getColumnIndex("Aug"));
                        String Sep = c.getString(c.getColumnIndex("Sep"));
                        String Oct = c.getString(c.getColumnIndex("Oct"));
                        String Nov = c.getString(c.getColumnIndex("Nov"));
                        String Dec = c.getString(c.getColumnIndex("Dec"));

                        Map<String, String> map = new HashMap<String, String>();
                        map.put("contact_id", contact_id);
                        map.put("Jan", Jan);
                        map.put("Feb", Feb);
                        map.put("Mar", Mar);
                        map.put("Apr", Apr);
                        map.put("May", May);
                        map.put("Jun", Jun);
                        map.put("Jul", Jul);
                        map.put("Aug", Aug);
                        map.put("Sep", Sep);
                        map.put("Oct", Oct);
                        map.put("Nov", Nov);
                        map.put("Dec", Dec);
                        if (map != null) {
                            mRelationList.add(map);
                        }
                        selectionRelation.append(contact_id);
                        selectionRelation.append(",");
                    }
                    selectionRelation.append(") ");

                    selectionTime = selectionRelation.toString().replace(",)", ")");
                }

            } catch (Exception e) {

                if (mRelationList != null) {
                    mRelationList.clear();
                    mRelationList = null;
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }

        }

        List<Map<String, String>> relationTimeList =
                getLastTimeByContactId(selectionTime);
        if (mRelationList == null || relationTimeList == null) {
            return;
        }
        // Each relation row is matched against every contact row by contact_id, and a match copies
        // times_contacted and last_time_contacted into the relation map.
        for (Map<String, String> map : mRelationList) {
            for (Map<String, String> mapTime : relationTimeList) {
                if (map.get("contact_id").equals(mapTime.get("contact_id"))) {
                    map.put("times_contacted", mapTime.get("times_contacted"));
                    map.put("last_time_contacted", mapTime.get("last_time_contacted"));
                }
            }
        }
    }

    /**
     * Returns an empty string when no row matches; a match is removed from the list, so each
     * relation row is used at most once.
     */
    private String getTheRelationByContactID(String contactid) {
        String coolpaddatetimes = "";
        if (mRelationList != null && mRelationList.size() > 0) {
            int i = 0;
            for (Map<String, String> map : mRelationList) {
                if (map != null && map.size() > 0) {
                    if (map.get("contact_id").equals(contactid)) {
                        // Joins the twelve month values and the two counts with "_", giving
                        // fourteen fields; a missing key shows up as the text "null".
                        coolpaddatetimes = map.get("Jan") + "_" + map.get("Feb") + "_"
                                + map.get("Mar") + "_" + map.get("Apr") + "_" + map.get("May") + "_"
                                + map.get("Jun") + "_" + map.get("Jul") + "_" + map.get("Aug") + "_"
                                + map.get("Sep") + "_" + map.get("Oct") + "_" + map.get("Nov") + "_"
                                + map.get("Dec") + "_" + map.get("times_contacted") + "_"
                                + map.get("last_time_contacted");
                        mRelationList.remove(i);
                        return coolpaddatetimes;
                    }
                }
                i++;

            }

        }
        return coolpaddatetimes;
    }

    /**
     * Returns null when the cursor is null; on any other error it returns whatever rows were read
     * before the failure.
     */
    private List<Map<String, String>> getLastTimeByContactId(String selection) {
        List<Map<String, String>> relationTimeList =
                new ArrayList<Map<String, String>>();
        Uri uri = Uri.parse("content://com.android.contacts/contacts");
        // The IN list from queryRelation is added after the _ID column, giving for example "_id in
        // (4,9) ".
        selection = BaseColumns._ID + selection;
        Cursor cursor = null;
        try {
            cursor = mContentResolver.query(uri, null, selection, null, null, null);
            if (cursor == null) {
                return null;
            } else {
                while (cursor.moveToNext()) {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("contact_id", String.valueOf(cursor.getInt(cursor.getColumnIndex(BaseColumns._ID))));
                    map.put("times_contacted", String.valueOf(cursor.getInt(cursor.getColumnIndex(
                            ContactsContract.Contacts.TIMES_CONTACTED))));
                    map.put("last_time_contacted", String.valueOf(cursor.getLong(cursor.getColumnIndex(
                            ContactsContract.Contacts.LAST_TIME_CONTACTED))));
                    Log.d("ddd",
                            "laoda  " + String.valueOf(cursor.getInt(cursor.getColumnIndex(BaseColumns._ID))) +
                                    String.valueOf(cursor.getInt(cursor.getColumnIndex(
                                            ContactsContract.Contacts.TIMES_CONTACTED))) + "  "
                                    + String.valueOf(cursor.getLong(cursor.getColumnIndex(
                                            ContactsContract.Contacts.LAST_TIME_CONTACTED))));
                    relationTimeList.add(map);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return relationTimeList;
    }

    /**
     * Maps every contact ID in the cursor to one raw contact ID, in cursor order; an ID with no
     * raw contact adds null.
     */
    public List<String> getAllKeys() {
        List<String> contactIds = new ArrayList<String>();
        List<String> rawContactIds = new ArrayList<String>();
        if (mCursor != null) {
            for (int i = 0; i < mCursor.getCount(); i++) {
                // Moves the shared cursor, so afterwards it sits on the last row and the next
                // createOneEntry call reads that row.
                mCursor.moveToPosition(i);
                contactIds.add(mCursor.getString(mCursor.getColumnIndex(Contacts._ID)));
            }
            if (contactIds != null && contactIds.size() > 0) {
                for (String v : contactIds) {
                    rawContactIds.add(getRwContactIdByContactID(v));
                }
            }
        }
        return rawContactIds;
    }

    /**
     * Returns the _ID of the first raw contact with this contact ID, or null when none is found or
     * the query fails.
     */
    public String getRwContactIdByContactID(String id) {
        String rawContactId = null;
        final String columns[] = new String[] {
                RawContacts._ID
        };
        Uri uri = Uri.parse("" + RawContacts.CONTENT_URI);
        Cursor cursor = null;
        try {
            // The ID is put into the selection text directly; for ID 5 the selection is
            // "contact_id =5".
            String selection = RawContacts.CONTACT_ID + " =" + id;
            cursor = mContentResolver.query(uri, columns, selection, null, null);
            if (cursor == null) {
                return null;
            }

            if (cursor.moveToFirst()) {
                rawContactId = cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return rawContactId;
    }

}
