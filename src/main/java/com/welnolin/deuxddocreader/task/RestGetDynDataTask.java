/*
 * Background GET that fills the external-data page appended by RestPost2ddocTask, using the page's
 * url and sending its language as Accept-Language. A 200 body is parsed as DynDataResult and its
 * data replaces the page fields. Any other status is parsed as DynErrorResult, whose single field
 * replaces the list. A null url or any exception hands the page to DynDataUtils for its generic
 * error content. After a parsed response the url is set to null, and the page object itself is
 * returned to the listener.
 */
package com.welnolin.deuxddocreader.task;

import android.app.Activity;
import android.util.Log;

import com.welnolin.deuxddocreader.bean.request.Request;
import com.welnolin.deuxddocreader.bean.response.DynDataResult;
import com.welnolin.deuxddocreader.bean.response.DynErrorResult;
import com.welnolin.deuxddocreader.bean.response.ResultPage;
import com.welnolin.deuxddocreader.listeners.IGetDynDataTaskDone;
import com.welnolin.deuxddocreader.utils.DynDataUtils;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class RestGetDynDataTask extends AbstractTask<IGetDynDataTaskDone, ResultPage, ResultPage> {

	public RestGetDynDataTask(IGetDynDataTaskDone listener, Activity activity) {
		super(listener, activity);
	}

	@Override
	protected ResultPage doInBackground(ResultPage... pages) {

		// Only the first argument is processed; any further pages are ignored.
		ResultPage page = pages[0];
		if (page.getUrl() == null) {
			return DynDataUtils.INSTANCE.setDynDataGenericError(page);
		}
		String url = page.getUrl();

		RestTemplate restTemplate = createRestTemplate();
		// createRestTemplate has already installed the same kind of handler, so this replaces it
		// with an equivalent one.
		restTemplate.setErrorHandler(new MyResponseErrorHandler());
		HttpHeaders headers = new HttpHeaders();
		headers.setAcceptLanguage(page.getLanguage());
		// The GET carries an empty Request entity with an explicit zero Content-Length header.
		headers.setContentLength(0L);

		Request request = new Request();
		HttpEntity<Request> requestEntity = new HttpEntity<>(request, headers);

		try {
			Log.d("dyndata", "appel url dyndata: " + url);
			ResponseEntity<String> responseEntity = restTemplate.exchange(url, HttpMethod.GET, requestEntity, String.class);
			ObjectMapper mapper = new ObjectMapper();
			if (responseEntity.getStatusCode() == HttpStatus.OK) {
				DynDataResult res = mapper.readValue(responseEntity.getBody(), DynDataResult.class);
				page.setUrl(null);
				page.setFields(res.getData());
			} else {
				DynErrorResult res = mapper.readValue(responseEntity.getBody(), DynErrorResult.class);
				// If getFields() returns null, the NullPointerException lands in the catch below
				// and the generic error page is returned instead.
				page.getFields().clear();
				page.getFields().add(res.toResultField());
			}
			page.setUrl(null);
		} catch (Exception e) {
			Log.e("exception", "appel WS : " + e);
			page = DynDataUtils.INSTANCE.setDynDataGenericError(page);
		}
		return page;
	}

	@Override
	protected void onPostExecute(ResultPage resultPage) {
		// Runs on the UI thread, so the listener can update views directly.
		listener.onGetDynDataTaskDone(resultPage);
	}

}
