// Stand-in for Fabric's com.crashlytics.android.answers.CustomEvent, which can't be had here;
// written from the app's calls.
package com.crashlytics.android.answers;

import java.util.LinkedHashMap;
import java.util.Map;

public class CustomEvent {

    private final String name;
    private final Map<String, String> attributes = new LinkedHashMap<String, String>();

    public CustomEvent(String eventName) {
        this.name = eventName;
    }

    public CustomEvent putCustomAttribute(String key, String value) {
        attributes.put(key, value);
        return this;
    }

    @Override
    public String toString() {
        return name + " " + attributes;
    }
}
