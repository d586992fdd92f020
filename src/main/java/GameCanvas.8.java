import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;

public final class GameCanvas extends Canvas implements Runnable, PlayerListener {
    public static long startTime = 0L;
    public static int screenState;
    public static int phase;
    public static int gameMode;
    public static int dialogId;
    public static int level;
    public static boolean needsRedraw;
    public static int frameCounter;
    private static SpriteFont menuFont;
    public static boolean paused;
    private static SpriteFont buttonFont;
    private static SpriteFont wrapFont;
    private static SpriteFont infoFont;
    private static SpriteFont barSprite;
    private static SpriteFont arrowSprite;
    private static SpriteFont fontLabel;
    private static SpriteFont footerFont;
    private static SpriteFont iconSprite;
    private static SpriteFont panelSprite;
    private static SpriteFont frameSprite;
    private static SpriteFont helpSprite;
    private static SpriteFont effectSprite;
    private static SpriteFont overlaySprite;
    private static SpriteFont backgroundSprite2;
    private static SpriteFont digitSprite;
    public static Image logoImage;
    public static Image cursorImage;
    private Image backdropImage = null;
    private static int[] slotStates;
    private static final int[] baseOffsets;
    private static final int[] offsets;
    private static int bonusTicks;
    private static int questionCount;
    private static int columns;
    private static int answerCount;
    private static boolean[] slotFlags;
    private static int rowSpacing;
    private static int colSpacing;
    private static int gapSize;
    public static String playerName;
    public static int[] bonusValues;
    public static String[] nameList;
    public static int lineSpacing;
    public static Graphics canvasGraphics;
    public static long lastInputTime;
    public static long currentTime;
    public static String[] stringTable;
    public boolean confirmed = false;
    public char currentChar = ' ';
    public static final char[][] nameCharMap;
    public static boolean firstFrame;
    public static int currentScreen;
    private static int animStep;
    private static int animSpeed;
    private static int animTimer;
    private static int targetSlot;
    private static boolean canAdvance;
    public static boolean answerShown;
    public static boolean[] answered;
    public static boolean fullRedraw;
    public static boolean advancePending;
    public static boolean failed;
    public static long elapsedMs;
    public static int blinkLimit;
    private static int chosenIndex;
    private static boolean actionPending;
    private static boolean clearRequested;
    private static boolean hasPower;
    public static int hardFrame;
    private static boolean aborted;
    private static int bossPhase;
    private static int comboCount;
    private static int comboTimer;
    private static int comboMax;
    private static int shadeMax;
    private static int animStep2;
    private static int hitCount2;
    private static int shadeStep;
    private static int shadeTimer;
    private static int fadeLevel;
    private static int fadeStep;
    private static int fadeTimer;
    private static int cursorIndex;
    private static boolean waitingRelease;
    private static boolean answerLocked;
    private static int lastSelection;
    private static boolean[] answerUsed;
    private static int[] shakeOffsets;
    public static boolean helpShown;
    private static int menuSelectionPrev;
    private static boolean isLeftOn;
    private static boolean animPending;
    private static boolean boostActive;
    private static boolean isDownOn;
    private static boolean isFireOn;
    private static boolean isStartOn;
    private static int bannerStep;
    public static final int[] menuItemIds;
    private static boolean highlightChanged;
    private static boolean isSpriteHidden;
    private int currentSlot = 0;
    private static int[] gridOrder;
    private static boolean isGridOn;
    private static boolean clipSet;
    private static int dialogState;
    private static int comboCount2;
    private static int bonus;
    private static int dialogTimer;
    private static int gridStride;
    private static int coins;//controls spotlight state
    private static boolean isTargetLocked;
    private static int spotTick;
    private static int spotOffset;
    private static int spotSway;
    public static int transitionFrame;
    public static boolean transitionActive;
    public static int transitionDialog;
    private static boolean answering;

