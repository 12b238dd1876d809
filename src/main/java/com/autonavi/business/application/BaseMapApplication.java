/*
 * Sets up the app-wide services when the process starts and leaves the configuration to each
 * subclass; MapActivity asks isSupportImmersive before it shows its container.
 */
package com.autonavi.business.application;

import android.app.Application;

import com.autonavi.business.bundle.PageManifest;
import com.autonavi.business.bundle.inter.IPageManifest;
import com.autonavi.business.pages.navigation.IPageBack;
import com.autonavi.business.pages.navigation.PageBackImpl;
import com.autonavi.foundation.common.AMapServiceManager;

public abstract class BaseMapApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // Registered in onCreate, which Android runs before any activity is created, so the first
        // link a MapActivity dispatches already finds both services.
        AMapServiceManager.register(IPageManifest.class, new PageManifest());
        AMapServiceManager.register(IPageBack.class, new PageBackImpl());
    }

    public abstract ApplicationConfig getApplicationConfig();

    /**
     * Whether pages are drawn under a translucent status bar.
     */
    public boolean isSupportImmersive() {
        return false;
    }
}
