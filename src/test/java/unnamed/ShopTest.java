package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class ShopTest {
	private static final int FIRE = -5;
	private static final int LEFT_SOFT = -6;

	@Before
	public void game() throws Exception {
		Phone.newGame();
	}

	private static void state(byte expected) {
		assertEquals(expected, BioSimController.currentState);
	}

	/**
	 * Through the menu, the shop and the item's object menu, as a player buys.
	 */
	private static void buy(int shopKey) {
		Navigator.openMenu(Navigator.MENU_ROOT, (byte) -1);
		BioSimController.setState(BioSimController.STATE_MAIN_MENU);
		Phone.press(FIRE);
		Phone.press(FIRE);
		state(BioSimController.STATE_ITEM_MENU);
		ItemMenu.selection = (byte) shopKey;
		Phone.press(FIRE);
		state(BioSimController.STATE_OBJECT_MENU);
		Phone.press(FIRE);
		Phone.press(FIRE);
	}

	@Test
	public void aContainerSoilAndSeedAreBoughtPlacedAndPlanted() {
		CardItem card = BioSimController.world.currentCard();
		buy(0);
		state(BioSimController.STATE_GAME);
		assertNotNull(card.stats);
		buy(3);
		assertNotNull(card.part());
		buy(15);
		assertNotNull(card.getPlant().moveGraph);
		assertEquals(150L - 20L - 10L - 8L, Actions.money);
		assertEquals(0, Inventory.stockOf((byte) 14).size);
		// an ornament goes with the place's modules, and the place is drawn with it
		buy(19);
		assertEquals(1, card.moduleCount());
		BioSimController.world.paint(javax.microedition.lcdui.Image.createImage(240, 320).getGraphics(), true);
		// one more pot has no room here: it waits in the stock, and a pot costing more than is left is refused
		buy(0);
		assertEquals(1, Inventory.stockOf((byte) 4).size);
		Actions.money = 40L;
		buy(2);
		state(BioSimController.STATE_MESSAGE);
		assertEquals(40L, Actions.money);
	}

	@Test
	public void anItemFromTheStockIsUsedOnceOnThePlace() {
		CardItem card = BioSimController.world.currentCard();
		Inventory.add(ObjectData.newObject((byte) 4, (byte) 1));
		Inventory.add(ObjectData.newObject((byte) 5, (byte) 0));
		Inventory.add(ObjectData.newObject((byte) 5, (byte) 2));
		Phone.press(LEFT_SOFT);
		Phone.press(-2);
		Phone.press(FIRE);
		state(BioSimController.STATE_ITEM_MENU);
		ItemMenu.selection = 0;
		Phone.press(FIRE);
		Phone.press(FIRE);
		assertEquals(1, card.stats.primaryIndex);
		assertEquals(0, Inventory.stockOf((byte) 4).size);
		// soil into the empty container, then more soil mixed into it
		Actions.openStock(BioSimController.STATE_GAME, ItemMenu.ACTION_APPLY);
		ItemMenu.selection = 0;
		Phone.press(FIRE);
		Phone.press(FIRE);
		assertEquals(40, card.part().level);
		Actions.openStock(BioSimController.STATE_GAME, ItemMenu.ACTION_APPLY);
		ItemMenu.selection = 0;
		Phone.press(FIRE);
		Phone.press(FIRE);
		assertEquals(40 + 100, card.part().level);
		assertEquals(2, card.part().primaryIndex);
		assertEquals(0, Inventory.stockOf((byte) 5).size);
	}

	@Test
	public void repottingMovesThePlantIntoAFreeContainer() {
		CardItem card = BioSimController.world.currentCard();
		card.stats = (Stats) ObjectData.newObject((byte) 4, (byte) 0);
		card.setPart((Part) ObjectData.newObject((byte) 5, (byte) 1));
		card.setPlant((Slot) ObjectData.newObject((byte) 14, (byte) 0));
		Slot plant = card.getPlant();
		Inventory.add(ObjectData.newObject((byte) 4, (byte) 2));
		Inventory.add(ObjectData.newObject((byte) 5, (byte) 1));
		Actions.target = card;
		Navigator.openMenu(Navigator.MENU_STATUS, (byte) -1);
		BioSimController.setState(BioSimController.STATE_MAIN_MENU);
		Phone.press(-2);
		Phone.press(-2);
		Phone.press(-2);
		Phone.press(FIRE);
		Phone.press(FIRE);
		assertEquals(2, card.stats.primaryIndex);
		assertEquals(plant, card.getPlant());
		assertEquals(card.stats, plant.pot);
		assertEquals(70 + 8, card.part().level);
		assertEquals(1, Inventory.stockOf((byte) 4).size);
	}

	@Test
	public void anotherAreaIsEnteredFromTheListOfAreas() {
		Phone.press(LEFT_SOFT);
		Phone.press(-2);
		Phone.press(-2);
		Phone.press(FIRE);
		state(BioSimController.STATE_ITEM_MENU);
		ItemMenu.selection = 2;
		Phone.press(FIRE);
		state(BioSimController.STATE_MESSAGE);
		Phone.press(FIRE);
		for (int frame = 0; frame < 100 && BioSimController.currentState != BioSimController.STATE_GAME; ++frame) {
			BioSimController.update();
		}
		state(BioSimController.STATE_GAME);
		assertEquals(2, BioSimController.world.primaryIndex);
		assertEquals(6, BioSimController.world.slots.length);
	}

	@Test
	public void theObjectCommandsActOnThePlace() {
		Commands world = BioSimController.world;
		CardItem card = world.currentCard();
		Stats pot = (Stats) ObjectData.newObject((byte) 4, (byte) 2);
		card.stats = pot;
		world.moveObject();
		assertNull(card.stats);
		assertEquals(pot, world.slots[1].stats);
		assertEquals(world.slots[1], world.currentCard());
		world.swapObjects();
		assertEquals(pot, world.slots[2].stats);
		world.setActiveCard(world.slots[2]);
		Actions.target = null;
		world.sellObject();
		assertEquals(150L + 40L, Actions.money);
		assertNull(world.slots[2].stats);
		world.slots[2].stats = pot;
		world.slots[2].setPart((Part) ObjectData.newObject((byte) 5, (byte) 0));
		world.slots[2].setPlant((Slot) ObjectData.newObject((byte) 14, (byte) 1));
		Slot plant = world.slots[2].getPlant();
		world.removeObject();
		assertTrue(Inventory.stockOf((byte) 4).keyOf(pot) != -1);
		// put back from the stock through the item menu, the very plant comes back with its tree
		for (int use = 0; use < 3; ++use) {
			Actions.openStock(BioSimController.STATE_GAME, ItemMenu.ACTION_APPLY);
			ItemMenu.selection = 0;
			Phone.press(-5);
			Phone.press(-5);
		}
		assertEquals(plant, world.slots[2].getPlant());
		assertTrue(plant.moveGraph != null);
		assertEquals(0, Inventory.stockOf((byte) 14).size + Inventory.stockOf((byte) 4).size);
	}
}