    private void drawAnswerBox()
    {
        // Any exception ends the drawing without a message, for example an index beyond the string
        // table or the answerUsed array.
        try
        {
            OPaddAnimationFrame(canvasGraphics, 11, 10, 216, 60, 16777215);
            if(menuSelectionPrev == 3)
            {
                String as11[] = wrapFont.wrapText(getString(171 + cursorIndex), 216);
                drawTextBlock(canvasGraphics, as11, 11, 10, 216, 60, infoFont);
            }else
            if(menuSelectionPrev == 2)
            {
                // Counts used helps at indices 0..cursorIndex. After the loop i - 1 equals
                // cursorIndex, so the string index is 171 + cursorIndex + used count. For example,
                // cursorIndex 1 with help 0 used gives 173.
                int j5 = 0;
                int i = 0;
                do
                {
                    if(i > cursorIndex)
                        break;
                    if(answerUsed[i])
                        j5++;
                    i++;
                } while(true);
                String s10;
                // When the combined index is 1 and the boost is active, string 174 replaces 171 +
                // 1.
                if(j5 + (i - 1) == 1 && boostActive)
                    s10 = getString(174);
                else
                    s10 = getString(171 + (j5 + (i - 1)));
                String as21[] = wrapFont.wrapText(s10, 216);
                drawTextBlock(canvasGraphics, as21, 11, 10, 216, 60, infoFont);
            } else
            if(menuSelectionPrev == 1)
            {
                int i1 = cursorIndex;
                int k1 = cursorIndex;
                // Every unused help from cursorIndex on is drawn into the same box, so the last
                // unused one is what stays visible.
                do
                {
                    if(k1 >= answerUsed.length)
                        break;
                    if(!answerUsed[i1])
                    {
                        String s8;
                        if(i1 == 1)
                        	s8 = getString(174);
                        else
                            s8 = getString(171 + i1);
                        String as12[] = wrapFont.wrapText(s8, 216);
                        drawTextBlock(canvasGraphics, as12, 11, 10, 216, 60, infoFont);
                    }
                    i1++;
                    k1++;
                } while(true);
            }
        }
        catch(Exception exception) { }
    }

