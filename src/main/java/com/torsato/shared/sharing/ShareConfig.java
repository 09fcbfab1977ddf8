package com.torsato.shared.sharing;

import java.util.TreeMap;

public class ShareConfig {
    public static final String APP_URL_KEY = "AppUrl";
    public static final String APP_URL_INDIRECT_KEY = "AppUrlIndirect";
    public static final String APP_URL_SHORT_KEY = "AppUrlShort";

    /**
     * Static and unsynchronized, so all callers share one map and a value set once stays until
     * overwritten. A TreeMap rejects a null key with an exception.
     */
    private static TreeMap<String, String> mValues = new TreeMap<String, String>();

    /**
     * Returns the value of 'key' in config map, or null if it is not defined or
     * a setter was not called.
     */
    public static String getValue(String key) {
        return mValues.get(key);
    }

    /**
     * Sets the value of 'key' in config map
     */
    public static void setValue(String key, String value) {
        mValues.put(key, value);
    }

    /**
     * The three getters return null until setValue has been called with the matching key.
     */
    public static String getAppUrl() {
        return getValue(APP_URL_KEY);
    }

    public static String getAppUrlIndirect() {
        return getValue(APP_URL_INDIRECT_KEY);
    }

    public static String getAppUrlShort() {
        return getValue(APP_URL_SHORT_KEY);
    }
}
