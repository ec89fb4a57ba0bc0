/*
 * Builds and runs the list menus. openMenu fills a table of rows, each {text index, action, third
 * value}. update moves the highlight with wrap-around, paint draws the visible window of rows and
 * turns pointer taps into selection and fire, and activate runs the highlighted row. An action
 * above 0 goes to BioSimController's message box as a question built from the row's text; a
 * negative action is one of this class's own steps that opens another menu, an item menu or
 * another screen. The menu id, rows, selection and scroll are static state shared by all four, so
 * a menu must be opened before the rows are used.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The list menus: the main menu and its submenus, the plant's status menu, the object menu of a
 * shop item and the action menu of the current place. An entry is {text, action, confirm}: an
 * action above 0 is run by the message screen (after asking first when confirm is 1), one below
 * 0 is a step of this class's own.
 */
public final class Navigator {
	/**
	 * Hands out consecutive ids from 0 in declaration order, so MENU_INTRO is 0 and MENU_ACTIONS
	 * is 6; a constant inserted between them shifts every id after it.
	 */
	private static byte menuCounter = 0;
	public static final byte MENU_INTRO = menuCounter++;
	public static final byte MENU_ROOT = menuCounter++;
	public static final byte MENU_EXTRAS = menuCounter++;
	public static final byte MENU_GARDEN = menuCounter++;
	public static final byte MENU_STATUS = menuCounter++;
	public static final byte MENU_ITEM = menuCounter++;
	public static final byte MENU_ACTIONS = menuCounter++;
	/**
	 * These step codes must stay below 0: activate sends every action above 0 to the message
	 * screen and checks these codes only after that.
	 */
	private static final short GO_EXTRAS = -2;
	private static final short GO_GARDEN = -3;
	private static final short STOCK = -4;
	private static final short AREAS = -5;
	private static final short HINT = -6;
	private static final short STATUS = -7;
	private static final short INFO = -8;
	private static final short SCREENSHOT = -9;
	private static final short MUSIC = -10;
	private static final short SOUND = -11;
	private static final short JOURNAL = -12;
	private static final short LEDGER = -13;
	// the item menu of the area's places, of the shop or of the stock, with the action entry[2]
	private static final short PLACES = -14;
	private static final short GOODS = -15;
	private static final short STOCK_ACTION = -16;
	/**
	 * openMenu has no branch for MENU_INTRO, so opening it keeps whatever rows the previous menu
	 * left.
	 */
	private static byte menu = MENU_INTRO;
	/**
	 * Starts empty, so activate returns at once until a menu has been opened.
	 */
	private static short[][] entries = {};
	private static short selection = 0;
	/**
	 * The first row shown; paint moves it to keep the selection in view.
	 */
	private static short scroll = 0;
	private static final Info info = new Info();

	public static byte currentMenu() {
		return menu;
	}

	/**
	 * The single shared instance, so whatever a caller puts in it is what paint draws above the
	 * object menu.
	 */
	public static Info getInfo() {
		return info;
	}

	/**
	 * Back to the first entry, as the menu is shown again.
	 */
	public static void init() {
		selection = 0;
		scroll = 0;
	}

