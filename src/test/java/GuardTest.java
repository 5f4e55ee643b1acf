/*
 * Boots its own MIDlet rather than extending InGame and plays level 3. Area 3012 wakes the guard,
 * three moves are forced by writing its params, then the guard is shot until its timer runs out.
 * Its death event shows as the barrier's type turning into 1048581 and a type-1048590 object going
 * inactive.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Level 3's ground guard (record 7) and the barrier its death opens.
 */
public class GuardTest {

	@Test
	public void wokenBy3012ItChargesShootsAndJumpsAndItsDeathOpensTheBarrier() {
		Host.bootToMenu();
		Host.play(3);
		Object guard = Host.objects(2555908).get(0);
		Object barrier = Host.objects(1179653).get(0);
		// Mode 30 is the guard's state before area 3012.
		assertEquals("dormant", 30, Host.i(guard, "mode"));
		Host.set(Host.player(), "timer", 99);
		Host.teleport(460, 255);
		Host.dismiss();
		assertTrue("woken by 3012", Host.i(guard, "mode") != 30);

		// Its next move is the one queued in params[3]; queue each and let it decide at once.
		int[] params = (int[]) Host.get(guard, "params");
		// The params array is the guard's own, so writes reach the game. Before each write, the
		// guard must be on the ground: statusFlags bit 4 clear and mode not 10, the jump move.
		for (int move : new int[] { 1, 4, 10 }) {
			Host.waitFor("the guard on the ground", 10000, () -> (Host.i(guard, "statusFlags") & 16) == 0 && Host.i(guard, "mode") != 10);
			Host.set(Host.player(), "timer", 99);
			int x = Host.x(guard);
			params[3] = move;
			params[2] = 0;
			Host.waitFor("move " + move, 3000, () -> Host.i(guard, "mode") == move);
			if (move == 1) {
				assertEquals("the charge", 9, Host.i(guard, "animState"));
				Host.waitFor("charging", 3000, () -> Host.x(guard) != x);
			} else if (move == 4) {
				Host.waitFor("its shots", 3000, () -> !Host.objects(15).isEmpty());
			} else {
				assertTrue("the jump", Host.i(guard, "velY") < 0);
			}
		}

		// At most 60 shots, alternating DIGIT_8 and DIGIT_5. On every tenth, the player is put 64
		// px left of the guard and bit 24 of flags is cleared, which MovingTest shows means facing
		// right.
		for (int n = 0; n < 60 && Host.i(guard, "timer") > 0; n++) {
			Host.set(Host.player(), "timer", 99);
			if (n % 10 == 0) {
				Host.teleport(Host.x(guard) - 64, 255);
				Host.set(Host.player(), "flags", Host.i(Host.player(), "flags") & ~0x1000000);
			}
			Host.press(n % 2 == 0 ? "DIGIT_8" : "DIGIT_5");
		}
		assertTrue("beaten", Host.i(guard, "timer") <= 0);
		// Type 1048581 is the barrier's type before FactoryTest's event closes it, read here as
		// open.
		Host.waitFor("its death event, 2000, opening the barrier", 5000, () -> Host.i(barrier, "type") == 1048581);
		assertFalse("and stopping the areas", (Boolean) Host.get(Host.objects(1048590).get(0), "active"));
	}
}
