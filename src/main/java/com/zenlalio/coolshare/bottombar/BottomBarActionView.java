/*
 * Builds a vertical, centred, clickable layout holding an icon view above a single-line title
 * view, and lets callers set the icon and title. A disabled button dims as a whole, so the icon
 * and title fade together.
 */
package com.zenlalio.coolshare.bottombar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlalio.coolshare.R;

/**
 * One button of the bottom bar: the menu item's icon above its title.
 */
public class BottomBarActionView extends LinearLayout {
    private ImageView mIconView;
    private TextView mTitleView;

    public BottomBarActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setClickable(true);
        mIconView = new ImageView(context);
        // Takes the pressed and enabled state from this button, so state-list drawables on the
        // icon and title follow taps on the whole button.
        mIconView.setDuplicateParentStateEnabled(true);
        addView(mIconView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mTitleView = new TextView(context);
        mTitleView.setDuplicateParentStateEnabled(true);
        mTitleView.setSingleLine(true);
        // getDimension already returns pixels, so the size is given in PX; passing SP here would
        // scale it a second time.
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimension(R.dimen.BASIC_FONT_SIZE_E));
        mTitleView.setTextColor(getResources().getColor(R.color.bottombar_title_text_color));
        addView(mTitleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setIcon(Drawable icon) {
        mIconView.setImageDrawable(icon);
        // A null icon is removed from layout rather than left blank, so a title-only button
        // centres its text.
        mIconView.setVisibility(icon == null ? GONE : VISIBLE);
    }

    public void setTitle(CharSequence title) {
        mTitleView.setText(title);
    }

    /**
     * A disabled button is drawn dimmed.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Alpha applies to the whole layout, so icon and title dim together; enabling again
        // restores full opacity.
        setAlpha(enabled ? 1.0f : 0.4f);
    }
}
