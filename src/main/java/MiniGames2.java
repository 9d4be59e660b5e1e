/*
 * Seven phase-driven mini-games keep all their state in the shared int array GameState.miniVars,
 * and each slot index has its own meaning within each game. Phase 0 allocates that array, reads
 * the game's tuning bytes from one levelData row (rows 34 to 40, one per game) at an offset scaled
 * by levelIndex, and resets screenState to 0. Phase 3 drops the array again, so setup must come
 * before any other phase. The update phase mostly applies input and rules while screenState is 3,
 * calls GameState.endRound when an outcome is decided, keeps flash and shake countdowns running,
 * and ends with updateFrame. The paint phase redraws the 128 by 128 scene through the shared
 * screen unless screenState is 6 without forceRedraw, then draws the HUD; phase 8 turns the game's
 * outcome slot into winFlag or loseFlag.
 */
import javax.microedition.lcdui.Graphics;

// Each mini-game is driven by a phase argument: 0 set up, 1 update, 2 paint,
// 8 report the result, 3 release; runRoadRunner also handles 9 (reload level data).
final class MiniGames2 {
    /**
     * Graphics target shared by every paint phase below; each of them draws the full 128 by 128
     * area through it.
     */
    public static Graphics screen;

    static {
        // Copied once when the class is initialised, so if GameState.screenGraphics is assigned a
        // different object later, this field still holds the earlier reference.
        screen = GameState.screenGraphics;
    }

    /**
     * Runs one phase of the press-counter game: a press advances a counter until it reaches the
     * level's target count, and the stage is won only when the two are equal.
     */
    public static final void runPressCounterGame(int phase) {
        // Slots: [0] target count, [1] presses so far, [7] top of the clip band, [2] and [3] two
        // distinct random shifts, [4] and [5] the values built from them, [6] alternates between
        // [4] and [5], and [8] is a one-frame vertical offset.
        if (phase == 0) {
            GameState.miniVars = new int[9];
            // One unsigned byte per level from row 34; masking with 0xff turns a stored byte of
            // 0x80 or more into 128..255 rather than a negative number. The value is used as a
            // divisor below, so it must not be 0.
            GameState.miniVars[0] = GameState.levelData[34][0 + GameState.levelIndex * 1] & 0xff;
            GameState.miniVars[1] = 0;
            // The band top moves from 51 toward 115 as presses approach the target; with a target
            // of 8 it is 51 at 0 presses, 51 + 4*64/8 = 83 after 4, and 115 after 8.
            GameState.miniVars[7] = 51 + (GameState.miniVars[1] * 64) / (GameState.miniVars[0] + 0);
            // Picks [3] from 0..7 and bumps it when it is at or above [2], so [3] is uniformly one
            // of the eight values in 0..8 other than [2]; for example [2] = 4 and a draw of 5
            // gives 6.
            GameState.miniVars[2] = (GameState.random.nextInt() & Integer.MAX_VALUE) % 9 + 0;
            GameState.miniVars[3] = (GameState.random.nextInt() & Integer.MAX_VALUE) % 8 + 0;
            if (GameState.miniVars[3] >= GameState.miniVars[2])
                GameState.miniVars[3]++;
            // Shifting 0x02 left by 0..8 gives a single set bit from 2 up to 512; for example [2]
            // = 3 gives 16.
            GameState.miniVars[4] = 0x02 << GameState.miniVars[2];
            GameState.miniVars[5] = 0x02 << GameState.miniVars[3];
            GameState.miniVars[6] = GameState.miniVars[4];
            GameState.sprites[50].setAnimation(0, 0, true);
            GameState.sprites[83].setAnimation(2, 0, true);
            GameState.sprites[47].setAnimation(3, 2, true);
            // Setting state 0 hands control to whatever advances screenState; presses are counted
            // only once it reaches 3.
            GameState.screenState = 0;
        }
        if (phase == 1) {
            // [8] is set to 1 on a press and cleared on the next update, so the paint offset it
            // adds lasts only one frame.
            if (GameState.miniVars[8] > 0)
                GameState.miniVars[8]--;
            // Presses count only during state 3 and only while the count is below the target, so
            // presses after completion change nothing.
            if ((GameState.screenState == 3)
                    && (GameState.miniVars[0] != GameState.miniVars[1])
                    && ((GameState.pressedKeys & 0xFFFFC3FF) != 0)) {
                GameState.miniVars[8] = 1;
                GameState.miniVars[1]++;
                // Recomputes the band top with a jitter: a non-negative random value % 7 gives
                // 0..6, and subtracting 3 gives -3..+3 pixels.
                GameState.miniVars[7] = 51 + (GameState.miniVars[1] * 64) / (GameState.miniVars[0] + 0) + ((GameState.random.nextInt() & Integer.MAX_VALUE) % 7 - 3);
                // Swaps [6] between the two bit values on every counted press.
                GameState.miniVars[6] = (GameState.miniVars[6] == GameState.miniVars[4]) ? GameState.miniVars[5] : GameState.miniVars[4];
                // The guard above stops [1] at [0], so this equality is reached on one press only
                // and endRound is called from here once.
                if (GameState.miniVars[0] == GameState.miniVars[1])
                    GameState.endRound();
                // Clearing pointer and key fields consumes this press, so later code in the frame
                // does not see it again.
                GameState.pointerX = 0;
                GameState.pointerY = 0;
                GameState.pressedKeys = 0;
                GameState.heldKeys = 0;
            }
            // Runs on every update, in every screenState, after the game logic.
            GameState.updateFrame();
        }
        if (phase == 2) {
            // Scene drawing is skipped in screenState 6 unless forceRedraw is set; the HUD below
            // is drawn in either case.
            if ((GameState.screenState != 6) || GameState.forceRedraw) {
                screen.setColor(0x00000055);
                screen.fillRect(0, 0, 128, 128);
                GameState.sprites[84].drawFrame(screen, 0, 64, 64, 0, 0, 0);
                GameState.sprites[85].drawFrame(screen, 28, 64, 0, 0, 0, 0);
                GameState.sprites[47].drawAnimated(screen, 3, 64, 128, 0, 0, 0);
                // Animation track 3 of sprite 47 advances once per paint, so its speed follows the
                // paint rate and not the update rate.
                GameState.sprites[47].advanceFrame(3);
                // After completion, the animated track 2 of sprite 83 replaces the layered frames
                // drawn in the other branch.
                if (GameState.miniVars[0] == GameState.miniVars[1]) {
                    GameState.sprites[83].drawAnimated(screen, 2, 64, 89, 0, 0, 0);
                    GameState.sprites[83].advanceFrame(2);
                } else {
                    // Frame 1 is drawn in full, then frame 0 is drawn again inside a clip that
                    // starts at y = [7] and is 64 high, so only the part of frame 0 below that
                    // line shows; more presses push the line down.
                    GameState.sprites[83].drawFrame(screen, 1, 64, 89 + GameState.miniVars[8], 0, 0, 0);
                    screen.setClip(0, GameState.miniVars[7], 128, 64);
                    GameState.sprites[83].drawFrame(screen, 0, 64, 89 + GameState.miniVars[8], 0, 0, 0);
                    // Restores the full-screen clip so the later sprites are not cut by the band
                    // clip.
                    screen.setClip(0, 0, 128, 128);
                    GameState.sprites[50].drawAnimated(screen, 0, 84, 60, 0, 0, 0);
                    GameState.sprites[50].advanceFrame(0);
                    // While frameTime is 0 an extra frame 2 is laid over the unfinished drawing.
                    if (GameState.frameTime == 0)
                        GameState.sprites[83].drawFrame(screen, 2, 64, 89, 0, 0, 0);
                }
                // The result graphic appears only when the count matches exactly; phase 8 uses the
                // same test.
                if (GameState.miniVars[0] == GameState.miniVars[1])
                    GameState.drawResult(screen);
            }
            GameState.drawHud(screen);
        }
        if (phase == 8) {
            // Only an exact match counts as a win; any smaller count at report time is a loss.
            if (GameState.miniVars[0] == GameState.miniVars[1])
                GameState.winFlag = true;
            else
                GameState.loseFlag = true;
        }
        // Releases the state array; any phase other than 0 after this would fail on the null
        // array.
        if (phase == 3)
            GameState.miniVars = null;
    }

