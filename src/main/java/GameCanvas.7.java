import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;

public final class GameCanvas extends Canvas implements Runnable, PlayerListener {
	public static long startTime = 0L;

	public static int screenState;

	public static int phase = 0;

	public static int pendingCount = 0;

	public static int dialogId;

	public static int level;

	public static boolean needsRedraw = false;

	private static SpriteFont menuFont;

	public static boolean paused;

	public static boolean isLoaded;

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

	private static SpriteFont arrowSprite;

	private static SpriteFont arrowSprite2;

	private static SpriteFont backgroundSprite2;

	public static Image logoImage;

	private Image arrowImage2 = null;

	private Image bubbleImageB = null;

	private Image bubbleImageC = null;

	public Image arrowImage = null;

	private static int[] slotStates;

	private static final int[] groupSizes;

	private static final int[][] positionTable;

	private static final int[] colorTable2;

	private static int panelHeight;

	private static int cursorX;

	private static int columns;

	private static int answerCount;

	private static int comboCounter;

	private static boolean[] pressedFlags;

	public static String playerName;

	public static int[] levelCounts;

	public static Graphics canvasGraphics;

	public static InputStream dataStream;

	public static String[] stringTable;

	public char currentChar = ' ';

	public static boolean firstFrame;

	public static int currentScreen;

	public static int frameCount;

	public static long lastFrameTime;

	public static int cancelCount;

	public static boolean hasSave2;

	private static int animSpeed;

	private static int animTarget;

	private static int targetSlot;

	private static int animOffset;

	public static boolean[] answered;

	public static boolean fullRedraw;

	public static boolean menuDirty;

	private static int chosenIndex;

	private static int levelIndex;

	private static boolean clearRequested;

	private static boolean hasPower;

	private static boolean aborted;

	private static boolean frozen;

	private static boolean optionsPrepared;

	private static int bossPhase;

	private static int[] candidates;

	private static int[] candidateMarks;

	private static int choiceCount;

	private static int menuStepCount;

	private static int eliminatedOption;

	private static int animStep2;

	private static int menuSelectionPrev;

	private static int activeSide;

	private static int flashTimer;

	private static int shadeMax;

	private static boolean drawDone;

	public static int blinkFrame;

	private static int cursorIndex;

	private static boolean hintActive;

	private static boolean dirty;

	private static int lastSelection;

	private static boolean[] answerUsed;

	private static int[] shakeOffsets;

	private static int menuMode;

	private static int bannerTimer;

	private static boolean isLeftOn;

	private static boolean allowRetry;

	public static String keyword;

	public static int bonusTimer;

	public static boolean gameFinished;

	public static int fontSize;

	private static int frameIndex;

	private static boolean fontsPending;

	private static boolean dialogDone;

	private static int clipIndex;

	private static boolean clearPending;

	private static boolean animDone;

