/*
 * Turns the Data rows of one raw contact into the text of a single vCard. The constructor writes
 * the card's opening lines at once. Each append method then adds its properties, in the order it
 * is called, to one shared StringWriter, through appendLine or the writer directly. Row values are
 * read with str and integer, and Android type numbers become TYPE values through the static
 * tables. Rows that have no vCard property of their own are kept whole as X-ANDROID-CUSTOM. The
 * tables and typeFromParams are package-visible so that the reading side maps TYPE values back
 * with the same data.
 */
package com.zenlalio.android.backup.vcard;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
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
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.text.TextUtils;

import com.github.mangstadt.vinnie.SyntaxStyle;
import com.github.mangstadt.vinnie.VObjectParameters;
import com.github.mangstadt.vinnie.io.VObjectPropertyValues;
import com.github.mangstadt.vinnie.io.VObjectWriter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Writes one vCard (2.1, or 3.0 when the type says so) from the Data rows of one raw contact.
 * In 2.1 a value that is not plain ASCII goes out quoted-printable with CHARSET. toString gives the
 * card from BEGIN:VCARD to END:VCARD. VCardEntry reads back what this class writes.
 */
public class VCardBuilder {
    /**
     * These names are package-visible so that VCardEntry switches on exactly the strings that are
     * written here.
     */
    static final String PROPERTY_X_ANDROID_CUSTOM = "X-ANDROID-CUSTOM";
    static final String PROPERTY_X_SIP = "X-SIP";
    static final String PROPERTY_X_CUSTOM_RINGTONE = "X-CUSTOM-RINGTONE";
    static final String PROPERTY_X_COOLPAD_SECRET = "X-COOLPAD-SECRET";
    static final String PROPERTY_X_COOLPAD_GROUP = "X-COOLPAD-GROUP";
    /**
     * Only VCardEntry uses this name; there it marks a card that holds one group rather than a
     * contact.
     */
    static final String PROPERTY_X_GROUPINFO = "X_GROUPINFO";
    /**
     * The raw contact column that VCardEntry puts an X-COOLPAD-SECRET value back into.
     */
    static final String RAW_CONTACT_SECRET = "secret";

    /** Each row: the Android type, then the TYPE values that stand for it. */
    static final String[][] PHONE_TYPES = {
            {"" + Phone.TYPE_HOME, "HOME"}, {"" + Phone.TYPE_MOBILE, "CELL"},
            {"" + Phone.TYPE_WORK, "WORK"}, {"" + Phone.TYPE_FAX_WORK, "WORK", "FAX"},
            {"" + Phone.TYPE_FAX_HOME, "HOME", "FAX"}, {"" + Phone.TYPE_PAGER, "PAGER"},
            {"" + Phone.TYPE_OTHER, "VOICE"}, {"" + Phone.TYPE_CALLBACK, "X-CALLBACK"},
            {"" + Phone.TYPE_CAR, "CAR"}, {"" + Phone.TYPE_COMPANY_MAIN, "X-COMPANY-MAIN"},
            {"" + Phone.TYPE_ISDN, "ISDN"}, {"" + Phone.TYPE_MAIN, "X-MAIN"},
            {"" + Phone.TYPE_OTHER_FAX, "FAX"}, {"" + Phone.TYPE_RADIO, "X-RADIO"},
            {"" + Phone.TYPE_TELEX, "X-TELEX"}, {"" + Phone.TYPE_TTY_TDD, "X-TTY-TDD"},
            {"" + Phone.TYPE_WORK_MOBILE, "WORK", "CELL"},
            {"" + Phone.TYPE_WORK_PAGER, "WORK", "PAGER"},
            {"" + Phone.TYPE_ASSISTANT, "X-ASSISTANT"}, {"" + Phone.TYPE_MMS, "MSG"},
    };
    /**
     * A row holding only the type, such as TYPE_OTHER, writes no TYPE at all. typeFromParams skips
     * rows of length one, so such a value reads back as the default type.
     */
    static final String[][] EMAIL_TYPES = {
            {"" + Email.TYPE_HOME, "HOME"}, {"" + Email.TYPE_WORK, "WORK"},
            {"" + Email.TYPE_MOBILE, "CELL"}, {"" + Email.TYPE_OTHER},
    };
    static final String[][] POSTAL_TYPES = {
            {"" + StructuredPostal.TYPE_HOME, "HOME"}, {"" + StructuredPostal.TYPE_WORK, "WORK"},
            {"" + StructuredPostal.TYPE_OTHER},
    };
    static final String[][] WEBSITE_TYPES = {
            {"" + Website.TYPE_HOMEPAGE, "X-HOMEPAGE"}, {"" + Website.TYPE_BLOG, "X-BLOG"},
            {"" + Website.TYPE_PROFILE, "X-PROFILE"}, {"" + Website.TYPE_HOME, "HOME"},
            {"" + Website.TYPE_WORK, "WORK"}, {"" + Website.TYPE_FTP, "X-FTP"},
            {"" + Website.TYPE_OTHER},
    };
    static final String[][] IM_TYPES = {
            {"" + Im.TYPE_HOME, "HOME"}, {"" + Im.TYPE_WORK, "WORK"}, {"" + Im.TYPE_OTHER},
    };
    /** The property name of each IM protocol, indexed by Im.PROTOCOL_* (0 to 8). */
    static final String[] IM_PROPERTIES = {
            "X-AIM", "X-MSN", "X-YAHOO", "X-SKYPE-USERNAME", "X-QQ", "X-GOOGLE-TALK", "X-ICQ",
            "X-JABBER", "X-NETMEETING"
    };

