package com.quarotix.android.enumerados.enumeradosGame;
import android.util.Log;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Array;
import com.google.gson.Gson;
import com.quarotix.android.enumerados.activities.GameActivity;
import com.quarotix.android.enumerados.entity.Game;
import java.util.HashMap;

public class EnumeradosGame implements ApplicationListener {

    public LanguagesManager lang;
    public SoundManager sounds;

    public static final int FACEBOOK = 0;
    public static final int TWITTER = 1;

    private boolean IS_OFF_LINE = false;
    private boolean IS_TUTORIAL = false;
    private int tutorialSteps = 0;

    private boolean pauseGame = false;
    private boolean disposed = false;

    private GameActivity gameActivity;

    private int FILLED_LINE_BONUS;
    private int USED_ALL_CHIPS_BONUS;
    private int NUMBER_TURNS;
    private static int MIN_POINTS_TO_STEAL = 10;
    private static int MAX_POINTS_TO_STEAL = 19;

    private boolean tournamentSet = false;

    private Game currentGame, newGame = null;

    private Boolean iAmOwner = false;

    private int myID = 0, currentTurnID = 0;

    private int currentChatIcon = 0;

    private int currentMoveScore = 0;

    /**
     * Keeps n within [min, max]: clamp(5, 0, 3) gives 3 and clamp(-1, 0, 3) gives 0. If min is
     * greater than max, min always wins.
     */
    public static float clamp(float n,float min, float max) { return Math.max(Math.min(n,max),min); }

    /**
     * Uses rules set 0 when no version is given.
     */
    public EnumeradosGame(){
        initGameRules(0);
    }

    public EnumeradosGame(int rulesVersion){
        initGameRules(rulesVersion);
    }

    /**
     * GameRulesManager is a shared singleton, so this also changes the rules seen by every other
     * reader. The three bonus values are copied once here and will not follow a later setRulesSet
     * call.
     */
    private void initGameRules(int rules_version){
        GameRulesManager.INSTANCE.setRulesSet(rules_version);
        USED_ALL_CHIPS_BONUS = GameRulesManager.INSTANCE.getRuleSet().used_all_chips_bonus;
        FILLED_LINE_BONUS = GameRulesManager.INSTANCE.getRuleSet().filled_line_bonus;
        NUMBER_TURNS = GameRulesManager.INSTANCE.getRuleSet().number_turns;
    }


    private OrthographicCamera camera;
    private SpriteBatch batch;
    private ShapeRenderer shapeRenderer;
    private Rectangle gameViewPort;

    private float ScreenWidth, ScreenHeight, OptimalScreenHeight;

    // the stage gives us events and manages the structure of nested objects
    // (like a tree, but with 2 dimensions instead of 1)
    private Stage stage;

    // textures
    private Texture boardTexture;
    private Texture topTexture;
    private Texture bottomTexture;
    private Texture chipsTexture;
    private Texture chipFX1Texture, chipFX2Texture, chipFX3Texture, chipFX4Texture, chipFX6Texture;
    private Texture chipFillTexture;
    private Texture countersTexture;
    private Texture alertsTexture;
    private Texture bonusFXTexture;
    private Texture randomBonusTexture;
    private Texture bonusButtonFXTexture;
    private HashMap<String, Texture> bonusTextures = new HashMap<String, Texture>();
    private Texture chatEmoticonsTexture, chatPanelTexture;
    private Texture winTexture, loseTexture, drawTexture;

    private Label P1ScoreLabel, P2ScoreLabel, TurnLabel, Player1Label, Player2Label;
    private Button PassButton, NextGameButton, PlayButton;

    private Group cardsNumberIcon;
    private Label cardsNumberLabel;

    // game counters
    private GameCounter gameCounter;

    // scene2d actor groups
    private Group gameBoardRoot, bottomMenu, chatGroup;

    // cells and chips regions
    private Array<TextureRegion> cellsRegions = new Array<TextureRegion>();
    private Array<TextureRegion> chipsRegions = new Array<TextureRegion>();

    private GameActor gaBonusBar, moveMarquee, chatButtonIcon, gaTopBG,
            plusLock, minusLock, notificationIcon,
            player1TurnIndicator, player2TurnIndicator;

