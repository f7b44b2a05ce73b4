/*
 * Holds the state of one two-player match between an owner and a joined player, mostly as public
 * fields with getter and setter pairs, and builds the five-chip sets players draw each turn. Chip
 * sets come either from per-turn pools stored in extra_data under "owner_pool" and "joined_pool"
 * (filled by createRandomChipsPools or createTutorialChips, or loaded with the map) or, when no
 * pool exists, from a fresh random draw. extra_data also holds per-turn values such as steal
 * points, score and chat icon, stored as strings under keys ending in the turn number.
 * getExtra_data and getExtraDataInt convert Double numbers found in the map to integers before
 * use.
 */
package com.quarotix.android.enumerados.entity;

import com.quarotix.android.enumerados.enumeradosGame.GameBoardFactory;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Random;

public class Game{

	public static final String NICK = "nickname";
	public static final String FB = "fb";
	public static final String RANDOM = "random";
	public static final String FRIEND = "friend";
	public static final String RECENT = "recent";

    /**
     * Codes for the status field, 0 through 10; status is a plain int, so nothing here checks that
     * it holds one of these.
     */
    public static final int CREATED_GAME = 0;
    public static final int ACCEPTED_GAME = 1;
    public static final int OWNER_GAVE_UP_GAME = 2;
    public static final int JOINED_GAVE_UP_GAME = 3;
    public static final int EXPIRED_GAME = 4;
    public static final int OWNER_WON_GAME = 5;
    public static final int JOINED_WON_GAME = 6;
    public static final int DRAW_GAME = 7;
    public static final int RANDOM_CREATED = 8;
    public static final int REJECTED = 9;
    public static final int TOURNAMENT_ENDED = 10;

    public static final int BONUS_ANDTIDOTE_COUNTER = 2;
    public static final int BONUS_NO_COUNTER = 1;
    public static final int BONUS_ANY_COUNTER = 3;

    private SumUp sum_up;

	private String opponent_type;

    public SumUp getSum_up() {
        return sum_up;
    }

    public void setSum_up(SumUp sum_up) {
        this.sum_up = sum_up;
    }



    public int id;

    public int time_to_expire;

    public int board;

	public String tournament_name;

    public Integer tournament_id;
    //Owner ID and Username
    public Integer owner_id;
    public String owner_login;

    //Joined ID and Username
    public Integer joined_id;
    public String joined_login;
    public boolean is_the_first=false;

    //Status of the game
    public int status;

    //Current turn
    public int turn;
    public int turn_count;


    //Owner Facebook id
    public long owner_fb_id;
    //Joined Facebook id
    public long joined_fb_id;


    //Current Game Points
    public int owner_points;
    public int joined_points;

    //Current Game matrix
    public ArrayList<ArrayList<Integer>> matrix;
    //Last Move Coords
    public ArrayList<ArrayList<Integer>> last_mov_coords;
    //Last move player points
    public int last_mov_points;

    public boolean owner_deleted;
    public boolean joined_deleted;

    //Dates of creation and last update
    public String created_at;
    public String updated_at;
    public String last_move;

    //Owner Chips
    public ArrayList<Integer> owner_chips;
    public ArrayList<Integer> joined_chips;

    //Owner status
    public  int owner_status;
    public  int joined_status;

    //Owner Progress
    public  int owner_bonus_progress;
    public  int joined_bonus_progress;

    //Array of last used cards
    public ArrayList<ArrayList<String>> last_used_cards;

    //Ranking system info
    public Integer owner_stake;

    public Integer joined_stake;

    public boolean allowed_bonus;
    //Ruleset of the game
        public int rule_set;

     //Extradata of the game

    public HashMap<String, Object> extra_data;

    /**
     * isTournament treats this id as no tournament, so games in it report false.
     */
    public static final int ID_TOURNAMENT_GENERAL = 1;

