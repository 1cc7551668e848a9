/*
 * Lets the user pan and pinch a picture under a fixed square frame, and cuts out what lies inside
 * it. One Matrix holds the image's placement. fitFrame resets it to cover the frame, pinches and
 * one-finger drags change it, and clip copies it to draw the frame's area into a new bitmap. The
 * frame is set in onSizeChanged, and fitFrame waits until both the frame and the bitmap exist, so
 * setBitmap may come before or after layout.
 */
package com.beltalin.kppw.headimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Region;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * 头像裁剪：可缩放、拖动的图片加一个正方形裁剪框，clip()取出框内的部分
 */
public class ClipImageLayout extends RelativeLayout {
	private final ImageView imageView;
	private final Matrix matrix = new Matrix();
	private final RectF frame = new RectF();	// 裁剪框
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final ScaleGestureDetector scaleDetector;
	private final int padding;	// 裁剪框左右边距
	private Bitmap bitmap;
	private float lastX, lastY;

	public ClipImageLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 20 dp in pixels, which is 60 px at a density of 3.
		padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
		imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setWillNotDraw(false);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Scales around the gesture focus, so the point between the fingers stays in
				// place.
				matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				imageView.setImageMatrix(matrix);
				return true;
			}
		});
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		imageView.setImageBitmap(bitmap);
		fitFrame();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		int side = w - 2 * padding;
		// The square is as wide as the view minus both paddings and is centred vertically. With w
		// 1080, h 1920 and padding 60, the side is 960 and runs from y 480 to 1440.
		frame.set(padding, (h - side) / 2f, w - padding, (h + side) / 2f);
		fitFrame();
	}

	/**
	 * 图片缩放到刚好盖住裁剪框并居中
	 */
	private void fitFrame() {
		if (bitmap == null || frame.isEmpty()) {
			return;
		}
		// The larger ratio makes the image cover the frame in both directions. A 480 x 960 bitmap
		// in a 960 frame gets scale max(2, 1) = 2, becoming 960 x 1920, and is then shifted so its
		// centre meets the frame's.
		float scale = Math.max(frame.width() / bitmap.getWidth(), frame.height() / bitmap.getHeight());
		matrix.setScale(scale, scale);
		matrix.postTranslate(frame.centerX() - bitmap.getWidth() * scale / 2, frame.centerY() - bitmap.getHeight() * scale / 2);
		imageView.setImageMatrix(matrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		// Only single-finger moves pan, so a pinch doesn't also drag the image.
		if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1) {
			matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
			imageView.setImageMatrix(matrix);
		}
		// Recorded on every event, including down, so the first move is measured from where the
		// finger touched.
		lastX = event.getX();
		lastY = event.getY();
		// Consumes every event, so the whole gesture stays with this view.
		return true;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Drawn after the children, so the mask and frame line lie over the image.
		super.dispatchDraw(canvas);
		// 框外半透明遮罩，框线白色
		canvas.save();
		// DIFFERENCE excludes the frame, so only the area outside it is darkened.
		canvas.clipRect(frame, Region.Op.DIFFERENCE);
		canvas.drawColor(0xAA000000);
		canvas.restore();
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.WHITE);
		canvas.drawRect(frame, paint);
	}

	/**
	 * 裁剪框内的图片；只用图片和矩阵画到新位图上，可在子线程调用
	 */
	public Bitmap clip() {
		Bitmap result = Bitmap.createBitmap((int) frame.width(), (int) frame.height(), Bitmap.Config.ARGB_8888);
		Matrix m = new Matrix(matrix);
		// Shifting by the frame's top-left maps that corner to (0, 0) in the result, so the new
		// bitmap holds exactly what showed inside the frame. It needs a bitmap set and a laid-out,
		// non-empty frame.
		m.postTranslate(-frame.left, -frame.top);
		new Canvas(result).drawBitmap(bitmap, m, new Paint(Paint.FILTER_BITMAP_FLAG));
		return result;
	}
}
