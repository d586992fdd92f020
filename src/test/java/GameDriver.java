import java.lang.reflect.Field;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet in the headless emulator, as the window does, and drives it by key presses.
 */
final class GameDriver
{
    interface Condition
    {
        boolean holds() throws Exception;
    }

    static Gloft1Vs100 start() throws Exception
    {
        Headless.main(new String[] {"--resizableDevice", "240", "320", "--appclassloader", "system", "Gloft1Vs100"});
        return (Gloft1Vs100) MIDletBridge.getCurrentMIDlet();
    }

    static DisplayAccess display()
    {
        return MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet()).getDisplayAccess();
    }

    /** Holds the key until the game loop has read it, then releases it. */
    static void key(int keyCode) throws Exception
    {
        display().keyPressed(keyCode);
        waitFor(1000, new Condition() { public boolean holds() { return GameCanvas.pressedKey != -1; } });
        waitFor(3000, new Condition() { public boolean holds() { return GameCanvas.pressedKey == -1; } });
        display().keyReleased(keyCode);
    }

    static void keys(int... keyCodes) throws Exception
    {
        for (int k : keyCodes)
        {
            key(k);
        }
    }

    static boolean waitFor(long millis, Condition c) throws Exception
    {
        long end = System.currentTimeMillis() + millis;
        while (!c.holds())
        {
            if (System.currentTimeMillis() > end)
            {
                return false;
            }
            Thread.sleep(10);
        }
        return true;
    }

    static boolean waitForState(final int state, long millis) throws Exception
    {
        return waitFor(millis, new Condition() { public boolean holds() { return GameCanvas.screenState == state; } });
    }

    static Object get(String field) throws Exception
    {
        Field f = GameCanvas.class.getDeclaredField(field);
        f.setAccessible(true);
        return f.get(Gloft1Vs100.mainScreen);
    }

    static void set(String field, Object value) throws Exception
    {
        Field f = GameCanvas.class.getDeclaredField(field);
        f.setAccessible(true);
        f.set(Gloft1Vs100.mainScreen, value);
    }
}
