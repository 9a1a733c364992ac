/*
 * A FrameLayout that can be dragged across the screen once setEnableMove(true) is called. On DOWN,
 * onTouchEvent records the press point and view position. On MOVE, once the finger has travelled
 * over 16 px, it moves the view by that travel. On UP, it clears the touch state. Getters expose
 * the touch positions and whether a drag is under way, so callers can tell a drag from a tap.
 * Positions are clamped to the GameSettings display size, and isOnLeft/isOnRight compare the
 * view's centre with the screen's middle.
 */
package com.velvorix.support.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.velvorix.support.base.GameSettings;

public class FloateLayout extends FrameLayout {
	
	private float originalX;
	private float originalY;
	private float originalRawX;
	private float originalRawY;
	private float currentTouchX = 0;
	private float currentTouchY = 0;
	private float lastTouchX = 0;
	private float lastTouchY = 0;
	private float offsetTouchX = 0;
	private float offsetTouchY = 0;
	private boolean isMoving = false;
	private boolean isEnableMove = false;
	
	public FloateLayout(Context context) {
		super(context);
		// Clickable, so a press reaches onTouchEvent's DOWN case.
		this.setClickable(true);
	}
	public FloateLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setClickable(true);
	}
	public FloateLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.setClickable(true);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event == null)
			return false;
		// Raw coordinates are relative to the screen, so they stay steady while the view itself
		// moves.
		currentTouchX = event.getRawX();
		currentTouchY = event.getRawY();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				originalX = getX();
				originalY = getY();
				originalRawX = event.getRawX();
				originalRawY = event.getRawY();
				lastTouchX = currentTouchX;
				lastTouchY = currentTouchY;
				// Distance from the view's left and top edges to the finger, read through the
				// offset getters.
				offsetTouchX = currentTouchX - originalX;
				offsetTouchY = currentTouchY - originalY;
				break;
			case MotionEvent.ACTION_MOVE:
				// lastTouch is set only on DOWN, so this compares with the press point. A drag
				// starts once the finger is over 16 px from where it landed, and isMoving then
				// stays true until UP.
				if (Math.abs(lastTouchX - currentTouchX) > 16
					|| Math.abs(lastTouchY - currentTouchY) > 16) {// 移动距离超过16像素开始移动
					isMoving = true;
					if (isEnableMove) {
						// Example: the view is at x 40, pressed at raw x 100, and the finger is
						// now at 130, so desX is 70. Results are kept between 0 and display width
						// minus view width, so the view stays on screen.
						float desX = originalX + event.getRawX() - originalRawX;
						if(desX < 0) {
							desX = 0;
						}
						if(desX > GameSettings.deviceDisplayWidth - getWidth()) {
							desX = GameSettings.deviceDisplayWidth - getWidth();
						}
						setX(desX);
						
						float desY = originalY + event.getRawY() - originalRawY;
						if(desY < 0) {
							desY = 0;
						}
						if(desY > GameSettings.deviceDisplayHeight - getHeight()) {
							desY = GameSettings.deviceDisplayHeight - getHeight();
						}
						setY(desY);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				isMoving = false;
				// lastTouch keeps its old value here; the next DOWN overwrites it.
				currentTouchX = 0;
				currentTouchY = 0;
				offsetTouchX = 0;
				offsetTouchY = 0;
				break;
		
		}
		// While moving is enabled the press is taken, so MOVE and UP follow it here; otherwise
		// touches pass on to the views behind.
		return isEnableMove;
	}
	
	public float getCurrentTouchX() {
		return currentTouchX;
	}
	
	public float getCurrentTouchY() {
		return currentTouchY;
	}
	
	public float getLastTouchX() {
		return lastTouchX;
	}
	
	public float getLastTouchY() {
		return lastTouchY;
	}
	
	public float getOffsetTouchX() {
		return offsetTouchX;
	}
	
	public float getOffsetTouchY() {
		return offsetTouchY;
	}
	
	public boolean isMoving() {
		return isMoving;
	}
	
	public void setEnableMove(boolean enableMove) {
		isEnableMove = enableMove;
	}
	
	public boolean isOnLeft() {
		// Example: x 100, measured width 200, display width 1080. The centre at 200 is at most
		// 540, so the view counts as on the left.
		return (getX() + getMeasuredWidth() / 2 <= GameSettings.deviceDisplayWidth / 2);
	}
	
	public boolean isOnRight() {
		return (getX() + getMeasuredWidth() / 2 > GameSettings.deviceDisplayWidth / 2);
	}
}
