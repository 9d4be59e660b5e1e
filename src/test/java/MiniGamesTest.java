import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * MiniGames' seven games (15..21) played through the menu in the headless host: each to a win at
 * levels 1 and 9 by a bot that reads miniVars as a player reads the screen, then to a loss at level 1.
 */
public class MiniGamesTest
{
    static final int SEQUENCE = 15, DROP = 16, PAIR = 17, FLY = 18, RUNNER = 19, TILES = 20, METER = 21;

    /** The key each lane key of pair means: LEFT, UP, DOWN, RIGHT. */
    static final int[] LANE_KEYS = { Host.LEFT, Host.UP, Host.DOWN, Host.RIGHT };

    interface Bot
    {
        void step(int[] mv);
    }

    @BeforeClass
    public static void startMidlet()
    {
        Host.start();
    }

    /** Calls the bot once a frame, right after the frame is drawn, while the round is in play. */
    static void play(Bot bot)
    {
        play(bot, () -> false);
    }

    /** The same until stop holds. */
    static void play(Bot bot, BooleanSupplier stop)
    {
        Host.waitPlay();
        // frame starts at -1, so the bot runs on the first pass; after that it runs at most once
        // per frameCounter value.
        int frame = -1;
        while(GameState.screenState == 3 && !stop.getAsBoolean())
        {
            if(GameState.frameCounter == frame)
            {
                Host.sleep(1);
                continue;
            }
            frame = GameState.frameCounter;
            int[] mv = GameState.miniVars;
            if(mv != null)
                bot.step(mv);
        }
    }

    static void start(int game, int level, boolean hard)
    {
        GameState.random.setSeed(game * 10 + level);
        Host.startRound(game, level, hard);
    }

    @Test
    public void sequenceWinsOnTheTargetCellAndLosesOnAnother()
    {
        for(int level = 1; level <= 9; level += 8)
        {
            start(SEQUENCE, level, false);
            Host.waitPlay();
            Host.press(GameState.miniVars[11] + 1);
            assertTrue("sequence level " + level, Host.finish());
        }
        start(SEQUENCE, 1, false);
        Host.waitPlay();
        // For m in 0..8 this always gives another key in 1..9; m 8 targets key 9 and presses key
        // 1.
        Host.press((GameState.miniVars[11] + 1) % 9 + 1);
        assertFalse(Host.finish());
        assertEquals(0, GameState.currentGame);
    }

    @Test
    public void dropWinsByCountingLaunchesAndLosesUncounted()
    {
        for(int level = 1; level <= 9; level += 8)
        {
            start(DROP, level, false);
            play(mv -> {
                if(mv[1] < mv[0])
                    Host.press(5);
            });
            assertTrue("drop level " + level, Host.finish());
        }
        start(DROP, 1, false);
        Host.waitPlay();
        assertFalse(Host.finish());
    }

    /** Strikes each rising note in its box; late holds the strike for the last 300 ms of the clock. */
    static Bot pairBot(boolean late)
    {
        return mv -> {
            if(mv[0] != 0)
                return;
            for(int lane = 0; lane < mv[6]; lane++)
            {
                // next is the note's position a step on; it is struck only inside 56 ± half and
                // more than one step clear of the lower edge.
                int speed = mv[24 + lane], half = mv[32 + lane], next = mv[28 + lane] - speed;
                if(mv[20 + lane] != 1 || next <= 56 - half + speed || next >= 56 + half)
                    continue;
                // When late, from frameTime 300 on, the bot waits while the note two steps on
                // would still be inside the box.
                if(late && GameState.frameTime >= 300 && next - 2 * speed > 56 - half)
                    continue;
                Host.press(LANE_KEYS[mv[16 + lane]]);
                return;
            }
        };
    }

    @Test
    public void pairWinsByStrikingInTheBoxesAndLosesOnAMiss()
    {
        for(int level = 1; level <= 9; level += 8)
        {
            start(PAIR, level, false);
            play(pairBot(false));
            assertTrue("pair level " + level, Host.finish());
        }
        start(PAIR, 1, false);
        Host.waitPlay();
        assertFalse(Host.finish());
    }

    /** Checks that play goes on after the clock ran out at level 1 in hard mode and the level rose. */
    static void runsOnAfterALevelRise(int game, Bot bot)
    {
        start(game, 1, true);
        play(bot, () -> GameState.levelIndex > 0);
        // One more frame after the rise must still find the round in play.
        Host.frames(1);
        assertEquals(1, GameState.levelIndex);
        assertEquals(3, GameState.screenState);
    }

    @Test
    public void pairRunsOnInHardModeAcrossALevelRise()
    {
        runsOnAfterALevelRise(PAIR, pairBot(true));
        assertEquals(0, GameState.miniVars[0]);
        play(pairBot(false));
        assertTrue(Host.finish());
    }

    /** Jumps when the next obstacle is half a jump's ground distance from the player's x 30. */
    static final Bot FLY_BOT = mv -> {
        if(mv[0] != 1 || mv[10] != 0)
            return;
        for(int slot = 0; slot < 5; slot++)
            if(mv[20 + slot] == 1 && mv[25 + slot] > 23 && mv[25 + slot] - 30 <= 21 * mv[3] / 2)
            {
                Host.press(5);
                return;
            }
    };

