/*
 * Seven small games on a 128 by 128 screen, each a static method that does one job per call
 * according to its phase argument. All of them keep their working state in the shared int array
 * GameState.miniVars, which each scene allocates at phase 0 with its own size and slot layout and
 * drops at phase 3, so only one scene can run at a time and the other phases must come between
 * those two calls. Tuning bytes for the current level come from one row of GameState.levelData,
 * and each scene closes its round through GameState.endRound, then reports win or loss at phase 8.
 */
import javax.microedition.lcdui.Graphics;

/*
 * Each scene method is driven by its phase:
 * 0 = set up, 9 = reload level parameters, 1 = update, 2 = draw,
 * 8 = report win or loss, 3 = release the scene's state.
 */
final class MiniGameScenes3 {

    /**
     * Shared drawing target for every scene, taken once when the class loads; each draw pass ends
     * by handing it to GameState.drawHud.
     */
    static public Graphics graphics;

    static {
        // Copied once when the class loads, so a later change to GameState.screenGraphics is not
        // seen by these scenes.
        graphics = GameState.screenGraphics;
    }

    /**
     * Jump game: obstacles slide in from either side at the player's height and the player jumps
     * them; being touched ends the round. Positions and speeds are 20.12 fixed point, 4096 per
     * pixel. Slots: 1 and 2 player x and y, 3 and 4 their speeds, 8 obstacle speed, 10 obstacles
     * left to launch, 11 hit, 12 knocked off screen, 13 shake, 15 player side, 17 to 20 spawn
     * timing, and blocks of 20 per obstacle from 46 (x), 66 (speed), 86 (side) and 146 (y).
     */
    public final static void runJumpScene(int phase)
    {
        if (phase == 0) {
            // 166 ints: the last obstacle block ends at 146 + 19 = 165.
            GameState.miniVars = new int[166];
            // Four bytes per level sit in row 41 starting at 4 * levelIndex; & 0xFF reads each as
            // 0..255.
            GameState.miniVars[14] = GameState.levelData[41][0 + (4*GameState.levelIndex)] & 0xFF;
            GameState.miniVars[10] = GameState.levelData[41][1 + (4*GameState.levelIndex)] & 0xFF;
            GameState.miniVars[8] = GameState.levelData[41][2 + (4*GameState.levelIndex)] & 0xFF;
            GameState.miniVars[20] = GameState.levelData[41][3 + (4*GameState.levelIndex)] & 0xFF;

            // The interval byte is in tenths of a second: scaled to milliseconds, then jittered by
            // -120 to +119 ms, so a byte of 12 gives intervals of 1080 to 1319 ms.
            GameState.miniVars[20] *= 100;
            GameState.miniVars[19] = GameState.miniVars[20] + ((GameState.random.nextInt() & 0x7FFFFFFF) % 240) - 120;

            // Stored negative so each tick lowers an obstacle's x; a byte of 3 gives -3000, about
            // 0.73 px per tick.
            GameState.miniVars[8] *= -1000;
            // Player starts at x 64, y 113; 113 is the ground height that the landing test clamps
            // to.
            GameState.miniVars[1] = 64 << 12;
            GameState.miniVars[2] = 113 << 12;
            GameState.miniVars[3] = 0;
            // Every slot starts parked at x -36 px, the value that marks it free; the side block
            // is still zero, so each slot gets animation 12.
            for (int i = 0; i < 20; i++) {
                GameState.miniVars[26 + i + 20] = -36*4096;
                GameState.sprites[90].setAnimation(1 + i, 12 + GameState.miniVars[26 + i + 60], true);
            }

            // Slot 15 picks between paired animations (a base index plus 0 or 1), and phase 2
            // mirrors the player's x when it is 1.
            GameState.miniVars[15] = 0;
            GameState.sprites[90].setAnimation(0, 2 + GameState.miniVars[15], false);

            GameState.miniVars[11] = 0;
            GameState.miniVars[12] = 0;

            // Sprite 89's three looping background animations, started the same way by every scene
            // here.
            GameState.sprites[89].setAnimation(0, 0, true);
            GameState.sprites[89].setAnimation(1, 1, true);
            GameState.sprites[89].setAnimation(2, 2, true);

            // Play below runs only in states 3, 7 and 8, so the round waits in state 0 until
            // GameState moves it on.
            GameState.screenState = 0;

            GameState.sprites[47].setAnimation(0, 2, true);
        }

        // Rereads the level bytes and clears speed and hit flags, but leaves player, obstacles and
        // the current jittered interval untouched.
        if (phase == 9) {
            GameState.miniVars[14] = GameState.levelData[41][0 + (4*GameState.levelIndex)] & 0xFF;
            GameState.miniVars[10] = GameState.levelData[41][1 + (4*GameState.levelIndex)] & 0xFF;
            GameState.miniVars[8] = GameState.levelData[41][2 + (4*GameState.levelIndex)] & 0xFF;
            GameState.miniVars[20] = GameState.levelData[41][3 + (4*GameState.levelIndex)] & 0xFF;
            GameState.miniVars[20] *= 100;
            GameState.miniVars[8] *= -1000;
            GameState.miniVars[3] = 0;
            GameState.miniVars[11] = 0;
            GameState.miniVars[12] = 0;
        }

        // Update: slot 18 is a private millisecond clock built from real time.
        if (phase == 1) {
            // Gaps of 500 ms or more are dropped, and nothing is added in state 6, so a stall or
            // pause does not bring spawns forward.
            if (System.currentTimeMillis() - GameState.lastTickMillis < 500 &&
                    GameState.screenState != 6)
                GameState.miniVars[18] += System.currentTimeMillis() - GameState.lastTickMillis;

            if (GameState.screenState == 3 ||
                    GameState.screenState == 7 ||
                    GameState.screenState == 8)
            {
                // Physics waits while animation 0 is animation 2 and has not finished.
                if (GameState.sprites[90].getAnimation(0) != 2 ||
                        GameState.sprites[90].isAnimationDone(0)) {

                    // Position moves before speed changes, so a jump speed set on the ground takes
                    // effect on the next tick.
                    GameState.miniVars[2] += GameState.miniVars[4];
                    GameState.miniVars[1] += GameState.miniVars[3];
                    // Airborne or moving vertically: gravity adds 17500 per tick. A jump of -70000
                    // rises for four ticks (70000 + 52500 + 35000 + 17500 = 175000, about 42.7
                    // px), is back at exactly y 113 on the ninth tick, and is clamped on the tenth
                    // when it overshoots.
                    if (GameState.miniVars[2] < 113 << 12 ||
                            GameState.miniVars[4] != 0) {
                        GameState.miniVars[4] += 70*250;
                        // Once falling, the rising animation 4+side is swapped for the falling one
                        // 6+side.
                        if (GameState.miniVars[4] > 0 &&
                                GameState.sprites[90].getAnimation(0) == 4+GameState.miniVars[15])
                            GameState.sprites[90].setAnimation(0, 6+GameState.miniVars[15], false);
                        // Landing clamps to the ground and stops vertical motion; horizontal speed
                        // is zeroed only when not hit, so a knocked-back player keeps sliding.
                        if (GameState.miniVars[2] > 113 << 12) {
                            GameState.miniVars[2] = 113 << 12;
                            GameState.miniVars[4] = 0;
                            if (GameState.miniVars[11] == 0)
                                GameState.miniVars[3] = 0;
                            // Landing unhurt after the round has reached state 8 starts the flash
                            // and the looping animation 8+side.
                            if (GameState.screenState == 8 && GameState.miniVars[11] == 0) {
                                GameState.miniVars[0] = 5;
                                GameState.sprites[90].setAnimation(0, 8+GameState.miniVars[15], true);
                            }
                            else
                                GameState.sprites[90].setAnimation(0, 0+GameState.miniVars[15], false);
                        }
                    }
                    else if ((GameState.pressedKeys & ~0x3c00) != 0 &&
                            GameState.miniVars[11] == 0) {
                        // A jump needs the player grounded, a pressed key outside mask 0x3c00, no
                        // hit and state 3; the key and pointer fields are cleared so one press
                        // gives one jump.
                        if (GameState.screenState == 3) {
                            GameState.miniVars[4] = -70*1000;
                            GameState.miniVars[3] = 0;
                            GameState.sprites[90].setAnimation(0, 4+GameState.miniVars[15], false);
                            GameState.pointerX = (GameState.pointerY = 0);
                            GameState.heldKeys = (GameState.pressedKeys = 0);
                        }
                    }

                    // Spawn timer fires when the clock passes last spawn time plus the jittered
                    // interval, only before a hit; each firing draws a fresh jitter.
                    if (GameState.miniVars[17] + GameState.miniVars[19] < GameState.miniVars[18] &&
                            GameState.miniVars[11] == 0) {
                        GameState.miniVars[19] = GameState.miniVars[20] + (((GameState.random.nextInt() & 0x7FFFFFFF) % 240) - 120);
                        GameState.miniVars[17] = GameState.miniVars[18];
                        if (GameState.miniVars[10] > 0) {
                            // Linear search for the first free slot, marked by an x at or below
                            // -36 px.
                            int slot = 0;
                            boolean found = false;
                            while (slot < 20 && !found) {
                                if (GameState.miniVars[26 + slot + 20] <= -36*4096)
                                    found = true;
                                else
                                    slot++;
                            }
                            // A new obstacle enters at x 158 px and y 113 with the level speed and
                            // a random side; the player's side is set to match, so both are
                            // mirrored the same way when drawn.
                            GameState.miniVars[26 + slot + 20] = 158 << 12;
                            GameState.miniVars[26 + slot + 40] = GameState.miniVars[8];
                            GameState.miniVars[26 + slot + 120] = 113 << 12;
                            GameState.miniVars[26 + slot + 60] = ((GameState.random.nextInt() & 0x7FFFFFFF) % 2) + 0;
                            GameState.miniVars[15] = GameState.miniVars[26 + slot + 60];
                            GameState.sprites[90].setAnimation(1 + slot, 12 + GameState.miniVars[26 + slot + 60], true);
                            GameState.miniVars[11] = 0;
                            GameState.miniVars[12] = 0;
                            GameState.miniVars[10]--;
                        }
                        else if (GameState.miniVars[10] == 0) {
                            // With nothing left to launch, the round is won once every slot is
                            // parked again and play is still in state 3.
                            boolean allGone = true;
                            for (int i = 0; i < 20; i++)
                                if (GameState.miniVars[26 + i + 20] > -36*4096)
                                    allGone = false;
                            if (allGone && GameState.screenState == 3) {
                                // In hard mode frameTime is set to -1 before endRound; otherwise
                                // sprite 47 switches to animation 3 afterwards.
                                if (GameState.hardMode == 1)
                                    GameState.frameTime = -1;
                                GameState.endRound();
                                // Taking the launch count to -1 keeps this branch from running
                                // again, since it needs exactly 0.
                                GameState.miniVars[10]--;
                                if (GameState.hardMode != 1)
                                    GameState.sprites[47].setAnimation(0, 3, true);
                            }
                        }
                    }

                    // Slot 9, set when state 8 is reached below, freezes every obstacle in place.
                    if (GameState.miniVars[9] == 0) {
                        for (int i = 0; i < 20; i++)
                            if (GameState.miniVars[26 + i + 20] >= -36*4096)
                                GameState.miniVars[26 + i + 20] += GameState.miniVars[26 + i + 40];

                    }

                    // Collision is a rectangle overlap between the player's current frame and each
                    // live obstacle's frame, built from sprite 90 frame offsets and sizes plus
                    // pixel positions; it uses stored x values, before the mirroring done in phase
                    // 2.
                    if (GameState.screenState == 3 &&
                            GameState.miniVars[11] == 0) {
                        for (int i = 0; i < 20; i++)
                            if (GameState.miniVars[26 + i + 20] > -36*4096 &&
                                    (GameState.sprites[90].getFrameX(GameState.sprites[90].getFrame(0)) +
                                            (GameState.miniVars[1] >> 12)) <
                                            (GameState.sprites[90].getFrameWidth(GameState.sprites[90].getFrame(1+i)) +
                                                    GameState.sprites[90].getFrameX(GameState.sprites[90].getFrame(1+i)) +
                                                    (GameState.miniVars[26 + i + 20] >> 12)) &&
                                    (GameState.sprites[90].getFrameWidth(GameState.sprites[90].getFrame(0)) +
                                            GameState.sprites[90].getFrameX(GameState.sprites[90].getFrame(0)) +
                                            (GameState.miniVars[1] >> 12)) >
                                            (GameState.sprites[90].getFrameX(GameState.sprites[90].getFrame(1+i)) +
                                                    (GameState.miniVars[26 + i + 20] >> 12)) &&
                                    (GameState.sprites[90].getFrameY(GameState.sprites[90].getFrame(0)) +
                                            (GameState.miniVars[2] >> 12)) <
                                            (GameState.sprites[90].getFrameHeight(GameState.sprites[90].getFrame(1+i)) +
                                                    GameState.sprites[90].getFrameY(GameState.sprites[90].getFrame(1+i)) +
                                                    (GameState.miniVars[26 + i + 120] >> 12)) &&
                                    (GameState.sprites[90].getFrameHeight(GameState.sprites[90].getFrame(0)) +
                                            GameState.sprites[90].getFrameY(GameState.sprites[90].getFrame(0)) +
                                            (GameState.miniVars[2] >> 12)) >
                                            (GameState.sprites[90].getFrameY(GameState.sprites[90].getFrame(1+i)) +
                                                    (GameState.miniVars[26 + i + 120] >> 12))) {
                                // First hit: knock-back of -70000 up and -80000 sideways (about
                                // 19.5 px per tick), side set to the obstacle's, launches stopped
                                // by zeroing the count, animation 10+side; the break handles only
                                // one obstacle.
                                GameState.miniVars[11] = 1;
                                GameState.scoreChanged = true;
                                GameState.miniVars[4] = -70*1000;
                                GameState.miniVars[3] = -8*10000;
                                GameState.miniVars[15] = GameState.miniVars[26 + i + 60];
                                GameState.miniVars[10] = 0;
                                GameState.sprites[90].setAnimation(0, 10+GameState.miniVars[15], false);
                                break;
                            }

                    }
                    // Once the knocked-back player is more than 64 px past x 0, the fall-off is
                    // marked once, shake starts at 10, and the round ends if still in state 3.
                    if (GameState.miniVars[11] == 1 && GameState.miniVars[12] == 0 &&
                            (GameState.miniVars[1] >> 12) < -64) {
                        GameState.miniVars[12] = 1;
                        GameState.miniVars[13] = 10;
                        if (GameState.screenState == 3)
                            GameState.endRound();
                    }
                }
                // Reaching state 8 unhurt freezes obstacles once, switches them to animations
                // 14+side, and starts the flash now if the player already stands still on the
                // ground; otherwise the landing code starts it.
                if (GameState.screenState == 8 &&
                        GameState.miniVars[11] == 0 &&
                        GameState.miniVars[9] == 0) {
                    GameState.miniVars[9] = 1;
                    for (int i = 0; i < 20; i++)
                        GameState.sprites[90].setAnimation(1 + i, 14+GameState.miniVars[26 + i + 60], true);

                    if (GameState.miniVars[2] == (113 << 12) &&
                            GameState.miniVars[4] == 0) {
                        GameState.miniVars[0] = 5;
                        GameState.sprites[90].setAnimation(0, 8+GameState.miniVars[15], true);
                    }
                }
            }
            // screen shake: alternate sign while shrinking towards zero
            if (GameState.miniVars[13] != 0)
                GameState.miniVars[13] = GameState.miniVars[13] > 0 ? (-GameState.miniVars[13] + 1) : (-GameState.miniVars[13] - 1);
            // Flash counter ticks down to 0 and phase 2 swaps the background colour on odd values,
            // so setting 5 gives two blinks, at 3 and 1.
            if (GameState.miniVars[0] > 0)
                GameState.miniVars[0]--;
            // updateFrame runs on every update, whatever the state, after the game logic.
            GameState.updateFrame();
        }

        // Draw: slot 13 shakes vertical positions; started at 10 it runs -9, 8, -7 and so on to 0
        // over ten ticks.
        if (phase == 2) {
            // The scene is skipped in state 6 unless forceRedraw is set, but the HUD is still
            // drawn.
            if (GameState.screenState != 6 ||
                    GameState.forceRedraw) {
                graphics.setColor(GameState.miniVars[0] % 2 == 0 ? 85 : 0xFFFFAA);
                graphics.fillRect(0, 0, 128, 128);

                // Frame 0 of sprite 89 is drawn still, then its three looping animations on top,
                // each stepped right after drawing.
                GameState.sprites[89].drawFrame(graphics, 0, (128/2), (128*1/2) + GameState.miniVars[13], 0, 0, 0);
                GameState.sprites[89].drawAnimated(graphics, 0, (128/2), (128/2) + GameState.miniVars[13], 0, 0, 0);
                GameState.sprites[89].advanceFrame(0);
                GameState.sprites[89].drawAnimated(graphics, 1, (128/2), (128/2) + GameState.miniVars[13], 0, 0, 0);
                GameState.sprites[89].advanceFrame(1);
                GameState.sprites[89].drawAnimated(graphics, 2, (128/2), (128/2) + GameState.miniVars[13] + 0, 0, 0, 0);
                GameState.sprites[89].advanceFrame(2);

                // Clip to the area above y 92 so sprite 47, anchored at 92, shows only above that
                // line; the full clip is restored afterwards.
                graphics.setClip(0, 0, 128, 92);
                GameState.sprites[47].drawAnimated(graphics, 0, (128/2), 92, 0, 0, 0);
                GameState.sprites[47].advanceFrame(0);
                graphics.setClip(0, 0, 128, 128);

                graphics.setColor(255<<16 |
                        255<<8 |
                        255);
                graphics.drawLine(0, 92, 128, 92);

                // Obstacles on side 1 are drawn at 128 - x, so falling x carries them rightwards
                // across the screen; side 0 uses x as stored and moves leftwards.
                for (int i = 0; i < 20; i++) {
                    if (GameState.miniVars[26 + i + 20] > -36*4096) {
                        if (GameState.miniVars[26 + i + 60] == 1) {
                            GameState.sprites[90].drawAnimated(graphics, 1 + i, 128 - (GameState.miniVars[26 + i + 20] >> 12), (GameState.miniVars[26 + i + 120] >> 12) + GameState.miniVars[13], 0, 0, 0);
                            GameState.sprites[90].advanceFrame(1+i);
                        }
                        else {
                            GameState.sprites[90].drawAnimated(graphics, 1 + i, (GameState.miniVars[26 + i + 20] >> 12), (GameState.miniVars[26 + i + 120] >> 12) + GameState.miniVars[13], 0, 0, 0);
                            GameState.sprites[90].advanceFrame(1+i);
                        }
                    }
                    // While an obstacle is still at x 128 px or more it is off screen, so frame 17
                    // marks the edge it will enter from: x 15 for side 1, x 113 for side 0.
                    if (GameState.miniVars[26 + i + 20] >= 128*4096) {
                        if (GameState.miniVars[26 + i + 60] == 1)
                            GameState.sprites[90].drawFrame(graphics, 17, 15, 93, 0, 0, 0);
                        else
                            GameState.sprites[90].drawFrame(graphics, 17, 128-15, 93, 0, 0, 0);
                    }
                }

                // The player is mirrored the same way, by slot 15.
                if (GameState.miniVars[15] == 1) {
                    GameState.sprites[90].drawAnimated(graphics, 0, 128 - (GameState.miniVars[1] >> 12), (GameState.miniVars[2] >> 12) + GameState.miniVars[13], 0, 0, 0);
                    GameState.sprites[90].advanceFrame(0);
                }
                else {
                    GameState.sprites[90].drawAnimated(graphics, 0, (GameState.miniVars[1] >> 12), (GameState.miniVars[2] >> 12) + GameState.miniVars[13], 0, 0, 0);
                    GameState.sprites[90].advanceFrame(0);
                }
                // After the fall-off, sprite 46 frame 2 is drawn at x 128 for side 1, or frame 1
                // at x 0 for side 0, at y 92 plus shake.
                if (GameState.miniVars[12] == 1) {
                    if (GameState.miniVars[15] == 1)
                        GameState.sprites[46].drawFrame(graphics, 1 + GameState.miniVars[15], 128, 92 + GameState.miniVars[13], 0, 0, 0);
                    else
                        GameState.sprites[46].drawFrame(graphics, 1, (0), 92 + GameState.miniVars[13], 0, 0, 0);
                }
            }
            GameState.drawHud(graphics);
        }

        // A win unless the player was hit.
        if (phase == 8) {
            if (GameState.miniVars[11] == 0)
                GameState.winFlag = true;
            else
                GameState.loseFlag = true;
        }
        if (phase == 3)
            GameState.miniVars = null;
    }

