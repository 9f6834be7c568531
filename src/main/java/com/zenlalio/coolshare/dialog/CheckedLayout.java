/*
 * A checkable list row that inflates a layout with two text lines, an image and a mark view, and
 * paints an optional activated background and a check mark itself. setText splits one string into
 * the two lines and highlights a keyword in each. setChecked stores the flag and refreshes
 * drawable state. onCreateDrawableState then adds state_checked, and drawableStateChanged pushes
 * the result into both drawables before invalidating. onDraw reads the mCheckableAttr bits to
 * decide whether the background is drawn and which side the check mark takes.
 */
package com.zenlalio.coolshare.dialog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.ViewDebug;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlalio.coolshare.R;

public class CheckedLayout extends RelativeLayout implements Checkable {

	/**
	 * Bit flags combined in mCheckableAttr. onDraw masks each one separately, so 0x03 paints the
	 * activated background and puts the check mark on the right, while 0x00 puts the mark on the
	 * left with no background.
	 */
	public static final int CHECK_MARK_RIGHT = 0x01;
	public static final int BACK_GROUND_ACTIVATED = 0x02;

	private TextView firstTextView;
	private TextView secondTextView;
	private TextImage mImageView;
	private int mCheckMarkResource;
	private Drawable mCheckMarkDrawable;
	private int mCheckMarkWidth;
	private int mCheckableAttr = CHECK_MARK_RIGHT;
    /** Highlight color used when search string matches. */
    private int mHighlightColor;
	private boolean mChecked;
	private Drawable mActivatedDrawable;
	/**
	 * Padding captured once after inflation. onDraw rebuilds padding from these on every pass, so
	 * the check mark width is added once rather than growing with each redraw.
	 */
	private int mOrigPaddingRight;
	private int mOrigPaddingLeft;
	private String mText;

	private ImageView mMarkView;

	/**
	 * Used both to prime new drawables and, through mergeDrawableStates, to mark this view as
	 * checked.
	 */
	private static final int[] CHECKED_STATE_SET = {
        android.R.attr.state_checked
    };

