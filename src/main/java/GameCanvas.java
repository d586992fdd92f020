import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.rms.RecordStore;

/**
 * Full-screen game canvas. Most game state lives in static fields, so every instance shares it and
 * it outlives any one instance.
 */
public final class GameCanvas extends Canvas implements Runnable, PlayerListener
{
    /**
     * While above zero, key presses are ignored in changeScreen; releases still clear pressedKey.
     */
    private static int inputLocked = 0;
    public static long startTime = 0L;
    public static int screenState;
    public static int phase;
    public static int savedScreenState;
    public static int savedSubState;
    public static int dialogId;
    public static int level;
    public static boolean needsRedraw;
    public static int frameCounter;
    private static SpriteFont dialogFrame;
    private static SpriteFont backdropPanel;
    private static SpriteFont menuFont;
    public static boolean paused;
    public static boolean isLoaded;
    public static boolean isDirty;
    private static SpriteFont backgroundSprite;
    private static SpriteFont buttonFont;
    private static SpriteFont numberFont;
    private static SpriteFont battlePanel;
    private static SpriteFont wrapFont;
    private static SpriteFont infoFont;
    private static SpriteFont footerFont;
    private static SpriteFont fontText;
    private static SpriteFont softKeyFont;
    private static SpriteFont hintFont;
    private static SpriteFont bottomBar;
    private static SpriteFont barSprite;
    private static SpriteFont bannerSprite;
    private static SpriteFont helpSprite;
    private static SpriteFont arrowSprite;
    private static SpriteFont arrowSprite2;
    private static SpriteFont backgroundSprite2;
    private static SpriteFont endPanel;
    private static SpriteFont titleFont;
    public static boolean isRunning;
    public Image bgImage = null;
    public static Image softKeyIcon;
    public static Image cursorImage;
    private Image buttonImage = null;
    private Image backdropImage = null;
    private Image bubbleImage = null;
    public Image arrowImage = null;
    private Image panelImage = null;
    private Image frameImage = null;
    private static int[] tileMap;
    private static int[] tileFlags;
    private static final int[] rankWidths;
    private static final int[] rankStars;
    private static final int[][] rankIconOffsets;
    private static final int[] rankHeights;
    private static final int[] curvePoints;
    private static int layoutTop;
    private static int layoutRowStart;
    private static int layoutRowEnd;
    private static int layoutMidStart;
    private static int layoutMidEnd;
    private static int layoutBottom;
    private static int baseSpeed;
    private static int scrollOrigin;
    public static int[][] directionPadPositions;
    private static int padSelection;
    private static int padCount;
    private static int padTimer;
    private final int[][] frameSequenceSmall = {{78, 71, 76, 79, 70}, {59, 52, 49, 50, 56}, {25, 41, 40, 29, 34}};
    private final int[][] frameSequenceLarge = {{163, 165, 157, 159, 161}, {153, 155, 147, 149, 151}, {137, 139, 141, 143, 145}};
    private static int menuIndex;
    private static int menuTop;
    private static int menuWidth;
    private static int progressMax;
    private static int progress;
    private static int progressStep;
    private static int progressDirection;
    private static int fadeLevel;
    private static int fadeStep;
    private static boolean[] unlockedLevels;
    private static boolean[] completedLevels;
    private static boolean[] visitedLevels;
    private static boolean levelsLoaded;
    private static int gridColumns;
    private static int gridRows;
    private static int gridSize;
    private static String[] menuTexts;
    private static String[] helpTexts;
    private static String[] aboutTexts;
    private static String[] storyTexts;
    private static String[] tipTexts;
    private static String[] creditTexts;
    public static String playerName;
    public static int[] levelCounts;
    public static int[] bonusValues;
    public static boolean soundEnabled;
    public static String[] nameList;
    public static String[] descList;
    public static String[] hintList;
    public static int[] priceList;
    public static int[] levelList;
    public static int[] slotRecords;
    public static int[] damageList;
    public static int[] rangeList;
    public static int[] countList;
    public static int lineSpacing;
    public static boolean wasHidden;
    public static boolean isVisible;
    public static boolean animStopped;
    private static int lastSound;
    private static int savedStorePhase;
    public int interruptCount = 0;
    public int actionCount = 0;
    public int offsetY = 0;
    public static boolean pendingStart;
    public static int resumeSound;
    public static boolean isSelecting;
    public static boolean exitRequested;
    public static Graphics canvasGraphics;
    public static long lastTick;
    public static long pausedMillis;
    public static long nowMillis;
    public static long savedTime;
    public static long currentTime;
    public static long extraTimeMillis;
    public static boolean extraTimeAdded;
    public static boolean isVibrating;
    public static int scrollSteps;
    public String[] menuItems;
    private static boolean firstRun;
    public static int selectedItem;
    public static int[] itemStates;
    public static int cursorX;
    public static int cursorY;
    public static int cursorFrame;
    public static boolean cursorVisible;
    public static boolean cursorMoved;
    public static int pendingScreen;
    public static int pendingPhase;
    public String inputText = "";
    public boolean inputActive = false;
    public boolean inputConfirmed = false;
    public boolean inputCancelled = false;
    public static int resourceCount;
    public static int[] resourceOffsets;
    public static byte[][] resourceData;
    public static InputStream resourceStream;
    public static String[] texts;
    public static String[] extraTexts;
    public static int[] textOffsets;
    private static int textCount;
    public int caretPosition = 0;
    public boolean caretVisible = false;
    public boolean keyRepeat = false;
    public char currentChar = ' ';
    public static final char[][] keyCharacters;
    public int charIndex = 0;
    public int charTimer = 0;
    public int nameLength = 0;
    public int lastKeyPressed = -1;
    public static final int[] arrowFrames;
    public static boolean acceptInput;
    public static int pressedKey;
    public static int nameMaxLength;
    public static int livesLeft;
    public static int scoreValue;
    public static Random random;
    private static int spawnTimer;
    public static int targetX;
    public static int targetY;
    public static int targetIndex;
    public static long levelStartTime;
    public static int bonusCount;
    public static boolean bonusActive;
    public String[] bonusWords = {"1Vs", "1000000", "MONEY", "$", "MOB"};
    public int[] bonusWordScores = {10, 8, 2, 7, 4};
    public int bonusWordIndex = 0;
    private static int comboCount;
    private static int comboMultiplier;
    private static int streakTimer;
    private static int streakCount;
    private static int lastHitX;
    private static int lastHitY;
    private static int hitCount;
    public static boolean shakeActive;
    private byte[][] permutations = {{0, 1, 2}, {0, 2, 1}, {1, 0, 2}, {1, 2, 0}, {2, 0, 1}, {2, 1, 0}};
    private static byte[] slotOrder;
    private static boolean slotsShuffled;
    private static boolean slotsLocked;
    public static boolean answering;
    public static boolean[] answerEnabled;
    public static boolean advancePending;
    public static boolean failed;
    public static boolean actionPending;
    public static long frameDelay;
    public static int blinkCounter;
    private static int blinkTarget;
    private static boolean blinking;
    public static final int[] blinkFrames;
    private static int bossTimer;
    private static boolean bossActive;
    private static boolean bossVisible;
    private static boolean bossHit;
    private static boolean bossDefeated;
    private static boolean bossEscaped;
    public static int easyFrame;
    public static int mediumFrame;
    public static int hardFrame;
    private static boolean isPreview;
    private static boolean previewDone;
    private static boolean previewSkipped;
    private static int enemyCount;
    private static int[] enemyX;
    private static int[] enemyY;
    private static int[] enemyState;
    private static int spawnX;
    private static int spawnY;
    private static int activeEnemy;
    private static boolean enemyActive;
    private static int hitTimer;
    private static boolean canShoot;
    private static int shotX;
    private static int shotY;
    private static boolean shotActive;
    private static int shotDx;
    private static int shotDy;
    private static int shotTimer;
    private static int shotFrame;
    private static int currentSpeed;
    public static final int[][] rankColors;
    public static int maxRank;
    public static int rank;
    public static int rankProgress;
    public static int rankPoints;
    private static int stageNumber;
    private static int stageProgress;
    private static int stageGoal;
    private static boolean stageReady;
    public static int stageScore;
    private static int attemptsLeft;
    private static boolean showHint;
    private static boolean hintShown;
    private static boolean tutorialActive;
    private static boolean tutorialDone;
    private static boolean tutorialSkipped;
    private static int tutorialStep;
    private static boolean[] itemOwned;
    private static int[] itemCounts;
    public static boolean storeOpened;
    private static int storeCursor;
    private static int storeScroll;
    private static boolean musicOn;
    private static boolean musicPlaying;
    private static boolean soundPending;
    private static boolean vibrationOn;
    private static boolean vibrating;
    private static boolean effectsPending;
    private static boolean effectsOn;
    private static int volumeLevel;
    public static final int[] volumeFrames;
    private static boolean menuReady;
    private static boolean menuClosing;
    private int menuAnimFrame = 0;
    private static int[][] mapLayout;
    private static int[] itemOrder;
    private static int[][] mapItems;
    private static boolean mapDirty;
    private static boolean mapScrolling;
    private static int mapX;
    private static int mapY;
    private static int mapWidth;
    private static int mapHeight;
    private static int mapScrollSpeed;
    private static int mapSelection;
    private static boolean mapSelected;
    private static int listTop;
    private static int listIndex;
    private static int listVisibleRows;
    private static int listMargin;
    private static boolean listWrap;
    private static int listCount;
    private static String[] wrappedLines;
    private static String[] wrappedTitles;
    private static String separator;
    private static int pageIndex;
    private static int pageSize;
    private static int pageCount;
    private static int pageLines;
    private static boolean pageChanged;
    public static String statusText;
    private static int[] lineWidths;
    private static int lineCount;
    public static int[] digitFrames;
    public static int digitSpacing;
    public static int highlightDigit;
    public static boolean scoreChanged;
    public static int displayedScore;
    private static int scoreStep;
    private static boolean hudScoreVisible;
    private static boolean hudLivesVisible;
    private static boolean hudTimerVisible;
    private static boolean hudVisible;
    public static int hudFrame;
    private static int popupX;
    private static int popupY;
    private static int popupWidth;
    private static int popupHeight;
    private static boolean popupAnimated;
    public String[] popupLines;
    private static int popupSpeed;
    private static int popupTimer;
    private static int popupFrame;
    public static final int[][] introFrames;
    public static final int[][] outroFrames;
    private static boolean animLoop;
    public static int animFrame;
    private static int storeTimer;
    public static final int[] storeIcons;
    private int storeCapacity = 10;
    private int storeColumns = 1;
    private int storeRows = 1;
    private static boolean storeAvailable;
    private static boolean storeEnabled;
    private static int storeSelection;
    private int purchaseX = 0;
    private int purchaseY = 0;
    private int purchaseCost = 0;
    private int purchaseAmount = 0;
    private int purchaseIndex = 0;
    private int purchaseTimer = 0;
    private static boolean purchaseDone;
    private int[] savedValues = null;
    private int[] loadedValues = null;
    private int recordLimit;
    private static RecordStore recordStore;
    private static String recordName;
    private int recordIndex;
    private int recordSize;
    private int recordOffset;
    private int recordCount;
    private static boolean recordLoaded;
    private static int highScore;
    private static int highLevel;
    private static int highRank;
    private static int totalGames;
    private static int totalWins;
    private static int totalScore;
    private static long playTime;
    private static SpriteFont popupFont;
    private static boolean soundLoaded;
    private static boolean soundFailed;
    public static int currentSound;
    public static final int[] soundLoops;
    public static Player[] players;
    public static int pendingSound;
    public static int loopCount;
    public static int queuedSound;