    /**
     * Fixed once from the vCard type. In 3.0, TYPE= goes before each type value, commas are
     * escaped and base64 is named b. In 2.1, type values are bare and quoted-printable may be
     * needed.
     */
    private final boolean mIsV30;
    /**
     * Written as CHARSET only on 2.1 lines that are not printable ASCII; a null or empty charset
     * falls back to UTF-8.
     */
    private final String mCharset;
    private final Context mContext;
    /**
     * Holds everything written so far. toString reads it, so the writer must be flushed into it
     * first.
     */
    private final StringWriter mBuffer = new StringWriter();
    private final VObjectWriter mWriter;

    public VCardBuilder(final int vcardType, final String charset, final Context context) {
        mIsV30 = VCardConfig.isVersion30(vcardType);
        mCharset = TextUtils.isEmpty(charset) ? "UTF-8" : charset;
        mContext = context;
        // NEW and OLD are vinnie's syntax styles for 3.0 and 2.1; they decide how lines are folded
        // and how parameters are written.
        mWriter = new VObjectWriter(mBuffer, mIsV30 ? SyntaxStyle.NEW : SyntaxStyle.OLD);
        // BEGIN and VERSION are written here, before any append call, so every property lands
        // after them.
        try {
            mWriter.writeBeginComponent("VCARD");
            mWriter.writeVersion(mIsV30 ? "3.0" : "2.1");
        } catch (IOException e) {
            // IOException is rethrown unchecked so that the append methods can chain without
            // throws clauses.
            throw new UncheckedIOException(e);
        }
    }

    /**
     * N, FN and the phonetic names of the super-primary (else the first) name row; an empty N
     * and FN when there is none. The secret flag does not change what is written.
     */
    public VCardBuilder appendNameProperties(final List<ContentValues> contentValuesList,
            String secretFlag) {
        // The first row is taken, then any later super-primary row replaces it. With rows A and B
        // where only B is super-primary, B is used; with several super-primary rows, the last one
        // wins.
        ContentValues name = null;
        if (contentValuesList != null) {
            for (ContentValues values : contentValuesList) {
                if (name == null || isTrue(values.getAsInteger(Data.IS_SUPER_PRIMARY))) {
                    name = values;
                }
            }
        }
        if (name == null) {
            // Empty N and FN are still written. VCardEntry drops blank values, so reading such a
            // card back creates no name row.
            appendLine("N", null, "");
            appendLine("FN", null, "");
            return this;
        }
        String family = str(name, StructuredName.FAMILY_NAME);
        String given = str(name, StructuredName.GIVEN_NAME);
        String middle = str(name, StructuredName.MIDDLE_NAME);
        // The fields are family;given;middle;prefix;suffix, with trailing empty fields kept; a
        // family name Doe and a given name Jane give Doe;Jane;;;.
        appendLine("N", null, structured(true, family, given, middle,
                str(name, StructuredName.PREFIX), str(name, StructuredName.SUFFIX)));
        String displayName = str(name, StructuredName.DISPLAY_NAME);
        // Without a display name, the non-empty parts are joined with spaces in given, middle,
        // family order; Jane, an empty middle name and Doe give FN Jane Doe.
        if (displayName.length() == 0) {
            displayName = TextUtils.join(" ", nonEmpty(given, middle, family));
        }
        appendLine("FN", null, escape(displayName));
        appendIfPresent("X-PHONETIC-FIRST-NAME", str(name, StructuredName.PHONETIC_GIVEN_NAME));
        appendIfPresent("X-PHONETIC-MIDDLE-NAME", str(name, StructuredName.PHONETIC_MIDDLE_NAME));
        appendIfPresent("X-PHONETIC-LAST-NAME", str(name, StructuredName.PHONETIC_FAMILY_NAME));
        return this;
    }

