/*
 * Stand-in for the publisher's SDK: the typed parameters of an analytics event.
 */
package com.mar.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

public class SDKParams {
    private final Map<String, Object> params = new LinkedHashMap<String, Object>();

    public void put(String key, Object value) {
        params.put(key, value);
    }

    @Override
    public String toString() {
        return params.toString();
    }
}
