/*
 * Visits the main menu's side screens, sound, high scores, help, about and the promotion screen,
 * in one run started with game.jad's properties. Before the menu it writes four blank records and
 * three score records into the game's store, so the high score screen has a name to show and
 * tables to clear. Each test returns to the menu except the last, which follows the promotion link
 * and checks that the MIDlet is gone and the emulator reported the request.
 */
import static org.junit.Assert.*;


import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/** The side screens of the main menu, one job each; the last one ends the MIDlet. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuScreensTest
{
    /**
     * Text of the last message the emulator reported, set by the listener the promotion test adds.
     */
    static String requested;

    @BeforeClass
    public static void toTheMenuWithScoresStored() throws Exception
    {
        GameDriver.start("--propertiesjad", "game.jad");
        assertTrue(GameDriver.waitForState(6, 30000));
        // Unlike GameDriver.toMenu, this answers the start question with sound on.
        GameDriver.key(-6);
        assertTrue("sound on at the start question", GameCanvas.soundOn);
        assertTrue(GameDriver.waitForState(8, 20000));
        GameDriver.nextFrame();
        RecordStore rs = RecordStore.openRecordStore("1Vs100_GL", true);
        // Four blank 38-byte records come first; the three score records after them are what
        // clearing removes, leaving 4.
        for (int id = 1; id <= 4; id++)
        {
            rs.addRecord(new byte[38], 0, 38);
        }
        for (int type = 1; type <= 3; type++)
        {
            // Byte 0 is 1 and byte 1 the table type; the amount, 1000 times the type, is a long at
            // 2 + 8 × (type − 1), so 3000 sits at byte 18 for type 3, and the name goes at the
            // offset writeShort returns after writing 3 at byte 26.
            byte[] r = new byte[38];
            r[0] = 1;
            r[1] = (byte) type;
            GameCanvas.writeLong(r, 2 + 8 * (type - 1), 1000 * type);
            GameCanvas.writeString(r, GameCanvas.writeShort(r, 26, 3), "BOB");
            rs.addRecord(r, 0, 38);
        }
        rs.closeRecordStore();
        GameDriver.key(53);
        assertTrue(GameDriver.waitForState(9, 5000));
    }

    static void choose(int item) throws Exception
    {
        // menuOrder maps each row to an item number; the highlight moves down at most eight times
        // until the wanted item is selected, and fire opens it.
        for (int i = 0; i < 8 && GameCanvas.menuOrder[GameCanvas.menuSelection] != item; i++)
        {
            GameDriver.key(-2);
        }
        assertEquals(item, GameCanvas.menuOrder[GameCanvas.menuSelection]);
        GameDriver.key(-5);
    }

    @Test
    public void aSoundItemSwitchesSoundAndTheConfirmationSound() throws Exception
    {
        choose(4);
        // Item 4 switches sound; with sound off no player is current.
        assertFalse(GameCanvas.soundOn);
        assertEquals(-1, GameCanvas.getCurrentPlayerIndex());
        choose(3);
        assertTrue(GameDriver.waitForState(43, 2000));
        Thread.sleep(300);
        assertEquals("no sound while off", -1, GameCanvas.getCurrentPlayerIndex());
        GameDriver.key(-7);
        assertTrue(GameDriver.waitForState(9, 2000));
        choose(4);
        assertTrue(GameCanvas.soundOn);
        assertTrue("confirmation sound", GameDriver.waitFor(2000, new GameDriver.Condition() {
            // Turning sound back on plays player 9 as confirmation.
            public boolean holds() { return GameCanvas.getCurrentPlayerIndex() == 9; } }));
    }

    @Test
    public void bHighScoreTablesSwitchAndClear() throws Exception
    {
        choose(6);
        assertTrue(GameDriver.waitForState(46, 2000));
        assertEquals("BOB", ((String[]) GameDriver.get("moneyScoreNames"))[0]);
        GameDriver.key(-4);
        // The two keys step through the tables, phase holding the one shown; two steps on from 1
        // wrap to 0, so there are three tables.
        assertEquals(1, GameCanvas.phase);
        GameDriver.keys(-4, -4);
        assertEquals("wraps", 0, GameCanvas.phase);
        GameDriver.key(-3);
        assertEquals(2, GameCanvas.phase);
        GameDriver.key(-6);
        assertEquals("clear?", 3, GameCanvas.phase);
        GameDriver.key(-7);
        assertEquals("kept", 2, GameCanvas.phase);
        GameDriver.keys(-6, -6);
        assertTrue(GameDriver.waitForState(9, 2000));
        GameDriver.nextFrame();
        RecordStore rs = RecordStore.openRecordStore("1Vs100_GL", true);
        assertEquals("scores deleted", 4, rs.getNumRecords());
        rs.closeRecordStore();
        // After the clear the whole menu order is checked.
        assertArrayEquals(new int[] {2, 3, 5, 4, 7, 8}, GameCanvas.menuOrder);
    }

    @Test
    public void cHelpPagesAndBack() throws Exception
    {
        choose(3);
        assertTrue(GameDriver.waitForState(43, 2000));
        GameDriver.key(-6);
        assertTrue(GameDriver.waitForState(44, 2000));
        assertTrue("two pages", GameDriver.waitFor(2000, new GameDriver.Condition() {
            // helpPageCount is set only once the pages are laid out, so it is polled.
            public boolean holds() throws Exception { return GameDriver.get("helpPageCount").equals(2); } }));
        GameDriver.key(-4);
        // Pages count from 1; one key goes forward, the other back.
        assertEquals(2, GameDriver.get("helpPage"));
        GameDriver.key(-3);
        assertEquals(1, GameDriver.get("helpPage"));
        GameDriver.key(-6);
        assertTrue(GameDriver.waitForState(43, 2000));
        GameDriver.key(-7);
        assertTrue(GameDriver.waitForState(9, 2000));
    }

    @Test
    public void dAboutShowsTheVersionThenTheCredits() throws Exception
    {
        choose(7);
        assertTrue(GameDriver.waitForState(45, 2000));
        Thread.sleep(300);
        assertEquals("1.0.0", GameCanvas.appVersion);
        assertTrue("credits start by time", GameDriver.waitFor(7000, new GameDriver.Condition() {
            public boolean holds() { return GameCanvas.phase == 1; } }));
        // A key must move creditLineIndex past the block shown; twelve more keys pass the rest,
        // and the last block then scrolls out by itself.
        int block = (Integer) GameDriver.get("creditLineIndex");
        GameDriver.key(-6);
        assertTrue("next block by key", (Integer) GameDriver.get("creditLineIndex") > block);
        for (int i = 0; i < 12; i++)
        {
            GameDriver.key(-6);
        }
        assertTrue("the last block scrolls out to the menu", GameDriver.waitForState(9, 10000));
    }

    @Test
    public void ePromotionScreenBackThenLinkEndsTheGame() throws Exception
    {
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable t) { requested = text; } });
        // newBadgeX is -1 when no new mark is drawn; before the promotion screen is seen, a mark
        // must be shown.
        assertNotEquals("new mark", -1, GameDriver.get("newBadgeX"));
        choose(5);
        assertTrue(GameDriver.waitForState(52, 2000));
        assertTrue((Boolean) GameDriver.get("adShown"));
        GameDriver.nextFrame();
        RecordStore rs = RecordStore.openRecordStore("1Vs100_GL", true);
        // Byte 1 of record 1 becomes 1 once the screen is seen, and the mark is gone back on the
        // menu.
        assertEquals("seen flag saved", 1, rs.getRecord(1)[1]);
        rs.closeRecordStore();
        GameDriver.key(-7);
        assertTrue(GameDriver.waitForState(9, 2000));
        assertTrue("menu music again", GameDriver.waitFor(2000, new GameDriver.Condition() {
            // Leaving the screen starts the menu music, player 3.
            public boolean holds() { return GameCanvas.getCurrentPlayerIndex() == 3; } }));
        assertEquals("no new mark", -1, GameDriver.get("newBadgeX"));
        choose(5);
        assertTrue(GameDriver.waitForState(52, 2000));
        GameDriver.key(-6);
        assertTrue(GameDriver.waitFor(3000, new GameDriver.Condition() {
            // Following the link ends the MIDlet, clearing mainScreen, and the emulator reports
            // the request through the listener.
            public boolean holds() { return Gloft1Vs100.mainScreen == null && requested != null; } }));
        assertTrue(requested, requested.endsWith("http://localhost/"));
    }
}
