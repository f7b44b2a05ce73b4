package com.quarotix.android.enumerados.enumeradosGame;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.quarotix.android.enumerados.entity.Game;

/**
 * Game screen that builds the top header (menu, bonus shop, chat, abandon, turn indicators, names,
 * scores) and the bottom menu (return, play, pass, next game, random bonus) on one stage. stage,
 * the textures, lang, languageDir and the screen size must be set before the Create methods run.
 */
public class EnumeradosGame implements ApplicationListener {
	private float ScreenWidth, ScreenHeight;
	
	private Stage stage;
	
	private Texture topTexture;
	private Texture bottomTexture;
	private Texture bonusButtonFXTexture;
	
	public LanguagesManager lang;
	private String languageDir;
	
	private Game currentGame;
	private ChipBank numbersChipBank;
	private ChipBank operatorsChipBank;
	private boolean IS_TUTORIAL = false;
	
	// Top Menu
	private GameActor gaTopBG;
	private Button gaBonusShopBtn;
	private Button gaChatBtn;
	private Button gaAbandonBtn;	
	private GameActor player1TurnIndicator;
	private GameActor player2TurnIndicator;	
	private Label Player1Label;
	private Label Player2Label;	
	private Label P1ScoreLabel;
	private Label P2ScoreLabel;	
	private float boardTop = 0.0F;
	private int topHeaderOffset = 164;	
	
	// Bottom Menu
	private Group bottomMenu;
	private Button PlayButton;
	private Button PassButton;
	private Button NextGameButton;
	private Label TurnLabel;	
	private Button gaBonusRandomButton;
	private GameActor gaBonusBar;	
	
