/*
 * Collects the properties of one parsed card, one addProperty call each, into ContentValues for
 * the provider: raw contact columns, Data rows, group titles, or a single Groups row for a group
 * card. Parts from N, the phonetic names and FN share one StructuredName row made on first use. A
 * TITLE joins the ORG row just before it, so the order of the calls matters. onCardEnded must come
 * after the last property. TYPE values go back to Android types through VCardBuilder's tables and
 * typeFromParams.
 */
package com.zenlalio.android.backup.vcard;

import android.accounts.Account;
import android.content.ContentValues;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.SipAddress;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

/**
 * One card read back into the rows it stands for: the raw contact's own values, its Data rows
 * (each with its MIMETYPE) and the titles of its groups; or, for an X_GROUPINFO card, one Groups
 * row. The reverse of VCardBuilder. VCardEntryCommitter writes it.
 */
public class VCardEntry {
    private final Account mAccount;
    /**
     * Only the value 3 is tested here, by isUpdate.
     */
    private final int mAllowDuplicateMode;
    private final ContentValues mRawContactValues = new ContentValues();
    private final List<ContentValues> mDataRows = new ArrayList<ContentValues>();
    private final List<String> mGroupTitles = new ArrayList<String>();
    /**
     * Set only by an X_GROUPINFO property; once it is set, the whole entry counts as a group.
     */
    private ContentValues mGroupValues;
    /**
     * The one StructuredName row, which is also in mDataRows, so later puts change the listed row.
     */
    private ContentValues mName;
    /**
     * The last ORG or TITLE row, kept so that a following TITLE can join it.
     */
    private ContentValues mLastOrganization;
    /**
     * Held back until onCardEnded, so an FN before or after N ends up in the same name row.
     */
    private String mFullName;

    VCardEntry(Account account, int allowDuplicateMode) {
        mAccount = account;
        mAllowDuplicateMode = allowDuplicateMode;
    }

    Account getAccount() {
        return mAccount;
    }

    /** Mode 3 (see VCardEntryConstructor.setIsAllowDuplicate): the card updates a raw contact. */
    boolean isUpdate() {
        return mAllowDuplicateMode == 3;
    }

    boolean isGroup() {
        return mGroupValues != null;
    }

    ContentValues getGroupValues() {
        return mGroupValues;
    }

    ContentValues getRawContactValues() {
        return mRawContactValues;
    }

    List<ContentValues> getDataRows() {
        return mDataRows;
    }

    List<String> getGroupTitles() {
        return mGroupTitles;
    }

    /** FN; else given, middle and family name joined; the group title for a group; or null. */
    String getDisplayName() {
        // A group card answers with its title even if it also held an FN.
        if (mGroupValues != null) {
            return mGroupValues.getAsString(Groups.TITLE);
        }
        if (!TextUtils.isEmpty(mFullName)) {
            return mFullName;
        }
        if (mName == null) {
            return null;
        }
        // Given Jane, no middle name and family Doe give Jane Doe; no parts at all give null.
        List<String> parts = new ArrayList<String>();
        for (String key : new String[] {StructuredName.GIVEN_NAME, StructuredName.MIDDLE_NAME,
                StructuredName.FAMILY_NAME}) {
            if (!TextUtils.isEmpty(mName.getAsString(key))) {
                parts.add(mName.getAsString(key));
            }
        }
        return parts.isEmpty() ? null : TextUtils.join(" ", parts);
    }

