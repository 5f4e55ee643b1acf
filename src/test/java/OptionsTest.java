import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class OptionsTest {

	@Test
	public void soundTogglesAndIsSavedHelpPagesTurnAndBackLeaves() {
		Host.bootToMenu();
		Host.choose(3);
		assertEquals(1, Host.i("menuMode"));

		Host.press("NAV_SELECT");
		assertFalse(Host.b("soundOn"));
		assertEquals("Sound: off", ((String[]) Host.get("optionItems"))[0]);
		Host.call("playTrack", 6);
		assertEquals(3, Host.i("currentTrack"));
		Host.set("soundOn", true);
		Host.call("persistRecord", false);
		assertFalse("the toggle was saved", Host.b("soundOn"));

		Host.press("NAV_RIGHT");
		Host.press("DIGIT_5");
		assertEquals(13, Host.i("gameState"));
		assertTrue(((String[]) Host.get("texts"))[0].startsWith("CONTROLS"));
		assertEquals(0, Host.i("selectedOption"));
		String[] turns = { "NAV_RIGHT", "DIGIT_6", "SOFT_RIGHT", "NAV_LEFT", "DIGIT_4", "SOFT_LEFT", "SOFT_LEFT" };
		int[] pages = { 1, 2, 2, 1, 0, 0, 0 };
		for (int n = 0; n < turns.length; n++) {
			Host.press(turns[n]);
			assertEquals(turns[n], pages[n], Host.i("selectedOption"));
		}
		Host.press("NAV_DOWN");
		assertEquals(4, Host.i("gameState"));
		assertEquals(1, Host.i("menuMode"));

		Host.press("NAV_RIGHT");
		Host.press("NAV_SELECT");
		assertEquals(0, Host.i("menuMode"));
	}
}