    /**
     * Slots: [3] marker step per update, [10] hits needed, [11] hits made, [2] marker x, [1]
     * travel direction (1 means left to right), [0] start threshold on frameTime, [4] moving flag,
     * [5] hit flag, [6] press window, [8] cue countdown, [9] marker frame, [12] new-round request,
     * [13] pause between hits, [7] background flash.
     */
    public static final void runTimingBarGame(int phase) {
        if (phase == 0) {
            GameState.miniVars = new int[14];
            // Two unsigned bytes per level in row 35: the step size at even offsets and the
            // required hit count at odd offsets.
            GameState.miniVars[3] = GameState.levelData[35][0 + GameState.levelIndex * 2] & 0xff;
            GameState.miniVars[10] = GameState.levelData[35][1 + GameState.levelIndex * 2] & 0xff;
            GameState.miniVars[11] = 0;
            // [6] = -1 means no press window is open; [12] = 1 makes the first update in state 3
            // set up a round.
            GameState.miniVars[13] = -1;
            GameState.miniVars[9] = 7;
            GameState.miniVars[6] = -1;
            GameState.miniVars[2] = -14;
            GameState.miniVars[12] = 1;
            GameState.sprites[85].setAnimation(0, 5, false);
            GameState.sprites[47].setAnimation(0, 2, true);
            GameState.screenState = 0;
        }
        if (phase == 1) {
            if (GameState.screenState == 3) {
                if (GameState.miniVars[12] == 1) {
                    // Per-round reset: clears the hit flag and press window, re-arms the cue, and
                    // picks a new start threshold and direction.
                    GameState.miniVars[5] = 0;
                    GameState.miniVars[6] = -1;
                    GameState.miniVars[8] = -1;
                    GameState.miniVars[13] = -1;
                    GameState.miniVars[5] = 0;
                    // The threshold falls with each hit. With 3 hits needed, 5000 / 4 = 1250, so
                    // rounds start at 3750, 2500 and 1250; the marker waits until frameTime is at
                    // or below that value. Integer division means 5000 is not always reached
                    // exactly.
                    GameState.miniVars[0] = 5000 - (5000 / (GameState.miniVars[10] + (0 + 1))) * (GameState.miniVars[11] + (0 + 1));
                    GameState.miniVars[4] = 0;
                    // A random choice between 0 and 1; direction 1 starts the marker off the left
                    // edge at -14, direction 0 off the right edge at 142.
                    GameState.miniVars[1] = (GameState.random.nextInt() & Integer.MAX_VALUE) % 2 + 0;
                    if (GameState.miniVars[1] == 1)
                        GameState.miniVars[2] = -14;
                    else
                        GameState.miniVars[2] = 142;
                    GameState.miniVars[12] = 0;
                }
                // The marker moves only after its start time, only before a hit in this round, and
                // not during the pause after a hit.
                if ((GameState.miniVars[4] == 1)
                        && (GameState.miniVars[5] == 0)
                        && (GameState.miniVars[13] <= 0)) {
                    if (GameState.miniVars[1] == 1) {
                        // A hit needs an open press window (values 0..4) and a marker that has not
                        // passed x = 82 but would reach it within one step. With step 6 and x =
                        // 78, 78 + 6 = 84 >= 82 gives a hit and the marker snaps to 82.
                        if ((GameState.miniVars[6] > -1)
                                && (GameState.miniVars[6] < 5)
                                && (GameState.miniVars[5] == 0)
                                && (GameState.miniVars[2] <= 82)
                                && ((GameState.miniVars[2] + GameState.miniVars[3]) >= 82)) {
                            GameState.miniVars[5] = 1;
                            GameState.sprites[47].setAnimation(0, 3, true);
                            // After the last required hit the background flashes for 5 updates and
                            // the round ends; otherwise a 5-update pause runs, and when it expires
                            // [12] starts the next round.
                            GameState.miniVars[11]++;
                            GameState.miniVars[9] = 1;
                            GameState.miniVars[2] = 82;
                            if (GameState.miniVars[11] == GameState.miniVars[10]) {
                                GameState.miniVars[7] = 5;
                                GameState.endRound();
                            } else
                                GameState.miniVars[13] = 5;
                        } else {
                            // Without a hit the marker steps on, and once it is past x = 128 the
                            // round ends as a loss with marker frame 8, which paint turns into the
                            // animated failure track.
                            GameState.miniVars[2] += GameState.miniVars[3];
                            if (GameState.miniVars[2] > 128) {
                                GameState.endRound();
                                GameState.miniVars[9] = 8;
                            }
                        }
                    } else if ((GameState.miniVars[6] > -1)
                            && (GameState.miniVars[6] < 5)
                            && (GameState.miniVars[5] == 0)
                            && (GameState.miniVars[2] >= 48)
                            && ((GameState.miniVars[2] - GameState.miniVars[3]) <= 48)) {
                        GameState.miniVars[5] = 1;
                        GameState.sprites[47].setAnimation(0, 3, true);
                        GameState.miniVars[11]++;
                        GameState.miniVars[9] = 1;
                        GameState.miniVars[2] = 48;
                        if (GameState.miniVars[11] == GameState.miniVars[10]) {
                            GameState.miniVars[7] = 5;
                            GameState.endRound();
                        } else
                            GameState.miniVars[13] = 5;
                    } else {
                        // A leftward marker below x = 0 ends the round the same way as an overrun
                        // on the right.
                        GameState.miniVars[2] -= GameState.miniVars[3];
                        if (GameState.miniVars[2] < 0) {
                            GameState.endRound();
                            GameState.miniVars[9] = 8;
                        }
                    }
                } else if (GameState.frameTime <= GameState.miniVars[0])
                    GameState.miniVars[4] = 1;
                // A press opens the window only when none has been used this round and the cue
                // countdown has run down to 1 or 0. The window then counts 0..5, and values 0..4
                // accept a hit, so one press stays valid for five updates. At 5 it stays shut
                // until the next round resets it, which means a badly timed press uses up the
                // round's one attempt.
                if (((GameState.pressedKeys & 0xFFFFC3FF) != 0)
                        && (GameState.miniVars[6] == -1)
                        && ((GameState.miniVars[8] == 0) || (GameState.miniVars[8] == 1)))
                    GameState.miniVars[6] = 0;
                else if ((GameState.miniVars[6] > -1) && (GameState.miniVars[6] < 5) && (GameState.miniVars[5] == 0))
                    GameState.miniVars[6]++;
                // The cue starts 250 above the start threshold, so it shows before the marker
                // moves and accepts presses only after counting down.
                if ((GameState.miniVars[8] == -1) && (GameState.frameTime <= GameState.miniVars[0] + 250))
                    GameState.miniVars[8] = 5;
            }
            // At the end of the pause [12] is raised, and the next update in state 3 sets up a new
            // round.
            if (GameState.miniVars[13] > 0) {
                GameState.miniVars[13]--;
                if (GameState.miniVars[13] == 0)
                    GameState.miniVars[12] = 1;
            }
            if (GameState.miniVars[8] > 0)
                GameState.miniVars[8]--;
            if (GameState.miniVars[7] > 0)
                GameState.miniVars[7]--;
            GameState.updateFrame();
        }
        if (phase == 2) {
            if ((GameState.screenState != 6) || GameState.forceRedraw) {
                // An odd [7] selects the bright colour, so a countdown of 5 alternates the
                // background on each update after a final hit.
                screen.setColor(((GameState.miniVars[7] % 2) == 0)
                        ? 0x00000055
                        : 0x00FFFFAA);
                screen.fillRect(0, 0, 128, 128);
                GameState.sprites[84].drawFrame(screen, 0, 64, 64, 0, 0, 0);
                GameState.sprites[47].drawAnimated(screen, 0, 64, 98, 0, 0, 0);
                GameState.sprites[47].advanceFrame(0);
                GameState.sprites[85].drawFrame(screen, 0, 64, 98, 0, 0, 0);
                GameState.sprites[85].drawFrame(screen, 28, 64, 0, 0, 0, 0);
                // Frame 8 is never drawn as a still frame; it selects the animated track 0 used
                // after a miss.
                if (GameState.miniVars[9] == 8) {
                    GameState.sprites[85].drawAnimated(screen, 0, 64, 98, 0, 0, 0);
                    GameState.sprites[85].advanceFrame(0);
                } else
                    GameState.sprites[85].drawFrame(screen, GameState.miniVars[9], 64, 98, 0, 0, 0);
                // Frame 13 is overlaid for as long as the cue countdown runs.
                if (GameState.miniVars[8] > 0)
                    GameState.sprites[85].drawFrame(screen, 13, 64, 98, 0, 0, 0);
                // During the pause the marker is drawn only on even counts, so it blinks; at other
                // times it is always drawn.
                if ((GameState.miniVars[13] <= 0) || ((GameState.miniVars[13] % 2) == 0))
                    GameState.sprites[85].drawFrame(screen, 15, GameState.miniVars[2], 98, 0, 0, 0);
                // The else belongs to the inner if: while a press window is open, a frame that
                // depends on the direction is overlaid.
                if ((GameState.miniVars[6] > -1) && (GameState.miniVars[6] < 5))
                    if (GameState.miniVars[1] == 1)
                        GameState.sprites[85].drawFrame(screen, 10, 64, 98, 0, 0, 0);
                    else
                        GameState.sprites[85].drawFrame(screen, 12, 64, 98, 0, 0, 0);
                // A marker that has passed its target in its direction of travel is drawn a second
                // time so it sits on top of the overlays drawn after its first draw.
                if ((GameState.miniVars[1] == 1) && (GameState.miniVars[2] > 82) || (GameState.miniVars[1] == 0) && (GameState.miniVars[2] < 48))
                    GameState.sprites[85].drawFrame(screen, 15, GameState.miniVars[2], 98, 0, 0, 0);
            }
            GameState.drawHud(screen);
        }
        if (phase == 8) {
            // [5] is cleared at every round start, so it is 1 here only when the last round ended
            // on a hit.
            if (GameState.miniVars[5] == 1)
                GameState.winFlag = true;
            else
                GameState.loseFlag = true;
        }
        if (phase == 3)
            GameState.miniVars = null;
    }

