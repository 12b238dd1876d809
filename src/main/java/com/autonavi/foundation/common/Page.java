package com.autonavi.foundation.common;

import android.content.Context;
import android.view.View;

import com.autonavi.business.application.MapActivity;
import com.autonavi.business.pages.framework.IPageController;
import com.autonavi.business.pages.mvp.MvpHost;

/**
 * The base of every page. Pages live on the page stack of the running MapActivity, which opens
 * them with their arguments and hands a removed page's result to the page returned to.
 */
public abstract class Page implements IPageContext, IPageController, MvpHost {
    public enum ResultType {
        NONE, OK, CANCEL
    }

    private PageBundle mArguments;
    private int mRequestCode;
    private ResultType mResultType;
    private PageBundle mResultData;
    private View mView;

    @Override
    public IPageContext getPageContext() {
        return this;
    }

    @Override
    public void startPage(Class pageClass, PageBundle bundle) {
        startPageForResult(pageClass, bundle, 0);
    }

    @Override
    public void startPageForResult(Class pageClass, PageBundle bundle, int requestCode) {
        MapActivity activity = MapActivity.getRunning();
        if (activity != null) {
            activity.startPage(pageClass, bundle, requestCode);
        }
    }

    @Override
    public void setResult(ResultType resultType, PageBundle bundle) {
        mResultType = resultType;
        mResultData = bundle;
    }

    public ResultType getResultType() {
        return mResultType;
    }

    public PageBundle getResultData() {
        return mResultData;
    }

    public void setArguments(PageBundle arguments) {
        mArguments = arguments;
    }

    public PageBundle getArguments() {
        return mArguments;
    }

    public void setRequestCode(int requestCode) {
        mRequestCode = requestCode;
    }

    public int getRequestCode() {
        return mRequestCode;
    }

    /**
     * The page's view, made by onCreateView the first time and kept.
     */
    public View getView(Context context) {
        if (mView == null) {
            mView = onCreateView(context);
        }
        return mView;
    }

    protected abstract View onCreateView(Context context);

    /**
     * Called when the stack returns to this page from a page that set a result.
     */
    public void onResult(int requestCode, ResultType resultType, PageBundle data) {
    }
}
