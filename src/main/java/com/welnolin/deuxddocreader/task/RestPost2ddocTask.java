/*
 * Background POST of a scanned 2D-Doc to the server's 2ddoc/content endpoint, using the
 * credentials, language, client info and installation id from the first Check2DDocRequest. A 200
 * body is parsed into a ResultResponse, passed through overrideDynDataURL, and each page is tagged
 * with the request language and a 0-based index. A non-200 body becomes a one-page response
 * holding a CHECK_ERROR field. Any failure before a response object exists leaves the result null,
 * and that value is what the listener receives.
 */
package com.welnolin.deuxddocreader.task;

import android.app.Activity;
import android.util.Log;

import com.welnolin.deuxddocreader.bean.request.Check2DDocRequest;
import com.welnolin.deuxddocreader.bean.request.Request;
import com.welnolin.deuxddocreader.bean.response.ErrorResponse;
import com.welnolin.deuxddocreader.bean.response.ResultFieldV1;
import com.welnolin.deuxddocreader.bean.response.ResultPage;
import com.welnolin.deuxddocreader.bean.response.ResultResponse;
import com.welnolin.deuxddocreader.listeners.IPost2ddocTaskDone;
import com.welnolin.deuxddocreader.state.AppState;
import com.welnolin.deuxddocreader.utils.DynDataUtils;
import com.welnolin.deuxddocreader.utils.PrefsEnum;
import com.welnolin.deuxddocreader.utils.Storage;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.List;

import org.springframework.http.HttpBasicAuthentication;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class RestPost2ddocTask extends AbstractTask<IPost2ddocTaskDone, Check2DDocRequest, ResultResponse> {

	public RestPost2ddocTask(IPost2ddocTaskDone listener, Activity activity) {
		super(listener, activity);
	}

	@Override
	protected ResultResponse doInBackground(Check2DDocRequest... params) {

		String url = AppState.INSTANCE.getUrl(activity);
		// The path is appended without a separator, so the configured base URL has to end with
		// "/".
		url += "2ddoc/content";

		RestTemplate restTemplate = createRestTemplate();

		HttpHeaders headers = new HttpHeaders();
		headers.setAcceptLanguage(params[0].getLanguage());
		// The credentials travel as an HTTP Basic Authorization header, and the JSON body carries
		// the 2D-Doc text.
		headers.setAuthorization(new HttpBasicAuthentication(params[0].getLogin(), params[0].getPassword()));
		headers.setContentType(MediaType.APPLICATION_JSON);

		Request request = new Request();
		request.setClientInfo(params[0].getClientInfo());
		request.setInstallationUid(params[0].getInstallationUid());
		request.setTwoDDoc(params[0].getTwoDDoc());

		HttpEntity<Request> requestEntity = new HttpEntity<>(request, headers);

		ResultResponse decode = null;

		try {
			ResponseEntity<String> responseEntity = restTemplate.exchange(url, HttpMethod.POST, requestEntity, String.class);
			ObjectMapper mapper = new ObjectMapper();
			if (responseEntity.getStatusCode() == HttpStatus.OK) {
				try {
					decode = mapper.readValue(responseEntity.getBody(), ResultResponse.class);
					// The stored TEST_INSTANCE flag chooses between the "_test" and "_prod"
					// dynamic-data entries.
					decode = this.overrideDynDataURL(decode, Storage.getBoolean(activity, PrefsEnum.TEST_INSTANCE.name(), false));
					if (decode.getPages() != null) {
						// Indices follow list order, so after overrideDynDataURL the recto is 0
						// and an appended external-data page is 1, and that page also receives the
						// request language here.
						int index = 0;
						for (ResultPage resultPage : decode.getPages()) {
							resultPage.setLanguage(params[0].getLanguage());
							resultPage.setIndex(index++);
						}
					}
				} catch (Exception e) {
					// decode stays null if parsing failed, or keeps the parsed response if a later
					// step threw.
					Log.e("exception", "deserialization : " + e);
				}
			} else {
				try {
					ErrorResponse errorResponse = mapper.readValue(responseEntity.getBody(), ErrorResponse.class);
					// The server's key is replaced by the fixed CHECK_ERROR, passed as the first
					// two constructor arguments, with the server's message as the third.
					errorResponse.setErrorKey("CHECK_ERROR");
					decode = new ResultResponse();
					ResultPage resultPage = new ResultPage();
					resultPage.setIndex(0);
					resultPage.setFields(new ArrayList<ResultFieldV1>());
					resultPage.getFields().add(new ResultFieldV1(errorResponse.getErrorKey(), errorResponse.getErrorKey(), errorResponse.getErrorMessage()));
					// If getPages() is null here, the exception is caught and logged, and a
					// response with no pages is returned.
					decode.getPages().add(resultPage);
				} catch (Exception e) {
					Log.e("exception", "deserialization : " + e);
				}
			}

		} catch (Exception e) {
			Log.e("exception", "appel WS : " + e);
		}
		return decode;
	}

	@Override
	protected void onPostExecute(ResultResponse resultResponse) {
		listener.onPost2ddocTaskDone(resultResponse);
	}


	/**
	 * Returns decode unchanged when DynDataUtils reports no dynamic-data configuration. Otherwise
	 * it keeps only page 0, looks up the entry keyed by the document type plus "_test" or "_prod",
	 * and tries the entry's ids in order. The first id that matches a recto field with a non-null
	 * value is formatted into the entry's URL template. For example, type "04" with test false
	 * gives the key "04_prod". An empty or null page list makes get(0) throw, which the caller's
	 * catch logs.
	 */
	private ResultResponse overrideDynDataURL(ResultResponse decode, boolean test) {

		if (!DynDataUtils.INSTANCE.dynDataExist()) {
			return decode;
		}
		// keep only the first page, then append an external data page when a matching field is found
		ResultPage recto = decode.getPages().get(0);
		decode.getPages().clear();
		decode.getPages().add(recto);
		DynDataUtils.DynamicDocumentType doc = DynDataUtils.INSTANCE.get(decode.getDocumentType() + (test ? "_test" : "_prod"));
		String url = null;
		if (doc != null) {
			// The loop stops at the first id that yields a URL, so earlier ids take precedence.
			for (int i = 0; i < doc.getIds().size() && url == null; i++) {
				String id = doc.getIds().get(i);
				String value = getFieldValue(recto.getFields(), id);
				if (value != null) {
					url = String.format(doc.getUrl(), value);
				}
			}
		}

		if (url != null) {
			ResultPage page = new ResultPage();
			page.setUrl(url);
			page.setLanguage(recto.getLanguage());
			// Only the exact language "en_US" gets the English title; any other value, including
			// null, gets the French one.
			page.setTitle("en_US".equals(recto.getLanguage()) ? "External data" : "Donn\u00e9es externes");
			decode.getPages().add(page);
		}

		return decode;
	}

	/**
	 * Linear search that returns the value of the first field whose id equals the given id, or
	 * null if none does. A matching field with a null value also returns null, so the caller moves
	 * on to the next id.
	 */
	private String getFieldValue(List<ResultFieldV1> fields, String id) {
		for (ResultFieldV1 field : fields) {
			if (field.getId().equals(id)) {
				return field.getValue();
			}
		}
		return null;
	}

}
