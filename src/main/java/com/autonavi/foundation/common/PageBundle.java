package com.autonavi.foundation.common;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The arguments or the result of a page. Flags 4 with a count asks the page container to go back
 * to the page that many places from the top of the stack (1 = the top).
 */
public class PageBundle {
    private final Map<String, Object> mValues = new LinkedHashMap<>();
    private int mFlags;
    private int mFlagCount;

    public void putString(String key, String value) {
        mValues.put(key, value);
    }

    public String getString(String key) {
        Object value = mValues.get(key);
        return value instanceof String ? (String) value : null;
    }

    public void putObject(String key, Object value) {
        mValues.put(key, value);
    }

    public Object getObject(String key) {
        return mValues.get(key);
    }

    public void setFlags(int flags, int count) {
        mFlags = flags;
        mFlagCount = count;
    }

    public int getFlags() {
        return mFlags;
    }

    public int getFlagCount() {
        return mFlagCount;
    }

    @Override
    public String toString() {
        return mValues.toString();
    }
}
