/*
 * Base for the AsyncTasks that call the REST server: each subclass builds a RestTemplate with
 * createRestTemplate inside doInBackground and hands its result to listener in onPostExecute.
 * Every template gets 10-second connect and read timeouts, an optional HTTP proxy taken from
 * stored preferences, and an error handler that never flags a response. Because of that handler,
 * non-2xx answers come back as ResponseEntity objects whose status the subclasses test, instead of
 * being thrown as exceptions. The listener and activity are fixed at construction and shared by
 * the background and UI-thread steps.
 */
package com.welnolin.deuxddocreader.task;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.welnolin.deuxddocreader.utils.PrefsEnum;
import com.welnolin.deuxddocreader.utils.Storage;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.springframework.http.client.ClientHttpResponse;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.ResponseErrorHandler;
import org.springframework.web.client.RestTemplate;

/**
 * T is the listener type, U the doInBackground argument type and V the result passed to
 * onPostExecute.
 */
public abstract class AbstractTask<T, U, V> extends AsyncTask<U, Void, V> {

	private static final String TAG = "AbstractTask";

	T listener;

	protected Activity activity;

	private TrustManager[] trustManagers;

	AbstractTask(T listener, Activity activity) {
		this.listener = listener;
		this.activity = activity;
	}

	/**
	 * The proxy is set only when USE_PROXY is true and both address and port are stored. A port
	 * string that is not a number makes Integer.parseInt throw NumberFormatException out of
	 * createRestTemplate.
	 */
	private void setProxy(SimpleClientHttpRequestFactory requestFactory) {
		boolean proxy = Storage.getBoolean(activity, PrefsEnum.USE_PROXY.name(), false);
		String address = Storage.getString(activity, PrefsEnum.PROXY_ADDRESS.name(), null);
		String port = Storage.getString(activity, PrefsEnum.PROXY_PORT.name(), null);
		if (proxy && address != null && port != null) {
			requestFactory.setProxy(new Proxy(
					Proxy.Type.HTTP,
					new InetSocketAddress(
							address,
							Integer.parseInt(port)
					)));
		}


	}

	RestTemplate createRestTemplate() {

		allowAllSSL();
		SimpleClientHttpRequestFactory requestFactory = new SimpleClientHttpRequestFactory();
		// Both values are milliseconds, so each timeout is ten seconds.
		requestFactory.setConnectTimeout(10000);
		requestFactory.setReadTimeout(10000);
		setProxy(requestFactory);
		RestTemplate template = new RestTemplate();
		// The tasks read the answers as strings and write the requests as JSON
		template.getMessageConverters().add(new StringHttpMessageConverter());
		template.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
		template.setRequestFactory(requestFactory);
		// Subclasses rely on this handler to read 4xx and 5xx status codes from the returned
		// ResponseEntity.
		template.setErrorHandler(new MyResponseErrorHandler());
		return template;
	}

	private void allowAllSSL() {
		HttpsURLConnection.setDefaultHostnameVerifier(new AllowAllHostnameVerifier());

		SSLContext context = null;

		initTrustManager();
		try {
			context = SSLContext.getInstance("TLS");
			context.init(null, trustManagers, new SecureRandom());
		} catch (GeneralSecurityException e) {
			Log.e(TAG, "Impossible d'initialiser le trustManager");
		}
		if (context != null) {
			HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
		} else {
			Log.e(TAG, "Impossible d'initialiser le trustManager : context == NULL");
		}
	}

	private void initTrustManager() {
		if (trustManagers == null) {
			try {
				// Créer une trustmanager qui ne vérifie aucun certificat
				trustManagers = new TrustManager[]{new X509TrustManager() {
					@Override
					public void checkClientTrusted(
							X509Certificate[] certs, String authType) throws CertificateException {
					}

					@Override
					public void checkServerTrusted(
							X509Certificate[] certs, String authType) throws CertificateException {
					}

					@Override
					public X509Certificate[] getAcceptedIssuers() {
						return new X509Certificate[]{};
					}
				}
				};
			} catch (Exception e) {
				Log.e(TAG, "Impossible d'initialiser le trustManager");
			}
		}
	}

	private class AllowAllHostnameVerifier implements HostnameVerifier {

		@Override
		public boolean verify(String hostname, SSLSession session) {
			return true;
		}

	}

	/**
	 * hasError always returns false, so RestTemplate never calls handleError and every status code
	 * reaches the caller.
	 */
	protected class MyResponseErrorHandler implements ResponseErrorHandler {

		@Override
		public boolean hasError(ClientHttpResponse response) throws IOException {
			return false;
		}

		@Override
		public void handleError(ClientHttpResponse response) throws IOException {
		}

	}

}
