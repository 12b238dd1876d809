/*
 * Implements backward navigation over the page stack from a list of candidate schemes, trying each
 * in order until one succeeds. Each candidate is first mapped through PageBackScheme to an ajx
 * scheme when a mapping exists. Ajx schemes are matched with PageBackAjx3Equal and all others with
 * PageBackNativeEqual. The plain back and backBefore variants hand the stack walk to PageBackUtil,
 * optionally with a result type and bundle. The AndStart variants walk AMapPageUtil's stack
 * themselves for ajx targets, then open openScheme unless its path equals the path of the last
 * candidate tried.
 */
package com.autonavi.business.pages.navigation;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.autonavi.business.ajx3.Ajx3Page;
import com.autonavi.business.pages.fragmentcontainer.page.DoNotUseTool;
import com.autonavi.business.pages.fragmentcontainer.page.utils.AMapPageUtil;
import com.autonavi.business.pages.framework.IPageController;
import com.autonavi.business.pages.mvp.MvpHost;
import com.autonavi.foundation.common.IPageContext;
import com.autonavi.foundation.common.Page;
import com.autonavi.foundation.common.PageBundle;

import java.util.ArrayList;
import java.util.List;

public class PageBackImpl implements IPageBack {
    /**
     * 返回
     *
     * @param scheme 跳转到目标页面的协议(可以为Native,也可以是Ajx)
     */
    @Override
    public boolean back(List<String> scheme, IPageContext context) {
        // Returns false for a null context or a null or empty list; otherwise it returns whether
        // any candidate was found.
        boolean rs = false;
        if (null == context || null == scheme || scheme.size() <= 0) {
            return rs;
        }
        // Candidates are tried in list order and empty ones are skipped. The loop stops at the
        // first one PageBackUtil reports as found, so for ["x", "y"] where x matches, y is never
        // tried.
        for (String s : scheme) {
            if (TextUtils.isEmpty(s)) {
                continue;
            }
            // Native schemes registered in PageBackScheme are swapped for their ajx form;
            // unregistered ones stay as given, and the prefix check below picks the matcher.
            String as = PageBackScheme.getAjxSchemeByNativeScheme(s);
            if (as == null) {
                as = s;
            }
            if (as.startsWith(PageBackScheme.AJX_SCHEME_HEAD)) {
                // This overload passes no result type or bundle.
                rs = PageBackUtil.backTo(context, as, null, null, new PageBackAjx3Equal());
            } else {
                rs = PageBackUtil.backTo(context, as, null, null, new PageBackNativeEqual());
            }
            if (rs) {
                break;
            }
        }
        return rs;
    }

    /**
     * 返回到目标页面的之前页面
     * 比如当前页面堆栈A-B-C-D中，调用backBefore(C),则返回到B，停在B中
     *
     * @param scheme 跳转到目标页面的协议(可以为Native,也可以是Ajx)
     */
    @Override
    public boolean backBefore(List<String> scheme, IPageContext context) {
        boolean rs = false;
        if (null == context || null == scheme || scheme.size() <= 0) {
            return rs;
        }
        for (String s : scheme) {
            if (TextUtils.isEmpty(s)) {
                continue;
            }
            String as = PageBackScheme.getAjxSchemeByNativeScheme(s);
            if (as == null) {
                as = s;
            }
            if (as.startsWith(PageBackScheme.AJX_SCHEME_HEAD)) {
                // Same loop as back, but PageBackUtil.backBefore stops on the page below the
                // match.
                rs = PageBackUtil.backBefore(context, as, null, null, new PageBackAjx3Equal());
            } else {
                rs = PageBackUtil.backBefore(context, as, null, null, new PageBackNativeEqual());
            }
            if (rs) {
                break;
            }
        }
        return rs;
    }

