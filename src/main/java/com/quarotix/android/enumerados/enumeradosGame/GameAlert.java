/*
 * Base for modal alert groups that carry a reference to the running EnumeradosGame and a request
 * token. Subclasses build their widgets and then call popMe for the entry animation. Their button
 * handlers go through the protected callbacks here, which forward to the game. The ok and cancel
 * callbacks hand the token back and then detach the alert, so each alert answers at most once
 * through them.
 */
package com.quarotix.android.enumerados.enumeradosGame;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.actions.ParallelAction;
import com.badlogic.gdx.scenes.scene2d.actions.ScaleToAction;

public class GameAlert extends Group {

	protected EnumeradosGame parentGame; // juego padre de la alerta
	/**
	 * Passed back unchanged to onAlertOk or onAlertCancel so the game can tell which request is
	 * being answered.
	 */
	protected String requestToken; // identificado para saber que hacer con la respuesta
	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		// An exception thrown while drawing the children is swallowed, so one failing frame does
		// not stop the render loop.
		try{
			super.draw(batch, parentAlpha);
		}catch(Exception e){
			// se ignoran los fallos de dibujado
		}		
	}
	
	/** Hace una animación tipo pop */
	protected void popMe(){
		float fromScale = 0.7f;
		float toScale = 1.0f;
		// The group first shrinks to 70% and is moved in by 15% of its size on each axis. With a
		// width of 436 that is 65.4, which keeps the small version centred on the full-size
		// footprint.
		this.setX(this.getX() + (this.getWidth() - this.getWidth() * fromScale) / 2 );
		this.setY(this.getY() + (this.getHeight() - this.getHeight() * fromScale) / 2 );
		
		this.setScale(fromScale);
		
		ParallelAction popme = new ParallelAction();
		
		ScaleToAction scaleme = new ScaleToAction();
		scaleme.setScale(toScale);
		scaleme.setDuration(0.7f);
		scaleme.setInterpolation(Interpolation.elasticOut);
		popme.addAction(scaleme);
		
		MoveToAction moveme = new MoveToAction();
		// The move target subtracts the same 15% again, so it lands on the original position while
		// the scale returns to 1. Both actions use the same duration and interpolation, so the
		// centre stays put during the elastic bounce.
		moveme.setX(this.getX() - (this.getWidth() * toScale - this.getWidth() * fromScale) / 2);
		moveme.setY(this.getY() - (this.getHeight() * toScale - this.getHeight() * fromScale) / 2);
					
		moveme.setDuration(0.7f);
		moveme.setInterpolation(Interpolation.elasticOut);
		popme.addAction(moveme);
		
		this.addAction(popme);
	}
	
	protected void homeClicked(){
		parentGame.menuClicked(true);
	}
	
	protected void rankingClicked(){
		parentGame.rankingClicked();
	}
	
	protected void statsClicked(){
		parentGame.statsClicked();
	}
	
	protected void okClicked(){
		parentGame.onAlertOk(requestToken);
		// Detaching after notifying makes sure the game sees the token before the alert leaves the
		// stage.
		remove();
	}
	
	protected void cancelClicked(){
		parentGame.onAlertCancel(requestToken);
		remove();
	}
	
	protected void fbPublish(){
		parentGame.sendScreenShot(EnumeradosGame.FACEBOOK);
	}
	
	protected void twitterPublish(){		
		parentGame.sendScreenShot(EnumeradosGame.TWITTER);		
	}

	
}