    /**
     * Sets the size of a getChipsRandom draw only; createRandomChipsPools and its repeat check use
     * a literal 5, so changing this leaves pooled sets at five chips.
     */
    public static final int NUM_CHIPS = 5;

    public Game() {
        super();
    }

    /**
     * Draws values with nextInt(9)+1, giving 1..9, and keeps a value only if a linear scan finds
     * no equal value already in the list, so the result always holds five distinct chips in draw
     * order. Since nine values exist and only five are needed, the loop always ends, though
     * repeated draws can take several tries each.
     */
    public static ArrayList<Integer> getChipsRandom() {

        Random rand = new Random();

        //Si repite o no
        boolean enc = false;

        //Count for the num of chips
        int counter = 0;

        //Actual number
        int a;

        ArrayList<Integer> chipsRandom = new ArrayList<Integer>(NUM_CHIPS);

        int min = 1, max = 9;

        while(counter < NUM_CHIPS) {
            a = rand.nextInt(max) + min;
            if(!chipsRandom.isEmpty()) {
                for (int i = 0; i < chipsRandom.size(); i++) {

                    if (chipsRandom.get(i) == a) {
                        enc = true;
                        break;
                    } else {
                        enc = false;
                    }
                }
            }
            // After the first add the list is never empty, so every later scan resets enc; the
            // initial false only matters for the first draw.
            if(enc == false) {
                chipsRandom.add(a);
                counter++;
            }
        }

        return chipsRandom;
    }

    /**
     * Returns an index from 0 to count minus 1 for the ruleset's boards, for example 0..3 when
     * GameBoardFactory reports 4; Random.nextInt throws IllegalArgumentException if the count is
     * zero or negative.
     */
    public static int getBoardRandom(int ruleset) {
        Random rand = new Random();
        int max = GameBoardFactory.getInstance().getGameBoardsCount(ruleset);
        return rand.nextInt(max);
    }

    /**
     * Created for Tutorial
     * Creates the chips that the user and IA will use during the tutorial
     */
    public void createTutorialChips() {

        // Each pool gets a single fixed set at index 0, and getChipSetForTurn maps only turnNum 0
        // to index 0.
        ArrayList <ArrayList<ArrayList<Integer>>> playersChipsPools = new ArrayList<>();

        playersChipsPools.add(0, new ArrayList<ArrayList<Integer>>());
        playersChipsPools.get(0).add(0,new ArrayList<Integer>());
        playersChipsPools.get(0).get(0).add(7);
        playersChipsPools.get(0).get(0).add(2);
        playersChipsPools.get(0).get(0).add(9);
        playersChipsPools.get(0).get(0).add(5);
        playersChipsPools.get(0).get(0).add(1);


        playersChipsPools.add(1, new ArrayList<ArrayList<Integer>>());
        playersChipsPools.get(1).add(0,new ArrayList<Integer>());
        playersChipsPools.get(1).get(0).add(4);
        playersChipsPools.get(1).get(0).add(6);
        // These fixed sets skip the repeat check of createRandomChipsPools; the joined set holds 6
        // four times.
        playersChipsPools.get(1).get(0).add(6);
        playersChipsPools.get(1).get(0).add(6);
        playersChipsPools.get(1).get(0).add(6);


        // setExtraDataEntry creates extra_data when absent, so this works on a new Game and
        // replaces any pools already stored.
        setExtraDataEntry("owner_pool", playersChipsPools.get(0));
        setExtraDataEntry("joined_pool", playersChipsPools.get(1));
    }