	private void CreateTopMenu(){	
		TextureRegion topBG = new TextureRegion(topTexture, 0, topHeaderOffset, 480, 92);
		topBG.flip(false, true);
		gaTopBG = new GameActor(topBG);
		gaTopBG.setName("top_bg");
		gaTopBG.setBounds(0, 0, 480, 92);		
		stage.addActor(gaTopBG);		
		// The board starts below the 92 px header.
		boardTop = gaTopBG.getHeight();
		// The droppable area starts 100 px left of the screen and is ScreenWidth + 200 wide, so
		// chips dropped slightly past either side edge still count. Its top sits 50 px above the
		// header's lower edge: 92 - 50 = 42.
		getDropableArea().x = -100;
		getDropableArea().y = gaTopBG.getHeight() - 50;
		getDropableArea().width = ScreenWidth + 200;
		// This height is later reduced by the bottom menu's height in CreateBottomMenu, so
		// CreateTopMenu must run first. With ScreenHeight 800: height = 800 - 42 + 50 = 808, then
		// 808 - 177 = 631, so the area spans y 42 to 673.
		getDropableArea().height = ScreenHeight - getDropableArea().y + 50;
		
		Skin skin = new Skin();
		
		// Top Menu Label Title Style
		Label.LabelStyle labelStyle = new Label.LabelStyle();		
		labelStyle.fontColor = Color.WHITE;	
		// Japanese text uses a different font entry from other languages; the same split recurs
		// for every label style. languageDir must be non-null before the menus are built.
		if (languageDir.equals("ja")) {
			labelStyle.font = FontsManager.getInstance().getFont(8);
		} else {
			labelStyle.font = FontsManager.getInstance().getFont(22);			
		}		
		// Menu Button
		TextureRegion MenuBtnRegion = new TextureRegion(topTexture, 13, 14, 60, 57);
		MenuBtnRegion.flip(false, true);
		skin.add("menuBtn", MenuBtnRegion);	
		Button.ButtonStyle menuStyle = new Button.ButtonStyle();
		// The pressed state is the same region tinted to 60% brightness; every button here uses
		// this darkening.
		menuStyle.down = skin.newDrawable("menuBtn", .6f, .6f, .6f, 1);
		menuStyle.up = skin.getDrawable("menuBtn");		
		Button gaMenuBtn = new Button(menuStyle);	
		gaMenuBtn.setName("top_btn_menu");		
		gaMenuBtn.setBounds(5, 5, 60, 57);
		gaMenuBtn.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Only pointer 0 or below is accepted, so a second finger touching the button does
				// nothing. Every button listener here follows this rule.
				if(event.getPointer()<=0) menuClicked(false);
			}
		});
		stage.addActor(gaMenuBtn);
		// Bonus Button
		TextureRegion BonusBtnRegion = new TextureRegion(topTexture, 84, 14, 62, 59);
		BonusBtnRegion.flip(false, true);
		skin.add("bonusBtn", BonusBtnRegion)	;
		Button.ButtonStyle bonusStyle = new Button.ButtonStyle();
		bonusStyle.down = skin.newDrawable("bonusBtn", .6f, .6f, .6f, 1);
		bonusStyle.up = skin.getDrawable("bonusBtn");		
		gaBonusShopBtn = new Button(bonusStyle);	
		gaBonusShopBtn.setName("top_btn_menu");		
		gaBonusShopBtn.setBounds(70, 5, 62, 59);
		gaBonusShopBtn.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if(event.getPointer()<=0) openBonusClicked();
			}
		});
		stage.addActor(gaBonusShopBtn);
		// Chat Button
		TextureRegion ChatBtnRegion = new TextureRegion(topTexture, 155, 14, 62, 59);
		ChatBtnRegion.flip(false, true);
		skin.add("chatBtn", ChatBtnRegion)	;
		Button.ButtonStyle chatStyle = new Button.ButtonStyle();
		chatStyle.down = skin.newDrawable("chatBtn", .6f, .6f, .6f, 1);
		chatStyle.up = skin.getDrawable("chatBtn");		
		gaChatBtn = new Button(chatStyle);	
		gaChatBtn.setName("top_btn_menu");		
		gaChatBtn.setBounds(135, 5, 62, 59);
		gaChatBtn.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if(event.getPointer()<=0) chatClicked();
			}
		});
		stage.addActor(gaChatBtn);
		// Abandon Button
		TextureRegion AbandonBtnRegion = new TextureRegion(topTexture, 224, 14, 62, 59);
		AbandonBtnRegion.flip(false, true);
		skin.add("abandonBtn", AbandonBtnRegion)	;
		Button.ButtonStyle abandonStyle = new Button.ButtonStyle();
		abandonStyle.down = skin.newDrawable("abandonBtn", .6f, .6f, .6f, 1);
		abandonStyle.up = skin.getDrawable("abandonBtn");		
		gaAbandonBtn = new Button(abandonStyle);	
		gaAbandonBtn.setName("top_btn_abandon");		
		gaAbandonBtn.setBounds(200, 5, 62, 59);
		gaAbandonBtn.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if(event.getPointer()<=0) abandonClicked();
			}
		});
		stage.addActor(gaAbandonBtn);
		
		// Turn Indicators
		TextureRegion turnIndRegion = new TextureRegion(topTexture, 76, 107, 189, 23);
		// Both indicators share this one region, so this single flip applies to both.
		turnIndRegion.flip(false, true);
		player1TurnIndicator = new GameActor(turnIndRegion);
		player1TurnIndicator.setTouchable(Touchable.disabled);
		player1TurnIndicator.setName("top_turn_indicator1");
		// Starts at x = ScreenWidth, just past the right edge, so the indicator is off screen
		// until moved.
		player1TurnIndicator.setBounds(ScreenWidth, 10, 215, 23);
		stage.addActor(player1TurnIndicator);
		player2TurnIndicator = new GameActor(turnIndRegion);
		player2TurnIndicator.setTouchable(Touchable.disabled);
		player2TurnIndicator.setName("top_turn_indicator2");
		player2TurnIndicator.setBounds(ScreenWidth, 40, 215, 23);
		stage.addActor(player2TurnIndicator);
		
		// Players name Labels
		// Label Title Style
		Label.LabelStyle playersLabelStyle = new Label.LabelStyle();		
		playersLabelStyle.fontColor = Color.WHITE;
		if (languageDir.equals("ja")) {
			playersLabelStyle.font = FontsManager.getInstance().getFont(10);
		} else {
			playersLabelStyle.font = FontsManager.getInstance().getFont(22);			
		}
		
		// Uses the indicator's stretched width of 215, not the 189 px region. With ScreenWidth 480
		// the name labels start at x 280.
		float offset = ScreenWidth -  player2TurnIndicator.getWidth();
		Player1Label = new Label("",playersLabelStyle); 
		Player1Label.setBounds(15 + offset, 20, 100, 1);
		// 8 = left alignment
		Player1Label.setAlignment(8);
		Player1Label.setName("top_label_p1");
		stage.addActor(Player1Label);
		Player2Label = new Label("",playersLabelStyle); 
		Player2Label.setBounds(15 + offset, 50, 100, 1);
		Player2Label.setAlignment(8);
		Player2Label.setName("top_label_p2");
		stage.addActor(Player2Label);
		
		// Label Score Style
		Label.LabelStyle scoreStyle = new Label.LabelStyle();		
		scoreStyle.fontColor = Color.WHITE;
		if (languageDir.equals("ja")) {
			scoreStyle.font = FontsManager.getInstance().getFont(8);
		} else {
			scoreStyle.font = FontsManager.getInstance().getFont(22);			
		}
		
		// Depends on Player1Label's width set above: offset = ScreenWidth - 215 + 100 + 40, so the
		// score box starts at ScreenWidth - 65 and ends 5 px from the right edge. With 480: x 415
		// to 475.
		offset = ScreenWidth - player1TurnIndicator.getWidth() + Player1Label.getWidth() + 40;
		P1ScoreLabel = new Label("",scoreStyle); 
		P1ScoreLabel.setBounds(10 + offset, 14, 60, 16);
		// 16 = right alignment
		P1ScoreLabel.setAlignment(16);
		P1ScoreLabel.setName("top_label_score1");
		stage.addActor(P1ScoreLabel);
		P2ScoreLabel = new Label("",scoreStyle); 
		P2ScoreLabel.setBounds(10 + offset, 44, 60, 16);
		P2ScoreLabel.setAlignment(16);
		P2ScoreLabel.setName("top_label_score2");
		stage.addActor(P2ScoreLabel);
	}

	private boolean tournamentSet = false;
	private void showTournamentIcon(boolean set) {
		Label.LabelStyle scoreStyle = new Label.LabelStyle();		
		scoreStyle.fontColor = Color.WHITE;
		if (languageDir.equals("ja")) {
			scoreStyle.font = FontsManager.getInstance().getFont(8);
		} else {
			scoreStyle.font = FontsManager.getInstance().getFont(18);			
		}
		Label tournamentLabel = new Label("",scoreStyle); 
		tournamentLabel.setBounds(0, 72, ScreenWidth, 16);
		// 1 = center alignment
		tournamentLabel.setAlignment(1);
		tournamentLabel.setName("tournament_label");		
		// Only the first call adds a label, and either branch sets tournamentSet. A later call
		// with set = true therefore never replaces an earlier rule-set label, and each call still
		// builds a label it may discard.
		if(set && !tournamentSet) {			
			tournamentLabel.setText(currentGame.getTournament_name());
			stage.addActor(tournamentLabel);
			tournamentSet = true;
		} else if(!set && !tournamentSet) {
			// Rule set 0 is the classic game, 1 the express one
			if(currentGame.getRule_set()==0) {
				tournamentLabel.setText("Classic");
			} else if(currentGame.getRule_set()==1) {
				tournamentLabel.setText("Xpress");
			}
			stage.addActor(tournamentLabel);
			tournamentSet = true;			
		}
	}
	
	private void CreateBottomMenu(){
		// Bottom Menu - Groupable
		bottomMenu = new Group();
		bottomMenu.setX(0);
		// Placing the menu at ScreenHeight - 177 means y grows downward on this stage. That is why
		// every texture region here is flipped vertically: so it draws upright.
		bottomMenu.setY(ScreenHeight-177);
		
		// Bottom Menu Background
		TextureRegion bottomBG = new TextureRegion(bottomTexture, 0, 335, 480, 177);
		bottomBG.flip(false, true);
		GameActor gaBottomBG = new GameActor(bottomBG);
		gaBottomBG.setName("bottom_bg");
		gaBottomBG.setBounds(0, 0, 480, 177);
		bottomMenu.addActor(gaBottomBG);
		bottomMenu.setHeight(gaBottomBG.getHeight());
		// Subtracts from the height set in CreateTopMenu, leaving the area ending 50 px below the
		// top of this menu. Calling this twice would shrink it again.
		getDropableArea().height = getDropableArea().height - gaBottomBG.getHeight();	
		
		Skin skin = new Skin();		
		
		// Return Button
		TextureRegion returnBtnRegion = new TextureRegion(bottomTexture, 163, 267, 71, 65);
		returnBtnRegion.flip(false, true);
		skin.add("returnBtn", returnBtnRegion)	;
		Button.ButtonStyle returnStyle = new Button.ButtonStyle();
		returnStyle.down = skin.newDrawable("returnBtn", .6f, .6f, .6f, 1);
		returnStyle.up = skin.getDrawable("returnBtn");		
		Button gaReturnButton = new Button(returnStyle);
		gaReturnButton.setName("bottom_btn_return");
		gaReturnButton.setBounds(218, 111, 71, 65);		
		gaReturnButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if(event.getPointer()<=0 
						&& !(numbersChipBank.areAllChipsOnBank() && operatorsChipBank.areAllChipsOnBank())) {
					SoundManager.getInstance().playSound("return_chip");
					numbersChipBank.bringBackAllChips();
					operatorsChipBank.bringBackAllChips();		
					refreshPlayButton();
				}
			}
		});
		// In the tutorial the return and pass buttons stay visible but cannot be touched.
		if(IS_TUTORIAL) gaReturnButton.setTouchable(Touchable.disabled);
		
		// Label Title Style
		Label.LabelStyle buttonNameStyle = new Label.LabelStyle();		
		buttonNameStyle.fontColor = Color.BLACK;
		if (languageDir.equals("ja")) {
			buttonNameStyle.font = FontsManager.getInstance().getFont(8);
		} else {
			buttonNameStyle.font = FontsManager.getInstance().getFont(16);			
		}		
		// Return Label Style
		Label returnLabel = new Label("",buttonNameStyle); 
		// With y growing downward, the label sits 30 px above the button's lower edge: 35 px down
		// on a 65 px button.
		returnLabel.setBounds(0, gaReturnButton.getHeight()-30, gaReturnButton.getWidth(), 20);
		returnLabel.setAlignment(1);
		returnLabel.setName("return_label");
		returnLabel.setText(lang.getString("return_btn"));
		gaReturnButton.addActor(returnLabel);
		bottomMenu.addActor(gaReturnButton);
		
		// Play Button
		TextureRegion playBtnRegion = new TextureRegion(bottomTexture, 237, 268, 111, 62);
		playBtnRegion.flip(false, true);
		skin.add("playBtn", playBtnRegion)	;
		Button.ButtonStyle playStyle = new Button.ButtonStyle();
		playStyle.down = skin.newDrawable("playBtn", .6f, .6f, .6f, 1);
		playStyle.up = skin.getDrawable("playBtn");		
		PlayButton = new Button(playStyle);
		PlayButton.setName("bottom_btn_play");
		// Play, pass and next-game buttons share the same bounds; visibility decides which one the
		// player sees. Pass starts visible, the other two hidden.
		PlayButton.setBounds(364, 18, 111, 65);		
		PlayButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if(event.getPointer()<=0) playClicked();
			}
		});
		PlayButton.setVisible(false);
		// Play Label Style
		Label playLabel = new Label("",buttonNameStyle); 
		playLabel.setBounds(0, PlayButton.getHeight()-30, PlayButton.getWidth(), 20);
		playLabel.setAlignment(1);
		playLabel.setName("play_label");
		playLabel.setText(lang.getString("play_btn"));
		PlayButton.addActor(playLabel);
		bottomMenu.addActor(PlayButton);
		
		// Pass Button
		TextureRegion passBtnRegion = new TextureRegion(bottomTexture, 351, 268, 111, 62);
		passBtnRegion.flip(false, true);
		skin.add("passBtn", passBtnRegion)	;
		Button.ButtonStyle passStyle = new Button.ButtonStyle();
		passStyle.down = skin.newDrawable("passBtn", .6f, .6f, .6f, 1);
		passStyle.up = skin.getDrawable("passBtn");		
		PassButton = new Button(passStyle);
		PassButton.setName("bottom_btn_pass");
		PassButton.setBounds(364, 18, 111, 65);		
		PassButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if(event.getPointer()<=0) passTurnClicked();
			}
		});
		if(IS_TUTORIAL) PassButton.setTouchable(Touchable.disabled);
		PassButton.setVisible(true);
		// Pass Label Style
		Label passLabel = new Label("",buttonNameStyle); 
		passLabel.setBounds(0, PassButton.getHeight()-30, PassButton.getWidth(), 20);
		passLabel.setAlignment(1);
		passLabel.setName("pass_label");
		passLabel.setText(lang.getString("pass_btn"));
		PassButton.addActor(passLabel);
		bottomMenu.addActor(PassButton);
		
		// NextGame Button
		TextureRegion nextBtnRegion = new TextureRegion(bottomTexture, 351, 198, 111, 62);
		nextBtnRegion.flip(false, true);
		skin.add("nextBtn", nextBtnRegion)	;
		Button.ButtonStyle nextStyle = new Button.ButtonStyle();
		nextStyle.down = skin.newDrawable("nextBtn", .6f, .6f, .6f, 1);
		nextStyle.up = skin.getDrawable("nextBtn");		
		NextGameButton = new Button(nextStyle);
		NextGameButton.setName("bottom_btn_next");
		NextGameButton.setBounds(364, 18, 111, 65);		
		NextGameButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if(event.getPointer()<=0) nextGameClicked();               
			}
		});
		NextGameButton.setVisible(false);
		// NextGame Label Style
		Label nextLabel = new Label("",buttonNameStyle); 
		nextLabel.setBounds(0, NextGameButton.getHeight()-30, NextGameButton.getWidth(), 20);
		nextLabel.setAlignment(1);
		nextLabel.setName("next_game_label");
		nextLabel.setText(lang.getString("next_game_btn"));
		NextGameButton.addActor(nextLabel);
		bottomMenu.addActor(NextGameButton);
		
		// Bottom Menu Label Title Style
		Label.LabelStyle labelStyle = new Label.LabelStyle();		
		labelStyle.fontColor = Color.WHITE;
		if (languageDir.equals("ja")) {
			labelStyle.font = FontsManager.getInstance().getFont(9);
		} else {
			labelStyle.font = FontsManager.getInstance().getFont(19);			
		}		
		// Turn Label
		TurnLabel = new Label("",labelStyle); 
		TurnLabel.setBounds(12, 85, 270, 18);
		TurnLabel.setAlignment(1);
		TurnLabel.setName("bottom_label_turn");
		bottomMenu.addActor(TurnLabel);
		
		// Bonus Random Button
		TextureRegion bonusBtnRegion = new TextureRegion(bottomTexture, 163, 175, 185, 85);
		bonusBtnRegion.flip(false, true);
		// The key repeats the top menu's "bonusBtn" but lives in a separate Skin instance, so the
		// two do not collide.
		skin.add("bonusBtn", bonusBtnRegion)	;
		Button.ButtonStyle bonusStyle = new Button.ButtonStyle();
		bonusStyle.down = skin.newDrawable("bonusBtn", .6f, .6f, .6f, 1);
		bonusStyle.up = skin.getDrawable("bonusBtn");		
		gaBonusRandomButton = new Button(bonusStyle);	
		gaBonusRandomButton.setName("bottom_btn_bonus");		
		gaBonusRandomButton.setBounds(293, 90, 182, 85);	
		// Starts untouchable, so its listener fires only after touchability is turned back on.
		gaBonusRandomButton.setTouchable(Touchable.disabled);
		gaBonusRandomButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if(event.getPointer()<=0) useRandomBonusClicked();
			}
		});
		// RandomBonus Label Style
		Label randomLabel = new Label("",buttonNameStyle); 
		// The random bonus label sits at the button's top edge, unlike the other button labels.
		randomLabel.setBounds(0, 0, gaBonusRandomButton.getWidth(), 20);
		randomLabel.setAlignment(1);
		randomLabel.setName("random_label");
		randomLabel.setText(lang.getString("random_bonus_btn"));
		gaBonusRandomButton.addActor(randomLabel);
		// BonusBar 
		TextureRegion bonusBarRegion = new TextureRegion(bonusButtonFXTexture, 2, 2, 163, 46);
		bonusBarRegion.flip(false, true);
		gaBonusBar = new GameActor(bonusBarRegion);
		gaBonusBar.setName("bottom_bonus_bar");
		gaBonusBar.setBounds(11, 25, 163, 46);		
		gaBonusRandomButton.addActor(gaBonusBar);
		
		bottomMenu.addActor(gaBonusRandomButton);		
		
		// Add bottom menu to Stage
		stage.addActor(bottomMenu);
	}

}
