/*
 * Boots twice with file storage. The first run changes the level, unlocked levels, sound and bonus
 * flags, then quits through menu choice 5; the second run reads those values back after the loader
 * has started.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class SavedProgressTest {

	@Test
	public void theRecordSavedAtExitIsReadAtTheNextStart() throws Exception {
		// A new directory under target is set as user.home before the boot, so no record left by
		// another run can be read.
		File home = Files.createTempDirectory(Paths.get("target"), "home").toFile();
		System.setProperty("user.home", home.getPath());
		Host.boot("file");
		Host.waitFor("main menu", 30000, () -> Host.i("gameState") == 4 && Host.i("inputLock") == 0);
		Host.set("levelNumber", 6);
		Host.set("unlockedLevels", 6);
		Host.set("soundOn", false);
		Host.set("bonusFlags", new boolean[] { true, true });
		Host.choose(5);
		Host.waitFor("the MIDlet destroyed", 5000, () -> MIDletBridge.getCurrentMIDlet() != Host.midlet);

		Host.boot("file");
		// Waiting for loadStep above 0 while gameState is 1 makes sure the saved record has been
		// read before the fields are checked.
		Host.waitFor("the saved record read", 30000, () -> Host.i("gameState") == 1 && Host.i("loadStep") > 0);
		assertEquals(6, Host.i("levelNumber"));
		assertEquals(6, Host.i("unlockedLevels"));
		assertFalse(Host.b("soundOn"));
		assertArrayEquals(new boolean[] { true, true }, (boolean[]) Host.get("bonusFlags"));
	}
}
