/*
 * An EditText that reports back-key events to an optional listener before the input method sees
 * them, then lets normal handling go on.
 */
package com.velvorix.support.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class KeyBackListenerEditText extends EditText {
	private OnKeyBackListener mOnKeyBackListener;

	public KeyBackListenerEditText(Context context) {
		super(context);
	}
	
	public KeyBackListenerEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public KeyBackListenerEditText(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public KeyBackListenerEditText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}
	
	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		// onKeyPreIme runs before the soft keyboard consumes back, so the listener hears it even
		// while the keyboard is open. It is called for each back event, both press and release.
		if(keyCode == KeyEvent.KEYCODE_BACK && null != mOnKeyBackListener) {
			mOnKeyBackListener.onKeyBack(event);
		}
		// The result comes from super, so the listener cannot stop the keyboard from closing.
		return super.onKeyPreIme(keyCode, event);
	}
	
	public void setOnKeyBackListener(OnKeyBackListener listener) {
		mOnKeyBackListener = listener;
	}
	
	public interface OnKeyBackListener {
		void onKeyBack(KeyEvent event);
	}
}
