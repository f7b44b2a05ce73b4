/*
 * Holds another player's profile figures (login, ranking position, score, win, loss and draw
 * counts, favourites and tournament history) and maps a rank status to its title string and badge
 * drawable. The two static helpers do not use any instance. Each turns a status from 0 to 10 into
 * the matching R.string or R.drawable id. The instance accessors only read or write the public
 * fields.
 */
package com.quarotix.android.enumerados.entity;

import com.quarotix.android.enumerados.R;

import java.util.ArrayList;

public class Profile {
    public String login;
    public String last_login;
    public int position;
    public int score;
    /**
     * List of TournamentsHistory entries; it stays null until assigned, since nothing here
     * initialises it.
     */
    public ArrayList<TournamentsHistory> tournaments_history;
    public int favourite_of;
    public int favourites_count;
    public boolean is_my_favourite;
    public int won;
    public int lost;
    public int drawn;
    public int rank_status;
    /**
     * accumulated_points is a String, unlike score and the other counters, which are ints.
     */
    public String accumulated_points;


    /**
     * Reuses the parameter as its result: a value from 0 to 10 is replaced by the id of the
     * matching logro string, so 3 returns R.string.logro3. Any other value matches no case and
     * comes back unchanged, so the caller receives the input number itself.
     */
    public static int getProfileTitle(int status) {
        switch (status) {
            case 0:
                status = R.string.logro0;
                break;
            case 1:
                status = R.string.logro1;
                break;
            case 2:
                status = R.string.logro2;
                break;
            case 3:
                status = R.string.logro3;
                break;
            case 4:
                status = R.string.logro4;
                break;
            case 5:
                status = R.string.logro5;
                break;
            case 6:
                status = R.string.logro6;
                break;
            case 7:
                status = R.string.logro7;
                break;
            case 8:
                status = R.string.logro8;
                break;
            case 9:
                status = R.string.logro9;
                break;
            case 10:
                status = R.string.logro10;
                break;
        }
        return status;
    }

    /**
     * Same mapping as getProfileTitle, but into the logro drawables, so 10 returns
     * R.drawable.logro10; out-of-range input is likewise returned as given. Keep both switches
     * covering the same statuses so the title and the image stay in step.
     */
    public static int getProfileImage(int status) {
        switch (status) {
            case 0:
                status = R.drawable.logro0;
                break;
            case 1:
                status = R.drawable.logro1;
                break;
            case 2:
                status = R.drawable.logro2;
                break;
            case 3:
                status = R.drawable.logro3;
                break;
            case 4:
                status = R.drawable.logro4;
                break;
            case 5:
                status = R.drawable.logro5;
                break;
            case 6:
                status = R.drawable.logro6;
                break;
            case 7:
                status = R.drawable.logro7;
                break;
            case 8:
                status = R.drawable.logro8;
                break;
            case 9:
                status = R.drawable.logro9;
                break;
            case 10:
                status = R.drawable.logro10;
                break;
        }
        return status;
    }

    /**
     * Accessor pair for favourites_count, under the singular name favourite_count.
     */
    public int getFavourite_count() {
        return favourites_count;
    }

    public void setFavourite_count(int favourite_count) {
        this.favourites_count = favourite_count;
    }

    public String getLast_login() {
        return last_login;
    }

    public void setLast_login(String last_login) {
        this.last_login = last_login;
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

    public ArrayList<TournamentsHistory> getTournaments_history() {
        return tournaments_history;
    }

    public void setTournaments_history(ArrayList<TournamentsHistory> tournaments_history) {
        this.tournaments_history = tournaments_history;
    }

    /**
     * favourite_of is a separate counter from favourites_count; both are plain ints, and nothing
     * links one to the other.
     */
    public int getFavourite_of() {
        return favourite_of;
    }

    public void setFavourite_of(int favourite_of) {
        this.favourite_of = favourite_of;
    }

    /**
     * The getter name doubles the "is" prefix because the field itself is named is_my_favourite.
     */
    public boolean isIs_my_favourite() {
        return is_my_favourite;
    }

    public void setIs_my_favourite(boolean is_my_favourite) {
        this.is_my_favourite = is_my_favourite;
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

    public int getRank_status() {
        return rank_status;
    }

    public void setRank_status(int rank_status) {
        this.rank_status = rank_status;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }
}
