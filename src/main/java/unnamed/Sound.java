package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The sound settings screen, and the sounds and music played by them.
 */
public final class Sound {
	public static final byte SOUND_TRADE = 0;

	public static void play(byte sound, byte times) {
	}

	public static void playMusic(boolean play) {
	}

	public static void stopMusic() {
	}

	public static void nextTrack() {
	}

	public static void update() {
		if (Input.backPressed || Input.firePressed) {
			Input.consume();
			BioSimController.setState(BioSimController.prevMode);
		}
	}

	public static void paint(Graphics graphics) {
		SoftKeys.paintBackground(graphics);
	}
}
