import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** Games 23..29 (MiniGames2) played through the menu: a win at levels 1 and 9, a loss when left alone. */
public class MiniGames2Test
{
    @BeforeClass
    public static void startMidlet()
    {
        Host.start();
    }

    /** One round from the menu with the random seeded; the bot plays while the state is 3. */
    static boolean round(int game, int level, boolean hard, Runnable bot)
    {
        // A different seed from the other game tests; game 23 at level 9 seeds 302.
        GameState.random.setSeed(level * 31 + game);
        Host.startRound(game, level, hard);
        Host.waitPlay();
        if(bot != null)
            bot.run();
        return Host.finish();
    }

    static void winsAndLoses(int game, Runnable bot)
    {
        for(int level = 1; level <= 9; level += 8)
            assertTrue("won game " + game + " at level " + level, round(game, level, false, bot));
        // The loss is played at level 9, and currentGame 0 afterwards shows the menu is back.
        assertFalse("game " + game + " left alone", round(game, 9, false, null));
        assertEquals(0, GameState.currentGame);
    }

    static boolean playing()
    {
        return GameState.screenState == 3;
    }

    static void hold(int bit, int frames)
    {
        Host.hold(bit);
        Host.frames(frames);
        Host.release(bit);
    }

    /** Whether box a of sprite s at (ax, ay) and box b at (bx, by) overlap, as the games test them. */
    static boolean overlap(Sprite s, int a, int ax, int ay, int b, int bx, int by)
    {
        // The comparisons are strict, so boxes that only touch do not overlap.
        return s.getFrameX(a) + ax < s.getFrameWidth(b) + s.getFrameX(b) + bx && s.getFrameWidth(a) + s.getFrameX(a) + ax > s.getFrameX(b) + bx
            && s.getFrameY(a) + ay < s.getFrameHeight(b) + s.getFrameY(b) + by && s.getFrameHeight(a) + s.getFrameY(a) + ay > s.getFrameY(b) + by;
    }

    @Test
    public void pressCounterWinsByPressingToTheTarget()
    {
        winsAndLoses(23, () -> {
            while(playing())
            {
                Host.press(5);
                Host.frames(1);
            }
        });
    }

    /** Presses two or three steps before the marker reaches its gate, so the hit falls in the window. */
    @Test
    public void timingBarWinsByPressingAsTheMarkerNearsTheGate()
    {
        winsAndLoses(24, () -> {
            while(playing())
            {
                int[] mv = GameState.miniVars;
                // The gap is measured on the side the marker heads to; with mv[3] at 4, presses
                // fall at gaps 9 to 12.
                int gap = mv[1] == 1 ? 82 - mv[2] : mv[2] - 48;
                if(mv[4] == 1 && mv[5] == 0 && mv[13] <= 0 && mv[6] == -1 && gap > 2 * mv[3] && gap <= 3 * mv[3])
                    Host.press(5);
                else
                    Host.frames(1);
            }
        });
    }

    /** Whether going up len frames from delay frames on keeps clear of every target (their moves simulated). */
    static boolean clearWay(int[] mv, int delay, int len)
    {
        Sprite s = GameState.sprites[86];
        int[] tx = new int[3], tv = new int[3];
        for(int k = 0; k < 3; k++)
        {
            tx[k] = mv[17 + k];
            tv[k] = mv[23 + k];
        }
        for(int j = 1; j <= delay + len + 1; j++)
        {
            // Holds for delay frames, then rises mv[7] a frame for len frames; the move never goes
            // above 52.
            int y = Math.max(52, mv[1] - mv[7] * Math.max(0, Math.min(j - delay + 1, len)));
            for(int k = 0; k < 3; k++)
            {
                // Only targets whose bit is set in mv[11] are tested.
                if((mv[11] & 1 << k) == 0)
                    continue;
                tx[k] += tv[k];
                // Targets are pushed back to 15 or 113 and turned around, as the game moves them.
                if(tx[k] < 15 || tx[k] > 113)
                {
                    tx[k] = tx[k] < 15 ? 15 : 113;
                    tv[k] = -tv[k];
                }
                if(overlap(s, s.getFrame(0), mv[0], y, 7, tx[k], mv[20 + k]))
                    return false;
            }
        }
        return true;
    }

