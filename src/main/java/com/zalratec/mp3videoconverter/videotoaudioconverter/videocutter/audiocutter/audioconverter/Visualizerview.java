/*
 * Draws a waveform line from the latest byte array passed to updateVisualizer. Each update stores
 * the array and invalidates the view. onDraw then joins each pair of neighbouring samples with a
 * segment, spread evenly across the width. Nothing is drawn until the first update arrives.
 */
package com.zalratec.mp3videoconverter.videotoaudioconverter.videocutter.audiocutter.audioconverter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class Visualizerview extends View {
	private byte[] mBytes;
	private float[] mPoints;
	private Rect mRect = new Rect();
	private Paint mForePaint = new Paint();

	public Visualizerview(Context context) {
		super(context);
		init();
	}

	public Visualizerview(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public Visualizerview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mBytes = null;

        mForePaint.setStrokeWidth(1f);
        mForePaint.setAntiAlias(true);
        mForePaint.setColor(Color.rgb(0, 128, 255));
	}

	public void updateVisualizer(byte[] bytes) {
		mBytes = bytes;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (mBytes == null) {
			return;
		}

		// The buffer needs four floats per segment and grows only when it is too small, so it is
		// reused across frames.
		if (mPoints == null || mPoints.length < mBytes.length * 4) {
			mPoints = new float[mBytes.length * 4];
		}

		mRect.set(0, 0, getWidth(), getHeight());

		for (int i = 0; i < mBytes.length - 1; i++) {
			mPoints[i * 4] = mRect.width() * i / (mBytes.length - 1);
			// The cast after adding 128 maps a stored -128 to 0, which is mid-height, and a stored
			// 0 to -128, which is the top edge.
			mPoints[i * 4 + 1] = mRect.height() / 2
					+ ((byte) (mBytes[i] + 128)) * (mRect.height() / 2) / 128;
			mPoints[i * 4 + 2] = mRect.width() * (i + 1) / (mBytes.length - 1);
			mPoints[i * 4 + 3] = mRect.height() / 2+ ((byte) (mBytes[i + 1] + 128)) * (mRect.height() / 2) / 128;
		}

		// Only the segments of this capture are drawn; the buffer may hold more from a longer one.
		canvas.drawLines(mPoints, 0, (mBytes.length - 1) * 4, mForePaint);
	}
}