	/**
	 * Fills the entries of a menu; for the object menu, of an item of that kind.
	 */
	public static void openMenu(byte newMenu, byte kind) {
		// Rebuilding the menu already shown keeps the highlight and scroll position; only a switch
		// to another menu starts again at the first row.
		if (newMenu != menu) {
			init();
		}
		menu = newMenu;
		if (menu == MENU_ROOT) {
			entries = new short[][] {{441, BioSimController.ACTION_OPEN_SHOP_MENU, 0}, {442, STOCK, 0}, {443, AREAS, 0},
					{444, GO_EXTRAS, 0}, {445, BioSimController.ACTION_START_OVER, 1}, {446, BioSimController.ACTION_QUIT, 1}};
		} else if (menu == MENU_EXTRAS) {
			entries = new short[][] {{447, JOURNAL, 0}, {448, LEDGER, 0}, {449, SCREENSHOT, 0}, {450, MUSIC, 0},
					{451, SOUND, 0}, {452, GO_GARDEN, 0}};
		} else if (menu == MENU_GARDEN) {
			// For GOODS, STOCK_ACTION and PLACES the third value is the ItemMenu action passed on
			// by activate; for the controller actions it is the confirm flag.
			entries = new short[][] {{453, BioSimController.ACTION_BUY_ORNAMENT, 1}, {454, BioSimController.ACTION_BUY_DECORATION, 1},
					{455, BioSimController.ACTION_BUY_PART, 1}, {541, GOODS, ItemMenu.ACTION_BUY},
					{542, STOCK_ACTION, ItemMenu.ACTION_USE}, {543, STOCK_ACTION, ItemMenu.ACTION_ASSIGN},
					{544, STOCK_ACTION, ItemMenu.ACTION_VIEW}, {545, PLACES, ItemMenu.ACTION_NONE},
					{546, PLACES, ItemMenu.ACTION_UPGRADE}, {547, PLACES, ItemMenu.ACTION_SWAP_PLACE},
					{548, PLACES, ItemMenu.ACTION_ATTACH}, {549, PLACES, ItemMenu.ACTION_DETACH},
					{550, PLACES, ItemMenu.ACTION_REPAIR}, {551, PLACES, ItemMenu.ACTION_SALVAGE},
					{552, PLACES, ItemMenu.ACTION_RECYCLE}, {553, PLACES, ItemMenu.ACTION_TRADE},
					{554, PLACES, ItemMenu.ACTION_SCAN}, {555, PLACES, ItemMenu.ACTION_CLEAR}};
			if (!Ledger.unlocked) {
				// trading a place takes the player to the ledger, which is unlocked first
				short[][] shown = new short[entries.length - 1][];
				for (short at = 0, to = 0; at < entries.length; ++at) {
					if (entries[at][2] != ItemMenu.ACTION_TRADE || entries[at][1] != PLACES) {
						shown[to++] = entries[at];
					}
				}
				entries = shown;
			}
		} else if (menu == MENU_STATUS) {
			CardItem card = BioSimController.world.currentCard();
			Actions.target = card;
			short count = 3;
			// repotting takes an empty container from the stock, and soil of the same kind unless it is bought
			boolean free = false;
			ItemList containers = Inventory.stockOf((byte) 4);
			// free becomes true as soon as any container in stock kind 4 holds neither plant nor
			// soil, and |= keeps it true for the rest of the loop.
			for (short at = 0; at < containers.size; ++at) {
				Stats container = (Stats) containers.get(containers.keys[at]);
				free |= container.plant == null && container.part == null;
			}
			// soil means the current card has soil and the stock holds a kind 5 item with the same
			// primaryIndex.
			boolean soil = card.part() != null && Inventory.find((byte) 5, card.part().primaryIndex) != null;
			// The table is sized before it is filled: free with soil gives 3 + 1 + 1 = 5 rows,
			// free with no soil on the card gives 3. Because soil needs card.part(), repot never
			// appears without buy-and-repot.
			count += free && soil ? 1 : 0;
			count += free && card.part() != null ? 1 : 0;
			entries = new short[count][];
			entries[0] = new short[] {456, HINT, 0};
			entries[1] = new short[] {457, STOCK, 0};
			entries[2] = new short[] {458, INFO, 0};
			// Reused as the index of the next free row after the three fixed ones.
			count = 3;
			if (free && soil) {
				entries[count++] = new short[] {459, BioSimController.ACTION_REPOT, 1};
			}
			if (free && card.part() != null) {
				entries[count++] = new short[] {460, BioSimController.ACTION_BUY_AND_REPOT, 1};
			}
		} else if (menu == MENU_ITEM) {
			entries = new short[][] {{461, BioSimController.ACTION_BUY_ITEM, 1}, {458, INFO, 0}};
		} else if (menu == MENU_ACTIONS) {
			CardItem card = BioSimController.world.currentCard();
			// Large enough for every row below: 2 fixed, 6 for an object, 5 for a plant and 1 for
			// modules make at most 14.
			short[][] all = new short[16][];
			short count = 0;
			all[count++] = new short[] {457, STOCK, 0};
			all[count++] = new short[] {441, BioSimController.ACTION_OPEN_SHOP_MENU, 0};
			if (card.stats != null) {
				all[count++] = new short[] {462, BioSimController.ACTION_REMOVE_OBJECT, 1};
				all[count++] = new short[] {463, BioSimController.ACTION_MOVE_OBJECT, 1};
				all[count++] = new short[] {464, BioSimController.ACTION_SWAP_OBJECTS, 1};
				all[count++] = new short[] {465, BioSimController.ACTION_ROTATE_OBJECT, 0};
				all[count++] = new short[] {466, BioSimController.ACTION_SELL_OBJECT, 1};
				all[count++] = new short[] {467, BioSimController.ACTION_DISCARD_OBJECT, 1};
			}
			if (card.getPlant() != null) {
				all[count++] = new short[] {468, STATUS, 0};
				all[count++] = new short[] {456, HINT, 0};
				all[count++] = new short[] {469, BioSimController.ACTION_COPY_OBJECT, 1};
				all[count++] = new short[] {470, BioSimController.ACTION_RENAME_OBJECT, 0};
				if (Inventory.stockOf((byte) 6).size != 0) {
					all[count++] = new short[] {471, BioSimController.ACTION_USE_TOOL, 0};
				}
			}
			if (card.moduleCount() > 0) {
				// The first module is preselected, so the remove-module action has a module to act
				// on.
				card.selectedModule = card.modules.keys[0];
				all[count++] = new short[] {472, BioSimController.ACTION_REMOVE_MODULE, 1};
			}
			entries = new short[count][];
			System.arraycopy(all, 0, entries, 0, count);
		}
		// A rebuilt table can be shorter than before, so a selection past its end goes back to the
		// top.
		if (selection >= entries.length) {
			init();
		}
	}

