// Plain stand-in for Google Analytics' MapBuilder (com.google.analytics.tracking.android): builds an event hit as a plain map.
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class MapBuilder {

    private final Map<String, String> hit = new HashMap<String, String>();

    public static MapBuilder createEvent(String category, String action, String label, Long value) {
        MapBuilder builder = new MapBuilder();
        // Plain keys, unlike the library's "&"-prefixed fields and hit type.
        builder.hit.put("category", category);
        builder.hit.put("action", action);
        builder.hit.put("label", label);
        builder.hit.put("value", value == null ? null : value.toString());
        return builder;
    }

    public Map<String, String> build() {
        return new HashMap<String, String>(hit);
    }
}
