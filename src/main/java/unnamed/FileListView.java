package unnamed;

import javax.microedition.lcdui.Graphics;

public final class FileListView {
	public short selectedIndex = 0;

	public FileListView(LayoutConstants header, LayoutConstants[] entries) {
	}

	public void setOffset(short x, short y) {
	}

	public void setSize(short width, short height) {
	}

	public void setSelected(int index) {
		selectedIndex = (short) index;
	}

	public void refresh() {
	}

	public boolean hasChanged() {
		return false;
	}

	public void paint(Graphics graphics, boolean header, boolean scrollBar) {
	}
}
