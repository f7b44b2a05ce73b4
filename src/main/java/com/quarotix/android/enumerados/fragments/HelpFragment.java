/*
 * Shows the help screen: it styles its labels with the shared typeface and turns taps on six rows
 * into navigation. onCreateView inflates the layout, binds the views, registers the fragment as
 * the click listener for each row and keeps the host activity as HelpInterface. onClick then
 * routes each tap by view id. Taps on the terms and learn rows are passed to the host activity.
 * The tutorial, profile, settings and customer rows start an activity or an email chooser
 * themselves.
 */
package com.quarotix.android.enumerados.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarotix.android.enumerados.R;
import com.quarotix.android.enumerados.activities.ProfileActivity;
import com.quarotix.android.enumerados.activities.SettingsActivity;
import com.quarotix.android.enumerados.activities.TutorialActivity;
import com.quarotix.android.enumerados.utils.AppData;
import com.quarotix.android.enumerados.utils.Utils;

public class HelpFragment extends Fragment implements View.OnClickListener {
    private LinearLayout llLearnLink;
    private LinearLayout llTerms;
    private LinearLayout llCustomer;
    private LinearLayout llSettings;
    private LinearLayout llProfile;
    private LinearLayout llTutorial;
    private TextView tvLearn;
    private TextView tvLearnLink;
    private TextView tvProfile;
    private TextView tvGeneral;
    private TextView tvSettings;
    private TextView tvTutorial;
    private TextView tvCustomer;
    private TextView tvTerms;
    /**
     * The host activity, set in onCreateView. onClick checks it for null before passing on the
     * terms and learn taps.
     */
    private HelpInterface listener;

    /**
     * Callbacks the host activity must provide. From this fragment, onTermsClicked always receives
     * the name "terms".
     */
    public interface HelpInterface {
        void onTermsClicked(String stringName);
        void onLearnClicked();
    }

    public HelpFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_help, container, false);

        tvLearn = (TextView) view.findViewById(R.id.tv_learn);
        tvLearnLink = (TextView) view.findViewById(R.id.tv_learn_link);
        tvCustomer = (TextView) view.findViewById(R.id.tv_customer);
        tvGeneral = (TextView) view.findViewById(R.id.tv_general);
        tvProfile = (TextView) view.findViewById(R.id.tv_profile);
        tvSettings = (TextView) view.findViewById(R.id.tv_settings);
        tvTerms = (TextView) view.findViewById(R.id.tv_terms);
        tvTutorial = (TextView) view.findViewById(R.id.tv_tutorial);

        llCustomer = (LinearLayout) view.findViewById(R.id.ll_customer);
        llSettings = (LinearLayout) view.findViewById(R.id.ll_settings);
        llProfile = (LinearLayout) view.findViewById(R.id.ll_profile);
        llTerms = (LinearLayout) view.findViewById(R.id.ll_terms);
        llTutorial = (LinearLayout) view.findViewById(R.id.ll_tutorial);
        llLearnLink = (LinearLayout) view.findViewById(R.id.ll_learn_link);

        // Every label gets the same typeface from Utils. This includes the heading tvGeneral,
        // which has no clickable row.
        tvLearn.setTypeface(Utils.getTypeface());
        tvTutorial.setTypeface(Utils.getTypeface());
        tvTerms.setTypeface(Utils.getTypeface());
        tvSettings.setTypeface(Utils.getTypeface());
        tvProfile.setTypeface(Utils.getTypeface());
        tvCustomer.setTypeface(Utils.getTypeface());
        tvGeneral.setTypeface(Utils.getTypeface());
        tvLearnLink.setTypeface(Utils.getTypeface());

        // The fragment handles all six rows and onClick tells them apart by id. A new row
        // therefore needs both a listener here and a case in onClick.
        llCustomer.setOnClickListener(this);
        llSettings.setOnClickListener(this);
        llProfile.setOnClickListener(this);
        llTerms.setOnClickListener(this);
        llTutorial.setOnClickListener(this);
        llLearnLink.setOnClickListener(this);

        // The cast throws ClassCastException if the host activity does not implement
        // HelpInterface, so any activity holding this fragment must implement it.
        listener = (HelpInterface) getActivity();

        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_terms:
                if (listener != null)
                    listener.onTermsClicked("terms");
                break;
            case R.id.ll_tutorial:
                // The tutorial opens on top of the host activity, which is not finished, unlike
                // with profile and settings.
                Intent intent = new Intent(getActivity(), TutorialActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.abc_slide_in_top, R.anim.abc_slide_out_bottom);
                break;
            case R.id.ll_profile:
                Intent intent1 = new Intent(getActivity(), ProfileActivity.class);
                // Opens the profile of the current user held in AppData, with FROM_HELP marking
                // where the request came from. AppData.user must be non-null here or getId throws.
                intent1.putExtra("id", AppData.user.getId());
                intent1.putExtra("from_activity", ProfileActivity.FROM_HELP);
                intent1.putExtra("fb_id", AppData.user.getFacebookId());
                startActivity(intent1);
                // The host is finished before the transition is overridden on it, so the slide
                // animation applies to the switch to the profile screen.
                getActivity().finish();
                getActivity().overridePendingTransition(R.anim.abc_slide_in_top, R.anim.abc_slide_out_bottom);
                break;
            case R.id.ll_customer:
                // Builds an ACTION_SEND intent with the support address from resources and a
                // placeholder subject and body. It goes through a chooser, so the user picks the
                // mail app each time.
                final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                emailIntent.setType("text/html");
                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{getString(R.string.url_customer)});
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Subject");
                emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Write your email here.");
                startActivity(Intent.createChooser(emailIntent, "Send Email"));
                break;
            case R.id.ll_settings:
                Intent intent2 = new Intent(getActivity(), SettingsActivity.class);
                startActivity(intent2);
                // Settings replaces the host activity in the same way as profile, with the same
                // slide animation.
                getActivity().finish();
                getActivity().overridePendingTransition(R.anim.abc_slide_in_top, R.anim.abc_slide_out_bottom);
                break;
            case R.id.ll_learn_link:
                if (listener != null)
                    listener.onLearnClicked();
                break;
        }
    }
}
