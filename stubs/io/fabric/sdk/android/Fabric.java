/*
 * Stand-in for the analytics SDK (Fabric), which no registry here serves: it only logs its start.
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

public class Fabric {

	/**
	 * Ignores the kit and registers nothing.
	 */
	public static void with(Context context, Crashlytics kit) {
		Log.i("Fabric", "Fabric initialisé pour " + context.getPackageName());
	}
}
