/*
 * Runs a set of 128x128 mini-games on a full-screen MIDP canvas. A menu picks the game, level and
 * mode, and play() sends numbered phases to each game's code. The run loop ticks about every 40 ms
 * and merges key presses. It calls phase 1 to update, then updateFrame for the preview, play clock
 * and end states. It calls phase 9 after a hard-mode level rise, phase 8 one frame after an end,
 * phase 3 on leaving and phase 2 to draw. Games share state through the public statics and draw
 * into one off-screen buffer, which flush and paint put on screen.
 */
import java.io.InputStream;
import java.util.Random;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The engine: the canvas and its game loop, the menu that starts a round, the round flow, and the
 * statics every mini-game calls.
 */
public class GameState extends Canvas implements Runnable
{
    // The 128x128 off-screen buffer exists before any mini-game class loads; they copy screenGraphics once.
    static final Image screenImage = Image.createImage(128, 128);
    public static Graphics screenGraphics = screenImage.getGraphics();

    /**
     * Working arrays that the mini-games hand between their phases; the engine itself never reads
     * them.
     */
    public static int[] miniVars;
    public static int[] sceneVars;
    public static long[] miniTimes;
    /**
     * Rows 0..55 of /levels.txt as raw bytes; unsigned values must be read back with & 0xff.
     */
    public static byte[][] levelData;
    public static int levelIndex;
    public static int hardMode;
    public static Random random = new Random();
    public static Sprite[] sprites;
    /**
     * Round flow: 0 just started, 2 preview, 3 play, 6 paused, 7 ended by the game, 8 ended by the
     * clock.
     */
    public static int screenState;
    /**
     * Milliseconds left on the play clock; startRound sets 5000, and each hard-mode level rise
     * sets 5000 again.
     */
    public static int frameTime;
    /**
     * Milliseconds left in the preview; a negative value is neither counted down nor zero, so
     * state 2 holds until a game sets it to 0.
     */
    public static int pendingTimer;
    public static long lastTickMillis;
    public static int frameCounter;
    /**
     * Key bits (see keyBit) pressed since the previous frame, cleared after the update phases of
     * each frame.
     */
    public static int pressedKeys;
    /**
     * Key bits currently held down, set on press and cleared on release.
     */
    public static int heldKeys;
    public static int pointerX;
    public static int pointerY;
    /**
     * Read by drawHud to pick the WIN or LOSE banner; both are cleared just before phase 8, so
     * that phase sets them.
     */
    public static boolean winFlag;
    public static boolean loseFlag;
    public static boolean forceRedraw;
    public static boolean scoreChanged;
    public static boolean needsReload;
    /**
     * The levelData row that getString reads as the string table.
     */
    public static int textTableIndex = 0;
    public static Image[] tileImages;
    public static Image[] spriteImages;
    public static Image[] maskImages;
    public static String[] stringTable;
    // Set by the phase 0 of a game that shows its own progress and ends the round itself (the dodge, its goal
    // at 1.25 times its length in frames, past five seconds): the play clock stands and its bar is hidden.
    public static boolean hideBackdrop;

    /** The game being played, 1..44; 0 while the menu shows. */
    static int currentGame;
    /**
     * The one canvas, which flush repaints; it stays null until the constructor runs.
     */
    static GameState canvas;
    static volatile boolean running = true;
    /**
     * Presses gathered by the key callbacks between frames, under the canvas lock, so a press and
     * release inside one frame is not lost.
     */
    static int keysSinceFrame;
    /**
     * Highlighted menu row: 0 game, 1 level, 2 mode.
     */
    static int menuLine;
    static int menuGame = 1;
    /**
     * Zero-based level, 0..8, shown as 1..9.
     */
    static int menuLevel;
    static int menuHard;
    /**
     * The state to return to when a key ends the pause.
     */
    static int pausedState;
    /**
     * When the round ended; a key only leaves the end screen 500 ms after this.
     */
    static long endedAt;
    /**
     * Makes updateFrame run once a frame, whether a game calls it in phase 1 or the loop calls it
     * afterwards.
     */
    static boolean updated;
    static boolean levelRise;
    /**
     * Set by end(); the loop runs phase 8 on the next frame, then clears it.
     */
    static boolean ended;
    static boolean endSettled;
    /**
     * Set in state 7 or 8 by a key; the loop then runs phase 3 and returns to the menu.
     */
    static boolean leaving;

