/*
 * Takes the player through level 1's course in one test, step by step with walk, press and hold.
 * Each step is checked by pixel position, flags, animState or mode. Each step starts where the
 * last one ended, so an early failure stops the rest.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Level 1's course: stairs, a pit, a ledge, a tunnel, a ladder and a one-way platform.
 */
public class MovingTest extends InGame {

	/**
	 * The player's flags, whose bit 24 (0x1000000) is set while facing left.
	 */
	static int flags() {
		return Host.i(Host.player(), "flags");
	}

	@Test
	public void walkTurnStepJumpClimbCrawlLadderAndPlatform() {
		Host.play(1);
		Host.dismiss();
		Object p = Host.player();
		Host.walk("NAV_RIGHT", 60, 40);
		assertTrue(Host.x(p) >= 60);
		// Facing right leaves bit 24 clear; the short left press turns the player without walking
		// back past x 60.
		assertEquals(0, flags() & 0x1000000);
		Host.press("NAV_LEFT");
		Host.frames(4);
		assertNotEquals("turned to face left", 0, flags() & 0x1000000);
		assertTrue(Host.x(p) >= 60);

		Host.walk("NAV_RIGHT", 112, 40);
		// y goes from the floor at 143 to 127, two 8 px steps up, then down again by x 150.
		assertEquals("up two 8 px steps", 127, Host.y(p));
		Host.walk("NAV_RIGHT", 150, 40);
		assertEquals(143, Host.y(p));
		// Up jumps: ten frames later the player must be past x 192 and back at 143.
		Host.press("NAV_UP");
		Host.frames(10);
		assertTrue("over the pit", Host.x(p) >= 192);
		assertEquals(143, Host.y(p));

		Host.walk("NAV_RIGHT", 224, 20);
		// The ledge stops the walk at exactly x 220 before a jump lifts the player to y 127.
		assertEquals("stopped by the ledge", 220, Host.x(p));
		Host.press("NAV_UP");
		Host.frames(6);
		assertEquals("on the ledge", 127, Host.y(p));

		Host.walk("NAV_RIGHT", 272, 20);
		assertTrue("stopped by the low roof", Host.x(p) < 272);
		// DIGIT_8 crouches (animState 3) and DIGIT_9 rolls (animState 11) under the low roof.
		Host.press("DIGIT_8");
		assertEquals("crouched", 3, Host.i(p, "animState"));
		Host.press("DIGIT_9");
		assertEquals("rolling", 11, Host.i(p, "animState"));
		// Rolls in 8-frame slices, at most 8 times, until x reaches 372, closing any speech box on
		// the way.
		for (int n = 0; n < 8 && Host.x(p) < 372; n++) {
			Host.frames(8);
			Host.dismiss();
			Host.press("DIGIT_9");
		}
		assertTrue("through the tunnel", Host.x(p) >= 372);

		Host.walk("NAV_RIGHT", 420, 40);
		Host.press("NAV_UP");
		// Mode 14 is climbing; at the top, y is 79 and mode is back to 0.
		assertEquals("on the ladder", 14, Host.i(p, "mode"));
		Host.hold("NAV_UP");
		Host.waitFor("the top of the ladder", 10000, () -> Host.y(Host.player()) == 79 && Host.i(Host.player(), "mode") == 0);
		Host.release("NAV_UP");
		Host.dismiss();
		// Down is pressed once before it is held, as up was at the foot, to get onto the ladder
		// from its top.
		Host.press("NAV_DOWN");
		Host.hold("NAV_DOWN");
		Host.waitFor("the foot of the ladder", 10000, () -> Host.y(Host.player()) == 143 && Host.i(Host.player(), "mode") == 0);
		Host.release("NAV_DOWN");

		Host.press("NAV_UP");
		Host.hold("NAV_UP");
		Host.waitFor("the top of the ladder", 10000, () -> Host.y(Host.player()) == 79 && Host.i(Host.player(), "mode") == 0);
		Host.release("NAV_UP");
		Host.walk("NAV_RIGHT", 540, 60);
		assertEquals("on the platform", 79, Host.y(p));
		// Two down presses three frames apart drop the player through the one-way platform from y
		// 79 to 143.
		Host.press("NAV_DOWN");
		Host.frames(3);
		Host.press("NAV_DOWN");
		Host.waitFor("down through the platform", 3000, () -> Host.y(Host.player()) == 143);
	}
}
