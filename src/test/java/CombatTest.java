/*
 * Drives levels 1 and 2 through Host: each test starts a level with Host.play, teleports the
 * player next to a shot target, soldier, pickup or hazard, and then presses keys, walks or steps
 * frames. It then checks object lists, the objectCounters array and fields read by name.
 * Host.toMenu runs before a second level is played.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

/**
 * Shots, soldiers, items and hazards on levels 1 and 2.
 */
public class CombatTest extends InGame {

	/**
	 * The array is read again on each call, so values are current; index 0 is asserted as shots
	 * fired and index 1 as kills.
	 */
	static int[] counters() {
		return (int[]) Host.get("objectCounters");
	}

	@Test
	public void shotsFlyAndStopAtWallsSoldiersSeeShootAndDie() {
		Host.play(1);
		Host.dismiss();
		Host.press("DIGIT_5");
		List<Object> shots = Host.objects(15);
		assertEquals(1, shots.size());
		assertEquals("shots", 1, counters()[0]);
		Host.frames(4);
		assertTrue("flies right", Host.x(shots.get(0)) > 60);

		Host.teleport(252, 143);
		Host.press("DIGIT_5");
		Object shot = Host.objects(15).get(0);
		int last = Host.x(shot);
		// Steps one frame at a time while the shot is still listed, so last keeps its final x; a
		// value below 290 shows the roof stopped it.
		while (Host.objects(15).contains(shot)) {
			last = Host.x(shot);
			Host.frames(1);
		}
		assertTrue("stopped by the tunnel roof at " + last, last < 290);

		Object soldier = Host.objects(458754).get(0);
		assertEquals("walking right", 0, Host.i(soldier, "flags") & 0x1000000);
		Host.teleport(Host.x(soldier) + 60, 143);
		Host.press("NAV_LEFT");
		// Pressing left turns the player toward the soldier placed 60 px to its left before the
		// test waits for mode 19 or 20.
		Host.waitFor("the soldier seeing the player", 15000, () -> Host.i(soldier, "mode") == 19 || Host.i(soldier, "mode") == 20);
		// The player's timer is asserted as health later in this file, so a value below 5 means
		// the player was hit.
		Host.waitFor("a soldier's shot", 15000, () -> Host.i(Host.player(), "timer") < 5);
		// Fires up to 30 times and stops as soon as the kill counter leaves 0.
		for (int n = 0; n < 30 && counters()[1] == 0; n++) {
			Host.press("DIGIT_5");
		}
		assertEquals("kills", 1, counters()[1]);
		Host.waitFor("the body gone", 5000, () -> !Host.objects(458754).contains(soldier));
	}

	@Test
	public void itemsGiveWeaponsAmmoHealthAndALife() {
		Host.play(1);
		Host.dismiss();
		Host.teleport(472, 79);
		Host.walk("NAV_RIGHT", 500, 20);
		int[] ammo = (int[]) Host.get("ammo");
		assertEquals(1, Host.i("weaponIndex"));
		assertEquals(32, ammo[1]);
		// Setting the timer to 2 first means the expected 4 shows a gain of exactly 2.
		Host.set(Host.player(), "timer", 2);
		Host.teleport(596, 143);
		Host.walk("NAV_RIGHT", 630, 20);
		assertEquals("health + 2", 4, Host.i(Host.player(), "timer"));

		Host.toMenu();
		Host.play(2);
		Host.teleport(120, 143);
		Host.walk("NAV_RIGHT", 176, 30);
		ammo = (int[]) Host.get("ammo");
		assertEquals(3, Host.i("weaponIndex"));
		assertEquals(6, ammo[2]);
		assertEquals(3, ammo[3]);
		Host.press("DIGIT_0");
		assertEquals("0 cycles the weapons", 0, Host.i("weaponIndex"));
		Host.press("DIGIT_0");
		assertEquals(1, Host.i("weaponIndex"));

		// The second batch of pickups doubles each ammo count (32 to 64, 6 to 12, 3 to 6) and
		// raises the timer from 1 to 5.
		Host.set(Host.player(), "timer", 1);
		int lives = Host.i("livesLeft");
		Host.teleport(472, 127);
		Host.walk("NAV_RIGHT", 548, 40);
		assertEquals("ammo only", 64, ammo[1]);
		assertEquals(12, ammo[2]);
		assertEquals(6, ammo[3]);
		assertEquals("full health", 5, Host.i(Host.player(), "timer"));
		Host.teleport(740, 143);
		Host.walk("NAV_RIGHT", 780, 30);
		assertEquals("one more life", lives + 1, Host.i("livesLeft"));
	}

	@Test
	public void aMineKillsAndAnElectricBarrierHurts() {
		Host.play(1);
		Host.dismiss();
		Host.teleport(684, 143);
		Host.walk("NAV_RIGHT", 720, 20);
		Host.waitFor("the level restarted", 15000, () -> Host.i("gameState") == 9);
		assertEquals("killed by the mine", 4, Host.i("livesLeft"));

		Host.toMenu();
		Host.play(2);
		Object zapper = Host.objects(1048599).get(0);
		Host.teleport(200, 143);
		// The wait requires the barrier to be active with a timer below 10, so the player reaches
		// it while it is on.
		Host.waitFor("the barrier on", 10000, () -> (Boolean) Host.get(zapper, "active") && Host.i(zapper, "timer") < 10);
		Host.walk("NAV_RIGHT", 240, 20);
		Host.waitFor("the shock", 3000, () -> Host.i(Host.player(), "timer") < 5);
		assertTrue("thrown back", Host.x(Host.player()) < 232);
	}
}
