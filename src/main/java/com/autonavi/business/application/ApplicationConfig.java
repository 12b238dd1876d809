/*
 * Holds the third-party app ids and keys the application hands out, as plain settable string
 * fields. Most getters turn a null field into an empty string, log an error and store the
 * replacement, so later calls return it without logging again. The EM key instead falls back to a
 * fixed default string. The open SDK key is filled with its default, without logging, whenever it
 * is null or empty.
 */
package com.autonavi.business.application;

import android.text.TextUtils;

import com.autonavi.common.utils.Logs;

public class ApplicationConfig {
    private static final String TAG = "ApplicationConfig";

    private String dingTalkAppId;
    private String wechatAppId;
    private String tecentAppId;
    private String cloudPushAppKey;
    private String cloudPushAppSecret;
    private String xiaomiPushId;
    private String xiaomiPushKey;
    private String oppoPushKey;
    private String oppoPushSecret;
    private String emAppKey;
    private String amapOpenSdkKey;

    public String getDingTalkAppId() {
        // Only null triggers the fallback, so an empty string set through the setter is returned
        // as is. Writing the replacement back into the field means the error is logged only on the
        // first call.
        if (dingTalkAppId == null) {
            Logs.e(TAG, "DingTalkAppId must not null!");
            dingTalkAppId = "";
        }
        return dingTalkAppId;
    }

    /**
     * Passing null resets the field, so the next getDingTalkAppId call logs again and stores the
     * empty string again; the other setters behave the same way.
     */
    public void setDingTalkAppId(String dingTalkAppId) {
        this.dingTalkAppId = dingTalkAppId;
    }

    public String getWechatAppId() {
        if (wechatAppId == null) {
            Logs.e(TAG, "WechatAppId must not null!");
            wechatAppId = "";
        }
        return wechatAppId;
    }

    public void setWechatAppId(String wechatAppId) {
        this.wechatAppId = wechatAppId;
    }

    public String getTecentAppId() {
        if (tecentAppId == null) {
            Logs.e(TAG, "TecentAppId must not null!");
            tecentAppId = "";
        }
        return tecentAppId;
    }

    public void setTecentAppId(String tecentAppId) {
        this.tecentAppId = tecentAppId;
    }

    public String getCloudPushAppKey() {
        if (cloudPushAppKey == null) {
            Logs.e(TAG, "CloudPushAppKey must not null!");
            cloudPushAppKey = "";
        }
        return cloudPushAppKey;
    }

    public void setCloudPushAppKey(String cloudPushAppKey) {
        this.cloudPushAppKey = cloudPushAppKey;
    }

    public String getCloudPushAppSecret() {
        if (cloudPushAppSecret == null) {
            Logs.e(TAG, "CloudPushAppSecret must not null!");
            cloudPushAppSecret = "";
        }
        return cloudPushAppSecret;
    }

    public void setCloudPushAppSecret(String cloudPushAppSecret) {
        this.cloudPushAppSecret = cloudPushAppSecret;
    }

    public String getXiaomiPushId() {
        if (xiaomiPushId == null) {
            Logs.e(TAG, "XiaomiPushId must not null!");
            xiaomiPushId = "";
        }
        return xiaomiPushId;
    }

    public void setXiaomiPushId(String xiaomiPushId) {
        this.xiaomiPushId = xiaomiPushId;
    }

    public String getXiaomiPushKey() {
        if (xiaomiPushKey == null) {
            Logs.e(TAG, "XiaomiPushKey must not null!");
            xiaomiPushKey = "";
        }
        return xiaomiPushKey;
    }

    public void setXiaomiPushKey(String xiaomiPushKey) {
        this.xiaomiPushKey = xiaomiPushKey;
    }

    public String getOppoPushKey() {
        if (oppoPushKey == null) {
            Logs.e(TAG, "OppoPushKey must not null!");
            oppoPushKey = "";
        }
        return oppoPushKey;
    }

    public void setOppoPushKey(String oppoPushKey) {
        this.oppoPushKey = oppoPushKey;
    }

    public String getOppoPushSecret() {
        if (oppoPushSecret == null) {
            Logs.e(TAG, "OppoPushSecret must not null!");
            oppoPushSecret = "";
        }
        return oppoPushSecret;
    }

    public void setOppoPushSecret(String oppoPushSecret) {
        this.oppoPushSecret = oppoPushSecret;
    }

    public String getEmAppKey() {
        if (emAppKey == null) {
            Logs.e(TAG, "EmAppKey must not null!");
            // Unlike the other ids, a missing EM key gets a non-empty fixed default, so callers
            // receive that string rather than an empty one.
            emAppKey = "YOUR_DEFAULT_EM_APP_KEY";
        }
        return emAppKey;
    }

    public void setEmAppKey(String emAppKey) {
        this.emAppKey = emAppKey;
    }

    public String getAmapOpenSdkKey() {
        // TextUtils.isEmpty is true for both null and empty, so a key set to an empty string is
        // also replaced, and no error is logged here.
        if (TextUtils.isEmpty(amapOpenSdkKey)) {
            amapOpenSdkKey = "YOUR_AMAP_OPEN_SDK_KEY";
        }
        return amapOpenSdkKey;
    }

    public void setAmapOpenSdkKey(String amapOpenSdkKey) {
        this.amapOpenSdkKey = amapOpenSdkKey;
    }
}
