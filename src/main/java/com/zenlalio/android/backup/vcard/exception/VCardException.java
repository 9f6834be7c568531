/*
 * Checked base exception for vCard errors, with an optional message.
 */
package com.zenlalio.android.backup.vcard.exception;

public class VCardException extends Exception {
    public VCardException() {
    }

    public VCardException(final String message) {
        super(message);
    }
}
