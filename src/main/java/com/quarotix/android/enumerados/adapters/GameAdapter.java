/*
 * Turns a list of Game objects into list rows showing the rival, both scores, the rule set, the
 * turn progress and a status line, from the point of view of the signed-in user held in
 * AppData.user. getView decides per row whether that user is the owner or the joined player, and
 * picks the matching points, messages and avatar. It then hands the status text to the static
 * setStatusValue, which uses the three time and turn helpers below. Clicks on a row's views go to
 * a single CellListener, which must be set with setListener; until then clicks do nothing.
 */
package com.quarotix.android.enumerados.adapters;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.login.widget.ProfilePictureView;
import com.quarotix.android.enumerados.R;
import com.quarotix.android.enumerados.entity.Game;
import com.quarotix.android.enumerados.entity.GameModel;
import com.quarotix.android.enumerados.entity.Profile;
import com.quarotix.android.enumerados.enumeradosGame.GameRulesManager;
import com.quarotix.android.enumerados.utils.AppData;
import com.quarotix.android.enumerados.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * The superclass is built with no items, so getCount and getItem are overridden to read from the
 * games list given to the constructor.
 */
public class GameAdapter extends ArrayAdapter<String> {

	/**
	 * Row-set kinds passed as the type argument; only FINISHED changes how a row is drawn.
	 */
	public static final int MYTURN=0;//Running games where it is my turn
	public static final int WAITING=1;//Partidas en las que espero mi turno
	public static final int FINISHED=2;//Partidas finalizadas
	private CellListener listener;
	private Activity activity;
	private ArrayList<Game> games;
	/**
	 * Overwritten by every getView call, so it holds only the row drawn last; click handlers use
	 * the per-row copies made near the end of getView.
	 */
	private com.quarotix.android.enumerados.entity.Game game;
	/**
	 * Holds one of the row-set kinds above.
	 */
	private int type;//MYTURN/WAITING/FINISHED