    void addProperty(VCardProperty property) {
        String name = property.getName();
        String value = property.getValue();
        Set<String> types = property.getTypes();
        // Blank values are dropped before anything else, so the empty N and FN written for a
        // nameless contact add no row.
        if (value.trim().length() == 0) {
            return;
        }
        // IM names are looked up before the switch because they are not among its cases; the
        // position in IM_PROPERTIES is the protocol, so X-SKYPE-USERNAME gives 3.
        int imProtocol = Arrays.asList(VCardBuilder.IM_PROPERTIES).indexOf(name);
        if (imProtocol >= 0) {
            Object[] type = VCardBuilder.typeFromParams(VCardBuilder.IM_TYPES, types, Im.TYPE_OTHER);
            addRow(Im.CONTENT_ITEM_TYPE, Im.DATA, value, Im.PROTOCOL, imProtocol,
                    Im.TYPE, type[0], Im.LABEL, type[1]);
            return;
        }
        switch (name) {
            case "FN":
                mFullName = value;
                break;
            case "N": {
                List<String> parts = property.getValueList();
                String[] keys = {StructuredName.FAMILY_NAME, StructuredName.GIVEN_NAME,
                        StructuredName.MIDDLE_NAME, StructuredName.PREFIX, StructuredName.SUFFIX};
                // Fields are family, given, middle, prefix, suffix, the order VCardBuilder writes
                // them; fields past the end are skipped and empty ones are ignored by putName.
                for (int i = 0; i < keys.length && i < parts.size(); i++) {
                    putName(keys[i], parts.get(i));
                }
                break;
            }
            case "X-PHONETIC-FIRST-NAME":
                putName(StructuredName.PHONETIC_GIVEN_NAME, value);
                break;
            case "X-PHONETIC-MIDDLE-NAME":
                putName(StructuredName.PHONETIC_MIDDLE_NAME, value);
                break;
            case "X-PHONETIC-LAST-NAME":
                putName(StructuredName.PHONETIC_FAMILY_NAME, value);
                break;
            case "NICKNAME":
                addRow(Nickname.CONTENT_ITEM_TYPE, Nickname.NAME, value);
                break;
            case "TEL": {
                // 4.0 may give the number as a URI: TEL;VALUE=uri:tel:+1-555-0101
                if (property.getParameters("VALUE").contains("uri") && value.startsWith("tel:")) {
                    // Only the tel: prefix is removed; the rest of the URI stays as the number.
                    value = value.substring(4);
                }
                Object[] type = VCardBuilder.typeFromParams(VCardBuilder.PHONE_TYPES, types,
                        Phone.TYPE_HOME);
                // Without PREF, IS_PRIMARY is null and addRow leaves it out, so only primary
                // entries carry the flag.
                addRow(Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, value, Phone.TYPE, type[0],
                        Phone.LABEL, type[1], Data.IS_PRIMARY, types.contains("PREF") ? 1 : null);
                break;
            }
            case "EMAIL": {
                Object[] type = VCardBuilder.typeFromParams(VCardBuilder.EMAIL_TYPES, types,
                        Email.TYPE_OTHER);
                addRow(Email.CONTENT_ITEM_TYPE, Email.ADDRESS, value, Email.TYPE, type[0],
                        Email.LABEL, type[1], Data.IS_PRIMARY, types.contains("PREF") ? 1 : null);
                break;
            }
            case "ADR": {
                List<String> parts = property.getValueList();
                // Padding to the seven ADR fields keeps the gets below in range; missing trailing
                // fields come out empty, and addRow drops them.
                while (parts.size() < 7) {
                    parts.add("");
                }
                Object[] type = VCardBuilder.typeFromParams(VCardBuilder.POSTAL_TYPES, types,
                        StructuredPostal.TYPE_OTHER);
                addRow(StructuredPostal.CONTENT_ITEM_TYPE, StructuredPostal.POBOX, parts.get(0),
                        StructuredPostal.NEIGHBORHOOD, parts.get(1),
                        StructuredPostal.STREET, parts.get(2), StructuredPostal.CITY, parts.get(3),
                        StructuredPostal.REGION, parts.get(4),
                        StructuredPostal.POSTCODE, parts.get(5),
                        StructuredPostal.COUNTRY, parts.get(6),
                        StructuredPostal.TYPE, type[0], StructuredPostal.LABEL, type[1]);
                break;
            }
            case "ORG": {
                List<String> parts = property.getValueList();
                // Every ORG becomes a work organization; a missing company or department is null
                // and left out of the row.
                mLastOrganization = addRow(Organization.CONTENT_ITEM_TYPE,
                        Organization.COMPANY, parts.isEmpty() ? null : parts.get(0),
                        Organization.DEPARTMENT, parts.size() > 1 ? parts.get(1) : null,
                        Organization.TYPE, Organization.TYPE_WORK);
                break;
            }
            case "TITLE":
                // A TITLE belongs to the ORG before it, or stands alone.
                if (mLastOrganization != null
                        && !mLastOrganization.containsKey(Organization.TITLE)) {
                    // ORG:Acme followed by TITLE:CEO fills one row. A second TITLE, or a TITLE
                    // with no ORG before it, takes the else branch and makes a row of its own.
                    mLastOrganization.put(Organization.TITLE, value);
                } else {
                    mLastOrganization = addRow(Organization.CONTENT_ITEM_TYPE,
                            Organization.TITLE, value, Organization.TYPE, Organization.TYPE_WORK);
                }
                break;
            case "URL": {
                Object[] type = VCardBuilder.typeFromParams(VCardBuilder.WEBSITE_TYPES, types,
                        Website.TYPE_OTHER);
                addRow(Website.CONTENT_ITEM_TYPE, Website.URL, value, Website.TYPE, type[0],
                        Website.LABEL, type[1]);
                break;
            }
            case "PHOTO": {
                byte[] photo = property.getByteValue();
                if (photo != null && photo.length > 0) {
                    // The blob is put after addRow, because addRow would turn it into a string.
                    ContentValues row = addRow(Photo.CONTENT_ITEM_TYPE);
                    row.put(Photo.PHOTO, photo);
                }
                break;
            }
            case "NOTE":
                addRow(Note.CONTENT_ITEM_TYPE, Note.NOTE, value);
                break;
            case "BDAY":
                addRow(Event.CONTENT_ITEM_TYPE, Event.START_DATE, value,
                        Event.TYPE, Event.TYPE_BIRTHDAY);
                break;
            case VCardBuilder.PROPERTY_X_SIP:
                addRow(SipAddress.CONTENT_ITEM_TYPE, SipAddress.SIP_ADDRESS, value);
                break;
            case VCardBuilder.PROPERTY_X_ANDROID_CUSTOM: {
                List<String> parts = property.getValueList();
                // A row needs a mimetype in field 0. Field i goes back to data i, up to data15,
                // and empty fields stay unset.
                if (!parts.isEmpty() && parts.get(0).length() > 0) {
                    ContentValues row = addRow(parts.get(0));
                    for (int i = 1; i < parts.size() && i <= 15; i++) {
                        if (parts.get(i).length() > 0) {
                            row.put("data" + i, parts.get(i));
                        }
                    }
                }
                break;
            }
            case VCardBuilder.PROPERTY_X_CUSTOM_RINGTONE:
                mRawContactValues.put(RawContacts.CUSTOM_RINGTONE, value);
                break;
            case VCardBuilder.PROPERTY_X_COOLPAD_SECRET:
                mRawContactValues.put(VCardBuilder.RAW_CONTACT_SECRET, value);
                break;
            case VCardBuilder.PROPERTY_X_COOLPAD_GROUP:
                // Titles are kept in card order, duplicates included.
                mGroupTitles.add(value);
                break;
            case VCardBuilder.PROPERTY_X_GROUPINFO: {
                // title; visible; system id; notes; ringtone; smsring (as VCardContactsMethods
                // writes it)
                List<String> parts = property.getValueList();
                String[] keys = {Groups.TITLE, Groups.GROUP_VISIBLE, Groups.SYSTEM_ID, Groups.NOTES,
                        "ringtone", "smsring"};
                // A fresh ContentValues for each X_GROUPINFO, so a second one replaces the first.
                mGroupValues = new ContentValues();
                for (int i = 0; i < keys.length && i < parts.size(); i++) {
                    if (parts.get(i).length() > 0) {
                        // An empty title, system id or notes (indexes 0, 2 and 3) gets an explicit
                        // null. An empty visibility, ringtone or smsring (indexes 1, 4 and 5) is
                        // simply left out.
                        mGroupValues.put(keys[i], parts.get(i));
                    } else if (i != 1 && i < 4) {
                        // so that an update clears it; visibility and the maker's columns stay
                        mGroupValues.putNull(keys[i]);
                    }
                }
                break;
            }
            default:
                // Other properties (the X-COOLPAD-* reminder and frequency values among them)
                // have no ContactsContract row.
        }
    }

