/*
 * Describes one result page by its position, title, optional url, language and rows of fields.
 */
package com.welnolin.deuxddocreader.bean.response;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of the result. A page with a url gets its fields from that url.
 */
public class ResultPage {

	private int index;

	private String title;

	private String url;

	private String language;

	/**
	 * It starts as an empty list, so rows can be added at once and the getter returns null only
	 * after setFields(null).
	 */
	private List<ResultFieldV1> fields = new ArrayList<>();

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public List<ResultFieldV1> getFields() {
		return fields;
	}

	public void setFields(List<ResultFieldV1> fields) {
		this.fields = fields;
	}
}
