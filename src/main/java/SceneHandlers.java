/*
 * Seven mini-game scenes run through static methods that take a phase code, and they all keep
 * their whole game state in one flat int array, GameState.miniVars. Phase 0 allocates that array,
 * fills it from GameState.levelData and GameState.random, and sets screenState to 0. Phase 1
 * advances one frame and always ends with GameState.updateFrame. Phase 2 draws into the shared
 * Graphics and always ends with GameState.drawHud. Phase 8 turns the final state into winFlag or
 * loseFlag, and phase 3 drops the array; the target and battle scenes also accept 9 to reload
 * level parameters into an existing array. Each scene gives the same slots different meanings, so
 * phase 0 of a scene must run before its other phases, and only one scene can be live at a time;
 * input and most logic wait for screenState 3, which no method here sets.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Holds no instance state; every member is static and reads and writes GameState fields directly,
 * with any phase code not handled by a method simply falling through all its branches.
 */
final class SceneHandlers {

    /**
     * Copied once when the class initializes, so it keeps the Graphics that
     * GameState.screenGraphics held at that moment; a later reassignment of that field is not seen
     * by the draw phases here.
     */
    public static Graphics screen = GameState.screenGraphics;

    // ========== TARGET SCENE ==========
    public static final void updateTargetScene(int phase) {
        // Phase 0: Initialize target scene
        if (phase == 0) {
            // Initialize mini vars
            GameState.miniVars = new int[146];
            // Initialize stage time
            GameState.miniTimes = new long[3];

            // Variables from level data
            int baseOffset = 9 * GameState.levelIndex;
            // Each level owns nine consecutive bytes of levelData[12] starting at 9 * levelIndex,
            // so level 2 reads bytes 18 to 26; masking with 0xff turns the signed byte into
            // 0..255. Slot 2 scales every beam's launch vector in the trajectory math of phase 1.
            GameState.miniVars[2] = GameState.levelData[12][0 + baseOffset] & 0xff;
            // Copied into each fired beam's +105 slot, where it weights the squared-tick term that
            // bends the beam back down.
            GameState.miniVars[3] = GameState.levelData[12][1 + baseOffset] & 0xff;
            GameState.miniVars[16] = GameState.levelData[12][6 + baseOffset] & 0xff;
            // Scaled by ten because it is used as a per-second rate: the shooter's velocity
            // changes by this value times the frame's milliseconds over 1000, so a byte of 5 gives
            // 50 and adds 2 on a 40 ms frame.
            GameState.miniVars[15] = 10 * (GameState.levelData[12][7 + baseOffset] & 0xff);
            // Slots 7 and 8 are the minimum and the random extra, in ms, between shooter heading
            // flips; bytes 50 and 30 give flips every 500 to 800 ms.
            GameState.miniVars[7] = 10 * (GameState.levelData[12][4 + baseOffset] & 0xff);
            GameState.miniVars[8] = 10 * (GameState.levelData[12][5 + baseOffset] & 0xff);
            // Slots 10 and 11 play the same role for the firing interval counted down in slot 9.
            GameState.miniVars[10] = 10 * (GameState.levelData[12][2 + baseOffset] & 0xff);
            GameState.miniVars[11] = 10 * (GameState.levelData[12][3 + baseOffset] & 0xff);
            // Also the divisor when the catcher level in slot 21 is derived, so this byte must be
            // nonzero or that division throws ArithmeticException.
            GameState.miniVars[0] = GameState.levelData[12][8 + baseOffset] & 0xff; // hits needed

            // Initialize state
            GameState.miniVars[25] = 1;
            
            // Initial beam angle
            GameState.miniVars[1] = 70;
            
            // Initialize speed
            GameState.miniVars[20] = 80;
            // Slot 20 caps the absolute velocity of both the shooter (slot 14) and the catcher
            // (slot 18); slot 19 is the catcher's acceleration per second, so at 1600 a 50 ms
            // frame adds 80 and reaches the cap at once.
            GameState.miniVars[19] = 1600;
            
            // Reset hit counters
            GameState.miniVars[22] = 0; // hits
            GameState.miniVars[23] = 0;
            // Slot 21 is the catcher level 1..3 after the first catch; it picks the still frame 20
            // + level and the catch animation 9 + level.
            GameState.miniVars[21] = 0;
            
            // Set starting x-position
            GameState.miniVars[12] = 64 + ((GameState.random.nextInt() & 0x7fffffff) % 3 - 1);
            // Clearing the sign bit before the remainder keeps it non-negative, so the shooter x
            // in slot 12 is 63, 64 or 65; slot 14 is the shooter's signed velocity, starting at
            // rest.
            GameState.miniVars[14] = 0;
            // Slot 13 is the heading, 1 for increasing x and 0 for decreasing; it starts as a coin
            // flip and is toggled each time the flip timer in slot 6 runs out.
            GameState.miniVars[13] = ((GameState.random.nextInt() & 0x7fffffff) % 2 == 0) ? 1 : 0;
            
            // Initial y-position
            GameState.miniVars[4] = 20;
            
            // Set aim
            GameState.miniVars[5] = 128;
            // Slot 5 is the y below which a beam counts as missed, slot 17 the catcher's x centre
            // and slot 18 its velocity.
            GameState.miniVars[17] = 64;
            GameState.miniVars[18] = 0;
            
            // Record stage time
            GameState.miniTimes[2] = System.currentTimeMillis();
            
            // Clear timers
            GameState.miniVars[6] = 0;
            // Both timers start at zero, so the first gameplay frame flips the heading and fires a
            // beam straight away.
            GameState.miniVars[9] = 0;
            
            // Set animations
            GameState.sprites[55].setAnimation(1, 5, false);
            GameState.sprites[55].setAnimation(0, 0, true);
            GameState.sprites[55].setAnimation(4, 7, true);
            GameState.sprites[55].setAnimation(5, 8, true);
            GameState.sprites[47].setAnimation(6, 2, true);
            
            // Only this scene's setup raises needsReload among the scenes here.
            GameState.needsReload = true;

            // Phase 1 leaves the shooter, beams and catcher untouched until screenState becomes 3,
            // which none of these methods set.
            GameState.screenState = 0;
        }
        
        // Phase 9: Restart mini-game
        if (phase == 9) {
            // Re-reads the same nine level bytes and clears the catch count without reallocating
            // the arrays, so beam slots, positions, timers and the failure flag in slot 24 keep
            // whatever values they had.
            int baseOffset = 9 * GameState.levelIndex;
            GameState.miniVars[2] = GameState.levelData[12][0 + baseOffset] & 0xff;
            GameState.miniVars[3] = GameState.levelData[12][1 + baseOffset] & 0xff;
            GameState.miniVars[16] = GameState.levelData[12][6 + baseOffset] & 0xff;
            GameState.miniVars[15] = 10 * (GameState.levelData[12][7 + baseOffset] & 0xff);
            GameState.miniVars[7] = 10 * (GameState.levelData[12][4 + baseOffset] & 0xff);
            GameState.miniVars[8] = 10 * (GameState.levelData[12][5 + baseOffset] & 0xff);
            GameState.miniVars[10] = 10 * (GameState.levelData[12][2 + baseOffset] & 0xff);
            GameState.miniVars[11] = 10 * (GameState.levelData[12][3 + baseOffset] & 0xff);
            GameState.miniVars[0] = GameState.levelData[12][8 + baseOffset] & 0xff;
            
            GameState.miniVars[22] = 0; // hits
            GameState.miniVars[23] = 0;
        }
        
        // Phase 1: Update mini-game state
        if (phase == 1) {
            // Record timer
            GameState.miniTimes[0] = System.currentTimeMillis();
            // Frame delta in ms is the gap since the timestamp in miniTimes[2], which then moves
            // to now: previous 1000 and now 1040 give 40. Because this runs on every phase-1 call,
            // time spent outside screenState 3 is not carried into the next gameplay frame;
            // miniTimes must exist, so phase 0 has to have run.
            GameState.miniTimes[1] = GameState.miniTimes[0] - GameState.miniTimes[2];
            GameState.miniTimes[2] = GameState.miniTimes[0];
            
            // Screen state: Game
            if (GameState.screenState == 3) {
                // Update timers
                GameState.miniVars[6] -= GameState.miniTimes[1];
                // The compound subtraction narrows the long delta back to int; once the timer is
                // at or below zero the heading flips and the timer is reloaded.
                if (GameState.miniVars[6] <= 0) {
                    // Toggle heading
                    GameState.miniVars[13] = (GameState.miniVars[13] == 0) ? 1 : 0;
                    // Reload is slot 7 plus a random 0..slot 8 inclusive; the + 1 keeps an extra
                    // of 0 legal, since any value % 1 is 0.
                    GameState.miniVars[6] = GameState.miniVars[7] + (((GameState.random.nextInt() & 0x7fffffff) % (GameState.miniVars[8] - 0 + 1)) + 0);
                    
                    // Update animation
                    if (GameState.miniVars[13] == 1) {
                        GameState.sprites[55].setAnimation(0, 0, true);
                    } else {
                        GameState.sprites[55].setAnimation(0, 1, true);
                    }
                }
                
                // Move along track
                if (GameState.miniVars[13] == 1) {
                    // Velocity moves toward the heading by acceleration times delta over 1000 and
                    // is clamped to plus or minus slot 20. Integer division truncates, so 20 per
                    // second on 40 ms frames gives a step of 0.
                    GameState.miniVars[14] += (GameState.miniVars[15] * GameState.miniTimes[1]) / 1000;
                    GameState.miniVars[14] = (GameState.miniVars[14] < GameState.miniVars[20]) ? GameState.miniVars[14] : GameState.miniVars[20];
                } else {
                    GameState.miniVars[14] -= (GameState.miniVars[15] * GameState.miniTimes[1]) / 1000;
                    GameState.miniVars[14] = (GameState.miniVars[14] > -1 * GameState.miniVars[20]) ? GameState.miniVars[14] : (-1 * GameState.miniVars[20]);
                }
                // Position integrates velocity the same way, so velocity 80 over 40 ms adds 3 (3.2
                // truncated), and the result is then held within 33..74.
                GameState.miniVars[12] += (GameState.miniVars[14] * GameState.miniTimes[1]) / 1000;
                if (GameState.miniVars[12] > 74) {
                    GameState.miniVars[12] = 74;
                }
                if (GameState.miniVars[12] < 33) {
                    GameState.miniVars[12] = 33;
                }
                
                // Fire projectiles
                GameState.miniVars[9] -= GameState.miniTimes[1];
                if (GameState.miniVars[9] <= 0) {
                    // The fire timer is reloaded from slots 10 and 11 even when all 15 beams are
                    // busy, in which case nothing fires on this expiry.
                    GameState.miniVars[9] = GameState.miniVars[10] + (((GameState.random.nextInt() & 0x7fffffff) % (GameState.miniVars[11] - 0 + 1)) + 0);
                    
                    // Find inactive beam
                    for (int s = 0; s < 15; s++) {
                        // Beam state lives in eight blocks of 15 from slot 26: +0 origin x, +15 x,
                        // +30 y, +45 angle, +60 tick, +75 direction, +90 active flag, +105 drop
                        // weight. The last block ends at 26 + 105 + 14 = 145, the final slot of
                        // the 146-slot array. The lowest inactive beam is taken.
                        if (GameState.miniVars[26 + s + 90] == 0) {
                            // Play animation
                            GameState.sprites[55].setAnimation(0, 2, false);

                            // Activate beam
                            GameState.miniVars[26 + s + 90] = 1; // active
                            // Launch x sits 6 right of the shooter x; the same value is stored as
                            // the fixed origin in the +0 block so later positions are computed
                            // from it.
                            GameState.miniVars[26 + s + 15] = GameState.miniVars[12] + 10 - 4; // x
                            GameState.miniVars[26 + s + 30] = GameState.miniVars[4]; // y
                            GameState.miniVars[26 + s + 105] = GameState.miniVars[3]; // speed
                            GameState.miniVars[26 + s + 0] = GameState.miniVars[26 + s + 15]; // initial x
                            // Every beam takes the angle 70 set in phase 0 and direction 1, and
                            // the break after setup fires at most one beam per timer expiry.
                            GameState.miniVars[26 + s + 45] = GameState.miniVars[1]; // angle
                            GameState.miniVars[26 + s + 75] = 1; // direction
                            GameState.miniVars[26 + s + 60] = 0; // counter
                            break;
                        }
                    }
                }
                
                // Update projectiles
                for (int s = 0; s < 15; s++) {
                    // Each active beam's position is recomputed from its origin and tick count,
                    // not stepped from the last frame, so beams advance once per phase-1 call
                    // whatever the frame delta.
                    if (GameState.miniVars[26 + s + 90] == 1) { // Beam is active
                        // Calculate beam position using trigonometry
                        int xAngle = (((GameState.cos(GameState.miniVars[26 + s + 45]) * 10000) * GameState.miniVars[2]) >> 12);
                        int yAngle = (((GameState.cos(90 - GameState.miniVars[26 + s + 45]) * 10000) * GameState.miniVars[2]) >> 12);
                        
                        // Move projectile across screen
                        GameState.miniVars[26 + s + 15] = GameState.miniVars[26 + s + 0] + GameState.miniVars[26 + s + 75] * (((xAngle * GameState.miniVars[26 + s + 60]) / 3) / 10000);
                        // Above, x = origin + direction * (horizontal * t / 3) / 10000. Here y
                        // starts at the launch height in slot 4, rises by the vertical term and
                        // falls back by weight * t * t / 9, dividing by 3 twice; with weight 1 at
                        // t 9 the fall term is 81 / 3 / 3 = 9. The squared term eventually
                        // outgrows the linear one, so any beam with a positive weight comes back
                        // down.
                        GameState.miniVars[26 + s + 30] = GameState.miniVars[4] - (((yAngle * GameState.miniVars[26 + s + 60]) / 3) / 10000 - ((GameState.miniVars[26 + s + 105] * GameState.miniVars[26 + s + 60] * GameState.miniVars[26 + s + 60]) / 3) / 3);
                        // The tick is bumped after use, so on its first update a beam sits exactly
                        // at its launch point.
                        GameState.miniVars[26 + s + 60]++;
                        
                        // Check position
                        if (GameState.miniVars[26 + s + 15] > 110) {
                            // Horizontal travel is held at 110 while the beam keeps falling.
                            GameState.miniVars[26 + s + 15] = 110;
                        }
                        
                        // Check for miss
                        if (GameState.miniVars[26 + s + 90] == 1 && GameState.miniVars[26 + s + 30] > GameState.miniVars[5]) {
                            // Dropping past slot 5 (128) loses the stage: the beam goes idle, slot
                            // 24 is set, and the break stops updating the remaining beams for this
                            // frame.
                            GameState.miniVars[26 + s + 90] = 0;
                            GameState.miniVars[24] = 1; // stage failed
                            GameState.sprites[55].setAnimation(2, 14, true);
                            break;
                        }
                        else { // Check for catch
                            // A catch needs y in 89..113 and the beam x within 20 of the catcher
                            // centre, because beam x ± 6 must overlap catcher x ± 15; with the
                            // catcher at 64, beam x 44..84 counts.
                            if (GameState.miniVars[26 + s + 30] > 88 && GameState.miniVars[26 + s + 30] <= 113 &&
                                GameState.miniVars[26 + s + 15] + 6 > GameState.miniVars[17] - 15 && GameState.miniVars[26 + s + 15] - 6 < GameState.miniVars[17] + 15) {
                                // Increment hits
                                GameState.miniVars[22]++;
                                // Level is hits * 3 / needed + 1, capped at 3 and kept once it
                                // reaches 3; with 10 needed, hit 4 gives 2 and hit 7 gives 3. The
                                // catch animation set just after is 9 + level, so 10..12.
                                GameState.miniVars[21] = (GameState.miniVars[21] == 3) ? GameState.miniVars[21] : (((GameState.miniVars[22] * 3) / GameState.miniVars[0]) + 1);
                                if (GameState.miniVars[21] > 3) {
                                    GameState.miniVars[21] = 3;
                                }
                                GameState.miniVars[26 + s + 90] = 0;
                                // Play animation
                                GameState.sprites[55].setAnimation(1, 9 + GameState.miniVars[21], false);
                                GameState.sprites[54].setAnimation(3, 4, true);
                                
                                // Check for stage completion
                                if (GameState.miniVars[22] >= GameState.miniVars[0]) {
                                    // On the final catch the round ends, but the loop still
                                    // finishes the remaining beams this frame.
                                    GameState.sprites[47].setAnimation(6, 3, true);
                                    GameState.sprites[54].setAnimation(2, 3, true);
                                    GameState.endRound();
                                }
                            }
                        }
                    }
                }
                
                // Get input
                if ((GameState.heldKeys & 0x8010) != 0) {
                    GameState.miniVars[18] += (-1 * GameState.miniVars[19] * GameState.miniTimes[1]) / 1000;
                    GameState.miniVars[18] = (GameState.miniVars[18] > -1 * GameState.miniVars[20]) ? GameState.miniVars[18] : (-1 * GameState.miniVars[20]);
                }
                else if ((GameState.heldKeys & 0x10040) != 0) {
                    GameState.miniVars[18] += (GameState.miniVars[19] * GameState.miniTimes[1]) / 1000;
                    GameState.miniVars[18] = (GameState.miniVars[18] < GameState.miniVars[20]) ? GameState.miniVars[18] : GameState.miniVars[20];
                }
                else {
                    // With neither group held the velocity halves each frame, and truncation takes
                    // ±1 to 0: 80, 40, 20, 10, 5, 2, 1, 0.
                    GameState.miniVars[18] = ((GameState.miniVars[18] * 50) / 100);
                }
                
                // Update catcher position
                GameState.miniVars[17] += (GameState.miniVars[18] * GameState.miniTimes[1]) / 1000;
                // The catcher centre is held within 10..118 after integrating velocity the same
                // way as the shooter.
                if (GameState.miniVars[17] < 10) {
                    GameState.miniVars[17] = 10;
                }
                else {
                    if (GameState.miniVars[17] > 118) {
                        GameState.miniVars[17] = 118;
                    }
                }
                
                // Check for game over
                if (GameState.miniVars[24] == 1) {
                    // A miss only takes effect here, after input and catcher movement have run for
                    // the frame.
                    GameState.scoreChanged = true;
                    GameState.endRound();
                }
            }
            // Called on every phase-1 call, whatever the screen state.
            GameState.updateFrame();
        }
        
        // Phase 2: Draw screen
        if (phase == 2) {
            // The scene body is skipped only while screenState is 6 and forceRedraw is false; the
            // HUD at the end is drawn either way.
            if (GameState.screenState != 6 || GameState.forceRedraw) {
                // Clear screen
                screen.setColor(14988980);
                // Clears the full 128 x 128 area first; the later draws run back to front, so each
                // one can cover the ones before it.
                screen.fillRect(0, 0, 128, 128);
                
                // Draw background
                GameState.sprites[57].drawFrame(screen, 24, 64, 128, 0, 0, 0);
                GameState.sprites[57].drawFrame(screen, 25, 64, 69, 0, 0, 0);
                
                GameState.sprites[55].drawFrame(screen, 15, 0, 128, 0, 0, 0);
                GameState.sprites[55].drawFrame(screen, 15, 104, 128, 0, 0, 0);
                
                // Each drawAnimated here is paired with advanceFrame on the same slot, so an
                // animation steps once per drawn frame and does not step while the body is
                // skipped.
                GameState.sprites[47].drawAnimated(screen, 6, 64, 128, 0, 0, 0);
                GameState.sprites[47].advanceFrame(6);
                
                // Draw shooter
                if (GameState.screenState == 3 && !GameState.sprites[55].isAnimationDone(0)) {
                    // The shooter animates only during play and while its animation is unfinished;
                    // otherwise a still frame is drawn at the shooter x and y 69.
                    GameState.sprites[55].drawAnimated(screen, 0, GameState.miniVars[12], 69, 0, 0, 0);
                    GameState.sprites[55].advanceFrame(0);
                }
                else {
                    GameState.sprites[55].drawFrame(screen, 0, GameState.miniVars[12], 69, 0, 0, 0);
                }
                
                // Drawn after the shooter so this layer covers it.
                GameState.sprites[57].drawFrame(screen, 22, 64, 69, 0, 0, 0);
                
                // Draw moving projectiles
                for (int s = 0; s < 15; s++) {
                    if (GameState.miniVars[26 + s + 90] == 1) {
                        // Beam sprite is shifted 6 left, the same half-width the catch test uses.
                        GameState.sprites[55].drawFrame(screen, 6, GameState.miniVars[26 + s + 15] - 6, GameState.miniVars[26 + s + 30], 0, 0, 0);
                    }
                }
                
                // Draw catcher
                if (GameState.sprites[55].isAnimationDone(1)) {
                    // Once the catcher animation has finished, animation 3 (set by phase 8 on a
                    // loss) is drawn without advancing, while any other finished animation gives
                    // way to the still frame 20 + level. While an animation is running it advances
                    // and, unless it is 3, gets the sprite 54 overlay.
                    if (GameState.sprites[55].getAnimation(1) == 3) {
                        GameState.sprites[55].drawAnimated(screen, 1, GameState.miniVars[17] - 14, 105, 0, 0, 0);
                    }
                    else {
                        GameState.sprites[55].drawFrame(screen, 20 + GameState.miniVars[21], GameState.miniVars[17] - 14, 105, 0, 0, 0);
                    }
                }
                else {
                    GameState.sprites[55].drawAnimated(screen, 1, GameState.miniVars[17] - 14, 105, 0, 0, 0);
                    GameState.sprites[55].advanceFrame(1);
                    if (GameState.sprites[55].getAnimation(1) != 3) {
                        GameState.sprites[54].drawAnimated(screen, 3, GameState.miniVars[17] - 14, 105, 0, 0, 0);
                        GameState.sprites[54].advanceFrame(3);
                    }
                }
                
                // Draw hit counter
                if (GameState.hardMode != 1) {
                    // Text is catches over needed, such as 3/10; hidden when hardMode is 1.
                    GameState.sprites[5].drawText(screen, "" + GameState.miniVars[22] + "/" + GameState.miniVars[0], 125, 2, 24, 0, null);
                }
                
                // Draw result
                if (GameState.miniVars[22] >= GameState.miniVars[0]) {
                    // Reaching the catch target plays the win overlays at the shooter and both
                    // bottom corners; otherwise only a set failure flag draws animation 2 at the
                    // shooter.
                    GameState.sprites[54].drawAnimated(screen, 2, GameState.miniVars[12], 69, 0, 0, 0);
                    GameState.sprites[54].advanceFrame(2);
                    GameState.sprites[55].drawAnimated(screen, 4, 0, 128, 0, 0, 0);
                    GameState.sprites[55].advanceFrame(4);
                    GameState.sprites[55].drawAnimated(screen, 5, 128, 128, 0, 0, 0);
                    GameState.sprites[55].advanceFrame(5);
                }
                else {
                    if (GameState.miniVars[24] == 1) { // stage failed
                        GameState.sprites[55].drawAnimated(screen, 2, GameState.miniVars[12], 69, 0, 0, 0);
                        GameState.sprites[55].advanceFrame(2);
                    }
                }
            }
            
            GameState.drawHud(screen);
        }
        
        // Phase 8: Check for win/lose
        if (phase == 8) {
            // A win needs no miss and hardMode other than 1, so in hardMode this scene always
            // reports a loss at phase 8.
            if (GameState.miniVars[24] == 0 && GameState.hardMode != 1) {
                GameState.sprites[55].setAnimation(1, 13, true);
                GameState.winFlag = true;
            }
            else {
                // Animation 3 set here is the one the catcher draw holds on once it finishes.
                GameState.sprites[55].setAnimation(1, 3, false);
                GameState.loseFlag = true;
            }
        }
        
        // Phase 3: Shutdown target scene
        if (phase == 3) {
            // Release references
            GameState.miniVars = null;
            // After this any phase other than 0 dereferences null arrays, so phase 0 must run
            // again first.
            GameState.miniTimes = null;
        }
    }
    
