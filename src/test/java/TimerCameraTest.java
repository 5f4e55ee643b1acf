/*
 * Plays levels 3, 4 and 5 to check timers that show texts, a checkpoint that sets savedX, a camera
 * pan started by an event, and hard and smooth pans told apart by playerFlags. It also checks
 * whether the view goes back to the player after a pan; target and viewLeft read the camera state.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Timers (record 11), camera pans (record 12) and checkpoints (record 13).
 */
public class TimerCameraTest extends InGame {

	static int[] target() {
		return (int[]) Host.get("cameraTarget");
	}

	/**
	 * The x of the world at the left edge of the view.
	 */
	static int viewLeft() {
		// The unary minus binds before >> 8, so a posX of -51200 gives 51200 >> 8 = 200 as the
		// world x at the left edge.
		return -Host.i(Host.get("cameraObject"), "posX") >> 8;
	}

	@Test
	public void timersFireTheirTextsCheckpointsKeepThePlaceAndTheCameraSnaps() {
		Host.play(3);
		Host.waitFor("the timer running from the start", 10000, () -> Host.i("gameState") == 20);
		assertEquals(2, Host.i("activeText"));

		Host.teleport(420, 255);
		// The checkpoint is the centre of column 26 with 16-pixel columns: 26 * 16 + 8 = 424, and
		// 424 << 8 = 108544.
		assertEquals("checkpoint", (26 * 16 + 8) << 8, Host.i("savedX"));

		// Each lookup takes the first object returned for that id; the ids are used as they stand.
		Object flyer = Host.objects(2293785).get(0);
		Object camera = Host.objects(1048597).get(0);
		Object timer = Host.objects(1048596).get(0);
		assertFalse("waits for event 1000", (Boolean) Host.get(camera, "active"));
		Host.teleport(700, 255);
		Host.set(flyer, "timer", 1);
		// The loop stops after 20 presses or as soon as the flyer's timer is no longer above 0,
		// whichever comes first.
		for (int n = 0; n < 20 && Host.i(flyer, "timer") > 0; n++) {
			Host.press("DIGIT_5");
		}
		Host.waitFor("the camera held on the exit", 3000, () -> Host.b("cameraLocked"));
		// 976 << 8 = 249856 is the fixed-point x the camera is held on.
		assertEquals(976 << 8, target()[0]);
		// The test reads a playerFlags of 0 as a hard pan and 0x10000000 as a smooth one.
		assertEquals("a hard pan", 0, Host.i("playerFlags"));
		Host.waitFor("the pan over", 5000, () -> !Host.b("cameraLocked"));
		assertFalse(Host.objects(1048597).contains(camera));
		// The other timer counts as started whether it is now active or already gone from the
		// object list.
		assertTrue("the other timer started", (Boolean) Host.get(timer, "active") || !Host.objects(1048596).contains(timer));
		Host.waitFor("its text", 5000, () -> Host.i("gameState") == 20 && Host.i("activeText") == 1);
	}

	@Test
	public void smoothPansReturnToThePlayerOrNot() {
		Host.play(4);
		Host.teleport(436, 63);
		Host.waitFor("the pan", 3000, () -> Host.b("cameraLocked"));
		assertEquals("smooth", 0x10000000, Host.i("playerFlags"));
		assertEquals(480 << 8, target()[0]);
		Host.waitFor("the end of the pan", 5000, () -> !Host.b("cameraLocked"));
		int x = Host.x(Host.player());
		// The player's x must fall in [viewLeft, viewLeft + 128), the width of the view this test
		// assumes.
		assertTrue("the view back on the player", viewLeft() <= x && x < viewLeft() + 128);

		Host.toMenu();
		Host.play(5);
		Host.teleport(100, 143);
		Host.waitFor("the pan", 3000, () -> Host.b("cameraLocked"));
		Host.dismiss();
		Host.waitFor("the end of the pan", 5000, () -> !Host.b("cameraLocked"));
		assertTrue("no return: the view eases back from the pan's place", Host.x(Host.player()) < viewLeft());
	}
}
