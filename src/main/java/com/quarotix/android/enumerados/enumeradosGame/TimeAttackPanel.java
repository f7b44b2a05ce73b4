/*
 * Shows a countdown for a timed turn, starting from 90 seconds, and reports to the game when it
 * runs out. With a game activity, the start moment is saved in AppData under a per-game, per-turn
 * key, so reopening the same turn resumes the countdown. Each draw recomputes the remaining whole
 * seconds and refreshes the label. Whenever that number changes, a copy pops up and fades out. On
 * the frame after time runs out, the panel pauses itself, calls timeAttackTimedOut once and slides
 * away.
 */
package com.quarotix.android.enumerados.enumeradosGame;

import android.os.SystemClock;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.AlphaAction;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.actions.ParallelAction;
import com.badlogic.gdx.scenes.scene2d.actions.RemoveActorAction;
import com.badlogic.gdx.scenes.scene2d.actions.ScaleToAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Align;
import com.quarotix.android.enumerados.utils.AppData;

public class TimeAttackPanel extends Group {

    private EnumeradosGame parentGame = null;
    private Label timeLabel;
    private String key = "";
    private float timeAttackTime = 90;
    /**
     * Milliseconds on the SystemClock.elapsedRealtime scale. It is 0 when no start time exists.
     */
    private float startTime;
    private float currentTime;
    private Boolean ended = false;
    private Boolean paused = false;
    /**
     * Starts at 0, so the first frame, showing 90, pops immediately.
     */
    private int lastPoppedSecond = 0;
    private String languageDir = null;

    public TimeAttackPanel(Texture tex, EnumeradosGame game, int gameID, int turnCount, Boolean pause, String parentLangDir){

        parentGame = game;
        paused = pause;
        languageDir = parentLangDir;
        float ScreenWidth = 480;

        // Start time set?
        key = gameID + "#" + turnCount;
        if(game.getGameActivity()!=null){
            startTime = AppData.getTimeAttackStartTime(key);
        }
        else{
            startTime = 0;
        }

        // Zero means nothing was saved. A saved value above the current clock predates a clock
        // reset, because elapsedRealtime counts from boot. In either case a new start is taken.
        if(startTime==0f || SystemClock.elapsedRealtime()<startTime){

            if(game.getGameActivity()!=null){
                startTime = SystemClock.elapsedRealtime();
                currentTime = 0;

                AppData.setTimeAttackStartTime(key, startTime);
            }
            else{
                currentTime = 0;
            }
        }

        // Background
        TextureRegion region = new TextureRegion(tex, 279, 29, 202, 70);
        region.flip(false, true);
        GameActor background = new GameActor(region);
        background.setTouchable(Touchable.disabled);
        // Right-aligned with a 15 px margin: 480 - 202 - 15 = 263.
        background.setBounds(ScreenWidth - region.getRegionWidth() - 15, 0, 217, 70);
        addActor(background);

        // Remaining time label.
        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.fontColor = Color.YELLOW;
        if(languageDir.equals("ja")){
            labelStyle.font = FontsManager.getInstance().getFont(40);
        }
        else{
            labelStyle.font = FontsManager.getInstance().getFont(46);
        }
        timeLabel = new Label("" + (int)timeAttackTime, labelStyle);
        timeLabel.setTouchable(Touchable.disabled);
        // x = 480 - 101 = 379, the same spot popNumber uses, so the popping copies start over this
        // label.
        timeLabel.setBounds(ScreenWidth - 101, -10, 79, 95);
        timeLabel.setWrap(true);
        timeLabel.setAlignment(Align.center);
        addActor(timeLabel);

        // Initial position.
        setX(0);
        // Starts shifted by the label height (95) so showMe can slide it to y 0.
        setY(-timeLabel.getHeight());

        // Show to start.
        showMe();
    }

    /**
     * Moves in the panel from off screen.
     */
    private void showMe(){
        MoveToAction mta = new MoveToAction();
        mta.setX(0);
        mta.setY(0);
        mta.setDuration(0.5f);
        mta.setInterpolation(Interpolation.pow2Out);
        addAction(mta);
    }

