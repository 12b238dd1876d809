package com.autonavi.business.scheme.interceptor;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.autonavi.business.R;
import com.autonavi.business.scheme.IIntentInterceptor;

/**
 * The last resort for a link that nothing else handles: tells the user that it isn't supported.
 */
public class FaultTolerantIntentInterceptor implements IIntentInterceptor {
    private Activity mActivity;

    public FaultTolerantIntentInterceptor(Activity activity) {
        mActivity = activity;
    }

    @Override
    public boolean dispatch(Intent intent) {
        Toast.makeText(mActivity, R.string.scheme_not_supported, Toast.LENGTH_SHORT).show();
        return true;
    }
}
