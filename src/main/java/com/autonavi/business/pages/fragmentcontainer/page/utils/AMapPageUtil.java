package com.autonavi.business.pages.fragmentcontainer.page.utils;

import com.autonavi.business.application.MapActivity;
import com.autonavi.business.pages.framework.IPageController;

import java.util.ArrayList;

public class AMapPageUtil {
    /**
     * The running MapActivity's page stack, bottom first, or null when none runs.
     */
    public static ArrayList<IPageController> getPagesStacks() {
        MapActivity activity = MapActivity.getRunning();
        return activity == null ? null : activity.getPages();
    }
}