    private GameBoard currentGameBoard;

    private float minimumError = 0.0000001f;

    private Button gaAbandonBtn, gaBonusShopBtn, gaBonusRandomButton, gaChatBtn;

    private int gameBoardMargin = 21;

    // when we pinch or drag the board...
    private float preZoomScale = 1f;
    private Vector2 preZoomPosition = new Vector2(0, 0);
    private Boolean Zooming = false, Flinging = false;
    private float initialZoomingDistance = 0.0f;
    private float maxGameBoardScale, minGameBoardScale;

    private Rectangle dropableArea = new Rectangle();

    private float boardTop = 0;

    private Boolean allowInput = true;

    private Boolean animatingMove = false;

    private boolean chatNotifShown = false;

    private float gameSpeed = 1;

    // this is the working chip bank
    private ChipBank numbersChipBank, operatorsChipBank;


    // this is the chip being currently dragged
    private GameChip holdedChip;

    // top menu offset to draw the board
    private int topHeaderOffset = 164;

    private TimeAttackPanel timeAttack = null;

    private Array<GameCell> doubleableGameCells = new Array<GameCell>();

    private String rivalCard = "", myCard = "", myUsedCard = "", twoTurnsAgoCard = "";
    private int rivalPromoCardID = -1, myPromoCardID = -1;

    // number of allowed power card to buy per game
    private int maxBoughtCardsPerGame = 1;

    // for debugging only
    private Boolean debugAllowed = false, debugging = false;

    private String languageDir;


    /**
     * A chip still being dragged when the app was paused is sent back first, so it is not left
     * floating when the game is shown again.
     */
    @Override
    public void resume() {
        Log.d("Dispose", "resume");
        if(holdedChip!=null) holdedChip.bringMeBack();
        updateCardsNumberIcon();
        persistAssets();
        if(gameActivity!=null) gameActivity.onGameResumed();
    }

    @Override
    public void create () {

        Log.d("Dispose", "create");

        // lang is still null at this point. This works because LanguagesManager.getInstance is
        // static, so the call never reads the field.
        lang = lang.getInstance();
        sounds = sounds.getInstance();

        // screen dimensions
        ScreenWidth = 480f;
        ScreenHeight = 800f;
        OptimalScreenHeight = 800f;

        // center camera
        camera = new OrthographicCamera(ScreenWidth, ScreenHeight);
        camera.translate(ScreenWidth / 2, ScreenHeight / 2);
        // setToOrtho resets the camera's position and makes y grow downwards, with the origin at
        // the top-left. The texture regions are flipped vertically to match this axis.
        camera.setToOrtho(true, ScreenWidth, ScreenHeight);

        // viewport defines by default a rect with offset = 0 and size = full screen
        gameViewPort = new Rectangle(0, 0, ScreenWidth, ScreenHeight);

        // it's a good practice always to create sprite batches and shape renderers with full-screen normalized dimensions
        // never use screen coordinates for these objects
        batch = new SpriteBatch();
        shapeRenderer = new ShapeRenderer();

        loadTextures();

        // create the stage
        // this objects gives you an entry point to the scene2d framework
        stage = new Stage(ScreenWidth, ScreenHeight, true);
        // the main camera is shared by the render and the stage, as there is only 1 scene
        stage.setCamera(camera);

        // create the cells and chips regions
        InitRegions();

        CreateTopMenu();
        CreateBottomMenu();

        CreateChipBanks();

        // fill the operators chip bank
        fillOperatorsChipBank();

        // Both bonus percentages start at zero before any game is applied, so the first move does
        // not compare against stale values.
        lastMoveBonusPercentage = 0;
        previousBonusPercentage = 0;

        // Input goes to the stage only after the menus and chip banks exist, so no touch can reach
        // a half-built UI.
        Gdx.input.setInputProcessor(stage);

        // With no activity attached, a built-in sample game is shown instead. Its status is forced
        // to 4 after parsing, and it is applied at once rather than on the next render.
        if(gameActivity==null){
            // no activity attached: load a sample game
            String backupString = "{board :5, rule_set:1,created_at:1347616982, extra_data:{SCORE_TURN_0:5, SCORE_TURN_2:34, SCORE_TURN_3:10, STEAL_POINTS_TURN_0:17, STEAL_POINTS_TURN_1:19, SCORE_TURN_19:100}, id:40, joined_chips:[3,2,5,4,1], joined_deleted:false, joined_id:16, owner_stake: -11, joined_stake: -12, joined_points:100, owner_points:100, last_used_cards:[[2,DOBLAR_PUNTOS,1,-1],[3,JUGADA_MAESTRA,1,-1],[22,ANTIDOTO,1,-1],[20,ROBAR_PUNTOS,0,-1]],last_mov_coords:[[1,2,0],[2,2,0],[3,2,0],[4,2,1],[5,2,1],[6,2,1],[7,2,1]], last_mov_points:10, matrix=[[0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0],[0, -1, 1, -1, 1, -1, 1, -1, 1, -1, 1, -1, 1, 0], [0, 1, -1, 1, -1, 1, -1, 1, -1, 1, -1, 1, -1, 0], [0, -1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0], [0, 1, -1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0], [0, -1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0], [0, 1, -1, 0, -2, 3, -1, 2, 0, 0, 0, 0, 0, 0], [0, -1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0], [0, 1, -1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0], [0, -1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0], [0, 1, -1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0], [0, -1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0], [0, 1, -1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0], [0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0]], owner_chips:[3,2,5,4,1], owner_deleted:false, owner_id:16, status:1, turn:16, turn_count:0, updated_at:1347616982, owner_login:'sampleuser', joined_login:otro, owner_phone:600000001, joined_phone:600000002,owner_ranking_points:20,joined_ranking_points:20}";
            Game debugGame = new Game();
            Gson gson = new Gson();
            // The sample string has unquoted names and values, single quotes and "matrix=". It
            // parses only because Gson reads strings leniently.
            debugGame = gson.fromJson(backupString, Game.class);

            debugGame.setStatus(4);
            updateGame(debugGame);
            applyNewGame();
        }


        // The activity is told the game is ready only after textures, stage and chip banks are
        // built.
        if(gameActivity!=null){
            gameActivity.libGDXGameIsReady();
        }

    }


