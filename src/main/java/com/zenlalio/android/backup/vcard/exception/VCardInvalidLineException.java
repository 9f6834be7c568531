package com.zenlalio.android.backup.vcard.exception;

/**
 * Thrown when the format of a line is not valid.
 * 
 */
public class VCardInvalidLineException extends VCardException {
    /**
     * Extends VCardException, so generic vCard handlers catch invalid-line errors as well.
     */
    public VCardInvalidLineException() {
        super();
    }

    public VCardInvalidLineException(final String message) {
        super(message);
    }
}
