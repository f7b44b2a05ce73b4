/*
 * Shows a modal invitation prompt over a screen-wide veil, with accept, reject and cancel buttons
 * stacked in a centred column. Everything is laid out in the constructor, which ends with popMe,
 * so the alert shows only once fully built. Each button forwards to a matching handler on the
 * parent game. Accept and reject also detach the alert, while cancel does not remove it here.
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

public class GameAlertInvitation extends GameAlert {

    /**
     * Language code; "ja" picks the 16 font size for the header and button captions, and other
     * languages get 24.
     */
    private String languageDir = null;

    public GameAlertInvitation(final EnumeradosGame parentGame, Texture alertsTexture, String languageDir) {

        this.parentGame = parentGame;
        this.languageDir = languageDir;

        TextureRegion region;
        NinePatch backgroundpatch;
        GameActor background;
        GameActor backVeil;
        Skin skin;
        // Running y for the button column. Each 58-high button adds 74 (its height plus a 16 gap),
        // giving 95, 169 and 243.
        float nextButtonY = 95;

        float width = 450;
        float height = 350;

        this.setWidth(width);
        this.setHeight(height);

        float ScreenWidth = parentGame.getScreenWidth();
        float ScreenHeight = parentGame.getScreenHeight();

        // Centres the 450 x 350 dialog; for example, on a 720 x 1280 screen its origin is (135,
        // 465).
        this.setX((ScreenWidth - width) / 2);
        this.setY((ScreenHeight - height) / 2);

        // add a backdrop veil covering the screen
        region = new TextureRegion(alertsTexture, 472, 0, 40, 40);
        backVeil = new GameActor(region);
        // Starts one screen size to the left and below and spans three, so it covers the whole
        // screen behind the alert; being added first, it draws under the rest.
        backVeil.setBounds(-ScreenWidth, -ScreenHeight, ScreenWidth * 3,
                ScreenHeight * 3);
        this.addActor(backVeil);

        // background
        region = new TextureRegion(alertsTexture, 4, 3, 442, 106);
        // Same 30-pixel nine-patch borders as the background, stretched to the full 450 x 350.
        backgroundpatch = new NinePatch(region, 30, 30, 30, 30);
        background = new GameActor(backgroundpatch);
        background.setX(0);
        background.setY(0);
        background.setWidth(this.getWidth());
        background.setHeight(this.getHeight());
        this.addActor(background);

        skin = new Skin();

        // the label
        Label.LabelStyle headerStyle = new Label.LabelStyle();
        headerStyle.fontColor = Color.DARK_GRAY;

        if (languageDir.equals("ja")) {
            headerStyle.font = FontsManager.getInstance().getFont(
                    16);
        } else {
            headerStyle.font = FontsManager.getInstance().getFont(
                    24);
        }

        Label headerLabel = new Label("", headerStyle);
        // The header takes the top band: full width, with a height of cap height plus 50.
        headerLabel.setBounds(0, 0, this.getWidth(),
                50 + headerStyle.font.getCapHeight());
        headerLabel.setAlignment(Align.center);
        headerLabel.setText(LanguagesManager.getInstance().getString(
                "warning_invitation"));
        this.addActor(headerLabel);

        Label.LabelStyle buttonlabelStyle = new Label.LabelStyle();
        buttonlabelStyle.fontColor = Color.WHITE;
        if (languageDir.equals("ja")) {
            buttonlabelStyle.font = FontsManager.getInstance().getFont(
                    16);
        } else {
            buttonlabelStyle.font = FontsManager.getInstance().getFont(
                    24);
        }

        // NORMAL BUTTON
        region = new TextureRegion(alertsTexture, 5, 418, 175, 58);
        region.flip(false, true);

        // register the button art in a skin
        skin.add("normalButton", region);

        // create a button style
        Button.ButtonStyle normalStyle = new Button.ButtonStyle();

        // Darker pressed state via a 60% tint. Accept and reject share this style and art.
        normalStyle.down = skin.newDrawable("normalButton", 0.6f, 0.6f, 0.6f, 1f);
        normalStyle.up = skin.getDrawable("normalButton");

        final Button acceptButton = new Button(normalStyle);
        acceptButton.setName("accept_button");
        // Centred: x = (450 - 175) / 2 = 137.5.
        acceptButton.setBounds((width - region.getRegionWidth()) / 2,
                nextButtonY, region.getRegionWidth(), region.getRegionHeight());
        acceptButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                acceptClicked();
            }
        });

        // the label
        final Label acceptLabel = new Label("", buttonlabelStyle);
        acceptLabel.setBounds(0, 0, acceptButton.getWidth(),
                acceptButton.getHeight());
        acceptLabel.setAlignment(Align.center);
        acceptLabel.setText(LanguagesManager.getInstance().getString("accept"));
        acceptButton.addActor(acceptLabel);

        this.addActor(acceptButton);

        // Moves past this 58-high button plus a 16 gap, so 95 becomes 169.
        nextButtonY += region.getRegionHeight() + 16;

        // Same art and style as accept; only the caption and the handler differ.
        final Button rejectButton = new Button(normalStyle);
        rejectButton.setName("reject_button");
        rejectButton.setBounds((width - region.getRegionWidth()) / 2,
                nextButtonY, region.getRegionWidth(), region.getRegionHeight());
        rejectButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                rejectClicked();
            }
        });

        // the label
        final Label rejectLabel = new Label("", buttonlabelStyle);
        rejectLabel.setBounds(0, 0, rejectButton.getWidth(),
                rejectButton.getHeight());
        rejectLabel.setAlignment(Align.center);
        rejectLabel.setText(LanguagesManager.getInstance().getString("reject"));
        rejectButton.addActor(rejectLabel);

        this.addActor(rejectButton);

        // 169 becomes 243 for the cancel button.
        nextButtonY += region.getRegionHeight() + 16;

        // CANCEL BUTTON
        region = new TextureRegion(alertsTexture, 183, 418, 175, 58);
        region.flip(false, true);

        // register the button art in a skin
        skin.add("cancelButton", region);

        // create a button style
        Button.ButtonStyle cancelStyle = new Button.ButtonStyle();

        cancelStyle.down = skin.newDrawable("cancelButton", 0.6f, 0.6f, 0.6f, 1f);
        cancelStyle.up = skin.getDrawable("cancelButton");

        final Button cancelButton = new Button(cancelStyle);
        cancelButton.setName("cancel_button");
        cancelButton.setBounds((width - region.getRegionWidth()) / 2,
                nextButtonY, region.getRegionWidth(), region.getRegionHeight());
        cancelButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                cancelInviteClicked();
            }
        });

        // the label
        final Label cancelLabel = new Label("", buttonlabelStyle);
        cancelLabel.setBounds(0, 0, cancelButton.getWidth(),
                cancelButton.getHeight());
        cancelLabel.setAlignment(Align.center);
        cancelLabel.setText(LanguagesManager.getInstance().getString("cancel"));
        cancelButton.addActor(cancelLabel);

        this.addActor(cancelButton);

        this.popMe();
    }

    /**
     * Notifies the parent game, then detaches the alert, so it stops drawing and taking input.
     */
    protected void acceptClicked() {
        parentGame.onInvitationAccept();
        this.remove();
    }

    /**
     * Same order as accept: notify the parent game, then remove the alert.
     */
    protected void rejectClicked() {
        parentGame.onInvitationReject();
        this.remove();
    }

    /**
     * Notifies the parent but, unlike the other two handlers, does not remove the alert here.
     */
    protected void cancelInviteClicked() {
        this.parentGame.onInvitationCancel();
    }
}
