/*
 * Stand-in for the analytics SDK (Answers' custom event), which no registry here serves.
 */
package com.crashlytics.android.answers;

import java.util.LinkedHashMap;
import java.util.Map;

public class CustomEvent {

	final String name;

	final Map<String, Number> attributes = new LinkedHashMap<>();

	public CustomEvent(String name) {
		this.name = name;
	}

	/**
	 * Unlike Answers, no checks on keys, nulls or attribute count.
	 */
	public CustomEvent putCustomAttribute(String key, Number value) {
		attributes.put(key, value);
		return this;
	}
}
