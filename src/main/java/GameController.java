/*
 * Runs one round of a lane-based throwing mini-game. All of its state lives in the shared integer
 * array GameState.miniVars, and a caller drives it by passing a phase code to dispatch. Phase 0
 * fills the array from the level's row of GameState.levelData and from random starting lanes.
 * Phase 1 advances a key-driven side, a timer-driven side, up to ten projectiles and the scroll
 * speed, and phase 2 draws from the same slots. Phase 8 turns the remaining lives into a win or
 * lose flag, and phase 3 drops the array, so phase 0 must run before phases 1, 2 and 8 and again
 * after phase 3.
 */
import javax.microedition.lcdui.Graphics;

final class GameController
{
    /**
     * Copied once when the class initializes, so it keeps whatever GameState.screenGraphics held
     * at that moment.
     */
    public static Graphics graphics = GameState.screenGraphics;

    
    /**
     * Phase codes: 0 sets up the level, 1 steps one tick, 2 draws, 8 sets the win or lose flag, 3
     * frees the state.
     */
    public static final void dispatch(int phase)
    {
    	if(phase == 0)
        {
            // slots 45..94 hold ten projectiles, one field per block of ten
            GameState.miniVars = new int[95];
            // Each level owns 15 consecutive bytes of levelData[33], each masked to 0..255, so
            // level 2 reads offsets 30 to 44. Slots 20 and 21 are the starting lives of the
            // timer-driven and key-driven sides, and slot 22 is both the downward speed of spawned
            // objects and the scroll rate.
            GameState.miniVars[20] = GameState.levelData[33][0 + GameState.levelIndex * 15] & 0xff;
            GameState.miniVars[21] = GameState.levelData[33][1 + GameState.levelIndex * 15] & 0xff;
            GameState.miniVars[22] = GameState.levelData[33][2 + GameState.levelIndex * 15] & 0xff;
            // These slots are scaled by 100 because they are compared with the millisecond clock
            // in slot 12. Slots 23/24 hold the spawn gap and its cut per lost life, 29/30 the
            // throw gap and its cut, and 31/32 the move gap and its cut.
            GameState.miniVars[23] = 100 * (GameState.levelData[33][4 + GameState.levelIndex * 15] & 0xff);
            GameState.miniVars[24] = 100 * (GameState.levelData[33][5 + GameState.levelIndex * 15] & 0xff);
            // Slots 25 and 26 hold the base speed of the timer-driven side's throws and the extra
            // speed per life it has lost. Slot 27 is the upward speed of the key-driven side's
            // throws, slot 33 the random spread of throw speed, and slot 36 the speed-up step.
            GameState.miniVars[25] = GameState.levelData[33][6 + GameState.levelIndex * 15] & 0xff;
            GameState.miniVars[26] = GameState.levelData[33][7 + GameState.levelIndex * 15] & 0xff;
            GameState.miniVars[27] = GameState.levelData[33][9 + GameState.levelIndex * 15] & 0xff;
            GameState.miniVars[28] = GameState.levelData[33][10 + GameState.levelIndex * 15] & 0xff;
            GameState.miniVars[29] = 100 * (GameState.levelData[33][11 + GameState.levelIndex * 15] & 0xff);
            GameState.miniVars[30] = 100 * (GameState.levelData[33][12 + GameState.levelIndex * 15] & 0xff);
            GameState.miniVars[31] = 100 * (GameState.levelData[33][13 + GameState.levelIndex * 15] & 0xff);
            GameState.miniVars[32] = 100 * (GameState.levelData[33][14 + GameState.levelIndex * 15] & 0xff);
            GameState.miniVars[33] = GameState.levelData[33][8 + GameState.levelIndex * 15] & 0xff;
            GameState.miniVars[36] = GameState.levelData[33][3 + GameState.levelIndex * 15] & 0xff;
            // Lanes run from 0 to 2. Slot 3 is the timer-driven side's lane, slot 5 the key-driven
            // side's lane and slot 16 its target lane; because 5 and 16 start equal, no move is
            // pending.
            GameState.miniVars[3] = ((GameState.random.nextInt() & 0x7fffffff) % 3 + 0);
            GameState.miniVars[16] = GameState.miniVars[5] = ((GameState.random.nextInt() & 0x7fffffff) % 3 + 0);
            // A lane's x is 20 + lane * 33, which gives 20, 53 and 86. Slots 4 and 6 are the y
            // positions of the two sides.
            GameState.miniVars[7] = 20 + GameState.miniVars[3] * 33;
            GameState.miniVars[8] = 20 + GameState.miniVars[5] * 33;
            GameState.miniVars[4] = 10;
            GameState.miniVars[6] = 80;
            // Slots 9 and 10 are the real lives. Slots 37 and 38 count the life icons still drawn,
            // and they lag behind until each icon's loss animation finishes.
            GameState.miniVars[37] = GameState.miniVars[9] = GameState.miniVars[20];
            GameState.miniVars[38] = GameState.miniVars[10] = GameState.miniVars[21];
            // These are the first throw, move and spawn times on the slot 12 clock, which starts
            // at zero.
            GameState.miniVars[13] = GameState.miniVars[29];
            GameState.miniVars[14] = GameState.miniVars[31];
            GameState.miniVars[40] = GameState.miniVars[23];
            // Slot 18 is the height of one background tile, and slot 19 is the number of tiles
            // that covers 128 pixels plus two spare ones. With a 16-pixel tile that is 10 tiles.
            GameState.miniVars[18] = GameState.sprites[82].getFrameHeight(0);
            GameState.miniVars[19] = 128 / GameState.miniVars[18] + 2;
            // Animation channel 1 of sprite 81 is the timer-driven side and channel 0 the
            // key-driven side. Channels 4 to 13 belong to the ten projectile slots.
            GameState.sprites[81].setAnimation(1, 10, true);
            GameState.sprites[81].setAnimation(0, 0, true);
            GameState.sprites[50].setAnimation(2, 0, true);
            GameState.sprites[49].setAnimation(3, 1, true);
            // Life icons use channels from 14 upward of sprite 54 for the timer-driven side and
            // from 19 upward for the key-driven side.
            for(int index = 0; index < GameState.miniVars[20]; index++)
                GameState.sprites[54].setAnimation((14 + index), 1, true);

            for(int index = 0; index < GameState.miniVars[21]; index++)
                GameState.sprites[54].setAnimation((19 + index), 1, true);

            // Slot 0 stops the tick logic once the round ends. Slots 1 and 2 are the state codes
            // of the timer-driven and key-driven sides, with 0 meaning idle.
            GameState.miniVars[0] = 0;
            GameState.miniVars[1] = 0;
            GameState.miniVars[2] = 0;
            GameState.needsReload = true;
            GameState.screenState = 0;
        }
        if(phase == 1)
        {
            // Slot 17 is the tick counter that drives the background scroll.
            if(GameState.screenState == 1 || GameState.screenState == 2)
                GameState.miniVars[17]++;
            if(GameState.screenState == 3 && GameState.miniVars[0] == 0)
            {
                // States 6, 9 and 10 of the key-driven side are its ending sequences. During them
                // the scroll counter stops, and every falling kind-1 projectile is halted by
                // setting its speed to 0.
                if(GameState.miniVars[2] != 9 && GameState.miniVars[2] != 10 && GameState.miniVars[2] != 6)
                {
                    GameState.miniVars[17]++;
                } else
                {
                    for(int index = 0; index < 10; index++)
                        if(GameState.miniVars[45 + index + 0] > 0 && GameState.miniVars[45 + index + 10] == 1 && GameState.miniVars[45 + index + 20] > 0)
                            GameState.miniVars[45 + index + 20] = 0;

                }
                // The slot 12 clock gains only gaps shorter than 500 ms, so a long stall does not
                // make every timer fire at once. The braced block below is not governed by this if
                // and runs on every tick.
                if((System.currentTimeMillis() - GameState.lastTickMillis) < 500 )
                    GameState.miniVars[12] += (int )(System.currentTimeMillis() - GameState.lastTickMillis);
                {
                    for(int index = 0; index < 10; index++)
                    {
                        // Projectile fields sit at these offsets: +0 state (0 free, 1 in flight, 2
                        // after a catch), +10 kind (1 for spawned objects and the key-driven
                        // side's throws, 0 for the timer-driven side's throws), +20 speed per
                        // tick, +30 lane, +40 y.
                        if(GameState.miniVars[45 + index + 0] <= 0)
                            continue;
                        GameState.miniVars[45 + index + 40] += GameState.miniVars[45 + index + 20];
                        // A positive speed moves down toward the key-driven side. A hit counts
                        // only for a state-1 projectile in that side's lane whose y lies between
                        // the side's y and y + 20, and never while the side is mid-move in state
                        // 2.
                        if(GameState.miniVars[45 + index + 20] > 0)
                        {
                            if(GameState.miniVars[45 + index + 0] == 1 && GameState.miniVars[45 + index + 30] == GameState.miniVars[5] && GameState.miniVars[45 + index + 40] >= GameState.miniVars[6] + 0 && GameState.miniVars[45 + index + 40] <= GameState.miniVars[6] + 20 && GameState.miniVars[2] != 2)
                            {
                                // A kind-1 projectile here can only be a spawned object, because
                                // the key-driven side's own throws move up. It is caught only when
                                // the side is idle and holds no ammunition in slot 11; otherwise
                                // it keeps falling.
                                if(GameState.miniVars[45 + index + 10] == 1)
                                {
                                    if(GameState.miniVars[11] < 1 && GameState.miniVars[2] == 0)
                                    {
                                        GameState.miniVars[45 + index + 0] = 2;
                                        GameState.miniVars[2] = 7;
                                        GameState.sprites[81].setAnimation(0, 24, false);
                                        GameState.miniVars[11] = GameState.miniVars[11] < 1 ? GameState.miniVars[11] + 1 : 1;
                                        GameState.sprites[81].setAnimation((4 + index), 21, true);
                                    }
                                } else if(GameState.miniVars[1] != 6 && GameState.miniVars[44] == 0)
                                {
                                    // A throw from the timer-driven side costs one life unless the
                                    // thrower is already falling in state 6 or slot 44 is set.
                                    // Slot 44 is set as soon as either lives count drops to zero
                                    // or below, and after that no further lives are taken.
                                    GameState.miniVars[45 + index + 0] = 0;
                                    GameState.miniVars[10]--;
                                    if(GameState.miniVars[10] <= 0)
                                        GameState.miniVars[44] = 1;
                                    // The icon animated is the one at the new count; for example,
                                    // going from 3 to 2 lives animates channel 21.
                                    GameState.sprites[54].setAnimation((19 + GameState.miniVars[10]), 2, false);
                                    GameState.miniVars[2] = 5;
                                    GameState.sprites[81].setAnimation(0, 2, false);
                                }
                            } else
                            if(GameState.miniVars[45 + index + 40] > 128)
                                GameState.miniVars[45 + index + 0] = 0;
                            continue;
                        }
                        // A projectile with zero or negative speed is tested against the
                        // timer-driven side at slot 4, using the same 20-pixel window.
                        if(GameState.miniVars[45 + index + 30] == GameState.miniVars[3] && GameState.miniVars[45 + index + 40] >= GameState.miniVars[4] + 0 && GameState.miniVars[45 + index + 40] <= GameState.miniVars[4] + 20 && GameState.miniVars[1] != 2)
                        {
                            if(GameState.miniVars[2] != 6 && GameState.miniVars[44] == 0)
                            {
                                GameState.miniVars[45 + index + 0] = 0;
                                GameState.miniVars[9]--;
                                if(GameState.miniVars[9] <= 0)
                                    GameState.miniVars[44] = 1;
                                GameState.sprites[54].setAnimation((14 + GameState.miniVars[9]), 2, false);
                                GameState.miniVars[1] = 5;
                                GameState.sprites[81].setAnimation(1, 12, false);
                            }
                        } else
                        if(GameState.miniVars[45 + index + 40] < 0)
                            GameState.miniVars[45 + index + 0] = 0;
                    }
                }
                // Spawns a falling object in the first free slot once the spawn time is due. If
                // all ten slots are busy, slot 40 stays unchanged and the spawn is retried next
                // tick. For example, with slot 23 at 2000, slot 24 at 300 and two lives lost, the
                // next spawn comes 1400 ms later.
                if(GameState.miniVars[12] >= GameState.miniVars[40] && GameState.miniVars[1] != 6)
                {
                    for(int index = 0; index < 10; index++)
                    {
                        if(GameState.miniVars[45 + index + 0] != 0)
                            continue;
                        GameState.miniVars[45 + index + 0] = 1;
                        GameState.miniVars[45 + index + 10] = 1;
                        GameState.miniVars[45 + index + 20] = GameState.miniVars[22];
                        GameState.miniVars[45 + index + 30] = ((GameState.random.nextInt() & 0x7fffffff) % 3 + 0);
                        GameState.miniVars[45 + index + 40] = 0;
                        GameState.sprites[81].setAnimation((4 + index), 20, true);
                        // The next spawn time shrinks as the opponent loses lives: each lost life
                        // takes slot 24 off the gap.
                        GameState.miniVars[40] = GameState.miniVars[12] + GameState.miniVars[23] - (GameState.miniVars[20] - GameState.miniVars[9]) * GameState.miniVars[24];
                        break;
                    }

                }
                // Each finished loss animation removes one drawn icon from slot 37 and queues one
                // speed-up in slot 39.
                if(GameState.miniVars[9] != GameState.miniVars[37])
                    for(int index = 0; index < GameState.miniVars[37]; index++)
                        if(GameState.sprites[54].getAnimation((14 + index)) == 2 && GameState.sprites[54].isAnimationDone((14 + index)))
                        {
                            GameState.miniVars[37]--;
                            GameState.miniVars[39]++;
                        }

                // The two scroll offsets match only when the tick count is a multiple of the tile
                // height, because t*s and t*(s+1) differ by t. So the speed rises only where the
                // background does not jump: with 16-pixel tiles at tick 32, 64 % 16 and 96 % 16
                // are both 0. No speed-up happens once slot 22 is 5 or more.
                if(GameState.miniVars[39] > 0 && GameState.miniVars[22] < 5 && GameState.miniVars[17] * GameState.miniVars[22] % GameState.miniVars[18] == GameState.miniVars[17] * (GameState.miniVars[22] + 1) % GameState.miniVars[18])
                {
                    GameState.miniVars[39]--;
                    GameState.miniVars[22] += GameState.miniVars[36];
                    // Falling kind-1 projectiles already on screen take the new speed. Upward
                    // throws keep their own speed because it is not positive.
                    for(int index = 0; index < 10; index++)
                        if(GameState.miniVars[45 + index + 0] > 0 && GameState.miniVars[45 + index + 10] == 1 && GameState.miniVars[45 + index + 20] > 0)
                            GameState.miniVars[45 + index + 20] = GameState.miniVars[22];

                }
                // Key-driven icons vanish the same way but queue no speed-up.
                if(GameState.miniVars[10] != GameState.miniVars[38])
                    for(int index = 0; index < GameState.miniVars[38]; index++)
                        if(GameState.sprites[54].getAnimation((19 + index)) == 2 && GameState.sprites[54].isAnimationDone((19 + index)))
                            GameState.miniVars[38]--;

                // When the move time is due, the timer-driven side picks a random lane from lane-1
                // to lane+1, clamped to 0..2. From lane 0 the modulus is 2, giving 0 or 1; from
                // lane 1 it is 3, giving 0 to 2; from lane 2 it is 2 with an offset of 1, giving 1
                // or 2. Picking its own lane only pushes the move time back.
                if(GameState.miniVars[12] >= GameState.miniVars[14] && GameState.miniVars[1] == 0)
                {
                    GameState.miniVars[15] = (GameState.random.nextInt() & 0x7fffffff) % ((GameState.miniVars[3] + 2 <= 3 ? GameState.miniVars[3] + 2 : 3) - (GameState.miniVars[3] - 1 >= 0 ? GameState.miniVars[3] - 1 : 0)) + (GameState.miniVars[3] - 1 >= 0 ? GameState.miniVars[3] - 1 : 0);
                    if(GameState.miniVars[15] != GameState.miniVars[3])
                        GameState.miniVars[1] = 1;
                    else
                        GameState.miniVars[14] = GameState.miniVars[12] + GameState.miniVars[31] - (GameState.miniVars[20] - GameState.miniVars[9]) * GameState.miniVars[32];
                }
                // Checked after the move decision, so a move chosen on the same tick delays the
                // throw. The projectile leaves in state 4 once this throw animation finishes.
                if(GameState.miniVars[12] >= GameState.miniVars[13] && GameState.miniVars[1] == 0)
                {
                    GameState.miniVars[1] = 4;
                    GameState.sprites[81].setAnimation(1, 11, false);
                }
                // State 1 takes two ticks. The first only swaps in the turn animation, 16 toward a
                // higher lane or 13 toward a lower one; the second lifts the sprite 10 pixels and
                // enters state 2.
                if(GameState.miniVars[1] == 1)
                    if(GameState.sprites[81].getAnimation(1) == 10)
                        GameState.sprites[81].setAnimation(1, GameState.miniVars[3] < GameState.miniVars[15] ? 16 : 13, true);
                    else
                    {
                        GameState.miniVars[4] -= 10;
                        GameState.miniVars[1] = 2;
                    }
                if(GameState.miniVars[1] == 2)
                {
                    if(GameState.sprites[81].getAnimation(1) == 13 || GameState.sprites[81].getAnimation(1) == 16)
                        GameState.sprites[81].setAnimation(1, GameState.miniVars[3] < GameState.miniVars[15] ? 17 : 14, true);
                    // At 16 pixels per tick across a 33-pixel gap, going from x 20 to 53 passes
                    // 36, 52 and 68 over three ticks. The position then snaps to 53, drops back 10
                    // pixels and enters state 3.
                    if(GameState.miniVars[3] < GameState.miniVars[15])
                    {
                        GameState.miniVars[7] += 16;
                        if(GameState.miniVars[7] >= 20 + GameState.miniVars[15] * 33)
                        {
                            GameState.miniVars[4] += 10;
                            GameState.miniVars[3] = GameState.miniVars[15];
                            GameState.miniVars[7] = 20 + GameState.miniVars[3] * 33;
                            GameState.miniVars[1] = 3;
                        }
                    } else
                    if(GameState.miniVars[3] > GameState.miniVars[15])
                    {
                        GameState.miniVars[7] -= 16;
                        if(GameState.miniVars[7] <= 20 + GameState.miniVars[15] * 33)
                        {
                            GameState.miniVars[4] += 10;
                            GameState.miniVars[3] = GameState.miniVars[15];
                            GameState.miniVars[7] = 20 + GameState.miniVars[3] * 33;
                            GameState.miniVars[1] = 3;
                        }
                    }
                }
                // Like state 1, state 3 first swaps in the landing animation, then returns to idle
                // on the next tick and schedules the next move decision.
                if(GameState.miniVars[1] == 3)
                    if(GameState.sprites[81].getAnimation(1) == 14 || GameState.sprites[81].getAnimation(1) == 17)
                        GameState.sprites[81].setAnimation(1, GameState.sprites[81].getAnimation(1) == 17 ? 18 : 15, true);
                    else
                    {
                        GameState.miniVars[1] = 0;
                        GameState.sprites[81].setAnimation(1, 10, true);
                        GameState.miniVars[14] = GameState.miniVars[12] + GameState.miniVars[31] - (GameState.miniVars[20] - GameState.miniVars[9]) * GameState.miniVars[32];
                    }
                // Waits for the non-looping throw animation to end, then fills the first free
                // slot. With no free slot, state 4 persists and the throw is retried each tick.
                if(GameState.miniVars[1] == 4 && GameState.sprites[81].isAnimationDone(1))
                {
                    for(int index = 0; index < 10; index++)
                    {
                        if(GameState.miniVars[45 + index + 0] != 0)
                            continue;
                        GameState.miniVars[45 + index + 0] = 1;
                        GameState.miniVars[45 + index + 10] = 0;
                        // Speed is the base plus a step per lost life plus a random value from
                        // -slot33 to slot33. With slot 33 at 2 the modulus is 5, so the offset
                        // runs from -2 to 2. The projectile starts 20 pixels below the thrower.
                        GameState.miniVars[45 + index + 20] = GameState.miniVars[25] + (GameState.miniVars[20] - GameState.miniVars[9]) * GameState.miniVars[26] + ((GameState.random.nextInt() & 0x7fffffff) % (GameState.miniVars[33] + 1 - -GameState.miniVars[33]) + -GameState.miniVars[33]);
                        GameState.miniVars[45 + index + 30] = GameState.miniVars[3];
                        GameState.miniVars[45 + index + 40] = GameState.miniVars[4] + 20;
                        GameState.sprites[81].setAnimation((4 + index), 23, true);
                        GameState.miniVars[1] = 0;
                        GameState.sprites[81].setAnimation(1, 10, true);
                        GameState.miniVars[13] = GameState.miniVars[12] + GameState.miniVars[29] - (GameState.miniVars[20] - GameState.miniVars[9]) * GameState.miniVars[30];
                        break;
                    }

                }
                // State 5 is a hit. With no lives left the side switches to its falling state 6;
                // otherwise it returns to idle when the hit animation ends, with slot 4 raised by
                // 5.
                if(GameState.miniVars[1] == 5)
                    if(GameState.miniVars[9] <= 0)
                    {
                        GameState.miniVars[1] = 6;
                        GameState.sprites[81].setAnimation(1, 26, true);
                    } else
                    if(GameState.sprites[81].isAnimationDone(1))
                    {
                        GameState.miniVars[4] += 5;
                        GameState.miniVars[1] = 0;
                        GameState.sprites[81].setAnimation(1, 10, true);
                    }
                // In state 6 the side slides down 5 pixels per tick. The sprite 51 animation
                // starts only on the tick y first passes 328, since y - 5 was then still at or
                // below 328. An idle key-driven side then begins its closing sequence in state 8,
                // with slot 43 at -150.
                if(GameState.miniVars[1] == 6)
                {
                    GameState.miniVars[4] += 5;
                    if(GameState.miniVars[4] > 328 && GameState.miniVars[4] - 5 <= 328)
                        GameState.sprites[51].setAnimation(3, 0, false);
                    if(GameState.miniVars[2] == 0)
                    {
                        GameState.miniVars[43] = -150;
                        GameState.miniVars[2] = 8;
                    }
                }
                // Input is read only while the key-driven side is idle. The masks are tested in
                // order, so a lane change wins over a throw pressed on the same tick, and a throw
                // needs ammunition in slot 11. Pointer and key state are cleared so that one press
                // gives one action.
                if(GameState.miniVars[2] == 0 && (GameState.pressedKeys & 0x58070) != 0)
                {
                    if((GameState.pressedKeys & 0x8010) != 0)
                        GameState.miniVars[16] = GameState.miniVars[5] > 0 ? GameState.miniVars[5] - 1 : 0;
                    else
                    if((GameState.pressedKeys & 0x10040) != 0)
                        GameState.miniVars[16] = GameState.miniVars[5] < 2 ? GameState.miniVars[5] + 1 : 2;
                    else
                    if((GameState.pressedKeys & 0x40020) != 0 && GameState.miniVars[11] > 0)
                    {
                        GameState.miniVars[2] = 4;
                        GameState.sprites[81].setAnimation(0, 1, false);
                    }
                    // A target lane different from the current one starts the move. At an edge
                    // lane the clamp leaves the two equal, and nothing happens.
                    if(GameState.miniVars[16] != GameState.miniVars[5])
                        GameState.miniVars[2] = 1;
                    GameState.pointerX = 0;
                    GameState.pointerY = 0;
                    GameState.pressedKeys = 0;
                    GameState.heldKeys = 0;
                }
                // The key-driven side moves exactly like the timer-driven one, using animations
                // 6/3, 7/4 and 8/5 on channel 0 and its y in slot 6.
                if(GameState.miniVars[2] == 1)
                    if(GameState.sprites[81].getAnimation(0) == 0)
                        GameState.sprites[81].setAnimation(0, GameState.miniVars[5] < GameState.miniVars[16] ? 6 : 3, true);
                    else
                    {
                        GameState.miniVars[6] -= 10;
                        GameState.miniVars[2] = 2;
                    }
                if(GameState.miniVars[2] == 2)
                {
                    if(GameState.sprites[81].getAnimation(0) == 3 || GameState.sprites[81].getAnimation(0) == 6)
                        GameState.sprites[81].setAnimation(0, GameState.miniVars[5] < GameState.miniVars[16] ? 7 : 4, true);
                    if(GameState.miniVars[5] < GameState.miniVars[16])
                    {
                        GameState.miniVars[8] += 16;
                        if(GameState.miniVars[8] >= 20 + GameState.miniVars[16] * 33)
                        {
                            GameState.miniVars[6] += 10;
                            GameState.miniVars[5] = GameState.miniVars[16];
                            GameState.miniVars[8] = 20 + GameState.miniVars[5] * 33;
                            GameState.miniVars[2] = 3;
                        }
                    } else
                    if(GameState.miniVars[5] > GameState.miniVars[16])
                    {
                        GameState.miniVars[8] -= 16;
                        if(GameState.miniVars[8] <= 20 + GameState.miniVars[16] * 33)
                        {
                            GameState.miniVars[6] += 10;
                            GameState.miniVars[5] = GameState.miniVars[16];
                            GameState.miniVars[8] = 20 + GameState.miniVars[5] * 33;
                            GameState.miniVars[2] = 3;
                        }
                    }
                }
                if(GameState.miniVars[2] == 3)
                    if(GameState.sprites[81].getAnimation(0) == 4 || GameState.sprites[81].getAnimation(0) == 7)
                        GameState.sprites[81].setAnimation(0, GameState.sprites[81].getAnimation(0) == 7 ? 8 : 5, true);
                    else
                    {
                        GameState.miniVars[2] = 0;
                        GameState.sprites[81].setAnimation(0, 0, true);
                    }
                // This throw goes up at speed -slot27, starting 10 pixels above the side, and uses
                // the single ammunition unit. With every slot busy, state 4 waits for one to free
                // up.
                if(GameState.miniVars[2] == 4 && GameState.sprites[81].isAnimationDone(0))
                {
                    for(int index = 0; index < 10; index++)
                    {
                        if(GameState.miniVars[45 + index + 0] != 0)
                            continue;
                        GameState.miniVars[45 + index + 0] = 1;
                        GameState.miniVars[45 + index + 10] = 1;
                        GameState.miniVars[45 + index + 20] = -GameState.miniVars[27];
                        GameState.miniVars[45 + index + 30] = GameState.miniVars[5];
                        GameState.miniVars[45 + index + 40] = GameState.miniVars[6] - 10;
                        GameState.miniVars[11]--;
                        GameState.sprites[81].setAnimation((4 + index), 22, true);
                        GameState.miniVars[2] = 0;
                        GameState.sprites[81].setAnimation(0, 0, true);
                        break;
                    }

                }
                // After the hit animation, having no lives left ends the exchange: the
                // timer-driven side goes to state 7 and this side to its falling state 6.
                if(GameState.miniVars[2] == 5 && GameState.sprites[81].isAnimationDone(0))
                    if(GameState.miniVars[10] <= 0)
                    {
                        GameState.miniVars[1] = 7;
                        GameState.miniVars[2] = 6;
                        GameState.sprites[81].setAnimation(1, 19, true);
                        GameState.sprites[81].setAnimation(0, 25, true);
                    } else
                    {
                        GameState.miniVars[2] = 0;
                        GameState.sprites[81].setAnimation(0, 0, true);
                    }
                // Sliding 5 pixels per tick from the usual y of 80, y passes 278 after 40 ticks.
                // The round then ends, and slot 0 blocks further tick logic, so endRound runs
                // once.
                if(GameState.miniVars[2] == 6)
                {
                    GameState.miniVars[6] += 5;
                    if(GameState.miniVars[6] > 278)
                    {
                        GameState.sprites[51].setAnimation(3, 0, false);
                        GameState.endRound();
                        GameState.miniVars[0] = 1;
                    }
                }
                // State 7 follows a catch and returns to idle when the catch animation ends.
                if(GameState.miniVars[2] == 7 && GameState.sprites[81].isAnimationDone(0))
                {
                    GameState.miniVars[2] = 0;
                    GameState.sprites[81].setAnimation(0, 0, true);
                }
                // Slot 43 moves down by the scroll speed each tick, from -150 to 69; at speed 3
                // that takes 73 ticks.
                if(GameState.miniVars[2] == 8)
                {
                    GameState.miniVars[43] += GameState.miniVars[22];
                    if(GameState.miniVars[43] >= 69)
                    {
                        GameState.miniVars[43] = 69;
                        GameState.miniVars[2] = 9;
                    }
                }
                // The key-driven side then rises 5 pixels per tick until y 78, which takes one
                // tick from y 80.
                if(GameState.miniVars[2] == 9)
                {
                    GameState.miniVars[6] -= 5;
                    if(GameState.miniVars[6] <= 78)
                    {
                        GameState.miniVars[6] = 78;
                        GameState.miniVars[2] = 10;
                        GameState.sprites[81].setAnimation(0, 28, false);
                    }
                }
                // The round closes only after animation 28 ends, using the same endRound call and
                // slot 0 as the losing path.
                if(GameState.miniVars[2] == 10 && GameState.sprites[81].getAnimation(0) == 28 && GameState.sprites[81].isAnimationDone(0))
                {
                    GameState.sprites[81].setAnimation(0, 9, true);
                    GameState.endRound();
                    GameState.miniVars[0] = 1;
                }
            }
            // Slot 42 flips sign and shrinks by one each tick, so 5 gives -4, 3, -2, 1, 0. Slot
            // 41, the offset added to every drawn x, takes each negative value and 0 for the
            // positive ones. This runs even after the round has ended.
            if(GameState.miniVars[42] != 0)
            {
                GameState.miniVars[42] = GameState.miniVars[42] > 0 ? ((GameState.miniVars[42] * -1) + 1) : ((GameState.miniVars[42] * -1) - 1);
                if(GameState.miniVars[42] > 0)
                    GameState.miniVars[41] = 0;
                else
                    GameState.miniVars[41] = GameState.miniVars[42];
            }
            // Shared frame bookkeeping runs on every tick.
            GameState.updateFrame();
        }
        if(phase == 2)
        {
            // Screen state 6 skips the play field unless a redraw is forced.
            if(GameState.screenState != 6 || GameState.forceRedraw)
            {
                GameState.drawGradient(graphics, 0, 72, 0x4aa2f4, 0x78c7fe, 10);
                graphics.setColor(0x479d3);
                graphics.fillRect(102, 72, 128, 128);
                GameState.sprites[82].drawFrame(graphics, 1, 102, 72, 0, 0, 0);
                // Tiles start one tile above the top and shift down by a scroll offset that stays
                // within 0 and the tile height, so the column always covers the screen.
                for(int index = 0; index < GameState.miniVars[19]; index++)
                {
                    GameState.sprites[82].drawFrame(graphics, 0, 64 + GameState.miniVars[41], GameState.miniVars[17] * GameState.miniVars[22] % GameState.miniVars[18] + (index - 1) * GameState.miniVars[18], 0, 0, 0);
                }

                // Kind-1 projectiles are drawn before the characters and kind-0 throws after them,
                // so the timer-driven side's throws appear on top.
                for(int index = 0; index < 10; index++)
                {
                    if(GameState.miniVars[45 + index + 0] > 0 && GameState.miniVars[45 + index + 10] != 0)
                    {
                        GameState.sprites[81].drawAnimated(graphics, (4 + index), 20 + GameState.miniVars[45 + index + 30] * 33 + GameState.miniVars[41], GameState.miniVars[45 + index + 40], 0, 0, 0);
                        GameState.sprites[81].advanceFrame((4 + index));
                    }
                }

                // During closing states 8 to 10, the sky is repainted through a clip down to y =
                // slot 43. The clip is then reset to the full 128 by 128 screen, and the bar,
                // frame 2 and sprite 49 are drawn at that line.
                if(GameState.miniVars[2] == 8 || GameState.miniVars[2] == 9 || GameState.miniVars[2] == 10)
                {
                    graphics.setClip(0, 0, 128, GameState.miniVars[43]);
                    GameState.drawGradient(graphics, 0, 72, 0x4aa2f4, 0x78c7fe, 10);
                    graphics.setClip(0, 0, 128, 128);
                    graphics.setColor(0xb9996c);
                    graphics.fillRect((64 + GameState.miniVars[41]) - 66, GameState.miniVars[43] + 0, 102, 9);
                    GameState.sprites[82].drawFrame(graphics, 2, 64 + GameState.miniVars[41], GameState.miniVars[43], 0, 0, 0);
                    GameState.sprites[49].drawAnimated(graphics, 3, 55 + GameState.miniVars[41], GameState.miniVars[43] + 4, 0, 0, 0);
                    GameState.sprites[49].advanceFrame(3);
                }
                // In screen state 6 the characters are drawn without advancing their animations,
                // so they freeze.
                if(GameState.screenState == 6)     GameState.sprites[81].drawAnimated(graphics, 0,  GameState.miniVars[8] + GameState.miniVars[41], GameState.miniVars[6], 0, 0, 0);
                else
                {
                    GameState.sprites[81].drawAnimated(graphics, 0, GameState.miniVars[8] + GameState.miniVars[41], GameState.miniVars[6], 0, 0, 0);
                    GameState.sprites[81].advanceFrame(0);
                }
                if(GameState.screenState == 6)         GameState.sprites[81].drawAnimated(graphics, 1, GameState.miniVars[7] + GameState.miniVars[41], GameState.miniVars[4], 0, 0, 0);
                else
                {
                    GameState.sprites[81].drawAnimated(graphics, 1, GameState.miniVars[7] + GameState.miniVars[41], GameState.miniVars[4], 0, 0, 0);
                    GameState.sprites[81].advanceFrame(1);
                }
                // Sprite 51 plays at the bottom edge under whichever side has slid off, and the
                // key-driven side is checked first.
                if(GameState.miniVars[6] > 278)
                {
                    GameState.sprites[51].drawAnimated(graphics, 3, GameState.miniVars[8] + GameState.miniVars[41], 128, 0, 0, 0);
                    GameState.sprites[51].advanceFrame(3);
                } else
                if(GameState.miniVars[4] > 328)
                {
                    GameState.sprites[51].drawAnimated(graphics, 3, GameState.miniVars[7] + GameState.miniVars[41], 128, 0, 0, 0);
                    GameState.sprites[51].advanceFrame(3);
                }
                for(int index = 0; index < 10; index++)
                {
                    if(GameState.miniVars[45 + index + 0] > 0 && GameState.miniVars[45 + index + 10] == 0)
                    {
                        GameState.sprites[81].drawAnimated(graphics, (4 + index), 20 + GameState.miniVars[45 + index + 30] * 33 + GameState.miniVars[41], GameState.miniVars[45 + index + 40], 0, 0, 0);
                        GameState.sprites[81].advanceFrame((4 + index));
                    }
                }
                

                // Draws one ammunition icon, since slot 11 never exceeds 1: frame 50 when loaded
                // and 51 when empty.
                for(int index = 0; index < 1; index++)
                {
                    GameState.sprites[81].drawFrame(graphics, index < GameState.miniVars[11] ? 50 : 51, 2 + index * 8, 106, 0, 0, 0);
                }

                if(GameState.miniVars[11] > 0)
                {
                    GameState.sprites[50].drawAnimated(graphics, 2, 20, 114, 0, 0, 0);
                    GameState.sprites[50].advanceFrame(2);
                }
                // Icons are right-aligned 9 pixels apart, at y 5 for the timer-driven side and y
                // 111 for the key-driven side. They use the drawn counts in slots 37 and 38, so a
                // lost icon stays visible until its animation ends.
                for(int index = 0; index < GameState.miniVars[37]; index++)
                {
                    GameState.sprites[54].drawAnimated(graphics, (14 + index), 128 - (index + 1) * 9, 5, 0, 0, 0);
                    GameState.sprites[54].advanceFrame((14 + index));
                }

                for(int index = 0; index < GameState.miniVars[38]; index++)
                {
                    GameState.sprites[54].drawAnimated(graphics, (19 + index), 128 - (index + 1) * 9, 111, 0, 0, 0);
                    GameState.sprites[54].advanceFrame((19 + index));
                }
                
                
            }
             // The HUD is drawn even when the play field is skipped.
             GameState.drawHud(graphics);
        }
        if(phase == 8)
        {
            // The win flag is set only when the timer-driven side has exactly zero lives; any
            // other value sets the lose flag.
            if(GameState.miniVars[9] == 0)
                GameState.winFlag = true;
            else
                GameState.loseFlag = true;
        }
        // Frees the state, so phase 0 must run again before any other phase.
        if(phase == 3)
            GameState.miniVars = null;
    }
}