    /** Generates and stores per player the chips per turn allocation
     *
     *
     * @param num_turns Total number of turns that the game will have to play.
     *
     */
    public void createRandomChipsPools(int num_turns) {

        // Deals chips in two stages: first it fills chipsByTurn with one row of values per half of
        // the game, then for each player it splits each row into five-chip sets, redealing a whole
        // half until no set contains the same value twice.
        Random rand = new Random();
        int min=1;


        // Calc of Chips counters by value to control repetitions
        int [][] chipRepetitions = new int [2][9];
        // With num_turns 20: 20/2 = 10, 10*5 = 50, 50/2 = 25 chips per row, and the cap below is
        // 25/9 + 1 = 3.
        int [][] chipsByTurn     = new int [2][((num_turns/2)*5)/2];
        // The cap times nine always exceeds the row length (3*9 = 27 > 25), so the retry loop
        // below always finds a value still under its limit.
        int chip_max_repetitions = ((num_turns/2)*5)/2/9 + 1;

        //Random of chip values
        for(int index_row = 0 ; index_row < 2;index_row++) {
            // Rows are halves of the game, read later as chipsByTurn[subset], not players; both
            // players deal from the same two rows, so with num_turns 20 each gets the same 25
            // values per half, grouped and ordered differently.
            for (int index_column = 0; index_column < chipsByTurn[index_row].length; index_column++) {
                int randomInt = rand.nextInt(9) + min;
                //Pick again while this value has reached its repetition limit
                while (chipRepetitions[index_row][randomInt-1] >= chip_max_repetitions) {
                    randomInt = rand.nextInt(9) + min;
                }
                chipsByTurn[index_row][index_column] = randomInt;
                chipRepetitions[index_row][randomInt-1]++;
            }
        }

        //Check the turns and add the chips per turn
        ArrayList <ArrayList<ArrayList<Integer>>> playersChipsPools = new ArrayList<>();
        //Repeat per chip pool
            for (int player_count = 0; player_count < 2; player_count++) {
                // Each player's pool is built separately from the shared rows, so the two players'
                // sets for a turn are dealt independently.
                playersChipsPools.add(player_count, new ArrayList<ArrayList<Integer>>());
                boolean all_chips_per_turn_are_correct = false;
                while (!all_chips_per_turn_are_correct) {
                    all_chips_per_turn_are_correct = true;
                    playersChipsPools.get(player_count).clear();
                    //The chip reference must be placed dynamically, based on the number of turns
                    boolean[][] chipsPlaced = new boolean[2][((num_turns/2)*5)/2];
                    //Subset by batch of turns
                    for (int subset = 0; subset < 2; subset++) {
                        // Repeats until every set in this half is free of duplicates; each pass
                        // rebuilds the half from scratch with all row slots marked unused.
                        boolean are_correct = false;
                        while (!are_correct) {
                            are_correct = true;
                            //Remove the chip sets previously built for this subset
                            for(int e = playersChipsPools.get(player_count).size()-1; e >= 0; e-- ){
                                // Selects only this half's positions: with num_turns 20, subset 0
                                // covers 0..4 and subset 1 covers 5..9, so the first half's
                                // finished sets survive a redeal of the second.
                                if(e>=(num_turns/2)/2*subset  && e <(num_turns/2)/2+(num_turns/2)/2*subset){
                                    playersChipsPools.get(player_count).remove(e);
                                }
                            }
                            //Reset the placed flags for this subset
                            Arrays.fill(chipsPlaced[subset],false);

                            //Cicle for the creation of new chips
                            for(int position_helper_count =(num_turns/2)/2*subset + 0; position_helper_count<(num_turns/2)/2+(num_turns/2)/2*subset;position_helper_count++) {
                                //Chips inicialization
                                playersChipsPools.get(player_count).add(position_helper_count, new ArrayList<Integer>());

                                // Each chip takes a random row slot not yet used in this pass; a
                                // half needs 5*((num_turns/2)/2) slots, never more than the row
                                // length, so a free slot always remains.
                                for (int chip_count = 0; chip_count < 5; chip_count++) {
                                    boolean chips_placed = false;
                                    while (!chips_placed) {
                                        int index = rand.nextInt(chipsByTurn[subset].length);
                                        if (!chipsPlaced[subset][index]) {
                                            playersChipsPools.get(player_count).get(position_helper_count).add(chip_count, chipsByTurn[subset][index]);
                                            chipsPlaced[subset][index] = true;
                                            chips_placed = true;
                                        }
                                    }
                                }
                                // are_repeated starts true and turns false at the first equal
                                // pair. The == test compares Integer objects, which works here
                                // because values 1..9 were autoboxed from int and fall in the
                                // Integer cache range.
                                boolean are_repeated = true;

                                // Repeat a cicle for the 5 chips
                                for (int index_outside = 0; index_outside < 5; index_outside++) {

                                    // Cicle to compare with the other chips
                                    for (int index_inside = 0; index_inside < 5; index_inside++) {

                                        // The chip we are validating is not the same
                                        if (index_outside !=index_inside) {

                                            // The chips are the same
                                            if (playersChipsPools.get(player_count).get(position_helper_count).get(index_outside) == playersChipsPools.get(player_count).get(position_helper_count).get(index_inside)) {
                                                are_repeated = false;
                                                break;
                                            }
                                        }
                                    }
                                    if(are_repeated == false){
                                        are_correct=false;
                                        break;
                                    }
                                }
                                // Leaving the position loop early sends control back to the
                                // are_correct loop, which clears and redeals the whole half, not
                                // just the bad set.
                                if(!are_correct){
                                    break;
                                }
                            }
                        }
                    }
                }
            }

        // Each pool is a list of five-chip sets indexed by position, 10 sets for num_turns 20;
        // storing replaces any pools already present.
        setExtraDataEntry("owner_pool", playersChipsPools.get(0));
        setExtraDataEntry("joined_pool", playersChipsPools.get(1));
    }

