/*
 * Decodes the int vCard type that VCardBuilder and others are given, and maps setting names to
 * such ints. The version sits in the low bits, read by isVersion30, and flags such as DoCoMo sit
 * above them, read by isDoCoMo.
 */
package com.zenlalio.android.backup.vcard;

/**
 * The vCard type is an int: the low two bits give the version (0 for 2.1, 1 for 3.0), the other
 * bits are flags. VCardComposer itself tests 0x100000 (stop after the phones) and 0x800000 (leave
 * out photos).
 */
public class VCardConfig {
    private static final int VERSION_21 = 0;
    private static final int VERSION_30 = 1;
    /**
     * The mask keeps both low bits, so a type whose low bits are 2 or 3 is not 3.0 here, and
     * VCardBuilder then writes 2.1.
     */
    private static final int VERSION_MASK = 3;

    /**
     * Bit 29, far from the version bits and from the flags VCardComposer tests.
     */
    private static final int FLAG_DOCOMO = 0x20000000;

    private static final int VCARD_TYPE_V21_GENERIC = VERSION_21;
    private static final int VCARD_TYPE_V30_GENERIC = VERSION_30;
    /**
     * DoCoMo is 2.1 with the flag set, so isVersion30 is false for it.
     */
    private static final int VCARD_TYPE_DOCOMO = VERSION_21 | FLAG_DOCOMO;

    public static final int VCARD_TYPE_DEFAULT = VCARD_TYPE_V21_GENERIC;

    /**
     * "v21_generic", "v30_generic" and "docomo" name their types; any other name, "default"
     * included, gives VCARD_TYPE_DEFAULT.
     */
    public static int getVCardTypeFromString(final String vcardTypeString) {
        // Case is ignored, and null falls through to the default because equalsIgnoreCase on a
        // literal returns false for null.
        if ("v30_generic".equalsIgnoreCase(vcardTypeString)) {
            return VCARD_TYPE_V30_GENERIC;
        } else if ("v21_generic".equalsIgnoreCase(vcardTypeString)) {
            return VCARD_TYPE_V21_GENERIC;
        } else if ("docomo".equalsIgnoreCase(vcardTypeString)) {
            return VCARD_TYPE_DOCOMO;
        }
        return VCARD_TYPE_DEFAULT;
    }

    public static boolean isDoCoMo(final int vcardType) {
        return (vcardType & FLAG_DOCOMO) != 0;
    }

    public static boolean isVersion30(final int vcardType) {
        return (vcardType & VERSION_MASK) == VERSION_30;
    }
}
