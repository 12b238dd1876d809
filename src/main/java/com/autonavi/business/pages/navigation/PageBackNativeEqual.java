package com.autonavi.business.pages.navigation;

import android.text.TextUtils;

import com.autonavi.foundation.common.IPageContext;

/**
 * A native link names the page class registered for its part before "?".
 */
public class PageBackNativeEqual implements IPageBackEqual {
    @Override
    public boolean isEqual(String scheme, IPageContext context) {
        if (null == context || TextUtils.isEmpty(scheme)) {
            return false;
        }
        Class clazz = PageBackUtil.findClassByScheme(scheme.split("\\?")[0]);
        return clazz != null && clazz == context.getClass();
    }
}
