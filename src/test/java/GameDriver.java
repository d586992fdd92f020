import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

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

    /** extra: arguments after the MIDlet class, e.g. "--propertiesjad", path. */
    static Gloft1Vs100 start(String... extra) throws Exception
    {
        String[] args = {"--resizableDevice", "240", "320", "--appclassloader", "system", "Gloft1Vs100"};
        String[] all = java.util.Arrays.copyOf(args, args.length + extra.length);
        System.arraycopy(extra, 0, all, args.length, extra.length);
        Headless.main(all);
        return (Gloft1Vs100) MIDletBridge.getCurrentMIDlet();
    }

    /** From a fresh start to the main menu, with sound off. */
    static void toMenu() throws Exception
    {
        start();
        waitForState(6, 30000);
        key(-7);
        waitForState(8, 20000);
        key('5');
        waitForState(9, 5000);
    }

    /** Presses fire, as the player pages through the host's lines, until one of the states. */
    static boolean fireUntil(int... states) throws Exception
    {
        return keyUntil(-5, states);
    }

    /**
     * Presses the key until one of the states. The state is looked at while the game loop sleeps,
     * so the key goes to the state that was seen.
     */
    static boolean keyUntil(int keyCode, int... states) throws Exception
    {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end)
        {
            nextFrame();
            for (int state : states)
            {
                if (GameCanvas.screenState == state)
                {
                    return true;
                }
            }
            press(keyCode);
            Thread.sleep(200);
        }
        return false;
    }

    /** Waits until the question round shows its answers and takes keys (the timer has come in). */
    static boolean waitForAnswers() throws Exception
    {
        return waitFor(15000, new Condition() { public boolean holds() throws Exception {
            return GameCanvas.screenState == 21 && GameCanvas.phase == 1 && ((Boolean) get("animDone")).booleanValue(); } });
    }

    static boolean waitForPhase(final int phase, long millis) throws Exception
    {
        return waitFor(millis, new Condition() { public boolean holds() { return GameCanvas.phase == phase; } });
    }

    /** Locks the right answer of the question shown, or the next one when right is false. */
    static void answer(boolean right) throws Exception
    {
        waitForAnswers();
        int want = ((Integer) call("computeAnswer", get("questionNumber"))).intValue();
        if (!right)
        {
            want = (want + 1) % 3;
        }
        for (int i = 0; i < 3 && slotAfterMove() != want; i++)
        {
            key(-2);
        }
        key(-5);
        waitForPhase(3, 5000);
        fireUntil(14);
    }

    /** The highlighted answer, once the last move has been drawn. */
    private static int slotAfterMove() throws Exception
    {
        waitFor(2000, new Condition() { public boolean holds() throws Exception { return !((Boolean) get("movePending")).booleanValue() && ((Integer) get("selectedAnswer")).intValue() != -1; } });
        return ((Integer) get("selectedAnswer")).intValue();
    }

    static DisplayAccess display()
    {
        return MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet()).getDisplayAccess();
    }

    /**
     * Presses the key as the game loop begins to sleep between frames, so the next frame reads it,
     * holds it until the game has read it, then releases it.
     */
    static void key(int keyCode) throws Exception
    {
        nextFrame();
        press(keyCode);
    }

    private static void press(int keyCode) throws Exception
    {
        display().keyPressed(keyCode);
        waitFor(1000, new Condition() { public boolean holds() { return GameCanvas.pressedKey != -1; } });
        waitFor(3000, new Condition() { public boolean holds() { return GameCanvas.pressedKey == -1; } });
        display().keyReleased(keyCode);
    }

    /**
     * Waits until the game loop has run one more frame, drawn it and begun to sleep. The frame's
     * own work is short, so the loop is looked at every millisecond.
     */
    static void nextFrame() throws Exception
    {
        Thread loop = null;
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet())
        {
            for (StackTraceElement call : thread.getValue())
            {
                if (call.getClassName().equals("GameCanvas") && call.getMethodName().equals("run"))
                {
                    loop = thread.getKey();
                }
            }
        }
        boolean woke = false;
        for (long end = System.currentTimeMillis() + 2000; loop != null && System.currentTimeMillis() < end; Thread.sleep(1))
        {
            boolean sleeps = sleepsInGameLoop(loop);
            if (woke && sleeps)
            {
                return;
            }
            woke |= !sleeps;
        }
    }

    private static boolean sleepsInGameLoop(Thread thread)
    {
        StackTraceElement[] stack = thread.getStackTrace();
        return stack.length > 1 && stack[0].getMethodName().equals("sleep")
                && stack[1].getClassName().equals("GameCanvas") && stack[1].getMethodName().equals("run");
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

    static Object call(String method, Object... args) throws Exception
    {
        for (Method m : GameCanvas.class.getDeclaredMethods())
        {
            if (m.getName().equals(method) && m.getParameterTypes().length == args.length)
            {
                m.setAccessible(true);
                return m.invoke(Gloft1Vs100.mainScreen, args);
            }
        }
        throw new NoSuchMethodException(method);
    }

    static void set(String field, Object value) throws Exception
    {
        Field f = GameCanvas.class.getDeclaredField(field);
        f.setAccessible(true);
        f.set(Gloft1Vs100.mainScreen, value);
    }
}
