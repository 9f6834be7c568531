package com.zenlalio.android.backup.vcard;

/**
 * <p>
 * A interface which should be implemented to change the phone's location type associated with
 * phone numbers.
 * </p>
 */
public interface VCardPhoneNumberTranslationCallback {
    /**
     * <p>
     * A callback method which should return the translated type value for the given phone number.
     * </p>
     */
    public String onValueReceived(final String rawValue, final int originalType, final String originalLabel, 
    		final boolean isFax);
}
