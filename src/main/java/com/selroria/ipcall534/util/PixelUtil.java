/*
 * Copies a bitmap into a new ARGB_8888 bitmap whose corners are clipped to a rounded rectangle.
 */
package com.selroria.ipcall534.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

public final class PixelUtil {

	PixelUtil() {
	}

	/** A copy of bitmap with rounded corners; radius is in dp. */
	public static Bitmap getRoundedCornerBitmap(Context ctx, Bitmap bitmap, float radius) {
		// Converts dp to pixels, so a radius of 8 dp on a screen of density 2.0 gives 16 px.
		float px = radius * ctx.getResources().getDisplayMetrics().density;
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		canvas.drawRoundRect(new RectF(rect), px, px, paint);
		// SRC_IN keeps the source bitmap only where the rounded rectangle was drawn, so the shape
		// has to be drawn before the bitmap.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}
}
