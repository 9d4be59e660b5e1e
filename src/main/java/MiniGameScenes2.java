/*
 * Runs seven small arcade rounds, each as one static method that switches on a phase code: 0
 * builds Game.miniVars from random rolls and bytes of one Game.levelData row and sets
 * Game.screenState to 0, 1 advances one update, 2 paints, 8 sets Game.winFlag or Game.loseFlag
 * from the stored outcome, and 3 drops the array, while four rounds also take 9 to re-read level
 * values mid-round. Game.miniVars is the whole state of whichever round is running, so a round's
 * phases must come between its own 0 and 3, and every phase except 0 and 3 expects the array to
 * exist. Most update work runs only while Game.screenState is 3, and every update ends with
 * Game.updateFrame. Painting is skipped in screen state 6 unless Game.forceRedraw is set, but the
 * HUD is always drawn.
 */
import javax.microedition.lcdui.Graphics;

final class MiniGameScenes2 {

    /**
     * Read once when the class is initialised, so every paint phase draws through the Graphics
     * object that Game.screenGraphics held at that moment; a later reassignment of
     * Game.screenGraphics is not seen here.
     */
    public static Graphics graphics = Game.screenGraphics;

    /**
     * Card game mini-arena
     *
     * @param phase 0 init, 9 reload level values, 1 update, 2 paint, 8 report result, 3 release
     */
    public static final void runCardGame(int phase) {
        // Card round layout in Game.miniVars: 0 outcome (0 playing, 1 or 2 ended, 3 reported), 1
        // to 3 timings from level row 48, 4 next deal time, 5 cards in play, 6 cursor, and for
        // card c: 7+c state, 10+c signed value, 13+c face 0 or 1, 16+c deadline.
        if (phase == 0) {
            Game.miniVars = new int[19];
            // Each level owns three consecutive bytes of row 48, masked to 0..255 and scaled by
            // 100; level 2 reads bytes 6, 7 and 8.
            Game.miniVars[1] = 100 * (Game.levelData[48][0 + 3 * Game.levelIndex] & 0xff);
            // The extra 1 lets the gap formula random % (miniVars[2] - miniVars[3]) + miniVars[3]
            // reach the upper byte value itself: bytes 10 and 5 give 1001 and 500, so gaps fall in
            // 500..1000. The modulus has to be positive, so the second byte must be at least the
            // third.
            Game.miniVars[2] = 100 * (Game.levelData[48][1 + 3 * Game.levelIndex] & 0xff) + 1;
            Game.miniVars[3] = 100 * (Game.levelData[48][2 + 3 * Game.levelIndex] & 0xff);
            Game.miniVars[5] = 0;
            // Masking off the sign bit keeps the remainder non-negative, so the cursor starts on
            // card 0, 1 or 2.
            Game.miniVars[6] = (Game.random.nextInt() & 0x7fffffff) % 3 + 0;
            // Times count down with Game.frameTime: a scheduled value is reached once frameTime is
            // at or below it. With a gap of 500..1000 the first deal comes when frameTime drops to
            // somewhere between 4500 and 4000.
            Game.miniVars[4] = 5000 - (((Game.random.nextInt() & 0x7fffffff) % (Game.miniVars[2] - Game.miniVars[3])) + Game.miniVars[3]);
            // Every card starts idle with value 1 and a random face, and its hand animation is set
            // to 4 plus that face.
            for (int card = 0; card < 3; card++) {
                Game.miniVars[7 + card + 0] = 0;
                Game.miniVars[7 + card + 3] = 1;
                Game.miniVars[7 + card + 6] = (Game.random.nextInt() & 0x7fffffff) % 2 + 0;
                Game.sprites[97].setAnimation(1 + card, 4 + Game.miniVars[7 + card + 6], true);
            }
            Game.sprites[98].setAnimation(0, 0, true);
            Game.screenState = 0;
        }
        // Re-reads the three timings and reschedules the next deal from 5000, without touching
        // card states, the cursor or the outcome.
        if (phase == 9) {
            Game.miniVars[1] = 100 * (Game.levelData[48][0 + 3 * Game.levelIndex] & 0xff);
            Game.miniVars[2] = 100 * (Game.levelData[48][1 + 3 * Game.levelIndex] & 0xff) + 1;
            Game.miniVars[3] = 100 * (Game.levelData[48][2 + 3 * Game.levelIndex] & 0xff);
            Game.miniVars[4] = 5000 - (((Game.random.nextInt() & 0x7fffffff) % (Game.miniVars[2] - Game.miniVars[3])) + Game.miniVars[3]);
            Game.sprites[98].setAnimation(0, 0, true);
        }
        if (phase == 1) {
            if (Game.screenState == 3) {
                // Cards are dealt and keys read only while the outcome is still 0; once an ending
                // is flagged, the next update acts on it.
                if (Game.miniVars[0] == 0) {
                    // Deals once frameTime reaches the scheduled time, but only while that time is
                    // still above the reaction window in miniVars[1]; the following deal is then
                    // pushed one more random gap later.
                    if (Game.miniVars[4] >= Game.frameTime && Game.miniVars[4] > Game.miniVars[1]) {
                        Game.miniVars[4] = Game.miniVars[4] - (((Game.random.nextInt() & 0x7fffffff) % (Game.miniVars[2] - Game.miniVars[3])) + Game.miniVars[3]);
                        if (Game.miniVars[5] < 3) {
                            boolean placed = false;
                            // Draws random cards until it hits an idle one, and also leaves the
                            // loop once all three card states are non-zero.
                            do {
                                int card = (Game.random.nextInt() & 0x7fffffff) % 3 + 0;
                                if (Game.miniVars[7 + card + 0] == 0) {
                                    // A dealt card gets value 2 and state 1; the sign of this
                                    // value later decides whether clearing the card loses the
                                    // round.
                                    Game.miniVars[7 + card + 3] = 2;
                                    Game.miniVars[7 + card + 0] = 1;
                                    // The deadline is one reaction window ahead: with a window of
                                    // 800 at frameTime 4200, the card must be handled before
                                    // frameTime falls to 3400.
                                    Game.miniVars[7 + card + 9] = Game.frameTime - Game.miniVars[1];
                                    Game.miniVars[5]++;
                                    placed = true;
                                    // The hand switches to animation 6 or 7 by face, and timer
                                    // animation 1 starts on the card's second layer.
                                    Game.sprites[97].setAnimation(1 + card, 6 + Game.miniVars[7 + card + 6], true);
                                    Game.sprites[97].setAnimation(4 + card, 1, true);
                                }
                                if (Game.miniVars[7] != 0 && Game.miniVars[8] != 0) {
                                    if (Game.miniVars[9] != 0) {
                                        placed = true;
                                    }
                                }
                            } while (!placed);
                        }
                    }
                    // Per-card states are 0 idle, 1 dealt and waiting, 2 missed, 3 just handled
                    // and 4 clearing. States 3 and 4 each last one update before the card returns
                    // to idle.
                    for (int card = 0; card < 3; card++) {
                        if (Game.miniVars[7 + card + 0] == 1) {
                            // Missing a deadline freezes the card in state 2 and sets outcome 1,
                            // which ends the round on the next update.
                            if (Game.miniVars[7 + card + 9] >= Game.frameTime) {
                                Game.sprites[97].setAnimation(4 + card, 3, true);
                                Game.miniVars[7 + card + 0] = 2;
                                Game.miniVars[0] = 1;
                            } else if ((Game.miniVars[7 + card + 9] + Game.miniVars[1] / 2) >= Game.frameTime
                                    && Game.sprites[97].getAnimation(4 + card) == 1) {
                                // Warning step, taken once frameTime is within half a window of
                                // the deadline: a deadline of 3400 with a window of 800 switches
                                // the timer to animation 2 at frameTime 3800 or below, and only
                                // from animation 1, so it happens once.
                                Game.sprites[97].setAnimation(4 + card, 2, true);
                            }
                        } else if (Game.miniVars[7 + card + 0] == 3) {
                            // Handling flips the face; the next update shows the cleared pose.
                            Game.miniVars[7 + card + 0] = 4;
                            Game.miniVars[7 + card + 6] = 1 - Game.miniVars[7 + card + 6];
                        } else if (Game.miniVars[7 + card + 0] == 4) {
                            // Clearing returns the card to idle and lowers the count of cards in
                            // play. A negative value here means the player handled a card that was
                            // idle, and that loses the round.
                            Game.sprites[97].setAnimation(1 + card, 8 + Game.miniVars[7 + card + 6], true);
                            Game.sprites[97].setAnimation(4 + card, 0, true);
                            Game.miniVars[7 + card + 0] = 0;
                            Game.miniVars[5]--;
                            if (Game.miniVars[7 + card + 3] < 0) {
                                Game.miniVars[0] = 2;
                            }
                        }
                    }
                    // A press in this mask handles the card under the cursor. An idle card has its
                    // value negated first, so 1 or 2 become -1 or -2 and the clear step loses; a
                    // dealt card keeps value 2 and clears without loss. Missed, handled and
                    // clearing cards ignore the press.
                    if ((Game.pressedKeys & 0x40020) != 0) {
                        if (Game.miniVars[7 + Game.miniVars[6] + 0] <= 1) {
                            if (Game.miniVars[7 + Game.miniVars[6] + 0] == 0) {
                                Game.miniVars[7 + Game.miniVars[6] + 3] *= -1;
                            }
                            Game.miniVars[7 + Game.miniVars[6] + 0] = 3;
                        }
                        // Pointer and key state are wiped so that the same press is not seen again
                        // on the next update.
                        Game.pointerX = 0;
                        Game.pointerY = 0;
                        Game.pressedKeys = 0;
                        Game.heldKeys = 0;
                    } else if ((Game.pressedKeys & 0x8010) != 0) {
                        // Adding 2 modulo 3 moves the cursor one card back with wrap-around: 0
                        // goes to 2.
                        Game.miniVars[6] = (Game.miniVars[6] + 2) % 3;
                        Game.pointerX = 0;
                        Game.pointerY = 0;
                        Game.pressedKeys = 0;
                        Game.heldKeys = 0;
                    } else if ((Game.pressedKeys & 0x10040) != 0) {
                        // Moves the cursor one card forward: 2 wraps to 0.
                        Game.miniVars[6] = (Game.miniVars[6] + 1) % 3;
                        Game.pointerX = 0;
                        Game.pointerY = 0;
                        Game.pressedKeys = 0;
                        Game.heldKeys = 0;
                    }
                } else if (Game.miniVars[0] == 1 || Game.miniVars[0] == 2) {
                    // Either ending is acted on once: the score is marked changed, the round is
                    // ended, and the outcome moves to 3 so this branch does not run again.
                    Game.scoreChanged = true;
                    Game.endRound();
                    Game.miniVars[0] = 3;
                }
            }
            Game.updateFrame();
        }
        if (phase == 2) {
            if (Game.screenState != 6 || Game.forceRedraw) {
                graphics.setColor(8077243);
                graphics.fillRect(0, 0, 128, 10);
                Game.drawBackdrop(graphics, 10, false);
                graphics.setColor(1200721);
                graphics.fillRect(0, 70, 128, 7);
                graphics.setColor(3503743);
                graphics.fillRect(0, 77, 128, 8);
                graphics.setColor(4090189);
                graphics.fillRect(0, 85, 128, -2);
                Game.sprites[99].drawFrame(graphics, 0, 64, 64, 0, 0, 0);
                Game.sprites[99].drawFrame(graphics, 25, 64, 0, 0, 0, 0);
                graphics.setColor(0);
                graphics.fillRect(0, 117, 128, 157);
                Game.sprites[104].drawFrame(graphics, 6, 64, 64, 0, 0, 0);
                graphics.setColor(3158064);
                graphics.fillRect(0, 83, 128, 24);
                graphics.setColor(2236962);
                graphics.fillRect(0, 107, 128, -86);
                Game.sprites[98].drawAnimated(graphics, 0, 64, 112, 0, 0, 0);
                Game.sprites[98].advanceFrame(0);
                graphics.setColor(5855577);
                graphics.fillRect(0, 117, 128, 40);
                graphics.drawLine(0, 89, 127, 89);
                graphics.drawLine(0, 94, 127, 94);
                graphics.drawLine(0, 100, 127, 100);
                graphics.drawLine(0, 108, 127, 108);
                graphics.drawLine(35, 85, 28, 116);
                graphics.drawLine(89, 85, 96, 116);
                graphics.setColor(10987431);
                graphics.drawLine(0, 83, 127, 83);
                graphics.drawLine(0, 118, 127, 118);
                // Cards sit at x 30, 64 and 98. States 0 to 2 draw the hand, as a fixed frame 11
                // or 12 once missed, and from state 1 on they add the timer layer; the timer
                // animation advances even while it is not drawn.
                for (int card = 0; card < 3; card++) {
                    if (Game.miniVars[7 + card + 0] <= 2) {
                        if (Game.miniVars[7 + card + 0] == 2) {
                            Game.sprites[97].drawFrame(graphics, 11 + Game.miniVars[7 + card + 6], 30 + (card * 34), 103, 0, 0, 0);
                        } else {
                            Game.sprites[97].drawAnimated(graphics, 1 + card, 30 + (card * 34), 103, 0, 0, 0);
                            Game.sprites[97].advanceFrame(1 + card);
                        }
                        if (Game.miniVars[7 + card + 0] >= 1) {
                            Game.sprites[97].drawAnimated(graphics, 4 + card, 30 + (card * 34), 103, 0, 0, 0);
                        }
                        Game.sprites[97].advanceFrame(4 + card);
                    } else if (Game.miniVars[7 + card + 0] == 3 || Game.miniVars[7 + card + 0] == 4) {
                        // States 3 and 4 draw one frame: 5 plus the face, plus 4 when the value's
                        // magnitude is 2, so a dealt card shows 9 or 10 and an idle one 5 or 6.
                        Game.sprites[97].drawFrame(graphics, 5 + Game.miniVars[7 + card + 6] + ((Math.abs(Game.miniVars[7 + card + 3]) - 1) * 4), 30 + (card * 34), 103, 0, 0, 0);
                    }
                }
                // The cursor frame changes to 1 plus the face while its card is being handled or
                // cleared, and it sits one pixel below the cards.
                if (Game.miniVars[7 + Game.miniVars[6] + 0] == 3 || Game.miniVars[7 + Game.miniVars[6] + 0] == 4) {
                    Game.sprites[97].drawFrame(graphics, 1 + Game.miniVars[7 + Game.miniVars[6] + 6], 30 + (Game.miniVars[6] * 34), 104, 0, 0, 0);
                } else {
                    Game.sprites[97].drawFrame(graphics, 0, 30 + (Game.miniVars[6] * 34), 104, 0, 0, 0);
                }
            }
            Game.drawHud(graphics);
        }
        if (phase == 8) {
            // Only an outcome still at 0 counts as a win; a miss, a wrong press and the reported
            // state 3 all lose.
            if (Game.miniVars[0] == 0) {
                Game.winFlag = true;
            } else {
                Game.loseFlag = true;
            }
        }
        if (phase == 3) {
            Game.miniVars = null;
        }
    }