    static
    {
        new Random();
        screenState = 0;
        phase = 0;
        savedScreenState = 0;
        savedSubState = 0;
        dialogId = -1;
        level = -1;
        needsRedraw = true;
        frameCounter = 0;
        Font.getFont(0, 0, 0);
        new Vector<>();
        dialogFrame = null;
        backdropPanel = null;
        menuFont = null;
        paused = false;
        isLoaded = false;
        isDirty = false;
        backgroundSprite = null;
        buttonFont = null;
        numberFont = null;
        battlePanel = null;
        wrapFont = null;
        infoFont = null;
        footerFont = null;
        fontText = null;
        softKeyFont = null;
        hintFont = null;
        bottomBar = null;
        barSprite = null;
        bannerSprite = null;
        helpSprite = null;
        arrowSprite = null;
        arrowSprite2 = null;
        backgroundSprite2 = null;
        endPanel = null;
        titleFont = null;
        isRunning = true;
        softKeyIcon = null;
        cursorImage = null;
        // rankWidths, rankStars, rankIconOffsets and rankHeights each hold eight entries that line
        // up by index, as do the eight rows of rankColors.
        rankWidths = new int[]{14, 15, 14, 14, 12, 12, 10, 9};
        int[] labelOffsets = {21, 32, 10};
        rankStars = new int[]{1, 1, 2, 3, 4, 4, 5, 5};
        rankIconOffsets = new int[][]{{29, 13}, {23, 13}, {15, 15}, {8, 16}, {12, 18}, {6, 19}, {24, 19}, {34, 19}};
        rankHeights = new int[]{15, 15, 17, 18, 20, 21, 21, 21};
        curvePoints = new int[]{41, 42, 43, 45, 46, 46, 46, 46, 46, 46, 45, 43, 42, 40, 58, 59, 60, 61, 61, 62, 62, 62, 62, 62,
                61, 61, 60, 59, 58, 75, 77, 77, 78, 78, 79, 79, 79, 79, 78, 78, 77, 77, 75, 93, 94, 95, 96, 96, 96, 96,
                96, 96, 96, 96, 95, 94, 93, 115, 115, 114, 114, 114, 114, 114, 114, 114, 114, 115, 115, 139, 137, 136,
                135, 135, 135, 135, 135, 135, 136, 137, 139, 159, 158, 157, 156, 156, 156, 156, 157, 158, 159, 180, 179,
                178, 177, 177, 177, 178, 179, 180};
        layoutTop = 25;
        layoutRowStart = 48;
        layoutRowEnd = 49;
        layoutMidStart = 65;
        layoutMidEnd = 66;
        layoutBottom = 80;
        baseSpeed = 5;
        scrollOrigin = -40;
        // Five pad positions: above, left of, below and right of the last entry, which is the
        // centre (108, 148). padCount below matches this length.
        directionPadPositions = new int[][]{{108, 95}, {47, 148}, {108, 209}, {169, 148}, {108, 148}};
        padSelection = 0;
        padCount = 5;
        padTimer = 13;
        menuIndex = 0;
        menuTop = 29;
        menuWidth = 67;
        progressMax = 100;
        progress = 0;
        progressStep = 0;
        progressDirection = 1;
        fadeLevel = 100;
        fadeStep = 0;
        unlockedLevels = null;
        completedLevels = null;
        visitedLevels = null;
        levelsLoaded = false;
        gridColumns = 5;
        gridRows = 9;
        gridSize = 9;
        menuTexts = null;
        helpTexts = null;
        aboutTexts = null;
        storyTexts = null;
        tipTexts = null;
        creditTexts = null;
        playerName = "";
        levelCounts = null;
        bonusValues = null;
        soundEnabled = true;
        damageList = null;
        rangeList = null;
        countList = null;
        lineSpacing = 4;
        wasHidden = false;
        isVisible = true;
        animStopped = false;
        // -1 means no sound, the same value getCurrentSound() is compared against in hideNotify.
        lastSound = -1;
        savedStorePhase = -1;
        pendingStart = false;
        resumeSound = -1;
        isSelecting = false;
        exitRequested = false;
        canvasGraphics = null;
        lastTick = 0L;
        pausedMillis = 0L;
        nowMillis = 0L;
        savedTime = 0L;
        currentTime = 0L;
        extraTimeMillis = 0L;
        extraTimeAdded = false;
        isVibrating = false;
        scrollSteps = 0;
        firstRun = true;
        selectedItem = 0;
        cursorX = 0;
        cursorY = 0;
        cursorFrame = 0;
        cursorVisible = true;
        cursorMoved = false;
        pendingScreen = -1;
        pendingPhase = -1;
        textCount = 0;
        // Row n holds the multi-tap characters for digit key n and ends with the digit itself. Key
        // 1 offers '_' before '1', and key 0 offers only '0'.
        keyCharacters = new char[][]{{'0'}, {'_', '1'}, {'A', 'B', 'C', '2'}, {'D', 'E', 'F', '3'}, {'G', 'H', 'I', '4'},
                {'J', 'K', 'L', '5'}, {'M', 'N', 'O', '6'}, {'P', 'Q', 'R', 'S', '7'}, {'T', 'U', 'V', '8'},
                {'W', 'X', 'Y', 'Z', '9'}};
        arrowFrames = new int[]{133, 134};
        acceptInput = true;
        // -1 means no key, the value set on every release and returned for unmapped codes.
        pressedKey = -1;
        nameMaxLength = 9;
        livesLeft = 3;
        scoreValue = 0;
        random = new Random();
        spawnTimer = 0;
        targetX = -1;
        targetY = -1;
        targetIndex = -1;
        levelStartTime = 0L;
        bonusCount = 0;
        bonusActive = false;
        comboCount = 0;
        comboMultiplier = 1;
        int[] scoreThresholds = {1000, 2000, 3000, 4000, 5000, 6000, 7000, 8000, 9000, 10000};
        streakTimer = 0;
        streakCount = 0;
        lastHitX = -1;
        lastHitY = -1;
        hitCount = 0;
        shakeActive = false;
        slotOrder = new byte[]{0, 0, 0, 0};
        slotsShuffled = false;
        slotsLocked = false;
        answering = false;
        answerEnabled = new boolean[]{true, true, true, true};
        String[] optionLabels = {"A", "B", "C"};
        advancePending = true;
        failed = false;
        actionPending = false;
        frameDelay = 25L;
        blinkCounter = 0;
        blinkTarget = -1;
        blinking = false;
        blinkFrames = new int[]{191, 192};
        bossTimer = 0;
        bossActive = false;
        bossVisible = true;
        bossHit = false;
        bossDefeated = false;
        bossEscaped = false;
        easyFrame = 0;
        mediumFrame = 0;
        hardFrame = 0;
        isPreview = false;
        previewDone = false;
        previewSkipped = false;
        enemyCount = 0;
        enemyX = null;
        enemyY = null;
        enemyState = null;
        spawnX = 0;
        spawnY = 0;
        activeEnemy = -1;
        enemyActive = false;
        hitTimer = 0;
        canShoot = true;
        shotX = 0;
        shotY = 0;
        shotActive = false;
        shotDx = 0;
        shotDy = 0;
        shotTimer = 0;
        shotFrame = 0;
        // Relies on baseSpeed having been set above. Static initialisers run in textual order, so
        // moving this line before that one would start currentSpeed at 0 instead of 5.
        currentSpeed = baseSpeed;
        rankColors = new int[][]{{16777029, 12602367, 6801407}, {16777029, 12602367, 6801407}, {16777104, 15505919, 5878015},
                {16777104, 15505919, 5878015}, {16771328, 8717055, 5869567}, {16771328, 8717055, 5869567},
                {16764928, 8334541, 5075199}, {16764928, 8334541, 5075199}};
        maxRank = 6;
        rank = 1;
        rankProgress = 0;
        rankPoints = 0;
        stageNumber = 1;
        stageProgress = 0;
        stageGoal = 2;
        stageReady = true;
        stageScore = 0;
        attemptsLeft = 3;
        showHint = false;
        hintShown = false;
        tutorialActive = false;
        tutorialDone = false;
        tutorialSkipped = false;
        tutorialStep = -1;
        itemOwned = new boolean[]{false, false, false};
        itemCounts = new int[]{0, 0, 0};
        storeOpened = false;
        storeCursor = 0;
        storeScroll = 0;
        musicOn = true;
        musicPlaying = false;
        soundPending = false;
        vibrationOn = true;
        vibrating = false;
        effectsPending = false;
        effectsOn = true;
        volumeLevel = 1;
        volumeFrames = new int[]{187, 188, 189};
        menuReady = true;
        menuClosing = false;
        itemOrder = new int[]{0, 1, 2};
        mapDirty = true;
        mapScrolling = false;
        mapX = 0;
        mapSelection = -1;
        mapSelected = false;
        listTop = 0;
        listIndex = 0;
        listVisibleRows = 7;
        listMargin = 2;
        listWrap = true;
        listCount = 0;
        wrappedLines = null;
        wrappedTitles = null;
        separator = " ";
        pageIndex = 0;
        pageSize = 3;
        pageCount = 0;
        pageLines = 5;
        pageChanged = false;
        statusText = " ";
        lineCount = 0;
        digitFrames = new int[]{42, 43, 44, 45, 46, 47, 48, 49, 50, 51, 52, 53, 54};
        digitSpacing = 3;
        highlightDigit = -1;
        scoreChanged = false;
        displayedScore = 0;
        hudScoreVisible = true;
        hudLivesVisible = true;
        hudTimerVisible = false;
        hudVisible = true;
        hudFrame = 0;
        popupX = 0;
        popupY = 0;
        popupWidth = 0;
        popupHeight = 0;
        popupAnimated = true;
        popupSpeed = 2;
        popupTimer = 0;
        popupFrame = 0;
        introFrames = new int[][]{{0, 0}, {1, 0}, {2, 0}};
        outroFrames = new int[][]{{9, 0}, {10, 0}, {8, 0}, {9, 0}};
        int[][] idleFrames = {{3, 0}, {4, 0}, {5, 0}, {6, 0}, {7, 0}};
        animLoop = true;
        animFrame = 0;
        storeTimer = 0;
        storeIcons = new int[]{105, 106, 4, 108, 8};
        storeAvailable = true;
        storeEnabled = true;
        storeSelection = -1;
        purchaseDone = false;
        recordStore = null;
        recordName = "";
        recordLoaded = false;
        highScore = 0;
        highLevel = 0;
        highRank = -1;
        totalGames = 0;
        totalWins = 0;
        totalScore = 0;
        playTime = 0L;
        popupFont = null;
        soundLoaded = false;
        soundFailed = false;
        currentSound = -1;
        soundLoops = new int[]{0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 1, 1};
        int[] soundPriorities = {1, 1, 1, 0, 1, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2};
        int[] soundDelays = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        pendingSound = -1;
        loopCount = 1;
        queuedSound = -1;
    }