    // ========== HUNT SCENE ==========
    public static final void updateHuntScene(int phase) {
        // Phase 0: Initialize hunt scene
        if (phase == 0) {
            // Initialize mini vars
            GameState.miniVars = new int[10];
            
            // Variables from level data
            GameState.miniVars[2] = GameState.levelData[13][1 + 2 * GameState.levelIndex] & 0xff; // speed
            
            // The range term is % 1, always 0, so slot 6 is always 55; it is the fixed row for the
            // strip, the animated part and the overlay layer. Slot 1, the moving sprite's y,
            // starts at 55 - 49 = 6. Its per-frame speed in slot 2 comes from the second of two
            // bytes per level in levelData[13].
            GameState.miniVars[6] = (GameState.random.nextInt() & 0x7fffffff) % (1 - 1 + 1) + 55 + 0;
            GameState.miniVars[1] = GameState.miniVars[6] - 49;
            
            // Initialize state
            GameState.miniVars[0] = 0;
            // Slot 0 is the outcome (0 playing, 1 won, 2 lost) and slot 4 the press state (0 none,
            // 1 pressed too early, 2 committed).
            GameState.miniVars[4] = 0;
            GameState.miniVars[5] = GameState.miniVars[1];
            
            // Set animations
            GameState.sprites[55].setAnimation(0, 5, false);
            GameState.sprites[55].setAnimation(1, 2, false);
            GameState.sprites[55].setAnimation(2, 7, true);
            GameState.sprites[55].setAnimation(3, 8, true);
            GameState.sprites[47].setAnimation(5, 2, true);
            
            // Slot 7 is a shake countdown added to the y of the moving sprite and the player
            // sprite while it runs.
            GameState.miniVars[7] = 0;

            GameState.screenState = 0;
        }
        
        // Phase 1: Update mini-game state
        if (phase == 1) {
            // Screen state: Game
            if (GameState.screenState == 3) {
                if (GameState.miniVars[0] == 0) {
                    if (GameState.miniVars[4] == 0) {
                        // Only the first press matters: any key outside the 0x3c00 bits clears all
                        // input and settles the press state, and later presses never reach this
                        // branch.
                        if ((GameState.pressedKeys & ~0x3c00) != 0) {
                            // Clear input
                            GameState.pointerX = 0;
                            GameState.pointerY = 0;
                            GameState.pressedKeys = 0;
                            GameState.heldKeys = 0;
                            
                            // The press is judged by projecting four more frames of motion: if the
                            // sprite's lower edge (y + 16) would then pass 103 it commits, else it
                            // is too early. At speed 5 and y 70, 70 + 16 + 20 = 106 commits; at y
                            // 60 the sum is 96, and the too-early state offers no second chance,
                            // leaving the sprite to run off and lose.
                            if (GameState.miniVars[1] + 3 + 13 + GameState.miniVars[2] * 4 > 103) {
                                GameState.miniVars[4] = 2;
                                GameState.sprites[55].setAnimation(0, 4, false);
                            }
                            else {
                                GameState.miniVars[4] = 1;
                                GameState.sprites[55].setAnimation(0, 15, false);
                            }
                        }
                    }
                    else {
                        if (GameState.miniVars[4] == 2) {
                            // From the fourth frame of the press animation on, the window y + 3 <
                            // 105 and y + 16 > 103, i.e. y 88..101, is rechecked every frame;
                            // missing it lets the sprite keep moving toward a loss.
                            if (GameState.sprites[55].getFrame(0) >= 4) {
                                // Checking for success
                                if (GameState.miniVars[1] + 3 < 105 && GameState.miniVars[1] + 3 + 13 > 103) {
                                    // Player has won
                                    GameState.miniVars[0] = 1;
                                    // A win sets three frames of shake and ends the round; the
                                    // advance step below is then skipped because slot 0 is no
                                    // longer 0.
                                    GameState.miniVars[7] = 3;
                                    GameState.sprites[47].setAnimation(5, 3, true);
                                    GameState.sprites[54].setAnimation(4, 3, true);
                                    GameState.sprites[54].setAnimation(6, 4, true);
                                    GameState.endRound();
                                }
                            }
                        }
                    }
                    
                    // Advance target
                    if (GameState.miniVars[0] == 0) {
                        // Motion is per call, not per ms: y grows by the speed each frame, and
                        // past 128 the round is lost. From 6 at speed 4 that takes 31 frames.
                        GameState.miniVars[1] += GameState.miniVars[2];
                        if (GameState.miniVars[1] > 128) {
                            GameState.miniVars[0] = 2;
                            GameState.sprites[55].setAnimation(4, 14, true);
                            GameState.sprites[55].setAnimation(0, 3, false);
                            GameState.endRound();
                        }
                    }
                }
            }
            
            // Shake countdown
            if (GameState.miniVars[7] > 0) {
                // Counts down in every screen state, so the shake ends even after play stops.
                GameState.miniVars[7]--;
            }
            
            GameState.updateFrame();
        }
        
        // Phase 2: Draw screen
        if (phase == 2) {
            if (GameState.screenState != 6 || GameState.forceRedraw) {
                // Clear screen
                screen.setColor(14988980);
                screen.fillRect(0, 0, 128, 128);
                
                // Draw background
                GameState.sprites[57].drawFrame(screen, 24, 64, 128, 0, 0, 0);
                GameState.sprites[57].drawFrame(screen, 25, 64, GameState.miniVars[6], 0, 0, 0);
                
                GameState.sprites[55].drawFrame(screen, 15, 0, 128, 0, 0, 0);
                GameState.sprites[55].drawFrame(screen, 15, 104, 128, 0, 0, 0);
                
                GameState.sprites[47].drawAnimated(screen, 5, 64, 128, 0, 0, 0);
                GameState.sprites[47].advanceFrame(5);
                
                // Draw dynamic parts
                GameState.sprites[55].drawAnimated(screen, 1, 84, GameState.miniVars[6], 0, 0, 0);
                GameState.sprites[55].advanceFrame(1);
                GameState.sprites[57].drawFrame(screen, 22, 64, GameState.miniVars[6], 0, 0, 0);
                
                // The moving sprite at x 83 and the player sprite both add the shake offset to
                // their y.
                GameState.sprites[55].drawFrame(screen, 11, 83, GameState.miniVars[1] + GameState.miniVars[7], 0, 0, 0);
                GameState.sprites[55].drawAnimated(screen, 0, 70, 105 + GameState.miniVars[7], 0, 0, 0);
                GameState.sprites[55].advanceFrame(0);
                
                // Win and loss overlays follow the outcome slot; the loss overlay sits 9 below the
                // fixed row.
                if (GameState.miniVars[0] == 1) { // Player has won
                    GameState.sprites[54].drawAnimated(screen, 4, 84, GameState.miniVars[6] + 12, 0, 0, 0);
                    GameState.sprites[54].advanceFrame(4);
                    GameState.sprites[54].drawAnimated(screen, 6, 70, 105 + GameState.miniVars[7], 0, 0, 0);
                    GameState.sprites[54].advanceFrame(6);
                    
                    GameState.sprites[55].drawAnimated(screen, 2, 0, 128, 0, 0, 0);
                    GameState.sprites[55].advanceFrame(2);
                    GameState.sprites[55].drawAnimated(screen, 3, 128, 128, 0, 0, 0);
                    GameState.sprites[55].advanceFrame(3);
                }
                else {
                    if (GameState.miniVars[0] == 2) { // Player has lost
                        GameState.sprites[55].drawAnimated(screen, 4, 84, GameState.miniVars[6] + 9, 0, 0, 0);
                        GameState.sprites[55].advanceFrame(4);
                    }
                }
            }
            
            GameState.drawHud(screen);
        }
        
        // Phase 8: Check for win/lose
        if (phase == 8) {
            // Only outcome 1 counts as a win; both 0 and 2 report a loss.
            if (GameState.miniVars[0] == 1) { // Player has won
                GameState.winFlag = true;
            }
            else { // Player has lost
                GameState.loseFlag = true;
            }
        }
        
        // Phase 3: Shutdown hunt scene
        if (phase == 3) {
            // Release references
            GameState.miniVars = null;
        }
    }
    
