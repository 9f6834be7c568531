/*
 * A checkable two-line row whose inner layout, check mark side, check mark, activated background
 * and initial checked state can come from XML attributes. Fixed resources fill in for any that are
 * missing. setText splits one string into the two text views and highlights a keyword in each.
 * setChecked refreshes drawable state: onCreateDrawableState adds state_checked, and
 * drawableStateChanged pushes it into both drawables before invalidating. onDraw reads the
 * mCheckableAttr bits to decide whether the activated background is painted and whether the check
 * mark sits on the right or the left.
 */
package com.zenlalio.coolshare.dialog;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.ViewDebug;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Checkable;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlalio.coolshare.R;

public class CheckedMultiTextView extends RelativeLayout implements Checkable {

    /**
     * Bit flags tested independently in onDraw. 0x03 gives a background and a right-side mark, and
     * 0x00 gives a left-side mark with no background.
     */
    public static final int CHECK_MARK_RIGHT = 0x01;
    public static final int BACK_GROUND_ACTIVATED = 0x02;

    private TextView firstTextView;
    private TextView secondTextView;
    private int mCheckMarkResource;
    private Drawable mCheckMarkDrawable;
    private int mCheckMarkWidth;
    /**
     * The default is kept when the XML attribute at index 1 is absent.
     */
    private int mCheckableAttr = CHECK_MARK_RIGHT;
    private int mHighlightColor;
    private boolean mChecked;
    private Drawable mActivatedDrawable;
    /**
     * Captured after inflation so onDraw can rebuild padding from them each pass without adding
     * the mark width again.
     */
    private int mOrigPaddingRight;
    private int mOrigPaddingLeft;
    private String mText;

    private static final int[] CHECKED_STATE_SET = {
        android.R.attr.state_checked
    };

