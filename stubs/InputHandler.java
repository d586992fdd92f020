import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Stand-in for the promotion ("more games") screen, an ad service that is not part of this
 * program. It shows a plain screen with the caller's message; the left soft key or fire follows
 * the link (pendingUrl then holds a local placeholder address), the right soft key leaves, after
 * which update() reports the screen done once.
 */
public class InputHandler
{
    public static boolean available;
    public static boolean backRequested;
    public static boolean musicResetRequested;
    public static String pendingUrl;

    private static String message = "";
    private static boolean leaving;

    public static void init()
    {
        available = true;
    }

    public static void showMessage(String text, int mode)
    {
        message = text;
        leaving = false;
        backRequested = false;
        pendingUrl = null;
        musicResetRequested = true;
    }

    /**
     * True once, on the frame after the player chose to leave; backRequested is raised one frame
     * earlier so the game restarts its menu music.
     */
    public static boolean update()
    {
        if (leaving && !backRequested)
        {
            leaving = false;
            return true;
        }
        return false;
    }

    public static void draw(Graphics g)
    {
        g.setColor(0x000000);
        g.fillRect(0, 0, 240, 320);
        g.setColor(0xFFFFFF);
        g.setFont(Font.getDefaultFont());
        g.drawString(message, 120, 140, Graphics.TOP | Graphics.HCENTER);
        g.drawString("MORE GAMES", 120, 160, Graphics.TOP | Graphics.HCENTER);
        g.drawString("OPEN", 2, 318, Graphics.BOTTOM | Graphics.LEFT);
        g.drawString("BACK", 238, 318, Graphics.BOTTOM | Graphics.RIGHT);
    }

    public static void handleKeyPressed(int keyCode)
    {
        if (keyCode == -6 || keyCode == -5)
        {
            pendingUrl = "http://localhost/";
        }
        else if (keyCode == -7)
        {
            leaving = true;
            backRequested = true;
        }
    }

    public static void handleKeyReleased(int keyCode)
    {
    }
}
