/*
 * Counts the cards that reach onEntryEnded, which the parsers call only for a card read whole and
 * of their version.
 */
package com.zenlalio.android.backup.vcard;

/**
 * Counts the cards a parser reads.
 */
public class VCardEntryCounter implements VCardInterpreter {
    private int mCount;

    public int getCount() {
        return mCount;
    }

    @Override
    public void onVCardStarted() {
    }

    @Override
    public void onVCardEnded() {
    }

    @Override
    public void onEntryStarted() {
    }

    @Override
    public void onEntryEnded() {
        mCount++;
    }

    @Override
    public void onPropertyCreated(VCardProperty property) {
    }
}
