/*
 * Stand-in for the crash-reporting kit (not served here): an empty kit for Fabric.with.
 */
package com.crashlytics.android;

public class Crashlytics {
}
