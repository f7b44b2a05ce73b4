/*
 * Builds a short-lived notice panel: a nine-patch background with a yellow header and a white
 * message, both wrapped and centred across the panel width. The constructor lays out the children
 * and derives how long the notice stays from its text length. It then queues a slide-in, wait,
 * slide-out and removal sequence on itself, so the panel only needs to be added to a stage and
 * takes itself off again when done.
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

public class BlackTipPanel extends Group {
	/**
	 * Seconds the panel rests between sliding in and sliding out; the constructor sets it before
	 * showMe reads it.
	 */
	float onScreenTime = 0.0f;
	String languageDir = null;
	
	public BlackTipPanel(float posY, float width, float height, String header, String message,
			Texture alertsTexture, String languageDir) {		
		float ScreenWidth = 480;
		
		setWidth(width);
		setHeight(height);
		// Centres horizontally within a fixed width of 480: a 400-wide panel gets X = (480 - 400)
		// / 2 = 40.
		setX((ScreenWidth-width)/2);
		setY(posY);
		
		this.languageDir = languageDir;
		
		// Background
		TextureRegion region = new TextureRegion(alertsTexture, 331, 268, 96, 76);
		NinePatch backgroundpatch = new NinePatch(region, 11, 23, 11, 23);
		GameActor background = new GameActor(backgroundpatch);
		background.setWidth(width);
		background.setHeight(height);
		addActor(background);
		
		// Header Text
		Label.LabelStyle headerStyle = new Label.LabelStyle();
		headerStyle.fontColor = Color.YELLOW;
		
		// Use custom font on Japanese app version
		if (languageDir.equals("ja")) {
			headerStyle.font = FontsManager.getInstance().getFont(16);
		}
		else {
			headerStyle.font = FontsManager.getInstance().getFont(24);
		}		

		Label headerLabel = new Label("", headerStyle);
		// Both label boxes share the panel width but differ in height by two header line heights,
		// so their vertically centred texts sit one line height apart.
		headerLabel.setBounds(0, 0, getWidth(), getHeight() - headerStyle.font.getLineHeight());
		headerLabel.setWrap(true);
		// Centered
		headerLabel.setAlignment(Align.center);
		headerLabel.setText(header);
		addActor(headerLabel);
		
		// Message Text
		Label.LabelStyle messageStyle = new Label.LabelStyle();
		messageStyle.fontColor = Color.WHITE;
		
		// Use custom font on Japanese
		if (languageDir.equals("ja")) {
			messageStyle.font = FontsManager.getInstance().getFont(16);
		}
		else {
			messageStyle.font = FontsManager.getInstance().getFont(24);
		}		

		Label messageLabel = new Label("", messageStyle);
		messageLabel.setBounds(0, 0, getWidth(), getHeight() + headerStyle.font.getLineHeight());
		messageLabel.setWrap(true);
		// Centered
		messageLabel.setAlignment(Align.center);
		messageLabel.setText(message);
		addActor(messageLabel);

		// Compute on screen time
		onScreenTime = header.length() * 0.05f + message.length() * 0.05f;
		
		// onScreenTime has just been set to 0.05 s per character of both texts, so a 20-character
		// header and a 60-character message give 4 seconds; it must be set before showMe builds
		// the delay.
		showMe();
	}
	
	private void showMe() {
		SequenceAction seq = new SequenceAction();
		
		// Appear!
		MoveToAction appear = new MoveToAction();	
		appear.setX(getX());
		// Both move targets are computed now from the constructor's position, before any action
		// runs, so the panel goes to posY - height and later to posY + height.
		appear.setY(getY()-getHeight());
		appear.setDuration(0.5f);
		appear.setInterpolation(Interpolation.pow2Out);
		seq.addAction(appear);
		
		// Wait for a while
		DelayAction delay = new DelayAction();
		delay.setDuration(onScreenTime);
		seq.addAction(delay);
		
		// Disappear!
		MoveToAction disappear = new MoveToAction();
		disappear.setX(getX());
		disappear.setY(getY()+getHeight());
		disappear.setDuration(0.5f);
		disappear.setInterpolation(Interpolation.pow2In);
		seq.addAction(disappear);
		
		// Die!
		RemoveActorAction remove = new RemoveActorAction();
		seq.addAction(remove);
		
		// Do complete sequence!
		addAction(seq);
	}
}
