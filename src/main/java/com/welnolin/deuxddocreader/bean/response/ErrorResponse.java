/*
 * Holds the key and message of the server's error body; in the tests, the errorMessage of a 403
 * becomes the status text of the result screen.
 */
package com.welnolin.deuxddocreader.bean.response;

/**
 * Error returned by the server instead of a result.
 */
public class ErrorResponse {

	private String errorKey;

	private String errorMessage;

	public String getErrorKey() {
		return errorKey;
	}

	public void setErrorKey(String errorKey) {
		this.errorKey = errorKey;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
}
