/*
 * Draws "#" and A to Z stacked in equal cells over the view's height, and maps a touch's y to a
 * cell. Touch down and moves report each newly entered letter and highlight it; up or cancel
 * clears the highlight and reports the end.
 */
package com.zenlalio.coolshare.contactexplorer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The letter strip beside the contact list. Touching or sliding over a letter reports it, and
 * lifting the finger reports the end of the touch. "#" comes first, as it sorts before the
 * letters in the list.
 */
public class AssortView extends View {

	public interface OnTouchAssortListener {
		public void onTouchAssortListener(String s);

		public void onTouchAssortUP();
	}

	private static final String[] assort = { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J",
			"K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };
	private Paint paint = new Paint();
	/**
	 * -1 means no letter is highlighted.
	 */
	private int selectIndex = -1;
	private OnTouchAssortListener onTouch;

	public AssortView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnTouchAssortListener(OnTouchAssortListener onTouch) {
		this.onTouch = onTouch;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		// 27 equal cells: a height of 540 gives cells 20 pixels tall.
		float interval = (float) getHeight() / assort.length;
		paint.setAntiAlias(true);
		// Letters are 70% of the cell height, with the baseline 20% above the cell's bottom: with
		// cells of 20, "A" sits at 40 - 4 = 36.
		paint.setTextSize(interval * 0.7f);
		for (int i = 0; i < assort.length; i++) {
			paint.setColor(i == selectIndex ? Color.BLUE : Color.GRAY);
			// Centred horizontally in the view's width.
			float x = (width - paint.measureText(assort[i])) / 2;
			canvas.drawText(assort[i], x, interval * (i + 1) - interval * 0.2f, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// y 100 of height 540 gives (int)(100 / 540 * 27) = 5, "E"; an unmeasured view gives -1,
		// which reports nothing.
		int index = getHeight() == 0 ? -1 : (int) (event.getY() / getHeight() * assort.length);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// Only entering a different cell reports, so sliding within one letter reports it
			// once.
			if (index >= 0 && index < assort.length && index != selectIndex) {
				selectIndex = index;
				if (onTouch != null) {
					onTouch.onTouchAssortListener(assort[index]);
				}
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			selectIndex = -1;
			if (onTouch != null) {
				onTouch.onTouchAssortUP();
			}
			invalidate();
			break;
		}
		// Always consumes, so moves and the up keep arriving after the down.
		return true;
	}
}
