/*
 * Keeps a stack of pages and shows only the top one's view in a single FrameLayout. Outside links
 * arrive through onCreate and onNewIntent, in-app links through startScheme, and both end in
 * startPage, which either pushes a new page or pops back to an older one. The static running
 * instance lets pages and helpers reach the stack without a reference, so it is set before the
 * first link is dispatched and cleared only by the same activity.
 */
package com.autonavi.business.application;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.autonavi.business.pages.framework.IPageController;
import com.autonavi.business.scheme.interceptor.AmapUriIntentInterceptor;
import com.autonavi.business.scheme.interceptor.AndroidAmapIntentInterceptor;
import com.autonavi.foundation.common.Page;
import com.autonavi.foundation.common.PageBundle;

import java.util.ArrayList;

/**
 * The launcher and page container: holds the page stack, bottom first, and shows its top page.
 * Links from outside go to AndroidAmapIntentInterceptor, in-app links to AmapUriIntentInterceptor.
 */
public class MapActivity extends Activity {
    /**
     * The last created activity that is still alive; read by Page, DoNotUseTool and AMapPageUtil.
     */
    private static MapActivity sRunning;

    private final ArrayList<IPageController> mPages = new ArrayList<>();
    private FrameLayout mContainer;
    private AmapUriIntentInterceptor mAmapUriIntentInterceptor;
    private AndroidAmapIntentInterceptor mAndroidAmapIntentInterceptor;

    public static MapActivity getRunning() {
        return sRunning;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContainer = new FrameLayout(this);
        if (((BaseMapApplication) getApplication()).isSupportImmersive()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            mContainer.setFitsSystemWindows(true);
        }
        setContentView(mContainer);
        sRunning = this;
        mAmapUriIntentInterceptor = new AmapUriIntentInterceptor(this);
        mAndroidAmapIntentInterceptor = new AndroidAmapIntentInterceptor(this);
        // Handles the launching intent the same way as later ones, so a link that starts the
        // activity opens its page.
        onNewIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (AndroidAmapIntentInterceptor.isAndroidAmapIntent(intent)) {
            mAndroidAmapIntentInterceptor.dispatch(intent);
        }
    }

    /**
     * An in-app link.
     */
    public void startScheme(Intent intent) {
        if (AmapUriIntentInterceptor.isAmapuriIntent(intent)) {
            mAmapUriIntentInterceptor.dispatch(intent);
        }
    }

    public ArrayList<IPageController> getPages() {
        return mPages;
    }

    /**
     * Pushes a new page, or with flags 4 returns to the page that many places from the top
     * (1 = the top), handing it the result set on the last page removed.
     */
    public void startPage(Class pageClass, PageBundle bundle, int requestCode) {
        if (bundle != null && bundle.getFlags() == 4) {
            // With 4 pages and count 2, index is 2: D is removed and C is shown. Count 0 gives
            // index 4 and count 5 gives -1, both outside the stack, so nothing changes.
            int index = mPages.size() - bundle.getFlagCount();
            if (index < 0 || index >= mPages.size()) {
                return;
            }
            Page removed = null;
            // Pops from the top, so removed ends as the page just above the target, and only its
            // result is handed on.
            while (mPages.size() > index + 1) {
                removed = (Page) mPages.remove(mPages.size() - 1);
            }
            Page target = (Page) mPages.get(index);
            if (removed != null && removed.getResultType() != null) {
                // The target receives its own request code, the one it was pushed with.
                target.onResult(target.getRequestCode(), removed.getResultType(), removed.getResultData());
            }
        } else {
            Page page;
            try {
                page = (Page) pageClass.newInstance();
            } catch (ReflectiveOperationException e) {
                // newInstance needs an accessible no-argument constructor; a failure surfaces as
                // IllegalArgumentException.
                throw new IllegalArgumentException(e);
            }
            page.setArguments(bundle != null ? bundle : new PageBundle());
            page.setRequestCode(requestCode);
            mPages.add(page);
        }
        // getView keeps each page's view, so a page shown again shows the same view object as
        // before.
        mContainer.removeAllViews();
        mContainer.addView(((Page) mPages.get(mPages.size() - 1)).getView(this));
    }

    @Override
    protected void onDestroy() {
        // A delayed link must not open a page after the activity is gone.
        mAndroidAmapIntentInterceptor.reset();
        // Clears the static only if no newer activity has replaced it.
        if (sRunning == this) {
            sRunning = null;
        }
        super.onDestroy();
    }
}