    @Test
    public void flyWinsByJumpingObstaclesAndLosesOnAHit()
    {
        for(int level = 1; level <= 9; level += 8)
        {
            start(FLY, level, false);
            play(FLY_BOT);
            assertTrue("fly level " + level, Host.finish());
        }
        start(FLY, 1, false);
        Host.waitPlay();
        assertFalse(Host.finish());
    }

    @Test
    public void flyRunsOnInHardModeAcrossALevelRise()
    {
        runsOnAfterALevelRise(FLY, FLY_BOT);
        assertEquals(1, GameState.miniVars[0]);
        play(FLY_BOT);
        assertTrue(Host.finish());
    }

    /** Holds a key until the charge gives the jump the gap needs (30 for the long one), then lets go. */
    static final Bot RUNNER_BOT = mv -> {
        if(mv[1] != 0)
            return;
        int need = mv[8] == 76 ? 30 : 1;
        Host.hold(5);
        // Both waits stop once miniVars is gone or play ends, and give up after 2000 ms.
        Host.waitFor(() -> GameState.miniVars == null || GameState.miniVars[20] >= need || GameState.screenState != 3, 2000);
        Host.release(5);
        Host.waitFor(() -> GameState.miniVars == null || GameState.miniVars[1] != 0 || GameState.screenState != 3, 2000);
    };

    @Test
    public void runnerWinsByJumpingPadToPadAndLosesWaiting()
    {
        for(int level = 1; level <= 9; level += 8)
        {
            start(RUNNER, level, false);
            play(RUNNER_BOT);
            assertTrue("runner level " + level, Host.finish());
        }
        start(RUNNER, 1, false);
        Host.waitPlay();
        assertFalse(Host.finish());
    }

    /** Whether holding from the given tick on climbs past every row to the top, rows moved as the game does. */
    static boolean climbs(int[] mv, int from)
    {
        int rows = mv[8], y = mv[0], sink = mv[4];
        int[] x = new int[rows];
        boolean[] anyRow = new boolean[rows];
        for(int row = 0; row < rows; row++)
            x[row] = mv[11 + row];
        for(int tick = 1; tick < 150; tick++)
        {
            for(int row = 0; row < rows; row++)
            {
                int dir = mv[17 + row];
                x[row] += dir * mv[20 + row];
                // A row that leaves the screen wraps to the other side; with fewer than 3 rows it
                // then takes the spread-out heights.
                if(dir > 0 && x[row] > 128 + mv[10] || dir < 0 && x[row] < -43 - mv[10])
                {
                    x[row] = dir > 0 ? -43 : 128;
                    anyRow[row] = rows < 3;
                }
            }
            if(tick >= from)
                y -= mv[2];
            sink += mv[3];
            // The sink builds up each tick and is applied whole once it reaches 2.
            if(sink / 2 >= 1)
            {
                y += sink / 2;
                sink = 0;
            }
            y = Math.min(y, 110);
            for(int row = 0; row < rows; row++)
            {
                int left = x[row] + (mv[17 + row] > 0 ? 19 : 3);
                for(int k = 0; k < 3; k++)
                {
                    int top = anyRow[row] ? 40 + 70 * k / 3 : mv[14 + row];
                    if(GameState.rectsIntersect(58, y, 71, y + 12, left, top, left + 21, top + 9))
                        return false;
                }
            }
            // Reaching above y 28 within 150 ticks counts as the top; otherwise the climb fails.
            if(y < 28)
                return true;
        }
        return false;
    }

    static final Bot TILES_BOT = mv -> {
        // Bit 5 (0x20) of heldKeys keeps the bot from holding again, and the climb must clear
        // starting now or a tick late.
        if(mv[7] == 0 && (GameState.heldKeys & 0x20) == 0 && climbs(mv, 1) && climbs(mv, 2))
            Host.hold(5);
    };

    @Test
    public void tilesWinsByClimbingBetweenRowsAndLosesStandingStill()
    {
        for(int level = 1; level <= 9; level += 8)
        {
            start(TILES, level, false);
            play(TILES_BOT);
            // The bot never lets go itself, so the key is released before the round is checked.
            Host.release(5);
            assertTrue("tiles level " + level, Host.finish());
        }
        start(TILES, 1, false);
        Host.waitPlay();
        assertFalse(Host.finish());
    }

    /** Steers the marker toward y 84, the middle of the band 78..90; wrong steers it away. */
    static Bot meterBot(boolean wrong)
    {
        // The array keeps the held key between frames inside the lambda.
        int[] held = { -1 };
        return mv -> {
            if(held[0] >= 0)
                Host.release(held[0]);
            held[0] = -1;
            // From 83 to 85 the current direction mv[9] is kept, or 1 when it is 0, so the marker
            // does not turn back and forth.
            int y = mv[5], dir = y < 83 ? 1 : y > 85 ? -1 : mv[9] != 0 ? mv[9] : 1;
            if(wrong)
                dir = mv[9] != 0 ? mv[9] : y < 84 ? -1 : 1;
            // A key is held for one frame only when the direction must change, and released on the
            // next call.
            if(dir != mv[9])
            {
                held[0] = dir > 0 ? Host.DOWN : Host.UP;
                Host.hold(held[0]);
            }
        };
    }

    @Test
    public void meterWinsBySteeringIntoTheBandAndLosesSteeringOut()
    {
        for(int level = 1; level <= 9; level += 8)
        {
            start(METER, level, false);
            play(meterBot(false));
            assertTrue("meter level " + level, Host.finish());
        }
        start(METER, 1, false);
        play(meterBot(true));
        assertFalse(Host.finish());
    }
}
