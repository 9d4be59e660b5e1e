import javax.microedition.lcdui.Graphics;

final class AimController {
	// Cached Graphics reference.
	public static Graphics graphics = Game.screenGraphics;

	// Runs one phase of the minigame: 0 = init, 1 = update, 2 = draw, 8 = report result, 3 = release
	public static final void runPhase(int phase) {
		// Initialize this phase
		if (phase == 0) {
			init();
		}
		
		// Logic
		if (phase == 1) {
			// Hint screen: start once both intro animations have finished
			if (Game.screenState == 2) {
				if (Game.sprites[106].isAnimationDone(0) && Game.sprites[106].isAnimationDone(1)) {
					Game.pendingTimer = 0;
					Game.sprites[106].setAnimation(0, 48 + Game.miniVars[4], true);
					Game.sprites[106].setAnimation(1, 0 + Game.miniVars[15], true);
				}
			}
			// Playing
			else if (Game.screenState == 3) {
				// First piece fell off and its animation finished?
				if (Game.miniVars[1] == 3 && Game.sprites[106].isAnimationDone(0)) {
					// Retries until the respawned piece is at least 30 pixels from the other
					// piece. Coordinates fall in 17..110, inside the 17..111 board limits.
					do {
						// New position, away from the other piece
						Game.miniVars[2] = (Game.random.nextInt() & Integer.MAX_VALUE) % 94 + 17;
						Game.miniVars[3] = (Game.random.nextInt() & Integer.MAX_VALUE) % 94 + 17;
					} while (Game.distance(
						Game.miniVars[2],
						Game.miniVars[3],
						Game.miniVars[13],
						Game.miniVars[14]) < 30);
					// Reset speed
					Game.miniVars[5] = 0;
					// Piece state is free again
					Game.miniVars[1] = 0;
					// Increase random shot chance
					Game.miniVars[29] += Game.miniVars[30];
					// Increase aimed shot chance
					Game.miniVars[31] += Game.miniVars[32];
					// Resume aiming animation
					Game.sprites[106].setAnimation(0, 48 + Game.miniVars[4], true);
				}
			
				// Second piece fell off and its animation finished?
				if (Game.miniVars[12] == 3 && Game.sprites[106].isAnimationDone(1)) {
					do {
						// New position, away from the other piece
						Game.miniVars[13] = (Game.random.nextInt() & Integer.MAX_VALUE) % 94 + 17;
						Game.miniVars[14] = (Game.random.nextInt() & Integer.MAX_VALUE) % 94 + 17;
					} while (Game.distance(
						Game.miniVars[2],
						Game.miniVars[3],
						Game.miniVars[13],
						Game.miniVars[14]) < 30);
					// Reset speed
					Game.miniVars[16] = 0;
					// Piece state is free again
					Game.miniVars[12] = 0;
					// Resume aiming animation
					Game.sprites[106].setAnimation(1, 0 + Game.miniVars[15], true);
				}
				
				// Calculate distance
				Game.miniVars[23] = Game.distance(Game.miniVars[2], Game.miniVars[3], Game.miniVars[13], Game.miniVars[14]);

				// A key is held: launch the second piece
				if ((Game.heldKeys & ~0x3c00) != 0) {
					// Launches only from the free state. Holding the key keeps state 1, and
					// releasing stops the piece. Keys in mask 0x3c00 are ignored.
					if (Game.miniVars[12] == 0) {
						// Piece is launched
						Game.miniVars[12] = 1;
						// Launch speed and direction
						Game.miniVars[16] = Game.miniVars[27];
						Game.miniVars[17] = Game.miniVars[15];
						// Reverse aim rotation
						Game.miniVars[18] = 1 - Game.miniVars[18];
						// Set launch animation
						Game.sprites[106].setAnimation(1, 16 + Game.miniVars[15], true);
					}
				}
				else {
					// Key released while still launched?
					if (Game.miniVars[12] == 1) {
						// Stop
						Game.miniVars[16] = 0;
						// Piece state is free again
						Game.miniVars[12] = 0;
						// Reset animation
						Game.sprites[106].setAnimation(1, 0 + Game.miniVars[15], true);
					}
				}
				
				// First piece is free?
				if (Game.miniVars[1] == 0) {
					// Rotate aim
					if (Game.miniVars[7] == 0)
						Game.miniVars[4] = (Game.miniVars[4] + 16 + 1) % 16;
					else
						Game.miniVars[4] = (Game.miniVars[4] + 16 - 1) % 16;
					// Set aim angle
					Game.sprites[106].setAnimation(0, 48 + Game.miniVars[4], true);
					
					// Aiming at the other piece and the aimed shot chance hits?
					if (Game.distance(
						Game.miniVars[2] + (Game.miniVars[23] * Game.cos(Game.miniVars[4] * 45 >> 1) >> 12),
						Game.miniVars[3] - (Game.miniVars[23] * Game.cos(90 - (Game.miniVars[4] * 45 >> 1)) >> 12),
						Game.miniVars[13],
						Game.miniVars[14]) <= 16 &&
						(((Game.random.nextInt() & Integer.MAX_VALUE) % 100) + 0) < Game.miniVars[31]) {
						// Shoot exactly as far as the other piece
						Game.miniVars[25] = Game.miniVars[23];
					}
					// Random shot with a random travel distance
					else if (((Game.random.nextInt() & Integer.MAX_VALUE) % 100) + 0 < Game.miniVars[29])
						Game.miniVars[25] = ((Game.random.nextInt() & Integer.MAX_VALUE) % 71 + 23);
					else
						Game.miniVars[25] = 0;
					// A target of zero means no shot this frame. The launch speed is added
					// temporarily so the bounds check covers the extra distance travelled in the
					// final step.
					if (Game.miniVars[25] != 0) {
						Game.miniVars[25] += Game.miniVars[27];
						
						// Check map bounds
						if (Game.miniVars[2] + (Game.miniVars[25] * Game.cos(Game.miniVars[4] * 45 >> 1) >> 12) >= (16 + 1) &&
							Game.miniVars[3] - (Game.miniVars[25] * Game.cos(90 - (Game.miniVars[4] * 45 >> 1)) >> 12) >= (16 + 1) &&
							Game.miniVars[2] + (Game.miniVars[25] * Game.cos(Game.miniVars[4] * 45 >> 1) >> 12) <= 128 - 1 - (16) &&
							Game.miniVars[3] - (Game.miniVars[25] * Game.cos(90 - (Game.miniVars[4] * 45 >> 1)) >> 12) <= 128 - 1 - (16)) {
							// Launch the piece
							Game.miniVars[1] = 1;
							Game.miniVars[5] = Game.miniVars[27];
							Game.miniVars[6] = Game.miniVars[4];
							// Reverse aim rotation
							Game.miniVars[7] = 1 - Game.miniVars[7];
							// Reset travelled distance
							Game.miniVars[24] = 0;
							// Removes the temporary margin so the arrival test compares against
							// the intended distance.
							Game.miniVars[25] -= Game.miniVars[27];
							Game.sprites[106].setAnimation(0, 64 + Game.miniVars[4], true);
						}
					}
				}
				
				// Second piece aim rotation, mirroring the first piece.
				if (Game.miniVars[12] == 0) {
					// Rotate aim
					if (Game.miniVars[18] == 0)
						Game.miniVars[15] = (Game.miniVars[15] + 16 + 1) % 16;
					else
						Game.miniVars[15] = (Game.miniVars[15] + 16 - 1) % 16;
					// Set aim angle
					Game.sprites[106].setAnimation(1, 0 + Game.miniVars[15], true);
				}
				
				// Sliding pieces (state 2) move along y with +=, while launched pieces move with
				// -= below, so a sliding piece travels mirrored vertically relative to its
				// direction index.
				if (Game.miniVars[1] == 2) {
					// Move piece
					Game.miniVars[2] += Game.miniVars[5] * Game.cos(Game.miniVars[6] * 45 >> 1) >> 12;
					Game.miniVars[3] += Game.miniVars[5] * Game.cos(90 - (Game.miniVars[6] * 45 >> 1)) >> 12;
					// Reduce speed
					Game.miniVars[5] -= Game.miniVars[28];
					// Stopped?
					if (Game.miniVars[5] <= 0) {
						Game.miniVars[5] = 0;
						Game.miniVars[1] = 0;
					}
				}
				
				if (Game.miniVars[12] == 2) {
					// Move piece
					Game.miniVars[13] += Game.miniVars[16] * Game.cos(Game.miniVars[17] * 45 >> 1) >> 12;
					Game.miniVars[14] += Game.miniVars[16] * Game.cos(90 - (Game.miniVars[17] * 45 >> 1)) >> 12;
					// Reduce speed
					Game.miniVars[16] -= Game.miniVars[28];
					// Stopped?
					if (Game.miniVars[16] <= 0) {
						Game.miniVars[16] = 0;
						Game.miniVars[12] = 0;
					}
				}
				
				// Re-calculate distance with the new positions
				Game.miniVars[23] = Game.distance(
					Game.miniVars[2],
					Game.miniVars[3],
					Game.miniVars[13],
					Game.miniVars[14]);
				
				// Close enough to collide this frame: step along the paths one pixel at a time
				if (Game.miniVars[23] <= ((16) + (Game.miniVars[27] << 1))) {
					int step = 0;
					int bar1x = Game.miniVars[2], bar1y = Game.miniVars[3];
					int bar2x = Game.miniVars[13], bar2y = Game.miniVars[14];
					// Steps one pixel at a time so two pieces closing faster than the 16-pixel
					// contact radius cannot pass through each other within one frame.
					while (
						(Game.miniVars[1] == 1 && step < Game.miniVars[5]) ||
						(Game.miniVars[12] == 1 && step < Game.miniVars[16])) {
						step++;
						if (Game.miniVars[1] == 1) {
							bar1x = Game.miniVars[2] + ((Game.miniVars[5] < step ? Game.miniVars[5] : step) * Game.cos(Game.miniVars[6] * 45 >> 1) >> 12);
							bar1y = Game.miniVars[3] - ((Game.miniVars[5] < step ? Game.miniVars[5] : step) * Game.cos(90 - (Game.miniVars[6] * 45 >> 1)) >> 12);
						}
						if (Game.miniVars[12] == 1) {
							bar2x = Game.miniVars[13] + ((Game.miniVars[16] < step ? Game.miniVars[16] : step) * Game.cos(Game.miniVars[17] * 45 >> 1) >> 12);
							bar2y = Game.miniVars[14] - ((Game.miniVars[16] < step ? Game.miniVars[16] : step) * Game.cos(90 - (Game.miniVars[17] * 45 >> 1)) >> 12);
						}
						Game.miniVars[23] = Game.distance(bar1x, bar1y, bar2x, bar2y);
						// Collision while neither piece is sliding or fallen?
						if (Game.miniVars[23] < (16) && Game.miniVars[1] <= 1 && Game.miniVars[12] <= 1) {
							// Calculate resulting angles
							int alpha = angleBetween(
								bar1x,
								bar1y,
								bar2x,
								bar2y);
							int beta = angleBetween(
								bar2x,
								bar2y,
								bar1x,
								bar1y);
							// Movement directions in degrees, y up. The collision angles are y down, so
							// the angle between a direction and its angle is their sum.
							int bar1heading = (Game.miniVars[6] * 45 >> 1);
							int bar2heading = (Game.miniVars[17] * 45 >> 1);
							int impactspeedx1 =
								Game.cos(bar1heading + alpha) * Game.miniVars[5] >> 12;
							int impactspeedx2 =
								Game.cos(bar2heading + beta) * Game.miniVars[16] >> 12;
							// Do the math
							int mass1 = Game.miniVars[11];
							int mass2 = Game.miniVars[22];
							// One-dimensional elastic collision on the speeds along the line of
							// centres. With equal masses of 1 the speeds simply swap, e.g. 5 and 0
							// become 0 and 5. The mass sum must be non-zero.
							Game.miniVars[5] = (2 * mass1 * impactspeedx2 + impactspeedx1 * (mass1 - mass2)) / (mass1 + mass2);
							Game.miniVars[16] = (2 * mass2 * impactspeedx1 + impactspeedx2 * (mass1 - mass2)) / (mass1 + mass2);
							// Speeds are kept as magnitudes. Direction is carried only by the
							// direction indexes set next.
							Game.miniVars[5] = Game.miniVars[5] < 0 ? -Game.miniVars[5] : Game.miniVars[5];
							Game.miniVars[16] = Game.miniVars[16] < 0 ? -Game.miniVars[16] : Game.miniVars[16];
							// New direction indexes from the collision angles
							Game.miniVars[6] = ((((alpha + 180) % 360) * 32 / 360) % 32 + 1) >> 1;
							Game.miniVars[17] = ((((beta + 180) % 360) * 32 / 360) % 32 + 1) >> 1;
							// Show the collision effect
							Game.sprites[106].setAnimation(3, 106, false);
							// Effect at the center
							Game.miniVars[33] = (bar1x + bar2x) / 2;
							Game.miniVars[34] = (bar1y + bar2y) / 2;
							// Overlap magnitude
							Game.miniVars[23] = Game.miniVars[23] < (16) ? ((16) - Game.miniVars[23]) : Game.miniVars[23] - (16);
							// Push the pieces apart
							do {
								if (Game.miniVars[5] >= Game.miniVars[16]) {
									bar1x = bar1x + 
										(Game.miniVars[23] * Game.cos(Game.miniVars[6] * 45 >> 1) >> 12) +
										(((Game.random.nextInt() & Integer.MAX_VALUE) % 2 + 0 == 0) ?
											(((Game.random.nextInt() & Integer.MAX_VALUE) % 4) + 3) :
											-(((Game.random.nextInt() & Integer.MAX_VALUE) % 4) + 3));
									bar1y = bar1y +
										(Game.miniVars[23] * Game.cos(90 - (Game.miniVars[6] * 45 >> 1)) >> 12) +
										(((Game.random.nextInt() & Integer.MAX_VALUE) % 2 + 0 == 0) ?
											(((Game.random.nextInt() & Integer.MAX_VALUE) % 4) + 3) :
											-(((Game.random.nextInt() & Integer.MAX_VALUE) % 4) + 3));
								}
								else {
									bar2x = bar2x + (Game.miniVars[23] * Game.cos(Game.miniVars[17] * 45 >> 1) >> 12);
									bar2y = bar2y + (Game.miniVars[23] * Game.cos(90 - (Game.miniVars[17] * 45 >> 1)) >> 12);
								}
								// Update distance
								Game.miniVars[23]++;
							} while (Game.distance(bar1x, bar1y, bar2x, bar2y) < (16));
							// Both pieces slide and slow down
							Game.miniVars[1] = 2;
							Game.miniVars[12] = 2;
							Game.sprites[106].setAnimation(0, 48 + Game.miniVars[4], true);
							Game.sprites[106].setAnimation(1, 0 + Game.miniVars[15], true);
							// Stops stepping after the first contact. The positions reached so far
							// are kept by the writes below.
							break;
						}
					}
					// Save new positions
					Game.miniVars[2] = bar1x;
					Game.miniVars[3] = bar1y;
					Game.miniVars[13] = bar2x;
					Game.miniVars[14] = bar2y;
				}
				else {
					// Move pieces
					if (Game.miniVars[1] == 1) {
						Game.miniVars[2] += Game.miniVars[5] * Game.cos(Game.miniVars[6] * 45 >> 1) >> 12;
						Game.miniVars[3] -= Game.miniVars[5] * Game.cos(90 - (Game.miniVars[6] * 45 >> 1)) >> 12;
					}
					if (Game.miniVars[12] == 1) {
						Game.miniVars[13] += Game.miniVars[16] * Game.cos(Game.miniVars[17] * 45 >> 1) >> 12;
						Game.miniVars[14] -= Game.miniVars[16] * Game.cos(90 - (Game.miniVars[17] * 45 >> 1)) >> 12;
					}
				}
				
				// Update distance travelled
				if (Game.miniVars[1] == 1) {
					Game.miniVars[24] += Game.miniVars[5];
					// Arrived at the destination?
					if (Game.miniVars[24] >= Game.miniVars[25]) {
						// Stop
						Game.miniVars[5] = 0;
						// Free piece
						Game.miniVars[1] = 0;
						Game.sprites[106].setAnimation(0, 48 + Game.miniVars[4], true);
					}
				}
				
				// First piece off the board?
				if ((
					Game.miniVars[2] < 17 ||
					Game.miniVars[3] < 17 ||
					Game.miniVars[2] > 128 - 1 - (16) ||
					Game.miniVars[3] > 128 - 1 - (16)) &&
					Game.miniVars[1] != 3) {
					// Lose a life
					Game.miniVars[8]--;
					// Life icons use sprite slots 4..8 for the first piece and 9.. for the second,
					// so more than five lives for the first piece would overlap the second's
					// slots.
					Game.sprites[54].setAnimation(4 + Game.miniVars[8], 2, false);
					// Mark as fallen
					Game.miniVars[1] = 3;
					// Falling animation by side
					if (Game.miniVars[3] < 17)
						Game.sprites[106].setAnimation(0, 101, false);
					else if (Game.miniVars[3] > 128 - 1 - (16))
						Game.sprites[106].setAnimation(0, 103, false);
					else if (Game.miniVars[2] < 17)
						Game.sprites[106].setAnimation(0, 104, false);
					else
						Game.sprites[106].setAnimation(0, 102, false);
					// No lives left?
					if (Game.miniVars[8] == 0) {
						// Lost flag 1 is set after finishLevel. The result reported in phase 8
						// depends only on the second piece's lives.
						Game.endRound();
						Game.miniVars[0] = 1;
					}
					// Shake
					Game.miniVars[35] = 5;
				}
				
				// Second piece off the board?
				if ((Game.miniVars[13] < 17 || Game.miniVars[14] < 17 || Game.miniVars[13] > 128 - 1 - ((16)) || Game.miniVars[14] > 128 - 1 - ((16))) && Game.miniVars[12] != 3) {
					// Lose a life
					Game.miniVars[19]--;
					Game.sprites[54].setAnimation(9 + Game.miniVars[19], 2, false);
					// Mark as fallen
					Game.miniVars[12] = 3;
					// Falling animation by side
					if (Game.miniVars[14] < 17)
						Game.sprites[106].setAnimation(1, 97, false);
					else if (Game.miniVars[14] > 128 - 1 - (16))
						Game.sprites[106].setAnimation(1, 99, false);
					else if (Game.miniVars[13] < 17)
						Game.sprites[106].setAnimation(1, 100, false);
					else
						Game.sprites[106].setAnimation(1, 98, false);
					// No lives left?
					if (Game.miniVars[19] == 0) {
						Game.endRound();
						Game.miniVars[0] = 1;
					}
					// Shake
					Game.miniVars[35] = 5;
				}
				
				// Remove life icons whose animation finished
				if (Game.miniVars[8] != Game.miniVars[10]) {
					// Icons are counted down only after their removal animation (2) finishes, so
					// the displayed count lags behind the real lives.
					for (int i = 0; i < Game.miniVars[10]; i++) {
						if (Game.sprites[54].getAnimation(4 + i) == 2 && Game.sprites[54].isAnimationDone(4 + i)) {
							Game.miniVars[10]--;
						}
					}
				}
				
				if (Game.miniVars[19] != Game.miniVars[21]) {
					for (int i = 0; i < Game.miniVars[21]; i++) {
						if (Game.sprites[54].getAnimation(9 + i) == 2 && Game.sprites[54].isAnimationDone(9 + i)) {
							Game.miniVars[21]--;
						}
					}
				}
			}
			
			// Damp background shaking, alternating its sign
			if (Game.miniVars[35] != 0)
				Game.miniVars[35] = Game.miniVars[35] > 0 ? -Game.miniVars[35] + 1 : -Game.miniVars[35] - 1;
			
			// Common per-frame update
			Game.updateFrame();
		}
		
		// Draw
		if (phase == 2) {
			// Skip drawing on screen state 6 unless a redraw is forced
			if (Game.screenState != 6 || Game.forceRedraw) {
				// Draw background
				Game.sprites[107].drawFrame(graphics, 0, 64, 64 + Game.miniVars[35], 0, 0, 0);
				Game.sprites[107].drawAnimated(graphics, 2, 64, 64 + Game.miniVars[35], 0, 0, 0);
				Game.sprites[107].advanceFrame(2);
				// Draw pieces
				Game.sprites[106].drawAnimated(graphics, 0, Game.miniVars[2], Game.miniVars[3], 0, 0, 0);
				Game.sprites[106].advanceFrame(0);
				Game.sprites[106].drawAnimated(graphics, 1, Game.miniVars[13], Game.miniVars[14], 0, 0, 0);
				Game.sprites[106].advanceFrame(1);
				// Draw hint texts
				if (Game.screenState == 2) {
					Game.sprites[106].drawFrame(graphics, 202, 55, 48, 0, 0, 0);
					Game.sprites[106].drawFrame(graphics, 201, 73, 72, 0, 0, 0);
					Game.sprites[5].drawText(graphics, Game.getString(Game.levelData[0 + Game.textTableIndex], 65), 55, 48, 20, 0, null);
					Game.sprites[5].drawText(graphics, Game.getString(Game.levelData[0 + Game.textTableIndex], 64), 73, 72, 24, 0, null);
				}
				// Draw life icons
				for (int i = 0; i < Game.miniVars[10]; i++) {
					Game.sprites[54].drawAnimated(graphics, 4 + i, 128 - ((i + 1) * 10), 5, 0, 0, 0);
					Game.sprites[54].advanceFrame(4 + i);
				}
				for (int i = 0; i < Game.miniVars[21]; i++) {
					Game.sprites[54].drawAnimated(graphics, 9 + i, 128 - ((i + 1) * 10), 115, 0, 0, 0);
					Game.sprites[54].advanceFrame(9 + i);
				}
				// Draw effects
				Game.sprites[106].drawAnimated(graphics, 3, Game.miniVars[33], Game.miniVars[34], 0, 0, 0);
				Game.sprites[106].advanceFrame(3);
			}
			
			// Draw the common overlay
			Game.drawHud(graphics);
		}
		
		// Report result
		if (phase == 8) {
			// A win means the second piece still has lives. Any zero count reports a loss.
			if (Game.miniVars[19] != 0)
				Game.winFlag = true;
			else
				Game.loseFlag = true;
		}
	
		// Free after using
		if (phase == 3)
			Game.miniVars = null;
	}
	