    /**
     * Slots: [0],[1] player x and y, [2] move direction, [7] player step, [10] mover speed, [11]
     * bit mask of active movers, [17..19] mover x, [20..22] mover y, [23..25] mover velocity, [15]
     * the column marked open, [26..30] the five column frames, [5] frames since a collision, [6]
     * success flag, [8],[9] collision point, [12] tick, [13],[14] a position and step used by the
     * success drawing, [16] shake offset.
     */
    public static final void runBouncingTargets(int phase) {
        if (phase == 0) {
            GameState.miniVars = new int[31];
            // Three unsigned bytes per level in row 36: mover speed, the mover bit mask, and the
            // player step.
            GameState.miniVars[10] = GameState.levelData[36][0 + GameState.levelIndex * 3] & 0xff;
            GameState.miniVars[11] = GameState.levelData[36][1 + GameState.levelIndex * 3] & 0xff;
            GameState.miniVars[7] = GameState.levelData[36][2 + GameState.levelIndex * 3] & 0xff;
            GameState.sprites[86].setAnimation(0, 0, false);
            GameState.miniVars[0] = 64;
            GameState.miniVars[1] = 108;
            GameState.miniVars[2] = 0;
            GameState.miniVars[5] = 0;
            GameState.miniVars[6] = 0;
            // Only movers whose bit is set in [11] get a position and an animation; a mask of 5
            // (binary 101) enables movers 0 and 2.
            for (int k = 0; k < 3; k++)
                if ((GameState.miniVars[11] & (0x01 << k)) == (0x01 << k)) {
                    // Start x is in 15..112, inside the bounce limits of 15 and 113 used in the
                    // update.
                    GameState.miniVars[17 + k] = (GameState.random.nextInt() & Integer.MAX_VALUE) % 98 + 15;
                    // Rows are fixed at y = 63, 78 and 93, one per mover.
                    GameState.miniVars[20 + k] = 63 + k * 15;
                    // Each mover gets the level speed with a random sign.
                    GameState.miniVars[23 + k] = GameState.miniVars[10] * (((GameState.random.nextInt() & Integer.MAX_VALUE) % 2 + 0 == 1) ? 1 : -1);
                    GameState.sprites[86].setAnimation(k + 1, 1, true);
                }
            // Picks one of the five columns; paint places column k at x = 20 + 22k, so 20, 42, 64,
            // 86 or 108.
            GameState.miniVars[15] = (GameState.random.nextInt() & Integer.MAX_VALUE) % 5 + 0;
            // The chosen column is marked -1 and every other column gets frame 5 or 6 at random.
            for (int k = 0; k < 5; k++)
                if (GameState.miniVars[15] == k)
                    GameState.miniVars[26 + k] = -1;
                else
                    GameState.miniVars[26 + k] = (((GameState.random.nextInt() & Integer.MAX_VALUE) % 2 + 0) == 0) ? 5 : 6;
            // [13] is negative when column 0 is the open one and positive otherwise; from its
            // start at 39, [14] moves by this step during the success drawing.
            GameState.miniVars[13] = GameState.miniVars[10] * ((GameState.miniVars[15] == 0) ? -1 : 1);
            GameState.miniVars[14] = 39;
            GameState.miniVars[12] = 0;
            GameState.screenState = 0;
        }
        if (phase == 1) {
            if (GameState.screenState == 3) {
                // Player input is read only before any collision and before success.
                if ((GameState.miniVars[5] == 0) && (GameState.miniVars[6] == 0)) {
                    GameState.miniVars[2] = 0;
                    // Only one direction is taken per update, in the order left, right, up, down,
                    // so holding two keys never gives diagonal movement. Each direction needs the
                    // player inside its limit (x > 20, x < 108, y >= 52, y < 108) before the step,
                    // so one step can carry x or y beyond that limit by less than [7]; only the
                    // upward move is clamped, at 52.
                    if (GameState.miniVars[2] == 0)
                        if (((GameState.heldKeys & 0x00008010) != 0) && (GameState.miniVars[0] > 20))
                            GameState.miniVars[2] = 1;
                        else if (((GameState.heldKeys & 0x00010040) != 0) && (GameState.miniVars[0] < 108))
                            GameState.miniVars[2] = 2;
                        else if (((GameState.heldKeys & 0x00004004) != 0) && (GameState.miniVars[1] >= 52))
                            GameState.miniVars[2] = 3;
                        else if (((GameState.heldKeys & 0x00020100) != 0) && (GameState.miniVars[1] < 108))
                            GameState.miniVars[2] = 4;
                    // Track 0 restarts only after it has finished, so holding a direction does not
                    // restart the animation on every update.
                    if ((GameState.miniVars[2] != 0) && (GameState.sprites[86].isAnimationDone(0)))
                        GameState.sprites[86].setAnimation(0, 0, false);
                    if (GameState.miniVars[2] == 1)
                        GameState.miniVars[0] -= GameState.miniVars[7];
                    if (GameState.miniVars[2] == 2)
                        GameState.miniVars[0] += GameState.miniVars[7];
                    if (GameState.miniVars[2] == 3) {
                        GameState.miniVars[1] -= GameState.miniVars[7];
                        if (GameState.miniVars[1] < 52)
                            GameState.miniVars[1] = 52;
                    }
                    if (GameState.miniVars[2] == 4)
                        GameState.miniVars[1] += GameState.miniVars[7];
                    // Reaching y = 52 while moving up checks the nearest column: (x - 20 + 11) /
                    // 22 rounds to the closest one, so x = 64 gives 55 / 22 = 2 and x = 75 gives
                    // 66 / 22 = 3. If that column is the open one, the game is won.
                    if ((GameState.miniVars[1] <= 52) && (GameState.miniVars[2] == 3) && (GameState.miniVars[26 + (GameState.miniVars[0] - 20 + 11) / 22] == -1)) {
                        GameState.miniVars[6] = 1;
                        GameState.endRound();
                        // The open column changes from -1 to 4, so paint draws it as frame 4 and
                        // it stops blinking.
                        for (int k = 0; k < 5; k++)
                            if (GameState.miniVars[26 + k] == -1)
                                GameState.miniVars[26 + k] = 4;
                    }
                }
                for (int k = 0; k < 3; k++)
                    if ((GameState.miniVars[11] & (0x01 << (k + 0))) == (0x01 << (k + 0))) {
                        // Movers bounce between x = 15 and 113; the position is clamped to the
                        // limit before the velocity is reversed, so a mover never stays outside
                        // the range.
                        GameState.miniVars[17 + k] += GameState.miniVars[23 + k];
                        if (GameState.miniVars[17 + k] < 15) {
                            GameState.miniVars[17 + k] = 15;
                            GameState.miniVars[23 + k] *= -1;
                        } else if (GameState.miniVars[17 + k] > 113) {
                            GameState.miniVars[17 + k] = 113;
                            GameState.miniVars[23 + k] *= -1;
                        }
                        // Box overlap test: the player's box uses the offsets and size of its
                        // current frame, and each mover's box uses frame 7. The comparisons are
                        // strict, so boxes that only touch do not collide. It is checked only
                        // before a collision or success.
                        if ((GameState.miniVars[5] == 0) && (GameState.miniVars[6] == 0) && (GameState.sprites[86].getFrameX(GameState.sprites[86].getFrame(0)) + GameState.miniVars[0] < GameState.miniVars[17 + k] + (GameState.sprites[86].getFrameWidth(7) + GameState.sprites[86].getFrameX(7))) && (GameState.sprites[86].getFrameWidth(GameState.sprites[86].getFrame(0)) + GameState.sprites[86].getFrameX(GameState.sprites[86].getFrame(0)) + GameState.miniVars[0] > GameState.miniVars[17 + k] + GameState.sprites[86].getFrameX(7)) && (GameState.sprites[86].getFrameY(GameState.sprites[86].getFrame(0)) + GameState.miniVars[1] < GameState.miniVars[20 + k] + (GameState.sprites[86].getFrameHeight(7) + GameState.sprites[86].getFrameY(7)) && (GameState.sprites[86].getFrameHeight(GameState.sprites[86].getFrame(0)) + GameState.sprites[86].getFrameY(GameState.sprites[86].getFrame(0)) + GameState.miniVars[1] > GameState.miniVars[20 + k] + GameState.sprites[86].getFrameY(7)))) {
                            // The impact point is halfway between player and mover; an arithmetic
                            // shift halves the signed gap, so player x 64 and mover x 80 give 64 +
                            // 8 = 72.
                            GameState.miniVars[8] = GameState.miniVars[0] + ((GameState.miniVars[17 + k] - GameState.miniVars[0]) >> 1);
                            GameState.miniVars[9] = GameState.miniVars[1] + ((GameState.miniVars[20 + k] - GameState.miniVars[1]) >> 1);
                            GameState.miniVars[5] = 1;
                            // The collision starts a 5-pixel shake and ends the round; [6] stays
                            // 0, so phase 8 reports a loss.
                            GameState.miniVars[16] = 5;
                            GameState.endRound();
                        }
                    }
                // [12] advances only in state 3 and sets the blink timing in paint.
                GameState.miniVars[12]++;
            }
            if (GameState.miniVars[5] > 0) {
                // Each update the shake flips sign and shrinks by one: 5, -4, 3, -2, 1, 0, where
                // it stops.
                if (GameState.miniVars[16] != 0)
                    GameState.miniVars[16] = (GameState.miniVars[16] > 0) ? (GameState.miniVars[16] * -1 + ((0) + 1)) : (GameState.miniVars[16] * -1 - (0 + 1));
                GameState.miniVars[5]++;
            }
            // Two updates after the collision the player animation switches once: to 3 if the
            // impact point lies left of the player, otherwise to 2.
            if (GameState.miniVars[5] == 3) {
                if (GameState.miniVars[8] < GameState.miniVars[0])
                    GameState.sprites[86].setAnimation(0, 3, false);
                else
                    GameState.sprites[86].setAnimation(0, 2, false);
            }
            GameState.updateFrame();
        }
        if (phase == 2) {
            if ((GameState.screenState != 6) || GameState.forceRedraw) {
                screen.setColor(0x00000088);
                screen.fillRect(0, 0, 128, 128);
                // The shake offset moves the background and every object drawn below vertically.
                GameState.sprites[84].drawFrame(screen, 0, 64, 64 + GameState.miniVars[16], 0, 0, 0);
                GameState.sprites[86].drawFrame(screen, 24, 64, GameState.miniVars[16], 0, 0, 0);
                // Columns with a frame value draw that frame; the open column (-1) draws frames 11
                // and 13 only when [12] % 4 is 0 or 1, so it blinks two ticks on and two ticks
                // off.
                for (int k = 0; k < 5; k++)
                    if (GameState.miniVars[26 + k] != -1)
                        GameState.sprites[86].drawFrame(screen, GameState.miniVars[26 + k], 20 + 22 * k, 40 + GameState.miniVars[16], 0, 0, 0);
                    else if ((GameState.miniVars[12] % 4) < 2) {
                        GameState.sprites[86].drawFrame(screen, 11, 20 + 22 * k, 40 + GameState.miniVars[16], 0, 0, 0);
                        GameState.sprites[86].drawFrame(screen, 13, 20 + 22 * k, 40 + GameState.miniVars[16], 0, 0, 0);
                    }
                // Movers with a row above the player's y are drawn before the player and the rest
                // after it, so objects lower on screen overlap those above.
                for (int k = 0; k < 3; k++)
                    if ((GameState.miniVars[11] & (0x01 << (k + 0))) == (0x01 << (k + 0)))
                        if (GameState.miniVars[20 + k] < GameState.miniVars[1])
                            if (GameState.miniVars[23 + k] > 0) {
                                GameState.sprites[86].drawAnimated(screen, k + 1, GameState.miniVars[17 + k], GameState.miniVars[20 + k] + GameState.miniVars[16], 0, 0, 0);
                                GameState.sprites[86].advanceFrame(k + 1);
                            } else {
                                // A mover whose velocity is zero or negative is drawn with the
                                // first transform argument set to 1, while rightward movers use 0.
                                GameState.sprites[86].drawAnimated(screen, k + 1, GameState.miniVars[17 + k], GameState.miniVars[20 + k] + GameState.miniVars[16], 1, 0, 0);
                                GameState.sprites[86].advanceFrame(k + 1);
                            }
                if (GameState.miniVars[6] == 0) {
                    GameState.sprites[86].drawFrame(screen, 25, 64, GameState.miniVars[16], 0, 0, 0);
                    GameState.sprites[86].drawAnimated(screen, 0, GameState.miniVars[0], GameState.miniVars[1] + GameState.miniVars[16], 0, 0, 0);
                    GameState.sprites[86].advanceFrame(0);
                } else {
                    // After success, [14] advances by [13] on every paint until it passes the
                    // player's x in its direction of travel, so the speed follows the paint rate.
                    // Meanwhile frames 8 and 9 alternate at [14], and frame 24 is redrawn clipped
                    // to the top 36 rows over them. With the open column at 2, a step of 3 and
                    // player x = 64, nine paints take [14] from 39 to 66 and end that stage.
                    if (((GameState.miniVars[15] == 0) && (GameState.miniVars[14] < GameState.miniVars[0] + 0)) || ((GameState.miniVars[15] > 0) && (GameState.miniVars[14] > GameState.miniVars[0]))) {
                        // Once the moving object has passed the player, frame 25 is drawn shifted
                        // by how far [14] has moved from its start at 39.
                        GameState.sprites[86].drawFrame(screen, 25, 64 + (GameState.miniVars[14] - 39), GameState.miniVars[16], 0, 0, 0);
                    } else {
                        if ((GameState.miniVars[12] % 2) < 0 + 1)
                            GameState.sprites[86].drawFrame(screen, 8, GameState.miniVars[14], 13 + GameState.miniVars[16], (GameState.miniVars[15] == 0) ? 1 : 0, 0, 0);
                        else
                            GameState.sprites[86].drawFrame(screen, 9, GameState.miniVars[14], 13 + GameState.miniVars[16], (GameState.miniVars[15] == 0) ? 1 : 0, 0, 0);
                        screen.setClip(0, 0, 128, 36);
                        GameState.sprites[86].drawFrame(screen, 24, 64, GameState.miniVars[16], 0, 0, 0);
                        screen.setClip(0, 0, 128, 128);
                        GameState.miniVars[14] += GameState.miniVars[13];
                    }
                    GameState.sprites[86].drawFrame(screen, 12, GameState.miniVars[0], 40 + GameState.miniVars[16], 0, 0, 0);
                }
                for (int k = 0; k < 3; k++)
                    if ((GameState.miniVars[11] & (0x01 << (k + 0))) == (0x01 << (k + 0)))
                        if (GameState.miniVars[20 + k] >= GameState.miniVars[1])
                            if (GameState.miniVars[23 + k] > 0) {
                                GameState.sprites[86].drawAnimated(screen, k + 1, GameState.miniVars[17 + k], GameState.miniVars[20 + k] + GameState.miniVars[16], 0, 0, 0);
                                GameState.sprites[86].advanceFrame(k + 1);
                            } else {
                                GameState.sprites[86].drawAnimated(screen, k + 1, GameState.miniVars[17 + k], GameState.miniVars[20 + k] + GameState.miniVars[16], 1, 0, 0);
                                GameState.sprites[86].advanceFrame(k + 1);
                            }
                // The impact frame shows at the collision point for the first three updates after
                // a collision, while [5] counts 1 to 3.
                if ((GameState.miniVars[5] > 0) && (GameState.miniVars[5] < 4))
                    GameState.sprites[86].drawFrame(screen, 0, GameState.miniVars[8], GameState.miniVars[9] + GameState.miniVars[16], 0, 0, 0);
            }
            GameState.drawHud(screen);
        }
        if (phase == 8) {
            // Only reaching the open column sets [6]; a collision or any other round end is
            // reported as a loss.
            if (GameState.miniVars[6] == 1)
                GameState.winFlag = true;
            else
                GameState.loseFlag = true;
        }
        if (phase == 3)
            GameState.miniVars = null;
    }