    /**
     * Switches to full screen, loads resources from "/s", builds the first sprites and assets, and
     * sets up InputHandler. Then it begins at screen 0 and starts the game thread.
     */
    public GameCanvas()
    {
        int[] stepPattern = {1, 1, 2, 1, 1, 2, 2, 2};
        recordLimit = 100;
        recordIndex = 0;
        recordSize = 0;
        recordOffset = 0;
        recordCount = 0;

        setFullScreenMode(true);

        loadLibrary("/s");

        backgroundSprite = createSprite(0, 0, null);

        bannerSprite = createSpriteLooped(1, 0, null, false);

        initAssets();

        InputHandler.init();

        // Screen 0 is already the static default. It is set again because static state persists
        // from any earlier instance.
        screenState = 0;

        startTime = System.currentTimeMillis();

        // Started last, so the run loop never sees a field the constructor has not yet set,
        // including startTime just above.
        new Thread(this).start();
    }

    private static void drawSoftKeyIcon()
    {
        // Drawn at a fixed point near the bottom-right corner; anchor 0 is treated as top-left.
        canvasGraphics.drawImage(softKeyIcon, 227, 311, 0);
    }

    // Draws the left label at the left edge and the right label right-aligned on the bottom line.
    private static void drawSoftKeyLabels(int rightLabel, int leftLabel)
    {
        int padX = 0;
        int padY = 0;
        // Arguments come right label first, then left; both are indexes into texts.
        softKeyFont.drawString(canvasGraphics, texts[leftLabel], 2, 308);
        // Assumes a 240-pixel-wide screen with a 2-pixel right margin, so a 30-pixel label starts
        // at x = 208.
        int rightX = 240 - softKeyFont.stringWidth(texts[rightLabel]) - 2;
        softKeyFont.drawString(canvasGraphics, texts[rightLabel], rightX, 308);
    }

