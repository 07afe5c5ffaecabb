/*
 * Runs readings through MainActivity and ResultActivity against FakeServer on 8080 and compares
 * the text that AppRun renders. Each case sets the check answer and, where needed, the answer of
 * the external data path built from a field value. It then asserts the status, image, pages, rows
 * and dot count, or the requests that were sent. The last case feeds ResultActivity a response
 * directly and drives its row adapter on its own.
 */
package com.welnolin.deuxddocreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.welnolin.deuxddocreader.activity.ResultActivity;
import com.welnolin.deuxddocreader.bean.response.ResultFieldV1;
import com.welnolin.deuxddocreader.bean.response.ResultPage;
import com.welnolin.deuxddocreader.bean.response.ResultResponse;
import com.welnolin.deuxddocreader.view.TwoddocFieldAdapter;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * A 2D-Doc text is checked on the server and the screen shows the verdict, the pages and the dots.
 */
@RunWith(RobolectricTestRunner.class)
public class ResultScreenTest {

	/**
	 * A sample 2D-Doc text shared with the parameters tests; only the fact that it is passed on
	 * unchanged matters.
	 */
	static final String DOC = "DC03FR000001TEST";

	@Test
	public void validDocumentShowsFieldsAndExternalPage() throws Exception {
		// The check answer has one field with the value 123, and that value selects the
		// /dyndata/123 path for the external page.
		try (FakeServer server = new FakeServer(8080)
				.answer("/2ddoc/content", 200, FakeServer.result("VALID", "40", "Numéro fiscal", "123"))
				.answer("/dyndata/123", 200, "{\"data\":[{\"id\":\"RFR\",\"label\":\"Revenu\",\"value\":\"25 000\"}]}")) {
			ResultActivity activity = AppRun.scan(DOC);
			// VALID gives the valid text and image, the external data add a second page, and two
			// pages give two dots.
			assertEquals("Statut : Document valide\nImage : valid_doc\nPage : Document\n  Numéro fiscal: 123\n"
					+ "Page : Données externes\n  Revenu: 25 000\nPoints : 2\n", AppRun.screen(activity));
			// The check is posted with the default credentials as Basic authorization.
			assertTrue(server.requests.get(0), server.requests.get(0).startsWith(
					"POST /2ddoc/content " + FakeServer.basic("lecteur:lecteur2ddoc")));
			// The body carries the reading under twoDDoc.
			assertTrue(server.requests.get(0).contains("\"twoDDoc\":\"" + DOC + "\""));
			// The external data request has no Authorization header, which prints as null.
			assertTrue(server.requests.get(1).startsWith("GET /dyndata/123 null"));

			((ViewGroup) activity.findViewById(R.id.resultPager_circular_indicator)).getChildAt(1).performClick();
			// Idling lets the page change started by the click complete before the pager is read.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(1, ((ViewPager) activity.findViewById(R.id.resultPager)).getCurrentItem());
		}
	}

	@Test
	public void statusPicksImageAndText() throws Exception {
		try (FakeServer server = new FakeServer(8080)) {
			// The field with the id CHECK_ERROR supplies the status text and is left out of the
			// page rows.
			server.answer("/2ddoc/content", 200, FakeServer.result("INVALID",
					"CHECK_ERROR", "Erreur", "Signature absente", "10", "Nom", "DUPONT"));
			// A single page gives no dots.
			assertEquals("Statut : Signature absente\nImage : false_doc\nPage : Document\n  Nom: DUPONT\nPoints : 0\n",
					AppRun.screen(AppRun.scan(DOC)));
			// NON_CONCLUSIVE shows the invalid text with the expired image.
			server.answer("/2ddoc/content", 200, FakeServer.result("NON_CONCLUSIVE", "10", "Nom", "DUPONT"));
			assertEquals("Statut : Document invalide\nImage : expired_doc\nPage : Document\n  Nom: DUPONT\nPoints : 0\n",
					AppRun.screen(AppRun.scan(DOC)));
		}
	}

	@Test
	public void refusedCheckShowsServerMessageWithoutPages() throws Exception {
		// The errorMessage of a refusal becomes the status, with no image and hidden pages.
		try (FakeServer server = new FakeServer(8080).answer("/2ddoc/content", 403,
				"{\"errorKey\":\"FORBIDDEN\",\"errorMessage\":\"Identifiants refusés\"}")) {
			assertEquals("Statut : Identifiants refusés\nImage : aucune\nPages : masquées\nPoints : 0\n",
					AppRun.screen(AppRun.scan(DOC)));
		}
	}

	@Test
	public void noServerShowsDialogWhoseCancelClosesScreen() throws Exception {
		// Nothing listens on 8080 here, so the check cannot connect.
		ResultActivity activity = AppRun.scan(DOC);
		assertTrue(AppRun.screen(activity).startsWith(
				"Dialogue : Erreur de connexion - Le serveur de vérification ne répond pas.\n"));
		// Cancelling the error dialog finishes the result screen.
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void externalDataErrorsShowOnTheirPage() throws Exception {
		// An error answer with error and message fields shows as a row on the external page.
		try (FakeServer server = new FakeServer(8080)
				.answer("/2ddoc/content", 200, FakeServer.result("VALID", "40", "Numéro fiscal", "123"))
				.answer("/dyndata/123", 404, "{\"error\":\"Introuvable\",\"message\":\"Rien pour 123\"}")) {
			// The error becomes the label and the message the value.
			assertTrue(AppRun.screen(AppRun.scan(DOC)).contains("Page : Données externes\n  Introuvable: Rien pour 123\n"));
			// A body that is not JSON gives a row labelled with the page title and a fixed
			// message.
			server.answer("/dyndata/123", 200, "pas du JSON");
			assertTrue(AppRun.screen(AppRun.scan(DOC)).contains(
					"Page : Données externes\n  Données externes: Les données externes n’ont pas pu être lues.\n"));
		}
	}

	@Test
	public void swipedPagesAndReusedRowsShowOnlyTheirOwnContent() throws Exception {
		// The screen comes from a real reading and is then handed a response directly.
		ResultActivity activity = AppRun.scan(DOC);
		ResultResponse response = new ResultResponse();
		response.setBarcodeStatus("VALID");
		for (int i = 0; i < 5; i++) {
			response.getPages().add(new ResultPage());
		}
		// Five empty pages with a VALID status.
		activity.onPost2ddocTaskDone(response);
		ViewPager pager = activity.findViewById(R.id.resultPager);
		shadowOf(Looper.getMainLooper()).idle();
		// Jumps to the last page without animation.
		pager.setCurrentItem(4, false);
		shadowOf(Looper.getMainLooper()).idle();
		// The first page, far from the current one, is no longer in the pager, so its tag cannot
		// be found.
		assertNull(pager.findViewWithTag("page_0"));

		TwoddocFieldAdapter rows = new TwoddocFieldAdapter(activity,
				Arrays.asList(new ResultFieldV1("10", "Nom", "DUPONT"), new ResultFieldV1("11", "", "X")));
		// Row 0's view is passed back as the convertView for row 1, as a list does when it
		// recycles a row.
		View row = rows.getView(1, rows.getView(0, null, pager), pager);
		// A row with an empty label shows neither label nor value, and none of row 0's text stays
		// in the reused view.
		assertEquals("", ((TextView) row.findViewById(R.id.twoddocFieldKey)).getText().toString()
				+ ((TextView) row.findViewById(R.id.twoddocFieldValue)).getText());
	}
}