    /**
     * Slider game mini-arena
     *
     * @param phase 0 init, 9 reload level values, 1 update, 2 paint, 8 report result, 3 release
     */
    public static final void runSliderGame(int phase) {
        if (phase == 0) {
            // Slider round layout: 0 safe distance in pixels, 2 fail flag, 3 player direction, 4
            // player position and 7 target position in tenths of a pixel, 5 dot animation choice,
            // 6 target direction, 8 target speed, 9 mean move time, 10 next change time, 11 shake.
            Game.miniVars = new int[12];
            Game.miniVars[0] = Game.levelData[49][0 + 3 * Game.levelIndex] & 0xff;
            Game.miniVars[9] = 100 * (Game.levelData[49][1 + 3 * Game.levelIndex] & 0xff);
            Game.miniVars[8] = Game.levelData[49][2 + 3 * Game.levelIndex] & 0xff;
            // Hard mode keeps the first level's distance byte but uses the current level's time
            // and speed.
            if (Game.hardMode == 1) {
                Game.miniVars[0] = Game.levelData[49][0] & 0xff;
            }
            Game.sprites[100].setAnimation(0, 0, true);
            Game.miniVars[5] = 0;
            // Dot sprites use animation slots 1 to 11 and start on animation 6, the same value
            // that 6 plus a zero choice gives later.
            for (int dot = 0; dot <= 10; dot++) {
                Game.sprites[100].setAnimation(1 + dot, 6, true);
            }
            Game.miniVars[2] = 0;
            Game.miniVars[6] = 0;
            Game.miniVars[3] = 0;
            // A value of 640 tenths puts both the player and the target at pixel 64 at the start.
            Game.miniVars[7] = 640;
            Game.miniVars[4] = 640;
            // The first change of motion comes at frameTime 4600.
            Game.miniVars[10] = 4600;
            Game.screenState = 0;
        }
        // Re-reads the time and speed, and resets the dot choice and the change timer to 4600, but
        // keeps the target's current direction and both positions.
        if (phase == 9) {
            Game.miniVars[9] = 100 * (Game.levelData[49][1 + 3 * Game.levelIndex] & 0xff);
            Game.miniVars[8] = Game.levelData[49][2 + 3 * Game.levelIndex] & 0xff;
            Game.miniVars[5] = 0;
            Game.miniVars[10] = 4600;
        }
        if (phase == 1) {
            // Movement and the fail test run only during play and only until the player has
            // failed.
            if (Game.screenState == 3 && Game.miniVars[2] == 0) {
                boolean changed = false;
                if (Game.miniVars[5] == 0) {
                    // From rest, the target picks a random side and moves for the mean time plus
                    // -400..399: a mean of 2000 gives 1600 to 2399 before the next change.
                    if (Game.miniVars[10] >= Game.frameTime) {
                        int side = (Game.random.nextInt() & 0x7fffffff) % 2 + 0;
                        Game.miniVars[5] = 1 + side;
                        Game.miniVars[6] = side == 0 ? -1 : 1;
                        Game.miniVars[10] = Game.frameTime - (Game.miniVars[9] + ((Game.random.nextInt() & 0x7fffffff) % 800 - 400));
                        changed = true;
                    }
                } else if (Game.miniVars[10] >= Game.frameTime) {
                    // From motion, the target rests for between a sixth and a third of the mean
                    // time: a mean of 1800 gives a rest of 300..599.
                    Game.miniVars[5] = 0;
                    Game.miniVars[6] = 0;
                    Game.miniVars[10] = Game.frameTime - ((Game.random.nextInt() & 0x7fffffff) % (Game.miniVars[9] / 3 - Game.miniVars[9] / 6) + Game.miniVars[9] / 6);
                    changed = true;
                }
                // The target advances by its speed in tenths per update, or stays put while
                // resting.
                Game.miniVars[7] += Game.miniVars[6] * Game.miniVars[8];
                // && binds before ||, so this bounces only when the target heads right past pixel
                // 98 or left below pixel 30; the dot animation then follows the new direction and
                // a fresh move time is drawn.
                if (Game.miniVars[6] > 0 && Game.miniVars[7] / 10 > 98 || Game.miniVars[6] < 0 && Game.miniVars[7] / 10 < 30) {
                    Game.miniVars[6] *= -1;
                    Game.miniVars[5] = Game.miniVars[6] < 0 ? 1 : 2;
                    Game.miniVars[10] = Game.frameTime - (Game.miniVars[9] + ((Game.random.nextInt() & 0x7fffffff) % 800 - 400));
                    changed = true;
                }
                // Dot animations are restarted only when the motion changed, so they are not reset
                // on every update.
                if (changed) {
                    for (int dot = 0; dot <= 10; dot++) {
                        Game.sprites[100].setAnimation(1 + dot, 6 + Game.miniVars[5], true);
                    }
                }
                // Held keys steer the player. The animation is set only when it differs, so a held
                // key does not restart it each update; releasing the keys switches a moving
                // animation to 3.
                if ((Game.heldKeys & 0x8010) != 0) {
                    Game.miniVars[3] = -1;
                    if (Game.sprites[100].getAnimation(0) != 1) {
                        Game.sprites[100].setAnimation(0, 1, true);
                    }
                } else if ((Game.heldKeys & 0x10040) != 0) {
                    Game.miniVars[3] = 1;
                    if (Game.sprites[100].getAnimation(0) != 2) {
                        Game.sprites[100].setAnimation(0, 2, true);
                    }
                } else {
                    Game.miniVars[3] = 0;
                    if (Game.sprites[100].getAnimation(0) == 1 || Game.sprites[100].getAnimation(0) == 2) {
                        Game.sprites[100].setAnimation(0, 3, true);
                    }
                }
                // The player moves 10 tenths, one pixel, per update faster than the target.
                Game.miniVars[4] += Game.miniVars[3] * (Game.miniVars[8] + 10);
                // Fails once the pixel gap between player and target exceeds the safe distance
                // less 10, with both positions truncated to whole pixels first: a distance of 30
                // fails at a gap of 21 or more.
                if (Game.miniVars[0] - Math.abs(Game.miniVars[4] / 10 - Game.miniVars[7] / 10) < 10) {
                    Game.miniVars[2] = 1;
                    Game.miniVars[11] = 5;
                    // The fall animation faces the side the player slipped off, the dots are
                    // stilled, and shaking starts at 5.
                    if (Game.miniVars[4] < Game.miniVars[7]) {
                        Game.sprites[100].setAnimation(0, 5, false);
                    } else {
                        Game.sprites[100].setAnimation(0, 4, false);
                    }
                    for (int dot = 0; dot <= 10; dot++) {
                        Game.sprites[100].setAnimation(1 + dot, 6, true);
                    }
                    Game.scoreChanged = true;
                    Game.endRound();
                }
            }
            // In screen states 5, 7 and 8 the dots are stilled each update, and a player who has
            // not failed is put into animation 3 once.
            if (Game.screenState == 8 || Game.screenState == 7 || Game.screenState == 5) {
                for (int dot = 0; dot <= 10; dot++) {
                    Game.sprites[100].setAnimation(1 + dot, 6, true);
                }
                if (Game.miniVars[2] == 0 && Game.sprites[100].getAnimation(0) != 3) {
                    Game.sprites[100].setAnimation(0, 3, true);
                }
            }
            // Shake decays with alternating sign, 5, -4, 3, -2, 1, 0, and the paint phase adds it
            // to the vertical position of the scene.
            if (Game.miniVars[11] != 0) {
                Game.miniVars[11] = Game.miniVars[11] > 0 ? (Game.miniVars[11] * -1) + 1 : (Game.miniVars[11] * -1) - 1;
            }
            Game.updateFrame();
        }
        if (phase == 2) {
            if (Game.screenState != 6 || Game.forceRedraw) {
                Game.drawGradient(graphics, 0, 70, 2636908, 6977680, 5);
                Game.drawGradient(graphics, 85, 43, 4090189, 10050359, 6);
                graphics.setColor(8077243);
                graphics.fillRect(0, 0, 128, 10);
                Game.drawBackdrop(graphics, 10, false);
                graphics.setColor(1200721);
                graphics.fillRect(0, 70, 128, 7);
                graphics.setColor(3503743);
                graphics.fillRect(0, 77, 128, 8);
                Game.sprites[99].drawFrame(graphics, 1, 64, 64 + Game.miniVars[11], 0, 0, 0);
                Game.sprites[99].drawFrame(graphics, 25, 64, Game.miniVars[11], 0, 0, 0);
                // Ten dots flank the target, with none at its centre. Dots ±1 sit the safe
                // distance away and each further dot sits 20 pixels beyond the last: with a
                // distance of 30 and the target at 64 they land at 34 and 94, then 14 and 114.
                // Dots outside -20..148 are neither drawn nor advanced.
                for (int dot = -5; dot <= 5; dot++) {
                    if (dot != 0) {
                        int x;
                        if (dot != -1 && dot != 1) {
                            x = Game.miniVars[7] / 10 + (dot > 0 ? 1 : -1) * (Game.miniVars[0] - 20) + 20 * dot;
                        } else {
                            x = Game.miniVars[7] / 10 + Game.miniVars[0] * dot;
                        }
                        if (x > -20 && x < 148) {
                            Game.sprites[100].drawAnimated(graphics, 1 + dot + 5, x, 115 + Game.miniVars[11], 0, 0, 0);
                            Game.sprites[100].advanceFrame(1 + dot + 5);
                        }
                    }
                }
                // The player is drawn last, over the dots, at its whole-pixel position.
                Game.sprites[100].drawAnimated(graphics, 0, Game.miniVars[4] / 10, 115 + Game.miniVars[11], 0, 0, 0);
                Game.sprites[100].advanceFrame(0);
            }
            Game.drawHud(graphics);
        }
        if (phase == 8) {
            // Wins only when the fail flag was never set.
            if (Game.miniVars[2] == 0) {
                Game.winFlag = true;
            } else {
                Game.loseFlag = true;
            }
        }
        if (phase == 3) {
            Game.miniVars = null;
        }
    }

