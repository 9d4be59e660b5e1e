/*
 * Drives game 22 through the menu with a bot that reads GameState.miniVars each frame and presses
 * keys as a player would. playToWin moves between lanes 0..2 and throws; the tests use it to win
 * at levels 1 and 9, to cross a hard-mode level rise, and to time pickup gaps. The other tests
 * check a loss with no input, the return to the menu, and pausing while the canvas is hidden.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The MIDlet in the headless host, and game 22, the duel (GameController), played through the menu. */
public class GameControllerTest
{
    static final int GAME = 22;

    @BeforeClass
    public static void startMidlet()
    {
        Host.start();
    }

    /** Plays the duel: dodge the opponent's throws, catch a falling pickup, throw it from the opponent's lane. */
    static void playToWin()
    {
        Host.waitPlay();
        // Loops only while screen state 3 (play) lasts, so it also stops when the round ends.
        while(GameState.screenState == 3)
        {
            int[] mv = GameState.miniVars;
            // Skips frames where the array is not ready, mv[2] is set, or mv[9] is not positive.
            if(mv == null || mv[2] != 0 || mv[9] <= 0)
            {
                Host.frames(1);
                continue;
            }
            boolean[] danger = new boolean[3];
            int lane = -1;
            for(int shot = 0, lowest = -1; shot < 10; shot++)
                if(mv[45 + shot] == 1 && mv[65 + shot] > 0)
                {
                    // A kind-0 shot from 70 above to 20 below mv[6] marks its lane mv[75 + shot]
                    // as dangerous.
                    if(mv[55 + shot] == 0 && mv[85 + shot] > mv[6] - 70 && mv[85 + shot] <= mv[6] + 20)
                        danger[mv[75 + shot]] = true;
                    else if(mv[55 + shot] == 1 && mv[11] == 0 && mv[85 + shot] > lowest && mv[85 + shot] < mv[6])
                    {
                        lowest = mv[85 + shot];
                        lane = mv[75 + shot];
                    }
                }
            // While holding something, the target becomes the lane in mv[3].
            if(mv[11] > 0)
                lane = mv[3];
            // Step is -1, 0 or +1 toward the target; for example, target lane 2 from lane 0 gives
            // +1.
            int step = lane < 0 || lane == mv[5] ? 0 : lane < mv[5] ? -1 : 1;
            // Escapes a dangerous lane: from lane 2 go left, from lane 1 left if lane 0 is clear
            // (else right), from lane 0 right.
            if(danger[mv[5]] && (step == 0 || danger[mv[5] + step]))
                step = mv[5] == 2 || mv[5] == 1 && !danger[0] ? -1 : 1;
            // Moves only out of danger or into a clear lane; otherwise fires when aligned and
            // holding, unless mv[1] is 2.
            if(step != 0 && (danger[mv[5]] || !danger[mv[5] + step]))
                Host.press(step < 0 ? Host.LEFT : Host.RIGHT);
            else if(step == 0 && mv[11] > 0 && mv[1] != 2)
                Host.press(Host.FIRE);
            else
                Host.frames(1);
        }
    }

    @Test
    public void winsByMovingAndThrowingAtLevelsOneAndNine()
    {
        // Runs levels 1 and 9 only, since the step is 8.
        for(int level = 1; level <= 9; level += 8)
        {
            // Seeding the shared random makes each round repeatable.
            GameState.random.setSeed(level);
            Host.startRound(GAME, level, false);
            playToWin();
            assertTrue("won at level " + level, Host.finish());
        }
    }

    @Test
    public void losesWhenLeftAloneThenReturnsToTheMenu()
    {
        for(int level = 1; level <= 9; level += 8)
        {
            Host.startRound(GAME, level, false);
            Host.waitPlay();
            assertFalse("left alone at level " + level, Host.finish());
            // finish() has already pressed FIRE, so currentGame 0 means the menu is back.
            assertEquals(0, GameState.currentGame);
        }
    }

    @Test
    public void hardModeRaisesTheLevelDuringPlay()
    {
        Host.startRound(GAME, 1, true);
        Host.waitPlay();
        // In hard mode the level index must rise within 8 s while play continues.
        assertTrue(Host.waitFor(() -> GameState.levelIndex >= 1, 8000));
        assertEquals(3, GameState.screenState);
        assertEquals(0, GameState.miniVars[0]);
        playToWin();
        assertEquals(7, GameState.screenState);
        assertTrue(Host.finish());
    }

    @Test
    public void hidingPausesAndAKeyResumes()
    {
        Host.startRound(GAME, 1, false);
        Host.waitPlay();
        // Showing another screen hides the canvas, which should move the game to state 6 with
        // frameTime frozen.
        GloftSPBK.display.setCurrent(new javax.microedition.lcdui.Form("away"));
        assertTrue(Host.waitFor(() -> GameState.screenState == 6, 2000));
        int time = GameState.frameTime;
        Host.frames(10);
        assertEquals(time, GameState.frameTime);
        GloftSPBK.display.setCurrent(GloftSPBK.gameCanvas);
        // Key bit 5 is the digit 5.
        Host.press(5);
        // Resume is proven by frameTime counting down below its frozen value.
        assertTrue(Host.waitFor(() -> GameState.screenState == 3 && GameState.frameTime < time, 2000));
        Host.finish();
    }

    /** Each life the opponent has lost takes time off the gap between pickups. */
    @Test
    public void pickupsComeSoonerOnceTheOpponentHasLostALife() throws InterruptedException
    {
        GameState.random.setSeed(9);
        Host.startRound(GAME, 9, false);
        Host.waitPlay();
        // mv[23] is read as the gap at the start of the round.
        int first = GameState.miniVars[23];
        // Thread-safe list, because the watcher adds to it while the test thread later reads it.
        java.util.List<Integer> gaps = new java.util.concurrent.CopyOnWriteArrayList<>();
        Thread watcher = new Thread(() -> {
            for(int last = 0; GameState.screenState == 3; Host.sleep(1))
            {
                int[] mv = GameState.miniVars;
                // Each change of mv[40] while mv[9] < mv[20] records mv[40] - mv[12] as one gap.
                if(mv != null && mv[40] != last && mv[9] < mv[20])
                    gaps.add(mv[40] - mv[12]);
                last = mv == null ? last : mv[40];
            }
        });
        watcher.start();
        playToWin();
        // Joining before the checks makes sure every gap has been recorded.
        watcher.join();
        assertTrue(Host.finish());
        assertFalse(gaps.isEmpty());
        for(int gap : gaps)
            assertTrue("gap " + gap + " after a lost life, " + first + " at the start", gap < first);
    }
}
