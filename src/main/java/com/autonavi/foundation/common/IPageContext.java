/*
 * What a page can ask of the stack: open a page, with or without a request code, and set its
 * result.
 */
package com.autonavi.foundation.common;

public interface IPageContext {
    void startPage(Class pageClass, PageBundle bundle);

    void startPageForResult(Class pageClass, PageBundle bundle, int requestCode);

    void setResult(Page.ResultType resultType, PageBundle bundle);
}
