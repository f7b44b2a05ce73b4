/*
 * Builds the popup shown when the rival launches a bonus, offering to answer it with a counter
 * bonus or to cancel. Its layout and sizes match GameAlertBonusAntidote. The difference is that
 * the text column holds only the title, the bonus type row and a single counter_attack_bonus row,
 * and the accept button is labelled with the bonus string. Everything is built in the constructor,
 * and both button listeners share one click flag. Each handler reports the token through
 * parentGame.rivalLaunchBonus before making its own parentGame call and removing the alert.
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

public class GameAlertBonusCounter extends GameAlert {
    /**
     * Shared by the cancel and bonus listeners. After the first accepted click it stays true, so
     * every later click on either button does nothing.
     */
    Boolean isAlreadyclicked = false;
    Texture alertsTexture = null;


    //dependiendo del idioma cambio el tamaño del texto.
    private String languageDir = null;

    /**
     * requestToken picks the title key and the type row and is passed back on either click.
     * languageDir is compared with equals, so it must be non-null.
     */
    public  GameAlertBonusCounter(EnumeradosGame parentGame, Texture alertsTexture, Texture bonusTexture, String requestToken, String languageDir){
    this.languageDir = languageDir;
        this.alertsTexture = alertsTexture;
        this.requestToken = requestToken;
        this.parentGame = parentGame;
        float screenOffset=14;
        float alertWidth = 436;
        float alertHeight= 225;
        setWidth(alertWidth);
        setHeight(alertHeight);
        float ScreenWidth = parentGame.getScreenWidth();
        float ScreenHeight = parentGame.getScreenHeight();
        // Centres horizontally and subtracts 14 from the centred y. An 800x480 screen gives x =
        // 182 and y = 127.5 - 14 = 113.5.
        setX( (ScreenWidth - alertWidth)/ 2);
        setY((ScreenHeight - alertHeight)/2 - screenOffset);

        //Oculto la ventana que hay detrás quitando transparencia.
        TextureRegion backVeilRegion = new TextureRegion(alertsTexture, 472, 0, 40, 40);
        GameActor backVeil = new GameActor(backVeilRegion);
        // Spanning from -1 to +2 screens around the alert's origin guarantees the whole screen is
        // covered for any alert position inside it.
        backVeil.setBounds(-ScreenWidth, -ScreenHeight, 3 * ScreenWidth, 3*ScreenHeight);
        addActor(backVeil);

        //Añado el fondo del alert
        TextureRegion region = new TextureRegion(alertsTexture, 5, 4, 442, 106);
        // The 30-unit borders keep the corners of the 442x106 region fixed while the centre
        // stretches to fill 436x225.
        NinePatch backgroundpatch = new NinePatch (region, 30, 30, 30, 30);
        GameActor background = new GameActor(backgroundpatch);
        background.setWidth(alertWidth);
        background.setHeight(alertHeight);
        background.setX(0);
        // The result is 0, since the background height equals alertHeight.
        background.setY((alertHeight - background.getHeight()));
        addActor(background);

        Skin skin = new Skin();

        //Estilo de las letras
        Label.LabelStyle headerStyle = new Label.LabelStyle();
        headerStyle.fontColor = Color.DARK_GRAY;

        // Japanese gets a smaller header font, 20 against 22.
        if (languageDir.equals("ja")) {
            headerStyle.font = FontsManager.getInstance().getFont(20);
        }
        else{
            headerStyle.font = FontsManager.getInstance().getFont(22);
        }


        // Añado el titulo del alert
        Label headerLabel = new Label("", headerStyle);
        headerLabel.setAlignment(Align.center);
        headerLabel.setWidth(alertWidth);
        headerLabel.setHeight(headerStyle.font.getCapHeight());

        // The sound and header text are applied during construction, ahead of popMe.
        SoundManager.getInstance().playSound("card_bad");
        headerLabel.setText(LanguagesManager.getInstance().getString("bonus_popup_header_rival"));

        headerLabel.setBounds(0, 0 + headerLabel.getHeight(), alertWidth, headerLabel.getHeight());
        addActor(headerLabel);

        //Añado el cuadro en el que aparecerá la imagen del regalo
        TextureRegion cardRegion = new TextureRegion(bonusTexture, 0, 0, 128, 128);
        cardRegion.flip(false,true);
        GameActor card = new GameActor(cardRegion);
        float margin = 20;
        // The frame is the 128x128 bonus image plus a 20 margin, 148 square at x = 15. The text
        // column and buttons start 35 to its right, at x = 183.
        card.setBounds(0 + margin - 5, 50 + headerLabel.getHeight(), cardRegion.getRegionWidth() +margin, cardRegion.getRegionHeight() +margin);

        addActor(card);

        //Orden de los botones
        float buttonHorizontalOffset = 35;
        float buttonsInitialX = 0 + card.getWidth() + buttonHorizontalOffset;
        //Estilo de las letras de los botones
        Label.LabelStyle buttonlabelStyle = new Label.LabelStyle();
        buttonlabelStyle.fontColor = Color.WHITE;

        if (languageDir.equals("ja")) {
            buttonlabelStyle.font = FontsManager.getInstance().getFont(16);
        }
        else{
            buttonlabelStyle.font = FontsManager.getInstance().getFont(18);
        }

        //Aladir título del popup
        Label titleLabel = new Label("", headerStyle);
        titleLabel.setAlignment(Align.center);
        titleLabel.setWidth(alertWidth);
        titleLabel.setHeight(headerStyle.font.getCapHeight());
        float initialY = headerLabel.getHeight() + 30 + titleLabel.getHeight();
        // The text column width is 436 - 148 - 35 - 10 = 243.
        float areaWidth = alertWidth - card.getWidth() - buttonHorizontalOffset - 10;
        String titleString;
        // The key is built from the token, so SUPER_BLOQUEO looks up SUPER_BLOQUEO_TITLE.
        titleString=LanguagesManager.getInstance().getString(requestToken +"_TITLE");
        titleLabel.setText(titleString);
        titleLabel.setBounds(0 + card.getWidth() + buttonHorizontalOffset, initialY, areaWidth, titleLabel.getHeight());
        addActor(titleLabel);
        //Añado los títulos a cada uno de los bonus

        //cambio el tamaño de la letra para textos en Japonés
        if (languageDir.equals("ja")) {
            // Changing the font on the shared headerStyle before creating the next labels gives
            // the message rows the smaller 12 or 16 size.
            headerStyle.font = FontsManager.getInstance().getFont(12);
        }
        else{
            headerStyle.font = FontsManager.getInstance().getFont(16);
        }
        Label rivalBonusLabel = new Label("", headerStyle);
        rivalBonusLabel.setAlignment(Align.center);
        rivalBonusLabel.setWidth(alertWidth);
        rivalBonusLabel.setHeight(headerStyle.font.getCapHeight());
        // A result of 1 picks attack_bonus, 2 deffense_bonus, and 3 utility_bonus. TIEMPO_LIMITE,
        // for instance, yields attack_bonus.
        if(isAttack(requestToken)==1){
            titleString=LanguagesManager.getInstance().getString("attack_bonus");
        }
        else if (isAttack(requestToken)==2){
            titleString=LanguagesManager.getInstance().getString("deffense_bonus");
        }
        else{
            titleString=LanguagesManager.getInstance().getString("utility_bonus");
        }
        rivalBonusLabel.setText(titleString);

        rivalBonusLabel.setBounds(0 + card.getWidth() + buttonHorizontalOffset, titleLabel.getHeight() + initialY + 10, areaWidth, rivalBonusLabel.getHeight());
        addActor(rivalBonusLabel);
        Label ownerBonusLabel = new Label("", headerStyle);
        ownerBonusLabel.setAlignment(Align.center);
        ownerBonusLabel.setWidth(alertWidth);
        ownerBonusLabel.setHeight(headerStyle.font.getCapHeight());

        titleString=LanguagesManager.getInstance().getString("counter_attack_bonus");
        ownerBonusLabel.setText(titleString);
        // This row sits below the type row: title height + initialY + 10 + the type row's height +
        // another 10.
        ownerBonusLabel.setBounds(0 + card.getWidth() + buttonHorizontalOffset, titleLabel.getHeight() + initialY + 10 + rivalBonusLabel.getHeight() + 10, areaWidth, ownerBonusLabel.getHeight());
        addActor(ownerBonusLabel);

        //Añado el botón de cancel
        TextureRegion cancelButtonRegion = new TextureRegion(alertsTexture, 183, 418, 175, 58);
        cancelButtonRegion.flip(false, true);
        skin.add("cancelButton", cancelButtonRegion);
        Button.ButtonStyle cancelStyle = new Button.ButtonStyle();
        // The pressed look reuses the same region tinted to 60% brightness.
        cancelStyle.down = skin.newDrawable("cancelButton", 0.6f, 0.6f, 0.6f, 1f);
        cancelStyle.up = skin.getDrawable("cancelButton");
        // Each button is (243 - 20) / 2 = 111.5 wide. Cancel sits at x = 183 and the bonus button
        // at 304.5, ending at 416 within the 436 alert.
        float widthButton = (areaWidth - 20 ) / 2 ;
        Button cancelButton = new Button(cancelStyle);
        cancelButton.setName("cancel_button");
        // The y value aligns the button's far edge with the card's: card.y + 148 - 58.
        cancelButton.setBounds(buttonsInitialX, (card.getY() + card.getHeight()) - cancelButtonRegion.getRegionHeight(),
                widthButton,
                cancelButtonRegion.getRegionHeight());
        cancelButton.addListener(new ClickListener() {        // Define listener for cancel button.
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Test and set happen together, so whichever button is clicked first is the only
                // one that acts.
                synchronized (isAlreadyclicked) {
                    if (!isAlreadyclicked) {
                        isAlreadyclicked = true;
                        cancelBonusClicked();
                    }
                }
            }
        });
        Label cancelLabel = new Label("",  buttonlabelStyle);
        cancelLabel.setBounds(0,0, cancelButton.getWidth(), cancelButton.getHeight());
        cancelLabel.setAlignment(Align.center);
        titleString = LanguagesManager.getInstance().getString("cancel");
        cancelLabel.setText(titleString);
        cancelButton.addActor(cancelLabel);
        addActor(cancelButton);

        //Añado el botón de ok
        TextureRegion okButtonRegion = new TextureRegion(alertsTexture, 5, 418, 175, 58);
        okButtonRegion.flip(false, true);
        skin.add("okButton", okButtonRegion);
        Button.ButtonStyle okStyle = new Button.ButtonStyle();
        okStyle.down = skin.newDrawable("okButton", 0.6f, 0.6f, 0.6f, 1f);
        okStyle.up = skin.getDrawable("okButton");
        Button okButton = new Button(okStyle);
        okButton.setName("ok_button");
        okButton.setBounds(buttonsInitialX + cancelButton.getWidth()+ 10, (card.getY() + card.getHeight()) - cancelButtonRegion.getRegionHeight(),
                widthButton, okButtonRegion.getRegionHeight());
        // This fires during construction, before any click. A token equal to tiempo_limite in any
        // letter case calls parentGame.bonusTimeAttack at once.
        if (requestToken.equalsIgnoreCase("tiempo_limite")){
            parentGame.bonusTimeAttack();
        }
        okButton.addListener(new ClickListener() {        // Define listener for ok button.
            @Override
            public void clicked(InputEvent event, float x, float y) {
                synchronized (isAlreadyclicked) {
                    if (!isAlreadyclicked) {
                        isAlreadyclicked = true;
                        openBonus();
                    }
                }
            }
        });
        Label okLabel = new Label("",  buttonlabelStyle);
        okLabel.setBounds(0,0, okButton.getWidth(), okButton.getHeight());
        okLabel.setAlignment(Align.center);
        titleString=LanguagesManager.getInstance().getString("bonus");
        okLabel.setText(titleString);
        okButton.addActor(okLabel);
        addActor(okButton);

        //Muestro la ventana.
        popMe();
    }

    /**
     * This is the accept path. It reports the rival's bonus, calls parentGame.counterBonusClicked,
     * and detaches the alert so no further clicks reach it.
     */
    private void openBonus(){
        parentGame.rivalLaunchBonus(requestToken);
        parentGame.counterBonusClicked();
        this.remove();
    }

    //Comprueba si es un regalo ofensivo, defensivo o de utilidad.
    private int isAttack(String token){
        // Tokens are compared exactly: the four listed give 1, ANTIDOTO gives 2, and anything else
        // gives 3.
        if (token.equals("TIEMPO_LIMITE") || token.equals("DESTRUIR_ULTIMA_JUGADA") || token.equals("SUPER_BLOQUEO") || token.equals("ROBAR_PUNTOS")) {
            return 1;
        }
        else{
            if (token.equals("ANTIDOTO")) {
                return 2;
            }
            else{
                return 3;
            }
        }
    }

    /**
     * This is the cancel path. It makes the same rivalLaunchBonus call as the bonus button, then
     * calls parentGame.onAlertBonusCancel and removes the alert.
     */
    protected void cancelBonusClicked() {
        parentGame.rivalLaunchBonus(requestToken);
        parentGame.onAlertBonusCancel();
        this.remove();
    }

}
