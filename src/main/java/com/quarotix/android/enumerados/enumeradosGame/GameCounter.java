/*
 * Draws a small score badge on the game board that shows a running point total over a counter
 * image, with a final "ended" image and a point animation. The constructor cuts every image from
 * one shared texture and adds the point animation and a hidden "+N" bonus badge to the board root,
 * so all three scroll with the board. badgeAndEndCount chains the sequence: the badge fades in
 * while it shrinks onto the counter, then adds the points and calls endCount, then fades and
 * removes itself. Text is shown only once clearPointCount or addPoints has set it.
 */
package com.quarotix.android.enumerados.enumeradosGame;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.AlphaAction;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.actions.ParallelAction;
import com.badlogic.gdx.scenes.scene2d.actions.RemoveActorAction;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.scenes.scene2d.actions.ScaleToAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.Align;

public class GameCounter extends Actor {

	private TextureRegion countUpRegion;
	private TextureRegion endCountRegion;
	private TextureRegion extraBonusRegion;
	private TextureRegion currentRegion;
	private float dropScale = 0.68f;
	private String myString = "";
	private BitmapFont myFont;
	private FXAnimation pointAnimation;
	private Group bonusBadge;
	private GameActor bonusBadgeBG;
	private Label bonusBadgeLabel;
	private int pointCount = 0;
	private String languageDir = null;

	public GameCounter(Texture counters, BitmapFont font, Group gameBoardRoot,
			String languageDir) {
		setTouchable(Touchable.disabled);
		setScale(dropScale);
		// Each region is flipped vertically after it is cut from the shared texture.
		countUpRegion = new TextureRegion(counters, 128, 99, 28, 28);
		countUpRegion.flip(false, true);
		endCountRegion = new TextureRegion(counters, 158, 99, 28, 28);
		endCountRegion.flip(false, true);

		extraBonusRegion = new TextureRegion(counters, 190, 60, 64, 64);
		extraBonusRegion.flip(false, true);

		currentRegion = countUpRegion;
		myFont = font;

		this.setWidth(currentRegion.getRegionWidth());
		this.setHeight(currentRegion.getRegionHeight());

		// The animation starts stopped and is placed and started only by endCount.
		pointAnimation = new FXAnimation(counters, 29, 29, 22, 31.4f, false);
		pointAnimation.stop();
		gameBoardRoot.addActor(pointAnimation);
		bonusBadge = new Group();

		TextureRegion bg = new TextureRegion(counters, 190, 60, 64, 64);
		bg.flip(false, true);
		bonusBadgeBG = new GameActor(bg);
		bonusBadge.addActor(bonusBadgeBG);

		Label.LabelStyle style = new Label.LabelStyle();
		style.fontColor = Color.WHITE;

		// I have to use a different font for japan
		if(languageDir.equals("ja"))
			style.font = FontsManager.getInstance().getFont(24);
		else
			style.font = FontsManager.getInstance().getFont(32);

		bonusBadgeLabel = new Label("", style);
		// The label fills the badge background so centre alignment puts the "+N" text in the
		// middle of the circle.
		bonusBadgeLabel.setBounds(0, 0, bonusBadgeBG.getWidth(),
				bonusBadgeBG.getHeight());
		bonusBadgeLabel.setAlignment(Align.center);
		bonusBadge.addActor(bonusBadgeLabel);

		bonusBadge.setVisible(false);
		gameBoardRoot.addActor(bonusBadge);

	}

	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		batch.setColor(1, 1, 1, this.getColor().a);
		batch.draw(currentRegion, getX(), getY(), getWidth() * getScaleX(),
				getHeight() * getScaleY());
		BitmapFont.TextBounds myBounds = myFont.getBounds(myString);
		// Bounds are scaled by the font scale so centring uses the drawn text size. The text is
		// then nudged 2 left and 1 down.
		myBounds.width = myBounds.width * myFont.getScaleX();
		myBounds.height = myBounds.height * myFont.getScaleY();
		myFont.draw(batch, myString, this.getX() + this.getWidth()
				* this.getScaleX() / 2 - myBounds.width / 2 - 2, this.getY()
				+ this.getHeight() * this.getScaleY() / 2 - myBounds.height / 2
				- 1);
		batch.setColor(1, 1, 1, parentAlpha);
	}

	public void endCount() {
		// Offset by (-4, -3) to line the larger animation frames up with the counter, and brought
		// to the front of the board root so it draws above the chips.
		pointAnimation.setX(getX() - 4);
		pointAnimation.setY(getY() - 3);
		pointAnimation.toFront();
		pointAnimation.start();
		currentRegion = endCountRegion;
	}

	public void badgeAndEndCount(final int pointsToAdd) {

		bonusBadgeLabel.setText("+" + pointsToAdd);
		bonusBadge.setScale(3);
		bonusBadge.setColor(1, 1, 1, 0);
		// At scale 3 the 64-wide badge spans 192, so shifting it by 96 on each axis centres it on
		// the counter's bottom-left corner.
		bonusBadge.setPosition(getX() - bonusBadgeBG.getWidth()
				* bonusBadge.getScaleX() / 2,
				getY() - bonusBadgeBG.getHeight() * bonusBadge.getScaleY() / 2);
		bonusBadge.toFront();
		bonusBadge.setVisible(true);
		SequenceAction animate = new SequenceAction();
		ParallelAction appearAndShrink = new ParallelAction();

		AlphaAction appear = new AlphaAction();
		appear.setAlpha(1);
		appear.setDuration(0.5f);
		appearAndShrink.addAction(appear);

		// Shrinks the badge to the counter's drawn size. For example, 28 / 64 × 0.68 = 0.2975,
		// giving 64 × 0.2975 = 19.04, the same as 28 × 0.68.
		float finalScale = (this.getWidth() / bonusBadgeBG.getWidth())
				* this.getScaleX();
		ScaleToAction shrink = new ScaleToAction();
		shrink.setScale(finalScale);
		shrink.setDuration(0.5f);
		shrink.setInterpolation(Interpolation.bounceOut);
		appearAndShrink.addAction(shrink);

		MoveToAction move = new MoveToAction();
		move.setPosition(getX(), getY());
		move.setDuration(0.5f);
		move.setInterpolation(Interpolation.bounceOut);
		appearAndShrink.addAction(move);
		animate.addAction(appearAndShrink);

		RunnableAction run = new RunnableAction();
		run.setRunnable(new Runnable() {
			@Override
			public void run() {
				// Points and the end state are applied only after the badge lands, so the number
				// changes when the badge reaches the counter.
				addPoints(pointsToAdd);
				endCount();
			}
		});
		animate.addAction(run);

		AlphaAction disappear = new AlphaAction();
		disappear.setAlpha(0);
		disappear.setDuration(0.3f);
		animate.addAction(disappear);
		RemoveActorAction remove = new RemoveActorAction();
		// Removes the badge group from the board root once it has faded out.
		animate.addAction(remove);
		bonusBadge.addAction(animate);
	}

	public void clearPointCount() {
		pointCount = 0;
		// Shows "0"; until this or addPoints runs, the counter draws an empty string.
		myString = "" + pointCount;
	}

	public void addPoints(int points) {
		pointCount += points;
		myString = "" + pointCount;
	}
}
