/*
 * Shows per-turn points for the two players of a game, one SumRow per row, with the last row
 * labelled as the total. Each getView call inflates a new row, alternating between two layouts by
 * position, so nothing carries over from earlier rows. Bonus names on a SumRow are turned into
 * card names by Card and then matched against the store card strings to pick an icon.
 */
package com.quarotix.android.enumerados.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarotix.android.enumerados.R;
import com.quarotix.android.enumerados.entity.Card;
import com.quarotix.android.enumerados.entity.SumRow;
import com.quarotix.android.enumerados.utils.Utils;

import java.util.ArrayList;

public class StatsAdapter extends ArrayAdapter<SumRow> {
	/**
	 * This list backs getView's lookups and, through the superclass, getCount, which decides which
	 * row is the total.
	 */
	private ArrayList<SumRow> statsList = null;
	private Activity activity = null;

	public StatsAdapter(Activity activity, ArrayList<SumRow> statsList) {
		super(activity, R.layout.item_stats_odd, statsList);
		this.activity = activity;
		this.statsList = statsList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View rowView = null;
		final TextView tvPointsOwner;
		final TextView tvPointsJoined;
		final TextView tvTurn;

		final ImageView bonusImageOwner;
		final ImageView bonusImageJoined;

		// convertView is not used, and a fresh row is inflated on every call, so any bonus image
		// left unset below stays as the layout defines it.
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if ((position % 2) == 0) { // odd row, counting from 1
			rowView = inflater.inflate(R.layout.item_stats_odd, null);
		} else {
			rowView = inflater.inflate(R.layout.item_stats_pair, null);
		}

		tvPointsOwner = (TextView) rowView.findViewById(R.id.tv_points_owner);
		tvPointsJoined = (TextView) rowView
				.findViewById(R.id.tv_points_joined);
		tvTurn = (TextView) rowView.findViewById(R.id.tv_turn);

		bonusImageOwner = (ImageView) rowView
				.findViewById(R.id.iv_bonus_owner);

		bonusImageJoined = (ImageView) rowView
				.findViewById(R.id.iv_bonus_joined);

		tvPointsOwner.setTypeface(Utils.getTypeface());
		tvPointsJoined.setTypeface(Utils.getTypeface());
		tvTurn.setTypeface(Utils.getTypeface());

		SumRow sumRow = statsList.get(position);

		int totalPointsCell = getCount();

		String turnString = "";

		// The last row gets the total label, positions 0, 1 and 2 get "1st", "2nd" and "3rd",
		// and the rest get "Nth": with 10 rows the labels run 1st to 9th and then the total.
		int turn = position + 1;

		// The total check comes first, so it beats the ordinals on short lists: a single row is
		// labelled total, not 1st.
		if (turn == totalPointsCell) {
			turnString = activity.getString(R.string.tv_total);
		} else if (turn == 1) {
			turnString = turn + "st";
		} else if (turn == 2) {
			turnString = turn + "nd";
		} else if (turn == 3) {
			turnString = turn + "rd";
		} else {
			turnString = turn + "th";
		}

		Integer ownerPoints = sumRow.getOwner_points();
		Integer joinedPoints = sumRow.getJoined_points();

		// A null point count is shown as a dash rather than 0, which keeps a missing score apart
		// from a scored zero.
		if (ownerPoints != null) {
			tvPointsOwner.setText(ownerPoints + "");
		} else {
			tvPointsOwner.setText("-");
		}

		if (joinedPoints != null) {
			tvPointsJoined.setText(joinedPoints + "");
		} else {
			tvPointsJoined.setText("-");
		}

		tvTurn.setText(turnString);

		// Only a non-null, non-empty bonus is looked up; otherwise the bonus icon keeps its layout
		// default.
		if ((sumRow.getOwner_bonus() != null)
				&& (!sumRow.getOwner_bonus().equals(""))) {
			setBonusImage(Card.getCardName(sumRow.getOwner_bonus(), getContext()), bonusImageOwner);
		}

		if ((sumRow.getJoined_bonus() != null)
				&& (!sumRow.getJoined_bonus().equals(""))) {
			setBonusImage(Card.getCardName(sumRow.getJoined_bonus(), getContext()), bonusImageJoined);
		}

		return rowView;
	}

	/**
	 * Compares the card name case-insensitively with eight store card strings in turn and sets the
	 * matching drawable. A name that matches none of them leaves the image unchanged.
	 */
	private void setBonusImage(String bonusName, ImageView bonusImage) {

		if (bonusName.equalsIgnoreCase(activity
				.getString(R.string.pop_up_store_card2))) {
			bonusImage.setImageResource(R.drawable.antidoto);

		} else if (bonusName.equalsIgnoreCase(activity
				.getString(R.string.pop_up_store_card3))) {
			bonusImage.setImageResource(R.drawable.doblarpuntos);
	
		} else if (bonusName.equalsIgnoreCase(activity
				.getString(R.string.pop_up_store_card7))) {
			bonusImage.setImageResource(R.drawable.robarpuntos);
		
		} else if (bonusName.equalsIgnoreCase(activity
				.getString(R.string.pop_up_store_card6))) {
			bonusImage.setImageResource(R.drawable.superbloqueo);
	
		} else if (bonusName.equalsIgnoreCase(activity
				.getString(R.string.pop_up_store_card5))) {
			bonusImage.setImageResource(R.drawable.destruir);

		} else if (bonusName.equalsIgnoreCase(activity
				.getString(R.string.pop_up_store_card0))) {
			bonusImage.setImageResource(R.drawable.jugadamaestra);

		} else if (bonusName.equalsIgnoreCase(activity
				.getString(R.string.pop_up_store_card1))) {
			bonusImage.setImageResource(R.drawable.cambiarnumero);

		} else if (bonusName.equalsIgnoreCase(activity
				.getString(R.string.pop_up_store_card4))) {
			bonusImage.setImageResource(R.drawable.tiempolimite);
		}
	}
}
