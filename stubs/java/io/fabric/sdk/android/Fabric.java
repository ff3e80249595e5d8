package io.fabric.sdk.android;

import android.content.Context;

/**
 * Stand-in for Fabric (the kit loader of Crashlytics and Answers, not served by Maven Central); not
 * the real library. Starting kits does nothing.
 */
public class Fabric {

    public static void with(Context context, Object... kits) {
    }
}
