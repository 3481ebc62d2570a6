/*
 * Process-wide singleton holding a string-to-string URL table; setUrl replaces any earlier value
 * for a key, and getUrl returns null for a key never set.
 */
package com.zalvovan.core;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's session, holding the URL table loaded from res/xml/nmconfiguration.xml.
 */
public class SessionImpl {
    private static final SessionImpl instance = new SessionImpl();

    private final Map<String, String> urls = new HashMap<>();

    public static SessionImpl getInstance() {
        return instance;
    }

    public String getUrl(String key) {
        return urls.get(key);
    }

    public void setUrl(String key, String url) {
        urls.put(key, url);
    }
}
