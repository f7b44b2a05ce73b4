/*
 * Abstract base for computer opponents: a subclass's makeMovement fills bestMove and maxScore,
 * then calls applyMovement, which writes those chips into gameModel, credits points and bonus
 * progress to the side whose turn it is, passes the turn and, after the last turn, sets the final
 * status and updates the win, loss and draw tallies. The calculateIconChat method chooses a
 * positive, neutral or negative chat icon, either from the standings on the final turn or at
 * random from the last move's points.
 */
package com.quarotix.android.enumerados.ia;

import com.quarotix.android.enumerados.entity.Game;
import com.quarotix.android.enumerados.entity.GameModel;
import com.quarotix.android.enumerados.request.AuthValues;

import java.util.ArrayList;

import org.json.JSONException;

public abstract class IA {
    public static int MAX_TIME_TO_SEARCH = 20000;
    private boolean IS_TUTORIAL = false;
    final int PERCENT_CHAT_ICON = 40;
    final int[]POSITIVE_ICONS={4, 7, 9, 11};
    final int[]NEUTRAL_ICONS ={1, 5, 8, 10};
    final int[]NEGATIVE_ICONS ={2, 3, 6};
    final int NEGATIVE_ICON_POINTS =20;
    final int NEUTRAL_ICON_POINTS = 40;
    final int POSITIVE_ICON_POINTS =   Integer.MAX_VALUE;
    final boolean applyMovement = true;
    final boolean printLog = true;
    AuthValues authValues;
    GameModel gameModel;
    public int lose=0;
    public int won=0;
    public int draw;
    int movementPlayed=0;
    long totalCPUTime=0;
    float maxScore;
    /**
     * Each entry is read as a chip array: indexes 0 and 1 give the matrix cell, indexes 0 to 2 are
     * copied into last_mov_coords, and index 3 is the value written into the board.
     */
    protected ArrayList<int[]> bestMove = new ArrayList<>();
    public void printStatidistics (){

    }
    /**
     * The order matters: points and bonus are credited while isOwnerTurn still reports the mover,
     * and only then does the turn pass to the other player. The value of maxScore is truncated to
     * an int each time it is used.
     */
    protected void applyMovement(long ellapse){
        movementPlayed++;
        totalCPUTime+=ellapse;
        //Movemento finito, aplicamos las jugadas relizadas en el board
        gameModel.last_mov_coords = new int[bestMove.size()][3];
        for(int i=0; i<bestMove.size(); i++){
            int[] chip = bestMove.get(i);
            for (int j=0; j<3; j++){
                gameModel.last_mov_coords[i][j] = chip[j];
            }
            gameModel.matrix[chip[0]][chip[1]] = chip[3];
        }
        if(gameModel.isOwnerTurn()){
            gameModel.owner_points += (int)maxScore;
        }else{
            gameModel.joined_points += (int)maxScore;
        }

        gameModel.last_mov_points = (int)maxScore;
        try {
            gameModel.extra_data.put("SCORE_TURN_"+gameModel.turn_count, (int)maxScore);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        int bonusProgress = gameModel.getBonusProgressForMoveCoords(gameModel.last_mov_coords);
        if(gameModel.isOwnerTurn()){
            // Bonus progress is capped at MAX_PROGESS_BONUS, so 90 plus a 20 bonus with a cap of
            // 100 stores 100.
            gameModel.owner_bonus_progress = Math.min(gameModel.owner_bonus_progress+bonusProgress, GameModel.MAX_PROGESS_BONUS);
        }else{
            gameModel.joined_bonus_progress = Math.min(gameModel.joined_bonus_progress+bonusProgress, GameModel.MAX_PROGESS_BONUS);
        }
        gameModel.turn_count++;
        if(gameModel.isOwnerTurn()){
            gameModel.turn = gameModel.joined_id;
            if(gameModel.turn==0)System.err.println("El turno se pone a "+gameModel.turn+" en el juego: "+gameModel.id);
        }else{
            gameModel.turn = gameModel.owner_id;
            if(gameModel.turn==0)System.err.println("El turno se pone a "+gameModel.turn+" en el juego: "+gameModel.id);
        }
        // turn_count has already been incremented, so this is true right after the final move. An
        // owner win counts in lose and a joined win counts in won.
        if(gameModel.getNumberTurns() == gameModel.turn_count){
            //PARTIDA FINALIZADA
            if(gameModel.owner_points>gameModel.joined_points){
                gameModel.status = Game.OWNER_WON_GAME; lose++;
            }else if(gameModel.owner_points<gameModel.joined_points) {
                gameModel.status = Game.JOINED_WON_GAME; won++;
            }else{
                gameModel.status = Game.DRAW_GAME; draw++;
            }
            printStatidistics();
        }
    }

    public abstract GameModel makeMovement(GameModel gameModel, int maxScoreGoal);
    public void calculateIconChat() {
        // True when the coming move is the last one; the icon then reflects the final standings
        // for the authValues player.
        if(gameModel.getNumberTurns()==gameModel.turn_count+1){
            int myPoints  = gameModel.getPointsForPlayerId(authValues.id);
            int opPoints = gameModel.getPointsForOpponentForPlayerId(authValues.id);
            if(myPoints>opPoints){
                addChatPositive();
            }else  if(myPoints<opPoints){
                addChatNegative();
            }else {
                addChatNeutral();
            }
        }else{
            int rand = (int) (Math.random()*100);
            if(rand<PERCENT_CHAT_ICON){
                // Reached 40% of the time. The last move's points choose the icon: below 20 is
                // negative, 20 to 39 is neutral, and 40 or more is positive.
                if(gameModel.last_mov_points< NEGATIVE_ICON_POINTS){
                    addChatNegative();
                }else if(gameModel.last_mov_points< NEUTRAL_ICON_POINTS){
                    addChatNeutral();
                }else {
                    addChatPositive();
                }

            }
        }
    }

    public void addChatPositive() {
        // The modulo keeps the index in range; with four positive icons it is always 0 to 3.
        int rand = (int)(Math.random()*Integer.MAX_VALUE % POSITIVE_ICONS.length);
        gameModel.addChatIconInActualTurn(POSITIVE_ICONS[rand]);
    }
    public void addChatNeutral() {
        int rand = (int)(Math.random()*Integer.MAX_VALUE % NEUTRAL_ICONS.length);
        gameModel.addChatIconInActualTurn(NEUTRAL_ICONS[rand]);
    }


    public void addChatNegative() {
        int rand = (int)(Math.random()*Integer.MAX_VALUE % NEGATIVE_ICONS.length);
        gameModel.addChatIconInActualTurn(NEGATIVE_ICONS[rand]);
    }

    public void println(String st){
        System.out.println(st);
    }
    public void setTutorial(){
        IS_TUTORIAL = true;
    }

    public boolean isTutorial (){
        return IS_TUTORIAL;
    }

}
