import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * Canvas that runs the staged loading screens and board setup, and acts as PlayerListener for
 * every sound player. Almost all state is static and shared.
 */
public final class GameCanvas extends Canvas implements Runnable, PlayerListener {

        private static int counter = 0;
        public static long startTime = 0L;
        public static int screenState;
        public static int phase;
        public static int dialogId;
        public static int level;
        public static boolean needsRedraw;
        public static int frameCounter;
        private static SpriteFont dialogFrame;
        private static SpriteFont backdropPanel;
        private static SpriteFont menuFont;
        public static boolean firstTrackEnded;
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
        private static SpriteFont fontLabel;
        private static SpriteFont bannerSprite;
        private static SpriteFont hintFont;
        private static SpriteFont bannerSprite2;
        private static SpriteFont bottomBar;
        private static SpriteFont barSprite;
        private static SpriteFont helpSprite;
        private static SpriteFont arrowSprite;
        private static SpriteFont arrowSprite2;
        private static SpriteFont backgroundSprite2;
        private static SpriteFont endPanel;
        public static boolean isRunning;
        public Image bgImage = null;
        public static Image logoImage;
        public static Image cursorImage;
        private Image arrowImage2 = null;
        private Image bubbleImageB = null;
        private Image bubbleImageC = null;
        public Image arrowImage = null;
        private Image buttonImage = null;
        private static int[] slotStates;
        private static int[] levelData;
        private static final int[] groupSizes;
        private static int lowTileMin;
        private static int lowTileMax;
        private static int midTileMin;
        private static int midTileMax;
        private static int highTileMin;
        private static int highTileMax;
        private static int introStep;
        private static int rowCodeB;
        private static int lineGap;
        /**
         * Rows match board rows. tileIndexMap at the same [row][column] gives the paired entry, so
         * both tables must keep the same shape.
         */
        private final int[][] tileValueMap = {
            {78, 71, 76, 79, 70},
            {59, 52, 49, 50, 56},
            {25, 41, 40, 29, 34}
        };
        private final int[][] tileIndexMap = {
            {163, 165, 157, 159, 161},
            {153, 155, 147, 149, 151},
            {137, 139, 141, 143, 145}
        };
        private static int row0Base;
        private static int row1Base;
        private static int rowBase2;
        private static int panelTop;
        private static int panelHeight;
        private static int cursorX;
        private static int columns;
        private static int answerCount;
        private static int comboCounter;
        private static boolean[] heldFlags;
        private static int layoutX1;
        private static int layoutX2;
        private static int layoutX3;
        private static String[] easyQuestionText;
        private static String[] easyAnswers;
        private static String[] labelsC;
        private static String[] labelsD;
        private static String[] hardQuestionText;
        private static String[] hardAnswers;
        public static int[] levelCounts;
        public static int[] bonusValues;
        public static boolean animStopped;
        public static Graphics canvasGraphics;
        public static boolean paused;
        public boolean debugOverlay = false;
        public static InputStream dataStream;
        public static String[] stringTable;
        public static String[] hintLines;
        // loading progress in percent
        private static int bonusCount;
        public static boolean firstFrame;
        public static int currentScreen;
        private static int progressBarWidth;
        private static int targetSlot;
        private static boolean isLeftHeld;
        private static boolean hasPower;
        private static boolean isFailed;
        private static boolean hintUsed;
        private static int bossPhase;
        private static boolean startFlag;
        private static boolean hintActive;
        private static boolean answerLocked;
        private static boolean dirty;
        private static boolean optionFlag;
        public static boolean helpShown;
        private static boolean animPending;
        private static int[][] gridA;
        private static int[] gridOrder;
        private static int[][] gridB;
        private static int bonusRows;
        private static int bonusStep;
        private static int bonusTotal;
        private static int[] answerRecords;
        public static int bonusTimer;
        public static boolean gameFinished;
        public static int fontSize;
        private static boolean isCenterOn;
        private static boolean hardMode;
        private static int bestScore2;
        private static boolean isItemOn;
        private static boolean isItemSelected;
        private static boolean isItemLocked;
        private static SpriteFont animFrames2;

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
                                                // Reads resources "/0", "/1" and so on, each in one
                                                // read sized by available(). String's class is used
                                                // only to call getResourceAsStream, and the leading
                                                // slash makes the path absolute.
                                                temp[i] = new byte[(is = "a".getClass().getResourceAsStream("/" + i)).available()];
                                                is.read(temp[i]);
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

