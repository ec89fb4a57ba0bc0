package unnamed;

import javax.microedition.lcdui.Graphics;

import phone.Midlet;

/**
 * An area: a row of places (cards) with the tiles paths start from. The world is the area being
 * played; it shows the places of the area entered, one of them at a time on the game screen.
 */
public class Commands extends Board {
	public static final byte AREA_COUNT = 3;
	// the areas by their index, from 1
	public static final ItemList areas = new ItemList();
	public CardItem[] slots;
	public Tile[] tiles;
	public ItemList stash = new ItemList();
	public long lastUpdate = 0L;
	public byte cursorStart = 1;
	private byte cardIndex = 0;
	private long lastAlertCheck = 0L;

	/**
	 * The world, with every area still empty.
	 */
	public Commands() {
		type = 1;
		// Every new world replaces the areas in this shared list with new, empty ones.
		for (byte index = 1; index <= AREA_COUNT; ++index) {
			areas.put(index, new Commands(index));
		}
	}

	/**
	 * Builds one area. Unlike the world's constructor, it leaves the list of areas alone, which
	 * also keeps construction from recursing.
	 */
	private Commands(byte index) {
		type = 1;
		primaryIndex = index;
		// Area 1 has 4 places, area 2 has 6 and area 3 has 18. There is one tile (bed) for every
		// two places, so 2, 3 and 9 tiles.
		slots = new CardItem[index == 3 ? 18 : 2 + 2 * index];
		for (byte card = 0; card < slots.length; ++card) {
			slots[card] = new CardItem(card);
		}
		tiles = new Tile[slots.length >> 1];
		for (byte tile = 0; tile < tiles.length; ++tile) {
			tiles[tile] = new Tile();
		}
	}

	public LayoutConstants nameText() {
		LayoutConstants name = super.nameText();
		name.append(new LayoutConstants(" " + primaryIndex));
		return name;
	}

	public LayoutConstants describe() {
		LayoutConstants text = nameText();
		text.append(new LayoutConstants(" ^"));
		text.append(getDetail(0));
		return text;
	}

	/**
	 * In the list of areas: how many places it has and how many plants grow there.
	 */
	public LayoutConstants getDetail(int line) {
		short plants = 0;
		for (short card = 0; card < slots.length; ++card) {
			if (slots[card].getPlant() != null) {
				++plants;
			}
		}
		LayoutConstants detail = new LayoutConstants(slots.length + " ");
		detail.append(SoftKeys.text(190));
		detail.append(new LayoutConstants(", " + plants + " "));
		detail.append(SoftKeys.text(191));
		return detail;
	}

	/**
	 * Makes the area with that index the one played. With loading, the resources are dropped and
	 * loaded again behind the loading screen.
	 */
	public void enterArea(byte index, boolean loading) {
		// The index must be a key of areas (1 to 3). The world then shares the area's arrays, so
		// changes to its places are changes to the area.
		Commands area = (Commands) areas.get(index);
		primaryIndex = index;
		slots = area.slots;
		tiles = area.tiles;
		// The first place is shown again, which keeps cardIndex within the new slots.
		cardIndex = 0;
		BioSimController.alertsPending = true;
		if (loading) {
			BioSimController.releaseResources();
			BioSimController.setState(BioSimController.STATE_LOAD_START);
		}
	}

	public CardItem currentCard() {
		return slots[cardIndex];
	}

	public void setActiveCard(CardItem card) {
		// A card that is not in this area leaves the current place as it was.
		for (byte index = 0; index < slots.length; ++index) {
			if (slots[index] == card) {
				cardIndex = index;
			}
		}
	}

	/**
	 * Nothing grows yet in the area.
	 */
	public boolean isStartPhase() {
		for (short card = 0; card < slots.length; ++card) {
			if (slots[card].getPlant() != null) {
				return false;
			}
		}
		return true;
	}

	public boolean wantsContainer() {
		return currentCard().stats == null;
	}

	public boolean wantsSoil() {
		return currentCard().stats != null && currentCard().part() == null;
	}

