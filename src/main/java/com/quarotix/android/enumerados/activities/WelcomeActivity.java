package com.quarotix.android.enumerados.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.quarotix.android.enumerados.R;
import com.quarotix.android.enumerados.fragments.WelcomeFragment;

/**
 * First screen of a user who is not logged in: Facebook or e-mail login, or a game against the
 * computer.
 */
public class WelcomeActivity extends BaseActivity implements WelcomeFragment.WelcomeInterface {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);

		findViewById(R.id.btn_play_computer).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Game id 0 is the game against the computer, played offline.
				Intent intent = new Intent(WelcomeActivity.this, GameActivity.class);
				intent.putExtra("id", "0");
				startActivity(intent);
			}
		});
	}

	@Override
	public void changeActivity(Intent checkMail) {
		startActivity(checkMail);
		overridePendingTransition(R.anim.abc_slide_in_top, R.anim.abc_slide_out_bottom);
		finish();
	}

	public void sendActivityResult(int requestCode, int resultCode, Intent data) {
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}
}