    /**
     * Same layout as drawSoftKeyLabels, but in the caller's font and one pixel higher, at y = 307.
     */
    private static void drawSoftKeyLabelsInFont(int rightLabel, int leftLabel, SpriteFont font, int mode)
    {
        int padX = 0;
        int padY = 0;
        font.drawString(canvasGraphics, texts[leftLabel], 2, 307);
        int rightX = 240 - font.stringWidth(texts[rightLabel]) - 2;
        font.drawString(canvasGraphics, texts[rightLabel], rightX, 307);
    }

    /**
     * Screen 52 hands raw key codes to InputHandler. Every other screen goes through the internal
     * key mapping instead.
     */
    public final void keyPressed(int keyCode)
    {
        if(screenState != 52)
        {
            changeScreen(keyCode);
            return;
        }
        InputHandler.handleKeyPressed(keyCode);
    }

    public final void keyReleased(int keyCode)
    {
        // Any release clears pressedKey, even while another key is still held, so it reflects at
        // most the latest press.
        pressedKey = -1;
        if(screenState == 52)
        {
            InputHandler.handleKeyReleased(keyCode);
        }
    }

    /**
     * Does not change screenState itself. It only stores the internal code for the pressed key, or
     * -1 for an unmapped one. Presses are dropped entirely while inputLocked is above zero.
     */
    public final void changeScreen(int keyCode)
    {
        if(inputLocked > 0)
        {
            return;
        }
        pressedKey = mapKeyCode(keyCode);
    }