    public GameState()
    {
        canvas = this;
        setFullScreenMode(true);
        levelData = readLevels("/levels.txt");
        sprites = Sprite.load("/sprites.txt", 108);
        // Starts the menu on the first game number that play reports as joined, stopping at 44.
        while(!play(menuGame, -1) && menuGame < 44)
            menuGame++;
    }

    /** Runs a phase of game 1..44; with phase -1 only tells whether the game is joined. */
    static boolean play(int game, int phase)
    {
        // With a phase below 0 nothing runs, so the menu can test a number cheaply.
        switch(game)
        {
        // SceneHandlers: games 1..7, rows 12..18
        case 1: if(phase >= 0) SceneHandlers.updateTargetScene(phase); return true;
        case 2: if(phase >= 0) SceneHandlers.updateHuntScene(phase); return true;
        case 3: if(phase >= 0) SceneHandlers.updateBattleScene(phase); return true;
        case 4: if(phase >= 0) SceneHandlers.updateAimScene(phase); return true;
        case 5: if(phase >= 0) SceneHandlers.updateDriveScene(phase); return true;
        case 6: if(phase >= 0) SceneHandlers.updateChaseScene(phase); return true;
        case 7: if(phase >= 0) SceneHandlers.updateSwitchScene(phase); return true;
        // MiniGameScenes: games 8..14, rows 19..25
        case 8: if(phase >= 0) MiniGameScenes.runPaddleScene(phase); return true;
        case 9: if(phase >= 0) MiniGameScenes.runTerrainScene(phase); return true;
        case 10: if(phase >= 0) MiniGameScenes.runShooterScene(phase); return true;
        case 11: if(phase >= 0) MiniGameScenes.runDodgeScene(phase); return true;
        case 12: if(phase >= 0) MiniGameScenes.runRunnerScene(phase); return true;
        case 13: if(phase >= 0) MiniGameScenes.runLandingScene(phase); return true;
        case 14: if(phase >= 0) MiniGameScenes.runSwingScene(phase); return true;
        // MiniGames: games 15..21, rows 26..32
        case 15: if(phase >= 0) MiniGames.sequenceGame(phase); return true;
        case 16: if(phase >= 0) MiniGames.dropGame(phase); return true;
        case 17: if(phase >= 0) MiniGames.pairGame(phase); return true;
        case 18: if(phase >= 0) MiniGames.flyGame(phase); return true;
        case 19: if(phase >= 0) MiniGames.runnerGame(phase); return true;
        case 20: if(phase >= 0) MiniGames.tilesGame(phase); return true;
        case 21: if(phase >= 0) MiniGames.meterGame(phase); return true;
        // GameController: game 22, row 33
        case 22: if(phase >= 0) GameController.dispatch(phase); return true;
        // MiniGames2: games 23..29, rows 34..40
        case 23: if(phase >= 0) MiniGames2.runPressCounterGame(phase); return true;
        case 24: if(phase >= 0) MiniGames2.runTimingBarGame(phase); return true;
        case 25: if(phase >= 0) MiniGames2.runBouncingTargets(phase); return true;
        case 26: if(phase >= 0) MiniGames2.runOrbitingTarget(phase); return true;
        case 27: if(phase >= 0) MiniGames2.runAimedShot(phase); return true;
        case 28: if(phase >= 0) MiniGames2.runMovingSlots(phase); return true;
        case 29: if(phase >= 0) MiniGames2.runRoadRunner(phase); return true;
        // MiniGameScenes3: games 30..36, rows 41..47
        case 30: if(phase >= 0) MiniGameScenes3.runJumpScene(phase); return true;
        case 31: if(phase >= 0) MiniGameScenes3.runDodgeScene(phase); return true;
        case 32: if(phase >= 0) MiniGameScenes3.runSequenceScene(phase); return true;
        case 33: if(phase >= 0) MiniGameScenes3.runDialScene(phase); return true;
        case 34: if(phase >= 0) MiniGameScenes3.runSlidePuzzleScene(phase); return true;
        case 35: if(phase >= 0) MiniGameScenes3.runSpotlightScene(phase); return true;
        case 36: if(phase >= 0) MiniGameScenes3.runFallingCatchScene(phase); return true;
        // MiniGameScenes2: games 37..43, rows 48..54
        case 37: if(phase >= 0) MiniGameScenes2.runCardGame(phase); return true;
        case 38: if(phase >= 0) MiniGameScenes2.runSliderGame(phase); return true;
        case 39: if(phase >= 0) MiniGameScenes2.runTimingGame(phase); return true;
        case 40: if(phase >= 0) MiniGameScenes2.runLaneGame(phase); return true;
        case 41: if(phase >= 0) MiniGameScenes2.runMeterGame(phase); return true;
        case 42: if(phase >= 0) MiniGameScenes2.runChoiceGame(phase); return true;
        case 43: if(phase >= 0) MiniGameScenes2.runSwingGame(phase); return true;
        // AimController: game 44, row 55
        case 44: if(phase >= 0) AimController.runPhase(phase); return true;
        }
        // Numbers outside 1..44 are not games; the menu's stepping loop skips them.
        return false;
    }

