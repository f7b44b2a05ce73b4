/*
 * Shows the end-of-game summary for one game. onCreate reads the game id from the launching
 * intent, binds the views and, when an id was supplied, calls getSumUp, which shows a progress
 * dialog and asks GameDao for the SumUp. On success the listener stores the SumUp and calls
 * showData. showData fills the stats table, both players' names and avatars, the rule set label,
 * the outcome text and the user's own ranking points, then hides the dialog. Outcome and points
 * depend on whether the signed-in user in AppData owns the game and on whose turn it was.
 */
package com.quarotix.android.enumerados.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.login.widget.ProfilePictureView;
import com.quarotix.android.enumerados.DAO.GameDao;
import com.quarotix.android.enumerados.R;
import com.quarotix.android.enumerados.adapters.StatsAdapter;
import com.quarotix.android.enumerados.entity.Game;
import com.quarotix.android.enumerados.entity.GameModel;
import com.quarotix.android.enumerados.entity.Profile;
import com.quarotix.android.enumerados.entity.SumUp;
import com.quarotix.android.enumerados.request.RequestListener;
import com.quarotix.android.enumerados.utils.AppData;
import com.quarotix.android.enumerados.utils.Utils;

public class StatsActivity extends BaseActivity {

	private TextView tvOwnerName, tvJoinedName, tvResult, tvPointsEarned, tvRuleset, btnOk;
	private ImageView ivOwnerAvatar, ivJoinedAvatar;
	private ProfilePictureView ivOwnerFB, ivJoinedFB;
	private ListView lvTableStats;

	/**
	 * Set only in the success callback of getSumUp; showData and isMyTurn read it and expect it to
	 * be filled.
	 */
	private SumUp sumUp;
	/**
	 * Stays 0 when the intent has no extras and becomes -1 when extras exist without "game_id";
	 * only -1 skips loading.
	 */
	private int gameId;

