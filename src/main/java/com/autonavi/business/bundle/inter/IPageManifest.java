package com.autonavi.business.bundle.inter;

public interface IPageManifest {
    /**
     * The page class for a link without its query, or null when none is registered.
     */
    Class getPage(String scheme);
}
