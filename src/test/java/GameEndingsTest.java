/*
 * Plays two short endings in one emulator run: a game lost on its first question, checked back on
 * the menu, then typed codes that set game flags and carry a new game straight to the whole-mob
 * win and the high scores. The methods are fixed in name order because the second starts on the
 * menu where the first left off, with the name already stored.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** A lost game back to the menu, then the menu codes and the whole mob beaten. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameEndingsTest
{
    @BeforeClass
    public static void toMenu() throws Exception
    {
        GameDriver.toMenu();
    }

    @Test
    public void a_wrongAnswerShowsWhoWasRightAndEndsTheGame() throws Exception
    {
        GameDriver.keys(-5, '2', '3', '4');
        Thread.sleep(1200);
        GameDriver.keys(-6, -5);
        assertTrue(GameDriver.fireUntil(21));
        // answer(false) locks the slot after the right one, so the first question is always lost.
        GameDriver.answer(false);
        assertEquals(12, GameCanvas.hostStage);
        assertTrue("who was right", GameDriver.fireUntil(27));
        assertTrue("menu", GameDriver.fireUntil(9));
        // A lost game leaves the mob at its starting 100 and no money record is kept.
        assertEquals(100, GameDriver.get("mobLeft"));
        assertEquals(-1, GameCanvas.moneyRecordIds[0]);
    }

    @Test
    public void b_codesShowTheAnswerAndJumpToTheWholeMobBeaten() throws Exception
    {
        GameDriver.keys('#', '1', '4', '3', '7');
        assertTrue((Boolean) GameDriver.get("skipToWin"));
        GameDriver.keys('#', '1', '4', '3', '6');
        assertTrue((Boolean) GameDriver.get("debugEnabled"));
        // The stored name is kept.
        GameDriver.keys(-5, -5);
        assertTrue(GameDriver.waitForState(12, 3000));
        GameDriver.key(-5);
        assertTrue("whole mob beaten", GameDriver.waitForState(47, 10000));
        assertTrue("big win line", GameDriver.waitForState(14, 10000));
        assertEquals(98, GameCanvas.hostLine);
        assertTrue("high scores", GameDriver.fireUntil(46));
    }
}