    /**
     * Bounce game: a ball moves under gravity and must be caught on a paddle moved by two key
     * groups; a miss ends the round. Slots: 1 and 2 ball x and y (fixed point), 3 and 4 their
     * speeds, 9 bounce speed, 10 paddle width, 11 paddle centre in pixels, 12 paddle step, 6 miss,
     * 5 shake, 7 and 8 paddle dip, 13 win pose, 14 ball frame, 15 last vertical speed.
     */
    public final static void runDodgeScene(int phase)
    {
        if (phase == 0) {
            GameState.miniVars = new int[16];
            // Three bytes per level from row 42; the speed byte is scaled by 1000, so 60 launches
            // at -60000, about 14.6 px per tick upwards.
            GameState.miniVars[9] = GameState.levelData[42][0 + (3*GameState.levelIndex)] & 0xFF;
            GameState.miniVars[10] = GameState.levelData[42][1 + (3*GameState.levelIndex)] & 0xFF;
            GameState.miniVars[12] = GameState.levelData[42][2 + (3*GameState.levelIndex)] & 0xFF;

            GameState.miniVars[9] *= 1000;
            GameState.miniVars[11] = 64;
            GameState.miniVars[1] = GameState.miniVars[11] << 12;
            GameState.miniVars[2] = 105 << 12;
            // Starting sideways speed is random in -12000..11999, up to about 2.9 px per tick
            // either way.
            GameState.miniVars[3] = ((GameState.random.nextInt() & 0x7FFFFFFF) % 24000) - 12000;
            GameState.miniVars[4] = -GameState.miniVars[9];
            GameState.miniVars[6] = 0;
            // Resting dip offset 6; the dip timer in slot 7 moves it after each catch.
            GameState.miniVars[8] = 6;
            GameState.miniVars[7] = 0;
            GameState.miniVars[13] = 0;
            GameState.sprites[47].setAnimation(3, 0, true);

            GameState.sprites[91].setAnimation(4, 1, true);
            GameState.sprites[89].setAnimation(0, 0, true);
            GameState.sprites[89].setAnimation(1, 1, true);
            GameState.sprites[89].setAnimation(2, 2, true);
            GameState.screenState = 0;
        }

        // Rereads bounce speed and paddle width only; the paddle step keeps its setup value.
        if (phase == 9) {
            GameState.miniVars[9] = GameState.levelData[42][0 + (3*GameState.levelIndex)] & 0xFF;
            GameState.miniVars[10] = GameState.levelData[42][1 + (3*GameState.levelIndex)] & 0xFF;
            GameState.miniVars[9] *= 1000;
        }

        // Play runs only in state 3, and ball motion stops once the miss flag is set.
        if (phase == 1) {
            if (GameState.screenState == 3) {
                if (GameState.miniVars[6] == 0) {
                    GameState.miniVars[1] += GameState.miniVars[3];
                    GameState.miniVars[2] += GameState.miniVars[4];
                    // Slot 15 keeps the speed just applied, so y minus slot 15 is where the ball
                    // began this tick; the miss and catch tests use it to detect crossing a line
                    // within one tick.
                    GameState.miniVars[15] = GameState.miniVars[4];
                    GameState.miniVars[4] += 9*1000;
                    // Side bounce when the ball's centre comes within 19 px of an edge while
                    // moving towards it; the direction test stops it flipping back and forth
                    // inside the margin.
                    if (((GameState.miniVars[1] >> 12)+19 > 128 && GameState.miniVars[3] > 0) ||
                            ((GameState.miniVars[1] >> 12)-19 < 0 && GameState.miniVars[3] < 0))
                        GameState.miniVars[3] *= -1;

                    // The limit is tested before stepping, so the centre can pass it by under one
                    // step: width 40, step 6 takes a centre of 24 to 18.
                    if ((GameState.heldKeys & (16 |
                            32768)) != 0) {
                        if (GameState.miniVars[11] > (GameState.miniVars[10] >> 1))
                            GameState.miniVars[11] -= GameState.miniVars[12];
                    }
                    else if ((GameState.heldKeys & (0x10000 |
                            0x40)) != 0 &&
                            GameState.miniVars[11] < 128 - (GameState.miniVars[10] >> 1))
                        GameState.miniVars[11] += GameState.miniVars[12];

                    // Miss: y less 11 has reached 128 while falling and the ball's previous bottom
                    // was already below 110; this sets the miss flag, starts a shake of 5 and ends
                    // the round.
                    if ((GameState.miniVars[2]>>12) - 11 >= 128 && GameState.miniVars[4] > 0 &&
                            ((GameState.miniVars[2]-GameState.miniVars[15])>>12) + 11 > 110) {
                        GameState.miniVars[5] = 5;
                        GameState.miniVars[6] = 1;
                        GameState.scoreChanged = true;
                        GameState.endRound();
                    }
                }
                // Catch: the ball's bottom, centre plus 11, crossed y 119 this tick while falling,
                // and its centre lies within half the paddle width of the paddle centre.
                if ((GameState.miniVars[2]>>12) + 11 >= 119 && GameState.miniVars[4] > 0 &&
                        ((GameState.miniVars[2]-GameState.miniVars[15])>>12) + 11 <= 119 && GameState.miniVars[6] == 0) {
                    if ((GameState.miniVars[1]>>12) >= (GameState.miniVars[11] - (GameState.miniVars[10] >> 1)) &&
                            (GameState.miniVars[1]>>12) <= (GameState.miniVars[11] + (GameState.miniVars[10] >> 1))) {
                        // The ball restarts at y 108 with full bounce speed. Sideways speed is a
                        // fifth of its offset from the paddle centre: 10 px right gives 40960 / 5
                        // = 8192, 2 px per tick; under 1 px per tick is replaced by 1 px either
                        // way at random.
                        GameState.miniVars[2] = 108 << 12;
                        GameState.miniVars[4] = -GameState.miniVars[9];
                        GameState.miniVars[3] = (GameState.miniVars[1] - (GameState.miniVars[11] << 12)) / 5;
                        if (Math.abs(GameState.miniVars[3]) < 4096)
                            GameState.miniVars[3] = ((GameState.random.nextInt() % 2) == 0 ? 1 : -1)*4096;
                        GameState.miniVars[7] = 5;
                    }
                }
                // Dip: the timer starting at 5 makes slot 8 go 3, 0, hold, 3, 6, so the paddle,
                // drawn at y 128 plus slot 8, rises 6 px and returns over five ticks.
                if (GameState.miniVars[7] > 0) {
                    GameState.miniVars[7]--;

                    if (GameState.miniVars[7] > 2) {
                        GameState.miniVars[8] -= 3;
                        if (GameState.miniVars[8] < 0)
                            GameState.miniVars[8] = 0;
                    }
                    else if (GameState.miniVars[7] < 2)
                        GameState.miniVars[8] += 3;
                }
            }
            // screen shake: alternate sign while shrinking towards zero
            if (GameState.miniVars[5] != 0)
                GameState.miniVars[5] = GameState.miniVars[5] > 0 ? (-GameState.miniVars[5] + 1) : (-GameState.miniVars[5] - 1);
            if (GameState.miniVars[0] > 0)
                GameState.miniVars[0]--;
            GameState.updateFrame();
        }
        // Draw: slot 5, started at 5 on a miss, runs -4, 3, -2, 1, 0 and shakes the background and
        // paddle.
        if (phase == 2) {
            if (GameState.screenState != 6 ||
                    GameState.forceRedraw) {
                graphics.setColor(GameState.miniVars[0] % 2 == 0 ? 85 : 0xFFFFAA);
                graphics.fillRect(0, 0, 128, 128);

                GameState.sprites[89].drawFrame(graphics, 0, (128/2), (128/2) + GameState.miniVars[5], 0, 0, 0);
                GameState.sprites[89].drawAnimated(graphics, 0, (128/2), (128/2) + GameState.miniVars[5], 0, 0, 0);
                GameState.sprites[89].advanceFrame(0);
                GameState.sprites[89].drawAnimated(graphics, 1, (128/2), (128/2) + GameState.miniVars[5], 0, 0, 0);
                GameState.sprites[89].advanceFrame(1);
                GameState.sprites[89].drawAnimated(graphics, 2, (128/2), (128/2) + GameState.miniVars[5], 0, 0, 0);
                GameState.sprites[89].advanceFrame(2);
                // Ball frame: 1 near the top of the arc (speed within ±8000), 2 falling faster, 0
                // rising faster; the same index picks the win-pose offsets below.
                if (GameState.miniVars[4] > -8*1000 && GameState.miniVars[4] < 8*1000)
                    GameState.miniVars[14] = 1;
                else if (GameState.miniVars[4] > 0)
                    GameState.miniVars[14] = 2;
                else
                    GameState.miniVars[14] = 0;
                GameState.sprites[91].drawFrame(graphics, GameState.miniVars[14], GameState.miniVars[1] >> 12, GameState.miniVars[2] >> 12, 0, 0, 0);

                // After a win, sprite 46 frame 3 sits at an offset tied to the ball frame; after a
                // miss, frame 0 is drawn at y 104 once the shake has settled.
                if (GameState.miniVars[13] == 1) {
                    int offsetX = 0; int offsetY = 0;
                    switch (GameState.miniVars[14]) {
                        case 0:
                            offsetY = 18;
                            offsetX = 9;
                            break;

                        case 1:
                            offsetY = 22;
                            offsetX = 9;
                            break;

                        case 2:
                            offsetY = 24;
                            offsetX = 8;
                            break;
                    }
                    GameState.sprites[46].drawFrame(graphics, 3, (GameState.miniVars[1] >> 12)-offsetX, (GameState.miniVars[2] >> 12)-offsetY, 0, 0, 0);
                }
                else if (GameState.miniVars[6] == 1 && GameState.miniVars[5] == 0)
                    GameState.sprites[46].drawFrame(graphics, 0, GameState.miniVars[1] >> 12, 104 + GameState.miniVars[5], 0, 0, 0);

                // Clipping to the paddle trims both paddle images to slot 10 pixels centred on
                // slot 11.
                graphics.setClip(GameState.miniVars[11] - (GameState.miniVars[10] >> 1), 0, (GameState.miniVars[10] >> 0), 128);
                GameState.sprites[47].drawAnimated(graphics, 3, GameState.miniVars[11], 8*16 + GameState.miniVars[5] + GameState.miniVars[8], 0, 0, 0);
                GameState.sprites[47].advanceFrame(3);
                GameState.sprites[91].drawAnimated(graphics, 4, GameState.miniVars[11], 8*16 + GameState.miniVars[5] + GameState.miniVars[8], 0, 0, 0);
                GameState.sprites[91].advanceFrame(4);
                graphics.setClip(0, 0, 128, 128);

            }
            GameState.drawHud(graphics);
        }

        // A win sets slot 13 so phase 2 draws the win pose.
        if (phase == 8) {
            if (GameState.miniVars[6] == 0) {
                GameState.miniVars[13] = 1;
                GameState.winFlag = true;
            }
            else {
                GameState.loseFlag = true;
            }
        }

        if (phase == 3)
            GameState.miniVars = null;
    }

