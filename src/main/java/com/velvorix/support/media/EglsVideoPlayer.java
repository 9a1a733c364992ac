/*
 * Combines a video view, a center play/pause control and a top-right skip button into one
 * ViewGroup whose size is the size given by the parent, scaled by scaleW and scaleH. onMeasure
 * records the unscaled size and measures the children against it. onLayout then places each child
 * using those stored sizes times the scale factors, so measure must run before layout. Status
 * codes from the inner video view go to the external listener and also pick the control's icon.
 * Taps on the control start, pause or resume the video, and a skip tap reports its own code. After
 * release, start, pause, resume and stop do nothing.
 */
package com.velvorix.support.media;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.velvorix.support.R;
import com.velvorix.support.interfaces.OnVideoPlayListener;
import com.velvorix.support.utils.LogUtil;

public class EglsVideoPlayer extends ViewGroup implements View.OnClickListener {
	private Context							mContext;
	private EglsVideoView					mEglsVideoView;
	private ImageView 						ivCenterController;
	private Button 							btnSkip;
	
	private OnVideoPlayListener				mOnVideoPlayListener;
	
	/**
	 * Last unscaled size taken from the measure specs; onLayout reads it.
	 */
	private int viewWitdh = 0;
	private int viewHeight = 0;
	
	/**
	 * Pixel size of the center control from the 60dp dimension; onLayout scales it by the smaller
	 * factor.
	 */
	private int ccWidth = 0;
	private int ccHeight = 0;
	
	/**
	 * Skip button size, already multiplied by scaleW in init.
	 */
	private int btnSkipWidth = 0;
	private int btnSkipHeight = 0;
	
	/**
	 * Defaults to 1.0; only the four-argument constructor sets the scale factors and the stretch
	 * flag.
	 */
	private float scaleW = 1.0f;
	private float scaleH = 1.0f;
	
	private boolean isEnableStretch = false;

	/**
	 * The scale factors and the stretch flag are assigned before init so that init's
	 * setEnableStretch and its skip-button sizing see them. The other constructors keep scale 1.0
	 * and stretch off.
	 */
	public EglsVideoPlayer(Context context, float scaleW, float scaleH, boolean isEnableStretch) {
		super(context);
		this.scaleW = scaleW;
		this.scaleH = scaleH;
		this.isEnableStretch = isEnableStretch;
		init(context);
	}
	
	public EglsVideoPlayer(Context context) {
		super(context);
		init(context);
	}
	
