package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * An accessory on a card: a lamp (kind 9), a heater (kind 10), an ornament (kind 15), a
 * decoration (kind 16) or a sprinkler (kind 17).
 */
public class Module extends Board {
	// sprite sheets of the modules by kind, dropped with the other resources
	public static ItemList sheetCache = new ItemList();

	public Board copy() {
		return copyTo(new Module());
	}

	public void paint(Graphics graphics, int x, int y) {
		// One sheet is kept per kind, so the objects image is loaded once for each kind, not on
		// every paint.
		SpriteSheet sheet = (SpriteSheet) sheetCache.get(type);
		if (sheet == null) {
			sheet = new SpriteSheet(Resources.loadImage("objects"), (short) 32, (short) 32);
			sheetCache.put(type, sheet);
		}
		sheet.setFrame(ObjectData.iconFrame(type, primaryIndex));
		sheet.setPosition(x, y);
		sheet.paint(graphics);
	}
}
