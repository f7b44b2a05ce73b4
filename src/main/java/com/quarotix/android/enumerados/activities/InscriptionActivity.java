/*
 * Runs registration for one tournament, held in a static field that is filled from the
 * "tournament" extra or through setTournament, in response to InscriptionFragment's callbacks.
 * postTournament sends the user data with the tournament id; on success the user is marked as a
 * participant and an OK dialog is shown whose okClicked leads back to TournamentsActivity, just as
 * the back button does. alreadyClicked is set by the fragment and cleared when the request ends
 * either way, so the fragment can submit again.
 */
package com.quarotix.android.enumerados.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.quarotix.android.enumerados.DAO.TournamentsDao;
import com.quarotix.android.enumerados.R;
import com.quarotix.android.enumerados.entity.Tournament;
import com.quarotix.android.enumerados.fragments.DialogOkFragment;
import com.quarotix.android.enumerados.fragments.InscriptionFragment;
import com.quarotix.android.enumerados.request.RequestListener;
import com.quarotix.android.enumerados.utils.Utils;

/**
 * This activity manage the inscription to a specific tournament. It just open the InscriptionFragment.
 */
public class InscriptionActivity extends BaseActivity implements InscriptionFragment.InscriptionInterface, DialogOkFragment.DialogOkInterface {

    private InscriptionActivity activity;
    private Toolbar toolbar;
    private InscriptionFragment inscriptionFragment;

    /**
     * Static, so the value is shared by all instances and outlives this activity; it must be
     * non-null before postTournament runs.
     */
    public static Tournament tournament;

    /**
     * Written to error_code after a successful registration.
     */
    private static int USER_IS_REGISTERED = 0;

    public static Tournament getTournament() {
        return tournament;
    }

    public static void setTournament(Tournament tournament) {
        InscriptionActivity.tournament = tournament;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inscription);
        activity = this;

        Bundle bundle = getIntent().getExtras();
        // Replaces the tournament only when the extra is present; otherwise the earlier static
        // value stays.
        if (bundle != null && bundle.get("tournament") != null) {
            tournament = (Tournament)bundle.get("tournament");
        }

        // Found through the framework fragment manager, not the support one.
        inscriptionFragment = (InscriptionFragment) getFragmentManager().findFragmentById(R.id.fragment_inscription);

        toolbar = (Toolbar) findViewById(R.id.toolbar);

        setTitleToolbar(toolbar,getResources().getString(R.string.title_activity_tournaments));

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back always opens TournamentsActivity and finishes this activity.
        Intent intent = new Intent(this, TournamentsActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_slide_out_top);
        finish();
    }


    @Override
    public void okClicked() {
        onBackPressed();
    }

    /**
     * Manage the inscription to a tournament. On success marks the user as participant
     * and shows a confirmation dialog.
     * @param userData  User information.
     */
    @Override
    public void postTournament( String userData ) {
        TournamentsDao.postTournament(tournament.id, userData, new RequestListener() {
            @Override
            public void onSuccessRequest(Object object) {
                activity.onSuccessRequest(object);
                // Resets the inherited error_code to USER_IS_REGISTERED before the confirmation
                // dialog opens.
                InscriptionActivity.this.error_code = USER_IS_REGISTERED;
                tournament.is_participant = true;
                InscriptionActivity.this.activity.showOkDialog(getString(R.string.congratulations),
                        getString(R.string.tournament_registration_success,tournament.name), getString(R.string.tag_dialog_ok),
                        InscriptionActivity.this.activity);

                // Clearing the flag lets the fragment accept another submit.
                alreadyClicked = false;
            }

            @Override
            public void onFailRequest(int errorCode, String errorDescription, Object object) {
                InscriptionActivity.this.error_code = errorCode;
                InscriptionActivity.this.activity.onFailRequest(errorCode, errorDescription,object);

                alreadyClicked = false;

            }

        });
    }

    /**
     * Set by the fragment through setAlreadyClicked and cleared in both request callbacks.
     */
    boolean alreadyClicked = false;

    @Override
    public void setAlreadyClicked(boolean alreadyClicked) {
        this.alreadyClicked = alreadyClicked;
    }

    @Override
    public void loading(final boolean state){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Utils.showProgressDialog(state,InscriptionActivity.this.activity);
            }
        });
    }
}
