package com.autonavi.business.application;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.autonavi.business.ajx3.Ajx3Page;
import com.autonavi.business.bundle.PageManifest;
import com.autonavi.business.bundle.inter.IPageManifest;
import com.autonavi.business.pages.fragmentcontainer.page.DoNotUseTool;
import com.autonavi.business.pages.framework.IPageController;
import com.autonavi.foundation.common.AMapServiceManager;
import com.autonavi.foundation.common.Page;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs MapActivity as the app does, with in-app links opening its pages, and reads its page stack.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PageTestBase {
    protected ActivityController<MapActivity> controller;
    protected MapActivity activity;

    protected void launch(Intent intent) {
        controller = Robolectric.buildActivity(MapActivity.class, intent).setup();
        activity = controller.get();
    }

    protected static Intent view(String link) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(link));
    }

    /**
     * Opens each link as an in-app link.
     */
    protected static void open(String... links) {
        for (String link : links) {
            DoNotUseTool.startScheme(view(link));
        }
    }

    protected static void register(String link, Class page) {
        ((PageManifest) AMapServiceManager.getService(IPageManifest.class)).register(link, page);
    }

    /**
     * The stack, bottom first: an Ajx3Page by its url, any other page by its class's simple name.
     */
    protected List<String> stack() {
        List<String> pages = new ArrayList<>();
        for (IPageController page : activity.getPages()) {
            pages.add(page instanceof Ajx3Page ? ((Ajx3Page) page).getAjx3Url() : page.getClass().getSimpleName());
        }
        return pages;
    }

    protected Page page(int index) {
        return (Page) activity.getPages().get(index);
    }

    protected Page top() {
        return page(activity.getPages().size() - 1);
    }

    /**
     * The text of the page that the activity shows.
     */
    protected String shown() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        View page = ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        return ((TextView) page).getText().toString();
    }

    /**
     * A native page of the tests' own, shown as its arguments.
     */
    public static class NativePage extends Page {
        @Override
        protected View onCreateView(Context context) {
            TextView view = new TextView(context);
            view.setText(String.valueOf(getArguments()));
            return view;
        }
    }
}
