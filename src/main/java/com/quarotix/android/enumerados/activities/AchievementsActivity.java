/*
 * Lists the user's achievements and lets them claim a bonus for one, acting as the
 * AchievementsFragment callback. The fragment asks for data through getAchievements, which fetches
 * from UserDao and passes the list and banner back. getAchievementBonus asks BonusDao for a bonus,
 * plays a random-card dialog for three seconds, shows the unlocked card, then reloads the list.
 * The acceptClicks flag blocks back navigation from a successful claim until that reload starts.
 */
package com.quarotix.android.enumerados.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;

import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.quarotix.android.enumerados.DAO.BonusDao;
import com.quarotix.android.enumerados.DAO.UserDao;
import com.quarotix.android.enumerados.R;
import com.quarotix.android.enumerados.application.EnumeradosApp;
import com.quarotix.android.enumerados.entity.Achievement;
import com.quarotix.android.enumerados.entity.AchievementsResponse;
import com.quarotix.android.enumerados.entity.Card;
import com.quarotix.android.enumerados.entity.DeepLinkData;
import com.quarotix.android.enumerados.entity.EncapsuledBonus;
import com.quarotix.android.enumerados.fragments.AchievementsFragment;
import com.quarotix.android.enumerados.fragments.DialogRandomFragment;
import com.quarotix.android.enumerados.request.RequestListener;
import com.quarotix.android.enumerados.utils.AppData;
import com.quarotix.android.enumerados.utils.PopUpCardInfo;
import com.quarotix.android.enumerados.utils.Utils;

import java.util.ArrayList;

import org.json.JSONObject;

public class AchievementsActivity extends BaseActivity implements AchievementsFragment.AchievementsInterface{

