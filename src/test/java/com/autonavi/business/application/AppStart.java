package com.autonavi.business.application;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.autonavi.business.pages.framework.IPageController;
import com.autonavi.foundation.common.Page;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in Robolectric, its Android host here: the activity that the manifest gives for a
 * VIEW intent with -Dlink=... (the launcher activity without one) is launched with that intent, and
 * the page stack and the text of its top page are printed. Not named *Test, so that the plain test
 * run leaves it out; the README gives its command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        String link = System.getProperty("link", "");
        Intent intent = link.isEmpty()
                ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                : new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(intent, 0).activityInfo;
        intent.setClassName(info.packageName, info.name);
        Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), intent).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

        System.out.println("link: " + (link.isEmpty() ? "(none)" : link) + " -> " + info.name);
        Page top = null;
        for (IPageController controller : MapActivity.getRunning().getPages()) {
            top = (Page) controller;
            System.out.println("page: " + top.getClass().getName() + " " + top.getArguments());
        }
        if (top != null) {
            View view = top.getView(MapActivity.getRunning());
            System.out.println("shows: " + (view instanceof TextView ? ((TextView) view).getText() : view));
        }
    }
}
