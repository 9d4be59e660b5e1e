/*
 * Runs seven small games, each a static method that branches on a step code and keeps all of its
 * state in the shared int array Game.sceneVars. Phase 0 allocates that array and phase 3 sets it
 * to null, so phase 0 must run before any other step. Difficulty comes from one row of
 * Game.levelData per game (rows 0x13 to 0x19), indexed by Game.levelIndex. Each update step reads
 * Game.heldKeys or Game.pressedKeys and Game.screenState, moves objects, settles the outcome
 * (calling Game.endRound) and ends with Game.updateFrame. Each draw step paints through one shared
 * Graphics and then the HUD, and the result step turns the scene's outcome slot into Game.winFlag
 * or Game.loseFlag.
 */
import javax.microedition.lcdui.Graphics;

/*
 * Each scene method takes a step code: 0 sets the scene up, 9 reloads the
 * difficulty settings, 1 updates a frame, 2 draws, 8 reports the result and
 * 3 releases the scene state.
 */
final class MiniGameScenes
{

	/**
	 * Captured once from Game.screenGraphics when the class is initialized; every draw step below
	 * paints through this reference, so a later reassignment of Game.screenGraphics is not seen
	 * here.
	 */
	public static Graphics graphics = Game.screenGraphics;

	/**
	 * Bounces a ball along a parabola between a fixed left point and a random right point, and the
	 * paddle must meet it on the right. Slots: 0 paddle x, 1 paddle step, 2/3 ball x/y, 4/5 left
	 * and right bounce x, 6 horizontal speed, 7 apex y, 8 in flight, 9 lost, 10/11 right-point
	 * range, 12 steepness shift, 13 previous right point, 14 to 17 the two trailing positions.
	 */
	public static final void runPaddleScene(int phase)
	{
		if(phase == 0)
		{
			// Every other step indexes this array, so phase 0 must come first; slots not set below
			// stay 0.
			Game.sceneVars = new int[18];
			// Each level owns four bytes of row 0x13, read as 0 to 255 through the mask. Slot 6 is
			// negated so the ball first travels left from x 27 toward the left point.
			Game.sceneVars[12] = 255 & Game.levelData[0x13][0 + 4 * Game.levelIndex];
			Game.sceneVars[6] = -(255 & Game.levelData[0x13][1 + 4 * Game.levelIndex]);
			Game.sceneVars[10] = 255 & Game.levelData[0x13][2 + 4 * Game.levelIndex];
			Game.sceneVars[11] = 255 & Game.levelData[0x13][3 + 4 * Game.levelIndex];
			Game.sprites[62].setAnimation(0, 0, true);
			Game.sceneVars[2] = 27;
			// Ball y and both trail y values start at -128, above the screen, so nothing shows
			// before the first flight update and the fall test (y above 120) cannot fire yet.
			Game.sceneVars[0x11] = Game.sceneVars[0xf] = Game.sceneVars[3] = -128;
			Game.sceneVars[0] = 108;
			Game.sceneVars[4] = 27;
			// The right point is drawn from slot 10 up to, but not including, slot 11. The modulus
			// divides by their difference, so the level bytes must make slot 11 larger than slot
			// 10.
			Game.sceneVars[5] = (Game.random.nextInt() & 0x7fffffff) % (Game.sceneVars[0xb] - Game.sceneVars[0xa]) + Game.sceneVars[0xa];
			// Apex height is half the span squared, shifted right by slot 12 and subtracted from
			// 85. With left point 27, right point 91 and shift 4: half span 32, 32*32 >> 4 = 64,
			// apex y 21, and the ball is back at y 85 at both bounce points.
			Game.sceneVars[7] = 85 - ((Game.sceneVars[5] - Game.sceneVars[4] >> 1) * (Game.sceneVars[5] - Game.sceneVars[4] >> 1) >> Game.sceneVars[12]);
			Game.sceneVars[1] = 4;
			Game.sceneVars[8] = 1;
			Game.sprites[62].setAnimation(1, 7, true);
			Game.sprites[62].setAnimation(0, 6, true);
			Game.sprites[62].setAnimation(2, 8, false);
			Game.sprites[44].resetAnimation(0);
			Game.screenState = 0;
		}
		if(phase == 9)
		{
			// The old speed is read before the reload overwrites slot 6; ball position, bounce
			// points and apex stay as they were.
			int previousSpeed = Game.sceneVars[6];
			Game.sceneVars[12] = 255 & Game.levelData[0x13][0 + 4 * Game.levelIndex];
			Game.sceneVars[6] = -(255 & Game.levelData[0x13][1 + 4 * Game.levelIndex]);
			Game.sceneVars[10] = 255 & Game.levelData[0x13][2 + 4 * Game.levelIndex];
			Game.sceneVars[11] = 255 & Game.levelData[0x13][3 + 4 * Game.levelIndex];
			// keep the ball flying in the direction it had
			if(previousSpeed > 0 && Game.sceneVars[6] < 0 || previousSpeed < 0 && Game.sceneVars[6] > 0)
				Game.sceneVars[6] = -Game.sceneVars[6];
		}
		if(phase == 1)
		{
			// The paddle is steered only in state 3 and not while hit animation 2 plays on channel
			// 0, so a return pose is never cut short.
			if(Game.screenState == 3 && Game.sprites[62].getAnimation(0) != 2)
			{
				// Left keys move the paddle by slot 1 per update and clamp at x 76, and right keys
				// clamp at 128. When both groups are held, left wins because it is tested first.
				if((Game.heldKeys & 0x8010) != 0)
				{
					Game.sceneVars[0] -= Game.sceneVars[1];
					if(Game.sceneVars[0] < 76)
						Game.sceneVars[0] = 76;
					if(Game.sprites[62].getAnimation(0) != 0)
						Game.sprites[62].setAnimation(0, 0, true);
				} else
				if((Game.heldKeys & 0x10040) != 0)
				{
					Game.sceneVars[0] += Game.sceneVars[1];
					if(Game.sceneVars[0] > 128)
						Game.sceneVars[0] = 128;
					if(Game.sprites[62].getAnimation(0) != 1)
						Game.sprites[62].setAnimation(0, 1, true);
				} else
				{
					Game.sprites[62].setAnimation(0, 6, true);
				}
			}
			// Trail shift: slots 16/17 take the position from two updates back and slots 14/15 the
			// previous one, then x advances. Phase 2 draws these as two ghost frames. In state 6,
			// states below 3 and after a fall the ball is frozen.
			if(Game.sceneVars[8] == 1 && Game.screenState >= 3 && Game.screenState != 6)
			{
				Game.sceneVars[0x10] = Game.sceneVars[14];
				Game.sceneVars[0x11] = Game.sceneVars[15];
				Game.sceneVars[14] = Game.sceneVars[2];
				Game.sceneVars[15] = Game.sceneVars[3];
				Game.sceneVars[2] += Game.sceneVars[6];
			}
			if(Game.screenState == 3)
			{
				// Back at the left point the ball reverses, the old right point is kept in slot
				// 13, and a new one is drawn until it lies at least half the range away. The apex
				// is then recomputed for the new span.
				if(Game.sceneVars[2] <= Game.sceneVars[4])
				{
					Game.sceneVars[2] = Game.sceneVars[4];
					Game.sceneVars[6] *= -1;
					Game.sceneVars[4] = 27;
					Game.sceneVars[13] = Game.sceneVars[5];
					// With a range of 20 (slot 11 minus slot 10) the redraw repeats until the new
					// point is at least 10 away from the old one.
					do
						Game.sceneVars[5] = (Game.random.nextInt() & 0x7fffffff) % (Game.sceneVars[0xb] - Game.sceneVars[0xa]) + Game.sceneVars[0xa];
					while(Math.abs(Game.sceneVars[5] - Game.sceneVars[0xd]) < Game.sceneVars[0xb] - Game.sceneVars[0xa] >> 1);
					Game.sceneVars[7] = 85 - ((Game.sceneVars[5] - Game.sceneVars[4] >> 1) * (Game.sceneVars[5] - Game.sceneVars[4] >> 1) >> Game.sceneVars[12]);
					Game.sprites[62].setAnimation(1, 3, false);
				}
				// A return needs the ball at or past the right point, not yet lost, and
				// overlapping the paddle. The paddle box is channel 0's current frame offset by
				// paddle x at y 96, and the ball box is frame 17 at the ball. On a miss x keeps
				// growing past slot 5 and the parabola carries y past 120.
				if(Game.sceneVars[2] >= Game.sceneVars[5] && Game.sceneVars[9] == 0 && Game.rectsIntersect(Game.sprites[62].getFrameX(Game.sprites[62].getFrame(0)) + Game.sceneVars[0], Game.sprites[62].getFrameY(Game.sprites[62].getFrame(0)) + 128 - 32, Game.sprites[62].getFrameX(Game.sprites[62].getFrame(0)) + Game.sprites[62].getFrameWidth(Game.sprites[62].getFrame(0)) + Game.sceneVars[0], Game.sprites[62].getFrameY(Game.sprites[62].getFrame(0)) + Game.sprites[62].getFrameHeight(Game.sprites[62].getFrame(0)) + 128 - 32, Game.sprites[62].getFrameX(17) + Game.sceneVars[2], Game.sprites[62].getFrameY(17) + Game.sceneVars[3], Game.sprites[62].getFrameX(17) + Game.sprites[62].getFrameWidth(17) + Game.sceneVars[2], Game.sprites[62].getFrameY(17) + Game.sprites[62].getFrameHeight(17) + Game.sceneVars[3]))
				{
					// Snapping x to the right point before reversing starts the return flight
					// exactly at the span's end, so the parabola, measured from the apex x, gives
					// the same height on both legs.
					Game.sceneVars[2] = Game.sceneVars[5];
					Game.sceneVars[6] *= -1;
					Game.sprites[62].setAnimation(0, 2, false);
				}
				// Idle loops return once one-shot animations end. Channel 1 keeps animation 4
				// after a loss, because it is excluded here.
				if(Game.sprites[62].getAnimation(1) != 4 && Game.sprites[62].isAnimationDone(1))
					Game.sprites[62].setAnimation(1, 7, true);
				if(Game.sprites[62].isAnimationDone(0))
					Game.sprites[62].setAnimation(0, 6, true);
			} else
			if((Game.screenState == 7 || Game.screenState == 8) && Game.sprites[62].getAnimation(1) != 4 && Game.sprites[62].getAnimation(0) != 5)
				Game.sprites[62].setAnimation(0, 5, false);
			if(Game.sceneVars[8] == 1 && Game.screenState >= 3 && Game.screenState != 6)
			{
				// parabola with its apex halfway between the two bounce points
				int apexX = Game.sceneVars[4] + (Game.sceneVars[5] - Game.sceneVars[4] >> 1);
				// Past a bounce point y keeps growing. With apex x 59, apex y 21 and shift 4, at x
				// 99 the term is 40*40 >> 4 = 100, so y becomes 121 and the fall test below fires.
				Game.sceneVars[3] = Game.sceneVars[7] + ((apexX - Game.sceneVars[2]) * (apexX - Game.sceneVars[2]) >> Game.sceneVars[12]) * 1;
			}
			// The fall test runs on every update. A loss is recorded only in state 3 while in
			// flight, and endRound fires only once because animation 4 on channel 1 guards it. In
			// any case the ball rests at y 120 with flight stopped, which also freezes the trail.
			if(Game.sceneVars[3] > 120)
			{
				if(Game.sceneVars[8] == 1 && Game.screenState == 3)
				{
					Game.sceneVars[9] = 1;
					Game.scoreChanged = true;
					if(Game.sprites[62].getAnimation(1) != 4)
					{
						Game.sprites[62].setAnimation(1, 4, false);
						Game.sprites[62].setAnimation(0, 9, false);
						Game.endRound();
					}
				}
				Game.sceneVars[3] = 120;
				Game.sceneVars[8] = 0;
			}
			Game.updateFrame();
		}
		if(phase == 2)
		{
			// In state 6 the scene is repainted only when forceRedraw is set, while the HUD is
			// drawn either way. Animation channels are stepped with advanceFrame only in this
			// block, right after each one is drawn.
			if(Game.screenState != 6 || Game.forceRedraw)
			{
				graphics.setColor(0x42beff);
				graphics.fillRect(0, 0, 128, 128);
				Game.drawBackdrop(graphics, 37, true);
				Game.sprites[44].drawFrame(graphics, 0, 64, 37, 0, 0, 0);
				Game.sprites[44].drawFrame(graphics, 1, 68, 30, 0, 0, 0);
				Game.sprites[43].drawFrame(graphics, 3, 64, 128, 0, 0, 0);
				// Frame 19 is painted before the characters and frame 20 after them at the same
				// spot, so the characters sit between the two.
				Game.sprites[62].drawFrame(graphics, 19, 64, 131, 0, 0, 0);
				Game.sprites[62].drawAnimated(graphics, 1, 20, 96, 0, 0, 0);
				Game.sprites[62].advanceFrame(1);
				Game.sprites[62].drawAnimated(graphics, 0, Game.sceneVars[0], 96, 0, 0, 0);
				Game.sprites[62].advanceFrame(0);
				Game.sprites[62].drawFrame(graphics, 20, 64, 131, 0, 0, 0);
				if(Game.screenState >= 3)
				{
					// Trail frames show only while the ball flies: frame 29 at the older position
					// and frame 28 at the newer one.
					if(Game.sceneVars[8] == 1)
					{
						Game.sprites[62].drawFrame(graphics, 29, Game.sceneVars[0x10], Game.sceneVars[0x11], 0, 0, 0);
						Game.sprites[62].drawFrame(graphics, 28, Game.sceneVars[14], Game.sceneVars[15], 0, 0, 0);
					}
					Game.sprites[62].drawFrame(graphics, 17, Game.sceneVars[2], Game.sceneVars[3], 0, 0, 0);
				}
				// After a loss, channel 2 plays at the ball's resting point on y 120.
				if(Game.sceneVars[9] == 1)
				{
					Game.sprites[62].drawAnimated(graphics, 2, Game.sceneVars[2], Game.sceneVars[3], 0, 0, 0);
					Game.sprites[62].advanceFrame(2);
				}
			}
			Game.drawHud(graphics);
		}
		if(phase == 8)
		{
			// The round counts as won unless the ball was lost; this step only sets a flag and
			// clears neither.
			if(Game.sceneVars[9] == 0)
				Game.winFlag = true;
			else
				Game.loseFlag = true;
		}
		if(phase == 3)
		{
			Game.sceneVars = null;
		}
	}