	public GameAdapter(Activity activity, ArrayList<Game> games, int type) {
		super(activity, R.layout.item_game_row);
		this.activity = activity;
		this.games = games;
		this.type = type;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// True when the signed-in user created the game; this picks which side of the game counts
		// as "yours" for points, messages and the avatar.
		boolean iAmTheOwner;		
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// A fresh row is inflated on every call and the convertView argument is not reused.
		final View rowView = inflater.inflate(
				R.layout.item_game_row_with_points, parent, false);

		game = games.get(position);

		if (AppData.user.getId()==game.getOwner_id())
			iAmTheOwner=true;
		else
			iAmTheOwner=false;

		ImageView ivAvatar = (ImageView) rowView
				.findViewById(R.id.iv_user_avatar);
		com.facebook.login.widget.ProfilePictureView ivFBAvatar = (com.facebook.login.widget.ProfilePictureView) rowView
				.findViewById(R.id.iv_user_avatar_fb); 
		ImageView ivArrow = (ImageView) rowView.findViewById(R.id.iv_arrow);
		View arrowSeparator = rowView.findViewById(R.id.arrowSeparator);
		ImageView ivIconTournament = (ImageView) rowView
				.findViewById(R.id.iv_tournament_icon);		
		TextView tvUserName = (TextView) rowView
				.findViewById(R.id.tv_user_name);
		TextView tvTimeExpire = (TextView) rowView
				.findViewById(R.id.tv_time_to_expire);
		TextView tvGameInfo = (TextView) rowView.findViewById(R.id.tv_game_info);
		TextView tvYourPoints = (TextView) rowView.findViewById(R.id.yourPoints);
		TextView tvTheirPoints = (TextView) rowView.findViewById(R.id.theirPoints);
		ImageView btnPlay = (ImageView) rowView
				.findViewById(R.id.btn_play_again);
		View playSeparator = rowView.findViewById(R.id.playSeparator);
		LinearLayout llGameInfo = (LinearLayout) rowView
				.findViewById(R.id.ll_game_info);
		LinearLayout llpointsLayout = (LinearLayout) rowView
				.findViewById(R.id.pointsLayout);

		tvUserName.setTypeface(Utils.getTypeface());
		tvGameInfo.setTypeface(Utils.getTypeface());
		tvTimeExpire.setTypeface(Utils.getTypeface());

		// Update the user status
		setStatusValue(tvTimeExpire, games.get(position), tvGameInfo);

		boolean gotMessages =false;
		String fbID=null;

		if (iAmTheOwner){		

			gotMessages = game.getOwner_pending_messages() > 0;

			// The rival is the joined player, so their Facebook id, name and status are shown.
			fbID=String.valueOf(game.getJoinedFbId());
			tvUserName.setText(game.getJoined_login());

			if (game.getOwner_pending_messages() > 0)
				ivArrow.setImageResource(R.drawable.chat_notify);
			else
				ivArrow.setImageResource(R.drawable.chat);


			// A positive Facebook id shows the Facebook picture in place of the local avatar; an
			// id of 0 keeps the local avatar, whose image comes from the rival's status.
			if (fbID!=null && Long.parseLong(fbID)>0){
				ivAvatar.setVisibility(View.GONE);
				ivFBAvatar.setVisibility(View.VISIBLE);
				ivFBAvatar.setProfileId(String.valueOf(game.getJoinedFbId()));
			}else
			{
				ivAvatar.setImageResource(Profile
						.getProfileImage(game.joined_status));
			}

			tvYourPoints.setText(""+game.getOwner_points());
			tvTheirPoints.setText(""+game.getJoined_points());
			//Colour based on result
			if (game.getOwner_points()>=game.getJoined_points())
				llpointsLayout.setBackgroundColor(rowView.getContext().getResources().getColor(R.color.points_grey));
			else
				llpointsLayout.setBackgroundColor(rowView.getContext().getResources().getColor(R.color.points_red));


		}else {		

			tvYourPoints.setText(""+game.getJoined_points());
			tvTheirPoints.setText(""+game.getOwner_points());

			// Only a strict lead counts here, so a 10 to 10 tie shows red for the joined player,
			// unlike the owner branch.
			if (game.getOwner_points()<game.getJoined_points())//If we win
				llpointsLayout.setBackgroundColor(rowView.getContext().getResources().getColor(R.color.points_grey));//SetColor not green, but "grey"
			else
				llpointsLayout.setBackgroundColor(rowView.getContext().getResources().getColor(R.color.points_red));

			gotMessages = game.getJoined_pending_messages() > 0;
			// Mirror of the owner branch: the rival is now the game's owner.
			fbID=String.valueOf(game.getOwnerFbId());
			tvUserName.setText(game.getOwner_login());

			if (game.getJoined_pending_messages() > 0)
				ivArrow.setImageResource(R.drawable.chat_notify);
			else
				ivArrow.setImageResource(R.drawable.chat);

			if (fbID!=null && Long.parseLong(fbID)>0){
				ivAvatar.setVisibility(View.GONE);
				ivFBAvatar.setVisibility(View.VISIBLE);
				ivFBAvatar.setProfileId(String.valueOf(game.getOwnerFbId()));
			}else
			{
				ivAvatar.setImageResource(Profile
						.getProfileImage(game.owner_status));
			}


		}		

		// Games that belong to a tournament other than the general one lose the replay button and
		// the chat arrow and show a tournament icon instead.
		if (game.getTournament_id()!=Game.ID_TOURNAMENT_GENERAL){
			playSeparator.setVisibility(View.GONE);
			btnPlay.setVisibility(View.GONE);
			arrowSeparator.setVisibility(View.GONE);
			ivArrow.setVisibility(View.GONE);
			ivIconTournament.setVisibility(View.VISIBLE);
		}

		// Runs after the tournament check, so finished games always show the replay button and
		// hide the chat arrow and tournament icon, tournament games included.
		if (type == FINISHED) {
			playSeparator.setVisibility(View.VISIBLE);
			btnPlay.setVisibility(View.VISIBLE);			
			arrowSeparator.setVisibility(View.GONE);
			ivArrow.setVisibility(View.GONE);	
			ivIconTournament.setVisibility(View.GONE);

			// Only finished rows react to a click on the info area, and they report the game id of
			// that position.
			final int positionFinal=position;

			llGameInfo.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (listener != null) {
						Log.d("Position", String.valueOf(positionFinal));                    	
						listener.onRowClicked(games.get(positionFinal).getId());						
					}
				}
			});

		}						

		// Copies are taken as finals so each row's listeners keep their own values even after the
		// shared game field is overwritten for later rows.
		final int gameId = game.getId();
		final int ruleSet = game.getRule_set();				

		// The id of whichever player is not the signed-in user.
		final int rivalId = iAmTheOwner ? game.getJoined_id(): game.getOwner_id();
		final boolean gotMessagesFinal = gotMessages;
		final String fbIDFinal = fbID;				
		final Game rowGame = game;

		// Both avatar views report the same data, because only one of them is shown for a given
		// row.
		ivFBAvatar.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {			
				if (listener != null)
					listener.onAvatarClicked(rivalId, gotMessagesFinal, gameId,fbIDFinal);
			}
		});

		ivAvatar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {			
				if (listener != null)
					listener.onAvatarClicked(rivalId, gotMessagesFinal, gameId,fbIDFinal);
			}
		});	

		// Replay passes the rival and the same rule set so a new game can be started against the
		// same player.
		btnPlay.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {			
				if (listener != null)
					listener.onReplayClicked(rivalId, ruleSet);
			}
		});

		ivArrow.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null)					
					listener.onChatClicked(gameId, rowGame);
					
			}
		});

		return rowView;
	}

	@Override
	public int getCount() {
		return games.size();
	}

	/**
	 * Returns the game id as text rather than the Game itself, since the adapter is typed on
	 * String.
	 */
	@Override
	public String getItem(int position) {
		return String.valueOf(games.get(position).getId());
	}

	public CellListener getListener() {
		return listener;
	}

	public void setListener(CellListener listener) {
		this.listener = listener;
	}

	/**
	 * Callbacks for taps on a row; every call is guarded by a null check on the listener.
	 */
	public interface CellListener {				

		public void onReplayClicked(int id, int ruleSet);

		public void onAvatarClicked(int id, boolean gotMessages, int gameId, String fbId);

		public void onRowClicked(int id);

		public void onChatClicked(int id, Game g);

	}		

	/**
	 * Static so other screens can fill the same two views for a single game. It sets tvGameInfo to
	 * "rule set + turn X/Y" first, then picks the status text from g.status and whose turn it is.
	 * Each finished-game status also sets AppData.firstGameFinished and saves AppData, so this
	 * method has a persistent side effect each time such a row is drawn.
	 */
	public static void setStatusValue(TextView tvWhen, com.quarotix.android.enumerados.entity.Game g,
			TextView tvGameInfo) {

		// Null when updated_at lies in the future; the "sent" text then drops the elapsed time.
		String temporaryTimeString = calculateTimeLastMove(g.getUpdated_at(),tvWhen.getContext());

		// Null when the game has no expiry time, which selects the plain "your turn" or "waiting"
		// text.
		String temporaryTimeExpireString = calculateTimeExpire(g.getTime_to_expire(),tvWhen.getContext());

		String temporaryCurrentTurn  = calculateCurrentTurn(g.getTurn_count(), g.getRule_set());

		String gameRuleType;

		if (g.getRule_set()== GameModel.RULE_SET_CLASSIC){
			gameRuleType = tvWhen.getResources().getString(R.string.tv_rules_classic);
		}else{
			gameRuleType = tvWhen.getResources().getString(R.string.tv_rules_xpress);	
		}

		tvGameInfo.setText(String.format(tvWhen
				.getResources().getString(R.string.tv_game_info), 
				gameRuleType,
				temporaryCurrentTurn));	    	

		switch (g.status) {
		case Game.CREATED_GAME:
		case Game.RANDOM_CREATED:
			// A freshly created game that names the user as the one to move asks for the first
			// move; otherwise it shows when the invitation was sent.
			if (g.getTurn()==AppData.user.getId()){//If I 've started and have not yet starting playing, I have the turn 
				tvWhen.setText(tvWhen.getResources().getString(
						R.string.tv_do_first_move));
			}else{
				if (temporaryTimeString==null){
					tvWhen.setText(tvWhen.getResources().getString(
							R.string.tv_game_sended));
				}else
					tvWhen.setText(String.format(tvWhen
							.getResources().getString(R.string.tv_game_sended_from),
							temporaryTimeString)
							);
			}
			break;

		case Game.ACCEPTED_GAME:

			if (g.getTurn()==AppData.user.getId()){	

				if (temporaryTimeExpireString==null){

					tvWhen.setText(tvWhen.getResources().getString(
							R.string.tv_your_turn));

					tvGameInfo.setText(String.format(tvWhen
							.getResources().getString(R.string.tv_game_info),
							gameRuleType,
							temporaryCurrentTurn));

				}else {

					tvWhen.setText(String.format(tvWhen
							.getResources().getString(R.string.tv_expiration_info),
							temporaryTimeExpireString)
							);

					tvGameInfo.setText(String.format(tvWhen
							.getResources().getString(R.string.tv_game_info),
							gameRuleType,
							temporaryCurrentTurn));

				}					

			}else{

				if (temporaryTimeExpireString==null){
					tvWhen.setText(tvWhen.getResources().getString(
							R.string.tv_waiting_enemy));
				}else{
					tvWhen.setText(String.format(tvWhen
							.getResources().getString(R.string.tv_expiration_info),
							temporaryTimeExpireString)
							);

					tvGameInfo.setText(String.format(tvWhen
							.getResources().getString(R.string.tv_game_info),
							gameRuleType,
							temporaryCurrentTurn));
				}

			}    			
			break;

		case Game.OWNER_GAVE_UP_GAME:
			if (g.getOwner_id() == AppData.user.getId()) {
				tvWhen.setText(tvWhen.getResources().getString(
						R.string.tv_you_gave_up));
			} else {
				tvWhen.setText(tvWhen.getResources().getString(
						R.string.tv_enemy_gave_up));
			}
			AppData.firstGameFinished=true;
			AppData.saveData();
			break;

		case Game.JOINED_GAVE_UP_GAME:
			// Check owner and joined

			if (g.getOwner_id() == AppData.user.getId()) {
				tvWhen.setText(tvWhen.getResources().getString(
						R.string.tv_enemy_gave_up));
			} else {
				tvWhen.setText(tvWhen.getResources().getString(
						R.string.tv_you_gave_up));
			}
			AppData.firstGameFinished=true;
			AppData.saveData();
			break;

		// Expired games and games whose tournament ended share the same text.
		case Game.EXPIRED_GAME:
		case Game.TOURNAMENT_ENDED:
			tvWhen.setText(tvWhen.getResources().getString(R.string.tv_expired));
			break;

		case Game.OWNER_WON_GAME:
			// Check player owner/joined
			if (g.getOwner_id() == AppData.user.getId()) {
				tvWhen.setText(tvWhen.getResources().getString(
						R.string.tv_you_won));
			} else {
				tvWhen.setText(tvWhen.getResources().getString(
						R.string.tv_you_lost));
			}
			AppData.firstGameFinished=true;
			AppData.saveData();
			break;

		case Game.JOINED_WON_GAME:
			// Check player owner/joined
			if (g.getOwner_id() == AppData.user.getId()) {
				tvWhen.setText(tvWhen.getResources().getString(
						R.string.tv_you_lost));
			} else {
				tvWhen.setText(tvWhen.getResources().getString(
						R.string.tv_you_won));
			}
			AppData.firstGameFinished=true;
			AppData.saveData();
			break;
		case Game.DRAW_GAME:
			tvWhen.setText(tvWhen.getResources().getString(R.string.tv_you_draw));
			AppData.firstGameFinished=true;
			AppData.saveData();
			break;	
		}			

	}


	/**
	 * Shows rounds rather than single moves: each round has two turns, and the result is clamped
	 * to 1..total/2. With number_turns 10, turn_count 5 gives 5/2+1 = 3, so "3/5"; turn_count 12
	 * gives 7, capped to "5/5"; turn_count 0 gives "1/5".
	 */
	public static String calculateCurrentTurn(int turn_count, int ruleSet){		
		int totalTurns = GameRulesManager.INSTANCE.getRuleSet(ruleSet).number_turns;			

		String stringCurrentTurn = Math.max(Math.min(turn_count/2+1, totalTurns/2),1)+"/"+ totalTurns/2;

		return stringCurrentTurn;
	}


	/**
	 * Takes an expiry time in epoch seconds and returns the remaining time as text using the
	 * largest non-zero unit, or null when the input is 0 or negative. For example, 90000 seconds
	 * left gives 1500 minutes, 25 hours and 1 day, so "1 day"; 3 minutes past expiry gives -180
	 * seconds, so minutes is -3 and the result is "shortly".
	 */
	public static String calculateTimeExpire(int timestampToExpire, Context context){

		String stringTimeToExpire = null;

		if (timestampToExpire > 0) {
			Date currentDate = new Date();
			// Current time in whole epoch seconds, so it can be compared with the expiry
			// timestamp.
			int currentTimestamp = (int) (currentDate.getTime() * 0.001);

			// From here on the value is the number of seconds left, negative once expired.
			timestampToExpire -= currentTimestamp;
			int seconds = timestampToExpire;
			int minutes = seconds / 60;
			int hours = minutes / 60;
			int days = hours / 24;

			if (days != 0) {
				if (days < 0) {
					stringTimeToExpire = context.getResources().getString(
							R.string.shortly);
				} else {
					if (days == 1) {
						stringTimeToExpire = Integer.toString(days) + " "
								+ context.getResources().getString(R.string.day);
					} else {
						stringTimeToExpire = Integer.toString(days) + " "
								+ context.getResources().getString(R.string.days);
					}
				}
			} else {
				if (hours != 0) {
					if (hours < 0) {
						stringTimeToExpire = context.getResources().getString(
								R.string.shortly);
					} else {
						if (hours == 1) {
							stringTimeToExpire = Integer.toString(hours) + " "
									+ context.getResources()
									.getString(R.string.hour);
						} else {
							stringTimeToExpire = Integer.toString(hours) + " "
									+ context.getResources().getString(
											R.string.hours);
						}
					}
				} else {
					if (minutes != 0) {
						if (minutes < 0) {
							stringTimeToExpire = context.getResources()
									.getString(R.string.shortly);
						} else {
							if (minutes == 1) {
								stringTimeToExpire = Integer.toString(minutes)
										+ " "
										+ context.getResources().getString(
												R.string.minute);
							} else {
								stringTimeToExpire = Integer.toString(minutes)
										+ " "
										+ context.getResources().getString(
												R.string.minutes);
							}
						}
					} else {
						// Under a minute left: 0 or a negative number of seconds reads as
						// "shortly", otherwise the count is shown in seconds.
						if (seconds < 1) {
							stringTimeToExpire = context.getResources()
									.getString(R.string.shortly);
						} else {
							stringTimeToExpire = Integer.toString(seconds)
									+ " "
									+ context.getResources().getString(
											R.string.seconds);
						}
					}
				}
			}

		}

		return stringTimeToExpire;
	}

	/**
	 * Turns updated_at, a decimal string of epoch seconds, into the time elapsed until now, using
	 * the largest non-zero unit. For example, 3700 seconds ago gives 61 minutes, so 1 hour, so "1
	 * hour". Long.valueOf throws NumberFormatException if the string is not a number.
	 */
	public static String calculateTimeLastMove(String updated_at, Context context){		

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		long startTime = Long.valueOf(updated_at);
		startTime *= 1000;
		Date fromDateObj = new Date(startTime);
		TimeZone tz = TimeZone.getDefault();
		// Formats in the device's time zone and then parses back with the same format, which
		// returns the same instant.
		SimpleDateFormat destFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		destFormat.setTimeZone(tz);

		String result = destFormat.format(fromDateObj);
		Date myDate = null;

		try {
			myDate = destFormat.parse(result);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		Date currentDate = new Date();

		// If the parse failed, the difference is taken from the epoch.
		long diffInMs = currentDate.getTime()
				- (myDate != null ? myDate.getTime() : 0);
		long diffInSec = TimeUnit.MILLISECONDS.toSeconds(diffInMs);

		String temporaryTimeString = null;

		// A time that is now or in the future returns null, which callers read as "no elapsed
		// time".
		if (diffInMs<=0){
			temporaryTimeString=null;			
		}else{

			int seconds = (int) diffInSec;
			int minutes = (int) (diffInSec / 60);
			int hours = minutes / 60;
			int days = hours / 24;

			if (days != 0) {
				if (days == 1) {
					temporaryTimeString = Integer.toString(days) + " "
							+ context.getResources().getString(R.string.day);
				} else {
					temporaryTimeString = Integer.toString(days) + " "
							+ context.getResources().getString(R.string.days);
				}
			} else if (hours != 0) {
				if (hours == 1) {
					temporaryTimeString = Integer.toString(hours) + " "
							+ context.getResources().getString(R.string.hour);
				} else {
					temporaryTimeString = Integer.toString(hours) + " "
							+ context.getResources().getString(R.string.hours);
				}
			} else if (minutes != 0) {
				if (minutes == 1) {
					temporaryTimeString = Integer.toString(minutes) + " "
							+ context.getResources().getString(R.string.minute);
				} else {
					temporaryTimeString = Integer.toString(minutes) + " "
							+ context.getResources().getString(R.string.minutes);
				}
			} else {

				// Unlike calculateTimeExpire, this has a singular "second" form.
				if (seconds == 1) {
					temporaryTimeString = Integer.toString(seconds) + " "
							+ context.getResources().getString(R.string.second);
				} else {
					temporaryTimeString = Integer.toString(seconds) + " "
							+ context.getResources().getString(R.string.seconds);
				}
			}

		}

		return temporaryTimeString;
	}
	
}
