package com.autonavi.foundation.utils;

public class LocalRes {
    /**
     * True when the app runs as an SDK inside another app; set by MapApplication.getApplicationConfig().
     */
    public static boolean isSDK;
}