    // ========== BATTLE SCENE ==========
    public static final void updateBattleScene(int phase) {
        // Phase 0: Initialize battle scene
        if (phase == 0) {
            // Initialize mini vars
            GameState.miniVars = new int[32];
            
            // Variables from level data
            GameState.miniVars[3] = GameState.levelData[14][0 + 8 * GameState.levelIndex] & 0xff; // gravity
            // Eight bytes per level in levelData[14]. Slots 4..5 and 6..7 are two inclusive ranges
            // for a projectile's strike tick, and each needs its upper bound at least its lower
            // bound or the modulo below fails; slots 8 and 9 are percentage weights, with the
            // remainder of 100 spawning a pair.
            GameState.miniVars[4] = GameState.levelData[14][1 + 8 * GameState.levelIndex] & 0xff;
            GameState.miniVars[5] = GameState.levelData[14][2 + 8 * GameState.levelIndex] & 0xff;
            GameState.miniVars[6] = GameState.levelData[14][3 + 8 * GameState.levelIndex] & 0xff;
            GameState.miniVars[7] = GameState.levelData[14][4 + 8 * GameState.levelIndex] & 0xff;
            GameState.miniVars[8] = GameState.levelData[14][5 + 8 * GameState.levelIndex] & 0xff; // chance of type A
            GameState.miniVars[9] = GameState.levelData[14][6 + 8 * GameState.levelIndex] & 0xff; // chance of type B
            GameState.miniVars[10] = GameState.levelData[14][7 + 8 * GameState.levelIndex] & 0xff; // total enemies
            
            // hardMode replaces the enemy limit with 1000.
            if (GameState.hardMode == 1) {
                GameState.miniVars[10] = 1000;
            }
            
            // Adjust gravity
            GameState.miniVars[3] = GameState.miniVars[3] * 10000;
            
            // Set up first enemy
            GameState.miniVars[13] = (GameState.random.nextInt() & 0x7fffffff) % 100 + 0;
            // A roll of 0..99 picks the spawn: below slot 8 a single type-0 projectile, below slot
            // 8 + slot 9 a single type-1, otherwise two. With weights 50 and 30, rolls 0..49,
            // 50..79 and 80..99. Slot 13 then holds the projectile count, 1 or 2.
            if (GameState.miniVars[13] < GameState.miniVars[8]) {
                // Type A
                GameState.miniVars[13] = 1;
                // Per projectile n (0 or 1): 14+n strike tick T, 16+n tick, 18+n x, 20+n y, 22+n x
                // velocity, 24+n initial y velocity, 26+n type, 28+n state (0 idle, 1 flying, 2
                // landed), 30+n look variant.
                GameState.miniVars[26] = 0;
                // Up to level 2 a single type-0 takes T only from the first range; from level 3 a
                // coin flip picks either range. A single projectile writes the same T into slots
                // 14 and 15 and leaves slot 29 at 0, so the second stays idle.
                if (GameState.levelIndex < 3) {
                    GameState.miniVars[14] = GameState.miniVars[15] = (GameState.random.nextInt() & 0x7fffffff) % ((GameState.miniVars[5] + 1) - GameState.miniVars[4]) + GameState.miniVars[4];
                }
                else {
                    GameState.miniVars[14] = GameState.miniVars[15] = ((0 + (GameState.random.nextInt() & 0x7fffffff) % (1 - 0 + 1)) == 0) ?
                        ((GameState.random.nextInt() & 0x7fffffff) % ((GameState.miniVars[5] + 1) - GameState.miniVars[4]) + GameState.miniVars[4]) :
                        ((GameState.random.nextInt() & 0x7fffffff) % ((GameState.miniVars[7] + 1) - GameState.miniVars[6]) + GameState.miniVars[6]);
                }
                GameState.miniVars[28] = 1;
                GameState.miniVars[29] = 0;
            }
            else {
                if (GameState.miniVars[13] < GameState.miniVars[8] + GameState.miniVars[9]) {
                    // Type B
                    GameState.miniVars[13] = 1;
                    GameState.miniVars[26] = 1;
                    GameState.miniVars[14] = GameState.miniVars[15] = ((0 + (GameState.random.nextInt() & 0x7fffffff) % (1 - 0 + 1)) == 0) ?
                        ((GameState.random.nextInt() & 0x7fffffff) % ((GameState.miniVars[5] + 1) - GameState.miniVars[4]) + GameState.miniVars[4]) :
                        ((GameState.random.nextInt() & 0x7fffffff) % ((GameState.miniVars[7] + 1) - GameState.miniVars[6]) + GameState.miniVars[6]);
                    GameState.miniVars[28] = 1;
                    GameState.miniVars[29] = 0;
                }
                else {
                    // Two projectiles
                    GameState.miniVars[13] = 2;
                    // In a pair each type is drawn with the same weights, 0 with chance slot 8 /
                    // (slot 8 + slot 9), so the two weights must not sum to 0; the first T comes
                    // from the first range and the second from the second.
                    GameState.miniVars[26] = (0 + (GameState.random.nextInt() & 0x7fffffff) % (GameState.miniVars[8] + GameState.miniVars[9] - 0)) < GameState.miniVars[8] ? 0 : 1;
                    GameState.miniVars[27] = (0 + (GameState.random.nextInt() & 0x7fffffff) % (GameState.miniVars[8] + GameState.miniVars[9] - 0)) < GameState.miniVars[8] ? 0 : 1;
                    GameState.miniVars[14] = (GameState.random.nextInt() & 0x7fffffff) % ((GameState.miniVars[5] + 1) - GameState.miniVars[4]) + GameState.miniVars[4];
                    GameState.miniVars[15] = (GameState.random.nextInt() & 0x7fffffff) % ((GameState.miniVars[7] + 1) - GameState.miniVars[6]) + GameState.miniVars[6];
                    GameState.miniVars[28] = 1;
                    GameState.miniVars[29] = 1;
                }
            }
            
            // Reset all projectiles
            for (int i = 0; i < 2; i++) {
                // Both slots are reset even for a single projectile; x starts at 256, off screen,
                // until the first flight step recomputes it.
                GameState.miniVars[14 + i + 4] = 256;
                GameState.miniVars[14 + i + 6] = 75;
                // x velocity is chosen so x = 128 + vx * t / 10000 reaches 128 - 95 = 33 at tick
                // T; with T 20, vx is -47500. T must be nonzero for this division.
                GameState.miniVars[14 + i + 8] = -(950000 / GameState.miniVars[14 + i + 0]);
                // Gravity in slot 3 is already scaled by 10000. Initial y velocity is -gravity * T
                // / 2, which brings the arc back to y 75 exactly at tick T, since vy * T + gravity
                // * T * T / 2 is then 0.
                GameState.miniVars[14 + i + 10] = -(GameState.miniVars[3] * GameState.miniVars[14 + i + 0]) / 2;
                // Variant 0..2 selects the projectile's look and the player's animation when it is
                // struck or lands on the player.
                GameState.miniVars[14 + i + 16] = (0 + (GameState.random.nextInt() & 0x7fffffff) % (2 - 0 + 1));
            }
            
            // Initialize state
            GameState.miniVars[1] = 0;
            // The array is freshly zeroed, so this first enemy makes the count 1.
            GameState.miniVars[11]++; // Enemy count
            
            // Set animations
            GameState.sprites[56].setAnimation(0, 13, true);
            GameState.sprites[57].setAnimation(1, 0, false);
            // By Java precedence this reads type == 1 ? 3 : (0 + variant), so type 1 always uses
            // animation 3 and type 0 uses its variant 0..2.
            GameState.sprites[56].setAnimation(2, GameState.miniVars[26] == 1 ? 3 : 0 + GameState.miniVars[30], true);
            GameState.sprites[56].setAnimation(3, GameState.miniVars[27] == 1 ? 3 : 0 + GameState.miniVars[31], true);
            GameState.sprites[44].resetAnimation(0);
            
            GameState.screenState = 0;
        }
        
        // Phase 9: Restart mini-game
        if (phase == 9) {
            // Restart reloads the ranges and weights, forces the enemy limit to 1000 as in
            // hardMode and sets the count to 1, without touching the projectiles already in
            // flight.
            GameState.miniVars[3] = GameState.levelData[14][0 + 8 * GameState.levelIndex] & 0xff;
            GameState.miniVars[4] = GameState.levelData[14][1 + 8 * GameState.levelIndex] & 0xff;
            GameState.miniVars[5] = GameState.levelData[14][2 + 8 * GameState.levelIndex] & 0xff;
            GameState.miniVars[6] = GameState.levelData[14][3 + 8 * GameState.levelIndex] & 0xff;
            GameState.miniVars[7] = GameState.levelData[14][4 + 8 * GameState.levelIndex] & 0xff;
            GameState.miniVars[8] = GameState.levelData[14][5 + 8 * GameState.levelIndex] & 0xff;
            GameState.miniVars[9] = GameState.levelData[14][6 + 8 * GameState.levelIndex] & 0xff;
            GameState.miniVars[10] = 1000;
            
            // Adjust gravity
            GameState.miniVars[3] = GameState.miniVars[3] * 10000;
            
            GameState.miniVars[11] = 1; // Enemy count
        }
        
        // Phase 1: Update mini-game state
        if (phase == 1) {
            // Screen state: Game
            if (GameState.screenState == 3) {
                // On the first gameplay frame the backdrop animation moves from the initial 0 to 1
                // + the current type.
                if (GameState.sprites[57].getAnimation(1) == 0) {
                    GameState.sprites[57].setAnimation(1, 1 + GameState.miniVars[26], false);
                }
                
                for (int n = 0; n < GameState.miniVars[13]; n++) { // Number of projectiles
                    // Moving projectile
                    if (GameState.miniVars[14 + n + 14] == 1) {
                        // Update projectile position
                        GameState.miniVars[14 + n + 2]++;
                        // Flying projectiles advance one tick per call, get their position
                        // recomputed from the tick, and skip the landing checks this frame. With
                        // raw gravity 1 (10000) and T 10, vy is -50000: at t 5, y = 75 + (-250000
                        // + 125000) / 10000 = 63; at t 10 it is back at 75; at t 14 it is 103 and
                        // at t 15 it is 112, which the ground check then pins to 104.
                        GameState.miniVars[14 + n + 4] = 128 + (((GameState.miniVars[14 + n + 8] * GameState.miniVars[14 + n + 2]) / 10000));
                        GameState.miniVars[14 + n + 6] = 75 + ((GameState.miniVars[14 + n + 10] * GameState.miniVars[14 + n + 2] + GameState.miniVars[3] * GameState.miniVars[14 + n + 2] * GameState.miniVars[14 + n + 2] / 2) / 10000);
                        continue;
                    }
                    // Only landed projectiles go on to the checks below.
                    if (GameState.miniVars[14 + n + 14] != 2) {
                        continue;
                    }
                    
                    // Projectile has landed
                    if (GameState.miniVars[14 + n + 12] == 0 && GameState.miniVars[12] == 0) {
                        // Player is hit
                        GameState.miniVars[12] = 1;
                        // A landed type-0 projectile hits a player not yet hit, so type 0 has to
                        // be struck before it lands; this ends the round and the break leaves the
                        // other projectile unchecked.
                        GameState.scoreChanged = true;
                        GameState.miniVars[1] = 4;
                        GameState.sprites[56].setAnimation(0, 12, true);
                        GameState.sprites[56].setAnimation(2 + n, 4 + GameState.miniVars[14 + n + 16], false);
                        GameState.endRound();
                        break;
                    }
                    
                    // Checking for more enemies
                    if (GameState.miniVars[11] < GameState.miniVars[10]) {
                        // Otherwise (type 1, or the player already hit) the stage goes on while
                        // the enemy count is below the limit.
                        if (GameState.miniVars[12] == 0) { // Player alive
                            // Unless a swing is in progress, the landed projectile is retired and
                            // the player enters state 5, a short wait a key press can cut into a
                            // new swing; during a swing it stays landed and is checked again next
                            // frame.
                            if (GameState.miniVars[1] != 1) {
                                GameState.miniVars[14 + n + 14] = 0;
                                GameState.miniVars[1] = 5;
                                GameState.sprites[56].setAnimation(0, 11, false);
                            }

                            // Generate next enemy
                            if ((GameState.miniVars[13] == 1) || ((GameState.miniVars[15 - n + 14] != 1) && ((GameState.miniVars[15 - n + 14] != 2) || (GameState.miniVars[15 - n + 12] != 0)))) {
                                // A new enemy spawns if there was only one projectile, or the
                                // other one (slot 29 for n 0, slot 28 for n 1) is neither flying
                                // nor a landed type 0. Ticks restart at 0, and this spawn repeats
                                // the phase-0 choice except that the coin flip between ranges
                                // applies at every level.
                                GameState.miniVars[17] = GameState.miniVars[16] = 0;
                                GameState.miniVars[13] = (GameState.random.nextInt() & 0x7fffffff) % 100 + 0;
                                if (GameState.miniVars[13] < GameState.miniVars[8]) { // Type A
                                    GameState.miniVars[13] = 1;
                                    GameState.miniVars[26] = 0;
                                    GameState.miniVars[14] = GameState.miniVars[15] = ((0 + (GameState.random.nextInt() & 0x7fffffff) % (1 - 0 + 1)) == 0) ?
                                        ((GameState.random.nextInt() & 0x7fffffff) % ((GameState.miniVars[5] + 1) - GameState.miniVars[4]) + GameState.miniVars[4]) :
                                        ((GameState.random.nextInt() & 0x7fffffff) % ((GameState.miniVars[7] + 1) - GameState.miniVars[6]) + GameState.miniVars[6]);
                                    GameState.miniVars[28] = 1;
                                    GameState.miniVars[29] = 0;
                                }
                                else {
                                    if (GameState.miniVars[13] < GameState.miniVars[8] + GameState.miniVars[9]) { // Type B
                                        GameState.miniVars[13] = 1;
                                        GameState.miniVars[26] = 1;
                                        GameState.miniVars[14] = GameState.miniVars[15] = ((0 + (GameState.random.nextInt() & 0x7fffffff) % (1 - 0 + 1)) == 0) ?
                                            ((GameState.random.nextInt() & 0x7fffffff) % ((GameState.miniVars[5] + 1) - GameState.miniVars[4]) + GameState.miniVars[4]) :
                                            ((GameState.random.nextInt() & 0x7fffffff) % ((GameState.miniVars[7] + 1) - GameState.miniVars[6]) + GameState.miniVars[6]);
                                        GameState.miniVars[28] = 1;
                                        GameState.miniVars[29] = 0;
                                    }
                                    else { // Two projectiles
                                        GameState.miniVars[13] = 2;
                                        GameState.miniVars[26] = (0 + (GameState.random.nextInt() & 0x7fffffff) % (GameState.miniVars[8] + GameState.miniVars[9] - 0)) < GameState.miniVars[8] ? 0 : 1;
                                        GameState.miniVars[27] = (0 + (GameState.random.nextInt() & 0x7fffffff) % (GameState.miniVars[8] + GameState.miniVars[9] - 0)) < GameState.miniVars[8] ? 0 : 1;
                                        GameState.miniVars[14] = (GameState.random.nextInt() & 0x7fffffff) % ((GameState.miniVars[5] + 1) - GameState.miniVars[4]) + GameState.miniVars[4];
                                        GameState.miniVars[15] = (GameState.random.nextInt() & 0x7fffffff) % ((GameState.miniVars[7] + 1) - GameState.miniVars[6]) + GameState.miniVars[6];
                                        GameState.miniVars[28] = 1;
                                        GameState.miniVars[29] = 1;
                                    }
                                }
                                
                                // Reset all projectiles
                                for (int l = 0; l < 2; l++) {
                                    GameState.miniVars[14 + l + 4] = 256;
                                    GameState.miniVars[14 + l + 6] = 75;
                                    GameState.miniVars[14 + l + 8] = -(950000 / GameState.miniVars[14 + l + 0]);
                                    GameState.miniVars[14 + l + 10] = -(GameState.miniVars[3] * GameState.miniVars[14 + l + 0]) / 2;
                                    GameState.miniVars[14 + l + 16] = (0 + (GameState.random.nextInt() & 0x7fffffff) % (2 - 0 + 1));
                                }
                                
                                // Enemy count
                                GameState.miniVars[11]++;

                                // The count rises once per spawned enemy, and the backdrop and
                                // projectile animations follow the new types as in phase 0.
                                GameState.sprites[57].setAnimation(1, 1 + GameState.miniVars[26], false);
                                
                                GameState.sprites[56].setAnimation(2, GameState.miniVars[26] == 1 ? 3 : 0 + GameState.miniVars[30], true);
                                GameState.sprites[56].setAnimation(3, GameState.miniVars[27] == 1 ? 3 : 0 + GameState.miniVars[31], true);
                            }
                        }
                    }
                    else { // End of stage
                        // With the limit reached, hardMode sets frameTime to -1, and state 6 with
                        // its animations marks the stage as cleared.
                        if (GameState.hardMode == 1) {
                            GameState.frameTime = -1;
                        }

                        GameState.miniVars[1] = 6;
                        GameState.sprites[56].setAnimation(0, 15, false);
                        GameState.sprites[57].setAnimation(1, 3, false);
                        GameState.sprites[54].setAnimation(4, 0, false);
                    }
                }
                
                // Player state
                if (GameState.miniVars[1] == 0) { // Waiting
                    // State 0 waits; any key outside the 0x3c00 bits starts a swing with its tick
                    // at 0.
                    if ((GameState.pressedKeys & ~0x3c00) != 0) {
                        GameState.miniVars[2] = 0;
                        GameState.miniVars[1] = 1;
                        GameState.sprites[56].setAnimation(0, 14, true);
                    }
                }
                else if (GameState.miniVars[1] == 1) { // Swinging
                    // A swing can strike only while its tick is 1 or 2; on the third frame it
                    // returns to waiting.
                    GameState.miniVars[2]++;
                    if (GameState.miniVars[2] > 2) {
                        GameState.miniVars[1] = 0;
                        GameState.sprites[56].setAnimation(0, 13, true);
                    }
                    else {
                        // Hit projectile
                        for (int l = 0; l < GameState.miniVars[13]; l++) {
                            // A strike needs a flying projectile whose tick is within T..T+2, so
                            // with T 10 that is ticks 10, 11 and 12; the tick was already advanced
                            // this frame by the flight loop above.
                            if ((GameState.miniVars[14 + l + 2] >= GameState.miniVars[14 + l + 0]) &&
                                (GameState.miniVars[14 + l + 2] <= GameState.miniVars[14 + l + 0] + 2) &&
                                (GameState.miniVars[14 + l + 14] == 1)) {
                                GameState.miniVars[14 + l + 14] = 0;

                                // Striking type 0 is a success (state 2, animation 7 + variant);
                                // striking type 1 marks the player hit (state 3). Either way the
                                // projectile goes idle, and the break allows one strike per frame.
                                if (GameState.miniVars[14 + l + 12] == 0) {
                                    GameState.miniVars[1] = 2;
                                    GameState.sprites[56].setAnimation(0, 7 + GameState.miniVars[14 + l + 16], false);
                                }
                                else {
                                    GameState.miniVars[12] = 1;
                                    GameState.scoreChanged = true;
                                    GameState.miniVars[1] = 3;
                                    GameState.sprites[56].setAnimation(0, 10, false);
                                }
                                
                                break;
                            }
                        }
                    }
                }
                else if (GameState.miniVars[1] == 2 && GameState.sprites[56].isAnimationDone(0)) {
                    // Checking for next enemy
                    if (GameState.miniVars[11] < GameState.miniVars[10]) {
                        // After a success animation the player waits again, and a new enemy spawns
                        // only when neither projectile is still flying and the player is not hit;
                        // a landed projectile does not block it.
                        GameState.miniVars[1] = 0;
                        GameState.sprites[56].setAnimation(0, 13, true);

                        // Generate next enemy
                        if ((GameState.miniVars[28] != 1) && (GameState.miniVars[29] != 1) && (GameState.miniVars[12] != 1)) {
                            // Same spawn steps as the landing path above, including the coin flip
                            // between ranges at every level.
                            GameState.miniVars[17] = GameState.miniVars[16] = 0;
                            GameState.miniVars[13] = (GameState.random.nextInt() & 0x7fffffff) % 100 + 0;

                            if (GameState.miniVars[13] < GameState.miniVars[8]) { // Type A
                                GameState.miniVars[13] = 1;
                                GameState.miniVars[26] = 0;
                                GameState.miniVars[14] = GameState.miniVars[15] = (((0 + (GameState.random.nextInt() & 0x7fffffff) % (1 - 0 + 1)) == 0) ?
                                    ((GameState.random.nextInt() & 0x7fffffff) % ((GameState.miniVars[5] + 1) - GameState.miniVars[4]) + GameState.miniVars[4]) :
                                    ((GameState.random.nextInt() & 0x7fffffff) % ((GameState.miniVars[7] + 1) - GameState.miniVars[6]) + GameState.miniVars[6]));
                                GameState.miniVars[28] = 1;
                                GameState.miniVars[29] = 0;
                            }
                            else {
                                if (GameState.miniVars[13] < GameState.miniVars[8] + GameState.miniVars[9]) { // Type B
                                    GameState.miniVars[13] = 1;
                                    GameState.miniVars[26] = 1;
                                    GameState.miniVars[14] = GameState.miniVars[15] = (((0 + (GameState.random.nextInt() & 0x7fffffff) % (1 - 0 + 1)) == 0) ?
                                        ((GameState.random.nextInt() & 0x7fffffff) % ((GameState.miniVars[5] + 1) - GameState.miniVars[4]) + GameState.miniVars[4]) :
                                        ((GameState.random.nextInt() & 0x7fffffff) % ((GameState.miniVars[7] + 1) - GameState.miniVars[6]) + GameState.miniVars[6]));
                                    GameState.miniVars[28] = 1;
                                    GameState.miniVars[29] = 0;
                                }
                                else { // Two projectiles
                                    GameState.miniVars[13] = 2;
                                    GameState.miniVars[26] = (0 + (GameState.random.nextInt() & 0x7fffffff) % (GameState.miniVars[8] + GameState.miniVars[9] - 0)) < GameState.miniVars[8] ? 0 : 1;
                                    GameState.miniVars[27] = (0 + (GameState.random.nextInt() & 0x7fffffff) % (GameState.miniVars[8] + GameState.miniVars[9] - 0)) < GameState.miniVars[8] ? 0 : 1;
                                    GameState.miniVars[14] = (GameState.random.nextInt() & 0x7fffffff) % ((GameState.miniVars[5] + 1) - GameState.miniVars[4]) + GameState.miniVars[4];
                                    GameState.miniVars[15] = (GameState.random.nextInt() & 0x7fffffff) % ((GameState.miniVars[7] + 1) - GameState.miniVars[6]) + GameState.miniVars[6];
                                    GameState.miniVars[28] = 1;
                                    GameState.miniVars[29] = 1;
                                }
                            }
                            
                            // Reset all projectiles
                            for (int l = 0; l < 2; l++) {
                                GameState.miniVars[14 + l + 4] = 256;
                                GameState.miniVars[14 + l + 6] = 75;
                                GameState.miniVars[14 + l + 8] = -(950000 / GameState.miniVars[14 + l + 0]);
                                GameState.miniVars[14 + l + 10] = -(GameState.miniVars[3] * GameState.miniVars[14 + l + 0]) / 2;
                                GameState.miniVars[14 + l + 16] = (0 + (GameState.random.nextInt() & 0x7fffffff) % (2 - 0 + 1));
                            }
                            
                            // State
                            GameState.miniVars[1] = 0;
                            
                            // Enemy count
                            GameState.miniVars[11]++;

                            GameState.sprites[57].setAnimation(1, 1 + GameState.miniVars[26], false);
                            GameState.sprites[56].setAnimation(2, GameState.miniVars[26] == 1 ? 3 : 0 + GameState.miniVars[30], true);
                            GameState.sprites[56].setAnimation(3, GameState.miniVars[27] == 1 ? 3 : 0 + GameState.miniVars[31], true);
                        }
                    }
                    else { // End of stage
                        if (GameState.hardMode == 1) {
                            GameState.frameTime = -1;
                        }

                        GameState.miniVars[1] = 6;
                        GameState.sprites[56].setAnimation(0, 15, false);
                        GameState.sprites[57].setAnimation(1, 3, false);
                        GameState.sprites[54].setAnimation(4, 0, false);
                    }
                }
                else if (GameState.miniVars[1] == 3 && GameState.sprites[56].isAnimationDone(0)) {
                    // A struck type 1 ends the round once its animation finishes.
                    GameState.endRound();
                }
                else if (GameState.miniVars[1] == 5) {
                    // State 5 turns into a new swing on a key press, or back into waiting when its
                    // animation ends.
                    if ((GameState.pressedKeys & ~0x3c00) != 0) {
                        GameState.miniVars[2] = 0;
                        GameState.miniVars[1] = 1;
                        GameState.sprites[56].setAnimation(0, 14, true);
                    }
                    else if (GameState.sprites[56].isAnimationDone(0)) {
                        GameState.miniVars[1] = 0;
                        GameState.sprites[56].setAnimation(0, 13, true);
                    }
                }
            }
            
            // While screenState is 7 or 8, flights keep moving although no input or landing checks
            // run.
            if (GameState.screenState == 7 || GameState.screenState == 8) {
                for (int n = 0; n < GameState.miniVars[13]; n++) {
                    // Moving projectile
                    if (GameState.miniVars[14 + n + 14] == 1) {
                        // Update projectile position
                        GameState.miniVars[14 + n + 2]++;
                        GameState.miniVars[14 + n + 4] = 128 + (((GameState.miniVars[14 + n + 8] * GameState.miniVars[14 + n + 2]) / 10000));
                        GameState.miniVars[14 + n + 6] = 75 + ((GameState.miniVars[14 + n + 10] * GameState.miniVars[14 + n + 2] + GameState.miniVars[3] * GameState.miniVars[14 + n + 2] * GameState.miniVars[14 + n + 2] / 2) / 10000);
                    }
                }
                
                if (GameState.screenState == 8 && GameState.miniVars[12] == 0) {
                    // In screenState 8 a player not hit switches to the cleared pose once, first
                    // letting any success animation finish.
                    if (GameState.miniVars[1] != 6 && (GameState.miniVars[1] != 2 || GameState.sprites[56].isAnimationDone(0))) {
                        GameState.miniVars[1] = 6;
                        GameState.sprites[56].setAnimation(0, 15, false);
                        GameState.sprites[57].setAnimation(1, 3, false);
                        GameState.sprites[54].setAnimation(4, 0, false);
                    }
                }
            }
            
            // Check for projectiles reaching the ground
            for (int n = 0; n < GameState.miniVars[13]; n++) {
                // The ground check runs in every screen state after all updates: a flying
                // projectile below 104 is pinned to 104 and marked landed, so the landing rules
                // apply on the next frame.
                if (GameState.miniVars[14 + n + 6] > 104) {
                    if (GameState.miniVars[14 + n + 14] == 1) {
                        GameState.miniVars[14 + n + 6] = 104;
                        GameState.miniVars[14 + n + 14] = 2;
                    }
                }
            }
            
            GameState.updateFrame();
        }
        
        // Phase 2: Draw screen
        if (phase == 2) {
            if (GameState.screenState != 6 || GameState.forceRedraw) {
                // Clear screen
                screen.setColor(4374271);
                screen.fillRect(0, 0, 128, 128);
                
                // Draw header
                GameState.drawBackdrop(screen, 39, true);
                
                // Draw background
                GameState.sprites[44].drawFrame(screen, 0, 64, 39, 0, 0, 0);
                GameState.sprites[57].drawFrame(screen, 0, 64, 46, 0, 0, 0);
                
                GameState.sprites[56].drawAnimated(screen, 0, 13, 104, 0, 0, 0);
                GameState.sprites[56].advanceFrame(0);
                GameState.sprites[57].drawAnimated(screen, 1, 64, 54, 0, 0, 0);
                GameState.sprites[57].advanceFrame(1);
                
                // The cleared-state overlay shows only in state 6.
                if (GameState.miniVars[1] == 6) {
                    GameState.sprites[54].drawAnimated(screen, 4, 64, 54, 0, 0, 0);
                    GameState.sprites[54].advanceFrame(4);
                }
                
                // Draw projectiles
                for (int n = 0; n < GameState.miniVars[13]; n++) {
                    // Flying and landed projectiles are both drawn, each with its own animation
                    // slot 2 + n.
                    if (GameState.miniVars[14 + n + 14] == 1 || GameState.miniVars[14 + n + 14] == 2) {
                        GameState.sprites[56].drawAnimated(screen, 2 + n, GameState.miniVars[14 + n + 4], GameState.miniVars[14 + n + 6] + 0, 0, 0, 0);
                        GameState.sprites[56].advanceFrame(2 + n);
                    }
                }
            }
            
            GameState.drawHud(screen);
        }
        
        // Phase 8: Check for win/lose
        if (phase == 8) {
            // A loss only when the hit flag is set; a stage ended any other way reports a win.
            if (GameState.miniVars[12] != 0) { // Player was hit
                GameState.loseFlag = true;
            }
            else {
                GameState.winFlag = true;
            }
        }
        
        // Phase 3: Shutdown battle scene
        if (phase == 3) {
            // Release references
            GameState.miniVars = null;
        }
    }
    
