/*
 * Plays levels 5 and 7 and checks the sidekick by sampling both characters once per frame. record
 * keeps only the frames where the state changes, and assertSequence checks that given regular
 * expressions match those states in the given order, with any other states allowed between them.
 * role reads each actor's value out of its params array. The level 5 test also checks that the
 * partner follows the player, comes through a door with them, and fires shots that are not counted
 * as the player's.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * The sidekick of levels 5 and 7 and the character-switch events their timers send.
 */
public class PartnerTest extends InGame {

	/**
	 * Reads element 5 of the actor's "params" int array, which is the number compared in the state
	 * strings and in assertEquals(1, role(sidekick)).
	 */
	static int role(Object actor) {
		return ((int[]) Host.get(actor, "params"))[5];
	}

	/**
	 * The states the two characters pass through in the given frames of play, one a line: the
	 * hero's and the sidekick's behaviour and mode, and which of them is the player. A speech box
	 * is closed.
	 */
	static List<String> record(int frames) {
		List<String> seen = new ArrayList<String>();
		Object hero = Host.get("hero");
		Object sidekick = Host.get("sidekick");
		for (int n = 0; n < frames; n++) {
			String state = role(hero) + "/" + Host.i(hero, "mode") + " " + role(sidekick) + "/" + Host.i(sidekick, "mode") + " "
					+ (Host.player() == hero ? "hero" : "sidekick");
			// Only a state that differs from the last recorded one is added, so repeated frames
			// collapse: the frame states A, A, B, A give [A, B, A].
			if (seen.isEmpty() || !seen.get(seen.size() - 1).equals(state)) {
				seen.add(state);
			}
			Host.frames(1);
			// Checked after each frame advance. Releasing NAV_RIGHT here means the rest of the
			// recording runs without the key held, even though the caller was holding it.
			if (Host.i("gameState") == 18) {
				Host.release("NAV_RIGHT");
				Host.dismiss();
			}
		}
		return seen;
	}

	/**
	 * Each pattern matches a recorded state, in order.
	 */
	static void assertSequence(List<String> seen, String... patterns) {
		int at = 0;
		for (String pattern : patterns) {
			// at is never reset and is not moved past a match, so two patterns in a row can match
			// the same entry: "a.*", "a.*" both pass on ["ab"].
			while (at < seen.size() && !seen.get(at).matches(pattern)) {
				at++;
			}
			// A pattern with no match at or after at leaves at equal to seen.size(), and the
			// failure message prints the whole list.
			assertTrue("no state " + pattern + " in order in " + seen, at < seen.size());
		}
	}

	@Test
	public void thePartnerFollowsFiresAndTakesTheDoorAndTheEvents700To711SwitchControl() {
		Host.play(5);
		Object sidekick = Host.get("sidekick");
		assertTrue(Host.b("coopMode"));
		assertEquals(1, role(sidekick));
		int start = Host.x(sidekick);
		Host.walk("NAV_RIGHT", 80, 30);
		Host.frames(6);
		assertTrue("follows", Host.x(sidekick) > start + 16);

		Host.hold("NAV_RIGHT");
		List<String> seen = record(120);
		Host.release("NAV_RIGHT");
		// Each pattern matches "heroRole/mode sidekickRole/mode player", and ".*" leaves a field
		// free, so only the fields written out are checked.
		assertSequence(seen, "0/.* 2049/.*", "0/.* 770/.*", "770/.* 2051/.*", "770/.* 2052/.*", "261/.* 2051/.*",
				"261/.* 2052/.*", "1798/.* 2049/.*", "774/.* 2049/.*", "261/.* 1798/.*", "261/.* 774/.*", "261/.* 774/11 .*",
				"261/30 774/11 .*", "770/0 770/0 hero", "770/0 770/0 sidekick", "770/0 770/0 hero", "2051/.* 770/.*",
				"2052/.* 770/.*", "0/.* 2049/.* hero");

		Host.teleport(292, 143);
		Host.walk("NAV_RIGHT", 328, 20);
		// After the teleport the partner may still be far off, so the test waits until it is
		// within 32 pixels before pressing NAV_UP at the door.
		Host.waitFor("the partner next to the player", 8000, () -> Math.abs(Host.x(sidekick) - Host.x(Host.player())) <= 32);
		assertTrue("at the door", Math.abs(Host.x(Host.player()) - 332) <= 4);
		Host.press("NAV_UP");
		Host.waitFor("through the door", 3000, () -> Host.x(Host.player()) >= 440);
		assertEquals("the partner comes along", Host.x(Host.player()), Host.x(sidekick));

		Host.teleport(904, 143);
		// posX is fixed point with 8 fraction bits: 880 << 8 = 225280 puts the sidekick at x 880,
		// which is 24 pixels left of the player at 904.
		Host.set(sidekick, "posX", 880 << 8);
		// Counter 0 is read before the wait. If it is unchanged when Host.objects(15) becomes
		// non-empty, the shot was not the player's.
		int shots = ((int[]) Host.get("objectCounters"))[0];
		Host.waitFor("the partner's shot", 10000, () -> !Host.objects(15).isEmpty());
		assertEquals("not the player's", shots, ((int[]) Host.get("objectCounters"))[0]);
	}

	@Test
	public void onLevelSevenTheSidekickStartsAsThePlayerAndA750EventHandsControlBack() {
		Host.play(7);
		Object sidekick = Host.get("sidekick");
		assertEquals(sidekick, Host.player());
		Host.walk("NAV_RIGHT", 76, 30);
		Host.hold("NAV_RIGHT");
		List<String> seen = record(105);
		Host.release("NAV_RIGHT");
		assertSequence(seen, "770/0 770/0 hero", "770/0 770/0 sidekick");
	}
}
