package com.crashlytics.android.answers;

import android.util.Log;

/**
 * Stand-in for Crashlytics Answers (analytics kit, not served by Maven Central); not the real
 * library. Events are only written to the log.
 */
public class Answers {

    private static final Answers INSTANCE = new Answers();

    /**
     * The instance is returned even when Fabric.with never ran, unlike Answers, whose instance is
     * the kit that Fabric.with started.
     */
    public static Answers getInstance() {
        return INSTANCE;
    }

    public void logCustom(CustomEvent event) {
        Log.i("Answers", "logCustom " + event.name + " " + event.attributes);
    }
}
