/*
 * Runs a side-scrolling brawler on one full-screen canvas. A single thread in run() applies the
 * last key, executes one stage-script line, steps the logic for the current state byte and
 * repaints synchronously, then updates actors and resolves hits. Nearly all game data is static
 * and shared: the actor array with the player in slot 0, camera offsets, two tile layers and flags
 * parsed from a binary stage file, image caches and sound players. Script text lines, dispatched
 * on their first character, build stages, spawn actors, show text and move the camera. Volume,
 * scores and key bindings persist as three records in one record store.
 */
package game;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.rms.RecordStore;

public final class GameCanvas2 extends GameCanvas implements Runnable {
    /**
     * Index 0 is wrapped and scrolled on state 105 and index 1 on state 106, both opened from the
     * title menu. Each is cut to screenWidth - 40 pixels by wrapText, and the leading newline of
     * each gives an empty first line.
     */
    static final String[] introText = { "\n吞食天地2之赤壁之战\n\n东汉末年，曹操挟天子以令诸侯，占据了北方大部分地区，统治中原近400年的汉王朝摇摇欲坠。汉室宗亲刘备为匡扶汉室，集合张飞，关羽，赵云等诸位虎将，在赤壁与曹军展开了激烈的决战。\n\n导航键/2，4，6，8键：角色移动\n确定键/5键：攻击\n1，3键：跳跃\n#键：必杀技（耗费生命）\n依次输入：下，上，攻击键：冲拳\n\n", "\n吞食天地2之赤壁之战\n\n版本号： 1.0 \n\n示例工作室\nExampleSoft制作\n\n公司网址：\nwww.studio.example\n\n\n" };
    /**
     * Nine title entries. menuIndex wraps over 0..8 on state 101, paint shows only the selected
     * label, and handleKey case 101 maps each index to its action, with index 8 ending the
     * program.
     */
    static final String[] menuItems = { "开始游戏", "游戏论坛", "更多游戏", "设置音量", "设置按键", "排行榜", "游戏帮助", "游戏关于", "退出游戏" };
    /**
     * Three pause entries for state 18: index 0 resumes play, 1 opens the volume screen with
     * prevState 18, and 2 calls returnToTitle.
     */
    static final String[] pauseItems = { "返回游戏", "设置音量", "返回主界面" };
    /**
     * Index 0 is shown on the loading screen while loadTotal is 3 or less; index 1 sits above the
     * percentage bar otherwise.
     */
    static final String[] loadingTexts = { "正在处理数据...", "读取游戏..." };
    /**
     * Screen code read by run, handleKey and paint. Codes used here: -1 stops the loop, 11 play,
     * 13 loading or text page, 14 script dialog, 18 pause, 91 volume, 92 key setup, 95 link page,
     * 100 splash, 101 title, 102 game over, 103 and 109 text scrolling over a picture, 105 and 106
     * scrolling menu text, 107 and 108 high scores, 110 stage tally.
     */
    static byte state;
    /**
     * State to go back to when the volume screen (91) or a script dialog (14) closes; it is set
     * just before either of those states is entered.
     */
    byte prevState;
    static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * Target milliseconds per frame in run(). It is 80 normally and becomes 180 when a boss falls,
     * which slows every later frame until initStage sets it back to 80.
     */
    public static int frameDelay;
    /**
     * Archive that most loads go through. It is replaced several times: the splash archive from
     * the constructor, the panel archive in showTitleMenu, each stage archive in switchStage, and
     * the splash archive again in returnToTitle.
     */
    static ResourceArchive mainPak;
    /**
     * Fallback archive opened on splash tick 3. The image caches, spawnActor and loadScript turn
     * to it when mainPak lacks an entry.
     */
    static ResourceArchive bonusPak;
    static ResourceArchive gamePak;
    /**
     * Canvas size read once in the constructor; heights under 200 are replaced by 208.
     */
    public static int screenWidth;
    public static int screenHeight;
    /**
     * Camera-follow band in screen pixels: leftX = screenWidth / 2 - 16 and rightX = leftX + 10,
     * so a 176-wide screen gives 72 and 82. canMoveLeft, canMoveRight and followCamera keep the
     * player inside it, and chooseBehavior uses it to pick enemy approach paths.
     */
    public static int leftX;
    public static int rightX;
    static Random rng;
    static Image splashImg;
    static Image panelImg;
    static Image headImg;
    static Image goImg;
    static Image mainBgImg;
    static Image eftImg;
    static Image goodsImg;
    static Image hknImg;
    static Image fireImg;
    static Image boxImg;
    static Image dtImg;
    static Image wImg;
    static Image bnImg;
    static Image soundImg;
    static Image sound2Img;
    static Image overImg;
    static Image waterImg;
    static Image[] guardImgs;
    static Image bigHeadImg;
    static Image barImg;
    static Image numImg;
    static Image bloodImg;
    static Image flashImg;
    static Image adImg;
    static boolean dialogFlag;
    /**
     * Record 1 of the store: a single byte holding volume.
     */
    static byte[] settingBytes;
    /**
     * Record 2 of the store: ten scores, four bytes each, most significant byte first.
     */
    static byte[] scoreBytes;
    /**
     * Ten best scores in descending order, kept in step with scoreBytes by the constructor and by
     * showScoreBoard.
     */
    static long[] highScores;
    /**
     * Counts play frames in state 11 only. Masks of it time events: every 128th frame may spawn
     * reinforcements, the low four bits drive the GO arrow flash, and the lowest bit blinks the
     * bars of defeated enemies.
     */
    static int frameCounter;
    /**
     * When set, the next play frame refills hp to maxHp, grants 20 frames of invincibility and
     * makes the player visible again; showNotify also checks it.
     */
    static boolean restartPending;
    /**
     * HUD copy of the player's hp, 100 at start; paint lowers it toward the real value and addHp
     * sets it directly.
     */
    static int hpDisplay;
    /**
     * Number of script lines counted as loading work and used as the progress denominator on state
     * 13: the index of the first line starting with '4' or 'I', or the whole script when none
     * does. It is 0 while no script is loading.
     */
    public int loadTotal;
    Image stageImg;
    /**
     * Raw bytes of the current stage file. They are kept after initStage because isWalkable and
     * canScrollDir read cell signs and zero bytes straight from them.
     */
    static byte[] stageBytes;
    /**
     * Read from /x.act in enterGame. Its first two bytes give the number of entries in actNames
     * and actScripts, which parseTable fills from /x.acs.
     */
    public static byte[] actBytes;
    public static String[] actNames;
    public static String[] actScripts;
    /**
     * The player actor, also stored in actors[0] by initStage; null on the title screen after
     * returnToTitle.
     */
    static GameActor player;
    /**
     * Active actors, 100 slots, with the player at index 0 and enemies, items and obstacles after
     * it in spawn order. Loops that treat only enemies start at 1, and removals shift later
     * entries down.
     */
    static GameActor[] actors;
    /**
     * Used slots in actors; initStage sets it to 1 and spawnActor raises it. Reinforcements spawn
     * only while it is under 95, which leaves room for both new actors.
     */
    static int actorCount;
    /**
     * Camera offsets added to world coordinates to get screen coordinates, so they are zero or
     * negative: -cameraX is the world x at the left screen edge. placePlayer clamps them to the
     * map.
     */
    static int cameraX;
    static int cameraY;
    /**
     * Path of the script being run. A few stage paths are compared by name to switch on special
     * cases: no reinforcements on /4.s, containers slid down on /3-2.s, extra foreground tiles on
     * /3-1.s.
     */
    static String currentFile;
    /**
     * Script to load when flushPendingText next runs, which run() does after the tally is
     * dismissed.
     */
    static String pendingFile;
    /**
     * Parallel arrays from the stage file: a script name and the cell index that starts it.
     * stepPlayer nulls a name once it fires, together with every other cell carrying the same
     * name.
     */
    String[] triggerNames;
    int[] triggerCells;
    /**
     * Map size in 16-pixel tiles, from the first two stage bytes.
     */
    static int mapCols;
    static int mapRows;
    /**
     * Tile size from bytes 3 and 4 of the stage file. It sets the clip of each tile drawn, while
     * positions in the map code are always multiples of 16.
     */
    int tileW;
    int tileH;
    /**
     * Number of entries in imgNames and imgCache; reset by clearActors.
     */
    static byte imgCount;
    /**
     * Count of entries in imgKeys and imgCache2 used by getCachedPalettedImage; reset by
     * clearActors.
     */
    static byte bgmKind;
    /**
     * Capacity of the name-keyed image caches and of the stage overlay tables, so each holds at
     * most 20 entries per stage.
     */
    static byte imgCapacity;
    static byte imgCapacity2;
    static String[] imgNames;
    static String[] imgKeys;
    static Image[] imgCache;
    static Image[] imgCache2;
    static String[] stageImgNames;
    /**
     * Offset of the next byte readByte returns from stageBytes; initStage resets it and reads the
     * whole file in order.
     */
    int readPos;
    /**
     * Frame count used for animation phases, enemy timing and the splash steps; run() leaves it
     * unchanged while paused in state 18, so blinking and AI phases freeze.
     */
    static int tick;
    String currentStage = null;
    /**
     * Cell index under the player at the last step; a trigger fires only when stepPlayer finds a
     * different cell.
     */
    int lastTile;
    /**
     * Archive path opened by switchStage. Equal paths skip the reload; returnToTitle sets it to a
     * single space so the next switchStage always reloads.
     */
    String stageName = new String(" ");
    /**
     * Seed given to each spawned actor, counting up from 1 after initStage. removeActor and
     * findActorIndex find actors by this value, and damageActors uses it to skip the attacker.
     */
    int actorSeq;
    /**
     * Time of the previous attack press; a gap of more than 800 ms clears both combo flags.
     */
    static long lastTapTime;
    /**
     * Number of overlay images added by 'W' script lines for this stage; all are considered for
     * drawing each play frame.
     */
    int bgCount = 0;
    static Image[] stageImgs;
    static int[] stageImgX;
    static int[] stageImgY;
    /**
     * Pause menu built by showMenu and drawn over the play screen while not null.
     */
    Dialog dialog;
    /**
     * Script text box built by showDialog for state 14.
     */
    Dialog menuDialog;
    static String[] creditTexts;
    /**
     * On the state 13 screen, true shows the blinking press-to-start prompt instead of the
     * progress bar.
     */
    boolean waitingKey = true;
    /**
     * Index of the next line processLoadLines runs; also the numerator of the loading percentage.
     */
    private static int loadedCount;
    private static Vector loadLines;
    /**
     * Named integers defined by '7' script lines; parseFieldInt looks field text up here first,
     * ignoring case.
     */
    public static Vector menuEntries;
    /**
     * Script gate read by processLoadLines and stepPlayer. 3 runs one line per frame, 4 pauses
     * while something is loading, shown or walking, and 5 means the script has run out, which is
     * the only phase in which map triggers fire.
     */
    public static int loadPhase;
    String stageFile;
    /**
     * Frames of blinking invincibility left after a restart.
     */
    public static int invincibleTimer;
    /**
     * False once the player has died, so checkPlayerHit ignores further hits; it becomes true
     * again on the first play frame with hp above 0 and no invincibility left.
     */
    public static boolean vulnerable;
    /**
     * Count of SpriteSet entries cached by getCrdData.
     */
    static byte dataCount;
    static String[] dataNames;
    static SpriteSet[] dataCache;
    public boolean running = true;
    /**
     * Map tile at the top-left of the view, the camera offset negated and shifted right by 4;
     * drawScrollMap and paint update it.
     */
    static int mapViewX;
    static int mapViewY;
    /**
     * Scratch tile value shared by the map drawing loops.
     */
    static int tileTemp;
    /**
     * Tiles per row in the stage tile sheet: tile value t (1-based) lives at column (t - 1) %
     * tilesPerRow and row (t - 1) / tilesPerRow.
     */
    static int tilesPerRow;
    /**
     * Two tile layers indexed [column][row], holding 1-based sheet indexes with 0 for empty. Both
     * go into the map buffer, and layer B of view rows 5 to 7 is drawn again after the actors, so
     * those tiles cover them.
     */
    static byte[][] tileA;
    static byte[][] tileB;
    /**
     * Per-cell draw transforms for drawRegionSpec: bits 0 to 2 for layer A and the bits from 3 up
     * for layer B.
     */
    static byte[][] tileFlags;
    /**
     * Off-screen image one tile wider and taller than the view, used as a ring of tiles that
     * drawScrollMap patches as the camera moves and drawMapLayer copies to the screen.
     */
    Image mapBuffer;
    int wrapX;
    int wrapY;
    int wrapXPart;
    int wrapYPart;
    int wrapColIdx;
    int wrapRowIdx;
    int drawX;
    int drawY;
    int srcX;
    int srcY;
    int mapBufX;
    int mapBufY;
    /**
     * Tile origin the buffer content matches; drawScrollMap compares it with the camera to count
     * the columns and rows to redraw.
     */
    int lastMapX;
    int lastMapY;
    /**
     * View size of the buffer in tiles: screenWidth / 16 columns and 8 rows, each with one spare
     * so partly visible tiles fit.
     */
    int mapColsBuf;
    int mapRowsBuf;
    int wrapCount;
    int shiftX;
    int shiftY;
    /**
     * Pixel origin of each sheet tile, indexed by tile value - 1, so the incremental buffer loops
     * avoid a divide per tile.
     */
    public int[] tileX;
    public int[] tileY;
    /**
     * Forces drawScrollMap to rebuild the whole buffer; set when a stage loads.
     */
    public boolean mapDirty = true;
    /**
     * For each buffer column or row slot, the view-relative column or row it now holds. Scrolling
     * rotates these values instead of moving pixels.
     */
    public int[] colWrap;
    public int[] rowWrap;
    /**
     * Buffer slot where the view's first column and row start; drawMapLayer splits its copy there.
     */
    int mapTileCols;
    int mapTileRows;
    Graphics bufGraphics;
    /**
     * Scroll gates added by 'X' lines: stageLimitX holds each gate's world x, stageOpen is false
     * while that gate blocks, stageIndex counts the gates, and stageStep picks the gate
     * canScrollRight and canScrollLeft check.
     */
    public static boolean[] stageOpen;
    /**
     * Per gate, the enemies spawned at or left of that gate's tile column.
     */
    public static int[] stageCounts;
    private int[] stageLimitX = new int[10];
    public static int stageIndex;
    /**
     * Counted into the tally at 200 points each; reset along with the gates.
     */
    public static int bonusCount;
    public static int stageStep;
    /**
     * Music and effect players created on splash tick 4. hideNotify releases the two music
     * players, and showNotify, the volume screen and returnToTitle create them again.
     */
    private static SoundPlayer mainMusic;
    private static SoundPlayer stageMusic;
    public static SoundPlayer battleMusic;
    private static SoundPlayer sfxAttack;
    private static SoundPlayer sfxHeavyHit;
    private static SoundPlayer sfxBox;
    private static SoundPlayer sfxBite;
    private static SoundPlayer sfxDeath;
    private static SoundPlayer sfxGo;
    private static SoundPlayer sfxThunder;
    private static SoundPlayer sfxJump;
    private static SoundPlayer sfxClash;
    private static SoundPlayer sfxPick;
    /**
     * Timing for the down, up, attack dash: a down press stores pressEnd, an up press within 500
     * ms of it stores pressStart, and an attack within 500 ms of pressStart starts state 9. Any
     * attack press clears both.
     */
    long pressStart;
    long pressEnd;
    /**
     * Set by paint when a living mode 1 actor is drawn; it enables reinforcements and the boss
     * bar. initStage clears it.
     */
    static boolean bossVisible;
    /**
     * GO arrow flashes left; paint lowers it once per 16-frame cycle.
     */
    static int flashTimer;
    /**
     * Top y of the scrolling text on states 103 and 109; it starts at 200 and moves up 2 per
     * frame.
     */
    private static int creditY;
    /**
     * Selection on the title menu (0..8) and on the pause menu (0..2); showMenu and resetCounters
     * reset it to 0.
     */
    public static int menuIndex;
    public static int helpIndex;
    private String[] creditLines;
    /**
     * Top y of the scrolling help or about text; it wraps back to screenHeight - 30 after the last
     * line leaves the top.
     */
    private static int menuScrollY;
    /**
     * Running score. scoreShown trails it during the tally, counting up 100 per frame, and a
     * confirm press makes it jump to score.
     */
    private static long score;
    private static long scoreShown;
    /**
     * Scripted walk to walkX, walkY started by a '\' line. While it is set, run() steers the
     * player and enemy logic stops.
     */
    public static boolean walkToX;
    private static int walkX;
    private static int walkY;
    /**
     * Scripted vertical pan started by an 'e' line; run() moves the camera until the top of the
     * view reaches row walkTargetY.
     */
    public static boolean bossWalk;
    public static int walkTargetX;
    public static int walkTargetY;
    /**
     * Boss bar data copied in paint from the drawn mode 1 actor: displayed hp, maximum hp and
     * portrait index. hpTemp is also the max-hp term of the tally bonus.
     */
    private static int hpCur;
    private static int hpTemp;
    private static int nextKind;
    private static int topRow;
    /**
     * Five bar colours; drawEnemyBar picks one per 100 hp of an enemy, and index 0 is also the
     * colour of the player and trio bars.
     */
    private static final int[] colorPalette;
    /**
     * Sound requests set during a frame and played by playQueuedSfx after the logic step; at most
     * one sounds per frame.
     */
    public static boolean hitSfx;
    public static boolean heavyHitSfx;
    public static boolean biteSfx;
    public static boolean deathSfx;
    public static boolean boxSfx;
    public static boolean goSfx;
    public static boolean thunderSfx;
    public static boolean jumpSfx;
    public static boolean clashSfx;
    public static boolean pickSfx;
    /**
     * Set when an attack in state 6 or 7 lands; the next attack press within 800 ms then chains to
     * state 7 or 8.
     */
    public static boolean combo1;
    public static boolean combo2;
    /**
     * Volume in steps of 3 from the default 51, moved only between 9 and 99 by the volume screen;
     * 10 or less counts as muted for music and effects.
     */
    static byte volume;
    /**
     * Hp cost of the special move, charged to the player by hitEnemies on the first enemy it hits,
     * then cleared.
     */
    static int pendingDamage;
    /**
     * Set when a mode 1 boss, or the last of the three portrait 9 actors, drops to 0 hp. Enemies
     * then walk away and checkPlayerHit stops dealing damage.
     */
    public static boolean bossDefeated;
    /**
     * Set by the second confirm press on the tally; run() then loads pendingFile and clears the
     * flag.
     */
    private boolean scoreReset;
    /**
     * Frames left of the lives digit blinking; paint decrements it only when it tests it.
     */
    static int blinkCounter;
    /**
     * Actor seeds queued for removal, applied by run() after the logic step, at most 10 per frame.
     */
    public static int pendingRemoves;
    public static int[] pendingRemoveIds;
    /**
     * Height of the map area in pixels; the map starts below the hudHeight-pixel top bar.
     */
    int viewHeight = 128;
    int hudHeight = 45;
    /**
     * Direction flags held when the last jump began.
     */
    static boolean lastRightHeld;
    static boolean lastLeftHeld;
    /**
     * Absolute code of the latest key press, handled by run() on the next frame.
     */
    public static int lastKeyCode;
    // A key released before run() handled its press; run() releases it at the end of that frame.
    private int releasedKey;
    /**
     * Set when a player attack lands while the player is in any state but 21.
     */
    static boolean hitThisFrame;
    /**
     * Enemy the player is holding, set by grabEnemy and driven together with the player through
     * states 13 to 22.
     */
    static GameActor partnerActor;
    /**
     * Frames of screen shake left; each play frame with shake left draws the map and actors 4
     * pixels lower.
     */
    static int shakeTimer;
    static long holdStart;
    static long comboTime;
    /**
     * Set when a combo step (22) starts; a repeat press waits until it is false again. comboCount
     * counts repeats and comboTime holds the last press.
     */
    static boolean partnerBusy;
    static int comboCount;
    String paletteFile;
    /**
     * Held-item images for drop types 14..18, loaded by spawnActor and kept through initStage
     * while the player carries an item.
     */
    static Image[] actorEffectImgs;
    /**
     * Living enemies that ran their AI this frame; 3 or fewer allows reinforcements.
     */
    int awakeEnemies;
    /**
     * Actor types for reinforcements, set by a 'b' line; tick % 3 picks which pair spawns.
     */
    int[] reinforcementKinds = new int[3];
    /**
     * Until set, mode 8 actors stay inactive even on screen.
     */
    static boolean bossAlive;
    /**
     * Set by a 'd' line and cleared by an 'f' line; paint shows a loading label instead of key
     * hints while it is set.
     */
    boolean loadingShown;
    static boolean waterShown;
    /**
     * Player's y inside the map view at the last chooseBehavior call; one value shared by all
     * enemies.
     */
    int targetDy;
    /**
     * On the key setup screen, true while the selected action waits for a new key.
     */
    boolean keyConfigMode;
    int keyConfigIndex;
    /**
     * Which key hint shows at the bottom during play: 3 attack, 2 jump, 1 special, 0 none. Each
     * step advances only when the hinted key is pressed.
     */
    int hintLevel;
    /**
     * Extra drawing offset for the map and actors; mapOffsetY is 4 during a shake.
     */
    static int mapOffsetX;
    static int mapOffsetY;
    /**
     * Wrapped lines shown on the loading and text page or by the scrolling text states.
     */
    String[] textLines;

    static {
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
        GameCanvas2.rng = new Random();
        // Defaults used until the record store is read: one settings byte and 40 score bytes for
        // ten four-byte scores.
        GameCanvas2.settingBytes = new byte[1];
        GameCanvas2.scoreBytes = new byte[40];
        GameCanvas2.highScores = new long[10];
        GameCanvas2.restartPending = false;
        GameCanvas2.hpDisplay = 100;
        // Fixed pool of 100 actor slots, replaced whole by clearActors.
        GameCanvas2.actors = new GameActor[100];
        GameCanvas2.imgCapacity = 20;
        GameCanvas2.imgCapacity2 = 20;
        GameCanvas2.imgNames = new String[GameCanvas2.imgCapacity];
        GameCanvas2.imgKeys = new String[GameCanvas2.imgCapacity];
        GameCanvas2.imgCache = new Image[GameCanvas2.imgCapacity];
        GameCanvas2.imgCache2 = new Image[GameCanvas2.imgCapacity];
        GameCanvas2.stageImgNames = new String[GameCanvas2.imgCapacity2];
        GameCanvas2.stageImgs = new Image[GameCanvas2.imgCapacity2];
        GameCanvas2.stageImgX = new int[GameCanvas2.imgCapacity2];
        GameCanvas2.stageImgY = new int[GameCanvas2.imgCapacity2];
        GameCanvas2.invincibleTimer = 0;
        GameCanvas2.vulnerable = true;
        GameCanvas2.dataNames = new String[20];
        GameCanvas2.dataCache = new SpriteSet[20];
        GameCanvas2.stageOpen = new boolean[10];
        GameCanvas2.stageCounts = new int[10];
        GameCanvas2.mainMusic = null;
        GameCanvas2.stageMusic = null;
        GameCanvas2.battleMusic = null;
        GameCanvas2.sfxAttack = null;
        GameCanvas2.sfxHeavyHit = null;
        GameCanvas2.sfxBox = null;
        GameCanvas2.sfxBite = null;
        GameCanvas2.sfxDeath = null;
        GameCanvas2.sfxGo = null;
        GameCanvas2.sfxThunder = null;
        GameCanvas2.sfxJump = null;
        GameCanvas2.sfxClash = null;
        GameCanvas2.sfxPick = null;
        GameCanvas2.bossVisible = false;
        GameCanvas2.hpCur = 0;
        GameCanvas2.hpTemp = 0;
        GameCanvas2.nextKind = 0;
        colorPalette = new int[] { 16242464, 51200, 15163623, 42967, 16777215 };
        GameCanvas2.volume = 51;
        GameCanvas2.pendingRemoveIds = new int[10];
        GameCanvas2.actorEffectImgs = new Image[5];
    }

    /**
     * Sets up the screen, loads or creates the saved settings, opens the splash archive and starts
     * the game thread; the heavier loading happens on later splash frames in run().
     */
    public GameCanvas2() {
        super.setFullScreenMode(true);
        GameCanvas2.screenWidth = this.getWidth();
        GameCanvas2.screenHeight = this.getHeight();
        // Short screens are treated as 208 tall because much of the layout uses fixed y values
        // between 170 and 190.
        if (GameCanvas2.screenHeight < 200) {
            GameCanvas2.screenHeight = 208;
        }
        GameCanvas2.leftX = GameCanvas2.screenWidth / 2 - 16;
        GameCanvas2.rightX = GameCanvas2.leftX + 10;
        try {
            // The store holds three records in a fixed order: 1 settings, 2 scores, 3 key
            // bindings, which saveSettings and showScoreBoard rely on.
            final RecordStore open = RecordStore.openRecordStore("WOF", true);
            if (open.getNumRecords() > 0) {
                GameCanvas2.settingBytes = open.getRecord(1);
                GameCanvas2.scoreBytes = open.getRecord(2);
                GameCanvas.buffer = open.getRecord(3);
                GameCanvas2.volume = GameCanvas2.settingBytes[0];
                for (int i = 0; i < 10; ++i) {
                    // Rebuilds each score from four big-endian bytes; for example bytes 0, 0,
                    // 0xC3, 0x50 give 50000.
                    GameCanvas2.highScores[i] = ((GameCanvas2.scoreBytes[i << 2] & 0xFF) << 24 | (GameCanvas2.scoreBytes[(i << 2) + 1] & 0xFF) << 16 | (GameCanvas2.scoreBytes[(i << 2) + 2] & 0xFF) << 8 | (GameCanvas2.scoreBytes[(i << 2) + 3] & 0xFF));
                }
                // Key codes come from the third record through GameCanvas.buffer.
                GameCanvas.attackKey = GameCanvas.buffer[0];
                GameCanvas.jumpKey = GameCanvas.buffer[1];
                GameCanvas.specialKey = GameCanvas.buffer[2];
            }
            else {
                GameCanvas2.settingBytes[0] = 51;
                GameCanvas2.volume = 51;
                for (int j = 0; j < 10; ++j) {
                    // A first run seeds the table with 50000 down to 5000 in steps of 5000 and
                    // encodes each value as four bytes.
                    GameCanvas2.highScores[j] = (10 - j) * 5000;
                    GameCanvas2.scoreBytes[j << 2] = (byte)(GameCanvas2.highScores[j] >> 24);
                    GameCanvas2.scoreBytes[(j << 2) + 1] = (byte)(GameCanvas2.highScores[j] >> 16);
                    GameCanvas2.scoreBytes[(j << 2) + 2] = (byte)(GameCanvas2.highScores[j] >> 8);
                    GameCanvas2.scoreBytes[(j << 2) + 3] = (byte)GameCanvas2.highScores[j];
                }
                // Default bindings: attack on '#' (35), jump on '9' (57), special on '0' (48).
                GameCanvas.buffer[0] = (GameCanvas.attackKey = 35);
                GameCanvas.buffer[1] = (GameCanvas.jumpKey = 57);
                GameCanvas.buffer[2] = (GameCanvas.specialKey = 48);
                // Records added to a new store get ids 1, 2 and 3 in this order, matching the ids
                // used by getRecord and setRecord.
                open.addRecord(GameCanvas2.settingBytes, 0, GameCanvas2.settingBytes.length);
                open.addRecord(GameCanvas2.scoreBytes, 0, GameCanvas2.scoreBytes.length);
                open.addRecord(GameCanvas.buffer, 0, GameCanvas.buffer.length);
            }
            open.closeRecordStore();
        }
        catch (Exception obj) {
            // A failure keeps whatever defaults were already set in memory.
            logError(obj);
        }
        GameCanvas2.mainPak = new ResourceArchive("/m.pak", true);
        GameCanvas2.splashImg = GameCanvas2.mainPak.createImage("/m8.pnp");
        // Splash state; run() loads the title art and sounds over the next few ticks.
        GameCanvas2.state = 100;
        GameCanvas2.frameDelay = 80;
        new Thread(this).start();
    }