    /**
     * Timing game mini-arena
     *
     * @param phase 0 init, 1 update, 2 paint, 8 report result, 3 release
     */
    public static final void runTimingGame(int phase) {
        if (phase == 0) {
            // Timing round layout: 0 stage (0 waiting, 1 press flash, 2 result), 1 step and 2
            // jitter from row 50 scaled by 100, 3 limit on marked flashes, 4 plain flash length
            // and 5 marked window length in updates, 6 scratch and counter, 7 frame shown, 8 flash
            // count, 9 updates since the flash began, 10 next flash, 11 blink, 12 result offset,
            // 13..22 flash times, 23..32 marks.
            Game.miniVars = new int[33];
            Game.miniVars[1] = 100 * (Game.levelData[50][0 + (Game.levelIndex * 5)] & 0xff);
            Game.miniVars[2] = 100 * (Game.levelData[50][1 + (Game.levelIndex * 5)] & 0xff);
            Game.miniVars[3] = Game.levelData[50][2 + (Game.levelIndex * 5)] & 0xff;
            Game.miniVars[4] = Game.levelData[50][3 + (Game.levelIndex * 5)] & 0xff;
            Game.miniVars[5] = Game.levelData[50][4 + (Game.levelIndex * 5)] & 0xff;
            // build the descending list of flash start times
            do {
                // Each flash time is the previous one, or 5000 for the first, less the step plus a
                // jitter in -jitter..+jitter: a step of 800 with jitter 200 puts the first flash
                // in 4000..4400. Generation stops after an entry at or below 1000, or after ten
                // entries.
                Game.miniVars[6] = (Game.miniVars[8] == 0 ? 5000 : Game.miniVars[13 + Game.miniVars[8] - 1 + 0]) - Game.miniVars[1];
                Game.miniVars[13 + Game.miniVars[8] + 0] = Game.miniVars[6]
                        + ((Game.random.nextInt() & 0x7fffffff) % (Game.miniVars[2] + 1 - -Game.miniVars[2]) + -Game.miniVars[2]);
                Game.miniVars[8]++;
            } while (Game.miniVars[13 + Game.miniVars[8] - 1 + 0] > 1000 && Game.miniVars[8] < 10);
            // A final entry at or below 0 is dropped from the count; its value stays in the array.
            if (Game.miniVars[13 + Game.miniVars[8] - 1 + 0] <= 0) {
                Game.miniVars[8]--;
            }
            // Marks random flashes among all but the last, never the same one twice, until the
            // mark count reaches the limit or every eligible flash is marked; with five flashes
            // and a limit of 2, two of the first four are marked. The limit is checked after
            // marking, so at least one flash is marked.
            if (Game.miniVars[8] > 1) {
                while (true) {
                    Game.miniVars[6] = (Game.random.nextInt() & 0x7fffffff) % (Game.miniVars[8] - 1 - 0) + 0;
                    if (Game.miniVars[13 + Game.miniVars[6] + 10] == 0) {
                        Game.miniVars[13 + Game.miniVars[6] + 10] = 1;
                        Game.miniVars[10]++;
                        if (Game.miniVars[10] < Game.miniVars[8] - 1 && Game.miniVars[10] < Game.miniVars[3]) {
                            continue;
                        }
                        break;
                    }
                }
            }
            // The counters borrowed for generation are cleared before play.
            Game.miniVars[6] = 0;
            Game.miniVars[10] = 0;
            Game.miniVars[7] = 0;
            Game.miniVars[0] = 0;
            Game.screenState = 0;
        }
        if (phase == 1) {
            if (Game.screenState == 3) {
                // The first press with any bit outside 0x3c00 commits: the stage moves to the
                // press flash and a 5-step countdown starts. Later presses are ignored because the
                // stage is no longer 0.
                if (Game.miniVars[0] == 0 && (Game.pressedKeys & ~0x3c00) != 0) {
                    Game.miniVars[6] = 5;
                    Game.miniVars[0] = 1;
                }
                if (Game.miniVars[0] == 0) {
                    // A flash starts once frameTime drops below the next stored time; it shows a
                    // random frame 1 or 2 and counts its updates from 0.
                    if (Game.frameTime < Game.miniVars[13 + Game.miniVars[10] + 0]) {
                        Game.miniVars[9] = 0;
                        Game.miniVars[7] = 1 + ((Game.random.nextInt() & 0x7fffffff) % 2 + 0);
                        Game.miniVars[10]++;
                    }
                    if (Game.miniVars[7] != 0) {
                        Game.miniVars[9]++;
                        // A plain flash holds its frame for the plain length. A marked one shows
                        // frame 3 for the window length after its first update, then one random
                        // frame, then clears: a window of 3 shows frame 3 on updates 2 to 4 and
                        // clears from update 6.
                        if (Game.miniVars[13 + Game.miniVars[10] - 1 + 10] == 0) {
                            if (Game.miniVars[9] > Game.miniVars[4]) {
                                Game.miniVars[7] = 0;
                            }
                        } else if (Game.miniVars[9] > 1 && Game.miniVars[9] <= 1 + Game.miniVars[5]) {
                            Game.miniVars[7] = 3;
                        } else if (Game.miniVars[9] > 1 + Game.miniVars[5] && Game.miniVars[9] <= 2 + Game.miniVars[5]) {
                            Game.miniVars[7] = 1 + ((Game.random.nextInt() & 0x7fffffff) % 2 + 0);
                        } else if (Game.miniVars[9] > 2 + Game.miniVars[5]) {
                            Game.miniVars[7] = 0;
                        }
                    }
                }
            }
            // The frame stops being chosen once the stage leaves 0, so the frame judged is the one
            // showing when the key was pressed. The countdown also runs in the update of the
            // press, so painting sees 4, 3, 2 and 1 before the result stage begins.
            if (Game.screenState != 6) {
                if (Game.miniVars[0] == 1) {
                    Game.miniVars[6]--;
                    if (Game.miniVars[6] == 0) {
                        // A press during the marked window earns the blink; from here on the scene
                        // is drawn 15 pixels lower.
                        if (Game.miniVars[7] == 3) {
                            Game.miniVars[11] = 5;
                        }
                        Game.miniVars[0] = 2;
                        Game.miniVars[12] = 15;
                    }
                } else if (Game.miniVars[0] == 2) {
                    // The result stage counts up from 0 and ends the round at 10, but only while
                    // the round is still in play.
                    Game.miniVars[6]++;
                    if (Game.miniVars[6] == 10 && Game.screenState == 3) {
                        Game.endRound();
                    }
                }
                if (Game.miniVars[11] > 0) {
                    Game.miniVars[11]--;
                }
            }
            Game.updateFrame();
        }
        if (phase == 2) {
            if (Game.screenState != 6 || Game.forceRedraw) {
                Game.drawGradient(graphics, 0 + Game.miniVars[12], 70 + Game.miniVars[12], 2636908, 6977680, 5);
                Game.drawGradient(graphics, 85 + Game.miniVars[12], 43 + Game.miniVars[12], 4090189, 10050359, 6);
                graphics.setColor(8077243);
                graphics.fillRect(0, 0 + Game.miniVars[12], 128, 10);
                Game.drawBackdrop(graphics, 10, false);
                graphics.setColor(1200721);
                graphics.fillRect(0, 70 + Game.miniVars[12], 128, 7);
                graphics.setColor(3503743);
                graphics.fillRect(0, 77 + Game.miniVars[12], 128, 8);
                Game.sprites[99].drawFrame(graphics, 1, 64, 64 + Game.miniVars[12], 0, 0, 0);
                Game.sprites[99].drawFrame(graphics, 25, 64, Game.miniVars[12], 0, 0, 0);
                // Draws frame 0 plus the frame shown, so frame 0 appears when nothing is flashing.
                Game.sprites[101].drawFrame(graphics, 0 + Game.miniVars[7], 64, 64 + Game.miniVars[12], 0, 0, 0);
                if (Game.miniVars[0] == 0) {
                    Game.sprites[101].drawFrame(graphics, Game.miniVars[7] == 3 ? 8 : 7, 64, 64 + Game.miniVars[12], 0, 0, 0);
                } else if (Game.miniVars[0] == 1) {
                    // Press flash: at 4 the whole screen is filled with one colour, at 3 and 1 two
                    // 32-pixel bands cover the top and bottom, and at 2 two 64-pixel bands cover
                    // all of it.
                    if (Game.miniVars[6] == 4) {
                        graphics.setColor(16777215);
                        graphics.fillRect(0, 0, 128, 128);
                    } else {
                        graphics.setColor(0);
                        graphics.fillRect(0, 0, 128, Game.miniVars[6] % 2 == 1 ? 32 : 64);
                        graphics.fillRect(0, Game.miniVars[6] % 2 == 1 ? 96 : 64, 128, Game.miniVars[6] % 2 == 1 ? 32 : 64);
                    }
                } else if (Game.miniVars[0] == 2) {
                    // Result: frame 4 for a hit and 5 otherwise, inside a framed border whose
                    // colour follows the parity of the blink count; a miss keeps the blink at 0,
                    // so its border does not alternate.
                    Game.sprites[101].drawFrame(graphics, Game.miniVars[7] == 3 ? 4 : 5, 64, 64 + Game.miniVars[12], 0, 0, 0);
                    graphics.setColor(Game.miniVars[11] % 2 == 0 ? 5921370 : 16777130);
                    graphics.fillRect(0, 0, 128, 30);
                    graphics.fillRect(0, 30, 8, 118);
                    graphics.fillRect(120, 30, 128, 118);
                    graphics.fillRect(0, 118, 128, 128);
                    graphics.setColor(16777215);
                    for (int line = 0; line < 3; line++) {
                        graphics.drawRect(8 + line, 30 + line, 112 - (line * 2), 88 - (line * 2));
                    }
                    graphics.setColor(0);
                    for (int line = 0; line < 3; line++) {
                        graphics.drawLine(11, 118 + line + 1, 123, 118 + line + 1);
                        graphics.drawLine(120 + line + 1, 33, 120 + line + 1, 121);
                    }
                }
            }
            Game.drawHud(graphics);
        }
        if (phase == 8) {
            // Wins only when a press was made and the frame showing at that moment was 3.
            if (Game.miniVars[0] != 0 && Game.miniVars[7] == 3) {
                Game.winFlag = true;
            } else {
                Game.loseFlag = true;
            }
        }
        if (phase == 3) {
            Game.miniVars = null;
        }
    }