    /**
     * 返回
     *
     * @param scheme     跳转到目标页面的协议(可以为Native,也可以是Ajx)
     * @param resultType 向目标页设置目标状态
     * @param bundle     向目标页设置数据
     */
    @Override
    public boolean back(List<String> scheme, IPageContext context, Page.ResultType resultType, PageBundle bundle) {
        boolean rs = false;
        if (null == context || null == scheme || scheme.size() <= 0) {
            return rs;
        }
        for (String s : scheme) {
            if (TextUtils.isEmpty(s)) {
                continue;
            }
            String as = PageBackScheme.getAjxSchemeByNativeScheme(s);
            if (as == null) {
                as = s;
            }
            if (as.startsWith(PageBackScheme.AJX_SCHEME_HEAD)) {
                // resultType and bundle are passed through unchanged to PageBackUtil.backTo.
                rs = PageBackUtil.backTo(context, as, resultType, bundle, new PageBackAjx3Equal());
            } else {
                rs = PageBackUtil.backTo(context, as, resultType, bundle, new PageBackNativeEqual());
            }
            if (rs) {
                break;
            }
        }
        return rs;
    }

    /**
     * 返回到目标页面的之前页面
     * 比如当前页面堆栈A-B-C-D中，调用backBefore(C),则返回到B，停在B中
     *
     * @param scheme     跳转到目标页面的协议(可以为Native,也可以是Ajx)
     * @param resultType 向目标页设置目标状态
     * @param bundle     向目标页设置数据
     */
    @Override
    public boolean backBefore(List<String> scheme, IPageContext context, Page.ResultType resultType, PageBundle bundle) {
        boolean rs = false;
        if (null == context || null == scheme || scheme.size() <= 0) {
            return rs;
        }
        for (String s : scheme) {
            if (TextUtils.isEmpty(s)) {
                continue;
            }
            String as = PageBackScheme.getAjxSchemeByNativeScheme(s);
            if (as == null) {
                as = s;
            }
            if (as.startsWith(PageBackScheme.AJX_SCHEME_HEAD)) {
                // resultType and bundle are passed through unchanged to PageBackUtil.backBefore.
                rs = PageBackUtil.backBefore(context, as, resultType, bundle, new PageBackAjx3Equal());
            } else {
                rs = PageBackUtil.backBefore(context, as, resultType, bundle, new PageBackNativeEqual());
            }
            if (rs) {
                break;
            }
        }
        return rs;
    }

