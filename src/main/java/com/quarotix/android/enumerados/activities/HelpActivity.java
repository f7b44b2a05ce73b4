package com.quarotix.android.enumerados.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.quarotix.android.enumerados.R;
import com.quarotix.android.enumerados.entity.DeepLinkData;
import com.quarotix.android.enumerados.fragments.HelpFragment;

/**
 * Help: the learning game, the tutorial slides, the terms of use, the profile, the settings and
 * the support e-mail. Extras: "open_terms_immediately" shows the terms at once, and
 * "from_activity" 1 makes Back return to the settings.
 */
public class HelpActivity extends BaseActivity implements HelpFragment.HelpInterface {

	private int fromActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setTitleToolbar(toolbar, getString(R.string.title_activity_help));
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		fromActivity = getIntent().getIntExtra("from_activity", 0);
		DeepLinkData deepLinkData = getDeepLinkData();
		if (getIntent().getBooleanExtra("open_terms_immediately", false)
				|| (deepLinkData != null && deepLinkData.getArea().equalsIgnoreCase("terms"))) {
			onTermsClicked("terms");
		}
	}

	@Override
	public void onTermsClicked(String stringName) {
		int textId = getResources().getIdentifier(stringName, "string", getPackageName());
		showOkDialog(getString(R.string.tv_terms), getString(textId), getString(R.string.tag_dialog_ok));
	}

	@Override
	public void onLearnClicked() {
		// Game id -1 is the tutorial game.
		Intent intent = new Intent(this, GameActivity.class);
		intent.putExtra("id", "-1");
		startActivity(intent);
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent(this, fromActivity == 1 ? SettingsActivity.class : MainMenuActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_slide_out_top);
		finish();
	}
}
