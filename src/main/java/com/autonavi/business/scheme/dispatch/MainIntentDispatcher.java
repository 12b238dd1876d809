/*
 * Turns a link into page arguments and pushes the page onto the MapActivity stack, returning false
 * when the link names no page so that a caller can try something else.
 */
package com.autonavi.business.scheme.dispatch;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.autonavi.business.ajx3.Ajx3Page;
import com.autonavi.business.application.MapActivity;
import com.autonavi.business.bundle.inter.IPageManifest;
import com.autonavi.foundation.common.AMapServiceManager;
import com.autonavi.foundation.common.PageBundle;

/**
 * Opens the page that a link names in the activity it was given: an ajx page for host "ajx", else
 * the page class registered for the link without its query.
 */
public class MainIntentDispatcher {
    private Activity mActivity;

    public MainIntentDispatcher(Activity activity) {
        mActivity = activity;
    }

    public boolean dispatch(Intent intent) {
        Uri uri = intent.getData();
        PageBundle pb = new PageBundle();
        Class page;
        if ("ajx".equals(uri.getHost())) {
            String path = uri.getQueryParameter("path");
            if (TextUtils.isEmpty(path)) {
                return false;
            }
            String __bv__ = uri.getQueryParameter("__bv__");
            if (!TextUtils.isEmpty(__bv__)) {
                path = path + "&__bv__=" + __bv__;
            }
            pb.putString("url", path);
            // data and pageid may be absent and are then stored as null.
            pb.putObject("jsData", uri.getQueryParameter("data"));
            pb.putString("pageid", uri.getQueryParameter("pageid"));
            page = Ajx3Page.class;
        } else {
            page = AMapServiceManager.getService(IPageManifest.class).getPage(uri.toString().split("\\?")[0]);
            if (page == null) {
                return false;
            }
            for (String name : uri.getQueryParameterNames()) {
                pb.putString(name, uri.getQueryParameter(name));
            }
        }
        ((MapActivity) mActivity).startPage(page, pb, 0);
        return true;
    }
}
