/*
 * Plays one game from the menu to the high scores, each test method picking up on the screen the
 * previous one left, so the methods are fixed in name order. Through GameDriver it reads the
 * game's private fields to check the stored name, the question mix, the prize per member, the bank
 * after a right answer and the score saved when the money is taken.
 */
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** One whole game, step by step: name, difficulty, host, mob, ladder, questions, taking the money. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest
{
    @BeforeClass
    public static void toMenu() throws Exception
    {
        GameDriver.toMenu();
    }

    @Test
    public void a_nameIsTypedByMultiTapAndStored() throws Exception
    {
        GameDriver.key(-5);
        assertTrue(GameDriver.waitForState(10, 3000));
        // '5' twice gives K, then A and M; '#' deletes the D typed after them.
        GameDriver.keys('5', '5', '2', '6', '3', '#');
        GameDriver.key(-6);
        assertTrue(GameDriver.waitForState(12, 3000));
        assertEquals("KAM", GameCanvas.playerName);
        GameDriver.nextFrame();
        RecordStore store = RecordStore.openRecordStore("1Vs100_GL", false);
        // The name is read back from record 4 of the store once nextFrame has let the loop finish
        // the frame; trim removes any spaces or zero bytes around it.
        assertEquals("KAM", new String(store.getRecord(4)).trim());
        store.closeRecordStore();
    }

    @Test
    public void b_difficultyChoosesTheQuestionMix() throws Exception
    {
        // The key before fire changes the difficulty, and the counts below are the easy, medium
        // and hard mix of that choice.
        GameDriver.keys(-1, -5);
        assertTrue(GameDriver.waitForState(14, 10000));
        assertEquals(8, GameDriver.get("easyQuestionCount"));
        assertEquals(6, GameDriver.get("mediumQuestionCount"));
        assertEquals(4, GameDriver.get("hardQuestionCount"));
        assertEquals(100, GameDriver.get("mobLeft"));
        assertEquals(0, GameDriver.get("bankTotal"));
    }

    @Test
    public void c_hostShowsTheMobAndTheLadder() throws Exception
    {
        assertTrue("meet the mob", GameDriver.fireUntil(41));
        assertTrue("ladder", GameDriver.fireUntil(19));
        // The first key skips to the highlighted row, the second leaves the ladder.
        GameDriver.keys(-5, -5);
        assertTrue(GameDriver.waitForState(14, 5000));
        assertEquals(62, GameCanvas.hostLine);
        assertEquals(1000, GameDriver.get("memberPrize"));
        assertTrue(GameCanvas.getString(62), GameCanvas.getString(62).indexOf("$1,000") >= 0);
        assertTrue("question", GameDriver.fireUntil(21));
    }

    @Test
    public void d_rightAnswerEliminatesTheWrongMembers() throws Exception
    {
        // The first question is an easy sum; the slot the game counts as right shows its value.
        String[] sum = ((String[]) GameDriver.get("easyQuestionText"))[0].replace("?", "").split(" ");
        GameDriver.waitForPhase(1, 10000);
        int right = Gloft1Vs100.mainScreen.computeAnswer(1);
        // computeAnswer counts slots from 0, so it is passed as right + 1; 240 is the screen width
        // given to the emulator at start.
        String[] shown = (String[]) GameDriver.call("wrapAnswerLines", 1, right + 1, 240);
        assertEquals(String.valueOf(Integer.parseInt(sum[2]) + Integer.parseInt(sum[4])), shown[0]);
        GameDriver.answer(true);
        assertEquals(6, GameCanvas.hostStage);
        assertTrue(GameDriver.fireUntil(23));
        assertTrue(GameDriver.fireUntil(14));
        int left = ((Integer) GameDriver.get("mobLeft")).intValue();
        assertTrue(left < 100);
        // Each member knocked out banks the 1,000 prize: from 100 down to 93 left, the bank must
        // hold 7,000.
        assertEquals((100 - left) * 1000, GameDriver.get("bankTotal"));
        assertEquals(2, GameDriver.get("questionNumber"));
    }

    @Test
    public void e_takingTheMoneyEndsInTheHighScores() throws Exception
    {
        // Answers right until the money offer appears; if no offer has come by question 6 the test
        // fails.
        for (int question = 2; GameCanvas.screenState != 24; question++)
        {
            assertTrue("no offer", question < 6 && GameDriver.fireUntil(21));
            GameDriver.answer(true);
            GameDriver.fireUntil(21, 24);
        }
        int bank = ((Integer) GameDriver.get("bankTotal")).intValue();
        Thread.sleep(2000);
        GameDriver.keys(-4, -5);
        assertTrue(GameDriver.waitForState(14, 5000));
        assertEquals(11, GameCanvas.hostStage);
        assertTrue("high scores", GameDriver.fireUntil(46));
        Thread.sleep(500);
        // The bank at the offer becomes the top money score, under the name typed in the first
        // test.
        assertEquals(bank, GameCanvas.moneyScores[0]);
        assertEquals("KAM", GameCanvas.moneyScoreNames[0]);
        GameDriver.key(-7);
        assertTrue(GameDriver.waitForState(9, 3000));
    }
}
