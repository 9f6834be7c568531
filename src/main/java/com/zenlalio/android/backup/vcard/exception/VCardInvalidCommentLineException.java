package com.zenlalio.android.backup.vcard.exception;

/**
 * Thrown when the format of a comment line is not valid.
 * 
 */
public class VCardInvalidCommentLineException extends VCardInvalidLineException {
    /**
     * Also catchable as VCardInvalidLineException, which covers other malformed lines too.
     */
    public VCardInvalidCommentLineException() {
        super();
    }

    public VCardInvalidCommentLineException(final String message) {
        super(message);
    }
}
