import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Games 8..14 (MiniGameScenes) played through the menu in the headless host: each is won at levels 1
 * and 9 by a bot reading GameState.sceneVars, and lost without the right input; paddle and runner
 * also run on in hard mode across a level rise.
 */
public class MiniGameScenesTest
{
    @BeforeClass
    public static void startMidlet()
    {
        Host.start();
    }

    /** Waits for the loop's next frame; the scene's state then holds still until the one after. */
    static void nextFrame()
    {
        // Reads the counter once, then gives up after 2000 ms, so a stalled loop cannot hang the
        // test; callers must not assume a frame has passed.
        int frame = GameState.frameCounter;
        long end = System.currentTimeMillis() + 2000;
        while(GameState.frameCounter == frame && System.currentTimeMillis() < end)
            Host.sleep(1);
    }

    /** The keys the bots hold, a bit each. */
    static int keys;

    static void key(int bit, boolean on)
    {
        // Host is only told about a change, so asking for a key that is already held sends nothing
        // new.
        if(on != ((keys & 1 << bit) != 0))
        {
            if(on)
                Host.hold(bit);
            else
                Host.release(bit);
        }
        keys = on ? keys | 1 << bit : keys & ~(1 << bit);
    }

    static void start(int game, int level, boolean hard)
    {
        // The seed depends on game and level, so each round replays the same way; game 8 at level
        // 9 seeds 89.
        GameState.random.setSeed(game * 10 + level);
        Host.startRound(game, level, hard);
    }

    static boolean playing()
    {
        // States 2 and 3 both count as play.
        return GameState.screenState == 3 || GameState.screenState == 2;
    }

    /** The bot plays on each frame until play ends; true if the round is won. */
    static boolean play(Runnable bot)
    {
        while(playing())
        {
            nextFrame();
            // Play may have ended during the wait, so it is checked again before the bot touches
            // sceneVars.
            if(GameState.sceneVars != null && playing())
                bot.run();
        }
        // Releases all 19 key bits, so no key held by the bot carries into the next round.
        for(int bit = 0; bit < 19; bit++)
            key(bit, false);
        return Host.finish();
    }

    /** In hard mode: plays until the level has risen, and 40 frames more. */
    static void rise(Runnable bot)
    {
        // after only counts once levelIndex is above 0, so this runs until the rise and then 40
        // frames more, or until play ends.
        for(int after = 0; playing() && after < 40; after += GameState.levelIndex > 0 ? 1 : 0)
        {
            nextFrame();
            if(GameState.sceneVars != null)
                bot.run();
        }
    }

    /** Wins the game at levels 1 and 9 with the bot. */
    static void wins(int game, Runnable bot)
    {
        // Runs level 1, then 9; the next step, 17, ends the loop.
        for(int level = 1; level <= 9; level += 8)
        {
            start(game, level, false);
            assertTrue("game " + game + " won at level " + level, play(bot));
        }
    }

    // ---- paddle: keep the paddle under the ball's landing x

    static void paddle()
    {
        int[] sv = GameState.sceneVars;
        // Within 2 of sv[5] both keys are let go, so the paddle stays still instead of hunting
        // back and forth.
        key(Host.LEFT, sv[0] > sv[5] + 2);
        key(Host.RIGHT, sv[0] < sv[5] - 2);
    }

    @Test
    public void paddleCatchesTheBallAndMissesItAwayFromIt()
    {
        wins(8, MiniGameScenesTest::paddle);
        start(8, 1, false);
        assertFalse("paddle lost at the left", play(() -> key(Host.LEFT, true)));
        start(8, 1, true);
        int speed = 0;
        while(GameState.levelIndex == 0 && playing())
        {
            // The speed is read before the frame that raises the level, so it holds the last value
            // of level 1.
            speed = GameState.sceneVars[6];
            nextFrame();
            paddle();
        }
        int[] sv = GameState.sceneVars;
        // A positive product means sv[6] kept its sign across the rise; otherwise only sv[2] at 27
        // or at sv[5] is accepted.
        assertTrue("ball keeps its direction", speed * sv[6] > 0 || sv[2] == 27 || sv[2] == sv[5]);
        rise(MiniGameScenesTest::paddle);
        assertEquals("level rose", 1, GameState.levelIndex);
        assertEquals("still in play", 3, GameState.screenState);
        // The sign of sv[6] is the direction, so only its size is compared with the low byte of
        // the table entry.
        assertEquals("ball speed of level 2", GameState.levelData[19][5] & 0xff, Math.abs(GameState.sceneVars[6]));
        assertFalse("hard paddle lost at the left", play(() -> key(Host.LEFT, true)));
    }

