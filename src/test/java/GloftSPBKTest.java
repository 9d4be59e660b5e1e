/*
 * Checks the MIDlet lifecycle in the headless host: it starts in the menu, and destroyApp stops
 * the thread running GameState.run.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The MIDlet in the headless host: it starts in the menu, and destroying it ends the game loop. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GloftSPBKTest
{
    /**
     * Name ordering runs this test before the destroy test.
     */
    @Test
    public void startShowsTheMenu()
    {
        Host.start();
        assertEquals(0, GameState.currentGame);
        assertTrue(GameState.play(GameState.menuGame, -1));
    }

    @Test
    public void thenDestroyingEndsTheLoop() throws Exception
    {
        Host.start();
        Thread loop = null;
        // The loop thread is found by looking for a GameState.run frame in any thread's stack.
        for(Thread thread : Thread.getAllStackTraces().keySet())
            for(StackTraceElement frame : thread.getStackTrace())
                if(frame.getClassName().equals("GameState") && frame.getMethodName().equals("run"))
                    loop = thread;
        assertTrue(loop != null);
        GloftSPBK.instance.destroyApp(true);
        // Waits at most 2 s, so the assertion fails instead of hanging.
        loop.join(2000);
        assertFalse(loop.isAlive());
    }
}
