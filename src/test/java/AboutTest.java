import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AboutTest {

	static void openAbout() {
		Host.choose(4);
		assertEquals(6, Host.i("gameState"));
	}

	@Test
	public void tenPagesTurnWithTheRightSoftKeyAndSelectGoesBack() {
		Host.bootToMenu();
		openAbout();
		String[] texts = (String[]) Host.get("texts");
		assertTrue(texts[0], texts[0].endsWith("Version 1.0.0"));
		for (int page = 1; page < 10; page++) {
			Host.press("SOFT_RIGHT");
			assertEquals(page, Host.i("stateTimer") / 64);
			assertEquals(6, Host.i("gameState"));
		}
		Host.press("SOFT_RIGHT");
		assertEquals(4, Host.i("gameState"));

		openAbout();
		Host.press("SOFT_RIGHT");
		Host.press("NAV_SELECT");
		assertEquals(4, Host.i("gameState"));
		assertEquals(0, Host.i("menuMode"));
	}
}