        public static int playerTurn;
        // per sound: 0 = MIDI, 1 = AMR, -1 = none
        public static final int[] soundFlags;
        public static Player[] players;
        public static int currentPlayerIndex;
        public static int playerCount;
        public static int currentTrack;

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
                // Sounds are ignored while canAdvance() holds and animation is stopped. In state
                // 48 every sound except 9 is ignored.
                if ((canAdvance() && animStopped) || (screenState == 48 && index != 9)) {
                        return;
                }
                // The current track is stopped even when a negative index then plays nothing.
                resetTrack();
                if (isRunning) {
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
                if (!isRunning) {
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
                        // Playing once lets END_OF_MEDIA reach playerUpdate.
                        players[index].setLoopCount(1);
                        if (players[index] != null) {
                                currentTrack = index;
                                currentPlayerIndex = index;
                                players[index].addPlayerListener(Gloft1Vs100.canvas);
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
                        player.removePlayerListener(Gloft1Vs100.canvas);
                        // 400 is Player.STARTED; only a started player is stopped. Rewinding to 0
                        // makes the next start play from the beginning.
                        if (player.getState() == 400) {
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
                        if (players[currentPlayerIndex].getState() == 300) {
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
                                players[i].removePlayerListener(Gloft1Vs100.canvas);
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
                                firstTrackEnded = true;
                        } else if (currentTrack == 2) {
                                isLoaded = true;
                        } else if (currentTrack == 11) {
                                isDirty = true;
                        }
                        stopPlayer(localPlayer);
                }
        }

        /**
         * First loading sequence. Each paint runs one step, draws the progress bar and requests
         * another redraw. Steps 0 and 1 do nothing, and step 20 enters state 2 and resets the
         * counter. A failing step restarts the sequence from step 1.
         */
        public final void drawFooter(Graphics g) {
                clearBackground(g);
                backgroundSprite.paintFrame(g, 8, '\u0078', '\u00a0', 0, 0, 0);
                bottomBar.paintFrame(g, 2, '\u0078', '\u012c', 0, 0, 0);
                // 16711680 is 0xFF0000, red.
                g.setColor(16711680);
                // The bar is 120 pixels wide at 100 percent, starting at x 60 on a 240-wide screen
                // at y 300. At 50 percent it is 60 pixels.
                g.fillRect(60, '\u012c', bonusCount * '\u0078' / 100, 1);
                try {
                        switch (frameCounter++) {
                                default: {
                                        break;
                                }
                                case 2: {
                                        bonusCount = 5;
                                        loadLibrary("/fn");
                                        break;
                                }
                                case 3: {
                                        bonusCount = 10;
                                        break;
                                }
                                case 4: {
                                        bonusCount = 15;
                                        fontText = createSpriteLooped(2, 0, "ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890+'+!@#$%&/()-=;:<>abcdefghijklmnopqrstuvwxyz++++++++++++++++++++++++++++++++++++++++++++++++++++,.~\u00a9?_\"++*", true);
                                        break;
                                }
                                case 5: {
                                        bonusCount = 20;
                                        break;
                                }
                                case 6: {
                                        bonusCount = 25;
                                        break;
                                }
                                case 7: {
                                        bonusCount = 30;
                                        break;
                                }
                                case 8: {
                                        bonusCount = 35;
                                        createSpriteLooped(1, 0, "ABCDEFGHIJKLMNOPQRSTUVWXYZ'!,.?&:/+0123456789\u00a9@_*#-$", true);
                                        break;
                                }
                                case 9: {
                                        bonusCount = 40;
                                        numberFont = createSpriteLooped(0, 0, ",0123456789$", true);
                                        break;
                                }
                                case 10: {
                                        bonusCount = 45;
                                        break;
                                }
                                case 11: {
                                        bonusCount = 50;
                                        break;
                                }
                                case 12: {
                                        bonusCount = 60;
                                        buttonFont = createSpriteLooped(3, 0, "ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890+|$/()-=;:?,", false);
                                        break;
                                }
                                case 13: {
                                        bonusCount = 65;
                                        battlePanel = createSpriteLooped(4, 0, "ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890+|$/()-=;:?,", true);
                                        break;
                                }
                                case 14: {
                                        bonusCount = 70;
                                        wrapFont = createSpriteLooped(5, 0, "ABCDEFGHIJKLMNOPQRSTUVWXYZ'!,.?&:/,0123456789\u00a9@_*#-$%+;+++++++++++++++++++++++++++++<>\"++", true);
                                        break;
                                }
                                case 15: {
                                        bonusCount = 75;
                                        infoFont = createSpriteLooped(6, 0, "ABCDEFGHIJKLMNOPQRSTUVWXYZ'!,.?&:/,0123456789\u00a9@_*#-$%+;+++++++++++++++++++++++++++++<>\"++", true);
                                        break;
                                }
                                case 16: {
                                        bonusCount = 80;
                                        footerFont = createSpriteLooped(8, 0, "ABCDEFGHIJKLMNOPQRSTUVWXYZ'!,.?&:/,0123456789\u00a9@_*#-$%+;+++++++++++++++++++++++++++++<>\"++", true);
                                        break;
                                }
                                case 17: {
                                        bonusCount = 85;
                                        fontLabel = createSpriteLooped(7, 0, "ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890+'+!@#$%&/()-=;:<>abcdefghijklmnopqrstuvwxyz++++++++++++++++++++++++++++++++++++++++++++++++++++,.~\u00a9?_\"++*", true);
                                        initAssets();
                                        break;
                                }
                                case 18: {
                                        bonusCount = 90;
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
                                        bonusCount = 98;
                                        bgImage = loadImage("/endemolLogo.png");
                                        arrowImage = loadImage("/new.png");
                                        break;
                                }
                                case 20: {
                                        bonusCount = 0;
                                        enterState(2);
                                        frameCounter = 0;
                                        startTime = System.currentTimeMillis();
                                        // Clears the retry marker so the progress override stops
                                        // once the sequence has finished.
                                        playerTurn = -1;
                                        break;
                                }
                        }
                        // after a failed load, report progress from the step that failed
                        if (frameCounter < playerTurn) {
                                // After a failed step the loader restarts at step 1 with
                                // playerTurn one past that step, so the bar shows the failed
                                // step's figure instead of sliding back while earlier steps are
                                // redone. Example: step 9 throws, frameCounter is already 10,
                                // playerTurn becomes 10 and the bar reads 5 + 8 * 5 = 45 until the
                                // rerun passes step 9.
                                bonusCount = 5 + (playerTurn - 2) * 5;
                        }
                } catch (Exception ex) {
                        dataStream = null;
                        // frameCounter was already advanced by the switch, so this records the
                        // step after the one that failed. Restarting at 1 means the next paint
                        // does nothing and the one after redoes step 2.
                        playerTurn = frameCounter;
                        frameCounter = 1;
                        initAssets();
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
                                        bonusCount = 10;
                                        break;
                                }
                                case 3: {
                                        bonusCount = 20;
                                        loadSoundsAsync();
                                        break;
                                }
                                case 4: {
                                        bonusCount = 40;
                                        loadLibrary("/s");
                                        menuFont = createSprite(2, 0, null);
                                        initAssets();
                                        if (logoImage == null) {
                                                logoImage = loadImage("/Igm.png");
                                        }
                                        break;
                                }
                                case 5: {
                                        bonusCount = 70;
                                        loadLibrary("/menu");
                                        bannerSprite2 = createSprite(0, 0, null);
                                        initAssets();
                                        break;
                                }
                                case 6: {
                                        bonusCount = 80;
                                        // The mob library is loaded only when its sprites are
                                        // missing, so existing ones are kept when this runs again.
                                        if (arrowSprite == null) {
                                                loadLibrary("/mob");
                                                arrowSprite = createSprite(0, 0, null);
                                                backgroundSprite2 = createSprite(1, 0, null);
                                                initAssets();
                                        }
                                        break;
                                }
                                case 7: {
                                        bonusCount = 98;
                                        buttonImage = loadImage("/helpScreenSeperator.png");
                                        break;
                                }
                                case 8: {
                                        bonusCount = 99;
                                        currentScreen = -1;
                                        enterState(8);
                                        dialogId = 3;
                                        level = 1;
                                        System.currentTimeMillis();
                                        break;
                                }
                        }
                } catch (Exception ex) {
                }
                drawTimerBar(g);
                drawSplash(g);
        }

