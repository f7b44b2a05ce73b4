/*
 * Sets up the app process: onCreate stores the static instance, loads JsonProp and AppData, starts
 * the third-party SDKs and sends first-use, install and attribution data to Mixpanel. Mixpanel
 * receives data along three paths: properties set directly in onCreate, the advertising id from a
 * background task, and AppsFlyer conversion data from a listener callback. The two callbacks look
 * up Mixpanel again with getInstance and the same token. Google Analytics uses the one tracker
 * that getTracker builds on demand, and onTerminate flushes queued Mixpanel events.
 */
package com.quarotix.android.enumerados.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.facebook.FacebookSdk;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.splunk.mint.Mint;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.quarotix.android.enumerados.R;
import com.quarotix.android.enumerados.utils.AppData;
import com.quarotix.android.enumerados.utils.JsonProp;

import io.fabric.sdk.android.Fabric;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.json.JSONException;
import org.json.JSONObject;

public class EnumeradosApp extends Application {
	/**
	 * Message tags.
	 */
	public final static String MESSAGE_CLOSE = "com.quarotix.enumerados.android.MESSAGE_CLOSE";

	/**
	 * Set partway through onCreate. Until then getAppContext returns null, and getVersion would
	 * throw a NullPointerException because it dereferences that context.
	 */
	private static EnumeradosApp applicationInstance = null;

	private final static String TWITTER_KEY = "YOUR_TWITTER_KEY";
	private final static String TWITTER_SECRET = "YOUR_TWITTER_SECRET";

	public static Activity gameActivity;

	public static FragmentActivity topActivity;

	public static Context getAppContext() {
		return applicationInstance != null ? applicationInstance.getApplicationContext() : null;
	}

