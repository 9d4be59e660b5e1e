import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Games 1..7 (SceneHandlers) played through the menu: each to a win at levels 1 and 9 by a bot
 * reading GameState.miniVars, then to a loss; target and battle also run on in hard mode across a
 * level rise.
 */
public class SceneHandlersTest
{
    /**
     * Index is the aim game's direction code: 0 up, 1 right, 2 down, 3 left.
     */
    static final int[] DIRECTION = { Host.UP, Host.RIGHT, Host.DOWN, Host.LEFT };

    @BeforeClass
    public static void startMidlet()
    {
        Host.start();
    }

    static boolean playing()
    {
        return GameState.screenState == 3;
    }

    /** Starts a round with a fixed seed and waits for play. */
    static void start(int game, int level, boolean hard)
    {
        // Each game and level pair gets its own repeatable seed, e.g. game 3 at level 9 seeds 39.
        GameState.random.setSeed(game * 10 + level);
        Host.startRound(game, level, hard);
        Host.waitPlay();
    }

    /** True once the level has risen during play and some frames have gone by at the new level. */
    static BooleanSupplier risen()
    {
        int[] after = { 0 };
        // The count only starts once the level has risen, because && skips the increment before
        // that; the array lets the lambda keep the count between calls.
        return () -> GameState.levelIndex >= 1 && ++after[0] > 25;
    }

    static void hardModeRunsOn(int game, BooleanSupplier right, Runnable wrong)
    {
        start(game, 1, true);
        BooleanSupplier stop = risen();
        while(playing() && !stop.getAsBoolean())
            right.getAsBoolean();
        assertEquals("still in play after the level rose", 3, GameState.screenState);
        assertEquals(1, GameState.levelIndex);
        wrong.run();
        assertFalse("hard mode ends in a loss", Host.finish());
    }

    // Game 1, target: steer the catcher (held LEFT/RIGHT) under every beam.

    /** The x where the beam next to come down enters the catch band (y over 88). */
    static int landing(int[] mv)
    {
        // best starts huge so the first falling beam is searched up to t 400; x falls back to
        // mv[12] + 15 when no beam is falling.
        int best = 1 << 30, x = mv[12] + 15;
        for(int s = 0; s < 15; s++)
            if(mv[26 + s + 90] == 1)
            {
                int xa = (GameState.cos(mv[26 + s + 45]) * 10000 * mv[2]) >> 12;
                int ya = (GameState.cos(90 - mv[26 + s + 45]) * 10000 * mv[2]) >> 12;
                // Bounding t by start + best means a later beam replaces the aim only if it
                // reaches the band sooner.
                for(int t = mv[26 + s + 60]; t < mv[26 + s + 60] + best && t < 400; t++)
                {
                    int y = mv[4] - ((ya * t) / 3 / 10000 - (mv[26 + s + 105] * t * t) / 3 / 3);
                    if(y > 88)
                    {
                        best = t - mv[26 + s + 60];
                        // The aim is capped at 110.
                        x = Math.min(110, mv[26 + s] + mv[26 + s + 75] * ((xa * t) / 3 / 10000));
                        break;
                    }
                }
            }
        return x;
    }

    static int heldKey = -1;

    static void holdOnly(int key)
    {
        // An unchanged key is left held rather than released and pressed again every frame.
        if(key == heldKey)
            return;
        if(heldKey >= 0)
            Host.release(heldKey);
        if(key >= 0)
            Host.hold(key);
        heldKey = key;
    }

    static boolean catchBeams()
    {
        int[] mv = GameState.miniVars;
        int aim = landing(mv);
        // The dead band of 4 either side stops the catcher switching direction every frame; -1
        // releases all keys.
        holdOnly(mv[17] > aim + 4 ? Host.LEFT : mv[17] < aim - 4 ? Host.RIGHT : -1);
        Host.frames(1);
        return true;
    }

    static void runAway()
    {
        holdOnly(Host.LEFT);
        Host.waitFor(() -> !playing(), 10000);
        holdOnly(-1);
    }

    @Test
    public void target()
    {
        for(int level = 1; level <= 9; level += 8)
        {
            start(1, level, false);
            while(playing())
                catchBeams();
            holdOnly(-1);
            assertTrue("caught every beam at level " + level, Host.finish());
        }
        start(1, 1, false);
        runAway();
        assertFalse("a missed beam loses", Host.finish());
        hardModeRunsOn(1, SceneHandlersTest::catchBeams, () -> {
            holdOnly(-1);
            runAway();
        });
    }

    // Game 2, hunt: one swing, timed so that the target is in reach four ticks later.

    @Test
    public void hunt()
    {
        for(int level = 1; level <= 9; level += 8)
        {
            start(2, level, false);
            while(playing())
            {
                int[] mv = GameState.miniVars;
                // Swings only when mv[1] plus four ticks of mv[2] reaches 88.
                if(mv[4] == 0 && mv[1] + 4 * mv[2] >= 88)
                    Host.press(Host.FIRE);
                else
                    Host.frames(1);
            }
            assertTrue("hit at level " + level, Host.finish());
        }
        start(2, 1, false);
        assertFalse("no swing loses", Host.finish());
    }