    /**
     * Picks the stored pool set at index (turnNum+1)/2, so turnNum 0 uses set 0, turnNums 1 and 2
     * use set 1, and 3 and 4 use set 2; the index must lie within the pool or ArrayList.get
     * throws. extra_data is read directly and must be non-null. The pool is read through
     * getExtra_data, so Double values loaded from the map are already turned into Integer, and the
     * returned list is the stored set itself, so changing it changes the pool.
     */
    public ArrayList<Integer> getChipSetForTurn(boolean isOwner, int turnNum) {
        ArrayList<Integer> chips;


        //Get the owner chips
        if(isOwner && extra_data.containsKey("owner_pool")) {
            ArrayList<ArrayList<Integer>> o_pool = (ArrayList<ArrayList<Integer>>) this.getExtra_data().get("owner_pool");
            chips = o_pool.get((turnNum+1)/2);
        }
        else if(!isOwner && extra_data.containsKey("joined_pool")) {
            ArrayList<ArrayList<Integer>> j_pool = (ArrayList<ArrayList<Integer>>) this.getExtra_data().get("joined_pool");
            chips = j_pool.get((turnNum+1)/2);
        }
        else {
            // Without a pool every call draws anew, so two calls for the same turn can return
            // different chips.
            chips = Game.getChipsRandom();
        }

        return chips;

    }



    public int getRule_set() {
        return rule_set;
    }
    public void setRule_set(int rule_set) { this.rule_set = rule_set; }

    /**
     * Reads owner_stake; the ranking-points and stake names refer to the same field.
     */
    public Integer getOwner_ranking_points() {
        return owner_stake;
    }

    public void setOwner_ranking_points(Integer owner_ranking_points) {
        this.owner_stake = owner_ranking_points;
    }

    /**
     * Reads joined_stake under the ranking-points name.
     */
    public Integer getJoined_ranking_points() {
        return joined_stake;
    }

    public void setJoined_ranking_points(Integer joined_ranking_points) {
        this.joined_stake = joined_ranking_points;
    }

    /**
     * A null tournament_id gives false before the comparison, whose unboxing would otherwise fail;
     * id 1 also gives false.
     */
    public boolean isTournament() {
        return this.getTournament_id()!=null && this.getTournament_id() != ID_TOURNAMENT_GENERAL;
    }


