import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;

public final class GameCanvas extends Canvas implements Runnable, PlayerListener
{
    public static long startTime = 0L;
    public static int screenState;
    public static int phase;
    public static int savedScreenState;
    public static int savedSubState;
    public static int dialogId;
    public static int level;
    public static boolean needsRedraw;
    public static int frameCounter;
    private static SpriteFont frameSprite;
    private static SpriteFont dialogFrame;
    public static boolean paused;
    private static SpriteFont backgroundSprite;
    private static SpriteFont infoFont;
    private static SpriteFont textFont;
    private static SpriteFont bannerSprite;
    private static SpriteFont arrowSprite;
    private static SpriteFont endPanel;
    public static boolean isRunning;
    public Image bgImage = null;
    public static Image logoImage;
    private static int bonusTicks;
    private static int highTileMin;
    private static int highTileMax;
    private static int defaultGap;
    public static int[][] buttonPositions;
    private static int cursorX;
    private static boolean[] pressedFlags;
    private static boolean[] heldFlags;
    private static boolean[] releasedFlags;
    private static boolean initialized;
    public static String playerName;
    public static int[] levelCounts;
    public static int[] bonusValues;
    public static int lineSpacing;
    public static boolean pauseRequested;
    private static int bestScore;
    public static boolean exitRequested;
    public static Graphics canvasGraphics;
    public static long lastTick;
    public static long pausedMillis;
    public static long lastInputTime;
    public static long currentTime;
    public static String[] stringTable;
    public static String[] hintLines;
    public static int[] lineWidths;
    private static int currentQuestion;
    public int menuCursor = 0;
    public boolean hasSave = false;
    public boolean confirmed = false;
    public char currentChar = ' ';
    public static final char[][] answerTable;
    public int charCount = 0;
    public int charPos = 0;
    public int dragStartX = 0;
    public int lastKey = -1;
    public static final int[] menuKeys;
    public static boolean firstFrame;
    public static int currentScreen;
    public static Random random;
    public static int selectedItem;
    private static int alphaEffectCount;
    private static boolean showAlphaEffect;
    private static boolean isUpdatingAlpha;
    private static int alphaEffectValue;
    private static boolean showHelpButton;
    private static boolean showSoundButton;
    private static int currentAlpha;
    private static int bannerTimer;
    private static int bannerStep;
    private static boolean showBackButton;
    private static int timeLeft;
    private static boolean isJumpOn;
    private static int preMenu;
    private int maxTime = 0;
    private static int ptrTime;
    private static int questionCount;
    private static int successScore;
    private static int sessionTime;
    private static int streakTicks;
    private static String message;

    public static final int readShort(byte[] data)
    {
        // Unsigned 16-bit little-endian value: bytes {0x34, 0x12} give 0x1234, that is 4660.
        return data[0] & 0xff | (data[1] & 0xff) << 8;
    }

    public static final int readShortAt(byte[] data, int offset)
    {
        return data[offset] & 0xff | (data[offset + 1] & 0xff) << 8;
    }

