package com.autonavi.foundation.network3;

/**
 * Parameters that go with every network request.
 */
public class NetworkParam {
    private static String sSa;

    /**
     * Keeps the application that opened the app through a link (its sourceApplication).
     */
    public static void setSa(String sa) {
        sSa = sa;
    }

    public static String getSa() {
        return sSa;
    }
}
