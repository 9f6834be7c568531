/*
 * A ForegroundColorSpan under its own type, adding no behaviour; color is an ARGB int.
 */
package com.zenlalio.coolshare.dialog;

import android.text.style.ForegroundColorSpan;

/**
 * Colours the text it spans, as the keyword highlight of the list rows.
 */
public class ColorSpan extends ForegroundColorSpan {

    public ColorSpan(int color) {
        super(color);
    }
}
