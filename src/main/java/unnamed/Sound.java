package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;

/**
 * The sound settings screen, and the sounds and music played by them. Notes are MIDI note
 * numbers played with Manager.playTone; a sound or the music is played by a thread of its own.
 */
public final class Sound implements Runnable {
	public static final byte SOUND_TRADE = 0;
	// the notes of each sound, NOTE_TIME each
	private static final byte[][] sounds = {{72, 76, 79, 84}};
	private static final short NOTE_TIME = 90;
	// each track is pairs of a note (0 a rest) and its length in eighths, played over and over
	private static final byte[][] tracks = {
			{60, 2, 64, 2, 67, 2, 72, 4, 67, 2, 64, 2, 60, 4, 0, 2},
			{67, 3, 65, 1, 64, 2, 62, 2, 60, 4, 62, 2, 64, 6, 0, 2},
			{57, 2, 60, 2, 64, 4, 62, 2, 60, 2, 59, 4, 57, 4, 0, 4}};
	private static final short EIGHTH = 150;
	private static final byte ROW_SOUND = 0;
	private static final byte ROW_MUSIC = 1;
	private static final byte ROW_VOLUME = 2;
	private static boolean soundOn = true;
	private static boolean musicOn = true;
	// 0 to 100 in steps of 20
	public static byte volume = 60;
	private static byte track = 0;
	// the next note of the track, as an index into it
	private static short position = 0;
	// the thread playing the music; null when the music is paused or stopped
	private static Thread music = null;
	private static byte row = ROW_SOUND;
	// the notes of a sound being played, null for the music
	private final byte[] notes;
	private final byte times;

	private Sound(byte[] notes, byte times) {
		this.notes = notes;
		this.times = times;
	}

	/**
	 * Plays a sound times over, with the sounds on.
	 */
	public static void play(byte sound, byte times) {
		if (soundOn && volume > 0) {
			// Each play starts a new thread, so sounds can overlap each other and the music.
			new Thread(new Sound(sounds[sound], times)).start();
		}
	}

	/**
	 * Starts the music, from where it was paused (with play), or pauses it.
	 */
	public static void playMusic(boolean play) {
		// The null check keeps a second music thread from starting while one plays. position is
		// kept, so play resumes where it paused.
		if (play && musicOn && music == null) {
			music = new Thread(new Sound(null, (byte) 0));
			music.start();
		} else if (!play) {
			music = null;
		}
	}

	/**
	 * Stops the music; it starts again from the beginning of the track.
	 */
	public static void stopMusic() {
		music = null;
		// position is shared with the music thread, so it changes only under the lock on tracks.
		synchronized (tracks) {
			position = 0;
		}
	}

	/**
	 * The next track, from its beginning; the music goes on if it was playing.
	 */
	public static void nextTrack() {
		synchronized (tracks) {
			track = (byte) ((track + 1) % tracks.length);
			position = 0;
		}
	}

	public void run() {
		if (notes != null) {
			for (byte time = 0; time < times; ++time) {
				for (short at = 0; at < notes.length; ++at) {
					tone(notes[at], NOTE_TIME);
					pause(NOTE_TIME);
				}
			}
			return;
		}
		// Checked once per note, so a pause or stop takes effect after at most one note (6
		// eighths, 900 ms).
		while (music == Thread.currentThread()) {
			byte note;
			short length;
			synchronized (tracks) {
				// Wrapping here also catches a position that a reset or a change of track left
				// past the end. Tracks must have an even length.
				if (position >= tracks[track].length) {
					position = 0;
				}
				note = tracks[track][position];
				length = (short) (tracks[track][position + 1] * EIGHTH);
				position += 2;
			}
			if (note != 0) {
				// The tone is 20 ms shorter than its slot, which leaves a gap between repeated
				// notes.
				tone(note, length - 20);
			}
			pause(length);
		}
	}

	/**
	 * Plays a note at the volume set; a failing media call is ignored.
	 */
	private static void tone(int note, int duration) {
		if (volume > 0) {
			try {
				Manager.playTone(note, duration, volume);
			} catch (Exception exception) {
			}
		}
	}

