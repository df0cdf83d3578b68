package com.belsavio.stubs;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host set-up, not app code: Robolectric's own ShadowTabHost and ShadowTabSpec are fakes (tab
 * indicators are never added to the TabWidget, setCurrentTab only calls the listener). These
 * empty shadows, named in robolectric.properties, replace them, so the real TabHost runs.
 */
@Implements(TabHost.class)
public class RealTabHostShadow extends ShadowViewGroup {

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpecShadow {
	}
}