    // ========== AIM SCENE ==========
    public static final void updateAimScene(int phase) {
        // Phase 0: Initialize aim scene
        if (phase == 0) {
            // Initialize mini vars
            GameState.miniVars = new int[48];
            
            // Variables from level data
            GameState.miniVars[1] = GameState.levelData[15][0 + GameState.levelIndex * 3] & 0xff; // shots needed
            // Three bytes per level in levelData[15]: shots needed, a fallback horizontal step
            // read later, and the missile's vertical step per frame. Shots needed must not exceed
            // 10, the length of the target sequence in slots 18..27.
            GameState.miniVars[3] = GameState.levelData[15][2 + GameState.levelIndex * 3] & 0xff; // missile speed
            
            // Set target positions
            GameState.miniVars[8] = GameState.miniVars[6] = 64;
            // Four targets, x in slots 6..9 and y in slots 10..13, giving (64, 41), (100, 65),
            // (64, 89) and (28, 65) for targets 0..3.
            GameState.miniVars[10] = 41;
            GameState.miniVars[12] = 89;
            GameState.miniVars[11] = GameState.miniVars[13] = 64 + 1;
            
            GameState.miniVars[9] = 25 + 3;
            GameState.miniVars[7] = 100;
            
            // Slots 14..17, with 14 left at 0, give each target's marker frame 14 + 2 * value:
            // target 0 uses 14, 1 uses 18, 2 uses 20 and 3 uses 16.
            GameState.miniVars[15] = 2;
            GameState.miniVars[16] = 3;
            GameState.miniVars[17] = 1;
            
            // Set pattern
            if (GameState.levelIndex / 3 == 0) {
                // Levels 0..2: a random start, then each next target is one higher mod 4, such as
                // 2, 3, 0, 1.
                for (int n = 0; n < 10; n++) { // Use sequential path
                    if (n == 0) {
                        GameState.miniVars[18] = 0 + (GameState.random.nextInt() & 0x7fffffff) % (3 - 0 + 1);
                    }
                    else {
                        GameState.miniVars[18 + n + 0] = (GameState.miniVars[18 + n - 1 + 0] + 1) % 4;
                    }
                }
            }
            else {
                if (GameState.levelIndex / 3 == 1) {
                    // Levels 3..5: steps alternate +2 at odd positions and +1 at even ones, so a
                    // start of 1 gives 1, 3, 0, 2, 3.
                    for (int n = 0; n < 10; n++) { // Use skip path
                        if (n == 0) {
                            GameState.miniVars[18] = 0 + (GameState.random.nextInt() & 0x7fffffff) % (3 - 0 + 1);
                        }
                        else {
                            GameState.miniVars[18 + n + 0] = (GameState.miniVars[18 + n - 1 + 0] + ((n % 2 == 0) ? 1 : 2)) % 4;
                        }
                    }
                }
                else { // Random path without repeats
                    // Later levels: each target is redrawn until it differs from the one before,
                    // so no target repeats back to back.
                    for (int n = 0; n < 10; n++) {
                        boolean bRealign = true;
                        while (bRealign) {
                            bRealign = false;
                            GameState.miniVars[18 + n + 0] = 0 + (GameState.random.nextInt() & 0x7fffffff) % (3 - 0 + 1);
                            if (n > 0) {
                                if (GameState.miniVars[18 + n + 0] == GameState.miniVars[18 + n - 1 + 0]) {
                                    bRealign = true;
                                }
                            }
                        }
                    }
                }
            }
            
            // Set animation
            GameState.sprites[58].setAnimation(0, 0, true);
            
            // Initialize round
            GameState.miniVars[0] = 0;
            
            // Slot 0 is the state (0 play, 2 won, 3 failed), slot 4 the sequence position and shot
            // count, and slots 28..37 and 38..47 the missile x and y for each position.
            GameState.screenState = 0;
        }
        
        // Phase 1: Update mini-game state
        if (phase == 1) {
            // Screen state: Game
            if (GameState.screenState == 3) {
                // Animation 1, played after each correct shot, reverts to the idle animation 0
                // once finished.
                if (GameState.sprites[58].getAnimation(0) == 1 && GameState.sprites[58].isAnimationDone(0)) {
                    GameState.sprites[58].setAnimation(0, 0, true);
                }
                
                // Check for selection
                if (GameState.miniVars[0] == 0 && (GameState.pressedKeys & 0x3c154) != 0) {
                    // Compare to target
                    if (((GameState.pressedKeys & 0x4004) != 0 && GameState.miniVars[18 + GameState.miniVars[4] + 0] == 0) ||
                        ((GameState.pressedKeys & 0x8010) != 0 && GameState.miniVars[18 + GameState.miniVars[4] + 0] == 3) ||
                        ((GameState.pressedKeys & 0x10040) != 0 && GameState.miniVars[18 + GameState.miniVars[4] + 0] == 1) ||
                        ((GameState.pressedKeys & 0x20100) != 0 && GameState.miniVars[18 + GameState.miniVars[4] + 0] == 2)) {
                        // Correct: launch missile
                        GameState.miniVars[18 + GameState.miniVars[4] + 10] = 64;
                        // A correct key launches that position's missile from (64, 110). The four
                        // masks together equal the 0x3c154 gate, and each one pairs with one
                        // target: 0x4004 with 0, 0x8010 with 3, 0x10040 with 1, 0x20100 with 2.
                        // Several keys at once pass if any matching pair holds.
                        GameState.miniVars[18 + GameState.miniVars[4] + 20] = 110;
                        GameState.miniVars[4]++;
                        // The winning shot sets a five-frame flash and state 2.
                        if (GameState.miniVars[4] == GameState.miniVars[1]) {
                            // Win
                            GameState.sprites[58].setAnimation(0, 2, false);
                            GameState.miniVars[5] = 5;
                            GameState.miniVars[0] = 2;
                            GameState.endRound();
                        }
                        else {
                            // Advance
                            GameState.sprites[58].setAnimation(0, 1, false);
                        }
                    }
                    else {
                        // Incorrect
                        GameState.miniVars[0] = 3;
                        // A wrong key fails at once with state 3.
                        GameState.endRound();
                    }
                    
                    // Clear input
                    GameState.pointerX = 0;
                    // Input is cleared after any judged press so a single press counts once.
                    GameState.pointerY = 0;
                    GameState.pressedKeys = 0;
                    GameState.heldKeys = 0;
                }
            }
            
            // Update missiles
            for (int n = 0; n < GameState.miniVars[4]; n++) {
                // Missiles move for every fired position in all screen states; one that has
                // reached its target is zeroed, which also hides it, because drawing needs both
                // coordinates above 0.
                if (GameState.miniVars[18 + n + 10] == GameState.miniVars[6 + GameState.miniVars[18 + n + 0]] && GameState.miniVars[18 + n + 20] == GameState.miniVars[10 + GameState.miniVars[18 + n + 0]]) {
                    GameState.miniVars[18 + n + 20] = GameState.miniVars[18 + n + 10] = 0;
                }
                else {
                    if (GameState.miniVars[18 + n + 10] > 0 && GameState.miniVars[18 + n + 20] > 0) {
                        // Calculate horizontal speed
                        if (110 - GameState.miniVars[10 + GameState.miniVars[18 + n + 0]] != 0) {
                            // The horizontal step is scaled so both axes arrive together: vertical
                            // step * horizontal distance / vertical distance. For target 1 with
                            // step 5, 5 * 36 / 45 = 4, nine frames on each axis; target 0 gets 0.
                            // Slot 2 is recomputed for each missile.
                            GameState.miniVars[2] = Math.abs(GameState.miniVars[3] * (GameState.miniVars[6 + GameState.miniVars[18 + n + 0]] - 64) / (110 - GameState.miniVars[10 + GameState.miniVars[18 + n + 0]]));
                        }
                        else {
                            // When the target's y equals the launch y 110 the ratio would divide
                            // by zero, so the level's fallback byte is used instead.
                            GameState.miniVars[2] = GameState.levelData[15][1 + GameState.levelIndex * 3] & 0xff;
                        }
                        
                        // Move missiles
                        if (Math.abs(GameState.miniVars[18 + n + 10] - GameState.miniVars[6 + GameState.miniVars[18 + n + 0]]) < GameState.miniVars[2]) {
                            // Each axis snaps onto the target once it is less than one step away,
                            // otherwise it moves one step toward it.
                            GameState.miniVars[18 + n + 10] = GameState.miniVars[6 + GameState.miniVars[18 + n + 0]];
                        }
                        else if (GameState.miniVars[18 + n + 10] < GameState.miniVars[6 + GameState.miniVars[18 + n + 0]]) {
                            GameState.miniVars[18 + n + 10] += GameState.miniVars[2];
                        }
                        else if (GameState.miniVars[18 + n + 10] > GameState.miniVars[6 + GameState.miniVars[18 + n + 0]]) {
                            GameState.miniVars[18 + n + 10] -= GameState.miniVars[2];
                        }
                        if (Math.abs(GameState.miniVars[18 + n + 20] - GameState.miniVars[10 + GameState.miniVars[18 + n + 0]]) < GameState.miniVars[3]) {
                            GameState.miniVars[18 + n + 20] = GameState.miniVars[10 + GameState.miniVars[18 + n + 0]];
                        }
                        else if (GameState.miniVars[18 + n + 20] < GameState.miniVars[10 + GameState.miniVars[18 + n + 0]]) {
                            GameState.miniVars[18 + n + 20] += GameState.miniVars[3];
                        }
                        else if (GameState.miniVars[18 + n + 20] > GameState.miniVars[10 + GameState.miniVars[18 + n + 0]]) {
                            GameState.miniVars[18 + n + 20] -= GameState.miniVars[3];
                        }
                    }
                }
            }
            
            // Update flash
            if (GameState.miniVars[5] > 0) {
                // The flash counts 5 down to 0 and the background color follows its parity, so a
                // win alternates colors over five frames.
                GameState.miniVars[5]--;
            }
            
            GameState.updateFrame();
        }
        
        // Phase 2: Draw screen
        if (phase == 2) {
            if (GameState.screenState != 6 || GameState.forceRedraw) {
                // Clear screen
                screen.setColor((GameState.miniVars[5] % 2 == 0) ? 3764045 : 16777130);
                screen.fillRect(0, 0, 128, 128);
                
                // Draw background
                GameState.drawBackdrop(screen);
                
                // Draw targets
                for (int n = 0; n < 4; n++) {
                    // The current target, and every target after a win, uses frame 0; the others
                    // use frame 8.
                    if (GameState.miniVars[0] != 2 && GameState.miniVars[18 + GameState.miniVars[4] + 0] != n) {
                        GameState.sprites[58].drawFrame(screen, 8, GameState.miniVars[6 + n], GameState.miniVars[10 + n], 0, 0, 0);
                    }
                    else {
                        GameState.sprites[58].drawFrame(screen, 0, GameState.miniVars[6 + n], GameState.miniVars[10 + n], 0, 0, 0);
                    }
                }
                
                // Draw missiles
                for (int n = 0; n < GameState.miniVars[4]; n++) {
                    if (GameState.miniVars[18 + n + 10] > 0 && GameState.miniVars[18 + n + 20] > 0) {
                        GameState.sprites[58].drawFrame(screen, 0, GameState.miniVars[18 + n + 10], GameState.miniVars[18 + n + 20], 0, 0, 0);
                    }
                }
                
                // Draw blinking marker on current target
                if (GameState.frameCounter % 6 < 3 && GameState.miniVars[0] == 0) {
                    // The marker blinks three frames on and three off by frameCounter % 6, only
                    // during play, at the current target shifted 5 left and 7 up.
                    GameState.sprites[1].drawFrame(screen, 14 + GameState.miniVars[14 + GameState.miniVars[18 + GameState.miniVars[4] + 0]] * 2, GameState.miniVars[6 + GameState.miniVars[18 + GameState.miniVars[4] + 0]] - 5, GameState.miniVars[10 + GameState.miniVars[18 + GameState.miniVars[4] + 0]] - 7, 0, 0, 0);
                }
                
                GameState.sprites[58].drawAnimated(screen, 0, 64, 128, 0, 0, 0);
                GameState.sprites[58].advanceFrame(0);
            }
            
            GameState.drawHud(screen);
        }
        
        // Phase 8: Check for win/lose
        if (phase == 8) {
            // Only state 2 is a win; a failure or an unfinished run reports a loss.
            if (GameState.miniVars[0] == 2) {
                GameState.winFlag = true;
            }
            else {
                GameState.loseFlag = true;
            }
        }
        
        // Phase 3: Shutdown aim scene
        if (phase == 3) {
            // Release references
            GameState.miniVars = null;
        }
    }
    
