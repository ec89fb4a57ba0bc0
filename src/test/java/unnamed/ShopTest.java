package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class ShopTest {
	private CardItem card;

	@Before
	public void game() throws Exception {
		Phone.newGame();
		card = BioSimController.world.currentCard();
	}

	private static void state(byte expected) {
		assertEquals(expected, BioSimController.currentState);
	}

	/**
	 * From the game screen through the menu, the shop and the item's object menu, as a player
	 * buys the shop's item with that key.
	 */
	private static void buy(int shopKey) {
		Phone.press(Phone.LEFT_SOFT);
		Phone.press(Phone.FIRE);
		Phone.frame();
		state(BioSimController.STATE_ITEM_MENU);
		// The shop entry is set directly, so the test does not hang on how many key presses reach
		// it.
		ItemMenu.selection = (byte) shopKey;
		Phone.press(Phone.FIRE);
		state(BioSimController.STATE_OBJECT_MENU);
		Phone.press(Phone.FIRE);
		Phone.press(Phone.FIRE);
	}

	/**
	 * While a place is chosen: its action menu, Use an item, and the first item in stock used on
	 * the place; a message with the result may follow.
	 */
	private static void useFromStock() {
		Phone.press(Phone.FIRE);
		state(BioSimController.STATE_ACTION_MENU);
		Phone.press(Phone.FIRE);
		state(BioSimController.STATE_ITEM_MENU);
		Phone.press(Phone.FIRE);
		Phone.frame();
	}

	@Test
	public void aContainerSoilAndSeedAreBoughtPlacedAndPlanted() {
		buy(0);
		state(BioSimController.STATE_GAME);
		assertNotNull(card.stats);
		buy(3);
		assertNotNull(card.part());
		buy(15);
		assertNotNull(card.getPlant().moveGraph);
		// 150 to start, less 20 for the container, 10 for the soil and 8 for the seed, leaves 112.
		assertEquals(150L - 20L - 10L - 8L, Actions.money);
		// The seed goes straight into the soil and is not kept in the stock.
		assertEquals(0, Inventory.stockOf((byte) 14).size);
		// an ornament goes with the place's modules
		buy(19);
		assertEquals(1, card.moduleCount());
		// a pot costing more than is left is refused
		Actions.money = 40L;
		buy(2);
		state(BioSimController.STATE_MESSAGE);
		assertEquals(40L, Actions.money);
	}

	@Test
	public void aContainerForAPlaceThatHasOneWaitsInTheStockAndSoilIsMixedIn() {
		buy(0);
		buy(3);
		Stats pot = card.stats;
		buy(1);
		// A place that has a container keeps it; the new one waits in the stock.
		assertSame(pot, card.stats);
		assertEquals(40, card.part().level);
		assertEquals(1, Inventory.stockOf((byte) 4).size);
		buy(4);
		// Soil bought for a filled container adds its level: 40 + 70 = 110, and the soil keeps its
		// first kind.
		assertEquals(40 + 70, card.part().level);
		assertEquals(1, card.part().primaryIndex);
		assertEquals(0, Inventory.stockOf((byte) 5).size);
	}

	@Test
	public void anItemFromTheStockIsUsedOnceOnThePlace() {
		Inventory.add(ObjectData.newObject((byte) 4, (byte) 1));
		Inventory.add(ObjectData.newObject((byte) 5, (byte) 0));
		Inventory.add(ObjectData.newObject((byte) 5, (byte) 2));
		Phone.press(Phone.FIRE);
		useFromStock();
		Phone.press(Phone.FIRE);
		assertEquals(1, card.stats.primaryIndex);
		assertEquals(0, Inventory.stockOf((byte) 4).size);
		// soil into the empty container, then more soil mixed into it
		useFromStock();
		Phone.press(Phone.FIRE);
		assertEquals(40, card.part().level);
		useFromStock();
		Phone.press(Phone.FIRE);
		// Levels add again: 40 + 100 = 140.
		assertEquals(40 + 100, card.part().level);
		assertEquals(2, card.part().primaryIndex);
		assertEquals(0, Inventory.stockOf((byte) 5).size);
		// fertiliser, chosen after the watering can, feeds the soil and is used up
		card.setPlant((Slot) ObjectData.newObject((byte) 14, (byte) 0));
		Inventory.add(ObjectData.newObject((byte) 6, (byte) 0));
		Inventory.add(ObjectData.newObject((byte) 6, (byte) 1));
		Phone.press(Phone.FIRE);
		Phone.press(Phone.FIRE);
		Phone.press(Phone.RIGHT);
		Phone.press(Phone.FIRE);
		Phone.frame();
		Phone.press(Phone.FIRE);
		// The fertiliser adds 30 to the soil: 140 + 30 = 170.
		assertEquals(140 + 30, card.part().level);
		assertEquals(1, Inventory.stockOf((byte) 6).size);
		// The item left is variant 0, so the one used up was the fertiliser.
		assertEquals(0, ((Board) Inventory.stockOf((byte) 6).get(Inventory.stockOf((byte) 6).keys[0])).primaryIndex);
		// then the action menu's tool is the watering can that is left
		card.getPlant().moisture = 60;
		Phone.press(Phone.FIRE);
		Phone.press(Phone.DOWN, 12);
		Phone.press(Phone.FIRE);
		Phone.press(Phone.FIRE);
		// Watering raises the moisture from 60 to 200 and leaves the soil level as it was.
		assertEquals(200, card.getPlant().moisture);
		assertEquals(140 + 30, card.part().level);
	}

	@Test
	public void repottingMovesThePlantIntoAFreeContainer() {
		card.stats = (Stats) ObjectData.newObject((byte) 4, (byte) 0);
		card.setPart((Part) ObjectData.newObject((byte) 5, (byte) 1));
		card.setPlant((Slot) ObjectData.newObject((byte) 14, (byte) 0));
		Slot plant = card.getPlant();
		Inventory.add(ObjectData.newObject((byte) 4, (byte) 2));
		Inventory.add(ObjectData.newObject((byte) 5, (byte) 1));
		// the status screen's menu: hint, stock, info, repot
		Phone.press(Phone.UP);
		Phone.press(Phone.FIRE);
		Phone.press(Phone.DOWN, 3);
		Phone.press(Phone.FIRE);
		Phone.press(Phone.FIRE);
		assertEquals(2, card.stats.primaryIndex);
		assertEquals(plant, card.getPlant());
		assertEquals(card.stats, plant.pot);
		assertEquals(70 + 8, card.part().level);
		// The old container goes into the stock as the free one comes out, so the count stays at
		// one.
		assertEquals(1, Inventory.stockOf((byte) 4).size);
	}

	@Test
	public void anotherAreaIsEnteredFromTheListOfAreas() {
		Phone.press(Phone.LEFT_SOFT);
		Phone.press(Phone.DOWN, 2);
		Phone.press(Phone.FIRE);
		state(BioSimController.STATE_ITEM_MENU);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		state(BioSimController.STATE_MESSAGE);
		Phone.press(Phone.FIRE);
		// The frame limit makes an area change that never finishes fail the assert instead of
		// hanging.
		for (int frame = 0; frame < 100 && BioSimController.currentState != BioSimController.STATE_GAME; ++frame) {
			Phone.frame();
		}
		state(BioSimController.STATE_GAME);
		assertEquals(2, BioSimController.world.primaryIndex);
		// Area 2 has six places.
		assertEquals(6, BioSimController.world.slots.length);
	}

	@Test
	public void theObjectCommandsActOnThePlace() {
		Commands world = BioSimController.world;
		Stats pot = (Stats) ObjectData.newObject((byte) 4, (byte) 2);
		card.stats = pot;
		world.moveObject();
		assertNull(card.stats);
		assertEquals(pot, world.slots[1].stats);
		// The place shown follows the object to where it was moved.
		assertEquals(world.slots[1], world.currentCard());
		world.swapObjects();
		assertEquals(pot, world.slots[2].stats);
		world.setActiveCard(world.slots[2]);
		Actions.target = null;
		world.sellObject();
		// Selling this container brings in 40: 150 + 40 = 190.
		assertEquals(150L + 40L, Actions.money);
		assertNull(world.slots[2].stats);
		world.slots[2].stats = pot;
		world.slots[2].setPart((Part) ObjectData.newObject((byte) 5, (byte) 0));
		world.slots[2].setPlant((Slot) ObjectData.newObject((byte) 14, (byte) 1));
		Slot plant = world.slots[2].getPlant();
		world.removeObject();
		// Removing the object puts the container into the stock instead of dropping it.
		assertTrue(Inventory.stockOf((byte) 4).keyOf(pot) != -1);
		// put back from the stock through the item menu, the very plant comes back with its tree
		Phone.press(Phone.FIRE);
		Phone.press(Phone.FIRE);
		// Three uses empty the stock back onto the place; afterwards no container or plant is left
		// in it.
		for (int use = 0; use < 3; ++use) {
			useFromStock();
			Phone.press(Phone.FIRE);
		}
		assertEquals(plant, world.slots[2].getPlant());
		assertTrue(plant.moveGraph != null);
		assertEquals(0, Inventory.stockOf((byte) 14).size + Inventory.stockOf((byte) 4).size);
	}
}
