/*
 * Builds the navigation drawer rows: each label from values gets the bold-condensed typeface and
 * an icon chosen by its position. The labels array must therefore keep the fixed order listed in
 * the switch. Positions past 8 keep the layout's default icon. The achievements badge starts
 * hidden and shows only on row 2, once setAchievements has been called.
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
import com.quarotix.android.enumerados.utils.Utils;

public class MenuAdapter extends ArrayAdapter<String> {

	private final Activity activity;
	private final String[] values;
	/**
	 * Starts false; the only place that sets it is setAchievements, which sets it to true.
	 */
	private boolean achievements;

	public MenuAdapter(Activity activity, String[] values) {
		super(activity, R.layout.item_drawer_layout, values);
		this.activity = activity;
		this.values = values;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		View rowView = inflater.inflate(R.layout.item_drawer_layout, parent,
				false);
		TextView textView = (TextView) rowView.findViewById(R.id.tv_title);  		
		textView.setTypeface(Utils.getTypeface("bold-condensed"));
		ImageView ivIcon = (ImageView) rowView.findViewById(R.id.iv_icon);
				
		textView.setText(values[position]);
		
		TextView achievementIcon = (TextView) rowView.findViewById(R.id.tvAchievementIcon);
		// Hidden by default so that only the achievements row can show the badge.
		achievementIcon.setVisibility(View.GONE);
		
		textView.setTypeface(Utils.getTypeface("bold-condensed"));

		switch (position) {
		case 0: // Bonus
			ivIcon.setImageDrawable(activity.getResources().getDrawable(
					R.drawable.icn_bonus));
			break;
		case 1: // Tournaments
			ivIcon.setImageDrawable(activity.getResources().getDrawable(
					R.drawable.icn_tournament));
			break;
		case 2: // Achievements
			ivIcon.setImageDrawable(activity.getResources().getDrawable(
					R.drawable.icn_achiev));				
			if (achievements){				
				achievementIcon.setVisibility(View.VISIBLE);
			}
			else{				
				achievementIcon.setVisibility(View.GONE);
			}

			break;
		case 3: // Ranking
			ivIcon.setImageDrawable(activity.getResources().getDrawable(
					R.drawable.rank_icon_blue));
			break;
		case 4: // Share
			ivIcon.setImageDrawable(activity.getResources().getDrawable(
					R.drawable.icn_share));
			break;
		case 5: // Help
			ivIcon.setImageDrawable(activity.getResources().getDrawable(
					R.drawable.icn_help));
			break;
		case 6: // Game with friends
			ivIcon.setImageDrawable(activity.getResources().getDrawable(
					R.drawable.icn_friends));
			break;
		case 7: // Settings
			ivIcon.setImageDrawable(activity.getResources().getDrawable(
					R.drawable.settings));
			break;
		case 8: // Terms of use
			ivIcon.setImageDrawable(activity.getResources().getDrawable(
					R.drawable.icn_terms));
			break;

		}

		return rowView;
	}
	
	/**
	 * Turns the achievements badge on and calls notifyDataSetChanged so the list redraws; getView
	 * then shows the badge on row 2.
	 */
	public void setAchievements(){
		achievements=true;
		notifyDataSetChanged();
	}

}
