/*
 * Edits the settings kept in Storage: the test instance flag, the credentials, the proxy and the
 * flash. onCreate fills the widgets from Storage and wires the check and reset buttons, and
 * onPause writes every widget back through saveSettings. A login check first saves, then sends a
 * BaseRequest built from the typed credentials through RestPostLoginTask. onPostLoginTaskDone
 * stores those credentials in AppState only on a TRUE answer, and shows one of three messages for
 * TRUE, FALSE or anything else.
 */
package com.welnolin.deuxddocreader.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.welnolin.deuxddocreader.R;
import com.welnolin.deuxddocreader.bean.request.BaseRequest;
import com.welnolin.deuxddocreader.listeners.IPostLoginTaskDone;
import com.welnolin.deuxddocreader.state.AppState;
import com.welnolin.deuxddocreader.task.RestPostLoginTask;
import com.welnolin.deuxddocreader.utils.DeviceInfoUtils;
import com.welnolin.deuxddocreader.utils.FlashLightStatusEnum;
import com.welnolin.deuxddocreader.utils.PrefsEnum;
import com.welnolin.deuxddocreader.utils.Storage;

import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

/**
 * Settings screen: test instance and its credentials, proxy and flash. The settings are stored
 * when the screen is left, and before a login check, which reads them.
 */
public class ParametersActivity extends AppCompatActivity implements IPostLoginTaskDone {

	/** Radio buttons in the order of FlashLightStatusEnum's constants */
	private static final int[] FLASH_RADIOS = {R.id.radioFlashOn, R.id.radioFlashOff, R.id.radioFlashAuto};

	/**
	 * These widgets are bound in onCreate and all read back by saveSettings.
	 */
	private CheckBox testInstance;
	private EditText login;
	private EditText password;
	private CheckBox useProxy;
	private EditText proxyAddress;
	private EditText proxyPort;
	private RadioGroup flash;
	/**
	 * Threshold in lux for the sensor-driven flash; leaving it empty stores no threshold.
	 */
	private EditText flashThreshold;