	public boolean wantsSeed() {
		return currentCard().part() != null && currentCard().getPlant() == null;
	}

	private boolean hasModule(byte kind) {
		for (short card = 0; card < slots.length; ++card) {
			ItemList modules = slots[card].modules;
			for (short at = 0; at < modules.size; ++at) {
				if (((Board) modules.get(modules.keys[at])).type == kind) {
					return true;
				}
			}
		}
		return false;
	}

	public boolean hasEquipment() {
		return hasModule((byte) 9);
	}

	public boolean hasAccessory() {
		return hasModule((byte) 10);
	}

	public static void setBusy(boolean busy) {
		Busy.active = busy;
	}

	public static void onLoaded() {
		BioSimController.world.lastUpdate = Midlet.currentTime;
		BioSimController.alertsPending = true;
	}

	/**
	 * After a place changed: its figures and the alerts are worked out again.
	 */
	public void refresh(CardItem card) {
		if (card.getPlant() != null) {
			// The plant's pot follows the container it sits in now, after moves and swaps.
			card.getPlant().pot = card.stats;
		}
		card.markChanged(true);
		// Every change to a place saves the game.
		Overlay.saveState(false);
	}

	/**
	 * The game screen: the plant grows, alerts are checked, and the keys lead to the other
	 * screens.
	 */
	public void update() {
		lastUpdate = Midlet.currentTime;
		if (Input.anyKeyPressed) {
			// the first tip stays over the game screen until a key is pressed
			BioSimController.firstTipPending = false;
		}
		Slot plant = currentCard().getPlant();
		if (plant != null) {
			plant.updateState();
			// once its fully grown alert is raised, the plant counts on the bed of its place, one
			// bed (tile) for two places
			if (plant.secondaryIndex == -1 && !plant.notifyPending && plant.growth() >= plant.maturity()) {
				plant.secondaryIndex = (byte) (cardIndex >> 1);
				BioSimController.alertsPending = true;
			}
			// Paths are worked out at most once per alert interval. This test comes before
			// lastAlertCheck is renewed below, so both run on the same frame.
			if (plant.moveGraph != null && Midlet.currentTime - lastAlertCheck > 2000L) {
				BioSimController.computePaths();
			}
		}
		if (Midlet.currentTime - lastAlertCheck > 2000L) {
			lastAlertCheck = Midlet.currentTime;
			BioSimController.checkAlerts();
		}
		// In the MOVE phase, fire and back are handled here and return, so the general keys below
		// never see them.
		if (Actions.phase == Actions.PHASE_MOVE) {
			// choosing the place to act on: fire opens its action menu, back asks to stop
			if (Input.firePressed) {
				Input.consume();
				Actions.show(false);
				return;
			}
			if (Input.backPressed) {
				Input.consume();
				BioSimController.showMessageBox(SoftKeys.text(490), BioSimController.ACTION_LEAVE_SELECTION,
						BioSimController.ACTION_SHOW_ACTIONS, 13, 8, BioSimController.STATE_GAME, true, true);
				BioSimController.setState(BioSimController.STATE_MESSAGE);
				SoftKeys.needsRepaint = true;
				return;
			}
		}
		if (Input.leftSoftPressed) {
			Input.consume();
			Navigator.openMenu(Navigator.MENU_ROOT, (byte) -1);
			BioSimController.setState(BioSimController.STATE_MAIN_MENU);
		} else if (Input.firePressed) {
			Input.consume();
			Actions.phase = Actions.PHASE_MOVE;
			Actions.open();
		} else if (Input.backPressed) {
			Input.consume();
			IconMenu.switchTab((byte) 0, false);
			BioSimController.setState(BioSimController.STATE_ICON_MENU);
		} else if (Input.leftPressed || Input.rightPressed) {
			// Adding length - 1 moves left without going negative. With 4 places, left from 0 goes
			// to 3 and right from 3 goes to 0.
			cardIndex = (byte) ((cardIndex + (Input.rightPressed ? 1 : slots.length - 1)) % slots.length);
			Input.leftPressed = false;
			Input.rightPressed = false;
			// The previous place's targets are dropped, so no bees are drawn for it.
			BioSimController.pathTargets = null;
			BioSimController.alertsPending = true;
			BioSimController.setState(BioSimController.STATE_GAME);
		} else if (Input.upPressed && plant != null) {
			Input.upPressed = false;
			BioSimController.initLayout();
			BioSimController.statusReturnState = BioSimController.STATE_GAME;
			BioSimController.setState(BioSimController.STATE_PLANT_STATUS);
		} else if (Input.downPressed) {
			Input.downPressed = false;
			BioSimController.showInfo(currentCard(), false, BioSimController.STATE_GAME);
			BioSimController.setState(BioSimController.STATE_INFO);
		} else if ((Input.anyKeyPressed && Input.lastKey == '0' || Input.pointerEvent == 2 && Input.pointerX < 24
				&& Input.pointerY > 40) && BioSimController.alerts.size != 0) {
			// 0, or a tap on the column of alert icons
			Input.consume();
			BioSimController.showAlert(BioSimController.takeAlert());
		}
		// Cleared every frame so that a tap is acted on only once.
		Input.pointerEvent = 0;
		SoftKeys.needsRepaint = true;
	}

