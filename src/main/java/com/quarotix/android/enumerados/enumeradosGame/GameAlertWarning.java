/*
 * Builds a centred 450-wide alert of a caller-chosen height with a header, a wrapped message and
 * one or two text buttons. The first constructor fills the button texts from the localized "ok"
 * and "cancel" strings. Both constructors delegate to Init, which stores the request token and
 * parent game, then adds the veil, background, labels and buttons in drawing order. Clicks go to
 * the inherited okClicked and cancelClicked, and popMe runs last.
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

public class GameAlertWarning extends GameAlert {
	private String languageDir = null;

	public GameAlertWarning(float height, String header, String message, EnumeradosGame parentGame, Texture alertsTexture, String requestToken, String languageDir) {
		Init(height, header, message,
			 LanguagesManager.getInstance().getString("ok"),
			 LanguagesManager.getInstance().getString("cancel"),
			 parentGame, alertsTexture, requestToken, languageDir);
	}
	
	public GameAlertWarning(float height, String header, String message, String okText, String cancelText, EnumeradosGame parentGame, Texture alertsTexture, String requestToken, String languageDir) {
		Init(height, header, message, okText, cancelText, parentGame, alertsTexture, requestToken, languageDir);
	}
	
	private void Init(float height, String header, String message, String okText, String cancelText, EnumeradosGame parentGame, Texture alertsTexture, String requestToken, String languageDir_) {
		// requestToken and parentGame are fields this class does not declare. They are set before
		// any actor is built so that they are ready when a button is clicked.
		this.requestToken = requestToken;
		this.parentGame = parentGame;
		this.languageDir = languageDir_;
		float width = 450;
		setWidth(width);
		setHeight(height);
		
		float ScreenWidth = parentGame.getScreenWidth();
		float ScreenHeight = parentGame.getScreenHeight();
		setX((ScreenWidth - width) / 2);
		setY((ScreenHeight - height) / 2);
		
		final TextureRegion backVeilRegion = new TextureRegion(alertsTexture, 472, 0, 40, 40);
		GameActor backVeil = new GameActor(backVeilRegion);
		// The veil is placed relative to this group and spans three screens on each axis starting
		// one screen before the origin. This covers the full screen for any origin that lies on
		// it.
		backVeil.setBounds(-ScreenWidth, -ScreenHeight, 3f * ScreenWidth, 3f * ScreenHeight);
		addActor(backVeil);
		
		TextureRegion region = new TextureRegion(alertsTexture, 5, 4, 442, 106);		
		// No split sizes are given, so the whole region is stretched as one patch to the alert's
		// width and height.
		NinePatch backgroundpatch = new NinePatch(region);		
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
		// languageDir_ must be non-null. Japanese text uses the smaller header size, 30 instead of
		// 36.
		if (languageDir_.equals("ja")) {
			headerStyle.font = FontsManager.getInstance().getFont(30);			
		} else {
			headerStyle.font = FontsManager.getInstance().getFont(36);
		}
		
		final Label headerLabel = new Label("", headerStyle);
		headerLabel.setBounds(0, 0, getWidth(), 68);
		headerLabel.setAlignment(Align.center);
		headerLabel.setText(header);
		addActor(headerLabel);

		//message
		Label.LabelStyle messageStyle = new Label.LabelStyle();
		messageStyle.fontColor = Color.DARK_GRAY;
		if (languageDir_.equals("ja")) {
			messageStyle.font = FontsManager.getInstance().getFont(22);			
		} else {
			messageStyle.font = FontsManager.getInstance().getFont(24);
		}
	
		Label messageLabel = new Label("", messageStyle);		
		// The message box is inset 40 pixels on each side, giving 370 pixels of width. It spans y
		// from 60 up to height minus 100, and wrapping keeps long text inside that width.
		messageLabel.setBounds(40, 60, getWidth() - 80, getHeight() - 160);		
		messageLabel.setWrap(true);
		messageLabel.setAlignment(Align.center);
		messageLabel.setText(message);
		addActor(messageLabel);

		//buttons
		final float buttonPadding = 12.0f;
		// An empty cancelText produces a single centred ok button. Any non-empty text adds the
		// cancel button and pushes ok to the right.
		final Boolean hasCancel = ((cancelText != "") && (cancelText.length() > 0));

		//labelStyle
		Label.LabelStyle buttonlabelStyle = new Label.LabelStyle();
		buttonlabelStyle.fontColor = Color.WHITE;
		if (languageDir_.equals("ja")) {
			buttonlabelStyle.font = FontsManager.getInstance().getFont(34);			
		} else {
			buttonlabelStyle.font = FontsManager.getInstance().getFont(24);
		}
		
		if (hasCancel) {
			//cancel button
			TextureRegion cancelButtonRegion = new TextureRegion(alertsTexture, 183, 418, 175, 58);
			// The region is flipped vertically before being registered in the skin, so both button
			// states draw flipped.
			cancelButtonRegion.flip(false, true);
			skin.add("cancelButton", cancelButtonRegion);
			
			Button.ButtonStyle cancelStyle = new Button.ButtonStyle();
			// The pressed state is the same image tinted to 60 percent brightness.
			cancelStyle.down = skin.newDrawable("cancelButton", 0.6f, 0.6f, 0.6f, 1.0f);
			cancelStyle.up =  skin.getDrawable("cancelButton");
			
			Button cancelButton = new Button(cancelStyle);
			cancelButton.setName("cancel_button");
			// The cancel button sits 12 pixels from the left edge at y equal to height minus 70,
			// derived from the 12-pixel padding plus the 58-pixel region height.
			cancelButton.setBounds(buttonPadding, height - buttonPadding - cancelButtonRegion.getRegionHeight(), cancelButtonRegion.getRegionWidth(), cancelButtonRegion.getRegionHeight());
			cancelButton.addListener(new ClickListener() {
                public void clicked(InputEvent event, float x, float y) {	            		                    	
                	cancelClicked();
                }
			});
			
			Label cancelLabel = new Label("", buttonlabelStyle);
			// The text label is a child of the button and fills its bounds, so the centred text
			// moves with the button.
			cancelLabel.setBounds(0, 0, cancelButton.getWidth(), cancelButton.getHeight());			
			cancelLabel.setAlignment(Align.center);
			cancelLabel.setText(cancelText);
			cancelButton.addActor(cancelLabel);
			
			addActor(cancelButton);
		}
		
		//ok button
		final TextureRegion okButtonRegion = new TextureRegion(alertsTexture, 5, 418, 175, 58);
		okButtonRegion.flip(false, true);
		skin.add("okButton", okButtonRegion);
		
		Button.ButtonStyle okStyle = new Button.ButtonStyle();
		okStyle.down = skin.newDrawable("okButton", 0.6f, 0.6f, 0.6f, 1.0f);
		okStyle.up =  skin.getDrawable("okButton");

		Button okButton = new Button(okStyle);
		okButton.setName("ok_button");
		if (hasCancel) {
			// Next to cancel, ok is right-aligned at x = 450 - 12 - 175 = 263, on the same row as
			// cancel.
			okButton.setBounds(width - buttonPadding - okButtonRegion.getRegionWidth(), height - buttonPadding - okButtonRegion.getRegionHeight(), okButtonRegion.getRegionWidth(), okButtonRegion.getRegionHeight());
		} else {
			// getRegionWidth returns an int, so 175 / 2 is 87 and the button starts at x = 225 -
			// 87 = 138.
			okButton.setBounds((width / 2.0f) - (okButtonRegion.getRegionWidth() / 2), height - buttonPadding - okButtonRegion.getRegionHeight(), okButtonRegion.getRegionWidth(), okButtonRegion.getRegionHeight());
		}
		
		okButton.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {	            
            	if (hasCancel) {
            	}
            	okClicked();	            	
            }
		});
		
		Label okLabel = new Label("", buttonlabelStyle);
		okLabel.setBounds(0, 0, okButton.getWidth(), okButton.getHeight());			
		okLabel.setAlignment(Align.center);
		okLabel.setText(okText);
		okButton.addActor(okLabel);
		
		addActor(okButton);

		//popearse
		popMe();
	}
}
