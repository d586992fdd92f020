/*
 * Tests GameCanvas helpers that need no screen: key mapping, number grouping, record encoding,
 * score sorting, the prize table and question drawing. The MIDlet is started once so that
 * mainScreen exists; the drawing test changes the per-pool flags, which later draws in the same
 * run see.
 */
import static org.junit.Assert.*;

import java.util.HashSet;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the jobs rest on that need no screen: keys, money text, records, question picking. */
public class RulesTest
{
    @BeforeClass
    public static void startGame() throws Exception
    {
        GameDriver.start();
    }

    @Test
    public void keysMapToTheGameCodes()
    {
        GameCanvas canvas = Gloft1Vs100.mainScreen;
        // Digits map to their value plus one, '0' to 1 and '9' to 10; '*' and '#' follow, the soft
        // and fire keys take 17 to 19, and unmapped keys give -1.
        assertEquals(1, canvas.mapKeyCode('0'));
        assertEquals(6, canvas.mapKeyCode('5'));
        assertEquals(10, canvas.mapKeyCode('9'));
        assertEquals(11, canvas.mapKeyCode('*'));
        assertEquals(12, canvas.mapKeyCode('#'));
        assertEquals(13, canvas.mapKeyCode(-1));
        assertEquals(17, canvas.mapKeyCode(-5));
        assertEquals(19, canvas.mapKeyCode(-6));
        assertEquals(18, canvas.mapKeyCode(-7));
        assertEquals(-1, canvas.mapKeyCode('a'));
    }

    @Test
    public void moneyIsGroupedByThousands()
    {
        assertEquals("0", GameCanvas.formatNumber(0));
        assertEquals("999", GameCanvas.formatNumber(999));
        assertEquals("1,000", GameCanvas.formatNumber(1000));
        assertEquals("123,456", GameCanvas.formatNumber(123456));
        assertEquals("1,000,000", GameCanvas.formatNumber(1000000));
    }

    @Test
    public void recordFieldsReadBackAsWritten()
    {
        byte[] record = new byte[32];
        // Each write returns the next offset: a long takes 8 bytes and a string one byte per
        // character with no length, so 8 + 8 + 5 gives 21.
        int end = GameCanvas.writeLong(record, 0, 123456789);
        end = GameCanvas.writeLong(record, end, -5);
        int nameAt = end;
        end = GameCanvas.writeString(record, end, "ALICE");
        assertEquals(21, end);
        assertEquals(123456789, GameCanvas.readLong(record, 0));
        assertEquals(-5, GameCanvas.readLong(record, 8));
        assertEquals("ALICE", GameCanvas.readString(record, nameAt, 5));
    }

    @Test
    public void scoreTablesSortWithTheirRecordIds() throws Exception
    {
        int[] scores = {5, 9, 7};
        String[] names = {"ANN", "BOB", "CAL"};
        int[] slots = {4, 5, 6};
        // Scores sort high to low with names and record ids moved in step: 9 belonged to BOB in
        // slot 5, so both lead.
        GameDriver.call("sortScores", scores, names, slots);
        assertArrayEquals(new int[] {9, 7, 5}, scores);
        assertArrayEquals(new String[] {"BOB", "CAL", "ANN"}, names);
        assertArrayEquals(new int[] {5, 6, 4}, slots);
    }

    @Test
    public void eachMemberIsWorthMoreOnLaterQuestions() throws Exception
    {
        // Each row is question, pay row and prize per member: the row climbs to 10 by question 13
        // and stays there at 18, and each prize is the row times 1000.
        int[][] questionRowValue = {{1, 1, 1000}, {3, 1, 1000}, {4, 2, 2000}, {5, 2, 2000}, {6, 3, 3000},
                {12, 9, 9000}, {13, 10, 10000}, {18, 10, 10000}};
        for (int[] expected : questionRowValue)
        {
            GameDriver.set("questionNumber", expected[0]);
            assertEquals(expected[1], GameDriver.call("pickPayIndex"));
            assertEquals(expected[2], GameDriver.get("memberPrize"));
        }
    }

    @Test(timeout = 20000)
    public void questionsAreNotRepeatedUntilThePoolRunsShort() throws Exception
    {
        Set<Integer> drawn = new HashSet<Integer>();
        // Three draws from ids below 10 take nine distinct ids, sorted within each draw, leaving
        // one id unused.
        for (int round = 0; round < 3; round++)
        {
            int[] ids = draw(1, 10, 3);
            for (int i = 0; i < ids.length; i++)
            {
                assertTrue("repeated " + ids[i], drawn.add(ids[i]));
                assertTrue(ids[i] < 10);
                if (i > 0)
                {
                    assertTrue("kept in order", ids[i - 1] < ids[i]);
                }
            }
        }
        // One unused id is left, fewer than three: the pool starts again.
        int[] ids = draw(1, 10, 3);
        assertEquals(3, ids.length);
        // Only the three new ids are flagged, so restarting the pool cleared the old flags.
        boolean[] flags = GameCanvas.flagsFor(1);
        int used = 0;
        for (int i = 0; i < 10; i++)
        {
            used += flags[i] ? 1 : 0;
        }
        assertEquals(3, used);

        // Pool 2 never draws ids 53 and 54: with only they and one other id unused, three
        // medium questions still come, from a pool started again.
        GameCanvas.preparePool(2, 244, 3);
        boolean[] medium = GameCanvas.flagsFor(2);
        for (int i = 0; i < medium.length; i++)
        {
            medium[i] = i != 53 && i != 54 && i != 100;
        }
        ids = draw(2, 244, 3);
        for (int id : ids)
        {
            assertTrue("drawn " + id, id >= 0 && id != 53 && id != 54);
        }
    }

    /**
     * Prepares the pool, draws count ids from range, and returns what GameCanvas left in
     * chosenQuestions.
     */
    private static int[] draw(int pool, int range, int count) throws Exception
    {
        GameCanvas.preparePool(pool, range, count);
        GameCanvas.pickQuestionIds(count, range, pool);
        return (int[]) GameDriver.get("chosenQuestions");
    }
}
