/*
 * Builds a fixed 450 by 225 bonus notice centred on the screen. It stacks a full-screen veil, a
 * stretched nine-patch frame, a header line, a wrapped message and a close button in the corner.
 * Everything is created and added in the constructor, which ends with popMe. The close button
 * calls the inherited cancelClicked, and both fonts are smaller when languageDir is "ja".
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

public class GameAlertBonusInfo extends GameAlert {
	
	
	private String languageDir=null;
/**
 * languageDir must not be null, because equals is called on it directly for both font choices.
 */
public GameAlertBonusInfo(String header, String message, EnumeradosGame parent, Texture uiAtlas,String languageDir) {       

		this.languageDir=languageDir;//IDioma de la aplicación
        this.requestToken = "";
        this.parentGame = parent;
        
        //Layout de Bonus.
        float width = 450f, height = 225f;
        setWidth(width); setHeight(height);
        
        float ScreenWidth = parentGame.getScreenWidth();
        float ScreenHeight = parentGame.getScreenHeight();
        
        // Centres the alert; on an 800 by 480 screen x = (800 - 450) / 2 = 175 and y = (480 - 225)
        // / 2 = 127.5.
        setX((ScreenWidth - width) / 2.0f); setY((ScreenHeight - height) / 2.0f);
        
        // Background Veil
        TextureRegion backVeilRegion = new TextureRegion(uiAtlas, 472, 0, 40, 40);
        GameActor backVeil = new GameActor(backVeilRegion);
        // Child coordinates are relative to the alert, so starting one screen size back and
        // spanning three covers the whole screen wherever the alert sits; with the alert at x =
        // 175 on an 800-wide screen the veil runs from -625 to 1775.
        backVeil.setBounds(-ScreenWidth, -ScreenHeight, 3*ScreenWidth, 3*ScreenHeight);
        this.addActor(backVeil);
        
        TextureRegion region = new TextureRegion(uiAtlas, 4, 114, 442, 106); //442*106
        // The 30-unit borders keep the frame corners unscaled while the centre stretches from the
        // 442 by 106 region to the full 450 by 225 alert.
        NinePatch  backgroundpatch = new NinePatch (region, 30, 30, 30,  30);
        GameActor background = new GameActor(backgroundpatch);
        background.setX(0f);background.setY(0f);background.setWidth(getWidth());background.setHeight(getHeight());
        this.addActor(background);

        //Título.
        Skin skin = new Skin();
        Label.LabelStyle headerStyle = new Label.LabelStyle();
        headerStyle.fontColor = Color.DARK_GRAY;
        if(languageDir.equals("ja") ){
        	headerStyle.font=FontsManager.getInstance().getFont(30);
        }else{
        	headerStyle.font=FontsManager.getInstance().getFont(36);
        }
        Label headerLabel = new Label("", headerStyle);
        // The header takes the strip from y = 0 to 68 across the full width, and the message
        // starts below it at y = 80.
        headerLabel.setBounds(0, 0, getWidth(), 68);
        headerLabel.setAlignment(Align.center);
        headerLabel.setText(header);
        this.addActor(headerLabel);
        
        //Mensaje de Bonus.
        Label.LabelStyle messageStyle = new Label.LabelStyle();
        messageStyle.fontColor = Color.DARK_GRAY;
        if(languageDir.equals("ja") ){
        	messageStyle.font=FontsManager.getInstance().getFont(20);
        }else{
        	messageStyle.font=FontsManager.getInstance().getFont(28);
        }
        Label messageLabel = new Label("", messageStyle);
        // Leaves a 40-unit margin on each side, giving a 370 by 115 box in which long text wraps.
        messageLabel.setBounds(40, 80, getWidth() - 80, getHeight() - 110);
        messageLabel.setWrap(true);
        messageLabel.setAlignment(Align.center);
        messageLabel.setText(message);
        this.addActor(messageLabel);

	        // Cancel Button
	        TextureRegion xButtonRegion = new TextureRegion(uiAtlas, 0, 443, 71, 69);// X-Button
	        xButtonRegion.flip(false, true);
	        skin.add("xButton", xButtonRegion);
	        Button.ButtonStyle okStyle = new Button.ButtonStyle();
	        // The pressed state is the same image tinted to 60% grey, and the released state uses
	        // it untinted.
	        okStyle.down = skin.newDrawable("xButton", 0.6f, 0.6f, 0.6f, 1.0f);
	        okStyle.up = skin.getDrawable("xButton");
	        // It is placed to stick out 14 units past the right edge and past y = 0: x = 450 - 71
	        // + 14 = 393, so its right side ends at 464.
	        Button xButton = new Button(okStyle);
	        xButton.setName("X_button");
	        // Seteamos el Tamaño y su posición dentro de la ventana.
	        xButton.setBounds(width-xButtonRegion.getRegionWidth()+14, -14, xButtonRegion.getRegionWidth(),xButtonRegion.getRegionHeight());   
	        xButton.addListener(new ClickListener() {
	            public void clicked(InputEvent event, float x, float y) {
	            	cancelClicked();
	            }
	        });
	        this.addActor(xButton);  

        popMe();
    }
	
}
