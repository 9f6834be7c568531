/*
 * The vCard 3.0 variant, differing only in the version it accepts.
 */
package com.zenlalio.android.backup.vcard;

/**
 * Reads vCard 3.0 text; see VCardParser_V21.
 */
public class VCardParser_V30 extends VCardParser_V21 {
    @Override
    String getVersionString() {
        return "3.0";
    }
}
