/*
 * Background POST to the server's login endpoint that checks the Basic credentials from the first
 * BaseRequest. The JSON body carries only the client info and installation id. The listener gets
 * TRUE for 200, FALSE for 403 or any exception such as a timeout, and null for every other status.
 */
package com.welnolin.deuxddocreader.task;

import android.app.Activity;
import android.util.Log;

import com.welnolin.deuxddocreader.bean.request.BaseRequest;
import com.welnolin.deuxddocreader.bean.request.Request;
import com.welnolin.deuxddocreader.listeners.IPostLoginTaskDone;
import com.welnolin.deuxddocreader.state.AppState;

import org.springframework.http.HttpBasicAuthentication;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class RestPostLoginTask extends AbstractTask<IPostLoginTaskDone, BaseRequest, Boolean> {

	public RestPostLoginTask(IPostLoginTaskDone listener, Activity activity) {
		super(listener, activity);
	}

	@Override
	protected Boolean doInBackground(BaseRequest... params) {

		String url = AppState.INSTANCE.getUrl(activity);
		// Appended without a separator, like the 2ddoc path, so the base URL must end with "/".
		url += "login";

		RestTemplate restTemplate = createRestTemplate();

		HttpHeaders headers = new HttpHeaders();
		headers.setAcceptLanguage(params[0].getLanguage());
		headers.setAuthorization(new HttpBasicAuthentication(params[0].getLogin(), params[0].getPassword()));
		headers.setContentType(MediaType.APPLICATION_JSON);

		Request request = new Request();
		request.setClientInfo(params[0].getClientInfo());
		request.setInstallationUid(params[0].getInstallationUid());

		HttpEntity<Request> requestEntity = new HttpEntity<>(request, headers);

		try {
			ResponseEntity<String> responseEntity = restTemplate.exchange(url, HttpMethod.POST, requestEntity, String.class);
			// These status checks work only because the shared error handler returns 4xx and 5xx
			// responses here instead of throwing.
			if (responseEntity.getStatusCode() == HttpStatus.OK) {
				return Boolean.TRUE;
			} else if (responseEntity.getStatusCode() == HttpStatus.FORBIDDEN) {
				return Boolean.FALSE;
			}
		} catch (Exception e) {
			Log.e("exception", "appel WS : " + e);
			return Boolean.FALSE;
		}
		// any other status code: result unknown
		return null;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// Listeners must treat null as a third outcome, distinct from a rejected login.
		listener.onPostLoginTaskDone(result);
	}

}
