/*
 * Fills each achievement row of a list: it finds the current level from the highest medal won,
 * shows that level's description and a "points / target" line, and enables the claim controls only
 * when the target is reached below level 10. ArrayAdapter takes its row count from the String
 * array, but row data comes from the Achievement list at the same position, so the list must be at
 * least as long. Taps on an enabled row or its button go to the AchievementsCellListener
 * registered with setListener.
 */
package com.quarotix.android.enumerados.adapters;

import android.app.Activity;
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

import com.quarotix.android.enumerados.R;
import com.quarotix.android.enumerados.entity.Achievement;
import com.quarotix.android.enumerados.utils.Utils;

import java.util.ArrayList;

public class AchievementsAdapter extends ArrayAdapter<String> {

	private final Activity activity;
	/**
	 * Row data, read by the same position as the String array passed to ArrayAdapter.
	 */
	private ArrayList<Achievement> achievements;
	/**
	 * May be null; taps are ignored until setListener supplies one.
	 */
	private AchievementsCellListener listener;

	public AchievementsAdapter(Activity activity, String[] values,
			ArrayList<Achievement> arrayList) {
		super(activity, R.layout.item_achievements_row, values);
		this.activity = activity;
		this.achievements = arrayList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Achievement achievement;
		Button button;
		LinearLayout btnGetIt;
		// A recycled row still holds its previous position's enabled state and listeners, so both
		// are reset on every call below.
		View rowView = convertView;

		// reuse views
		if (rowView == null) {
			LayoutInflater inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.item_achievements_row, parent,
					false);
		}

		// get throws IndexOutOfBoundsException if the list is shorter than the values array.
		achievement = this.achievements.get(position);
		// setting string
		TextView tvTitle = (TextView) rowView
				.findViewById(R.id.tv_achievement_title);
		TextView tvDescTitle = (TextView) rowView
				.findViewById(R.id.tv_description);
		btnGetIt = (LinearLayout) rowView
				.findViewById(R.id.btn_get_it);
		button = (Button) rowView.findViewById(R.id.buttonGetBonus);
		TextView pbPoints = (TextView) rowView.findViewById(R.id.pb_points);
		ImageView ivAchievementImage = (ImageView) rowView
				.findViewById(R.id.iv_achievement_picture);

		tvTitle.setTypeface(Utils.getTypeface());
		tvDescTitle.setTypeface(Utils.getTypeface());

		// setting level: the level after the highest medal won, at most 10
		int level = 1;
		if (achievement.isLevel_10_medal()) {
			level = 10;
		} else if (achievement.isLevel_9_medal()) {
			level = 10;
		} else if (achievement.isLevel_8_medal()) {
			level = 9;
		} else if (achievement.isLevel_7_medal()) {
			level = 8;
		} else if (achievement.isLevel_6_medal()) {
			level = 7;
		} else if (achievement.isLevel_5_medal()) {
			level = 6;
		} else if (achievement.isLevel_4_medal()) {
			level = 5;
		} else if (achievement.isLevel_3_medal()) {
			level = 4;
		} else if (achievement.isLevel_2_medal()) {
			level = 3;
		} else if (achievement.isLevel_1_medal()) {
			level = 2;
		}

		// The picture comes from the 1-based row position, not from the achievement data, so
		// reordering the list changes which image a row shows.
		ivAchievementImage.setImageResource(Achievement
				.getAchievementImage(position + 1));
		tvTitle.setText(achievement.getName());