    /**
     * Lane game mini-arena
     *
     * @param phase 0 init, 9 reload level values, 1 update, 2 paint, 8 report result, 3 release
     */
    public static final void runLaneGame(int phase) {
        if (phase == 0) {
            // Lane round layout: 0 outcome (0 playing, 1 caught a type-1 item, 2 dropped another
            // type), 2 spawn counter, 3 catcher width, 5 and 14 stack spacing and start, 7 catcher
            // x, 8 spawn interval, 9 move speed, 10 width class, 12 facing, 15 catches, 16 pose,
            // 17 slowdown per catch, 18 top stack index, 19..21 fall speed per type. Item i uses
            // 22+i type, 42+i x, 62+i y and 82+i state; indices 10..13 are stack levels and 14..19
            // are splash slots.
            Game.miniVars = new int[110];
            Game.miniVars[1] = 1 + Game.levelIndex % 3;
            // The width class is byte 9 of the level's ten-byte block; hard mode takes byte 29,
            // the third block's.
            Game.miniVars[10] = Game.levelData[51][9 + (Game.levelIndex * 10)] & 0xff;
            if (Game.hardMode == 1) {
                Game.miniVars[10] = Game.levelData[51][29] & 0xff;
            }
            // Each width class narrows the catcher by 3 pixels: class 2 gives 30.
            Game.miniVars[3] = 36 - 3 * Game.miniVars[10];
            for (int speed = 0; speed < 3; speed++) {
                Game.miniVars[19 + speed] = Game.levelData[51][0 + speed + (Game.levelIndex * 10)] & 0xff;
            }
            Game.miniVars[8] = Game.levelData[51][6 + (Game.levelIndex * 10)] & 0xff;
            Game.miniVars[9] = Game.levelData[51][7 + (Game.levelIndex * 10)] & 0xff;
            Game.miniVars[17] = Game.levelData[51][8 + (Game.levelIndex * 10)] & 0xff;
            // Starts the catcher at an x from 10 up to 95 less its width, so with width 30 the
            // range is 10..65.
            Game.miniVars[7] = (Game.random.nextInt() & 0x7fffffff) % (96 - Game.miniVars[3] - 10) + 10;
            for (int item = 0; item < 10; item++) {
                do {
                    // Bytes 3 and 4 are shares out of ten against a roll of 0..9: bytes 5 and 3
                    // give type 0 at 50%, type 1 at 30% and type 2 at 20%. A type 1 that directly
                    // follows another type 1 is rolled again.
                    int roll = (Game.random.nextInt() & 0x7fffffff) % 10 + 0;
                    if (roll < (Game.levelData[51][3 + (Game.levelIndex * 10)] & 0xff)) {
                        Game.miniVars[22 + item + 0] = 0;
                    } else if (roll < (Game.levelData[51][3 + (Game.levelIndex * 10)] & 0xff) + (Game.levelData[51][4 + (Game.levelIndex * 10)] & 0xff)) {
                        Game.miniVars[22 + item + 0] = 1;
                    } else {
                        Game.miniVars[22 + item + 0] = 2;
                    }
                } while (item > 0 && Game.miniVars[22 + item + 0] == 1 && Game.miniVars[22 + item - 1 + 0] == Game.miniVars[22 + item + 0]);
                if (item == 0) {
                    // x runs from 10 to 95, and each item after the first is redrawn until it lies
                    // at least 20 pixels from the one before.
                    Game.miniVars[22 + item + 20] = (Game.random.nextInt() & 0x7fffffff) % 86 + 10;
                } else {
                    // keep neighbouring items at least 20 pixels apart
                    do {
                        Game.miniVars[22 + item + 20] = (Game.random.nextInt() & 0x7fffffff) % 86 + 10;
                    } while ((Game.miniVars[22 + item + 20] - Game.miniVars[22 + item - 1 + 20] >= 0 ? Game.miniVars[22 + item + 20] - Game.miniVars[22 + item - 1 + 20] : Game.miniVars[22 + item - 1 + 20] - Game.miniVars[22 + item + 20]) < 20);
                }
                // Items wait above the top edge at y -9 in state 0.
                Game.miniVars[22 + item + 40] = -9;
            }
            Game.sprites[102].setAnimation(0, 0, true);
            Game.sprites[105].setAnimation(1, 14, true);
            Game.sprites[105].setAnimation(2, 18, true);
            Game.sprites[49].setAnimation(3, 0, true);
            // Pose 2 is the resting pose for facing 0, matching animations 14 and 18 set above; a
            // top index of 9 means the stack is empty.
            Game.miniVars[16] = 2;
            Game.miniVars[0] = 0;
            Game.miniVars[18] = 9;
            Game.screenState = 0;
        }
        // Re-reads speeds, spawn interval, move speed and slowdown, and re-rolls every item that
        // is not falling, sending it back to waiting; falling items and the catcher keep their
        // state.
        if (phase == 9) {
            Game.miniVars[1] = 1 + Game.levelIndex % 3;
            for (int speed = 0; speed < 3; speed++) {
                Game.miniVars[19 + speed] = Game.levelData[51][0 + speed + (Game.levelIndex * 10)] & 0xff;
            }
            Game.miniVars[8] = Game.levelData[51][6 + (Game.levelIndex * 10)] & 0xff;
            Game.miniVars[9] = Game.levelData[51][7 + (Game.levelIndex * 10)] & 0xff;
            Game.miniVars[17] = Game.levelData[51][8 + (Game.levelIndex * 10)] & 0xff;
            for (int item = 0; item < 10; item++) {
                if (Game.miniVars[22 + item + 60] != 1) {
                    do {
                        int roll = (Game.random.nextInt() & 0x7fffffff) % 10 + 0;
                        if (roll < (Game.levelData[51][3 + (Game.levelIndex * 10)] & 0xff)) {
                            Game.miniVars[22 + item + 0] = 0;
                        } else if (roll < (Game.levelData[51][3 + (Game.levelIndex * 10)] & 0xff) + (Game.levelData[51][4 + (Game.levelIndex * 10)] & 0xff)) {
                            Game.miniVars[22 + item + 0] = 1;
                        } else {
                            Game.miniVars[22 + item + 0] = 2;
                        }
                    } while (item > 0 && Game.miniVars[22 + item + 0] == 1 && Game.miniVars[22 + item - 1 + 0] == Game.miniVars[22 + item + 0]);
                    if (item == 0) {
                        Game.miniVars[22 + item + 20] = (Game.random.nextInt() & 0x7fffffff) % 86 + 10;
                    } else {
                        do {
                            Game.miniVars[22 + item + 20] = (Game.random.nextInt() & 0x7fffffff) % 86 + 10;
                        } while ((Game.miniVars[22 + item + 20] - Game.miniVars[22 + item - 1 + 20] >= 0 ? Game.miniVars[22 + item + 20] - Game.miniVars[22 + item - 1 + 20] : Game.miniVars[22 + item - 1 + 20] - Game.miniVars[22 + item + 20]) < 20);
                    }
                    Game.miniVars[22 + item + 40] = -9;
                    Game.miniVars[22 + item + 60] = 0;
                }
            }
        }
        if (phase == 1) {
            if (Game.screenState == 3) {
                if (Game.miniVars[0] == 0) {
                    // Held keys move the catcher by its speed within 0..96. Pose and animations
                    // change only when the direction changes, the resting pose faces the last
                    // direction, and the body animation is offset by the catch count.
                    if ((Game.heldKeys & 0x8010) != 0) { // left
                        Game.miniVars[7] -= Game.miniVars[9];
                        if (Game.miniVars[7] < 0) {
                            Game.miniVars[7] = 0;
                        }
                        if (Game.miniVars[16] != 1) {
                            Game.miniVars[12] = 1;
                            Game.miniVars[16] = 1;
                            Game.sprites[105].setAnimation(1, 9 + Game.miniVars[15], true);
                            Game.sprites[105].setAnimation(2, 13, true);
                        }
                    } else if ((Game.heldKeys & 0x10040) != 0) { // right
                        Game.miniVars[7] += Game.miniVars[9];
                        if (Game.miniVars[7] > 96) {
                            Game.miniVars[7] = 96;
                        }
                        if (Game.miniVars[16] != 0) {
                            Game.miniVars[12] = 0;
                            Game.miniVars[16] = 0;
                            Game.sprites[105].setAnimation(1, 4 + Game.miniVars[15], true);
                            Game.sprites[105].setAnimation(2, 8, true);
                        }
                    } else if (Game.miniVars[16] != 3 && Game.miniVars[16] != 2) {
                        Game.miniVars[16] = Game.miniVars[12] == 1 ? 3 : 2;
                        Game.sprites[105].setAnimation(1, Game.miniVars[12] == 1 ? 19 + Game.miniVars[15] : 14 + Game.miniVars[15], true);
                        Game.sprites[105].setAnimation(2, Game.miniVars[12] == 1 ? 23 : 18, true);
                    }
                }
                // Every spawn interval, the first waiting item starts to fall, and setting the
                // index to 10 ends the search. The counter is 0 on the first update, so one item
                // drops at once; with an interval of 20, the next follows 20 updates later.
                if (Game.miniVars[2] % Game.miniVars[8] == 0) {
                    Game.miniVars[2] = 0;
                    for (int item = 0; item < 10; item++) {
                        if (Game.miniVars[22 + item + 60] == 0) {
                            Game.miniVars[22 + item + 60] = 1;
                            item = 10;
                        }
                    }
                }
                Game.miniVars[2]++;
            }
            if (Game.screenState != 6) {
                // Outside the pause state, falling items move down by the speed of their own type,
                // also after play has ended.
                for (int item = 0; item < 10; item++) {
                    if (Game.miniVars[22 + item + 60] == 1) {
                        Game.miniVars[22 + item + 40] += Game.miniVars[19 + Game.miniVars[22 + item + 0]];
                        // A catch needs the item to cross y 88 during this step, its x to lie
                        // inside the catcher span, and the round to be in play.
                        if (Game.miniVars[22 + item + 40] >= 88 && Game.miniVars[22 + item + 40] < 88 + Game.miniVars[19 + Game.miniVars[22 + item + 0]]
                                && Game.miniVars[22 + item + 20] >= Game.miniVars[7] && Game.miniVars[22 + item + 20] <= Game.miniVars[7] + Game.miniVars[3] && Game.screenState == 3) {
                            Game.miniVars[22 + item + 60] = 3;
                            // Catching a type 1 loses: the item is pinned at y 88 and its x is
                            // made relative to the catcher, so it is drawn riding it.
                            if (Game.miniVars[22 + item + 0] == 1) {
                                Game.miniVars[22 + item + 40] = 88;
                                Game.miniVars[22 + item + 20] -= Game.miniVars[7];
                                Game.sprites[105].setAnimation(1, Game.miniVars[12] == 1 ? 35 : 34, false);
                                Game.sprites[49].setAnimation(3, 2, true);
                                Game.miniVars[0] = 1;
                                Game.scoreChanged = true;
                                Game.endRound();
                            } else {
                                // Any other catch adds to the count and slows the catcher, but
                                // only for the first three; the stack grows up to level 13, four
                                // levels in all.
                                if (Game.miniVars[15] < 3) {
                                    Game.miniVars[15]++;
                                    Game.miniVars[9] -= Game.miniVars[17];
                                }
                                boolean grown = false;
                                if (Game.miniVars[18] < 13) {
                                    Game.miniVars[18]++;
                                    grown = true;
                                }
                                Game.miniVars[22 + item + 40] = 90;
                                // The new top level sits at y 90; once the stack is full, the top
                                // level is set again instead.
                                Game.miniVars[22 + Game.miniVars[18] + 40] = 90;
                                // Levels are 9 pixels apart unless that needs more than the width
                                // less 12; then the gap is (width - 21) / (levels - 1), and the
                                // start centres the stack. With width 30, two levels get offsets
                                // 10 and 19, and three get gap 4 and offsets 11, 15 and 19.
                                int stackSize = Game.miniVars[18] - 10 + 1;
                                Game.miniVars[5] = stackSize * 9 > Game.miniVars[3] - 12 ? (Game.miniVars[3] - 12 - 9) / (stackSize - 1) : 9;
                                Game.miniVars[14] = stackSize * 9 > Game.miniVars[3] - 12 ? Game.miniVars[3] - Game.miniVars[5] * (stackSize - 1) >> 1
                                        : Game.miniVars[3] - (stackSize - 1) * 9 >> 1;
                                if (grown) {
                                    // Offsets are laid out again only when a level was added,
                                    // since otherwise the count has not changed.
                                    for (int level = 10; level <= Game.miniVars[18]; level++) {
                                        Game.miniVars[22 + level + 20] = Game.miniVars[14];
                                        Game.miniVars[14] += Game.miniVars[5];
                                    }
                                }
                                Game.miniVars[16] = Game.miniVars[12] == 1 ? 5 : 4;
                                Game.sprites[105].setAnimation(1, Game.miniVars[12] == 1 ? 28 + Game.miniVars[15] - 1 : 24 + Game.miniVars[15] - 1, true);
                            }
                        }
                        // The ground is y 120. An item that is not type 1 landing there loses
                        // while in play; a type 1 landing does not, and starts a splash.
                        if (Game.miniVars[22 + item + 40] >= 120) {
                            Game.miniVars[22 + item + 40] = 120;
                            if (Game.miniVars[22 + item + 0] != 1) {
                                Game.miniVars[22 + item + 60] = 4;
                                if (Game.screenState == 3) {
                                    Game.sprites[49].setAnimation(3, 2, true);
                                    Game.sprites[105].setAnimation(1, Game.miniVars[12] == 1 ? 37 : 36, false);
                                    Game.sprites[105].setAnimation(2, Game.miniVars[12] == 1 ? 23 : 18, false);
                                    Game.miniVars[0] = 2;
                                    Game.scoreChanged = true;
                                    Game.endRound();
                                }
                            } else {
                                Game.miniVars[22 + item + 60] = 2;
                                // Copies the landed item into the first free splash slot 14..19
                                // and uses its type field as a 16-update countdown; if all six
                                // slots are busy, no splash is shown.
                                for (int slot = 14; slot < 20; slot++) {
                                    if (Game.miniVars[22 + slot + 60] == 0) {
                                        Game.miniVars[22 + slot + 60] = Game.miniVars[22 + item + 60];
                                        Game.miniVars[22 + slot + 20] = Game.miniVars[22 + item + 20];
                                        Game.miniVars[22 + slot + 40] = Game.miniVars[22 + item + 40];
                                        Game.miniVars[22 + slot + 0] = 16;
                                        slot = 20;
                                    }
                                }
                            }
                        }
                    } else if (Game.miniVars[22 + item + 60] == 4) {
                        // A landed losing item shows one frame of state 4 before it settles in
                        // state 5.
                        Game.miniVars[22 + item + 60] = 5;
                    }
                }
                // Splash countdowns free their slot when they reach 0.
                for (int slot = 14; slot < 20; slot++) {
                    if (Game.miniVars[22 + slot + 60] == 2) {
                        if (Game.miniVars[22 + slot + 0] > 0) {
                            Game.miniVars[22 + slot + 0]--;
                        }
                        if (Game.miniVars[22 + slot + 0] == 0) {
                            Game.miniVars[22 + slot + 60] = 0;
                        }
                    }
                }
            }
            // Once play is over without a loss, the end pose is set once; animation 1 on sprite 49
            // slot 3 marks that it has run.
            if (Game.screenState > 3 && Game.screenState != 6 && Game.miniVars[0] != 2 && Game.miniVars[0] != 1
                    && Game.sprites[49].getAnimation(3) != 1) {
                Game.sprites[105].setAnimation(1, Game.miniVars[12] == 1 ? 39 : 38, true);
                Game.sprites[105].setAnimation(2, Game.miniVars[12] == 1 ? 23 : 18, true);
                Game.sprites[49].setAnimation(3, 1, true);
            }
            Game.updateFrame();
        }
        if (phase == 2) {
            if (Game.screenState != 6 || Game.forceRedraw) {
                Game.drawGradient(graphics, 0, 70, 2636908, 6977680, 5);
                Game.drawGradient(graphics, 85, 43, 4090189, 10050359, 6);
                graphics.setColor(8077243);
                graphics.fillRect(0, 0, 128, 10);
                Game.drawBackdrop(graphics, 10, false);
                graphics.setColor(1200721);
                graphics.fillRect(0, 70, 128, 7);
                graphics.setColor(3503743);
                graphics.fillRect(0, 77, 128, 8);
                Game.sprites[99].drawFrame(graphics, 1, 64, 64, 0, 0, 0);
                Game.sprites[102].drawAnimated(graphics, 0, 64, 64, 0, 0, 0);
                Game.sprites[102].advanceFrame(0);
                Game.sprites[49].drawAnimated(graphics, 3, 20, 90, 0, 0, 0);
                Game.sprites[49].advanceFrame(3);
                for (int item = 0; item < 10; item++) {
                    // A caught type-1 item rides the catcher: its x is relative to the catcher and
                    // its y follows the vertical offset of the body animation's current frame.
                    if (Game.miniVars[22 + item + 60] == 3 && Game.miniVars[22 + item + 0] == 1) {
                        Game.sprites[105].drawFrame(graphics, 22 + Game.miniVars[22 + item + 0], Game.miniVars[7] + Game.miniVars[22 + item + 20], Game.miniVars[22 + item + 40] + Game.sprites[105].getFrameY(Game.sprites[105].getFrame(1)), 0, 0, 0);
                    }
                }
                // Stack levels from 10 up to the top index are drawn the same way, each with the
                // frame for its stored type.
                for (int level = 10; level <= Game.miniVars[18]; level++) {
                    Game.sprites[105].drawFrame(graphics, 22 + Game.miniVars[22 + level + 0], Game.miniVars[7] + Game.miniVars[22 + level + 20], Game.miniVars[22 + level + 40] + Game.sprites[105].getFrameY(Game.sprites[105].getFrame(1)), 0, 0, 0);
                }
                // The catcher base frame depends on the width class, and the body is centred on
                // the catcher; the body's second layer is hidden after a type-1 catch.
                Game.sprites[105].drawFrame(graphics, 19 + Game.miniVars[10], Game.miniVars[7], 88 + Game.sprites[105].getFrameY(Game.sprites[105].getFrame(1)), 0, 0, 0);
                Game.sprites[105].drawAnimated(graphics, 1, Game.miniVars[7] + (Game.miniVars[3] >> 1) - 5, 94, 0, 0, 0);
                Game.sprites[105].advanceFrame(1);
                if (Game.miniVars[0] != 1) {
                    Game.sprites[105].drawAnimated(graphics, 2, Game.miniVars[7] + (Game.miniVars[3] >> 1) - 5, 94, 0, 0, 0);
                    Game.sprites[105].advanceFrame(2);
                }
                // States 4 and 5 use the landed frames, 25 or 26 for type 0 and 27 or 28 for the
                // other types. Falling items in state 1 are drawn at their own positions, a type-1
                // item in state 2 is left to its splash, and caught items appear only through the
                // stack.
                for (int item = 0; item < 10; item++) {
                    if (Game.miniVars[22 + item + 60] != 1 && Game.miniVars[22 + item + 60] != 2) {
                        if (Game.miniVars[22 + item + 60] == 4) {
                            Game.sprites[105].drawFrame(graphics, Game.miniVars[22 + item + 0] == 0 ? 25 : 27, Game.miniVars[22 + item + 20], Game.miniVars[22 + item + 40], 0, 0, 0);
                        } else if (Game.miniVars[22 + item + 60] == 5) {
                            Game.sprites[105].drawFrame(graphics, Game.miniVars[22 + item + 0] == 0 ? 26 : 28, Game.miniVars[22 + item + 20], Game.miniVars[22 + item + 40], 0, 0, 0);
                        }
                    } else if (Game.miniVars[22 + item + 60] == 1 || Game.miniVars[22 + item + 0] != 1) {
                        Game.sprites[105].drawFrame(graphics, 22 + Game.miniVars[22 + item + 0], Game.miniVars[22 + item + 20], Game.miniVars[22 + item + 40], 0, 0, 0);
                    }
                }
                for (int slot = 14; slot < 20; slot++) {
                    if (Game.miniVars[22 + slot + 60] == 2) {
                        Game.sprites[105].drawFrame(graphics, 23, Game.miniVars[22 + slot + 20], Game.miniVars[22 + slot + 40], 0, 0, 0);
                    }
                }
            }
            Game.drawHud(graphics);
        }
        if (phase == 8) {
            // Either loss outcome reports a loss; a round with no type-1 catch and no dropped item
            // wins.
            if (Game.miniVars[0] == 2 || Game.miniVars[0] == 1) {
                Game.loseFlag = true;
            } else {
                Game.winFlag = true;
            }
        }
        if (phase == 3) {
            Game.miniVars = null;
        }
    }

