/*
 * Turns a deep-link URI into a target screen and its link fields. The constructor splits a Uri's
 * host and path into area, id, media and campaign fields for later reads through the getters. The
 * static processDeepLink works on the raw string instead. It picks an activity from the area
 * segment, sends users who are not logged in to WelcomeActivity, and attaches the whole link to
 * the returned Intent.
 */
package com.quarotix.android.enumerados.entity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.quarotix.android.enumerados.activities.AchievementsActivity;
import com.quarotix.android.enumerados.activities.BonusActivity;
import com.quarotix.android.enumerados.activities.FriendsActivity;
import com.quarotix.android.enumerados.activities.HelpActivity;
import com.quarotix.android.enumerados.activities.MainMenuActivity;
import com.quarotix.android.enumerados.activities.ProfileActivity;
import com.quarotix.android.enumerados.activities.RankingActivity;
import com.quarotix.android.enumerados.activities.RankingTournamentActivity;
import com.quarotix.android.enumerados.activities.SettingsActivity;
import com.quarotix.android.enumerados.activities.TournamentsActivity;
import com.quarotix.android.enumerados.activities.WelcomeActivity;
import com.quarotix.android.enumerados.utils.AppData;

public class DeepLinkData {
	private String host = "";
	private String area = "";
	private String areaID = "";
	private String mediaID = "";
	private String campaignID = "";


	/*
	Expected uri form : <scheme>://<area>/<id>/<mediaID>/<campaignID>
 */
	public DeepLinkData(Uri deepLinkUri) {
		if ( deepLinkUri != null ) {
			this.host = deepLinkUri.getHost();
			// area always copies the host from getHost; the fallback below changes only host, not
			// area.
			this.area = this.host;
			deepLinkUri.getPath();
			// A path starting with "/" splits with an empty first element. For example,
			// "/5/mail/spring" gives ["", "5", "mail", "spring"], which is length 4.
			String[] dataArray = deepLinkUri.getPath().split("/");

			if ( this.host == null ) {
				this.host = dataArray[0];
			}

			// Trailing empty parts are dropped by split, so "/5/" also counts as length 2. A
			// length-3 path such as "/mail/spring" fills media and campaign but no id. Any other
			// length leaves all three at their defaults.
			if ( dataArray.length == 4 ) {
				this.areaID = dataArray[1];
				this.mediaID = dataArray[2];
				this.campaignID = dataArray[3];
			} else if ( dataArray.length == 3 ) {
				this.mediaID = dataArray[1];
				this.campaignID = dataArray[2];
			} else if ( dataArray.length == 2 ) {
				this.areaID = dataArray[1];
			}
		}
	}

	public static Intent processDeepLink(	Context context, String deeplink	) {
		Uri deepLinkUri = Uri.parse(deeplink);
		Intent destinationIntent = null;

		String[] dataArray = deeplink.split("/");

		String area = dataArray[2];
		int areaID = 0;

		if ( dataArray.length > 3 ) {
			// The id is read without any query; a segment that is no number (a link's media) leaves
			// 0. The id is used only for rankingtournaments.
			try {
				areaID = Integer.valueOf(dataArray[3].split("\\?")[0]);
			} catch (NumberFormatException e) {
			}
		}

		// Lower-casing lets "Profile" and "profile" select the same case.
		area = area.toLowerCase();

		// With no login, or with id 0 and no Facebook id, every link opens WelcomeActivity
		// whatever its area.
		if ( AppData.user.getLogin() == null || ( AppData.user.getId()==0 && AppData.user.getFacebookId() == null ) ) {
			destinationIntent = new Intent(	context, WelcomeActivity.class );
		} else {
			// An area that matches no case leaves destinationIntent null, so the method returns
			// null. Several areas share a screen: home, tutorialslides and random open
			// MainMenuActivity, and help and terms open HelpActivity.
			switch ( area ) {
				case "home":
				case "tutorialslides":
					destinationIntent = new Intent(context, MainMenuActivity.class);
					break;
				case "tournaments":
					destinationIntent = new Intent(context, TournamentsActivity.class);
					break;
				case "profile":
					destinationIntent = new Intent(context, ProfileActivity.class);
					break;
				case "bonus":
					destinationIntent = new Intent(context, BonusActivity.class);
					break;
				case "achievements":
					destinationIntent = new Intent(context, AchievementsActivity.class);
					break;
				case "settings":
					destinationIntent = new Intent(context, SettingsActivity.class);
					break;
				case "random":
					destinationIntent = new Intent(context, MainMenuActivity.class);
					break;
				case "rankingglobal":
				case "rankingfacebook":
					destinationIntent = new Intent(context, RankingActivity.class);
					break;
				case "rankingtournaments":
					destinationIntent = new Intent(context, RankingTournamentActivity.class);
					// areaID is 0 when the link has no id segment or the segment is not a number.
					destinationIntent.putExtra("tournamentId", areaID);
					break;
				case "help":
					destinationIntent = new Intent(context, HelpActivity.class);
					break;
				case "terms":
					destinationIntent = new Intent(context, HelpActivity.class);
					break;
				case "friends":
					destinationIntent = new Intent(context, FriendsActivity.class);
					break;
			}
		}

		if ( destinationIntent != null ) {
			// The full parsed link travels with the Intent as its data, with ACTION_VIEW, for the
			// target activity to read.
			destinationIntent.setData(deepLinkUri);
			destinationIntent.setAction(Intent.ACTION_VIEW);
		}

		return destinationIntent;
	}

	public String getHost() {
		return host;
	}

	public String getArea() {
		return area;
	}

	public String getAreaID() {
		return areaID;
	}

	public String getMediaID() {
		return mediaID;
	}

	public String getCampaignID() {
		return campaignID;
	}
}