    /**
     * Dismisses the panel from on screen.
     */
    public void dismissMe(){

        SequenceAction sa = new SequenceAction();

        MoveToAction mta = new MoveToAction();
        // Moves to the current x and y 0 over half a second, then removes the panel from its
        // parent.
        mta.setX(getX());
        mta.setY(0);
        mta.setDuration(0.5f);
        mta.setInterpolation(Interpolation.pow2Out);
        sa.addAction(mta);

        RemoveActorAction raa = new RemoveActorAction();
        sa.addAction(raa);

        addAction(sa);
    }

    @Override
    public void draw(SpriteBatch batch, float parentAlpha) {

        // Pausing only freezes the display. With an activity, elapsed time is still measured from
        // startTime, so resuming shows all the time that passed.
        if(paused){
            super.draw(batch, parentAlpha);
        }
        else{

            if(!ended){

                // Current game time
                if(parentGame.getGameActivity()!=null){
                    // Start 1,000,000 ms and now 1,030,500 ms give 30.5 elapsed seconds.
                    currentTime = (SystemClock.elapsedRealtime() - startTime)/1000;
                }
                else{
                    // Simulated time runs ten times faster: at 60 fps each frame adds about 0.167
                    // s, so the 90 seconds pass in roughly 9 real seconds.
                    currentTime += Gdx.graphics.getDeltaTime() * 10;
                }

                // Ended?
                if(currentTime>=timeAttackTime){
                    // Clamped so the label shows 0 rather than a negative number.
                    currentTime = timeAttackTime;
                    ended = true;
                }

                // Update label.
                int updatedTime = (int)(timeAttackTime - currentTime); // Seconds remaining
                timeLabel.setText("" + updatedTime);

                // New second?
                if(lastPoppedSecond!=updatedTime){
                    popNumber(updatedTime);
                    lastPoppedSecond = updatedTime;
                }
            }
            else{

                // Trigger any further time attack behaviour.
                paused = true;
                parentGame.timeAttackTimedOut();
                dismissMe();
            }

            // Do the draw.
            super.draw(batch, parentAlpha);
        }
    }

    /**
     * Builds a copy of the number at the label's position. It grows to three times its size while
     * fading out over half a second, then removes itself.
     */
    private void popNumber(int number){

        // Create a new number
        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.fontColor = Color.YELLOW;
        if(languageDir.equals("ja")){
            labelStyle.font = FontsManager.getInstance().getFont(40);
        }
        else{
            labelStyle.font = FontsManager.getInstance().getFont(46);
        }
        Label newTimeLabel = new Label("" + number, labelStyle);
        newTimeLabel.setTouchable(Touchable.disabled);
        newTimeLabel.setWrap(true);
        newTimeLabel.setBounds(0, 0, 79, 95);
        newTimeLabel.setAlignment(Align.center);

        Table tableWrapper = new Table();
        tableWrapper.add(newTimeLabel);
        // Scaling only affects how a group's children are drawn when transform is enabled.
        tableWrapper.setTransform(true);
        tableWrapper.setBounds(379, -10, 79, 95);

        // Animate it
        float animDuration = 0.5f;
        float expandScale = 3f;
        SequenceAction sa = new SequenceAction();

        ParallelAction pa = new ParallelAction();
        MoveToAction mta = new MoveToAction();
        // Scaling grows from the bottom-left corner, so the wrapper is moved by size*(1-3)/2 to
        // keep its center fixed. x goes from 379 to 300 and y from -10 to -105.
        mta.setX(tableWrapper.getX() + tableWrapper.getWidth()*(1f-expandScale)/2f);
        mta.setY(tableWrapper.getY() + tableWrapper.getHeight()*(1f-expandScale)/2f);
        mta.setDuration(animDuration);
        mta.setInterpolation(Interpolation.pow2Out);
        pa.addAction(mta);

        ScaleToAction shakeReturn = new ScaleToAction();
        shakeReturn.setScale(expandScale);
        shakeReturn.setDuration(animDuration);
        shakeReturn.setInterpolation(Interpolation.pow2Out);
        pa.addAction(shakeReturn);

        AlphaAction fadeAction = new AlphaAction();
        fadeAction.setAlpha(0f);
        fadeAction.setDuration(animDuration);
        fadeAction.setInterpolation(Interpolation.pow2Out);
        pa.addAction(fadeAction);

        // Build the sequence.
        sa.addAction(pa);

        // Remove
        RemoveActorAction raa = new RemoveActorAction();
        sa.addAction(raa);

        // Finish
        tableWrapper.addAction(sa);
        addActor(tableWrapper);
    }
}
