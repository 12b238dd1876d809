/*
 * Decides whether a page context matches an ajx scheme. It pulls the path and pageid query values
 * out of the scheme, URL-decodes them and hands them to PageBackUtil.isAjx3PageEqual. PageBackImpl
 * uses it as the matcher whenever a candidate scheme starts with the ajx head.
 */
package com.autonavi.business.pages.navigation;

import android.text.TextUtils;

import com.autonavi.foundation.common.IPageContext;

import java.net.URLDecoder;

public class PageBackAjx3Equal implements IPageBackEqual {
    @Override
    public boolean isEqual(String scheme, IPageContext context) {
        if (null == context || TextUtils.isEmpty(scheme)) {
            return false;
        }
        String path = null;
        String pageid = null;
        // 16 is the length of AJX_SCHEME_HEAD, so the substring is everything after the '?'. A
        // scheme without that head, or with nothing after it, leaves both values null, and they
        // still reach the final comparison.
        if (scheme.startsWith(PageBackScheme.AJX_SCHEME_HEAD) && scheme.length() > 16) {
            String paramsStr = scheme.substring(16);
            if (paramsStr == null) {
                return false;
            }
            String[] params = paramsStr.split("&");
            if (params == null || params.length <= 0) {
                return false;
            }
            // Parameters are matched by prefix, and if a key appears twice the later value wins.
            // For "path=a%2Fb&pageid=7" this gives path "a%2Fb" and pageid "7".
            for (String param : params) {
                if (param.startsWith("path=")) {
                    path = param.substring(5);
                } else if (param.startsWith("pageid=")) {
                    pageid = param.substring(7);
                }
            }
        }
        // Decoding happens after the split, so an encoded '&' inside a value does not split it;
        // "a%2Fb" becomes "a/b".
        if (!TextUtils.isEmpty(path)) {
            path = URLDecoder.decode(path);
        }
        if (!TextUtils.isEmpty(pageid)) {
            pageid = URLDecoder.decode(pageid);
        }

        return PageBackUtil.isAjx3PageEqual(context, path, pageid);
    }
}
