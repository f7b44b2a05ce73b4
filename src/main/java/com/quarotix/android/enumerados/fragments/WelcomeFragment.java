/*
 * Shows the welcome screen with a Facebook login button, an email login button and a
 * login-problems link. The host activity must implement WelcomeInterface, which handles both login
 * clicks, and must also be a WelcomeActivity, because onActivityResult forwards every result to
 * it. The problems link builds an email intent and starts it directly.
 */
package com.quarotix.android.enumerados.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.quarotix.android.enumerados.R;
import com.quarotix.android.enumerados.activities.CheckMailActivity;
import com.quarotix.android.enumerados.activities.WelcomeActivity;
import com.quarotix.android.enumerados.utils.Utils;

public class WelcomeFragment extends Fragment implements OnClickListener {

	private Button btnLoginFB = null;
	private Button btnLoginMail = null;
	private CallbackManager callbackManager;
	private WelcomeInterface listener;
	private TextView tvLoginProblems = null;
	private TextView tvOr = null;
	private TextView tvNoPublish = null;
	private TextView tvFacebookRecommendation = null;
	private TextView tvWelcome = null;

	public WelcomeFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_welcome, container,
				false);
		
		// A new CallbackManager is created on every view creation and kept in callbackManager.
		callbackManager = CallbackManager.Factory.create();
		
		btnLoginFB = (Button) view.findViewById(R.id.btn_login_fb);
		btnLoginMail= (Button) view.findViewById(R.id.btn_login_email);
		tvWelcome = (TextView) view.findViewById(R.id.tv_welcome);
		tvFacebookRecommendation = (TextView) view.findViewById(R.id.tv_facebook_recommendation);
		tvLoginProblems = (TextView) view.findViewById(R.id.tv_login_problems);
		tvNoPublish = (TextView) view.findViewById(R.id.tv_no_publish);
		btnLoginMail.setTypeface(Utils.getTypeface());
		btnLoginFB.setTypeface(Utils.getTypeface());
		tvWelcome.setTypeface(Utils.getTypeface());		
		tvLoginProblems.setTypeface(Utils.getTypeface());
		tvFacebookRecommendation.setTypeface(Utils.getTypeface());
		tvNoPublish.setTypeface(Utils.getTypeface());
		btnLoginFB.setOnClickListener(this);
		btnLoginMail.setOnClickListener(this);
		tvLoginProblems.setOnClickListener(this);

		// Throws ClassCastException if the host activity does not implement WelcomeInterface.
		// Every click that uses listener depends on this assignment.
		listener = ((WelcomeInterface) getActivity());

		return view;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results delivered to this fragment are passed on to WelcomeActivity.sendActivityResult,
		// so the activity handles them. The cast fails if the fragment is hosted by any other
		// activity.
		super.onActivityResult(requestCode, resultCode, data);
		
		((WelcomeActivity)getActivity()).sendActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) 
		{
		case R.id.btn_login_fb:
			listener.fbLogin();
			break;
		case R.id.btn_login_email:
			// Email login does not start CheckMailActivity itself. It builds the intent and leaves
			// the launch to the host's changeActivity.
			Intent checkMail = new Intent(getActivity(), CheckMailActivity.class);
			listener.changeActivity(checkMail);
			break;

		case R.id.tv_login_problems:
			// The recipient comes from the url_customer string resource, and createChooser lets
			// the user pick a sending app each time.
			final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			emailIntent.setType("text/html");
			emailIntent.putExtra(Intent.EXTRA_EMAIL,
			new String[]{getString(R.string.url_customer)});
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Question about numbered");
			emailIntent.putExtra(Intent.EXTRA_TEXT, "Write your email here.");

			startActivity(Intent.createChooser(emailIntent, "Send Email"));
			break;
		}
	}

	public interface WelcomeInterface {
		void fbLogin();
		void changeActivity(Intent checkMail);
	}
}
