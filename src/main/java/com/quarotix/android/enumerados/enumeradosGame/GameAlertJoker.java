/*
 * Builds a fixed 450 by 400 joker picker centred on the screen. It stacks a full-screen veil, a
 * stretched background panel, a localized header and a grid of nine chip buttons, then calls popMe
 * once everything is added. Each button carries a value from 1 to 9. A tap passes that value to
 * the target GameChip through changeValue and then takes the alert off its parent.
 */
package com.quarotix.android.enumerados.enumeradosGame;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.Align;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;

public class GameAlertJoker extends GameAlert {
	private String languageDir = null;	
	private GameChip gameChip;

	public GameAlertJoker(EnumeradosGame parentGame, GameChip targetGameChip, Texture alertsTexture, Array<TextureRegion> chipsRegions, String languageDir_) {		
		gameChip = targetGameChip;
		languageDir = languageDir_;
		float width = 450;
		float height = 400;
		
		setWidth(width);
		setHeight(height);
		
		float ScreenWidth = parentGame.getScreenWidth();
		float ScreenHeight = parentGame.getScreenHeight();
		setX((ScreenWidth - width) / 2);
		setY((ScreenHeight - height) / 2);
		
		final TextureRegion backVeilRegion = new TextureRegion(alertsTexture, 472, 0, 40, 40);
		GameActor backVeil = new GameActor(backVeilRegion);
		// The veil's bounds are relative to this group and run from minus one screen to plus two
		// screens on each axis. So whenever the group's origin lies within the screen, the veil
		// covers the whole screen.
		backVeil.setBounds(-ScreenWidth, -ScreenHeight, 3f * ScreenWidth, 3f * ScreenHeight);
		addActor(backVeil);
		
		TextureRegion region = new TextureRegion(alertsTexture, 5, 4, 442, 106);		
		// The 30-pixel borders keep their size while the edges and centre of the 442 by 106 region
		// stretch to fill the 450 by 400 panel.
		NinePatch backgroundpatch = new NinePatch(region, 30, 30, 30, 30);
		GameActor background = new GameActor(backgroundpatch);
		background.setX(0);
		background.setY(0);
		background.setWidth(getWidth());
		background.setHeight(getHeight());
		addActor(background);		

		Skin skin = new Skin();
		
		//header
		Label.LabelStyle headerStyle = new Label.LabelStyle();
		headerStyle.fontColor = Color.DARK_GRAY;
		// languageDir_ must be non-null because equals is called on it. For "ja" the header uses
		// size 34 instead of 40.
		if (languageDir_.equals("ja")) {
			headerStyle.font = FontsManager.getInstance().getFont(34);			
		} else {
			headerStyle.font = FontsManager.getInstance().getFont(40);
		}
		
		final Label headerLabel = new Label("", headerStyle);
		headerLabel.setBounds(0, 0, getWidth(), 68);
		headerLabel.setAlignment(Align.center);
		headerLabel.setText(LanguagesManager.getInstance().getString("joker"));
		addActor(headerLabel);

		// 3x3 grid of number chips
		final int rows = 3;
		final int cols = 3;
		int index = 1;
		final float inChipsMargin = 100;
		// With the 450 by 400 size, chip centres fall at x 125, 225 and 325 and at y 130, 230 and
		// 330. Each button is then offset by half its region size so that it is centred on those
		// points.
		final float initialX = width / 2.0f - inChipsMargin;
		final float initialY = height / 2.0f - inChipsMargin + 30.0f;
		for (int y = 0; y < cols; ++y) {
			for (int x = 0; x < rows; ++x) {				
				// Only even entries 0, 2, … 16 are read for values 1 to 9, so chipsRegions needs
				// at least 17 regions.
				TextureRegion numberRegion = chipsRegions.get(index * 2 - 2);
				skin.add("numberButton" + index, numberRegion);

				Button.ButtonStyle okStyle = new Button.ButtonStyle();
				okStyle.down = skin.newDrawable("numberButton" + index, 0.6f, 0.6f, 0.6f, 1.0f);
				okStyle.up =  skin.getDrawable("numberButton" + index);

				Button numberButton = new Button(okStyle);
				// The listener captures a final copy, so each button keeps its own value while
				// index keeps advancing.
				final int numberIndex = index;
				numberButton.setName("numberButton" + index);
				numberButton.setX((float) x * inChipsMargin + initialX - numberRegion.getRegionWidth() / 2);
				numberButton.setY((float) y * inChipsMargin + initialY - numberRegion.getRegionHeight() / 2);
				numberButton.setWidth(numberRegion.getRegionWidth());
				numberButton.setHeight(numberRegion.getRegionHeight());
				numberButton.addListener(new ClickListener() {
					public void clicked(InputEvent event, float x, float y) {				                    	
						numberClicked(numberIndex);
					}
				});
				addActor(numberButton);
				
				index++;
			}
		}

		//popearse
		popMe();
	}

	private void numberClicked(final int number) {
		// The chip is updated before the alert removes itself, so the picker disappears after a
		// single choice.
		gameChip.changeValue(number);
		remove();
	}
}