    public static final void markFlags(int pool, int range, int count)
    {
        // Records are loaded once, on the first request for any pool.
        if (!initialized)
        {
            loadRecords();
            initialized = true;
        }
        // Each pool array is created on first use, with a fixed size. Pool numbers other than 1..3
        // do nothing.
        switch (pool)
        {
            case 1:
                if (pressedFlags == null)
                {
                    pressedFlags = new boolean[243];
                    for (int i = 0; i < pressedFlags.length; i++)
                    {
                        pressedFlags[i] = false;
                    }
                }
                clearFlags(pressedFlags, range, count);
                return;

            case 2:
                if (heldFlags == null)
                {
                    heldFlags = new boolean[244];
                    for (int i = 0; i < heldFlags.length; i++)
                    {
                        heldFlags[i] = false;
                    }
                }
                clearFlags(heldFlags, range, count);
                return;

            case 3:
                if (releasedFlags == null)
                {
                    releasedFlags = new boolean[250];
                    for (int i = 0; i < releasedFlags.length; i++)
                    {
                        releasedFlags[i] = false;
                    }
                }
                clearFlags(releasedFlags, range, count);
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
    // a selected question is followed by 4 hint entries.
    public static final String[] loadStrings(String file, int count, int range, int pool)
    {
        String[] strs = null;
        // There are 4 hint slots per chosen question. The hints of question i land at 4*i ..
        // 4*i+3.
        hintLines = new String[count * 4];
        markFlags(pool, range, count);
        byte[] inf = new byte[2];
        int i = 0;
        int line = 0;
        // markFlags must run first so the pool exists and has at least count unused indices.
        // drawBar then fills lineWidths, which the entry matching below depends on.
        drawBar(count, range, pool);
        // Each question in the file takes 5 consecutive entries, itself and then its 4 hints, so
        // chosen index n sits at entry 5*n. For example, lineWidths {0, 3} selects entries 0 and
        // 15.
        int which = 5 * lineWidths[0];
        try
        {
            InputStream in = file.getClass().getResourceAsStream(file);
            in.read(inf);
            int total = readShort(inf);
            strs = new String[count];
            for (int entry = 0; entry < total; entry++)
            {
                byte[] lenBytes = new byte[2];
                in.read(lenBytes);
                int length = readShortAt(lenBytes, 0);
                byte[] dat = new byte[length];
                in.read(dat);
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
                    if (i < lineWidths.length)
                    {
                        which = 5 * lineWidths[i];
                    }
                    for (int k = 0; k < 4; k++)
                    {
                        byte[] hintLenBytes = new byte[2];
                        in.read(hintLenBytes);
                        int hintLength = readShortAt(hintLenBytes, 0);
                        byte[] hintData = new byte[hintLength];
                        in.read(hintData);
                        StringBuffer hint = new StringBuffer();
                        hint.setLength(hintLength);
                        for (int x = 0; x < hintLength; x++)
                        {
                            hint.setCharAt(x, (char) (hintData[x] & 0xff));
                        }
                        hintLines[line * 4 + k] = hint.toString();
                        // The hint entries are read inline, so entry is advanced here to keep it
                        // in step with the position in the stream.
                        entry++;
                    }
                    line++;
                }
                // Reading stops as soon as every chosen index has been matched, so the rest of the
                // file is never read.
                if (i >= lineWidths.length)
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
    public static final void drawBar(int count, int range, int pool)
    {
        lineWidths = new int[count];
        boolean[] _flags = flagsFor(pool);
        for (int i = 0; i < lineWidths.length; i++)
        {
            lineWidths[i] = -1;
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
                for (j = 0; j < written && id != lineWidths[j]; j++)
                {
                }
                if (j == written)
                {
                    // The id is flagged so later rounds using the same pool do not repeat it until
                    // clearFlags resets the pool.
                    _flags[id] = true;
                    // Insertion step: id is swapped through the list so lineWidths stays
                    // ascending. Adding 5 to {2, 7} gives {2, 5, 7}. Ascending order is required
                    // because loadStrings matches entries while reading the file forward.
                    for (int k = 0; k < written; k++)
                    {
                        if (id < lineWidths[k])
                        {
                            int swap = lineWidths[k];
                            lineWidths[k] = id;
                            id = swap;
                        }
                    }
                    lineWidths[written] = id;
                    written++;
                }
            }
        }
        for (int i = 0; i < lineWidths.length; i++)
        {
            System.out.print(" " + lineWidths[i]);
        }
    }

    public static final boolean[] flagsFor(int pool)
    {
        if (pool == 1)
        {
            return pressedFlags;
        }
        if (pool == 2)
        {
            return heldFlags;
        }
        if (pool == 3)
        {
            return releasedFlags;
        }
        // Unknown pool numbers fall back to pressedFlags.
        return pressedFlags;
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

    private void drawLinesInBox(String[] lines, int x, int top, int width, int height, int lineHeight, int gap, SpriteFont font, boolean leftAligned)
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

    public final void clearAndOpenDialog()
    {
        clearScreen();
        openDialog(111);
    }

    private void onSelectDone()
    {
        switch (currentScreen)
        {
            case 18:
                enterState(9);
                break;
            case 19:
                if (initialized)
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
            dragStartX++;
            lastKey = -1;
            // dragStartX counts committed characters; the ninth locks entry.
            if (dragStartX > 8)
            {
                confirmed = true;
            }
            startTime = -1L;
            needsRedraw = true;
        }
    }

    private void handleConfirmKey()
    {
        needsRedraw = true;
        if (!hasSave)
        {
            if (currentScreen == 12)
            {
                if (playerName.length() > 0)
                {
                    confirmed = false;
                    // Delete removes the last committed character only when nothing is pending.
                    // Otherwise it just discards the pending character.
                    if (lastKey == -1)
                    {
                        playerName = playerName.substring(0, playerName.length() - 1);
                        dragStartX--;
                    }
                    lastKey = -1;
                    currentChar = ' ';
                    charPos = 0;
                    return;
                }
            } else if (currentScreen == 19)
            {
                // At least 3 characters are needed to accept a name; the pending character is
                // added first.
                if (playerName.length() > 2)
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
                    message = playerName;
                    playerName = message;
                    enterState(12);
                    currentQuestion = 0;
                    saveRecords();
                    prepareSave(4, 4);
                    resetRound();
                    return;
                }
            } else
            {
                if (currentScreen != 18)
                {
                    pressKey(currentScreen);
                    return;
                }
                // An empty stored name leaves name entry and goes back to state 9.
                if (message.length() <= 0)
                {
                    setMenuAssets(true);
                    enterState(9);
                    playerName = "";
                    currentChar = ' ';
                    return;
                }
                System.out.println("Player Name : " + message);
                playerName = message;
                charPos = 0;
                charCount = 0;
                currentChar = ' ';
                dragStartX = 0;
                lastKey = -1;
                confirmed = false;
                if (isJumpOn)
                {
                    hasSave = true;
                    menuCursor = 0;
                    firstFrame = true;
                    return;
                }
            }
        } else
        {
            if (currentScreen == 19 || currentScreen == 17 || currentScreen == 6)
            {
                // Cursor 0 keeps the stored name. Any other choice moves it into message and
                // restarts entry with an empty name.
                if (menuCursor == 0)
                {
                    setMenuAssets(false);
                    isJumpOn = true;
                    enterState(12);
                    currentQuestion = 0;
                    resetRound();
                    return;
                }
                message = playerName;
                playerName = "";
                hasSave = false;
                confirmed = false;
                firstFrame = true;
                return;
            }
            if (currentScreen == 18)
            {
                setMenuAssets(true);
                enterState(9);
                return;
            }
            // These screens have two options, so confirming toggles the cursor between 0 and 1.
            if (currentScreen == 13 || currentScreen == 14 || currentScreen == 3 || currentScreen == 9)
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

    // Multi-tap text entry: keys 1..10 cycle through the letters of answerTable.
    public final void pressKey(int keyCode)
    {
        if (confirmed)
        {
            return;
        }
        // Multi-tap: pressing a different letter key commits the pending character before the new
        // one starts.
        if (lastKey != keyCode && lastKey > -1 && keyCode >= 1 && keyCode <= 10)
        {
            charCount = 0;
            playerName += currentChar;
            dragStartX++;
            charPos = 0;
            startTime = -1L;
        }
        // Names are capped at 9 characters; reaching the cap locks entry.
        if (playerName.length() >= 9)
        {
            lastKey = -1;
            confirmed = true;
            return;
        }
        if (keyCode >= 1 && keyCode <= 10)
        {
            lastKey = keyCode;
            startTime = System.currentTimeMillis();
            // A new key starts its cycle, sized by the length of its answerTable row. Keys 1..10
            // map to rows 0..9.
            if (charCount == 0)
            {
                charCount = answerTable[keyCode - 1].length;
                frameCounter = 0;
            }
            try
            {
                currentChar = answerTable[keyCode - 1][charPos];
            } catch (Exception e)
            {
                currentChar = answerTable[keyCode - 1][0];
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
            String[] lines = textFont.wrapText(getString(hasSave ? 118 : 150), 150);
            int y = 40;
            for (int i = 0; i < lines.length; i++)
            {
                int cx = 120 - (textFont.stringWidth(lines[i]) >> 1);
                textFont.drawString(g, lines[i], cx, y);
                y += 11 + lineSpacing;
            }
        }
        int y = 160 + 3 * lineSpacing;
        if (!hasSave)
        {
            int check = textFont.stringWidth(playerName);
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
                drawFrame(129, dragStartX > 2 ? 132 : 131);
                g.setClip(0, 0, 240, 320);
            }
            g.setColor(255, 255, 255);
            if (playerName.length() > 0)
            {
                textFont.drawString(g, playerName, cx, y);
            }
            if (!confirmed)
            {
                textFont.drawString(g, "" + currentChar, cx + check, y);
                // The pending character is underlined 2 px below the 11 px text row.
                g.drawLine(cx + check, y + 11 + 2,
                        cx + check + textFont.stringWidth("" + currentChar), y + 11 + 2);
            }
        } else
        {
            int rowY = y + 2 * (11 + lineSpacing);
            g.setClip(60, rowY - 8, 120, 2 * (11 + lineSpacing) + 16);
            clearScreen();
            g.setClip(0, 0, 240, 320);
            for (int i = 0; i < 2; i++)
            {
                int check = textFont.stringWidth(stringTable[menuKeys[i]]);
                textFont.drawString(g, stringTable[menuKeys[i]], 120 - (check >> 1), rowY);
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
            if (!hasSave)
            {
                // The range shown here matches the rule enforced on confirm: at least 3 and at
                // most 9 characters.
                String midlle = "3 - 9 " + stringTable[117];
                int check = textFont.stringWidth(midlle);
                int y2 = 320 - 3 * (lineSpacing + 11);
                g.drawLine(120 - (check >> 1), y2, 120 + (check >> 1), y2);
                int textY = y2 + lineSpacing;
                textFont.drawString(g, midlle, 120 - (textFont.stringWidth(midlle) >> 1), textY);
                drawFrame(129, dragStartX > 2 ? 132 : 131);
            } else
            {
                textFont.drawString(g, "''" + playerName + "''",
                        120 - (textFont.stringWidth("''" + playerName + "''") >> 1), y);
                drawFrame(129, 132);
            }
            firstFrame = false;
        }
        needsRedraw = true;
    }

    public final void processPendingState()
    {
        switch (dialogId)
        {
            case -1:
                resetRound();
                break;
            case 0:
                playSelectedSound(0, level);
                break;
            case 1:
                playSelectedSound(1, level);
                break;
            case 2:
                playSelectedSound(2, level);
                break;
            case 3:
                playSelectedSound(3, level);
                break;
            case 4:
                playSelectedSound(4, level);
                break;
            case 6:
                playSelectedSound(6, level);
                break;
            case 7:
                playSelectedSound(7, level);
                break;
            case 9:
                playSelectedSound(9, level);
                break;
            case 11:
                playSelectedSound(11, level);
                break;
            case 12:
                playSelectedSound(12, level);
                break;
            case 13:
                playSelectedSound(13, level);
                break;
            case 14:
                playSelectedSound(14, level);
                break;
            case 15:
                playSelectedSound(15, level);
                break;
            case 16:
                playSelectedSound(16, level);
                break;
            default:
                break;
        }
        // Setting -2 consumes the pending dialog id so its sound plays only once. -1 starts a new
        // round instead of playing a sound.
        dialogId = -2;
        switch (screenState)
        {
            case 0:
            case 2:
            case 3:
            case 4:
            case 5:
                if (pauseRequested)
                {
                    tick();
                }
                break;
            case 6:
                if (currentScreen != 18 && currentScreen != 19)
                {
                    break;
                }
                // isRunning is true only when leaving from screen 19.
                isRunning = currentScreen == 19;
                enterState(7);
                bgImage = null;
                backgroundSprite = null;
                break;
            case 8:
                if (currentScreen != -1)
                {
                    clearRecords();
                    currentScreen = -1;
                    initLevelMenu();
                    enterState(9);
                }
                break;
            case 9:
                advance();
                break;
            case 10:
                handleConfirmKey();
                break;
            case 12:
                handleMenuNav();
                break;
            case 13:
                needsRedraw = true;
                break;
            case 14:
                updateTouch();
                break;
            case 16:
                needsRedraw = true;
                break;
            case 18:
                needsRedraw = true;
                break;
            case 19:
                showAnswer();
                break;
            case 21:
            case 38:
                handleInput3();
                break;
            case 23:
                handleInput();
                break;
            case 24:
                handleInput2();
                break;
            case 27:
                showTitle();
                break;
            case 31:
                handleScreenEvent();
                break;
            case 32:
                suspend();
                break;
            case 33:
                handleKeyPress();
                break;
            case 41:
                startGame();
                break;
            case 42:
                onSelectDone();
                break;
            case 43:
                enterCreditsState();
                break;
            case 44:
                handleNavigation();
                break;
            case 45:
                tick();
                handleCreditsKey();
                break;
            case 46:
                tickScore();
                break;
            case 47:
                tickLevel();
                break;
            case 48:
                tickDialog();
                break;
            case 51:
                tick();
                if (currentScreen != -1)
                {
                }
                break;
            default:
                break;
        }
        if (screenState >= 14 && screenState <= 41 && currentScreen == 18)
        {
            // && binds tighter than ||, so this reads 21, or 38, or (33 with phase 1).
            if (screenState == 21 || screenState == 38 || screenState == 33 && phase == 1)
            {
                lastInputTime = currentTime;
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
                    canvasGraphics.drawRGB(data, 0, 50, j * 50, k * 50, 50, 50, true);
                }
            }
            phase = 0;
            needsRedraw = true;
            bestScore = getCurrentPlayerIndex();
            resetRound();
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
        // pausedMillis is subtracted after the division by 1000, so it is counted in whole
        // seconds.
        return (int) ((now - lastTick) / 1000L - pausedMillis);
    }

    private void drawPanel(Graphics g, int x, int y, int width, int height, int color)
    {
        g.setClip(x, y, width, height);
        int tileWidth = frameSprite.frameWidth(0);
        int tileHeight = frameSprite.frameHeight(1);
        int rowY = y + frameSprite.frameHeight(0);
        int tileX = x;
        int edgeWidth = frameSprite.frameWidth(1);
        g.setClip(0, 0, 240, 320);
        // Clipping 6 px in from each side keeps the edge tiles from drawing over the corner pieces
        // drawn later.
        g.setClip(x + 6, y, width - 12, height);
        int right = tileX + width;
        for (; tileX < right; tileX += tileWidth)
        {
            frameSprite.drawFrame(g, 0, 0, tileX, y, 0, 0, 0);
        }
        g.setClip(0, 0, 240, 320);
        int bottom = rowY + height;
        g.setClip(x, y, width, height - 6);
        for (; rowY < bottom; rowY += tileHeight)
        {
            frameSprite.drawFrame(g, 0, 1, x, rowY, 0, 0, 0);
            g.setColor(color);
            g.fillRect(x + edgeWidth, rowY, width - edgeWidth, tileHeight);
            frameSprite.drawFrame(g, 0, 1, x + width, rowY, 1, 0, 0);
        }
        g.setClip(0, 0, 240, 320);
        g.setClip(x, y, width, height);
        frameSprite.drawFrame(g, 0, 2, x, y, 0, 0, 0);
        frameSprite.drawFrame(g, 0, 2, x + width, y, 1, 0, 0);
        frameSprite.drawFrame(g, 0, 2, x, y + height, 2, 0, 0);
        frameSprite.drawFrame(g, 0, 2, x + width, y + height, 3, 0, 0);
        g.setClip(0, 0, 240, 320);
        g.setClip(x + 6, y, width - 12, height);
        int bottomRight = x + width;
        for (int bx = x; bx < bottomRight; bx += tileWidth)
        {
            frameSprite.drawFrame(g, 0, 0, bx, y + height, 2, 0, 0);
        }
        // A ">>" marker is drawn in the lower right, inside the frame.
        infoFont.drawString(canvasGraphics, ">>", x + width - 20, y + height - 12);
        g.setClip(0, 0, 240, 320);
        dialogFrame.drawFrame(g, 0, 0, 88, y + height - 2, 0, 0, 0);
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

}