    public static final void logError(final Exception ex) {
        ex.toString();
    }

    /**
     * Rewrites records 1 and 3 from volume and the three key codes; scores are written separately
     * by showScoreBoard. Errors are dropped, so a failed save keeps the new values only in memory.
     */
    private void saveSettings() {
        try {
            final RecordStore open = RecordStore.openRecordStore("WOF", true);
            GameCanvas2.settingBytes[0] = GameCanvas2.volume;
            open.setRecord(1, GameCanvas2.settingBytes, 0, GameCanvas2.settingBytes.length);
            GameCanvas.buffer[0] = GameCanvas.attackKey;
            GameCanvas.buffer[1] = GameCanvas.jumpKey;
            GameCanvas.buffer[2] = GameCanvas.specialKey;
            open.setRecord(3, GameCanvas.buffer, 0, GameCanvas.buffer.length);
            open.closeRecordStore();
        }
        catch (Exception ex) {}
    }

    /**
     * Switches to the title menu. mainMusic must exist here when volume is above 10; the splash
     * frames and returnToTitle create it first.
     */
    public final void showTitleMenu() {
        GameCanvas2.splashImg = null;
        System.gc();
        if (GameCanvas2.volume > 10) {
            GameCanvas2.mainMusic.play(true);
        }
        // Title art is reloaded only after the start entry has cleared it; the first pass from the
        // splash finds it already loaded on tick 3. The three guard images loaded here replace the
        // ones the splash loaded.
        if (GameCanvas2.mainBgImg == null) {
            GameCanvas2.mainBgImg = GameCanvas2.mainPak.createImage("/main.pnp");
            GameCanvas2.eftImg = GameCanvas2.mainPak.createImage("/eft.pnp");
            GameCanvas2.hknImg = GameCanvas2.mainPak.createImage("/hkn.pnp");
            GameCanvas2.guardImgs = new Image[3];
            GameCanvas2.guardImgs[0] = GameCanvas2.mainPak.createImage("/g1.pnp");
            GameCanvas2.guardImgs[1] = GameCanvas2.mainPak.createImage("/g2.pnp");
            GameCanvas2.guardImgs[2] = GameCanvas2.mainPak.createImage("/g3.pnp");
        }
        // From here mainPak is the panel archive whose /r.pnp frames every boxed screen drawn by
        // drawFramedBox.
        GameCanvas2.mainPak = new ResourceArchive("/0.pak", true);
        GameCanvas2.panelImg = GameCanvas2.mainPak.createImage("/r.pnp");
        this.resetCounters();
        GameCanvas2.state = 101;
    }

    public final void resetCounters() {
        GameCanvas2.hpDisplay = 100;
        GameCanvas2.score = 0L;
        GameCanvas2.menuIndex = 0;
        this.hintLevel = 3;
    }

    /**
     * Decides whether an actor takes part this frame and latches the answer in spawnedByEvent, so
     * an actor once woken stays active off screen. Mode 9 actors wake along a diagonal edge, posX
     * + cameraX < screenWidth + 90 + posY + cameraY: with width 176 and both offsets 0, one at y
     * 80 wakes once its x is below 346. Others wake when isOnScreenX holds, mode 8 ones only after
     * bossAlive is set.
     */
    public static final boolean activateActor(final GameActor gameActor) {
        if (!gameActor.spawnedByEvent) {
            if (gameActor.mode == 9) {
                if (gameActor.posX + GameCanvas2.cameraX < GameCanvas2.screenWidth + 90 + (gameActor.posY + GameCanvas2.cameraY)) {
                    gameActor.spawnedByEvent = true;
                    return true;
                }
                return false;
            }
            if (isOnScreenX(gameActor) && (gameActor.mode != 8 || GameCanvas2.bossAlive)) {
                gameActor.spawnedByEvent = true;
                return true;
            }
            return false;
        }
        return true;
    }

    /**
     * Loads pendingFile from mainPak as the new script and then clears it; a null pendingFile only
     * clears.
     */
    public final void flushPendingText() {
        if (GameCanvas2.pendingFile != null) {
            this.loadScript(GameCanvas2.mainPak, GameCanvas2.pendingFile);
        }
        GameCanvas2.pendingFile = null;
    }

    /**
     * Per-frame order: apply the last key, run at most one script line, step the state logic and
     * repaint synchronously. Then apply queued removals, and finally sounds, actor updates and
     * collisions. Removals wait until the logic step is over so no loop sees the array shift under
     * it. A key released before its press was handled is released after all of these.
     */
    public final void run() {
        while (this.running && GameCanvas2.state != -1) {
            final long currentTimeMillis = System.currentTimeMillis();
            // Only the last key pressed since the previous frame is handled, because keyPressed
            // overwrites lastKeyCode.
            if (GameCanvas.keyPending) {
                this.handleKey(GameCanvas2.lastKeyCode);
                GameCanvas.keyPending = false;
            }
            // Runs at most one script line, so script actions spread over frames.
            this.processLoadLines();
            if (this.scoreReset) {
                this.flushPendingText();
                this.scoreReset = false;
            }
            if (GameCanvas2.state != 18) {
                ++GameCanvas2.tick;
            }
            switch (GameCanvas2.state) {
                case 11: {
                    if (GameCanvas2.restartPending) {
                        GameCanvas2.hpDisplay = GameCanvas2.player.maxHp;
                        GameCanvas2.player.hp = GameCanvas2.player.maxHp;
                        GameCanvas2.invincibleTimer = 20;
                        GameCanvas2.player.alive = true;
                        GameCanvas2.restartPending = false;
                    }
                    if (GameCanvas2.player.hp > 0) {
                        // Toggling alive every frame makes paint skip the player on alternate
                        // frames, so it blinks; its update still runs because run() updates slot 0
                        // whether or not it is alive.
                        if (GameCanvas2.invincibleTimer > 0) {
                            GameCanvas2.player.alive = !GameCanvas2.player.alive;
                            --GameCanvas2.invincibleTimer;
                        }
                        else {
                            GameCanvas2.vulnerable = true;
                            GameCanvas2.player.alive = true;
                        }
                    }
                    // Walks the player first along x until it is within 8 pixels past walkX, then
                    // along y at half speed. stepPlayer takes the codes moveByKey sends: 2 as for
                    // right, 4 left, 1 down, 6 up. When done the script resumes.
                    if (GameCanvas2.walkToX) {
                        if (GameCanvas2.player.posX < GameCanvas2.walkX) {
                            this.stepPlayer(2, GameActor.baseSpeed + 1);
                        }
                        else if (GameCanvas2.player.posX > GameCanvas2.walkX + 8) {
                            this.stepPlayer(4, GameActor.baseSpeed + 1);
                        }
                        else if (GameCanvas2.walkY > 4 && GameCanvas2.player.posY < GameCanvas2.walkY) {
                            this.stepPlayer(1, GameActor.baseSpeed >> 1);
                        }
                        else if (GameCanvas2.walkY > 4 && GameCanvas2.player.posY > GameCanvas2.walkY + 4) {
                            this.stepPlayer(6, GameActor.baseSpeed >> 1);
                        }
                        else {
                            GameCanvas2.walkToX = false;
                            GameCanvas2.loadPhase = 3;
                        }
                    }
                    // Pans the view by up to 8 pixels per frame, only while the player is in state
                    // 0, until the top of the view reaches row walkTargetY; for row 2 it stops
                    // once cameraY reaches -32.
                    if (GameCanvas2.bossWalk && GameCanvas2.player.state == 0) {
                        for (int i = 0; i < 8; ++i) {
                            if (-GameCanvas2.cameraY > GameCanvas2.walkTargetY << 4) {
                                this.panCamera(6, 1);
                            }
                            else {
                                GameCanvas2.bossWalk = false;
                                GameCanvas2.loadPhase = 3;
                            }
                        }
                    }
                    // Outside the follow band for the player's facing, the camera catches up.
                    if (!this.canMoveLeft() || !this.canMoveRight()) {
                        this.followCamera();
                    }
                    if (GameCanvas2.shakeTimer > 0) {
                        GameCanvas2.mapOffsetY = 4;
                        GameCanvas2.shakeTimer--;
                    }
                    else {
                        GameCanvas2.mapOffsetY = 0;
                    }
                    this.awakeEnemies = 0;
                    // Index 0 is the player, so enemy AI starts at 1. Only modes below 4 think,
                    // and none do during either scripted walk. awakeEnemies ends as the count of
                    // living awake enemies.
                    for (int j = 1; j < GameCanvas2.actorCount; ++j) {
                        if (activateActor(GameCanvas2.actors[j]) && !GameCanvas2.bossWalk && GameCanvas2.actors[j].mode < 4 && !GameCanvas2.walkToX) {
                            this.updateEnemy(GameCanvas2.actors[j]);
                            if (GameCanvas2.actors[j].alive) {
                                ++this.awakeEnemies;
                            }
                        }
                    }
                    // Reinforcements: every 128 frames, while a boss is on screen, three or fewer
                    // enemies are awake, no scripted walk or pan runs and the boss still stands,
                    // two enemies appear two tiles beyond the screen edges. With cameraX -320 and
                    // width 176 they spawn at columns 33 and 18.
                    if (GameCanvas2.bossVisible && this.awakeEnemies <= 3 && (GameCanvas2.frameCounter & 0x7F) == 0x0 && GameCanvas2.actorCount < 95 && !GameCanvas2.bossDefeated && !GameCanvas2.walkToX && !GameCanvas2.bossWalk && !GameCanvas2.currentFile.equals("/4.s")) {
                        // tick % 3 rotates which two of the three kinds spawn and alternates them
                        // between rows 5 and 6.
                        final int n = GameCanvas2.tick % 3;
                        // spawnedByEvent is set so they act at once although they start off
                        // screen.
                        this.spawnActor(this.reinforcementKinds[n], 2, (-GameCanvas2.cameraX + GameCanvas2.screenWidth >> 4) + 2, 5 + (n & 0x1), 0).spawnedByEvent = true;
                        this.spawnActor(this.reinforcementKinds[(n + 1) % 3], 4, (-GameCanvas2.cameraX >> 4) - 2, 5 + (n + 1 & 0x1), 0).spawnedByEvent = true;
                    }
                    ++GameCanvas2.frameCounter;
                    break;
                }
                case 91: {
                    // Volume changes by 3 every frame while a direction flag is held; keyReleased
                    // clears the flags. It falls only from above 10, so the lowest is 9, and rises
                    // only from below 99, so the highest is 99.
                    if (GameCanvas.leftHeld && GameCanvas2.volume > 10) {
                        GameCanvas2.volume -= 3;
                        // Only the title screen changes the music live; from the pause screen only
                        // the number changes and keyReleased plays a tone instead.
                        if (this.prevState == 101) {
                            GameCanvas2.mainMusic.applyVolume();
                        }
                    }
                    if (GameCanvas.rightHeld && GameCanvas2.volume < 99) {
                        if (this.prevState == 101) {
                            GameCanvas2.volume += 3;
                            // Climbing back out of the muted range (9 + 3 = 12) restarts the title
                            // music, creating its player if hideNotify released it.
                            if (GameCanvas2.volume <= 13) {
                                if (GameCanvas2.mainMusic == null) {
                                    GameCanvas2.mainMusic = new SoundPlayer("/0.mid", "midi");
                                }
                                GameCanvas2.mainMusic.play(true);
                            }
                            GameCanvas2.mainMusic.applyVolume();
                            break;
                        }
                        GameCanvas2.volume += 3;
                    }
                    break;
                }
                case 100: {
                    // Splash loading is spread over frames so the splash is painted first: tick 3
                    // opens the archives and title art, tick 4 creates every sound player, and
                    // later ticks move on to the title.
                    if (GameCanvas2.tick == 4) {
                        GameCanvas2.mainMusic = new SoundPlayer("/0.mid", "midi");
                        GameCanvas2.battleMusic = new SoundPlayer("/2.mid", "midi");
                        GameCanvas2.sfxAttack = new SoundPlayer("/a1.wav", "wav");
                        GameCanvas2.sfxHeavyHit = new SoundPlayer("/a2.wav", "wav");
                        GameCanvas2.sfxBox = new SoundPlayer("/box.wav", "wav");
                        GameCanvas2.sfxDeath = new SoundPlayer("/de.wav", "wav");
                        GameCanvas2.sfxBite = new SoundPlayer("/bi.wav", "wav");
                        GameCanvas2.sfxGo = new SoundPlayer("/go.wav", "wav");
                        GameCanvas2.sfxThunder = new SoundPlayer("/th.wav", "wav");
                        GameCanvas2.sfxJump = new SoundPlayer("/ju.wav", "wav");
                        GameCanvas2.sfxClash = new SoundPlayer("/cl.wav", "wav");
                        GameCanvas2.sfxPick = new SoundPlayer("/pi.wav", "wav");
                        GameCanvas2.gamePak = null;
                    }
                    if (GameCanvas2.tick == 3) {
                        GameCanvas2.mainBgImg = GameCanvas2.mainPak.createImage("/main.pnp");
                        GameCanvas2.eftImg = GameCanvas2.mainPak.createImage("/eft.pnp");
                        GameCanvas2.hknImg = GameCanvas2.mainPak.createImage("/hkn.pnp");
                        GameCanvas2.bonusPak = new ResourceArchive("/c.pak", true);
                        GameCanvas2.gamePak = new ResourceArchive("/a.pak", true);
                        GameCanvas2.adImg = GameCanvas2.mainPak.createImage("/ad.pnp");
                        GameCanvas2.soundImg = GameCanvas2.mainPak.createImage("/sound.pnp");
                        GameCanvas2.sound2Img = GameCanvas2.mainPak.createImage("/sound2.pnp");
                        GameCanvas2.guardImgs = new Image[3];
                        GameCanvas2.guardImgs[0] = GameCanvas2.mainPak.createImage("/m1.pnp");
                        GameCanvas2.guardImgs[1] = GameCanvas2.mainPak.createImage("/m2.pnp");
                        GameCanvas2.guardImgs[2] = GameCanvas2.mainPak.createImage("/m3.pnp");
                    }
                    if (GameCanvas2.tick > 4) {
                        this.showTitleMenu();
                    }
                    this.repaint();
                    break;
                }
                default:
                    break;
            }
            // serviceRepaints waits for paint to finish, so changes made inside paint, such as
            // bossVisible, scoreShown and drained bars, are in place before the rest of the frame.
            this.requestRepaint();
            // Removals use actor seeds, so the index shift inside removeActor never misdirects a
            // later removal.
            if (GameCanvas2.pendingRemoves > 0) {
                for (int k = 0; k < GameCanvas2.pendingRemoves; ++k) {
                    removeActor(GameCanvas2.pendingRemoveIds[k]);
                }
            }
            GameCanvas2.pendingRemoves = 0;
            if (GameCanvas2.state == 11) {
                if (GameCanvas2.volume > 10) {
                    this.playQueuedSfx();
                }
                // Active actors update while alive, and the player always does. During a scripted
                // walk or pan only the player updates.
                for (int l = 0; l < GameCanvas2.actorCount; ++l) {
                    if (activateActor(GameCanvas2.actors[l]) && (GameCanvas2.actors[l].alive || l == 0) && ((!GameCanvas2.walkToX && !GameCanvas2.bossWalk) || l == 0)) {
                        GameCanvas2.actors[l].update();
                    }
                }
                // Collisions are checked for every active actor, alive or not.
                for (int n2 = 0; n2 < GameCanvas2.actorCount; ++n2) {
                    if (activateActor(GameCanvas2.actors[n2])) {
                        GameCanvas2.actors[n2].checkCollisions();
                    }
                }
            }
            if (this.releasedKey != 0) {
                final int releasedKey = this.releasedKey;
                this.releasedKey = 0;
                this.keyReleased(releasedKey);
            }
            try {
                // Sleeps out the rest of frameDelay. If the frame ran long the argument is
                // negative, sleep throws, and the empty catch lets the next frame start at once.
                Thread.sleep(GameCanvas2.frameDelay - (System.currentTimeMillis() - currentTimeMillis));
            }
            catch (Exception ex) {}
        }
    }

    // Plays only the highest-priority effect queued this frame, then clears the queue.
    private void playQueuedSfx() {
        // Priority from highest: go, death, thunder, bite, box, jump, clash, heavy hit, hit, pick.
        if (GameCanvas2.goSfx) {
            GameCanvas2.sfxGo.play(false);
        }
        else if (GameCanvas2.deathSfx) {
            GameCanvas2.sfxDeath.play(false);
        }
        else if (GameCanvas2.thunderSfx) {
            GameCanvas2.sfxThunder.play(false);
        }
        else if (GameCanvas2.biteSfx) {
            GameCanvas2.sfxBite.play(false);
        }
        else if (GameCanvas2.boxSfx) {
            GameCanvas2.sfxBox.play(false);
        }
        else if (GameCanvas2.jumpSfx) {
            GameCanvas2.sfxJump.play(false);
        }
        else if (GameCanvas2.clashSfx) {
            GameCanvas2.sfxClash.play(false);
        }
        else if (GameCanvas2.heavyHitSfx) {
            GameCanvas2.sfxHeavyHit.play(false);
        }
        else if (GameCanvas2.hitSfx) {
            GameCanvas2.sfxAttack.play(false);
        }
        else if (GameCanvas2.pickSfx) {
            GameCanvas2.sfxPick.play(false);
        }
        GameCanvas2.jumpSfx = false;
        GameCanvas2.thunderSfx = false;
        GameCanvas2.goSfx = false;
        GameCanvas2.boxSfx = false;
        GameCanvas2.pickSfx = false;
        GameCanvas2.clashSfx = false;
        GameCanvas2.deathSfx = false;
        GameCanvas2.biteSfx = false;
        GameCanvas2.heavyHitSfx = false;
        GameCanvas2.hitSfx = false;
    }

    /**
     * Stops and rewinds all ten effect players, which exist from splash tick 4 on; music players
     * are left alone.
     */
    public static final void stopBattleSounds() {
        GameCanvas2.sfxAttack.stopAndRewind();
        GameCanvas2.sfxHeavyHit.stopAndRewind();
        GameCanvas2.sfxBox.stopAndRewind();
        GameCanvas2.sfxDeath.stopAndRewind();
        GameCanvas2.sfxGo.stopAndRewind();
        GameCanvas2.sfxBite.stopAndRewind();
        GameCanvas2.sfxThunder.stopAndRewind();
        GameCanvas2.sfxJump.stopAndRewind();
        GameCanvas2.sfxClash.stopAndRewind();
        GameCanvas2.sfxPick.stopAndRewind();
    }

    /**
     * When the canvas is hidden, the title and stage music players are released and nulled, battle
     * music is only stopped, and a game in progress opens the pause menu, so play stays stopped on
     * return.
     */
    protected final void hideNotify() {
        if (GameCanvas2.mainMusic != null) {
            GameCanvas2.mainMusic.stopAndRewind();
            GameCanvas2.mainMusic.deallocatePlayer();
            GameCanvas2.mainMusic = null;
            System.out.println(Runtime.getRuntime().freeMemory());
        }
        if (GameCanvas2.stageMusic != null) {
            GameCanvas2.stageMusic.stopAndRewind();
            GameCanvas2.stageMusic.deallocatePlayer();
            GameCanvas2.stageMusic = null;
            System.out.println(Runtime.getRuntime().freeMemory());
        }
        if (GameCanvas2.battleMusic != null) {
            GameCanvas2.battleMusic.stopAndRewind();
        }
        if (GameCanvas2.state == 11) {
            this.showMenu();
        }
    }

    /**
     * On return, a game in play again opens the pause menu. Title music is recreated only when the
     * title art is loaded and sound is on.
     */
    protected final void showNotify() {
        if (GameCanvas2.state == 11) {
            this.showMenu();
        }
        if (GameCanvas2.volume > 10 && GameCanvas2.mainBgImg != null) {
            GameCanvas2.mainMusic = new SoundPlayer("/0.mid", "midi");
            GameCanvas2.mainMusic.play(true);
        }
        // With three lives and a restart pending, the pause is skipped and play resumes at once.
        if (GameCanvas2.player != null && GameCanvas2.player.lives == 3 && GameCanvas2.restartPending) {
            this.dialog = null;
            GameCanvas2.state = 11;
        }
        // Clears held directions so a key released while hidden does not stay held.
        GameCanvas.rightHeld = false;
        GameCanvas.leftHeld = false;
        GameCanvas.downHeld = false;
        GameCanvas.upHeld = false;
    }

    /**
     * Sums the width of each character of s in font.
     */
    public static final int measureWidth(final String s, final Font font) {
        int n = 0;
        for (int i = 0; i < s.length(); ++i) {
            n += font.charWidth(s.charAt(i));
        }
        return n;
    }

    public static final void drawIfNotNull(final Graphics graphics, final Image image, final int n, final int n2) {
        if (image != null) {
            graphics.drawImage(image, n, n2, 20);
        }
    }

    /**
     * Draws s at (n, n2) with a one-pixel outline: four copies in colour n3 shifted left, right,
     * up and down, then the text in colour on top. Anchor 20 is top-left.
     */
    public static final void drawOutlinedText(final Graphics graphics, final String s, final int n, final int n2, final int n3, final int color) {
        graphics.setColor(n3);
        graphics.drawString(s, n - 1, n2, 20);
        graphics.drawString(s, n + 1, n2, 20);
        graphics.drawString(s, n, n2 - 1, 20);
        graphics.drawString(s, n, n2 + 1, 20);
        graphics.setColor(color);
        graphics.drawString(s, n, n2, 20);
    }

    /**
     * Splits s into lines narrower than n pixels in the small font. A line ends at a newline,
     * which is dropped, or just before the first character that would make it n pixels or wider,
     * which then starts the next line. The appended newline flushes the last line, so empty input
     * gives one empty line.
     */
    public static final String[] wrapText(final String s, final int n) {
        int n2 = 0;
        final Vector vector = new Vector();
        final String string = new StringBuffer().append(s).append('\n').toString();
        for (int i = 0; i < string.length(); ++i) {
            boolean b = false;
            if (string.charAt(i) == '\n') {
                b = true;
            }
            else {
                final int substringWidth;
                if ((substringWidth = GameCanvas2.font.substringWidth(string, n2, i - n2 + 1)) >= n) {
                    b = true;
                }
            }
            if (b) {
                vector.addElement(string.substring(n2, i));
                n2 = i;
                if (string.charAt(i) == '\n') {
                    ++n2;
                }
            }
        }
        final String[] array = new String[vector.size()];
        vector.copyInto(array);
        return array;
    }

    /**
     * Starts a new game: frees the title music and the text picture, shows the loading page, loads
     * the play images and the act tables, creates the player, opens stage archive /1.pak and
     * queues script /1-1.s.
     */
    public final void enterGame(final boolean b) {
        if (GameCanvas2.mainMusic != null) {
            GameCanvas2.mainMusic.stopAndRewind();
            GameCanvas2.mainMusic.deallocatePlayer();
            GameCanvas2.mainMusic = null;
        }
        GameCanvas2.dtImg = null;
        System.out.println(Runtime.getRuntime().freeMemory());
        this.showIntroText("");
        System.gc();
        // mainPak is still the panel archive opened by showTitleMenu, so the HUD art comes from
        // there.
        GameCanvas2.barImg = GameCanvas2.mainPak.createImage("/bar.pnp");
        GameCanvas2.numImg = GameCanvas2.mainPak.createImage("/num.pnp");
        GameCanvas2.headImg = GameCanvas2.mainPak.createImage("/head.pnp");
        GameCanvas2.bloodImg = GameCanvas2.mainPak.createImage("/blood.pnp");
        GameCanvas2.flashImg = GameCanvas2.mainPak.createImage("/flash.pnp");
        GameCanvas2.mainPak.createImage("/food.pnp");
        GameCanvas2.goImg = GameCanvas2.mainPak.createImage("/go.pnp");
        GameCanvas2.goodsImg = GameCanvas2.mainPak.createImage("/goods.pnp");
        GameCanvas2.boxImg = GameCanvas2.mainPak.createImage("/box.pnp");
        GameCanvas2.bigHeadImg = GameCanvas2.mainPak.createImage("/bighead.pnp");
        GameCanvas2.fireImg = GameCanvas2.mainPak.createImage("/fire.pnp");
        GameCanvas2.bnImg = GameCanvas2.mainPak.createImage("/bn.pnp");
        GameCanvas2.wImg = GameCanvas2.mainPak.createImage("/w.pnp");
        GameCanvas2.actBytes = GameCanvas2.mainPak.loadBytes("/x.act");
        // Entry count as a big-endian 16-bit value from the first two bytes.
        final int count = GameCanvas2.actBytes[0] << 8 | (GameCanvas2.actBytes[1] & 0xFF);
        GameCanvas2.actNames = new String[count];
        GameCanvas2.actScripts = new String[count];
        this.parseTable("/x.acs", count, GameCanvas2.actNames, GameCanvas2.actScripts);
        GameCanvas2.player = new GameActor(0, 0);
        this.running = true;
        GameCanvas2.vulnerable = true;
        GameCanvas2.cameraX = (GameCanvas2.cameraY = 0);
        GameCanvas2.state = 13;
        this.requestRepaint();
        this.initLists();
        // switchStage replaces mainPak first, so queueScript then reads /1-1.s from the stage
        // archive, falling back to bonusPak.
        this.switchStage("/1.pak");
        this.queueScript("/1-1.s");
        GameCanvas2.loadPhase = 3;
    }

    /**
     * Splits the text at '|' and fills the two arrays alternately: field k goes to array[k / 2]
     * when k is even and to array2[k / 2] when odd, so a|b|c|d| gives names a, c and scripts b, d.
     * Text after the last '|' is ignored, and the file may hold at most 2n fields.
     */
    private void parseTable(final String s, final int n, final String[] array, final String[] array2) {
        final String string = GameCanvas2.mainPak.readString(s);
        int n2 = 0;
        int n3 = 0;
        for (int i = 0; i < string.length(); ++i) {
            if (string.charAt(i) == '|') {
                if ((n2 & 0x1) == 0x0) {
                    array[n2 >> 1] = new String(string.substring(n3, i));
                }
                else {
                    array2[n2 >> 1] = new String(string.substring(n3, i));
                }
                ++n2;
                n3 = i + 1;
            }
        }
    }

    /**
     * Drops every actor, the player's slot included, and empties the image and sprite caches for a
     * new stage. actorCount is not changed here; initStage sets it to 1 and puts the player back
     * in slot 0. stageImgs ends null, so initStage must allocate it again before play paints.
     */
    public static final void clearActors() {
        for (int i = 1; i < GameCanvas2.actorCount; ++i) {
            GameCanvas2.actors[i] = null;
        }
        GameCanvas2.actors = new GameActor[100];
        GameCanvas2.imgNames = null;
        GameCanvas2.imgKeys = null;
        GameCanvas2.imgCache = null;
        GameCanvas2.imgCache2 = null;
        GameCanvas2.stageImgNames = null;
        GameCanvas2.imgNames = new String[GameCanvas2.imgCapacity];
        GameCanvas2.imgKeys = new String[GameCanvas2.imgCapacity];
        GameCanvas2.imgCache = new Image[GameCanvas2.imgCapacity];
        GameCanvas2.imgCache2 = new Image[GameCanvas2.imgCapacity];
        GameCanvas2.stageImgNames = new String[GameCanvas2.imgCapacity2];
        GameCanvas2.imgCount = 0;
        GameCanvas2.bgmKind = 0;
        GameCanvas2.dataNames = null;
        GameCanvas2.dataCache = null;
        GameCanvas2.dataNames = new String[20];
        GameCanvas2.dataCache = new SpriteSet[20];
        GameCanvas2.dataCount = 0;
        GameCanvas2.stageImgs = null;
        GameCanvas2.waterImg = null;
        GameCanvas2.overImg = null;
    }

