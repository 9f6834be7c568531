/*
 * One callback that receives every finished VCardEntry, in card order.
 */
package com.zenlalio.android.backup.vcard;

/**
 * Takes each entry a VCardEntryConstructor builds.
 */
public interface VCardEntryHandler {
    void onEntryCreated(VCardEntry entry);
}
