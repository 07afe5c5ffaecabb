/*
 * Runs the camera as a decoder for DataMatrix only, takes one reading per resume and keeps its
 * text in the shared AppState before it opens the result screen. On each resume the camera
 * permission is requested if it is missing, the scanner is resumed, a single decode is armed and
 * the torch is set from the stored flash status. ON and OFF set the torch directly; any other
 * status subscribes to the light sensor, whose readings switch the torch against a threshold. On
 * pause the scanner stops and the listener is dropped, so every resume starts again from the
 * stored settings.
 */
package com.welnolin.deuxddocreader.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.zxing.BarcodeFormat;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.DefaultDecoderFactory;
import com.welnolin.deuxddocreader.R;
import com.welnolin.deuxddocreader.service.AnswersService;
import com.welnolin.deuxddocreader.state.AppState;
import com.welnolin.deuxddocreader.utils.DynDataUtils;
import com.welnolin.deuxddocreader.utils.FlashLightStatusEnum;
import com.welnolin.deuxddocreader.utils.PrefsEnum;
import com.welnolin.deuxddocreader.utils.Storage;

import java.util.Collections;

/**
 * Start screen: the camera reads a 2D-Doc DataMatrix and the reading opens the result screen.
 */
public class MainActivity extends AppCompatActivity implements BarcodeCallback, SensorEventListener {

	/** Light in lux under which the AUTO flash turns the torch on, when no threshold is set */
	public static final double DEFAULT_FLASH_THRESHOLD = 20.0;

	/**
	 * Scanner view, given the DataMatrix-only decoder in onCreate and resumed and paused together
	 * with the activity.
	 */
	private DecoratedBarcodeView barcodeView;

	private SensorManager sensorManager;

	/**
	 * Lux threshold for the sensor-driven torch, read again on every resume; a reading below it
	 * turns the torch on.
	 */
	private double flashThreshold;

	/**
	 * Wall-clock time at which the last decode was armed, used to report how long the next reading
	 * took.
	 */
	private long cameraStartTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AnswersService.initCrashlytics(this);
		setContentView(R.layout.activity_main);
		setSupportActionBar(findViewById(R.id.toolbar));
		barcodeView = findViewById(R.id.barcodeScanner);
		// Limiting the decoder to DATA_MATRIX keeps barcodes of other formats from producing a
		// reading.
		barcodeView.getBarcodeView().setDecoderFactory(
				new DefaultDecoderFactory(Collections.singletonList(BarcodeFormat.DATA_MATRIX)));
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

		DynDataUtils.INSTANCE.load(this);
		AnswersService.sendStatFromStartView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			// The request is asynchronous, so the steps below run before the user has answered.
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 0);
		}
		barcodeView.resume();
		// decodeSingle delivers at most one reading to barcodeResult; the next one is armed only
		// on a later resume, such as on returning from the result screen.
		barcodeView.decodeSingle(this);
		AnswersService.sendStatFromStartCamera();
		cameraStartTime = System.currentTimeMillis();

		// A missing status falls back to OFF, and valueOf throws on a stored name that matches no
		// constant.
		FlashLightStatusEnum flash = FlashLightStatusEnum.valueOf(
				Storage.getString(this, PrefsEnum.FLASH_STATUS.name(), FlashLightStatusEnum.OFF.name()));
		if (flash == FlashLightStatusEnum.ON) {
			barcodeView.setTorchOn();
		} else if (flash == FlashLightStatusEnum.OFF) {
			barcodeView.setTorchOff();
		} else {
			// An emptied threshold field is stored as null
			Double threshold = Storage.getDouble(this, PrefsEnum.FLASH_THRESHOLD.name(), DEFAULT_FLASH_THRESHOLD);
			// A stored 50.0 gives 50.0; a cleared field, stored as null, gives 20.0.
			flashThreshold = threshold != null ? threshold : DEFAULT_FLASH_THRESHOLD;
			Sensor light = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
			if (light != null) {
				// Without a light sensor nothing is registered, and the torch stays as the scanner
				// left it.
				sensorManager.registerListener(this, light, SensorManager.SENSOR_DELAY_NORMAL);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		barcodeView.pause();
		// This pairs with the registration in onResume, so no torch changes arrive while paused
		// and repeated resumes never stack listeners.
		sensorManager.unregisterListener(this);
	}

	@Override
	public void barcodeResult(BarcodeResult result) {
		// The time from arming the decode to this reading, in milliseconds.
		AnswersService.sendStatFromBarcodeSuccess(System.currentTimeMillis() - cameraStartTime);
		// The text is kept in AppState, and the Intent built below carries no extra.
		AppState.INSTANCE.setTwoDDoc(result.getText());
		startActivity(new Intent().setClass(this, ResultActivity.class));
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// values[0] is the illuminance in lux. With the threshold 20, a reading of 10 turns the
		// torch on and 20 or more turns it off; every event sends the state again.
		if (event.values[0] < flashThreshold) {
			barcodeView.setTorchOn();
		} else {
			barcodeView.setTorchOff();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The shared handler opens the screen for the item, and the call to super keeps the
		// default handling.
		ResultActivity.openMenuScreen(this, item);
		return super.onOptionsItemSelected(item);
	}
}