    /**
     * Meter game mini-arena
     *
     * @param phase 0 init, 1 update, 2 paint, 8 report result, 3 release
     */
    public static final void runMeterGame(int phase) {
        if (phase == 0) {
            // Meter round layout: 11 meter value 0..100; 14/15 and 16/17 drain and gain pairs for
            // phases 0 and 1, copied into 12/13; 9 and 10 drain and gain intervals in ms; 4 and 5
            // offer gap and offer length; 19 and 20 phase lengths; 24 chance percent; 0 elapsed
            // ms; 1 player state (0 ready, 1 busy, 2 won, 3 lost); 2 offer shown; 3 next offer
            // change; 6 phase; 7 and 8 next drain and gain times; 18 next phase change; 21 pending
            // gain; 22 display bias; 23 waiting on an effect; 25 slot with an effect; 26 bar
            // flash; 27 offer type; 28 run of type 0; 29..48 five projectiles as state, x, y and
            // speed.
            Game.miniVars = new int[49];
            Game.miniVars[11] = Game.levelData[52][0 + (12 * Game.levelIndex)] & 0xff;
            Game.miniVars[14] = Game.levelData[52][1 + (12 * Game.levelIndex)] & 0xff;
            Game.miniVars[15] = Game.levelData[52][2 + (12 * Game.levelIndex)] & 0xff;
            Game.miniVars[16] = Game.levelData[52][3 + (12 * Game.levelIndex)] & 0xff;
            Game.miniVars[17] = Game.levelData[52][4 + (12 * Game.levelIndex)] & 0xff;
            Game.miniVars[9] = 10 * (Game.levelData[52][5 + (12 * Game.levelIndex)] & 0xff);
            Game.miniVars[10] = 10 * (Game.levelData[52][6 + (12 * Game.levelIndex)] & 0xff);
            Game.miniVars[4] = 100 * (Game.levelData[52][7 + (12 * Game.levelIndex)] & 0xff);
            Game.miniVars[5] = 100 * (Game.levelData[52][8 + (12 * Game.levelIndex)] & 0xff);
            Game.miniVars[19] = 100 * (Game.levelData[52][9 + (12 * Game.levelIndex)] & 0xff);
            Game.miniVars[20] = 100 * (Game.levelData[52][10 + (12 * Game.levelIndex)] & 0xff);
            Game.miniVars[24] = Game.levelData[52][11 + (12 * Game.levelIndex)] & 0xff;
            Game.miniVars[2] = 0;
            Game.miniVars[1] = 0;
            for (int slot = 0; slot < 5; slot++) {
                Game.miniVars[29 + slot + 0] = 0;
            }
            Game.miniVars[6] = 0;
            Game.miniVars[0] = 0;
            Game.miniVars[3] = 0;
            Game.miniVars[7] = 0;
            Game.miniVars[8] = 0;
            Game.miniVars[18] = Game.miniVars[19];
            Game.miniVars[22] = 0;
            // -1 means that no slot's effect animation is showing.
            Game.miniVars[25] = -1;
            Game.sprites[103].setAnimation(1, 0, true);
            Game.sprites[103].setAnimation(0, 3, true);
            // Picks the display level from the starting value as the highest level whose lower
            // bound 20*(level-1) the value exceeds: 45 gives level 3, and 0 sets no level.
            for (int level = 5; level > 0; level--) {
                if (Game.miniVars[11] > 100 * (level - 1) / 5) {
                    Game.sprites[99].setAnimation(2, 1 + level - 1, true);
                    break;
                }
            }
            Game.sprites[50].setAnimation(4, 0, true);
            Game.sprites[99].setAnimation(5, 8, true);
            Game.needsReload = true;
            Game.screenState = 0;
        }
        if (phase == 1) {
            if (Game.screenState == 3) {
                if (Game.miniVars[1] < 2) {
                    // Elapsed time advances by the real milliseconds since the last tick; a gap of
                    // 500 ms or more adds nothing, so a stall does not push every timer forward at
                    // once.
                    if (System.currentTimeMillis() - Game.lastTickMillis < 500L) {
                        Game.miniVars[0] += (int) (System.currentTimeMillis() - Game.lastTickMillis);
                    }
                    if (Game.miniVars[6] == 0) {
                        if (Game.miniVars[2] == 0) {
                            // A hidden offer appears once its time comes and stays for the offer
                            // length. During the first gap-plus-length ms it is always type 0;
                            // after that, type 1 comes with a chance of (percent + 1) in 100.
                            if (Game.miniVars[3] <= Game.miniVars[0]) {
                                Game.miniVars[3] = Game.miniVars[0] + Game.miniVars[5];
                                Game.miniVars[2] = 1;
                                if (Game.miniVars[0] <= (Game.miniVars[4] + Game.miniVars[5]) * 1) {
                                    Game.miniVars[27] = 0;
                                } else {
                                    Game.miniVars[27] = (Game.random.nextInt() & 0x7fffffff) % 100 + 0 <= Game.miniVars[24] ? 1 : 0;
                                }
                                // Caps runs of type 0: with 20 percent, 100/21 is 4, so a fifth
                                // type 0 in a row is turned into type 1 and the run starts over.
                                if (Game.miniVars[27] == 0) {
                                    Game.miniVars[28]++;
                                    if (Game.miniVars[28] > 100 / (Game.miniVars[24] + 1)) {
                                        Game.miniVars[28] = 0;
                                        Game.miniVars[27] = 1;
                                    }
                                } else {
                                    Game.miniVars[28] = 0;
                                }
                                Game.sprites[103].setAnimation(1, 1 + Game.miniVars[27], false);
                            }
                        } else if (Game.miniVars[3] <= Game.miniVars[0]) {
                            // A shown offer hides once its time is up, and the next one appears
                            // after the gap plus -200..199 ms.
                            Game.miniVars[3] = Game.miniVars[0] + Game.miniVars[4] + ((Game.random.nextInt() & 0x7fffffff) % 400 - 200);
                            Game.miniVars[2] = 0;
                            Game.sprites[103].setAnimation(1, 0, true);
                        }
                    }
                    if (Game.miniVars[6] == 0) {
                        if (Game.miniVars[1] == 0) {
                            // A press is consumed at once. On a visible offer at frame 4 or later,
                            // the offer is stored as 1 plus its type in the first empty slot and
                            // the throw animation starts; with all five slots full, nothing
                            // happens. Otherwise the miss animation 10 plays. In both cases the
                            // player is busy until animation 0 ends.
                            if ((Game.pressedKeys & ~0x3c00) != 0) {
                                Game.pointerX = 0;
                                Game.pointerY = 0;
                                Game.pressedKeys = 0;
                                Game.heldKeys = 0;
                                if (Game.miniVars[2] == 1 && Game.sprites[103].getFrame(1) >= 4) {
                                    boolean placed = false;
                                    for (int slot = 0; slot < 5; slot++) {
                                        if (Game.miniVars[29 + slot + 0] == 0) {
                                            placed = true;
                                            Game.miniVars[29 + slot + 0] = 1 + Game.miniVars[27];
                                            break;
                                        }
                                    }
                                    if (placed) {
                                        Game.miniVars[1] = 1;
                                        Game.miniVars[2] = 0;
                                        Game.sprites[103].setAnimation(0, 4 + Game.miniVars[27], false);
                                        Game.sprites[103].setAnimation(1, 0, true);
                                    }
                                } else {
                                    Game.miniVars[1] = 1;
                                    Game.sprites[103].setAnimation(0, 10, false);
                                }
                            }
                        } else if (Game.sprites[103].isAnimationDone(0)) {
                            // When the action animation ends, the player is ready again and each
                            // stored item is launched from x 41, y 95 with upward speed 15,
                            // becoming state 3 for type 0 or state 4 for type 1.
                            Game.miniVars[1] = 0;
                            Game.sprites[103].setAnimation(0, 3, true);
                            for (int slot = 0; slot < 5; slot++) {
                                if (Game.miniVars[29 + slot + 0] == 1 || Game.miniVars[29 + slot + 0] == 2) {
                                    Game.miniVars[29 + slot + 0] = 3 + (Game.miniVars[29 + slot + 0] - 1);
                                    Game.miniVars[29 + slot + 5] = 41;
                                    Game.miniVars[29 + slot + 10] = 95;
                                    Game.miniVars[29 + slot + 15] = 15;
                                    Game.sprites[99].setAnimation(6 + slot, 7, false);
                                }
                            }
                        }
                    } else if ((Game.pressedKeys & ~0x3c00) != 0) {
                        // In phase 1 a press queues one gain and raises the display; animation 6
                        // is restarted only when it is not already playing.
                        Game.pointerX = 0;
                        Game.pointerY = 0;
                        Game.pressedKeys = 0;
                        Game.heldKeys = 0;
                        Game.miniVars[21] = 1;
                        Game.miniVars[22] = 4;
                        if (Game.sprites[103].getAnimation(0) != 6 || Game.sprites[103].isAnimationDone(0)) {
                            Game.sprites[103].setAnimation(0, 6, false);
                        }
                    } else if (Game.sprites[103].getAnimation(0) == 6 && Game.sprites[103].isAnimationDone(0)) {
                        Game.sprites[103].setAnimation(0, 9, true);
                    }
                }
                // Projectiles move 7 pixels right per update while their upward speed drops by 7:
                // y goes 80, 72, 71, 77, 90, 110 over six updates, and on the sixth x passes 80,
                // where it is clamped and the projectile lands.
                for (int slot = 0; slot < 5; slot++) {
                    if (Game.miniVars[29 + slot + 0] >= 3) {
                        Game.miniVars[29 + slot + 5] += 7;
                        Game.miniVars[29 + slot + 10] -= Game.miniVars[29 + slot + 15];
                        Game.miniVars[29 + slot + 15] -= 7;
                        if (Game.miniVars[29 + slot + 5] >= 80) {
                            Game.miniVars[29 + slot + 5] = 80;
                            // A type 0 landing queues a gain and shows that slot's effect. A type
                            // 1 landing takes the phase-0 gain off the meter at once, flashes the
                            // bar, lowers the display, and holds the phase clock until animation 3
                            // finishes.
                            if (Game.miniVars[29 + slot + 0] == 3) {
                                Game.miniVars[21] = 1;
                                Game.miniVars[22] = 4;
                                Game.miniVars[25] = slot;
                            } else {
                                Game.miniVars[26] = -4;
                                Game.miniVars[11] -= Game.miniVars[15];
                                Game.miniVars[22] = -4;
                                Game.miniVars[23] = 1;
                                Game.sprites[99].setAnimation(3, 6, false);
                            }
                            Game.miniVars[29 + slot + 0] = 0;
                        }
                    }
                    // The effect marker clears once that slot's animation has finished.
                    if (Game.miniVars[25] == slot && Game.sprites[99].isAnimationDone(6 + slot)) {
                        Game.miniVars[25] = -1;
                    }
                }
                // The phase clock waits while the effect animation runs.
                if (Game.miniVars[23] == 1) {
                    if (Game.sprites[99].isAnimationDone(3)) {
                        Game.miniVars[23] = 0;
                    }
                } else if (Game.miniVars[18] <= Game.miniVars[0]) {
                    // Phase 0 gives way to phase 1 only when the player is ready and no slot is in
                    // use; until then the check repeats on each update. Phase 1 lasts its own
                    // length, after which phase 0 resumes with the next offer one gap away.
                    if (Game.miniVars[6] == 0) {
                        boolean allEmpty = true;
                        for (int slot = 0; slot < 5; slot++) {
                            if (Game.miniVars[29 + slot + 0] != 0) {
                                allEmpty = false;
                                break;
                            }
                        }
                        if (Game.miniVars[1] == 0 && allEmpty) {
                            Game.miniVars[18] = Game.miniVars[0] + Game.miniVars[20];
                            Game.miniVars[6] = 1;
                            Game.miniVars[2] = 0;
                            Game.sprites[103].setAnimation(1, 0, true);
                            Game.sprites[103].setAnimation(0, 9, true);
                            Game.sprites[99].setAnimation(3, 6, true);
                        }
                    } else {
                        Game.miniVars[18] = Game.miniVars[0] + Game.miniVars[19];
                        Game.miniVars[6] = 0;
                        Game.miniVars[3] = Game.miniVars[0] + Game.miniVars[4];
                        Game.sprites[103].setAnimation(0, 3, true);
                    }
                }
                // The active pair is chosen on each update, so a phase change takes effect at
                // once.
                if (Game.miniVars[6] == 0) {
                    Game.miniVars[12] = Game.miniVars[14];
                    Game.miniVars[13] = Game.miniVars[15];
                } else {
                    Game.miniVars[12] = Game.miniVars[16];
                    Game.miniVars[13] = Game.miniVars[17];
                }
                // Every drain interval the meter drops by the active drain.
                if (Game.miniVars[7] <= Game.miniVars[0]) {
                    Game.miniVars[7] = Game.miniVars[0] + Game.miniVars[9];
                    Game.miniVars[11] -= Game.miniVars[12];
                }
                // In phase 0 a queued gain is applied at once and flashes the bar. In phase 1 it
                // waits for the gain interval, so several presses within one interval add only a
                // single gain.
                if (Game.miniVars[6] == 0) {
                    if (Game.miniVars[21] == 1) {
                        Game.miniVars[21] = 0;
                        Game.miniVars[11] += Game.miniVars[13];
                        Game.miniVars[26] = 4;
                    }
                } else if (Game.miniVars[8] <= Game.miniVars[0]) {
                    Game.miniVars[8] = Game.miniVars[0] + Game.miniVars[10];
                    if (Game.miniVars[21] == 1) {
                        Game.miniVars[21] = 0;
                        Game.miniVars[11] += Game.miniVars[13];
                    }
                }
                // Reaching 100 wins and ends the round, and falling to 0 or below loses. In
                // between, the display level is worked out again.
                if (Game.miniVars[11] >= 100) {
                    Game.miniVars[11] = 100;
                    Game.miniVars[1] = 2;
                    Game.sprites[103].setAnimation(0, 8, true);
                    Game.endRound();
                } else if (Game.miniVars[11] > 0) {
                    int level = 5;
                    while (true) {
                        if (level <= 0) {
                            break;
                        }
                        // The bias shifts the tested value 20 up or down and moves one step toward
                        // 0 each time a level is found: a value of 50 with bias 4 shows level 4
                        // for four updates, then level 3.
                        if (Game.miniVars[11] + (Game.miniVars[22] == 0 ? 0 : Game.miniVars[22] > 0 ? 1 : -1) * 100 / 5 > 100 * (level - 1) / 5) {
                            if (Game.miniVars[22] > 0) {
                                Game.miniVars[22]--;
                            } else if (Game.miniVars[22] < 0) {
                                Game.miniVars[22]++;
                            }
                            if (Game.sprites[99].getAnimation(2) != 1 + level - 1) {
                                Game.sprites[99].setAnimation(2, 1 + level - 1, true);
                            }
                            break;
                        }
                        level--;
                    }
                } else {
                    // Losing pins the meter at 0 and sets the empty display.
                    Game.miniVars[11] = 0;
                    Game.miniVars[1] = 3;
                    Game.sprites[103].setAnimation(0, 7, true);
                    Game.sprites[99].setAnimation(2, 0, true);
                    Game.miniVars[23] = 1;
                    Game.sprites[99].setAnimation(3, 6, true);
                    Game.endRound();
                }
            }
            Game.updateFrame();
        }
        if (phase == 2) {
            if (Game.screenState != 6 || Game.forceRedraw) {
                Game.drawGradient(graphics, 0, 70, 2636908, 6977680, 5);
                Game.drawGradient(graphics, 85, 43, 4090189, 10050359, 6);
                graphics.setColor(8077243);
                graphics.fillRect(0, 0, 128, 10);
                Game.drawBackdrop(graphics, 10, false);
                graphics.setColor(1200721);
                graphics.fillRect(0, 70, 128, 7);
                graphics.setColor(3503743);
                graphics.fillRect(0, 77, 128, 8);
                Game.sprites[99].drawFrame(graphics, 0, 64, 64, 0, 0, 0);
                Game.sprites[99].drawFrame(graphics, 25, 64, 0, 0, 0, 0);
                graphics.setColor(0);
                graphics.drawRect(103, 6, 11, 71);
                graphics.setColor(16777215);
                // The inner border changes colour on even frame counts during phase 1.
                if (Game.miniVars[6] == 1 && Game.frameCounter % 2 == 0) {
                    graphics.setColor(16711680);
                }
                graphics.drawRect(104, 7, 9, 69);
                int barColor = 16776960;
                // The bar flash counts back toward 0 here in the paint phase, one step per paint,
                // and its sign picks the bar colour.
                if (Game.miniVars[26] < 0) {
                    Game.miniVars[26]++;
                    barColor = 65535;
                } else if (Game.miniVars[26] > 0) {
                    Game.miniVars[26]--;
                    barColor = 16744448;
                }
                graphics.setColor(barColor);
                graphics.fillRect(105, 8, 8, 68);
                graphics.setColor(2636908);
                // The bar is filled, then covered from the top: a value of 25 leaves 51 of its 68
                // pixels covered and 17 showing.
                graphics.fillRect(105, 8, 8, 68 - 68 * Game.miniVars[11] / 100);
                Game.sprites[99].drawAnimated(graphics, 5, 108, 80, 0, 0, 0);
                Game.sprites[99].advanceFrame(5);
                Game.sprites[103].drawAnimated(graphics, 1, 1, 110, 0, 0, 0);
                Game.sprites[103].advanceFrame(1);
                int meterLevel;
                // At display level 3 or above, the rectangle of frame 5 + 2*(level-2) is filled
                // behind the level animation.
                if ((meterLevel = Game.sprites[99].getAnimation(2)) >= 3) {
                    graphics.setColor(16777132);
                    graphics.fillRect(80 + Game.sprites[99].getFrameX(5 + (meterLevel - 2) * 2), 103 + Game.sprites[99].getFrameY(5 + (meterLevel - 2) * 2),
                            Game.sprites[99].getFrameWidth(5 + (meterLevel - 2) * 2), Game.sprites[99].getFrameHeight(5 + (meterLevel - 2) * 2));
                }
                Game.sprites[99].drawAnimated(graphics, 2, 80, 103, 0, 0, 0);
                Game.sprites[99].advanceFrame(2);
                // The overlay animation shows during phase 1 or while an effect is awaited; the
                // extra sprite shows only in phase 1 before a result.
                if (Game.miniVars[6] == 1 || Game.miniVars[23] == 1) {
                    Game.sprites[99].drawAnimated(graphics, 3, 80, 103 + Game.sprites[99].getFrameY(5 + (meterLevel - 2) * 2), 0, 0, 0);
                    Game.sprites[99].advanceFrame(3);
                    if (Game.miniVars[6] == 1 && Game.miniVars[1] != 2 && Game.miniVars[1] != 3) {
                        Game.sprites[50].drawAnimated(graphics, 4, 64, 44, 0, 0, 0);
                        Game.sprites[50].advanceFrame(4);
                    }
                }
                Game.sprites[103].drawAnimated(graphics, 0, 27, 110, 0, 0, 0);
                Game.sprites[103].advanceFrame(0);
                // Only type 0 projectiles are drawn while in flight.
                for (int slot = 0; slot < 5; slot++) {
                    if (Game.miniVars[29 + slot + 0] == 3) {
                        Game.sprites[103].drawFrame(graphics, 18, Game.miniVars[29 + slot + 5], Game.miniVars[29 + slot + 10], 0, 0, 0);
                    }
                    if (Game.miniVars[25] == slot) {
                        Game.sprites[99].drawAnimated(graphics, 6 + slot, 50, 70, 0, 0, 0);
                        Game.sprites[99].advanceFrame(6 + slot);
                    }
                }
            }
            Game.drawHud(graphics);
        }
        if (phase == 8) {
            // Only a full meter wins.
            if (Game.miniVars[1] == 2) {
                Game.winFlag = true;
            } else {
                Game.loseFlag = true;
            }
        }
        if (phase == 3) {
            Game.miniVars = null;
        }
    }