    public Integer getTournament_id() {
        return tournament_id;
    }


    public void setTournament_id(Integer tournament_id) {
        this.tournament_id = tournament_id;
    }

    public String getTournament_name() {
        return tournament_name;
    }

    public void setTournament_name(String tournament_name) {
        this.tournament_name = tournament_name;
    }

    @Override
    public String toString() {
        // Leaves out several fields, among them time_to_expire, the Facebook ids, allowed_bonus,
        // opponent_type and the chat and message counters.
        return "\n######################## Game ######################## " +
                "\nid=" + id +
                "\nowner_id=" + owner_id +
                "\njoined_id=" + joined_id +
                "\nstatus=" + status +
                "\nturn=" + turn +
                "\nturn_count=" + turn_count +
                "\nowner_points=" + owner_points +
                "\njoined_points=" + joined_points +
                "\nowner_bonus_progress=" + owner_bonus_progress +
                "\njoined_bonus_progress=" + joined_bonus_progress +
                "\nmatrix=" + matrix +
                "\nlast_mov_coords=" + last_mov_coords +
                "\nlast_mov_points=" + last_mov_points +
                "\nowner_deleted=" + owner_deleted +
                "\njoined_deleted=" + joined_deleted +
                "\nowner_login=" + owner_login +
                "\njoined_login=" + joined_login +
                "\nowner_chips=" + owner_chips +
                "\njoined_chips=" + joined_chips +
                "\nowner_status=" + owner_status +
                "\njoined_status=" + joined_status +
                "\nowner_stake=" + owner_stake +
                "\njoined_stake=" + joined_stake +
                "\nrule_set=" + rule_set +
				"\ntournament_id=" + tournament_id +
				"\ntournament_name=" + tournament_name +
                "\ncreated_at=" + created_at +
                "\nupdated_at=" + updated_at +
                "\nlast_move=" + last_move +
                "\nboard=" + board +
                "\nlast_used_cards=" + last_used_cards +
                "\nextra_data=" + extra_data +
                "\n################################################";
    }

    /**
     * Kept apart from the per-player counters below; no method here keeps them in step.
     */
    private int pendingMessages;

    public int getPendingMessages() {
        return pendingMessages;
    }

    public void setPendingMessages(int pendingMessages) {
        this.pendingMessages = pendingMessages;
    }


    /**
     * Chat enabled
     */
    private boolean chat_enabled=true;

    /**
     * getChatEnabled and isChat_enabled read the same field, which starts true; both setters write
     * it.
     */
    public boolean getChatEnabled()  {
        return chat_enabled;
    }

    public void setChatEnabled(boolean value) {
        chat_enabled = value;
    }


    private int owner_pending_messages;
    private int joined_pending_messages;

    public int getOwner_pending_messages() {
        return owner_pending_messages;
    }

    public void setOwner_pending_messages(int owner_pending_messages) {
        this.owner_pending_messages = owner_pending_messages;
    }

    public int getJoined_pending_messages() {
        return joined_pending_messages;
    }

    public void setJoined_pending_messages(int joined_pending_messages) {
        this.joined_pending_messages = joined_pending_messages;
    }

    public boolean isChat_enabled() {
        return chat_enabled;
    }

    public void setChat_enabled(boolean chat_enabled) {
        this.chat_enabled = chat_enabled;
    }

    private int next_game=0;
    private int crossfire=0;
    private boolean crossfire_done=false;


    public int getNext_game() {
        return next_game;
    }

    public void setNext_game(int next_game) {
        this.next_game = next_game;
    }

    public int getCrossfire() {
        return crossfire;
    }

    public void setCrossfire(int crossfire) {
        this.crossfire = crossfire;
    }

    public boolean isCrossfire_done() {
        return crossfire_done;
    }

