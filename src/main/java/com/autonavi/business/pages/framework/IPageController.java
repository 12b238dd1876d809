package com.autonavi.business.pages.framework;

/**
 * What the page stack holds.
 */
public interface IPageController {
}