	public static void update() {
		if (Input.downPressed) {
			Input.downPressed = false;
			// Wraps around: with 5 rows, down from 4 gives 0, and up from 0 gives (0 + 5 - 1) % 5
			// = 4. Each flag is cleared so one press moves one row.
			selection = (short) ((selection + 1) % entries.length);
			SoftKeys.needsRepaint = true;
		} else if (Input.upPressed) {
			Input.upPressed = false;
			selection = (short) ((selection + entries.length - 1) % entries.length);
			SoftKeys.needsRepaint = true;
		}
	}

	/**
	 * Runs the highlighted entry.
	 */
	public static void activate() {
		if (entries.length == 0) {
			return;
		}
		short[] entry = entries[selection];
		short action = entry[1];
		byte state = BioSimController.currentState;
		if (action > 0) {
			LayoutConstants text = new LayoutConstants("");
			text.append(SoftKeys.text(entry[0]));
			// Buying an item puts the item's name and price into the question, between the row's
			// text and the closing "?".
			if (action == BioSimController.ACTION_BUY_ITEM) {
				text.append(new LayoutConstants(" "));
				text.append(BioSimController.selectedObject.nameText());
				text.append(new LayoutConstants(": " + ObjectData.price(BioSimController.selectedObject)));
			}
			text.append(new LayoutConstants("?"));
			// The answer for "no" depends on where the menu was opened: the action menu resets the
			// actions, the object menu returns to the item menu, any other state simply returns.
			byte back = state == BioSimController.STATE_ACTION_MENU ? BioSimController.ACTION_RESET_ACTIONS
					: state == BioSimController.STATE_OBJECT_MENU ? BioSimController.ACTION_ITEM_MENU
							: BioSimController.ACTION_RETURN;
			if (action == BioSimController.ACTION_BUY_PART) {
				BioSimController.partToBuy = 0;
				// the press goes on to the game screen, to choose where the soil goes
				BioSimController.afterBuyState = BioSimController.STATE_GAME;
			}
			BioSimController.showMessageBox(text, (byte) action, back, 13, 8, state, true, true);
			BioSimController.setState(BioSimController.STATE_MESSAGE);
			// An entry that asks nothing runs at once: the message screen gets the press.
			Input.firePressed = entry[2] == 0;
		} else if (action == GO_EXTRAS) {
			openMenu(MENU_EXTRAS, (byte) -1);
		} else if (action == GO_GARDEN) {
			openMenu(MENU_GARDEN, (byte) -1);
		} else if (action == STOCK) {
			// The plain stock row opens the stock to apply an item; STOCK_ACTION rows open it with
			// the ItemMenu action held in their third value.
			Actions.openStock(state, ItemMenu.ACTION_APPLY);
		} else if (action == STOCK_ACTION) {
			Actions.openStock(state, (byte) entry[2]);
		} else if (action == GOODS) {
			// Shows the shop group in rows, titled with the row's own text and carrying its
			// ItemMenu action.
			ItemMenu.open((ItemList) ObjectData.itemGroups.get(ObjectData.shopGroupKey), ItemMenu.MODE_ROWS,
					ItemMenu.AREA_DECK, SoftKeys.text(entry[0]), state, (byte) entry[2]);
			BioSimController.setState(BioSimController.STATE_ITEM_MENU);
		} else if (action == PLACES) {
			// looking at the places is the store's one action; the others act on the chosen place
			Actions.selected = null;
			BioSimController.world.openCards(entry[2] == ItemMenu.ACTION_NONE ? ItemMenu.AREA_STORE : ItemMenu.AREA_DECK,
					SoftKeys.text(entry[0]), state, (byte) entry[2]);
		} else if (action == AREAS) {
			// The area list always returns to the main menu, whatever state it was opened from.
			ItemMenu.open(Commands.areas, ItemMenu.MODE_COLUMNS, ItemMenu.AREA_BOARD, SoftKeys.text(443),
					BioSimController.STATE_MAIN_MENU, ItemMenu.ACTION_OPEN);
			BioSimController.setState(BioSimController.STATE_ITEM_MENU);
		} else if (action == HINT) {
			BioSimController.hint = new Hint();
			// Hint and plant status both return to the game screen, not to this menu.
			BioSimController.hintReturnState = BioSimController.STATE_GAME;
			BioSimController.setState(BioSimController.STATE_HINT);
		} else if (action == STATUS) {
			BioSimController.initLayout();
			BioSimController.statusReturnState = BioSimController.STATE_GAME;
			BioSimController.setState(BioSimController.STATE_PLANT_STATUS);
		} else if (action == INFO) {
			// In the object menu the info is about the selected shop item; anywhere else it is
			// about the current card.
			Board object = state == BioSimController.STATE_OBJECT_MENU ? BioSimController.selectedObject
					: BioSimController.world.currentCard();
			BioSimController.showInfo(object, false, state);
			BioSimController.setState(BioSimController.STATE_INFO);
		} else if (action == SCREENSHOT) {
			FileBrowser.reset();
			BioSimController.setState(BioSimController.STATE_FILE_BROWSER);
		} else if (action == MUSIC) {
			IconMenu.switchTab((byte) 1, true);
			BioSimController.setState(BioSimController.STATE_ICON_MENU);
		} else if (action == SOUND) {
			BioSimController.soundReturnState = BioSimController.STATE_MAIN_MENU;
			BioSimController.setState(BioSimController.STATE_SOUND);
		} else if (action == JOURNAL || action == LEDGER) {
			// A locked journal or ledger asks with text 473 and ": 99?" and runs the unlock
			// action; once unlocked, it asks with the row's text and "?" and runs the open action.
			boolean unlocked = action == JOURNAL ? Journal.unlocked : Ledger.unlocked;
			LayoutConstants text = new LayoutConstants("");
			text.append(SoftKeys.text(unlocked ? entry[0] : 473));
			text.append(new LayoutConstants(unlocked ? "?" : ": 99?"));
			byte open = action == JOURNAL ? (unlocked ? BioSimController.ACTION_OPEN_JOURNAL
					: BioSimController.ACTION_UNLOCK_JOURNAL) : (unlocked ? BioSimController.ACTION_OPEN_LEDGER
					: BioSimController.ACTION_UNLOCK_LEDGER);
			BioSimController.showMessageBox(text, open, BioSimController.ACTION_RETURN, 13, 8, state, true, true);
			BioSimController.setState(BioSimController.STATE_MESSAGE);
		}
	}

