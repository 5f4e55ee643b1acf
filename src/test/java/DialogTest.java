/*
 * Plays level 1 from the menu's Continue item and checks each text its area triggers open by
 * teleporting the player into them. It stays off Host.play because play's dismiss loop would close
 * the first box before it could be checked. Speech boxes (gameState 18) must freeze the world and
 * be dismissed before the next teleport. The HUD message (gameState 20) must let the player keep
 * walking.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Level 1's area triggers and their texts.
 */
public class DialogTest extends InGame {

	/**
	 * Reads the textFlags entry for the text now shown; textFlags is indexed by the same
	 * activeText number that picks the string from texts.
	 */
	static int flag() {
		return ((int[]) Host.get("textFlags"))[Host.i("activeText")];
	}

	@Test
	public void speechBoxesStopThePlayAndTheHudMessageLetsItGoOn() {
		Host.set("levelNumber", 1);
		Host.choose(0);
		Host.waitFor("the title card", 30000, () -> Host.i("gameState") == 9);
		Host.press("DIGIT_5");
		Host.waitFor("the first speech box", 5000, () -> Host.i("gameState") == 18);
		assertEquals(1, Host.i("activeText"));
		assertEquals("left-side box", 0, flag());
		// Samples a soldier's x before and after four frames; an unchanged value shows actors do
		// not move while gameState is 18.
		Object soldier = Host.objects(458754).get(0);
		int x = Host.x(soldier);
		Host.frames(4);
		assertEquals("the world waits", x, Host.x(soldier));
		Host.dismiss();
		assertEquals(0, Host.i("gameState"));

		Host.teleport(244, 127);
		Host.waitFor("the box with the HUD face", 3000, () -> Host.i("gameState") == 18);
		assertEquals(2, flag());
		assertTrue(((String[]) Host.get("texts"))[Host.i("activeText")].startsWith("Too low"));
		Host.dismiss();

		Host.teleport(788, 143);
		Host.waitFor("the box with a speaker's portrait", 3000, () -> Host.i("gameState") == 18);
		assertEquals(3, flag());
		Host.dismiss();

		Host.teleport(636, 143);
		// Right is held on the way into the area, so the HUD message comes up while walking, and x
		// is compared after four more frames.
		Host.hold("NAV_RIGHT");
		Host.waitFor("the HUD message", 5000, () -> Host.i("gameState") == 20);
		assertEquals(7, flag());
		x = Host.x(Host.player());
		Host.frames(4);
		Host.release("NAV_RIGHT");
		assertTrue("play goes on", Host.x(Host.player()) > x);
	}
}
