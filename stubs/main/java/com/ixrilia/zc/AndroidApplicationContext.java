package com.ixrilia.zc;

import android.content.Context;

/**
 * Stand-in for the pad maker's SDK (it can't be had here): holds the application Context the
 * connector registers its pairing receiver with. ZController sets it.
 */
public class AndroidApplicationContext {

	private static AndroidApplicationContext instance = null;

	private Context context = null;

	public static synchronized AndroidApplicationContext getInstance() {
		if (instance == null) {
			instance = new AndroidApplicationContext();
		}
		return instance;
	}

	public Context getContext() {
		return context;
	}

	void setContext(Context context) {
		this.context = context;
	}
}
