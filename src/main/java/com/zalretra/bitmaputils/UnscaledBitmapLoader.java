package com.zalretra.bitmaputils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes drawables at their own pixel size, whatever density folder they sit in: textures and
 * shadow maps keep the size they were drawn at.
 */
public class UnscaledBitmapLoader {

	/**
	 * Returns null when the resource can't be decoded.
	 */
	public Bitmap loadBitmap(Context context, int resourceId, Bitmap.Config config) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inScaled = false;
		options.inPreferredConfig = config;
		return BitmapFactory.decodeResource(context.getResources(), resourceId, options);
	}
}