    /**
     * Loads every texture with linear filtering, because the board and chips are drawn scaled when
     * zooming. The checks run in order, so a language code containing "es" always maps to "es"
     * before the others are tried. Anything unmatched falls back to "eng".
     */
    private void loadTextures(){

        languageDir = "";
        String langSign = LanguagesManager.getInstance().getLanguage();
        if(langSign.toLowerCase().contains("es")) languageDir = "es";
        else if(langSign.toLowerCase().contains("fr")) languageDir = "fr";
        else if(langSign.toLowerCase().contains("pt")) languageDir = "pt";
        else if(langSign.toLowerCase().contains("ja")) languageDir = "ja";
        else languageDir = "eng";

        // load board texture from the assets folder
        boardTexture = new Texture(Gdx.files.internal("tablero.png"));
        boardTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        // top texture
        topTexture = new Texture(Gdx.files.internal("top.png"));
        topTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        // bottom texture
        bottomTexture = new Texture(Gdx.files.internal("bottom.png"));
        bottomTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        // chip texture
        chipsTexture = new Texture(Gdx.files.internal("chips.png"));
        chipsTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        chipFX1Texture = new Texture(Gdx.files.internal("chipeffect1.png"));
        chipFX1Texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        chipFX2Texture = new Texture(Gdx.files.internal("chipeffect2.png"));
        chipFX2Texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        chipFX3Texture = new Texture(Gdx.files.internal("chipeffect3.png"));
        chipFX3Texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        chipFX4Texture = new Texture(Gdx.files.internal("chipeffect4.png"));
        chipFX4Texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        chipFX6Texture = new Texture(Gdx.files.internal("chipeffect6.png"));
        chipFX6Texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        chipFillTexture = new Texture(Gdx.files.internal("chipeffectFill.png"));
        chipFillTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        // bonus button fx
        bonusButtonFXTexture = new Texture(Gdx.files.internal("bonusButtonFX2.png"));
        bonusButtonFXTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        // counters texture
        countersTexture = new Texture(Gdx.files.internal("counters.png"));
        countersTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        // alerts texture
        alertsTexture = new Texture(Gdx.files.internal("alerts.png"));
        alertsTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        // bonus fx texture
        bonusFXTexture = new Texture(Gdx.files.internal("bonusfx.png"));
        bonusFXTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        // random bonus texture
        randomBonusTexture = new Texture(Gdx.files.internal("randomBonusAnim.png"));
        randomBonusTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        // game finished textures
        winTexture = new Texture(Gdx.files.internal("win.png"));
        winTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        loseTexture = new Texture(Gdx.files.internal("lose.png"));
        loseTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        drawTexture = new Texture(Gdx.files.internal("draw.png"));
        drawTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        // chat emoticons texture
        chatEmoticonsTexture = new Texture(Gdx.files.internal("chat.png"));
        chatEmoticonsTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        chatPanelTexture = new Texture(Gdx.files.internal("chat2.png"));
        chatPanelTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        // bonus textures, keyed by bonus name
        String[][] bonusTexturesFiles = {{"bonus_cambiarnumero.png", "CAMBIAR_NUMERO"},
                {"bonus_jugadamaestra.png", "JUGADA_MAESTRA"}, {"bonus_robarpuntos.png", "ROBAR_PUNTOS"},
                {"bonus_superbloqueo.png", "SUPER_BLOQUEO"}, {"bonus_tiempolimite.png", "TIEMPO_LIMITE"},
                {"bonus_antidoto.png", "ANTIDOTO"}, {"bonus_destruir.png", "DESTRUIR_ULTIMA_JUGADA"},
                {"bonus_doblarpuntos.png", "DOBLAR_PUNTOS"}};

        // Each texture is keyed by a bonus name, such as DOBLAR_PUNTOS, the same names used for
        // cards in the game data. A repeated name would replace the earlier texture.
        for(String[] bonusTexture:bonusTexturesFiles){
            Texture changeNumberTexture = new Texture(Gdx.files.internal(bonusTexture[0]));
            changeNumberTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            bonusTextures.put(bonusTexture[1], changeNumberTexture);
        }
    }


