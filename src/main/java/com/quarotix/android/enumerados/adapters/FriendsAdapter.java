/*
 * Binds a list of contacts to rows of a friends screen and forwards taps on each row to a
 * FriendsCellListener set by the owning screen. getView either returns a placeholder row when the
 * adapter was built as empty, or fills a recycled or new row with the contact's login, an avatar
 * and either a challenge or a delete button. Which button shows depends on the status set through
 * setStatus and on canDelete, and setStatus redraws the list so the change takes effect. The row's
 * views are kept in fields and overwritten on every getView call, so the button toggle works on
 * the row being bound.
 */
package com.quarotix.android.enumerados.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.login.widget.ProfilePictureView;
import com.quarotix.android.enumerados.R;
import com.quarotix.android.enumerados.activities.FriendsActivity;
import com.quarotix.android.enumerados.entity.Contact;
import com.quarotix.android.enumerados.entity.Profile;
import com.quarotix.android.enumerados.utils.Utils;

import java.util.ArrayList;

public class FriendsAdapter extends ArrayAdapter<Contact> {

	private FriendsActivity activity = null;
	private FriendsCellListener listener = null;

	private ArrayList<Contact> contacts = null;

	/**
	 * Views of the row currently being bound, reassigned at the start of each getView call.
	 */
	private TextView tvUserName = null;
	private ImageView btnChallenge = null;
	private ProfilePictureView ivFBAvatar = null;
	private ImageView ivAvatar = null;
	private ImageButton ibDelete = null;

	private Button btnClassic = null;
	private Button btnXpress = null;

	private boolean areFbContacts = false;
	/**
	 * When true, every row is the no-friends placeholder, whatever the contacts list holds.
	 */
	private boolean isEmpty = false;
	private boolean canDelete = true;
	private FriendsActivity.STATUS status = FriendsActivity.STATUS.VIEW;

	/**
	 * Callbacks for row taps. Each call passes the tapped contact's id, and the challenge callback
	 * also receives that row's play-buttons layout.
	 */
	public interface FriendsCellListener {
		public void onClickAvatar(int contact_id, String fb_id);

		public void onChallengeClicked(int contact_id, LinearLayout buttons);

		public void onClickDelete(int contact_id);

		public void onClickNewGame(int opponentId, int ruleSet);
	}

	public FriendsAdapter(FriendsActivity activity, ArrayList<Contact> contacts, boolean areFbContacts, boolean isEmpty, boolean canDelete) {
		super(activity, R.layout.item_friends, contacts);
		this.activity = activity;
		this.contacts = contacts;
		this.areFbContacts = areFbContacts;
		this.isEmpty = isEmpty;
		this.canDelete = canDelete;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = null;
		// The placeholder is inflated new each time and ignores convertView.
		if (isEmpty) {
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.item_empty_row, null);
			TextView tvEmpty = (TextView) rowView.findViewById(R.id.tv_nothing);
			tvEmpty.setText(activity.getString(R.string.tv_no_friends));
			tvEmpty.setTypeface(Utils.getTypeface());
			return rowView;
		} 

		// A recycled row is reused as is; the text, avatar, button visibility and listeners are
		// all set again below, so the previous contact's data is overwritten.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.item_friends, null);
		} else {
			rowView = convertView;
		}

		tvUserName = (TextView) rowView.findViewById(R.id.tv_user_name);
		btnChallenge = (ImageView) rowView.findViewById(R.id.btn_challenge);
		ibDelete = (ImageButton) rowView.findViewById(R.id.btn_delete);
		ivAvatar = (ImageView) rowView.findViewById(R.id.iv_user_avatar);
		ivFBAvatar = (ProfilePictureView) rowView.findViewById(R.id.iv_user_avatar_fb);
		final LinearLayout llPlayButtons = (LinearLayout) rowView.findViewById(R.id.ll_play_buttons);
		
		tvUserName.setTypeface(Utils.getTypeface());

		final Contact theContact = contacts.get(position);

		// VIEW, or a list that allows no deleting, shows the challenge button. Any other status
		// shows delete instead.
		if (status.equals(FriendsActivity.STATUS.VIEW) || !canDelete) {
			// Must run after the field lookups above, because crossfadeButtons acts on the
			// ibDelete and btnChallenge fields of this row.
			crossfadeButtons(false);
		} else {
			crossfadeButtons(true);
		}

		tvUserName.setText(theContact.getLogin());

		String fbId = theContact.getFbId();
		// A Facebook id counts only if it parses to a number above zero. For example, "0" falls
		// back to the rank image, and non-numeric text makes parseLong throw
		// NumberFormatException.
		if(fbId != null && Long.parseLong(fbId)>0) {
			ivFBAvatar.setProfileId(fbId);
			ivFBAvatar.setVisibility(View.VISIBLE);
			ivAvatar.setVisibility(View.GONE);				
		} else {
			ivFBAvatar.setVisibility(View.GONE);				
			// The local avatar image is chosen by the contact's rank status.
			ivAvatar.setImageResource(Profile.getProfileImage(theContact.getRank_status()));
			ivAvatar.setVisibility(View.VISIBLE);
		}

		// Listeners are set again on every bind, so a recycled row's taps refer to the contact at
		// this position, captured as theContact. With no listener set, taps do nothing.
		ivFBAvatar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClickAvatar(Integer.valueOf(theContact.getId()), theContact.getFbId());
				}
			}
		});
		
		ivAvatar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClickAvatar(Integer.valueOf(theContact.getId()), theContact.getFbId());
				}
			}
		});

		btnChallenge.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onChallengeClicked(Integer.valueOf(theContact.getId()), llPlayButtons);
				}
			}
		});

		ibDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClickDelete(Integer.valueOf(theContact.getId()));
				}
			}
		});

		return rowView;
	}
	
	/**
	 * Shows exactly one of the two buttons for the current row: true shows delete and hides
	 * challenge, false does the reverse.
	 */
	private void crossfadeButtons(boolean shouldShowDelete) {
		if (shouldShowDelete) {
			ibDelete.setVisibility(View.VISIBLE);
			btnChallenge.setVisibility(View.GONE);
		} else {
			ibDelete.setVisibility(View.GONE);
			btnChallenge.setVisibility(View.VISIBLE);
		}
	}

	public FriendsCellListener getListener() {
		return listener;
	}

	public void setListener(FriendsCellListener listener) {
		this.listener = listener;
	}

	/**
	 * notifyDataSetChanged makes the list call getView again, so every visible row switches
	 * buttons for the new status.
	 */
	public void setStatus(FriendsActivity.STATUS status) {
		this.status = status;
		notifyDataSetChanged();
	}
}