	/**
	 * Returns the manifest versionCode as text; for example, versionCode 27 gives "27". It falls
	 * back to "0" only when the package lookup fails, and it must not run before onCreate has
	 * stored applicationInstance.
	 */
	public static String getVersion() {
		String version = "0";

		try {
			PackageInfo pInfo = EnumeradosApp.getAppContext().getPackageManager()
					.getPackageInfo(EnumeradosApp.getAppContext().getPackageName(), 0);
			version = pInfo.versionCode + "";
		}
		catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return version;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		TwitterAuthConfig authConfig = new TwitterAuthConfig(TWITTER_KEY, TWITTER_SECRET);

		Fabric.with(this, new Twitter(authConfig));

		// Must come before JsonProp.setContext and every later getAppContext call, because
		// getAppContext returns null before this assignment.
		EnumeradosApp.applicationInstance = this;

		FacebookSdk.sdkInitialize(getApplicationContext());

		JsonProp.setContext(getAppContext());
		JsonProp.readFile();

		// ----Mixpanel Code----

		String projectToken = "YOUR_MIXPANEL_TOKEN";
		MixpanelAPI mixpanel = MixpanelAPI.getInstance(this.getAppContext(), projectToken);

		// The device id is used both as the distinct id and as the people profile id.
		String theDistinctId = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
		mixpanel.identify(theDistinctId);
		mixpanel.getPeople().identify(theDistinctId);

		// One props object is reused. date_first_use goes to the people profile with setOnce, then
		// the install version is added and both keys become super properties once, so later
		// launches keep the first values.
		JSONObject props = new JSONObject();
		try {

			DateTime currentTime = new DateTime(DateTimeZone.UTC);
			props.put("date_first_use", currentTime);
			mixpanel.getPeople().setOnce(props);
			props.put("app_install_version_number", EnumeradosApp.getVersion());

			mixpanel.registerSuperPropertiesOnce(props);

			// The advertising id lookup runs off the main thread because getAdvertisingIdInfo
			// blocks and is not allowed there. Any of the three caught failures leaves the result
			// null.
			AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {

				@Override
				protected String doInBackground(Void... params) {
					String adId = null;
					try {
						AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(getAppContext());

						adId = adInfo.getId();
					}
					catch (IOException e) {
						e.printStackTrace();
					}
					catch (GooglePlayServicesNotAvailableException e) {
						e.printStackTrace();
					}
					catch (GooglePlayServicesRepairableException e) {
						e.printStackTrace();
					}

					return adId;
				}

				@Override
				protected void onPostExecute(String result) {
					Log.i("AdvertisingClientId", "Access token retrieved:" + result);
					JSONObject props = new JSONObject();
					String projectToken = "YOUR_MIXPANEL_TOKEN";
					MixpanelAPI mixpanel = MixpanelAPI.getInstance(getAppContext(), projectToken);
					try {
						props.put("ad_id", result);
						mixpanel.registerSuperPropertiesOnce(props);
						mixpanel.getPeople().setOnce(props);

					}
					catch (JSONException e) {
						e.printStackTrace();
					}

				}

			};

			task.execute();

		}
		catch (Exception e) {
			e.printStackTrace();
		}

		// A new object keeps the install-time keys from being sent again. Unlike the once-only
		// calls above, set and registerSuperProperties overwrite user_type and
		// current_app_version_number on every launch.
		props = new JSONObject();
		try {
			props.put("user_type", "guest");
			mixpanel.getPeople().set(props);

			props.put("current_app_version_number", EnumeradosApp.getVersion());

			mixpanel.registerSuperProperties(props);
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		// The install_tracked flag in private preferences makes AppInstall fire once per app data
		// set; clearing app data resets the flag, and the event is sent again.
		SharedPreferences sharedPref = this.getSharedPreferences("TrackingPrefs", MODE_PRIVATE);
		boolean installTracked = sharedPref.getBoolean("install_tracked", false);
		if (!installTracked) {
			mixpanel.track("AppInstall", null);
			SharedPreferences.Editor editor = sharedPref.edit();
			editor.putBoolean("install_tracked", true);
			editor.commit();
			Log.d("Mixpanel", "Install tracked!");
		}

		/** AppsFlyer. */
		AppsFlyerLib.setAppsFlyerKey(this.getString(R.string.appsflyer_key));
		AppsFlyerLib.sendTracking(getAppContext());
		AppsFlyerLib.setAppUserId(AppsFlyerLib.getAppsFlyerUID(this));

		AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {

			@Override
			public void onInstallConversionDataLoaded(Map<String, String> map) {
				boolean mediaSource = false;
				boolean campaignName = false;

				for (String attrName : map.keySet()) {
					if (attrName.equals("media_source")) {
						mediaSource = true;
					}
					if (attrName.equals("campaign")) {
						campaignName = true;
					}
					Log.d("AppsFlyerTest", "attribute Install: " + attrName + " = " + map.get(attrName));

				}

				String projectToken = "YOUR_MIXPANEL_TOKEN";
				MixpanelAPI mixpanel = MixpanelAPI.getInstance(getAppContext(), projectToken);
				JSONObject props = new JSONObject();
				try {
					if (mediaSource) {
						props.put("referral_media_source", map.get("media_source"));
					}
					else {
						props.put("referral_media_source", "Natural");
					}
					if (campaignName) {
						props.put("referral_campaign_name", map.get("campaign"));
					}
					mixpanel.registerSuperPropertiesOnce(props);
					mixpanel.getPeople().setOnce(props);
				}
				catch (Exception e) {
					e.printStackTrace();
				}


			}


			public void onInstallConversionFailure(String failureData) {
				Log.d("AppsFlyerTest", "error getting conversion data: " + failureData);
			}

			public void onAppOpenAttribution(Map<String, String> attributionData) {
				for (String attrName : attributionData.keySet()) {
					Log.d("AppsFlyerTest", "attribute Conversion: " + attrName + " = " + attributionData.get(attrName));
				}
			}
		};
		AppsFlyerLib.registerConversionListener(getAppContext(), conversionListener);

		/** Mint initialization. */
		Mint.initAndStartSession(this.getAppContext(), "YOUR_MINT_API_KEY");
		Mint.enableLogging(true);

		/** App Data. */
		AppData.loadData();

		/** Get the current Language for the app. */
		AppData.language = Locale.getDefault().toString();
		AppData.saveData();

		AppData.expiredOn = 0L;

		// Every launch sends this one event through the shared tracker.
		Tracker t = getTracker();

		// Build and send an Event.

		t.send(new HitBuilders.EventBuilder().setCategory("Categoria").setAction("Action").setLabel("Label").build());
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		Log.d("Terminate", "OK");

		// Envía los eventos de Mixpanel pendientes.
		MixpanelAPI mixpanel = MixpanelAPI.getInstance(getAppContext(), "YOUR_MIXPANEL_TOKEN");
		mixpanel.flush();

	}

	/**
	 * Created on the first getTracker call and reused after that; read it only through getTracker
	 * so the synchronized check applies.
	 */
	Tracker mTracker;

	/**
	 * Synchronized so that two threads calling at once cannot both see null and build two
	 * trackers. The property id comes from the ga_property_id string resource.
	 */
	synchronized public Tracker getTracker() {
		if (mTracker == null) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			mTracker = analytics.newTracker(getString(R.string.ga_property_id));
		}
		return mTracker;
	}
}
