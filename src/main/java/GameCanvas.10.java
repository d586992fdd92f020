import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;

public final class GameCanvas
  extends Canvas
  implements Runnable, PlayerListener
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
  private static SpriteFont backdropPanel;
  private static SpriteFont menuFont;
  private static SpriteFont backgroundSprite;
  private static SpriteFont buttonFont;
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
  private static SpriteFont backgroundSprite2;
  private static SpriteFont arrowSprite;
  private static SpriteFont endPanel;
  public static boolean isRunning;
  public static Image logoImage;
  public Image arrowImage = null;
  private static int[] slotStates;
  private static int cursorX;
  private static int columns;
  private static int answerCount;
  private static boolean initialized;
  public static String playerName;
  public static int[] levelCounts;
  public static boolean useFastPath;
  public static String[] nameList;
  public static String[] descList;
  public static String[] hintList;
  public static int[] priceList;
  public static int[] levelList;
  public static int[] slotRecordB;
  public static int[] damageList;
  public static int[] rangeList;
  public static int[] countList;
  public static int lineSpacing;
  private static int bestScore;
  public static boolean exitRequested;
  public static Graphics canvasGraphics;
  private static boolean introPlayed;
  public static boolean isPaused;
  public static String[] stringTable;
  private static int bonusCount;
  public int pendingIndex = -1;
  public static boolean firstFrame;
  public static int currentScreen;
  public static int textOffset;
  public static int scrollX;
  public static Random random;
  public static boolean hasSave2;
  private static int animPhase;
  private static int animSpeed;
  private static int animTarget;
  public static boolean fullRedraw;
  public static boolean isFailed;
  private static boolean frozen;
  private static boolean clearRequested;
  private static boolean frameEnded;
  private static boolean forceRedraw;
  private static boolean hasPower;
  private static boolean isPreview;
  private static boolean flagS;
  private static boolean hintUsed;
  private static boolean drawDone;
  private static boolean blinkLocked;
  private static boolean dirty;
  private static boolean statsDirty;
  private static boolean isDownOn;
  private static boolean isStartOn;
  private static boolean highlightChanged;
  private static boolean isSpriteHidden;
  private static boolean isGridOn;
  private static int bonus;
  private static int dialogTimer;
  private static int gridStride;
  private static int coins;
  private static int spotTick;
  private static int scoreTimer;
  private static int spotOffset;
  private static int spotSway;
  private static boolean gameStarted;
  private static int levelTimer;
  private static boolean isScrollLocked;
  public static int bonusTimer;
  public static boolean gameFinished;
  public static int fontSize;
  private static boolean entered;
  private static boolean isCenterOn;
  private static int clipIndex;
  private static int clipStart;
  private static int clipEnd;
  public static final int[][] pairTableA;
  public static final int[][] pairTableB;
  private static boolean clearPending;
  public static int pairIndex;
  private static int bestScore2;
  public static final int[] pairCodes;
  private int difficulty = 1;
  private int itemGap = 1;
  private static boolean isItemOn;
  private static boolean isItemSelected;
  private static int itemIndex;
  private int itemX = 0;
  private int itemY = 0;
  private int itemWidth = 0;
  private int itemHeight = 0;
  private int itemCount = 0;
  private int itemLimit = 0;
  private static boolean isItemLocked;
  private int[] itemIds = null;
  private int[] itemCounts = null;
  private int itemPrice;


  private int computeScore(int accuracy, int wrong) {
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

  public final void flushBuffer()
  {
    // Only the position is reset; clipIndex and clipEnd keep their values.
    clipStart = 0;
    pairIndex = 0;
  }
  
  public final void playSound(int index)
  {
    clipIndex = index;
  }
  
  public final void endFrame() {
    // Bit 1 plays table A and bit 0 plays table B. These are separate ifs, so both can draw in one
    // frame, and the two tables share clipStart and clipEnd.
    if ((clipIndex & 0x2) != 0) {
      bannerSprite.paint(canvasGraphics, pairTableA[clipStart][0], 120, 200, 0, 0, 0);
      advanceClipA();
      gameFinished = true;
    }
    else if (clearPending) {
      bannerSprite.paint(canvasGraphics, 2, 120, 200, 0, 0, 0);
      clearPending = false;
    }
    
    if ((clipIndex & 0x1) != 0) {
      bannerSprite.paint(canvasGraphics, pairTableB[clipStart][0], 120, 200, 0, 0, 0);
      advanceClipB();
    }
  }
  
  public final void advanceClipA()
  {
    // An entry stays up until clipEnd, checked before it is incremented, exceeds the entry's
    // second value, so a value of 3 lasts five calls (clipEnd 0 to 4).
    if (clipEnd++ > pairTableA[clipStart][1]) {
      clipStart++;
      if (clipStart > pairTableA.length - 1) {
        pairIndex = 0;
        // After the last entry of table A, only bit 0 remains set, so endFrame goes on to play
        // table B from its first entry.
        clipIndex = 1;
        clipStart = 0;
      }
      clipEnd = 0;
    }
    needsRedraw = true;
  }
  
  public final void advanceClipB() {
    // Table B is looped 2 * scrollX times, with pairIndex counting finished passes; for example,
    // scrollX = 3 gives six passes.
    if (pairIndex < 2 * scrollX) {
      if (clipEnd++ > pairTableB[clipStart][1]) {
        clipStart++;
        clipEnd = 0;
      }
      
      if (clipStart > pairTableB.length - 1) {
        pairIndex += 1;
        clipStart = 0;
      }
    } else {
      // A value of 4 has neither bit 0 nor bit 1 set, so endFrame stops drawing from both tables.
      clipIndex = 4;
    }
    needsRedraw = true;
  }
  
  public final void beginFrame()
  {
    redrawScene();
    
    // Slots in state 1 are drawn as dead, and any other value is drawn as idle.
    for (int i = 0; i < slotStates.length; i++) {
      int j = getSlotX(i);
      if (slotStates[i] == 1) {
        drawDeadSlot(j, i);
      } else {
        drawIdleSlot(j, i);
      }
    }
  }
  
  public final void drawSlotRow(int x, int y, int width, int height)
  {
    drawSlotFrame(x, y, width, height);
    
    for (int i = 0; i < slotStates.length; i++) {
      int j = getSlotX(i);
      if (slotStates[i] == 1) {
        drawDeadSlot(j, i);
      } else {
        drawIdleSlot(j, i);
      }
    }
    
    // The clip is reset to the full 240x320 screen, so later drawing is not confined to the slot
    // row.
    canvasGraphics.setClip(0, 0, 240, 320);
  }
  
  private void drawPhaseScreen()
  {
    bannerSprite2.paint(canvasGraphics, 0, 120, 160, 0, 0, 3);
    
    canvasGraphics.setColor(0);
    canvasGraphics.fillRect(0, 300, 240, 20);
    
    switch (phase)
    {
    case 0: 
      int count = pairCodes.length;
      
      for (int i = 0; i < count; i++)
      {
        String str = stringTable[pairCodes[i]];
        // Option code 4 shows its on or off state, depending on isRunning.
        if (pairCodes[i] == 4) {
          str = str + " " + (isRunning ? getString(9) : getString(10));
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
        if (bestScore2 == i) {
          bannerSprite2.paint(canvasGraphics, 5, 120 - (width >> 1), y + 5, 0, 0, 10);
          bannerSprite2.paint(canvasGraphics, 6, 120 + (width >> 1), y + 5, 0, 0, 6);
        }
        
        fontLabel.drawString(canvasGraphics, str, x, y);
      }
      
      drawFrame(131, 132);
      break;
    case 1: 
      drawTitleText(canvasGraphics, getString(14), 0, 73, 240, 11, 11, fontLabel);
      resetScroll();
      drawFrame(182, 13);
      break;
    case 2: 
      drawTextBox(23, 63, 194, 194);
      drawCounter(182, 14, fontText, 7);
      break;
    case 3: 
      drawCenteredLines(infoFont.wrapLines(getString(112), 240), 6, lineSpacing, fontLabel, false);
      drawFrame(134, 133);
      break;
    case 4: 
      drawCenteredLines(infoFont.wrapLines(getString(111), 240), 6, lineSpacing, fontLabel, false);
      drawFrame(134, 133);
    }
    
  }
  
  private void handlePhaseInput()
  {
    switch (phase)
    {
    case 0:
      // Keys 13 and 3 move up and wrap to the last option. Keys 14 and 9 move down and wrap to the
      // first.
      if ((currentScreen == 13) || (currentScreen == 3)) {
        bestScore2 -= 1;
        if (bestScore2 < 0) {
          bestScore2 = (pairCodes.length - 1);
        }
        needsRedraw = true;
      } else if ((currentScreen == 14) || (currentScreen == 9)) {
        bestScore2 += 1;
        if (bestScore2 > pairCodes.length - 1) {
          bestScore2 = 0;
        }
        needsRedraw = true;
      } else if ((currentScreen == 17) || (currentScreen == 6) || (currentScreen == 19)) {
        activateOption(bestScore2);
      }
      break;
    case 1: 
      if (currentScreen == 18) {
        phase = 0;levelTimer = 0;
        needsRedraw = true;
      } else if (currentScreen == 19) {
        phase = 2;
        needsRedraw = true;
      }
      break;
    case 2: 
      if (currentScreen == 18) {
        difficulty = 1;
        levelTimer = 0;
        phase = 0;
        needsRedraw = true;
      } else if (currentScreen == 19) {
        difficulty = 1;
        phase = 1;
        needsRedraw = true;
      } else if ((currentScreen == 7) || (currentScreen == 16)) {
        // Difficulty cycles through 1..itemGap in both directions.
        if (difficulty != itemGap) {
          difficulty += 1;
        } else {
          difficulty = 1;
        }
        needsRedraw = true;
      } else if ((currentScreen == 5) || (currentScreen == 15)) {
        if (difficulty != 1) {
          difficulty -= 1;
        } else {
          difficulty = itemGap;
        }
        needsRedraw = true;
      }

      break;
    case 3:
      if (currentScreen == 19) {
        // State 46 also drops the in-memory score tables before the save data is cleared.
        if (savedScreenState == 46) {
          clearScoreLists();
        }
        clearSaveData();
        bonusCount = 0;
        frameCounter = 0;
        enterState(49);
        bestScore2 = 0;
        needsRedraw = true;
      } else if (currentScreen == 18) {
        phase = 0;
        needsRedraw = true;
      }
      break;
    case 4:
      if (currentScreen == 18) {
        phase = 0;
        needsRedraw = true;
      } else if (currentScreen == 19) {
        // Records are written only once initialisation has finished. Exit is requested either way.
        if (initialized) {
          saveRecords();
          prepareSave(4, 4);
        }
        exitRequested = true;
        needsRedraw = true;
      }
      break;
    }
    // The key is consumed, so it is handled for one frame only.
    currentScreen = -1;
  }
  
  private void activateOption(int index)
  {

    int i = pairCodes[index];
    switch (i)
    {
    case 4: 
      isRunning = (!isRunning);
      
      // Switching on shows dialog 9, and switching off clears the save data.
      if (isRunning) {
        dialogId = 9;level = 1;
      }
      else clearSaveData();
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
      drawFrame(131, 131);
      resetScreenFlags();
      // bestScore == -1 means no dialog is pending. Dialogs 1 and 2 are shown with level -1, and
      // all others with level 1. The pending value is consumed here.
      if (bestScore != -1) {
        if ((bestScore != 1) && (bestScore != 2)) {
          dialogId = bestScore;level = 1;
        }
        else {
          dialogId = bestScore;level = -1;
        }
        
        bestScore = -1;
      }
      
      break;
    case 106: 
      phase = 1;
      needsRedraw = true;
      break;
    
    case 108:
      currentScreen = -1;
      phase = 3;
      needsRedraw = true;
      break;
    }
    
  }
  
  private void resetScreenFlags()
  {
    introPlayed = true;
    fullRedraw = true;
    entered = true;
    statsDirty = true;
    highlightChanged = true;
    isSpriteHidden = true;
    animTarget = -1;
    isGridOn = true;
    drawDone = true;
    flagS = true;
    isDownOn = true;
    isStartOn = true;
    isFailed = true;
    clearPending = true;
    isItemOn = true;
    // This is the only flag cleared. It lets updateIntro repeat its one-time setup after a resume.
    isItemLocked = false;
    isScrollLocked = true;
    gameStarted = true;
    clearRequested = true;
    if ((screenState == 10) || (screenState == 9)) {
      firstFrame = true;
    }
    // In these states (and state 33 in phase 1), the timer is stopped on resume.
    if ((screenState == 21) || (screenState == 38) || (screenState == 32) || ((screenState == 33) && (phase == 1)))
    {
      stopTimer();
    }
  }
  
  private void drawOverlay()
  {
    switch (phase) {
    case 3: 
      // Phase 3 is the confirm-clear prompt. The table last shown (itemIndex) is drawn beneath it
      // one time, before the box.
      if (isItemOn) {
        menuFont.paint(canvasGraphics, 25, 120, 160, 0, 0, 0);
        fontLabel.setStyle(1);
        drawTitleText(canvasGraphics, getString(177), 0, 0, 240, 40, textOffset, fontLabel);
        fontLabel.setStyle(0);
        bannerSprite2.paint(canvasGraphics, 2, 120, 157, 0, 0, 0);
        switch (itemIndex) {
        case 0: 
          drawScoreColumn(178, priceList, nameList, damageList);
          break;
        case 1: 
          drawScoreColumn(179, slotRecordB, descList, rangeList);
          break;
        case 2: 
          drawScoreColumn(180, levelList, hintList, countList);
          break;
        }
        
        isItemOn = false;
      }
      
      // Opaque black fill, then a white outline.
      canvasGraphics.setColor(-16777216);
      canvasGraphics.fillRect(23, 63, 194, 194);
      canvasGraphics.setColor(-1);
      canvasGraphics.drawRect(23, 63, 194, 194);
      
      canvasGraphics.setColor(-16777216);
      canvasGraphics.fillRect(0, 300, 240, 20);
      
      drawCenteredLines(wrapFont.wrapLines(getString(184), 240), 6, lineSpacing, fontLabel, false);
      drawFrame(134, 133);
      break;
    default: 
      // This runs once on entry. Records are saved, and prepareSave is called only when a player
      // name was entered.
      if (isItemSelected) {
        if (useFastPath) {
          useFastPath = false;
          saveRecords();
          if (playerName.length() > 0) {
            prepareSave(4, 4);
          }
        }
        menuFont.paint(canvasGraphics, 25, 120, 160, 0, 0, 0);
        
        // A finished game enters its results into the tables. From pause, the tables are only
        // re-sorted.
        if (!isPaused) {
          updateTopScores();
        }
        else {
          sortScores(damageList, nameList, priceList);
          sortScores(rangeList, descList, slotRecordB);
          sortScores(countList, hintList, levelList);
        }
        
        isItemSelected = false;
      }
      if (isItemOn) {
        itemIndex = phase;
        menuFont.paint(canvasGraphics, 25, 120, 160, 0, 0, 0);
        fontLabel.setStyle(1);
        drawTitleText(canvasGraphics, getString(177), 0, 0, 240, 40, textOffset, fontLabel);
        fontLabel.setStyle(0);
        bannerSprite2.paint(canvasGraphics, 2, 120, 157, 0, 0, 0);
        
        int i = 0;int j = 0;
        itemX = 20;itemY = 23;itemWidth = 40;
      }
      
      // With itemWidth 40 and itemY 23, row baselines start at y = 77 and step by itemX (20): 77,
      // 97, 117 and so on. Names start at x = 43.
      itemCount = (itemWidth + 14 + 8 + 15);
      itemHeight = (itemY + 20);
      switch (phase) {
      case 0: 
        if (isItemOn) {
          drawScoreColumn(178, priceList, nameList, damageList);
          isItemOn = false;
          drawFrame(1, 183);
        }
        break;
      case 1: 
        if (isItemOn) {
          drawScoreColumn(179, slotRecordB, descList, rangeList);
          isItemOn = false;
          drawFrame(1, 183);
        }
        break;
      case 2: 
        if (isItemOn) {
          drawScoreColumn(180, levelList, hintList, countList);
          isItemOn = false;
          drawFrame(1, 183);
        }
        break;
      }
      break;
    }
  }
  
  private void drawScoreColumn(int titleId, int[] slots, String[] names, int[] scores) {
    footerFont.setStyle(1);
    String title = getString(titleId);
    int titleWidth = footerFont.stringWidth(title);
    // The shift binds after the subtraction, so this is (240 - titleWidth) / 2, which centres the
    // title.
    footerFont.drawString(canvasGraphics, title, 240 - titleWidth >> 1, itemWidth + 14);
    footerFont.setStyle(0);
    bannerSprite2.paint(canvasGraphics, 3, itemY + 21, itemWidth + 10, 1, 0, 0);
    bannerSprite2.paint(canvasGraphics, 3, 240 - itemY - 21, itemWidth + 10, 0, 0, 0);
    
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
        infoFont.setStyle(1);
        
        infoFont.drawString(canvasGraphics, (row + 1) + " " + names[i], itemHeight, itemCount + itemX * row);
        infoFont.drawString(canvasGraphics, currency + formatNumber(scores[i]), 186 - infoFont.stringWidth(formatNumber(scores[i]) + currency + ","), itemCount + itemX * row);
        
        infoFont.setStyle(0);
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
    loadSlots();
    
    int worst;int firstPlaced = 0;

    for (int slot = 0; slot < 10; slot++) {
      if (priceList[slot] == -1) {
        firstPlaced = 1;
        nameList[slot] = playerName;
        damageList[slot] = cursorX;
        // The marker 5 is written after prepareSave(-1, ...), so the slot still reads as empty
        // during that call.
        prepareSave(-1, 1);
        priceList[slot] = 5;
        break;
      }
    }

    if (firstPlaced == 0)
      for (int slot = 0; slot < 10; slot++) {
        // This loop only detects whether any entry is beaten. The single replacement always goes
        // to the lowest entry, not to the slot that was beaten.
        if (cursorX > damageList[slot]) {
          worst = findWorstIndex(damageList, priceList);
          nameList[worst] = playerName;
          damageList[worst] = cursorX;
          prepareSave(priceList[worst], 1);
          break;
        }
      }
    for (int slot = 0; slot < 10; slot++) {
      if (slotRecordB[slot] == -1) {
        secondPlaced = true;
        descList[slot] = playerName;
        rangeList[slot] = (columns - 1);
        prepareSave(-1, 2);
        slotRecordB[slot] = 5;
        break;
      }
    }

    if (!secondPlaced) {
      for (int slot = 0; slot < 10; slot++) {
        if (columns - 1 > rangeList[slot]) {
          worst = findWorstIndex(rangeList, slotRecordB);
          descList[worst] = playerName;
          rangeList[worst] = (columns - 1);
          prepareSave(slotRecordB[worst], 2);
          break;
        }
      }
    }
    boolean thirdPlaced = false;
    for (int slot = 0; slot < 10; slot++) {
      if (levelList[slot] == -1) {
        thirdPlaced = true;
        hintList[slot] = playerName;
        // The third table stores 100 - answerCount, so 30 answers are recorded as 70.
        countList[slot] = (100 - answerCount);
        prepareSave(-1, 3);
        levelList[slot] = 5;
        break;
      }
    }

    if (!thirdPlaced) {
      for (int slot = 0; slot < 10; slot++) {
        if (100 - answerCount > countList[slot]) {
          worst = findWorstIndex(countList, levelList);
          hintList[worst] = playerName;
          countList[worst] = (100 - answerCount);
          prepareSave(levelList[worst], 3);
          break;
        }
      }
    }
    sortScores(damageList, nameList, priceList);
    sortScores(rangeList, descList, slotRecordB);
    sortScores(countList, hintList, levelList);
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
              slots[i] = slot;
            }
          }
        }
      }
    }
  }
  
  private void handleNavKeys()
  {
    switch (phase) {
    // In the prompt, key 18 goes back to the page remembered in itemLimit, and key 19 deletes the
    // records.
    case 3: 
      switch (currentScreen) {
      case 18: 
        phase = itemLimit;isItemOn = true;
        break;
      case 19: 
        deleteRecords();
        clearScoreLists();
        enterState(9);
        initLevelMenu();
        if (!isPaused) {
          dialogId = 3;
          level = 1;
        }
        isPaused = false;
        break; }
      break;
    default: 
      switch (currentScreen) {
      // Pages 0..2 wrap in both directions. Setting isItemOn makes the new page draw once.
      case 5: 
      case 15: 
        if (phase != 0) {
          phase -= 1;
        } else {
          phase = 2;
        }
        isItemOn = true;
        break;
      case 7: 
      case 16: 
        if (phase != 2) {
          phase += 1;
        } else {
          phase = 0;
        }
        isItemOn = true;
        break;
      case 18: 
        clearScoreLists();
        enterState(9);
        initLevelMenu();
        // Dialog 3 is skipped when leaving from pause, and the pause flag is cleared either way.
        if (!isPaused) {
          dialogId = 3;
          level = 1;
        }
        isPaused = false;
        break;
      case 19: 
        // The current page is remembered so that cancelling the prompt can return to it.
        itemLimit = phase;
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
    nameList = null;
    descList = null;
    hintList = null;
    priceList = null;
    levelList = null;
    slotRecordB = null;
    damageList = null;
    rangeList = null;
    countList = null;
  }
  
  public final void updateIntro() {
    // One-time setup: endPanel is loaded only once, after the other sprites are released.
    // isItemLocked guards the setup until resetScreenFlags clears it.
    if (!isItemLocked) {
      if (endPanel == null) {
        arrowSprite = null;
        barSprite = null;
        hintFont = null;
        
        loadLibrary("/mob");
        endPanel = createSprite(2, 0, null);
        initAssets();
      }
      
      beginFrame();
      isItemLocked = true;
      // The banner slides in from x = 180 to 120 in 10px steps (60, 50, ... 10) and lands on the
      // frame where animSpeed reaches 0.
      animSpeed = 60;
      if (isRunning) {
        dialogId = 4;level = 1;
      }
      
    }
    beginFrame();
    spawnDots(itemPrice);
    drawDots();
    buttonFont.stringWidth("$1,000,000");
    switch (phase)
    {
    case 0: 
      drawAnimation(canvasGraphics, endPanel, 0, screenState, 120, 260, 0, 0, 0, true);
      break;
    case 1: 
      if (animSpeed > 0) {
        bannerSprite.paint(canvasGraphics, 2, 120 + animSpeed, 200, 0, 0, 0);
        animSpeed -= 10;
      } else {
        bannerSprite.paint(canvasGraphics, 2, 120 + animSpeed, 200, 0, 0, 0);
        
        // When the slide ends, state 14 is entered and clipIndex 4 stops clip playback.
        enterState(14);
        flagS = true;
        fontSize = 15;
        bonusTimer = 98;
        firstFrame = true;
        gameFinished = true;
        isCenterOn = true;
        clipIndex = 4;
      }
      
      drawAnimation(canvasGraphics, endPanel, 0, screenState, 120, 260, 0, 0, 0, true);
    }
    
  }
  

  private void spawnDots(int count)
  {
    // Arrays are allocated only on the first call. A later count larger than the first would index
    // past their end.
    if (itemIds == null) {
      itemIds = new int[count];
    }
    if (itemCounts == null) {
      itemCounts = new int[count];
    }
    for (int i = 0; i < count; i++) {
      itemIds[i] = pickValue(0, 237);
      itemCounts[i] = pickValue(0, 317);
    }
  }
  
  private void drawDots()
  {
    // Nothing is drawn until spawnDots has run.
    if (itemIds == null) {
      return;
    }
    int i = 0;
    int j = 0;
    
    for (int k = 0; k < itemIds.length; k++) {
      // A new random colour is picked on every frame, so the dots flicker.
      canvasGraphics.setColor(pickValue(0, 255), pickValue(0, 255), pickValue(0, 255));
      canvasGraphics.fillRect(itemIds[k], itemCounts[k], 2, 2);
    }
  }
  

  private void handleSaveChoice()
  {
    switch (currentScreen) {
    case 19: 
      // Only key 19 acts, and only when hasSave2 is set.
      if (hasSave2) {
        enterState(14);
        flagS = true;
        fontSize = 15;
        bonusTimer = 98;
        firstFrame = true;
        gameFinished = true;
        isCenterOn = true;
      }
      
      break;
    
    }
    
    needsRedraw = true;
  }
}
