import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.PlayerListener;

public final class GameCanvas
extends Canvas
implements Runnable,
PlayerListener {
    public static long startTime = 0L;
    public static int screenState;
    public static int phase;
    public static int level;
    public static int dialogId;
    public static int savedSubState;
    public static int frameCounter;
    public static boolean needsRedraw;
    private static SpriteFont menuFont;
    private static SpriteFont backgroundSprite;
    private static SpriteFont buttonFont;
    private static SpriteFont infoFont;
    private static SpriteFont fontText;
    private static SpriteFont fontLabel;
    private static SpriteFont hintFont;
    private static SpriteFont barSprite;
    private static SpriteFont arrowSprite;
    private static SpriteFont backgroundSprite2;
    private static int row0Base;
    private static int row1Base;
    private static int panelTop;
    private static int panelHeight;
    private static int cursorX;
    private static int bonusCount2;
    private static int columns;
    private static int answerCount;
    private static int comboCounter;
    private static int rowSpacing;
    private static int colSpacing;
    private static int gapSize;
    private static String[] easyQuestionText;
    private static String[] easyAnswers;
    private static String[] labelsC;
    private static String[] labelsD;
    private static String[] hardQuestionText;
    private static String[] hardAnswers;
    public static String playerName;
    public static int[] levelCounts;
    public static String[] nameList;
    public static int lineSpacing;
    public static boolean animStopped;
    public static Graphics canvasGraphics;
    public static long lastTick;
    public static long pausedMillis;
    public static long nowMillis;
    public static long lastInputTime;
    public static long currentTime;
    public static long extraTimeMillis;
    public static boolean extraTimeAdded;
    public static final char[][] answerTable;
    public static boolean firstFrame;
    public static int currentScreen;
    private static int targetSlot;
    private static int animOffset;
    private byte[][] answerPermutations = new byte[][]{{0, 1, 2}, {0, 2, 1}, {1, 0, 2}, {1, 2, 0}, {2, 0, 1}, {2, 1, 0}};
    private static byte[] answerMapping;
    private static boolean isLeftHeld;
    private static boolean canAdvance;
    public static boolean answering;
    public static boolean[] answered;
    public static boolean fullRedraw;
    public static boolean advancePending;
    public static boolean failed;
    public static long elapsedMs;
    public static int blinkLimit;
    private static int chosenIndex;
    private static boolean actionPending;
    public static final int[] levelOrder;
    private static int levelIndex;
    private static boolean frozen;
    private static boolean clearRequested;
    private static boolean frameEnded;
    private static boolean isFailed;
    private static boolean hasPower;
    public static int easyFrame;
    public static int mediumFrame;
    public static int hardFrame;
    private static int cursorIndex;
    private static boolean answerLocked;
    private static boolean hintActive;
    private static boolean dirty;
    private static boolean[] answerUsed;
    public static boolean helpShown;
    private static boolean isLeftOn;
    private static boolean animPending;
    private static boolean allowRetry;
    private static boolean highlightChanged;
    public static int bonusTimer;
    public static boolean gameFinished;
    public static int fontSize;
    private static boolean animDone;

    private void drawSlotButtons() {
        for (int i = 0; i < 3; ++i) {
            if (this.computeAnswer(columns) == i && phase == 3) {
                barSprite.paintSprite(canvasGraphics, 7, 103, 169 + i * 43, 0, 0, 0);
            } else {
                barSprite.paintSprite(canvasGraphics, 6, 103, 169 + i * 43, 0, 0, 0);
            }
            barSprite.paintSprite(canvasGraphics, 34 + i, 111, 172 + i * 43, 0, 0, 0);
        }
        for (int i = 0; i < 3; ++i) {
            if (!answered[i]) continue;
            if (i == targetSlot) {
                this.drawChoice(i + 1, 4);
                continue;
            }
            this.drawChoice(i + 1, 5);
        }
    }

    private void drawHud() {
        barSprite.paintSprite(canvasGraphics, 38, 120, 160, 0, 0, 0);
        if (answerLocked || hintActive) {
            this.animateHardPanel();
        }
        if (advancePending) {
            barSprite.paintSprite(canvasGraphics, 38, 120, 160, 0, 0, 0);
            barSprite.paintSprite(canvasGraphics, 0, 120, 193, 0, 0, 0);
            this.drawOptions();
            advancePending = false;
        }
        if (answerCount != 100 && cursorX != 0) {
            if (!animDone) {
                barSprite.paintSprite(canvasGraphics, 38, 120, 160, 0, 0, 0);
                backgroundSprite2.paintSprite(canvasGraphics, 73, 0, 0, 0, 0, 0);
                GameCanvas.drawNumber(answerCount, 1, 40, 34, 24, 12, buttonFont);
                GameCanvas.drawAnimation(canvasGraphics, backgroundSprite2, 11, screenState, 51, 10, 0, 0, 0, false);
                canvasGraphics.setClip(0, 0, 240, 320);
                this.drawOptions();
                if (animDone && elapsedMs == 25L) {
                    lastTick = System.currentTimeMillis();
                    pausedMillis = 0L;
                }
            } else {
                if (fullRedraw) {
                    fullRedraw = false;
                    canvasGraphics.setClip(0, 0, 240, 320);
                    this.drawOptions();
                }
                backgroundSprite2.paintSprite(canvasGraphics, 73, 0, 0, 0, 0, 0);
                GameCanvas.drawNumber(answerCount, 1, 40, 34, 24, 12, buttonFont);
                this.drawTimer();
            }
        } else {
            backgroundSprite2.paintSprite(canvasGraphics, 73, 0, 0, 0, 0, 0);
            GameCanvas.drawNumber(answerCount, 1, 40, 34, 24, 12, buttonFont);
            this.drawOptions();
            if (!animDone) {
                GameCanvas.drawAnimation(canvasGraphics, backgroundSprite2, 12, screenState, 103, 10, 0, 0, 0, false);
                if (animDone && elapsedMs == 25L) {
                    lastTick = System.currentTimeMillis();
                    pausedMillis = 0L;
                }
            } else {
                this.drawTimer();
            }
        }
        if (actionPending) {
            this.drawOption(chosenIndex);
            actionPending = false;
            chosenIndex = -1;
        }
        GameCanvas.drawFrame(131, 181);
        // Blinking translucent border while the last seconds run out
        if (elapsedMs <= 5L) {
            if (frameCounter > blinkLimit) {
                for (int i = 0; i < 1360; ++i) {
                    GameCanvas.levelCounts[i] = 2018581409;
                }
                for (int i = 0; i < 13; ++i) {
                    canvasGraphics.drawRGB(GameCanvas.levelCounts, 0, 20, i * 20, 0, 20, 68, true);
                }
                for (int i = 1; i < 5; ++i) {
                    canvasGraphics.drawRGB(GameCanvas.levelCounts, 0, 20, 0, i * 68, 20, 68, true);
                    canvasGraphics.drawRGB(GameCanvas.levelCounts, 0, 20, 220, i * 68, 20, 68, true);
                }
            } else {
                for (int i = 0; i < 1360; ++i) {
                    GameCanvas.levelCounts[i] = 2023824155;
                }
                for (int i = 0; i < 13; ++i) {
                    canvasGraphics.drawRGB(GameCanvas.levelCounts, 0, 20, i * 20, 0, 20, 68, true);
                }
                for (int i = 1; i < 5; ++i) {
                    canvasGraphics.drawRGB(GameCanvas.levelCounts, 0, 20, 0, i * 68, 20, 68, true);
                    canvasGraphics.drawRGB(GameCanvas.levelCounts, 0, 20, 220, i * 68, 20, 68, true);
                }
            }
        }
    }

    private void updateTimer() {
        currentTime = this.getElapsedSeconds();
        if (extraTimeAdded) {
            if (25L - (currentTime - extraTimeMillis) > 5L) {
                --extraTimeMillis;
            }
            extraTimeAdded = false;
        }
        elapsedMs = 25L - (currentTime - extraTimeMillis);
        if (elapsedMs < 0L) {
            elapsedMs = 0L;
        }
        if (elapsedMs <= 0L) {
            startTime = System.currentTimeMillis();
            answering = true;
            phase = 3;
            fullRedraw = true;
            highlightChanged = true;
            animDone = false;
            targetSlot = this.computeAnswer(columns);
            answered[this.computeAnswer(columns)] = false;
            needsRedraw = true;
            dialogId = 13;
            savedSubState = 1;
        }
    }

    private void drawOption(int option) {
        int next = 0;
        switch (option) {
            case 0: {
                if ((next = targetSlot - 1) < 0) {
                    next = 2;
                }
                while (!answered[next]) {
                    if (--next >= 0) continue;
                    next = 2;
                }
                break;
            }
            case 1: {
                for (next = (targetSlot + 1) % 3; !answered[next]; next = (next + 1) % 3) {
                }
                break;
            }
            default: {
                break;
            }
        }
        barSprite.paintSprite(canvasGraphics, 37, 120, 175 + 42 * targetSlot, 0, 0, 0);
        barSprite.paintSprite(canvasGraphics, 6, 103, 169 + targetSlot * 43, 0, 0, 0);
        barSprite.paintSprite(canvasGraphics, 34 + targetSlot, 111, 172 + targetSlot * 43, 0, 0, 0);
        this.drawChoice(targetSlot + 1, 5);
        targetSlot = next;
        barSprite.paintSprite(canvasGraphics, 1, 120, 175 + 42 * targetSlot, 0, 0, 0);
        barSprite.paintSprite(canvasGraphics, 7, 103, 169 + targetSlot * 43, 0, 0, 0);
        barSprite.paintSprite(canvasGraphics, 34 + targetSlot, 111, 172 + targetSlot * 43, 0, 0, 0);
        this.drawChoice(targetSlot + 1, 4);
    }

    private void drawOptions() {
        if (targetSlot != -1) {
            barSprite.paintSprite(canvasGraphics, 1, 120, 175 + 42 * targetSlot, 0, 0, 0);
        }
        int i = 0;
        while (i < 3) {
            barSprite.paintSprite(canvasGraphics, 6, 103, 169 + i * 43, 0, 0, 0);
            if (targetSlot != -1 && targetSlot == i) {
                barSprite.paintSprite(canvasGraphics, 7, 103, 169 + i * 43, 0, 0, 0);
            }
            barSprite.paintSprite(canvasGraphics, 34 + i, 111, 172 + i * 43, 0, 0, 0);
            ++i;
        }
        i = 0;
        while (i < answerUsed.length) {
            if (answerUsed[i]) {
                ++i;
                continue;
            }
            if (!this.isLimitReached()) {
                GameCanvas.infoFont.setHighlight(1);
                GameCanvas.drawStringAt(canvasGraphics, 152, 302, GameCanvas.infoFont);
                GameCanvas.infoFont.setHighlight(0);
            }
            break;
        }
        if (advancePending) {
            this.drawQuestion();
        }
        for (int slot = 0; slot < 3; ++slot) {
            if (!answered[slot]) continue;
            if (slot == targetSlot) {
                this.drawChoice(slot + 1, 4);
                continue;
            }
            this.drawChoice(slot + 1, 5);
        }
    }

    private String[] wrapQuestionLines(int width) {
        String s = "";
        if (columns < rowSpacing + 1) {
            s = easyQuestionText[columns - 1];
        } else if (columns < rowSpacing + colSpacing + 1) {
            s = labelsC[columns - rowSpacing - 1];
        } else if (columns < rowSpacing + colSpacing + gapSize + 1) {
            s = hardQuestionText[columns - rowSpacing - colSpacing - 1];
        } else if (columns > rowSpacing + colSpacing + gapSize) {
            columns = 1;
            s = easyQuestionText[columns - 1];
        }
        if (!isLeftHeld) {
            isLeftHeld = true;
            this.shuffleAnswers(columns);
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
        Object object = null;
        if (n < rowSpacing + 1) {
            s = easyAnswers[(question - 1) * 4 + answerMapping[answer - 1]];
        } else if (columns < rowSpacing + colSpacing + 1) {
            int n2 = question - rowSpacing - 1;
            s = labelsD[n2 * 4 + answerMapping[answer - 1]];
        } else {
            int n2 = question - rowSpacing - colSpacing - 1;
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
        Object object = null;
        if (n < rowSpacing + 1) {
            s = easyAnswers[question * 4 - 1];
        } else if (question < rowSpacing + colSpacing + 1) {
            int n2 = question - rowSpacing;
            s = labelsD[n2 * 4 - 1];
        } else {
            int n2 = question - rowSpacing - colSpacing;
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

    private void handleInput3() {
        if (targetSlot == -1 && !answering) {
            for (int i = 0; i < answered.length; ++i) {
                if (!answered[i]) continue;
                targetSlot = i;
                break;
            }
        } else {
            switch (currentScreen) {
                case 6:
                case 17:
                case 19: {
                    if (phase == 1 && !answering && (screenState == 21 && animDone || screenState == 38)) {
                        answering = true;
                        canAdvance = false;
                        ++phase;
                        highlightChanged = true;
                        fullRedraw = true;
                        animDone = false;
                        startTime = System.currentTimeMillis();
                        GameCanvas.resetTiming();
                    }
                    if (phase == 3 && answering && animDone && !helpShown) {
                        this.checkAnswer2();
                        canAdvance = true;
                    }
                    if (helpShown) {
                        this.checkAnswer2();
                        canAdvance = true;
                        helpShown = false;
                    }
                    if (phase == 4) {
                        if (levelIndex == 0) {
                            phase = 0;
                            fullRedraw = true;
                            startTime = System.currentTimeMillis();
                            break;
                        }
                        this.enterState(14);
                        fontSize = 11;
                        startTime = System.currentTimeMillis();
                        firstFrame = true;
                        gameFinished = true;
                        bonusTimer = this.computeScore(answerCount, 76);
                    }
                    break;
                }
                case 9:
                case 14: {
                    if (phase == 4) {
                        ++levelIndex;
                        if (levelIndex > levelOrder.length - 1) {
                            levelIndex = 0;
                        }
                        clearRequested = true;
                    }
                    if (screenState == 21 && phase == 1 && !answering && animDone) {
                        actionPending = true;
                        chosenIndex = 1;
                    }
                    if (screenState != 38 || answering) break;
                    actionPending = true;
                    chosenIndex = 1;
                    break;
                }
                case 11: {
                    if (phase == 1 && !answering && (screenState == 21 && animDone || screenState == 38)) {
                        for (int i = 0; i < answerUsed.length; ++i) {
                            if (answerUsed[i]) continue;
                            if (!this.isLimitReached()) {
                                failed = true;
                                isLeftOn = true;
                                this.enterState(31);
                                cursorIndex = 3;
                                lastInputTime = currentTime;
                                animPending = false;
                                dialogId = 1;
                                savedSubState = -1;
                                if (elapsedMs < 6L) {
                                    extraTimeAdded = true;
                                    extraTimeMillis += 6L - elapsedMs;
                                    System.out.println(new StringBuffer().append("extraAddedTime : ").append(extraTimeMillis).toString());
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
                        --levelIndex;
                        if (levelIndex < 0) {
                            levelIndex = levelOrder.length - 1;
                        }
                        clearRequested = true;
                    }
                    if (screenState == 21 && phase == 1 && !answering && animDone) {
                        actionPending = true;
                        chosenIndex = 0;
                    }
                    if (screenState != 38 || answering) break;
                    actionPending = true;
                    chosenIndex = 0;
                    break;
                }
            }
        }
        needsRedraw = true;
    }

    private void checkAnswer2() {
        if (allowRetry) {
            this.resume();
        }
        hintActive = false;
        answerLocked = false;
        if (elapsedMs <= 0L) {
            this.resetRound2();
            fontSize = 12;
            this.enterState(14);
            if (columns == 1) {
                bonusTimer = 101;
            } else {
                bonusTimer = GameCanvas.randomRange(102, 104);
            }
            gameFinished = true;
            firstFrame = true;
            dialogId = 0;
            savedSubState = 1;
            return;
        }
        if (targetSlot != -1 && targetSlot == this.computeAnswer(columns)) {
            this.resetRound2();
            ++bonusCount2;
            ++columns;
            fontSize = 6;
            this.enterState(14);
            bonusTimer = 69;
            gameFinished = true;
            firstFrame = true;
            dialogId = 15;
            savedSubState = 1;
        } else {
            this.resetRound2();
            fontSize = 12;
            this.enterState(14);
            bonusTimer = this.computeScore(answerCount, 83);
            gameFinished = true;
            firstFrame = true;
            dialogId = 0;
            savedSubState = 1;
        }
    }

    private void resetRound2() {
        targetSlot = -1;
        for (int i = 0; i < answered.length; ++i) {
            answered[i] = true;
        }
        answering = false;
        animOffset = 0;
        canAdvance = false;
        isLeftHeld = false;
        frozen = false;
        clearRequested = true;
    }

    private void drawChoice(int slot, int state) {
        lineSpacing = 4;
        if (!isFailed) {
            for (int row = 0; row < 3; ++row) {
                String[] ss = this.wrapAnswerLines(columns, row + 1, 80);
                for (int line = 0; line < ss.length; ++line) {
                    if (GameCanvas.infoFont.measureWidth(ss[line]) < 70) continue;
                    hasPower = true;
                    break;
                }
                if (!hasPower) continue;
                break;
            }
            isFailed = true;
        }
        GameCanvas.infoFont.setHighlight(state);
        this.drawTextBlock(canvasGraphics, this.wrapAnswerLines(columns, slot, 151), 46, 182 + 43 * (slot - 1), 151, 35, GameCanvas.infoFont);
        GameCanvas.infoFont.setHighlight(0);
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

    private void drawHeader() {
        this.canvasGraphics.setColor(0);
        this.canvasGraphics.fillRect(220, 0, 20, 20);
        this.canvasGraphics.fillRect(180, 0, 30, 20);
        this.canvasGraphics.setColor(0xFFFFFF);
        switch (this.computeAnswer(columns)) {
            case 0: {
                this.canvasGraphics.drawString("A", 225, 2, 0);
                break;
            }
            case 1: {
                this.canvasGraphics.drawString("B", 225, 2, 0);
                break;
            }
            case 2: {
                this.canvasGraphics.drawString("C", 225, 2, 0);
            }
        }
        this.canvasGraphics.drawString(new StringBuffer().append("Q:").append(columns).toString(), 182, 2, 0);
    }

    private void animateEasyPanel() {
        barSprite.paintFrame(canvasGraphics, 2, easyFrame, 0, 190, 0, 0, 0);
        barSprite.paintFrame(canvasGraphics, 2, easyFrame, 221, 190, 0, 0, 0);
        ++easyFrame;
        if (easyFrame >= barSprite.getFrameCount(2)) {
            easyFrame = 0;
        }
    }

    private void advanceFrame() {
        ++mediumFrame;
        if (mediumFrame < barSprite.getFrameCount(4)) {
            barSprite.paintFrame(canvasGraphics, 4, mediumFrame, 120, 193, 0, 0, 0);
        } else {
            mediumFrame = 0;
            frameEnded = false;
            ++phase;
            needsRedraw = true;
            fullRedraw = true;
            advancePending = true;
        }
    }

    private void animateHardPanel() {
        if (hardFrame < barSprite.getFrameCount(5)) {
            barSprite.paintFrame(canvasGraphics, 5, hardFrame, 120, -48, 0, 0, 0);
            ++hardFrame;
        } else {
            barSprite.paintFrame(canvasGraphics, 5, 0, 120, -48, 0, 0, 0);
        }
    }

    private void drawText(String text, int x, int y, int width, int height, int spacing, SpriteFont font) {
        GameCanvas.drawTextAt(canvasGraphics, text, x, y, width, height, spacing, font);
    }

    public final void drawTimer() {
        if ((screenState == 21 || screenState == 38) && phase == 1 && !animStopped) {
            this.updateTimer();
        }
        if (answerCount != 100 && cursorX != 0) {
            backgroundSprite2.paintSprite(canvasGraphics, 98, 51, 10, 0, 0, 0);
            if (elapsedMs <= 5L) {
                buttonFont.setHighlight(1);
            }
            GameCanvas.drawLabel(new StringBuffer().append(cursorX).append("").toString(), 55, 12, 96, 20, 14, buttonFont);
            if (elapsedMs <= 5L && elapsedMs > 0L) {
                blinkLimit = 5 - (5 - (int)elapsedMs);
                if (phase == 2 || phase == 3) {
                    frameCounter = 0;
                }
                if (frameCounter++ < blinkLimit) {
                    this.drawText(new StringBuffer().append(elapsedMs).append("").toString(), 157, 16, 30, 27, 14, buttonFont);
                } else if (frameCounter > 2 * blinkLimit) {
                    frameCounter = 0;
                }
            } else {
                this.drawText(new StringBuffer().append(elapsedMs).append("").toString(), 157, 16, 30, 27, 14, buttonFont);
            }
            buttonFont.setHighlight(0);
        } else {
            backgroundSprite2.paintSprite(canvasGraphics, 103, 103, 10, 0, 0, 0);
            if (elapsedMs <= 5L) {
                buttonFont.setHighlight(1);
            }
            if (elapsedMs <= 5L && elapsedMs > 0L) {
                blinkLimit = 5 - (5 - (int)elapsedMs);
                if (phase == 2 || phase == 3) {
                    frameCounter = 0;
                }
                if (frameCounter++ < blinkLimit) {
                    this.drawText(new StringBuffer().append(elapsedMs).append("").toString(), 108, 16, 30, 27, 14, buttonFont);
                } else if (frameCounter > 2 * blinkLimit) {
                    frameCounter = 0;
                }
                buttonFont.setHighlight(0);
            } else {
                this.drawText(new StringBuffer().append(elapsedMs).append("").toString(), 108, 16, 30, 27, 14, buttonFont);
            }
            buttonFont.setHighlight(0);
        }
    }

    public final void stopTimer() {
        nowMillis = this.getElapsedSeconds();
        pausedMillis = pausedMillis + nowMillis - lastInputTime;
        if (pausedMillis < 0L) {
            pausedMillis = 0L;
        }
    }
}