    /**
     * 返回到目标页面，并打开一个新页面
     * 比如当前页面堆栈A-B-C-D中，调用backAndStart(C,N),则返回到C,并打开N
     *
     * @param targetScheme 需要返回的目标
     * @param resultType   向目标页设置目标状态
     * @param bundle       向目标页设置数据
     * @param openScheme   将返回到的目标页面里待打开的页面
     * @return true:找到 false:未找到
     */
    @Override
    public boolean backAndStart(List<String> targetScheme, IPageContext context, Page.ResultType resultType, PageBundle bundle, String openScheme) {
        boolean rs = false;
        if (null == context || null == targetScheme || targetScheme.size() <= 0) {
            return rs;
        }
        // curPath keeps the path of the last candidate tried, matched or not, for the comparison
        // with openScheme's path below.
        String curPath = null;
        boolean isSamePage = false; //判断返回之后，要打开的目标页和当前页是否是同一个页面
        // Set only when an ajx candidate matched; it is the context that opens an ajx openScheme.
        IPageContext targetPageContext = null;
        for (String s : targetScheme) {
            if (TextUtils.isEmpty(s)) {
                continue;
            }
            String as = PageBackScheme.getAjxSchemeByNativeScheme(s);
            if (as == null) {
                as = s;
            }
            if (as.startsWith(PageBackScheme.AJX_SCHEME_HEAD)) {
                if (TextUtils.isEmpty(as) || null == context) {
                    return false;
                }
                PageBackAjx3Equal pageEqual = new PageBackAjx3Equal();
                Class targetPage = null;
                IPageContext pageContext;

                // Ajx targets are found by walking the stack here instead of through PageBackUtil.
                ArrayList<IPageController> list = AMapPageUtil.getPagesStacks();
                if (list == null) {
                    return false;
                }
                int end = list.size() - 1;
                // 查找第一个与sholdBackPage相同的page
                int delta = 0;
                IPageContext preContext = null;
                // The walk runs from the top of the stack (last index) down, and delta counts the
                // pages visited, including the match. With stack A-B-C-D and C matching, delta is
                // 2 (D, then C) and preContext is D, the page just above the target. Each entry is
                // cast to MvpHost.
                for (int i = end; i >= 0; i--) {
                    ++delta;
                    IPageController o = list.get(i);
                    pageContext = ((MvpHost) o).getPageContext();

                    if (pageEqual.isEqual(as, pageContext)) {
                        targetPage = pageContext.getClass();
                        targetPageContext = pageContext;
                        break;
                    } else {
                        preContext = pageContext; //用于向之前的页面传递返回值
                    }
                }
                if (null != targetPage) {
                    // The result goes to the page just above the target, and only when a result
                    // type is given and the target is not already the top page.
                    if (resultType != null && preContext != null) {
                        preContext.setResult(resultType, bundle);
                    }
                    PageBundle bd = new PageBundle();
                    // The bundle carries flag 4 with the counted delta, and startPage is given the
                    // matched page's class.
                    bd.setFlags(4, delta);
                    context.startPage(targetPage, bd);
                    rs = true;
                }
                // curPath is set even when nothing matched, so each failing candidate overwrites
                // it.
                curPath = PageBackUtil.getAjxPath(as);
            } else {
                rs = PageBackUtil.backTo(context, as, resultType, bundle, new PageBackNativeEqual());

                String[] tmp = as.split("\\?");
                if (tmp != null && tmp.length > 0) {
                    curPath = tmp[0];
                }
            }
            if (rs) {
                break;
            }
        }
        //设置isSamePage
        if (!TextUtils.isEmpty(openScheme)) {
            // openScheme's path is taken the same way as curPath: through getAjxPath for ajx
            // schemes, and the part before '?' otherwise.
            String checkPath = null;
            if (openScheme.startsWith(PageBackScheme.AJX_SCHEME_HEAD)) {
                checkPath = PageBackUtil.getAjxPath(openScheme);
            } else {
                String[] tmp = openScheme.split("\\?");
                if (tmp != null && tmp.length > 0) {
                    checkPath = tmp[0];
                }
            }
            // When both paths are non-empty and equal, nothing is opened, because the page
            // returned to already has that path.
            if (!TextUtils.isEmpty(checkPath) && !TextUtils.isEmpty(curPath) && curPath.equals(checkPath)) {
                isSamePage = true;
            }
        }
        //如果成功退回到某个page之后，就要开新的page了
        if (rs && !isSamePage) {
            if (!TextUtils.isEmpty(openScheme)) {
                // targetPageContext is only set when an ajx target matched. After a native match,
                // an ajx openScheme goes through the intent below instead.
                if (openScheme.startsWith(PageBackScheme.AJX_SCHEME_HEAD) && targetPageContext != null) {
                    //需要&__bv__，所以从uri里面取path
                    Uri uri = Uri.parse(openScheme);
                    // Uri decodes query values, and a missing parameter yields null. For path "p"
                    // and __bv__ "3" the url becomes "p&__bv__=3".
                    String path = uri.getQueryParameter("path");
                    String jsdata = uri.getQueryParameter("data");

                    //打开Ajx普通页面
                    String __bv__ = uri.getQueryParameter("__bv__");
                    if (!TextUtils.isEmpty(__bv__)) {
                        path = path + "&__bv__=" + __bv__;
                    }
                    PageBundle pb = new PageBundle();
                    pb.putString("url", path);
                    pb.putObject("jsData", jsdata);
                    // The new Ajx3Page is started from the matched target's context with request
                    // code -1, and the method returns at once.
                    targetPageContext.startPageForResult(Ajx3Page.class, pb, -1);
                    rs = true;
                    return rs;
                }
                // Other openSchemes are fired as an Intent whose data is the scheme, through
                // DoNotUseTool.startScheme; rs keeps the value from the back step.
                Intent intent = new Intent();
                intent.setData(Uri.parse(openScheme));
                DoNotUseTool.startScheme(intent);
            }
        }
        return rs;
    }

