/*
 * Drives the whole app under Robolectric, from a camera reading to the result screen, and renders
 * that screen as lines of text. scan fakes a camera and its permission, starts MainActivity, feeds
 * it a DataMatrix result and builds ResultActivity from the Intent that the reading started.
 * screen then idles the main looper until nothing is loading and returns describe's text. The
 * screen tests reuse scan, screen and waitFor, so they compare against this exact text format.
 */
package com.welnolin.deuxddocreader;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.welnolin.deuxddocreader.activity.MainActivity;
import com.welnolin.deuxddocreader.activity.ResultActivity;
import com.welnolin.deuxddocreader.bean.response.ResultFieldV1;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLog;

/**
 * The app's start: Robolectric plays the host and this class the camera. It starts the main
 * screen, hands it the -Dtwoddoc text as a reading, opens the result screen that the reading
 * started and prints what it shows once the server has answered.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {

	/** Bounded wait for the server's answers */
	private static final long WAIT_MILLIS = 20000;

	@Test
	public void run() throws Exception {
		// Sends Robolectric's log output, stats included, to the console along with the
		// description.
		ShadowLog.stream = System.out;
		// The description is printed once the wait ends, whether or not loading has finished.
		System.out.println(screen(scan(System.getProperty("twoddoc", ""))));
	}

	/** Starts the main screen, reads the text as the camera would and returns the result screen. */
	public static ResultActivity scan(String twoddoc) {
		// Registers camera 0 so that the scanner finds a camera to open.
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		// Granting the permission up front keeps MainActivity from requesting it on resume.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		// setup runs create, start and resume, so the single decode is already armed.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Stands in for the camera's decode: the callback receives a DataMatrix Result that
		// carries only the text.
		main.barcodeResult(new BarcodeResult(new Result(twoddoc, null, null, BarcodeFormat.DATA_MATRIX), null));
		// The started Intent is used as it is, so the result screen starts exactly as the reading
		// launched it.
		return Robolectric.buildActivity(ResultActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	/** Waits until the result screen no longer loads, and describes what it shows. */
	public static String screen(ResultActivity activity) throws InterruptedException {
		// The text that the screen shows while a request is pending.
		String loading = activity.getString(R.string.dynrequest_loading);
		waitFor(() -> {
			String text = describe(activity);
			// Done once a dialog shows, or once nothing signals loading: no loading text, no
			// unbuilt page and no visible progress bar.
			return ShadowAlertDialog.getLatestAlertDialog() != null
					|| !(text.contains(loading) || text.contains(NOT_SHOWN) || isLoading(activity));
		});
		return describe(activity);
	}

	/** Idles the main looper until the condition holds or the bounded wait ends. */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		// After 20 seconds the loop gives up and the caller describes whatever is shown, so a
		// stuck request fails an assertion instead of hanging.
		long end = System.currentTimeMillis() + WAIT_MILLIS;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			Thread.sleep(50);
			// Idling runs the work queued on the main thread, such as task callbacks, and the
			// sleep gives background requests time between checks.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * Marks a pager page whose view is not built; screen also treats it as still loading.
	 */
	private static final String NOT_SHOWN = "(page non affichée)";

	private static boolean isLoading(ResultActivity activity) {
		// The progress bar is found by its tag inside the main layout, and null means that none
		// was added.
		View progressBar = activity.findViewById(R.id.mainResultLayout).findViewWithTag("PROGRESS_BAR");
		return progressBar != null && progressBar.getVisibility() == View.VISIBLE;
	}

	private static String describe(ResultActivity activity) {
		StringBuilder out = new StringBuilder();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Only the latest dialog is described, by its title and message.
		if (dialog != null) {
			out.append("Dialogue : ").append(shadowOf(dialog).getTitle()).append(" - ")
					.append(shadowOf(dialog).getMessage()).append('\n');
		}
		TextView status = activity.findViewById(R.id.textViewStatus);
		if (status.getVisibility() == View.VISIBLE) {
			out.append("Statut : ").append(status.getText()).append('\n');
		}
		Drawable image = ((ImageView) activity.findViewById(R.id.imageViewStatus)).getDrawable();
		// The image counts only when its container is visible, and it is named after the resource
		// it came from, such as valid_doc.
		if (activity.findViewById(R.id.twoddocStatusView).getVisibility() == View.VISIBLE && image != null) {
			int id = shadowOf(image).getCreatedFromResId();
			out.append("Image : ").append(activity.getResources().getResourceEntryName(id)).append('\n');
		} else {
			out.append("Image : aucune\n");
		}
		ViewPager pager = activity.findViewById(R.id.resultPager);
		if (pager.getVisibility() == View.VISIBLE) {
			// Every page of the adapter is listed with its title, even one whose view the pager
			// has not built; such a page prints the NOT_SHOWN line.
			for (int i = 0; i < pager.getAdapter().getCount(); i++) {
				out.append("Page : ").append(pager.getAdapter().getPageTitle(i)).append('\n');
				// Page views are found by the tag "page_" followed by their index.
				View page = pager.findViewWithTag("page_" + i);
				if (page == null) {
					out.append(NOT_SHOWN).append('\n');
					continue;
				}
				ListAdapter fields = ((ListView) page.findViewById(R.id.twoddocListView)).getAdapter();
				for (int j = 0; j < fields.getCount(); j++) {
					// Each row prints as two spaces, the label, a colon and the value, for example
					// "  Revenu: 25 000".
					ResultFieldV1 field = (ResultFieldV1) fields.getItem(j);
					out.append("  ").append(field.getLabel()).append(": ").append(field.getValue()).append('\n');
				}
			}
		} else {
			out.append("Pages : masquées\n");
		}
		// The tests see one dot per page when there are several, and 0 for a single page or hidden
		// pages.
		int dots = ((ViewGroup) activity.findViewById(R.id.resultPager_circular_indicator)).getChildCount();
		return out.append("Points : ").append(dots).append('\n').toString();
	}
}
