import org.junit.Before;
import org.junit.BeforeClass;

/**
 * Boots the MIDlet once for the test class and brings the game back to the main menu before
 * each test.
 */
public abstract class InGame {

	@BeforeClass
	public static void boot() {
		Host.bootToMenu();
	}

	@Before
	public void menu() {
		Host.toMenu();
	}
}
