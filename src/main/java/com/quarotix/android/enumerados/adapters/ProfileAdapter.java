/*
 * Builds a sticky-header list for one player's profile: a profile card first, then the player's
 * finished games, a "load more" footer row when there are at least five games, and then the active
 * tournaments. createData flattens the FullProfile into one Object list, and getItemViewType
 * classifies each entry by its runtime class. getHeaderId reuses that type, so each section gets
 * one header. getView inflates a layout per type and hands it to a holder, which binds its child
 * views and fills them from the entry. Row buttons report to the CellListener passed to
 * setListener; the profile card's add-friend and challenge handlers call it without a null check,
 * so it must be set before those buttons can be tapped.
 */
package com.quarotix.android.enumerados.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.login.widget.ProfilePictureView;
import com.squareup.picasso.Picasso;
import com.quarotix.android.enumerados.R;
import com.quarotix.android.enumerados.entity.FullProfile;
import com.quarotix.android.enumerados.entity.Game;
import com.quarotix.android.enumerados.entity.Profile;
import com.quarotix.android.enumerados.entity.Tournament;
import com.quarotix.android.enumerados.utils.AppData;
import com.quarotix.android.enumerados.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class ProfileAdapter extends BaseAdapter implements StickyListHeadersAdapter {
    /**
     * These constants are both view types and header ids, and they must stay within
     * 0..getViewTypeCount()-1, which BaseAdapter requires of view types.
     */
    public static final int TYPE_PROFILE = 0;
    public static final int TYPE_GAME = 1;
    public static final int TYPE_TOURNAMENT = 2;

    /**
     * Id of the player whose profile is shown. It is compared with AppData.user to set `me`, and
     * it is passed to the listener by the add-friend and challenge buttons.
     */
    private final int id;
    /**
     * Facebook id as a string. When it is non-null it must parse as a long in
     * setHeaderProfileData, and a value above zero switches the card to the Facebook picture.
     */
    private final String fbId;
    /**
     * When true, createData fills placeholder entries and getView skips setViewData for game and
     * tournament rows.
     */
    private boolean mockData = false;
    private CellListener listener;
    private LayoutInflater inflater;
    /**
     * Flattened rows: index 0 is always the profile, followed by games, the optional footer and
     * tournaments, in that order.
     */
    private ArrayList<Object> data;
    private FullProfile profile;
    /**
     * Set once in the constructor and not recomputed by updateData.
     */
    private boolean me;

    // listener

    public void setListener(CellListener listener) {
        this.listener = listener;
    }

    /**
     * AppData.user must already be set, because `me` reads its id.
     */
    public ProfileAdapter(Context context, FullProfile profile, int id, String fbId) {
        this.inflater = LayoutInflater.from(context);
        this.profile = profile;
        this.id = id;
        this.fbId = fbId;
        createData(profile);
        me = this.id == AppData.user.getId();
    }

    /**
     * The list is cleared and refilled rather than replaced, so updateData can rebuild from the
     * same profile. With 7 completed games and 2 tournaments there are 1 + 7 + 1 footer + 2 = 11
     * rows; with 4 games there is no footer, giving 1 + 4 + 2 = 7.
     */
    private void createData(FullProfile profile) {
        if (data != null)
            data.clear();
        else
            this.data = new ArrayList<>();

        data.add(profile);
        if (mockData) {
            mockData();
        } else {
            data.addAll(profile.completedGames);

            // The footer is a Game whose extra data holds isFooter=true. It therefore gets
            // TYPE_GAME and sits under the games header, and GameHolder.setViewData checks the
            // flag to show the load-more button.
            if (profile.completedGames.size() >= 5) {
                Game footer = new Game();
                HashMap<String, Object> extradata = new HashMap<>();
                extradata.put("isFooter", true);
                footer.setExtra_data(extradata);
                data.add(footer);
            }
            data.addAll(profile.activeTournaments);
        }
    }

    /**
     * Both loops run for i = 0..10, so this adds 11 empty games, one footer and 11 empty
     * tournaments after the profile.
     */
    public void mockData() {
        for (int i = 0; i <= 10; i++) {
            Game game = new Game();
            data.add(game);
        }
        Game footer = new Game();
        HashMap<String, Object> extradata = new HashMap<>();
        extradata.put("isFooter", true);
        footer.setExtra_data(extradata);
        data.add(footer);

        for (int i = 0; i <= 10; i++) {
            Tournament tournament = new Tournament();
            data.add(tournament);
        }
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids shift whenever rows are inserted before an entry.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // Any entry that is neither a FullProfile nor a Game becomes TYPE_TOURNAMENT. The footer
        // is a Game, so it shares the game layout.
        return (data.get(position) instanceof FullProfile ? TYPE_PROFILE : (data.get(position) instanceof Game ? TYPE_GAME : TYPE_TOURNAMENT));
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        // Equals the row's view type, so the header layout matches the section.
        long type = getHeaderId(position);
        HeaderViewHolder holder;
        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = inflater.inflate(R.layout.profile_text_header, parent, false);
            holder.text = (TextView) convertView.findViewById(R.id.headerText);
            // The typeface is set only at inflation, because the holder stays with the recycled
            // header view.
            holder.text.setTypeface(Utils.getTypeface("condensed"));
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }

        if (type == TYPE_PROFILE) {
            // The profile section keeps a header view with its text hidden, so the card appears
            // without a label.
            holder.text.setVisibility(View.GONE);
        } else if (type == TYPE_GAME) {
            holder.text.setVisibility(View.VISIBLE);
            holder.text.setText(convertView.getResources().getString(R.string.tv_finished_games_header));
        } else if (type == TYPE_TOURNAMENT) {
            holder.text.setVisibility(View.VISIBLE);
            holder.text.setText(convertView.getResources().getString(R.string.title_activity_tournaments));
        }

        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The list recycles views by type, so a non-null convertView carries the holder created
        // here for that same type, and the tag casts below match.
        long type = getItemViewType(position);
        if (convertView == null) {
            if (type == TYPE_PROFILE) {
                convertView = inflater.inflate(R.layout.profile_header, parent, false);
                ProfileHolder holder = new ProfileHolder();
                convertView.setTag(holder);
            } else if (type == TYPE_GAME) {
                convertView = inflater.inflate(R.layout.item_game_row, parent, false);
                GameHolder holder = new GameHolder();
                convertView.setTag(holder);
            } else {
                convertView = inflater.inflate(R.layout.item_tournament_ongoing, parent, false);
                TournamentHolder holder = new TournamentHolder();
                convertView.setTag(holder);
            }
        }

        if (type == TYPE_GAME) {
            GameHolder holder = (GameHolder) convertView.getTag();
            // bindViews runs on every call, not only at inflation, so the holder fields always
            // point at the children of this convertView.
            holder.bindViews(convertView);

            // In mock mode the row keeps whatever its layout shows by default.
            if (!mockData) {
                holder.setViewData((Game) getItem(position), position);
            }
        } else if (type == TYPE_TOURNAMENT){
            TournamentHolder holder = (TournamentHolder) convertView.getTag();
            holder.bindViews(convertView);

            if (!mockData) {
                holder.setViewData(convertView.getContext(),(Tournament) getItem(position));

            }
        }else{
            ProfileHolder holder = (ProfileHolder) convertView.getTag();
            holder.bindViews(convertView);
            // The profile card reapplies the typeface on each bind, unlike the header, which sets
            // it once.
            holder.setTypeface();
            holder.setHeaderProfileData(convertView.getContext());
        }

        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // Consecutive rows share an id (0, then 1 for games and footer, then 2), so the sticky
        // list draws exactly one header per section.
        return getItemViewType(position);
    }

    class HeaderViewHolder {
        TextView text;
    }

    /**
     * Inner class, so it reads the adapter's profile, fbId, id and listener directly.
     */
    class ProfileHolder {
        ImageView ivAvatar;
        ProfilePictureView ivFBAvatar;
        TextView tvUserName;
        TextView tvRankStatus;
        TextView tvLastConnection;
        TextView tvPoints;
        TextView tvRank;
        TextView tvAccumulatedPoints;
        LinearLayout buttonsLayout;
        LinearLayout btnAddAsFriend;
        LinearLayout btnChallenge;

        public void bindViews(View rootview) {
            ivAvatar = (ImageView) rootview.findViewById(R.id.iv_user_avatar);
            ivFBAvatar = (ProfilePictureView) rootview.findViewById(R.id.iv_user_avatar_fb);
            tvUserName = (TextView) rootview.findViewById(R.id.tv_user_name);
            tvRankStatus = (TextView) rootview.findViewById(R.id.tv_rank_status);
            tvLastConnection = (TextView) rootview.findViewById(R.id.tv_last_connection);
            tvPoints = (TextView) rootview.findViewById(R.id.tv_points);
            tvRank = (TextView) rootview.findViewById(R.id.tv_rank);
            tvAccumulatedPoints = (TextView) rootview.findViewById(R.id.accumulated_points);
            buttonsLayout = (LinearLayout) rootview.findViewById(R.id.buttons_layout);
            btnAddAsFriend = (LinearLayout) rootview.findViewById(R.id.add_friend_button);
            btnChallenge = (LinearLayout) rootview.findViewById(R.id.challenge_button);
        }

        public void setTypeface() {
            tvUserName.setTypeface(Utils.getTypeface());
            tvRankStatus.setTypeface(Utils.getTypeface());
            tvLastConnection.setTypeface(Utils.getTypeface());
            tvPoints.setTypeface(Utils.getTypeface());
            tvRank.setTypeface(Utils.getTypeface());
            tvAccumulatedPoints.setTypeface(Utils.getTypeface());
        }

        /**
         * Fills the card from profile.getStats(). Own and other profiles differ in the points
         * line, the last-seen text and the button row.
         */
        public void setHeaderProfileData(Context context) {
            tvUserName.setText(profile.getStats().getLogin());
            tvRankStatus.setText(Profile.getProfileTitle(profile.getStats().getRank_status()));
            tvPoints.setText("" + profile.getStats().getScore());
            tvRank.setText("" + profile.getStats().position);

            // For the own profile the live bonus progress comes from AppData.user. Other players
            // show their stored accumulated_points. Both use the current user's maximum as the
            // denominator.
            if (isMe()) {
                tvAccumulatedPoints.setText(AppData.user.getBonus_progress() + " / " + AppData.user.getMax_bonus_progress());
            } else {
                tvAccumulatedPoints.setText(profile.getStats().accumulated_points + " / " + AppData.user.getMax_bonus_progress());
            }

            // A non-null id above zero hides the local avatar and shows the Facebook picture.
            // Zero, a negative id or null shows the rank image instead. A non-numeric string makes
            // Long.parseLong throw NumberFormatException.
            if (fbId != null) {
                if (Long.parseLong(fbId) > 0) {
                    ivAvatar.setVisibility(View.GONE);
                    ivFBAvatar.setVisibility(View.VISIBLE);
                    ivFBAvatar.setProfileId(String.valueOf(fbId));
                } else {
                    ivAvatar.setImageResource(Profile.getProfileImage(profile.getStats().getRank_status()));
                }
            } else {
                ivAvatar.setImageResource(Profile.getProfileImage(profile.getStats().getRank_status()));
            }

            // Viewing your own profile always says "played today" and hides the add-friend and
            // challenge buttons.
            if (isMe()) {
                tvLastConnection.setText(context.getString(R.string.tv_last_played_today));
                buttonsLayout.setVisibility(View.GONE);
            } else {
                // last_login is a Unix time in seconds, held as a string. -1 marks it missing, and
                // a non-numeric value makes parseInt throw.
                int timesTamp = -1;
                if (profile.getStats().getLast_login() != null) {
                    timesTamp = Integer.parseInt(profile.getStats().getLast_login());
                }

                if (timesTamp != -1) {
                    long unixTime = System.currentTimeMillis() / 1000L;

                    // Elapsed seconds since last login. For example, with now = 1,000,000 and last
                    // login = 913,600, elapsed = 86,400, which calculateTimeExpire turns into "1"
                    // plus the day string.
                    int elapsedTime = (int) unixTime - timesTamp;
                    String daysSinceLastPlay = calculateTimeExpire(elapsedTime, context);
                    tvLastConnection.setText(context.getString(R.string.tv_last_played, daysSinceLastPlay));
                } else {
                    tvLastConnection.setText(context.getString(R.string.tv_last_played_today));
                }
                buttonsLayout.setVisibility(View.VISIBLE);

                // An existing favourite loses the add-friend button. Otherwise tapping it asks the
                // listener to add this profile's id.
                if (!profile.getStats().is_my_favourite) {
                    btnAddAsFriend.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.addFriend(id);
                        }
                    });
                } else {
                    btnAddAsFriend.setVisibility(View.GONE);
                }

                // Challenging reports the profile id through onReplayClicked, the same callback
                // used by a game row's play-again button.
                btnChallenge.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onReplayClicked(id);
                    }
                });
            }
        }

        /**
         * Picks the largest non-zero unit using integer division and returns null for zero or
         * negative input. For 7,500 s: minutes = 125, hours = 2, days = 0, giving "2" plus the
         * plural hours string. For 90 s: minutes = 1, hours = 0, giving "1" plus the minute
         * string. For 45 s, minutes = 0, giving "45" plus the seconds string.
         */
        private String calculateTimeExpire(int timestampToExpire ,Context context) {
            String stringTimeToExpire;

            int timeStamp = timestampToExpire;
            if (timeStamp <= 0) {
                stringTimeToExpire = null;
            } else {
                int seconds = timeStamp;
                int minutes = timeStamp / 60;
                int hours = minutes / 60;
                int days = hours / 24;

                if (days != 0) {
                    if (days < 0) {
                        stringTimeToExpire = context.getString(R.string.tv_today);
                    } else if (days == 1) {
                        stringTimeToExpire = Integer.toString(days) + " " + context.getString(R.string.day);
                    } else {
                        stringTimeToExpire = Integer.toString(days) + " " + context.getString(R.string.days);
                    }
                } else {
                    if (hours != 0) {
                        if (hours < 0) {
                            stringTimeToExpire = context.getString(R.string.shortly);
                        } else if (hours == 1) {
                            stringTimeToExpire = Integer.toString(hours) + " " + context.getString(R.string.hour);
                        } else {
                            stringTimeToExpire = Integer.toString(hours) + " " + context.getString(R.string.hours);
                        }
                    } else {
                        if (minutes != 0) {
                            if (minutes < 0) {
                                stringTimeToExpire = context.getString(R.string.shortly);
                            } else if (minutes == 1) {
                                stringTimeToExpire = Integer.toString(minutes) + " " + context.getString(R.string.minute);
                            } else {
                                stringTimeToExpire = Integer.toString(minutes) + " " + context.getString(R.string.minutes);
                            }
                        } else {
                            if (seconds < 1) {
                                stringTimeToExpire = context.getString(R.string.shortly);
                            } else {
                                stringTimeToExpire = Integer.toString(seconds) + " " + context.getString(R.string.seconds);
                            }
                        }
                    }
                }
            }
            return stringTimeToExpire;
        }

    }

    /**
     * Binds one active tournament card. The inscribe/play button in this layout is always hidden
     * here.
     */
    private class TournamentHolder {
        TextView title;
        TextView startDate;
        TextView endDate;
        ImageView banner;
        TextView btnLeave;
        View btnRank;

        public void bindViews(View rootView){
            title = (TextView) rootView.findViewById(R.id.tv_tournament_name);
            startDate = (TextView) rootView .findViewById(R.id.tv_start_date);
            endDate = (TextView) rootView.findViewById(R.id.tv_finished_date);
            banner = (ImageView) rootView.findViewById(R.id.iv_banner_tournament);

            rootView.findViewById(R.id.btn_inscribe_play).setVisibility(View.GONE);
            btnRank = rootView.findViewById(R.id.btn_rank);
            btnLeave = (TextView) rootView.findViewById(R.id.tv_leave);

        }

        /**
         * Start and end dates arrive as Unix-second strings and are shown through formatDate.
         * Picasso shows the placeholder while the banner loads. A null URL sets the placeholder
         * directly, which also replaces a banner left on a recycled view.
         */
        public void setViewData(Context context,final Tournament dataTournament){

            title.setText(dataTournament.name);
            endDate.setText(String.format(context.getString(R.string.tv_end_at),formatDate(dataTournament.end_date)));
            startDate.setText(String.format(context.getString(R.string.tv_started_at),formatDate(dataTournament.start_date)));

            if(dataTournament.image_url!=null)
                Picasso.with(context).load(dataTournament.image_url).placeholder(R.drawable.placeholder_tournaments).into(banner);
            else
                banner.setImageResource(R.drawable.placeholder_tournaments);

            // Both buttons capture this row's tournament and call the listener only when one is
            // set.
            btnRank.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener!=null)
                        listener.onRankClicked(dataTournament);
                }
            });

            btnLeave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener!=null)
                        listener.onLeaveClicked(dataTournament);
                }
            });
        }


        /**
         * Long.parseLong throws on null or non-numeric input. SimpleDateFormat built with a
         * pattern only uses the device's default locale and time zone.
         */
        public String formatDate(String date){
            Date d = new Date(Long.parseLong(date) * 1000L); // *1000 is to convert seconds to milliseconds
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy"); // the format of your date
            return dateFormat.format(d);
        }

    }

    /**
     * One layout serves both finished-game rows and the load-more footer, switched by toggling the
     * visibility of footerLayout and container.
     */
    private class GameHolder {
        ImageView ivAvatar;
        ProfilePictureView ivFBAvatar;
        TextView tvUserName;
        TextView tvTimeExpire;
        TextView tvGameInfo;
        LinearLayout footerLayout;
        ImageView ivArrow;
        ImageView ivIconTournament;
        Button btnMore;
        ImageView btnPlay;
        LinearLayout llGameInfo;
        LinearLayout container;

        View arrowSeparator;
        View playSeparator;

        public void bindViews(View rootView) {
            ivAvatar = (ImageView) rootView.findViewById(R.id.iv_user_avatar);
            ivFBAvatar = (ProfilePictureView) rootView.findViewById(R.id.iv_user_avatar_fb);
            ivArrow = (ImageView) rootView.findViewById(R.id.iv_arrow);
            arrowSeparator = rootView.findViewById(R.id.arrowSeparator);
            ivIconTournament = (ImageView) rootView.findViewById(R.id.iv_tournament_icon);
            tvUserName = (TextView) rootView.findViewById(R.id.tv_user_name);
            tvTimeExpire = (TextView) rootView.findViewById(R.id.tv_time_to_expire);
            tvGameInfo = (TextView) rootView.findViewById(R.id.tv_game_info);
            btnPlay = (ImageView) rootView.findViewById(R.id.btn_play_again);
            playSeparator = rootView.findViewById(R.id.playSeparator);
            llGameInfo = (LinearLayout) rootView.findViewById(R.id.ll_game_info);

            footerLayout = (LinearLayout) rootView.findViewById(R.id.footer);
            container = (LinearLayout) rootView.findViewById(R.id.game_cell_container);
            btnMore = (Button) rootView.findViewById(R.id.btn_load_more);

            tvUserName.setTypeface(Utils.getTypeface());
            tvGameInfo.setTypeface(Utils.getTypeface());
            tvTimeExpire.setTypeface(Utils.getTypeface());

            // The container background is forced to white on each bind.
            rootView.findViewById(R.id.game_cell_container).setBackgroundColor(rootView.getResources().getColor(R.color.white));
        }

        public void setViewData(final Game game, final int position) {
            // The footer branch shows only the load-more button. The else branch must undo all of
            // this, restoring visibility and clearing btnMore's listener, because a view may be
            // recycled between footer and game rows.
            if (game != null && game.getExtra_data()!=null && game.getExtra_data().containsKey("isFooter") && (Boolean) game.getExtra_data().get("isFooter")) {
                footerLayout.setVisibility(View.VISIBLE);

                container.setVisibility(View.GONE);
                btnMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null)
                            listener.onMoreClicked();
                    }
                });

            } else {
                footerLayout.setVisibility(View.GONE);
                container.setVisibility(View.VISIBLE);
                btnMore.setOnClickListener(null);

                // Decides which side is the rival. When the current user owns the game, the name,
                // avatar and message count come from the joined player; otherwise they come from
                // the owner.
                final boolean iAmTheOwner = (AppData.user.getId() == game.getOwner_id());
                boolean gotMessages;
                String fbID;

                GameAdapter.setStatusValue(tvTimeExpire,game,tvGameInfo);
                // A recycled row may still show the previous rival's Facebook picture.
                ivAvatar.setVisibility(View.VISIBLE);
                ivFBAvatar.setVisibility(View.GONE);

                if (iAmTheOwner) {
                    gotMessages = game.getOwner_pending_messages() > 0;
                    fbID = String.valueOf(game.getJoinedFbId());

                    tvUserName.setText(game.getJoined_login());

                    // Pending messages take priority: the chat icon replaces the rival's picture.
                    // Otherwise a positive Facebook id shows the Facebook picture, and any other
                    // value shows the rank image for the rival's status.
                    if (game.getOwner_pending_messages() > 0) {
                        ivAvatar.setImageResource(R.drawable.icn_chat);
                    } else{
                        if(fbID !=null){
                            if(Long.parseLong(fbID)> 0){
                                ivAvatar.setVisibility(View.GONE);
                                ivFBAvatar.setVisibility(View.VISIBLE);
                                ivFBAvatar.setProfileId(String.valueOf(game.getJoinedFbId()));
                            }else{
                                ivAvatar.setImageResource(Profile.getProfileImage(game.joined_status));
                            }
                        }else{
                            ivAvatar.setImageResource(Profile.getProfileImage(game.joined_status));
                        }
                    }

                } else {
                    gotMessages = game.getJoined_pending_messages() > 0;
                    fbID = String.valueOf(game.getOwnerFbId());
                    tvUserName.setText(game.getOwner_login());
                    if (game.getJoined_pending_messages() > 0) {
                        ivAvatar.setImageResource(R.drawable.icn_chat);
                    }else{
                        if(fbID !=null){
                            if(Long.parseLong(fbID)> 0){
                                ivAvatar.setVisibility(View.GONE);
                                ivFBAvatar.setVisibility(View.VISIBLE);
                                ivFBAvatar.setProfileId(String.valueOf(game.getOwnerFbId()));
                            }else{
                                ivAvatar.setImageResource(Profile.getProfileImage(game.owner_status));
                            }
                        }else{
                            ivAvatar.setImageResource(Profile.getProfileImage(game.owner_status));
                        }

                    }
                }

                // Finished-game rows always show play-again and hide the arrow and the tournament
                // icon.
                playSeparator.setVisibility(View.VISIBLE);
                btnPlay.setVisibility(View.VISIBLE);
                arrowSeparator.setVisibility(View.GONE);
                ivArrow.setVisibility(View.GONE);

                ivIconTournament.setVisibility(View.GONE);

                final int positionFinal = position;
                // The click reads data at the captured position when it fires, and reports that
                // game's id.
                llGameInfo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            Log.d("Position",String.valueOf(positionFinal));
                            listener.onRowClicked(((Game) data.get(positionFinal)).getId());
                        }
                    }
                });

                final int gameId = game.getId();
                game.getRule_set();
                // rivalId and the other finals are captured so each handler reports this row's
                // values even after the holder is rebound.
                final int rivalId = (iAmTheOwner ? game.getJoined_id() : game.getOwner_id());
                final boolean gotMessagesFinal = gotMessages;
                final String fbIdFinal = fbID;

                // Both avatar views send the same event, since only one of them is visible at a
                // time.
                ivFBAvatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null)
                            listener.onAvatarClicked(rivalId, gotMessagesFinal,gameId,fbIdFinal);
                    }
                });

                ivAvatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null)
                            listener.onAvatarClicked(rivalId, gotMessagesFinal,gameId,fbIdFinal);
                    }
                });

                // Play-again reports the rival's id, not the game id.
                btnPlay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null)
                            listener.onReplayClicked(rivalId);
                    }
                });
            }

        }
    }


    /**
     * Callbacks for taps inside rows. Profile-card buttons pass the profile id, game rows pass
     * rival or game ids, and tournament rows pass the Tournament itself.
     */
    public interface CellListener {
        void onReplayClicked(int rivalId);
        void onAvatarClicked(int rivalId, boolean gotMessages,int gameId,String fbId);
        void onMoreClicked();
        void addFriend(int id);
        void onRowClicked(int id);
        void onLegalClicked(Tournament dataTournament);
        void onRankClicked(Tournament dataTournament);
        void onLeaveClicked(Tournament dataTournament);
    }

    public boolean isMe() {
        return me;
    }

    /**
     * Rebuilds the rows from the same profile object, so callers change that profile's lists first
     * and then call this to make the list redraw.
     */
    public void updateData() {
        createData(this.profile);
        this.notifyDataSetChanged();
    }

}
