/*
 * Shrinks a TextView's font one pixel at a time until its text fits the view's width, within a
 * floor and a ceiling. The ceiling is the size at construction, and it is reset by
 * setTextSize(float). The floor is the dimen resource that ResUtil finds from the content
 * description text. Text changes and width changes both call refitText, which measures with a
 * private copy of the view's paint and sets the chosen size in pixels.
 */
package com.velvorix.support.views;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.velvorix.support.utils.ResUtil;

/**
 * 根据最小字号和最大字号自动缩放字号的TextView
 * 最小字号获取：ContentDescription
 * WARNING:自定义可能会有问题
 */
public class AutoScaleMinSizeTextView extends TextView {
	private Paint testPaint;
	private float minTextSize;
	private float maxTextSize;
	
	
	public AutoScaleMinSizeTextView(Context context) {
		super(context);
		if (! isInEditMode()) {
			initialise(context);
		}
	}
	
	public AutoScaleMinSizeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (! isInEditMode()) {
			initialise(context);
		}
	}
	
	public AutoScaleMinSizeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		if (! isInEditMode()) {
			initialise(context);
		}
	}
	
	/**
	 * Skipped in the layout editor, and the callbacks below skip refitting there too.
	 * getContentDescription() must be non-null here, because its text selects the minimum dimen.
	 */
	private void initialise(Context context) {
		testPaint = new Paint();
		testPaint.set(this.getPaint());
		maxTextSize = this.getTextSize();
		minTextSize = context.getResources().getDimensionPixelSize(
				ResUtil.getDimenId(context, getContentDescription().toString()));
	}
	
	/**
	 * Only this one-argument form resets the ceiling. refitText uses the two-argument pixel form,
	 * so shrinking never lowers maxTextSize.
	 */
	@Override
	public void setTextSize(float size) {
		super.setTextSize(size);
		maxTextSize = getTextSize();
	}
	
	/**
	 * Re size the font so the specified text fits in the text box * assuming
	 * the text box is the specified width.
	 */
	private void refitText(String text, int textWidth) {
		if (textWidth > 0) {
			int availableWidth = textWidth - this.getPaddingLeft()
					- this.getPaddingRight();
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
		if (! isInEditMode()) {
			if (w != oldw) {
				// Only a change of width refits; a height-only change keeps the current size.
				refitText(getText().toString(), w);
			}
		}
	}
}