    /**
     * Returns the image named s, loading and caching it on first use from mainPak or else
     * bonusPak; the archive argument is not read. A failed load caches null, so a missing name is
     * not searched again until clearActors.
     */
    public static final Image getCachedImage(final ResourceArchive resourceArchive, final String s) {
        int n = -1;
        for (int i = 0; i < GameCanvas2.imgCount; ++i) {
            if (s.compareTo(GameCanvas2.imgNames[i]) == 0) {
                n = i;
                break;
            }
        }
        if (n == -1) {
            GameCanvas2.imgNames[GameCanvas2.imgCount] = s;
            GameCanvas2.imgCache[GameCanvas2.imgCount] = GameCanvas2.mainPak.createImage(s);
            if (GameCanvas2.imgCache[GameCanvas2.imgCount] == null) {
                GameCanvas2.imgCache[GameCanvas2.imgCount] = GameCanvas2.bonusPak.createImage(s);
            }
            ++GameCanvas2.imgCount;
            return GameCanvas2.imgCache[GameCanvas2.imgCount - 1];
        }
        return GameCanvas2.imgCache[n];
    }

    /**
     * Cache keyed only by the palette name s2: the first image loaded with a palette is returned
     * for every later request with that palette, whatever s is.
     */
    public static final Image getCachedPalettedImage(final ResourceArchive resourceArchive, final String s, final String s2) {
        int n = -1;
        for (int i = 0; i < GameCanvas2.bgmKind; ++i) {
            if (s2.compareTo(GameCanvas2.imgKeys[i]) == 0) {
                n = i;
                break;
            }
        }
        if (n == -1) {
            GameCanvas2.imgKeys[GameCanvas2.bgmKind] = s2;
            GameCanvas2.imgCache2[GameCanvas2.bgmKind] = GameCanvas2.mainPak.createPalettedImage(s, s2);
            if (GameCanvas2.imgCache2[GameCanvas2.bgmKind] == null) {
                GameCanvas2.imgCache2[GameCanvas2.bgmKind] = GameCanvas2.bonusPak.createPalettedImage(s, s2);
            }
            ++GameCanvas2.bgmKind;
            return GameCanvas2.imgCache2[GameCanvas2.bgmKind - 1];
        }
        return GameCanvas2.imgCache2[n];
    }

    /**
     * Loads "/" + s + ".crd" from the given archive and caches it as SpriteSet, up to 20 per stage.
     * A missing entry is not cached, so it is searched again on every call.
     */
    public static final SpriteSet getCrdData(final ResourceArchive resourceArchive, final String s) {
        for (int i = 0; i < GameCanvas2.dataCount; ++i) {
            if (s.compareTo(GameCanvas2.dataNames[i]) == 0) {
                return GameCanvas2.dataCache[i];
            }
        }
        final byte[] loadBytes;
        if ((loadBytes = resourceArchive.loadBytes(new StringBuffer().append("/").append(s).append(".crd").toString())) != null) {
            GameCanvas2.dataNames[GameCanvas2.dataCount] = s;
            GameCanvas2.dataCache[GameCanvas2.dataCount] = new SpriteSet(loadBytes);
            ++GameCanvas2.dataCount;
            return GameCanvas2.dataCache[GameCanvas2.dataCount - 1];
        }
        return null;
    }

    /**
     * Shows the loading state and, when s differs from the open archive, frees the map, clears
     * actors and caches and replaces mainPak. Input stays locked until an 'I' line calls
     * onTextDone.
     */
    public final void switchStage(final String s) {
        GameCanvas.inputLocked = true;
        this.waitingKey = false;
        GameCanvas2.state = 13;
        this.currentStage = s;
        if (this.stageName.compareTo(s) == 0) {
            return;
        }
        this.freeMapImage();
        clearActors();
        // Dropping the old archive before gc keeps at most one stage archive in memory at a time.
        GameCanvas2.mainPak = null;
        System.gc();
        this.stageName = s;
        GameCanvas2.mainPak = new ResourceArchive(s, true);
    }

    /**
     * Returns the next stage byte and advances readPos.
     */
    public final byte readByte() {
        final byte b = GameCanvas2.stageBytes[this.readPos];
        ++this.readPos;
        return b;
    }

    /**
     * Handles a 'd' line: shows the loading label and clears the gate tables as initStage does,
     * except that stageStep becomes 1.
     */
    public final void startLoadingScreen() {
        this.loadingShown = true;
        this.repaint();
        for (int i = 0; i < 10; ++i) {
            GameCanvas2.stageOpen[i] = true;
            GameCanvas2.stageCounts[i] = 0;
            this.stageLimitX[i] = 0;
        }
        GameCanvas2.bonusCount = 0;
        GameCanvas2.stageIndex = 0;
        GameCanvas2.stageStep = 1;
    }

    /**
     * Handles a '3' line: resets per-stage state, reads the binary stage file s into the tile
     * layers, flags and triggers, loads the tile sheet mapFile and builds the map buffer.
     */
    public final boolean initStage(final String s, final String mapFile) {
        GameCanvas2.loadPhase = 4;
        GameCanvas2.cameraY = 0;
        GameCanvas2.cameraX = 0;
        GameCanvas2.frameDelay = 80;
        this.bgCount = 0;
        // Slot 0 stays for the player; every other actor goes.
        GameCanvas2.actorCount = 1;
        GameCanvas2.currentFile = this.stageFile;
        this.triggerNames = null;
        clearActors();
        GameCanvas2.stageImgs = new Image[GameCanvas2.imgCapacity2];
        GameCanvas2.stageImgX = new int[GameCanvas2.imgCapacity2];
        GameCanvas2.stageImgY = new int[GameCanvas2.imgCapacity2];
        // While the player carries an item, its held-item images survive the stage change.
        if (!GameCanvas2.player.summoning) {
            GameCanvas2.actorEffectImgs = null;
            GameCanvas2.actorEffectImgs = new Image[5];
        }
        System.gc();
        System.out.println(Runtime.getRuntime().freeMemory());
        this.actorSeq = 0;
        for (int i = 0; i < 10; ++i) {
            GameCanvas2.stageOpen[i] = true;
            GameCanvas2.stageCounts[i] = 0;
            this.stageLimitX[i] = 0;
        }
        GameCanvas2.stageIndex = 0;
        GameCanvas2.bonusCount = 0;
        GameCanvas2.stageStep = 0;
        GameCanvas2.bossVisible = false;
        GameCanvas2.bossDefeated = false;
        GameCanvas2.pendingRemoves = 0;
        GameCanvas2.bossAlive = false;
        GameCanvas2.waterShown = false;
        // Lands a jumping player so posY holds its feet position on the new map.
        if (GameCanvas2.player != null) {
            final GameActor g = GameCanvas2.player;
            g.posY += GameCanvas2.player.jumpHeight;
            GameCanvas2.player.jumpHeight = 0;
        }
        GameCanvas2.actors[0] = GameCanvas2.player;
        GameCanvas2.player.activate();
        this.readPos = 0;
        // File layout: four header bytes mapCols, mapRows, tileW, tileH; two bytes per cell, row
        // by row; a count and entries for layer A flags; the same for layer B; a trigger count and
        // entries; one final byte. A 40 by 8 map has 640 cell bytes, so the layer A flag count
        // sits at offset 644.
        GameCanvas2.stageBytes = GameCanvas2.mainPak.loadBytes(s);
        GameCanvas2.mapCols = this.readByte();
        GameCanvas2.mapRows = this.readByte();
        this.tileW = this.readByte();
        this.tileH = this.readByte();
        GameCanvas2.tileA = new byte[GameCanvas2.mapCols][GameCanvas2.mapRows];
        GameCanvas2.tileB = new byte[GameCanvas2.mapCols][GameCanvas2.mapRows];
        GameCanvas2.tileFlags = new byte[GameCanvas2.mapCols][GameCanvas2.mapRows];
        for (int j = 0; j < GameCanvas2.mapRows; ++j) {
            for (int k = 0; k < GameCanvas2.mapCols; ++k) {
                // Cells are stored row by row, layer A then layer B, which matches tileIndexAt's
                // row * mapCols + col. Only the magnitude is kept for drawing. The sign stays in
                // stageBytes, and isWalkable reads it as the blocking flag, so both must come
                // from the same file.
                GameCanvas2.tileA[k][j] = (byte)Math.abs(GameCanvas2.stageBytes[this.readPos]);
                ++this.readPos;
                GameCanvas2.tileB[k][j] = (byte)Math.abs(GameCanvas2.stageBytes[this.readPos]);
                ++this.readPos;
            }
        }
        // Up to 255 flag entries, each a big-endian cell index and a flag byte added to that cell.
        // With mapCols 40, index 85 is column 5, row 2.
        final int n2 = this.readByte() & 0xFF;
        final byte[] array = new byte[2];
        for (int l = 0; l < n2; ++l) {
            array[0] = this.readByte();
            array[1] = this.readByte();
            final int n3 = array[0] << 8 | (array[1] & 0xFF);
            final int col = n3 % GameCanvas2.mapCols;
            final int row = n3 / GameCanvas2.mapCols;
            final byte b2 = this.readByte();
            GameCanvas2.tileFlags[col][row] += b2;
        }
        final int n6 = this.readByte() & 0xFF;
        final byte[] array2 = new byte[2];
        for (int n7 = 0; n7 < n6; ++n7) {
            array2[0] = this.readByte();
            array2[1] = this.readByte();
            final int n8 = array2[0] << 8 | (array2[1] & 0xFF);
            final int col = n8 % GameCanvas2.mapCols;
            final int row = n8 / GameCanvas2.mapCols;
            final byte b3 = this.readByte();
            // Layer B flags go to bits 3 and up, so one byte carries both transforms.
            GameCanvas2.tileFlags[col][row] += b3 << 3;
        }
        // Trigger entries: big-endian cell index, a name length byte, then the name bytes. The
        // count byte is signed, so at most 127 triggers.
        final byte b4 = this.readByte();
        this.triggerNames = new String[b4];
        this.triggerCells = new int[b4];
        int n11 = 0;
        for (int n12 = 0; n12 < b4; ++n12) {
            final int n13 = this.readByte() << 8 | (this.readByte() & 0xFF);
            final byte b5 = this.readByte();
            this.triggerCells[n11] = n13;
            final String name = new String(GameCanvas2.stageBytes, this.readPos, b5);
            this.readPos += b5;
            this.triggerNames[n11] = name;
            ++n11;
        }
        // Consumes the byte after the triggers without using it.
        this.readByte();
        this.loadMap(mapFile);
        // Sheet tiles are 16 pixels square; a 128-pixel-wide sheet has 8 per row, so tile 10
        // (index 9) starts at (16, 16).
        final int n14 = this.stageImg.getWidth() >> 4;
        final int n15 = this.stageImg.getHeight() >> 4;
        GameCanvas2.tilesPerRow = n14;
        final int n16 = n14 * n15;
        this.tileX = new int[n16];
        this.tileY = new int[n16];
        for (int n17 = 0; n17 < n15; ++n17) {
            for (int n18 = 0; n18 < n14; ++n18) {
                this.tileX[n17 * n14 + n18] = n18 << 4;
                this.tileY[n17 * n14 + n18] = n17 << 4;
            }
        }
        // With width 176 the buffer spans 11 + 1 columns and 8 + 1 rows, 192 by 144 pixels when
        // topRow is 0.
        this.mapColsBuf = GameCanvas2.screenWidth >> 4;
        this.mapRowsBuf = 8;
        this.mapBuffer = Image.createImage(this.mapColsBuf + 1 << 4, this.mapRowsBuf + 1 - GameCanvas2.topRow << 4);
        this.bufGraphics = this.mapBuffer.getGraphics();
        // Black is the fill colour drawScrollMap uses to clear a column or row before redrawing
        // it.
        this.bufGraphics.setColor(0);
        this.mapDirty = true;
        GameCanvas2.tilesPerRow = this.stageImg.getWidth() >> 4;
        GameCanvas2.loadPhase = 3;
        return true;
    }

    /**
     * Releases the tile sheet and map buffer so a new sheet is not loaded while the old one is
     * still held.
     */
    public final void freeMapImage() {
        this.stageImg = null;
        this.mapBuffer = null;
        System.gc();
    }

    /**
     * Loads the tile sheet, applying the palette file from the '3' line when its name ends in plt.
     */
    public final void loadMap(final String s) {
        this.freeMapImage();
        if (this.paletteFile != null && this.paletteFile.endsWith("plt")) {
            this.stageImg = GameCanvas2.mainPak.createPalettedImage(s, this.paletteFile);
        }
        else {
            this.stageImg = GameCanvas2.mainPak.createImage(s);
        }
        System.out.println(Runtime.getRuntime().freeMemory());
    }

