/*
 * Holds a player's account and progress data. This covers identity (login, email, phone, fb id,
 * guid), credentials, validation flags, game statistics, bonus progress and tournament history.
 * Accessors read and write the private fields. Three has* checks report whether login, fb id or
 * email is non-empty, and getDeviceId fills the device id from the system the first time it is
 * asked. device_type_str and chat_enabled start with set values, while every other field starts
 * with its Java default.
 */
package com.quarotix.android.enumerados.entity;

import android.provider.Settings;
import android.util.Log;

import com.quarotix.android.enumerados.application.EnumeradosApp;

import java.util.ArrayList;

public class User {

    /**
     * Source tags for the source field; setSource accepts any string, so nothing forces one of
     * these two.
     */
    public static final String srcFB = "FB";
    public static final String srcEmail = "email";
    private String fb_id;
    private String access_token;
    private int favourites_count;
    private int position;
    private int score;
    private int won;
    private int lost;
    private int drawn;
    private String email;
    private String login;
    private String password;
    private String password_confirmation;
    private boolean validated_email;
    private int id;
    private String device_id;
    /**
     * Fixed to "android", and no accessor changes it.
     */
    private String device_type_str = "android";
    private int max_bonus_progress;
    private int bonus_progress;
    /**
     * Chat starts enabled for a new User, unlike the other booleans, which start false.
     */
    private boolean chat_enabled = true;
    private int rank_status;
    /**
     * Typed as Tournament, whereas Profile keeps its history as TournamentsHistory entries.
     */
    private ArrayList<Tournament> tournaments_history;
    private boolean validated;
    private String phone;
    private String validation_code;
    private String guid;
    private String country_code;
    private String source;
    private boolean validated_phone;

    public ArrayList<Tournament> getTournaments_history() {
        return tournaments_history;
    }

    public void setTournaments_history(ArrayList<Tournament> tournaments_history) {
        this.tournaments_history = tournaments_history;
    }

    public boolean isChat_enabled() {
        return chat_enabled;
    }

    public void setChat_enabled(boolean chat_enabled) {
        this.chat_enabled = chat_enabled;
    }

    /**
     * Resolves the id lazily. When device_id is null, it reads Settings.Secure.ANDROID_ID through
     * the application context from EnumeradosApp, stores the result and logs it. Later calls then
     * return the cached value without querying again. If the system returns null, the field stays
     * null and the next call queries again. EnumeradosApp must already have a context when this
     * first runs.
     */
    public String getDeviceId() {
        if (device_id == null) {
            Log.d("device_id", "device id in user == null");
            device_id = Settings.Secure.getString(EnumeradosApp.getAppContext().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            Log.d("device_id", "registrationCGMId in AppData/request == " + device_id);


        }
        return device_id;
    }

    /**
     * Setting null makes the next getDeviceId call query the system again.
     */
    public void setDeviceId(String deviceId) {
        device_id = deviceId;
    }

    public int getBonus_progress() {
        return bonus_progress;
    }

    public void setBonus_progress(int bonus_progress) {
        this.bonus_progress = bonus_progress;
    }

    public int getMax_bonus_progress() {
        return max_bonus_progress;
    }

    public void setMax_bonus_progress(int max_bonus_progress) {
        this.max_bonus_progress = max_bonus_progress;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getWon() {
        return won;
    }

    public void setWon(int won) {
        this.won = won;
    }

    public int getLost() {
        return lost;
    }

    public void setLost(int lost) {
        this.lost = lost;
    }

    public int getDrawn() {
        return drawn;
    }

    public void setDrawn(int drawn) {
        this.drawn = drawn;
    }

    public int getFavourites_count() {
        return favourites_count;
    }

    public void setFavourites_count(int favourites_count) {
        this.favourites_count = favourites_count;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * The accessors use the camel-case name CountryCode, while the field is named country_code.
     */
    public String getCountryCode() {
        return country_code;
    }

    public void setCountryCode(String country_code) {
        this.country_code = country_code;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getValidation_code() {
        return validation_code;
    }

    public void setValidation_code(String validation_code) {
        this.validation_code = validation_code;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * True only for a non-null, non-empty login; a login made only of spaces still counts as
     * present.
     */
    public boolean hasLogin() {
        return (this.login != null && !this.login.isEmpty());
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    /**
     * Applies the same test to the fb id string and says nothing about whether an access token is
     * held.
     */
    public boolean hasFacebook() {
        return (this.fb_id != null && !this.fb_id.isEmpty());
    }

    public String getFacebookId() {
        return fb_id;
    }

    public void setFacebookId(String fb_id) {
        this.fb_id = fb_id;
    }

    public boolean hasEmail() {
        return (this.email != null && !this.email.isEmpty());
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * The access_token field is read and written through the FBAccessToken pair.
     */
    public String getFBAccessToken() {
        return access_token;
    }

    public void setFBAccessToken(String access_token) {
        this.access_token = access_token;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * The password and its confirmation are stored separately, and nothing here compares them.
     */
    public String getPasswordConfirmation() {
        return password_confirmation;
    }

    public void setPasswordConfirmation(String password_confirmation) {
        this.password_confirmation = password_confirmation;
    }

    /**
     * Email, phone and overall validation are three independent flags; setting one does not change
     * the others.
     */
    public boolean getValidatedEmail() {
        return validated_email;
    }

    public void setValidatedEmail(boolean validated_email) {
        this.validated_email = validated_email;
    }

    public boolean isValidatedPhone() {
        return validated_phone;
    }

    public void setValidatedPhone(boolean validated_phone) {
        this.validated_phone = validated_phone;
    }

    public int getRank_status() {
        return rank_status;
    }

    public void setRank_status(int rank_status) {
        this.rank_status = rank_status;
    }

    public boolean isValidated() {
        return validated;
    }

    public void setValidated(boolean validated) {
        this.validated = validated;
    }
    ;

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }


}
