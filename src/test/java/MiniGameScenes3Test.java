import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.function.BooleanSupplier;
import org.junit.BeforeClass;
import org.junit.Test;

/** Games 30..36 (MiniGameScenes3) played through the menu by bots that read miniVars, one frame at a time. */
public class MiniGameScenes3Test
{
    static final int[] ARROW = { Host.UP, Host.DOWN, Host.LEFT, Host.RIGHT };
    /**
     * This is separate from MiniGameScenes2Test.held. Each class releases its own keys.
     */
    static int held = -1;

    @BeforeClass
    public static void startMidlet()
    {
        Host.start();
    }

    /** Waits for the next frame to be drawn: keys given now reach the next update. */
    static void next()
    {
        int frame = GameState.frameCounter;
        Host.waitFor(() -> GameState.frameCounter != frame, 1000);
    }

    /** A key press seen by the next update. */
    static void tap(int bit)
    {
        Host.hold(bit);
        // Down and up at once. The loop sees the press at its next update.
        Host.release(bit);
    }

    /** Keeps one key held (-1: none). */
    static void hold(int bit)
    {
        if(bit != held)
        {
            if(held >= 0)
                Host.release(held);
            if(bit >= 0)
                Host.hold(bit);
            held = bit;
        }
    }

    /** Runs the bot once a frame while play goes on and until() is false, then lets the keys go. */
    static void play(Runnable bot, BooleanSupplier until)
    {
        Host.waitPlay();
        while(GameState.screenState == 3 && !until.getAsBoolean())
        {
            bot.run();
            next();
        }
        hold(-1);
    }

    static boolean round(int game, int level, boolean hard, Runnable bot)
    {
        // The seed game * 10 + level makes each round repeat run to run.
        GameState.random.setSeed(game * 10 + level);
        Host.startRound(game, level, hard);
        if(bot != null)
            play(bot, () -> false);
        return Host.finish();
    }

    /** Plays a game to a win at levels 1 and 9, then to a loss with the given bot (null: no keys). */
    static void winAndLose(int game, Runnable winner, Runnable loser)
    {
        for(int level = 1; level <= 9; level += 8)
            assertTrue("won at level " + level, round(game, level, false, winner));
        for(int level = 1; level <= 9; level += 8)
            assertFalse("lost at level " + level, round(game, level, false, loser));
        assertEquals(0, GameState.currentGame);
    }

    /** In hard mode the level rises during play; the bot plays on, then stops and the round is lost. */
    static void hardRunsOn(int game, Runnable bot, Runnable loser)
    {
        Host.startRound(game, 1, true);
        play(bot, () -> GameState.levelIndex >= 1);
        // Play stops exactly at the first rise, so the level is 1 and not higher.
        assertEquals(1, GameState.levelIndex);
        // Play goes on until frameTime drops below 3000, and the round must still be in play
        // there.
        play(bot, () -> GameState.frameTime < 3000);
        assertEquals(3, GameState.screenState);
        play(loser, () -> false);
        assertFalse(Host.finish());
    }

    /** Jump: press when the nearest obstacle's overlap falls in the middle of the jump. */
    static final Runnable JUMPER = () -> {
        int[] mv = GameState.miniVars;
        Sprite s = GameState.sprites[90];
        // Positions are fixed point with 12 fraction bits. The bot acts only when mv[2] is exactly
        // 113 << 12 and mv[4] and mv[11] are 0.
        if(mv[2] != 113 << 12 || mv[4] != 0 || mv[11] != 0)
            return;
        int first = 99, last = 0, p = s.getFrame(0);
        for(int i = 0; i < 20; i++)
        {
            int o = s.getFrame(1 + i), from = 99, to = 0;
            // Looks 15 frames ahead and skips obstacles already at -36 px or further left.
            for(int j = 0; j < 15 && mv[46 + i] > -36 * 4096; j++)
            {
                // + binds before >>, so the sum is shifted to pixels as a whole.
                int x = mv[46 + i] + (j + 1) * mv[66 + i] >> 12;
                if(64 + s.getFrameX(p) < x + s.getFrameX(o) + s.getFrameWidth(o) && 64 + s.getFrameX(p) + s.getFrameWidth(p) > x + s.getFrameX(o))
                {
                    from = Math.min(from, j);
                    to = j;
                }
            }
            if(from < first)
            {
                first = from;
                last = to;
            }
        }
        // Jumps when the overlap starts at least one frame ahead and its middle, (first + last) /
        // 2, comes by frame 4.5.
        if(first >= 1 && first < 99 && first + last <= 9)
            tap(Host.FIRE);
    };

    @Test
    public void jumpWinsByJumpingLosesStandingAndRunsOnInHardMode()
    {
        winAndLose(30, JUMPER, null);
        hardRunsOn(30, JUMPER, () -> {});
    }

