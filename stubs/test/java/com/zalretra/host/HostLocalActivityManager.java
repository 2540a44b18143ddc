package com.zalretra.host;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;

import java.util.HashMap;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the embedded activity start of LocalActivityManager (test scope), a Robolectric
 * shadow: under Robolectric the real one goes through an ActivityThread that has no system context.
 * Like the real one it starts the activity of an id once, created, started and resumed but not
 * shown in a window of its own, and hands back its window, whose decor view the TabHost shows.
 */
@Implements(LocalActivityManager.class)
public class HostLocalActivityManager {

	private final HashMap<String, Activity> activities = new HashMap<>();
	private Activity current;

	@Implementation
	protected Window startActivity(String id, Intent intent) {
		// An id already in the map returns its activity unchanged, whatever the new intent names.
		// The real manager compares intents and may restart the activity or deliver onNewIntent.
		current = activities.get(id);
		if (current == null) {
			try {
				Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName())
						.asSubclass(Activity.class);
				current = Robolectric.buildActivity(c, intent).create().start().postCreate(null).resume().get();
			} catch (ClassNotFoundException e) {
				throw new IllegalArgumentException(e);
			}
			activities.put(id, current);
		}
		return current.getWindow();
	}

	@Implementation
	protected Activity getCurrentActivity() {
		return current;
	}

	@Implementation
	protected Activity getActivity(String id) {
		return activities.get(id);
	}
}