    /** Called once the card is read: FN becomes the name row's display name. */
    void onCardEnded() {
        // Runs after all properties, so FN lands in the name row wherever it stood in the card; a
        // card with FN alone gets a name row made for it.
        if (!TextUtils.isEmpty(mFullName)) {
            putName(StructuredName.DISPLAY_NAME, mFullName);
        }
    }

    private void putName(String key, String value) {
        // Empty values never create the row, so a card without name parts gets no StructuredName
        // row.
        if (TextUtils.isEmpty(value)) {
            return;
        }
        if (mName == null) {
            mName = addRow(StructuredName.CONTENT_ITEM_TYPE);
        }
        mName.put(key, value);
    }

    /** A Data row of the mimetype with the given key/value pairs; null or empty values are left out. */
    private ContentValues addRow(String mimeType, Object... keysAndValues) {
        ContentValues row = new ContentValues();
        row.put(Data.MIMETYPE, mimeType);
        // Arguments are read in pairs, key then value; values are stored with toString, so numbers
        // such as TYPE go in as strings.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            Object value = keysAndValues[i + 1];
            if (value != null && !"".equals(value)) {
                row.put((String) keysAndValues[i], value.toString());
            }
        }
        // The row is listed at once and also returned, so callers can still add to it.
        mDataRows.add(row);
        return row;
    }
}
