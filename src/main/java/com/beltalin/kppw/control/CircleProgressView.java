/*
 * Draws a grey ring, an arc filled in proportion to a percentage, and the percentage as text in
 * the middle. setProgress stores the value and invalidates the view. onDraw then recomputes all
 * geometry from the current view size.
 */
package com.beltalin.kppw.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环进度：按百分比画圆弧，中间显示百分数（店铺好评率）
 */
public class CircleProgressView extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private int progress;	// 0-100

	public CircleProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float size = Math.min(getWidth(), getHeight());
		// The stroke is a tenth of the smaller side, and the oval is inset by half of it so the
		// stroke stays inside the view. For size 200 the stroke is 20 and the oval spans 10 to
		// 190.
		float stroke = size / 10;
		oval.set(stroke / 2, stroke / 2, size - stroke / 2, size - stroke / 2);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(stroke);
		paint.setColor(Color.LTGRAY);
		canvas.drawArc(oval, 0, 360, false, paint);
		paint.setColor(0xFF2F80ED);
		// The arc starts at the top (-90 degrees) and sweeps clockwise, so progress 75 gives
		// 360f*75/100 = 270 degrees.
		canvas.drawArc(oval, -90, 360f * progress / 100, false, paint);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(size / 4);
		// Subtracting the mean of descent and ascent shifts the baseline so the text is centred
		// vertically.
		canvas.drawText(progress + "%", size / 2, size / 2 - (paint.descent() + paint.ascent()) / 2, paint);
	}
}
