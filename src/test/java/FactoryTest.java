/*
 * Checks level 4's door, barrier, machine and decorations by their object types. InGame's @Before
 * runs first and returns to the menu, then levelFour starts the level fresh for each test. The
 * machine's animation is judged by sampling its frame field once per frame.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;

/**
 * Level 4's door, barrier, machine and decorations.
 */
public class FactoryTest extends InGame {

	@Before
	public void levelFour() {
		Host.play(4);
	}

	@Test
	public void event1000UnlocksTheDoorAndClosesTheBarrierTheDoorTakesThePlayer() {
		// Each of these types is expected to occur once, so get(0) is the door and the barrier.
		Object door = Host.objects(1048595).get(0);
		Object barrier = Host.objects(1048581).get(0);
		assertFalse("locked", (Boolean) Host.get(door, "active"));
		Host.teleport(436, 63);
		assertTrue("unlocked", (Boolean) Host.get(door, "active"));
		// The barrier keeps its identity while its type changes to 1179653, the type other tests
		// search for closed barriers.
		assertEquals("closed", 1179653, Host.i(barrier, "type"));
		// Waits for the letterbox to open, since EventsTest shows the player cannot move while it
		// closes.
		Host.waitFor("the letterbox open again", 10000, () -> Host.i("fadeSpeed") < 0);

		Host.teleport(476, 63);
		Host.dismiss();
		Host.press("NAV_UP");
		// Up at the door moves the player to the door's target; y must reach exactly 143 and x may
		// be within 4 px of 712.
		Host.waitFor("taken to the door's place", 3000, () -> Host.y(Host.player()) == 143);
		assertTrue(Math.abs(Host.x(Host.player()) - 712) <= 4);

		// The player is placed at x 262, inside the closed barrier; four frames later x must lie
		// outside 250..278.
		Host.teleport(262, 143);
		Host.frames(4);
		assertTrue("pushed out of the closed barrier", Host.x(Host.player()) < 250 || Host.x(Host.player()) > 278);
	}

	/**
	 * Collects the distinct frame values over the given number of frames, one sample each; a
	 * running machine shows 4 values in 40 frames, a stopped one only {1}.
	 */
	static Set<Integer> frames(Object actor, int ticks) {
		Set<Integer> seen = new HashSet<Integer>();
		for (int n = 0; n < ticks; n++) {
			seen.add(Host.i(actor, "frame"));
			Host.frames(1);
		}
		return seen;
	}

	@Test
	public void event2003StopsTheMachine1003RestartsItAnd4000SwapsTheDecorations() {
		List<Object> decorations = Host.objects(12);
		// Puts the single type-3 object at index 0 ahead of the type-12 objects; only the first
		// three are compared, so at least two type-12 objects are needed.
		decorations.add(0, Host.objects(3).get(0));
		int[] before = new int[3];
		for (int n = 0; n < 3; n++) {
			before[n] = Host.i(decorations.get(n), "animState");
		}
		Host.teleport(132, 143);
		for (int n = 0; n < 3; n++) {
			// Area 4000 flips animState between 0 and 1: 1 - before maps 0 to 1 and 1 to 0.
			assertEquals("swapped", 1 - before[n], Host.i(decorations.get(n), "animState"));
		}

		Object machine = Host.objects(1048584).get(0);
		Host.teleport(740, 143);
		assertEquals("running", 4, frames(machine, 40).size());
		Host.teleport(788, 143);
		assertFalse((Boolean) Host.get(machine, "active"));
		assertEquals("stopped on frame 1", Collections.singleton(1), frames(machine, 20));
		Host.teleport(868, 143);
		assertEquals("running again", 4, frames(machine, 40).size());
	}
}
