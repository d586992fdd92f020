import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

// This is one part of a larger GameCanvas class. It covers the game's screen timing and
// state ticks, the record-store save, load and delete routines with their byte encoders and
// decoders, and the title, message and animation drawing helpers. Members declared
// elsewhere in the class that this part calls are listed below:
//   private static void drawFrame(int i, int i1);
//   public final void enterState(int state);
//   private void commitCharIfTimedOut();
//   private static void clearSlots();
//   public final void startCredits();
//   public final int computeAnswer(int i);
//   public static final String getString(int i);
//   drawCenteredLines(String[] ss, int i, int i1, SpriteFont lb, boolean z);
public final class GameCanvas extends Canvas implements Runnable, PlayerListener {
    public static long startTime = 0L;
    public static int screenState;
    public static int phase;
    public static int auxState;
    public static int dialogId;
    public static int level;
    public static boolean needsRedraw;
    public static int frameCounter;
    private static SpriteFont spriteFontMain;
    private static SpriteFont spriteFontAlt;
    private static SpriteFont fontText;
    private static SpriteFont fontLabel;
    public static boolean optionFlag;
    public static Image backgroundImage;
    private static int[] slotStates;
    private static int cursorIndex;
    private static int cursorX;
    private static int columns;
    private static int answerCount;
    private static boolean[] pressedFlags;
    private static boolean[] heldFlags;
    private static boolean[] releasedFlags;
    public static String playerName;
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
    public static boolean animStopped;
    public static boolean exitRequested;
    public static Graphics canvasGraphics;
    public String[] menuItems;
    private static int slotTotal;
    public static boolean firstFrame;
    public static int textOffset;
    public static int scrollOffset;
    public static Random random;
    public static int cancelCount;
    private static int targetSlot;
    private static int animOffset;
    private static byte[] recordBuffer;
    private static boolean canAdvance;
    public static boolean answering;
    public static boolean[] answered;
    public static boolean fullRedraw;
    private static boolean frameEnded;
    private static boolean holdFlag;
    private static boolean skipFlag;
    private static int choiceCount;
    private static boolean endFlag;
    private static boolean menuFlag;
    private static boolean hintFlag;
    private static int fadeLevel;
    private static boolean drawDone;
    private static boolean blinkLocked;
    private static boolean blinkOn;
    private static boolean isJumpOn;
    private static boolean highlightChanged;
    private int currentSlot = 0;
    private static int[][] gridA;
    private static boolean isGridOn;
    private static int bonusStart;
    private static int bonusTotal;
    private static int menuCount;
    public static int bonusTimer;
    public static boolean gameFinished;
    public static int fontSize;
    private static RecordStore recordStore;
    private static String message;
    private int recordValue;
    private int recordSize;
    private int recordOffset;
    private int recordLimit;
    private static boolean adShown;
    private static int recordLength;
    private static int animKey;
    private static int animKeyB;
    private static int animFrameTotal;
    private static int animFrameIndex;
    private static int animFrameDelay;
    private static long animStartTime;
    private static SpriteFont animFrames2;
    private static boolean animLoop;
    private static boolean animDone;