	/**
	 * The area, the place and the money, on two lines from y.
	 */
	public void paintHeader(Graphics graphics, short y, boolean withPlace) {
		LayoutConstants line = nameText();
		if (withPlace) {
			line.append(new LayoutConstants(", "));
			line.append(currentCard().nameText());
		}
		line.paint(graphics, -199, y);
		LayoutConstants money = new LayoutConstants("");
		money.append(SoftKeys.text(189));
		money.append(new LayoutConstants(": " + Actions.money));
		money.paint(graphics, -199, y + LayoutConstants.lineHeight);
	}

	/**
	 * The game screen: the place with its container, soil, plant and modules; with full, also
	 * the header, the alerts and the soft keys.
	 */
	public void paint(Graphics graphics, boolean full) {
		CardItem card = currentCard();
		graphics.setClip(0, 0, Device.width, Device.height);
		graphics.setColor(0xBFE3F5);
		graphics.fillRect(0, 0, Device.width, Device.height);
		// The ground is the bottom 60 px. The container stands 30 px above it, and the plant
		// starts 4 px below the container's top.
		short ground = (short) (Device.height - 60);
		graphics.setColor(0x7A9A4A);
		graphics.fillRect(0, ground, Device.width, 60);
		graphics.setColor(0xF0D040);
		for (short tile = 0; tile < tiles.length; ++tile) {
			if (tiles[tile].level == level) {
				graphics.fillRect(tiles[tile].posX - 2, tiles[tile].posY - 2, 4, 4);
			}
		}
		// Modules stack down the right edge, 36 px apart, starting at y 60.
		for (short at = 0; at < card.modules.size; ++at) {
			((Module) card.modules.get(card.modules.keys[at])).paint(graphics, Device.width - 40, 60 + 36 * at);
		}
		short potTop = (short) (ground - 30);
		if (card.stats != null) {
			card.stats.paint(graphics, Device.width >> 1, potTop);
		}
		Slot plant = card.getPlant();
		if (plant != null) {
			plant.paint(graphics, (short) (Device.width >> 1), (short) (potTop + 4));
			paintPaths(graphics);
		}
		if (full) {
			paintHeader(graphics, (short) (LayoutConstants.padding >> 1), true);
			BioSimController.paintAlerts(graphics);
			if (Overlay.visible && BioSimController.firstTipPending) {
				Hint.paintTip(graphics, SoftKeys.text(557), 120);
			}
			if (Actions.phase == Actions.PHASE_MOVE) {
				graphics.setColor(0xF0D040);
				graphics.drawRect(Device.width / 2 - 50, 60, 100, ground - 50);
				SoftKeys.text(484).paint(graphics, -199, LayoutConstants.padding / 2 + 2 * LayoutConstants.lineHeight);
				SoftKeys.paintSoftKeys(graphics, 7, 8);
			} else {
				SoftKeys.paintSoftKeys(graphics, 489, 84);
			}
		}
	}

