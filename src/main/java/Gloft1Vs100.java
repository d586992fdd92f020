/*
 * MIDlet lifecycle entry that builds one GameCanvas on first start and shows it again on later
 * starts, keeping the MIDlet and canvas in static fields until destroyApp clears them.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Gloft1Vs100 extends MIDlet
{
    public final void startApp()
    {
        // A null canvas marks a first start; otherwise resume the existing canvas and call
        // showNotify on it directly.
        if(Gloft1Vs100.mainScreen == null)
        {
            Gloft1Vs100.instance = this;
            Gloft1Vs100.mainScreen = new GameCanvas();
            Display.getDisplay(this).setCurrent(Gloft1Vs100.mainScreen);
        } else
        {
            Display.getDisplay(this).setCurrent(Gloft1Vs100.mainScreen);
            Gloft1Vs100.mainScreen.showNotify();
        }
    }

    public final void pauseApp()
    {
    }

    public final void destroyApp(boolean flag)
    {
        notifyDestroyed();
        // Clearing both statics makes a later startApp build a new canvas.
        Gloft1Vs100.mainScreen = null;
        Gloft1Vs100.instance = null;
    }

    public static Gloft1Vs100 instance;
    public static GameCanvas mainScreen;

    public Gloft1Vs100()
    {
    }
}
