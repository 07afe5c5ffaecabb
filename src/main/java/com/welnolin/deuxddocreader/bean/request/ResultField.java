/*
 * An immutable pair of label and value, set once by the constructor and only read afterwards.
 */
package com.welnolin.deuxddocreader.bean.request;

/**
 * A label and its value, sent in the request's client infos.
 */
public class ResultField {

	private String label;

	private String value;

	public ResultField(String label, String value) {
		this.label = label;
		this.value = value;
	}

	public String getLabel() {
		return label;
	}

	public String getValue() {
		return value;
	}
}
