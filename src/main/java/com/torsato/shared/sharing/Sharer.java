/*
 * Defines what a sharing target supplies: its icon, name and package, and how it shares a
 * ShareItem from an Activity.
 */
package com.torsato.shared.sharing;

import android.app.Activity;
import android.content.Intent;

public interface Sharer {
    int getIcon();
    String getName();
    String getAppPackage();
    boolean isFullyIntegrated();
    void share(Activity activity, ShareItem item);
    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
    boolean canShareLink();
}
