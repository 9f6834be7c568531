/*
 * Keeps one shared, fixed-size list of upper-case image extensions, and getExtens hands out that
 * same list.
 */
package com.zenlalio.coolshare.photoexplorer;

import java.util.Arrays;
import java.util.List;

public class Constant {
    // Image file extensions, upper case.
    private static final List<String> EXTENS = Arrays.asList("JPG", "JPEG", "PNG", "BMP", "GIF");

    public static List<String> getExtens() {
        return EXTENS;
    }
}
