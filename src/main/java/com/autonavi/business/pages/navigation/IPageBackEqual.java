package com.autonavi.business.pages.navigation;

import com.autonavi.foundation.common.IPageContext;

public interface IPageBackEqual {
    /**
     * Whether the page is the one that the link names.
     */
    boolean isEqual(String scheme, IPageContext context);
}
