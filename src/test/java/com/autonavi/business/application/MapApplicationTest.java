/*
 * Checks how MapApplication builds its ApplicationConfig: the manifest's application clears
 * LocalRes.isSDK, an SDK subclass keeps its own config and sets the flag, and missing keys are
 * logged once per getter and replaced.
 */
package com.autonavi.business.application;

import com.autonavi.foundation.utils.LocalRes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MapApplicationTest {
    @Test
    public void theManifestsApplicationGivesItsKeys() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MapApplication);
        // Set to true first so that the assertion below shows getApplicationConfig resets it.
        LocalRes.isSDK = true;
        ApplicationConfig config = ((MapApplication) RuntimeEnvironment.getApplication()).getApplicationConfig();

        assertFalse(LocalRes.isSDK);
        assertEquals("YOUR_EM_APP_KEY", config.getEmAppKey());
        assertEquals("YOUR_CLOUD_PUSH_APP_KEY", config.getCloudPushAppKey());
        assertEquals("YOUR_CLOUD_PUSH_APP_SECRET", config.getCloudPushAppSecret());
        assertEquals("YOUR_XIAOMI_PUSH_ID", config.getXiaomiPushId());
        assertEquals("YOUR_XIAOMI_PUSH_KEY", config.getXiaomiPushKey());
        assertEquals("YOUR_OPPO_PUSH_KEY", config.getOppoPushKey());
        assertEquals("YOUR_OPPO_PUSH_SECRET", config.getOppoPushSecret());
        assertEquals("YOUR_WECHAT_APP_ID", config.getWechatAppId());
        assertEquals("YOUR_TENCENT_APP_ID", config.getTecentAppId());
        assertEquals("YOUR_DINGTALK_APP_ID", config.getDingTalkAppId());
        assertEquals("YOUR_AMAP_OPEN_SDK_KEY", config.getAmapOpenSdkKey());
        // The manifest's keys are all present, so nothing is logged under that tag.
        assertTrue(ShadowLog.getLogsForTag("ApplicationConfig").isEmpty());
    }

    @Test
    public void anSdkSubclassGetsItsOwnConfig() {
        final ApplicationConfig own = new ApplicationConfig();
        // Built directly rather than taken from Robolectric, to reach the SDK branch with a config
        // of its own.
        MapApplication application = new MapApplication() {
            @Override
            protected boolean isSdk() {
                return true;
            }

            @Override
            protected ApplicationConfig getConfig() {
                return own;
            }
        };

        // The subclass's own config is returned as is.
        assertSame(own, application.getApplicationConfig());
        assertTrue(LocalRes.isSDK);
    }

    @Test
    public void missingKeysAreLoggedOnceAndReplaced() throws Exception {
        ApplicationConfig config = new ApplicationConfig();
        int getters = 0;
        // Finds the getters by reflection and calls each twice; every one but the two with
        // defaults gives an empty string.
        for (Method getter : ApplicationConfig.class.getDeclaredMethods()) {
            String name = getter.getName();
            if (name.startsWith("get") && !name.equals("getEmAppKey") && !name.equals("getAmapOpenSdkKey")) {
                assertEquals(name, "", getter.invoke(config));
                assertEquals(name, "", getter.invoke(config));
                getters++;
            }
        }
        assertEquals(9, getters);
        // 9 getters called twice give 9 log lines, so each missing key is reported only once.
        assertEquals(9, ShadowLog.getLogsForTag("ApplicationConfig").size());

        // The em key falls back to its default and logs once, raising the count to 10.
        assertEquals("YOUR_DEFAULT_EM_APP_KEY", config.getEmAppKey());
        assertEquals("YOUR_DEFAULT_EM_APP_KEY", config.getEmAppKey());
        assertEquals(10, ShadowLog.getLogsForTag("ApplicationConfig").size());

        // Empty and null both fall back to the default, and the unchanged count of 10 shows this
        // key logs nothing.
        config.setAmapOpenSdkKey("");
        assertEquals("YOUR_AMAP_OPEN_SDK_KEY", config.getAmapOpenSdkKey());
        config.setAmapOpenSdkKey(null);
        assertEquals("YOUR_AMAP_OPEN_SDK_KEY", config.getAmapOpenSdkKey());
        config.setAmapOpenSdkKey("own");
        assertEquals("own", config.getAmapOpenSdkKey());
        assertEquals(10, ShadowLog.getLogsForTag("ApplicationConfig").size());
    }
}
