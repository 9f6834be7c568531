/*
 * The set of callbacks a parser drives; an implementation that needs only some events leaves the
 * others empty, as the counter and detector do.
 */
package com.zenlalio.android.backup.vcard;

/**
 * Receives what a VCardParser reads: onVCardStarted and onVCardEnded around the whole stream, and
 * for each card onEntryStarted, one onPropertyCreated per property, then onEntryEnded.
 */
public interface VCardInterpreter {
    void onVCardStarted();

    void onVCardEnded();

    void onEntryStarted();

    void onEntryEnded();

    void onPropertyCreated(VCardProperty property);
}
