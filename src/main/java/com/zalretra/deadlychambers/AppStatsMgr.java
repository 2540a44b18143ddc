/*
 * Thin wrapper over FlurryAgent that starts and ends analytics sessions and logs named events.
 * Activities call start in onStart and stop in onStop, and the ENABLED switch turns all three
 * methods into no-ops when false.
 */
package com.zalretra.deadlychambers;

import android.content.Context;

import com.flurry.android.FlurryAgent;

public class AppStatsMgr {
  // Replace  YOUR_API_KEY with the api key received from Flurry
  private final static String YOUR_API_KEY = "YOUR_FLURRY_API_KEY";
  /**
   * Compile-time switch; when false, every method here does nothing.
   */
  public static final boolean ENABLED = true;
  
  public static final String EVENT_CASTLE = "Castle";
  public static final String EVENT_GARDEN = "Garden";
  public static final String EVENT_DUNGEON = "Dungeon";
  public static final String EVENT_TOWER = "Tower";
  public static final String EVENT_CORRIDORS = "Corridors";
  public static final String EVENT_REFERRAL_SEARCH = "ReferralSearch_";
  public static final String EVENT_STORY_COMPLETE = "StoryComplete_";
  
  public static void start(Context context) {
     if (ENABLED)
    	 FlurryAgent.onStartSession(context, YOUR_API_KEY);   	
  }
   
  public static void stop(Context context) {
	     if (ENABLED)
	    	 FlurryAgent.onEndSession(context);  	    	 
	  }

  
  public static void doEvent(Context context, String eventText) {
	  if (ENABLED) {
		  FlurryAgent.onEvent(eventText);
	  }
  }
}
