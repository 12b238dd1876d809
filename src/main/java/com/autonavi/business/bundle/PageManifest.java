package com.autonavi.business.bundle;

import com.autonavi.business.bundle.inter.IPageManifest;

import java.util.HashMap;
import java.util.Map;

/**
 * Page classes by link without its query, e.g. feibaoyyp://qrscan/mainView. The native pages are
 * registered by the parts of the app that bring them; this program brings none, so it starts empty.
 */
public class PageManifest implements IPageManifest {
    private final Map<String, Class> mPages = new HashMap<>();

    public void register(String scheme, Class page) {
        mPages.put(scheme, page);
    }

    @Override
    public Class getPage(String scheme) {
        return mPages.get(scheme);
    }
}
