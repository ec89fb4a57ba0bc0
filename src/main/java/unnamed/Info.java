package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The box above the entries of the object menu: the item's name.
 */
public final class Info {
	private LayoutConstants text = null;

	public void setText(LayoutConstants text) {
		this.text = text;
	}

	/**
	 * Paints the text from y and returns the y below it.
	 */
	public int paint(Graphics graphics, int y) {
		if (text == null) {
			return y;
		}
		text.paintWrapped(graphics, 12, y, Device.width - 24);
		// lineCount has just been set by the wrapping in paintWrapped.
		return y + text.lineCount * LayoutConstants.lineHeight;
	}
}
