/*
 * Reads the text table once when the class loads and offers drawing helpers that other screens
 * share: the background, the bottom row of key labels or icons, and a progress bar. The page state
 * runs as prepare, then pageMode and pageReturnState being set (select sets the return state with
 * defaultSelection), then updatePage on each tick and paintPage to draw. updatePage builds and
 * lays out pageText only when it is null, scrolls it with up and down, and on back or fire goes
 * back to pageReturnState.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

import phone.Midlet;

/**
 * The text table, the screen background and soft-key labels, the loading list, and the pages
 * (help and map) of STATE_PAGE.
 */
public final class SoftKeys {
	public static boolean needsRepaint = true;
	// entry n of the text table, read from /res/text.txt where a line "n text" gives entry n
	public static LayoutConstants[] texts = new LayoutConstants[560];
	public static SpriteSheet iconSprite;
	public static final String[] resourceList = {"icons", "plant_status_icons", "alerts", "transgenes_hormones",
			"action_menu", "pieces", "objects"};
	public static boolean resourcesReady = false;
	public static byte defaultSelection = 0;
	public static final byte MODE_HELP = 0;
	public static final byte MODE_MAP = 1;
	public static byte pageMode = MODE_HELP;
	// the state a page returns to
	public static byte pageReturnState = -1;
	private static LayoutConstants pageText = null;

	static {
		try {
			DataInputStream stream = new DataInputStream(Midlet.openResource("/res/text.txt"));
			// The whole file is read into one buffer and decoded as UTF-8 before it is split into
			// lines.
			byte[] data = new byte[stream.available()];
			stream.readFully(data);
			stream.close();
			String all = new String(data, "UTF-8");
			int start = 0;
			while (start < all.length()) {
				// The last line may have no newline, so its end falls back to the length of the
				// string.
				int end = all.indexOf('\n', start);
				if (end == -1) {
					end = all.length();
				}
				String line = all.substring(start, end);
				int space = line.indexOf(' ');
				// For a line "12 Hello", space is 2 and entry 12 becomes "Hello"; a line with no
				// space, or one that starts with a space, is skipped.
				if (space > 0) {
					texts[Integer.parseInt(line.substring(0, space))] = new LayoutConstants(line.substring(space + 1));
				}
				start = end + 1;
			}
		} catch (IOException exception) {
			Resources.logError("In load: text.txt");
		}
		// Every entry still unset, and all of them if the file could not be read, becomes an empty
		// text, so text(n) returns no null for an index below 560.
		for (short index = 0; index < texts.length; ++index) {
			if (texts[index] == null) {
				texts[index] = new LayoutConstants("");
			}
		}
		iconSprite = new SpriteSheet(Resources.loadImage("icons"), TileTables.effectRects, TileTables.effectAnchors);
	}

	public static LayoutConstants text(int index) {
		return texts[index];
	}

	public static void paintBackground(Graphics graphics) {
		graphics.setClip(0, 0, Device.width, Device.height);
		graphics.setColor(0xE8F4F0);
		graphics.fillRect(0, 0, Device.width, Device.height);
	}

	/**
	 * The labels of the two soft keys by text index; -1 leaves a key blank.
	 */
	public static void paintSoftKeys(Graphics graphics, int left, int right) {
		paintLabeledKeys(graphics, left, -1, right);
	}

	public static void paintLabeledKeys(Graphics graphics, int left, int centre, int right) {
		// The labels sit one line height plus 2 pixels above the bottom edge of the screen.
		int y = Device.height - LayoutConstants.lineHeight - 2;
		if (left != -1) {
			text(left).paint(graphics, 4, y);
		}
		if (centre != -1) {
			text(centre).paint(graphics, -199, y);
		}
		if (right != -1) {
			// The right label's width is subtracted so that it ends 4 pixels from the right edge.
			text(right).paint(graphics, Device.width - 4 - text(right).width, y);
		}
	}

	/**
	 * Icons of iconSprite in place of the key labels; -1 leaves a key blank.
	 */
	public static void paintKeyIcons(Graphics graphics, byte left, byte centre, byte right) {
		int y = Device.height - 2;
		if (left != -1) {
			iconSprite.setFrame(left);
			iconSprite.setPosition(12, y);
			iconSprite.paint(graphics);
		}
		if (centre != -1) {
			iconSprite.setFrame(centre);
			iconSprite.setPosition(Device.width >> 1, y);
			iconSprite.paint(graphics);
		}
		if (right != -1) {
			iconSprite.setFrame(right);
			iconSprite.setPosition(Device.width - 12, y);
			iconSprite.paint(graphics);
		}
	}

	public static void paintProgress(Graphics graphics, int percent, int y) {
		int width = Device.width - 48;
		graphics.setColor(0x102040);
		graphics.drawRect(24, y, width, 8);
		graphics.setColor(0x41BCFF);
		// The fill is the inner width scaled by percent with integer division: on a screen 176
		// wide, width is 128, and 50 percent fills 127 * 50 / 100 = 63 pixels.
		graphics.fillRect(25, y + 1, (width - 1) * percent / 100, 7);
	}

	public static void prepareLoading() {
		resourcesReady = false;
	}

	/**
	 * Resets the page to its top; pageMode and pageReturnState are set after it.
	 */
	public static void prepare() {
		pageText = null;
	}

	public static LayoutConstants getHintBar() {
		return new LayoutConstants(new StringBuffer().append(BioSimController.world.primaryIndex).append("/")
				.append(Commands.AREA_COUNT).toString());
	}

	public static void select(byte index, byte selection) {
		defaultSelection = selection;
		pageReturnState = index;
	}

	public static void updatePage() {
		// A null pageText means the page has not been built; prepare clears it, so the text is
		// built and laid out once for each visit.
		if (pageText == null) {
			pageText = new LayoutConstants("");
			if (pageMode == MODE_MAP) {
				// the map: each area with its places, the one played marked
				for (byte area = 1; area <= Commands.AREA_COUNT; ++area) {
					Commands shown = (Commands) Commands.areas.get(area);
					pageText.append(new LayoutConstants(area == BioSimController.world.primaryIndex ? "> " : ""));
					pageText.append(shown.nameText());
					pageText.append(new LayoutConstants(": "));
					pageText.append(shown.getDetail(0));
					pageText.append(new LayoutConstants(" ^"));
				}
			} else {
				pageText.append(text(3));
			}
			// The box leaves 12 pixels on each side and keeps two line heights for the title and
			// the key row.
			pageText.layout(Device.width - 24, Device.height - 24 - (LayoutConstants.lineHeight << 1));
			needsRepaint = true;
		}
		// A repaint is asked for only when scroll reports that the text moved.
		if (Input.downPressed && pageText.scroll(true) || Input.upPressed && pageText.scroll(false)) {
			needsRepaint = true;
		}
		if (Input.backPressed || Input.firePressed) {
			Input.consume();
			BioSimController.setState(pageReturnState);
			needsRepaint = true;
		}
	}

	public static void paintPage(Graphics graphics) {
		needsRepaint = false;
		paintBackground(graphics);
		if (pageText != null) {
			// The title is entry 4 for the map and entry 1 for help.
			text(pageMode == MODE_MAP ? 4 : 1).paint(graphics, -199, LayoutConstants.padding >> 1);
			pageText.paintBox(graphics, 12, LayoutConstants.lineHeight << 1, false);
		}
		paintSoftKeys(graphics, 13, -1);
	}
}
