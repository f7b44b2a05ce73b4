package com.quarotix.android.enumerados.enumeradosGame;

import com.quarotix.android.enumerados.entity.GameRules;

import java.util.ArrayList;
import java.util.List;

/**
 * Single enum constant, so the JVM creates the rule sets once. Index 0 is classic, 1 Xpress and 2
 * tutorial, in the order the constructor adds them.
 */
public enum GameRulesManager {

    INSTANCE; // Just one manager...!

    private List<GameRules> gameRules = new ArrayList<GameRules>();
    private int currentRuleSet = 0;
    /**
     * These values must match the order of the add calls below, since rule sets are looked up by
     * list position.
     */
    public final int CLASSIC = 0;
    public final int XPRESS = 1;
    public final int TUTORIAL = 2;

    // Construction happens on enum declaration - create list of 3 rule sets
    private GameRulesManager() {

        // Classic Rules
        gameRules.add(new GameRules());

        // Xpress Rules
        GameRules xpressRules = new GameRules();
        xpressRules.number_turns = 8;
        xpressRules.normal_fill = 25;
        // Xpress and tutorial each get their own arrays, so changing one rule set's values never
        // changes the other's.
        int[] extra_fill = {50,53,56,59,62,
                65,68,72,75};
        xpressRules.extra_fill = extra_fill;
        xpressRules.filled_line_bonus = 10;
        int[] random_card_probabilities = {0,30,0,55,80,0,100,0};
        xpressRules.random_card_probabilities = random_card_probabilities;
        xpressRules.topHeaderOffset = 60 + 104;
        gameRules.add(xpressRules);

        // Tutorial Rules
        GameRules tutorialRules = new GameRules();
        tutorialRules.number_turns = 2;
        tutorialRules.normal_fill = 25;
        int[] extra_fill2 = {50,53,56,59,62,
                65,68,72,75};
        tutorialRules.extra_fill = extra_fill2;
        tutorialRules.filled_line_bonus = 10;
        int[] random_card_probabilities2 = {0,30,0,55,80,0,100,0};
        tutorialRules.random_card_probabilities = random_card_probabilities2;
        tutorialRules.topHeaderOffset = 60 + 104;
        gameRules.add(tutorialRules);
    }

    // Set game rules index, falling back to classic when out of range
    public void setRulesSet(int ruleSetIndex){

        if(ruleSetIndex < 0 || ruleSetIndex >= gameRules.size())
            currentRuleSet = 0;
        else
            currentRuleSet = ruleSetIndex;
    }

    // Retrieve currently active rules
    public GameRules getRuleSet(){
        return gameRules.get(currentRuleSet);
    }

    // Retrieve specific RuleSet
    public GameRules getRuleSet(int index){
        // No range check here, unlike setRulesSet. An index outside 0..2 throws
        // IndexOutOfBoundsException from the list.
        return gameRules.get(index);
    }

    // Get currently active rules index
    public int getRuleSetIndex(){
        return currentRuleSet;
    }
}