    /**
     * Slots: [1],[2] the point that moves along the path, [3],[4] the projectile, [5] stage (0
     * aiming, 1 flying, 2 done), [6] flight step, [7] ring radius, [9] path angle, [10] angle
     * step, [11] path size, [8] colour tick, [12] win flag, [0] flash.
     */
    public static final void runOrbitingTarget(int phase) {
        if (phase == 0) {
            GameState.miniVars = new int[13];
            // Three unsigned bytes per level in row 37: ring radius, angle step per update and
            // path size.
            GameState.miniVars[7] = GameState.levelData[37][0 + GameState.levelIndex * 3] & 0xff;
            GameState.miniVars[10] = GameState.levelData[37][1 + GameState.levelIndex * 3] & 0xff;
            GameState.miniVars[11] = GameState.levelData[37][2 + GameState.levelIndex * 3] & 0xff;
            // The projectile starts at (98, 118), and the ring is centred on (64, 54).
            GameState.miniVars[3] = 64 + 34;
            GameState.miniVars[4] = 64 + 54;
            GameState.miniVars[5] = 0;
            GameState.miniVars[6] = 0;
            GameState.miniVars[8] = 0;
            GameState.sprites[87].setAnimation(0, 0, true);
            GameState.miniVars[9] = (GameState.random.nextInt() & Integer.MAX_VALUE) % 360 + 0;
            GameState.miniVars[12] = 0;
            GameState.screenState = 0;
        }
        if (phase == 1) {
            if (GameState.screenState == 3) {
                // A matching press in state 3 sets the flying stage; the moving point freezes
                // where it was because the path update below runs only in stage 0.
                if ((GameState.pressedKeys & 0xFFFFC3FF) != 0)
                    GameState.miniVars[5] = 1;
                if (GameState.miniVars[5] == 1)
                    if (GameState.miniVars[6] < 3) {
                        // Flight moves the projectile in straight thirds from (98, 118) to the
                        // frozen point. For a point with x = 70, x is 98 at step 0, 98 - 28/3 = 89
                        // at step 1 and 98 - 56/3 = 80 at step 2, then snaps to 70.
                        GameState.miniVars[3] = (64 + 34) - (((64 + 34) - GameState.miniVars[1]) * GameState.miniVars[6]) / 3;
                        GameState.miniVars[4] = (64 + 54) - (((64 + 54) - GameState.miniVars[2]) * GameState.miniVars[6]) / 3;
                        GameState.miniVars[6]++;
                    } else {
                        GameState.miniVars[3] = GameState.miniVars[1];
                        GameState.miniVars[4] = GameState.miniVars[2];
                        // A hit means the squared distance from the ring centre is at most the
                        // squared radius, so a square root is avoided. With radius 10, the point
                        // (70, 62) gives 36 + 64 = 100 <= 100 and counts, because the edge is
                        // included. This test sets the flash, and the same test repeated below
                        // sets the win flag.
                        if (((GameState.miniVars[5] == 1) && ((64 - GameState.miniVars[1]) * (64 - GameState.miniVars[1]) + (54 - GameState.miniVars[2]) * (54 - GameState.miniVars[2])) <= (GameState.miniVars[7] * GameState.miniVars[7])))
                            GameState.miniVars[0] = 5;
                        GameState.miniVars[5] = 2;
                        if (((64 - GameState.miniVars[1]) * (64 - GameState.miniVars[1]) + (54 - GameState.miniVars[2]) * (54 - GameState.miniVars[2])) <= (GameState.miniVars[7] * GameState.miniVars[7]))
                            GameState.miniVars[12] = 1;
                        GameState.endRound();
                    }
            }
            // [8] advances on every update and drives the colour pulse of the ring.
            GameState.miniVars[8]++;
            // The path moves only while aiming and not in screenState 6.
            if ((GameState.miniVars[5] == 0) && (GameState.screenState != 6)) {
                // x follows cos of the angle at twice the size and y follows cos(90 - 2a), which
                // is sin 2a, so the point traces a figure-eight around (64, 54). The >> 12 removes
                // the fixed-point scale of the cos result.
                GameState.miniVars[1] = 64 + ((GameState.cos(GameState.miniVars[9]) * GameState.miniVars[11] * 2) >> 12);
                GameState.miniVars[2] = 54 + ((GameState.cos(90 - GameState.miniVars[9] * 2) * GameState.miniVars[11]) >> 12);
                // The angle grows by the level step on each update and is not wrapped here.
                GameState.miniVars[9] += GameState.miniVars[10];
            }
            if (GameState.miniVars[0] > 0)
                GameState.miniVars[0]--;
            GameState.updateFrame();
        }
        if (phase == 2) {
            if ((GameState.screenState != 6) || GameState.forceRedraw) {
                // An odd flash count selects the bright colour, so the background alternates for
                // five updates after a hit.
                screen.setColor((GameState.miniVars[0] % 2 == 0) ? 0x00541D7A : 0x00FFFFAA);
                screen.fillRect(0, 0, 128, 128);
                GameState.sprites[84].drawFrame(screen, 0, 64, 64, 0, 0, 0);
                GameState.sprites[87].drawFrame(screen, 0, 64, 54, 0, 0, 0);
                GameState.sprites[85].drawFrame(screen, 0, 64, 106, 0, 0, 0);
                GameState.sprites[85].drawFrame(screen, 28, 64, -50, 0, 0, 0);
                GameState.sprites[85].drawFrame(screen, 30, 64, 106, 0, 0, 0);
                // (t % 7) * 255 / 6 runs 0, 42, 85, 127, 170, 212, 255 over seven updates. On a
                // win the green channel stays full while red and blue follow that ramp; otherwise
                // red stays full while green and blue follow it.
                if (GameState.miniVars[12] == 1)
                    screen.setColor(0x0000FF00 | (((GameState.miniVars[8] % 7) * 255) / (7 - 1)) << 0x10 | (GameState.miniVars[8] % 7) * 255 / (7 - 1));
                else
                    screen.setColor(0x00FF0000 | (((GameState.miniVars[8] % 7) * 255) / (7 - 1)) << 0x08 | (GameState.miniVars[8] % 7) * 255 / (7 - 1));
                // Two circles, the second one pixel inside the first, give a ring two pixels
                // thick; each bounding square is the diameter, radius << 1, wide.
                screen.drawArc(64 - GameState.miniVars[7], 54 - GameState.miniVars[7], GameState.miniVars[7] << 1, GameState.miniVars[7] << 1, 0, 360);
                screen.drawArc(64 - GameState.miniVars[7] + 1, 54 - GameState.miniVars[7] + 1, (GameState.miniVars[7] << 1) - 2, (GameState.miniVars[7] << 1) - 2, 0, 360);
                // The moving point is drawn only while aiming; the projectile is animated only in
                // flight and shown as a still frame before and after.
                if (GameState.miniVars[5] == 0)
                    GameState.sprites[87].drawFrame(screen, 5, GameState.miniVars[1], GameState.miniVars[2], 0, 0, 0);
                if (GameState.miniVars[5] != 1)
                    GameState.sprites[87].drawFrame(screen, 2, GameState.miniVars[3], GameState.miniVars[4], 0, 0, 0);
                else {
                    GameState.sprites[87].drawAnimated(screen, 0, GameState.miniVars[3], GameState.miniVars[4], 0, 0, 0);
                    GameState.sprites[87].advanceFrame(0);
                }
            }
            GameState.drawHud(screen);
        }
        if (phase == 8) {
            // Only the hit test at the end of the flight sets [12]; every other ending is a loss.
            if (GameState.miniVars[12] == 1)
                GameState.winFlag = true;
            else
                GameState.loseFlag = true;
        }
        if (phase == 3)
            GameState.miniVars = null;
    }