	// Picks two distinct free slots, marks one with the right answer and one with a wrong one,
	// and eliminates the remaining option.
	private void pickCandidates() {
		candidates = new int[2];
		candidateMarks = new int[2];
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
		// Candidates are kept in ascending order because drawAll walks the slots upward and
		// matches them with a single advancing index.
		if (candidates[1] < candidates[0]) {
			int swap = candidates[1];
			candidates[1] = candidates[0];
			candidates[0] = swap;
		}
		int abs = Math.abs(randomBelow(2));
		System.out.println(new StringBuffer().append(" Temp is ").append(abs).toString());
		candidateMarks[abs] = computeAnswer(columns);
		// After the increment, abs % 2 names the other candidate, so one mark always holds the
		// answer and the other a wrong option.
		abs++;
		int abs1 = Math.abs(randomBelow(2));
		System.out.println(new StringBuffer().append("Temp2 is ").append(abs1).toString());
		// The wrong mark and the eliminated option take answer+1 and answer+2 modulo 3 in either
		// order, so all three options stay distinct; with answer 2 and abs1 0 the wrong mark is 0
		// and option 1 is eliminated.
		if (abs1 == 0) {
			candidateMarks[abs % 2] = (computeAnswer(columns) + 1) % 3;
			eliminatedOption = (computeAnswer(columns) + 2) % 3;
		} else {
			candidateMarks[abs % 2] = (computeAnswer(columns) + 2) % 3;
			eliminatedOption = (computeAnswer(columns) + 1) % 3;
			System.out.println(new StringBuffer().append("Answer Eliminated is ").append(eliminatedOption).append("..").append(computeAnswer(columns)).toString());
		}
		answered[eliminatedOption] = false;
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
		int i = 0;
		int i1 = 0;
		int i2 = 0;
		int i3 = 0;
		boolean adjusted = false;
		for (int idx = 0; idx < candidates.length; idx++) {
			int y = getOptionY(candidates[idx]) - 2;
			int x;
			int markX = (x = computeSlot(candidates[idx], getSlotX(candidates[idx]))) + (positionTable[indexForWeight(candidates[0])][1] << 1);
			// When both candidates fall within one group of each other, the second mark goes below
			// its option instead of above, so the two marks do not overlap.
			if (idx == 1 && Math.abs(indexForWeight(candidates[0]) - indexForWeight(candidates[1])) < 2) {
				adjusted = true;
				y = getOptionY(candidates[idx]) + colorTable2[indexForWeight(candidates[1])] + 5;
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
					canvasGraphics.drawImage(getMarkImage(candidateMarks[idx]), 5, y, 20);
				} else if (markX > 195) {
					canvasGraphics.drawImage(getMarkImage(candidateMarks[idx]), 235, y, 24);
				} else {
					canvasGraphics.drawImage(getMarkImage(candidateMarks[idx]), markX, y, 17);
				}
			} else if (markX < 45) {
				// Unadjusted marks hang above the option: 36 is BOTTOM|LEFT, 40 BOTTOM|RIGHT, 33
				// BOTTOM|HCENTER.
				canvasGraphics.drawImage(getMarkImage(candidateMarks[idx]), 5, y, 36);
			} else if (markX > 195) {
				canvasGraphics.drawImage(getMarkImage(candidateMarks[idx]), 235, y, 40);
			} else {
				canvasGraphics.drawImage(getMarkImage(candidateMarks[idx]), markX, y, 33);
			}
		}
	}

	/**
	 * Any index outside 0..2 yields null, which drawImage rejects with a NullPointerException.
	 */
	private Image getMarkImage(int index) {
		if (index == 0) {
			return arrowImage2;
		}
		if (index == 1) {
			return bubbleImageB;
		}
		if (index == 2) {
			return bubbleImageC;
		}
		return null;
	}

	private void drawAll() {
		int j = 0;
		for (int idx = 0; idx < slotStates.length; idx++) {
			int slotX = getSlotX(idx);
			boolean drawn = false;
			// Relies on candidates being sorted ascending; an unsorted pair would leave the second
			// candidate drawn as an ordinary slot.
			if (j < candidates.length && idx == candidates[j]) {
				drawPopSlot(slotX, idx);
				j++;
				drawn = true;
			}
			if (drawn == false) {
				if (slotStates[idx] == 1) {
					drawDeadSlot(slotX, idx);
				} else {
					drawIdleSlot(slotX, idx);
				}
			}
		}
		drawCandidates();
	}

	private void showMessage(String s) {
		backgroundSprite2.paint(canvasGraphics, 91, 120, 270, 0, 0, 0);
		int width = fontLabel.stringWidth(s);
		fontLabel.drawString(canvasGraphics, s, 120 - (width >> 1), 280);
		drawFrame(131, 128);
	}

	private void showRoundResult() {
		redrawScene();
		// The frozen flag keeps the candidates from being re-rolled on every repaint; only resume
		// clears it.
		if (!frozen) {
			frozen = true;
			pickCandidates();
			dirty = true;
			startTime = System.currentTimeMillis();
		}
		drawAll();
		showMessage(new StringBuffer().append("OPTION").append(getOptionLabel(eliminatedOption)).append("REMOVED").toString());
	}

	/**
	 * Acts only on screens 19, 17 and 6; setting currentScreen to -1 stops a second call from
	 * repeating the work and makes handleInput2 skip its screen handling.
	 */
	public final void suspend() {
		if (currentScreen == 19 || currentScreen == 17 || currentScreen == 6) {
			stopTimer();
			allowRetry = true;
			if (candidates != null) {
				for (int k = 0; k < candidates.length; k++) {
					// Slots whose mark is not the answer are set to state 2.
					if (candidateMarks[k] != computeAnswer(columns)) {
						slotStates[candidates[k]] = 2;
					}
				}
			}
			targetSlot = -1;
			enterState(21);
			hintActive = true;
			phase = 1;
			fullRedraw = true;
			menuDirty = true;
			animDone = true;
			answered[eliminatedOption] = false;
			currentScreen = -1;
		}
	}

	public final void resume() {
		// Runs at most once per suspend, since allowRetry is cleared; nulling candidates makes the
		// next round result pick new ones.
		if (allowRetry) {
			allowRetry = false;
			if (candidates != null) {
				menuStepCount++;
				// answerCount never goes below zero here.
				if (answerCount > 0) {
					answerCount--;
				}
				frozen = false;
				candidates = null;
			}
		}
	}

	private void checkAnswer() {
		redrawScene();
		if (!optionsPrepared) {
			prepareOptions();
			lastSelection = targetSlot;
		}
		if (targetSlot == computeAnswer(columns)) {
			showAnswerResult(1);
		} else {
			showAnswerResult(3);
		}
	}

	private void prepareOptions() {
		int wrong;
		menuSelectionPrev = wrong = pickOptionCount();
		System.out.println(new StringBuffer().append("--Wrong No : ").append(wrong).toString());
		int i = 0;
		Object unused = null;
		// Right after a round result (dirty set) with exactly two answers left, no new slots are
		// picked.
		if (dirty && answerCount == 2) {
			dirty = false;
			optionsPrepared = true;
		} else {
			int[] picks = new int[wrong];
			if (answerCount < wrong) {
				chooseAnswers();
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
				markPolled(picks);
			}
		}
		optionsPrepared = true;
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

	private void drawLabel(String s, int x, int y, int w, int h, int lh, SpriteFont font) {
		// s must parse as an int or Integer.parseInt throws NumberFormatException.
		drawCounter(canvasGraphics, new StringBuffer().append("$ ").append(formatNumber(Integer.parseInt(s))).toString(), x, y, w, h, lh, font);
	}

	public final void updateFrame() {
		int textIndex;
		if (fontsPending) {
			fontsPending = false;
			// frameIndex is chosen once per pending flag and reused by later frames.
			frameIndex = pickValue(72, 74);
		}
		switch (phase) {
		case 0:
			textIndex = 75;
			break;
		case 2:
			textIndex = frameIndex;
			break;
		default:
			textIndex = frameIndex;
			break;
		}
		// The first seven calls animate the banner through frames 1 to 7; after that one full
		// redraw follows and later calls repaint only the strip from y 267 down.
		if (++shadeMax <= 7) {
			drawBar(0, 202, 240, 118);
			canvasGraphics.setClip(0, 0, 240, 320);
			bannerSprite.paint(canvasGraphics, shadeMax, 120, 200, 0, 0, 0);
			drawDone = true;
		} else {
			if (drawDone) {
				beginFrame();
				drawPanel(canvasGraphics, 11, 10, 216, 60, 16777215);
				String[] ss = wrapFont.wrapText(getString(textIndex), 206);
				drawTextBlock(canvasGraphics, ss, 11, 10, 206, 60, GameCanvas.infoFont);
				bannerSprite.paint(canvasGraphics, 2, 120, 200, 0, 0, 0);
				flushBuffer();
				playSound(1);
				drawDone = false;
			} else {
				canvasGraphics.setClip(0, 267, 240, 53);
				arrowSprite.paint(canvasGraphics, 0, 120, 160, 0, 0, 0);
				bannerSprite.paint(canvasGraphics, 2, 120, 200, 0, 0, 0);
				canvasGraphics.setClip(0, 0, 240, 320);
			}
			endFrame();
		}
		if (phase == 0) {
			if (shadeMax <= 8) {
				System.out.println("--2--");
				drawPanel(canvasGraphics, 11, 10, 216, 60, 16777215);
				String[] ss = wrapFont.wrapText(getString(textIndex), 216);
				drawTextBlock(canvasGraphics, ss, 11, 10, 216, 60, GameCanvas.infoFont);
			} else {
				shadeMax++;
			}
		}
		if (phase == 0 || phase == 1) {
			// Until intro animation 5 has played through, each call draws its next frame and
			// returns; handleInput2 waits on the same count before accepting an answer.
			if (++flashTimer < backgroundSprite2.getFrameCount(5)) {
				backgroundSprite2.paintFrame(canvasGraphics, 5, flashTimer, 120, 273, 0, 0, 0);
				return;
			}
			if (phase == 0) {
				drawAnimation(canvasGraphics, backgroundSprite2, 1, screenState, 120, 273, 0, 0, 0, true);
			} else {
				backgroundSprite2.paint(canvasGraphics, 34, 120, 273, 0, 0, 0);
			}
			drawFrame(131, 132);
			// Sides 1 and 2 mirror each other: the two fonts swap and the blinking prompt moves
			// from x 211 to 95.
			if (activeSide == 1) {
				backgroundSprite2.paint(canvasGraphics, 54, 121, 277, 0, 0, 0);
				backgroundSprite2.paint(canvasGraphics, 57, 5, 277, 0, 0, 0);
				if (phase == 1) {
					// Once the highlight animation has finished, the game moves on to state 14.
					if (!animDone) {
						drawAnimation(canvasGraphics, backgroundSprite2, 8, screenState, 122, 277, 0, 0, 0, false);
					} else {
						enterState(14);
					}
				}
				drawCounter(canvasGraphics, getString(136), 131, 279, 80, 19, 14, battlePanel);
				drawLabel(new StringBuffer().append(cursorX).append("").toString(), 15, 279, 80, 19, 14, buttonFont);
				drawPrompt(211);
			}
			if (activeSide == 2) {
				backgroundSprite2.paint(canvasGraphics, 57, 121, 277, 0, 0, 0);
				backgroundSprite2.paint(canvasGraphics, 54, 5, 277, 0, 0, 0);
				if (phase == 1) {
					if (!animDone) {
						drawAnimation(canvasGraphics, backgroundSprite2, 8, screenState, 6, 277, 0, 0, 0, false);
					} else {
						enterState(14);
					}
				}
				drawCounter(canvasGraphics, getString(136), 131, 279, 80, 19, 14, buttonFont);
				drawLabel(new StringBuffer().append(cursorX).append("").toString(), 15, 279, 80, 19, 14, battlePanel);
				drawPrompt(95);
			}
		}
	}

	private void drawPrompt(int y) {
		backgroundSprite2.paint(canvasGraphics, 105 + blinkFrame, y, 291, 0, 0, 0);
		// Cycles blinkFrame through 0, 1, 2, so sprite frames 105 to 107 alternate.
		if (++blinkFrame >= 3) {
			blinkFrame = 0;
		}
	}

	private void handleInput2() {
		if (phase == 2 && currentScreen != -1) {
			phase = 0;
		}
		if (phase == 0 && currentScreen != -1) {
			// Screens 5, 7, 15 and 16 switch the active side; 6, 17 and 19 start the answer phase
			// once the intro has finished.
			switch (currentScreen) {
			case 5:
			case 7:
			case 15:
			case 16:
				if (activeSide == 1) {
					activeSide = 2;
				} else {
					activeSide = 1;
				}
				drawDone = true;
				break;
			case 6:
			case 17:
			case 19:
				if (flashTimer >= backgroundSprite2.getFrameCount(5)) {
					animDone = false;
					phase = 1;
					startTime = System.currentTimeMillis();
					firstFrame = true;
					gameFinished = true;
					if (activeSide == 1) {
						fontSize = 10;
						bonusTimer = 81;
						dialogId = 7;
						level = 1;
					} else {
						fontSize = 11;
						bonusTimer = computeScore(answerCount, 76);
						dialogId = 6;
						level = 1;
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
			value = new StringBuffer().append("$").append(formatNumber(panelHeight)).toString();
		} else if (trimmed.equals("##%")) {
			value = String.valueOf(answerCount);
		} else if (trimmed.equals("##@")) {
			value = new StringBuffer().append("$").append(formatNumber(cursorX)).toString();
		} else if (trimmed.equals("##&")) {
			value = String.valueOf(comboCounter);
		} else if (trimmed.equals("##$")) {
			value = new StringBuffer().append("$").append(formatNumber(panelHeight)).toString();
		} else if (trimmed.equals("##/")) {
			// The product of the two counters; 3 and 1000 give "$" plus formatNumber(3000).
			value = new StringBuffer().append("$").append(formatNumber(comboCounter * panelHeight)).toString();
		} else if (trimmed.equals("##*")) {
			value = keyword;
		}
		return value;
	}

	private void drawOptionMenu() {
		int count = 0;
		switch (phase) {
		case 0:
			if (isLeftOn) {
				beginFrame();
				bannerSprite.paint(canvasGraphics, 2, 120, 200, 0, 0, 0);
				// A cursor left on a fourth row wraps to the first.
				if (GameCanvas.cursorIndex == 3) {
					GameCanvas.cursorIndex = 0;
				}
				menuMode = countOptions();
				// Rows are 33 pixels apart with the top raised 20 pixels per option; three options
				// sit at 190, 223 and 256.
				bannerTimer = 250 - (20 * menuMode);
				for (int idx = 0; idx < menuMode; idx++) {
					if (idx == GameCanvas.cursorIndex) {
						arrowSprite2.paint(canvasGraphics, 1, 120, bannerTimer + (idx * 33), 0, 0, 0);
					} else {
						arrowSprite2.paint(canvasGraphics, 0, 120, bannerTimer + (idx * 33), 0, 0, 0);
					}
				}
				// Glyphs are drawn only for unused answers, packed into consecutive rows.
				for (int idx = 0; idx < answerUsed.length; idx++) {
					if (!answerUsed[idx]) {
						drawOptionGlyph(canvasGraphics, 55 + idx, bannerTimer + (count * 33) + 12, buttonFont);
						count++;
					}
				}
				if (answerUsed[GameCanvas.cursorIndex]) {
					int ba;
					for (int idx = ba = GameCanvas.cursorIndex; idx < answerUsed.length; idx++) {
						if (!answerUsed[ba]) {
							drawPanel(canvasGraphics, 11, 10, 216, 60, 16777215);
							Object unused;
							unused = null;
							String[] ss;
							if (ba == 1 && allowRetry) {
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
					if (GameCanvas.cursorIndex == 1 && allowRetry) {
						ss = wrapFont.wrapText(getString(174), 216);
					} else {
						ss = wrapFont.wrapText(getString(171 + GameCanvas.cursorIndex), 216);
					}
					drawTextBlock(canvasGraphics, ss, 11, 10, 216, 60, GameCanvas.infoFont);
				}
				flushBuffer();
				clearPending = false;
				playSound(1);
				isLeftOn = false;
			}
			drawFrame(131, 132);
			// After 4 seconds without cursor movement the status text appears, unless hasSave2 is
			// set; moveCursor resets lastFrameTime.
			if ((System.currentTimeMillis() - lastFrameTime) > 4000 && !hasSave2) {
				dialogDone = false;
				drawStatusText();
			}
			endFrame();
			return;
		case 1: // '\001'
			if (isLeftOn) {
				beginFrame();
				bannerSprite.paint(canvasGraphics, 2, 120, 200, 0, 0, 0);
				for (int idx = 0; idx < menuMode; idx++) {
					if (idx == GameCanvas.cursorIndex) {
						arrowSprite2.paint(canvasGraphics, 1, 120, bannerTimer + (idx * 33), 0, 0, 0);
					} else {
						arrowSprite2.paint(canvasGraphics, 0, 120, bannerTimer + (idx * 33), 0, 0, 0);
					}
				}
				for (int idx = 0; idx < answerUsed.length; idx++) {
					if (!answerUsed[idx]) {
						drawOptionGlyph(canvasGraphics, 55 + idx, bannerTimer + (count * 33) + 12, buttonFont);
						count++;
					}
				}
			}
			if (!animDone) {
				drawAnimation(canvasGraphics, arrowSprite2, 1, screenState, 120, bannerTimer + (GameCanvas.cursorIndex * 33), 0, 0, 0, false);
			} else {
				for (int idx = 0; idx < menuMode; idx++) {
					if (idx == GameCanvas.cursorIndex) {
						arrowSprite2.paint(canvasGraphics, 1, 120, bannerTimer + (idx * 33), 0, 0, 0);
					} else {
						arrowSprite2.paint(canvasGraphics, 0, 120, bannerTimer + (idx * 33), 0, 0, 0);
					}
				}
				int idxOff = 0;
				for (int idx = 0; idx < answerUsed.length; idx++) {
					if (!answerUsed[idx]) {
						drawOptionGlyph(canvasGraphics, 55 + idx, bannerTimer + (idxOff * 33) + 12, buttonFont);
						idxOff++;
					}
				}
				// Any exception in the mapping below is swallowed, and the menu still clears its
				// cursor afterwards.
				try {
					int chosen = 0;
					if (menuMode == 3) {
						enterState2(GameCanvas.cursorIndex);
						answerUsed[GameCanvas.cursorIndex] = true;
						shakeOffsets[GameCanvas.cursorIndex] = columns;
					} else if (menuMode == 2) {
						// Maps the cursor row to an answer index by skipping used answers up to
						// it; with answer 0 used, row 0 gives answer 1.
						int pos;
						for (pos = 0; pos <= GameCanvas.cursorIndex; pos++) {
							if (answerUsed[pos]) {
								chosen++;
							}
						}
						enterState2(chosen + (pos - 1));
						answerUsed[chosen + (pos - 1)] = true;
						shakeOffsets[chosen + (pos - 1)] = columns;
					} else if (menuMode == 1) {
						int ba;
						for (int pos = ba = GameCanvas.cursorIndex; pos < answerUsed.length; pos++) {
							if (!answerUsed[ba]) {
								enterState2(ba);
								answerUsed[ba] = true;
								shakeOffsets[ba] = columns;
							}
							ba++;
						}
					}
				} catch (Exception e) {
				}
				arrowSprite2.paint(canvasGraphics, 11, 120, bannerTimer + (GameCanvas.cursorIndex * 33), 0, 0, 0);
				GameCanvas.cursorIndex = 0;
				isLeftOn = false;
				return;
			}
		}
	}

	private void moveCursor(int dir) {
		try {
			int unusedIdx = 0;
			startTime = System.currentTimeMillis();
			cancelCount = 0;
			lastFrameTime = System.currentTimeMillis();
			frameCount = 0;
			switch (dir) {

			case 0:
				// The old highlight is repainted plain before the cursor moves.
				arrowSprite2.paint(canvasGraphics, 0, 120, bannerTimer + (cursorIndex * 33), 0, 0, 0);
				cursorIndex--;
				// Moving past either end wraps around the current option count.
				if (cursorIndex < 0) {
					cursorIndex = countOptions() - 1;
				}
				break;
			case 1:
				arrowSprite2.paint(canvasGraphics, 0, 120, bannerTimer + (cursorIndex * 33), 0, 0, 0);
				cursorIndex++;
				if (cursorIndex > countOptions() - 1) {
					cursorIndex = 0;
				}
				break;
			default:
				break;
			}
			arrowSprite2.paint(canvasGraphics, 1, 120, bannerTimer + (cursorIndex * 33), 0, 0, 0);
			int idxOff = 0;
			for (int idx = 0; idx < answerUsed.length; idx++) {
				if (!answerUsed[idx]) {
					drawOptionGlyph(canvasGraphics, 55 + idx, bannerTimer + (idxOff * 33) + 12, buttonFont);
					idxOff++;
				}
			}
			drawStatusText();
			// The buffer is flushed only on the first move after clipIndex was reset.
			if (clipIndex != 1) {
				flushBuffer();
				clearPending = false;
				clipIndex = 1;
			}
		} catch (Exception e) {
		}
	}
}
