/*
 * Runs a stage-based platform game on a MIDP Canvas. A background thread calls repaint every 60
 * ms, and paint both draws and advances whichever scene the static scene field names: splash,
 * menus, play, and the timed win, retry and game-over overlays. loadLevel builds each stage into
 * tiles, sprites and a player, using a map resource and the per-stage tables here. tileAt,
 * isWallTile, canMove and isVerticalBlocked answer grid queries against mapData, and
 * getCollidingSprites feeds handleCollisions once per play frame. Key events change the scene or
 * player.state, setScene loads the images a scene needs, and SaveData records 0 to 4 hold progress
 * and the three best scores.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;

public class GameCanvas extends Canvas implements Runnable, GameConstants
 {
    /**
     * Cursors for the main menu (0..5 or 0..4 depending on saveState), the in-game options list
     * (0..3) and the help menu (0..2). keyPressed wraps the first two at both ends and clamps the
     * help cursor.
     */
    private byte menuCursor = 0;
    private byte optionCursor = 0;
    private byte helpCursor = 0;
    /**
     * These equal the MIDP game-action codes that getGameAction returns (UP 1, LEFT 2, RIGHT 5,
     * DOWN 6, FIRE 8), so a translated key can be compared with them directly. The two soft-key
     * values are raw key codes, which translateKey passes through unchanged.
     */
    public static final int ACTION_UP = 1;
    public static final int ACTION_DOWN = 6;
    public static final int ACTION_LEFT = 2;
    public static final int ACTION_RIGHT = 5;
    public static final int ACTION_FIRE = 8;
    public static final int KEY_LEFT_SOFT = -6;
    public static final int KEY_RIGHT_SOFT = -7;
    /**
     * Screen size used to reset clips and to fill backgrounds. The 88 and 110 used to centre the
     * camera in loadLevel are half of these two sizes.
     */
    public static final int SCREEN_WIDTH = 176;
    public static final int SCREEN_HEIGHT = 220;
    public static final int PANEL_HEIGHT = 240;
    public static final int BOTTOM_Y = 220;
    /**
     * Camera offset kept as statics. loadLevel centres it on the start point, the pan and scroll
     * scenes move it, and key 7 copies it into savedScrollX/Y so that leaving the map view puts
     * the play view back exactly.
     */
    public static int scrollX = 0;
    public static int scrollY = 0;
    public static int savedScrollX = 0;
    public static int savedScrollY = 0;
    private LogoScreen splash;
     private SpriteLayer background;
     public Actor[] tiles;
     private Sprite[] sprites;
     public Player player;
    /**
     * Frame counter shared by the gate countdown in handleCollisions and by the 30-frame restart,
     * win and game-over overlays in paint. Each of these counts up from 0 and sets it back to 0
     * when it finishes, so they rely on each other leaving it at 0.
     */
    public static int frameTimer;
    /**
     * Counts frames in the two splash scenes; each scene shows for about ten frames before handing
     * on and resetting it.
     */
    public static int introTimer;
    /**
     * Scene ids are compared against the int scene field in paint, keyPressed and keyReleased;
     * setScene takes them as bytes.
     */
    public static final byte SCENE_SPLASH = 9;
    public static final byte SCENE_SPLASH_END = 10;
    public static final byte SCENE_TRANSITION = 11;
    public static final byte SCENE_MAIN_MENU = 12;
    public static final byte SCENE_OPTIONS = 13;
    public static final byte SCENE_GAME = 14;
    public static final byte SCENE_PAN_RIGHT = 15;
    public static final byte SCENE_PAN_LEFT = 16;
    public static final byte SCENE_SCROLL = 17;
    /**
     * Values for moveDirection while the map view scene is active; SCROLL_NONE stops panning.
     */
    public static final byte SCROLL_UP = 18;
    public static final byte SCROLL_DOWN = 19;
    public static final byte SCROLL_LEFT = 20;
    public static final byte SCROLL_RIGHT = 21;
    public static final byte SCROLL_NONE = 22;
    public static final byte SCENE_HIGH_SCORES = 24;
    public static final byte SCENE_GAME_OVER = 25;
    public static final byte SCENE_HELP_MENU = 26;
    public static final byte SCENE_ABOUT = 27;
    public static final byte SCENE_LEVEL_SELECT = 28;
    public static final byte SCENE_PAUSE = 30;
    public static final byte SCENE_HELP_TEXT = 31;
    public byte startLevel = 1;
    /**
     * Shared by three screens. In level select it is the 1-based stage that is highlighted and
     * chosen. On the about screen and the help text pages it is the first visible line. setScene
     * resets it to 0 for the latter, and the main menu sets it to 1 before opening level select.
     */
    private byte listOffset = 0;
    /**
     * Index into helpText of the page shown, copied from helpCursor when a help entry is chosen.
     */
    private int helpPage = 0;
    /**
     * Set when help is opened from the in-game options, so that Back on the help menu returns to
     * options. Entering the main menu through setScene clears it again.
     */
    private boolean fromOptions = false;
    /**
     * Set by onLevelWon and showGameOver; while either is true, paint shows an overlay instead of
     * play and keyPressed ignores game keys.
     */
    public static boolean isTransitioning = false;
    public static boolean isRestarting = false;
    public static boolean gameWon = false;
    /**
     * True during the 16-frame countdown on the exit sprite once all pickups are taken.
     */
    public static boolean isEnteringGate = false;
    /**
     * Set by touching a type-6 sprite and cleared by loadLevel; while true, keys 1 and 3 do
     * nothing.
     */
    public static boolean jumpBlocked = false;
    public static int mapRowCount = 12;
    /**
     * The game starts in the splash scene; paint moves it through SCENE_SPLASH_END and
     * SCENE_TRANSITION to the main menu.
     */
    public static int scene = SCENE_SPLASH;
    /**
     * Read each frame by SCENE_SCROLL. Key presses set it and key releases set it back to
     * SCROLL_NONE.
     */
    public static int moveDirection = SCROLL_NONE;
    /**
     * Three help pages, chosen by helpPage. drawHelpText shows 10 lines at a time, so page 0 (10
     * lines) does not scroll, page 1 (31 lines) scrolls to offset 21 and page 2 (14 lines) to
     * offset 4.
     */
    public static final String[][] helpText = {
        {"\u6e38 \u620f \u4ecb \u7ecd:", "\u5361\u8fea\u4e9a\u745f\u5927\u5730\u636e\u8bf4\u4e0a\u53e4", "\u65f6\u4ee3\u662f\u7531\u795e\u9f99\u7edf\u6cbb\u7684\u5927", "\u9646\u3002\u53ef\u662f\u90aa\u6076\u7684\u9b54\u65cf\u628a", "\u9f99\u73e0\u7ed9\u5077\u8d70\u4e86\u3002\u7f57\u5361\u5947", "\u4e9a\u4f5c\u4e3a\u795e\u9f99\u7684\u5b88\u62a4\u8005\uff0c", "\u5fc5\u987b\u4ece\u9b54\u65cf\u7684\u5de2\u7a74\u4e2d\u5c06", "\u9f99\u73e0\u593a\u56de\u6765\uff0c\u91cd\u4f7f\u795e\u9f99", "\u65b0\u590d\u6d3b\uff01\u4ed6\u80fd\u6210\u529f\u5417\uff1f", "\u8ba9\u6211\u4eec\u62ed\u76ee\u4ee5\u5f85\u2026"},
        {" \u64cd \u4f5c \u65b9 \u6cd5\uff1a", "\u6e38\u620f\u4e2d\u73a9\u5bb6\u901a\u8fc7\u64cd\u7eb5\u4e3b", "\u89d2\u8fdb\u884c\u8d70\u3001\u8df3\u3001\u653b\u51fb\u6765", "\u88ad\u7684\u602a\u7269\uff0c\u5408\u7406\u8fd0\u7528\u6e38", "\u620f\u4e2d\u6240\u51fa\u73b0\u7684\u9053\u5177\uff0c\u76ee", "\u7684\u5c31\u662f\u4e3a\u4e86\u5728\u6bcf\u5173\u4e2d\u6536", "\u96c6\u5230\u6563\u843d\u5728\u5404\u5904\u7684\u9f99\u73e0", "\u96c6\u9f50\u5f53\u524d\u5173\u5361\u7684\u6240\u6709\u9f99", "\u73e0\u540e\uff0c\u6e38\u620f\u5f53\u524d\u5173\u5361\u4e2d", "\u7684\u4f20\u9001\u95e8\u624d\u53ef\u4ee5\u4f7f\u7528\uff0c", "\u73a9\u5bb6\u53ca\u65f6\u8fdb\u5165\u4f20\u9001\u95e8\u540e", "\u6e38\u620f\u53ef\u4ee5\u987a\u5229\u8fc7\u5173\u3002", "  \u9053 \u5177 \u4f7f \u7528:", "\u77f3\u5934\uff1a\u53ef\u4ee5\u88ab\u653b\u51fb\uff0c\u5c06", "\u4e00\u76f4\u6eda\u5230\u6709\u969c\u788d\u7269\u4e3a\u6b62", "\uff0c\u6ca1\u6709\u969c\u788d\u7269\u5c06\u5782\u76f4\u843d", "\u4e0b\u3002\u4e5f\u53ef\u63a8\u52a8\uff0c\u7528\u6765\u4f5c", "\u4e3a\u8df3\u8dc3\u7684\u53f0\u9636\u3002\u53ef\u4ee5\u5c06", "\u5b83\u843d\u5230\u9677\u9631\u4e0a\u4f5c\u4e3a\u4e3b\u89d2", "\u8df3\u8dc3\u7684\u53f0\u9636\u3002\u9ec4\u8272\u7816\u5757", "\u53f0\u9636\uff0c\u56db\u79cd\u989c\u8272\u7684\u6c34\u7ba1", "\u72b6\u53f0\u9636\uff0c\u53ef\u88ab\u51fb\u788e\u9ec4\u3001", "\u84dd\u989c\u8272\u7684\u4e91\u5757\u53ea\u80fd\u88ab\u4f7f", "\u7528\u4e00\u6b21\uff0c\u7136\u540e\u81ea\u7136\u4e0b\u843d", "  \u5b9d\u7bb1\uff1a\u7ecf\u8fc7\u5b83\u53ef\u4ee5\u5f97", "\u5230\u4e00\u4e2a\u751f\u547d\u3002\u6309\u94ae\uff1a\u53ef", "\u4ee5\u8ba9\u602a\u7269\u9759\u6b626\u79d2\u949f\uff0c", "\u4f7f\u7528\u5b83\u53ef\u4ee5\u8282\u7701\u6e38\u620f\u65f6", "\u95f4\uff0c\u53ef\u4ee5\u53cd\u590d\u4f7f\u7528\u3002", "\u6c14\u57ab\u7403\uff1a\u62ff\u5230\u5b83\u53ef\u8ba9\u73a9", "\u5bb6\u5728\u51b0\u53f0\u9636\u4e0a\u6b63\u5e38\u884c\u8d70"},
        {"   \u6309 \u952e \u4fe1 \u606f\uff1a   ", "\u65b9\u5411\u5de6\u952e\uff1a\u5f80\u5de6\u79fb\u52a8", "\u957f\u6309,\u628a\u77f3\u5934\u5de6\u63a8\u4e00\u683c", "\u65b9\u5411\u53f3\u952e\uff1a\u5f80\u53f3\u79fb\u52a8", "\u957f\u6309,\u628a\u77f3\u5934\u53f3\u63a8\u4e00\u683c", "\u6570\u5b57\u952e0\uff1a\u5411\u4e0b\u8e72\u653b\u51fb", "\u53ef\u51fb\u788e\u7684\u53f0\u9636\u3002", "\u6570\u5b57\u952e1:\u5411\u5de6\u8df3\u8d77   ", "\u6570\u5b57\u952e3:\u5411\u53f3\u8df3\u8d77   ", "\u6570\u5b57\u952e5:\u653b\u51fb\u4f5c\u7528   ", "\u6570\u5b57\u952e7:\u67e5\u770b\u5730\u56fe   ", "\u6570\u5b57\u952e9:\u8df3\u8d77\u653b\u51fb   ", "\u5de6\u8f6f\u952e\uff1a\u786e\u8ba4/\u83dc\u5355  ", "\u53f3\u8f6f\u952e\uff1a\u8fd4\u56de/\u6682\u505c  "}
    };
    /**
     * Shown up to six lines at a time by drawInfoScreen. With exactly six entries, the down-key
     * limit infoLines.length - 6 is 0, so this list does not scroll.
     */
    String[] infoLines = {"\u8425\u8fd0\u5546:\u793a\u4f8b\u516c\u53f8", "\u5ba2\u670d\u7535\u8bdd:", "000-00000000", "\u5ba2\u670dE-MAIL:", "service@mail.example", "\u5185\u5bb9\u63d0\u4f9b:\u793a\u4f8b\u5de5\u4f5c\u5ba4"};
     public Form infoForm;
     public Form optionsForm;
    private int introTicks;
    private int spawnTicks;
   public TextBox nameBox;
    public static int stage = 1;
    private int unlockedStage;
    private int coinCount;
    private int totalScore;
    private int bonusFlag = 0;
    /**
     * One slot per image id. loadLevel clears every slot and refills those the current stage lists
     * in itemImageIds. A slot whose file fails to load stays null, and drawClippedImage then skips
     * it.
     */
    public static Image[] itemImages = new Image[26];
    public Image winImage = null;
    public Image tryAgainImage = null;
    public Image bgImage = null;
    public Image broadImage = null;
    public Image softKeyImage = null;
    public Image tmpImage = null;
    /**
     * Per stage (index stage - 1), the ids of the item images loadLevel loads. Every id lies in
     * 0..24, within the 26 slots of itemImages.
     */
    public static byte[][] itemImageIds = {
        {0, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 14, 16, 19, 22, 23, 24},
        {0, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 14, 17, 19, 22, 23, 24},
        {0, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 14, 17, 19, 22, 23, 24, 1},
        {0, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 14, 15, 16, 17, 19, 22, 23, 24, 1},
        {0, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 14, 15, 16, 17, 19, 22, 23, 24, 1},
        {0, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 14, 15, 16, 17, 19, 24, 1},
        {0, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 14, 19, 22, 23, 24, 1},
        {0, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 14, 17, 19, 22, 23, 24, 1},
        {0, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 14, 15, 16, 17, 19, 22, 23, 24, 1}
    };
    
    /**
     * Map grid for the current stage, read from a text resource by loadLevel. Row 0 is a header:
     * [0] and [1] the map origin x and y, [2] the column count, [3] the row count, [4] and [5] the
     * cell width and height used by tileAt. Rows 1 onward hold one value per cell, so tile row r
     * lives in mapData[r + 1], and a 0 cell is treated as open by the collision queries.
     */
    public static byte[][] mapData = new byte[12][16];
    
    /**
     * Per stage (index stage - 1), each entry is {x, y, type, flag} for one Sprite. Type 3 entries
     * are counted into coinCount, and entry 0 is always type 2.
     */
    private short[][][] spriteSpawnData = {
        {{15, 47, 5, 1}, {215, 60, 2, 1}, {43, 108, 3, 1}, {120, 51, 3, 1}, {211, 172, 3, 1}, {210, 72, 1, 0}, {210, 82, 1, 0}, {230, 72, 1, 0}, {230, 82, 1, 0}, {46, 50, 6, 1}, {164, 138, 6, 1}, {43, 139, 7, 1}, {179, 78, 8, 1}, {102, 139, 13, 1}, {73, 139, 12, 1}, {132, 139, 12, 1}},
        {{22, 152, 2, 1}, {149, 96, 3, 1}, {212, 162, 3, 1}, {91, 124, 3, 1}, {17, 164, 1, 0}, {17, 174, 1, 0}, {37, 162, 1, 0}, {37, 174, 1, 0}, {43, 63, 5, 1}, {194, 111, 11, 1}, {216, 108, 6, 1}, {17, 66, 6, 1}, {195, 66, 7, 1}, {13, 108, 7, 1}, {149, 33, 8, 1}, {223, 90, 12, 1}, {0, 90, 12, 1}},
        {{115, 34, 2, 1}, {16, 50, 3, 1}, {16, 170, 3, 1}, {226, 124, 3, 1}, {110, 42, 1, 0}, {110, 52, 1, 0}, {130, 42, 1, 0}, {131, 52, 1, 0}, {1, 126, 6, 1}, {138, 166, 6, 1}, {59, 165, 7, 1}, {44, 123, 8, 1}, {84, 48, 9, 1}, {223, 77, 5, 1}, {162, 122, 12, 1}, {177, 173, 11, 1}},
        {{115, 106, 2, 1}, {122, 66, 3, 1}, {1, 83, 3, 1}, {16, 173, 3, 1}, {91, 126, 3, 1}, {110, 118, 1, 0}, {110, 128, 1, 0}, {130, 118, 1, 0}, {131, 128, 1, 0}, {211, 78, 6, 1}, {226, 124, 6, 1}, {107, 168, 6, 1}, {133, 168, 7, 1}, {106, 63, 8, 1}, {136, 123, 9, 1}, {180, 30, 5, 1}, {16, 76, 12, 1}, {192, 76, 12, 1}, {209, 47, 12, 1}, {16, 48, 13, 1}, {209, 128, 11, 1}},
        {{190, 93, 2, 1}, {48, 67, 3, 1}, {167, 67, 3, 1}, {210, 95, 3, 1}, {63, 95, 3, 1}, {185, 105, 1, 0}, {185, 115, 1, 0}, {205, 105, 1, 0}, {205, 115, 1, 0}, {14, 107, 6, 1}, {59, 34, 7, 1}, {44, 93, 7, 1}, {28, 154, 8, 1}, {102, 169, 9, 1}, {89, 78, 5, 1}, {73, 60, 12, 1}, {148, 60, 12, 1}, {196, 152, 13, 1}, {76, 109, 11, 1}},
        {{32, 124, 2, 1}, {189, 66, 3, 1}, {202, 141, 3, 1}, {97, 126, 3, 1}, {127, 154, 3, 1}, {27, 139, 1, 0}, {27, 149, 1, 0}, {47, 139, 1, 0}, {47, 149, 1, 0}, {116, 154, 8, 1}, {8, 139, 9, 1}, {75, 64, 5, 1}, {21, 64, 12, 1}},
        {{113, 153, 2, 1}, {210, 98, 3, 1}, {210, 142, 3, 1}, {30, 156, 3, 1}, {0, 142, 3, 1}, {107, 163, 1, 0}, {107, 173, 1, 0}, {127, 163, 1, 0}, {127, 173, 1, 0}, {92, 62, 6, 1}, {105, 123, 6, 1}, {118, 92, 7, 1}, {37, 122, 8, 1}, {139, 47, 8, 1}, {141, 169, 9, 1}, {43, 79, 12, 1}},
        {{132, 153, 2, 1}, {196, 94, 3, 1}, {106, 50, 3, 1}, {122, 126, 3, 1}, {197, 168, 3, 1}, {16, 96, 3, 1}, {16, 125, 3, 1}, {16, 171, 3, 1}, {127, 165, 1, 0}, {127, 175, 1, 0}, {147, 165, 1, 0}, {147, 175, 1, 0}, {79, 81, 6, 1}, {118, 34, 7, 1}, {180, 124, 7, 1}, {46, 167, 8, 1}, {48, 82, 11, 1}, {156, 169, 9, 1}},
        {{19, 138, 2, 1}, {107, 96, 3, 1}, {73, 112, 3, 1}, {107, 142, 3, 1}, {175, 153, 3, 1}, {14, 150, 1, 0}, {14, 160, 1, 0}, {34, 150, 1, 0}, {34, 160, 1, 0}, {132, 154, 6, 1}, {13, 110, 7, 1}, {193, 152, 7, 1}, {23, 152, 9, 1}}
    };
    
    /**
     * Player start x and y per stage (index stage - 1). loadLevel also uses them to place the
     * camera.
     */
    private short[][] startPositions = {
        {62, 62}, {89, 30}, {151, 90}, {10, 168}, {167, 31}, {20, 34}, {56, 78}, {184, 34}, {120, 48}
    };
    
     private GameMIDlet midlet;
     Thread thread;
    /**
     * Cached copy of save record 0. A value above 1 shows the six-entry main menu with level
     * select; otherwise the five-entry menu is used.
     */
    int saveState = 1;
    /**
     * Cleared at the start of setScene and set again at its end; keyPressed ignores keys while it
     * is false.
     */
    boolean inputEnabled = true;
     Image backdrop;
     Image menuImage;
    /**
     * Colour passed to drawShadowText for each options entry; drawOptionsMenu resets it per entry.
     */
    int textColor = 0xFFFFFF;
     /**
      * Small plain system font used by the text-drawing helpers and menu screens.
      */
     static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    /**
     * Goes full screen, zeroes the timers and loads saved progress into unlockedStage before
     * starting the repaint thread. The first frame therefore already sees the saved stage.
     */
    public GameCanvas(GameMIDlet midlet)
 
    {
        setFullScreenMode(true);
        this.midlet = midlet;
        frameTimer = 0;
        introTimer = 0;
        introTicks = 0;
        spawnTicks = 0;
        thread = new Thread(this);
        unlockedStage = loadSaveState();
        thread.start();
    }
    
    /**
     * Reads records 0, 1 and 2 into saveState, Player.retries and totalScore, but only when record
     * 0 is positive. Otherwise saveState keeps its default of 1, and that value is what the
     * constructor stores in unlockedStage. totalScore starts from record 2, which updateScores
     * keeps as the best score.
     */
    int loadSaveState()
 
    {
        if (loadRecord(0) > 0) {
            saveState = loadRecord(0);
            Player.retries = loadRecord(1);
            totalScore = loadRecord(2);
        }
        return saveState;
    }
    
    /**
     * paint calls this on each of the first ten splash frames, so a fresh LogoScreen replaces the
     * previous one each time.
     */
    void createSplash()
 
    {
        splash = new LogoScreen();
    }
    
    /**
     * Draws the part of img that starts at (srcX, srcY) with size width by height at (x, y). The
     * clip limits drawing to the target rectangle, and the image is shifted so the source corner
     * lands on it. For example, x 64, srcX 49, width 49 draws the image at x 15 but shows only
     * screen columns 64..112. The clip is reset to the full screen afterwards, and a null image
     * draws nothing.
     */
    static void drawClippedImage(Graphics g, int x, int y, Image img, int srcX, int srcY, int width, int height)
 
    {
        if (img != null) {
            g.setClip(x, y, width, height);
            g.drawImage(img, x - srcX, y - srcY, Graphics.TOP | Graphics.LEFT);
            g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        }
    }
    
    /**
     * Draws str with a 1-px outline, copied eight times at every neighbouring offset in
     * outlineColor. The top half of the glyphs is then drawn in topColor and the bottom half in
     * bottomColor, using two clips of height (textHeight + 2) / 2. For a 16-px font each band is 9
     * px tall. The clips start at x - 1, y - 1, so they match the text only for a top-left anchor.
     */
    void drawOutlinedText(Graphics g, int x, int y, String str, int topColor, int bottomColor, int outlineColor, int anchor)
 
    {
        Font font = g.getFont();
        int textWidth = font.stringWidth(str);
        int textHeight = font.getHeight();
        g.setColor(outlineColor);
        g.drawString(str, x + 1, y, anchor);
        g.drawString(str, x - 1, y, anchor);
        g.drawString(str, x, y + 1, anchor);
        g.drawString(str, x, y - 1, anchor);
        g.drawString(str, x + 1, y + 1, anchor);
        g.drawString(str, x - 1, y - 1, anchor);
        g.drawString(str, x + 1, y - 1, anchor);
        g.drawString(str, x - 1, y + 1, anchor);
        g.setColor(topColor);
        g.setClip(x - 1, y - 1, textWidth, (textHeight + 2) / 2);
        g.drawString(str, x, y, anchor);
        g.setColor(bottomColor);
        g.setClip(x - 1, y - 1 + (textHeight + 2) / 2, textWidth, (textHeight + 2) / 2);
        g.drawString(str, x, y, anchor);
        g.setClip(0, 0, getWidth(), getHeight());
    }
    
    /**
     * Converts a box at (x, y) of size w by h to map cell {column, row}, using the horizontal
     * centre of the box and its top edge. Example with origin 0,0 and 15-px cells: x 20, w 11, y
     * 30 gives column (20 + 5) / 15 = 1 and row 30 / 15 = 2. h is not used. Integer division
     * truncates toward zero, so positions just left of or above the origin still give 0.
     */
    public static int[] tileAt(int x, int y, int w, int h)
 
    {
        int[] arr = new int[2];
        arr[0] = (x + w / 2 - mapData[0][0]) / mapData[0][4];
        arr[1] = (y - mapData[0][1]) / mapData[0][5];
        return arr;
    }
    
    /**
     * Tests the cell one row below tile (col, row), read from mapData[row + 2]. It is true when
     * that cell is nonzero and both indices are inside the header's column and row counts.
     */
    static boolean isWallTile(int col, int row)
 
    {
        if (col < mapData[0][2] && row < mapData[0][3] - 1) {
            if (mapData[row + 2][col] != 0) {
                return true;
            }
            return false;
        }
        return false;
    }
    
    /**
     * Returns true when a horizontal step of dx from the box at (x, y) would enter a nonzero map
     * cell. Steps that stay inside the current cell, and boxes above or below the map, return
     * false. The first and last columns wrap: leaving the last column to the right is checked
     * against column 0, and leaving column 0 to the left against the last column. For stage values
     * above 15, checkGateBlock decides the result in the branches that would otherwise return
     * false.
     */
    boolean canMove(int x, int y, int w, int h, int dx)
 
    {
        int[] gc = tileAt(x, y, w, h);
        // A negative row means the box's top is above the map, and a y past origin + rows *
        // cellHeight means it is below; both are treated as free movement.
        if (gc[1] >= 0) {
            if (y < mapData[0][1] + mapData[0][3] * mapData[0][5]) {
                if (dx > 0) {
                    if (gc[0] == mapData[0][2] - 1) {
                        // The leading edge x + w + dx is compared with the right boundary of the
                        // current column. With 15-px cells, x 20, w 11, dx 2 gives 33 > 30, so the
                        // next column's cell decides.
                        if (x + w + dx <= (gc[0] + 1) * mapData[0][4]) {
                            return false;
                        }
                        if (mapData[gc[1] + 1][0] != 0) {
                            return true;
                        }
                        return false;
                    }
                    if (x + w + dx <= (gc[0] + 1) * mapData[0][4]) {
                        if (stage > 15) {
                            if (checkGateBlock(x, y, w, h, dx)) {
                                return false;
                            }
                            return true;
                        }
                        return false;
                    }
                    if (mapData[gc[1] + 1][gc[0] + 1] != 0) {
                        return true;
                    }
                    if (stage > 15) {
                        if (checkGateBlock(x, y, w, h, dx)) {
                            return false;
                        }
                        return true;
                    }
                    return false;
                }
                else if (gc[0] == 0) {
                    // At column 0, a step that keeps x + dx at or above 0 stays on the map; only
                    // crossing below 0 looks at the last column of the same row.
                    if (x + dx >= 0) {
                        return false;
                    }
                    if (mapData[gc[1] + 1][mapData[0][2] - 1] != 0) {
                        return true;
                    }
                    return false;
                }
                else if (x + dx >= gc[0] * mapData[0][4]) {
                    if (stage > 15) {
                        if (checkGateBlock(x, y, w, h, dx)) {
                            return false;
                        }
                        return true;
                    }
                    return false;
                }
                else {
                    // Moving left past the current column's left boundary col * cellWidth tests
                    // the cell in the previous column.
                    if (mapData[gc[1] + 1][gc[0] - 1] != 0) {
                        return true;
                    }
                    if (stage > 15) {
                        if (checkGateBlock(x, y, w, h, dx)) {
                            return false;
                        }
                        return true;
                    }
                    return false;
                }
            }
            return false;
        }
        return false;
    }
    
    /**
     * Uses spawn entry 0 of the stage, the type-2 sprite, as a gate 3 px wide and 30 px tall at
     * its spawn point. It returns false when the box's leading edge after dx (x + dx going left, x
     * + w + dx going right) falls inside that window, unless player.ready is set and the box is
     * exactly the player's current position. Everywhere outside the window it returns true.
     */
    boolean checkGateBlock(int x, int y, int w, int h, int dx)
 
    {
        if (dx < 0) {
            if (x + dx >= spriteSpawnData[stage - 1][0][0] && x + dx <= spriteSpawnData[stage - 1][0][0] + 3 && y >= spriteSpawnData[stage - 1][0][1] && y <= spriteSpawnData[stage - 1][0][1] + 30) {
                if (player.ready && player.posX == x && player.posY == y) {
                    return true;
                }
                return false;
            }
            else {
                return true;
            }
        }
        else if (x + w + dx >= spriteSpawnData[stage - 1][0][0] && x + w + dx <= spriteSpawnData[stage - 1][0][0] + 3 && y >= spriteSpawnData[stage - 1][0][1] && y <= spriteSpawnData[stage - 1][0][1] + 30) {
            if (player.ready && player.posX == x && player.posY == y) {
                return true;
            }
            return false;
        }
        else {
            return true;
        }
    }
    
    /**
     * Returns true when a vertical step of dy would enter a nonzero cell. Going down, the box's
     * bottom after the step is compared with the boundary (row + 2) * cellHeight - originY, and
     * past it the cell one tile row below (mapData[row + 2]) decides. Example with 15-px cells and
     * origin 0: y 40, h 15, dy 6 gives row 2 and 61 > 60, so mapData[4] is tested.
     */
    static boolean isVerticalBlocked(int x, int y, int w, int h, int dy)
 
    {
        int[] gc = tileAt(x, y, w, h);
        if (dy > 0) {
            if (y + h + dy <= (gc[1] + 2) * mapData[0][5] - mapData[0][1]) {
                return false;
            }
            if (mapData[gc[1] + 2][gc[0]] != 0) {
                return true;
            }
            return false;
        }
        else {
            // Going up, a box already above the map (row < 0) is always blocked. Otherwise the top
            // after the step is compared with (row + 1) * cellHeight - originY, and past it the
            // cell one tile row above (mapData[row]) decides. Row 0 never blocks, since mapData[0]
            // is the header.
            if (gc[1] >= 0) {
                if (y + dy >= (gc[1] + 1) * mapData[0][5] - mapData[0][1]) {
                    return false;
                }
                if (mapData[gc[1]][gc[0]] != 0 && gc[1] != 0) {
                    return true;
                }
                return false;
            }
            return true;
        }
    }
    
    /**
     * Returns up to 5 hit indices, with unused slots left at -1. Only the probe's centre point (x
     * + w/2, y + h/2) is tested, not its full box. A sprite wider than 15 is narrowed to a 16-px
     * band around its middle. A sprite taller than 15 is cut to its bottom 15 px, except sprites
     * of type 18. Once count reaches 4 it stops rising, so a sixth or later hit overwrites slot 4.
     * A flyer of a type-9 enemy is given as -2.
     */
    int[] getCollidingSprites(int x, int y, int w, int h)
 
    {
        int[] arr = new int[5];
        int count = 0;
        for (int i = 0; i < 5; ++i) {
            arr[i] = -1;
        }
        for (int i = 0; i < spriteSpawnData[stage - 1].length; ++i) {
            int spriteX;
            short spriteW;
            // Column 2 of the spawn type's frameData row is used as the width and column 3 as the
            // height. sprites[i] lines up with spawn entry i.
            if (Sprite.frameData[spriteSpawnData[stage - 1][i][2]][2] <= 15) {
                spriteX = sprites[i].x;
                spriteW = Sprite.frameData[spriteSpawnData[stage - 1][i][2]][2];
            }
            else {
                spriteX = sprites[i].x + Sprite.frameData[spriteSpawnData[stage - 1][i][2]][2] / 2 - 8;
                spriteW = 16;
            }
            int spriteY;
            short spriteH;
            if (Sprite.frameData[spriteSpawnData[stage - 1][i][2]][3] > 15 && sprites[i].type != 18) {
                spriteY = sprites[i].y + Sprite.frameData[spriteSpawnData[stage - 1][i][2]][3] - 15;
                spriteH = 15;
            }
            else {
                spriteY = sprites[i].y;
                spriteH = Sprite.frameData[spriteSpawnData[stage - 1][i][2]][3];
            }
            if (x + w / 2 >= spriteX && x + w / 2 <= spriteX + spriteW && y + h / 2 >= spriteY && y + h / 2 <= spriteY + spriteH) {
                arr[count] = i;
                if (count < 4) {
                    ++count;
                }
            }
            // Each of a type-9 enemy's five children that is in state 1 is tested as a 14x4 box. A
            // hit on a child records -2, which is no spawn index.
            if (sprites[i].type == 9) {
                for (int j = 0; j < 5; ++j) {
                    if (sprites[i].children[j] != null && sprites[i].children[j].state == 1 && x + w / 2 >= sprites[i].children[j].x && x + w / 2 <= sprites[i].children[j].x + 14 && y + h / 2 >= sprites[i].children[j].y && y + h / 2 <= sprites[i].children[j].y + 4) {
                        arr[count] = -2;
                        if (count < 4) {
                            ++count;
                        }
                    }
                }
            }
        }
        return arr;
    }
    
    /**
     * Applies collision hits. Mode 0 handles the player touching sprites; modes 1 and 2 apply to
     * types 6–9 only. The switch is keyed on the spawn type in column 2 of spriteSpawnData, not on
     * sprites[i].type. The loop stops at the first -1, and also as soon as a level win or a
     * restart starts, so one call cannot trigger both. A flyer (-2) costs a life in mode 0.
     */
    void handleCollisions(int[] hits, int mode)
 
    {
        for (int k = 0; k < 5 && hits[k] != -1 && !isTransitioning && !isRestarting; ++k) {
            if (hits[k] >= 0 && mode == 0) {
                switch (spriteSpawnData[stage - 1][hits[k]][2]) {
                    case 2: {
                        // The type-2 sprite only acts once every type-3 pickup is taken (coins ==
                        // coinCount). It then waits 16 frames, with frameTimer counting 0..15 and
                        // isEnteringGate held true, before onLevelWon runs. frameTimer is shared
                        // with the overlay timers in paint.
                        if (player.coins == coinCount) {
                            if (frameTimer > 15) {
                                frameTimer = 0;
                                isEnteringGate = false;
                                onLevelWon();
                            }
                            else {
                                ++frameTimer;
                                isEnteringGate = true;
                                continue;
                            }
                            continue;
                        }
                        continue;
                    }
                    case 3: {
                        // A type-3 pickup counts once: its state drops from 1 to 0, so later
                        // frames over the same spot add nothing.
                        if (sprites[hits[k]].state == 1) {
                            sprites[hits[k]].state = 0;
                            player.coins = player.coins + 1;
                            if (player.coins == coinCount) {
                                // Taking the last pickup sets every type-1 sprite to state 2. In
                                // the spawn tables the type-1 entries are grouped just next to the
                                // type-2 exit, for example at 210..230, 72..82 around the exit at
                                // 215, 60 in stage 1.
                                for (int i = 0; i < sprites.length; ++i) {
                                    if (sprites[i].type == 1) {
                                        sprites[i].state = 2;
                                    }
                                }
                                continue;
                            }
                            continue;
                        }
                        continue;
                    }
                    case 4: {
                        if (sprites[hits[k]].state == 1) {
                            sprites[hits[k]].state = 0;
                            // Energy gains 20 but is capped at 350: 320 becomes 340, while
                            // anything above 330, such as 335, becomes 350.
                            if (player.energy <= 330) {
                                player.energy = player.energy + 20;
                                continue;
                            }
                            player.energy = 350;
                            continue;
                        }
                        continue;
                    }
                    case 5: {
                        if (sprites[hits[k]].state == 1) {
                            sprites[hits[k]].state = 0;
                            player.driftEnabled = false;
                            continue;
                        }
                        continue;
                    }
                    case 6: {
                        if (sprites[hits[k]].state == 1) {
                            // Besides switching the sprite off and restarting its timer, touching
                            // a type 6 blocks jump keys 1 and 3 until the next loadLevel.
                            jumpBlocked = true;
                            sprites[hits[k]].state = 0;
                            sprites[hits[k]].active = true;
                            sprites[hits[k]].timer = 0;
                            continue;
                        }
                        continue;
                    }
                    case 7:
                    case 8:
                    case 9:
                    case 10: {
                        if (sprites[hits[k]].state == 1) {
                            // showGameOver reloads the stage. With retries left it also sets
                            // isRestarting, which ends this loop at its next check.
                            showGameOver();
                            continue;
                        }
                        continue;
                    }
                    case 11: {
                        if (sprites[hits[k]].state == 1) {
                            // Every live type 6 to 9 sprite (state not 0) is put into state 3 with
                            // its timer restarted, and the touched type-11 sprite itself switches
                            // to frame 1 and state 3. Neither of these is state 1, so the same hit
                            // does not fire twice.
                            for (int i = 0; i < sprites.length; ++i) {
                                if ((sprites[i].type == 6 || sprites[i].type == 7 || sprites[i].type == 8 || sprites[i].type == 9) && sprites[i].state != 0) {
                                    sprites[i].state = 3;
                                    sprites[i].active = true;
                                    sprites[i].timer = 0;
                                }
                            }
                            sprites[hits[k]].state = 3;
                            sprites[hits[k]].frame = 1;
                            sprites[hits[k]].active = true;
                            sprites[hits[k]].timer = 0;
                            continue;
                        }
                        continue;
                    }
                    case 12: {
                        if (sprites[hits[k]].state == 1) {
                            showGameOver();
                            continue;
                        }
                        continue;
                    }
                    case 13: {
                        if (sprites[hits[k]].state == 1) {
                            // The type-13 pickup grants one extra retry and leaves state 1, so it
                            // pays out once.
                            Player.retries = Player.retries + 1;
                            sprites[hits[k]].frame = 1;
                            sprites[hits[k]].state = 3;
                            continue;
                        }
                        continue;
                    }
                    case 14:
                    case 15:
                    case 16:
                    case 17: {
                        if (sprites[hits[k]].state == 1) {
                            sprites[hits[k]].state = 0;
                            // Types 14 to 17 set player.ready, which checkGateBlock and the
                            // type-18 case below both require.
                            player.ready = true;
                            continue;
                        }
                        continue;
                    }
                    case 18: {
                        // A type-18 sprite reacts only in state 11 or 12 and only after
                        // player.ready is set. State 11 also moves it 16 px left; both states end
                        // in state 1 with frame 1 or 2.
                        if ((sprites[hits[k]].state == 11 || sprites[hits[k]].state == 12) && player.ready) {
                            if (sprites[hits[k]].state == 11) {
                                sprites[hits[k]].x -= 16;
                                sprites[hits[k]].frame = 1;
                            }
                            else {
                                sprites[hits[k]].frame = 2;
                            }
                            sprites[hits[k]].state = 1;
                            continue;
                        }
                        continue;
                    }
                }
              
            }
            else if (hits[k] >= 0 && mode == 1) {
                // Mode 1 switches an active enemy of type 6 to 9 off (state 0) and restarts its
                // timer.
                switch (spriteSpawnData[stage - 1][hits[k]][2]) {
                    case 6:
                    case 7:
                    case 8:
                    case 9: {
                        if (sprites[hits[k]].state == 1) {
                            sprites[hits[k]].state = 0;
                            sprites[hits[k]].active = true;
                            sprites[hits[k]].timer = 0;
                            continue;
                        }
                        continue;
                    }
                }
                
            }
            else if (hits[k] >= 0 && mode == 2) {
                // Mode 2 moves types 6 to 8 into state 4 and shifts frames 0 and 1 to 2 and 3,
                // while type 9 is switched off as in mode 1. A sprite already on frame 2 or above
                // keeps its frame.
                switch (spriteSpawnData[stage - 1][hits[k]][2]) {
                    case 6:
                    case 7:
                    case 8: {
                        if (sprites[hits[k]].state == 1) {
                            if (sprites[hits[k]].frame < 2) {
                                sprites[hits[k]].frame = sprites[hits[k]].frame + 2;
                            }
                            sprites[hits[k]].state = 4;
                            sprites[hits[k]].active = true;
                            sprites[hits[k]].timer = 0;
                            continue;
                        }
                        continue;
                    }
                    case 9: {
                        if (sprites[hits[k]].state == 1) {
                            sprites[hits[k]].state = 0;
                            sprites[hits[k]].active = true;
                            sprites[hits[k]].timer = 0;
                            continue;
                        }
                        continue;
                    }
                }
                
            }
            else if (hits[k] == -2 && mode == 0) {
                showGameOver();
            }
        }
    }
    
    /**
     * Sets the action of the tile at (col, row), stored at index row * columns + col. Modes 1 and
     * 2 give tiles of kind 3 to 9 action 2, and kinds 18 and 19 action 6 or 7 respectively; mode 8
     * gives kinds 3 to 9 action 8. Out-of-range cells, other kinds and other modes are left
     * unchanged.
     */
    void setTileState(int col, int row, int mode)
 
    {
        if (col >= 0 && col < mapData[0][2] && row >= 0 && row < mapData[0][3]) {
            if (mode == 1) {
                if (tiles[row * mapData[0][2] + col].kind != 3 && tiles[row * mapData[0][2] + col].kind != 4 && tiles[row * mapData[0][2] + col].kind != 5 && tiles[row * mapData[0][2] + col].kind != 6 && tiles[row * mapData[0][2] + col].kind != 7 && tiles[row * mapData[0][2] + col].kind != 8 && tiles[row * mapData[0][2] + col].kind != 9) {
                    if (tiles[row * mapData[0][2] + col].kind == 18 || tiles[row * mapData[0][2] + col].kind == 19) {
                        tiles[row * mapData[0][2] + col].action = 6;
                    }
                }
                else {
                    tiles[row * mapData[0][2] + col].action = 2;
                }
            }
            else if (mode == 2) {
                if (tiles[row * mapData[0][2] + col].kind != 3 && tiles[row * mapData[0][2] + col].kind != 4 && tiles[row * mapData[0][2] + col].kind != 5 && tiles[row * mapData[0][2] + col].kind != 6 && tiles[row * mapData[0][2] + col].kind != 7 && tiles[row * mapData[0][2] + col].kind != 8 && tiles[row * mapData[0][2] + col].kind != 9) {
                    if (tiles[row * mapData[0][2] + col].kind == 18 || tiles[row * mapData[0][2] + col].kind == 19) {
                        tiles[row * mapData[0][2] + col].action = 7;
                    }
                }
                else {
                    tiles[row * mapData[0][2] + col].action = 2;
                }
            }
            else if (mode == 8 && (tiles[row * mapData[0][2] + col].kind == 3 || tiles[row * mapData[0][2] + col].kind == 4 || tiles[row * mapData[0][2] + col].kind == 5 || tiles[row * mapData[0][2] + col].kind == 6 || tiles[row * mapData[0][2] + col].kind == 7 || tiles[row * mapData[0][2] + col].kind == 8 || tiles[row * mapData[0][2] + col].kind == 9)) {
                tiles[row * mapData[0][2] + col].action = 8;
            }
        }
    }
    
    /**
     * Rebuilds everything for the current stage, which must be 1..9 because every per-stage table
     * is indexed with stage - 1. The previous stage's tiles, sprites and player are replaced, so
     * showGameOver uses this to reset a stage.
     */
    public void loadLevel()
 
    {
        // All 26 image slots are cleared first, so images from the previous stage are released
        // before the new stage's list is loaded.
        for (int i = 0; i < 26; ++i) {
            itemImages[i] = null;
        }
        for (int i = 0; i < itemImageIds[stage - 1].length; ++i) {
            // The null test skips an id listed twice. A file that fails to load leaves its slot
            // null, and drawing code then skips it.
            if (itemImages[itemImageIds[stage - 1][i]] == null) {
                try {
                    itemImages[itemImageIds[stage - 1][i]] = Image.createImage("/images/item" + itemImageIds[stage - 1][i] + ".png");
                }
                catch (IOException ex2) {}
            }
        }
        background = new SpriteLayer();
        byte[] bytes = new byte[2];
        try {
            // The map resource is text: each cell is two ASCII digits, turned into a number by
            // subtracting '0' (48), so "15" becomes 1 * 10 + 5 = 15. After the 16 cells of each of
            // the 12 rows, two bytes are read and discarded as the line ending. If reading fails,
            // the exception is swallowed and mapData keeps whatever it already held.
            DataInputStream dis = new DataInputStream(getClass().getResourceAsStream("/maps/stage" + stage + ".map"));
            for (int row = 0; row < 12; ++row) {
                for (int col = 0; col < 16; ++col) {
                    dis.read(bytes);
                    mapData[row][col] = (byte)((bytes[0] - 48) * 10 + (bytes[1] - 48));
                }
                dis.read();
                dis.read();
            }
            dis.close();
        }
        catch (Exception ex) {}
        // One Actor per map cell, placed on a 15-px grid from the header origin. Tile row r takes
        // its kind from mapData[r + 1].
        tiles = new Actor[mapData[0][2] * mapData[0][3]];
        for (int row = 1; row < mapData.length; ++row) {
            for (int col = 0; col < mapData[row].length; ++col) {
                tiles[(row - 1) * mapData[row].length + col] = new Actor(this, mapData[0][0] + col * 15, mapData[0][1] + (row - 1) * 15, mapData[row][col]);
            }
        }
        // coinCount is the number of type-3 spawn entries, for example 3 in stage 1. Case 2 in
        // handleCollisions opens the exit when player.coins reaches it.
        coinCount = 0;
        sprites = new Sprite[spriteSpawnData[stage - 1].length];
        for (int i = 0; i < spriteSpawnData[stage - 1].length; ++i) {
            sprites[i] = new Sprite(this, spriteSpawnData[stage - 1][i][0], spriteSpawnData[stage - 1][i][1], spriteSpawnData[stage - 1][i][2], spriteSpawnData[stage - 1][i][3]);
            if (spriteSpawnData[stage - 1][i][2] == 3) {
                ++coinCount;
            }
        }
        player = new Player(this, startPositions[stage - 1][0], startPositions[stage - 1][1]);
        jumpBlocked = false;
        // The camera is centred on the start point and clamped to 0..64, the same range the map
        // view allows. Stage 1 gives 62 - 88 = -26, clamped to 0; stage 5 gives 167 - 88 = 79,
        // clamped to 64.
        scrollX = startPositions[stage - 1][0] - 88;
        if (scrollX < 0) {
            scrollX = 0;
        }
        else if (scrollX > 64) {
            scrollX = 64;
        }
        // Both branches clamp to 0, so scrollY starts every stage at 0 whatever the start height.
        scrollY = startPositions[stage - 1][1] - 110;
        if (scrollY < 0) {
            scrollY = 0;
        }
        else if (scrollY > 0) {
            scrollY = 0;
        }
    }
    
    /**
     * Reloads the current stage first, so sprites, pickups and the player are back at their spawn
     * state either way. With retries left, one is spent and a 30-frame overlay is shown over the
     * restarted stage. With none left, SCENE_GAME_OVER shows its own overlay and then returns to
     * the main menu.
     */
    void showGameOver()
 
    {
        loadLevel();
        if (Player.retries > 0) {
            Player.retries = Player.retries - 1;
            try {
                bgImage = Image.createImage("/images/bg.png");
                tryAgainImage = Image.createImage("/images/tryagain.png");
            }
            catch (IOException ex2) {}
            scene = SCENE_GAME;
            isRestarting = true;
        }
        else {
            try {
                bgImage = Image.createImage("/images/bg.png");
                tryAgainImage = Image.createImage("/images/gameover.png");
            }
            catch (IOException ex) {}
            scene = SCENE_GAME_OVER;
        }
        System.gc();
    }
    
    /**
     * Score change for a won stage: minus (150 - energy) / 10, plus 15 for each retry left.
     * Example: energy 90 with 3 retries gives -6 + 45 = +39. Energy above 150 adds instead; 350
     * gives +20. Progress is saved before the stage number moves on, so record 0 first holds the
     * stage just finished, or the furthest stage reached when a replayed stage is won.
     */
    void onLevelWon()
 
    {
        totalScore -= (150 - player.energy) / 10;
        totalScore += Player.retries * 15;
        // The save happens before the retry bonus below, so record 1 stores the retry count
        // without it. saveProgress also updates the score table with the new totalScore.
        saveProgress();
        if (stage < 9) {
            // Refreshes the cached saveState from record 0 while it is still 1, so the main menu
            // shows level select once a stage has been won.
            if (saveState <= 1) {
                saveState = loadRecord(0);
            }
            stage += 1;
            if (stage > unlockedStage) {
                unlockedStage = stage;
                saveRecord(0, stage);
            }
            // For stages 1 to 8 the next stage is loaded at once, and the win overlay is drawn
            // over it until the overlay ends. After stage 9, gameWon selects the final picture
            // instead.
            loadLevel();
        }
        else {
            gameWon = true;
        }
        try {
            if (gameWon) {
                bgImage = Image.createImage("/images/final.png");
            }
            else {
                bgImage = Image.createImage("/images/bg.png");
                winImage = Image.createImage("/images/win.png");
            }
        }
        catch (IOException ex2) {}
        isTransitioning = true;
        // Each win grants one retry after the save, for example 2 retries left becomes 3 for the
        // next stage.
        Player.retries = Player.retries + 1;
        System.gc();
    }
    
    /**
     * Draws and advances the current scene in one pass. Timers and collision handling run here, so
     * the game's pace follows the 60-ms repaints from run (30 frames are about 1.8 s plus drawing
     * time).
     */
    public void paint(Graphics g)
 
    {
        switch (scene) {
            case SCENE_SPLASH: {
                // Splash timing: about ten frames in SCENE_SPLASH, ten more in SCENE_SPLASH_END,
                // then SCENE_TRANSITION until frameTimer passes 10. The transition then drops the
                // logo images and opens the main menu.
                if (introTimer < 10) {
                    createSplash();
                    introTimer = introTimer + 1;
                }
                else {
                    scene = SCENE_SPLASH_END;
                    introTimer = 0;
                }
                splash.drawLogo(g);
                break;
            }
            case SCENE_SPLASH_END: {
                if (introTimer < 10) {
                    introTimer = introTimer + 1;
                }
                else {
                    scene = SCENE_TRANSITION;
                    introTimer = 0;
                }
                splash.drawLogo(g);
                break;
            }
            case SCENE_TRANSITION: {
                frameTimer = frameTimer + 1;
                splash.drawLogo(g);
                if (frameTimer > 10) {
                    splash.logo = null;
                    splash.subLogo = null;
                    splash.gameLogo = null;
                    setScene(SCENE_MAIN_MENU);
                    frameTimer = 0;
                    break;
                }
                break;
            }
            case SCENE_MAIN_MENU: {
                drawMainMenu(g);
                drawSoftKeys(g, 1);
                break;
            }
            case SCENE_OPTIONS: {
                // The options and level-select scenes call repaint from inside paint, asking for
                // the next frame right away instead of waiting for the thread.
                backdrop = loadImageIfNull(backdrop, "bg");
                drawOptionsMenu(g);
                drawSoftKeys(g, 0);
                repaint();
                break;
            }
            case SCENE_GAME: {
                // Retry overlay: 30 frames of the background and try-again picture, with play
                // frozen, after which the images are dropped and play resumes.
                if (isRestarting) {
                    frameTimer = frameTimer + 1;
                    if (frameTimer > 30) {
                        frameTimer = 0;
                        isRestarting = false;
                        bgImage = null;
                        tryAgainImage = null;
                        break;
                    }
                    drawClippedImage(g, 0, 0, bgImage, 0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                    drawClippedImage(g, 41, 92, tryAgainImage, 0, 0, 94, 23);
                    break;
                }
                // Win overlay, shown for 30 frames over the already loaded next stage. When it
                // ends, play continues on that stage.
                if (isTransitioning) {
                    frameTimer = frameTimer + 1;
                    if (frameTimer > 30) {
                        frameTimer = 0;
                        isTransitioning = false;
                        bgImage = null;
                        winImage = null;
                        if (bonusFlag != 0) {
                            setScene(SCENE_HIGH_SCORES);
                        }
                        break;
                    }
                    else {
                        drawClippedImage(g, 0, 0, bgImage, 0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                        if (!gameWon) {
                            drawClippedImage(g, 28, 92, winImage, 0, 0, 121, 40);
                            break;
                        }
                        // Checked after the frameTimer > 30 test above, so on the final win the
                        // menu is reached when frameTimer hits 30, and gameWon is cleared so that
                        // the next game goes on from stage to stage.
                        if (frameTimer > 29) {
                            isTransitioning = false;
                            gameWon = false;
                            bgImage = null;
                            frameTimer = 0;
                            setScene(SCENE_MAIN_MENU);
                        }
                        break;
                    }
                }
                // Play frame. Background, sprites, tiles and the player are drawn in that order,
                // so the player is on top. Collisions are then checked with the player's 11 by 15
                // box in mode 0.
                background.draw(g);
                for (int i = 0; i < spriteSpawnData[stage - 1].length; ++i) {
                    sprites[i].render(g);
                }
                for (int i = 0; i < mapData[0][2] * mapData[0][3]; ++i) {
                    tiles[i].paint(g);
                }
                player.paint(g);
                handleCollisions(getCollidingSprites(player.posX, player.posY, 11, 15), 0);
                drawSoftKeys(g, 3);
                break;
            }
            // Camera pans right 4 px per frame until scrollX passes 60, ending at 64 from a
            // multiple of 4, then play resumes. The left pan mirrors this down to below 4.
            case SCENE_PAN_RIGHT: {
                if (scrollX <= 60) {
                    scrollX += 4;
                }
                else {
                    scene = SCENE_GAME;
                }
                background.draw(g);
                for (int i = 0; i < spriteSpawnData[stage - 1].length; ++i) {
                    sprites[i].render(g);
                }
                for (int i = 0; i < mapData[0][2] * mapData[0][3]; ++i) {
                    tiles[i].paint(g);
                }
                player.paint(g);
                break;
            }
            case SCENE_PAN_LEFT: {
                if (scrollX >= 4) {
                    scrollX -= 4;
                }
                else {
                    scene = SCENE_GAME;
                }
                background.draw(g);
                for (int i = 0; i < spriteSpawnData[stage - 1].length; ++i) {
                    sprites[i].render(g);
                }
                for (int i = 0; i < mapData[0][2] * mapData[0][3]; ++i) {
                    tiles[i].paint(g);
                }
                player.paint(g);
                break;
            }
            // Pans 5 px per frame while a direction key is held, keeping scrollX within 0..64.
            // Releasing the key sets moveDirection back to SCROLL_NONE, which stops it.
            case SCENE_SCROLL: {
                switch (moveDirection) {
                    case SCROLL_UP: {
                        if (scrollY - 5 >= 0) {
                            scrollY -= 5;
                        }
                        break;
                    }
                    case SCROLL_DOWN: {
                        if (scrollY + 5 <= 0) {
                            scrollY += 5;
                        }
                        break;
                    }
                    case SCROLL_LEFT: {
                        if (scrollX - 5 >= 0) {
                            scrollX -= 5;
                        }
                        break;
                    }
                    case SCROLL_RIGHT: {
                        if (scrollX + 5 <= 64) {
                            scrollX += 5;
                        }
                        break;
                    }
                }
                background.draw(g);
                for (int i = 0; i < spriteSpawnData[stage - 1].length; ++i) {
                    sprites[i].render(g);
                }
                for (int i = 0; i < mapData[0][2] * mapData[0][3]; ++i) {
                    tiles[i].paint(g);
                }
                player.paint(g);
                // The 15-px marker is drawn at 81, 103, so its centre (88.5, 110.5) sits at the
                // middle of the 176 by 220 screen.
                drawClippedImage(g, 81, 103, itemImages[10], 0, 0, 15, 15);
                break;
            }
            case SCENE_HIGH_SCORES: {
                backdrop = loadImageIfNull(backdrop, "bg");
                drawHighScores(g);
                break;
            }
            case SCENE_GAME_OVER: {
                // Game-over overlay: after 30 frames the images are dropped and the main menu
                // opens.
                frameTimer = frameTimer + 1;
                if (frameTimer > 30) {
                    frameTimer = 0;
                    bgImage = null;
                    tryAgainImage = null;
                    setScene(SCENE_MAIN_MENU);
                    break;
                }
                drawClippedImage(g, 0, 0, bgImage, 0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                drawClippedImage(g, 41, 92, tryAgainImage, 0, 0, 94, 23);
                break;
            }
            case SCENE_HELP_MENU: {
                backdrop = loadImageIfNull(backdrop, "bg");
                drawHelpMenu(g);
                drawSoftKeys(g, 0);
                break;
            }
            case SCENE_ABOUT: {
                drawInfoScreen(g);
                break;
            }
            case SCENE_LEVEL_SELECT: {
                drawLevelSelect(g);
                drawSoftKeys(g, 0);
                repaint();
                break;
            }
            case SCENE_PAUSE: {
                g.drawString("\u6682\u505c", 88, 110, Graphics.TOP | Graphics.HCENTER);
                drawSoftKeys(g, 3);
                break;
            }
            case SCENE_HELP_TEXT: {
                drawHelpText(g);
                drawSoftKeys(g, 2);
                break;
            }
        }
    }
    
    /**
     * Drives the game: an endless loop that sleeps 60 ms and requests a repaint. An interrupted
     * sleep just moves on to the next repaint.
     */
    public void run()
 
    {
        while (true) {
            try {
                Thread.sleep(60L);
            }
            catch (InterruptedException ex) {}
            repaint();
        }
    }
    
    /**
     * Digits, both soft keys, '#' and raw code 8 are kept as raw key codes; everything else
     * becomes its game action. Raw 8 is equal to ACTION_FIRE, so it works as fire in the menus.
     */
    private int translateKey(int keyCode)
 
    {
        int key;
        if ((keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) || keyCode == KEY_LEFT_SOFT || keyCode == KEY_RIGHT_SOFT || keyCode == 8 || keyCode == KEY_POUND) {
            key = keyCode;
        }
        else {
            key = getGameAction(keyCode);
        }
        return key;
    }
    
    /**
     * Dispatches a key by scene. Nothing happens while inputEnabled is false, and keys in the
     * first two splash scenes are ignored.
     */
    public void keyPressed(int keyCode)
 
    {
        int key = translateKey(keyCode);
        if (inputEnabled) {
            switch (scene) {
                // Any key during the logo transition skips straight to the main menu and releases
                // the splash screen.
                case SCENE_TRANSITION: {
                    splash.gameLogo = null;
                    splash = null;
                    System.gc();
                    setScene(SCENE_MAIN_MENU);
                    break;
                }
                case SCENE_MAIN_MENU: {
                    // With saveState above 1 the menu has six entries, and entry 1 opens level
                    // select starting at stage 1.
                    if (saveState > 1) {
                        switch (key) {
                            case ACTION_UP: {
                                if (--menuCursor == -1) {
                                    menuCursor = 5;
                                    break;
                                }
                                break;
                            }
                            case ACTION_DOWN: {
                                if (++menuCursor == 6) {
                                    menuCursor = 0;
                                    break;
                                }
                                break;
                            }
                            case KEY_LEFT_SOFT:
                            case ACTION_FIRE: {
                                switch (menuCursor) {
                                    case 0: {
                                        // A new game resets the retry count to 3 and the score
                                        // to 0, and writes 1 to record 0, so earlier stage
                                        // progress is lost.
                                        Player.retries = 3;
                                        totalScore = 0;
                                        unlockedStage = 1;
                                        stage = 1;
                                        saveRecord(0, stage);
                                        loadLevel();
                                        scene = SCENE_GAME;
                                        repaint();
                                        break;
                                    }
                                    case 1: {
                                        listOffset = 1;
                                        setScene(SCENE_LEVEL_SELECT);
                                        break;
                                    }
                                    case 2: {
                                        setScene(SCENE_HELP_MENU);
                                        break;
                                    }
                                    case 3: {
                                        setScene(SCENE_HIGH_SCORES);
                                        break;
                                    }
                                    case 4: {
                                        setScene(SCENE_ABOUT);
                                        break;
                                    }
                                    case 5: {
                                        midlet.destroyApp(true);
                                        midlet.notifyDestroyed();
                                        break;
                                    }
                                }
                                
                                
                            }
                        }
                       
                        break;
                    }
                    // The five-entry menu has no level select, so its entries map to new game,
                    // help, scores, about and quit, one place earlier than in the six-entry menu.
                    switch (key) {
                        case ACTION_UP: {
                            if (--menuCursor == -1) {
                                menuCursor = 4;
                                break;
                            }
                            break;
                        }
                        case ACTION_DOWN: {
                            if (++menuCursor == 5) {
                                menuCursor = 0;
                                break;
                            }
                            break;
                        }
                        case KEY_LEFT_SOFT:
                        case ACTION_FIRE: {
                            switch (menuCursor) {
                                case 0: {
                                    Player.retries = 3;
                                    totalScore = 0;
                                    unlockedStage = 1;
                                    stage = 1;
                                    saveRecord(0, stage);
                                    loadLevel();
                                    scene = SCENE_GAME;
                                    repaint();
                                    break;
                                }
                                case 1: {
                                    setScene(SCENE_HELP_MENU);
                                    break;
                                }
                                case 2: {
                                    setScene(SCENE_HIGH_SCORES);
                                    break;
                                }
                                case 3: {
                                    setScene(SCENE_ABOUT);
                                    break;
                                }
                                case 4: {
                                    midlet.destroyApp(true);
                                    midlet.notifyDestroyed();
                                    break;
                                }
                            }
                          
                            break;
                        }
                    }
                  
                    break;
                }
                // Options entries: 0 resumes play, 1 opens help (remembering to return here), 2
                // goes to the main menu, 3 quits. The right soft key also resumes.
                case SCENE_OPTIONS: {
                    switch (key) {
                        case ACTION_UP: {
                            if (optionCursor == 0) {
                                optionCursor = 3;
                                break;
                            }
                            --optionCursor;
                            break;
                        }
                        case ACTION_DOWN: {
                            if (optionCursor == 3) {
                                optionCursor = 0;
                                break;
                            }
                            ++optionCursor;
                            break;
                        }
                        case KEY_LEFT_SOFT:
                        case ACTION_FIRE: {
                            switch (optionCursor) {
                                case 0: {
                                    scene = SCENE_GAME;
                                    repaint();
                                    break;
                                }
                                case 1: {
                                    fromOptions = true;
                                    setScene(SCENE_HELP_MENU);
                                    break;
                                }
                                case 2: {
                                    setScene(SCENE_MAIN_MENU);
                                    break;
                                }
                                case 3: {
                                    midlet.destroyApp(true);
                                    midlet.notifyDestroyed();
                                    break;
                                }
                            }
                           
                            break;
                        }
                        case KEY_RIGHT_SOFT: {
                            scene = SCENE_GAME;
                            repaint();
                            break;
                        }
                    }
                    
                    break;
                }
                case SCENE_GAME: {
                    // The menu backdrop image is released on any key during play; setScene and
                    // loadImageIfNull load it again when a menu needs it.
                    backdrop = null;
                    if (isTransitioning || isRestarting) {
                        break;
                    }
                    switch (key) {
                        case ACTION_LEFT:
                        case KEY_NUM4: {
                            // Left starts state 3 from states 1, 2, 9 or 10. In states 5 to 8 it
                            // instead records pendingMove 1 (right records 2), which keyReleased
                            // clears.
                            if (player.state == 1 || player.state == 2 || player.state == 9 || player.state == 10) {
                                player.state = 3;
                            }
                            else if (player.state == 5 || player.state == 7) {
                                player.pendingMove = 1;
                            }
                            else if (player.state == 6 || player.state == 8) {
                                player.pendingMove = 1;
                            }
                            repaint();
                            break;
                        }
                        case ACTION_RIGHT:
                        case KEY_NUM6: {
                            if (player.state == 1 || player.state == 2 || player.state == 9 || player.state == 10) {
                                player.state = 4;
                            }
                            else if (player.state == 6 || player.state == 8) {
                                player.pendingMove = 2;
                            }
                            else if (player.state == 5 || player.state == 7) {
                                player.pendingMove = 2;
                            }
                            repaint();
                            break;
                        }
                        // Key 0 maps state 1 to 13 and state 2 to 14; other states ignore it. Keys
                        // 5 and 9 below follow the same pattern with 9/10 and 11/12.
                        case KEY_NUM0: {
                            if (player.state == 1) {
                                player.state = 13;
                                break;
                            }
                            if (player.state == 2) {
                                player.state = 14;
                                break;
                            }
                            break;
                        }
                        // '1' starts state 7 and '3' starts state 8. Neither works from states 5
                        // or 6 or once jumpBlocked is set. If the cell under the player holds 20,
                        // that tile gets action 9 and the player a 4-frame delay.
                        case KEY_NUM1: {
                            if (player.state == 5 || player.state == 6 || jumpBlocked) {
                                break;
                            }
                            player.state = 7;
                            int[] gc = tileAt(player.posX, player.posY, 11, 15);
                            if (mapData[gc[1] + 2][gc[0]] == 20) {
                                tiles[(gc[1] + 1) * mapData[0][2] + gc[0]].action = 9;
                                player.delay = 4;
                                break;
                            }
                            break;
                        }
                        case KEY_NUM3: {
                            if (player.state == 5 || player.state == 6 || jumpBlocked) {
                                break;
                            }
                            player.state = 8;
                            int[] gc = tileAt(player.posX, player.posY, 11, 15);
                            if (mapData[gc[1] + 2][gc[0]] == 20) {
                                tiles[(gc[1] + 1) * mapData[0][2] + gc[0]].action = 9;
                                player.delay = 4;
                                break;
                            }
                            break;
                        }
                        case KEY_NUM5: {
                            if (player.state == 1) {
                                player.state = 9;
                                break;
                            }
                            if (player.state == 2) {
                                player.state = 10;
                                break;
                            }
                            break;
                        }
                        // Key 7 opens the map view, except in states 5 and 6, saving the camera so
                        // pressing 7 again restores it.
                        case KEY_NUM7: {
                            if (player.state != 5 && player.state != 6) {
                                savedScrollX = scrollX;
                                savedScrollY = scrollY;
                                scene = SCENE_SCROLL;
                            }
                            repaint();
                            break;
                        }
                        case KEY_NUM9: {
                            if (player.state == 1) {
                                player.state = 11;
                                break;
                            }
                            if (player.state == 2) {
                                player.state = 12;
                                break;
                            }
                            break;
                        }
                        // The left soft key pauses; in the pause scene the left soft key resumes.
                        // The right soft key opens the options list with its cursor on the first
                        // entry.
                        case KEY_LEFT_SOFT: {
                           
                            scene = SCENE_PAUSE;
                            repaint();
                            break;
                        }
                        case KEY_RIGHT_SOFT: {
                            optionCursor = 0;
                            setScene(SCENE_OPTIONS);
                            break;
                        }
                    }
                  
                    break;
                }
                // In the map view, direction keys set moveDirection and paint pans while it is
                // held. Key 7 restores the saved camera and returns to play.
                case SCENE_SCROLL: {
                    switch (key) {
                        case ACTION_UP:
                        case KEY_NUM2: {
                            moveDirection = SCROLL_UP;
                            repaint();
                            break;
                        }
                        case ACTION_DOWN:
                        case KEY_NUM8: {
                            moveDirection = SCROLL_DOWN;
                            repaint();
                            break;
                        }
                        case ACTION_LEFT:
                        case KEY_NUM4: {
                            moveDirection = SCROLL_LEFT;
                            repaint();
                            break;
                        }
                        case ACTION_RIGHT:
                        case KEY_NUM6: {
                            moveDirection = SCROLL_RIGHT;
                            repaint();
                            break;
                        }
                        case KEY_NUM7: {
                            scrollX = savedScrollX;
                            scrollY = savedScrollY;
                            scene = SCENE_GAME;
                            repaint();
                            break;
                        }
                        case KEY_LEFT_SOFT: {
                            setScene(SCENE_OPTIONS);
                            repaint();
                            break;
                        }
                        case KEY_RIGHT_SOFT: {
                            repaint();
                            break;
                        }
                    }
                    
                    break;
                }
                // Back from the score table returns to options or the main menu, depending on
                // fromOptions.
                case SCENE_HIGH_SCORES: {
                    switch (key) {
                        case KEY_RIGHT_SOFT: {
                            if (fromOptions) {
                                setScene(SCENE_OPTIONS);
                                break;
                            }
                            setScene(SCENE_MAIN_MENU);
                            break;
                        }
                    }
                  
                    break;
                }
                // The help cursor clamps at 0 and 2 rather than wrapping; choosing an entry opens
                // that page from its first line.
                case SCENE_HELP_MENU: {
                    switch (key) {
                        case ACTION_UP: {
                            if (helpCursor > 0) {
                                helpCursor--;
                                break;
                            }
                            break;
                        }
                        case ACTION_DOWN: {
                            if (helpCursor < 2) {
                                helpCursor++;
                                break;
                            }
                            break;
                        }
                        case KEY_LEFT_SOFT:
                        case ACTION_FIRE: {
                            helpPage = helpCursor;
                            setScene(SCENE_HELP_TEXT);
                            break;
                        }
                        case KEY_RIGHT_SOFT: {
                            if (fromOptions) {
                                setScene(SCENE_OPTIONS);
                                break;
                            }
                            setScene(SCENE_MAIN_MENU);
                            break;
                        }
                    }
                   
                    break;
                }
                // Up jumps back to the first line; down scrolls by one while more than six lines
                // remain.
                case SCENE_ABOUT: {
                    switch (key) {
                        case ACTION_UP: {
                            listOffset = 0;
                            break;
                        }
                        case ACTION_DOWN: {
                            if (listOffset < infoLines.length - 6) {
                                ++listOffset;
                                break;
                            }
                            break;
                        }
                        case KEY_RIGHT_SOFT: {
                            if (fromOptions) {
                                setScene(SCENE_OPTIONS);
                                break;
                            }
                            setScene(SCENE_MAIN_MENU);
                            break;
                        }
                    }
                   
                    break;
                }
                // Moves through stages 1..unlockedStage. Up stops at 1, and down past the last
                // unlocked stage wraps to 1; for example with unlockedStage 3, down from 3 gives
                // 1. Fire or the left soft key loads the chosen stage.
                case SCENE_LEVEL_SELECT: {
                    switch (key) {
                        case ACTION_UP: {
                            if (listOffset > 1) {
                                listOffset--;
                                break;
                            }
                            break;
                        }
                        case ACTION_DOWN: {
                            if (listOffset < unlockedStage) {
                                listOffset++;
                                break;
                            }
                            listOffset = 1;
                            break;
                        }
                        case ACTION_FIRE:
                        case KEY_LEFT_SOFT: {
                            stage = listOffset;
                            loadLevel();
                            scene = SCENE_GAME;
                            repaint();
                            break;
                        }
                        case KEY_RIGHT_SOFT: {
                            setScene(SCENE_MAIN_MENU);
                            break;
                        }
                    }
                  
                    break;
                }
                case SCENE_PAUSE: {
                    switch (key) {
                        case KEY_LEFT_SOFT: {
                            if (scene == SCENE_PAUSE) {
                                scene = SCENE_GAME;
                                repaint();
                                break;
                            }
                            break;
                        }
                    }
                    
                    break;
                }
                // Scrolls the help page one line at a time, keeping listOffset within 0..length -
                // 10 so the ten-line window stays filled.
                case SCENE_HELP_TEXT: {
                    switch (key) {
                        case ACTION_UP: {
                            if (listOffset > 0) {
                                listOffset--;
                                break;
                            }
                            break;
                        }
                        case ACTION_DOWN: {
                            if (listOffset < helpText[helpPage].length - 10) {
                                ++listOffset;
                                break;
                            }
                            break;
                        }
                        case KEY_RIGHT_SOFT: {
                            setScene(SCENE_HELP_MENU);
                            break;
                        }
                    }
                   
                    break;
                }
            }
          
        }
        
    }
    
    /**
     * Ends a walk when the direction key is released: state 3 returns to 1 and state 4 to 2, and
     * pendingMove is cleared. In the map view, releasing a direction key stops panning. A repaint
     * is requested for every release.
     */
    public void keyReleased(int keyCode)
 
    {
        int key = translateKey(keyCode);
        switch (scene) {
            case SCENE_GAME: {
                switch (key) {
                    case ACTION_LEFT:
                    case KEY_NUM4: {
                        if (player.state == 3) {
                            player.state = 1;
                        }
                        player.pendingMove = 0;
                        break;
                    }
                    case ACTION_RIGHT:
                    case KEY_NUM6: {
                        if (player.state == 4) {
                            player.state = 2;
                        }
                        player.pendingMove = 0;
                        break;
                    }
                }
                
                break;
            }
            case SCENE_PAN_RIGHT: {
                switch (key) {
                    case ACTION_LEFT:
                    case KEY_NUM4: {
                        if (player.state == 3) {
                            player.state = 1;
                            break;
                        }
                        break;
                    }
                }
               
                break;
            }
            case SCENE_PAN_LEFT: {
                switch (key) {
                    case ACTION_RIGHT:
                    case KEY_NUM6: {
                        if (player.state == 4) {
                            player.state = 2;
                            break;
                        }
                        break;
                    }
                }
               
                break;
            }
            case SCENE_SCROLL: {
                switch (key) {
                    case ACTION_UP:
                    case ACTION_LEFT:
                    case ACTION_RIGHT:
                    case ACTION_DOWN:
                    case KEY_NUM2:
                    case KEY_NUM4:
                    case KEY_NUM6:
                    case KEY_NUM8: {
                        moveDirection = SCROLL_NONE;
                        break;
                    }
                }
               
                break;
            }
        }
       
        repaint();
    }
    
    /**
     * Lazily loads the images each scene needs and resets per-scene cursors. fromOptions is cleared
     * on the main menu, so Back from info screens returns to the menu unless they were opened from
     * the in-game options.
     */
    public void setScene(byte sceneId)
 
    {
        // Keys are ignored while the scene's images are being loaded.
        inputEnabled = false;
        scene = sceneId;
        switch (scene) {
            case SCENE_MAIN_MENU: {
                backdrop = loadImageIfNull(backdrop, "bg");
                softKeyImage = loadImageIfNull(softKeyImage, "softkey");
                menuImage = loadImageIfNull(menuImage, "mainMenu");
                fromOptions = false;
                break;
            }
            case SCENE_OPTIONS: {
                softKeyImage = loadImageIfNull(softKeyImage, "softkey");
                backdrop = loadImageIfNull(backdrop, "bg");
                break;
            }
           
            case SCENE_HELP_MENU: {
                listOffset = 0;
                break;
            }
            case SCENE_ABOUT: {
                listOffset = 0;
                break;
            }
            case SCENE_HELP_TEXT: {
                listOffset = 0;
                break;
            }
        }
       
        inputEnabled = true;
    }
    
    /**
     * Draws str in the small font with a 1-px shadow at all eight neighbouring offsets in
     * shadowColor, then the text itself in color on top.
     */
    void drawShadowText(Graphics g, String str, int x, int y, int color, int shadowColor, int anchor)
 
    {
        g.setFont(font);
        g.setColor(shadowColor);
        g.drawString(str, x + 1, y, anchor);
        g.drawString(str, x - 1, y, anchor);
        g.drawString(str, x, y + 1, anchor);
        g.drawString(str, x, y - 1, anchor);
        g.drawString(str, x + 1, y + 1, anchor);
        g.drawString(str, x - 1, y - 1, anchor);
        g.drawString(str, x + 1, y - 1, anchor);
        g.drawString(str, x - 1, y + 1, anchor);
        g.setColor(color);
        g.drawString(str, x, y, anchor);
    }
    
    /**
     * Returns img unchanged when already loaded; otherwise tries /images/<name>.png and returns
     * null if that fails. Callers store the result back into their field, so each image is loaded
     * at most once while it stays set.
     */
    Image loadImageIfNull(Image img, String name)
 
    {
        if (img == null) {
            try {
                img = Image.createImage("/images/" + name + ".png");
            }
            catch (IOException ex) {}
        }
        return img;
    }
    
    /**
     * Skips drawing when the image failed to load or was released.
     */
    void drawImageIfLoaded(Graphics g, Image img, int x, int y, int anchor)
 
    {
        if (img != null) {
            g.drawImage(img, x, y, anchor);
        }
    }
    
    /**
     * Each menu entry is a 49 by 12 piece of menuImage, taken from row i * 13, with x 0 for the
     * highlighted entry and 49 otherwise, placed every 23 px from y 44.
     */
    void drawMainMenu(Graphics g)
 
    {
        System.out.println("retGage:" + saveState);
        if (saveState > 1) {
            drawImageIfLoaded(g, backdrop, 0, 0, Graphics.TOP | Graphics.LEFT);
            for (int i = 0; i < 6; ++i) {
                drawClippedImage(g, 64, 44 + i * 23, menuImage, (i == menuCursor) ? 0 : 49, i * 13, 49, 12);
            }
            return;
        }
        drawImageIfLoaded(g, backdrop, 0, 0, Graphics.TOP | Graphics.LEFT);
        int row = 0;
        for (int i = 0; i < 6; ++i) {
            if (i != 1) {
                // In the five-entry menu, image row 1 (level select) is skipped and the remaining
                // rows move up. Cursor position 1 therefore shows image row 2 at screen y 44 + 23
                // = 67.
                drawClippedImage(g, 64, 44 + row * 23, menuImage, (row == menuCursor) ? 0 : 49, i * 13, 49, 12);
                ++row;
            }
        }
    }
    
    /**
     * Lists GameConstants.menuItems 25 px apart from y 36, in 0x660000 with a white shadow; the
     * entry under optionCursor is drawn in 0xFF0000.
     */
    void drawOptionsMenu(Graphics g)
 
    {
        drawImageIfLoaded(g, backdrop, 0, 0, Graphics.TOP | Graphics.LEFT);
        for (int i = 0; i < GameConstants.menuItems.length; ++i) {
            textColor = 6684672;
            if (i == optionCursor) {
                textColor = 16711680;
            }
            drawShadowText(g, GameConstants.menuItems[i], 88, 36 + 25 * i, textColor, 16777215, Graphics.TOP | Graphics.HCENTER);
        }
    }
    
    /**
     * Three 76 by 24 buttons from the broad image, 28 px apart from y 58. The selected one uses
     * the lower half (source y 24), and each label sits 6 px below its button's top.
     */
    void drawHelpMenu(Graphics g)
 
    {
        drawImageIfLoaded(g, backdrop, 0, 0, Graphics.TOP | Graphics.LEFT);
        if (broadImage == null) {
            broadImage = loadImageIfNull(broadImage, "broad");
        }
        for (int i = 0; i < 3; ++i) {
            if (i == helpCursor) {
                drawClippedImage(g, 50, 58 + 28 * i, broadImage, 0, 24, 76, 24);
            }
            else {
                drawClippedImage(g, 50, 58 + 28 * i, broadImage, 0, 0, 76, 24);
            }
        }
        g.setColor(16777164);
        g.setFont(font);
        g.drawString("\u6e38\u620f\u4ecb\u7ecd", 88, 64, Graphics.TOP | Graphics.HCENTER);
        g.drawString("\u64cd\u4f5c\u65b9\u6cd5", 88, 92, Graphics.TOP | Graphics.HCENTER);
        g.drawString("\u6309\u952e\u4fe1\u606f", 88, 120, Graphics.TOP | Graphics.HCENTER);
    }
    
    /**
     * Fills the screen and draws up to ten lines of the current page, 17 px apart from y 15,
     * starting at listOffset.
     */
    void drawHelpText(Graphics g)
 
    {
        g.setColor(1193046);
        g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        g.setColor(16776960);
        for (int row = listOffset; row < listOffset + 10 && row < helpText[helpPage].length; ++row) {
            g.drawString(helpText[helpPage][row], 8, 15 + (row - listOffset) * 17, Graphics.TOP | Graphics.LEFT);
        }
    }
    
    /**
     * Mode 0 draws both soft-key labels from the top strip of softKeyImage, mode 1 only the left
     * one and mode 2 only the right one. Mode 3 uses the second strip (source y 14) with the two
     * halves swapped between the screen corners.
     */
    void drawSoftKeys(Graphics g, int mode)
 
    {
        if (mode == 0) {
            drawClippedImage(g, 2, 205, softKeyImage, 0, 0, 26, 13);
            drawClippedImage(g, 146, 205, softKeyImage, 26, 0, 26, 13);
        }
        if (mode == 1) {
            drawClippedImage(g, 2, 205, softKeyImage, 0, 0, 26, 13);
        }
        if (mode == 2) {
            drawClippedImage(g, 146, 205, softKeyImage, 26, 0, 26, 13);
        }
        if (mode == 3) {
            drawClippedImage(g, 146, 205, softKeyImage, 0, 14, 26, 13);
            drawClippedImage(g, 2, 205, softKeyImage, 26, 14, 26, 13);
        }
    }
    
    /**
     * Fills the screen and draws up to six info lines, centred and 16 px apart from y 36, with the
     * right soft-key label.
     */
    void drawInfoScreen(Graphics g)
 
    {
        g.setColor(43520);
        g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        g.setFont(font);
        g.setColor(16776960);
        for (byte index = listOffset; index < listOffset + 6 && index < infoLines.length; ++index) {
            g.drawString(infoLines[index], 88, 36 + (index - listOffset) * 16, Graphics.TOP | Graphics.HCENTER);
        }
        drawSoftKeys(g, 2);
    }
    
    /**
     * One line per unlocked stage, 16 px apart from y 41; the stage equal to listOffset is drawn
     * in a brighter colour.
     */
    void drawLevelSelect(Graphics g)
 
    {
        g.setColor(8392960);
        g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        g.setFont(font);
        for (byte level = 1; level < unlockedStage + 1; ++level) {
            g.setColor(26112);
            if (level == listOffset) {
                g.setColor(524032);
            }
            g.drawString("\u7b2c" + level + "\u5173", 88, 36 + 5 + (level - 1) * 16, Graphics.TOP | Graphics.HCENTER);
        }
    }
    
    /**
     * Record 0 gets the larger of the current and the furthest stage, so replaying an early stage
     * does not lower it. Record 1 gets the retry count, then the score table is updated.
     */
    void saveProgress()
 
    {
        saveRecord(0, Math.max(stage, unlockedStage));
        saveRecord(1, Player.retries);
        updateScores();
    }
    
    /**
     * Keeps records 2, 3 and 4 as the three best scores in descending order by inserting
     * totalScore where it fits. With 50, 40, 30 stored, a score of 45 gives 50, 45, 40 and a score
     * of 60 gives 60, 50, 40. All comparisons are strict, so a score equal to a stored one (40
     * here) is not inserted. After the first branch runs, the later conditions fail, so one call
     * never inserts twice.
     */
    void updateScores()
 
    {
        int oldFirst;
        int oldSecond;
        if (loadRecord(2) < totalScore) {
            oldFirst = loadRecord(2);
            saveRecord(2, totalScore);
            oldSecond = loadRecord(3);
            saveRecord(3, oldFirst);
            saveRecord(4, oldSecond);
        }
        if (loadRecord(2) > totalScore && loadRecord(3) < totalScore) {
            oldSecond = loadRecord(3);
            saveRecord(3, totalScore);
            saveRecord(4, oldSecond);
        }
        if (loadRecord(3) > totalScore && loadRecord(4) < totalScore) {
            saveRecord(4, totalScore);
        }
    }
    
    /**
     * Reads records 2 to 4 for the three ranked lines and shows any non-positive value as 0.
     */
    void drawHighScores(Graphics g)
 
    {
        drawImageIfLoaded(g, backdrop, 0, 0, Graphics.TOP | Graphics.LEFT);
        drawSoftKeys(g, 2);
        int[] scores = new int[3];
        for (int i = 2; i < 5; ++i) {
            if (loadRecord(i) > 0) {
                scores[i - 2] = loadRecord(i);
            }
            else {
                scores[i - 2] = 0;
            }
        }
        g.setColor(1193046);
        for (int i = 0; i < 3; ++i) {
            g.drawString("\u7b2c" + (i + 1) + "\u540d:" + scores[i], 58, 55 + i * 20, Graphics.TOP | Graphics.LEFT);
        }
    }
    
    /**
     * Each call creates a new SaveData, sets one slot, saves it and then hints the garbage
     * collector, so every record is written by its own save.
     */
    void saveRecord(int index, int value)
 
    {
        SaveData saveData = new SaveData();
        saveData.setInt(index, value);
        saveData.save();
        System.gc();
    }
    
    /**
     * Each call creates a new SaveData and returns slot index of its intValues. Callers that test
     * a record and then read it again create two instances.
     */
    int loadRecord(int index)
 
    {
        SaveData saveData = new SaveData();
        int value = saveData.intValues[index];
        System.gc();
        return value;
    }
    
    protected void showNotify()
 
    {
    }
    
    /**
     * When the canvas is hidden during play, the game is switched to the pause scene, and the left
     * soft key resumes it.
     */
    protected void hideNotify()
 
    {
        if (scene == SCENE_GAME) {
            scene = SCENE_PAUSE;
        }
    }
}