    /**
     * Memory game: a random row of symbols is revealed one step at a time, then must be entered
     * with four key groups. Slots: 1 current step, 2 ticks within a step, 3 a frameTime threshold,
     * 4 length, 5 symbols visible at once during the reveal, 6 last revealed index, 7 row hidden,
     * 0 flash; the row starts at 8, so the 18-int array allows at most 10 symbols.
     */
    public final static void runSequenceScene(int phase)
    {
        if (phase == 0) {
            GameState.miniVars = new int[18];
            // Two bytes per level from row 43.
            GameState.miniVars[4] = GameState.levelData[43][0 + (2*GameState.levelIndex)] & 0xFF;
            GameState.miniVars[5] = GameState.levelData[43][1 + (2*GameState.levelIndex)] & 0xFF;

            GameState.sprites[92].setAnimation(0, 0, true);
            // Input is taken only while frameTime is at most 4999; above that, phase 2 shows the
            // reveal instead of the entered row.
            GameState.miniVars[3] = 4999;
            // -1 marks an empty entry, which phase 2 skips.
            for (int i = 0; i < GameState.miniVars[4]; i++)
                GameState.miniVars[8 + i + 0] = -1;

            GameState.sprites[89].setAnimation(0, 0, true);
            GameState.sprites[89].setAnimation(1, 1, true);
            GameState.sprites[89].setAnimation(2, 2, true);
            GameState.sprites[47].setAnimation(3, 2, true);
            // pendingTimer stays -1 until the reveal finishes and sets it to 0.
            GameState.pendingTimer = -1;
            GameState.miniVars[2] = 0;
            GameState.miniVars[6] = 0;
            GameState.miniVars[7] = 0;
            GameState.screenState = 0;
        }

        if (phase == 1) {
            if (GameState.screenState == 3) {
                // The row is never hidden while entering, so each correct entry appears as it is
                // made.
                GameState.miniVars[7] = 0;
                // Entry stops once the row is complete or after a wrong key, which leaves sprite
                // 92 on animation 5.
                if (GameState.miniVars[3] >= GameState.frameTime && GameState.miniVars[1] < GameState.miniVars[4] && GameState.sprites[92].getAnimation(0) != 5) {
                    // Each key group must match the stored symbol: this group 33, then 31, 27 and
                    // 29 in the branches below. A match plays a reaction and moves on; a mismatch
                    // plays animation 5 and ends the round. Input is cleared so one press counts
                    // once.
                    if ((GameState.pressedKeys & (16 |
                            32768)) != 0) {
                        if (GameState.miniVars[8 + GameState.miniVars[1] + 0] == 33) {
                            GameState.sprites[92].setAnimation(0, 3, true);
                            GameState.miniVars[1]++;
                        }
                        else {
                            GameState.sprites[92].setAnimation(0, 5, false);
                            GameState.endRound();
                        }
                        GameState.pressedKeys = (GameState.heldKeys = (GameState.pointerX = (GameState.pointerY = 0)));
                    }
                    else
                    if ((GameState.pressedKeys & (0x10000 |
                            0x40)) != 0) {
                        if (GameState.miniVars[8 + GameState.miniVars[1] + 0] == 31) {
                            GameState.sprites[92].setAnimation(0, 1, true);
                            GameState.miniVars[1]++;
                        }
                        else {
                            GameState.sprites[92].setAnimation(0, 5, false);
                            GameState.endRound();
                        }
                        GameState.pressedKeys = (GameState.heldKeys = (GameState.pointerX = (GameState.pointerY = 0)));
                    }
                    else
                    if ((GameState.pressedKeys & (4 |
                            0x4000)) != 0) {
                        if (GameState.miniVars[8 + GameState.miniVars[1] + 0] == 27) {
                            GameState.sprites[92].setAnimation(0, 2, true);
                            GameState.miniVars[1]++;
                        }
                        else {
                            GameState.sprites[92].setAnimation(0, 5, false);
                            GameState.endRound();
                        }
                        GameState.pressedKeys = (GameState.heldKeys = (GameState.pointerX = (GameState.pointerY = 0)));
                    }
                    else
                    if ((GameState.pressedKeys & (0x20000 |
                            0x100)) != 0) {
                        if (GameState.miniVars[8 + GameState.miniVars[1] + 0] == 29) {
                            GameState.sprites[92].setAnimation(0, 4, true);
                            GameState.miniVars[1]++;
                        }
                        else {
                            GameState.sprites[92].setAnimation(0, 5, false);
                            GameState.endRound();
                        }
                        GameState.pressedKeys = (GameState.heldKeys = (GameState.pointerX = (GameState.pointerY = 0)));
                    }
                    // Entering the last symbol flashes and ends the round as a win.
                    if (GameState.miniVars[4] == GameState.miniVars[1]) {
                        GameState.miniVars[0] = 5;
                        GameState.endRound();
                    }
                }
            }
            // Reveal in state 2: each step lasts 8 ticks. On tick 0 a random symbol 34, 32, 28 or
            // 30 is stored; on tick 8 it is lowered by one to the value its key expects (33, 31,
            // 27, 29), so each symbol shows first with the even frame, then the odd one.
            if (GameState.screenState == 2) {
                if (GameState.miniVars[1] < GameState.miniVars[4] && GameState.miniVars[2] == 0) {
                    GameState.miniVars[8 + GameState.miniVars[1] + 0] = ((GameState.random.nextInt() & 0x7FFFFFFF) % 4) + 0;
                    switch (GameState.miniVars[8 + GameState.miniVars[1] + 0]) {
                        case 0:
                            GameState.miniVars[8 + GameState.miniVars[1] + 0] = 34;
                            break;

                        case 1:
                            GameState.miniVars[8 + GameState.miniVars[1] + 0] = 32;
                            break;

                        case 2:
                            GameState.miniVars[8 + GameState.miniVars[1] + 0] = 28;
                            break;

                        case 3:
                            GameState.miniVars[8 + GameState.miniVars[1] + 0] = 30;
                            break;
                    }
                }
                GameState.miniVars[2]++;
                if (GameState.miniVars[2] == 8) {
                    if (GameState.miniVars[1] < GameState.miniVars[4])
                        GameState.miniVars[8 + GameState.miniVars[1] + 0]--;

                    // The step count runs one past the length, giving the last symbol a full step
                    // before the row is hidden.
                    GameState.miniVars[1]++;
                    // The window end follows the step up to the length; with a window of 1 the row
                    // is hidden as soon as the window stops moving.
                    if (GameState.miniVars[6] < GameState.miniVars[4])
                        GameState.miniVars[6]++;
                    else
                    if (GameState.miniVars[5] <= 1)
                        GameState.miniVars[7] = 1;

                    // Step passes the length once all are shown: the step is reset to 0 for input,
                    // the row hidden and pendingTimer set to 0. Index 2 is then left at 8, which
                    // stops the reveal.
                    if (GameState.miniVars[1] > GameState.miniVars[4]) {
                        GameState.miniVars[1] = 0;
                        GameState.miniVars[7] = 1;
                        GameState.pendingTimer = 0;
                    }
                    else
                    {
                        GameState.miniVars[2] = 0;
                    }
                }
            }
            else
            if (GameState.screenState == 8 &&
                    GameState.miniVars[4] != GameState.miniVars[1] &&
                    GameState.sprites[92].getAnimation(0) != 5 &&
                    GameState.sprites[92].frameTimers[0] == 0)
                GameState.sprites[92].setAnimation(0, 5, false);
            // Flash countdown; set to 5 on a win, it blinks the background on odd values.
            if (GameState.miniVars[0] > 0)
                GameState.miniVars[0]--;
            GameState.updateFrame();
        }
        if (phase == 2) {
            if (GameState.screenState != 6 ||
                    GameState.forceRedraw) {
                graphics.setColor(GameState.miniVars[0] % 2 == 0 ? 85 : 0xFFFFAA);
                graphics.fillRect(0, 0, 128, 128);

                // Unlike the other scenes, sprite 89's animations 0 and 2 play only during entry;
                // otherwise frame 6 is drawn still below.
                GameState.sprites[89].drawFrame(graphics, 0, (128/2), (128/2), 0, 0, 0);
                GameState.sprites[89].drawAnimated(graphics, 1, (128/2), (128/2), 0, 0, 0);
                GameState.sprites[89].advanceFrame(1);
                GameState.sprites[47].drawAnimated(graphics, 3, (128/2), 75, 0, 0, 0);
                GameState.sprites[47].advanceFrame(3);
                graphics.fillRect(0, 75, 128, 53);
                graphics.setColor(255<<16 |
                        255<<8 |
                        255);
                graphics.drawLine(0, 75, 128, 75);
                if (GameState.screenState == 3) {
                    GameState.sprites[89].drawAnimated(graphics, 0, (128/2), (128/2), 0, 0, 0);
                    GameState.sprites[89].advanceFrame(0);
                    GameState.sprites[89].drawAnimated(graphics, 2, (128/2), (128/2), 0, 0, 0);
                    GameState.sprites[89].advanceFrame(2);
                }
                else
                {
                    GameState.sprites[89].drawFrame(graphics, 6, (128/2), (128/2), 0, 0, 0);
                }
                GameState.sprites[92].drawAnimated(graphics, 0, 128/2, 56, 0, 0, 0);
                GameState.sprites[92].advanceFrame(0);

                // Reveal view shows the symbols whose index lies from slot 6 - slot 5 + 1 to slot
                // 6. Symbols are 20 px apart and centred: length 5 puts them at x 24, 44, 64, 84
                // and 104, at y 117.
                if (GameState.miniVars[3] < GameState.frameTime) {
                    for (int i = 0; i < GameState.miniVars[4]; i++) {
                        if (GameState.miniVars[8 + i + 0] != -1 &&
                                i >= (GameState.miniVars[6] - GameState.miniVars[5]) + 1 &&
                                i <= GameState.miniVars[6])
                            GameState.sprites[92].drawFrame(graphics, GameState.miniVars[8 + i + 0], (128/2) - ((GameState.miniVars[4]-1)*20>>1) + i*20, 123-6, 0, 0, 0);
                    }
                }
                else {
                    // Entry view shows the first slot 1 symbols unless the row is hidden.
                    for (int i = 0; i < GameState.miniVars[1]; i++) {
                        if (GameState.miniVars[8 + i + 0] != -1 &&
                                GameState.miniVars[7] == 0)
                            GameState.sprites[92].drawFrame(graphics, GameState.miniVars[8 + i + 0], (128/2) - ((GameState.miniVars[4]-1)*20>>1) + i*20, 123-6, 0, 0, 0);
                    }
                }
            }
            GameState.drawHud(graphics);
        }

        // A win needs the whole row entered.
        if (phase == 8) {
            if (GameState.miniVars[4] == GameState.miniVars[1])
                GameState.winFlag = true;
            else
                GameState.loseFlag = true;
        }

        if (phase == 3)
            GameState.miniVars = null;
    }

