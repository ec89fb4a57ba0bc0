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
}