    /**
     * Translates a raw key code into the game's internal codes. 48 to 57 are the standard digit
     * keys '0' to '9' and map to n + 1, so '5' (53) gives 6. 42 ('*') gives 11 and 35 ('#') gives
     * 12. The negative device codes map to 13 through 19, and anything else gives -1.
     */
    public final int mapKeyCode(int keyCode)
    {
        switch(keyCode)
        {
            case -7: return 18;
            case -6: return 19;
            case -5: return 17;
            case -4: return 16;
            case -3: return 15;
            case -2: return 14;
            case -1: return 13;
            case 35: return 12;
            case 42: return 11;
            case 48: return 1;
            case 49: return 2;
            case 50: return 3;
            case 51: return 4;
            case 52: return 5;
            case 53: return 6;
            case 54: return 7;
            case 55: return 8;
            case 56: return 9;
            case 57: return 10;
            default: return -1;
        }
    }

    /**
     * Called by the platform when the canvas leaves the screen. Marks it hidden, stores per-screen
     * timing and store phase, then stops sound and releases the players.
     */
    public final void hideNotify()
    {
        wasHidden = true;
        isVisible = false;
        // Screen 48 sets pendingStart; nothing in this method clears it.
        if(screenState == 48)
        {
            pendingStart = true;
        }
        // Screens 3 and 4 restart startTime at the moment of hiding.
        if(screenState == 3 || screenState == 4)
        {
            startTime = System.currentTimeMillis();
        }
        // && binds tighter than ||, so screen 33 only matches while phase is 1, while screens 21,
        // 38 and 32 match in any phase. savedTime keeps currentTime as it was at the moment of
        // hiding.
        if(screenState == 21 || screenState == 38 || screenState == 32 || screenState == 33 && phase == 1)
        {
            savedTime = currentTime;
        }
        // Screens 42 to 46 always stop the sound. Screens 10 and 52 stop it only when sound 14 is
        // the one playing, because each && pairs with its own screen test.
        if(screenState == 46 || screenState == 45 || screenState == 44 || screenState == 43 || screenState == 42
                || screenState == 10 && getCurrentSound() == 14
                || screenState == 52 && getCurrentSound() == 14)
        {
            stopSound();
        }
        // savedStorePhase keeps the phase only for screen 48, and -1 marks any other screen. Phase
        // 0 also restarts storeTimer from zero.
        if(screenState == 48)
        {
            if(phase == 0)
            {
                storeTimer = 0;
            }
            savedStorePhase = phase;
        }
        else
        {
            savedStorePhase = -1;
        }
        // Remember the sound that was playing so it can be resumed later.
        if(screenState != 48)
        {
            // -1 means nothing is playing. A playing sound is counted as an interruption and
            // stored in both resumeSound and lastSound before it is stopped. Otherwise resumeSound
            // falls back to the last recorded sound, which may itself be -1.
            if(getCurrentSound() != -1)
            {
                interruptCount++;
                resumeSound = lastSound = getCurrentSound();
                stopSound();
            }
            else
            {
                resumeSound = lastSound;
            }
        }
        else
        {
            // On screen 48 the playing sound is neither stopped nor recorded here, so resumeSound
            // keeps the previously recorded one.
            resumeSound = lastSound;
        }

        // Runs after every getCurrentSound() query above, so those checks see the players before
        // they are closed. Players are closed on every hide, screen 48 included.
        closePlayers();
    }

}