	// Calculate the angle from the first point to the second
	public static final int angleBetween(int x1, int y1, int x2, int y2) {
		int angle = 0;
		int xdist;
		int ydist;
		
		// The points must differ, or the divisions below divide by zero.
		int fac = Game.distance(x1, y1, x2, y2);
		if (x2 >= x1) {
			xdist = x2 - x1;
			// Normalised horizontal component, 4096 for a purely horizontal vector, matched
			// against cosine to recover the angle within the quadrant.
			fac = (xdist << 12) / fac;
			if (y2 >= y1)
				angle = arcDegrees(fac);
			else
				angle = 360 - arcDegrees(fac);
		}
		else {
			xdist = x1 - x2;
			fac = (xdist << 12) / fac;
			if (y1 >= y2)
				angle = 180 + arcDegrees(fac);
			else
				angle = 180 - arcDegrees(fac);
		}
		
		return angle;
	}
	
	// Get the angle in degrees (0-89) whose fixed-point cosine matches the value
	public static final int arcDegrees(int cosine) {
		int i = 0;
		for (int j = 0; j < 90; j++) {
			// Linear scan of the decreasing cosine table. A value above cos(0) or below cos(90)
			// matches nothing and yields 0.
			if (cosine <= Game.cos(j) && cosine >= Game.cos(j + 1)) {
				i = j;
				break;
			}
		}
		return i; 
	}

