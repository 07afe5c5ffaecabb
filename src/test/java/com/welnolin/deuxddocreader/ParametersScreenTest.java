/*
 * Drives ParametersActivity against FakeServer: the message and stored credentials of a login
 * check, the reset to defaults, and settings that survive a restart and are then used by a
 * reading. checkLogin types the credentials, clicks the check button and waits until the total
 * number of toasts reaches the given count, so counts run from the start of each test. The
 * readings go through AppRun, so the settings saved here steer the requests of the result screen.
 */
package com.welnolin.deuxddocreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;

import com.welnolin.deuxddocreader.activity.ParametersActivity;
import com.welnolin.deuxddocreader.utils.PrefsEnum;
import com.welnolin.deuxddocreader.utils.Storage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The test instance with credentials that the server accepted, the proxy and the flash settings.
 */
@RunWith(RobolectricTestRunner.class)
public class ParametersScreenTest {

	@Test
	public void acceptedTestCredentialsServeTheNextCheck() throws Exception {
		// With the test instance ticked, the login and check paths get the /test prefix.
		try (FakeServer server = new FakeServer(8080).answer("/test/login", 200, "")
				.answer("/test/2ddoc/content", 200, FakeServer.result("VALID", "40", "Numéro fiscal", "123"))) {
			ParametersActivity parameters = Robolectric.buildActivity(ParametersActivity.class).setup().get();
			((CheckBox) parameters.findViewById(R.id.checkBoxTestInstance)).setChecked(true);
			// Acceptance here is a 200 answer with an empty body.
			assertEquals(parameters.getString(R.string.login_accepted), checkLogin(parameters, "testeur", "test2ddoc", 1));
			// The typed credentials are sent as Basic authorization.
			assertTrue(server.requests.get(0).startsWith("POST /test/login " + FakeServer.basic("testeur:test2ddoc")));

			// The reading after an accepted check uses the stored credentials and the test prefix.
			AppRun.screen(AppRun.scan(ResultScreenTest.DOC));
			assertTrue(server.requests.get(1).startsWith("POST /test/2ddoc/content " + FakeServer.basic("testeur:test2ddoc")));
			// The external data path is also prefixed and ends with the field value 123.
			assertTrue(server.requests.get(2).startsWith("GET /test/dyndata/123"));
		}
	}

	@Test
	public void refusedOrUnknownAnswerStoresNothingAndResetRestoresDefaults() throws Exception {
		// Without the test instance the paths have no prefix, and a 403 gives the refused message.
		try (FakeServer server = new FakeServer(8080).answer("/login", 403, "")) {
			ParametersActivity parameters = Robolectric.buildActivity(ParametersActivity.class).setup().get();
			assertEquals(parameters.getString(R.string.login_refused), checkLogin(parameters, "lecteur", "mauvais", 1));
			// This replaces the answer for the same path, and a 500 gives the unknown message.
			server.answer("/login", 500, "");
			// The second check shows the second toast of the test, hence the count 2.
			assertEquals(parameters.getString(R.string.login_unknown), checkLogin(parameters, "lecteur", "mauvais", 2));
			// Neither answer stored a password.
			assertNull(Storage.getString(parameters, PrefsEnum.PASSWORD_STORED.name(), null));

			// The reset brings back the default password, both in the field and in Storage.
			parameters.findViewById(R.id.buttonResetCredential).performClick();
			assertEquals("lecteur2ddoc", ((EditText) parameters.findViewById(R.id.editTextPassword)).getText().toString());
			assertEquals("lecteur2ddoc", Storage.getString(parameters, PrefsEnum.PASSWORD_STORED.name(), null));
		}
	}

	/** Types the credentials, checks them and returns the message shown. */
	private static String checkLogin(ParametersActivity parameters, String login, String password, int toasts)
			throws InterruptedException {
		((EditText) parameters.findViewById(R.id.editTextLogin)).setText(login);
		((EditText) parameters.findViewById(R.id.editTextPassword)).setText(password);
		// The click saves the settings and starts the asynchronous check.
		parameters.findViewById(R.id.buttonCheckLogin).performClick();
		// Waits until the toast total reaches the expected count, or until the bounded wait ends.
		AppRun.waitFor(() -> ShadowToast.shownToastCount() == toasts);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void proxyAndFlashAreKeptAndUsed() throws Exception {
		// setup leaves the screen resumed, so the pause below is what saves the edits.
		ActivityController<ParametersActivity> controller = Robolectric.buildActivity(ParametersActivity.class).setup();
		ParametersActivity parameters = controller.get();
		((CheckBox) parameters.findViewById(R.id.checkBoxUseProxy)).setChecked(true);
		((EditText) parameters.findViewById(R.id.editTextProxyAddress)).setText("localhost");
		((EditText) parameters.findViewById(R.id.editTextProxyPort)).setText("8081");
		((RadioButton) parameters.findViewById(R.id.radioFlashAuto)).setChecked(true);
		((EditText) parameters.findViewById(R.id.editTextFlashThreshold)).setText("50");
		// Pausing saves the settings; the screen built next is a new instance that reads them from
		// Storage.
		controller.pause().stop().destroy();

		parameters = Robolectric.buildActivity(ParametersActivity.class).setup().get();
		assertTrue(((CheckBox) parameters.findViewById(R.id.checkBoxUseProxy)).isChecked());
		assertEquals("localhost", ((EditText) parameters.findViewById(R.id.editTextProxyAddress)).getText().toString());
		assertEquals("8081", ((EditText) parameters.findViewById(R.id.editTextProxyPort)).getText().toString());
		assertTrue(((RadioButton) parameters.findViewById(R.id.radioFlashAuto)).isChecked());
		// The threshold comes back as the text of the stored Double, so 50 becomes 50.0.
		assertEquals("50.0", ((EditText) parameters.findViewById(R.id.editTextFlashThreshold)).getText().toString());

		// A fake proxy on 8081 with no answers: each request gets a 404 but is still recorded.
		try (FakeServer proxy = new FakeServer(8081)) {
			AppRun.screen(AppRun.scan(ResultScreenTest.DOC));
			// Through the proxy, the request line carries the absolute url of the default server
			// on 8080.
			assertTrue(proxy.requests.get(0), proxy.requests.get(0).startsWith("POST http://localhost:8080/2ddoc/content "));
		}
	}
}
