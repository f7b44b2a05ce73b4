/*
 * Shows a list of achievements whose rows can be expanded to reveal a description, and passes row
 * actions to the hosting activity. The activity must implement AchievementsInterface. Once the
 * activity is created, the fragment asks it for achievements, and the list is filled only when
 * setAchievements is called. The fragment registers itself as the adapter's cell listener, so
 * arrow taps come back to onClickArrow and claim taps come back to onClickGetIt. previousLinear
 * and previousArrow remember the last tapped row, so opening another row collapses it.
 */
package com.quarotix.android.enumerados.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quarotix.android.enumerados.R;
import com.quarotix.android.enumerados.adapters.AchievementsAdapter;
import com.quarotix.android.enumerados.entity.Achievement;
import com.quarotix.android.enumerados.utils.Utils;

import java.util.ArrayList;

public class AchievementsFragment extends Fragment implements AchievementsAdapter.AchievementsCellListener {

    private ListView lvAchievements;
    public ImageView ivBanner;
    /**
     * Set in onCreateView by casting the host activity; the cast throws ClassCastException if the
     * activity does not implement AchievementsInterface.
     */
    private AchievementsInterface listener;
    /**
     * Description panel and arrow of the most recently tapped row; both are null until the first
     * tap.
     */
    private LinearLayout previousLinear;
    private ImageButton previousArrow;
    private TextView tvInstruction;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {

        View view = inflater.inflate(R.layout.fragment_achievements,
                container, false);

        lvAchievements = (ListView) view.findViewById(R.id.lv_achievements);
        ivBanner = (ImageView) view.findViewById(R.id.iv_banner);

        tvInstruction = (TextView) view.findViewById(R.id.achievemetsInstructions);
        tvInstruction.setTypeface(Utils.getTypeface("condensed"));

        listener = (AchievementsInterface) getActivity();

        return view;
    }

    public void showInstructions(Boolean shouldShow){
        if(shouldShow){
            tvInstruction.setVisibility(View.VISIBLE);
        } else {
            tvInstruction.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Called here rather than in onCreateView so the host has finished its own creation before
        // it is asked for data; the list view already exists by this point.
        listener.getAchievements();
    }

    /**
     * Builds a parallel array where values[i] is the name of achievement_list.get(i), then
     * installs a new adapter in place of any previous one; an empty list gives an empty view.
     */
    public void setAchievements(ArrayList<Achievement> achievement_list){
        String[] values = new String[achievement_list.size()]; // this is an array of strings with
        // the titles of achievements
        for(int i = 0; i < achievement_list.size(); i++){
            values[i] = achievement_list.get(i).getName();
        }
        AchievementsAdapter adapter = new AchievementsAdapter(getActivity(), values, achievement_list);
        adapter.setListener(this);
        lvAchievements.setAdapter(adapter);
    }

    @Override
    public void onClickArrow(LinearLayout llDescription, ImageButton ibArrow) {
        // Toggles the tapped row: a hidden panel becomes visible with an up arrow, and a visible
        // panel is hidden with a down arrow.
        if (llDescription.getVisibility() == View.GONE) {
            llDescription.setVisibility(View.VISIBLE);
            ibArrow.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.icn_up));
        } else {
            llDescription.setVisibility(View.GONE);
            ibArrow.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.icn_down));
        }

        // If a different row was tapped before, its panel is hidden and its arrow reset; for
        // example, open A, then tap B, and B opens while A closes. Tapping A twice only toggles A,
        // because the equals checks skip the reset.
        if(previousLinear != null && !previousLinear.equals(llDescription)){
            previousLinear.setVisibility(View.GONE);
        }

        if(previousArrow != null && !previousArrow.equals(ibArrow)) {
            previousArrow.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.icn_down));
        }

        previousLinear = llDescription;
        previousArrow = ibArrow;

    }

    @Override
    public void onClickGetIt(Achievement achievement) {
        // Forwards the tapped achievement only when a host listener is attached.
        if(listener != null){
            listener.getAchievementBonus(achievement);
        }
    }

    /**
     * The host contract: getAchievements is invoked from onActivityCreated, and
     * getAchievementBonus is invoked on each claim tap.
     */
    public interface AchievementsInterface{
        void getAchievements();
        void getAchievementBonus(Achievement achievement);
    }
}
