package com.quarotix.android.enumerados.enumeradosGame;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.AlphaAction;
import com.badlogic.gdx.scenes.scene2d.actions.RemoveActorAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.utils.Array;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.quarotix.android.enumerados.activities.BaseActivity;
import com.quarotix.android.enumerados.activities.GameActivity;
import com.quarotix.android.enumerados.application.EnumeradosApp;
import com.quarotix.android.enumerados.entity.Game;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class EnumeradosGame implements ApplicationListener {
    private static int MIN_POINTS_TO_STEAL = 10;
    private static int MAX_POINTS_TO_STEAL = 19;

    /**
     * Turn limit; super lock and time attack apply only while turn_count is below it.
     */
    private int NUMBER_TURNS;

    private Boolean iAmOwner = false;
	private GameActivity gameActivity;
    private GameBoard currentGameBoard;
	private Game currentGame;
    private int currentChatIcon = 0;
	private int currentMoveScore = 0;
    private int previousBonusPercentage, lastMoveBonusPercentage;

    public LanguagesManager lang;
    private String languageDir;

    private Stage stage;

    private GameActor gaBonusBar;
    private GameActor plusLock, minusLock;

    private Group bottomMenu;

    private Texture alertsTexture;
    private Texture winTexture, loseTexture, drawTexture;
    private Texture bottomTexture, topTexture, bonusFXTexture;

    private HashMap<String, Texture> bonusTextures = new HashMap<String, Texture>();

    private ChipBank operatorsChipBank, numbersChipBank;
    private GameChip holdedChip;

    private Boolean allowInput = true;
    private Boolean animatingMove = false;
    private float gameSpeed = 1;

    private TimeAttackPanel timeAttack = null;

    private Array<GameCell> doubleableGameCells = new Array<GameCell>();


    private boolean checkGameEnd() {
        int gameStatus = currentGame.getStatus();
        // Only statuses 2 through 7 count as finished. Any other status returns false and adds no
        // alert.
        if(gameStatus >= 2 && gameStatus <= 7) {
            Integer rankingPoints;
            if (iAmOwner) {
                rankingPoints = currentGame.owner_stake;
            } else {
                rankingPoints = currentGame.joined_stake;
            }
            String tournamentName = null;
            // The tournament name is passed only for tournament ids above 1; otherwise the alert
            // gets null.
            if(currentGame.getTournament_id() != null && currentGame.getTournament_id() > 1) {
                tournamentName = currentGame.getTournament_name();
            }

            int bonusPoints = 0;
            // Bonus points are read only when this player's stake is present; otherwise they stay
            // 0.
            if(rankingPoints != null) {
                if (iAmOwner) {
                    bonusPoints = currentGame.owner_points;
                } else {
                    bonusPoints = currentGame.joined_points;
                }
            }

            // The match-ended event is tracked for every finished status. The give-up branches
            // below also track an abandoned event.
            mixpanelTrackMatchEnded();

            // Status 7 is a draw. Status 5 is a win for the owner and status 6 a win for the
            // joined player. For status 4 the turn decides: the player whose turn it still is gets
            // the lose alert, the other gets the win alert. Statuses 2 and 3 lead to the give-up
            // alerts.
            if (gameStatus == 7) {
                stage.addActor( new GameAlertFinishGame(  this, alertsTexture, topTexture, drawTexture,
                                                            rankingPoints, bonusPoints, tournamentName,
                                                            "finish_draw", languageDir));
            } else if (
                    (gameStatus == 5 && iAmOwner) || (gameStatus == 6 && !iAmOwner) ||
                    (gameStatus == 4 && !isMyTurn())
                    ) {
                stage.addActor( new GameAlertFinishGame(  this, alertsTexture, topTexture, winTexture,
                                                            rankingPoints, bonusPoints, tournamentName,
                                                            "finish_win", languageDir));
            } else if (
                    (gameStatus == 5 && !iAmOwner) || (gameStatus == 6 && iAmOwner) ||
                    (gameStatus == 4 && isMyTurn())
                    ) {
                stage.addActor( new GameAlertFinishGame(  this, alertsTexture, topTexture, loseTexture,
                                                            rankingPoints, bonusPoints, tournamentName,
                                                            "finish_lose", languageDir));
            } else if (
                    (gameStatus == 2 && !iAmOwner) || (gameStatus == 3 && iAmOwner) ||
                    (gameStatus == 4 && !isMyTurn())
                    ) {
                mixpanelTrackMatchAbandoned();
                stage.addActor( new GameAlertFinishGame(  this, alertsTexture, topTexture, winTexture,
                                                            rankingPoints, bonusPoints, tournamentName,
                                                            "finish_rival_gave_up", languageDir));
            } else if (
                    (gameStatus == 2 && iAmOwner) || (gameStatus == 3 && !iAmOwner) ||
                    (gameStatus == 4 && isMyTurn())
                    ) {
                mixpanelTrackMatchAbandoned();
                stage.addActor( new GameAlertFinishGame(  this, alertsTexture, topTexture, loseTexture,
                                                            rankingPoints, bonusPoints, tournamentName,
                                                            "finish_you_gave_up", languageDir));
            }

            return true;
        } else {
            return false;
        }
    }

    private void mixpanelTrackMatchEnded() {
        MixpanelAPI mixpanel = MixpanelAPI.getInstance(EnumeradosApp.getAppContext(), "YOUR_MIXPANEL_TOKEN");

        JSONObject props = new JSONObject();

        // Only the owner fills in properties; the joined player sends the event with an empty
        // object. Any status other than 7 or 5 is recorded as "lose", including give-ups.
        if(iAmOwner) {
            try {
                props.put("game_type", BaseActivity.formatGameType(currentGame));
                props.put("opponent_type", currentGame.getOpponent_type());

                props.put("challenged_user_rank", currentGame.getJoined_ranking_points());
                props.put("initiating_user_points", currentGame.getOwner_points());
                props.put("challenged_user_points", currentGame.getJoined_points());

                if (currentGame.getStatus() == 7) {
                    props.put("outcome","draw");
                    mixpanel.getPeople().increment("match_draw_counter", 1);
                } else if (currentGame.getStatus() == 5) {
                    props.put("outcome","won");
                    mixpanel.getPeople().increment("match_won_counter", 1);
                } else {
                    props.put("outcome","lose");
                    mixpanel.getPeople().increment("match_lose_counter", 1);
                }
            } catch( Exception e ) {
                e.printStackTrace();
            }
        }

        mixpanel.track("game_match_ended", props);
    }

    private void mixpanelTrackMatchAbandoned() {
        MixpanelAPI mixpanel = MixpanelAPI.getInstance(EnumeradosApp.getAppContext(), "YOUR_MIXPANEL_TOKEN");

        JSONObject props = new JSONObject();

        try {
            props.put("game_type", BaseActivity.formatGameType(currentGame));
            props.put("opponent_type", currentGame.getOpponent_type());
            props.put("challenged_user_rank", currentGame.getJoined_ranking_points());
            props.put("initiating_user_points", currentGame.getOwner_points());
            props.put("challenged_user_points", currentGame.getJoined_points());

            mixpanel.getPeople().increment("match_abandoned_counter", 1);

        } catch( Exception e ) {
            e.printStackTrace();
        }

        mixpanel.track("game_match_abandoned", props);
    }

    public void onInvitationAccept() {
        currentGame.setStatus(1);
        // When no activity is attached, the success callback runs directly instead of submitting
        // to the server.
        if(gameActivity != null) {
            gameActivity.submitGame(currentGame, "invitationaccepted");
        } else {
            onPutSuccess(currentGame, "invitationaccepted");
        }

        mixPanelTrackGameInvitation(1);
    }

    /**
     * Type 1 counts as accepted and 9 as rejected, matching the statuses set by onInvitationAccept
     * and onInvitationReject. Any other type sends no event and increments no counter.
     */
    private void mixPanelTrackGameInvitation(int type) {
        MixpanelAPI mixpanel = MixpanelAPI.getInstance(EnumeradosApp.getAppContext(), "YOUR_MIXPANEL_TOKEN");

        JSONObject props = new JSONObject();

        try {
            props.put("game_type", BaseActivity.formatGameType(currentGame));
            props.put("opponent_type", currentGame.getOpponent_type());
            props.put("challenged_user_rank", currentGame.getJoined_ranking_points());
            props.put("initiating_user_points", currentGame.getOwner_points());
            props.put("challenged_user_points", currentGame.getJoined_points());

            switch(type) {
                case 1: mixpanel.getPeople().increment("match_accepted_counter", 1); break;
                case 9: mixpanel.getPeople().increment("match_rejected_counter", 1); break;
            }

        } catch( Exception e ) {
            e.printStackTrace();
        }

        switch(type) {
            case 1: mixpanel.track("GameMatchAccepted", props); break;
            case 9: mixpanel.track("GameMatchRejected", props); break;
        }
    }

    public void onInvitationReject() {
        // A rejected invitation gets status 9 and is marked deleted for both players.
        currentGame.setStatus(9);
        currentGame.setOwner_deleted(true);
        currentGame.setJoined_deleted(true);

        if(gameActivity != null) {
            gameActivity.submitGame(currentGame, "invitationrejected");
        } else {
            onPutSuccess(currentGame, "invitationrejected");
        }

        mixPanelTrackGameInvitation(9);
    }

    public void onInvitationCancel() {
        if(gameActivity != null) {
            gameActivity.destroyMe();
        }
    }

    private String rivalCard = "";
    private String myCard = "";
    private String myUsedCard = "";
    private String twoTurnsAgoCard = "";

    public void launchBonus(String cardName) {
        launchBonus(cardName, true);
    }

    public void rivalLaunchBonus(String cardName) {
        // Only these rival cards get an effect on this side. A super lock is applied only while
        // the turn count is below NUMBER_TURNS; every other case just shows this player's card.
        if(cardName.equalsIgnoreCase("robar_puntos")) {
            bonusStealPoints(false);
        } else if(cardName.equalsIgnoreCase("destruir_ultima_jugada")) {
            bonusDestroyLastMove(false, true);
        } else if(cardName.equalsIgnoreCase("super_bloqueo")) {
            if(currentGame.getTurn_count() < NUMBER_TURNS) {
                bonusSuperLock();
            } else {
                showMyCard();
            }
        } else if(cardName.equalsIgnoreCase("antidoto")) {
            bonusRivalAntidote();
        } else {
            showMyCard();
        }
    }

    private void bonusRivalAntidote() {
        // The rival's antidote counters the card this player used two turns earlier. The amount
        // stolen in that turn is copied into the current turn for the bonusStealPoints call and
        // cleared right after, so the current turn keeps no steal entry.
        if(twoTurnsAgoCard.equalsIgnoreCase("robar_puntos")) {
            int justRobbedPoints = currentGame.getStealPointsInTurn(currentGame.getTurn_count()-2);
            currentGame.setStealPointsInTurn(currentGame.getTurn_count(), justRobbedPoints);
            bonusStealPoints(false);
            currentGame.clearStealPointsInTurn(currentGame.getTurn_count());
        } else if(twoTurnsAgoCard.equalsIgnoreCase("destruir_ultima_jugada")) {
            bonusDestroyLastMove(false, false);
        } else {
            showMyCard();
        }
    }
    
    public void launchBonus(String cardName, boolean animate) {
        if(cardName.equalsIgnoreCase("cambiar_numero")) {
            bonusChangeNumber();
        } else if(cardName.equalsIgnoreCase("jugada_maestra")) {
            bonusMasterStroke();

        } else if(cardName.equalsIgnoreCase("robar_puntos")) {
            bonusStealPoints(true, animate);

        } else if(cardName.equalsIgnoreCase("destruir_ultima_jugada")) {
            bonusDestroyLastMove(true, true, animate);

        } else if(cardName.equalsIgnoreCase("doblar_puntos")) {
            // Cells are doubled only on this player's own turn and only when animating;
            // readyToPlay runs in every case.
            if (isMyTurn() && animate) {
                bonusDoublePoints(true);
            }
            readyToPlay();

        } else if(cardName.equalsIgnoreCase("antidoto")) {
            bonusAntidote();

        } else {
            readyToPlay();
        }
        // The name is recorded after the card runs, including names that match no bonus.
        myUsedCard = cardName;
    }

    /**
     * The antidote counters whichever card the rival used last.
     */
    private void bonusAntidote() {
        if(rivalCard.equalsIgnoreCase("tiempo_limite")) {
            timeAttack.dismissMe();
            readyToPlay();

        } else if(rivalCard.equalsIgnoreCase("super_bloqueo")) {
            // Each lock fades out over 0.5 seconds and is then removed from the stage. Every actor
            // gets its own sequence because a libGDX action belongs to one actor at a time.
            SequenceAction seq = new SequenceAction();
            AlphaAction disappear = new AlphaAction();
            disappear.setDuration(0.5f);
            disappear.setInterpolation(Interpolation.pow2Out);
            disappear.setAlpha(0);
            seq.addAction(disappear);

            RemoveActorAction remove = new RemoveActorAction();
            seq.addAction(remove);

            plusLock.addAction(seq);

            seq = new SequenceAction();
            disappear = new AlphaAction();
            disappear.setDuration(0.5f);
            disappear.setInterpolation(Interpolation.pow2Out);
            disappear.setAlpha(0);
            seq.addAction(disappear);

            remove = new RemoveActorAction();
            seq.addAction(remove);

            minusLock.addAction(seq);

            readyToPlay();

        } else if(rivalCard.equalsIgnoreCase("robar_puntos")) {
            // The rival's steal happened in the previous turn, turn_count - 1. Its amount is
            // copied into the current turn only for the duration of the call and then cleared.
            int justRobbedPoints = currentGame.getStealPointsInTurn(currentGame.getTurn_count()-1);
            currentGame.setStealPointsInTurn(currentGame.getTurn_count(), justRobbedPoints);
            bonusStealPoints(true);
            currentGame.clearStealPointsInTurn(currentGame.getTurn_count());
        } else if(rivalCard.equalsIgnoreCase("destruir_ultima_jugada")) {
            bonusDestroyLastMove(true, false);
        } else {
            readyToPlay();
        }
    }

    public void bonusTimeAttack() {
        // The time attack panel is shown only before the turn limit is reached, and it is told
        // whether this player holds an antidote.
        if(currentGame.getTurn_count() < NUMBER_TURNS) {
            timeAttack = new TimeAttackPanel(bottomTexture, this, currentGame.getId(), currentGame.getTurn_count(), myCard.equalsIgnoreCase("antidoto"), languageDir);
            stage.addActor(timeAttack);
            timeAttack.toFront();
        }
    }

    /**
     * When time runs out, all chips go back to their banks, the pending move score and chat icon
     * are reset, and the last move marks are cleared. Input is enabled again and the game speed
     * returns to normal.
     */
    public void timeAttackTimedOut() {
        if(holdedChip != null)
            holdedChip.bringMeBack();
        numbersChipBank.bringBackAllChips();
        operatorsChipBank.bringBackAllChips();
        refreshPlayButton();

        destroyAllAlerts();

        currentMoveScore = 0;
        currentChatIcon = 0;
        currentGameBoard.clearLastMoveCoords();

        String header = lang.getString("time_is_up");
        String msg = lang.getString("warning_timeattack_timeout");
        stage.addActor( new GameAlertWarning(270, header, msg, lang.getString("ok"), "", this,
                alertsTexture, "timeattacktimeout", languageDir ));

        allowInput = true;
        animatingMove = false;

        gameSpeed = 1;
    }

    private void bonusDoublePoints(Boolean doDouble) {
        for(GameCell gc : doubleableGameCells) {
            gc.setDoubled(doDouble);
        }
    }

    private void bonusSuperLock() {
        TextureRegion lockRegion = new TextureRegion(bonusFXTexture, 422, 0, 74, 68);
        lockRegion.flip(false, true);

        // Both locks start fully transparent and fade in over 0.5 seconds above the bottom menu.
        AlphaAction appear = new AlphaAction();
        appear.setDuration(0.5f);
        appear.setInterpolation(Interpolation.pow2Out);
        appear.setAlpha(1);

        plusLock = new GameActor(lockRegion);
        plusLock.setBounds(3, bottomMenu.getY() + 109, 74, 68);
        plusLock.setColor(1, 1, 1, 0);
        plusLock.addAction(appear);
        stage.addActor(plusLock);

        appear = new AlphaAction();
        appear.setDuration(0.5f);
        appear.setInterpolation(Interpolation.pow2Out);
        appear.setAlpha(1);

        minusLock = new GameActor(lockRegion);
        minusLock.setBounds(74, bottomMenu.getY() + 109, 72, 67);
        minusLock.setColor(1, 1, 1, 0);
        minusLock.addAction(appear);
        stage.addActor(minusLock);

        showMyCard();
    }

    private void bonusDestroyLastMove(Boolean isMyCard, Boolean destroy) {
        bonusDestroyLastMove(isMyCard, destroy, true);
    }


    public void submitCard(String cardName, Boolean isRandom) {
        if (gameActivity != null) {
            // myUsedCard is set here only when an activity is attached. Without one, the card goes
            // straight to onSubmitCardSuccess with promotion id -1.
            myUsedCard = cardName;
            gameActivity.submitCard(cardName, isRandom);
        } else {
            onSubmitCardSuccess(cardName, isRandom, -1);
        }
    }

    public void onSubmitCardSuccess(String cardName, Boolean isRandom, int promotionID) {
        // Using a random card empties this player's bonus bar, both on screen and in the stored
        // progress for the owner or joined side.
        if (isRandom) {
            previousBonusPercentage = 0;
            lastMoveBonusPercentage = 0;
            gaBonusBar.setMaskWidth(0, 1);

            if (iAmOwner) {
                currentGame.setOwner_bonus_progress(0);
            } else {
                currentGame.setJoined_bonus_progress(0);
            }
        }

        updateCardsNumberIcon();

        // ACCOUNTING CARD EVENT

        ArrayList<ArrayList<String>> last_used_cards = currentGame.getLast_used_cards();

        // Each entry is [turn count, card name, "1" if random else "0", promotion id]. The
        // promotion id is -1 when no activity is attached.
        ArrayList<String> cardInfo = new ArrayList<String>();
        cardInfo.add(Integer.toString(currentGame.getTurn_count() ));
        cardInfo.add(cardName);
        cardInfo.add(isRandom ? "1" : "0");
        cardInfo.add(""+promotionID);
        last_used_cards.add(cardInfo);

        currentGame.setLast_used_cards(last_used_cards);

        // If using card robar_puntos then calculate the points to steal

        if(cardName.equalsIgnoreCase("robar_puntos")) {
            // GENERATING POINTS TO STEAL
            int pointsToSteal = MathUtils.random(MIN_POINTS_TO_STEAL, MAX_POINTS_TO_STEAL);

            if(iAmOwner) {
                pointsToSteal = Math.min(pointsToSteal, currentGame.getJoined_points());
            } else {
                pointsToSteal = Math.min(pointsToSteal, currentGame.getOwner_points());
            }

            currentGame.setStealPointsInTurn(currentGame.getTurn_count(), pointsToSteal);
        }

        if(gameActivity != null) {
            // The action string takes the form "usebonus:<card>:<isRandom>", for example
            // "usebonus:robar_puntos:true".
            gameActivity.submitGame(currentGame, "usebonus:" + cardName + ":" + isRandom);
        } else {
            // Without an activity, a random card first shows the bonus alert, while a chosen card
            // is launched straight away.
            if(isRandom) {
                stage.addActor( new GameAlertBonus( this, alertsTexture,
                        bonusTextures.get(cardName), cardName, false, true, languageDir) );
            } else {
                launchBonus(cardName);
            }
        }
    }

}
