import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The MIDlet in the headless host, and game 44, the knock-off duel (AimController), played through the menu. */
public class AimControllerTest
{
    static final int GAME = 44;
    /** The bot keeps its piece this far inside the board's edges (centres 17..111) when it can. */
    static final int EDGE = 36;

    @BeforeClass
    public static void startMidlet()
    {
        Host.start();
    }

    /**
     * The frameCounter seen by the last nextFrame.
     */
    static int lastFrame;

    /** Waits for the next frame of the loop, polling finely so the bot answers before the frame after it. */
    static void nextFrame()
    {
        long start = System.currentTimeMillis();
        // Gives up after 2 s so a stopped loop cannot hang the test.
        while(GameState.frameCounter == lastFrame && System.currentTimeMillis() - start < 2000)
            Host.sleep(1);
        lastFrame = GameState.frameCounter;
    }

    /** Direction d (0..15, 0 right, 4 up) as a screen step of one pixel in x (k = 0) or y (k = 1), 4096 = 1. */
    static int step(int d, int k)
    {
        // d * 45 >> 1 is d * 22.5 degrees rounded down. y is negated because screen y grows
        // downward, so step(4, 1) is -4096.
        return k == 0 ? GameState.cos(d * 45 >> 1) : -GameState.cos(90 - (d * 45 >> 1));
    }

    /** Whether the CPU's piece lies ahead along direction d of the player's, within off pixels of the line. */
    static boolean ahead(int[] mv, int d, int off)
    {
        int dx = mv[2] - mv[13], dy = mv[3] - mv[14];
        // Projections onto d and its perpendicular, back from the 4096 scale: dx 20, dy 0 along d
        // 0 gives along 20, across 0.
        int along = (dx * step(d, 0) + dy * step(d, 1)) >> 12;
        int across = (dx * step(d, 1) - dy * step(d, 0)) >> 12;
        return along > 0 && Math.abs(across) <= off;
    }

    /** Whether a move in direction d lines the player up with the CPU on the other axis, and is not done yet. */
    static boolean aligning(int[] mv, int d)
    {
        int dx = mv[2] - mv[13], dy = mv[3] - mv[14];
        if(d == 0 || d == 8)
            return Math.abs(dx) <= Math.abs(dy) && Math.abs(dx) > mv[27] / 2 && (dx > 0) == (d == 0);
        if(d == 4 || d == 12)
            return Math.abs(dy) < Math.abs(dx) && Math.abs(dy) > mv[27] / 2 && (dy > 0) == (d == 12);
        return false;
    }

    /** Whether the next step in direction d keeps the player's piece on the board (centres 17..111). */
    static boolean safe(int[] mv, int d)
    {
        int x = mv[13] + (mv[27] * step(d, 0) >> 12), y = mv[14] + (mv[27] * step(d, 1) >> 12);
        // One pixel inside 17..111, so a step never lands on an edge centre.
        return x >= 18 && x <= 110 && y >= 18 && y <= 110;
    }

    /** Whether a move in direction d takes the player's piece away from an edge it is within EDGE px of. */
    static boolean retreating(int[] mv, int d)
    {
        return d == 0 && mv[13] < 17 + EDGE || d == 8 && mv[13] > 111 - EDGE || d == 4 && mv[14] > 111 - EDGE || d == 12 && mv[14] < 17 + EDGE;
    }

    /** The bot's key for this frame: push the CPU's piece straight along an axis, keep off the edges, line up. */
    static boolean wantKey(int[] mv)
    {
        if(mv[1] == 3)
            return false;
        // When mv[12] is 1 the direction comes from mv[17], otherwise from mv[15].
        int d = mv[12] == 1 ? mv[17] : mv[15];
        // Only the four axis directions, the multiples of 4.
        if(d % 4 != 0 || !safe(mv, d))
            return false;
        if(mv[12] == 1)
            return ahead(mv, d, 12) || retreating(mv, d) || aligning(mv, d);
        return ahead(mv, d, 6) || mv[12] == 0 && (retreating(mv, d) || aligning(mv, d));
    }

    /** The key for a diagonal push: axis moves line the pieces up on a diagonal, then a launch along it. */
    static boolean wantDiagonal(int[] mv)
    {
        int d = mv[12] == 1 ? mv[17] : mv[15];
        if(mv[1] == 3 || !safe(mv, d))
            return false;
        if(d % 4 == 2)
            return ahead(mv, d, mv[12] == 1 ? 12 : 2);
        int x = mv[13] + (mv[27] * step(d, 0) >> 12), y = mv[14] + (mv[27] * step(d, 1) >> 12);
        // An axis move is wanted when it brings the two gaps closer to equal, lining the pieces up
        // on a diagonal.
        return d % 4 == 0 && Math.abs(Math.abs(mv[2] - x) - Math.abs(mv[3] - y)) < Math.abs(Math.abs(mv[2] - mv[13]) - Math.abs(mv[3] - mv[14]));
    }

