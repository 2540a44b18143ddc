package com.zalretra.bitmaputils;

public class UnscaledBitmapLoaderFactory {

	public static UnscaledBitmapLoader getUnscaledBitmapLoader() {
		return new UnscaledBitmapLoader();
	}
}
