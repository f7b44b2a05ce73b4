/*
 * Shows a short message in a nine-patch panel that slides in, stays for a time based on the
 * message length, slides back and removes itself. The panel is centered on a 480-wide screen at
 * the given y. The text is wrapped, centered and inset 20 px on each side. The whole show, hold
 * and hide cycle is queued as one action sequence when the panel is built, so no later calls are
 * needed.
 */
package com.quarotix.android.enumerados.enumeradosGame;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.DelayAction;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.actions.RemoveActorAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.Align;

public class TipPanel extends Group{

    float onScreenTime = 0f;
    private String languageDir = null;

    public TipPanel(float pos, float width, float height, String message, Texture tex, String parentLangDir){

        languageDir = parentLangDir;

        // Dimensions
        float ScreenWidth = 480;
        setWidth(width);
        setHeight(height);
        // A width of 400 gives x = (480 - 400) / 2 = 40.
        setX((ScreenWidth - width) / 2);
        setY(pos);

        // Background
        TextureRegion region = new TextureRegion(tex, 472, 42, 40, 40);
        // Corners of 10 px stay fixed while the middle of the 40x40 region stretches to the panel
        // size.
        NinePatch backgroundpatch = new NinePatch(region, 10, 10, 10, 10);
        GameActor background = new GameActor(backgroundpatch);
        background.setWidth(width);
        background.setHeight(height);
        addActor(background);

        // Hint and tip content.
        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.fontColor = Color.BLACK;
        if(languageDir.equals("ja")){
            labelStyle.font = FontsManager.getInstance().getFont(40);
        }
        else{
            labelStyle.font = FontsManager.getInstance().getFont(20);
        }
        Label messageLabel = new Label("", labelStyle);
        messageLabel.setBounds(20, 0, getWidth() - 40, getHeight());
        messageLabel.setWrap(true);
        messageLabel.setAlignment(Align.center);
        messageLabel.setText(message);
        addActor(messageLabel);

        // On screen time.
        onScreenTime = message.length() * 0.05f;

        // Show to start.
        showMe();
    }

    /**
     * Moves in the panel from off screen.
     */
    private void showMe(){

        // The hold lasts 0.05 s per character, so 120 characters stay 6 s. onScreenTime must
        // already be set when this runs, because the delay copies it.
        SequenceAction sa = new SequenceAction();

        MoveToAction mta = new MoveToAction();
        mta.setX(getX());
        // getY() is read while the sequence is built, so both moves are relative to the starting
        // y. The panel shifts by its height and then returns to where it began.
        mta.setY(getY() - getHeight());
        mta.setDuration(0.5f);
        mta.setInterpolation(Interpolation.pow2Out);
        sa.addAction(mta);

        DelayAction da = new DelayAction();
        da.setDuration(onScreenTime);
        sa.addAction(da);

        MoveToAction mta2 = new MoveToAction();
        mta2.setX(getX());
        mta2.setY(getY() + getHeight());
        mta2.setDuration(0.5f);
        // pow2In starts slowly and speeds up as the panel leaves, the opposite of the ease-out
        // used on entry.
        mta2.setInterpolation(Interpolation.pow2In);
        sa.addAction(mta2);

        RemoveActorAction raa = new RemoveActorAction();
        sa.addAction(raa);

        addAction(sa);
    }
}