	/*
	 * State layout: shots at 14 (x), 49 (y), 84 (angle), 119 (time), 154 (last x),
	 * 189 (last y) and 224 (state, 3 = inactive), 35 each; targets from 259 with
	 * x +0, y +3, hits left +6, kind +9, direction +12, speed +15, hit flash +18.
	 */
	public static final void runTerrainScene(int phase)
	{
		if(phase == 0)
		{
			// 280 slots cover the layout above: target 2's hit flash is the highest field at 259 +
			// 2 + 18 = 279. Target fields lie only three apart, so the target count in slot 2 must
			// not exceed 3.
			Game.sceneVars = new int[280];
			// Slots 8 to 11 and 6 come from bytes 0x24 to 0x28 of row 0x14, shared by all levels
			// (8 is the launch angle, 10 the power, 11 the gravity). Slots 2 to 5 come from the
			// level's four bytes: target count, top speed plus one, bottom speed and hits per
			// target.
			Game.sceneVars[8] = 255 & Game.levelData[0x14][0x24];
			Game.sceneVars[9] = 255 & Game.levelData[0x14][0x25];
			Game.sceneVars[10] = 255 & Game.levelData[0x14][0x26];
			Game.sceneVars[11] = 255 & Game.levelData[0x14][0x27];
			Game.sceneVars[6] = 255 & Game.levelData[0x14][0x28];
			Game.sceneVars[2] = 255 & Game.levelData[0x14][0 + 4 * Game.levelIndex];
			Game.sceneVars[3] = 1 + (255 & Game.levelData[0x14][1 + 4 * Game.levelIndex]);
			Game.sceneVars[4] = 255 & Game.levelData[0x14][2 + 4 * Game.levelIndex];
			Game.sceneVars[5] = 255 & Game.levelData[0x14][3 + 4 * Game.levelIndex];
			Game.sceneVars[7] = Game.sceneVars[8];
			// Launch components, scaled by 10000 after the 12-bit shift: slot 12 uses cos(angle)
			// and slot 13 uses cos(90 - angle), which is the sine; each is multiplied by the
			// power.
			Game.sceneVars[12] = Game.cos(Game.sceneVars[7]) * 10000 * Game.sceneVars[10] >> 12;
			Game.sceneVars[13] = Game.cos(90 - Game.sceneVars[7]) * 10000 * Game.sceneVars[10] >> 12;
			int j = 0;
			int k = 0;
			// space the shots at least 4 pixels apart along the trajectory
			while(j < 35)
			{
				// Shot 0 starts at time 0, and each later shot starts at the previous shot's time
				// plus k. Because k grows by one on every retry, the loop finds the first time
				// step that puts the shot at least 4 pixels from its predecessor.
				if(j == 0)
					Game.sceneVars[119 + j] = 0;
				else
				{
					Game.sceneVars[119 + j] = Game.sceneVars[118 + j] + k;
					k++;
				}
				// Position at time t: x = 28 + vx*t/2/10000 and y = 80 - (vy*t/2/10000 - g*t*t/4).
				// At t 0 every shot sits at the cannon mouth (28, 80), and the gravity term pulls
				// y back down as t grows.
				Game.sceneVars[14 + j] = 28 + Game.sceneVars[12] * Game.sceneVars[119 + j] / 2 / 10000;
				Game.sceneVars[49 + j] = 80 - (Game.sceneVars[13] * Game.sceneVars[119 + j] / 2 / 10000 - Game.sceneVars[11] * Game.sceneVars[119 + j] * Game.sceneVars[119 + j] / 2 / 2);
				// A retry leaves j in place, so the same shot is recomputed with a later time.
				if(j != 0 && Game.distance(Game.sceneVars[14 + j], Game.sceneVars[49 + j], Game.sceneVars[13 + j], Game.sceneVars[48 + j]) < 4)
					continue;
				// Shots already past x 128 or below y 117 start inactive (state 3) until
				// relaunched. The others record their position as the last counted point and take
				// the launch angle.
				if(Game.sceneVars[14 + j] > 128 || Game.sceneVars[49 + j] > 117)
				{
					Game.sceneVars[224 + j] = 3;
				} else
				{
					Game.sceneVars[224 + j] = 0;
					Game.sceneVars[154 + j] = Game.sceneVars[14 + j];
					Game.sceneVars[189 + j] = Game.sceneVars[49 + j];
					Game.sceneVars[84 + j] = Game.sceneVars[7];
				}
				j++;
				k = 0;
			}
			// Each target stands on y 117 at one of three x values, 60, 76 or 93 (60 + 50*r/3 for
			// r from 0 to 2), distinct from the targets already placed. Targets not yet placed
			// read x 0, which never matches. With only three values, at most three targets can be
			// placed.
			for(int target = 0; target < Game.sceneVars[2]; target++)
			{
				Game.sceneVars[259 + target + 3] = 117;
				int x;
				do
				{
					x = 60 + 50 * ((Game.random.nextInt() & 0x7fffffff) % 3 + 0) / 3;
					boolean unique = true;
					for(int other = 0; other < Game.sceneVars[2]; other++)
					{
						if(target == other || x != Game.sceneVars[259 + other + 0])
							continue;
						unique = false;
						break;
					}

					if(unique)
						break;
				} while(true);
				Game.sceneVars[259 + target + 0] = x;
				Game.sceneVars[259 + target + 6] = Game.sceneVars[5];
				// Slot 1 totals the hits still needed across all targets, and the round is won
				// when it reaches 0.
				Game.sceneVars[1] += Game.sceneVars[259 + target + 6];
				Game.sceneVars[259 + target + 0x12] = 0;
				// Kind is 0 or 1 and offsets every animation number used for the target. nextInt()
				// % 2 is -1, 0 or 1, so the direction is -1 for an odd draw and 1 for an even one.
				Game.sceneVars[259 + target + 9] = (Game.random.nextInt() & 0x7fffffff) % 2 + 0;
				Game.sceneVars[259 + target + 12] = Game.random.nextInt() % 2 != 0 ? -1 : 1;
				// Speed lies from slot 4 up to the level byte behind slot 3, both included,
				// because slot 3 was stored one higher. Slot 3 must exceed slot 4 for the modulus.
				Game.sceneVars[259 + target + 15] = (Game.random.nextInt() & 0x7fffffff) % (Game.sceneVars[3] - Game.sceneVars[4]) + Game.sceneVars[4];
				Game.sprites[0x3f].setAnimation(3 + target, 2 + Game.sceneVars[259 + target + 9], true);
			}

			// Slot 0 is the outcome: 0 while playing, 1 when no hits are left and 2 when
			// Game.frameTime reads 0 first.
			Game.sceneVars[0] = 0;
			Game.sprites[64].setAnimation(1, 0, true);
			Game.sprites[0x2f].setAnimation(2, 2, true);
			Game.sprites[44].resetAnimation(0);
			Game.screenState = 0;
		}
		if(phase == 1)
		{
			if(Game.screenState == 3 || Game.screenState == 7 || Game.screenState == 8 || Game.screenState == 5)
			{
				if(Game.sceneVars[0] == 0)
				{
					// Power scales both launch components. One key group raises it up to 30 and
					// another lowers it down to 8; holding both cancels the two steps out.
					if((Game.heldKeys & 0xc014) != 0 && ++Game.sceneVars[10] > 30)
						Game.sceneVars[10] = 30;
					if((Game.heldKeys & 0x30140) != 0 && --Game.sceneVars[10] < 8)
						Game.sceneVars[10] = 8;
					// No hits left wins before the time check. The last hit lands in the shot loop
					// below, so endRound runs in that update and this test turns slot 0 to 1 on
					// the next update that reaches it.
					if(Game.sceneVars[1] <= 0)
					{
						Game.sceneVars[0] = 1;
						if(Game.sprites[0x3f].getAnimation(0) != 0)
							Game.sprites[0x3f].setAnimation(0, 0, true);
					} else
					{
						if(Game.frameTime == 0)
						{
							Game.sceneVars[0] = 2;
							Game.sprites[0x3f].setAnimation(0, 1, true);
							int target = 0;
							do
							{
								if(target >= Game.sceneVars[2])
									break;
								if(Game.sceneVars[259 + target + 6] > 0 && Game.sprites[0x3f].getAnimation(3 + target) != 10 + Game.sceneVars[259 + target + 9])
									Game.sprites[0x3f].setAnimation(3 + target, 10 + Game.sceneVars[259 + target + 9], true);
								target++;
							} while(true);
						}
					}
				}
				// Each active shot is recomputed from its own angle and time but with the current
				// power, so a power change bends shots already in the air. Its time keeps rising
				// within this update until it has moved at least 4 pixels from its last counted
				// point; only then is it tested and the loop moves on.
				int shot = 0;
				do
				{
					if(shot >= 35)
						break;
					if(Game.sceneVars[224 + shot] != 3)
					{
						Game.sceneVars[12] = Game.cos(Game.sceneVars[84 + shot]) * 10000 * Game.sceneVars[10] >> 12;
						Game.sceneVars[13] = Game.cos(90 - Game.sceneVars[84 + shot]) * 10000 * Game.sceneVars[10] >> 12;
						Game.sceneVars[14 + shot] = 28 + Game.sceneVars[12] * Game.sceneVars[119 + shot] / 2 / 10000;
						Game.sceneVars[49 + shot] = 80 - (Game.sceneVars[13] * Game.sceneVars[119 + shot] / 2 / 10000 - Game.sceneVars[11] * Game.sceneVars[119 + shot] * Game.sceneVars[119 + shot] / 2 / 2);
						Game.sceneVars[119 + shot]++;
						if(Game.distance(Game.sceneVars[14 + shot], Game.sceneVars[49 + shot], Game.sceneVars[154 + shot], Game.sceneVars[189 + shot]) >= 4)
						{
							// Leaving the screen retires the shot; targets are tested only while
							// slot 0 is still 0.
							if(Game.sceneVars[14 + shot] > 128 || Game.sceneVars[49 + shot] > 117)
							{
								Game.sceneVars[224 + shot] = 3;
							} else
							{
								if(Game.sceneVars[0] == 0)
								{
									for(int target = 0; target < Game.sceneVars[2]; target++)
									{
										// The shot box is 3 by 3 from its position. The target box
										// spans x+1 to x+13 and y-31 to y-9, which is 86 to 108
										// for targets on y 117. A shot hits at most one target,
										// the first in index order.
										if(Game.sceneVars[259 + target + 6] <= 0 || !Game.rectsIntersect(Game.sceneVars[14 + shot], Game.sceneVars[49 + shot], Game.sceneVars[14 + shot] + 3, Game.sceneVars[49 + shot] + 3, Game.sceneVars[259 + target + 0] + 1, Game.sceneVars[259 + target + 3] - 31, Game.sceneVars[259 + target + 0] + 1 + 12, Game.sceneVars[259 + target + 3] - 31 + 22))
											continue;
										// A hit retires the shot and takes one point from the
										// target and from the total. A destroyed target starts
										// death animation 6 plus kind. A surviving one switches to
										// hurt animation 4 plus kind and starts the flash on
										// channel 6 plus target, unless a flash is already
										// playing.
										Game.sceneVars[224 + shot] = 3;
										Game.sceneVars[259 + target + 6]--;
										Game.sceneVars[1]--;
										if(Game.sceneVars[259 + target + 6] <= 0)
										{
											Game.sprites[0x3f].setAnimation(3 + target, 6 + Game.sceneVars[259 + target + 9], false);
											break;
										}
										if(Game.sprites[0x3f].getAnimation(3 + target) != 4 + Game.sceneVars[259 + target + 9])
											Game.sprites[0x3f].setAnimation(3 + target, 4 + Game.sceneVars[259 + target + 9], true);
										if(Game.sceneVars[259 + target + 0x12] == 0)
										{
											Game.sceneVars[259 + target + 0x12] = 1;
											Game.sprites[0x3f].setAnimation(6 + target, 12, false);
										}
										break;
									}
								}
							}
							// The counted point is refreshed only after a 4-pixel step, and the
							// distance test above measures from it.
							Game.sceneVars[154 + shot] = Game.sceneVars[14 + shot];
							Game.sceneVars[189 + shot] = Game.sceneVars[49 + shot];
							shot++;
						}
					} else
					{
						shot++;
					}
				} while(true);
				// While playing, at most one spent shot per update goes back to the cannon mouth
				// at the current angle and time 0. The search runs from slot 34 down, so shot 0 is
				// never relaunched.
				if(Game.sceneVars[0] == 0)
				{
					// relaunch one spent shot from the cannon
					for(int spent = 34; spent > 0; spent--)
						if(Game.sceneVars[224 + spent] == 3)
						{
							Game.sceneVars[224 + spent] = 0;
							Game.sceneVars[14 + spent] = Game.sceneVars[154 + spent] = 28;
							Game.sceneVars[49 + spent] = Game.sceneVars[189 + spent] = 80;
							Game.sceneVars[84 + spent] = Game.sceneVars[7];
							Game.sceneVars[119 + spent] = 0;
							break;
						}

				}
				int target = 0;
				do
				{
					if(target >= Game.sceneVars[2])
						break;
					// The flash flag drops once its animation ends. Without a flash, a hurt
					// animation falls back to the base animation 2 plus kind.
					if(Game.sceneVars[259 + target + 0x12] == 1)
					{
						if(Game.sprites[0x3f].isAnimationDone(6 + target))
							Game.sceneVars[259 + target + 0x12] = 0;
					} else
					if(Game.sprites[0x3f].getAnimation(3 + target) == 4 + Game.sceneVars[259 + target + 9])
						Game.sprites[0x3f].setAnimation(3 + target, 2 + Game.sceneVars[259 + target + 9], true);
					// Live targets patrol while playing: x moves by speed times direction, and the
					// direction flips once x leaves 60 to 110, so a target can overshoot by one
					// step. A destroyed target moves from its finished death animation to rest
					// animation 8 plus kind.
					if(Game.sceneVars[259 + target + 6] > 0)
					{
						if(Game.sceneVars[0] == 0)
						{
							Game.sceneVars[259 + target + 0] += Game.sceneVars[259 + target + 15] * Game.sceneVars[259 + target + 12];
							if(Game.sceneVars[259 + target + 0] < 60 || Game.sceneVars[259 + target + 0] > 110)
								Game.sceneVars[259 + target + 12] *= -1;
						}
					} else
					if(Game.sprites[0x3f].getAnimation(3 + target) == 6 + Game.sceneVars[259 + target + 9] && Game.sprites[0x3f].isAnimationDone(3 + target))
						Game.sprites[0x3f].setAnimation(3 + target, 8 + Game.sceneVars[259 + target + 9], true);
					target++;
				} while(true);
				// Reached in the update where the total hits 0, while slot 0 is still 0, so this
				// runs once before the next update sets slot 0 to 1.
				if(Game.sceneVars[1] <= 0 && Game.sceneVars[0] == 0)
				{
					Game.endRound();
					Game.sprites[64].setAnimation(1, 1, true);
					Game.sprites[0x2f].setAnimation(2, 3, true);
				}
			}
			Game.updateFrame();
		}
		if(phase == 2)
		{
			if(Game.screenState != 6 || Game.forceRedraw)
			{
				// The sky fill stops at y 110, where ground frame 4 is drawn.
				graphics.setColor(0x42beff);
				graphics.fillRect(0, 0, 128, 110);
				Game.drawBackdrop(graphics, 0, true);
				Game.sprites[44].drawFrame(graphics, 0, 64, 0, 0, 0, 0);
				Game.sprites[43].drawFrame(graphics, 4, 64, 110, 0, 0, 0);
				Game.sprites[64].drawFrame(graphics, 4, 128, 18, 0, 0, 0);
				Game.sprites[0x2f].drawAnimated(graphics, 2, 64, 84, 0, 0, 0);
				Game.sprites[0x2f].advanceFrame(2);
				Game.sprites[0x34].drawFrame(graphics, 1, 64, 51, 0, 0, 0);
				Game.sprites[64].drawAnimated(graphics, 1, 64, 51, 0, 0, 0);
				Game.sprites[64].advanceFrame(1);
				// Flash channels are stepped for every target even when no flash is drawn.
				for(int target = 0; target < Game.sceneVars[2]; target++)
				{
					Game.sprites[0x3f].drawAnimated(graphics, 3 + target, Game.sceneVars[259 + target + 0], Game.sceneVars[259 + target + 3], 0, 0, 0);
					Game.sprites[0x3f].advanceFrame(3 + target);
					if(Game.sceneVars[259 + target + 0x12] == 1)
					{
						Game.sprites[0x3f].drawAnimated(graphics, 6 + target, Game.sceneVars[259 + target + 0], Game.sceneVars[259 + target + 3], 0, 0, 0);
					}
					Game.sprites[0x3f].advanceFrame(6 + target);
				}

				// The cannon is a still frame while playing and channel 0's animation once the
				// outcome is set.
				if(Game.sceneVars[0] == 0)
					Game.sprites[0x3f].drawFrame(graphics, 8, 4, 117, 0, 0, 0);
				else
				{
					Game.sprites[0x3f].drawAnimated(graphics, 0, 4, 117, 0, 0, 0);
					Game.sprites[0x3f].advanceFrame(0);
				}
				// Active shots pick frame 14 or 15 at random on every draw.
				for(int shot = 0; shot < 35; shot++)
					if(Game.sceneVars[224 + shot] == 0)
						Game.sprites[0x3f].drawFrame(graphics, 14 + ((Game.random.nextInt() & 0x7fffffff) % 2 + 0), Game.sceneVars[14 + shot], Game.sceneVars[49 + shot], 0, 0, 0);

			}
			Game.drawHud(graphics);
		}
		if(phase == 8)
		{
			// Only outcome 1 wins; outcome 2, and a round that ends with slot 0 still at 0, both
			// lose.
			if(Game.sceneVars[0] == 1)
				Game.winFlag = true;
			else
				Game.loseFlag = true;
		}
		if(phase == 3)
		{
			Game.sceneVars = null;
		}
	}

