// The host's part, not the app's: an empty shadow that takes the place of Robolectric's own
// TabSpec shadow, so the platform's TabHost.TabSpec runs as on a device.
package com.torladex.xndy.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

@Implements(TabHost.TabSpec.class)
public class PlatformTabSpec {
}
