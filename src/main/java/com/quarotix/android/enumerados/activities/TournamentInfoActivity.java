/*
 * Shows a tournament's extra information page in a WebView. onCreate takes the Tournament from the
 * intent extras into a static field, sets up the toolbar, and installs a client that hides the
 * progress dialog when a page finishes. It then loads extra_info_html as a URL, or closes the
 * screen if that value is absent. Back returns to TournamentsActivity instead of only finishing.
 */
package com.quarotix.android.enumerados.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quarotix.android.enumerados.R;
import com.quarotix.android.enumerados.entity.Tournament;
import com.quarotix.android.enumerados.utils.Utils;

public class TournamentInfoActivity extends BaseActivity {

	/**
	 * Static, so the value outlives this activity and is replaced only when an intent carries a
	 * "tournament" extra.
	 */
	public static Tournament tournament;

	private TournamentInfoActivity activity;
	private Toolbar toolbar;
	private WebView webview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tournament_info);

		activity = this;

		Bundle extras = getIntent().getExtras(); 
		if (extras != null) {
			tournament = (Tournament) extras.get("tournament");
		}

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setTitleToolbar(toolbar, getResources().getString(R.string.title_activity_tournaments));
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.onBackPressed();
			}
		});

		webview = (WebView) findViewById(R.id.webView);
		webview.setVerticalScrollBarEnabled(true);
		webview.setHorizontalScrollBarEnabled(true);

		webview.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
			}

			@Override
			public void onPageFinished(WebView view, String url)
			{
				super.onPageFinished(view, url);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Hides the shared progress dialog once each page finishes loading.
						Utils.showProgressDialog(false, activity);
					}
				});
			}
		});

		if (tournament.extra_info_html != null) {
			// The field is passed to loadUrl, so it holds an address rather than markup.
			webview.loadUrl(tournament.extra_info_html);
		} else {
			finish();
		}
	}


	@Override
	public void onBackPressed()
	{
		// Starts a new TournamentsActivity before finishing, so back always leads to the
		// tournament list.
		Intent tournamentsIntent = new Intent(this, TournamentsActivity.class);
		startActivity(tournamentsIntent);
		overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_slide_out_top);
		finish();
	}

}
