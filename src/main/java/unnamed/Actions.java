package unnamed;

import javax.microedition.lcdui.Graphics;



/**
 * Acting on the current place: the phase of the selection (choosing a place on the game screen,
 * the action menu, choosing an item, choosing its target), the selected item and its target,
 * the player's money, and the drawing helpers the screens share.
 */
public final class Actions {
	public static final byte PHASE_NONE = 0;
	public static final byte PHASE_MOVE = 1;
	public static final byte PHASE_ACTION = 2;
	public static final byte PHASE_SELECT = 3;
	public static final byte PHASE_TARGET = 4;
	/**
	 * Goes from NONE to MOVE (game screen), ACTION (action menu), SELECT (item menu) or TARGET
	 * (choosing a place), and back to NONE in closeSelection.
	 */
	public static byte phase = PHASE_NONE;
	// what the menus act on: 0 the place's plant
	public static final byte defaultMode = 0;
	public static byte mode = defaultMode;
	public static Board selected = null;
	public static CardItem target = null;
	public static long money = 150L;

	/**
	 * The game screen; a selection under way goes on with choosing the place to act on.
	 */
	public static void open() {
		// NONE stays NONE; any other phase goes back to choosing the place.
		if (phase != PHASE_NONE) {
			phase = PHASE_MOVE;
		}
		target = null;
		BioSimController.setState(BioSimController.STATE_GAME);
		SoftKeys.needsRepaint = true;
	}

	/**
	 * The action menu of the current place; refresh keeps the highlighted entry.
	 */
	public static void show(boolean refresh) {
		target = BioSimController.world.currentCard();
		phase = PHASE_ACTION;
		if (!refresh) {
			Navigator.init();
		}
		Navigator.openMenu(Navigator.MENU_ACTIONS, (byte) -1);
		BioSimController.setState(BioSimController.STATE_ACTION_MENU);
		SoftKeys.needsRepaint = true;
	}

	/**
	 * The item menu of the stock, to use an item on the current place.
	 */
	public static void openStock(byte returnState, byte action) {
		ItemList items = new ItemList();
		// Kinds 4 to 17 are everything that can go on a place. The items get new keys so that
		// those from different stocks do not clash.
		for (byte kind = 4; kind <= 17; ++kind) {
			ItemList stock = Inventory.stockOf(kind);
			for (short at = 0; at < stock.size; ++at) {
				items.put(items.nextKey(), stock.get(stock.keys[at]));
			}
		}
		if (items.size == 0) {
			// nothing to choose: from the action menu, the selection is cancelled
			BioSimController.showMessageBox(SoftKeys.text(474), phase == PHASE_ACTION ? BioSimController.ACTION_CANCEL_SELECTION
					: BioSimController.ACTION_RETURN, (byte) -1, 13, -1, returnState, true, true);
			BioSimController.setState(BioSimController.STATE_MESSAGE);
			return;
		}
		target = BioSimController.world.currentCard();
		phase = PHASE_SELECT;
		ItemMenu.open(items, ItemMenu.MODE_ROWS, ItemMenu.AREA_DECK, SoftKeys.text(457), returnState, action);
		BioSimController.setState(BioSimController.STATE_ITEM_MENU);
	}

	/**
	 * Pays the amount if the money is there; otherwise nothing changes.
	 */
	public static boolean canAfford(long amount) {
		// A true result means the amount has already been taken off the money, so call it only
		// when paying.
		if (money < amount) {
			return false;
		}
		money -= amount;
		return true;
	}

	public static boolean canBuy(Board item) {
		// A null item buys nothing and costs nothing.
		return item != null && canAfford(ObjectData.price(item));
	}

	/**
	 * Whether the item fits the current place: a container an empty place, soil a container
	 * without soil (or more soil to mix in), a seed soil without a plant, a tool, transgene or
	 * hormone a plant; modules and ornaments always fit.
	 */
	public static boolean canUse(Board item) {
		CardItem card = BioSimController.world.currentCard();
		// Kinds: 4 container, 5 soil, 14 seed, 6 tool, 7 and 8 transgene and hormone. A place
		// without a container has neither soil nor a plant.
		if (item.type == 4) {
			return card.stats == null;
		}
		if (item.type == 5) {
			return card.stats != null;
		}
		if (item.type == 14) {
			return card.part() != null && card.getPlant() == null;
		}
		if (item.type == 6 || item.type == 7 || item.type == 8) {
			return card.getPlant() != null;
		}
		// Of the area objects, only the world itself never fits.
		return item.type != 1 || item != BioSimController.world;
	}