    /**
     * Choice game mini-arena
     *
     * @param phase 0 init, 1 update, 2 paint, 8 report result, 3 release
     */
    public static final void runChoiceGame(int phase) {
        if (phase == 0) {
            // Choice round layout: 1 piece count, 2 pieces placed, 3 pieces revealed, 4 reveal
            // step and 5 extra time from row 53, 6 play start threshold, 7 blink, 0 stage (0
            // waiting, 1 right, 2 wrong, 3 finished); piece p uses 8+p kind, 13+p x and 18+p y.
            Game.miniVars = new int[23];
            // Three pieces plus one for every three levels: level 4 gives four.
            Game.miniVars[1] = 3 + (Game.levelIndex / 3);
            Game.miniVars[4] = 100 * (Game.levelData[53][0 + (Game.levelIndex * 2)] & 0xff);
            Game.miniVars[5] = 100 * (Game.levelData[53][1 + (Game.levelIndex * 2)] & 0xff);
            for (int piece = 0; piece < Game.miniVars[1]; piece++) {
                do {
                    // Kinds run 0..2 and never repeat back to back; each piece starts below the
                    // column of its kind, at x 14, 59 or 104 and y 80.
                    Game.miniVars[8 + piece + 0] = (Game.random.nextInt() & 0x7fffffff) % 3 + 0;
                } while (piece > 0 && Game.miniVars[8 + piece + 0] == Game.miniVars[8 + piece - 1 + 0]);
                Game.miniVars[8 + piece + 5] = 14 + (Game.miniVars[8 + piece + 0] * 45);
                Game.miniVars[8 + piece + 10] = 80;
            }
            // Play starts once frameTime falls to 4999; until then the target stack is previewed.
            Game.miniVars[6] = 4999;
            Game.miniVars[0] = 0;
            Game.sprites[54].setAnimation(0, 7, true);
            // Gives the reveal one step per piece plus the extra time: three pieces with step 500
            // and extra 1000 give 2500.
            Game.pendingTimer = (Game.miniVars[1] * Game.miniVars[4]) + Game.miniVars[5];
            Game.screenState = 0;
        }
        if (phase == 1) {
            // While the screen state is 2, pieces are revealed one step at a time as the pending
            // timer falls: with those numbers the first shows below 2500, the second below 2000
            // and the third below 1500.
            if (Game.screenState == 2) {
                if (Game.miniVars[3] < Game.miniVars[1] && Game.pendingTimer < (Game.miniVars[4] * (Game.miniVars[1] - Game.miniVars[3])) + Game.miniVars[5]) {
                    Game.miniVars[3]++;
                }
            } else if (Game.screenState == 3 && Game.miniVars[6] >= Game.frameTime && Game.miniVars[2] < Game.miniVars[1]) {
                // A press in the combined mask answers for the next piece, and the answer is
                // judged on the following update.
                if (Game.miniVars[0] == 0) {
                    if ((Game.pressedKeys & 0x7c3fe) != 0) {
                        // The three masks split the combined mask with no bit in common, so each
                        // key matches exactly one kind; the press is right only when it matches
                        // the kind of the next piece.
                        if ((Game.pressedKeys & 0x8092) != 0 && Game.miniVars[8 + Game.miniVars[2] + 0] == 0
                                || (Game.pressedKeys & 0x64124) != 0 && Game.miniVars[8 + Game.miniVars[2] + 0] == 1
                                || (Game.pressedKeys & 0x10248) != 0 && Game.miniVars[8 + Game.miniVars[2] + 0] == 2) {
                            Game.miniVars[0] = 1;
                        } else {
                            Game.miniVars[0] = 2;
                        }
                        Game.pointerX = 0;
                        Game.pointerY = 0;
                        Game.pressedKeys = 0;
                        Game.heldKeys = 0;
                    }
                } else if (Game.miniVars[0] == 1) {
                    // A right answer places the piece, and the last one sets a 5-update blink and
                    // ends the round. A wrong answer ends the round at once.
                    Game.miniVars[2]++;
                    if (Game.miniVars[2] < Game.miniVars[1]) {
                        Game.miniVars[0] = 0;
                    } else {
                        Game.miniVars[7] = 5;
                        Game.miniVars[0] = 3;
                        Game.endRound();
                    }
                } else if (Game.miniVars[0] == 2) {
                    Game.miniVars[0] = 3;
                    Game.endRound();
                }
            }
            // Placed pieces slide 10 pixels per update toward x 65, snapping once within 10, and
            // drop toward their stack height 116 - 4*(index+1): piece 0 goes from x 14 through 24,
            // 34, 44, 54 to 65, and from y 80 to 112 in four updates.
            for (int piece = 0; piece < Game.miniVars[2]; piece++) {
                if (Game.miniVars[8 + piece + 5] < 65) {
                    Game.miniVars[8 + piece + 5] += 10;
                } else if (Game.miniVars[8 + piece + 5] > 65) {
                    Game.miniVars[8 + piece + 5] -= 10;
                }
                if (Math.abs(Game.miniVars[8 + piece + 5] - 65) < 10) {
                    Game.miniVars[8 + piece + 5] = 65;
                }
                if (Game.miniVars[8 + piece + 10] < 116 - (piece + 1) * 4) {
                    Game.miniVars[8 + piece + 10] += 10;
                }
                if (Game.miniVars[8 + piece + 10] > 116 - (piece + 1) * 4) {
                    Game.miniVars[8 + piece + 10] = 116 - (piece + 1) * 4;
                }
            }
            // The blink counts down here, and the paint phase alternates the background with it.
            if (Game.miniVars[7] > 0) {
                Game.miniVars[7]--;
            }
            Game.updateFrame();
        }
        if (phase == 2) {
            if (Game.screenState != 6 || Game.forceRedraw) {
                graphics.setColor(Game.miniVars[7] % 2 == 0 ? 0 : 16777130);
                graphics.fillRect(0, 0, 128, 128);
                graphics.setColor(8077243);
                graphics.fillRect(0, 0, 128, 0);
                Game.drawBackdrop(graphics, 0, false);
                Game.sprites[101].drawFrame(graphics, 6, 8, 10, 0, 0, 0);
                Game.sprites[104].drawFrame(graphics, 0, 64, 58, 0, 0, 0);
                for (int column = 0; column < 3; column++) {
                    Game.sprites[1].drawFrame(graphics, 13 + column, 14 + (column * 45), 77, 0, 0, 0);
                }
                graphics.setColor(16777215);
                graphics.fillRect(80, 21, 41, 41);
                // Before play starts, the target stack is drawn at x 100, y 56 with the revealed
                // pieces. In play, the base sits at 65, 116 and only placed pieces are drawn, at
                // their sliding positions. The top frame sits 4 pixels per piece above the base.
                Game.sprites[104].drawFrame(graphics, 1, Game.miniVars[6] < Game.frameTime ? 100 : 65, Game.miniVars[6] < Game.frameTime ? 56 : 116, 0, 0, 0);
                Game.sprites[104].drawFrame(graphics, 2, Game.miniVars[6] < Game.frameTime ? 100 : 65, Game.miniVars[6] < Game.frameTime ? 56 - (Game.miniVars[1] * 4) : 116 - (Game.miniVars[1] * 4), 0, 0, 0);
                for (int piece = 0; piece < (Game.miniVars[6] < Game.frameTime ? Game.miniVars[3] : Game.miniVars[2]); piece++) {
                    Game.sprites[104].drawFrame(graphics, 3 + Game.miniVars[8 + piece + 0], Game.miniVars[6] < Game.frameTime ? 100 : Game.miniVars[8 + piece + 5], Game.miniVars[6] < Game.frameTime ? 56 - ((piece + 1) * 4) : Game.miniVars[8 + piece + 10], 0, 0, 0);
                }
                // After the round ends, or when frameTime is at or below 0 with pieces left, the
                // target stack is drawn again at the preview spot for comparison, and a completed
                // stack adds the win animation.
                if (Game.miniVars[0] == 3 || (Game.frameTime <= 0 && Game.miniVars[2] < Game.miniVars[1])) {
                    Game.sprites[104].drawFrame(graphics, 1, 100, 56, 0, 0, 0);
                    Game.sprites[104].drawFrame(graphics, 2, 100, 56 - (Game.miniVars[1] * 4), 0, 0, 0);
                    for (int piece = 0; piece < Game.miniVars[3]; piece++) {
                        Game.sprites[104].drawFrame(graphics, 3 + Game.miniVars[8 + piece + 0], 100, 56 - ((piece + 1) * 4), 0, 0, 0);
                    }
                    if (Game.miniVars[2] == Game.miniVars[1]) {
                        Game.sprites[54].drawAnimated(graphics, 0, 0, 10, 0, 0, 0);
                        Game.sprites[54].advanceFrame(0);
                    }
                }
            }
            Game.drawHud(graphics);
        }
        if (phase == 8) {
            // Wins only when every piece was placed.
            if (Game.miniVars[2] == Game.miniVars[1]) {
                Game.winFlag = true;
            } else {
                Game.loseFlag = true;
            }
        }
        if (phase == 3) {
            Game.miniVars = null;
        }
    }

