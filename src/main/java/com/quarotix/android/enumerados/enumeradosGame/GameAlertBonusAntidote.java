/*
 * Builds a modal popup that appears when the rival launches a bonus, and lets the player either
 * spend an antidote on it or cancel. The constructor does all the work in one pass. It sizes and
 * centres the alert, lays down a screen-covering veil and a nine-patch background, and stacks the
 * header, the bonus image, and the localized title, type and message rows. It then adds two
 * buttons whose listeners share one click flag. Either button first reports the token through
 * parentGame.rivalLaunchBonus, then makes its own parentGame call and removes the alert.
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

public class GameAlertBonusAntidote extends GameAlert {
    /**
     * Both button listeners read and set this one flag, so only the first click on either button
     * acts. It is never reset, so every later click on cancel or antidote is ignored.
     */
    Boolean isAlreadyclicked = false;
    Texture alertsTexture = null;
    //dependiendo del idioma cambio el tamaño del texto.
    private String languageDir = null;


    /**
     * requestToken picks the title key (requestToken + "_TITLE") and the type row, and is handed
     * back to parentGame on either click. languageDir must be non-null because it is compared with
     * equals.
     */
    public GameAlertBonusAntidote(EnumeradosGame parentGame, Texture alertsTexture, Texture bonusTexture, String requestToken, String languageDir){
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
        // Centres the alert horizontally and subtracts 14 from the centred y. On an 800x480 screen
        // this gives x = (800 - 436) / 2 = 182 and y = (480 - 225) / 2 - 14 = 113.5.
        setX( (ScreenWidth - alertWidth)/ 2);
        setY((ScreenHeight - alertHeight)/2 - screenOffset);
        //Quito la  transparencia a la ventana que está detrás del alert.
        TextureRegion backVeilRegion = new TextureRegion(alertsTexture, 472, 0, 40, 40);
        GameActor backVeil = new GameActor(backVeilRegion);
        // Measured from the alert's own origin, the veil runs from minus one screen to two screens
        // past it, so it covers the whole screen wherever the alert sits. With x = 182 on an
        // 800-wide screen it spans -618 to 1782 in screen terms.
        backVeil.setBounds(-ScreenWidth, -ScreenHeight, 3 * ScreenWidth, 3*ScreenHeight);
        addActor(backVeil);

        //Añado el fondo del alert
        TextureRegion region = new TextureRegion(alertsTexture, 5, 4, 442, 106);
        // The 30-unit borders keep the corners of the 442x106 region unscaled while its middle
        // stretches to 436x225.
        NinePatch backgroundpatch = new NinePatch (region, 30, 30, 30, 30);
        GameActor background = new GameActor(backgroundpatch);
        background.setWidth(alertWidth);
        background.setHeight(alertHeight);
        background.setX(0);
        // Evaluates to 0 because the background height was just set to alertHeight.
        background.setY((alertHeight - background.getHeight()));
        addActor(background);

        Skin skin = new Skin();

        //Estilo de las letras
        Label.LabelStyle headerStyle = new Label.LabelStyle();
        headerStyle.fontColor = Color.DARK_GRAY;

        // Japanese text uses a font two sizes smaller here (20 instead of 22). The button font
        // below follows the same rule (16 instead of 18).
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
        // Each row's height is the font's cap height, so the vertical spacing of every row below
        // depends on the font chosen above.
        headerLabel.setHeight(headerStyle.font.getCapHeight());

        // The sound plays and the header text is set while the alert is being built, before popMe
        // shows it.
        SoundManager.getInstance().playSound("card_bad");
        headerLabel.setText(LanguagesManager.getInstance().getString("bonus_popup_header_rival"));

        headerLabel.setBounds(0, 0 + headerLabel.getHeight(), alertWidth, headerLabel.getHeight());
        addActor(headerLabel);

        //Añado el cuadro que contendr[a la imagen del bonus
        TextureRegion cardRegion = new TextureRegion(bonusTexture, 0, 0, 128, 128);
        // The bonus image is the top-left 128x128 of bonusTexture, flipped on the y axis the same
        // way as the button regions below.
        cardRegion.flip(false,true);
        GameActor card = new GameActor(cardRegion);
        float margin = 20;
        // The card sits at x = 15 with size 148x148 (the 128 region plus the 20 margin). Its width
        // and position drive the text column and the button placement.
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

        //Añado el titulo del popup
        Label titleLabel = new Label("", headerStyle);
        titleLabel.setAlignment(Align.center);
        titleLabel.setWidth(alertWidth);
        titleLabel.setHeight(headerStyle.font.getCapHeight());
        float initialY = headerLabel.getHeight() + 30 + titleLabel.getHeight();
        // The text column lies to the right of the card: it is 436 - 148 - 35 - 10 = 243 wide and
        // starts at x = 148 + 35 = 183.
        float areaWidth = alertWidth - card.getWidth() - buttonHorizontalOffset - 10;
        String titleString;
        // The key comes from the token, so ANTIDOTO looks up ANTIDOTO_TITLE.
        titleString=LanguagesManager.getInstance().getString(requestToken +"_TITLE");
        titleLabel.setText(titleString);
        titleLabel.setBounds(0 + card.getWidth() + buttonHorizontalOffset, initialY, areaWidth, titleLabel.getHeight());
        addActor(titleLabel);
        //Añado los titulos correspondientes a cada bonus

        //cambio el tamaño de la fuente para los mensajes si estamos en Japonés.
        if (languageDir.equals("ja")) {
            // The font is swapped on the shared headerStyle before the next labels are created, so
            // the message rows use 12 (Japanese) or 16.
            headerStyle.font = FontsManager.getInstance().getFont(12);
        }
        else{
            headerStyle.font = FontsManager.getInstance().getFont(16);
        }
        //mesange de tipo de regalo (ofensivo, defensivo o utilidad)
        Label rivalBonusLabel = new Label("", headerStyle);
        rivalBonusLabel.setAlignment(Align.center);
        rivalBonusLabel.setWidth(alertWidth);
        rivalBonusLabel.setHeight(headerStyle.font.getCapHeight());
        // isAttack may be evaluated twice. A result of 1 shows attack_bonus, 2 shows
        // deffense_bonus, and anything else shows utility_bonus. ROBAR_PUNTOS, for example, shows
        // the attack_bonus string.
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

        // Rows stack in y from initialY, each one past the heights of the rows before it plus 10
        // per gap. The type row is at title + 10, the counter row at title + 20 + type, and the
        // defense row at title + 30 + type + its own height.
        rivalBonusLabel.setBounds(0 + card.getWidth() + buttonHorizontalOffset, titleLabel.getHeight() + initialY + 10, areaWidth, rivalBonusLabel.getHeight());
        addActor(rivalBonusLabel);
        Label ownerBonusLabel = new Label("", headerStyle);
        ownerBonusLabel.setAlignment(Align.center);
        ownerBonusLabel.setWidth(alertWidth);
        ownerBonusLabel.setHeight(headerStyle.font.getCapHeight());

        titleString=LanguagesManager.getInstance().getString("counter_attack_antidote");
        ownerBonusLabel.setText(titleString);
        ownerBonusLabel.setBounds(0 + card.getWidth() + buttonHorizontalOffset, titleLabel.getHeight() + initialY + 20 + rivalBonusLabel.getHeight(), areaWidth, ownerBonusLabel.getHeight());
        addActor(ownerBonusLabel);

        //Mención del contenido del paquete de regalo
        Label defenseBonusLabel = new Label("", headerStyle);
        defenseBonusLabel.setAlignment(Align.center);
        defenseBonusLabel.setWidth(alertWidth);
        defenseBonusLabel.setHeight(headerStyle.font.getCapHeight());
        titleString=LanguagesManager.getInstance().getString("defense_bonus");
        defenseBonusLabel.setText(titleString);
        defenseBonusLabel.setBounds(0 + card.getWidth() + buttonHorizontalOffset, titleLabel.getHeight() + initialY + 30 + rivalBonusLabel.getHeight() + defenseBonusLabel.getHeight(), areaWidth, defenseBonusLabel.getHeight());
        addActor(defenseBonusLabel);

        //Añado el botón de cancel
        TextureRegion cancelButtonRegion = new TextureRegion(alertsTexture, 183, 418, 175, 58);
        cancelButtonRegion.flip(false, true);
        skin.add("cancelButton", cancelButtonRegion);
        Button.ButtonStyle cancelStyle = new Button.ButtonStyle();
        // The pressed state is the same region tinted to 60% brightness, so the button darkens
        // while held.
        cancelStyle.down = skin.newDrawable("cancelButton", 0.6f, 0.6f, 0.6f, 1f);
        cancelStyle.up = skin.getDrawable("cancelButton");
        // Two buttons and a 10-unit gap share areaWidth minus 20, giving (243 - 20) / 2 = 111.5
        // each. Cancel starts at 183 and ok at 183 + 111.5 + 10 = 304.5, so ok ends at 416, inside
        // the 436-wide alert.
        float widthButton = (areaWidth - 20 ) / 2 ;
        Button cancelButton = new Button(cancelStyle);
        cancelButton.setName("cancel_button");
        // The y value lines up the button's far edge with the card's far edge: card.y + 148 - 58.
        cancelButton.setBounds(buttonsInitialX, (card.getY() + card.getHeight()) - cancelButtonRegion.getRegionHeight(),
                widthButton,
                cancelButtonRegion.getRegionHeight());
        cancelButton.addListener(new ClickListener() {        // Define listener for cancel button.
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Checking and setting the flag in one step means the first click on either button
                // wins.
                synchronized (isAlreadyclicked) {
                    if (!isAlreadyclicked) {
                        isAlreadyclicked = true;
                        cancelBonusClicked();
                    }
                }
            }
        });
        Label cancelLabel = new Label("",  buttonlabelStyle);
        // The label fills the button in the button's own coordinates and centres its text.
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
        // This runs at construction, not on click. Any letter case of tiempo_limite calls
        // parentGame.bonusTimeAttack as the alert is built, whichever button is pressed later.
        if (requestToken.equalsIgnoreCase("tiempo_limite")){
            parentGame.bonusTimeAttack();
        }
        okButton.addListener(new ClickListener() {        // Define listener for ok button.
            @Override
            public void clicked(InputEvent event, float x, float y) {
                synchronized (isAlreadyclicked) {
                    if (!isAlreadyclicked) {
                        isAlreadyclicked = true;
                        useAntidote();
                    }
                }
            }
        });
        Label okLabel = new Label("",  buttonlabelStyle);
        okLabel.setBounds(0,0, okButton.getWidth(), okButton.getHeight());
        okLabel.setAlignment(Align.center);
        titleString=LanguagesManager.getInstance().getString("antidote");
        okLabel.setText(titleString);
        okButton.addActor(okLabel);
        addActor(okButton);

        //Muestro la ventana del alert.
        popMe();
    }

    /**
     * This is the accept path. It reports the rival's bonus with the same token the cancel path
     * uses, calls parentGame.useAntidote, then detaches the alert.
     */
    private void useAntidote(){
        parentGame.rivalLaunchBonus(requestToken);
        parentGame.useAntidote();
        this.remove();
    }

    // Comprueba si es un bonus ofensivo, utilidad o defensivo.
    private int isAttack(String token){
        // Tokens are matched exactly. TIEMPO_LIMITE, DESTRUIR_ULTIMA_JUGADA, SUPER_BLOQUEO and
        // ROBAR_PUNTOS give 1, ANTIDOTO gives 2, and any other token, an empty one included, gives
        // 3.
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
     * This is the decline path. It makes the same rivalLaunchBonus call as the accept path, then
     * calls parentGame.onAlertBonusCancel and removes the alert.
     */
    protected void cancelBonusClicked() {
        parentGame.rivalLaunchBonus(requestToken);
        parentGame.onAlertBonusCancel();
        this.remove();
    }

}
