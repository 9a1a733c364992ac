/*
 * An ImageView that plays an animated GIF from its source resource. init decodes the resource with
 * GameGifDecoder. If decoding returns 0, it keeps the first frame, can start playing at once, and
 * listens for its own clicks to toggle play. While playing, a background thread sleeps each
 * frame's delay and calls postInvalidate, and onDraw pulls the next frame and draws it scaled to
 * the measured size. stopGif ends the thread and rewinds to frame 0; any other decode result
 * leaves normal ImageView drawing.
 */
package com.velvorix.support.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import com.velvorix.support.R;
import com.velvorix.support.components.GameGifDecoder;

import java.io.InputStream;
import java.lang.reflect.Field;

/**
 * 序列帧Gif图加载
 */
public class SpriteImageView extends ImageView implements View.OnClickListener, Runnable {

	private GameGifDecoder mEglsGifDecoder;
	//加载状态（0：加载成功，其它状态加载异常）, 默认-1:初始化状态
	private int gifDecodeStatus = -1;
	//当前帧画面
	private GameGifDecoder.GifFrame mGifFrame;
	//是否自动播放
	private boolean isAutoPlay;
	//是否循环播放
	private boolean isLoopPlay;
	//显示宽高
	private int displayWidth;
	private int displayHeight;
	//当前是否正在播放
	private boolean isPlaying;
	//播放线程
	private Thread mPlayThread;

	public SpriteImageView(Context context) {
		// Without attributes init is not run, so gifDecodeStatus stays -1 and the view draws as a
		// plain ImageView.
		super(context);
	}

	public SpriteImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	@SuppressLint("NewApi")
	public SpriteImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	@Override
	public void run() {
		if(gifDecodeStatus == 0) {
			// Each pass waits one frame's delay and then asks for a redraw. The redraw advances
			// the frame, so the timing follows the delay of the frame being shown.
			while (isPlaying && !Thread.currentThread().isInterrupted()) {
				try {
					if(null != mGifFrame) {
						Thread.sleep(mGifFrame.delay);
					}
				} catch (InterruptedException e) {
					// Restores the interrupt flag so the loop condition sees it and the thread
					// ends.
					Thread.currentThread().interrupt();
				}
				postInvalidate();
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Clicks on this view toggle playing, but only after a successful decode.
		if (v.getId() == getId() && gifDecodeStatus == 0) {
			this.playGif();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (gifDecodeStatus == 0) {
			if(isPlaying) {
				mGifFrame = mEglsGifDecoder.nextFrame();
			}
			// A new bitmap scaled to the measured size is built on each draw and drawn at the
			// top-left corner.
			Bitmap bitmap = Bitmap.createScaledBitmap(mGifFrame.image, displayWidth, displayHeight, true);
			canvas.drawBitmap(bitmap, 0, 0, null);
		} else {
			super.onDraw(canvas);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Sizes come straight from the specs whatever their mode, so the frame fills the space
		// offered.
		displayWidth = MeasureSpec.getSize(widthMeasureSpec);
		displayHeight = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(displayWidth, displayHeight);
	}

	public void playGif() {
		if (gifDecodeStatus == 0) {
			if(!isAutoPlay && isLoopPlay) {
				//循环播放

			}
			// Acts as a toggle: a playing GIF is stopped and rewound, and an idle one starts.
			if (isPlaying) {
				this.stopGif();
			} else {
				this.beginGif();
			}
		}
	}

	public void beginGif() {
		if (gifDecodeStatus == 0 && ! isPlaying) {
			isPlaying = true;
			// A fresh thread for each start; stopGif interrupts the previous one.
			mPlayThread = new Thread(this);
			mPlayThread.start();
		}
	}

	public void stopGif() {
		if (gifDecodeStatus == 0 && isPlaying) {
			// Interrupting ends the thread at once, so a quick beginGif() cannot leave it running
			// beside the new one; rewinding and resetting makes the next play start at the first
			// frame.
			isPlaying = false;
			mPlayThread.interrupt();
			mGifFrame = mEglsGifDecoder.getFrame(0);
			mEglsGifDecoder.reset();
		}
	}


	@Override
	protected void onDetachedFromWindow() {
		// A view gone from its window stops playing, so no thread outlives it.
		stopGif();
		super.onDetachedFromWindow();
	}

	private int getSrcImageResId(TypedArray typedArray, Context context, AttributeSet attrs) {
		//srcID
		try {
			// Reads the TypedValue in TypedArray's private mValue field by reflection and returns
			// its resource id. Any failure returns 0, which init treats as no image.
			Field field = TypedArray.class.getDeclaredField("mValue");
			field.setAccessible(true);
			TypedValue typedValueObject = (TypedValue) field.get(typedArray);

			return typedValueObject.resourceId;

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The array is recycled here in every case, so init must read all its attributes
			// before this call.
			if(null != typedArray) {
				typedArray.recycle();
			}
		}

		return 0;
	}

	private void init(Context context, AttributeSet attrs) {
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.EglsImageViewAttrs);
		isAutoPlay = typedArray.getBoolean(R.styleable.EglsImageViewAttrs_gif_autoPlay, true);
		isLoopPlay = typedArray.getBoolean(R.styleable.EglsImageViewAttrs_gif_loopPlay, true);

		int srcImageResId = getSrcImageResId(typedArray, context, attrs);
		if(srcImageResId != 0) {
			InputStream is = getResources().openRawResource(srcImageResId);
			mEglsGifDecoder = new GameGifDecoder();
			// read returns 0 on success; any other value disables playing and GIF drawing.
			gifDecodeStatus = mEglsGifDecoder.read(is);

			if (gifDecodeStatus == 0) {
				// The decoder gets the loop setting before the first frame is taken.
				mEglsGifDecoder.setLoop(isLoopPlay);
				mGifFrame = mEglsGifDecoder.getFrame(0);
				if(isAutoPlay) {
					//自动播放
					this.playGif();
				}
				this.setOnClickListener(this);
			}
		}
	}

}
