package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The journal, unlocked once for 99: a diary of the plants of the area, a page for each place
 * with a plant, showing how far it has grown. Its total is the growth points gathered by play
 * (each piece a plant grows adds to it); reaching 49000 raises the goal alert once.
 */
public final class Journal {
	public static final long GOAL = 49000L;
	public static boolean unlocked = false;
	public static long total = 0L;
	// the plant pictures, frame 0 to 5 as it grows (TileTables' hitbox frames)
	public static SpriteSheet mainSheet = null;
	// the small icons before the lines of a page (TileTables' projectile frames)
	public static SpriteSheet iconSheet = null;
	private static short page = 0;

	/**
	 * A fresh look: the sheets loaded, on the first page.
	 */
	public static void open() {
		page = 0;
		loadSheets();
		SoftKeys.needsRepaint = true;
	}

	/**
	 * Back from the close message: the page shown before.
	 */
	public static void resume() {
		SoftKeys.needsRepaint = true;
	}

	public static void close() {
		BioSimController.setState(BioSimController.STATE_GAME);
	}

	/**
	 * Up and down (or left and right) turn the pages; back asks whether to close the journal.
	 */
	public static void update() {
		short pages = pageCount();
		// With no plant there are no pages. The keys do nothing, but they are still cleared below.
		if (pages > 0 && (Input.downPressed || Input.rightPressed)) {
			// Turns from the last page round to the first.
			page = (short) ((page + 1) % pages);
			SoftKeys.needsRepaint = true;
		} else if (pages > 0 && (Input.upPressed || Input.leftPressed)) {
			page = (short) ((page + pages - 1) % pages);
			SoftKeys.needsRepaint = true;
		}
		// Cleared even while held, so each press turns one page.
		Input.downPressed = false;
		Input.rightPressed = false;
		Input.upPressed = false;
		Input.leftPressed = false;
		if (Input.backPressed) {
			// Clears the back press, so it is not taken again once the journal resumes.
			Input.resetAll();
			BioSimController.showMessageBox(SoftKeys.text(506), BioSimController.ACTION_CLOSE_JOURNAL,
					BioSimController.ACTION_RESUME_JOURNAL, 13, 8, (byte) -1, true, true);
			BioSimController.setState(BioSimController.STATE_MESSAGE);
			SoftKeys.needsRepaint = true;
		} else {
			// fire does nothing here
			Input.consume();
		}
	}

	public static void paint(Graphics graphics) {
		// Paints only when something has asked for a repaint, so most frames draw nothing.
		if (!SoftKeys.needsRepaint) {
			return;
		}
		SoftKeys.needsRepaint = false;
		// The sheets may not be loaded if the journal is painted without open.
		if (mainSheet == null) {
			loadSheets();
		}
		SoftKeys.paintBackground(graphics);
		SoftKeys.text(447).paint(graphics, -199, LayoutConstants.padding >> 1);
		int y = LayoutConstants.lineHeight + LayoutConstants.padding;
		line(SoftKeys.text(500), total).paint(graphics, 12, y);
		line(SoftKeys.text(501), GOAL).paint(graphics, 12, y + LayoutConstants.lineHeight);
		y += LayoutConstants.lineHeight * 3;
		short pages = pageCount();
		if (pages == 0) {
			SoftKeys.text(502).paintWrapped(graphics, 12, y, Device.width - 24);
		} else {
			// A plant may have gone since the page was chosen, so the page is clamped to the last
			// one.
			if (page >= pages) {
				page = (short) (pages - 1);
			}
			// Never null here, since page is below the count of places with a plant.
			CardItem card = placeOf(page);
			Slot plant = card.getPlant();
			LayoutConstants heading = new LayoutConstants("");
			heading.append(SoftKeys.text(222));
			// Places are shown numbered from 1.
			heading.append(new LayoutConstants(" " + (card.primaryIndex + 1) + ": "));
			heading.append(plant.nameText());
			heading.paint(graphics, 12, y);
			LayoutConstants pageLine = new LayoutConstants("");
			pageLine.append(SoftKeys.text(508));
			pageLine.append(new LayoutConstants(" " + (page + 1) + "/" + pages));
			pageLine.paint(graphics, 12, y + LayoutConstants.lineHeight);
			// the picture on the right: frame 0 for a sprout up to 5 for a grown plant; the frames
			// hang from their reference point, the bottom of the picture
			mainSheet.setFrame(Math.min(5, plant.growth() * 6 / plant.maturity()));
			// y + 130 is the bottom of the picture, where the frames hang from.
			mainSheet.setPosition(Device.width - 112, y + LayoutConstants.lineHeight * 2 + 130);
			mainSheet.paint(graphics);
			y += LayoutConstants.lineHeight * 3;
			LayoutConstants growth = new LayoutConstants("");
			growth.append(SoftKeys.text(509));
			growth.append(new LayoutConstants(": " + plant.growth() + "/" + plant.maturity()));
			paintIconLine(graphics, 1, growth, y);
			paintIconLine(graphics, 2, line(SoftKeys.text(42), plant.moisture), y + LayoutConstants.lineHeight);
			paintIconLine(graphics, 3, line(SoftKeys.text(41), plant.vitality()), y + LayoutConstants.lineHeight * 2);
			LayoutConstants age = new LayoutConstants("");
			age.append(SoftKeys.text(39));
			age.append(new LayoutConstants(" " + plant.ageValue() + " "));
			age.append(SoftKeys.text(40));
			age.paint(graphics, 24, y + LayoutConstants.lineHeight * 3);
			plant.statusText().paint(graphics, 24, y + LayoutConstants.lineHeight * 4);
		}
		SoftKeys.paintSoftKeys(graphics, -1, 8);
	}

	private static void loadSheets() {
		mainSheet = new SpriteSheet(Resources.loadImage("journal"), TileTables.hitboxRects, TileTables.hitboxAnchors);
		iconSheet = new SpriteSheet(Resources.loadImage("journal_icons"), TileTables.projectileRects,
				TileTables.projectileAnchors);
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

	/**
	 * A line of a page with icon frame 1 to 3 before it; those frames hang up and left of their
	 * point.
	 */
	private static void paintIconLine(Graphics graphics, int frame, LayoutConstants text, int y) {
		iconSheet.setFrame(frame);
		iconSheet.setPosition(18, y + (LayoutConstants.lineHeight >> 1) + 4);
		iconSheet.paint(graphics);
		text.paint(graphics, 24, y);
	}

	private static short pageCount() {
		short count = 0;
		// Counts the same places, in the same order, that placeOf walks.
		CardItem[] slots = BioSimController.world.slots;
		for (short card = 0; card < slots.length; ++card) {
			if (slots[card].getPlant() != null) {
				++count;
			}
		}
		return count;
	}

	/**
	 * The place of the page: the wanted one of the places with a plant.
	 */
	private static CardItem placeOf(short wanted) {
		CardItem[] slots = BioSimController.world.slots;
		for (short card = 0; card < slots.length; ++card) {
			// The count goes down only at places with a plant, so the wanted-th such place is
			// returned.
			if (slots[card].getPlant() != null && wanted-- == 0) {
				return slots[card];
			}
		}
		return null;
	}
}