    /**
     * Timing game: markers of four kinds slide right across a band, and the matching key must be
     * pressed while a marker is within 8 px of x 64. Slots: 0 outcome (0 playing, 1 finished, 2
     * failed), 1 countdown to the next marker, 2 flash, 3 speed, 4 and 5 the two spawn gaps, 6
     * allowed-kind mask; eight markers keep state at 7 (0 free, 1 moving, 2 hit), kind at 15 and x
     * at 31.
     */
    public final static void runDialScene(int phase)
    {
        if (phase == 0) {
            GameState.miniVars = new int[39];
            // Four bytes per level from row 44.
            GameState.miniVars[3] = GameState.levelData[44][0 + (4*GameState.levelIndex)] & 0xFF;
            GameState.miniVars[4] = GameState.levelData[44][1 + (4*GameState.levelIndex)] & 0xFF;
            GameState.miniVars[5] = GameState.levelData[44][2 + (4*GameState.levelIndex)] & 0xFF;
            GameState.miniVars[6] = GameState.levelData[44][3 + (4*GameState.levelIndex)] & 0xFF;
            for (int i = 0; i < 8; i++) {
                GameState.miniVars[7 + i + 0] = 0;
                GameState.miniVars[7 + i + 24] = 0;
            }

            // A negative countdown makes the first update launch a marker at once.
            GameState.miniVars[1] = -1;

            GameState.sprites[89].setAnimation(0, 0, true);
            GameState.sprites[89].setAnimation(1, 1, true);
            GameState.sprites[89].setAnimation(2, 2, true);

            GameState.sprites[93].setAnimation(6, 9, true);
            GameState.sprites[47].setAnimation(5, 2, true);
            GameState.sprites[93].setAnimation(3, 2, true);
            GameState.sprites[93].setAnimation(4, 0, true);
            GameState.screenState = 0;
        }

        if (phase == 1) {
            if (GameState.screenState == 3) {
                // Play stops once an outcome is set.
                if (GameState.miniVars[0] == 0) {
                    // Each key group maps to a kind 0 to 3; with several pressed, the first in
                    // this order wins.
                    int pressedDir = -1;
                    if ((GameState.pressedKeys & (4 |
                            0x4000)) != 0)
                        pressedDir = 0;
                    else
                    if ((GameState.pressedKeys & (0x20000 |
                            0x100)) != 0)
                        pressedDir = 1;
                    else
                    if ((GameState.pressedKeys & (16 |
                            32768)) != 0)
                        pressedDir = 2;
                    else
                    if ((GameState.pressedKeys & (0x10000 |
                            0x40)) != 0)
                        pressedDir = 3;

                    // The first free slot gets a marker at x 0 whose kind is redrawn until its bit
                    // is set in slot 6, so that byte needs one of its low four bits set or the
                    // loop never ends. With all eight slots busy nothing launches, but the
                    // countdown still restarts.
                    if (GameState.miniVars[1] < 0) {
                        for (int slot = 0; slot < 8; slot++)
                            if (GameState.miniVars[7 + slot + 0] == 0) {
                                GameState.miniVars[7 + slot + 0] = 1;
                                GameState.miniVars[7 + slot + 24] = 0;
                                int dir;
                                do
                                    dir = ((GameState.random.nextInt() & 0x7FFFFFFF) % 4) + 0;
                                while ((1 << dir & GameState.miniVars[6]) == 0);
                                GameState.miniVars[7 + slot + 8] = dir;
                                GameState.sprites[93].setAnimation(7 + slot, 4 + GameState.miniVars[7 + slot + 8], true);
                                break;
                            }

                        // The next gap is one of the two level values by the parity of nextInt;
                        // the countdown drops by the speed each tick, so a gap of 60 at speed 2
                        // launches every 31 ticks.
                        GameState.miniVars[1] = (GameState.random.nextInt() % 2) == 0 ? GameState.miniVars[4] : GameState.miniVars[5];
                    }
                    GameState.miniVars[1] -= GameState.miniVars[3];
                    for (int i = 0; i < 8; i++) {
                        if (GameState.miniVars[7 + i + 0] == 1) {
                            // The hit window is x 57 to 71, where the distance to 64 is under 8.
                            GameState.miniVars[7 + i + 24] += GameState.miniVars[3];
                            if (Math.abs(GameState.miniVars[7 + i + 24] - 64) < 8) {
                                // A matching key is consumed (pressedDir back to -1), flashes,
                                // marks the marker hit and plays one of two reactions at random.
                                if (pressedDir == GameState.miniVars[7 + i + 8]) {
                                    pressedDir = -1;
                                    GameState.miniVars[2] = 5;
                                    GameState.miniVars[7 + i + 0] = 2;
                                    GameState.sprites[93].setAnimation(7 + i, 8, false);
                                    if ((GameState.random.nextInt() % 2) == 0)
                                        GameState.sprites[93].setAnimation(3, 3, false);
                                    else
                                        GameState.sprites[93].setAnimation(4, 1, false);
                                }
                            }
                            else
                            if (GameState.miniVars[7 + i + 24] > 72)
                                pressedDir = 88;
                        }
                        else
                        if (GameState.miniVars[7 + i + 0] == 2 &&
                                GameState.sprites[93].isAnimationDone(7+i)) {
                            // Hit markers free their slot once the hit animation ends.
                            GameState.miniVars[7 + i + 0] = 0;
                            GameState.miniVars[7 + i + 24] = 0;
                        }
                    }

                    // Any press not consumed by a marker in the window, or any moving marker past
                    // x 72 (which forces 88), fails the round here.
                    if (pressedDir > -1) {
                        GameState.miniVars[0] = 2;
                        GameState.miniVars[2] = 5;
                        GameState.endRound();
                    }
                }
            }
            else
            if ((GameState.screenState == 7 || GameState.screenState == 8) &&
                    GameState.miniVars[0] == 0 &&
                    GameState.frameTime == 0) {
                // After play, once frameTime is 0 in state 7 or 8 with no failure, the outcome
                // becomes finished and sprite 47 switches to animation 3.
                GameState.miniVars[0] = 1;
                GameState.sprites[47].setAnimation(5, 3, true);
            }

            if (GameState.miniVars[2] > 0)
                GameState.miniVars[2]--;
            GameState.updateFrame();
        }

        if (phase == 2) {
            if (GameState.screenState != 6 ||
                    GameState.forceRedraw) {
                graphics.setColor(85);
                graphics.fillRect(0, 0, 128, 128);
                GameState.sprites[89].drawFrame(graphics, 0, (128/2), (128/2), 0, 0, 0);
                GameState.sprites[89].drawAnimated(graphics, 1, (128/2), (128/2), 0, 0, 0);
                GameState.sprites[89].advanceFrame(1);
                GameState.sprites[89].drawAnimated(graphics, 2, (128/2), (128/2), 0, 0, 0);
                GameState.sprites[89].advanceFrame(2);

                GameState.sprites[89].drawAnimated(graphics, 0, (128/2), (128/2), 0, 0, 0);
                GameState.sprites[89].advanceFrame(0);

                // Light beams show when finished or during a hit flash; even and odd frameCounter
                // values alternate between the left and right shapes, both spanning y 0 to 98.
                if (GameState.miniVars[0] == 1 ||
                        (GameState.miniVars[0] == 0 &&
                                GameState.miniVars[2] > 0)) {
                    if (GameState.frameCounter % 2 == 0) {
                        graphics.setColor(-11513656);
                        graphics.fillTriangle(34, 0, 4, 98, 34, 98);
                        graphics.fillRect(34, 0, 23, 98);
                        graphics.fillTriangle(57, 0, 65, 98, 57, 98);
                    }
                    else {
                        graphics.setColor(-11513656);
                        graphics.fillTriangle(75, 0, 67, 98, 75, 98);
                        graphics.fillRect(75, 0, 23, 98);
                        graphics.fillTriangle(98, 0, 128, 98, 98, 98);
                    }
                }

                // Band and markers are hidden once finished; on failure the band blinks red on odd
                // flash values.
                if (GameState.miniVars[0] != 1) {
                    graphics.setColor(0);
                    if (GameState.miniVars[0] == 2 &&
                            GameState.miniVars[2] % 2 == 1)
                        graphics.setColor(255<<16 |
                                0<<8 |
                                0);
                    graphics.fillRect(0, 54, 128, 20);
                    for (int i = 0; i < 8; i++)
                        if (GameState.miniVars[7 + i + 0] != 0) {
                            // Markers are drawn at their x on the band's centre line, y 64.
                            GameState.sprites[93].drawAnimated(graphics, 7 + i, GameState.miniVars[7 + i + 24], (128/2), 0, 0, 0);
                            GameState.sprites[93].advanceFrame(7 + i);
                        }

                    GameState.sprites[93].drawAnimated(graphics, 6, (128/2), (128/2), 0, 0, 0);
                    GameState.sprites[93].advanceFrame(6);
                }
                // Lower area: sprite 47 at y 98, a grey strip from there down, and the two
                // reaction animations of sprite 93 on top.
                GameState.sprites[47].drawAnimated(graphics, 5, (128/2), 98, 0, 0, 0);
                GameState.sprites[47].advanceFrame(5);
                graphics.setColor(170<<16 | 170<<8 | 170);
                graphics.fillRect(0, 98, 128, 30);
                GameState.sprites[93].drawAnimated(graphics, 3, (128/2), 96, 0, 0, 0);
                GameState.sprites[93].advanceFrame(3);
                GameState.sprites[93].drawAnimated(graphics, 4, (128/2), 96, 0, 0, 0);
                GameState.sprites[93].advanceFrame(4);
            }
            GameState.drawHud(graphics);
        }

        // Only a failure, outcome 2, counts as a loss.
        if (phase == 8) {
            if (GameState.miniVars[0] != 2)
                GameState.winFlag = true;
            else
                GameState.loseFlag = true;
        }

        if (phase == 3)
            GameState.miniVars = null;
    }

