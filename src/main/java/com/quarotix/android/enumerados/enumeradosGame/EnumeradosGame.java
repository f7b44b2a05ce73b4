/*
 * Runs one match screen of a board game on libGDX, where numbers and operators are placed as chips
 * on a board of cells. create builds the camera, stage, textures, the top and bottom menus and the
 * chip banks. render advances and draws the stage each frame and applies any game queued by
 * updateGame. applyNewGame rebuilds the board from the Game's matrix, then updateMyData works out
 * whose turn it is and which bonus cards were played, and chains animateLastMove, animateBonus,
 * the card popups and finally readyToPlay through scene2d actions and callbacks. Player choices
 * are confirmed through alert actors that call onAlertOk, which changes currentGame and passes it
 * to the GameActivity, or straight to onPutSuccess when no activity is attached.
 */
package com.quarotix.android.enumerados.enumeradosGame;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.AlphaAction;
import com.badlogic.gdx.scenes.scene2d.actions.ColorAction;
import com.badlogic.gdx.scenes.scene2d.actions.DelayAction;
import com.badlogic.gdx.scenes.scene2d.actions.MoveByAction;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.actions.ParallelAction;
import com.badlogic.gdx.scenes.scene2d.actions.RemoveActorAction;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.scenes.scene2d.actions.ScaleToAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.actions.VisibleAction;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.Align;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.google.gson.Gson;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.quarotix.android.enumerados.DAO.BonusDao;
import com.quarotix.android.enumerados.activities.BaseActivity;
import com.quarotix.android.enumerados.activities.GameActivity;
import com.quarotix.android.enumerados.application.EnumeradosApp;
import com.quarotix.android.enumerados.entity.BonusResponse;
import com.quarotix.android.enumerados.entity.Card;
import com.quarotix.android.enumerados.entity.Game;
import com.quarotix.android.enumerados.entity.GameModel;
import com.quarotix.android.enumerados.entity.MessageNotification;
import com.quarotix.android.enumerados.request.RequestListener;
import com.quarotix.android.enumerados.utils.AppData;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import org.json.JSONObject;

/**
 * libGDX calls create once, then render every frame, with resize, pause, resume and dispose around
 * them. Chips, alerts and panels receive this instance in their constructors and call back into
 * its public methods, so those methods form the interface between the scene actors and the game
 * flow.
 */
public class EnumeradosGame implements ApplicationListener {

    public LanguagesManager lang;
    public SoundManager sounds;

    /**
     * Values for the social argument of sendScreenShot, which choose the GameActivity publish
     * method to call after the screenshot is taken.
     */
    public static final int FACEBOOK = 0;
    public static final int TWITTER = 1;

    /**
     * Set only through setOfflineGame. When true, readyToPlay hands the rival's turn to
     * gameActivity.madeIAMovement, openBonusClicked refuses the bonus screen, menuClicked finishes
     * the tutorial, and applyCurrentGameChanges writes the board matrix even for a zero-score
     * move.
     */
    private boolean IS_OFF_LINE = false;
    /**
     * Set only through setTutorialGame. It must be set before create runs, because
     * CreateBottomMenu reads it once to disable the return and pass buttons.
     */
    private boolean IS_TUTORIAL = false;
    /**
     * Incremented in onPutSuccess after each tutorial "play", and moved from 4 to 5 by readyToPlay
     * when the tutorial player's turn comes round again.
     */
    private int tutorialSteps = 0;

    /**
     * While true, render skips acting and drawing altogether. readyToPlay sets it while waiting
     * for the AI move, and updateGame clears it when the next game state arrives.
     */
    private boolean pauseGame = false;
    /**
     * persistAssets rebuilds its assets only when this flag is true, and resets it to false first.
     */
    private boolean disposed = false;

    private GameActivity gameActivity;

    /**
     * Copied by initGameRules from the active rule set of GameRulesManager. They can change when
     * applyNewGame re-reads the rules for the game's rule_set.
     */
    private int FILLED_LINE_BONUS;
    private int USED_ALL_CHIPS_BONUS;
    private int NUMBER_TURNS;
    /**
     * Inclusive bounds for MathUtils.random in onSubmitCardSuccess, so a steal draws from 10 to 19
     * points before it is capped by the victim's score.
     */
    private static int MIN_POINTS_TO_STEAL = 10;
    private static int MAX_POINTS_TO_STEAL = 19;

    /**
     * Makes showTournamentIcon add its label at most once per instance, whichever branch adds it.
     */
    private boolean tournamentSet = false;

    /**
     * newGame is a queue of one: updateGame stores a game here and render applies it through
     * applyNewGame, which sets it back to null, so a later update replaces an earlier one that was
     * not yet applied.
     */
    private Game currentGame, newGame = null;

    /**
     * Chooses whether owner_ or joined_ fields of the Game belong to this player. applyNewGame
     * sets it by comparing owner_id with myID.
     */
    private Boolean iAmOwner = false;

    /**
     * isMyTurn simply compares these two ids. currentTurnID is copied from the Game in
     * updateMyData and moved to the other player by applyCurrentGameChanges.
     */
    private int myID = 0, currentTurnID = 0;

    /**
     * Emoticon index attached to a move. animateLastMove shows the chat bubble only when it is
     * above 0, so 0 means no emoticon.
     */
    private int currentChatIcon = 0;

    /**
     * Score of the move being confirmed. playClicked fills it, including bonuses, and
     * applyCurrentGameChanges adds it to this player's points.
     */
    private int currentMoveScore = 0;

    /**
     * Applies max last, so when min is above max the result is min; for example clamp(5, 21, 10)
     * gives 21. The board clamps below rely on this to pin a board smaller than the screen to the
     * margin.
     */
    public static float clamp(float n,float min, float max) { return Math.max(Math.min(n,max),min); }

    /**
     * Rules are chosen before create runs. applyNewGame later calls initGameRules again with the
     * rule_set of the game it loads.
     */
    public EnumeradosGame(){
        initGameRules(0);
    }

    /**
     * Lets the caller pick the rule set version up front; the same version is passed to
     * GameRulesManager.
     */
    public EnumeradosGame(int rulesVersion){
        initGameRules(rulesVersion);
    }

    /**
     * Switches the shared GameRulesManager singleton to the given version and caches three of its
     * values, so every later call of getRuleSet sees this version too.
     */
    private void initGameRules(int rules_version){
        GameRulesManager.INSTANCE.setRulesSet(rules_version);
        USED_ALL_CHIPS_BONUS = GameRulesManager.INSTANCE.getRuleSet().used_all_chips_bonus;
        FILLED_LINE_BONUS = GameRulesManager.INSTANCE.getRuleSet().filled_line_bonus;
        NUMBER_TURNS = GameRulesManager.INSTANCE.getRuleSet().number_turns;
    }


    /**
     * The camera is also handed to the stage in create, so board drawing, debug drawing and hit
     * tests share one projection.
     */
    private OrthographicCamera camera;
    private SpriteBatch batch;
    private ShapeRenderer shapeRenderer;
    private Rectangle gameViewPort;

    /**
     * ScreenWidth stays 480 virtual units. resize recomputes ScreenHeight from the real aspect
     * ratio, and OptimalScreenHeight keeps the 800 reference that formula starts from.
     */
    private float ScreenWidth, ScreenHeight, OptimalScreenHeight;

    // the stage gives us events and manages the structure of nested objects
    // (like a tree, but with 2 dimensions instead of 1)
    private Stage stage;

    // textures
    private Texture boardTexture;
    /**
     * Created in loadTextures. All of them except the per-bonus ones are released in dispose.
     */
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
    /**
     * Keyed by upper-case card names. Card names read from the game data are used as keys exactly
     * as stored.
     */
    private HashMap<String, Texture> bonusTextures = new HashMap<String, Texture>();
    private Texture chatEmoticonsTexture, chatPanelTexture;
    private Texture winTexture, loseTexture, drawTexture;

    /**
     * The text of P1ScoreLabel and P2ScoreLabel is also parsed back with Integer.parseInt by
     * setPreBonusState and the bonus effects, so these labels must only ever hold plain integers.
     */
    private Label P1ScoreLabel, P2ScoreLabel, TurnLabel, Player1Label, Player2Label;
    /**
     * PassButton and PlayButton share the same bounds. showPlayButton keeps exactly one of them
     * visible.
     */
    private Button PassButton, NextGameButton, PlayButton;

    /**
     * Built lazily by setCardsNumber, and removed there when the count drops below 1, or in
     * updateMyData.
     */
    private Group cardsNumberIcon;
    private Label cardsNumberLabel;

    // game counters
    private GameCounter gameCounter;

    // scene2d actor groups
    private Group gameBoardRoot, bottomMenu, chatGroup;

    // cells and chips regions
    private Array<TextureRegion> cellsRegions = new Array<TextureRegion>();
    private Array<TextureRegion> chipsRegions = new Array<TextureRegion>();

    /**
     * Loose actors that are created on demand and removed by setting them back to null, so callers
     * check for null before using them.
     */
    private GameActor gaBonusBar, moveMarquee, chatButtonIcon, gaTopBG,
            plusLock, minusLock, notificationIcon,
            player1TurnIndicator, player2TurnIndicator;

    /**
     * Set by applyNewGame from GameBoardFactory and cleared by wipeGameBoard. Most board maths
     * reads its cellSize, its cells and SizeInPixels.
     */
    private GameBoard currentGameBoard;

    /**
     * Tolerance for float scale comparisons, so a scale that is within 1e-7 of minGameBoardScale
     * counts as fully zoomed out.
     */
    private float minimumError = 0.0000001f;

    private Button gaAbandonBtn, gaBonusShopBtn, gaBonusRandomButton, gaChatBtn;

    /**
     * Pixel gap kept around the board. It sizes the background nine-patch and is the upper bound
     * for the board's X and the offset of its Y in every position clamp.
     */
    private int gameBoardMargin = 21;

    // when we pinch or drag the board...
    private float preZoomScale = 1f;
    /**
     * preZoomPosition stores the board origin relative to the screen centre, divided by the scale
     * at the moment zooming started.
     */
    private Vector2 preZoomPosition = new Vector2(0, 0);
    /**
     * Zooming is set by StartZooming and cleared on the next touchDown. Flinging is cleared by
     * StopFlinging.
     */
    private Boolean Zooming = false, Flinging = false;
    private float initialZoomingDistance = 0.0f;
    /**
     * Recomputed in LayoutGameBoard and resize; maxGameBoardScale is fixed at 1.8 in
     * LayoutGameBoard.
     */
    private float maxGameBoardScale, minGameBoardScale;

    /**
     * Region, in stage coordinates, exposed through getDropableArea. CreateTopMenu,
     * CreateBottomMenu and resize size it, and drawDebug outlines it in green.
     */
    private Rectangle dropableArea = new Rectangle();

    /**
     * Height of the top bar, 92 after CreateTopMenu. Board positions are clamped to stay below it.
     */
    private float boardTop = 0;

    /**
     * Gates board gestures and all menu buttons. It is switched off during move replays and on
     * again by readyToPlay.
     */
    private Boolean allowInput = true;

    /**
     * While true, a touch on the board raises gameSpeed to 3 so the replay finishes faster;
     * readyToPlay resets both values.
     */
    private Boolean animatingMove = false;

    /**
     * Keeps render from creating a new chat icon every frame while messages are pending.
     */
    private boolean chatNotifShown = false;

    /**
     * Multiplies the frame delta passed to stage.act, so 3 runs every action three times as fast.
     */
    private float gameSpeed = 1;

    // this is the working chip bank
    private ChipBank numbersChipBank, operatorsChipBank;


    // this is the chip being currently dragged
    private GameChip holdedChip;

    // top menu offset to draw the board
    private int topHeaderOffset = 164;

    /**
     * Created by bonusTimeAttack. It is removed and nulled when the move is confirmed, the turn
     * passed, or the game abandoned, and dismissed by the antidote.
     */
    private TimeAttackPanel timeAttack = null;

    /**
     * Filled by LayoutGameBoard with the cells that own a doubled look, so bonusDoublePoints can
     * switch them all without scanning the board.
     */
    private Array<GameCell> doubleableGameCells = new Array<GameCell>();

    /**
     * Card names; an empty string means no card. rivalCard, myCard and twoTurnsAgoCard are rebuilt
     * from last_used_cards in updateMyData, while myUsedCard is set by launchBonus or submitCard
     * and cleared by applyNewGame and onPutFailure.
     */
    private String rivalCard = "", myCard = "", myUsedCard = "", twoTurnsAgoCard = "";
    /**
     * Promotion ids that go with rivalCard and myCard; -1 means the card was not a promotional
     * one.
     */
    private int rivalPromoCardID = -1, myPromoCardID = -1;

    // number of allowed power card to buy per game
    private int maxBoughtCardsPerGame = 1;

    // for debugging only
    private Boolean debugAllowed = false, debugging = false;

    /**
     * Set by loadTextures and passed to every alert and panel. Here it mainly chooses smaller font
     * sizes when it is "ja".
     */
    private String languageDir;


    /**
     * Puts any chip still held by a finger back in its bank, refreshes the card counter, rebuilds
     * assets when needed, and then notifies the activity.
     */
    @Override
    public void resume() {
        Log.d("Dispose", "resume");
        if(holdedChip!=null) holdedChip.bringMeBack();
        updateCardsNumberIcon();
        persistAssets();
        if(gameActivity!=null) gameActivity.onGameResumed();
    }

    /**
     * Order matters: textures exist before the regions and menus that cut them, the top menu sizes
     * dropableArea before the bottom menu shrinks it, and bottomMenu must exist before
     * CreateChipBanks reads its Y.
     */
    @Override
    public void create () {

        Log.d("Dispose", "create");

        // getInstance is static, as the LanguagesManager.getInstance() call in loadTextures shows,
        // so calling it through the still-null field does not dereference it.
        lang = lang.getInstance();
        sounds = sounds.getInstance();

        // screen dimensions
        ScreenWidth = 480f;
        // Virtual 480x800 coordinates. resize later replaces the height to match the device aspect
        // ratio.
        ScreenHeight = 800f;
        OptimalScreenHeight = 800f;

        // center camera
        camera = new OrthographicCamera(ScreenWidth, ScreenHeight);
        // setToOrtho with yDown true makes y grow downward, which is why every TextureRegion cut
        // in this class is flipped vertically.
        camera.translate(ScreenWidth / 2, ScreenHeight / 2);
        camera.setToOrtho(true, ScreenWidth, ScreenHeight);

        // viewport defines by default a rect with offset = 0 and size = full screen
        gameViewPort = new Rectangle(0, 0, ScreenWidth, ScreenHeight);

        // it's a good practice always to create sprite batches and shape renderers with full-screen normalized dimensions
        // never use screen coordinates for these objects
        batch = new SpriteBatch();
        // These are drawn with the camera's combined matrix (see drawDebug), so they work in the
        // same virtual units as the stage.
        shapeRenderer = new ShapeRenderer();

        // Also fixes languageDir, which CreateTopMenu and CreateBottomMenu read when they choose
        // font sizes.
        loadTextures();

        // create the stage
        // this objects gives you an entry point to the scene2d framework
        stage = new Stage(ScreenWidth, ScreenHeight, true);
        // the main camera is shared by the render and the stage, as there is only 1 scene
        stage.setCamera(camera);

        // create the cells and chips regions
        InitRegions();

        // The top bar is added before the bottom menu; later actors draw over earlier ones, and
        // gameBoardRoot is later sent to the back.
        CreateTopMenu();
        CreateBottomMenu();

        // Only the operator chips are created here. Number chips come from the game data through
        // addCurrentGameChips.
        CreateChipBanks();

        // fill the operators chip bank
        fillOperatorsChipBank();

        // Both bonus percentages start at zero until storeBonus reads the real progress of a
        // loaded game.
        lastMoveBonusPercentage = 0;
        previousBonusPercentage = 0;

        // From here on, the stage gets the touches and passes them to the board group, the buttons
        // and the chips.
        Gdx.input.setInputProcessor(stage);

        // Without an attached activity, a built-in sample game is parsed with Gson, marked expired
        // and applied at once, so the screen can run on its own.
        if(gameActivity==null){
            // no activity attached: load a sample game
            String backupString = "{board :5, rule_set:1,created_at:1347616982, extra_data:{SCORE_TURN_0:5, SCORE_TURN_2:34, SCORE_TURN_3:10, STEAL_POINTS_TURN_0:17, STEAL_POINTS_TURN_1:19, SCORE_TURN_19:100}, id:40, joined_chips:[3,2,5,4,1], joined_deleted:false, joined_id:16, owner_stake: -11, joined_stake: -12, joined_points:100, owner_points:100, last_used_cards:[[2,DOBLAR_PUNTOS,1,-1],[3,JUGADA_MAESTRA,1,-1],[22,ANTIDOTO,1,-1],[20,ROBAR_PUNTOS,0,-1]],last_mov_coords:[[1,2,0],[2,2,0],[3,2,0],[4,2,1],[5,2,1],[6,2,1],[7,2,1]], last_mov_points:10, matrix=[[0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0],[0, -1, 1, -1, 1, -1, 1, -1, 1, -1, 1, -1, 1, 0], [0, 1, -1, 1, -1, 1, -1, 1, -1, 1, -1, 1, -1, 0], [0, -1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0], [0, 1, -1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0], [0, -1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0], [0, 1, -1, 0, -2, 3, -1, 2, 0, 0, 0, 0, 0, 0], [0, -1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0], [0, 1, -1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0], [0, -1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0], [0, 1, -1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0], [0, -1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0], [0, 1, -1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0], [0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0]], owner_chips:[3,2,5,4,1], owner_deleted:false, owner_id:16, status:1, turn:16, turn_count:0, updated_at:1347616982, owner_login:'sampleuser', joined_login:otro, owner_phone:600000001, joined_phone:600000002,owner_ranking_points:20,joined_ranking_points:20}";
            // The new Game is replaced by the object Gson returns.
            Game debugGame = new Game();
            Gson gson = new Gson();
            debugGame = gson.fromJson(backupString, Game.class);

            // Expired status sends updateMyData into checkGameEnd, so a finish alert is shown
            // instead of a playable turn.
            debugGame.setStatus(Game.EXPIRED_GAME);
            // Queues the game and applies it at once instead of waiting for the first render.
            updateGame(debugGame);
            applyNewGame();
        }


        // Tells the activity the scene is built, so it can start feeding game data through
        // updateGame.
        if(gameActivity!=null){
            gameActivity.libGDXGameIsReady();
        }

    }


    /**
     * Chooses languageDir by a substring check on the language code, for example "es" or "pt",
     * with "eng" as the fallback. It then loads every texture with linear filtering so the board
     * and chips stay smooth when scaled.
     */
    private void loadTextures(){

        // Reset first so that a reload through persistAssets picks the directory again.
        languageDir = "";
        // contains is used rather than equals, so a code such as "es_ES" also maps to "es".
        String langSign = LanguagesManager.getInstance().getLanguage();
        if(langSign.toLowerCase().contains("es")) languageDir = "es";
        else if(langSign.toLowerCase().contains("fr")) languageDir = "fr";
        else if(langSign.toLowerCase().contains("pt")) languageDir = "pt";
        else if(langSign.toLowerCase().contains("ja")) languageDir = "ja";
        else languageDir = "eng";

        // load board texture from the assets folder
        boardTexture = new Texture(Gdx.files.internal("tablero.png"));
        // Linear filtering matters here because the board is drawn at scales between
        // minGameBoardScale and 1.8.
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

        // Each pair is a file name and the card name used as its key.
        for(String[] bonusTexture:bonusTexturesFiles){
            Texture texture = new Texture(Gdx.files.internal(bonusTexture[0]));
            texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            bonusTextures.put(bonusTexture[1], texture);
        }
    }


    /**
     * cellsRegions takes 12 tiles of 49 px (3 rows by 4) from the board texture, index
     * row*4+column, and a cell's int value is used directly as the index. chipsRegions takes 18
     * chip images of 72x67 (3 rows by 6), then the joker image twice, at indices 18 and 19.
     */
    private void InitRegions() {

        //region cells
        int Rows = 3;
        // Four columns means cellInt+4 is the tile directly below, which LayoutGameBoard uses for
        // the doubled look of a cell.
        int Cells = 4;
        int cellSize = 49;
        // Row-major order, so for example the tile at row 1, column 2 is stored at index 6.
        for (int i = 0; i < Rows; i++) {
            for (int j = 0; j < Cells; j++) {
                TextureRegion region = new TextureRegion(boardTexture, cellSize * j, cellSize * i, cellSize, cellSize);
                region.flip(false, true);
                cellsRegions.add(region);
            }
        }


        // Chip value n uses region 2n-2 as its normal image and 2n-1 as its highlighted one, so
        // value 1 maps to 0 and 1, and value 9 to 16 and 17.
        Rows = 3;
        Cells = 6;

        // Pixel size of one chip image in chips.png. Each loop step advances by one cell of this
        // grid.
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
        // Added twice so that value 10 (regions 18 and 19) gets the joker image in both states.
        // prepareNewNumbers also treats 10 as the joker value.
        jokerRegion.flip(false, true);
        chipsRegions.add(jokerRegion);
        chipsRegions.add(jokerRegion);
        //endregion
    }

    private int lastMoveBonusPercentage, previousBonusPercentage;

    /**
     * Nothing runs while pauseGame is set, not even stage.act, so all actions freeze until
     * updateGame clears it.
     */
    @Override
    public void render () {

        // The order below is act, then draw, then the chat icon check, then debug overlay, and
        // last the queued game, so a new game first shows on the next frame.
        if (!pauseGame) {

            // seconds between frames
            stage.act(Gdx.graphics.getDeltaTime() * gameSpeed);
            // The camera is updated before drawing because resize may have changed its size.
            camera.update();
            camera.apply(Gdx.gl10);
            Gdx.gl.glViewport((int) gameViewPort.x, (int) gameViewPort.y,
                    (int) gameViewPort.width, (int) gameViewPort.height);
            // initial dark blue
            Gdx.gl.glClearColor(0.2148f, 0.3359f, 0.4414f, 1);
            // Only the colour buffer is cleared; the scene is flat 2D.
            Gdx.gl.glClear(GL10.GL_COLOR_BUFFER_BIT);

            // Draws every actor, including gameBoardRoot, which LayoutGameBoard pushed to the
            // back.
            stage.draw();

            // show the chat notification icon when the chat has pending messages
            int pendingMessages = 0;
            // Read from the game each frame, so a chat message counted elsewhere shows up without
            // any explicit call.
            if(currentGame!=null) pendingMessages = currentGame.getPendingMessages();
            // The icon is created once per run of pending messages. The flag is cleared only when
            // the count returns to zero, so the next message creates a new icon.
            if(pendingMessages>0 && !chatNotifShown){
                createChatNotificationIcon();
            }else if(pendingMessages==0){
                chatNotifShown = false;
            }

            // Toggled by a long press on the board when debugAllowed is true.
            if (debugging) drawDebug();

            // Applied here on the render thread rather than inside updateGame, so the rebuild of
            // actors happens between frames.
            if(newGame != null){
                applyNewGame();
            }
        }
    }

    /**
     * Draws a grey panel, red outlines for the stage's top-level actors, a green outline for
     * dropableArea, and text with FPS, pointer position, actor counts and the name of the actor
     * under the pointer.
     */
    private void drawDebug(){
        shapeRenderer.setProjectionMatrix(camera.combined);
        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        shapeRenderer.setColor(0.5f, 0.5f, 0.5f, 1);
        shapeRenderer.rect(7, 98, 110, 130);
        shapeRenderer.end();

        shapeRenderer.begin(ShapeRenderer.ShapeType.Line);
        shapeRenderer.setColor(1, 0, 0, 1);
        Actor currentActor;
        Array<Actor> allActors = stage.getActors();
        for (int i = 0; i < allActors.size; i++) {
            currentActor = allActors.get(i);

            // Outlines use width times scale but not rotation or the parent's transform, and only
            // top-level stage actors are walked.
            shapeRenderer.rect(currentActor.getX(), currentActor.getY(),
                    currentActor.getWidth() * currentActor.getScaleX(),
                    currentActor.getHeight() * currentActor.getScaleY());
        }
        shapeRenderer.end();

        shapeRenderer.begin(ShapeRenderer.ShapeType.Line);
        shapeRenderer.setColor(0, 1, 0, 1);
        shapeRenderer.rect(dropableArea.x, dropableArea.y, dropableArea.width, dropableArea.height);
        shapeRenderer.end();

        batch.setProjectionMatrix(camera.combined);

        batch.begin();
        // Screen pixels are converted to stage units with the same viewport render uses.
        Vector3 currentTouch = new Vector3(Gdx.input.getX(), Gdx.input.getY(), 0);
        camera.unproject(currentTouch, gameViewPort.x, gameViewPort.y,
                gameViewPort.width, gameViewPort.height);
        // Japanese text uses half the font size, as the menus do.
        int fontSize = 16;
        if(languageDir.equals("ja")) fontSize = 8;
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

        // stage.hit returns the topmost touchable actor, so the label shows what a tap at that
        // point would hit.
        Actor ga = stage.hit(currentTouch.x, currentTouch.y, true);
        if (ga != null && ga.getName() != null) {

            FontsManager.getInstance().getFont(fontSize).draw(batch, ga.getName(), 10, 190);
            FontsManager.getInstance().getFont(fontSize).setColor(0, 0, 0, 1);
            FontsManager.getInstance().getFont(fontSize).draw(batch, ga.toString(), currentTouch.x, currentTouch.y);
        }
        batch.end();
    }

	/**
	 * Game board handling: moving, scaling, zooming and flinging the board, building its cells
	 * and chips, and clearing it.
	 */

	// The next two functions move and scale the board on the stage through Actions
	/**
	 * Calling this function will set up a MoveToAction for the gameBoardRoot Group that will
	 * animate a smooth move to the given coordinates. If @param keepInScreen is set to true,
	 * the given coordinates will be checked to ensure the board is kept within the visible
	 * stage's rectangle. If no animation is desired, @param tweenTime should be set to zero.
	 * 
	 * @param X
	 * @param Y
	 * @param KeepInScreen
	 * @param tweenTime
	 */
	public void MoveBoardTo(float X, float Y, boolean KeepInScreen, float tweenTime) {
		// Worked bounds for X: the range is [min(ScreenWidth - boardWidth*scale - margin, margin),
		// margin]. A board 600 px wide at scale 1 gives [-141, 21], while a board 300 px wide
		// gives [21, 21], which pins a narrow board to the left margin.
		float TargetPosX = X;
		float TargetPosY = Y;
		// Y uses the same rule with the top bar (boardTop + margin = 113 when boardTop is 92) as
		// the upper bound, and the bottom menu height included in the lower one.
		if (KeepInScreen) {
			TargetPosX = clamp(X, Math.min(ScreenWidth - (currentGameBoard.SizeInPixels().x 
					* gameBoardRoot.getScaleX()) - gameBoardMargin, gameBoardMargin), gameBoardMargin);
			TargetPosY = clamp(Y, Math.min(ScreenHeight - bottomMenu.getHeight() 
					- (currentGameBoard.SizeInPixels().y * gameBoardRoot.getScaleY()) - gameBoardMargin,
					boardTop + gameBoardMargin), (boardTop + gameBoardMargin));
		}
		// A new MoveToAction is added on each call; earlier ones still running on the group are
		// not cancelled here, and StopFlinging is what ends them.
		MoveToAction action = new MoveToAction();
		action.setPosition(TargetPosX, TargetPosY);
		action.setDuration(tweenTime);
		action.setInterpolation(Interpolation.pow2Out);
		gameBoardRoot.addAction(action);
	}
	