	/**
	 * Bees fly from each start to its target and back, once every two seconds.
	 */
	private void paintPaths(Graphics graphics) {
		short[][] starts = BioSimController.pathStarts;
		short[][] targets = BioSimController.pathTargets;
		if (starts == null || targets == null) {
			return;
		}
		// A two-second cycle: out in the first second and back in the next. At 500 ms and at 1500
		// ms a bee is halfway; at 1000 ms it is on its target.
		long phase = Midlet.currentTime % 2000L;
		long along = phase < 1000L ? phase : 2000L - phase;
		graphics.setColor(0x202000);
		// Only as many bees are drawn as the shorter of the two arrays allows.
		for (short path = 0; path < targets.length && path < starts.length; ++path) {
			int x = (int) (starts[path][0] + (targets[path][0] - starts[path][0]) * along / 1000L);
			int y = (int) (starts[path][1] + (targets[path][1] - starts[path][1]) * along / 1000L);
			graphics.fillRect(x - 1, y - 1, 3, 3);
		}
	}

	public void updateStatusView() {
		Slot plant = currentCard().getPlant();
		if (plant != null) {
			plant.updateState();
		}
	}

	/**
	 * Puts the item just added to the stock on the current place when it fits there (with now
	 * set), then goes to the return state.
	 */
	public void beginPlacing(byte returnState, boolean now) {
		Actions.selected = Inventory.latest;
		Actions.target = currentCard();
		Inventory.changed = false;
		if (now && Actions.canUse(Actions.selected)) {
			// placing ends on the game screen, or on the message of a tool used
			Actions.applySelection();
		} else {
			BioSimController.setState(returnState);
		}
	}

	/**
	 * A decoration is placed as any other item: it goes with the place's modules.
	 */
	public void beginDecorating(byte returnState, boolean now) {
		beginPlacing(returnState, now);
	}

	/**
	 * A new game: empty areas and stock, the starting money.
	 */
	public static void startOver() {
		Inventory.clear();
		Actions.money = 150L;
		Actions.phase = Actions.PHASE_NONE;
		while (BioSimController.alerts.size != 0) {
			BioSimController.takeAlert();
		}
		BioSimController.world = null;
		BioSimController.prepareWorld();
		Overlay.saveState(false);
	}

	/**
	 * The start's quit keeps the game as it closes.
	 */
	public static void quit() {
		Midlet.instance.quit();
	}

	private void done(int text) {
		BioSimController.showMessageBox(SoftKeys.text(text), BioSimController.ACTION_SHOW_ACTIONS, (byte) -1, 13, -1,
				(byte) -1, true, true);
		BioSimController.setState(BioSimController.STATE_MESSAGE);
	}

	private CardItem acted() {
		return Actions.target != null ? Actions.target : currentCard();
	}

	/**
	 * A watering can (tool 0) fills the plant with water; fertiliser (tool 1) is used up and
	 * feeds the soil.
	 */
	public void useTool() {
		Board tool = Actions.selected;
		// If the selected tool is no longer in stock, the first tool in stock is used, so the
		// stock of tools must not be empty.
		if (tool == null || Inventory.stockOf((byte) 6).keyOf(tool) == -1) {
			tool = (Board) Inventory.stockOf((byte) 6).get(Inventory.stockOf((byte) 6).keys[0]);
		}
		Slot plant = acted().getPlant();
		// The watering can stays in stock. Fertiliser adds 30 to the soil's level and is removed.
		if (tool.primaryIndex == 0) {
			plant.moisture = 200;
		} else {
			Inventory.remove(tool);
			plant.pot.part.adjustAmount(30);
		}
		refresh(acted());
		done(476);
	}

	/**
	 * The container, with its soil and plant, goes back to the stock.
	 */
	public void removeObject() {
		CardItem card = acted();
		stock(card);
		refresh(card);
		done(477);
	}

