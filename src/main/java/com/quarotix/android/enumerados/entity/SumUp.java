/*
 * Describes a two-sided game summary. For the owner and for the joined player it holds an fb id,
 * login, id, status and stake, and for the game as a whole it holds a status, rule set, turn and a
 * list of SumRow lines. Every field is private and exposed through a getter and setter pair that
 * only copies the value; nothing is validated or derived.
 */
package com.quarotix.android.enumerados.entity;

import java.util.ArrayList;

public class SumUp {  
      
    /**
     * SumRow entries in list order; the field is null until setSum_up is called, because no
     * constructor fills it.
     */
    private ArrayList<SumRow> sum_up;
    /**
     * The fb ids are longs while owner_id and joined_id are ints, so the two kinds of id cannot be
     * swapped without conversion.
     */
    private long owner_fb_id;  
    private long joined_fb_id;  
    private String owner_login;  
    private String joined_login;  
    /**
     * Each side has its own status and stake beside the shared status field, and the codes they
     * hold are not interpreted here.
     */
    private int owner_status;  
    private int owner_id;  
    private int joined_id;
  	private int joined_status;  
    private int owner_stake;  
    private int joined_stake;  
    private int status;  
    /**
     * rule_set is a raw int, like Tournament.rule_set, and turn is also an int with no constant
     * here naming its values.
     */
    private int rule_set;
    private int turn; 
  
    public ArrayList<SumRow> getSum_up() {  
        return sum_up;  
    }  
  
    /**
     * Stores the list reference it is given, so later changes to that list show through getSum_up.
     */
    public void setSum_up(ArrayList<SumRow> sum_up) {  
        this.sum_up = sum_up;  
    }  
  
    public long getOwner_fb_id() {  
        return owner_fb_id;  
    }  
  
    public void setOwner_fb_id(long owner_fb_id) {  
        this.owner_fb_id = owner_fb_id;  
    }  
  
    public long getJoined_fb_id() {  
        return joined_fb_id;  
    }  
  
    public void setJoined_fb_id(long joined_fb_id) {  
        this.joined_fb_id = joined_fb_id;  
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
  
    public int getOwner_stake() {  
        return owner_stake;  
    }  
  
    public void setOwner_stake(int owner_stake) {  
        this.owner_stake = owner_stake;  
    }  
  
    public int getJoined_stake() {  
        return joined_stake;  
    }  
  
    public void setJoined_stake(int joined_stake) {  
        this.joined_stake = joined_stake;  
    }  
  
    public int getStatus() {  
        return status;  
    }  
  
    public void setStatus(int status) {  
        this.status = status;  
    }  
  
    public int getRule_set() {  
        return rule_set;  
    }  
  
    public void setRule_set(int rule_set) {  
        this.rule_set = rule_set;  
    }  
  
    public int getOwner_id() {  
        return owner_id;  
    }  
  
    public void setOwner_id(int owner_id) {  
        this.owner_id = owner_id;  
    }  
  
    public int getJoined_id() {  
        return joined_id;  
    }  
  
    public void setJoined_id(int joined_id) {  
        this.joined_id = joined_id;  
    }  
  
    public int getTurn() {  
        return turn;  
    }  
  
    public void setTurn(int turn) {  
        this.turn = turn;  
    }
     
}
