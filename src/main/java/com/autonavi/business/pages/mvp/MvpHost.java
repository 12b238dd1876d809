/*
 * Gives MVP code the page context to open pages and set results through.
 */
package com.autonavi.business.pages.mvp;

import com.autonavi.foundation.common.IPageContext;

public interface MvpHost {
    IPageContext getPageContext();
}
