/*
 * Maps a fixed set of native schemes to equivalent ajx schemes, so that PageBackImpl can treat
 * those native pages as ajx pages when walking back. The table is filled once in a static block
 * and is only read afterwards.
 */
package com.autonavi.business.pages.navigation;

import android.support.annotation.Nullable;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class PageBackScheme {
    public static final String AJX_SCHEME = "feibaoyyp://ajx?path=";
    public static final String AJX_SCHEME_PAGEID = "feibaoyyp://ajx?pageid=";
    /**
     * Both other ajx constants start with this prefix, and both the startsWith checks and the
     * 16-character offset in PageBackAjx3Equal depend on it.
     */
    public static final String AJX_SCHEME_HEAD = "feibaoyyp://ajx?";
    public static final String CAR_SELECT = "feibaoyyp://drive/vehicleSelect";
    public static final String FEEDBACK_LOCATION = "feibaoyyp://feedback/location";
    public static final String QR_SCAN = "feibaoyyp://qrscan/mainView";

    /**
     * Only CAR_SELECT and FEEDBACK_LOCATION have entries, so QR_SCAN and every other scheme look
     * up to null.
     */
    private static Map<String, String> sScheme = new HashMap<>();

    static {
        // The page path is URL-encoded so that it stays a single query value; PageBackAjx3Equal
        // decodes it when matching.
        sScheme.put(CAR_SELECT, AJX_SCHEME + URLEncoder.encode("path://amap_lifeservice/src/car_owner/CarSelectViewController.page.js"));
        sScheme.put(FEEDBACK_LOCATION, AJX_SCHEME + URLEncoder.encode("path://amap_lifeservice/src/feedback/FeedbackLocation.page.js"));
    }

    /**
     * Returns null both for a null argument and for any unregistered scheme, and callers then use
     * the scheme unchanged.
     */
    @Nullable
    public static String getAjxSchemeByNativeScheme(String scheme) {
        if (scheme == null) {
            return null;
        }
        return sScheme.get(scheme);
    }
}
