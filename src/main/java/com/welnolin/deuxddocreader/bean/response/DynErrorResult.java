/*
 * Holds the error and the message that an external data url answers with, and turns them into a
 * field that can be displayed.
 */
package com.welnolin.deuxddocreader.bean.response;

/**
 * Error returned by an external data url.
 */
public final class DynErrorResult {

	private String error;

	private String message;

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * The id is ERROR, the error becomes the label and the message the value, so the tests see
	 * "Introuvable: Rien pour 123".
	 */
	public ResultFieldV1 toResultField() {
		return new ResultFieldV1("ERROR", error, message);
	}
}
