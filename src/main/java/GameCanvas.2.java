import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas extends Canvas implements Runnable, PlayerListener {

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

    private static SpriteFont battlePanel;

    private static SpriteFont bannerSprite;

    private static SpriteFont infoFont;

    private static SpriteFont fontLabel;

    private static SpriteFont wrapFont;

    private static SpriteFont slashFont;

    private static SpriteFont bannerSprite2;

    private static SpriteFont hintFont;

    private static SpriteFont arrowSprite;

    private static SpriteFont arrowSprite2;

    private static SpriteFont barSprite;

    public static boolean isRunning;

    public Image bgImage = null;

    public static Image logoImage;

    public static Image titleImage;

    public Image arrowImage = null;

    private static int[] builtInLevels;

    private static final int[] lookupTable;

    private static final int[] secondaryTable;

    private static int auxCounter;

    private static int auxValue;

    private static int auxIndex;

    private static boolean[] optionFlags;

    public static String playerName;

    public static int[] priceList;

    public static int lineSpacing;

    public static boolean wasHidden;

    public static boolean pauseRequested;

    public static boolean animStopped;

    private static int bestScore;

    private static int animKeyB;

    public int actionCount = 0;

    public int offsetY = 0;

    public static boolean pendingStart;

    public static int actionCode;

    public static boolean isSelecting;

    public static boolean exitRequested;

    public static Graphics canvasGraphics;

    public static long lastTick;

    public static boolean isVibrating;

    public static int scrollSteps;

    public String[] menuItems;

    private static boolean introPlayed;

    public static int itemCount2;

    public static int[] menuOrder;

    public static int coinCount;

    public static int menuAnchorX;

    public static int menuAnchorY;

    public static boolean hasContinue;

    public static boolean isPaused;

    public static int arrowX;

    public static int arrowY;

    public String inputBuffer = "";

    public boolean codeEntry = false;

    public boolean debugEnabled = false;

    public boolean debugOverlay = false;

    public static int libraryCount;

    public static int[] libraryOffsets;

    public static byte[][] libraryData;

    public static InputStream libraryStream;

    private static int spareCounter;

    public int menuCursor = 0;

    public boolean hasSave = false;

    public boolean confirmed = false;

    public int charCount = 0;

    public int charPos = 0;

    public int dragStartX = 0;

    public int lastKey = -1;

    public static boolean firstFrame;

    public static int currentScreen;

    public static int pendingValue;

    public static Random random;

    public static int displayCounter;

    public static long lastFrameTime;

    public static int cancelCount;

    private static int animTarget;

    private static boolean actionPending;

    private static int bonusTimer;

    private static boolean holdFlag;

    private static boolean repeatFlag;

    private static int scrollOffset;

    private static boolean skipFlag;

    private static boolean toggleFlag;

    private static int selectionIndex;

    private static int animFrame;

    private static boolean updateFlag;

    private static boolean waitFlag;

    private static boolean extraFlag;

    private static boolean quietFlag;

    private static int speedLevel;

    private static int transitionStep;

    private static int keyRepeat;

    private static int listOffset;

    private static boolean gameStarted;

    private static int levelTimer;

    private static int bonusCount;

    private static int[] bestScores;

    private static int frameIndex;

    private static boolean fontsPending;

    private static boolean entered;

    private static boolean refreshConfirmed;

    private static boolean dialogDone;

    private static boolean clearPending;

    private int difficulty = 1;

    private static boolean refreshPending;

    private static boolean refreshVisible;

    private static String typedCode;

    private static boolean adShown;

    private static int keyHoldState;

    private static long animStartTime;

    private static boolean animDone;

    public final void showNotify() {
        // Does nothing unless wasHidden is set, so a repeated showNotify without a new hide
        // changes nothing.
        if (!wasHidden) {
            return;
        }
        currentScreen = -1;
        pauseRequested = true;
        wasHidden = false;
        isSelecting = false;
        needsRedraw = true;
        resetInput();
        resetGrid();
        // In these states the timer restarts, so the time spent hidden is not counted.
        if (screenState == 3 || screenState == 4 || screenState == 30 || screenState == 14) {
            startTime = System.currentTimeMillis();
        }
        if (screenState == 10) {
            menuCursor = 0;
        }
        // Makes the next drawBackground pause the game if the current state allows it.
        animStopped = true;
    }

    public final void run() {
        int counter = 0;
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
                processPendingState();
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
        // spent paused is not counted.
        if (pendingStart && animStopped && screenState == 48) {
            screenState = savedScreenState;
            phase = savedSubState;
            pendingStart = false;
            needsRedraw = true;
            long currentTimeMillis = System.currentTimeMillis();
            lastTick = currentTimeMillis;
            animStartTime = currentTimeMillis;
            lastFrameTime = currentTimeMillis;
            startTime = currentTimeMillis;
        }
        canvasGraphics = graphics;
        startRound();
        if (needsRedraw) {
            needsRedraw = false;
            drawBackground(graphics);
        }
        // While in state 48 these flags are kept and become dialogs only after resuming. When
        // several are set, the later checks overwrite dialogId, so isLoaded wins.
        if (screenState != 48) {
            if (paused) {
                paused = false;
                dialogId = 1;
                level = -1;
            }
            if (isDirty) {
                isDirty = false;
                dialogId = 3;
                level = 1;
            }
            if (isLoaded) {
                isLoaded = false;
                dialogId = 2;
                level = -1;
            }
        }
        // In states 8, 9 and 52 this runs for three paints (scrollSteps 1, 2, 3), moving offsetY
        // down 30 in total, then raises dialog 3. In any other state it is dropped at once.
        if (isVibrating) {
            if (screenState != 8 && screenState != 9 && screenState != 52) {
                scrollSteps = 0;
                isVibrating = false;
            } else {
                offsetY += 10;
                if (++scrollSteps > 2) {
                    dialogId = 3;
                    level = 1;
                    scrollSteps = 0;
                    isVibrating = false;
                }
            }
        }
        currentScreen = -1;
    }

    public final void startRound() {
        switch (screenState) {
            // Only state 14 checks for an idle timeout, once per paint.
            case 14:
                checkIdleTimeout();
                break;
            default:
                break;
        }
    }

    public final void drawBackground(Graphics graphics) {
        try {
            System.out.println("cGameState: " + screenState);
            // Each case draws one screen. Cases that set needsRedraw again repaint every frame;
            // the rest draw once until something sets it.
            switch (screenState) {
                case 0:
                    drawTitle(graphics);
                    break;
                case 1:
                    drawFooter(graphics);
                    break;
                case 2:
                    drawLogo(graphics);
                    break;
                case 3:
                    drawHelp(graphics);
                    break;
                case 4:
                    drawAbout(graphics);
                    break;
                case 6:
                    drawHint(graphics);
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
                    drawMainMenu();
                    break;
                case 13:
                    paintHelpLoad(graphics);
                    break;
                case 14:
                    paintScene();
                    applyLayout();
                    break;
                case 19:
                    clearScreen2();
                    applyLayout();
                    break;
                case 21:
                    showSummary();
                    applyLayout();
                    tick();
                    break;
                case 23:
                    updateScreen();
                    applyLayout();
                    tick();
                    break;
                case 24:
                    updateFrame();
                    applyLayout();
                    tick();
                    break;
                case 27:
                    updateMenu();
                    applyLayout();
                    tick();
                    break;
                case 31:
                    drawOptionMenu();
                    applyLayout();
                    tick();
                    break;
                case 32:
                    showRoundResult();
                    applyLayout();
                    tick();
                    break;
                case 33:
                    drawScore();
                    applyLayout();
                    tick();
                    break;
                case 37:
                    drawNameInput();
                    tick();
                    break;
                case 38:
                    drawGame();
                    applyLayout();
                    tick();
                    break;
                case 41:
                    drawSlotGrid();
                    applyLayout();
                    tick();
                    break;
                case 42:
                    finishRound();
                    break;
                case 43:
                    drawDialog();
                    break;
                case 44:
                    if (gameStarted) {
                        clearScreen();
                    }
                    drawErrorScreen();
                    break;
                case 45:
                    updateLoading();
                    break;
                case 46:
                    resetCoins();
                    break;
                case 47:
                    updatePreview();
                    applyLayout();
                    tick();
                    break;
                case 48:
                    processBonus();
                    break;
                case 49:
                    drawWaitScreen(true);
                    break;
                case 50:
                    drawWaitScreen(false);
                    break;
                case 52:
                    if (InputHandler.backRequested) {
                        dialogId = 3;
                        level = 1;
                        InputHandler.backRequested = false;
                    }
                    boolean finished = InputHandler.update();
                    InputHandler.draw(canvasGraphics);
                    if (InputHandler.musicResetRequested) {
                        resetMusic();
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
            int[] pixels;
            (pixels = new int[1])[0] = 1;
            Object marker = null;

        } catch (Exception ex) {
            System.out.println("--Err --- " + ex);
            ex.printStackTrace();
            graphics.setColor(0);
            graphics.fillRect(0, 0, 240, 60);
            graphics.setColor(0xff0000);
            graphics.drawString("GS: " + screenState, 5, 1, 0x14);
            graphics.drawString("SGS: " + phase, 5, 16, 0x14);
            graphics.drawString("Err - " + ex, 5, 31, 0x14);
        }
        // A pause happens only when a paint finds animStopped set, as showNotify leaves it. Only
        // the states accepted by canAdvance are paused.
        if (animStopped) {
            if (canAdvance()) {
                // The running state and phase are saved here. paint restores them once
                // pendingStart and animStopped are both set while in state 48.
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
                        canvasGraphics.drawRGB(pixels, 0, 50, i * 50, j * 50, 50, 50, true);
                    }

                }
                if (animKeyB != -1) {
                    phase = animKeyB;
                } else {
                    phase = 0;
                }
                needsRedraw = true;
                if (getCurrentPlayerIndex() != -1) {
                    bestScore = getCurrentPlayerIndex();
                    resetMusic();
                } else {
                    bestScore = actionCode;
                    actionCode = -1;
                }
                // animStopped must be cleared before this nested call. Otherwise the nested
                // drawBackground would enter this branch again and save state 48 as the state to
                // return to.
                animStopped = false;
                drawBackground(graphics);
            } else if (bestScore != -1) {
                actionCount++;
                if (bestScore != 1 && bestScore != 2) {
                    dialogId = bestScore;
                    level = 1;
                } else {
                    dialogId = bestScore;
                    level = -1;
                }
                bestScore = -1;
                if (getCurrentPlayerIndex() == -1 && (screenState == 8 || screenState == 9 || screenState == 52)) {
                    isVibrating = true;
                }
            }
        }
        // Cleared on every pass, so one hide is handled at most once.
        animStopped = false;
    }

    /**
     * True for the in-game states that may be paused and overlaid. Title, menu and loading screens
     * are never paused this way.
     */
    private static boolean canAdvance() {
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
        cancelCount = 0;
        currentScreen = -1;
        keyHoldState = -1;
        animDone = false;
        phase = 0;
        startTime = System.currentTimeMillis();
        fontsPending = true;
        frameIndex = 0;
        needsRedraw = true;
        entered = true;
        clearPending = true;
        actionPending = false;
        animTarget = -1;
        dialogDone = true;
        gameStarted = true;
    }

    public final void drawTitle(Graphics graphics) {
        clearBackground(graphics);
        graphics.setClip(0, 0, 240, 320);
        // Plays the title animation until it reports done, then draws its last frame once and
        // moves to state 1.
        if (!animDone) {
            playSpriteAnimation(graphics, backgroundSprite, 0, screenState, 120, 160, 0, 0, 0, false);
            return;
        }
        backgroundSprite.drawFrame(graphics, 8, 120, 160, 0, 0, 0);
        enterState(1);
        // menuItems holds the wrapped text of the text screens. Clearing it makes the next text
        // screen wrap its own string.
        menuItems = null;
        frameCounter = 0;
        needsRedraw = true;
    }

    private void clearBackground(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
    }

    public final void drawLogo(Graphics graphics) {
        clearBackground(graphics);
        graphics.drawImage(bgImage, 120, 160, 3);
    }

    public final void drawHelp(Graphics graphics) {
        clearBackground(graphics);
        graphics.setClip(0, 0, 240, 320);
        // Drops the background sprite's frame images while text is shown.
        backgroundSprite.frameImages = (Image[][]) null;
        // The wrapped text is cached in menuItems. It must be set to null before another text
        // screen is entered, or the old text is shown.
        if (menuItems == null) {
            menuItems = infoFont.wrapText(getString(11), 240);
        }
        infoFont.setPalette(1);
        drawCenteredLines(menuItems, 6, lineSpacing, infoFont, false);
        infoFont.setPalette(0);
    }

    public final void drawAbout(Graphics graphics) {
        clearBackground(graphics);
        graphics.setClip(0, 0, 240, 320);
        if (menuItems == null) {
            menuItems = infoFont.wrapText(getString(12), 240);
        }
        infoFont.setPalette(1);
        drawCenteredLines(menuItems, 6, lineSpacing, infoFont, false);
        infoFont.setPalette(0);
    }

    public final void drawHint(Graphics graphics) {
        clearBackground(graphics);
        drawLives(graphics, 114);
    }

    public final void drawLives(Graphics graphics, int index) {
        drawCenteredLines(fontLabel.wrapText(getString(index), 240), 6, lineSpacing, fontLabel, false);
        graphics.setClip(0, 0, 240, 320);
        drawFrame(134, 133);
    }

    public final void drawStartScreen(Graphics graphics) {
        switch (phase) {
            case 0:
                menuFont.drawFrame(graphics, 20, 120, 160, 0, 0, 0);
                break;
            case 1:
                if (introPlayed) {
                    if (!animDone) {
                        playSpriteAnimation(graphics, menuFont, 0, screenState, 120, 160, 0, 0, 0, false);
                    } else {
                        introPlayed = false;
                        menuFont.drawFrame(graphics, 25, 120, 160, 0, 0, 0);
                    }
                } else {
                    playSpriteAnimation(graphics, menuFont, 1, screenState, 120, 160, 0, 0, 0, true);
                }
                // Blink the prompt: shown for 5 frames, hidden for the next 5
                if (frameCounter++ < 5) {
                    drawBlinkPrompt();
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

    public final void initLevelMenu() {
        hasContinue = true;
        // There are 6 base items, one more when InputHandler.available and one fewer without a
        // continue. For example, with both present the 7 ids are 2, 3, 5, 4, 6, 7, 8.
        itemCount2 = InputHandler.available ? 7 : 6;
        loadSlots();
        typedCode = "";
        if (priceList == null) {
            priceList = new int[10];
        }
        // A first price of -1 removes the continue item (id 6).
        if (priceList[0] == -1) {
            hasContinue = false;
            itemCount2--;
        }
        menuOrder = new int[itemCount2];
        int index = 0;
        menuOrder[index++] = 2;
        menuOrder[index++] = 3;
        if (InputHandler.available) {
            menuOrder[index++] = 5;
        }
        menuOrder[index++] = 4;
        if (hasContinue) {
            menuOrder[index++] = 6;
        }
        menuOrder[index++] = 7;
        // The last item is written without increment, so index must equal itemCount2 - 1 here. Any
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
            menuFont.drawFrame(graphics, 25, 120, 160, 0, 0, 0);
            bannerSprite2.drawFrame(graphics, 0, 120, 160, 0, 0, 3);
            int i = 0;
            int length = menuOrder.length;
            for (int row = 0; row < length; row++) {
                String label = getString(menuOrder[row]);
                if (menuOrder[row] == 4) {
                    label = label + " " + (isRunning ? getString(9) : getString(10));
                }
                int width = fontLabel.stringWidth(label);
                int x = 120 - (width >> 1);
                int pad = 0;
                int y;
                // Rows are 18 px apart around y 160. With 7 rows, row 0 is at 160 - 3*18 - 5 = 101
                // and row 3 at 155. With 6 rows, row 0 is at 160 - 54 + 4 = 110.
                if (length % 2 == 1) {
                    y = 160 - ((length >> 1) - row) * 18 - 5;
                } else {
                    y = 160 - ((length >> 1) - row) * 18 + 4;
                }
                // coinCount is the selected row, which gets a marker frame on each side of its
                // label.
                if (coinCount == row) {
                    if (menuOrder[row] == 5) {
                        width -= 8;
                    }
                    bannerSprite2.drawFrame(graphics, 5, 120 - (width >> 1), y + 5, 0, 0, 10);
                    bannerSprite2.drawFrame(graphics, 6, 120 + (width >> 1), y + 5, 0, 0, 6);
                }
                if (menuOrder[row] != 5) {
                    fontLabel.setPalette(0);
                } else {
                    arrowX = -1;
                    fontLabel.setPalette(1);
                    // The arrow sits left of item 5 only while an arrow image exists and adShown
                    // is false. It moves 24 px further left on the selected row to clear the
                    // marker.
                    if (arrowImage != null && !adShown) {
                        arrowX = 120 - (width >> 1) - arrowImage.getWidth() - 3;
                        arrowY = y;
                        if (coinCount == row) {
                            arrowX -= 24;
                        }
                    }
                }
                fontLabel.drawString(graphics, label, x, y);
            }
            drawFrame(131, 132);
            firstFrame = false;
            needsRedraw = true;
            return;
        }
        // Redraws the background only inside the arrow's rectangle, then blinks it: shown for
        // counts 0 to 3, hidden for 4 to 8.
        if (arrowX != -1) {
            graphics.setClip(arrowX, arrowY, arrowImage.getWidth(), arrowImage.getHeight());
            menuFont.drawFrame(graphics, 25, 120, 160, 0, 0, 0);
            bannerSprite2.drawFrame(graphics, 0, 120, 160, 0, 0, 3);
            if (frameCounter++ < 4) {
                graphics.drawImage(arrowImage, arrowX, arrowY, 20);
            } else if (frameCounter > 8) {
                frameCounter = 0;
            }
            graphics.setClip(0, 0, 240, 320);
        }
    }

    public final void advance() {
        needsRedraw = true;
        // currentScreen holds the last key code here. Codes 3 and 13 move up and 9 and 14 move
        // down, both wrapping; 6, 17 and 19 select.
        switch (currentScreen) {
            case 3:
            case 13:
                coinCount = coinCount == 0 ? itemCount2 - 1 : coinCount - 1;
                needsRedraw = true;
                firstFrame = true;
                break;
            case 6:
            case 17:
            case 19:
                restoreFrame();
                firstFrame = true;
                codeEntry = false;
                inputBuffer = "";
                break;
            case 9:
            case 14:
                coinCount = coinCount == itemCount2 - 1 ? 0 : coinCount + 1;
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
        if (currentScreen >= 1 && currentScreen <= 10 && codeEntry && inputBuffer.length() < 4 && !debugEnabled) {
            inputBuffer += (currentScreen - 1);
            System.out.println("Str  :" + inputBuffer);
            if (inputBuffer.equals("1436")) {
                debugEnabled = true;
                System.out.println("Enabled");
            }
            if (inputBuffer.equals("1437")) {
                debugOverlay = !debugOverlay;
                System.out.println("Enabled 1437");
            }
        }
    }

    public final void restoreFrame() {
        // Dispatches on the id of the selected item, using the ids built in initLevelMenu.
        switch (menuOrder[coinCount]) {
            case 2:
                enterState(10);
                // playerName must not be null here. hasSave is true when a name is stored or can
                // be loaded.
                if (playerName.length() > 0) {
                    hasSave = true;
                } else {
                    loadPlayerName();
                    if (playerName.length() > 0) {
                        hasSave = true;
                    } else {
                        hasSave = false;
                    }
                }
                menuCursor = 0;
                frameCounter = 0;
                firstFrame = true;
                charCount = 0;
                charPos = 0;
                dragStartX = 0;
                lastKey = -1;
                confirmed = false;
                needsRedraw = true;
                dialogId = 14;
                level = 1;
                return;
            case 3:
                enterState(43);
                dialogId = 14;
                level = 1;
                return;
            case 4:
                // Toggles the setting labelled by strings 9 and 10. Turning it on shows dialog 9;
                // turning it off calls resetMusic.
                isRunning = !isRunning;
                if (isRunning) {
                    dialogId = 9;
                    level = 1;
                } else {
                    resetMusic();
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
                dialogId = 14;
                level = 1;
                return;
            case 6:
                enterState(46);
                refreshPending = true;
                refreshVisible = true;
                refreshConfirmed = false;
                isPaused = true;
                dialogId = 14;
                level = 1;
                return;
            case 7:
                menuItems = null;
                clearSlots();
                // The score table is allocated once and reused by later games.
                if (bestScores == null) {
                    bestScores = new int[100];
                }
                builtInLevels = null;
                initSpeeds();
                difficulty = 1;
                levelTimer = 0;
                enterState(45);
                dialogId = 14;
                level = 1;
                return;
            case 8:
                enterState(42);
                dialogId = 14;
                level = 1;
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
            libraryStream = "".getClass().getResourceAsStream(path);
            // The count and each offset are little-endian, low byte first.
            libraryCount = libraryStream.read() & 0xff;
            libraryCount += (libraryStream.read() & 0xff) << 8;
            libraryOffsets = new int[libraryCount];
            for (int i = 0; i < libraryCount; i++) {
                libraryOffsets[i] = libraryStream.read() & 0xff;
                libraryOffsets[i] += (libraryStream.read() & 0xff) << 8;
                libraryOffsets[i] += (libraryStream.read() & 0xff) << 16;
                libraryOffsets[i] += (libraryStream.read() & 0xff) << 24;
            }
            libraryData = new byte[libraryCount][];
            // Entry i spans offsets[i] to offsets[i+1], so the last offset only marks the end and
            // count - 1 entries are read. Entries of size 0 stay null. Reads are sequential, so
            // entries must follow the table in offset order without gaps.
            for (int i = 0; i < libraryCount - 1; i++) {
                int size;
                if ((size = libraryOffsets[i + 1] - libraryOffsets[i]) > 0) {
                    libraryData[i] = new byte[size];
                    libraryStream.read(libraryData[i]);
                }
            }
            libraryStream.close();
            libraryStream = null;
            return;
        } catch (Exception ex) {
            // On failure the message is built but not used. The fields keep whatever was set
            // before the error.
            new StringBuffer().append(ex.getMessage()).append(" Library ").append(path).append(" Can not be loaded.").toString();
            return;
        }
    }

    public static final void initAssets() {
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
        int i = 0;
        int j = 0;
        try {
            InputStream resourceAsStream = path.getClass().getResourceAsStream(path);
            byte[] header = new byte[2];
            resourceAsStream.read(header);
            int count;
            strings = new String[count = readShort(header)];
            for (int k = 0; k < count; k++) {
                byte[] lenBytes = new byte[2];
                resourceAsStream.read(lenBytes);
                int length;
                byte[] data = new byte[length = readShortAt(lenBytes, 0)];
                resourceAsStream.read(data);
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
}
