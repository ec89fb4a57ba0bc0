package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The ledger, unlocked once for 99: the account book of the garden. Its total is the money
 * earned (sales add to it); reaching 14000 raises the goal alert once. Each look notes what was
 * earned since the last one as an entry, and the recent entries can be scrolled.
 */
public final class Ledger {
	public static final long GOAL = 14000L;
	private static final short DIGIT_WIDTH = 10;
	private static final short DIGIT_HEIGHT = 14;
	public static boolean unlocked = false;
	public static long total = 0L;
	// the title banner, frame 0 (TileTables' attack frames)
	public static SpriteSheet mainSheet = null;
	// a coin before each entry, frame 2 (TileTables' projectile frames)
	public static SpriteSheet iconSheet = null;
	// the digits 0 to 9 of the total
	public static SpriteSheet digitSheet = null;
	// the arrows up (0) and down (1) shown while there is more to scroll to
	public static SpriteSheet buttonSheet = null;
	// the box round the total, frame 1 (TileTables' sprite frames)
	public static SpriteSheet frameSheet = null;
	// the entries as text, newest first, made again when null
	public static Object cachedData = null;
	/**
	 * The sixteen latest entries, newest at 0; once all are used, a new entry drops the oldest.
	 */
	private static final long[] entries = new long[16];
	private static short count = 0;
	// the total at the last look
	private static long noted = 0L;
	private static short scroll = 0;

	/**
	 * A fresh look: the sheets loaded, what was earned since the last look noted, the newest
	 * entry on top.
	 */
	public static void open() {
		scroll = 0;
		loadSheets();
		// Count 0 hides the old entries; their values stay until they are overwritten.
		if (total < noted) {
			// a new game
			count = 0;
		} else if (total > noted) {
			// Every entry moves down one place, and the sixteenth falls off.
			System.arraycopy(entries, 0, entries, 1, entries.length - 1);
			// Say 250 has been earned by now and 100 by the last look: the entry is +150.
			entries[0] = total - noted;
			if (count < entries.length) {
				++count;
			}
		}
		// The next look counts only what is earned from here on. A look with nothing earned adds
		// no entry.
		noted = total;
		// The texts are made again from the new entries at the next paint.
		cachedData = null;
		SoftKeys.needsRepaint = true;
	}

	/**
	 * Back from the close message: scrolled as before.
	 */
	public static void resume() {
		SoftKeys.needsRepaint = true;
	}

	public static void close() {
		BioSimController.setState(BioSimController.STATE_GAME);
	}

	/**
	 * Up and down scroll the entries; back asks whether to close the ledger.
	 */
	public static void update() {
		if (Input.downPressed) {
			// Scrolling down has no limit here; paint brings scroll back to at most count - rows.
			++scroll;
			SoftKeys.needsRepaint = true;
		} else if (Input.upPressed && scroll > 0) {
			--scroll;
			SoftKeys.needsRepaint = true;
		}
		// Each press is taken once, even one that does nothing at the top.
		Input.downPressed = false;
		Input.upPressed = false;
		if (Input.backPressed) {
			Input.resetAll();
			BioSimController.showMessageBox(SoftKeys.text(507), BioSimController.ACTION_CLOSE_LEDGER,
					BioSimController.ACTION_RESUME_LEDGER, 13, 8, (byte) -1, true, true);
			BioSimController.setState(BioSimController.STATE_MESSAGE);
			SoftKeys.needsRepaint = true;
		} else {
			// fire does nothing here
			Input.consume();
		}
	}

