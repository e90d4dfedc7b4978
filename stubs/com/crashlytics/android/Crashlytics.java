package com.crashlytics.android;

/**
 * Stand-in for Crashlytics, the crash-reporting kit that Fabric takes, which no registry here
 * serves. It does nothing.
 */
public class Crashlytics {
}