    /**
     * Chase on a 7 by 7 grid of 15 px cells: reach the goal cell without touching an enemy. Slots:
     * 1 and 2 player position, 3 current and 4 requested direction (1 up, 2 down, 3 left, 4
     * right), 5 goals left, 6 pool size, 7 enemies, 8 pursuit weight, 9 caught, 10 enemy speed.
     * Enemies use 11 (x), 16 (y) and 21 (direction), five at most; walls sit at 26 + x + 7y, cell
     * sprite slots at 75 + x + 7y, and the direction pool at 124 to 143.
     */
    public final static void runSlidePuzzleScene(int phase)
    {
        if (phase == 0) {
            GameState.miniVars = new int[144];
            // Three bytes per level from row 45.
            GameState.miniVars[7] = GameState.levelData[45][0 + (3*GameState.levelIndex)] & 0xFF;
            GameState.miniVars[8] = GameState.levelData[45][1 + (3*GameState.levelIndex)] & 0xFF;
            GameState.miniVars[10] = GameState.levelData[45][2 + (3*GameState.levelIndex)] & 0xFF;

            int nextSprite = 1 + GameState.miniVars[7];

            // Cells with both coordinates even are walls (1) with a sprite each, sixteen in all;
            // other cells are open (0) with no sprite (-1). Sprite slots count up from one past
            // the enemies.
            for (int x = 0; x < 7; x++) {
                for (int y = 0; y < 7; y++)
                    if (x % 2 == 0 && y % 2 == 0) {
                        GameState.miniVars[11 + (x + 7) % 7 + ((y + 7) % 7) * 7 + 0 + 15] = 1;
                        GameState.miniVars[11 + x + y * 7 + 49 + 15] = nextSprite;
                        GameState.sprites[94].setAnimation(nextSprite++, 6, true);
                    }
                    else {
                        GameState.miniVars[11 + (x + 7) % 7 + ((y + 7) % 7) * 7 + 0 + 15] = 0;
                        GameState.miniVars[11 + x + y * 7 + 49 + 15] = -1;
                    }
            }

            GameState.miniVars[5] = 1;
            // Player and goal take opposite odd corners: corner 0 puts the player at cell (1,1),
            // pixel (15,15), and the goal at (5,5).
            int corner = ((GameState.random.nextInt() & 0x7FFFFFFF) % 4) + 0;
            int playerX = 0;
            int playerY = 0;
            int goalX = 0;
            int goalY = 0;
            switch (corner) {
                case 0:
                    playerX = 1;
                    playerY = 1;
                    goalX = 5;
                    goalY = 5;
                    break;

                case 1:
                    playerX = 1;
                    playerY = 5;
                    goalX = 5;
                    goalY = 1;
                    break;

                case 2:
                    playerX = 5;
                    playerY = 5;
                    goalX = 1;
                    goalY = 1;
                    break;

                case 3:
                    playerX = 5;
                    playerY = 1;
                    goalX = 1;
                    goalY = 5;
                    break;
            }
            // The goal cell is marked -1 in the wall map and gets the next sprite slot.
            GameState.miniVars[11 + (goalX + 7) % 7 + ((goalY + 7) % 7) * 7 + 0 + 15] = -1;
            GameState.miniVars[11 + goalX + goalY * 7 + 49 + 15] = nextSprite;
            GameState.sprites[94].setAnimation(nextSprite, 4, true);

            GameState.miniVars[1] = playerX*15;
            GameState.miniVars[2] = playerY*15;
            GameState.miniVars[3] = 0;
            // Direction 3 selects the next animation index, here and wherever an animation follows
            // a direction.
            GameState.sprites[94].setAnimation(0, 0 + (GameState.miniVars[3] == 3 ? 1 : 0), true);
            // All enemies start on the goal cell, with directions 1, 2, 3 and so on by index.
            for (int i = 0; i < GameState.miniVars[7]; i++) {
                GameState.miniVars[11 + i + 0] = goalX*15;
                GameState.miniVars[11 + i + 5] = goalY*15;
                GameState.miniVars[11 + i + 10] = 1 + i;
                GameState.sprites[94].setAnimation(1 + i, 8 + (GameState.miniVars[11 + i + 10] == 3 ? 1 : 0), true);
            }

            // A pool size of -1 makes every enemy skip choosing on the first tick, so each leaves
            // the goal along its starting direction; it becomes 0 at the end of that tick.
            GameState.miniVars[6] = -1;
            GameState.miniVars[9] = 0;
            GameState.screenState = 0;
        }
        if (phase == 1) {
            // Play runs in state 3 until caught.
            if (GameState.screenState == 3 &&
                    GameState.miniVars[9] == 0) {
                // Positions wrap into 0..104, one board width being 105 px.
                GameState.miniVars[1] = (GameState.miniVars[1] + 7*15) % (7*15);
                GameState.miniVars[2] = (GameState.miniVars[2] + 7*15) % (7*15);
                for (int i = 0; i < GameState.miniVars[7]; i++) {
                    GameState.miniVars[11 + i + 0] = (GameState.miniVars[11 + i + 0] + 7*15) % (7*15);
                    GameState.miniVars[11 + i + 5] = (GameState.miniVars[11 + i + 5] + 7*15) % (7*15);
                }

                // Keys are read only while a goal remains; no key held requests a stop.
                if (GameState.miniVars[5] > 0) {
                    if ((GameState.heldKeys & (4 |
                            0x4000)) != 0)
                        GameState.miniVars[4] = 1;
                    else
                    if ((GameState.heldKeys & (0x20000 |
                            0x100)) != 0)
                        GameState.miniVars[4] = 2;
                    else
                    if ((GameState.heldKeys & (16 |
                            32768)) != 0)
                        GameState.miniVars[4] = 3;
                    else
                    if ((GameState.heldKeys & (0x10000 |
                            0x40)) != 0)
                        GameState.miniVars[4] = 4;
                    else
                        GameState.miniVars[4] = 0;
                }

                // Cell tests act only when exactly on a cell, every third tick at 5 px per tick.
                int cellX = GameState.miniVars[1] / 15;
                int cellY = GameState.miniVars[2] / 15;
                // Reaching the goal clears it and its sprite; with no goals left the player stops,
                // the round ends, and the return skips updateFrame this tick.
                if (GameState.miniVars[1] % 15 == 0 && GameState.miniVars[2] % 15 == 0)
                    if (GameState.miniVars[11 + (cellX + 7) % 7 + ((cellY + 7) % 7) * 7 + 0 + 15] == -1) {
                        GameState.miniVars[11 + (cellX + 7) % 7 + ((cellY + 7) % 7) * 7 + 0 + 15] = 0;
                        GameState.miniVars[11 + cellX + cellY * 7 + 49 + 15] = -1;
                        GameState.miniVars[5]--;
                        if (GameState.miniVars[5] == 0) {
                            GameState.miniVars[0] = 5;
                            GameState.miniVars[3] = GameState.miniVars[4] = 0;
                            GameState.sprites[94].setAnimation(0, 2 + (GameState.miniVars[3] == 3 ? 1 : 0), true);
                            GameState.endRound();
                            return;
                        }
                    }
                // A turn is taken only on a cell and only if the next cell that way, wrapping
                // round the board, is not a wall; otherwise the current direction stays. A request
                // of 0 stops the player.
                if (GameState.miniVars[4] != GameState.miniVars[3] && GameState.miniVars[1] % 15 == 0 && GameState.miniVars[2] % 15 == 0) {
                    switch (GameState.miniVars[4]) {
                        case 1:
                            if (cellY >= 0 && GameState.miniVars[11 + (cellX + 7) % 7 + ((cellY - 1 + 7) % 7) * 7 + 0 + 15] <= 0)
                                GameState.miniVars[3] = GameState.miniVars[4];
                            break;

                        case 2:
                            if (cellY <= 6 && GameState.miniVars[11 + (cellX + 7) % 7 + ((cellY + 1 + 7) % 7) * 7 + 0 + 15] <= 0)
                                GameState.miniVars[3] = GameState.miniVars[4];
                            break;

                        case 3:
                            if (cellX >= 0 && GameState.miniVars[11 + (cellX - 1 + 7) % 7 + ((cellY + 7) % 7) * 7 + 0 + 15] <= 0)
                                GameState.miniVars[3] = GameState.miniVars[4];
                            break;

                        case 4:
                            if (cellX <= 6 && GameState.miniVars[11 + (cellX + 1 + 7) % 7 + ((cellY + 7) % 7) * 7 + 0 + 15] <= 0)
                                GameState.miniVars[3] = GameState.miniVars[4];
                            break;

                        default:
                            GameState.miniVars[3] = 0;
                            break;
                    }
                    GameState.sprites[94].setAnimation(0, 0 + (GameState.miniVars[3] == 3 ? 1 : 0), true);
                }
                // This tick's player step, 5 px along the current direction; it is applied after
                // the enemies move so the catch tests can use it ahead of time.
                int dx = 0;
                int dy = 0;
                switch (GameState.miniVars[3]) {
                    case 1:
                        dy = -5;
                        break;

                    case 2:
                        dy = 5;
                        break;

                    case 3:
                        dx = -5;
                        break;

                    case 4:
                        dx = 5;
                        break;
                }
                // Enemy turns do not wrap: edge cells only offer directions back into the board.
                for (int i = 0; i < GameState.miniVars[7]; i++) {
                    int enemyCellX = GameState.miniVars[11 + i + 0] / 15;
                    int enemyCellY = GameState.miniVars[11 + i + 5] / 15;
                    // on a cell boundary: pick a new direction, weighted towards the player
                    if (GameState.miniVars[11 + i + 0] % 15 == 0 && GameState.miniVars[11 + i + 5] % 15 == 0 && GameState.miniVars[6] >= 0) {
                        // Weighted pick: the pool gets slot 8 copies of the current direction,
                        // then each open neighbour except straight back gets one entry plus slot 8
                        // more if the player lies that way. Weight 2, heading right, open right
                        // and down, player up and right: 4,4 then 4,4,4 then 2, so right 5 times
                        // in 6. The pool holds 20 entries and may receive 4 × weight + 3, so the
                        // weight byte must stay at most 4.
                        GameState.miniVars[6] = 0;
                        for (int j = 0; j < GameState.miniVars[8]; j++)
                            GameState.miniVars[11 + GameState.miniVars[6]++ + 98 + 15 + 0] = GameState.miniVars[11 + i + 10];

                        if (GameState.miniVars[11 + i + 10] != 4 &&
                                enemyCellX > 0 &&
                                GameState.miniVars[11 + (enemyCellX - 1 + 7) % 7 + ((enemyCellY + 7) % 7) * 7 + 0 + 15] <= 0) {
                            GameState.miniVars[11 + GameState.miniVars[6]++ + 98 + 15 + 0] = 3;
                            if (GameState.miniVars[1] < GameState.miniVars[11 + i + 0]) {
                                for (int j = 0; j < GameState.miniVars[8]; j++)
                                    GameState.miniVars[11 + GameState.miniVars[6]++ + 98 + 15 + 0] = 3;
                            }
                        }
                        if (GameState.miniVars[11 + i + 10] != 3 &&
                                enemyCellX < 6 &&
                                GameState.miniVars[11 + (enemyCellX + 1 + 7) % 7 + ((enemyCellY + 7) % 7) * 7 + 0 + 15] <= 0) {
                            GameState.miniVars[11 + GameState.miniVars[6]++ + 98 + 15 + 0] = 4;
                            if (GameState.miniVars[1] > GameState.miniVars[11 + i + 0]) {
                                for (int j = 0; j < GameState.miniVars[8]; j++)
                                    GameState.miniVars[11 + GameState.miniVars[6]++ + 98 + 15 + 0] = 4;
                            }
                        }
                        if (GameState.miniVars[11 + i + 10] != 2 &&
                                enemyCellY > 0 &&
                                GameState.miniVars[11 + (enemyCellX + 7) % 7 + ((enemyCellY - 1 + 7) % 7) * 7 + 0 + 15] <= 0) {
                            GameState.miniVars[11 + GameState.miniVars[6]++ + 98 + 15 + 0] = 1;
                            if (GameState.miniVars[2] < GameState.miniVars[11 + i + 5]) {
                                for (int j = 0; j < GameState.miniVars[8]; j++)
                                    GameState.miniVars[11 + GameState.miniVars[6]++ + 98 + 15 + 0] = 1;
                            }
                        }
                        if (GameState.miniVars[11 + i + 10] != 1 &&
                                enemyCellY < 6 &&
                                GameState.miniVars[11 + (enemyCellX + 7) % 7 + ((enemyCellY + 1 + 7) % 7) * 7 + 0 + 15] <= 0) {
                            GameState.miniVars[11 + GameState.miniVars[6]++ + 98 + 15 + 0] = 2;
                            if (GameState.miniVars[2] > GameState.miniVars[11 + i + 5]) {
                                for (int j = 0; j < GameState.miniVars[8]; j++)
                                    GameState.miniVars[11 + GameState.miniVars[6]++ + 98 + 15 + 0] = 2;
                            }
                        }

                        // Uniform pick from the pool; the enemy's animation follows the new
                        // direction.
                        GameState.miniVars[11 + i + 10] = GameState.miniVars[11 + ((GameState.random.nextInt() & 0x7FFFFFFF) % (GameState.miniVars[6] - 0) + 0) + 98 + 15 + 0];
                        GameState.sprites[94].setAnimation(1 + i, 8 + (GameState.miniVars[11 + i + 10] == 3 ? 1 : 0), true);
                    }
                    // Overlap: the player's box spans x-3 to x+4 and y to y+7, tested against the
                    // same box round the enemy.
                    if (GameState.miniVars[9] == 0 && -3 + GameState.miniVars[1] < GameState.miniVars[11 + i + 0] + 4 && 4 + GameState.miniVars[1] > GameState.miniVars[11 + i + 0] - 3 && 0 + GameState.miniVars[2] < GameState.miniVars[11 + i + 5] + 7 && 7 + GameState.miniVars[2] > GameState.miniVars[11 + i + 5] + 0)
                        GameState.miniVars[9] = 1;

                    int enemyDx = 0;
                    int enemyDy = 0;
                    // Swept test along the enemy's line of motion, with the player's step added,
                    // so the two cannot pass through each other within one tick.
                    if (GameState.miniVars[9] == 0)
                        switch (GameState.miniVars[11 + i + 10]) {
                            case 1:
                                enemyDy = -GameState.miniVars[10];
                                if (-3 + GameState.miniVars[1] + dx < GameState.miniVars[11 + i + 0] + 4 && 4 + GameState.miniVars[1] + dx > GameState.miniVars[11 + i + 0] - 3 && GameState.miniVars[2] <= GameState.miniVars[11 + i + 5] && GameState.miniVars[2] + dy >= GameState.miniVars[11 + i + 5] + enemyDy)
                                    GameState.miniVars[9] = 1;
                                break;

                            case 2:
                                enemyDy = GameState.miniVars[10];
                                if (-3 + GameState.miniVars[1] + dx < GameState.miniVars[11 + i + 0] + 4 && 4 + GameState.miniVars[1] + dx > GameState.miniVars[11 + i + 0] - 3 && GameState.miniVars[2] >= GameState.miniVars[11 + i + 5] && GameState.miniVars[2] + dy <= GameState.miniVars[11 + i + 5] + enemyDy)
                                    GameState.miniVars[9] = 1;
                                break;

                            case 3:
                                enemyDx = -GameState.miniVars[10];
                                if (0 + GameState.miniVars[2] + dy < GameState.miniVars[11 + i + 5] + 7 && 7 + GameState.miniVars[2] + dy > GameState.miniVars[11 + i + 5] + 0 && GameState.miniVars[1] <= GameState.miniVars[11 + i + 0] && GameState.miniVars[1] + dx >= GameState.miniVars[11 + i + 0] + enemyDx)
                                    GameState.miniVars[9] = 1;
                                break;

                            case 4:
                                enemyDx = GameState.miniVars[10];
                                if (0 + GameState.miniVars[2] + dy < GameState.miniVars[11 + i + 5] + 7 && 7 + GameState.miniVars[2] + dy > GameState.miniVars[11 + i + 5] + 0 && GameState.miniVars[1] >= GameState.miniVars[11 + i + 0] && GameState.miniVars[1] + dx <= GameState.miniVars[11 + i + 0] + enemyDx)
                                    GameState.miniVars[9] = 1;
                                break;
                        }
                    // A catch plays the enemy's catch animation, ends the round and stops the
                    // loop, leaving later enemies unmoved this tick.
                    if (GameState.miniVars[9] == 1) {
                        GameState.sprites[94].setAnimation(1 + i, 10 + (GameState.miniVars[11 + i + 10] == 3 ? 1 : 0), true);
                        GameState.endRound();
                        break;
                    }
                    GameState.miniVars[11 + i + 0] += enemyDx;
                    GameState.miniVars[11 + i + 5] += enemyDy;
                }

                // The player moves only after every enemy is processed.
                GameState.miniVars[1] += dx;
                GameState.miniVars[2] += dy;
                if (GameState.miniVars[6] < 0)
                    GameState.miniVars[6] = 0;
            }
            if (GameState.miniVars[0] > 0)
                GameState.miniVars[0]--;
            GameState.updateFrame();
        }

        // Draw: a 104 px board at (12,21), each cell's sprite centred 7 px into it.
        if (phase == 2) {
            if (GameState.screenState != 6 ||
                    GameState.forceRedraw) {
                graphics.setColor(GameState.miniVars[0] % 2 == 0 ? 0 : 0xFFFFAA);
                graphics.fillRect(0, 0, 128, 128);
                graphics.setColor(76<<16 | 56<<8 | 102);
                graphics.fillRect(12, 21, 104, 104);

                for (int x = 0; x < 7; x++) {
                    for (int y = 0; y < 7; y++)
                        if (GameState.miniVars[11 + x + y * 7 + 49 + 15] != -1) {
                            GameState.sprites[94].drawAnimated(graphics, GameState.miniVars[11 + x + y * 7 + 49 + 15], 12 + x*15 + 7, 21 + y*15 + 7, 0, 0, 0);
                            GameState.sprites[94].advanceFrame(GameState.miniVars[11 + x + y * 7 + 49 + 15]);
                        }

                }
                // Clip to the board for player and enemies, then repaint the four borders over
                // anything drawn past its edge.
                graphics.setClip(12, 21, 107, 107);
                // The player is hidden once caught, drawn still while stopped with a goal left,
                // and animated otherwise.
                if (GameState.miniVars[9] == 0)
                    if (GameState.miniVars[3] == 0 && GameState.miniVars[5] > 0) {
                        GameState.sprites[94].drawFrame(graphics, 0, 12 + GameState.miniVars[1] + 7, 21 + GameState.miniVars[2] + 7, 0, 0, 0);
                    }
                    else {
                        int drawX = 12 + 7 + GameState.miniVars[1];
                        int drawY = 21 + 7 + GameState.miniVars[2];

                        GameState.sprites[94].drawAnimated(graphics, 0, drawX, drawY, 0, 0, 0);
                        GameState.sprites[94].advanceFrame(0);
                    }
                for (int i = 0; i < GameState.miniVars[7]; i++) {
                    int drawX = 12 + 7 + GameState.miniVars[11 + i + 0];
                    int drawY = 21 + 7 + GameState.miniVars[11 + i + 5];

                    GameState.sprites[94].drawAnimated(graphics, 1 + i, drawX, drawY, 0, 0, 0);
                    GameState.sprites[94].advanceFrame(i+1);
                }

                graphics.setClip(0, 0, 128, 128);
                graphics.setColor(GameState.miniVars[0] % 2 == 0 ? 0 : 0xFFFFAA);
                graphics.fillRect(0, 0, 128, 21);
                graphics.fillRect(0, 105+20, 128, 3);
                graphics.fillRect(0, 20 + 1, 12, 104);
                graphics.fillRect(104 + 4 + 8, 20 + 1, 12, 104);
            }
            GameState.drawHud(graphics);
        }

        // A win only when the goal was reached.
        if (phase == 8) {
            if (GameState.miniVars[5] == 0)
                GameState.winFlag = true;
            else
                GameState.loseFlag = true;
        }
        if (phase == 3)
            GameState.miniVars = null;
    }

