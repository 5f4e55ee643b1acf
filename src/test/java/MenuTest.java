import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The main menu and the screens it leads to: code entry, options with help, and About.
 */
public class MenuTest extends InGame {

	@Test
	public void itemsCycleBothWaysAndFiveOrSelectChooses() {
		assertEquals(0, Host.i("menuIndex"));
		// NAV_RIGHT, DIGIT_6 and SOFT_RIGHT each step forward from 0 to 5; one more wraps to 0.
		// The back keys then step 0 to 5, 4 and 3.
		String[] next = { "NAV_RIGHT", "DIGIT_6", "SOFT_RIGHT", "NAV_RIGHT", "DIGIT_6" };
		for (int n = 0; n < next.length; n++) {
			Host.press(next[n]);
			assertEquals(1 + n, Host.i("menuIndex"));
		}
		Host.press("NAV_RIGHT");
		assertEquals(0, Host.i("menuIndex"));
		String[] previous = { "NAV_LEFT", "DIGIT_4", "SOFT_LEFT" };
		for (int n = 0; n < previous.length; n++) {
			Host.press(previous[n]);
			assertEquals(5 - n, Host.i("menuIndex"));
		}
		// Selecting item 3 opens the options as menuMode 1 while gameState stays 4; one left press
		// and select then return to menuMode 0.
		Host.press("DIGIT_5");
		assertEquals(4, Host.i("gameState"));
		assertEquals(1, Host.i("menuMode"));
		Host.press("NAV_LEFT");
		Host.press("NAV_SELECT");
		assertEquals(0, Host.i("menuMode"));
	}

	/**
	 * Opens code entry (item 2, gameState 19) and types each digit; the game must return to the
	 * menu by itself after the last digit.
	 */
	static void enterCode(String code) {
		Host.choose(2);
		assertEquals(19, Host.i("gameState"));
		for (char c : code.toCharArray()) {
			Host.press("DIGIT_" + c);
		}
		Host.waitFor("the menu after the code", 5000, () -> Host.i("gameState") == 4);
	}

	@Test
	public void theRightCodeUnlocksEverythingAndAWrongOneTakesTheBonusAway() {
		// 1984 sets unlockedLevels to 7 and both bonus flags; the wrong code after it clears the
		// flags.
		enterCode("1984");
		assertEquals("1984", Host.get("codeEntry"));
		assertEquals(7, Host.i("unlockedLevels"));
		assertArrayEquals(new boolean[] { true, true }, (boolean[]) Host.get("bonusFlags"));

		enterCode("1234");
		assertArrayEquals(new boolean[] { false, false }, (boolean[]) Host.get("bonusFlags"));

		// Selecting after a single digit leaves code entry with codeEntry "7___", the unfilled
		// places shown as underscores.
		Host.choose(2);
		Host.press("DIGIT_7");
		Host.press("NAV_SELECT");
		assertEquals(4, Host.i("gameState"));
		assertEquals("7___", Host.get("codeEntry"));
	}

	@Test
	public void soundTogglesAndIsSavedHelpPagesTurnAndBackLeaves() {
		Host.choose(3);
		assertEquals(1, Host.i("menuMode"));

		Host.press("NAV_SELECT");
		assertFalse(Host.b("soundOn"));
		assertEquals("Sound: off", ((String[]) Host.get("optionItems"))[0]);
		// With sound off, playTrack(6) must leave currentTrack at 3.
		Host.call("playTrack", 6);
		assertEquals(3, Host.i("currentTrack"));
		// soundOn is forced true, then persistRecord(false) brings it back to false, the value the
		// toggle saved.
		Host.set("soundOn", true);
		Host.call("persistRecord", false);
		assertFalse("the toggle was saved", Host.b("soundOn"));

		Host.press("NAV_RIGHT");
		Host.press("DIGIT_5");
		assertEquals(13, Host.i("gameState"));
		assertTrue(((String[]) Host.get("texts"))[0].startsWith("CONTROLS"));
		assertEquals(0, Host.i("selectedOption"));
		// Help pages run from 0 to 2. Right, 6 and the right soft key turn forward; left, 4 and
		// the left soft key turn back. A press past either end leaves the page as it is.
		String[] turns = { "NAV_RIGHT", "DIGIT_6", "SOFT_RIGHT", "NAV_LEFT", "DIGIT_4", "SOFT_LEFT", "SOFT_LEFT" };
		int[] pages = { 1, 2, 2, 1, 0, 0, 0 };
		for (int n = 0; n < turns.length; n++) {
			Host.press(turns[n]);
			assertEquals(turns[n], pages[n], Host.i("selectedOption"));
		}
		// Down leaves help for the options, gameState 4 with menuMode 1.
		Host.press("NAV_DOWN");
		assertEquals(4, Host.i("gameState"));
		assertEquals(1, Host.i("menuMode"));

		Host.press("NAV_RIGHT");
		Host.press("NAV_SELECT");
		assertEquals(0, Host.i("menuMode"));
	}

	static void openAbout() {
		Host.choose(4);
		assertEquals(6, Host.i("gameState"));
	}

	@Test
	public void tenPagesTurnWithTheRightSoftKeyAndSelectGoesBack() {
		openAbout();
		String[] texts = (String[]) Host.get("texts");
		assertTrue(texts[0], texts[0].endsWith("Version 1.0.0"));
		for (int page = 1; page < 10; page++) {
			Host.press("SOFT_RIGHT");
			// The page is stateTimer / 64, so page 3 shows while stateTimer is 192 to 255.
			assertEquals(page, Host.i("stateTimer") / 64);
			assertEquals(6, Host.i("gameState"));
		}
		// The tenth press, past page 9, leaves About for the menu.
		Host.press("SOFT_RIGHT");
		assertEquals(4, Host.i("gameState"));

		openAbout();
		Host.press("SOFT_RIGHT");
		// Select goes back to the menu from any About page, here page 1.
		Host.press("NAV_SELECT");
		assertEquals(4, Host.i("gameState"));
		assertEquals(0, Host.i("menuMode"));
	}
}
