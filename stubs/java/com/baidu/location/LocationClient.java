// Stand-in for the Baidu location SDK's LocationClient, acting as the device's location source.
// start() delivers one fix, read from the Java system property "xndy.location" formatted
// "lat,lng,province,city" (province and city may be empty), posted on the main thread to every
// registered listener. If the property is unset or malformed, no fix is delivered at all.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    /** System property holding the fix: "lat,lng,province,city". */
    public static final String LOCATION_PROPERTY = "xndy.location";

    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private LocationClientOption option;
    private boolean started;

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        started = true;
        final BDLocation fix = readFix();
        if (fix == null) {
            return;
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    return;
                }
                for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
                    l.onReceiveLocation(fix);
                }
            }
        });
    }

    public void stop() {
        started = false;
    }

    private static BDLocation readFix() {
        String value = System.getProperty(LOCATION_PROPERTY);
        if (value == null || value.trim().length() == 0) {
            return null;
        }
        String[] parts = value.split(",", -1);
        if (parts.length < 2) {
            return null;
        }
        try {
            double lat = Double.parseDouble(parts[0].trim());
            double lng = Double.parseDouble(parts[1].trim());
            String province = parts.length > 2 ? parts[2].trim() : "";
            String city = parts.length > 3 ? parts[3].trim() : "";
            return new BDLocation(lat, lng, province, city);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
