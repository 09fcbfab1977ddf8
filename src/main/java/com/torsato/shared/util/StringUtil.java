package com.torsato.shared.util;

import android.content.Context;

public class StringUtil {

    /**
     * Returns the string resource with "{app_name}" replaced by the application label.
     */
    public static String formatString(Context context, int id) {
        String appName = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        // Replaces every "{app_name}"; a string without it comes back unchanged.
        return context.getString(id).replace("{app_name}", appName);
    }
}
