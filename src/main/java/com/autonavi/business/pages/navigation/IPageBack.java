/*
 * Matches each link of the list against the stack from the top; back stops at the matched page,
 * backBefore at the page below it. The result variants hand that page a result, and the AndStart
 * variants then open a link from it.
 */
package com.autonavi.business.pages.navigation;

import com.autonavi.foundation.common.IPageContext;
import com.autonavi.foundation.common.Page;
import com.autonavi.foundation.common.PageBundle;

import java.util.List;

/**
 * Going back through the page stack to a page named by a link; a service of AMapServiceManager.
 */
public interface IPageBack {
    boolean back(List<String> scheme, IPageContext context);

    boolean backBefore(List<String> scheme, IPageContext context);

    boolean back(List<String> scheme, IPageContext context, Page.ResultType resultType, PageBundle bundle);

    boolean backBefore(List<String> scheme, IPageContext context, Page.ResultType resultType, PageBundle bundle);

    boolean backAndStart(List<String> targetScheme, IPageContext context, Page.ResultType resultType, PageBundle bundle, String openScheme);

    boolean backBeforeAndStart(List<String> targetScheme, IPageContext context, Page.ResultType resultType, PageBundle bundle, String openScheme);
}