    public void run()
    {
        lastTickMillis = System.currentTimeMillis();
        while(running)
        {
            long start = System.currentTimeMillis();
            synchronized(this)
            {
                // The merge and clear happen under the same lock as keyPressed, so a press
                // arriving between them is kept for the next frame.
                pressedKeys |= keysSinceFrame;
                keysSinceFrame = 0;
            }
            if(currentGame == 0)
            {
                updateMenu();
                pressedKeys = 0;
                // While in the menu, the tick base keeps moving, so no clock counts menu time.
                lastTickMillis = start;
                drawMenu(screenGraphics);
                flush();
            } else
            {
                // Cleared first so the first updateFrame call of this frame, from the game or from
                // the loop, does the work.
                updated = false;
                play(currentGame, 1);
                updateFrame();
                if(levelRise)
                {
                    levelRise = false;
                    // Only hard mode raises the level; the game gets phase 9 after the new
                    // levelIndex and clock are set.
                    play(currentGame, 9);
                }
                // Phase 8 comes after one more phase 1 in the end state: a game may settle the outcome
                // it has just decided on that frame (the terrain sets its won state after the last hit).
                if(ended && endSettled)
                {
                    ended = false;
                    winFlag = false;
                    loseFlag = false;
                    play(currentGame, 8);
                }
                endSettled = ended;
                // Cleared after phases 1 and 8, so each press is handled on exactly one frame.
                pressedKeys = 0;
                if(leaving)
                {
                    leaving = false;
                    play(currentGame, 3);
                    currentGame = 0;
                    // Back in the menu, no key counts as held from the round.
                    heldKeys = 0;
                } else
                {
                    // The placeholder art draws outlines, so a drawn frame starts from a blank screen.
                    if(screenState != 6 || forceRedraw)
                    {
                        screenGraphics.setColor(0);
                        screenGraphics.fillRect(0, 0, 128, 128);
                    }
                    play(currentGame, 2);
                    forceRedraw = false;
                }
            }
            // Aims at 40 ms a frame, about 25 a second; a frame that overran still sleeps 1 ms so
            // other threads get time.
            long wait = 40 - (System.currentTimeMillis() - start);
            try
            {
                Thread.sleep(wait > 1 ? wait : 1);
            } catch(InterruptedException e)
            {
                return;
            }
        }
    }