    /**
     * Slots: [0],[1] ball position and [10],[11] a second point, all as 12-bit fixed point; [2]
     * aim angle, [3] aim-guide length, [7] index of the winning circle, [4] fired flag, [9] turn
     * rate, [5] speed, [6] captured circle index, [14] capture animation step, [13] flash, [8]
     * tick; [15..20], [21..26] and [27..32] hold the x, y and radius of six circles.
     */
    public static final void runAimedShot(int phase) {
        if (phase == 0) {
            GameState.miniVars = new int[33];
            int variant = 0;
            // A non-negative value modulo 1 is always 0, so variant is 0 and each level reads
            // exactly one 8-byte record from row 38.
            variant = (GameState.random.nextInt() & Integer.MAX_VALUE) % 1 + 0;
            int ballDx = 0;
            int ballDy = 0;
            // The offsets are read without & 0xff, so they are signed bytes and can place the ball
            // left of or above the centre point.
            ballDx = GameState.levelData[38][0 + 8 * (GameState.levelIndex * 1 + variant)];
            ballDy = GameState.levelData[38][1 + 8 * (GameState.levelIndex * 1 + variant)];
            int targetDx = 0;
            int targetDy = 0;
            targetDx = GameState.levelData[38][2 + 8 * (GameState.levelIndex * 1 + variant)];
            targetDy = GameState.levelData[38][3 + 8 * (GameState.levelIndex * 1 + variant)];
            // Bytes 4 and 5 form a big-endian 16-bit angle, and the short cast restores its sign:
            // 0x00,0x5A gives 90 and 0xFF,0xA6 gives -90.
            GameState.miniVars[2] = (short) (((GameState.levelData[38][4 + 8 * (GameState.levelIndex * 1 + variant)] & 0xFF) << 8) | ((GameState.levelData[38][4 + 8 * (GameState.levelIndex * 1 + variant) + 1] & 0xFF) << 0));
            GameState.miniVars[3] = GameState.levelData[38][6 + 8 * (GameState.levelIndex * 1 + variant)];
            GameState.miniVars[7] = GameState.levelData[38][7 + 8 * (GameState.levelIndex * 1 + variant)];
            int flipX = 0;
            flipX = (GameState.random.nextInt() & Integer.MAX_VALUE) % 2 + 0;
            int flipY = 0;
            flipY = (GameState.random.nextInt() & Integer.MAX_VALUE) % 2 + 0;
            // A horizontal mirror negates the x offsets, maps the angle a to 180 - a, and swaps
            // circle indices 0 and 1, 2 and 3, 4 and 5, matching the circle x pairs 38/90 and
            // 36/92 around x = 64.
            if (flipX == 1) {
                ballDx = -ballDx;
                targetDx = -targetDx;
                GameState.miniVars[2] = 180 - GameState.miniVars[2];
                if ((GameState.miniVars[7] % 2) == 0)
                    GameState.miniVars[7]++;
                else
                    GameState.miniVars[7]--;
            }
            GameState.miniVars[0] = 64 + ballDx;
            GameState.miniVars[10] = 64 + targetDx;
            // Positions are kept in 20.12 fixed point so motion keeps fractional pixels; a >> 12
            // gives the pixel.
            GameState.miniVars[0] <<= 12;
            GameState.miniVars[10] <<= 12;
            // A vertical mirror negates the y offsets, maps a to 360 - a, and swaps circles 0 and
            // 4, and 1 and 5; circles 2 and 3 lie on the centre line y = 81 and keep their index.
            if (flipY == 1) {
                ballDy = -ballDy;
                targetDy = -targetDy;
                GameState.miniVars[2] = 360 - GameState.miniVars[2];
                if (GameState.miniVars[7] == (0))
                    GameState.miniVars[7] = (0) + 4;
                else if (GameState.miniVars[7] == ((0) + 1))
                    GameState.miniVars[7] = (0) + 5;
                else if (GameState.miniVars[7] == (0) + 4)
                    GameState.miniVars[7] = (0);
                else if (GameState.miniVars[7] == (0) + 5)
                    GameState.miniVars[7] = (0) + 1;
            }
            GameState.miniVars[1] = 64 + 17 + ballDy;
            GameState.miniVars[11] = 64 + 17 + targetDy;
            GameState.miniVars[1] <<= 12;
            GameState.miniVars[11] <<= 12;
            GameState.miniVars[12] = 0;
            GameState.miniVars[4] = 0;
            GameState.miniVars[6] = -1;
            GameState.miniVars[9] = 0;
            // Starting speed of 7 pixels per update in fixed point (28672).
            GameState.miniVars[5] = 7 << 12;
            GameState.miniVars[8] = (0);
            // Six circles of radius 9 at (38,46), (90,46), (36,81), (92,81), (38,117) and
            // (90,117); all lie just beyond the wall limits checked in the update.
            GameState.miniVars[15] = 38;
            GameState.miniVars[21] = 46;
            GameState.miniVars[27] = 9;
            GameState.miniVars[16] = 90;
            GameState.miniVars[22] = 46;
            GameState.miniVars[28] = 9;
            GameState.miniVars[17] = 36;
            GameState.miniVars[23] = 81;
            GameState.miniVars[29] = 9;
            GameState.miniVars[18] = 92;
            GameState.miniVars[24] = 81;
            GameState.miniVars[30] = 9;
            GameState.miniVars[19] = 38;
            GameState.miniVars[25] = 117;
            GameState.miniVars[31] = 9;
            GameState.miniVars[20] = 90;
            GameState.miniVars[26] = 117;
            GameState.miniVars[32] = 9;
            GameState.miniVars[14] = -1;
            GameState.screenState = 0;
        }
        if (phase == 1) {
            if (GameState.screenState == 3) {
                if (GameState.miniVars[4] == 0) {
                    // While aiming, a frameTime of 0 ends the round without a shot, which phase 8
                    // reports as a loss.
                    if (GameState.frameTime == 0) {
                        GameState.endRound();
                    } else if ((GameState.pressedKeys & 0x00040020) != 0) {
                        GameState.miniVars[4] = 1;
                        GameState.miniVars[9] = 0;
                    } else {
                        // Holding a turn key jumps the rate to 3 degrees per update and then adds
                        // one per update up to 9 (for example -3, -4, ... -9); releasing both turn
                        // keys resets it to 0.
                        if ((GameState.heldKeys & 0x0000C014) != 0) {
                            if (GameState.miniVars[9] == (0))
                                GameState.miniVars[9] = (0) - 3;
                            else if (GameState.miniVars[9] > (0) - 9)
                                GameState.miniVars[9] -= (0 + 1);
                        } else if ((GameState.heldKeys & 0x00030140) != 0) {
                            if (GameState.miniVars[9] == (0))
                                GameState.miniVars[9] = (0) + 3;
                            else if (GameState.miniVars[9] < (0) + 9)
                                GameState.miniVars[9] += (0 + 1);
                        } else
                            GameState.miniVars[9] = (0);
                    }
                    // The rate is 0 on the firing update, so the angle is not changed at launch.
                    GameState.miniVars[2] += GameState.miniVars[9];
                } else if ((GameState.miniVars[12] == 0) && (GameState.miniVars[6] == -1)) {
                    // The ball moves along its angle, with cos(90 - a) supplying the sine part,
                    // and the >> 12 drops the cos scale so the fixed-point speed adds directly.
                    // The speed then drops by 260: from 28672 it is clamped to 0 on the 111th
                    // update, and the next update ends the round.
                    GameState.miniVars[0] += (GameState.cos(GameState.miniVars[2]) * GameState.miniVars[5]) >> 12;
                    GameState.miniVars[1] += (GameState.cos(90 - GameState.miniVars[2]) * GameState.miniVars[5]) >> 12;
                    if (GameState.miniVars[5] > 0) {
                        GameState.miniVars[5] -= 260;
                        if (GameState.miniVars[5] < 0)
                            GameState.miniVars[5] = (0);
                    } else
                        GameState.endRound();
                    // Past the left wall every circle is tested first (squared pixel distance less
                    // than the squared radius); the last matching index wins. Only when none
                    // matches is the ball clamped to the wall and its angle mirrored with 180 - a.
                    if (GameState.miniVars[0] >> 12 < 42) {
                        for (int k = 0; k < 6; k++)
                            if (((GameState.miniVars[15 + k + (0)] - (GameState.miniVars[0] >> 12)) * (GameState.miniVars[15 + k + (0)] - (GameState.miniVars[0] >> 12))) + ((GameState.miniVars[15 + k + (6)] - (GameState.miniVars[1] >> 12)) * (GameState.miniVars[15 + k + (6)] - (GameState.miniVars[1] >> 12))) < (GameState.miniVars[15 + k + (6 + 6)] * GameState.miniVars[15 + k + (6 + 6)]))
                                GameState.miniVars[6] = k;
                        if (GameState.miniVars[6] == -1) {
                            GameState.miniVars[0] = 42 << 12;
                            GameState.miniVars[2] = 180 - GameState.miniVars[2];
                        }
                    }
                    if (GameState.miniVars[0] >> 12 > 86) {
                        for (int k = 0; k < 6; k++)
                            if (((GameState.miniVars[15 + k + (0)] - (GameState.miniVars[0] >> 12)) * (GameState.miniVars[15 + k + (0)] - (GameState.miniVars[0] >> 12))) + ((GameState.miniVars[15 + k + (6)] - (GameState.miniVars[1] >> 12)) * (GameState.miniVars[15 + k + (6)] - (GameState.miniVars[1] >> 12))) < (GameState.miniVars[15 + k + (6 + 6)] * GameState.miniVars[15 + k + (6 + 6)]))
                                GameState.miniVars[6] = k;
                        if (GameState.miniVars[6] == -1) {
                            GameState.miniVars[0] = 86 << 12;
                            GameState.miniVars[2] = 180 - GameState.miniVars[2];
                        }
                    }
                    // Top and bottom walls reflect with 360 - a. Once a capture is recorded, later
                    // wall checks in the same update no longer bounce the ball.
                    if (GameState.miniVars[1] >> 12 < 50) {
                        for (int k = 0; k < 6; k++)
                            if (((GameState.miniVars[15 + k + (0)] - (GameState.miniVars[0] >> 12)) * (GameState.miniVars[15 + k + (0)] - (GameState.miniVars[0] >> 12))) + ((GameState.miniVars[15 + k + (6)] - (GameState.miniVars[1] >> 12)) * (GameState.miniVars[15 + k + (6)] - (GameState.miniVars[1] >> 12))) < (GameState.miniVars[15 + k + (6 + 6)] * GameState.miniVars[15 + k + (6 + 6)]))
                                GameState.miniVars[6] = k;
                        if (GameState.miniVars[6] == -1) {
                            GameState.miniVars[1] = 50 << 12;
                            GameState.miniVars[2] = 360 - GameState.miniVars[2];
                        }
                    }
                    if (GameState.miniVars[1] >> 12 > 113) {
                        for (int k = 0; k < 6; k++)
                            if (((GameState.miniVars[15 + k + (0)] - (GameState.miniVars[0] >> 12)) * (GameState.miniVars[15 + k + (0)] - (GameState.miniVars[0] >> 12))) + ((GameState.miniVars[15 + k + (6)] - (GameState.miniVars[1] >> 12)) * (GameState.miniVars[15 + k + (6)] - (GameState.miniVars[1] >> 12))) < (GameState.miniVars[15 + k + (6 + 6)] * GameState.miniVars[15 + k + (6 + 6)]))
                                GameState.miniVars[6] = k;
                        if (GameState.miniVars[6] == -1) {
                            GameState.miniVars[1] = 113 << 12;
                            GameState.miniVars[2] = 360 - GameState.miniVars[2];
                        }
                    }
                }
            }
            // After a capture the first update snaps the ball to the circle centre, [14] then
            // counts 0..5 for the sink animation, and at 5 the round ends in state 3, with a flash
            // if the captured circle is the winning one.
            if (GameState.miniVars[6] != -1) {
                if (GameState.miniVars[14] == -1) {
                    GameState.miniVars[0] = GameState.miniVars[15 + GameState.miniVars[6] + (0)] << 12;
                    GameState.miniVars[1] = GameState.miniVars[15 + GameState.miniVars[6] + (6)] << 12;
                }
                if (GameState.miniVars[14] <= 4)
                    GameState.miniVars[14]++;
                else if (GameState.screenState == 3) {
                    GameState.endRound();
                    if (GameState.miniVars[6] == GameState.miniVars[7])
                        GameState.miniVars[13] = 5;
                }
            }
            if (GameState.miniVars[13] > 0)
                GameState.miniVars[13]--;
            // The tick advances on every update and drives the blinking highlight and the moving
            // gap in the aim guide.
            GameState.miniVars[8]++;
            GameState.updateFrame();
        }
        if (phase == 2) {
            if ((GameState.screenState != 6) || GameState.forceRedraw) {
                screen.setColor((GameState.miniVars[13] % 2 == 0) ? 0x00541D7A : 0x00FFFFAA);
                screen.fillRect(0, 0, 128, 128);
                GameState.sprites[84].drawFrame(screen, 0, 64, 64, 0, 0, 0);
                screen.setColor(0x003EA786);
                // Fills a 51 by 70 rectangle; the aim guide below is clipped to a region starting
                // at the same corner.
                screen.fillRect(39, 47, 34 + 16 + 1, 59 + 10 + 1);
                GameState.sprites[88].drawFrame(screen, 0, 64, 81, 0, 0, 0);
                // Until the ball lands in the winning circle, that circle's highlight frame shows
                // on 4 of every 8 ticks.
                if ((GameState.miniVars[6] != GameState.miniVars[7]) && ((GameState.miniVars[8] % 8) < 4))
                    GameState.sprites[88].drawFrame(screen, 3 + GameState.miniVars[7], 64, 81, 0, 0, 0);
                // The ball is a still frame until capture and on the capture update, where
                // animation track 0 is started; it is animated for steps 1..4 and not drawn after
                // that.
                if ((GameState.miniVars[14] == -1) || (GameState.miniVars[14] == 0)) {
                    GameState.sprites[88].drawFrame(screen, 1, GameState.miniVars[0] >> 12, GameState.miniVars[1] >> 12, 0, 0, 0);
                    if (GameState.miniVars[14] == 0)
                        GameState.sprites[88].setAnimation(0, 0, false);
                } else if (GameState.miniVars[14] <= 4) {
                    GameState.sprites[88].drawAnimated(screen, 0, GameState.miniVars[0] >> 12, GameState.miniVars[1] >> 12, 0, 0, 0);
                    GameState.sprites[88].advanceFrame(0);
                }
                if (GameState.miniVars[4] == 0) {
                    screen.setClip(39, 47, 50, 69);
                    screen.setColor(0x00FFFFFF);
                    // Dots every 8 units along the aim up to the level length, with the dot whose
                    // index equals tick % 15 left out, so the gap moves along the line as the tick
                    // advances.
                    for (int k = 8 << 0; k < GameState.miniVars[3]; k += 8 << 0) {
                        if (GameState.miniVars[8] % 15 != k / (8 << 0))
                            screen.fillArc(((GameState.miniVars[0] + GameState.cos(GameState.miniVars[2]) * k) >> 12) - 1, ((GameState.miniVars[1] + GameState.cos(90 - GameState.miniVars[2]) * k) >> 12) - 1, 3, 3, 0, 360);
                    }
                    screen.setClip(0, 0, 128, 128);
                    screen.setColor(0x00822D2F);
                    // A second line runs from 10 to 90 units behind the ball (angle + 180) in 2 by
                    // 2 dots, and a white dot marks its nearest point at 10 units.
                    for (int k = 10; k <= 90; k++) {
                        screen.fillRect((GameState.miniVars[0] + GameState.cos((GameState.miniVars[2] + 180)) * k) >> 12, (GameState.miniVars[1] + GameState.cos(90 - (GameState.miniVars[2] + 180)) * k) >> 12, 2, 2);
                    }
                    screen.setColor(0x00FFFFFF);
                    screen.fillRect((GameState.miniVars[0] + GameState.cos((GameState.miniVars[2] + 180)) * 10) >> 12, (GameState.miniVars[1] + GameState.cos(90 - (GameState.miniVars[2] + 180)) * 10) >> 12, 2, 2);
                }
                if (GameState.miniVars[6] == GameState.miniVars[7])
                    GameState.drawResult(screen);
            }
            GameState.drawHud(screen);
        }
        if (phase == 8) {
            if (GameState.miniVars[6] == GameState.miniVars[7])
                GameState.winFlag = true;
            else
                GameState.loseFlag = true;
        }
        if (phase == 3) {
            // Unlike the other run methods, release here also clears the tile, sprite and mask
            // images and the string table, so any code that reads these GameState fields
            // afterwards sees null.
            GameState.tileImages = null;
            GameState.spriteImages = null;
            GameState.maskImages = null;
            GameState.stringTable = null;
            GameState.miniVars = null;
        }
    }

