/*
 * Selects the last main menu item, then waits for MicroEmulator's current MIDlet to change and
 * expects gameState -1, the value Host.frames treats as the loop having ended.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {

	@Test
	public void exitEndsTheGameLoopAndDestroysTheMidlet() {
		Host.bootToMenu();
		Host.choose(5);
		Host.waitFor("the MIDlet destroyed", 5000, () -> MIDletBridge.getCurrentMIDlet() != Host.midlet);
		assertEquals(-1, Host.i("gameState"));
	}
}