	// Layout of miniVars:
	// 0 - Level lost flag
	// 1 / 12 - Piece state (0 = free; 1 = launched; 2 = sliding after a hit; 3 = fallen off)
	// 2, 3 / 13, 14 - Piece position
	// 4 / 15 - Aim direction index (16 directions)
	// 5 / 16 - Piece speed
	// 6 / 17 - Movement direction index
	// 7 / 18 - Aim rotation direction
	// 8 / 19 - Remaining lives
	// 9 / 20 - Starting lives
	// 10 / 21 - Displayed life icons
	// 11 / 22 - Piece mass
	// 23 - Distance between the pieces
	// 24 - Distance travelled
	// 25 - Target travel distance
	// 33, 34 - Collision effect position
	// 35 - Screen shake
	private static void init() {
		Game.miniVars = new int[36];
		// Each level has 8 bytes in table 55. The masks read them as unsigned 0..255.
		Game.miniVars[9] = Game.levelData[55][0 + Game.levelIndex * 8] & 255; //first piece lives
		Game.miniVars[20] = Game.levelData[55][1 + Game.levelIndex * 8] & 255; //second piece lives
		Game.miniVars[27] = Game.levelData[55][2 + Game.levelIndex * 8] & 255; //launch speed
		Game.miniVars[28] = Game.levelData[55][3 + Game.levelIndex * 8] & 255; //slowdown
		Game.miniVars[29] = Game.levelData[55][4 + Game.levelIndex * 8] & 255; //random shot chance
		Game.miniVars[30] = Game.levelData[55][5 + Game.levelIndex * 8] & 255; //random shot chance increment
		Game.miniVars[31] = Game.levelData[55][6 + Game.levelIndex * 8] & 255; //aimed shot chance
		Game.miniVars[32] = Game.levelData[55][7 + Game.levelIndex * 8] & 255; //aimed shot chance increment
		Game.miniVars[2] = 42;
		Game.miniVars[3] = 34;
		Game.miniVars[13] = 88;
		Game.miniVars[14] = 94;
		Game.miniVars[4] = 12;
		Game.miniVars[7] = 1;
		// Displayed icons start equal to lives, and the two diverge only while a removal animation
		// plays.
		Game.miniVars[10] = Game.miniVars[8] = Game.miniVars[9];
		Game.miniVars[15] = 4;
		Game.miniVars[18] = 1;
		Game.miniVars[21] = Game.miniVars[19] = Game.miniVars[20];
		// Piece masses
		Game.miniVars[22] = 1;
		Game.miniVars[11] = 1;
		Game.miniVars[0] = 0; //not lost
		Game.miniVars[1] = 0; //first piece state
		Game.miniVars[12] = 0; //second piece state
		// Places the collision effect off screen until the first hit.
		Game.miniVars[33] = Game.miniVars[34] = -10;
		// Initial animations
		Game.sprites[106].setAnimation(0, 107, false); //first piece
		Game.sprites[106].setAnimation(1, 105, false); //second piece
		Game.sprites[107].setAnimation(2, 0, true); //background
		Game.sprites[106].setAnimation(3, 106, false); //collision effect
		// Life icons
		for (int i = 0; i < Game.miniVars[9]; i++)
			Game.sprites[54].setAnimation(4 + i, 1, true);
		for (int i = 0; i < Game.miniVars[20]; i++)
			Game.sprites[54].setAnimation(9 + i, 1, true);
		// The level starts at screen state 0 with the prompt disabled until the intro animations
		// finish in state 2.
		Game.needsReload = true;
		Game.pendingTimer = -1;
		// Start on the hint screen
		Game.screenState = 0;
	}
}
