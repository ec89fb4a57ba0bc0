package unnamed;

/**
 * The player's stock, one list a kind.
 */
public final class Inventory {
	/**
	 * Indexed by item type, 0 to 17.
	 */
	private static final ItemList[] stock = new ItemList[18];
	// set while an item from the stock is being used, and after the stock changed
	public static boolean active = false;
	public static boolean changed = false;
	// the item added last
	public static Board latest = null;

	static {
		// Fills every list at load, so stockOf never returns null.
		clear();
	}

	/**
	 * Empties the stock, for a new game.
	 */
	public static void clear() {
		for (byte kind = 0; kind < stock.length; ++kind) {
			stock[kind] = new ItemList();
		}
	}

	/**
	 * Clears what is being used; the stock stays.
	 */
	public static void reset() {
		active = false;
		changed = false;
	}

	public static ItemList stockOf(byte kind) {
		return stock[kind];
	}

	public static void add(Board item) {
		if (item != null) {
			ItemList list = stock[item.type];
			// nextKey reuses the lowest free key. The order in the list is still the order of
			// putting.
			list.put(list.nextKey(), item);
			latest = item;
		}
	}

	/**
	 * The item to use in place of this one. The item menu puts a copy of its item in the stock
	 * to use it (and sets changed): the copy leaves the stock again and the listed item itself,
	 * with all it holds, is used, so the use costs one item.
	 */
	public static Board used(Board item) {
		// Without a copy put by the item menu, the item is used as it is.
		if (!changed) {
			return item;
		}
		changed = false;
		// The item given here is that copy.
		remove(item);
		return ItemMenu.getSelected();
	}

	public static void remove(Board item) {
		stock[item.type].removeItem(item);
	}

	/**
	 * The first item in stock of that kind and index, or null.
	 */
	public static Board find(byte kind, byte index) {
		return findInGroup(stock[kind], kind, index);
	}

	/**
	 * The newest item in stock of that kind, variant and level, or null.
	 */
	public static Board find(byte kind, short variant, short level) {
		ItemList list = stock[kind];
		// Searched from the end, since entries appended last are the newest.
		for (short at = (short) (list.size - 1); at >= 0; --at) {
			Board item = (Board) list.get(list.keys[at]);
			if (item.variant == variant && item.level == level) {
				return item;
			}
		}
		return null;
	}

	public static Board findFirst(ItemList group, byte kind) {
		for (short at = 0; at < group.size; ++at) {
			Board item = (Board) group.get(group.keys[at]);
			if (item.type == kind) {
				return item;
			}
		}
		return null;
	}

	public static Board findInGroup(ItemList group, byte kind, byte index) {
		for (short at = 0; at < group.size; ++at) {
			Board item = (Board) group.get(group.keys[at]);
			if (item.type == kind && item.primaryIndex == index) {
				return item;
			}
		}
		return null;
	}

	public static ItemList findByType(ItemList group, byte kind) {
		ItemList found = new ItemList();
		for (short at = 0; at < group.size; ++at) {
			Board item = (Board) group.get(group.keys[at]);
			if (item.type == kind) {
				found.put(group.keys[at], item);
			}
		}
		return found;
	}

	/**
	 * Takes an empty container out of the stock, or null when there is none.
	 */
	public static Board takeFree() {
		// Drops a copy put by the item menu before searching the containers.
		used(Actions.selected);
		ItemList list = stock[4];
		for (short at = 0; at < list.size; ++at) {
			Stats container = (Stats) list.get(list.keys[at]);
			// Empty means holding neither a plant nor a part.
			if (container.plant == null && container.part == null) {
				remove(container);
				return container;
			}
		}
		return null;
	}

	/**
	 * Mixes two soils into one: the amounts add up and the richer soil's kind stays. The soil
	 * taken from the stock leaves it.
	 */
	public static Board combine(Part added, Part soil) {
		// This may be the item menu's own item, which is removed from the stock in turn.
		added = (Part) used(added);
		remove(added);
		if (soil == null) {
			// With no soil to mix into, the taken soil is returned as it is.
			return added;
		}
		// The richer soil is the one with the higher primaryIndex.
		if (added.primaryIndex > soil.primaryIndex) {
			soil.primaryIndex = added.primaryIndex;
		}
		soil.adjustAmount(added.level);
		return soil;
	}
}