	public static void paint(Graphics graphics) {
		// The default top leaves three lines plus padding free above the rows; the object menu
		// starts below where the info painting ends, and the action menu starts below the card's
		// name.
		int top = LayoutConstants.lineHeight * 3 + LayoutConstants.padding;
		if (menu == MENU_ITEM) {
			top = info.paint(graphics, LayoutConstants.lineHeight + (LayoutConstants.padding >> 1)) + LayoutConstants.padding;
		} else if (menu == MENU_ACTIONS) {
			BioSimController.world.currentCard().nameText().paint(graphics, -199, LayoutConstants.padding >> 1);
			top = LayoutConstants.lineHeight + LayoutConstants.padding;
		}
		int rowHeight = LayoutConstants.lineHeight + 4;
		// Rows that fit above the soft keys: with lineHeight 14, height 320 and top 52, rowHeight
		// is 18 and rows = (320 - 52 - 14 - 4) / 18 = 13.
		int rows = (Device.height - top - LayoutConstants.lineHeight - 4) / rowHeight;
		// Keeps the selection inside the window: with 13 rows, selection 15 below scroll 0 moves
		// scroll to 15 - 13 + 1 = 3.
		if (selection < scroll) {
			scroll = selection;
		} else if (selection >= scroll + rows) {
			scroll = (short) (selection - rows + 1);
		}
		for (short row = 0; row < rows && scroll + row < entries.length; ++row) {
			int y = top + row * rowHeight;
			if (scroll + row == selection) {
				graphics.setColor(0xA6E4D9);
				graphics.fillRect(12, y, Device.width - 24, rowHeight);
			}
			SoftKeys.text(entries[scroll + row][0]).paint(graphics, -199, y + 2);
			// Pointer events 1 and 2 inside a row's band select that row; only event 2 also sets
			// fire. The event is cleared so only one row takes it.
			if (Device.hasPointer && (Input.pointerEvent == 1 || Input.pointerEvent == 2)
					&& Input.pointerY > y && Input.pointerY < y + rowHeight) {
				// A tap selects the entry; lifting the finger on it runs it.
				selection = (short) (scroll + row);
				Input.firePressed = Input.pointerEvent == 2;
				Input.pointerEvent = 0;
				SoftKeys.needsRepaint = true;
			}
		}
		// The bar appears only when rows overflow. With 20 rows of 18 px and 13 shown, the track
		// is 234, the thumb 234 * 13 / 20 = 152 long, and at scroll 7 it starts 234 * 7 / 20 = 81
		// below the top.
		if (entries.length > rows) {
			int track = rows * rowHeight;
			Actions.drawScrollBar(graphics, Device.width - 8, top, top + 1 + track * scroll / entries.length, track,
					track * rows / entries.length);
		}
	}
}