    // ---- terrain: set the stream's power so it comes down on the first standing target

    static int crossX(int power, int gravity)
    {
        // If cos stays at or under 4096, power 30 gives at most 4096 * 10000 * 30 = 1,228,800,000
        // before the shift, which is inside int range.
        int v = GameState.cos(45) * 10000 * power >> 12;
        // The stream starts at x 28 and height 80; the first two steps are skipped, and the x
        // where the height first reaches 97 is returned.
        for(int t = 1; t < 200; t++)
            if(t > 2 && 80 - (v * t / 2 / 10000 - gravity * t * t / 2 / 2) >= 97)
                return 28 + v * t / 2 / 10000;
        // 999 means no crossing in 200 steps; it is far from any target, so such a power is never
        // picked.
        return 999;
    }

    static void terrain()
    {
        int[] sv = GameState.sceneVars;
        // best starts at the current power, so ties keep it and no key is pressed; want stays -1
        // when no target is standing.
        int want = -1, best = sv[10];
        for(int target = 0; target < sv[2] && want < 0; target++)
            if(sv[259 + target + 6] > 0)
                want = sv[259 + target] + 7 + sv[259 + target + 15] * sv[259 + target + 12];
        // Every power from 8 to 30 is tried, and only a strictly closer landing replaces best.
        for(int power = 8; power <= 30; power++)
            if(Math.abs(crossX(power, sv[11]) - want) < Math.abs(crossX(best, sv[11]) - want))
                best = power;
        key(Host.UP, best > sv[10]);
        key(Host.DOWN, best < sv[10]);
    }

    @Test
    public void terrainStreamHitsTheTargetsAndFallsShortUnaimed()
    {
        wins(9, MiniGameScenesTest::terrain);
        start(9, 1, false);
        assertFalse("terrain lost without input", play(() -> { }));
    }

    // ---- shooter: jump when the simulated landing is on the ground and no flyer meets the jump

    static boolean jumpLands(int[] sv, int delay)
    {
        // Simulates 40 frames ahead on copies of the flyer x values; sv is only read.
        int edge = sv[9], x = sv[0], y = sv[1], vx = 0, vy = 0;
        int[] fx = { sv[20], sv[21], sv[22] };
        int fy = sv[23];
        boolean air = false;
        for(int frame = 0; frame < 40; frame++)
        {
            edge += sv[11];
            // The edge wraps back by sv[10] once it is more than half of sv[10] past 92.
            if(edge - 92 > sv[10] >> 1)
                edge -= sv[10];
            for(int j = 0; j < 3; j++)
                if(3 + x < fx[j] + 5 + 2 && 9 + x > fx[j] - 5 - 2 && y < fy + 7 + 2 && 18 + y > fy - 2)
                    return false;
            if(air)
            {
                vy += 2500;
                // Velocities are in 1/1024 steps: -4000 >> 10 is -4 in x per frame; y first moves
                // by (-3500 + 2500) >> 10 = -1, then by 1500 >> 10 = 1.
                x += vx >> 10;
                y += vy >> 10;
                if(y > 97)
                    return (edge <= 92 ? edge : 184 - edge) - 10 > x + 3;
            } else if(frame == delay)
            {
                vx = -4000;
                vy = -3500;
                air = true;
            }
            for(int j = 0; j < 3; j++)
                fx[j] += sv[16];
        }
        return false;
    }

    static void shooter()
    {
        int[] sv = GameState.sceneVars;
        // Letting go first turns each firing frame into a fresh press.
        key(Host.FIRE, false);
        // The jump must land whether it starts now or a frame later, so a late press still lands.
        key(Host.FIRE, sv[4] == 0 && GameState.screenState == 3 && jumpLands(sv, 0) && jumpLands(sv, 1));
    }

