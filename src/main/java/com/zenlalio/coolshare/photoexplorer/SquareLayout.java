/*
 * Measures the layout with its width constraint in both directions, so each cell's height follows
 * its column width.
 */
package com.zenlalio.coolshare.photoexplorer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout as high as it is wide, for the cells of the photo grid.
 */
public class SquareLayout extends RelativeLayout {

    public SquareLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With an exact width of 300 px the height spec is also exactly 300, giving a 300 by 300
        // cell.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
