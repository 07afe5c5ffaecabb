/*
 * Carries the answer language and the login and password of a request; the settings screen fills
 * all three, together with the installation id and the client info, before a login check.
 */
package com.welnolin.deuxddocreader.bean.request;

/**
 * Request with the caller's language and credentials.
 */
public class BaseRequest extends Request {

	/** Language of the answer */
	private String language;

	/** Login */
	private String login;

	/** Password */
	private String password;

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getLogin() {
		return login;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
