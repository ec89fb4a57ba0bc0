package unnamed;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.device.j2se.J2SEDevice;

/**
 * Test helper: MicroEmulator's headless phone, on the tests' own class loader. Either the start
 * runs the game with its frame loop and the keys go to its canvas (start), or the test runs the
 * frames itself as that loop does (newGame, press).
 */
final class Phone {
	/**
	 * Negative key codes of the phone's fire, soft and direction keys.
	 */
	static final int FIRE = -5;
	static final int LEFT_SOFT = -6;
	static final int BACK = -7;
	static final int UP = -1;
	static final int DOWN = -2;
	static final int LEFT = -3;
	static final int RIGHT = -4;
	private static Common emulator = null;
	private static Image screen = null;
	private static Graphics graphics = null;

	/**
	 * Sets up the phone; with start, the game is started on it as the start command does.
	 */
	static synchronized Common open(boolean start) throws Exception {
		// One emulator for the whole run. Later calls reuse it, and start counts only on the first
		// call.
		if (emulator == null) {
			System.setProperty("java.awt.headless", "true");
			// The private field is taken from a new Headless, so the emulator is used without
			// Headless's own start.
			Field field = Headless.class.getDeclaredField("emulator");
			field.setAccessible(true);
			emulator = (Common) field.get(new Headless());
			List arguments = new ArrayList();
			// Game classes come from the tests' own loader, so the tests see the same statics the
			// game changes.
			arguments.add("--usesystemclassloader");
			// Record stores are kept in memory, so nothing is left between runs.
			arguments.add("--rms");
			arguments.add("memory");
			// The screen is 240 by 320, the size MenuTest restores for Device.
			arguments.add("--resizableDevice");
			arguments.add("240");
			arguments.add("320");
			if (start) {
				// The MIDlet is named only when the game is to be started on the phone.
				arguments.add("phone.Midlet");
			}
			emulator.initParams(arguments, null, J2SEDevice.class);
			emulator.initMIDlet(start);
		}
		return emulator;
	}

	/**
	 * The start runs again, as when the phone is switched on: nothing of the last run is left in
	 * memory but what the start reads back.
	 */
	static void restart() throws Exception {
		// Clears what would otherwise survive in statics, before the start runs again and reads
		// back what is stored.
		BioSimController.world = null;
		Inventory.clear();
		Actions.money = 150L;
		BioSimController.currentState = BioSimController.STATE_START;
		emulator.initMIDlet(true);
	}

	/**
	 * Waits, up to ten seconds, for the running game to reach the state.
	 */
	static void await(byte state) throws Exception {
		// On timeout it returns quietly, so callers must check the state themselves.
		long end = System.currentTimeMillis() + 10000L;
		while (BioSimController.currentState != state && System.currentTimeMillis() < end) {
			Thread.sleep(10);
		}
	}

	/**
	 * Keys pressed and let go on the running game's canvas, as the phone's keypad does.
	 */
	static void keys(int... keyCodes) throws Exception {
		for (int index = 0; index < keyCodes.length; ++index) {
			MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(keyCodes[index]);
			// The pauses give the running frame loop time to see the press and the release as
			// separate events.
			Thread.sleep(120);
			MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(keyCodes[index]);
			Thread.sleep(120);
		}
	}

	/**
	 * Without the start's frame loop: the first call reads the game's tables as the start does;
	 * then a new game is made as Start over makes it, and its first frame shows the game screen.
	 */
	static void newGame() throws Exception {
		open(false);
		// The tables are read once per run; afterwards instance is set and this is skipped.
		if (phone.Midlet.instance == null) {
			new phone.Midlet();
			new BioSimController();
			BioSimController.init();
			// An image of the device's size is drawn on, so colour can read back what was painted.
			screen = Image.createImage(Device.width, Device.height);
			graphics = screen.getGraphics();
		}
		// Clears input left by an earlier test before the new game starts.
		Input.resetAll();
		Commands.startOver();
		frame();
	}

	/**
	 * One frame of the start's loop.
	 */
	static void frame() {
		BioSimController.update();
		Input.endFrame();
		BioSimController.paint(graphics);
	}

	/**
	 * One frame of the start's loop with the key pressed, let go after it.
	 */
	static void press(int keyCode) {
		// The key is down only for this update and let go before the frame ends, as a single tap
		// is.
		Input.pressKey(keyCode, true);
		BioSimController.update();
		Input.pressKey(keyCode, false);
		Input.endFrame();
		BioSimController.paint(graphics);
	}

	/**
	 * The colour the last frame left at that point of the screen.
	 */
	static int colour(int x, int y) {
		int[] pixel = new int[1];
		screen.getRGB(pixel, 0, 1, x, y, 1, 1);
		// Drops the alpha byte.
		return pixel[0] & 0xFFFFFF;
	}

	/**
	 * How many alerts of that kind wait to be read.
	 */
	static int alerts(byte kind) {
		int found = 0;
		for (short at = 0; at < BioSimController.alerts.size; ++at) {
			// The alerts are looked up through keys[0] to keys[size - 1].
			if (((Dialog) BioSimController.alerts.get(BioSimController.alerts.keys[at])).kind == kind) {
				++found;
			}
		}
		return found;
	}

	static void press(int keyCode, int times) {
		for (int time = 0; time < times; ++time) {
			press(keyCode);
		}
	}
}
