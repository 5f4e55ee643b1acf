/*
 * Boots with memory storage and waits for gameState 22, 8, 1 and then 4 in turn, each with its own
 * timeout. At the main menu it checks the menu mode, the current track, the first menu item and
 * that sprite 20 is loaded.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartUpTest {

	@Test
	public void introSplashAndLoaderLeadToTheMainMenuWithTitleMusic() {
		Host.boot("memory");
		Host.waitFor("intro", 5000, () -> Host.i("gameState") == 22);
		Host.waitFor("splash", 15000, () -> Host.i("gameState") == 8);
		Host.waitFor("loader", 15000, () -> Host.i("gameState") == 1);
		Host.waitFor("main menu", 20000, () -> Host.i("gameState") == 4);
		Host.frames(2);
		assertEquals(0, Host.i("menuMode"));
		assertEquals(3, Host.i("currentTrack"));
		assertEquals("Continue", ((String[]) Host.get("mainMenuItems"))[0]);
		assertTrue(((Object[]) Host.get("SpriteBank.sprites"))[20] != null);
	}
}