    /**
     * Search game: the screen is dark except a square of light moved by the keys; the round is won
     * when the light's centre comes within half its size of a target. Slots: 1 and 2 target, 6 and
     * 7 light centre, 8 step, 9 current size, 11 full size, 10 found, 12 shrinking, 0 flash, 14
     * decoration count with positions at 15 and 25; miniTimes[0] holds the time of a loss.
     */
    public final static void runSpotlightScene(int phase)
    {
        if (phase == 0) {
            GameState.miniVars = new int[45];
            GameState.miniTimes = new long[1];
            // Two bytes per level from row 46: full light size and step per tick.
            GameState.miniVars[11] = GameState.levelData[46][0 + (2*GameState.levelIndex)] & 0xFF;
            GameState.miniVars[8] = GameState.levelData[46][1 + (2*GameState.levelIndex)] & 0xFF;
            GameState.miniVars[9] = GameState.miniVars[11];
            GameState.miniVars[13] = 0;
            int count = 0;
            // A random whole degree 0..359.
            int angle = ((GameState.random.nextInt() & 0x7FFFFFFF) % 360) + 0;
            // Target is placed 31 px from the centre at a random angle. cos returns a 12-bit
            // fraction, so >> 12 gives whole pixels. sin(90 - a) supplies the cosine.
            GameState.miniVars[1] = (128/2) + (GameState.cos(angle) * 31 >> 12);
            GameState.miniVars[2] = (128/2) + (GameState.cos(90 - angle) * 31 >> 12);
            GameState.miniVars[6] = 128/2;
            GameState.miniVars[7] = 128/2;
            GameState.miniVars[10] = 0;
            GameState.sprites[94].setAnimation(0, 2, true);
            GameState.miniVars[14] = 3;
            // Three decorations at random positions 0..127 on sprite 94 slots 1 to 3.
            for (int i = 0; i < GameState.miniVars[14]; i++) {
                GameState.miniVars[15 + i + 0] = ((GameState.random.nextInt() & 0x7FFFFFFF) % 128) + 0;
                GameState.miniVars[15 + i + 10] = ((GameState.random.nextInt() & 0x7FFFFFFF) % 128) + 0;
                GameState.sprites[94].setAnimation(i + 1, 6, true);
            }

            GameState.screenState = 0;
        }
        if (phase == 1) {
            if (GameState.screenState == 3) {
                if (GameState.miniVars[10] == 0) {
                    // Only one key group acts per tick, in this order; the masks 2, 8, 0x80 and
                    // 0x200 move diagonally.
                    if ((GameState.heldKeys & (16 |
                            32768)) != 0)
                        GameState.miniVars[6] -= GameState.miniVars[8];
                    else
                    if ((GameState.heldKeys & (0x10000 |
                            0x40)) != 0)
                        GameState.miniVars[6] += GameState.miniVars[8];
                    else
                    if ((GameState.heldKeys & (4 |
                            0x4000)) != 0)
                        GameState.miniVars[7] -= GameState.miniVars[8];
                    else
                    if ((GameState.heldKeys & (0x20000 |
                            0x100)) != 0)
                        GameState.miniVars[7] += GameState.miniVars[8];
                    else
                    if ((GameState.heldKeys & 2) != 0) {
                        GameState.miniVars[7] -= GameState.miniVars[8];
                        GameState.miniVars[6] -= GameState.miniVars[8];
                    }
                    else
                    if ((GameState.heldKeys & 8) != 0) {
                        GameState.miniVars[7] -= GameState.miniVars[8];
                        GameState.miniVars[6] += GameState.miniVars[8];
                    }
                    else
                    if ((GameState.heldKeys & 0x80) != 0) {
                        GameState.miniVars[7] += GameState.miniVars[8];
                        GameState.miniVars[6] -= GameState.miniVars[8];
                    }
                    else
                    if ((GameState.heldKeys & 0x200) != 0) {
                        GameState.miniVars[7] += GameState.miniVars[8];
                        GameState.miniVars[6] += GameState.miniVars[8];
                    }
                    // The centre is held within 0..128 on both axes.
                    if (GameState.miniVars[6] < 0)
                        GameState.miniVars[6] = 0;
                    if (GameState.miniVars[6] > 128)
                        GameState.miniVars[6] = 128;
                    if (GameState.miniVars[7] < 0)
                        GameState.miniVars[7] = 0;
                    if (GameState.miniVars[7] > 128)
                        GameState.miniVars[7] = 128;
                }
                // Squared distances avoid a root: size 40 needs dx² + dy² ≤ 400, within 20 px. On
                // success the light snaps onto the target, flashes and the round ends.
                if (GameState.miniVars[10] == 0 && (GameState.miniVars[1] - GameState.miniVars[6]) * (GameState.miniVars[1] - GameState.miniVars[6]) + (GameState.miniVars[2] - GameState.miniVars[7]) * (GameState.miniVars[2] - GameState.miniVars[7]) <= (GameState.miniVars[9] >> 1) * (GameState.miniVars[9] >> 1)) {
                    GameState.miniVars[10] = 1;
                    GameState.miniVars[6] = GameState.miniVars[1];
                    GameState.miniVars[7] = GameState.miniVars[2];
                    GameState.miniVars[0] = 5;
                    GameState.endRound();
                }
            }
            if (GameState.miniVars[0] > 0)
                GameState.miniVars[0]--;
            GameState.updateFrame();
        }

        if (phase == 2) {
            if (GameState.screenState != 6 ||
                    GameState.forceRedraw) {
                // Target and decorations are drawn first, then darkness covers everything outside
                // the light.
                graphics.setColor(GameState.miniVars[0] % 2 == 0 ? 76<<16 |
                        56<<8 |
                        102 : 0xFFFFAA);
                graphics.fillRect(0, 0, 128, 128);
                for (int i = 0; i < GameState.miniVars[14]; i++) {
                    GameState.sprites[94].drawAnimated(graphics, 1 + i, GameState.miniVars[15 + i + 0], GameState.miniVars[15 + i + 10], 0, 0, 0);
                    GameState.sprites[94].advanceFrame(1 + i);
                }
                GameState.sprites[94].drawAnimated(graphics, 0, GameState.miniVars[1], GameState.miniVars[2], 0, 0, 0);
                GameState.sprites[94].advanceFrame(0);
                // after a miss the light shrinks over two seconds
                if (GameState.miniVars[12] == 1) {
                    long elapsed;
                    // Size falls linearly from slot 11: size 40 at 500 ms gives 40 × 1500 / 2000 =
                    // 30. After 2000 ms shrinking stops and the size keeps its last computed
                    // value.
                    if ((elapsed = System.currentTimeMillis() - GameState.miniTimes[0]) < 2000L)
                        GameState.miniVars[9] = (int)(GameState.miniVars[11] * (2000L - elapsed) / 2000L);
                    else
                        GameState.miniVars[12] = 0;
                }
                // Four black rectangles cover left of, above, right of and below a square of side
                // slot 9 centred on the light; each is 128 wide or tall from its start, running
                // past the screen edge.
                graphics.setColor(0);
                graphics.fillRect(0, 0, GameState.miniVars[6] - (GameState.miniVars[9] >> 1), 128);
                graphics.fillRect(0, 0, 128, GameState.miniVars[7] - (GameState.miniVars[9] >> 1));
                graphics.fillRect(GameState.miniVars[6] + (GameState.miniVars[9] >> 1), 0, 128, 128);
                graphics.fillRect(0, GameState.miniVars[7] + (GameState.miniVars[9] >> 1), 128, 128);
                // Sprite 95 frames 0 to 3 sit 30 px in from the square's four corners.
                GameState.sprites[95].drawFrame(graphics, 0, GameState.miniVars[6] + 30 - (GameState.miniVars[9] >> 1), GameState.miniVars[7] + 30 - (GameState.miniVars[9] >> 1), 0, 0, 0);
                GameState.sprites[95].drawFrame(graphics, 1, GameState.miniVars[6] + (GameState.miniVars[9] >> 1) - 30, GameState.miniVars[7] + 30 - (GameState.miniVars[9] >> 1), 0, 0, 0);
                GameState.sprites[95].drawFrame(graphics, 2, GameState.miniVars[6] + 30 - (GameState.miniVars[9] >> 1), GameState.miniVars[7] + (GameState.miniVars[9] >> 1) - 30, 0, 0, 0);
                GameState.sprites[95].drawFrame(graphics, 3, GameState.miniVars[6] + (GameState.miniVars[9] >> 1) - 30, GameState.miniVars[7] + (GameState.miniVars[9] >> 1) - 30, 0, 0, 0);
            }
            GameState.drawHud(graphics);
        }

        // A loss starts the shrinking light and records when, for phase 2.
        if (phase == 8) {
            if (GameState.miniVars[10] == 1)
                GameState.winFlag = true;
            else {
                GameState.loseFlag = true;
                GameState.miniVars[12] = 1;
                GameState.miniTimes[0] = System.currentTimeMillis();
            }
        }
        // Both arrays this scene allocated are dropped.
        if (phase == 3) {
            GameState.miniVars = null;
            GameState.miniTimes = null;
        }
    }

