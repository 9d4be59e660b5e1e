import java.util.function.BooleanSupplier;
import javax.microedition.lcdui.Canvas;

/**
 * Runs the MIDlet in MicroEmulator's headless host, once per JVM, and plays it with keys as a
 * player does: key bits as in GameState (0..9 digits, 14 UP, 15 LEFT, 16 RIGHT, 17 DOWN, 18 FIRE).
 */
final class Host
{
    static final int UP = 14, LEFT = 15, RIGHT = 16, DOWN = 17, FIRE = 18;

    static void start()
    {
        // A non-null canvas means the host already runs in this JVM, so it is started only once.
        if(GloftSPBK.gameCanvas == null)
            org.microemu.app.Headless.main(new String[] { "--usesystemclassloader", "GloftSPBK" });
        // The error is thrown only on a timeout while still in the menu. A round left running by
        // an earlier class does not fail the start.
        if(!waitFor(() -> GameState.canvas != null && GameState.currentGame == 0 && GameState.frameCounter > 0, 10000) && GameState.currentGame == 0)
            throw new AssertionError("the menu did not show");
    }

    static int keyCode(int bit)
    {
        if(bit <= 9)
            return Canvas.KEY_NUM0 + bit;
        // Any bit other than the four arrows maps to FIRE.
        int action = bit == UP ? Canvas.UP : bit == LEFT ? Canvas.LEFT : bit == RIGHT ? Canvas.RIGHT : bit == DOWN ? Canvas.DOWN : Canvas.FIRE;
        return GameState.canvas.getKeyCode(action);
    }

    static void hold(int bit)
    {
        GameState.canvas.keyPressed(keyCode(bit));
    }

    static void release(int bit)
    {
        GameState.canvas.keyReleased(keyCode(bit));
    }

    /** Presses a key and lets it go two frames later. */
    static void press(int bit)
    {
        hold(bit);
        // The key is held for two frames so the loop surely sees it down.
        frames(2);
        release(bit);
    }

    /** Waits for n frames of the loop. */
    static void frames(int n)
    {
        long start = System.currentTimeMillis();
        int until = GameState.frameCounter + n;
        // The wait gives up after 200 ms per frame plus 2 s. A stalled loop then returns instead
        // of hanging, without an error.
        while(GameState.frameCounter < until && System.currentTimeMillis() - start < 200L * n + 2000)
            sleep(5);
    }

    static boolean waitFor(BooleanSupplier condition, long millis)
    {
        long end = System.currentTimeMillis() + millis;
        while(!condition.getAsBoolean())
        {
            if(System.currentTimeMillis() > end)
                return false;
            sleep(5);
        }
        return true;
    }

    static void sleep(long millis)
    {
        try
        {
            Thread.sleep(millis);
        } catch(InterruptedException e)
        {
            // Rethrown unchecked so lambdas and loops can call sleep.
            throw new RuntimeException(e);
        }
    }

    /** Picks game, level 1..9 and mode in the menu with the arrow keys, then FIRE starts the round. */
    static void startRound(int game, int level, boolean hard)
    {
        if(GameState.currentGame != 0)
            throw new AssertionError("not in the menu");
        // The menu has three lines: game, level (0-based, so level 1 is menuLevel 0) and mode.
        // Each DOWN moves to the next one.
        while(GameState.menuLine != 0)
            press(UP);
        while(GameState.menuGame != game)
            press(GameState.menuGame < game ? RIGHT : LEFT);
        press(DOWN);
        while(GameState.menuLevel != level - 1)
            press(GameState.menuLevel < level - 1 ? RIGHT : LEFT);
        press(DOWN);
        // One RIGHT toggles the mode.
        if((GameState.menuHard == 1) != hard)
            press(RIGHT);
        press(FIRE);
        if(!waitFor(() -> GameState.currentGame == game && GameState.screenState >= 2, 3000))
            throw new AssertionError("game " + game + " did not start");
    }

    /** Waits for play (state 3). */
    static void waitPlay()
    {
        if(!waitFor(() -> GameState.screenState == 3 || GameState.screenState >= 7, 20000))
            throw new AssertionError("play did not start");
    }

    /** Waits for the end of the round and its result, then a key returns to the menu; true for a win. */
    static boolean finish()
    {
        // The round must reach state 7 or more with ended clear and a result flag set.
        if(!waitFor(() -> GameState.screenState >= 7 && !GameState.ended && (GameState.winFlag || GameState.loseFlag), 60000))
            throw new AssertionError("the round did not end, state " + GameState.screenState);
        boolean won = GameState.winFlag;
        // FIRE is pressed only after 15 frames, which gives the result screen time to take keys.
        frames(15);
        press(FIRE);
        if(!waitFor(() -> GameState.currentGame == 0, 3000))
            throw new AssertionError("no return to the menu");
        return won;
    }
}
