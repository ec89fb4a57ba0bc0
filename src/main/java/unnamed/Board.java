package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Anything the player owns, buys or looks at: an area, a card, a container, soil, a plant, a
 * module or a stock item. Its kind is its type; primaryIndex says which one of that kind.
 */
public class Board {
	/**
	 * Loaded when the first icon is painted and shared by all objects; its frames are 32 by 32.
	 */
	private static SpriteSheet icons = null;
	public byte type = -1;
	public byte primaryIndex = 0;
	/**
	 * -1 means none. A plant keeps -1 until it is counted on a bed of its area.
	 */
	public byte secondaryIndex = -1;
	public short variant = 0;
	public short level = 0;
	public byte theme = 0;
	public byte activeTheme = 0;

	/**
	 * A new object of the same kind, with the same fields, owning nothing of the original.
	 */
	public Board copy() {
		return copyTo(new Board());
	}

	/**
	 * Fills the fields declared here into the object given, so a subclass can copy them into an
	 * object of its own kind.
	 */
	protected Board copyTo(Board copy) {
		copy.type = type;
		copy.primaryIndex = primaryIndex;
		copy.secondaryIndex = secondaryIndex;
		copy.variant = variant;
		copy.level = level;
		copy.theme = theme;
		copy.activeTheme = activeTheme;
		return copy;
	}

	public LayoutConstants nameText() {
		return new LayoutConstants(SoftKeys.text(ObjectData.nameIndex(type, primaryIndex)).toString());
	}

	/**
	 * The name, the kind and the price, as the info and item screens show it.
	 */
	public LayoutConstants describe() {
		LayoutConstants text = nameText();
		text.append(new LayoutConstants(" ^"));
		text.append(SoftKeys.text(ObjectData.KIND_TEXT + type));
		// The price shows only when it is above zero. Soil also shows its level, which is its
		// amount.
		if (ObjectData.price(this) > 0) {
			text.append(new LayoutConstants(" ^"));
			text.append(SoftKeys.text(ObjectData.PRICE_TEXT));
			text.append(new LayoutConstants(": " + ObjectData.price(this)));
		}
		if (type == 5) {
			text.append(new LayoutConstants(" ^"));
			text.append(SoftKeys.text(178));
			text.append(new LayoutConstants(": " + level));
		}
		return text;
	}

	/**
	 * The line drawn under the title in the list of areas.
	 */
	public LayoutConstants getDetail(int line) {
		return new LayoutConstants("");
	}

	public void paintIcon(Graphics graphics, short x, short y) {
		if (icons == null) {
			icons = new SpriteSheet(Resources.loadImage("objects"), (short) 32, (short) 32);
		}
		icons.setFrame(ObjectData.iconFrame(type, primaryIndex));
		icons.setPosition(x, y);
		icons.paint(graphics);
	}

	/**
	 * The amount of soil is its level.
	 */
	public void adjustAmount(int amount) {
		// No bound is kept, and the level is a short.
		level += amount;
	}
}