    /**
     * Slots: [1] slot count, [10..] slot states, [9] number of blocked slots to place, [8] slots
     * still to fill, [3] cursor x, [2] cursor velocity, [4],[5] cursor limits, [6] drop in
     * progress, [7] failure flag, [0] flash.
     */
    public static final void runMovingSlots(int phase) {
        if (phase == 0) {
            GameState.miniVars = new int[20];
            // Three unsigned bytes per level in row 39: cursor speed, slot count and blocked-slot
            // count. Slot states occupy [10..19], so there can be at most 10 slots.
            GameState.miniVars[2] = GameState.levelData[39][0 + GameState.levelIndex * 3] & 0xff;
            GameState.miniVars[1] = GameState.levelData[39][1 + GameState.levelIndex * 3] & 0xff;
            GameState.miniVars[9] = GameState.levelData[39][2 + GameState.levelIndex * 3] & 0xff;
            for (int k = 0; k < GameState.miniVars[1]; k++)
                GameState.miniVars[10 + k] = 0;
            GameState.miniVars[8] = GameState.miniVars[1] - GameState.miniVars[9];
            while (GameState.miniVars[9] > 0) {
                // Picks k in 1..count-2, so the first and last slots are never blocked. This needs
                // at least 3 slots, and the loop only ends when the blocked count is at most count
                // - 2 because duplicate picks are retried.
                int k = (GameState.random.nextInt() & Integer.MAX_VALUE) % ((GameState.miniVars[1] - 1) - 1) + 1;
                if (GameState.miniVars[10 + k] == 0) {
                    GameState.miniVars[10 + k] = -1;
                    GameState.miniVars[9]--;
                }
            }
            GameState.miniVars[3] = 64;
            // Slots are 14 pixels apart and centred on x = 64; with 5 slots the limits are (128 -
            // 56) / 2 = 36 and (128 + 56) / 2 = 92, and the slots sit at 36, 50, 64, 78 and 92.
            GameState.miniVars[4] = (128 - (GameState.miniVars[1] - 1) * 7 * 2) >> 1;
            GameState.miniVars[5] = (128 + (GameState.miniVars[1] - 1) * 7 * 2) >> 1;
            GameState.miniVars[0] = 0;
            GameState.miniVars[7] = 0;
            GameState.miniVars[6] = 0;
            GameState.sprites[85].setAnimation(0, 4, false);
            GameState.sprites[47].setAnimation(0, 2, true);
            GameState.screenState = 0;
        }
        if (phase == 1) {
            if (GameState.screenState == 3) {
                // A drop is resolved only when its animation has finished. (x - left + 7) / 14
                // picks the nearest slot, so x = 57 with left 36 gives 28 / 14 = 2.
                if (GameState.sprites[85].isAnimationDone(0) && (GameState.miniVars[6] == 1)) {
                    GameState.miniVars[6] = 0;
                    int k = ((GameState.miniVars[3] - GameState.miniVars[4] + (7)) / (7 * 2));
                    // The state is incremented: a blocked slot (-1) becomes 0 here and is turned
                    // into -2 as a failure; an empty slot becomes 1 and counts as filled; a second
                    // hit (2) changes nothing else; a third hit (3) fails.
                    GameState.miniVars[10 + k]++;
                    if (GameState.miniVars[10 + k] == 0) {
                        GameState.miniVars[10 + k] = -2;
                        GameState.miniVars[7] = 1;
                        GameState.endRound();
                    }
                    if (GameState.miniVars[10 + k] == 1) {
                        GameState.miniVars[8]--;
                        // When the last required slot is filled, a five-update flash and the
                        // finishing animations start.
                        if (GameState.miniVars[8] == 0) {
                            GameState.miniVars[0] = 5;
                            GameState.endRound();
                            GameState.sprites[85].setAnimation(0, 6, true);
                            GameState.sprites[47].setAnimation(0, 3, true);
                        }
                    } else if (GameState.miniVars[10 + k] == 3) {
                        GameState.miniVars[7] = 1;
                        GameState.endRound();
                    }
                }
                // A press starts a drop only when no failure has happened and no drop is in
                // progress; the cursor stops while the drop animation plays.
                if ((GameState.miniVars[7] == 0) && (GameState.miniVars[6] == 0) && ((GameState.pressedKeys & 0xFFFFC3FF) != 0)) {
                    GameState.miniVars[6] = 1;
                    GameState.sprites[85].setAnimation(0, 4, false);
                    GameState.pointerX = 0;
                    GameState.pointerY = 0;
                    GameState.pressedKeys = 0;
                    GameState.heldKeys = 0;
                }
                if (GameState.miniVars[6] == 0) {
                    GameState.miniVars[3] += GameState.miniVars[2];
                    // The cursor bounces between the outer slot positions and is clamped to the
                    // limit before its velocity is reversed.
                    if (GameState.miniVars[3] < GameState.miniVars[4]) {
                        GameState.miniVars[2] *= -1;
                        GameState.miniVars[3] = GameState.miniVars[4];
                    }
                    if (GameState.miniVars[3] > GameState.miniVars[5]) {
                        GameState.miniVars[2] *= -1;
                        GameState.miniVars[3] = GameState.miniVars[5];
                    }
                }
            } else if (GameState.screenState == 8)
                if (GameState.sprites[85].isAnimationDone(0) && (GameState.miniVars[6] == 1) && (GameState.miniVars[8] == 0)) {
                    GameState.miniVars[6] = 0;
                    GameState.miniVars[0] = 5;
                    GameState.sprites[85].setAnimation(0, 6, true);
                    GameState.sprites[47].setAnimation(0, 3, true);
                }
            if (GameState.miniVars[0] > 0)
                GameState.miniVars[0]--;
            GameState.updateFrame();
        }
        if (phase == 2) {
            if ((GameState.screenState != 6) || GameState.forceRedraw) {
                screen.setColor((GameState.miniVars[0] % 2 == 0) ? 0x00000055 : 0x00FFFFAA);
                screen.fillRect(0, 0, 128, 128);
                GameState.sprites[84].drawFrame(screen, 0, 64, 64, 0, 0, 0);
                GameState.sprites[47].drawAnimated(screen, 0, 64, 98, 0, 0, 0);
                GameState.sprites[47].advanceFrame(0);
                GameState.sprites[85].drawFrame(screen, 0, 64, 98, 0, 0, 0);
                GameState.sprites[85].drawFrame(screen, 28, 64, 0, 0, 0, 0);
                // Blocked slots are not drawn. The other states use their own frames, and state 1
                // draws frame 15 only inside a 14 by 9 box starting 9 pixels left of the slot and
                // 1 pixel above it, so only part of that frame shows.
                for (int k = 0; k < GameState.miniVars[1]; k++)
                    if (GameState.miniVars[10 + k] != -1)
                        if (GameState.miniVars[10 + k] == -2)
                            GameState.sprites[85].drawFrame(screen, 17, GameState.miniVars[4] + k * (7 * 2), 98, 0, 0, 0);
                        else if (GameState.miniVars[10 + k] == 0)
                            GameState.sprites[85].drawFrame(screen, 14, GameState.miniVars[4] + k * (7 * 2), 98, 0, 0, 0);
                        else if (GameState.miniVars[10 + k] == 1) {
                            GameState.sprites[85].drawFrame(screen, 14, GameState.miniVars[4] + k * (7 * 2), 98, 0, 0, 0);
                            screen.setClip(GameState.miniVars[4] + k * (7 * 2) - (7 + 2), 97, (7 * 2), 7 + 2);
                            GameState.sprites[85].drawFrame(screen, 15, GameState.miniVars[4] + k * (7 * 2), 98, 0, 0, 0);
                            screen.setClip(0, 0, 128, 128);
                        } else if (GameState.miniVars[10 + k] == 2)
                            GameState.sprites[85].drawFrame(screen, 15, GameState.miniVars[4] + k * (7 * 2), 98, 0, 0, 0);
                        else if (GameState.miniVars[10 + k] == 3)
                            GameState.sprites[85].drawFrame(screen, 16, GameState.miniVars[4] + k * (7 * 2), 98, 0, 0, 0);
                // The cursor is a still frame while it moves and slots remain; during a drop and
                // after the last fill it plays animation track 0.
                if ((GameState.miniVars[6] == 0) && (GameState.miniVars[8] > 0))
                    GameState.sprites[85].drawFrame(screen, 21, GameState.miniVars[3], 98, 0, 0, 0);
                else {
                    GameState.sprites[85].drawAnimated(screen, 0, GameState.miniVars[3], 98, 0, 0, 0);
                    GameState.sprites[85].advanceFrame(0);
                }
            }
            GameState.drawHud(screen);
        }
        if (phase == 8) {
            // Only filling every open slot wins; any failure or unfinished round is a loss.
            if (GameState.miniVars[8] == 0)
                GameState.winFlag = true;
            else
                GameState.loseFlag = true;
        }
        if (phase == 3)
            GameState.miniVars = null;
    }

