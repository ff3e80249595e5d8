package com.crashlytics.android;

/**
 * Stand-in for Crashlytics (crash reporting kit, not served by Maven Central); not the real library.
 * Only handed to Fabric.with, which does nothing with it: no crash is reported.
 */
public class Crashlytics {
}