	private static void pause(long time) {
		try {
			Thread.sleep(time);
		} catch (InterruptedException exception) {
		}
	}

	/**
	 * The settings, in the order load reads them.
	 */
	public static void save(DataOutputStream out) throws IOException {
		out.writeBoolean(soundOn);
		out.writeBoolean(musicOn);
		out.writeByte(volume);
		out.writeByte(track);
	}

	public static void load(DataInputStream in) throws IOException {
		soundOn = in.readBoolean();
		musicOn = in.readBoolean();
		volume = in.readByte();
		// The saved track is reduced modulo the count, so an index past the list wraps.
		track = (byte) (in.readByte() % tracks.length);
		position = 0;
	}

	/**
	 * Up and down choose a setting, fire and right change it (left turns the volume down), back
	 * keeps the settings and returns.
	 */
	public static void update() {
		if (Input.downPressed) {
			Input.downPressed = false;
			// Down moves one row on and wraps from the last row to the first.
			row = (byte) ((row + 1) % 3);
			SoftKeys.needsRepaint = true;
		} else if (Input.upPressed) {
			Input.upPressed = false;
			// Adding 2 modulo 3 is one row back; row 0 goes to 2.
			row = (byte) ((row + 2) % 3);
			SoftKeys.needsRepaint = true;
		} else if (Input.leftPressed || Input.rightPressed || Input.firePressed) {
			// Left turns the setting down; right and fire turn it up.
			change(!Input.leftPressed);
			Input.leftPressed = false;
			Input.rightPressed = false;
			Input.consume();
		} else if (Input.backPressed) {
			Input.consume();
			Overlay.saveState(false);
			BioSimController.setState(BioSimController.soundReturnState);
			SoftKeys.needsRepaint = true;
		}
	}

	/**
	 * Changes the chosen setting: on and off swap, the volume goes up (with up) or down and wraps.
	 */
	private static void change(boolean up) {
		if (row == ROW_SOUND) {
			soundOn = !soundOn;
		} else if (row == ROW_MUSIC) {
			musicOn = !musicOn;
			if (!musicOn) {
				// Turning the music on does not start it here.
				playMusic(false);
			}
		} else {
			// Down adds 100, which is 20 less modulo 120. For example, 0 down gives 100, and 100
			// up gives 0.
			volume = (byte) ((volume + (up ? 20 : 100)) % 120);
		}
		// The test sound plays with the new setting, so switching the sound off plays nothing.
		if (row != ROW_MUSIC) {
			play(SOUND_TRADE, (byte) 1);
		}
		SoftKeys.needsRepaint = true;
	}

	public static void paint(Graphics graphics) {
		SoftKeys.paintBackground(graphics);
		SoftKeys.text(451).paint(graphics, -199, LayoutConstants.padding >> 1);
		int top = LayoutConstants.lineHeight * 3 + LayoutConstants.padding;
		int rowHeight = LayoutConstants.lineHeight + 4;
		for (byte at = 0; at < 3; ++at) {
			int y = top + at * rowHeight;
			if (at == row) {
				graphics.setColor(0xA6E4D9);
				graphics.fillRect(12, y, Device.width - 24, rowHeight);
			}
			LayoutConstants line = new LayoutConstants("");
			if (at == ROW_VOLUME) {
				line.append(SoftKeys.text(522));
				line.append(new LayoutConstants(new StringBuffer().append(": ").append(volume).append("%").toString()));
			} else {
				line.append(SoftKeys.text(at == ROW_SOUND ? 521 : 450));
				line.append(new LayoutConstants(": "));
				line.append(SoftKeys.text((at == ROW_SOUND ? soundOn : musicOn) ? 523 : 524));
			}
			line.paint(graphics, -199, y + 2);
			if (Device.hasPointer && (Input.pointerEvent == 1 || Input.pointerEvent == 2)
					&& Input.pointerY > y && Input.pointerY < y + rowHeight) {
				// A tap chooses the setting; lifting the finger on it changes it.
				row = at;
				Input.firePressed = Input.pointerEvent == 2;
				Input.pointerEvent = 0;
				SoftKeys.needsRepaint = true;
			}
		}
		SoftKeys.paintSoftKeys(graphics, 525, 8);
	}
}