    /**
     * Cuts the board texture into 3 rows of 4 cells of 49px, giving 12 regions. The region for row
     * r and column c is at index r*4+c. Every region is flipped vertically for the y-down camera.
     */
    private void InitRegions() {

        //region cells
        int Rows = 3;
        int Cells = 4;
        int cellSize = 49;
        for (int i = 0; i < Rows; i++) {
            for (int j = 0; j < Cells; j++) {
                TextureRegion region = new TextureRegion(boardTexture, cellSize * j, cellSize * i, cellSize, cellSize);
                region.flip(false, true);
                cellsRegions.add(region);
            }
        }


        // The chips form 3 rows of 6 at 72x67 px, giving indices 0 to 17. For example, index 7 is
        // row 1, column 1, at pixel (72, 67).
        Rows = 3;
        Cells = 6;

        int chipWidth = 72, chipHeight = 67;
        for (int i = 0; i < Rows; i++) {
            for (int j = 0; j < Cells; j++) {
                TextureRegion region = new TextureRegion(chipsTexture, chipWidth * j, chipHeight * i, chipWidth, chipHeight);
                region.flip(false, true);
                chipsRegions.add(region);
            }
        }

        // add the joker region twice, after the last column of chips
        TextureRegion jokerRegion = new TextureRegion(chipsTexture, chipWidth*Cells, 0, chipWidth, chipHeight);
        jokerRegion.flip(false, true);
        chipsRegions.add(jokerRegion);
        chipsRegions.add(jokerRegion);
        //endregion
    }

    private int lastMoveBonusPercentage, previousBonusPercentage;