	/**
	 * The container, its soil and its plant go to the stock each on its own.
	 */
	private static void stock(CardItem card) {
		// Needs a container, which goes into the stock empty.
		Stats container = card.stats;
		Inventory.add(container.part);
		Inventory.add(container.plant);
		container.part = null;
		container.plant = null;
		Inventory.add(container);
		card.stats = null;
	}

	/**
	 * The container goes to the next empty place, which becomes the current one.
	 */
	public void moveObject() {
		CardItem card = acted();
		// Starts at the next place and wraps, never testing the current one. With 4 places at
		// index 2, it tries 3, 0 and then 1.
		for (byte step = 1; step < slots.length; ++step) {
			CardItem other = slots[(cardIndex + step) % slots.length];
			if (other.stats == null) {
				other.stats = card.stats;
				card.stats = null;
				setActiveCard(other);
				// Both places are refreshed so that each title and the saved game show the move.
				refresh(card);
				refresh(other);
				done(478);
				return;
			}
		}
		done(479);
	}

	/**
	 * A cutting of the plant: a seed of its species and variety goes to the stock.
	 */
	public void copyObject() {
		Slot plant = acted().getPlant();
		Inventory.add(plant.copy());
		done(480);
	}

	/**
	 * Turns the container round.
	 */
	public void rotateObject() {
		// Toggles between 0 and 1.
		acted().stats.variant = (short) (1 - acted().stats.variant);
		refresh(acted());
		Actions.show(true);
	}

	/**
	 * The container and what it holds are sold for half their price.
	 */
	public void sellObject() {
		CardItem card = acted();
		// Needs a container. Example: container 40, soil 10 and a seed of 20 grown 30 give 100, so
		// 50 is paid. Nothing goes back to the stock.
		long value = ObjectData.price(card.stats);
		if (card.part() != null) {
			value += ObjectData.price(card.part());
		}
		if (card.getPlant() != null) {
			value += ObjectData.price(card.getPlant()) + card.getPlant().growth();
		}
		Actions.money += value / 2;
		Ledger.total += value / 2;
		card.stats = null;
		refresh(card);
		done(481);
	}

	public void discardObject() {
		CardItem card = acted();
		card.stats = null;
		refresh(card);
		done(482);
	}

	/**
	 * The containers of this place and the next change places.
	 */
	public void swapObjects() {
		CardItem card = acted();
		// The next place wraps round as in moveObject; an empty place simply takes the container.
		CardItem other = slots[(cardIndex + 1) % slots.length];
		Stats moved = other.stats;
		other.stats = card.stats;
		card.stats = moved;
		refresh(card);
		refresh(other);
		done(483);
	}

	/**
	 * The plant takes the next variety name.
	 */
	public void renameObject() {
		Slot plant = acted().getPlant();
		// Cycles through 26 names, so 25 goes back to 0.
		plant.variety = (byte) ((plant.variety + 1) % 26);
		refresh(acted());
		LayoutConstants text = new LayoutConstants("");
		text.append(SoftKeys.text(556));
		text.append(new LayoutConstants(": "));
		text.append(plant.nameText());
		BioSimController.showMessageBox(text, BioSimController.ACTION_REFRESH_ACTIONS, (byte) -1, 13, -1, (byte) -1,
				true, true);
		BioSimController.setState(BioSimController.STATE_MESSAGE);
	}

	public void afterUse() {
		Actions.target = currentCard();
		Actions.applySelection();
	}

	/**
	 * An area chosen in the item menu is entered at once, and the menu stays.
	 */
	public void applyCommand(Commands area) {
		enterArea(area.primaryIndex, false);
	}

	/**
	 * The places of the area, to choose the one the selected item goes to.
	 */
	public void openCards() {
		// The phase is set before the menu opens, so the place chosen is taken as the target.
		Actions.phase = Actions.PHASE_TARGET;
		openCards(ItemMenu.AREA_DECK, SoftKeys.text(484), BioSimController.STATE_GAME, ItemMenu.ACTION_PRIORITY);
	}

