/*
 * Shows the welcome-pack gifts and claims them from the server when the user taps Done. onCreate
 * reads an int array from the launching intent and gives each listed gift slot (1 to 7) its card
 * image and caption; the other captions stay hidden. On Done, if the network is up, it shows a
 * progress dialog and asks BonusDao for the WELCOME_PACK special bonus. On success it records the
 * claim in Mixpanel, hides the dialog and closes the screen with a slide animation. On failure it
 * passes the error to the inherited handler, hides the dialog and leaves the screen open; without
 * network it only shows an OK dialog.
 */
package com.quarotix.android.enumerados.activities;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.quarotix.android.enumerados.DAO.BonusDao;
import com.quarotix.android.enumerados.R;
import com.quarotix.android.enumerados.application.EnumeradosApp;
import com.quarotix.android.enumerados.entity.Card;
import com.quarotix.android.enumerados.entity.EncapsuledBonus;
import com.quarotix.android.enumerados.request.RequestListener;
import com.quarotix.android.enumerados.utils.AppData;
import com.quarotix.android.enumerados.utils.Utils;

import org.json.JSONObject;

public class WinABonusActivity extends BaseActivity {
	/**
	 * Holds this activity so the anonymous click listener and request callbacks below can use it
	 * as a Context, call inherited handlers and finish the screen.
	 */
	private WinABonusActivity activity;
	/**
	 * Gift codes from the "welcome_pack_array" extra; each value from 1 to 7 fills one slot, and
	 * any other value is ignored.
	 */
	private int[] welcomePackArray;
	private TextView tvTitle;
	private TextView tvComeBack;
	private TextView tvLoyalty;
	private TextView tvGift1;
	private TextView tvGift2;
	private TextView tvGift3;
	private TextView tvGift4;
	private TextView tvGift5;
	private TextView tvGift6;
	private TextView tvGift7;
	private TextView tvGiftSubtitle1;
	private TextView tvGiftSubtitle2;
	private TextView tvGiftSubtitle3;
	private TextView tvGiftSubtitle4;
	private TextView tvGiftSubtitle5;
	private TextView tvGiftSubtitle6;
	private TextView tvGiftSubtitle7;		
	private ImageView ivGift1;
	private ImageView ivGift2;
	private ImageView ivGift3;
	private ImageView ivGift4;
	private ImageView ivGift5;
	private ImageView ivGift6;
	private ImageView ivGift7;
	private Button btnDone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout has to be set before the findViewById calls below, or they would find no
		// views.
		setContentView(R.layout.activity_win_abonus);
		activity = this;

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// The gift loop below reads this array's length, so the launching intent must carry
			// this extra.
			this.welcomePackArray = extras.getIntArray("welcome_pack_array");
		}
		this.tvTitle = (TextView) findViewById(R.id.tv_title_welcome_back);
		this.tvGift1 = (TextView) findViewById(R.id.tv_gift_1);
		this.tvGift2 = (TextView) findViewById(R.id.tv_gift_2);
		this.tvGift3 = (TextView) findViewById(R.id.tv_gift_3);
		this.tvGift4 = (TextView) findViewById(R.id.tv_gift_4);
		this.tvGift3 = (TextView) findViewById(R.id.tv_gift_3);
		this.tvGift5 = (TextView) findViewById(R.id.tv_gift_5);
		this.tvGift6 = (TextView) findViewById(R.id.tv_gift_6);
		this.tvGift7 = (TextView) findViewById(R.id.tv_gift_7);
		this.tvGiftSubtitle1 = (TextView) findViewById(R.id.tv_gift_subtitle_1);
		this.tvGiftSubtitle2 = (TextView) findViewById(R.id.tv_gift_subtitle_2);
		this.tvGiftSubtitle3 = (TextView) findViewById(R.id.tv_gift_subtitle_3);
		this.tvGiftSubtitle4 = (TextView) findViewById(R.id.tv_gift_subtitle_4);
		this.tvGiftSubtitle5 = (TextView) findViewById(R.id.tv_gift_subtitle_5);
		this.tvGiftSubtitle6 = (TextView) findViewById(R.id.tv_gift_subtitle_6);
		this.tvGiftSubtitle7 = (TextView) findViewById(R.id.tv_gift_subtitle_7);		
		this.tvComeBack = (TextView) findViewById(R.id.tv_come_back);
		this.tvLoyalty = (TextView) findViewById(R.id.tv_loyalty);
		this.ivGift1 = (ImageView) findViewById(R.id.iv_gift_1);
		this.ivGift2 = (ImageView) findViewById(R.id.iv_gift_2);
		this.ivGift3 = (ImageView) findViewById(R.id.iv_gift_3);
		this.ivGift4 = (ImageView) findViewById(R.id.iv_gift_4);
		this.ivGift5 = (ImageView) findViewById(R.id.iv_gift_5);
		this.ivGift6 = (ImageView) findViewById(R.id.iv_gift_6);
		this.ivGift7 = (ImageView) findViewById(R.id.iv_gift_7);
		
		this.btnDone = (Button) findViewById(R.id.btn_done);
		// Button, loyalty text and subtitles use the default face; the come-back line uses "bold";
		// the title and gift labels use "bold-condensed".
		this.btnDone.setTypeface(Utils.getTypeface());
		this.tvLoyalty.setTypeface(Utils.getTypeface());
		this.tvComeBack.setTypeface(Utils.getTypeface("bold"));
		this.tvTitle.setTypeface(Utils.getTypeface("bold-condensed"));
		this.tvGift1.setTypeface(Utils.getTypeface("bold-condensed"));
		this.tvGift2.setTypeface(Utils.getTypeface("bold-condensed"));
		this.tvGift3.setTypeface(Utils.getTypeface("bold-condensed"));
		this.tvGift4.setTypeface(Utils.getTypeface("bold-condensed"));
		this.tvGift5.setTypeface(Utils.getTypeface("bold-condensed"));
		this.tvGift6.setTypeface(Utils.getTypeface("bold-condensed"));
		this.tvGift7.setTypeface(Utils.getTypeface("bold-condensed"));
		
		this.tvGiftSubtitle1.setTypeface(Utils.getTypeface());
		this.tvGiftSubtitle2.setTypeface(Utils.getTypeface());
		this.tvGiftSubtitle3.setTypeface(Utils.getTypeface());
		this.tvGiftSubtitle4.setTypeface(Utils.getTypeface());
		this.tvGiftSubtitle5.setTypeface(Utils.getTypeface());
		this.tvGiftSubtitle6.setTypeface(Utils.getTypeface());
		this.tvGiftSubtitle7.setTypeface(Utils.getTypeface());
		
		// All captions start hidden, so only the gifts named in the array show one; unlisted slots
		// keep the layout's image and no caption.
		tvGiftSubtitle1.setVisibility(View.GONE);
		tvGiftSubtitle2.setVisibility(View.GONE);
		tvGiftSubtitle3.setVisibility(View.GONE);
		tvGiftSubtitle4.setVisibility(View.GONE);
		tvGiftSubtitle5.setVisibility(View.GONE);
		tvGiftSubtitle6.setVisibility(View.GONE);
		tvGiftSubtitle7.setVisibility(View.GONE);

		int singleGift;
		// Example: {1, 3} gives slot 1 the cambiarnumero image with caption pop_up_store_card1 and
		// slot 3 tiempolimite with pop_up_store_card4, while slots 2 and 4 to 7 stay uncaptioned;
		// a repeated code just sets the same slot again.
		for (int i=0; i< this.welcomePackArray.length ; i++) {	
			singleGift = this.welcomePackArray[i];
			switch (singleGift) {
			// The caption resource numbers do not follow the slot numbers: slot 2 uses card3, 3
			// card4, 4 card2, 5 card6, 6 card7 and 7 card0.
			case 1:
				ivGift1.setImageResource(R.drawable.cambiarnumero);
				tvGiftSubtitle1.setVisibility(View.VISIBLE);
				tvGiftSubtitle1.setText(getString(R.string.pop_up_store_card1));
				break;
			case 2:
				ivGift2.setImageResource(R.drawable.doblarpuntos);
				tvGiftSubtitle2.setVisibility(View.VISIBLE);
				tvGiftSubtitle2.setText(getString(R.string.pop_up_store_card3));
				break;
			case 3:
				ivGift3.setImageResource(R.drawable.tiempolimite);
				tvGiftSubtitle3.setVisibility(View.VISIBLE);
				tvGiftSubtitle3.setText(getString(R.string.pop_up_store_card4));
				break;
			case 4:
				ivGift4.setImageResource(R.drawable.antidoto);
				tvGiftSubtitle4.setVisibility(View.VISIBLE);
				tvGiftSubtitle4.setText(getString(R.string.pop_up_store_card2));			
				break;
			case 5:
				ivGift5.setImageResource(R.drawable.superbloqueo);
				tvGiftSubtitle5.setVisibility(View.VISIBLE);
				tvGiftSubtitle5.setText(getString(R.string.pop_up_store_card6));				
				break;
			case 6:
				ivGift6.setImageResource(R.drawable.robarpuntos);
				tvGiftSubtitle6.setVisibility(View.VISIBLE);
				tvGiftSubtitle6.setText(getString(R.string.pop_up_store_card7));
				break;
			case 7:
				ivGift7.setImageResource(R.drawable.jugadamaestra);
				tvGiftSubtitle7.setVisibility(View.VISIBLE);
				tvGiftSubtitle7.setText(getString(R.string.pop_up_store_card0));
				break;
			}
		}
		
		btnDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {		
			// The network is checked first; when it is down no request is sent and the screen
			// stays open.
			if (AppData.isNetworkAvailable(activity)) {
				// The progress dialog is shown before the request starts, and each callback below
				// hides it again.
				runOnUiThread(new Runnable() {			
				@Override
				public void run() {
					Utils.showProgressDialog(true, activity);
				}
				});
					// Requests the WELCOME_PACK bonus with a null second argument; exactly one of
					// the two listener methods reports the outcome.
					BonusDao.getSpecialBonus(BonusDao.WELCOME_PACK,null, new RequestListener() {
					@Override
					public void onFailRequest(int errorCode,
							String errorDescription, Object reqJson) {
							// Delegates to the onFailRequest inherited from BaseActivity, then
							// only logs. The screen stays open, so the user can press Done again.
							activity.onFailRequest(errorCode, errorDescription, reqJson);
							Log.e("special bonus", "Welcome Pack");
							// Posted through runOnUiThread so the dialog is dismissed on the UI
							// thread whichever thread delivers the callback.
							runOnUiThread(new Runnable() {			
							@Override
							public void run() {
								Utils.showProgressDialog(false, activity);
							}
							});
					}

					@Override
					public void onSuccessRequest(Object result) {
					
						activity.onSuccessRequest(result);			
						Log.d("Special Bonus", "Win a Bonus OK");
					 	// The cast assumes the DAO delivers an EncapsuledBonus for this request;
					 	// the card inside supplies the bonus type for analytics.
					 	EncapsuledBonus response = (EncapsuledBonus) result;

					 	Card card = response.getBonus();
					 	
				        // Adds 1 to the user's "user_rewards_claimed" people property, then tracks
				        // a "RewardsClaim" event with the card's type and the reason
				        // "7daysStreak".
				        MixpanelAPI mixpanel = MixpanelAPI.getInstance(EnumeradosApp.getAppContext(), "YOUR_MIXPANEL_TOKEN");
				        mixpanel.getPeople().increment("user_rewards_claimed", 1.0);
				        
				        JSONObject json = new JSONObject();
				        // JSONObject.put can throw JSONException; any exception here is only
				        // printed, and the claim still finishes the screen.
				        try {
							json.put("type", card.getBonus_type()); 
				            json.put("reason", "7daysStreak");
							mixpanel.track("RewardsClaim", json);
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						runOnUiThread(new Runnable() {			
						@Override
						public void run() {
							Utils.showProgressDialog(false, activity);
						}
						});
						
						// overridePendingTransition must come right after finish to replace the
						// default exit animation with the bottom-in / top-out slide.
						activity.finish();
						activity.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_slide_out_top);					
					}
				});
			}else{
				// Without network, it shows the error title, the no-internet message and an OK
				// button, all from string resources.
				activity.showOkDialog(getResources().getString(R.string.error_title),getResources().getString(R.string.without_internet_access),getResources().getString(R.string.tag_dialog_ok));
			}
			}
		});
	}
}