    @Test
    public void shooterJumpsOntoTheEdgeAndTimesOutStanding()
    {
        wins(10, MiniGameScenesTest::shooter);
        start(10, 1, false);
        assertFalse("shooter lost without a jump", play(() -> { }));
    }

    // ---- dodge: the step that keeps the dodger clear of falling objects (kind 0 and 2) the longest

    static final int AHEAD = 40;

    /** blocked[frame][x]: an object would meet the dodger standing at x that many frames from now. */
    static boolean[][] dodgeMap(int[] sv)
    {
        boolean[][] blocked = new boolean[AHEAD + 1][96];
        // The copy is moved ahead frame by frame, and the live sceneVars are left untouched.
        int[] v = sv.clone();
        for(int frame = 0; frame <= AHEAD; frame++)
            for(int slot = 0; slot < 20; slot++)
            {
                int kind = v[78 + slot], x = v[98 + slot], y = v[158 + slot];
                // Only kinds 0 and 2 above y 128 are tracked.
                if(kind != 0 && kind != 2 || y >= 128)
                    continue;
                // Box corners are packed as x * 1000 + y: 13005 is x offset 13, y offset 5.
                if(y + v[198 + slot] % 1000 < 118 + 2 && y + v[218 + slot] % 1000 > 95 - 2)
                    for(int at = Math.max(0, x + v[198 + slot] / 1000 - 13); at < x + v[218 + slot] / 1000 + 2 && at <= 95; at++)
                        blocked[frame][at] = true;
                // the next frame as the scene moves it: kind 2 turns at the sides and off other objects
                v[158 + slot] += v[178 + slot];
                if(kind == 2)
                {
                    // Only kind 2 moves across; for kind 0 the simulated x never changes.
                    x += v[118 + slot] * v[138 + slot];
                    if(x <= 0 || x >= 95)
                        v[138 + slot] *= -1;
                    for(int other = 0; other < 20; other++)
                        if(other != slot && v[78 + other] > -1 && GameState.rectsIntersect(x + 2, v[158 + slot], x + 16, v[158 + slot] + 16, v[98 + other] + v[198 + other] / 1000, v[158 + other] + v[198 + other] % 1000, v[98 + other] + v[218 + other] / 1000, v[158 + other] + v[218 + other] % 1000))
                        {
                            int width = (v[218 + other] - v[198 + other]) / 1000;
                            // An overlap pushes the object to the right of the other one, or 26 to
                            // its left, whichever side its x is on.
                            x = x > v[98 + other] + width / 2 ? v[98 + other] + width : v[98 + other] - 26;
                            v[138 + slot] *= -1;
                            break;
                        }
                    v[98 + slot] = Math.max(0, Math.min(95, x));
                }
            }
        return blocked;
    }

    static void dodge(boolean seek)
    {
        int[] sv = GameState.sceneVars;
        boolean[][] blocked = dodgeMap(sv);
        // the band's push on each frame ahead, while it is still crossing
        int[] push = new int[AHEAD + 1];
        // push stays 0 from the frame the band leaves 0..85, and on every frame when sv[14] is 0.
        for(int frame = 1, band = sv[15]; frame <= AHEAD && sv[14] != 0 && band > 0 && band < 85; frame++)
        {
            push[frame] = sv[16] * sv[17];
            band += push[frame];
        }
        // lasts[frame][x]: how many frames ahead the dodger at x on that frame can stay clear
        int[][] lasts = new int[AHEAD + 1][96];
        // Filled from the last frame backwards, so the row for frame + 1 is complete before frame
        // reads it; row 0 is never used.
        for(int frame = AHEAD; frame >= 1; frame--)
            for(int x = 0; x <= 95; x++)
            {
                // A blocked cell lasts only until its own frame; a clear cell on the last frame
                // lasts the full AHEAD.
                lasts[frame][x] = blocked[frame][x] ? frame : AHEAD;
                if(!blocked[frame][x] && frame < AHEAD)
                {
                    lasts[frame][x] = 0;
                    for(int way = -1; way <= 1; way++)
                        lasts[frame][x] = Math.max(lasts[frame][x], lasts[frame + 1][step(sv, x, way, push, frame + 1)]);
                }
            }
        int best = 0, bestLasts = -1;
        // Tries standing still, then right, then left; the comparisons are strict, so ties go to
        // standing still first.
        for(int way = 0; way >= -1; way = way == 0 ? 1 : way == 1 ? -1 : -2)
        {
            int last = lasts[1][step(sv, sv[2], way, push, 1)];
            // Seeking picks the step that lasts the least, which drives the dodger into the
            // objects.
            if(seek ? bestLasts < 0 || last < bestLasts : last > bestLasts)
            {
                best = way;
                bestLasts = last;
            }
        }
        key(Host.LEFT, best < 0);
        key(Host.RIGHT, best > 0);
    }

