/*
 * Holds one alert, whose kind picks both its label text and its icon frame; text() joins that
 * label with the names of the plants concerned, after a colon, once addText has given them.
 */
package unnamed;

/**
 * An alert: what happened (its kind gives the text and the icon) and, for the alerts about
 * plants, the names of the plants concerned.
 */
public final class Dialog {
	// the text of an alert of kind k is TEXT + k, its icon frame k
	public static final short TEXT = 270;
	/**
	 * Each constant below takes the next count from zero, so ALERT_NO_SUPPLIES is 0 and SLOTS_FULL
	 * 22; inserting a kind shifts every later kind's text and icon frame.
	 */
	private static byte kindCounter = 0;
	public static final byte ALERT_NO_SUPPLIES = kindCounter++;
	public static final byte ALERT_CONTAINER_MISSING = kindCounter++;
	public static final byte ALERT_SOIL_MISSING = kindCounter++;
	public static final byte ALERT_SEED_MISSING = kindCounter++;
	public static final byte ALERT_CONTAINER_READY = kindCounter++;
	public static final byte ALERT_SOIL_READY = kindCounter++;
	public static final byte ALERT_SEED_READY = kindCounter++;
	public static final byte ALERT_UNPLACED = kindCounter++;
	public static final byte ALERT_EVENT = kindCounter++;
	public static final byte ALERT_CHANGE = kindCounter++;
	public static final byte ALERT_UNHEALTHY = kindCounter++;
	public static final byte ALERT_WEAK = kindCounter++;
	public static final byte ALERT_DRY = kindCounter++;
	public static final byte ALERT_VERY_DRY = kindCounter++;
	public static final byte ALERT_INACTIVE = kindCounter++;
	public static final byte ALERT_LOW_LEVEL = kindCounter++;
	public static final byte ALERT_NEEDS_EQUIPMENT = kindCounter++;
	public static final byte ALERT_NEEDS_ACCESSORY = kindCounter++;
	public static final byte ALERT_SET_COMPLETE = kindCounter++;
	public static final byte ALERT_MANY_GROWN = kindCounter++;
	public static final byte ALERT_LEDGER_GOAL = kindCounter++;
	public static final byte ALERT_JOURNAL_GOAL = kindCounter++;
	public static final byte SLOTS_FULL = kindCounter++;
	public final byte kind;
	private LayoutConstants names = null;

	public Dialog(byte kind) {
		this.kind = kind;
	}

	public void addText(LayoutConstants names) {
		this.names = names;
	}

	public LayoutConstants text() {
		// A new string each call, so appending never alters the stored names.
		LayoutConstants text = new LayoutConstants("");
		// An ALERT_DRY alert, kind 12, reads text 282.
		text.append(SoftKeys.text(TEXT + kind));
		// Without addText the label stands alone, with no colon.
		if (names != null) {
			text.append(new LayoutConstants(":"));
			text.append(names);
		}
		return text;
	}

	public byte iconFrame() {
		return kind;
	}
}
