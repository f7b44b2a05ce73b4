/*
 * Asks the user for an email address or offers a Facebook login, and passes the choice to the
 * hosting activity through CheckMailInterface. The OK button normalises the address, then either
 * shows an error dialog through BaseActivity or passes the address to checkNewUser. The Facebook
 * button calls fbLogin directly.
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

public class CheckMailFragment extends Fragment implements View.OnClickListener {

    private CheckMailInterface listener;

    /**
     * The last submitted address, lower-cased and trimmed; it is overwritten on each OK press and
     * is visible within the package.
     */
    String mail  = null;

    private
    Button btnOk = null,
        btnFacebook = null;

    private
    EditText etMail = null;

    private TextView
    tvEnterMail = null,
        tvAdviceRegister = null,
        tvOr = null;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {

        View view = inflater.inflate(R.layout.fragment_check_mail,
                container, false);

        btnOk = (Button) view.findViewById(R.id.btn_ok);
        btnFacebook = (Button) view.findViewById(R.id.btn_facebook);

        etMail = (EditText) view.findViewById(R.id.et_email);

        tvEnterMail = (TextView) view.findViewById(R.id.tv_enter_email);
        tvAdviceRegister = (TextView) view.findViewById(R.id.tv_advice_register);
        tvOr = (TextView) view.findViewById(R.id.tv_or);

        btnOk.setTypeface(Utils.getTypeface());
        btnFacebook.setTypeface(Utils.getTypeface());
        etMail.setTypeface(Utils.getTypeface());

        tvEnterMail.setTypeface(Utils.getTypeface());
        tvAdviceRegister.setTypeface(Utils.getTypeface());
        tvOr.setTypeface(Utils.getTypeface());

        btnOk.setOnClickListener(this);
        btnFacebook.setOnClickListener(this);

        // The host must implement CheckMailInterface for this cast, and must extend BaseActivity
        // for the error dialog in onClick.
        listener = (CheckMailInterface) getActivity();

        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_ok:
                // The address is lower-cased first and then trimmed, so mixed case and surrounding
                // spaces are both removed. Only emptiness is checked here, not the address format.
                mail = etMail.getText().toString().toLowerCase().trim();
                // An empty or whitespace-only entry shows an error dialog built from string
                // resources, with the email field's label formatted into the empty-field message;
                // nothing is sent to the host.
                if (mail == null || mail.equals("")) {
                    ((BaseActivity) getActivity()).showOkDialog(getResources().getString(
                                    R.string.error_title),
                            String.format(getResources().getString(
                                            R.string.error_empty_field),
                                    getResources().getString(
                                            R.string.et_email)),
                            getResources().getString(
                                    R.string.tag_dialog_ok));
                }
                else {listener.checkNewUser(mail);}
                break;

            case R.id.btn_facebook:

                listener.fbLogin();

                break;
        }
    }

    public interface CheckMailInterface{
        /**
         * This fragment ignores the boolean returned by checkNewUser.
         */
        boolean checkNewUser(String mail);
        void fbLogin();
    }
}