	/**
	 * The player starts at x 83 and jumps left on a press, landing at y 97 against an edge that
	 * slides back and forth; three objects drift right and can catch the player. Slots: 0/1 player
	 * x/y, 2/3 velocity times 1024, 4 player state, 9 edge phase, 10 edge range, 11 edge speed, 12
	 * shake, 14 catching object plus one, 16 object speed, 17/18 position of the channel 1 figure,
	 * 19 outcome, 20 to 22 object x, 23 to 25 object y.
	 */
	public static final void runShooterScene(int phase)
	{
		if(phase == 0)
		{
			Game.sceneVars = new int[26];
			// Five bytes per level in row 0x15: variant, edge speed, edge range, object speed and
			// object spacing.
			Game.sceneVars[13] = 255 & Game.levelData[0x15][0 + 5 * Game.levelIndex];
			Game.sceneVars[11] = 255 & Game.levelData[0x15][1 + 5 * Game.levelIndex];
			Game.sceneVars[10] = 255 & Game.levelData[0x15][2 + 5 * Game.levelIndex];
			Game.sceneVars[16] = 255 & Game.levelData[0x15][3 + 5 * Game.levelIndex];
			Game.sceneVars[15] = 255 & Game.levelData[0x15][4 + 5 * Game.levelIndex];
			// Variant 0 starts the player at y 26 and variant 1 at y 9; any other value leaves x
			// and y at 0. The start y is copied to slot 18, the y of the channel 1 figure.
			switch(Game.sceneVars[13])
			{
			case 0:
				Game.sceneVars[13] = 0;
				Game.sceneVars[0] = 83;
				Game.sceneVars[1] = 26;
				Game.sceneVars[0x12] = 26;
				break;

			case 1:
				Game.sceneVars[13] = 1;
				Game.sceneVars[0] = 83;
				Game.sceneVars[1] = 9;
				Game.sceneVars[0x12] = 9;
				break;
			}
			Game.sceneVars[0x11] = 128;
			Game.sceneVars[4] = 0;
			Game.sprites[66].setAnimation(0, 0, true);
			Game.sprites[66].setAnimation(1, 7, true);
			// The edge phase starts at 92 plus a value from -range up to range minus 1. The
			// modulus divides by twice the range, which must be positive.
			Game.sceneVars[9] = 92 + ((Game.random.nextInt() & 0x7fffffff) % (Game.sceneVars[10] - -Game.sceneVars[10]) + -Game.sceneVars[10]);
			for(int j = 0; j < 3; j++)
			{
				// The three objects line up left of the screen, one spacing apart (-10, -10-s,
				// -10-2s), all 50 below the player's start.
				Game.sceneVars[0x14 + j + 0] = -10 - j * Game.sceneVars[15];
				Game.sceneVars[0x14 + j + 3] = Game.sceneVars[1] + 50;
				Game.sprites[66].setAnimation(2 + j, 5, true);
			}

			Game.sceneVars[14] = 0;
			Game.sprites[44].resetAnimation(0);
			Game.screenState = 0;
		}
		if(phase == 1)
		{
			// The phase moves by slot 11 on every update except in state 6, and drops back by the
			// range once it is more than half the range past 92. With range 20 and speed 3, 92
			// becomes 95, 98, 101, then 104, which drops to 84.
			if(Game.screenState != 6)
			{
				Game.sceneVars[9] += Game.sceneVars[11];
				if(Game.sceneVars[9] - 92 > Game.sceneVars[10] >> 1)
					Game.sceneVars[9] -= Game.sceneVars[10];
			}
			if(Game.screenState == 3 || Game.screenState == 7 || Game.screenState == 8)
			{
				int j = 0;
				do
				{
					if(j >= 3)
						break;
					// Player box x+3 to x+9 and y to y+18 is tested against object box x-5 to x+5
					// and y to y+7, with strict bounds. The first object hit stores its index plus
					// one, marks the outcome lost in slot 19 and puts the player in state 5.
					if(Game.sceneVars[14] == 0 && 3 + Game.sceneVars[0] < Game.sceneVars[0x14 + j + 0] + 5 && 9 + Game.sceneVars[0] > Game.sceneVars[0x14 + j + 0] - 5 && 0 + Game.sceneVars[1] < Game.sceneVars[0x14 + j + 3] + 7 && 18 + Game.sceneVars[1] > Game.sceneVars[0x14 + j + 3] + 0)
					{
						Game.sceneVars[14] = 1 + j;
						Game.sceneVars[19] = -1;
						Game.sceneVars[4] = 5;
						Game.sprites[66].setAnimation(2 + j, 6, true);
						break;
					}
					j++;
				} while(true);
				// Player states: 0 waiting, 1 in the air, 2 landing animation, 3 finished, 4
				// landed on or past the edge and shaking, 5 carried by an object.
				switch(Game.sceneVars[4])
				{
				case 1:
					if(Game.sceneVars[14] == 0)
					{
						// Velocities are scaled by 1024. From -4000 and -3500, the first update
						// adds gravity 2500 and moves x by -4 and y by -1, since arithmetic shifts
						// round down. After that y moves +1, +3, +6 as vy grows by 2500 each
						// update.
						Game.sceneVars[3] += 2500;
						Game.sceneVars[0] += Game.sceneVars[2] >> 10;
						Game.sceneVars[1] += Game.sceneVars[3] >> 10;
					}
					if(Game.sceneVars[1] > 97)
					{
						Game.sceneVars[1] = 97;
						int landingEdge;
						// Landing is judged against the mirrored edge. Landing at or beyond the
						// edge minus 10 gives state 4, a 10-update shake and a loss. Landing
						// further left gives state 2 and, in state 3, the winning outcome 1.
						if((landingEdge = Game.sceneVars[9] <= 92 ? Game.sceneVars[9] : 92 - (Game.sceneVars[9] - 92)) - 10 <= Game.sceneVars[0])
						{
							Game.sceneVars[4] = 4;
							Game.sprites[66].setAnimation(0, 4, false);
							Game.sceneVars[12] = 5;
							Game.sceneVars[6] = 10;
							Game.sceneVars[19] = -1;
							// endRound is called only in state 3, as in the other branches of this
							// switch.
							if(Game.screenState == 3)
								Game.endRound();
						} else
						{
							Game.sceneVars[4] = 2;
							Game.sprites[53].setAnimation(0, 3, false);
							if(Game.screenState == 3)
								Game.sceneVars[19] = 1;
						}
					}
					break;

				case 2:
					// When the landing animation on sprite 53 channel 0 is done, the player moves
					// to x 5, enters state 3 and, in state 3 of the screen, the round ends.
					if(Game.sprites[53].isAnimationDone(0))
					{
						Game.sprites[66].setAnimation(0, 3, false);
						Game.sceneVars[0] = 5;
						Game.sceneVars[4] = 3;
						if(Game.screenState == 3)
							Game.endRound();
					}
					break;

				case 0:
					// Any key outside the 0x3c00 bits jumps, and outside screen state 3 the jump
					// starts at once.
					if((Game.pressedKeys & 0xffffc3ff) != 0 || Game.screenState != 3 && Game.sceneVars[4] == 0)
					{
						Game.sceneVars[2] = -4000;
						Game.sceneVars[3] = -3500;
						Game.sprites[66].setAnimation(0, 1, false);
						Game.sceneVars[4] = 1;
					}
					// The channel 1 figure follows Game.frameTime: x 128 at 5000 and 113 at 0.
					Game.sceneVars[0x11] = 128 - (15 * (5000 - Game.frameTime) / 5000) * 1;
					break;

				case 4:
					// The shake counter runs from 9 down to 0 and only even counts give an offset,
					// so slot 12 goes 0, 4, 0, 3, 0, 2, 0, 1, 0, 0. The draw step adds it to every
					// layer.
					if(Game.sceneVars[6] > 0)
					{
						Game.sceneVars[6]--;
						if(Game.sceneVars[6] % 2 == 0)
							Game.sceneVars[12] = Game.sceneVars[6] / 2;
						else
							Game.sceneVars[12] = 0;
					}
					break;

				case 5:
					// While carried, the player moves with the objects at the object speed.
					Game.sceneVars[0] += Game.sceneVars[0x10];
					break;

				default:
					break;
				}
				// Objects drift right on every update of these states, whatever the player's
				// state.
				for(j = 0; j < 3; j++)
					Game.sceneVars[0x14 + j + 0] += Game.sceneVars[0x10];

				// After a loss, the channel 1 figure switches to animation 8 and moves right one
				// pixel per update.
				if(Game.sceneVars[19] == -1)
				{
					if(Game.sprites[66].getAnimation(1) != 8)
						Game.sprites[66].setAnimation(1, 8, true);
					Game.sceneVars[0x11]++;
				}
			}
			Game.updateFrame();
		}
		if(phase == 2)
		{
			if(Game.screenState != 6 || Game.forceRedraw)
			{
				graphics.setColor(0x42beff);
				graphics.fillRect(0, 0, 128, 128);
				// Every y in this block adds slot 12, so the shake moves the whole scene.
				Game.drawBackdrop(graphics, 55 + Game.sceneVars[12], true);
				Game.sprites[44].drawFrame(graphics, 0, 64, 55 + Game.sceneVars[12], 0, 0, 0);
				Game.sprites[44].drawFrame(graphics, 2, -50, 45 + Game.sceneVars[12], 0, 0, 0);
				Game.sprites[43].drawFrame(graphics, Game.sceneVars[13], 64, 128 + Game.sceneVars[12], 0, 0, 0);
				Game.sprites[65].drawFrame(graphics, Game.sceneVars[13], 60, 128 + Game.sceneVars[12], 0, 0, 0);
				// A player in state 4 is drawn before the ground pieces, so they paint over it.
				if(Game.sceneVars[4] == 4)
				{
					Game.sprites[66].drawAnimated(graphics, 0, Game.sceneVars[0], Game.sceneVars[1] + Game.sceneVars[12], 0, 0, 0);
					Game.sprites[66].advanceFrame(0);
				}
				// Edge tiles go left from the mirrored edge in 16-pixel steps, starting 16 left of
				// it, until x is 0 or below.
				int edgeX = Game.sceneVars[9] <= 92 ? Game.sceneVars[9] : 92 - (Game.sceneVars[9] - 92);
				do
				{
					edgeX -= 16;
					Game.sprites[67].drawFrame(graphics, 2, edgeX, 110 + Game.sceneVars[12], 0, 0, 0);
				} while(edgeX > 0);
				// Ground pieces step left by the range from the phase down to -30, and phases past
				// 92 use frame 1 at the mirrored x. The range must be positive for this loop to
				// end.
				for(int i = Game.sceneVars[9]; i > -30; i -= Game.sceneVars[10])
					if(i <= 92)
					{
						Game.sprites[67].drawFrame(graphics, 0, i, 128 + Game.sceneVars[12], 0, 0, 0);
					} else
					{
						Game.sprites[67].drawFrame(graphics, 1, 92 - (i - 92), 128 + Game.sceneVars[12], 0, 0, 0);
					}

				if(Game.sceneVars[4] != 4)
				{
					// The player is hidden while carried, and in state 3 unless the round was won;
					// state 2 shows sprite 53's landing animation instead.
					if(Game.sceneVars[4] == 2)
					{
						Game.sprites[53].drawAnimated(graphics, 0, Game.sceneVars[0], Game.sceneVars[1] + Game.sceneVars[12], 0, 0, 0);
						Game.sprites[53].advanceFrame(0);
					}
					else
					if(Game.sceneVars[4] != 5 && (Game.sceneVars[4] != 3 || Game.sceneVars[19] == 1))
					{
						Game.sprites[66].drawAnimated(graphics, 0, Game.sceneVars[0], Game.sceneVars[1] + Game.sceneVars[12], 0, 0, 0);
						Game.sprites[66].advanceFrame(0);
					}
					// While carried, sprite 46 frame 2 is drawn 7 left of the carrying object at
					// slot 23. Slot 23 is object 0's y, which every object shares because all
					// three start at the same y and never move vertically.
					if(Game.sceneVars[14] >= 1)
						Game.sprites[46].drawFrame(graphics, 2, Game.sceneVars[0x14 + Game.sceneVars[14] - 1 + 0] - 7, Game.sceneVars[23] + Game.sceneVars[12], 0, 0, 0);
				}
				Game.sprites[66].drawAnimated(graphics, 1, Game.sceneVars[0x11], Game.sceneVars[18] + Game.sceneVars[12], 0, 0, 0);
				Game.sprites[66].advanceFrame(1);
				for(int i = 0; i < 3; i++)
				{
					Game.sprites[66].drawAnimated(graphics, 2 + i, Game.sceneVars[0x14 + i + 0], Game.sceneVars[0x14 + i + 3], 0, 0, 0);
					Game.sprites[66].advanceFrame(2 + i);
				}

			}
			Game.drawHud(graphics);
		}
		if(phase == 8)
		{
			// Only a landing short of the edge in screen state 3 sets slot 19 to 1.
			if(Game.sceneVars[19] == 1)
				Game.winFlag = true;
			else
				Game.loseFlag = true;
		}
		if(phase == 3)
		{
			Game.sceneVars = null;
		}
	}

