/*
 * Follows level 2's flying machine (type 2293785) through the trigger areas and reads its mode and
 * params after each enter(). The second half restarts level 2, shoots the machine down, and waits
 * for gameState 16, the level-end fade its death event starts. A separate test checks where event
 * 3552 leaves it on level 6.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

/**
 * The flying machine (record 3) on levels 2 and 6 and the events 3500..3554 that drive it.
 */
public class FlyingMachineTest extends InGame {

	static int param(Object actor, int n) {
		return ((int[]) Host.get(actor, "params"))[n];
	}

	/**
	 * Steps into the area that starts at the given tile column, on level 2's floor.
	 */
	static void enter(int column) {
		// Column*16+4 puts the player 4 px into the column; 143 is the floor height in pixels.
		Host.teleport(column * 16 + 4, 143);
	}

	@Test
	public void theScriptsFlyItFireAndDropSoldiersAndItsDeathEndsTheLevel() {
		Host.play(2);
		Object flyer = Host.objects(2293785).get(0);
		assertEquals(0, Host.i(flyer, "mode"));
		Host.set(Host.player(), "timer", 99);

		enter(40);
		Host.waitFor("3506: the glide in, then bob and fire", 5000, () -> Host.i(flyer, "mode") == 32);
		assertEquals("settled", 0, param(flyer, 4));

		enter(44);
		assertEquals("3501", 32, Host.i(flyer, "mode"));
		Host.waitFor("its shots", 10000, () -> {
			for (Object shot : Host.objects(15)) {
				// A shot from the machine is a type-15 object whose params[0] is 4 and whose flags
				// have bit 30 (0x40000000) set.
				if (param(shot, 0) == 4 && (Host.i(shot, "flags") & 0x40000000) != 0) {
					return true;
				}
			}
			return false;
		});
		int soldiers = Host.objects(458754).size();
		enter(50);
		assertEquals("3505", 4, Host.i(flyer, "mode"));
		Host.waitFor("soldiers dropped over the player", 15000, () -> Host.objects(458754).size() >= soldiers + 2);
		List<Object> all = Host.objects(458754);
		Object dropped = all.get(all.size() - 1);
		// The last soldier in array order is taken as a dropped one; its patrol range is params[1]
		// - params[0], so 64 px each side gives 128.
		assertEquals("level 2 drops patrol 64 px either side", 128, param(dropped, 1) - param(dropped, 0));
		enter(56);
		assertEquals("3502", 33, Host.i(flyer, "mode"));
		enter(60);
		assertEquals("3504", 4, Host.i(flyer, "mode"));
		assertEquals(1, param(flyer, 7));
		enter(64);
		assertEquals("3500", 31, Host.i(flyer, "mode"));
		assertEquals(35, param(flyer, 5));
		enter(66);
		assertEquals("3503", 35, Host.i(flyer, "mode"));

		Host.toMenu();
		Host.play(2);
		Object second = Host.objects(2293785).get(0);
		Host.set(Host.player(), "timer", 99);
		enter(40);
		Host.waitFor("bob and fire", 8000, () -> Host.i(second, "mode") == 32);
		Host.teleport(700, 143);
		// Fires up to 40 times and stops early once gameState leaves 0.
		for (int n = 0; n < 40 && Host.i("gameState") == 0; n++) {
			Host.press("DIGIT_5");
		}
		assertTrue("shot down", Host.i(second, "timer") <= 0);
		Host.waitFor("its death event, 500, ends the level", 5000, () -> Host.i("gameState") == 16);
	}

	@Test
	public void event3552TakesItToItsPlaceOnLevelSix() {
		Host.play(6);
		Object flyer = Host.objects(2293785).get(0);
		Host.set(Host.player(), "timer", 99);
		Host.teleport(38 * 16 + 4, 143);
		// The bobbing moves y, so y is allowed 1 px either side of 16 while x must be exactly 685.
		Host.waitFor("the machine at (685, 16), bobbing", 5000, () -> Host.x(flyer) == 685 && Math.abs(Host.y(flyer) - 16) <= 1);
	}
}
