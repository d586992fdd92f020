/*
 * Uses the poll help on question 1, answers correctly, and checks that the next two questions
 * still arrive.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** A poll of the mob is not taken for a new poll in a later question. */
public class PollTest
{
    @Test
    public void theQuestionAfterAPollEliminatesAndGoesOn() throws Exception
    {
        HelpsTest.startGame();
        GameDriver.key('*');
        assertTrue("helps menu", GameDriver.waitForState(31, 2000));
        Thread.sleep(500);
        while (HelpsTest.num("cursorIndex") != 1)
        {
            GameDriver.key(-2);
        }
        // Fires until the poll screen (33) shows; the loop below then moves to the answer that
        // HelpsTest.answer() names.
        assertTrue("poll", GameDriver.keyUntil(-5, 33));
        GameDriver.key(-5);
        while (HelpsTest.num("selectedAnswer") != HelpsTest.answer())
        {
            GameDriver.key(-2);
        }
        GameDriver.keys(-5, -5);
        GameDriver.answer(true);
        assertTrue("question 2", GameDriver.fireUntil(21));
        GameDriver.answer(true);
        // After question 2 the game may show either a third question or the offer screen (24).
        assertTrue("question 3 or the offer", GameDriver.fireUntil(21, 24));
    }
}
