/*
 * Supplies the application configuration to the base application and records in LocalRes whether
 * the app runs as an SDK. When isSdk returns true the config comes from getConfig; otherwise a new
 * ApplicationConfig is built with fixed strings on every call. It also reports immersive support
 * as enabled.
 */
package com.autonavi.business.application;

import com.autonavi.foundation.utils.LocalRes;

public class MapApplication extends BaseMapApplication {

    @Override
    public ApplicationConfig getApplicationConfig() {
        // LocalRes.isSDK is written on both paths before returning, so it reflects the latest
        // call. In this class isSdk is false, so getConfig is reached only through a subclass that
        // overrides isSdk.
        if (isSdk()){
            LocalRes.isSDK = true;
            return getConfig();
        }
        LocalRes.isSDK = false;
        // A fresh instance is made on each call, so setters applied to one returned config do not
        // affect later results.
        ApplicationConfig applicationConfig = new ApplicationConfig();
        applicationConfig.setEmAppKey("YOUR_EM_APP_KEY");
        applicationConfig.setCloudPushAppKey("YOUR_CLOUD_PUSH_APP_KEY");
        applicationConfig.setCloudPushAppSecret("YOUR_CLOUD_PUSH_APP_SECRET");
        applicationConfig.setXiaomiPushId("YOUR_XIAOMI_PUSH_ID");
        applicationConfig.setXiaomiPushKey("YOUR_XIAOMI_PUSH_KEY");
        applicationConfig.setOppoPushKey("YOUR_OPPO_PUSH_KEY");
        applicationConfig.setOppoPushSecret("YOUR_OPPO_PUSH_SECRET");

        applicationConfig.setWechatAppId("YOUR_WECHAT_APP_ID");
        applicationConfig.setTecentAppId("YOUR_TENCENT_APP_ID");
        applicationConfig.setDingTalkAppId("YOUR_DINGTALK_APP_ID");
        applicationConfig.setAmapOpenSdkKey("YOUR_AMAP_OPEN_SDK_KEY");
        return applicationConfig;
    }

    protected boolean isSdk(){
        return false;
    }
    protected ApplicationConfig getConfig(){
        return null;
    }

    @Override
    public boolean isSupportImmersive() {
        return true;
    }
}
