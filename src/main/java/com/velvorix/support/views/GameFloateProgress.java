/*
 * A floating progress overlay that inflates a layout holding a RippleProgressView and keeps the
 * user from reaching anything beneath it. Its touch listener consumes every touch before
 * FloateLayout's drag handling could run. dispatchKeyEvent swallows all keys, not only back.
 */
package com.velvorix.support.views;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.velvorix.support.R;
import com.velvorix.support.anim.view.RippleProgressView;

/**
 * 浮动进度框
 * 不可拖动
 */

public class GameFloateProgress extends FloateLayout {
	
	private ConstraintLayout clFloateProgressRoot;
	private RippleProgressView rpvFloateProgress;
	
	
	public GameFloateProgress(Context context) {
		super(context);
		init(context);
	}
	public GameFloateProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public GameFloateProgress(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}
	
	/**
	 * Returning true without calling super stops every key, so no child receives key input either.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		//禁止操作返回按钮
		return true;
	}

	/**
	 * Works only after init has found the root view.
	 */
	public void setRootBgColor(int color) {
		clFloateProgressRoot.setBackgroundColor(color);
	}

	public void setSubmit(boolean flag) {
		if(null != rpvFloateProgress) {
			rpvFloateProgress.setSubmit(flag);
		}
	}

	private void init(Context context) {
		inflate(context, R.layout.velvorix_support_floateprogress_layout, this);
		
		clFloateProgressRoot = findViewById(R.id.cl_floateprogress_root);
		rpvFloateProgress = findViewById(R.id.rpv_floateprogress);
		
		// A listener that returns true keeps onTouchEvent from being called, so dragging never
		// runs here.
		this.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				//拦截所有触摸事件
				return true;
			}
		});
	}
}