	/*
	 * State layout: background tiles at 18 (5), pattern x at 28 and y at 53 (25 each),
	 * then 20 object slots with kind at 78 (-1 = free), x 98, speed 118, direction 138,
	 * y 158, fall speed 178, hit box start 198 and hit box end 218.
	 */
	public static final void runDodgeScene(int phase)
	{
		if(phase == 0)
		{
			// Other slots: 1 player state (0 playing, 1 reached the bar, 2 hit, 3 hit animation),
			// 2/3 player x/y, 5 player speed, 6 kind 2 speed, 7 kind 2 fall reduction, 8 push
			// countdown for slot 0, 9 stage, 10 spawn period, 11 length, 12 fall speed, 13 update
			// counter, 14 stripe pass (0 none), 15 stripe x, 16 stripe speed, 17 last stripe
			// direction.
			Game.sceneVars = new int[238];
			Game.sceneVars[4] = 255 & Game.levelData[0x16][0 + 10 * Game.levelIndex];
			Game.sceneVars[0x10] = 255 & Game.levelData[0x16][1 + 10 * Game.levelIndex];
			Game.sceneVars[6] = 255 & Game.levelData[0x16][2 + 10 * Game.levelIndex];
			Game.sceneVars[7] = 255 & Game.levelData[0x16][3 + 10 * Game.levelIndex];
			// Length in updates is 100 times the level byte. With byte 30, objects spawn until
			// 3000, the bar appears at 3750 (length plus a quarter) and the stage steps at 1000
			// and 2000.
			Game.sceneVars[11] = 100 * (255 & Game.levelData[0x16][5 + 10 * Game.levelIndex]);
			Game.sceneVars[12] = 255 & Game.levelData[0x16][7 + 10 * Game.levelIndex];
			Game.sceneVars[10] = 255 & Game.levelData[0x16][6 + 10 * Game.levelIndex];
			for(int i = 0; i < 25; i++)
			{
				// Five patterns of five entries come from byte pairs starting at 95. The x byte
				// minus 11 reads as tens over units of 95: 34 gives 23, so 95*2/3 = 63. A multiple
				// of 10 gives 0 and a negative gives -1, an empty entry. The y byte is tens over
				// units of -128: 12 gives -64.
				Game.sceneVars[28 + i] = -11 + (255 & Game.levelData[0x16][95 + 2 * i]);
				if(Game.sceneVars[28 + i] < 0)
					Game.sceneVars[28 + i] = -1;
				else
				if(Game.sceneVars[28 + i] % 10 == 0)
					Game.sceneVars[28 + i] = 0;
				else
					Game.sceneVars[28 + i] = 95 * (Game.sceneVars[28 + i] / 10) / (Game.sceneVars[28 + i] % 10);
				Game.sceneVars[53 + i] = 255 & Game.levelData[0x16][96 + 2 * i];
				if(Game.sceneVars[53 + i] % 10 == 0)
					Game.sceneVars[53 + i] = 0;
				else
					Game.sceneVars[53 + i] = -128 * (Game.sceneVars[53 + i] / 10) / (Game.sceneVars[53 + i] % 10);
			}

			Game.sceneVars[1] = 0;
			Game.sceneVars[5] = Game.sceneVars[4];
			Game.sceneVars[2] = 64;
			Game.sceneVars[3] = 95;
			Game.sprites[68].setAnimation(0, 5, true);
			Game.sceneVars[14] = 0;
			for(int i = 0; i < 20; i++)
				Game.sceneVars[78 + i] = -1;

			Game.sceneVars[13] = 1;
			Game.sceneVars[9] = 0;
			Game.sceneVars[8] = 0;
			Game.hideBackdrop = true;
			Game.screenState = 0;
		}
		if(phase == 1)
		{
			if(Game.screenState == 3 || Game.screenState == 7 || Game.screenState == 8 || Game.screenState == 5)
			{
				// In state 3, a player who reached the bar climbs 15 per update and the round ends
				// once y+34 is above the top. Until the end point, keys steer by slot 5.
				if(Game.screenState == 3)
				{
					if(Game.sceneVars[1] == 1)
					{
						Game.sceneVars[3] -= 15;
						if(Game.sceneVars[3] + 34 < 0)
							Game.endRound();
					} else
					if(Game.sceneVars[13] < Game.sceneVars[11] + Game.sceneVars[11] / 4)
					{
						// Left keys win when both groups are held; with no key the stand animation
						// 5 returns.
						if((Game.heldKeys & 0x8010) != 0)
						{
							Game.sceneVars[2] -= Game.sceneVars[5];
							if(Game.sprites[68].getAnimation(0) != 6)
								Game.sprites[68].setAnimation(0, 6, true);
						} else
						if((Game.heldKeys & 0x10040) != 0)
						{
							Game.sceneVars[2] += Game.sceneVars[5];
							if(Game.sprites[68].getAnimation(0) != 7)
								Game.sprites[68].setAnimation(0, 7, true);
						} else
						if(Game.sprites[68].getAnimation(0) != 5)
							Game.sprites[68].setAnimation(0, 5, true);
					}
				} else
				if(Game.sceneVars[1] == 2 && Game.sprites[68].isAnimationDone(0))
				{
					// Outside state 3 the hit sequence still advances: after hit animation 10
					// ends, sprite 53 takes over in player state 3.
					Game.sceneVars[1] = 3;
					Game.sprites[53].setAnimation(0, 2, false);
				}
				// An idle stripe picks a direction, and a leftward pass is always followed by a
				// rightward one. Leftward starts at x 85 with tiles 4 to 7, rightward at 0 with
				// tiles 0 to 7. Each pass moves by slot 16 and pushes the player by the same
				// amount before the end point, until the stripe reaches 0 or 85.
				if(Game.sceneVars[14] == 0)
				{
					if(Game.sceneVars[17] < 0)
						Game.sceneVars[17] = 1;
					else
						Game.sceneVars[17] = Game.random.nextInt() % 2 != 0 ? -1 : 1;
					if(Game.sceneVars[17] < 0)
					{
						Game.sceneVars[14] = 1;
						Game.sceneVars[0xf] = 85;
						for(int j = 0; j < 5; j++)
							Game.sceneVars[18 + j] = 4 + ((Game.random.nextInt() & 0x7fffffff) % 4 + 0);

					} else
					{
						Game.sceneVars[14] = 2;
						Game.sceneVars[0xf] = 0;
						for(int j = 0; j < 5; j++)
							Game.sceneVars[18 + j] = 0 + ((Game.random.nextInt() & 0x7fffffff) % 8 + 0);

					}
				} else
				{
					Game.sceneVars[0xf] += Game.sceneVars[0x10] * Game.sceneVars[17];
					if(Game.sceneVars[13] < Game.sceneVars[11] + Game.sceneVars[11] / 4)
						Game.sceneVars[2] += Game.sceneVars[0x10] * Game.sceneVars[17];
					if(Game.sceneVars[0xf] <= 0 || Game.sceneVars[0xf] >= 85)
						Game.sceneVars[14] = 0;
				}
				// Player x is held in 0 to 95 after both the keys and the stripe push.
				if(Game.sceneVars[2] < 0)
					Game.sceneVars[2] = 0;
				else
				if(Game.sceneVars[2] > 95)
					Game.sceneVars[2] = 95;
				// Slot 0 is kept for a kind 3 object: whenever it is free before the end point,
				// one appears at a random x from 0 to 94, at y 10 with fall speed 0. Its sideways
				// step is the player's speed.
				if(Game.sceneVars[13] < Game.sceneVars[11] + Game.sceneVars[11] / 4 && Game.sceneVars[0x4e] == -1)
				{
					Game.sceneVars[0x4e] = 3;
					Game.sceneVars[0x62] = (Game.random.nextInt() & 0x7fffffff) % 95 + 0;
					Game.sceneVars[0x76] = Game.sceneVars[5];
					Game.sceneVars[0x8a] = Game.random.nextInt() % 2 != 0 ? -1 : 1;
					Game.sceneVars[0x9e] = 10;
					Game.sceneVars[0xb2] = 0;
					// Hit boxes pack two offsets into one int, with value / 1000 as x and value %
					// 1000 as y; Java truncation keeps the sign. So -33 gives (0, -33), 12024
					// gives (12, 24) and later -63005 gives (-63, -5).
					Game.sceneVars[0xc6] = -33;
					Game.sceneVars[0xda] = 12024;
					Game.sprites[68].setAnimation(6, 8, true);
				}
				// Spawns come every slot-10 updates before the length, while the player is in
				// state 0. Odd multiples of the period place a pattern; even ones give a kind 2
				// object on a roughly even chance.
				if(Game.sceneVars[13] < Game.sceneVars[11] && Game.sceneVars[13] % Game.sceneVars[10] == 0 && Game.sceneVars[1] == 0)
				{
					if(Game.sceneVars[13] / Game.sceneVars[10] % 2 == 1)
					{
						// pick a pattern whose level digits allow the current stage
						boolean found;
						int pattern;
						do
						{
							found = false;
							pattern = (Game.random.nextInt() & 0x7fffffff) % 5 + 0;
							int divisor = 1;
							for(int digit = 0; digit < 3; digit++)
							{
								// A pattern fits when any of the three decimal digits of its byte
								// at 90 + pattern equals stage + 1, so a byte of 123 fits all
								// three stages.
								if((Game.levelData[0x16][90 + pattern] & 0xff) / divisor % 10 == Game.sceneVars[9] + 1)
								{
									found = true;
									break;
								}
								divisor *= 10;
							}
						} while(!found);
						// Pattern entries become kind 0 objects in free slots, scanning upward
						// without restarting, at the pattern's x and at y -33 plus its y offset,
						// with the stage fall speed and an 8 by 8 box.
						int slot = 0;
						for(int entry = 0; entry < 5; entry++)
						{
							while(slot < 20)
							{
								if(Game.sceneVars[78 + slot] != -1 || Game.sceneVars[28 + pattern * 5 + entry] < 0)
								{
									slot++;
									continue;
								}
								Game.sceneVars[78 + slot] = 0;
								Game.sceneVars[98 + slot] = Game.sceneVars[28 + pattern * 5 + entry];
								Game.sceneVars[118 + slot] = 0;
								Game.sceneVars[138 + slot] = 0;
								Game.sceneVars[158 + slot] = -33 + Game.sceneVars[53 + pattern * 5 + entry];
								Game.sceneVars[178 + slot] = Game.sceneVars[12];
								Game.sceneVars[198 + slot] = 0;
								Game.sceneVars[218 + slot] = 8008;
								Game.sprites[68].setAnimation(6 + slot, 3 + Game.sceneVars[78 + slot] - 0, true);
								break;
							}
						}
					} else
					if(Game.random.nextInt() % 2 == 0)
					{
						// A kind 2 object takes the first free slot. Its random x is pushed 36
						// further when within 36 of the slot 0 object, then wrapped modulo 95:
						// slot 0 at 50 and a draw of 70 give 106, which wraps to 11.
						for(int i = 0; i < 20; i++)
						{
							if(Game.sceneVars[78 + i] != -1)
								continue;
							Game.sceneVars[78 + i] = 2;
							Game.sceneVars[98 + i] = (Game.random.nextInt() & 0x7fffffff) % 95 + 0;
							if(Math.abs(Game.sceneVars[98 + i] - Game.sceneVars[0x62]) < 36)
								Game.sceneVars[98 + i] += 36;
							Game.sceneVars[98 + i] = 0 + Game.sceneVars[98 + i] % 95;
							Game.sceneVars[118 + i] = Game.sceneVars[6];
							Game.sceneVars[138 + i] = Game.random.nextInt() % 2 != 0 ? -1 : 1;
							Game.sceneVars[158 + i] = -33;
							Game.sceneVars[178 + i] = Game.sceneVars[12];
							// Its fall speed is the stage speed less slot 7, and its box runs from
							// (2, 0) to (16, 16).
							Game.sceneVars[178 + i] -= Game.sceneVars[7];
							Game.sceneVars[198 + i] = 2000;
							Game.sceneVars[218 + i] = 16016;
							Game.sprites[68].setAnimation(6 + i, 4, true);
							break;
						}

					}
				}
				// At the end point the kind 4 bar takes the first free slot, or slot 19 when all
				// are busy, replacing what was there; its box (-63, -5) to (128, 4) spans the
				// screen. Slot 8 becomes 5 (steps left) when the slot 0 object is left of the
				// player or at 95 or more, and -5 (steps right) when it is right of the player or
				// at 0 or less; the second test wins.
				if(Game.sceneVars[13] == Game.sceneVars[11] + Game.sceneVars[11] / 4)
				{
					int slot = 0;
					do
					{
						if(slot >= 20)
							break;
						if(Game.sceneVars[78 + slot] == -1 || slot == 19)
						{
							Game.sceneVars[78 + slot] = 4;
							Game.sceneVars[98 + slot] = 0;
							Game.sceneVars[118 + slot] = 0;
							Game.sceneVars[138 + slot] = 0;
							Game.sceneVars[158 + slot] = -33;
							Game.sceneVars[178 + slot] = Game.sceneVars[12];
							Game.sceneVars[198 + slot] = -63005;
							Game.sceneVars[218 + slot] = 128004;
							Game.sprites[68].setAnimation(6 + slot, 11, true);
							break;
						}
						slot++;
					} while(true);
					if(Game.sceneVars[0x62] < Game.sceneVars[2] || Game.sceneVars[0x62] >= 95)
						Game.sceneVars[8] = 5;
					if(Game.sceneVars[0x62] > Game.sceneVars[2] || Game.sceneVars[0x62] <= 0)
						Game.sceneVars[8] = -5;
				} else
				if(Game.sceneVars[13] % (Game.sceneVars[11] / 3) == 0)
				{
					// Every third of the length the stage rises, capped at 2. The fall speed is
					// reloaded from byte 7 + stage and applied to every slot except kind 3, with
					// kind 2 again reduced by slot 7. The length must be at least 3 for this
					// modulus.
					Game.sceneVars[9]++;
					if(Game.sceneVars[9] > 2)
						Game.sceneVars[9] = 2;
					Game.sceneVars[12] = Game.levelData[0x16][7 + Game.sceneVars[9] + 10 * Game.levelIndex] & 0xff;
					for(int i = 0; i < 20; i++)
					{
						if(Game.sceneVars[78 + i] != 3)
							Game.sceneVars[178 + i] = Game.sceneVars[12];
						if(Game.sceneVars[78 + i] == 2)
							Game.sceneVars[178 + i] -= Game.sceneVars[7];
					}

				}
				// The player switches to animation 9 one sixth of a quarter-length after the end
				// point, 125 updates later for length 3000.
				if(Game.sceneVars[13] == Game.sceneVars[11] + Game.sceneVars[11] / 4 + Game.sceneVars[11] / 4 / 6)
					Game.sprites[68].setAnimation(0, 9, true);
				// The counter stops once the player leaves state 0, which freezes spawns, stages
				// and the bar.
				if(Game.sceneVars[1] == 0)
					Game.sceneVars[13]++;
				// Kind 2 reverses whenever x reaches 0 or 95.
				for(int i = 0; i < 20; i++)
					if(Game.sceneVars[78 + i] > -1)
					{
						Game.sceneVars[158 + i] += Game.sceneVars[178 + i];
						if(Game.sceneVars[78 + i] == 2)
						{
							Game.sceneVars[98 + i] += Game.sceneVars[118 + i] * Game.sceneVars[138 + i];
							if(Game.sceneVars[98 + i] <= 0 || Game.sceneVars[98 + i] >= 95)
								Game.sceneVars[138 + i] *= -1;
						} else
						if(Game.sceneVars[78 + i] == 3)
						{
							// The kind 3 object picks or flips a direction every half period while
							// the player is in state 0; the period must be at least 2. It rests
							// during odd periods, when patterns spawn, and after the end point it
							// rests and falls at twice the stage speed. A pending push overrides
							// all of this for as many updates as slot 8 counts.
							if(Game.sceneVars[13] % (Game.sceneVars[10] / 2) == 0 && Game.sceneVars[1] == 0)
							{
								if(Game.sceneVars[138 + i] == 0)
									Game.sceneVars[138 + i] = Game.random.nextInt() % 2 != 0 ? -1 : 1;
								else
									Game.sceneVars[138 + i] *= -1;
							}
							if(Game.sceneVars[13] / Game.sceneVars[10] % 2 == 1)
								Game.sceneVars[138 + i] = 0;
							if(Game.sceneVars[13] >= Game.sceneVars[11] + Game.sceneVars[11] / 4)
							{
								Game.sceneVars[138 + i] = 0;
								Game.sceneVars[178 + i] = Game.sceneVars[12] * 2;
							}
							if(Game.sceneVars[8] > 0)
							{
								Game.sceneVars[8]--;
								Game.sceneVars[138 + i] = -1;
							} else
							if(Game.sceneVars[8] < 0)
							{
								Game.sceneVars[8]++;
								Game.sceneVars[138 + i] = 1;
							}
							Game.sceneVars[98 + i] += Game.sceneVars[118 + i] * Game.sceneVars[138 + i];
							if(Game.sceneVars[98 + i] < 0)
								Game.sceneVars[98 + i] = 0;
							else
							if(Game.sceneVars[98 + i] > 95)
								Game.sceneVars[98 + i] = 95;
						}
						// Touching the player box (x to x+12, y to y+23) matters only in player
						// state 0: the bar wins and stops falling, and any kind other than 3 loses
						// the round. Contact with kind 3 has no effect.
						if(Game.rectsIntersect(Game.sceneVars[98 + i] + Game.sceneVars[198 + i] / 1000, Game.sceneVars[158 + i] + Game.sceneVars[198 + i] % 1000, Game.sceneVars[98 + i] + Game.sceneVars[218 + i] / 1000, Game.sceneVars[158 + i] + Game.sceneVars[218 + i] % 1000, Game.sceneVars[2] + 0, Game.sceneVars[3] + 0, Game.sceneVars[2] + 12, Game.sceneVars[3] + 23))
						{
							if(Game.sceneVars[1] == 0)
								if(Game.sceneVars[78 + i] == 4)
								{
									Game.sceneVars[1] = 1;
									Game.sceneVars[178 + i] = 0;
								} else
								if(Game.sceneVars[78 + i] != 3)
								{
									Game.sceneVars[1] = 2;
									Game.endRound();
									Game.sprites[68].setAnimation(0, 10, false);
								}
						} else
						if(Game.sceneVars[158 + i] >= 128)
						{
							// An object that misses the player and reaches y 128 frees its slot;
							// only kinds 2 and 3 then check the other slots.
							Game.sceneVars[78 + i] = -1;
						} else
						if(Game.sceneVars[78 + i] == 2 || Game.sceneVars[78 + i] == 3)
						{
							// Free slots still hold their last box, so they can intersect here;
							// the kind tests inside leave them out.
							for(int j = 0; j < 20; j++)
								if(i != j && Game.rectsIntersect(Game.sceneVars[98 + i] + Game.sceneVars[198 + i] / 1000, Game.sceneVars[158 + i] + Game.sceneVars[198 + i] % 1000, Game.sceneVars[98 + i] + Game.sceneVars[218 + i] / 1000, Game.sceneVars[158 + i] + Game.sceneVars[218 + i] % 1000, Game.sceneVars[98 + j] + Game.sceneVars[198 + j] / 1000, Game.sceneVars[158 + j] + Game.sceneVars[198 + j] % 1000, Game.sceneVars[98 + j] + Game.sceneVars[218 + j] / 1000, Game.sceneVars[158 + j] + Game.sceneVars[218 + j] % 1000))
								{
									// A kind 2 object overlapping an active one is moved beside it
									// and reverses. It goes right of the other when past its
									// middle, using the box width (end minus start over 1000, 8
									// for kind 0), and 26 to its left otherwise. Hitting the kind
									// 3 object sets slot 8 to 5 times that object's direction,
									// which flips it for five updates.
									if(Game.sceneVars[78 + i] == 2 && Game.sceneVars[78 + j] > -1)
									{
										if(Game.sceneVars[98 + i] > Game.sceneVars[98 + j] + (Game.sceneVars[218 + j] - Game.sceneVars[198 + j]) / 1000 / 2)
											Game.sceneVars[98 + i] = Game.sceneVars[98 + j] + (Game.sceneVars[218 + j] - Game.sceneVars[198 + j]) / 1000;
										else
											Game.sceneVars[98 + i] = Game.sceneVars[98 + j] - 26;
										Game.sceneVars[138 + i] *= -1;
										if(Game.sceneVars[78 + j] == 3)
											Game.sceneVars[8] = 5 * Game.sceneVars[138 + j];
									} else
									if(Game.sceneVars[78 + i] == 3 && Game.sceneVars[78 + j] == 0)
									{
										// A kind 3 object touching a kind 0 piece is pushed with
										// the same left and right rule as at the end point.
										if(Game.sceneVars[98 + i] < Game.sceneVars[98 + j] || Game.sceneVars[98 + i] >= 95)
											Game.sceneVars[8] = 5;
										if(Game.sceneVars[98 + i] > Game.sceneVars[98 + j] || Game.sceneVars[98 + i] <= 0)
											Game.sceneVars[8] = -5;
									}
								}

						}
						// Clamped again because the pushes above can move x past 0 to 95.
						if(Game.sceneVars[98 + i] > 95)
							Game.sceneVars[98 + i] = 95;
						else
						if(Game.sceneVars[98 + i] < 0)
							Game.sceneVars[98 + i] = 0;
					}

			}
			Game.updateFrame();
		}
		if(phase == 2)
		{
			if(Game.screenState != 6 || Game.forceRedraw)
			{
				graphics.setColor(0x0479d3);
				graphics.fillRect(0, 0, 128, 128);
				// Stripe tiles show only during a pass: five of them 36 apart, scrolling down with
				// stage speed times counter. With that product at 100 they sit 28 lower and the
				// tile order turns by 100/36 % 5 = 2.
				for(int i = 0; i < 5; i++)
					if(Game.sceneVars[14] > 0)
						Game.sprites[68].drawFrame(graphics, Game.sceneVars[18 + (i + 5 - Game.sceneVars[12] * Game.sceneVars[13] / 36 % 5) % 5 + 0], Game.sceneVars[15], (i - 1) * 36 + Game.sceneVars[12] * Game.sceneVars[13] % 36, 0, 0, 0);

				// Slots are drawn from 19 down to 0 so slot 0 ends on top; every channel is
				// stepped, free or not.
				for(int i = 19; i >= 0; i--)
				{
					if(Game.sceneVars[78 + i] > -1)
						Game.sprites[68].drawAnimated(graphics, 6 + i, Game.sceneVars[98 + i], Game.sceneVars[158 + i], 0, 0, 0);
					Game.sprites[68].advanceFrame(6 + i);
				}

				// In player state 3, sprite 53 replaces the player.
				if(Game.sceneVars[1] == 3)
				{
					Game.sprites[53].drawAnimated(graphics, 0, Game.sceneVars[2], Game.sceneVars[3], 0, 0, 0);
					Game.sprites[53].advanceFrame(0);
				} else
				{
					Game.sprites[68].drawAnimated(graphics, 0, Game.sceneVars[2], Game.sceneVars[3], 0, 0, 0);
					Game.sprites[68].advanceFrame(0);
				}
				int k;
				// Progress bar: k is the part of 80 pixels still to go from y 20, drawn red over
				// orange, with the part already passed in green below. Length 3000 at counter 1875
				// gives 80 - 1875*80/3750 = 40, and k clamps at 0 after the end point.
				if((k = 80 - Game.sceneVars[13] * 80 / (Game.sceneVars[11] + Game.sceneVars[11] / 4)) < 0)
					k = 0;
				graphics.setColor(0xff0000);
				graphics.fillRect(115, 20, 4, k);
				graphics.setColor(0xfbaf5d);
				graphics.fillRect(116, 20, 2, k);
				graphics.setColor(32768);
				graphics.fillRect(115, 20 + k, 4, 80 - k);
				graphics.setColor(65280);
				graphics.fillRect(116, 20 + k, 2, 80 - k);
				// Frames 42 and 41 mark the bar's two ends and frame 43 the boundary between the
				// two parts.
				Game.sprites[68].drawFrame(graphics, 42, 116, 100, 0, 0, 0);
				Game.sprites[68].drawFrame(graphics, 41, 116, 20, 0, 0, 0);
				Game.sprites[68].drawFrame(graphics, 43, 116, 20 + k, 0, 0, 0);
				// The result shows from the end point on, unless the player was hit.
				if(Game.sceneVars[13] >= Game.sceneVars[11] + Game.sceneVars[11] / 4 && Game.sceneVars[1] != 2)
					Game.drawResult(graphics);
			}
			Game.drawHud(graphics);
		}
		if(phase == 8)
		{
			// Only touching the bar wins.
			if(Game.sceneVars[1] == 1)
				Game.winFlag = true;
			else
				Game.loseFlag = true;
		}
		if(phase == 3)
		{
			// Releasing this scene also drops Game's image arrays and string table, which the
			// other scenes here leave in place.
			Game.tileImages = null;
			Game.spriteImages = null;
			Game.maskImages = null;
			Game.stringTable = null;
			Game.sceneVars = null;
		}
	}

