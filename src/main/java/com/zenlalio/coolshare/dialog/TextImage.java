/*
 * A TextView that shows one compound drawable at its natural size on a chosen side.
 */
package com.zenlalio.coolshare.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text with an icon beside it.
 */
public class TextImage extends TextView {

    public TextImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Puts the icon on one side of the text: 0 left, 1 top, 2 right, 3 bottom. The other sides
     * are cleared.
     */
    public void setIcon(Drawable icon, int position) {
        // A fresh array starts all null, so every side but the chosen one is cleared.
        Drawable[] d = new Drawable[4];
        // position must be 0 to 3; anything else throws ArrayIndexOutOfBoundsException.
        d[position] = icon;
        setCompoundDrawablesWithIntrinsicBounds(d[0], d[1], d[2], d[3]);
    }
}
