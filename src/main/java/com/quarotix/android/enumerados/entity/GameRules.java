package com.quarotix.android.enumerados.entity;

/**
 * Rule values with defaults. Every field is public and mutable, so each instance can carry its own
 * rules.
 */
public class GameRules{

	//Number of turns
	public int number_turns = 20;
	//Additional points for using all the chips
	public int used_all_chips_bonus = 15;
	//Additional points for filling a line
	public int filled_line_bonus = 30;
	//Base score for filling a box
	public int normal_fill = 12;
	//Base score for filling an extra bonus box
	public int[] extra_fill = { 17, 19, 21, 23, 25, 27, 29 , 31, 33 };
	//Score multiplier for an extra bonus box
	public int extra_multiplier = 2;
	//Percentages allotted for the random card types
	public int[] random_card_probabilities = { 10, 25, 30, 45, 65, 66, 95, 100 };

	public int topHeaderOffset = 0;
}