	/**
	 * The player at x 83 rises while a key is held and sinks when it is released. Groups of up to
	 * five objects sweep right across three lanes, and touching one or sinking past 143 loses.
	 * Slots: 0 stop, 1 player state, 2/3 x/y, 4 rising, 5 speed, 17 elapsed ms, 18 next release
	 * time, 20 scroll, 21 last lane, 22 lost, 23 groups released, 24 shake; per group i: active
	 * 25+i, kind 32+i, count 39+i, slope 46+i, x 53+i, lane 60+i.
	 */
	public static final void runRunnerScene(int phase)
	{
		if(phase == 0)
		{
			Game.sceneVars = new int[67];
			// Eleven bytes per level in row 0x17: base speed, acceleration, release interval and
			// jitter (both times 100), kind 0 chance out of 11, then speed and count range for
			// kind 0 and for kind 1.
			Game.sceneVars[6] = 255 & Game.levelData[0x17][0 + Game.levelIndex * 11];
			Game.sceneVars[7] = 255 & Game.levelData[0x17][1 + Game.levelIndex * 11];
			Game.sceneVars[8] = 100 * (255 & Game.levelData[0x17][2 + Game.levelIndex * 11]);
			Game.sceneVars[9] = 100 * (255 & Game.levelData[0x17][3 + Game.levelIndex * 11]);
			Game.sceneVars[10] = 255 & Game.levelData[0x17][4 + Game.levelIndex * 11];
			Game.sceneVars[11] = 255 & Game.levelData[0x17][5 + Game.levelIndex * 11];
			Game.sceneVars[12] = 255 & Game.levelData[0x17][6 + Game.levelIndex * 11];
			Game.sceneVars[13] = 255 & Game.levelData[0x17][7 + Game.levelIndex * 11];
			Game.sceneVars[14] = 255 & Game.levelData[0x17][8 + Game.levelIndex * 11];
			Game.sceneVars[15] = 255 & Game.levelData[0x17][9 + Game.levelIndex * 11];
			Game.sceneVars[16] = 255 & Game.levelData[0x17][10 + Game.levelIndex * 11];
			Game.sceneVars[2] = 83;
			Game.sceneVars[3] = 64;
			Game.sceneVars[5] = Game.sceneVars[6];
			for(int i = 0; i < 7; i++)
			{
				// A draw of 0 to 10 below slot 10 gives kind 0, so slot 10 = 4 makes kind 0 four
				// times in eleven. The count comes from the kind's range, both ends included. Each
				// group owns five channels from 2 + 5*i, so counts above 5 would reach the next
				// group's channels.
				Game.sceneVars[32 + i] = (Game.random.nextInt() & 0x7fffffff) % 11 + 0 < Game.sceneVars[10] ? 0 : 1;
				Game.sceneVars[39 + i] = Game.sceneVars[32 + i] != 0 ? (Game.random.nextInt() & 0x7fffffff) % (Game.sceneVars[16] + 1 - Game.sceneVars[15]) + Game.sceneVars[15] : (Game.random.nextInt() & 0x7fffffff) % (Game.sceneVars[13] + 1 - Game.sceneVars[12]) + Game.sceneVars[12];
				Game.sceneVars[46 + i] = (Game.random.nextInt() & 0x7fffffff) % 2 + 0;
				Game.sceneVars[53 + i] = -20;
				// The lane is 50, 100 or 150 and never repeats the previous group's lane, which
				// slot 21 carries across groups and recycles.
				do
					Game.sceneVars[60 + i] = 50 + 50 * ((Game.random.nextInt() & 0x7fffffff) % 3 + 0);
				while(Game.sceneVars[60 + i] == Game.sceneVars[21]);
				Game.sceneVars[21] = Game.sceneVars[60 + i];
			}

			Game.sceneVars[0] = 0;
			Game.sprites[69].setAnimation(0, 0, true);
			Game.sprites[69].setAnimation(1, 6, false);
			// Even members start one frame ahead, so neighbours in a group animate out of step.
			for(int i = 0; i < 7; i++)
			{
				for(int j = 0; j < Game.sceneVars[39 + i]; j++)
				{
					if(Game.sceneVars[32 + i] == 0)
					{
						Game.sprites[69].setAnimation(i * 5 + j + 2, 3, true);
						if(j % 2 == 0)
							Game.sprites[69].advanceFrame(i * 5 + j + 2);
					} else
					{
						Game.sprites[69].setAnimation(i * 5 + j + 2, 4, true);
						if(j % 2 == 0)
							Game.sprites[69].advanceFrame(i * 5 + j + 2);
					}
				}

			}
			Game.pendingTimer = -1;
			Game.sprites[44].resetAnimation(0);
			Game.screenState = 0;
		}
		// Reloads the difficulty and restarts the release count. Only groups that are off screen
		// (x at -20 or below, or 192 or more) are regenerated; groups in flight keep their layout.
		if(phase == 9)
		{
			Game.sceneVars[6] = 255 & Game.levelData[0x17][0 + Game.levelIndex * 11];
			Game.sceneVars[7] = 255 & Game.levelData[0x17][1 + Game.levelIndex * 11];
			Game.sceneVars[8] = 100 * (255 & Game.levelData[0x17][2 + Game.levelIndex * 11]);
			Game.sceneVars[9] = 100 * (255 & Game.levelData[0x17][3 + Game.levelIndex * 11]);
			Game.sceneVars[10] = 255 & Game.levelData[0x17][4 + Game.levelIndex * 11];
			Game.sceneVars[11] = 255 & Game.levelData[0x17][5 + Game.levelIndex * 11];
			Game.sceneVars[12] = 255 & Game.levelData[0x17][6 + Game.levelIndex * 11];
			Game.sceneVars[13] = 255 & Game.levelData[0x17][7 + Game.levelIndex * 11];
			Game.sceneVars[14] = 255 & Game.levelData[0x17][8 + Game.levelIndex * 11];
			Game.sceneVars[15] = 255 & Game.levelData[0x17][9 + Game.levelIndex * 11];
			Game.sceneVars[16] = 255 & Game.levelData[0x17][10 + Game.levelIndex * 11];
			Game.sceneVars[5] = Game.sceneVars[6];
			Game.sceneVars[23] = 0;
			for(int i = 0; i < 7; i++)
			{
				if(Game.sceneVars[53 + i] > -20 && Game.sceneVars[53 + i] < 192)
					continue;
				Game.sceneVars[32 + i] = (Game.random.nextInt() & 0x7fffffff) % 11 + 0 < Game.sceneVars[10] ? 0 : 1;
				Game.sceneVars[39 + i] = Game.sceneVars[32 + i] != 0 ? (Game.random.nextInt() & 0x7fffffff) % (Game.sceneVars[16] + 1 - Game.sceneVars[15]) + Game.sceneVars[15] : (Game.random.nextInt() & 0x7fffffff) % (Game.sceneVars[13] + 1 - Game.sceneVars[12]) + Game.sceneVars[12];
				Game.sceneVars[46 + i] = (Game.random.nextInt() & 0x7fffffff) % 2 + 0;
				Game.sceneVars[53 + i] = -20;
				do
					Game.sceneVars[60 + i] = 50 + 50 * ((Game.random.nextInt() & 0x7fffffff) % 3 + 0);
				while(Game.sceneVars[60 + i] == Game.sceneVars[21]);
				Game.sceneVars[21] = Game.sceneVars[60 + i];
			}

			Game.sceneVars[0] = 0;
			for(int i = 0; i < 7; i++)
			{
				for(int j = 0; j < Game.sceneVars[39 + i]; j++)
				{
					if(Game.sceneVars[32 + i] == 0)
					{
						Game.sprites[69].setAnimation(i * 5 + j + 2, 3, true);
						if(j % 2 == 0)
							Game.sprites[69].advanceFrame(i * 5 + j + 2);
					} else
					{
						Game.sprites[69].setAnimation(i * 5 + j + 2, 4, true);
						if(j % 2 == 0)
							Game.sprites[69].advanceFrame(i * 5 + j + 2);
					}
				}

			}
			Game.sprites[44].resetAnimation(0);
		}
		if(phase == 1)
		{
			// States other than 2 and 3 only scroll and carry active groups while not lost, and a
			// group passing x 192 just goes inactive without being recycled.
			if(Game.screenState != 2 && Game.screenState != 3)
			{
				if((Game.screenState == 7 || Game.screenState == 8 || Game.screenState == 5) && Game.sceneVars[22] == 0)
				{
					Game.sceneVars[20]++;
					for(int i = 0; i < 7; i++)
						if(Game.sceneVars[25 + i] == 1)
						{
							Game.sceneVars[53 + i] += Game.sceneVars[32 + i] != 0 ? Game.sceneVars[14] : Game.sceneVars[11];
							if(Game.sceneVars[53 + i] > 192)
								Game.sceneVars[25 + i] = 0;
						}

					if(Game.sprites[69].getAnimation(0) != 7)
						Game.sprites[69].setAnimation(0, 7, true);
				}
			} else
			{
				// Elapsed time comes from the real clock, and gaps of 500 ms or more add nothing,
				// so a long pause cannot push the release clock forward.
				if(System.currentTimeMillis() - Game.lastTickMillis < 500L)
					Game.sceneVars[17] += System.currentTimeMillis() - Game.lastTickMillis;
				if(Game.sceneVars[0] == 0)
				{
					Game.sceneVars[20]++;
					for(int i = 0; i < 7; i++)
						if(Game.sceneVars[25 + i] == 1)
						{
							// A group passing x 192 is recycled at once with a new kind, count,
							// slope and lane, back at x -20, and its channels are set up as in
							// phase 0.
							Game.sceneVars[53 + i] += Game.sceneVars[32 + i] != 0 ? Game.sceneVars[14] : Game.sceneVars[11];
							if(Game.sceneVars[53 + i] > 192)
							{
								Game.sceneVars[25 + i] = 0;
								Game.sceneVars[32 + i] = (Game.random.nextInt() & 0x7fffffff) % 11 + 0 < Game.sceneVars[10] ? 0 : 1;
								Game.sceneVars[39 + i] = Game.sceneVars[32 + i] != 0 ? (Game.random.nextInt() & 0x7fffffff) % (Game.sceneVars[16] + 1 - Game.sceneVars[15]) + Game.sceneVars[15] : (Game.random.nextInt() & 0x7fffffff) % (Game.sceneVars[13] + 1 - Game.sceneVars[12]) + Game.sceneVars[12];
								Game.sceneVars[46 + i] = (Game.random.nextInt() & 0x7fffffff) % 2 + 0;
								Game.sceneVars[53 + i] = -20;
								do
									Game.sceneVars[60 + i] = 50 + 50 * ((Game.random.nextInt() & 0x7fffffff) % 3 + 0);
								while(Game.sceneVars[60 + i] == Game.sceneVars[21]);
								Game.sceneVars[21] = Game.sceneVars[60 + i];
								for(int j = 0; j < Game.sceneVars[39 + i]; j++) {
									if(Game.sceneVars[32 + i] == 0) {
										Game.sprites[69].setAnimation(i * 5 + j + 2, 3, true);
										if(j % 2 == 0)
											Game.sprites[69].advanceFrame(i * 5 + j + 2);
									} else {
										Game.sprites[69].setAnimation(i * 5 + j + 2, 4, true);
										if(j % 2 == 0)
											Game.sprites[69].advanceFrame(i * 5 + j + 2);
									}
								}

							}
						}

					// In state 2, once group 0 passes x 73, Game.pendingTimer is set to 0 and the
					// player plays animation 1.
					if(Game.screenState == 2 && Game.sceneVars[53] > 73)
					{
						Game.pendingTimer = 0;
						Game.sprites[69].setAnimation(0, 1, true);
					}
					// Each time elapsed reaches slot 18, the next deadline moves by the interval
					// plus a jitter from -jitter to jitter, so interval 1500 and jitter 300 give
					// gaps of 1200 to 1800 ms. A group is released only while fewer than seven are
					// out and Game.frameTime exceeds 1500.
					if(Game.sceneVars[17] >= Game.sceneVars[18])
					{
						Game.sceneVars[18] = Game.sceneVars[18] + Game.sceneVars[8] + ((Game.random.nextInt() & 0x7fffffff) % (Game.sceneVars[9] + 1 - -Game.sceneVars[9]) + -Game.sceneVars[9]);
						if(Game.sceneVars[23] < 7 && Game.frameTime > 1500)
						{
							Game.sceneVars[25 + Game.sceneVars[23]] = 1;
							Game.sceneVars[23]++;
						}
					}
					// Speed grows by the acceleration on every update. Pressing any key outside
					// the 0x3c00 bits, or releasing all of them, resets it to base, so each rise
					// or fall starts slow.
					if(Game.sceneVars[1] == 0)
					{
						Game.sceneVars[5] += Game.sceneVars[7];
						if((Game.heldKeys & 0xffffc3ff) != 0)
						{
							if(Game.sceneVars[4] == 0)
							{
								Game.sceneVars[4] = 1;
								Game.sceneVars[5] = Game.sceneVars[6];
								Game.sprites[69].setAnimation(0, 1, true);
							}
						} else
						if(Game.sceneVars[4] == 1)
						{
							Game.sceneVars[4] = 0;
							Game.sceneVars[5] = Game.sceneVars[6];
							Game.sprites[69].setAnimation(0, 8, true);
						}
						// Rising past y 41 clamps the player and starts a bounce; sinking past 143
						// loses, stops the scene, ends the round and starts the shake.
						if(Game.sceneVars[4] == 1)
						{
							Game.sceneVars[3] -= Game.sceneVars[5];
							if(Game.sceneVars[3] < 41)
							{
								Game.sceneVars[3] = 41;
								Game.sceneVars[19] = 4;
								Game.sceneVars[1] = 1;
							}
						} else
						{
							Game.sceneVars[3] += Game.sceneVars[5];
							if(Game.sceneVars[3] > 143)
							{
								Game.scoreChanged = true;
								Game.sceneVars[22] = -1;
								Game.sceneVars[0] = 1;
								Game.endRound();
								// The shake counter alternates sign as it decays: 5, -4, 3, -2, 1,
								// 0.
								Game.sceneVars[24] = 5;
							}
						}
					} else
					if(Game.sceneVars[1] == 1)
					{
						// The bounce moves the player down 4, 3, 2 and 1 pixels on four updates,
						// then hands control back.
						Game.sceneVars[3] += Game.sceneVars[19];
						Game.sceneVars[19]--;
						if(Game.sceneVars[19] <= 0)
							Game.sceneVars[1] = 0;
					}
					if(Game.sceneVars[1] == 0 || Game.sceneVars[1] == 1)
					{
						// Each member sits 15 left of its group's x and 7 above or below per
						// index, by slope. Frame 6 (kind 0) or 9 (kind 1) gives its box, tested
						// against frame 0 placed at the player.
						for(int i = 0; i < 7; i++)
						{
							if(Game.sceneVars[25 + i] != 1)
								continue;
							for(int j = 0; j < Game.sceneVars[39 + i]; j++)
							{
								int x;
								int y;
								int frame;
								if(Game.sceneVars[32 + i] == 0)
								{
									x = Game.sceneVars[53 + i] - j * 15;
									y = Game.sceneVars[60 + i] + (Game.sceneVars[46 + i] == 0 ? j * 7 : -j * 7);
									frame = 6;
								} else
								{
									x = Game.sceneVars[53 + i] - j * 15;
									y = Game.sceneVars[60 + i] + (Game.sceneVars[46 + i] == 0 ? j * 7 : -j * 7);
									frame = 9;
								}
								if(!Game.rectsIntersect(Game.sprites[69].getFrameX(0) + Game.sceneVars[2], Game.sprites[69].getFrameY(0) + Game.sceneVars[3], Game.sprites[69].getFrameX(0) + Game.sprites[69].getFrameWidth(0) + Game.sceneVars[2], Game.sprites[69].getFrameY(0) + Game.sprites[69].getFrameHeight(0) + Game.sceneVars[3], Game.sprites[69].getFrameX(frame) + x, Game.sprites[69].getFrameY(frame) + y, Game.sprites[69].getFrameX(frame) + Game.sprites[69].getFrameWidth(frame) + x, Game.sprites[69].getFrameY(frame) + Game.sprites[69].getFrameHeight(frame) + y))
									continue;
								// A touch marks the loss and starts animation 2. The break leaves
								// only the current group, so later groups are still tested.
								Game.scoreChanged = true;
								Game.sprites[69].setAnimation(0, 2, false);
								Game.sceneVars[1] = 2;
								Game.sceneVars[22] = -1;
								break;
							}

						}

					}
				}
			}
			// Touch sequence: once animation 2 ends, animation 5 plays in state 3; once that ends,
			// state 4 stops the scene and, in screen state 3, ends the round.
			if(Game.sceneVars[1] == 2 && Game.sprites[69].isAnimationDone(0))
			{
				Game.sprites[69].setAnimation(0, 5, false);
				Game.sceneVars[1] = 3;
			}
			if(Game.sceneVars[1] == 3 && Game.sprites[69].isAnimationDone(0))
			{
				Game.sceneVars[1] = 4;
				Game.sceneVars[0] = 1;
				if(Game.screenState == 3)
					Game.endRound();
			}
			// screen shake alternating in sign while it decays
			if(Game.sceneVars[24] != 0)
				Game.sceneVars[24] = Game.sceneVars[24] > 0 ? Game.sceneVars[24] * -1 + 1 : Game.sceneVars[24] * -1 - 1;
			Game.updateFrame();
		}
		if(phase == 2)
		{
			if(Game.screenState != 6 || Game.forceRedraw)
			{
				graphics.setColor(0x57a2ee);
				graphics.fillRect(0, 0, 128, 128);
				// Two layers tile every 128 pixels, frame 4 moving one pixel and frame 5 two
				// pixels per scroll step.
				for(int k = 0; k < 2; k++)
					Game.sprites[44].drawFrame(graphics, 4, Game.sceneVars[20] * 1 % 128 + (k - 1) * 128 + 51, 64 + Game.sceneVars[24], 0, 0, 0);

				for(int k = 0; k < 2; k++)
					Game.sprites[44].drawFrame(graphics, 5, Game.sceneVars[20] * 2 % 128 + (k - 1) * 128 + 76, 64 + Game.sceneVars[24], 0, 0, 0);

				// The line from (0, 143) to the player is hidden from touch state 3 on.
				if(Game.sceneVars[1] != 3 && Game.sceneVars[1] != 4)
				{
					graphics.setColor(0xffffff);
					graphics.drawLine(0, 143, Game.sceneVars[2], Game.sceneVars[3] + Game.sceneVars[24]);
				}
				Game.sprites[69].drawAnimated(graphics, 0, Game.sceneVars[2], Game.sceneVars[3] + Game.sceneVars[24], 0, 0, 0);
				Game.sprites[69].advanceFrame(0);
				if(Game.sceneVars[1] == 3)
				{
					Game.sprites[69].drawAnimated(graphics, 1, Game.sceneVars[2], Game.sceneVars[3] + Game.sceneVars[24], 0, 0, 0);
					Game.sprites[69].advanceFrame(1);
				}
				for(int i = 0; i < 7; i++)
				{
					if(Game.sceneVars[25 + i] != 1)
						continue;
					for(int j = 0; j < Game.sceneVars[39 + i]; j++)
						if(Game.sceneVars[32 + i] == 0)
						{
							Game.sprites[69].drawAnimated(graphics, i * 5 + j + 2, Game.sceneVars[53 + i] - j * 15, Game.sceneVars[60 + i] + Game.sceneVars[24] + (Game.sceneVars[46 + i] == 0 ? j * 7 : -j * 7), 0, 0, 0);
							Game.sprites[69].advanceFrame(i * 5 + j + 2);
						} else
						{
							Game.sprites[69].drawAnimated(graphics, i * 5 + j + 2, Game.sceneVars[53 + i] - j * 15, Game.sceneVars[60 + i] + Game.sceneVars[24] + (Game.sceneVars[46 + i] == 0 ? j * 7 : -j * 7), 0, 0, 0);
							Game.sprites[69].advanceFrame(i * 5 + j + 2);
						}

				}

				if(Game.sceneVars[1] == 4)
					Game.sprites[46].drawFrame(graphics, 2, 128, Game.sceneVars[3] + Game.sceneVars[24], 0, 0, 0);

			}
			Game.drawHud(graphics);
		}
		if(phase == 8)
		{
			// A win needs slot 22 to have stayed 0, with no touch and no fall.
			if(Game.sceneVars[22] == 0)
				Game.winFlag = true;
			else
				Game.loseFlag = true;
		}
		if(phase == 3)
		{
			Game.sceneVars = null;
		}
	}

