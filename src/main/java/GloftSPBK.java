/*
 * Starts the game: the first startApp creates one GameState canvas, shows it and runs it on a new
 * thread. Later calls only show it again, and destroyApp calls GameState.shutdown before reporting
 * the MIDlet destroyed.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class GloftSPBK extends MIDlet
{
	public static GloftSPBK instance; //app singleton
	public static GameState gameCanvas = null;
    public static Display display = null;

    
    public GloftSPBK()
    {
        System.gc();
        instance = this;
    }

    public final void startApp()
    {
        if(display == null)
            display = Display.getDisplay(this);
        // The null check keeps a resume from starting a second game thread.
        if(gameCanvas == null)
        {
            gameCanvas = new GameState();
            display.setCurrent(gameCanvas);
            (new Thread(gameCanvas)).start();
        } else
        {
            display.setCurrent(gameCanvas);
        }
    }

    public final void pauseApp()
    {
    }

    public final void destroyApp(boolean unconditional)
    {
        if(gameCanvas != null)
        {
            GameState.shutdown();
            gameCanvas = null;
        }
        notifyDestroyed();
    }
}
