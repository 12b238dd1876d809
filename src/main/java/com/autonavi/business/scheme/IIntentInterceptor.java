package com.autonavi.business.scheme;

import android.content.Intent;

public interface IIntentInterceptor {
    /**
     * @return true when the intent was handled
     */
    boolean dispatch(Intent intent);
}
