import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEButton;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Starts MainMidlet in MicroEmulator's Headless mode the way the README's start command does
 * (device profile, MIDlet class path, manifest properties), presses the device's buttons, and
 * reads and writes the game's fields. MicroEmulator loads the game in a class loader of its own,
 * so the fields are reached through that loader.
 */
final class Host {

	static MIDlet midlet;

	static void boot(String rms) {
		Headless.main(new String[] { "--rms", rms, "--device", "device/device.xml", "--propertiesjad",
				"target/classes/META-INF/MANIFEST.MF", "--appclasspath", "target/classes", "MainMidlet" });
		midlet = MIDletBridge.getCurrentMIDlet();
	}

	/**
	 * Boots and waits for the main menu.
	 */
	static void bootToMenu() {
		boot("memory");
		waitFor("main menu", 30000, () -> i("gameState") == 4 && i("inputLock") == 0);
	}

	static Class<?> type(String name) {
		try {
			return midlet.getClass().getClassLoader().loadClass(name);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	static Field field(Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	/**
	 * A static field of MainGameCanvas, or of another class as "Class.field", or a field of the
	 * object given.
	 */
	static Object get(String name) {
		try {
			if (name.indexOf('.') < 0) {
				return field(type("MainGameCanvas"), name).get(null);
			}
			return field(type(name.substring(0, name.indexOf('.'))), name.substring(name.indexOf('.') + 1)).get(null);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	static Object get(Object o, String name) {
		try {
			return field(o.getClass(), name).get(o);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	static int i(String name) {
		return ((Number) get(name)).intValue();
	}

	static int i(Object o, String name) {
		return ((Number) get(o, name)).intValue();
	}

	static boolean b(String name) {
		return (Boolean) get(name);
	}

	static void set(String name, Object value) {
		try {
			field(type("MainGameCanvas"), name).set(null, value);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	static void set(Object o, String name, Object value) {
		try {
			field(o.getClass(), name).set(o, value);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Calls a method of MainGameCanvas (static, or on the canvas) by name and argument count.
	 */
	static Object call(String name, Object... args) {
		try {
			for (Method m : type("MainGameCanvas").getDeclaredMethods()) {
				if (m.getName().equals(name) && m.getParameterCount() == args.length) {
					m.setAccessible(true);
					return m.invoke(get("instance"), args);
				}
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		throw new AssertionError("no method " + name);
	}

	interface Condition {
		boolean holds();
	}

	static void waitFor(String what, long ms, Condition c) {
		long end = System.currentTimeMillis() + ms;
		while (!c.holds()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what + " (gameState " + i("gameState") + ")");
			}
			sleep(10);
		}
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Waits until the game loop has run n more frames, or has ended.
	 */
	static void frames(int n) {
		int end = i("frameCount") + n;
		waitFor(n + " frames", 2000L + n * 300L, () -> i("frameCount") >= end || i("gameState") == -1);
	}

	static J2SEButton button(String name) {
		for (Object o : DeviceFactory.getDevice().getButtons()) {
			if (((J2SEButton) o).getName().equals(name)) {
				return (J2SEButton) o;
			}
		}
		throw new AssertionError("no button " + name);
	}

	static J2SEInputMethod input() {
		return (J2SEInputMethod) DeviceFactory.getDevice().getInputMethod();
	}

	/**
	 * Presses a button and waits until the game has taken the key and run a frame with it held.
	 * MicroEmulator hands keys to the game on a thread of its own, so a key can arrive late; a key
	 * that the game drops while its input is locked times out here.
	 */
	static void hold(String name) {
		waitFor("input unlocked", 5000, () -> i("inputLock") == 0);
		set("lastKey", 0);
		input().buttonPressed(button(name), '\0');
		waitFor(name + " taken", 5000, () -> i("lastKey") == button(name).getKeyCode());
		frames(2);
	}

	/**
	 * Releases a button and waits until the game has run a frame with no key held (the tests hold
	 * one at a time). The device sends a release 50 ms late from a timer of its input method, then
	 * through the Display's event queue; a key pressed before it arrives would be let go with it.
	 */
	static void release(String name) {
		input().buttonReleased(button(name), '\0');
		CountDownLatch sent = new CountDownLatch(1);
		((Timer) get(input(), "keyReleasedDelayTimer")).schedule(new TimerTask() {
			public void run() {
				Display.getDisplay(midlet).callSerially(sent::countDown);
			}
		}, 50);
		waitFor(name + " released", 5000, () -> sent.getCount() == 0 || i("gameState") == -1);
		waitFor(name + " let go", 5000, () -> (i("prevKeys") | i("heldKeys") | i("pendingReleases")) == 0 || i("gameState") == -1);
	}

	/**
	 * Moves to the given item of the main menu, one press a step, and selects it.
	 */
	static void choose(int item) {
		int items = ((Object[]) get("mainMenuItems")).length;
		for (int n = (item - i("menuIndex") + items) % items; n > 0; n--) {
			press("NAV_RIGHT");
		}
		assertEquals(item, i("menuIndex"));
		press("NAV_SELECT");
	}

	/**
	 * Presses and releases a button of the device profile.
	 */
	static void press(String name) {
		hold(name);
		release(name);
	}

	/**
	 * Starts the level from the main menu's "Continue", as a saved level would, and waits until
	 * the player takes keys (15 frames of play after the title card).
	 */
	static void play(int level) {
		if (i("gameState") != 4) {
			toMenu();
		}
		set("levelNumber", level);
		choose(0);
		waitFor("the title card", 30000, () -> i("gameState") == 9);
		press("DIGIT_5");
		waitFor("play", 5000, () -> i("gameState") == 0 || i("gameState") == 18 || i("gameState") == 20);
		long end = System.currentTimeMillis() + 10000;
		while (i("groundedTicks") < 15 && System.currentTimeMillis() < end) {
			dismiss();
			frames(1);
		}
	}

	/**
	 * Back to the main menu from wherever the game is: from play through the pause menu's
	 * "Menu" item, passing title cards, the ending and the About pages with a key.
	 */
	static void toMenu() {
		long end = System.currentTimeMillis() + 60000;
		while (i("gameState") != 4 || i("menuMode") != 0) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("no way back to the main menu (gameState " + i("gameState") + ")");
			}
			int state = i("gameState");
			if (state == 0 || state == 18 || state == 20) {
				press("SOFT_LEFT");
			} else if (state == 5) {
				press(i("menuIndex") == 2 ? "NAV_SELECT" : "NAV_DOWN");
			} else if (state == 9 || state == 17) {
				press("DIGIT_5");
			} else if (state == 6 || state == 13 || state == 19) {
				press("NAV_SELECT");
			} else if (state == 4) {
				set("menuMode", 0);
			} else {
				frames(1);
			}
		}
		set("menuIndex", 0);
		waitFor("the main menu", 5000, () -> i("inputLock") == 0);
	}

	static Object player() {
		return get("player");
	}

	static int x(Object actor) {
		return i(actor, "posX") >> 8;
	}

	static int y(Object actor) {
		return i(actor, "posY") >> 8;
	}

	/**
	 * Puts the player at (x, y) in pixels between two frames, and lets the camera catch up.
	 */
	static void teleport(int x, int y) {
		frames(1);
		set(player(), "posX", x << 8);
		set(player(), "posY", y << 8);
		frames(12);
	}

	/**
	 * Closes a speech box that stops the game.
	 */
	static void dismiss() {
		if (i("gameState") == 18) {
			frames(7);
			press("DIGIT_5");
			waitFor("play", 5000, () -> i("gameState") != 18);
		}
	}

	/**
	 * Holds the button until the player's x passes the given x (or the frames run out), closing
	 * speech boxes on the way.
	 */
	static void walk(String button, int x, int maxFrames) {
		boolean right = !button.equals("NAV_LEFT") && !button.equals("DIGIT_4");
		hold(button);
		for (int n = 0; n < maxFrames && (right ? x(player()) < x : x(player()) > x); n++) {
			frames(1);
			if (i("gameState") == 18) {
				release(button);
				dismiss();
				hold(button);
			}
		}
		release(button);
		frames(2);
	}

	/**
	 * The level's objects whose type is the one given.
	 */
	static List<Object> objects(int type) {
		List<Object> list = new ArrayList<Object>();
		Object[] all = (Object[]) get("objects");
		for (int n = 0; n < i("objectCount"); n++) {
			if (all[n] != null && i(all[n], "type") == type) {
				list.add(all[n]);
			}
		}
		return list;
	}
}
