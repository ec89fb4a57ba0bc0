package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Journal {
	public static boolean unlocked = false;
	public static long total = 0L;
	public static SpriteSheet mainSheet = null;
	public static SpriteSheet iconSheet = null;

	public static void open() {
	}

	public static void resume() {
	}

	public static void close() {
		BioSimController.setState(BioSimController.STATE_GAME);
	}

	public static void update() {
		if (Input.backPressed) {
			Input.consume();
			close();
		}
	}

	public static void paint(Graphics graphics) {
		SoftKeys.paintBackground(graphics);
	}
}