    // Game 3, battle: swing (FIRE) when a projectile to hit back is two ticks from the player; the wrong
    // player swings only at the ones to leave alone.

    static boolean swing(boolean wrong)
    {
        int[] mv = GameState.miniVars;
        boolean press = false;
        if(mv[1] == 0 || mv[1] == 5)
            for(int n = 0; n < mv[13]; n++)
                if(mv[28 + n] == 1 && (mv[26 + n] == 0) != wrong && mv[16 + n] >= mv[14 + n] - 3 && mv[16 + n] < mv[14 + n])
                    press = true;
        if(press)
            Host.press(Host.FIRE);
        else
            Host.frames(1);
        return true;
    }

    @Test
    public void battle()
    {
        for(int level = 1; level <= 9; level += 8)
        {
            start(3, level, false);
            while(playing())
                swing(false);
            assertTrue("hit back every throw at level " + level, Host.finish());
        }
        start(3, 9, false);
        while(playing())
            swing(true);
        assertFalse("the wrong swings lose", Host.finish());
        hardModeRunsOn(3, () -> swing(false), () -> {
            while(playing())
                swing(true);
        });
    }

    // Game 4, aim: the direction of the blinking target (0 up, 1 right, 2 down, 3 left).

    @Test
    public void aim()
    {
        for(int level = 1; level <= 9; level += 8)
        {
            start(4, level, false);
            while(playing() && GameState.miniVars[0] == 0)
                Host.press(DIRECTION[GameState.miniVars[18 + GameState.miniVars[4]]]);
            assertTrue("every target at level " + level, Host.finish());
        }
        start(4, 9, false);
        // Adding 2 mod 4 gives the opposite direction, e.g. 1 right becomes 3 left.
        Host.press(DIRECTION[(GameState.miniVars[18] + 2) % 4]);
        assertFalse("the opposite direction loses", Host.finish());
    }

    // Game 5, drive: hold a key to brake so the car stops within the tolerance of x 30.

    /** Whether the car, at x with speed v before this tick, can still be stopped in the zone. */
    static boolean canStop(int x, int v, int brake, int tolerance)
    {
        // Tries coasting one more tick at speed v first, then braking now. v must be above 0, or
        // coasting never moves x and the recursion never ends.
        if(x - v > 0 && canStop(x - v, v, brake, tolerance))
            return true;
        int slower = Math.max(v - brake, 0);
        if(x - slower <= 0)
            return false;
        // Once braking reaches speed 0, the car must rest less than tolerance from x 30. Example:
        // x 50, v 10, brake 5 gives x 45 at speed 5, then rest at 45, which succeeds only if
        // tolerance exceeds 15.
        return slower == 0 ? Math.abs(x - 30) < tolerance : canStop(x - slower, slower, brake, tolerance);
    }

    @Test
    public void drive()
    {
        for(int level = 1; level <= 9; level += 8)
        {
            start(5, level, false);
            while(playing())
            {
                int[] mv = GameState.miniVars;
                // Brakes only when coasting this tick would leave no way to stop in the zone; &&
                // binds before ||.
                boolean coast = mv[0] != 0 || mv[1] == 0 || mv[3] - mv[1] > 0 && canStop(mv[3] - mv[1], mv[1], mv[2], mv[5]);
                holdOnly(coast ? -1 : Host.FIRE);
                Host.frames(1);
            }
            holdOnly(-1);
            assertTrue("stopped at the mark at level " + level, Host.finish());
        }
        start(5, 1, false);
        assertFalse("no braking loses", Host.finish());
    }

    // Game 6, chase: type the masked digits, left to right, once the preview is over.

    static void typeDigits(boolean wrong)
    {
        Host.waitFor(() -> GameState.frameTime < 5000 || !playing(), 3000);
        while(playing())
        {
            int[] mv = GameState.miniVars;
            int n = 0;
            // Finds the leftmost digit flagged 1 at offset 24.
            while(n < mv[3] && mv[7 + n + 24] != 1)
                n++;
            if(n == mv[3])
                Host.frames(1);
            else
                Host.press((mv[7 + n] + (wrong ? 1 : 0)) % 10);
        }
    }

    @Test
    public void chase()
    {
        for(int level = 1; level <= 9; level += 8)
        {
            start(6, level, false);
            typeDigits(false);
            assertTrue("typed every digit at level " + level, Host.finish());
        }
        start(6, 9, false);
        typeDigits(true);
        assertFalse("a wrong digit loses", Host.finish());
    }

    // Game 7, switch: move the cursor to where the shuffled target button went, then select.

    static void select(boolean wrong)
    {
        int[] mv = GameState.miniVars;
        int at = 0;
        // The target value must be among the slots, or the search runs off the array.
        while(mv[3 + at] != mv[9])
            at++;
        if(wrong)
            at = (at + 1) % mv[15];
        while(playing() && mv[10] != at)
            Host.press(Host.RIGHT);
        Host.press(Host.FIRE);
    }

    @Test
    public void switchButtons()
    {
        for(int level = 1; level <= 9; level += 8)
        {
            start(7, level, false);
            select(false);
            assertTrue("found the button at level " + level, Host.finish());
        }
        start(7, 9, false);
        select(true);
        assertFalse("the wrong button loses", Host.finish());
    }
}