    /**
     * Called once per frame. Each state waits on startTime, and adding cancelCount to a threshold
     * stretches that wait by cancelCount ms.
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
                    menuItems = null;
                    startTime = System.currentTimeMillis();
                    needsRedraw = true;
                }
                break;
            }

            case 4: {
                if (System.currentTimeMillis() - startTime > 4000L) {
                    enterState(6);
                    menuItems = null;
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
                // Steps animOffset once per 700 + cancelCount ms and stops at 3, raising
                // frameEnded.
                if (phase == 0 && System.currentTimeMillis() - startTime > 700 + cancelCount) {
                    animOffset += 1;
                    startTime = System.currentTimeMillis();
                    if (animOffset > 3) {
                        animOffset = 3;
                        frameEnded = true;
                    }
                }
                if (phase == 1 && System.currentTimeMillis() - startTime > 3000 + cancelCount)
                    startTime = System.currentTimeMillis();
                if (answering) {
                    if (phase == 2 && System.currentTimeMillis() - startTime > 1000 + cancelCount) {
                        // Without canAdvance the timer restarts, and the reveal is retried after
                        // another 1000 + cancelCount ms.
                        if (canAdvance) {
                            ++phase;
                            fullRedraw = true;
                            highlightChanged = true;
                            animDone = false;
                            // The answer is computed again at reveal time. targetSlot was taken
                            // when state 34 ended, so dialog 12 follows only if the answer at
                            // columns has not changed since.
                            answered[computeAnswer(columns)] = false;
                            if (targetSlot != computeAnswer(columns)) {
                                dialogId = 13;
                                level = 1;
                            } else {
                                dialogId = 12;
                                level = 1;
                            }
                        }
                        startTime = System.currentTimeMillis();
                    } else if (System.currentTimeMillis() - startTime > 2000 + cancelCount) {
                        startTime = System.currentTimeMillis();
                    }
                    needsRedraw = true;
                }
                break;
            }

            case 23: {
                if (phase == 2 && System.currentTimeMillis() - startTime > 500) {
                    ++choiceCount;
                    startTime = System.currentTimeMillis();
                    if (!animStopped) {
                        dialogId = 9;
                        level = 1;
                    }
                }
                // endFlag is raised once, 2000 ms into phase 4.
                if (phase == 4 && !endFlag && System.currentTimeMillis() - startTime > 2000) {
                    endFlag = true;
                    break;
                }
                break;
            }

            case 24: {
                if (phase == 2 && System.currentTimeMillis() - startTime > 2000 + cancelCount) {
                    ++phase;
                    drawDone = true;
                }
                needsRedraw = true;
                break;
            }

            case 25: {
                if (System.currentTimeMillis() - startTime > 2000 + cancelCount) {
                    ++phase;
                    // phase rises every 2000 + cancelCount ms; the second rise leaves for state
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
                        blinkOn = !blinkOn;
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
                if (System.currentTimeMillis() - startTime > 4000 + cancelCount) {
                    // Snapshots the answer that state 21 compares against when it reveals.
                    targetSlot = computeAnswer(columns);
                    answering = true;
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
                    isGridOn = true;
                    startTime = System.currentTimeMillis();
                    dialogId = 1;
                    level = -1;
                } else if (phase == 1 && currentSlot < 2 && System.currentTimeMillis() - startTime > 2000L) {

                    isGridOn = true;
                    clearSlots();
                    currentSlot += 1;
                    fadeLevel = 0;
                    for (int ix = 0; ix < gridA[currentSlot].length; ++ix) {
                        slotStates[gridA[currentSlot][ix]] = 4;
                    }
                    startTime = System.currentTimeMillis();
                } else if (System.currentTimeMillis() - startTime > 2000L) {
                    fontSize = 1;
                    enterState(14);
                    bonusTimer = 40;
                    gameFinished = true;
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
                        bonusTotal = 0;
                        menuCount = 5;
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
                        if (pressedFlags == null) {
                            pressedFlags = new boolean[243];
                        }
                        for (int ix = 0; ix < 243; ++ix) {
                            // Flag ix lives in byte 2 + ix/8, bit ix%8. Example: ix 249 is byte
                            // 33, bit 1. 250 flags use bytes 2..33, which fits the 38-byte record.
                            // The mask is positive, so a set bit 7 still compares greater than 0.
                            pressedFlags[ix] = (buffer[2 + (ix >> 3)] & 1 << (ix & 7)) > 0;
                        }
                        break;
                    }
                    case 2: {
                        if (heldFlags == null) {
                            heldFlags = new boolean[244];
                        }
                        for (int ix = 0; ix < 244; ++ix) {
                            heldFlags[ix] = (buffer[2 + (ix >> 3)] & 1 << (ix & 7)) > 0;
                        }
                        break;
                    }
                    case 3: {
                        if (releasedFlags == null) {
                            releasedFlags = new boolean[250];
                        }
                        for (int ix = 0; ix < 250; ++ix) {
                            releasedFlags[ix] = (buffer[2 + (ix >> 3)] & 1 << (ix & 7)) > 0;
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
                int count = 0;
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
            int recordId = 0;
            boolean isNewRecord = false;
            // An empty store gets three new records, which take ids 1, 2 and 3. Otherwise
            // setRecord overwrites ids 1..3 in place; if one of them is missing it throws, ending
            // the save.
            if (!re.hasNextElement()) {
                isNewRecord = true;
            }
            byte[] buffer = new byte[38];
            // itemType doubles as the record id: 1 holds pressedFlags plus the ad flag, 2
            // heldFlags, 3 releasedFlags. A null array saves as all zero bits.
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
                        if (pressedFlags == null) {
                            break;
                        }
                        for (ix = 0; ix < 243; ++ix) {
                            if (pressedFlags[ix])
                                buffer[2 + (ix >> 3)] = (byte) (buffer[2 + (ix >> 3)] | (byte) (1 << (ix & 7)));
                        }
                        break;
                    }
                    case 2: {
                        if (heldFlags == null) {
                            break;
                        }
                        for (ix = 0; ix < 244; ++ix) {
                            if (heldFlags[ix])
                                buffer[2 + (ix >> 3)] = (byte) (buffer[2 + (ix >> 3)] | (byte) (1 << (ix & 7)));
                        }
                        break;
                    }
                    case 3: {
                        if (releasedFlags == null) {
                            break;
                        }
                        for (ix = 0; ix < 250; ++ix) {
                            if (releasedFlags[ix])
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
                message = playerName;
                // The stored length counts chars, while writeString and readString deal in bytes.
                // The two agree only when every char encodes to one byte.
                recordLength = message.length();
                // Every save record is 38 bytes. Byte 0 is a flag and byte 1 the type, three
                // 8-byte fields sit at 2, 10 and 18, a 2-byte length at 26, and the name from 28.
                // That leaves 10 bytes for the name; a longer byte form throws, and the catch
                // below drops the whole save.
                byte[] buffer = new byte[38];
                ix = 0;
                // Byte 0 is 1 here, while saveRecords writes 0. loadRecords skips any of its first
                // three records whose byte 0 is not 0.
                buffer[ix++] = 1;
                buffer[ix++] = (byte) recordLimit;
                // The type is consumed by this save. A later save that skips prepareSave writes
                // type 0, which loadSlots ignores.
                recordLimit = 0;

                ix = GameCanvas.writeLong(buffer, ix, recordValue);
                ix = GameCanvas.writeLong(buffer, ix, recordSize);
                ix = GameCanvas.writeLong(buffer, ix, recordOffset);
                ix = GameCanvas.writeShort(buffer, ix, recordLength);
                ix = GameCanvas.writeString(buffer, ix, message);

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
                    recordLimit = buffer[1];
                    ix = 2;
                    recordValue = GameCanvas.readLong(buffer, ix);
                    ix += 8;
                    recordSize = GameCanvas.readLong(buffer, ix);
                    ix += 8;
                    recordOffset = GameCanvas.readLong(buffer, ix);
                    ix += 8;
                    recordLength = GameCanvas.readShort(buffer, ix);
                    ix += 2;
                    message = GameCanvas.readString(buffer, ix, recordLength);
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
     * are saved as 0. Example: itemType 3 with answerCount 37 stores 63 at offset 18.
     */
    public final void prepareSave(int recordId, int itemType) {
        recordValue = 0;
        recordSize = 0;
        recordOffset = 0;
        switch (itemType) {
            case 1: {
                recordValue = cursorX;
                recordLimit = 1;
                break;
            }
            case 2: {
                recordSize = columns - 1;
                recordLimit = 2;
                break;
            }
            case 3: {
                recordOffset = 100 - answerCount;
                recordLimit = 3;
                break;
            }
        }
        saveOrLoad(true, recordId);
    }

