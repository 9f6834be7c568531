package com.zenlalio.android.backup.vcard.exception;

/**
 * Thrown when the nested vCard or nested vCalendar is found.
 * 
 */
public class VCardNestedException extends VCardNotSupportedException {
    /**
     * A VCardNotSupportedException, not an invalid-line error, so unsupported-type handlers catch
     * nesting.
     */
    public VCardNestedException() {
        super();
    }

    public VCardNestedException(final String message) {
        super(message);
    }
}
