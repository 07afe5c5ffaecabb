/*
 * Checks MainActivity under Robolectric without a server: the stats and navigation of a reading,
 * the torch under the ON and AUTO flash settings, and the routes of the menu. torch builds the
 * screen in two steps so that a torch listener is on the scanner before resume sets the torch. It
 * returns the list that listener fills, which keeps growing as sensor events arrive.
 */
package com.welnolin.deuxddocreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.welnolin.deuxddocreader.activity.InformationsActivity;
import com.welnolin.deuxddocreader.activity.MainActivity;
import com.welnolin.deuxddocreader.activity.ParametersActivity;
import com.welnolin.deuxddocreader.activity.ResultActivity;
import com.welnolin.deuxddocreader.state.AppState;
import com.welnolin.deuxddocreader.utils.PrefsEnum;
import com.welnolin.deuxddocreader.utils.Storage;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;

/**
 * The app starts, the camera's reading opens the result screen, the torch follows the flash
 * setting and the menu opens the other screens.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	@Test
	public void readingOpensResultScreenOnItsText() {
		// No camera is registered here; the reading is fed straight to the callback.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.barcodeResult(new BarcodeResult(new Result("DC03TEXTE", null, null, BarcodeFormat.DATA_MATRIX), null));

		// Stats are checked through their log lines under the Answers tag, in the order they were
		// sent.
		List<ShadowLog.LogItem> stats = ShadowLog.getLogsForTag("Answers");
		// onCreate sends this stat before onResume sends the camera one.
		assertEquals("Start Page {}", stats.get(0).msg);
		assertEquals("Start Camera {}", stats.get(1).msg);
		// The scanning time varies between runs, so only the prefix is compared.
		assertTrue(stats.get(2).msg.startsWith("Barcode success {Scanning time="));
		assertEquals(ResultActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// The text of the reading is kept in AppState.
		assertEquals("DC03TEXTE", AppState.INSTANCE.getTwoDDoc());
	}

	@Test
	public void torchFollowsFlashSetting() {
		Context context = RuntimeEnvironment.getApplication();
		// ON turns the torch on once, at resume.
		assertEquals(List.of("on"), torch(context, "ON"));

		// A threshold of 50 lux, stored before the AUTO start so that onResume reads it.
		Storage.setDouble(context, PrefsEnum.FLASH_THRESHOLD.name(), 50.0);
		SensorManager sensors = context.getSystemService(SensorManager.class);
		Sensor light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
		// Adding a light sensor makes getDefaultSensor return it, so the AUTO branch subscribes.
		shadowOf(sensors).addSensor(light);
		List<String> states = torch(context, "AUTO");
		// 10 lux is under 50 and turns the torch on, while 200 turns it off; the AUTO resume sets
		// no torch state of its own.
		for (float lux : new float[]{10, 200}) {
			shadowOf(sensors).sendSensorEventToListeners(
					SensorEventBuilder.newBuilder().setSensor(light).setValues(new float[]{lux}).build());
		}
		assertEquals(List.of("on", "off"), states);
	}

	/** Starts the main screen under the flash status and returns the torch's states, as they change. */
	private static List<String> torch(Context context, String flashStatus) {
		// Stored before creation, because MainActivity reads the status in onResume.
		Storage.setString(context, PrefsEnum.FLASH_STATUS.name(), flashStatus);
		// Only create runs here, so the torch listener is set before onResume changes the torch.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
		List<String> states = new ArrayList<>();
		((DecoratedBarcodeView) controller.get().findViewById(R.id.barcodeScanner)).setTorchListener(
				new DecoratedBarcodeView.TorchListener() {
					@Override
					public void onTorchOn() {
						states.add("on");
					}

					@Override
					public void onTorchOff() {
						states.add("off");
					}
				});
		// Resume applies the flash setting, and the returned list keeps collecting later changes.
		controller.start().resume();
		return states;
	}

	@Test
	public void menuOpensInformationsAndParameters() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The shared menu handler starts the informations screen.
		shadowOf(main).clickMenuItem(R.id.itemInformations);
		InformationsActivity informations = Robolectric.buildActivity(InformationsActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		assertEquals(main.getString(R.string.informations_text),
				((TextView) informations.findViewById(R.id.textViewInformations)).getText().toString());
		// The up arrow goes through onSupportNavigateUp, which goes back and finishes the screen.
		shadowOf(informations).clickMenuItem(android.R.id.home);
		assertTrue(informations.isFinishing());

		shadowOf(main).clickMenuItem(R.id.itemParameters);
		// Only the started component is checked here; the parameters screen has its own test.
		assertEquals(ParametersActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