        public static final void drawSplash(Graphics g) {
                // Resets the clip to the full 240 by 320 screen so earlier clipping does not cut
                // the text.
                g.setClip(0, 0, 240, 320);
                String string = getString(110);
                fontText.drawText(g, string, 0, 294, 240, 2, 6, 33);
        }

        public final void drawTimerBar(Graphics g) {
                // -16777216 is 0xFF000000; setColor keeps only the low 24 bits, so this is black.
                g.setColor(-16777216);
                g.setClip(0, 0, 240, 320);
                bottomBar.paintFrame(g, 0, '\u0078', '\u00a0', 0, 0, 0);
                drawLabel(g, "" + bonusCount, 103, 166, 32, 32, 15, buttonFont);
                bottomBar.paintFrame(g, 2, '\u0078', '\u012c', 0, 0, 0);
                g.setColor(16711680);
                g.fillRect(60, '\u012c', bonusCount * '\u0078' / 100, 1);
        }

        /**
         * Loads the game screen one step per paint. Each sprite group is loaded only when missing,
         * so assets kept from an earlier game are reused. Exceptions are swallowed, skipping the
         * step.
         */
        private void paintHelpLoad(Graphics g) {
                needsRedraw = true;
                try {
                        clearBackground(g);
                        switch (frameCounter++) {
                                default: {
                                        break;
                                }
                                case 2: {
                                        bonusCount = 5;
                                        setMenuAssets(false);
                                        break;
                                }
                                case 3: {
                                        bonusCount = 15;
                                        if (dialogFrame == null) {
                                                loadLibrary("/d");
                                                dialogFrame = createSprite(0, 0, null);
                                                backdropPanel = createSprite(1, 0, null);
                                                initAssets();
                                        }
                                        break;
                                }
                                case 4: {
                                        bonusCount = 25;
                                        if (bannerSprite == null) {
                                                loadLibrary("/host");
                                                bannerSprite = createSprite(0, 0, null);
                                                initAssets();
                                        }
                                        break;
                                }
                                case 5: {
                                        bonusCount = 40;
                                        // The library is loaded even when both sprites exist; only
                                        // the missing ones are created.
                                        loadLibrary("/mob");
                                        if (arrowSprite == null) {
                                                arrowSprite = createSpriteLooped(0, 0, null, false);
                                        }
                                        if (backgroundSprite2 == null) {
                                                backgroundSprite2 = createSprite(1, 0, null);
                                        }
                                        initAssets();
                                        break;
                                }
                                case 6: {
                                        bonusCount = 50;
                                        // Both are recreated if either is missing, since they come
                                        // from the same library.
                                        if (barSprite == null || hintFont == null) {
                                                loadLibrary("/qst");
                                                barSprite = createSprite(0, 0, null);
                                                hintFont = createSprite(2, 0, null);
                                                initAssets();
                                        }
                                        break;
                                }
                                case 7: {
                                        bonusCount = 60;
                                        if (helpSprite == null) {
                                                loadLibrary("/help");
                                                helpSprite = createSprite(0, 0, null);
                                                arrowSprite2 = createSprite(1, 0, null);
                                                initAssets();
                                        }
                                        clearSlots();
                                        easyQuestionText = loadQuestions("/Questions_Easy0.str", layoutX1, 243, 1);
                                        // hintLines is read right after each question load and
                                        // then cleared, so each difficulty keeps its own array.
                                        easyAnswers = hintLines;
                                        hintLines = null;
                                        break;
                                }
                                case 8: {
                                        bonusCount = 70;
                                        labelsC = loadQuestions("/Questions_Medium0.str", layoutX2, 244, 2);
                                        labelsD = hintLines;
                                        hintLines = null;
                                        break;
                                }
                                case 9: {
                                        bonusCount = 80;
                                        hardQuestionText = loadQuestions("/Questions_Hard0.str", layoutX3, 250, 3);
                                        hardAnswers = hintLines;
                                        hintLines = null;
                                        resetPlayerState();
                                        break;
                                }
                                case 10: {
                                        bonusCount = 80;
                                        if (arrowImage2 == null) {
                                                arrowImage2 = loadImage("/mobBubbleA.png");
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
                                        bonusCount = 90;
                                        answerRecords = null;
                                        initGameState();
                                        System.currentTimeMillis();
                                        break;
                                }
                                case 12: {
                                        bonusCount = 95;
                                        phase = 0;
                                        currentScreen = -1;
                                        startTime = System.currentTimeMillis();
                                        // Hard mode uses a timer of 36 and font size 0; otherwise
                                        // they are 39 and 1.
                                        if (hardMode) {
                                                fontSize = 0;
                                                bonusTimer = 36;
                                        } else {
                                                bonusTimer = 39;
                                                fontSize = 1;
                                        }
                                        enterState(14);
                                        // The debug overlay replaces state 14 with state 47.
                                        if (debugOverlay) {
                                                enterState(47);
                                        }
                                        gameFinished = true;
                                        firstFrame = true;
                                        bonusCount = 99;
                                        dialogId = 11;
                                        level = 1;
                                        System.currentTimeMillis();
                                        break;
                                }
                        }
                } catch (Exception ex7) {
                }
                drawTimerBar(g);
                drawSplash(g);
                needsRedraw = true;
        }

        private void initGameState() {
                // Clearing levelData forces initTileTypes to draw new slot values.
                levelData = null;
                initTileTypes();
                panelTop = 100;
                panelHeight = 0;
                cursorX = 0;
                columns = 1;
                answerCount = 100;
                comboCounter = 0;
                bossPhase = 0;
                bestScore2 = 0;
                isLeftHeld = false;
                hasPower = false;
                targetSlot = -1;
                startFlag = true;
                progressBarWidth = 0;
                paused = false;
                isItemLocked = false;
                animPending = false;
                hintActive = false;
                hintUsed = false;
                isFailed = false;
                helpShown = false;
                // Allocated once and kept across games; only the first allocation fills every
                // entry with the same fixed value.
                if (levelCounts == null) {
                        levelCounts = new int[1360];
                        for (int i = 0; i < 1360; i++) {
                                levelCounts[i] = 2023824155;
                        }
                }
                // Also kept across games, starting as zeros.
                if (bonusValues == null) {
                        bonusValues = new int[2500];
                }
                resetGame2();
        }

        private void initTileTypes() {
                // Values are only regenerated after levelData was cleared, as initGameState does
                // for each new game. The board layout is rebuilt either way.
                if (levelData == null && levelData == null) {
                        levelData = new int[100];
                        for (int i = 0; i < slotStates.length; i++) {
                                // Slot boundaries are running sums of groupSizes. The first two
                                // groups draw from the high range, groups 2 to 4 from the mid
                                // range and every later slot from the low range.
                                if (i <= groupSizes[0] + groupSizes[1] - 1) {
                                        levelData[i] = pickValue(highTileMin, highTileMax);
                                } else if (i <= groupSizes[0] + groupSizes[1] + groupSizes[2] + groupSizes[3] + groupSizes[4] - 1) {
                                        levelData[i] = pickValue(midTileMin, midTileMax);
                                } else {
                                        levelData[i] = pickValue(lowTileMin, lowTileMax);
                                }
                        }
                }
                initBoardLayout();
        }

        /**
         * Builds a 3 by 5 board. gridA holds five slot indexes into levelData per row, and gridB
         * holds the matching tile index. It overwrites the levelData values of those slots, so
         * levelData must already be allocated.
         */
        private void initBoardLayout() {
                gridA = new int[3][5];
                gridB = new int[3][5];
                int currentRow = 0;
                int rowIdx = 0;
                int limit = 0;
                int groupIndex;
                int itemIndex2;
                int i3;
                // Each row draws its value from its own band of five: row 0 from 0 to 4, row 1
                // from 5 to 9, row 2 from 10 to 14.
                gridOrder[0] = pickValue(0, 4);
                gridOrder[1] = pickValue(5, 9);
                gridOrder[2] = pickValue(10, 14);
                for (rowIdx = 0; rowIdx < gridA.length; rowIdx++) {
                        currentRow = 0;
                        if (rowIdx == 0) {
                                gridA[rowIdx][0] = pickValue(row0Base, 14);
                        } else if (rowIdx == 1) {
                                gridA[rowIdx][0] = pickValue(row1Base, 56);
                        } else {
                                gridA[rowIdx][0] = pickValue(rowBase2, 85);
                        }
                        // find the group the first slot falls into and keep at least 5 slots before its end
                        groupIndex = 0;
                        while (groupIndex < groupSizes.length) {
                                limit = currentRow + groupSizes[groupIndex];
                                if (limit >= gridA[rowIdx][0]) {
                                        limit -= gridA[rowIdx][0];
                                        if (limit < 5) {
                                                // Example: the group ends at a running total of 20
                                                // and the start is 18, leaving 2, so the start drops
                                                // by 3 to 15 and the row covers 15 to 19. A start of
                                                // exactly 20 leaves 0 and also drops to 15.
                                                gridA[rowIdx][0] -= 5 - limit;
                                        }
                                        break;
                                }
                                currentRow = limit;
                                groupIndex++;
                        }
                        for (itemIndex2 = 1; itemIndex2 < gridA[rowIdx].length; itemIndex2++) {
                                // On a random draw above 5, column 3 jumps ahead by the group's
                                // size, landing at the same offset in the next group. Column 4
                                // then continues from that slot.
                                if (itemIndex2 == 3 && pickValue(0, 10) > 5) {
                                        gridA[rowIdx][itemIndex2] = gridA[rowIdx][0] + groupSizes[groupIndex];
                                } else {
                                        gridA[rowIdx][itemIndex2] = gridA[rowIdx][itemIndex2 - 1] + 1;
                                }
                        }
                        for (i3 = 0; i3 < gridA[rowIdx].length; i3++) {
                                // A row whose gridOrder matches lineGap or rowCodeB uses column 1
                                // of both maps for all five slots, and one matching introStep uses
                                // column 0. Any other row picks a column from 2 to 4 separately
                                // for each slot. The same [row][column] is read from tileIndexMap
                                // and tileValueMap so the two stay paired.
                                if (gridOrder[rowIdx] == lineGap) {
                                        gridB[rowIdx][i3] = tileIndexMap[rowIdx][1];
                                        levelData[gridA[rowIdx][i3]] = tileValueMap[rowIdx][1];
                                } else if (gridOrder[rowIdx] == introStep) {
                                        gridB[rowIdx][i3] = tileIndexMap[rowIdx][0];
                                        levelData[gridA[rowIdx][i3]] = tileValueMap[rowIdx][0];
                                } else if (gridOrder[rowIdx] == rowCodeB) {
                                        gridB[rowIdx][i3] = tileIndexMap[rowIdx][1];
                                        levelData[gridA[rowIdx][i3]] = tileValueMap[rowIdx][1];
                                } else {
                                        // itemIndex2 is reused here; the column loop above has
                                        // already finished with it.
                                        itemIndex2 = pickValue(2, 4);
                                        gridB[rowIdx][i3] = tileIndexMap[rowIdx][itemIndex2];
                                        levelData[gridA[rowIdx][i3]] = tileValueMap[rowIdx][itemIndex2];
                                }
                        }
                }
        }

        /**
         * Staged switch between screens. Step 2 drops game-screen assets and step 8 reloads menu
         * assets. Step 12 enters state 9 when b is true and state 46 otherwise. Steps 3 and 11
         * have no case and pass without changes.
         */
        public final void updateState(boolean b) {
                needsRedraw = true;
                try {
                        clearBackground(canvasGraphics);
                        switch (frameCounter++) {
                                default: {
                                        break;
                                }
                                case 1: {
                                        bonusCount = 10;
                                        break;
                                }
                                case 2: {
                                        bonusCount = 20;
                                        releaseScreenImages();
                                        break;
                                }
                                case 4: {
                                        bonusCount = 30;
                                        break;
                                }
                                case 5: {
                                        bonusCount = 40;
                                        break;
                                }
                                case 6: {
                                        bonusCount = 50;
                                        break;
                                }
                                case 7: {
                                        bonusCount = 60;
                                        break;
                                }
                                case 8: {
                                        bonusCount = 70;
                                        setMenuAssets(true);
                                        break;
                                }
                                case 9: {
                                        bonusCount = 80;
                                        break;
                                }
                                case 10: {
                                        bonusCount = 90;
                                        break;
                                }
                                case 12: {
                                        bonusCount = 99;
                                        if (b) {
                                                enterState(9);
                                                dialogId = 3;
                                                level = 1;
                                        } else {
                                                enterState(46);
                                                isItemOn = true;
                                                isItemSelected = true;
                                                isCenterOn = false;
                                        }
                                        break;
                                }
                        }
                } catch (Exception ex) {
                }
                drawTimerBar(canvasGraphics);
                drawSplash(canvasGraphics);
                needsRedraw = true;
        }

        /**
         * true reloads any missing menu font, menu banner and arrow image. false drops only the
         * menu font and arrow image.
         */
        public final void setMenuAssets(boolean flag) {
                try {
                        if (flag) {
                                if (menuFont == null) {
                                        loadLibrary("/s");
                                        menuFont = createSprite(2, 0, null);
                                        initAssets();
                                }
                                if (bannerSprite2 == null) {
                                        loadLibrary("/menu");
                                        bannerSprite2 = createSprite(0, 0, null);
                                        initAssets();
                                }
                                // Collecting and pausing before decoding the image gives freed
                                // sprite memory a chance to be reclaimed first.
                                System.gc();
                                Thread.sleep(200L);
                                if (arrowImage == null) {
                                        arrowImage = loadImage("/new.png");
                                }
                        } else {
                                if (menuFont != null) {
                                        menuFont = null;
                                }
                                if (arrowImage != null) {
                                        arrowImage = null;
                                }
                        }
                } catch (Exception ex) {
                }
        }

        /**
         * Drops game-screen sprites, bubble images and question texts so they can be collected.
         * paintHelpLoad recreates whichever are null. Answer arrays are kept.
         */
        public final void releaseScreenImages() {
                dialogFrame = null;
                backdropPanel = null;
                bannerSprite = null;
                backgroundSprite2 = null;
                barSprite = null;
                hintFont = null;
                if (arrowImage2 != null) {
                        arrowImage2 = null;
                }
                if (bubbleImageB != null) {
                        bubbleImageB = null;
                }
                if (bubbleImageC != null) {
                        bubbleImageC = null;
                }
                helpSprite = null;
                arrowSprite2 = null;
                easyQuestionText = null;
                labelsC = null;
                hardQuestionText = null;
                endPanel = null;
                animFrames2 = null;
        }
}
