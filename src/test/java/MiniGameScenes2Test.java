import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The MIDlet in the headless host, and games 37..43 (MiniGameScenes2: card, slider, timing, lane,
 * meter, choice, swing) played through the menu: a win at levels 1 and 9 by a bot reading miniVars,
 * a loss without the right input, and for the games with phase 9 a hard round across a level rise.
 */
public class MiniGameScenes2Test
{
    static final int CARD = 37, SLIDER = 38, TIMING = 39, LANE = 40, METER = 41, CHOICE = 42, SWING = 43;

    /** The key the bot holds now, or -1. */
    static int held = -1;

    @BeforeClass
    public static void startMidlet()
    {
        Host.start();
    }

    /** Holds one key (or none, -1), letting go of the one held before. */
    static void holdOnly(int bit)
    {
        if(bit == held)
            return;
        if(held >= 0)
            Host.release(held);
        if(bit >= 0)
            Host.hold(bit);
        held = bit;
    }

    /** While play goes on and stop is false. */
    static boolean playing(BooleanSupplier stop)
    {
        return GameState.screenState == 3 && GameState.miniVars != null && !stop.getAsBoolean();
    }

    /** Starts a round with a seeded random and waits for play. */
    static void start(int game, int level, boolean hard, long seed)
    {
        GameState.random.setSeed(seed);
        Host.startRound(game, level, hard);
        Host.waitPlay();
    }

    /** A hard round from level 1 is still in play after the level rose; the bot stops there. */
    static void assertRunsOnAcrossALevelRise()
    {
        assertTrue("the level rose", GameState.levelIndex >= 1);
        Host.frames(5);
        assertEquals("still in play", 3, GameState.screenState);
    }

    static final BooleanSupplier NEVER = () -> false;
    /**
     * The stop fires once the level has risen and frameTime is below 4000.
     */
    static final BooleanSupplier RISEN = () -> GameState.levelIndex >= 1 && GameState.frameTime < 4000;

    /** Card: hit each card that shows (the one expiring first), moving the cursor to it. */
    static void playCard(BooleanSupplier stop)
    {
        while(playing(stop))
        {
            int[] mv = GameState.miniVars;
            int card = -1;
            // Of the showing cards, this picks the one with the largest mv[16 + c].
            for(int c = 0; c < 3; c++)
                if(mv[7 + c] == 1 && (card < 0 || mv[16 + c] > mv[16 + card]))
                    card = c;
            if(card < 0)
                Host.frames(1);
            else if(card == mv[6])
                Host.press(Host.FIRE);
            else
                Host.press((card - mv[6] + 3) % 3 == 1 ? Host.RIGHT : Host.LEFT);
        }
    }

    @Test
    public void cardGame()
    {
        for(int level = 1; level <= 9; level += 8)
        {
            start(CARD, level, false, level);
            playCard(NEVER);
            assertTrue("card won at level " + level, Host.finish());
        }
        start(CARD, 5, false, 5);
        assertFalse("card left alone", Host.finish());
        start(CARD, 1, true, 11);
        playCard(RISEN);
        assertRunsOnAcrossALevelRise();
        assertFalse("card left alone after the rise", Host.finish());
    }

    /** Slider: keep the walker on the band's centre. */
    static void playSlider(BooleanSupplier stop)
    {
        while(playing(stop))
        {
            int[] mv = GameState.miniVars;
            // Comparing tens gives a dead zone. mv[7] 57 and mv[4] 42 give 5 - 4 = 1, so no key.
            int diff = mv[7] / 10 - mv[4] / 10;
            holdOnly(diff > 1 ? Host.RIGHT : diff < -1 ? Host.LEFT : -1);
            Host.frames(1);
        }
        holdOnly(-1);
    }

    @Test
    public void sliderGame()
    {
        for(int level = 1; level <= 9; level += 8)
        {
            start(SLIDER, level, false, level);
            playSlider(NEVER);
            assertTrue("slider won at level " + level, Host.finish());
        }
        start(SLIDER, 5, false, 5);
        // LEFT stays held through finish, so the walker leaves the band.
        holdOnly(Host.LEFT);
        assertFalse("slider walked off the band", Host.finish());
        holdOnly(-1);
        start(SLIDER, 1, true, 11);
        playSlider(RISEN);
        assertRunsOnAcrossALevelRise();
        holdOnly(Host.RIGHT);
        assertFalse("slider walked off after the rise", Host.finish());
        holdOnly(-1);
    }

    @Test
    public void timingGame()
    {
        for(int level = 1; level <= 9; level += 8)
        {
            start(TIMING, level, false, level);
            // Waits until mv[7] is 3, or until play has ended.
            assertTrue(Host.waitFor(() -> GameState.screenState != 3 || GameState.miniVars[7] == 3, 10000));
            Host.press(Host.FIRE);
            assertTrue("timing won at level " + level, Host.finish());
        }
        start(TIMING, 5, false, 5);
        assertFalse("timing without a press", Host.finish());
        start(TIMING, 9, false, 9);
        // At level 9 FIRE goes in as soon as play starts.
        Host.press(Host.FIRE);
        assertFalse("timing pressed before the flash", Host.finish());
    }

