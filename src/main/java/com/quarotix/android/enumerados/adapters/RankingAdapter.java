/*
 * Fills each row of a ranking list from an Entry, showing its name, position and formatted score,
 * plus either a Facebook profile picture or a rank-based avatar. Clicks on the avatars, the
 * challenge button and the two new-game buttons go to a RankingCellListener with one player id,
 * taken from user_id or, when that is 0, from id. The listener field is read when a click happens,
 * so setListener works whether it is called before or after rows are built. The row whose id
 * matches AppData.user's id is highlighted and has no challenge button.
 */
package com.quarotix.android.enumerados.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.login.widget.ProfilePictureView;
import com.quarotix.android.enumerados.R;
import com.quarotix.android.enumerados.entity.Entry;
import com.quarotix.android.enumerados.entity.GameModel;
import com.quarotix.android.enumerados.entity.Profile;
import com.quarotix.android.enumerados.utils.AppData;
import com.quarotix.android.enumerados.utils.Utils;

import java.util.ArrayList;

public class RankingAdapter extends ArrayAdapter<Entry> {
	/**
	 * The same list is handed to the ArrayAdapter superclass, and getView reads entries from it by
	 * position.
	 */
	private ArrayList<Entry> entries;
	private Context context;
	private Activity activity;
	private boolean isTournament = false;

	public RankingAdapter(Activity activity, Context context,
			ArrayList<Entry> entries, boolean tournament) {
		super(context, R.layout.item_ranking_row, entries);
		this.activity = activity;
		this.context = context;
		this.entries = entries;
		isTournament = tournament;
	}

	/**
	 * This is null until setListener is called, and every click handler checks it, so taps before
	 * then do nothing.
	 */
	private RankingCellListener listener;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row keeps the visibility, background and colours of the entry it showed
		// before, so both branches below set each of them again.
		View row = convertView;
		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.item_ranking_row, null);
		}
		final Entry theEntry = entries.get(position);
		ImageView ivAvatar = (ImageView) row.findViewById(R.id.iv_user_avatar);
		final ProfilePictureView ivFBAvatar = (ProfilePictureView) row
				.findViewById(R.id.iv_user_avatar_fb);
		ImageView view = (ImageView) row.findViewById(R.id.iv_arrow);
		TextView tvUserName = (TextView) row.findViewById(R.id.tv_user_name);
		TextView tvRank = (TextView) row.findViewById(R.id.tv_rank);
		TextView tvPoints = (TextView) row.findViewById(R.id.tv_points);
		ImageView btnChallenge = (ImageView) row.findViewById(R.id.btn_challenge);
		LinearLayout layout = (LinearLayout) row.findViewById(R.id.ll_play_buttons);
		Button btnClassic = (Button) row.findViewById(R.id.btn_classic);
		Button btnXpress = (Button) row.findViewById(R.id.btn_xpress);
		View btnChallengeSeparator = row.findViewById(R.id.challengeSeparator);
		View greenTag = row.findViewById(R.id.greenTag);

		tvUserName.setTypeface(Utils.getTypeface());
		tvRank.setTypeface(Utils.getTypeface());
		tvPoints.setTypeface(Utils.getTypeface());
		btnXpress.setTypeface(Utils.getTypeface());
		btnClassic.setTypeface(Utils.getTypeface());

		tvUserName.setText(theEntry.getLogin());
		tvRank.setText(String.valueOf(theEntry.getPosition()));
		tvPoints.setText(String.format(activity.getResources().getString(
				R.string.tv_points), theEntry.getScore()));

		String fbID = theEntry.getFbId();
		// A non-null fbId must parse as a long. A positive value shows the Facebook picture and
		// hides the local avatar, while null, zero or a negative value shows the image Profile
		// picks for the entry's rank status.
		if ( fbID != null &&
				Long.parseLong( fbID ) > 0) {
			ivFBAvatar.setProfileId( fbID );
			ivFBAvatar.setVisibility(View.VISIBLE);
			ivAvatar.setVisibility(View.GONE);
		} else {
			ivFBAvatar.setVisibility(View.GONE);
			ivAvatar.setImageResource(Profile.getProfileImage(theEntry.getRank_status()));
			ivAvatar.setVisibility(View.VISIBLE);
		}

		// user_id wins unless it is 0. For example, user_id 0 and id 42 give 42, while user_id 7
		// and id 42 give 7. This single id goes to every callback and is compared with the
		// signed-in user below.
		final int idFinal = theEntry.getUser_id() != 0 ?  theEntry.getUser_id() : theEntry.getId();
		
		// Both avatar views report the same id and fbId, so the listener gets the same call
		// whichever one is visible.
		ivFBAvatar.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (listener != null)
					listener.onAvatarClicked( idFinal, theEntry.getFbId() );
			}
		});

		ivAvatar.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (listener != null)
					listener.onAvatarClicked( idFinal, theEntry.getFbId() );
			}
		});
		
		btnChallenge.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null)
					listener.onChallengeClicked(idFinal);
			}
		});
		
		// The two game buttons differ only in the rule set constant they pass on.
		btnClassic.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null)
					listener.onNewGameClicked(idFinal, GameModel.RULE_SET_CLASSIC);
			}
		});
		
		btnXpress.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {				
				if (listener != null)
					listener.onNewGameClicked(idFinal, GameModel.RULE_SET_EXPRESS);
			}
		});
		
		// This marks the current user's own row with a red-bordered background, the green tag and
		// highlighted rank text. The challenge button and its separator become INVISIBLE, so they
		// keep their space in the layout.
		if (idFinal == AppData.user.getId()) {
			row.setBackgroundResource(R.drawable.whitebg_red_border);
			greenTag.setVisibility(View.VISIBLE);
			btnChallengeSeparator.setVisibility(View.INVISIBLE);
			btnChallenge.setVisibility(View.INVISIBLE);
			tvRank.setTextColor(row.getResources().getColor(R.color.highlighted_text));
		} else {
			row.setBackgroundResource(R.color.white);
			greenTag.setVisibility(View.INVISIBLE);
			btnChallengeSeparator.setVisibility(View.VISIBLE);
			btnChallenge.setVisibility(View.VISIBLE);
			tvRank.setTextColor(row.getResources().getColor(R.color.default_text_color));
		}

		return row;
	}

	public RankingCellListener getListener() {
		return listener;
	}

	public void setListener(RankingCellListener listener) {
		this.listener = listener;
	}

	/**
	 * Receives row actions, where the int is the id chosen in getView.
	 */
	public static interface RankingCellListener {

		void onChallengeClicked(int id);
		void onNewGameClicked(int id, int ruleSet);
		void onAvatarClicked(int id, String fbId);
	}

	@Override
	public Entry getItem( int position ) {
		return super.getItem(position);
	}
}