    /**
     * Slots: [0..5] min and max of speed, item count and spacing, [6] waves left, [17] items
     * needed, [18] items collected, [7] speed, [11] item count, [9] spacing, [8] scroll position,
     * [21..35] item frames, [14] collectible items left, [13] player frame and state, [15]
     * collected-this-action flag, [20] input cooldown, [10] new-wave request, [16] win flag, [19]
     * shake, [12] flash.
     */
    public static final void runRoadRunner(int phase) {
        if (phase == 0) {
            GameState.miniVars = new int[36];
            // Eight unsigned bytes per level in row 40. Items live in [21..35], so the level's
            // maximum item count must not exceed 15.
            GameState.miniVars[0] = GameState.levelData[40][0 + GameState.levelIndex * 8] & 0xff;
            GameState.miniVars[1] = GameState.levelData[40][1 + GameState.levelIndex * 8] & 0xff;
            GameState.miniVars[2] = GameState.levelData[40][2 + GameState.levelIndex * 8] & 0xff;
            GameState.miniVars[3] = GameState.levelData[40][3 + GameState.levelIndex * 8] & 0xff;
            GameState.miniVars[4] = GameState.levelData[40][4 + GameState.levelIndex * 8] & 0xff;
            GameState.miniVars[5] = GameState.levelData[40][5 + GameState.levelIndex * 8] & 0xff;
            GameState.miniVars[6] = GameState.levelData[40][6 + GameState.levelIndex * 8] & 0xff;
            GameState.miniVars[17] = GameState.levelData[40][7 + GameState.levelIndex * 8] & 0xff;
            GameState.miniVars[10] = 1;
            GameState.miniVars[13] = 7;
            GameState.miniVars[15] = 0;
            GameState.miniVars[18] = 0;
            // Sets GameState.needsReload after allocating the state; player state 7 is the idle
            // state that accepts a press.
            GameState.needsReload = true;
            GameState.screenState = 0;
        }
        // Phase 9 reloads the level record and restarts the wave, collection count and win flag in
        // the existing array; it keeps the player state and does not reset screenState.
        if (phase == 9) {
            GameState.miniVars[0] = GameState.levelData[40][0 + GameState.levelIndex * 8] & 0xff;
            GameState.miniVars[1] = GameState.levelData[40][1 + GameState.levelIndex * 8] & 0xff;
            GameState.miniVars[2] = GameState.levelData[40][2 + GameState.levelIndex * 8] & 0xff;
            GameState.miniVars[3] = GameState.levelData[40][3 + GameState.levelIndex * 8] & 0xff;
            GameState.miniVars[4] = GameState.levelData[40][4 + GameState.levelIndex * 8] & 0xff;
            GameState.miniVars[5] = GameState.levelData[40][5 + GameState.levelIndex * 8] & 0xff;
            GameState.miniVars[6] = GameState.levelData[40][6 + GameState.levelIndex * 8] & 0xff;
            GameState.miniVars[17] = GameState.levelData[40][7 + GameState.levelIndex * 8] & 0xff;
            GameState.miniVars[10] = 1;
            GameState.miniVars[18] = 0;
            GameState.miniVars[16] = 0;
        }
        if (phase == 1) {
            if (GameState.screenState == 3) {
                if (GameState.miniVars[10] == 1) {
                    // Each draw gives a value in [min, max] inclusive: % (max + 1 - min) + min, so
                    // min 3 and max 5 give 3, 4 or 5.
                    GameState.miniVars[7] = (GameState.random.nextInt() & Integer.MAX_VALUE) % ((GameState.miniVars[1] + 1) - GameState.miniVars[0]) + GameState.miniVars[0];
                    GameState.miniVars[11] = (GameState.random.nextInt() & Integer.MAX_VALUE) % ((GameState.miniVars[3] + 1) - GameState.miniVars[2]) + GameState.miniVars[2];
                    GameState.miniVars[9] = (GameState.random.nextInt() & Integer.MAX_VALUE) % ((GameState.miniVars[5] + 1) - GameState.miniVars[4]) + GameState.miniVars[4];
                    GameState.miniVars[14] = 0;
                    // j tracks the length of the current run of equal items; when an item would
                    // make the run four long, it is flipped to the other kind and the run restarts
                    // at 1.
                    int j = 0;
                    // no more than three equal items in a row
                    for (int k = 0; k < GameState.miniVars[11]; k++) {
                        GameState.miniVars[21 + k] = ((GameState.random.nextInt() & Integer.MAX_VALUE) % 2 + 0) == 0 ? 14 : 14 + 2 * 2;
                        if ((k > 0) && (GameState.miniVars[21 + k - 1] == GameState.miniVars[21 + k])) {
                            if (++j > 3) {
                                GameState.miniVars[21 + k] = (GameState.miniVars[21 + k - 1] == 14) ? 14 + 2 * 2 : 14;
                                j = (0) + 1;
                            }
                        } else
                            j = (0) + 1;
                        // Frame 18 marks a collectible item, so [14] counts how many of them the
                        // new wave holds.
                        if (GameState.miniVars[21 + k] == 14 + 2 * 2)
                            GameState.miniVars[14]++;
                    }
                    GameState.miniVars[10] = 0;
                    GameState.miniVars[8] = 0;
                    // Starting a wave uses up one of the remaining waves and resets the scroll to
                    // 0.
                    GameState.miniVars[6]--;
                }
                // Item k is drawn at x = [8] - k * spacing, so the whole row moves right by the
                // speed on each update.
                GameState.miniVars[8] += GameState.miniVars[7];
                // The player state runs one update per step: 2 goes to 3 and then to 6 if
                // something was collected during the action or 7 if not, and 4 goes to 5 and then
                // 9. A press in 6 or 7 starts a new action at 2.
                switch (GameState.miniVars[13]) {
                    case 2:
                        GameState.miniVars[13] = 3;
                        break;
                    case 3:
                        GameState.miniVars[13] = GameState.miniVars[15] == 1 ? 6 : 7;
                        break;
                    case 4:
                        GameState.miniVars[13] = 5;
                        break;
                    case 5:
                        GameState.miniVars[13] = 9;
                        break;
                    case 6:
                    case 7:
                        // The post-decrement tests the old value, so after a press sets the
                        // cooldown to 1, one idle update passes before the next press is accepted;
                        // the array starts at 0, so the first press is accepted at once.
                        if (GameState.miniVars[20]-- <= (0))
                            if ((GameState.pressedKeys & 0xFFFFC3FF) != 0) {
                                GameState.miniVars[13] = 2;
                                GameState.miniVars[15] = 0;
                                GameState.pointerX = 0;
                                GameState.pointerY = 0;
                                GameState.pressedKeys = 0;
                                GameState.heldKeys = 0;
                                GameState.miniVars[20] = (0) + 1;
                            }
                        break;
                }
                // Items are checked only on the update that the action starts. Boxes come from
                // frame offsets with the player at x = 64 and every item at the same y, and the
                // comparisons are strict; items already collected (19) are skipped.
                if (GameState.miniVars[13] == 2)
                    for (int k = 0; k < GameState.miniVars[11]; k++)
                        if ((GameState.miniVars[21 + k] != 19) && ((GameState.sprites[85].getFrameX(GameState.miniVars[13]) + 64 < GameState.sprites[85].getFrameWidth(GameState.miniVars[21 + k]) + GameState.sprites[85].getFrameX(GameState.miniVars[21 + k]) + (GameState.miniVars[8] - k * GameState.miniVars[9])) && (GameState.sprites[85].getFrameWidth(GameState.miniVars[13]) + GameState.sprites[85].getFrameX(GameState.miniVars[13]) + 64 > GameState.sprites[85].getFrameX(GameState.miniVars[21 + k]) + (GameState.miniVars[8] - k * GameState.miniVars[9])) && (GameState.sprites[85].getFrameY(GameState.miniVars[13]) + 98 < GameState.sprites[85].getFrameHeight(GameState.miniVars[21 + k]) + GameState.sprites[85].getFrameY(GameState.miniVars[21 + k]) + 98) && (GameState.sprites[85].getFrameHeight(GameState.miniVars[13]) + GameState.sprites[85].getFrameY(GameState.miniVars[13]) + 98 > GameState.sprites[85].getFrameY(GameState.miniVars[21 + k]) + 98))) {
                            // A collectible item turns into frame 19, lowers the count left and
                            // marks this action as collecting; the collected count stops at the
                            // level's target.
                            if (GameState.miniVars[21 + k] == 14 + 2 * 2) {
                                GameState.miniVars[21 + k] = 19;
                                GameState.miniVars[14]--;
                                GameState.miniVars[15] = (0) + 1;
                                if (GameState.miniVars[18] < GameState.miniVars[17])
                                    GameState.miniVars[18]++;
                            } else {
                                // Touching any other item shakes the screen, marks that item as
                                // frame 20, starts the player's 4 to 5 to 9 sequence and ends the
                                // round as a loss.
                                GameState.miniVars[19] = 5;
                                GameState.miniVars[21 + k] = 20;
                                GameState.miniVars[13] = (4);
                                GameState.scoreChanged = true;
                                GameState.endRound();
                            }
                        }
                // With the quota met and the player idle, normal mode flashes and wins at once.
                // When hardMode is 1 there is no flash and the win waits until the whole row has
                // scrolled by: with 6 items and spacing 20 that is when the scroll passes 6 * 20 +
                // 128 = 248.
                if ((GameState.miniVars[18] >= GameState.miniVars[17]) && ((GameState.miniVars[13] == 6) || (GameState.miniVars[13] == ((0) + 7))))
                {
                    if (GameState.hardMode != 1)
                        GameState.miniVars[12] = 5;
                    if ((GameState.hardMode != 1) || (GameState.miniVars[8] > (GameState.miniVars[11] * GameState.miniVars[9]) + 128)) {
                        GameState.miniVars[16] = 1;
                        GameState.endRound();
                    }
                } else if (GameState.miniVars[8] > (GameState.miniVars[11] * GameState.miniVars[9]) + 128)
                    if (GameState.miniVars[6] > 0)
                        GameState.miniVars[10] = 1;
                    else {
                        GameState.miniVars[16] = 0;
                        if (GameState.miniVars[13] == 6)
                            GameState.miniVars[13] = (0) + 7;
                        GameState.scoreChanged = true;
                        GameState.endRound();
                    }
                // When hardMode is 1, any collectible item that has moved more than one spacing
                // past x = 64 ([8] - k * spacing > spacing + 64) ends the game as a loss; with
                // spacing 20 that is once the item's x exceeds 84.
                if (GameState.hardMode == 1)
                    for (int k = 0; k < GameState.miniVars[11]; k++)
                        if ((GameState.miniVars[21 + k] == 14 + 2 * 2) && (GameState.miniVars[8] > ((k + (0 + 1)) * GameState.miniVars[9]) + 64)) {
                            GameState.miniVars[16] = 0;
                            GameState.scoreChanged = true;
                            GameState.endRound();
                            break;
                        }
            }
            if (GameState.miniVars[12] > 0)
                GameState.miniVars[12]--;
            // Same decaying shake as elsewhere: 5, -4, 3, -2, 1, 0.
            if (GameState.miniVars[19] != 0)
                GameState.miniVars[19] = (GameState.miniVars[19] > 0) ? (GameState.miniVars[19] * -1 + ((0) + 1)) : (GameState.miniVars[19] * -1 - (0 + 1));
            GameState.updateFrame();
        }
        if (phase == 2) {
            if ((GameState.screenState != 6) || GameState.forceRedraw) {
                screen.setColor(GameState.miniVars[12] % 2 == 0
                        ? 0x00000055
                        : 0x00FFFFAA);
                screen.fillRect(0, 0, 128, 128);
                GameState.sprites[84].drawFrame(screen, 0, 64, 64 + GameState.miniVars[19], 0, 0, 0);
                GameState.sprites[85].drawFrame(screen, 0, 64, 98 + GameState.miniVars[19], 0, 0, 0);
                GameState.sprites[85].drawFrame(screen, 28, 64, GameState.miniVars[19], 0, 0, 0);
                // The player state value is used directly as the frame index of sprite 85.
                GameState.sprites[85].drawFrame(screen, GameState.miniVars[13], 64, 98 + GameState.miniVars[19], 0, 0, 0);
                // The collected and needed counts are shown as text only when hardMode is not 1.
                if (GameState.hardMode != 1) {
                    GameState.sprites[85].drawFrame(screen, 18, 113, 55, 0, 0, 0);
                    GameState.sprites[5].drawText(screen, new StringBuffer().append("").append(GameState.miniVars[18]).append("/").append(GameState.miniVars[17]).toString(), 85 + 18, 44, 12 + 12, 0, null);
                }
                // During the action states 2 to 5, any item whose box overlaps the player's box is
                // not drawn; in the other states every item is drawn at its scrolled x with the
                // shake applied.
                for (int k = 0; k < GameState.miniVars[11]; k++)
                    if (((GameState.miniVars[13] != ((0) + 2)) && (GameState.miniVars[13] != (3)) && (GameState.miniVars[13] != ((0) + ((0) + 4))) && (GameState.miniVars[13] != ((0) + 5))) || ((GameState.sprites[85].getFrameX(GameState.miniVars[13]) + 64 >= GameState.sprites[85].getFrameWidth(GameState.miniVars[21 + k]) + GameState.sprites[85].getFrameX(GameState.miniVars[21 + k]) + (GameState.miniVars[8] - k * GameState.miniVars[9])) || (GameState.sprites[85].getFrameWidth(GameState.miniVars[13]) + GameState.sprites[85].getFrameX(GameState.miniVars[13]) + 64 <= GameState.sprites[85].getFrameX(GameState.miniVars[21 + k]) + (GameState.miniVars[8] - k * GameState.miniVars[9])) || (GameState.sprites[85].getFrameY(GameState.miniVars[13]) + 98 >= GameState.sprites[85].getFrameHeight(GameState.miniVars[21 + k]) + GameState.sprites[85].getFrameY(GameState.miniVars[21 + k]) + 98) || (GameState.sprites[85].getFrameHeight(GameState.miniVars[13]) + GameState.sprites[85].getFrameY(GameState.miniVars[13]) + 98 <= GameState.sprites[85].getFrameY(GameState.miniVars[21 + k]) + 98)))
                        GameState.sprites[85].drawFrame(screen, GameState.miniVars[21 + k], GameState.miniVars[8] - k * GameState.miniVars[9], 98 + GameState.miniVars[19], 0, 0, 0);
            }
            GameState.drawHud(screen);
        }
        if (phase == 8) {
            // Only the quota branch sets [16] to 1; every other ending leaves it 0, which is
            // reported as a loss.
            if (GameState.miniVars[16] == 1)
                GameState.winFlag = true;
            else
                GameState.loseFlag = true;
        }
        if (phase == 3)
            GameState.miniVars = null;
    }
}
