package com.zalretra.deadlychambers;

import android.app.ActivityManager;
import android.content.Context;

/**
 * Tells a high-end device (2) from a low-end one (1) by what the device reports.
 */
public class SystemClassifier {

	public static final int LOW_END = 1;
	public static final int HIGH_END = 2;

	public static int classifySystem(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		boolean roomy = am != null && !am.isLowRamDevice() && am.getMemoryClass() >= 32;
		return roomy && Runtime.getRuntime().availableProcessors() > 1 ? HIGH_END : LOW_END;
	}
}
