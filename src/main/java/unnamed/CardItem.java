package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * One place in an area. It may hold a container (with soil and a plant inside) and modules.
 */
public class CardItem extends Board {
	/**
	 * The container. Null means no container, and then no soil or plant either, since both live in
	 * it.
	 */
	public Stats stats = null;
	public ItemList modules = new ItemList();
	public byte selectedModule = 0;
	public long lastVisit = 0L;
	public Tile position;
	public Tile entrance = null;
	public Tile exitPoint = null;
	private LayoutConstants title = null;

	public CardItem(byte index) {
		type = 2;
		primaryIndex = index;
		// Placed from the screen size when built, so Device's sizes must be set first. On 240 by
		// 320 this gives position (120, 240), entrance (0, 160) and exit (240, 160).
		position = new Tile((short) (Device.width >> 1), (short) (Device.height - 80), (short) 0);
		entrance = new Tile((short) 0, (short) (Device.height >> 1), (short) 0);
		exitPoint = new Tile(Device.width, (short) (Device.height >> 1), (short) 0);
	}

	public Part part() {
		return stats == null ? null : stats.part;
	}

	public Slot getPlant() {
		return stats == null ? null : stats.plant;
	}

	public void setPart(Part part) {
		// Needs a container, as setPlant does.
		stats.part = part;
	}

	public void setPlant(Slot plant) {
		stats.plant = plant;
		// Null clears the plant; otherwise the plant is planted in this container.
		if (plant != null) {
			plant.plantIn(stats);
		}
	}

	/**
	 * An empty place, with neither a container nor a module.
	 */
	public boolean isInactive() {
		return stats == null && modules.size == 0;
	}

	public int moduleCount() {
		return modules.size;
	}

	public void removeModule(Module module) {
		modules.removeItem(module);
	}

	public void markChanged(boolean changed) {
		// Dropped so that the next nameText builds it again; the argument is not read.
		title = null;
		BioSimController.alertsPending = true;
	}

	public void reset() {
		title = null;
	}

	/**
	 * Builds the title again: the place's number and what grows there.
	 */
	public void update(boolean dontSort, boolean noAffinities) {
		title = super.nameText();
		// Places are numbered from 1 in the title and from 0 in primaryIndex.
		title.append(new LayoutConstants(" " + (primaryIndex + 1)));
		if (getPlant() != null) {
			title.append(new LayoutConstants(": "));
			title.append(getPlant().nameText());
		}
	}

	/**
	 * The plant's figures for the list, as they stand; its time runs only on the game screen.
	 */
	public void updateStats(boolean dontSort, boolean noAffinities) {
		if (getPlant() != null) {
			getPlant().updateText();
		}
	}

	public LayoutConstants nameText() {
		if (title == null) {
			update(false, false);
		}
		return title;
	}

	/**
	 * The first module in stock that this place does not have yet, or null.
	 */
	public Board getAttachTarget() {
		for (byte kind = 9; kind <= 17; ++kind) {
			ItemList stock = Inventory.stockOf(kind);
			// Only kinds 9, 10 and 15 to 17 count. The first item of the first such stock that is
			// not empty is taken, whatever the place already holds.
			if ((kind == 9 || kind == 10 || kind >= 15) && stock.size > 0) {
				return (Board) stock.get(stock.keys[0]);
			}
		}
		return null;
	}

	public Board getDetachTarget() {
		return modules.size == 0 ? null : (Board) modules.get(modules.keys[0]);
	}

	public LayoutConstants describe() {
		LayoutConstants text = new LayoutConstants(nameText().toString());
		text.append(new LayoutConstants(" ^"));
		text.append(SoftKeys.text(stats == null ? 185 : 188));
		return text;
	}

	public void paintIcon(Graphics graphics, short x, short y) {
		if (stats != null) {
			stats.paintIcon(graphics, x, y);
		} else {
			super.paintIcon(graphics, x, y);
		}
	}
}
