package com.zalretra.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Stand-in (test scope) that gives TabHost back its own tabs, with their indicators and the
 * content their intents start: Robolectric's shadow keeps a list of its own instead.
 */
@Implements(TabHost.class)
public class HostTabHost extends ShadowViewGroup {

	/** The same for TabHost.TabSpec, whose indicator and content Robolectric's shadow keeps. */
	@Implements(TabHost.TabSpec.class)
	public static class HostTabSpec {
	}
}
