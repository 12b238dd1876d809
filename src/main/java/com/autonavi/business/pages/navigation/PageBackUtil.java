/*
 * Walks the current page stack from the top down to find the page that a caller-supplied
 * IPageBackEqual matches against a uri, then starts a page with flag 4 and the number of stack
 * steps covered, optionally handing a result to a page above the target. backTo lands on the
 * matched page, backBefore on the page just below it. isAjx3PageEqual and getAjxPath help match
 * Ajx3 pages by page id, url or a scheme's path parameter.
 */
package com.autonavi.business.pages.navigation;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.autonavi.business.ajx3.Ajx3PageInterface;
import com.autonavi.business.bundle.inter.IPageManifest;
import com.autonavi.business.pages.fragmentcontainer.page.utils.AMapPageUtil;
import com.autonavi.business.pages.framework.IPageController;
import com.autonavi.business.pages.mvp.MvpHost;
import com.autonavi.common.utils.Logs;
import com.autonavi.foundation.common.AMapServiceManager;
import com.autonavi.foundation.common.IPageContext;
import com.autonavi.foundation.common.Page;
import com.autonavi.foundation.common.PageBundle;

import java.net.URLDecoder;
import java.util.ArrayList;

class PageBackUtil {
    private static final String TAG = "PageBackImpl";

    /**
     * 得到某个scheme对应的page
     */
    public static final Class findClassByScheme(String scheme) {
        // An unregistered scheme yields null, which is logged and still returned, so callers must
        // handle null.
        IPageManifest pageManifest = AMapServiceManager.getService(IPageManifest.class);
        Class clazz = pageManifest.getPage(scheme);
        if (clazz == null) {//对路由表作异常检测
            Logs.e(TAG, "不存在Action为：" + scheme + "的Page");
        }
        return clazz;
    }

    /**
     * 回退到与uri匹配的页面<br>
     * 从栈顶倒序查询与比较，结果设置给匹配页面之上的那一页
     */
    public static boolean backTo(IPageContext context, String uri, Page.ResultType resultCode, PageBundle resultBundle, IPageBackEqual pageBackEqual) {
        if (TextUtils.isEmpty(uri) || context == null) {
            return false;
        }
        // distance counts pages visited from the top, the match included; e.g. stack A,B,C with C
        // on top and B matching gives distance 2.
        int distance = 0;
        boolean find = false;//找到是否回退的标志位
        Class backClass = null;
        IPageContext last = null;
        ArrayList<IPageController> pageStacks = AMapPageUtil.getPagesStacks();//当前页面栈
        if (pageStacks == null) {
            return false;
        }
        for (int i = pageStacks.size() - 1; i >= 0; i--) {
            distance++;
            MvpHost mvpHost = (MvpHost) pageStacks.get(i);
            IPageContext pageContext = mvpHost.getPageContext();
            // Without an IPageBackEqual nothing can match, so the method returns false.
            boolean equal = pageBackEqual == null ? false : pageBackEqual.isEqual(uri, pageContext);
            if (equal) {
                backClass = pageContext.getClass();
                find = true;
                break;
            }
            // last ends as the page directly above the match, which gets the result; it stays null
            // when the top page matches, so no result is set then.
            last = pageContext;
        }
        if (find) {
            if (resultCode != null && last != null) {
                last.setResult(resultCode, resultBundle);
            }
            PageBundle bundle = new PageBundle();
            // The target is started by the class of the matched page's context, not of its
            // controller.
            bundle.setFlags(4, distance);
            context.startPage(backClass, bundle);
            return true;
        }
        return false;
    }

    /**
     * 回退到与uri匹配页面的上一页
     */
    public static boolean backBefore(IPageContext context, String uri, Page.ResultType resultCode, PageBundle resultBundle, IPageBackEqual pageBackEqual) {
        if (TextUtils.isEmpty(uri) || context == null) {
            return false;
        }
        int distance = 0;
        boolean find = false;//找到是否回退的标志位
        Class backClass = null;
        IPageContext last = null;
        ArrayList<IPageController> pageStacks = AMapPageUtil.getPagesStacks();//当前页面栈
        if (pageStacks == null) {
            return false;
        }

        for (int i = pageStacks.size() - 1; i >= 0; i--) {
            distance++;
            MvpHost mvpHost = (MvpHost) pageStacks.get(i);
            // Here last is the matched page itself, which lies above the target and receives the
            // result.
            last = mvpHost.getPageContext();
            boolean equal = pageBackEqual == null ? false : pageBackEqual.isEqual(uri, last);
            if (equal) {
                // A match at the bottom of the stack has no page below it, so the loop ends
                // without a target and the method returns false.
                if (i > 0) {
                    // The extra step covers the target below the match: stack A,B,C with C on top
                    // and B matching gives distance 3 and target A.
                    distance++;
                    mvpHost = (MvpHost) pageStacks.get(i - 1);
                    backClass = mvpHost.getPageContext().getClass();
                    find = true;
                    break;
                }
            }
        }
        if (find) {
            if (last != null && resultCode != null) {
                last.setResult(resultCode, resultBundle);
            }
            PageBundle bundle = new PageBundle();
            bundle.setFlags(4, distance);
            Logs.d("AmapPage", "startPage index=" + distance);
            context.startPage(backClass, bundle);
            return true;
        }
        return false;
    }

    /**
     * Only Ajx3 pages can match. When both ajxPageId and url are non-empty both must equal the
     * page's values; when one is empty only the other is compared; when both are empty the result
     * is false.
     */
    static final boolean isAjx3PageEqual(@NonNull IPageContext context, String url, String ajxPageId) {
        if (context instanceof Ajx3PageInterface) {
            Ajx3PageInterface ajx3PageInterface = (Ajx3PageInterface) context;

            if (!TextUtils.isEmpty(ajxPageId) && !TextUtils.isEmpty(url)) {
                boolean idEq = ajxPageId.equals(ajx3PageInterface.getAjxPageId());
                boolean urlEq = url.equals(ajx3PageInterface.getAjx3Url());
                if (idEq && urlEq) {
                    return true;
                } else {
                    return false;
                }
            } else if (!TextUtils.isEmpty(ajxPageId) && TextUtils.isEmpty(url)) {
                if (ajxPageId.equals(ajx3PageInterface.getAjxPageId())) {
                    return true;
                } else {
                    return false;
                }
            } else if (!TextUtils.isEmpty(url) && TextUtils.isEmpty(ajxPageId)) {
                if (url.equals(ajx3PageInterface.getAjx3Url())) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Returns the URL-decoded value of the first path= segment after the first 16 characters, or
     * null when url is null, lacks the AJX_SCHEME_HEAD prefix, has 16 characters or fewer, or has
     * no path segment.
     */
    static String getAjxPath(String url) {
        if (url == null) {
            return null;
        }
        String path = null;
        if (url.startsWith(PageBackScheme.AJX_SCHEME_HEAD) && url.length() > 16) {
            url = url.substring(16);
            if (url == null) {
                return null;
            }
            // The remainder is split on '&' only, so a remainder x=1&path=a%2Fb yields a%2Fb,
            // decoded to a/b.
            String[] arg = url.split("&");
            if (arg != null && arg.length > 0) {
                String a;
                for (int i = 0; i < arg.length; i++) {
                    a = arg[i];
                    if (a.startsWith("path=")) {
                        path = a.substring(5);
                        break;
                    }
                }
            }
        }
        // An empty path= value comes back as the empty string without decoding.
        if (!TextUtils.isEmpty(path)) {
            path = URLDecoder.decode(path);
        }
        return path;
    }
}