	public static void paint(Graphics graphics) {
		// Painting happens only after a change: every step that changes what is shown sets
		// needsRepaint.
		if (!SoftKeys.needsRepaint) {
			return;
		}
		SoftKeys.needsRepaint = false;
		// The sheets are loaded here too if the ledger is painted before open.
		if (mainSheet == null) {
			loadSheets();
		}
		SoftKeys.paintBackground(graphics);
		int middle = Device.width >> 1;
		// the banner is 104 x 36 above its point, the box 88 x 48 below its point
		mainSheet.setFrame(0);
		// 52 is half the banner's 104, so the banner is centred.
		mainSheet.setPosition(middle - 52, 38);
		mainSheet.paint(graphics);
		SoftKeys.text(448).paint(graphics, -199, 20 - (LayoutConstants.lineHeight >> 1));
		frameSheet.setFrame(1);
		// 44 is half the box's 88.
		frameSheet.setPosition(middle - 44, 42);
		frameSheet.paint(graphics);
		String digits = String.valueOf(total);
		for (short at = 0; at < digits.length(); ++at) {
			digitSheet.setFrame(digits.charAt(at) - '0');
			// The digits are centred on the middle and on y 66. For 1250, four digits span 40 px
			// from middle - 20.
			digitSheet.setPosition(middle - digits.length() * DIGIT_WIDTH / 2 + at * DIGIT_WIDTH, 66 - DIGIT_HEIGHT / 2);
			digitSheet.paint(graphics);
		}
		int y = 96;
		line(SoftKeys.text(503), total).paint(graphics, 12, y);
		line(SoftKeys.text(501), GOAL).paint(graphics, 12, y + LayoutConstants.lineHeight);
		line(SoftKeys.text(189), Actions.money).paint(graphics, 12, y + LayoutConstants.lineHeight * 2);
		y += LayoutConstants.lineHeight * 3 + LayoutConstants.gap;
		SoftKeys.text(504).paint(graphics, 12, y);
		y += LayoutConstants.lineHeight + 2;
		int rowHeight = LayoutConstants.lineHeight + 2;
		// As many rows as fit above the last line and a 12 px margin.
		short rows = (short) ((Device.height - y - LayoutConstants.lineHeight - 12) / rowHeight);
		if (count == 0) {
			SoftKeys.text(505).paint(graphics, 28, y);
		}
		// The last page is kept full: 16 entries and 5 rows allow scroll 0 to 11. Fewer entries
		// than rows give 0.
		if (scroll > count - rows) {
			scroll = (short) Math.max(0, count - rows);
		}
		// Made once per look, as open clears it.
		if (cachedData == null) {
			LayoutConstants[] texts = new LayoutConstants[count];
			for (short entry = 0; entry < count; ++entry) {
				texts[entry] = new LayoutConstants("+" + entries[entry]);
			}
			cachedData = texts;
		}
		LayoutConstants[] texts = (LayoutConstants[]) cachedData;
		for (short row = 0; row < rows && scroll + row < count; ++row) {
			int rowY = y + row * rowHeight;
			// the coin is 7 x 8 above and left of its point
			iconSheet.setFrame(2);
			iconSheet.setPosition(22, rowY + (LayoutConstants.lineHeight >> 1) + 4);
			iconSheet.paint(graphics);
			texts[scroll + row].paint(graphics, 28, rowY);
		}
		if (scroll > 0) {
			buttonSheet.setFrame(0);
			buttonSheet.setPosition(Device.width - 24, y);
			buttonSheet.paint(graphics);
		}
		if (scroll + rows < count) {
			buttonSheet.setFrame(1);
			// 8 is the arrow's height, so the arrow ends at the bottom of the last row.
			buttonSheet.setPosition(Device.width - 24, y + rows * rowHeight - 8);
			buttonSheet.paint(graphics);
		}
		SoftKeys.paintSoftKeys(graphics, -1, 8);
	}

	private static void loadSheets() {
		// Each call loads the images anew, and open calls it on every look.
		mainSheet = new SpriteSheet(Resources.loadImage("ledger"), TileTables.attackRects, TileTables.attackAnchors);
		iconSheet = new SpriteSheet(Resources.loadImage("ledger_icons"), TileTables.projectileRects,
				TileTables.projectileAnchors);
		digitSheet = new SpriteSheet(Resources.loadImage("ledger_digits"), DIGIT_WIDTH, DIGIT_HEIGHT);
		buttonSheet = new SpriteSheet(Resources.loadImage("ledger_buttons"), (short) 12, (short) 8);
		frameSheet = new SpriteSheet(Resources.loadImage("ledger_frame"), TileTables.spriteRects, TileTables.spriteAnchors);
	}

	/**
	 * "text: value".
	 */
	private static LayoutConstants line(LayoutConstants text, long value) {
		LayoutConstants line = new LayoutConstants("");
		line.append(text);
		line.append(new LayoutConstants(": " + value));
		return line;
	}
}
