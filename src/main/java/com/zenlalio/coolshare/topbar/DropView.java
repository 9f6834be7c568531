/*
 * A bare View subclass with only the XML inflation constructor, adding no drawing or behavior of
 * its own.
 */
package com.zenlalio.coolshare.topbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The title panel view of the drop list style.
 */
public class DropView extends View {

    public DropView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