    public final void loadSlots() {
        try {
            recordStore = RecordStore.openRecordStore("1Vs100_GL", true);
            RecordEnumeration re = recordStore.enumerateRecords(null, null, false);
            if (priceList == null) {
                priceList = new int[10];
            }
            if (nameList == null) {
                nameList = new String[10];
            }
            if (damageList == null) {
                damageList = new int[10];
            }
            if (slotRecordB == null) {
                slotRecordB = new int[10];
            }
            if (descList == null) {
                descList = new String[10];
            }
            if (rangeList == null) {
                rangeList = new int[10];
            }
            if (levelList == null) {
                levelList = new int[10];
            }
            if (hintList == null) {
                hintList = new String[10];
            }
            if (countList == null) {
                countList = new int[10];
            }
            // Every slot is reset on each call; -1 in the id arrays marks an empty slot.
            for (int ix = 0; ix < 10; ++ix) {
                nameList[ix] = null;
                priceList[ix] = -1;
                damageList[ix] = 0;
                descList[ix] = null;
                slotRecordB[ix] = -1;
                rangeList[ix] = 0;
                hintList[ix] = null;
                levelList[ix] = -1;
                countList[ix] = 0;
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
                            damageList[perkCount] = GameCanvas.readLong(buffer, ix);
                            ix = 26;
                            recordLength = GameCanvas.readShort(buffer, ix);
                            ix += 2;
                            message = GameCanvas.readString(buffer, ix, recordLength);
                            priceList[perkCount] = recordId;
                            nameList[perkCount] = message;
                            ++perkCount;
                        }
                        break;
                    }

                    case 2: {
                        if (itemCount < 10) {
                            ix = 10;
                            rangeList[itemCount] = GameCanvas.readLong(buffer, ix);
                            ix = 26;
                            recordLength = GameCanvas.readShort(buffer, ix);
                            ix += 2;
                            message = GameCanvas.readString(buffer, ix, recordLength);
                            slotRecordB[itemCount] = recordId;
                            descList[itemCount] = message;
                            ++itemCount;
                        }
                        break;
                    }

                    case 3: {
                        if (statusCount < 10) {
                            ix = 18;
                            countList[statusCount] = GameCanvas.readLong(buffer, ix);
                            ix = 26;
                            recordLength = GameCanvas.readShort(buffer, ix);
                            ix += 2;
                            message = GameCanvas.readString(buffer, ix, recordLength);
                            levelList[statusCount] = recordId;
                            hintList[statusCount] = message;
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
                recordLength = GameCanvas.readShort(buffer, ix);
                ix += 2;
                playerName = GameCanvas.readString(buffer, ix, recordLength);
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

    public final void drawTitle() {
        String title = GameCanvas.getString(154);
        // Centres on x 120 of a 240-wide screen: an 80 px title starts at x 80.
        int x = 120 - (fontText.stringWidth(title) >> 1);
        int y = 320 - 3 * textOffset;
        fontText.drawString(canvasGraphics, title, x, y);
    }

    public final void drawMessage(int key) {
        drawCenteredLines(fontLabel.wrapText(GameCanvas.getString(key), 240), 6, lineSpacing, fontLabel, false);
        drawFrame(134, 133);
    }

    public final void drawAnimation(Graphics ctx, SpriteFont frames, int key, int keyB, int x, int y, int scale, int duration, int speed, boolean yoyo) {
        // A change of key or keyB restarts the animation; frames and yoyo are taken only then.
        if (animKeyB != keyB || animKey != key) {
            animFrames2 = frames;
            animKey = key;
            animKeyB = keyB;
            animFrameTotal = animFrames2.getFrameCount(key);
            animFrameIndex = 0;
            animFrameDelay = animFrames2.getFrameDuration(key, animFrameIndex);
            animLoop = yoyo;
            animStartTime = System.currentTimeMillis();
            animDone = false;
        }
        if (!animDone) {
            // animStopped freezes the frame while it keeps being painted.
            if (System.currentTimeMillis() - animStartTime > animFrameDelay && !animStopped) {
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
                    animFrameDelay = animFrames2.getFrameDuration(key, animFrameIndex);
                    animStartTime = System.currentTimeMillis();
                }
            }
            animFrames2.paintFrame(ctx, key, animFrameIndex, x, y, scale, duration, speed);
        }
    }
}