    public VCardBuilder appendNickNames(final List<ContentValues> contentValuesList) {
        for (ContentValues values : rows(contentValuesList)) {
            // Each nickname row gives its own NICKNAME line, and empty ones are skipped.
            appendIfPresent("NICKNAME", str(values, Nickname.NAME));
        }
        return this;
    }

    /**
     * One TEL per number. A callback's answer, when not empty, replaces the TYPE values.
     */
    public VCardBuilder appendPhones(final List<ContentValues> contentValuesList,
            VCardPhoneNumberTranslationCallback translationCallback) {
        for (ContentValues values : rows(contentValuesList)) {
            // The number is trimmed, and a blank number writes no TEL.
            String number = str(values, Phone.NUMBER).trim();
            if (number.length() == 0) {
                continue;
            }
            // A missing type counts as TYPE_HOME, the same default VCardEntry falls back to when
            // no TYPE value matches.
            int type = integer(values, Phone.TYPE, Phone.TYPE_HOME);
            String label = str(values, Phone.LABEL);
            // TYPE_WORK_MOBILE gives WORK and CELL. A type in no row with the label Main2 gives
            // X-Main2.
            List<String> types = typeParams(PHONE_TYPES, type, label);
            if (translationCallback != null) {
                // Tells the callback whether the number is any of the three fax types, whatever
                // TYPE values were chosen.
                boolean isFax = type == Phone.TYPE_FAX_HOME || type == Phone.TYPE_FAX_WORK
                        || type == Phone.TYPE_OTHER_FAX;
                String translated = translationCallback.onValueReceived(number, type, label, isFax);
                if (!TextUtils.isEmpty(translated)) {
                    // The callback's value is copied into an ArrayList because singletonList could
                    // not take the PREF added below.
                    types = new ArrayList<String>(Collections.singletonList(translated));
                }
            }
            // PREF is added after the callback's value too, so a primary number keeps its mark
            // either way.
            if (isTrue(values.getAsInteger(Data.IS_PRIMARY))) {
                types.add("PREF");
            }
            appendLine("TEL", types, escape(number));
        }
        return this;
    }

    public VCardBuilder appendEmails(final List<ContentValues> contentValuesList) {
        for (ContentValues values : rows(contentValuesList)) {
            // Trimmed, and a blank address writes nothing.
            String address = str(values, Email.ADDRESS).trim();
            if (address.length() > 0) {
                // A missing type counts as TYPE_OTHER, which writes no TYPE.
                appendLine("EMAIL", typeParams(EMAIL_TYPES,
                        integer(values, Email.TYPE, Email.TYPE_OTHER), str(values, Email.LABEL)),
                        escape(address));
            }
        }
        return this;
    }

    /**
     * ADR: P.O. box; neighborhood; street; city; region; postcode; country. A row holding only a
     * formatted address puts it in the street field.
     */
    public VCardBuilder appendPostals(final List<ContentValues> contentValuesList) {
        for (ContentValues values : rows(contentValuesList)) {
            // The array follows the seven ADR fields in order, with the street at index 2.
            String street = str(values, StructuredPostal.STREET);
            String[] parts = {str(values, StructuredPostal.POBOX),
                    str(values, StructuredPostal.NEIGHBORHOOD), street,
                    str(values, StructuredPostal.CITY), str(values, StructuredPostal.REGION),
                    str(values, StructuredPostal.POSTCODE), str(values, StructuredPostal.COUNTRY)};
            // The formatted address is used only when all seven fields are empty; a row with a
            // city but no street leaves the formatted address out.
            if (nonEmpty(parts).isEmpty()) {
                // A row with only a formatted address gives ADR:;;<formatted>;;;;, and a row with
                // nothing at all is skipped.
                parts[2] = str(values, StructuredPostal.FORMATTED_ADDRESS);
                if (parts[2].length() == 0) {
                    continue;
                }
            }
            appendLine("ADR", typeParams(POSTAL_TYPES,
                    integer(values, StructuredPostal.TYPE, StructuredPostal.TYPE_OTHER),
                    str(values, StructuredPostal.LABEL)), structured(true, parts));
        }
        return this;
    }