    public void setCrossfire_done(boolean crossfire_done) {
        this.crossfire_done = crossfire_done;
    }

    public boolean isAllowed_bonus() {
        return allowed_bonus;
    }

    public void setAllowed_bonus(boolean allowed_bonus) {
        this.allowed_bonus = allowed_bonus;
    }

    public int getTime_to_expire() {
        return time_to_expire;
    }

    public void setTime_to_expire(int time_to_expire) {
        this.time_to_expire = time_to_expire;
    }

    public int getBoard() {
        return board;
    }

    public void setBoard(int board) {
        this.board = board;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Integer getOwner_id() {
        return owner_id;
    }

    public void setOwner_id(Integer owner_id) {
        this.owner_id = owner_id;
    }

    public Integer getJoined_id() {
        return joined_id;
    }

    public void setJoined_id(Integer joined_id) {
        this.joined_id = joined_id;
    }

    public long getOwnerFbId() {
        return owner_fb_id;
    }

    /**
     * Takes an int and widens it to the long field, so ids beyond the int range can only be set
     * through the public field.
     */
    public void setOwnerFbId(int owner_fb_id) {
        this.owner_fb_id = owner_fb_id;
    }

    public long getJoinedFbId() {
        return joined_fb_id;
    }

    public void setJoinedFbId(int joined_fb_id) {
        this.joined_fb_id = joined_fb_id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getTurn() {
        return turn;
    }

    public void setTurn(int turn) {
        this.turn = turn;
    }

    public int getTurn_count() {
        return turn_count;
    }

    public void setTurn_count(int turn_count) {
        this.turn_count = turn_count;
    }

    public int getOwner_points() {
        return owner_points;
    }

    public void setOwner_points(int owner_points) {
        this.owner_points = owner_points;
    }

    public int getJoined_points() {
        return joined_points;
    }

    public void setJoined_points(int joined_points) {
        this.joined_points = joined_points;
    }

    public ArrayList<ArrayList<Integer>> getMatrix() {
        return matrix;
    }

    public void setMatrix(ArrayList<ArrayList<Integer>> matrix) {
        this.matrix = matrix;
    }

    public ArrayList<ArrayList<Integer>> getLast_mov_coords() {
        return last_mov_coords;
    }

    public void setLast_mov_coords(ArrayList<ArrayList<Integer>> last_mov_coords) {
        this.last_mov_coords = last_mov_coords;
    }

    public int getLast_mov_points() {
        return last_mov_points;
    }

    public void setLast_mov_points(int last_mov_points) {
        this.last_mov_points = last_mov_points;
    }

    public boolean isOwner_deleted() {
        return owner_deleted;
    }

    public void setOwner_deleted(boolean owner_deleted) {
        this.owner_deleted = owner_deleted;
    }

    public boolean isJoined_deleted() {
        return joined_deleted;
    }

    public void setJoined_deleted(boolean joined_deleted) {
        this.joined_deleted = joined_deleted;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public String getLast_move() {
        return last_move;
    }

    public void setLast_move(String last_move) {
        this.last_move = last_move;
    }

    public String getOwner_login() {
        return owner_login;
    }

    public void setOwner_login(String owner_login) {
        this.owner_login = owner_login;
    }

    public String getJoined_login() {
        return joined_login;
    }

    public void setJoined_login(String joined_login) {
        this.joined_login = joined_login;
    }

    public ArrayList<Integer> getJoined_chips() {
        return joined_chips;
    }

    public void setJoined_chips(ArrayList<Integer> joined_chips) {
        this.joined_chips = joined_chips;
    }

    public ArrayList<Integer> getOwner_chips() {
        return owner_chips;
    }

    public void setOwner_chips(ArrayList<Integer> owner_chips) {
        this.owner_chips = owner_chips;
    }


    public int getOwner_status() {
        return owner_status;
    }

    public void setOwner_status(int owner_status) {
        this.owner_status = owner_status;
    }

    public int getJoined_status() {
        return joined_status;
    }

    public void setJoined_status(int joined_status) {
        this.joined_status = joined_status;
    }

    public int getOwner_bonus_progress() {
        return owner_bonus_progress;
    }

    public void setOwner_bonus_progress(int owner_bonus_progress) {
        this.owner_bonus_progress = owner_bonus_progress;
    }

    public int getJoined_bonus_progress() {
        return joined_bonus_progress;
    }

    public void setJoined_bonus_progress(int joined_bonus_progress) {
        this.joined_bonus_progress = joined_bonus_progress;
    }

    public ArrayList<ArrayList<String>> getLast_used_cards() {
        return last_used_cards;
    }

    public void setLast_used_cards(ArrayList<ArrayList<String>> last_used_cards) {
        this.last_used_cards = last_used_cards;
    }

    /**
     * When extra_data is null this returns a new empty map that is not stored, so entries put into
     * it are lost; setExtraDataEntry is the way to create the map. Otherwise it converts pool
     * values from Double to Integer in place and returns the field itself, so callers' changes
     * persist. Any exception, such as an empty pool or a value that is not a list, is caught and
     * printed, and the map is still returned with whatever was converted so far.
     */
    public HashMap<String, Object> getExtra_data() {
        if (extra_data == null) {
            return new HashMap<String, Object>();
        } else {
            try {
                //Cast the data since it comes as Double
                if(extra_data.containsKey("owner_pool")) {
                    ArrayList<ArrayList<Object>> o_pool = (ArrayList<ArrayList<Object>>) extra_data.get("owner_pool");
                    // Only the first value is checked: a pool like [[7.0, 2.0, ...], ...] becomes
                    // [[7, 2, ...], ...], and later calls see Integer and skip the loop.
                    if(o_pool.get(0).get(0).getClass() == Double.class) {
                        for (ArrayList<Object> a : o_pool) {
                            for (int i = 0, j = a.size(); i < j; i++) {
                                a.set(i, ((Double) a.get(i)).intValue());
                            }
                        }
                    }
                }
                if(extra_data.containsKey("joined_pool")) {
                    ArrayList<ArrayList<Object>> j_pool = (ArrayList<ArrayList<Object>>) extra_data.get("joined_pool");
                    if(j_pool.get(0).get(0).getClass() == Double.class) {
                        for (ArrayList<Object> a : j_pool) {
                            for (int i = 0, j = a.size(); i < j; i++) {
                                a.set(i, ((Double) a.get(i)).intValue());
                            }
                        }
                    }
                }

            } catch (Exception e) {
                //Print the exception
                if(e != null) {
                    e.printStackTrace();
                }
            }
            return extra_data;
        }
    }

    public void setExtra_data(HashMap<String, Object> extra_data) {
        this.extra_data = extra_data;
    }

    /**
     * Turn 3 stores under "STEAL_POINTS_TURN_3"; the value is kept as a string so getExtraDataInt
     * can parse it back.
     */
    public void setStealPointsInTurn(int turn, int points) {
        setExtraDataEntry("STEAL_POINTS_TURN_" + turn, Integer.toString(points));
    }

    public int getStealPointsInTurn(int turn) {
        return getExtraDataInt("STEAL_POINTS_TURN_" + turn);
    }
    /**
     * Uses extra_data directly, so it must already exist.
     */
    public void clearStealPointsInTurn(int turn) {
         extra_data.remove("STEAL_POINTS_TURN_" + turn);
    }

    /**
     * Null-checks the map, so a game without extra_data reports false; it does not look at the
     * stored value.
     */
    public Boolean areStealPointsInTurn(int turn) {
        return (extra_data != null && extra_data.containsKey("STEAL_POINTS_TURN_" + turn));
    }

    public void setScoreInTurn(int turn, int points) {
        setExtraDataEntry("SCORE_TURN_" + turn, Integer.toString(points));
    }

    public int getScoreInTurn(int turn) {
        return getExtraDataInt("SCORE_TURN_" + turn);
    }

    public void setChatIconInTurn(int turn, int chat_icon){
        setExtraDataEntry("CHAT_ICON_TURN_" + turn, Integer.toString(chat_icon));
    }

    public int getChatIconInTurn(int turn){
        return getExtraDataInt("CHAT_ICON_TURN_" + turn);
    }

    /**
     * Gets the number of normal/random cards used by the given player on the current GAME
     *
     * @param playerId The ID of the requested player
     * @param useRandomCards false for regular cards, true for random cards
     * @return int with the amount of cards
     */
    public int getPlayedCardsCount(int playerId, Boolean useRandomCards) {
        // Each last_used_cards entry is read as strings, with the turn number at index 0 and a
        // type flag at index 2, where "1" means a random card; entries with fewer than three items
        // are skipped. Even turns count for the owner and odd turns for the joined player.
        int r = 0;
        final int turnPlayerIndex = 0;
        final int cardTypedIndex = 2;
        if(last_used_cards != null) {
            // Compares the int to Integer fields by unboxing, so owner_id and joined_id must be
            // non-null. A non-player gets Integer.MAX_VALUE, but only when last_used_cards exists;
            // otherwise 0 is returned first.
            if(playerId != joined_id && playerId != owner_id) { // not a player of this game
                r = Integer.MAX_VALUE;
            } else {
                for (ArrayList<String> c : last_used_cards) {
                    int turnPlayer;
                    Boolean randomCard;
                    if (c.size() >= 3) {
                        turnPlayer = Integer.parseInt(c.get(turnPlayerIndex));
                        randomCard = (Integer.parseInt(c.get(cardTypedIndex)) == 1);
                        // For example, entry ["4", x, "1"] with useRandomCards true counts for the
                        // owner, since 4 is even and the flag is 1.
                        if ((randomCard == useRandomCards) && ((playerId == owner_id && turnPlayer % 2 == 0) || (playerId == joined_id && turnPlayer % 2 != 0))) {
                            r++;
                        }
                    }
                }
            }
        }

        return r;
    }

    /**
     * Creates the map on first use, so values written here stay on the game, unlike writes into
     * the empty map getExtra_data returns.
     */
    private void setExtraDataEntry(String dataKey, Object newValue) {
        if (extra_data == null) {
            extra_data = new HashMap<String, Object>();

        }
        extra_data.put(dataKey, newValue);
    }

    /**
     * Returns 0 when the key is absent, including when extra_data is null. A Double value, as
     * loaded from the map, is first rewritten as an integer string and stored back, so 12.0
     * becomes "12" and later reads skip the conversion. A fractional value such as 12.5 formats as
     * "12.5" and parseInt throws NumberFormatException; a value that is neither Double nor String
     * fails the cast.
     */
    private int getExtraDataInt(String dataKey) {
        int r = 0;
        HashMap<String,Object> extradata = getExtra_data();
        if(extradata != null && extradata.containsKey(dataKey)) {
            if(extradata.get(dataKey).getClass() == Double.class) {
                Double db = (Double) extradata.get(dataKey);
                // Grouping is turned off so 1234.0 formats as "1234", not "1,234", which parseInt
                // would reject.
                DecimalFormat decimalFormat = new DecimalFormat();
                decimalFormat.setDecimalSeparatorAlwaysShown(false);
                decimalFormat.setGroupingUsed(false);
                extradata.put(dataKey, decimalFormat.format(db).toString());
            }
            r = Integer.parseInt((String)extradata.get(dataKey));
        }
        return r;
    }

    public String getOpponent_type() {
        return opponent_type;
    }

    public void setOpponent_type(String opponent_type) {
        this.opponent_type = opponent_type;
    }
}