	/**
	 * A target slides along y 98 and the player drops an object from x 64; the drop is caught when
	 * the target is near enough to the middle. Slots: 1 start y, 2 state (0 aim, 1 drop, 2 missed,
	 * 3 caught), 4 object y, 5 motion, 6 direction, 7 target x times 10, 8 target speed, 9 mean
	 * switch time, 10 next switch, 11 shake, 12 variant, 13/14 catch window, 16/17 trail offsets,
	 * 18 fall speed, 19 gravity.
	 */
	public static final void runLandingScene(int phase)
	{
		if(phase == 0)
		{
			Game.sceneVars = new int[20];
			// Three bytes per level in row 0x18: variant, start y and target speed.
			Game.sceneVars[12] = 255 & Game.levelData[0x18][0 + 3 * Game.levelIndex];
			Game.sceneVars[1] = 255 & Game.levelData[0x18][1 + 3 * Game.levelIndex];
			Game.sceneVars[8] = 255 & Game.levelData[0x18][2 + 3 * Game.levelIndex];
			Game.sceneVars[9] = 2500;
			Game.sceneVars[4] = Game.sceneVars[1];
			Game.sceneVars[16] = 15;
			Game.sceneVars[17] = Game.sceneVars[16] + 15;
			Game.sceneVars[18] = 4;
			Game.sceneVars[19] = 1;
			Game.sprites[70].setAnimation(1, 6, false);
			Game.sprites[70].setAnimation(2, 7, true);
			// The variant sets the window for 640 minus slot 7, both bounds excluded: -90 to 100
			// for variant 0, -70 to 80 for 1, and -40 to 50 for any other value.
			if(Game.sceneVars[12] == 0)
			{
				Game.sceneVars[13] = -90;
				Game.sceneVars[14] = 100;
			} else
			if(Game.sceneVars[12] == 1)
			{
				Game.sceneVars[13] = -70;
				Game.sceneVars[14] = 80;
			} else
			{
				Game.sceneVars[13] = -40;
				Game.sceneVars[14] = 50;
			}
			Game.sprites[70].setAnimation(0, 3 + Game.sceneVars[12], false);
			Game.sceneVars[5] = 0;
			Game.sceneVars[2] = 0;
			Game.sceneVars[6] = 0;
			// The target starts at a whole x from 32 to 95, stored times 10.
			Game.sceneVars[15] = ((Game.random.nextInt() & 0x7fffffff) % 64 + 32) * 10;
			Game.sceneVars[7] = Game.sceneVars[15];
			Game.sceneVars[10] = 4600;
			Game.sprites[44].resetAnimation(0);
			Game.screenState = 0;
		}
		if(phase == 1)
		{
			if(Game.screenState == 3)
			{
				if(Game.sceneVars[2] == 0 || Game.sceneVars[2] == 1)
				{
					if(Game.sceneVars[5] == 0)
					{
						// While idle, once Game.frameTime is at or below slot 10, the target
						// starts in a random direction and the next switch is set 2100 to 2899
						// below the current frameTime.
						if(Game.sceneVars[10] >= Game.frameTime)
						{
							int j = (Game.random.nextInt() & 0x7fffffff) % 2 + 0;
							Game.sceneVars[5] = 1 + j;
							Game.sceneVars[6] = j != 0 ? 1 : -1;
							Game.sceneVars[10] = Game.frameTime - (Game.sceneVars[9] + ((Game.random.nextInt() & 0x7fffffff) % 800 - 400));
						}
					} else
					if(Game.sceneVars[10] >= Game.frameTime)
					{
						// A due switch stops the target and sets slot 10 to the current frameTime,
						// so the idle branch is due again as soon as it is next checked.
						Game.sceneVars[5] = 0;
						Game.sceneVars[6] = 0;
						Game.sceneVars[10] = Game.frameTime;
					}
					// Bounds are tested in whole pixels: past x 98 or below 30 the target reverses
					// and the next switch is rescheduled.
					Game.sceneVars[7] += Game.sceneVars[6] * Game.sceneVars[8];
					if(Game.sceneVars[6] > 0 && Game.sceneVars[7] / 10 > 98 || Game.sceneVars[6] < 0 && Game.sceneVars[7] / 10 < 30)
					{
						Game.sceneVars[6] *= -1;
						Game.sceneVars[5] += Game.sceneVars[6];
						Game.sceneVars[10] = Game.frameTime - (Game.sceneVars[9] + ((Game.random.nextInt() & 0x7fffffff) % 800 - 400));
					}
					// The first press (keys outside 0x3c00) starts the drop and clears all input,
					// so that press is not seen again.
					if((Game.pressedKeys & 0xffffc3ff) != 0 && Game.sceneVars[2] == 0)
					{
						Game.pointerX = 0;
						Game.pointerY = 0;
						Game.pressedKeys = 0;
						Game.heldKeys = 0;
						Game.sceneVars[2] = 1;
					}
				}
				if(Game.sceneVars[2] == 1)
				{
					// The drop gains slot 19 in speed per update and is judged just before passing
					// y 98. 640 - slot 7 is ten times the target's offset from x 64, so variant 0
					// needs slot 7 between 541 and 729, a target x of 54.1 to 72.9.
					if(Game.sceneVars[4] + Game.sceneVars[18] > 98)
					{
						if(640 - Game.sceneVars[7] < Game.sceneVars[14] && 640 - Game.sceneVars[7] > Game.sceneVars[13])
						{
							Game.sceneVars[2] = 3;
							Game.sceneVars[11] = 5;
						} else
						{
							Game.sceneVars[2] = 2;
						}
					} else
					{
						Game.sceneVars[4] += Game.sceneVars[18];
						Game.sceneVars[18] += Game.sceneVars[19];
					}
				}
				// A missed drop keeps falling, and the round ends once its top copy (30 above) is
				// below 128.
				if(Game.sceneVars[2] == 2)
				{
					if(Game.sceneVars[4] - Game.sceneVars[17] > 128)
						Game.endRound();
					Game.sceneVars[4] += Game.sceneVars[18];
					Game.sceneVars[18] += Game.sceneVars[19];
				}
				if(Game.sceneVars[2] == 3)
				{
					// A caught drop switches the target to animation 0 + variant in the update
					// that crosses y 113, and the round ends past 158.
					if(Game.sceneVars[4] >= 113 && Game.sceneVars[4] <= 113 + Game.sceneVars[18])
						Game.sprites[70].setAnimation(0, 0 + Game.sceneVars[12], true);
					if(Game.sceneVars[4] > 158)
						Game.endRound();
					Game.sceneVars[4] += Game.sceneVars[18];
					Game.sceneVars[18] += Game.sceneVars[19];
				}
			}
			// The same decaying shake as elsewhere: 5, -4, 3, -2, 1, 0.
			if(Game.sceneVars[11] != 0)
				Game.sceneVars[11] = Game.sceneVars[11] > 0 ? Game.sceneVars[11] * -1 + 1 : Game.sceneVars[11] * -1 - 1;
			Game.updateFrame();
		}
		if(phase == 2)
		{
			if(Game.screenState != 6 || Game.forceRedraw)
			{
				graphics.setColor(0x42beff);
				graphics.fillRect(0, 0, 128, 128);
				Game.drawBackdrop(graphics, 37, true);
				Game.sprites[44].drawFrame(graphics, 0, 64, 37, 0, 0, 0);
				Game.sprites[44].drawFrame(graphics, 1, 68, 30, 0, 0, 0);
				Game.sprites[43].drawFrame(graphics, 3, 64, 128, 0, 0, 0);
				// The target is drawn in whole pixels at y 98 plus the shake.
				Game.sprites[70].drawAnimated(graphics, 0, Game.sceneVars[7] / 10, 98 + Game.sceneVars[11], 0, 0, 0);
				Game.sprites[70].advanceFrame(0);
				// Aiming shows frame 3 at the start height. A drop in flight shows three copies of
				// channel 2 at y, y-15 and y-30, and the channel is stepped once for all three.
				if(Game.sceneVars[2] == 0)
				{
					Game.sprites[70].drawFrame(graphics, 3, 64, Game.sceneVars[1], 0, 0, 0);
				} else
				if(Game.sceneVars[2] == 1 || Game.sceneVars[2] == 2)
				{
					Game.sprites[70].drawAnimated(graphics, 2, 64, Game.sceneVars[4], 0, 0, 0);
					Game.sprites[70].advanceFrame(2);
					Game.sprites[70].drawAnimated(graphics, 2, 64, Game.sceneVars[4] - Game.sceneVars[16], 0, 0, 0);
					Game.sprites[70].drawAnimated(graphics, 2, 64, Game.sceneVars[4] - Game.sceneVars[17], 0, 0, 0);
					Game.sprites[70].drawAnimated(graphics, 1, 64, Game.sceneVars[1], 0, 0, 0);
					Game.sprites[70].advanceFrame(1);
				} else
				{
					Game.sprites[70].drawAnimated(graphics, 1, 64, Game.sceneVars[1], 0, 0, 0);
					Game.sprites[70].advanceFrame(1);
				}
				// The result shows only after a caught drop has fallen past 158.
				if(Game.sceneVars[2] == 3 && Game.sceneVars[4] > 158)
					Game.drawResult(graphics);
			}
			Game.drawHud(graphics);
		}
		if(phase == 8)
		{
			// Only a caught drop wins.
			if(Game.sceneVars[2] == 3)
				Game.winFlag = true;
			else
				Game.loseFlag = true;
		}
		if(phase == 3)
		{
			Game.sceneVars = null;
		}
	}

