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
    static final int PADDLE = 8, TERRAIN = 9, SHOOTER = 10, DODGE = 11, RUNNER = 12, LANDING = 13, SWING = 14;

    @BeforeClass
    public static void startMidlet()
    {
        Host.start();
    }

    /** Waits until the loop has drawn the next frame, so the scene's state is settled until the one after. */
    static int[] nextFrame()
    {
        int frame = GameState.frameCounter;
        long end = System.currentTimeMillis() + 2000;
        while(GameState.frameCounter == frame && System.currentTimeMillis() < end)
            Host.sleep(1);
        return GameState.sceneVars;
    }

    /** The keys the bots hold, a bit each. */
    static int keys;

    /** Holds the key of bit while on is true, else lets it go. */
    static void key(int bit, boolean on)
    {
        if(on && (keys & 1 << bit) == 0)
            Host.hold(bit);
        if(!on && (keys & 1 << bit) != 0)
            Host.release(bit);
        keys = on ? keys | 1 << bit : keys & ~(1 << bit);
    }

    static void releaseAll()
    {
        for(int bit = 0; bit < 19; bit++)
            key(bit, false);
    }

    /** One press of FIRE, taken by the next frame. */
    static void tap()
    {
        Host.release(Host.FIRE);
        Host.hold(Host.FIRE);
        keys |= 1 << Host.FIRE;
    }

    static void start(int game, int level, boolean hard)
    {
        GameState.random.setSeed(game * 10 + level);
        Host.startRound(game, level, hard);
    }

    static boolean playing()
    {
        return GameState.screenState == 3 || GameState.screenState == 2;
    }

    /** Keeps the key of bit held until play ends. */
    static void holdToEnd(int bit)
    {
        key(bit, true);
        while(playing())
            nextFrame();
    }

    static boolean end()
    {
        releaseAll();
        return Host.finish();
    }

    // ---- paddle: keep the paddle under the ball's landing x (sceneVars 5)

    static void paddle(int frames)
    {
        for(int frame = 0; frame < frames && playing(); frame++)
        {
            int[] sv = nextFrame();
            if(sv == null)
                break;
            key(Host.LEFT, sv[0] > sv[5] + 2);
            key(Host.RIGHT, sv[0] < sv[5] - 2);
        }
    }

    @Test
    public void paddleCatchesTheBallAndMissesItAwayFromIt()
    {
        for(int level = 1; level <= 9; level += 8)
        {
            start(PADDLE, level, false);
            paddle(100000);
            assertTrue("paddle won at level " + level, end());
        }
        start(PADDLE, 1, false);
        Host.waitPlay();
        holdToEnd(Host.LEFT);
        assertFalse("paddle lost at the left", end());
        start(PADDLE, 1, true);
        Host.waitPlay();
        int speed = 0;
        while(GameState.levelIndex == 0 && playing())
        {
            speed = GameState.sceneVars[6];
            paddle(1);
        }
        int[] sv = GameState.sceneVars;
        assertTrue("ball keeps its direction", speed * sv[6] > 0 || sv[2] == 27 || sv[2] == sv[5]);
        paddle(40);
        assertEquals("level rose", 1, GameState.levelIndex);
        assertEquals("still in play", 3, GameState.screenState);
        assertEquals("ball speed of level 2", -(GameState.levelData[19][5] & 0xff), -Math.abs(GameState.sceneVars[6]));
        holdToEnd(Host.LEFT);
        assertFalse("hard paddle lost at the left", end());
    }

    // ---- terrain: set the stream's power so it comes down on the first standing target

    static int crossX(int power, int gravity)
    {
        int v = GameState.cos(45) * 10000 * power >> 12;
        for(int t = 1; t < 200; t++)
            if(t > 2 && 80 - (v * t / 2 / 10000 - gravity * t * t / 2 / 2) >= 97)
                return 28 + v * t / 2 / 10000;
        return 999;
    }

    @Test
    public void terrainStreamHitsTheTargetsAndFallsShortUnaimed()
    {
        for(int level = 1; level <= 9; level += 8)
        {
            start(TERRAIN, level, false);
            Host.waitPlay();
            while(playing())
            {
                int[] sv = nextFrame();
                if(sv == null || GameState.screenState != 3)
                    break;
                int want = -1;
                for(int target = 0; target < sv[2] && want < 0; target++)
                    if(sv[259 + target + 6] > 0)
                        want = sv[259 + target] + 7 + sv[259 + target + 15] * sv[259 + target + 12];
                int best = sv[10];
                for(int power = 8; power <= 30; power++)
                    if(Math.abs(crossX(power, sv[11]) - want) < Math.abs(crossX(best, sv[11]) - want))
                        best = power;
                key(Host.UP, best > sv[10]);
                key(Host.DOWN, best < sv[10]);
            }
            assertTrue("terrain won at level " + level, end());
        }
        start(TERRAIN, 1, false);
        assertFalse("terrain lost without input", end());
    }

    // ---- shooter: jump when the simulated landing is on the ground and no flyer meets the jump

    static boolean jumpLands(int[] sv, int delay)
    {
        int edge = sv[9], x = sv[0], y = sv[1], vx = 0, vy = 0;
        int[] fx = { sv[20], sv[21], sv[22] };
        int fy = sv[23];
        boolean air = false;
        for(int frame = 0; frame < 40; frame++)
        {
            edge += sv[11];
            if(edge - 92 > sv[10] >> 1)
                edge -= sv[10];
            for(int j = 0; j < 3; j++)
                if(3 + x < fx[j] + 5 + 2 && 9 + x > fx[j] - 5 - 2 && y < fy + 7 + 2 && 18 + y > fy - 2)
                    return false;
            if(air)
            {
                vy += 2500;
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

    @Test
    public void shooterJumpsOntoTheEdgeAndTimesOutStanding()
    {
        for(int level = 1; level <= 9; level += 8)
        {
            start(SHOOTER, level, false);
            Host.waitPlay();
            while(playing())
            {
                int[] sv = nextFrame();
                if(sv != null && sv[4] == 0 && GameState.screenState == 3 && jumpLands(sv, 0) && jumpLands(sv, 1))
                {
                    tap();
                    nextFrame();
                    releaseAll();
                }
            }
            assertTrue("shooter won at level " + level, end());
        }
        start(SHOOTER, 1, false);
        assertFalse("shooter lost without a jump", end());
    }

    // ---- dodge: stand where no falling object reaches the dodger soonest, reach the goal bar

    /** Frames until an object (kind 0 or 2) meets the dodger standing at x, or 99. */
    static int dodgeDanger(int[] sv, int x, int margin)
    {
        int soonest = 99;
        for(int slot = 0; slot < 20; slot++)
        {
            int kind = sv[78 + slot];
            if(kind != 0 && kind != 2)
                continue;
            int ox = sv[98 + slot], oy = sv[158 + slot];
            int dx = kind == 2 ? sv[118 + slot] * sv[138 + slot] : 0;
            for(int frame = 0; frame < soonest; frame++)
            {
                int left = ox + sv[198 + slot] / 1000, top = oy + sv[198 + slot] % 1000;
                int right = ox + sv[218 + slot] / 1000, bottom = oy + sv[218 + slot] % 1000;
                if(left - margin < x + 12 && x < right + margin && top < 118 + sv[178 + slot] && 95 < bottom)
                {
                    soonest = frame;
                    break;
                }
                if(top > 128)
                    break;
                oy += sv[178 + slot];
                ox += dx;
                if(kind == 2 && (ox <= 0 || ox >= 95))
                    dx = -dx;
            }
        }
        return soonest;
    }

    static void dodge(boolean seek)
    {
        while(playing())
        {
            int[] sv = nextFrame();
            if(sv == null || GameState.screenState != 3)
                break;
            int goal = sv[2], best = -1;
            for(int x = 0; x <= 95; x++)
            {
                int danger = dodgeDanger(sv, x, 3);
                int reach = Math.abs(x - sv[2]) / 2;
                int score = seek ? -danger : Math.min(danger - reach, 30) * 200 - Math.abs(x - sv[2]);
                if(best == -1 || score > best)
                {
                    best = score;
                    goal = x;
                }
            }
            key(Host.LEFT, goal < sv[2] - 1);
            key(Host.RIGHT, goal > sv[2] + 1);
        }
    }

    @Test
    public void dodgeAvoidsTheFallingAndRunsIntoThemSeeking()
    {
        for(int level = 1; level <= 9; level += 8)
        {
            start(DODGE, level, false);
            Host.waitPlay();
            dodge(false);
            assertTrue("dodge won at level " + level, end());
        }
        start(DODGE, 1, false);
        Host.waitPlay();
        dodge(true);
        assertFalse("dodge lost seeking the objects", end());
    }

    // ---- runner: hold to rise, let go to sink, keeping to the height the item groups leave free

    static int runnerDanger(int[] sv, int y)
    {
        int soonest = 40;
        for(int group = 0; group < 7; group++)
        {
            if(sv[25 + group] != 1)
                continue;
            int speed = sv[32 + group] != 0 ? sv[14] : sv[11];
            for(int item = 0; item < sv[39 + group]; item++)
            {
                int ix = sv[53 + group] - item * 15, iy = sv[60 + group] + (sv[46 + group] == 0 ? item * 7 : -item * 7);
                for(int frame = 0; frame < soonest; frame++)
                    if(Math.abs(ix + speed * frame - 83) < 16 && Math.abs(iy - y) < 17)
                    {
                        soonest = frame;
                        break;
                    }
            }
        }
        return soonest;
    }

    static void runner(int frames)
    {
        for(int frame = 0; frame < frames && playing(); frame++)
        {
            int[] sv = nextFrame();
            if(sv == null || !playing())
                break;
            if(sv[1] != 0)
                continue;
            int target = sv[3], best = Integer.MIN_VALUE;
            for(int y = 50; y <= 132; y += 2)
            {
                int score = runnerDanger(sv, y) * 100 - Math.abs(y - sv[3]) - Math.abs(y - 92) / 2;
                if(score > best)
                {
                    best = score;
                    target = y;
                }
            }
            int speed = sv[5] + sv[7];
            int rise = sv[3] - (sv[4] == 1 ? speed : sv[6]);
            int sink = sv[3] + (sv[4] == 0 ? speed : sv[6]);
            boolean hold = Math.abs(rise - target) < Math.abs(sink - target) || Math.abs(rise - target) == Math.abs(sink - target) && sv[4] == 0;
            key(Host.FIRE, hold);
        }
    }

    @Test
    public void runnerKeepsClearOfTheItemsAndFallsLetGo()
    {
        for(int level = 1; level <= 9; level += 8)
        {
            start(RUNNER, level, false);
            runner(100000);
            assertTrue("runner won at level " + level, end());
        }
        start(RUNNER, 1, false);
        assertFalse("runner lost without input", end());
        start(RUNNER, 1, true);
        while(GameState.levelIndex == 0 && playing())
            runner(1);
        runner(40);
        assertEquals("level rose", 1, GameState.levelIndex);
        assertEquals("still in play", 3, GameState.screenState);
        assertEquals("runner still standing", 0, GameState.sceneVars[22]);
        assertFalse("hard runner lost let go", end());
    }

    // ---- landing: drop when the simulated platform will be under the stack

    static int platformAt(int[] sv, int frames)
    {
        int x = sv[7], dir = sv[6];
        for(int frame = 0; frame < frames; frame++)
        {
            x += dir * sv[8];
            if(dir > 0 && x / 10 > 98 || dir < 0 && x / 10 < 30)
                dir = -dir;
        }
        return x;
    }

    static int dropFrames(int[] sv)
    {
        int frames = 1;
        for(int y = sv[1], speed = 4; y + speed <= 98; speed++, frames++)
            y += speed;
        return frames;
    }

    @Test
    public void landingDropsOntoThePlatformAndHoldsOnTimeOut()
    {
        for(int level = 1; level <= 9; level += 8)
        {
            start(LANDING, level, false);
            Host.waitPlay();
            while(playing())
            {
                int[] sv = nextFrame();
                if(sv == null || sv[2] != 0 || GameState.screenState != 3)
                    continue;
                int frames = dropFrames(sv);
                boolean steady = sv[5] == 0 ? sv[10] < GameState.frameTime - 600 : GameState.frameTime - sv[10] > 45 * (frames + 4);
                boolean inside = true;
                for(int late = 0; late <= 1; late++)
                {
                    int offset = 640 - platformAt(sv, frames + late);
                    inside &= offset > sv[13] + 5 && offset < sv[14] - 5;
                }
                if(steady && inside)
                {
                    tap();
                    nextFrame();
                    releaseAll();
                }
            }
            assertTrue("landing won at level " + level, end());
        }
        start(LANDING, 1, false);
        assertFalse("landing lost without a drop", end());
    }

    // ---- swing: press when the marker will be in the top zone

    static void swing(boolean right)
    {
        Host.waitPlay();
        while(playing())
        {
            int[] sv = nextFrame();
            releaseAll();
            if(sv == null || sv[6] != 0 || GameState.screenState != 3)
                continue;
            int marker = sv[0] + (sv[1] + sv[2]) * sv[3];
            marker = marker > 74 ? 74 : marker < 0 ? 0 : marker;
            if(right ? marker <= sv[4] : marker > sv[5] + 2)
                tap();
        }
    }

    @Test
    public void swingScoresInTheTopZoneAndLosesBelowIt()
    {
        for(int level = 1; level <= 9; level += 8)
        {
            start(SWING, level, false);
            swing(true);
            assertTrue("swing won at level " + level, end());
        }
        start(SWING, 1, false);
        swing(false);
        assertFalse("swing lost pressing low", end());
    }
}
