/*
 * Handles intents whose data URI uses ANDROID_AMAP_SCHEME, routing them to the
 * MainIntentDispatcher with the FaultTolerantIntentInterceptor as fallback. dispatch first records
 * the sourceApplication query value through NetworkParam, then runs intents from a few known
 * owners at once and defers all others by DELAY_TIME on the main looper. The deferred work is a
 * DelayTask held in mDelayTask; reset cancels it and clears the handler's queue.
 */
package com.autonavi.business.scheme.interceptor;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.autonavi.business.scheme.IIntentInterceptor;
import com.autonavi.business.scheme.dispatch.MainIntentDispatcher;
import com.autonavi.foundation.network3.NetworkParam;

/**
 * @ClassName AndroidAmapIntentInterceptor
 * @Description AndroidAmapIntentInterceptor
 */
public class AndroidAmapIntentInterceptor implements IIntentInterceptor {
    public static final String ANDROID_AMAP_SCHEME = "feibaoyyp";

    private MainIntentDispatcher mMainDispatcher;
    private FaultTolerantIntentInterceptor mFaultTolerantIntentInterceptor;
    /**
     * Bound to the main looper, so deferred dispatches run on the UI thread whatever thread
     * dispatch is called from.
     */
    private Handler mMainHandler = new Handler(Looper.getMainLooper());
    private DelayTask mDelayTask;
    private static final long DELAY_TIME = 500L;

    public AndroidAmapIntentInterceptor(Activity activity) {
        mMainDispatcher = new MainIntentDispatcher(activity);
        mFaultTolerantIntentInterceptor = new FaultTolerantIntentInterceptor(activity);
    }

    @Override
    public boolean dispatch(final Intent intent) {
        Uri uri = intent.getData(); // 获取Uri
        String sa = uri.getQueryParameter("sourceApplication");
        // sa is stored only when present and not one of the listed values, compared ignoring case;
        // e.g. sourceApplication=Trip leaves NetworkParam untouched.
        if (sa!=null && !sa.equalsIgnoreCase("Trip")
                && !sa.equalsIgnoreCase("notify")
                && !sa.equalsIgnoreCase("amap")
                && !sa.equalsIgnoreCase("splash")
                && !sa.equalsIgnoreCase("nearby")) {
            NetworkParam.setSa(sa);
        }
        String owner = intent.getStringExtra("owner");
        if ("banner".equals(owner)
                || "js".equals(owner)
                ||"from_owner".equals(owner)
                ) {
            return doAndroidAmapSchemaNow(intent);

        } else {
            // 其他来源延迟处理
            mDelayTask = new DelayTask() {
                @Override
                public void runTask() {
                    doAndroidAmapSchemaNow(intent);
                    // Cleared only if no newer task has replaced it, so a pending newer task stays
                    // reachable by reset.
                    if (mDelayTask == this) {
                        mDelayTask = null;
                    }
                }
            };
            mMainHandler.postDelayed(mDelayTask, DELAY_TIME);
            // true is returned before dispatch happens; the deferred result is discarded.
            return true;
        }
    }

    /**
     * Setting the flag also stops a task the handler has already dequeued. Removing the handler's
     * callbacks drops every task of this interceptor that is still queued, earlier ones included.
     */
    public void reset() {
        if (mDelayTask != null) {
            mDelayTask.cancel();
            mMainHandler.removeCallbacks(mDelayTask);
            mDelayTask = null;
        }
        mMainHandler.removeCallbacksAndMessages(null);
    }

    public static boolean isAndroidAmapIntent(Intent i) {
        if (i == null) {
            return false;
        }

        Uri amapuri = i.getData();
        // Null-safe for both the intent and its data; the scheme is compared ignoring case.
        return amapuri != null && amapuri.isHierarchical() && ANDROID_AMAP_SCHEME.equalsIgnoreCase(amapuri.getScheme());
    }

    private boolean doAndroidAmapSchemaNow(Intent intent) {
        Uri uri = intent.getData();
        if (uri != null) {
            if (TextUtils.isEmpty(uri.getHost())) {
                return false;
            }
            if (mMainDispatcher != null) {
                if (mMainDispatcher.dispatch(intent)) {
                    return true;
                }
            }

            return mFaultTolerantIntentInterceptor.dispatch(intent);
        }
        return false;
    }

    abstract class DelayTask implements Runnable {
        /**
         * volatile so a cancel from another thread is seen by run on the main thread.
         */
        private volatile boolean canceled = false;

        @Override
        public void run() {
            if (!canceled) {
                runTask();
            }
        }

        public void cancel() {
            canceled = true;
        }

        public abstract void runTask();
    }
}
