package unnamed;

import javax.microedition.lcdui.Image;

/**
 * The pieces sheet of a theme: its image and the frame rectangle {x, y, width, height} of every
 * piece variant, one flat list across types 0..8 (the first four values of each row of
 * ObjectData.objectShapes).
 */
public final class PieceData {
	public static SpriteSheet sheet = null;
	private static PieceData[] themes = new PieceData[8];
	public Image image;
	public short[][] frameRects;

	private PieceData() {
		// One sheet serves every theme and is loaded on first use; release clears only the theme
		// entries, not this sheet.
		if (sheet == null) {
			sheet = new SpriteSheet(Resources.loadImage("pieces"), (short) 1, (short) 1);
		}
		image = sheet.image;
		// A first pass counts all variants, so that frameRects gets one row per variant, in type
		// order.
		short count = 0;
		for (short type = 0; type < 9; ++type) {
			count += ObjectData.objectShapes[type].length;
		}
		frameRects = new short[count][];
		count = 0;
		for (short type = 0; type < 9; ++type) {
			for (short variant = 0; variant < ObjectData.objectShapes[type].length; ++variant) {
				short[] row = ObjectData.objectShapes[type][variant];
				frameRects[count++] = new short[] {row[0], row[1], row[2], row[3]};
			}
		}
	}

	public static PieceData forTheme(byte theme) {
		// theme must be 0 to 7. Each entry is built once and kept until release.
		if (themes[theme] == null) {
			themes[theme] = new PieceData();
		}
		return themes[theme];
	}

	/**
	 * Drops the themes, so the sheet is read again when next drawn.
	 */
	public static void release() {
		for (short theme = 0; theme < themes.length; ++theme) {
			themes[theme] = null;
		}
	}
}
