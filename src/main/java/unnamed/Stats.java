package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A container (kind 4): it holds a part (the soil) and a plant.
 */
public class Stats extends Board {
	public Part part = null;
	public Slot plant = null;

	public Board copy() {
		return copyTo(new Stats());
	}

	public Slot getPlant() {
		return plant;
	}

	/**
	 * The soil level, 0 with no soil. A bigger container holds the same soil higher.
	 */
	public short level() {
		// Multiplies before dividing. With a soil level of 80, primaryIndex 0 gives 60, 1 gives 80
		// and 2 gives 100.
		return part == null ? 0 : (short) (part.level * (3 + primaryIndex) / 4);
	}

	/**
	 * Lets the soil lose what the plant took since the last update, and returns the soil.
	 */
	public Part updateState() {
		// The plant is updated only while there is soil.
		if (plant != null && part != null) {
			plant.updateState();
		}
		return part;
	}

	public void paint(Graphics graphics, int x, int y) {
		graphics.setColor(0x8B5A2B);
		// Centred on x; it is 12 pixels wider for each step of primaryIndex.
		graphics.fillRect(x - 30 - 6 * primaryIndex, y, 60 + 12 * primaryIndex, 40);
		// the handle shows which way the container is turned
		graphics.setColor(0x5A3A1A);
		// The handle is on the left for variant 0, and on the right for any other variant.
		graphics.fillRect(variant == 0 ? x - 38 - 6 * primaryIndex : x + 30 + 6 * primaryIndex, y + 8, 8, 16);
		if (part != null) {
			graphics.setColor(0x3B2414);
			// The level is capped at 100, so the soil strip is 2 to 12 pixels high.
			graphics.fillRect(x - 26 - 6 * primaryIndex, y + 4, 52 + 12 * primaryIndex, Math.min(level(), 100) / 10 + 2);
		}
	}
}
