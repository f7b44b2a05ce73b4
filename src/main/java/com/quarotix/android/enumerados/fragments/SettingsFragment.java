/*
 * Shows the user's account summary and preference switches, and forwards each tap or toggle to the
 * host activity through SettingsInterface. onCreateView reads the current values from AppData and
 * sets the views to match; only after that does it attach the change listeners. Clicks and toggles
 * are routed by view id, and each forward is skipped while no listener is set. Once the user has a
 * Facebook id, the Facebook switch is held checked.
 */
package com.quarotix.android.enumerados.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.login.widget.ProfilePictureView;
import com.quarotix.android.enumerados.R;
import com.quarotix.android.enumerados.activities.SettingsActivity;
import com.quarotix.android.enumerados.entity.Profile;
import com.quarotix.android.enumerados.utils.AppData;
import com.quarotix.android.enumerados.utils.Utils;

/**
 * Uses the platform android.app.Fragment rather than the support one used by the other fragments.
 */
public class SettingsFragment extends Fragment implements View.OnClickListener,CompoundButton.OnCheckedChangeListener {

    private CheckBox switchChat;
    private CheckBox switchNotifications;
    private CheckBox switchSound;
    public CheckBox switchFacebook;
    private TextView tvLastConnection;
    private TextView tvUserName;
    public TextView tvRankStatus;
    private TextView tvCloseAccount;
    private TextView tvPreferences;
    private TextView tvChat;
    private TextView tvFacebook;
    private TextView tvNotifications;
    private TextView tvSound;
    private Button btnHelp;
    private Button btnSignOut;
    private ImageView ivAvatar;
    private ProfilePictureView ivFbAvatar;

    private LinearLayout llProfile;