	public CheckedLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs ,defStyle);

		// Inflates into this view, so the findViewById calls below resolve children of the
		// inflated layout, and each cast requires the child to be of that type.
		inflate(context, R.layout.popup_multi_text_item, this);
		
		 mHighlightColor = getContext().getResources().getColor(R.color.font_color_M);
		
		firstTextView = (TextView) findViewById(R.id.textView1);
		secondTextView = (TextView) findViewById(R.id.textView2);

		mImageView = (TextImage) findViewById(R.id.imageView1);

		mMarkView = (ImageView) findViewById(R.id.popup_mark_item);

		mOrigPaddingLeft = getPaddingLeft();
        mOrigPaddingRight = getPaddingRight();

		// The check mark and activated background come from fixed numeric resource ids and are
		// installed only when a drawable is returned.
		Drawable checkMarkDrawable = context.getResources().getDrawable(34078960);
        if (checkMarkDrawable != null) {
            setCheckMarkDrawable(checkMarkDrawable);
        }

        Drawable backGroundDrawable = getResources().getDrawable(34078952);
        if(backGroundDrawable != null) {
            setActivatedDrawable(backGroundDrawable);
        }
		setChecked(false);

		// A ViewGroup normally skips onDraw; clearing this flag makes onDraw run so the background
		// and check mark get painted.
		setWillNotDraw(false);
	}

	public CheckedLayout(Context context) {
        this(context, null);
    }

    public CheckedLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    /**
     * Detaches the old drawable's callback and cancels its scheduled work before adopting the new
     * one. The new drawable reports invalidations to this view and takes the current drawable
     * state. A null argument simply clears the background.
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

	public TextImage getTextImageView() {
		return mImageView;
	}

	public ImageView getMarkView() {
		return mMarkView;
	}

	public TextView getFirstTextView() {
		return firstTextView;
	}

	public TextView getSecondTextView() {
		return secondTextView;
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
        // Only a real change refreshes drawable state, which runs onCreateDrawableState and
        // drawableStateChanged and ends in a redraw.
        if (mChecked != checked) {
            mChecked = checked;
            refreshDrawableState();
        }
    }

    public void setCheckMarkDrawable(int resid) {
        // A repeated nonzero id is ignored. An id of 0 clears the check mark by passing a null
        // drawable on.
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
            // Width is read while the drawable is in the checked state, and onDraw uses it for
            // both padding and bounds. requestLayout follows because that width changes the space
            // the content gets.
            mCheckMarkWidth = d.getIntrinsicWidth();
            d.setState(getDrawableState());
        }
        mCheckMarkDrawable = d;
        requestLayout();
    }
    
    public void setFirstLineText(String str1, String keyword) {
        SpannableString s = new SpannableString(str1);
        // Only the first occurrence is coloured: for "report.pdf" with keyword "port", the span
        // covers 2 to 6. A null keyword leaves the text plain.
        if (keyword != null && str1.contains(keyword)) {
            int start = str1.indexOf(keyword);
            int end = start + keyword.length();
            s.setSpan(new ColorSpan(mHighlightColor), start, end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        };
        // The view may be null if the inflated layout lacks the id, and then the text is dropped.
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
        if (secondTextView != null) {
            secondTextView.setText(s);  
        }
    }
    
    public String getText() {
        return mText;
    }
    
    /**
     * Stores the raw string for getText, then splits it at the last separator, which defaults to
     * tab. "Name\tSize" gives "Name" and "Size", and "a\tb\tc" gives "a\tb" and "c". A null str
     * throws at str.length().
     */
    public void setText(String str, String keyWord, String lineSpliter) {
        mText = str;
        if (lineSpliter == null) {
            lineSpliter = "\t";
        }
        int len = str.length();
        if (str.contains(lineSpliter)) {
            int position = str.lastIndexOf(lineSpliter);
            // For "abc\t", len is 4 and position is 3, so the whole string, tab included, stays on
            // the first line and the second line is emptied.
            if (position + 1 == len) { // \t is the last char.
                setFirstLineText(str, keyWord);
                setSecondLineText("", "");
            } else {
                String str1 = str.substring(0, position);
                String str2 = str.substring(position + 1);
                setFirstLineText(str1, keyWord);
                setSecondLineText(str2, keyWord);
            }
        } else {
            setFirstLineText(str, keyWord);
            setSecondLineText("", "");
        }
    }


    /**
     * Replaces every flag at once; callers combine CHECK_MARK_RIGHT and BACK_GROUND_ACTIVATED with
     * | themselves.
     */
    public void setCheckedAttribute(int attr) {
        mCheckableAttr = attr;
    }

   @Override
    protected void onDraw(Canvas canvas) {
	   // Painted in onDraw, which the framework runs before the children are drawn, so the
	   // children appear on top of it.
	   if (((mCheckableAttr & BACK_GROUND_ACTIVATED) == BACK_GROUND_ACTIVATED)) {
		   final Drawable activatedDrawable = mActivatedDrawable;
		   if(activatedDrawable != null) {
		   activatedDrawable.setBounds(0, 0, getWidth(), getHeight());
		   activatedDrawable.draw(canvas);
		   }
	   }

	   final Drawable checkMarkDrawable = mCheckMarkDrawable;
        if (checkMarkDrawable != null) {
            // With an original right padding of 16 and a 48-wide mark on the right, the padding
            // becomes 16 + 48 = 64, reserving a strip for the mark.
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
        // Asks for one extra slot so that mergeDrawableStates has room to append state_checked.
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
        // Both drawables share this view's state, and invalidate repaints them in the new state.
        invalidate();
    }
    
    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        boolean populated = super.dispatchPopulateAccessibilityEvent(event);
        // The checked flag is added only when the superclass did not already report the event as
        // populated.
        if (!populated) {
            event.setChecked(mChecked);
        }
        return populated;
    }
}
