package com.quarotix.android.enumerados.enumeradosGame;

import android.content.Context;

import com.quarotix.android.enumerados.application.EnumeradosApp;

import java.util.Locale;

/**
 * Texts of the game screen. Each key is the name of a string resource (res/values/game.xml), so
 * Android picks the device's language and falls back to English.
 */
public class LanguagesManager {
	private static LanguagesManager _instance = null;

	private String language;

	private LanguagesManager() {
		updateLanguage();
	}

	public static LanguagesManager getInstance() {
		if (_instance == null) {
			_instance = new LanguagesManager();
		}
		return _instance;
	}

	/**
	 * Reads the device's language again, for example "es_ES".
	 */
	public void updateLanguage() {
		language = Locale.getDefault().toString();
	}

	public String getLanguage() {
		return language;
	}

	/**
	 * A key with no string resource gives the key itself, never null.
	 */
	public String getString(String key) {
		Context context = EnumeradosApp.getAppContext();
		int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
		if (id == 0) {
			return key;
		}
		return context.getString(id);
	}
}