	/**
	 * A marker moves on a 0 to 74 meter. A press scores 2 at or below slot 4, 1 at or below slot 5
	 * and -1 above, and the score shifts three figures until it reaches plus or minus slot 10.
	 * Slots: 0 marker, 1 speed, 2 acceleration, 3 direction, 6 result, 7 line y, 8 shake, 9 score,
	 * 10 score needed.
	 */
	public static final void runSwingScene(int phase)
	{
		if(phase == 0)
		{
			Game.sceneVars = new int[12];
			Game.sceneVars[4] = 255 & Game.levelData[0x19][0 + 4 * Game.levelIndex];
			Game.sceneVars[5] = 255 & Game.levelData[0x19][1 + 4 * Game.levelIndex];
			Game.sceneVars[2] = 255 & Game.levelData[0x19][2 + 4 * Game.levelIndex];
			Game.sceneVars[10] = 255 & Game.levelData[0x19][3 + 4 * Game.levelIndex];
			Game.sceneVars[1] = 0;
			Game.sceneVars[3] = 1;
			// Thresholds come as percentages and are scaled to the 74-unit meter, so 50 becomes
			// 37.
			Game.sceneVars[4] = 74 * Game.sceneVars[4] / 100;
			Game.sceneVars[5] = 74 * Game.sceneVars[5] / 100;
			Game.sceneVars[0] = 37;
			Game.sceneVars[6] = 0;
			Game.sceneVars[7] = 93;
			Game.sprites[71].setAnimation(0, 0, true);
			Game.sprites[71].setAnimation(1, 5, true);
			Game.sprites[71].setAnimation(2, 7, true);
			Game.sceneVars[9] = 0;
			Game.sceneVars[11] = 0;
			Game.sprites[44].resetAnimation(0);
			Game.screenState = 0;
		}
		if(phase == 1)
		{
			if(Game.screenState == 3 && Game.sceneVars[6] == 0)
			{
				// Speed grows on every update in both directions. The top end reverses the marker
				// at full speed and the bottom end reverses it and zeroes the speed, so each climb
				// starts slow. With acceleration 1, the marker goes 38, 40, 43, 47 from 37.
				Game.sceneVars[1] += Game.sceneVars[2];
				Game.sceneVars[0] += Game.sceneVars[1] * Game.sceneVars[3];
				if(Game.sceneVars[0] > 74)
				{
					Game.sceneVars[0] = 74;
					Game.sceneVars[3] *= -1;
				} else
				if(Game.sceneVars[0] < 0)
				{
					Game.sceneVars[0] = 0;
					Game.sceneVars[3] *= -1;
					Game.sceneVars[1] = 0;
				}
				// One-shot animations on the three channels fall back to their idle loops once
				// they finish.
				if(Game.sprites[71].getAnimation(0) != 0 && Game.sprites[71].isAnimationDone(0))
					Game.sprites[71].setAnimation(0, 0, true);
				if(Game.sprites[71].getAnimation(1) != 5 && Game.sprites[71].isAnimationDone(1))
					Game.sprites[71].setAnimation(1, 5, true);
				if(Game.sprites[71].getAnimation(2) != 7 && Game.sprites[71].isAnimationDone(2))
					Game.sprites[71].setAnimation(2, 7, true);
				// A press is scored by the marker's position at that moment, then all input is
				// cleared so one press scores once.
				if((Game.pressedKeys & 0xffffc3ff) != 0)
				{
					if(Game.sceneVars[0] <= Game.sceneVars[4])
						Game.sceneVars[11] = 2;
					else
					if(Game.sceneVars[0] <= Game.sceneVars[5])
						Game.sceneVars[11] = 1;
					else
						Game.sceneVars[11] = -1;
					// Every press scores a nonzero value, so channels 1 and 2 switch to animations
					// 11 and 12 on each one.
					if(Game.sceneVars[11] > 0)
						Game.sprites[71].setAnimation(0, 1, false);
					else
					if(Game.sceneVars[11] < 0)
						Game.sprites[71].setAnimation(0, 2, false);
					if(Game.sceneVars[11] != 0)
					{
						Game.sprites[71].setAnimation(1, 11, false);
						Game.sprites[71].setAnimation(2, 12, false);
					}
					Game.sceneVars[9] += Game.sceneVars[11];
					Game.sceneVars[11] = 0;
					Game.pointerX = 0;
					Game.pointerY = 0;
					Game.pressedKeys = 0;
					Game.heldKeys = 0;
					// Reaching plus slot 10 wins (result 1) and reaching minus slot 10 loses
					// (result 2). Both end the round, start a 5-step shake and stop the marker,
					// because the update above requires result 0.
					if(Game.sceneVars[9] >= Game.sceneVars[10])
					{
						Game.sceneVars[6] = 1;
						Game.sprites[71].setAnimation(0, 3, false);
						Game.sprites[71].setAnimation(1, 6, false);
						Game.sprites[71].setAnimation(2, 8, false);
						Game.sprites[53].setAnimation(4, 1, false);
						Game.sprites[53].setAnimation(5, 1, false);
						Game.endRound();
						Game.sceneVars[8] = 5;
					} else
					if(Game.sceneVars[9] <= -Game.sceneVars[10]) {
						Game.sceneVars[6] = 2;
						Game.sprites[71].setAnimation(0, 4, false);
						Game.sprites[71].setAnimation(1, 9, false);
						Game.sprites[71].setAnimation(2, 10, false);
						Game.sprites[53].setAnimation(3, 0, false);
						Game.endRound();
						Game.sceneVars[8] = 5;
					}
				}
			}
			// After a result the line drops 4 per update from 93 and stops at 117, the first value
			// not below 114.
			if(Game.sceneVars[6] != 0 && Game.sceneVars[7] < 114)
				Game.sceneVars[7] += 4;
			if(Game.sceneVars[8] != 0)
				Game.sceneVars[8] = Game.sceneVars[8] > 0 ? Game.sceneVars[8] * -1 + 1 : Game.sceneVars[8] * -1 - 1;
			Game.updateFrame();
		}
		if(phase == 2)
		{
			if(Game.screenState != 6 || Game.forceRedraw)
			{
				graphics.setColor(0x42beff);
				graphics.fillRect(0, 0, 128, 66);
				graphics.setColor(0x78ffd4);
				graphics.fillRect(0, 99, 128, 29);
				Game.drawBackdrop(graphics, 66, true);
				Game.sprites[44].drawFrame(graphics, 0, 64, 66, 0, 0, 0);
				Game.sprites[44].drawFrame(graphics, 1, 65, 44, 0, 0, 0);
				Game.sprites[43].drawFrame(graphics, 2, 64, 141 + Game.sceneVars[8], 0, 0, 0);
				graphics.setColor(0xffffff);
				// j is the marker's height in the 72-pixel bar measured from the bottom, so marker
				// 0 sits at the top; k and l are the red and yellow zone heights from the top.
				// Marker 37 gives j = 37*72/74 = 36.
				int j = (74 - Game.sceneVars[0]) * 72 / 74;
				int k = Game.sceneVars[4] * 72 / 74;
				int l = Game.sceneVars[5] * 72 / 74;
				// the meter is drawn lit below the marker and dimmed above it
				graphics.setClip(2, 76 - j, 10, j + 2);
				graphics.setColor(0xffffff);
				graphics.drawRect(2, 4, 9, 73);
				graphics.setColor(0xffff00);
				graphics.fillRect(3, 5, 8, l);
				graphics.setColor(65280);
				graphics.fillRect(3, 5 + l, 8, 72 - l);
				graphics.setColor(0xff0000);
				graphics.fillRect(3, 5, 8, k);
				// The upper clip repaints the rest of the bar with darker copies of the same
				// zones, so only the part below the marker shows full colour.
				graphics.setClip(2, 4, 10, 74 - j);
				graphics.setColor(0xb9b9b9);
				graphics.drawRect(2, 4, 9, 73);
				graphics.setColor(0x7e7f00);
				graphics.fillRect(3, 5, 8, l);
				graphics.setColor(0x017f00);
				graphics.fillRect(3, 5 + l, 8, 72 - l);
				graphics.setColor(0x7c0303);
				graphics.fillRect(3, 5, 8, k);
				graphics.setClip(0, 0, 128, 128);
				// In the best zone, text entry 62 and frame 21 mark the slot 4 boundary.
				if(Game.sceneVars[0] <= Game.sceneVars[4])
				{
					Game.sprites[5].drawText(graphics, Game.getString(Game.levelData[0 + Game.textTableIndex], 62), 18, 9 + 74 * Game.sceneVars[4] / 100, 6, 0, null);
					Game.sprites[71].drawFrame(graphics, 21, 11, 3 + Game.sceneVars[4], 0, 0, 0);
				}
				graphics.setColor(0);
				graphics.drawLine(0, Game.sceneVars[7], 127, Game.sceneVars[7]);
				// The three figures shift 2 pixels left per score point, so a score of 3 puts them
				// at 9, 92 and 107.
				Game.sprites[71].drawAnimated(graphics, 0, 15 - Game.sceneVars[9] * 2, 112 + Game.sceneVars[8], 0, 0, 0);
				Game.sprites[71].advanceFrame(0);
				Game.sprites[71].drawAnimated(graphics, 1, 113 - Game.sceneVars[9] * 2 - 15, 112 + Game.sceneVars[8], 0, 0, 0);
				Game.sprites[71].advanceFrame(1);
				Game.sprites[71].drawAnimated(graphics, 2, 113 - Game.sceneVars[9] * 2, 112 + Game.sceneVars[8], 0, 0, 0);
				Game.sprites[71].advanceFrame(2);
				if(Game.sceneVars[6] == 2)
				{
					Game.sprites[53].drawAnimated(graphics, 3, 15 - Game.sceneVars[9] * 2, 112 + Game.sceneVars[8], 0, 0, 0);
					Game.sprites[53].advanceFrame(3);
				}
				if(Game.sceneVars[6] == 1)
				{
					Game.sprites[53].drawAnimated(graphics, 4, 113 - Game.sceneVars[9] * 2 - 15, 112 + Game.sceneVars[8], 0, 0, 0);
					Game.sprites[53].advanceFrame(4);
					Game.sprites[53].drawAnimated(graphics, 5, 113 - Game.sceneVars[9] * 2, 112 + Game.sceneVars[8], 0, 0, 0);
					Game.sprites[53].advanceFrame(5);
				}
			}
			Game.drawHud(graphics);
		}
		if(phase == 8)
		{
			// Only reaching the positive score limit wins.
			if(Game.sceneVars[6] == 1)
				Game.winFlag = true;
			else
				Game.loseFlag = true;
		}
		if(phase == 3)
		{
			Game.sceneVars = null;
		}
	}
}