    /** The engine's common step, once a frame: the clocks and the round flow. */
    public static void updateFrame()
    {
        if(updated)
            return;
        updated = true;
        long now = System.currentTimeMillis();
        int elapsed = (int)(now - lastTickMillis);
        // Soft keys (bits 12 and 13) do not count as "any key" for resuming or leaving.
        boolean anyKey = (pressedKeys & ~0x3000) != 0;
        needsReload = false;
        switch(screenState)
        {
        case 0:
            // State 0 lasts for one updateFrame only.
            screenState = 2;
            break;
        case 2:
            if(pendingTimer > 0)
                pendingTimer = pendingTimer > elapsed ? pendingTimer - elapsed : 0;
            if(pendingTimer == 0)
                screenState = 3;
            break;
        case 3:
            // A game that set hideBackdrop in phase 0 keeps the clock from running, so only the
            // game can end that round.
            if(frameTime > 0 && !hideBackdrop)
            {
                frameTime = frameTime > elapsed ? frameTime - elapsed : 0;
                if(frameTime == 0)
                {
                    if(hardMode == 1)
                    {
                        // The level stops at index 8 (shown as Level 9), yet levelRise is still
                        // set, so phase 9 runs at the top level too.
                        if(levelIndex < 8)
                            levelIndex++;
                        levelRise = true;
                        frameTime = 5000;
                    } else
                    {
                        // In normal mode, a clock that runs out ends the round in state 8.
                        end(8);
                    }
                }
            }
            break;
        case 6:
            // Time spent paused is never taken off a clock, because lastTickMillis moves on every
            // frame.
            if(anyKey)
                screenState = pausedState;
            break;
        case 7:
        case 8:
            // Needs a key, at least 500 ms since the end, and phase 8 already run.
            leaving = anyKey && now - endedAt >= 500 && !ended;
            break;
        }
        // Sprite 44's scenery animation ticks once in every round frame, in every state.
        sprites[44].advanceFrame(0);
        lastTickMillis = now;
    }

    /** The game has decided the round: play ends at once in state 7. */
    public static void endRound()
    {
        // Only the preview or play can be ended; a second call after the end, or one during a
        // pause, is ignored.
        if(screenState == 0 || screenState == 2 || screenState == 3)
            end(7);
    }

    static void end(int state)
    {
        // Records the moment for the 500 ms wait and marks the end for the loop to run phase 8 a
        // frame later.
        screenState = state;
        endedAt = System.currentTimeMillis();
        ended = true;
    }

    static void startRound()
    {
        // The round takes the menu's choices, a 1500 ms preview and a 5000 ms clock.
        levelIndex = menuLevel;
        hardMode = menuHard;
        winFlag = false;
        loseFlag = false;
        scoreChanged = false;
        forceRedraw = false;
        frameTime = 5000;
        pendingTimer = 1500;
        hideBackdrop = false;
        heldKeys = 0;
        lastTickMillis = System.currentTimeMillis();
        currentGame = menuGame;
        // Phase 0 runs last, so a game's setup can override any of these values, such as the
        // preview timer or hideBackdrop.
        play(currentGame, 0);
    }

    static void updateMenu()
    {
        int keys = pressedKeys;
        // UP or the 2 key moves up a row; adding 2 mod 3 wraps row 0 to row 2.
        if((keys & 0x4004) != 0)
            menuLine = (menuLine + 2) % 3;
        // DOWN or 8 moves down a row.
        if((keys & 0x20100) != 0)
            menuLine = (menuLine + 1) % 3;
        // LEFT or 4 steps back, RIGHT or 6 steps forward.
        int step = (keys & 0x8010) != 0 ? -1 : (keys & 0x10040) != 0 ? 1 : 0;
        if(step != 0)
        {
            if(menuLine == 0)
            {
                do
                    menuGame = (menuGame + 43 + step) % 44 + 1;
                while(!play(menuGame, -1));
            } else if(menuLine == 1)
            {
                // Wraps within 0..8: stepping back from 0 gives (0+8)%9 = 8.
                menuLevel = (menuLevel + 9 + step) % 9;
            } else
            {
                menuHard = 1 - menuHard;
            }
        }
        // FIRE or 5 starts the round with the current choices.
        if((keys & 0x40020) != 0)
            startRound();
    }