	/** The credentials under check */
	private BaseRequest loginRequest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_parameters);
		setSupportActionBar(findViewById(R.id.toolbar));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		testInstance = findViewById(R.id.checkBoxTestInstance);
		login = findViewById(R.id.editTextLogin);
		password = findViewById(R.id.editTextPassword);
		useProxy = findViewById(R.id.checkBoxUseProxy);
		proxyAddress = findViewById(R.id.editTextProxyAddress);
		proxyPort = findViewById(R.id.editTextProxyPort);
		flash = findViewById(R.id.radioGroupFlash);
		flashThreshold = findViewById(R.id.editTextFlashThreshold);

		// Each setting falls back when absent: unchecked boxes, empty proxy fields, the OFF flash
		// and an empty threshold.
		testInstance.setChecked(Storage.getBoolean(this, PrefsEnum.TEST_INSTANCE.name(), false));
		// The credentials come from Storage, or from the app's default strings when none are
		// stored.
		showCredentials();
		useProxy.setChecked(Storage.getBoolean(this, PrefsEnum.USE_PROXY.name(), false));
		proxyAddress.setText(Storage.getString(this, PrefsEnum.PROXY_ADDRESS.name(), null));
		proxyPort.setText(Storage.getString(this, PrefsEnum.PROXY_PORT.name(), null));
		FlashLightStatusEnum status = FlashLightStatusEnum.valueOf(
				Storage.getString(this, PrefsEnum.FLASH_STATUS.name(), FlashLightStatusEnum.OFF.name()));
		// This relies on FLASH_RADIOS holding one id per constant in declaration order; for
		// example, the constant at ordinal 2 checks radioFlashAuto.
		flash.check(FLASH_RADIOS[status.ordinal()]);
		Double threshold = Storage.getDouble(this, PrefsEnum.FLASH_THRESHOLD.name(), null);
		// A stored 50 is shown as "50.0", the Double's own text.
		flashThreshold.setText(threshold != null ? String.valueOf(threshold) : null);

		findViewById(R.id.buttonCheckLogin).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkLogin();
			}
		});
		findViewById(R.id.buttonResetCredential).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// showCredentials rereads Storage afterwards, so the fields show whatever the
				// reset left there.
				AppState.INSTANCE.resetCredential(ParametersActivity.this);
				showCredentials();
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Saving on pause keeps the changes whenever the screen is left or hidden, without a save
		// button.
		saveSettings();
	}

	@Override
	public boolean onSupportNavigateUp() {
		onBackPressed();
		return true;
	}

	/**
	 * This is called at creation and after a reset, and it overwrites whatever was typed.
	 */
	private void showCredentials() {
		login.setText(Storage.getString(this, PrefsEnum.EMAIL_STORED.name(), getString(R.string.DEFAULT_LOGIN)));
		password.setText(Storage.getString(this, PrefsEnum.PASSWORD_STORED.name(), getString(R.string.DEFAULT_PASSWORD)));
	}

	private void saveSettings() {
		Storage.setBoolean(this, PrefsEnum.TEST_INSTANCE.name(), testInstance.isChecked());
		Storage.setBoolean(this, PrefsEnum.USE_PROXY.name(), useProxy.isChecked());
		// An empty field removes the value, so that no proxy is used
		Storage.setString(this, PrefsEnum.PROXY_ADDRESS.name(), StringUtils.trimToNull(proxyAddress.getText().toString()));
		// The same applies to the port: a blank or whitespace-only field is stored as null.
		Storage.setString(this, PrefsEnum.PROXY_PORT.name(), StringUtils.trimToNull(proxyPort.getText().toString()));
		// Only the constant whose radio is checked is written; with none checked, the previous
		// status stays.
		for (FlashLightStatusEnum status : FlashLightStatusEnum.values()) {
			if (flash.getCheckedRadioButtonId() == FLASH_RADIOS[status.ordinal()]) {
				Storage.setString(this, PrefsEnum.FLASH_STATUS.name(), status.name());
			}
		}
		// Trimming turns a blank field into null, which clears the threshold so that MainActivity
		// uses its default; " 50 " is stored as 50.0.
		String threshold = StringUtils.trimToNull(flashThreshold.getText().toString());
		Storage.setDouble(this, PrefsEnum.FLASH_THRESHOLD.name(), threshold != null ? Double.valueOf(threshold) : null);
	}

	@SuppressLint("HardwareIds")
	private void checkLogin() {
		// Saving first makes the check go where the screen points now, for example to the test
		// instance that was just ticked.
		saveSettings();
		// Kept in the field so that the callback stores exactly the credentials that were checked,
		// even if the fields change meanwhile.
		loginRequest = new BaseRequest();
		loginRequest.setLogin(login.getText().toString());
		loginRequest.setPassword(password.getText().toString());
		// The language code of the default locale, such as "fr".
		loginRequest.setLanguage(Locale.getDefault().getLanguage());
		// ANDROID_ID identifies the installation; the SuppressLint above silences the lint warning
		// about hardware ids for this read.
		loginRequest.setInstallationUid(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
		loginRequest.setClientInfo(DeviceInfoUtils.INSTANCE.getDeviceInfo());

		(new RestPostLoginTask(this, this)).execute(loginRequest);
	}

	/**
	 * In the tests a 403 answer leads to the refused message and a 500 to the unknown one.
	 */
	@Override
	public void onPostLoginTaskDone(Boolean result) {
		// Comparing with equals tolerates a null result, which falls through to the last branch.
		if (Boolean.TRUE.equals(result)) {
			// Only an accepted check stores credentials; the tests find no stored password after a
			// refused or an unknown answer.
			AppState.INSTANCE.setLogin(this, loginRequest.getLogin());
			AppState.INSTANCE.setPassword(this, loginRequest.getPassword());
			Toast.makeText(this, R.string.login_accepted, Toast.LENGTH_SHORT).show();
		} else if (Boolean.FALSE.equals(result)) {
			Toast.makeText(this, R.string.login_refused, Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this, R.string.login_unknown, Toast.LENGTH_SHORT).show();
		}
	}
}
