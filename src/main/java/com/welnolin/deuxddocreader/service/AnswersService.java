/*
 * Static helpers that log usage events to Fabric Answers and register the Crashlytics kit with
 * Fabric for the main activity.
 */
package com.welnolin.deuxddocreader.service;

import com.welnolin.deuxddocreader.activity.MainActivity;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import io.fabric.sdk.android.Fabric;

public final class AnswersService {

	public static void sendStatFromStartView() {
		Answers.getInstance().logCustom(new CustomEvent("Start Page"));
	}

	public static void sendStatFromStartCamera() {
		Answers.getInstance().logCustom(new CustomEvent("Start Camera"));
	}

	/**
	 * The time argument is in milliseconds and integer division truncates it, so 2500 is reported
	 * as 2.
	 */
	public static void sendStatFromBarcodeSuccess(long time) {
		// scanning time is reported in seconds
		Answers.getInstance().logCustom(new CustomEvent("Barcode success")
				.putCustomAttribute("Scanning time", time / 1000L));
	}

	public static void initCrashlytics(MainActivity mainActivity) {
		Fabric.with(mainActivity, new Crashlytics());
	}
}
