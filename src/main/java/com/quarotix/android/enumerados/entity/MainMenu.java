/*
 * Holds the data for a main menu screen: the player's profile, arrays of games and tournaments,
 * counters and flags, and a banner. Most fields are public and also reachable through getters and
 * setters. No method checks or derives anything, so each value is exactly what was last assigned.
 */
package com.quarotix.android.enumerados.entity;

public class MainMenu {

    /**
     * Codes 0, 1 and 2, whose names match the int field tournament_status declared below.
     */
    public static int TOURNAMENT_STATUS_INACTIVE = 0;
    public static int TOURNAMENT_STATUS_NOT_ENROLLED = 1;
    public static int TOURNAMENT_STATUS_ENROLLED = 2;

    public User profile;
    public Game[] games;
    public Tournament[] tournaments;
    public int finished_games_count;
    public boolean achievements;
    public boolean frequent_access;
    public int tournament_status;
    public boolean welcome_pack;
    public int[] welcome_pack_array;
    /**
     * Unlike the other fields, banner is private and reachable only through getBanner and
     * setBanner.
     */
    private Banner banner;

    public User getProfile() {
        return profile;
    }

    public void setProfile(User profile) {
        this.profile = profile;
    }

    public Game[] getGames() {
        return games;
    }

    public void setGames(Game[] games) {
        this.games = games;
    }

    public Tournament[] getTournaments() {
        return tournaments;
    }

    public void setTournaments(Tournament[] tournaments) {
        this.tournaments = tournaments;
    }

    public int getFinished_games_count() {
        return finished_games_count;
    }

    public void setFinished_games_count(int finished_games_count) {
        this.finished_games_count = finished_games_count;
    }

    public boolean isAchievements() {
        return achievements;
    }

    public void setAchievements(boolean achievements) {
        this.achievements = achievements;
    }

    public Banner getBanner() {
        return banner;
    }

    public void setBanner(Banner banner) {
        this.banner = banner;
    }

}
