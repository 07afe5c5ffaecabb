/*
 * Shows the information layout under a toolbar with an up arrow, and the arrow closes the screen
 * just as the back key would.
 */
package com.welnolin.deuxddocreader.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.welnolin.deuxddocreader.R;

/**
 * Screen saying what the app does.
 */
public class InformationsActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_informations);
		setSupportActionBar(findViewById(R.id.toolbar));
		// getSupportActionBar returns the toolbar set on the line above, which is why it is not
		// null here.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onSupportNavigateUp() {
		onBackPressed();
		return true;
	}
}