    @Override
    public void render () {

        // While paused, nothing acts or draws, and a pending newGame waits until rendering
        // resumes.
        if (!pauseGame) {

            // seconds between frames
            stage.act(Gdx.graphics.getDeltaTime() * gameSpeed);
            camera.update();
            camera.apply(Gdx.gl10);
            Gdx.gl.glViewport((int) gameViewPort.x, (int) gameViewPort.y,
                    (int) gameViewPort.width, (int) gameViewPort.height);
            // initial dark blue
            Gdx.gl.glClearColor(0.2148f, 0.3359f, 0.4414f, 1);
            Gdx.gl.glClear(GL10.GL_COLOR_BUFFER_BIT);

            stage.draw();

            // show the chat notification icon when the chat has pending messages
            int pendingMessages = 0;
            if(currentGame!=null) pendingMessages = currentGame.getPendingMessages();
            // chatNotifShown goes back to false only when no messages are pending. The icon can
            // then be created again when new messages arrive.
            if(pendingMessages>0 && !chatNotifShown){
                createChatNotificationIcon();
            }else if(pendingMessages==0){
                chatNotifShown = false;
            }

            if (debugging) drawDebug();

            // A game handed in through newGame is applied here, after this frame has been drawn,
            // so the change appears from the next frame.
            if(newGame != null){
                applyNewGame();
            }
        }
    }

    /**
     * Draws a debug overlay in camera coordinates, with y growing downwards from the top. The grey
     * backdrop at (7, 98) covers the text lines drawn at y = 110 to 190.
     */
    private void drawDebug(){
        shapeRenderer.setProjectionMatrix(camera.combined);
        shapeRenderer.begin(ShapeRenderer.ShapeType.FilledRectangle);
        shapeRenderer.setColor(0.5f, 0.5f, 0.5f, 1);
        shapeRenderer.filledRect(7, 98, 110, 130);
        shapeRenderer.end();

        shapeRenderer.begin(ShapeRenderer.ShapeType.Rectangle);
        shapeRenderer.setColor(1, 0, 0, 1);
        Actor currentActor;
        Array<Actor> allActors = stage.getActors();
        // Only the stage's top-level actors are outlined, not their children. Each box ignores
        // rotation and origin and uses width and height times scale.
        for (int i = 0; i < allActors.size; i++) {
            currentActor = allActors.get(i);

            shapeRenderer.rect(currentActor.getX(), currentActor.getY(),
                    currentActor.getWidth() * currentActor.getScaleX(),
                    currentActor.getHeight() * currentActor.getScaleY());
        }
        shapeRenderer.end();

        shapeRenderer.begin(ShapeRenderer.ShapeType.Rectangle);
        shapeRenderer.setColor(0, 1, 0, 1);
        shapeRenderer.rect(dropableArea.x, dropableArea.y, dropableArea.width, dropableArea.height);
        shapeRenderer.end();

        batch.setProjectionMatrix(camera.combined);

        batch.begin();
        // The raw touch position is unprojected through the viewport, so the text shows stage
        // coordinates rather than screen pixels.
        Vector3 currentTouch = new Vector3(Gdx.input.getX(), Gdx.input.getY(), 0);
        camera.unproject(currentTouch, gameViewPort.x, gameViewPort.y,
                gameViewPort.width, gameViewPort.height);
        int fontSize = 16;
        // Japanese uses size 8 instead of 16.
        if(languageDir.equals("ja")) fontSize = 8;
        // The font is set back to white here on every call, because the last line below leaves it
        // black.
        FontsManager.getInstance().getFont(fontSize).setColor(1, 1, 1, 1);
        FontsManager.getInstance().getFont(fontSize).draw(batch, "FPS: " + Gdx.graphics.getFramesPerSecond(),
                10, 110);
        FontsManager.getInstance().getFont(fontSize).draw(batch, currentTouch.x + ", " + currentTouch.y,
                10, 130);
        FontsManager.getInstance().getFont(fontSize).draw(batch, "Actors: " + stage.getActors().size,
                10, 150);
        if(gameBoardRoot != null)
            FontsManager.getInstance().getFont(fontSize).draw(batch, "On Board: " + gameBoardRoot.getChildren().size,
                    10, 170);

        // Passing true means only touchable actors are reported, so the name shown is the actor
        // that would receive the touch.
        Actor ga = stage.hit(currentTouch.x, currentTouch.y, true);
        if (ga != null && ga.getName() != null) {

            FontsManager.getInstance().getFont(fontSize).draw(batch, ga.getName(), 10, 190);
            FontsManager.getInstance().getFont(fontSize).setColor(0, 0, 0, 1);
            FontsManager.getInstance().getFont(fontSize).draw(batch, ga.toString(), currentTouch.x, currentTouch.y);
        }
        batch.end();
    }
}
