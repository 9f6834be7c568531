/*
 * Subtype of VCardNotSupportedException for agent cases; both constructors just pass through to
 * the parent.
 */
package com.zenlalio.android.backup.vcard.exception;

 public class VCardAgentNotSupportedException extends VCardNotSupportedException {
	public VCardAgentNotSupportedException() {
		super();
	}

	public VCardAgentNotSupportedException(final String message) {
		super(message);
	}
}
