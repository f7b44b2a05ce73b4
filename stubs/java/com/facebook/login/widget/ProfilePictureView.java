/*
 * Stand-in for the Facebook SDK's ProfilePictureView: a plain image view (there is no picture
 * service here) that keeps the profile id it is given.
 */
package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ProfilePictureView extends ImageView {

	private String profileId;

	public ProfilePictureView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setProfileId(String profileId) {
		this.profileId = profileId;
	}
}
