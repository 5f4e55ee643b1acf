/*
 * Walks the game between levels: new game and level select, the exit with its statistics and
 * unlock, level 5's exit condition, and level 7's ending through About to the menu. bonusFlags is
 * cleared before every test, so the normal ending applies unless a test sets it. Level titles come
 * from texts at introTextIndex while the title card (gameState 9) shows.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class LevelFlowTest extends InGame {

	@Before
	public void normalMode() {
		Host.set("bonusFlags", new boolean[] { false, false });
	}

	static String title() {
		return ((String[]) Host.get("texts"))[Host.i("introTextIndex")];
	}

	@Test
	public void newGameLoadsLevelOneShowsItsTitleCardAndPlays() {
		Host.set("unlockedLevels", 1);
		Host.choose(1);
		// Either gameState 3 or 21 is accepted as the loading card.
		Host.waitFor("the loading card", 5000, () -> Host.i("gameState") == 3 || Host.i("gameState") == 21);
		Host.waitFor("the title card", 30000, () -> Host.i("gameState") == 9);
		assertEquals(1, Host.i("levelNumber"));
		assertEquals("LEVEL 1\nTRAINING GROUND", title());
		Host.press("DIGIT_5");
		Host.waitFor("play", 5000, () -> Host.i("gameState") == 0 || Host.i("gameState") == 18);
	}

	@Test
	public void theLevelSelectStartsTheChosenLevelAndContinueTheSavedOne() {
		// With three levels unlocked, item 1 opens the level select (menuMode 2), and two right
		// presses lead to levelNumber 3.
		Host.set("unlockedLevels", 3);
		Host.choose(1);
		assertEquals(2, Host.i("menuMode"));
		Host.press("NAV_RIGHT");
		Host.press("NAV_RIGHT");
		assertEquals(3, Host.i("levelNumber"));
		Host.press("NAV_SELECT");
		Host.waitFor("the title card", 30000, () -> Host.i("gameState") == 9);
		assertEquals("LEVEL 3\nTHE DEPOT", title());
		Host.toMenu();

		// Continue starts the level held in levelNumber, as with a saved level.
		Host.set("levelNumber", 4);
		Host.choose(0);
		Host.waitFor("the title card", 30000, () -> Host.i("gameState") == 9);
		assertEquals("LEVEL 4\nTHE FACTORY", title());
		Host.press("DIGIT_5");
	}

	@Test
	public void theExitShowsTheStatisticsAndLoadsTheNextLevelUnlocked() {
		Host.set("unlockedLevels", 1);
		Host.play(1);
		Host.dismiss();
		Host.teleport(452, 143);
		// Fires at most 30 times, until objectCounters[1], the kill count checked below, becomes
		// 1.
		for (int n = 0; n < 30 && ((int[]) Host.get("objectCounters"))[1] == 0; n++) {
			Host.press("DIGIT_5");
		}
		assertEquals("the soldier shot", 1, ((int[]) Host.get("objectCounters"))[1]);
		Host.teleport(980, 143);
		Host.waitFor("the level-end fade", 5000, () -> Host.i("gameState") == 16);
		Host.waitFor("the statistics", 5000, () -> Host.i("gameState") == 10);
		int[] counters = (int[]) Host.get("objectCounters");
		assertEquals("kills", 1, counters[1]);
		// objectCounters[0] holds the shots, at least 2, and objectCounters[5] the level clock,
		// which must pass 1000.
		assertTrue("shots", counters[0] >= 2);
		assertTrue("the level clock ran", counters[5] > 1000);
		assertEquals(2, Host.i("unlockedLevels"));
		Host.waitFor("the next level", 30000, () -> Host.i("gameState") == 9);
		assertEquals(2, Host.i("levelNumber"));
		Host.press("DIGIT_5");
	}

	@Test
	public void levelFiveEndsOnlyWhenNoEnemyIsOnScreen() {
		Host.play(5);
		// Reaching x 976 sets exitReached, but with soldiers in view gameState stays 0. The player
		// turns left and fires until the state changes.
		Host.teleport(912, 143);
		Host.walk("NAV_RIGHT", 976, 30);
		Host.frames(6);
		assertTrue(Host.b("exitReached"));
		assertEquals("soldiers in view", 0, Host.i("gameState"));
		Host.press("NAV_LEFT");
		for (int n = 0; n < 40 && Host.i("gameState") == 0; n++) {
			Host.press("DIGIT_5");
		}
		Host.waitFor("the level-end fade", 10000, () -> Host.i("gameState") == 16);
		Host.waitFor("the statistics", 5000, () -> Host.i("gameState") == 10);
		Host.waitFor("the next level", 30000, () -> Host.i("gameState") == 9);
		Host.press("DIGIT_5");
	}

	/**
	 * Running into level 7's exit moves levelNumber to 8 and leads to gameState 17, the ending.
	 */
	static void finishLevelSeven() {
		Host.play(7);
		Host.teleport(980, 143);
		Host.waitFor("the statistics", 10000, () -> Host.i("gameState") == 10);
		assertEquals(8, Host.i("levelNumber"));
		Host.waitFor("the ending", 5000, () -> Host.i("gameState") == 17);
		Host.frames(2);
	}

	@Test
	public void theLastLevelLeadsToTheEndingTheAboutPagesAndTheMenu() {
		finishLevelSeven();
		// Sprite 17's palette is 0 in the normal ending and 1 once both bonus flags are set.
		assertEquals(0, Host.i(((Object[]) Host.get("SpriteBank.sprites"))[17], "spritePalette"));
		assertTrue(((String[]) Host.get("texts"))[1].startsWith("MISSION COMPLETE"));
		Host.press("DIGIT_5");
		assertEquals(6, Host.i("gameState"));
		assertTrue(((String[]) Host.get("texts"))[0].startsWith("SIDE SCROLLER"));
		// Ten right soft key presses pass every About page and leave to the menu, with levelNumber
		// back at 1.
		for (int n = 0; n < 10; n++) {
			Host.press("SOFT_RIGHT");
		}
		assertEquals(4, Host.i("gameState"));
		assertEquals(1, Host.i("levelNumber"));

		Host.set("bonusFlags", new boolean[] { true, true });
		Host.frames(3);
		finishLevelSeven();
		assertEquals("the bonus ending", 1, Host.i(((Object[]) Host.get("SpriteBank.sprites"))[17], "spritePalette"));
		assertTrue(((String[]) Host.get("texts"))[0].startsWith("BONUS MODE CLEARED"));
	}
}
