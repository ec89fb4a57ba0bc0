package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class Snapshot {
	public static void begin(Image image, DataOutputStream out) throws IOException {
	}

	public static short progress() {
		return 100;
	}

	public static void step(Image image, DataOutputStream out) throws IOException {
	}
}
