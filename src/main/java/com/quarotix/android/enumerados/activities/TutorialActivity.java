/*
 * Runs the first-launch tutorial as pages in a ViewFlipper that the user moves through by tapping
 * or swiping. Touches on the activity go to a gesture detector whose callbacks are implemented
 * here. A tap or a left fling shows the next page and a right fling shows the previous one; a left
 * fling on the last page ends the tutorial the same way back does. Skip and back both record a
 * Mixpanel event, then clear the brand-new-user flag, save AppData and finish.
 */
package com.quarotix.android.enumerados.activities;

import android.os.Bundle;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.app.ActionBarActivity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ViewFlipper;

import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.quarotix.android.enumerados.R;
import com.quarotix.android.enumerados.application.EnumeradosApp;
import com.quarotix.android.enumerados.utils.AppData;
import com.quarotix.android.enumerados.utils.Utils;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.json.JSONObject;

public class TutorialActivity extends ActionBarActivity implements GestureDetector.OnGestureListener {

	private GestureDetectorCompat mDetector;

	private TutorialActivity activity;

	private Button btnSkip;
	/**
	 * Set from each fling's starting x and read only inside onFling.
	 */
	private float lastX;


	ViewFlipper  tutorialFlipper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tutorial);

		tutorialFlipper = (ViewFlipper) findViewById(R.id.tutorial_flipper);

		mDetector = new GestureDetectorCompat(this, this);

		activity = this;

		btnSkip = (Button) findViewById(R.id.btn_skip);
		btnSkip.setTypeface(Utils.getTypeface());
		btnSkip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mixPanelTracking(true);
				closeTutorial();
			}
		});


	}

	@Override
	public boolean onTouchEvent(MotionEvent event){
		// Passes every touch to the detector, which calls back into the gesture methods below.
		this.mDetector.onTouchEvent(event);
		return super.onTouchEvent(event);
	}

	@Override
	public void onBackPressed() {
		mixPanelTracking(false);
		closeTutorial();
	}

	private void closeTutorial() {
		AppData.isBrandNewUser = false;
		AppData.saveData();
		finish();
		overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
	}


	/**
	 * isSkipped is true from the skip button and false from back or a final left fling, which both
	 * go through onBackPressed.
	 */
	private void mixPanelTracking(boolean isSkipped) {
		//Trackeo Mixpanel
		MixpanelAPI mixpanel = MixpanelAPI.getInstance(EnumeradosApp.getAppContext(),"YOUR_MIXPANEL_TOKEN");

		JSONObject props = new JSONObject();
		JSONObject propsOnce = new JSONObject();

		try {

			DateTime theDate = new DateTime(DateTimeZone.UTC);
			propsOnce.put("game_tutorial_first_completed_date", theDate);
			propsOnce.put("email", AppData.user.getEmail() );
			// setOnce only records people properties that are not yet set, so the first completion
			// date is kept.
			mixpanel.getPeople().setOnce(propsOnce);

			props.put("skipped", isSkipped);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		// Tracked even if building the properties threw, carrying whatever was added before the
		// failure.
		mixpanel.track("TutorialComplete",props);

	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}


	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent downEvent) {
		// Uses whichever animations the last fling set; on the last page showNext wraps to the
		// first page, while a left fling there closes the tutorial.
		tutorialFlipper.showNext();
		return false;
	}


	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}


	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

		lastX = e1.getX();
		float currentX = e2.getX();
		// Only the start and end x are compared, so a fling with no horizontal change moves no
		// page.
		int currentChild = tutorialFlipper.getDisplayedChild();

		//SLIDE TO THE RIGHT
		if (lastX < currentX) {
			// The first page has no previous page, so a right fling there is ignored.
			if(tutorialFlipper.getDisplayedChild()==0){
				return false;
			}
			tutorialFlipper.setInAnimation(this,R.anim.slide_in_from_left);
			tutorialFlipper.setOutAnimation(this,R.anim.slide_out_to_right);
			tutorialFlipper.showPrevious();
		}


		//SLIDE TO THE LEFT
		if (lastX > currentX) {
			if(currentChild == tutorialFlipper.getChildCount() - 1){
				// A left fling on the last page ends the tutorial and is tracked as not skipped.
				onBackPressed();
				return false;
			}

			tutorialFlipper.setInAnimation(this,R.anim.slide_in_from_right);
			tutorialFlipper.setOutAnimation(this,R.anim.slide_out_to_left);
			tutorialFlipper.showNext();
		}

		return false;
	}


}
