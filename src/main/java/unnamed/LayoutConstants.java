package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A string laid out in the phone's font, with the static font metrics the screens lay out by. A
 * '^' in the text starts a new line. Text laid out as a box (layout) scrolls by whole lines.
 */
public final class LayoutConstants {
	public static final Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public static final short lineHeight = (short) font.getHeight();
	public static final short padding = 10;
	public static final short gap = 5;
	public static int color = 0x102040;
	private StringBuffer text;
	public short width;
	public short lineCount = 1;
	private String[] lines = null;
	private short wrapWidth = -1;
	private short boxWidth = 0;
	private short visibleLines = 0;
	private short firstLine = 0;

	public LayoutConstants(String string) {
		text = new StringBuffer().append(string);
		// Width in pixels of the whole string on one line.
		width = (short) font.stringWidth(string);
	}

	public String toString() {
		return text.toString();
	}

	public void append(LayoutConstants other) {
		text.append(other.text.toString());
		width = (short) font.stringWidth(text.toString());
		// The text changed, so the next wrap lays it out again.
		wrapWidth = -1;
	}

	/**
	 * Paints the text on one line and returns the x where it ends. An x of -199 centres it.
	 */
	public int paint(Graphics graphics, int x, int y) {
		// -199 is the flag for centring on the screen.
		if (x == -199) {
			x = (Device.width - width) >> 1;
		}
		graphics.setFont(font);
		graphics.setColor(color);
		graphics.drawString(text.toString(), x, y, Graphics.TOP | Graphics.LEFT);
		return x + width;
	}

	/**
	 * Breaks the text into lines no wider than maxWidth and returns their count.
	 */
	public short wrap(int maxWidth) {
		// The old lines are reused only for the same width.
		if (wrapWidth == maxWidth && lines != null) {
			return lineCount;
		}
		wrapWidth = (short) maxWidth;
		String all = text.toString();
		String[] found = new String[all.length() + 1];
		short count = 0;
		int start = 0;
		// Using <= gives an empty text one empty line, and a text ending in '^' a last empty line.
		while (start <= all.length()) {
			int end = all.indexOf('^', start);
			if (end == -1) {
				end = all.length();
			}
			String paragraph = all.substring(start, end).trim();
			// Each paragraph gives at least one line, so a '^' always starts one.
			do {
				int cut = paragraph.length();
				while (font.stringWidth(paragraph.substring(0, cut)) > maxWidth) {
					// Breaks at the last space before the cut. With no space left it drops a
					// character at a time, so a word wider than the box is split.
					int space = paragraph.lastIndexOf(' ', cut - 1);
					cut = space > 0 ? space : cut - 1;
				}
				if (cut == 0) {
					// At least one character a line, so the loop moves on even when one character
					// is wider than maxWidth.
					cut = 1;
				}
				found[count++] = paragraph.substring(0, Math.min(cut, paragraph.length()));
				// The trim drops the space the line broke at.
				paragraph = paragraph.substring(Math.min(cut, paragraph.length())).trim();
			} while (paragraph.length() > 0);
			start = end + 1;
		}
		lines = new String[count];
		System.arraycopy(found, 0, lines, 0, count);
		lineCount = count;
		return lineCount;
	}

	public void paintWrapped(Graphics graphics, int x, int y, int maxWidth) {
		wrap(maxWidth);
		graphics.setFont(font);
		graphics.setColor(color);
		for (short line = 0; line < lineCount; ++line) {
			graphics.drawString(lines[line], x, y + line * lineHeight, Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * Lays the text out as a box of the given size, scrolled to its top.
	 */
	public void layout(int boxWidth, int boxHeight) {
		wrap(boxWidth);
		this.boxWidth = (short) boxWidth;
		// Only whole lines count. A partial line at the bottom is not shown.
		visibleLines = (short) (boxHeight / lineHeight);
		firstLine = 0;
	}

	/**
	 * Paints the visible lines of the box, each centred in the box when centred is set.
	 */
	public void paintBox(Graphics graphics, int x, int y, boolean centred) {
		graphics.setFont(font);
		graphics.setColor(color);
		for (short line = firstLine; line < lineCount && line < firstLine + visibleLines; ++line) {
			int lineX = centred ? x + ((boxWidth - font.stringWidth(lines[line])) >> 1) : x;
			graphics.drawString(lines[line], lineX, y + (line - firstLine) * lineHeight, Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * Scrolls the box one line down or up; false when it is already at that end.
	 */
	public boolean scroll(boolean down) {
		// Stops once the last line is in view.
		if (down && firstLine + visibleLines < lineCount) {
			++firstLine;
			return true;
		}
		if (!down && firstLine > 0) {
			--firstLine;
			return true;
		}
		return false;
	}
}
