/*
 * Drives one running game through pausing, interruptions, the pause menu and leaving, reading
 * GameCanvas statics through GameDriver. The tests run in name order and share that game, so each
 * starts where the previous one stopped: tests a and b run on the host screen (14), c and d on a
 * question (21), and the tests after e on the main menu (9). Pausing keeps the left screen in
 * savedScreenState, and pause item 105 returns to it.
 */
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Pause by key and by interruption in a game, the pause menu, and leaving the game; the last one ends the MIDlet. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PauseTest
{
    /**
     * Answers the sound question (state 6) with the left soft key, then keys through the title to
     * the host screen (14).
     */
    @BeforeClass
    public static void startAGame() throws Exception
    {
        GameDriver.start();
        assertTrue(GameDriver.waitForState(6, 30000));
        GameDriver.key(-6);
        assertTrue(GameDriver.waitForState(8, 20000));
        GameDriver.keys(53, 53, 50, 51, 52);
        Thread.sleep(1200);
        GameDriver.keys(-6, 53);
        assertTrue("host screen", GameDriver.waitForState(14, 10000));
    }

    /** Hides and shows the canvas, then waits for the sounds closed by the hide to be loaded again. */
    static void interrupt() throws Exception
    {
        Gloft1Vs100.mainScreen.hideNotify();
        Thread.sleep(200);
        Gloft1Vs100.mainScreen.showNotify();
        assertTrue(GameDriver.waitFor(5000, new GameDriver.Condition() {
            public boolean holds() { return GameCanvas.players != null && GameCanvas.players[14] != null; } }));
        Thread.sleep(200);
    }

    /** Moves the pause menu's cursor to the item with that string id and selects it. */
    static void choose(int item) throws Exception
    {
        // At most five -2 presses until the id under the cursor matches; fire then selects
        // whatever is under it, after a check that the pause menu (48) still shows.
        for (int i = 0; i < 5 && ((int[]) GameDriver.get("pauseItems"))[(Integer) GameDriver.get("pauseCursor")] != item; i++)
        {
            GameDriver.key(-2);
        }
        assertEquals(48, GameCanvas.screenState);
        GameDriver.key(-5);
    }

    static void assertPlaying(final int sound) throws Exception
    {
        // Polls for up to two seconds, so a sound that starts a little later still passes.
        assertTrue("sound " + sound, GameDriver.waitFor(2000, new GameDriver.Condition() {
            public boolean holds() { return GameCanvas.getCurrentPlayerIndex() == sound; } }));
    }

    @Test
    public void aRightSoftKeyPausesAndResumeReturnsToTheSameScreen() throws Exception
    {
        Object line = GameDriver.get("hostLine");
        GameDriver.key(-7);
        assertEquals(48, GameCanvas.screenState);
        assertEquals(14, GameCanvas.savedScreenState);
        choose(105);
        assertEquals(14, GameCanvas.screenState);
        assertEquals(line, GameDriver.get("hostLine"));
    }

    @Test
    public void bInterruptionPausesAndAgainInThePauseMenu() throws Exception
    {
        // The second interruption comes while the pause menu shows; it must keep 48 and must not
        // overwrite the saved screen 14.
        interrupt();
        assertEquals(48, GameCanvas.screenState);
        interrupt();
        assertEquals(48, GameCanvas.screenState);
        assertEquals(14, GameCanvas.savedScreenState);
        choose(105);
        assertEquals(14, GameCanvas.screenState);
    }

    @Test
    public void cQuestionTimerSkipsThePauseAndTheMusicRestarts() throws Exception
    {
        GameDriver.keyUntil(-6, 21);
        assertTrue(GameDriver.waitFor(10000, new GameDriver.Condition() {
            public boolean holds() { return GameCanvas.screenState == 21 && GameCanvas.phase == 1; } }));
        assertPlaying(2);
        Thread.sleep(3000);
        // Pausing stops the sound (-1 means no player) and must freeze the timer: after two
        // seconds paused, secondsLeft may drop by at most one, e.g. 12 to 11.
        GameDriver.key(-7);
        long left = GameCanvas.secondsLeft;
        assertEquals(-1, GameCanvas.getCurrentPlayerIndex());
        Thread.sleep(2000);
        interrupt();
        assertEquals("interrupted in the pause menu", 48, GameCanvas.screenState);
        choose(105);
        assertEquals(1, GameCanvas.phase);
        assertPlaying(2);
        assertTrue(left + " left, then " + GameCanvas.secondsLeft, GameCanvas.secondsLeft <= left && GameCanvas.secondsLeft >= left - 1);
        // An interruption pauses the question together with its sub-state; four seconds paused in
        // all must still cost at most two seconds from left.
        interrupt();
        assertEquals(21, GameCanvas.savedScreenState);
        assertEquals(1, GameCanvas.savedSubState);
        Thread.sleep(2000);
        choose(105);
        assertPlaying(2);
        assertTrue(left + " left, then " + GameCanvas.secondsLeft, GameCanvas.secondsLeft >= left - 2);
    }

    @Test
    public void dPauseMenuHelpAndSound() throws Exception
    {
        // Item 106 opens help in phase 1; left soft goes to phase 2, -4 turns to page 2, and right
        // soft returns to phase 0.
        GameDriver.key(-7);
        choose(106);
        assertEquals(1, GameCanvas.phase);
        GameDriver.key(-6);
        assertEquals(2, GameCanvas.phase);
        GameDriver.key(-4);
        assertEquals(2, GameDriver.get("helpPage"));
        GameDriver.key(-7);
        assertEquals(0, GameCanvas.phase);
        // Item 4 toggles soundOn; switching it back on plays sound 9 while the game is still
        // paused.
        choose(4);
        assertFalse(GameCanvas.soundOn);
        choose(4);
        assertTrue(GameCanvas.soundOn);
        assertPlaying(9);
        choose(105);
        assertEquals(21, GameCanvas.screenState);
    }

    @Test
    public void eQuitAndExitAskFirst() throws Exception
    {
        // Items 8 and 108 ask first, in phases 4 and 3; right soft cancels, and left soft confirms
        // leaving for the main menu.
        GameDriver.key(-7);
        choose(8);
        assertEquals(4, GameCanvas.phase);
        GameDriver.key(-7);
        assertEquals(0, GameCanvas.phase);
        choose(108);
        assertEquals(3, GameCanvas.phase);
        GameDriver.key(-7);
        assertEquals(0, GameCanvas.phase);
        choose(108);
        GameDriver.key(-6);
        assertTrue("menu", GameDriver.waitForState(9, 10000));
    }

    @Test
    public void fInterruptionOutsideAGameOnlyRestartsTheMusic() throws Exception
    {
        // Outside a game an interruption leaves the menu (9) showing and sound 3 playing again.
        assertPlaying(3);
        interrupt();
        assertEquals(9, GameCanvas.screenState);
        assertPlaying(3);
    }

    @Test
    public void gExitFromTheMenuSavesTheRecordsAndEnds() throws Exception
    {
        // From the current selection, one -1 press must reach exit; in state 42 right soft
        // declines and returns to the menu.
        GameDriver.key(-1);
        assertEquals("exit is the last item", 8, GameCanvas.menuOrder[GameCanvas.menuSelection]);
        GameDriver.key(-5);
        assertTrue(GameDriver.waitForState(42, 2000));
        GameDriver.key(-7);
        assertTrue(GameDriver.waitForState(9, 2000));
        // The first unused pool-1 id is flagged only in memory, then exit is chosen and confirmed;
        // mainScreen turning null marks the end.
        boolean[] used = GameCanvas.flagsFor(1);
        int unsaved = 0;
        while (used[unsaved])
        {
            unsaved++;
        }
        used[unsaved] = true;
        GameDriver.keys(-5, -6);
        assertTrue(GameDriver.waitFor(3000, new GameDriver.Condition() {
            public boolean holds() { return Gloft1Vs100.mainScreen == null; } }));
        RecordStore rs = RecordStore.openRecordStore("1Vs100_GL", true);
        // Record 1 holds the pool-1 flags as bits from byte 2, low bit first: id 11 is byte 3,
        // mask 8.
        assertTrue("question flag saved", (rs.getRecord(1)[2 + (unsaved >> 3)] & 1 << (unsaved & 7)) != 0);
        assertEquals("ADG", new String(rs.getRecord(4), 28, 3));
        rs.closeRecordStore();
    }
}