		// handle points
		int actualPoints = achievement.getValue();
		int maxPointsLevel;
		String descLevel;
		// Picks the description and target points for the current level; default covers level 1,
		// the only other value level can hold.
		switch (level) {
		case 2:
			descLevel = achievement.getLevel_2_desc();
			maxPointsLevel = achievement.getLevel_2();
			break;
		case 3:
			descLevel = achievement.getLevel_3_desc();
			maxPointsLevel = achievement.getLevel_3();
			break;
		case 4:
			descLevel = achievement.getLevel_4_desc();
			maxPointsLevel = achievement.getLevel_4();
			break;
		case 5:
			descLevel = achievement.getLevel_5_desc();
			maxPointsLevel = achievement.getLevel_5();
			break;
		case 6:
			descLevel = achievement.getLevel_6_desc();
			maxPointsLevel = achievement.getLevel_6();
			break;
		case 7:
			descLevel = achievement.getLevel_7_desc();
			maxPointsLevel = achievement.getLevel_7();
			break;
		case 8:
			descLevel = achievement.getLevel_8_desc();
			maxPointsLevel = achievement.getLevel_8();
			break;
		case 9:
			descLevel = achievement.getLevel_9_desc();
			maxPointsLevel = achievement.getLevel_9();
			break;
		case 10:
			descLevel = achievement.getLevel_10_desc();
			maxPointsLevel = achievement.getLevel_10();
			break;
		default:
			descLevel = achievement.getLevel_1_desc();
			maxPointsLevel = achievement.getLevel_1();
			break;
		}

		tvDescTitle.setText(descLevel);
		// Click listeners are attached only when the bonus can be claimed. Otherwise a recycled row
		// drops its outer area's listener, since that area stays enabled.
		if (isBonusRequestable(level, maxPointsLevel, actualPoints)) {
			setBonusEnabled(true, rowView);
			btnGetIt.setOnClickListener(getBonusClickListener(achievement));
			button.setOnClickListener(getBonusClickListener(achievement));
		} else {
			setBonusEnabled(false, rowView);
			btnGetIt.setOnClickListener(null);
		}

		// Runs after the enable step, so the text colour also matches the row's claimable state
		// whenever the level is below 10.
		updateProgressText(pbPoints, level, actualPoints, maxPointsLevel);

		return rowView;
	}

	/**
	 * A new listener is built for each bind and captures that row's achievement. The listener
	 * field is read at click time, so a listener set after binding still gets the tap.
	 */
	private View.OnClickListener getBonusClickListener(final Achievement achievement) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null)
					listener.onClickGetIt(achievement);
			}
		};
	}

	/**
	 * Enabled hides the grey overlay and turns on the row and its button; disabled does the
	 * reverse.
	 */
	private void setBonusEnabled(boolean setEnabled, View rowView) {
		ImageView bonus = (ImageView) rowView
				.findViewById(R.id.iv_achievement_picture);
		View disabledLayer = rowView.findViewById(R.id.disabledLayer);
		Button button = (Button) rowView.findViewById(R.id.buttonGetBonus);
		if (setEnabled) {
			button.setEnabled(true);
			disabledLayer.setVisibility(View.GONE);
			rowView.setEnabled(true);
		} else {
			rowView.setEnabled(false);
			button.setEnabled(false);
			disabledLayer.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Example: 120 points against a target of 100 at level 4 is claimable, and 80 is not. Level 10
	 * is the top, so it is never claimable.
	 */
	private boolean isBonusRequestable(int level, int maxPointsLevel,
			int actualPoints) {
		return actualPoints >= maxPointsLevel && level != 10;
	}

	/**
	 * Example: level 4 with 80 of 100 shows the resource label followed by "4 - 80 / 100" in grey;
	 * at 100 or more it turns to the highlighted colour.
	 */
	private void updateProgressText(TextView pbPoints, int level,
			int currentPoints, int maxPoints) {
		pbPoints.setText(pbPoints.getResources().getString(
				R.string.tv_progress_bar_points)
				+ String.valueOf(level)
				+ " - "
				+ String.valueOf(currentPoints) + " / " + maxPoints);

		if (currentPoints >= maxPoints) {
			pbPoints.setTextColor(pbPoints.getResources().getColor(
					R.color.highlighted_text));
		} else {
			pbPoints.setTextColor(pbPoints.getResources().getColor(
					R.color.points_grey));
		}
	}

	public interface AchievementsCellListener {
		void onClickArrow(LinearLayout bar, ImageButton arrow);

		/**
		 * Receives the achievement bound to the row whose area or button was tapped.
		 */
		void onClickGetIt(Achievement achievement);
	}

	public AchievementsCellListener getListener() {
		return listener;
	}

	public void setListener(AchievementsCellListener listener) {
		this.listener = listener;
	}
}
