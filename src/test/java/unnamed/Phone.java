package unnamed;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

/**
 * Test helper: MicroEmulator's headless phone, on the tests' own class loader.
 */
final class Phone {
	private static Common emulator = null;

	/**
	 * Sets up the phone; with start, the game is started on it as the start command does.
	 */
	static synchronized Common open(boolean start) throws Exception {
		if (emulator == null) {
			System.setProperty("java.awt.headless", "true");
			Field field = Headless.class.getDeclaredField("emulator");
			field.setAccessible(true);
			emulator = (Common) field.get(new Headless());
			List arguments = new ArrayList();
			arguments.add("--usesystemclassloader");
			arguments.add("--rms");
			arguments.add("memory");
			arguments.add("--resizableDevice");
			arguments.add("240");
			arguments.add("320");
			if (start) {
				arguments.add("phone.Midlet");
			}
			emulator.initParams(arguments, null, J2SEDevice.class);
			emulator.initMIDlet(start);
		}
		return emulator;
	}

	/**
	 * The phone without the start's frame loop, the game's tables read as init() reads them,
	 * and a new world on the game screen.
	 */
	static void newGame() throws Exception {
		open(false);
		if (phone.Midlet.instance == null) {
			new phone.Midlet();
			BioSimController.init();
		}
		BioSimController.world = null;
		Input.resetAll();
		Actions.phase = Actions.PHASE_NONE;
		Inventory.clear();
		Actions.money = 150L;
		BioSimController.prepareWorld();
		BioSimController.setState(BioSimController.STATE_GAME);
	}

	/**
	 * One frame of the game with these keys pressed.
	 */
	static void press(int keyCode) {
		Input.pressKey(keyCode, true);
		BioSimController.update();
		Input.pressKey(keyCode, false);
		Input.endFrame();
	}
}