    /** ORG: company; department, then TITLE. */
    public VCardBuilder appendOrganizations(final List<ContentValues> contentValuesList) {
        for (ContentValues values : rows(contentValuesList)) {
            String company = str(values, Organization.COMPANY);
            String department = str(values, Organization.DEPARTMENT);
            // ORG is skipped when both company and department are empty, but TITLE below is still
            // written on its own.
            if (company.length() > 0 || department.length() > 0) {
                // Trailing empty fields are dropped, so a company alone gives ORG:Acme and not
                // Acme;.
                appendLine("ORG", null, structured(false, company, department));
            }
            // TITLE follows its ORG directly; VCardEntry attaches a TITLE to the ORG just before
            // it.
            appendIfPresent("TITLE", str(values, Organization.TITLE));
        }
        return this;
    }

    public VCardBuilder appendWebsites(final List<ContentValues> contentValuesList) {
        for (ContentValues values : rows(contentValuesList)) {
            // Trimmed, and a blank URL writes nothing.
            String url = str(values, Website.URL).trim();
            if (url.length() > 0) {
                appendLine("URL", typeParams(WEBSITE_TYPES,
                        integer(values, Website.TYPE, Website.TYPE_OTHER),
                        str(values, Website.LABEL)), escape(url));
            }
        }
        return this;
    }

