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

	public static int frameCounter;

	public static int nextStage;

	public static int level;

	public static boolean needsRedraw;

	public static int savedSubState;

	private static SpriteFont footerFont;

	public static boolean paused;

	private static SpriteFont buttonFont;

	private static SpriteFont numberFont;

	private static SpriteFont wrapFont;

	private static SpriteFont infoFont;

	private static SpriteFont bannerSprite;

	private static SpriteFont arrowSprite;

	private static SpriteFont sceneSprite;

	private static SpriteFont backgroundSprite2;

	public static Image logoImage;

	private static int[] slotStates;

	private static int[] levelData;

	private static final int[] groupSizes;

	private static final int[] animFrames;

	private static final int[][] positionTable;

	private static final int[] offsets;

	private static int offset;

	private static int defaultGap;

	private static int animTicks;

	private static int panelHeight;

	private static int cursorX;

	private static int columns;

	private static int answerCount;

	private static int comboCounter;

	private static int slotParam;

	private static int textFrame2;

	public static Graphics canvasGraphics;

	public static byte[][] resourceData;

	private static int dialogId;

	public static boolean firstFrame;

	public static int pressedKey;

	private static int bonusCount;

	public static boolean hasSave2;

	private static int bestScore;

	private static int bonusStep;

	private static int bannerStep;

	private static int animPhase;

	private static int idleTicks;

	private static int targetSlot;

	public static boolean failed;

	private static boolean shouldExit;

	private static boolean isPreview;

	private static boolean aborted;

	private static int bossPhase;

	private static int[] candidates;

	private static int[] pollList;

	private static int choiceCount;

	private static int menuStepCount;

	private static boolean fullRedraw;

	private static int animStep2;

	private static boolean flagS;

	private static int hitCount;

	private static boolean hintUsed;

	private static int comboCount;

	private static int comboTimer;

	private static int comboMax;

	private static int animTimer2;

	public static final int[][] colorTable;

	public static int colorCount;

	public static int colorA;

	public static int colorB;

	public static int colorIndex;

	private static int activeSide;

	private static int flashTimer;

	private static int shadeMax;

	private static boolean drawDone;

	private static boolean animPending;

	private static boolean allowRetry;

	public static int bonusTimer;

	public static boolean gameFinished;

	public static int fontSize;

	private static boolean dialogDone;

	private static int clipIndex;

	private static boolean summaryShown;

	private static boolean isItemLocked;

	private static boolean animDone;

	/**
	 * Drives the per-phase drawing. flagS marks the first frame of a phase, which gets a full
	 * redraw. Later frames repaint only the regions that change.
	 */
	private void updateScreen() {
        switch (phase) {
        case 0:
            if (flagS) {
                redrawScene();
                drawSlotsUpTo(-1);
                flagS = false;
            } else {
                // After the first frame, only the bottom 53-pixel strip is repainted.
                drawSlotFrame(0, 267, 240, 53);
            }
            drawAnimation(canvasGraphics, backgroundSprite2, 2, screenState, 120, 273, 0, 0, 0, false);
            if (animDone) {
                backgroundSprite2.draw(canvasGraphics, 36 - 2, 120, 273, 0, 0, 0);
                backgroundSprite2.draw(canvasGraphics, 0, 34, 279, 0, 0, 0);
                backgroundSprite2.draw(canvasGraphics, 58 - 1, 120, 277, 0, 0, 0);
                phase = 1;
                flagS = true;
            }
			canvasGraphics.setClip(0, 0, 240, 320);
            break;

        case 1:
            if (flagS) {
                redrawScene();
                drawSlotsUpTo(-1);
                backgroundSprite2.draw(canvasGraphics, 36 - 2, 120, 273, 0, 0, 0);
                backgroundSprite2.draw(canvasGraphics, 0, 34, 279, 0, 0, 0);
                backgroundSprite2.draw(canvasGraphics, 58 - 1, 120, 277, 0, 0, 0);
                flagS = false;
            } else {
                drawWaves();
            }

            drawAnimation(canvasGraphics, backgroundSprite2, 4, 1, 99, 209, 0, 0, 0, false);
            if (animDone) {
                // With no steps to reveal, goes straight to the result phase.
                if (menuStepCount <= 0) {
                    phase = 4;
                    flagS = true;
                    break;
                }
                phase = 2;
                flagS = false;
            }
            break;

        case 2:
			canvasGraphics.setClip(0, 0, 240, 320);
            if (flagS) {
                redrawScene();
                drawHitSlots(choiceCount);
                flagS = false;
            } else {
				canvasGraphics.setClip(0, 202, 240, 118);
            }

            drawSlotsUpTo(choiceCount);
            drawWaves();
            drawAnimation(canvasGraphics, backgroundSprite2, 1, screenState, 120, 273, 0, 0, 0, true);
            if (aborted) {
                backgroundSprite2.draw(canvasGraphics, 0, 34, 279, 0, 0, 0);
                backgroundSprite2.draw(canvasGraphics, 57, 120, 277, 0, 0, 0);
                backgroundSprite2.draw(canvasGraphics, 73, 99, 209, 0, 0, 0);
                // comboCount - choiceCount is how many of this round's candidates are still
                // unrevealed.
                String t = new StringBuffer().append("").append(comboCount - choiceCount).toString();
                int textWidth = buttonFont.stringWidth(t);
                buttonFont.drawString(canvasGraphics, t, 120 - (textWidth >> 1), 253);

                drawNumberLabel(canvasGraphics, (new StringBuffer()).append(choiceCount).append("").toString(), 78, 275, 30, 23, 14, numberFont);
                // Running total shown during the reveal: cursorX plus panelHeight for each slot
                // shown so far. It is added to cursorX only when phase 4 accepts a key.
                drawLabel((new StringBuffer()).append(cursorX + choiceCount * panelHeight).append("").toString(), 122, 279, 110, 20, 14, buttonFont);

                if (choiceCount >= menuStepCount) {
                    phase = 4;
                    flagS = true;
                }
            } else {
                redrawScene();
                drawSlotsUpTo(-1);
                handleInput();
            }
			canvasGraphics.setClip(0, 0, 240, 320);
            break;

        case 3:
        case 4:
			canvasGraphics.setClip(0, 0, 240, 320);
            if (flagS) {
                redrawScene();
                drawHitSlots(choiceCount);
                comboCounter = 0;
                // Recounts the state-2 slots once per entry into the phase. Later frames reuse
                // comboCounter.
                for (int i = 0; i < slotStates.length; i++) {
                    if (slotStates[i] == 2) {
                        comboCounter++;
                    }
                }
                System.out.println((new StringBuffer()).append("finished calculationg").append(comboCounter).toString());
                flagS = false;
                backgroundSprite2.draw(canvasGraphics, 73, 99, 209, 0, 0, 0);
                String power = (new StringBuffer()).append("").append(comboCount - choiceCount).toString();
                int powerWidth = buttonFont.stringWidth(power);
                buttonFont.drawString(canvasGraphics, power, 120 - (powerWidth >> 1), 253);
            } else {
                drawWaves();
				canvasGraphics.setClip(0, 267, 240, 53);
            }
            drawAnimation(canvasGraphics, backgroundSprite2, 1, screenState, 120, 273, 0, 0, 0 ,true);
            backgroundSprite2.draw(canvasGraphics, 0, 34, 279, 0, 0, 0);
            backgroundSprite2.draw(canvasGraphics, 57, 120, 277, 0, 0, 0);

            drawNumberLabel(canvasGraphics, new StringBuffer().append(comboCounter).append("").toString(), 78, 275, 30, 23, 14, numberFont);
            if (answerCount == 0) {
                drawLabel("1000000", 122, 279, 110, 20, 14, buttonFont);
            } else {
                drawLabel((new StringBuffer()).append(cursorX + comboCounter * panelHeight).append("").toString(), 122, 279, 110, 20, 14, buttonFont);

            }
            drawSoftKeys(131, 128);
			canvasGraphics.setClip(0, 0, 240, 320);
            break;

        case 5:
            // The first four frames shift sprite frame 73 back one step per frame.
            if (++animStep2 < 5) {
                redrawScene();
                drawSlotsMode(2);
                backgroundSprite2.draw(canvasGraphics, 73 - animStep2, 99, 209, 0, 0, 0);
                drawRoundStats();
                break;
            }

            // The arrow slides from animPhase (240 on entry) by 10 per frame and reaches 120 after
            // 12 frames. It then sets flagS so the summary is drawn once.
            if (animPhase > 120) {
                redrawScene();
                drawSlotsMode(2);
                arrowSprite.draw(canvasGraphics, 2, animPhase, 200, 0, 0, 0);
                animPhase -= 10;
                drawRoundStats();

                if (animPhase <= 120) {
                    flagS = true;
                }
                break;
            }

            if (flagS) {
                redrawScene();
                arrowSprite.draw(canvasGraphics, 2, 120, 200, 0, 0, 0);
                drawSlotsMode(2);
                flagS = false;
                summaryShown = true;
				clipIndex = 1;
                endFrame();
                drawFrame(canvasGraphics, 11, 10, 240 - 24, 66 - 6, 0xffffff);
                String[] lines = wrapFont.wrapText(getString(99), 240 - 24);
                drawTextBlock(canvasGraphics, lines, 11, 10, 240 - 24, 66 - 6, infoFont);
                drawRoundStats();
                drawSoftKeys(131, 128);
            } else {
                endFrame();
            }

            // Redraws the dialog every frame until dialogDone is set or hasSave2 is true.
            if (!dialogDone && !hasSave2) {
                drawFrame(canvasGraphics, 11, 10, 240 - 24, 66 - 6, 0xffffff);
                String lines[] = infoFont.wrapText(getString(99), 210);
                drawTextBlock(canvasGraphics, lines, 11, 10, 240 - 24, 66 - 6, infoFont);
            }
            break;

        case 6:
            if (flagS) {
                redrawScene();
                drawSlotsMode(2);
                arrowSprite.draw(canvasGraphics, 2, 120, 200, 0, 0, 0);
                flagS = false;
				clipIndex = 1;
                endFrame();
                drawFrame(canvasGraphics, 11, 10, 240 - 24, 66 - 6, 0xffffff);
                String lines[] = wrapFont.wrapText(getString(100), 240 - 24);
                drawTextBlock(canvasGraphics, lines, 11, 10, 240 - 24, 66 - 6, infoFont);
                drawSoftKeys(131, 128);
            } else {
                endFrame();
            }
            if (!dialogDone && !hasSave2) {
                drawFrame(canvasGraphics, 11, 10, 240 - 24, 66 - 6, 0xffffff);
                String[] lines = wrapFont.wrapText(getString(100), 210);
                drawTextBlock(canvasGraphics, lines, 11, 10, 240 - 24, 66 - 6, infoFont);
            }
            break;

        default:
            break;
        }

        // Soft keys are drawn on every phase, and the clip is restored to full screen so the next
        // frame starts unclipped.
        drawSoftKeys(131, 128);
		canvasGraphics.setClip(0, 0, 240, 320);
    }
	private void drawRoundStats() {
			backgroundSprite2.draw(canvasGraphics, 34, 120, 273, 0, 0, 0);
			backgroundSprite2.draw(canvasGraphics, 0, 34, 279, 0, 0, 0);
			backgroundSprite2.draw(canvasGraphics, 58 - 1, 120, 277, 0, 0, 0);
			drawNumberLabel(canvasGraphics, (new StringBuffer()).append(comboCounter).append("").toString(), 78, 275, 30, 23, 14, numberFont);
			drawLabel((new StringBuffer()).append(cursorX).append("").toString(), 122, 279, 110, 20, 14, buttonFont);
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
     * Marks from the finished round become permanent (2 to 1). Round counters restart and pollList
     * is dropped.
     */
    private void resetRound() {
        if (slotStates != null) {
            for (int i = 0; i < slotStates.length; i++) {
                if (slotStates[i] == 2) {
                    slotStates[i] = 1;
                }
            }
        }
        choiceCount = 0;
        comboTimer = 0;
        menuStepCount = 0;
        aborted = false;
        pollList = null;
    }

    private void resetGame() {
        clearSlots();
        isPreview = false;
        // One answer per slot, matching the 100 entries clearSlots allocates on first use.
        answerCount = 100;
        cursorX = 0;
        fullRedraw = true;
        flagS = true;
        aborted = false;
        failed = false;
        resetRound();
    }
    /**
     * Returns how many slots to mark this round, chosen by band from the number of slots not in
     * state 1. That number is also stored in comboCount. The result is clamped so it never exceeds
     * that number.
     */
    private int pickOptionCount() {
        int zombieRemaining = 0;
        int m_slotWillBePopped;
        for (int i = 0; i < slotStates.length; i++) {
            if (slotStates[i] == 1) {
                zombieRemaining++;
            }
        }
        int mobRemaining;
        comboCount = mobRemaining = slotStates.length - zombieRemaining;
        m_slotWillBePopped = 0;
        randomBelow(100);
        System.out.println((new StringBuffer()).append("mobRemaining : ").append(mobRemaining).toString());

        if (mobRemaining > 90) {
            int random;
            random = columns > 3 ? 12 : pickValue(0, 12);

            System.out.println(new StringBuffer().append("Random : ").append(random).toString());
            if (random > 5) {
                m_slotWillBePopped = pickValue(2, 7);
            } else {
                m_slotWillBePopped = pickValue(4, 7);
            }
        } else if (mobRemaining > 50) {
            int random;
            if (columns > 6) {
                random = columns > 10 ? 0 : pickValue(0, 14);
            } else {
                random = pickValue(3, 14);
            }

            System.out.println((new StringBuffer()).append("Random : ").append(random).toString());
            if(random >= 8) {
                m_slotWillBePopped = pickValue(4, 12);
            } else if(random >= 3) {
                m_slotWillBePopped = pickValue(10, 16);
            } else if(!hintUsed) {
                // The larger pick in this band happens once per hintUsed flag. After it, the band
                // falls back to the smaller range.
                m_slotWillBePopped = pickValue(20, 24);
                hintUsed = true;
            } else {
                m_slotWillBePopped = pickValue(14, 16);
            }
        } else if (mobRemaining > 20) {
            int random;
            random = columns > 11 ? 0 : pickValue(0, 14);

            System.out.println((new StringBuffer()).append("Random : ").append(random).toString());
            if(random >= 8) {
                m_slotWillBePopped = pickValue(5, 9);
            } else if(random >= 3) {
                m_slotWillBePopped = pickValue(7, 10);
            } else if(!hintUsed) {
                m_slotWillBePopped = pickValue(18, 19);
                hintUsed = true;
            } else {
                m_slotWillBePopped = pickValue(8, 14);
            }
        } else if (mobRemaining > 3) {
            int random;
            random = columns > 13 ? 0 : pickValue(0, 10);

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
            if(fontSize == 13) {
                if(mobRemaining - m_slotWillBePopped == 0) {
                    m_slotWillBePopped = 0;
                }
            }
        } else {
            m_slotWillBePopped = pickValue(0, 10) >= 5 ? 0 : 1;
            // hitCount only grows, so from the third call in this last band the pick is forced to
            // 1.
            if(++hitCount > 2 || columns > 14) {
                m_slotWillBePopped = 1;
            }
            if(failed && targetSlot != computeAnswer(columns)) {
                m_slotWillBePopped = 0;
            }
            if(fontSize ==13) {
                m_slotWillBePopped = 0;
            }
        }
        if (mobRemaining < Math.abs(m_slotWillBePopped)) {
            m_slotWillBePopped = mobRemaining;
        }
        // Cleared on every call, so failed only influences the pick made right after it was set.
        failed = false;
        System.out.println((new StringBuffer()).append("Get Wrong ------1----:").append(Math.abs(m_slotWillBePopped)).toString());
        // In screenState 33, bossPhase becomes the slot count left after this pick when targetSlot
        // matches computeAnswer(columns). Otherwise it is redrawn from a range up to half the
        // pick, and left unchanged when the pick is 0.
        if(screenState == 33) {
            if(targetSlot == computeAnswer(columns)) {
                bossPhase = (slotStates.length - zombieRemaining) - Math.abs(m_slotWillBePopped);
            } else {
                if(m_slotWillBePopped != 0) {
                    bossPhase = pickValue(1, Math.abs(m_slotWillBePopped) / 2);
                    System.out.println((new StringBuffer()).append("m_totalMobPolled : ").append(bossPhase).toString());
                }
            }
        }
        return Math.abs(m_slotWillBePopped);
    }

	/**
	 * With exp == -1, or in screenState 32, every slot is drawn idle or dead. Otherwise only the
	 * state-2 slot whose order among state-2 slots equals comboTimer is drawn as hit, and
	 * comboTimer then advances to the number of state-2 slots counted, capped at exp. With
	 * comboTimer 2 and exp 3, the third state-2 slot is drawn and comboTimer becomes 3.
	 */
	private void drawSlotsUpTo(int exp) {
        int mobes = 0;
		int slotX = 0;
        for (int i = 0; i < slotStates.length; i++) {
            slotX = getSlotX(i);
            if (slotStates[i] == 1) {
                drawDeadSlot(slotX, i);
            } else if (exp == -1 || screenState == 32 || mobes >= exp || slotStates[i] != 2) {
                drawIdleSlot(slotX, i);
            } else { //polled
                if (comboTimer == mobes) {
					// The clip stays on this 20x24 cell for the rest of the loop, so later slots
					// paint nothing outside it. The caller must reset the clip.
					canvasGraphics.setClip(computeSlot(i + 1, slotX), getOptionY(i), 20, 24);
                    drawHitSlot(slotX, i);
                }
                mobes++;
            }
        }
        comboTimer = mobes;
    }

	private void drawHitSlots(int exp) {
		int mobes = 0;
		for (int i = 0; i < slotStates.length; i++) {
			int slotX = getSlotX(i);
			if (slotStates[i] == 1) {
				drawDeadSlot(slotX, i);
			} else if (mobes >= exp || slotStates[i] != 2) {
				drawIdleSlot(slotX, i);
			} else {
				drawHitSlot(slotX, i);
				mobes++;
			}
		}
	}

    /**
     * Modes: 1 shows untouched slots and retry candidates as popped, 2 shows marked slots as hit
     * (or dead while fullRedraw is set), 3 shows pollList and retry candidates as popped, and 4
     * shows every slot idle.
     */
    private void drawSlotsMode(int mode) {
        int slotX = 0;
        for (int i = 0; i < slotStates.length; i++) {
            slotX = getSlotX(i);
            boolean rotated = false;
            switch (mode) {
            case 1:
                if (allowRetry && candidates != null) {
                    for (int j = 0; j < candidates.length; j++) {
                        if (candidates[j] == i && slotStates[i] != 2) {
                            drawPopSlot(slotX, i);
                            rotated = true;
                        }
                    }
                }
                if (!rotated) {
                    if (slotStates[i] == 1) {
                        drawDeadSlot(slotX, i);
                    } else if (slotStates[i] == 0) {
                        drawPopSlot(slotX, i);
                    } else {
                        drawIdleSlot(slotX, i);
                    }
                }
                break;

            case 2:
                if (slotStates[i] == 1) {
                    drawDeadSlot(slotX, i);
                } else if (slotStates[i] == 2) {
                    if (!fullRedraw) {
						canvasGraphics.setClip(computeSlot(i + 1, slotX), getOptionY(i), 20, 24);
                        drawHitSlot(slotX, i);
                    } else {
                        drawDeadSlot(slotX, i);
                    }
                } else {
                    drawIdleSlot(slotX, i);
                }
				break;

            case 3:
                if (allowRetry && candidates != null) {
                    for (int j = 0; j < candidates.length; j++) {
                        if (candidates[j] == i && slotStates[i] == 2) {
                            drawPopSlot(slotX, i);
                            rotated = true;
                        }
                    }
                }
                if (!rotated) {
                    if (slotStates[i] == 1) {
                        drawDeadSlot(slotX, i);
                    } else if (isPolled(i)) {
                        drawPopSlot(slotX, i);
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
     * reset and the next markPolled.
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
     * Returns the group (row) that holds slot pos and leaves comboMax at the total slot count up
     * to and including that group. computeSlot depends on that side effect. If pos lies past every
     * group, it returns 0 and comboMax ends at the sum of all groups.
     */
    private int getSlotX(int pos) {
        int totalMobes = 0;
        comboMax = 0;
        for (int i = 0; i < groupSizes.length; i++) {
            comboMax += groupSizes[i];
            if (comboMax >= pos + 1) {
                totalMobes = i;
                break;
            }
        }
		return totalMobes;
    }

    /**
     * slot is the row from getSlotX, which selects the frame offset. index is the slot, which
     * selects position and overlay frame. The four draw methods differ only in base frame: 20
     * idle, 5 hit, 10 popped, 15 dead, with the dead overlay shifted by 56.
     */
    private void drawIdleSlot(int slot, int index) {
        sceneSprite.draw(canvasGraphics, 20 - animFrames[slot] + 1, computeSlot(index + 1, slot), getOptionY(index), 0, 0, 0);
        sceneSprite.draw(canvasGraphics, levelData[index], computeSlot(index + 1, slot), getOptionY(index), 0, 0, 0);
    }
    private void drawHitSlot(int slot, int index) {
        sceneSprite.draw(canvasGraphics, 5 - animFrames[slot] + 1, computeSlot(index + 1, slot), getOptionY(index), 0, 0, 0);
        sceneSprite.draw(canvasGraphics, levelData[index], computeSlot(index + 1, slot), getOptionY(index), 0, 0, 0);
    }
    private void drawPopSlot(int slot, int index) {
        sceneSprite.draw(canvasGraphics, 10 - animFrames[slot] + 1, computeSlot(index + 1, slot), getOptionY(index), 0, 0, 0);
        sceneSprite.draw(canvasGraphics, levelData[index], computeSlot(index + 1, slot), getOptionY(index), 0, 0, 0);
    }
    private void drawDeadSlot(int slot, int index) {
        sceneSprite.draw(canvasGraphics, 15 - animFrames[slot] + 1, computeSlot(index + 1, slot), getOptionY(index), 0, 0, 0);
        sceneSprite.draw(canvasGraphics, levelData[index] + 56, computeSlot(index + 1, slot), getOptionY(index), 0, 0, 0);
    }

    private void redrawScene() {
		clearScreen();
        drawWaves();
		canvasGraphics.setClip(0, 0, 240, 320);
        sceneSprite.draw(canvasGraphics, 0, 120, 160, 0, 0, 0);
    }

    private void drawSlotFrame(int x, int y, int w, int h) {
		canvasGraphics.setClip(x, y, w, h);
		clearScreen();
        drawWaves();
		canvasGraphics.setClip(x, y, w, h);
        sceneSprite.draw(canvasGraphics, 0, 120, 160, 0, 0, 0);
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
		if (colorIndex++ > 3) {
			colorIndex = 0;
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
		sceneSprite.draw(canvasGraphics, 24, 120, 0, 0, 0, 0);
		canvasGraphics.setClip(0, 0, 240, 320);
	}
	/**
	 * menuStepCount grows by the full list length, but answerCount drops only for slots that
	 * actually change from 0 to 2. Repeated or already-marked entries therefore add steps without
	 * using up answers, and answerCount never goes below 0.
	 */
	private void markPolled(int[] poll2) {
        System.out.println(new StringBuffer().append("currentMembers : ").append(answerCount).toString());
        menuStepCount += poll2.length;
        int count = 0;
        if (animPending && targetSlot != computeAnswer(columns)) {
            System.out.println("pollWrong[i] : -----");
            pollList = new int[bossPhase];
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
                if (answerCount > 0) {
                    answerCount--;
                }
            }
        }
    }
	// x position of a slot inside its row
	private int computeSlot(int index, int rowIndex) {
	    // Reads comboMax as getSlotX left it, so getSlotX must have just run for this same slot.
	    // The index argument is 1-based. With groupSizes {3, 4}, slot 4 gives row 1 and comboMax
	    // 7, and computeSlot(5, 1) takes step 4 - (7 - 5) - 1 = 1, the second position in that
	    // row.
	    return positionTable[rowIndex][0] + (groupSizes[rowIndex] - (comboMax - index) - 1) * positionTable[rowIndex][1];
	}

    /**
     * Callers pass the slot index, so offsets is read with one entry per slot.
     */
    private int getOptionY(int rowIndex) {
        return offsets[rowIndex];
    }

    /**
     * The first call after isPreview is cleared only prepares the options (unless aborted) and
     * consumes no key. Later calls react only to keys 6, 17 and 19.
     */
    private void handleInput() {
        if (!isPreview) {
            if (!aborted) {
                prepareOptions();
            }
            isPreview = true;
        } else if (isPreview && (pressedKey == 6 || pressedKey == 17 || pressedKey == 19)) {
            switch (phase) {
            case 2:
                phase = 4;
                startTime = System.currentTimeMillis();
                flagS = true;
                // Skips the reveal animation by treating every step as already shown.
                choiceCount = menuStepCount;
                break;

            case 4:
                if (answerCount == 0) {
					resetRound();
					// This matches the fixed "1000000" total that phase 4 shows when answerCount
					// is 0.
					cursorX = 1000000;
					enterState(47);
                    isItemLocked = false;
                    firstFrame = true;
					gameFinished = true;
                    isPreview = false;
					flashTimer = 0;
				} else {
                    // Waits until phase 4 has drawn its first frame, which recounts comboCounter.
                    // The score is then added exactly once, matching the total phase 4 displayed.
                    if (!flagS) {
                        phase++;
                        flagS = true;
                        fullRedraw = true;
                        comboTimer = 0;
                        animStep2 = 0;
                        animPhase = 240;
                        cursorX += comboCounter * panelHeight;
                    }
                }
                break;

            case 5: {
                // Ignores keys until the arrow has finished sliding in.
                if (animPhase <= 120) {
                    if (columns < 4 || columns == 5) {
                        fullRedraw = true;
                        flagS = true;
                        flashTimer = 0;
                        isPreview = false;
                        aborted = false;
                        resetRound();
                        enterState(14);
                        fontSize = 10;
                        bonusTimer = 82;
                        needsRedraw = true;
                    } else {
                        phase++;
                        flagS = true;
                    }
                }
                break;
            }

            case 6:
                // Without hasSave2, the key only clears dialogDone. updateScreen keeps redrawing
                // the dialog while it is false.
                if (!hasSave2) {
                    dialogDone = false;
					break;
                }

				if (answerCount == 0) {
					resetRound();
					cursorX = 1000000;
					enterState(47);
                    isItemLocked = false;
                    firstFrame = true;
					gameFinished = true;
                    isPreview = false;
					flashTimer = 0;
					break;
				}
				fullRedraw = true;
				phase = 2;
                drawDone = true;
                enterState(24);
                flagS = true;
                flashTimer = 0;
                activeSide = 1;
                isPreview = false;
                aborted = false;
                resetRound();
                shadeMax = 2;
				nextStage = 16;
				level = 1;
                break;

            default:
                break;
            }
        }
        needsRedraw = true;
    }

/**
 * Marks every slot not already in state 1 and zeroes answerCount, so the next accepted key in
 * phase 4 or 6 ends the game.
 */
private void chooseAnswers() {
        for (int i = 0; i < this.slotStates.length; ++i) {
            if (this.slotStates[i] != 1) {
                this.slotStates[i] = 2;
            }
        }
        this.answerCount = 0;
}
}
