package com.autonavi.business.pages.fragmentcontainer.page;

import android.content.Intent;

import com.autonavi.business.application.MapActivity;

public class DoNotUseTool {
    /**
     * Hands an in-app link to the running MapActivity; nothing happens when none runs.
     */
    public static void startScheme(Intent intent) {
        MapActivity activity = MapActivity.getRunning();
        if (activity != null) {
            activity.startScheme(intent);
        }
    }
}
