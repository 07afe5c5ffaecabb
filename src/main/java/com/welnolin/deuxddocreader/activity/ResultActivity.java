/*
 * Shows the server's verdict on a scanned 2D-Doc. On creation it builds a check request from
 * AppState and device data, posts it with RestPost2ddocTask and shows a spinner.
 * onPost2ddocTaskDone shows the status image and label and stores the response in AppState. It
 * then starts a RestGetDynDataTask for each page that has a URL and gives the pager an adapter
 * over the response's pages. Each dynamic-data result comes back through onGetDynDataTaskDone,
 * which refills that page's table. A null response opens a connection error dialog, and cancelling
 * it closes the screen.
 */
package com.welnolin.deuxddocreader.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.welnolin.deuxddocreader.R;
import com.welnolin.deuxddocreader.bean.request.Check2DDocRequest;
import com.welnolin.deuxddocreader.bean.response.ErrorResponse;
import com.welnolin.deuxddocreader.bean.response.ResultFieldV1;
import com.welnolin.deuxddocreader.bean.response.ResultPage;
import com.welnolin.deuxddocreader.bean.response.ResultResponse;
import com.welnolin.deuxddocreader.listeners.IGetDynDataTaskDone;
import com.welnolin.deuxddocreader.listeners.IPost2ddocTaskDone;
import com.welnolin.deuxddocreader.state.AppState;
import com.welnolin.deuxddocreader.task.RestGetDynDataTask;
import com.welnolin.deuxddocreader.task.RestPost2ddocTask;
import com.welnolin.deuxddocreader.utils.DeviceInfoUtils;
import com.welnolin.deuxddocreader.view.MyPagerAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class ResultActivity extends AppCompatActivity implements IPost2ddocTaskDone,
		IGetDynDataTaskDone, ViewPager.OnPageChangeListener {

	/**
	 * Maps a barcode status from the server to a drawable name; displayImageStatus uses
	 * "expired_doc" for any status not listed here.
	 */
	public static Map<String, String> mapImageStatus = new HashMap<>();
	static {
		mapImageStatus.put("VALID", "valid_doc");
		mapImageStatus.put("INVALID", "false_doc");
		mapImageStatus.put("NON_CONCLUSIVE", "expired_doc");
	}

	private ViewPager mPager;

	private ProgressBar progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_result);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		Toolbar toolbar = findViewById(R.id.toolbar);
		if (toolbar != null) {
			setSupportActionBar(toolbar);
			getSupportActionBar().setDisplayShowTitleEnabled(true);
			toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
			
			// Click on the toolbar icon
			toolbar.setNavigationOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
		}

		// Instantiate a ViewPager and a PagerAdapter.
		mPager = findViewById(R.id.resultPager);
		// Keeps up to three pages on each side attached to the pager, so more page views remain
		// findable by tag when dynamic data arrives.
		mPager.setOffscreenPageLimit(3);
		// Starts with an empty page list; a real adapter replaces it once the response arrives.
		mPager.setAdapter(new MyPagerAdapter(this, new ArrayList<ResultPage>()));
		mPager.addOnPageChangeListener(this);

		sendRequest();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@SuppressLint("HardwareIds")
	private void sendRequest() {
		// Sends the scanned code held in AppState, the device language code (for example "fr"),
		// the stored login and password, the ANDROID_ID and the device info list.
		Check2DDocRequest request = new Check2DDocRequest();
		request.setTwoDDoc(AppState.INSTANCE.getTwoDDoc());
		request.setLanguage(Locale.getDefault().getLanguage());
		request.setLogin(AppState.INSTANCE.getLogin(this));
		request.setPassword(AppState.INSTANCE.getPassword(this));
		request.setInstallationUid(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
		request.setClientInfo(DeviceInfoUtils.INSTANCE.getDeviceInfo());

		(new RestPost2ddocTask(this, this)).execute(request);
		// The spinner is added after the task starts and is hidden in onPost2ddocTaskDone.
		showProgressBar();
	}

	/**
	 * Call when the task is done
	 * 
	 * @param response
	 *            Result from the request
	 */
	@Override
	public void onPost2ddocTaskDone(ResultResponse response) {
		// Hidden first, whatever the outcome, because the error path ends in a dialog.
		hideProgressBar();
		if (response != null) {
			displayImageStatus(response.getBarcodeStatus());
			// Must be stored before updateCircularIndicator, which counts pages through AppState
			// rather than through the adapter.
			AppState.INSTANCE.setResponse(response);
			// May remove the CHECK_ERROR field from the first page, and runs before the adapter is
			// built so that field never reaches the table.
			displayLabelStatus(response);

			// Each page with a URL gets a placeholder "loading" field and its own fetch task;
			// pages without a URL are shown as received.
			for (ResultPage page : response.getPages()) {
				if (page.getUrl() != null) {
					ResultFieldV1 loadingField = new ResultFieldV1();
					loadingField.setLabel(getResources().getString(R.string.dynrequest_loading));
					page.getFields().add(loadingField);

					(new RestGetDynDataTask(this, this)).execute(page);
				}
			}

			// Setting a new adapter rebuilds every page from this list, which is the same list
			// object held in AppState.
			mPager.setAdapter(new MyPagerAdapter(this, response.getPages()));
			updateCircularIndicator();
		} else {
			// A null response is treated as a connection failure and reported with local strings.
			ErrorResponse error = new ErrorResponse();
			error.setErrorKey(getResources().getString(R.string.error_connection_title));
			error.setErrorMessage(getResources().getString(R.string.error_connection_message));
			displayError(error);
		}
	}

	@Override
	public void onGetDynDataTaskDone(ResultPage page) {
		// add informations to the table
		ViewGroup content = mPager.findViewWithTag("page_" + page.getIndex());
		MyPagerAdapter pagerAdapter = (MyPagerAdapter) mPager.getAdapter();
		pagerAdapter.setTableData(content, page.getFields());
	}

	private void displayError(ErrorResponse error) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(error.getErrorMessage());
		builder.setTitle(error.getErrorKey());
		builder.setCancelable(true);
		// setCancelable(true) lets back or an outside touch cancel the dialog, and cancelling
		// finishes this activity.
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	private void displayLabelStatus(ResultResponse response) {
        TextView statusText = findViewById(R.id.textViewStatus);
        statusText.setVisibility(View.VISIBLE);

        mPager.setVisibility(View.VISIBLE);

        // Any status other than "VALID", null included, takes this branch. It reads the first
        // page, so the response must hold at least one page.
        if (!StringUtils.equals(response.getBarcodeStatus(), "VALID")) {
            // We remove the check error if it is contained inside the fields
            List<ResultFieldV1> fields = response.getPages().get(0).getFields();

            // The default text is used unless a CHECK_ERROR field exists; then its value becomes
            // the label and the field is removed. For fields [CHECK_ERROR], index is 0, the list
            // becomes empty, and the pager is hidden.
            String statusTextValue = getString(R.string.twoddoc_invalid);
            int index = -1;
            for (int i = 0; i < fields.size(); i++) {
                if ("CHECK_ERROR".equals(fields.get(i).getId())) {
                    index = i;
                    statusTextValue = fields.get(i).getValue();
                    break;
                }
            }
            if (index != -1) {
                fields.remove(fields.get(index));
                if (fields.size() == 0) {
                    mPager.setVisibility(View.GONE);
                }
            }

            statusText.setText(statusTextValue);
        } else {
            statusText.setText(getString(R.string.twoddoc_valid));
        }
    }
	
	/**
	 * Display the image for the given status
	 * 
	 * @param status
	 *            Status value
	 */
	private void displayImageStatus(String status) {
		// We update the barcode status image
		if (status != null) {
			ImageView imageResult = findViewById(R.id.imageViewStatus);
			findViewById(R.id.twoddocStatusView).setVisibility(View.VISIBLE);
			imageResult.setVisibility(View.VISIBLE);

			Context context = imageResult.getContext();
			String statusImg = mapImageStatus.get(status);
			if (statusImg == null) {
				statusImg = "expired_doc";
			}

			// Resolves the drawable by name at runtime: "INVALID" gives "false_doc", the id of
			// that drawable in this package.
			int id = context.getResources().getIdentifier(statusImg, "drawable", context.getPackageName());
			imageResult.setImageResource(id);
		} else {
			// With no status, the whole status area is hidden.
			findViewById(R.id.twoddocStatusView).setVisibility(View.GONE);
		}
	}

	private void showProgressBar() {
		// A new spinner is created on each call and centred in the main layout.
		progressBar = new ProgressBar(this);
		progressBar.setTag("PROGRESS_BAR");
		progressBar.setIndeterminate(true);
		progressBar.setVisibility(View.VISIBLE);
		progressBar.getIndeterminateDrawable().setColorFilter(Color.RED, PorterDuff.Mode.SRC_IN);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, 
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		progressBar.setLayoutParams(params);

		RelativeLayout mainLayout = findViewById(R.id.mainResultLayout);
		mainLayout.addView(progressBar);
	}

	private void hideProgressBar() {
		if (progressBar != null) {
			// The spinner is made invisible and the field is cleared, so a second call does
			// nothing.
			progressBar.setVisibility(View.INVISIBLE);
			progressBar = null;
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		updateCircularIndicator();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	private void updateCircularIndicator() {
		// add the circular indicator to the layout
		LinearLayout circularIndicator = findViewById(R.id.resultPager_circular_indicator);
		// Old dots are cleared before rebuilding, so each page change redraws the row from
		// scratch. With three pages and item 1 current, the dots are unselected, selected,
		// unselected.
		circularIndicator.removeAllViews();

		int size = AppState.INSTANCE.getResponse().getPages().size();

		if (size == 1) {
			// no dot
			return;
		}

		// Each dot gets half of padding_form on every side.
		int dotPadding = getResources().getDimensionPixelSize(R.dimen.padding_form) / 2; 
		for (int i = 0; i < AppState.INSTANCE.getResponse().getPages().size(); i++) {
			// Dot
			ImageView dot = new ImageView(this);
			if (mPager.getCurrentItem() == i) {
				dot.setImageDrawable(getResources().getDrawable(R.drawable.selecteditem_dot));
			} else {
				dot.setImageDrawable(getResources().getDrawable(R.drawable.nonselecteditem_dot));
			}
			dot.setPadding(dotPadding, dotPadding, dotPadding, dotPadding);
			circularIndicator.addView(dot);

			// Copies the loop counter into a final local so each dot's listener scrolls smoothly
			// to its own page.
			final int index = i;
			dot.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mPager.setCurrentItem(index, true);
				}
			});
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu, menu);
		MenuItem item = menu.findItem(R.id.itemInformations);
		// The Informations item is hidden on this screen, so only Parameters can be opened from
		// here.
		item.setVisible(false);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		openMenuScreen(this, item);
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Opens the screen of a menu item; the main screen's menu, where both items show, uses it too.
	 */
	static void openMenuScreen(Activity activity, MenuItem item) {
		// Starts the activity for the chosen item; any other item id does nothing.
		switch (item.getItemId()) {
			case R.id.itemInformations:
				activity.startActivity(new Intent().setClass(activity, InformationsActivity.class));
				break;
			case R.id.itemParameters:
				activity.startActivity(new Intent().setClass(activity, ParametersActivity.class));
				break;
			default:
				break;
		}
	}
}