	/**
	 * Puts the selected item on the target place (the current place when none is chosen).
	 */
	public static void applySelection() {
		CardItem card = target != null ? target : BioSimController.world.currentCard();
		Board item = Inventory.used(selected);
		Inventory.remove(item);
		if (item.type == 4) {
			card.stats = (Stats) item;
		} else if (item.type == 5) {
			card.setPart((Part) Inventory.combine((Part) item, card.part()));
		} else if (item.type == 14) {
			card.setPlant((Slot) item);
		} else if (item.type == 7 || item.type == 8) {
			Slot plant = card.getPlant();
			plant.traits.put(plant.traits.nextKey(), item);
			plant.notifyChange = true;
		} else if (item.type == 6) {
			// A tool returns to the stock and useTool decides whether it is used up. useTool ends
			// on its own message, so the selection is not closed here.
			Inventory.add(selected = item);
			BioSimController.world.useTool();
			return;
		} else {
			card.modules.put(card.modules.nextKey(), item);
		}
		// Refreshing saves the game with the item in place before the selection closes.
		BioSimController.world.refresh(card);
		closeSelection();
	}

	/**
	 * Ends the selection: back to the game screen.
	 */
	public static void closeSelection() {
		phase = PHASE_NONE;
		Inventory.changed = false;
		BioSimController.setState(BioSimController.STATE_GAME);
		SoftKeys.needsRepaint = true;
	}

	public static void returnToGame() {
		BioSimController.setState(BioSimController.STATE_GAME);
	}

	/**
	 * Back from the item menu in the middle of a selection: to its action menu.
	 */
	public static void resume() {
		show(true);
	}

	public static boolean hasHint() {
		return BioSimController.world.currentCard().getPlant() != null;
	}

	/**
	 * After a module came or went: the alerts about equipment are worked out again.
	 */
	public static void updateBase() {
		BioSimController.alertsPending = true;
	}

	public static void openHelp() {
		SoftKeys.prepare();
		SoftKeys.pageMode = SoftKeys.MODE_HELP;
		SoftKeys.pageReturnState = BioSimController.STATE_ICON_MENU;
		BioSimController.setState(BioSimController.STATE_PAGE);
	}

	public static void exit() {
		BioSimController.showMessageBox(SoftKeys.text(446), BioSimController.ACTION_QUIT, BioSimController.ACTION_RETURN,
				13, 8, BioSimController.STATE_ICON_MENU, true, true);
		BioSimController.setState(BioSimController.STATE_MESSAGE);
	}

	public static void goBack() {
		BioSimController.setState(BioSimController.STATE_GAME);
	}

	public static void showInfo() {
		BioSimController.showInfo(BioSimController.world.currentCard(), false, BioSimController.STATE_ICON_MENU);
		BioSimController.setState(BioSimController.STATE_INFO);
	}

	public static void play() {
		Sound.playMusic(true);
	}

	public static void pause() {
		Sound.playMusic(false);
	}

	public static void stop() {
		Sound.stopMusic();
	}

	public static void next() {
		Sound.nextTrack();
	}

	/**
	 * A bar of value out of 200 in segments, coloured by the segment it reaches: low, middle or
	 * high.
	 */
	public static void drawBar(Graphics graphics, int x, int y, int width, int height, int value, int segments,
			int lowColor, int middleColor, int highColor) {
		// Example: value 150 in 4 segments of width 100 fills 75 and is coloured high, since low
		// ends under 50 and middle under 150. The fill is clamped to 0..200, but the colour uses
		// the value as given.
		int filled = Math.max(0, Math.min(200, value)) * width / 200;
		// the first segment is low, the last high, the ones between the middle
		graphics.setColor(value < 200 / segments ? lowColor : value < 200 * (segments - 1) / segments ? middleColor
				: highColor);
		// The bar sits 2 px inside the given height and is never less than 2 px tall.
		graphics.fillRect(x, y + 2, filled, Math.max(2, height - 4));
		graphics.setColor(0x102040);
		graphics.drawRect(x, y + 2, width, Math.max(2, height - 4));
		for (int segment = 1; segment < segments; ++segment) {
			// Dividers fall at every width/segments step, e.g. 25, 50 and 75 for width 100 in 4
			// segments.
			graphics.drawLine(x + width * segment / segments, y + 2, x + width * segment / segments, y + height - 2);
		}
	}

	public static void drawScrollBar(Graphics graphics, int x, int y, int thumbY, int height, int thumbHeight) {
		graphics.setColor(0x99E0FF);
		graphics.fillRect(x, y, 6, height);
		graphics.setColor(0x102040);
		graphics.fillRect(x + 1, thumbY, 4, thumbHeight - 2);
	}

	/**
	 * A sine-like wave over a cycle of 100 steps, from -100 to 100.
	 */
	public static int wave(int step) {
		// quarter*(50-quarter) peaks at 25*25 = 625, so the scaling tops out at 100. Step 25 gives
		// 100, step 75 gives -100, and steps 0 and 50 give 0. Step must not be negative: -25 gives
		// -300.
		int phase = step % 100;
		int quarter = phase % 50;
		int value = quarter * (50 - quarter) * 100 / 625;
		return phase < 50 ? value : -value;
	}

}