    private void handleScreenEvent()
    {
        try
        {
            // On screen 6 a pending release swallows exactly one event and clears itself. On other
            // screens except -1 it blocks events without being cleared here.
            if(currentScreen == 6 && waitingRelease)
            {
                waitingRelease = false;
                return;
            }
            if(currentScreen != -1 && waitingRelease)
                return;
            if(phase == 1)
                return;
            switch(currentScreen)
            {
            default:
                break;

            case 6: // '\006'
            case 17: // '\021'
            case 19: // '\023'
                phase++;
                dialogId = 14;
                level = 1; // 0x00000001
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

    private void enterState2(int state)
    {
        switch(state)
        {
        case 0: // '\0'
            enterState(32);
            // The timer stops before state 32 is shown, and the dialog and level are reset for it.
            stopTimer();
            dialogId = 2;
            level = -1;
            break;

        case 1: // '\001'	
            // The timer restarts and phase returns to 0, so the next phase-0 draw repaints fully.
            startTime = System.currentTimeMillis();	
            enterState(33);				
            isDownOn = true;			
            phase = 0;	
            aborted = false;
            fullRedraw = true;	
            dialogId = 2;
            level = -1;
            break;

        case 2: // '\002'
            helpShown = true;
            boolean flag = true;
            // From 10 answers on, the pick is always the correct slot. Otherwise, after an abort
            // it is correct only if the last selection matched. Up to 2 answers it is always
            // correct. Beyond that it is wrong whenever randomBelow(2) is nonzero.
            if(answerCount < 10)
                if(aborted)
                {
                    if(lastSelection == computeAnswer(columns))
                        flag = true;
                    else
                        flag = false;
                } else
                if(answerCount <= 2)
                    flag = true;
                else
                if(Math.abs(randomBelow(2)) != 0)
                    flag = false;
            // A wrong pick is the next slot round, e.g. answer 2 gives (2 + 1) % 3 = 0, so it
            // never equals the correct one.
            if(flag)
                targetSlot = computeAnswer(columns);
            else
                targetSlot = (computeAnswer(columns) + 1) % 3;
            // The picked slot is marked unanswered right after being chosen.
            answered[targetSlot] = false;
            answerShown = true;
            canAdvance = false;
            phase = 3;
            startTime = System.currentTimeMillis();
            animPending = false;
            if(hasPower)
            {
                screenState = 21;
                fullRedraw = true;
            } else
            {
                highlightChanged = true;
                screenState = 38;
                isSpriteHidden = true;
            }
            needsRedraw = true;
            drawFrame(131, 131);
            dialogId = 12;			
            level = 1;
            break;
        }
        // Runs for every state value, including ones with no case.
        hardFrame = 0;                 
    }

    public final int countUnusedHelps()
    {
        int j = 0;
        for(int i = 0; i < answerUsed.length; i++)
            if(!answerUsed[i])
                j++;

        return j;
    }

    public final boolean getLimit()
    {
        int j = 0;
        // The limit counts entries equal to the current columns value. Three or more mean the
        // limit is reached.
        for(int i = 0; i < shakeOffsets.length; i++)
            if(shakeOffsets[i] == columns)
                j++;

        if(j >= 3)
            return true;
        else						
            return false;
    }

    public final void resetSlots()
    {
        // Uses answerUsed's length for both arrays, so shakeOffsets must be at least as long.
        for(int i = 0; i < answerUsed.length; i++)
        {
            answerUsed[i] = false;
            shakeOffsets[i] = 0;
        }

        // 3 is the cursor value both reset paths here use.
        cursorIndex = 3;
    }

    public final void drawScore()
    {
        switch(phase)
        {
        default:
            break;

        case 0: // '\0'
            if(isDownOn)
            {
                isFireOn = false;
                showMessage();
                isDownOn = false;
                drawFrame(131, 128);
            }
            break;

        case 1: // '\001'
            runSplash();
            break;

        case 2: // '\002'
            if(isDownOn)
            {
                int i = 0;
                checkAnswer();
                backgroundSprite2.paint(canvasGraphics, 91, 120, 270, 0, 0, 0);
                // isFireOn makes the boss adjustment happen once per round, not on every redraw.
                if(!isFireOn)
                {
                    if(boostActive)
                        if(targetSlot != computeAnswer(columns))
                            bossPhase++;
                        else
                            bossPhase--;
                    isFireOn = true;
                }
                // bossPhase is clamped so it never shows below 0.
                if(bossPhase < 0)
                    bossPhase = 0;
                String s = (new StringBuffer()).append(stringTable[176]).append(" ").append(String.valueOf(bossPhase)).toString();
                int j = fontLabel.measureWidth(s);
                // The label is centred on x 120 by subtracting half its width.
                fontLabel.drawString(canvasGraphics, s, 120 - (j >> 1), 284);
                isDownOn = false;
                drawFrame(131, 128);
            }
            break;
        }
    }

    public final void showMessage()
    {
        beginFrame();									
        endFrame();
        OPaddAnimationFrame(canvasGraphics, 11, 10, 216, 60, 16777215);
        String as[] = wrapFont.wrapText(getString(175), 216);
        drawTextBlock(canvasGraphics, as, 11, 10, 216, 60, infoFont);
    }

    private void handleKeyPress()
    {
        // In phase 1 with nothing selected, a key press only selects the first answered slot. It
        // returns before needsRedraw is set.
        if(phase == 1 && targetSlot == -1)
        {
            for(int i = 0; i < answered.length; i++)
                if(answered[i])
                {
                    targetSlot = i;
                    return;
                }

            return;
        }
        
        switch(currentScreen)
        {
        default:
            break;

        case 7: // '\007'
        case 9: // '\t'
        case 14: // '\016'
            if(phase == 1)
                drawOption(1);
            break;

        case 3: // '\003'
        case 5: // '\005'
        case 13: // '\r'
            if(phase == 1)
                drawOption(0);
            break;

        case 6: // '\006'
        case 17: // '\021'
        case 19: // '\023'
            startTime = System.currentTimeMillis();
            isDownOn = true;
            // Phase 0 moves to 1, and phase 2 goes back to 1 through state 21. Any other phase
            // just advances and records the input time.
            if(phase == 0)
            {
                fullRedraw = true;
                advancePending = true;
                phase++;
                answering = true;
                stopTimer();
            } else
            if(phase == 2)
            {
                fullRedraw = true;
                answerLocked = true;
                enterState(21);
                phase = 1;
                advancePending = true;
                answering = true;
                stopTimer();
            } else
            {
                phase++;
                animPending = true;
                lastInputTime = currentTime;
            }
            break;

        case 11: // '\013'
            if(phase == 1)
            {
                // Runs for each unused help while the limit is not reached. Each pass enters state
                // 31 and resets the cursor to 3.
                for(int j = 0; j < answerUsed.length; j++)
                    if(!answerUsed[j] && !getLimit())
                    {
                        failed = true;
                        isLeftOn = true;
                        enterState(31);
                        cursorIndex = 3;
                        lastInputTime = currentTime;
                        animPending = false;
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
        String as[] = fontLabel.wrapText(getString(150), 150);
        drawLinesInBox(
            as,
            40,
            40,
            150,
            35,
            11,
            lineSpacing + 4,
            fontLabel,
            false
        );
        canvasGraphics.drawImage(backdropImage, 60, 150, 0);
        String s2;
        // Until confirmed, the character being chosen is shown after the name entered so far.
        if(!confirmed)
            s2 = (new StringBuffer()).append(playerName).append(currentChar).toString();
        else
            s2 = playerName;
        drawTextLine(canvasGraphics, s2, 45, 150, 150, 25, 17, fontLabel);
    }

    public final void resetGame2()
    {
        resetGame();
        updateTimer2();
        resetSlots();
        resetRound2();
    }

    public final void updateScene()
    {
        // The scene and layer are redrawn only once per request. The waves animate every call.
        if(isStartOn)
        {
            redrawScene();
            drawLayer(1);
            isStartOn = false;
            drawFrame(131, 128);
        }
        drawWaves();
    }

    private void handleConfirm()
    {
        // Screen -1 bypasses the release wait in handleScreenEvent, so input is not blocked during
        // the transition.
        if(currentScreen == 6 || currentScreen == 17 || currentScreen == 19)
        {
            enterState(14);
            // Transition frame 93 is used only when answerCount is 1, and 91 otherwise.
            if(answerCount == 1)
                transitionFrame = 93;
            else
                transitionFrame = 91;
            transitionDialog = 14;
            transitionActive = true;
            firstFrame = true;
            startTime = System.currentTimeMillis();
            currentScreen = -1;
        }
        needsRedraw = true;
    }

    public final void drawMainMenu()
    {
        int i = 0;
        Object obj = null;
        clearScreen();
        String as[] = fontLabel.wrapText(getString(186), 220);
        int j = lineSpacing;
        int k = 40;
        for(int l = 0; l < as.length; l++)
        {
            String s1 = as[l];
            int j1 = 120 - (fontLabel.measureWidth(s1) >> 1);
            fontLabel.drawString(canvasGraphics, s1, j1, k);
            k += 11 + j;
        }

        int i1 = 0;
        int j2 = menuItemIds.length;
        for(int k2 = 0; k2 < j2; k2++)
        {
            int l2 = menuItemIds[k2];
            String s3 = stringTable[l2];
            int l = 120 - (fontLabel.measureWidth(s3) >> 1);
            int l3;
            if(j2 % 2 == 1)
            {
                // Rows are 18 px apart and centred on y 160, shifted -5 for odd counts and +4 for
                // even counts. With 3 items the y values are 137, 155 and 173. With 4 items the
                // first row is at 128.
                l3 = (160 - ((j2 >> 1) - k2) * 18) - 5;
            } else
            {
                l3 = (160 - ((j2 >> 1) - k2) * 18) + 4;
            }
            // The highlight box starts 4 px above the text baseline row and is 90 px wide from x
            // 75.
            if(bannerStep == k2)
            {
                canvasGraphics.setColor(180, 0, 0);
                canvasGraphics.drawRect(75, l3 - 4, 90, 18);
            }
            fontLabel.drawString(canvasGraphics, s3, l, l3);
            canvasGraphics.setClip(0, 0, 240, 320);
            int k3 = 0;
            fontLabel.drawString(canvasGraphics, getString(132), 2, 308);
            fontLabel.drawString(canvasGraphics, getString(129), 240 - fontLabel.measureWidth(stringTable[129]) - 2, 308);
        }

    }

    public final void handleMenuNav()
    {
        if(currentScreen == 13 || currentScreen == 3){
            // Moving up from the first item wraps to the last one.
            bannerStep--;								
            if(bannerStep < 0)
                bannerStep = menuItemIds.length - 1;
            needsRedraw = true;								
        } else
        if(currentScreen == 14 || currentScreen == 9){
            // Moving down past the last item wraps to 0.
            bannerStep++;
            if(bannerStep > menuItemIds.length - 1)
                bannerStep = 0;
            needsRedraw = true;
        } else
        if(currentScreen == 18){
            enterState(10);
            needsRedraw = true;
        } else
        if(currentScreen == 17 || currentScreen == 6 || currentScreen == 19)
        {							
            // Items 0 to 2 choose spacing presets. Any other value keeps the previous spacing.
            switch(bannerStep){						
	            default:
	                break;

	            case 0: // '\0'
	                rowSpacing = 8;
	                colSpacing = 6;
	                gapSize = 4;
	                break;

	            case 1: // '\001'
	                rowSpacing = 5;
	                colSpacing = 7;
	                gapSize = 6;
	                break;

	            case 2: // '\002'
	                rowSpacing = 4;
	                colSpacing = 5;
	                gapSize = 9;
	                break;
            }
            // The banner is reset to item 1 before entering state 13, so the next menu opens on
            // the middle entry.
            bannerStep = 1;
            enterState(13);
        }
    }

    public final void drawGame()
    {		
        switch(phase)
        {
        default:
            break;

        case 1: // '\001'
            beginFrame();
            if(elapsedMs <= 5L)
            {
                // translucent full-screen tint drawn in 50x50 tiles
                if(frameCounter > blinkLimit)
                {
                   
                    // The tint buffer is one 50x50 tile, so bonusValues must hold at least 2500
                    // ints. 7 x 7 tiles cover 350x350, which spans the 240x320 screen.
                    for(int i = 0; i < 2500; i++)
                        bonusValues[i] = 2018581409;

                    for(int j = 0; j < 7; j++)
                    {
                        for(int i1 = 0; i1 < 7; i1++)
                            canvasGraphics.drawRGB(bonusValues, 0, 50, j * 50, i1 * 50, 50, 50, true);

                    }

                } else
                {
                    for(int l = 0; l < 2500; l++)
                        bonusValues[l] = 2023824155;

                    for(int k = 0; k < 7; k++)
                    {
                        for(int j1 = 0; j1 < 7; j1++)
                            canvasGraphics.drawRGB(bonusValues, 0, 50, k * 50, j1 * 50, 50, 50, true);

                    }

                }
            }
            backgroundSprite2.paint(canvasGraphics, 73, 0, 0, 0, 0, 0);
            drawNumberBox(answerCount, 1, 41, 34, 24, 12, buttonFont);
            drawTimer();
            footerFont.paint(canvasGraphics, 2, 120, 200, 0, 0, 0);
            canvasGraphics.setColor(0);
            canvasGraphics.fillRect(0, 300, 240, 20);
            if(targetSlot != -1)
            {
                helpSprite.paint(canvasGraphics, 0, 120, 213, 0, 0, 0);
                // Slot markers sit at x = 5 + slot * 78, giving 5, 83 and 161 for slots 0 to 2.
                helpSprite.paint(canvasGraphics, 28, 5 + targetSlot * 78, 243, 0, 0, 0);
            }
            drawPrompt();
            for(int k1 = 0; k1 < 3; k1++)
                if(answered[k1])
                    if(k1 == targetSlot)
                        drawSlot(k1 + 1, 4);
                    else
                        drawSlot(k1 + 1, 1);

            infoFont.setStyle(1);
            int l1 = 0;
            // Finds the first unused help. The label is drawn only if the limit is not reached,
            // and nothing is drawn when all helps are used.
            do
            {
                if(l1 >= answerUsed.length)
                    break;
                if(answerUsed[l1])
                {
                    l1++;
                } else
                {
                    if(!getLimit())
                        drawHelpLabel(canvasGraphics, 152, 303, infoFont);
                    else
                        System.out.println("help limit reached");
                    break;
                }
            } while(true);
            infoFont.setStyle(0);
            drawFrame(131, 181);
            // A queued selection move runs after the frame is drawn and is then cleared, with -1
            // meaning none.
            if(actionPending)
            {
                moveSelection(chosenIndex);
                actionPending = false;
                chosenIndex = -1;
            }
            break;

        case 2: // '\002'
            if(isSpriteHidden)
            {
                beginFrame();
                footerFont.paint(canvasGraphics, 2, 120, 200, 0, 0, 0);
                isSpriteHidden = false;
            }
            if(targetSlot != -1)
            {
                // Only the lower answer area, y 188 to 320, is repainted in this phase.
                canvasGraphics.setClip(0, 188, 240, 132);
                if(!answering)
                {
                    footerFont.paint(canvasGraphics, 2, 120, 200, 0, 0, 0);
                    canvasGraphics.setClip(0, 188, 240, 132);
                    drawGameFrame();
                    helpSprite.paint(canvasGraphics, 28, 5 + targetSlot * 78, 243, 0, 0, 0);
                    animateSprite(canvasGraphics, helpSprite, 0, 2, 5 + targetSlot * 78, 243, 0, 0, 0, false);
                    drawSlots();
                } else
                if(highlightChanged)
                {
                    drawGameFrame();
                    helpSprite.paint(canvasGraphics, 28, 5 + targetSlot * 78, 243, 0, 0, 0);
                    // The timer restarts only the first time the highlight is shown, not on every
                    // redraw.
                    if(!canAdvance)
                    {
                        canAdvance = true;
                        startTime = System.currentTimeMillis();
                    }
                    helpSprite.paint(canvasGraphics, 16, 5 + targetSlot * 78, 243, 0, 0, 0);
                    drawSlots();
                    highlightChanged = false;
                }
                canvasGraphics.setClip(0, 0, 240, 320);
            }
            break;

        case 3: // '\003'
            if(isSpriteHidden)
            {
                beginFrame();
                footerFont.paint(canvasGraphics, 2, 120, 200, 0, 0, 0);
                isSpriteHidden = false;
            }
            if(!answering)
            {
                drawGameFrame();
                drawSelectionMarker();
                drawSlots();
                animateSprite(canvasGraphics, helpSprite, 1, 3, 5 + computeAnswer(columns) * 78, 243, 0, 0, 0, false);
                drawSlot(computeAnswer(columns) + 1, 2);
                // The correct slot uses style 2. A wrong pick also shows the chosen slot in style
                // 3.
                if(targetSlot != computeAnswer(columns))
                    drawSlot(targetSlot + 1, 3);
            } else
            if(highlightChanged)
            {
                drawGameFrame();
                drawSelectionMarker();
                drawSlots();
                helpSprite.paint(canvasGraphics, 27, 5 + computeAnswer(columns) * 78, 243, 0, 0, 0);
                drawSlot(computeAnswer(columns) + 1, 2);
                highlightChanged = false;
                if(targetSlot != computeAnswer(columns))
                    drawSlot(targetSlot + 1, 3);
            }
            drawFrame(131, 181);
            break;
        }
    }

    private void drawSelectionMarker()
    {
        if(targetSlot == computeAnswer(columns))
        {
            helpSprite.paint(canvasGraphics, 1, 5 + targetSlot * 78, 243, 0, 0, 0);
        } else
        {
            helpSprite.paint(canvasGraphics, 29, 5 + targetSlot * 78, 243, 0, 0, 0);
            helpSprite.paint(canvasGraphics, 1, 5 + computeAnswer(columns) * 78, 243, 0, 0, 0);
        }
    }

    private void drawGameFrame()
    {
        backgroundSprite2.paint(canvasGraphics, 73, 0, 0, 0, 0, 0);
        drawNumberBox(answerCount, 1, 41, 34, 24, 12, buttonFont);
        drawTimer();
        helpSprite.paint(canvasGraphics, 0, 120, 213, 0, 0, 0);
    }

    private void drawSlots()
    {
        drawPrompt();
        for(int i = 0; i < 3; i++)
            if(answered[i])
                if(i == targetSlot)
                    drawSlot(i + 1, 4);
                else
                    drawSlot(i + 1, 1);

    }

    private void moveSelection(int i)
    {
        switch(i)
        {
        default:
            break;

        case 0: // '\0'
            // Walks backwards with wrap-around, skipping slots whose answered flag is false. From
            // slot 0 it tries 2, then 1. The loop ends only on an answered slot.
            int j = targetSlot - 1;
            if(j < 0)
                j = 2;
            while(!answered[j])
                if(--j < 0)
                    j = 2;

            targetSlot = j;
            break;

        case 1: // '\001'
            int k;
            // Walks forwards modulo 3 to the next answered slot, e.g. 2 goes to 0.
            for(k = (targetSlot + 1) % 3; !answered[k]; k = (k + 1) % 3);
            targetSlot = k;
            break;
        }
        if(targetSlot != -1)
        {
            helpSprite.paint(canvasGraphics, 0, 120, 213, 0, 0, 0);
            helpSprite.paint(canvasGraphics, 28, 5 + targetSlot * 78, 243, 0, 0, 0);
        }
        drawPrompt();
        for(int l = 0; l < 3; l++)
            if(answered[l])
                if(l == targetSlot)
                    drawSlot(l + 1, 4);
                else
                    drawSlot(l + 1, 1);

    }

    private void drawSlot(int i, int j)
    {
        infoFont.setStyle(j);
        String as[] = wrapAnswerLines(columns, i, 80);
        // i is 1-based, so the columns start at x 2, 81 and 160 and are 80 px wide.
        drawWrappedLines(canvasGraphics, as, 2 + 79 * (i - 1), 251, 80, 40, infoFont, true);
        infoFont.setStyle(0);
    }

    private void drawPrompt()
    {
        infoFont.setStyle(2);
        String as[];
        // A trailing question mark is split off with a space, so "Why?" becomes "Why ?". The
        // wrapped result must hold at least one line.
        if((as = wrapQuestionLines(234))[as.length - 1].endsWith("?"))
        {
            String s = as[as.length - 1].substring(0, as[as.length - 1].length() - 1);
            as[as.length - 1] = (new StringBuffer()).append(s).append(" ?").toString();
        }
        drawWrappedLines(canvasGraphics, as, 10, 208, 234, 28, infoFont, false);
        infoFont.setStyle(0);
    }

    private void drawSlotGrid()
    {
        switch(phase)
        {
        default:
            break;

        case 0: // '\0'
            // The slot grid is repainted only when requested, but the waves run every frame.
            if(isGridOn)
            {
                redrawScene();
                for(int i = 0; i < slotStates.length; i++)
                    drawIdleSlot(getSlotX(i), i);

                isGridOn = false;
                drawFrame(131, 128);
            }
            drawWaves();
            break;

        case 1: // '\001'
            if(isGridOn)
            {
                redrawScene();
                for(int j = 0; j < slotStates.length; j++)
                    drawIdleSlot(getSlotX(j), j);

                backgroundSprite2.paint(canvasGraphics, 91, 120, 270, 0, 0, 0);
                // gridOrder maps the current slot to one of the labels starting at string 156.
                String s = stringTable[156 + gridOrder[currentSlot]];
                int k = fontLabel.measureWidth(s);
                fontLabel.drawString(canvasGraphics, s, 120 - (k >> 1), 280);
                drawFrame(131, 128);
            }
            // An empty clip hides drawing until the first slot in state 4 opens one. Only that
            // first slot sets the clip in each frame.
            canvasGraphics.setClip(0, 0, 0, 0);
            int l = 0;
            for(int i1 = 0; i1 < slotStates.length; i1++)
            {
                int j1 = getSlotX(i1);
                if(slotStates[i1] == 4)
                {
                    if(!clipSet)
                    {
                        canvasGraphics.setClip(computeSlot(i1 + 1, j1) - 20, offsets[i1] - 4, 120, 52);
                        clipSet = true;
                    }
                    drawRow(j1, i1, l, dialogState);
                    l++;
                    // dialogState grows by one for every slot in state 4, every frame, and is
                    // never reset here.
                    dialogState++;
                } else
                {
                    drawIdleSlot(j1, i1);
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
        if(cursorImage == null)
            cursorImage = loadImage("/spotlite.png");
        updateSpotlight();
        // Anchor 3 is HCENTER | VCENTER, so the coordinates are the centres of the two spots.
        canvasGraphics.drawImage(cursorImage, comboCount2, bonus, 3);
        canvasGraphics.drawImage(cursorImage, dialogTimer, gridStride, 3);
    }

    private void updateSpotlight()
    {
        // A value of -1 marks a finished sweep. It restarts in state 1 with the lock flag set, so
        // state 0 re-seeds its start positions when it is next entered.
        if(coins == -1)
        {
            coins = 1;
            spotTick = 0;
            isTargetLocked = true;
        }
        switch(coins)
        {
        default:
            break;

        case 0: // '\0'
            animateSpotlight();
            break;

        case 1: // '\001'
            moveSpotlight();
            break;
        }
    }

    private void animateSpotlight()
    {
        if(isTargetLocked)
        {
            isTargetLocked = false;
            comboCount2 = 26;
            bonus = 59;
            dialogTimer = 214;
            gridStride = 59;
            spotOffset = comboCount2;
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
            // The spots move inward from x 26 and 214 until the left one reaches x 214. Then coins
            // goes to -1 so the next update restarts the sweep.
            if(comboCount2 + 20 < 234)
            {
                comboCount2 = 26 + spotOffset;
                dialogTimer = 214 - spotOffset;
                // The vertical sway stops once the y position would pass 209, while the horizontal
                // sweep keeps going.
                if(bonus + 20 < 209)
                {
                    bonus = 59 + spotSway;
                    gridStride = 59 + spotSway;
                }
            } else
            {
                coins = -1;
            }
        }
    }
}