    /** Lane: bring the tray just under the next good item, keeping clear of a bad one landing first. */
    static void playLane(BooleanSupplier stop)
    {
        while(playing(stop))
        {
            int[] mv = GameState.miniVars;
            int good = -1, bad = -1;
            for(int item = 0; item < 10; item++)
            {
                int frames = laneFrames(mv, item);
                if(frames < 0)
                    continue;
                if(mv[22 + item] != 1)
                {
                    if(good < 0 || frames < laneFrames(mv, good))
                        good = item;
                } else if(frames < 1000 && (bad < 0 || frames < laneFrames(mv, bad)))
                    bad = item;
            }
            int width = mv[3], x = mv[7], margin = 3;
            // The tray x must stay in [itemX - width + 3, itemX - 3], so the good item lands on it
            // with 3 px to spare.
            int low = good >= 0 ? mv[42 + good] - width + margin : x, high = good >= 0 ? mv[42 + good] - margin : x;
            // The bad item matters only if it lands no later than the good one.
            if(bad >= 0 && (good < 0 || laneFrames(mv, bad) <= laneFrames(mv, good)))
            {
                int badX = mv[42 + bad];
                boolean right = good >= 0 ? mv[42 + good] > badX : x + width / 2 > badX;
                // If dodging to that side would leave 0..96, the bot dodges the other way.
                if(right ? badX + margin > 96 : badX - width - margin < 0)
                    right = !right;
                if(right)
                    low = Math.max(low, badX + margin);
                else
                    high = Math.min(high, badX - width - margin);
                // When the ranges conflict, avoiding the bad item wins.
                if(low > high)
                    low = high = right ? low : high;
            }
            holdOnly(x < low ? Host.RIGHT : x > high ? Host.LEFT : -1);
            Host.frames(1);
        }
        holdOnly(-1);
    }

    /** Frames until a falling item reaches the tray's line, 1000 and more for one still waiting, -1 for neither. */
    static int laneFrames(int[] mv, int item)
    {
        int v = mv[19 + mv[22 + item]], y = mv[62 + item];
        // This is ceiling division: y 70 and speed 4 give (18 + 3) / 4 = 5 frames. Waiting items
        // get 1000 + index, so they sort after falling ones.
        return mv[82 + item] == 1 && y < 88 ? (88 - y + v - 1) / v : mv[82 + item] == 0 ? 1000 + item : -1;
    }

    @Test
    public void laneGame()
    {
        for(int level = 1; level <= 9; level += 8)
        {
            start(LANE, level, false, level);
            playLane(NEVER);
            assertTrue("lane won at level " + level, Host.finish());
        }
        start(LANE, 5, false, 5);
        assertFalse("lane left alone", Host.finish());
        start(LANE, 1, true, 11);
        playLane(RISEN);
        assertRunsOnAcrossALevelRise();
        assertFalse("lane left alone after the rise", Host.finish());
    }

    /** Meter: hit plain targets once they can be hit, let bad ones go, tap all through the rush. */
    static void playMeter()
    {
        while(playing(NEVER))
        {
            int[] mv = GameState.miniVars;
            // While mv[6] is 1, FIRE is held every frame. Setting held lets holdOnly(-1) let it go
            // later.
            if(mv[6] == 1)
            {
                Host.hold(Host.FIRE);
                held = Host.FIRE;
                Host.frames(1);
                continue;
            }
            holdOnly(-1);
            if(mv[1] == 0 && mv[2] == 1 && mv[27] == 0 && GameState.sprites[103].getFrame(1) >= 4)
                Host.press(Host.FIRE);
            else
                Host.frames(1);
        }
        holdOnly(-1);
    }

    @Test
    public void meterGame()
    {
        for(int level = 1; level <= 9; level += 8)
        {
            start(METER, level, false, level);
            playMeter();
            assertTrue("meter won at level " + level, Host.finish());
        }
        start(METER, 5, false, 5);
        assertFalse("meter left alone", Host.finish());
    }

    /** Choice: after the preview, press each piece's column in order (wrong: the next column). */
    static void playChoice(int shift)
    {
        // Presses start only after the preview, once frameTime drops below 4999.
        assertTrue(Host.waitFor(() -> GameState.frameTime < 4999, 3000));
        while(playing(NEVER) && GameState.miniVars[2] < GameState.miniVars[1])
        {
            int piece = GameState.miniVars[2];
            // Shift 1 takes the next column, with column 2 wrapping to 0.
            int column = (GameState.miniVars[8 + piece] + shift) % 3;
            // The middle column is the digit key 2, not an arrow.
            Host.press(column == 0 ? Host.LEFT : column == 1 ? 2 : Host.RIGHT);
            // Waits up to 1 s for the piece index to advance.
            Host.waitFor(() -> GameState.screenState != 3 || GameState.miniVars[2] > piece, 1000);
        }
    }

    @Test
    public void choiceGame()
    {
        for(int level = 1; level <= 9; level += 8)
        {
            start(CHOICE, level, false, level);
            playChoice(0);
            assertTrue("choice won at level " + level, Host.finish());
        }
        start(CHOICE, 5, false, 5);
        playChoice(1);
        assertFalse("choice with the wrong column", Host.finish());
        start(CHOICE, 1, false, 1);
        assertFalse("choice left alone", Host.finish());
    }

    /** Swing: walk the way the stack sways, which slows the sway and brings the stack back over. */
    static void playSwing(BooleanSupplier stop)
    {
        while(playing(stop))
        {
            holdOnly(GameState.miniVars[9] > 0 ? Host.RIGHT : Host.LEFT);
            Host.frames(1);
        }
        holdOnly(-1);
    }

    @Test
    public void swingGame()
    {
        for(int level = 1; level <= 9; level += 8)
        {
            start(SWING, level, false, level);
            playSwing(NEVER);
            assertTrue("swing won at level " + level, Host.finish());
        }
        start(SWING, 5, false, 5);
        assertFalse("swing left alone", Host.finish());
        start(SWING, 1, true, 11);
        playSwing(RISEN);
        assertRunsOnAcrossALevelRise();
        assertFalse("swing left alone after the rise", Host.finish());
    }
}
