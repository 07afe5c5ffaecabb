/*
 * Holds the result fields returned as a page's dynamic data, stored and returned as given.
 */
package com.welnolin.deuxddocreader.bean.response;

import java.util.List;

public final class DynDataResult {
	/** The data */
	private List<ResultFieldV1> data;

	public List<ResultFieldV1> getData() {
		return data;
	}

	public void setData(List<ResultFieldV1> data) {
		this.data = data;
	}
}