    /**
     * One PHOTO, base64: the contact's full-size display photo when the resolver serves one for
     * contactId, else the first thumbnail blob of the rows. Nothing without photo rows.
     */
    public VCardBuilder appendPhotos(final List<ContentValues> contentValuesList,
            ContentResolver resolver, String contactId) {
        // Without photo rows no lookup is made, even when the contact has a display photo.
        if (contentValuesList == null || contentValuesList.isEmpty()) {
            return this;
        }
        // The full-size photo is tried first, and the loop below only fills in when that gave
        // nothing.
        byte[] photo = readDisplayPhoto(resolver, contactId);
        // The first row with a non-null PHOTO blob wins, because later rows are only looked at
        // while photo is still null.
        for (ContentValues values : contentValuesList) {
            if (photo == null) {
                photo = values.getAsByteArray(Photo.PHOTO);
            }
        }
        if (photo == null || photo.length == 0) {
            return this;
        }
        // The format comes from the leading bytes. The PNG signature starts with 0x89 P N and a
        // GIF file with GIF; anything else is labelled JPEG.
        String format = "JPEG";
        if (photo.length > 3 && photo[0] == (byte) 0x89 && photo[1] == 'P' && photo[2] == 'N') {
            format = "PNG";
        } else if (photo.length > 3 && photo[0] == 'G' && photo[1] == 'I' && photo[2] == 'F') {
            format = "GIF";
        }
        VObjectParameters params = new VObjectParameters();
        // 3.0 names base64 b, and 2.1 names it BASE64.
        params.put("ENCODING", mIsV30 ? "b" : "BASE64");
        // A null parameter name makes the writer put the format as a bare value, the 2.1 form; 3.0
        // gets TYPE=PNG and the like.
        params.put(mIsV30 ? "TYPE" : null, format);
        try {
            // Written directly rather than through appendLine, so no CHARSET or quoted-printable
            // parameters are added to the base64 text.
            mWriter.writeProperty(null, "PHOTO", params, Base64.getEncoder().encodeToString(photo));
            if (!mIsV30) {
                // 2.1 ends a base64 value with an empty line.
                mWriter.getFoldedLineWriter().writeln();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return this;
    }

    /**
     * Returns null when there is no resolver, when the id is not all digits (parseLong would
     * throw), when the resolver gives no descriptor, or when reading fails.
     */
    private byte[] readDisplayPhoto(ContentResolver resolver, String contactId) {
        if (resolver == null || TextUtils.isEmpty(contactId) || !TextUtils.isDigitsOnly(contactId)) {
            return null;
        }
        // Builds the display_photo path under the contact's URI, so contactId must be a contact id
        // and not a raw contact id.
        Uri uri = Uri.withAppendedPath(ContentUris.withAppendedId(Contacts.CONTENT_URI,
                Long.parseLong(contactId)), Contacts.Photo.DISPLAY_PHOTO);
        // try-with-resources closes the descriptor and the stream on every path, the early null
        // return included.
        try (AssetFileDescriptor fd = resolver.openAssetFileDescriptor(uri, "r")) {
            if (fd == null) {
                return null;
            }
            try (InputStream in = fd.createInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                // Copies the stream in 8 KB chunks until read returns -1.
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                return out.toByteArray();
            }
        } catch (IOException | RuntimeException e) {
            // No display photo: the thumbnail in the Data row is used.
            return null;
        }
    }

    public VCardBuilder appendNotes(final List<ContentValues> contentValuesList) {
        for (ContentValues values : rows(contentValuesList)) {
            // One NOTE per non-empty note row.
            appendIfPresent("NOTE", str(values, Note.NOTE));
        }
        return this;
    }

    /** A birthday as BDAY; other events as X-ANDROID-CUSTOM. */
    public VCardBuilder appendEvents(final List<ContentValues> contentValuesList) {
        for (ContentValues values : rows(contentValuesList)) {
            // A missing type counts as TYPE_OTHER and so goes to X-ANDROID-CUSTOM. Only
            // TYPE_BIRTHDAY gives BDAY, with the start date written as stored.
            if (integer(values, Event.TYPE, Event.TYPE_OTHER) == Event.TYPE_BIRTHDAY) {
                appendIfPresent("BDAY", str(values, Event.START_DATE));
            } else {
                // The whole row, type and label included, survives in its data columns.
                appendAndroidCustom(values);
            }
        }
        return this;
    }

    /** X-AIM, X-QQ, ... by protocol; a custom protocol as X-ANDROID-CUSTOM. */
    public VCardBuilder appendIms(final List<ContentValues> contentValuesList) {
        for (ContentValues values : rows(contentValuesList)) {
            String data = str(values, Im.DATA).trim();
            // A missing protocol counts as PROTOCOL_CUSTOM, which is below 0 and so lands in
            // X-ANDROID-CUSTOM.
            int protocol = integer(values, Im.PROTOCOL, Im.PROTOCOL_CUSTOM);
            if (data.length() == 0) {
                continue;
            }
            // Protocols 0 to 8 index IM_PROPERTIES; VCardEntry turns the property name back into
            // that index.
            if (protocol < 0 || protocol >= IM_PROPERTIES.length) {
                appendAndroidCustom(values);
            } else {
                appendLine(IM_PROPERTIES[protocol], typeParams(IM_TYPES,
                        integer(values, Im.TYPE, Im.TYPE_OTHER), str(values, Im.LABEL)),
                        escape(data));
            }
        }
        return this;
    }

    public VCardBuilder appendSipAddresses(final List<ContentValues> contentValuesList) {
        for (ContentValues values : rows(contentValuesList)) {
            // One X-SIP per non-empty address.
            appendIfPresent(PROPERTY_X_SIP, str(values, SipAddress.SIP_ADDRESS));
        }
        return this;
    }

    public VCardBuilder appendRelation(final List<ContentValues> contentValuesList) {
        for (ContentValues values : rows(contentValuesList)) {
            // Relations have no vCard property of their own, so each row is kept whole as
            // X-ANDROID-CUSTOM.
            appendAndroidCustom(values);
        }
        return this;
    }

    public VCardBuilder appendCustomRingtone(String customRingtone) {
        appendIfPresent(PROPERTY_X_CUSTOM_RINGTONE, customRingtone);
        return this;
    }

    public VCardBuilder appendCoolPadSecret(String secretFlag) {
        appendIfPresent(PROPERTY_X_COOLPAD_SECRET, secretFlag);
        return this;
    }

    /** One X-COOLPAD-GROUP per membership, holding the group's title (row ids differ by phone). */
    public VCardBuilder appendCoolPadGroups(final List<ContentValues> contentValuesList) {
        for (ContentValues values : rows(contentValuesList)) {
            // A membership without a group row id is skipped.
            Long groupId = values.getAsLong(GroupMembership.GROUP_ROW_ID);
            if (groupId == null) {
                continue;
            }
            // One query per membership, by group row id and for the title only, so the card
            // carries the title instead of the id.
            Cursor cursor = mContext.getContentResolver().query(
                    ContentUris.withAppendedId(Groups.CONTENT_URI, groupId),
                    new String[] {Groups.TITLE}, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        appendIfPresent(PROPERTY_X_COOLPAD_GROUP, cursor.getString(0));
                    }
                } finally {
                    // Closed in finally so the cursor is released even when writing throws.
                    cursor.close();
                }
            }
        }
        return this;
    }

