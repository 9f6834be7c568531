/*
 * Records the CHARSET parameter of the first property that has one, across all cards. Later
 * charsets are ignored, so a stream that mixes charsets reports only the first.
 */
package com.zenlalio.android.backup.vcard;

import java.util.List;

/**
 * Notes the first CHARSET parameter the cards carry.
 */
public class VCardSourceDetector implements VCardInterpreter {
    private String mSpecifiedCharset;

    /** The first CHARSET seen, or null when the cards name none. */
    public String getEstimatedCharset() {
        return mSpecifiedCharset;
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
    }

    @Override
    public void onPropertyCreated(VCardProperty property) {
        List<String> charsets = property.getParameters("CHARSET");
        // Any further values within that first CHARSET parameter are ignored too.
        if (mSpecifiedCharset == null && !charsets.isEmpty()) {
            mSpecifiedCharset = charsets.get(0);
        }
    }
}
