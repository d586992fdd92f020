import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas extends Canvas implements Runnable, PlayerListener {

    public static long startTime = 0L;
    public static int screenState;
    public static int phase;
    public static int gameMode;
    public static int soundId;
    public static int soundLoops;
    public static boolean needsRedraw;
    private static SpriteFont backgroundSprite;
    private static SpriteFont wrapFont;
    private static SpriteFont infoFont;
    private static SpriteFont fontText;
    private static SpriteFont fontLabel;
    private static SpriteFont bannerSprite;
    private static SpriteFont bannerSprite2;
    private static SpriteFont bottomBar;
    private static SpriteFont arrowSprite;
    private static SpriteFont endPanel;
    public static Image logoImage;
    private Image buttonImage = null;
    private static int[] slotStates;
    private static int[] levelData;
    private static final int[] groupSizes;
    private static final int[] animFrames;
    private static final int[] offsets;
    private static int frameCount;
    public static int[][] buttonPositions;

    /**
     * Read this together with tileIndexMap: the same row and column give a tile's value and its
     * sprite frame.
     */
    private final int[][] tileValueMap = {
            {78, 71, 76, 79, 70},
            {59, 52, 49, 50, 56},
            {25, 41, 40, 29, 34},
    };

    private final int[][] tileIndexMap = {
            {163, 165, 157, 159, 161},
            {153, 155, 147, 149, 151},
            {137, 139, 141, 143, 145},
    };

    private static int roundNumber;
    private static int answerCount;
    private static boolean[] pressedFlags;
    private static boolean isPaused;
    public static int lineSpacing;
    public static Graphics g;
    public static long roundElapsed;
    public static boolean answerShown;
    public String[] menuItems;
    private static boolean introShown;
    public static String[] stringTable;
    private static int resultPage;
    public int selectedItem = -1;
    public static boolean firstFrame;
    public static int currentScreen;
    public static int menuIndex;
    public static int textLineCount;
    public static int textScroll;
    private static int bonusScore;
    public static int scoreValue;
    public static long textStartTime;
    public static int levelIndex;
    public static boolean hasSave2;
    public int pageIndex = 0;
    private static int sceneIndex;
    private static int animPhase;
    public static boolean perfectRound;
    private static boolean roundPaused;
    public static boolean roundActive;
    public static long frameDelay;
    public static int eventCounter;
    private static boolean keyHeld;
    private static boolean keyReleased;
    private static boolean resultShown;
    private static boolean answerLocked;
    private static boolean isGenerated;
    private static int questionCount;
    private static int fadeLevel;
    private static int activeSide;
    private static int selectedOption;
    private static boolean gameOver;
    private static int scrollY;
    private static int scrollStep;
    private static boolean answerSelected;
    private static boolean roundPrepared;
    private static int creditStep;
    private int currentSlot = 0;
    private static int[][] gridA;
    private static int[][] gridB;
    private static boolean slotsRevealed;
    private static boolean isCenterOn;
    private static int bannerPhase;
    private static int comboCount2;
    private static int bonus;
    private static int dialogTimer;
    private static int gridStride;
    private static int coins;
    private static boolean isTargetLocked;
    private static int spotTick;
    private static int scoreTimer;
    private static int spotOffset;
    private static int spotSway;
    private static boolean gameStarted;
    private static int levelTimer;
    private static String[] menuNames;
    private static String[] menuHints;
    private static String separator;
    private static int viewOffset;
    private static int creditLineCount;
    private static int comboCount;
    private static int bonusCount;
    private static boolean isScrollLocked;
    public static String keyword;
    private static int[] answerRecords;
    private static int mapIndex;
    public static int[] roundStartLines;
    public static int remainingCount;
    public static int savedSubState;
    public static boolean gameFinished;
    public static int fontSize;
    private static boolean entered;
    private static boolean wonRound;
    private static boolean dialogDone;
    public static int skipCount;
    private static int boxX;
    private static int boxY;
    private static int boxWidth;
    private static int boxHeight;
    public String[] clipNames;
    private static int clipIndex;
    private int maxItems = 10;
    private int difficulty = 1;
    private int itemGap = 1;
    private int itemPrice;

    // Swings the two banners apart and together while lowering them step by step
    private void slideBanner() {
        // Arming resets the pair to 100 and 140 and the drop to 59, then starts in phase 1.
        // gridStride always mirrors bonus.
        if (isTargetLocked) {
            comboCount2 = 100;
            bonus = 59;
            dialogTimer = 140;
            gridStride = 59;
            scoreTimer = 1;
            isTargetLocked = false;
        } else
            switch (scoreTimer) {
                case 1: // '\001'
                    spotTick = 0;
                    // Both edges move by spotOffset in opposite directions, so comboCount2 +
                    // dialogTimer stays at the 240 they start with. This phase runs until the left
                    // edge would come within 26 of zero.
                    if (comboCount2 - spotOffset > 26) {
                        comboCount2 -= spotOffset;
                        dialogTimer += spotOffset;
                        // The drop stops once bonus is within 20 of 209. From then on coins is
                        // held at -1 while the sideways swing carries on.
                        if (bonus + 20 < 209) {
                            bonus += spotSway;
                            gridStride = bonus;
                        } else {
                            coins = -1;
                        }
                    } else {
                        scoreTimer = 2;
                    }
                    break;

                case 2: // '\002'
                    spotTick = 0;
                    // This phase mirrors phase 1. It widens until the left edge would pass 214,
                    // then swings back.
                    if (comboCount2 + spotOffset < 214) {
                        comboCount2 += spotOffset;
                        dialogTimer -= spotOffset;
                        if (bonus + 20 < 209) {
                            bonus += spotSway;
                            gridStride = bonus;
                        } else {
                            coins = -1;
                        }
                    } else {
                        scoreTimer = 1;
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
    private void drawRow(int animFrame, int slotIndex, int idx, int whichBtn) {
        int result = 0;
        result = getIconOffset(animFrame);
        int a = whichBtn % 3;
        // animFrames values 1 to 5 select frames 10 down to 6.
        arrowSprite.paintFrame(g, 10 - animFrames[animFrame] + 1, computeSlot(slotIndex + 1, animFrame), offsets[slotIndex], 0, 0, 0);
        // whichBtn % 3 picks one of the three frames in the icon group from getIconOffset.
        arrowSprite.paintFrame(g, result + a, computeSlot(slotIndex + 1, animFrame), offsets[slotIndex], 0, 0, 0);
        arrowSprite.paintFrame(g, gridB[currentSlot][idx] + fadeLevel, computeSlot(slotIndex + 1, animFrame), offsets[slotIndex], 0, 0, 0);
        if (fadeLevel == 0)
            fadeLevel = 1;
        else
            fadeLevel = 0;
    }

    /**
     * Icon groups are three frames wide: animFrames values 1 to 5 map to 167, 170, 173, 176 and
     * 179. Any other value falls back to 167.
     */
    private int getIconOffset(int animFrame) {
        int result = 0;
        int a = 167;
        result = a;
        switch (animFrames[animFrame]) {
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

    private void startGame() {
        if (currentScreen == 6 || currentScreen == 17 || currentScreen == 19) {
            fontSize = 1;
            coins = -1;
            enterState(14);
            savedSubState = 40;
            gameFinished = true;
            firstFrame = true;
            clearSlots();
            soundId = 1;
            soundLoops = -1;
        }
    }

    /**
     * Paints only when gameStarted is set, then clears it, so one request gives one paint.
     */
    public final void drawDialog() {
        if (gameStarted) {
            clearScreen();
            drawTextLine(g, getString(14), 0, 15, 240, 11, 11, fontLabel);
            // Anchor 3 is HCENTER | VCENTER, so the image is centred on x 120.
            g.drawImage(buttonImage, 120, 37, 3);
            g.drawImage(buttonImage, 120, 298, 3);
            drawNumberPad();
            drawSoftKey(1, 13, fontText, 7);
            gameStarted = false;
        }
    }

    private void enterCreditsState() {
        switch (currentScreen) {
            case 18: // '\022'
                enterState(9);
                difficulty = 1;
                levelTimer = 0;
                itemGap = 0;
                break;

            case 19: // '\023'
                difficulty = 1;
                levelTimer = 0;
                itemGap = 0;
                enterState(44);
                difficulty = 1;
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
        g.setColor(0xffffff);
        infoFont.setPalette(1);
        for (int i = 0; i < buttonPositions.length; i++) {
            g.drawRect(buttonPositions[i][0], buttonPositions[i][1], 21, 21);
            switch (i) {
                case 0: // '\0'
                    fontLabel.drawString(g, "2", buttonPositions[i][0] + 5 + 1, buttonPositions[i][1] + 5);
                    digitLabel = stringTable[121];
                    break;

                case 1: // '\001'
                    fontLabel.drawString(g, "4", buttonPositions[i][0] + 5 + 1, buttonPositions[i][1] + 5);
                    digitLabel = stringTable[122];
                    break;

                case 2: // '\002'
                    fontLabel.drawString(g, "8", buttonPositions[i][0] + 5 + 1, buttonPositions[i][1] + 5);
                    // The caption table order differs from the button order: button 2 uses entry
                    // 124 and button 3 uses entry 123.
                    digitLabel = stringTable[124];
                    break;

                case 3: // '\003'
                    fontLabel.drawString(g, "6", buttonPositions[i][0] + 5 + 1, buttonPositions[i][1] + 5);
                    digitLabel = stringTable[123];
                    break;

                case 4: // '\004'
                    fontLabel.drawString(g, "5", buttonPositions[i][0] + 5 + 1, buttonPositions[i][1] + 5);
                    digitLabel = stringTable[125];
                    break;

                default:
                    break;
            }
            // The caption is centred on the 21-pixel box (x + 10, plus 2) and drawn 3 pixels below
            // it.
            infoFont.drawString(g, digitLabel, buttonPositions[i][0] + 10 - (infoFont.stringWidth(digitLabel) >> 1) + 2, buttonPositions[i][1] + 21 + 3);
        }

        infoFont.setPalette(0);
    }

    /**
     * This follows the same one-shot rule as drawDialog: the page is redrawn only after
     * gameStarted is set, as handleNavigation does on a page change.
     */
    public final void drawHelpScreen() {
        if (gameStarted) {
            drawTextBox(0, 0, 240, 320);
            drawSoftKey(1, 14, fontText, 7);
            gameStarted = false;
        }
    }

    public final void drawTextBox(int x, int y, int width, int height) {
        int titleWidth = fontLabel.stringWidth(getString(13));
        // The shift binds looser than the subtraction, so this is (width - titleWidth) / 2, which
        // centres the title.
        fontLabel.drawString(g, getString(13), x + (width - titleWidth >> 1), y + height / 15);
        String[] lines = fontText.wrapText(new StringBuffer().append(getString(16)).append(getString(17)).append(getString(18))
                .toString(),
                width * 8 / 9);
        // This is the number of lines per page. Example: height 320 and lineSpacing 3 give (284 -
        // 44) / 8 = 30 lines.
        maxItems = ((height * 8 / 9) - 44) / (5 + lineSpacing);
        // itemGap becomes the page count, rounded up: 65 lines at 30 per page give 3 pages.
        itemGap = lines.length / maxItems;
        if (lines.length % maxItems != 0)
            itemGap++;
        // difficulty is the 1-based page number, so page 2 starts at line maxItems.
        levelTimer = (maxItems * (difficulty - 1));
        if (itemGap == 1) {
            drawCenteredLines(lines, 5, lineSpacing, fontText, false);
        } else {
            // The arrows beside the title are drawn only when there is more than one page.
            bannerSprite2.paintFrame(g, 3, x + (width - titleWidth >> 1) - 5, y + height / 15, 1, 0, 0);
            bannerSprite2.paintFrame(g, 3, x + (width - titleWidth >> 1) + titleWidth + 5, y + height / 15, 0, 0, 0);
            for (int j = 0; j < maxItems; j++)
                if (levelTimer + j < lines.length)
                    drawTextLine(g, lines[levelTimer + j], x, y + height / 9 - 1 + 11 + (lineSpacing + 5) * j, width, 5, 5, fontText);

        }
    }

    /**
     * Pages wrap: going back from page 1 reaches the last page, and going forward from the last
     * page reaches page 1.
     */
    private void handleNavigation() {
        switch (currentScreen) {
            case 5: // '\005'
            case 15: // '\017'
                if (difficulty != 1)
                    difficulty--;
                else
                    difficulty = itemGap;
                gameStarted = true;
                needsRedraw = true;
                break;

            case 7: // '\007'
            case 16: // '\020'
                if (difficulty != itemGap)
                    difficulty++;
                else
                    difficulty = 1;
                gameStarted = true;
                needsRedraw = true;
                break;

            case 18: // '\022'
                enterState(9);
                difficulty = 1;
                levelTimer = 0;
                itemGap = 0;
                break;

            case 19: // '\023'
                difficulty = 1;
                levelTimer = 0;
                itemGap = 0;
                enterState(43);
                difficulty = 1;
                levelTimer = 0;
                break;

            default:
                break;
        }
        needsRedraw = true;
        // Clearing currentScreen makes each key act only once.
        currentScreen = -1;
    }

    /**
     * Phase 0 paints the intro text once, unless isScrollLocked forces a repaint. Later phases
     * scroll the credit block up by 2 pixels per call.
     */
    public final void updateLoading() {
        switch (phase) {
            case 0: // '\0'
                if (menuItems != null && !isScrollLocked) {
                    break;
                }
                try {
                    clearScreen();
                    keyword = ((MIDlet) Gloft1Vs100.midlet).getAppProperty("MIDlet-Version");
                    menuItems = fontText.wrapText(getString(19), 240);

                    drawCenteredLines(menuItems, 6, lineSpacing, fontText, false);
                    drawSoftKey(129, 131, fontText, 7);
                    drawSoftKey(131, 128, fontText, 7);

                    isScrollLocked = false;
                } catch (Exception exception) {
                    System.out.println(new StringBuffer().append("--Err 2--- ").append(exception).toString());
                }
                break;

            default:
                if (isScrollLocked) {
                    redrawScene();
                    for (int i = 0; i < slotStates.length; i++) {
                        drawIdleSlot(getSlotX(i), i);
                    }

                    isScrollLocked = false;
                }
                // This is true once the block has scrolled past its last line. Example: starting
                // at 300 with 5 lines and lineSpacing 3, viewOffset must drop below 265 - 56 =
                // 209, about 46 calls.
                if (265 - viewOffset > (menuHints.length - 1) * (11 + lineSpacing)) {
                    // The last block returns to state 9 and clears the credit state, so the next
                    // visit rebuilds it.
                    if (mapIndex >= menuNames.length - 1) {
                        levelTimer = 0;
                        enterState(9);
                        menuNames = null;
                        menuHints = null;
                        creditLineCount = 0;
                        mapIndex = 0;
                        return;
                    }
                    nextCredits();
                }

                g.setColor(0);
                g.fillRect(0, 220, 240, 100);
                g.drawImage(buttonImage, 120, 220, 3);

                fontText.setPalette(1);
                fontText.drawStringInBox(g, separator, 0, 226, 240, 75, 11, 17);
                fontText.setPalette(0);
                g.drawImage(buttonImage, 120, 237 + lineSpacing, 3);
                // The clip keeps the scrolling lines inside the window from y 245 to 300.
                g.setClip(0, 220 + 25, 240, 75 - 20);
                viewOffset -= 2;

                drawLinesAt(menuHints, 0, viewOffset, 240, 75, 11, lineSpacing, fontText, false);

                g.setClip(0, 0, 240, 320);
                g.drawImage(buttonImage, 120, 300, 3);
                drawSoftKey(129, 131, fontText, 7);
                if (mapIndex < menuNames.length - 1) {
                    drawSoftKey(131, 128, fontText, 7);
                }
                try {
                    // fadeLevel flips every frame, which makes marked slots blink.
                    fadeLevel = fadeLevel == 0 ? 1 : 0;
                    for (int i = 0; i < slotStates.length; i++) {
                        int x = getSlotX(i);
                        if (slotStates[i] == 4) {
                            drawCursorAt(x, i);
                        } else {
                            drawIdleSlot(x, i);
                        }
                    }
                    isCenterOn = false;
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
        switch (currentScreen) {
            case 18: // '\022'
                levelTimer = 0;
                enterState(9);
                menuNames = null;
                menuHints = null;
                creditLineCount = 0;
                mapIndex = 0;
                return;

            case 19: // '\023'
                if (phase == 0) {
                    startCredits();
                    comboCount = 0;
                    bonusCount = 5;
                    return;
                }
                nextCredits();
                break;

            default:
                break;
        }
    }

    // Assigns each slot a random tile from the table of the group it falls in
    private void initSpeeds() {
        // This table is built only once. slotStates must not be longer than the 100 entries
        // allocated here, and answerRecords must be at least as long as slotStates.
        if (levelData == null) {
            levelData = new int[100];
            for (int slot = 0; slot < slotStates.length; slot++) {
                int choice = pickValue(2, 4);

                // Slots in the first two groups take row 0, slots up to the end of group 4 take
                // row 1, and the rest take row 2. The value and the frame come from the same row
                // and column of the two tables.
                if (slot <= groupSizes[0] + groupSizes[1] - 1) {
                    levelData[slot] = tileValueMap[0][choice];
                    answerRecords[slot] = tileIndexMap[0][choice];
                } else if (slot <= groupSizes[0] + groupSizes[1] + groupSizes[2] + groupSizes[3] + groupSizes[4] - 1) {
                    levelData[slot] = tileValueMap[1][choice];
                    answerRecords[slot] = tileIndexMap[1][choice];
                } else {
                    levelData[slot] = tileValueMap[2][choice];
                    answerRecords[slot] = tileIndexMap[2][choice];
                }
            }
        }
    }

    /**
     * Blocks in menuNames are separated by empty lines. Each call takes the block starting at
     * mapIndex and leaves mapIndex on the first line of the next block.
     */
    public final void startCredits() {
        int lineIndex = 0;
        if (phase == 0) {
            startTime = System.currentTimeMillis();
            phase++;
            needsRedraw = true;
            isCenterOn = false;
            if (menuNames == null)
                menuNames = fontText.wrapText((
                        new StringBuffer().append(getString(19)).append(getString(20)).append(getString(21)).append(getString(22)).append(getString(23)).append(getString(24)).append(getString(25)).append(getString(26)).append(getString(27)).append(getString(28)).append(getString(29)).toString()), 240);
            viewOffset = 300;
        }
        try {
            int tempMapIndex = mapIndex;
            // Sizes menuHints to the block's line count plus one spare slot.
            for (int size = 0; size < menuNames.length; size++) {
                if (menuNames[tempMapIndex + 1].length() == 0) {
                    menuHints = new String[size + 1];
                    break;
                }
                tempMapIndex++;
            }
            while (mapIndex < menuNames.length) {
                menuHints[lineIndex] = menuNames[mapIndex];
                if (menuNames[mapIndex + 1].length() == 0) {
                    // Skipping 2 steps over both the block's last line and the empty separator.
                    mapIndex += 2;
                    break;
                }
                lineIndex++;
                mapIndex++;
            }
            // The block's first line becomes the heading. The rest move up one, and the freed last
            // slot holds a blank line.
            separator = menuHints[0];
            for (tempMapIndex = 0; tempMapIndex < menuHints.length - 1; tempMapIndex++)
                menuHints[tempMapIndex] = menuHints[tempMapIndex + 1];
            menuHints[menuHints.length - 1] = " ";
        } catch (Exception exception) {
            System.out.println(new StringBuffer().append("Err in initCreditsVal : ").append(exception).toString());
        }
        // There is one marked slot per body line.
        creditLineCount = menuHints.length - 1;
        redrawScene();
        clearSlots();

        int temp[] = new int[creditLineCount];
        // For the last block the slot window restarts at 0 to 5.
        if (mapIndex >= menuNames.length - 1) {
            System.out.println("-----Credits Set Last---");
            comboCount = 0;
            bonusCount = 5;
        }
        if (temp.length != 0) {
            // Each next pick starts one past the previous one, and the upper bound grows by 2,
            // capped at 99. So, as long as pickValue keeps within its bounds, picks keep
            // increasing and stay inside a 100-entry slotStates.
            temp[0] = pickValue(comboCount, bonusCount);
            for (int x = 1; x < temp.length; x++) {
                try {
                    bonusCount += 2;
                    if (bonusCount >= 100)
                        bonusCount = 99;
                    temp[x] = pickValue(temp[x - 1] + 1, bonusCount);
                } catch (Exception exception1) {
                    System.out.println(new StringBuffer().append("--Err 1--- ").append(temp[x - 1] + 1).append("----").append(bonusCount + 2).toString());
                }
            }
            // State 4 is what updateLoading draws with the cursor.
            for (int x = 0; x < temp.length; x++)
                slotStates[temp[x]] = 4;
        }

        for (int x = 0; x < slotStates.length; x++) {
            drawIdleSlot(getSlotX(x), x);
        }

    }

    public final void nextCredits() {
        if (mapIndex < menuNames.length - 1) {
            startTime = System.currentTimeMillis();
            needsRedraw = true;
            isCenterOn = false;
            // The slot window moves 20 past the old upper bound and is 5 wide: an upper bound of 9
            // gives 29 to 34. Past 100 it wraps to 0 to 5.
            comboCount = bonusCount + 20;
            bonusCount = comboCount + 5;
            if (bonusCount > 100) {
                comboCount = 0;
                bonusCount = 5;
            }
            viewOffset = 300;
            startCredits();
        }
    }

    private void drawCursorAt(int animFrame, int row) {
        arrowSprite.paintFrame(g, 10 - animFrames[animFrame] + 1, computeSlot(row + 1, animFrame), offsets[row], 0, 0, 0);
        arrowSprite.paintFrame(g, answerRecords[row] + fadeLevel, computeSlot(row + 1, animFrame), offsets[row], 0, 0, 0);
    }

    public final void paintScene() {
        if (entered) {
            beginFrame();
            entered = false;
            gameFinished = true;
        } else if ((clipIndex & 2) != 0) {
            drawPanel(49 + animPhase, 74, 240, 320);
        }

        // The end panel is shown only in stage 15 with answerCount 0.
        if (fontSize == 15 && answerCount == 0 && endPanel != null) {
            beginFrame();
            applyItemPrice(itemPrice);
            updateCursor();
            bannerSprite.paintFrame(g, 2, 120, 200, 0, 0, 0);
            if (!firstFrame) {
                drawFrame(g, boxX, boxY, boxWidth, boxHeight, 16777215);
                drawTextBlock(g, clipNames, boxX, boxY, boxWidth, boxHeight, infoFont);
            }
        }

        endFrame();
        // This is drawn after endFrame so it sits on top of the frame.
        if (fontSize == 15 && answerCount == 0 && endPanel != null) {
            drawAnimatedSprite(g, endPanel, 0, screenState, 120, 260, 0, 0, 0, true);
        }

        if (fontSize != 9 && gameFinished) {
            drawSoftKeys(131, 128);
            flushDraw();
        } else {
            drawSoftKeys(131, 128);
        }

        needsRedraw = true;
        if (!dialogDone && !hasSave2) {
            gameFinished = true;
        }
    }

    public final void flushDraw() {
        if (gameFinished) {
            if (firstFrame) {
                drawCenteredText(savedSubState, 216, -1);
                firstFrame = false;
            }

            drawFrame(g, boxX, boxY, boxWidth, boxHeight, 16777215);
            drawTextBlock(g, clipNames, boxX, boxY, boxWidth, boxHeight, infoFont);
            gameFinished = false;
        }
        checkIdleTimeout();
    }

    public final void checkIdleTimeout() {
        // After 4 seconds on one line the story advances by itself, except in stage 8. Without
        // hasSave2 the timer just restarts.
        if (System.currentTimeMillis() - startTime > 4000L && fontSize != 8) {
            if (!hasSave2) {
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
    public final void handleConfirmKey() {
        if (fontSize != 9) {
            if (currentScreen == 6 || currentScreen == 17 || currentScreen == 19) {
                // Without hasSave2, stage 15 swallows the first press and counts it in skipCount;
                // the next press advances.
                if (!hasSave2 && skipCount == 0) {
                    dialogDone = false;
                    if (fontSize == 15) {
                        skipCount++;
                        return;
                    }
                } else {
                    if (fontSize == 15) {
                        skipCount = 0;
                    }
                    // While clipIndex has bit 2 set, the press does not advance.
                    if ((clipIndex & 2) == 0) {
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
        switch (currentScreen) {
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
                gameFinished = true;
                if (activeSide == 1) {
                    fontSize = 10;
                    savedSubState = 81;
                } else {
                    fontSize = 11;
                    savedSubState = pickVariant(answerCount, 76);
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
        savedSubState++;
        firstFrame = true;
        gameFinished = true;
        if (clipIndex != 1) {
            restoreScreen();
            clipIndex = 1;
        }
        switch (fontSize) {
            case 0:
                if (savedSubState > 38) {
                    savedSubState = 39;
                    fontSize = 1;
                }
                break;

            case 1:
                // This is reached from stage 0, which caps at 39 so that this advance lands on 40.
                if (savedSubState == 40) {
                    enterState(41);
                    isCenterOn = false;
                    slotsRevealed = true;
                    currentSlot = 0;
                    fadeLevel = 0;
                    for (int i = 0; i < gridA[currentSlot].length; i++) {
                        slotStates[gridA[currentSlot][i]] = 4;
                    }
                    soundId = 15;
                    soundLoops = 1;
                }
                if (savedSubState > 41) {
                    // roundNumber must be at least 1 here, since index roundNumber - 1 is read.
                    if (roundNumber < roundStartLines.length - 1) {
                        savedSubState = roundStartLines[roundNumber - 1];
                        fontSize = 2;
                        break;
                    }
                    remainingCount = countRemaining();
                    savedSubState = 61 - remainingCount;
                    fontSize = 3;
                }
                break;

            case 2:
                remainingCount = countRemaining();
                savedSubState = 61 - remainingCount;
                fontSize = 3;
                break;

            case 3:
                enterState(19);
                selectedOption = 3;
                animPhase = 0;
                break;

            case 4:
                fontSize = 5;
                if (roundNumber == 1) {
                    savedSubState = 66;
                    break;
                }
                savedSubState = pickValue(66, 67);
                break;

            case 5:
                roundActive = true;
                roundPaused = false;
                answerSelected = false;
                frameDelay = 25L;
                roundElapsed = 0L;
                answerShown = false;
                answerLocked = false;
                resultShown = false;
                enterState(21);
                soundId = 2;
                soundLoops = -1;
                break;

            case 6:
                enterState(23);
                break;

            case 7:
                fontSize = 8;
                savedSubState = 75;
                break;

            case 8:
                fontSize = 9;
                break;

            case 10:
                if (savedSubState > 82) {
                    soundId = 1;
                    soundLoops = -1;
                    if (roundNumber < roundStartLines.length - 1) {
                        savedSubState = roundStartLines[roundNumber - 1];
                        fontSize = 2;
                        break;
                    }
                    remainingCount = countRemaining();
                    savedSubState = 61 - remainingCount;
                    fontSize = 3;
                }
                break;

            case 11:
                wonRound = true;
                fontSize = 15;
                if (answerCount == 0 && perfectRound) {
                    savedSubState = 98;
                    soundId = 4;
                    soundLoops = 1;
                    break;
                }
                savedSubState = 95;
                break;

            case 12:
                fontSize = 13;
                savedSubState = rollLine(88, 90);
                break;

            case 13:
                System.out.println(new StringBuffer().append("isGenerated : ").append(isGenerated).toString());
                if (!isGenerated) {
                    generateRound();
                }
                prepareRound();
                roundPrepared = true;
                enterState(27);
                break;

            case 14:
                fontSize = 15;
                if (answerCount == 0) {
                    savedSubState = 98;
                    wonRound = true;
                    break;
                }
                savedSubState = 95;
                break;

            case 15:
                if (wonRound) {
                    resultPage = 0;
                    enterState(50);
                    finishGame();
                    break;
                }
                finishGame();
                resultPage = 0;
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
    private void drawCenteredText(int textId, int width, int mode) {
        clipNames = null;
        textScroll = 0;
        textStartTime = System.currentTimeMillis();
        clipNames = wrapFont.wrapText(getString(textId), fontSize == 14 ? width + 0 : width);
        textLineCount = 3;
        // The box height always fits three lines plus padding. Example: lineSpacing 2 gives 3 * 9
        // + 6 = 33, and with width 216 the box starts at x 12, y 34.
        int textHeight = textLineCount * (7 + lineSpacing) + 3 * lineSpacing;
        boxX = 120 - (width >> 1);
        boxY = 70 - textHeight - 1 - lineSpacing - 0;
        boxWidth = width;
        boxHeight = textHeight;
    }
}