    // ========== DRIVE SCENE ==========
    public static final void updateDriveScene(int phase) {
        // Phase 0: Initialize drive scene
        if (phase == 0) {
            // Initialize mini vars
            GameState.miniVars = new int[9];
            
            // Variables from level data
            GameState.miniVars[1] = GameState.levelData[16][0 + 4 * GameState.levelIndex] & 0xff; // speed
            // Four bytes per level in levelData[16]: starting speed, braking step, brake cost
            // (scaled by ten into slot 7) and difficulty. The car's x in slot 3 starts at 128 and
            // falls by the speed each frame.
            GameState.miniVars[2] = GameState.levelData[16][1 + 4 * GameState.levelIndex] & 0xff; // braking
            GameState.miniVars[4] = GameState.levelData[16][3 + 4 * GameState.levelIndex] & 0xff; // difficulty
            GameState.miniVars[7] = 10 * (GameState.levelData[16][2 + 4 * GameState.levelIndex] & 0xff);
            // Difficulty 0, 1 and anything higher give stopping tolerances of 7, 5 and 3.
            if (GameState.miniVars[4] == 0) {
                GameState.miniVars[5] = 7; // success tolerance
            }
            else {
                if (GameState.miniVars[4] == 1) {
                    GameState.miniVars[5] = 5;
                }
                else {
                    GameState.miniVars[5] = 3;
                }
            }
            
            // Set start position
            GameState.miniVars[3] = 128;
            
            // Initialize status
            GameState.miniVars[0] = 0; // State
            // Slot 6 is a brake budget compared with GameState.frameTime: a brake only takes
            // effect while it is at least frameTime, and each effective brake frame spends slot 7.
            // Slot 0 is the state (0 driving, 1 success, 2 failure).
            GameState.miniVars[6] = 5000;
            
            // Set animations
            GameState.sprites[59].setAnimation(0, 0, true);
            GameState.sprites[49].setAnimation(1, 0, true);
            GameState.sprites[44].resetAnimation(0);

            GameState.screenState = 0;
        }
        
        // Phase 1: Update mini-game state
        if (phase == 1) {
            // Screen state: Game
            if (GameState.screenState == 3) {
                if (GameState.miniVars[0] == 0) { // Active game
                    if (GameState.miniVars[1] > 0 && GameState.miniVars[3] > 0) {
                        // Holding any key outside the 0x3c00 bits brakes: speed drops by the
                        // braking step per frame, floored at 0, and slot 8 is set to 2 to delay
                        // the stop check.
                        if ((GameState.heldKeys & ~0x3c00) != 0) {
                            // Brake
                            if (GameState.miniVars[6] >= GameState.frameTime) {
                                GameState.miniVars[6] -= GameState.miniVars[7];
                                GameState.miniVars[1] -= GameState.miniVars[2];
                                if (GameState.miniVars[1] < 0) {
                                    GameState.miniVars[1] = 0;
                                }
                                GameState.miniVars[8] = 2;
                            }
                            // The brake animation is started only when not already running, so a
                            // held key does not restart it each frame.
                            if (GameState.sprites[59].getAnimation(0) != 1) {
                                GameState.sprites[59].setAnimation(0, 1, true);
                            }
                        }
                        else {
                            GameState.sprites[59].setAnimation(0, 0, false);
                        }
                        
                        // Move
                        GameState.miniVars[3] -= GameState.miniVars[1];
                        // Reaching x 0 before stopping fails the run.
                        if (GameState.miniVars[3] <= 0) {
                            // Reached end
                            GameState.miniVars[3] = 0;
                            GameState.endRound();
                            GameState.miniVars[0] = 2;
                            GameState.sprites[59].setAnimation(0, 2, false);
                        }
                    }
                    
                    // Stopped
                    if (GameState.miniVars[1] == 0 && GameState.miniVars[0] == 0 && GameState.miniVars[8] == 0) {
                        // A stop is judged once speed is 0 and slot 8 has counted down to 0 after
                        // the last effective brake. Success needs x within the tolerance of the
                        // mark at 30, so tolerance 5 accepts x 26..34; a level with starting speed
                        // 0 is judged on the first frame.
                        if (Math.abs(GameState.miniVars[3] - 30) < GameState.miniVars[5]) {
                            // Success
                            GameState.miniVars[0] = 1;
                            GameState.sprites[59].setAnimation(0, 3, true);
                            GameState.sprites[49].setAnimation(1, 1, true);
                        }
                        else {
                            // Failure
                            GameState.miniVars[0] = 2;
                            GameState.sprites[59].setAnimation(0, 2, false);
                        }
                        GameState.endRound();
                    }
                    
                    if (GameState.miniVars[8] > 0) {
                        GameState.miniVars[8]--;
                    }
                }
            }
            // After play (screenStates 5, 7 and 8) a lingering brake animation is switched back to
            // 0.
            if (GameState.screenState == 8 || GameState.screenState == 7 || GameState.screenState == 5) {
                if (GameState.sprites[59].getAnimation(0) == 1) {
                    GameState.sprites[59].setAnimation(0, 0, false);
                }
            }
            
            GameState.updateFrame();
        }
        
        // Phase 2: Draw screen
        if (phase == 2) {
            if (GameState.screenState != 6 || GameState.forceRedraw) {
                // Clear screen
                screen.setColor(4374271);
                screen.fillRect(0, 0, 128, 63);
                screen.setColor(16037409);
                screen.fillRect(0, 63, 128, 3);
                screen.setColor(319908);
                screen.fillRect(0, 66, 128, 8);
                screen.setColor(393144);
                screen.fillRect(0, 118, 128, -8);
                screen.setColor(319908);
                screen.fillRect(0, 110, 128, 18);
                screen.setColor(13420220);
                screen.fillRect(0, 74, 128, 34);
                screen.setColor(11842212);
                screen.fillRect(0, 108, 128, 10);
                
                // Draw header
                GameState.drawBackdrop(screen, 0, true);
                
                // Draw background
                GameState.sprites[44].drawFrame(screen, 0, 64, 0, 0, 0, 0);
                GameState.sprites[57].drawFrame(screen, 23, 64, 46, 0, 0, 0);
                
                GameState.sprites[49].drawAnimated(screen, 1, 95, 78, 0, 0, 0);
                GameState.sprites[49].advanceFrame(1);
                
                // Difficulty picks frame 2 - difficulty at the stopping mark x 30, under the car
                // drawn at slot 3.
                GameState.sprites[59].drawFrame(screen, 2 - GameState.miniVars[4], 30, 98, 0, 0, 0);
                GameState.sprites[59].drawFrame(screen, 3, 30, 98, 0, 0, 0);
                GameState.sprites[59].drawAnimated(screen, 0, GameState.miniVars[3], 98, 0, 0, 0);
                GameState.sprites[59].advanceFrame(0);
                
                // Draw result
                if (GameState.miniVars[0] == 1) {
                    // Only a success draws drawResult.
                    GameState.drawResult(screen);
                }
            }
            
            GameState.drawHud(screen);
        }
        
        // Phase 8: Check for win/lose
        if (phase == 8) {
            if (GameState.miniVars[0] == 1) {
                GameState.winFlag = true;
            }
            else {
                GameState.loseFlag = true;
            }
        }
        
        // Phase 3: Shutdown drive scene
        if (phase == 3) {
            // Release references
            GameState.tileImages = null;
            // Unlike the other scenes, shutdown here also drops the shared tile, sprite and mask
            // images and the string table.
            GameState.spriteImages = null;
            GameState.maskImages = null;
            GameState.stringTable = null;
            
            GameState.miniVars = null;
        }
    }
    
