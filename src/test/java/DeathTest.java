/*
 * Checks the cost of a death on level 1. Walking right from x 156 drops the player into a pit and
 * costs a life. The game then waits in gameState 9 until DIGIT_5 resumes play at the last
 * checkpoint. With no lives left, the game returns to gameState 4, the main menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DeathTest extends InGame {

	static void fallIntoThePit() {
		Host.teleport(156, 143);
		Host.walk("NAV_RIGHT", 170, 10);
	}

	@Test
	public void aDeathCostsALifeAndRestartsAtTheLastCheckpoint() {
		Host.play(1);
		Host.teleport(740, 143);
		Host.walk("NAV_RIGHT", 770, 10);
		// savedX holds the checkpoint x shifted left by 8, so 760 becomes 194560.
		assertEquals("checkpoint", 760 << 8, Host.i("savedX"));
		fallIntoThePit();
		Host.waitFor("the death overlay", 5000, () -> Host.i("overlayTimer") > 0);
		Host.waitFor("the title card again", 10000, () -> Host.i("gameState") == 9);
		assertEquals(4, Host.i("livesLeft"));
		Host.press("DIGIT_5");
		Host.waitFor("play", 5000, () -> Host.i("gameState") == 0);
		assertTrue("at the checkpoint", Math.abs(Host.x(Host.player()) - 760) <= 4);
		assertEquals(143, Host.y(Host.player()));
	}

	@Test
	public void losingTheLastLifeEndsTheGame() {
		Host.play(1);
		Host.set("livesLeft", 0);
		fallIntoThePit();
		Host.waitFor("the main menu", 10000, () -> Host.i("gameState") == 4);
		assertTrue(Host.i("livesLeft") < 0);
	}
}
