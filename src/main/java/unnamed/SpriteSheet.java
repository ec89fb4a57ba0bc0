package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Frames cut from one image: either a grid of equal frames, or a frame table of rectangles with
 * their anchors (TileTables' rect and anchor pairs). In a table frame the position is the frame's
 * reference point, the closing pair of its anchor entry; in a grid frame it is the top left.
 */
public final class SpriteSheet {
	public Image image;
	public short frameSize;
	// 0 as drawn, 2 mirrored left to right
	public int flipMode = 0;
	private short frameWidth;
	private short frameHeight;
	private short[][] rects = null;
	private short[][][] anchors = null;
	private int frame = 0;
	private int x = 0;
	private int y = 0;

	public SpriteSheet(Image image, short frameWidth, short frameHeight) {
		this.image = image;
		this.frameWidth = frameWidth;
		this.frameHeight = frameHeight;
		// Only grid sheets set frameSize, to the frame height; table sheets leave it 0.
		frameSize = frameHeight;
	}

	public SpriteSheet(Image image, short[][] rects, short[][][] anchors) {
		this.image = image;
		this.rects = rects;
		this.anchors = anchors;
	}

	public void setFrame(int frame) {
		this.frame = frame;
	}

	public void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public void paint(Graphics graphics) {
		if (rects == null) {
			// The image must be at least one frame wide, or columns is 0 and the division fails.
			// For example, with 96 pixels and 32 pixel frames there are 3 columns, so frame 4 is
			// drawn from (32, 32).
			short columns = (short) (image.getWidth() / frameWidth);
			drawPart(graphics, frame % columns * frameWidth, frame / columns * frameHeight, frameWidth,
					frameHeight, x, y);
			return;
		}
		short[][] parts = anchors[frame];
		// The last entry is the reference point, not a part; the others are {rect index, x, y}.
		short[] reference = parts[parts.length - 1];
		for (short part = 0; part < parts.length - 1; ++part) {
			short[] rect = rects[parts[part][0]];
			int partX = parts[part][1] - reference[0];
			if (flipMode == 2) {
				// Mirrors the offset about the reference point, so the right edge lands where the
				// left was. For example, offset 5 with width 10 becomes -15.
				partX = -partX - rect[2];
			}
			drawPart(graphics, rect[0], rect[1], rect[2], rect[3], x + partX, y + parts[part][2] - reference[1]);
		}
	}

	private void drawPart(Graphics graphics, int sourceX, int sourceY, int width, int height, int drawX, int drawY) {
		// Only flipMode 2 mirrors; any other value draws as is.
		graphics.drawRegion(image, sourceX, sourceY, width, height, flipMode == 2 ? Sprite.TRANS_MIRROR
				: Sprite.TRANS_NONE, drawX, drawY, Graphics.TOP | Graphics.LEFT);
	}
}
