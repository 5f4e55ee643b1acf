import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CodeEntryTest {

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
		Host.bootToMenu();
		enterCode("1984");
		assertEquals("1984", Host.get("codeEntry"));
		assertEquals(7, Host.i("unlockedLevels"));
		assertArrayEquals(new boolean[] { true, true }, (boolean[]) Host.get("continueFlags"));

		enterCode("1234");
		assertArrayEquals(new boolean[] { false, false }, (boolean[]) Host.get("continueFlags"));

		Host.choose(2);
		Host.press("DIGIT_7");
		Host.press("NAV_SELECT");
		assertEquals(4, Host.i("gameState"));
		assertEquals("7___", Host.get("codeEntry"));
	}
}
