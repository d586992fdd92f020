import static org.junit.Assert.*;

import org.junit.Test;

/** Start-up to the main menu: loading, the timed screens, the sound question and the title. */
public class StartupTest
{
    @Test
    public void startsAndReachesTheMainMenu() throws Exception
    {
        GameDriver.start();
        assertTrue("sound question", GameDriver.waitForState(6, 30000));
        assertNotNull(GameCanvas.stringTable[114]);
        GameDriver.key(-7);
        assertFalse("sound off", GameCanvas.soundOn);
        assertTrue("title", GameDriver.waitForState(8, 20000));
        GameDriver.key(53);
        assertTrue("menu", GameDriver.waitForState(9, 5000));
        assertArrayEquals(new int[] {2, 3, 5, 4, 7, 8}, (int[]) GameDriver.get("menuOrder"));
    }
}