    /** Dodge: the x where the ball next comes down on the paddle line. */
    static int landing()
    {
        int[] mv = GameState.miniVars;
        int x = mv[1], y = mv[2], vx = mv[3], vy = mv[4];
        // Steps up to 80 frames with gravity 9000 per frame. The ball bounces 19 px from either
        // edge of 0..128.
        for(int n = 0; n < 80; n++)
        {
            x += vx;
            y += vy;
            vy += 9000;
            if((x >> 12) + 19 > 128 && vx > 0 || (x >> 12) - 19 < 0 && vx < 0)
                vx = -vx;
            if((y >> 12) + 11 >= 119 && vy > 0 && (y - vy + 9000 >> 12) + 11 <= 119)
                break;
        }
        return x >> 12;
    }

    static Runnable paddle(boolean under)
    {
        return () -> {
            int[] mv = GameState.miniVars;
            assertTrue("the paddle dips from its rest of 6: " + mv[8], mv[8] <= 6);
            // away is the far half from the landing point: 128 when it lands left of 64, else 0.
            int target = landing(), away = target < 64 ? 128 : 0, gap = (under ? target : away) - mv[11];
            // A dead zone of half mv[12] keeps the paddle from jittering.
            hold(gap > mv[12] / 2 ? Host.RIGHT : gap < -mv[12] / 2 ? Host.LEFT : -1);
        };
    }

    @Test
    public void dodgeWinsUnderTheBallLosesAwayFromItAndRunsOnInHardMode()
    {
        winAndLose(31, paddle(true), paddle(false));
        hardRunsOn(31, paddle(true), paddle(false));
    }

    /** Sequence: repeats the revealed arrows (frames 27 up, 29 down, 31 right, 33 left), or a wrong first one. */
    static Runnable repeat(boolean right)
    {
        return () -> {
            int[] mv = GameState.miniVars;
            // Acts on every third frame after frameTime falls to 4999, while mv[1] < mv[4].
            if(GameState.frameTime > 4999 || mv[1] >= mv[4] || GameState.frameCounter % 3 != 0)
                return;
            // (frame - 27) / 2 maps 27, 29, 31, 33 to 0..3. Frame 31 gives 2, so RIGHT.
            int key = new int[] { Host.UP, Host.DOWN, Host.RIGHT, Host.LEFT }[(mv[8 + mv[1]] - 27) / 2];
            tap(right ? key : key == Host.UP ? Host.DOWN : Host.UP);
        };
    }

    @Test
    public void sequenceWinsRepeatingTheArrowsLosesOnAWrongOne()
    {
        winAndLose(32, repeat(true), repeat(false));
        assertFalse(round(32, 1, false, null));
    }

    /** Dial: presses a note's direction as it moves into 57..71. */
    static final Runnable DIAL = () -> {
        int[] mv = GameState.miniVars;
        for(int i = 0; i < 8; i++)
            if(mv[7 + i] == 1 && Math.abs(mv[31 + i] + mv[3] - 64) < 8)
            {
                tap(ARROW[mv[15 + i]]);
                return;
            }
    };

    @Test
    public void dialWinsOnTheBeatLosesWhenNotesPass()
    {
        winAndLose(33, DIAL, null);
        // Tapping UP every frame must lose.
        assertFalse(round(33, 1, false, () -> tap(Host.UP)));
    }

    static int wrap(int p)
    {
        // Maps into 0..104, seven cells of 15 px, with negatives wrapping: -5 gives 100.
        return (p % 105 + 105) % 105;
    }

    static boolean open(int[] mv, int cx, int cy)
    {
        // Cell indices wrap, so -1 reads cell 6.
        return mv[26 + (cx + 7) % 7 + (cy + 7) % 7 * 7] <= 0;
    }

    static final int[] DX = { 0, 0, 0, -1, 1 }, DY = { 0, -1, 1, 0, 0 };

    /** Whether some chaser could be within 8 px of (x, y) after t frames, whatever turns it takes. */
    static boolean danger(HashSet<Integer>[][] reach, int t, int x, int y)
    {
        for(HashSet<Integer>[] r : reach)
            for(int p : r[t])
            {
                int dx = Math.abs(p / 1000 - wrap(x)), dy = Math.abs(p % 1000 - wrap(y));
                // Distance wraps around the 105 px board in both axes.
                if(Math.min(dx, 105 - dx) < 9 && Math.min(dy, 105 - dy) < 9)
                    return true;
            }
        return false;
    }

