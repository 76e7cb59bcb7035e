// Stand-in for the FenteNix SDK's ResourceUtil: looks up a string resource by name.
package com.fentenix.ui.resource;

import android.content.Context;

public class ResourceUtil {
    /** The app's string resource called name, or name itself when there is none. */
    public static String getString(Context context, String name) {
        if (context == null || name == null) {
            return name;
        }
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id != 0 ? context.getString(id) : name;
    }
}
