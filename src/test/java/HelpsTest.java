/*
 * Plays one game whose first question uses all three helps and whose second checks the help rules
 * and the clock. Each help is chosen from the first row of the help menu, so each a test expects
 * the helps already used to have left the list, and the methods are fixed in name order. The b
 * tests stay on the second question and rewrite helpUsed and helpUsedAt through reflection, to
 * reopen spent helps or to fill up the uses on one question.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The three helps of the question round ('*'), played in one game: the help tests use them in turn
 * on the first question, the rule tests run on the second.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HelpsTest
{
    @BeforeClass
    public static void startGame() throws Exception
    {
        GameDriver.toMenu();
        GameDriver.keys(-5, '2', '3', '4');
        Thread.sleep(1200);
        GameDriver.keys(-6, -5);
        playToNextQuestion();
    }

    static void playToNextQuestion() throws Exception
    {
        assertTrue(GameDriver.fireUntil(21));
        waitForAnswers();
    }

    /** Waits until the answers are shown and the player can choose one. */
    static void waitForAnswers() throws Exception
    {
        assertTrue("answers shown", GameDriver.waitForAnswers());
    }

    static int num(String field) throws Exception
    {
        return ((Number) GameDriver.get(field)).intValue();
    }

    static int answer() throws Exception
    {
        // The right slot, 0 to 2, of the question on screen.
        return Gloft1Vs100.mainScreen.computeAnswer(num("questionNumber"));
    }

    /** '*', then fire on the help menu's first row once the menu is drawn. */
    static void chooseFirstHelp() throws Exception
    {
        GameDriver.key('*');
        assertTrue("helps menu", GameDriver.waitForState(31, 2000));
        // The wait lets the menu be drawn before fire; a press that still comes too early is
        // caught below.
        Thread.sleep(500);
        GameDriver.key(-5);
        // A key the menu did not take (it is still on its first phase) is pressed again.
        if (!GameDriver.waitFor(2000, new GameDriver.Condition() { public boolean holds() throws Exception { return num("phase") != 0 || GameCanvas.screenState != 31; } }))
        {
            GameDriver.key(-5);
        }
    }

    static void waitForTimeLeft(final int seconds) throws Exception
    {
        assertTrue(GameDriver.waitFor(30000, new GameDriver.Condition()
        {
            public boolean holds() throws Exception
            {
                return num("secondsLeft") <= seconds;
            }
        }));
    }

    @Test
    public void a1_twoMembersAnswerAndAnOptionIsRemoved() throws Exception
    {
        chooseFirstHelp();
        assertTrue("bubbles", GameDriver.waitForState(32, 5000));
        assertTrue(GameDriver.waitFor(2000, new GameDriver.Condition()
        {
            public boolean holds() throws Exception
            {
                return GameDriver.get("candidates") != null;
            }
        }));
        GameDriver.nextFrame();
        int[] marks = (int[]) GameDriver.get("pollList");
        int removed = num("eliminatedOption");
        // Exactly one of the two bubbles must name the right slot; the exclusive or is false when
        // both or neither do.
        assertTrue("one right bubble", marks[0] == answer() ^ marks[1] == answer());
        // Slots 0, 1 and 2 add up to 3, so the removed slot is the one neither bubble named:
        // bubbles on 0 and 2 leave 1.
        assertEquals("the third option is removed", 3, marks[0] + marks[1] + removed);
        GameDriver.key(-5);
        waitForAnswers();
        // Four moves pass every slot, and each time the highlight must have skipped the removed
        // one.
        for (int i = 0; i < 4; i++)
        {
            GameDriver.key(-2);
            assertTrue(num("selectedAnswer") != removed);
        }
        assertFalse(((boolean[]) GameDriver.get("answerEnabled"))[removed]);
    }

    @Test
    public void a2_pollTheMobShowsHowManyChoseTheAnswer() throws Exception
    {
        chooseFirstHelp();
        assertTrue("poll", GameDriver.waitForState(33, 10000));
        GameDriver.key(-5);
        // Fire on the poll's explanation goes on to picking an answer.
        assertEquals("pick an answer", 1, num("phase"));
        while (num("selectedAnswer") != answer())
        {
            GameDriver.key(-2);
        }
        GameDriver.key(-5);
        assertEquals(2, num("phase"));
        int count = num("pollVotes");
        // With the right answer picked, its votes must be more than half of the members left and
        // no more than all of them.
        assertTrue("most of the mob chose the right answer: " + count, count > num("mobLeft") / 2 && count <= num("mobLeft"));
        GameDriver.key(-5);
        waitForAnswers();
        int slot = num("selectedAnswer");
        GameDriver.key(-2);
        // After the poll the question is still open, since the highlight still moves.
        assertTrue("still answering", num("selectedAnswer") != slot);
    }

    @Test
    public void a3_trustTheMobLocksTheAnswerAndRevealsIt() throws Exception
    {
        chooseFirstHelp();
        assertTrue("reveal", GameDriver.waitFor(5000, new GameDriver.Condition()
        {
            public boolean holds() throws Exception
            {
                return GameCanvas.screenState != 31;
            }
        }));
        // Trusting the mob locks an answer straight away, in phase 3.
        assertEquals(3, num("phase"));
        assertEquals("ten or more members left: the right answer", answer(), num("selectedAnswer"));
        // All three helps are now spent.
        assertArrayEquals(new boolean[] {true, true, true}, (boolean[]) GameDriver.get("helpUsed"));
        // A locked answer does not move with the key.
        GameDriver.key(-2);
        assertEquals("locked", answer(), num("selectedAnswer"));
        GameDriver.key(-5);
        assertTrue(GameDriver.waitForState(14, 2000));
        // Host stage 6 follows a right answer, as in GameTest.
        assertEquals("right answer", 6, num("hostStage"));
    }

    @Test
    public void b1_eachHelpOncePerGameAndAtMostThreeOnAQuestion() throws Exception
    {
        playToNextQuestion();
        GameDriver.key('*');
        Thread.sleep(300);
        // With every help spent, '*' leaves the question on screen.
        assertEquals("no help left", 21, GameCanvas.screenState);
        int question = num("questionNumber");
        GameDriver.set("helpUsed", new boolean[3]);
        // helpUsedAt holds the question each help was used on; three on this question keep the
        // menu shut even with helpUsed cleared.
        GameDriver.set("helpUsedAt", new int[] {question, question, question});
        GameDriver.key('*');
        Thread.sleep(300);
        assertEquals("three on this question", 21, GameCanvas.screenState);
        // Moving one use to the previous question lets the menu open again.
        GameDriver.set("helpUsedAt", new int[] {question, question, question - 1});
        chooseFirstHelp();
        assertTrue(GameDriver.waitForState(32, 5000));
        Thread.sleep(300);
        GameDriver.key(-5);
        waitForAnswers();
    }

    @Test
    public void b2_timerStopsDuringAHelpAndIsGivenBack() throws Exception
    {
        waitForTimeLeft(20);
        int left = num("secondsLeft");
        pollWithAPause();
        // The clock counts whole seconds, so the time given back can miss one at each end.
        assertTrue("given back", num("secondsLeft") >= left - 2);
        // Waiting for 3 seconds or less means the second poll must add time, not only give back
        // the paused seconds.
        waitForTimeLeft(3);
        // Reopens only the second help, so the poll is again on the first row.
        GameDriver.set("helpUsed", new boolean[] {true, false, true});
        pollWithAPause();
        // A help begun with 3 seconds or less must leave at least 4 afterwards.
        assertTrue("topped up from 3 or less", num("secondsLeft") >= 4);
    }

    /** The poll on the first help row, three seconds on its explanation, and back to the question. */
    static void pollWithAPause() throws Exception
    {
        chooseFirstHelp();
        assertTrue("poll", GameDriver.waitForState(33, 10000));
        // Three seconds spent on the explanation, which the clock must not count.
        Thread.sleep(3000);
        GameDriver.keys(-5, -5);
        assertEquals(2, num("phase"));
        GameDriver.key(-5);
        waitForAnswers();
        Thread.sleep(300);
    }
}