	/**
	 * Scales the whole group, with all cells and chips, around its origin; the callers move the
	 * board at the same time to keep the view steady.
	 */
	private void ScaleBoardTo(float newScale, float tweenTime) {
		ScaleToAction action = new ScaleToAction();
		action.setScale(newScale);
		action.setDuration(tweenTime);
		action.setInterpolation(Interpolation.pow2Out);
		gameBoardRoot.addAction(action);
		
	}
	
	//Call this function to store the variables
	//needed for later calculations: preZoomScale and preZoomPosition.
	private void StartZooming() {
		// The offset from the screen centre is divided by the current scale, so multiplying by a
		// new scale keeps the same board point under the centre. For example, X = -100 at scale 1
		// gives -340; at scale 1.5 the board moves to -340*1.5+240 = -270.
		preZoomScale = gameBoardRoot.getScaleX();
		preZoomPosition.x = (gameBoardRoot.getX()-(ScreenWidth/2))/preZoomScale;
		preZoomPosition.y = (gameBoardRoot.getY()-(ScreenHeight/2))/preZoomScale;
		Zooming = true;
	}
	
	/**
	 * Only raises the flag; the motion itself is the MoveToAction already queued by fling.
	 */
	private void StartFlinging() {
		Flinging = true;
	}
	
	private void StopFlinging() {
		// Walks every action on the group; for each MoveToAction it moves the target to where the
		// board is now and runs it with a huge delta, so it finishes at once on the spot.
		Array<Action> allActions = gameBoardRoot.getActions();
		MoveToAction theAction = null;
		for (Action a : allActions) {
			if (a.getClass() == MoveToAction.class) {
				theAction = (MoveToAction)a;
				theAction.setPosition(gameBoardRoot.getX(), gameBoardRoot.getY());
				// Acting with 1,000,000 seconds pushes the action past its duration, so it
				// completes in a single call.
				theAction.act(1000000);
			}
		}
		// Only the last MoveToAction found is removed; removeAction does nothing when given null.
		gameBoardRoot.removeAction(theAction);
		Flinging = false;
	}
	
	/**
	 * Builds the group that holds all cells and chips and attaches the touch and gesture handling.
	 * It must run before LayoutGameBoard, which fills the group.
	 */
	private void InitGameBoardRoot() {

		/* 
		 * 
		 * EACH TIME THE PLAYER RELEASES THE SCREEN, THE BOARD IS BOUNCED BACK TO ITS NEAREST
		 * ACCEPTABLE POSITION. THE BOARD'S POSITION IS CONSIDERED ACCEPTABLE IF IT ISN'T
		 * TOO FAR OUT OF THE STAGE (SO NO FREE AREA IS LEFT UNCOVERED BY THE BOARD)
		 * 
		 */
		
		// Initialize the gameBoardRoot Group. All board's actors are children of this group.
		gameBoardRoot = new Group();
		// fitBoardToScreen makes it visible once the board is laid out and scaled.
		gameBoardRoot.setVisible(false);  // Because we don't want to show the board at the beginning
		
		// Listener that speeds up move animations and stops zooming/flinging on touch,
		// and bounces the board back into place on release.
		gameBoardRoot.addListener(new InputListener() {
			// Returns true so this listener also receives touchUp for the same touch.
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
			{
				// A touch during a replay speeds the game up to three times its normal rate;
				// readyToPlay sets it back to 1.
				if (animatingMove) {
					gameSpeed = 3;
				}
				if (allowInput) {
					if (Zooming) {
						Zooming = false;
					}
					if (Flinging) {
						StopFlinging();
					}
				}
				return true;
			}
			
			@Override
			public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
				// On release the board bounces back. At or below the minimum scale it is
				// re-centred at the minimum; above the maximum it is scaled back around the
				// pre-zoom centre; otherwise only its position is clamped.
				if (allowInput) {
					// bouncing back! (if needed)
					if (gameBoardRoot.getScaleY() <= minGameBoardScale ||
							Math.abs(minGameBoardScale - gameBoardRoot.getScaleY()) <= minimumError) {
						// Our game board is at or below the minimum allowed scale! Scale it back to the given min.								
						MoveBoardTo(-(currentGameBoard.SizeInPixels().x * minGameBoardScale)/2 + ScreenWidth/2,
								-(currentGameBoard.SizeInPixels().y * minGameBoardScale)/2 + (ScreenHeight - 
								(bottomMenu.getHeight()-boardTop))/2, false, 0.5f);
						// The centring above puts the board in the middle of the band between the
						// top bar and the bottom menu: the vertical midpoint works out to
						// (boardTop + ScreenHeight - bottomMenuHeight)/2.
						ScaleBoardTo(minGameBoardScale, 0.5f);
					} else {
						// zoom already clamps its scale, so this branch matters only when the
						// scale was pushed past the maximum another way.
						if (gameBoardRoot.getScaleY() > maxGameBoardScale) {
							// Our game board is beyond the maximum allowed scale! Scale it back to max.
							ScaleBoardTo(maxGameBoardScale, 0.5f);						
							// Reuses preZoomPosition from StartZooming, so the point that was at
							// the screen centre stays there at the maximum scale.
							MoveBoardTo(preZoomPosition.x * maxGameBoardScale + ScreenWidth/2,
								preZoomPosition.y * maxGameBoardScale + ScreenHeight/2, false, 0.5f);
						} else {
							// Scale is good, but position may be out of place.
							MoveBoardTo(gameBoardRoot.getX(), gameBoardRoot.getY(), true, 0.5f);
						}
					}
				} // endif allowInput
			}
		});

		// Add the gesture listener for the board Group
		gameBoardRoot.addListener(new ActorGestureListener() {
				
			// Debug toggle. The vibration pattern waits 0 ms, buzzes 70 ms, pauses 100 ms and
			// buzzes 70 ms again; -1 means it plays once.
			@Override
			public boolean longPress(Actor actor, float x, float y) {
				if (allowInput && debugAllowed) {
					// Only has an effect while input is allowed and debugAllowed is true, but the
					// long press is always consumed.
					long[] pattern = {0, 70, 100, 70};
					Gdx.input.vibrate(pattern, -1);  // -1 means no repeat.
					debugging = !debugging;
				}
				return true;
			}
			
			// Dragging moves the board at once with no tween. It is blocked when fully zoomed out,
			// because the board then already fits the screen.
			@Override
			public void pan (InputEvent event, float x, float y, float deltaX, float deltaY) {
				if (!allowInput) {
					//we don't require input right here...
				} else {
					// dragging stuff around
					if ((gameBoardRoot.getScaleX() <= minGameBoardScale ||
						Math.abs(gameBoardRoot.getScaleX() - minGameBoardScale) <= minimumError)) {
						// no dragging, we're fully zoomed out.
					} else {
						// dragging is allowed
						float targetX  = gameBoardRoot.getX() + deltaX; 
						// deltaY is added as it comes, which matches the y-down camera set up in
						// create.
						float targetY  = gameBoardRoot.getY() + deltaY;
						
						// The same bounds as MoveBoardTo with keepInScreen, so a drag can never
						// leave an uncovered gap at the edges.
						targetX = clamp(targetX, Math.min(ScreenWidth - (currentGameBoard.SizeInPixels().x * gameBoardRoot.getScaleX())
								- gameBoardMargin, gameBoardMargin), gameBoardMargin);

						targetY = clamp(targetY, Math.min(ScreenHeight - bottomMenu.getHeight() 
								- (currentGameBoard.SizeInPixels().y * gameBoardRoot.getScaleY()) - gameBoardMargin,
								boardTop + gameBoardMargin), (boardTop + gameBoardMargin));
						// setPosition rather than an action, so the board follows the finger with
						// no delay.
						gameBoardRoot.setPosition(targetX, targetY);
					}
				}
			}
			
			// A fling is faked with a one-second eased move, clamped to the screen bounds, rather
			// than with real momentum.
			@Override
			public void fling (InputEvent event, float velocityX, float velocityY, int button) {
				if (!allowInput) {
					//we don't require input right here...
				} else {
					// flinging stuff around
					if ((gameBoardRoot.getScaleX() <= minGameBoardScale ||
						Math.abs(gameBoardRoot.getScaleX() - minGameBoardScale) <= minimumError)) {
						// no flinging, we're fully zoomed out.
					} else {
						//flinging is allowed
						Boolean smallFling;
						// Flings slower than 100 units per second on both axes are ignored; the
						// touchUp bounce handles them.
						if (Math.abs(velocityX) < 100f && Math.abs(velocityY) < 100f) {
							smallFling = true;
						} else {
							smallFling = false;
						}
						if (!(Zooming) && !(smallFling)) {
							// We don't want to fling while zooming, and we fake the fling move with a tween.
							float tweenTime = 1f;
							
							// The target is the current position plus one second of the fling
							// velocity, clamped by MoveBoardTo.
							MoveBoardTo(gameBoardRoot.getX() + velocityX * tweenTime, gameBoardRoot.getY() + velocityY * tweenTime,
									true, tweenTime);
							// Lets the next touchDown stop the move through StopFlinging.
							StartFlinging();
						}
					}
				}
			}
			
			// Pinch zoom. The first event of a pinch stores the starting scale, the centre offset
			// and the finger distance, and later events scale relative to them.
			@Override
			public void zoom (InputEvent event, float initialDistance, float distance) {
				if (!allowInput) {
					//we don't require input right here...
				} else {
					// zooming stuff around
					if (!Zooming) {
						// Zooming stays true until the next touchDown, so one pinch uses a single
						// baseline.
						StartZooming();
						// The current distance, not initialDistance, is taken as the baseline, so
						// the scale does not jump on the first event.
						initialZoomingDistance = distance;
					}
					// Ratio of the current to the starting distance: fingers moving from 200 to
					// 300 apart give 1.5 times preZoomScale.
					final float difference = (distance / initialZoomingDistance);
					// Clamped to the allowed range, so a pinch cannot go past the limits that
					// touchUp would otherwise undo.
					final float newScale = clamp(preZoomScale * difference, 
							minGameBoardScale, maxGameBoardScale);
					// The scale is set at once, and the position is then moved with zero tween
					// time to keep the centre point fixed.
					gameBoardRoot.setScale(newScale);
					MoveBoardTo(preZoomPosition.x * newScale + ScreenWidth/2,
							preZoomPosition.y * newScale + ScreenHeight/2,
							false, 0);
				}
			}
			
			// Double tap switches between the fitted view and full zoom.
			@Override
			public void tap (InputEvent event, float x, float y, int count, int button) {				
				if (!allowInput) {
					//we don't require input right here...
				} else {
					// Only multi-taps react; a single tap falls through to the chips and cells.
					if (count > 1) {
						// Stores the current centre offset, as a pinch does, before the animated
						// zoom starts.
						StartZooming();
						// Below half of the maximum scale, a double tap zooms in; otherwise it
						// zooms back out to fit.
						if (gameBoardRoot.getScaleX() < maxGameBoardScale / 2) {
							// x and y come in the group's local, unscaled coordinates, so
							// multiplying by the maximum scale and adding half the screen puts the
							// tapped point at the screen centre.
							final float moveX = -(maxGameBoardScale * x) + ScreenWidth/2;
							final float moveY = -(maxGameBoardScale * y) + ScreenHeight/2;
							final float zoomingDuration = 0.5f;
							// Clamped with the bounds the board will have at the maximum scale,
							// since that is the scale it is about to reach.
							final float targetX = clamp(moveX, Math.min(ScreenWidth 
									- (currentGameBoard.SizeInPixels().x * maxGameBoardScale) 
									- gameBoardMargin, gameBoardMargin), gameBoardMargin);
							final float targetY = clamp(moveY, Math.min(ScreenHeight - bottomMenu.getHeight() 
									- (currentGameBoard.SizeInPixels().y * maxGameBoardScale)
									- gameBoardMargin, boardTop + gameBoardMargin), (boardTop + gameBoardMargin));
	
							// Scale and move run in parallel for the same 0.5 s, so the zoom stays
							// centred on the tap.
							ScaleBoardTo(maxGameBoardScale, zoomingDuration);
							MoveBoardTo(targetX, targetY, false, zoomingDuration); 
						} else {
							// Zooms out to the same centred, fitted layout that touchUp and
							// fitBoardToScreen use.
							final float moveX = -(currentGameBoard.SizeInPixels().x * minGameBoardScale)/2 + ScreenWidth/2;
							final float moveY = -(currentGameBoard.SizeInPixels().y * minGameBoardScale)/2 + (ScreenHeight -
									(bottomMenu.getHeight()-boardTop))/2;
							float zoomingDuration = 0.5f;
	
							// Tweened over the same 0.5 s as the move below, so they stay in step.
							ScaleBoardTo(minGameBoardScale, zoomingDuration);
							MoveBoardTo(moveX, moveY, false, zoomingDuration); 
						}
					}
				}
			}
		});
		
