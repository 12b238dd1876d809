/*
 * Handles intents whose data URI uses AMAP_URI_SCHEME: dispatch requires a non-empty host, tries
 * the MainIntentDispatcher first and falls back to the FaultTolerantIntentInterceptor when it
 * declines.
 */
package com.autonavi.business.scheme.interceptor;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.autonavi.business.scheme.IIntentInterceptor;
import com.autonavi.business.scheme.dispatch.MainIntentDispatcher;

/**
 * @ClassName AmapUriIntentInterceptor
 */
public class AmapUriIntentInterceptor implements IIntentInterceptor {

    public static final String AMAP_URI_SCHEME = "feibaoyyp";
    private MainIntentDispatcher mMainDispatcher;
    private FaultTolerantIntentInterceptor mFaultTolerantIntentInterceptor;

    public AmapUriIntentInterceptor(Activity activity) {
        mMainDispatcher = new MainIntentDispatcher(activity);
        mFaultTolerantIntentInterceptor = new FaultTolerantIntentInterceptor(activity);
    }

    @Override
    public boolean dispatch(Intent intent) {
        return doAmapUriSchemaNow(intent);
    }

    /**
     * The URI must be hierarchical and the scheme must match exactly, case included; the intent
     * itself must not be null.
     */
    public static boolean isAmapuriIntent(Intent intent) {
        Uri uri = intent.getData();
        if (uri == null) {
            return false;
        }
        return uri.isHierarchical() && TextUtils.equals(uri.getScheme(), AMAP_URI_SCHEME);
    }

    private boolean doAmapUriSchemaNow(Intent intent) {
        Uri uri = intent.getData();
        if (uri == null) {
            return false;
        }
        // The host acts as the action; without one neither dispatcher is tried and false is
        // returned.
        String action = uri.getHost();
        if (TextUtils.isEmpty(action)) {
            return false;
        }
        if (mMainDispatcher != null) {
            if (mMainDispatcher.dispatch(intent)) {
                return true;
            }
        }

        // The fallback's result is the final answer.
        return mFaultTolerantIntentInterceptor.dispatch(intent);
    }
}