    /** Plays until play ends, holding FIRE on the frames the bot asks for the key. */
    static void play(java.util.function.Predicate<int[]> bot)
    {
        Host.waitPlay();
        boolean holding = false;
        // A minute at most, whatever the bot does.
        long end = System.currentTimeMillis() + 60000;
        while(GameState.screenState == 3 && System.currentTimeMillis() < end)
        {
            nextFrame();
            int[] mv = GameState.miniVars;
            if(mv == null || GameState.screenState != 3)
                break;
            boolean want = bot.test(mv);
            // The key changes only when the wish does, so a hold stays one press.
            if(want != holding)
            {
                if(want)
                    Host.hold(Host.FIRE);
                else
                    Host.release(Host.FIRE);
                holding = want;
            }
        }
        // Released so FIRE is not held into the next round.
        if(holding)
            Host.release(Host.FIRE);
    }

    /** The hint screen holds the preview while both intros play and the labels are there; the intros end, then play. */
    static void checkHintScreen()
    {
        assertEquals(2, GameState.screenState);
        // -1 keeps the preview up until the game lets it go.
        assertEquals(-1, GameState.pendingTimer);
        assertEquals(107, GameState.sprites[106].getAnimation(0));
        assertEquals(105, GameState.sprites[106].getAnimation(1));
        assertFalse(GameState.getString(GameState.levelData[GameState.textTableIndex], 64).equals(""));
        assertFalse(GameState.getString(GameState.levelData[GameState.textTableIndex], 65).equals(""));
        Host.waitPlay();
        assertEquals(0, GameState.pendingTimer);
        assertTrue(GameState.sprites[106].getAnimation(0) != 107 && GameState.sprites[106].getAnimation(1) != 105);
    }

    /**
     * Game 44. Level 1 in hard mode (no clock, so only a knock-out ends it): the bot pushes the CPU's piece off
     * the board. Level 9: the bot wins, by a knock-out or with lives left when the clock runs out. Level 9 with
     * the key held all along: the player's piece drives off the board until its lives run out, a loss.
     */
    @Test
    public void knocksTheCpuOffToWinAndLosesByDrivingOff()
    {
        // Fixed seeds make each round repeat the same way.
        GameState.random.setSeed(2);
        Host.startRound(GAME, 1, true);
        checkHintScreen();
        play(AimControllerTest::wantKey);
        assertEquals(7, GameState.screenState);
        assertEquals(0, GameState.miniVars[8]);
        assertTrue(GameState.miniVars[19] > 0);
        assertTrue("won at level 1", Host.finish());
        assertEquals(0, GameState.currentGame);

        GameState.random.setSeed(10);
        Host.startRound(GAME, 9, false);
        checkHintScreen();
        play(AimControllerTest::wantKey);
        assertTrue("won at level 9", Host.finish());
        assertEquals(0, GameState.currentGame);

        GameState.random.setSeed(1);
        Host.startRound(GAME, 9, false);
        checkHintScreen();
        // FIRE is held before play starts and never let go.
        Host.hold(Host.FIRE);
        play(mv -> true);
        assertEquals(7, GameState.screenState);
        assertEquals(0, GameState.miniVars[19]);
        assertFalse("lost at level 9", Host.finish());
        assertEquals(0, GameState.currentGame);
    }

    /** A launch along a diagonal straight into the CPU's resting piece hands it the launch speed, as one along an axis does. */
    @Test
    public void aDiagonalHitPushesTheCpuOn()
    {
        GameState.random.setSeed(3);
        Host.startRound(GAME, 1, true);
        int[] before = new int[36], taken = { -1 };
        play(mv -> {
            // Takes mv[5] on the first frame where mv[12] is 2, after a frame with mv[1] at 0,
            // mv[12] at most 1 and a diagonal direction.
            if(taken[0] < 0 && mv[12] == 2 && before[12] <= 1 && before[1] == 0 && before[before[12] == 1 ? 17 : 15] % 4 == 2)
                taken[0] = mv[5];
            System.arraycopy(mv, 0, before, 0, 36);
            return taken[0] < 0 ? wantDiagonal(mv) : wantKey(mv);
        });
        // The speed handed on must exceed half of mv[27].
        assertTrue("speed " + taken[0] + " of " + before[27], taken[0] * 2 > before[27]);
        assertTrue(Host.finish());
    }
}