    /** The dodger's x a frame on; from the goal's frame on it no longer moves. */
    static int step(int[] sv, int x, int way, int[] push, int frame)
    {
        // With sv[11] at 40, the dodger stops moving once sv[13] + frame - 1 reaches 50.
        if(sv[13] + frame - 1 >= sv[11] + sv[11] / 4)
            return x;
        return Math.max(0, Math.min(95, x + way * sv[5] + push[frame]));
    }

    @Test
    public void dodgeAvoidsTheFallingAndRunsIntoThemSeeking()
    {
        wins(11, () -> dodge(false));
        start(11, 1, false);
        assertFalse("dodge lost seeking the objects", play(() -> dodge(true)));
    }

    // ---- runner: hold to rise, let go to sink, whichever keeps the climber clear of the items longer

    static final int SOON = 25;

    /** blocked[frame][y - 41]: an item would meet the climber at y that many frames from now. */
    static boolean[][] runnerMap(int[] sv)
    {
        // Row at - 41 covers climber y from 41 to 143.
        boolean[][] blocked = new boolean[SOON + 1][103];
        Sprite art = GameState.sprites[69];
        for(int group = 0; group < 7; group++)
            for(int item = 0; sv[25 + group] == 1 && item < sv[39 + group]; item++)
            {
                // Groups with sv[32 + group] set use box 9 and speed sv[14], and the others use
                // box 6 and speed sv[11]; each item sits 15 further left and 7 up or down from the
                // one before it.
                int box = sv[32 + group] != 0 ? 9 : 6, speed = sv[32 + group] != 0 ? sv[14] : sv[11];
                int x = sv[53 + group] - item * 15 + art.getFrameX(box), y = sv[60 + group] + (sv[46 + group] == 0 ? item * 7 : -item * 7) + art.getFrameY(box);
                for(int frame = 0; frame <= SOON; frame++, x += speed)
                    for(int at = 41; at <= 143; at++)
                        if(GameState.rectsIntersect(81 + art.getFrameX(0), at - 2 + art.getFrameY(0), 85 + art.getFrameX(0) + art.getFrameWidth(0), at + 2 + art.getFrameY(0) + art.getFrameHeight(0), x, y, x + art.getFrameWidth(box), y + art.getFrameHeight(box)))
                            blocked[frame][at - 41] = true;
            }
        return blocked;
    }

    /** The frames the climber at y (rising if up is 1) at the speed stays clear, looking from frame on. */
    static int clear(int[] sv, boolean[][] blocked, int[][][][] seen, int frame, int y, int up, int speed)
    {
        // Leaving 44..140, meeting an item, or reaching SOON ends the run at this frame.
        if(y < 44 || y > 140 || blocked[frame][y - 41] || frame == SOON)
            return frame;
        // Speed is capped at 30 to fit the memo array, so higher speeds share one entry.
        speed = Math.min(speed, 30);
        // seen stores the result plus 1, so 0 marks an entry not yet worked out; a result of 0 is
        // stored as 1.
        if(seen[frame][y - 41][up][speed] == 0)
            for(int hold = 0; hold <= 1; hold++)
            {
                // Keeping the same direction adds sv[7] to the speed, and switching starts again
                // from sv[6].
                int next = hold == up ? speed + sv[7] : sv[6];
                seen[frame][y - 41][up][speed] = Math.max(seen[frame][y - 41][up][speed], 1 + clear(sv, blocked, seen, frame + 1, hold == 1 ? y - next : y + next, hold, next));
            }
        return seen[frame][y - 41][up][speed] - 1;
    }