    static boolean rowsClear(int[] mv, int y)
    {
        Sprite s = GameState.sprites[86];
        for(int k = 0; k < 3; k++)
            if((mv[11] & 1 << k) != 0 && overlap(s, s.getFrame(0), 0, y, 7, 0, 63 + 15 * k))
                return false;
        return true;
    }

    /** Walks at the bottom under the open slot, then goes up from gap to gap between the target rows. */
    @Test
    public void bouncingTargetsWinsByReachingTheOpenSlot()
    {
        winsAndLoses(25, () -> {
            while(playing())
            {
                int[] mv = GameState.miniVars;
                int slot = (mv[0] - 9) / 22;
                if(slot != mv[15])
                {
                    hold(slot < mv[15] ? Host.RIGHT : Host.LEFT, 1);
                    continue;
                }
                int n = 1;
                // Counts the steps up until a y that meets no row, stopping at 52.
                while(mv[1] - n * mv[7] > 52 && !rowsClear(mv, mv[1] - n * mv[7]))
                    n++;
                // Going up must be clear whether it starts one or two frames on and lasts n or n +
                // 1 steps, so a frame of lag either way is covered.
                if(clearWay(mv, 1, n) && clearWay(mv, 2, n) && clearWay(mv, 1, n + 1) && clearWay(mv, 2, n + 1))
                    hold(Host.UP, n);
                Host.frames(1);
            }
        });
    }

    static boolean inRing(int[] mv, int x, int y)
    {
        // The ring is centred on (64, 54); comparing squares avoids a square root.
        return (64 - x) * (64 - x) + (54 - y) * (54 - y) <= mv[7] * mv[7];
    }

    /** Fires when the target is inside the ring on this frame and on the next. */
    @Test
    public void orbitingTargetWinsByFiringInsideTheRing()
    {
        winsAndLoses(26, () -> {
            while(playing())
            {
                int[] mv = GameState.miniVars;
                int x = 64 + ((GameState.cos(mv[9]) * mv[11] * 2) >> 12);
                // cos(90 - t) is sin t, so y follows twice the angle that x does.
                int y = 54 + ((GameState.cos(90 - mv[9] * 2) * mv[11]) >> 12);
                if(mv[5] == 0 && inRing(mv, mv[1], mv[2]) && inRing(mv, x, y))
                    Host.press(5);
                else
                    Host.frames(1);
            }
        });
    }

    /** The pocket the ball from (x, y) shot at angle a sinks in within 60 frames, or -1 (the game's rolling). */
    static int shot(int[] mv, int x, int y, int a)
    {
        // Speed is in 1/4096 steps: 7 << 12 is 28672, and losing 260 a frame it would need about
        // 110 frames to stop, so the 60-frame cap ends first.
        for(int v = 7 << 12, frame = 0; v > 0 && frame < 60; frame++)
        {
            x += (GameState.cos(a) * v) >> 12;
            y += (GameState.cos(90 - a) * v) >> 12;
            v = Math.max(0, v - 260);
            for(int wall = 0; wall < 4; wall++)
            {
                int at = wall < 2 ? x >> 12 : y >> 12;
                // The table spans 42..86 in x and 50..113 in y; pockets are only checked when a
                // wall is reached.
                if(wall == 0 ? at >= 42 : wall == 1 ? at <= 86 : wall == 2 ? at >= 50 : at <= 113)
                    continue;
                for(int k = 0; k < 6; k++)
                {
                    int dx = mv[15 + k] - (x >> 12), dy = mv[21 + k] - (y >> 12);
                    if(dx * dx + dy * dy < mv[27 + k] * mv[27 + k])
                        return k;
                }
                int edge = wall == 0 ? 42 : wall == 1 ? 86 : wall == 2 ? 50 : 113;
                if(wall < 2)
                    x = edge << 12;
                else
                    y = edge << 12;
                // A side wall turns a into 180 - a, and a top or bottom wall into 360 - a.
                a = (wall < 2 ? 180 : 360) - a;
            }
        }
        return -1;
    }

