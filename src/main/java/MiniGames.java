/*
 * Runs seven small timed games, each a static method driven by a phase number: 0 sets up a round
 * from a per-level slice of GameState.levelData chosen by levelIndex, 1 advances one tick of logic
 * and then calls GameState.updateFrame, 2 paints a 128x128 scene and then the HUD, 8 turns the
 * game's state into winFlag or loseFlag, and 3 drops the state; pairGame and flyGame also accept 9
 * to restart play without reallocating. All per-round state lives in the shared GameState.miniVars
 * int array, which each game lays out its own way, so phase 0 of the same game must run before any
 * other phase reads it. Logic reacts to GameState.screenState, frameTime and the key bit sets
 * pressedKeys and heldKeys, and play is closed by calling GameState.endRound.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Holds only static members; every game reads and writes GameState fields directly, so the methods
 * share no state of their own beyond the graphics reference.
 */
final class MiniGames {

    /**
     * Read once when the class is initialised, so every draw phase paints onto the object
     * GameState.screenGraphics held at that moment; if GameState later assigns a new object there,
     * this field keeps the old reference.
     */
    public static Graphics graphics = GameState.screenGraphics;

	/**
	 * Hide-and-shuffle game on a 3x3 grid. miniVars layout: [0] stage, [1] first shuffle interval
	 * in ticks, [2] shortest interval, [3] shuffles to run at the shortest interval, [4] number of
	 * hidden items, [5] tick counter, [6] scratch cell, [7] shuffles done at the shortest
	 * interval, [8] current interval, [9] index of the pressed key bit, [10] bit mask of taken
	 * cells, [11..13] cell of each item (0..8, row-major).
	 */
	public static final void sequenceGame(int phase) {
		int i;
		if (phase == 0) {
			GameState.miniVars = new int[14];
			// Each level owns four consecutive bytes of levelData row 26, masked with 0xff so they
			// read as 0..255. [4] must stay at or below 3, since only slots 11..13 follow in the
			// 14-int array.
			GameState.miniVars[1] = GameState.levelData[26][0 + (GameState.levelIndex * 4)] & 0xff;
			GameState.miniVars[2] = GameState.levelData[26][1 + (GameState.levelIndex * 4)] & 0xff;
			GameState.miniVars[3] = GameState.levelData[26][2 + (GameState.levelIndex * 4)] & 0xff;
			GameState.miniVars[4] = GameState.levelData[26][3 + (GameState.levelIndex * 4)] & 0xff;
			// The interval starts at the longest value and is lowered one step per shuffle in
			// phase 1 until it equals [2].
			GameState.miniVars[8] = GameState.miniVars[1];
			// pick distinct random cells, tracked as bits in miniVars[10]
			for (i = 0; i < GameState.miniVars[4]; i++) {
				do {
					// nextInt is made non-negative before % 9, so the cell is 0..8; cell c is
					// drawn at row c/3, column c%3. More than nine items would leave no free cell
					// and the loop could not end.
					GameState.miniVars[6] = (GameState.random.nextInt() & 0x7fffffff) % (9 - 0) + 0;
				} while ((GameState.miniVars[10] & (1 << GameState.miniVars[6])) != 0);
				// Positions are stored in item order, so item 0 (the one that decides the result)
				// is always at slot 11.
				GameState.miniVars[11 + i + 0] = GameState.miniVars[6];
				GameState.miniVars[10] |= (1 << GameState.miniVars[6]);
			}
			// Item slots 0, 1 and 2 of sprite 72 start on animations 0, 3 and 5; the reveal in
			// phase 1 switches them to 2, 4 and 6.
			GameState.sprites[72].setAnimation(0, 0, true);
			GameState.sprites[72].setAnimation(1, 3, true);
			GameState.sprites[72].setAnimation(2, 5, true);
			// All nine cover slots 3..11 of sprite 73 start on animation 0; phase 1 treats slot 3
			// still being on 0 as the sign that the opening show has not begun.
			for (i = 0; i < 9; i++) {
				GameState.sprites[73].setAnimation(3 + i, 0, true);
			}
			GameState.miniVars[6] = 0;
			GameState.miniVars[0] = 0;
			// pendingTimer is held at -1 here and is set to 0 only when shuffling finishes in
			// phase 1.
			GameState.pendingTimer = -1;
			GameState.screenState = 0;
		}
		if (phase == 1) {
			// screenState 2 runs the automatic show and shuffle; 3, 7 and 8 run the pick and
			// reveal; in any other state this phase only calls updateFrame.
			if (GameState.screenState == 2) {
				if (GameState.miniVars[0] == 0) {
					// Stage 0 lifts all covers once, then after slot 3 ends plays item 0's
					// animation 1 once, and when that ends puts item 0 back on its idle animation
					// and moves to stage 1.
					if (GameState.sprites[73].getAnimation(3) == 0) {
						for (i = 0; i < 9; i++) {
							GameState.sprites[73].setAnimation(3 + i, 1, false);
						}
					} else {
						if (GameState.sprites[73].isAnimationDone(3)) {
							if (GameState.sprites[72].getAnimation(0) != 1) {
								GameState.sprites[72].setAnimation(0, 1, false);
							}
						}
						if (GameState.sprites[72].isAnimationDone(0)) {
							GameState.sprites[72].setAnimation(0, 0, true);
							GameState.miniVars[0] = 1;
						}
					}
				} else {
					if (GameState.miniVars[0] == 1) {
						GameState.miniVars[5]++;
						// Traced with [1]=10, [2]=8, [3]=2: shuffles happen after waits of 10, 9
						// and 8 ticks (the interval is lowered twice, then [7] becomes 1), and the
						// next 8-tick wait makes [7] equal 2, which hands over to the player with
						// no further shuffle.
						if (GameState.miniVars[5] == GameState.miniVars[8]) {
							GameState.miniVars[5] = 0;
							// [8] moves one step toward [2] at each expiry; only once it equals
							// [2] does [7] count toward the limit [3].
							if (GameState.miniVars[2] != GameState.miniVars[8]) {
								GameState.miniVars[8]--;
							} else {
								GameState.miniVars[7]++;
							}
							if (GameState.miniVars[7] != GameState.miniVars[3]) {
								for (i = 0; i < GameState.miniVars[4]; i++) {
									if (i == 0) {
										GameState.miniVars[10] = 0;
									}
									// Each item moves to a cell that differs from its own current
									// cell and from every cell already claimed in this shuffle,
									// because [10] is cleared when item 0 is processed and
									// refilled item by item.
									do {
										GameState.miniVars[6] = (GameState.random.nextInt() & 0x7fffffff) % (9 - 0) + 0;
									} while (GameState.miniVars[6] == GameState.miniVars[11 + i + 0] || (GameState.miniVars[10] & (1 << GameState.miniVars[6])) != 0);
									GameState.miniVars[11 + i + 0] = GameState.miniVars[6];
									GameState.miniVars[10] |= (1 << GameState.miniVars[6]);
								}
							} else {
								// Shuffling is over: covers return to animation 0 and stage 2
								// waits for a key.
								GameState.pendingTimer = 0;
								GameState.miniVars[0] = 2;
								for (i = 0; i < 9; i++) {
									GameState.sprites[73].setAnimation(3 + i, 0, true);
								}
							}
						}
					}
				}
			} else {
				if (GameState.screenState == 3
						|| GameState.screenState == 7
						|| GameState.screenState == 8) {
					if (GameState.miniVars[0] == 2) {
						// Only bits 1..9 of pressedKeys (mask 0x03fe) are accepted, and only while
						// screenState is 3.
						if (((GameState.pressedKeys & 0x03fe) != 0)
								&& GameState.screenState == 3) {
							GameState.miniVars[0] = 3;
							// index of the lowest pressed key bit
							while ((GameState.pressedKeys & 0x0001) != 0x0001) {
								// The loop shifts GameState.pressedKeys itself, so the key state
								// is consumed; with only bit 5 set, [9] ends at 5 and the chosen
								// cell [9]-1 is 4, the middle of the grid.
								GameState.pressedKeys >>= 1;
								GameState.miniVars[9]++;
							}
							// Opens only the chosen cover first; stage 3 waits for that animation
							// to end.
							GameState.sprites[73].setAnimation(3
									+ (GameState.miniVars[9] - 1), 1, false);
						}
					} else {
						if (GameState.miniVars[0] == 3) {
							if (GameState.sprites[73]
									.isAnimationDone(3 + (GameState.miniVars[9] - 1))) {
								// Once the chosen cover is open every other cover opens too, and
								// any item sitting in the chosen cell switches to its revealed
								// animation (2 for item 0, 4 for item 1, 6 for item 2).
								for (i = 0; i < 9; i++) {
									if (i != (GameState.miniVars[9] - 1)) {
										GameState.sprites[73].setAnimation(3 + i, 1,
												false);
									} else {
										for (int item = 0; item < GameState.miniVars[4]; item++) {
											if (GameState.miniVars[11 + item + 0] == (GameState.miniVars[9] - 1)) {
												if (item == 0) {
													GameState.sprites[72].setAnimation(item,
															2, true);
												} else if (item == 1) {
													GameState.sprites[72].setAnimation(item,
															4, true);
												} else {
													GameState.sprites[72].setAnimation(item,
															6, true);
												}
											}
										}
									}
								}
								GameState.miniVars[0] = 4;
							}
						} else if (GameState.miniVars[0] == 4) {
							// Waits on a cover other than the chosen one: cell 1 when the chosen
							// cell is 0, otherwise cell [9]-2, the cell just before it. All other
							// covers were started in the same tick.
							if (GameState.sprites[73]
									.isAnimationDone(GameState.miniVars[9] == 1 ? 3
											+ GameState.miniVars[9]
											: 3 + GameState.miniVars[9] - 2)) {
								// Stage 5 is final; endRound is called only in screenState 3, so
								// in 7 or 8 the game rests at stage 5 without ending the round
								// here.
								GameState.miniVars[0] = 5;
								if (GameState.screenState == 3) {
									GameState.endRound();
								}
							}
						}
					}
				}
			}
			GameState.updateFrame();
		}
		if (phase == 2) {
			// Drawing is skipped while screenState is 6 unless forceRedraw is set; the HUD below
			// is drawn in either case.
			if (GameState.screenState != 6
					|| GameState.forceRedraw) {
				// Gradient over the full 128-pixel height, crossed by light lines every 21 pixels
				// (21, 42, ... 126).
				GameState.drawGradient(graphics, 0, 128, 0x4eccf8, 0x74a4b5, 21);
				graphics.setColor(0xd9e8ed);
				for (i = 21; i <= 128; i += 21) {
					graphics.drawLine(0, i, 128, i);
				}
				GameState.sprites[73].drawFrame(graphics, 0, 64, 0, 0, 0, 0);
				graphics.setColor(0xc0eef5);
				for (int row = 0; row < 3; row++) {
					for (int column = 0; column < 3; column++) {
						// Cells are 42 pixels apart across and 32 down from (3, 30); the light
						// fill is inset 3 pixels at 32x24 and the frame 1 outline goes on top at
						// the cell origin.
						graphics.fillRect(3 + (column * 42) + 3, 30 + (row * 32) + 3,
								32, 24);
						GameState.sprites[73].drawFrame(graphics, 1,
								3 + (column * 42), 30 + (row * 32), 0, 0, 0);
					}
				}
				for (i = 0; i < GameState.miniVars[4]; i++) {
					// Items are painted before the covers so a closed cover hides them; +17 and
					// +13 place the item inside its cell, e.g. cell 5 draws at (3 + 2*42 + 17, 30
					// + 1*32 + 13) = (104, 75).
					GameState.sprites[72].drawAnimated(graphics, i,
							3 + (GameState.miniVars[11 + i + 0] % 3) * 42 + 17,
							30 + (GameState.miniVars[11 + i + 0] / 3) * 32 + 13, 0, 0, 0);
					GameState.sprites[72].advanceFrame(i);
				}
				for (i = 0; i < 9; i++) {
					GameState.sprites[73].drawAnimated(graphics, 3 + i,
							3 + (i % 3) * 42, 30 + (i / 3) * 32, 0, 0, 0);
					GameState.sprites[73].advanceFrame(3 + i);
				}
				// While stage 2 waits for input, frames 13..21 of sprite 1 are overlaid, one per
				// cell.
				if (GameState.miniVars[0] == 2) {
					for (i = 0; i < 9; i++) {
						GameState.sprites[1].drawFrame(graphics, 13 + i,
								3 + (i % 3) * 42 + 12, 30 + (i / 3) * 32 + 7, 0, 0, 0);
					}
				}
			}
			GameState.drawHud(graphics);
		}
		if (phase == 8) {
			// Wins only if item 0 sits in the chosen cell [9]-1; items 1 and 2 play no part in the
			// result.
			if (GameState.miniVars[11] == (GameState.miniVars[9] - 1)) {
				GameState.winFlag = true;
			} else {
				GameState.loseFlag = true;
			}
		}
		if (phase == 3) {
			// After this any phase other than 0 would throw on the null array, so phase 0 must run
			// again before the next round.
			GameState.miniVars = null;
		}
	}

