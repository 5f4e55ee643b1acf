/*
 * Pauses the game with a soft key and by hiding the canvas. It then checks that resuming writes
 * the saved record, that the sound toggle works inside the pause menu, that the menu can leave to
 * the main menu, and that quitting from it destroys the MIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class PauseTest {

	@Test
	public void theSoftKeysAndHidingTheCanvasPauseResumeSavesAndExitQuits() {
		Host.bootToMenu();
		Host.play(2);
		Host.press("SOFT_RIGHT");
		assertEquals(5, Host.i("gameState"));
		// levelNumber is 3 while resuming and is then set back to 2. Reading the record with
		// persistRecord(false) gives 3 only if the resume itself wrote the record.
		Host.set("levelNumber", 3);
		Host.press("NAV_SELECT");
		assertEquals("resumed", 0, Host.i("gameState"));
		Host.set("levelNumber", 2);
		Host.call("persistRecord", false);
		assertEquals("resume saved the record", 3, Host.i("levelNumber"));
		Host.set("levelNumber", 2);

		Display display = Display.getDisplay(Host.midlet);
		Displayable canvas = display.getCurrent();
		// Showing a Form in place of the canvas hides it the way a phone call would. The canvas is
		// kept so it can be shown again.
		display.setCurrent(new Form("Incoming call"));
		Host.waitFor("an interruption pauses", 5000, () -> Host.b("paused"));
		assertEquals(5, Host.i("gameState"));
		display.setCurrent(canvas);
		Host.waitFor("the canvas shown again", 5000, () -> !Host.b("paused"));
		Host.press("NAV_DOWN");
		Host.press("DIGIT_5");
		assertFalse(Host.b("soundOn"));
		// gameState is still 5 after DIGIT_5 switches the sound off, so the pause menu stays open.
		assertEquals(5, Host.i("gameState"));
		Host.press("NAV_DOWN");
		Host.press("NAV_SELECT");
		assertEquals("to the main menu", 4, Host.i("gameState"));

		Host.play(2);
		Host.press("SOFT_LEFT");
		// NAV_UP and NAV_SELECT in the menu opened by SOFT_LEFT pick the quit entry. Success is
		// seen when a different MIDlet becomes current.
		Host.press("NAV_UP");
		Host.press("NAV_SELECT");
		Host.waitFor("the MIDlet destroyed", 5000, () -> MIDletBridge.getCurrentMIDlet() != Host.midlet);
	}
}
