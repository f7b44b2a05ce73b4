/*
 * Collects a nick, a password and its confirmation, checks them, and hands them to the host
 * activity through RegisterNickMailInterface. onCreateView wires up the views and takes the host
 * as listener. onClick runs the checks in order and shows an error dialog for the first one that
 * fails.
 */
package com.quarotix.android.enumerados.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.quarotix.android.enumerados.R;
import com.quarotix.android.enumerados.activities.BaseActivity;
import com.quarotix.android.enumerados.utils.Utils;

public class RegisterNickMailFragment extends Fragment implements View.OnClickListener {

    private TextView tvMailValidation;
    private TextView tvRegistrationInstructions;

    private EditText etNick;
    private EditText etPassword;
    private EditText etConfirmPassword;

    private Button btnSignUp = null;

    private RegisterNickMailInterface listener;

    /**
     * Applies the shared typeface to every field and label. The host must implement
     * RegisterNickMailInterface, or the cast throws ClassCastException.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.fragment_register_nick_mail, container, false);

        tvMailValidation = (TextView)view.findViewById(R.id.tv_mail_validation);
        tvRegistrationInstructions = (TextView)view.findViewById(R.id.tv_registration_instructions);
        etNick = (EditText)view.findViewById(R.id.et_nick);
        etPassword = (EditText)view.findViewById(R.id.et_password);
        etConfirmPassword = (EditText)view.findViewById(R.id.et_confirm_password);
        btnSignUp = (Button)view.findViewById(R.id.btn_sign_up);

        btnSignUp.setOnClickListener(this);

        tvMailValidation.setTypeface(Utils.getTypeface());
        tvRegistrationInstructions.setTypeface(Utils.getTypeface());
        etNick.setTypeface(Utils.getTypeface());
        etPassword.setTypeface(Utils.getTypeface());
        etConfirmPassword.setTypeface(Utils.getTypeface());
        btnSignUp.setTypeface(Utils.getTypeface());

        listener = (RegisterNickMailInterface)getActivity();

        return view;
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.btn_sign_up:
                // Values are trimmed before checking, so " abc" and "abc" count as the same
                // password, and input that is only spaces reaches checkValidText as an empty
                // string.
                String pass = etPassword.getText().toString().trim();
                String repeat = etConfirmPassword.getText().toString().trim();
                String nick = etNick.getText().toString().trim();

                // Checks the nick, then the password, then the confirmation; only the first one
                // that fails produces a dialog.
                if (Utils.checkValidText(nick)) {
                    if (Utils.checkValidText(pass)) {
                        if (Utils.checkValidText(repeat)) {
                            // String.equals is case-sensitive, so "Abc" and "abc" do not match.
                            // The error dialogs go through BaseActivity, so the host must extend
                            // it as well as implement the interface.
                            if (pass.equals(repeat)) {
                                listener.registerMail(nick, pass, repeat);
                            } else {
                                //Las contraseñas no coinciden
                                ((BaseActivity) getActivity()).showOkDialog(getResources().getString(R.string.error_title)
                                        , String.format(getResources().getString(R.string.error_empty_field_generic)), getResources().getString(R.string.tag_dialog_ok));
                            }
                        } else {
                            //repeat esta vacio
                            ((BaseActivity) getActivity()).showOkDialog(getResources().getString(R.string.error_title)
                                    , String.format(getResources().getString(R.string.error_empty_field_generic)), getResources().getString(R.string.tag_dialog_ok));
                        }
                    } else {
                        //Pass esta vacia
                        ((BaseActivity) getActivity()).showOkDialog(getResources().getString(R.string.error_title)
                                , String.format(getResources().getString(R.string.error_empty_field_generic)), getResources().getString(R.string.tag_dialog_ok));
                    }
                } else {
                    //Nick esta vacio
                    ((BaseActivity) getActivity()).showOkDialog(getResources().getString(R.string.error_title)
                            , String.format(getResources().getString(R.string.error_empty_field_generic)), getResources().getString(R.string.tag_dialog_ok));
                }


                break;
        }
    }

    /**
     * Implemented by the host; it receives the trimmed nick and both passwords, which have already
     * been checked as equal.
     */
    public interface RegisterNickMailInterface{
        void registerMail(String nick, String pass, String repeat);
    }
}