    /** Maze: on each cell boundary, the step nearest the goal that no chaser can reach in the next two cells. */
    static final Runnable MAZE = () -> {
        int[] mv = GameState.miniVars;
        int px = wrap(mv[1]), py = wrap(mv[2]), goal = 0, best = 0, bestScore = 1 << 30;
        if(px % 15 != 0 || py % 15 != 0)
            return;
        // reach[e][t] holds every (x * 1000 + y) chaser e could occupy t frames on, for t from 0
        // to 6.
        HashSet<Integer>[][] reach = new HashSet[mv[7]][7];
        for(int e = 0; e < mv[7]; e++)
        {
            HashSet<Integer> states = new HashSet<Integer>();
            // A state packs (x * 1000 + y) * 10 + dir. x 30, y 45, dir 2 give 300452.
            states.add((wrap(mv[11 + e]) * 1000 + wrap(mv[16 + e])) * 10 + mv[21 + e]);
            for(int t = 0; t < 7; t++)
            {
                HashSet<Integer> later = new HashSet<Integer>();
                reach[e][t] = new HashSet<Integer>();
                for(int state : states)
                {
                    int dir = state % 10, x = state / 10000, y = state / 10 % 1000, cx = x / 15, cy = y / 15;
                    reach[e][t].add(x * 1000 + y);
                    for(int d = 0; d <= 4; d++)
                        if(d == dir || x % 15 == 0 && y % 15 == 0 && d > 0 && d + (d % 2 == 0 ? -1 : 1) != dir && cx + DX[d] >= 0 && cx + DX[d] <= 6 && cy + DY[d] >= 0 && cy + DY[d] <= 6 && open(mv, cx + DX[d], cy + DY[d]))
                            later.add((wrap(x + DX[d] * mv[10]) * 1000 + wrap(y + DY[d] * mv[10])) * 10 + d);
                }
                states = later;
            }
        }
        int[] far = new int[49];
        java.util.Arrays.fill(far, 99);
        for(int cell = 0; cell < 49; cell++)
            goal = mv[26 + cell] == -1 ? cell : goal;
        far[goal] = 0;
        // 49 relaxation passes give wrapped step distances to the goal. Closed cells stay at 99.
        for(int pass = 0; pass < 49; pass++)
            for(int cell = 0; cell < 49; cell++)
                for(int d = 1; d <= 4 && open(mv, cell % 7, cell / 7); d++)
                    far[cell] = Math.min(far[cell], far[(cell % 7 + DX[d] + 7) % 7 + (cell / 7 + DY[d] + 7) % 7 * 7] + 1);
        for(int a = 0; a <= 4; a++)
        {
            // Standing still costs 5 more, so a move of equal distance wins.
            int cx = (px / 15 + DX[a] + 7) % 7, cy = (py / 15 + DY[a] + 7) % 7, score = far[cx + cy * 7] * 10 + (a == 0 ? 5 : 0);
            if(!open(mv, cx, cy))
                continue;
            // Adds 100000 if a chaser could come near along the first three frames, assuming 5 px
            // per frame.
            for(int t = 0; t <= 3; t++)
                score += danger(reach, t, px + DX[a] * 5 * t, py + DY[a] * 5 * t) ? 100000 : 0;
            boolean follow = false;
            // Adds 10000 unless some next step from that cell stays clear through frames 4..6, or
            // the cell is the goal.
            for(int b = 0; b <= 4 && !follow && cx + cy * 7 != goal; b++)
            {
                follow = open(mv, cx + DX[b], cy + DY[b]);
                for(int t = 4; t <= 6 && follow; t++)
                    follow = !danger(reach, t, cx * 15 + DX[b] * 5 * (t - 3), cy * 15 + DY[b] * 5 * (t - 3));
            }
            score += follow || cx + cy * 7 == goal ? 0 : 10000;
            if(score < bestScore)
            {
                bestScore = score;
                best = a;
            }
        }
        hold(best == 0 ? -1 : ARROW[best - 1]);
    };

    @Test
    public void mazeWinsAtTheGoalLosesStandingStill()
    {
        winAndLose(34, MAZE, null);
    }

    /** Spotlight: steers the light towards the target, diagonally with 1, 3, 7 and 9. */
    static final Runnable SEEK = () -> {
        int[] mv = GameState.miniVars;
        // The quotient is 0 within mv[8] / 2 + 1 of the target, which gives a dead zone. The + 1
        // keeps the divisor above 0.
        int h = Integer.signum((mv[1] - mv[6]) / (mv[8] / 2 + 1)), v = Integer.signum((mv[2] - mv[7]) / (mv[8] / 2 + 1));
        // 5 + h + 3 * v picks the diagonal digit: up-left 1, up-right 3, down-left 7, down-right
        // 9.
        hold(h != 0 && v != 0 ? 5 + h + 3 * v : h != 0 ? (h < 0 ? Host.LEFT : Host.RIGHT) : v != 0 ? (v < 0 ? Host.UP : Host.DOWN) : -1);
    };

    @Test
    public void spotlightWinsFindingTheTargetLosesInTheDark()
    {
        winAndLose(35, SEEK, null);
    }

    /** Falling catch: sends a hand when a good item, and no bomb, will cover x 64 on its two grab frames. */
    static final Runnable CATCHER = () -> {
        int[] mv = GameState.miniVars;
        boolean good = false, bomb = false;
        for(int i = 0; i < mv[3]; i++)
            for(int k = 2; k <= 3; k++)
            {
                // Item i's x two and three frames on. The window 48..79 covers x 64.
                int x = mv[2] - i * mv[4] + k * mv[1];
                good |= x > 47 && x < 80 && mv[23 + i] == 0 && GameState.sprites[96].getAnimation(i) == 2;
                bomb |= x > 47 && x < 80 && mv[23 + i] == 1;
            }
        // A hand is sent only while mv[6] is 0.
        if(good && !bomb && mv[6] == 0)
            tap(Host.FIRE);
    };

    @Test
    public void fallingCatchWinsWithTwelveCatchesLosesMissingThem()
    {
        winAndLose(36, CATCHER, null);
    }
}
