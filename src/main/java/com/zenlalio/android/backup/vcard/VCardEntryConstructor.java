/*
 * Adapts the parser callbacks into VCardEntry objects. onEntryStarted opens an entry for the
 * account with the current duplicate setting, each onPropertyCreated adds to it, and onEntryEnded
 * finishes it and passes the same object to every handler in the order they were added.
 */
package com.zenlalio.android.backup.vcard;

import android.accounts.Account;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a VCardEntry for the given account from each card a parser reads and hands it to the
 * entry handlers. The vCard type is taken as the callers give it; each card's version decides how
 * it is read.
 */
public class VCardEntryConstructor implements VCardInterpreter {
    private final Account mAccount;
    private final List<VCardEntryHandler> mEntryHandlers = new ArrayList<VCardEntryHandler>();
    /**
     * Stays 0 until setIsAllowDuplicate is called. It is read when each entry starts, so a change
     * applies from the next card on.
     */
    private int mIsAllowDuplicate;
    private VCardEntry mCurrentEntry;

    public VCardEntryConstructor(final int vcardType, final Account account) {
        mAccount = account;
    }

    public void addEntryHandler(VCardEntryHandler entryHandler) {
        mEntryHandlers.add(entryHandler);
    }

    /**
     * Given to every entry built from now on. 3 marks the entries as updates of the raw contacts
     * the committer is given (setRawlist), which also spares them its duplicate check.
     */
    public void setIsAllowDuplicate(int isAllowDuplicate) {
        mIsAllowDuplicate = isAllowDuplicate;
    }

    @Override
    public void onVCardStarted() {
    }

    @Override
    public void onVCardEnded() {
    }

    @Override
    public void onEntryStarted() {
        mCurrentEntry = new VCardEntry(mAccount, mIsAllowDuplicate);
    }

    @Override
    public void onEntryEnded() {
        // The entry is finished before any handler sees it.
        mCurrentEntry.onCardEnded();
        for (VCardEntryHandler entryHandler : mEntryHandlers) {
            entryHandler.onEntryCreated(mCurrentEntry);
        }
        mCurrentEntry = null;
    }

    @Override
    public void onPropertyCreated(VCardProperty property) {
        // Valid only between onEntryStarted and onEntryEnded, since mCurrentEntry is null outside
        // a card.
        mCurrentEntry.addProperty(property);
    }
}
