package com.autonavi.foundation.common;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's services, each registered under the interface that its users ask for.
 */
public class AMapServiceManager {
    private static final Map<Class<?>, Object> sServices = new HashMap<>();

    public static <T> void register(Class<T> clazz, T service) {
        sServices.put(clazz, service);
    }

    public static <T> T getService(Class<T> clazz) {
        return clazz.cast(sServices.get(clazz));
    }
}
