/*
 * Builds the end-of-match dialog. It picks a result message, image and sound from the request
 * token, then stacks a header, the image, an optional tournament name, points and bonus lines, a
 * play-again button and a row of five icon buttons. Each element is placed further along y by
 * adding to a running offset. The constructor does all the work and, only for a recognised token,
 * ends by calling popMe and logging a match-end analytics event. Button clicks go to handler
 * methods called as members of this alert, and the share state is settled at the end from the
 * points and the current user.
 */
package com.quarotix.android.enumerados.enumeradosGame;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.Align;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.quarotix.android.enumerados.application.EnumeradosApp;
import com.quarotix.android.enumerados.utils.AppData;

/**
 * Builds on GameAlert, whose parentGame, requestToken, popMe and click handlers are used here.
 */
public class GameAlertFinishGame extends GameAlert {

    /**
     * Language code that picks font sizes; "ja" selects the 16 size for the tournament, points and
     * button labels.
     */
    private String languageDir = null;

    /**
     * Starts true and is cleared at the end of the constructor when there are no points to share
     * or the user has no Facebook link.
     */
    private boolean facebookAccount = true;

    /**
     * A non-null tournamentName and a positive bonusPoints each enlarge the dialog and add a line.
     * Points may be null, which is treated like zero.
     */
    public GameAlertFinishGame(EnumeradosGame parentGame, Texture alertsTexture, Texture topTexture,
                               Texture imageTexture, Integer points, int bonusPoints, String tournamentName, String requestToken,
                               String languageDir) {

        this.languageDir = languageDir;

        // Must be set before the token comparisons below; a null token makes equalsIgnoreCase
        // throw.
        this.requestToken = requestToken;
        this.parentGame = parentGame;

        String messageText = "";
        TextureRegion region;
        NinePatch backgroundpatch;
        GameActor background;
        GameActor backVeil;
        Skin skin;

        GameActor bgImage = null;

        // Fetched once here and used later as the play-again button's caption.
        String buttonText = LanguagesManager
                .getInstance()
                .getString("play_again");

        // Base size of the dialog. A tournament adds 30 and a bonus adds 26, so with both the
        // dialog is 397 x 531.
        float width = 397;
        float height = 475;


        if (tournamentName != null)
            height += 30;

        if (bonusPoints > 0)
            height += 26;

        this.setWidth(width);
        this.setHeight(height);


        float ScreenWidth = parentGame.getScreenWidth();
        float ScreenHeight = parentGame.getScreenHeight();

        // Centres the dialog; on an 800-wide screen x = (800 - 397) / 2 = 201.5.
        this.setX((ScreenWidth - width) / 2);
        this.setY((ScreenHeight - height) / 2);

        // add a backdrop veil covering the screen
        region = new TextureRegion(alertsTexture, 472, 0, 40, 40);
        backVeil = new GameActor(region);
        // Offsets are relative to the alert, which lies inside the screen. A veil that starts one
        // screen size to the left and below and spans three screens covers the whole screen
        // wherever the alert sits. Being added first, it draws under everything else.
        backVeil.setBounds(-ScreenWidth, -ScreenHeight, ScreenWidth * 3,
                ScreenHeight * 3);
        this.addActor(backVeil);

        // Each recognised token sets the message key and builds the same flipped image region.
        // Every case except the tournament one also plays a matching sound.
        if (this.requestToken.equalsIgnoreCase("finish_win")) {

            messageText = LanguagesManager.getInstance().getString(
                    "finish_you_win");

            region = new TextureRegion(imageTexture, 0, 0, 397, 366);
            region.flip(false, true);

            bgImage = new GameActor(region);

            this.addActor(bgImage);

            SoundManager.getInstance().playSound("win");

        } else if (this.requestToken.equalsIgnoreCase("finish_lose")) {

            messageText = LanguagesManager.getInstance().getString(
                    "finish_you_lose");

            region = new TextureRegion(imageTexture, 0, 0, 397, 366);
            region.flip(false, true);

            bgImage = new GameActor(region);

            SoundManager.getInstance().playSound("lose");

        } else if (this.requestToken.equalsIgnoreCase("finish_rival_gave_up")) {

            messageText = LanguagesManager.getInstance().getString(
                    "finish_rival_gave_up");

            region = new TextureRegion(imageTexture, 0, 0, 397, 366);
            region.flip(false, true);

            bgImage = new GameActor(region);

            SoundManager.getInstance().playSound("win");

        } else if (this.requestToken.equalsIgnoreCase("finish_you_gave_up")) {

            messageText = LanguagesManager.getInstance().getString(
                    "finish_you_gave_up");

            region = new TextureRegion(imageTexture, 0, 0, 397, 366);
            region.flip(false, true);

            bgImage = new GameActor(region);

            SoundManager.getInstance().playSound("lose");

        } else if (this.requestToken.equalsIgnoreCase("finish_draw")) {

            messageText = LanguagesManager.getInstance().getString(
                    "finish_draw");

            region = new TextureRegion(imageTexture, 0, 0, 397, 366);
            region.flip(false, true);

            bgImage = new GameActor(region);

            SoundManager.getInstance().playSound("draw");

        } else if (this.requestToken.equalsIgnoreCase("tournament_ended")) {

            messageText = LanguagesManager.getInstance().getString(
                    "warning_tournament_ended");

            region = new TextureRegion(imageTexture, 0, 0, 397, 366);
            region.flip(false, true);

            bgImage = new GameActor(region);

        } else
            return;

        // Reached only for the six tokens above. Any other token returns with just the veil added,
        // so popMe and the analytics call never run.
        region = new TextureRegion(alertsTexture, 4, 114, 442, 106);
        // Nine-patch with fixed 30-pixel borders, so the corners keep their shape when stretched
        // to the full dialog size.
        backgroundpatch = new NinePatch(region, 30, 30, 30, 30);
        background = new GameActor(backgroundpatch);
        background.setWidth(width);
        background.setHeight(height);
        background.setX(0);
        // Evaluates to 0, because the background was just given the full dialog height.
        background.setY(height - background.getHeight());
        this.addActor(background);

        // the label
        float currentLabelY = 0;
        Label.LabelStyle headerStyle = new Label.LabelStyle();
        headerStyle.fontColor = Color.DARK_GRAY;

        if (languageDir.equals("ja")) {
            headerStyle.font = FontsManager.getInstance().getFont(
                    24);
        } else {
            headerStyle.font = FontsManager.getInstance().getFont(
                    24);
        }
        Label headerLabel = new Label("", headerStyle);
        headerLabel.setWidth(width);
        // The header box is the font's cap height plus 50, leaving room around the centred,
        // wrapping message.
        headerLabel.setHeight(50 + headerStyle.font.getCapHeight());
        headerLabel.setX(0);
        headerLabel.setY(currentLabelY);
        headerLabel.setAlignment(Align.center);
        headerLabel.setText(messageText);
        headerLabel.setWrap(true);
        this.addActor(headerLabel);

        // The image is 189 x 174, centred at x = (397 - 189) / 2 = 104 and placed directly under
        // the header.
        bgImage.setBounds((width - 189) / 2, currentLabelY + headerLabel.getHeight(), 189, 174);

        this.addActor(bgImage);

        skin = new Skin();

        // Running y for the lines that follow: header height + 174 + an 18 gap.
        currentLabelY = headerLabel.getHeight() + bgImage.getHeight() + 18;

        if (tournamentName != null) {

            Label.LabelStyle tournamentStyle = new Label.LabelStyle();
            tournamentStyle.fontColor = Color.DARK_GRAY;

            // For Japanese the tournament name uses the 16 size instead of 24.
            if (languageDir.equals("ja")) {
                tournamentStyle.font = FontsManager.getInstance().getFont(
                        16);
            } else {
                tournamentStyle.font = FontsManager.getInstance().getFont(
                        24);
            }
            Label tournamentLabel = new Label("", tournamentStyle);
            tournamentLabel.setWidth(width);
            tournamentLabel.setHeight(tournamentStyle.font.getCapHeight());
            tournamentLabel.setX(0);
            tournamentLabel.setY(currentLabelY);
            tournamentLabel.setAlignment(Align.center);
            tournamentLabel.setText(tournamentName);

            this.addActor(tournamentLabel);

            // Adds a fixed 30, the same amount the dialog height grew by for a tournament.
            currentLabelY += 30;
        }

        // bonusY is set here even when offline, so the play-again button gets a position whether
        // or not the points lines are drawn.
        float bonusY = currentLabelY + 18;

        // The points and bonus lines appear only when the activity is not offline.
        if (!parentGame.getGameActivity().IS_OFF_LINE) {
            Label.LabelStyle pointsStyle = new Label.LabelStyle();
            pointsStyle.fontColor = Color.DARK_GRAY;

            if (languageDir.equals("ja")) {
                pointsStyle.font = FontsManager.getInstance().getFont(16);
            } else {
                pointsStyle.font = FontsManager.getInstance().getFont(24);
            }
            Label pointsLabel = new Label("", pointsStyle);
            pointsLabel.setWidth(width);
            pointsLabel.setHeight(pointsStyle.font.getCapHeight());
            pointsLabel.setX(0);
            pointsLabel.setY(currentLabelY);
            pointsLabel.setAlignment(Align.center);

            // The null test runs first, so points is never unboxed when null. For example, points
            // = -5 gives the lost text + "5" + the points suffix, while null or 0 gives the none
            // text.
            if (points != null && points != 0) {
                if (points < 0) {
                    messageText = LanguagesManager.getInstance().getString(
                            "finish_points_lost")
                            + Math.abs(points)
                            + LanguagesManager.getInstance().getString(
                            "finish_points_points");
                } else {
                    messageText = LanguagesManager.getInstance().getString(
                            "finish_points_earned")
                            + Math.abs(points)
                            + LanguagesManager.getInstance().getString(
                            "finish_points_points");
                }

            } else {
                messageText = LanguagesManager.getInstance().getString(
                        "finish_points_none");
            }
            pointsLabel.setText(messageText);

            this.addActor(pointsLabel);

            // The bonus line is shown only for a positive bonus, matching the 26 added to the
            // height.
            if (bonusPoints > 0) {
                messageText = LanguagesManager.getInstance().getString(
                        "finish_bonus_points")
                        + bonusPoints;


                // Reuses the header's style object and replaces its font, rather than creating a
                // new style.
                headerStyle.font = FontsManager.getInstance().getFont(
                        24);

                Label bonusPointsLabel = new Label(messageText, headerStyle);
                bonusPointsLabel.setWidth(width);
                bonusPointsLabel.setHeight(pointsStyle.font.getCapHeight());
                bonusPointsLabel.setX(0);
                // The label's height is added before it is positioned, so the line sits one label
                // height past the starting bonusY.
                bonusY += bonusPointsLabel.getHeight();
                bonusPointsLabel.setY(bonusY);
                bonusPointsLabel.setTouchable(Touchable.disabled);
                bonusPointsLabel.setAlignment(Align.center);

                this.addActor(bonusPointsLabel);


            }
        }

        // currentLabelY now anchors the icon row: bonusY + 18, to which the button height and 30
        // are added below.
        currentLabelY = bonusY + 18;

        Label.LabelStyle buttonlabelStyle = new Label.LabelStyle();
        buttonlabelStyle.fontColor = Color.WHITE;
        if (languageDir.equals("ja")) {
            buttonlabelStyle.font = FontsManager.getInstance().getFont(
                    16);
        } else {
            buttonlabelStyle.font = FontsManager.getInstance().getFont(
                    24);
        }

        // PLAY AGAIN
        region = new TextureRegion(alertsTexture, 5, 353, 353, 58);
        region.flip(false, true);

        // register the button art in a skin
        skin.add("playAgainButton", region);

        // create a button style
        Button.ButtonStyle playAgainStyle = new Button.ButtonStyle();

        // The pressed state tints the same art to 60% on each colour channel with full alpha, so
        // it darkens while held. Every button in this alert uses this pattern.
        playAgainStyle.down = skin.newDrawable("playAgainButton", 0.6f, 0.6f, 0.6f, 1f);
        playAgainStyle.up = skin.getDrawable("playAgainButton");

        // create the button actor
        final Button playAgainButton = new Button(playAgainStyle);
        playAgainButton.setName("play_again_button");
        playAgainButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                okClicked();
            }
        });

        // the label
        final Label playAgainLabel = new Label("", buttonlabelStyle);
        // The label is sized from the button before the button's bounds are set, so it relies on
        // the size the button already has from its style. Added as a child, it moves with the
        // button.
        playAgainLabel.setBounds(0, 0, playAgainButton.getWidth(),
                playAgainButton.getHeight());
        playAgainLabel.setAlignment(Align.center);
        playAgainLabel.setText(buttonText);

        playAgainButton.addActor(playAgainLabel);

        // Uses the region's 353 x 58 size, centred at x = (397 - 353) / 2 = 22 and placed 28 past
        // bonusY.
        playAgainButton.setBounds((width - region.getRegionWidth()) / 2,
                bonusY + 28, region.getRegionWidth(),
                region.getRegionHeight());

        this.addActor(playAgainButton);

        // FACEBOOK
        region = new TextureRegion(topTexture, 358, 14, 60, 57);
        region.flip(false, true);

        // register the button art in a skin
        skin.add("fbButton", region);

        // create a button style
        Button.ButtonStyle fbStyle = new Button.ButtonStyle();
        fbStyle.down = skin.newDrawable("fbButton", 0.6f, 0.6f, 0.6f, 1f);
        fbStyle.up = skin.getDrawable("fbButton");

        // create the button actor
        final Button fbButton = new Button(fbStyle);
        fbButton.setName("fb_button");
        fbButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                fbPublish();
            }
        });

        // All five icons share the y currentLabelY + 58 + 30. At x 18.5, 93.5, 168.5, 243.5 and
        // 318.5 they are 60 wide with 15-pixel gaps, leaving 18.5 on each side of the 397-wide
        // dialog.
        fbButton.setBounds(18.5f, currentLabelY + playAgainButton.getHeight()
                + 30, 60, 57);
        fbButton.setTouchable(Touchable.enabled);
        this.addActor(fbButton);

        // TWITTER
        region = new TextureRegion(topTexture, 424, 14, 60, 57);
        region.flip(false, true);

        // register the button art in a skin
        skin.add("twitterButton", region);

        // create a button style
        Button.ButtonStyle twitterStyle = new Button.ButtonStyle();
        twitterStyle.down = skin.newDrawable("twitterButton", 0.6f, 0.6f, 0.6f, 1f);
        twitterStyle.up = skin.getDrawable("twitterButton");

        // create the button actor
        final Button twitterButton = new Button(twitterStyle);
        twitterButton.setName("twitter_button");
        twitterButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                twitterPublish();
            }
        });

        twitterButton.setBounds(93.5f, currentLabelY
                + playAgainButton.getHeight() + 30, 60, 57);
        this.addActor(twitterButton);

        // RANKING
        region = new TextureRegion(topTexture, 291, 14, 60, 57);
        region.flip(false, true);

        // register the button art in a skin
        skin.add("rankingButton", region);

        // create a button style
        Button.ButtonStyle rankingStyle = new Button.ButtonStyle();
        rankingStyle.down = skin.newDrawable("rankingButton", 0.6f, 0.6f, 0.6f, 1f);
        rankingStyle.up = skin.getDrawable("rankingButton");

        // create the button actor
        final Button rankingButton = new Button(rankingStyle);
        rankingButton.setName("ranking_button");
        rankingButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                rankingClicked();
            }
        });

        rankingButton.setBounds(168.5f, currentLabelY
                + playAgainButton.getHeight() + 30, 60, 57);
        this.addActor(rankingButton);

        // STATS
        region = new TextureRegion(topTexture, 424, 77, 60, 57);
        region.flip(false, true);

        // register the button art in a skin
        skin.add("statsButton", region);

        // create a button style
        Button.ButtonStyle statsStyle = new Button.ButtonStyle();
        statsStyle.down = skin.newDrawable("statsButton", 0.6f, 0.6f, 0.6f, 1f);
        statsStyle.up = skin.getDrawable("statsButton");

        // create the button actor
        final Button statsButton = new Button(statsStyle);
        statsButton.setName("stats_button");
        statsButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                statsClicked();

            }
        });

        statsButton.setBounds(243.5f, currentLabelY
                + playAgainButton.getHeight() + 30, 60, 57);
        this.addActor(statsButton);

        // HOME
        region = new TextureRegion(topTexture, 13, 14, 60, 57);
        region.flip(false, true);

        // register the button art in a skin
        skin.add("homeButton", region);

        // create a button style
        Button.ButtonStyle homeStyle = new Button.ButtonStyle();
        homeStyle.down = skin.newDrawable("homeButton", 0.6f, 0.6f, 0.6f, 1f);
        homeStyle.up = skin.getDrawable("homeButton");

        // create the button actor
        final Button homeButton = new Button(homeStyle);
        homeButton.setName("home_button");
        homeButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                homeClicked();

            }
        });

        homeButton.setBounds(318.5f, currentLabelY
                + playAgainButton.getHeight() + 30, 60, 57);
        this.addActor(homeButton);

        // Sharing is turned off, both here and in the shared AppData flag, when there are no
        // points or the user has no Facebook link. The null test short-circuits before points is
        // unboxed.
        if (points == null || points == 0 || !AppData.user.hasFacebook()) {
            facebookAccount = false;
            AppData.share_game_facebook = false;
        } else {
            fbButton.setTouchable(Touchable.enabled);
            twitterButton.setTouchable(Touchable.enabled);

        }
        // Shown only after every child is added; the match end is tracked afterwards.
        this.popMe();

        mixPanelTrackEndGame();
    }

    /**
     * Logs a GameMatchEnd event with no properties through the Mixpanel instance for the
     * application context. It is called once, from the constructor, after popMe.
     */
    public void mixPanelTrackEndGame() {

        MixpanelAPI mixpanel = MixpanelAPI.getInstance(EnumeradosApp
                        .getAppContext(),
                "YOUR_MIXPANEL_TOKEN");
        mixpanel.track("GameMatchEnd", null);

    }

}