    /** The phone maker's own Data rows, as X-ANDROID-CUSTOM. */
    public VCardBuilder appendCoolPadOtherFields(final List<ContentValues> contentValuesList) {
        for (ContentValues values : rows(contentValuesList)) {
            // Each row is kept whole, mimetype included, so the reading side can rebuild it.
            appendAndroidCustom(values);
        }
        return this;
    }

    /** The contact frequency by month, times contacted and last time, as "_"-joined fields. */
    public VCardBuilder appendCoolPadDatetimes(String datetimes) {
        appendIfPresent("X-COOLPAD-DATETIMES", datetimes);
        return this;
    }

    public VCardBuilder appendCoolPadCustomType(String customType) {
        appendIfPresent("X-COOLPAD-CUSTOMTYPE", customType);
        return this;
    }

    public VCardBuilder appendCoolPadIsLunarDate(String isLunarDate) {
        appendIfPresent("X-COOLPAD-ISLUNARDATE", isLunarDate);
        return this;
    }

    public VCardBuilder appendCoolPadCustomNoteState(String customNoteState) {
        appendIfPresent("X-COOLPAD-CUSTOMNOTESTATE", customNoteState);
        return this;
    }

    @Override
    public String toString() {
        try {
            // Pushes vinnie's buffered output into mBuffer; without this the last lines could be
            // missing from the result.
            mWriter.flush();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // END:VCARD is added only to the returned string and never to the buffer. toString can
        // therefore be called again, and later appends still land before END.
        return mBuffer.toString() + "END:VCARD\r\n";
    }

    /** X-ANDROID-CUSTOM: mimetype; data1; ...; data15 (blob columns left empty). */
    private void appendAndroidCustom(ContentValues values) {
        // A row with mimetype M, data1 Bob, data2 1 and the rest null gives
        // X-ANDROID-CUSTOM:M;Bob;1, because trailing empty fields are dropped. VCardEntry puts
        // field i back into data i.
        List<String> parts = new ArrayList<String>();
        parts.add(str(values, Data.MIMETYPE));
        for (int i = 1; i <= 15; i++) {
            Object value = values.get("data" + i);
            // Blob columns would not survive as text, so they are written empty; null columns are
            // also written empty and keep their place.
            parts.add(value == null || value instanceof byte[] ? "" : value.toString());
        }
        appendLine(PROPERTY_X_ANDROID_CUSTOM, null, structured(false, parts.toArray(new String[0])));
    }

    private void appendIfPresent(String name, String value) {
        // Null and empty values write nothing.
        if (!TextUtils.isEmpty(value)) {
            appendLine(name, null, escape(value));
        }
    }

    /** value must be escaped already. */
    private void appendLine(String name, List<String> types, String value) {
        // Callers pass a value that escape or structured has already produced, so nothing is
        // escaped here.
        VObjectParameters params = new VObjectParameters();
        if (types != null) {
            for (String type : types) {
                // Each type value goes in as its own parameter: 3.0 gets TYPE=WORK;TYPE=CELL, and
                // 2.1 the bare WORK;CELL.
                params.put(mIsV30 ? "TYPE" : null, type);
            }
        }
        // The check runs on the escaped value. Any character outside space to tilde, such as a
        // tab, a line break or ë, makes a 2.1 line quoted-printable. 3.0 never gets these
        // parameters.
        if (!mIsV30 && !isPrintableAscii(value)) {
            params.put("CHARSET", mCharset);
            params.put("ENCODING", "QUOTED-PRINTABLE");
        }
        try {
            // The group argument is null, so no property carries a group prefix.
            mWriter.writeProperty(null, name, params, value);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * The TYPE values of a type; a custom label goes out as "X-" + label when the label is plain
     * ASCII that a parameter can hold, else as no type.
     */
    private static List<String> typeParams(String[][] table, int type, String label) {
        List<String> params = new ArrayList<String>();
        // A matching row gives all its values after the first; TYPE_FAX_WORK gives WORK and FAX,
        // and a row holding only the type gives an empty list.
        for (String[] row : table) {
            if (row[0].equals(String.valueOf(type))) {
                params.addAll(Arrays.asList(row).subList(1, row.length));
                return params;
            }
        }
        // Tried only when the type is in no row. Only letters, digits, underscore and hyphen pass,
        // so Main2 gives X-Main2 and My phone gives nothing.
        if (label.matches("[A-Za-z0-9_-]+")) {
            params.add("X-" + label);
        }
        return params;
    }

    /**
     * The Android type that the TYPE values stand for: the table row whose values are all present,
     * the one with most values winning; else a custom type with the label of an "X-" value; else
     * the default. Returned as {type, label}.
     */
    static Object[] typeFromParams(String[][] table, Set<String> types, int defaultType) {
        // Upper-cased with a fixed locale so that matching does not depend on the device language.
        Set<String> upperTypes = new HashSet<String>();
        for (String type : types) {
            upperTypes.add(type.toUpperCase(Locale.US));
        }
        String[] best = null;
        // WORK and CELL together match the WORK row, the CELL row and the WORK CELL row, and the
        // longest, TYPE_WORK_MOBILE, wins. Among rows of equal length the earlier one is kept.
        for (String[] row : table) {
            if (row.length > 1 && upperTypes.containsAll(Arrays.asList(row).subList(1, row.length))
                    && (best == null || row.length > best.length)) {
                best = row;
            }
        }
        if (best != null) {
            return new Object[] {Integer.valueOf(best[0]), null};
        }
        // Reached only when no row matched. The first X- value, in its original case, becomes the
        // label of type 0, the custom type, so X-Main2 gives {0, Main2}. X- values that are in a
        // table, such as X-CALLBACK, were already matched above.
        for (String type : types) {
            if (type.startsWith("X-") && type.length() > 2) {
                return new Object[] {0, type.substring(2)};
            }
        }
        // The label is null here, and addRow leaves it out of the row.
        return new Object[] {defaultType, null};
    }

    /**
     * Joins the parts with semicolons and escapes each part. mIsV30 is passed as vinnie's
     * escape-commas flag, so commas are escaped only in 3.0, and trailingSemicolons keeps or drops
     * empty fields at the end.
     */
    private String structured(boolean trailingSemicolons, String... parts) {
        return VObjectPropertyValues.writeSemiStructured(Arrays.asList(parts), mIsV30,
                trailingSemicolons);
    }

    /**
     * A single value goes through the same escaping, so a semicolon inside a note or a number
     * cannot split the value.
     */
    private String escape(String value) {
        return structured(true, value);
    }

    private static boolean isPrintableAscii(String value) {
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c < 0x20 || c > 0x7e) {
                return false;
            }
        }
        return true;
    }

    private static List<String> nonEmpty(String... values) {
        List<String> list = new ArrayList<String>();
        for (String value : values) {
            if (!TextUtils.isEmpty(value)) {
                list.add(value);
            }
        }
        return list;
    }

    /**
     * Lets the append loops treat a null list as empty.
     */
    private static List<ContentValues> rows(List<ContentValues> contentValuesList) {
        return contentValuesList != null ? contentValuesList : Collections.<ContentValues>emptyList();
    }

    /**
     * Missing or null columns become empty strings, so callers can trim and test length without
     * null checks.
     */
    private static String str(ContentValues values, String key) {
        String value = values.getAsString(key);
        return value != null ? value : "";
    }

    private static int integer(ContentValues values, String key, int defaultValue) {
        Integer value = values.getAsInteger(key);
        return value != null ? value : defaultValue;
    }

    /**
     * Null and 0 are false; any other value is true.
     */
    private static boolean isTrue(Integer value) {
        return value != null && value != 0;
    }
}
