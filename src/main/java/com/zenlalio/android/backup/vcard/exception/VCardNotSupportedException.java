/*
 * Checked VCardException subtype for unsupported input; both constructors delegate unchanged,
 * message optional.
 */
package com.zenlalio.android.backup.vcard.exception;

public class VCardNotSupportedException extends VCardException {
    public VCardNotSupportedException() {
        super();
    }
    
    public VCardNotSupportedException(final String message) {
        super(message);
    }
}
