/*
 * Process-wide singleton that keeps the last decoded response and raw 2D-Doc text in memory, and
 * resolves the server URL and credentials from stored preferences. When the stored TEST_INSTANCE
 * flag is true, the URL comes from the test resource and the login and password come from storage,
 * falling back to the resource defaults. Otherwise the resource URL and default credentials are
 * returned, and stored credentials are ignored.
 */
package com.welnolin.deuxddocreader.state;

import android.content.Context;

import com.welnolin.deuxddocreader.R;
import com.welnolin.deuxddocreader.bean.response.ResultResponse;
import com.welnolin.deuxddocreader.utils.PrefsEnum;
import com.welnolin.deuxddocreader.utils.Storage;

public final class AppState {

	public static final AppState INSTANCE = new AppState();

	private ResultResponse response;

	private String twoDDoc;

	private AppState() {
	}

	public ResultResponse getResponse() {
		return response;
	}

	public void setResponse(ResultResponse response) {
		this.response = response;
	}

	public String getTwoDDoc() {
		return twoDDoc;
	}

	public void setTwoDDoc(String twoDDoc) {
		this.twoDDoc = twoDDoc;
	}

	/*
	 * SETTINGS
	 */

	public String getUrl(Context ctx) {
		if (Storage.getBoolean(ctx, PrefsEnum.TEST_INSTANCE.name(), false)) {
			return ctx.getString(R.string.SERVER_TEST_URL);
		}
		return ctx.getString(R.string.SERVER_URL);
	}

	public String getLogin(Context ctx) {
		if (Storage.getBoolean(ctx, PrefsEnum.TEST_INSTANCE.name(), false)) {
			return Storage.getString(ctx, PrefsEnum.EMAIL_STORED.name(), ctx.getString(R.string.DEFAULT_LOGIN));
		}
		return ctx.getString(R.string.DEFAULT_LOGIN);
	}

	/**
	 * A stored login or password only takes effect while TEST_INSTANCE is true.
	 */
	public void setLogin(Context ctx, String login) {
		Storage.setString(ctx, PrefsEnum.EMAIL_STORED.name(), login);
	}

	public String getPassword(Context ctx) {
		if (Storage.getBoolean(ctx, PrefsEnum.TEST_INSTANCE.name(), false)) {
			return Storage.getString(ctx, PrefsEnum.PASSWORD_STORED.name(), ctx.getString(R.string.DEFAULT_PASSWORD));
		}
		return ctx.getString(R.string.DEFAULT_PASSWORD);
	}

	public void setPassword(Context ctx, String password) {
		Storage.setString(ctx, PrefsEnum.PASSWORD_STORED.name(), password);
	}

	/**
	 * Writes the default values over the stored keys instead of removing them, so later reads
	 * return the same defaults either way.
	 */
	public void resetCredential(Context ctx) {
		Storage.setString(ctx, PrefsEnum.EMAIL_STORED.name(), ctx.getString(R.string.DEFAULT_LOGIN));
		Storage.setString(ctx, PrefsEnum.PASSWORD_STORED.name(), ctx.getString(R.string.DEFAULT_PASSWORD));
	}

}
