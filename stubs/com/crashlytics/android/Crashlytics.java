/*
 * Stand-in for the analytics SDK (Crashlytics), which no registry here serves: it does nothing.
 */
package com.crashlytics.android;

public class Crashlytics {
}
