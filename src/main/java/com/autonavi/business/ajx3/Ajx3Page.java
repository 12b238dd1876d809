package com.autonavi.business.ajx3;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.autonavi.foundation.common.Page;
import com.autonavi.foundation.common.PageBundle;

/**
 * A page of the script engine that renders these pages in the full app, which this program does not
 * have. Its view is a stand-in: a plain text that shows the page's url and jsData, and the result
 * it got last.
 */
public class Ajx3Page extends Page implements Ajx3PageInterface {
    private TextView mTextView;
    private String mResult = "";

    @Override
    public String getAjx3Url() {
        return getArguments().getString("url");
    }

    @Override
    public String getAjxPageId() {
        return getArguments().getString("pageid");
    }

    @Override
    protected View onCreateView(Context context) {
        mTextView = new TextView(context);
        mTextView.setText(text());
        return mTextView;
    }

    @Override
    public void onResult(int requestCode, ResultType resultType, PageBundle data) {
        mResult = "\nresult: " + resultType + "\ndata: " + data;
        if (mTextView != null) {
            mTextView.setText(text());
        }
    }

    private String text() {
        return "url: " + getAjx3Url() + "\njsData: " + getArguments().getObject("jsData") + mResult;
    }
}