    /**
     * Works like backAndStart but lands on the page below the matched one. For ajx targets the
     * walk ignores a match at the bottom of the stack, and native targets go through
     * PageBackUtil.backBefore.
     */
    @Override
    public boolean backBeforeAndStart(List<String> targetScheme, IPageContext context, Page.ResultType resultType, PageBundle bundle, String openScheme) {
        boolean rs = false;
        if (null == context || null == targetScheme || targetScheme.size() <= 0) {
            return rs;
        }
        String curPath = null;
        boolean isSamePage = false; //判断返回之后，要打开的目标页和当前页是否是同一个页面
        IPageContext targetPageContext = null;
        for (String s : targetScheme) {
            if (TextUtils.isEmpty(s)) {
                continue;
            }
            String as = PageBackScheme.getAjxSchemeByNativeScheme(s);
            if (as == null) {
                as = s;
            }
            if (as.startsWith(PageBackScheme.AJX_SCHEME_HEAD)) {
                PageBackAjx3Equal pageEqual = new PageBackAjx3Equal();
                Class targetPage = null;
                IPageContext pageContext;

                ArrayList<IPageController> list = AMapPageUtil.getPagesStacks();
                if (list == null) {
                    return false;
                }
                int end = list.size() - 1;
                // 查找第一个与sholdBackPage相同的page
                int delta = 0;
                IPageContext preContext = null;
                for (int i = end; i >= 0; i--) {
                    ++delta;
                    IPageController o = list.get(i);
                    pageContext = ((MvpHost) o).getPageContext();
                    // preContext is updated before the test, so it ends as the matched page
                    // itself, unlike in backAndStart.
                    preContext = pageContext; //用于向之前的页面传递返回值

                    // A match at index 0 has no page below it, so the walk ends there without a
                    // target. With stack A-B-C-D and C at index 2, delta is 2 from the walk plus 1
                    // here, giving 3, and B becomes the target.
                    if (pageEqual.isEqual(as, pageContext) && i > 0) {
                        ++delta; //目标页之前的一页也要退出
                        IPageContext c = ((MvpHost) list.get(i - 1)).getPageContext();
                        targetPage = c.getClass();
                        targetPageContext = c;
                        break;
                    }
                }
                if (null != targetPage) {
                    // resultType and bundle are set on the matched page, the one directly above
                    // the landing page.
                    if (null != preContext && null != resultType) {
                        preContext.setResult(resultType, bundle);
                    }
                    PageBundle bd = new PageBundle();
                    bd.setFlags(4, delta);
                    context.startPage(targetPage, bd);
                    rs = true;
                }

                curPath = PageBackUtil.getAjxPath(as);
            } else {
                // Native targets go through PageBackUtil.backBefore, and curPath is again the part
                // of the scheme before '?'.
                rs = PageBackUtil.backBefore(context, as, resultType, bundle, new PageBackNativeEqual());

                String[] tmp = as.split("\\?");
                if (tmp != null && tmp.length > 0) {
                    curPath = tmp[0];
                }
            }
            if (rs) {
                break;
            }
        }
        //设置isSamePage
        if (!TextUtils.isEmpty(openScheme)) {
            String checkPath = null;
            if (openScheme.startsWith(PageBackScheme.AJX_SCHEME_HEAD)) {
                checkPath = PageBackUtil.getAjxPath(openScheme);
            } else {
                String[] tmp = openScheme.split("\\?");
                if (tmp != null && tmp.length > 0) {
                    checkPath = tmp[0];
                }
            }
            if (!TextUtils.isEmpty(checkPath) && !TextUtils.isEmpty(curPath) && curPath.equals(checkPath)) {
                isSamePage = true;
            }
        }
        //如果成功退回到某个page之后，就要开新的page了
        if (rs && !isSamePage) {
            if (!TextUtils.isEmpty(openScheme)) {
                // targetPageContext is only set when an ajx target matched. After a native match,
                // an ajx openScheme goes through the intent below instead.
                if (openScheme.startsWith(PageBackScheme.AJX_SCHEME_HEAD) && targetPageContext != null) {
                    //需要&__bv__，所以从uri里面取path
                    Uri uri = Uri.parse(openScheme);
                    String path = uri.getQueryParameter("path");
                    String jsdata = uri.getQueryParameter("data");

                    //打开Ajx普通页面
                    String __bv__ = uri.getQueryParameter("__bv__");
                    if (!TextUtils.isEmpty(__bv__)) {
                        path = path + "&__bv__=" + __bv__;
                    }
                    PageBundle pb = new PageBundle();
                    pb.putString("url", path);
                    pb.putObject("jsData", jsdata);
                    // The Ajx3Page is opened from the landing page, the one below the match.
                    targetPageContext.startPageForResult(Ajx3Page.class, pb, -1);
                    rs = true;
                    return rs;
                }
                Intent intent = new Intent();
                intent.setData(Uri.parse(openScheme));
                DoNotUseTool.startScheme(intent);
            }
        }
        return rs;
    }
}