    // ========== CHASE SCENE ==========
    public static final void updateChaseScene(int phase) {
        // Phase 0: Initialize chase scene
        if (phase == 0) {
            // Initialize mini vars
            GameState.miniVars = new int[39];
            
            // Variables from level data
            GameState.miniVars[2] = GameState.levelData[17][1 + 2 * GameState.levelIndex] & 0xff; // enemies needed
            // Two bytes per level in levelData[17], with the needed count in the second and the
            // total in the first. The total is at most 8, since digits, x, y and enabled flags are
            // four blocks of 8 at slots 7, 15, 23 and 31, ending at slot 38.
            GameState.miniVars[3] = GameState.levelData[17][0 + 2 * GameState.levelIndex] & 0xff; // total enemies
            
            // Generate enemy digits
            for (int n = 0; n < GameState.miniVars[3]; n++) {
                // Each enemy gets a random digit 0..9.
                GameState.miniVars[7 + n + 0] = 0 + (GameState.random.nextInt() & 0x7fffffff) % (9 - 0 + 1);
            }

            // Position
            int nIterX = 64 - ((GameState.miniVars[3] * 9) >> 1);
            // Enemies form a row centred on 64 with 9 px spacing, sloping down 2 px per step, each
            // jittered by -1..1; with 6 enemies x starts at 37 and y at 58.
            int nIterY = 64 - ((GameState.miniVars[3] * 2) >> 1);
            
            for (int n = 0; n < GameState.miniVars[3]; n++) {
                GameState.miniVars[7 + n + 8] = nIterX + ((GameState.random.nextInt() & 0x7fffffff) % 3 + 0) - 1;
                GameState.miniVars[7 + n + 16] = nIterY + ((GameState.random.nextInt() & 0x7fffffff) % 3 + 0) - 1;
                nIterY += 2;
                nIterX += 9;

                GameState.miniVars[7 + n + 24] = 0; // Disable
            }
            
            // Reset score
            GameState.miniVars[1] = 0;
            // The needed number of distinct enemies is enabled by retrying random picks until one
            // not yet enabled turns up, so the needed count must not exceed the total or this loop
            // never ends.
            for (int n = 0; n < GameState.miniVars[2]; n++) {
                // Select and enable random enemy
                while (true) {
                    int nSelectedEnemy = (GameState.random.nextInt() & 0x7fffffff) % (GameState.miniVars[3] - 0) + 0;
                    if (GameState.miniVars[7 + nSelectedEnemy + 24] != 1) { // Not yet enabled
                        GameState.miniVars[7 + nSelectedEnemy + 24] = 1; // Enable
                        break;
                    }
                }
            }
            
            // Initialize state counters
            GameState.miniVars[5] = 0;
            // Slot 5 is a blink tick, slot 4 a limit compared with GameState.frameTime that gates
            // input and reveals every digit once passed, slot 6 the spread offset after a mistake,
            // and slot 0 a flash counter.
            GameState.miniVars[4] = 4999;
            GameState.miniVars[6] = 0;

            // Set animation
            GameState.sprites[54].setAnimation(0, 5, true);
            
            GameState.pendingTimer = 2000;
            GameState.screenState = 0;
        }
        
        // Phase 1: Update mini-game state
        if (phase == 1) {
            // Screen state: Game
            if (GameState.screenState == 3) {
                // Input counts only while slot 4 is at least frameTime and enemies remain to
                // clear.
                if (GameState.miniVars[4] >= GameState.frameTime) { // Input active
                    if (GameState.miniVars[1] < GameState.miniVars[2]) {
                        // Find current enemy
                        int nSelectedEnemy = 0;
                        // The current enemy is the lowest-index one still enabled, so enemies are
                        // cleared left to right.
                        for (int n = 0; n < GameState.miniVars[3]; n++) {
                            if (GameState.miniVars[7 + n + 24] == 1) { // Enabled
                                nSelectedEnemy = n;
                                break;
                            }
                        }
                        
                        // Key bit n, 0x1 through 0x200, matches digit n, so 0x8 matches digit 3.
                        if (((GameState.pressedKeys & 0x1) != 0 && GameState.miniVars[7 + nSelectedEnemy + 0] == 0) ||
                            ((GameState.pressedKeys & 0x2) != 0 && GameState.miniVars[7 + nSelectedEnemy + 0] == 1) ||
                            ((GameState.pressedKeys & 0x4) != 0 && GameState.miniVars[7 + nSelectedEnemy + 0] == 2) ||
                            ((GameState.pressedKeys & 0x8) != 0 && GameState.miniVars[7 + nSelectedEnemy + 0] == 3) ||
                            ((GameState.pressedKeys & 0x10) != 0 && GameState.miniVars[7 + nSelectedEnemy + 0] == 4) ||
                            ((GameState.pressedKeys & 0x20) != 0 && GameState.miniVars[7 + nSelectedEnemy + 0] == 5) ||
                            ((GameState.pressedKeys & 0x40) != 0 && GameState.miniVars[7 + nSelectedEnemy + 0] == 6) ||
                            ((GameState.pressedKeys & 0x80) != 0 && GameState.miniVars[7 + nSelectedEnemy + 0] == 7) ||
                            ((GameState.pressedKeys & 0x100) != 0 && GameState.miniVars[7 + nSelectedEnemy + 0] == 8) ||
                            ((GameState.pressedKeys & 0x200) != 0 && GameState.miniVars[7 + nSelectedEnemy + 0] == 9)) {
                            // Clear input
                            GameState.pointerX = 0;
                            GameState.pointerY = 0;
                            GameState.pressedKeys = 0;
                            GameState.heldKeys = 0;
                            
                            // Clear enemy
                            GameState.miniVars[7 + nSelectedEnemy + 24] = 0; // Disable
                            
                            // Checking for success
                            GameState.miniVars[1]++;
                            // Clearing the last needed enemy starts a five-frame flash and ends
                            // the round.
                            if (GameState.miniVars[1] == GameState.miniVars[2]) {
                                // Win
                                GameState.miniVars[0] = 5;
                                GameState.endRound();
                            }
                        }
                        else {
                            // Any other digit bit is a mistake that ends the round with the spread
                            // at 10; keys outside those ten bits are ignored.
                            if ((GameState.pressedKeys & 0x3ff) != 0) { // Wrong digit
                                GameState.miniVars[6] = 10;
                                GameState.endRound();
                            }
                        }
                    }
                }
            }
            
            // Update animation
            if (GameState.miniVars[6] > 0) {
                // After a mistake the spread grows by 10 every frame, pushing the sprites apart.
                GameState.miniVars[6] += 10;
            }
            if (GameState.miniVars[0] > 0) {
                GameState.miniVars[0]--;
            }
            // The blink tick runs every frame in every screen state.
            GameState.miniVars[5]++;
            
            GameState.updateFrame();
        }
        
        // Phase 2: Draw screen
        if (phase == 2) {
            if (GameState.screenState != 6 || GameState.forceRedraw) {
                // Clear screen
                screen.setColor((GameState.miniVars[0] % 2 == 0) ? 3764045 : 16777130);
                screen.fillRect(0, 0, 128, 128);
                
                // Draw background
                GameState.drawBackdrop(screen);
                
                // The two halves are drawn offset diagonally in opposite directions by the spread.
                GameState.sprites[60].drawFrame(screen, 1, 64 - GameState.miniVars[6], 64 - GameState.miniVars[6], 0, 0, 0);
                GameState.sprites[60].drawFrame(screen, 2, 64 + GameState.miniVars[6], 64 + GameState.miniVars[6], 0, 0, 0);
                
                // Draw enemies
                for (int n = 0; n < GameState.miniVars[3]; n++) {
                    // Once slot 4 falls below frameTime, or for enemies already cleared, the digit
                    // frame 3 + digit is drawn; enemies still pending show frame 13, two ticks on
                    // and two off. Enemies left of 64 move up-left with the spread and the rest
                    // down-right.
                    if (GameState.miniVars[4] < GameState.frameTime || GameState.miniVars[7 + n + 24] == 0) {
                        GameState.sprites[60].drawFrame(screen, 3 + GameState.miniVars[7 + n + 0], GameState.miniVars[7 + n + 8] + ((GameState.miniVars[7 + n + 8] < 64) ? -GameState.miniVars[6] : GameState.miniVars[6]), GameState.miniVars[7 + n + 16] + ((GameState.miniVars[7 + n + 8] < 64) ? -GameState.miniVars[6] : GameState.miniVars[6]), 0, 0, 0);
                    }
                    else {
                        if ((GameState.miniVars[5] % 4) < 2) { // Blink
                            GameState.sprites[60].drawFrame(screen, 13, GameState.miniVars[7 + n + 8] + ((GameState.miniVars[7 + n + 8] < 64) ? -GameState.miniVars[6] : GameState.miniVars[6]), GameState.miniVars[7 + n + 16] + ((GameState.miniVars[7 + n + 8] < 64) ? -GameState.miniVars[6] : GameState.miniVars[6]), 0, 0, 0);
                        }
                    }
                }
                
                // Draw success
                if (GameState.miniVars[1] == GameState.miniVars[2]) {
                    // The success overlays move with the spread like the left half.
                    GameState.sprites[60].drawFrame(screen, 14, 64 - GameState.miniVars[6], 64 - GameState.miniVars[6], 0, 0, 0);
                    
                    GameState.sprites[54].drawAnimated(screen, 0, 64 - GameState.miniVars[6], 64 - GameState.miniVars[6], 0, 0, 0);
                    GameState.sprites[54].advanceFrame(0);
                }
            }
            
            GameState.drawHud(screen);
        }
        
        // Phase 8: Check for win/lose
        if (phase == 8) {
            // A win only when the score reached the needed count.
            if (GameState.miniVars[1] == GameState.miniVars[2]) {
                GameState.winFlag = true;
            }
            else {
                GameState.loseFlag = true;
            }
        }
        
        // Phase 3: Shutdown chase scene
        if (phase == 3) {
            // Release references
            GameState.miniVars = null;
        }
    }
    