	/**
	 * Counting game: objects launch from the left, arc under gravity and land at y 123, and each
	 * key press adds to [1]; the round is won when presses equal the counted launches [0]. Slot
	 * data from index 18 is grouped by seven: +0 falling flag, +7 x, +14 y, +21 x speed, +28 y
	 * speed, +35 state (0 free, 1 flying, 2 landing), +42 splash x. [13] is the slot for the next
	 * launch.
	 */
	public static final void dropGame(int phase) {
		int i;
		if (phase == 0) {
			GameState.miniVars = new int[67];
			// Each level owns 8 bytes of levelData row 27: [3] slot count (at most 7 to fit the
			// groups), [14] launch spacing in units of 100, [4] and [5] bound the x speed, [6] and
			// [7] the y speed, [16] the period of extra gaps, [11] the bonus limit.
			GameState.miniVars[3] = GameState.levelData[27][0 + (8 * GameState.levelIndex)] & 0xff;
			GameState.miniVars[14] = (GameState.levelData[27][1 + (8 * GameState.levelIndex)] & 0xff) * 100;
			GameState.miniVars[4] = GameState.levelData[27][2 + (8 * GameState.levelIndex)] & 0xff;
			GameState.miniVars[5] = GameState.levelData[27][3 + (8 * GameState.levelIndex)] & 0xff;
			GameState.miniVars[6] = GameState.levelData[27][4 + (8 * GameState.levelIndex)] & 0xff;
			GameState.miniVars[7] = GameState.levelData[27][5 + (8 * GameState.levelIndex)] & 0xff;
			GameState.miniVars[16] = GameState.levelData[27][6 + (8 * GameState.levelIndex)] & 0xff;
			GameState.miniVars[11] = GameState.levelData[27][7 + (8 * GameState.levelIndex)] & 0xff;
			GameState.miniVars[13] = 0;
			for (i = 0; i < GameState.miniVars[3]; i++) {
				GameState.miniVars[18 + i + 35] = 0;
			}
			GameState.miniVars[0] = 0;
			GameState.miniVars[1] = 0;
			// [15] is the frameTime value at or below which the next launch fires, so the first
			// launch waits for frameTime to reach 5000.
			GameState.miniVars[15] = 5000;
			GameState.sprites[74].setAnimation(0, 0, true);
			GameState.sprites[50].setAnimation(1, 0, true);
			if (GameState.miniVars[11] > 0) {
				// The bonus value becomes a random 1..[11] and [12] is the frameTime at or below
				// which a bonus launch may happen; with 2, [12] = 5000 - 3200/4 = 4200, and each
				// bonus lowers it by 3200/2 = 1600, to 2600, then 1000.
				GameState.miniVars[11] = ((GameState.random.nextInt() & 0x7fffffff) % (GameState.miniVars[11] + 1 - 1)) + 1;
				GameState.miniVars[12] = 5000 - (3200 / (GameState.miniVars[11] + 2));
			}
			GameState.sprites[44].setVariant(0x1);
			GameState.screenState = 0;
		}
		if (phase == 1) {
			if (GameState.screenState == 3) {
				// Fires only while frameTime is at or below [15] and [15] is still above 1800, so
				// once [15] has fallen to 1800 or below no more launches happen this round.
				if (GameState.miniVars[15] >= GameState.frameTime) {
					if (GameState.miniVars[15] > 1800) {
						// The next launch time drops by [14] plus a jitter of -300..299; e.g. [14]
						// = 800 spaces launches 500..1099 apart.
						GameState.miniVars[15] -= GameState.miniVars[14]
								+ (((GameState.random.nextInt() & 0x7fffffff) % 600) - 300);
						// [13] is -1 when the last search found every slot busy; the time still
						// moves on, but nothing is launched or counted.
						if (GameState.miniVars[13] >= 0) {
							GameState.miniVars[0]++;
							// When the launch count divides evenly by [16] plus a random -1..1, an
							// extra gap of 800..1199 is added before the next launch.
							if (GameState.miniVars[0]
									% (GameState.miniVars[16] + ((GameState.random.nextInt() & 0x7fffffff) % 3 - 1)) == 0) {
								GameState.miniVars[15] -= 1000
										+ (((GameState.random.nextInt() & 0x7fffffff) % 400) - 200);
							}
							// x starts at 8..15 and y at 123, the landing line; x speed is drawn
							// from [5]..[4]-1 and y speed is the negative of a value in
							// [7]..[6]-1, so every object rises first.
							GameState.miniVars[18 + GameState.miniVars[13]
									+ 7] = 8 + (((GameState.random.nextInt() & 0x7fffffff) % (16 - 8)) + 0);
							GameState.miniVars[18 + GameState.miniVars[13]
									+ 14] = 123;
							GameState.miniVars[18 + GameState.miniVars[13]
									+ 21] = (((GameState.random
									.nextInt() & 0x7fffffff) % (GameState.miniVars[4] - GameState.miniVars[5])) + GameState.miniVars[5]);
							GameState.miniVars[18 + GameState.miniVars[13]
									+ 28] = -(((GameState.random
									.nextInt() & 0x7fffffff) % (GameState.miniVars[6] - GameState.miniVars[7])) + GameState.miniVars[7]);
							GameState.miniVars[18 + GameState.miniVars[13]
									+ 35] = 1;
							GameState.miniVars[18 + GameState.miniVars[13]
									+ 0] = 0;
							GameState.miniVars[18 + GameState.miniVars[13]
									+ 42] = GameState.miniVars[18
									+ GameState.miniVars[13] + 7];
							boolean bonus = false;
							// A bonus launch is taken back out of [0], so pressing for it makes
							// the counts differ; it also uses animation 4 instead of 2.
							if (GameState.miniVars[11] > 0
									&& GameState.miniVars[12] >= GameState.frameTime) {
								GameState.miniVars[0]--;
								bonus = true;
								GameState.miniVars[12] -= (3200 / GameState.miniVars[11]);
							}
							// Sprite 74 slot 2+i carries the flying object and sprite 51 slot 9+i
							// the one-shot launch splash drawn at the splash x.
							GameState.sprites[74].setAnimation(2 + GameState.miniVars[13],
									bonus ? 4 : 2, true);
							GameState.sprites[51].setAnimation(9 + GameState.miniVars[13],
									1, false);
							// find the next free slot after the current one
							int slot = GameState.miniVars[13];
							// The search starts one past the current slot and wraps, e.g. with 4
							// slots and current 2 it tests 3, 0, 1, 2; only state 0 counts as
							// free.
							GameState.miniVars[13] = -1;
							for (int tries = 0; tries < GameState.miniVars[3]; tries++) {
								slot = (slot + 1) % GameState.miniVars[3];
								if (GameState.miniVars[18 + slot + 35] == 0) {
									GameState.miniVars[13] = slot;
									break;
								}
							}
						}
					}
				}
				// Each tick a flying slot moves by its speeds and its y speed grows by 1; on the
				// first tick that speed is positive the slot switches to its falling animation (3
				// after 2, 5 after 4).
				for (i = 0; i < GameState.miniVars[3]; i++) {
					if (GameState.miniVars[18 + i + 35] == 1) {
						GameState.miniVars[18 + i + 7] += GameState.miniVars[18
								+ i + 21];
						GameState.miniVars[18 + i + 14] += GameState.miniVars[18
								+ i + 28];
						GameState.miniVars[18 + i + 28]++;
						if (GameState.miniVars[18 + i + 28] > 0) {
							if (GameState.miniVars[18 + i + 0] == 0) {
								GameState.miniVars[18 + i + 0] = 1;
								if (GameState.sprites[74].getAnimation(2 + i) == 2) {
									GameState.sprites[74].setAnimation(2 + i, 3, true);
								} else {
									GameState.sprites[74].setAnimation(2 + i, 5, true);
								}
							}
						}
						// Reaching y 123 starts the landing splash at the landing x and makes this
						// slot the next launch slot, although it stays in state 2 until its splash
						// ends in phase 2.
						if (GameState.miniVars[18 + i + 14] >= 123) {
							GameState.miniVars[18 + i + 42] = GameState.miniVars[18
									+ i + 7];
							GameState.sprites[51].setAnimation(9 + i, 2, false);
							GameState.miniVars[18 + i + 35] = 2;
							GameState.miniVars[13] = i;
						}
					}
				}
				// Any pressed key outside bits 10..13 adds one press; clearing pressedKeys and
				// heldKeys keeps one press from counting twice, and [17] = 3 shows the button
				// pushed for three ticks.
				if ((GameState.pressedKeys & 0xffffc3ff) != 0) {
					GameState.miniVars[1]++;
					GameState.pointerX = 0;
					GameState.pointerY = 0;
					GameState.pressedKeys = 0;
					GameState.heldKeys = 0;
					GameState.miniVars[17] = 3;
				}
			}
			// Counts down in every screen state, so the button springs back even after play stops.
			if (GameState.miniVars[17] > 0) {
				GameState.miniVars[17]--;
			}
			GameState.updateFrame();
		}
		if (phase == 2) {
			if (GameState.screenState != 6
					|| GameState.forceRedraw) {
				// Two-tone background split at y 64 with the scene sprites on top; the button is
				// drawn raised when [17] is 0 and one pixel inward while pushed.
				graphics.setColor(0x7b3fbb);
				graphics.fillRect(0, 0, 128, 64);
				graphics.setColor(0xac70ff);
				graphics.fillRect(0, 64, 128, 64);
				GameState.drawBackdrop(graphics, 61, false);
				GameState.sprites[44].drawFrame(graphics, 0, 64, 61, 0, 0, 0);
				GameState.sprites[44].drawFrame(graphics, 1, 3, 25, 0, 0, 0);
				GameState.sprites[45].drawFrame(graphics, 0, 64, 10, 0, 0, 0);
				GameState.sprites[74].drawAnimated(graphics, 0, 0, 88, 0, 0, 0);
				GameState.sprites[74].advanceFrame(0);
				GameState.sprites[74].drawFrame(graphics, 4, 0, 88, 0, 0, 0);
				if (GameState.miniVars[17] <= 0) {
					graphics.setColor(0xc882ff);
					graphics.fillRoundRect(24, 31, 80, 28, 10, 10);
					graphics.setColor(0xc8c8fb);
					graphics.fillRoundRect(25, 32, 78, 26, 10, 10);
				} else {
					graphics.setColor(0xc882ff);
					graphics.fillRoundRect(25, 32, 78, 26, 10, 10);
				}
				graphics.setColor(0xffffff);
				graphics.fillRoundRect(26, 33, 76, 24, 10, 10);
				GameState.sprites[50].drawAnimated(graphics, 1, 41, 47, 0, 0, 0);
				GameState.sprites[50].advanceFrame(1);
				// Only the tens and ones digits are shown, so a count of 105 reads 05; with no
				// presses yet a question mark takes the ones place.
				if (GameState.miniVars[1] > 0) {
					GameState.sprites[5].drawText(graphics, "" + (GameState.miniVars[1]
							/ 10 % 10), 79, 43, 20, 0, null);
					GameState.sprites[5].drawText(graphics, "" + (GameState.miniVars[1]
							% 10), 87, 43, 20, 0, null);
				}
				GameState.sprites[74]
						.drawFrame(graphics, 13, 62, 45, 0, 0, 0);
				if (GameState.miniVars[1] == 0) {
					GameState.sprites[5].drawText(graphics, "?", 87, 43, 20, 0, null);
				}
				// Flying slots are drawn at their position; splashes are drawn for flying and
				// landing slots until their animation ends, and a landing slot becomes free (state
				// 0) only here, so slot reuse depends on phase 2 running.
				for (i = 0; i < GameState.miniVars[3]; i++) {
					if (GameState.miniVars[18 + i + 35] == 1) {
						GameState.sprites[74].drawAnimated(graphics,
								2 + i, GameState.miniVars[18 + i + 7],
								GameState.miniVars[18 + i + 14], 0, 0, 0);
						GameState.sprites[74].advanceFrame(2 + i);
					}
					if (GameState.miniVars[18 + i + 35] == 1
							|| GameState.miniVars[18 + i + 35] == 2) {
						if (!GameState.sprites[51].isAnimationDone(9 + i)) {
							GameState.sprites[51].drawAnimated(graphics,
									9 + i, GameState.miniVars[18 + i + 42],
									123, 0, 0, 0);
							GameState.sprites[51].advanceFrame(9 + i);
						} else {
							if (GameState.miniVars[18 + i + 35] == 2) {
								GameState.miniVars[18 + i + 35] = 0;
							}
						}
					}
				}
			}
			GameState.drawHud(graphics);
		}
		if (phase == 8) {
			// The counts must match exactly: one press too many or too few loses.
			if (GameState.miniVars[1] == GameState.miniVars[0]) {
				GameState.winFlag = true;
			} else {
				GameState.loseFlag = true;
			}
		}
		if (phase == 3) {
			GameState.miniVars = null;
		}
	}

