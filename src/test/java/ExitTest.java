import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {

	@Test
	public void exitSavesTheProgressAndDestroysTheMidlet() {
		Host.bootToMenu();
		Host.set("levelNumber", 4);
		Host.choose(5);
		Host.waitFor("the MIDlet destroyed", 5000, () -> MIDletBridge.getCurrentMIDlet() != Host.midlet);
		assertEquals(-1, Host.i("gameState"));
		assertNotSame(Host.midlet, MIDletBridge.getCurrentMIDlet());
	}
}
