package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Draws a region of an image in one of the four orientations of a piece: 0 as drawn, 1 flipped
 * top to bottom, 2 mirrored left to right, 3 both.
 */
public final class SpriteRenderer {
	/**
	 * Indexed by orientation, so it must be 0 to 3. TRANS_MIRROR_ROT180 is the top to bottom flip.
	 */
	private static final int[] transforms = {Sprite.TRANS_NONE, Sprite.TRANS_MIRROR_ROT180, Sprite.TRANS_MIRROR,
			Sprite.TRANS_ROT180};

	public static void drawRegion(Graphics graphics, Image image, int x, int y, int width, int height,
			byte orientation, int drawX, int drawY, int anchor) {
		// An anchor of 0 stands for top left.
		graphics.drawRegion(image, x, y, width, height, transforms[orientation], drawX, drawY,
				anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
	}
}
