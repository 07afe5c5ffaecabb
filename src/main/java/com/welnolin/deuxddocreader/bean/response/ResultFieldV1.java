/*
 * One row of a result page, with id, label and value; the empty constructor and the setters allow
 * filling it field by field, and the three-value constructor builds rows in code.
 */
package com.welnolin.deuxddocreader.bean.response;

/**
 * A field of a result page.
 */
public class ResultFieldV1 {

	private String id;

	private String label;

	private String value;

	public ResultFieldV1() {
	}

	public ResultFieldV1(String id, String label, String value) {
		this.id = id;
		this.label = label;
		this.value = value;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