    // ========== SWITCH SCENE ==========
    public static final void updateSwitchScene(int phase) {
        // Phase 0: Initialize switch scene
        if (phase == 0) {
            // Initialize mini vars
            GameState.miniVars = new int[21];
            
            // Set state
            GameState.miniVars[0] = 0;
            // Slot 0 is the stage: 0 wait, 1 drop-in, 2 shuffle, 3 input, 4 won, 5 wrong pick, 6
            // picker moving. Slot 17 is the buttons' vertical offset, starting 30 above rest.
            GameState.miniVars[1] = 0; // Tick counter
            GameState.miniVars[17] = -30;
            // Slots 3..7 hold which button identity sits at each of up to five positions, starting
            // as 0..4 in order; shuffles swap their contents.
            GameState.miniVars[3] = 0;
            GameState.miniVars[4] = 1;
            GameState.miniVars[5] = 2;
            GameState.miniVars[6] = 3;
            GameState.miniVars[7] = 4;
            // Slot 8 is the swap animation step, 0 meaning a new swap is due; slot 14 counts swaps
            // done.
            GameState.miniVars[8] = 0;
            GameState.pendingTimer = -1;
            GameState.miniVars[14] = 0;
            
            // Variables from level data
            int nStartIndex = 0;
            // Four bytes per level in levelData[18]: button count (only five positions exist, and
            // it must be nonzero for the modulo below), swaps required, ticks per animation step
            // minus one, and extra idle steps after each swap.
            GameState.miniVars[15] = GameState.levelData[18][0 + 4 * GameState.levelIndex] & 0xff; // button count
            GameState.miniVars[16] = GameState.levelData[18][1 + 4 * GameState.levelIndex] & 0xff; // move count
            GameState.miniVars[12] = GameState.levelData[18][2 + 4 * GameState.levelIndex] & 0xff;
            GameState.miniVars[13] = GameState.levelData[18][3 + 4 * GameState.levelIndex] & 0xff;
            
            // Get target button
            GameState.miniVars[9] = (GameState.random.nextInt() & 0x7fffffff) % (GameState.miniVars[15] - 0) + 0;
            
            // Get starting selection
            if (GameState.miniVars[15] % 2 == 0) {
                // Slot 9, just drawn, is the identity to find, 0..count - 1. The random term here
                // is % 1, always 0, so both branches start the cursor at count / 2, which is 2 for
                // 4 or 5 buttons.
                GameState.miniVars[10] = GameState.miniVars[15] / 2 - ((GameState.random.nextInt() & 0x7fffffff) % 1 + 0);
            }
            else {
                GameState.miniVars[10] = GameState.miniVars[15] / 2;
            }
            
            // Set animation
            GameState.sprites[61].setAnimation(1, 4, true);
            
            GameState.screenState = 0;
        }
        
        // Phase 1: Update mini-game state
        if (phase == 1) {
            // Screen state: Message
            if (GameState.screenState == 2) {
                // Intro and shuffle run only while screenState is 2.
                switch (GameState.miniVars[0]) {
                case 0: // Wait
                    GameState.miniVars[1]++;
                    // Waits 8 frames, then starts the drop-in.
                    if (GameState.miniVars[1] > 7) {
                        GameState.miniVars[1] = 0;
                        GameState.miniVars[0] = 1;
                    }
                    break;
                case 1: // Drop in
                    GameState.miniVars[1]++;
                    // Drop-in ends after 16 frames once the offset in slot 17 reaches 0; the draw
                    // phase raises that offset by 2 for every button on each of its two passes, so
                    // with 3 buttons it gains 12 per frame.
                    if (GameState.miniVars[1] > 15 && GameState.miniVars[17] >= 0) {
                        GameState.miniVars[1] = 0;
                        GameState.miniVars[0] = 2;
                    }
                    break;
                case 2: // Shuffle
                    if (GameState.miniVars[8] == 0) {
                        // Swap neighbouring pairs
                        GameState.miniVars[11] = 0 + (GameState.random.nextInt() & 0x7fffffff) % (1 - 0 + 1);
                        // A coin flip picks the parity p, and pairs (p, p+1) are swapped stepping
                        // by 2. Five buttons give (0,1),(2,3) or (1,2),(3,4); four give
                        // (0,1),(2,3) or, with the break below, only (1,2).
                        for (int n = GameState.miniVars[11]; n < GameState.miniVars[11] + GameState.miniVars[15] - 1; n += 2) {
                            if (GameState.miniVars[15] % 2 == 0) {
                                // With an even count and odd parity the last pair would reach past
                                // the final button, so the loop stops there.
                                if (GameState.miniVars[11] == 1 && n >= GameState.miniVars[11] + GameState.miniVars[15] - 2) {
                                    break;
                                }
                            }
                            int nSwapIndex = GameState.miniVars[3 + n];
                            GameState.miniVars[3 + n] = GameState.miniVars[3 + n + 1];
                            GameState.miniVars[3 + n + 1] = nSwapIndex;
                        }
                        
                        // Reset row tick
                        GameState.miniVars[8] = 1;
                        // Starts the animation at step 1 and counts the swap.
                        GameState.miniVars[1] = 0;
                        GameState.miniVars[14]++;
                    }
                    else {
                        // Elapse ticks
                        GameState.miniVars[1]++;
                        // Every slot 12 + 1 ticks the step advances; after 3 + slot 13 it returns
                        // to 0, so steps 1..3 animate the swap and the rest are idle before the
                        // next one.
                        if (GameState.miniVars[1] > GameState.miniVars[12]) {
                            GameState.miniVars[1] = 0;
                            GameState.miniVars[8]++;
                            if (GameState.miniVars[8] > 3 + GameState.miniVars[13]) {
                                GameState.miniVars[8] = 0;
                            }
                        }
                        
                        // Check for end of shuffling
                        if (GameState.miniVars[14] >= GameState.miniVars[16] && GameState.miniVars[8] >= 3) {
                            // Once enough swaps are done, the next time the step reaches 3 input
                            // begins and pendingTimer is set to 0.
                            GameState.miniVars[0] = 3;
                            GameState.miniVars[8] = 0;
                            GameState.pendingTimer = 0;
                        }
                    }
                    break;
                }
            }
            else {
                if (GameState.screenState == 3 || GameState.screenState == 7 || GameState.screenState == 8) {
                    switch (GameState.miniVars[0]) {
                    case 3: // Input
                        if (GameState.screenState == 3) {
                            // Select mask 0x40020 judges the cursor: the identity at its position
                            // must be the target.
                            if ((GameState.pressedKeys & 0x40020) != 0) { // Select
                                // Checking if match
                                if (GameState.miniVars[3 + GameState.miniVars[10]] == GameState.miniVars[9]) {
                                    GameState.miniVars[0] = 6;
                                    // On a match the picker enters from the right (x 128, moving
                                    // left) for cursors in the right half, else from the left (x
                                    // -54), with its animation chosen by direction.
                                    if (GameState.miniVars[10] >= GameState.miniVars[15] / 2) {
                                        GameState.miniVars[20] = -1;
                                        GameState.miniVars[19] = 128;
                                    }
                                    else {
                                        GameState.miniVars[20] = 1;
                                        GameState.miniVars[19] = -54;
                                    }
                                    GameState.sprites[61].setAnimation(0, 0 + ((GameState.miniVars[20] < 0) ? 1 : 0), true);
                                }
                                else {
                                    // A wrong pick goes to stage 5.
                                    GameState.miniVars[0] = 5;
                                    GameState.sprites[61].setAnimation(1, 6, false);
                                }
                                
                                // Clear input
                                GameState.pointerX = 0;
                                GameState.pointerY = 0;
                                GameState.pressedKeys = 0;
                                GameState.heldKeys = 0;
                            }
                            else {
                                if ((GameState.pressedKeys & 0x8010) != 0) { // Left
                                    // Left wraps from position 0 to count - 1; right wraps by
                                    // modulo.
                                    GameState.miniVars[10]--;
                                    if (GameState.miniVars[10] < 0) {
                                        GameState.miniVars[10] += GameState.miniVars[15];
                                    }
                                    
                                    // Clear input
                                    GameState.pointerX = 0;
                                    GameState.pointerY = 0;
                                    GameState.pressedKeys = 0;
                                    GameState.heldKeys = 0;
                                }
                                else {
                                    if ((GameState.pressedKeys & 0x10040) != 0) { // Right
                                        GameState.miniVars[10] = (GameState.miniVars[10] + 1) % GameState.miniVars[15];
                                        
                                        // Clear input
                                        GameState.pointerX = 0;
                                        GameState.pointerY = 0;
                                        GameState.pressedKeys = 0;
                                        GameState.heldKeys = 0;
                                    }
                                }
                            }
                        }
                        break;
                    case 4:
                        // Stages 4 and 5 lift the offset by 6 per frame until it is -30 or less,
                        // then end the round while still in screenState 3; from 0 that is five
                        // frames of lifting.
                        if (GameState.miniVars[17] > -30) {
                            GameState.miniVars[17] -= 6;
                        }
                        else {
                            if (GameState.screenState == 3) {
                                GameState.endRound();
                            }
                        }
                        break;
                    case 5:
                        if (GameState.miniVars[17] > -30) {
                            GameState.miniVars[17] -= 6;
                        }
                        else {
                            if (GameState.screenState == 3) {
                                GameState.endRound();
                            }
                        }
                        break;
                    case 6: // Moving towards selected button
                        if (GameState.miniVars[20] > 0) {
                            // The picker steps 15 px per frame until it reaches or passes the
                            // selected position's x, clamped to 54 from the left and 74 from the
                            // right. Position x is 26 * pos + 11 + (5 - count) * 26 / 2, which
                            // centres the row: 11, 37, 63, 89, 115 for five buttons and 37, 63, 89
                            // for three.
                            if (GameState.miniVars[19] < 26 * GameState.miniVars[10] + 11 + (5 - GameState.miniVars[15]) * 26 / 2 && GameState.miniVars[19] < 54) {
                                GameState.miniVars[19] += 15;
                                if (GameState.miniVars[19] > 54) {
                                    GameState.miniVars[19] = 54;
                                }
                            }
                            else {
                                GameState.miniVars[0] = 4;
                            }
                        }
                        else {
                            if (GameState.miniVars[19] > 26 * GameState.miniVars[10] + 11 + (5 - GameState.miniVars[15]) * 26 / 2 && GameState.miniVars[19] > 74) {
                                GameState.miniVars[19] -= 15;
                                if (GameState.miniVars[19] < 74) {
                                    GameState.miniVars[19] = 74;
                                }
                            }
                            else {
                                GameState.miniVars[0] = 4;
                            }
                        }
                        // Arriving switches to stage 4 and starts its animations.
                        if (GameState.miniVars[0] == 4) {
                            GameState.sprites[61].setAnimation(0, 2 + ((GameState.miniVars[20] < 0) ? 1 : 0), true);
                            GameState.sprites[61].setAnimation(1, 5, false);
                            GameState.sprites[54].setAnimation(2, 6, false);
                        }
                        break;
                    }
                }
            }
            
            GameState.updateFrame();
        }
        
        // Phase 2: Draw screen
        if (phase == 2) {
            if (GameState.screenState != 6 || GameState.forceRedraw) {
                // Clear screen
                screen.setColor(3764045);
                screen.fillRect(0, 0, 128, 128);
                
                // Draw background
                GameState.drawBackdrop(screen);
                
                switch (GameState.miniVars[0]) {
                case 0:
                case 1:
                    // During wait and drop-in, animation slot 1 is drawn at the target's position,
                    // which before any shuffle equals its identity.
                    GameState.sprites[61].drawAnimated(screen, 1, 26 * GameState.miniVars[9] + 11 + (5 - GameState.miniVars[15]) * 26 / 2, 75, 0, 0, 0);
                    GameState.sprites[61].advanceFrame(1);
                    break;
                case 5:
                    screen.setColor(4106118);
                    // A wrong pick fills a box behind the cursor and draws frame 36, then falls
                    // through to the same animation as stage 4 at the cursor.
                    screen.fillRect(-5 + 26 * GameState.miniVars[10] + 11 + (5 - GameState.miniVars[15]) * 26 / 2, 75, 12, 12);
                    GameState.sprites[61].drawFrame(screen, 36, 26 * GameState.miniVars[10] + 11 + (5 - GameState.miniVars[15]) * 26 / 2, 75, 0, 0, 0);
                    // fall through
                case 4:
                    GameState.sprites[61].drawAnimated(screen, 1, 26 * GameState.miniVars[10] + 11 + (5 - GameState.miniVars[15]) * 26 / 2, 75, 0, 0, 0);
                    GameState.sprites[61].advanceFrame(1);
                    
                    if (GameState.miniVars[0] == 4) {
                        // Stage 4 adds the sprite 54 overlay at the cursor.
                        GameState.sprites[54].drawAnimated(screen, 2, 26 * GameState.miniVars[10] + 11 + (5 - GameState.miniVars[15]) * 26 / 2, 75, 0, 0, 0);
                        GameState.sprites[54].advanceFrame(2);
                    }
                    break;
                }
                
                // Draw buttons, in two passes by vertical offset
                for (int n = 0; n < 2; n++) {
                    // Buttons are drawn in two passes, first those with no downward offset and
                    // then those moving down, so the lower button of each swapping pair lands on
                    // top.
                    for (int m = 0; m < GameState.miniVars[15]; m++) {
                        // Calculate offsets
                        int nOffsetX;
                        int nOffsetY;
                        // Buttons outside any pair this swap (the last one under even parity with
                        // an odd count, position 0 under odd parity, the last one under odd parity
                        // with an even count) and any step 0 or past 3 get no offset.
                        if ((GameState.miniVars[11] == 0 && GameState.miniVars[15] % 2 == 1 && m == GameState.miniVars[15] - 1) ||
                            (GameState.miniVars[11] == 1 && m == 0) ||
                            (GameState.miniVars[11] == 1 && GameState.miniVars[15] % 2 == 0 && m == GameState.miniVars[15] - 1) ||
                            GameState.miniVars[8] > 3 || GameState.miniVars[8] == 0) {
                            nOffsetX = 0;
                            nOffsetY = 0;
                        }
                        else {
                            // In a pair the first member moves right 6 per step and down, the
                            // second left and up; the vertical amount is 3, 6, 3 for steps 1..3,
                            // tracing an arc.
                            if (m % 2 == GameState.miniVars[11]) {
                                nOffsetX = 6 * GameState.miniVars[8];
                                nOffsetY = (1 + (GameState.miniVars[8] - 1) % 2) * 3;
                            }
                            else {
                                nOffsetX = -6 * GameState.miniVars[8];
                                nOffsetY = (1 + (GameState.miniVars[8] - 1) % 2) * -3;
                            }
                        }
                        // The drop-in offset is raised here, in the draw phase, by 2 per button
                        // per pass.
                        if (GameState.miniVars[0] == 1 && GameState.miniVars[17] < 0) {
                            GameState.miniVars[17] += 2;
                        }
                        
                        int nOffsetSpecial = 0;
                        int nSourceY = 0;
                        // The offset applies to every button during stages 0 and 1 and only to the
                        // cursor's button in stages 4 and 5.
                        if (GameState.miniVars[0] <= 1 || (GameState.miniVars[0] == 4 || GameState.miniVars[0] == 5) && m == GameState.miniVars[10]) {
                            nOffsetSpecial = GameState.miniVars[17];
                        }

                        if ((n != 0 || nOffsetY <= 0) && (n != 1 || nOffsetY > 0)) {
                            GameState.sprites[61].drawFrame(screen, 0, nOffsetX + 26 * m + 11 + (5 - GameState.miniVars[15]) * 26 / 2,
                                nOffsetY + 87 + nOffsetSpecial, 0, 0, 0);
                        }
                    }
                }
                
                // Draw indicators
                switch (GameState.miniVars[0]) {
                case 1:
                    // Indicator frame 37 marks the target position during drop-in and the cursor
                    // during input; stages 4 and 6 draw the picker at its x on the button row.
                    GameState.sprites[61].drawFrame(screen, 37, 26 * GameState.miniVars[9] + 11 + (5 - GameState.miniVars[15]) * 26 / 2, 49, 0, 0, 0);
                    break;
                case 3:
                    GameState.sprites[61].drawFrame(screen, 37, 26 * GameState.miniVars[10] + 11 + (5 - GameState.miniVars[15]) * 26 / 2, 49, 0, 0, 0);
                    break;
                case 4:
                case 6:
                    GameState.sprites[61].drawAnimated(screen, 0, GameState.miniVars[19], 87, 0, 0, 0);
                    GameState.sprites[61].advanceFrame(0);
                    break;
                }
            }
            
            GameState.drawHud(screen);
        }
        
        // Phase 8: Check for win/lose
        if (phase == 8) {
            // Stage 4 or 6 is a win; a wrong pick or an unfinished run reports a loss.
            if (GameState.miniVars[0] == 4 || GameState.miniVars[0] == 6) {
                GameState.winFlag = true;
            }
            else {
                GameState.loseFlag = true;
            }
        }
        
        // Phase 3: Shutdown switch scene
        if (phase == 3) {
            // Release references
            GameState.miniVars = null;
        }
    }

}