    static void runner()
    {
        int[] sv = GameState.sceneVars;
        // The bot only acts while sv[1] is 0; otherwise the keys stay as they are.
        if(sv[1] == 0)
        {
            boolean[][] blocked = runnerMap(sv);
            int[][][][] seen = new int[SOON + 1][103][2][31];
            int[] lasts = new int[2], ys = new int[2];
            for(int hold = 0; hold <= 1; hold++)
            {
                int next = hold == sv[4] ? sv[5] + sv[7] : sv[6];
                ys[hold] = hold == 1 ? sv[3] - next : sv[3] + next;
                lasts[hold] = clear(sv, blocked, seen, 1, ys[hold], hold, next);
            }
            // Holds when rising lasts longer; on a tie it picks the move that ends closer to y 92.
            key(Host.FIRE, lasts[1] > lasts[0] || lasts[1] == lasts[0] && Math.abs(ys[1] - 92) < Math.abs(ys[0] - 92));
        }
    }

    @Test
    public void runnerKeepsClearOfTheItemsAndFallsLetGo()
    {
        wins(12, MiniGameScenesTest::runner);
        start(12, 1, false);
        assertFalse("runner lost without input", play(() -> { }));
        start(12, 1, true);
        rise(MiniGameScenesTest::runner);
        assertEquals("level rose", 1, GameState.levelIndex);
        assertEquals("still in play", 3, GameState.screenState);
        assertEquals("runner still standing", 0, GameState.sceneVars[22]);
        assertFalse("hard runner lost let go", play(() -> { }));
    }

    // ---- landing: drop when the simulated platform will be under the stack

    static int platformAt(int[] sv, int frames)
    {
        int x = sv[7], dir = sv[6];
        for(int frame = 0; frame < frames; frame++)
        {
            x += dir * sv[8];
            // The platform turns once x / 10 goes past 98 or below 30, after it has stepped.
            if(dir > 0 && x / 10 > 98 || dir < 0 && x / 10 < 30)
                dir = -dir;
        }
        return x;
    }

    static int dropFrames(int[] sv)
    {
        int frames = 1;
        // The fall starts at speed 4 and gains 1 each frame until the next step would pass 98;
        // from y 60 the steps reach 64, 69, 75, 82 and 90, so frames is 6.
        for(int y = sv[1], speed = 4; y + speed <= 98; speed++, frames++)
            y += speed;
        return frames;
    }

    static void landing()
    {
        int[] sv = GameState.sceneVars;
        key(Host.FIRE, false);
        if(sv[2] != 0 || GameState.screenState != 3)
            return;
        int frames = dropFrames(sv);
        // With sv[5] at 0, the bot waits until 600 after sv[10]; otherwise it waits more than 45
        // per frame of the drop plus 4 frames.
        boolean steady = sv[5] == 0 ? sv[10] < GameState.frameTime - 600 : GameState.frameTime - sv[10] > 45 * (frames + 4);
        // The platform must be under the stack on the landing frame and on the one after, so a
        // drop a frame late still lands.
        for(int late = 0; late <= 1; late++)
        {
            int offset = 640 - platformAt(sv, frames + late);
            // The offset must be more than 5 inside both sv[13] and sv[14].
            steady &= offset > sv[13] + 5 && offset < sv[14] - 5;
        }
        key(Host.FIRE, steady);
    }

    @Test
    public void landingDropsOntoThePlatformAndHoldsOnTimeOut()
    {
        wins(13, MiniGameScenesTest::landing);
        start(13, 1, false);
        assertFalse("landing lost without a drop", play(() -> { }));
    }

    // ---- swing: press when the marker will be in the top zone (or, to lose, below both zones)

    static void swing(boolean right)
    {
        int[] sv = GameState.sceneVars;
        // Letting go first turns each firing frame into a fresh press.
        key(Host.FIRE, false);
        // Predicts the marker a step on, kept within 0..74.
        int marker = Math.max(0, Math.min(74, sv[0] + (sv[1] + sv[2]) * sv[3]));
        key(Host.FIRE, sv[6] == 0 && GameState.screenState == 3 && (right ? marker <= sv[4] : marker > sv[5] + 2));
    }

    @Test
    public void swingScoresInTheTopZoneAndLosesBelowIt()
    {
        wins(14, () -> swing(true));
        start(14, 1, false);
        assertFalse("swing lost pressing low", play(() -> swing(false)));
    }
}
