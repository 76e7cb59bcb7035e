// The host's part, not the app's: an empty shadow that takes the place of Robolectric's own
// TabHost shadow, so the platform's TabHost runs as on a device (tab bar, one page at a time).
package com.torladex.xndy.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(TabHost.class)
public class PlatformTabHost extends ShadowViewGroup {
}
