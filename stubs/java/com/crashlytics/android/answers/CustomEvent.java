package com.crashlytics.android.answers;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for Crashlytics Answers' CustomEvent (not served by Maven Central); not the real
 * library. A named event with text attributes, which Answers.logCustom writes to the log.
 */
public class CustomEvent {

    final String name;
    final Map<String, String> attributes = new LinkedHashMap<>();

    public CustomEvent(String name) {
        this.name = name;
    }

    /**
     * No null, count or length checks are made here, unlike Answers, which validates attributes
     * before keeping them.
     */
    public CustomEvent putCustomAttribute(String key, String value) {
        attributes.put(key, value);
        return this;
    }
}
