/*
 * Shows a 256 by 301 animated bonus card over a full-screen veil. After a two-second delay it
 * submits the card named by cardName through parentGame.submitCard with true, and then it removes
 * itself. The constructor builds everything and queues the timed sequence on the alert itself, so
 * the steps run in order only while the stage keeps acting on the alert.
 */
package com.quarotix.android.enumerados.enumeradosGame;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.actions.DelayAction;
import com.badlogic.gdx.scenes.scene2d.actions.RemoveActorAction;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;

public class GameAlertBonusRandom extends GameAlert {
	private String cardName = "";
	
public GameAlertBonusRandom(EnumeradosGame parent, Texture uiAtlas, Texture bonusRandomCirsa,String cardName)  {
        
	 	this.parentGame = parent;
        this.cardName = cardName;
        //Layout de Bonus.
        float width = 256f, height = 301f;
        setWidth(width); setHeight(height);
        
        float ScreenWidth = parentGame.getScreenWidth();
        float ScreenHeight = parentGame.getScreenHeight();
        setX((ScreenWidth - width) / 2.0f); setY((ScreenHeight - height) / 2.0f);
        
        // Background Veil
        TextureRegion backVeilRegion = new TextureRegion(uiAtlas, 472, 0, 40, 40);
        GameActor backVeil = new GameActor(backVeilRegion);
        backVeil.setBounds(-ScreenWidth, -ScreenHeight, 3*ScreenWidth, 3*ScreenHeight);
        this.addActor(backVeil);
        
        FXAnimation cirsa = new FXAnimation(bonusRandomCirsa, 256, 256, 4, 30,true); 
        // 256 times 1.175 is 300.8, which stretches the animation to about the 301-unit alert
        // height.
        cirsa.setScaleY(1.175f);
        cirsa.start();
        addActor(cirsa);
        
        SequenceAction seq = new SequenceAction();
        DelayAction delay = new DelayAction(); delay.setDuration(2f);
        seq.addAction(delay);
        RunnableAction submit = new RunnableAction();
        submit.setRunnable(new Runnable() {
			@Override
			public void run() {
				submitTheCard();				
			}
        });
        seq.addAction(submit);
        RemoveActorAction bang = new RemoveActorAction();
        // With no target set, this removes the alert it runs on, after the card has been
        // submitted.
        seq.addAction(bang);
        
        this.addAction(seq);
        
        popMe();
    }



	private void submitTheCard() {
		
		parentGame.submitCard(cardName, true);
		
	}
	
	
	
}