    /**
     * Timing game: a row of items moves right along the bottom edge and a throw must meet one as
     * it crosses x 64. Slots: 1 speed, 2 x of the leading item, 3 items per wave, 4 spacing, 5
     * good items in the wave, 6 round over, 7 bomb hit, 8 catches, 10 item to wait for, 11 shake,
     * 12 misses; five throw counters at 13 with their sprite slots at 18, and item kinds at 23 (0
     * good, 1 bomb, 2 missed).
     */
    public final static void runFallingCatchScene(int phase)
    {
        if (phase == 0) {
            GameState.miniVars = new int[38];
            int base = 3*GameState.levelIndex;
            // Three bytes per level from row 47.
            GameState.miniVars[1] = GameState.levelData[47][0 + base] & 0xFF;
            GameState.miniVars[3] = GameState.levelData[47][1 + base] & 0xFF;
            GameState.miniVars[4] = GameState.levelData[47][2 + base] & 0xFF;

            // Each wave starts with its leader 22 px left of the screen.
            GameState.miniVars[2] = -22;
            GameState.miniVars[8] = 0;
            GameState.miniVars[5] = 0;
            GameState.miniVars[12] = 0;
            // Each item is good or a bomb with equal odds; good ones use animation 2, bombs 4.
            for (int i = 0; i < GameState.miniVars[3]; i++) {
                GameState.miniVars[13 + i + 10 + 0] = ((GameState.random.nextInt() & 0x7FFFFFFF) % 2) + 0 == 0 ? 0 : 1;
                if (GameState.miniVars[13 + i + 10 + 0] == 0) {
                    GameState.sprites[96].setAnimation(i, 2, true);
                    GameState.miniVars[5]++;
                }
                else {
                    GameState.sprites[96].setAnimation(i, 4, true);
                }
            }

            // A wave with no good item gets one at a random index.
            if (GameState.miniVars[5] == 0) {
                int good = (GameState.random.nextInt() & 0x7FFFFFFF) % (GameState.miniVars[3] - 0) + 0;
                GameState.miniVars[13 + good + 10 + 0] = 0;
                GameState.sprites[96].setAnimation(good, 2, true);
                GameState.miniVars[5] = 1;
            }

            // Throw sprites use the slots after the items; every counter starts at -1
            // (unavailable), and only the first is made ready (0) just below.
            for (int i = 0; i < 5; i++) {
                GameState.miniVars[13 + i + 5] = GameState.miniVars[3] + i;
                GameState.miniVars[13 + i + 0] = -1;
            }
            GameState.miniVars[13] = 0;
            GameState.miniVars[6] = 0;
            GameState.miniVars[7] = 0;
            GameState.sprites[89].setAnimation(0, 0, true);
            GameState.sprites[89].setAnimation(1, 1, true);
            GameState.sprites[89].setAnimation(2, 2, true);
            GameState.needsReload = true;
            GameState.screenState = 0;
        }

        if (phase == 1) {
            if (GameState.screenState == 3) {
                // Once the round is decided, endRound is called on each tick in which slot 10 is
                // -1 or that item's animation has finished.
                if (GameState.miniVars[6] == 1) {
                    if (GameState.miniVars[10] == -1 ||
                            GameState.sprites[96].isAnimationDone(GameState.miniVars[10]))
                        GameState.endRound();
                }
                else {
                    // The wave moves right by the speed each tick and restarts once its last item,
                    // (count - 1) × spacing behind the leader, is over 22 px past the right edge:
                    // 4 items 30 px apart restart when slot 2 exceeds 128 + 90 + 22 = 240.
                    GameState.miniVars[2] += GameState.miniVars[1];
                    if (GameState.miniVars[2] - (GameState.miniVars[3] - 1)*GameState.miniVars[4] - 22 > 128) {
                        GameState.miniVars[2] = -22;
                        GameState.miniVars[5] = 0;
                        for (int i = 0; i < GameState.miniVars[3]; i++) {
                            GameState.miniVars[13 + i + 10 + 0] = ((GameState.random.nextInt() & 0x7FFFFFFF) % 2) + 0 == 0 ? 0 : 1;
                            if (GameState.miniVars[13 + i + 10 + 0] == 0) {
                                GameState.sprites[96].setAnimation(i, 2, true);
                                GameState.miniVars[5]++;
                            }
                            else {
                                GameState.sprites[96].setAnimation(i, 4, true);
                            }
                        }

                        if (GameState.miniVars[5] == 0) {
                            int good = (GameState.random.nextInt() & 0x7FFFFFFF) % (GameState.miniVars[3] - 0) + 0;
                            GameState.miniVars[13 + good + 10 + 0] = 0;
                            GameState.sprites[96].setAnimation(good, 2, true);
                            GameState.miniVars[5] = 1;
                        }
                    }
                }
                // A key press launches the first ready throw, setting it to 1, and input is
                // cleared so one press launches only one. Counters rise each tick: at 2 the throw
                // animation starts and the next unavailable counter becomes ready; past 2 the
                // throw turns ready again when its animation ends.
                for (int i = 0; i < 5; i++) {
                    if ((GameState.pressedKeys & ~0x3c00) != 0 &&
                            GameState.miniVars[13 + i + 0] == 0) {
                        GameState.miniVars[13 + i + 0]++;
                        GameState.pressedKeys = (GameState.heldKeys = (GameState.pointerX = (GameState.pointerY = 0)));
                    }
                    else if (GameState.miniVars[13 + i + 0] > 0) {
                        GameState.miniVars[13 + i + 0]++;
                        if (GameState.miniVars[13 + i + 0] == 2) {
                            GameState.sprites[96].setAnimation(GameState.miniVars[13 + i + 5], 1, false);
                            for (int j = 0; j < 5; j++)
                                if (GameState.miniVars[13 + j + 0] == -1) {
                                    GameState.miniVars[13 + j + 0] = 0;
                                    break;
                                }
                        }
                        else
                        if (GameState.miniVars[13 + i + 0] > 2 &&
                                GameState.sprites[96].isAnimationDone(GameState.miniVars[13 + i + 5]))
                            GameState.miniVars[13 + i + 0] = 0;
                    }
                }

                for (int i = 0; i < GameState.miniVars[3]; i++) {
                    int left = -1;
                    int right = -1;
                    // A good item still on animation 2 whose left edge, x - 16, has passed 64
                    // counts as missed; five misses end the round.
                    if (GameState.miniVars[13 + i + 10 + 0] == 0 &&
                            GameState.sprites[96].getAnimation(i) == 2) {
                        left = GameState.miniVars[2] - i*GameState.miniVars[4] - 16;
                        right = GameState.miniVars[2] - i*GameState.miniVars[4] + 17;
                        if (left > 64) {
                            GameState.miniVars[13 + i + 10 + 0] = 2;
                            GameState.miniVars[12]++;
                            if (GameState.miniVars[12] >= 5) {
                                GameState.miniVars[10] = -1;
                                GameState.miniVars[6] = 1;
                            }
                        }
                    }

                    // Throws can hit only at counters 2 and 3. A good item spanning x 64 (x - 16
                    // to x + 17) is caught; the twelfth catch flashes, plays animation 6 and ends
                    // the round. A bomb spanning 64 sets the bomb flag, plays animation 5 and
                    // starts a shake of 5.
                    for (int j = 0; j < 5; j++) {
                        if (GameState.miniVars[13 + j + 0] < 2 ||
                                GameState.miniVars[13 + j + 0] > 3)
                            continue;
                        if (GameState.miniVars[13 + i + 10 + 0] == 0) {
                            if (GameState.sprites[96].getAnimation(i) != 2 ||
                                    left >= 64 ||
                                    right <= 64)
                                continue;
                            GameState.miniVars[8]++;
                            if (GameState.miniVars[8] >= 12) {
                                GameState.miniVars[0] = 5;
                                GameState.sprites[96].setAnimation(i, 6, false);
                                GameState.miniVars[10] = i;
                                GameState.miniVars[6] = 1;
                                continue;
                            }
                            GameState.sprites[96].setAnimation(i, 3, false);
                            continue;
                        }
                        if (GameState.sprites[96].getAnimation(i) != 4)
                            continue;
                        int bombLeft = GameState.miniVars[2] - i*GameState.miniVars[4] - 16;
                        int bombRight = GameState.miniVars[2] - i*GameState.miniVars[4] + 17;
                        if (bombLeft < 64 && bombRight > 64) {
                            GameState.miniVars[7] = 1;
                            GameState.sprites[96].setAnimation(i, 5, false);
                            GameState.miniVars[10] = i;
                            GameState.miniVars[6] = 1;
                            GameState.miniVars[11] = 5;
                        }
                    }
                }
            }
            if (GameState.miniVars[0] > 0)
                GameState.miniVars[0]--;
            // screen shake: alternate sign while shrinking towards zero
            if (GameState.miniVars[11] != 0)
                GameState.miniVars[11] = GameState.miniVars[11] > 0 ? (-GameState.miniVars[11] + 1) : (-GameState.miniVars[11] - 1);
            GameState.updateFrame();
        }

        if (phase == 2) {
            if (GameState.screenState != 6 ||
                    GameState.forceRedraw) {
                graphics.setColor(GameState.miniVars[0] % 2 == 0 ? 85 : 0xFFFFAA);
                graphics.fillRect(0, 0, 128, 128);

                GameState.sprites[89].drawFrame(graphics, 0, (128/2), (128/2) + GameState.miniVars[11], 0, 0, 0);
                GameState.sprites[89].drawAnimated(graphics, 0, (128/2), (128/2) + GameState.miniVars[11], 0, 0, 0);
                GameState.sprites[89].advanceFrame(0);
                GameState.sprites[89].drawAnimated(graphics, 1, (128/2), (128/2) + GameState.miniVars[11], 0, 0, 0);
                GameState.sprites[89].advanceFrame(1);
                GameState.sprites[89].drawAnimated(graphics, 2, (128 >> 1) + GameState.miniVars[11], (128/2) + GameState.miniVars[11], 0, 0, 0);
                GameState.sprites[89].advanceFrame(2);
                // Items are drawn at x slot 2 - i × spacing along y 128.
                for (int i = 0; i < GameState.miniVars[3]; i++) {
                    GameState.sprites[96].drawAnimated(graphics, i, GameState.miniVars[2] - i*GameState.miniVars[4], 128 + GameState.miniVars[11], 0, 0, 0);
                    GameState.sprites[96].advanceFrame(i);
                }

                GameState.sprites[96].drawFrame(graphics, 18, 128/2, 82 + GameState.miniVars[11], 0, 0, 0);
                // Ready throws show frame 0 at (108,108), counter 1 frame 1 at (94,100), counter 2
                // frame 2 at (79,91); higher counters play the throw animation at (64,82).
                for (int i = 0; i < 5; i++)
                    if (GameState.miniVars[13 + i + 0] > -1 && GameState.miniVars[13 + i + 0] <= 2) {
                        GameState.sprites[96].drawFrame(graphics, 0 + GameState.miniVars[13 + i + 0], 108 - 44 * GameState.miniVars[13 + i + 0] / 3, 108 - 26 * GameState.miniVars[13 + i + 0] / 3 + GameState.miniVars[11], 0, 0, 0);
                    } else if (GameState.miniVars[13 + i + 0] > 2) {
                        GameState.sprites[96].drawAnimated(graphics, GameState.miniVars[13 + i + 5], 128/2, 82 + GameState.miniVars[11], 0, 0, 0);
                        GameState.sprites[96].advanceFrame(GameState.miniVars[13 + i + 5]);
                    }
                // Counts: catches out of 12 near the right, misses out of 5 near the left.
                GameState.sprites[6].drawFrame(graphics, 0, 87, 9, 0, 0, 0);
                GameState.sprites[5].drawText(graphics, new StringBuffer().append("").append(GameState.miniVars[8]).append("/").append(12).toString(), 100, 10, 20, 0, null);
                GameState.sprites[6].drawFrame(graphics, 4, 4*8, 9, 0, 0, 0);
                GameState.sprites[5].drawText(graphics, new StringBuffer().append("").append(GameState.miniVars[12]).append("/").append(5).toString(), 30, 10, 24, 0, null);
            }
            GameState.drawHud(graphics);
        }

        // A win needs 12 catches and no bomb.
        if (phase == 8) {
            if (GameState.miniVars[8] >= 12 &&
                    GameState.miniVars[7] == 0)
                GameState.winFlag = true;
            else
                GameState.loseFlag = true;
        }
        if (phase == 3)
            GameState.miniVars = null;
    }
}