		// Finally, add the gameBoardRoot Group to the Stage itself.
		stage.addActor(gameBoardRoot);
	}
	
	/**
	 * Fills gameBoardRoot with the background and one GameCell per board entry, then computes the
	 * fitted scale. It must run after InitGameBoardRoot and before LayoutExistingChips, which
	 * places chips on these cells.
	 */
	private void LayoutGameBoard() {
		/* 
		 *  Initialize the underlying game board layout that will contain all the actors
		 *  representing the board's cells.
		 */
		
		// Add the background white rectangle with the "board" appearance.
		TextureRegion region = new TextureRegion(boardTexture, 206, 206, 50, 50);
		// Nine-patch with 21 px borders, so the corners stay sharp while the middle stretches to
		// cover the board plus the margin.
		NinePatch whitepatch = new NinePatch(region, 21,21,21,21);
		// Added as the first child, so every cell and chip drawn later sits on top of it.
		GameActor background = new GameActor(whitepatch);
		background.setTouchable(Touchable.disabled);
		// Offset by the margin on each side. The board origin is the top-left cell, and the
		// background extends 21 px around it.
		background.setBounds(gameBoardRoot.getX() - gameBoardMargin, gameBoardRoot.getY() - gameBoardMargin,
						currentGameBoard.SizeInPixels().x + (gameBoardMargin * 2),
						currentGameBoard.SizeInPixels().y + (gameBoardMargin * 2)); 
		// Cells added after it draw over it.
		gameBoardRoot.addActor(background);
		
		// We add a cell for each entry of the board's cells. In order to get them
		// well distributed we base the coordinates on cell indexing.  
		int cellsX = currentGameBoard.cellsX;  // Tells us how many columns does our board table have
		// cells is indexed [column][row]: the outer index i runs along x and the inner index j
		// along y.
		int cellsY = currentGameBoard.cellsY;  // Tells us how many rows
		int cellInt;

		// Declared outside the loops and reused for every cell.
		int i, j;
		// i is the column, matching the first index of cells.
		for (i=0; i<cellsX; i++)
		{
			// j is the row, matching the second index of cells.
			for (j=0; j<cellsY; j++)
			{
				// The cell value is both the tile index into cellsRegions and the CellType
				// ordinal.
				cellInt = currentGameBoard.cells[i][j];
				// The GameCell gets the board and its own indices, so it can report its position
				// in board terms.
				GameCell ga = new GameCell(cellsRegions.get(cellInt), 
						GameBoard.CellType.getValue(cellInt), currentGameBoard, i, j);
				float w = ga.getWidth();
				float h = ga.getHeight();
				// Cells sit edge to edge, using the tile's own size as the step.
				ga.setPosition(i * w, j * h);
				// The name appears in the debug overlay when the pointer is over the cell.
				ga.setName("cell_" + i +"_" + j);
				
				//Set the doubled values if it's a doubleable game cell:
				if (cellInt > GameBoard.CellType.operatorCell.ordinal() &&
						cellInt < GameBoard.CellType.solidCell.ordinal()) {
					// Types strictly between operatorCell and solidCell get a doubled look from
					// the tile four places on, which is the next row of the 4-wide table, and the
					// matching CellType.
					ga.setDoubleValues(cellsRegions.get(cellInt + 4), GameBoard.CellType.getValue(cellInt + 4));
					// Remembered so bonusDoublePoints can switch the doubled look on and off
					// later.
					doubleableGameCells.add(ga);
				}
	
				// Cells become children of the group, so they move and scale together with the
				// board.
				gameBoardRoot.addActor(ga); // We add the created GameCell instance to the gameBoardRoot group.
			}
		}

		// Make sure gameBoardRoot is at the last layer of this stage.
		gameBoardRoot.toBack();
		
		// Finally, define the minimum and maximum scale for the gameBoardRoot
		minGameBoardScale = Math.min(ScreenWidth / (currentGameBoard.SizeInPixels().x + gameBoardMargin), 
				(ScreenHeight - (gaTopBG.getHeight() + bottomMenu.getHeight())) / 
				(currentGameBoard.SizeInPixels().y + gameBoardMargin));
		// The fitted scale above keeps the board plus one margin inside the width and inside the
		// band between the bars. For a 700x700 board: width gives 480/721 = 0.666 and height gives
		// (800-92-177)/721 = 0.736, so the smaller value, 0.666, is used.
		maxGameBoardScale = 1.8f;  // Always 180% maximum zoom for the board.
		// Resets the scale; fitBoardToScreen then shrinks the board to the fitted scale.
		gameBoardRoot.setScale(1);
	}
	
	/**
	 * Zero tween times mean the board reaches the fitted scale and the centred position on the
	 * next act, with no visible animation.
	 */
	private void fitBoardToScreen()
	// It ensures that the board is visible and properly zoomed to fit the screen.
	{
		// The board group is created hidden in InitGameBoardRoot, and this is the point where it
		// is first shown.
		if (!gameBoardRoot.isVisible()) {
			gameBoardRoot.setVisible(true);
		}
		// Scale and move are queued together; MoveBoardTo is told not to clamp, since the centred
		// position is already valid.
		ScaleBoardTo(minGameBoardScale, 0);

		// Move the board instantly (zero tween time).   
		MoveBoardTo(-(currentGameBoard.SizeInPixels().x * minGameBoardScale)/2 + ScreenWidth/2,
				-(currentGameBoard.SizeInPixels().y * minGameBoardScale)/2 + (ScreenHeight -
				(bottomMenu.getHeight()-boardTop))/2, false, 0);		
	}
	
	
	/**
	 * 
	 * Puts a disabled chip on every non-empty cell of the board matrix. Chips with a
	 * negative value are "blocker" chips instead of normal player chips.
	 * 
	 * @param existingChips an ArrayList containing one ArrayList per row, each one
	 *        containing the chip value of each cell in that row, with 0 being empty.
	 */
	private void LayoutExistingChips(ArrayList<ArrayList<Integer>> existingChips) {
		
		// Rows of the matrix map to y and columns to x, the opposite order of
		// currentGameBoard.cells.
		int row, column, value;  // Base work variables

		// reg is the normal image and regh the highlighted one for each chip.
		TextureRegion reg, regh;  // This variable will be used to initialize state regions for each chip.
		
		// Iterate on our array of existing chips and create them all
		for (row=0; row<existingChips.size(); row++)
		{
			// Each row may have its own length; the loop reads whatever each inner list holds.
			for (column=0; column<existingChips.get(row).size(); column++)
			{
				// 0 is an empty cell and is skipped.
				value = existingChips.get(row).get(column);
				// Positive values are numbers; negative values are operators placed earlier.
				if (value != 0)
				{
					// Number n uses chipsRegions 2n-2 and 2n-1, the layout built by InitRegions.
					if (value > 0) {
						// If the value of cell is positive, we set the state textures to known values..
						reg = chipsRegions.get((value * 2) - 2);
						// The highlighted image directly follows the normal one.
						regh = chipsRegions.get((value * 2) - 1);
					} else {
						// If the value of cell is negative, we create a new "blocker" texture
						reg = new TextureRegion(bottomTexture, 1, 36 - (value * 77), 70, 64);
						// Operators are cut from bottom.png at y = 36 - value*77: -1 gives 113, -2
						// gives 190 and -3 gives 267, the same rows fillOperatorsChipBank uses.
						reg.flip(false, true);
						// The highlighted image is the one 80 px to the right in the same row.
						regh = new TextureRegion(bottomTexture, 81, 36 - (value * 77), 70, 64);
						regh.flip(false, true);
					}
					// Each chip gets this game instance, the same way the chips in the banks do.
					GameChip newGameChip = new GameChip(this, reg, regh, value);
					// Sized to a full chip image at the cell's pixel position.
					newGameChip.setBounds(currentGameBoard.cellSize * column, currentGameBoard.cellSize * row,
							72f, 67f);
					// Placed at once (tween time 0) at the cell position.
					newGameChip.placeOnBoard(currentGameBoard.cellSize * column, 
							currentGameBoard.cellSize * row, false, 0f);
					// Chips from earlier turns cannot be dragged again.
					newGameChip.disableMe();
				}
			}
		}
	}
	
	/**
	 * Called before a new board is built, so no actor or chip of the previous game stays on the
	 * stage.
	 */
	private void wipeGameBoard() {
		/* 
		 *  Remove all the board actors and drop the reference to the current board.
		 */
		
		if (gameBoardRoot != null) {
			// First, we remove and clean the board actual root (all that lies inside it)
			gameBoardRoot.clear();
			// clear drops the children and actions, and remove takes the group off the stage.
			gameBoardRoot.remove();
			// Nulled so that InitGameBoardRoot builds a fresh group.
			gameBoardRoot = null;
		}
		
		// Then, we clear the chips and the reference to the current board
		if (currentGameBoard != null) {
			// Lets the board object drop its chip bookkeeping before the reference is cleared.
			currentGameBoard.wipeAllChips();
			// Nulled so that board-dependent code paths see that no board exists until
			// applyNewGame assigns a new one.
			currentGameBoard = null;
		}
	}

	
	/**
	 * Builds the 92 px top bar: four buttons, two sliding turn indicators, player names and
	 * scores. It also sets the starting dropableArea, which CreateBottomMenu later shrinks.
	 */
	private void CreateTopMenu(){	
		// The bar image starts 164 px down in top.png (topHeaderOffset).
		TextureRegion topBG = new TextureRegion(topTexture, 0, topHeaderOffset, 480, 92);
		topBG.flip(false, true);
		gaTopBG = new GameActor(topBG);
		gaTopBG.setName("top_bg");
		gaTopBG.setBounds(0, 0, 480, 92);		
		stage.addActor(gaTopBG);		
		// boardTop becomes 92, the lower edge of the top bar, which every board clamp uses.
		boardTop = gaTopBG.getHeight();
		// dropableArea reaches 100 units past each side, starts 50 above the bar's lower edge (y =
		// 42), and its height 800 - 42 + 50 = 808 is cut by 177 in CreateBottomMenu to 631.
		getDropableArea().x = -100;
		getDropableArea().y = gaTopBG.getHeight() - 50;
		getDropableArea().width = ScreenWidth + 200;
		getDropableArea().height = ScreenHeight - getDropableArea().y + 50;
		
		// A local skin only turns regions into drawables; the pressed state is the same image
		// tinted to 60% grey.
		Skin skin = new Skin();
		
		// Top Menu Label Title Style
		Label.LabelStyle labelStyle = new Label.LabelStyle();		
		// This style is set up but not given to any label in this method.
		labelStyle.fontColor = Color.WHITE;	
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
		menuStyle.down = skin.newDrawable("menuBtn", .6f, .6f, .6f, 1);
		menuStyle.up = skin.getDrawable("menuBtn");		
		Button gaMenuBtn = new Button(menuStyle);	
		gaMenuBtn.setName("top_btn_menu");		
		gaMenuBtn.setBounds(5, 5, 60, 57);
		// Menu button; it asks menuClicked to leave without the finished-game shortcut.
		gaMenuBtn.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Only pointer 0 (or lower) counts, so a click finished by a second finger is
				// ignored; the same guard is on every button.
				if(event.getPointer()<=0) menuClicked(false);
			}
		});
		// Buttons are added straight to the stage, so they stay put while the board moves.
		stage.addActor(gaMenuBtn);
		// Bonus Button
		TextureRegion BonusBtnRegion = new TextureRegion(topTexture, 84, 14, 62, 59);
		BonusBtnRegion.flip(false, true);
		skin.add("bonusBtn", BonusBtnRegion)	;
		Button.ButtonStyle bonusStyle = new Button.ButtonStyle();
		bonusStyle.down = skin.newDrawable("bonusBtn", .6f, .6f, .6f, 1);
		bonusStyle.up = skin.getDrawable("bonusBtn");		
		// Kept in a field, unlike the menu button, though nothing else here uses it.
		gaBonusShopBtn = new Button(bonusStyle);	
		gaBonusShopBtn.setName("top_btn_menu");		
		gaBonusShopBtn.setBounds(70, 5, 62, 59);
		gaBonusShopBtn.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Opens the bonus shop, subject to the checks in openBonusClicked.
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
		// Kept in a field so onAlertOk can disable it at game end.
		gaChatBtn = new Button(chatStyle);	
		gaChatBtn.setName("top_btn_menu");		
		gaChatBtn.setBounds(135, 5, 62, 59);
		gaChatBtn.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// The chat request goes through chatClicked, which also requires allowInput.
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
		// Kept in a field so onAlertOk can disable it at game end.
		gaAbandonBtn = new Button(abandonStyle);	
		gaAbandonBtn.setName("top_btn_abandon");		
		gaAbandonBtn.setBounds(200, 5, 62, 59);
		gaAbandonBtn.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Abandoning always goes through a confirmation alert.
				if(event.getPointer()<=0) abandonClicked();
			}
		});
		stage.addActor(gaAbandonBtn);
		
		// Turn Indicators
		TextureRegion turnIndRegion = new TextureRegion(topTexture, 76, 107, 189, 23);
		// Both indicators share one region and start off-screen at x = ScreenWidth; setPlayer1Turn
		// slides the active one in.
		turnIndRegion.flip(false, true);
		player1TurnIndicator = new GameActor(turnIndRegion);
		player1TurnIndicator.setTouchable(Touchable.disabled);
		player1TurnIndicator.setName("top_turn_indicator1");
		// Width 215 is stretched from the 189 px region, and the strips sit at y 10 and 40.
		player1TurnIndicator.setBounds(ScreenWidth, 10, 215, 23);
		stage.addActor(player1TurnIndicator);
		player2TurnIndicator = new GameActor(turnIndRegion);
		player2TurnIndicator.setTouchable(Touchable.disabled);
		player2TurnIndicator.setName("top_turn_indicator2");
		// 30 px below the first indicator, matching the second name and score.
		player2TurnIndicator.setBounds(ScreenWidth, 40, 215, 23);
		stage.addActor(player2TurnIndicator);
		
		// Players name Labels
		// Label Title Style
		Label.LabelStyle playersLabelStyle = new Label.LabelStyle();		
		// Japanese uses size 10 for names, otherwise 22.
		playersLabelStyle.fontColor = Color.WHITE;
		if (languageDir.equals("ja")) {
			playersLabelStyle.font = FontsManager.getInstance().getFont(10);
		} else {
			playersLabelStyle.font = FontsManager.getInstance().getFont(22);			
		}
		
		// 480 - 215 = 265, so the names start at x = 280, inside the slid-in indicator strip.
		float offset = ScreenWidth -  player2TurnIndicator.getWidth();
		Player1Label = new Label("",playersLabelStyle); 
		// Height 1 leaves the label's layout to the font.
		Player1Label.setBounds(15 + offset, 20, 100, 1);
		Player1Label.setAlignment(Align.left);
		Player1Label.setName("top_label_p1");
		stage.addActor(Player1Label);
		Player2Label = new Label("",playersLabelStyle); 
		Player2Label.setBounds(15 + offset, 50, 100, 1);
		Player2Label.setAlignment(Align.left);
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
		
		// 480 - 215 + 100 + 40 = 405, so the scores sit at x = 415, 60 wide and right-aligned.
		offset = ScreenWidth - player1TurnIndicator.getWidth() + Player1Label.getWidth() + 40;
		P1ScoreLabel = new Label("",scoreStyle); 
		// Right alignment keeps the digits' right edge fixed as scores grow.
		P1ScoreLabel.setBounds(10 + offset, 14, 60, 16);
		P1ScoreLabel.setAlignment(Align.right);
		P1ScoreLabel.setName("top_label_score1");
		stage.addActor(P1ScoreLabel);
		P2ScoreLabel = new Label("",scoreStyle); 
		P2ScoreLabel.setBounds(10 + offset, 44, 60, 16);
		P2ScoreLabel.setAlignment(Align.right);
		P2ScoreLabel.setName("top_label_score2");
		stage.addActor(P2ScoreLabel);
	}
	/**
	 * A new label is built on each call but added to the stage at most once because of
	 * tournamentSet: the tournament name for tournaments, or "Classic" or "Xpress" by rule set,
	 * and no text for any other rule set.
	 */
	private void showTournamentIcon(boolean set) {
		Label.LabelStyle scoreStyle = new Label.LabelStyle();		
		scoreStyle.fontColor = Color.WHITE;
		if (languageDir.equals("ja")) {
			scoreStyle.font = FontsManager.getInstance().getFont(8);
		} else {
			scoreStyle.font = FontsManager.getInstance().getFont(18);			
		}
		// Spans the full width just under the buttons, centred.
		Label tournamentLabel = new Label("",scoreStyle); 
		tournamentLabel.setBounds(0, 72, ScreenWidth, 16);
		tournamentLabel.setAlignment(Align.center);
		tournamentLabel.setName("tournament_label");		
		// Tournament games show their name.
		if(set && !tournamentSet) {			
			tournamentLabel.setText(currentGame.getTournament_name());
			stage.addActor(tournamentLabel);
			tournamentSet = true;
		} else if(!set && !tournamentSet) {
			// Non-tournament games show their rule set.
			if(currentGame.getRule_set()==GameModel.RULE_SET_CLASSIC) {
				tournamentLabel.setText("Classic");
			} else if(currentGame.getRule_set()==GameModel.RULE_SET_EXPRESS) {
				tournamentLabel.setText("Xpress");
			}
			stage.addActor(tournamentLabel);
			tournamentSet = true;			
		}
	}
	
	/**
	 * Builds the 177 px bottom panel as one group at y = ScreenHeight - 177 (623 at 800 high).
	 * Return, play, pass and next-game buttons, the turn label and the random-bonus button with
	 * its progress bar are positioned relative to the group.
	 */
	private void CreateBottomMenu(){
		// Bottom Menu - Groupable
		bottomMenu = new Group();
		bottomMenu.setX(0);
		// resize moves this Y again and shifts the chip bank slots to match.
		bottomMenu.setY(ScreenHeight-177);
		
		// Bottom Menu Background
		TextureRegion bottomBG = new TextureRegion(bottomTexture, 0, 335, 480, 177);
		// Cut from the lower part of bottom.png (y 335, 177 high).
		bottomBG.flip(false, true);
		GameActor gaBottomBG = new GameActor(bottomBG);
		gaBottomBG.setName("bottom_bg");
		gaBottomBG.setBounds(0, 0, 480, 177);
		bottomMenu.addActor(gaBottomBG);
		// Group height is taken from its background; board clamps and layout read
		// bottomMenu.getHeight().
		bottomMenu.setHeight(gaBottomBG.getHeight());
		// Removes the bottom panel from dropableArea, bringing its height down to 631 at 800 high.
		getDropableArea().height = getDropableArea().height - gaBottomBG.getHeight();	
		
		// A separate local skin, as in the top menu, with pressed states tinted to 60% grey.
		Skin skin = new Skin();		
		
		// Return Button
		TextureRegion returnBtnRegion = new TextureRegion(bottomTexture, 163, 267, 71, 65);
		returnBtnRegion.flip(false, true);
		skin.add("returnBtn", returnBtnRegion)	;
		Button.ButtonStyle returnStyle = new Button.ButtonStyle();
		returnStyle.down = skin.newDrawable("returnBtn", .6f, .6f, .6f, 1);
		returnStyle.up = skin.getDrawable("returnBtn");		
		// Return button: brings every placed chip back to the banks.
		Button gaReturnButton = new Button(returnStyle);
		gaReturnButton.setName("bottom_btn_return");
		gaReturnButton.setBounds(218, 111, 71, 65);		
		// Works only when at least one chip of either bank is off its bank, then plays the sound,
		// returns all chips and refreshes play/pass.
		gaReturnButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// The second condition skips the sound and refresh when nothing was placed.
				if(event.getPointer()<=0 
						&& !(numbersChipBank.areAllChipsOnBank() && operatorsChipBank.areAllChipsOnBank())) {
					SoundManager.getInstance().playSound("return_chip");
					numbersChipBank.bringBackAllChips();
					operatorsChipBank.bringBackAllChips();		
					refreshPlayButton();
				}
			}
		});
		// Read once at build time, so setTutorialGame must come before create for it to take
		// effect.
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
		returnLabel.setBounds(0, gaReturnButton.getHeight()-30, gaReturnButton.getWidth(), 20);
		returnLabel.setAlignment(Align.center);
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
		// Play confirms the placed move; it starts hidden and refreshPlayButton shows it once
		// chips are placed.
		PlayButton = new Button(playStyle);
		PlayButton.setName("bottom_btn_play");
		// Same bounds as PassButton; showPlayButton keeps only one of them visible.
		PlayButton.setBounds(364, 18, 111, 65);		
		PlayButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if(event.getPointer()<=0) playClicked();
			}
		});
		// Hidden until chips are moved off the bank.
		PlayButton.setVisible(false);
		// Play Label Style
		Label playLabel = new Label("",buttonNameStyle); 
		playLabel.setBounds(0, PlayButton.getHeight()-30, PlayButton.getWidth(), 20);
		playLabel.setAlignment(Align.center);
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
		// Shares the play button's spot.
		PassButton.setBounds(364, 18, 111, 65);		
		PassButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if(event.getPointer()<=0) passTurnClicked();
			}
		});
		// The tutorial does not allow passing.
		if(IS_TUTORIAL) PassButton.setTouchable(Touchable.disabled);
		// Pass is what shows before any chip is moved.
		PassButton.setVisible(true);
		// Pass Label Style
		Label passLabel = new Label("",buttonNameStyle); 
		passLabel.setBounds(0, PassButton.getHeight()-30, PassButton.getWidth(), 20);
		passLabel.setAlignment(Align.center);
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
		// Shown by refreshPlayButton when the finished game has a next game.
		NextGameButton.setVisible(false);
		// NextGame Label Style
		Label nextLabel = new Label("",buttonNameStyle); 
		nextLabel.setBounds(0, NextGameButton.getHeight()-30, NextGameButton.getWidth(), 20);
		nextLabel.setAlignment(Align.center);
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
		// The text is set by updateMyData and persistAssets.
		TurnLabel.setBounds(12, 85, 270, 18);
		TurnLabel.setAlignment(Align.center);
		TurnLabel.setName("bottom_label_turn");
		bottomMenu.addActor(TurnLabel);
		
		// Bonus Random Button
		TextureRegion bonusBtnRegion = new TextureRegion(bottomTexture, 163, 175, 185, 85);
		// This registers "bonusBtn" again in the local skin, unrelated to the top bar's skin.
		bonusBtnRegion.flip(false, true);
		skin.add("bonusBtn", bonusBtnRegion)	;
		Button.ButtonStyle bonusStyle = new Button.ButtonStyle();
		bonusStyle.down = skin.newDrawable("bonusBtn", .6f, .6f, .6f, 1);
		bonusStyle.up = skin.getDrawable("bonusBtn");		
		// Random-bonus button; starts untouchable until readyToPlay sees a full bar.
		gaBonusRandomButton = new Button(bonusStyle);	
		gaBonusRandomButton.setName("bottom_btn_bonus");		
		// Sits right of the operator chips, above the number chips.
		gaBonusRandomButton.setBounds(293, 90, 182, 85);	
		// Enabled only by readyToPlay when the total bonus progress equals 100.
		gaBonusRandomButton.setTouchable(Touchable.disabled);
		gaBonusRandomButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if(event.getPointer()<=0) useRandomBonusClicked();
			}
		});
		// RandomBonus Label Style
		Label randomLabel = new Label("",buttonNameStyle); 
		randomLabel.setBounds(0, 0, gaBonusRandomButton.getWidth(), 20);
		randomLabel.setAlignment(Align.center);
		randomLabel.setName("random_label");
		randomLabel.setText(lang.getString("random_bonus_btn"));
		gaBonusRandomButton.addActor(randomLabel);
		// BonusBar 
		TextureRegion bonusBarRegion = new TextureRegion(bonusButtonFXTexture, 2, 2, 163, 46);
		bonusBarRegion.flip(false, true);
		gaBonusBar = new GameActor(bonusBarRegion);
		gaBonusBar.setName("bottom_bonus_bar");
		// Placed inside the button, so it moves and tints with it.
		gaBonusBar.setBounds(11, 25, 163, 46);		
		gaBonusRandomButton.addActor(gaBonusBar);
		
		// The bar is a child of the button and the button a child of the menu, so the bar's stage
		// position is the sum of the three offsets, which animateBonus adds up.
		bottomMenu.addActor(gaBonusRandomButton);		
		
		// Add bottom menu to Stage
		stage.addActor(bottomMenu);
	}

	
	/**
	 * Number bank: five 68x64 slots 72 apart at y = bottom + 16 that place chips on their own.
	 * Operator bank: three 70x64 slots at y = bottom + 111. resize moves both through
	 * changeSlotsY.
	 */
	private void CreateChipBanks()
	{
		//Create chip banks
		numbersChipBank = new ChipBank();
		// Auto place is turned on for numbers only; each operator chip gets a fixed slot instead.
		numbersChipBank.setAutoPlace( true );
		// Slot x goes 1, 73, 145, 217, 289.
		numbersChipBank.addSlot( new Rectangle(1, bottomMenu.getY()+16, 68, 64 ) );
		numbersChipBank.addSlot( new Rectangle(73, bottomMenu.getY()+16, 68, 64 ) );
		numbersChipBank.addSlot( new Rectangle(145, bottomMenu.getY()+16, 68, 64 ) );
		numbersChipBank.addSlot( new Rectangle(217, bottomMenu.getY()+16, 68, 64 ) );
		numbersChipBank.addSlot( new Rectangle(289, bottomMenu.getY()+16, 68, 64 ) );
		
		operatorsChipBank = new ChipBank();
		// Operator slots at x 4, 75 and 146 match the chip bounds set in fillOperatorsChipBank.
		operatorsChipBank.addSlot( new Rectangle( 4,bottomMenu.getY()+111, 70, 64 ) );
		operatorsChipBank.addSlot( new Rectangle( 75, bottomMenu.getY()+111, 70, 64 ) );
		operatorsChipBank.addSlot( new Rectangle( 146, bottomMenu.getY()+111, 70, 64 ) );
	}

	/**
	 * Adds the three operator chips, values -1, -2 and -3, each with a normal image and a
	 * highlighted one 80 px to its right.
	 */
	private void fillOperatorsChipBank()
	{
		// Row 113 of bottom.png is the -1 image, the same row LayoutExistingChips computes as 36 +
		// 77.
		TextureRegion reg = new TextureRegion(bottomTexture, 1, 113, 70, 64 );
		reg.flip(false,true);
		TextureRegion regh = new TextureRegion(bottomTexture, 81, 113, 70, 64 );
		regh.flip(false,true);
		// Chip value -1.
		GameChip chip = new GameChip( this,reg, regh, -1 );
		chip.setBounds(4, bottomMenu.getY()+111, 70, 64);
		// Unlimited chips stay available after being placed; the -3 chip below is the only limited
		// one.
		chip.setUnlimited(true);
		// Each operator keeps its own slot index, matching the order of the slots.
		chip.setFixedSlot(0);
		// Status, slot and bank are set by hand because these chips do not go through auto
		// placement.
		chip.setStatus( GameChip.GameChipStatus.ON_BANK );
		chip.setSlot( operatorsChipBank.getSlots().get(0) );
		chip.setChipBank( operatorsChipBank );
		operatorsChipBank.addChip( chip );
		stage.addActor( chip );
		
		reg = new TextureRegion(bottomTexture, 1, 190, 70, 64 );
		reg.flip(false,true);
		regh = new TextureRegion(bottomTexture, 81, 190, 70, 64 );
		regh.flip(false,true);
		// Chip value -2, row 190.
		chip = new GameChip( this,reg, regh, -2 );
		chip.setBounds(75, bottomMenu.getY()+111, 70, 64);
		chip.setUnlimited(true);
		chip.setFixedSlot(1);
		chip.setStatus( GameChip.GameChipStatus.ON_BANK );
		chip.setSlot( operatorsChipBank.getSlots().get(1) );
		chip.setChipBank( operatorsChipBank );
		operatorsChipBank.addChip( chip );
		stage.addActor( chip );
		
		reg = new TextureRegion(bottomTexture, 1, 267, 70, 64 );
		reg.flip(false,true);
		regh = new TextureRegion(bottomTexture, 81, 267, 70, 64 );
		regh.flip(false,true);
		// Chip value -3, row 267. Once placed it leaves the bank; refillEqual creates a new one
		// after a confirmed play.
		chip = new GameChip( this,reg, regh, -3 );
		chip.setBounds(146, bottomMenu.getY()+111, 70, 64);
		// Limited: refillEqual checks whether -3 is still on the bank.
		chip.setUnlimited(false);
		chip.setFixedSlot(2);
		chip.setStatus( GameChip.GameChipStatus.ON_BANK );
		chip.setSlot( operatorsChipBank.getSlots().get(2) );
		chip.setChipBank( operatorsChipBank );
		operatorsChipBank.addChip( chip );
		stage.addActor( chip );
	}
		
	/**
	 * My turn: Pass shows while both banks are full, Play once any chip is out, and Next Game is
	 * hidden. Rival's turn: Next Game replaces both when the game has a next game, otherwise Play
	 * is shown greyed to 70%.
	 */
	public void refreshPlayButton()
	{
		// Depends on currentTurnID and myID, so it must run after updateMyData has set them.
		if( isMyTurn() )
		{
			// el turno es de este jugador
			PlayButton.setColor(1f, 1f, 1f, 1f);
			
			// True only when no number or operator chip has been placed.
			if( numbersChipBank.areAllChipsOnBank() == true && operatorsChipBank.areAllChipsOnBank() == true )
			{
				// no se ha movido ninguna ficha, mostrar el pass
				PlayButton.setVisible(true);
				// Play is forced visible first so that showPlayButton(false) sees a change and
				// swaps to Pass.
				showPlayButton(false);
			} else {
				// se están colocando fichas, mostrar jugar
				showPlayButton(true);
			}
			// Next Game never shows on this player's turn.
			NextGameButton.setVisible(false);
		} else {
			
			// A non-zero next_game means a follow-up game exists.
			if( currentGame.getNext_game() != 0 )
			{
				// Both Pass and Play are hidden so that only Next Game can be pressed.
				NextGameButton.setVisible(true);
				PassButton.setVisible(false);
				PlayButton.setVisible(false);
			} else {
				// el turno es del rival, no se puede hacer nada, 
				PlayButton.setColor(0.7f, 0.7f, 0.7f, 1f);
				// A greyed Play on the rival's turn; playClicked then shows the not-your-turn
				// warning.
				showPlayButton(true);
			}
		}
	}
	/**
	 * Acts only when the requested state differs, and keeps Pass as the inverse of Play.
	 */
	public void showPlayButton(Boolean value)
	{
		// isVisible returns a boolean compared against the Boolean parameter by unboxing, so a
		// null value would throw here.
		if( PlayButton.isVisible() != value )
		{
			PlayButton.setVisible(value);
			PassButton.setVisible( !value );
		}
	}
	

	/**
	 * Writes points to whichever side of the Game belongs to this player.
	 */
	private void setMyPoints( int points )
	{
		// Owner means owner_points; otherwise joined_points.
		if( iAmOwner )
		{
			currentGame.setOwner_points( points );
		} else {
			currentGame.setJoined_points( points );
		}		
	}
	/**
	 * The mirror of setMyPoints, for the other player's side.
	 */
	private void setRivalPoints( int points )
	{
		if( iAmOwner )
		{
			currentGame.setJoined_points( points );
		} else {
			currentGame.setOwner_points( points );
		}		
	}
	
	// activity stuff
	
	public void sendScreenShot(int social)
	{
		// Fits the board and removes the chat bubble and the move marquee, so the image shows the
		// whole board without overlays.
		if( gameActivity != null )
		{
			// The fit is queued as zero-length actions, which the act call below applies.
			fitBoardToScreen();
			
			// The bubble is dropped at once rather than faded, so it is gone from the frame being
			// captured.
			removeChatIcon( true ); // se remueve el icono de burbuja si hay alguno
			
			// The marquee is removed here; updateMyData creates a new one through storeBonus.
			if( moveMarquee != null )
			{
				moveMarquee.remove();
				moveMarquee = null;
			}
			
			// A huge delta completes every running action, including the zero-length fit, before
			// the frame is drawn.
			stage.act( 1000000 );
		    // Draws into the current frame buffer, which takeScreenShot then reads.
		    stage.draw();
			// The activity keeps the Bitmap and publishes it next.
			gameActivity.setScreenshot( takeScreenShot() );		
			
			// Only FACEBOOK and TWITTER publish; any other value only stores the screenshot.
			if ( social == FACEBOOK )
				gameActivity.publishScreenshotToFacebook();
			else if (social == TWITTER)
				gameActivity.publishScreenshotToTwitter();
		}
	}
	
	/**
	 * Reads the full viewport with glReadPixels, then swaps the red and blue bytes and flips the
	 * rows into a new array for an ARGB_8888 Bitmap.
	 */
	protected Bitmap takeScreenShot()
	{
		// Starts at the lower-left corner, since GL rows count upward from the bottom.
		int x = 0;
		int y = 0;
		// The size of the real viewport set by resize, not the virtual 480 units.
		int w = (int) gameViewPort.width;
		int h = (int) gameViewPort.height;
		// b receives the raw pixels and bt the converted ones, each with w*h ints.
		int b[] = new int[w * h];
		int bt[] = new int[w * h];
		// Wrapping the array lets glReadPixels write into it directly.
		IntBuffer ib = IntBuffer.wrap(b);
		ib.position(0);

		// RGBA bytes, four per pixel, one int per pixel in the array.
		Gdx.gl10.glReadPixels(x, y, w, h, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE,
				ib);

		// intercambia los canales rojo y azul y voltea la imagen verticalmente
		for (int i = 0; i < h; ++i) {
			// j runs over the columns of row i.
			for (int j = 0; j < w; ++j) {
				// Index of the pixel in GL row order.
				int pix = b[i * w + j];
				// Bits 16 to 23 moved down to 0 to 7.
				int pb = (pix >> 16) & 0xff;
				// Bits 0 to 7 moved up to 16 to 23.
				int pr = (pix << 16) & 0x00ff0000;
				// Bytes 1 and 3 are kept and 0 and 2 exchanged, so 0xAABBCCDD becomes 0xAADDCCBB.
				int pix1 = (pix & 0xff00ff00) | pr | pb;
				// GL row i becomes image row h-i-1, which turns the picture upright.
				bt[(h - i - 1) * w + j] = pix1;
			}
		}
		
		// Built from the converted array with the same width and height.
		return Bitmap.createBitmap(bt, w, h, Bitmap.Config.ARGB_8888);
	}	
	
	/**
	 * Only direct children of the stage are checked; menuClicked uses the count to avoid stacking
	 * a second alert.
	 */
	private Array<GameAlert> allGameAlerts()
	{
		Array<GameAlert> gameAlerts = new Array<GameAlert>();

		// Iterates the stage's root actors, not the children of groups.
		for(Actor a : stage.getActors())
		{
		    if(GameAlert.class.isInstance(a)) 
		    {
		    	gameAlerts.add((GameAlert) a);
		    }
		}
		return gameAlerts;
	}

	/**
	 * Removes every GameAlert that is a direct child of the stage, so a newly applied game or a
	 * time-out starts without leftover popups.
	 */
	private void destroyAllAlerts()
	{
		// Walks the same root actors as allGameAlerts.
		for(Actor a : stage.getActors())
		{
		    if(GameAlert.class.isInstance(a)) 
		    {
		    	a.remove();
		    }
		}
	}
	
	/**
	 * Runs after the server accepts a play or a pass: freezes the placed chips, lets go of them in
	 * the banks, then refreshes everything from currentGame.
	 */
	private void turnEnded()
	{
		//las fichas de la jugada actual se deshabilitan
		currentGameBoard.disableCurrentMoveChips();
		// Releases the banks' hold on chips now on the board, so returning chips does not pull
		// them back.
		numbersChipBank.unManageChipsOnBoard();
		operatorsChipBank.unManageChipsOnBoard();
		// updateMyData rebuilds the labels, chips and replay from currentGame, which onPutSuccess
		// has just set.
		updateMyData(); //actualiza UI, bonos, fichas y marquesina
	}
	
	/**
	 * Turns the confirmed move into Game changes before it is sent: scores and bonus progress, the
	 * per-turn score and chat icon, a hand-over of the turn to the other player, the turn counter,
	 * the result of a finished game, the last move and the matrix.
	 */
	private void applyCurrentGameChanges()
	{
		
		// Bonus progress is previous plus the last move's share, already capped at 100 by
		// addBonusPercentage.
		if( iAmOwner )
		{
			currentGame.setOwner_points(currentGame.getOwner_points()+currentMoveScore);
			currentGame.setOwner_bonus_progress(previousBonusPercentage+lastMoveBonusPercentage);
		} else {
			currentGame.setJoined_points(currentGame.getJoined_points()+currentMoveScore);
			currentGame.setJoined_bonus_progress(previousBonusPercentage+lastMoveBonusPercentage);
		}
			
		// Stored under the turn_count before the increment, so turn n holds the move made in turn
		// n, which setPreBonusState and bonusDestroyLastMove read back.
		currentGame.setScoreInTurn( currentGame.getTurn_count(), currentMoveScore);
		// The chat icon travels with the move and is read back by updateMyData from turn_count -
		// 1.
		currentGame.setChatIconInTurn( currentGame.getTurn_count(), currentChatIcon);
		
		
		// The turn always passes to the other player.
		currentTurnID = iAmOwner
				? currentGame.getJoined_id()
				: currentGame.getOwner_id() ;
			
		// The game stores whose turn it is as a player id.
		currentGame.setTurn( currentTurnID );
		// Incremented only after the per-turn values above are written.
		currentGame.setTurn_count(currentGame.getTurn_count()+1 );
			
		//si el juego es tourney
		if( currentGame.getTurn_count()==1 && currentGame.isTournament() )
		{
			// A tournament game only becomes accepted after its first move, which also lets the
			// end check below apply to it.
			currentGame.setStatus( Game.ACCEPTED_GAME );
		}
		
		// NUMBER_TURNS counts moves of both players together. ownerPoints and joinedPoints hold
		// owner and joined points, not this player's. Statuses are 5 for owner wins, 6 for joined
		// wins and 7 for a draw.
		if( currentGame.getStatus()==Game.ACCEPTED_GAME && currentGame.getTurn_count() >= this.NUMBER_TURNS )
		{
			// se acabo la mano hay que procesar una declaracion de ganador			
			// verificar quien es el ganador
			int ownerPoints = currentGame.getOwner_points();
			// Compared as owner against joined, not as this player against the rival.
			int joinedPoints = currentGame.getJoined_points();

			// Only an accepted game that has reached NUMBER_TURNS gets a result here.
			if( ownerPoints > joinedPoints )
			{
				// gano el owner
				currentGame.setStatus( Game.OWNER_WON_GAME );
			} else if( joinedPoints > ownerPoints)
			{
				// gano el joined
				currentGame.setStatus(  Game.JOINED_WON_GAME );
			} else {
				// empate
				currentGame.setStatus(Game.DRAW_GAME);
			}
		}
		// A pass sends 0, which the rival's updateMyData reads as a passed turn.
		currentGame.setLast_mov_points(currentMoveScore);
		
		// The coordinates the board recorded for the placed chips; a pass clears them first.
		currentGame.setLast_mov_coords(currentGameBoard.getLastMoveCoords());
		
		// The matrix is sent only for a scoring move, or always when offline, so a pass leaves the
		// stored board as it was.
		if( currentMoveScore > 0 || IS_OFF_LINE )
			currentGame.setMatrix(currentGameBoard.getMatrix());	
		
	}
	
	/**
	 * Refreshes the screen from currentGame and starts the turn flow: the invitation popup for a
	 * new joined player; the end alert for a finished game; otherwise it collects the bonus cards,
	 * replays or reports the last move, and sets up the first turn.
	 */
	private void updateMyData()
	{
		// Taken from the game, overriding the local hand-over done in applyCurrentGameChanges.
		currentTurnID = currentGame.getTurn();
		// Clears the score of any earlier confirmed move.
		currentMoveScore=0;
		// The emoticon sent with the previous turn's move, which animateLastMove shows.
		currentChatIcon = currentGame.getChatIconInTurn( currentGame.getTurn_count()-1 );

		// Removed here and rebuilt by readyToPlay through updateCardsNumberIcon.
		if( cardsNumberIcon != null )
		{
			cardsNumberIcon.remove();
			cardsNumberIcon=null;
		}
		
		// Names always show owner as player 1 and joined as player 2.
		setPlayersNames( currentGame.getOwner_login(), currentGame.getJoined_login());

		
		// On the joined player's first look at a game that is still only created, the invitation
		// popup comes first; accepting it leads back here through onPutSuccess.
		if( currentGame.getTurn_count() == 1 && iAmOwner == false && 
			(currentGame.getStatus() == Game.CREATED_GAME || currentGame.getStatus() == Game.RANDOM_CREATED))
		{
			//se debe mostrar la invitacion
			GameAlertInvitation newInvitation = new GameAlertInvitation(this,alertsTexture,languageDir);

			// The invitation alert takes this instance and calls back onInvitationAccept or
			// onInvitationReject.
			stage.addActor( newInvitation);
			
		} else {
			// Scores are shown as stored, then rewound below by setPreBonusState when cards must
			// be replayed.
			setPlayersScores(currentGame.getOwner_points(), currentGame.getJoined_points());
			// Fills the number bank with this player's chips from the game.
			this.addCurrentGameChips();

			// turn_count counts moves of both players, so a round is two moves: turn_count 5 gives
			// 5/2+1 = 3, shown as "3 / 10" when NUMBER_TURNS is 20, clamped to that last round.
			TurnLabel.setText( lang.getString("Turn")+""+
					 (int)clamp( (currentGame.getTurn_count()/2)+1, 1, NUMBER_TURNS/2)+" / "+NUMBER_TURNS/2 );
			
			// Points the indicator at the player whose turn it is.
			setPlayer1Turn( currentTurnID == currentGame.getOwner_id(),0);

			//verificar si el juego ha llegado al final
			if( currentGame.getStatus() >= Game.OWNER_GAVE_UP_GAME && currentGame.getStatus() <= Game.EXPIRED_GAME)
			{
				// Shows the matching finish alert.
				checkGameEnd();
			} else {
				// A rejected invitation reuses the onPutSuccess branch that shows its warning.
				if( currentGame.getStatus() == Game.REJECTED )
				{
					// Shows the rejection warning through the same path a server reply would take.
					onPutSuccess( currentGame, "invitationrejected" );
				} else if( currentGame.getStatus() == Game.TOURNAMENT_ENDED )
				{
					// Shows the tournament-ended alert the same way.
					onPutSuccess( currentGame, "tournamentended" );
				} else {

					// Flipped to the player who made the last move while it replays; readyToPlay
					// flips it back with an animation.
					setPlayer1Turn( currentTurnID != currentGame.getOwner_id(),0);
					
					// Cleared so cards from an earlier state are not replayed.
					rivalCard = "";
					rivalPromoCardID=-1;
					myCard = "";
					myPromoCardID=-1;
					twoTurnsAgoCard = "";
					
					
					// Each entry is [turn, card name, random flag, promotion id], the layout
					// onSubmitCardSuccess writes.
					ArrayList<ArrayList<String>> last_used_cards = currentGame.getLast_used_cards();

					// With no list, no card is replayed.
					if (last_used_cards != null) {

						// A card tagged with the current turn_count was played by the player whose
						// turn it is now; one tagged turn_count-1 by the other player;
						// turn_count-2 is only kept by name, for the antidote logic.
						int thisTurn = currentGame.getTurn_count();
						int previousTurn = thisTurn - 1;
						int twoTurnsAgo = thisTurn - 2;
						int turn;

						// Later entries for the same turn overwrite earlier ones.
						for (ArrayList<String> entry : last_used_cards) {
							// The promotion id is optional; entries with three fields count as
							// non-promotional.
							int promoID=-1;
							if( entry.size() > 3)
								promoID = Integer.parseInt( entry.get(3) );

							
							// A non-numeric turn field would throw NumberFormatException here.
							turn = Integer.parseInt(entry.get(0));
							// Card of the player whose turn it is now.
							if (turn == thisTurn) {
								// If that player is me the card is mine, otherwise it is the
								// rival's.
								if (isMyTurn()) {
									myCard = entry.get(1);
									myPromoCardID=promoID;
								} else {
									rivalCard = entry.get(1);
									rivalPromoCardID = promoID;
								}
							} else if (turn == previousTurn) {
								// la carta pertenece al turno anterior
								if (isMyTurn()) {
									// A card from the previous turn belongs to the player who just
									// moved, so the roles are reversed.
									rivalCard = entry.get(1);
									rivalPromoCardID = promoID;
								} else {
									myCard = entry.get(1);
									myPromoCardID=promoID;
								}
							} else if (turn == twoTurnsAgo) {
								// la carta pertenece a hace dos turnos
								twoTurnsAgoCard = entry.get(1);
							}
						}

					}

					// Loads bonus progress and, when it is the rival's turn, splits off the share
					// earned by my last move; it also draws the marquee around the last move.
					storeBonus();
					
					// Compared with == to the literal, so only a value still holding the ""
					// literal counts as no card used.
					if (myUsedCard == "") 
					{
						// Rewinds the score labels to the state before the cards were applied, so
						// the card animations can add them back.
						setPreBonusState();
					}
					
					// On my turn the rival's last move is replayed, or a pass is reported.
					if( isMyTurn() )
					{
						// last_mov_points 0 after the first turn means the rival passed; the
						// alert's "opponentpassed" token makes onAlertOk continue with
						// showRivalCard.
						if( currentGame.getLast_mov_points() == 0 && currentGame.getTurn_count()>0 )
						{
							//mostrar el mensaje de jugada perdida
							String header = lang.getString("warning");
							// Text for the rival's pass.
							String msg = lang.getString("warning_opponent_passed");
							// Alert height 260; the token routes the OK button back to onAlertOk.
							stage.addActor( new GameAlertWarning( 260, header, msg, lang.getString("ok"),"",
									this, alertsTexture,"opponentpassed",languageDir) );
						} else {
							// Otherwise the rival's move is replayed.
							animateLastMove();
						}
					} else {
						// On the rival's turn, my own last move is replayed.
						animateLastMove();
					}
					
					// Before the first move of the game the number bank is reset.
					if(currentGame.getTurn_count() < 1 )
					{
						// The first-turn tip is skipped in the tutorial.
						if( this.IS_TUTORIAL == false )
							this.showTip(lang.getString("firsttip"));
						// Any jokers are removed, then the lowest chip turns into a joker on my
						// turn.
						numbersChipBank.removeAllJokers();
						// bonusChangeNumber ends in readyToPlay, so input is re-enabled even
						// though no card was used.
						bonusChangeNumber();
					}
				}
			}
		}
	}

	/**
	 * Undoes on the score labels the effects of cards that the replay will animate again. A rival
	 * steal or destroy is given back, an antidote undoes my card from two turns ago, and off my
	 * turn my own steal or destroy is undone the same way.
	 */
	private void setPreBonusState() {
		int p1ScoreInt,p2ScoreInt;
		
		// A rival steal is undone by moving the stolen points back to me.
		if (rivalCard.equalsIgnoreCase("robar_puntos")) {
			// The amount stored for the previous turn, when the steal was played.
			int stealedPoints = currentGame.getStealPointsInTurn(currentGame
					.getTurn_count() - 1);
			// The current label text is the base, so this must run after setPlayersScores in
			// updateMyData.
			p1ScoreInt = Integer.parseInt("" + P1ScoreLabel.getText());
			p2ScoreInt = Integer.parseInt("" + P2ScoreLabel.getText());
			// Owner is always player 1, so an owner gets the points back on P1.
			if (iAmOwner) {
				p1ScoreInt += stealedPoints;
				p2ScoreInt -= stealedPoints;
			} else {
				p1ScoreInt -= stealedPoints;
				p2ScoreInt += stealedPoints;
			}
			// The rewound scores go back on the labels only; the Game keeps the real totals.
			setPlayersScores(p1ScoreInt, p2ScoreInt);
		} else if (rivalCard.equalsIgnoreCase("destruir_ultima_jugada")) {
			// A rival destroy is undone by adding back my move from two turns ago.
			p1ScoreInt = Integer.parseInt("" + P1ScoreLabel.getText());
			p2ScoreInt = Integer.parseInt("" + P2ScoreLabel.getText());
			// My side gets the destroyed score back.
			if (iAmOwner) {
				p1ScoreInt += currentGame.getScoreInTurn(currentGame
						.getTurn_count() - 2);
			} else {
				p2ScoreInt += currentGame.getScoreInTurn(currentGame
						.getTurn_count() - 2);
			}
			// Labels only, as for the steal.
			setPlayersScores(p1ScoreInt, p2ScoreInt);
		} else if (rivalCard.equalsIgnoreCase("doblar_puntos")) {
			if ( isMyTurn() )
			{
				// bonusDoublePoints(true) switches every doubleable cell to its doubled look.
				bonusDoublePoints(true);
			}
		} else if (rivalCard.equalsIgnoreCase("antidoto")) {
			// A rival antidote cancels my steal from two turns ago, so the rewind takes those
			// points back from me.
			if (twoTurnsAgoCard.equalsIgnoreCase("robar_puntos")) {
				// Read from turn_count - 2, the turn of my steal.
				int stealedPoints = currentGame.getStealPointsInTurn(currentGame
						.getTurn_count() - 2);
				p1ScoreInt = Integer.parseInt("" + P1ScoreLabel.getText());
				p2ScoreInt = Integer.parseInt("" + P2ScoreLabel.getText());
				if (iAmOwner) {
					p1ScoreInt += stealedPoints;
					p2ScoreInt -= stealedPoints;
				} else {
					p1ScoreInt -= stealedPoints;
					p2ScoreInt += stealedPoints;
				}
				// Labels only; the replay animates the antidote.
				setPlayersScores(p1ScoreInt, p2ScoreInt);
			} else if (twoTurnsAgoCard
					.equalsIgnoreCase("destruir_ultima_jugada")) {
				// A rival antidote against my destroy: the rewind removes the score the antidote
				// later restores.
				p1ScoreInt = Integer.parseInt("" + P1ScoreLabel.getText());
				p2ScoreInt = Integer.parseInt("" + P2ScoreLabel.getText());
				// The restored move is three turns back from now.
				if (iAmOwner) {
					p2ScoreInt -= currentGame
							.getScoreInTurn(currentGame.getTurn_count() - 3);
				} else {
					p1ScoreInt -= currentGame
							.getScoreInTurn(currentGame.getTurn_count() - 3);
				}
				setPlayersScores(p1ScoreInt, p2ScoreInt);
			}
		}
		
		// Off my turn, my own card from the previous turn is rewound the same way.
		if( isMyTurn() == false )
		{
			// si la carta la use yo...
			if (myCard.equalsIgnoreCase("robar_puntos")) {
				// My steal is undone by giving the points back to the rival.
				int stealedPoints = currentGame
						.getStealPointsInTurn(currentGame.getTurn_count() - 1);
				p1ScoreInt = Integer.parseInt("" + P1ScoreLabel.getText());
				p2ScoreInt = Integer.parseInt("" + P2ScoreLabel.getText());
				// Owner is player 1, so the owner loses the points on P1.
				if (iAmOwner) {
					p1ScoreInt -= stealedPoints;
					p2ScoreInt += stealedPoints;
				} else {
					p1ScoreInt += stealedPoints;
					p2ScoreInt -= stealedPoints;
				}
				setPlayersScores(p1ScoreInt, p2ScoreInt);
			} else if (myCard.equalsIgnoreCase("destruir_ultima_jugada")) {
				// My destroy is undone by adding back the rival's score from two turns ago.
				p1ScoreInt = Integer.parseInt("" + P1ScoreLabel.getText());
				p2ScoreInt = Integer.parseInt("" + P2ScoreLabel.getText());
				// The rival's side gets the score back.
				if (iAmOwner) {
					p2ScoreInt += currentGame
							.getScoreInTurn(currentGame.getTurn_count() - 2);
				} else {
					p1ScoreInt += currentGame
							.getScoreInTurn(currentGame.getTurn_count() - 2);
				}
				setPlayersScores(p1ScoreInt, p2ScoreInt);
			} else if (myCard.equalsIgnoreCase("doblar_puntos")) {
					// Shows the doubled cells off my turn as well, when my own doubling card is
					// replayed.
					bonusDoublePoints(true);
			}
		}
	}
	
	/**
	 * Clears the card effects shown during the replay: with true it also removes jokers and the
	 * lock sprites, and in both cases it turns off the doubled look.
	 */
	private void setPostBonusState( Boolean myBonus )
	{
		// True means my own bonus is being cleared.
		if( myBonus )
		{
			//se asume que es mi bonus
			numbersChipBank.removeAllJokers();
			// The lock sprites are removed at once and their fields nulled.
			if( plusLock != null )
			{
				plusLock.remove();
				plusLock=null;
			}
			if( minusLock != null )
			{
				minusLock.remove();
				minusLock=null;
			}
		}

		// The doubled look is always removed, with either argument.
		bonusDoublePoints( false );
	}

	
	/**
	 * Replays the last move: zoom onto its first chip, then step through the chips every 0.3 s,
	 * flashing each cell, adding its points to the counter and panning linearly to the last chip;
	 * then the chat bubble, and finally animateBonus.
	 */
	private void animateLastMove() {
		// Set together with allowInput false; readyToPlay clears both later.
		animatingMove = true;
		// Input stays off for the whole replay.
		allowInput = false;
		
		// Each entry is [row, column, flag].
		ArrayList<ArrayList<Integer>> lastMoveCoords = currentGame.getLast_mov_coords();
		// An empty list, as after a pass, skips the replay and goes straight to the bonus step.
		if(lastMoveCoords.size() < 1){
			// Removes any earlier bubble before the bonus flow.
			removeChatIcon(true);
			// Continues the same chain a replay would finish with.
			animateBonus();			
		} else {
			// Bounds at the maximum scale, reusing Rectangle fields: x and y hold the highest
			// allowed position, width and height the lowest.
			Rectangle gameBounds = new Rectangle();
			// The x field is the highest X, -21.
			gameBounds.x = -gameBoardMargin;
			gameBounds.y = boardTop - gameBoardMargin;
			// The width field is the lowest X at full zoom.
			gameBounds.width = ScreenWidth - currentGameBoard.SizeInPixels().x * maxGameBoardScale - gameBoardMargin;
			// The height field is the lowest Y, above the bottom menu.
			gameBounds.height = ScreenHeight - bottomMenu.getHeight() - currentGameBoard.SizeInPixels().y * maxGameBoardScale - gameBoardMargin;
			float PosX, PosY;	
			// Zoom and move below start together and both take 0.4 s.
			ScaleToAction zoomaction = new ScaleToAction();
			zoomaction.setScale(maxGameBoardScale);
			zoomaction.setDuration(0.4f);
			zoomaction.setInterpolation(Interpolation.pow2);
			// Added straight to the group, so it runs in parallel with the move.
			gameBoardRoot.addAction(zoomaction);
			// Centres the first chip: column times cell size plus half a cell, times the scale,
			// subtracted from half the screen.
			PosX = -((lastMoveCoords.get(0).get(1) * currentGameBoard.cellSize + currentGameBoard.cellSize/2) * maxGameBoardScale) + ScreenWidth/2;
			PosY = -((lastMoveCoords.get(0).get(0) * currentGameBoard.cellSize + currentGameBoard.cellSize/2) * maxGameBoardScale) + ScreenHeight/2;
			// clamp is given the lowest value first and the highest second, matching the order of
			// the Rectangle fields.
			PosX = clamp(PosX, gameBounds.width, gameBounds.x);
			PosY = clamp(PosY, gameBounds.height, gameBounds.y);
			// Moves the board to the first chip while zooming.
			MoveToAction movetoaction = new MoveToAction();
			movetoaction.setPosition(PosX, PosY);
			movetoaction.setDuration(0.4f);
			movetoaction.setInterpolation(Interpolation.pow2);
			gameBoardRoot.addAction(movetoaction);
			// This sequence waits 0.8 s, starts the looping sound, then runs the pan and the chip
			// steps in parallel.
			SequenceAction zoomAndMoveSequence = new SequenceAction();
			// The 0.8 s covers the 0.4 s zoom with time to spare.
			DelayAction zoomDelay = new DelayAction();
			// Delay length in seconds.
			zoomDelay.setDuration(0.8f);
			zoomAndMoveSequence.addAction(zoomDelay);
		   
			// Started when the delay ends.
			RunnableAction startSound = new RunnableAction();
			startSound.setRunnable(new Runnable() {				
				@Override
				public void run() {
					SoundManager.getInstance().loopSound("add_points");					
				}
			});
			// Runs after the delay.
			zoomAndMoveSequence.addAction(startSound);
			// Builds the floating counter, which after a 1 s delay appears and slides from the
			// first chip to the last at the same 0.3 s per chip.
			moveGameCounter(lastMoveCoords,1);
			// The pan and the chip steps run side by side.
			ParallelAction panWhileAnimateParallel = new ParallelAction();
			// One runnable and one 0.3 s delay per chip, then the optional bubble and the closing
			// step.
			SequenceAction chipsSequence = new SequenceAction();					
			// One step per placed chip, in the order the move recorded them.
			for (int i = 0; i < lastMoveCoords.size(); i++) {
				// Final copy for the runnable below.
				final ArrayList<Integer> currentMoveCoords = lastMoveCoords.get(i);								
				RunnableAction runable = new RunnableAction();				
				runable.setRunnable(new Runnable() {
					@Override
					public void run() {						
						// Stays 1 unless the cell under the chip is a multiplier cell.
						int pointsMultiplier = 1;
						Texture FXTex = chipFX1Texture;
						// Only entries whose flag is 1 look up the cell type.
						if(currentMoveCoords.get(2) == 1){
							GameBoard.CellType cellType = null;
							try{
								// cells is indexed [column][row], so the column goes first.
								cellType = GameBoard.CellType.getValue(currentGameBoard.cells[currentMoveCoords.get(1)][currentMoveCoords.get(0)]);
							} catch(NullPointerException e) {
								e.printStackTrace();
								gameActivity.onFailRequest(500, "", null);
								return;
							}
							// centerCell and x2Cell double the chip's points, x3Cell triples,
							// x4Cell and centerCell2 quadruple and x6Cell multiplies by six; fill
							// cells only change the effect.
							switch(cellType){
								case centerCell:
								case x2Cell:
									FXTex = chipFX2Texture;
									pointsMultiplier = 2;
									break;
								case x3Cell:
									FXTex = chipFX3Texture;
									pointsMultiplier = 3;
									break;
								case x4Cell:
								case centerCell2:
									FXTex = chipFX4Texture;
									pointsMultiplier = 4;
									break;
								case x6Cell:
									FXTex = chipFX6Texture;
									pointsMultiplier = 6;
									break;
								case fillCell:
								case fillCell2:
									FXTex = chipFillTexture;
									break;
								default:
									break;								
							}	
						}								
						// Cell flash animation, 74x74 frames, 22 frames in total.
						FXAnimation fxAnim = new FXAnimation(FXTex, 74, 74, 22);
						float fxDropScale = 0.66f;
						// Scaled to about two-thirds, close to the 49 px cell.
						fxAnim.setScale(fxDropScale);
						// Placed at the cell's pixel position on the board.
						fxAnim.setX((int)currentMoveCoords.get(1) * currentGameBoard.cellSize);
						fxAnim.setY((int)currentMoveCoords.get(0) * currentGameBoard.cellSize);
						gameBoardRoot.addActor(fxAnim);							
						// placedChips is also indexed [column][row].
						GameChip chip = currentGameBoard.placedChips[currentMoveCoords.get(1)][currentMoveCoords.get(0)];
						int value;
						try{
							// A missing chip throws NullPointerException here; the catch prints it
							// and skips the step.
							value = chip.getType().getValue();
							// Only number chips add points; operators have negative values.
							if(value > 0){
								// Points are chip value times the multiplier; a 7 on an x3 cell
								// adds 21.
								gameCounter.addPoints(value * pointsMultiplier);
							}
						} catch (NullPointerException e){
							e.printStackTrace();
							return;
						}						
						// Keeps the counter above the flash that was just added.
						topGameCounter();																				
						// The same hop is built twice, once for the chip and once for its flash.
						SequenceAction[] hiccupSequence = new SequenceAction[2];
						for (int i = 0 ; i < 2 ; i++){
							// Rises by 30% of the chip height in 0.2 s.
							MoveByAction moveUp = new MoveByAction();
							moveUp.setAmountY(-chip.getHeight()*0.3f);
							moveUp.setDuration(0.2f);
							moveUp.setInterpolation(Interpolation.pow2Out);
							// Then returns to the chip's position as it is now.
							MoveToAction moveDown = new MoveToAction();
							moveDown.setPosition(chip.getX(), chip.getY());
							moveDown.setDuration(0.2f);
							moveDown.setInterpolation(Interpolation.pow2In);
							hiccupSequence[i] = new SequenceAction();
							hiccupSequence[i].addAction(moveUp);
							hiccupSequence[i].addAction(moveDown);													
						}						
						// The chip and its flash hop together.
						chip.addAction(hiccupSequence[0]);
						fxAnim.addAction(hiccupSequence[1]);									
					}				
				});
				// The 0.3 s between chips sets the pace that the pan and the counter match.
				DelayAction delay = new DelayAction();
				delay.setDuration(0.3f);
				// Runnable first, then the pause.
				chipsSequence.addAction(runable);
				chipsSequence.addAction(delay);									
			}
			// The last chip of the move, which the pan ends on.
			ArrayList<Integer> currentMoveCoords = lastMoveCoords.get(lastMoveCoords.size() - 1); 
			MoveToAction moveBoard = new MoveToAction();
			// 0.3 s per chip, so the pan ends when the last chip step runs.
			moveBoard.setDuration(0.3f*lastMoveCoords.size());
			PosX = -((currentMoveCoords.get(1) * currentGameBoard.cellSize + currentGameBoard.cellSize/2) * maxGameBoardScale) + ScreenWidth/2;
			PosY = -((currentMoveCoords.get(0) * currentGameBoard.cellSize + currentGameBoard.cellSize/2) * maxGameBoardScale) + ScreenHeight/2;
			// Clamped with the same full-zoom bounds as the first move.
			PosX = clamp(PosX, gameBounds.width, gameBounds.x);
			PosY = clamp(PosY, gameBounds.height, gameBounds.y);
			moveBoard.setPosition(PosX, PosY);
			moveBoard.setInterpolation(Interpolation.linear);
			// Linear, so the pan keeps pace with the evenly spaced chip steps.
			panWhileAnimateParallel.addAction(moveBoard);
			// The old bubble goes before a new one may be built.
			removeChatIcon(true);
			// Only a move sent with an emoticon gets a bubble.
			if(currentChatIcon > 0){
				RunnableAction chatRunnable = new RunnableAction();
				chatRunnable.setRunnable(new Runnable() {					
					@Override
					public void run() {
						// Stored in a field so removeChatIcon can fade or drop it later.
						chatGroup = new Group();
						// The background is drawn at about 48% of its 135x158 region.
						float bgScale = 0.4818f;
						TextureRegion chatBGRegion = new TextureRegion(chatPanelTexture, 270, 239, 135, 158);
						chatBGRegion.flip(false, true);									
						GameActor chatBG = new GameActor(chatBGRegion);
						chatBG.setBounds(0, 0, chatBGRegion.getRegionWidth() * bgScale, chatBGRegion.getRegionHeight() * bgScale);
						chatGroup.addActor(chatBG);
						float iconScale = 0.5148f; 
						int buttonsWidth = 135, buttonsHeight = 158;
						// emoticons are laid out four per row in the texture
						int textureRow = (int)Math.floor(currentChatIcon / 4);
						// Emoticons are 118 px tiles, 128 apart across and 135 apart down: index 5
						// gives row 1 and x = 5*128 - 4*128 = 128, y = 135.
						TextureRegion iconRegion = new TextureRegion(chatEmoticonsTexture, (0 + currentChatIcon * (118 + 10)) - textureRow * 4 * (118 + 10), 0 + (textureRow * (118 + 17)), 118, 118);
						iconRegion.flip(false, true);
						GameActor icon = new GameActor(iconRegion);
						// Centred in the scaled background, then raised a little.
						icon.setBounds((bgScale*buttonsWidth - iconScale * iconRegion.getRegionWidth())/2, (bgScale*buttonsHeight - iconScale * iconRegion.getRegionHeight())/2 - 7.79f*iconScale -3f, iconScale * iconRegion.getRegionWidth(), iconScale * iconRegion.getRegionHeight());
						chatGroup.addActor(icon);
						// The bubble grows out of the centre of the last chip.
						ArrayList<Integer> lastChipPos = lastMoveCoords.get(lastMoveCoords.size() - 1);
						float sourceX = lastChipPos.get(1) * currentGameBoard.cellSize + currentGameBoard.cellSize/2;
						float sourceY = lastChipPos.get(0) * currentGameBoard.cellSize + currentGameBoard.cellSize/2;
						// Its resting place is above and to the left of that chip.
						float targetX = lastChipPos.get(1) * currentGameBoard.cellSize - chatBG.getWidth() + 45*bgScale;
						float targetY = lastChipPos.get(0) * currentGameBoard.cellSize - chatBG.getHeight() + 24*bgScale;
						// Starts invisible and at scale 0 on the chip.
						chatGroup.setColor(1, 1, 1, 0);
						chatGroup.setScale(0);
						chatGroup.setX(sourceX);
						chatGroup.setY(sourceY);
													
						// Fades in, grows and moves in parallel, then bobs forever.
						SequenceAction growAndStay = new SequenceAction();
						ParallelAction growAndMove = new ParallelAction();
						AlphaAction show = new AlphaAction();						
						show.setDuration(0.3f);
						show.setInterpolation(Interpolation.pow2);
						show.setAlpha(1f);
						growAndMove.addAction(show);
						ScaleToAction grow = new ScaleToAction();
						grow.setDuration(0.5f);
						grow.setInterpolation(Interpolation.pow2Out);
						grow.setScale(1f);
						growAndMove.addAction(grow);
						MoveToAction move = new MoveToAction();
						move.setDuration(0.5f);
						move.setInterpolation(Interpolation.pow2Out);
						move.setPosition(targetX, targetY);												
						growAndMove.addAction(move);
						growAndStay.addAction(growAndMove);
						
						SequenceAction moveUpAndDown = new SequenceAction();
						MoveToAction moveUp = new MoveToAction();
						moveUp.setDuration(0.5f);
						moveUp.setInterpolation(Interpolation.pow2Out);
						// One bob goes up by 4.11*bgScale.
						moveUp.setPosition(targetX, targetY - 4.11f*bgScale);
						moveUpAndDown.addAction(moveUp);
						MoveToAction moveDown = new MoveToAction();
						moveDown.setDuration(0.5f);
						moveDown.setInterpolation(Interpolation.pow2In);
						// Then the same distance below the resting point.
						moveDown.setPosition(targetX, 4.11f*bgScale + targetY);
						moveUpAndDown.addAction(moveDown);
						// The bob repeats for as long as the bubble exists.
						RepeatAction repeat = new RepeatAction();
						repeat.setAction(moveUpAndDown);
						// The bubble keeps bobbing by twice 4.11*bgScale until it is removed
						// elsewhere.
						repeat.setCount(RepeatAction.FOREVER);
						// Added after the grow step, so the bob starts once the bubble is in
						// place.
						growAndStay.addAction(repeat);
						chatGroup.addAction(growAndStay);																										
						// A child of the board, so it moves and scales with it.
						gameBoardRoot.addActor(chatGroup);								
					}
				});
				// The bubble appears after the last chip step.
				chipsSequence.addAction(chatRunnable);
			}
			// Last step of the replay: stops the looping sound, bounces the board into bounds and
			// moves on to animateBonus; allowInput stays false until readyToPlay.
			RunnableAction restoreInput = new RunnableAction();
			restoreInput.setRunnable(new Runnable() {				
				@Override
				public void run() {													
					SoundManager.getInstance().stopSound("add_points");
					SoundManager.getInstance().playSound("end_add_points");
					// Uses keepInScreen, so the full-zoom view is clamped back to the allowed
					// range.
					MoveBoardTo(gameBoardRoot.getX(), gameBoardRoot.getY(), true, 0.5f);
					// Goes on to the bonus bar and the card popups.
					animateBonus();
				}
			});
			// The last entry in the chip sequence.
			chipsSequence.addAction(restoreInput);
			panWhileAnimateParallel.addAction(chipsSequence);
			// The pan and the chip steps start after the first delay.
			zoomAndMoveSequence.addAction(panWhileAnimateParallel);
			// All of this runs as one action on the board group.
			gameBoardRoot.addAction(zoomAndMoveSequence);		
		}		
	}
	
	/**
	 * When it is the rival's turn and my last move added progress, animates the bar from the old
	 * to the new percentage with a marker that slides along it, then continues the card flow.
	 * Otherwise it continues the card flow at once.
	 */
	private void animateBonus() {
		// Both parts come from storeBonus.
		int bonusProgress = previousBonusPercentage + lastMoveBonusPercentage;
		// Skipped when nothing was gained or the bar was already full before the move.
		if(!isMyTurn() && bonusProgress != 0 && previousBonusPercentage != 100){			
			SoundManager.getInstance().loopSound("progress_bar");
			// The bar's mask goes to the new total, using the 1.0 second argument.
			gaBonusBar.setMaskWidth(bonusProgress,1.0f);
			// A move above NORMAL_FILL gets the larger fill effect as its marker.
			Boolean extraBonus = lastMoveBonusPercentage > GameBoard.NORMAL_FILL;	
			SequenceAction sequence = new SequenceAction();
			// Bar width times the old percentage: a 163 px bar at 40% gives 65.2.
			float barCurrentX = gaBonusBar.getWidth()*(((float)bonusProgress - lastMoveBonusPercentage)/100f);
			// Bar width times the gained share: 20% of 163 gives 32.6.
			float addedX = gaBonusBar.getWidth()*((float)lastMoveBonusPercentage/100f);
			// Stage position of the bar: the menu origin plus the bar's offset.
			Vector2 gaBonusBarPosition = new Vector2(bottomMenu.getX() + gaBonusBar.getX(), bottomMenu.getY() + gaBonusBar.getY()); 
			FXAnimation fxBonusIndicator = null;
			GameActor gaBonusIndicator = null;
			float endPosX, endPosY;
			// The large effect is 296x49, placed above the bar.
			if(extraBonus) {
				// Arguments for the fill effect frames.
				fxBonusIndicator = new FXAnimation(chipFillTexture,296,49,73,12, 30, true);
				fxBonusIndicator.setX(gaBonusBarPosition.x + barCurrentX - 27);
				fxBonusIndicator.setY(gaBonusBarPosition.y - 73);
				fxBonusIndicator.setColor(1,1,1,0);
				endPosX = fxBonusIndicator.getX() + addedX;
				endPosY = fxBonusIndicator.getY();
			} else {
				// The normal marker is a 22x25 arrow cut from bottom.png.
				TextureRegion bonusRegion = new TextureRegion(bottomTexture, 462, 307, 22, 25);
				bonusRegion.flip(false, true);
				gaBonusIndicator= new GameActor(bonusRegion);
				gaBonusIndicator.setBounds(gaBonusBarPosition.x + barCurrentX - 10, gaBonusBarPosition.y - 25, 22, 25);
				gaBonusIndicator.setColor(1,1,1,0);
				endPosX = gaBonusIndicator.getX() + addedX;
				endPosY = gaBonusIndicator.getY();
			}			
			// Both markers slide by the gained width in 1 s.
			MoveToAction move = new MoveToAction();
			move.setDuration(1f);
			move.setInterpolation(Interpolation.pow2Out);
			move.setX(endPosX);
			move.setY(endPosY);
			AlphaAction appear = new AlphaAction();
			appear.setDuration(0.5f);
			appear.setInterpolation(Interpolation.pow2Out);
			appear.setAlpha(1);
			ParallelAction moveAndAppear = new ParallelAction();
			moveAndAppear.addAction(move);
			moveAndAppear.addAction(appear);
			RunnableAction endSound = new RunnableAction();
			endSound.setRunnable(new Runnable() {				
				@Override
				public void run() {
					SoundManager.getInstance().stopSound("progress_bar");
					SoundManager.getInstance().playSound("end_progress_bar");					
				}
			});
			DelayAction delay = new DelayAction();
			delay.setDuration(0.2f);
			AlphaAction disappear = new AlphaAction();
			disappear.setDuration(0.5f);
			disappear.setInterpolation(Interpolation.pow2In);
			disappear.setAlpha(0);						
			
			// Continues the card flow: on my turn the rival's card is shown; otherwise my card is
			// shown, or readyToPlay runs when a card was already used.
			RunnableAction glowbutton = new RunnableAction();
			glowbutton.setRunnable(new Runnable() {
				
				@Override
				public void run() {
					// Same branching as the else below, kept inside the action so it waits for the
					// bar animation.
					if(isMyTurn()){
						showRivalCard();
					} else {
						if(myUsedCard == ""){
							showMyCard();			
						} else {
							readyToPlay();
						}										
					}
					// Clears jokers, locks and doubled look once the flow moves on.
					setPostBonusState(true);
				}
			});
			// The marker removes itself at the end.
			RemoveActorAction remove = new RemoveActorAction();
			// Move with fade-in, end sound, 0.2 s pause, fade-out, the card step, then removal.
			sequence.addAction(moveAndAppear);
			sequence.addAction(endSound);
			sequence.addAction(delay);
			sequence.addAction(disappear);
			sequence.addAction(glowbutton);
			sequence.addAction(remove);
			// Whichever marker was built is added to the stage.
			if(fxBonusIndicator != null) {				
				fxBonusIndicator.addAction(sequence);
				stage.addActor(fxBonusIndicator);
			} else if(gaBonusIndicator != null) {				
				gaBonusIndicator.addAction(sequence);
				stage.addActor(gaBonusIndicator);
			}
		} else {
			// Without a bar animation the card flow runs at once.
			if(isMyTurn()){
				showRivalCard();
			} else {
				if(myUsedCard == ""){
					showMyCard();			
				} else {
					readyToPlay();
				}										
			}
			setPostBonusState(true);
		}
	}

    /**
     * True makes the bar pulse between white and light grey every 0.7 s forever; false stops all
     * its actions and resets it to white.
     */
    private void showFullBarAnimations(Boolean isFull) {
        if (isFull) {
            // One pulse: to white, then to light grey.
            SequenceAction tintInOut = new SequenceAction();
            ColorAction tintIn = new ColorAction();
            tintIn.setEndColor(new Color(Color.WHITE));
            tintIn.setDuration(0.7f);
            tintIn.setInterpolation(Interpolation.pow2);

            ColorAction tintOut = new ColorAction();
            tintOut.setEndColor(new Color(Color.LIGHT_GRAY));
            tintOut.setDuration(0.7f);
            tintOut.setInterpolation(Interpolation.pow2);

            tintInOut.addAction(tintIn);
            tintInOut.addAction(tintOut);

            // Repeats until the false call clears the bar's actions.
            RepeatAction repeat = new RepeatAction();
            repeat.setAction(tintInOut);
            repeat.setCount(RepeatAction.FOREVER);

            gaBonusBar.addAction(repeat);
        } else {
            // clearActions also drops the mask tween started by setMaskWidth, if still running.
            gaBonusBar.clearActions();
            gaBonusBar.setColor(Color.WHITE);
        }
    }

    /**
     * Builds the floating point counter for a replayed move and slides it from the first chip to
     * the last. At the end it adds line and all-chips bonuses with a black tip. MoveCoords needs
     * at least two entries, since the direction is read from entries 0 and 1.
     */
    private void moveGameCounter(final ArrayList<ArrayList<Integer>> MoveCoords, float delay) {
        // Only one counter exists at a time.
        if (this.gameCounter != null) {
            this.gameCounter.remove();
            this.gameCounter = null;
        }

        // Japanese uses a smaller font for the counter.
        if (this.languageDir.equals("ja")) {
            this.gameCounter = new GameCounter(countersTexture, FontsManager.getInstance().getFont(4), gameBoardRoot, this.languageDir);
        } else {
            this.gameCounter = new GameCounter(countersTexture, FontsManager.getInstance().getFont(10), gameBoardRoot, this.languageDir);
        }
        // Counting starts from zero; animateLastMove adds each chip's points.
        this.gameCounter.clearPointCount();
        // Hidden until the delay ends.
        this.gameCounter.setVisible(false);
        this.gameBoardRoot.addActor(this.gameCounter);

        float gameCounterMarginX, gameCounterMarginY;

        // Equal rows mean a horizontal move: the counter sits half its height above the row;
        // otherwise one cell below.
        if (MoveCoords.get(0).get(0) == MoveCoords.get(1).get(0)) {
            // Both cases use the same X offset: one cell minus half the counter's width.
            gameCounterMarginX = this.currentGameBoard.cellSize - (this.gameCounter.getWidth() * this.gameCounter.getScaleX()) / 2;
            gameCounterMarginY = -(this.gameCounter.getHeight() * this.gameCounter.getScaleY()) / 2;
        } else {
            // A vertical move offsets Y by a full cell.
            gameCounterMarginX = this.currentGameBoard.cellSize - (this.gameCounter.getWidth() * this.gameCounter.getScaleX()) / 2;
            gameCounterMarginY = this.currentGameBoard.cellSize - (this.gameCounter.getHeight() * this.gameCounter.getScaleY()) / 2;
        }

        // Start position is the first chip's cell plus the margin.
        this.gameCounter.setX(MoveCoords.get(0).get(1) * this.currentGameBoard.cellSize + gameCounterMarginX);
        this.gameCounter.setY(MoveCoords.get(0).get(0) * this.currentGameBoard.cellSize + gameCounterMarginY);

        // Starts fully transparent and fades in.
        this.gameCounter.setColor(1, 1, 1, 0);

        // Delay, then visible with fade and move together, then the final count.
        SequenceAction moveCounterSequence = new SequenceAction();

        // The delay given by the caller, 1 s from animateLastMove.
        DelayAction delayAction = new DelayAction();
        delayAction.setDuration(delay);
        moveCounterSequence.addAction(delayAction);

        ParallelAction appearAndMove = new ParallelAction();

        VisibleAction vis = new VisibleAction();
        vis.setVisible(true);
        appearAndMove.addAction(vis);

        AlphaAction alpha = new AlphaAction();
        alpha.setAlpha(1f);
        alpha.setDuration(0.3f);
        appearAndMove.addAction(alpha);

        // 0.3 s per chip, matching the chip steps.
        MoveToAction moveCounter = new MoveToAction();
        // Duration in seconds, linear like the board pan.
        moveCounter.setDuration(0.3f * MoveCoords.size());
        moveCounter.setX(MoveCoords.get(MoveCoords.size() - 1).get(1) * this.currentGameBoard.cellSize + gameCounterMarginX);
        moveCounter.setY(MoveCoords.get(MoveCoords.size() - 1).get(0) * this.currentGameBoard.cellSize + gameCounterMarginY);
        moveCounter.setInterpolation(Interpolation.linear);
        appearAndMove.addAction(moveCounter);

        moveCounterSequence.addAction(appearAndMove);

        // At the end the bonuses are checked on the board and shown.
        RunnableAction endCount = new RunnableAction();
        endCount.setRunnable(new Runnable() {
            @Override
            public void run() {
                // Both checks look at the same coordinates that were replayed.
                boolean fillsLine = currentGameBoard.doesMoveFillsLine(MoveCoords);
                boolean usedAllChips = currentGameBoard.usedAllChipsInMovement(MoveCoords);
                // Both bonuses together are added as one badge, for example line plus all chips.
                if (usedAllChips && fillsLine) {
                    showBlackTip("+" + (USED_ALL_CHIPS_BONUS + FILLED_LINE_BONUS) + lang.getString("blacktipheader"), lang.getString("blacktipallchipsfillsline"));
                    gameCounter.badgeAndEndCount(USED_ALL_CHIPS_BONUS + FILLED_LINE_BONUS);
                } else if (fillsLine) {
                    showBlackTip("+" + FILLED_LINE_BONUS + lang.getString("blacktipheader"), lang.getString("blacktipfillsline"));
                    gameCounter.badgeAndEndCount(FILLED_LINE_BONUS);
                } else if (usedAllChips) {
                    showBlackTip("+" + USED_ALL_CHIPS_BONUS + lang.getString("blacktipheader"), lang.getString("blacktipallchips"));
                    gameCounter.badgeAndEndCount(USED_ALL_CHIPS_BONUS);
                } else {
                    // No bonus: the counter just finishes.
                    gameCounter.endCount();
                }
            }
        });
        moveCounterSequence.addAction(endCount);

        this.gameCounter.addAction(moveCounterSequence);
    }

    /**
     * Called after each flash is added, so the counter stays drawn above them.
     */
    public void topGameCounter() {
        if (this.gameCounter != null) {
            this.gameCounter.toFront();
        }
    }

    /**
     * Shows the rival's card to me. Promotional cards go through the activity; otherwise the
     * crossfire value picks a plain, antidote or counter alert, and with no rival card it moves on
     * to my card.
     */
    private void showRivalCard() {
        // Promotional cards are shown by the activity and come back through the "launchBonus"
        // token.
        if (this.rivalPromoCardID > -1 && this.rivalCard != "") {
            String header = LanguagesManager.getInstance().getString("bonus_popup_header_rival");
            String descName = LanguagesManager.getInstance().getString(this.rivalCard + "_TITLE");
            String descText = LanguagesManager.getInstance().getString(this.rivalCard + "_DESCRIPTION");
            // The false, false flags mark the card as the rival's.
            gameActivity.submitPromotionalCard(this.rivalPromoCardID, this.rivalCard, header, descName, descText, false, false, "launchBonus");
        } else {
            // Compared with != to the literal, so only a value still holding the "" literal counts
            // as empty.
            if (this.rivalCard != "") {
                // The crossfire choice is offered only until it is marked done through
                // setCrossfiredone.
                if (!currentGame.isCrossfire_done()) {
                    int crossfire = currentGame.getCrossfire();

                    // 1 shows a plain alert, 2 offers the antidote, 3 offers a counter card; other
                    // values fall back to plain.
                    switch (crossfire) {
                        case 1:
                            stage.addActor(new GameAlertBonus(this, this.alertsTexture, bonusTextures.get(rivalCard), rivalCard, false, false, this.languageDir));
                            break;
                        case 2:
                            // The antidote alert lets me answer the card; useAntidote handles the
                            // acceptance.
                            stage.addActor(new GameAlertBonusAntidote(this, this.alertsTexture, bonusTextures.get(rivalCard), rivalCard, this.languageDir));
                            break;
                        case 3:
                            // The counter alert leads to counterBonusClicked.
                            stage.addActor(new GameAlertBonusCounter(this, this.alertsTexture, bonusTextures.get(rivalCard), rivalCard, this.languageDir));
                            break;
                        default:
                            stage.addActor(new GameAlertBonus(this, this.alertsTexture, bonusTextures.get(rivalCard), rivalCard, false, false, this.languageDir));
                            break;
                    }
                } else {
                    stage.addActor(new GameAlertBonus(this, this.alertsTexture, bonusTextures.get(rivalCard), rivalCard, false, false, this.languageDir));
                }
            } else {
                // With no rival card, the flow goes on to my own card.
                showMyCard();
            }
        }
    }

    /**
     * Shows my own card from the turn data. It skips my antidote off my turn, since that answers a
     * card already dealt with, and otherwise goes to readyToPlay.
     */
    private void showMyCard() {
        // The false argument only removes the doubled look.
        setPostBonusState(false);
        Boolean isMyAntidoteOffTurn = !isMyTurn() && myCard.equalsIgnoreCase("antidoto");
        // Promotional cards go through the activity, as for the rival.
        if (this.myPromoCardID > -1 && this.myCard != "") {
            String header;
            if (isMyTurn()) {
                header = LanguagesManager.getInstance().getString("bonus_popup_header_you_onturn");
            } else {
                header = LanguagesManager.getInstance().getString("bonus_popup_header_you_offturn");
            }

            String descName = LanguagesManager.getInstance().getString(this.myCard + "_TITLE");
            String descText = LanguagesManager.getInstance().getString(this.myCard + "_DESCRIPTION");
            // The true flag marks the card as mine.
            gameActivity.submitPromotionalCard(this.myPromoCardID, this.myCard, header, descName, descText, true, false, "launchBonus");
        } else {
            // A plain alert shows my card; its callbacks lead on to launchBonus or readyToPlay.
            if (this.myCard != "" && !isMyAntidoteOffTurn) {
                stage.addActor(new GameAlertBonus(this, this.alertsTexture, bonusTextures.get(myCard), myCard, false, true, languageDir));
            } else {
                readyToPlay();
            }
        }
    }

    /**
     * Brings every chip back to the number bank, then adds a chip for each of this player's stored
     * numbers not already on the bank.
     */
    private void addCurrentGameChips() {
        // All chips are back on the bank before their values are compared.
        numbersChipBank.bringBackAllChips(true);
        ArrayList<Integer> newChips;
        // The owner and joined players each keep their own chip list in the game.
        if (iAmOwner) newChips = currentGame.getOwner_chips();
        else newChips = currentGame.getJoined_chips();
        // Snapshot taken before the loop; values added inside it are not in the snapshot.
        ArrayList<Integer> currentChips = numbersChipBank.getChipsOnBankValues();

        for (int i = 0; i < newChips.size(); i++) {
            int number = (int) newChips.get(i);
            // Values already on the bank keep their chip.
            if (!currentChips.contains(number)) {
                // Value n uses regions 2n-2 and 2n-1, with 10 picking the joker image.
                GameChip newGameChip = new GameChip(this, this.chipsRegions.get((number * 2) - 2), this.chipsRegions.get((number * 2) - 1), number);
                newGameChip.setChipBank(numbersChipBank);
                numbersChipBank.placeChip(newGameChip, 0.0f);
                stage.addActor(newGameChip);
            }
        }
        // Updates play/pass now that the bank is filled.
        refreshPlayButton();
    }

    /**
     * Adds to the last move's share and caps the total at 100: previous 90, last 0, adding 25
     * gives last 25, total 115, so last becomes 10.
     */
    private void addBonusPercentage(int percentageToAdd) {
        lastMoveBonusPercentage = lastMoveBonusPercentage + percentageToAdd;
        // Only the last share is trimmed; previousBonusPercentage stays as loaded.
        if (previousBonusPercentage + lastMoveBonusPercentage > 100) {
            lastMoveBonusPercentage = 100 - previousBonusPercentage;
        }
    }

    /**
     * Draws a nine-patch frame around the bounding box of the last move, blinking forever, as a
     * child of the board.
     */
    private void createMovementMarquee() {
        if (this.moveMarquee != null) {
            this.moveMarquee.remove();
            this.moveMarquee = null;
        }
        // Create a Nine-patched cell background
        TextureRegion region = new TextureRegion(boardTexture, 156, 206, 50, 50);
        // 12 px borders keep the corners crisp.
        NinePatch whitepatch = new NinePatch(region, 12, 12, 12, 12);
        this.moveMarquee = new GameActor(whitepatch);
        this.moveMarquee.setTouchable(Touchable.disabled);

        // Same coordinates as the replay, each [row, column, ...].
        ArrayList<ArrayList<Integer>> moveCoords = this.currentGame.getLast_mov_coords();

        // During the loop x and y hold the smallest column and row, width and height the largest;
        // 10000 works as the starting minimum and 0 as the starting maximum because indices are
        // not negative.
        Rectangle Boundaries = new Rectangle(10000, 10000, 0, 0);
        for (int i = 0; i < moveCoords.size(); i++) {
            int row = moveCoords.get(i).get(0), col = moveCoords.get(i).get(1);

            // Column updates x and width, row updates y and height.
            if (col < Boundaries.x) Boundaries.x = col;
            if (col > Boundaries.width) Boundaries.width = col;
            if (row < Boundaries.y) Boundaries.y = row;
            if (row > Boundaries.height) Boundaries.height = row;
        }

        // Converts the largest index into a count: columns 1 to 3 give width 3.
        Boundaries.width = (Boundaries.width - Boundaries.x) + 1;
        Boundaries.height = (Boundaries.height - Boundaries.y) + 1;

        // Margin 4 px on every side, with the frame raised by 2 px.
        float margin = 4, offsetY = -2;
        // Cell indices become pixels, pushed out by the margin.
        Boundaries.x = Boundaries.x * this.currentGameBoard.cellSize - margin;
        Boundaries.y = Boundaries.y * this.currentGameBoard.cellSize - margin + offsetY;
        Boundaries.width = Boundaries.width * this.currentGameBoard.cellSize + 2 * margin;
        Boundaries.height = Boundaries.height * this.currentGameBoard.cellSize + 2 * margin;

        this.moveMarquee.setBounds(Boundaries.x, Boundaries.y, Boundaries.width, Boundaries.height);

        // The frame starts opaque, so the first step fades it out, then it fades back in, 0.7 s
        // each.
        SequenceAction fadeinout = new SequenceAction();
        AlphaAction fadein = new AlphaAction();
        fadein.setAlpha(1f);
        fadein.setDuration(0.7f);
        fadein.setInterpolation(Interpolation.pow2);

        AlphaAction fadeout = new AlphaAction();
        fadeout.setAlpha(0f);
        fadeout.setDuration(0.7f);
        fadeout.setInterpolation(Interpolation.pow2);

        // Fade-out is added first.
        fadeinout.addAction(fadeout);
        fadeinout.addAction(fadein);

        // Blinks until the actor is removed or the board is wiped.
        RepeatAction repeat = new RepeatAction();
        repeat.setAction(fadeinout);
        repeat.setCount(RepeatAction.FOREVER);
        this.moveMarquee.addAction(repeat);
        this.gameBoardRoot.addActor(this.moveMarquee);
    }
    /**
     * The tip is placed just behind the bottom menu in drawing order, at its top edge, 100 high
     * and 10 narrower than the screen.
     */
    public void showTip(String message) {
        float height = 100;
        TipPanel tip = new TipPanel(this.ScreenHeight - bottomMenu.getHeight(), this.ScreenWidth - 10, height, message, this.alertsTexture, this.languageDir);
        this.stage.addActor(tip);
        // One z-index below the bottom menu, so the menu draws over the tip.
        tip.setZIndex(this.bottomMenu.getZIndex() - 1);
    }
    /**
     * Same placement as showTip, with a header line; used for the move bonuses.
     */
    private void showBlackTip(String header, String message) {
        float height = 100;
        BlackTipPanel tip = new BlackTipPanel(this.ScreenHeight - bottomMenu.getHeight(), this.ScreenWidth - 10, height, header, message, alertsTexture, this.languageDir);
        this.stage.addActor(tip);
        tip.setZIndex(this.bottomMenu.getZIndex() - 1);
    }

    /**
     * Swaps in the queued game and rebuilds everything from it: rules, tournament label, alerts,
     * chips, board, chips on the board, fitted view, ownership, then updateMyData.
     */
    private void applyNewGame() {
        currentGame = newGame;

        // Classic games allow two bought cards instead of one; the value is not lowered again
        // here.
        if (currentGame.getRule_set() == GameModel.RULE_SET_CLASSIC) {
            this.maxBoughtCardsPerGame = 2;
        }

        // Rules follow the game's own rule_set, which can differ from the one given to the
        // constructor.
        this.initGameRules(currentGame.rule_set);
        // The first game sets the label; later games keep the first label because of
        // tournamentSet.
        this.showTournamentIcon(currentGame.isTournament());
        // Cleared early so render does not apply the same game again.
        newGame = null;

        // Popups from the previous state would otherwise still be open.
        destroyAllAlerts();

        // A chip still held by a finger goes back before its bank is reset.
        if (null != holdedChip) {
            holdedChip.bringMeBack();
        }

        // Both banks are reset before the board is rebuilt.
        operatorsChipBank.bringBackAllChips(true);
        numbersChipBank.bringBackAllChips(true);

        // The old board must be gone before the new group is created.
        wipeGameBoard();
        // The board layout comes from the game's board id.
        currentGameBoard = GameBoardFactory.getInstance().GetGameBoard(currentGame.getBoard());
        // Group first, then cells, then existing chips, then the fitted view.
        InitGameBoardRoot();
        LayoutGameBoard();
        LayoutExistingChips(currentGame.getMatrix());
        // The board becomes visible here.
        fitBoardToScreen();

        // Without an attached activity a fixed user id is used
        if(this.gameActivity != null){
            // The signed-in user's id from AppData.
            myID = AppData.user.getId();
        } else {
            myID = 16;
        }

        // Decides which side's fields are this player's from now on.
        iAmOwner = currentGame.getOwner_id() == myID;

        // A new state starts with no card used by this player.
        myUsedCard = "";
        // Starts the replay and card flow for the new state.
        this.updateMyData();
    }

    /**
     * End point of every replay and card path: shows the turn owner, re-enables input unless the
     * game is over, resets speed, updates the bonus button, and in offline or tutorial games
     * starts the AI's turn.
     */
    private void readyToPlay() {
        // Animated over 0.7 s, undoing the flip done in updateMyData.
        setPlayer1Turn((currentTurnID == currentGame.getOwner_id()), 0.7f);
        // Requests the card count; in the no-activity case it sets 17.
        updateCardsNumberIcon();

        // checkGameEnd also shows the finish alert when it returns true.
        if (checkGameEnd()) {
            allowInput = false;
        } else {
            allowInput = true;
        }
        // The replay is over, so touches no longer speed things up.
        animatingMove = false;
        gameSpeed = 1;

        // Exactly 100 turns the bar pulse on and enables the random card button.
        if (previousBonusPercentage + lastMoveBonusPercentage == 100) {
            showFullBarAnimations(true);
            // The button stays enabled until a new bar state disables it.
            gaBonusRandomButton.setTouchable(Touchable.enabled);
        } else {
            showFullBarAnimations(false);
        }
        // Offline and tutorial games run the rival themselves.
        if (IS_OFF_LINE || IS_TUTORIAL) {

            // On the AI's turn, render pauses until the activity supplies the next state through
            // updateGame.
            if (!isMyTurn()) {
                // Offline or tutorial: the AI plays the rival's turn
                pauseGame = true;
                // Requires an attached activity.
                gameActivity.madeIAMovement();
            } else {
                // Tutorial step 4 moves on when the player's turn comes back.
                if (IS_TUTORIAL) {
                    if (tutorialSteps == 4) tutorialSteps++;
                }
            }

        }
    }

    /**
     * Shows the finish alert when the status is between OWNER_GAVE_UP_GAME and DRAW_GAME, and
     * returns true; for any other status it returns false and does nothing.
     */
    private boolean checkGameEnd() {
        int gameStatus = currentGame.getStatus();
        // This range is narrower than the one updateMyData uses to decide whether to call it.
        if(gameStatus >= Game.OWNER_GAVE_UP_GAME && gameStatus <= Game.DRAW_GAME) {
            Integer rankingPoints;
            // Ranking stake of this player's side, which may be null.
            if (iAmOwner) {
                rankingPoints = currentGame.owner_stake;
            } else {
                rankingPoints = currentGame.joined_stake;
            }
            // Only tournaments above the general one show a name.
            String tournamentName = null;
            if(currentGame.getTournament_id() != null && currentGame.getTournament_id() > Game.ID_TOURNAMENT_GENERAL) {
                tournamentName = currentGame.getTournament_name();
            }

            // Game points are shown only when a stake exists.
            int bonusPoints = 0;
            if(rankingPoints != null) {
                if (iAmOwner) {
                    bonusPoints = currentGame.owner_points;
                } else {
                    bonusPoints = currentGame.joined_points;
                }
            }

            // Every finished status is tracked once for each call.
            mixpanelTrackMatchEnded();

            // A draw shows the draw image; the branches below check a win, then a loss, then a
            // rival or own give-up, in that order.
            if (gameStatus == Game.DRAW_GAME) {
                stage.addActor( new GameAlertFinishGame(  this, alertsTexture, topTexture, drawTexture,
                                                            rankingPoints, bonusPoints, tournamentName,
                                                            "finish_draw", languageDir));
            } else if (
                    (gameStatus == Game.OWNER_WON_GAME && iAmOwner) || (gameStatus == Game.JOINED_WON_GAME && !iAmOwner) ||
                    (gameStatus == Game.EXPIRED_GAME && !isMyTurn())
                    ) {
                stage.addActor( new GameAlertFinishGame(  this, alertsTexture, topTexture, winTexture,
                                                            rankingPoints, bonusPoints, tournamentName,
                                                            "finish_win", languageDir));
            } else if (
                    (gameStatus == Game.OWNER_WON_GAME && !iAmOwner) || (gameStatus == Game.JOINED_WON_GAME && iAmOwner) ||
                    (gameStatus == Game.EXPIRED_GAME && isMyTurn())
                    ) {
                stage.addActor( new GameAlertFinishGame(  this, alertsTexture, topTexture, loseTexture,
                                                            rankingPoints, bonusPoints, tournamentName,
                                                            "finish_lose", languageDir));
            } else if (
                    (gameStatus == Game.OWNER_GAVE_UP_GAME && !iAmOwner) || (gameStatus == Game.JOINED_GAVE_UP_GAME && iAmOwner) ||
                    (gameStatus == Game.EXPIRED_GAME && !isMyTurn())
                    ) {
                mixpanelTrackMatchAbandoned();
                stage.addActor( new GameAlertFinishGame(  this, alertsTexture, topTexture, winTexture,
                                                            rankingPoints, bonusPoints, tournamentName,
                                                            "finish_rival_gave_up", languageDir));
            } else if (
                    (gameStatus == Game.OWNER_GAVE_UP_GAME && iAmOwner) || (gameStatus == Game.JOINED_GAVE_UP_GAME && !iAmOwner) ||
                    (gameStatus == Game.EXPIRED_GAME && isMyTurn())
                    ) {
                mixpanelTrackMatchAbandoned();
                stage.addActor( new GameAlertFinishGame(  this, alertsTexture, topTexture, loseTexture,
                                                            rankingPoints, bonusPoints, tournamentName,
                                                            "finish_you_gave_up", languageDir));
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * Sends a Mixpanel "game_match_ended" event. The properties and the people counters are filled
     * only when this player is the owner; otherwise the event is sent with empty properties.
     */
    private void mixpanelTrackMatchEnded() {
        // The Mixpanel instance is looked up with the application context on each call.
        MixpanelAPI mixpanel = MixpanelAPI.getInstance(EnumeradosApp.getAppContext(), "YOUR_MIXPANEL_TOKEN");

        JSONObject props = new JSONObject();

        // Properties are filled only for the owner.
        if(iAmOwner) {
            try {
                props.put("game_type", BaseActivity.formatGameType(currentGame));
                props.put("opponent_type", currentGame.getOpponent_type());

                props.put("challenged_user_rank", currentGame.getJoined_ranking_points());
                props.put("initiating_user_points", currentGame.getOwner_points());
                props.put("challenged_user_points", currentGame.getJoined_points());

                // Any status other than draw or owner win counts as a loss.
                if (currentGame.getStatus() == Game.DRAW_GAME) {
                    props.put("outcome","draw");
                    mixpanel.getPeople().increment("match_draw_counter", 1);
                } else if (currentGame.getStatus() == Game.OWNER_WON_GAME) {
                    props.put("outcome","won");
                    mixpanel.getPeople().increment("match_won_counter", 1);
                } else {
                    props.put("outcome","lose");
                    mixpanel.getPeople().increment("match_lose_counter", 1);
                }
            } catch( Exception e ) {
                e.printStackTrace();
            }
        }

        // Sent in every case, after the try block.
        mixpanel.track("game_match_ended", props);
    }

    /**
     * Sends "game_match_abandoned" with the game's type, ranking and points, and increments the
     * abandon counter.
     */
    private void mixpanelTrackMatchAbandoned() {
        MixpanelAPI mixpanel = MixpanelAPI.getInstance(EnumeradosApp.getAppContext(), "YOUR_MIXPANEL_TOKEN");

        JSONObject props = new JSONObject();

        try {
            props.put("game_type", BaseActivity.formatGameType(currentGame));
            props.put("opponent_type", currentGame.getOpponent_type());
            props.put("challenged_user_rank", currentGame.getJoined_ranking_points());
            props.put("initiating_user_points", currentGame.getOwner_points());
            props.put("challenged_user_points", currentGame.getJoined_points());

            // The counter is inside the try, so a failure to put any property skips it too.
            mixpanel.getPeople().increment("match_abandoned_counter", 1);

        } catch( Exception e ) {
            e.printStackTrace();
        }

        // Sent even when building the properties failed.
        mixpanel.track("game_match_abandoned", props);
    }

    /**
     * Accepting marks the game accepted and submits it; without an activity the reply is
     * simulated, which leads to updateMyData.
     */
    public void onInvitationAccept() {
        currentGame.setStatus(Game.ACCEPTED_GAME);
        // The token "invitationaccepted" comes back in onPutSuccess.
        if(gameActivity != null) {
            gameActivity.submitGame(currentGame, "invitationaccepted");
        } else {
            onPutSuccess(currentGame, "invitationaccepted");
        }

        // Code 1 tracks the acceptance.
        mixPanelTrackGameInvitation(1);
    }

    /**
     * Tracks invitation answers: 1 for accepted, 9 for rejected; other codes build properties but
     * send nothing.
     */
    private void mixPanelTrackGameInvitation(int type) {
        MixpanelAPI mixpanel = MixpanelAPI.getInstance(EnumeradosApp.getAppContext(), "YOUR_MIXPANEL_TOKEN");

        JSONObject props = new JSONObject();

        try {
            props.put("game_type", BaseActivity.formatGameType(currentGame));
            props.put("opponent_type", currentGame.getOpponent_type());
            props.put("challenged_user_rank", currentGame.getJoined_ranking_points());
            props.put("initiating_user_points", currentGame.getOwner_points());
            props.put("challenged_user_points", currentGame.getJoined_points());

            // Counter chosen by the code.
            switch(type) {
                case 1: mixpanel.getPeople().increment("match_accepted_counter", 1); break;
                case 9: mixpanel.getPeople().increment("match_rejected_counter", 1); break;
            }

        } catch( Exception e ) {
            e.printStackTrace();
        }

        // Event chosen by the same code.
        switch(type) {
            case 1: mixpanel.track("GameMatchAccepted", props); break;
            case 9: mixpanel.track("GameMatchRejected", props); break;
        }
    }

    /**
     * A rejected game is marked deleted for both players, then submitted.
     */
    public void onInvitationReject() {
        currentGame.setStatus(Game.REJECTED);
        // Both deleted flags are set together.
        currentGame.setOwner_deleted(true);
        currentGame.setJoined_deleted(true);

        if(gameActivity != null) {
            gameActivity.submitGame(currentGame, "invitationrejected");
        } else {
            onPutSuccess(currentGame, "invitationrejected");
        }

        // Code 9 tracks the rejection.
        mixPanelTrackGameInvitation(9);
    }

    /**
     * Cancelling only closes the screen; the game is left unchanged.
     */
    public void onInvitationCancel() {
        if(gameActivity != null) {
            gameActivity.destroyMe();
        }
    }

    /**
     * The one-argument form always animates.
     */
    public void launchBonus(String cardName) {
        launchBonus(cardName, true);
    }

    /**
     * Applies the rival's card to me. Steal and destroy are animated with isMyCard false; super
     * lock applies only before the last turn; antidote undoes my earlier card; any other card
     * leads on to my own card.
     */
    public void rivalLaunchBonus(String cardName) {
        if(cardName.equalsIgnoreCase("robar_puntos")) {
            bonusStealPoints(false);
        } else if(cardName.equalsIgnoreCase("destruir_ultima_jugada")) {
            bonusDestroyLastMove(false, true);
        } else if(cardName.equalsIgnoreCase("super_bloqueo")) {
            // On the last turn there is no further move to lock.
            if(currentGame.getTurn_count() < NUMBER_TURNS) {
                bonusSuperLock();
            } else {
                showMyCard();
            }
        } else if(cardName.equalsIgnoreCase("antidoto")) {
            // The rival's antidote against my card from two turns ago.
            bonusRivalAntidote();
        } else {
            // Cards without a visible effect on me move on.
            showMyCard();
        }
    }

    /**
     * Undoes my card from two turns ago. For a steal the old amount is copied to the current turn
     * so bonusStealPoints can read it, then cleared; for a destroy the score is given back.
     */
    private void bonusRivalAntidote() {
        // Only steal and destroy can be undone.
        if(twoTurnsAgoCard.equalsIgnoreCase("robar_puntos")) {
            // The steal was played two turns back.
            int justRobbedPoints = currentGame.getStealPointsInTurn(currentGame.getTurn_count()-2);
            // bonusStealPoints(false) on my turn reads the current turn's amount when the rival
            // card is an antidote.
            currentGame.setStealPointsInTurn(currentGame.getTurn_count(), justRobbedPoints);
            bonusStealPoints(false);
            // Cleared after use so the copy does not stay in the game data.
            currentGame.clearStealPointsInTurn(currentGame.getTurn_count());
        } else if(twoTurnsAgoCard.equalsIgnoreCase("destruir_ultima_jugada")) {
            // destroy false adds the score back instead of removing it.
            bonusDestroyLastMove(false, false);
        } else {
            showMyCard();
        }
    }
    
    public void launchBonus(String cardName, boolean animate) {
        if(cardName.equalsIgnoreCase("cambiar_numero")) {
            bonusChangeNumber();
        } else if(cardName.equalsIgnoreCase("jugada_maestra")) {
            bonusMasterStroke();

        } else if(cardName.equalsIgnoreCase("robar_puntos")) {
            bonusStealPoints(true, animate);

        } else if(cardName.equalsIgnoreCase("destruir_ultima_jugada")) {
            bonusDestroyLastMove(true, true, animate);

        } else if(cardName.equalsIgnoreCase("doblar_puntos")) {
            // With animate false, as when a pass launches a pending card, the cells are not
            // switched.
            if (isMyTurn() && animate) {
                bonusDoublePoints(true);
            }
            // Doubling only changes the look here; the effect itself is not handled in this class.
            readyToPlay();

        } else if(cardName.equalsIgnoreCase("antidoto")) {
            bonusAntidote();

        } else {
            readyToPlay();
        }
        // Records the card, blocking a second card this turn in tryUseCard.
        myUsedCard = cardName;
    }

    /**
     * My antidote against the rival's card: it dismisses the time limit, fades out the locks,
     * takes back stolen points or restores a destroyed score, and then goes to readyToPlay.
     */
    private void bonusAntidote() {
        // The time limit panel is dismissed.
        if(rivalCard.equalsIgnoreCase("tiempo_limite")) {
            // Assumes the panel exists when the rival's card is a time limit.
            timeAttack.dismissMe();
            readyToPlay();

        } else if(rivalCard.equalsIgnoreCase("super_bloqueo")) {
            // Both locks fade out over 0.5 s and then remove themselves.
            SequenceAction seq = new SequenceAction();
            AlphaAction disappear = new AlphaAction();
            disappear.setDuration(0.5f);
            disappear.setInterpolation(Interpolation.pow2Out);
            disappear.setAlpha(0);
            seq.addAction(disappear);

            RemoveActorAction remove = new RemoveActorAction();
            seq.addAction(remove);

            // plusLock and minusLock come from bonusSuperLock.
            plusLock.addAction(seq);

            seq = new SequenceAction();
            disappear = new AlphaAction();
            disappear.setDuration(0.5f);
            disappear.setInterpolation(Interpolation.pow2Out);
            disappear.setAlpha(0);
            seq.addAction(disappear);

            remove = new RemoveActorAction();
            seq.addAction(remove);

            minusLock.addAction(seq);

            // Input comes back while the locks fade out.
            readyToPlay();

        } else if(rivalCard.equalsIgnoreCase("robar_puntos")) {
            // The rival's steal was played last turn.
            int justRobbedPoints = currentGame.getStealPointsInTurn(currentGame.getTurn_count()-1);
            // The amount is copied into the current turn so bonusStealPoints(true) on my turn
            // reads it.
            currentGame.setStealPointsInTurn(currentGame.getTurn_count(), justRobbedPoints);
            bonusStealPoints(true);
            // Cleared after use.
            currentGame.clearStealPointsInTurn(currentGame.getTurn_count());
        } else if(rivalCard.equalsIgnoreCase("destruir_ultima_jugada")) {
            bonusDestroyLastMove(true, false);
        } else {
            // Any other rival card needs no undo.
            readyToPlay();
        }
    }

    /**
     * Adds the countdown panel for the time limit card; on the last turn nothing is added.
     */
    public void bonusTimeAttack() {
        // Only while turns remain.
        if(currentGame.getTurn_count() < NUMBER_TURNS) {
            // The panel gets the game id and turn, and whether my card is an antidote.
            timeAttack = new TimeAttackPanel(bottomTexture, this, currentGame.getId(), currentGame.getTurn_count(), myCard.equalsIgnoreCase("antidoto"), languageDir);
            stage.addActor(timeAttack);
            timeAttack.toFront();
        }
    }

    /**
     * When the countdown ends, this returns all chips, closes popups, discards the move and shows
     * a warning whose OK (token "timeattacktimeout") is handled in onAlertOk like a pass.
     */
    public void timeAttackTimedOut() {
        if(holdedChip != null)
            holdedChip.bringMeBack();
        // Both banks take back every placed chip.
        numbersChipBank.bringBackAllChips();
        operatorsChipBank.bringBackAllChips();
        refreshPlayButton();

        destroyAllAlerts();

        // The move is discarded: no score, no emoticon, no coordinates.
        currentMoveScore = 0;
        currentChatIcon = 0;
        // The board forgets the placed chips' coordinates.
        currentGameBoard.clearLastMoveCoords();

        String header = lang.getString("time_is_up");
        String msg = lang.getString("warning_timeattack_timeout");
        // The token routes the OK button to the pass path.
        stage.addActor( new GameAlertWarning(270, header, msg, lang.getString("ok"), "", this,
                alertsTexture, "timeattacktimeout", languageDir ));

        // The player can still reach the alert's button.
        allowInput = true;
        animatingMove = false;

        gameSpeed = 1;
    }

    /**
     * Switches every doubleable cell that LayoutGameBoard recorded.
     */
    private void bonusDoublePoints(Boolean doDouble) {
        for(GameCell gc : doubleableGameCells) {
            gc.setDoubled(doDouble);
        }
    }

    /**
     * Puts two lock sprites over the first two operator slots, fading in over 0.5 s, then moves on
     * to my card.
     */
    private void bonusSuperLock() {
        // One region is used for both locks.
        TextureRegion lockRegion = new TextureRegion(bonusFXTexture, 422, 0, 74, 68);
        lockRegion.flip(false, true);

        AlphaAction appear = new AlphaAction();
        appear.setDuration(0.5f);
        appear.setInterpolation(Interpolation.pow2Out);
        appear.setAlpha(1);

        // The first lock covers the slot at x 3.
        plusLock = new GameActor(lockRegion);
        // Placed relative to the bottom menu, 109 below its top.
        plusLock.setBounds(3, bottomMenu.getY() + 109, 74, 68);
        plusLock.setColor(1, 1, 1, 0);
        plusLock.addAction(appear);
        stage.addActor(plusLock);

        appear = new AlphaAction();
        appear.setDuration(0.5f);
        appear.setInterpolation(Interpolation.pow2Out);
        appear.setAlpha(1);

        // The second lock covers the slot at x 74.
        minusLock = new GameActor(lockRegion);
        minusLock.setBounds(74, bottomMenu.getY() + 109, 72, 67);
        minusLock.setColor(1, 1, 1, 0);
        minusLock.addAction(appear);
        stage.addActor(minusLock);

        // The lock does not end the flow; my card comes next.
        showMyCard();
    }

    /**
     * The two-argument form always animates.
     */
    private void bonusDestroyLastMove(Boolean isMyCard, Boolean destroy) {
        bonusDestroyLastMove(isMyCard, destroy, true);
    }


    /**
     * With an activity the card is recorded as used and sent; without one the success path runs at
     * once with no promotion id.
     */
    public void submitCard(String cardName, Boolean isRandom) {
        // Sent through the activity, which reports back through onSubmitCardSuccess.
        if (gameActivity != null) {
            // Set before sending, so a second card is refused while this one is pending.
            myUsedCard = cardName;
            gameActivity.submitCard(cardName, isRandom);
        } else {
            // -1 means no promotion.
            onSubmitCardSuccess(cardName, isRandom, -1);
        }
    }

    /**
     * Records a card use in the game: a random card empties the bonus bar; the entry [turn, name,
     * "1"/"0", promotion id] is added; a steal gets its amount. The game is then submitted with
     * token "usebonus:name:isRandom".
     */
    public void onSubmitCardSuccess(String cardName, Boolean isRandom, int promotionID) {
        // A random card is paid for with the full bar, so progress is reset in the fields, the bar
        // and the game.
        if (isRandom) {
            previousBonusPercentage = 0;
            lastMoveBonusPercentage = 0;
            gaBonusBar.setMaskWidth(0, 1);

            if (iAmOwner) {
                currentGame.setOwner_bonus_progress(0);
            } else {
                currentGame.setJoined_bonus_progress(0);
            }
        }

        // The owned card count may have changed.
        updateCardsNumberIcon();

        // ACCOUNTING CARD EVENT

        ArrayList<ArrayList<String>> last_used_cards = currentGame.getLast_used_cards();

        // Same entry layout that updateMyData parses.
        ArrayList<String> cardInfo = new ArrayList<String>();
        cardInfo.add(Integer.toString(currentGame.getTurn_count() ));
        cardInfo.add(cardName);
        cardInfo.add(isRandom ? "1" : "0");
        cardInfo.add(""+promotionID);
        // The list returned by the game is changed, then set back.
        last_used_cards.add(cardInfo);

        currentGame.setLast_used_cards(last_used_cards);

        // If using card robar_puntos then calculate the points to steal

        if(cardName.equalsIgnoreCase("robar_puntos")) {
            // GENERATING POINTS TO STEAL
            int pointsToSteal = MathUtils.random(MIN_POINTS_TO_STEAL, MAX_POINTS_TO_STEAL);

            // The steal is capped by the victim's points, so a rival with 7 points loses only 7.
            if(iAmOwner) {
                pointsToSteal = Math.min(pointsToSteal, currentGame.getJoined_points());
            } else {
                pointsToSteal = Math.min(pointsToSteal, currentGame.getOwner_points());
            }

            // Stored under the current turn, where bonusStealPoints reads it on my turn.
            currentGame.setStealPointsInTurn(currentGame.getTurn_count(), pointsToSteal);
        }

        // The token carries the card and the random flag, which onPutSuccess splits on ":".
        if(gameActivity != null) {
            // Boolean is turned into "true" or "false" in the token.
            gameActivity.submitGame(currentGame, "usebonus:" + cardName + ":" + isRandom);
        } else {
            if(isRandom) {
                stage.addActor( new GameAlertBonus( this, alertsTexture,
                        bonusTextures.get(cardName), cardName, false, true, languageDir) );
            } else {
                launchBonus(cardName);
            }
        }
    }

		
	/**
	 * Removes or restores the score of an earlier move. isMyCard says who played the card and
	 * destroy whether points are taken away or given back. The score is applied to the Game at
	 * once and to the label after an optional animation.
	 */
	private void bonusDestroyLastMove(Boolean isMyCard, Boolean destroy, boolean animate){
		Label currentPoints;
		// Starts at the previous turn, the move just made by the other player.
		int n_cycle = currentGame.getTurn_count()-1;
		// My card removes from the rival label; my antidote restores to my label.
		if(isMyCard){
			if(destroy){
				if(iAmOwner)
					currentPoints = P2ScoreLabel;
				else
					currentPoints = P1ScoreLabel;
			}else{
				if(iAmOwner)
					currentPoints = P1ScoreLabel;
				else
					currentPoints = P2ScoreLabel;
			}
			// Off my turn my card was played a turn earlier, so the target move is one further
			// back.
			if(!isMyTurn())
				n_cycle--;
		}else{
			if(destroy){
				if(iAmOwner)
					currentPoints = P1ScoreLabel;
				else
					currentPoints = P2ScoreLabel;
			}else{
				if(iAmOwner)
					currentPoints = P2ScoreLabel;
				else
					currentPoints = P1ScoreLabel;
			}
			// The rival's card targets my move, one turn further back: with turn_count 8 it reads
			// turn 6.
			n_cycle--;
		}
		// An antidote undoes a card played one turn after the move it hit, so one more turn back.
		if(!destroy)
			n_cycle--;
		// The score recorded by applyCurrentGameChanges for that turn.
		int scoreInTurn = currentGame.getScoreInTurn(n_cycle);
		int rpNew;
		// The new value is based on the label text, not on the Game fields.
		if(destroy)
			rpNew = Integer.parseInt(currentPoints.getText()+"")-scoreInTurn;
		else
			rpNew = Integer.parseInt(currentPoints.getText()+"")+scoreInTurn;
		final Label rivalPointsLabel = currentPoints; 
		final int rivalPointsNew = rpNew;
		// The Game fields follow the same four cases as the label choice.
		if(isMyCard){
			if(destroy)
				setRivalPoints(rpNew);
			else
				setMyPoints(rpNew);
		}else{
			if(destroy)
				setMyPoints(rpNew);
			else
				setRivalPoints(rpNew);
		}
		
		// A 211 px ball with "-n" or "+n" fades in at the screen centre, shrinks to 0.15 onto the
		// label and fades; the label is then updated and the flow moves on.
		if(animate){
			float point_diameter = 211;
			float min_scale = .15f;
			float max_scale = 1f;
			BitmapFont.TextBounds tb = rivalPointsLabel.getStyle().font.getBounds(rivalPointsLabel.getText());
			tb.width *= rivalPointsLabel.getStyle().font.getScaleX();
			tb.height *= rivalPointsLabel.getStyle().font.getScaleY();
			// Places the shrunken ball over the centre of the right-aligned label text.
			final Vector2 rivalPos = new Vector2(rivalPointsLabel.getX()+rivalPointsLabel.getWidth()-(point_diameter/2f)*min_scale-tb.width/2f-2, rivalPointsLabel.getY()-(point_diameter/2f)*min_scale+tb.height/2f);
			
			final Group indicator = new Group();
			// Starts centred at full size.
			indicator.setPosition(ScreenWidth/2f-(point_diameter/2f)*max_scale, ScreenHeight/2f-(point_diameter/2f)*max_scale);
			indicator.setColor(1f, 1f, 1f, 0f);
			indicator.setScale(max_scale);
			
			final TextureRegion points_region;
			if(destroy)
				points_region = new TextureRegion(bonusFXTexture, 1, 2, 209, 208);
			else
				points_region = new TextureRegion(bonusFXTexture, 212, 2, 209, 208);
			
			// A different region for destroy and for restore.
			GameActor pointsBall = new GameActor(points_region);
			pointsBall.setBounds(0, 0, point_diameter, point_diameter);
			pointsBall.setColor(1f, 1f, 1f, 1f);
			indicator.addActor(pointsBall);
			
			new Skin();
			Label.LabelStyle lstyle = new Label.LabelStyle();
			lstyle.fontColor = Color.WHITE;
			if(languageDir.equals("ja"))
				lstyle.font = FontsManager.getInstance().getFont(76);
			else
				lstyle.font = FontsManager.getInstance().getFont(90);
			final Label pointsLabel;
			// Sign chosen by destroy, followed by the score.
			indicator.addActor(pointsLabel = new Label((destroy?"-":"+")+scoreInTurn, lstyle));
			pointsLabel.setBounds(0,0, pointsBall.getWidth(), pointsBall.getHeight());
			// centered
			pointsLabel.setAlignment(Align.center);
			
			// Fade in 0.7 s, hold 0.2 s, shrink and move 0.7 s, fade out 0.7 s, update the label,
			// then remove itself.
			SequenceAction seq = new SequenceAction();
			AlphaAction appear = new AlphaAction();
			appear.setAlpha(1f);
			appear.setDuration(0.7f);
			appear.setInterpolation(Interpolation.pow2Out);
			seq.addAction(appear);
			
			DelayAction showingdelay = new DelayAction();
			showingdelay.setDuration(0.2f);
			seq.addAction(showingdelay);
			
			// Shrink and move run together.
			ParallelAction moveAndScaleDown = new ParallelAction();
			ScaleToAction scaleDown = new ScaleToAction();
			scaleDown.setScale(min_scale);
			scaleDown.setDuration(0.7f);
			scaleDown.setInterpolation(Interpolation.pow2Out);
			moveAndScaleDown.addAction(scaleDown);
			MoveToAction moveDown = new MoveToAction();
			moveDown.setPosition(rivalPos.x, rivalPos.y);
			moveDown.setDuration(0.7f);
			moveDown.setInterpolation(Interpolation.pow2Out);
			moveAndScaleDown.addAction(moveDown);
			seq.addAction(moveAndScaleDown);
			
			AlphaAction disappear = new AlphaAction();
			disappear.setAlpha(0f);
			disappear.setDuration(0.7f);
			disappear.setInterpolation(Interpolation.pow2Out);
			seq.addAction(disappear);
			
			// The label changes only after the ball lands.
			RunnableAction givePoints = new RunnableAction();
			givePoints.setRunnable(new Runnable() {
				@Override
				public void run() {
					rivalPointsLabel.setText(""+rivalPointsNew);
					// The rival's card leads on to my card; mine ends in readyToPlay.
					if(!isMyCard)
						showMyCard();
					else
						readyToPlay();
				}
			});
			seq.addAction(givePoints);
			RemoveActorAction destroyme = new RemoveActorAction();
			seq.addAction(destroyme);
			indicator.addAction(seq);
			
			// Added on top of the other actors.
			stage.addActor(indicator);
		}else{
			// Without animation the label updates and the flow moves on at once.
			rivalPointsLabel.setText(""+rivalPointsNew);
			if(!isMyCard)
				showMyCard();
			else
				readyToPlay();
		}
	}
	
	/**
	 * The one-argument form always animates.
	 */
	private void bonusStealPoints(Boolean isMyCard){
		bonusStealPoints(isMyCard, true);
	}
	
	/**
	 * Moves stolen points from one side to the other. isMyCard says who played the steal, and "my"
	 * labels here mean the side of the player who stole. The Game is updated at once; the labels
	 * change during the animation.
	 */
	private void bonusStealPoints(Boolean isMyCard, boolean animate) {
		Label myPointsLabel, rivalPointsLabel;
		// My steal: my label gains, the rival's loses.
		if(isMyCard){
			if(iAmOwner)
				myPointsLabel = P1ScoreLabel;
			else
				myPointsLabel = P2ScoreLabel;
			if(iAmOwner)
				rivalPointsLabel = P2ScoreLabel;
			else
				rivalPointsLabel = P1ScoreLabel;
		}else{
			// The rival's steal: the rival's label gains, mine loses.
			if(iAmOwner)
				myPointsLabel = P2ScoreLabel;
			else
				myPointsLabel = P1ScoreLabel;
			if(iAmOwner)
				rivalPointsLabel = P1ScoreLabel;
			else
				rivalPointsLabel = P2ScoreLabel;
		}
		// Stays 0 when it is the rival's card and not my turn.
		int pointsToSteal=0;
		if(isMyCard){
			// My steal on my turn reads the current turn; off my turn it was stored a turn
			// earlier.
			if(isMyTurn()){
				pointsToSteal = currentGame.getStealPointsInTurn(currentGame.getTurn_count());
			}else{
				// Previous turn's amount.
				pointsToSteal = currentGame.getStealPointsInTurn(currentGame.getTurn_count()-1);
			}
		}else{
			// On my turn a rival steal was played last turn, unless an antidote copied an amount
			// into the current turn.
			if(isMyTurn()){
				// areStealPointsInTurn tells whether the antidote's copy exists.
				if(rivalCard.equalsIgnoreCase("antidoto") && currentGame.areStealPointsInTurn(currentGame.getTurn_count()))
					pointsToSteal = currentGame.getStealPointsInTurn(currentGame.getTurn_count());
				else
					pointsToSteal = currentGame.getStealPointsInTurn(currentGame.getTurn_count()-1);
			}
		}
		
		// Both totals are taken from the label texts.
		final int rivalPointsNew = Integer.parseInt(rivalPointsLabel.getText()+"")-pointsToSteal;
		final int myPointsNew = Integer.parseInt(myPointsLabel.getText()+"")+pointsToSteal;
		// Owner is player 1, so the values are mapped to owner and joined sides.
		if(iAmOwner){
			currentGame.setOwner_points(isMyCard?myPointsNew:rivalPointsNew);
			currentGame.setJoined_points(isMyCard?rivalPointsNew:myPointsNew);
		}else{
			currentGame.setOwner_points(isMyCard?rivalPointsNew:myPointsNew);
			currentGame.setJoined_points(isMyCard?myPointsNew:rivalPointsNew);
		}
		
		// A ball starts small at the victim's label showing "-n" in red over a green "+n". It
		// grows to the centre while the victim's label updates, the red fades after 1.5 s to show
		// the green, and the ball then shrinks onto the thief's label, which updates before the
		// flow moves on.
		if(animate){
			float point_diameter = 211;
			float min_scale = .15f;
			float max_scale = 1f;
			BitmapFont.TextBounds tb = myPointsLabel.getStyle().font.getBounds(myPointsLabel.getText());
			tb.width *= myPointsLabel.getStyle().font.getScaleX();
			tb.height *= myPointsLabel.getStyle().font.getScaleY();
			// Same placement formula as in bonusDestroyLastMove, once for each label.
			final Vector2 myPos = new Vector2(myPointsLabel.getX()+myPointsLabel.getWidth()-(point_diameter/2f)*min_scale-tb.width/2f-2, myPointsLabel.getY()-(point_diameter/2f)*min_scale+tb.height/2f);
			tb = rivalPointsLabel.getStyle().font.getBounds(rivalPointsLabel.getText());
			tb.width *= rivalPointsLabel.getStyle().font.getScaleX();
			tb.height *= rivalPointsLabel.getStyle().font.getScaleY();
			final Vector2 rivalPos = new Vector2(rivalPointsLabel.getX()+rivalPointsLabel.getWidth()-(point_diameter/2f)*min_scale-tb.width/2f-2, rivalPointsLabel.getY()-(point_diameter/2f)*min_scale+tb.height/2f);
			
			// The group starts at the victim's score.
			final Group indicator = new Group();
			indicator.setPosition(rivalPos.x, rivalPos.y);
			indicator.setColor(1f, 1f, 1f, 0f);
			// Starts at the small scale and grows.
			indicator.setScale(min_scale);
			
			// Green ball region; drawn first, so it lies under the red one.
			TextureRegion points_region = new TextureRegion(bonusFXTexture, 211, 0, 211, 211);
			GameActor greenBall = new GameActor(points_region);
			greenBall.setBounds(0, 0, point_diameter, point_diameter);
			indicator.addActor(greenBall);
			
			new Skin();
			Label.LabelStyle lstyle = new Label.LabelStyle();
			lstyle.fontColor = Color.WHITE;
			if(languageDir.equals("ja"))
				lstyle.font = FontsManager.getInstance().getFont(76);
			else
				lstyle.font = FontsManager.getInstance().getFont(90);
			final Label greenLabel;
			// Text shows the gain.
			indicator.addActor(greenLabel = new Label("+"+pointsToSteal, lstyle));
			greenLabel.setBounds(0,0, greenBall.getWidth(), greenBall.getHeight());
			// centered
			greenLabel.setAlignment(Align.center);
			
			// Red ball region, on top of the green one.
			points_region = new TextureRegion(bonusFXTexture, 0, 0, 211, 211);
			GameActor redBall = new GameActor(points_region);
			redBall.setBounds(0, 0, point_diameter, point_diameter);
			redBall.setColor(1f, 1f, 1f, 1f);
			
			// The red ball waits 1.5 s, then fades in 0.4 s to show the green under it.
			SequenceAction waitAndRemove = new SequenceAction();
			DelayAction delay = new DelayAction();
			delay.setDuration(1.5f);
			waitAndRemove.addAction(delay);
			AlphaAction remove = new AlphaAction();
			remove.setAlpha(0f);
			remove.setDuration(.4f);
			remove.setInterpolation(Interpolation.pow2Out);
			waitAndRemove.addAction(remove);
			// Added after the green label, so it is drawn above it.
			redBall.addAction(waitAndRemove);
			indicator.addActor(redBall);
			
			// The red label shows the loss and fades with the red ball.
			final Label redLabel = new Label("-"+pointsToSteal, lstyle);
			redLabel.setBounds(0,0, redBall.getWidth(), redBall.getHeight());
			redLabel.setAlignment(Align.center);
			
			waitAndRemove = new SequenceAction();
			delay = new DelayAction();
			delay.setDuration(1.5f);
			waitAndRemove.addAction(delay);
			remove = new AlphaAction();
			remove.setAlpha(0f);
			remove.setDuration(.4f);
			remove.setInterpolation(Interpolation.pow2Out);
			waitAndRemove.addAction(remove);
			// Same timing as the red ball.
			redLabel.addAction(waitAndRemove);
			indicator.addActor(redLabel);
			
			// Fade in, grow to the centre, hold, shrink to the thief, fade out, update, remove.
			SequenceAction seq = new SequenceAction();
			AlphaAction appear = new AlphaAction();
			appear.setAlpha(1f);
			appear.setDuration(0.7f);
			appear.setInterpolation(Interpolation.pow2Out);
			seq.addAction(appear);
			
			// The victim's label drops as the ball starts to grow.
			ParallelAction moveAndScaleUp = new ParallelAction();
			RunnableAction takeOutPoints = new RunnableAction();
			takeOutPoints.setRunnable(new Runnable() {
				@Override
				public void run() {
					rivalPointsLabel.setText(""+rivalPointsNew);
				}
			});
			moveAndScaleUp.addAction(takeOutPoints);
			
			ScaleToAction scaleup = new ScaleToAction();
			scaleup.setScale(max_scale);
			scaleup.setDuration(0.7f);
			scaleup.setInterpolation(Interpolation.pow2Out);
			moveAndScaleUp.addAction(scaleup);
			MoveToAction moveup = new MoveToAction();
			// The full-size ball centred on the screen.
			moveup.setPosition(ScreenWidth/2f-(point_diameter/2f)*max_scale, ScreenHeight/2f-(point_diameter/2f)*max_scale);
			moveup.setDuration(0.7f);
			moveup.setInterpolation(Interpolation.pow2Out);
			moveAndScaleUp.addAction(moveup);
			seq.addAction(moveAndScaleUp);
			
			// Held 0.7 s at the centre.
			DelayAction showingdelay = new DelayAction();
			showingdelay.setDuration(0.7f);
			seq.addAction(showingdelay);
			
			// Shrinks onto the thief's label.
			ParallelAction moveAndScaleDown = new ParallelAction();
			ScaleToAction scaleDown = new ScaleToAction();
			scaleDown.setScale(min_scale);
			scaleDown.setDuration(0.7f);
			scaleDown.setInterpolation(Interpolation.pow2Out);
			moveAndScaleDown.addAction(scaleDown);
			MoveToAction moveDown = new MoveToAction();
			moveDown.setPosition(myPos.x, myPos.y);
			moveDown.setDuration(0.7f);
			moveDown.setInterpolation(Interpolation.pow2Out);
			moveAndScaleDown.addAction(moveDown);
			seq.addAction(moveAndScaleDown);
			
			AlphaAction disappear = new AlphaAction();
			disappear.setAlpha(0f);
			disappear.setDuration(0.7f);
			disappear.setInterpolation(Interpolation.pow2Out);
			seq.addAction(disappear);
			
			// The thief's label changes last.
			RunnableAction givePoints = new RunnableAction();
			givePoints.setRunnable(new Runnable() {
				@Override
				public void run() {
					// Then the flow moves on: the rival's card leads to my card, mine to
					// readyToPlay.
					myPointsLabel.setText(""+myPointsNew);
					if(!isMyCard)
						showMyCard();
					else
						readyToPlay();
				}
			});
			seq.addAction(givePoints);
			RemoveActorAction destroyme = new RemoveActorAction();
			seq.addAction(destroyme);
			indicator.addAction(seq);
			
			stage.addActor(indicator);
		}else{
			// Without animation both labels change at once.
			rivalPointsLabel.setText(""+rivalPointsNew);
			myPointsLabel.setText(""+myPointsNew);
			if(!isMyCard)
				showMyCard();
			else
				readyToPlay();
		}
		
	}
	
	/**
	 * On my turn all number chips return to the bank and every one that is not already a joker
	 * becomes one.
	 */
	private void bonusMasterStroke(){
		if(!isMyTurn()){
			readyToPlay();
		}else{
		    // The chips must be on the bank before they are changed.
		    numbersChipBank.bringBackAllChips();
		    Array<GameChip> numbers = numbersChipBank.getChips();
		    // Already-joker chips are skipped.
		    for(GameChip number : numbers)
		    	if(!number.isJoker())
		    		number.makeJoker(true);
		    readyToPlay();
		}
	}

	/**
	 * On my turn the lowest number chip on the bank becomes a joker.
	 */
	private void bonusChangeNumber(){
		if(!isMyTurn()){
			readyToPlay();
		}else{
		    numbersChipBank.bringBackAllChips();
		    // getLowestChip is used straight away, so the bank must hold at least one chip.
		    numbersChipBank.getLowestChip().makeJoker(true);
		    readyToPlay();
		}
	}
	
	/**
	 * A chip asks for this when its joker value must be chosen; the popup gets all chip regions to
	 * show the choices.
	 */
	public void showJokerPopUp(GameChip targetGameChip){
		stage.addActor(new GameAlertJoker(this, targetGameChip, alertsTexture, chipsRegions, languageDir));
	}
	
	/**
	 * immediately drops the bubble at once. Otherwise a fully visible bubble fades over 0.5 s and
	 * a stage action removes it 1 s later; a bubble that is not fully opaque is left as it is.
	 */
	public void removeChatIcon(boolean immediately){
		if(chatGroup!=null){
			// Used before a new replay or a screenshot.
			if(immediately){
				chatGroup.remove();
				chatGroup = null;
			}else{
				// Only a bubble that has finished fading in is faded out.
				if(chatGroup.getColor().a>=1f){
					AlphaAction alpha = new AlphaAction();
					alpha.setDuration(.5f);
					alpha.setAlpha(0f);
					alpha.setInterpolation(Interpolation.pow2);
					chatGroup.addAction(alpha);
					RunnableAction nullify = new RunnableAction();
					nullify.setRunnable(new Runnable() {
						@Override
						public void run() {
							if(chatGroup!=null){
								chatGroup.remove();
								chatGroup=null;
							}
						}
					});
					// The removal runs on the stage, so it works even if the bubble's own actions
					// are cleared.
					DelayAction delayedDeath = new DelayAction();
					delayedDeath.setDuration(1f);
					delayedDeath.setAction(nullify);
					// The runnable checks for null because an immediate removal may happen first.
					stage.addAction(delayedDeath);
				}
			}
			
		}
	}
	
	/**
	 * Nothing is saved or stopped here; render keeps its own pauseGame flag.
	 */
	@Override
	public void pause() {
	}
	
	/**
	 * Keeps the virtual width at 480 and sets the height from the device aspect ratio:
	 * ScreenHeight = 800/(800/h)*(480/w) = 480*h/w. A 720x1280 screen gives 853.3, and the bottom
	 * menu then sits at 676.3.
	 */
	@Override
	public void resize(int width, int height) {
		// The viewport covers the whole real screen.
		gameViewPort = new Rectangle(0, 0, width, height);
		
		float adjusted_width = width;
		float adjusted_height = height;
		// Width and height ratios between virtual and real sizes.
		float dif_width = ScreenWidth/adjusted_width;
		float dif_height = OptimalScreenHeight/adjusted_height;
		
		// The height grows or shrinks so that units stay square.
		ScreenHeight = OptimalScreenHeight/dif_height * dif_width;
		// y-down again, as in create.
		camera.setToOrtho(true, ScreenWidth, ScreenHeight);
		
		// The bottom menu stays 177 units from the new lower edge.
		bottomMenu.setY(ScreenHeight-177f);
		// Slot offsets 16 and 111 match CreateChipBanks.
		numbersChipBank.changeSlotsY(bottomMenu.getY()+16f);
		operatorsChipBank.changeSlotsY(bottomMenu.getY()+111f);
		// Same formula as the top and bottom menus: 50 units of slack minus the bottom menu.
		dropableArea.height = ScreenHeight-dropableArea.y+50f-bottomMenu.getHeight();

		// Only with a board; otherwise LayoutGameBoard computes it later.
		if(currentGameBoard!=null)
			minGameBoardScale = Math.min(ScreenWidth / (currentGameBoard.SizeInPixels().x+gameBoardMargin), (ScreenHeight-(gaTopBG.getHeight()+bottomMenu.getHeight())) / (currentGameBoard.SizeInPixels().y+gameBoardMargin));
	}

    /**
     * Releases the batch, the textures and the shared sound and font managers.
     */
    @Override
	public void dispose()
	{
        // The batch is released first.
        batch.dispose();
        Log.d("Dispose", "dispose");
        boardTexture.dispose();
        topTexture.dispose();
        bottomTexture.dispose();
        chipsTexture.dispose();
        chipFX1Texture.dispose();
        chipFX2Texture.dispose();
        chipFX3Texture.dispose();
        chipFX4Texture.dispose();
        chipFX6Texture.dispose();
        chipFillTexture.dispose();
        bonusButtonFXTexture.dispose();
        countersTexture.dispose();
        alertsTexture.dispose();
        bonusFXTexture.dispose();
        randomBonusTexture.dispose();
        loseTexture.dispose();
        drawTexture.dispose();
        chatEmoticonsTexture.dispose();
        chatPanelTexture.dispose();
        // The sound and font singletons are released with the game.
        SoundManager.getInstance().dispose();
        FontsManager.getInstance().dispose();
	}
	/**
	 * Handles the menu and back buttons. Offline or tutorial finishes the tutorial. A finished
	 * game closes the screen. A first turn outside tournaments asks about abandoning, unless an
	 * alert is already open. Everything else closes the screen.
	 */
	public void menuClicked(boolean fromFinishedGame)
	{
		// Always handled by the activity.
		if(IS_OFF_LINE||IS_TUTORIAL)
		{
			gameActivity.finishTutorial();
		}
		else
		{
			// fromFinishedGame skips the input check, since input may be off after a game ends.
			if(allowInput||fromFinishedGame)
			{
				if(currentGame!=null)
				{
					// Called from the finish alert path.
					if(fromFinishedGame)
					{
						if(gameActivity != null)
						{
							gameActivity.destroyMe();
						}
					}
					else
					{
						// Before any move, in a game that is not a tournament and not expired,
						// leaving means abandoning, so the player is asked first.
						if(currentGame.getTurn_count()<1&&!currentGame.isTournament()&&currentGame.status != Game.EXPIRED_GAME)
						{
							// Avoids stacking a second alert over an open one.
							if(allGameAlerts().size<= 0){
								SoundManager.getInstance().playSound("give_up");
								String header = lang.getString("warning");
								String msg = lang.getString("warning_menu_abandon");
								stage.addActor(new GameAlertWarning(300, header, msg, EnumeradosGame.this, alertsTexture,"askabandon",languageDir));
							}
						}
						else
						{
							// Otherwise the screen just closes and the game continues on the
							// server.
							if(gameActivity != null)
							{
								gameActivity.destroyMe();
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Opens the chat through the activity while input is allowed.
	 */
	@SuppressWarnings("unused")
	private void chatClicked()
	{
		// Requires an activity.
		if(allowInput )
		{
			gameActivity.chatClicked();
		}
	}


	/**
	 * Forwarded to the activity.
	 */
	public void rankingClicked()
	{
		gameActivity.rankingClicked();
	}

	/**
	 * Forwarded to the activity.
	 */
	public void statsClicked()
	{
		gameActivity.statsClicked();
	}

	private void tutorialClicked()
	{
		if(!allowInput)
		{
		}
	}
	/**
	 * Asks for confirmation; the OK button comes back as "askabandon".
	 */
	private void abandonClicked()
	{
		if(allowInput)
		{
			SoundManager.getInstance().playSound("give_up");
			String header = lang.getString("warning");
			String msg = lang.getString("warning_abandon_lose_points");
			// Before any move outside tournaments a different text is shown.
			if(currentGame.getTurn_count()<1&&!currentGame.isTournament())
			{
				msg = lang.getString("warning_abandon");
			}
			stage.addActor(new GameAlertWarning(270, header, msg, EnumeradosGame.this, alertsTexture,"askabandon",languageDir));
		}
	}

	/**
	 * Opens the follow-up game in a new GameActivity with its id as a String extra, then finishes
	 * this activity.
	 */
	private void nextGameClicked()
	{
		// next_game holds the id of the follow-up game.
		int gameId = currentGame.getNext_game();

		if(currentGame!=null)
		{

					// Requires an attached activity to build the Intent.
					Intent intent = new Intent(gameActivity, GameActivity.class);
					// The id is passed as a String under "id".
					intent.putExtra("id", String.valueOf(gameId));

					gameActivity.startActivity(intent);

					// Finishes this activity after the new one is started.
					if(gameActivity != null)
					{
						gameActivity.finish();
					}

		}
	}

	/**
	 * Pass is always confirmed by an alert; the OK comes back as "askpassturn".
	 */
	@SuppressWarnings("unused")
	private void passTurnClicked()
	{
		if(allowInput)
		{
			// Off turn a warning is shown instead.
			if(!isMyTurn() )
			{
				String header = lang.getString("warning");
				String msg = lang.getString("warning_not_your_turn");
				stage.addActor(new GameAlertWarning(240, header, msg, lang.getString("ok"), "", EnumeradosGame.this, alertsTexture, "",languageDir));
			}
			else
			{
				// The move is cleared before the alert, so confirming sends a zero-score move.
				currentMoveScore =0;
				currentChatIcon = 0;

				// Clears the coordinates the board recorded for placed chips.
				currentGameBoard.clearLastMoveCoords();
				String header = lang.getString("warning");
				String msg = lang.getString("warning_pass_turn");
				// Alert height 270.
				stage.addActor(new GameAlertWarning( 270, header, msg, EnumeradosGame.this, alertsTexture,"askpassturn",languageDir));
			}
		}
	}

	/**
	 * Scores the placed move. Negative results are error codes shown in a warning. A valid score
	 * gets the all-chips and line bonuses and is confirmed with "askforplay".
	 */
	private void playClicked()
	{
		if(allowInput)
		{
			if(!isMyTurn() )
			{
				String header = lang.getString("warning");
				String msg = lang.getString("warning_not_your_turn");
				stage.addActor(new GameAlertWarning(240, header, msg, lang.getString("ok"), "", EnumeradosGame.this, alertsTexture, "",languageDir));
			}
			else
			{
				// Values below 1 are error codes or an invalid move.
				currentMoveScore = currentGameBoard.GetCurrentMoveScore();

				// Includes 0, which matches no case and shows an empty message.
				if(currentMoveScore < 1)
				{
					SoundManager.getInstance().playSound("mistake");
					String header = lang.getString("warning");
					String msg = "";
					// Each error code maps to its own text.
					switch (currentMoveScore) {
					case GameBoard.SCORE_ERROR_NO_REUSED_CHIPS:
						msg = lang.getString("score_error_no_reused_chips");
						break;
					case GameBoard.SCORE_ERROR_MOVEMENT_NO_ALLOWED:
						msg = lang.getString("score_error_movement_no_allowed");
						break;
					case GameBoard.SCORE_ERROR_FIRST_MOVE:
						msg = lang.getString("score_error_first_move");
						break;
					case GameBoard.SCORE_ERROR_WRONG_CALCULATION:
						msg = lang.getString("score_error_wrong_calculation");
					}

					// Shows the chosen text, or an empty one.
					stage.addActor(new GameAlertWarning(240, header, msg, lang.getString("ok"), "", EnumeradosGame.this, alertsTexture, "",languageDir));
				}
				else
				{
					// Logged with the base score, before bonuses.
					Gdx.app.log("SCORED", "Scored "+currentMoveScore+" points");
					// An empty number bank means every number chip was used.
					if(numbersChipBank.getChipsOnBankValues().size()==0)
					{
						// Example: 30 base points with every chip used and a filled line come to
						// 30 + both bonuses.
						currentMoveScore += USED_ALL_CHIPS_BONUS;
					}

					// Checked on the coordinates of the chips placed now.
					if(currentGameBoard.doesMoveFillsLine(currentGameBoard.getLastMoveCoords()))
					{
						currentMoveScore += FILLED_LINE_BONUS;
					}

					// The message shows the full score including bonuses.
					String msg = lang.getString("Playfor") + currentMoveScore + " " + lang.getString("Points");

					// The confirm alert also lets the player pick an emoticon.
					stage.addActor(new GameAlertConfirmGame(msg, EnumeradosGame.this, chatPanelTexture, chatEmoticonsTexture,"askforplay",languageDir));
				}
			}
		}
	}

	/**
	 * Opens the bonus shop in online games while input is allowed; in an accepted game input stays
	 * off until the shop returns. Without an activity it tries a random steal card instead.
	 * Offline or tutorial shows a warning.
	 */
	public void openBonusClicked()
	{
		// Bonus cards are not offered offline or in the tutorial.
		if( !IS_OFF_LINE&&!IS_TUTORIAL)
		{
			if(allowInput)
			{
				// Input is locked only in accepted games.
				if(currentGame.getStatus() == Game.ACCEPTED_GAME){
					allowInput = false;
				}
                // The activity opens its bonus screen.
                if(gameActivity!=null)
                {
                    Log.d("Dispose","pause");
                    gameActivity.openBonusActivity(currentGame);
                }else
                {
                    // Random steal with no promotion.
                    tryUseCard("ROBAR_PUNTOS", true, -1);
                }


			}
		}
		else
		{
			// Warning for offline or tutorial.
			String header = lang.getString("warning");
			String msg = lang.getString("warning_bonus_tutorial");
			stage.addActor(new GameAlertWarning(240, header, msg, lang.getString("ok"), "", EnumeradosGame.this, alertsTexture, "",languageDir));
		}
	}

	/**
	 * Accepting the rival card's antidote offer: input is restored first, then the antidote is
	 * tried as a bought card.
	 */
	public void useAntidote()
	{
		// readyToPlay runs before the card checks in tryUseCard.
		readyToPlay();
		tryUseCard("ANTIDOTO", false, -1);
	}
	/**
	 * Asks BonusDao for the owned cards, sums their quantities, saves a changed total in AppData
	 * and shows it. Without an activity it shows 17.
	 */
	private void updateCardsNumberIcon()
	{
        // The request needs the activity context set up.
        if(gameActivity!=null)
        {
            // The result arrives in a listener and changes the icon when it comes back.
            BonusDao.getCards(null,new RequestListener() {
                @Override
                public void onSuccessRequest(Object object) {
                    BonusResponse response = (BonusResponse) object;
                    Card[] theCards = response.getBonuses();
                    int cardsNumber = 0;
                    // Quantities of all card types are summed.
                    for(Card theCard: theCards)
                    {
                        cardsNumber+= theCard.quantity;
                    }
                    // Saved only when the count changed.
                    if(cardsNumber!=AppData.boughtCardsNumber)
                    {
                        AppData.boughtCardsNumber = cardsNumber;
                        AppData.saveData();
                    }
                    // A failed request leaves the icon as it was.
                    setCardsNumber(cardsNumber);
                }

                @Override
                public void onFailRequest(int errorCode, String errorDescription, Object object) {

                }
            });
        }else
        {
            // Fixed count without an activity.
            setCardsNumber(17);
        }
	}

	/**
	 * Below 1 removes the badge. Otherwise it builds the badge once, fading in, then centres the
	 * number in the 32x32 icon, capped at "+99".
	 */
	private void setCardsNumber(int cardsNumber)
	{
		// Zero or fewer cards hide the badge.
		if(cardsNumber<1)
		{
			if(cardsNumberIcon!=null)
			{
				cardsNumberIcon.remove();
				cardsNumberIcon = null;
			}
		}
		else
		{
			// Built once; later calls only change the text.
			if(cardsNumberIcon == null)
			{
				cardsNumberIcon = new Group();
				// The badge sits on the bonus button area of the top bar.
				cardsNumberIcon.setBounds(100f, 32, 32, 32);
				TextureRegion region = new TextureRegion(topTexture, 306, 109, 22, 22);
				region.flip(false, true);
				GameActor cardsNumberBG = new GameActor(region);
				cardsNumberBG.setTouchable(Touchable.disabled);
				cardsNumberBG.setBounds(0, 0, 32, 32);
				cardsNumberIcon.addActor(cardsNumberBG);
				Label.LabelStyle labelStyle = new Label.LabelStyle();
				labelStyle.fontColor = Color.WHITE;
				if( languageDir.equals("ja"))
				{
					labelStyle.font = FontsManager.getInstance().getFont(10);
				}
				else
				{
					labelStyle.font = FontsManager.getInstance().getFont(16);
				}
				cardsNumberLabel = new Label("", labelStyle);
				cardsNumberLabel.setBounds(0, 0, 0, 0);
				cardsNumberIcon.addActor(cardsNumberLabel);

				cardsNumberIcon.addListener(new ClickListener(){
					@Override
					public void clicked (InputEvent event, float x, float y) {

						if(event.getPointer()<=0)
						{
							openBonusClicked();
						}
					}
				});
				stage.addActor(cardsNumberIcon);
				cardsNumberIcon.setColor(1, 1, 1, 0);
				// Placed just above the bottom menu in drawing order.
				cardsNumberIcon.setZIndex(bottomMenu.getZIndex()+1);
				cardsNumberIcon.setVisible(true);

				AlphaAction appear = new AlphaAction();
				appear.setAlpha(1);
				appear.setDuration(0.5f);
				cardsNumberIcon.addAction(appear);
			}

			// Text size with the font scale applied.
			BitmapFont theFont = cardsNumberLabel.getStyle().font;
			BitmapFont.TextBounds bounds = theFont.getBounds(Integer.toString(cardsNumber));
			bounds.width *= theFont.getScaleX();
			bounds.height *= theFont.getScaleY();
			// Centred by subtracting the text size from 32 and 33 and halving.
			cardsNumberLabel.setBounds(((32f - bounds.width)/2f), ((33f - bounds.height)/2), bounds.width, bounds.height);

			// Numbers above 99 show "+99".
			if(cardsNumber<=99)
			{
				cardsNumberLabel.setText(Integer.toString(cardsNumber));
			}
			else
			{
				cardsNumberLabel.setText("+99");
			}
		}
	}

	/**
	 * Abandoning before any move: the status is set to OWNER_GAVE_UP_GAME whichever side abandons,
	 * then submitted; the reply closes the screen.
	 */
	private void abandonGameOnFirstTurn()
	{
		// Same status for owner and joined here.
		currentGame.setStatus(Game.OWNER_GAVE_UP_GAME);
        if(gameActivity != null)
        {
            gameActivity.submitGame(currentGame,"abandononfirstturn");
        }else
        {
            onPutSuccess(currentGame,"abandononfirstturn");
        }
	}
	/**
	 * Sets the give-up status for this player's side and submits it; the reply shows the result.
	 */
	private void abandonGame()
	{
		if(iAmOwner)
		{
			currentGame.setStatus(Game.OWNER_GAVE_UP_GAME);
		}
		else
		{
			currentGame.setStatus(Game.JOINED_GAVE_UP_GAME);
		}
        // With no activity the reply is simulated.
        if(gameActivity != null)
        {
            gameActivity.submitGame(currentGame,"abandon");
        }else
        {
            onPutSuccess(currentGame,"abandon");
        }
	}
	/**
	 * Queues a new state and unpauses render; the next frame applies it through applyNewGame.
	 */
	public void updateGame(Game game)
	{
		// Unpausing is needed after an AI turn paused render in readyToPlay.
		pauseGame =  false;
		newGame = game;
	}

    /**
     * A failed submit frees the card slot so another card can be tried.
     */
    public void onPutFailure(String token)
    {
        myUsedCard = "";
    }

    /**
     * Handles the result of a submit, keyed by the token that was sent, after storing the returned
     * game.
     */
    public void onPutSuccess(Game newGame, String token)
	{
        // The parameter hides the newGame field, so this assigns the returned game and leaves the
        // queued field untouched.
        currentGame=newGame;
		// Tokens are compared with ==, so this works only with the same string literals that were
		// passed to submitGame.
		if(token == "play"){
			refillEqual();
			turnEnded();
			if(IS_TUTORIAL){
				tutorialSteps++;
			}

		}else if(token == "passturn"){
			turnEnded();

		}else if(token == "abandon"){
			// The same finished-status range as updateMyData.
			if(currentGame.getStatus()>= Game.OWNER_GAVE_UP_GAME&&currentGame.getStatus()<=Game.EXPIRED_GAME)
			{
				//GAME ENDED! CHECK RESULTS
				checkGameEnd();
			}
			else if(currentGame.getStatus() == Game.REJECTED)
			{
				// Reuses the rejected branch of this method.
				onPutSuccess(currentGame,"invitationrejected");
			}
			else if(currentGame.getStatus() == Game.TOURNAMENT_ENDED)
			{
				onPutSuccess(currentGame,"tournamentended");
			}

		}else if(token.contains("usebonus:")){
			// "usebonus:NAME:true" splits into [usebonus, NAME, true].
			String[] bonusData = token.split(":");
			String cardName = bonusData[1];
			// parseBoolean reads the "true" or "false" that onSubmitCardSuccess wrote.
			Boolean isRandom = Boolean.parseBoolean(bonusData[2]);

			if(isRandom)
			{
				stage.addActor(new GameAlertBonus(EnumeradosGame.this, alertsTexture, bonusTextures.get(cardName),cardName, false, true,languageDir));
			}
			else
			{
				launchBonus(cardName);
			}

			// A used card changes the owned count.
			updateCardsNumberIcon();

		}else if(token == "invitationaccepted"){
				// After acceptance the normal screen flow starts.
				updateMyData();
		}else if(token == "invitationrejected"){
			String header = lang.getString("warning_game_rejected");
			stage.addActor(new GameAlertWarning( 160, header, "", lang.getString("ok"), "", EnumeradosGame.this, alertsTexture, "game_rejected",languageDir));
		}else if(token == "tournamentended"){
			// Stake of this player's side.
			Integer rankingPoints = (iAmOwner) ? currentGame.owner_stake : currentGame.joined_stake;
			String tournamentName = null;
			if(currentGame.getTournament_id()!=null && currentGame.getTournament_id()>Game.ID_TOURNAMENT_GENERAL)
			{	tournamentName = currentGame.getTournament_name();}
			stage.addActor(new GameAlertFinishGame(EnumeradosGame.this,alertsTexture,topTexture,drawTexture, rankingPoints, 0, tournamentName, "tournament_ended",languageDir));
		}
		else if(token == "abandononfirstturn"&&gameActivity != null )
		{
			gameActivity.destroyMe();
		}
	}
	/**
	 * Left empty.
	 */
	public void onPutFailed()
	{
	}
	/**
	 * Routes the OK button of an alert by its token. Play and pass update and submit the game;
	 * abandon picks the first-turn or the normal path; finish tokens start the next game and lock
	 * the screen; rejection and forced-menu close it; tutorial exit goes to the activity.
	 */
	public void onAlertOk(String requestToken) {

		// Confirmed play.
		if(requestToken == "askforplay")
		{
			if(timeAttack != null)
			{
				timeAttack.remove();
				timeAttack = null;
			}
			// Bonus progress from the move is added before applyCurrentGameChanges stores it.
			addBonusPercentage(currentGameBoard.getCurrentMoveBonusBarPoints());
			// Runs before applyCurrentGameChanges increments turn_count, since it picks the chip
			// set for turn_count + 1.
			prepareNewNumbers();

			// Hands the turn to the other player and ends the game if needed.
			applyCurrentGameChanges();
			// Without an activity the reply is simulated, which refills the operators and ends the
			// turn.
			if(gameActivity!=null)
            {
                gameActivity.submitGame(currentGame,"play");
            }
            else
            {
                EnumeradosGame.this.onPutSuccess(currentGame,"play");
            }
		}
		else if(requestToken == "askpassturn" || requestToken == "timeattacktimeout")
		{
			// Pass and time-out share this path.
			if(timeAttack != null)
			{
				timeAttack.remove();
				timeAttack = null;
			}
			// A pass still adds NORMAL_FILL to the bonus bar.
			addBonusPercentage(GameBoard.NORMAL_FILL);
			// A card still pending for this turn is launched without animation before passing.
			if(myCard != ""&&myUsedCard == ""){
				launchBonus(myCard,false);
			}
			// With currentMoveScore 0, the matrix stays unchanged.
			applyCurrentGameChanges();
			if(gameActivity!=null)
			{
                gameActivity.submitGame(currentGame,"passturn");
            }
            else
            {
                EnumeradosGame.this.onPutSuccess(currentGame,"passturn");
            }
		}
		else if(requestToken == "askabandon")
		{
			if(timeAttack != null)
			{
				timeAttack.remove();
				timeAttack = null;
			}
			// First turn of a game that is not part of a tournament
			if(!currentGame.isTournament()&&currentGame.getTurn_count()<1)
			{
				// Before any move outside tournaments, abandoning sends the first-turn status.
				abandonGameOnFirstTurn();
			}
			else
			{
				// Otherwise the give-up status follows this player's side.
				abandonGame();
			}
		}
		else if(requestToken == "opponentpassed")
		{
			// After the pass warning, the card flow goes on with the rival's card.
			showRivalCard();
		}
		else if(requestToken == "finish_win" || requestToken == "finish_lose" || requestToken == "finish_draw" ||requestToken == "tournament_ended" || requestToken == "finish_rival_gave_up" || requestToken == "finish_you_gave_up")
		{
				// The rival is whichever side is not the signed-in user.
				int rivalId;
			if( currentGame.getJoined_id().intValue() == AppData.user.getId())
				rivalId = currentGame.getOwner_id();
			else
				rivalId = currentGame.getJoined_id();

			// Lets the activity start a rematch or the next tournament game.
			gameActivity.launchGameFromFinish( currentGame.getRule_set(), String.valueOf(rivalId), currentGame.getTournament_id());


			// Input is left on for the top menu, but the bottom menu, the chips, abandon and chat
			// are disabled.
			allowInput = true;
			// Disabling the group blocks all its children.
			bottomMenu.setTouchable(Touchable.disabled);
			numbersChipBank.deactivateAllChips();
			operatorsChipBank.deactivateAllChips();
			gaAbandonBtn.setTouchable(Touchable.disabled);
			gaChatBtn.setTouchable(Touchable.disabled);
		}
		else if( requestToken == "game_rejected" || requestToken == "force_goto_menu"){
			if(gameActivity != null)
			{
				gameActivity.destroyMe();
			}
		}else if(requestToken == "abandon_tutorial")
		{
			gameActivity.exitTutorial(IS_TUTORIAL);
		}
	}
	/**
	 * Left empty.
	 */
	public void onAlertCancel(String requestToken)
	{

	}

	/**
	 * Closing a bonus popup without using the card ends the card flow.
	 */
	public void onAlertBonusCancel()
	{
		readyToPlay();
	}

	/**
	 * Names longer than 13 characters are cut to 12 plus "...": a 14-character name shows as 15
	 * characters, and 13 characters stay as they are.
	 */
	public void setPlayersNames(String Player1, String Player2)
	{
		// Length 13 is allowed in full.
		if(Player1.length()>13)
		{
			Player1 = Player1.substring(0, 12);
			Player1 += "...";
		}
		if(Player2.length()>13)
		{
			Player2 = Player2.substring(0, 12);
			Player2 += "...";
		}
		Player1Label.setText(Player1);
		Player2Label.setText(Player2);
	}
	/**
	 * Player 1 is always the owner.
	 */
	public void setPlayersScores(int Player1Score, int Player2Score)
	{
		P1ScoreLabel.setText(""+Player1Score);
		P2ScoreLabel.setText(""+Player2Score);
	}

	
	/**
	 * Slides the active player's indicator in from the right and dims the other player's name to
	 * half alpha; with a duration of 0 or less it jumps there instead.
	 */
	public void setPlayer1Turn(Boolean isPlayer1Turn, float animDuration)
	{
		// The active name is fully opaque.
		float player1Alpha, player2Alpha;
		// Both indicators start off-screen; only the active one gets a visible target.
		float p1TargetX = ScreenWidth, p2TargetX = ScreenWidth;
		
		// The inactive indicator goes back to x = ScreenWidth.
		if (isPlayer1Turn)
		{
			player1Alpha = 1; player2Alpha = 0.5f;
			p1TargetX = ScreenWidth - player1TurnIndicator.getWidth();
		}
		else
		{
			player1Alpha = 0.5f; player2Alpha = 1;
			p2TargetX = ScreenWidth - player2TurnIndicator.getWidth();
		}

		// Animated over the given duration with eased moves and fades.
		if (animDuration > 0)
		{
			MoveToAction move = new MoveToAction();
			move.setDuration(animDuration); 
			move.setInterpolation(Interpolation.pow2Out);
			move.setX(p1TargetX);
			move.setY(player1TurnIndicator.getY());
			// Y is kept as it is.
			player1TurnIndicator.addAction(move);
			
			move = new MoveToAction();
			move.setDuration(animDuration); 
			move.setInterpolation(Interpolation.pow2Out);
			move.setX(p2TargetX);
			move.setY(player2TurnIndicator.getY());
			player2TurnIndicator.addAction(move);
			
			AlphaAction alpha = new AlphaAction();
			alpha.setDuration(animDuration); 
			alpha.setInterpolation(Interpolation.pow2Out);
			alpha.setAlpha(player1Alpha);
			Player1Label.addAction(alpha);
			
			alpha = new AlphaAction();
			alpha.setDuration(animDuration); 
			alpha.setInterpolation(Interpolation.pow2Out);
			alpha.setAlpha(player2Alpha);
			Player2Label.addAction(alpha);
		}
		else
		{
			// Without animation the values are set at once.
			Player1Label.setColor(1, 1, 1, player1Alpha);
			Player2Label.setColor(1, 1, 1, player2Alpha);
			player1TurnIndicator.setX(p1TargetX);
			player2TurnIndicator.setX(p2TargetX);
		}
		
	}
	
	/**
	 * Computes this player's chips for the next turn: the chips left on the bank, minus the joker,
	 * topped up to the slot count from the game's chip set for the next turn without repeats, as
	 * long as turns remain. The result is stored on this player's side of the game.
	 */
	public void prepareNewNumbers()
	{		
		// Play is only possible with a chip off the bank, so this guard returns early.
		if (numbersChipBank.areAllChipsOnBank())
		{
			Gdx.app.log("REFILL NUMBERS", "All chips are on the bank? this cannot be! how did you hit 'play' in the first place?");
			return;
		}
		
		//keep the hidden chips		
		ArrayList<Integer> chips_values = numbersChipBank.getChipsOnBankValues();
		// Read from the shared rule set.
		int number_turns = GameRulesManager.INSTANCE.getRuleSet().number_turns;
		// An owner refills while turn_count + 2 < N and a joined player while turn_count + 1 < N;
		// with N = 20, an owner at turn_count 17 refills (19 < 20) but at 18 does not.
		if ((iAmOwner && currentGame.turn_count + 2  < number_turns) || (!iAmOwner && currentGame.turn_count + 1 < number_turns) || IS_TUTORIAL)
		{
			// Number of number slots, five.
			int totalSlots = numbersChipBank.getSlotsNum();
			//drop the joker chip
			chips_values.remove((Integer) 10);
			// Not used below.
			ArrayList<Integer> newSet = new ArrayList<Integer>();
			ArrayList<Integer> chipSet;
			// The tutorial always draws from the first chip set.
			if (IS_TUTORIAL) 
				chipSet = currentGame.getChipSetForTurn(iAmOwner, 0);
			else
				chipSet = currentGame.getChipSetForTurn(iAmOwner, currentGame.turn_count + 1);
			// Walks the chip set from its start.
			int chipIndex = 0;
			// Loops until the bank list is full; values already present are skipped.
			while (chips_values.size() < totalSlots)
			{
				int newNumber = chipSet.get(chipIndex);
				// Duplicates are skipped, so each value appears once.
				if (!chips_values.contains(newNumber)) chips_values.add(newNumber);
				chipIndex++;
			}
		}
		
		//Store the chips left on the bank
		if (iAmOwner) currentGame.setOwner_chips(chips_values);
		else currentGame.setJoined_chips(chips_values);
	}
	
	/**
	 * Adds a new -3 chip in slot 2 when none is left on the operators bank, which is after a play
	 * used it.
	 */
	public void refillEqual()
	{
		// Values of chips still on the operators bank.
		ArrayList<Integer> valuesOnOperatorsBank = operatorsChipBank.getChipsOnBankValues();
		//-3 is the value of the equal chip
		if (!valuesOnOperatorsBank.contains(-3))
		{
			// Same images as in fillOperatorsChipBank.
			TextureRegion operatorRegion = new TextureRegion(bottomTexture, 1, 267, 70, 64);
			operatorRegion.flip(false, true);
			TextureRegion operatorRegionh = new TextureRegion(bottomTexture, 81, 267, 70, 64);
			operatorRegionh.flip(false, true);	
			GameChip chip = new GameChip(this, operatorRegion, operatorRegionh, -3);
			chip.setBounds(146, bottomMenu.getY() + 111, 70, 64);
			chip.setUnlimited(false);
			// Fixed to slot 2, like the first -3 chip.
			chip.setFixedSlot(2);
			// The chip is added to the stage only when the bank accepts it.
			if (operatorsChipBank.placeChip(chip))
				stage.addActor(chip);
		}
	}
	
	/**
	 * Checks, in order: bought cards must be allowed in this game, it must be my turn, one card
	 * per turn, and the per-game limit of bought cards. Then it shows the random card popup, the
	 * promotion flow or the card confirmation.
	 */
	public void tryUseCard(String cardType, Boolean is_random, Integer promotionID)
	{
		// Random cards skip the allowed and per-game checks.
		if (!is_random && !currentGame.isAllowed_bonus())
		{
			String header = lang.getString("warning");
			String text = lang.getString("warning_bonus_not_allowed");
			GameAlertWarning alert = new GameAlertWarning(260, header, text, lang.getString("ok"), "",
					EnumeradosGame.this, alertsTexture, "", languageDir);
			stage.addActor(alert);
		}
		else if (!isMyTurn())
		{
			String header = lang.getString("warning");
			String text = lang.getString("warning_not_your_turn_bonus");
			GameAlertWarning alert = new GameAlertWarning(240, header, text, lang.getString("ok"), "",
					EnumeradosGame.this, alertsTexture, "", languageDir);
			stage.addActor(alert);
		}
		else if (myUsedCard != "")
		{
			String header = lang.getString("warning");
			String text = lang.getString("warning_bonus_one_per_turn");
			GameAlertWarning alert = new GameAlertWarning(240, header, text, lang.getString("ok"), "",
					EnumeradosGame.this, alertsTexture, "", languageDir);
			stage.addActor(alert);
		}
		else if (!is_random && currentGame.getPlayedCardsCount(myID, false) >= maxBoughtCardsPerGame)
		{
			String header = lang.getString("warning");
			String text = lang.getString("warning_bonus_per_game");
			GameAlertWarning alert = new GameAlertWarning(260, header, text, lang.getString("ok"), "",
					EnumeradosGame.this, alertsTexture, "", languageDir);
			stage.addActor(alert);
		}
		else
		{
			// The random card popup gets the card type to reveal.
			if (is_random)
			{
				stage.addActor(new GameAlertBonusRandom(this, alertsTexture, randomBonusTexture, cardType));
			}
			else
			{
				// Promotional cards go through the activity with the "postCard" token.
				if (promotionID > -1)
				{
					String header = LanguagesManager.getInstance().getString("bonus_popup_header_you_onturn");
					String cardName = LanguagesManager.getInstance().getString(cardType + "_TITLE");
					String cardDescription = LanguagesManager.getInstance().getString(cardType + "_DESCRIPTION");
					// Shown by the activity.
					gameActivity.submitPromotionalCard(promotionID, cardType, header, cardName, cardDescription, true, true, "postCard");
				}
				else stage.addActor(new GameAlertBonus(EnumeradosGame.this, alertsTexture, bonusTextures.get(cardType), cardType, true, true, languageDir));
			}				
		}
		
	}
	
	/**
	 * Rebuilds the batch, textures, bottom menu, chip banks, operator chips, regions and number
	 * chips, then restores the turn text, the indicators and the bonus bar from currentGame. It
	 * runs only when disposed is set.
	 */
	public void persistAssets()
	{
		// Cleared first so the rebuild runs once.
		if (disposed)
		{
			disposed = false;
			Log.d("Dispose","persistAssets");
			
			// New batch for drawing.
			batch = new SpriteBatch();
			Log.d("Dispose", "persisting");
			// Textures first, since the menus and chips cut regions from them.
			loadTextures();		
			// Builds a new bottom menu group and adds it to the stage.
			CreateBottomMenu();
			CreateChipBanks();
			fillOperatorsChipBank();
			// Regions are cut again from the new textures.
			InitRegions();
			
			// Number chips come back from the game data.
			addCurrentGameChips();
			
			// Same round formula as updateMyData, joined with the "Of" string.
			TurnLabel.setText(lang.getString("Turn") 
					+ (int)clamp(currentGame.getTurn_count()/2 + 1,1,this.NUMBER_TURNS/2) 
					+ lang.getString("Of") + this.NUMBER_TURNS/2);
			// Indicators jump to the current turn owner.
			setPlayer1Turn((currentTurnID == currentGame.getOwner_id().intValue())? true:false, 0);
			
			// Bonus bar and marquee restored.
			storeBonus();
		}
	}
	/**
	 * Back button behaves like the menu button.
	 */
	public void onBackPressed()
	{
		menuClicked(false);
	}

	/**
	 * Handles a server notification: a negative id shows the message as a warning; another game's
	 * id shows a small icon once; this game's id shows the chat icon for chat messages, otherwise
	 * it asks the activity to reload.
	 */
	public void onServerNotification(int gameID, String msg, MessageNotification mn) {
		// Ignored until a game is loaded.
		if (currentGame == null) return;
		// Negative ids are general messages.
		if (gameID < 0)
		{
			String header = lang.getString("warning_notification");
			GameAlertWarning alert = new GameAlertWarning(260, header, msg, lang.getString("ok"), "",
					EnumeradosGame.this, alertsTexture, "", languageDir);
			stage.addActor(alert);
		}
		else if (gameID != currentGame.getId())
		{
			// Created only once.
			if (notificationIcon == null)
			{
				// Same small icon region as the chat icon.
				TextureRegion texture = new TextureRegion(this.topTexture, 274, 109, 22, 22);
				texture.flip(false, true);
				notificationIcon = new GameActor(texture);
				notificationIcon.setTouchable(Touchable.disabled);
				// Placed over the menu button.
				notificationIcon.setBounds(45f, 32f, 32f, 32f);
				stage.addActor(notificationIcon);
				notificationIcon.setColor(1, 1, 1, 0);
				notificationIcon.toFront();
				notificationIcon.setVisible(true);

				AlphaAction appear = new AlphaAction();
				appear.setAlpha(1);
				appear.setDuration(0.5f);
				notificationIcon.addAction(appear);
			}
		}
		else
		{
			// Chat messages get the chat icon.
			if (mn.getType() == MessageNotification.CHAT)
				createChatNotificationIcon();
			else
			{
				// Other notifications ask the activity, which can supply the new state through
				// updateGame.
				gameActivity.libGDXGameIsReady();
			}
		}
	}
	
	/**
	 * Read by the actors that change behaviour in the tutorial.
	 */
	public boolean isTutorial(){return IS_TUTORIAL;}
	public int getTutorialSteps(){return tutorialSteps;}
	public void setTutorialSteps(int tutorialSteps){this.tutorialSteps = tutorialSteps;}
	
	/**
	 * Lets alerts cut their images from the shared alerts texture.
	 */
	public com.badlogic.gdx.graphics.Texture getAlertsTexture(){return alertsTexture;}
	
	/**
	 * Loads this player's bonus progress. On the rival's turn it splits off the share earned by my
	 * last move, so animateBonus can show it being added. It then sets the bar and marks the last
	 * move.
	 */
	private void storeBonus()
	{
		// Owner and joined keep separate progress.
		if (iAmOwner)
			previousBonusPercentage = currentGame.getOwner_bonus_progress();
		else
			previousBonusPercentage = currentGame.getJoined_bonus_progress();
		// Only on the rival's turn was the last move mine.
		if (!isMyTurn())
		{
			// Share earned by my last move, computed on the board.
			lastMoveBonusPercentage = currentGameBoard.bonusAchievedInMovement(currentGame.getLast_mov_coords());
			// Example: stored 60 with 20 earned gives previous 40 and last 20.
			previousBonusPercentage -= lastMoveBonusPercentage;
		}
		else
			lastMoveBonusPercentage = 0;
		
		// The bar jumps to the old value at once (0 seconds).
		gaBonusBar.setMaskWidth(previousBonusPercentage, 0);
		// No marquee after a pass, since there are no coordinates.
		if (currentGame.getLast_mov_coords().size() > 0)
			createMovementMarquee();
	}
	
	/**
	 * Adds a small icon fading in over the chat button and sets chatNotifShown so render adds no
	 * more.
	 */
	private void createChatNotificationIcon()
	{
		TextureRegion texture = new TextureRegion(this.topTexture, 274, 109, 22, 22);
		texture.flip(false, true);
		chatButtonIcon = new GameActor(texture);
		chatButtonIcon.setTouchable(Touchable.disabled);
		// Over the chat button at x 175.
		chatButtonIcon.setBounds(175f, 32f, 32f, 32f);
		stage.addActor(chatButtonIcon);
		chatButtonIcon.setColor(1, 1, 1, 0);
		chatButtonIcon.toFront();
		chatButtonIcon.setVisible(true);

		AlphaAction appear = new AlphaAction();
		appear.setAlpha(1);
		appear.setDuration(0.5f);
		chatButtonIcon.addAction(appear);
		
		// render clears it when no messages are pending.
		chatNotifShown = true;
	}
	
	/**
	 * Uses a random card only when this player's progress is above 99; the button itself is
	 * enabled only at 100 by readyToPlay.
	 */
	private void useRandomBonusClicked()
	{
		int playerProgress = 0;
		// Compares with the signed-in user's id to pick a side.
		if (currentGame.getOwner_id().intValue() == AppData.user.getId())
			playerProgress = currentGame.getOwner_bonus_progress();
		else
			playerProgress = currentGame.getJoined_bonus_progress();
		
		// Progress above 99 counts as a full bar.
		if (playerProgress > 99)
		{
			// Card.getRandomCard chooses the card type.
			Card randomCard = Card.getRandomCard();
			tryUseCard(randomCard.getBonus_type(), true, -1);
		}
	}
	
	/**
	 * After this, showRivalCard shows only the plain alert.
	 */
	public void setCrossfiredone()
	{
		this.currentGame.setCrossfire_done(true);
	}
	
	/**
	 * The counter card offer: input comes back, then the bonus shop opens.
	 */
	public void counterBonusClicked()
	{
		// readyToPlay must run first so openBonusClicked sees allowInput true.
		readyToPlay();
		openBonusClicked();
	}
	
	public GameBoard getCurrentGameBoard(){return currentGameBoard;}
	
	public Boolean getAllowInput(){return allowInput;}
	
	public void setAllowInput(Boolean toSet){allowInput = toSet;}
	
	/**
	 * Lets a chip report that it is being dragged, so resume, applyNewGame and the time-out can
	 * return it.
	 */
	public void setHoldedChip(GameChip chip){holdedChip = chip;}
	
	public ChipBank getNumbersChipBank(){return numbersChipBank;}
	
	public float getScreenHeight(){return ScreenHeight;}
	
	public float getScreenWidth(){return ScreenWidth;}
	
	public Stage getStage(){return stage;}
	
	/**
	 * The same Rectangle instance, changed in place by the menus and resize.
	 */
	public Rectangle getDropableArea(){return dropableArea;}
	
	public Group getGameBoardRoot(){return gameBoardRoot;}
	
	public Array<TextureRegion> getChipsRegions() {return chipsRegions;}
	
	/**
	 * Set by the confirm alert before "askforplay" comes back.
	 */
	public void setCurrentChatIcon(int index)
	{
		currentChatIcon = index;
	}
	
	/**
	 * Compares ids; it becomes true for the player who must act after updateMyData.
	 */
	public Boolean isMyTurn()
	{
		return (currentTurnID == myID);
	}
	
	/**
	 * Must be set before the AI flow in readyToPlay needs it.
	 */
	public void setOfflineGame()
	{
		IS_OFF_LINE = true;
	}
	/**
	 * Must be set before create for the bottom menu buttons to be disabled.
	 */
	public void setTutorialGame()
	{
		IS_TUTORIAL = true;
	}

	public GameActivity getGameActivity() {
		return gameActivity;
	}

	/**
	 * Set before create so create takes the activity path instead of loading the sample game.
	 */
	public void setGameActivity(GameActivity gameActivity) {
		this.gameActivity = gameActivity;
	}
}
