/*
 * Process-wide switches and the group column names shared by the export and import code.
 */
package com.zenlalio.android.backup.vcard;

import android.provider.ContactsContract.Groups;

public class VCardConstants {
    /** Set for an import/export that must leave out secret contacts (single_is_secret = 1). */
    public static boolean mIsImExport = false;

    /** Set for the backup engine: only raw contacts of the local phone account are exported. */
    public static boolean mIsBackupLogic = false;

    /**
     * Private and static, and written only through setmIncludeSecretData, so one setting holds for
     * the whole process until it is set again.
     */
    private static boolean mIncludeSecretData = false;

    /** The group columns that an X_GROUPINFO card carries; "ringtone" and "smsring" are the phone
     *  maker's own group columns. */
    public static final String[] GROUP_BACKUP_FIELDS = new String[] {
            Groups._ID, Groups.TITLE, Groups.GROUP_VISIBLE, Groups.SYSTEM_ID, Groups.NOTES,
            "ringtone", "smsring"
    };

    public static void setmIncludeSecretData(boolean includeSecretData) {
        mIncludeSecretData = includeSecretData;
    }
}
