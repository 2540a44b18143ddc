package com.flurry.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Flurry analytics service, which can't be had here: it only logs what the game
 * reports.
 */
public final class FlurryAgent {

    private static final String TAG = "FlurryAgent";

    private FlurryAgent() {
    }

    /**
     * Both arguments are ignored here, whereas the real agent opens an analytics session under the
     * API key.
     */
    public static void onStartSession(Context context, String apiKey) {
        Log.i(TAG, "session started");
    }

    public static void onEndSession(Context context) {
        Log.i(TAG, "session ended");
    }

    public static void onEvent(String eventId) {
        Log.i(TAG, "event: " + eventId);
    }
}
