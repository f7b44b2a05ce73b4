/*
 * Shows a player's past tournaments, one row per TournamentsHistory with the final position, the
 * tournament name and the end date. Each getView inflates a new row without reusing convertView,
 * looks up its three text views, applies the app typeface, and formats the finish time from Unix
 * seconds as dd/MM/yyyy in the device's default time zone.
 */
package com.quarotix.android.enumerados.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quarotix.android.enumerados.R;
import com.quarotix.android.enumerados.entity.TournamentsHistory;
import com.quarotix.android.enumerados.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ProfileTournamentsAdapter extends ArrayAdapter<TournamentsHistory> {

	private Activity activity;
	private ArrayList<TournamentsHistory> tournaments;

    /**
     * Overwritten on every getView, so these fields only hold the most recently built row's views.
     */
    private TextView tvPosition, tvTournamentName, tvEndDate;

	public ProfileTournamentsAdapter(Activity context, ArrayList<TournamentsHistory> tournaments) {
		super(context, R.layout.item_tournament_profile, tournaments);
		this.tournaments = tournaments;
		this.activity = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.item_tournament_profile, parent, false);
		
		// The position must be within the list passed to the constructor, or get throws.
		TournamentsHistory theTournament = tournaments.get(position);

        tvPosition = (TextView) rowView.findViewById(R.id.tv_position);
        tvTournamentName = (TextView) rowView.findViewById(R.id.tv_tournament_name);
        tvEndDate = (TextView) rowView.findViewById(R.id.tv_date_end);

        tvPosition.setTypeface(Utils.getTypeface());
        tvTournamentName.setTypeface(Utils.getTypeface());
        tvEndDate.setTypeface(Utils.getTypeface());

        Date d = new Date(theTournament.getFinish_date()*1000L); // *1000 is to convert seconds to milliseconds
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy"); // the format of your date
        String dateEnd = dateFormat.format(d);

        tvEndDate.setText(activity.getString(R.string.tv_end_date,dateEnd));
        // The position is followed by the ordinal sign, so 3 becomes "3º".
        tvPosition.setText(theTournament.getPosition()+"º");
        tvTournamentName.setText(theTournament.getName());

		return rowView;
	}
}
