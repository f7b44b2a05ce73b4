/*
 * Builds a centred popup announcing a bonus card, either one the local player got or one the rival
 * launched. The constructor lays out, in order: a dimming veil, a nine-patch backplate, a header,
 * the card image, a title and category line, and buttons. It then starts the pop animation. The ok
 * button routes through launchBonus to one of three game calls, depending on ownership and
 * isRandom. The cancel button, shown only for the player's own bonus, goes through the inherited
 * cancelClicked. Both buttons share isAlreadyclicked, so only the first press acts.
 */
package com.quarotix.android.enumerados.enumeradosGame;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Button.ButtonStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.Align;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

public class GameAlertBonus extends GameAlert {
	
	// --------------- A T R I B U T O S -----------------------
	
	Boolean isRandom = false;
	Boolean isMyBonus = false;
	/**
	 * Shared by both click listeners: once set, any later press on either button is ignored.
	 */
	Boolean isAlreadyclicked = false;
	Texture alertsTexture = null;
	private String languageDir = null;
	// K O N S T R U K T O R
	public GameAlertBonus(EnumeradosGame parentGame, Texture alertsTexture, Texture bonusTexture, String requestToken, Boolean showCancel, Boolean isMyBonus, String language){
		
		// preparamos el lang
		languageDir = language;
		
		this.isMyBonus = isMyBonus;
		this.alertsTexture = alertsTexture;
		// An own bonus shown without cancel counts as random. launchBonus uses this flag to pick
		// launchBonus instead of submitCard.
		if (isMyBonus && !showCancel){
			this.isRandom = true;
		}
		
		// el boton de cancelar solo se muestra con bonus propios
		if (!isMyBonus){
			// Rival bonuses can only be acknowledged, never cancelled, whatever the caller passed.
			showCancel = false;
		}
		this.requestToken = requestToken;
		this.parentGame = parentGame; // referencia al padre
		
		float offsetToX = 0;
		if (isMyBonus){
			offsetToX = 0;
		}else{
			// Rival alerts end up 14 units off the vertical centre, because this value is
			// subtracted from centerY below.
			offsetToX = 14;
		}
		
		
		float moduleWidth = 422 + 14;
		float moduleHeight = 196 + 14;

		this.setWidth(moduleWidth);
		this.setHeight(moduleHeight);
		// Centres the 436 by 210 module. For example, an 800 by 480 screen gives x 182 and y 135.
		float centerX = (parentGame.getScreenWidth() - moduleWidth) / 2;
		float centerY = (parentGame.getScreenHeight() - moduleHeight) / 2;
		this.setX(centerX);
		this.setY(centerY - offsetToX);
		
		float backVeilWidth = 40;
		float backVeilHeight = 40;
		float backVeilX = 472;
		float backVeilY = 0;
		TextureRegion backVeilRegion = new TextureRegion(alertsTexture, (int)backVeilX, (int)backVeilY, (int)backVeilWidth, (int)backVeilHeight);
		
		GameActor backVeil = new GameActor(backVeilRegion);
		// The veil spans from minus one screen to plus two screens on each axis. It therefore
		// covers the whole screen wherever the group itself sits.
		backVeil.setBounds(-parentGame.getScreenWidth(), -parentGame.getScreenHeight(),3 * parentGame.getScreenWidth(),3 * parentGame.getScreenHeight());
		this.addActor(backVeil);
		
		// ========================================================================
		float backplateWidth = 442;
		float backplateHeight = 106;
		float xThird = 30;
		float yThird = 30;
		
		float backplateX = 5;
		float backplateY = 4;
		
		// region....
		TextureRegion backplateRegion = new TextureRegion(alertsTexture, (int)backplateX, (int)backplateY, (int)backplateWidth, (int)backplateHeight);
		// The 30-unit borders keep the corners of the 442 by 106 plate unstretched while it is
		// resized to the full module size.
		NinePatch backplateNPatch = new NinePatch(backplateRegion,(int)xThird, (int)xThird, (int)yThird, (int)yThird);
		GameActor backplate = new GameActor(backplateNPatch);
			
		
		backplate.setWidth(moduleWidth);
		backplate.setHeight(moduleHeight);
		backplate.setX(0);
		// This always evaluates to 0, since the backplate height was just set to moduleHeight.
		backplate.setY( moduleHeight - backplate.getHeight());
		this.addActor(backplate);
		
		// skin
		Skin skin = new Skin();
		
		
		//cabecera de la alerta
		LabelStyle headerStyle = new LabelStyle();
		headerStyle.fontColor = Color.DARK_GRAY;
		// Japanese text uses a font 4 sizes smaller, here and for the button and description
		// styles below.
		if (languageDir.equals("ja")){
			headerStyle.font = FontsManager.getInstance().getFont(20);
		}else{
			headerStyle.font = FontsManager.getInstance().getFont(24);
		}
		
		Label headerLabel = new Label("", headerStyle);
		headerLabel.setAlignment(Align.center);
		headerLabel.setWidth(moduleWidth);
		headerLabel.setHeight(headerStyle.font.getCapHeight());
		
		// The sound and header text depend on who owns the bonus. For the player's own bonus, the
		// header also depends on whether it is currently their turn.
		if (isMyBonus){
			// reproducimos el sonido de bonus 
			SoundManager.getInstance().playSound("card_good");
			if (parentGame.isMyTurn()){
				headerLabel.setText( LanguagesManager.getInstance().getString("bonus_popup_header_you_onturn") );
			}else{
				headerLabel.setText( LanguagesManager.getInstance().getString("bonus_popup_header_you_offturn") );
			}
			headerLabel.setBounds(0 , 0 + headerLabel.getHeight(), moduleWidth, headerLabel.getHeight());
		}else{
			SoundManager.getInstance().playSound("card_bad");
			headerLabel.setText( LanguagesManager.getInstance().getString("bonus_popup_header_rival") );
		
			headerLabel.setBounds(0 , 0 + headerLabel.getHeight(), moduleWidth, headerLabel.getHeight());
		}
		this.addActor(headerLabel);
		
		
		//poniendo la imagen de la carta
		int sizeCard = 128;
		TextureRegion cardRegion = new TextureRegion(bonusTexture, 0, 0, sizeCard, sizeCard);
		// Flipped vertically, as are the button regions below, to match how this group is drawn.
		cardRegion.flip(false, true);
		GameActor card = new GameActor(cardRegion);
		float cardx = 15;
		float cardy = 50 + headerLabel.getHeight();
		card.setBounds(cardx, cardy, cardRegion.getRegionWidth(), cardRegion.getRegionHeight());
		this.addActor(card);

		
		
		
		// estilo de las etiquetas de los botones
		LabelStyle buttonlabelStyle = new LabelStyle();
		buttonlabelStyle.fontColor = Color.WHITE;
		if (languageDir.equals("ja")){
			buttonlabelStyle.font = FontsManager.getInstance().getFont(16);
		}else{
			buttonlabelStyle.font = FontsManager.getInstance().getFont(20);
		}
		
		// se calcula el ancho del area de mensajes
		float widthAreaMessages = moduleWidth - card.getWidth() - 45;
		
		// titulo de la alerta bonus
		Label titleLabel = new Label("", headerStyle);
		titleLabel.setAlignment(Align.center);
		titleLabel.setWidth(moduleWidth);
		titleLabel.setHeight(headerStyle.font.getCapHeight());
		float offsetTitle = headerLabel.getHeight() + 20 + titleLabel.getHeight();
		// The title text is looked up by the request token with the suffix _TITLE, so every bonus
		// token needs such a string key.
		titleLabel.setText(LanguagesManager.getInstance().getString(requestToken+"_TITLE" ));
		titleLabel.setBounds(0 + card.getWidth() + 35, offsetTitle, widthAreaMessages, titleLabel.getHeight());
		this.addActor(titleLabel);
		
		// la descripcion de la alerta bonus
		if (languageDir.equals("ja")){
			// The description uses a smaller font. It is set on headerStyle, the same style object
			// the header and title labels were built with.
			headerStyle.font = FontsManager.getInstance().getFont(12);
		}else{
			headerStyle.font = FontsManager.getInstance().getFont(16);
		}
		Label subtitleLabel = new Label("", headerStyle);
		subtitleLabel.setAlignment(Align.center);
		subtitleLabel.setWidth(moduleWidth);
		subtitleLabel.setHeight(headerStyle.font.getCapHeight());
		// The category text is chosen from isAttack: attack, defence or anything else as utility.
		if (isAttack(requestToken) ==1){
			subtitleLabel.setText(LanguagesManager.getInstance().getString("attack_bonus"));
		}else if(isAttack(requestToken) ==2){
			subtitleLabel.setText(LanguagesManager.getInstance().getString("deffense_bonus"));
		}else{
			subtitleLabel.setText(LanguagesManager.getInstance().getString("utility_bonus"));
		}		
		subtitleLabel.setBounds(0 + card.getWidth() + 35, offsetTitle + titleLabel.getHeight() + 10, titleLabel.getWidth(), titleLabel.getHeight());
		this.addActor(subtitleLabel);
 
			
		// botones
		float cancelButtonWidth = 0;
		if (showCancel){
			// boton cancelar
			float cancelX = 183;
			float cancelY = 418;
			float cancelWidth = 175;
			float cancelHeight = 58;
			TextureRegion cancelButtonRegion = new TextureRegion(alertsTexture, (int)cancelX, (int)cancelY, (int)cancelWidth, (int)cancelHeight);
			cancelButtonRegion.flip(false, true);
			skin.add("cancelButton",cancelButtonRegion);
			
			// button style
			ButtonStyle cancelStyle = new ButtonStyle();			
			// The pressed state reuses the button region tinted to 60% grey, so no separate
			// pressed image is needed.
			cancelStyle.down = skin.newDrawable("cancelButton",0.6f,0.6f,0.6f,1);
			cancelStyle.up = skin.getDrawable("cancelButton");
			
			Button cancelButton = new Button(cancelStyle);
			cancelButton.setName("cancel_button");
			// The width 116.5 lets cancel, a 10 gap and a narrowed ok button (116.5 + 10 + 116.5 =
			// 243) fit in the 263-wide message area.
			cancelButton.setBounds(card.getWidth() + 35, moduleHeight - cancelButtonRegion.getRegionHeight() - 16, 116.5f, cancelButtonRegion.getRegionHeight());
			cancelButton.addListener(new ClickListener(){
				@Override
				public void clicked(InputEvent event, float x, float y) {
					// Setting the flag before calling cancelClicked means a second tap or an ok
					// press afterwards does nothing.
					synchronized (isAlreadyclicked) {
						if (!isAlreadyclicked){
							isAlreadyclicked = true;
							cancelClicked();
						}						
					}					
				}
			});

			Label cancelLabel = new Label("", buttonlabelStyle);
			cancelLabel.setBounds(0, 0, cancelButton.getWidth(), cancelButton.getHeight());
			cancelLabel.setAlignment(Align.center);
			cancelLabel.setText(LanguagesManager.getInstance().getString("cancel"));
			cancelButton.addActor(cancelLabel);
			
			
			// guardamos la anchura del boton de cancelar para colocar el de aceptar
			cancelButtonWidth = cancelButton.getWidth();
			
			this.addActor(cancelButton);
		}
		
		// boton de aceptar
		float acceptX = 5;
		float acceptY = 418;
		float acceptWidth = 175;
		float acceptHeight = 58;
		TextureRegion acceptButtonRegion = new TextureRegion(alertsTexture, (int)acceptX, (int)acceptY, (int)acceptWidth, (int)acceptHeight);
		acceptButtonRegion.flip(false, true);
		skin.add("okButton", acceptButtonRegion);
		
		// button style
		ButtonStyle okStyle = new ButtonStyle();
		okStyle.down = skin.newDrawable("okButton", 0.6f,0.6f,0.6f,1);
		okStyle.up = skin.getDrawable("okButton");
		
		Button okButton = new Button(okStyle);
		okButton.setName("ok_button");
		if (showCancel){
			// With cancel present, ok sits to its right at 128 + 35 + 116.5 + 10 = 289.5.
			// Otherwise ok takes the left slot at full region width.
			okButton.setBounds(card.getWidth() + 35 + cancelButtonWidth + 10, moduleHeight - acceptButtonRegion.getRegionHeight() - 16, 116.5f, acceptButtonRegion.getRegionHeight());
		}else{
			okButton.setBounds(0 + card.getWidth() + 35, moduleHeight - acceptButtonRegion.getRegionHeight() - 16, acceptButtonRegion.getRegionWidth(), acceptButtonRegion.getRegionHeight());
		}
		
		// caso excepcional: bonus "tiempo limite" lanzado por el rival
		if (!isMyBonus && requestToken.equalsIgnoreCase("tiempo_limite")){
			parentGame.bonusTimeAttack();
		}
		
		
		
		okButton.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				synchronized (isAlreadyclicked) {
					if (!isAlreadyclicked){
						isAlreadyclicked = true;
						launchBonus();
					}					
				}				
			}
		});
		
		Label okLabel = new Label("", buttonlabelStyle);
		okLabel.setBounds(0, 0, okButton.getWidth(), okButton.getHeight());
		okLabel.setAlignment(Align.center);
		okLabel.setText(LanguagesManager.getInstance().getString("ok"));
		okButton.addActor(okLabel);
		
		this.addActor(okButton);

		
		// Called last because popMe reads the final position and size set above to compute its
		// offsets.
		popMe();
		
	}
	
	// ------------------ M E T H O D S ------------------
	private void launchBonus() {
		// Own random bonuses are launched directly, while other own bonuses are submitted as a
		// card, here always with isRandom false. Rival bonuses go to rivalLaunchBonus.
		if (isMyBonus){
			if (isRandom){
				parentGame.launchBonus(requestToken);
			}else{
				parentGame.submitCard(requestToken,isRandom);
			}			
		}else{
			parentGame.rivalLaunchBonus(requestToken);
		}
		// The alert detaches itself after the game call, so the ok path ends the popup just like
		// cancel does.
		remove();
	}
	

	/**
	 * Metodo que comprueba que tipo de tarjeta es.
	 * @return {1,2,3} 1 --> ataques, 2 --> defensas, 3 -- > utilidades.
	 */
	
	private int isAttack(String cardName){
		int option = 0;
		if ((cardName.equals("TIEMPO_LIMITE") || cardName.equals("DESTRUIR_ULTIMA_JUGADA") || cardName.equals("SUPER_BLOQUEO")) || cardName.equals("ROBAR_PUNTOS")) {
			option = 1;
		}else if(cardName.equals("ANTIDOTO")){
			option = 2;
		}else {
			option = 3;
		}
		return option;
	}
}
