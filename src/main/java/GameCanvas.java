import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * Full-screen game canvas. Most game state lives in static fields, so every instance shares it and
 * it outlives any one instance.
 */
public final class GameCanvas extends Canvas implements Runnable, PlayerListener
{
    /**
     * While above zero, key presses are ignored in recordKeyPress; releases still clear pressedKey.
     */
    private static int inputLocked = 0;
    public static long startTime = 0L;
    public static int screenState;
    public static int phase;
    public static int savedScreenState;
    public static int savedSubState;
    public static int pendingSound;
    public static int soundLoopCount;
    public static boolean needsRedraw;
    public static int frameCounter;
    private static SpriteFont dialogFrame;
    private static SpriteFont backdropPanel;
    private static SpriteFont menuBackground;
    public static boolean track1Ended;
    public static boolean track2Ended;
    public static boolean track11Ended;
    private static SpriteFont backgroundSprite;
    private static SpriteFont buttonFont;
    private static SpriteFont numberFont;
    private static SpriteFont selectedButtonFont;
    private static SpriteFont wrapFont;
    private static SpriteFont infoFont;
    private static SpriteFont footerFont;
    private static SpriteFont fontText;
    private static SpriteFont fontLabel;
    private static SpriteFont hostSprite;
    private static SpriteFont payTableSprite;
    private static SpriteFont menuSprite;
    private static SpriteFont loadingSprite;
    private static SpriteFont questionSprite;
    private static SpriteFont helpSprite;
    private static SpriteFont mobSprite;
    private static SpriteFont helpMenuSprite;
    private static SpriteFont hudSprite;
    private static SpriteFont winSprite;
    public static boolean soundOn;
    public Image splashImage = null;
    public static Image softKeyIcon;
    public static Image spotlightImage;
    private Image bubbleImageA = null;
    private Image bubbleImageB = null;
    private Image bubbleImageC = null;
    public Image newBadgeImage = null;
    private Image separatorImage = null;
    private Image frameImage = null;
    private static int[] slotStates;
    private static int[] memberFrames;
    private static final int[] groupSizes;
    private static final int[] rowScales;
    private static final int[][] positionTable;
    private static final int[] rowHeights;
    private static final int[] slotYPositions;
    private static int lowTileMin;
    private static int lowTileMax;
    private static int midTileMin;
    private static int midTileMax;
    private static int highTileMin;
    private static int highTileMax;
    private static int defaultGap;
    private static int animTicks;
    public static int[][] buttonPositions;
    private static int row0UniformLabel;
    private static int row1UniformLabel;
    private static int row2UniformLabel;
    private final int[][] tileValueMap = {{78, 71, 76, 79, 70}, {59, 52, 49, 50, 56}, {25, 41, 40, 29, 34}};
    private final int[][] tileIndexMap = {{163, 165, 157, 159, 161}, {153, 155, 147, 149, 151}, {137, 139, 141, 143, 145}};
    private static int row0Base;
    private static int row1Base;
    private static int row2Base;
    private static int panelTop;
    private static int memberPrize;
    private static int bankTotal;
    private static int questionNumber;
    private static int mobLeft;
    private static int newlyEliminated;
    private static boolean[] easyUsed;
    private static boolean[] mediumUsed;
    private static boolean[] hardUsed;
    private static boolean recordsLoaded;
    private static int easyQuestionCount;
    private static int mediumQuestionCount;
    private static int hardQuestionCount;
    private static String[] easyQuestionText;
    private static String[] easyAnswers;
    private static String[] mediumQuestionText;
    private static String[] mediumAnswers;
    private static String[] hardQuestionText;
    private static String[] hardAnswers;
    public static String playerName;
    public static int[] borderTintPixels;
    public static int[] tintTilePixels;
    public static boolean firstScoresVisit;
    public static String[] moneyScoreNames;
    public static String[] questionScoreNames;
    public static String[] mobScoreNames;
    public static int[] moneyRecordIds;
    public static int[] mobRecordIds;
    public static int[] questionRecordIds;
    public static int[] moneyScores;
    public static int[] questionScores;
    public static int[] mobScores;
    public static int lineSpacing;
    public static boolean wasHidden;
    public static boolean canvasVisible;
    public static boolean justShown;
    private static int resumeSound;
    private static int savedPausePhase;
    public int interruptCount = 0;
    public int actionCount = 0;
    public int offsetY = 0;
    public static boolean hiddenWhilePaused;
    public static int hiddenSound;
    public static boolean isSelecting;
    public static boolean exitRequested;
    public static Graphics canvasGraphics;
    public static long clockStartMillis;
    public static long pausedSeconds;
    public static long nowSeconds;
    public static long clockStoppedAt;
    public static long clockSeconds;
    public static long extraTimeSeconds;
    public static boolean extraTimeAdded;
    public static boolean menuThemePending;
    public static int menuThemeDelay;
    public String[] wrappedLines;
    private static boolean introPending;
    public static int menuItemCount;
    public static int[] menuOrder;
    public static int menuSelection;
    public static int menuAnchorX;
    public static int menuAnchorY;
    public static boolean hasHighScores;
    public static boolean scoresFromMenu;
    public static int newBadgeX;
    public static int newBadgeY;
    public String inputBuffer = "";
    public boolean codeEntry = false;
    public boolean debugEnabled = false;
    public boolean skipToWin = false;
    public static int libraryCount;
    public static int[] libraryOffsets;
    public static byte[][] libraryData;
    public static InputStream dataStream;
    public static String[] stringTable;
    public static String[] loadedAnswers;
    public static int[] chosenQuestions;
    private static int loadPercent;
    public int menuCursor = 0;
    public boolean hasStoredName = false;
    public boolean nameFull = false;
    public char currentChar = ' ';
    public static final char[][] keyLetters;
    public int charCount = 0;
    public int charPos = 0;
    public int committedChars = 0;
    public int lastKey = -1;
    public static final int[] yesNoLabels;
    public static boolean firstFrame;
    public static int pressedKey;
    public static int textOffset;
    public static int textLineCount;
    public static int firstVisibleLine;
    public static Random random;
    private static int visibleLineCount;
    public static int lastState;
    public static int lastStoryStage;
    public static int lastSubState;
    public static long pageStartTime;
    public static int extraWaitMillis;
    public static boolean lastPageShown;
    public String[] highlightWords = {"1Vs", "1000000", "MONEY", "$", "MOB"};
    public int[] highlightShifts = {10, 8, 2, 7, 4};
    public int wordOffset = 0;
    private static int payTableInitState;
    private static int animSpeed;
    private static int payTableAnimStep;
    private static int hostSlide;
    private static int redrawMode;
    private static int selectedAnswer;
    private static int answersShown;
    public static boolean answeredCorrectly;
    private byte[][] answerPermutations = {{0, 1, 2}, {0, 2, 1}, {1, 0, 2}, {1, 2, 0}, {2, 0, 1}, {2, 1, 0}};
    private static byte[] answerMapping;
    private static boolean answersShuffled;
    private static boolean revealReady;
    public static boolean answerLocked;
    public static boolean[] answerEnabled;
    public static boolean fullRedraw;
    public static boolean questionRedraw;
    public static boolean helpMenuOpened;
    public static long secondsLeft;
    public static int blinkLimit;
    private static int moveDirection;
    private static boolean movePending;
    public static final int[] cashOutOptions;
    private static int cashOutChoice;
    private static boolean cashOutOffered;
    private static boolean cashOutRedraw;
    private static boolean answersAllShown;
    private static boolean isFailed;
    private static boolean longAnswers;
    public static int sideLightFrame;
    public static int exitAnimStep;
    public static int helpReturnFrame;
    private static boolean eliminationReady;
    private static boolean candidatesPicked;
    private static boolean wrongMobPicked;
    private static int pollVotes;
    private static int[] candidates;
    private static int[] pollList;
    private static int[] enemyState;
    private static int fallenShown;
    private static int fallenTotal;
    private static int eliminatedOption;
    private static boolean startFlag;
    private static int counterCloseStep;
    private static boolean phaseRedraw;
    private static int hitCount;
    private static int shotY;
    private static boolean bigDropUsed;
    private static int mobBeforePick;
    private static int nextFallIndex;
    private static int fadeLevel;
    private static int shotFrame;
    private static int animTimer2;
    public static final int[][] colorTable;
    public static int colorCount;
    public static int colorA;
    public static int colorB;
    public static int waveTick;
    private static int activeSide;
    private static int choiceIntroFrame;
    private static int hostEntryFrame;
    private static boolean choiceRedraw;
    public static int blinkFrame;
    private static int cursorIndex;
    private static boolean blinkLocked;
    private static boolean hintActive;
    private static boolean isJumpOn;
    private static boolean statsDirty;
    private static boolean tutorialSkipped;
    private static int polledAnswer;
    private static boolean[] helpUsed;
    private static int[] helpUsedAt;
    public static boolean revealDone;
    private static int helpRows;
    private static int helpMenuTop;
    private static boolean helpMenuRedraw;
    private static boolean pollAnswerChosen;
    private static boolean askTwoActive;
    private static boolean pollRedraw;
    private static boolean votesAdjusted;
    private static boolean sceneRedraw;
    private static boolean effectsOn;
    private static int difficultyCursor;
    public static final int[] menuItemIds;
    private static boolean highlightChanged;
    private static boolean compactRedraw;
    private int featuredGroup = 0;
    private static int[][] groupSlots;
    private static int[] groupLabels;
    private static int[][] groupFrames;
    private static boolean gridRedraw;
    private static boolean clipSet;
    private static int memberAnimTick;
    private static int leftSpotX;
    private static int leftSpotY;
    private static int rightSpotX;
    private static int rightSpotY;
    private static int spotMode;
    private static boolean spotRestart;
    private static int spotTick;
    private static int spotSwingPhase;
    private static int spotOffset;
    private static int spotSway;
    private static boolean helpDirty;
    private static int helpPageStart;
    private static String[] creditLines;
    private static String[] creditBlock;
    private static String creditHeading;
    private static int creditScrollY;
    private static int creditLineCount;
    private static int creditSlotLow;
    private static int creditSlotHigh;
    private static boolean creditsDirty;
    public static String appVersion;
    private static int[] slotMarkFrames;
    private static int creditLineIndex;
    public static int[] roundStartLines;
    public static int helpsLeft;
    public static int hostLine;
    public static boolean hostTextDirty;
    public static int hostStage;
    private static int offerLine;
    private static boolean offerLinePending;
    private static boolean entered;
    private static boolean moneyWon;
    private static boolean dialogDone;
    public static int skipCount;
    private static int boxX;
    private static int boxY;
    private static int boxWidth;
    private static int boxHeight;
    private static boolean popupAnimated;
    public String[] hostTextLines;
    private static int hostAnimMode;
    private static int hostAnimStep;
    private static int hostAnimTick;
    public static final int[][] hostIntroFrames;
    public static final int[][] hostTalkFrames;
    private static boolean hostIdlePending;
    public static int hostTalkLoops;
    private static int pauseCursor;
    public static final int[] pauseItems;
    private int helpPageLines = 10;
    private int helpPage = 1;
    private int helpPageCount = 1;
    private static boolean scorePageDirty;
    private static boolean scoreSetupPending;
    private static int shownScorePage;
    private int scoreRowStep = 0;
    private int scoreMarginX = 0;
    private int scoreTop = 0;
    private int scoreNameX = 0;
    private int scoreFirstRowY = 0;
    private int savedScorePage = 0;
    private static boolean winSetupDone;
    private int[] dotX = null;
    private int[] dotY = null;
    private int dotCount;
    private static RecordStore recordStore;
    private static String storedName;
    private int savedMoney;
    private int savedQuestions;
    private int savedEliminated;
    private int recordType;
    private static boolean adShown;
    private static int storedNameLength;
    private static int animKey;
    private static int animTag;
    private static int animFrameTotal;
    private static int animFrameIndex;
    private static int animFrameDelay;
    private static long animStartTime;
    private static SpriteFont animSprite;
    private static boolean animLoop;
    private static boolean animDone;
    public static int loadRetryStep;
    public static final int[] soundFlags;
    public static Player[] players;
    public static int currentPlayerIndex;
    public static int playerCount;
    public static int currentTrack;

    private static int bonusCount2;
    private static int progressBarWidth;

    static
    {
        screenState = 0;
        phase = 0;
        savedScreenState = 0;
        savedSubState = 0;
        pendingSound = -1;
        soundLoopCount = -1;
        needsRedraw = true;
        frameCounter = 0;
        dialogFrame = null;
        backdropPanel = null;
        menuBackground = null;
        track1Ended = false;
        track2Ended = false;
        track11Ended = false;
        backgroundSprite = null;
        buttonFont = null;
        numberFont = null;
        selectedButtonFont = null;
        wrapFont = null;
        infoFont = null;
        footerFont = null;
        fontText = null;
        fontLabel = null;
        hostSprite = null;
        payTableSprite = null;
        menuSprite = null;
        loadingSprite = null;
        questionSprite = null;
        helpSprite = null;
        mobSprite = null;
        helpMenuSprite = null;
        hudSprite = null;
        winSprite = null;
        soundOn = true;
        softKeyIcon = null;
        spotlightImage = null;
        // groupSizes, rowScales, positionTable and rowHeights each hold eight entries that line
        // up by index, as do the eight rows of colorTable.
        groupSizes = new int[]{14, 15, 14, 14, 12, 12, 10, 9};
        int[] labelOffsets = {21, 32, 10};
        rowScales = new int[]{1, 1, 2, 3, 4, 4, 5, 5};
        positionTable = new int[][]{{29, 13}, {23, 13}, {15, 15}, {8, 16}, {12, 18}, {6, 19}, {24, 19}, {34, 19}};
        rowHeights = new int[]{15, 15, 17, 18, 20, 21, 21, 21};
        slotYPositions = new int[]{41, 42, 43, 45, 46, 46, 46, 46, 46, 46, 45, 43, 42, 40, 58, 59, 60, 61, 61, 62, 62, 62, 62, 62,
                61, 61, 60, 59, 58, 75, 77, 77, 78, 78, 79, 79, 79, 79, 78, 78, 77, 77, 75, 93, 94, 95, 96, 96, 96, 96,
                96, 96, 96, 96, 95, 94, 93, 115, 115, 114, 114, 114, 114, 114, 114, 114, 114, 115, 115, 139, 137, 136,
                135, 135, 135, 135, 135, 135, 136, 137, 139, 159, 158, 157, 156, 156, 156, 156, 157, 158, 159, 180, 179,
                178, 177, 177, 177, 178, 179, 180};
        lowTileMin = 25;
        lowTileMax = 48;
        midTileMin = 49;
        midTileMax = 65;
        highTileMin = 66;
        highTileMax = 80;
        defaultGap = 5;
        animTicks = -40;
        // Five pad positions: above, left of, below and right of the last entry, which is the
        // centre (108, 148).
        buttonPositions = new int[][]{{108, 95}, {47, 148}, {108, 209}, {169, 148}, {108, 148}};
        row0UniformLabel = 0;
        row1UniformLabel = 5;
        row2UniformLabel = 13;
        row0Base = 0;
        row1Base = 29;
        row2Base = 67;
        panelTop = 100;
        memberPrize = 0;
        bankTotal = 0;
        questionNumber = 1;
        mobLeft = 100;
        newlyEliminated = 0;
        easyUsed = null;
        mediumUsed = null;
        hardUsed = null;
        recordsLoaded = false;
        easyQuestionCount = 5;
        mediumQuestionCount = 9;
        hardQuestionCount = 9;
        easyQuestionText = null;
        easyAnswers = null;
        mediumQuestionText = null;
        mediumAnswers = null;
        hardQuestionText = null;
        hardAnswers = null;
        playerName = "";
        borderTintPixels = null;
        tintTilePixels = null;
        firstScoresVisit = true;
        moneyScores = null;
        questionScores = null;
        mobScores = null;
        lineSpacing = 4;
        wasHidden = false;
        canvasVisible = true;
        justShown = false;
        // -1 means no sound, the same value getCurrentPlayerIndex() is compared against in hideNotify.
        resumeSound = -1;
        savedPausePhase = -1;
        hiddenWhilePaused = false;
        hiddenSound = -1;
        isSelecting = false;
        exitRequested = false;
        canvasGraphics = null;
        clockStartMillis = 0L;
        pausedSeconds = 0L;
        nowSeconds = 0L;
        clockStoppedAt = 0L;
        clockSeconds = 0L;
        extraTimeSeconds = 0L;
        extraTimeAdded = false;
        menuThemePending = false;
        menuThemeDelay = 0;
        introPending = true;
        menuItemCount = 0;
        menuSelection = 0;
        menuAnchorX = 0;
        menuAnchorY = 0;
        hasHighScores = true;
        scoresFromMenu = false;
        newBadgeX = -1;
        newBadgeY = -1;
        loadPercent = 0;
        // Row n holds the multi-tap characters for digit key n and ends with the digit itself. Key
        // 1 offers '_' before '1', and key 0 offers only '0'.
        keyLetters = new char[][]{{'0'}, {'_', '1'}, {'A', 'B', 'C', '2'}, {'D', 'E', 'F', '3'}, {'G', 'H', 'I', '4'},
                {'J', 'K', 'L', '5'}, {'M', 'N', 'O', '6'}, {'P', 'Q', 'R', 'S', '7'}, {'T', 'U', 'V', '8'},
                {'W', 'X', 'Y', 'Z', '9'}};
        yesNoLabels = new int[]{133, 134};
        firstFrame = true;
        // -1 means no key, the value set on every release and returned for unmapped codes.
        pressedKey = -1;
        textOffset = 9;
        textLineCount = 3;
        firstVisibleLine = 0;
        random = new Random();
        visibleLineCount = 0;
        lastState = -1;
        lastStoryStage = -1;
        lastSubState = -1;
        pageStartTime = 0L;
        extraWaitMillis = 0;
        lastPageShown = false;
        payTableInitState = 0;
        animSpeed = 1;
        int[] scoreThresholds = {1000, 2000, 3000, 4000, 5000, 6000, 7000, 8000, 9000, 10000};
        payTableAnimStep = 0;
        hostSlide = 0;
        redrawMode = -1;
        selectedAnswer = -1;
        answersShown = 0;
        answeredCorrectly = false;
        answerMapping = new byte[]{0, 0, 0, 0};
        answersShuffled = false;
        revealReady = false;
        answerLocked = false;
        answerEnabled = new boolean[]{true, true, true, true};
        String[] optionLabels = {"A", "B", "C"};
        fullRedraw = true;
        questionRedraw = false;
        helpMenuOpened = false;
        secondsLeft = 25L;
        blinkLimit = 0;
        moveDirection = -1;
        movePending = false;
        cashOutOptions = new int[]{191, 192};
        cashOutChoice = 0;
        cashOutOffered = false;
        cashOutRedraw = true;
        answersAllShown = false;
        isFailed = false;
        longAnswers = false;
        sideLightFrame = 0;
        exitAnimStep = 0;
        helpReturnFrame = 0;
        eliminationReady = false;
        candidatesPicked = false;
        wrongMobPicked = false;
        pollVotes = 0;
        candidates = null;
        pollList = null;
        enemyState = null;
        fallenShown = 0;
        fallenTotal = 0;
        eliminatedOption = -1;
        startFlag = false;
        counterCloseStep = 0;
        phaseRedraw = true;
        hitCount = 0;
        shotY = 0;
        bigDropUsed = false;
        mobBeforePick = 0;
        nextFallIndex = 0;
        fadeLevel = 0;
        shotFrame = 0;
        // Relies on defaultGap having been set above. Static initialisers run in textual order, so
        // moving this line before that one would start animTimer2 at 0 instead of 5.
        animTimer2 = defaultGap;
        colorTable = new int[][]{{16777029, 12602367, 6801407}, {16777029, 12602367, 6801407}, {16777104, 15505919, 5878015},
                {16777104, 15505919, 5878015}, {16771328, 8717055, 5869567}, {16771328, 8717055, 5869567},
                {16764928, 8334541, 5075199}, {16764928, 8334541, 5075199}};
        colorCount = 6;
        colorA = 1;
        colorB = 0;
        waveTick = 0;
        activeSide = 1;
        choiceIntroFrame = 0;
        hostEntryFrame = 2;
        choiceRedraw = true;
        blinkFrame = 0;
        cursorIndex = 3;
        blinkLocked = false;
        hintActive = false;
        isJumpOn = false;
        statsDirty = false;
        tutorialSkipped = false;
        polledAnswer = -1;
        helpUsed = new boolean[]{false, false, false};
        helpUsedAt = new int[]{0, 0, 0};
        revealDone = false;
        helpRows = 0;
        helpMenuTop = 0;
        helpMenuRedraw = true;
        pollAnswerChosen = false;
        askTwoActive = false;
        pollRedraw = true;
        votesAdjusted = false;
        sceneRedraw = false;
        effectsOn = true;
        difficultyCursor = 1;
        menuItemIds = new int[]{187, 188, 189};
        highlightChanged = true;
        compactRedraw = false;
        groupLabels = new int[]{0, 1, 2};
        gridRedraw = true;
        clipSet = false;
        memberAnimTick = 0;
        spotMode = -1;
        spotRestart = false;
        spotTick = 0;
        spotSwingPhase = 0;
        spotOffset = 7;
        spotSway = 2;
        helpDirty = true;
        helpPageStart = 0;
        creditLines = null;
        creditBlock = null;
        creditHeading = " ";
        creditScrollY = 0;
        creditLineCount = 3;
        creditSlotLow = 0;
        creditSlotHigh = 5;
        creditsDirty = false;
        appVersion = " ";
        creditLineIndex = 0;
        roundStartLines = new int[]{42, 43, 44, 45, 46, 47, 48, 49, 50, 51, 52, 53, 54};
        helpsLeft = 3;
        hostLine = -1;
        hostTextDirty = false;
        hostStage = 0;
        offerLinePending = true;
        entered = true;
        moneyWon = false;
        dialogDone = true;
        skipCount = 0;
        boxX = 0;
        boxY = 0;
        boxWidth = 0;
        boxHeight = 0;
        popupAnimated = true;
        hostAnimMode = 2;
        hostAnimStep = 0;
        hostAnimTick = 0;
        hostIntroFrames = new int[][]{{0, 0}, {1, 0}, {2, 0}};
        hostTalkFrames = new int[][]{{9, 0}, {10, 0}, {8, 0}, {9, 0}};
        int[][] idleFrames = {{3, 0}, {4, 0}, {5, 0}, {6, 0}, {7, 0}};
        hostIdlePending = true;
        hostTalkLoops = 0;
        pauseCursor = 0;
        pauseItems = new int[]{105, 106, 4, 108, 8};
        scorePageDirty = true;
        scoreSetupPending = true;
        shownScorePage = -1;
        winSetupDone = false;
        recordStore = null;
        storedName = "";
        adShown = false;
        storedNameLength = 0;
        animKey = 0;
        animTag = -1;
        animFrameTotal = 0;
        animFrameIndex = 0;
        animFrameDelay = 0;
        animStartTime = 0L;
        animSprite = null;
        animLoop = false;
        animDone = false;
        loadRetryStep = -1;
        soundFlags = new int[]{0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 1, 1};
        int[] soundPriorities = {1, 1, 1, 0, 1, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2};
        int[] soundDelays = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        currentPlayerIndex = -1;
        playerCount = 1;
        currentTrack = -1;
    }

    /**
     * Switches to full screen, loads resources from "/s", builds the first sprites and assets, and
     * sets up InputHandler. Then it begins at screen 0 and starts the game thread.
     */
    public GameCanvas()
    {
        dotCount = 100;
        savedMoney = 0;
        savedQuestions = 0;
        savedEliminated = 0;
        recordType = 0;

        setFullScreenMode(true);

        loadLibrary("/s");

        backgroundSprite = createSprite(0, 0, null);

        loadingSprite = createSpriteLooped(1, 0, null, false);

        freeLibrary();

        InputHandler.init();

        // Screen 0 is already the static default. It is set again because static state persists
        // from any earlier instance.
        screenState = 0;

        startTime = System.currentTimeMillis();

        // Started last, so the run loop never sees a field the constructor has not yet set,
        // including startTime just above.
        new Thread(this).start();
    }

    /**
     * drawRGB with the part outside the 240x320 screen left out, as a phone clips it; the
     * emulator's drawRGB throws instead.
     */
    private static void drawRGBOnScreen(int[] rgb, int scanLength, int x, int y, int width, int height)
    {
        width = Math.min(width, 240 - x);
        height = Math.min(height, 320 - y);
        if (width > 0 && height > 0)
        {
            canvasGraphics.drawRGB(rgb, 0, scanLength, x, y, width, height, true);
        }
    }

    private static void drawSoftKeyIcon()
    {
        // Drawn at a fixed point near the bottom-right corner; anchor 0 is treated as top-left.
        canvasGraphics.drawImage(softKeyIcon, 227, 311, 0);
    }

    // Draws the left label at the left edge and the right label right-aligned on the bottom line.
    private static void drawSoftKeyLabels(int rightLabel, int leftLabel)
    {
        // Arguments come right label first, then left; both are indexes into stringTable.
        fontLabel.drawString(canvasGraphics, stringTable[leftLabel], 2, 308);
        // Assumes a 240-pixel-wide screen with a 2-pixel right margin, so a 30-pixel label starts
        // at x = 208.
        int rightX = 240 - fontLabel.stringWidth(stringTable[rightLabel]) - 2;
        fontLabel.drawString(canvasGraphics, stringTable[rightLabel], rightX, 308);
    }

    /**
     * Same layout as drawSoftKeyLabels, but in the caller's font and one pixel higher, at y = 307.
     */
    private static void drawSoftKeyLabelsInFont(int rightLabel, int leftLabel, SpriteFont font, int mode)
    {
        font.drawString(canvasGraphics, stringTable[leftLabel], 2, 307);
        int rightX = 240 - font.stringWidth(stringTable[rightLabel]) - 2;
        font.drawString(canvasGraphics, stringTable[rightLabel], rightX, 307);
    }

    /**
     * Screen 52 hands raw key codes to InputHandler. Every other screen goes through the internal
     * key mapping instead.
     */
    public final void keyPressed(int keyCode)
    {
        if(screenState != 52)
        {
            recordKeyPress(keyCode);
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
    public final void recordKeyPress(int keyCode)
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
            case KEY_POUND: return 12;
            case KEY_STAR: return 11;
            case KEY_NUM0: return 1;
            case KEY_NUM1: return 2;
            case KEY_NUM2: return 3;
            case KEY_NUM3: return 4;
            case KEY_NUM4: return 5;
            case KEY_NUM5: return 6;
            case KEY_NUM6: return 7;
            case KEY_NUM7: return 8;
            case KEY_NUM8: return 9;
            case KEY_NUM9: return 10;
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
        canvasVisible = false;
        // Screen 48 sets hiddenWhilePaused; nothing in this method clears it.
        if(screenState == 48)
        {
            hiddenWhilePaused = true;
        }
        // Screens 3 and 4 restart startTime at the moment of hiding.
        if(screenState == 3 || screenState == 4)
        {
            startTime = System.currentTimeMillis();
        }
        // && binds tighter than ||, so screen 33 only matches while phase is 1, while screens 21,
        // 38 and 32 match in any phase. clockStoppedAt keeps clockSeconds as it was at the moment of
        // hiding.
        if(screenState == 21 || screenState == 38 || screenState == 32 || screenState == 33 && phase == 1)
        {
            clockStoppedAt = clockSeconds;
        }
        // Screens 42 to 46 always stop the sound. Screens 10 and 52 stop it only when sound 14 is
        // the one playing, because each && pairs with its own screen test.
        if(screenState == 46 || screenState == 45 || screenState == 44 || screenState == 43 || screenState == 42
                || screenState == 10 && getCurrentPlayerIndex() == 14
                || screenState == 52 && getCurrentPlayerIndex() == 14)
        {
            stopCurrentTrack();
        }
        // savedPausePhase keeps the phase only for screen 48, and -1 marks any other screen. Phase
        // 0 also restarts pauseCursor from zero.
        if(screenState == 48)
        {
            if(phase == 0)
            {
                pauseCursor = 0;
            }
            savedPausePhase = phase;
        }
        else
        {
            savedPausePhase = -1;
        }
        // Remember the sound that was playing so it can be resumed later.
        if(screenState != 48)
        {
            // -1 means nothing is playing. A playing sound is counted as an interruption and
            // stored in both hiddenSound and resumeSound before it is stopped. Otherwise hiddenSound
            // falls back to the last recorded sound, which may itself be -1.
            if(getCurrentPlayerIndex() != -1)
            {
                interruptCount++;
                hiddenSound = resumeSound = getCurrentPlayerIndex();
                stopCurrentTrack();
            }
            else
            {
                hiddenSound = resumeSound;
            }
        }
        else
        {
            // On screen 48 the playing sound is neither stopped nor recorded here, so hiddenSound
            // keeps the previously recorded one.
            hiddenSound = resumeSound;
        }

        // Runs after every getCurrentPlayerIndex() query above, so those checks see the players before
        // they are closed. Players are closed on every hide, screen 48 included.
        closePlayers();
    }

    public final void showNotify() {
        // Does nothing unless wasHidden is set, so a repeated showNotify without a new hide
        // changes nothing.
        if (!wasHidden) {
            return;
        }
        pressedKey = -1;
        canvasVisible = true;
        wasHidden = false;
        isSelecting = false;
        needsRedraw = true;
        loadSoundsAsync();
        resetScreenFlags();
        // In these states the timer restarts, so the time spent hidden is not counted.
        if (screenState == 3 || screenState == 4 || screenState == 30 || screenState == 14) {
            startTime = System.currentTimeMillis();
        }
        if (screenState == 10) {
            menuCursor = 0;
        }
        // Makes the next drawScreen pause the game if the current state allows it.
        justShown = true;
    }

    public final void run() {
        while (!exitRequested) {
            Thread.yield();
            // While isSelecting is set the loop only yields and never sleeps, so it spins until
            // the flag clears.
            if (isSelecting) {
                continue;
            }
            System.currentTimeMillis();
            // An exception in one frame is swallowed so the loop keeps running.
            try {
                updateGame();
                // serviceRepaints waits for paint to finish, so each pass draws one frame and then
                // sleeps 100 ms. That is at most about ten frames per second.
                repaint();
                serviceRepaints();
                Thread.sleep(100L);
                // Collects garbage when less than 20480 bytes (20 KB) remain free.
                if (Runtime.getRuntime().freeMemory() < 20480L) {
                    System.gc();
                }
            } catch (Exception ex) {
            }
        }
        // Reached only after exitRequested is set; the MIDlet is destroyed from this thread.
        Gloft1Vs100.instance.destroyApp(true);
    }

    public final void paint(Graphics graphics) {
        // Resuming from state 48 restores the saved state and sets every timer to now, so time
        // spent paused is not counted. The question clock (clockStartMillis) is left alone: addPausedTime
        // takes the pause out of it on resume.
        if (hiddenWhilePaused && justShown && screenState == 48) {
            screenState = savedScreenState;
            phase = savedSubState;
            hiddenWhilePaused = false;
            needsRedraw = true;
            long currentTimeMillis = System.currentTimeMillis();
            animStartTime = currentTimeMillis;
            pageStartTime = currentTimeMillis;
            startTime = currentTimeMillis;
        }
        canvasGraphics = graphics;
        checkIdleOnPaint();
        if (needsRedraw) {
            needsRedraw = false;
            drawScreen(graphics);
        }
        // While in state 48 these flags are kept and become sounds only after resuming. When
        // several are set, the later checks overwrite pendingSound, so track2Ended wins.
        if (screenState != 48) {
            if (track1Ended) {
                track1Ended = false;
                pendingSound = 1;
                soundLoopCount = -1;
            }
            if (track11Ended) {
                track11Ended = false;
                pendingSound = 3;
                soundLoopCount = 1;
            }
            if (track2Ended) {
                track2Ended = false;
                pendingSound = 2;
                soundLoopCount = -1;
            }
        }
        // In states 8, 9 and 52 this runs for three paints (menuThemeDelay 1, 2, 3), moving offsetY
        // down 30 in total, then raises sound 3. In any other state it is dropped at once.
        if (menuThemePending) {
            if (screenState != 8 && screenState != 9 && screenState != 52) {
                menuThemeDelay = 0;
                menuThemePending = false;
            } else {
                offsetY += 10;
                if (++menuThemeDelay > 2) {
                    pendingSound = 3;
                    soundLoopCount = 1;
                    menuThemeDelay = 0;
                    menuThemePending = false;
                }
            }
        }
        pressedKey = -1;
    }

    public final void checkIdleOnPaint() {
        switch (screenState) {
            // Only state 14 checks for an idle timeout, once per paint.
            case 14:
                checkIdleTimeout();
                break;
            default:
                break;
        }
    }

    public final void drawScreen(Graphics graphics) {
        try {
            System.out.println("cGameState: " + screenState);
            // Each case draws one screen. Cases that set needsRedraw again repaint every frame;
            // the rest draw once until something sets it.
            switch (screenState) {
                case 0:
                    drawTitle(graphics);
                    break;
                case 1:
                    paintFirstLoad(graphics);
                    break;
                case 2:
                    drawLogo(graphics);
                    break;
                case 3:
                    drawFirstNotice(graphics);
                    break;
                case 4:
                    drawSecondNotice(graphics);
                    break;
                case 6:
                    drawSoundQuestion(graphics);
                    needsRedraw = true;
                    break;
                case 7:
                    paintStartup(graphics);
                    break;
                case 8:
                    drawStartScreen(graphics);
                    tick();
                    break;
                case 9:
                    drawMenu(graphics);
                    break;
                case 10:
                    drawNameEntry(graphics);
                    tick();
                    break;
                case 12:
                    drawDifficultyMenu();
                    break;
                case 13:
                    paintGameLoad(graphics);
                    break;
                case 14:
                    paintScene();
                    drawSoftKeyIcon();
                    break;
                case 19:
                    drawPayTable();
                    drawSoftKeyIcon();
                    tick();
                    break;
                case 21:
                    drawQuestionState();
                    drawSoftKeyIcon();
                    tick();
                    break;
                case 23:
                    drawEliminations();
                    drawSoftKeyIcon();
                    tick();
                    break;
                case 24:
                    drawBankChoice();
                    drawSoftKeyIcon();
                    tick();
                    break;
                case 27:
                    updateScene();
                    drawSoftKeyIcon();
                    tick();
                    break;
                case 31:
                    drawHelpsMenu();
                    drawSoftKeyIcon();
                    tick();
                    break;
                case 32:
                    drawAskTwo();
                    drawSoftKeyIcon();
                    tick();
                    break;
                case 33:
                    drawPollScreen();
                    drawSoftKeyIcon();
                    tick();
                    break;
                case 37:
                    drawNameInput();
                    tick();
                    break;
                case 38:
                    drawSideBySideQuestion();
                    drawSoftKeyIcon();
                    tick();
                    break;
                case 41:
                    drawSlotGrid();
                    drawSoftKeyIcon();
                    tick();
                    break;
                case 42:
                    drawExitQuestion();
                    break;
                case 43:
                    drawControlsPage();
                    break;
                case 44:
                    if (helpDirty) {
                        clearScreen();
                    }
                    drawHelpScreen();
                    break;
                case 45:
                    drawCredits();
                    break;
                case 46:
                    drawHighScores();
                    break;
                case 47:
                    drawMillionWin();
                    drawSoftKeyIcon();
                    tick();
                    break;
                case 48:
                    drawPauseMenu();
                    break;
                case 49:
                    paintGameUnload(true);
                    break;
                case 50:
                    paintGameUnload(false);
                    break;
                case 52:
                    if (InputHandler.backRequested) {
                        pendingSound = 3;
                        soundLoopCount = 1;
                        InputHandler.backRequested = false;
                    }
                    boolean finished = InputHandler.update();
                    InputHandler.draw(canvasGraphics);
                    if (InputHandler.musicResetRequested) {
                        stopCurrentTrack();
                        InputHandler.musicResetRequested = false;
                    }
                    // After handing the URL to the platform the game asks to exit, even when the
                    // request throws.
                    if (InputHandler.pendingUrl != null) {
                        try {
                            ((MIDlet) Gloft1Vs100.instance).platformRequest(InputHandler.pendingUrl);
                            InputHandler.pendingUrl = null;
                        } catch (Exception ex) {
                        }
                        exitRequested = true;
                    }
                    // adShown is set and saved, so later selections of menu item 5 skip the save.
                    // The menu is then entered as state 9.
                    if (finished) {
                        adShown = true;
                        saveRecords();
                        enterState(9);
                    }
                    needsRedraw = true;
                    break;
                default:
                    break;
            }

        } catch (Exception ex) {
            System.out.println("--Err --- " + ex);
            ex.printStackTrace();
            graphics.setColor(0);
            graphics.fillRect(0, 0, 240, 60);
            graphics.setColor(0xff0000);
            graphics.drawString("GS: " + screenState, 5, 1, Graphics.TOP | Graphics.LEFT);
            graphics.drawString("SGS: " + phase, 5, 16, Graphics.TOP | Graphics.LEFT);
            graphics.drawString("Err - " + ex, 5, 31, Graphics.TOP | Graphics.LEFT);
        }
        // A pause happens only when a paint finds justShown set, as showNotify leaves it. Only
        // the states accepted by isPausableState are paused.
        if (justShown) {
            if (isPausableState()) {
                // The running state and phase are saved here. paint restores them once
                // hiddenWhilePaused and justShown are both set while in state 48.
                savedScreenState = screenState;
                savedSubState = phase;
                screenState = 48;
                // Cover the screen with a translucent overlay while paused
                int[] pixels = new int[2500];
                // 2500 pixels make one 50 by 50 tile. Seven by seven tiles cover 350 by 350, which
                // is more than the 240 by 320 screen.
                for (int i = 0; i < 2500; i++) {
                    pixels[i] = -1004856539;
                }
                for (int i = 0; i < 7; i++) {
                    for (int j = 0; j < 7; j++) {
                        drawRGBOnScreen(pixels, 50, i * 50, j * 50, 50, 50);
                    }

                }
                if (savedPausePhase != -1) {
                    phase = savedPausePhase;
                } else {
                    phase = 0;
                }
                needsRedraw = true;
                if (getCurrentPlayerIndex() != -1) {
                    resumeSound = getCurrentPlayerIndex();
                    stopCurrentTrack();
                } else {
                    resumeSound = hiddenSound;
                    hiddenSound = -1;
                }
                // justShown must be cleared before this nested call. Otherwise the nested
                // drawScreen would enter this branch again and save state 48 as the state to
                // return to.
                justShown = false;
                drawScreen(graphics);
            } else if (resumeSound != -1) {
                actionCount++;
                if (resumeSound != 1 && resumeSound != 2) {
                    pendingSound = resumeSound;
                    soundLoopCount = 1;
                } else {
                    pendingSound = resumeSound;
                    soundLoopCount = -1;
                }
                resumeSound = -1;
                if (getCurrentPlayerIndex() == -1 && (screenState == 8 || screenState == 9 || screenState == 52)) {
                    menuThemePending = true;
                }
            }
        }
        // Cleared on every pass, so one hide is handled at most once.
        justShown = false;
    }

    /**
     * True for the in-game states that may be paused and overlaid. Title, menu and loading screens
     * are never paused this way.
     */
    private static boolean isPausableState() {
        boolean result = false;
        switch (screenState) {
            case 14:
            case 19:
            case 21:
            case 23:
            case 24:
            case 27:
            case 31:
            case 32:
            case 33:
            case 38:
            case 41:
            case 47:
                result = true;
                break;
            default:
                break;
        }
        return result;
    }

    private void clearScreen() {
        canvasGraphics.setColor(0);
        canvasGraphics.fillRect(0, 0, 240, 320);
    }

    /**
     * Returns null when the image cannot be created; callers must check.
     */
    private Image loadImage(String path) {
        try {
            return Image.createImage(path);
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Resets the per-screen counters and flags, so the new state starts at phase 0 with a fresh
     * start time and a full redraw.
     */
    public final void enterState(int state) {
        firstFrame = true;
        frameCounter = 0;
        screenState = state;
        extraWaitMillis = 0;
        pressedKey = -1;
        animTag = -1;
        animDone = false;
        phase = 0;
        startTime = System.currentTimeMillis();
        offerLinePending = true;
        offerLine = 0;
        needsRedraw = true;
        entered = true;
        hostIdlePending = true;
        movePending = false;
        redrawMode = -1;
        dialogDone = true;
        helpDirty = true;
    }

    public final void drawTitle(Graphics graphics) {
        clearBackground(graphics);
        graphics.setClip(0, 0, 240, 320);
        // Plays the title animation until it reports done, then draws its last frame once and
        // moves to state 1.
        if (!animDone) {
            drawAnimation(graphics, backgroundSprite, 0, screenState, 120, 160, 0, 0, 0, false);
            return;
        }
        backgroundSprite.paintFrame(graphics, 8, 120, 160, 0, 0, 0);
        enterState(1);
        // wrappedLines holds the wrapped text of the text screens. Clearing it makes the next text
        // screen wrap its own string.
        wrappedLines = null;
        frameCounter = 0;
        needsRedraw = true;
    }

    private void clearBackground(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
    }

    public final void drawLogo(Graphics graphics) {
        clearBackground(graphics);
        graphics.drawImage(splashImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
    }

    public final void drawFirstNotice(Graphics graphics) {
        clearBackground(graphics);
        graphics.setClip(0, 0, 240, 320);
        // Drops the background sprite's frame images while text is shown.
        backgroundSprite.frameImages = (Image[][]) null;
        // The wrapped text is cached in wrappedLines. It must be set to null before another text
        // screen is entered, or the old text is shown.
        if (wrappedLines == null) {
            wrappedLines = infoFont.wrapText(getString(11), 240);
        }
        infoFont.setPalette(1);
        drawCenteredLines(wrappedLines, 6, lineSpacing, infoFont, false);
        infoFont.setPalette(0);
    }

    public final void drawSecondNotice(Graphics graphics) {
        clearBackground(graphics);
        graphics.setClip(0, 0, 240, 320);
        if (wrappedLines == null) {
            wrappedLines = infoFont.wrapText(getString(12), 240);
        }
        infoFont.setPalette(1);
        drawCenteredLines(wrappedLines, 6, lineSpacing, infoFont, false);
        infoFont.setPalette(0);
    }

    public final void drawSoundQuestion(Graphics graphics) {
        clearBackground(graphics);
        drawYesNoScreen(graphics, 114);
    }

    public final void drawYesNoScreen(Graphics graphics, int index) {
        drawCenteredLines(fontLabel.wrapText(getString(index), 240), 6, lineSpacing, fontLabel, false);
        graphics.setClip(0, 0, 240, 320);
        drawSoftKeyLabels(134, 133);
    }

    public final void drawStartScreen(Graphics graphics) {
        switch (phase) {
            case 0:
                menuBackground.paintFrame(graphics, 20, 120, 160, 0, 0, 0);
                break;
            case 1:
                if (introPending) {
                    if (!animDone) {
                        drawAnimation(graphics, menuBackground, 0, screenState, 120, 160, 0, 0, 0, false);
                    } else {
                        introPending = false;
                        menuBackground.paintFrame(graphics, 25, 120, 160, 0, 0, 0);
                    }
                } else {
                    drawAnimation(graphics, menuBackground, 1, screenState, 120, 160, 0, 0, 0, true);
                }
                // Blink the prompt: shown for 5 frames, hidden for the next 5
                if (frameCounter++ < 5) {
                    drawPressKeyPrompt();
                    break;
                }
                // Counts 0 to 4 show the prompt and 5 to 10 hide it. The counter resets after
                // passing 10, so the prompt is hidden for six frames.
                if (frameCounter > 10) {
                    frameCounter = 0;
                }
                break;
            default:
                break;
        }
        needsRedraw = true;
    }

    public final void buildMainMenu() {
        hasHighScores = true;
        // There are 6 base items, one more when InputHandler.available and one fewer without saved
        // scores. For example, with both present the 7 ids are 2, 3, 5, 4, 6, 7, 8.
        menuItemCount = InputHandler.available ? 7 : 6;
        loadScoreTables();
        storedName = "";
        if (moneyRecordIds == null) {
            moneyRecordIds = new int[10];
        }
        // With no saved money score (record id -1) the high-score item (id 6) is left out.
        if (moneyRecordIds[0] == -1) {
            hasHighScores = false;
            menuItemCount--;
        }
        menuOrder = new int[menuItemCount];
        int index = 0;
        menuOrder[index++] = 2;
        menuOrder[index++] = 3;
        if (InputHandler.available) {
            menuOrder[index++] = 5;
        }
        menuOrder[index++] = 4;
        if (hasHighScores) {
            menuOrder[index++] = 6;
        }
        menuOrder[index++] = 7;
        // The last item is written without increment, so index must equal menuItemCount - 1 here. Any
        // item added to the order must also be counted above.
        menuOrder[index] = 8;
        menuAnchorX = 194;
        menuAnchorY = 194;
    }

    public final void drawMenu(Graphics graphics) {
        // The whole menu is drawn only on the first frame after a change. Later frames redraw just
        // the arrow area.
        if (firstFrame) {
            graphics.setClip(0, 0, 240, 320);
            menuBackground.paintFrame(graphics, 25, 120, 160, 0, 0, 0);
            menuSprite.paintFrame(graphics, 0, 120, 160, 0, 0, 3);
            int length = menuOrder.length;
            newBadgeX = -1;
            for (int row = 0; row < length; row++) {
                String label = getString(menuOrder[row]);
                if (menuOrder[row] == 4) {
                    label = label + " " + (soundOn ? getString(9) : getString(10));
                }
                int width = fontLabel.stringWidth(label);
                int x = 120 - (width >> 1);
                int y;
                // Rows are 18 px apart around y 160. With 7 rows, row 0 is at 160 - 3*18 - 5 = 101
                // and row 3 at 155. With 6 rows, row 0 is at 160 - 54 + 4 = 110.
                if (length % 2 == 1) {
                    y = 160 - ((length >> 1) - row) * 18 - 5;
                } else {
                    y = 160 - ((length >> 1) - row) * 18 + 4;
                }
                // menuSelection is the selected row, which gets a marker frame on each side of its
                // label.
                if (menuSelection == row) {
                    if (menuOrder[row] == 5) {
                        width -= 8;
                    }
                    menuSprite.paintFrame(graphics, 5, 120 - (width >> 1), y + 5, 0, 0, 10);
                    menuSprite.paintFrame(graphics, 6, 120 + (width >> 1), y + 5, 0, 0, 6);
                }
                if (menuOrder[row] != 5) {
                    fontLabel.setPalette(0);
                } else {
                    fontLabel.setPalette(1);
                    // The arrow sits left of item 5 only while an arrow image exists and adShown
                    // is false. It moves 24 px further left on the selected row to clear the
                    // marker.
                    if (newBadgeImage != null && !adShown) {
                        newBadgeX = 120 - (width >> 1) - newBadgeImage.getWidth() - 3;
                        newBadgeY = y;
                        if (menuSelection == row) {
                            newBadgeX -= 24;
                        }
                    }
                }
                fontLabel.drawString(graphics, label, x, y);
            }
            drawSoftKeyLabels(131, 132);
            firstFrame = false;
            needsRedraw = true;
            return;
        }
        // Redraws the background only inside the arrow's rectangle, then blinks it: shown for
        // counts 0 to 3, hidden for 4 to 8.
        if (newBadgeX != -1) {
            graphics.setClip(newBadgeX, newBadgeY, newBadgeImage.getWidth(), newBadgeImage.getHeight());
            menuBackground.paintFrame(graphics, 25, 120, 160, 0, 0, 0);
            menuSprite.paintFrame(graphics, 0, 120, 160, 0, 0, 3);
            if (frameCounter++ < 4) {
                graphics.drawImage(newBadgeImage, newBadgeX, newBadgeY, Graphics.TOP | Graphics.LEFT);
            } else if (frameCounter > 8) {
                frameCounter = 0;
            }
            graphics.setClip(0, 0, 240, 320);
        }
    }

    public final void handleMainMenuKeys() {
        needsRedraw = true;
        // pressedKey holds the last key code here. Codes 3 and 13 move up and 9 and 14 move
        // down, both wrapping; 6, 17 and 19 select.
        switch (pressedKey) {
            case 3:
            case 13:
                menuSelection = menuSelection == 0 ? menuItemCount - 1 : menuSelection - 1;
                needsRedraw = true;
                firstFrame = true;
                break;
            case 6:
            case 17:
            case 19:
                selectMenuItem();
                firstFrame = true;
                codeEntry = false;
                inputBuffer = "";
                break;
            case 9:
            case 14:
                menuSelection = menuSelection == menuItemCount - 1 ? 0 : menuSelection + 1;
                needsRedraw = true;
                firstFrame = true;
                break;
            case 12:
                codeEntry = true;
                firstFrame = true;
                inputBuffer = "";
                // Returns early so the key that starts code entry is not appended as a digit.
                return;
            default:
                break;
        }
        // Digits typed after code entry starts form a four-digit cheat code
        if (pressedKey >= 1 && pressedKey <= 10 && codeEntry && inputBuffer.length() < 4 && !debugEnabled) {
            inputBuffer += (pressedKey - 1);
            System.out.println("Str  :" + inputBuffer);
            if (inputBuffer.equals("1436")) {
                debugEnabled = true;
                System.out.println("Enabled");
            }
            if (inputBuffer.equals("1437")) {
                skipToWin = !skipToWin;
                System.out.println("Enabled 1437");
            }
        }
    }

    public final void selectMenuItem() {
        // Dispatches on the id of the selected item, using the ids built in buildMainMenu.
        switch (menuOrder[menuSelection]) {
            case 2:
                enterState(10);
                // playerName must not be null here. hasStoredName is true when a name is stored or can
                // be loaded.
                if (playerName.length() > 0) {
                    hasStoredName = true;
                } else {
                    loadPlayerName();
                    if (playerName.length() > 0) {
                        hasStoredName = true;
                    } else {
                        hasStoredName = false;
                    }
                }
                menuCursor = 0;
                frameCounter = 0;
                firstFrame = true;
                charCount = 0;
                charPos = 0;
                committedChars = 0;
                lastKey = -1;
                nameFull = false;
                needsRedraw = true;
                pendingSound = 14;
                soundLoopCount = 1;
                return;
            case 3:
                enterState(43);
                pendingSound = 14;
                soundLoopCount = 1;
                return;
            case 4:
                // Toggles the setting labelled by strings 9 and 10. Turning it on plays sound 9;
                // turning it off calls resetMusic.
                soundOn = !soundOn;
                if (soundOn) {
                    pendingSound = 9;
                    soundLoopCount = 1;
                } else {
                    stopCurrentTrack();
                }
                needsRedraw = true;
                return;
            case 5:
                // Records are saved only on the first selection; adShown stays set afterwards.
                if (!adShown) {
                    adShown = true;
                    saveRecords();
                    loadPlayerName();
                    prepareSave(4, 4);
                }
                InputHandler.showMessage("LOADING...", 2);
                enterState(52);
                needsRedraw = true;
                pendingSound = 14;
                soundLoopCount = 1;
                return;
            case 6:
                enterState(46);
                scorePageDirty = true;
                scoreSetupPending = true;
                moneyWon = false;
                scoresFromMenu = true;
                pendingSound = 14;
                soundLoopCount = 1;
                return;
            case 7:
                wrappedLines = null;
                clearSlots();
                // The credits' slot marks are allocated once and reused on later visits.
                if (slotMarkFrames == null) {
                    slotMarkFrames = new int[100];
                }
                memberFrames = null;
                initSlotLooks();
                helpPage = 1;
                helpPageStart = 0;
                enterState(45);
                pendingSound = 14;
                soundLoopCount = 1;
                return;
            case 8:
                enterState(42);
                pendingSound = 14;
                soundLoopCount = 1;
                break;
            default:
                break;
        }
    }

    private SpriteFont createSprite(int index, int frameCount, String path) {
        return createSpriteLooped(index, frameCount, path, true);
    }

    private SpriteFont createSpriteLooped(int index, int frameCount, String path, boolean looped) {
        SpriteFont sprite;
        (sprite = new SpriteFont(path)).load(getLibraryData(index), frameCount);
        return sprite;
    }

    // Resource pack layout: 16-bit entry count, 32-bit little-endian offsets, then the entries
    public static final void loadLibrary(String path) {
        try {
            dataStream = GameCanvas.class.getResourceAsStream(path);
            // The count and each offset are little-endian, low byte first.
            libraryCount = dataStream.read() & 0xff;
            libraryCount += (dataStream.read() & 0xff) << 8;
            libraryOffsets = new int[libraryCount];
            for (int i = 0; i < libraryCount; i++) {
                libraryOffsets[i] = dataStream.read() & 0xff;
                libraryOffsets[i] += (dataStream.read() & 0xff) << 8;
                libraryOffsets[i] += (dataStream.read() & 0xff) << 16;
                libraryOffsets[i] += (dataStream.read() & 0xff) << 24;
            }
            libraryData = new byte[libraryCount][];
            // Entry i spans offsets[i] to offsets[i+1], so the last offset only marks the end and
            // count - 1 entries are read. Entries of size 0 stay null. Reads are sequential, so
            // entries must follow the table in offset order without gaps.
            for (int i = 0; i < libraryCount - 1; i++) {
                int size;
                if ((size = libraryOffsets[i + 1] - libraryOffsets[i]) > 0) {
                    libraryData[i] = new byte[size];
                    new DataInputStream(dataStream).readFully(libraryData[i]);
                }
            }
            dataStream.close();
            dataStream = null;
            return;
        } catch (Exception ex) {
            // On failure the message is built but not used. The fields keep whatever was set
            // before the error.
            new StringBuffer().append(ex.getMessage()).append(" Library ").append(path).append(" Can not be loaded.").toString();
            return;
        }
    }

    public static final void freeLibrary() {
        // After this, getLibraryData throws NullPointerException until loadLibrary runs again.
        libraryOffsets = null;
        libraryData = (byte[][]) null;
        libraryCount = 0;
        System.gc();
    }

    public static final byte[] getLibraryData(int index) {
        return libraryData[index];
    }

    // String pack layout: 16-bit count, then per string a 16-bit length and one byte per character
    public static final String[] loadStrings(String path) {
        String[] strings = null;
        try {
            DataInputStream resourceAsStream = new DataInputStream(GameCanvas.class.getResourceAsStream(path));
            byte[] header = new byte[2];
            resourceAsStream.readFully(header);
            int count;
            strings = new String[count = readShort(header)];
            for (int k = 0; k < count; k++) {
                byte[] lenBytes = new byte[2];
                resourceAsStream.readFully(lenBytes);
                int length;
                byte[] data = new byte[length = readShortAt(lenBytes, 0)];
                resourceAsStream.readFully(data);
                StringBuffer buffer;
                (buffer = new StringBuffer()).setLength(length);
                for (int c = 0; c < length; c++) {
                    // Each byte becomes one char from 0 to 255, with no multi-byte decoding.
                    buffer.setCharAt(c, (char) (data[c] & 0xff));
                }

                strings[k] = buffer.toString();
            }

            resourceAsStream.close();
        } catch (Exception ex) {
        }
        // Null when the header cannot be read. If a later string fails, the array is returned with
        // the remaining entries null.
        return strings;
    }

    public static final int readShort(byte[] data)
    {
        // Unsigned 16-bit little-endian value: bytes {0x34, 0x12} give 0x1234, that is 4660.
        return data[0] & 0xff | (data[1] & 0xff) << 8;
    }

    public static final int readShortAt(byte[] data, int offset)
    {
        return data[offset] & 0xff | (data[offset + 1] & 0xff) << 8;
    }

    public static final void preparePool(int pool, int range, int count)
    {
        // Records are loaded once, on the first request for any pool.
        if (!recordsLoaded)
        {
            loadRecords();
            recordsLoaded = true;
        }
        // Each pool array is created on first use, with a fixed size. Pool numbers other than 1..3
        // do nothing.
        switch (pool)
        {
            case 1:
                if (easyUsed == null)
                {
                    easyUsed = new boolean[243];
                    for (int i = 0; i < easyUsed.length; i++)
                    {
                        easyUsed[i] = false;
                    }
                }
                clearFlags(easyUsed, range, count);
                return;

            case 2:
                if (mediumUsed == null)
                {
                    mediumUsed = new boolean[244];
                    for (int i = 0; i < mediumUsed.length; i++)
                    {
                        mediumUsed[i] = false;
                    }
                }
                // Ids 53 and 54 are never drawn, so they count as used.
                mediumUsed[53] = mediumUsed[54] = true;
                clearFlags(mediumUsed, range, count);
                return;

            case 3:
                if (hardUsed == null)
                {
                    hardUsed = new boolean[250];
                    for (int i = 0; i < hardUsed.length; i++)
                    {
                        hardUsed[i] = false;
                    }
                }
                clearFlags(hardUsed, range, count);
                break;

            default:
                break;
        }
    }

    // Resets all flags when fewer than the needed number of entries are still unused.
    public static final void clearFlags(boolean[] arr, int length, int needed)
    {
        int temp = 0;
        for (int i = 0; i < length; i++)
        {
            if (!arr[i])
            {
                temp++;
            }
            // Counting stops once more than needed are found; only falling short matters. With
            // length 10, needed 3 and just 2 free entries, all 10 are reset. With exactly 3 free,
            // nothing is reset.
            if (temp > needed)
            {
                break;
            }
        }
        if (temp < needed)
        {
            for (int j = 0; j < length; j++)
            {
                arr[j] = false;
            }
        }
    }

    // Each entry is a 2-byte little-endian length followed by its bytes;
    // a selected question is followed by 4 answer entries.
    public static final String[] loadStrings(String file, int count, int range, int pool)
    {
        String[] strs = null;
        // There are 4 answer slots per chosen question. The answers of question i land at 4*i ..
        // 4*i+3.
        loadedAnswers = new String[count * 4];
        preparePool(pool, range, count);
        byte[] inf = new byte[2];
        int i = 0;
        int line = 0;
        // preparePool must run first so the pool exists and has at least count unused indices.
        // pickQuestionIds then fills chosenQuestions, which the entry matching below depends on.
        pickQuestionIds(count, range, pool);
        // Each question in the file takes 5 consecutive entries, itself and then its 4 answers, so
        // chosen index n sits at entry 5*n. For example, chosenQuestions {0, 3} selects entries 0 and
        // 15.
        int which = 5 * chosenQuestions[0];
        try
        {
            DataInputStream in = new DataInputStream(GameCanvas.class.getResourceAsStream(file));
            in.readFully(inf);
            int total = readShort(inf);
            strs = new String[count];
            for (int entry = 0; entry < total; entry++)
            {
                byte[] lenBytes = new byte[2];
                in.readFully(lenBytes);
                int length = readShortAt(lenBytes, 0);
                byte[] dat = new byte[length];
                in.readFully(dat);
                if (entry == which)
                {
                    StringBuffer sb = new StringBuffer();
                    sb.setLength(length);
                    for (int x = 0; x < length; x++)
                    {
                        // Each byte is taken as one character in the range 0..255, with no
                        // multi-byte decoding.
                        sb.setCharAt(x, (char) (dat[x] & 0xff));
                    }
                    strs[i] = sb.toString();
                    i++;
                    if (i < chosenQuestions.length)
                    {
                        which = 5 * chosenQuestions[i];
                    }
                    for (int k = 0; k < 4; k++)
                    {
                        byte[] answerLenBytes = new byte[2];
                        in.readFully(answerLenBytes);
                        int answerLength = readShortAt(answerLenBytes, 0);
                        byte[] answerData = new byte[answerLength];
                        in.readFully(answerData);
                        StringBuffer answer = new StringBuffer();
                        answer.setLength(answerLength);
                        for (int x = 0; x < answerLength; x++)
                        {
                            answer.setCharAt(x, (char) (answerData[x] & 0xff));
                        }
                        loadedAnswers[line * 4 + k] = answer.toString();
                        // The answer entries are read inline, so entry is advanced here to keep it
                        // in step with the position in the stream.
                        entry++;
                    }
                    line++;
                }
                // Reading stops as soon as every chosen index has been matched, so the rest of the
                // file is never read.
                if (i >= chosenQuestions.length)
                {
                    break;
                }
            }
            in.close();
            return strs;
        } catch (Exception e)
        {
        }
        return strs;
    }

    // Picks count distinct unused indices below range and keeps them sorted.
    public static final void pickQuestionIds(int count, int range, int pool)
    {
        chosenQuestions = new int[count];
        boolean[] _flags = flagsFor(pool);
        for (int i = 0; i < chosenQuestions.length; i++)
        {
            chosenQuestions[i] = -1;
        }
        int written = 0;
        // This loops until count distinct unused ids are found. It only ends if at least count
        // indices below range are unflagged and range does not exceed the pool array length.
        while (written < count)
        {
            int id = randomBelow(range);
            if (pool == 2)
            {
                // Ids 53 and 54 are never drawn from pool 2.
                while (id == 53 || id == 54)
                {
                    id = randomBelow(range);
                }
            }
            if (!_flags[id])
            {
                int j;
                for (j = 0; j < written && id != chosenQuestions[j]; j++)
                {
                }
                if (j == written)
                {
                    // The id is flagged so later rounds using the same pool do not repeat it until
                    // clearFlags resets the pool.
                    _flags[id] = true;
                    // Insertion step: id is swapped through the list so chosenQuestions stays
                    // ascending. Adding 5 to {2, 7} gives {2, 5, 7}. Ascending order is required
                    // because loadStrings matches entries while reading the file forward.
                    for (int k = 0; k < written; k++)
                    {
                        if (id < chosenQuestions[k])
                        {
                            int swap = chosenQuestions[k];
                            chosenQuestions[k] = id;
                            id = swap;
                        }
                    }
                    chosenQuestions[written] = id;
                    written++;
                }
            }
        }
        for (int i = 0; i < chosenQuestions.length; i++)
        {
            System.out.print(" " + chosenQuestions[i]);
        }
    }

    public static final boolean[] flagsFor(int pool)
    {
        if (pool == 1)
        {
            return easyUsed;
        }
        if (pool == 2)
        {
            return mediumUsed;
        }
        if (pool == 3)
        {
            return hardUsed;
        }
        // Unknown pool numbers fall back to easyUsed.
        return easyUsed;
    }

    private void drawCenteredLines(String[] lines, int lineHeight, int gap, SpriteFont font, boolean leftAligned)
    {
        int y;
        if (lines.length % 2 == 1)
        {
            // The block is centred on y = 160, half the screen height. With an odd count the
            // middle line sits on the centre; 3 lines of height 10 with gap 2 start at 160 - 12 -
            // 5 = 143.
            y = 160 - ((lines.length - 1) * (lineHeight + gap) >> 1) - (lineHeight >> 1);
        } else
        {
            y = 160 - (lines.length * (lineHeight + gap) >> 1);
        }
        for (int i = 0; i < lines.length; i++)
        {
            // Graphics anchors: 20 is TOP|LEFT with a 4 px margin, and 17 is TOP|HCENTER across
            // the full 240 px width.
            font.drawTextBox(canvasGraphics, lines[i], leftAligned ? 4 : 0, y, 240, 320, lineHeight, leftAligned ? 20 : 17);
            y += 6 + gap;
        }
    }

    private static void drawLinesInBox(String[] lines, int x, int top, int width, int height, int lineHeight, int gap, SpriteFont font, boolean leftAligned)
    {
        int xx = x;
        int yy = top;
        int y;
        if (lines.length % 2 == 1)
        {
            y = yy + ((height >> 1)
                    - ((lines.length - 1) * (lineHeight + gap) >> 1)
                    - (lineHeight >> 1));
        } else
        {
            // Lines are centred vertically within height, measured from top.
            y = yy + ((height >> 1) - (lines.length * (lineHeight + gap) >> 1));
        }
        for (int j = 0; j < lines.length; j++)
        {
            font.drawTextBox(canvasGraphics, lines[j], xx, y, width, height, lineHeight, 17);
            y += 6 + gap;
        }
    }

    private void drawLinesAt(String[] lines, int x, int y, int width, int height, int lineHeight, int gap, SpriteFont font, boolean leftAligned)
    {
        int lx2 = x;
        int ly2 = y;
        for (int i = 0; i < lines.length; i++)
        {
            font.drawTextBox(canvasGraphics, lines[i], lx2, ly2, width, height, lineHeight, 17);
            ly2 += 6 + gap;
        }
    }

    public final void drawExitQuestion()
    {
        clearScreen();
        drawMessage(111);
    }

    private void handleExitKeys()
    {
        switch (pressedKey)
        {
            case 18:
                enterState(9);
                break;
            case 19:
                if (recordsLoaded)
                {
                    saveRecords();
                    // Records are only written back if they were loaded, and this happens before
                    // exit is requested.
                    prepareSave(4, 4);
                }
                exitRequested = true;
                break;
            default:
                break;
        }
        needsRedraw = true;
    }

    // Accepts the pending character once no key was pressed for a second.
    private void commitCharIfTimedOut()
    {
        // Only a pending character (lastKey > -1) is committed, so resetting startTime to -1 below
        // cannot trigger a second commit.
        if (lastKey > -1
                && System.currentTimeMillis() - startTime > 1000L
                && playerName.length() != 9)
        {
            charPos = 0;
            charCount = 0;
            playerName += currentChar;
            currentChar = ' ';
            committedChars++;
            lastKey = -1;
            // committedChars counts committed characters; the ninth locks entry.
            if (committedChars > 8)
            {
                nameFull = true;
            }
            startTime = -1L;
            needsRedraw = true;
        }
    }

    private void handleNameKeys()
    {
        needsRedraw = true;
        if (!hasStoredName)
        {
            if (pressedKey == 12)
            {
                if (playerName.length() > 0)
                {
                    nameFull = false;
                    // Delete removes the last committed character only when nothing is pending.
                    // Otherwise it just discards the pending character.
                    if (lastKey == -1)
                    {
                        playerName = playerName.substring(0, playerName.length() - 1);
                        committedChars--;
                    }
                    lastKey = -1;
                    currentChar = ' ';
                    charPos = 0;
                    return;
                }
            } else if (pressedKey == 19)
            {
                // At least 3 characters are needed to accept a name, the pending character
                // included.
                if (playerName.length() + (lastKey != -1 ? 1 : 0) > 2)
                {
                    if (lastKey != -1)
                    {
                        charPos = 0;
                        charCount = 0;
                        playerName += currentChar;
                    }
                    setMenuAssets(false);
                    currentChar = ' ';
                    isJumpOn = true;
                    storedName = playerName;
                    playerName = storedName;
                    enterState(12);
                    loadPercent = 0;
                    saveRecords();
                    prepareSave(4, 4);
                    stopCurrentTrack();
                    return;
                }
            } else
            {
                if (pressedKey != 18)
                {
                    pressKey(pressedKey);
                    return;
                }
                // An empty stored name leaves name entry and goes back to state 9.
                if (storedName.length() <= 0)
                {
                    setMenuAssets(true);
                    enterState(9);
                    playerName = "";
                    currentChar = ' ';
                    return;
                }
                System.out.println("Player Name : " + storedName);
                playerName = storedName;
                charPos = 0;
                charCount = 0;
                currentChar = ' ';
                committedChars = 0;
                lastKey = -1;
                nameFull = false;
                if (isJumpOn)
                {
                    hasStoredName = true;
                    menuCursor = 0;
                    firstFrame = true;
                    return;
                }
            }
        } else
        {
            if (pressedKey == 19 || pressedKey == 17 || pressedKey == 6)
            {
                // Cursor 0 keeps the stored name. Any other choice moves it into storedName and
                // restarts entry with an empty name.
                if (menuCursor == 0)
                {
                    setMenuAssets(false);
                    isJumpOn = true;
                    enterState(12);
                    loadPercent = 0;
                    stopCurrentTrack();
                    return;
                }
                storedName = playerName;
                playerName = "";
                hasStoredName = false;
                nameFull = false;
                firstFrame = true;
                return;
            }
            if (pressedKey == 18)
            {
                setMenuAssets(true);
                enterState(9);
                return;
            }
            // These screens have two options, so confirming toggles the cursor between 0 and 1.
            if (pressedKey == 13 || pressedKey == 14 || pressedKey == 3 || pressedKey == 9)
            {
                if (menuCursor == 0)
                {
                    menuCursor = 1;
                    return;
                }
                menuCursor = 0;
            }
        }
    }

    // Multi-tap text entry: keys 1..10 cycle through the letters of keyLetters.
    public final void pressKey(int keyCode)
    {
        if (nameFull)
        {
            return;
        }
        // Multi-tap: pressing a different letter key commits the pending character before the new
        // one starts.
        if (lastKey != keyCode && lastKey > -1 && keyCode >= 1 && keyCode <= 10)
        {
            charCount = 0;
            playerName += currentChar;
            committedChars++;
            charPos = 0;
            startTime = -1L;
        }
        // Names are capped at 9 characters; reaching the cap locks entry.
        if (playerName.length() >= 9)
        {
            lastKey = -1;
            nameFull = true;
            return;
        }
        if (keyCode >= 1 && keyCode <= 10)
        {
            lastKey = keyCode;
            startTime = System.currentTimeMillis();
            // A new key starts its cycle, sized by the length of its keyLetters row. Keys 1..10
            // map to rows 0..9.
            if (charCount == 0)
            {
                charCount = keyLetters[keyCode - 1].length;
                frameCounter = 0;
            }
            try
            {
                currentChar = keyLetters[keyCode - 1][charPos];
            } catch (Exception e)
            {
                currentChar = keyLetters[keyCode - 1][0];
            }
            charPos++;
            if (charPos >= charCount)
            {
                charPos = 0;
            }
        }
    }

    private void drawNameEntry(Graphics g)
    {
        if (firstFrame)
        {
            clearScreen();
            String[] lines = fontLabel.wrapText(getString(hasStoredName ? 118 : 150), 150);
            int y = 40;
            for (int i = 0; i < lines.length; i++)
            {
                int cx = 120 - (fontLabel.stringWidth(lines[i]) >> 1);
                fontLabel.drawString(g, lines[i], cx, y);
                y += 11 + lineSpacing;
            }
        }
        int y = 160 + 3 * lineSpacing;
        if (!hasStoredName)
        {
            int check = fontLabel.stringWidth(playerName);
            int cx = 120 - (check >> 1);
            // Later frames redraw only the name row and the footer strip, inside clips, instead of
            // the whole screen.
            if (!firstFrame)
            {
                g.setClip(15, y, 210, 16);
                clearScreen();
                g.setClip(0, 0, 240, 320);
                g.setClip(0, 306, 240, 14);
                clearScreen();
                // The footer frame changes once more than 2 characters are committed.
                drawSoftKeyLabels(129, committedChars > 2 ? 132 : 131);
                g.setClip(0, 0, 240, 320);
            }
            g.setColor(255, 255, 255);
            if (playerName.length() > 0)
            {
                fontLabel.drawString(g, playerName, cx, y);
            }
            if (!nameFull)
            {
                fontLabel.drawString(g, "" + currentChar, cx + check, y);
                // The pending character is underlined 2 px below the 11 px text row.
                g.drawLine(cx + check, y + 11 + 2,
                        cx + check + fontLabel.stringWidth("" + currentChar), y + 11 + 2);
            }
        } else
        {
            int rowY = y + 2 * (11 + lineSpacing);
            g.setClip(60, rowY - 8, 120, 2 * (11 + lineSpacing) + 16);
            clearScreen();
            g.setClip(0, 0, 240, 320);
            for (int i = 0; i < 2; i++)
            {
                int check = fontLabel.stringWidth(stringTable[yesNoLabels[i]]);
                fontLabel.drawString(g, stringTable[yesNoLabels[i]], 120 - (check >> 1), rowY);
                if (menuCursor == i)
                {
                    // A red outline marks the selected option.
                    g.setColor(16711680);
                    g.drawRect((240 - check >> 1) - 10, rowY - 4, check + 20, 19);
                }
                rowY += 11 + 2 * lineSpacing;
            }
        }
        if (firstFrame)
        {
            if (!hasStoredName)
            {
                // The range shown here matches the rule enforced on confirm: at least 3 and at
                // most 9 characters.
                String midlle = "3 - 9 " + stringTable[117];
                int check = fontLabel.stringWidth(midlle);
                int y2 = 320 - 3 * (lineSpacing + 11);
                g.drawLine(120 - (check >> 1), y2, 120 + (check >> 1), y2);
                int textY = y2 + lineSpacing;
                fontLabel.drawString(g, midlle, 120 - (fontLabel.stringWidth(midlle) >> 1), textY);
                drawSoftKeyLabels(129, committedChars > 2 ? 132 : 131);
            } else
            {
                fontLabel.drawString(g, "''" + playerName + "''",
                        120 - (fontLabel.stringWidth("''" + playerName + "''") >> 1), y);
                drawSoftKeyLabels(129, 132);
            }
            firstFrame = false;
        }
        needsRedraw = true;
    }

    public final void updateGame()
    {
        switch (pendingSound)
        {
            case -1:
                stopCurrentTrack();
                break;
            case 0:
                playSelectedSound(0, soundLoopCount);
                break;
            case 1:
                playSelectedSound(1, soundLoopCount);
                break;
            case 2:
                playSelectedSound(2, soundLoopCount);
                break;
            case 3:
                playSelectedSound(3, soundLoopCount);
                break;
            case 4:
                playSelectedSound(4, soundLoopCount);
                break;
            case 6:
                playSelectedSound(6, soundLoopCount);
                break;
            case 7:
                playSelectedSound(7, soundLoopCount);
                break;
            case 9:
                playSelectedSound(9, soundLoopCount);
                break;
            case 11:
                playSelectedSound(11, soundLoopCount);
                break;
            case 12:
                playSelectedSound(12, soundLoopCount);
                break;
            case 13:
                playSelectedSound(13, soundLoopCount);
                break;
            case 14:
                playSelectedSound(14, soundLoopCount);
                break;
            case 15:
                playSelectedSound(15, soundLoopCount);
                break;
            case 16:
                playSelectedSound(16, soundLoopCount);
                break;
            default:
                break;
        }
        // Setting -2 consumes the pending sound id so its sound plays only once. -1 starts a new
        // round instead of playing a sound.
        pendingSound = -2;
        switch (screenState)
        {
            case 0:
            case 2:
            case 3:
            case 4:
            case 5:
                if (canvasVisible)
                {
                    tick();
                }
                break;
            case 6:
                if (pressedKey != 18 && pressedKey != 19)
                {
                    break;
                }
                // soundOn is true only when leaving from screen 19.
                soundOn = pressedKey == 19;
                enterState(7);
                splashImage = null;
                backgroundSprite = null;
                break;
            case 8:
                if (pressedKey != -1)
                {
                    loadAdFlag();
                    pressedKey = -1;
                    buildMainMenu();
                    enterState(9);
                }
                break;
            case 9:
                handleMainMenuKeys();
                break;
            case 10:
                handleNameKeys();
                break;
            case 12:
                handleDifficultyKeys();
                break;
            case 13:
                needsRedraw = true;
                break;
            case 14:
                handleStoryKeys();
                break;
            case 16:
                needsRedraw = true;
                break;
            case 18:
                needsRedraw = true;
                break;
            case 19:
                handlePayTableKeys();
                break;
            case 21:
            case 38:
                handleQuestionKeys();
                break;
            case 23:
                handleEliminationKeys();
                break;
            case 24:
                handleBankChoiceKeys();
                break;
            case 27:
                handleConfirm();
                break;
            case 31:
                handleHelpsMenuKeys();
                break;
            case 32:
                handleAskTwoKeys();
                break;
            case 33:
                handlePollKeys();
                break;
            case 41:
                handleMeetMobKeys();
                break;
            case 42:
                handleExitKeys();
                break;
            case 43:
                handleControlsKeys();
                break;
            case 44:
                handleNavigation();
                break;
            case 45:
                tick();
                handleCreditsKey();
                break;
            case 46:
                handleHighScoreKeys();
                break;
            case 47:
                handleMillionWinKeys();
                break;
            case 48:
                handlePauseKeys();
                break;
            case 51:
                tick();
                if (pressedKey != -1)
                {
                }
                break;
            default:
                break;
        }
        if (screenState >= 14 && screenState <= 41 && pressedKey == 18)
        {
            // && binds tighter than ||, so this reads 21, or 38, or (33 with phase 1).
            if (screenState == 21 || screenState == 38 || screenState == 33 && phase == 1)
            {
                clockStoppedAt = clockSeconds;
                System.out.println("----3-----");
            }
            // The interrupted state is kept in savedScreenState/savedSubState, and state 48 takes
            // over so tickDialog runs next.
            savedScreenState = screenState;
            savedSubState = phase;
            startTime = System.currentTimeMillis();
            screenState = 48;
            // Darken the screen with a translucent overlay in 50x50 tiles.
            int[] data = new int[2500];
            // ARGB pixels drawn with alpha processing, so the screen behind shows through.
            for (int i = 0; i < 2500; i++)
            {
                data[i] = -1004856539;
            }
            // 7 x 7 tiles of 50 px cover 350 x 350, which is enough for the whole 240 x 320
            // screen.
            for (int j = 0; j < 7; j++)
            {
                for (int k = 0; k < 7; k++)
                {
                    drawRGBOnScreen(data, 50, j * 50, k * 50, 50, 50);
                }
            }
            phase = 0;
            needsRedraw = true;
            resumeSound = getCurrentPlayerIndex();
            stopCurrentTrack();
        }
    }

    public static final int randomBelow(int n)
    {
        // A new Random is created on each call; n must be positive.
        return Math.abs(new Random().nextInt()) % n;
    }

    /**
     * low is inclusive and high is exclusive; high must be greater than low.
     */
    public static final int randomRange(int low, int high)
    {
        return low + randomBelow(high - low);
    }

    public static final int pickValue(int lo, int hi)
    {
        // The >>> 1 makes the value non-negative, so both ends are inclusive: pickValue(3, 5)
        // yields 3, 4 or 5. It needs the shared random field set beforehand.
        return lo + Math.abs(random.nextInt() >>> 1) % (hi - lo + 1);
    }

    public final int getElapsedSeconds()
    {
        long now = System.currentTimeMillis();
        // pausedSeconds is subtracted after the division by 1000, so it is counted in whole
        // seconds.
        return (int) ((now - clockStartMillis) / 1000L - pausedSeconds);
    }

    private void drawPanel(Graphics g, int x, int y, int width, int height, int color)
    {
        g.setClip(x, y, width, height);
        int tileWidth = dialogFrame.frameWidth(0);
        int tileHeight = dialogFrame.frameHeight(1);
        int rowY = y + dialogFrame.frameHeight(0);
        int tileX = x;
        int edgeWidth = dialogFrame.frameWidth(1);
        g.setClip(0, 0, 240, 320);
        // Clipping 6 px in from each side keeps the edge tiles from drawing over the corner pieces
        // drawn later.
        g.setClip(x + 6, y, width - 12, height);
        int right = tileX + width;
        for (; tileX < right; tileX += tileWidth)
        {
            dialogFrame.paintFrame(g, 0, 0, tileX, y, 0, 0, 0);
        }
        g.setClip(0, 0, 240, 320);
        int bottom = rowY + height;
        g.setClip(x, y, width, height - 6);
        for (; rowY < bottom; rowY += tileHeight)
        {
            dialogFrame.paintFrame(g, 0, 1, x, rowY, 0, 0, 0);
            g.setColor(color);
            g.fillRect(x + edgeWidth, rowY, width - edgeWidth, tileHeight);
            dialogFrame.paintFrame(g, 0, 1, x + width, rowY, 1, 0, 0);
        }
        g.setClip(0, 0, 240, 320);
        g.setClip(x, y, width, height);
        dialogFrame.paintFrame(g, 0, 2, x, y, 0, 0, 0);
        dialogFrame.paintFrame(g, 0, 2, x + width, y, 1, 0, 0);
        dialogFrame.paintFrame(g, 0, 2, x, y + height, 2, 0, 0);
        dialogFrame.paintFrame(g, 0, 2, x + width, y + height, 3, 0, 0);
        g.setClip(0, 0, 240, 320);
        g.setClip(x + 6, y, width - 12, height);
        int bottomRight = x + width;
        for (int bx = x; bx < bottomRight; bx += tileWidth)
        {
            dialogFrame.paintFrame(g, 0, 0, bx, y + height, 2, 0, 0);
        }
        // A ">>" marker is drawn in the lower right, inside the frame.
        infoFont.drawString(canvasGraphics, ">>", x + width - 20, y + height - 12);
        g.setClip(0, 0, 240, 320);
        backdropPanel.paintFrame(g, 0, 0, 88, y + height - 2, 0, 0, 0);
    }

    // Inserts thousands separators.
    public static final String formatNumber(int value)
    {
        String result = null;
        String strNumber = String.valueOf(value);
        int length = strNumber.length();
        int nVal = length / 3;
        if (length % 3 == 0)
        {
            nVal--;
        }
        if (length % 3 >= 0)
        {
            // The digits are split from the right, with length growing by one for each comma.
            // 1234567 becomes "1234,567" and then "1,234,567". When the length is a multiple of 3
            // one comma is dropped, so 123456 becomes "123,456".
            for (int i = 0; i < nVal; ++i)
            {
                strNumber = strNumber.substring(0, length - i - (i + 1) * 3)
                        + ","
                        + strNumber.substring(length - i - (i + 1) * 3, length);
                ++length;
            }
        }
        result = strNumber;
        return result;
    }

	/**
	 * Draws one page of lines centred on the screen; the page advances every
	 * four seconds.
	 */
	private void drawScrollingLines(final Graphics graphics, final String[] list,
			final int startIndex, final int endIndex, final int width,
			final int top, final SpriteFont spriteFont)
	{
		// Paging restarts at the first line whenever the state or sub state changes, so a new
		// screen never opens partway through a list.
		if (lastState != screenState || lastSubState != phase)
		{
			lastState = screenState;
			lastSubState = phase;
			pageStartTime = System.currentTimeMillis();
			firstVisibleLine = 0;
		}
		// Every 4 s a page is turned and extraWaitMillis grows by 4000. On the last page the timer
		// restarts but the page stays.
		if ((System.currentTimeMillis() - pageStartTime) > 4000L)
		{
			pageStartTime = System.currentTimeMillis();
			if (list.length > (firstVisibleLine + textLineCount))
			{
				firstVisibleLine += textLineCount;
				extraWaitMillis += 4000;
			}
		}
		visibleLineCount = 0;
		for (int i = firstVisibleLine; i < (firstVisibleLine + textLineCount); i++)
		{
			if (i < list.length)
			{
				visibleLineCount++;
			}
		}
		int counter = endIndex;
		// endIndex is the top of the box and top is its height, and the lines are centred in it.
		// With spacing 3, four lines and a height of 100, the first line sits 30 px below
		// endIndex.
		int linePos = counter + ((top - ((7 + lineSpacing) * visibleLineCount)) >> 1);
		for (int i = firstVisibleLine; i < (firstVisibleLine + textLineCount); i++)
		{
			if (i < list.length)
			{
				spriteFont.drawString(canvasGraphics, list[i], 120 - (spriteFont.stringWidth(list[i]) >> 1),
						linePos);
				linePos += 7 + lineSpacing;
			}
		}
	}

//end method

	/**
	 * Draws one page of lines, highlighting known keywords; the page advances
	 * once per call sequence until the last page is shown.
	 */
	private void drawTextBlock(final Graphics graphics, final String[] list,
			final int startIndex, final int endIndex, final int width,
			final int top, final SpriteFont spriteFont)
	{
		// Paging also restarts when hostStage changes, so a new text block in the same sub state
		// starts at its first page.
		if (lastState != screenState || lastSubState != phase
				|| lastStoryStage != hostStage)
		{
			lastState = screenState;
			lastSubState = phase;
			lastStoryStage = hostStage;
			pageStartTime = System.currentTimeMillis();
			firstVisibleLine = 0;
		}//end if
		// A list that fits on one page counts as fully shown from the start.
		if (list.length <= textLineCount)
		{
			lastPageShown = true;
		}
		else
		{
			lastPageShown = false;
		}//end else
		// This advances at most one page each time dialogDone is cleared, instead of on a timer.
		// lastPageShown tells the caller when the end of the list has been reached.
		if (!dialogDone)
		{
			pageStartTime = System.currentTimeMillis();
			if (list.length > (firstVisibleLine + textLineCount))
			{
				firstVisibleLine += textLineCount;
				extraWaitMillis += 4000;
				lastPageShown = false;
			}//end if
			else
			{
				lastPageShown = true;
			}//end else
			dialogDone = true;
			if (list.length <= (firstVisibleLine + textLineCount))
			{
				lastPageShown = true;
			}//end if
		}//end if
		visibleLineCount = 0;
		for (int i = firstVisibleLine; i < (firstVisibleLine + textLineCount); i++)
		{
			if (i < list.length)
			{
				visibleLineCount++;
			}//end if
		}//end for
		int counter = endIndex;
		// One spacing is subtracted because the last line has no gap below it. With spacing 2 and
		// three lines the block is 9 * 3 - 2 = 25 px high, so it starts (top - 25) / 2 below
		// endIndex.
		int linePos = counter + ((top - ((7 + lineSpacing) * visibleLineCount - lineSpacing)) >> 1);
		for (int i = firstVisibleLine; i < (firstVisibleLine + textLineCount); i++)
		{
			if (i < list.length)
			{
				
				// Matching ignores case and takes the first keyword in array order. highlightShifts
				// is read at the same index, so both arrays must keep the same order and length.
				int j = -1;
				
					for (int ia = 0; ia < highlightWords.length; ia++)
					{
						if (list[i].toUpperCase().indexOf(highlightWords[ia].toUpperCase()) > -1)
						{
							j = ia;
							break;
						}//end if
					}//end for ia
				
				if (j != -1)
				{
					// The last line gets a full stop unless it already ends with ?, ! or a full
					// stop. The other branches append a space, so the last word is still split off
					// in drawWords.
					if (i == (list.length - 1))
					{
						if (list[i].endsWith("?") || list[i].endsWith("!")
								|| list[i].endsWith("."))
						{
							drawWords(
									canvasGraphics,
									list[i] + " ",
									120 - (spriteFont.stringWidth(list[i]) >> 1)
											- highlightShifts[j], linePos);
						}//end if
						else
						{
							drawWords(
									canvasGraphics,
									list[i] + ".",
									120 - (spriteFont.stringWidth(list[i]) >> 1)
											- highlightShifts[j], linePos);
						}//end else
					}//end if
					else
					{
						drawWords(
								canvasGraphics,
								list[i],
								120 - (spriteFont.stringWidth(list[i]) >> 1)
										- highlightShifts[j], linePos);
					}//end else
				}//end if
				else
				{
					drawWords(canvasGraphics, new StringBuffer()
							.append(list[i]).append(" ").toString(),
							120 - (spriteFont.stringWidth(list[i]) >> 1), linePos);
				}//end else
				linePos += 7 + lineSpacing;
			}//end if
		}//end for i
	}

//end method drawTextBlock

	/**
	 * Draws a single word; money and versus values are reformatted and drawn
	 * with the footer font.
	 */
	public final void drawValue(final Graphics graphics, String string,
			final int x, final int y)
	{
		int currentx=x;
		int dollarShift=0;
		// A word is a value only if it contains MONEY or $, or starts with MOB, 1VS or 1000000.
		// Every other word is drawn in the extra-info font and the method returns.
		if (!((string.toUpperCase().indexOf("MONEY") > -1 || string.toUpperCase()
				.startsWith("MOB"))
				|| string.toUpperCase().indexOf("MONEY") > -1
				|| string.indexOf("$") > -1
				|| string.toUpperCase().startsWith("1VS") || string
				.startsWith("1000000")))
		{
			infoFont.drawString(canvasGraphics, string, currentx + wordOffset,
					y);
			return;
		}//end if
		if (string.toUpperCase().startsWith("1VS"))
		{
			String of = string.substring(3);
			string = new StringBuffer().append("1 VS ").append(of.toUpperCase())
					.toString();
		}//end if
		else
			if (string.toUpperCase().startsWith("MONEY"))
		{
		}//end if
		else
		{			
			if (string.toUpperCase().endsWith("$"))
			{
				if (string.length() > 5)
				{
					StringBuffer prefixBuffer = new StringBuffer();
					// Values longer than five characters get a space after the first two digits,
					// so "10000$" becomes "10 000$" and then "$ 10 000".
					String rid = string.substring(0, 2);
					StringBuffer spacedBuffer = prefixBuffer.append(rid).append(" ");
					String rid1 = string.substring(2, string.length());
					string = spacedBuffer.append(rid1).toString();
				}//end if
				String of = string.substring(0,
						string.indexOf('$'));
				string = new StringBuffer().append("$ ").append(of).toString();
			}//end if
			else
			{
				if (string.toUpperCase().endsWith("$."))
				{
					if (string.length() > 6)
					{
						StringBuffer prefixBuffer = new StringBuffer();
						String rid2 = string.substring(0, 2);
						StringBuffer spacedBuffer = prefixBuffer.append(rid2).append(" ");
						String rid3 = string.substring(2, string.length());
						string = spacedBuffer.append(rid3).toString();
					}//end if
					String of = string.substring(0,
							string.indexOf('$'));
					string = new StringBuffer().append(" $.").append(of)
							.toString();
				}//end if
				else
				{
					if (string.toUpperCase().endsWith("$,"))
					{
						String of = string.substring(0,
								string.indexOf('$'));
						string = new StringBuffer().append(" $,").append(of)
								.toString();
					}//end if
					else
					{
						if (string.startsWith("1000000"))
						{
							string = "$1,000,000";
							dollarShift = 12;
						}//end if
					}//end else
				}//end else
			}//end else
		}//end else
	
		// A trailing comma or full stop is drawn in the extra-info font 3 px after the value, so
		// only the value itself uses the footer font.
		if (string.toUpperCase().endsWith(",")
				|| string.toUpperCase().endsWith("."))
		{
			footerFont.drawString(canvasGraphics, string.substring(0,
					string.length() - 1), currentx + wordOffset, y + 1);
			infoFont.drawString(
					canvasGraphics,
					string.substring(string.length() - 1, string
							.length()),
					currentx
							+ wordOffset
							+ footerFont.stringWidth(string.substring(0,
									string.length() - 1)) + 3, y + 1);
		}//end if
		else
		{
			footerFont.drawString(canvasGraphics, string, currentx + wordOffset, y + 1);
		}//end else
		// drawWords moves x by the extra-info width of the raw word, so this offset adds room for
		// the reformatted value. It adds 2 px per character plus 12 for the million, so "$ 10 000"
		// adds 16. drawWords resets it for every line.
		wordOffset += (string.length() * 2+dollarShift);
	}

//end method drawValue

	/**
	 * Splits a line at spaces and draws it word by word.
	 */
	public final void drawWords(final Graphics graphics, String str,
			final int x, final int y)
	{
		wordOffset = 0;
		int count = str.indexOf(' ');
		int spX = x;
		// Lines containing MONEY start 6 px further left.
		if (str.toUpperCase().indexOf("MONEY") != -1)
		{
			spX = spX - 6;
		}//end if
		if (count != -1)
		{
			for (int i = 0, len = str.length(); i < len; i++)
			{
				count = str.indexOf(' ');
				if (count == -1)
				{
					drawValue(graphics, str, spX, y);
					break;
				}//end if
				else
				{
					// i and count index into the shortened str, not the original line.
					i = count + 1;
					drawValue(graphics, str.substring(0, count), spX,
							y);
					spX = spX
							+ (infoFont
									.stringWidth(str.substring(0, count)) + lineSpacing);
					str = str.substring(i);
				}//end else
			}//end for i
		}//end if
		else
		{
			drawValue(graphics, str, spX, y);
		}//end else
	}

//end method drawWords

	/**
	 * Draws one page of lines, centred in the given width or left aligned;
	 * the page advances every four seconds.
	 */
	private void drawLinesAligned(final Graphics graphics, final String[] list,
			final int startIndex, final int endIndex, final int width,
			final int top, final SpriteFont spriteFont, final boolean isCentered)
	{
		if (lastState != screenState || lastSubState != phase)
		{
			lastState = screenState;
			lastSubState = phase;
			pageStartTime = System.currentTimeMillis();
			firstVisibleLine = 0;
		}//end if
		if ((System.currentTimeMillis() - pageStartTime) > 4000L)
		{
			pageStartTime = System.currentTimeMillis();
			if (list.length > (firstVisibleLine + textLineCount))
			{
				firstVisibleLine += textLineCount;
				extraWaitMillis += 4000;
			}//end if
		}//end if
		visibleLineCount = 0;
		for (int i = firstVisibleLine; i < (firstVisibleLine + textLineCount); i++)
		{
			if (i < list.length)
			{
				visibleLineCount++;
			}//end if
		}//end for i
		int counter = endIndex;
		int linePos = counter + ((top - ((7 + lineSpacing) * visibleLineCount)) >> 1);
		for (int i = firstVisibleLine; i < (firstVisibleLine + textLineCount); i++)
		{
			if (i < list.length)
			{
				// The line is centred within width starting at startIndex, or otherwise left
				// aligned at startIndex.
				if (isCentered)
				{
					spriteFont.drawString(canvasGraphics, list[i], startIndex
							+ ((width >> 1) - (spriteFont.stringWidth(list[i]) >> 1)),
							linePos);
				}//end if
				else
				{
					spriteFont.drawString(canvasGraphics, list[i], startIndex, linePos);
				}//end else
				linePos += 7 + lineSpacing;
			}//end if
		}//end for i
	}

//end method drawLinesAligned

	private static void drawCentered(final Graphics graphics, final String text,
			final int x, final int y,
			final int endX, final int endY,
			final int linespacing,
			final SpriteFont spriteFont)
	{
		// Subtraction binds tighter than the shift, so y is y + (endY - linespacing) / 2. With the
		// arguments from drawCounterText (1, 40, 34, 24, 12), x is 1 + 17 - width / 2 and y is 40
		// + 6 = 46.
		spriteFont.drawString(canvasGraphics, text, x+(endX >> 1)
				- (spriteFont.stringWidth(text) >> 1), y+(endY-linespacing >> 1));
	}

//end drawCentered

	/**
	 * Draws an entry of the string table centred on the screen.
	 */
	private static void drawEntry(final Graphics graphics, final int entryIndex,
			final int y, final SpriteFont font)
	{
		final String s = stringTable[entryIndex];
		final int w = font.stringWidth(s);
		// 240 >> 1 is the centre of the 240 px screen width, which is 120.
		font.drawString(canvasGraphics, s, (240 >> 1) - (w >> 1), y);
	}

//end method drawEntry

	/**
	 * Runs the pay table animation: slide in, selection, highlight and slide out.
	 */
	public final void drawPayTable() {
		// The row is picked once per run. payTableInitState is cleared again only at the end of
		// the exit slide or by resetPayTable.
		if (payTableInitState == 0) {
			System.out.println(new StringBuffer().append("In payTable ... ").append(questionNumber).toString());
			animSpeed = pickPayIndex();
			System.out.println(new StringBuffer().append("pay table selection is ").append(animSpeed).toString());
			payTableInitState = 1;
			frameCounter = 0;
		}

		switch (phase) {
		case 0:
			if (redrawMode >= 0 && hostSlide < 60) {
				redrawAreaWithMob(49 + hostSlide, 74, 240, 320);
			} else {
				redrawSceneWithMob();
				redrawMode = 1;
			}

			// The band slides in 10 px per frame, taking six frames to go from x 120 to 180, where
			// the resting frame 0 is drawn.
			if (hostSlide < 60) {
				hostSlide += 10;
				hostSprite.paintFrame(canvasGraphics, 2, 240 / 2 + hostSlide, 200, 0, 0, 0);
			} else if (animDone) {
				hostSprite.paintFrame(canvasGraphics, 0, 180, 200, 0, 0, 0);
				phase++;
				redrawMode = 1;
				animDone = false;
			} else {
				drawAnimation(canvasGraphics, hostSprite, 3, screenState, 180, 200, 0, 0, 0,
						false);
			}
			break;
		case 1:
			// redrawMode -1 asks for a one-time background repaint through tick before the frame
			// is drawn.
			if (redrawMode < 0) {
				redrawSceneWithMob();
				hostSprite.paintFrame(canvasGraphics, 0, 180, 200, 0, 0, 0);
				redrawMode = 0;
			}
			redrawAreaWithMob(0, 36, 125, 178);
			hostSprite.paintFrame(canvasGraphics, 0, 180, 200, 0, 0, 0);

			if (animDone) {
				phase = 2;
				payTableSprite.paintFrame(canvasGraphics, 5, 64, 130, 0, 0, 0);
				animDone = false;
				payTableAnimStep = 0;
			}  else {
				drawAnimation(canvasGraphics, payTableSprite, 0, 1, 64, 130, 0, 0, 0, false);
			}
			break;
		case 2:
			if (redrawMode < 0) {
				redrawSceneWithMob();
				hostSprite.paintFrame(canvasGraphics, 0, 180, 200, 0, 0, 0);
				redrawMode = 0;
			}
			redrawAreaWithMob(0, 36, 125, 178);
			payTableSprite.paintFrame(canvasGraphics, payTableAnimStep + 6, 64, 130, 0, 0, 0);
			payTableAnimStep++;
			// Frames are stepped from 6 onward until the count passes 10 - selection. Selection 3
			// shows frames 6 to 13, which is eight frames.
			if (payTableAnimStep > (10 - animSpeed)) {
				System.out.println(new StringBuffer().append(" payTableSelection Anim ").append(payTableAnimStep)
						.append("..").append(10 - animSpeed).toString());

				phase = 3;
				redrawMode = 0;
			}
			canvasGraphics.setClip(0, 0, 240, 320);
			break;
		case 3:
			if (redrawMode < 0) {
				redrawSceneWithMob();
				hostSprite.paintFrame(canvasGraphics, 0, 180, 200, 0, 0, 0);
				redrawMode = 0;
			}

			if (!animDone) {
				redrawAreaWithMob(0, 36, 125, 178);
				hostSprite.paintFrame(canvasGraphics, 0, 180, 200, 0, 0, 0);
				needsRedraw = true;
				drawAnimation(canvasGraphics, payTableSprite, animSpeed + 0, 2, 64, 130, 0, 0, 0, false);
			} else if (redrawMode == 0) {
				// This is the final highlight frame for the row; row 3 uses frame 45.
				payTableSprite.paintFrame(canvasGraphics, 25 + 10 * (animSpeed - 1), 64, 130, 0, 0, 0);
				drawSoftKeyLabels(131, 128);
				redrawMode = 1;
			}
			handlePayTableStep();
			break;

		case 4:
			// The first two exit steps play band frames 1 and 2, and the slide back out starts on
			// the third.
			exitAnimStep++;
			if (exitAnimStep <= 2) {
				redrawSceneWithMob();
				hostSprite.paintFrame(canvasGraphics, exitAnimStep, 180, 200, 0, 0, 0);
			} else {
				if (redrawMode < 0) {
					redrawSceneWithMob();
					redrawMode = 0;
				} else {
					redrawAreaWithMob(49 + hostSlide, 74, 240, 320);
				}
				// The band slides back 10 px per frame. At 0 the pay table is reset, state 14 is
				// entered and screen 62 is queued.
				if (hostSlide > 0) {
					hostSlide -= 10;
					hostSprite.paintFrame(canvasGraphics, 2, 240 / 2 + hostSlide, 200, 0, 0, 0);
				} else {
					hostSprite.paintFrame(canvasGraphics, 2, 240 / 2, 200, 0, 0, 0);
					hostSlide = 0;
					payTableInitState = 0;
					startTime = System.currentTimeMillis();
					enterState(14);
					hostStage = 4;
					hostLine = 62;
					hostTextDirty = true;
					firstFrame = true;
				}
			}
			break;
		default:
			break;
		}// end switch

		drawHostAnim();
		drawSoftKeyLabels(131, 128);
	}

	public final void handlePayTableKeys() {
		// This acts only on screens 6, 17 and 19. In sub state 3 it starts the exit. In an earlier
		// sub state it skips to sub state 3 with the band already at 60 and redrawMode -1, so the
		// background is repainted once.
		if (phase == 3
				&& (pressedKey == 6 || pressedKey == 17 || pressedKey == 19)) {
			exitAnimStep = 0;
			phase++;
			redrawMode = 1;
			redrawSceneWithMob();
			hostSprite.paintFrame(canvasGraphics, 0, 180, 200, 0, 0, 0);
		} else if (phase < 3
				&& (pressedKey == 6 || pressedKey == 17 || pressedKey == 19)) {
			phase = 3;
			redrawMode = -1;
			hostSlide = 60;
		}
	}

// end method handlePayTableKeys

	/**
	 * Runs on every frame of sub state 3 while the screen waits for handlePayTableKeys to start the exit:
	 * the ladder is drawn again on the next frame.
	 */
	private void handlePayTableStep() {
		needsRedraw = true;
	}

	/**
	 * Sets the prize amount for the current question and returns the pay table row.
	 */
	private int pickPayIndex() {
		// Maps questionNumber to a pay table row from 1 to 10 and sets memberPrize to 1000 per row.
		// Questions 0 to 3 give row 1 and questions 4 and 5 give row 2. Questions 6 to 13 give row
		// questionNumber - 3, so question 9 gives row 6 and 6000. Question 14 or higher gives row
		// 10.
		if (questionNumber < 4) {
			memberPrize = 1000;
			return 1;
		}
		if (questionNumber < 6) {
			memberPrize = 2000;
			return memberPrize / 1000;
		}

		if (questionNumber < 14) {

			memberPrize = 1000 * (questionNumber - 3);
			return memberPrize / 1000;
		}

		memberPrize = 10000;
		return 10;
	}

	public final void resetPayTable() {
		// Clearing this makes the next pay table run pick its row again; memberPrize stays 100
		// until then.
		payTableInitState = 0;
		memberPrize = 100;
	}

	private void drawQuestionState() {

		System.out.println(new StringBuffer().append("question gameSubState: ")
				.append(phase).toString());
		try {
			switch (phase) {
			case 0:
				// Once the countdown is below 10, the result panel in sub state 4 is shown a
				// single time; cashOutOffered keeps it from repeating.
				if (mobLeft < 10 && !cashOutOffered) {
					phase = 4;
					cashOutOffered = true;
					needsRedraw = true;
					break;
				}
				// The background is repainted only below y 66, which leaves the HUD strip above it
				// untouched. The full-screen clip is restored right after.
				canvasGraphics.setClip(0, 66, 240, 320 - 66);
				questionSprite.paintFrame(canvasGraphics, 38, 120, 160, 0, 0, 0);
				canvasGraphics.setClip(0, 0, 240, 320);
				if (fullRedraw) {
					questionSprite.paintFrame(canvasGraphics, 38, 120, 160, 0, 0, 0);
					questionSprite.paintFrame(canvasGraphics, 0, 120, 193, 0, 0, 0);

					for (int i = 0; i < 3; i++) {
						questionSprite.paintFrame(canvasGraphics, 6, 103, 169 + i * 43, 0, 0, 0);
						questionSprite.paintFrame(canvasGraphics, 34 + i, 111, 172 + i * 43, 0, 0, 0);
					}// end for i
					hudSprite.paintFrame(canvasGraphics, 73, 0, 0, 0, 0, 0);

					drawCounterText(mobLeft, 1, 40, 34, 24, 12,
							buttonFont);

					drawQuestion();

					fullRedraw = false;
				}//end if
				// answerEnabled must hold at least answersShown entries.
				for (int k = 0; k < answersShown; k++) {
					if (answerEnabled[k]) {
						drawChoice(k + 1, 5);
					}
				}
				// Frames keep advancing while countOptions() reports more than zero. After that
				// the sub state moves to 1 with a full redraw.
				if (answersAllShown) {
					if (countUnusedHelps() > 0) {
						advanceFrame();
					} else {
						answersAllShown = false;
						phase++;
						fullRedraw = true;
					}
				}
			
				animateSideLights();
				break;
			case 1:
				drawHud();
				animateSideLights();
				if (debugEnabled) {
					drawDebugInfo();
				}
				drawSoftKeyLabels(131, 181);
				break;
			case 2:
				drawQuestionFrame();
				animateSideLights();
				break;
			case 3:
				drawQuestionFrame();
				animateSideLights();
				drawSoftKeyLabels(131, 181);
				break;
			case 4:
				drawFewLeftChoice();
				break;
			default:
				break;
			}

		} catch (Exception e) {
			// Any exception is logged and swallowed, so the failed frame is skipped instead of
			// propagating.
			System.out.println(new StringBuffer().append("--Err --- ").append(e).toString());
			e.printStackTrace();
		}// end catch
	}

// end method

	/**
	 * Draws the wrapped message and the selectable entries of the result panel.
	 */
	private void drawFewLeftChoice() {
		if (mobLeft == 1) {
			helpUsed[0] = true;
		}

		canvasGraphics.setClip(0, 66, 240, 320 - 66);
		questionSprite.paintFrame(canvasGraphics, 38, 120, 160, 0, 0, 0);
		canvasGraphics.setClip(0, 0, 240, 320);

		if (fullRedraw) {
			questionSprite.paintFrame(canvasGraphics, 38, 120, 160, 0, 0, 0);
			hudSprite.paintFrame(canvasGraphics, 73, 0, 0, 0, 0, 0);
			drawCounterText(mobLeft, 1, 40, 34, 24, 12, buttonFont);

			fullRedraw = false;
		}//end if

		// The message and level list are drawn once, and cashOutRedraw must be set again to
		// repaint them.
		if (cashOutRedraw) {

			questionSprite.paintFrame(canvasGraphics, 76, 120, 193, 0, 0, 0);

			drawQuestion();

			infoFont.setPalette(1);
			String[] message = infoFont.wrapText(getString(190), 151);

			int linePos = 191 + lineSpacing;
			for (int i = 0; i < message.length; i++) {
				int xPos = 120 - (infoFont.stringWidth(message[i]) >> 1);
				infoFont.drawString(canvasGraphics, message[i], xPos, linePos);
				linePos += 7 + lineSpacing;
			}//end for i

			// draw level selection
			int i = 0;
			int levelCount = cashOutOptions.length;
			int listTop = linePos + lineSpacing * 6;

			questionSprite.paintFrame(canvasGraphics, 86, 120, 186, 0, 0, 0);

			for (; i < levelCount; i++) {
				String currentlevel = stringTable[cashOutOptions[i]];
				int labelX = 120 - (infoFont.stringWidth(currentlevel) >> 1) - 1;
				int labelY = listTop + i * (7 + lineSpacing);

				// draw highlight if selected
				if (cashOutChoice == i) {
					// i is always below levelCount here, so the highlight frame is 87 + i.
					questionSprite.paintFrame(canvasGraphics, 87 + (i % levelCount), 120, 186,
							0, 0, 0);
				}// end if

				// draw text
				infoFont.drawString(canvasGraphics, currentlevel, labelX, labelY);
			}

			// Palette 1 was used only for this panel, so it is put back to 0 for other text.
			infoFont.setPalette(0);
			cashOutRedraw = false;
		}//end if

		animateSideLights();
		drawSoftKeyLabels(131, 181);
	}

// end drawresult()

	/**
	 * Draws a number centred in the given box, adding the counter offset when enabled.
	 */
	public static final void drawCounterText(final int value, final int valueOffset,
			final int leftRightOffset,
			final int cacaXOffset, final int charWidth,
			final int yOffset,
			final SpriteFont spriteFont)
	{
		int location = value;
		
		// The offset changes only the number shown, not value itself.
		if (helpMenuRedraw)
		{
			location += sideLightFrame;
		}//end if
	
		drawCentered(canvasGraphics,
		new StringBuffer().append(location).append("").toString(),
		valueOffset,leftRightOffset, cacaXOffset,charWidth,yOffset,spriteFont );
	}

//end method drawCounterText

	private void drawMobCountAndTimer() {

		if (mobLeft != 100 && bankTotal != 0) {
			hudSprite.paintFrame(canvasGraphics, 73, 0, 0, 0, 0, 0);
			drawCounterText(mobLeft, 1, 40, 34, 24, 12, buttonFont);

			drawTimer();
		} else {
			hudSprite.paintFrame(canvasGraphics, 73, 0, 0, 0, 0, 0);
			drawCounterText(mobLeft, 1, 40, 34, 24, 12, buttonFont);

			drawTimer();
		}// end else
	}

// end method drawMobCountAndTimer

	/**
	 * Draws the question with the chosen answer (sub state 2) or with the
	 * correct and chosen answers marked (sub state 3).
	 */
	private void drawQuestionFrame() {
		canvasGraphics.setClip(0, 66, 240, 320 - 66);
		questionSprite.paintFrame(canvasGraphics, 38, 120, 160, 0, 0, 0);
		canvasGraphics.setClip(0, 0, 240, 320);

		// Answer rows are 42 px apart starting at y 175, while the indicator column uses 43 px
		// starting at 169.
		if (selectedAnswer != -1 && phase == 2) {
			if (!animDone) {
				if (fullRedraw) {
					questionSprite.paintFrame(canvasGraphics, 38, 120, 160, 0, 0, 0);
					questionSprite.paintFrame(canvasGraphics, 0, 120, 193, 0, 0, 0);

					drawMobCountAndTimer();

					questionSprite.paintFrame(canvasGraphics, 1, 120, 175 + 42 * selectedAnswer,
							0, 0, 0);
					drawQuestion();
					drawAnswerButtons();

					fullRedraw = false;
				}

				drawAnimation(canvasGraphics, questionSprite, 0, 2, 123, 175 + 42 * selectedAnswer - 4, 0, 0, 0, false);

				for (int i = 0; i < 3; i++) {
					questionSprite.paintFrame(canvasGraphics, 6, 103, 169 + i * 43, 0, 0, 0);
					questionSprite.paintFrame(canvasGraphics, 34 + i, 111, 172 + i * 43, 0, 0, 0);
				}//end for i

				if (animDone) {
					fullRedraw = true;
				}
			} else {
				if (fullRedraw) {
					// The answer timer starts once, when the selection animation ends.
					if (!revealReady) {
						revealReady = true;
						startTime = System.currentTimeMillis();
					}
					fullRedraw = false;
					questionSprite.paintFrame(canvasGraphics, 38, 120, 160, 0, 0, 0);
					questionSprite.paintFrame(canvasGraphics, 0, 120, 193, 0, 0, 0);

					drawMobCountAndTimer();
					drawQuestion();
					drawAnswerButtons();
				}
			}
		}

		if (phase == 3) {
			if (!animDone) {
				if (fullRedraw) {
					questionSprite.paintFrame(canvasGraphics, 38, 120, 160, 0, 0, 0);
					questionSprite.paintFrame(canvasGraphics, 0, 120, 193, 0, 0, 0);

					drawMobCountAndTimer();

					drawQuestion();

					if (selectedAnswer == computeAnswer(questionNumber)) {
						questionSprite.paintFrame(canvasGraphics, 3, 120, 175 + 42 * selectedAnswer, 0, 0, 0);
					} else {
						questionSprite.paintFrame(canvasGraphics, 2, 120, 175 + 42 * selectedAnswer, 0, 0, 0);

						questionSprite.paintFrame(canvasGraphics, 3, 120, 175 + 42 * computeAnswer(questionNumber), 0, 0, 0);
					}

					drawAnswerButtons();
					drawChoice(computeAnswer(questionNumber) + 1, 0);
					if (selectedAnswer != computeAnswer(questionNumber)) {
						drawChoice(selectedAnswer + 1, 3);
					}
					fullRedraw = false;
				}

				drawAnimation(canvasGraphics, questionSprite, 1, 3, 123, 175 + 42 * computeAnswer(questionNumber) - 4, 0, 0, 0, false);
				for (int i = 0; i < 3; i++) {
					if (computeAnswer(questionNumber) == i) {
						questionSprite.paintFrame(canvasGraphics, 7, 103, 169 + i * 43, 0, 0, 0);
					} else {
						questionSprite.paintFrame(canvasGraphics, 6, 103, 169 + i * 43, 0, 0, 0);
					}

					questionSprite.paintFrame(canvasGraphics, 34 + i, 111, 172 + i * 43, 0, 0, 0);
				}//end for i

				if (animDone) {
					fullRedraw = true;
					revealDone = true;
				}
				// startTime is reset on every frame of the reveal, so the time counts from the
				// end of the animation.
				startTime = System.currentTimeMillis();
			}//end if
			else {
				if (fullRedraw) {
					questionSprite.paintFrame(canvasGraphics, 38, 120, 160, 0, 0, 0);
					questionSprite.paintFrame(canvasGraphics, 0, 120, 193, 0, 0, 0);

					drawMobCountAndTimer();
					drawQuestion();

					// answeredCorrectly is set only after the reveal animation has finished.
					if (selectedAnswer == computeAnswer(questionNumber)) {
						answeredCorrectly = true;
						questionSprite.paintFrame(canvasGraphics, 3, 120, 175 + 42 * selectedAnswer, 0, 0, 0);
					} else {
						answeredCorrectly = false;
						questionSprite.paintFrame(canvasGraphics, 2, 120, 175 + 42 * selectedAnswer, 0, 0, 0);

						questionSprite.paintFrame(canvasGraphics, 3, 120, 175 + 42 * computeAnswer(questionNumber), 0, 0, 0);
					}//end else

					questionSprite.paintFrame(canvasGraphics, 30, 123, 175 + 42 * computeAnswer(questionNumber) - 4, 0, 0, 0);

					drawChoice(computeAnswer(questionNumber) + 1, 0);
				
					fullRedraw = false;
					drawAnswerButtons();
					if (selectedAnswer != computeAnswer(questionNumber)) {
						drawChoice(selectedAnswer + 1, 3);
					}//end if
				}
			}//end else

			if (revealDone) {
				drawSoftKeyLabels(131, 181);
			}
		}
	}

    private void drawAnswerButtons() {
        for (int i = 0; i < 3; ++i) {
            if (this.computeAnswer(questionNumber) == i && phase == 3) {
                questionSprite.paintFrame(canvasGraphics, 7, 103, 169 + i * 43, 0, 0, 0);
            } else {
                questionSprite.paintFrame(canvasGraphics, 6, 103, 169 + i * 43, 0, 0, 0);
            }
            questionSprite.paintFrame(canvasGraphics, 34 + i, 111, 172 + i * 43, 0, 0, 0);
        }
        for (int i = 0; i < 3; ++i) {
            if (!answerEnabled[i]) continue;
            if (i == selectedAnswer) {
                this.drawChoice(i + 1, 4);
                continue;
            }
            this.drawChoice(i + 1, 5);
        }
    }

    private void drawHud() {
        questionSprite.paintFrame(canvasGraphics, 38, 120, 160, 0, 0, 0);
        if (blinkLocked || hintActive) {
            this.animateHelpReturn();
        }
        if (questionRedraw) {
            questionSprite.paintFrame(canvasGraphics, 38, 120, 160, 0, 0, 0);
            questionSprite.paintFrame(canvasGraphics, 0, 120, 193, 0, 0, 0);
            this.drawOptions();
            questionRedraw = false;
        }
        if (mobLeft != 100 && bankTotal != 0) {
            if (!animDone) {
                questionSprite.paintFrame(canvasGraphics, 38, 120, 160, 0, 0, 0);
                hudSprite.paintFrame(canvasGraphics, 73, 0, 0, 0, 0, 0);
                GameCanvas.drawCounterText(mobLeft, 1, 40, 34, 24, 12, buttonFont);
                GameCanvas.drawAnimation(canvasGraphics, hudSprite, 11, screenState, 51, 10, 0, 0, 0, false);
                canvasGraphics.setClip(0, 0, 240, 320);
                this.drawOptions();
                if (animDone && secondsLeft == 25L) {
                    clockStartMillis = System.currentTimeMillis();
                    pausedSeconds = 0L;
                }
            } else {
                if (fullRedraw) {
                    fullRedraw = false;
                    canvasGraphics.setClip(0, 0, 240, 320);
                    this.drawOptions();
                }
                hudSprite.paintFrame(canvasGraphics, 73, 0, 0, 0, 0, 0);
                GameCanvas.drawCounterText(mobLeft, 1, 40, 34, 24, 12, buttonFont);
                this.drawTimer();
            }
        } else {
            hudSprite.paintFrame(canvasGraphics, 73, 0, 0, 0, 0, 0);
            GameCanvas.drawCounterText(mobLeft, 1, 40, 34, 24, 12, buttonFont);
            this.drawOptions();
            if (!animDone) {
                GameCanvas.drawAnimation(canvasGraphics, hudSprite, 12, screenState, 103, 10, 0, 0, 0, false);
                if (animDone && secondsLeft == 25L) {
                    clockStartMillis = System.currentTimeMillis();
                    pausedSeconds = 0L;
                }
            } else {
                this.drawTimer();
            }
        }
        if (movePending) {
            this.moveAnswerCursor(moveDirection);
            movePending = false;
            moveDirection = -1;
        }
        GameCanvas.drawSoftKeyLabels(131, 181);
        // Blinking translucent border while the last seconds run out
        if (secondsLeft <= 5L) {
            if (frameCounter > blinkLimit) {
                for (int i = 0; i < 1360; ++i) {
                    GameCanvas.borderTintPixels[i] = 2018581409;
                }
                for (int i = 0; i < 13; ++i) {
                    drawRGBOnScreen(GameCanvas.borderTintPixels, 20, i * 20, 0, 20, 68);
                }
                for (int i = 1; i < 5; ++i) {
                    drawRGBOnScreen(GameCanvas.borderTintPixels, 20, 0, i * 68, 20, 68);
                    drawRGBOnScreen(GameCanvas.borderTintPixels, 20, 220, i * 68, 20, 68);
                }
            } else {
                for (int i = 0; i < 1360; ++i) {
                    GameCanvas.borderTintPixels[i] = 2023824155;
                }
                for (int i = 0; i < 13; ++i) {
                    drawRGBOnScreen(GameCanvas.borderTintPixels, 20, i * 20, 0, 20, 68);
                }
                for (int i = 1; i < 5; ++i) {
                    drawRGBOnScreen(GameCanvas.borderTintPixels, 20, 0, i * 68, 20, 68);
                    drawRGBOnScreen(GameCanvas.borderTintPixels, 20, 220, i * 68, 20, 68);
                }
            }
        }
    }

    private void updateTimer() {
        clockSeconds = this.getElapsedSeconds();
        if (extraTimeAdded) {
            if (25L - (clockSeconds - extraTimeSeconds) > 5L) {
                --extraTimeSeconds;
            }
            extraTimeAdded = false;
        }
        secondsLeft = 25L - (clockSeconds - extraTimeSeconds);
        if (secondsLeft < 0L) {
            secondsLeft = 0L;
        }
        if (secondsLeft <= 0L) {
            startTime = System.currentTimeMillis();
            answerLocked = true;
            phase = 3;
            fullRedraw = true;
            highlightChanged = true;
            animDone = false;
            selectedAnswer = this.computeAnswer(questionNumber);
            answerEnabled[this.computeAnswer(questionNumber)] = false;
            needsRedraw = true;
            pendingSound = 13;
            soundLoopCount = 1;
        }
    }

    private void moveAnswerCursor(int option) {
        int next = 0;
        switch (option) {
            case 0: {
                if ((next = selectedAnswer - 1) < 0) {
                    next = 2;
                }
                while (!answerEnabled[next]) {
                    if (--next >= 0) continue;
                    next = 2;
                }
                break;
            }
            case 1: {
                for (next = (selectedAnswer + 1) % 3; !answerEnabled[next]; next = (next + 1) % 3) {
                }
                break;
            }
            default: {
                break;
            }
        }
        questionSprite.paintFrame(canvasGraphics, 37, 120, 175 + 42 * selectedAnswer, 0, 0, 0);
        questionSprite.paintFrame(canvasGraphics, 6, 103, 169 + selectedAnswer * 43, 0, 0, 0);
        questionSprite.paintFrame(canvasGraphics, 34 + selectedAnswer, 111, 172 + selectedAnswer * 43, 0, 0, 0);
        this.drawChoice(selectedAnswer + 1, 5);
        selectedAnswer = next;
        questionSprite.paintFrame(canvasGraphics, 1, 120, 175 + 42 * selectedAnswer, 0, 0, 0);
        questionSprite.paintFrame(canvasGraphics, 7, 103, 169 + selectedAnswer * 43, 0, 0, 0);
        questionSprite.paintFrame(canvasGraphics, 34 + selectedAnswer, 111, 172 + selectedAnswer * 43, 0, 0, 0);
        this.drawChoice(selectedAnswer + 1, 4);
    }

    private void drawOptions() {
        if (selectedAnswer != -1) {
            questionSprite.paintFrame(canvasGraphics, 1, 120, 175 + 42 * selectedAnswer, 0, 0, 0);
        }
        int i = 0;
        while (i < 3) {
            questionSprite.paintFrame(canvasGraphics, 6, 103, 169 + i * 43, 0, 0, 0);
            if (selectedAnswer != -1 && selectedAnswer == i) {
                questionSprite.paintFrame(canvasGraphics, 7, 103, 169 + i * 43, 0, 0, 0);
            }
            questionSprite.paintFrame(canvasGraphics, 34 + i, 111, 172 + i * 43, 0, 0, 0);
            ++i;
        }
        i = 0;
        while (i < helpUsed.length) {
            if (helpUsed[i]) {
                ++i;
                continue;
            }
            if (!this.isHelpLimitReached()) {
                GameCanvas.infoFont.setPalette(1);
                GameCanvas.drawEntry(canvasGraphics, 152, 302, GameCanvas.infoFont);
                GameCanvas.infoFont.setPalette(0);
            }
            break;
        }
        if (questionRedraw) {
            this.drawQuestion();
        }
        for (int slot = 0; slot < 3; ++slot) {
            if (!answerEnabled[slot]) continue;
            if (slot == selectedAnswer) {
                this.drawChoice(slot + 1, 4);
                continue;
            }
            this.drawChoice(slot + 1, 5);
        }
    }

    private String[] wrapQuestionLines(int width) {
        String s = "";
        if (questionNumber < easyQuestionCount + 1) {
            s = easyQuestionText[questionNumber - 1];
        } else if (questionNumber < easyQuestionCount + mediumQuestionCount + 1) {
            s = mediumQuestionText[questionNumber - easyQuestionCount - 1];
        } else if (questionNumber < easyQuestionCount + mediumQuestionCount + hardQuestionCount + 1) {
            s = hardQuestionText[questionNumber - easyQuestionCount - mediumQuestionCount - 1];
        } else if (questionNumber > easyQuestionCount + mediumQuestionCount + hardQuestionCount) {
            questionNumber = 1;
            s = easyQuestionText[questionNumber - 1];
        }
        if (!answersShuffled) {
            answersShuffled = true;
            this.shuffleAnswers(questionNumber);
        }
        return GameCanvas.infoFont.wrapText(s, width);
    }

    // Picks a random answer order; slot 3 of the mapping keeps where the correct answer ended up
    private void shuffleAnswers(int question) {
        int permIndex = GameCanvas.randomBelow(this.answerPermutations.length);
        int answerIndex = this.getAnswerIndex(question);
        for (int j = 0; j < this.answerPermutations[0].length; ++j) {
            answerMapping[j] = this.answerPermutations[permIndex][j];
            if (answerMapping[j] != answerIndex) continue;
            answerMapping[3] = (byte)j;
        }
    }

    private String[] wrapAnswerLines(int question, int answer, int width) {
        String s;
        int n = question;
        if (n < easyQuestionCount + 1) {
            s = easyAnswers[(question - 1) * 4 + answerMapping[answer - 1]];
        } else if (questionNumber < easyQuestionCount + mediumQuestionCount + 1) {
            int n2 = question - easyQuestionCount - 1;
            s = mediumAnswers[n2 * 4 + answerMapping[answer - 1]];
        } else {
            int n2 = question - easyQuestionCount - mediumQuestionCount - 1;
            s = hardAnswers[n2 * 4 + answerMapping[answer - 1]];
        }
        return GameCanvas.infoFont.wrapText(s, width);
    }

    public final int computeAnswer(int question) {
        return answerMapping[3];
    }

    // The fourth entry of each answer group names the correct answer ("1", "2", otherwise the third)
    public final int getAnswerIndex(int question) {
        String s;
        int n = question;
        if (n < easyQuestionCount + 1) {
            s = easyAnswers[question * 4 - 1];
        } else if (question < easyQuestionCount + mediumQuestionCount + 1) {
            int n2 = question - easyQuestionCount;
            s = mediumAnswers[n2 * 4 - 1];
        } else {
            int n2 = question - easyQuestionCount - mediumQuestionCount;
            s = hardAnswers[n2 * 4 - 1];
        }
        if (s.equals("1")) {
            return 0;
        }
        if (s.equals("2")) {
            return 1;
        }
        return 2;
    }

    private void handleQuestionKeys() {
        if (selectedAnswer == -1 && !answerLocked) {
            for (int i = 0; i < answerEnabled.length; ++i) {
                if (!answerEnabled[i]) continue;
                selectedAnswer = i;
                break;
            }
        } else {
            switch (pressedKey) {
                case 6:
                case 17:
                case 19: {
                    if (phase == 1 && !answerLocked && (screenState == 21 && animDone || screenState == 38)) {
                        answerLocked = true;
                        revealReady = false;
                        ++phase;
                        highlightChanged = true;
                        fullRedraw = true;
                        animDone = false;
                        startTime = System.currentTimeMillis();
                        GameCanvas.stopCurrentTrack();
                    }
                    if (phase == 3 && answerLocked && animDone && !revealDone) {
                        this.finishQuestion();
                        revealReady = true;
                    }
                    if (revealDone) {
                        this.finishQuestion();
                        revealReady = true;
                        revealDone = false;
                    }
                    if (phase == 4) {
                        if (cashOutChoice == 0) {
                            phase = 0;
                            fullRedraw = true;
                            startTime = System.currentTimeMillis();
                            break;
                        }
                        this.enterState(14);
                        hostStage = 11;
                        startTime = System.currentTimeMillis();
                        firstFrame = true;
                        hostTextDirty = true;
                        hostLine = this.lineForMobSize(mobLeft, 76);
                    }
                    break;
                }
                case 9:
                case 14: {
                    if (phase == 4) {
                        ++cashOutChoice;
                        if (cashOutChoice > cashOutOptions.length - 1) {
                            cashOutChoice = 0;
                        }
                        cashOutRedraw = true;
                    }
                    if (screenState == 21 && phase == 1 && !answerLocked && animDone) {
                        movePending = true;
                        moveDirection = 1;
                    }
                    if (screenState != 38 || answerLocked) break;
                    movePending = true;
                    moveDirection = 1;
                    break;
                }
                case 11: {
                    if (phase == 1 && !answerLocked && (screenState == 21 && animDone || screenState == 38)) {
                        for (int i = 0; i < helpUsed.length; ++i) {
                            if (helpUsed[i]) continue;
                            if (!this.isHelpLimitReached()) {
                                helpMenuOpened = true;
                                helpMenuRedraw = true;
                                this.enterState(31);
                                cursorIndex = 3;
                                clockStoppedAt = clockSeconds;
                                pollAnswerChosen = false;
                                pendingSound = 1;
                                soundLoopCount = -1;
                                if (secondsLeft < 6L) {
                                    extraTimeAdded = true;
                                    extraTimeSeconds += 6L - secondsLeft;
                                    System.out.println(new StringBuffer().append("extraAddedTime : ").append(extraTimeSeconds).toString());
                                }
                            }
                            break;
                        }
                    }
                    break;
                }
                case 3:
                case 13: {
                    if (phase == 4) {
                        --cashOutChoice;
                        if (cashOutChoice < 0) {
                            cashOutChoice = cashOutOptions.length - 1;
                        }
                        cashOutRedraw = true;
                    }
                    if (screenState == 21 && phase == 1 && !answerLocked && animDone) {
                        movePending = true;
                        moveDirection = 0;
                    }
                    if (screenState != 38 || answerLocked) break;
                    movePending = true;
                    moveDirection = 0;
                    break;
                }
            }
        }
        needsRedraw = true;
    }

    private void finishQuestion() {
        if (askTwoActive) {
            this.finishAskTwo();
        }
        hintActive = false;
        blinkLocked = false;
        if (secondsLeft <= 0L) {
            this.resetAnswerState();
            hostStage = 12;
            this.enterState(14);
            if (questionNumber == 1) {
                hostLine = 101;
            } else {
                hostLine = GameCanvas.randomRange(102, 104);
            }
            hostTextDirty = true;
            firstFrame = true;
            pendingSound = 0;
            soundLoopCount = 1;
            return;
        }
        if (selectedAnswer != -1 && selectedAnswer == this.computeAnswer(questionNumber)) {
            this.resetAnswerState();
            ++bonusCount2;
            ++questionNumber;
            hostStage = 6;
            this.enterState(14);
            hostLine = 69;
            hostTextDirty = true;
            firstFrame = true;
            pendingSound = 15;
            soundLoopCount = 1;
        } else {
            this.resetAnswerState();
            hostStage = 12;
            this.enterState(14);
            hostLine = this.lineForMobSize(mobLeft, 83);
            hostTextDirty = true;
            firstFrame = true;
            pendingSound = 0;
            soundLoopCount = 1;
        }
    }

    private void resetAnswerState() {
        selectedAnswer = -1;
        for (int i = 0; i < answerEnabled.length; ++i) {
            answerEnabled[i] = true;
        }
        answerLocked = false;
        answersShown = 0;
        revealReady = false;
        answersShuffled = false;
        candidatesPicked = false;
        cashOutRedraw = true;
    }

    private void drawChoice(int slot, int state) {
        lineSpacing = 4;
        if (!isFailed) {
            for (int row = 0; row < 3; ++row) {
                String[] ss = this.wrapAnswerLines(questionNumber, row + 1, 80);
                for (int line = 0; line < ss.length; ++line) {
                    if (GameCanvas.infoFont.stringWidth(ss[line]) < 70) continue;
                    longAnswers = true;
                    break;
                }
                if (!longAnswers) continue;
                break;
            }
            isFailed = true;
        }
        GameCanvas.infoFont.setPalette(state);
        this.drawTextBlock(canvasGraphics, this.wrapAnswerLines(questionNumber, slot, 151), 46, 182 + 43 * (slot - 1), 151, 35, GameCanvas.infoFont);
        GameCanvas.infoFont.setPalette(0);
        lineSpacing = 4;
    }

    private void drawQuestion() {
        lineSpacing = 4;
        String[] ss = this.wrapQuestionLines(151);
        if (ss[ss.length - 1].endsWith("?")) {
            String s = ss[ss.length - 1].substring(0, ss[ss.length - 1].length() - 1);
            ss[ss.length - 1] = new StringBuffer().append(s).append(" ?").toString();
        }
        GameCanvas.drawLinesInBox(ss, 46, 78, 151, 94, 11, lineSpacing, infoFont, false);
        lineSpacing = 4;
    }

    private void drawDebugInfo() {
        canvasGraphics.setColor(0);
        canvasGraphics.fillRect(220, 0, 20, 20);
        canvasGraphics.fillRect(180, 0, 30, 20);
        canvasGraphics.setColor(0xFFFFFF);
        switch (this.computeAnswer(questionNumber)) {
            case 0: {
                canvasGraphics.drawString("A", 225, 2, 0);
                break;
            }
            case 1: {
                canvasGraphics.drawString("B", 225, 2, 0);
                break;
            }
            case 2: {
                canvasGraphics.drawString("C", 225, 2, 0);
            }
        }
        canvasGraphics.drawString(new StringBuffer().append("Q:").append(questionNumber).toString(), 182, 2, 0);
    }

    private void animateSideLights() {
        questionSprite.paintFrame(canvasGraphics, 2, sideLightFrame, 0, 190, 0, 0, 0);
        questionSprite.paintFrame(canvasGraphics, 2, sideLightFrame, 221, 190, 0, 0, 0);
        ++sideLightFrame;
        if (sideLightFrame >= questionSprite.getFrameCount(2)) {
            sideLightFrame = 0;
        }
    }

    private void advanceFrame() {
        ++exitAnimStep;
        if (exitAnimStep < questionSprite.getFrameCount(4)) {
            questionSprite.paintFrame(canvasGraphics, 4, exitAnimStep, 120, 193, 0, 0, 0);
        } else {
            exitAnimStep = 0;
            answersAllShown = false;
            ++phase;
            needsRedraw = true;
            fullRedraw = true;
            questionRedraw = true;
        }
    }

    private void animateHelpReturn() {
        if (helpReturnFrame < questionSprite.getFrameCount(5)) {
            questionSprite.paintFrame(canvasGraphics, 5, helpReturnFrame, 120, -48, 0, 0, 0);
            ++helpReturnFrame;
        } else {
            questionSprite.paintFrame(canvasGraphics, 5, 0, 120, -48, 0, 0, 0);
        }
    }

    private void drawText(String text, int x, int y, int width, int height, int spacing, SpriteFont font) {
        GameCanvas.drawCentered(canvasGraphics, text, x, y, width, height, spacing, font);
    }

    public final void drawTimer() {
        if ((screenState == 21 || screenState == 38) && phase == 1 && !justShown) {
            this.updateTimer();
        }
        if (mobLeft != 100 && bankTotal != 0) {
            hudSprite.paintFrame(canvasGraphics, 98, 51, 10, 0, 0, 0);
            if (secondsLeft <= 5L) {
                buttonFont.setPalette(1);
            }
            GameCanvas.drawLabel(new StringBuffer().append(bankTotal).append("").toString(), 55, 12, 96, 20, 14, buttonFont);
            if (secondsLeft <= 5L && secondsLeft > 0L) {
                blinkLimit = 5 - (5 - (int)secondsLeft);
                if (phase == 2 || phase == 3) {
                    frameCounter = 0;
                }
                if (frameCounter++ < blinkLimit) {
                    this.drawText(new StringBuffer().append(secondsLeft).append("").toString(), 157, 16, 30, 27, 14, buttonFont);
                } else if (frameCounter > 2 * blinkLimit) {
                    frameCounter = 0;
                }
            } else {
                this.drawText(new StringBuffer().append(secondsLeft).append("").toString(), 157, 16, 30, 27, 14, buttonFont);
            }
            buttonFont.setPalette(0);
        } else {
            hudSprite.paintFrame(canvasGraphics, 103, 103, 10, 0, 0, 0);
            if (secondsLeft <= 5L) {
                buttonFont.setPalette(1);
            }
            if (secondsLeft <= 5L && secondsLeft > 0L) {
                blinkLimit = 5 - (5 - (int)secondsLeft);
                if (phase == 2 || phase == 3) {
                    frameCounter = 0;
                }
                if (frameCounter++ < blinkLimit) {
                    this.drawText(new StringBuffer().append(secondsLeft).append("").toString(), 108, 16, 30, 27, 14, buttonFont);
                } else if (frameCounter > 2 * blinkLimit) {
                    frameCounter = 0;
                }
                buttonFont.setPalette(0);
            } else {
                this.drawText(new StringBuffer().append(secondsLeft).append("").toString(), 108, 16, 30, 27, 14, buttonFont);
            }
            buttonFont.setPalette(0);
        }
    }

    public final void addPausedTime() {
        nowSeconds = this.getElapsedSeconds();
        pausedSeconds = pausedSeconds + nowSeconds - clockStoppedAt;
        if (pausedSeconds < 0L) {
            pausedSeconds = 0L;
        }
    }

	/**
	 * Drives the per-phase drawing. phaseRedraw marks the first frame of a phase, which gets a full
	 * redraw. Later frames repaint only the regions that change.
	 */
	private void drawEliminations() {
        switch (phase) {
        case 0:
            if (phaseRedraw) {
                redrawScene();
                drawSlotsUpTo(-1);
                phaseRedraw = false;
            } else {
                // After the first frame, only the bottom 53-pixel strip is repainted.
                redrawSceneArea(0, 267, 240, 53);
            }
            drawAnimation(canvasGraphics, hudSprite, 2, screenState, 120, 273, 0, 0, 0, false);
            if (animDone) {
                hudSprite.paintFrame(canvasGraphics, 36 - 2, 120, 273, 0, 0, 0);
                hudSprite.paintFrame(canvasGraphics, 0, 34, 279, 0, 0, 0);
                hudSprite.paintFrame(canvasGraphics, 58 - 1, 120, 277, 0, 0, 0);
                phase = 1;
                phaseRedraw = true;
            }
			canvasGraphics.setClip(0, 0, 240, 320);
            break;

        case 1:
            if (phaseRedraw) {
                redrawScene();
                drawSlotsUpTo(-1);
                hudSprite.paintFrame(canvasGraphics, 36 - 2, 120, 273, 0, 0, 0);
                hudSprite.paintFrame(canvasGraphics, 0, 34, 279, 0, 0, 0);
                hudSprite.paintFrame(canvasGraphics, 58 - 1, 120, 277, 0, 0, 0);
                phaseRedraw = false;
            } else {
                drawWaves();
            }

            drawAnimation(canvasGraphics, hudSprite, 4, 1, 99, 209, 0, 0, 0, false);
            if (animDone) {
                // With no steps to reveal, goes straight to the result phase.
                if (fallenTotal <= 0) {
                    phase = 4;
                    phaseRedraw = true;
                    break;
                }
                phase = 2;
                phaseRedraw = false;
            }
            break;

        case 2:
			canvasGraphics.setClip(0, 0, 240, 320);
            if (phaseRedraw) {
                redrawScene();
                drawNewlyOutSlots(fallenShown);
                phaseRedraw = false;
            } else {
				canvasGraphics.setClip(0, 202, 240, 118);
            }

            drawSlotsUpTo(fallenShown);
            drawWaves();
            drawAnimation(canvasGraphics, hudSprite, 1, screenState, 120, 273, 0, 0, 0, true);
            if (wrongMobPicked) {
                hudSprite.paintFrame(canvasGraphics, 0, 34, 279, 0, 0, 0);
                hudSprite.paintFrame(canvasGraphics, 57, 120, 277, 0, 0, 0);
                hudSprite.paintFrame(canvasGraphics, 73, 99, 209, 0, 0, 0);
                // mobBeforePick - fallenShown is how many of this round's candidates are still
                // unrevealed.
                String t = new StringBuffer().append("").append(mobBeforePick - fallenShown).toString();
                int textWidth = buttonFont.stringWidth(t);
                buttonFont.drawString(canvasGraphics, t, 120 - (textWidth >> 1), 253);

                drawCentered(canvasGraphics, (new StringBuffer()).append(fallenShown).append("").toString(), 78, 275, 30, 23, 14, numberFont);
                // Running total shown during the reveal: bankTotal plus memberPrize for each slot
                // shown so far. It is added to bankTotal only when phase 4 accepts a key.
                drawLabel((new StringBuffer()).append(bankTotal + fallenShown * memberPrize).append("").toString(), 122, 279, 110, 20, 14, buttonFont);

                if (fallenShown >= fallenTotal) {
                    phase = 4;
                    phaseRedraw = true;
                }
            } else {
                redrawScene();
                drawSlotsUpTo(-1);
                handleEliminationKeys();
            }
			canvasGraphics.setClip(0, 0, 240, 320);
            break;

        case 3:
        case 4:
			canvasGraphics.setClip(0, 0, 240, 320);
            if (phaseRedraw) {
                redrawScene();
                drawNewlyOutSlots(fallenShown);
                newlyEliminated = 0;
                // Recounts the state-2 slots once per entry into the phase. Later frames reuse
                // newlyEliminated.
                for (int i = 0; i < slotStates.length; i++) {
                    if (slotStates[i] == 2) {
                        newlyEliminated++;
                    }
                }
                System.out.println((new StringBuffer()).append("finished calculationg").append(newlyEliminated).toString());
                phaseRedraw = false;
                hudSprite.paintFrame(canvasGraphics, 73, 99, 209, 0, 0, 0);
                String power = (new StringBuffer()).append("").append(mobBeforePick - fallenShown).toString();
                int powerWidth = buttonFont.stringWidth(power);
                buttonFont.drawString(canvasGraphics, power, 120 - (powerWidth >> 1), 253);
            } else {
                drawWaves();
				canvasGraphics.setClip(0, 267, 240, 53);
            }
            drawAnimation(canvasGraphics, hudSprite, 1, screenState, 120, 273, 0, 0, 0 ,true);
            hudSprite.paintFrame(canvasGraphics, 0, 34, 279, 0, 0, 0);
            hudSprite.paintFrame(canvasGraphics, 57, 120, 277, 0, 0, 0);

            drawCentered(canvasGraphics, new StringBuffer().append(newlyEliminated).append("").toString(), 78, 275, 30, 23, 14, numberFont);
            if (mobLeft == 0) {
                drawLabel("1000000", 122, 279, 110, 20, 14, buttonFont);
            } else {
                drawLabel((new StringBuffer()).append(bankTotal + newlyEliminated * memberPrize).append("").toString(), 122, 279, 110, 20, 14, buttonFont);

            }
            drawSoftKeyLabels(131, 128);
			canvasGraphics.setClip(0, 0, 240, 320);
            break;

        case 5:
            // The first four frames shift sprite frame 73 back one step per frame.
            if (++counterCloseStep < 5) {
                redrawScene();
                drawSlotsMode(2);
                hudSprite.paintFrame(canvasGraphics, 73 - counterCloseStep, 99, 209, 0, 0, 0);
                drawRoundStats();
                break;
            }

            // The arrow slides from hostSlide (240 on entry) by 10 per frame and reaches 120 after
            // 12 frames. It then sets phaseRedraw so the summary is drawn once.
            if (hostSlide > 120) {
                redrawScene();
                drawSlotsMode(2);
                hostSprite.paintFrame(canvasGraphics, 2, hostSlide, 200, 0, 0, 0);
                hostSlide -= 10;
                drawRoundStats();

                if (hostSlide <= 120) {
                    phaseRedraw = true;
                }
                break;
            }

            if (phaseRedraw) {
                redrawScene();
                hostSprite.paintFrame(canvasGraphics, 2, 120, 200, 0, 0, 0);
                drawSlotsMode(2);
                phaseRedraw = false;
                hostIdlePending = true;
				hostAnimMode = 1;
                drawHostAnim();
                drawPanel(canvasGraphics, 11, 10, 240 - 24, 66 - 6, 0xffffff);
                String[] lines = wrapFont.wrapText(getString(99), 240 - 24);
                drawTextBlock(canvasGraphics, lines, 11, 10, 240 - 24, 66 - 6, infoFont);
                drawRoundStats();
                drawSoftKeyLabels(131, 128);
            } else {
                drawHostAnim();
            }

            // Redraws the dialog every frame until dialogDone is set or lastPageShown is true.
            if (!dialogDone && !lastPageShown) {
                drawPanel(canvasGraphics, 11, 10, 240 - 24, 66 - 6, 0xffffff);
                String lines[] = infoFont.wrapText(getString(99), 210);
                drawTextBlock(canvasGraphics, lines, 11, 10, 240 - 24, 66 - 6, infoFont);
            }
            break;

        case 6:
            if (phaseRedraw) {
                redrawScene();
                drawSlotsMode(2);
                hostSprite.paintFrame(canvasGraphics, 2, 120, 200, 0, 0, 0);
                phaseRedraw = false;
				hostAnimMode = 1;
                drawHostAnim();
                drawPanel(canvasGraphics, 11, 10, 240 - 24, 66 - 6, 0xffffff);
                String lines[] = wrapFont.wrapText(getString(100), 240 - 24);
                drawTextBlock(canvasGraphics, lines, 11, 10, 240 - 24, 66 - 6, infoFont);
                drawSoftKeyLabels(131, 128);
            } else {
                drawHostAnim();
            }
            if (!dialogDone && !lastPageShown) {
                drawPanel(canvasGraphics, 11, 10, 240 - 24, 66 - 6, 0xffffff);
                String[] lines = wrapFont.wrapText(getString(100), 210);
                drawTextBlock(canvasGraphics, lines, 11, 10, 240 - 24, 66 - 6, infoFont);
            }
            break;

        default:
            break;
        }

        // Soft keys are drawn on every phase, and the clip is restored to full screen so the next
        // frame starts unclipped.
        drawSoftKeyLabels(131, 128);
		canvasGraphics.setClip(0, 0, 240, 320);
    }

	private void drawRoundStats() {
			hudSprite.paintFrame(canvasGraphics, 34, 120, 273, 0, 0, 0);
			hudSprite.paintFrame(canvasGraphics, 0, 34, 279, 0, 0, 0);
			hudSprite.paintFrame(canvasGraphics, 58 - 1, 120, 277, 0, 0, 0);
			drawCentered(canvasGraphics, (new StringBuffer()).append(newlyEliminated).append("").toString(), 78, 275, 30, 23, 14, numberFont);
			drawLabel((new StringBuffer()).append(bankTotal).append("").toString(), 122, 279, 110, 20, 14, buttonFont);
	}

	/**
	 * Slot states are 0 for untouched, 2 for marked this round and 1 for marked in an earlier
	 * round. The array is allocated once at 100 entries and reused afterwards.
	 */
	private static void clearSlots() {
        if (slotStates == null) {
            slotStates = new int[100];
        }
        for (int i = 0; i < slotStates.length; i++) {
            slotStates[i] = 0;
        }
    }

    /**
     * Marks from the finished round become permanent (2 to 1). Round counters restart, and pollList
     * and the poll's flag are dropped.
     */
    private void resetRound() {
        if (slotStates != null) {
            for (int i = 0; i < slotStates.length; i++) {
                if (slotStates[i] == 2) {
                    slotStates[i] = 1;
                }
            }
        }
        fallenShown = 0;
        nextFallIndex = 0;
        fallenTotal = 0;
        wrongMobPicked = false;
        pollList = null;
        pollAnswerChosen = false;
    }

    private void resetMob() {
        clearSlots();
        eliminationReady = false;
        // One answer per slot, matching the 100 entries clearSlots allocates on first use.
        mobLeft = 100;
        bankTotal = 0;
        startFlag = true;
        phaseRedraw = true;
        wrongMobPicked = false;
        helpMenuOpened = false;
        resetRound();
    }

    /**
     * Returns how many slots to mark this round, chosen by band from the number of slots not in
     * state 1. That number is also stored in mobBeforePick. The result is clamped so it never exceeds
     * that number.
     */
    private int pickEliminationCount() {
        int zombieRemaining = 0;
        int m_slotWillBePopped;
        for (int i = 0; i < slotStates.length; i++) {
            if (slotStates[i] == 1) {
                zombieRemaining++;
            }
        }
        int mobRemaining;
        mobBeforePick = mobRemaining = slotStates.length - zombieRemaining;
        m_slotWillBePopped = 0;
        randomBelow(100);
        System.out.println((new StringBuffer()).append("mobRemaining : ").append(mobRemaining).toString());

        if (mobRemaining > 90) {
            int random;
            random = questionNumber > 3 ? 12 : pickValue(0, 12);

            System.out.println(new StringBuffer().append("Random : ").append(random).toString());
            if (random > 5) {
                m_slotWillBePopped = pickValue(2, 7);
            } else {
                m_slotWillBePopped = pickValue(4, 7);
            }
        } else if (mobRemaining > 50) {
            int random;
            if (questionNumber > 6) {
                random = questionNumber > 10 ? 0 : pickValue(0, 14);
            } else {
                random = pickValue(3, 14);
            }

            System.out.println((new StringBuffer()).append("Random : ").append(random).toString());
            if(random >= 8) {
                m_slotWillBePopped = pickValue(4, 12);
            } else if(random >= 3) {
                m_slotWillBePopped = pickValue(10, 16);
            } else if(!bigDropUsed) {
                // The larger pick in this band happens once per bigDropUsed flag. After it, the band
                // falls back to the smaller range.
                m_slotWillBePopped = pickValue(20, 24);
                bigDropUsed = true;
            } else {
                m_slotWillBePopped = pickValue(14, 16);
            }
        } else if (mobRemaining > 20) {
            int random;
            random = questionNumber > 11 ? 0 : pickValue(0, 14);

            System.out.println((new StringBuffer()).append("Random : ").append(random).toString());
            if(random >= 8) {
                m_slotWillBePopped = pickValue(5, 9);
            } else if(random >= 3) {
                m_slotWillBePopped = pickValue(7, 10);
            } else if(!bigDropUsed) {
                m_slotWillBePopped = pickValue(18, 19);
                bigDropUsed = true;
            } else {
                m_slotWillBePopped = pickValue(8, 14);
            }
        } else if (mobRemaining > 3) {
            int random;
            random = questionNumber > 13 ? 0 : pickValue(0, 10);

            System.out.println((new StringBuffer()).append("Random : ").append(random).toString());
            if (random >= 6) {
                m_slotWillBePopped = pickValue(3, 5);
            } else if(random >= 0) {
                m_slotWillBePopped = pickValue(5, 7);
            }
            // If the pick would leave fewer than 3 slots, it is replaced by 2 or 3.
            if (mobRemaining - m_slotWillBePopped < 3) {
                m_slotWillBePopped = pickValue(0, 10) >= 5 ? 3 : 2;
            }
        } else if (mobRemaining > 1) {
            m_slotWillBePopped = pickValue(0, 10) >= 5 ? 2 : 1;
            if(hostStage == 13) {
                if(mobRemaining - m_slotWillBePopped == 0) {
                    m_slotWillBePopped = 0;
                }
            }
        } else {
            m_slotWillBePopped = pickValue(0, 10) >= 5 ? 0 : 1;
            // hitCount only grows, so from the third call in this last band the pick is forced to
            // 1.
            if(++hitCount > 2 || questionNumber > 14) {
                m_slotWillBePopped = 1;
            }
            if(helpMenuOpened && selectedAnswer != computeAnswer(questionNumber)) {
                m_slotWillBePopped = 0;
            }
            if(hostStage ==13) {
                m_slotWillBePopped = 0;
            }
        }
        if (mobRemaining < Math.abs(m_slotWillBePopped)) {
            m_slotWillBePopped = mobRemaining;
        }
        // Cleared on every call, so helpMenuOpened only influences the pick made right after it was set.
        helpMenuOpened = false;
        System.out.println((new StringBuffer()).append("Get Wrong ------1----:").append(Math.abs(m_slotWillBePopped)).toString());
        // In screenState 33, pollVotes becomes the slot count left after this pick when selectedAnswer
        // matches computeAnswer(questionNumber). Otherwise it is redrawn from a range up to half the
        // pick, and left unchanged when the pick is 0.
        if(screenState == 33) {
            if(selectedAnswer == computeAnswer(questionNumber)) {
                pollVotes = (slotStates.length - zombieRemaining) - Math.abs(m_slotWillBePopped);
            } else {
                if(m_slotWillBePopped != 0) {
                    pollVotes = pickValue(1, Math.abs(m_slotWillBePopped) / 2);
                    System.out.println((new StringBuffer()).append("m_totalMobPolled : ").append(pollVotes).toString());
                }
            }
        }
        return Math.abs(m_slotWillBePopped);
    }

	/**
	 * With exp == -1, or in screenState 32, every slot is drawn idle or dead. Otherwise only the
	 * state-2 slot whose order among state-2 slots equals nextFallIndex is drawn as hit, and
	 * nextFallIndex then advances to the number of state-2 slots counted, capped at exp. With
	 * nextFallIndex 2 and exp 3, the third state-2 slot is drawn and nextFallIndex becomes 3.
	 */
	private void drawSlotsUpTo(int exp) {
        int mobes = 0;
		int slotX = 0;
        for (int i = 0; i < slotStates.length; i++) {
            slotX = getSlotRow(i);
            if (slotStates[i] == 1) {
                drawOutSlot(slotX, i);
            } else if (exp == -1 || screenState == 32 || mobes >= exp || slotStates[i] != 2) {
                drawIdleSlot(slotX, i);
            } else { //polled
                if (nextFallIndex == mobes) {
					// The clip stays on this 20x24 cell for the rest of the loop, so later slots
					// paint nothing outside it. The caller must reset the clip.
					canvasGraphics.setClip(computeSlotX(i + 1, slotX), getSlotY(i), 20, 24);
                    drawNewlyOutSlot(slotX, i);
                }
                mobes++;
            }
        }
        nextFallIndex = mobes;
    }

	private void drawNewlyOutSlots(int exp) {
		int mobes = 0;
		for (int i = 0; i < slotStates.length; i++) {
			int slotX = getSlotRow(i);
			if (slotStates[i] == 1) {
				drawOutSlot(slotX, i);
			} else if (mobes >= exp || slotStates[i] != 2) {
				drawIdleSlot(slotX, i);
			} else {
				drawNewlyOutSlot(slotX, i);
				mobes++;
			}
		}
	}

    /**
     * Modes: 1 shows untouched slots and retry candidates as popped, 2 shows marked slots as hit
     * (or dead while startFlag is set), 3 shows pollList and retry candidates as popped, and 4
     * shows every slot idle.
     */
    private void drawSlotsMode(int mode) {
        int slotX = 0;
        for (int i = 0; i < slotStates.length; i++) {
            slotX = getSlotRow(i);
            boolean rotated = false;
            switch (mode) {
            case 1:
                if (askTwoActive && candidates != null) {
                    for (int j = 0; j < candidates.length; j++) {
                        if (candidates[j] == i && slotStates[i] != 2) {
                            drawHighlightedSlot(slotX, i);
                            rotated = true;
                        }
                    }
                }
                if (!rotated) {
                    if (slotStates[i] == 1) {
                        drawOutSlot(slotX, i);
                    } else if (slotStates[i] == 0) {
                        drawHighlightedSlot(slotX, i);
                    } else {
                        drawIdleSlot(slotX, i);
                    }
                }
                break;

            case 2:
                if (slotStates[i] == 1) {
                    drawOutSlot(slotX, i);
                } else if (slotStates[i] == 2) {
                    if (!startFlag) {
						canvasGraphics.setClip(computeSlotX(i + 1, slotX), getSlotY(i), 20, 24);
                        drawNewlyOutSlot(slotX, i);
                    } else {
                        drawOutSlot(slotX, i);
                    }
                } else {
                    drawIdleSlot(slotX, i);
                }
				break;

            case 3:
                if (askTwoActive && candidates != null) {
                    for (int j = 0; j < candidates.length; j++) {
                        if (candidates[j] == i && slotStates[i] == 2) {
                            drawHighlightedSlot(slotX, i);
                            rotated = true;
                        }
                    }
                }
                if (!rotated) {
                    if (slotStates[i] == 1) {
                        drawOutSlot(slotX, i);
                    } else if (isPolled(i)) {
                        drawHighlightedSlot(slotX, i);
                    } else {
                        drawIdleSlot(slotX, i);
                    }
                }
                break;

            case 4:
                drawIdleSlot(slotX, i);
                break;
            }
        }
		canvasGraphics.setClip(0, 0, 240, 320);
    }

    /**
     * Requires pollList to be set. resetRound sets it to null, so mode 3 must not run between a
     * reset and the next markEliminated.
     */
    private boolean isPolled(int slot) {
        for (int i = 0; i < pollList.length; i++) {
            if (pollList[i] == slot) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the group (row) that holds slot pos and leaves fadeLevel at the total slot count up
     * to and including that group. computeSlotX depends on that side effect. If pos lies past every
     * group, it returns 0 and fadeLevel ends at the sum of all groups.
     */
    private int getSlotRow(int pos) {
        int totalMobes = 0;
        fadeLevel = 0;
        for (int i = 0; i < groupSizes.length; i++) {
            fadeLevel += groupSizes[i];
            if (fadeLevel >= pos + 1) {
                totalMobes = i;
                break;
            }
        }
		return totalMobes;
    }

    /**
     * slot is the row from getSlotRow, which selects the frame offset. index is the slot, which
     * selects position and overlay frame. The four draw methods differ only in base frame: 20
     * idle, 5 hit, 10 popped, 15 dead, with the dead overlay shifted by 56.
     */
    private void drawIdleSlot(int slot, int index) {
        mobSprite.paintFrame(canvasGraphics, 20 - rowScales[slot] + 1, computeSlotX(index + 1, slot), getSlotY(index), 0, 0, 0);
        mobSprite.paintFrame(canvasGraphics, memberFrames[index], computeSlotX(index + 1, slot), getSlotY(index), 0, 0, 0);
    }

    private void drawNewlyOutSlot(int slot, int index) {
        mobSprite.paintFrame(canvasGraphics, 5 - rowScales[slot] + 1, computeSlotX(index + 1, slot), getSlotY(index), 0, 0, 0);
        mobSprite.paintFrame(canvasGraphics, memberFrames[index], computeSlotX(index + 1, slot), getSlotY(index), 0, 0, 0);
    }

    private void drawHighlightedSlot(int slot, int index) {
        mobSprite.paintFrame(canvasGraphics, 10 - rowScales[slot] + 1, computeSlotX(index + 1, slot), getSlotY(index), 0, 0, 0);
        mobSprite.paintFrame(canvasGraphics, memberFrames[index], computeSlotX(index + 1, slot), getSlotY(index), 0, 0, 0);
    }

    private void drawOutSlot(int slot, int index) {
        mobSprite.paintFrame(canvasGraphics, 15 - rowScales[slot] + 1, computeSlotX(index + 1, slot), getSlotY(index), 0, 0, 0);
        mobSprite.paintFrame(canvasGraphics, memberFrames[index] + 56, computeSlotX(index + 1, slot), getSlotY(index), 0, 0, 0);
    }

    private void redrawScene() {
		clearScreen();
        drawWaves();
		canvasGraphics.setClip(0, 0, 240, 320);
        mobSprite.paintFrame(canvasGraphics, 0, 120, 160, 0, 0, 0);
    }

    private void redrawSceneArea(int x, int y, int w, int h) {
		canvasGraphics.setClip(x, y, w, h);
		clearScreen();
        drawWaves();
		canvasGraphics.setClip(x, y, w, h);
        mobSprite.paintFrame(canvasGraphics, 0, 120, 160, 0, 0, 0);
    }

    /**
     * Repaints the top 34 pixels as seven 4-pixel bands. Bands below colorCount use colorB and the
     * rest use colorA, so colorTable needs at least 7 rows and 3 columns.
     */
    private void drawWaves() {
		if (--animTimer2 < animTicks) {
			animTimer2 = defaultGap;
		}
		canvasGraphics.setClip(0, 0, 240, 34);
		for (int i = 6; i >= 0; i--) {
			if (colorCount > i) {
				canvasGraphics.setColor(colorTable[i][colorB]);
			} else {
				canvasGraphics.setColor(colorTable[i][colorA]);
			}
			canvasGraphics.fillRect(0, 0 + i * 4, 240, 4);
		}
		// Every fifth call colorCount drops by 2 (6, 4, 2, 0). When it passes 0 it resets to 6 and
		// the colors advance one step through 0 to 2, wrapping with colorB 2 and colorA 0.
		if (waveTick++ > 3) {
			waveTick = 0;
			colorCount -= 2;
			if (colorCount < 0) {
				colorCount = 6;
				colorB = colorA;
				if (++colorA > 2) {
					colorB = 2;
					colorA = 0;
				}
			}
		}
		mobSprite.paintFrame(canvasGraphics, 24, 120, 0, 0, 0, 0);
		canvasGraphics.setClip(0, 0, 240, 320);
	}

	/**
	 * fallenTotal grows by the full list length, but mobLeft drops only for slots that
	 * actually change from 0 to 2. Repeated or already-marked entries therefore add steps without
	 * using up answers, and mobLeft never goes below 0.
	 */
	private void markEliminated(int[] poll2) {
        System.out.println(new StringBuffer().append("currentMembers : ").append(mobLeft).toString());
        fallenTotal += poll2.length;
        int count = 0;
        if (pollAnswerChosen && selectedAnswer != computeAnswer(questionNumber)) {
            System.out.println("pollWrong[i] : -----");
            pollList = new int[pollVotes];
            for (int i = 0; i < pollList.length; i++) {
                if(slotStates[poll2[count]] == 0) {
                    pollList[i] = poll2[count];
                    count += 2;
                    System.out.println(new StringBuffer().append("pollWrong[i] : ").append(pollList[i]).toString());
                }
            }
        }
        for (int i = 0; i < poll2.length; i++) {
            if (slotStates[poll2[i]] == 0) {
                slotStates[poll2[i]] = 2;
                if (mobLeft > 0) {
                    mobLeft--;
                }
            }
        }
    }

	// x position of a slot inside its row
	private int computeSlotX(int index, int rowIndex) {
	    // Reads fadeLevel as getSlotRow left it, so getSlotRow must have just run for this same slot.
	    // The index argument is 1-based. With groupSizes {3, 4}, slot 4 gives row 1 and fadeLevel
	    // 7, and computeSlotX(5, 1) takes step 4 - (7 - 5) - 1 = 1, the second position in that
	    // row.
	    return positionTable[rowIndex][0] + (groupSizes[rowIndex] - (fadeLevel - index) - 1) * positionTable[rowIndex][1];
	}

    /**
     * Callers pass the slot index, so slotYPositions is read with one entry per slot.
     */
    private int getSlotY(int rowIndex) {
        return slotYPositions[rowIndex];
    }

    /**
     * The first call after eliminationReady is cleared only prepares the options (unless wrongMobPicked) and
     * consumes no key. Later calls react only to keys 6, 17 and 19.
     */
    private void handleEliminationKeys() {
        if (!eliminationReady) {
            if (!wrongMobPicked) {
                pickEliminatedSlots();
            }
            eliminationReady = true;
        } else if (eliminationReady && (pressedKey == 6 || pressedKey == 17 || pressedKey == 19)) {
            switch (phase) {
            case 2:
                phase = 4;
                startTime = System.currentTimeMillis();
                phaseRedraw = true;
                // Skips the reveal animation by treating every step as already shown.
                fallenShown = fallenTotal;
                break;

            case 4:
                if (mobLeft == 0) {
					resetRound();
					// This matches the fixed "1000000" total that phase 4 shows when mobLeft
					// is 0.
					bankTotal = 1000000;
					enterState(47);
                    winSetupDone = false;
                    firstFrame = true;
					hostTextDirty = true;
                    eliminationReady = false;
					choiceIntroFrame = 0;
				} else {
                    // Waits until phase 4 has drawn its first frame, which recounts newlyEliminated.
                    // The score is then added exactly once, matching the total phase 4 displayed.
                    if (!phaseRedraw) {
                        phase++;
                        phaseRedraw = true;
                        startFlag = true;
                        nextFallIndex = 0;
                        counterCloseStep = 0;
                        hostSlide = 240;
                        bankTotal += newlyEliminated * memberPrize;
                    }
                }
                break;

            case 5: {
                // Ignores keys until the arrow has finished sliding in.
                if (hostSlide <= 120) {
                    if (questionNumber < 4 || questionNumber == 5) {
                        startFlag = true;
                        phaseRedraw = true;
                        choiceIntroFrame = 0;
                        eliminationReady = false;
                        wrongMobPicked = false;
                        resetRound();
                        enterState(14);
                        hostStage = 10;
                        hostLine = 82;
                        needsRedraw = true;
                    } else {
                        phase++;
                        phaseRedraw = true;
                    }
                }
                break;
            }

            case 6:
                // Without lastPageShown, the key only clears dialogDone. drawEliminations keeps redrawing
                // the dialog while it is false.
                if (!lastPageShown) {
                    dialogDone = false;
					break;
                }

				if (mobLeft == 0) {
					resetRound();
					bankTotal = 1000000;
					enterState(47);
                    winSetupDone = false;
                    firstFrame = true;
					hostTextDirty = true;
                    eliminationReady = false;
					choiceIntroFrame = 0;
					break;
				}
				startFlag = true;
				phase = 2;
                choiceRedraw = true;
                enterState(24);
                phaseRedraw = true;
                choiceIntroFrame = 0;
                activeSide = 1;
                eliminationReady = false;
                wrongMobPicked = false;
                resetRound();
                hostEntryFrame = 2;
				pendingSound = 16;
				soundLoopCount = 1;
                break;

            default:
                break;
            }
        }
        needsRedraw = true;
    }

/**
 * Marks every slot not already in state 1 and zeroes mobLeft, so the next accepted key in
 * phase 4 or 6 ends the game.
 */
private void eliminateAllSlots() {
        for (int i = 0; i < slotStates.length; ++i) {
            if (slotStates[i] != 1) {
                slotStates[i] = 2;
            }
        }
        mobLeft = 0;
}

	// Picks two distinct free slots, marks one with the right answer and one with a wrong one,
	// and eliminates the remaining option.
	private void pickCandidates() {
		candidates = new int[2];
		pollList = new int[2];
		int count = 0;
		// Ends only after two distinct slots whose state is not 1 have been drawn; with fewer than
		// two such slots the loop never exits.
		while (count < 2) {
			int pick = randomBelow(100);
			if (slotStates[pick] == 1) {
				continue;
			}
			boolean dup = false;
			for (int k = 0; k < count; k++) {
				if (candidates[k] == pick) {
					dup = true;
				}
			}
			if (dup == true) {
				continue;
			} else {
				candidates[count] = pick;
				count++;
			}
		}
		// Candidates are kept in ascending order because drawAskTwoSlots walks the slots upward and
		// matches them with a single advancing index.
		if (candidates[1] < candidates[0]) {
			int swap = candidates[1];
			candidates[1] = candidates[0];
			candidates[0] = swap;
		}
		int abs = Math.abs(randomBelow(2));
		System.out.println(new StringBuffer().append(" Temp is ").append(abs).toString());
		pollList[abs] = computeAnswer(questionNumber);
		// After the increment, abs % 2 names the other candidate, so one mark always holds the
		// answer and the other a wrong option.
		abs++;
		int abs1 = Math.abs(randomBelow(2));
		System.out.println(new StringBuffer().append("Temp2 is ").append(abs1).toString());
		// The wrong mark and the eliminated option take answer+1 and answer+2 modulo 3 in either
		// order, so all three options stay distinct; with answer 2 and abs1 0 the wrong mark is 0
		// and option 1 is eliminated.
		if (abs1 == 0) {
			pollList[abs % 2] = (computeAnswer(questionNumber) + 1) % 3;
			eliminatedOption = (computeAnswer(questionNumber) + 2) % 3;
		} else {
			pollList[abs % 2] = (computeAnswer(questionNumber) + 2) % 3;
			eliminatedOption = (computeAnswer(questionNumber) + 1) % 3;
			System.out.println(new StringBuffer().append("Answer Eliminated is ").append(eliminatedOption).append("..").append(computeAnswer(questionNumber)).toString());
		}
		answerEnabled[eliminatedOption] = false;
	}

	/**
	 * Returns the first group whose running total of sizes reaches weight; with sizes {3, 5} a
	 * weight of 4 gives group 1. A weight past the total falls back to group 0.
	 */
	private int indexForWeight(int weight) {
		int total = 0;
		for (int k = 0; k < groupSizes.length; k++) {
			if ((total += groupSizes[k]) >= weight) {
				return k;
			}
		}
		return 0;
	}

	private void drawCandidates() {
		boolean adjusted = false;
		for (int idx = 0; idx < candidates.length; idx++) {
			int y = getSlotY(candidates[idx]) - 2;
			int x;
			int markX = (x = computeSlotX(candidates[idx], getSlotRow(candidates[idx]))) + (positionTable[indexForWeight(candidates[idx])][1] << 1);
			// When both candidates fall within one group of each other, the second mark goes below
			// its option instead of above, so the two marks do not overlap.
			if (idx == 1 && Math.abs(indexForWeight(candidates[0]) - indexForWeight(candidates[1])) < 2) {
				adjusted = true;
				y = getSlotY(candidates[idx]) + rowHeights[indexForWeight(candidates[1])] + 5;
			}
			if (y <= 10) {
				y = 10;
			}
			if (adjusted) {
				adjusted = false;
				// Marks near either edge are pinned to x 5 or 235 and anchored on that side to
				// stay inside the 240-pixel screen; anchor 20 is TOP|LEFT, 24 TOP|RIGHT, 17
				// TOP|HCENTER.
				if (markX < 45) {
					canvasGraphics.drawImage(getMarkImage(pollList[idx]), 5, y, Graphics.TOP | Graphics.LEFT);
				} else if (markX > 195) {
					canvasGraphics.drawImage(getMarkImage(pollList[idx]), 235, y, Graphics.TOP | Graphics.RIGHT);
				} else {
					canvasGraphics.drawImage(getMarkImage(pollList[idx]), markX, y, Graphics.TOP | Graphics.HCENTER);
				}
			} else if (markX < 45) {
				// Unadjusted marks hang above the option: 36 is BOTTOM|LEFT, 40 BOTTOM|RIGHT, 33
				// BOTTOM|HCENTER.
				canvasGraphics.drawImage(getMarkImage(pollList[idx]), 5, y, Graphics.BOTTOM | Graphics.LEFT);
			} else if (markX > 195) {
				canvasGraphics.drawImage(getMarkImage(pollList[idx]), 235, y, Graphics.BOTTOM | Graphics.RIGHT);
			} else {
				canvasGraphics.drawImage(getMarkImage(pollList[idx]), markX, y, Graphics.BOTTOM | Graphics.HCENTER);
			}
		}
	}

	/**
	 * Any index outside 0..2 yields null, which drawImage rejects with a NullPointerException.
	 */
	private Image getMarkImage(int index) {
		if (index == 0) {
			return bubbleImageA;
		}
		if (index == 1) {
			return bubbleImageB;
		}
		if (index == 2) {
			return bubbleImageC;
		}
		return null;
	}

	private void drawAskTwoSlots() {
		int j = 0;
		for (int idx = 0; idx < slotStates.length; idx++) {
			int slotX = getSlotRow(idx);
			boolean drawn = false;
			// Relies on candidates being sorted ascending; an unsorted pair would leave the second
			// candidate drawn as an ordinary slot.
			if (j < candidates.length && idx == candidates[j]) {
				drawHighlightedSlot(slotX, idx);
				j++;
				drawn = true;
			}
			if (drawn == false) {
				if (slotStates[idx] == 1) {
					drawOutSlot(slotX, idx);
				} else {
					drawIdleSlot(slotX, idx);
				}
			}
		}
		drawCandidates();
	}

	private void showMessage(String s) {
		hudSprite.paintFrame(canvasGraphics, 91, 120, 270, 0, 0, 0);
		int width = fontLabel.stringWidth(s);
		fontLabel.drawString(canvasGraphics, s, 120 - (width >> 1), 280);
		drawSoftKeyLabels(131, 128);
	}

	private void drawAskTwo() {
		redrawScene();
		// The candidatesPicked flag keeps the candidates from being re-rolled on every repaint; only
		// finishAskTwo clears it.
		if (!candidatesPicked) {
			candidatesPicked = true;
			pickCandidates();
			isJumpOn = true;
			startTime = System.currentTimeMillis();
		}
		drawAskTwoSlots();
		showMessage(new StringBuffer().append("OPTION").append(getOptionLabel(eliminatedOption)).append("REMOVED").toString());
	}

	/**
	 * Acts only on screens 19, 17 and 6; setting pressedKey to -1 stops a second call from
	 * repeating the work and makes handleBankChoiceKeys skip its screen handling.
	 */
	public final void handleAskTwoKeys() {
		if (pressedKey == 19 || pressedKey == 17 || pressedKey == 6) {
			addPausedTime();
			askTwoActive = true;
			if (candidates != null) {
				for (int k = 0; k < candidates.length; k++) {
					// Slots whose mark is not the answer are set to state 2.
					if (pollList[k] != computeAnswer(questionNumber)) {
						slotStates[candidates[k]] = 2;
					}
				}
			}
			selectedAnswer = -1;
			enterState(21);
			hintActive = true;
			phase = 1;
			fullRedraw = true;
			questionRedraw = true;
			animDone = true;
			answerEnabled[eliminatedOption] = false;
			pressedKey = -1;
		}
	}

	public final void finishAskTwo() {
		// Runs at most once per use of ASK TWO, since askTwoActive is cleared; nulling candidates makes the
		// next drawAskTwo pick new ones.
		if (askTwoActive) {
			askTwoActive = false;
			if (candidates != null) {
				fallenTotal++;
				// mobLeft never goes below zero here.
				if (mobLeft > 0) {
					mobLeft--;
				}
				candidatesPicked = false;
				candidates = null;
			}
		}
	}

	private void drawPollResult() {
		redrawScene();
		if (!wrongMobPicked) {
			pickEliminatedSlots();
			polledAnswer = selectedAnswer;
		}
		if (selectedAnswer == computeAnswer(questionNumber)) {
			drawSlotsMode(1);
		} else {
			drawSlotsMode(3);
		}
	}

	private void pickEliminatedSlots() {
		int wrong;
		hitCount = wrong = pickEliminationCount();
		System.out.println(new StringBuffer().append("--Wrong No : ").append(wrong).toString());
		// Right after a round result (dirty set) with exactly two answers left, no new slots are
		// picked.
		if (isJumpOn && mobLeft == 2) {
			isJumpOn = false;
			wrongMobPicked = true;
		} else {
			int[] picks = new int[wrong];
			if (mobLeft < wrong) {
				eliminateAllSlots();
			} else {
				int n = 0;
				// Collects wrong distinct slots in state 0; with fewer such slots than wrong this
				// loop never ends.
				while (n < wrong) {
					picks[n] = randomBelow(100);
					boolean ok = true;
					if (slotStates[picks[n]] == 0) {
						for (int p = 0; p < n; p++) {
							if (picks[p] == picks[n]) {
								ok = false;
							}
						}
						if (ok == true) {
							n++;
						}
					}
				}
				markEliminated(picks);
			}
		}
		wrongMobPicked = true;
	}

	private String getOptionLabel(int i) {
		String s = " A ";
		switch (i) {
		case 0:
			s = " A ";
			break;
		case 1:
			s = " B ";
			break;
		case 2:
			s = " C ";
			break;
		}
		return s;
	}

	private static void drawLabel(String s, int x, int y, int w, int h, int lh, SpriteFont font) {
		// s must parse as an int or Integer.parseInt throws NumberFormatException.
		drawCentered(canvasGraphics, new StringBuffer().append("$ ").append(formatNumber(Integer.parseInt(s))).toString(), x, y, w, h, lh, font);
	}

	public final void drawBankChoice() {
		int textIndex;
		if (offerLinePending) {
			offerLinePending = false;
			// offerLine is chosen once per pending flag and reused by later frames.
			offerLine = pickValue(72, 74);
		}
		switch (phase) {
		case 0:
			textIndex = 75;
			break;
		case 2:
			textIndex = offerLine;
			break;
		default:
			textIndex = offerLine;
			break;
		}
		// The first seven calls animate the banner through frames 1 to 7; after that one full
		// redraw follows and later calls repaint only the strip from y 267 down.
		if (++hostEntryFrame <= 7) {
			redrawAreaWithMob(0, 202, 240, 118);
			canvasGraphics.setClip(0, 0, 240, 320);
			hostSprite.paintFrame(canvasGraphics, hostEntryFrame, 120, 200, 0, 0, 0);
			choiceRedraw = true;
		} else {
			if (choiceRedraw) {
				redrawSceneWithMob();
				drawPanel(canvasGraphics, 11, 10, 216, 60, 16777215);
				String[] ss = wrapFont.wrapText(getString(textIndex), 206);
				drawTextBlock(canvasGraphics, ss, 11, 10, 206, 60, GameCanvas.infoFont);
				hostSprite.paintFrame(canvasGraphics, 2, 120, 200, 0, 0, 0);
				rewindHostAnim();
				setHostAnim(1);
				choiceRedraw = false;
			} else {
				canvasGraphics.setClip(0, 267, 240, 53);
				mobSprite.paintFrame(canvasGraphics, 0, 120, 160, 0, 0, 0);
				hostSprite.paintFrame(canvasGraphics, 2, 120, 200, 0, 0, 0);
				canvasGraphics.setClip(0, 0, 240, 320);
			}
			drawHostAnim();
		}
		if (phase == 0) {
			if (hostEntryFrame <= 8) {
				System.out.println("--2--");
				drawPanel(canvasGraphics, 11, 10, 216, 60, 16777215);
				String[] ss = wrapFont.wrapText(getString(textIndex), 216);
				drawTextBlock(canvasGraphics, ss, 11, 10, 216, 60, GameCanvas.infoFont);
			} else {
				hostEntryFrame++;
			}
		}
		if (phase == 0 || phase == 1) {
			// Until intro animation 5 has played through, each call draws its next frame and
			// returns; handleBankChoiceKeys waits on the same count before accepting an answer.
			if (++choiceIntroFrame < hudSprite.getFrameCount(5)) {
				hudSprite.paintFrame(canvasGraphics, 5, choiceIntroFrame, 120, 273, 0, 0, 0);
				return;
			}
			if (phase == 0) {
				drawAnimation(canvasGraphics, hudSprite, 1, screenState, 120, 273, 0, 0, 0, true);
			} else {
				hudSprite.paintFrame(canvasGraphics, 34, 120, 273, 0, 0, 0);
			}
			drawSoftKeyLabels(131, 132);
			// Sides 1 and 2 mirror each other: the two fonts swap and the blinking prompt moves
			// from x 211 to 95.
			if (activeSide == 1) {
				hudSprite.paintFrame(canvasGraphics, 54, 121, 277, 0, 0, 0);
				hudSprite.paintFrame(canvasGraphics, 57, 5, 277, 0, 0, 0);
				if (phase == 1) {
					// Once the highlight animation has finished, the game moves on to state 14.
					if (!animDone) {
						drawAnimation(canvasGraphics, hudSprite, 8, screenState, 122, 277, 0, 0, 0, false);
					} else {
						enterState(14);
					}
				}
				drawCentered(canvasGraphics, getString(136), 131, 279, 80, 19, 14, selectedButtonFont);
				drawLabel(new StringBuffer().append(bankTotal).append("").toString(), 15, 279, 80, 19, 14, buttonFont);
				drawPrompt(211);
			}
			if (activeSide == 2) {
				hudSprite.paintFrame(canvasGraphics, 57, 121, 277, 0, 0, 0);
				hudSprite.paintFrame(canvasGraphics, 54, 5, 277, 0, 0, 0);
				if (phase == 1) {
					if (!animDone) {
						drawAnimation(canvasGraphics, hudSprite, 8, screenState, 6, 277, 0, 0, 0, false);
					} else {
						enterState(14);
					}
				}
				drawCentered(canvasGraphics, getString(136), 131, 279, 80, 19, 14, buttonFont);
				drawLabel(new StringBuffer().append(bankTotal).append("").toString(), 15, 279, 80, 19, 14, selectedButtonFont);
				drawPrompt(95);
			}
		}
	}

	private void drawPrompt(int y) {
		hudSprite.paintFrame(canvasGraphics, 105 + blinkFrame, y, 291, 0, 0, 0);
		// Cycles blinkFrame through 0, 1, 2, so sprite frames 105 to 107 alternate.
		if (++blinkFrame >= 3) {
			blinkFrame = 0;
		}
	}

	private void handleBankChoiceKeys() {
		if (phase == 2 && pressedKey != -1) {
			phase = 0;
		}
		if (phase == 0 && pressedKey != -1) {
			// Screens 5, 7, 15 and 16 switch the active side; 6, 17 and 19 start the answer phase
			// once the intro has finished.
			switch (pressedKey) {
			case 5:
			case 7:
			case 15:
			case 16:
				if (activeSide == 1) {
					activeSide = 2;
				} else {
					activeSide = 1;
				}
				choiceRedraw = true;
				break;
			case 6:
			case 17:
			case 19:
				if (choiceIntroFrame >= hudSprite.getFrameCount(5)) {
					animDone = false;
					phase = 1;
					startTime = System.currentTimeMillis();
					firstFrame = true;
					hostTextDirty = true;
					if (activeSide == 1) {
						hostStage = 10;
						hostLine = 81;
						pendingSound = 7;
						soundLoopCount = 1;
					} else {
						hostStage = 11;
						hostLine = lineForMobSize(mobLeft, 76);
						pendingSound = 6;
						soundLoopCount = 1;
					}
					needsRedraw = true;
				}
				break;
			}
		}
		needsRedraw = true;
	}

	// Returns the text at the given index with every "##x" placeholder replaced by its value.
	public static final String getString(int i) {
		String raw;
		String result;
		// Each pass replaces the first "##" token and searches again, so a substituted value
		// containing "##" would be expanded in turn. Every "##" must be followed by a marker
		// character or charAt throws. A stored '}' is read as '$' first, so "##}" expands like
		// "##$".
		for (int indexOf = (result = (raw = stringTable[i]).replace('}', '$')).indexOf("##"); indexOf != -1; indexOf = (result = new StringBuffer().append(result.substring(0, result.indexOf(placeholderFor(result, indexOf)))).append(expandPlaceholder(placeholderFor(result, indexOf))).append(result.substring(result.indexOf(placeholderFor(result, indexOf)) + 3)).toString()).indexOf("##")) {
		}
		return result;
	}

	public static final String placeholderFor(String text, int index) {
		char marker = text.charAt(index + 2);
		String token = null;
		switch (marker) {
		case 36: // '$'
			token = "##$";
			break;

		case 37: // '%'
			token = "##%";
			break;

		case 38: // '&'
			token = "##&";
			break;

		case 42: // '*'
			token = "##*";
			break;

		case 47: // '/'
			token = "##/";
			break;

		case 64: // '@'
			token = "##@";
			break;

		case 35: // '#'
			token = "###";
			break;

		// expandPlaceholder has no branch for this token, so it expands to an empty string.
		case 163:
			token = "##\243";
			break;

		// Unknown markers are treated as the player-name token.
		default:
			token = "###";
			break;
		}
		return token;
	}

	public static final String expandPlaceholder(String token) {
		String trimmed = token.trim();
		String value = "";
		if (trimmed.equals("###")) {
			// A null playerName is appended by StringBuffer as the text "null".
			value = playerName;
		} else if (trimmed.equals("##$")) {
			value = new StringBuffer().append("$").append(formatNumber(memberPrize)).toString();
		} else if (trimmed.equals("##%")) {
			value = String.valueOf(mobLeft);
		} else if (trimmed.equals("##@")) {
			value = new StringBuffer().append("$").append(formatNumber(bankTotal)).toString();
		} else if (trimmed.equals("##&")) {
			value = String.valueOf(newlyEliminated);
		} else if (trimmed.equals("##$")) {
			value = new StringBuffer().append("$").append(formatNumber(memberPrize)).toString();
		} else if (trimmed.equals("##/")) {
			// The product of the two counters; 3 and 1000 give "$" plus formatNumber(3000).
			value = new StringBuffer().append("$").append(formatNumber(newlyEliminated * memberPrize)).toString();
		} else if (trimmed.equals("##*")) {
			value = appVersion;
		}
		return value;
	}

	private void drawHelpsMenu() {
		int count = 0;
		switch (phase) {
		case 0:
			if (helpMenuRedraw) {
				redrawSceneWithMob();
				hostSprite.paintFrame(canvasGraphics, 2, 120, 200, 0, 0, 0);
				// A cursor left on a fourth row wraps to the first.
				if (GameCanvas.cursorIndex == 3) {
					GameCanvas.cursorIndex = 0;
				}
				helpRows = countUnusedHelps();
				// Rows are 33 pixels apart with the top raised 20 pixels per option; three options
				// sit at 190, 223 and 256.
				helpMenuTop = 250 - (20 * helpRows);
				for (int idx = 0; idx < helpRows; idx++) {
					if (idx == GameCanvas.cursorIndex) {
						helpMenuSprite.paintFrame(canvasGraphics, 1, 120, helpMenuTop + (idx * 33), 0, 0, 0);
					} else {
						helpMenuSprite.paintFrame(canvasGraphics, 0, 120, helpMenuTop + (idx * 33), 0, 0, 0);
					}
				}
				// Glyphs are drawn only for unused answers, packed into consecutive rows.
				for (int idx = 0; idx < helpUsed.length; idx++) {
					if (!helpUsed[idx]) {
						drawEntry(canvasGraphics, 55 + idx, helpMenuTop + (count * 33) + 12, buttonFont);
						count++;
					}
				}
				if (helpUsed[GameCanvas.cursorIndex]) {
					int ba;
					for (int idx = ba = GameCanvas.cursorIndex; idx < helpUsed.length; idx++) {
						if (!helpUsed[ba]) {
							drawPanel(canvasGraphics, 11, 10, 216, 60, 16777215);
							Object unused;
							unused = null;
							String[] ss;
							if (ba == 1 && askTwoActive) {
								ss = wrapFont.wrapText(getString(174), 216);
							} else {
								ss = wrapFont.wrapText(getString(171 + ba), 216);
							}
							drawTextBlock(canvasGraphics, ss, 11, 10, 216, 60, GameCanvas.infoFont);
							break;
						}
						ba++;
					}
				} else {
					drawPanel(canvasGraphics, 11, 10, 216, 60, 16777215);
					Object unused2;
					unused2 = null;
					String[] ss;
					if (GameCanvas.cursorIndex == 1 && askTwoActive) {
						ss = wrapFont.wrapText(getString(174), 216);
					} else {
						ss = wrapFont.wrapText(getString(171 + GameCanvas.cursorIndex), 216);
					}
					drawTextBlock(canvasGraphics, ss, 11, 10, 216, 60, GameCanvas.infoFont);
				}
				rewindHostAnim();
				hostIdlePending = false;
				setHostAnim(1);
				helpMenuRedraw = false;
			}
			drawSoftKeyLabels(131, 132);
			// After 4 seconds without cursor movement the status text appears, unless lastPageShown is
			// set; moveCursor resets pageStartTime.
			if ((System.currentTimeMillis() - pageStartTime) > 4000 && !lastPageShown) {
				dialogDone = false;
				drawHelpDescription();
			}
			drawHostAnim();
			return;
		case 1: // '\001'
			if (helpMenuRedraw) {
				redrawSceneWithMob();
				hostSprite.paintFrame(canvasGraphics, 2, 120, 200, 0, 0, 0);
				for (int idx = 0; idx < helpRows; idx++) {
					if (idx == GameCanvas.cursorIndex) {
						helpMenuSprite.paintFrame(canvasGraphics, 1, 120, helpMenuTop + (idx * 33), 0, 0, 0);
					} else {
						helpMenuSprite.paintFrame(canvasGraphics, 0, 120, helpMenuTop + (idx * 33), 0, 0, 0);
					}
				}
				for (int idx = 0; idx < helpUsed.length; idx++) {
					if (!helpUsed[idx]) {
						drawEntry(canvasGraphics, 55 + idx, helpMenuTop + (count * 33) + 12, buttonFont);
						count++;
					}
				}
			}
			if (!animDone) {
				drawAnimation(canvasGraphics, helpMenuSprite, 1, screenState, 120, helpMenuTop + (GameCanvas.cursorIndex * 33), 0, 0, 0, false);
			} else {
				for (int idx = 0; idx < helpRows; idx++) {
					if (idx == GameCanvas.cursorIndex) {
						helpMenuSprite.paintFrame(canvasGraphics, 1, 120, helpMenuTop + (idx * 33), 0, 0, 0);
					} else {
						helpMenuSprite.paintFrame(canvasGraphics, 0, 120, helpMenuTop + (idx * 33), 0, 0, 0);
					}
				}
				int idxOff = 0;
				for (int idx = 0; idx < helpUsed.length; idx++) {
					if (!helpUsed[idx]) {
						drawEntry(canvasGraphics, 55 + idx, helpMenuTop + (idxOff * 33) + 12, buttonFont);
						idxOff++;
					}
				}
				// Any exception in the mapping below is swallowed, and the menu still clears its
				// cursor afterwards.
				try {
					int chosen = 0;
					if (helpRows == 3) {
						useHelp(GameCanvas.cursorIndex);
						helpUsed[GameCanvas.cursorIndex] = true;
						helpUsedAt[GameCanvas.cursorIndex] = questionNumber;
					} else if (helpRows == 2) {
						// Maps the cursor row to an answer index by skipping used answers up to
						// it; with answer 0 used, row 0 gives answer 1.
						int pos;
						for (pos = 0; pos <= GameCanvas.cursorIndex; pos++) {
							if (helpUsed[pos]) {
								chosen++;
							}
						}
						useHelp(chosen + (pos - 1));
						helpUsed[chosen + (pos - 1)] = true;
						helpUsedAt[chosen + (pos - 1)] = questionNumber;
					} else if (helpRows == 1) {
						int ba;
						for (int pos = ba = GameCanvas.cursorIndex; pos < helpUsed.length; pos++) {
							if (!helpUsed[ba]) {
								useHelp(ba);
								helpUsed[ba] = true;
								helpUsedAt[ba] = questionNumber;
							}
							ba++;
						}
					}
				} catch (Exception e) {
				}
				helpMenuSprite.paintFrame(canvasGraphics, 11, 120, helpMenuTop + (GameCanvas.cursorIndex * 33), 0, 0, 0);
				GameCanvas.cursorIndex = 0;
				helpMenuRedraw = false;
				return;
			}
		}
	}

	private void moveCursor(int dir) {
		try {
			startTime = System.currentTimeMillis();
			extraWaitMillis = 0;
			pageStartTime = System.currentTimeMillis();
			firstVisibleLine = 0;
			switch (dir) {

			case 0:
				// The old highlight is repainted plain before the cursor moves.
				helpMenuSprite.paintFrame(canvasGraphics, 0, 120, helpMenuTop + (cursorIndex * 33), 0, 0, 0);
				cursorIndex--;
				// Moving past either end wraps around the current option count.
				if (cursorIndex < 0) {
					cursorIndex = countUnusedHelps() - 1;
				}
				break;
			case 1:
				helpMenuSprite.paintFrame(canvasGraphics, 0, 120, helpMenuTop + (cursorIndex * 33), 0, 0, 0);
				cursorIndex++;
				if (cursorIndex > countUnusedHelps() - 1) {
					cursorIndex = 0;
				}
				break;
			default:
				break;
			}
			helpMenuSprite.paintFrame(canvasGraphics, 1, 120, helpMenuTop + (cursorIndex * 33), 0, 0, 0);
			int idxOff = 0;
			for (int idx = 0; idx < helpUsed.length; idx++) {
				if (!helpUsed[idx]) {
					drawEntry(canvasGraphics, 55 + idx, helpMenuTop + (idxOff * 33) + 12, buttonFont);
					idxOff++;
				}
			}
			drawHelpDescription();
			// The buffer is flushed only on the first move after hostAnimMode was reset.
			if (hostAnimMode != 1) {
				rewindHostAnim();
				hostIdlePending = false;
				hostAnimMode = 1;
			}
		} catch (Exception e) {
		}
	}

    private void drawHelpDescription()
    {
        // Any exception ends the drawing without a message, for example an index beyond the string
        // table or the helpUsed array.
        try
        {
            drawPanel(canvasGraphics, 11, 10, 216, 60, 16777215);
            if(helpRows == 3)
            {
                String lines[] = wrapFont.wrapText(getString(171 + cursorIndex), 216);
                drawTextBlock(canvasGraphics, lines, 11, 10, 216, 60, infoFont);
            }else
            if(helpRows == 2)
            {
                // Counts used helps at indices 0..cursorIndex. After the loop i - 1 equals
                // cursorIndex, so the string index is 171 + cursorIndex + used count. For example,
                // cursorIndex 1 with help 0 used gives 173.
                int usedCount = 0;
                int i = 0;
                do
                {
                    if(i > cursorIndex)
                        break;
                    if(helpUsed[i])
                        usedCount++;
                    i++;
                } while(true);
                String description;
                // When the combined index is 1 and the boost is active, string 174 replaces 171 +
                // 1.
                if(usedCount + (i - 1) == 1 && askTwoActive)
                    description = getString(174);
                else
                    description = getString(171 + (usedCount + (i - 1)));
                String descriptionLines[] = wrapFont.wrapText(description, 216);
                drawTextBlock(canvasGraphics, descriptionLines, 11, 10, 216, 60, infoFont);
            } else
            if(helpRows == 1)
            {
                int helpIndex = cursorIndex;
                int scanIndex = cursorIndex;
                // Every unused help from cursorIndex on is drawn into the same box, so the last
                // unused one is what stays visible.
                do
                {
                    if(scanIndex >= helpUsed.length)
                        break;
                    if(!helpUsed[helpIndex])
                    {
                        String helpText;
                        if(helpIndex == 1)
                        	helpText = getString(174);
                        else
                            helpText = getString(171 + helpIndex);
                        String helpLines[] = wrapFont.wrapText(helpText, 216);
                        drawTextBlock(canvasGraphics, helpLines, 11, 10, 216, 60, infoFont);
                    }
                    helpIndex++;
                    scanIndex++;
                } while(true);
            }
        }
        catch(Exception exception) { }
    }

    private void handleHelpsMenuKeys()
    {
        try
        {
            // On screen 6 a pending release swallows exactly one event and clears itself. On other
            // screens except -1 it blocks events without being cleared here.
            if(pressedKey == 6 && blinkLocked)
            {
                blinkLocked = false;
                return;
            }
            if(pressedKey != -1 && blinkLocked)
                return;
            if(phase == 1)
                return;
            switch(pressedKey)
            {
            default:
                break;

            case 6: // '\006'
            case 17: // '\021'
            case 19: // '\023'
                phase++;
                pendingSound = 14;
                soundLoopCount = 1; // 0x00000001
                break;

            case 3: // '\003'
            case 13: // '\r'
                moveCursor(0);
                break;

            case 9: // '\t'
            case 14: // '\016'				
                moveCursor(1);
                break;
            }
            // Reached only when no early return was taken.
            needsRedraw = true;
        }
        catch(Exception exception) { }
    }

    private void useHelp(int state)
    {
        switch(state)
        {
        case 0: // '\0'
            enterState(32);
            // The seconds since the clock stopped are left out of it before state 32 is shown, and the
            // pending sound and its loop count are set for it.
            addPausedTime();
            pendingSound = 2;
            soundLoopCount = -1;
            break;

        case 1: // '\001'	
            // The timer restarts and phase returns to 0, so the next phase-0 draw repaints fully.
            startTime = System.currentTimeMillis();	
            enterState(33);				
            pollRedraw = true;			
            phase = 0;	
            wrongMobPicked = false;
            fullRedraw = true;	
            pendingSound = 2;
            soundLoopCount = -1;
            break;

        case 2: // '\002'
            revealDone = true;
            boolean flag = true;
            // From 10 answers on, the pick is always the correct slot. Otherwise, after an abort
            // it is correct only if the last selection matched. Up to 2 answers it is always
            // correct. Beyond that it is wrong whenever randomBelow(2) is nonzero.
            if(mobLeft < 10)
                if(wrongMobPicked)
                {
                    if(polledAnswer == computeAnswer(questionNumber))
                        flag = true;
                    else
                        flag = false;
                } else
                if(mobLeft <= 2)
                    flag = true;
                else
                if(Math.abs(randomBelow(2)) != 0)
                    flag = false;
            // A wrong pick is the next slot round, e.g. answer 2 gives (2 + 1) % 3 = 0, so it
            // never equals the correct one.
            if(flag)
                selectedAnswer = computeAnswer(questionNumber);
            else
                selectedAnswer = (computeAnswer(questionNumber) + 1) % 3;
            // The picked slot is marked unanswered right after being chosen.
            answerEnabled[selectedAnswer] = false;
            answerLocked = true;
            revealReady = false;
            phase = 3;
            startTime = System.currentTimeMillis();
            pollAnswerChosen = false;
            if(longAnswers)
            {
                screenState = 21;
                fullRedraw = true;
            } else
            {
                highlightChanged = true;
                screenState = 38;
                compactRedraw = true;
            }
            needsRedraw = true;
            drawSoftKeyLabels(131, 131);
            pendingSound = 12;			
            soundLoopCount = 1;
            break;
        }
        // Runs for every state value, including ones with no case.
        helpReturnFrame = 0;                 
    }

    public final int countUnusedHelps()
    {
        int j = 0;
        for(int i = 0; i < helpUsed.length; i++)
            if(!helpUsed[i])
                j++;

        return j;
    }

    public final boolean isHelpLimitReached()
    {
        int j = 0;
        // The limit counts entries equal to the current questionNumber value. Three or more mean the
        // limit is reached.
        for(int i = 0; i < helpUsedAt.length; i++)
            if(helpUsedAt[i] == questionNumber)
                j++;

        if(j >= 3)
            return true;
        else						
            return false;
    }

    public final void resetHelps()
    {
        // Uses helpUsed's length for both arrays, so helpUsedAt must be at least as long.
        for(int i = 0; i < helpUsed.length; i++)
        {
            helpUsed[i] = false;
            helpUsedAt[i] = 0;
        }

        // 3 is the cursor value both reset paths here use.
        cursorIndex = 3;
    }

    public final void drawPollScreen()
    {
        switch(phase)
        {
        default:
            break;

        case 0: // '\0'
            if(pollRedraw)
            {
                votesAdjusted = false;
                drawPollIntro();
                pollRedraw = false;
                drawSoftKeyLabels(131, 128);
            }
            break;

        case 1: // '\001'
            drawHud();
            break;

        case 2: // '\002'
            if(pollRedraw)
            {
                drawPollResult();
                hudSprite.paintFrame(canvasGraphics, 91, 120, 270, 0, 0, 0);
                // votesAdjusted makes the vote adjustment happen once per round, not on every redraw.
                if(!votesAdjusted)
                {
                    if(askTwoActive)
                        if(selectedAnswer != computeAnswer(questionNumber))
                            pollVotes++;
                        else
                            pollVotes--;
                    votesAdjusted = true;
                }
                // pollVotes is clamped so it never shows below 0.
                if(pollVotes < 0)
                    pollVotes = 0;
                String s = (new StringBuffer()).append(stringTable[176]).append(" ").append(String.valueOf(pollVotes)).toString();
                int j = fontLabel.stringWidth(s);
                // The label is centred on x 120 by subtracting half its width.
                fontLabel.drawString(canvasGraphics, s, 120 - (j >> 1), 284);
                pollRedraw = false;
                drawSoftKeyLabels(131, 128);
            }
            break;
        }
    }

    public final void drawPollIntro()
    {
        redrawSceneWithMob();									
        drawHostAnim();
        drawPanel(canvasGraphics, 11, 10, 216, 60, 16777215);
        String as[] = wrapFont.wrapText(getString(175), 216);
        drawTextBlock(canvasGraphics, as, 11, 10, 216, 60, infoFont);
    }

    private void handlePollKeys()
    {
        // In phase 1 with nothing selected, a key press only selects the first enabled slot. It
        // returns before needsRedraw is set.
        if(phase == 1 && selectedAnswer == -1)
        {
            for(int i = 0; i < answerEnabled.length; i++)
                if(answerEnabled[i])
                {
                    selectedAnswer = i;
                    return;
                }

            return;
        }
        
        switch(pressedKey)
        {
        default:
            break;

        case 7: // '\007'
        case 9: // '\t'
        case 14: // '\016'
            if(phase == 1)
                moveAnswerCursor(1);
            break;

        case 3: // '\003'
        case 5: // '\005'
        case 13: // '\r'
            if(phase == 1)
                moveAnswerCursor(0);
            break;

        case 6: // '\006'
        case 17: // '\021'
        case 19: // '\023'
            startTime = System.currentTimeMillis();
            pollRedraw = true;
            // Phase 0 moves to 1, and phase 2 goes back to 1 through state 21. Any other phase
            // just advances and records the input time.
            if(phase == 0)
            {
                fullRedraw = true;
                questionRedraw = true;
                phase++;
                animDone = true;
                addPausedTime();
            } else
            if(phase == 2)
            {
                fullRedraw = true;
                hintActive = true;
                enterState(21);
                phase = 1;
                questionRedraw = true;
                animDone = true;
                addPausedTime();
            } else
            {
                phase++;
                pollAnswerChosen = true;
                clockStoppedAt = clockSeconds;
            }
            break;

        case 11: // '\013'
            if(phase == 1)
            {
                // Runs for each unused help while the limit is not reached. Each pass enters state
                // 31 and resets the cursor to 3.
                for(int j = 0; j < helpUsed.length; j++)
                    if(!helpUsed[j] && !isHelpLimitReached())
                    {
                        helpMenuOpened = true;
                        helpMenuRedraw = true;
                        enterState(31);
                        cursorIndex = 3;
                        clockStoppedAt = clockSeconds;
                        pollAnswerChosen = false;
                    }
            }
            break;
        }
        needsRedraw = true;
    }

    private void drawNameInput()
    {
        canvasGraphics.setColor(-16777216);
        canvasGraphics.fillRect(0, 0, 240, 320);
        String promptLines[] = fontLabel.wrapText(getString(150), 150);
        drawLinesInBox(
            promptLines,
            40,
            40,
            150,
            35,
            11,
            lineSpacing + 4,
            fontLabel,
            false
        );
        canvasGraphics.drawImage(bubbleImageB, 60, 150, 0);
        String shownName;
        // Until the name is full, the character being chosen is shown after the name entered so far.
        if(!nameFull)
            shownName = (new StringBuffer()).append(playerName).append(currentChar).toString();
        else
            shownName = playerName;
        drawCentered(canvasGraphics, shownName, 45, 150, 150, 25, 17, fontLabel);
    }

    public final void resetGameState()
    {
        resetMob();
        resetPayTable();
        resetHelps();
        resetAnswerState();
    }

    public final void updateScene()
    {
        // The scene and layer are redrawn only once per request. The waves animate every call.
        if(sceneRedraw)
        {
            redrawScene();
            drawSlotsMode(1);
            sceneRedraw = false;
            drawSoftKeyLabels(131, 128);
        }
        drawWaves();
    }

    private void handleConfirm()
    {
        // Screen -1 bypasses the release wait in handleHelpsMenuKeys, so input is not blocked during
        // the transition.
        if(pressedKey == 6 || pressedKey == 17 || pressedKey == 19)
        {
            enterState(14);
            // Transition frame 93 is used only when mobLeft is 1, and 91 otherwise.
            if(mobLeft == 1)
                hostLine = 93;
            else
                hostLine = 91;
            hostStage = 14;
            hostTextDirty = true;
            firstFrame = true;
            startTime = System.currentTimeMillis();
            pressedKey = -1;
        }
        needsRedraw = true;
    }

    public final void drawDifficultyMenu()
    {
        clearScreen();
        String titleLines[] = fontLabel.wrapText(getString(186), 220);
        int gap = lineSpacing;
        int titleY = 40;
        for(int line = 0; line < titleLines.length; line++)
        {
            String titleLine = titleLines[line];
            int titleX = 120 - (fontLabel.stringWidth(titleLine) >> 1);
            fontLabel.drawString(canvasGraphics, titleLine, titleX, titleY);
            titleY += 11 + gap;
        }

        int itemTotal = menuItemIds.length;
        for(int item = 0; item < itemTotal; item++)
        {
            int labelId = menuItemIds[item];
            String label = stringTable[labelId];
            int labelX = 120 - (fontLabel.stringWidth(label) >> 1);
            int rowY;
            if(itemTotal % 2 == 1)
            {
                // Rows are 18 px apart and centred on y 160, shifted -5 for odd counts and +4 for
                // even counts. With 3 items the y values are 137, 155 and 173. With 4 items the
                // first row is at 128.
                rowY = (160 - ((itemTotal >> 1) - item) * 18) - 5;
            } else
            {
                rowY = (160 - ((itemTotal >> 1) - item) * 18) + 4;
            }
            // The highlight box starts 4 px above the text baseline row and is 90 px wide from x
            // 75.
            if(difficultyCursor == item)
            {
                canvasGraphics.setColor(180, 0, 0);
                canvasGraphics.drawRect(75, rowY - 4, 90, 18);
            }
            fontLabel.drawString(canvasGraphics, label, labelX, rowY);
            canvasGraphics.setClip(0, 0, 240, 320);
            fontLabel.drawString(canvasGraphics, getString(132), 2, 308);
            fontLabel.drawString(canvasGraphics, getString(129), 240 - fontLabel.stringWidth(stringTable[129]) - 2, 308);
        }

    }

    public final void handleDifficultyKeys()
    {
        if(pressedKey == 13 || pressedKey == 3){
            // Moving up from the first item wraps to the last one.
            difficultyCursor--;								
            if(difficultyCursor < 0)
                difficultyCursor = menuItemIds.length - 1;
            needsRedraw = true;								
        } else
        if(pressedKey == 14 || pressedKey == 9){
            // Moving down past the last item wraps to 0.
            difficultyCursor++;
            if(difficultyCursor > menuItemIds.length - 1)
                difficultyCursor = 0;
            needsRedraw = true;
        } else
        if(pressedKey == 18){
            enterState(10);
            needsRedraw = true;
        } else
        if(pressedKey == 17 || pressedKey == 6 || pressedKey == 19)
        {							
            // Items 0 to 2 choose spacing presets. Any other value keeps the previous spacing.
            switch(difficultyCursor){						
	            default:
	                break;

	            case 0: // '\0'
	                easyQuestionCount = 8;
	                mediumQuestionCount = 6;
	                hardQuestionCount = 4;
	                break;

	            case 1: // '\001'
	                easyQuestionCount = 5;
	                mediumQuestionCount = 7;
	                hardQuestionCount = 6;
	                break;

	            case 2: // '\002'
	                easyQuestionCount = 4;
	                mediumQuestionCount = 5;
	                hardQuestionCount = 9;
	                break;
            }
            // The banner is reset to item 1 before entering state 13, so the next menu opens on
            // the middle entry.
            difficultyCursor = 1;
            enterState(13);
        }
    }

    public final void drawSideBySideQuestion()
    {		
        switch(phase)
        {
        default:
            break;

        case 1: // '\001'
            redrawSceneWithMob();
            if(secondsLeft <= 5L)
            {
                // translucent full-screen tint drawn in 50x50 tiles
                if(frameCounter > blinkLimit)
                {
                   
                    // The tint buffer is one 50x50 tile, so tintTilePixels must hold at least 2500
                    // ints. 7 x 7 tiles cover 350x350, which spans the 240x320 screen.
                    for(int i = 0; i < 2500; i++)
                        tintTilePixels[i] = 2018581409;

                    for(int j = 0; j < 7; j++)
                    {
                        for(int i1 = 0; i1 < 7; i1++)
                            drawRGBOnScreen(tintTilePixels, 50, j * 50, i1 * 50, 50, 50);

                    }

                } else
                {
                    for(int l = 0; l < 2500; l++)
                        tintTilePixels[l] = 2023824155;

                    for(int k = 0; k < 7; k++)
                    {
                        for(int j1 = 0; j1 < 7; j1++)
                            drawRGBOnScreen(tintTilePixels, 50, k * 50, j1 * 50, 50, 50);

                    }

                }
            }
            hudSprite.paintFrame(canvasGraphics, 73, 0, 0, 0, 0, 0);
            drawCounterText(mobLeft, 1, 41, 34, 24, 12, buttonFont);
            drawTimer();
            hostSprite.paintFrame(canvasGraphics, 2, 120, 200, 0, 0, 0);
            canvasGraphics.setColor(0);
            canvasGraphics.fillRect(0, 300, 240, 20);
            if(selectedAnswer != -1)
            {
                helpSprite.paintFrame(canvasGraphics, 0, 120, 213, 0, 0, 0);
                // Slot markers sit at x = 5 + slot * 78, giving 5, 83 and 161 for slots 0 to 2.
                helpSprite.paintFrame(canvasGraphics, 28, 5 + selectedAnswer * 78, 243, 0, 0, 0);
            }
            drawWideQuestion();
            for(int k1 = 0; k1 < 3; k1++)
                if(answerEnabled[k1])
                    if(k1 == selectedAnswer)
                        drawAnswerColumn(k1 + 1, 4);
                    else
                        drawAnswerColumn(k1 + 1, 1);

            infoFont.setPalette(1);
            int l1 = 0;
            // Finds the first unused help. The label is drawn only if the limit is not reached,
            // and nothing is drawn when all helps are used.
            do
            {
                if(l1 >= helpUsed.length)
                    break;
                if(helpUsed[l1])
                {
                    l1++;
                } else
                {
                    if(!isHelpLimitReached())
                        drawEntry(canvasGraphics, 152, 303, infoFont);
                    else
                        System.out.println("help limit reached");
                    break;
                }
            } while(true);
            infoFont.setPalette(0);
            drawSoftKeyLabels(131, 181);
            // A queued selection move runs after the frame is drawn and is then cleared, with -1
            // meaning none.
            if(movePending)
            {
                moveSelection(moveDirection);
                movePending = false;
                moveDirection = -1;
            }
            break;

        case 2: // '\002'
            if(compactRedraw)
            {
                redrawSceneWithMob();
                hostSprite.paintFrame(canvasGraphics, 2, 120, 200, 0, 0, 0);
                compactRedraw = false;
            }
            if(selectedAnswer != -1)
            {
                // Only the lower answer area, y 188 to 320, is repainted in this phase.
                canvasGraphics.setClip(0, 188, 240, 132);
                if(!animDone)
                {
                    hostSprite.paintFrame(canvasGraphics, 2, 120, 200, 0, 0, 0);
                    canvasGraphics.setClip(0, 188, 240, 132);
                    drawGameFrame();
                    helpSprite.paintFrame(canvasGraphics, 28, 5 + selectedAnswer * 78, 243, 0, 0, 0);
                    drawAnimation(canvasGraphics, helpSprite, 0, 2, 5 + selectedAnswer * 78, 243, 0, 0, 0, false);
                    drawAnswerColumns();
                } else
                if(highlightChanged)
                {
                    drawGameFrame();
                    helpSprite.paintFrame(canvasGraphics, 28, 5 + selectedAnswer * 78, 243, 0, 0, 0);
                    // The timer restarts only the first time the highlight is shown, not on every
                    // redraw.
                    if(!revealReady)
                    {
                        revealReady = true;
                        startTime = System.currentTimeMillis();
                    }
                    helpSprite.paintFrame(canvasGraphics, 16, 5 + selectedAnswer * 78, 243, 0, 0, 0);
                    drawAnswerColumns();
                    highlightChanged = false;
                }
                canvasGraphics.setClip(0, 0, 240, 320);
            }
            break;

        case 3: // '\003'
            if(compactRedraw)
            {
                redrawSceneWithMob();
                hostSprite.paintFrame(canvasGraphics, 2, 120, 200, 0, 0, 0);
                compactRedraw = false;
            }
            if(!animDone)
            {
                drawGameFrame();
                drawSelectionMarker();
                drawAnswerColumns();
                drawAnimation(canvasGraphics, helpSprite, 1, 3, 5 + computeAnswer(questionNumber) * 78, 243, 0, 0, 0, false);
                drawAnswerColumn(computeAnswer(questionNumber) + 1, 2);
                // The correct slot uses style 2. A wrong pick also shows the chosen slot in style
                // 3.
                if(selectedAnswer != computeAnswer(questionNumber))
                    drawAnswerColumn(selectedAnswer + 1, 3);
            } else
            if(highlightChanged)
            {
                drawGameFrame();
                drawSelectionMarker();
                drawAnswerColumns();
                helpSprite.paintFrame(canvasGraphics, 27, 5 + computeAnswer(questionNumber) * 78, 243, 0, 0, 0);
                drawAnswerColumn(computeAnswer(questionNumber) + 1, 2);
                highlightChanged = false;
                if(selectedAnswer != computeAnswer(questionNumber))
                    drawAnswerColumn(selectedAnswer + 1, 3);
            }
            drawSoftKeyLabels(131, 181);
            break;
        }
    }

    private void drawSelectionMarker()
    {
        if(selectedAnswer == computeAnswer(questionNumber))
        {
            helpSprite.paintFrame(canvasGraphics, 1, 5 + selectedAnswer * 78, 243, 0, 0, 0);
        } else
        {
            helpSprite.paintFrame(canvasGraphics, 29, 5 + selectedAnswer * 78, 243, 0, 0, 0);
            helpSprite.paintFrame(canvasGraphics, 1, 5 + computeAnswer(questionNumber) * 78, 243, 0, 0, 0);
        }
    }

    private void drawGameFrame()
    {
        hudSprite.paintFrame(canvasGraphics, 73, 0, 0, 0, 0, 0);
        drawCounterText(mobLeft, 1, 41, 34, 24, 12, buttonFont);
        drawTimer();
        helpSprite.paintFrame(canvasGraphics, 0, 120, 213, 0, 0, 0);
    }

    private void drawAnswerColumns()
    {
        drawWideQuestion();
        for(int i = 0; i < 3; i++)
            if(answerEnabled[i])
                if(i == selectedAnswer)
                    drawAnswerColumn(i + 1, 4);
                else
                    drawAnswerColumn(i + 1, 1);

    }

    private void moveSelection(int i)
    {
        switch(i)
        {
        default:
            break;

        case 0: // '\0'
            // Walks backwards with wrap-around, skipping slots whose answerEnabled flag is false. From
            // slot 0 it tries 2, then 1. The loop ends only on an enabled slot.
            int j = selectedAnswer - 1;
            if(j < 0)
                j = 2;
            while(!answerEnabled[j])
                if(--j < 0)
                    j = 2;

            selectedAnswer = j;
            break;

        case 1: // '\001'
            int k;
            // Walks forwards modulo 3 to the next enabled slot, e.g. 2 goes to 0.
            for(k = (selectedAnswer + 1) % 3; !answerEnabled[k]; k = (k + 1) % 3);
            selectedAnswer = k;
            break;
        }
        if(selectedAnswer != -1)
        {
            helpSprite.paintFrame(canvasGraphics, 0, 120, 213, 0, 0, 0);
            helpSprite.paintFrame(canvasGraphics, 28, 5 + selectedAnswer * 78, 243, 0, 0, 0);
        }
        drawWideQuestion();
        for(int l = 0; l < 3; l++)
            if(answerEnabled[l])
                if(l == selectedAnswer)
                    drawAnswerColumn(l + 1, 4);
                else
                    drawAnswerColumn(l + 1, 1);

    }

    private void drawAnswerColumn(int i, int j)
    {
        infoFont.setPalette(j);
        String as[] = wrapAnswerLines(questionNumber, i, 80);
        // i is 1-based, so the columns start at x 2, 81 and 160 and are 80 px wide.
        drawLinesAligned(canvasGraphics, as, 2 + 79 * (i - 1), 251, 80, 40, infoFont, true);
        infoFont.setPalette(0);
    }

    private void drawWideQuestion()
    {
        infoFont.setPalette(2);
        String as[];
        // A trailing question mark is split off with a space, so "Why?" becomes "Why ?". The
        // wrapped result must hold at least one line.
        if((as = wrapQuestionLines(234))[as.length - 1].endsWith("?"))
        {
            String s = as[as.length - 1].substring(0, as[as.length - 1].length() - 1);
            as[as.length - 1] = (new StringBuffer()).append(s).append(" ?").toString();
        }
        drawLinesAligned(canvasGraphics, as, 10, 208, 234, 28, infoFont, false);
        infoFont.setPalette(0);
    }

    private void drawSlotGrid()
    {
        switch(phase)
        {
        default:
            break;

        case 0: // '\0'
            // The slot grid is repainted only when requested, but the waves run every frame.
            if(gridRedraw)
            {
                redrawScene();
                for(int i = 0; i < slotStates.length; i++)
                    drawIdleSlot(getSlotRow(i), i);

                gridRedraw = false;
                drawSoftKeyLabels(131, 128);
            }
            drawWaves();
            break;

        case 1: // '\001'
            if(gridRedraw)
            {
                redrawScene();
                for(int j = 0; j < slotStates.length; j++)
                    drawIdleSlot(getSlotRow(j), j);

                hudSprite.paintFrame(canvasGraphics, 91, 120, 270, 0, 0, 0);
                // groupLabels maps the current slot to one of the labels starting at string 156.
                String s = stringTable[156 + groupLabels[featuredGroup]];
                int k = fontLabel.stringWidth(s);
                fontLabel.drawString(canvasGraphics, s, 120 - (k >> 1), 280);
                drawSoftKeyLabels(131, 128);
            }
            // An empty clip hides drawing until the first slot in state 4 opens one. Only that
            // first slot sets the clip in each frame.
            canvasGraphics.setClip(0, 0, 0, 0);
            int presentedIndex = 0;
            for(int slotIndex = 0; slotIndex < slotStates.length; slotIndex++)
            {
                int slotRow = getSlotRow(slotIndex);
                if(slotStates[slotIndex] == 4)
                {
                    if(!clipSet)
                    {
                        canvasGraphics.setClip(computeSlotX(slotIndex + 1, slotRow) - 20, slotYPositions[slotIndex] - 4, 120, 52);
                        clipSet = true;
                    }
                    drawPresentedSlot(slotRow, slotIndex, presentedIndex, memberAnimTick);
                    presentedIndex++;
                    // memberAnimTick grows by one for every slot in state 4, every frame, and is
                    // never reset here.
                    memberAnimTick++;
                } else
                {
                    drawIdleSlot(slotRow, slotIndex);
                }
            }
            drawWaves();
            drawSpotlight();
            // The full clip is restored and the flag cleared so the next frame can set a new clip.
            canvasGraphics.setClip(0, 0, 240, 320);
            clipSet = false;
            break;
        }
    }

    private void drawSpotlight()
    {
        // The spotlight image is loaded on first use and kept afterwards.
        if(spotlightImage == null)
            spotlightImage = loadImage("/spotlite.png");
        updateSpotlight();
        // Anchor 3 is HCENTER | VCENTER, so the coordinates are the centres of the two spots.
        canvasGraphics.drawImage(spotlightImage, leftSpotX, leftSpotY, Graphics.HCENTER | Graphics.VCENTER);
        canvasGraphics.drawImage(spotlightImage, rightSpotX, rightSpotY, Graphics.HCENTER | Graphics.VCENTER);
    }

    private void updateSpotlight()
    {
        // A value of -1 marks a finished sweep. It restarts in state 1 with the lock flag set, so
        // state 0 re-seeds its start positions when it is next entered.
        if(spotMode == -1)
        {
            spotMode = 1;
            spotTick = 0;
            spotRestart = true;
        }
        switch(spotMode)
        {
        default:
            break;

        case 0: // '\0'
            animateSpotlight();
            break;

        case 1: // '\001'
            swingSpotlights();
            break;
        }
    }

    private void animateSpotlight()
    {
        if(spotRestart)
        {
            spotRestart = false;
            leftSpotX = 26;
            leftSpotY = 59;
            rightSpotX = 214;
            rightSpotY = 59;
            spotOffset = leftSpotX;
            return;
        }
        spotTick++;
        // Any value modulo 1 is 0, so the spots advance on every call, 5 px per frame.
        if(spotTick % 1 == 0)
        {
            spotTick = 0;
            spotOffset += 5;
            // Sway maps the inward offset onto a vertical drop with integer division. For example,
            // spotOffset 31 gives 31 * 170 / 240 = 21, minus 12 = 9, so both spots sit at y 68.
            spotSway = (spotOffset * 170) / 240 - 12;
            // The spots move inward from x 26 and 214 until the left one reaches x 214. Then spotMode
            // goes to -1 so the next update restarts the sweep.
            if(leftSpotX + 20 < 234)
            {
                leftSpotX = 26 + spotOffset;
                rightSpotX = 214 - spotOffset;
                // The vertical sway stops once the y position would pass 209, while the horizontal
                // sweep keeps going.
                if(leftSpotY + 20 < 209)
                {
                    leftSpotY = 59 + spotSway;
                    rightSpotY = 59 + spotSway;
                }
            } else
            {
                spotMode = -1;
            }
        }
    }

    // Swings the two banners apart and together while lowering them step by step
    private void swingSpotlights() {
        // Arming resets the pair to 100 and 140 and the drop to 59, then starts in phase 1.
        // rightSpotY always mirrors leftSpotY.
        if (spotRestart) {
            leftSpotX = 100;
            leftSpotY = 59;
            rightSpotX = 140;
            rightSpotY = 59;
            spotSwingPhase = 1;
            spotRestart = false;
        } else
            switch (spotSwingPhase) {
                case 1: // '\001'
                    spotTick = 0;
                    // Both edges move by spotOffset in opposite directions, so leftSpotX +
                    // rightSpotX stays at the 240 they start with. This phase runs until the left
                    // edge would come within 26 of zero.
                    if (leftSpotX - spotOffset > 26) {
                        leftSpotX -= spotOffset;
                        rightSpotX += spotOffset;
                        // The drop stops once leftSpotY is within 20 of 209. From then on spotMode is
                        // held at -1 while the sideways swing carries on.
                        if (leftSpotY + 20 < 209) {
                            leftSpotY += spotSway;
                            rightSpotY = leftSpotY;
                        } else {
                            spotMode = -1;
                        }
                    } else {
                        spotSwingPhase = 2;
                    }
                    break;

                case 2: // '\002'
                    spotTick = 0;
                    // This phase mirrors phase 1. It widens until the left edge would pass 214,
                    // then swings back.
                    if (leftSpotX + spotOffset < 214) {
                        leftSpotX += spotOffset;
                        rightSpotX -= spotOffset;
                        if (leftSpotY + 20 < 209) {
                            leftSpotY += spotSway;
                            rightSpotY = leftSpotY;
                        } else {
                            spotMode = -1;
                        }
                    } else {
                        spotSwingPhase = 1;
                    }
                    break;

                default:
                    break;
            }
    }

    /**
     * Draws the row background, the icon and the grid tile at one position. fadeLevel is toggled
     * on each call, so consecutive calls alternate between the tile's two frames.
     */
    private void drawPresentedSlot(int animFrame, int slotIndex, int idx, int whichBtn) {
        int result = 0;
        result = getIconOffset(animFrame);
        int a = whichBtn % 3;
        // rowScales values 1 to 5 select frames 10 down to 6.
        mobSprite.paintFrame(canvasGraphics, 10 - rowScales[animFrame] + 1, computeSlotX(slotIndex + 1, animFrame), slotYPositions[slotIndex], 0, 0, 0);
        // whichBtn % 3 picks one of the three frames in the icon group from getIconOffset.
        mobSprite.paintFrame(canvasGraphics, result + a, computeSlotX(slotIndex + 1, animFrame), slotYPositions[slotIndex], 0, 0, 0);
        mobSprite.paintFrame(canvasGraphics, groupFrames[featuredGroup][idx] + fadeLevel, computeSlotX(slotIndex + 1, animFrame), slotYPositions[slotIndex], 0, 0, 0);
        if (fadeLevel == 0)
            fadeLevel = 1;
        else
            fadeLevel = 0;
    }

    /**
     * Icon groups are three frames wide: rowScales values 1 to 5 map to 167, 170, 173, 176 and
     * 179. Any other value falls back to 167.
     */
    private int getIconOffset(int animFrame) {
        int result = 0;
        int a = 167;
        result = a;
        switch (rowScales[animFrame]) {
            case 2: // '\002'
                a = 170;
                result = a;
                break;

            case 3: // '\003'
                a = 173;
                result = a;
                break;

            case 4: // '\004'
                a = 176;
                result = a;
                break;

            case 5: // '\005'
                a = 179;
                result = a;
                break;

            case 1: // '\001'
                a = 167;
                result = a;
                break;

            default:
                result = a;
                break;
        }

        return result;
    }

    private void handleMeetMobKeys() {
        if (pressedKey == 6 || pressedKey == 17 || pressedKey == 19) {
            hostStage = 1;
            spotMode = -1;
            enterState(14);
            hostLine = 40;
            hostTextDirty = true;
            firstFrame = true;
            clearSlots();
            pendingSound = 1;
            soundLoopCount = -1;
        }
    }

    /**
     * Paints only when helpDirty is set, then clears it, so one request gives one paint.
     */
    public final void drawControlsPage() {
        if (helpDirty) {
            clearScreen();
            drawCentered(canvasGraphics, getString(14), 0, 15, 240, 11, 11, fontLabel);
            // Anchor 3 is HCENTER | VCENTER, so the image is centred on x 120.
            canvasGraphics.drawImage(separatorImage, 120, 37, Graphics.HCENTER | Graphics.VCENTER);
            canvasGraphics.drawImage(separatorImage, 120, 298, Graphics.HCENTER | Graphics.VCENTER);
            drawNumberPad();
            drawSoftKeyLabelsInFont(1, 13, fontText, 7);
            helpDirty = false;
        }
    }

    private void handleControlsKeys() {
        switch (pressedKey) {
            case 18: // '\022'
                enterState(9);
                helpPage = 1;
                helpPageStart = 0;
                helpPageCount = 0;
                break;

            case 19: // '\023'
                helpPage = 1;
                helpPageStart = 0;
                helpPageCount = 0;
                enterState(44);
                helpPage = 1;
                break;

            default:
                break;
        }
        needsRedraw = true;
    }

    /**
     * Buttons are expected in the order 2, 4, 8, 6, 5. A sixth or later entry keeps the previous
     * entry's label, because digitLabel is not reset.
     */
    public final void drawNumberPad() {
        String digitLabel = " ";
        canvasGraphics.setColor(0xffffff);
        infoFont.setPalette(1);
        for (int i = 0; i < buttonPositions.length; i++) {
            canvasGraphics.drawRect(buttonPositions[i][0], buttonPositions[i][1], 21, 21);
            switch (i) {
                case 0: // '\0'
                    fontLabel.drawString(canvasGraphics, "2", buttonPositions[i][0] + 5 + 1, buttonPositions[i][1] + 5);
                    digitLabel = stringTable[121];
                    break;

                case 1: // '\001'
                    fontLabel.drawString(canvasGraphics, "4", buttonPositions[i][0] + 5 + 1, buttonPositions[i][1] + 5);
                    digitLabel = stringTable[122];
                    break;

                case 2: // '\002'
                    fontLabel.drawString(canvasGraphics, "8", buttonPositions[i][0] + 5 + 1, buttonPositions[i][1] + 5);
                    // The caption table order differs from the button order: button 2 uses entry
                    // 124 and button 3 uses entry 123.
                    digitLabel = stringTable[124];
                    break;

                case 3: // '\003'
                    fontLabel.drawString(canvasGraphics, "6", buttonPositions[i][0] + 5 + 1, buttonPositions[i][1] + 5);
                    digitLabel = stringTable[123];
                    break;

                case 4: // '\004'
                    fontLabel.drawString(canvasGraphics, "5", buttonPositions[i][0] + 5 + 1, buttonPositions[i][1] + 5);
                    digitLabel = stringTable[125];
                    break;

                default:
                    break;
            }
            // The caption is centred on the 21-pixel box (x + 10, plus 2) and drawn 3 pixels below
            // it.
            infoFont.drawString(canvasGraphics, digitLabel, buttonPositions[i][0] + 10 - (infoFont.stringWidth(digitLabel) >> 1) + 2, buttonPositions[i][1] + 21 + 3);
        }

        infoFont.setPalette(0);
    }

    /**
     * This follows the same one-shot rule as drawControlsPage: the page is redrawn only after
     * helpDirty is set, as handleNavigation does on a page change.
     */
    public final void drawHelpScreen() {
        if (helpDirty) {
            drawRulesText(0, 0, 240, 320);
            drawSoftKeyLabelsInFont(1, 14, fontText, 7);
            helpDirty = false;
        }
    }

    public final void drawRulesText(int x, int y, int width, int height) {
        int titleWidth = fontLabel.stringWidth(getString(13));
        // The shift binds looser than the subtraction, so this is (width - titleWidth) / 2, which
        // centres the title.
        fontLabel.drawString(canvasGraphics, getString(13), x + (width - titleWidth >> 1), y + height / 15);
        String[] lines = fontText.wrapText(new StringBuffer().append(getString(16)).append(getString(17)).append(getString(18))
                .toString(),
                width * 8 / 9);
        // This is the number of lines per page. Example: height 320 and lineSpacing 3 give (284 -
        // 44) / 8 = 30 lines.
        helpPageLines = ((height * 8 / 9) - 44) / (5 + lineSpacing);
        // helpPageCount becomes the page count, rounded up: 65 lines at 30 per page give 3 pages.
        helpPageCount = lines.length / helpPageLines;
        if (lines.length % helpPageLines != 0)
            helpPageCount++;
        // helpPage is the 1-based page number, so page 2 starts at line helpPageLines.
        helpPageStart = (helpPageLines * (helpPage - 1));
        if (helpPageCount == 1) {
            drawCenteredLines(lines, 5, lineSpacing, fontText, false);
        } else {
            // The arrows beside the title are drawn only when there is more than one page.
            menuSprite.paintFrame(canvasGraphics, 3, x + (width - titleWidth >> 1) - 5, y + height / 15, 1, 0, 0);
            menuSprite.paintFrame(canvasGraphics, 3, x + (width - titleWidth >> 1) + titleWidth + 5, y + height / 15, 0, 0, 0);
            for (int j = 0; j < helpPageLines; j++)
                if (helpPageStart + j < lines.length)
                    drawCentered(canvasGraphics, lines[helpPageStart + j], x, y + height / 9 - 1 + 11 + (lineSpacing + 5) * j, width, 5, 5, fontText);

        }
    }

    /**
     * Pages wrap: going back from page 1 reaches the last page, and going forward from the last
     * page reaches page 1.
     */
    private void handleNavigation() {
        switch (pressedKey) {
            case 5: // '\005'
            case 15: // '\017'
                if (helpPage != 1)
                    helpPage--;
                else
                    helpPage = helpPageCount;
                helpDirty = true;
                needsRedraw = true;
                break;

            case 7: // '\007'
            case 16: // '\020'
                if (helpPage != helpPageCount)
                    helpPage++;
                else
                    helpPage = 1;
                helpDirty = true;
                needsRedraw = true;
                break;

            case 18: // '\022'
                enterState(9);
                helpPage = 1;
                helpPageStart = 0;
                helpPageCount = 0;
                break;

            case 19: // '\023'
                helpPage = 1;
                helpPageStart = 0;
                helpPageCount = 0;
                enterState(43);
                helpPage = 1;
                helpPageStart = 0;
                break;

            default:
                break;
        }
        needsRedraw = true;
        // Clearing pressedKey makes each key act only once.
        pressedKey = -1;
    }

    /**
     * Phase 0 paints the intro text once, unless creditsDirty forces a repaint. Later phases
     * scroll the credit block up by 2 pixels per call.
     */
    public final void drawCredits() {
        switch (phase) {
            case 0: // '\0'
                if (wrappedLines != null && !creditsDirty) {
                    break;
                }
                try {
                    clearScreen();
                    appVersion = ((MIDlet) Gloft1Vs100.instance).getAppProperty("MIDlet-Version");
                    wrappedLines = fontText.wrapText(getString(19), 240);

                    drawCenteredLines(wrappedLines, 6, lineSpacing, fontText, false);
                    drawSoftKeyLabelsInFont(129, 131, fontText, 7);
                    drawSoftKeyLabelsInFont(131, 128, fontText, 7);

                    creditsDirty = false;
                } catch (Exception exception) {
                    System.out.println(new StringBuffer().append("--Err 2--- ").append(exception).toString());
                }
                break;

            default:
                if (creditsDirty) {
                    redrawScene();
                    for (int i = 0; i < slotStates.length; i++) {
                        drawIdleSlot(getSlotRow(i), i);
                    }

                    creditsDirty = false;
                }
                // This is true once the block has scrolled past its last line. Example: starting
                // at 300 with 5 lines and lineSpacing 3, creditScrollY must drop below 265 - 56 =
                // 209, about 46 calls.
                if (265 - creditScrollY > (creditBlock.length - 1) * (11 + lineSpacing)) {
                    // The last block returns to state 9 and clears the credit state, so the next
                    // visit rebuilds it.
                    if (creditLineIndex >= creditLines.length - 1) {
                        helpPageStart = 0;
                        enterState(9);
                        creditLines = null;
                        creditBlock = null;
                        creditLineCount = 0;
                        creditLineIndex = 0;
                        return;
                    }
                    nextCredits();
                }

                canvasGraphics.setColor(0);
                canvasGraphics.fillRect(0, 220, 240, 100);
                canvasGraphics.drawImage(separatorImage, 120, 220, Graphics.HCENTER | Graphics.VCENTER);

                fontText.setPalette(1);
                fontText.drawTextBox(canvasGraphics, creditHeading, 0, 226, 240, 75, 11, 17);
                fontText.setPalette(0);
                canvasGraphics.drawImage(separatorImage, 120, 237 + lineSpacing, Graphics.HCENTER | Graphics.VCENTER);
                // The clip keeps the scrolling lines inside the window from y 245 to 300.
                canvasGraphics.setClip(0, 220 + 25, 240, 75 - 20);
                creditScrollY -= 2;

                drawLinesAt(creditBlock, 0, creditScrollY, 240, 75, 11, lineSpacing, fontText, false);

                canvasGraphics.setClip(0, 0, 240, 320);
                canvasGraphics.drawImage(separatorImage, 120, 300, Graphics.HCENTER | Graphics.VCENTER);
                drawSoftKeyLabelsInFont(129, 131, fontText, 7);
                if (creditLineIndex < creditLines.length - 1) {
                    drawSoftKeyLabelsInFont(131, 128, fontText, 7);
                }
                try {
                    // fadeLevel flips every frame, which makes marked slots blink.
                    fadeLevel = fadeLevel == 0 ? 1 : 0;
                    for (int i = 0; i < slotStates.length; i++) {
                        int x = getSlotRow(i);
                        if (slotStates[i] == 4) {
                            drawBlinkingSlot(x, i);
                        } else {
                            drawIdleSlot(x, i);
                        }
                    }
                    clipSet = false;
                } catch (Exception exception1) {
                    System.out.println(new StringBuffer().append("--Err --- ").append(exception1).toString());
                }
                break;
        }
    }

    /**
     * Screen 18 leaves the credits. Screen 19 starts them from phase 0; otherwise it skips to the
     * next block.
     */
    private void handleCreditsKey() {
        switch (pressedKey) {
            case 18: // '\022'
                helpPageStart = 0;
                enterState(9);
                creditLines = null;
                creditBlock = null;
                creditLineCount = 0;
                creditLineIndex = 0;
                return;

            case 19: // '\023'
                if (phase == 0) {
                    startCredits();
                    creditSlotLow = 0;
                    creditSlotHigh = 5;
                    return;
                }
                nextCredits();
                break;

            default:
                break;
        }
    }

    // Assigns each slot a random tile from the table of the group it falls in
    private void initSlotLooks() {
        // This table is built only once. slotStates must not be longer than the 100 entries
        // allocated here, and slotMarkFrames must be at least as long as slotStates.
        if (memberFrames == null) {
            memberFrames = new int[100];
            for (int slot = 0; slot < slotStates.length; slot++) {
                int choice = pickValue(2, 4);

                // Slots in the first two groups take row 0, slots up to the end of group 4 take
                // row 1, and the rest take row 2. The value and the frame come from the same row
                // and column of the two tables.
                if (slot <= groupSizes[0] + groupSizes[1] - 1) {
                    memberFrames[slot] = tileValueMap[0][choice];
                    slotMarkFrames[slot] = tileIndexMap[0][choice];
                } else if (slot <= groupSizes[0] + groupSizes[1] + groupSizes[2] + groupSizes[3] + groupSizes[4] - 1) {
                    memberFrames[slot] = tileValueMap[1][choice];
                    slotMarkFrames[slot] = tileIndexMap[1][choice];
                } else {
                    memberFrames[slot] = tileValueMap[2][choice];
                    slotMarkFrames[slot] = tileIndexMap[2][choice];
                }
            }
        }
    }

    /**
     * Blocks in creditLines are separated by empty lines. Each call takes the block starting at
     * creditLineIndex and leaves creditLineIndex on the first line of the next block.
     */
    public final void startCredits() {
        int lineIndex = 0;
        if (phase == 0) {
            startTime = System.currentTimeMillis();
            phase++;
            needsRedraw = true;
            clipSet = false;
            if (creditLines == null)
                creditLines = fontText.wrapText((
                        new StringBuffer().append(getString(19)).append(getString(20)).append(getString(21)).append(getString(22)).append(getString(23)).append(getString(24)).append(getString(25)).append(getString(26)).append(getString(27)).append(getString(28)).append(getString(29)).toString()), 240);
            creditScrollY = 300;
        }
        try {
            int tempMapIndex = creditLineIndex;
            // Sizes creditBlock to the block's line count plus one spare slot.
            for (int size = 0; size < creditLines.length; size++) {
                if (creditLines[tempMapIndex + 1].length() == 0) {
                    creditBlock = new String[size + 1];
                    break;
                }
                tempMapIndex++;
            }
            while (creditLineIndex < creditLines.length) {
                creditBlock[lineIndex] = creditLines[creditLineIndex];
                if (creditLines[creditLineIndex + 1].length() == 0) {
                    // Skipping 2 steps over both the block's last line and the empty separator.
                    creditLineIndex += 2;
                    break;
                }
                lineIndex++;
                creditLineIndex++;
            }
            // The block's first line becomes the heading. The rest move up one, and the freed last
            // slot holds a blank line.
            creditHeading = creditBlock[0];
            for (tempMapIndex = 0; tempMapIndex < creditBlock.length - 1; tempMapIndex++)
                creditBlock[tempMapIndex] = creditBlock[tempMapIndex + 1];
            creditBlock[creditBlock.length - 1] = " ";
        } catch (Exception exception) {
            System.out.println(new StringBuffer().append("Err in initCreditsVal : ").append(exception).toString());
        }
        // There is one marked slot per body line.
        creditLineCount = creditBlock.length - 1;
        redrawScene();
        clearSlots();

        int temp[] = new int[creditLineCount];
        // For the last block the slot window restarts at 0 to 5.
        if (creditLineIndex >= creditLines.length - 1) {
            System.out.println("-----Credits Set Last---");
            creditSlotLow = 0;
            creditSlotHigh = 5;
        }
        if (temp.length != 0) {
            // Each next pick starts one past the previous one, and the upper bound grows by 2,
            // capped at 99. So, as long as pickValue keeps within its bounds, picks keep
            // increasing and stay inside a 100-entry slotStates.
            temp[0] = pickValue(creditSlotLow, creditSlotHigh);
            for (int x = 1; x < temp.length; x++) {
                try {
                    creditSlotHigh += 2;
                    if (creditSlotHigh >= 100)
                        creditSlotHigh = 99;
                    temp[x] = pickValue(temp[x - 1] + 1, creditSlotHigh);
                } catch (Exception exception1) {
                    System.out.println(new StringBuffer().append("--Err 1--- ").append(temp[x - 1] + 1).append("----").append(creditSlotHigh + 2).toString());
                }
            }
            // State 4 is what drawCredits draws with the cursor.
            for (int x = 0; x < temp.length; x++)
                slotStates[temp[x]] = 4;
        }

        for (int x = 0; x < slotStates.length; x++) {
            drawIdleSlot(getSlotRow(x), x);
        }

    }

    public final void nextCredits() {
        if (creditLineIndex < creditLines.length - 1) {
            startTime = System.currentTimeMillis();
            needsRedraw = true;
            clipSet = false;
            // The slot window moves 20 past the old upper bound and is 5 wide: an upper bound of 9
            // gives 29 to 34. Past 100 it wraps to 0 to 5.
            creditSlotLow = creditSlotHigh + 20;
            creditSlotHigh = creditSlotLow + 5;
            if (creditSlotHigh > 100) {
                creditSlotLow = 0;
                creditSlotHigh = 5;
            }
            creditScrollY = 300;
            startCredits();
        }
    }

    private void drawBlinkingSlot(int animFrame, int row) {
        mobSprite.paintFrame(canvasGraphics, 10 - rowScales[animFrame] + 1, computeSlotX(row + 1, animFrame), slotYPositions[row], 0, 0, 0);
        mobSprite.paintFrame(canvasGraphics, slotMarkFrames[row] + fadeLevel, computeSlotX(row + 1, animFrame), slotYPositions[row], 0, 0, 0);
    }

    public final void paintScene() {
        if (entered) {
            redrawSceneWithMob();
            entered = false;
            hostTextDirty = true;
        } else if ((hostAnimMode & 2) != 0) {
            redrawAreaWithMob(49 + hostSlide, 74, 240, 320);
        }

        // The end panel is shown only in stage 15 with mobLeft 0.
        if (hostStage == 15 && mobLeft == 0 && winSprite != null) {
            redrawSceneWithMob();
            spawnDots(dotCount);
            drawDots();
            hostSprite.paintFrame(canvasGraphics, 2, 120, 200, 0, 0, 0);
            if (!firstFrame) {
                drawPanel(canvasGraphics, boxX, boxY, boxWidth, boxHeight, 16777215);
                drawTextBlock(canvasGraphics, hostTextLines, boxX, boxY, boxWidth, boxHeight, infoFont);
            }
        }

        drawHostAnim();
        // This is drawn after drawHostAnim so it sits on top of the frame.
        if (hostStage == 15 && mobLeft == 0 && winSprite != null) {
            drawAnimation(canvasGraphics, winSprite, 0, screenState, 120, 260, 0, 0, 0, true);
        }

        if (hostStage != 9 && hostTextDirty) {
            drawSoftKeyLabels(131, 128);
            drawStoryText();
        } else {
            drawSoftKeyLabels(131, 128);
        }

        needsRedraw = true;
        if (!dialogDone && !lastPageShown) {
            hostTextDirty = true;
        }
    }

    public final void drawStoryText() {
        if (hostTextDirty) {
            if (firstFrame) {
                layoutStoryText(hostLine, 216, -1);
                firstFrame = false;
            }

            drawPanel(canvasGraphics, boxX, boxY, boxWidth, boxHeight, 16777215);
            drawTextBlock(canvasGraphics, hostTextLines, boxX, boxY, boxWidth, boxHeight, infoFont);
            hostTextDirty = false;
        }
        checkIdleTimeout();
    }

    public final void checkIdleTimeout() {
        // After 4 seconds on one line the story advances by itself, except in stage 8. Without
        // lastPageShown the timer just restarts.
        if (System.currentTimeMillis() - startTime > 4000L && hostStage != 8) {
            if (!lastPageShown) {
                startTime = System.currentTimeMillis();
                dialogDone = false;
                return;
            }
            advanceStory();
        }
    }

    /**
     * In stage 9 keys pick an option. Otherwise, on the dialogue screens, they advance the story.
     */
    public final void handleStoryKeys() {
        if (hostStage != 9) {
            if (pressedKey == 6 || pressedKey == 17 || pressedKey == 19) {
                // Without lastPageShown, stage 15 swallows the first press and counts it in skipCount;
                // the next press advances.
                if (!lastPageShown && skipCount == 0) {
                    dialogDone = false;
                    if (hostStage == 15) {
                        skipCount++;
                        return;
                    }
                } else {
                    if (hostStage == 15) {
                        skipCount = 0;
                    }
                    // While hostAnimMode has bit 2 set, the press does not advance.
                    if ((hostAnimMode & 2) == 0) {
                        advanceStory();
                        return;
                    }
                }
            }
        } else {
            handleChoiceKey();
        }
    }

    public final void handleChoiceKey() {
        switch (pressedKey) {
            case 5: // '\005'
            case 7: // '\007'
            case 15: // '\017'
            case 16: // '\020'
                // The two options toggle between side 1 and side 2.
                if (activeSide == 1) {
                    activeSide = 2;
                } else {
                    activeSide = 1;
                }
                needsRedraw = true;
                break;

            case 6: // '\006'
            case 17: // '\021'
                enterState(14);
                startTime = System.currentTimeMillis();
                firstFrame = true;
                hostTextDirty = true;
                if (activeSide == 1) {
                    hostStage = 10;
                    hostLine = 81;
                } else {
                    hostStage = 11;
                    hostLine = lineForMobSize(mobLeft, 76);
                    // The side resets to 1, so the next choice opens on the first option.
                    activeSide = 1;
                }
                needsRedraw = true;
                return;

            default:
                break;
        }
    }

    // Moves the story on by one line and switches to the next stage when a stage ends
    public final void advanceStory() {
        // The line number is raised before the switch, so each stage tests the line about to be
        // shown.
        hostLine++;
        firstFrame = true;
        hostTextDirty = true;
        if (hostAnimMode != 1) {
            rewindHostAnim();
            hostAnimMode = 1;
        }
        switch (hostStage) {
            case 0:
                if (hostLine > 38) {
                    hostLine = 39;
                    hostStage = 1;
                }
                break;

            case 1:
                // This is reached from stage 0, which caps at 39 so that this advance lands on 40.
                if (hostLine == 40) {
                    enterState(41);
                    clipSet = false;
                    gridRedraw = true;
                    featuredGroup = 0;
                    fadeLevel = 0;
                    for (int i = 0; i < groupSlots[featuredGroup].length; i++) {
                        slotStates[groupSlots[featuredGroup][i]] = 4;
                    }
                    pendingSound = 15;
                    soundLoopCount = 1;
                }
                if (hostLine > 41) {
                    // questionNumber must be at least 1 here, since index questionNumber - 1 is read.
                    if (questionNumber < roundStartLines.length - 1) {
                        hostLine = roundStartLines[questionNumber - 1];
                        hostStage = 2;
                        break;
                    }
                    helpsLeft = countUnusedHelps();
                    hostLine = 61 - helpsLeft;
                    hostStage = 3;
                }
                break;

            case 2:
                helpsLeft = countUnusedHelps();
                hostLine = 61 - helpsLeft;
                hostStage = 3;
                break;

            case 3:
                enterState(19);
                cursorIndex = 3;
                hostSlide = 0;
                break;

            case 4:
                hostStage = 5;
                if (questionNumber == 1) {
                    hostLine = 66;
                    break;
                }
                hostLine = pickValue(66, 67);
                break;

            case 5:
                revealReady = true;
                answersShuffled = false;
                helpMenuRedraw = false;
                secondsLeft = 25L;
                extraTimeSeconds = 0L;
                extraTimeAdded = false;
                answersAllShown = false;
                cashOutRedraw = false;
                enterState(21);
                pendingSound = 2;
                soundLoopCount = -1;
                break;

            case 6:
                enterState(23);
                break;

            case 7:
                hostStage = 8;
                hostLine = 75;
                break;

            case 8:
                hostStage = 9;
                break;

            case 10:
                if (hostLine > 82) {
                    pendingSound = 1;
                    soundLoopCount = -1;
                    if (questionNumber < roundStartLines.length - 1) {
                        hostLine = roundStartLines[questionNumber - 1];
                        hostStage = 2;
                        break;
                    }
                    helpsLeft = countUnusedHelps();
                    hostLine = 61 - helpsLeft;
                    hostStage = 3;
                }
                break;

            case 11:
                moneyWon = true;
                hostStage = 15;
                if (mobLeft == 0 && answeredCorrectly) {
                    hostLine = 98;
                    pendingSound = 4;
                    soundLoopCount = 1;
                    break;
                }
                hostLine = 95;
                break;

            case 12:
                hostStage = 13;
                hostLine = randomRange(88, 90);
                break;

            case 13:
                System.out.println(new StringBuffer().append("isGenerated : ").append(isFailed).toString());
                if (!isFailed) {
                    pickEliminatedSlots();
                }
                resetRound();
                pollAnswerChosen = true;
                enterState(27);
                break;

            case 14:
                hostStage = 15;
                if (mobLeft == 0) {
                    hostLine = 98;
                    moneyWon = true;
                    break;
                }
                hostLine = 95;
                break;

            case 15:
                if (moneyWon) {
                    loadPercent = 0;
                    enterState(50);
                    stopCurrentTrack();
                    break;
                }
                stopCurrentTrack();
                loadPercent = 0;
                enterState(49);
                break;

            default:
                break;
        }
        // Restarting the timer gives each new line the full 4 seconds before checkIdleTimeout
        // advances again.
        startTime = System.currentTimeMillis();
        needsRedraw = true;
    }

    // Wraps the text and lays out the box it is shown in, centred above the scene
    private void layoutStoryText(int textId, int width, int mode) {
        hostTextLines = null;
        firstVisibleLine = 0;
        pageStartTime = System.currentTimeMillis();
        hostTextLines = wrapFont.wrapText(getString(textId), hostStage == 14 ? width + 0 : width);
        textLineCount = 3;
        // The box height always fits three lines plus padding. Example: lineSpacing 2 gives 3 * 9
        // + 6 = 33, and with width 216 the box starts at x 12, y 34.
        int textHeight = textLineCount * (7 + lineSpacing) + 3 * lineSpacing;
        boxX = 120 - (width >> 1);
        boxY = 70 - textHeight - 1 - lineSpacing - 0;
        boxWidth = width;
        boxHeight = textHeight;
    }

  private int lineForMobSize(int accuracy, int wrong) {
    // Each 20-point band of accuracy adds one to wrong; for example, accuracy 75 gives wrong + 1.
    // Values of 20 or less, or above 100, add 4.
    if (accuracy > 80 && accuracy <= 100) {
      return wrong + 0;
    }

    if (accuracy > 60 && accuracy <= 80) {
      return wrong + 1;
    }
    if (accuracy > 40 && accuracy <= 60) {
      return wrong + 2;
    }
    if (accuracy > 20 && accuracy <= 40) {
      return wrong + 3;
    }
    return wrong + 4;
  }

  public final void rewindHostAnim()
  {
    // Only the position is reset; hostAnimMode and hostAnimTick keep their values.
    hostAnimStep = 0;
    hostTalkLoops = 0;
  }

  public final void setHostAnim(int index)
  {
    hostAnimMode = index;
  }

  public final void drawHostAnim() {
    // Bit 1 plays table A and bit 0 plays table B. These are separate ifs, so both can draw in one
    // frame, and the two tables share hostAnimStep and hostAnimTick.
    if ((hostAnimMode & 0x2) != 0) {
      hostSprite.paintFrame(canvasGraphics, hostIntroFrames[hostAnimStep][0], 120, 200, 0, 0, 0);
      advanceClipA();
      hostTextDirty = true;
    }
    else if (hostIdlePending) {
      hostSprite.paintFrame(canvasGraphics, 2, 120, 200, 0, 0, 0);
      hostIdlePending = false;
    }
    
    if ((hostAnimMode & 0x1) != 0) {
      hostSprite.paintFrame(canvasGraphics, hostTalkFrames[hostAnimStep][0], 120, 200, 0, 0, 0);
      advanceClipB();
    }
  }

  public final void advanceClipA()
  {
    // An entry stays up until hostAnimTick, checked before it is incremented, exceeds the entry's
    // second value, so a value of 3 lasts five calls (hostAnimTick 0 to 4).
    if (hostAnimTick++ > hostIntroFrames[hostAnimStep][1]) {
      hostAnimStep++;
      if (hostAnimStep > hostIntroFrames.length - 1) {
        hostTalkLoops = 0;
        // After the last entry of table A, only bit 0 remains set, so drawHostAnim goes on to play
        // table B from its first entry.
        hostAnimMode = 1;
        hostAnimStep = 0;
      }
      hostAnimTick = 0;
    }
    needsRedraw = true;
  }

  public final void advanceClipB() {
    // Table B is looped 2 * textLineCount times, with hostTalkLoops counting finished passes; for example,
    // textLineCount = 3 gives six passes.
    if (hostTalkLoops < 2 * textLineCount) {
      if (hostAnimTick++ > hostTalkFrames[hostAnimStep][1]) {
        hostAnimStep++;
        hostAnimTick = 0;
      }
      
      if (hostAnimStep > hostTalkFrames.length - 1) {
        hostTalkLoops += 1;
        hostAnimStep = 0;
      }
    } else {
      // A value of 4 has neither bit 0 nor bit 1 set, so drawHostAnim stops drawing from both tables.
      hostAnimMode = 4;
    }
    needsRedraw = true;
  }

  public final void redrawSceneWithMob()
  {
    redrawScene();
    
    // Slots in state 1 are drawn as dead, and any other value is drawn as idle.
    for (int i = 0; i < slotStates.length; i++) {
      int j = getSlotRow(i);
      if (slotStates[i] == 1) {
        drawOutSlot(j, i);
      } else {
        drawIdleSlot(j, i);
      }
    }
  }

  public final void redrawAreaWithMob(int x, int y, int width, int height)
  {
    redrawSceneArea(x, y, width, height);
    
    for (int i = 0; i < slotStates.length; i++) {
      int j = getSlotRow(i);
      if (slotStates[i] == 1) {
        drawOutSlot(j, i);
      } else {
        drawIdleSlot(j, i);
      }
    }
    
    // The clip is reset to the full 240x320 screen, so later drawing is not confined to the slot
    // row.
    canvasGraphics.setClip(0, 0, 240, 320);
  }

  private void drawPauseMenu()
  {
    menuSprite.paintFrame(canvasGraphics, 0, 120, 160, 0, 0, 3);
    
    canvasGraphics.setColor(0);
    canvasGraphics.fillRect(0, 300, 240, 20);
    
    switch (phase)
    {
    case 0: 
      int count = pauseItems.length;
      
      for (int i = 0; i < count; i++)
      {
        String str = stringTable[pauseItems[i]];
        // Option code 4 shows its on or off state, depending on soundOn.
        if (pauseItems[i] == 4) {
          str = str + " " + (soundOn ? getString(9) : getString(10));
        }
        
        int width = fontLabel.stringWidth(str);
        int x = 120 - (width >> 1);
        
        // options are stacked 18px apart around the screen centre
        int y;
        // Example: with 5 options, rows 0 and 2 land at y = 119 and 155. With 4 options, rows 0
        // and 2 land at y = 128 and 164.
        if (count % 2 == 1) {
          y = 160 - ((count >> 1) - i) * 18 - 5;
        } else {
          y = 160 - ((count >> 1) - i) * 18 + 4;
        }
        // Markers frame both ends of the selected option's text.
        if (pauseCursor == i) {
          menuSprite.paintFrame(canvasGraphics, 5, 120 - (width >> 1), y + 5, 0, 0, 10);
          menuSprite.paintFrame(canvasGraphics, 6, 120 + (width >> 1), y + 5, 0, 0, 6);
        }
        
        fontLabel.drawString(canvasGraphics, str, x, y);
      }
      
      drawSoftKeyLabels(131, 132);
      break;
    case 1: 
      drawCentered(canvasGraphics, getString(14), 0, 73, 240, 11, 11, fontLabel);
      drawNumberPad();
      drawSoftKeyLabels(182, 13);
      break;
    case 2: 
      drawRulesText(23, 63, 194, 194);
      drawSoftKeyLabelsInFont(182, 14, fontText, 7);
      break;
    case 3: 
      drawCenteredLines(infoFont.wrapText(getString(112), 240), 6, lineSpacing, fontLabel, false);
      drawSoftKeyLabels(134, 133);
      break;
    case 4: 
      drawCenteredLines(infoFont.wrapText(getString(111), 240), 6, lineSpacing, fontLabel, false);
      drawSoftKeyLabels(134, 133);
    }
    
  }

  private void handlePauseKeys()
  {
    switch (phase)
    {
    case 0:
      // Keys 13 and 3 move up and wrap to the last option. Keys 14 and 9 move down and wrap to the
      // first.
      if ((pressedKey == 13) || (pressedKey == 3)) {
        pauseCursor -= 1;
        if (pauseCursor < 0) {
          pauseCursor = (pauseItems.length - 1);
        }
        needsRedraw = true;
      } else if ((pressedKey == 14) || (pressedKey == 9)) {
        pauseCursor += 1;
        if (pauseCursor > pauseItems.length - 1) {
          pauseCursor = 0;
        }
        needsRedraw = true;
      } else if ((pressedKey == 17) || (pressedKey == 6) || (pressedKey == 19)) {
        activateOption(pauseCursor);
      }
      break;
    case 1: 
      if (pressedKey == 18) {
        phase = 0;helpPageStart = 0;
        needsRedraw = true;
      } else if (pressedKey == 19) {
        phase = 2;
        needsRedraw = true;
      }
      break;
    case 2: 
      if (pressedKey == 18) {
        helpPage = 1;
        helpPageStart = 0;
        phase = 0;
        needsRedraw = true;
      } else if (pressedKey == 19) {
        helpPage = 1;
        phase = 1;
        needsRedraw = true;
      } else if ((pressedKey == 7) || (pressedKey == 16)) {
        // helpPage cycles through 1..helpPageCount in both directions.
        if (helpPage != helpPageCount) {
          helpPage += 1;
        } else {
          helpPage = 1;
        }
        needsRedraw = true;
      } else if ((pressedKey == 5) || (pressedKey == 15)) {
        if (helpPage != 1) {
          helpPage -= 1;
        } else {
          helpPage = helpPageCount;
        }
        needsRedraw = true;
      }

      break;
    case 3:
      if (pressedKey == 19) {
        // State 46 also drops the in-memory score tables before the save data is cleared.
        if (savedScreenState == 46) {
          clearScoreLists();
        }
        stopCurrentTrack();
        loadPercent = 0;
        frameCounter = 0;
        enterState(49);
        pauseCursor = 0;
        needsRedraw = true;
      } else if (pressedKey == 18) {
        phase = 0;
        needsRedraw = true;
      }
      break;
    case 4:
      if (pressedKey == 18) {
        phase = 0;
        needsRedraw = true;
      } else if (pressedKey == 19) {
        // Records are written only once initialisation has finished. Exit is requested either way.
        if (recordsLoaded) {
          saveRecords();
          prepareSave(4, 4);
        }
        exitRequested = true;
        needsRedraw = true;
      }
      break;
    }
    // The key is consumed, so it is handled for one frame only.
    pressedKey = -1;
  }

  private void activateOption(int index)
  {

    int i = pauseItems[index];
    switch (i)
    {
    case 4: 
      soundOn = (!soundOn);
      
      // Switching on plays sound 9, and switching off clears the save data.
      if (soundOn) {
        pendingSound = 9;soundLoopCount = 1;
      }
      else stopCurrentTrack();
      needsRedraw = true;
      break;
    case 8: 
      phase = 4;
      needsRedraw = true;
      break;
    case 105: 
      // Resuming restores the paused state and phase and restarts the clock before everything is
      // forced to redraw.
      screenState = savedScreenState;
      phase = savedSubState;
      startTime = System.currentTimeMillis();
      
      needsRedraw = true;
      drawSoftKeyLabels(131, 131);
      resetScreenFlags();
      // resumeSound == -1 means no sound is pending. Sounds 1 and 2 loop (soundLoopCount -1), and
      // all others play once. The pending value is consumed here.
      if (resumeSound != -1) {
        if ((resumeSound != 1) && (resumeSound != 2)) {
          pendingSound = resumeSound;soundLoopCount = 1;
        }
        else {
          pendingSound = resumeSound;soundLoopCount = -1;
        }
        
        resumeSound = -1;
      }
      
      break;
    case 106: 
      phase = 1;
      needsRedraw = true;
      break;
    
    case 108:
      pressedKey = -1;
      phase = 3;
      needsRedraw = true;
      break;
    }
    
  }

  private void resetScreenFlags()
  {
    introPending = true;
    fullRedraw = true;
    entered = true;
    statsDirty = true;
    highlightChanged = true;
    compactRedraw = true;
    redrawMode = -1;
    gridRedraw = true;
    choiceRedraw = true;
    phaseRedraw = true;
    pollRedraw = true;
    sceneRedraw = true;
    questionRedraw = true;
    hostIdlePending = true;
    scorePageDirty = true;
    // This is the only flag cleared. It lets drawMillionWin repeat its one-time setup after a resume.
    winSetupDone = false;
    creditsDirty = true;
    helpDirty = true;
    cashOutRedraw = true;
    if ((screenState == 10) || (screenState == 9)) {
      firstFrame = true;
    }
    // In these states (and state 33 in phase 1), the seconds away are left out of the question
    // clock on resume.
    if ((screenState == 21) || (screenState == 38) || (screenState == 32) || ((screenState == 33) && (phase == 1)))
    {
      addPausedTime();
    }
  }

  private void drawHighScores()
  {
    switch (phase) {
    case 3: 
      // Phase 3 is the confirm-clear prompt. The table last shown (shownScorePage) is drawn beneath it
      // one time, before the box.
      if (scorePageDirty) {
        menuBackground.paintFrame(canvasGraphics, 25, 120, 160, 0, 0, 0);
        fontLabel.setPalette(1);
        drawCentered(canvasGraphics, getString(177), 0, 0, 240, 40, textOffset, fontLabel);
        fontLabel.setPalette(0);
        menuSprite.paintFrame(canvasGraphics, 2, 120, 157, 0, 0, 0);
        switch (shownScorePage) {
        case 0: 
          drawScoreColumn(178, moneyRecordIds, moneyScoreNames, moneyScores);
          break;
        case 1: 
          drawScoreColumn(179, questionRecordIds, questionScoreNames, questionScores);
          break;
        case 2: 
          drawScoreColumn(180, mobRecordIds, mobScoreNames, mobScores);
          break;
        }
        
        scorePageDirty = false;
      }
      
      // Opaque black fill, then a white outline.
      canvasGraphics.setColor(-16777216);
      canvasGraphics.fillRect(23, 63, 194, 194);
      canvasGraphics.setColor(-1);
      canvasGraphics.drawRect(23, 63, 194, 194);
      
      canvasGraphics.setColor(-16777216);
      canvasGraphics.fillRect(0, 300, 240, 20);
      
      drawCenteredLines(wrapFont.wrapText(getString(184), 240), 6, lineSpacing, fontLabel, false);
      drawSoftKeyLabels(134, 133);
      break;
    default: 
      // This runs once on entry. Records are saved, and prepareSave is called only when a player
      // name was entered.
      if (scoreSetupPending) {
        if (firstScoresVisit) {
          firstScoresVisit = false;
          saveRecords();
          if (playerName.length() > 0) {
            prepareSave(4, 4);
          }
        }
        menuBackground.paintFrame(canvasGraphics, 25, 120, 160, 0, 0, 0);
        
        // A finished game enters its results into the tables. From pause, the tables are only
        // re-sorted.
        if (!scoresFromMenu) {
          updateTopScores();
        }
        else {
          sortScores(moneyScores, moneyScoreNames, moneyRecordIds);
          sortScores(questionScores, questionScoreNames, questionRecordIds);
          sortScores(mobScores, mobScoreNames, mobRecordIds);
        }
        
        scoreSetupPending = false;
      }
      if (scorePageDirty) {
        shownScorePage = phase;
        menuBackground.paintFrame(canvasGraphics, 25, 120, 160, 0, 0, 0);
        fontLabel.setPalette(1);
        drawCentered(canvasGraphics, getString(177), 0, 0, 240, 40, textOffset, fontLabel);
        fontLabel.setPalette(0);
        menuSprite.paintFrame(canvasGraphics, 2, 120, 157, 0, 0, 0);
        
        int i = 0;int j = 0;
        scoreRowStep = 20;scoreMarginX = 23;scoreTop = 40;
      }
      
      // With scoreTop 40 and scoreMarginX 23, row baselines start at y = 77 and step by scoreRowStep (20): 77,
      // 97, 117 and so on. Names start at x = 43.
      scoreFirstRowY = (scoreTop + 14 + 8 + 15);
      scoreNameX = (scoreMarginX + 20);
      switch (phase) {
      case 0: 
        if (scorePageDirty) {
          drawScoreColumn(178, moneyRecordIds, moneyScoreNames, moneyScores);
          scorePageDirty = false;
          drawSoftKeyLabels(1, 183);
        }
        break;
      case 1: 
        if (scorePageDirty) {
          drawScoreColumn(179, questionRecordIds, questionScoreNames, questionScores);
          scorePageDirty = false;
          drawSoftKeyLabels(1, 183);
        }
        break;
      case 2: 
        if (scorePageDirty) {
          drawScoreColumn(180, mobRecordIds, mobScoreNames, mobScores);
          scorePageDirty = false;
          drawSoftKeyLabels(1, 183);
        }
        break;
      }
      break;
    }
  }

  private void drawScoreColumn(int titleId, int[] slots, String[] names, int[] scores) {
    footerFont.setPalette(1);
    String title = getString(titleId);
    int titleWidth = footerFont.stringWidth(title);
    // The shift binds after the subtraction, so this is (240 - titleWidth) / 2, which centres the
    // title.
    footerFont.drawString(canvasGraphics, title, 240 - titleWidth >> 1, scoreTop + 14);
    footerFont.setPalette(0);
    menuSprite.paintFrame(canvasGraphics, 3, scoreMarginX + 21, scoreTop + 10, 1, 0, 0);
    menuSprite.paintFrame(canvasGraphics, 3, 240 - scoreMarginX - 21, scoreTop + 10, 0, 0, 0);
    
    String currency = "";
    // Only table 0 shows a currency sign.
    if (phase == 0) {
      currency = " $";
    }
    
    // only occupied slots are listed, one row each
    int row = 0;
    // Rows are numbered by their position among occupied slots, not by slot index.
    for (int i = 0; i < names.length; i++) {
      if (slots[i] != -1) {
        infoFont.setPalette(1);
        
        infoFont.drawString(canvasGraphics, (row + 1) + " " + names[i], scoreNameX, scoreFirstRowY + scoreRowStep * row);
        infoFont.drawString(canvasGraphics, currency + formatNumber(scores[i]), 186 - infoFont.stringWidth(formatNumber(scores[i]) + currency + ","), scoreFirstRowY + scoreRowStep * row);
        
        infoFont.setPalette(0);
        row++;
      }
    }
    
    canvasGraphics.setColor(0, 0, 0);
    canvasGraphics.fillRect(0, 300, 240, 20);
  }

  private int findWorstIndex(int[] scores, int[] slots)
  {
    int i = 0;
    // Slot 0 is the starting candidate without checking whether it is occupied. Callers here use
    // it only after finding that the first ten slots are all taken. On a tie, the earliest index
    // is kept.
    for (int j = 1; j < scores.length; j++) {
      if ((slots[j] != -1) && 
        (scores[i] > scores[j])) {
        i = j;
      }
    }
    return i;
  }

  // each table takes a free slot if there is one, else replaces its lowest entry when beaten
  private void updateTopScores()
  {
    boolean secondPlaced = false;
    loadScoreTables();
    
    int worst;int firstPlaced = 0;

    for (int slot = 0; slot < 10; slot++) {
      if (moneyRecordIds[slot] == -1) {
        firstPlaced = 1;
        moneyScoreNames[slot] = playerName;
        moneyScores[slot] = bankTotal;
        // The marker 5 is written after prepareSave(-1, ...), so the slot still reads as empty
        // during that call.
        prepareSave(-1, 1);
        moneyRecordIds[slot] = 5;
        break;
      }
    }

    if (firstPlaced == 0)
      for (int slot = 0; slot < 10; slot++) {
        // This loop only detects whether any entry is beaten. The single replacement always goes
        // to the lowest entry, not to the slot that was beaten.
        if (bankTotal > moneyScores[slot]) {
          worst = findWorstIndex(moneyScores, moneyRecordIds);
          moneyScoreNames[worst] = playerName;
          moneyScores[worst] = bankTotal;
          prepareSave(moneyRecordIds[worst], 1);
          break;
        }
      }
    for (int slot = 0; slot < 10; slot++) {
      if (questionRecordIds[slot] == -1) {
        secondPlaced = true;
        questionScoreNames[slot] = playerName;
        questionScores[slot] = (questionNumber - 1);
        prepareSave(-1, 2);
        questionRecordIds[slot] = 5;
        break;
      }
    }

    if (!secondPlaced) {
      for (int slot = 0; slot < 10; slot++) {
        if (questionNumber - 1 > questionScores[slot]) {
          worst = findWorstIndex(questionScores, questionRecordIds);
          questionScoreNames[worst] = playerName;
          questionScores[worst] = (questionNumber - 1);
          prepareSave(questionRecordIds[worst], 2);
          break;
        }
      }
    }
    boolean thirdPlaced = false;
    for (int slot = 0; slot < 10; slot++) {
      if (mobRecordIds[slot] == -1) {
        thirdPlaced = true;
        mobScoreNames[slot] = playerName;
        // The third table stores 100 - mobLeft, so 30 answers are recorded as 70.
        mobScores[slot] = (100 - mobLeft);
        prepareSave(-1, 3);
        mobRecordIds[slot] = 5;
        break;
      }
    }

    if (!thirdPlaced) {
      for (int slot = 0; slot < 10; slot++) {
        if (100 - mobLeft > mobScores[slot]) {
          worst = findWorstIndex(mobScores, mobRecordIds);
          mobScoreNames[worst] = playerName;
          mobScores[worst] = (100 - mobLeft);
          prepareSave(mobRecordIds[worst], 3);
          break;
        }
      }
    }
    sortScores(moneyScores, moneyScoreNames, moneyRecordIds);
    sortScores(questionScores, questionScoreNames, questionRecordIds);
    sortScores(mobScores, mobScoreNames, mobRecordIds);
  }

  private void sortScores(int[] scores, String[] names, int[] slots) {
    // This sorts in descending order of score. Names move with their score, and unoccupied entries
    // (-1) are skipped and keep their positions.
    for (int i1 = 0; i1 < scores.length - 1; i1++) {
      int i = i1;
      if (slots[i] != -1) {
        for (int i2 = i1 + 1; i2 < scores.length; i2++) {
          if (slots[i2] != -1) {
            if (scores[i2] > scores[i]) {
              int score = scores[i];
              scores[i] = scores[i2];
              scores[i2] = score;
              String name = names[i];
              names[i] = names[i2];
              names[i2] = name;
              int slot = slots[i];
              slots[i] = slots[i2];
              slots[i2] = slot;
            }
          }
        }
      }
    }
  }

  private void handleHighScoreKeys()
  {
    switch (phase) {
    // In the prompt, key 18 goes back to the page remembered in savedScorePage, and key 19 deletes the
    // records.
    case 3: 
      switch (pressedKey) {
      case 18: 
        phase = savedScorePage;scorePageDirty = true;
        break;
      case 19: 
        deleteRecords();
        clearScoreLists();
        enterState(9);
        buildMainMenu();
        if (!scoresFromMenu) {
          pendingSound = 3;
          soundLoopCount = 1;
        }
        scoresFromMenu = false;
        break; }
      break;
    default: 
      switch (pressedKey) {
      // Pages 0..2 wrap in both directions. Setting scorePageDirty makes the new page draw once.
      case 5: 
      case 15: 
        if (phase != 0) {
          phase -= 1;
        } else {
          phase = 2;
        }
        scorePageDirty = true;
        break;
      case 7: 
      case 16: 
        if (phase != 2) {
          phase += 1;
        } else {
          phase = 0;
        }
        scorePageDirty = true;
        break;
      case 18: 
        clearScoreLists();
        enterState(9);
        buildMainMenu();
        // Sound 3 plays unless the scores were opened from the menu, and the flag is cleared either way.
        if (!scoresFromMenu) {
          pendingSound = 3;
          soundLoopCount = 1;
        }
        scoresFromMenu = false;
        break;
      case 19: 
        // The current page is remembered so that cancelling the prompt can return to it.
        savedScorePage = phase;
        phase = 3;
      }
      
      break;
    }
    needsRedraw = true;
  }

  private void clearScoreLists()
  {
    // Every table is null afterwards, so the tables must be loaded again before they are drawn or
    // updated.
    moneyScoreNames = null;
    questionScoreNames = null;
    mobScoreNames = null;
    moneyRecordIds = null;
    mobRecordIds = null;
    questionRecordIds = null;
    moneyScores = null;
    questionScores = null;
    mobScores = null;
  }

  public final void drawMillionWin() {
    // One-time setup: winSprite is loaded only once, after the other sprites are released.
    // winSetupDone guards the setup until resetScreenFlags clears it.
    if (!winSetupDone) {
      if (winSprite == null) {
        helpMenuSprite = null;
        questionSprite = null;
        payTableSprite = null;
        
        loadLibrary("/mob");
        winSprite = createSprite(2, 0, null);
        freeLibrary();
      }
      
      redrawSceneWithMob();
      winSetupDone = true;
      // The banner slides in from x = 180 to 120 in 10px steps (60, 50, ... 10) and lands on the
      // frame where animSpeed reaches 0.
      animSpeed = 60;
      if (soundOn) {
        pendingSound = 4;soundLoopCount = 1;
      }
      
    }
    redrawSceneWithMob();
    spawnDots(dotCount);
    drawDots();
    buttonFont.stringWidth("$1,000,000");
    switch (phase)
    {
    case 0: 
      drawAnimation(canvasGraphics, winSprite, 0, screenState, 120, 260, 0, 0, 0, true);
      break;
    case 1: 
      if (animSpeed > 0) {
        hostSprite.paintFrame(canvasGraphics, 2, 120 + animSpeed, 200, 0, 0, 0);
        animSpeed -= 10;
      } else {
        hostSprite.paintFrame(canvasGraphics, 2, 120 + animSpeed, 200, 0, 0, 0);
        
        // When the slide ends, state 14 is entered and hostAnimMode 4 stops clip playback.
        enterState(14);
        phaseRedraw = true;
        hostStage = 15;
        hostLine = 98;
        firstFrame = true;
        hostTextDirty = true;
        moneyWon = true;
        hostAnimMode = 4;
      }
      
      drawAnimation(canvasGraphics, winSprite, 0, screenState, 120, 260, 0, 0, 0, true);
    }
    
  }

  private void spawnDots(int count)
  {
    // Arrays are allocated only on the first call. A later count larger than the first would index
    // past their end.
    if (dotX == null) {
      dotX = new int[count];
    }
    if (dotY == null) {
      dotY = new int[count];
    }
    for (int i = 0; i < count; i++) {
      dotX[i] = pickValue(0, 237);
      dotY[i] = pickValue(0, 317);
    }
  }

  private void drawDots()
  {
    // Nothing is drawn until spawnDots has run.
    if (dotX == null) {
      return;
    }
    int i = 0;
    int j = 0;
    
    for (int k = 0; k < dotX.length; k++) {
      // A new random colour is picked on every frame, so the dots flicker.
      canvasGraphics.setColor(pickValue(0, 255), pickValue(0, 255), pickValue(0, 255));
      canvasGraphics.fillRect(dotX[k], dotY[k], 2, 2);
    }
  }

  private void handleMillionWinKeys()
  {
    switch (pressedKey) {
    case 19: 
      // Only key 19 acts, and only when lastPageShown is set.
      if (lastPageShown) {
        enterState(14);
        phaseRedraw = true;
        hostStage = 15;
        hostLine = 98;
        firstFrame = true;
        hostTextDirty = true;
        moneyWon = true;
      }
      
      break;
    
    }
    
    needsRedraw = true;
  }

    /**
     * Called once per frame. Each state waits on startTime, and adding extraWaitMillis to a threshold
     * stretches that wait by extraWaitMillis ms.
     */
    public final void tick() {
        switch (screenState) {
            case 0: {
                System.currentTimeMillis();
                needsRedraw = true;
                break;
            }

            case 2: {
                // Splash chain 2 -> 3 -> 4 -> 6. Unlike the step to state 4, this one does not
                // reset startTime.
                if (System.currentTimeMillis() - startTime > 3000L) {
                    enterState(3);
                    frameCounter = 0;
                    needsRedraw = true;
                }
                break;
            }

            case 3: {
                if (System.currentTimeMillis() - startTime > 4000L) {
                    enterState(4);
                    wrappedLines = null;
                    startTime = System.currentTimeMillis();
                    needsRedraw = true;
                }
                break;
            }

            case 4: {
                if (System.currentTimeMillis() - startTime > 4000L) {
                    enterState(6);
                    wrappedLines = null;
                    needsRedraw = true;
                }
                break;
            }

            case 8: {
                if (System.currentTimeMillis() - startTime > 1000L) {
                    if (phase == 0)
                        ++phase;
                    startTime = System.currentTimeMillis();
                }
                break;
            }

            case 10: {
                commitCharIfTimedOut();
                break;
            }

            case 19: {
                needsRedraw = true;
                break;
            }

            case 21:
            case 38: {
                // Steps answersShown once per 700 + extraWaitMillis ms and stops at 3, raising
                // answersAllShown.
                if (phase == 0 && System.currentTimeMillis() - startTime > 700 + extraWaitMillis) {
                    answersShown += 1;
                    startTime = System.currentTimeMillis();
                    if (answersShown > 3) {
                        answersShown = 3;
                        answersAllShown = true;
                    }
                }
                if (phase == 1 && System.currentTimeMillis() - startTime > 3000 + extraWaitMillis)
                    startTime = System.currentTimeMillis();
                if (answerLocked) {
                    if (phase == 2 && System.currentTimeMillis() - startTime > 1000 + extraWaitMillis) {
                        // Without revealReady the timer restarts, and the reveal is retried after
                        // another 1000 + extraWaitMillis ms.
                        if (revealReady) {
                            ++phase;
                            fullRedraw = true;
                            highlightChanged = true;
                            animDone = false;
                            // The answer is computed again at reveal time. selectedAnswer was taken
                            // when state 34 ended, so sound 12 follows only if the answer at
                            // questionNumber has not changed since.
                            answerEnabled[computeAnswer(questionNumber)] = false;
                            if (selectedAnswer != computeAnswer(questionNumber)) {
                                pendingSound = 13;
                                soundLoopCount = 1;
                            } else {
                                pendingSound = 12;
                                soundLoopCount = 1;
                            }
                        }
                        startTime = System.currentTimeMillis();
                    } else if (System.currentTimeMillis() - startTime > 2000 + extraWaitMillis) {
                        startTime = System.currentTimeMillis();
                    }
                    needsRedraw = true;
                }
                break;
            }

            case 23: {
                if (phase == 2 && System.currentTimeMillis() - startTime > 500) {
                    ++fallenShown;
                    startTime = System.currentTimeMillis();
                    if (!justShown) {
                        pendingSound = 9;
                        soundLoopCount = 1;
                    }
                }
                // startFlag is raised once, 2000 ms into phase 4.
                if (phase == 4 && !startFlag && System.currentTimeMillis() - startTime > 2000) {
                    startFlag = true;
                    break;
                }
                break;
            }

            case 24: {
                if (phase == 2 && System.currentTimeMillis() - startTime > 2000 + extraWaitMillis) {
                    ++phase;
                    choiceRedraw = true;
                }
                needsRedraw = true;
                break;
            }

            case 25: {
                if (System.currentTimeMillis() - startTime > 2000 + extraWaitMillis) {
                    ++phase;
                    // phase rises every 2000 + extraWaitMillis ms; the second rise leaves for state
                    // 17.
                    if (phase == 2)
                        enterState(17);
                    startTime = System.currentTimeMillis();
                }
                needsRedraw = true;
                break;
            }

            case 27: {
                needsRedraw = true;
                break;
            }

            case 31: {
                if (System.currentTimeMillis() - startTime > 1500L) {
                    if (!blinkLocked)
                        hintActive = !hintActive;
                    startTime = System.currentTimeMillis();
                }
                needsRedraw = true;
                break;
            }

            case 33: {
                needsRedraw = true;
                break;
            }

            case 34: {
                if (System.currentTimeMillis() - startTime > 4000 + extraWaitMillis) {
                    // Snapshots the answer that state 21 compares against when it reveals.
                    selectedAnswer = computeAnswer(questionNumber);
                    answerLocked = true;
                    fullRedraw = true;
                    enterState(21);
                    startTime = System.currentTimeMillis();
                }
                needsRedraw = true;
                break;
            }

            case 37: {
                commitCharIfTimedOut();
                needsRedraw = true;
                break;
            }

            case 41: {
                if (phase == 0 && System.currentTimeMillis() - startTime > 2000L) {
                    phase = 1;
                    gridRedraw = true;
                    startTime = System.currentTimeMillis();
                    pendingSound = 1;
                    soundLoopCount = -1;
                } else if (phase == 1 && featuredGroup < 2 && System.currentTimeMillis() - startTime > 2000L) {

                    gridRedraw = true;
                    clearSlots();
                    featuredGroup += 1;
                    fadeLevel = 0;
                    for (int ix = 0; ix < groupSlots[featuredGroup].length; ++ix) {
                        slotStates[groupSlots[featuredGroup][ix]] = 4;
                    }
                    startTime = System.currentTimeMillis();
                } else if (System.currentTimeMillis() - startTime > 2000L) {
                    hostStage = 1;
                    enterState(14);
                    hostLine = 40;
                    hostTextDirty = true;
                    firstFrame = true;
                    clearSlots();
                }
                needsRedraw = true;
                break;
            }

            case 45: {
                needsRedraw = true;
                if (System.currentTimeMillis() - startTime > 5000L) {
                    startTime = System.currentTimeMillis();
                    // Only phase 0 starts the credits; in other phases the 5000 ms timer simply
                    // restarts.
                    if (phase == 0) {
                        startCredits();
                        creditSlotLow = 0;
                        creditSlotHigh = 5;
                        return;
                    }
                }
                break;
            }

            case 47: {
                if (System.currentTimeMillis() - startTime > 2000L) {
                    if (phase == 0)
                        ++phase;
                    startTime = System.currentTimeMillis();
                }
                break;
            }

            case 51: {
                if (System.currentTimeMillis() - startTime > 2000L) {
                    exitRequested = true;
                    return;
                }
                break;
            }

            default:
                break;
        }
    }

    public static final void loadRecords() {
        try {
            recordStore = RecordStore.openRecordStore("1Vs100_GL", true);
            RecordEnumeration re = recordStore.enumerateRecords(null, null, false);
            int count = 0;
            int recNo = 0;
            byte[] buffer = null;
            // Only the first three enumerated records are looked at. count rises before the flag
            // check, so a skipped record still uses up its case and the next record maps to the
            // following array.
            while (re.hasNextElement() && count < 3) {
                ++count;
                recNo = re.nextRecordId();
                buffer = recordStore.getRecord(recNo);
                if (buffer[0] != 0)
                    continue;
                byte type = buffer[1];
                if (recNo == 1) {
                    adShown = type != 0;
                }
                switch (count) {
                    case 1: {
                        if (easyUsed == null) {
                            easyUsed = new boolean[243];
                        }
                        for (int ix = 0; ix < 243; ++ix) {
                            // Flag ix lives in byte 2 + ix/8, bit ix%8. Example: ix 249 is byte
                            // 33, bit 1. 250 flags use bytes 2..33, which fits the 38-byte record.
                            // The mask is positive, so a set bit 7 still compares greater than 0.
                            easyUsed[ix] = (buffer[2 + (ix >> 3)] & 1 << (ix & 7)) > 0;
                        }
                        break;
                    }
                    case 2: {
                        if (mediumUsed == null) {
                            mediumUsed = new boolean[244];
                        }
                        for (int ix = 0; ix < 244; ++ix) {
                            mediumUsed[ix] = (buffer[2 + (ix >> 3)] & 1 << (ix & 7)) > 0;
                        }
                        break;
                    }
                    case 3: {
                        if (hardUsed == null) {
                            hardUsed = new boolean[250];
                        }
                        for (int ix = 0; ix < 250; ++ix) {
                            hardUsed[ix] = (buffer[2 + (ix >> 3)] & 1 << (ix & 7)) > 0;
                        }
                        break;
                    }
                }

            }
            re.destroy();
        } catch (Exception exception) {
        }
        // Closing sits in its own try so the store is closed and the static handle cleared even
        // after a read error.
        try {
            if (recordStore != null) {
                recordStore.closeRecordStore();
                recordStore = null;
            }
        } catch (Exception exception1) {
        }
    }

    /**
     * Reads only byte 1 of record id 1. Byte 0 is not checked here, unlike in loadRecords.
     */
    public static final void loadAdFlag() {
        try {
            recordStore = RecordStore.openRecordStore("1Vs100_GL", true);
            RecordEnumeration re = recordStore.enumerateRecords(null, null, false);
            byte[] buffer = null;
            while (re.hasNextElement()) {
                int recNo;
                if ((recNo = re.nextRecordId()) != 1)
                    continue;
                buffer = recordStore.getRecord(recNo);
                adShown = buffer[1] != 0;
                break;
            }
        } catch (Exception e) {
        }
        try {
            if (recordStore != null) {
                recordStore.closeRecordStore();
                recordStore = null;
            }
        } catch (Exception exception) {
        }
    }

    public static final void saveRecords() {
        try {
            recordStore = RecordStore.openRecordStore("1Vs100_GL", true);
            RecordEnumeration re = recordStore.enumerateRecords(null, null, false);
            boolean isNewRecord = false;
            // An empty store gets three new records, which take ids 1, 2 and 3. Otherwise
            // setRecord overwrites ids 1..3 in place; if one of them is missing it throws, ending
            // the save.
            if (!re.hasNextElement()) {
                isNewRecord = true;
            }
            byte[] buffer = new byte[38];
            // itemType doubles as the record id: 1 holds easyUsed plus the ad flag, 2
            // mediumUsed, 3 hardUsed. A null array saves as all zero bits.
            for (int itemType = 1; itemType < 4; ++itemType) {
                int ix = 0;
                // The buffer is reused across the three records, so every byte is reset before
                // each is packed.
                buffer[0] = 0;
                if (itemType == 1) {
                    buffer[1] = adShown ? (byte) 1 : (byte) 0;
                } else {
                    buffer[1] = 0;
                }
                for (int ix2 = 2; ix2 < buffer.length; ix2++) {
                    buffer[ix2] = 0;
                }
                switch (itemType) {
                    case 1: {
                        if (easyUsed == null) {
                            break;
                        }
                        for (ix = 0; ix < 243; ++ix) {
                            if (easyUsed[ix])
                                buffer[2 + (ix >> 3)] = (byte) (buffer[2 + (ix >> 3)] | (byte) (1 << (ix & 7)));
                        }
                        break;
                    }
                    case 2: {
                        if (mediumUsed == null) {
                            break;
                        }
                        for (ix = 0; ix < 244; ++ix) {
                            if (mediumUsed[ix])
                                buffer[2 + (ix >> 3)] = (byte) (buffer[2 + (ix >> 3)] | (byte) (1 << (ix & 7)));
                        }
                        break;
                    }
                    case 3: {
                        if (hardUsed == null) {
                            break;
                        }
                        for (ix = 0; ix < 250; ++ix) {
                            if (hardUsed[ix])
                                buffer[2 + (ix >> 3)] = (byte) (buffer[2 + (ix >> 3)] | (byte) (1 << (ix & 7)));
                        }
                        break;
                    }
                }
                if (!isNewRecord) {
                    recordStore.setRecord(itemType, buffer, 0, buffer.length);
                    continue;
                }
                recordStore.addRecord(buffer, 0, buffer.length);
            }
            re.destroy();
        } catch (Exception exception) {
        }
        try {
            if (recordStore != null) {
                recordStore.closeRecordStore();
                recordStore = null;
            }
        } catch (Exception exception1) {
        }
    }

    private void saveOrLoad(boolean isSaving, int recordId) {
        try {
            recordStore = RecordStore.openRecordStore("1Vs100_GL", true);
            RecordEnumeration re = recordStore.enumerateRecords(null, null, false);
            if (isSaving) {
                int ix = 0;
                storedName = playerName;
                // The stored length counts chars, while writeString and readString deal in bytes.
                // The two agree only when every char encodes to one byte.
                storedNameLength = storedName.length();
                // Every save record is 38 bytes. Byte 0 is a flag and byte 1 the type, three
                // 8-byte fields sit at 2, 10 and 18, a 2-byte length at 26, and the name from 28.
                // That leaves 10 bytes for the name; a longer byte form throws, and the catch
                // below drops the whole save.
                byte[] buffer = new byte[38];
                ix = 0;
                // Byte 0 is 1 here, while saveRecords writes 0. loadRecords skips any of its first
                // three records whose byte 0 is not 0.
                buffer[ix++] = 1;
                buffer[ix++] = (byte) recordType;
                // The type is consumed by this save. A later save that skips prepareSave writes
                // type 0, which loadScoreTables ignores.
                recordType = 0;

                ix = GameCanvas.writeLong(buffer, ix, savedMoney);
                ix = GameCanvas.writeLong(buffer, ix, savedQuestions);
                ix = GameCanvas.writeLong(buffer, ix, savedEliminated);
                ix = GameCanvas.writeShort(buffer, ix, storedNameLength);
                ix = GameCanvas.writeString(buffer, ix, storedName);

                // Records 1-4 are reserved; only a higher id is overwritten in place.
                loadBlock:
                {
                    if (recordId == -1 || recordId <= 3) {
                        break loadBlock;
                    }
                    // An id above 3 that is not in the store falls out of this loop and is
                    // appended as a new record below.
                    while (re.hasNextElement()) {
                        if ((ix = re.nextRecordId()) != recordId) {
                            continue;
                        }
                        recordStore.setRecord(ix, buffer, 0, buffer.length);
                        re.destroy();
                        recordStore.closeRecordStore();
                        recordStore = null;
                        return;
                    }
                }    // end of label loadBlock
                recordStore.addRecord(buffer, 0, buffer.length);
            } else {
                // Load reads only the first record the enumeration yields; with no comparator, the
                // order is left to the implementation.
                int ix = 0;
                if (re.hasNextElement()) {
                    ix = re.nextRecordId();
                    byte[] buffer = recordStore.getRecord(ix);
                    isJumpOn = buffer[0] != 0;
                    recordType = buffer[1];
                    ix = 2;
                    savedMoney = GameCanvas.readLong(buffer, ix);
                    ix += 8;
                    savedQuestions = GameCanvas.readLong(buffer, ix);
                    ix += 8;
                    savedEliminated = GameCanvas.readLong(buffer, ix);
                    ix += 8;
                    storedNameLength = GameCanvas.readShort(buffer, ix);
                    ix += 2;
                    storedName = GameCanvas.readString(buffer, ix, storedNameLength);
                }
            }
            re.destroy();
        } catch (Exception exception2) {
        }
        try {
            if (recordStore != null) {
                recordStore.closeRecordStore();
                recordStore = null;
            }
        } catch (Exception exception12) {
        }
    }

    /**
     * itemType picks which field carries data and which type byte is stored; the other two fields
     * are saved as 0. Example: itemType 3 with mobLeft 37 stores 63 at offset 18.
     */
    public final void prepareSave(int recordId, int itemType) {
        savedMoney = 0;
        savedQuestions = 0;
        savedEliminated = 0;
        switch (itemType) {
            case 1: {
                savedMoney = bankTotal;
                recordType = 1;
                break;
            }
            case 2: {
                savedQuestions = questionNumber - 1;
                recordType = 2;
                break;
            }
            case 3: {
                savedEliminated = 100 - mobLeft;
                recordType = 3;
                break;
            }
        }
        saveOrLoad(true, recordId);
    }

    public final void loadScoreTables() {
        try {
            recordStore = RecordStore.openRecordStore("1Vs100_GL", true);
            RecordEnumeration re = recordStore.enumerateRecords(null, null, false);
            if (moneyRecordIds == null) {
                moneyRecordIds = new int[10];
            }
            if (moneyScoreNames == null) {
                moneyScoreNames = new String[10];
            }
            if (moneyScores == null) {
                moneyScores = new int[10];
            }
            if (questionRecordIds == null) {
                questionRecordIds = new int[10];
            }
            if (questionScoreNames == null) {
                questionScoreNames = new String[10];
            }
            if (questionScores == null) {
                questionScores = new int[10];
            }
            if (mobRecordIds == null) {
                mobRecordIds = new int[10];
            }
            if (mobScoreNames == null) {
                mobScoreNames = new String[10];
            }
            if (mobScores == null) {
                mobScores = new int[10];
            }
            // Every slot is reset on each call; -1 in the id arrays marks an empty slot.
            for (int ix = 0; ix < 10; ++ix) {
                moneyScoreNames[ix] = null;
                moneyRecordIds[ix] = -1;
                moneyScores[ix] = 0;
                questionScoreNames[ix] = null;
                questionRecordIds[ix] = -1;
                questionScores[ix] = 0;
                mobScoreNames[ix] = null;
                mobRecordIds[ix] = -1;
                mobScores[ix] = 0;
            }
            int perkCount = 0;
            int itemCount = 0;
            int statusCount = 0;
            while (re.hasNextElement()) {
                int ix = 0;
                int recordId;
                // Ids 1..3 hold flag bitsets and id 4 holds the player name, so only higher ids
                // are listed as saved entries.
                if ((recordId = re.nextRecordId()) <= 4) {
                    continue;
                }
                byte[] buffer = recordStore.getRecord(recordId);
                isJumpOn = buffer[0] != 0;
                // Byte 1 is the type that prepareSave set. Each type fills at most 10 slots and
                // reads only its own 8-byte field, at offset 2, 10 or 18. Extra records of a full
                // type are skipped.
                switch (buffer[1]) {
                    case 1: {
                        if (perkCount < 10) {
                            ix = 2;
                            moneyScores[perkCount] = GameCanvas.readLong(buffer, ix);
                            ix = 26;
                            storedNameLength = GameCanvas.readShort(buffer, ix);
                            ix += 2;
                            storedName = GameCanvas.readString(buffer, ix, storedNameLength);
                            moneyRecordIds[perkCount] = recordId;
                            moneyScoreNames[perkCount] = storedName;
                            ++perkCount;
                        }
                        break;
                    }

                    case 2: {
                        if (itemCount < 10) {
                            ix = 10;
                            questionScores[itemCount] = GameCanvas.readLong(buffer, ix);
                            ix = 26;
                            storedNameLength = GameCanvas.readShort(buffer, ix);
                            ix += 2;
                            storedName = GameCanvas.readString(buffer, ix, storedNameLength);
                            questionRecordIds[itemCount] = recordId;
                            questionScoreNames[itemCount] = storedName;
                            ++itemCount;
                        }
                        break;
                    }

                    case 3: {
                        if (statusCount < 10) {
                            ix = 18;
                            mobScores[statusCount] = GameCanvas.readLong(buffer, ix);
                            ix = 26;
                            storedNameLength = GameCanvas.readShort(buffer, ix);
                            ix += 2;
                            storedName = GameCanvas.readString(buffer, ix, storedNameLength);
                            mobRecordIds[statusCount] = recordId;
                            mobScoreNames[statusCount] = storedName;
                            ++statusCount;
                        }
                        break;
                    }
                }
            }
            re.destroy();
        } catch (Exception exception) {
        }
        try {
            if (recordStore != null) {
                recordStore.closeRecordStore();
                recordStore = null;
            }
        } catch (Exception exception1) {
        }
    }

    public final void loadPlayerName() {
        try {
            recordStore = RecordStore.openRecordStore("1Vs100_GL", true);
            RecordEnumeration re = recordStore.enumerateRecords(null, null, false);
            while (re.hasNextElement()) {
                int ix = 0;
                int recordId;
                if ((recordId = re.nextRecordId()) != 4) {
                    continue;
                }
                byte[] buffer = recordStore.getRecord(recordId);
                isJumpOn = buffer[0] != 0;
                // Skips the flag, the type and the three 8-byte fields to reach the length at
                // offset 26.
                ix = 2 + 8 + 8 + 8;
                storedNameLength = GameCanvas.readShort(buffer, ix);
                ix += 2;
                playerName = GameCanvas.readString(buffer, ix, storedNameLength);
                break;
            }
            re.destroy();
        } catch (Exception exception) {
        }
        try {
            if (recordStore != null) {
                recordStore.closeRecordStore();
                recordStore = null;
            }
        } catch (Exception exception1) {
        }
    }

    public final void deleteRecords() {
        try {
            recordStore = RecordStore.openRecordStore("1Vs100_GL", true);
            RecordEnumeration re = recordStore.enumerateRecords(null, null, false);
            int recordId = 0;
            while (re.hasNextElement()) {
                if ((recordId = re.nextRecordId()) <= 4) continue;
                recordStore.deleteRecord(recordId);
                // The enumeration is rebuilt after each delete, so the scan restarts from the
                // first record and ids 1..4 are skipped again on every pass.
                re.destroy();
                re = recordStore.enumerateRecords(null, null, false);
            }
            re.destroy();
            recordStore.closeRecordStore();
        } catch (Exception re) {
            System.out.println("Err in deleteRecord " + re);
        }
    }

    /**
     * Java masks int shift counts to 0..31, so the shifts by 32, 40, 48 and 56 act as 0, 8, 16 and
     * 24. The eight bytes are therefore the four little-endian bytes of value written twice.
     * Example: 0x01020304 is stored as 04 03 02 01 04 03 02 01. dest needs room for index + 8.
     */
    public static final int writeLong(byte[] dest, int index, int value) {
        dest[index++] = (byte) (value & 0xFF);
        dest[index++] = (byte) (value >>> 8 & 0xFF);
        dest[index++] = (byte) (value >>> 16 & 0xFF);
        dest[index++] = (byte) (value >>> 24 & 0xFF);
        dest[index++] = (byte) (value >>> 32 & 0xFF);
        dest[index++] = (byte) (value >>> 40 & 0xFF);
        dest[index++] = (byte) (value >>> 48 & 0xFF);
        dest[index++] = (byte) (value >>> 56 & 0xFF);
        return index;
    }

    public static final int writeShort(byte[] dest, int index, int value) {
        dest[index++] = (byte) (value & 0xFF);
        dest[index++] = (byte) (value >>> 8 & 0xFF);
        return index;
    }

    /**
     * The same masking applies here, so bytes 4..7 are ORed onto bytes 0..3. writeLong stores two
     * identical copies, so the result equals the value written: 04 03 02 01 04 03 02 01 gives
     * 0x01020304.
     */
    public static final int readLong(byte[] src, int index) {
        return (src[index++] & 0xFF) | (src[index++] & 0xFF) << 8
                | (src[index++] & 0xFF) << 16 | (src[index++] & 0xFF) << 24
                | (src[index++] & 0xFF) << 32 | (src[index++] & 0xFF) << 40
                | (src[index++] & 0xFF) << 48 | (src[index] & 0xFF) << 56;
    }

    public static final int readShort(byte[] src, int index) {
        return (src[index++] & 0xFF) | (src[index] & 0xFF) << 8;
    }

    /**
     * Copies value.length() bytes of the platform-encoded form with no bounds check, so dest must
     * have room from index onward.
     */
    public static final int writeString(byte[] dest, int index, String value) {
        byte[] strBuf = value.getBytes();
        for (int ix = 0; ix < value.length(); ++ix) {
            dest[index++] = strBuf[ix];
        }
        return index;
    }

    /**
     * Decodes with the platform default encoding; length is a byte count.
     */
    public static final String readString(byte[] src, int index, int length) {
        return new String(src, index, length);
    }

    public final void drawPressKeyPrompt() {
        String title = GameCanvas.getString(154);
        // Centres on x 120 of a 240-wide screen: an 80 px title starts at x 80.
        int x = 120 - (fontText.stringWidth(title) >> 1);
        int y = 320 - 3 * textOffset;
        fontText.drawString(canvasGraphics, title, x, y);
    }

    public final void drawMessage(int key) {
        drawCenteredLines(fontLabel.wrapText(GameCanvas.getString(key), 240), 6, lineSpacing, fontLabel, false);
        drawSoftKeyLabels(134, 133);
    }

    public static final void drawAnimation(Graphics ctx, SpriteFont frames, int key, int keyB, int x, int y, int scale, int duration, int speed, boolean yoyo) {
        // A change of key or keyB restarts the animation; frames and yoyo are taken only then.
        if (animTag != keyB || animKey != key) {
            animSprite = frames;
            animKey = key;
            animTag = keyB;
            animFrameTotal = animSprite.getFrameCount(key);
            animFrameIndex = 0;
            animFrameDelay = animSprite.getFrameDuration(key, animFrameIndex);
            animLoop = yoyo;
            animStartTime = System.currentTimeMillis();
            animDone = false;
        }
        if (!animDone) {
            // justShown freezes the frame while it keeps being painted.
            if (System.currentTimeMillis() - animStartTime > animFrameDelay && !justShown) {
                animFrameIndex += 1;
                // The advance stops at total - 1. With looping, frame total - 1 is never shown.
                // Without looping, it is painted once on this call and nothing is painted
                // afterwards. Example: 4 frames loop as 0, 1, 2.
                if (animFrameIndex >= animFrameTotal - 1) {
                    if (animLoop) {
                        animFrameIndex = 0;
                    } else {
                        animDone = true;
                    }
                }
                if (!animDone) {
                    animFrameDelay = animSprite.getFrameDuration(key, animFrameIndex);
                    animStartTime = System.currentTimeMillis();
                }
            }
            animSprite.paintFrame(ctx, key, animFrameIndex, x, y, scale, duration, speed);
        }
    }

        /**
         * Runs on its own thread so the startup screen keeps repainting while sounds load.
         */
        public static final void loadSoundsAsync() {
                new Thread() {

                        public final void run() {
                                byte[][] temp = new byte[17][];
                                try {
                                        // Loading stops at the first sound flagged -1. Later slots
                                        // stay null and createPlayers skips them.
                                        for (int i = 0; i < 17 && GameCanvas.soundFlags[i] != -1; i++) {
                                                System.out.println("I = " + i);
                                                InputStream is;
                                                // Reads resources "/0", "/1" and so on, each whole at
                                                // the size available() gives. The leading slash makes
                                                // the path absolute.
                                                temp[i] = new byte[(is = GameCanvas.class.getResourceAsStream("/" + i)).available()];
                                                new DataInputStream(is).readFully(temp[i]);
                                                is.close();
                                        }
                                        // Any exception while reading skips this call, leaving
                                        // players unset.
                                        GameCanvas.createPlayers(temp);
                                } catch (Exception ex) {
                                }
                        }
                }.start();
        }

        /**
         * -1 marks no track, so playerUpdate raises no end flag.
         */
        public static final void resetTrack() {
                stopPlayback();
                currentTrack = -1;
        }

        public static final void stopCurrentTrack() {
                resetTrack();
        }

        public static final void playSelectedSound(int index, int option) {
                // Sounds are ignored while isPausableState() holds and animation is stopped. In state
                // 48 every sound except 9 is ignored.
                if ((isPausableState() && justShown) || (screenState == 48 && index != 9)) {
                        return;
                }
                // The current track is stopped even when a negative index then plays nothing.
                resetTrack();
                if (soundOn) {
                        if (index < 0) {
                                return;
                        }
                        playTrack(index, option);
                        // currentPlayerIndex is -1 here if playTrack failed or skipped the sound.
                        currentTrack = currentPlayerIndex;
                }
        }

        /**
         * The array length matches data, so players[i] is sound i.
         */
        public static final void createPlayers(byte[][] data) {
                players = new Player[data.length];
                for (int i = 0; i < data.length; i++) {
                        try {
                                if (data[i] != null) {
                                        ByteArrayInputStream stream = new ByteArrayInputStream(data[i]);
                                        // The per-sound flag picks the MIME type; -1 creates no
                                        // player. A failure for one sound leaves only that slot
                                        // null.
                                        switch (soundFlags[i]) {
                                                case 0:
                                                        players[i] = Manager.createPlayer(stream, "audio/midi");
                                                        break;
                                                case 1:
                                                        players[i] = Manager.createPlayer(stream, "audio/amr");
                                                        break;
                                                default:
                                                        break;
                                        }
                                }
                        } catch (Exception ex) {
                        }
                }
        }

        /**
         * Plays sound index once through its own player. Nothing happens when sound is off, the
         * index is negative or the sound is flagged -1.
         */
        public static final void playTrack(int index, int option) {
                if (!soundOn) {
                        return;
                }
                try {
                        if (index < 0) {
                                return;
                        }
                        if (soundFlags[index] == -1) {
                                return;
                        }
                        // Stops whatever was playing so only one player runs at a time.
                        stopPlayback();
                        if (players[index] != null) {
                                // Playing once lets END_OF_MEDIA reach playerUpdate.
                                players[index].setLoopCount(1);
                                currentTrack = index;
                                currentPlayerIndex = index;
                                players[index].addPlayerListener(Gloft1Vs100.mainScreen);
                                // Realizing and prefetching before start acquire resources up
                                // front. On any failure the catch stops playback and clears the
                                // current index.
                                players[index].realize();
                                players[index].prefetch();
                                players[index].start();
                                playerCount = 1;
                        }
                } catch (Exception ex) {
                        stopPlayback();
                        currentPlayerIndex = -1;
                        playerCount = 1;
                }
        }

        public static final void stopPlayback() {
                stopPlayer((Player) null);
        }

        /**
         * Stops a player, rewinds it and clears the current index. Null means the current track,
         * and when there is none it returns without changes. Apart from those early returns,
         * currentPlayerIndex ends at -1 and playerCount at 1. Every step swallows its exceptions.
         */
        public static final void stopPlayer(Player player) {
                try {
                        // While playerCount is -1, an explicitly passed player is left alone. A
                        // null argument still stops the current track.
                        if (playerCount == -1 && player != null) {
                                return;
                        }
                        if (player == null) {
                                int x = getCurrentPlayerIndex();
                                if (x == -1) {
                                        return;
                                }
                                player = players[x];
                                if (player == null) {
                                        return;
                                }
                        }
                } catch (Exception ex) {
                }
                try {
                        // Removing the listener here and adding it in playTrack keeps the canvas
                        // registered once per play.
                        player.removePlayerListener(Gloft1Vs100.mainScreen);
                        // Only a started player is stopped. Rewinding to 0
                        // makes the next start play from the beginning.
                        if (player.getState() == Player.STARTED) {
                                player.stop();
                        }
                        player.setMediaTime(0L);
                } catch (Exception ex) {
                }
                try {
                        // stop() leaves a player PREFETCHED (300), so this also frees a player
                        // that was just stopped above. It reads the current index, not the passed
                        // player. Any exception here is ignored and the index is still cleared
                        // below.
                        if (players[currentPlayerIndex].getState() == Player.PREFETCHED) {
                                players[currentPlayerIndex].deallocate();
                        }
                        currentPlayerIndex = -1;
                        playerCount = 1;
                } catch (Exception ex) {
                }
                currentPlayerIndex = -1;
                playerCount = 1;
        }

        /**
         * Returns -1 when nothing is playing or the current slot has no player.
         */
        public static final int getCurrentPlayerIndex() {
                if (currentPlayerIndex != -1 && players[currentPlayerIndex] != null) {
                        return currentPlayerIndex;
                }
                return -1;
        }

        public static final void closePlayers() {
                if (players == null) {
                        return;
                }
                // Each call has its own try, so one broken or missing player does not stop the
                // rest from being closed.
                for (int i = 0; i < players.length; i++) {
                        try {
                                players[i].removePlayerListener(Gloft1Vs100.mainScreen);
                        } catch (Exception ex) {
                        }
                        try {
                                players[i].close();
                        } catch (Exception ex) {
                        }
                        players[i] = null;
                }
                System.gc();
        }

        public final void playerUpdate(Player localPlayer, String localString, Object localObject) {
                // Compared by reference, so this only matches when the listener is passed the
                // PlayerListener.END_OF_MEDIA constant itself.
                if (localString == PlayerListener.END_OF_MEDIA) {
                        // Tracks 1, 2 and 11 each raise their own flag when they finish; other
                        // tracks only stop.
                        if (currentTrack == 1) {
                                track1Ended = true;
                        } else if (currentTrack == 2) {
                                track2Ended = true;
                        } else if (currentTrack == 11) {
                                track11Ended = true;
                        }
                        stopPlayer(localPlayer);
                }
        }

        /**
         * First loading sequence. Each paint runs one step, draws the progress bar and requests
         * another redraw. Steps 0 and 1 do nothing, and step 20 enters state 2 and resets the
         * counter. A failing step restarts the sequence from step 1.
         */
        public final void paintFirstLoad(Graphics g) {
                clearBackground(g);
                backgroundSprite.paintFrame(g, 8, '\u0078', '\u00a0', 0, 0, 0);
                loadingSprite.paintFrame(g, 2, '\u0078', '\u012c', 0, 0, 0);
                // 16711680 is 0xFF0000, red.
                g.setColor(16711680);
                // The bar is 120 pixels wide at 100 percent, starting at x 60 on a 240-wide screen
                // at y 300. At 50 percent it is 60 pixels.
                g.fillRect(60, '\u012c', loadPercent * '\u0078' / 100, 1);
                try {
                        switch (frameCounter++) {
                                default: {
                                        break;
                                }
                                case 2: {
                                        loadPercent = 5;
                                        loadLibrary("/fn");
                                        break;
                                }
                                case 3: {
                                        loadPercent = 10;
                                        break;
                                }
                                case 4: {
                                        loadPercent = 15;
                                        fontText = createSpriteLooped(2, 0, "ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890+'+!@#$%&/()-=;:<>abcdefghijklmnopqrstuvwxyz++++++++++++++++++++++++++++++++++++++++++++++++++++,.~\u00a9?_\"++*", true);
                                        break;
                                }
                                case 5: {
                                        loadPercent = 20;
                                        break;
                                }
                                case 6: {
                                        loadPercent = 25;
                                        break;
                                }
                                case 7: {
                                        loadPercent = 30;
                                        break;
                                }
                                case 8: {
                                        loadPercent = 35;
                                        createSpriteLooped(1, 0, "ABCDEFGHIJKLMNOPQRSTUVWXYZ'!,.?&:/+0123456789\u00a9@_*#-$", true);
                                        break;
                                }
                                case 9: {
                                        loadPercent = 40;
                                        numberFont = createSpriteLooped(0, 0, ",0123456789$", true);
                                        break;
                                }
                                case 10: {
                                        loadPercent = 45;
                                        break;
                                }
                                case 11: {
                                        loadPercent = 50;
                                        break;
                                }
                                case 12: {
                                        loadPercent = 60;
                                        buttonFont = createSpriteLooped(3, 0, "ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890+|$/()-=;:?,", false);
                                        break;
                                }
                                case 13: {
                                        loadPercent = 65;
                                        selectedButtonFont = createSpriteLooped(4, 0, "ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890+|$/()-=;:?,", true);
                                        break;
                                }
                                case 14: {
                                        loadPercent = 70;
                                        wrapFont = createSpriteLooped(5, 0, "ABCDEFGHIJKLMNOPQRSTUVWXYZ'!,.?&:/,0123456789\u00a9@_*#-$%+;+++++++++++++++++++++++++++++<>\"++", true);
                                        break;
                                }
                                case 15: {
                                        loadPercent = 75;
                                        infoFont = createSpriteLooped(6, 0, "ABCDEFGHIJKLMNOPQRSTUVWXYZ'!,.?&:/,0123456789\u00a9@_*#-$%+;+++++++++++++++++++++++++++++<>\"++", true);
                                        break;
                                }
                                case 16: {
                                        loadPercent = 80;
                                        footerFont = createSpriteLooped(8, 0, "ABCDEFGHIJKLMNOPQRSTUVWXYZ'!,.?&:/,0123456789\u00a9@_*#-$%+;+++++++++++++++++++++++++++++<>\"++", true);
                                        break;
                                }
                                case 17: {
                                        loadPercent = 85;
                                        fontLabel = createSpriteLooped(7, 0, "ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890+'+!@#$%&/()-=;:<>abcdefghijklmnopqrstuvwxyz++++++++++++++++++++++++++++++++++++++++++++++++++++,.~\u00a9?_\"++*", true);
                                        freeLibrary();
                                        break;
                                }
                                case 18: {
                                        loadPercent = 90;
                                        Vector vec4 = new Vector();
                                        stringTable = loadStrings("/strings0.str");
                                        // Needs at least 194 strings; a shorter table throws and
                                        // the loader restarts.
                                        for (int i = 1; i < 194; i++) {
                                                vec4.addElement(stringTable[i]);
                                        }
                                        break;
                                }
                                case 19: {
                                        loadPercent = 98;
                                        splashImage = loadImage("/endemolLogo.png");
                                        newBadgeImage = loadImage("/new.png");
                                        break;
                                }
                                case 20: {
                                        loadPercent = 0;
                                        enterState(2);
                                        frameCounter = 0;
                                        startTime = System.currentTimeMillis();
                                        // Clears the retry marker so the progress override stops
                                        // once the sequence has finished.
                                        loadRetryStep = -1;
                                        break;
                                }
                        }
                        // after a failed load, report progress from the step that failed
                        if (frameCounter < loadRetryStep) {
                                // After a failed step the loader restarts at step 1 with
                                // loadRetryStep one past that step, so the bar shows the failed
                                // step's figure instead of sliding back while earlier steps are
                                // redone. Example: step 9 throws, frameCounter is already 10,
                                // loadRetryStep becomes 10 and the bar reads 5 + 8 * 5 = 45 until the
                                // rerun passes step 9.
                                loadPercent = 5 + (loadRetryStep - 2) * 5;
                        }
                } catch (Exception ex) {
                        dataStream = null;
                        // frameCounter was already advanced by the switch, so this records the
                        // step after the one that failed. Restarting at 1 means the next paint
                        // does nothing and the one after redoes step 2.
                        loadRetryStep = frameCounter;
                        frameCounter = 1;
                        freeLibrary();
                }
                needsRedraw = true;
        }

        /**
         * Second loading sequence, one step per paint. Exceptions are swallowed with no retry, so
         * a failed step is skipped. Steps past 8 only advance the counter.
         */
        private void paintStartup(Graphics g) {
                needsRedraw = true;
                try {
                        clearBackground(g);
                        switch (frameCounter++) {
                                case 2: {
                                        loadPercent = 10;
                                        break;
                                }
                                case 3: {
                                        loadPercent = 20;
                                        loadSoundsAsync();
                                        break;
                                }
                                case 4: {
                                        loadPercent = 40;
                                        loadLibrary("/s");
                                        menuBackground = createSprite(2, 0, null);
                                        freeLibrary();
                                        if (softKeyIcon == null) {
                                                softKeyIcon = loadImage("/Igm.png");
                                        }
                                        break;
                                }
                                case 5: {
                                        loadPercent = 70;
                                        loadLibrary("/menu");
                                        menuSprite = createSprite(0, 0, null);
                                        freeLibrary();
                                        break;
                                }
                                case 6: {
                                        loadPercent = 80;
                                        // The mob library is loaded only when its sprites are
                                        // missing, so existing ones are kept when this runs again.
                                        if (mobSprite == null) {
                                                loadLibrary("/mob");
                                                mobSprite = createSprite(0, 0, null);
                                                hudSprite = createSprite(1, 0, null);
                                                freeLibrary();
                                        }
                                        break;
                                }
                                case 7: {
                                        loadPercent = 98;
                                        separatorImage = loadImage("/helpScreenSeperator.png");
                                        break;
                                }
                                case 8: {
                                        loadPercent = 99;
                                        pressedKey = -1;
                                        enterState(8);
                                        pendingSound = 3;
                                        soundLoopCount = 1;
                                        System.currentTimeMillis();
                                        break;
                                }
                        }
                } catch (Exception ex) {
                }
                drawProgressBar(g);
                drawLoadingLabel(g);
        }

        public static final void drawLoadingLabel(Graphics g) {
                // Resets the clip to the full 240 by 320 screen so earlier clipping does not cut
                // the text.
                g.setClip(0, 0, 240, 320);
                String string = getString(110);
                fontText.drawTextBox(g, string, 0, 294, 240, 2, 6, 33);
        }

        public final void drawProgressBar(Graphics g) {
                // -16777216 is 0xFF000000; setColor keeps only the low 24 bits, so this is black.
                g.setColor(-16777216);
                g.setClip(0, 0, 240, 320);
                loadingSprite.paintFrame(g, 0, '\u0078', '\u00a0', 0, 0, 0);
                drawCentered(g, "" + loadPercent, 103, 166, 32, 32, 15, buttonFont);
                loadingSprite.paintFrame(g, 2, '\u0078', '\u012c', 0, 0, 0);
                g.setColor(16711680);
                g.fillRect(60, '\u012c', loadPercent * '\u0078' / 100, 1);
        }

        /**
         * Loads the game screen one step per paint. Each sprite group is loaded only when missing,
         * so assets kept from an earlier game are reused. Exceptions are swallowed, skipping the
         * step.
         */
        private void paintGameLoad(Graphics g) {
                needsRedraw = true;
                try {
                        clearBackground(g);
                        switch (frameCounter++) {
                                default: {
                                        break;
                                }
                                case 2: {
                                        loadPercent = 5;
                                        setMenuAssets(false);
                                        break;
                                }
                                case 3: {
                                        loadPercent = 15;
                                        if (dialogFrame == null) {
                                                loadLibrary("/d");
                                                dialogFrame = createSprite(0, 0, null);
                                                backdropPanel = createSprite(1, 0, null);
                                                freeLibrary();
                                        }
                                        break;
                                }
                                case 4: {
                                        loadPercent = 25;
                                        if (hostSprite == null) {
                                                loadLibrary("/host");
                                                hostSprite = createSprite(0, 0, null);
                                                freeLibrary();
                                        }
                                        break;
                                }
                                case 5: {
                                        loadPercent = 40;
                                        // The library is loaded even when both sprites exist; only
                                        // the missing ones are created.
                                        loadLibrary("/mob");
                                        if (mobSprite == null) {
                                                mobSprite = createSpriteLooped(0, 0, null, false);
                                        }
                                        if (hudSprite == null) {
                                                hudSprite = createSprite(1, 0, null);
                                        }
                                        freeLibrary();
                                        break;
                                }
                                case 6: {
                                        loadPercent = 50;
                                        // Both are recreated if either is missing, since they come
                                        // from the same library.
                                        if (questionSprite == null || payTableSprite == null) {
                                                loadLibrary("/qst");
                                                questionSprite = createSprite(0, 0, null);
                                                payTableSprite = createSprite(2, 0, null);
                                                freeLibrary();
                                        }
                                        break;
                                }
                                case 7: {
                                        loadPercent = 60;
                                        if (helpSprite == null) {
                                                loadLibrary("/help");
                                                helpSprite = createSprite(0, 0, null);
                                                helpMenuSprite = createSprite(1, 0, null);
                                                freeLibrary();
                                        }
                                        clearSlots();
                                        easyQuestionText = loadStrings("/Questions_Easy0.str", easyQuestionCount, 243, 1);
                                        // loadedAnswers is read right after each question load and
                                        // then cleared, so each difficulty keeps its own array.
                                        easyAnswers = loadedAnswers;
                                        loadedAnswers = null;
                                        break;
                                }
                                case 8: {
                                        loadPercent = 70;
                                        mediumQuestionText = loadStrings("/Questions_Medium0.str", mediumQuestionCount, 244, 2);
                                        mediumAnswers = loadedAnswers;
                                        loadedAnswers = null;
                                        break;
                                }
                                case 9: {
                                        loadPercent = 80;
                                        hardQuestionText = loadStrings("/Questions_Hard0.str", hardQuestionCount, 250, 3);
                                        hardAnswers = loadedAnswers;
                                        loadedAnswers = null;
                                        saveRecords();
                                        break;
                                }
                                case 10: {
                                        loadPercent = 80;
                                        if (bubbleImageA == null) {
                                                bubbleImageA = loadImage("/mobBubbleA.png");
                                        }
                                        if (bubbleImageB == null) {
                                                bubbleImageB = loadImage("/mobBubbleB.png");
                                        }
                                        if (bubbleImageC == null) {
                                                bubbleImageC = loadImage("/mobBubbleC.png");
                                        }
                                        break;
                                }
                                case 11: {
                                        loadPercent = 90;
                                        slotMarkFrames = null;
                                        initGameState();
                                        System.currentTimeMillis();
                                        break;
                                }
                                case 12: {
                                        loadPercent = 95;
                                        phase = 0;
                                        pressedKey = -1;
                                        startTime = System.currentTimeMillis();
                                        // Hard mode uses a timer of 36 and font size 0; otherwise
                                        // they are 39 and 1.
                                        if (dialogDone) {
                                                hostStage = 0;
                                                hostLine = 36;
                                        } else {
                                                hostLine = 39;
                                                hostStage = 1;
                                        }
                                        enterState(14);
                                        // The debug overlay replaces state 14 with state 47.
                                        if (skipToWin) {
                                                enterState(47);
                                        }
                                        hostTextDirty = true;
                                        firstFrame = true;
                                        loadPercent = 99;
                                        pendingSound = 11;
                                        soundLoopCount = 1;
                                        System.currentTimeMillis();
                                        break;
                                }
                        }
                } catch (Exception ex7) {
                }
                drawProgressBar(g);
                drawLoadingLabel(g);
                needsRedraw = true;
        }

        private void initGameState() {
                // Clearing memberFrames forces initTileTypes to draw new slot values.
                memberFrames = null;
                initTileTypes();
                panelTop = 100;
                memberPrize = 0;
                bankTotal = 0;
                questionNumber = 1;
                mobLeft = 100;
                newlyEliminated = 0;
                pollVotes = 0;
                pauseCursor = 0;
                answersShuffled = false;
                longAnswers = false;
                selectedAnswer = -1;
                startFlag = true;
                progressBarWidth = 0;
                extraTimeAdded = false;
                winSetupDone = false;
                pollAnswerChosen = false;
                blinkLocked = false;
                bigDropUsed = false;
                isFailed = false;
                revealDone = false;
                // Allocated once and kept across games; only the first allocation fills every
                // entry with the same fixed value.
                if (borderTintPixels == null) {
                        borderTintPixels = new int[1360];
                        for (int i = 0; i < 1360; i++) {
                                borderTintPixels[i] = 2023824155;
                        }
                }
                // Also kept across games, starting as zeros.
                if (tintTilePixels == null) {
                        tintTilePixels = new int[2500];
                }
                resetGameState();
        }

        private void initTileTypes() {
                // Values are only regenerated after memberFrames was cleared, as initGameState does
                // for each new game. The board layout is rebuilt either way.
                if (memberFrames == null && memberFrames == null) {
                        memberFrames = new int[100];
                        for (int i = 0; i < slotStates.length; i++) {
                                // Slot boundaries are running sums of groupSizes. The first two
                                // groups draw from the high range, groups 2 to 4 from the mid
                                // range and every later slot from the low range.
                                if (i <= groupSizes[0] + groupSizes[1] - 1) {
                                        memberFrames[i] = pickValue(highTileMin, highTileMax);
                                } else if (i <= groupSizes[0] + groupSizes[1] + groupSizes[2] + groupSizes[3] + groupSizes[4] - 1) {
                                        memberFrames[i] = pickValue(midTileMin, midTileMax);
                                } else {
                                        memberFrames[i] = pickValue(lowTileMin, lowTileMax);
                                }
                        }
                }
                initBoardLayout();
        }

        /**
         * Builds a 3 by 5 board. groupSlots holds five slot indexes into memberFrames per row, and groupFrames
         * holds the matching tile index. It overwrites the memberFrames values of those slots, so
         * memberFrames must already be allocated.
         */
        private void initBoardLayout() {
                groupSlots = new int[3][5];
                groupFrames = new int[3][5];
                int currentRow = 0;
                int rowIdx = 0;
                int limit = 0;
                int groupIndex;
                int itemIndex2;
                int i3;
                // Each row draws its value from its own band of five: row 0 from 0 to 4, row 1
                // from 5 to 9, row 2 from 10 to 14.
                groupLabels[0] = pickValue(0, 4);
                groupLabels[1] = pickValue(5, 9);
                groupLabels[2] = pickValue(10, 14);
                for (rowIdx = 0; rowIdx < groupSlots.length; rowIdx++) {
                        currentRow = 0;
                        if (rowIdx == 0) {
                                groupSlots[rowIdx][0] = pickValue(row0Base, 14);
                        } else if (rowIdx == 1) {
                                groupSlots[rowIdx][0] = pickValue(row1Base, 56);
                        } else {
                                groupSlots[rowIdx][0] = pickValue(row2Base, 85);
                        }
                        // find the group the first slot falls into and keep at least 5 slots before its end
                        groupIndex = 0;
                        while (groupIndex < groupSizes.length) {
                                limit = currentRow + groupSizes[groupIndex];
                                if (limit >= groupSlots[rowIdx][0]) {
                                        limit -= groupSlots[rowIdx][0];
                                        if (limit < 5) {
                                                // Example: the group ends at a running total of 20
                                                // and the start is 18, leaving 2, so the start drops
                                                // by 3 to 15 and the row covers 15 to 19. A start of
                                                // exactly 20 leaves 0 and also drops to 15.
                                                groupSlots[rowIdx][0] -= 5 - limit;
                                        }
                                        break;
                                }
                                currentRow = limit;
                                groupIndex++;
                        }
                        for (itemIndex2 = 1; itemIndex2 < groupSlots[rowIdx].length; itemIndex2++) {
                                // On a random draw above 5, column 3 jumps ahead by the group's
                                // size, landing at the same offset in the next group. Column 4
                                // then continues from that slot.
                                if (itemIndex2 == 3 && pickValue(0, 10) > 5) {
                                        groupSlots[rowIdx][itemIndex2] = groupSlots[rowIdx][0] + groupSizes[groupIndex];
                                } else {
                                        groupSlots[rowIdx][itemIndex2] = groupSlots[rowIdx][itemIndex2 - 1] + 1;
                                }
                        }
                        for (i3 = 0; i3 < groupSlots[rowIdx].length; i3++) {
                                // A row whose groupLabels matches row2UniformLabel or row1UniformLabel uses column 1
                                // of both maps for all five slots, and one matching row0UniformLabel uses
                                // column 0. Any other row picks a column from 2 to 4 separately
                                // for each slot. The same [row][column] is read from tileIndexMap
                                // and tileValueMap so the two stay paired.
                                if (groupLabels[rowIdx] == row2UniformLabel) {
                                        groupFrames[rowIdx][i3] = tileIndexMap[rowIdx][1];
                                        memberFrames[groupSlots[rowIdx][i3]] = tileValueMap[rowIdx][1];
                                } else if (groupLabels[rowIdx] == row0UniformLabel) {
                                        groupFrames[rowIdx][i3] = tileIndexMap[rowIdx][0];
                                        memberFrames[groupSlots[rowIdx][i3]] = tileValueMap[rowIdx][0];
                                } else if (groupLabels[rowIdx] == row1UniformLabel) {
                                        groupFrames[rowIdx][i3] = tileIndexMap[rowIdx][1];
                                        memberFrames[groupSlots[rowIdx][i3]] = tileValueMap[rowIdx][1];
                                } else {
                                        // itemIndex2 is reused here; the column loop above has
                                        // already finished with it.
                                        itemIndex2 = pickValue(2, 4);
                                        groupFrames[rowIdx][i3] = tileIndexMap[rowIdx][itemIndex2];
                                        memberFrames[groupSlots[rowIdx][i3]] = tileValueMap[rowIdx][itemIndex2];
                                }
                        }
                }
        }

        /**
         * Staged switch between screens. Step 2 drops game-screen assets and step 8 reloads menu
         * assets. Step 12 enters state 9 when b is true and state 46 otherwise. Steps 3 and 11
         * have no case and pass without changes.
         */
        public final void paintGameUnload(boolean b) {
                needsRedraw = true;
                try {
                        clearBackground(canvasGraphics);
                        switch (frameCounter++) {
                                default: {
                                        break;
                                }
                                case 1: {
                                        loadPercent = 10;
                                        break;
                                }
                                case 2: {
                                        loadPercent = 20;
                                        releaseScreenImages();
                                        break;
                                }
                                case 4: {
                                        loadPercent = 30;
                                        break;
                                }
                                case 5: {
                                        loadPercent = 40;
                                        break;
                                }
                                case 6: {
                                        loadPercent = 50;
                                        break;
                                }
                                case 7: {
                                        loadPercent = 60;
                                        break;
                                }
                                case 8: {
                                        loadPercent = 70;
                                        setMenuAssets(true);
                                        break;
                                }
                                case 9: {
                                        loadPercent = 80;
                                        break;
                                }
                                case 10: {
                                        loadPercent = 90;
                                        break;
                                }
                                case 12: {
                                        loadPercent = 99;
                                        if (b) {
                                                enterState(9);
                                                pendingSound = 3;
                                                soundLoopCount = 1;
                                        } else {
                                                enterState(46);
                                                scorePageDirty = true;
                                                scoreSetupPending = true;
                                                moneyWon = false;
                                        }
                                        break;
                                }
                        }
                } catch (Exception ex) {
                }
                drawProgressBar(canvasGraphics);
                drawLoadingLabel(canvasGraphics);
                needsRedraw = true;
        }

        /**
         * true reloads any missing menu font, menu banner and arrow image. false drops only the
         * menu font and arrow image.
         */
        public final void setMenuAssets(boolean flag) {
                try {
                        if (flag) {
                                if (menuBackground == null) {
                                        loadLibrary("/s");
                                        menuBackground = createSprite(2, 0, null);
                                        freeLibrary();
                                }
                                if (menuSprite == null) {
                                        loadLibrary("/menu");
                                        menuSprite = createSprite(0, 0, null);
                                        freeLibrary();
                                }
                                // Collecting and pausing before decoding the image gives freed
                                // sprite memory a chance to be reclaimed first.
                                System.gc();
                                Thread.sleep(200L);
                                if (newBadgeImage == null) {
                                        newBadgeImage = loadImage("/new.png");
                                }
                        } else {
                                if (menuBackground != null) {
                                        menuBackground = null;
                                }
                                if (newBadgeImage != null) {
                                        newBadgeImage = null;
                                }
                        }
                } catch (Exception ex) {
                }
        }

        /**
         * Drops game-screen sprites, bubble images and question texts so they can be collected.
         * paintGameLoad recreates whichever are null. Answer arrays are kept.
         */
        public final void releaseScreenImages() {
                dialogFrame = null;
                backdropPanel = null;
                hostSprite = null;
                hudSprite = null;
                questionSprite = null;
                payTableSprite = null;
                if (bubbleImageA != null) {
                        bubbleImageA = null;
                }
                if (bubbleImageB != null) {
                        bubbleImageB = null;
                }
                if (bubbleImageC != null) {
                        bubbleImageC = null;
                }
                helpSprite = null;
                helpMenuSprite = null;
                easyQuestionText = null;
                mediumQuestionText = null;
                hardQuestionText = null;
                winSprite = null;
                animSprite = null;
        }
}
