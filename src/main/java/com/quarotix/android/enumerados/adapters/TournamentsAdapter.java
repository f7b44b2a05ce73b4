/*
 * Builds one list row per Tournament in an array. When activeTournaments is true it uses an
 * ongoing layout with join/play, legal-terms and leave controls, and otherwise a finished layout
 * that shows the end date. Both layouts share the name, banner, rank button and optional info
 * button, which are set up after the branch. Every tap goes with its Tournament to a
 * TournamentsCellListener that is read at click time. The view fields are overwritten on each
 * getView call, so between calls they hold the views of the last row built.
 */
package com.quarotix.android.enumerados.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.quarotix.android.enumerados.R;
import com.quarotix.android.enumerados.entity.Tournament;
import com.quarotix.android.enumerados.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TournamentsAdapter extends BaseAdapter {
	private Activity activity;
	/**
	 * getView, getItem and getItemId index this array directly, and getCount returns its length.
	 */
	private Tournament[] tournaments;
	private TextView tvTournamentName;
	private ImageView ivBanner;
	private TextView tvStartedAt;
	private TextView tvLegalBases;
	private TextView tvFinishedAt;
	private TextView tvLeave;
	private ImageView btnInscribePlay;
	
	private ImageView btnRank;
	private View rankSeparator;

	private ImageView btnInfo;
	private View infoSeparator;

	private TournamentsCellListener listener;
	/**
	 * This is set only by the constructor, and it picks the layout for every row.
	 */
	private boolean activeTournaments = true;
	private static int positionFinal = 0;

	public TournamentsAdapter(Activity activity, Tournament[] tournaments,
			boolean activeTournaments) {
		this.activity = activity;
		this.tournaments = tournaments;
		this.activeTournaments = activeTournaments;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View rowView;

		// convertView is ignored and a new row is inflated on each call. Passing parent with
		// attachToRoot false applies its layout parameters without attaching the view.
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		final Tournament theTournament = tournaments[position];

		positionFinal = position;

		Date date;

		if (activeTournaments) {
			rowView = inflater.inflate(R.layout.item_tournament_ongoing,
					parent, false);

			tvLeave = (TextView) rowView.findViewById(R.id.tv_tournament_name);
			tvLegalBases = (TextView) rowView.findViewById(R.id.tv_legal_bases);
			tvStartedAt = (TextView) rowView.findViewById(R.id.tv_start_date);
			tvFinishedAt = (TextView) rowView.findViewById(R.id.tv_finished_date);
			tvLeave = (TextView) rowView.findViewById(R.id.tv_leave);
			btnInscribePlay = (ImageView) rowView
					.findViewById(R.id.btn_inscribe_play);

			btnRank = (ImageView) rowView
					.findViewById(R.id.btn_rank);
			rankSeparator = rowView.findViewById(R.id.rankSeparator);

			btnInfo = (ImageView) rowView.findViewById(R.id.btn_info);
			infoSeparator = rowView.findViewById(R.id.info_separator);

			tvLeave.setTypeface(Utils.getTypeface());
			tvLegalBases.setTypeface(Utils.getTypeface());
			tvStartedAt.setTypeface(Utils.getTypeface());
			tvLeave.setTypeface(Utils.getTypeface());

			// A participant sees a play icon and the rank button, while anyone else sees an add
			// icon with no rank button or separator.
			if ( theTournament.is_participant ) {
				btnInscribePlay.setImageDrawable(rowView.getResources().getDrawable(
						R.drawable.ic_play_icon));
				rankSeparator.setVisibility(View.VISIBLE);
				btnRank.setVisibility(View.VISIBLE);
			} else {
				rankSeparator.setVisibility(View.GONE);
				btnRank.setVisibility(View.GONE);
				btnInscribePlay.setImageDrawable(rowView.getResources().getDrawable(
						R.drawable.ic_add_icon));
			}

			// start_date holds seconds since the epoch as a string, and multiplying by 1000 gives
			// the milliseconds Date expects; for example, "90" becomes 90000. SimpleDateFormat
			// prints the result in the device's default time zone.
			date = new Date(Long.parseLong(theTournament.start_date) * 1000);

			SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
			String dateStart = dateFormat.format(date);

			tvStartedAt.setText(String.format(
					activity.getString(R.string.tv_started_at), dateStart));
			tvLeave.setText(activity.getString(R.string.tv_leave));

			tvLegalBases.setText(activity.getString(R.string.tv_legal_bases));

			// An ongoing tournament may have no end date, in which case the finished-date text
			// stays as the layout defines it.
			if (theTournament.end_date != null) {
				Date ed = new Date(Long.parseLong(theTournament.end_date) * 1000);

				String dateEnd = dateFormat.format(ed);

				tvFinishedAt.setText(String.format(
						activity.getString(R.string.tv_end_at), dateEnd));
			}

			// Each listener captures its own theTournament, so a tap reports that row's tournament
			// even after the view fields have been reassigned for other rows.
			btnInscribePlay.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onInscribePlayClicked(theTournament);
					}
				}
			});

			tvLegalBases.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onLegalClicked(theTournament);
					}
				}
			});

			tvLeave.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onLeaveClicked(theTournament);
					}
				}
			});
			// Only participants are offered the leave option.
			if ( theTournament.is_participant ) {
				tvLeave.setVisibility(View.VISIBLE);
			} else {
				tvLeave.setVisibility(View.GONE);
			}
		} else {
			rowView = inflater.inflate(R.layout.item_tournament_finished,
					parent, false);

			btnRank = (ImageView) rowView.findViewById(R.id.btn_rank);
			rankSeparator = rowView.findViewById(R.id.rankSeparator);
			tvFinishedAt = (TextView) rowView.findViewById(R.id.tv_finished_date);
			btnInfo = (ImageView) rowView.findViewById(R.id.btn_info);
			infoSeparator = rowView.findViewById(R.id.info_separator);

			tvFinishedAt.setTypeface(Utils.getTypeface());

			// A finished tournament must have a numeric end_date, which is converted from seconds
			// to milliseconds the same way as start_date above.
			date = new Date(Long.parseLong(theTournament.end_date) * 1000);

			SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
			String dateEnd = dateFormat.format(date);

			tvFinishedAt.setText(String.format(
					activity.getString(R.string.tv_finished_at), dateEnd));
			
			if ( theTournament.is_participant ) {
				rankSeparator.setVisibility(View.VISIBLE);
				btnRank.setVisibility(View.VISIBLE);
			} else {
				rankSeparator.setVisibility(View.GONE);
				btnRank.setVisibility(View.GONE);
			}
		}

		// The info button and its separator appear only when extra_info_html has content. Setting
		// them to GONE removes them from the layout, so the other buttons close the gap.
		if ((theTournament.extra_info_html != null)
				&& (!theTournament.extra_info_html.equals(""))) {

			infoSeparator.setVisibility(View.VISIBLE);
			btnInfo.setVisibility(View.VISIBLE);

			btnInfo.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onInfoClicked(theTournament);
					}
				}
			});
		} else {
			infoSeparator.setVisibility(View.GONE);
			btnInfo.setVisibility(View.GONE);
		}

		// Setting the tournament data:
		tvTournamentName = (TextView) rowView
				.findViewById(R.id.tv_tournament_name);
		// btnRank is looked up again from the current row so that the click listener below
		// attaches to this row's button in either branch.
		btnRank = (ImageView) rowView.findViewById(R.id.btn_rank);

		ivBanner = (ImageView) rowView.findViewById(R.id.iv_banner_tournament);

		// Picasso shows the placeholder until the image loads, and with no URL the banner keeps
		// the layout's own image.
		if (theTournament.image_url != null) {
			Picasso.with(rowView.getContext())
					.load(theTournament.image_url)
					.placeholder(R.drawable.placeholder_tournaments)
					.into(ivBanner);
		}

		tvTournamentName.setTypeface(Utils.getTypeface());

		tvTournamentName.setText(theTournament.name);

		btnRank.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				if (listener != null) {
					listener.onRankClicked(theTournament);
				}
			}
		});

		return rowView;
	}

	@Override
	public int getCount() {
		return tournaments.length;
	}

	@Override
	public Object getItem(int position) {
		return tournaments[position];
	}

	@Override
	public long getItemId(int position) {
		// The tournament's id serves as the row id.
		return tournaments[position].id;
	}

	public TournamentsCellListener getListener() {
		return listener;
	}

	public void setListener(TournamentsCellListener listener) {
		this.listener = listener;
	}

	public static interface TournamentsCellListener {
		void onInfoClicked( Tournament theTournament);
		void onInscribePlayClicked( Tournament theTournament );
		void onRankClicked(Tournament theTournament);
		void onLegalClicked( Tournament theTournament);
		void onLeaveClicked(Tournament theTournament);

	}
}