	private StatsActivity activity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stats);

		activity = this;

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			gameId = extras.getInt("game_id", -1);
		}

		tvOwnerName   = (TextView)findViewById(R.id.tv_owner_name);
		tvJoinedName  = (TextView)findViewById(R.id.tv_joined_name);
		tvResult      = (TextView)findViewById(R.id.tv_result);
		tvPointsEarned= (TextView)findViewById(R.id.tv_points_earned);
		tvRuleset     = (TextView)findViewById(R.id.tv_ruleset);
		btnOk         = (TextView)findViewById(R.id.btn_ok);
		
		ivOwnerAvatar = (ImageView)findViewById(R.id.iv_owner_avatar);
		ivJoinedAvatar= (ImageView)findViewById(R.id.iv_joined_avatar);
		ivOwnerFB     = (ProfilePictureView) findViewById(R.id.iv_owner_avatar_fb);
		ivJoinedFB    = (ProfilePictureView) findViewById(R.id.iv_joined_avatar_fb);

		lvTableStats  = (ListView)findViewById(R.id.lv_table_stats);
		
		tvOwnerName.setTypeface(Utils.getTypeface());
		tvRuleset.setTypeface(Utils.getTypeface());
		tvPointsEarned.setTypeface(Utils.getTypeface());
		tvJoinedName.setTypeface(Utils.getTypeface());
		tvResult.setTypeface(Utils.getTypeface());
		btnOk.setTypeface(Utils.getTypeface());
		
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
		
		// Without an id no request is made, so the views keep their layout defaults.
		if (gameId != -1) getSumUp();
	}
	


	private void getSumUp() {
		runOnUiThread(new Runnable() {
			public void run() {
				Utils.showProgressDialog(true, activity);
			}
		});
		GameDao.getSumUp(gameId, new RequestListener() {

			@Override
			public void onFailRequest(final int errorCode, String errorDescription, final Object object) {
				runOnUiThread(new Runnable() {
					public void run() {
						Utils.showProgressDialog(false, activity);
					}
				});
				// The dialog is hidden before the shared failure handling of the base activity
				// runs.
				activity.onFailRequest(errorCode, errorDescription, object);
			}

			@Override
			public void onSuccessRequest(Object object) {
				activity.onSuccessRequest(object);
				// The base success handler runs first, then the result is cast and rendered;
				// showData hides the progress dialog at its end.
				sumUp = (SumUp)object;
				showData();
			}
		});
	}



	private void showData() {

		StatsAdapter statsAdapter = new StatsAdapter(activity, sumUp.getSum_up());
		lvTableStats.setAdapter(statsAdapter);

		// Decides which side of the summary belongs to the current user; the result text and the
		// points both follow from it.
		boolean imOwner = AppData.user.getId() == sumUp.getOwner_id();

		tvOwnerName.setText(sumUp.getOwner_login());
		tvJoinedName.setText(sumUp.getJoined_login());

		// The id is turned into text and parsed back, so any value above 0 counts as a linked
		// account; for example, 0 falls through to the status-based image.
		String ownerFbId = String.valueOf(sumUp.getOwner_fb_id());
		if(ownerFbId != null && (Long.parseLong(ownerFbId) > 0)){
			ivOwnerAvatar.setVisibility(View.GONE);
			ivOwnerFB.setVisibility(View.VISIBLE);
			ivOwnerFB.setProfileId(String.valueOf(ownerFbId));
		}else{
			// With no linked account, the avatar is a drawable chosen from the player's status.
			ivOwnerAvatar.setImageResource(Profile.getProfileImage(sumUp.getOwner_status()));
		}
		String joinedFbId = String.valueOf(sumUp.getJoined_fb_id());
		if(joinedFbId != null && (Long.parseLong(joinedFbId) > 0)){
			ivJoinedAvatar.setVisibility(View.GONE);
			ivJoinedFB.setVisibility(View.VISIBLE);
			ivJoinedFB.setProfileId(String.valueOf(joinedFbId));
		}else{
			ivJoinedAvatar.setImageResource(Profile.getProfileImage(sumUp.getJoined_status()));
		}

		// Any rule set other than classic gets the express label.
		if (sumUp.getRule_set() == GameModel.RULE_SET_CLASSIC) {
			tvRuleset.setText(getString(R.string.tv_rules_classic));
		} else {
			tvRuleset.setText(getString(R.string.tv_rules_xpress));
		}

		int gameStatus = sumUp.getStatus();
		// Relies on the finished-game status constants lying between OWNER_GAVE_UP_GAME and
		// DRAW_GAME; any other status leaves tvResult as laid out.
		if (gameStatus >= Game.OWNER_GAVE_UP_GAME && gameStatus <= Game.DRAW_GAME) {
			// Branches are checked in order and the first match wins. For an expired game the
			// player holding the turn loses: expired on my turn shows the lose text, and expired
			// on the rival's turn shows the win text.
			if (gameStatus == Game.DRAW_GAME) {
				// GAME DRAWN
				tvResult.setText(getString(R.string.tv_draw));
			} else if ((gameStatus == Game.OWNER_WON_GAME && imOwner) ||
					   (gameStatus == Game.JOINED_WON_GAME && !imOwner) ||
					   (gameStatus == Game.EXPIRED_GAME && !isMyTurn())) {
				// I WIN
				tvResult.setText(getString(R.string.tv_win));
			} else if ((gameStatus == Game.OWNER_WON_GAME && !imOwner) ||
					   (gameStatus == Game.JOINED_WON_GAME && imOwner) ||
					   (gameStatus == Game.EXPIRED_GAME && isMyTurn())) {
				// I LOSE
				tvResult.setText(getString(R.string.tv_lose));
			} else if ((gameStatus == Game.OWNER_GAVE_UP_GAME && !imOwner) ||
					   (gameStatus == Game.JOINED_GAVE_UP_GAME && imOwner) ||
					   (gameStatus == Game.EXPIRED_GAME && !isMyTurn())) {
				// RIVAL GAVE UP
				tvResult.setText(getString(R.string.tv_finish_rival_gave_up));
			} else if ((gameStatus == Game.OWNER_GAVE_UP_GAME && imOwner) ||
					   (gameStatus == Game.JOINED_GAVE_UP_GAME && !imOwner) ||
					   (gameStatus == Game.EXPIRED_GAME && isMyTurn())) {
				// I GAVE UP
				tvResult.setText(getString(R.string.tv_finish_you_gave_up));
			}
		}

		// The user's own signed stake: -12 shows the lost text with 12, +12 shows the win text
		// with 12, and null or 0 shows the draw text.
		Integer rankingPoints = imOwner
				? sumUp.getOwner_stake()
				: sumUp.getJoined_stake();

		// The null test comes first, because comparing a null Integer unboxes it and throws.
		if (rankingPoints == null || rankingPoints == 0) {
			tvPointsEarned.setText(getString(R.string.tv_result_draw));
		} else if (rankingPoints < 0) {
			tvPointsEarned.setText(getString(R.string.tv_result_lost, Math.abs(rankingPoints)));
		} else {
			tvPointsEarned.setText(getString(R.string.tv_result_win, Math.abs(rankingPoints)));
		}

		// Hides the dialog opened in getSumUp once every view is filled.
		runOnUiThread(new Runnable() {
			public void run() {
				Utils.showProgressDialog(false, activity);
			}
		});		

	}



	/**
	 * True when the turn holder is the signed-in user; used only to settle expired games.
	 */
	private boolean isMyTurn() {
		return AppData.user.getId() == sumUp.getTurn();
	}



	@Override
	public void onBackPressed()
	{
		// Closes with a vertical slide instead of the default animation; btnOk goes through here
		// too.
		activity.finish();
		activity.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_slide_out_top);
	}
	

}