	private AchievementsFragment achievementsFragment;
	private AchievementsActivity activity;
	private Toolbar toolbar;
	/**
	 * Read from the from_game extra; when true, the fragment hides its instructions.
	 */
	private boolean fromGame;
	/**
	 * False while the bonus reveal runs; onBackPressed ignores presses until getAchievements sets
	 * it back to true.
	 */
	private boolean acceptClicks=true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_achievements);
		activity = this;
		
		Bundle extras = getIntent().getExtras();
		
		if (extras!=null){
			fromGame = extras.getBoolean("from_game");
		}
		
		this.achievementsFragment = (AchievementsFragment) getFragmentManager().findFragmentById(R.id.fragment_achievements);
		this.achievementsFragment.showInstructions(!fromGame);
		
		this.toolbar = (Toolbar) findViewById(R.id.toolbar);
		this.setTitleToolbar(toolbar, getResources().getString(R.string.title_activity_achievements));
		
		this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.onBackPressed();
			}
		});
		DeepLinkData deepLinkData = this.getDeepLinkData();
		// Sets the deeplink flag whenever getDeepLinkData returns something.
		if (deepLinkData!=null) deeplink=true;
	}

	@Override
	public void onBackPressed() {
		if (acceptClicks){
			super.onBackPressed();
			// Back always opens the main menu with a slide animation and then finishes this
			// activity.
			Intent intent= new Intent(this,MainMenuActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.abc_slide_in_bottom,R.anim.abc_slide_out_top);
			finish();
		}
	}

	@Override
	public void getAchievements() {
		// Turns back navigation on again; the delayed reveal after a claim also reaches this.
		this.acceptClicks = true;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Utils.showProgressDialog(true,activity);
			}
		});
		// The progress dialog is hidden on both outcomes. A failure is only logged. On success the
		// array is copied in order into a list for the fragment, and the response banner is loaded
		// into the fragment's banner view.
		UserDao.getAchievements(AppData.user.getId(), new RequestListener() {
			public void onFailRequest(int errorCode, String errorDescription, Object object) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Utils.showProgressDialog(false,activity);
					}
				});
				Log.d("Achievements","Error");
				
			}
			
			@Override
			public void onSuccessRequest(Object object) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Utils.showProgressDialog(false,activity);
					}
				});
				
				AchievementsResponse response = (AchievementsResponse)object;
				Achievement[] achievements = response.getAchievements();
				
				ArrayList<Achievement> lAchievement = new ArrayList<Achievement>();
				for (int i = 0; i < achievements.length; i++) {
					lAchievement.add(achievements[i]);
				}
				
				achievementsFragment.setAchievements(lAchievement);
				
				activity.chargeBanner(response.getBanner(),activity,achievementsFragment.ivBanner);
			}
		});
	}

	@Override
	public void getAchievementBonus(Achievement achivement) {
   		// With no network the user gets an OK dialog, and no request is sent.
   		if (AppData.isNetworkAvailable(activity)){
	   		runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Utils.showProgressDialog(true,activity);
				}
			});
			BonusDao.getSpecialBonus(BonusDao.ACHIEVEMENTS, achivement, new RequestListener() {
    			@Override
    			public void onFailRequest(int errorCode, String errorDescription, Object object) {
    				// Both outcomes first go to the activity's own onFailRequest or
    				// onSuccessRequest before the local handling.
    				activity.onFailRequest(errorCode, errorDescription, object);
					Log.e("getAchievements","getAchievements Fail");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Utils.showProgressDialog(false,activity);
						}
					});
    			}
    			
   			 @Override
   			 public void onSuccessRequest(Object object) {
   				 	activity.onSuccessRequest(object);
   				 	AppData.expiredOn=0;
    				EncapsuledBonus bonusCap=(EncapsuledBonus) object;
    				final Card bonus = bonusCap.getBonus();
    				
    				// Adds one to the user's claimed-rewards count and tracks a RewardsClaim event
    				// with the bonus type and the reason "achievements"; a JSON error is only
    				// printed.
    				MixpanelAPI mixpanel = MixpanelAPI.getInstance(EnumeradosApp.getAppContext(), "YOUR_MIXPANEL_TOKEN");
    				mixpanel.getPeople().increment("user_rewards_claimed", 1);
    				JSONObject eventProps = new JSONObject();
    				try {
    					eventProps.put("type", bonus.getBonus_type());
						eventProps.put("reason", "achievements");
						mixpanel.track("RewardsClaim", eventProps);
    				} catch (Exception e1) {
    					e1.printStackTrace();
    				}
    				
    				// The description is looked up by name, bonus type plus "_DESCRIPTION", e.g.
    				// type T looks up T_DESCRIPTION; a missing resource gives id 0 and an empty
    				// description.
    				int textResourceID = activity.getResources().getIdentifier(bonus.getBonus_type() + "_DESCRIPTION",
    						"string", activity.getApplicationInfo().packageName);
    				
    				final String desc = (textResourceID != 0 ? getString(textResourceID) : "");
    				runOnUiThread(new Runnable() {
    					@Override
    					public void run() {
    						Utils.showProgressDialog(false,activity);
    					}
    				});
    				final DialogRandomFragment dialog = new DialogRandomFragment();
    				// Blocks back presses while the random-card dialog plays.
    				acceptClicks = false;
    				
    				dialog.show( getSupportFragmentManager(), getString(R.string.tag_dialog_random) );
    				// After 3000 ms the animation stops, the card is shown with id -1, and
    				// getAchievements reloads the list and turns back navigation on again.
    				Handler handler = new Handler();
    				handler.postDelayed(new Runnable() {
    					public void run() {
    						dialog.stopRandomAnimation();
    						
    						int idCard = -1;
    						
    						PopUpCardInfo.showCard(activity, bonus.getBonus_type(), idCard, false, getString(R.string.card_unlocked_title), 
    								null, desc,false);
    						getAchievements();
    					}
    				}, 3000);
    			 }
       		});
	       	}else{
	         	activity.showOkDialog(getResources().getString(R.string.error_title), getResources().getString(R.string.tv_no_usable_bonus),
	     				getResources().getString(R.string.tag_dialog_ok));
	        }
	}
}
