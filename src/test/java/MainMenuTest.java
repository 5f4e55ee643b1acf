import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MainMenuTest {

	@Test
	public void itemsCycleBothWaysAndFiveOrSelectChooses() {
		Host.bootToMenu();
		assertEquals(1, Host.i("menuIndex"));
		String[] next = { "NAV_RIGHT", "DIGIT_6", "SOFT_RIGHT", "NAV_RIGHT" };
		for (int n = 0; n < next.length; n++) {
			Host.press(next[n]);
			assertEquals(2 + n, Host.i("menuIndex"));
		}
		Host.press("NAV_RIGHT");
		assertEquals(0, Host.i("menuIndex"));
		String[] previous = { "NAV_LEFT", "DIGIT_4", "SOFT_LEFT" };
		for (int n = 0; n < previous.length; n++) {
			Host.press(previous[n]);
			assertEquals(5 - n, Host.i("menuIndex"));
		}
		Host.press("DIGIT_5");
		assertEquals(4, Host.i("gameState"));
		assertEquals(1, Host.i("menuMode"));
		Host.press("NAV_LEFT");
		Host.press("NAV_SELECT");
		assertEquals(0, Host.i("menuMode"));
	}
}