	/**
	 * The places of the area in the item menu, with the action taken on the chosen one.
	 */
	public void openCards(byte area, LayoutConstants title, byte returnState, byte action) {
		ItemList cards = new ItemList();
		for (byte card = 0; card < slots.length; ++card) {
			// Keys are place indexes from 0.
			cards.put(card, slots[card]);
		}
		ItemMenu.open(cards, ItemMenu.MODE_COLUMNS, area, title, returnState, action);
		BioSimController.setState(BioSimController.STATE_ITEM_MENU);
	}

	/**
	 * The selected item goes to the chosen place.
	 */
	public static void openPriority() {
		Commands world = BioSimController.world;
		world.setActiveCard(Actions.target);
		// A place (type 2) is never put on another place.
		if (Actions.selected != null && Actions.selected.type != 2 && Actions.canUse(Actions.selected)) {
			Actions.applySelection();
		} else {
			BioSimController.setState(BioSimController.STATE_GAME);
		}
	}

	/**
	 * Dead plants are cleared from every place.
	 */
	public void clearCards() {
		for (short card = 0; card < slots.length; ++card) {
			if (slots[card].getPlant() != null && slots[card].getPlant().isInactive()) {
				slots[card].setPlant(null);
				refresh(slots[card]);
			}
		}
		BioSimController.setState(BioSimController.STATE_GAME);
	}

	/**
	 * For 20, a weak or dead plant gets half its vitality back.
	 */
	public static void openRepair() {
		Slot plant = Actions.target.getPlant();
		// canAfford comes last, so the 20 is paid only when there is a plant with vitality below
		// 50.
		if (plant != null && plant.vitality < 50 && Actions.canAfford(20L)) {
			plant.vitality = 50;
			BioSimController.world.refresh(Actions.target);
		}
		BioSimController.setState(BioSimController.STATE_GAME);
	}

	/**
	 * Everything on the place goes to the stock.
	 */
	public static void openSalvage() {
		CardItem card = Actions.target;
		// Always takes the first key, since each removal takes one out.
		while (card.modules.size != 0) {
			Module module = (Module) card.modules.get(card.modules.keys[0]);
			card.removeModule(module);
			Inventory.add(module);
		}
		if (card.stats != null) {
			stock(card);
		}
		BioSimController.world.refresh(card);
		BioSimController.setState(BioSimController.STATE_GAME);
	}

	public void recycle() {
		setActiveCard(Actions.target);
		if (Actions.target.stats != null) {
			sellObject();
		} else {
			BioSimController.setState(BioSimController.STATE_GAME);
		}
	}

	public void showAttach(byte returnState, boolean now) {
		Board module = currentCard().getAttachTarget();
		// The stock must hold a module of the counted kinds; otherwise getAttachTarget gives null.
		Inventory.remove(module);
		currentCard().modules.add(module);
		refresh(currentCard());
		BioSimController.setState(returnState);
	}

	public void showDetach(byte returnState, boolean now) {
		// The place must have a module.
		Board module = currentCard().getDetachTarget();
		currentCard().removeModule((Module) module);
		Inventory.add(module);
		refresh(currentCard());
		BioSimController.setState(returnState);
	}

	public static void buy(Board item) {
		// canBuy has already paid by the time it returns true.
		if (!Actions.canBuy(item)) {
			BioSimController.showMessageBox(SoftKeys.text(475), BioSimController.ACTION_RETURN, (byte) -1, 13, -1,
					BioSimController.STATE_ITEM_MENU, true, true);
			BioSimController.setState(BioSimController.STATE_MESSAGE);
			return;
		}
		// A copy goes to the stock so that the item offered stays as it is, and placing starts at
		// once where the item fits.
		Inventory.add(item.copy());
		BioSimController.world.beginPlacing(BioSimController.STATE_GAME, true);
	}

	/**
	 * The figures of the current place.
	 */
	public static void openScan() {
		BioSimController.showInfo(ItemMenu.getSelected(), false, BioSimController.STATE_ITEM_MENU);
		BioSimController.setState(BioSimController.STATE_INFO);
	}
}
