/*
 * Draws a rounded-corner inset image: draw() masks the given frame into a rounded rectangle on a
 * private ARGB_4444 bitmap, outlines it in white, then copies that bitmap onto the target canvas
 * at the overlay's position. The private bitmap and canvas are created once at the overlay size
 * and reused by every draw call. A negative x or y places the overlay from the right or bottom
 * edge of the target canvas.
 */
package no.dorvinix.jni;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

final class VideoOverlay {
	private VideoRenderer renderer;
	private Rect bounds;
	private int radius;
	private Bitmap bitmap;
	private Canvas canvas;


	/**
	 * Create overlay
	 * 
	 * @param renderer renderer
	 * @param x x
	 * @param y y
	 * @param radius radius
	 * @param width width
	 * @param height height
	 */
	public VideoOverlay(VideoRenderer renderer, int x, int y, int radius,
	    int width, int height) {
		this.renderer = renderer;
		this.bounds = new Rect(x, y, x + width, y + height);
		this.radius = radius;
		this.bitmap = Bitmap.createBitmap(width, height, 
		    Bitmap.Config.ARGB_4444);
		this.canvas = new Canvas(bitmap);
		this.canvas.drawARGB(0, 0, 0, 0); 
	}


	/**
	 * Get the bounds
	 * 
	 * @return Bounds
	 */
	public final Rect getBounds() {
		return bounds;
	}


	/**
	 * Draw that overlay
	 * 
	 * @param bitmap The bitmap
	 * @param canvas The canvas
	 */
	public final void draw(Canvas canvas, Bitmap bitmap) {
		if (bitmap != null) {
			Paint paint = new Paint();
			Rect rect   = new Rect(0, 0, bounds.width(), bounds.height());
			rect.inset(1, 1);
			RectF rectf = new RectF(rect);

			paint.setAntiAlias(true);
			paint.setColor(Color.WHITE);
			// The white rounded rectangle acts as a mask: with SRC_IN the frame is kept only where
			// the mask already has alpha, so the corners outside the rounding stay empty.
			this.canvas.drawRoundRect(rectf, radius, radius, paint);
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			this.canvas.drawBitmap(bitmap, null, rect, paint);

			paint.setXfermode(null);
			paint.setStrokeWidth(1);
			paint.setStyle(Paint.Style.STROKE);


			rectf = new RectF(rect);
			this.canvas.drawRoundRect(rectf, radius, radius, paint);

			Rect dst = new Rect(0, 0, bounds.width(), bounds.height());
			int x = bounds.left;
			int y = bounds.top;

			// Negative offsets count back from the far edge: x = -10, canvas width 640, overlay
			// width 160 gives 470, so the overlay's right edge sits 10 pixels from the canvas's
			// right edge.
			if (x < 0) {
				x = x + canvas.getWidth() - bounds.width();
			}

			if (y < 0) {
				y = y + canvas.getHeight() - bounds.height();
			}

			dst.offset(x, y);
			canvas.drawBitmap(this.bitmap, null, dst, null);
		}
	}

}