    /**
     * Index of the first still-armed trigger on cell n, or -1.
     */
    public final int findTrigger(final int n) {
        for (int i = 0; i < this.triggerCells.length; ++i) {
            if (n == this.triggerCells[i] && this.triggerNames[i] != null) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Confirm keys: 5, 6 or 53 ('5'), with the sign ignored.
     */
    public static final boolean isSelectKey(int n) {
        n = Math.abs(n);
        return n == 6 || n == 53 || n == 5;
    }

    /**
     * Drop codes below 5 are score worth 2500 - 500n, so 0 gives 2500 and 4 gives 500. Codes 5..9
     * heal 100, 70, 50, 20 or 10 hp, or become score of 2500..500 at full health. Codes 10 and up
     * become a held item with forcedType n - 14, and dropWeapon adds 14 back to recreate actor
     * type n.
     */
    private static void applyPickupDrop(final int n) {
        if (n < 5) {
            addBonusScore(2500 - n * 500);
            return;
        }
        if (n < 10) {
            if (GameCanvas2.player.hp >= GameCanvas2.player.maxHp) {
                addBonusScore(2500 - (n - 5) * 500);
                return;
            }
            int n2 = 0;
            switch (n) {
                case 5: {
                    n2 = 100;
                    break;
                }
                case 6: {
                    n2 = 70;
                    break;
                }
                case 7: {
                    n2 = 50;
                    break;
                }
                case 8:
                case 9: {
                    n2 = 10 + (9 - n) * 10;
                    break;
                }
                default:
                    break;
            }
            addHp(n2);
            return;
        }
        GameCanvas2.player.summoning = true;
        GameCanvas2.player.forcedType = n - 14;
    }

    /**
     * Drops the held item as a new actor of type forcedType + 14 at the player's feet in state 5.
     * The position is in pixels, which spawnActor keeps as given only for modes 6 and 7.
     */
    public static final void dropWeapon(final int forcedType) {
        GameCanvas2.player.summoning = false;
        GameMidlet.canvas.spawnActor(forcedType + 14, 4, GameCanvas2.player.posX, GameCanvas2.player.posY + GameCanvas2.player.jumpHeight + 1, 0).setState((byte)5);
    }

    /**
     * Opens the score screen and, if score beats an entry, inserts it at the first such place,
     * pushes lower ones down, drops the last and rewrites record 2. Ties do not enter. With the
     * default table, 27000 goes to index 5 and 25000 moves to index 6.
     */
    public final void showScoreBoard() {
        GameCanvas2.state = 107;
        for (int i = 0; i < 10; ++i) {
            if (GameCanvas2.score > GameCanvas2.highScores[i]) {
                for (int j = 9; j > i; --j) {
                    GameCanvas2.highScores[j] = GameCanvas2.highScores[j - 1];
                }
                GameCanvas2.highScores[i] = GameCanvas2.score;
                try {
                    final RecordStore open = RecordStore.openRecordStore("WOF", true);
                    for (int k = 0; k < 10; ++k) {
                        GameCanvas2.scoreBytes[k << 2] = (byte)(GameCanvas2.highScores[k] >> 24);
                        GameCanvas2.scoreBytes[(k << 2) + 1] = (byte)(GameCanvas2.highScores[k] >> 16);
                        GameCanvas2.scoreBytes[(k << 2) + 2] = (byte)(GameCanvas2.highScores[k] >> 8);
                        GameCanvas2.scoreBytes[(k << 2) + 3] = (byte)GameCanvas2.highScores[k];
                    }
                    open.setRecord(2, GameCanvas2.scoreBytes, 0, GameCanvas2.scoreBytes.length);
                    open.closeRecordStore();
                    return;
                }
                catch (Exception ex) {
                    return;
                }
            }
        }
    }

    /**
     * Records the key for run() unless a load has locked input; a frame handles only the latest
     * key.
     */
    public final void keyPressed(final int n) {
        if (GameCanvas.inputLocked) {
            return;
        }
        GameCanvas2.lastKeyCode = Math.abs(n);
        GameCanvas.keyPending = true;
    }

    /**
     * Acts on one key code for the current state; run() calls it at the start of a frame.
     */
    public final void handleKey(final int n) {
        final long currentTimeMillis = System.currentTimeMillis();
        switch (GameCanvas2.state) {
            case 11: {
                // No control while dead, during a scripted walk or during a boss pan.
                if (GameCanvas2.player.hp > 0 && !GameCanvas2.walkToX) {
                    if (GameCanvas2.bossWalk) {
                        return;
                    }
                    if (n == GameCanvas.attackKey) {
                        if (this.hintLevel == 3) {
                            this.hintLevel = 2;
                        }
                        if (GameCanvas2.player.state == 0) {
                            // Attack within 500 ms of the up press that followed a down press is
                            // the dash punch, state 9.
                            if (currentTimeMillis - this.pressStart < 500L) {
                                GameCanvas2.player.setState((byte)9);
                            }
                            else {
                                // Otherwise looks for an item overlapping the player, newest
                                // first. The damage argument -kind, zero or below for non-negative
                                // kinds, makes checkPlayerHit a pure overlap test.
                                for (int i = GameCanvas2.actorCount - 1; i > 0; --i) {
                                    final GameActor gameActor = GameCanvas2.actors[i];
                                    if (gameActor.mode >= 5 && gameActor.mode < 8 && gameActor.alive && gameActor.charging && isAligned(gameActor.posY, gameActor.boundH, GameCanvas2.player.posY, GameCanvas2.player.boundH) && checkPlayerHit(gameActor.posX, gameActor.posY - 5, gameActor.boundW, gameActor.boundH + 10, -gameActor.kind, 0)) {
                                        // Mode 6 pickups give their drop by state code; mode 5
                                        // containers in state 0 open and slide 16 pixels, down on
                                        // /3-2.s and right elsewhere; mode 7 items replace any
                                        // held item. The scan ends at the first item acted on,
                                        // passing over opened containers and taken items.
                                        if (gameActor.mode == 6) {
                                            GameCanvas2.player.setState((byte)19);
                                            applyPickupDrop(gameActor.state);
                                            gameActor.alive = false;
                                            GameCanvas2.pickSfx = true;
                                        }
                                        if (gameActor.mode == 5) {
                                            if (gameActor.state == 0) {
                                                GameCanvas2.player.setState((byte)19);
                                                gameActor.setState((byte)1);
                                                gameActor.ticks = -4L;
                                                if (GameCanvas2.currentFile.equals("/3-2.s")) {
                                                    gameActor.posY += 16;
                                                    break;
                                                }
                                                gameActor.posX += 16;
                                                break;
                                            }
                                        }
                                        else {
                                            if (gameActor.mode != 7) {
                                                break;
                                            }
                                            if (gameActor.state == 0) {
                                                if (GameCanvas2.player.summoning) {
                                                    dropWeapon(GameCanvas2.player.forcedType);
                                                }
                                                GameCanvas2.player.setState((byte)19);
                                                applyPickupDrop(gameActor.kind);
                                                gameActor.alive = false;
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        else if (GameCanvas2.player.state == 13) {
                            if (currentTimeMillis - this.pressStart < 500L) {
                                GameCanvas2.partnerActor.setState((byte)11);
                                GameCanvas2.player.setState((byte)9);
                            }
                            else if ((GameCanvas2.player.facing == 4 && GameCanvas.leftHeld) || (GameCanvas2.player.facing == 2 && GameCanvas.rightHeld)) {
                                GameCanvas2.player.setState((byte)15);
                                GameCanvas2.partnerActor.posX = GameCanvas2.player.posX;
                                GameCanvas2.partnerActor.setState((byte)15);
                            }
                            else if (GameCanvas.downHeld) {
                                if (GameCanvas2.partnerActor.posX > GameCanvas2.player.posX) {
                                    GameCanvas2.partnerActor.flipped = true;
                                }
                                else {
                                    GameCanvas2.partnerActor.flipped = false;
                                }
                                final GameActor g2 = GameCanvas2.player;
                                // Moves halfway toward the held enemy, then keeps the player's box
                                // 4 pixels inside the screen on either side.
                                g2.posX += (GameCanvas2.partnerActor.posX - GameCanvas2.player.posX) / 2;
                                if (GameCanvas2.player.posX + GameCanvas2.cameraX >= GameCanvas2.screenWidth - GameCanvas2.player.boundW) {
                                    GameCanvas2.player.posX = GameCanvas2.screenWidth - GameCanvas2.player.boundW - GameCanvas2.cameraX - 4;
                                }
                                if (GameCanvas2.player.posX + GameCanvas2.cameraX <= 0) {
                                    GameCanvas2.player.posX = 4 - GameCanvas2.cameraX;
                                }
                                GameCanvas2.partnerActor.posX = GameCanvas2.player.posX;
                                GameCanvas2.player.setState((byte)17);
                                GameCanvas2.partnerActor.setState((byte)17);
                            }
                            else if ((GameCanvas2.player.facing == 4 && GameCanvas.rightHeld) || (GameCanvas2.player.facing == 2 && GameCanvas.leftHeld)) {
                                GameCanvas2.player.setState((byte)14);
                                GameCanvas2.partnerActor.posX = GameCanvas2.player.posX;
                                GameCanvas2.partnerActor.takeDamage(20);
                                GameCanvas2.partnerActor.setState((byte)14);
                            }
                            else {
                                if (GameCanvas2.partnerActor.posX > GameCanvas2.player.posX) {
                                    GameCanvas2.partnerActor.flipped = true;
                                }
                                else {
                                    GameCanvas2.partnerActor.flipped = false;
                                }
                                GameCanvas2.player.setState((byte)22);
                                GameCanvas2.partnerActor.posX = GameCanvas2.player.posX;
                                GameCanvas2.partnerActor.setState((byte)22);
                                GameCanvas2.partnerBusy = true;
                                GameCanvas2.comboCount = 0;
                                GameCanvas2.comboTime = System.currentTimeMillis();
                            }
                        }
                        else if (GameCanvas2.player.state == 22 && !GameCanvas2.partnerBusy) {
                            if (GameCanvas.rightHeld) {
                                GameCanvas2.player.facing = 2;
                                GameCanvas2.partnerActor.facing = 4;
                                GameCanvas2.player.setState((byte)15);
                                GameCanvas2.partnerActor.setState((byte)15);
                            }
                            else if (GameCanvas.leftHeld) {
                                GameCanvas2.player.facing = 4;
                                GameCanvas2.partnerActor.facing = 2;
                                GameCanvas2.player.setState((byte)15);
                                GameCanvas2.partnerActor.setState((byte)15);
                            }
                            else {
                                GameCanvas2.player.setState((byte)22);
                                GameCanvas2.partnerActor.setState((byte)22);
                                GameCanvas2.partnerBusy = true;
                                ++GameCanvas2.comboCount;
                                GameCanvas2.comboTime = System.currentTimeMillis();
                            }
                        }
                        // Presses more than 800 ms apart break the attack chain.
                        if (currentTimeMillis - GameCanvas2.lastTapTime > 800L) {
                            GameCanvas2.combo2 = false;
                            GameCanvas2.combo1 = false;
                        }
                        GameCanvas2.lastTapTime = currentTimeMillis;
                        // Basic chain: idle starts attack 6, or 18 with a held item; a landed 6
                        // queues 7; a landed 7 queues 8; a jump higher than 5 pixels becomes the
                        // air attack 12.
                        if (GameCanvas2.player.state == 0) {
                            if (GameCanvas2.player.summoning) {
                                GameCanvas2.player.setState((byte)18);
                            }
                            else {
                                GameCanvas2.player.setState((byte)6);
                            }
                        }
                        else if (GameCanvas2.player.state == 6 && GameCanvas2.combo1) {
                            GameCanvas2.combo1 = false;
                            GameCanvas2.player.nextState = 7;
                        }
                        else if (GameCanvas2.player.state == 7 && GameCanvas2.combo2) {
                            GameCanvas2.combo2 = false;
                            GameCanvas2.player.nextState = 8;
                        }
                        else if (GameCanvas2.player.state == 11 && GameCanvas2.player.jumpHeight > 5) {
                            GameCanvas2.player.setState((byte)12);
                        }
                        // Any attack press ends the dash sequence.
                        this.pressEnd = (this.pressStart = 0L);
                        return;
                    }
                    if (n == GameCanvas.jumpKey) {
                        if (this.hintLevel == 2) {
                            this.hintLevel = 1;
                        }
                        // Jump starts only from states 0 and 1. While holding an enemy it becomes
                        // state 16 for both, with right held giving the player facing 4 and the
                        // enemy 2, and left the reverse.
                        if (GameCanvas2.player.state != 0 && GameCanvas2.player.state != 1) {
                            if (GameCanvas2.player.state == 13) {
                                GameCanvas2.jumpSfx = true;
                                if (GameCanvas.rightHeld) {
                                    GameCanvas2.player.facing = 4;
                                    GameCanvas2.partnerActor.facing = 2;
                                }
                                else if (GameCanvas.leftHeld) {
                                    GameCanvas2.player.facing = 2;
                                    GameCanvas2.partnerActor.facing = 4;
                                }
                                GameCanvas2.player.setState((byte)16);
                                GameCanvas2.partnerActor.posX = GameCanvas2.player.posX;
                                GameCanvas2.partnerActor.setState((byte)16);
                            }
                        }
                        else {
                            GameCanvas2.player.setState((byte)11);
                        }
                        // The directions held at takeoff are kept for the jump.
                        GameCanvas2.lastRightHeld = GameCanvas.rightHeld;
                        GameCanvas2.lastLeftHeld = GameCanvas.leftHeld;
                        return;
                    }
                    if (n == GameCanvas.specialKey) {
                        if (this.hintLevel == 1) {
                            this.hintLevel = 0;
                        }
                        // The special needs more than 10 hp, feet on the ground and one of states
                        // 0, 1, 2, 4 or 13. It lets go of a held enemy, drops any held item, and
                        // its 10 hp cost is charged on its first hit.
                        if (GameCanvas2.player.hp > 10 && GameCanvas2.player.jumpHeight <= 0 && (GameCanvas2.player.state == 0 || GameCanvas2.player.state == 2 || GameCanvas2.player.state == 1 || GameCanvas2.player.state == 4 || GameCanvas2.player.state == 13)) {
                            if (GameCanvas2.player.state == 13) {
                                GameCanvas2.partnerActor.setState((byte)11);
                            }
                            GameCanvas2.player.alive = true;
                            GameCanvas2.player.setState((byte)10);
                            if (GameCanvas2.player.summoning) {
                                dropWeapon(GameCanvas2.player.forcedType);
                            }
                            GameCanvas2.pendingDamage = 10;
                            return;
                        }
                        break;
                    }
                    // Other codes: 1 and 2 set up and down held and time the dash sequence, 3 and
                    // 4 set left and right held and turn an idle player to facing 2 or 4, and 6
                    // opens the pause menu.
                    switch (n) {
                        case 1: {
                            GameCanvas.upHeld = true;
                            if (currentTimeMillis - this.pressEnd < 500L) {
                                this.pressStart = currentTimeMillis;
                                break;
                            }
                            this.pressStart = 0L;
                            break;
                        }
                        case 2: {
                            GameCanvas.downHeld = true;
                            this.pressEnd = currentTimeMillis;
                            break;
                        }
                        case 3: {
                            GameCanvas.leftHeld = true;
                            if (GameCanvas2.player.state == 0) {
                                GameCanvas2.player.facing = 2;
                                GameCanvas2.player.setState((byte)0);
                            }
                            break;
                        }
                        case 4: {
                            GameCanvas.rightHeld = true;
                            if (GameCanvas2.player.state == 0) {
                                GameCanvas2.player.facing = 4;
                                GameCanvas2.player.setState((byte)0);
                            }
                            break;
                        }
                        case 6: {
                            this.showMenu();
                            break;
                        }
                        default:
                            break;
                    }
                    return;
                }
                break;
            }
            case 13: {
                // Confirm on the text page starts play and resumes the script; keyPressed drops
                // keys until onTextDone unlocks input.
                if (isSelectKey(n)) {
                    GameCanvas2.state = 11;
                    this.requestRepaint();
                    GameCanvas2.loadPhase = 3;
                    this.textLines = null;
                    return;
                }
                break;
            }
            case 14: {
                if (isSelectKey(n)) {
                    // Confirm closes the script dialog.
                    this.closeMenuDialog();
                    return;
                }
                break;
            }
            case 18: {
                // Pause menu: 1 or 50 moves up and 2 or 56 down, wrapping over three entries; 7
                // resumes directly.
                switch (n) {
                    case 1:
                    case 50: {
                        --GameCanvas2.menuIndex;
                        if (GameCanvas2.menuIndex < 0) {
                            GameCanvas2.menuIndex = 2;
                        }
                        Dialog.selectTick = 0;
                        break;
                    }
                    case 2:
                    case 56: {
                        ++GameCanvas2.menuIndex;
                        if (GameCanvas2.menuIndex > 2) {
                            GameCanvas2.menuIndex = 0;
                        }
                        Dialog.selectTick = 0;
                        break;
                    }
                    default:
                        break;
                }
                if (isSelectKey(n)) {
                    switch (GameCanvas2.menuIndex) {
                        case 0: {
                            this.dialog = null;
                            GameCanvas2.state = 11;
                            break;
                        }
                        case 1: {
                            GameCanvas2.state = 91;
                            this.prevState = 18;
                            break;
                        }
                        case 2: {
                            this.returnToTitle();
                            break;
                        }
                        default:
                            break;
                    }
                }
                if (n == 7) {
                    this.dialog = null;
                    GameCanvas2.state = 11;
                    return;
                }
                break;
            }
            case 91: {
                this.handleSettingKey(n);
                return;
            }
            case 92: {
                if (this.keyConfigMode) {
                    // Only digit keys, '#' and '*' can be bound; any other key just leaves edit
                    // mode.
                    if ((n >= 48 && n <= 57) || n == 35 || n == 42) {
                        switch (this.keyConfigIndex) {
                            case 0: {
                                // A key already bound to another action moves that action onto
                                // this one's old key, so the three stay distinct: binding 57 to
                                // attack while jump has 57 gives jump the old attack key.
                                if (n == GameCanvas.jumpKey) {
                                    GameCanvas.jumpKey = GameCanvas.attackKey;
                                }
                                if (n == GameCanvas.specialKey) {
                                    GameCanvas.specialKey = GameCanvas.attackKey;
                                }
                                GameCanvas.attackKey = (byte)n;
                                break;
                            }
                            case 1: {
                                if (n == GameCanvas.attackKey) {
                                    GameCanvas.attackKey = GameCanvas.jumpKey;
                                }
                                if (n == GameCanvas.specialKey) {
                                    GameCanvas.specialKey = GameCanvas.jumpKey;
                                }
                                GameCanvas.jumpKey = (byte)n;
                                break;
                            }
                            case 2: {
                                if (n == GameCanvas.attackKey) {
                                    GameCanvas.attackKey = GameCanvas.specialKey;
                                }
                                if (n == GameCanvas.jumpKey) {
                                    GameCanvas.jumpKey = GameCanvas.specialKey;
                                }
                                GameCanvas.specialKey = (byte)n;
                                break;
                            }
                            default:
                                break;
                        }
                    }
                    this.keyConfigMode = false;
                    return;
                }
                // Up and down choose among the three actions; confirm starts editing, and 7 saves
                // to the store and returns to the title.
                switch (n) {
                    case 1: {
                        --this.keyConfigIndex;
                        if (this.keyConfigIndex < 0) {
                            this.keyConfigIndex = 2;
                        }
                        break;
                    }
                    case 2: {
                        ++this.keyConfigIndex;
                        if (this.keyConfigIndex > 2) {
                            this.keyConfigIndex = 0;
                        }
                        break;
                    }
                    default:
                        break;
                }
                if (isSelectKey(n)) {
                    this.keyConfigMode = true;
                }
                if (n == 7) {
                    this.saveSettings();
                    GameCanvas2.state = 101;
                    return;
                }
                break;
            }
            case 95: {
                // Left and right cycle three images; 6 opens a fixed page for the current one
                // through GameMidlet.browser; 7 returns to the title.
                switch (n) {
                    case 3:
                    case 52: {
                        --GameCanvas2.helpIndex;
                        if (GameCanvas2.helpIndex < 0) {
                            GameCanvas2.helpIndex = 2;
                        }
                        break;
                    }
                    case 4:
                    case 54: {
                        ++GameCanvas2.helpIndex;
                        if (GameCanvas2.helpIndex > 2) {
                            GameCanvas2.helpIndex = 0;
                        }
                        break;
                    }
                    default:
                        break;
                }
                if (n == 6) {
                    switch (GameCanvas2.helpIndex) {
                        case 0: {
                            GameMidlet.browser.openUrl("http://wap.studio.example/3g/wap_dispbbs.asp?boardid=6&id=50301");
                            break;
                        }
                        case 1: {
                            GameMidlet.browser.openUrl("http://wap.studio.example/3g/wap_dispbbs.asp?boardid=6&id=50317");
                            break;
                        }
                        case 2: {
                            GameMidlet.browser.openUrl("http://wap.studio.example/3g/wap_dispbbs.asp?boardid=6&id=48425");
                            break;
                        }
                        default:
                            break;
                    }
                    return;
                }
                if (n == 7) {
                    GameCanvas2.state = 101;
                    return;
                }
                break;
            }
            case 101: {
                // Title menu: up and down wrap over nine entries, and confirm acts on the
                // selection.
                switch (n) {
                    case 1:
                    case 50: {
                        --GameCanvas2.menuIndex;
                        if (GameCanvas2.menuIndex < 0) {
                            GameCanvas2.menuIndex = 8;
                        }
                        break;
                    }
                    case 2:
                    case 56: {
                        ++GameCanvas2.menuIndex;
                        if (GameCanvas2.menuIndex > 8) {
                            GameCanvas2.menuIndex = 0;
                        }
                        break;
                    }
                    default:
                        break;
                }
                if (isSelectKey(n)) {
                    switch (GameCanvas2.menuIndex) {
                        case 0: {
                            // Start: frees the title art and scrolls the opening text over the dt
                            // picture on state 109 from y 200.
                            GameCanvas2.mainBgImg = null;
                            GameCanvas2.eftImg = null;
                            GameCanvas2.hknImg = null;
                            GameCanvas2.guardImgs = null;
                            System.gc();
                            GameCanvas2.dtImg = GameCanvas2.bonusPak.createImage("/dt.pnp");
                            GameCanvas2.state = 109;
                            GameCanvas2.creditY = 200;
                            this.textLines = wrapText("东汉末年，曹操挟天子以令诸侯，占据了北方大部分地区，统治中原近400年的汉王朝摇摇欲坠。汉室宗亲刘备为匡扶汉室，集合张飞，关羽，赵云等诸位虎将，在赤壁与曹操展开了激烈的决战。。。。。。", GameCanvas2.screenWidth - 40);
                            break;
                        }
                        case 1: {
                            GameMidlet.browser.openUrl("http://www.studio.example/go.asp?g=703&ua=Nokia_7610");
                            break;
                        }
                        case 2: {
                            GameCanvas2.state = 95;
                            break;
                        }
                        case 3: {
                            GameCanvas2.state = 91;
                            this.prevState = 101;
                            break;
                        }
                        case 4: {
                            GameCanvas2.state = 92;
                            break;
                        }
                        case 5: {
                            GameCanvas2.state = 108;
                            break;
                        }
                        case 6: {
                            this.creditLines = wrapText(GameCanvas2.introText[0], GameCanvas2.screenWidth - 40);
                            GameCanvas2.menuScrollY = GameCanvas2.screenHeight >> 1;
                            GameCanvas2.state = 105;
                            break;
                        }
                        case 7: {
                            this.creditLines = wrapText(GameCanvas2.introText[1], GameCanvas2.screenWidth - 40);
                            GameCanvas2.menuScrollY = GameCanvas2.screenHeight >> 1;
                            GameCanvas2.state = 106;
                            break;
                        }
                        case 8: {
                            // Exit: state -1 ends run() and stops repaints before the MIDlet
                            // exits.
                            GameCanvas2.state = -1;
                            if (GameCanvas2.mainMusic != null) {
                                GameCanvas2.mainMusic.stopAndRewind();
                            }
                            GameMidlet.exitGame();
                            return;
                        }
                        default:
                            break;
                    }
                }
                if (GameCanvas2.state != -1) {
                    this.repaint();
                    return;
                }
                break;
            }
            case 102: {
                // 7 shows the score board; 6 passes a purchase request to GameMidlet.billing.
                if (n == 7) {
                    this.showScoreBoard();
                    return;
                }
                if (n == 6) {
                    GameMidlet.billing.purchase("购买复活");
                    return;
                }
                break;
            }
            case 103: {
                return;
            }
            case 105:
            case 106: {
                // Down and up set held flags that paint reads as faster (4) or slower (1)
                // scrolling instead of 2; 7 returns to the title.
                if (n == 56 || n == 2) {
                    GameCanvas.downHeld = true;
                }
                if (n == 50 || n == 1) {
                    GameCanvas.upHeld = true;
                }
                if (n == 7) {
                    this.creditLines = null;
                    GameCanvas2.state = 101;
                }
                this.repaint();
                return;
            }
            case 107: {
                if (isSelectKey(n)) {
                    this.returnToTitle();
                    return;
                }
                break;
            }
            case 108: {
                if (n == 7) {
                    GameCanvas2.state = 101;
                }
                break;
            }
            case 109: {
                this.enterGame(false);
                return;
            }
            case 110: {
                // The first confirm finishes the count-up at once; a confirm once it has reached
                // score sets scoreReset so run() loads the next script, and drops any held item.
                if (isSelectKey(n)) {
                    if (GameCanvas2.scoreShown >= GameCanvas2.score && !this.scoreReset) {
                        this.scoreReset = true;
                        GameCanvas2.player.summoning = false;
                        return;
                    }
                    GameCanvas2.scoreShown = GameCanvas2.score;
                    return;
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Volume screen keys: left and right only set held flags, so run() changes the volume every
     * frame until release; 6 saves and returns to prevState.
     */
    private void handleSettingKey(final int n) {
        switch (n) {
            case 3:
            case 52: {
                GameCanvas.leftHeld = true;
                return;
            }
            case 4:
            case 54: {
                GameCanvas.rightHeld = true;
                return;
            }
            case 6: {
                this.saveSettings();
                GameCanvas2.state = this.prevState;
                break;
            }
            default:
                break;
        }
    }

    /**
     * Releasing '1', '3', '5' or 5 (49, 51, 53, 5) keeps the direction flags, so a direction held
     * through a jump or attack survives. '5' and 5 clear only up and down. Any other release
     * clears all four. A release that comes before run() has handled the press waits for the end
     * of that frame, so the press still takes effect.
     */
    protected final void keyReleased(final int n) {
        if (GameCanvas2.state == -1) {
            return;
        }
        final int abs = Math.abs(n);
        if (GameCanvas.keyPending && abs == GameCanvas2.lastKeyCode) {
            this.releasedKey = abs;
            return;
        }
        // On the pause volume screen the music is not adjusted, so each left or right release
        // plays a short tone at the new volume.
        if (GameCanvas2.state == 91 && this.prevState == 18 && GameCanvas2.volume > 10 && (abs == 52 || abs == 3 || abs == 54 || abs == 4)) {
            try {
                Manager.playTone(80, 80, GameCanvas2.volume + 10);
            }
            catch (Exception ex) {}
        }
        if (abs == 49 || abs == 51 || abs == 53 || abs == 5) {
            if (abs == 53 || abs == 5) {
                GameCanvas.downHeld = false;
                GameCanvas.upHeld = false;
            }
            return;
        }
        GameCanvas.rightHeld = false;
        GameCanvas.leftHeld = false;
        GameCanvas.downHeld = false;
        GameCanvas.upHeld = false;
    }

    /**
     * Adds n to the player's hp, capped at maxHp, and sets the HUD value to the result at once.
     * Example: hp 60, max 100, n 70 gives 100.
     */
    public static final void addHp(final int n) {
        final GameActor g = GameCanvas2.player;
        g.hp += n;
        if (GameCanvas2.player.hp > GameCanvas2.player.maxHp) {
            GameCanvas2.player.hp = GameCanvas2.player.maxHp;
        }
        GameCanvas2.hpDisplay = GameCanvas2.player.hp;
    }

    /**
     * Repaints and waits for paint to finish; skipped once the program is exiting.
     */
    public final void requestRepaint() {
        if (GameCanvas2.state == -1) {
            return;
        }
        this.repaint();
        this.serviceRepaints();
    }

    /**
     * Moves the player n steps in dir. First, if the cell under the centre of its box changed and
     * the script is idle, that cell's trigger script loads and every armed cell with the same name
     * is disarmed. Each step then goes through moveCamera only when the map and obstacles allow;
     * the result is false if any step was blocked.
     */
    public final boolean stepPlayer(final int dir, final int n) {
        GameCanvas2.player.setOppositeDirection(dir);
        final int tileIndexAt = this.tileIndexAt(GameCanvas2.player.posX + (GameCanvas2.player.boundW >> 1), GameCanvas2.player.posY + (GameCanvas2.player.boundH >> 1) + GameCanvas2.player.jumpHeight);
        final int trigger = this.findTrigger(tileIndexAt);
        if (trigger != -1 && this.lastTile != tileIndexAt && GameCanvas2.loadPhase == 5) {
            this.loadScript(GameCanvas2.mainPak, new StringBuffer().append("/").append(this.triggerNames[trigger]).toString());
            for (int i = 0; i < this.triggerCells.length; ++i) {
                if (this.triggerNames[i] != null && i != trigger && this.triggerNames[i].equals(this.triggerNames[trigger])) {
                    this.triggerNames[i] = null;
                }
            }
            this.triggerNames[trigger] = null;
            GameCanvas2.loadPhase = 3;
        }
        boolean b = true;
        for (int j = 0; j < n; ++j) {
            this.lastTile = tileIndexAt;
            if (this.canOccupy(GameCanvas2.player) && this.isClearOfActors(GameCanvas2.player)) {
                this.moveCamera(dir);
            }
            else {
                b = false;
            }
        }
        return b;
    }

    /**
     * Moves by held direction, testing left, then right, up and down; vertical moves use half the
     * steps. Left sets facing 2 and right facing 4.
     */
    public final void moveByKey(final int n) {
        if (GameCanvas.leftHeld) {
            this.stepPlayer(4, n);
            GameCanvas2.player.facing = 2;
            return;
        }
        if (GameCanvas.rightHeld) {
            this.stepPlayer(2, n);
            GameCanvas2.player.facing = 4;
            return;
        }
        if (GameCanvas.upHeld) {
            this.stepPlayer(6, n >> 1);
            return;
        }
        if (GameCanvas.downHeld) {
            this.stepPlayer(1, n >> 1);
        }
    }

    /**
     * Tests whether an actor can take one speed step in its moveDir (1 up, 2 left, 4 right, 6
     * down) by probing three points on its leading edge with isWalkable. It then keeps its feet
     * inside the walkable band, keeps the player inside the map width, and checks for obstacles.
     */
    private boolean canOccupy(final GameActor gameActor) {
        // The player cannot walk past the right edge of the screen.
        if (gameActor.kind == 0 && gameActor.screenX + gameActor.jumpTable > GameCanvas2.screenWidth - gameActor.boundW && GameCanvas.rightHeld) {
            return false;
        }
        int posX = gameActor.posX;
        int n2 = gameActor.posY + gameActor.jumpHeight;
        switch (gameActor.moveDir) {
            case 1: {
                n2 -= gameActor.speed;
                if (!this.isWalkable(this.tileIndexAt(posX + (gameActor.boundW >> 1), n2))) {
                    return false;
                }
                if (!this.isWalkable(this.tileIndexAt(posX, n2))) {
                    return false;
                }
                if (!this.isWalkable(this.tileIndexAt(posX + gameActor.boundW, n2))) {
                    return false;
                }
                break;
            }
            case 2: {
                posX -= gameActor.speed;
                if (!this.isWalkable(this.tileIndexAt(posX, n2 + (gameActor.boundH >> 1)))) {
                    return false;
                }
                if (!this.isWalkable(this.tileIndexAt(posX, n2))) {
                    return false;
                }
                if (!this.isWalkable(this.tileIndexAt(posX, n2 + gameActor.boundH))) {
                    return false;
                }
                break;
            }
            case 4: {
                posX += gameActor.speed;
                if (!this.isWalkable(this.tileIndexAt(posX + gameActor.boundW, n2 + (gameActor.boundH >> 1)))) {
                    return false;
                }
                if (!this.isWalkable(this.tileIndexAt(posX + gameActor.boundW, n2))) {
                    return false;
                }
                if (!this.isWalkable(this.tileIndexAt(posX + gameActor.boundW, n2 + gameActor.boundH))) {
                    return false;
                }
                break;
            }
            case 6: {
                n2 += gameActor.speed;
                if (!this.isWalkable(this.tileIndexAt(posX + (gameActor.boundW >> 1), n2 + gameActor.boundH))) {
                    return false;
                }
                if (!this.isWalkable(this.tileIndexAt(posX + gameActor.boundW, n2 + gameActor.boundH))) {
                    return false;
                }
                if (!this.isWalkable(this.tileIndexAt(posX, n2 + gameActor.boundH))) {
                    return false;
                }
                break;
            }
            default:
                break;
        }
        // Feet y must be over 54 and the bottom under mapRows * 16: with 8 rows, y + boundH must
        // stay below 128.
        if (n2 + gameActor.boundH < GameCanvas2.mapRows << 4 && n2 > 54) {
            if (gameActor.kind == 0 && (posX < 0 || posX + gameActor.boundW >= GameCanvas2.mapCols << 4)) {
                return false;
            }
            if (gameActor.kind != 0 && n2 + gameActor.boundH >= GameCanvas2.mapRows << 4) {
                return false;
            }
            return this.isClearOfActors(gameActor);
        }
        return false;
    }

    /**
     * False when the box after one speed step overlaps a living, active mode 4 actor with hp left;
     * mode 9 movers and movers that are not alive are never blocked.
     */
    private boolean isClearOfActors(final GameActor gameActor) {
        int posX = gameActor.posX;
        int n = gameActor.posY + gameActor.jumpHeight;
        switch (gameActor.moveDir) {
            case 1: {
                n -= gameActor.speed;
                break;
            }
            case 2: {
                posX -= gameActor.speed;
                break;
            }
            case 4: {
                posX += gameActor.speed;
                break;
            }
            case 6: {
                n += gameActor.speed;
                break;
            }
            default:
                break;
        }
        for (int i = 0; i < GameCanvas2.actorCount; ++i) {
            final GameActor gameActor2 = GameCanvas2.actors[i];
            if (gameActor2.mode == 4 && gameActor2.hp > 0 && gameActor.mode != 9 && !gameActor2.equals(gameActor) && gameActor2.alive && activateActor(GameCanvas2.actors[i]) && gameActor.alive && gameActor2.overlaps(posX, n, gameActor.boundW, gameActor.boundH)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Grabs the first idle or walking enemy in front of the player within one and a half body
     * widths. It is placed flush with that reach, faces the player, enters state 13 and becomes
     * partnerActor. With the player at x 100, width 20 and facing 4, the reach is x 100 to 130 and
     * the enemy is placed at 130.
     */
    public static final boolean grabEnemy() {
        for (int i = 1; i < GameCanvas2.actorCount; ++i) {
            final GameActor gameActor = GameCanvas2.actors[i];
            if (gameActor.mode < 4 && (gameActor.state == 0 || gameActor.state == 1) && gameActor.alive && activateActor(GameCanvas2.actors[i])) {
                if (GameCanvas2.player.facing == 4) {
                    if (gameActor.posX + gameActor.boundW / 2 + 1 >= GameCanvas2.player.posX + GameCanvas2.player.boundW / 2 && gameActor.overlaps(GameCanvas2.player.posX, GameCanvas2.player.posY, GameCanvas2.player.boundW * 3 / 2, GameCanvas2.player.boundH)) {
                        gameActor.posX = GameCanvas2.player.posX + GameCanvas2.player.boundW * 3 / 2;
                        gameActor.posY = GameCanvas2.player.posY;
                        gameActor.facing = 2;
                        gameActor.setState((byte)13);
                        GameCanvas2.partnerActor = gameActor;
                        return true;
                    }
                }
                else if (gameActor.posX + gameActor.boundW / 2 - 1 <= GameCanvas2.player.posX + GameCanvas2.player.boundW / 2 && gameActor.overlaps(GameCanvas2.player.posX - GameCanvas2.player.boundW / 2, GameCanvas2.player.posY, GameCanvas2.player.boundW * 3 / 2, GameCanvas2.player.boundH)) {
                    gameActor.posX = GameCanvas2.player.posX - GameCanvas2.player.boundW / 2 - gameActor.boundW;
                    gameActor.posY = GameCanvas2.player.posY;
                    gameActor.facing = 4;
                    gameActor.setState((byte)13);
                    GameCanvas2.partnerActor = gameActor;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Enemy AI for idle (0) and walking (1) states; other states are left to the actor's own
     * update. After a boss falls, living mode 2 and 3 enemies walk right instead, three times
     * jumpTable steps per frame.
     */
    public final void updateEnemy(final GameActor gameActor) {
        if (GameCanvas2.bossDefeated) {
            if ((gameActor.mode == 2 || gameActor.mode == 3) && gameActor.hp > 0) {
                if (gameActor.state != 1) {
                    gameActor.setState((byte)1);
                }
                this.moveActor(gameActor, 4, gameActor.jumpTable * 3, gameActor.speed);
            }
            return;
        }
        // Roll from 0 to 99; the unsigned shift clears the sign bit so the remainder is never
        // negative.
        final int n = (GameCanvas2.rng.nextInt() >>> 1) % 100;
        switch (gameActor.state) {
            case 0: {
                if (!isOnScreenX(gameActor)) {
                    this.chooseBehavior(gameActor);
                    gameActor.setState((byte)1);
                    return;
                }
                // Attacks when in horizontal range, level with the player, the roll is under range
                // and this seed's tick phase comes up (one frame in four). Stronger moves are
                // tried first: 18 on a quarter of rolls, then an unused 8 on a third, then 7 on
                // even rolls, else 6.
                if (inAttackRange(gameActor.posX, gameActor.boundW, GameCanvas2.player.posX, GameCanvas2.player.boundW, gameActor) && GameCanvas2.player.hp > 0 && gameActor.alive && isAligned(gameActor.posY, gameActor.boundH, GameCanvas2.player.posY + GameCanvas2.player.jumpHeight, GameCanvas2.player.boundH) && n < gameActor.range && (GameCanvas2.tick + gameActor.seed & 0x3) == 0x0) {
                    if (GameCanvas2.player.posX > gameActor.posX) {
                        gameActor.moveDir = 4;
                        gameActor.facing = 4;
                    }
                    else {
                        gameActor.moveDir = 2;
                        gameActor.facing = 2;
                    }
                    if (gameActor.stats[2] != 0 && (n & 0x3) == 0x0) {
                        gameActor.setState((byte)18);
                        return;
                    }
                    if (gameActor.stats[1] != 0 && !gameActor.specialUsed && n % 3 == 0) {
                        gameActor.setState((byte)8);
                        return;
                    }
                    if (gameActor.stats[0] != 0 && (n & 0x1) == 0x0) {
                        gameActor.setState((byte)7);
                        return;
                    }
                    gameActor.setState((byte)6);
                    return;
                }
                // Rolls from 71 to 79 start a new approach path.
                if (n < 80 && n > 70) {
                    this.chooseBehavior(gameActor);
                    gameActor.setState((byte)1);
                    return;
                }
                // Rolls over 95 attack on every fourth actor tick whatever the distance.
                if (n > 95 && (gameActor.ticks & 0x3L) == 0x0L) {
                    if (GameCanvas2.player.posX > gameActor.posX) {
                        gameActor.moveDir = 4;
                        gameActor.facing = 4;
                    }
                    else {
                        gameActor.moveDir = 2;
                        gameActor.facing = 2;
                    }
                    if (gameActor.stats[2] != 0 && (n & 0x3) == 0x0) {
                        gameActor.setState((byte)18);
                        return;
                    }
                    if (gameActor.stats[1] != 0 && !gameActor.specialUsed && (n & 0x1) == 0x0) {
                        gameActor.setState((byte)8);
                        return;
                    }
                    if (gameActor.stats[0] != 0) {
                        gameActor.setState((byte)7);
                        return;
                    }
                    gameActor.setState((byte)6);
                    return;
                }
                break;
            }
            case 1: {
                // Walking enemies keep facing the player and pick a new path when they leave the
                // screen or on a 1-in-100 roll.
                gameActor.facing = GameCanvas2.player.posX > gameActor.posX ? (byte)4 : (byte)2;
                if (!isOnScreenX(gameActor) || n == 0) {
                    this.chooseBehavior(gameActor);
                }
                this.steerActor(gameActor, gameActor.behavior);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Picks an approach path. Off screen: 1 walks back in from an edge when the player is near the
     * follow band, or the actor is right of the screen's left edge; otherwise 2 lines up
     * vertically first. On screen: one of 3 to 6 by tick and seed. It also stores the player's
     * view y in the shared targetDy.
     */
    public final void chooseBehavior(final GameActor gameActor) {
        if (!isOnScreenX(gameActor)) {
            if (GameCanvas2.player.screenX <= GameCanvas2.rightX + 20 && (GameCanvas2.player.screenX >= GameCanvas2.leftX - 30 || gameActor.screenX >= 0)) {
                gameActor.behavior = 1;
            }
            else {
                gameActor.behavior = 2;
            }
        }
        else {
            gameActor.behavior = (GameCanvas2.tick + gameActor.seed & 0x3) + 3;
        }
        this.targetDy = GameCanvas2.player.screenY - this.hudHeight;
    }

    /**
     * Moves an actor along path n, using moveActor's directions 1 up, 2 left, 4 right, 6 down with
     * jumpTable as the step count. Most paths end in state 0 when blocked, so the next updateEnemy
     * decides again.
     */
    public final void steerActor(final GameActor gameActor, final int n) {
        switch (n) {
            case 1: {
                // Path 1: from past the right or left edge walk inward; if blocked, sidestep down
                // when above view y 90, up otherwise. Once inside the screen, choose again.
                if (gameActor.screenX + gameActor.boundW / 2 >= GameCanvas2.screenWidth) {
                    gameActor.moveDir = 2;
                    if (this.canOccupy(gameActor)) {
                        this.moveActor(gameActor, 2, gameActor.jumpTable << 1, gameActor.speed);
                        return;
                    }
                    if (gameActor.screenY - this.hudHeight < 90) {
                        this.moveActor(gameActor, 6, gameActor.jumpTable, gameActor.speed);
                        return;
                    }
                    this.moveActor(gameActor, 1, gameActor.jumpTable, gameActor.speed);
                    return;
                }
                if (gameActor.screenX <= 0) {
                    gameActor.moveDir = 4;
                    if (this.canOccupy(gameActor)) {
                        this.moveActor(gameActor, 4, gameActor.jumpTable << 1, gameActor.speed);
                        return;
                    }
                    if (gameActor.screenY - this.hudHeight < 90) {
                        this.moveActor(gameActor, 6, gameActor.jumpTable, gameActor.speed);
                        return;
                    }
                    this.moveActor(gameActor, 1, gameActor.jumpTable, gameActor.speed);
                    return;
                }
                this.chooseBehavior(gameActor);
                return;
            }
            case 2: {
                // Path 2: with the player at view y 85 or more, move up while above... own view y
                // over 70; otherwise move down while under 100. When that is blocked or done,
                // drift horizontally toward the follow band, and inside it set path 0.
                if (GameCanvas2.player.screenY - this.hudHeight >= 85) {
                    gameActor.moveDir = 1;
                    if (gameActor.screenY - this.hudHeight > 70 && this.canOccupy(gameActor)) {
                        this.moveActor(gameActor, 1, gameActor.jumpTable, gameActor.speed);
                        return;
                    }
                    if (gameActor.screenX > GameCanvas2.rightX + 20) {
                        this.moveActor(gameActor, 2, gameActor.jumpTable, gameActor.speed);
                        return;
                    }
                    if (gameActor.screenX < GameCanvas2.leftX - 30) {
                        this.moveActor(gameActor, 4, gameActor.jumpTable, gameActor.speed);
                        return;
                    }
                    gameActor.behavior = 0;
                    return;
                }
                gameActor.moveDir = 6;
                if (gameActor.screenY - this.hudHeight < 100 && this.canOccupy(gameActor)) {
                    this.moveActor(gameActor, 6, gameActor.jumpTable, gameActor.speed);
                    return;
                }
                if (gameActor.screenX > GameCanvas2.rightX + 20) {
                    this.moveActor(gameActor, 2, gameActor.jumpTable, gameActor.speed);
                    return;
                }
                if (gameActor.screenX < GameCanvas2.leftX - 30) {
                    this.moveActor(gameActor, 4, gameActor.jumpTable, gameActor.speed);
                    return;
                }
                gameActor.behavior = 0;
                return;
            }
            case 3: {
                // Path 3 holds a spot delay pixels right of the player. Closer than delay - 10 it
                // sidesteps vertically while within 20 pixels of the player's depth, then backs
                // right unless the player walks toward it, else idles. Farther than delay it walks
                // left. At distance it lines up vertically in half steps and attacks on one tick
                // in four by seed.
                if (gameActor.posX - GameCanvas2.player.posX < gameActor.delay - 10) {
                    if (this.targetDy >= 85) {
                        gameActor.moveDir = 1;
                        if (gameActor.screenY - this.hudHeight > 70 && this.canOccupy(gameActor) && GameCanvas2.player.posY + GameCanvas2.player.jumpHeight - gameActor.posY < 20) {
                            this.moveActor(gameActor, 1, gameActor.jumpTable >> 1, gameActor.speed);
                            return;
                        }
                        gameActor.moveDir = 4;
                        if (this.canOccupy(gameActor) && (GameCanvas2.player.facing != 4 || GameCanvas2.player.state != 1)) {
                            this.moveActor(gameActor, 4, gameActor.jumpTable, gameActor.speed);
                            return;
                        }
                        gameActor.setState((byte)0);
                        return;
                    }
                    gameActor.moveDir = 6;
                    if (gameActor.screenY - this.hudHeight < 110 && this.canOccupy(gameActor) && gameActor.posY - GameCanvas2.player.posY - GameCanvas2.player.jumpHeight < 20) {
                        this.moveActor(gameActor, 6, gameActor.jumpTable >> 1, gameActor.speed);
                        return;
                    }
                    gameActor.moveDir = 4;
                    if (this.canOccupy(gameActor) && (GameCanvas2.player.facing != 4 || GameCanvas2.player.state != 1)) {
                        this.moveActor(gameActor, 4, gameActor.jumpTable, gameActor.speed);
                        return;
                    }
                    gameActor.setState((byte)0);
                    return;
                }
                if (gameActor.posX - GameCanvas2.player.posX > gameActor.delay) {
                    this.moveActor(gameActor, 2, gameActor.jumpTable, gameActor.speed);
                    return;
                }
                if (!isAligned(gameActor.posY, gameActor.boundH, GameCanvas2.player.posY + GameCanvas2.player.jumpHeight, GameCanvas2.player.boundH)) {
                    if (gameActor.posY > GameCanvas2.player.posY + GameCanvas2.player.jumpHeight) {
                        gameActor.moveDir = 1;
                        if (this.canOccupy(gameActor)) {
                            this.moveActor(gameActor, 1, gameActor.jumpTable >> 1, gameActor.speed);
                            return;
                        }
                        gameActor.setState((byte)0);
                        return;
                    }
                    gameActor.moveDir = 6;
                    if (this.canOccupy(gameActor)) {
                        this.moveActor(gameActor, 6, gameActor.jumpTable >> 1, gameActor.speed);
                        return;
                    }
                    gameActor.setState((byte)0);
                    return;
                }
                if ((GameCanvas2.tick + gameActor.seed & 0x3) == 0x0) {
                    gameActor.setState((byte)6);
                    return;
                }
                gameActor.setState((byte)0);
                return;
            }
            case 4: {
                // Path 4 mirrors path 3 on the player's left, measuring from the enemy's right
                // edge.
                if (GameCanvas2.player.posX - gameActor.posX < gameActor.delay + gameActor.boundW - 10) {
                    if (this.targetDy >= 85) {
                        gameActor.moveDir = 1;
                        if (gameActor.screenY - this.hudHeight > 70 && this.canOccupy(gameActor) && GameCanvas2.player.posY + GameCanvas2.player.jumpHeight - gameActor.posY < 20) {
                            this.moveActor(gameActor, 1, gameActor.jumpTable >> 1, gameActor.speed);
                            return;
                        }
                        gameActor.moveDir = 2;
                        if (this.canOccupy(gameActor) && (GameCanvas2.player.facing != 2 || GameCanvas2.player.state != 1)) {
                            this.moveActor(gameActor, 2, gameActor.jumpTable, gameActor.speed);
                            return;
                        }
                        gameActor.setState((byte)0);
                        return;
                    }
                    gameActor.moveDir = 6;
                    if (gameActor.screenY - this.hudHeight < 110 && this.canOccupy(gameActor) && gameActor.posY - GameCanvas2.player.posY - GameCanvas2.player.jumpHeight < 20) {
                        this.moveActor(gameActor, 6, gameActor.jumpTable >> 1, gameActor.speed);
                        return;
                    }
                    gameActor.moveDir = 2;
                    if (this.canOccupy(gameActor) && (GameCanvas2.player.facing != 2 || GameCanvas2.player.state != 1)) {
                        this.moveActor(gameActor, 2, gameActor.jumpTable, gameActor.speed);
                        return;
                    }
                    gameActor.setState((byte)0);
                    return;
                }
                if (GameCanvas2.player.posX - gameActor.posX > gameActor.delay + gameActor.boundW) {
                    this.moveActor(gameActor, 4, gameActor.jumpTable, gameActor.speed);
                    return;
                }
                if (!isAligned(gameActor.posY, gameActor.boundH, GameCanvas2.player.posY + GameCanvas2.player.jumpHeight, GameCanvas2.player.boundH)) {
                    if (gameActor.posY > GameCanvas2.player.posY + GameCanvas2.player.jumpHeight) {
                        gameActor.moveDir = 1;
                        if (this.canOccupy(gameActor)) {
                            this.moveActor(gameActor, 1, gameActor.jumpTable >> 1, gameActor.speed);
                            return;
                        }
                        gameActor.setState((byte)0);
                        return;
                    }
                    gameActor.moveDir = 6;
                    if (this.canOccupy(gameActor)) {
                        this.moveActor(gameActor, 6, gameActor.jumpTable >> 1, gameActor.speed);
                        return;
                    }
                    gameActor.setState((byte)0);
                    return;
                }
                if ((GameCanvas2.tick + gameActor.seed & 0x3) == 0x0) {
                    gameActor.setState((byte)6);
                    return;
                }
                gameActor.setState((byte)0);
                return;
            }
            case 5: {
                // Path 5 faces the player and acts only on ticks divisible by 4: the special 8 on
                // multiples of 8 if unused, otherwise 7 when stats[0] is set, else 6.
                if (GameCanvas2.player.posX > gameActor.posX) {
                    gameActor.moveDir = 4;
                    gameActor.facing = 4;
                }
                else {
                    gameActor.moveDir = 2;
                    gameActor.facing = 2;
                }
                if ((gameActor.ticks & 0x3L) != 0x0L) {
                    gameActor.setState((byte)0);
                    return;
                }
                if ((gameActor.ticks & 0x1L) != 0x0L) {
                    this.chooseBehavior(gameActor);
                    return;
                }
                if (gameActor.stats[1] != 0 && !gameActor.specialUsed && (gameActor.ticks & 0x7L) == 0x0L) {
                    gameActor.setState((byte)8);
                    return;
                }
                if (gameActor.stats[0] != 0 && (gameActor.ticks & 0x3L) == 0x0L) {
                    gameActor.setState((byte)7);
                    return;
                }
                gameActor.setState((byte)6);
                return;
            }
            case 6: {
                // Path 6 backs away horizontally and matches the player's depth to within 5 pixels
                // while within half a screen and for the first 20 ticks; after that, choose again.
                if (Math.abs(GameCanvas2.player.posX - gameActor.posX) < GameCanvas2.screenWidth >> 1 && gameActor.ticks < 20L) {
                    if (GameCanvas2.player.posX > gameActor.posX) {
                        this.moveActor(gameActor, 2, gameActor.jumpTable, gameActor.speed);
                    }
                    else {
                        this.moveActor(gameActor, 4, gameActor.jumpTable, gameActor.speed);
                    }
                    if (gameActor.posY > GameCanvas2.player.posY + GameCanvas2.player.jumpHeight + 5) {
                        this.moveActor(gameActor, 1, gameActor.jumpTable >> 1, gameActor.speed);
                        return;
                    }
                    if (gameActor.posY < GameCanvas2.player.posY + GameCanvas2.player.jumpHeight - 5) {
                        this.moveActor(gameActor, 6, gameActor.jumpTable >> 1, gameActor.speed);
                        return;
                    }
                    break;
                }
                this.chooseBehavior(gameActor);
                return;
            }
            default: {
                // Path 0 and unknown codes idle.
                gameActor.setState((byte)0);
                break;
            }
        }
    }

    /**
     * Closes the script dialog and resumes the script. A dialog opened from another dialog has
     * prevState 14, which leads back to play instead.
     */
    private void closeMenuDialog() {
        this.menuDialog = null;
        GameCanvas2.loadPhase = 3;
        if (GameCanvas2.state == this.prevState) {
            GameCanvas2.state = 11;
        }
        else {
            GameCanvas2.state = this.prevState;
        }
        this.requestRepaint();
    }

    /**
     * Applies a player attack whose box has top-left (n, n2) and size n3 by n4 to every target it
     * overlaps. Items (modes 5 to 8) and targets already reeling or down (states 2 to 5, 14 to 16)
     * are skipped. Depth rules follow the player's state: 21 hits only non-obstacles at any depth,
     * the special (10) needs centres within 20 pixels, others need isAligned, with obstacles
     * (modes 4 and 9) using a wider band.
     */
    public static final void hitEnemies(final int n, final int n2, final int n3, final int n4) {
        for (int i = GameCanvas2.actorCount - 1; i > 0; --i) {
            final GameActor gameActor;
            final GameActor p = GameCanvas2.player;
            if (((gameActor = GameCanvas2.actors[i]).mode < 5 || gameActor.mode >= 9) && activateActor(gameActor) && gameActor.state != 3 && gameActor.state != 2 && gameActor.state != 14 && gameActor.state != 15 && gameActor.state != 16 && gameActor.state != 4 && gameActor.state != 5
                    && (p.state != 21
                    ? (gameActor.mode != 4 && gameActor.mode != 9 || p.posY + p.jumpHeight >= gameActor.posY - p.boundH - 4 && p.posY + p.jumpHeight <= gameActor.posY + gameActor.boundH + 4 || p.state == 10)
                    && (gameActor.mode == 4 || isAligned(p.posY + p.jumpHeight, p.boundH, gameActor.posY, gameActor.boundH) || p.state == 10)
                    && (p.state != 10 || Math.abs(p.posY + p.boundH / 2 - gameActor.posY - gameActor.boundH / 2) <= 20)
                    : gameActor.mode != 4 && gameActor.mode != 9)) {
                final HitBox box = gameActor.frameDefs[gameActor.spriteIndex].hitBox;
                if (gameActor.hp > 0) {
                    final int boxX = box.x + gameActor.posX;
                    final int boxY = box.y + gameActor.posY;
                    final int boxW = box.width;
                    final int boxH = box.height;
                    // Strict box overlap: the attack box spans n to n + n3, the target box boxX to
                    // boxX + boxW, and likewise vertically.
                    if (n > boxX - n3 && n < boxX + boxW && n2 > boxY - n4 && n2 < boxY + boxH) {
                        if (p.state == 18) {
                            gameActor.summoning = true;
                        }
                        if (p.state != 21) {
                            gameActor.showHitSpark = true;
                            GameCanvas2.hitThisFrame = true;
                        }
                        int n5;
                        // Damage and score by player state: special deals power and charges its hp
                        // cost once; air attack 12 deals power, +30; held item 18 deals stats[1],
                        // +100; 21 deals 40 but leaves 2 hp (hp 30 takes 28); others deal power,
                        // +20, and the finisher 8 deals 1.5 times power for +70 in all.
                        switch (p.state) {
                            case 10: {
                                if (GameCanvas2.pendingDamage > 0) {
                                    p.hp -= GameCanvas2.pendingDamage;
                                    GameCanvas2.pendingDamage = 0;
                                }
                                n5 = p.power;
                                GameCanvas2.heavyHitSfx = true;
                                break;
                            }
                            case 12: {
                                n5 = p.power;
                                addBonusScore(30);
                                GameCanvas2.hitSfx = true;
                                break;
                            }
                            case 18: {
                                n5 = p.stats[1];
                                addBonusScore(100);
                                GameCanvas2.biteSfx = true;
                                break;
                            }
                            case 21: {
                                if (gameActor.hp <= 40) {
                                    n5 = gameActor.hp - 2;
                                    break;
                                }
                                n5 = 40;
                                break;
                            }
                            default: {
                                n5 = p.power;
                                addBonusScore(20);
                                GameCanvas2.hitSfx = true;
                                if (p.state == 6) {
                                    GameCanvas2.combo1 = true;
                                    break;
                                }
                                if (p.state == 7) {
                                    GameCanvas2.combo2 = true;
                                    break;
                                }
                                if (p.state == 8) {
                                    n5 = p.power * 3 / 2;
                                    addBonusScore(50);
                                    GameCanvas2.heavyHitSfx = true;
                                }
                                break;
                            }
                        }
                        gameActor.hp -= n5;
                        if (p.posX > gameActor.posX) {
                            gameActor.flipped = false;
                        }
                        else {
                            gameActor.flipped = true;
                        }
                        if (gameActor.hp <= 0) {
                            // Portrait 9 marks the trio in slots 1 to 3; the fight ends only when
                            // all three are down. A mode 1 boss ends it alone. Either way frames
                            // slow to 180 ms.
                            if (gameActor.portrait == 9) {
                                if (GameCanvas2.actors[1].hp <= 0 && GameCanvas2.actors[2].hp <= 0 && GameCanvas2.actors[3].hp <= 0) {
                                    GameCanvas2.frameDelay = 180;
                                    GameCanvas2.bossDefeated = true;
                                }
                                gameActor.setState((byte)5);
                            }
                            else {
                                if (gameActor.mode == 1) {
                                    GameCanvas2.frameDelay = 180;
                                    GameCanvas2.bossDefeated = true;
                                }
                                // Knockdown state: ordinary hits use 5, a held-item hit uses 9 for
                                // forcedType 4 and otherwise 10, kind 4 takes 10 from the dash or
                                // special, and others copy the dash (9) or special (10) state.
                                if (p.state != 9 && p.state != 10 && p.state != 18) {
                                    gameActor.setState((byte)5);
                                }
                                else if (p.state == 18) {
                                    if (p.forcedType == 4) {
                                        gameActor.setState((byte)9);
                                    }
                                    else {
                                        gameActor.setState((byte)10);
                                    }
                                }
                                else if (gameActor.kind == 4) {
                                    gameActor.setState((byte)10);
                                }
                                else {
                                    gameActor.setState((byte)p.state);
                                }
                            }
                            if (gameActor.mode != 4 && gameActor.mode != 9) {
                                GameCanvas2.deathSfx = true;
                            }
                            else {
                                GameCanvas2.boxSfx = true;
                            }
                        }
                        else if ((gameActor.portrait != 5 && gameActor.kind != 19 && gameActor.portrait != 7 && gameActor.kind != 22 && gameActor.kind != 28 || gameActor.state != 7) && (gameActor.kind != 28 || gameActor.state != 18)) {
                            // The dash knocks down on the third hit when each follows the previous
                            // within 300 ms; more than 1000 ms after the first hit the count
                            // restarts. Earlier hits stagger (2).
                            if (p.state == 9) {
                                if (System.currentTimeMillis() - gameActor.lastStamp > 1000L) {
                                    gameActor.hitCount = 0;
                                }
                                if (gameActor.hitCount == 0) {
                                    gameActor.lastStamp = System.currentTimeMillis();
                                    gameActor.hitCount = 1;
                                    gameActor.setState((byte)2);
                                }
                                else if (gameActor.hitCount == 1 && System.currentTimeMillis() - gameActor.lastStamp < 300L) {
                                    gameActor.startTick = System.currentTimeMillis();
                                    gameActor.hitCount = 2;
                                    gameActor.setState((byte)2);
                                }
                                else if (gameActor.hitCount == 2 && System.currentTimeMillis() - gameActor.startTick < 300L) {
                                    gameActor.hitCount = 0;
                                    gameActor.setState((byte)3);
                                }
                                else {
                                    gameActor.hitCount = 0;
                                    gameActor.setState((byte)2);
                                }
                            }
                            else if (p.state != 8 && p.state != 21 && p.state != 12 && p.state != 10) {
                                gameActor.setState((byte)2);
                            }
                            else {
                                gameActor.setState((byte)3);
                            }
                        }
                        else {
                            gameActor.setStateAtFrame((byte)3, 2);
                        }
                    }
                }
            }
        }
    }

    /**
     * Hits other actors with the box of gameActor, a held enemy or a mode 5 object, using the same
     * box test as hitEnemies. Targets are on-screen modes 0 to 4 with a different seed, not
     * reeling or held, and level with the source unless it is mode 5. Mode 5 deals 10; others deal
     * 5, and nothing to mode 1 bosses.
     */
    public static final void damageActors(final GameActor gameActor, final int n, final int n2, final int n3, final int n4) {
        for (int i = GameCanvas2.actorCount - 1; i > 0; --i) {
            final GameActor gameActor2;
            if ((gameActor2 = GameCanvas2.actors[i]).seed != gameActor.seed && gameActor2.mode <= 4 && isOnScreenX(gameActor2) && gameActor2.state != 3 && gameActor2.state != 2 && gameActor2.state != 13 && gameActor2.state != 14 && gameActor2.state != 15 && gameActor2.state != 16 && gameActor2.state != 17 && gameActor2.state != 22 && (isAligned(gameActor.posY + gameActor.jumpHeight, gameActor.boundH, gameActor2.posY, gameActor2.boundH) || gameActor.mode == 5)) {
                final HitBox box = gameActor2.frameDefs[gameActor2.spriteIndex].hitBox;
                if (gameActor2.hp > 0) {
                    final int boxX = box.x + gameActor2.posX;
                    final int boxY = box.y + gameActor2.posY;
                    final int boxW = box.width;
                    final int boxH = box.height;
                    if (n > boxX - n3 && n < boxX + boxW && n2 > boxY - n4 && n2 < boxY + boxH) {
                        if (gameActor.mode == 5) {
                            gameActor2.hp -= 10;
                            GameCanvas2.heavyHitSfx = true;
                        }
                        else if (gameActor2.mode != 1) {
                            gameActor2.hp -= 5;
                            GameCanvas2.hitSfx = true;
                        }
                        if (GameCanvas2.player.posX > gameActor2.posX) {
                            gameActor2.flipped = false;
                        }
                        else {
                            gameActor2.flipped = true;
                        }
                        if (gameActor2.hp <= 0) {
                            gameActor2.showHitSpark = true;
                            gameActor2.setState((byte)5);
                            if (gameActor2.portrait == 9) {
                                if (GameCanvas2.actors[1].hp <= 0 && GameCanvas2.actors[2].hp <= 0 && GameCanvas2.actors[3].hp <= 0) {
                                    GameCanvas2.frameDelay = 180;
                                    GameCanvas2.bossDefeated = true;
                                }
                            }
                            else if (gameActor2.mode == 1) {
                                GameCanvas2.frameDelay = 180;
                                GameCanvas2.bossDefeated = true;
                            }
                        }
                        else {
                            gameActor2.showHitSpark = true;
                            gameActor2.setState((byte)3);
                        }
                        // burning marks a heavy impact from a mode 5 source or one in state 18.
                        if (gameActor.mode == 5 || gameActor.state == 18) {
                            gameActor2.burning = true;
                            GameCanvas2.heavyHitSfx = true;
                        }
                    }
                }
            }
        }
    }

    /**
     * Destroys every active mode 4 obstacle level with gameActor whose box overlaps the given
     * rectangle.
     */
    public static final void killOnContact(final int n, final int n2, final int n3, final int n4, final GameActor gameActor) {
        for (int i = GameCanvas2.actorCount - 1; i > 0; --i) {
            final GameActor gameActor2;
            if ((gameActor2 = GameCanvas2.actors[i]).mode == 4 && activateActor(gameActor2) && isAligned(gameActor.posY, gameActor.boundH, gameActor2.posY, gameActor2.boundH)) {
                final HitBox box = gameActor2.frameDefs[gameActor2.spriteIndex].hitBox;
                if (gameActor2.hp > 0) {
                    final int boxX = box.x + gameActor2.posX;
                    final int boxY = box.y + gameActor2.posY;
                    final int boxW = box.width;
                    final int boxH = box.height;
                    if (n > boxX - n3 && n < boxX + boxW && n2 > boxY - n4 && n2 < boxY + boxH) {
                        gameActor2.hp = 0;
                        gameActor2.setState((byte)5);
                        GameCanvas2.boxSfx = true;
                    }
                }
            }
        }
    }

    /**
     * Tests an attack box against the player and, with positive damage n5, applies it. It returns
     * true on any overlap when n5 is 0 or below, and for positive n5 only when damage was dealt;
     * after a boss falls it always returns false. n6 is the attacker's x, used to turn the player
     * toward the blow.
     */
    public static final boolean checkPlayerHit(final int n, final int n2, final int n3, final int n4, final int n5, final int n6) {
        if (GameCanvas2.bossDefeated) {
            return false;
        }
        final HitBox box = GameCanvas2.player.frameDefs[GameCanvas2.player.spriteIndex].hitBox;
        final int boxX = box.x + GameCanvas2.player.posX;
        final int boxY = box.y + GameCanvas2.player.posY + GameCanvas2.player.jumpHeight;
        final int boxW = box.width;
        final int boxH = box.height;
        if (n > boxX - n3 && n < boxX + boxW && n2 > boxY - n4 && n2 < boxY + boxH) {
            if (n5 > 0) {
                GameCanvas2.player.charging = true;
                // No damage while not vulnerable, dead, reeling (2 to 4), using the special (10)
                // or thrown (14 to 16).
                if (GameCanvas2.vulnerable && GameCanvas2.player.hp > 0 && GameCanvas2.player.state != 3 && GameCanvas2.player.state != 2 && GameCanvas2.player.state != 4 && GameCanvas2.player.state != 10 && GameCanvas2.player.state != 14 && GameCanvas2.player.state != 15 && GameCanvas2.player.state != 16) {
                    GameCanvas2.player.showHitSpark = true;
                    if (n6 > GameCanvas2.player.posX + (GameCanvas2.player.boundW >> 1)) {
                        GameCanvas2.player.flipped = false;
                    }
                    else {
                        GameCanvas2.player.flipped = true;
                    }
                    GameCanvas2.player.hp -= n5;
                    // Being hit during a grab or combo lets the held enemy go.
                    if (GameCanvas2.player.state == 13 || (GameCanvas2.player.state == 17 && GameCanvas2.partnerActor.state == 17) || GameCanvas2.player.state == 22) {
                        GameCanvas2.partnerActor.setState((byte)11);
                    }
                    if (GameCanvas2.player.hp <= 0) {
                        if (GameCanvas2.player.jumpHeight > 0) {
                            final GameActor g = GameCanvas2.player;
                            g.posY += GameCanvas2.player.jumpHeight;
                            GameCanvas2.player.jumpHeight = 0;
                        }
                        GameCanvas2.player.setState((byte)5);
                        GameCanvas2.vulnerable = false;
                        GameCanvas2.deathSfx = true;
                    }
                    else if (n5 <= 12 && GameCanvas2.player.jumpHeight <= 0) {
                        GameCanvas2.player.setState((byte)2);
                    }
                    else {
                        final GameActor g2 = GameCanvas2.player;
                        g2.posY += GameCanvas2.player.jumpHeight;
                        GameCanvas2.player.jumpHeight = 0;
                        GameCanvas2.player.setState((byte)3);
                    }
                    if (n5 == 14) {
                        GameCanvas2.player.burning = true;
                        GameCanvas2.heavyHitSfx = true;
                    }
                    if (GameCanvas2.player.summoning) {
                        dropWeapon(GameCanvas2.player.forcedType);
                    }
                    return true;
                }
                return false;
            }
            return true;
        }
        return false;
    }

    public static final boolean isAligned(final int n, final int n2, final int n3, final int n4) {
        final int n5;
        if ((n5 = n + (n2 >> 1) - n3 - (n4 >> 1)) >= -4 && n5 <= 4) {
            return true;
        }
        return false;
    }

    public static final boolean inAttackRange(final int n, final int n2, final int n3, final int n4, final GameActor gameActor) {
        if ((n - gameActor.delay > n3 + n4 || n - 10 <= n3 + n4) && (n + n2 + gameActor.delay < n3 || n + n2 + 10 >= n3)) {
            return false;
        }
        return true;
    }

    /**
     * Draws the current state. Play, pause and tally share one path: map buffer, overlays,
     * depth-sorted actors, foreground tiles, HUD, bars and overlays. Several screens also advance
     * state here, such as scroll positions, bar drains and the end of scrolling text.
     */
    protected final void paint(final Graphics graphics) {
        graphics.setFont(GameCanvas2.font);
        switch (GameCanvas2.state) {
            case 11:
            case 18:
            case 110: {
                graphics.setColor(0);
                graphics.fillRect(0, 0, GameCanvas2.screenWidth, GameCanvas2.screenHeight);
                // Patches the ring buffer for the current camera before it is copied.
                this.drawScrollMap();
                this.drawMapLayer(graphics);
                // Overlays sit at fixed view y, scrolled only horizontally, and are drawn only
                // when on screen; a null first slot means there are none.
                if (GameCanvas2.stageImgs[0] != null) {
                    for (int n6 = 0; n6 < this.bgCount; ++n6) {
                        if (GameCanvas2.stageImgX[n6] + GameCanvas2.cameraX > -GameCanvas2.stageImgs[n6].getWidth() && GameCanvas2.stageImgX[n6] + GameCanvas2.cameraX < GameCanvas2.screenWidth) {
                            graphics.drawImage(GameCanvas2.stageImgs[n6], GameCanvas2.stageImgX[n6] + GameCanvas2.cameraX, GameCanvas2.stageImgY[n6] + GameCanvas2.mapOffsetY + this.hudHeight, 0);
                        }
                    }
                }
                // Selection sort by depth so actors further back are drawn first.
                final int actorCount = GameCanvas2.actorCount;
                final int[] array = new int[actorCount];
                final int[] array2 = new int[actorCount];
                int n7 = 1;
                final GameActor g = GameCanvas2.actors[0];
                // The player's key is one more than its depth, so actors at the same depth are
                // drawn first and the player appears in front.
                array[0] = g.posY + g.jumpHeight + 1;
                array2[0] = 0;
                for (int i = 0; i <= actorCount - 1; ++i) {
                    if (i < actorCount - 1) {
                        int n8 = array[i];
                        int n9 = array2[i];
                        int n10 = i;
                        for (int j = i + 1; j < actorCount; ++j) {
                            // Keys are filled during the first pass only; later passes just swap
                            // the filled values.
                            if (n7 != 0) {
                                final GameActor g2 = GameCanvas2.actors[j];
                                array[j] = g2.posY + g2.jumpHeight;
                                array2[j] = j;
                            }
                            if (array[j] < n8) {
                                n8 = array[j];
                                n9 = array2[j];
                                n10 = j;
                            }
                        }
                        n7 = 0;
                        array[n10] = array[i];
                        array[i] = n8;
                        array2[n10] = array2[i];
                        array2[i] = n9;
                    }
                    final GameActor gameActor;
                    if ((gameActor = GameCanvas2.actors[array2[i]]) != null && gameActor.alive && activateActor(gameActor)) {
                        gameActor.draw(graphics, GameCanvas2.cameraX + GameCanvas2.mapOffsetX, GameCanvas2.cameraY + GameCanvas2.mapOffsetY + this.hudHeight);
                        // A drawn, living boss switches on bossVisible and drains its displayed hp
                        // by 3 per frame for the boss bar.
                        if (gameActor.mode == 1) {
                            if (gameActor.hp > 0) {
                                GameCanvas2.bossVisible = true;
                            }
                            if (gameActor.shownHp > gameActor.hp) {
                                gameActor.shownHp -= 3;
                            }
                            if (gameActor.shownHp < 0) {
                                gameActor.shownHp = 0;
                            }
                            GameCanvas2.hpCur = gameActor.shownHp;
                            GameCanvas2.hpTemp = gameActor.maxHp;
                            GameCanvas2.nextKind = gameActor.portrait;
                        }
                    }
                }
                GameCanvas2.mapViewX = -GameCanvas2.cameraX >> 4;
                GameCanvas2.mapViewY = -GameCanvas2.cameraY >> 4;
                if (!GameCanvas2.bossWalk) {
                    // Redraws layer B of view rows 5 to 7 over the actors, so those tiles cover
                    // them; skipped during a boss pan.
                    for (int n11 = GameCanvas2.mapViewY + 5; n11 < GameCanvas2.mapViewY + 8; ++n11) {
                        for (int n12 = GameCanvas2.mapViewX; n12 < GameCanvas2.mapViewX + 12; ++n12) {
                            if (n11 < GameCanvas2.mapRows && n12 < GameCanvas2.mapCols && n11 >= 0 && n12 >= 0) {
                                GameCanvas2.tileTemp = GameCanvas2.tileB[n12][n11];
                                if (GameCanvas2.tileTemp != 0) {
                                    drawRegionSpec(graphics, this.stageImg, (GameCanvas2.tileTemp - 1) % GameCanvas2.tilesPerRow << 4, (GameCanvas2.tileTemp - 1) / GameCanvas2.tilesPerRow << 4, this.tileW, this.tileH, GameCanvas2.tileFlags[n12][n11] >> 3, (n12 << 4) + GameCanvas2.cameraX + GameCanvas2.mapOffsetX, (n11 << 4) + GameCanvas2.cameraY + GameCanvas2.mapOffsetY + this.hudHeight, 20);
                                }
                            }
                        }
                    }
                }
                // On /3-1.s near the map's right end, layer B of the last three columns in rows 0
                // to 4 also covers actors.
                if (GameCanvas2.currentFile.equals("/3-1.s") && GameCanvas2.mapViewX > GameCanvas2.mapCols - 15) {
                    for (int n13 = GameCanvas2.mapViewY; n13 < GameCanvas2.mapViewY + 5; ++n13) {
                        for (int n14 = GameCanvas2.mapViewX + 9; n14 < GameCanvas2.mapViewX + 12; ++n14) {
                            if (n13 < GameCanvas2.mapRows && n14 < GameCanvas2.mapCols && n13 >= 0 && n14 >= GameCanvas2.mapCols - 3) {
                                GameCanvas2.tileTemp = GameCanvas2.tileB[n14][n13];
                                if (GameCanvas2.tileTemp != 0) {
                                    drawRegionSpec(graphics, this.stageImg, (GameCanvas2.tileTemp - 1) % GameCanvas2.tilesPerRow << 4, (GameCanvas2.tileTemp - 1) / GameCanvas2.tilesPerRow << 4, this.tileW, this.tileH, GameCanvas2.tileFlags[n14][n13] >> 3, (n14 << 4) + GameCanvas2.cameraX + GameCanvas2.mapOffsetX, (n13 << 4) + GameCanvas2.cameraY + GameCanvas2.mapOffsetY + this.hudHeight, 20);
                                }
                            }
                        }
                    }
                }
                graphics.setColor(0);
                // Masks above the map (hudHeight + 4 pixels) and below it from y 173, hiding
                // buffer overdraw.
                graphics.fillRect(0, 0, GameCanvas2.screenWidth, this.hudHeight + 4);
                graphics.fillRect(0, this.hudHeight + 128, GameCanvas2.screenWidth, 50);
                drawRegionSpec(graphics, GameCanvas2.headImg, 0, 0, 14, 14, 0, 2, 3, 20);
                drawRegionSpec(graphics, GameCanvas2.barImg, 0, 0, 66, 6, 0, 19, 10, 20);
                if (GameCanvas2.player.maxHp > 100) {
                    drawRegionSpec(graphics, GameCanvas2.barImg, 49, 0, 17, 6, 0, 84, 10, 20);
                }
                // The HUD value drains 2 per frame toward real hp, and addHp snaps it up on
                // heals.
                if (GameCanvas2.hpDisplay > GameCanvas2.player.hp) {
                    GameCanvas2.hpDisplay -= 2;
                }
                graphics.setColor(GameCanvas2.colorPalette[0]);
                if (GameCanvas2.hpDisplay > 0) {
                    // A 64-pixel bar for 100 hp: 50 hp is 32 pixels, and any hp under 2 still
                    // shows 1 pixel.
                    if (GameCanvas2.hpDisplay * 64 / 100 == 0) {
                        graphics.fillRect(20, 12, 1, 3);
                    }
                    else {
                        graphics.fillRect(20, 12, GameCanvas2.hpDisplay * 64 / 100, 3);
                    }
                }
                // Seven score digits from millions down, right-aligned to x 84. A digit is drawn
                // once the quotient is non-zero, so inner zeros show: 120305 prints 1, 2, 0, 3, 0,
                // 5.
                int k = 1000000;
                for (int n15 = 7; n15 > 0; --n15) {
                    int n16;
                    if (GameCanvas2.state == 110) {
                        n16 = (int)(GameCanvas2.scoreShown / k);
                    }
                    else {
                        n16 = (int)(GameCanvas2.score / k);
                    }
                    k /= 10;
                    if (n16 != 0 || n15 == 1) {
                        drawRegionSpec(graphics, GameCanvas2.numImg, n16 % 10 * 6, 0, 6, 7, 0, 84 - 6 * n15, 2, 20);
                    }
                }
                // While blinkCounter counts down, the lives digit shows only on even values; the
                // digit drawn is lives - 1.
                if (GameCanvas2.blinkCounter <= 0 || (GameCanvas2.blinkCounter-- & 0x1) == 0x0) {
                    drawRegionSpec(graphics, GameCanvas2.numImg, 60, 0, 6, 7, 0, 21, 2, 20);
                    drawRegionSpec(graphics, GameCanvas2.numImg, (GameCanvas2.player.lives - 1) * 6, 0, 6, 7, 0, 30, 2, 20);
                }
                int n17 = 0;
                // More than one enemy bar draining at once doubles the drain speed.
                for (int n18 = 1; n18 < GameCanvas2.actorCount; ++n18) {
                    if (GameCanvas2.actors[n18].mode < 4 && GameCanvas2.actors[n18].alive && GameCanvas2.actors[n18].shownHp > GameCanvas2.actors[n18].hp) {
                        ++n17;
                    }
                }
                for (int n19 = 1; n19 < GameCanvas2.actorCount; ++n19) {
                    final GameActor gameActor2;
                    if ((gameActor2 = GameCanvas2.actors[n19]).mode < 4 && gameActor2.alive) {
                        if (gameActor2.shownHp > gameActor2.hp) {
                            if (GameCanvas2.state == 11 && (gameActor2.state != 14 && gameActor2.state != 15 && gameActor2.state != 16 || gameActor2.currentFrameCol > 4) && gameActor2.mode != 1) {
                                gameActor2.shownHp -= n17 > 1 ? 4 : 2;
                            }
                            if (gameActor2.shownHp <= gameActor2.hp && n17 <= 1) {
                                gameActor2.timer = System.currentTimeMillis();
                            }
                            drawRegionSpec(graphics, GameCanvas2.headImg, GameCanvas2.actors[n19].portrait * 13, 0, 14, 14, 0, 2, 25, 20);
                            this.drawHpBar(graphics, 19, 30, gameActor2.maxHp);
                            if (gameActor2.shownHp > 0) {
                                this.drawEnemyBar(graphics, gameActor2.shownHp, 20, 32);
                            }
                            break;
                        }
                        if (System.currentTimeMillis() - gameActor2.timer < 1000L || gameActor2.state == 13 || gameActor2.state == 14 || gameActor2.state == 15 || gameActor2.state == 16 || gameActor2.state == 17 || gameActor2.state == 22) {
                            if (gameActor2.hp <= 0 && (GameCanvas2.frameCounter & 0x1) == 0x0) {
                                break;
                            }
                            drawRegionSpec(graphics, GameCanvas2.headImg, GameCanvas2.actors[n19].portrait * 13, 0, 14, 14, 0, 2, 25, 20);
                            this.drawHpBar(graphics, 19, 30, gameActor2.maxHp);
                            if (gameActor2.hp > 0) {
                                this.drawEnemyBar(graphics, gameActor2.shownHp, 20, 32);
                            }
                            break;
                        }
                    }
                }
                if (GameCanvas2.bossVisible) {
                    if (GameCanvas2.nextKind == 9) {
                        this.drawTrioBars(graphics);
                    }
                    else if (GameCanvas2.hpCur > 0) {
                        this.drawBossBar(graphics, GameCanvas2.hpTemp, GameCanvas2.nextKind, GameCanvas2.hpCur);
                    }
                }
                if (GameCanvas2.flashTimer > 0 && (GameCanvas2.frameCounter & 0xF) > 7) {
                    if ((GameCanvas2.frameCounter & 0xF) == 0x8) {
                        GameCanvas2.goSfx = true;
                    }
                    if ((GameCanvas2.frameCounter & 0xF) == 0xF) {
                        --GameCanvas2.flashTimer;
                    }
                    graphics.drawImage(GameCanvas2.goImg, GameCanvas2.screenWidth - GameCanvas2.goImg.getWidth() - 4, GameCanvas2.screenHeight >> 1, 20);
                }
                if (this.dialog != null) {
                    this.dialog.draw(graphics);
                }
                if (GameCanvas2.state == 110 && !this.scoreReset) {
                    fillRgbRect(graphics, -1610612736, 0, 0, GameCanvas2.screenWidth, GameCanvas2.screenHeight);
                    graphics.setColor(16777215);
                    graphics.drawRegion(GameCanvas2.wImg, 0, 0, 50, 13, 0, GameCanvas2.screenWidth - GameCanvas2.wImg.getWidth() >> 1, 20, 20);
                    if (GameCanvas2.scoreShown < GameCanvas2.score) {
                        GameCanvas2.scoreShown += 100L;
                    }
                    if (GameCanvas2.scoreShown > GameCanvas2.score) {
                        GameCanvas2.scoreShown = GameCanvas2.score;
                    }
                    this.drawLongNumber(graphics, GameCanvas2.scoreShown, 64, 50);
                    graphics.drawRegion(GameCanvas2.wImg, 0, 13, 25, 13, 0, 45, 80, 20);
                    // These four lines are the terms openTally added to score: hpTemp * 50,
                    // hp * 100, bonusCount * 200 and 10000. Change both together.
                    this.drawLongNumber(graphics, (long)(GameCanvas2.hpTemp * 50), 80, 82);
                    graphics.drawRegion(GameCanvas2.wImg, 25, 13, 25, 13, 0, 45, 110, 20);
                    this.drawLongNumber(graphics, (long)(GameCanvas2.player.hp * 100), 80, 112);
                    graphics.drawRegion(GameCanvas2.wImg, 0, 26, 25, 13, 0, 45, 140, 20);
                    this.drawLongNumber(graphics, (long)(GameCanvas2.bonusCount * 200), 80, 142);
                    graphics.drawRegion(GameCanvas2.wImg, 25, 26, 25, 13, 0, 45, 170, 20);
                    this.drawLongNumber(graphics, 10000L, 80, 172);
                }
                graphics.setColor(16777215);
                if (this.loadingShown) {
                    this.hintLevel = 0;
                    graphics.drawString("加载中", 70, 185, 20);
                    break;
                }
                if (this.hintLevel > 0 && this.dialog == null) {
                    switch (this.hintLevel) {
                        case 1: {
                            if (GameCanvas.specialKey - 48 >= 0) {
                                graphics.drawString(new StringBuffer().append("按").append(GameCanvas.specialKey - 48).append("键必杀").toString(), 20, 185, 20);
                                break;
                            }
                            graphics.drawString(new StringBuffer().append("按").append((GameCanvas.specialKey - 48 < -10) ? "#" : "*").append("键必杀").toString(), 20, 185, 20);
                            break;
                        }
                        case 2: {
                            if (GameCanvas.jumpKey - 48 >= 0) {
                                graphics.drawString(new StringBuffer().append("按").append(GameCanvas.jumpKey - 48).append("键跳跃").toString(), 20, 185, 20);
                                break;
                            }
                            graphics.drawString(new StringBuffer().append("按").append((GameCanvas.jumpKey - 48 < -10) ? "#" : "*").append("键跳跃").toString(), 20, 185, 20);
                            break;
                        }
                        case 3: {
                            if (GameCanvas.attackKey - 48 >= 0) {
                                graphics.drawString(new StringBuffer().append("按").append(GameCanvas.attackKey - 48).append("键攻击").toString(), 20, 185, 20);
                                break;
                            }
                            graphics.drawString(new StringBuffer().append("按").append((GameCanvas.attackKey - 48 < -10) ? "#" : "*").append("键攻击").toString(), 20, 185, 20);
                            break;
                        }
                        default:
                            break;
                    }
                }
                break;
            }
            case 13: {
                drawFramedBox(graphics, 0, 0, GameCanvas2.screenWidth, GameCanvas2.screenHeight);
                graphics.setClip(3, 3, GameCanvas2.screenWidth - 6, GameCanvas2.screenHeight - 6);
                if (this.textLines != null) {
                    for (int l = 0; l < this.textLines.length; ++l) {
                        drawOutlinedText(graphics, this.textLines[l], 20, 30 + 20 * l, 16711680, 16777215);
                    }
                }
                if (this.loadTotal <= 3) {
                    graphics.setColor(16777215);
                    graphics.drawLine(0, 166, GameCanvas2.screenWidth, 166);
                    graphics.drawLine(0, 185, GameCanvas2.screenWidth, 185);
                    graphics.drawString(GameCanvas2.loadingTexts[0], GameCanvas2.screenWidth >> 1, 170 - ((GameCanvas2.screenHeight == 220) ? 3 : 0), 17);
                    return;
                }
                if (this.waitingKey) {
                    graphics.setColor(((GameCanvas2.tick & 0x3) > 1) ? 16711680 : 16777215);
                    graphics.drawString("按5键开始", GameCanvas2.screenWidth >> 1, 170 - ((GameCanvas2.screenHeight == 220) ? 3 : 0), 17);
                    break;
                }
                graphics.setColor(16777215);
                graphics.drawLine(0, 166, GameCanvas2.screenWidth, 166);
                graphics.drawLine(0, 185, GameCanvas2.screenWidth, 185);
                graphics.drawString(GameCanvas2.loadingTexts[1], GameCanvas2.screenWidth >> 1, 170 - ((GameCanvas2.screenHeight == 220) ? 3 : 0), 17);
                graphics.drawString(new StringBuffer().append(GameCanvas2.loadedCount * 100 / this.loadTotal).append("%").toString(), GameCanvas2.screenWidth >> 1, 190, 17);
                graphics.setClip(3, 166, GameCanvas2.loadedCount * (GameCanvas2.screenWidth - 6) / this.loadTotal, 50);
                graphics.setColor(16711680);
                graphics.drawLine(0, 166, GameCanvas2.screenWidth, 166);
                graphics.drawLine(0, 185, GameCanvas2.screenWidth, 185);
                graphics.drawString(GameCanvas2.loadingTexts[1], GameCanvas2.screenWidth >> 1, 170 - ((GameCanvas2.screenHeight == 220) ? 3 : 0), 17);
                graphics.drawString(new StringBuffer().append(GameCanvas2.loadedCount * 100 / this.loadTotal).append("%").toString(), GameCanvas2.screenWidth >> 1, 190, 17);
                break;
            }
            case 14: {
                if (this.menuDialog != null) {
                    this.menuDialog.draw(graphics);
                }
                break;
            }
            case 91: {
                this.drawVolumeSettings(graphics);
                break;
            }
            case 92: {
                drawFramedBox(graphics, 0, 0, GameCanvas2.screenWidth, GameCanvas2.screenHeight);
                drawOutlinedText(graphics, "设置按键", 60, 30, 16776960, 16711680);
                drawOutlinedText(graphics, "修改", 5, GameCanvas2.screenHeight - 20, 16776960, 16711680);
                drawOutlinedText(graphics, "退出", GameCanvas2.screenWidth - 30, GameCanvas2.screenHeight - 20, 16776960, 16711680);
                graphics.drawRegion(GameCanvas2.adImg, 0, 0, GameCanvas2.adImg.getWidth(), GameCanvas2.adImg.getHeight(), 6, 25, 73 + 30 * this.keyConfigIndex, 20);
                if (!this.keyConfigMode || this.keyConfigIndex != 0 || GameCanvas2.tick % 6 < 3) {
                    if (GameCanvas.attackKey - 48 >= 0) {
                        drawOutlinedText(graphics, new StringBuffer().append("攻击: ").append(GameCanvas.attackKey - 48).append("键").toString(), 40, 70, 16776960, 16711680);
                    }
                    else {
                        drawOutlinedText(graphics, new StringBuffer().append("攻击: ").append((GameCanvas.attackKey - 48 < -10) ? "#" : "*").append("键").toString(), 40, 70, 16776960, 16711680);
                    }
                }
                if (!this.keyConfigMode || this.keyConfigIndex != 1 || GameCanvas2.tick % 6 < 3) {
                    if (GameCanvas.jumpKey - 48 >= 0) {
                        drawOutlinedText(graphics, new StringBuffer().append("跳跃: ").append(GameCanvas.jumpKey - 48).append("键").toString(), 40, 100, 16776960, 16711680);
                    }
                    else {
                        drawOutlinedText(graphics, new StringBuffer().append("跳跃: ").append((GameCanvas.jumpKey - 48 < -10) ? "#" : "*").append("键").toString(), 40, 100, 16776960, 16711680);
                    }
                }
                if (this.keyConfigMode && this.keyConfigIndex == 2 && GameCanvas2.tick % 6 >= 3) {
                    break;
                }
                if (GameCanvas.specialKey - 48 >= 0) {
                    drawOutlinedText(graphics, new StringBuffer().append("必杀: ").append(GameCanvas.specialKey - 48).append("键").toString(), 40, 130, 16776960, 16711680);
                    break;
                }
                drawOutlinedText(graphics, new StringBuffer().append("必杀: ").append((GameCanvas.specialKey - 48 < -10) ? "#" : "*").append("键").toString(), 40, 130, 16776960, 16711680);
                break;
            }
            case 95: {
                graphics.setColor(0);
                graphics.fillRect(0, 0, GameCanvas2.screenWidth, GameCanvas2.screenHeight);
                graphics.drawImage(GameCanvas2.guardImgs[GameCanvas2.helpIndex], GameCanvas2.screenWidth >> 1, GameCanvas2.screenHeight >> 1, 3);
                drawOutlinedText(graphics, "下载", 5, GameCanvas2.screenHeight - 15, 16776960, 16711680);
                drawOutlinedText(graphics, "返回", GameCanvas2.screenWidth - 30, GameCanvas2.screenHeight - 15, 16776960, 16711680);
                graphics.drawRegion(GameCanvas2.adImg, 0, 0, GameCanvas2.adImg.getWidth(), GameCanvas2.adImg.getHeight(), 5, 7, GameCanvas2.screenHeight / 2 - 4, 20);
                graphics.drawRegion(GameCanvas2.adImg, 0, 0, GameCanvas2.adImg.getWidth(), GameCanvas2.adImg.getHeight(), 6, GameCanvas2.screenWidth - 6 - GameCanvas2.adImg.getWidth(), GameCanvas2.screenHeight / 2 - 4, 20);
                break;
            }
            case 100: {
                graphics.setColor(16777215);
                graphics.fillRect(0, 0, GameCanvas2.screenWidth, GameCanvas2.screenHeight);
                if (GameCanvas2.splashImg != null) {
                    graphics.drawImage(GameCanvas2.splashImg, GameCanvas2.screenWidth >> 1, GameCanvas2.screenHeight >> 1, 3);
                }
                break;
            }
            case 101: {
                this.drawTitleScreen(graphics);
                graphics.drawRegion(GameCanvas2.adImg, 0, 0, GameCanvas2.adImg.getWidth(), GameCanvas2.adImg.getHeight(), 3, GameCanvas2.screenWidth / 2 - 4, 162, 20);
                graphics.drawImage(GameCanvas2.adImg, GameCanvas2.screenWidth / 2 - 4, 184, 20);
                drawOutlinedText(graphics, GameCanvas2.menuItems[GameCanvas2.menuIndex], GameCanvas2.screenWidth - measureWidth(GameCanvas2.menuItems[GameCanvas2.menuIndex], GameCanvas2.font) >> 1, 170, 16711680, 16777215);
                break;
            }
            case 102: {
                graphics.setColor(0);
                graphics.fillRect(0, 0, GameCanvas2.screenWidth, GameCanvas2.screenHeight);
                graphics.setColor(16777215);
                drawOutlinedText(graphics, "游戏结束", 60, 45, 16776960, 16711680);
                graphics.drawRegion(GameCanvas2.overImg, 0, 0, GameCanvas2.overImg.getWidth(), GameCanvas2.overImg.getHeight(), 2, GameCanvas2.screenWidth - GameCanvas2.overImg.getWidth(), GameCanvas2.screenHeight - GameCanvas2.overImg.getHeight() - 20, 20);
                graphics.drawRegion(GameCanvas2.overImg, 0, 0, GameCanvas2.overImg.getWidth(), GameCanvas2.overImg.getHeight(), 0, 0, GameCanvas2.screenHeight - GameCanvas2.overImg.getHeight() - 20, 20);
                drawOutlinedText(graphics, "复活", 5, GameCanvas2.screenHeight - 15, 16776960, 16711680);
                drawOutlinedText(graphics, "退出", 140, GameCanvas2.screenHeight - 15, 16776960, 16711680);
                break;
            }
            case 103: {
                graphics.setColor(0);
                graphics.fillRect(0, 0, GameCanvas2.screenWidth, GameCanvas2.screenHeight);
                graphics.drawImage(GameCanvas2.dtImg, GameCanvas2.screenWidth >> 1, GameCanvas2.screenHeight >> 1, 3);
                if (this.textLines != null) {
                    for (int k2 = 0; k2 < this.textLines.length; ++k2) {
                        drawOutlinedText(graphics, this.textLines[k2], 20, GameCanvas2.creditY + 20 * k2, 16711680, 16777215);
                    }
                    GameCanvas2.creditY -= 2;
                    if (GameCanvas2.creditY + 20 * this.textLines.length < -10) {
                        this.showScoreBoard();
                    }
                }
                break;
            }
            case 105:
            case 106: {
                graphics.setColor(0);
                graphics.fillRect(0, 0, GameCanvas2.screenWidth, GameCanvas2.screenHeight);
                graphics.setClip(0, 4, GameCanvas2.screenWidth, GameCanvas2.screenHeight - 14);
                for (int i = 0; i < this.creditLines.length; ++i) {
                    drawOutlinedText(graphics, this.creditLines[i], 20, GameCanvas2.menuScrollY + 20 * i, 16711680, 16776960);
                }
                GameCanvas2.menuScrollY -= (GameCanvas.downHeld ? 4 : (GameCanvas.upHeld ? 1 : 2));
                if (GameCanvas2.menuScrollY + 20 * (this.creditLines.length - 1) < 0) {
                    GameCanvas2.menuScrollY = GameCanvas2.screenHeight - 30;
                }
                break;
            }
            case 107:
            case 108: {
                this.drawHighScores(graphics);
                break;
            }
            case 109: {
                graphics.setColor(0);
                graphics.fillRect(0, 0, GameCanvas2.screenWidth, GameCanvas2.screenHeight);
                graphics.drawImage(GameCanvas2.dtImg, GameCanvas2.screenWidth >> 1, GameCanvas2.screenHeight >> 1, 3);
                if (this.textLines != null) {
                    for (int j = 0; j < this.textLines.length; ++j) {
                        drawOutlinedText(graphics, this.textLines[j], 20, GameCanvas2.creditY + 20 * j, 16711680, 16777215);
                    }
                    GameCanvas2.creditY -= 2;
                    if (GameCanvas2.creditY + 20 * this.textLines.length < -30) {
                        this.enterGame(false);
                    }
                }
                break;
            }
            default:
                break;
        }
        System.out.println(Runtime.getRuntime().freeMemory());
    }

    private void drawLongNumber(final Graphics graphics, final long n, int n2, final int n3) {
        int n4 = 100000;
        final int n5 = n2;
        for (int i = 0; i < 6; ++i) {
            final int n6;
            if ((n6 = (int)(n / n4) % 10) > 0 || n2 != n5) {
                graphics.drawRegion(GameCanvas2.bnImg, n6 * 7, 0, 7, 9, 0, n2, n3, 20);
                n2 += 10;
            }
            n4 /= 10;
        }
    }

    private void drawTitleScreen(final Graphics graphics) {
        graphics.setColor(6320336);
        graphics.fillRect(0, 0, GameCanvas2.screenWidth, GameCanvas2.screenHeight);
        graphics.drawImage(GameCanvas2.mainBgImg, 0, GameCanvas2.screenHeight - GameCanvas2.mainBgImg.getHeight(), 20);
        drawRegionSpec(graphics, GameCanvas2.mainBgImg, 0, 0, GameCanvas2.mainBgImg.getWidth(), GameCanvas2.mainBgImg.getHeight(), 2, GameCanvas2.screenWidth >> 1, GameCanvas2.screenHeight - GameCanvas2.mainBgImg.getHeight(), 20);
        drawRegionSpec(graphics, GameCanvas2.eftImg, 0, 0, GameCanvas2.eftImg.getWidth(), 95, 0, 8, 18, 20);
        if (GameCanvas2.tick % 3 != 2) {
            drawRegionSpec(graphics, GameCanvas2.eftImg, 0, 95 + GameCanvas2.tick % 3 * 35, GameCanvas2.eftImg.getWidth(), 35, 0, 8, 43, 20);
        }
        graphics.drawImage(GameCanvas2.hknImg, GameCanvas2.screenWidth >> 1, GameCanvas2.screenHeight - 10, 3);
    }

    private void drawHighScores(final Graphics graphics) {
        drawFramedBox(graphics, 0, 0, GameCanvas2.screenWidth, GameCanvas2.screenHeight);
        drawOutlinedText(graphics, "排行榜", (GameCanvas2.screenWidth >> 1) - 20, 10, 16776960, 16711680);
        graphics.setColor(16777215);
        for (int i = 0; i < 10; ++i) {
            graphics.drawString(new StringBuffer().append("").append(i + 1).append(".").toString(), 20, i * 13 + 30, 20);
            if (GameCanvas2.state != 107 || GameCanvas2.highScores[i] != GameCanvas2.score || (GameCanvas2.tick & 0x3) <= 1 || (i != 9 && GameCanvas2.highScores[i + 1] == GameCanvas2.score)) {
                graphics.drawString(new StringBuffer().append("").append(GameCanvas2.highScores[i]).toString(), 120, i * 13 + 30, 24);
            }
        }
        if (GameCanvas2.state == 107) {
            graphics.setColor(16776960);
            graphics.drawString(new StringBuffer().append("您的得分：  ").append(GameCanvas2.score).toString(), 20, 175, 20);
            return;
        }
        graphics.setColor(16776960);
        graphics.drawString("返回", GameCanvas2.screenWidth - 7, GameCanvas2.screenHeight - 7, 40);
    }

    private void drawVolumeSettings(final Graphics graphics) {
        drawFramedBox(graphics, 0, 0, GameCanvas2.screenWidth, GameCanvas2.screenHeight);
        drawOutlinedText(graphics, "设置音量", 60, 30, 16776960, 16711680);
        drawOutlinedText(graphics, "确定", 5, 190, 16776960, 16711680);
        drawOutlinedText(graphics, "请按4键和6键调整", 30, 50, 16776960, 16711680);
        graphics.setColor(0);
        graphics.drawImage(GameCanvas2.soundImg, 20, 105, 0);
        if (GameCanvas2.volume <= 10) {
            graphics.drawImage(GameCanvas2.sound2Img, 20, 105, 0);
        }
        graphics.setClip(40, 100, 90, 20);
        graphics.fillTriangle(30, 120, 130, 100, 130, 120);
        graphics.setColor(16711680);
        graphics.setClip(40, 100, GameCanvas2.volume - 9, 20);
        graphics.fillTriangle(30, 120, 130, 100, 130, 120);
    }

    private void drawHpBar(final Graphics graphics, final int n, final int n2, final int n3) {
        if (n3 >= 100) {
            drawRegionSpec(graphics, GameCanvas2.barImg, 0, 0, GameCanvas2.barImg.getWidth(), 6, 0, n, n2, 20);
            return;
        }
        drawRegionSpec(graphics, GameCanvas2.barImg, 0, 0, n3 * 64 / 100 + 1, 6, 0, n, n2, 20);
        drawRegionSpec(graphics, GameCanvas2.barImg, GameCanvas2.barImg.getWidth() - 1, 0, 1, 6, 0, n + n3 * 64 / 100 + 1, n2, 20);
    }

    private void drawEnemyBar(final Graphics graphics, final int n, final int n2, final int n3) {
        final int n4;
        if ((n4 = n / 100) < 5) {
            if (n4 > 0) {
                graphics.setColor(GameCanvas2.colorPalette[n4 - 1]);
                graphics.fillRect(n2, n3, 64, 3);
            }
            if (n * 64 / 100 <= 0) {
                graphics.setColor(GameCanvas2.colorPalette[0]);
                graphics.fillRect(n2, n3, 1, 3);
                return;
            }
            graphics.setColor(GameCanvas2.colorPalette[n4]);
            graphics.fillRect(n2, n3, n % 100 * 64 / 100, 3);
            return;
        }
        graphics.setColor(GameCanvas2.colorPalette[4]);
        graphics.fillRect(n2, n3, 64, 3);
    }

    private void drawTrioBars(final Graphics graphics) {
        int n = 0;
        if (GameCanvas2.screenHeight <= 208) {
            n = 15;
        }
        for (int i = 0; i < 3; ++i) {
            if (GameCanvas2.actors[i + 1].shownHp > 0 && GameCanvas2.actors[i + 1].alive) {
                drawRegionSpec(graphics, GameCanvas2.headImg, 117, 0, 14, 14, 0, 3, 174 + 15 * i - n, 20);
                graphics.setColor(16777215);
                graphics.drawRect(20, 179 + 15 * i - n, GameCanvas2.actors[i + 1].maxHp * 160 / 300 + 1, 4);
                graphics.setColor(150, 0, 0);
                graphics.fillRect(21, 180 + 15 * i - n, GameCanvas2.actors[i + 1].maxHp * 160 / 300, 3);
                graphics.setColor(GameCanvas2.colorPalette[0]);
                graphics.fillRect(21, 180 + 15 * i - n, GameCanvas2.actors[i + 1].shownHp * 160 / 300, 3);
            }
        }
    }

    private void drawBossBar(final Graphics graphics, final int n, final int n2, final int n3) {
        drawRegionSpec(graphics, GameCanvas2.headImg, n2 * 13, 0, 14, 14, 0, 8, 174, 20);
        for (int i = 0; i < n / 300; ++i) {
            graphics.setColor(16777215);
            graphics.drawRect(7, 191 + i * 6, 161, 4);
            graphics.setColor(150, 0, 0);
            graphics.fillRect(8, 192 + i * 6, 160, 3);
        }
        final int n4;
        if ((n4 = n % 300 / 50) > 0) {
            graphics.setColor(16777215);
            graphics.drawRect(7, 191 + n / 300 * 6, n % 300 * 160 / 300 + 1, 4);
            graphics.setColor(150, 0, 0);
            graphics.fillRect(8, 192 + n / 300 * 6, n % 300 * 160 / 300, 3);
        }
        graphics.setColor(GameCanvas2.colorPalette[0]);
        if (n3 >= 300) {
            graphics.fillRect(8, 192, 160, 3);
            if (n3 >= 600) {
                graphics.fillRect(8, 198, 160, 3);
            }
            if (n3 >= 900) {
                graphics.fillRect(8, 204, 160, 3);
            }
        }
        graphics.fillRect(8, 192 + n3 / 300 * 6, (n3 - n3 / 300 * 300) * 160 / 300, 3);
    }

    public static final void drawRegionSpec(final Graphics graphics, final Image image, final int n, final int n2, final int n3, final int n4, final int n5, final int n6, final int n7, final int n8) {
        final DirectGraphics graphics2 = DirectUtils.getDirectGraphics(graphics);
        if (n5 < 4) {
            graphics.setClip(n6, n7, n3, n4);
            graphics.clipRect(n6, n7, n3, n4);
        }
        else {
            graphics.setClip(n6, n7, n4, n3);
            graphics.clipRect(n6, n7, n4, n3);
        }
        switch (n5) {
            case 1: {
                graphics2.drawImage(image, n6 - n, n7 - (image.getHeight() - n4 - n2), n8, DirectGraphics.FLIP_VERTICAL);
                break;
            }
            case 2: {
                graphics2.drawImage(image, n6 - (image.getWidth() - n3 - n), n7 - n2, n8, DirectGraphics.FLIP_HORIZONTAL);
                break;
            }
            case 3: {
                graphics2.drawImage(image, n6 - (image.getWidth() - n3 - n), n7 - (image.getHeight() - n4 - n2), n8, 180);
                break;
            }
            case 5: {
                graphics2.drawImage(image, n6 - (image.getHeight() - n4 - n2), n7 - n, n8, 270);
                break;
            }
            case 6: {
                graphics2.drawImage(image, n6 - n2, n7 - (image.getWidth() - n3 - n), n8, 90);
                break;
            }
            default: {
                graphics2.drawImage(image, n6 - n, n7 - n2, 20, 0);
                break;
            }
        }
        graphics.setClip(0, 0, GameCanvas2.screenWidth, GameCanvas2.screenHeight);
    }

    // The map buffer is a ring of tiles; only the newly exposed columns/rows are redrawn on scroll.
    public final void drawScrollMap() {
        if (this.mapDirty) {
            this.colWrap = new int[this.mapColsBuf + 1];
            this.rowWrap = new int[this.mapRowsBuf + 1];
            this.wrapCount = this.colWrap.length;
            for (int i = 0; i < this.wrapCount; ++i) {
                this.colWrap[i] = i;
            }
            this.wrapCount = this.rowWrap.length;
            for (int j = 0; j < this.wrapCount; ++j) {
                this.rowWrap[j] = j;
            }
            GameCanvas2.mapViewX = -GameCanvas2.cameraX >> 4;
            GameCanvas2.mapViewY = -GameCanvas2.cameraY >> 4;
            this.redrawMapBuffer();
            this.mapTileRows = 0;
            this.mapTileCols = 0;
            this.mapDirty = false;
            return;
        }
        this.shiftX = (-GameCanvas2.cameraX >> 4) - this.lastMapX;
        this.shiftY = (-GameCanvas2.cameraY >> 4) - this.lastMapY;
        if (this.shiftX != 0 || this.shiftY != 0) {
            int colsDone = 0;
            GameCanvas2.mapViewX = -GameCanvas2.cameraX >> 4;
            if (this.shiftX > 0) {
                this.wrapCount = this.mapRowsBuf + 1;
                for (int k = 0; k < this.shiftX; ++k) {
                    final int bufX = this.findColumnWrap(this.shiftX - 1 - k) << 4;
                    final int col = GameCanvas2.mapViewX + this.mapColsBuf - colsDone;
                    this.bufGraphics.fillRect(bufX, 0, this.tileW, this.mapBuffer.getHeight());
                    if (col >= 0 && col < GameCanvas2.mapCols) {
                        for (int row = GameCanvas2.topRow; row < this.wrapCount; ++row) {
                            if (GameCanvas2.mapViewY + this.rowWrap[row] >= 0 && GameCanvas2.mapViewY + this.rowWrap[row] < GameCanvas2.mapRows) {
                                GameCanvas2.tileTemp = GameCanvas2.tileA[col][GameCanvas2.mapViewY + this.rowWrap[row]];
                                if (GameCanvas2.tileTemp != 0) {
                                    drawRegionSpec(this.bufGraphics, this.stageImg, this.tileX[GameCanvas2.tileTemp - 1], this.tileY[GameCanvas2.tileTemp - 1], this.tileW, this.tileH, GameCanvas2.tileFlags[col][GameCanvas2.mapViewY + this.rowWrap[row]] & 0x7, bufX, (row << 4) - GameCanvas2.topRow * 16, 20);
                                }
                                GameCanvas2.tileTemp = GameCanvas2.tileB[col][GameCanvas2.mapViewY + this.rowWrap[row]];
                                if (GameCanvas2.tileTemp != 0) {
                                    drawRegionSpec(this.bufGraphics, this.stageImg, this.tileX[GameCanvas2.tileTemp - 1], this.tileY[GameCanvas2.tileTemp - 1], this.tileW, this.tileH, GameCanvas2.tileFlags[col][GameCanvas2.mapViewY + this.rowWrap[row]] >> 3, bufX, (row << 4) - GameCanvas2.topRow * 16, 20);
                                }
                            }
                        }
                    }
                    ++colsDone;
                }
                this.wrapCount = this.colWrap.length;
                this.mapTileCols = (this.mapTileCols + 1) % this.wrapCount;
                for (int n2 = 0; n2 < this.wrapCount; ++n2) {
                    this.colWrap[n2] = (this.colWrap[n2] + this.wrapCount - this.shiftX) % this.wrapCount;
                }
                this.lastMapX = GameCanvas2.mapViewX;
            }
            else if (this.shiftX < 0) {
                this.wrapCount = this.mapRowsBuf + 1;
                for (int n3 = this.mapColsBuf; n3 > this.mapColsBuf + this.shiftX; --n3) {
                    final int bufX = this.findColumnWrap(this.mapColsBuf + this.shiftX + 1 + colsDone) << 4;
                    final int col = GameCanvas2.mapViewX + colsDone;
                    this.bufGraphics.fillRect(bufX, 0, this.tileW, this.mapBuffer.getHeight());
                    if (col >= 0 && col < GameCanvas2.mapCols) {
                        for (int row = GameCanvas2.topRow; row < this.wrapCount; ++row) {
                            if (GameCanvas2.mapViewY + this.rowWrap[row] >= 0 && GameCanvas2.mapViewY + this.rowWrap[row] < GameCanvas2.mapRows) {
                                GameCanvas2.tileTemp = GameCanvas2.tileA[col][GameCanvas2.mapViewY + this.rowWrap[row]];
                                if (GameCanvas2.tileTemp != 0) {
                                    drawRegionSpec(this.bufGraphics, this.stageImg, this.tileX[GameCanvas2.tileTemp - 1], this.tileY[GameCanvas2.tileTemp - 1], this.tileW, this.tileH, GameCanvas2.tileFlags[col][GameCanvas2.mapViewY + this.rowWrap[row]] & 0x7, bufX, (row << 4) - GameCanvas2.topRow * 16, 20);
                                }
                                GameCanvas2.tileTemp = GameCanvas2.tileB[col][GameCanvas2.mapViewY + this.rowWrap[row]];
                                if (GameCanvas2.tileTemp != 0) {
                                    drawRegionSpec(this.bufGraphics, this.stageImg, this.tileX[GameCanvas2.tileTemp - 1], this.tileY[GameCanvas2.tileTemp - 1], this.tileW, this.tileH, GameCanvas2.tileFlags[col][GameCanvas2.mapViewY + this.rowWrap[row]] >> 3, bufX, (row << 4) - GameCanvas2.topRow * 16, 20);
                                }
                            }
                        }
                    }
                    ++colsDone;
                }
                this.wrapCount = this.colWrap.length;
                this.mapTileCols = (this.mapTileCols + this.wrapCount - 1) % this.wrapCount;
                for (int n6 = 0; n6 < this.wrapCount; ++n6) {
                    this.colWrap[n6] = (this.colWrap[n6] - this.shiftX) % this.wrapCount;
                }
                this.lastMapX = GameCanvas2.mapViewX;
            }
            GameCanvas2.mapViewY = -GameCanvas2.cameraY >> 4;
            int rowsDone = 0;
            if (this.shiftY > 0) {
                this.wrapCount = this.mapColsBuf + 1;
                for (int n7 = 0; n7 < this.shiftY; ++n7) {
                    final int bufY = this.findRowWrap(this.shiftY - 1 - n7) << 4;
                    final int row = GameCanvas2.mapViewY + this.mapRowsBuf - rowsDone;
                    this.bufGraphics.fillRect(0, bufY, this.mapBuffer.getWidth(), this.tileH);
                    if (row >= 0 && row < GameCanvas2.mapRows) {
                        for (int n9 = 0; n9 < this.wrapCount; ++n9) {
                            if (GameCanvas2.mapViewX + this.colWrap[n9] >= 0 && GameCanvas2.mapViewX + this.colWrap[n9] < GameCanvas2.mapCols) {
                                GameCanvas2.tileTemp = GameCanvas2.tileA[GameCanvas2.mapViewX + this.colWrap[n9]][row];
                                if (GameCanvas2.tileTemp != 0) {
                                    drawRegionSpec(this.bufGraphics, this.stageImg, this.tileX[GameCanvas2.tileTemp - 1], this.tileY[GameCanvas2.tileTemp - 1], this.tileW, this.tileH, GameCanvas2.tileFlags[GameCanvas2.mapViewX + this.colWrap[n9]][row] & 0x7, n9 << 4, bufY, 20);
                                }
                                GameCanvas2.tileTemp = GameCanvas2.tileB[GameCanvas2.mapViewX + this.colWrap[n9]][row];
                                if (GameCanvas2.tileTemp != 0) {
                                    drawRegionSpec(this.bufGraphics, this.stageImg, this.tileX[GameCanvas2.tileTemp - 1], this.tileY[GameCanvas2.tileTemp - 1], this.tileW, this.tileH, GameCanvas2.tileFlags[GameCanvas2.mapViewX + this.colWrap[n9]][row] >> 3, n9 << 4, bufY, 20);
                                }
                            }
                        }
                    }
                    ++rowsDone;
                }
                this.wrapCount = this.rowWrap.length;
                this.mapTileRows = (this.mapTileRows + 1) % this.wrapCount;
                for (int n10 = 0; n10 < this.wrapCount; ++n10) {
                    this.rowWrap[n10] = (this.rowWrap[n10] + this.wrapCount - this.shiftY) % this.wrapCount;
                }
                this.lastMapY = GameCanvas2.mapViewY;
                return;
            }
            if (this.shiftY < 0) {
                this.wrapCount = this.mapColsBuf + 1;
                for (int n11 = this.mapRowsBuf; n11 > this.mapRowsBuf + this.shiftY; --n11) {
                    final int bufY = this.findRowWrap(this.mapRowsBuf + this.shiftY + 1 + rowsDone) << 4;
                    final int row = GameCanvas2.mapViewY + rowsDone;
                    this.bufGraphics.fillRect(0, bufY, this.mapBuffer.getWidth(), this.tileH);
                    if (row >= 0 && row < GameCanvas2.mapRows) {
                        for (int n13 = 0; n13 < this.wrapCount; ++n13) {
                            if (GameCanvas2.mapViewX + this.colWrap[n13] >= 0 && GameCanvas2.mapViewX + this.colWrap[n13] < GameCanvas2.mapCols) {
                                GameCanvas2.tileTemp = GameCanvas2.tileA[GameCanvas2.mapViewX + this.colWrap[n13]][row];
                                if (GameCanvas2.tileTemp != 0) {
                                    drawRegionSpec(this.bufGraphics, this.stageImg, this.tileX[GameCanvas2.tileTemp - 1], this.tileY[GameCanvas2.tileTemp - 1], this.tileW, this.tileH, GameCanvas2.tileFlags[GameCanvas2.mapViewX + this.colWrap[n13]][row] & 0x7, n13 << 4, bufY, 20);
                                }
                                GameCanvas2.tileTemp = GameCanvas2.tileB[GameCanvas2.mapViewX + this.colWrap[n13]][row];
                                if (GameCanvas2.tileTemp != 0) {
                                    drawRegionSpec(this.bufGraphics, this.stageImg, this.tileX[GameCanvas2.tileTemp - 1], this.tileY[GameCanvas2.tileTemp - 1], this.tileW, this.tileH, GameCanvas2.tileFlags[GameCanvas2.mapViewX + this.colWrap[n13]][row] >> 3, n13 << 4, bufY, 20);
                                }
                            }
                        }
                    }
                    ++rowsDone;
                }
                this.wrapCount = this.rowWrap.length;
                this.mapTileRows = (this.mapTileRows + this.wrapCount - 1) % this.wrapCount;
                for (int n14 = 0; n14 < this.wrapCount; ++n14) {
                    this.rowWrap[n14] = (this.rowWrap[n14] - this.shiftY) % this.wrapCount;
                }
                this.lastMapY = GameCanvas2.mapViewY;
            }
        }
    }

    public final int findColumnWrap(final int n) {
        for (int i = 0; i < this.colWrap.length; ++i) {
            if (this.colWrap[i] == n) {
                return i;
            }
        }
        return -1;
    }

    public final int findRowWrap(final int n) {
        for (int i = 0; i < this.rowWrap.length; ++i) {
            if (this.rowWrap[i] == n) {
                return i;
            }
        }
        return -1;
    }

    public final void redrawMapBuffer() {
        final Graphics graphics;
        (graphics = this.mapBuffer.getGraphics()).setColor(0);
        graphics.fillRect(0, GameCanvas2.topRow * 16, this.mapBuffer.getWidth(), this.mapBuffer.getHeight());
        final int n3 = this.mapColsBuf + 1;
        final int n4 = this.mapRowsBuf + 1;
        for (int i = 0; i < n3; ++i) {
            if (GameCanvas2.mapViewX + i >= 0 && GameCanvas2.mapViewX + i < GameCanvas2.mapCols) {
                for (int j = GameCanvas2.topRow; j < n4; ++j) {
                    if (GameCanvas2.mapViewY + j >= 0 && GameCanvas2.mapViewY + j < GameCanvas2.mapRows) {
                        GameCanvas2.tileTemp = GameCanvas2.tileA[GameCanvas2.mapViewX + i][GameCanvas2.mapViewY + j];
                        this.mapBufX = i << 4;
                        this.mapBufY = (j << 4) - GameCanvas2.topRow * 16;
                        if (GameCanvas2.tileTemp != 0) {
                            this.srcX = (GameCanvas2.tileTemp - 1) % GameCanvas2.tilesPerRow << 4;
                            this.srcY = (GameCanvas2.tileTemp - 1) / GameCanvas2.tilesPerRow << 4;
                            drawRegionSpec(graphics, this.stageImg, this.srcX, this.srcY, this.tileW, this.tileH, GameCanvas2.tileFlags[GameCanvas2.mapViewX + i][GameCanvas2.mapViewY + j] & 0x7, this.mapBufX, this.mapBufY, 20);
                        }
                        GameCanvas2.tileTemp = GameCanvas2.tileB[GameCanvas2.mapViewX + i][GameCanvas2.mapViewY + j];
                        if (GameCanvas2.tileTemp != 0) {
                            this.srcX = (GameCanvas2.tileTemp - 1) % GameCanvas2.tilesPerRow << 4;
                            this.srcY = (GameCanvas2.tileTemp - 1) / GameCanvas2.tilesPerRow << 4;
                            drawRegionSpec(graphics, this.stageImg, this.srcX, this.srcY, this.tileW, this.tileH, GameCanvas2.tileFlags[GameCanvas2.mapViewX + i][GameCanvas2.mapViewY + j] >> 3, this.mapBufX, this.mapBufY, 20);
                        }
                    }
                }
            }
        }
        this.lastMapX = GameCanvas2.mapViewX;
        this.lastMapY = GameCanvas2.mapViewY;
    }

    public final void drawMapLayer(final Graphics graphics) {
        this.drawX = GameCanvas2.cameraX + (-GameCanvas2.cameraX >> 4 << 4);
        this.drawY = GameCanvas2.cameraY + (-GameCanvas2.cameraY >> 4 << 4) + GameCanvas2.topRow * 16;
        this.drawX += GameCanvas2.mapOffsetX;
        this.drawY += GameCanvas2.mapOffsetY;
        this.wrapColIdx = this.mapTileCols;
        this.wrapRowIdx = this.mapTileRows;
        if (this.wrapColIdx == 0 && this.wrapRowIdx == 0) {
            graphics.setClip(0, this.hudHeight, GameCanvas2.screenWidth, this.viewHeight);
            graphics.drawImage(this.mapBuffer, this.drawX, this.drawY + this.hudHeight, 20);
        }
        else if (this.wrapRowIdx == 0) {
            final int splitX = (this.mapColsBuf + 1 - this.wrapColIdx << 4) + this.drawX;
            graphics.setClip(0, this.hudHeight, splitX, this.viewHeight);
            graphics.drawImage(this.mapBuffer, this.drawX - (this.wrapColIdx << 4), this.drawY + this.hudHeight, 20);
            graphics.setClip(splitX, this.hudHeight, GameCanvas2.screenWidth - splitX, this.viewHeight);
            graphics.drawImage(this.mapBuffer, splitX, this.drawY + this.hudHeight, 20);
        }
        else if (this.wrapColIdx == 0) {
            final int splitY = (this.mapRowsBuf + 1 - this.wrapRowIdx << 4) + this.drawY;
            graphics.setClip(0, this.hudHeight, GameCanvas2.screenWidth, splitY);
            graphics.drawImage(this.mapBuffer, this.drawX, this.drawY - (this.wrapRowIdx << 4) + this.hudHeight, 20);
            graphics.setClip(0, splitY + this.hudHeight, GameCanvas2.screenWidth, this.viewHeight - splitY);
            graphics.drawImage(this.mapBuffer, this.drawX, splitY + this.hudHeight, 20);
        }
        else {
            this.wrapX = (this.mapColsBuf + 1 - this.wrapColIdx << 4) + this.drawX;
            this.wrapY = (this.mapRowsBuf + 1 - this.wrapRowIdx << 4) + this.drawY;
            this.wrapXPart = this.drawX - (this.wrapColIdx << 4);
            this.wrapYPart = this.drawY - (this.wrapRowIdx << 4);
            graphics.setClip(0, this.hudHeight, this.wrapX, this.wrapY);
            graphics.drawImage(this.mapBuffer, this.wrapXPart, this.wrapYPart + this.hudHeight, 20);
            graphics.setClip(this.wrapX, this.hudHeight, GameCanvas2.screenWidth - this.wrapX, this.wrapY);
            graphics.drawImage(this.mapBuffer, this.wrapX, this.wrapYPart + this.hudHeight, 20);
            graphics.setClip(0, this.wrapY + this.hudHeight, this.wrapX, this.viewHeight - this.wrapY);
            graphics.drawImage(this.mapBuffer, this.wrapXPart, this.wrapY + this.hudHeight, 20);
            graphics.setClip(this.wrapX, this.wrapY + this.hudHeight, GameCanvas2.screenWidth - this.wrapX, this.viewHeight - this.wrapY);
            graphics.drawImage(this.mapBuffer, this.wrapX, this.wrapY + this.hudHeight, 20);
        }
        graphics.setClip(0, 0, GameCanvas2.screenWidth, GameCanvas2.screenHeight);
    }

    public final void moveActor(final GameActor gameActor, final int n, final int n2, final int n3) {
        gameActor.moveDir = (byte)n;
        for (int i = 0; i < n2; ++i) {
            if (this.canOccupy(gameActor) || gameActor.jumpHeight > 0) {
                switch (gameActor.moveDir) {
                    case 1: {
                        gameActor.posY -= n3;
                        break;
                    }
                    case 2: {
                        gameActor.posX -= n3;
                        break;
                    }
                    case 4: {
                        gameActor.posX += n3;
                        break;
                    }
                    case 6: {
                        gameActor.posY += n3;
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }

    public final boolean isWalkable(final int n) {
        // Reads the raw cell bytes in stageBytes, not tileA/tileB. The stage file has four header
        // bytes, then two signed bytes per cell, so cell n sits at 4 + 2n. A negative byte in
        // either layer, or both bytes zero, returns false.
        return n <= GameCanvas2.mapCols * GameCanvas2.mapRows && GameCanvas2.stageBytes[(n << 1) + 4] >= 0 && GameCanvas2.stageBytes[(n << 1) + 5] >= 0 && (GameCanvas2.stageBytes[(n << 1) + 4] != 0 || GameCanvas2.stageBytes[(n << 1) + 5] != 0);
    }

    public final int tileIndexAt(final int n, final int n2) {
        return (n2 >> 4) * GameCanvas2.mapCols + (n >> 4);
    }

    public static final boolean isOnScreenX(final GameActor gameActor) {
        return gameActor.posX + gameActor.boundW + 10 > -GameCanvas2.cameraX && gameActor.posX - 10 < -GameCanvas2.cameraX + GameCanvas2.screenWidth;
    }

    public static final int findActorIndex(final int n) {
        for (int i = 0; i < GameCanvas2.actorCount; ++i) {
            if (GameCanvas2.actors[i].seed == n) {
                return i;
            }
        }
        return -1;
    }

    public final boolean canScrollRight() {
        return -GameCanvas2.cameraX < this.stageLimitX[GameCanvas2.stageStep] - GameCanvas2.screenWidth - 8 || GameCanvas2.stageOpen[GameCanvas2.stageStep];
    }

    public final boolean canScrollLeft() {
        return GameCanvas2.stageStep <= 0 || -GameCanvas2.cameraX > this.stageLimitX[GameCanvas2.stageStep - 1] + 8;
    }

    private boolean canScrollDir(final int n, final int n2) {
        switch (n) {
            case 1: {
                final int tileIndexAt3 = this.tileIndexAt(-GameCanvas2.cameraX, -(GameCanvas2.cameraY - (this.mapRowsBuf << 4) - n2));
                final int tileIndexAt4 = this.tileIndexAt(-GameCanvas2.cameraX + GameCanvas2.screenWidth, -(GameCanvas2.cameraY - (this.mapRowsBuf << 4) - n2));
                return tileIndexAt3 >= 0 && tileIndexAt4 >= 0 && tileIndexAt3 <= GameCanvas2.mapCols * GameCanvas2.mapRows && tileIndexAt4 <= GameCanvas2.mapCols * GameCanvas2.mapRows && GameCanvas2.stageBytes[(tileIndexAt3 << 1) + 4] != 0 && GameCanvas2.stageBytes[(tileIndexAt4 << 1) + 4] != 0 && GameCanvas2.cameraY > (this.mapRowsBuf << 4) - (GameCanvas2.mapRows << 4) + n2;
            }
            case 2: {
                return this.canScrollRight() && !GameCanvas2.bossWalk && GameCanvas2.cameraX > GameCanvas2.screenWidth - (GameCanvas2.mapCols << 4) + n2;
            }
            case 4: {
                return this.canScrollLeft() && !GameCanvas2.bossWalk && GameCanvas2.cameraX < 0;
            }
            case 6: {
                final int tileIndexAt = this.tileIndexAt(-GameCanvas2.cameraX, -(GameCanvas2.cameraY + n2));
                final int tileIndexAt2 = this.tileIndexAt(-GameCanvas2.cameraX + GameCanvas2.screenWidth, -(GameCanvas2.cameraY + n2));
                return tileIndexAt >= 0 && tileIndexAt2 >= 0 && tileIndexAt <= GameCanvas2.mapCols * GameCanvas2.mapRows && tileIndexAt2 <= GameCanvas2.mapCols * GameCanvas2.mapRows && GameCanvas2.stageBytes[(tileIndexAt << 1) + 4] != 0 && GameCanvas2.stageBytes[(tileIndexAt2 << 1) + 4] != 0 && GameCanvas2.cameraY < 0;
            }
            default:
                return true;
        }
    }

    public final void panCamera(final int n, final int n2) {
        switch (n) {
            case 1: {
                GameCanvas2.cameraY -= n2;
                return;
            }
            case 2: {
                GameCanvas2.cameraX -= n2;
                return;
            }
            case 4: {
                GameCanvas2.cameraX += n2;
                return;
            }
            case 6: {
                GameCanvas2.cameraY += n2;
                break;
            }
            default:
                break;
        }
    }

    public final void moveCamera(final int n) {
        if (this.canMoveRight() && this.canMoveLeft() && (n == 4 || n == 2)) {
            if (this.canScrollDir(n, GameCanvas2.player.speed) && GameCanvas2.player.state != 6 && GameCanvas2.player.state != 7 && GameCanvas2.player.state != 8) {
                this.panCamera(n, GameCanvas2.player.speed);
                GameCanvas2.player.move(n);
                return;
            }
            GameCanvas2.player.tryMove(n, 0, 0, GameCanvas2.screenWidth, GameCanvas2.screenHeight);
            return;
        }
        if (n != 1 && n != 6) {
            GameCanvas2.player.tryMove(n, 0, 0, GameCanvas2.screenWidth, GameCanvas2.screenHeight);
            return;
        }
        if (((GameCanvas2.player.screenY - this.hudHeight > this.mapRowsBuf - 1 << 4 && n == 1) || (GameCanvas2.player.screenY - this.hudHeight < 64 && n == 6) || GameCanvas2.bossWalk) && this.canScrollDir(n, GameCanvas2.player.speed)) {
            this.panCamera(n, GameCanvas2.player.speed);
            GameCanvas2.player.move(n);
            return;
        }
        GameCanvas2.player.tryMove(n, 0, 0, GameCanvas2.screenWidth, GameCanvas2.screenHeight);
    }

    public final boolean canMoveLeft() {
        return (GameCanvas2.player.facing != 4 || GameCanvas2.cameraX + GameCanvas2.player.posX <= GameCanvas2.leftX + 10) && (GameCanvas2.player.facing != 2 || GameCanvas2.cameraX + GameCanvas2.player.posX >= GameCanvas2.rightX - 10);
    }

    public final boolean canMoveRight() {
        return (GameCanvas2.player.facing != 4 || GameCanvas2.cameraX + GameCanvas2.player.posX >= GameCanvas2.leftX) && (GameCanvas2.player.facing != 2 || GameCanvas2.cameraX + GameCanvas2.player.posX <= GameCanvas2.rightX);
    }

    public final void followCamera() {
        if (!this.canScrollRight() && ((GameCanvas2.player.facing == 4 && this.canMoveRight()) || (GameCanvas2.player.facing == 2 && this.canMoveLeft()))) {
            return;
        }
        if (!this.canScrollLeft() && ((GameCanvas2.player.facing == 4 && this.canMoveLeft()) || (GameCanvas2.player.facing == 2 && this.canMoveRight()))) {
            return;
        }
        int n;
        if (GameCanvas2.player.facing == 2) {
            n = Math.abs(GameCanvas2.player.posX + GameCanvas2.cameraX - GameCanvas2.rightX) >> 2;
        }
        else {
            n = Math.abs(GameCanvas2.player.posX + GameCanvas2.cameraX - GameCanvas2.leftX) >> 2;
        }
        if (n > 8) {
            n = 8;
        }
        if (GameCanvas2.player.facing == 4) {
            if (GameCanvas2.cameraX > GameCanvas2.screenWidth - (GameCanvas2.mapCols << 4) && !this.canMoveLeft() && GameCanvas2.cameraX > GameCanvas2.screenWidth - (GameCanvas2.mapCols << 4) + 6) {
                GameCanvas2.cameraX -= n;
            }
            if (GameCanvas2.cameraX <= -n && !this.canMoveRight()) {
                GameCanvas2.cameraX += n;
            }
        }
        if (GameCanvas2.player.facing == 2) {
            if (GameCanvas2.cameraX <= -n && !this.canMoveLeft()) {
                GameCanvas2.cameraX += n;
            }
            if (GameCanvas2.cameraX > GameCanvas2.screenWidth - (GameCanvas2.mapCols << 4) && !this.canMoveRight() && GameCanvas2.cameraX > GameCanvas2.screenWidth - (GameCanvas2.mapCols << 4) + 6) {
                GameCanvas2.cameraX -= n;
            }
        }
    }

    public final void placePlayer(final int n, final int n2) {
        GameCanvas2.loadPhase = 4;
        GameCanvas2.cameraY = (GameCanvas2.cameraX = 0);
        GameCanvas2.player.activate();
        GameCanvas2.player.posX = n << 4;
        GameCanvas2.player.posY = n2 << 4;
        GameCanvas2.cameraX = GameCanvas2.leftX - GameCanvas2.player.posX;
        GameCanvas2.cameraY = this.viewHeight / 4 * 3 - GameCanvas2.player.posY;
        GameCanvas2.cameraX = ((GameCanvas2.cameraX > 0) ? 0 : GameCanvas2.cameraX);
        GameCanvas2.cameraY = ((GameCanvas2.cameraY > 0) ? 0 : GameCanvas2.cameraY);
        GameCanvas2.cameraX = ((GameCanvas2.cameraX < GameCanvas2.screenWidth - (GameCanvas2.mapCols << 4)) ? (GameCanvas2.screenWidth - (GameCanvas2.mapCols << 4)) : GameCanvas2.cameraX);
        GameCanvas2.cameraY = ((GameCanvas2.cameraY < this.viewHeight - (GameCanvas2.mapRows << 4)) ? (this.viewHeight - (GameCanvas2.mapRows << 4)) : GameCanvas2.cameraY);
        GameCanvas2.loadPhase = 3;
    }

    public final void showDialog(final String s, final int lineCount, final boolean flag, final int duration, final boolean wrapFlag) {
        GameCanvas2.creditTexts = wrapText(s, GameCanvas2.screenWidth - 40);
        GameCanvas2.dialogFlag = flag;
        int length;
        if ((length = GameCanvas2.creditTexts.length) >= 5) {
            length = 5;
        }
        this.menuDialog = new Dialog(null, GameCanvas2.creditTexts, 8, GameCanvas2.screenHeight - GameCanvas2.creditTexts.length * 26, length, 1, GameCanvas2.screenWidth - 26);
        this.menuDialog.visible = false;
        this.menuDialog.wrapFlag = wrapFlag;
        this.menuDialog.open(true);
        this.menuDialog.layout();
        this.menuDialog.lineCount = lineCount;
        this.prevState = GameCanvas2.state;
        GameCanvas2.state = 14;
        GameCanvas2.loadPhase = 4;
        this.repaint();
    }

    public static final void showGameOver() {
        GameCanvas2.overImg = GameCanvas2.bonusPak.createImage("/over.pnp");
        GameCanvas2.state = 102;
    }

    public static final void freeStageImages() {
        GameCanvas2.barImg = null;
        GameCanvas2.numImg = null;
        GameCanvas2.flashImg = null;
        GameCanvas2.headImg = null;
        GameCanvas2.bloodImg = null;
        GameCanvas2.goImg = null;
        GameCanvas2.goodsImg = null;
        GameCanvas2.boxImg = null;
        GameCanvas2.stageImgs = null;
        GameCanvas2.bigHeadImg = null;
        GameCanvas2.fireImg = null;
        GameCanvas2.waterImg = null;
        GameCanvas2.bnImg = null;
        GameCanvas2.wImg = null;
        System.gc();
        System.out.println(Runtime.getRuntime().freeMemory());
    }

    /**
     * Order: stop music, show the loading page, drop stage data and art, gc, then reopen the title
     * archive and music before showTitleMenu. A reset stageName makes the next switchStage reload.
     */
    public final void returnToTitle() {
        this.textLines = null;
        if (GameCanvas2.stageMusic != null) {
            GameCanvas2.stageMusic.stopAndRewind();
            GameCanvas2.stageMusic.deallocatePlayer();
            GameCanvas2.stageMusic = null;
        }
        GameCanvas2.state = 13;
        this.requestRepaint();
        this.stageName = " ";
        this.stageImg = null;
        this.triggerNames = null;
        clearActors();
        freeStageImages();
        GameCanvas2.stageBytes = null;
        this.dialog = null;
        GameCanvas2.mainPak = null;
        GameCanvas2.player = null;
        GameCanvas2.overImg = null;
        GameCanvas2.dtImg = null;
        System.gc();
        GameCanvas2.mainPak = new ResourceArchive("/m.pak", true);
        GameCanvas2.mainMusic = new SoundPlayer("/0.mid", "midi");
        this.showTitleMenu();
    }

    public final GameActor spawnActor(final int type, final int moveDir, final int n, final int n2, final int dropType) {
        ++this.actorSeq;
        GameCanvas2.loadPhase = 4;
        ++GameCanvas2.actorCount;
        GameCanvas2.actors[GameCanvas2.actorCount - 1] = new GameActor(type, this.actorSeq);
        GameCanvas2.actors[GameCanvas2.actorCount - 1].setDirection(moveDir);
        if (GameCanvas2.actors[GameCanvas2.actorCount - 1].mode < 6) {
            GameCanvas2.actors[GameCanvas2.actorCount - 1].posX = (n << 4) + ((GameCanvas2.actors[GameCanvas2.actorCount - 1].mode != 4) ? (type & 0x7) : 0);
            GameCanvas2.actors[GameCanvas2.actorCount - 1].posY = (n2 << 4) + ((GameCanvas2.actors[GameCanvas2.actorCount - 1].mode != 4) ? (type % 6) : 0);
        }
        else if (GameCanvas2.actors[GameCanvas2.actorCount - 1].mode < 8) {
            GameCanvas2.actors[GameCanvas2.actorCount - 1].posX = n;
            GameCanvas2.actors[GameCanvas2.actorCount - 1].posY = n2;
        }
        else if (GameCanvas2.actors[GameCanvas2.actorCount - 1].mode == 8) {
            GameCanvas2.actors[GameCanvas2.actorCount - 1].posX = n << 4;
            GameCanvas2.actors[GameCanvas2.actorCount - 1].posY = (n2 << 4) + 4;
        }
        else if (GameCanvas2.actors[GameCanvas2.actorCount - 1].mode == 9) {
            GameCanvas2.actors[GameCanvas2.actorCount - 1].posX = n << 4;
            GameCanvas2.actors[GameCanvas2.actorCount - 1].posY = (n2 << 4) + 6;
        }
        if (GameCanvas2.actors[GameCanvas2.actorCount - 1].mode == 4) {
            if (GameCanvas2.actors[GameCanvas2.actorCount - 1].posY < 55) {
                GameCanvas2.actors[GameCanvas2.actorCount - 1].posY = 55;
            }
            else {
                final GameActor g = GameCanvas2.actors[GameCanvas2.actorCount - 1];
                g.posY += 5;
            }
        }
        for (int i = 0; i < GameCanvas2.stageIndex; ++i) {
            if (n <= this.stageLimitX[i] >> 4 && GameCanvas2.actors[GameCanvas2.actorCount - 1].mode < 4) {
                final int[] stageCounts = GameCanvas2.stageCounts;
                ++stageCounts[i];
            }
        }
        GameCanvas2.actors[GameCanvas2.actorCount - 1].dropType = dropType;
        if (dropType >= 14 && dropType <= 18) {
            GameCanvas2.actorEffectImgs[dropType - 14] = GameCanvas2.mainPak.createImage(new StringBuffer().append("/w").append(dropType - 13).append(".pnp").toString());
            if (GameCanvas2.actorEffectImgs[dropType - 14] == null) {
                GameCanvas2.actorEffectImgs[dropType - 14] = GameCanvas2.bonusPak.createImage(new StringBuffer().append("/w").append(dropType - 13).append(".pnp").toString());
            }
        }
        GameCanvas2.loadPhase = 3;
        return GameCanvas2.actors[GameCanvas2.actorCount - 1];
    }

    public static final void removeActor(final int n) {
        final int findActorIndex = findActorIndex(n);
        for (int i = findActorIndex; i < GameCanvas2.actorCount - 1; ++i) {
            GameCanvas2.actors[i] = GameCanvas2.actors[i + 1];
        }
        GameCanvas2.actors[GameCanvas2.actorCount - 1] = null;
        --GameCanvas2.actorCount;
    }

    public final void showIntroText(final String s) {
        if (s != null) {
            this.textLines = wrapText(s, GameCanvas2.screenWidth - 40);
        }
        GameCanvas2.state = 13;
        GameCanvas.inputLocked = true;
        this.waitingKey = false;
        this.requestRepaint();
    }

    public final void onTextDone(final String pendingFile) {
        GameCanvas2.pendingFile = pendingFile;
        if (GameCanvas2.player.hp < 0) {
            GameCanvas2.player.hp = 0;
        }
        GameCanvas2.player.facing = 4;
        GameCanvas2.player.setState((byte)0);
        if (this.textLines.length <= 1) {
            GameCanvas2.state = 11;
            this.requestRepaint();
        }
        else {
            addHp(GameCanvas2.player.maxHp);
            GameCanvas2.loadPhase = 4;
        }
        this.waitingKey = true;
        GameCanvas.inputLocked = false;
    }

    public final void initLists() {
        GameCanvas2.menuEntries = new Vector();
        GameCanvas2.loadLines = new Vector();
    }

    public final boolean loadScript(ResourceArchive resourceArchive, final String file) {
        this.loadTotal = 0;
        if (file == null) {
            return false;
        }
        GameCanvas2.currentFile = file;
        if (resourceArchive.findEntry(file) < 0) {
            resourceArchive = GameCanvas2.bonusPak;
        }
        GameCanvas2.loadPhase = 4;
        this.stageFile = file;
        final String text = new StringBuffer().append(resourceArchive.readString(file)).append('\r').toString();
        int n = 0;
        GameCanvas2.loadedCount = 0;
        GameCanvas2.loadLines.removeAllElements();
        for (int i = 0; i < text.length(); ++i) {
            if (text.charAt(i) == '\r') {
                final String string = new String(text.substring(n, i).trim());
                n = i;
                if (string.trim().length() > 0) {
                    if ((string.charAt(0) == '4' || string.charAt(0) == 'I') && this.loadTotal == 0) {
                        this.loadTotal = GameCanvas2.loadLines.size();
                    }
                    GameCanvas2.loadLines.addElement(string);
                }
            }
        }
        if (this.loadTotal == 0) {
            this.loadTotal = GameCanvas2.loadLines.size();
        }
        System.gc();
        GameCanvas2.loadPhase = 3;
        return true;
    }

    private void queueScript(final String s) {
        GameCanvas2.loadPhase = 5;
        this.loadScript(GameCanvas2.mainPak, s);
    }

    public final boolean runScriptLine(final String s) {
        if (s.charAt(s.length() - 1) == ':') {
            return true;
        }
        switch (s.charAt(0)) {
            case '0': {
                this.placePlayer(this.parseFieldInt(s, 1), this.parseFieldInt(s, 2));
                break;
            }
            case '3': {
                this.paletteFile = this.splitField(s, 3);
                this.initStage(this.splitField(s, 1), this.splitField(s, 2));
                break;
            }
            case '4': {
                int n = this.parseFieldInt(s, 4);
                if (n <= 0) {
                    n = 1000;
                }
                this.showDialog(this.splitField(s, 1), this.parseFieldInt(s, 2), this.isTrueField(s, 3), n, this.isTrueField(s, 5));
                break;
            }
            case '6': {
                this.queueScript(this.splitField(s, 1));
                break;
            }
            case '7': {
                final String field = this.splitField(s, 1);
                final int parseFieldInt = this.parseFieldInt(s, 2);
                if (this.findMenuEntry(field) == -1) {
                    final Entry entry = new Entry();
                    entry.name = field;
                    entry.value = parseFieldInt;
                    GameCanvas2.menuEntries.addElement(entry);
                }
                break;
            }
            case '<': {
                this.spawnActor(this.parseFieldInt(s, 1), 2, this.parseFieldInt(s, 2), this.parseFieldInt(s, 3), this.parseFieldInt(s, 4));
                break;
            }
            case 'H': {
                this.showIntroText(this.splitField(s, 1));
                break;
            }
            case 'I': {
                this.onTextDone(this.splitField(s, 1));
                break;
            }
            case 'M': {
                this.switchStage(this.splitField(s, 1));
                break;
            }
            case 'V': {
                addHp(GameCanvas2.player.maxHp);
                break;
            }
            case 'W': {
                this.addStageImage(this.splitField(s, 1), this.parseFieldInt(s, 2), this.parseFieldInt(s, 3));
                break;
            }
            case 'X': {
                this.addGate(this.parseFieldInt(s, 1));
                break;
            }
            case '\\': {
                this.startWalkTo(this.parseFieldInt(s, 1), this.parseFieldInt(s, 2));
                break;
            }
            case '_': {
                openTally();
                break;
            }
            case 'a': {
                GameCanvas2.creditY = 200;
                GameCanvas2.battleMusic.stopAndRewind();
                GameCanvas2.stageMusic = new SoundPlayer("/1.mid", "midi");
                GameCanvas2.stageMusic.play(true);
                GameCanvas2.dtImg = GameCanvas2.bonusPak.createImage("/dt.pnp");
                this.textLines = wrapText(this.splitField(s, 1), GameCanvas2.screenWidth - 40);
                GameCanvas2.state = 103;
                break;
            }
            case 'b': {
                this.reinforcementKinds[0] = this.parseFieldInt(s, 1);
                this.reinforcementKinds[1] = this.parseFieldInt(s, 2);
                this.reinforcementKinds[2] = this.parseFieldInt(s, 3);
                break;
            }
            case 'd': {
                this.startLoadingScreen();
                break;
            }
            case 'e': {
                beginBossWalk(this.parseFieldInt(s, 1), this.parseFieldInt(s, 2));
                break;
            }
            case 'f': {
                this.loadingShown = false;
                GameCanvas2.pendingFile = this.splitField(s, 1);
                break;
            }
            case 'g': {
                GameCanvas2.waterShown = true;
                GameCanvas2.waterImg = GameCanvas2.mainPak.createImage("/water.pnp");
                break;
            }
            default:
                break;
        }
        return true;
    }

    public static final void beginBossWalk(final int n, final int n2) {
        GameCanvas.rightHeld = false;
        GameCanvas.leftHeld = false;
        GameCanvas.downHeld = false;
        GameCanvas.upHeld = false;
        GameCanvas2.loadPhase = 4;
        GameCanvas2.bossWalk = true;
        GameCanvas2.walkTargetX = n;
        GameCanvas2.walkTargetY = n2;
        GameCanvas2.player.setState((byte)11);
    }

    public static final void openTally() {
        GameCanvas2.state = 110;
        GameCanvas2.scoreShown = GameCanvas2.score;
        addBonusScore(GameCanvas2.hpTemp * 50 + GameCanvas2.bonusCount * 200 + GameCanvas2.player.hp * 100 + 10000);
    }

    /**
     * Adds to the long score; addHp is the heal.
     */
    public static final void addBonusScore(final int n) {
        GameCanvas2.score += (long)n;
    }

    private void startWalkTo(final int walkX, final int walkY) {
        GameCanvas2.loadPhase = 4;
        GameCanvas2.walkToX = true;
        final GameActor g = GameCanvas2.player;
        g.posY += GameCanvas2.player.jumpHeight;
        GameCanvas2.player.jumpHeight = 0;
        GameCanvas2.player.setState((byte)1);
        GameCanvas2.player.facing = 4;
        GameCanvas2.walkX = walkX << 4;
        GameCanvas2.walkY = (walkY << 4) + 4;
    }

    private void addGate(final int n) {
        GameCanvas2.stageOpen[GameCanvas2.stageIndex] = false;
        this.stageLimitX[GameCanvas2.stageIndex] = n << 4;
        ++GameCanvas2.stageIndex;
    }

    private void addStageImage(final String s, final int x, final int y) {
        int n = -1;
        for (int i = 0; i < this.bgCount; ++i) {
            if (s.compareTo(GameCanvas2.stageImgNames[i]) == 0) {
                n = i;
                break;
            }
        }
        if (n == -1) {
            GameCanvas2.stageImgNames[this.bgCount] = s;
            GameCanvas2.stageImgs[this.bgCount] = GameCanvas2.mainPak.createImage(s);
        }
        else {
            GameCanvas2.stageImgNames[this.bgCount] = s;
            GameCanvas2.stageImgs[this.bgCount] = GameCanvas2.stageImgs[n];
        }
        GameCanvas2.stageImgX[this.bgCount] = x;
        GameCanvas2.stageImgY[this.bgCount] = y;
        ++this.bgCount;
    }

    public final int findMenuEntry(final String s) {
        for (int i = 0; i < GameCanvas2.menuEntries.size(); ++i) {
            if (((Entry)GameCanvas2.menuEntries.elementAt(i)).name.toLowerCase().compareTo(s.toLowerCase()) == 0) {
                return i;
            }
        }
        return -1;
    }

    public final int getMenuValue(final String s) {
        for (int i = 0; i < GameCanvas2.menuEntries.size(); ++i) {
            final Entry entry;
            if ((entry = (Entry)GameCanvas2.menuEntries.elementAt(i)).name.toLowerCase().compareTo(s.toLowerCase()) == 0) {
                return entry.value;
            }
        }
        return 0;
    }

    public final String splitField(final String s, final int n) {
        try {
            return extractField(new StringBuffer().append(new String(s.substring(1, s.length()).trim())).append(",").toString(), n, ",");
        }
        catch (Exception ex) {
            return null;
        }
    }

    public final boolean isTrueField(final String s, final int n) {
        try {
            if (this.splitField(s, n).toLowerCase().compareTo("true") != 0) {
                return false;
            }
            return true;
        }
        catch (Exception ex) {
            return false;
        }
    }

    public final int parseFieldInt(final String s, final int n) {
        try {
            final String trim = this.splitField(s, n).trim();
            if (this.findMenuEntry(trim) >= 0) {
                return this.getMenuValue(trim);
            }
            return parseIntSafe(this.splitField(s, n));
        }
        catch (Exception ex) {
            return 0;
        }
    }

    public final void processLoadLines() {
        if (GameCanvas2.loadPhase == 3) {
            if (GameCanvas2.loadedCount < GameCanvas2.loadLines.size()) {
                // The count moves on before the line runs, so a script that '6' queues starts at its
                // first line.
                this.runScriptLine((String)GameCanvas2.loadLines.elementAt(GameCanvas2.loadedCount++));
                return;
            }
            GameCanvas2.loadPhase = 5;
            GameCanvas2.loadLines.removeAllElements();
            this.loadTotal = 0;
        }
    }

    public static final void drawFramedBox(final Graphics graphics, final int n, final int n2, final int n3, final int n4) {
        graphics.setColor(48, 48, 56);
        graphics.fillRect(n + 3, n2 + 3, n3 - 6, n4 - 6);
        graphics.setClip(n - 3, n2, n3 - 4, n4);
        final int n5 = GameCanvas2.panelImg.getWidth() / 3;
        final int n6 = GameCanvas2.panelImg.getHeight() / 3;
        for (int i = 0; i < n3 / n5; ++i) {
            drawRegionSpec(graphics, GameCanvas2.panelImg, n5, 0, n5, n6, 0, n + n5 * i, n2, 20);
            drawRegionSpec(graphics, GameCanvas2.panelImg, n5, n6 * 2, n5, n6, 0, n + n5 * i, n2 + n4 - n6, 20);
        }
        for (int j = 0; j < n4 / n6; ++j) {
            drawRegionSpec(graphics, GameCanvas2.panelImg, 0, n6, n5, n6, 0, n, n2 + n6 * j, 20);
            drawRegionSpec(graphics, GameCanvas2.panelImg, n5 * 2, n6, n5, n6, 0, n + n3 - n5, n2 + n6 * j, 20);
        }
        drawRegionSpec(graphics, GameCanvas2.panelImg, 0, 0, n5, n6, 0, n, n2, 20);
        drawRegionSpec(graphics, GameCanvas2.panelImg, n5 * 2, 0, n5, n6, 0, n + n3 - n5, n2, 20);
        drawRegionSpec(graphics, GameCanvas2.panelImg, 0, n6 * 2, n5, n6, 0, n, n2 + n4 - n6, 20);
        drawRegionSpec(graphics, GameCanvas2.panelImg, n5 * 2, n6 * 2, n5, n6, 0, n + n3 - n5, n2 + n4 - n6, 20);
    }

    public static final void fillRgbRect(final Graphics graphics, final int n, final int n2, final int n3, final int n4, final int n5) {
        final int[] rgb = new int[n4 * n5];
        for (int i = 0; i < n4 * n5; ++i) {
            rgb[i] = n;
        }
        graphics.drawRGB(rgb, 0, n4, n2, n3, n4, n5, true);
    }

    public static final String extractField(final String s, final int n, final String s2) {
        int nthDelimiter;
        if ((nthDelimiter = findNthDelimiter(s, n, s2)) == -1) {
            return null;
        }
        return new String(s.substring(nthDelimiter, findNthEnd(s, n, s2)));
    }

    public static final int findNthDelimiter(final String s, final int n, final String s2) {
        if (n == 1) {
            return 0;
        }
        int from = 0;
        int count = 1;
        do {
            final int index = s.indexOf(s2, from);
            ++count;
            if (index == -1) {
                return -1;
            }
            from = index + s2.length();
        } while (count != n);
        return from;
    }

    public static final int findNthEnd(final String s, final int n, final String s2) {
        int count = 0;
        int from = 0;
        while (true) {
            final int index = s.indexOf(s2, from);
            ++count;
            if (index == -1) {
                return s.length();
            }
            if (count == n) {
                return index;
            }
            from = index + s2.length();
        }
    }

    public static final int parseIntSafe(final String s) {
        try {
            return Integer.valueOf(s);
        }
        catch (Exception ex) {
            return 0;
        }
    }

    public final void showMenu() {
        final String[] array = new String[GameCanvas2.pauseItems.length];
        for (int i = 0; i < GameCanvas2.pauseItems.length; ++i) {
            array[i] = GameCanvas2.pauseItems[i];
        }
        this.dialog = new Dialog(null, array, 22, 12, GameCanvas2.pauseItems.length, 1, GameCanvas2.font.stringWidth(GameCanvas2.pauseItems[0]));
        this.dialog.layout();
        this.dialog.reset();
        this.dialog.focus();
        this.dialog.open(true);
        GameCanvas2.player.alive = true;
        GameCanvas2.menuIndex = 0;
        GameCanvas2.state = 18;
    }
}