	public EglsVideoPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public EglsVideoPlayer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	@Override
	public void onClick(View v) {
		// Before the video is prepared, a tap on the control starts it; after that, taps toggle
		// between pause and resume.
		if(v.equals(ivCenterController)){
			if(null != mEglsVideoView){
				if(!mEglsVideoView.isVideoPrepared()){ 
					start();
				}else{
					if(mEglsVideoView.isPlaying()){ 
						pause();
					}else{
						resume();
					}
				}
			}
		}else if(v.equals(btnSkip)){
			if(null != mOnVideoPlayListener){
				// -2 reports that the user skipped the video
				mOnVideoPlayListener.onStatus(-2);
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final int childCount = getChildCount();
		
		int offsetX = 0;
		int offsetY = 0;
		
		int left = 0;
		int right = 0;
		int top = 0;
		int bottom = 0;
		View child;
		for(int i = 0; i < childCount; i++){
			child = getChildAt(i);
			if(child.equals(mEglsVideoView)){
				// Centers the scaled child inside the scaled box. With viewWitdh 1000, a measured
				// child width of 800 and scaleW 0.5, offsetX is (int)(200*0.5)/2 = 50 and the
				// child spans 50 to 450 inside a 500-wide box.
				offsetX = (int) ((viewWitdh - child.getMeasuredWidth()) * scaleW)/2;
				offsetY = (int) ((viewHeight - child.getMeasuredHeight()) * scaleH)/2;
				left = 0 + offsetX;
				top = 0 + offsetY;
				right = (int) (child.getMeasuredWidth() * scaleW) + offsetX;
				bottom = (int) (child.getMeasuredHeight() * scaleH) + offsetY;
				child.layout(left, top, right, bottom);
			}else if(child.equals(ivCenterController)){
				// Uses the smaller scale for both sides so the control keeps its proportions. With
				// viewWitdh 1000, ccWidth 180, scaleW 0.5 and scaleH 0.8, scaleSize is 0.5,
				// offsetX is 250 - 45 = 205 and right is 295.
				float scaleSize = 0.0f;
				if(scaleW > scaleH){
					scaleSize = scaleH;
				}else if(scaleW <= scaleH){
					scaleSize = scaleW;
				}
				
				offsetX = ((int) (viewWitdh * scaleW))/2 - ((int) (ccWidth * scaleSize))/2;
				offsetY = ((int) (viewHeight * scaleH))/2 - ((int) (ccHeight * scaleSize))/2;
				left = 0 + offsetX;
				top = 0 + offsetY;
				right = ((int) (ccWidth * scaleSize)) + offsetX;
				bottom = ((int) (ccHeight * scaleSize)) + offsetY;
				child.layout(left, top, right, bottom);
			}else if(child.equals(btnSkip)){
				// Pins the button to the top-right corner of the scaled width. With viewWitdh
				// 1000, scaleW 0.5 and btnSkipWidth 72, left is 428, right is 500 and top is 0.
				offsetX = (int) (viewWitdh * scaleW - btnSkipWidth);
				offsetY = 0;
				left = 0 + offsetX;
				top = 0 + offsetY;
				right = (int) (viewWitdh * scaleW);
				bottom = btnSkipHeight;
				child.layout(left, top, right, bottom);
			}
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		// Stores the raw spec sizes; the view's own measured size is those sizes times the scale
		// factors.
		viewWitdh = MeasureSpec.getSize(widthMeasureSpec);
		viewHeight = MeasureSpec.getSize(heightMeasureSpec);
		
		LogUtil.d("viewWitdh = " + viewWitdh);
		LogUtil.d("viewHeight = " + viewHeight);
		
		setMeasuredDimension((int) (viewWitdh * scaleW), (int) (viewHeight * scaleH));
		
		View view;
		for(int i = 0; i < getChildCount(); i++){
			view = getChildAt(i);
			// Children are measured against the unscaled specs; onLayout applies the scale to
			// their measured sizes.
			measureChild(view, widthMeasureSpec, heightMeasureSpec);
		}
	}

	/**
	 * Hides the control and resets its icon to play, so a later pause shows play until a status
	 * callback changes the icon.
	 */
	public void start(){
		if(null != mEglsVideoView){
			mEglsVideoView.start();
			
			ivCenterController.setVisibility(View.INVISIBLE);
			ivCenterController.setImageResource(R.drawable.velvorix_support_media_play);
		}
	}
	
	public void pause(){
		// Acts only while the video is playing; the control is shown again so the user can resume.
		if(null != mEglsVideoView && mEglsVideoView.isPlaying()){
			ivCenterController.setVisibility(View.VISIBLE);
			
			mEglsVideoView.pause();
		}
	}
	
	public void resume(){
		if(null != mEglsVideoView){
			ivCenterController.setVisibility(View.INVISIBLE);
			
			mEglsVideoView.resume();
		}
	}
	
	public void stop(){
		if(null != mEglsVideoView){
			ivCenterController.setVisibility(View.VISIBLE);
			
			mEglsVideoView.stop();
		}
	}
	
	/**
	 * Drops the inner view so that later start, pause, resume and stop calls do nothing.
	 * setVideoUri and setVideoPath need the inner view, so they must be used before release.
	 */
	public void release(){
		if(null != mEglsVideoView){
			mEglsVideoView.release();
			mEglsVideoView = null;
		}
	}
	
	public void setCenterControllerVisibility(int visibility){
		ivCenterController.setVisibility(visibility);
	}
	
	public void setSkipVisibility(int visibility){
		btnSkip.setVisibility(visibility);
	}
	
	public void setVideoUri(Uri videoUri){
		mEglsVideoView.setVideoUri(videoUri);
	}
	
	public void setVideoPath(String videoPath){
		mEglsVideoView.setVideoPath(videoPath);
	}
	
	public void setOnVideoPlayListener(OnVideoPlayListener onVideoPlayListener){
		this.mOnVideoPlayListener = onVideoPlayListener;
	}

	/**
	 * Adds the children in a fixed order (video view, center control, skip button), so the skip
	 * button is drawn on top.
	 */
	private void init(Context context){
		this.mContext = context;
		
		mEglsVideoView = new EglsVideoView(context);
		mEglsVideoView.setOnVideoPlayListener(new OnVideoPlayListener() {
			@Override
			public void onStatus(int status) {
				if(null != mOnVideoPlayListener){
					mOnVideoPlayListener.onStatus(status);
				}
				
				// Runs after the status has been forwarded. Status 2 shows the pause icon, 4 and 5
				// show stop, -1, 0, 1 and 3 show play, and any other code leaves the icon
				// unchanged.
				switch (status) {
				case -1:
					ivCenterController.setImageResource(R.drawable.velvorix_support_media_play);
					break;

				case 0:
					ivCenterController.setImageResource(R.drawable.velvorix_support_media_play);
					break;

				case 1:
					ivCenterController.setImageResource(R.drawable.velvorix_support_media_play);
					break;

				case 2:
					ivCenterController.setImageResource(R.drawable.velvorix_support_media_pause);
					break;

				case 3:
					ivCenterController.setImageResource(R.drawable.velvorix_support_media_play);
					break;
					
				case 4:
					ivCenterController.setImageResource(R.drawable.velvorix_support_media_stop);
					break;

				case 5:
					ivCenterController.setImageResource(R.drawable.velvorix_support_media_stop);
					break;
					
				default:
					break;
				}
			}
		});
		
		mEglsVideoView.setEnableStretch(isEnableStretch);
		addView(mEglsVideoView);
		
		ivCenterController = new ImageView(context);
		ivCenterController.setBackgroundColor(Color.TRANSPARENT);
		ivCenterController.setScaleType(ImageView.ScaleType.FIT_XY);
		ivCenterController.setOnClickListener(this);
		
		ccWidth = getResources().getDimensionPixelSize(R.dimen.egls_support_dp_60);
		ccHeight = getResources().getDimensionPixelSize(R.dimen.egls_support_dp_60);
		addView(ivCenterController);
		
		btnSkip = new Button(context);
		// Both sides come from the 48dp dimension times scaleW, and the text size below is also 12
		// times scaleW, so the button grows only with the width factor.
		btnSkipWidth = (int) (getResources().getDimensionPixelSize(R.dimen.egls_support_dp_48) * scaleW);
		btnSkipHeight = (int) (getResources().getDimensionPixelSize(R.dimen.egls_support_dp_48) * scaleW);
		btnSkip.setLayoutParams(new LayoutParams(btnSkipWidth, btnSkipHeight));
		btnSkip.setBackgroundColor(Color.TRANSPARENT);
		btnSkip.setTextSize(12f * scaleW);
		btnSkip.setGravity(Gravity.CENTER);
		btnSkip.setTextColor(Color.WHITE);
		btnSkip.setText(mContext.getString(R.string.egls_support_dialog_text_5));
		btnSkip.setOnClickListener(this);
		addView(btnSkip);
	}
	
}
