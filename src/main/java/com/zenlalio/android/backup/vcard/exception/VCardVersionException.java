package com.zenlalio.android.backup.vcard.exception;

/**
 * Thrown when the version of vCard or vCalendar is not supported.
 * 
 */
public class VCardVersionException extends VCardException {
    /**
     * Extends VCardException directly, so unsupported-type handlers do not catch it.
     */
    public VCardVersionException() {
        super();
    }

    public VCardVersionException(final String message) {
        super(message);
    }
}
