package com.zalretra.host;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;

/**
 * Stand-in (test scope) that gives TabActivity back its own getTabHost: Robolectric's shadow
 * returns a TabHost that is not the one in the layout and was never set up.
 */
@Implements(TabActivity.class)
public class HostTabActivity extends ShadowActivityGroup {
}