    static boolean wins(int[] mv, int a)
    {
        return shot(mv, mv[0], mv[1], a) == mv[7];
    }

    /** Turns the aim to the middle of the nearest run of three or more winning angles, then fires. */
    @Test
    public void aimedShotWinsByAimingAtTheWinningPocket()
    {
        winsAndLoses(27, () -> {
            while(playing() && GameState.miniVars[4] == 0)
            {
                int[] mv = GameState.miniVars;
                int a = mv[2];
                if(wins(mv, a))
                {
                    Host.press(Host.FIRE);
                    break;
                }
                int target = a;
                // Searches outward, trying -d before +d, and needs three winning angles in a row;
                // the break only leaves the inner loop, so the changed target ends the outer one.
                for(int d = 1; d < 180 && target == a; d++)
                    for(int sign = -1; sign <= 1; sign += 2)
                        if(wins(mv, a + sign * d) && wins(mv, a + sign * (d + 1)) && wins(mv, a + sign * (d + 2)))
                        {
                            target = a + sign * (d + 1);
                            break;
                        }
                int diff = Math.abs(target - a), frames = 1;
                // The turn covers 3, then 4, 5 and so on up to 9 a frame; with diff 20 it is 3, 7,
                // 12 and 18, so frames is 4 and the next pass turns the rest.
                for(int turned = 3; turned + Math.min(9, 3 + frames) <= diff; frames++)
                    turned += Math.min(9, 3 + frames);
                hold(target > a ? Host.RIGHT : Host.LEFT, frames);
                Host.frames(1);
            }
        });
    }

    /** Stamps each free slot once, pressing when the marker stays over it this frame and the next. */
    @Test
    public void movingSlotsWinsByStampingEachFreeSlotOnce()
    {
        winsAndLoses(28, () -> {
            while(playing())
            {
                int[] mv = GameState.miniVars;
                // The marker's next position is kept within mv[4]..mv[5], and slots are 14 wide,
                // rounded to the nearest.
                int next = Math.max(mv[4], Math.min(mv[5], mv[3] + mv[2]));
                int k = (mv[3] - mv[4] + 7) / 14;
                // Presses only when the marker stays on the same slot this frame and the next, and
                // that slot is still 0 in mv[10 + k].
                if(mv[6] == 0 && k == (next - mv[4] + 7) / 14 && mv[10 + k] == 0)
                    Host.press(5);
                else
                    Host.frames(1);
            }
        });
    }

    /** Jumps when a collectable will be under the player on the next two frames. */
    static void runRoad()
    {
        int[] mv = GameState.miniVars;
        if((mv[13] == 6 || mv[13] == 7) && mv[20] <= 0)
        {
            Sprite s = GameState.sprites[85];
            boolean good = false, bad = false;
            for(int k = 0; k < mv[11]; k++)
            {
                boolean now = overlap(s, 2, 64, 98, mv[21 + k], mv[8] - k * mv[9] + mv[7], 98);
                boolean late = overlap(s, 2, 64, 98, mv[21 + k], mv[8] - k * mv[9] + 2 * mv[7], 98);
                good |= mv[21 + k] == 18 && now && late;
                // Kind 18 counts only if it is under the player on both frames, while kind 14
                // rules out a jump if it is under on either.
                bad |= mv[21 + k] == 14 && (now || late);
            }
            if(good && !bad)
            {
                Host.press(5);
                return;
            }
        }
        Host.frames(1);
    }

    @Test
    public void roadRunnerWinsByCollectingAndRunsOnInHardMode()
    {
        winsAndLoses(29, () -> {
            while(playing())
                runRoad();
        });
        // In hard mode the level must rise with play still going and stay in play 20 frames on;
        // after that, the round must still end lost.
        assertFalse(round(29, 1, true, () -> {
            while(playing() && GameState.levelIndex == 0)
                runRoad();
            assertEquals(1, GameState.levelIndex);
            assertEquals(3, GameState.screenState);
            for(int frame = 0; frame < 20; frame++)
                runRoad();
            assertEquals(3, GameState.screenState);
        }));
    }
}