    public CheckedMultiTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs ,defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs,
                com.zenlalio.android.R.styleable.YLCheckedTextView, defStyle, 0);

        // index 0: internal layout, index 1: checkable attribute
        final int layoutId = a.getResourceId(0, R.layout.dialog_two_line_text);
        mCheckableAttr = a.getInt(1, mCheckableAttr);
        // Recycled before the variable is reused for the second styled-attribute lookup below.
        a.recycle();
        
        // The layout id may come from XML, so the layout it names must contain both line ids,
        // otherwise the fields below stay null and text is dropped.
        inflate(context, layoutId, this);

         mHighlightColor = getContext().getResources().getColor(R.color.font_color_M);

        firstTextView = (TextView) findViewById(R.id.first_line_textview);
        secondTextView = (TextView) findViewById(R.id.second_line_textview);
        mOrigPaddingLeft = getPaddingLeft();
        mOrigPaddingRight = getPaddingRight();

        a = context.obtainStyledAttributes(attrs, com.android.internal.
                R.styleable.CheckedTextView, defStyle, 0);
        // index 1: check mark drawable
        Drawable d = a.getDrawable(1);
        // A check mark given in XML wins. Otherwise the fixed numeric resource is tried, and
        // nothing is set if that returns null.
        if (d == null) {
            Drawable checkMarkDrawable = context.getResources().getDrawable(34078960);
            if (checkMarkDrawable != null) {
                setCheckMarkDrawable(checkMarkDrawable);
            }
        } else {
            setCheckMarkDrawable(d);
        }
        // index 12: activated background drawable
        d = a.getDrawable(12);
        // The same precedence applies to the activated background: XML first, then the fixed
        // resource.
        if (d == null) {
            Drawable backGroundDrawable = context.getResources().getDrawable(34078952);
            if (backGroundDrawable != null) {
                setActivatedDrawable(backGroundDrawable);
            }
        } else {
            setActivatedDrawable(d);
        }
        // index 0: checked
        final boolean checked = a.getBoolean(0, false);
        // Applied after both drawables exist, so a true value reaches them through
        // drawableStateChanged.
        setChecked(checked);

        setWillNotDraw(false);

        // Recycled only after the last read from this array.
        a.recycle();
    }

    public CheckedMultiTextView(Context context) {
        this(context, null);
    }

    public CheckedMultiTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Unhooks the previous drawable and cancels its scheduled work, then gives the new one this
     * view as its callback and the current state. A null argument just clears the background.
     */
    public void setActivatedDrawable(Drawable dr) {
        if (mActivatedDrawable != null) {
            mActivatedDrawable.setCallback(null);
            unscheduleDrawable(mActivatedDrawable);
        }
        if (dr != null) {
            dr.setCallback(this);
            dr.setVisible(getVisibility() == VISIBLE, false);
            dr.setState(CHECKED_STATE_SET);
            dr.setState(getDrawableState());
        }
        mActivatedDrawable = dr;
    }

    public void toggle() {
        setChecked(!mChecked);
    }

    /**
     * {@inheritDoc}
     */
    @ViewDebug.ExportedProperty
    public boolean isChecked() {
        return mChecked;
    }

    /**
     * {@inheritDoc}
     */
    public void setChecked(boolean checked) {
        if (mChecked != checked) {
            mChecked = checked;
            refreshDrawableState();
        }
    }

    public void setCheckMarkDrawable(int resid) {
        // A repeated nonzero id returns early, and 0 clears the mark by passing null on.
        if (resid != 0 && resid == mCheckMarkResource) {
            return;
        }

        mCheckMarkResource = resid;

        Drawable d = null;
        if (mCheckMarkResource != 0) {
            d = getResources().getDrawable(mCheckMarkResource);
        }
        setCheckMarkDrawable(d);
    }

    /**
     * Sets the checkmark to the given Drawable.
     *
     * @param d The Drawable to use for the checkmark.
     */
    public void setCheckMarkDrawable(Drawable d) {
        if (mCheckMarkDrawable != null) {
            mCheckMarkDrawable.setCallback(null);
            unscheduleDrawable(mCheckMarkDrawable);
        }
        if (d != null) {
            d.setCallback(this);
            d.setVisible(getVisibility() == VISIBLE, false);
            d.setState(CHECKED_STATE_SET);
            // Measured in the checked state. onDraw uses this width for the padding strip and for
            // the mark's bounds, and requestLayout follows because that space changes.
            mCheckMarkWidth = d.getIntrinsicWidth();
            d.setState(getDrawableState());
        }
        mCheckMarkDrawable = d;
        requestLayout();
    }
    
    public void setFirstLineText(String str1, String keyword) {
            SpannableString s = new SpannableString(str1);
            // Only the first match is coloured. "file.txt" with keyword "txt" spans 5 to 8, and a
            // null keyword leaves the text plain.
            if (keyword != null && str1.contains(keyword)) {
                int start = str1.indexOf(keyword);
                int end = start + keyword.length();
                s.setSpan(new ColorSpan(mHighlightColor), start, end,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            };
            if (firstTextView != null) {
                firstTextView.setText(s);
            }
        }
        
        public void setSecondLineText(String str1, String keyword) {
            SpannableString s = new SpannableString(str1);
            if (keyword != null && str1.contains(keyword)) {
                int start = str1.indexOf(keyword);
                int end = start + keyword.length();
                s.setSpan(new ColorSpan(mHighlightColor), start, end, 
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            };
            // Null when the inflated layout lacks the id, in which case the text is not shown.
            if (secondTextView != null) {
                secondTextView.setText(s);  
            }
        }
        
        public String getText() {
            return mText;
        }
        
        /**
         * Stores the unsplit string for getText, then splits at the last separator, tab by
         * default. "Name\tSize" gives "Name" and "Size", and "a\tb\tc" gives "a\tb" and "c". A
         * trailing separator keeps the whole string on the first line. The whole separator is
         * skipped.
         */
        public void setText(String str, String keyWord, String lineSpliter) {
            mText = str;
            if (lineSpliter == null) {
                lineSpliter = "\t";
            }
            int len = str.length();
            if (str.contains(lineSpliter)) {
                int position = str.lastIndexOf(lineSpliter);
                // With separator " | ", "A | " has length 4 and the match is at 1, and 1 + 3 = 4,
                // so it stays whole on the first line.
                if (position + lineSpliter.length() == len) { // the separator ends the text.
                    setFirstLineText(str, keyWord);
                    setSecondLineText("", "");
                } else {
                    String str1 = str.substring(0, position);
                    // Skipping the full separator length means "A | B" yields "A" and "B", with
                    // the separator starting at 1 and the second line starting at 4.
                    String str2 = str.substring(position + lineSpliter.length());
                    setFirstLineText(str1, keyWord);
                    setSecondLineText(str2, keyWord);
                }
            } else {
                setFirstLineText(str, keyWord);
                setSecondLineText("", "");
            }
        }


    /**
     * Overwrites the value read from XML, and all flags are replaced together.
     */
    public void setCheckedAttribute(int attr) {
        mCheckableAttr = attr;
    }

   @Override
    protected void onDraw(Canvas canvas) {
       if (((mCheckableAttr & BACK_GROUND_ACTIVATED) == BACK_GROUND_ACTIVATED)) {
           final Drawable activatedDrawable = mActivatedDrawable;
           if(activatedDrawable != null) {
           activatedDrawable.setBounds(0, 0, getWidth(), getHeight());
           activatedDrawable.draw(canvas);
           }
       }

       final Drawable checkMarkDrawable = mCheckMarkDrawable;
        if (checkMarkDrawable != null) {
            // With an original left padding of 8 and a 48-wide mark on the left, the left padding
            // becomes 56, and the mark is then drawn from 0 to 48.
            int left = mOrigPaddingLeft;
            int top = getPaddingTop();
            int right = mOrigPaddingRight;
            int bottom = getPaddingBottom();
            if ((mCheckableAttr & CHECK_MARK_RIGHT) == CHECK_MARK_RIGHT) {
                right += mCheckMarkWidth;
            } else {
                left += mCheckMarkWidth;
            }
            super.setPadding(left, top, right, bottom);
            super.onDraw(canvas);
            final int height = checkMarkDrawable.getIntrinsicHeight();
            // The check mark is centered vertically.
            int y = (getHeight() - height) / 2;
            if ((mCheckableAttr & CHECK_MARK_RIGHT) == CHECK_MARK_RIGHT) {
                checkMarkDrawable.setBounds(getWidth() - mCheckMarkWidth, y,
                        getWidth(), y + height);
            } else {
                checkMarkDrawable.setBounds(0, y, mCheckMarkWidth, y + height);
            }
            checkMarkDrawable.draw(canvas);
        } else {
            super.onDraw(canvas);
        }
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // The extra slot holds state_checked when mergeDrawableStates appends it.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        int[] state = getDrawableState();
        if (mActivatedDrawable != null) {
            mActivatedDrawable.setState(state);
        }
        if (mCheckMarkDrawable != null) {
            mCheckMarkDrawable.setState(state);
        }
        // Repaints so both drawables show the state just pushed into them.
        invalidate();
    }
    
    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        boolean populated = super.dispatchPopulateAccessibilityEvent(event);
        // The checked flag is set only when the superclass left the event unpopulated.
        if (!populated) {
            event.setChecked(mChecked);
        }
        return populated;
    }
}
