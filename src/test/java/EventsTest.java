/*
 * Checks the events that area triggers send on levels 2 to 6 by reading game fields right after a
 * teleport into each area. New soldiers are found by diffing the lists that Host.objects returns
 * before and after a step. Speech boxes are closed with dismiss so play resumes. The player's
 * timer field is set back to 99 wherever soldiers and shots are about. A later level in the same
 * test is reached through toMenu, then play.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * The events that area triggers send on levels 2 to 6: soldiers dropped in and sent in waves,
 * the sign, the letterbox, forced crouching, the HUD icon, passages opened in the overlay, the
 * parked partner and barriers that close behind the player.
 */
public class EventsTest extends InGame {

	/**
	 * Gives the pixel x of each actor in list order; the result goes into the failure message so a
	 * wrong barrier position shows up.
	 */
	static List<Integer> xs(List<Object> actors) {
		List<Integer> xs = new ArrayList<Integer>();
		for (Object actor : actors) {
			xs.add(Host.x(actor));
		}
		return xs;
	}

	@Test
	public void soldiersAreDroppedInBy3021And3020AndSentInWavesBy600To606() {
		Host.play(3);
		Host.set(Host.player(), "timer", 99);
		List<Object> before = Host.objects(458754);
		Host.teleport(68, 255);
		List<Object> dropped = Host.objects(458754);
		// After removeAll, only objects absent before the teleport remain, so the size is the
		// number area 3021 added.
		dropped.removeAll(before);
		assertEquals("3021", 2, dropped.size());
		for (Object soldier : dropped) {
			assertEquals("on the floor", 255, Host.y(soldier));
		}
		before = Host.objects(458754);
		Host.teleport(148, 255);
		dropped = Host.objects(458754);
		dropped.removeAll(before);
		assertEquals("3020", 1, dropped.size());
		assertEquals(255, Host.y(dropped.get(0)));

		List<Object> earlier = Host.objects(458754);
		// Each row is the area's tile column, the expected waveMode and the expected spawnRate.
		// The player lands at column*16+4, e.g. 11*16+4 = 180 px, 4 px inside column 11.
		int[][] waves = { { 11, 1, 2 }, { 21, 3, 3 } };
		for (int[] wave : waves) {
			Host.set(Host.player(), "timer", 99);
			Host.teleport(wave[0] * 16 + 4, 255);
			Host.dismiss();
			assertEquals("waveMode after area " + wave[0], wave[1], Host.i("waveMode"));
			assertEquals("spawnRate after area " + wave[0], wave[2], Host.i("spawnRate"));
		}
		// containsAll turns false once any object missing from the earlier list shows up. The
		// timer is refreshed on every poll because the wait can run up to 20 s.
		Host.waitFor("a soldier of the wave", 20000, () -> {
			Host.set(Host.player(), "timer", 99);
			return Host.i("spawnCount") > 0 && !earlier.containsAll(Host.objects(458754));
		});
		Host.teleport(388, 255);
		assertEquals("600 stops the waves", 0, Host.i("waveMode"));
	}

	@Test
	public void theSignTheLetterboxCrouchingTheHudIconAndTheBarrierOf3014OnLevel4() {
		Host.play(4);
		// Area 3018 forces a crouch, seen as animState 3 with bit 0 of statusFlags set; area 3019
		// clears that bit again.
		Host.teleport(164, 143);
		assertEquals("3018", 3, Host.i(Host.player(), "animState"));
		assertEquals(1, Host.i(Host.player(), "statusFlags") & 1);
		Host.teleport(244, 143);
		assertEquals("3019", 0, Host.i(Host.player(), "statusFlags") & 1);

		Host.teleport(436, 63);
		Host.waitFor("650: the letterbox closing", 3000, () -> Host.i("fadeSpeed") > 0);
		// While the letterbox closes (fadeSpeed above 0), holding left for four frames must leave
		// x unchanged.
		int x = Host.x(Host.player());
		Host.hold("NAV_LEFT");
		Host.frames(4);
		Host.release("NAV_LEFT");
		assertEquals("no moving behind the letterbox", x, Host.x(Host.player()));
		Host.waitFor("651: the letterbox opening", 10000, () -> Host.i("fadeSpeed") < 0);

		Host.teleport(468, 63);
		Host.dismiss();
		boolean found = false;
		// The barrier can be any of the type-1179653 objects, so every one is checked for the
		// position (486, 64).
		for (Object barrier : Host.objects(1179653)) {
			found |= Host.x(barrier) == 486 && Host.y(barrier) == 64;
		}
		assertTrue("3014", found);

		Host.teleport(756, 143);
		List<Object> signs = Host.objects(22);
		boolean sign = false;
		for (Object particle : signs) {
			// The sign counts only as a type-22 object with no parent, animState 7 and x 112.
			sign |= Host.i(particle, "animState") == 7 && Host.x(particle) == 112 && Host.get(particle, "parent") == null;
		}
		assertTrue("620", sign);
		assertEquals(-1, Host.i("hudIconOffset"));
		Host.teleport(900, 143);
		assertEquals("3023", 6, Host.i("hudIconOffset"));
	}

	/**
	 * The overlay is row-major with mapWidth bytes a row, so tile (26, 6) is read at index 26 +
	 * 6*mapWidth.
	 */
	static byte overlay(int x, int y) {
		return ((byte[]) Host.get("mapOverlay"))[x + y * Host.i("mapWidth")];
	}

	@Test
	public void passagesOpenTheSidekickIsParkedAndBarriersCloseBehind() {
		Host.play(2);
		// The gate tile holds 2 before area 3001. Afterwards it holds -1, and the tile two columns
		// right and two rows down holds 1. The walk then crosses that tile at y 127.
		assertEquals(2, overlay(26, 6));
		Host.teleport(372, 127);
		Host.dismiss();
		assertEquals("3001 opens the gate", -1, overlay(26, 6));
		assertEquals("and builds the bridge", 1, overlay(28, 8));
		Host.walk("NAV_RIGHT", 480, 40);
		assertEquals("across", 127, Host.y(Host.player()));

		Host.toMenu();
		Host.play(5);
		Object sidekick = Host.get("sidekick");
		Host.teleport(452, 143);
		Host.dismiss();
		// Area 3010 parks the sidekick at x 496 and writes 770 into its params[5].
		assertEquals("3010", 496, Host.x(sidekick));
		assertEquals(770, ((int[]) Host.get(sidekick, "params"))[5]);
		Host.teleport(548, 175);
		assertEquals("3002", -1, overlay(36, 9));
		assertEquals(1, overlay(37, 11));

		Host.toMenu();
		Host.play(6);
		Host.set(Host.player(), "timer", 99);
		Host.teleport(900, 143);
		Host.dismiss();
		assertEquals("3000", -1, overlay(60, 7));
		assertEquals(1, overlay(61, 9));
		Host.walk("NAV_RIGHT", 1044, 40);
		Host.dismiss();
		// The barriers of 3017 and 3016 are matched by x alone, 1006 and 1126, among all
		// type-1179653 objects.
		Host.teleport(1172, 159);
		List<Integer> xs = xs(Host.objects(1179653));
		assertTrue("3017 and 3016: " + xs, xs.contains(1006) && xs.contains(1126));
	}
}
