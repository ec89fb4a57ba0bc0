package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The list of the file browser: a header line over one-line entries, the selected one highlighted
 * and kept in view. Up and down go round from either end; a tap selects an entry and lifting the
 * finger on it also fires.
 */
public final class FileListView {
	/**
	 * A line of text plus 2 pixels above and 2 below; entries are painted at rowY + 2.
	 */
	private static final short ROW_HEIGHT = (short) (LayoutConstants.lineHeight + 4);
	public short selectedIndex = 0;
	private final LayoutConstants header;
	private final LayoutConstants[] entries;
	private short x = 0;
	private short y = 0;
	private short width = Device.width;
	private short height = Device.height;
	// the first entry shown
	private short scroll = 0;
	// where paint last put the rows and how many fit, for the taps
	private short rowsTop = 0;
	private short rows = 0;
	// A new list has never been painted, so it counts as changed.
	private boolean changed = true;

	public FileListView(LayoutConstants header, LayoutConstants[] entries) {
		this.header = header;
		this.entries = entries;
	}

	public void setOffset(short x, short y) {
		this.x = x;
		this.y = y;
	}

	public void setSize(short width, short height) {
		this.width = width;
		this.height = height;
	}

	public void setSelected(int index) {
		if (index != selectedIndex) {
			selectedIndex = (short) index;
			changed = true;
		}
		keepVisible();
	}

	/**
	 * Scrolls just enough to show the selected entry, once paint has laid out the rows.
	 */
	private void keepVisible() {
		// Before the first paint rows is 0, so this can only scroll up to the selection.
		short first = scroll;
		if (selectedIndex < scroll) {
			first = selectedIndex;
		} else if (rows > 0 && selectedIndex >= scroll + rows) {
			first = (short) (selectedIndex - rows + 1);
		}
		if (first != scroll) {
			scroll = first;
			changed = true;
		}
	}

	/**
	 * Takes the up and down keys and a tap on an entry.
	 */
	public void refresh() {
		if (entries.length == 0) {
			return;
		}
		if (Input.downPressed) {
			Input.downPressed = false;
			// Wraps from the last entry to the first.
			setSelected((selectedIndex + 1) % entries.length);
		} else if (Input.upPressed) {
			Input.upPressed = false;
			// Adding the length before taking 1 keeps this from going negative: from 0 it goes to
			// length - 1.
			setSelected((selectedIndex + entries.length - 1) % entries.length);
		}
		// rowsTop and rows come from the last paint. Taps on the header, or before any paint, hit
		// no row.
		if (Device.hasPointer && Input.pointerEvent != 0 && Input.pointerY >= rowsTop
				&& Input.pointerX >= x && Input.pointerX < x + width) {
			int row = (Input.pointerY - rowsTop) / ROW_HEIGHT;
			if (row < rows && scroll + row < entries.length) {
				setSelected(scroll + row);
				// A press only selects, a release selects and fires, and a drag (3) selects
				// without firing.
				Input.firePressed = Input.pointerEvent == 2;
				// The pointer event is consumed only when it hit an entry.
				Input.pointerEvent = 0;
			}
		}
	}

	/**
	 * True once after the selection or the scroll changed.
	 */
	public boolean hasChanged() {
		boolean result = changed;
		changed = false;
		return result;
	}

	public void paint(Graphics graphics, boolean withHeader, boolean withScrollBar) {
		short top = y;
		if (withHeader) {
			header.paint(graphics, x + ((width - header.width) >> 1), top);
			top += LayoutConstants.lineHeight + (LayoutConstants.padding >> 1);
		}
		rowsTop = top;
		// Only rows that fit whole below the header count. The scroll is checked again since their
		// number may have changed.
		rows = (short) ((y + height - top) / ROW_HEIGHT);
		keepVisible();
		// Each row narrows the clip, so the caller's clip is saved and put back after the rows.
		int clipX = graphics.getClipX();
		int clipY = graphics.getClipY();
		int clipWidth = graphics.getClipWidth();
		int clipHeight = graphics.getClipHeight();
		for (short row = 0; row < rows && scroll + row < entries.length; ++row) {
			int rowY = top + row * ROW_HEIGHT;
			// A long name is cut off at the end of the highlight, before the scroll bar.
			graphics.setClip(x + 12, rowY, width - 24, ROW_HEIGHT);
			if (scroll + row == selectedIndex) {
				graphics.setColor(0xA6E4D9);
				graphics.fillRect(x + 12, rowY, width - 24, ROW_HEIGHT);
			}
			entries[scroll + row].paint(graphics, x + 16, rowY + 2);
		}
		graphics.setClip(clipX, clipY, clipWidth, clipHeight);
		if (withScrollBar && entries.length > rows) {
			int track = rows * ROW_HEIGHT;
			// For example, 10 rows of 20 pixels over 40 entries scrolled to 20 give a 200-pixel
			// track, a thumb from top + 101, 50 pixels long.
			Actions.drawScrollBar(graphics, x + width - 8, top, top + 1 + track * scroll / entries.length, track,
					track * rows / entries.length);
		}
	}
}
