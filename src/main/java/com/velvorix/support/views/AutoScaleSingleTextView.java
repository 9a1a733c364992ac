/*
 * Shrinks a TextView's font one pixel at a time until its text fits on one line of the view's
 * width, with zero as the only lower limit. The ceiling is the text size read once at
 * construction. Text changes and width changes both run refitText, which measures with a private
 * copy of the view's paint and sets the result in pixels.
 */
package com.velvorix.support.views;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * 根据最大字号和单行规则自动缩放字号的TextView
 * WARNING:自定义可能会有问题
 */
public class AutoScaleSingleTextView extends TextView {
	private Paint testPaint;
	private float minTextSize;
	private float maxTextSize;

	public AutoScaleSingleTextView(Context context) {
		super(context);
		if (! isInEditMode()) {
			initialise(context);
		}
	}

	public AutoScaleSingleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (! isInEditMode()) {
			initialise(context);
		}
	}

	public AutoScaleSingleTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		if (! isInEditMode()) {
			initialise(context);
		}
	}

	private void initialise(Context context) {
		testPaint = new Paint();
		testPaint.set(this.getPaint());
		maxTextSize = this.getTextSize();
		// With a floor of zero, text that never fits ends at size 0, for example when padding
		// leaves no width.
		minTextSize = 0;
	}

	/**
	 * Re size the font so the specified text fits in the text box * assuming
	 * the text box is the specified width.
	 */
	private void refitText(String text, int textWidth) {
		if (textWidth > 0) {
			int availableWidth = textWidth - this.getPaddingLeft()
					- this.getPaddingRight();
			// Example: start at 40 px and step down 39, 38 and so on, measuring each size until
			// the text width is within the free width.
			float trySize = maxTextSize;
			testPaint.setTextSize(trySize);
			while ((trySize > minTextSize)
					&& (testPaint.measureText(text) > availableWidth)) {
				trySize -= 1;
				if (trySize <= minTextSize) {
					trySize = minTextSize;
					break;
				}
				testPaint.setTextSize(trySize);
			}
			setTextSize(TypedValue.COMPLEX_UNIT_PX, trySize);
		}
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int before,
								 int after) {
		super.onTextChanged(text, start, before, after);
		if (! isInEditMode()) {
			refitText(text.toString(), this.getWidth());
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Refits only on a width change, using the new width rather than getWidth().
		if (! isInEditMode()) {
			if (w != oldw) {
				refitText(getText().toString(), w);
			}
		}
	}
}