    static void drawMenu(Graphics g)
    {
        g.setColor(0x102040);
        g.fillRect(0, 0, 128, 128);
        Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        g.setFont(font);
        g.setColor(0xffffff);
        g.drawString("MINI-GAMES", 64, 8, Graphics.TOP | Graphics.HCENTER);
        String[] lines = { "Game " + menuGame, "Level " + (menuLevel + 1), menuHard == 1 ? "Hard" : "Normal" };
        for(int line = 0; line < 3; line++)
        {
            int y = 36 + line * 22;
            if(line == menuLine)
            {
                g.setColor(0x4080c0);
                g.fillRect(14, y - 2, 100, font.getHeight() + 4);
            }
            g.setColor(0xffffff);
            g.drawString("< " + lines[line] + " >", 64, y, Graphics.TOP | Graphics.HCENTER);
        }
        g.drawString("FIRE: start", 64, 112, Graphics.TOP | Graphics.HCENTER);
    }

    /** The last call of every phase 2: the HUD over the scene, then the frame goes on screen. */
    public static void drawHud(Graphics g)
    {
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
        if(screenState == 2)
            banner(g, "Level " + (levelIndex + 1), 0x204080, 0);
        if(screenState == 3 && frameTime > 0 && !hideBackdrop)
        {
            g.setColor(0x000000);
            g.fillRect(0, 125, 128, 3);
            g.setColor(0xffd000);
            // The bar shrinks with the clock: 2500 ms left gives 2500*128/5000 = 64 px.
            g.fillRect(0, 125, frameTime * 128 / 5000, 3);
        }
        if(screenState == 6)
            banner(g, "PAUSED", 0x404040, 52);
        // Shown only after phase 8 has run (ended is clear again) and has set a flag.
        if((screenState == 7 || screenState == 8) && !ended && (winFlag || loseFlag))
            banner(g, winFlag ? "WIN" : "LOSE", winFlag ? 0x208020 : 0x802020, 52);
        flush();
    }

    /** A strip from y with a line of text; the preview's stands at the top, clear of a game's own hints. */
    static void banner(Graphics g, String text, int color, int y)
    {
        g.setColor(color);
        g.fillRect(0, y, 128, 18);
        g.setColor(0xffffff);
        g.drawString(text, 64, y + 2, Graphics.TOP | Graphics.HCENTER);
    }

    static void flush()
    {
        frameCounter++;
        if(canvas != null)
        {
            canvas.repaint();
            // serviceRepaints waits until the pending paint is done, so the next frame does not
            // draw into the buffer while it is being shown.
            canvas.serviceRepaints();
        }
    }

