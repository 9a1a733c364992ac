/*
 * A draggable log overlay. It inflates a layout with a bar TextView and a scrollable content
 * TextView, and sizes itself to the screen width and a fixed dimen height at the top-left. It
 * turns on FloateLayout dragging. Callers fill the two text views through the getters.
 */
package com.velvorix.support.views;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.velvorix.support.R;
import com.velvorix.support.utils.AppUtil;

/**
 * 只显示当前日志
 */

public class LogWatcherView extends FloateLayout {
	private ConstraintLayout clWatcherRoot;
	
	private TextView tvWatcherBar;
	private TextView tvWatcherContent;
	
	ConstraintSet mConstraintSet = new ConstraintSet();
	
	private int displayWidth;
	private int disPlayHeight;
	
	private boolean isShowContent = false;
	
	public LogWatcherView(Context context) {
		super(context);
		init(context);
	}
	
	public LogWatcherView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public LogWatcherView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// super runs first so FloateLayout moves the view. Returning true afterwards keeps every
		// touch here, even when super declined it.
		super.onTouchEvent(event);
		if (event == null)
			return true;
		
		switch (event.getAction()) {
			case MotionEvent.ACTION_MOVE:
				//滑动影响点击
				if(isMoving()) {
				}
				break;
			case MotionEvent.ACTION_UP:
				break;
		}
		
		return true;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	public TextView getWatcheBar() {
		return tvWatcherBar;
	}
	
	public TextView getWatcherContent() {
		return tvWatcherContent;
	}
	
	private void init(Context context) {
		inflate(context, R.layout.velvorix_support_watcher_layout, this);
		clWatcherRoot = findViewById(R.id.cl_watcher_root);
		// Snapshot of the root's constraints as inflated.
		mConstraintSet.clone(clWatcherRoot);
		
		tvWatcherBar = findViewById(R.id.tv_watcher_bar);
		tvWatcherContent = findViewById(R.id.tv_watcher_content);
		
		// Lets the content text scroll when it is taller than its view.
		tvWatcherContent.setMovementMethod(ScrollingMovementMethod.getInstance());
		displayWidth = AppUtil.getScreenWidth(context);
		disPlayHeight = getResources().getDimensionPixelSize(R.dimen.egls_support_dp_96);
		// Width is the full screen width from AppUtil, and height is the egls_support_dp_96 dimen,
		// pinned to the top-left.
		setLayoutParams(getParams());
		
		// Dragging is on from construction, so this view takes every touch.
		setEnableMove(true);
	}
	
	private FrameLayout.LayoutParams getParams() {
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(displayWidth, disPlayHeight);
		params.gravity = Gravity.TOP | Gravity.LEFT;
		
		return params;
	}
	
	
}