	/**
	 * Timed press game with up to four lanes: each lane's item rises from y 128 toward a target
	 * box centred at y 60, and the lane's direction key must be pressed while it is inside. Slots
	 * from 12 are grouped by four: +0 launch order, +4 lane direction 0..3, +8 lane state (0 idle,
	 * 1 rising, 2/3 hit, 4/5 wrong), +12 speed, +16 item y, +20 box half size, +24 box centre y.
	 * [0] is the outcome: 0 playing, 1 won, 2 lost.
	 */
	public static final void pairGame(int phase) {
		int i;
		if (phase == 0) {
			GameState.miniVars = new int[40];
			// Each level owns 5 bytes of levelData row 28: [4] rise speed, [3] items to hit (at
			// most 4 and at most the lane count), [7] mean launch spacing in units of 100, [8] its
			// jitter in units of 10.
			GameState.miniVars[4] = GameState.levelData[28][0 + (5 * GameState.levelIndex)] & 0xff;
			GameState.miniVars[3] = GameState.levelData[28][2 + (5 * GameState.levelIndex)] & 0xff;
			GameState.miniVars[7] = (GameState.levelData[28][3 + (5 * GameState.levelIndex)] & 0xff) * 100;
			GameState.miniVars[8] = (GameState.levelData[28][4 + (5 * GameState.levelIndex)] & 0xff) * 10;
			// Hard mode takes the lane count from byte 41 with half size 11; otherwise the box
			// shrinks with levelIndex % 3: 13, 11, 9.
			if (GameState.hardMode == 1) {
				GameState.miniVars[6] = GameState.levelData[28][41] & 0xff;
				GameState.miniVars[5] = 11;
			} else {
				GameState.miniVars[6] = GameState.levelData[28][1 + (5 * GameState.levelIndex)] & 0xff;
				switch (GameState.levelIndex % 3) {
				case 0:
					GameState.miniVars[5] = 13;
					break;
				case 1:
					GameState.miniVars[5] = 11;
					break;
				case 2:
					GameState.miniVars[5] = 9;
					break;
				}
			}
			i = 0;
			// Gives each lane a direction 0..3 not used by an earlier lane; the flag named repeat
			// is true when the draw is accepted. With more than four lanes no direction would be
			// left and this loop could not end.
			while (i < GameState.miniVars[6]) {
				while (true) {
					boolean repeat = true;
					GameState.miniVars[12 + i + 4] = ((GameState.random
							.nextInt() & 0x7fffffff) % (4 - 0)) + 0;
					for (int j = 0; j < i; j++) {
						if (i != j
								&& GameState.miniVars[12 + j + 4] == GameState.miniVars[12
										+ i + 4]) {
							repeat = false;
							break;
						}
					}
					if (repeat) {
						GameState.miniVars[12 + i + 20] = GameState.miniVars[5];
						GameState.miniVars[12 + i + 24] = 60;
						GameState.miniVars[12 + i + 8] = 0;
						GameState.miniVars[12 + i + 12] = GameState.miniVars[4];
						GameState.miniVars[12 + i + 16] = 128;
						GameState.sprites[75].setAnimation(0 + i, 3, false);
						GameState.sprites[75].setAnimation(8 + i,
								12 + GameState.miniVars[12 + i + 4], false);
						i++;
						break;
					}
				}
			}
			i = 0;
			// Builds the launch order from [3] distinct lanes in 0..[6]-1, so [3] must not exceed
			// [6] and each lane launches at most once per order.
			while (i < GameState.miniVars[3]) {
				while (true) {
					boolean repeat = true;
					GameState.miniVars[12 + i + 0] = ((GameState.random
							.nextInt() & 0x7fffffff) % (GameState.miniVars[6] - 0)) + 0;
					for (int j = 0; j < i; j++) {
						if (i != j
								&& GameState.miniVars[12 + j + 0] == GameState.miniVars[12
										+ i + 0]) {
							repeat = false;
							break;
						}
					}
					if (repeat) {
						i++;
						break;
					}
				}
			}
			GameState.miniVars[11] = 0;
			GameState.miniVars[0] = 0;
			GameState.miniVars[1] = 0;
			// [2] is the frameTime at or below which the next item launches, [11] the position in
			// the launch order and [10] the tick count after the outcome.
			GameState.miniVars[2] = 5000;
			GameState.miniVars[10] = 0;
			GameState.screenState = 0;
		}
		// Restarts play in place: level values are reread, lanes go back to idle at y 128 with
		// animation 3, and a new launch order is drawn; lane directions, box sizes and the flash
		// counter [9] are kept.
		if (phase == 9) {
			GameState.miniVars[4] = GameState.levelData[28][0 + (5 * GameState.levelIndex)] & 0xff;
			GameState.miniVars[3] = GameState.levelData[28][2 + (5 * GameState.levelIndex)] & 0xff;
			GameState.miniVars[7] = (GameState.levelData[28][3 + (5 * GameState.levelIndex)] & 0xff) * 100;
			GameState.miniVars[8] = (GameState.levelData[28][4 + (5 * GameState.levelIndex)] & 0xff) * 10;
			for (i = 0; i < GameState.miniVars[6]; i++) {
				GameState.miniVars[12 + i + 0] = 0;
				GameState.miniVars[12 + i + 8] = 0;
				GameState.miniVars[12 + i + 12] = GameState.miniVars[4];
				GameState.miniVars[12 + i + 16] = 128;
				GameState.sprites[75].setAnimation(0 + i, 3, false);
			}
			i = 0;
			while (i < GameState.miniVars[3]) {
				while (true) {
					boolean repeat = true;
					GameState.miniVars[12 + i + 0] = ((GameState.random
							.nextInt() & 0x7fffffff) % (GameState.miniVars[6] - 0)) + 0;
					for (int j = 0; j < i; j++) {
						if (i != j
								&& GameState.miniVars[12 + j + 0] == GameState.miniVars[12
										+ i + 0]) {
							repeat = false;
							break;
						}
					}
					if (repeat) {
						break;
					}
				}
				i++;
			}
			GameState.miniVars[11] = 0;
			GameState.miniVars[0] = 0;
			GameState.miniVars[1] = 0;
			GameState.miniVars[2] = 5000;
			GameState.miniVars[10] = 0;
		}
		if (phase == 1) {
			if (GameState.screenState == 3) {
				if (GameState.miniVars[0] == 0) {
					// An idle lane launches when it is next in the order and frameTime has fallen
					// to [2] or below while still above 0; [2] then drops by [7] plus a jitter of
					// -[8]..[8]-1, e.g. [7] = 1000 and [8] = 100 give 900..1099.
					for (i = 0; i < GameState.miniVars[6]; i++) {
						if (GameState.miniVars[12 + i + 8] == 0) {
							if (GameState.miniVars[11] < GameState.miniVars[3]) {
								if (i == GameState.miniVars[12
										+ GameState.miniVars[11] + 0]
										&& GameState.miniVars[2] >= GameState.frameTime
										&& GameState.frameTime > 0) {
									GameState.miniVars[2] -= GameState.miniVars[7]
											+ ((GameState.random
													.nextInt() & 0x7fffffff)
													% (GameState.miniVars[8]
															- -GameState.miniVars[8]) + -GameState.miniVars[8]);
									GameState.miniVars[11]++;
									GameState.miniVars[12 + i + 8] = 1;
									GameState.sprites[75].setAnimation(8 + i,
											5 + GameState.miniVars[12 + i + 4],
											false);
								}
							}
						} else {
							if (GameState.miniVars[12 + i + 8] == 1) {
								// The item climbs by the lane speed each tick and counts as missed
								// once y + 4 <= 60 - half size; with half size 13 that is y 43 or
								// less, and the round is lost at once.
								GameState.miniVars[12 + i + 16] -= GameState.miniVars[12
										+ i + 12];
								if (GameState.miniVars[12 + i + 16] + 4 <= GameState.miniVars[12
										+ i + 24]
										- GameState.miniVars[12 + i + 20]) {
									GameState.miniVars[0] = 2;
									break;
								}
							}
						}
					}
					// one bit per lane for the pressed direction keys
					int lanes = 0;
					// Each mask pairs two key codes for one direction. Bit k of lanes is set for lane
					// key k.
					if ((GameState.pressedKeys & 0x00008010) != 0) {
						lanes = 1;
					}
					if ((GameState.pressedKeys & 0x00004004) != 0) {
						lanes |= 2;
					}
					if ((GameState.pressedKeys & 0x00020100) != 0) {
						lanes |= 4;
					}
					if ((GameState.pressedKeys & 0x00010040) != 0) {
						lanes |= 8;
					}
					// lanes >> dir == 1 holds only when dir is the highest set bit, so with
					// several keys at once only the highest direction is tried: lanes 3 matches
					// direction 1 but not 0. Lanes that are not rising ignore the press.
					if (lanes > 0) {
						for (int j = 0; j < GameState.miniVars[6]; j++) {
							if (lanes >> GameState.miniVars[12
									+ j + 4] == 1
									&& GameState.miniVars[12 + j + 8] == 1) {
								// A press is good only strictly inside the box: y + 4 must lie
								// between 60 - half and 60 + half, so half 13 accepts y from 44 to
								// 68. A press outside that window marks the lane wrong (4) and
								// loses.
								if ((GameState.miniVars[12 + j
										+ 16] + 4) >= (GameState.miniVars[12 + j
										+ 24] + GameState.miniVars[12 + j
										+ 20])
										|| (GameState.miniVars[12 + j
												+ 16] + 4) <= (GameState.miniVars[12 + j
												+ 24] - GameState.miniVars[12
												+ j + 20])) {
									GameState.miniVars[12 + j + 8] = 4;
									GameState.miniVars[0] = 2;
									break;
								}
								GameState.sprites[75]
										.setAnimation(0
												+ j,
												0 + (((GameState.random
														.nextInt() & 0x7fffffff) % (3 - 0)) + 0),
												false);
								GameState.miniVars[12 + j + 8] = 2;
								// Hits [1] reaching [3] win; in normal mode [9] = 5 starts a
								// background flash counted down in phase 1.
								GameState.miniVars[1]++;
								if (GameState.miniVars[1] >= GameState.miniVars[3]) {
									GameState.miniVars[0] = 1;
									if (GameState.hardMode != 1) {
										GameState.miniVars[9] = 5;
									}
								}
							}
						}
					}
					// On a loss every lane still rising or marked wrong switches to animation 4.
					if (GameState.miniVars[0] == 2) {
						for (int j = 0; j < GameState.miniVars[6]; j++) {
							if (GameState.miniVars[12 + j + 8] == 1
									|| GameState.miniVars[12 + j + 8] == 4) {
								GameState.sprites[75].setAnimation(0 + j, 4, false);
							}
						}
					}
				} else {
					if (GameState.miniVars[0] == 2
							|| GameState.miniVars[0] == 1) {
						// After the outcome ten ticks pass before endRound; a loss raises
						// scoreChanged, a win sets frameTime to -1.
						GameState.miniVars[10]++;
						if (GameState.miniVars[10] == 10) {
							if (GameState.miniVars[0] == 2) {
								GameState.scoreChanged = true;
							} else {
								GameState.frameTime = -1;
							}
							GameState.endRound();
						}
					}
				}
			}
			if (GameState.miniVars[9] > 0) {
				GameState.miniVars[9]--;
			}
			GameState.updateFrame();
		}
		if (phase == 2) {
			if (GameState.screenState != 6
					|| GameState.forceRedraw) {
				// Odd [9] values paint the screen pale yellow instead of the gradient, so counting
				// [9] down from 5 flashes on alternate frames.
				if (GameState.miniVars[9] % 2 == 0) {
					GameState.drawGradient(graphics, 0, 128, 0x082447, 0x9c39a4, 10);
				} else {
					graphics.setColor(0xffffaa);
					graphics.fillRect(0, 0, 128, 128);
				}
				GameState.sprites[45].drawFrame(graphics, 0, 64, 10, 0, 0, 0);
				GameState.sprites[45].drawFrame(graphics, 1, 64, 128, 0, 0, 0);
				for (i = 0; i < GameState.miniVars[6]; i++) {
					// Lanes are 32 pixels apart and centred as a group: with 3 lanes the shift is
					// (4 - 3) * 32 / 2 = 16, giving x 31, 63 and 95.
					int x = 15 + 32 * i + (4 - GameState.miniVars[6]) * 32 / 2;
					int y = GameState.miniVars[12 + i + 24];
					// A hit (2) or wrong (4) press fills the box for one drawn frame, white or
					// red, and advances the state to 3 or 5 so later frames show the outline
					// again.
					if (GameState.miniVars[12 + i + 8] == 2) {
						GameState.miniVars[12 + i + 8] = 3;
						graphics.setColor(0xffffff);
						graphics.fillRect(
								x - GameState.miniVars[12 + i + 20],
								y - GameState.miniVars[12 + i + 20],
								GameState.miniVars[12 + i + 20] * 2,
								GameState.miniVars[12 + i + 20] * 2);
					} else if (GameState.miniVars[12 + i + 8] == 4) {
						GameState.miniVars[12 + i + 8] = 5;
						graphics.setColor(0xff0000);
						graphics.fillRect(
								x - GameState.miniVars[12 + i + 20],
								y - GameState.miniVars[12 + i + 20],
								GameState.miniVars[12 + i + 20] * 2,
								GameState.miniVars[12 + i + 20] * 2);
					} else {
						// corner brackets of the target box
						graphics.setColor(0xffffff);
						// Each corner gets a horizontal and a vertical 4-pixel stroke at half size
						// from the box centre.
						graphics.drawLine(x - GameState.miniVars[12 + i + 20],
								y - GameState.miniVars[12 + i + 20], x
										- GameState.miniVars[12 + i + 20] + 4,
								y - GameState.miniVars[12 + i + 20]);
						graphics.drawLine(x - GameState.miniVars[12 + i + 20],
								y - GameState.miniVars[12 + i + 20], x
										- GameState.miniVars[12 + i + 20], y
										- GameState.miniVars[12 + i + 20] + 4);
						graphics.drawLine(x + GameState.miniVars[12 + i + 20]
								- 4, y - GameState.miniVars[12 + i + 20], x
								+ GameState.miniVars[12 + i + 20], y
								- GameState.miniVars[12 + i + 20]);
						graphics.drawLine(x + GameState.miniVars[12 + i + 20], y
								- GameState.miniVars[12 + i + 20], x
								+ GameState.miniVars[12 + i + 20], y
								- GameState.miniVars[12 + i + 20] + 4);
						graphics.drawLine(x - GameState.miniVars[12 + i + 20],
								y + GameState.miniVars[12 + i + 20], x
										- GameState.miniVars[12 + i + 20] + 4,
								y + GameState.miniVars[12 + i + 20]);
						graphics.drawLine(x - GameState.miniVars[12 + i + 20], y
								+ GameState.miniVars[12 + i + 20] - 4, x
								- GameState.miniVars[12 + i + 20], y
								+ GameState.miniVars[12 + i + 20]);
						graphics.drawLine(x + GameState.miniVars[12 + i + 20]
								- 4, y + GameState.miniVars[12 + i + 20], x
								+ GameState.miniVars[12 + i + 20], y
								+ GameState.miniVars[12 + i + 20]);
						graphics.drawLine(x + GameState.miniVars[12 + i + 20], y
								+ GameState.miniVars[12 + i + 20] - 4, x
								+ GameState.miniVars[12 + i + 20], y
								+ GameState.miniVars[12 + i + 20]);
					}
					// The lane's direction icon sits above the box, at its centre y minus twice
					// the half size.
					GameState.sprites[75].drawAnimated(
							graphics,
							8 + i,
							15 + 32 * i + (4 - GameState.miniVars[6]) * 32
									/ 2,
							GameState.miniVars[12 + i + 24] - 2
									* GameState.miniVars[12 + i + 20], 0, 0, 0);
					GameState.sprites[75].advanceFrame(8 + i);
				}
				for (i = 0; i < GameState.miniVars[6]; i++) {
					// Rising and wrong items stay drawn at their y; hit items play their hit
					// animation and, once it ends, the lane returns to idle here, so a lane is
					// reusable only after phase 2 has run.
					if (GameState.miniVars[12 + i + 8] == 1
							|| GameState.miniVars[12 + i + 8] == 4
							|| GameState.miniVars[12 + i + 8] == 5) {
						GameState.sprites[75]
								.drawAnimated(
										graphics,
										0
												+ i,
										15 + 32 * i + (4 - GameState.miniVars[6])
												* 32 / 2,
										GameState.miniVars[12 + i + 16], 0, 0,
										0);
						GameState.sprites[75].advanceFrame(0 + i);
					} else {
						if (GameState.miniVars[12 + i + 8] == 2
								|| GameState.miniVars[12 + i + 8] == 3) {
							if (!GameState.sprites[75].isAnimationDone(0 + i)) {
								GameState.sprites[75]
										.drawAnimated(
												graphics,
												0
														+ i,
												15 + 32 * i + (4 - GameState.miniVars[6])
														* 32
														/ 2,
												GameState.miniVars[12 + i + 16],
												0, 0, 0);
								GameState.sprites[75].advanceFrame(0 + i);
							} else {
								GameState.miniVars[12 + i + 8] = 0;
							}
						}
					}
				}
			}
			GameState.drawHud(graphics);
		}
		if (phase == 8) {
			// Only a full set of hits wins; a miss, a mistimed press or a round ended early loses.
			if (GameState.miniVars[0] == 1) {
				GameState.winFlag = true;
			} else {
				GameState.loseFlag = true;
			}
		}
		if (phase == 3) {
			GameState.miniVars = null;
		}
	}

