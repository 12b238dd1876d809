/*
 * Gives an ajx page's url and page id; Ajx3Page reads both from its arguments.
 */
package com.autonavi.business.ajx3;

public interface Ajx3PageInterface {
    String getAjx3Url();

    String getAjxPageId();
}
