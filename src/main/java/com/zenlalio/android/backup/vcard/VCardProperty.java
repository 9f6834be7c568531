/*
 * Wraps a vinnie VObjectProperty and reads it on demand. Names and TYPE values are normalised,
 * values are unescaped with vinnie's helpers, and base64 values are decoded with Java's MIME
 * decoder. Nothing is cached; each getter works from the wrapped property every time.
 */
package com.zenlalio.android.backup.vcard;

import com.github.mangstadt.vinnie.VObjectProperty;
import com.github.mangstadt.vinnie.io.VObjectPropertyValues;

import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * One property line of a card, with quoted-printable already decoded: its name in upper case, its
 * parameters and its value.
 */
public class VCardProperty {
    private final VObjectProperty mProperty;

    VCardProperty(VObjectProperty property) {
        mProperty = property;
    }

    public String getName() {
        // Locale.US keeps the upper-casing the same on every device locale; a Turkish locale, for
        // instance, would turn i into a dotted capital I.
        return mProperty.getName().trim().toUpperCase(Locale.US);
    }

    /** The value with backslash escapes undone. */
    public String getValue() {
        return VObjectPropertyValues.unescape(mProperty.getValue());
    }

    /** The value split at unescaped ";", each part unescaped: "Doe;John;;;" gives 5 parts. */
    public List<String> getValueList() {
        return VObjectPropertyValues.parseSemiStructured(mProperty.getValue());
    }

    /** The values of a parameter, or an empty list. */
    public List<String> getParameters(String name) {
        List<String> values = mProperty.getParameters().get(name);
        // An absent parameter gives a new empty list rather than null.
        return values != null ? values : new ArrayList<String>();
    }

    /**
     * TYPE values, whether written "TYPE=CELL" or bare as in 2.1's "TEL;CELL"; known types in
     * upper case, an "X-" type (a custom label) as written.
     */
    public Set<String> getTypes() {
        Set<String> types = new LinkedHashSet<String>();
        for (Map.Entry<String, List<String>> param : mProperty.getParameters()) {
            // A null key holds 2.1's bare, nameless parameters, so "TEL;CELL;x-Work" gives CELL
            // and X-Work: the X- prefix is upper-cased and the label kept as written. A repeated
            // type is kept once, in first-seen order.
            if (param.getKey() == null || "TYPE".equals(param.getKey())) {
                for (String type : param.getValue()) {
                    String upper = type.trim().toUpperCase(Locale.US);
                    types.add(upper.startsWith("X-") ? "X-" + type.trim().substring(2) : upper);
                }
            }
        }
        return types;
    }

    /** The decoded bytes of a base64 value (ENCODING=BASE64 or b, or 2.1's bare BASE64). */
    public byte[] getByteValue() {
        List<String> encodings = new ArrayList<String>(getParameters("ENCODING"));
        // Bare 2.1 types are searched too, so "PHOTO;BASE64" counts as base64. The method returns
        // null when no base64 marker is found.
        encodings.addAll(getTypes());
        for (String encoding : encodings) {
            if ("BASE64".equalsIgnoreCase(encoding) || "B".equalsIgnoreCase(encoding)) {
                // The MIME decoder skips line breaks and other characters outside the base64
                // alphabet, so folded values decode.
                return Base64.getMimeDecoder().decode(mProperty.getValue());
            }
        }
        return null;
    }
}