    protected void paint(Graphics g)
    {
        g.setColor(0);
        // Clears any part of a larger screen outside the 128x128 buffer.
        g.fillRect(0, 0, getWidth(), getHeight());
        g.drawImage(screenImage, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    /** The success overlay: a ring of rays around the screen's centre. */
    public static void drawResult(Graphics g)
    {
        g.setColor(0xffff60);
        for(int angle = 0; angle < 360; angle += 30)
            g.drawLine(64 + cos(angle) * 20 / 4096, 64 + cos(90 - angle) * 20 / 4096, 64 + cos(angle) * 60 / 4096, 64 + cos(90 - angle) * 60 / 4096);
    }

    /** The scenery at horizon y: a horizon line and the animation in sprite 44's slot 0. */
    public static void drawBackdrop(Graphics g, int y, boolean line)
    {
        if(line)
        {
            g.setColor(0x207020);
            g.drawLine(0, y, 127, y);
        }
        sprites[44].drawAnimated(g, 0, 64, y, 0, 0, 0);
    }

    public static void drawBackdrop(Graphics g)
    {
        g.setColor(0x2a5a3a);
        // Fills only the bottom 32 rows, from y 96.
        g.fillRect(0, 96, 128, 32);
    }

    /** Bands of band pixels from y, h high, blending topRgb into bottomRgb. */
    public static void drawGradient(Graphics g, int y, int h, int topRgb, int bottomRgb, int band)
    {
        if(band < 1)
            band = 1;
        for(int offset = 0; offset < h; offset += band)
        {
            // Each channel is blended on its own; blend masks the shifted value to 8 bits.
            int r = blend(topRgb >> 16, bottomRgb >> 16, offset, h);
            int gr = blend(topRgb >> 8, bottomRgb >> 8, offset, h);
            int b = blend(topRgb, bottomRgb, offset, h);
            g.setColor(r, gr, b);
            // The last band is clipped to h: with h 30 and band 8, the band at offset 24 is 6 px
            // high.
            g.fillRect(0, y + offset, 128, offset + band > h ? h - offset : band);
        }
    }

    static int blend(int from, int to, int offset, int h)
    {
        from &= 0xff;
        to &= 0xff;
        // Linear step: from 0 to 255 at offset 16 of 32 gives 127; h must not be 0.
        return from + (to - from) * offset / h;
    }

    /** Cosine of an angle in degrees, 4096 = 1.0. */
    public static int cos(int degrees)
    {
        // Rounded to the nearest unit: cos(60) gives 2048, cos(90) gives 0.
        return (int)Math.floor(Math.cos(Math.toRadians(degrees)) * 4096 + 0.5);
    }

    public static int distance(int x1, int y1, int x2, int y2)
    {
        // Squares in double so large coordinates cannot overflow int; the result is truncated.
        return (int)Math.sqrt((double)(x2 - x1) * (x2 - x1) + (double)(y2 - y1) * (y2 - y1));
    }

    /** Whether two boxes, each given by its left, top, right and bottom, overlap. */
    public static boolean rectsIntersect(int l1, int t1, int r1, int b1, int l2, int t2, int r2, int b2)
    {
        // Strict comparisons: boxes that only touch along an edge do not overlap.
        return l1 < r2 && l2 < r1 && t1 < b2 && t2 < b1;
    }

    /** The text of entry index in a string table row: entries are (index, length, UTF-8 bytes). */
    public static String getString(byte[] table, int index)
    {
        // Each entry takes 2 + length bytes; the length byte is unsigned, so an entry holds up to
        // 255 bytes, and the walk stops when no full header is left.
        for(int at = 0; at + 1 < table.length; at += 2 + (table[at + 1] & 0xff))
            if((table[at] & 0xff) == index)
            {
                try
                {
                    return new String(table, at + 2, table[at + 1] & 0xff, "UTF-8");
                } catch(java.io.UnsupportedEncodingException e)
                {
                    return new String(table, at + 2, table[at + 1] & 0xff);
                }
            }
        // An empty string when no entry has the index.
        return "";
    }

    /** Reads /levels.txt: lines "row: byte byte ...", a repeated row is appended to. */
    static byte[][] readLevels(String name)
    {
        // Rows 0..55 all exist and start empty; a row number outside that range in the file
        // throws.
        byte[][] rows = new byte[56][];
        for(int row = 0; row < rows.length; row++)
            rows[row] = new byte[0];
        String[] lines = readLines(name);
        for(int index = 0; index < lines.length; index++)
        {
            String line = lines[index];
            int colon = line.indexOf(':');
            // Comment lines and lines without a colon are skipped.
            if(line.startsWith("#") || colon < 0)
                continue;
            int row = Integer.parseInt(line.substring(0, colon).trim());
            int[] values = numbers(line.substring(colon + 1));
            byte[] bytes = new byte[rows[row].length + values.length];
            System.arraycopy(rows[row], 0, bytes, 0, rows[row].length);
            for(int value = 0; value < values.length; value++)
                bytes[rows[row].length + value] = (byte)values[value];
            rows[row] = bytes;
        }
        return rows;
    }

    /** The lines of a text resource. */
    static String[] readLines(String name)
    {
        StringBuffer text = new StringBuffer();
        try
        {
            InputStream in = GameState.class.getResourceAsStream(name);
            byte[] buffer = new byte[4096];
            for(int count; (count = in.read(buffer)) > 0; )
                text.append(new String(buffer, 0, count, "UTF-8"));
            in.close();
        } catch(Exception e)
        {
            // A missing resource or a read error ends in a RuntimeException naming the resource.
            throw new RuntimeException(name + ": " + e);
        }
        String all = text.toString();
        java.util.Vector lines = new java.util.Vector();
        int start = 0;
        // The last line may lack a newline; a trailing newline adds no empty line at the end.
        for(int end; (end = all.indexOf('\n', start)) >= 0 || start < all.length(); start = end + 1)
        {
            if(end < 0)
                end = all.length();
            // Trimming also drops a carriage return before the newline.
            lines.addElement(all.substring(start, end).trim());
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    /** The whitespace-separated integers of a string. */
    static int[] numbers(String text)
    {
        java.util.Vector values = new java.util.Vector();
        int start = -1;
        // The extra pass at text.length() closes the last number; any character up to space
        // separates them.
        for(int at = 0; at <= text.length(); at++)
        {
            boolean digit = at < text.length() && text.charAt(at) > ' ';
            if(digit && start < 0)
                start = at;
            if(!digit && start >= 0)
            {
                // A token that is not an integer throws NumberFormatException.
                values.addElement(Integer.valueOf(text.substring(start, at)));
                start = -1;
            }
        }
        int[] result = new int[values.size()];
        for(int index = 0; index < result.length; index++)
            result[index] = ((Integer)values.elementAt(index)).intValue();
        return result;
    }

    protected void keyPressed(int keyCode)
    {
        int bit = keyBit(keyCode);
        if(bit < 0)
            return;
        synchronized(this)
        {
            // Sets both the per-frame press and the held bit under the lock the loop uses to take
            // presses.
            keysSinceFrame |= 1 << bit;
            heldKeys |= 1 << bit;
        }
    }

    protected void keyReleased(int keyCode)
    {
        int bit = keyBit(keyCode);
        if(bit >= 0)
            heldKeys &= ~(1 << bit);
    }

    /** Key bit: 0..9 digits, 10 '*', 11 '#', 12 and 13 soft keys, 14 UP, 15 LEFT, 16 RIGHT, 17 DOWN, 18 FIRE. */
    int keyBit(int keyCode)
    {
        if(keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9)
            return keyCode - KEY_NUM0;
        if(keyCode == KEY_STAR)
            return 10;
        if(keyCode == KEY_POUND)
            return 11;
        if(keyCode == -6 || keyCode == -7)
            return keyCode == -6 ? 12 : 13;
        int action;
        try
        {
            // getGameAction throws IllegalArgumentException for a code that is not a valid key,
            // which maps to no bit.
            action = getGameAction(keyCode);
        } catch(IllegalArgumentException e)
        {
            return -1;
        }
        return action == UP ? 14 : action == LEFT ? 15 : action == RIGHT ? 16 : action == DOWN ? 17 : action == FIRE ? 18 : -1;
    }

    /** Pauses a round; a key resumes it. */
    protected void hideNotify()
    {
        // Keeps the current state to restore on resume; forceRedraw clears the screen once under
        // the banner.
        if(currentGame != 0 && screenState != 6)
        {
            pausedState = screenState;
            screenState = 6;
            forceRedraw = true;
        }
    }

    public static void shutdown()
    {
        // The loop finishes its current frame, then stops; running is volatile, so the loop thread
        // sees the change.
        running = false;
    }
}
