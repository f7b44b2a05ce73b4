/*
 * Holds the app's process-wide state in static fields and saves it to two stores: a private
 * SharedPreferences set and a serialized Data object in a private file. When the class first loads
 * it runs loadData, which reads from preferences if they hold an "id" key and otherwise reads from
 * the file. saveData writes both stores from the same static fields, and the mutators addEnemy,
 * setTimeAttackStartTime, newVersion and clearUser each call it right after they change state. The
 * rest are stateless helpers for a notification stack, image names, error messages, Gson, the
 * locale and the device model.
 */
package com.quarotix.android.enumerados.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.quarotix.android.enumerados.R;
import com.quarotix.android.enumerados.application.EnumeradosApp;
import com.quarotix.android.enumerados.entity.Banner;
import com.quarotix.android.enumerados.entity.Game;
import com.quarotix.android.enumerados.entity.MessageNotification;
import com.quarotix.android.enumerados.entity.Tournament;
import com.quarotix.android.enumerados.entity.User;
import com.quarotix.android.enumerados.request.Request;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class AppData {
	public final static String FILE_NAME = "ENUM_FILE";
	public final static String FILE_METRICS_NAME = "ENUM_METRICS_FILE";
	/**
	 * Name of the preference set that loadData, saveDataInSharePreferences and addEnemy all read
	 * or write.
	 */
	public final static String PREFERENCES_NAME = "ENUM_PREFS";
	public final static String PREFERENCES_METRICS_NAME = "ENUM_METRICS_PREFS";
	public static User user = null;
	public static Tournament[] tournaments;
	public static Tournament[] finishedTournaments;
	public static String registrationCGMId;
	public static int lastLogin;
	public static long expiredOn;
	/**
	 * Most recent opponent ids, newest first; addEnemy caps it at five. It is stored as strings
	 * under the keys enemy0id, enemy1id and so on.
	 */
	public static ArrayList<Integer> lastEnemies = new ArrayList<Integer>();
	public static String SIMCountry = "*";
	/**
	 * Maps an id to a start time. setTimeAttackStartTime caps it at ten entries, and both stores
	 * save it as one string such as "a=1.5;b=2.0".
	 */
	public static HashMap<String, Float> tiempoLimiteStart = new HashMap<String, Float>();
	/**
	 * -1 is the reset value set by clearUser, but a preference load without the key gives 0.
	 */
	public static int boughtCardsNumber = -1;
	public static float soundsVolume = 1;
	public static boolean notifications = true;
	public static boolean notificationsSounds = true;
	public static boolean share_game_facebook = true;
	/**
	 * readMessageNotification treats this list as a stack and takes the last entry added.
	 */
	public static ArrayList<MessageNotification> mNotificationList = new ArrayList<MessageNotification>();
	
	public static boolean hasAchievements;
	public static ArrayList<Game> games;
	public static boolean flagAppPaused = false;
	public static boolean isReinstalled = false;
	public static boolean isBrandNewUser = true;
	public static boolean isNewUser = true;
	public static Banner banner;
	public static boolean firstGameFinished = false;
	
	public final static int PAYMENT_SMS = 1;
	public final static int PAYMENT_GOOGLE_WALLET = 2;
	/**
	 * The preference load falls back to 1 (PAYMENT_SMS) when no key exists, so this initial value
	 * lasts only when neither store gave a value.
	 */
	public static int paymentType = PAYMENT_GOOGLE_WALLET;
	
	
	/**
	 * The app version recorded at the last save; newVersion compares the installed version against
	 * it.
	 */
	public static int versionCode;
	public static int lastSeenTournaments = 0;
	
	/**
	 * For all six ad fields, -1 means unset. The preference save skips -1 values, and the load's
	 * default is also -1, so an unset value stays unset across restarts.
	 */
	public static int adCodeServer = -1;
	public static int adNumHits = -1;
	public static long adTime = -1;
	public static long adInterstitialTime= -1;
	public static int adInterstitialPriority= -1;
	public static int adBannerPriority= -1;
	
	public static int freeBonusPoints = -1;
	
	/**
	 * getLanguage sets language. It is saved under "language" but loaded into previousLanguage, so
	 * after a restart previousLanguage holds the value language had at the last save.
	 */
	public static String language, previousLanguage;
	
	public static int tournamentStatus = -1;
	
	public static boolean pendingIntent = false;
	
	public static int EMAIL = 0;
	public static int FACEBOOK = 1;
	
	// Restore persisted state as soon as the class is loaded
	static {
		// This runs on the first access to AppData, so EnumeradosApp.getAppContext() must already
		// return a context by then.
		loadData();
	}
	
	/**
	 * saveDataInSharePreferences always writes "id", using the user id or -1, so after any save
	 * the preference branch is taken. The file branch covers installs where only the file exists.
	 */
	public static void loadData() {
		if(existSharePreferences())
			loadDataFromSharePreferences();
		else
			loadDataFromFile();
	}
	/**
	 * A NoClassDefFoundError here is treated as "no preferences", so loadData falls back to the
	 * file.
	 */
	private static boolean existSharePreferences() {
		try {
			SharedPreferences settings = EnumeradosApp.getAppContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
			if(settings.contains("id"))	return true;
		} catch(NoClassDefFoundError ncdf) {}
		return false;
	}
	/**
	 * Builds a new User from the preference keys; each missing key takes the default passed to the
	 * getter.
	 */
	private static void loadDataFromSharePreferences() {
		SharedPreferences settings = EnumeradosApp.getAppContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		user = new User();
		user.setValidated(settings.getBoolean("validated", false));
		user.setValidatedPhone(settings.getBoolean("validated_phone", false));
		user.setPhone(settings.getString("phone", null));
		user.setLogin(settings.getString("login", null));
		user.setFacebookId(settings.getString("fb_id", null));
		user.setFBAccessToken(settings.getString("access_token", null));
		user.setValidation_code(settings.getString("validation_code", null));
		user.setCountryCode(settings.getString("country_phone_code", null));
		user.setId(settings.getInt("id", 0));
		user.setEmail(settings.getString("email", null));
		user.setValidatedEmail(settings.getBoolean("validated_email", false));
		// The password is stored Base64-encoded, for example "abc" as "YWJj", and is decoded here
		// with the platform default charset.
		String password = settings.getString("password", null);
		if(password != null)
			password = new String(Base64.decode(password, Base64.DEFAULT));
		user.setPassword(password);
		boolean wasReinstalled = settings.getBoolean("isReinstalled", false);
		// Flags a reinstall when the saved flag is set, or when the login is non-empty but both
		// the Facebook id and the email are null or empty. For example, login "x", fb_id null and
		// email "" gives true. This code only ever sets the field to true.
		if(wasReinstalled || (user.getLogin() != null && user.getLogin().length() > 0 && (user.getFacebookId() == null || user.getFacebookId().length() < 1) && (user.getEmail() == null || user.getEmail().length() < 1))) {
			isReinstalled = true;
		}
		user.setScore(settings.getInt("score", 0));
		user.setPosition(settings.getInt("position", 0));
		isBrandNewUser = settings.getBoolean("isBrandNewUser", true);
		isNewUser = settings.getBoolean("isNewUser", true);
		registrationCGMId = settings.getString("registrationId", "");
		AppData.boughtCardsNumber = settings.getInt("boughtCardsNumber", 0);
		AppData.soundsVolume = settings.getFloat("soundsVolume", 1);
		AppData.notifications = settings.getBoolean("notifications", true);
		AppData.notificationsSounds = settings.getBoolean("notificationsSounds", true);
		AppData.paymentType  = settings.getInt("paymentType", 1);
		AppData.share_game_facebook  = settings.getBoolean("share_game_facebook", true);
		AppData.versionCode  = settings.getInt("versionCode", 0);
		// Each pass of the for loop adds five entries, read from enemy0id to enemy4id. Starting
		// from an empty list, the while loop runs once. Missing keys parse "0", so slots that were
		// never saved become 0.
		while(AppData.lastEnemies.size() < 5) {
			for (int i = 0; i < 5; i++) {
				AppData.lastEnemies.add(Integer.parseInt(settings.getString("enemy" + i + "id", "0")));
			}
		}
		String tiempoLimiteString;
		tiempoLimiteString = settings.getString("tiempoLimiteStart", "");
		// Skipped when the stored string is the empty default. Otherwise "a=1.5;b=2.0" splits into
		// segments, and each segment splits on '=' into a key and a float. Every segment must
		// contain '='.
		if(tiempoLimiteString != ""){
			String[] tiempoDealStr = tiempoLimiteString.split(";");
			for (String aTiempoDealStr : tiempoDealStr) {
				String[] data = aTiempoDealStr.split("=");
				tiempoLimiteStart.put(data[0], Float.parseFloat(data[1]));
			}
		}
		lastSeenTournaments = settings.getInt("tournamentsCount", 0);
		firstGameFinished = settings.getBoolean("firstGameFinished", false);
		AppData.adTime = settings.getLong("ad_time", -1);
		AppData.adNumHits = settings.getInt("ad_num_hits", -1);
		AppData.adCodeServer = settings.getInt("ad_code_server", -1);
		AppData.adInterstitialPriority = settings.getInt("ad_interstitial_priority", -1);
		AppData.adBannerPriority = settings.getInt("ad_banner_priority", -1);
		AppData.adInterstitialTime = settings.getLong("ad_interstitial_time", -1);
		AppData.freeBonusPoints = settings.getInt("free_bonus_points", -1);
		// Goes into previousLanguage, not language; getLanguage fills language from the current
		// locale.
		AppData.previousLanguage = settings.getString("language", null);
		user.setChat_enabled(settings.getBoolean("chat_enabled", true));
		AppData.tournamentStatus = settings.getInt("tournament_status", -1);
		AppData.pendingIntent = settings.getBoolean("pending_intent", false);
		AppData.expiredOn = settings.getLong("expired_on", -1);
	}
	/**
	 * A new User is created even when loadFile returns null. In that case every other field keeps
	 * its initializer value.
	 */
	private static void loadDataFromFile() {
		user = new User();
		Data data = (Data)loadFile(FILE_NAME);
		if(data != null) {
			user.setValidated(data.validated);
			user.setValidatedPhone(data.validated_phone);
			user.setPhone(data.phone);
			user.setLogin(data.login);
			Log.i("AppData", "Login: " + user.getLogin());
			user.setFacebookId(data.fb_id);
			user.setFBAccessToken(data.access_token);
			user.setValidation_code(data.validation_code);
			user.setCountryCode(data.countryPhoneCode);
			user.setId(data.id);
			registrationCGMId = data.registrationCGMId;
			user.setEmail(data.email);
			user.setValidatedEmail(data.validated_email);
			String password = data.password;
			if(password != null)
				password = new String(Base64.decode(password, Base64.DEFAULT));
			user.setPassword(password);
			user.setScore(data.score);
			user.setPosition(data.position);
			boolean wasReinstalled = data.isReinstalled;
			if(wasReinstalled || (user.getLogin() != null && user.getLogin().length() > 0 && (user.getFacebookId() == null || user.getFacebookId().length() < 1) && (user.getEmail() == null || user.getEmail().length() < 1))) {
				isReinstalled = true;
			}
			isBrandNewUser = data.isBrandNewUser;
			AppData.isNewUser = data.isNewUser;
			AppData.boughtCardsNumber = data.boughtCardsNumber;
			AppData.soundsVolume = data.soundsVolume;
			AppData.notifications = data.notifications;
			AppData.notificationsSounds = data.notificationsSounds;
			AppData.paymentType  = data.paymentType;
			AppData.share_game_facebook  = data.share_game_facebook;
			AppData.versionCode = data.versionCode;
			// Appends to lastEnemies, which is empty at class load. Each stored string id is
			// parsed back to an int.
			for (int i = 0; i < data.lastEnemiesIds.size(); i++) {
				AppData.lastEnemies.add(Integer.parseInt(data.lastEnemiesIds.get(i)));
			}
			String tiempoLimiteString = data.tiempoLimiteStart;
			// The length check skips null, empty and single-character strings before the same
			// "key=value;key=value" parsing used for preferences.
			if(tiempoLimiteString != null && tiempoLimiteString.length() > 1) {
				String[] tiempoDealStr = tiempoLimiteString.split(";");
				for (String aTiempoDealStr : tiempoDealStr) {
					String[] aux = aTiempoDealStr.split("=");
					tiempoLimiteStart.put(aux[0], Float.parseFloat(aux[1]));
				}
			}
			AppData.lastSeenTournaments = data.tournamentsCount;
			AppData.adTime = data.adTime;
			AppData.adNumHits = data.adNumHits;
			AppData.adCodeServer = data.adCodeServer;
			AppData.adInterstitialPriority = data.adInterstitialPriority;
			AppData.adBannerPriority = data.adBannerPriority;
			AppData.adInterstitialTime = data.adInterstitialTime;
			AppData.freeBonusPoints = data.freeBonusPoints;
			AppData.previousLanguage = data.language;
			user.setChat_enabled(data.chat_enabled);
			AppData.tournamentStatus = data.tournamentStatus;
			AppData.pendingIntent = data.pendingIntent;
			AppData.expiredOn = data.expiredOn;
		}
	}

	/**
	 * Writes preferences first, then the file, from the same static fields.
	 */
	public static void saveData() {
		saveDataInSharePreferences();
		saveDataInFile();
	}

	public static void saveDataInSharePreferences() {
		SharedPreferences settings = EnumeradosApp.getAppContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// Clearing and committing first wipes every key. Any key not rewritten below, such as an
		// empty registrationId, a -1 ad value or a null language, is then absent on the next load
		// and comes back as that getter's default.
		editor.clear().commit();
		if(user != null) {
			editor.putBoolean("validated", user.isValidated());
			editor.putBoolean("validated_phone", user.isValidatedPhone());
			editor.putString("phone", user.getPhone());
			editor.putString("login", user.getLogin());
			editor.putString("fb_id", user.getFacebookId());
			editor.putString("access_token", user.getFBAccessToken());
			editor.putString("validation_code", user.getValidation_code());
			editor.putString("country_phone_code", user.getCountryCode());
			editor.putInt("id", user.getId());
			editor.putString("email", user.getEmail());
			editor.putBoolean("validated_email", user.getValidatedEmail());
			// Encoded with the platform default charset, the same way the load path decodes it.
			if(user.getPassword() != null)
				editor.putString("password", Base64.encodeToString(user.getPassword().getBytes(), Base64.DEFAULT));
			else
				editor.putString("password", null);
			editor.putInt("score", user.getScore());
			editor.putInt("position", user.getPosition());
			editor.putBoolean("chat_enabled", user.isChat_enabled());
		} else {
			// With no user, "id" is still written as -1, so existSharePreferences returns true
			// next time and loading uses these default values.
			editor.putBoolean("validated", false);
			editor.putBoolean("validated_phone", false);
			editor.putString("phone", null);
			editor.putString("login", null);
			editor.putString("fb_id", null);
			editor.putString("access_token", null);
			editor.putString("validation_code", null);
			editor.putString("country_phone_code", null);
			editor.putInt("id", -1);
			editor.putString("email", null);
			editor.putBoolean("validated_email", false);
			editor.putString("password", null);
			editor.putInt("score", 0);
			editor.putInt("position", 0);
			editor.putBoolean("chat_enabled", true);
		}
		// Written only when non-empty; otherwise the key stays cleared and loads back as "".
		if(AppData.registrationCGMId != null && !AppData.registrationCGMId.equals(""))
			editor.putString("registrationId", AppData.registrationCGMId);
		editor.putInt("boughtCardsNumber", AppData.boughtCardsNumber);
		editor.putFloat("soundsVolume", AppData.soundsVolume);
		editor.putBoolean("notifications", AppData.notifications);
		editor.putBoolean("notificationsSounds", AppData.notificationsSounds);
		editor.putInt("paymentType", AppData.paymentType);
		editor.putBoolean("share_game_facebook", AppData.share_game_facebook);
		editor.putInt("versionCode", AppData.versionCode);
		// Keys are numbered from 0 in list order, so enemy0id is the most recent opponent.
		for(int i=0;i<lastEnemies.size();i++)
			editor.putString("enemy" + i + "id", "" +String.valueOf(lastEnemies.get(i)));
		// Builds "k=v;" per entry and then cuts the final ';'. For example, {a=1.0, b=2.5} becomes
		// "a=1.0;b=2.5". The order follows HashMap iteration.
		String tiempoLimiteString = "";
		for(Map.Entry<String, Float> entry : tiempoLimiteStart.entrySet())
			tiempoLimiteString = tiempoLimiteString + entry.getKey() + "=" +String.valueOf(entry.getValue()) + ";";
		if(tiempoLimiteString != "" && tiempoLimiteString.length() > 1){
			tiempoLimiteString = tiempoLimiteString.substring(0, tiempoLimiteString.length()-1);
			editor.putString("tiempoLimiteStart", tiempoLimiteString);
		}
		editor.putBoolean("isReinstalled", isReinstalled);
		editor.putBoolean("isBrandNewUser", isBrandNewUser);
		editor.putBoolean("isNewUser", isNewUser);
		editor.putInt("tournamentsCount", lastSeenTournaments);
		editor.putBoolean("firstGameFinished", firstGameFinished);
		// -1 sentinels are not written; because the store was just cleared, the key disappears and
		// loads back as -1.
		if (AppData.adCodeServer != -1) editor.putInt("ad_code_server", adCodeServer);
		if (AppData.adNumHits != -1)editor.putInt("ad_num_hits", adNumHits);
		if (AppData.adTime != -1)editor.putLong("ad_time", adTime);
		if (AppData.adInterstitialPriority != -1)editor.putInt("ad_interstitial_priority", adInterstitialPriority);
		if (AppData.adBannerPriority != -1)editor.putInt("ad_banner_priority", adBannerPriority);
		if (AppData.adInterstitialTime != -1)editor.putLong("ad_interstitial_time", adInterstitialTime);
		editor.putInt("free_bonus_points", freeBonusPoints);
		if (AppData.language != null) editor.putString("language", language);
		if (AppData.tournamentStatus != -1) editor.putInt("tournament_status", tournamentStatus);
		// Written only when true; a false value leaves the key absent, which loads as false.
		if (AppData.pendingIntent) editor.putBoolean("pending_intent", pendingIntent);
		editor.putLong("expired_on", expiredOn);
		// commit writes synchronously on the calling thread.
		editor.commit();
	}
	
	/**
	 * Mirrors the preference save into one Data object. The ad fields and chat_enabled are copied
	 * only when a user exists; otherwise they keep whatever Data initializes them to.
	 */
	public static void saveDataInFile() {
		Data data = new Data();
		if(user != null) {
			data.validated = user.isValidated();
			data.validated_phone = user.isValidatedPhone();
			data.phone = user.getPhone();
			data.login = user.getLogin();
			data.fb_id = user.getFacebookId();
			data.access_token = user.getFBAccessToken();
			data.validation_code = user.getValidation_code();
			data.countryPhoneCode = user.getCountryCode();
			data.id = user.getId();
			data.email = user.getEmail();
			data.validated_email = user.getValidatedEmail();
			if(user.getPassword() != null)
				data.password = new String(Base64.encodeToString(user.getPassword().getBytes(), Base64.DEFAULT));
			else
				data.password = null;
			data.score = user.getScore();
			data.position = user.getPosition();
			data.adCodeServer = AppData.adCodeServer;
			data.adTime = AppData.adTime;
			data.adNumHits = AppData.adNumHits;
			data.adInterstitialPriority = AppData.adInterstitialPriority;
			data.adBannerPriority = AppData.adBannerPriority;
			data.adInterstitialTime = AppData.adInterstitialTime;
			data.chat_enabled = user.isChat_enabled();
		}
		if(AppData.registrationCGMId != null && !AppData.registrationCGMId.equals(""))
			data.registrationCGMId = AppData.registrationCGMId;
		data.boughtCardsNumber = AppData.boughtCardsNumber;
		data.soundsVolume = AppData.soundsVolume;
		data.notifications = AppData.notifications;
		data.notificationsSounds = AppData.notificationsSounds;
		data.paymentType = AppData.paymentType;
		data.share_game_facebook = AppData.share_game_facebook;
		for(int i=0; i< lastEnemies.size(); i++)
			data.lastEnemiesIds.add("" +String.valueOf(lastEnemies.get(i)));
		String tiempoLimiteString = "";
		for(Map.Entry<String, Float> entry : tiempoLimiteStart.entrySet())
			tiempoLimiteString = tiempoLimiteString + entry.getKey() + "=" +String.valueOf(entry.getValue()) + ";";
		// Cuts the trailing ';' so the stored string matches the format loadDataFromFile splits.
		if(tiempoLimiteString != ""){
			tiempoLimiteString = tiempoLimiteString.substring(0, tiempoLimiteString.length()-1);
			data.tiempoLimiteStart = tiempoLimiteString;
		} 
		data.versionCode = AppData.versionCode;
		data.isReinstalled = isReinstalled;
		data.isBrandNewUser = isBrandNewUser;
		data.isNewUser = isNewUser;
		data.tournamentsCount = lastSeenTournaments;
		data.freeBonusPoints = freeBonusPoints;
		if (language != null) data.language = language;
		if (tournamentStatus != -1) data.tournamentStatus = tournamentStatus;
		if (pendingIntent) data.pendingIntent = pendingIntent;
		data.expiredOn = expiredOn;

		// saveFile prints any failure and does not rethrow, so this method cannot report whether
		// the file was written.
		AppData.saveFile(FILE_NAME, data);
	}
	
	/**
	 * Context.MODE_PRIVATE replaces the whole file. The object must be
	 * Serializable. Failures are printed and not rethrown, so callers cannot tell whether the
	 * write happened.
	 */
	public static void saveFile(String filename, Object object) {
		try {
			FileOutputStream fos = EnumeradosApp.getAppContext().openFileOutput(filename, Context.MODE_PRIVATE);
			ObjectOutputStream os = new ObjectOutputStream(fos);
			os.writeObject(object);
			os.close();
		} catch(Exception e) { e.printStackTrace(); }
	}

	/**
	 * Returns null when the file is missing or unreadable, or when deserialization fails. Callers
	 * must check for null before casting, as loadDataFromFile does with Data.
	 */
	public static Object loadFile(String filename) {
		Object object = null;
		try {
			Log.i("AppData.Load", "Trying to load file " + filename);
			FileInputStream fis = EnumeradosApp.getAppContext().openFileInput(filename);
			ObjectInputStream is = new ObjectInputStream(fis);
			object  = is.readObject();
			is.close();
		} catch(Exception e) {
			Log.i("AppData.Load", "Exception " + e);
		} catch(NoClassDefFoundError nc){}
		return object;
	}
	
	public static void addMessageNotification(MessageNotification mn) {
		mNotificationList.add(mn);
	}
	
	/**
	 * Removes and returns the most recently added notification, or returns null when the list is
	 * empty.
	 */
	public static MessageNotification readMessageNotification() {
		MessageNotification mn=null;
		if(mNotificationList != null && mNotificationList.size() > 0) {
			mn = mNotificationList.get(mNotificationList.size()-1);
			mNotificationList.remove(mNotificationList.size()-1);
		}
		return mn;
	}
	
	/**
	 * For example, position 3 with bigImage true gives "PromoImage_3_big".
	 */
	public static String getPromoImageName(Integer promoPosition, Boolean bigImage) {
		return "PromoImage_" + promoPosition + (bigImage?"_big":"_small");
	}
	
	/**
	 * For example, id 7 gives "TournamentImage_7".
	 */
	public static String getTournamentImageName(Integer tournamentId) {
		return "TournamentImage_" + tournamentId;
	}
	
	/**
	 * Resets the per-user fields, then saves while user is null, so preferences get the default
	 * values with id -1. It then installs an empty User so callers never see null afterwards. Note
	 * that isNewUser becomes false while isBrandNewUser becomes true.
	 */
	public static void clearUser() {
		isReinstalled = false;
		AppData.user = null;
		AppData.lastEnemies.clear();
		AppData.boughtCardsNumber = -1;
		AppData.isBrandNewUser = true;
		AppData.isNewUser = false;
		AppData.lastSeenTournaments = 0;
		saveData();
		AppData.user = new User();
	}

	/**
	 * Returns true whenever getActiveNetworkInfo reports an active network.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

		return networkInfo != null;
	}
	
	/**
	 * Maps Request error codes to localized strings; any other code returns null.
	 */
	public static String errorType(Context context, int error){
		if (error == Request.MAINTENANCE)
			return context.getResources().getString(R.string.maintenance_message);
		else if (error == Request.WRONG_VERSION)
			return context.getResources().getString(R.string.error_version);
		else if (error == Request.SERVER_ERROR)
			return context.getResources().getString(R.string.server_error);
		else if (error == Request.CLIENT_ERROR)
			return context.getResources().getString(R.string.client_error);
		else if (error == Request.PROCESSING_ERROR)
			return context.getResources().getString(R.string.processing_error);
		else if (error == Request.AUTHENTICATION_ERROR)
			return context.getResources().getString(R.string.authentication_error);
		return null;
	}
	
	/**
	 * An id already in the list is ignored, and its position stays the same. With five entries,
	 * the oldest (last) is dropped before the new id goes to the front, so [5,4,3,2,1] plus 9
	 * gives [9,5,4,3,2]. The enemy keys are committed, and saveData then clears and rewrites every
	 * key again.
	 */
	public static void addEnemy(Integer id){
		boolean contained = false;
		for (Integer enemy : AppData.lastEnemies)
			if (enemy.equals(id)){
				contained = true;
				break;
			}
		if (contained) return;
		if (AppData.lastEnemies.size() > 4)
			AppData.lastEnemies.remove(AppData.lastEnemies.size()-1);
		AppData.lastEnemies.add(0, id);
		SharedPreferences settings = EnumeradosApp.getAppContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		if (AppData.lastEnemies != null)
			for (int i = 0; i < AppData.lastEnemies.size(); i++)
				editor.putString("enemy" + i + "id", "" + String.valueOf(AppData.lastEnemies.get(i)));
		editor.commit();
		AppData.saveData();
	}
	
	/**
	 * Converts any object to a JSON string with a default Gson instance.
	 */
	public static String Serializer(Object object){
		Gson gson = new Gson();
		return gson.toJson(object);
	}
	
	/**
	 * The result is typed as Object, so callers cast it to returnClass themselves.
	 */
	public static Object Deserializer(String stringSerialized, Class returnClass){
		Gson gson = new Gson();
		return gson.fromJson(stringSerialized, returnClass);
	}
	
	/**
	 * Stores Locale.toString(), such as "es_ES", in language, and returns it with the first '_'
	 * replaced by '-', giving "es-ES".
	 */
	public static String getLanguage(){
		Locale locale = Locale.getDefault();
		String languageAux = locale.toString();
		language = languageAux;
		return languageAux.replaceFirst("_", "-");
	}
	
	/**
	 * Unknown ids return 0 instead of null, which avoids unboxing a missing value.
	 */
	public static float getTimeAttackStartTime(String id){
		if(tiempoLimiteStart.containsKey(id)){
			return tiempoLimiteStart.get(id);
		}
		else
			return 0;
	}
	
	/**
	 * Inserts the entry, then removes the entry with the smallest time until at most ten remain.
	 * When times tie, the first entry met in iteration is removed. Every call writes both stores.
	 */
	public static void setTimeAttackStartTime(String id, float time){
		tiempoLimiteStart.put(id, time);
		int maxCache = 10;
		while(tiempoLimiteStart.size() > maxCache){
			String toDelete = "";
			float min = Float.MAX_VALUE;
			for(Map.Entry<String, Float> entry : tiempoLimiteStart.entrySet())
				if(entry.getValue()<min) {
					min = entry.getValue();
					toDelete = entry.getKey();
				}
			tiempoLimiteStart.remove(toDelete);
		}
		saveData();
	}
	/**
	 * Reads the installed versionCode; if the lookup fails it stays 0, and the method returns
	 * false. When the installed version is higher than the stored one, it is stored and saved, so
	 * the method returns true once per upgrade, including the first run, when the stored value is
	 * 0.
	 */
	public static boolean newVersion(Context context) {
		boolean isNew = false;
		int newVersionCode = 0;
		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			newVersionCode = pInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {e.printStackTrace();}
		if(versionCode < newVersionCode) {
			isNew = true;
			versionCode = newVersionCode;
			saveData();
		}
		return isNew;
	}
	/**
	 * True only when the manufacturer is "Amazon" and the model is "Kindle Fire" or starts with
	 * "KF".
	 */
	public static boolean isKindleFire(){
		return android.os.Build.MANUFACTURER.equals("Amazon") &&
		        (android.os.Build.MODEL.equals("Kindle Fire") ||
		         android.os.Build.MODEL.startsWith("KF"));    
	}
}