    /**
     * Swing game mini-arena
     *
     * @param phase 0 init, 9 reload level values, 1 update, 2 paint, 8 report result, 3 release
     */
    public static final void runSwingGame(int phase) {
        if (phase == 0) {
            // Swing round layout: 0 player x, 1 push speed in tenths, 2 push step, 3 push cap, 4
            // last push direction, 5 shake, 6 bottle count, 7 swing speed, 8 swing gain, 9 swing
            // direction, 10 stage (0 wobble, 1 balancing, 2 falling, 3 down), 11 wobble counter,
            // 12 row offset, 13 scroll; bottle b uses 14+b sway, 22+b x, 30+b y and 38+b frame.
            Game.miniVars = new int[46];
            // offset of this level's row in the table
            if (Game.hardMode == 1) {
                Game.miniVars[12] = 40;
            } else {
                Game.miniVars[12] = 5 * Game.levelIndex;
            }
            Game.miniVars[6] = Game.levelData[54][0 + Game.miniVars[12]] & 0xff;
            // The swing gain is a random value built from bytes 1 and 2 of the level row.
            Game.miniVars[8] = (Game.random.nextInt() & 0x7fffffff)
                    % ((Game.levelData[54][1 + Game.miniVars[12]] & 0xff) + 1 - Game.levelData[54][2 + Game.miniVars[12]] & 0xff) + Game.levelData[54][2 + Game.miniVars[12]]
                    & 0xff;
            Game.miniVars[2] = Game.levelData[54][3 + Game.miniVars[12]] & 0xff;
            // The push cap is stored times 10, matching the push speed in tenths.
            Game.miniVars[3] = 10 * (Game.levelData[54][4 + Game.miniVars[12]] & 0xff);
            Game.miniVars[1] = 0;
            Game.miniVars[4] = 0;
            Game.miniVars[7] = 0;
            Game.miniVars[9] = Game.random.nextInt() % 2 == 0 ? 1 : -1;
            // The player starts at x 54, which is also where every bottle begins.
            Game.miniVars[0] = 54;
            // Bottle 0 is the top one: with four bottles, the y values are 58, 68, 78 and 88, each
            // with a random frame 0..3.
            for (int bottle = 0; bottle < Game.miniVars[6]; bottle++) {
                Game.miniVars[14 + bottle + 0] = 0;
                Game.miniVars[14 + bottle + 8] = 54;
                Game.miniVars[14 + bottle + 16] = 98 - ((Game.miniVars[6] - bottle) * 10);
                Game.miniVars[14 + bottle + 24] = (Game.random.nextInt() & 0x7fffffff) % 4 + 0;
            }
            Game.miniVars[13] = 0;
            Game.sprites[105].setAnimation(0, 2, true);
            Game.sprites[49].setAnimation(1, 0, true);
            Game.miniVars[11] = 0;
            Game.screenState = 0;
        }
        // Re-reads only the push step and cap, using the row offset kept from init.
        if (phase == 9) {
            Game.miniVars[2] = Game.levelData[54][3 + Game.miniVars[12]] & 0xff;
            Game.miniVars[3] = 10 * (Game.levelData[54][4 + Game.miniVars[12]] & 0xff);
        }
        if (phase == 1) {
            // The swing runs in play, and also in screen states 7 and 8 while bottles are falling;
            // in any other state after play, a balancing player gets the end animation once.
            if (Game.screenState != 3 && (Game.screenState != 7 && Game.screenState != 8 || Game.miniVars[10] != 2)) {
                if (Game.screenState > 3 && Game.miniVars[10] == 1 && Game.sprites[49].getAnimation(1) != 1) {
                    Game.sprites[49].setAnimation(1, 1, true);
                }
            } else {
                // swing amplitude of each bottle, top to bottom
                int[] swingScale = {100, 71, 46, 33, 19, 7, 2, 0};
                // Opening wobble: for 12 updates the speed grows by half the gain, and the
                // direction flips on the 1st, 4th, 7th and 10th of them; then balancing begins,
                // unless a key started it sooner.
                if (Game.miniVars[10] == 0) {
                    Game.miniVars[7] += Game.miniVars[8] / 2;
                    Game.miniVars[14] += Game.miniVars[7] * Game.miniVars[9] / 10;
                    if (Game.miniVars[11] % 3 == 0) {
                        Game.miniVars[9] *= -1;
                    }
                    Game.miniVars[11]++;
                    if (Game.miniVars[11] == 12) {
                        Game.miniVars[10] = 1;
                    }
                    for (int bottle = 0; bottle < Game.miniVars[6]; bottle++) {
                        // The sway of bottle b is the top bottle's sway scaled by
                        // swingScale[8-n+b] / swingScale[8-n]: with four bottles the factors are
                        // 19, 7, 2 and 0 over 19, so the bottom bottle stays over the player. Each
                        // bottle's x is the player's x plus its sway.
                        Game.miniVars[14 + bottle + 0] = Game.miniVars[14] * swingScale[8 - Game.miniVars[6] + bottle] / swingScale[8 - Game.miniVars[6]];
                        Game.miniVars[14 + bottle + 8] = Game.miniVars[0] + Game.miniVars[14 + bottle + 0];
                    }
                }
                // A held key starts balancing at once. The swing speed is halved when the swing
                // direction has the key's sign (negative for the left key, positive for the right)
                // and quadrupled otherwise.
                if (Game.miniVars[10] <= 1) {
                    if ((Game.heldKeys & 0x8010) != 0) { // left
                        Game.miniVars[10] = 1;
                        if (Game.miniVars[9] < 0) {
                            Game.miniVars[7] /= 2;
                        } else {
                            Game.miniVars[7] *= 4;
                        }
                        // Reversing the push direction restarts the push speed, which then builds
                        // by the step up to the cap: step 5 with cap 40 moves the player 0, 1, 1,
                        // 2, 2, 3, 3, 4 pixels over successive updates.
                        if (Game.miniVars[4] > 0) {
                            Game.miniVars[1] = 0;
                        }
                        Game.miniVars[4] = -1;
                        Game.miniVars[1] += Game.miniVars[2];
                        if (Game.miniVars[1] > Game.miniVars[3]) {
                            Game.miniVars[1] = Game.miniVars[3];
                        }
                        // The player stays within x 5..105, and movement past an edge scrolls the
                        // scene instead.
                        Game.miniVars[0] -= Game.miniVars[1] / 10;
                        if (Game.miniVars[0] < 5) {
                            Game.miniVars[13] -= Game.miniVars[1] / 10;
                            Game.miniVars[0] = 5;
                        }
                        Game.miniVars[14] += Game.miniVars[1] / 10; // adjust position
                        // When the push carries the top sway past 0 against the swing, the swing
                        // turns around and draws a new gain.
                        if (Game.miniVars[14] > 0 && Game.miniVars[9] < 0) {
                            Game.miniVars[9] = 1;
                            Game.miniVars[8] = (Game.random.nextInt() & 0x7fffffff)
                                    % ((Game.levelData[54][1 + Game.miniVars[12]] & 0xff) + 1 - Game.levelData[54][2 + Game.miniVars[12]] & 0xff)
                                    + Game.levelData[54][2 + Game.miniVars[12]] & 0xff;
                        }
                        if (Game.sprites[105].getAnimation(0) != 1) {
                            Game.sprites[105].setAnimation(0, 1, true);
                        }
                    } else if ((Game.heldKeys & 0x10040) != 0) { // right
                        Game.miniVars[10] = 1;
                        if (Game.miniVars[9] > 0) {
                            Game.miniVars[7] /= 2;
                        } else {
                            Game.miniVars[7] *= 4;
                        }
                        if (Game.miniVars[4] < 0) {
                            Game.miniVars[1] = 0;
                        }
                        Game.miniVars[4] = 1;
                        Game.miniVars[1] += Game.miniVars[2];
                        if (Game.miniVars[1] > Game.miniVars[3]) {
                            Game.miniVars[1] = Game.miniVars[3];
                        }
                        Game.miniVars[0] += Game.miniVars[1] / 10;
                        if (Game.miniVars[0] + 18 > 123) {
                            Game.miniVars[13] += Game.miniVars[1] / 10;
                            Game.miniVars[0] = 105;
                        }
                        Game.miniVars[14] -= Game.miniVars[1] / 10; // adjust position
                        if (Game.miniVars[14] < 0 && Game.miniVars[9] > 0) {
                            Game.miniVars[9] = -1;
                            Game.miniVars[8] = (Game.random.nextInt() & 0x7fffffff)
                                    % ((Game.levelData[54][1 + Game.miniVars[12]] & 0xff) + 1 - Game.levelData[54][2 + Game.miniVars[12]] & 0xff)
                                    + Game.levelData[54][2 + Game.miniVars[12]] & 0xff;
                        }
                        if (Game.sprites[105].getAnimation(0) != 0) {
                            Game.sprites[105].setAnimation(0, 0, true);
                        }
                    } else {
                        // With no key held, the push speed resets and the resting pose faces the
                        // last push.
                        Game.miniVars[1] = 0;
                        Game.sprites[105].setAnimation(0, 2 + (Game.miniVars[4] < 0 ? 1 : 0), true);
                    }
                }
                // Balancing: the swing speed grows by the full gain on each update, and the top
                // sway drifts by speed times direction over 10. The bottom bottle keeps its last
                // sway.
                if (Game.miniVars[10] == 1) {
                    Game.miniVars[7] += Game.miniVars[8];
                    Game.miniVars[14] += Game.miniVars[7] * Game.miniVars[9] / 10;
                    for (int bottle = 0; bottle < Game.miniVars[6]; bottle++) {
                        if (bottle < Game.miniVars[6] - 1) {
                            Game.miniVars[14 + bottle + 0] = Game.miniVars[14] * swingScale[8 - Game.miniVars[6] + bottle] / swingScale[8 - Game.miniVars[6]];
                        }
                        Game.miniVars[14 + bottle + 8] = Game.miniVars[0] + Game.miniVars[14 + bottle + 0];
                    }
                    // The stack falls when the sways of the top and second bottles differ by more
                    // than 34: with four bottles the second is 7/19 of the top, so a top sway of
                    // 54 (second 19) falls and 53 does not.
                    if (Math.abs(Game.miniVars[14] - Game.miniVars[15]) > 34) {
                        Game.miniVars[10] = 2;
                        Game.miniVars[5] = 5;
                        // Falling nudges the player one more push step in the last direction and
                        // starts the fall animation for that side.
                        Game.miniVars[0] += Game.miniVars[4] * (Game.miniVars[1] / 10);
                        Game.sprites[105].setAnimation(0, 32 + (Game.miniVars[4] < 0 ? 1 : 0), false);
                    }
                    // The scroll is wrapped into 0..127.
                    Game.miniVars[13] = (Game.miniVars[13] + 128) % 128;
                } else if (Game.miniVars[10] == 2) {
                    // Bottles drop 20 per update to the ground at 117 and switch to frame 4; when
                    // the top bottle lands, the stage becomes 3, the score is marked changed, and
                    // the round ends if it is still in play.
                    for (int bottle = 0; bottle < Game.miniVars[6]; bottle++) {
                        Game.miniVars[14 + bottle + 16] += 20;
                        if (Game.miniVars[14 + bottle + 16] > 117) {
                            Game.miniVars[14 + bottle + 16] = 117;
                            Game.miniVars[14 + bottle + 24] = 4;
                            if (bottle == 0) {
                                Game.sprites[49].setAnimation(1, 2, true);
                                Game.miniVars[10] = 3;
                                Game.scoreChanged = true;
                                if (Game.screenState == 3) {
                                    Game.endRound();
                                }
                            }
                        }
                    }
                    // Shake runs 5, -4, 3, -2, 1, 0, as in the slider round.
                    if (Game.miniVars[5] != 0) {
                        Game.miniVars[5] = Game.miniVars[5] > 0 ? (Game.miniVars[5] * -1) + 1 : (Game.miniVars[5] * -1) - 1;
                    }
                }
            }
            // While balancing, once frameTime is at or below 0, the resting pose is held.
            if (Game.miniVars[10] == 1 && Game.frameTime <= 0) {
                Game.sprites[105].setAnimation(0, 2 + (Game.miniVars[4] < 0 ? 1 : 0), true);
            }
            Game.updateFrame();
        }
        if (phase == 2) {
            if (Game.screenState != 6 || Game.forceRedraw) {
                Game.drawGradient(graphics, 0, 70, 2636908, 6977680, 5);
                Game.drawGradient(graphics, 85, 43, 4090189, 10050359, 6);
                graphics.setColor(1200721);
                graphics.fillRect(0, 70, 128, 7);
                graphics.setColor(3503743);
                graphics.fillRect(0, 77, 128, 8);
                // The backdrop is drawn twice, 128 pixels apart and shifted by the scroll, so one
                // copy covers the part the other leaves.
                for (int tile = 0; tile < 2; tile++) {
                    Game.sprites[99].drawFrame(graphics, 1, (tile * 128) + (64 - (Game.miniVars[13] % 128)), 64 + Game.miniVars[5], 0, 0, 0);
                    Game.sprites[49].drawAnimated(graphics, 1, (tile * 128) + (20 - (Game.miniVars[13] % 128)), 90 + Game.miniVars[5], 0, 0, 0);
                    Game.sprites[49].advanceFrame(1);
                }
                // Each bottle draws frame 8 plus its frame value at its own x and y, shaken with
                // the scene.
                for (int bottle = 0; bottle < Game.miniVars[6]; bottle++) {
                    Game.sprites[105].drawFrame(graphics, 8 + Game.miniVars[14 + bottle + 24], Game.miniVars[14 + bottle + 8], Game.miniVars[14 + bottle + 16] + Game.miniVars[5], 0, 0, 0);
                }
                Game.sprites[105].drawAnimated(graphics, 0, Game.miniVars[0], 98 + Game.miniVars[5], 0, 0, 0);
                Game.sprites[105].advanceFrame(0);
            }
            Game.drawHud(graphics);
        }
        if (phase == 8) {
            // Wins only if the stack is still balancing when the result is taken.
            if (Game.miniVars[10] == 1) {
                Game.winFlag = true;
            } else {
                Game.loseFlag = true;
            }
        }
        if (phase == 3) {
            Game.miniVars = null;
        }
    }
}