    private SettingsInterface listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);

        switchChat = (CheckBox)view.findViewById(R.id.switch_chat);
        switchFacebook = (CheckBox)view.findViewById(R.id.switch_facebook);
        switchNotifications = (CheckBox)view.findViewById(R.id.switch_notifications);
        switchSound = (CheckBox)view.findViewById(R.id.switch_sound);
        tvLastConnection = (TextView)view.findViewById(R.id.tv_last_connection);
        tvUserName = (TextView)view.findViewById(R.id.tv_user_name);
        tvRankStatus = (TextView)view.findViewById(R.id.tv_rank_status);
        tvCloseAccount = (TextView)view.findViewById(R.id.tv_close_account);
        tvPreferences = (TextView)view.findViewById(R.id.tv_preferences);
        tvChat = (TextView)view.findViewById(R.id.tv_chat);
        tvFacebook = (TextView)view.findViewById(R.id.tv_facebook);
        tvNotifications = (TextView)view.findViewById(R.id.tv_notifications);
        tvSound = (TextView)view.findViewById(R.id.tv_sound);
        ivFbAvatar = (ProfilePictureView)view.findViewById(R.id.iv_user_avatar_fb);
        ivAvatar = (ImageView)view.findViewById(R.id.iv_user_avatar);
        btnHelp = (Button)view.findViewById(R.id.btn_help);
        btnSignOut = (Button)view.findViewById(R.id.btn_sign_out);
        llProfile = (LinearLayout)view.findViewById(R.id.ll_profile);

        tvCloseAccount.setTypeface(Utils.getTypeface());
        tvLastConnection.setTypeface(Utils.getTypeface());
        tvUserName.setTypeface(Utils.getTypeface());
        tvRankStatus.setTypeface(Utils.getTypeface());
        tvPreferences.setTypeface(Utils.getTypeface("bold-condensed"));
        tvNotifications.setTypeface(Utils.getTypeface());
        tvChat.setTypeface(Utils.getTypeface());
        tvSound.setTypeface(Utils.getTypeface());
        btnSignOut.setTypeface(Utils.getTypeface());
        btnHelp.setTypeface(Utils.getTypeface());

        btnHelp.setOnClickListener(this);
        btnSignOut.setOnClickListener(this);
        tvCloseAccount.setOnClickListener(this);
        llProfile.setOnClickListener(this);

        // The switches are set from stored state before their listeners are attached, so this
        // setup does not fire onCheckedChanged or reach the host.
        switchChat.setChecked(AppData.user.isChat_enabled());
        // Sound counts as on only at a volume of exactly 1.0f; any other value, such as 0.5f,
        // shows it as off.
        switchSound.setChecked(AppData.soundsVolume == 1.0f);
        switchNotifications.setChecked(AppData.notifications);
        switchFacebook.setChecked(false);

        switchChat.setOnCheckedChangeListener(this);
        switchSound.setOnCheckedChangeListener(this);
        switchNotifications.setOnCheckedChangeListener(this);

        tvUserName.setText(AppData.user.getLogin());
        tvRankStatus.setText(Profile.getProfileTitle(AppData.user.getRank_status()));
        tvLastConnection.setText(getString(R.string.tv_today));

        // If the Facebook id is present and parses to a number above zero, the Facebook profile
        // picture is shown and the switch is pre-checked; otherwise the image for the user's rank
        // is shown.
        String fbID = AppData.user.getFacebookId();
        if (!(fbID == null)&&(Long.parseLong(fbID)>0)) {
            ivAvatar.setVisibility(View.GONE);
            ivFbAvatar.setVisibility(View.VISIBLE);
            ivFbAvatar.setProfileId(fbID);
            switchFacebook.setChecked(true);
        } else
            ivAvatar.setImageResource(Profile.getProfileImage(AppData.user.getRank_status()));
        // Attached only after the pre-check above, for the same reason as the other switches.
        switchFacebook.setOnCheckedChangeListener(this);

        // Replaces any listener set earlier through setListener; the host must implement
        // SettingsInterface.
        listener = (SettingsInterface)getActivity();

        return view;
    }

    /**
     * Each click maps to one host callback by view id; other ids are ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_profile:
                if(listener!=null)
                    listener.onProfileClicked();
                break;

            case R.id.btn_help:
                if(listener!=null)
                    listener.onHelpClicked();
                break;
            case R.id.btn_sign_out:
                if(listener!=null)
                    listener.onSignOutClicked();
                break;
            case R.id.tv_close_account:
                if(listener!=null)
                    listener.onCloseAccountClicked();
                break;
        }
    }

    public SettingsInterface getListener() {
        return listener;
    }

    /**
     * Lets other code change the callback target, but onCreateView sets it back to the host
     * activity each time the view is built.
     */
    public void setListener(SettingsInterface listener) {
        this.listener = listener;
    }

    /**
     * Reports each toggle with its new checked state; chat, sound and notifications are passed
     * straight through.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch(buttonView.getId()){
            case R.id.switch_chat:
                if(listener!=null)
                    listener.onChatSwitched(isChecked);
                break;
            case R.id.switch_sound:
                if(listener!=null)
                    listener.onSoundSwitched(isChecked);
                break;
            case R.id.switch_notifications:
                if(listener!=null)
                    listener.onNotificationsSwitched(isChecked);
                break;
            case R.id.switch_facebook:
                // Linking is offered only while the user has no Facebook id. If one exists, the
                // switch is forced back on and an OK dialog explains why, which needs the host to
                // be a SettingsActivity.
                if(listener!=null) {
                    if (AppData.user.getFacebookId() == null)
                        listener.onFacebookSwitched(isChecked);
                    else {
                        switchFacebook.setChecked(true);
                        ((SettingsActivity) getActivity()).showOkDialog(getString(R.string.error_title)
                                , getString(R.string.tv_already_has_fb), getString(R.string.tag_dialog_ok));
                    }
                }
                break;

        }
    }

    /**
     * Implemented by the host activity; the four switch callbacks receive the new checked state,
     * and the four click callbacks take no arguments.
     */
    public interface SettingsInterface{
        void onChatSwitched(boolean isChecked);
        void onSoundSwitched(boolean isChecked);
        void onNotificationsSwitched(boolean isChecked);
        void onFacebookSwitched(boolean isChecked);

        void onProfileClicked();
        void onHelpClicked();
        void onSignOutClicked();
        void onCloseAccountClicked();
    }
}