	/**
	 * Side-scrolling jump game: obstacles enter at x 128 and move left, and a key makes the player
	 * jump. [0] is the stage: 0 walk-in, 1 playing, 2 hit while airborne, 3 hit with the companion
	 * walking back, 4 finished with a closing effect counted by [18]. [11] is the player's y (111
	 * on the ground), [7] its vertical speed, [10] the jumping flag; obstacle slots from 20 are
	 * grouped by five: +0 active, +5 x, +10 kind.
	 */
	public static final void flyGame(int phase) {
		if (phase == 0) {
			GameState.miniVars = new int[35];
			// Four bytes per level from levelData row 29: [1] base distance between obstacles, [2]
			// its jitter, [3] scroll speed, [4] number of obstacle kinds; bytes 36 and 37 give the
			// jump speed [5] and gravity [6] for every level.
			GameState.miniVars[1] = GameState.levelData[29][0 + (GameState.levelIndex * 4)] & 0xff;
			GameState.miniVars[2] = GameState.levelData[29][1 + (GameState.levelIndex * 4)] & 0xff;
			GameState.miniVars[3] = GameState.levelData[29][2 + (GameState.levelIndex * 4)] & 0xff;
			GameState.miniVars[4] = GameState.levelData[29][3 + (GameState.levelIndex * 4)] & 0xff;
			GameState.miniVars[5] = GameState.levelData[29][36] & 0xff;
			GameState.miniVars[6] = GameState.levelData[29][37] & 0xff;
			GameState.miniVars[16] = 40;
			// The ground uses [15] = 128/40 + 2 = 5 tiles of width 40, enough to cover the screen
			// while one tile scrolls off the left.
			GameState.miniVars[15] = 128 / GameState.miniVars[16] + 2;
			GameState.sprites[76].setAnimation(0, 0, true);
			GameState.sprites[48].setAnimation(1, 0, true);
			// The player starts at x 85 and the companion at 30; both walk left in the intro until
			// the player reaches 30.
			GameState.miniVars[13] = 85;
			GameState.miniVars[12] = 30;
			GameState.miniVars[10] = 0;
			GameState.miniVars[11] = 111;
			GameState.miniVars[0] = 0;
			GameState.sprites[44].setVariant(0);
			GameState.pendingTimer = -1;
			GameState.screenState = 0;
		}
		// Rereads the level values without touching obstacles or positions; stages 0, 1 and 4 are
		// set back to playing, while a hit (2 or 3) is kept.
		if (phase == 9) {
			GameState.miniVars[1] = GameState.levelData[29][0 + (GameState.levelIndex * 4)] & 0xff;
			GameState.miniVars[2] = GameState.levelData[29][1 + (GameState.levelIndex * 4)] & 0xff;
			GameState.miniVars[3] = GameState.levelData[29][2 + (GameState.levelIndex * 4)] & 0xff;
			GameState.miniVars[4] = GameState.levelData[29][3 + (GameState.levelIndex * 4)] & 0xff;
			GameState.miniVars[5] = GameState.levelData[29][36] & 0xff;
			GameState.miniVars[6] = GameState.levelData[29][37] & 0xff;
			if (GameState.miniVars[0] != 2 && GameState.miniVars[0] != 3) {
				GameState.miniVars[0] = 1;
			}
		}
		if (phase == 1) {
			// In normal mode frameTime reaching 0 while playing ends the game through stage 4,
			// which phase 8 scores as a win; hard mode relies on the landing check further down
			// instead.
			if (GameState.hardMode != 1 && GameState.frameTime == 0
					&& GameState.miniVars[0] == 1) {
				GameState.miniVars[0] = 4;
				GameState.miniVars[18] = 10;
			}
			if (GameState.miniVars[0] != 0 && GameState.miniVars[0] != 3
					&& GameState.screenState <= 3) {
				// [8] is the distance run so far; an obstacle appears once it passes [9] while
				// frameTime is above 1500, and [9] is then set [1] plus a jitter of -[2]..[2]
				// further on. With all five slots active the spawn is skipped but [9] still moves.
				GameState.miniVars[8] += GameState.miniVars[3];
				if (GameState.miniVars[8] > GameState.miniVars[9]
						&& GameState.frameTime > 1500) {
					// spawn an obstacle in the first free slot
					for (int i = 0; i < 5; i++) {
						if (GameState.miniVars[20 + i + 0] == 0) {
							GameState.miniVars[17] = i;
							GameState.miniVars[20 + i + 0] = 1;
							GameState.miniVars[20 + i + 5] = 128;
							// A kind equal to that of the slot before it in index order (slot 4
							// for slot 0) is redrawn, unless only one kind exists.
							do {
								GameState.miniVars[20 + i + 10] = ((GameState.random
										.nextInt() & 0x7fffffff)
										% (GameState.miniVars[4] - 0)) + 0;
							} while (GameState.miniVars[20 + i + 10] == GameState.miniVars[20
									+ (((i - 1) + 5) % 5) + 10]
									&& (GameState.miniVars[20 + i + 10] == GameState.miniVars[20
											+ (((i - 1) + 5) % 5) + 10])
									&& GameState.miniVars[4] > 1);
							break;
						}
					}
					GameState.miniVars[9] = GameState.miniVars[8]
							+ GameState.miniVars[1]
							+ (((GameState.random.nextInt() & 0x7fffffff) % (GameState.miniVars[2]
									+ 1 - -GameState.miniVars[2])) + -GameState.miniVars[2]);
				}
			}
			if (GameState.miniVars[0] != 3) {
				if (GameState.screenState <= 3 || GameState.screenState == 8) {
					// Obstacles and the ground counter [14] stand still only in stage 3 and after
					// stage 4's count has run out; otherwise they move [3] pixels per tick, and a
					// slot frees itself once x + 35 <= -80, that is at x -115 or less.
					if (GameState.miniVars[0] != 4
							|| GameState.miniVars[18] != 0) {
						GameState.miniVars[14]++;
						for (int i = 0; i < 5; i++) {
							if (GameState.miniVars[20 + i + 0] == 1) {
								GameState.miniVars[20 + i + 5] -= GameState.miniVars[3];
								if (GameState.miniVars[20 + i + 5] + 35 <= -80) {
									GameState.miniVars[20 + i + 0] = 0;
								}
							}
						}
					}
				}
			}
			if (GameState.screenState == 2) {
				// After 30 ticks both figures step left 3 pixels per tick; from 85 the player
				// passes 30 on the 19th step, is clamped there and play begins. Once obstacle slot
				// 0 is active within x 96 the timer is released through pendingTimer.
				if (GameState.miniVars[14] > 30 && GameState.miniVars[0] == 0) {
					GameState.miniVars[13] -= 3;
					GameState.miniVars[12] -= 3;
				}
				if (GameState.miniVars[13] <= 30 && GameState.miniVars[0] == 0) {
					GameState.miniVars[13] = 30;
					GameState.miniVars[0] = 1;
				}
				if (GameState.miniVars[20] == 1) {
					if (GameState.miniVars[20 + 5] <= 96) {
						GameState.pendingTimer = 0;
					}
				}
			} else {
				if (GameState.screenState == 3 || GameState.screenState == 8) {
					if (GameState.miniVars[0] == 1
							&& GameState.screenState == 3) {
						// A jump starts only from the ground and only with a key outside bits
						// 10..13, with upward speed [5].
						if ((GameState.pressedKeys & 0xffffc3ff) != 0) {
							if (GameState.miniVars[10] == 0) {
								GameState.miniVars[10] = 1;
								GameState.sprites[76].setAnimation(0, 1, true);
								GameState.miniVars[7] = GameState.miniVars[5];
							}
						}
					}
					if (GameState.miniVars[10] == 1) {
						// y moves by the speed each tick while gravity [6] lowers it; with speed
						// 10 and gravity 1 the player is back at 111 after 21 ticks. Animation 2
						// is set on the tick the speed turns negative.
						GameState.miniVars[11] -= GameState.miniVars[7];
						GameState.miniVars[7] -= GameState.miniVars[6];
						if (GameState.miniVars[7] < 0
								&& (GameState.miniVars[7] + GameState.miniVars[6]) >= 0
								&& GameState.miniVars[0] != 2) {
							GameState.sprites[76].setAnimation(0, 2, true);
						}
						if (GameState.miniVars[11] >= 111) {
							GameState.miniVars[10] = 0;
							GameState.miniVars[11] = 111;
							if (GameState.miniVars[0] != 2) {
								GameState.sprites[76].setAnimation(0, 0, true);
								// Landing while the most recently spawned obstacle is already left
								// of x 30 and spawning has stopped (frameTime below 1500) ends the
								// game through stage 4; in hard mode it also sets frameTime to -1.
								if (GameState.miniVars[20 + GameState.miniVars[17]
										+ 5] < 30) {
									if (GameState.frameTime < 1500) {
										GameState.miniVars[0] = 4;
										GameState.miniVars[18] = 10;
										if (GameState.hardMode == 1) {
											GameState.frameTime = -1;
										}
									}
								}
							}
						}
					}
					// A hit player first finishes the jump; only on the ground does animation 4
					// start, with the companion placed off screen at x -85 for stage 3.
					if (GameState.miniVars[0] == 2
							&& GameState.miniVars[11] == 111) {
						GameState.sprites[76].setAnimation(0, 4, false);
						GameState.scoreChanged = true;
						GameState.miniVars[0] = 3;
						GameState.miniVars[12] = -85;
					}
					if (GameState.miniVars[0] == 1
							&& GameState.screenState == 3) {
						// player frame box against each obstacle box
						for (int i = 0; i < 5; i++) {
							// The current frame box of the player, placed at x 30 and y [11], is
							// tested against frame 12 + kind of each active obstacle at its x and
							// y 111; a hit counts only outside animations 3, 4, 6 and 7, and the
							// first colliding slot ends the scan.
							if (GameState.miniVars[20 + i + 0] == 1) {
								if (GameState.rectsIntersect(
										30
												+ GameState.sprites[76]
														.getFrameX(GameState.sprites[76]
																.getFrame(0)),
										GameState.miniVars[11]
												+ GameState.sprites[76]
														.getFrameY(GameState.sprites[76]
																.getFrame(0)),
										30
												+ GameState.sprites[76]
														.getFrameX(GameState.sprites[76]
																.getFrame(0))
												+ GameState.sprites[76]
														.getFrameWidth(GameState.sprites[76]
																.getFrame(0)),
										GameState.miniVars[11]
												+ GameState.sprites[76]
														.getFrameY(GameState.sprites[76]
																.getFrame(0))
												+ GameState.sprites[76]
														.getFrameHeight(GameState.sprites[76]
																.getFrame(0)),
										GameState.miniVars[20
												+ i + 5]
												+ GameState.sprites[76].getFrameX(12
														+ GameState.miniVars[20
																+ i + 10]),
										111
												+ GameState.sprites[76].getFrameY(12
														+ GameState.miniVars[20
																+ i + 10]),
										GameState.miniVars[20
												+ i + 5]
												+ GameState.sprites[76].getFrameX(12
														+ GameState.miniVars[20
																+ i + 10])
												+ GameState.sprites[76].getFrameWidth(12
														+ GameState.miniVars[20
																+ i + 10]),
										111
												+ GameState.sprites[76].getFrameY(12
														+ GameState.miniVars[20
																+ i + 10])
												+ GameState.sprites[76]
														.getFrameHeight(12 + GameState.miniVars[20
																+ i + 10]))) {
									if (GameState.sprites[76].getAnimation(0) != 3) {
										if (GameState.sprites[76].getAnimation(0) != 4) {
											if (GameState.sprites[76].getAnimation(0) != 6) {
												if (GameState.sprites[76].getAnimation(0) != 7) {
													GameState.scoreChanged = true;
													GameState.sprites[76].setAnimation(0,
															3, true);
													GameState.miniVars[0] = 2;
													break;
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
			if (GameState.miniVars[0] == 4) {
				if (GameState.screenState != 6) {
					// Stage 4 runs [18] down from 10, skipping ticks in screenState 6; at 0 the
					// scene shifts up 10 pixels through [19] and endRound is called when
					// screenState is 3. Phase 2 shows effects for counts 4 and 0..3.
					if (GameState.miniVars[18] > 0) {
						GameState.miniVars[18]--;
						if (GameState.miniVars[18] == 0) {
							GameState.miniVars[19] = -10;
							if (GameState.screenState == 3) {
								GameState.endRound();
							}
						}
					}
				}
			}
			if (GameState.miniVars[0] == 3) {
				if (GameState.screenState != 6) {
					// The companion walks right 3 pixels per tick from -85, first passes 30 at 32
					// after 39 ticks and switches to animation 6; later ticks take the else
					// branch, which stops it at 45 and calls endRound while screenState is 3.
					GameState.miniVars[12] += 3;
					if (GameState.miniVars[12] > 30
							&& GameState.sprites[76].getAnimation(0) != 6) {
						GameState.sprites[76].setAnimation(0, 6, true);
					} else if (GameState.miniVars[12] > 45) {
						GameState.miniVars[12] = 45;
						if (GameState.screenState == 3) {
							GameState.scoreChanged = true;
							GameState.endRound();
						}
					}
				}
			}
			GameState.updateFrame();
		}
		if (phase == 2) {
			if (GameState.screenState != 6
					|| GameState.forceRedraw) {
				graphics.setColor(0x42beff);
				graphics.fillRect(0, 0, 128, 128);
				GameState.drawBackdrop(
						graphics,
						36
								+ GameState.miniVars[19],
						true);
				GameState.sprites[44].drawFrame(graphics, 0, 64, 36
						+ GameState.miniVars[19], 0, 0, 0);
				for (int i = 0; i < GameState.miniVars[15]; i++) {
					// Ground tiles scroll [3] pixels per tick and wrap every 40 pixels; with [3] =
					// 4 and [14] = 3 the first tile sits at 40 - 12 - 40 = -12.
					GameState.sprites[52].drawFrame(
							graphics,
							0,
							GameState.miniVars[16]
									- GameState.miniVars[14]
											* GameState.miniVars[3]
									% GameState.miniVars[16] + (i - 1)
									* GameState.miniVars[16], 128
									+ GameState.miniVars[19], 0, 0, 0);
				}
				for (int i = 0; i < 5; i++) {
					if (GameState.miniVars[20 + i + 0] == 1) {
						GameState.sprites[76].drawFrame(
								graphics,
								12
										+ GameState.miniVars[20
												+ i + 10],
								GameState.miniVars[20 + i
										+ 5], 111
										+ GameState.miniVars[19], 0, 0, 0);
					}
				}
				// The companion is animated only in stages 0 and 3; after stage 4's count ends it
				// is drawn still at x 30.
				if (GameState.miniVars[0] == 0
						|| GameState.miniVars[0] == 3) {
					GameState.sprites[48].drawAnimated(graphics, 1, GameState.miniVars[12],
							111 + GameState.miniVars[19], 0, 0, 0);
					GameState.sprites[48].advanceFrame(1);
				} else {
					if (GameState.miniVars[0] == 4
							&& GameState.miniVars[18] == 0) {
						GameState.sprites[48].drawAnimated(graphics, 1,
								30, 111 + GameState.miniVars[19], 0, 0, 0);
					}
				}
				// After stage 4's count ends the player is drawn still at x 85; on the tick where
				// [18] is 4 it is not drawn at all.
				if (GameState.miniVars[0] == 4
						&& GameState.miniVars[18] == 0) {
					GameState.sprites[76].drawAnimated(graphics, 0,
							85, GameState.miniVars[11] + GameState.miniVars[19], 0, 0,
							0);
				} else {
					if (GameState.miniVars[18] != 4) {
						GameState.sprites[76].drawAnimated(graphics, 0,
								GameState.miniVars[13], GameState.miniVars[11]
										+ GameState.miniVars[19], 0, 0, 0);
						GameState.sprites[76].advanceFrame(0);
					}
				}
				// Closing effect: 4 paints a full white frame, 1 and 3 leave only the band from y
				// 32 to 96, 2 blacks out the screen, and 0 draws a grey border with a white frame
				// around a 112x88 window and a black edge along its right and bottom.
				if (GameState.miniVars[0] == 4 && GameState.miniVars[18] < 5) {
					if (GameState.miniVars[18] == 4) {
						graphics.setColor(0xffffff);
						graphics.fillRect(0, 0, 128, 128);
					} else {
						if (GameState.miniVars[18] == 0) {
							graphics.setColor(0x5a5a5a);
							graphics.fillRect(0, 0, 128, 30);
							graphics.fillRect(0, 30, 8, 118);
							graphics.fillRect(120, 30, 128, 118);
							graphics.fillRect(0, 118, 128, 128);
							graphics.setColor(0xffffff);
							for (int i = 0; i < 3; i++) {
								graphics.drawRect(8 + i, 30 + i, 112 - i * 2,
										88 - i * 2);
							}
							graphics.setColor(0x000000);
							for (int i = 0; i < 3; i++) {
								graphics.drawLine(11, 118 + i + 1, 123,
										118 + i + 1);
								graphics.drawLine(120 + i + 1, 33, 120 + i + 1,
										121);
							}
						} else {
							graphics.setColor(0x000000);
							graphics.fillRect(0, 0, 128,
									GameState.miniVars[18] % 2 == 1 ? 32 : 64);
							graphics.fillRect(0,
									GameState.miniVars[18] % 2 == 1 ? 96 : 64,
									128,
									GameState.miniVars[18] % 2 == 1 ? 32 : 64);
						}
					}
				}
			}
			GameState.drawHud(graphics);
		}
		if (phase == 8) {
			// Being hit loses; every other stage, including stage 4 and an unfinished round, wins.
			if (GameState.miniVars[0] == 3
					|| GameState.miniVars[0] == 2) {
				GameState.loseFlag = true;
			} else {
				GameState.winFlag = true;
			}
		}
		if (phase == 3) {
			GameState.miniVars = null;
		}
	}

	/**
	 * Platform jumping game over water: a meter [13] swings between 0 and 60, holding a key
	 * charges [20], and releasing jumps short (length 42) or long (76); the length must equal the
	 * gap [8] to the next platform. [1] is the stage: 0 standing, 1 airborne, 2 waited too long, 3
	 * in the water, 4 reached the last platform, 5 finished. Platform data from 27 is grouped by
	 * 30: +0 x, +30 flag (1 makes the player spring straight on), +60 size.
	 */
	public static final void runnerGame(int phase) {
		int i;
		if (phase == 0) {
			GameState.miniVars = new int[132];
			// Each level owns 6 bytes of levelData row 30: [14] and [15] bound the meter speed,
			// [18] the meter cycles allowed per platform, and [24], [25], [26] the platform counts
			// of three sections; their total [23] must stay at or below 30 to fit the groups.
			GameState.miniVars[14] = GameState.levelData[30][0 + (6 * GameState.levelIndex)] & 0xff;
			GameState.miniVars[15] = GameState.levelData[30][1 + (6 * GameState.levelIndex)] & 0xff;
			GameState.miniVars[18] = GameState.levelData[30][2 + (6 * GameState.levelIndex)] & 0xff;
			GameState.miniVars[24] = GameState.levelData[30][3 + (6 * GameState.levelIndex)] & 0xff;
			GameState.miniVars[25] = GameState.levelData[30][4 + (6 * GameState.levelIndex)] & 0xff;
			GameState.miniVars[26] = GameState.levelData[30][5 + (6 * GameState.levelIndex)] & 0xff;
			GameState.miniVars[0] = 0;
			GameState.miniVars[21] = 0;
			GameState.miniVars[22] = 0;
			GameState.miniVars[23] = GameState.miniVars[24]
					+ GameState.miniVars[25] + GameState.miniVars[26];
			GameState.miniVars[1] = 0;
			GameState.miniVars[2] = 0;
			// y 102 is standing height; [6] is jump gravity and [17] the meter's direction.
			GameState.miniVars[4] = 102;
			GameState.miniVars[6] = 4;
			GameState.miniVars[7] = 0;
			GameState.miniVars[11] = 0;
			GameState.miniVars[13] = 0;
			GameState.miniVars[17] = 1;
			GameState.miniVars[16] = GameState.miniVars[15];
			GameState.miniVars[19] = 0;
			GameState.miniVars[20] = 0;
			// The first section, platform 0 and the last platform get flag 0; section 2 allows
			// flag 1 but not twice in a row, section 3 allows it freely, and two flagged platforms
			// in a row force the second to size 0.
			for (i = 0; i < GameState.miniVars[23]; i++) {
				GameState.miniVars[27 + i + 60] = ((GameState.random
						.nextInt() & 0x7fffffff) % (2 - 0)) + 0;
				if (i == 0) {
					GameState.miniVars[57] = 0;
					GameState.miniVars[27] = 20;
				} else {
					if (i != GameState.miniVars[23] - 1) {
						if (i >= GameState.miniVars[24]) {
							if (i < GameState.miniVars[24]
									+ GameState.miniVars[25]) {
								if (GameState.miniVars[27 + i - 1 + 30] != 1) {
									GameState.miniVars[27 + i + 30] = ((GameState.random
											.nextInt() & 0x7fffffff) % (2 - 0))
											+ 0;
								} else {
									GameState.miniVars[27 + i + 30] = 0;
								}
							} else {
								GameState.miniVars[27 + i + 30] = ((GameState.random
										.nextInt() & 0x7fffffff) % (2 - 0))
										+ 0;
							}
						} else {
							GameState.miniVars[27 + i + 30] = 0;
						}
					} else {
						GameState.miniVars[27 + i + 30] = 0;
					}
					if (GameState.miniVars[27 + i + 30] == 1) {
						if (GameState.miniVars[27 + i - 1 + 30] == 1) {
							GameState.miniVars[27 + i + 60] = 0;
						}
					}
					// Platforms are 24 plus 18 or 52 pixels apart by size, so every gap is 42 or
					// 76, the two jump lengths; platform 0 sits at x 20.
					GameState.miniVars[27 + i + 0] = GameState.miniVars[27
							+ i - 1 + 0]
							+ 24
							+ (GameState.miniVars[27 + i + 60] == 0 ? 18 : 52);
				}
				if (GameState.miniVars[27 + i + 30] == 0) {
					GameState.sprites[77].setAnimation(2 + i,
							0 + GameState.miniVars[27 + i + 60], true);
				} else {
					GameState.sprites[77].setAnimation(2 + i,
							16 + GameState.miniVars[27 + i + 60], true);
				}
			}
			// [8] holds the gap from the current platform to the next one.
			GameState.miniVars[8] = GameState.miniVars[28]
					- GameState.miniVars[27];
			GameState.sprites[77].setAnimation(0, 6, true);
			GameState.sprites[44].setVariant(0);
			GameState.needsReload = true;
			GameState.screenState = 0;
		}
		if (phase == 1) {
			if (GameState.screenState == 3) {
				if (GameState.miniVars[1] == 0) {
					// More meter bounces at 0 than [18] ends the attempt through stage 2.
					if (GameState.miniVars[19] > GameState.miniVars[18]) {
						GameState.miniVars[1] = 2;
						GameState.sprites[77].setAnimation(0, 9, false);
					} else {
						if (GameState.sprites[77].getAnimation(0) == 15) {
							GameState.sprites[77].setAnimation(0, 7, true);
						}
						// While a key outside bits 10..13 is held the charge grows by [16] - 4 per
						// tick, e.g. [16] = 10 adds 6 and reaches 30 after five ticks; the first
						// held tick picks the pose by how many cycles have passed.
						if ((GameState.heldKeys & 0xffffc3ff) != 0) {
							if (GameState.miniVars[20] == 0) {
								if (GameState.miniVars[19] >= GameState.miniVars[18] / 2) {
									GameState.sprites[77].setAnimation(0, 23, true);
								} else {
									GameState.sprites[77].setAnimation(0, 22, true);
								}
							}
							GameState.miniVars[20] += GameState.miniVars[16] - 4;
						}
						// key released: jump with the charged power
						if ((GameState.heldKeys & 0xffffcfff) == 0
								&& GameState.miniVars[20] > 0) {
							// Release is tested with a different mask, so keys in bits 12 and 13
							// may stay held; input is cleared so the release is handled once.
							GameState.pointerX = 0;
							GameState.pointerY = 0;
							GameState.pressedKeys = 0;
							GameState.heldKeys = 0;
							// A charge of 30 or more gives the long jump (speed 7, length 76)
							// except when the next platform is the last, has size 0 and the gap is
							// 42, where the short jump is used; a smaller charge gives the short
							// jump (speed 4, length 42).
							if (GameState.miniVars[20] >= 30) {
								if (GameState.miniVars[2] + 1 < GameState.miniVars[23] - 1
										|| GameState.miniVars[27
												+ (GameState.miniVars[2] + 1)
												+ 60] != 0
										|| GameState.miniVars[8] != 42) {
									GameState.miniVars[3] = 7;
									GameState.miniVars[9] = 76;
									GameState.sprites[77].setAnimation(0, 11, false);
								} else {
									GameState.miniVars[3] = 4;
									GameState.miniVars[9] = 42;
									GameState.sprites[77].setAnimation(0, 11, false);
								}
							} else {
								GameState.miniVars[3] = 4;
								GameState.miniVars[9] = 42;
								GameState.sprites[77].setAnimation(0, 11, false);
							}
							GameState.miniVars[10] = 0;
							GameState.miniVars[5] = 15;
							GameState.miniVars[1] = 1;
							GameState.miniVars[20] = 0;
						}
						// The meter moves [16] per tick and reverses past either end; each bounce
						// at 0 adds one to [19]. With [16] = 10 a full cycle takes 14 ticks.
						GameState.miniVars[13] += (GameState.miniVars[16]
								* GameState.miniVars[17]);
						if (GameState.miniVars[13] < 0) {
							GameState.miniVars[13] = 0;
							GameState.miniVars[17] = 1;
							GameState.miniVars[19]++;
						} else if (GameState.miniVars[13] > 60) {
							GameState.miniVars[13] = 60;
							GameState.miniVars[17] = -1;
						}
						// At half the allowed cycles the current platform switches to animation 4
						// + size and the player to animation 8 or 23, once each.
						if (GameState.miniVars[19] == GameState.miniVars[18] / 2) {
							if (GameState.sprites[77].getAnimation(2
									+ GameState.miniVars[2]) != 4
									+ GameState.miniVars[27
											+ GameState.miniVars[2] + 60]) {
								GameState.sprites[77].setAnimation(2
										+ GameState.miniVars[2], 4
										+ GameState.miniVars[27
												+ GameState.miniVars[2] + 60],
										true);
							}
							if (GameState.sprites[77].getAnimation(0) == 6
									|| GameState.sprites[77].getAnimation(0) == 7) {
								GameState.sprites[77].setAnimation(0, 8, true);
							} else if (GameState.sprites[77].getAnimation(0) == 22) {
								GameState.sprites[77].setAnimation(0, 23, true);
							}
						}
					}
				} else if (GameState.miniVars[1] == 1) {
					// y falls by the speed (starting at 15) and gravity 4 lowers the speed, so the
					// player drops below 102 again on the ninth tick; [10] and the scroll [11]
					// advance by the jump speed until [10] reaches the jump length [9].
					GameState.miniVars[4] -= GameState.miniVars[5];
					GameState.miniVars[5] -= GameState.miniVars[6];
					if (GameState.miniVars[10] < GameState.miniVars[9]) {
						GameState.miniVars[10] += GameState.miniVars[3];
						GameState.miniVars[11] += GameState.miniVars[3];
					}
					if (GameState.miniVars[5] < 0) {
						// On the way down, a jump of exactly the gap toward a flagged platform
						// sets [7], so landing springs on instead of stopping.
						if (GameState.miniVars[27
								+ (GameState.miniVars[2] + 1) + 30] == 1) {
							if (GameState.miniVars[9] == GameState.miniVars[8]) {
								GameState.miniVars[7] = 1;
							}
						}
						if (GameState.sprites[77].getAnimation(0) == 12
								|| GameState.sprites[77].getAnimation(0) == 14) {
							GameState.sprites[77].setAnimation(0, 13, true);
						}
					} else {
						if (GameState.sprites[77].getAnimation(0) == 11) {
							if (GameState.miniVars[3] == 4) {
								GameState.sprites[77].setAnimation(0, 12, true);
							} else if (GameState.miniVars[3] == 7) {
								GameState.sprites[77].setAnimation(0, 14, true);
							}
						}
					}
					if (GameState.miniVars[4] > 102) {
						GameState.miniVars[4] = 102;
						GameState.miniVars[5] = 0;
						// Spring: the player moves to the next platform, updating the section
						// counters (a finished section lowers [18] by one and raises the meter
						// speed by ([14] + 1 - [15]) / 3, e.g. 20 and 8 give +4), and jumps again
						// with the length that matches the new gap.
						if (GameState.miniVars[7] == 1) {
							GameState.miniVars[7] = 0;
							GameState.miniVars[22]++;
							if (GameState.miniVars[22] > GameState.miniVars[24
									+ GameState.miniVars[21] + 0]) {
								GameState.miniVars[21]++;
								GameState.miniVars[22] = 0;
								GameState.miniVars[18]--;
								GameState.miniVars[16] += ((GameState.miniVars[14]
										+ 1 - GameState.miniVars[15]) / 3);
							}
							GameState.miniVars[2]++;
							GameState.miniVars[11] = GameState.miniVars[27
									+ GameState.miniVars[2] + 0] - 20;
							GameState.miniVars[8] = GameState.miniVars[27
									+ (GameState.miniVars[2] + 1) + 0]
									- GameState.miniVars[27
											+ GameState.miniVars[2] + 0];
							if (GameState.miniVars[8] == 42) {
								GameState.miniVars[3] = 4;
								GameState.miniVars[9] = 42;
								GameState.sprites[77].setAnimation(0, 11, false);
							} else {
								GameState.miniVars[3] = 7;
								GameState.miniVars[9] = 76;
								GameState.sprites[77].setAnimation(0, 11, false);
							}
							GameState.miniVars[10] = 0;
							GameState.miniVars[5] = 15;
							GameState.miniVars[1] = 1;
							GameState.sprites[77].setAnimation(2
									+ GameState.miniVars[2],
									18 + GameState.miniVars[27
											+ GameState.miniVars[2] + 60], true);
						} else if (GameState.miniVars[9] != GameState.miniVars[8]) {
							// A landing after a jump of the wrong length puts the player in the
							// water and ends the round at once.
							GameState.miniVars[1] = 3;
							GameState.sprites[51].setAnimation(0, 0, false);
							GameState.endRound();
						} else {
							// A correct landing resets the meter and moves to the next platform;
							// landing on the last one starts stage 4 with the companion entering
							// from x 128.
							GameState.miniVars[1] = 0;
							if (GameState.miniVars[3] == 7) {
								GameState.sprites[77].setAnimation(0, 15, false);
							} else {
								GameState.sprites[77].setAnimation(0, 7, true);
							}
							GameState.miniVars[13] = 0;
							GameState.miniVars[17] = 1;
							GameState.miniVars[19] = 0;
							if ((GameState.miniVars[2] + 1) < GameState.miniVars[23]) {
								GameState.miniVars[22]++;
								if (GameState.miniVars[22] > GameState.miniVars[24
										+ GameState.miniVars[21] + 0]) {
									GameState.miniVars[21]++;
									GameState.miniVars[22] = 0;
									GameState.miniVars[18]--;
									GameState.miniVars[16] += ((GameState.miniVars[14]
											+ 1 - GameState.miniVars[15]) / 3);
								}
								GameState.miniVars[2]++;
								if ((GameState.miniVars[2] + 1) == GameState.miniVars[23]) {
									GameState.sprites[77].setAnimation(0, 20, false);
									GameState.miniVars[1] = 4;
									GameState.sprites[48].setAnimation(32, 1, true);
									GameState.miniVars[12] = 128;
								}
							}
							GameState.miniVars[11] = GameState.miniVars[27
									+ GameState.miniVars[2] + 0] - 20;
							GameState.miniVars[8] = GameState.miniVars[27
									+ (GameState.miniVars[2] + 1) + 0]
									- GameState.miniVars[27
											+ GameState.miniVars[2] + 0];
							GameState.sprites[77].setAnimation(2
									+ GameState.miniVars[2],
									2 + GameState.miniVars[27
											+ GameState.miniVars[2] + 60], true);
						}
					}
				} else if (GameState.miniVars[1] == 2) {
					// Stage 2 waits for animation 9 to end, then shows the splash; stage 3 calls
					// endRound once the splash has finished.
					if (GameState.sprites[77].getAnimation(0) == 9) {
						if (GameState.sprites[77].isAnimationDone(0)) {
							GameState.miniVars[1] = 3;
							GameState.sprites[51].setAnimation(0, 0, false);
						}
					}
				} else if (GameState.miniVars[1] == 3) {
					if (GameState.sprites[51].getAnimation(0) == 0) {
						if (GameState.sprites[51].isAnimationDone(0)) {
							GameState.sprites[77].setAnimation(0, 10, false);
							GameState.endRound();
						}
					}
				} else {
					if (GameState.miniVars[1] == 4) {
						// The companion moves 15 pixels per tick from 128 and is clamped at 22 on
						// the eighth tick, which ends the round in stage 5.
						if (GameState.miniVars[12] > 22) {
							GameState.miniVars[12] -= 15;
							if (GameState.miniVars[12] < 22) {
								GameState.miniVars[12] = 22;
								GameState.miniVars[1] = 5;
								GameState.endRound();
								GameState.sprites[77].setAnimation(0, 21, false);
								GameState.sprites[48].setAnimation(32, 2, true);
								GameState.sprites[54].setAnimation(1, 8, true);
							}
						}
					}
				}
			}
			GameState.updateFrame();
		}
		if (phase == 2) {
			if (GameState.screenState != 6
					|| GameState.forceRedraw) {
				graphics.setColor(0x42beff);
				graphics.fillRect(0, 0, 128, 128);
				GameState.drawBackdrop(graphics, 41, true);
				GameState.sprites[44].drawFrame(graphics, 0, 64, 41, 0, 0, 0);
				GameState.sprites[44].drawFrame(graphics, 2, -28, 25, 0, 0, 0);
				graphics.setColor(0x94c5d6);
				// Water bands from y 74 down, then a strip of 34 wave tiles 4 pixels apart shifted
				// by the scroll [11] modulo 4.
				graphics.fillRect(0, 74, 128, 3);
				graphics.setColor(0xabd5e0);
				graphics.fillRect(0, 77, 128, 4);
				graphics.setColor(0xcceeff);
				graphics.fillRect(0, 81, 128, 0);
				graphics.setColor(0x0479dd);
				graphics.fillRect(0, 81, 128, 47);
				for (i = 0; i < 34; i++) {
					GameState.sprites[77].drawFrame(
							graphics,
							36,
							4 * i - GameState.miniVars[11]
									% 4, 81, 0, 0, 0);
				}
				graphics.setColor(0xcceeff);
				// Only platforms with some part between x -24 and 128 are drawn; base pieces mark
				// the first platform of each section, and the last platform gets a triangle and a
				// rectangle reaching the right edge plus frames 49 and 56.
				for (i = 0; i < GameState.miniVars[23]; i++) {
					if (GameState.miniVars[27
							+ i + 0] - GameState.miniVars[11] - 10 + 24 > 0) {
						if (GameState.miniVars[27
								+ i + 0] - GameState.miniVars[11] - 10 < 128) {
							if (i != 0) {
								if (i != GameState.miniVars[24]) {
									if (i != GameState.miniVars[24]
											+ GameState.miniVars[25]) {
										if (i == GameState.miniVars[23] - 1) {
											graphics
													.fillTriangle(
															GameState.miniVars[27
																	+ i + 0]
																	- GameState.miniVars[11]
																	- 16,
															81,
															GameState.miniVars[27
																	+ i + 0]
																	- GameState.miniVars[11]
																	- 16
																	+ 50,
															81,
															GameState.miniVars[27
																	+ i + 0]
																	- GameState.miniVars[11]
																	- 16
																	+ 50,
															130);
											graphics
													.fillRect(
															GameState.miniVars[27
																	+ i + 0]
																	- GameState.miniVars[11]
																	- 16 + 50,
															81,
															128,
															59);
											GameState.sprites[77]
													.drawFrame(
															graphics,
															49,
															GameState.miniVars[27
																	+ i + 0]
																	- GameState.miniVars[11]
																	- 16,
															81, 0, 0, 0);
											GameState.sprites[77]
													.drawFrame(
															graphics,
															56,
															GameState.miniVars[27
																	+ i + 0]
																	- GameState.miniVars[11]
																	- 16,
															81, 0, 0, 0);
										}
									} else {
										GameState.sprites[77]
												.drawFrame(
														graphics,
														35,
														GameState.miniVars[27
																+ i + 0]
																- GameState.miniVars[11]
																- 10,
														81, 0, 0, 0);
									}
								} else {
									GameState.sprites[77]
											.drawFrame(
													graphics,
													35,
													GameState.miniVars[27
															+ i + 0]
															- GameState.miniVars[11]
															- 10,
													81, 0, 0, 0);
								}
							} else {
								GameState.sprites[77]
										.drawFrame(
												graphics,
												35,
												GameState.miniVars[27
														+ i + 0]
														- GameState.miniVars[11]
														- 10,
												81, 0, 0, 0);
							}
						}
					}
				}
				// Platform tops use sprite 77 slot 2+i at the platform x minus the scroll; the
				// last platform has no top here.
				for (i = 0; i < GameState.miniVars[23] - 1; i++) {
					if (GameState.miniVars[27
							+ i + 0] - GameState.miniVars[11] + 24 > 0) {
						if (GameState.miniVars[27
								+ i + 0] - GameState.miniVars[11] < 128) {
							GameState.sprites[77].drawAnimated(
									graphics,
									2 + i,
									GameState.miniVars[27
											+ i + 0] - GameState.miniVars[11],
									106, 0, 0, 0);
							GameState.sprites[77].advanceFrame(2 + i);
						}
					}
				}
				// The player sits at fixed x 22; in stage 3 the splash sprite replaces it.
				if (GameState.miniVars[1] == 3) {
					GameState.sprites[51].drawAnimated(graphics, 0, 22,
							GameState.miniVars[4], 0, 0, 0);
					GameState.sprites[51].advanceFrame(0);
				} else {
					GameState.sprites[77].drawAnimated(graphics, 0, 22,
							GameState.miniVars[4], 0, 0, 0);
					GameState.sprites[77].advanceFrame(0);
				}
				if (GameState.miniVars[1] >= 4) {
					GameState.sprites[48].drawAnimated(graphics,
							32, GameState.miniVars[12], GameState.miniVars[4], 0, 0, 0);
					GameState.sprites[48].advanceFrame(32);
				}
				if (GameState.miniVars[1] == 5) {
					GameState.sprites[54].drawAnimated(graphics,
							1, GameState.miniVars[12], GameState.miniVars[4], 0, 0, 0);
					GameState.sprites[54].advanceFrame(0x1);
				}
			}
			GameState.drawHud(graphics);
		}
		if (phase == 8) {
			// Reaching the last platform (stage 4 or 5) wins; anything else loses.
			if (GameState.miniVars[1] >= 4) {
				GameState.winFlag = true;
			} else {
				GameState.loseFlag = true;
			}
		}
		if (phase == 3) {
			GameState.miniVars = null;
		}
	}

	/**
	 * Crossing game: the player at x 58 rises while a key is held and sinks otherwise, and must
	 * get above y 28 without touching up to three rows moving sideways. Row data from 11 is
	 * grouped by three: +0 x, +3 y, +6 direction ±1, +9 speed; from 23 four draw-order y keys and
	 * from 27 their ids, where id [9]-1 is the player. [7] is the result: 0 playing, 1 won,
	 * -(1+row) hit, -88 time up.
	 */
	public static final void tilesGame(int phase) {
		int i;
		if (phase == 0) {
			GameState.miniVars = new int[31];
			// Each level owns 6 bytes of levelData row 31: [2] climb per held tick, [3] sink rate,
			// [5] and [6] the highest and lowest row speed, [10] the off-screen margin, [8] the
			// row count.
			GameState.miniVars[2] = GameState.levelData[31][0 + (6 * GameState.levelIndex)] & 0xff;
			GameState.miniVars[3] = GameState.levelData[31][1 + (6 * GameState.levelIndex)] & 0xff;
			GameState.miniVars[4] = 0;
			GameState.miniVars[5] = GameState.levelData[31][2 + (6 * GameState.levelIndex)] & 0xff;
			GameState.miniVars[6] = GameState.levelData[31][3 + (6 * GameState.levelIndex)] & 0xff;
			GameState.miniVars[10] = GameState.levelData[31][4 + (6 * GameState.levelIndex)] & 0xff;
			GameState.miniVars[8] = GameState.levelData[31][5 + (6 * GameState.levelIndex)] & 0xff;
			GameState.miniVars[9] = GameState.miniVars[8] + 1;
			GameState.miniVars[0] = 110;
			GameState.sprites[78].setAnimation(1, 2, true);
			for (i = 0; i < GameState.miniVars[8]; i++) {
				GameState.miniVars[11 + i + 0] = (GameState.random.nextInt() & 0x7fffffff) % 128 + 0;
				boolean repeat;
				int j;
				do {
					repeat = true;
					j = (GameState.random.nextInt() & 0x7fffffff) % 3 + 0;
					// Rows sit at three fixed heights 40 + 70*j/3, that is 40, 63 and 86; since
					// heights are distinct, [8] cannot exceed 3.
					GameState.miniVars[11 + i + 3] = 40 + 70 * j / 3;
					for (int k = 0; k < GameState.miniVars[8]; k++) {
						if (i != k) {
							if (GameState.miniVars[11 + i + 3] == GameState.miniVars[11
									+ k + 3]) {
								repeat = false;
								break;
							}
						}
					}
				} while (!repeat);
				j = (GameState.random.nextInt() & 0x7fffffff) % (2 - 0) + 0;
				GameState.miniVars[11 + i + 6] = j % 2 == 0 ? -1 : 1;
				// Speeds come from [6]..[5] inclusive and differ between rows, so that range needs
				// at least [8] values.
				do {
					repeat = true;
					j = (GameState.random.nextInt() & 0x7fffffff)
							% (GameState.miniVars[5] + 1 - GameState.miniVars[6])
							+ GameState.miniVars[6];
					for (int k = 0; k < i; k++) {
						if (j == GameState.miniVars[11 + k + 9]) {
							repeat = false;
							break;
						}
					}
				} while (!repeat);
				GameState.miniVars[11 + i + 9] = j;
				GameState.sprites[78].setAnimation(3 + i,
						0 + (GameState.miniVars[11 + i + 6] > 0 ? 1 : 0), true);
			}
			// make sure not every row moves the same way
			int sum = 0;
			for (int j = 0; j < GameState.miniVars[8]; j++) {
				sum += GameState.miniVars[11 + j + 6];
			}
			// The directions sum to ±[8] only when all rows move the same way; one random row is
			// then reversed along with its animation.
			if (Math.abs(sum) == GameState.miniVars[8]) {
				int j = ((GameState.random.nextInt() & 0x7fffffff) % (GameState.miniVars[8] - 0)) + 0;
				GameState.miniVars[11 + j + 6] *= -1;
				GameState.sprites[78].setAnimation(3 + j,
						0 + (GameState.miniVars[11 + j + 6] > 0 ? 1 : 0), true);
			}
			// Seeds the draw order with ids 0..[9]-1, keyed by row heights and the player's y for
			// the last id.
			for (int j = 0; j < GameState.miniVars[9]; j++) {
				GameState.miniVars[11 + j + 12 + 4] = j;
				GameState.miniVars[11 + j + 12 + 0] = j == GameState.miniVars[9] - 1 ? GameState.miniVars[0] : GameState.miniVars[11
						+ j + 3];
			}
			GameState.sprites[78].setAnimation(6, 6, true);
			GameState.miniVars[7] = 0;
			GameState.screenState = 0;
		}
		if (phase == 1) {
			if (GameState.screenState == 3
					|| GameState.screenState == 7
					|| GameState.screenState == 8) {
				for (i = 0; i < GameState.miniVars[8]; i++) {
					boolean wrapped = false;
					GameState.miniVars[11 + i + 0] += (GameState.miniVars[11
							+ i + 6] * GameState.miniVars[11 + i + 9]);
					// The row that hit the player keeps moving but no longer wraps; other rows
					// wrap from past 128 + [10] to -43, or from below -43 - [10] to 128.
					if (GameState.miniVars[7] != -(1 + i)) {
						if (GameState.miniVars[11 + i + 6] > 0) {
							if (GameState.miniVars[11 + i + 0] > 128
									+ GameState.miniVars[10]) {
								GameState.miniVars[11 + i + 0] = -43;
								wrapped = true;
							}
						}
						if (GameState.miniVars[11 + i + 6] < 0) {
							if (GameState.miniVars[11 + i + 0] < -43
									- GameState.miniVars[10]) {
								GameState.miniVars[11 + i + 0] = 128;
								wrapped = true;
							}
						}
					}
					if (wrapped) {
						// With fewer than three rows a wrapped row may move to another free
						// height; with three all heights are taken.
						if (GameState.miniVars[8] < 3) {
							boolean repeat;
							do {
								repeat = true;
								int j = ((GameState.random.nextInt() & 0x7fffffff) % (3 - 0)) + 0;
								GameState.miniVars[11 + i + 3] = 40 + 70
										* j / 3;
								for (int k = 0; k < GameState.miniVars[8]; k++) {
									if (i != k) {
										if (GameState.miniVars[11
												+ i + 3] == GameState.miniVars[11
												+ k + 3]) {
											repeat = false;
											break;
										}
									}
								}
							} while (!repeat);
						}
					}
				}
				if (GameState.miniVars[7] == 0) {
					if ((GameState.heldKeys & 0xffffc3ff) != 0) {
						if (GameState.sprites[78].getAnimation(1) != 3) {
							GameState.sprites[78].setAnimation(1, 3, true);
						}
						if (GameState.screenState == 3) {
							// Climbing applies only in screenState 3, though the key still sets
							// the climb animation in 7 and 8.
							GameState.miniVars[0] -= GameState.miniVars[2];
						}
					}
					// [3] accumulates and, once it reaches 2, half of it is added to y and the
					// remainder dropped: [3] = 1 sinks one pixel every two ticks, [3] = 3 one
					// pixel per tick.
					GameState.miniVars[4] += GameState.miniVars[3];
					if (GameState.miniVars[4] / 2 >= 1) {
						GameState.miniVars[0] += (GameState.miniVars[4] / 2);
						GameState.miniVars[4] = 0;
					}
					if (GameState.miniVars[0] > 110) {
						GameState.miniVars[0] = 110;
						GameState.sprites[78].setAnimation(1, 2, true);
					}
					for (i = 0; i < GameState.miniVars[9]; i++) {
						GameState.miniVars[11 + i + 12 + 4] = i;
						GameState.miniVars[11 + i + 12 + 0] = i == GameState.miniVars[9] - 1 ? GameState.miniVars[0] : GameState.miniVars[11
								+ i + 3];
					}
					// sort draw order by y
					for (i = 0; i < GameState.miniVars[9]; i++) {
						// Bubble sort by y that carries the ids along, so items lower on screen
						// are drawn later and overlap higher ones.
						for (int j = GameState.miniVars[9] - 1; j > i; j--) {
							if (GameState.miniVars[11 + j + 12 + 0] < GameState.miniVars[11
									+ (j - 1) + 12 + 0]) {
								int swap = GameState.miniVars[11 + j + 12 + 0];
								GameState.miniVars[11 + j + 12 + 0] = GameState.miniVars[11
										+ (j - 1) + 12 + 0];
								GameState.miniVars[11 + (j - 1) + 12 + 0] = swap;
								swap = GameState.miniVars[11 + j + 12 + 4];
								GameState.miniVars[11 + j + 12 + 4] = GameState.miniVars[11
										+ (j - 1) + 12 + 4];
								GameState.miniVars[11 + (j - 1) + 12 + 4] = swap;
							}
						}
					}
					i = 0;
					while (i < GameState.miniVars[8]) {
						// The player box spans x 58..71 and y to y + 12; a row's box is 21 wide
						// and 9 high, starting 3 pixels into its sprite for left-moving rows and
						// 19 for right-moving ones.
						int boxX = GameState.miniVars[11 + i + 6] > 0 ? 3 + 8
								+ 8 : 3;
						if (!GameState.rectsIntersect(
								58,
								GameState.miniVars[0] + 0,
								71,
								GameState.miniVars[0] + 0 + 12
										- 0, boxX + GameState.miniVars[11 + i
										+ 0], 0 + GameState.miniVars[11 + i
										+ 3], boxX + GameState.miniVars[11 + i
										+ 0] + 21, 0 + GameState.miniVars[11
										+ i + 3] + 9)) {
							i++;
						} else {
							GameState.sprites[78].setAnimation(3 + i,
									4 + (GameState.miniVars[11 + i + 6] > 0 ? 1 : 0),
									true);
							// The first hit row ends play; its index is stored as -(1 + index),
							// e.g. row 1 stores -2.
							GameState.miniVars[7] = -(1 + i);
							if (GameState.screenState == 3) {
								GameState.endRound();
							}
							break;
						}
					}
					// Getting above y 28 wins; because this runs after the hit scan, a tick with
					// both leaves [7] at 1.
					if (GameState.miniVars[0] < 28) {
						GameState.sprites[78].setAnimation(6, 7, true);
						GameState.miniVars[7] = 1;
						if (GameState.screenState == 3) {
							GameState.endRound();
						}
					} else {
						// At frameTime 1000 or less the slot 6 sprite switches to animation 8
						// once.
						if (GameState.frameTime <= 1000) {
							if (GameState.sprites[78].getAnimation(6) != 8) {
								GameState.sprites[78].setAnimation(6, 8, false);
							}
						}
					}
					// Time running out without a result stores -88, which phase 8 scores as a
					// loss.
					if (GameState.frameTime == 0
							&& GameState.miniVars[7] == 0) {
						GameState.miniVars[7] = -88;
					}
				}
			}
			GameState.updateFrame();
		}
		if (phase == 2) {
			if (GameState.screenState != 6
					|| GameState.forceRedraw) {
				graphics.setColor(0x5fb3f9);
				graphics.fillRect(0, 0, 128, 128);
				GameState.sprites[79].drawFrame(graphics, 0, 64, 64, 0, 0, 0);
				GameState.sprites[78].drawAnimated(graphics, 6,
						62, 30, 0, 0, 0);
				GameState.sprites[78].advanceFrame(6);
				for (i = 0; i < GameState.miniVars[9]; i++) {
					// The player is hidden once the result is a win or a hit; rows are drawn at
					// their x and sorted y.
					if (GameState.miniVars[11 + i + 12 + 4] == GameState.miniVars[9] - 1) {
						if (GameState.miniVars[7] == 0
								|| GameState.miniVars[7] == -88) {
							GameState.sprites[78].drawAnimated(graphics,
									1,
									58, GameState.miniVars[0], 0, 0, 0);
							GameState.sprites[78].advanceFrame(0x1);
						}
					} else {
						GameState.sprites[78]
								.drawAnimated(
										graphics,
										3
												+ GameState.miniVars[11 + i + 12 + 4],
										GameState.miniVars[11
												+ GameState.miniVars[11 + i + 12 + 4]
												+ 0],
										GameState.miniVars[11 + i + 12 + 0], 0,
										0, 0);
						GameState.sprites[78]
								.advanceFrame(3 + GameState.miniVars[11 + i + 12 + 4]);
					}
				}
			}
			GameState.drawHud(graphics);
		}
		if (phase == 8) {
			// Only reaching the top wins.
			if (GameState.miniVars[7] == 1) {
				GameState.winFlag = true;
			} else {
				GameState.loseFlag = true;
			}
		}
		if (phase == 3) {
			GameState.miniVars = null;
		}
	}

	/**
	 * Stopping game: a marker travels from x 100 to 24 while its height [5] drifts from a random
	 * start, and two key sets steer the drift; the round is won if the height ends inside 78..90.
	 * [0] is the stage (0 intro, 1 ready or playing, 2 done) and [10] the result (1 won, 2 lost).
	 */
	public static final void meterGame(int phase) {
		if (phase == 0) {
			GameState.miniVars = new int[11];
			// Two bytes per level from levelData row 32: [2] marker speed in pixels per tick and
			// [3] drift step in tenths of a pixel.
			GameState.miniVars[2] = GameState.levelData[32][0 + (GameState.levelIndex * 2)] & 0xff;
			GameState.miniVars[3] = GameState.levelData[32][1 + (GameState.levelIndex * 2)] & 0xff;
			GameState.miniVars[4] = 100;
			// The start offset is 4..20 with a random sign, so [5] begins at 58..74 or 82..98;
			// starts from 82 to 90 already lie inside the winning band.
			GameState.miniVars[5] = ((GameState.random.nextInt() & 0x7fffffff) % (21 - 4)) + 4;
			GameState.miniVars[5] = 78
					+ ((((GameState.random.nextInt() & 0x7fffffff) % (2 - 0)) + 0) == 0 ? GameState.miniVars[5]
							: -GameState.miniVars[5]);
			// The sliding sprite starts at x 148 and moves in to 128 during the intro.
			GameState.miniVars[7] = 148;
			GameState.miniVars[8] = GameState.miniVars[5];
			GameState.miniVars[6] = 0;
			GameState.sprites[80].setAnimation(0, 0, true);
			GameState.sprites[80].setAnimation(1, 1, true);
			GameState.sprites[80].setAnimation(2, 4, true);
			GameState.sprites[54].setAnimation(3, 7, true);
			GameState.sprites[44].setVariant(0x1);
			GameState.miniVars[9] = 0;
			GameState.miniVars[0] = 0;
			GameState.pendingTimer = -1;
			GameState.screenState = 0;
		}
		if (phase == 1) {
			if (GameState.screenState == 2) {
				if (GameState.miniVars[0] == 0) {
					// Slides in one pixel per tick for 20 ticks, then plays animation 5 once; when
					// it ends the timer is released and looping animation 4 resumes.
					GameState.miniVars[7]--;
					if (GameState.miniVars[7] <= 128) {
						GameState.miniVars[0] = 1;
						GameState.miniVars[7] = 128;
						GameState.sprites[80].setAnimation(2, 5, false);
					}
				} else {
					if (GameState.sprites[80].isAnimationDone(2)) {
						GameState.pendingTimer = 0;
						GameState.sprites[80].setAnimation(2, 4, true);
					}
				}
			} else {
				if (GameState.screenState == 3) {
					if (GameState.miniVars[0] == 1) {
						// The drift direction [9] stays set until the other key set is pressed; it
						// starts at 0, so nothing drifts before the first press.
						if ((GameState.heldKeys & 0x00004004) != 0) {
							GameState.miniVars[9] = -1;
							GameState.pointerX = 0;
							GameState.pointerY = 0;
							GameState.pressedKeys = 0;
							GameState.heldKeys = 0;
						} else if ((GameState.heldKeys & 0x00020100) != 0) {
							GameState.miniVars[9] = 1;
							GameState.pointerX = 0;
							GameState.pointerY = 0;
							GameState.pressedKeys = 0;
							GameState.heldKeys = 0;
						}
						// [6] accumulates drift and [5] is [8] plus [6]/10; with [3] = 5 and
						// direction -1 for four ticks, [6] = -20 and [5] is [8] - 2.
						GameState.miniVars[6] += GameState.miniVars[9]
								* GameState.miniVars[3];
						GameState.miniVars[5] = GameState.miniVars[8]
								+ GameState.miniVars[6] / 10;
						// With [2] = 2 the marker needs 38 ticks to get from 100 to 24.
						GameState.miniVars[4] -= GameState.miniVars[2];
						if (GameState.miniVars[4] <= 24) {
							GameState.miniVars[4] = 24;
							GameState.miniVars[0] = 2;
							// success when it stops inside the 78..90 band
							if (GameState.miniVars[5] < 78
									|| GameState.miniVars[5] > 78 + 12) {
								GameState.miniVars[10] = 2;
								GameState.sprites[80].setAnimation(1, 3, false);
							} else {
								GameState.miniVars[10] = 1;
								GameState.sprites[80].setAnimation(1, 2, false);
								GameState.miniVars[1] = 5;
							}
							GameState.endRound();
						}
					}
				}
			}
			// [1] counts down the success flash in every screen state.
			if (GameState.miniVars[1] > 0) {
				GameState.miniVars[1]--;
			}
			GameState.updateFrame();
		}
		if (phase == 2) {
			if (GameState.screenState != 6
					|| GameState.forceRedraw) {
				// The background alternates black and pale yellow on odd [1] values during the
				// flash.
				graphics.setColor(GameState.miniVars[1] % 2 == 0 ? 0x000000
						: 0xffffaa);
				graphics.fillRect(0, 0, 128, 128);
				graphics.setColor(0x7b3fbb);
				graphics.fillRect(0, 36, 128, 0);
				GameState.drawBackdrop(graphics, 36, false);
				GameState.sprites[44].drawFrame(graphics, 0, 64, 36, 0, 0, 0);
				GameState.sprites[80].drawAnimated(graphics, 0, 0, 36, 0, 0, 0);
				GameState.sprites[80].advanceFrame(0);
				graphics.setColor(0xa7a7a7);
				// Guide lines at y 93 and 98 with ticks at x 32, 64 and 96 reaching down to 104.
				graphics.drawLine(0, 93, 127, 93);
				graphics.drawLine(0, 93 + 5, 127, 93 + 5);
				for (int i = 0; i < 3; i++) {
					graphics.drawLine((i + 1) * 32, 93, (i + 1) * 32,
							104);
				}
				graphics.setColor(GameState.miniVars[1] % 2 == 0 ? 0x000000
						: 0xffffaa);
				graphics.fillRect(0, 104, 128, 24);
				GameState.sprites[80].drawAnimated(graphics, 1, 0, 36, 0, 0, 0);
				GameState.sprites[80].advanceFrame(1);
				// The sliding sprite stays at the start height [8]; only the marker (frame 22)
				// follows the drifting height [5].
				GameState.sprites[80].drawAnimated(graphics, 2,
						GameState.miniVars[7], GameState.miniVars[8], 0, 0, 0);
				GameState.sprites[80].advanceFrame(2);
				if (GameState.miniVars[10] == 1) {
					GameState.sprites[54].drawAnimated(graphics, 3, 0, 36, 0, 0,
							0);
					GameState.sprites[54].advanceFrame(0x3);
				}
				if (GameState.miniVars[0] >= 1) {
					GameState.sprites[80].drawFrame(graphics, 22,
							GameState.miniVars[4], GameState.miniVars[5], 0,
							0, 0);
				}
			}
			GameState.drawHud(graphics);
		}
		if (phase == 8) {
			// Only a stop inside the band wins.
			if (GameState.miniVars[10] == 1) {
				GameState.winFlag = true;
			} else {
				GameState.loseFlag = true;
			}
		}
		if (phase == 3) {
			GameState.miniVars = null;
		}
	}

}
