import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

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

	static void hold(String name) {
		waitFor("input unlocked", 5000, () -> i("inputLock") == 0);
		((J2SEInputMethod) DeviceFactory.getDevice().getInputMethod()).buttonPressed(button(name), '\0');
	}

	static void release(String name) {
		((J2SEInputMethod) DeviceFactory.getDevice().getInputMethod()).buttonReleased(button(name), '\0');
	}

	/**
	 * Moves to the given item of the menu on screen and selects it.
	 */
	static void choose(int item) {
		for (int n = 0; n < 6 && i("menuIndex") != item; n++) {
			press("NAV_RIGHT");
		}
		assertEquals(item, i("menuIndex"));
		press("NAV_SELECT");
	}

	/**
	 * Presses and releases a button of the device profile, giving the game a frame to see it.
	 */
	static void press(String name) {
		hold(name);
		frames(2);
		release(name);
		frames(1);
	}
}
