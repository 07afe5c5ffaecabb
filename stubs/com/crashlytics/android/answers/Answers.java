/*
 * Stand-in for the analytics SDK (Answers), which no registry here serves: each event is written
 * to the log under the tag "Answers" instead of being sent.
 */
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {

	private static final Answers INSTANCE = new Answers();

	/**
	 * Always returns one instance, even without Fabric.with, unlike the real Answers.
	 */
	public static Answers getInstance() {
		return INSTANCE;
	}

	public void logCustom(CustomEvent event) {
		Log.i("Answers", event.name + " " + event.attributes);
	}
}
