/*
 * Each test drives the game through Phone one frame per key press, starting from a new game. After
 * a key sequence it checks BioSimController.currentState or Navigator.currentMenu. Menu entries
 * are reached by counting DOWN and RIGHT presses from the entry that the last press left selected,
 * so every count depends on how the menus order their entries. The tests cover the main menu and
 * its submenus, the two icon menu tabs, a pointer tap, the action menu, the hint, starting over,
 * and the garden menu's swap and scan.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;

public class MenuTest {
	/**
	 * Every test begins with Commands.startOver and one frame, so game state left behind by an
	 * earlier test is replaced before any key is pressed.
	 */
	@Before
	public void game() throws Exception {
		Phone.newGame();
	}

	private static void state(byte expected) {
		assertEquals(expected, BioSimController.currentState);
	}

	@Test
	public void theMainMenuAndItsSubmenusOpenAndGoBack() {
		Phone.press(Phone.LEFT_SOFT);
		state(BioSimController.STATE_MAIN_MENU);
		assertEquals(Navigator.MENU_ROOT, Navigator.currentMenu());
		// Three steps down from the first entry of the root menu is Extras; the helpers below
		// count it the same way.
		Phone.press(Phone.DOWN, 3);
		Phone.press(Phone.FIRE);
		assertEquals(Navigator.MENU_EXTRAS, Navigator.currentMenu());
		Phone.press(Phone.DOWN, 5);
		Phone.press(Phone.FIRE);
		assertEquals(Navigator.MENU_GARDEN, Navigator.currentMenu());
		Phone.press(Phone.BACK);
		assertEquals(Navigator.MENU_EXTRAS, Navigator.currentMenu());
		Phone.press(Phone.BACK);
		assertEquals(Navigator.MENU_ROOT, Navigator.currentMenu());
		// Back from the root menu opens the icon menu rather than the game, so it takes a second
		// Back to return to the game.
		Phone.press(Phone.BACK);
		state(BioSimController.STATE_ICON_MENU);
		Phone.press(Phone.BACK);
		state(BioSimController.STATE_GAME);
	}

	@Test
	public void theIconMenuLeadsToItsScreensOnBothTabs() {
		Phone.press(Phone.BACK);
		state(BioSimController.STATE_ICON_MENU);
		// tab 0: settings, back, exit, help, info, map
		Phone.press(Phone.FIRE);
		state(BioSimController.STATE_SOUND);
		Phone.press(Phone.BACK);
		state(BioSimController.STATE_ICON_MENU);
		Phone.press(Phone.RIGHT, 2);
		Phone.press(Phone.FIRE);
		state(BioSimController.STATE_MESSAGE);
		Phone.press(Phone.BACK);
		state(BioSimController.STATE_ICON_MENU);
		Phone.press(Phone.RIGHT);
		Phone.press(Phone.FIRE);
		state(BioSimController.STATE_PAGE);
		Phone.press(Phone.BACK);
		state(BioSimController.STATE_ICON_MENU);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		state(BioSimController.STATE_PAGE);
		Phone.press(Phone.BACK);
		Phone.press(Phone.LEFT);
		Phone.press(Phone.FIRE);
		state(BioSimController.STATE_INFO);
		// The info screen is closed with FIRE, and that returns to the icon menu.
		Phone.press(Phone.FIRE);
		state(BioSimController.STATE_ICON_MENU);
		Phone.press(Phone.UP);
		Phone.press(Phone.RIGHT);
		Phone.press(Phone.FIRE);
		state(BioSimController.STATE_GAME);
		// tab 1, from the menu's extras: back from playback returns to tab 0, where the entry last
		// used goes back to the game
		Phone.press(Phone.LEFT_SOFT);
		Phone.press(Phone.DOWN, 3);
		Phone.press(Phone.FIRE);
		// The fourth entry of Extras opens the icon menu on its second tab.
		Phone.press(Phone.DOWN, 3);
		Phone.press(Phone.FIRE);
		state(BioSimController.STATE_ICON_MENU);
		Phone.press(Phone.BACK);
		Phone.press(Phone.FIRE);
		state(BioSimController.STATE_GAME);
	}

	@Test
	public void aTapOnTheScrollbarOfTheOptionsMovesTheSelectionToItsRow() {
		// a touch screen with room for one row of options: the second row is reached by the
		// scrollbar beside them
		Device.height = 128;
		Device.hasPointer = true;
		// Phone opened a 240 by 320 screen with no pointer, and the other tests assume it, so the
		// finally block puts both values back even if an assertion fails.
		try {
			// laid out for this screen as the start lays it out
			IconMenu.switchTab((byte) 0, true);
			Phone.press(Phone.BACK);
			// Three steps right from settings selects help, in the order given above.
			Phone.press(Phone.RIGHT, 3);
			// A press (event 1) and a release (event 2) fall on separate frames, 3 pixels inside
			// the scrollbar column and the bottom of the grid.
			Input.pointerEvent = 1;
			Input.pointerX = IconMenu.scrollbarX + 3;
			Input.pointerY = IconMenu.originY + IconMenu.gridHeight - 3;
			SoftKeys.needsRepaint = true;
			Phone.frame();
			Input.pointerEvent = 2;
			Phone.frame();
			// from help, the tap goes to map, the last option, and left then to info
			Phone.press(Phone.LEFT);
			Phone.press(Phone.FIRE);
			state(BioSimController.STATE_INFO);
		} finally {
			Device.height = 320;
			Device.hasPointer = false;
		}
	}

	@Test
	public void theActionMenuOfThePlaceAndLeavingIt() {
		CardItem card = BioSimController.world.currentCard();
		card.stats = (Stats) ObjectData.newObject((byte) 4, (byte) 0);
		// The first FIRE on a place holding a container starts the move phase; the second opens
		// the action menu.
		Phone.press(Phone.FIRE);
		assertEquals(Actions.PHASE_MOVE, Actions.phase);
		Phone.press(Phone.FIRE);
		state(BioSimController.STATE_ACTION_MENU);
		assertEquals(Navigator.MENU_ACTIONS, Navigator.currentMenu());
		// turn needs no question: the menu comes back with the container turned
		Phone.press(Phone.DOWN, 5);
		Phone.press(Phone.FIRE);
		Phone.press(Phone.FIRE);
		state(BioSimController.STATE_ACTION_MENU);
		// The variant starts at 0, so turning the container makes it 1.
		assertEquals(1, card.stats.variant);
		// Back from the action menu leaves the move phase running instead of ending it.
		Phone.press(Phone.BACK);
		assertEquals(Actions.PHASE_MOVE, Actions.phase);
		// the question to stop is drawn over the game screen, with every alert read too
		while (BioSimController.alerts.size != 0) {
			// Key '0' opens the oldest alert as a message and FIRE closes it, which removes one
			// alert each time round.
			Phone.press('0');
			Phone.press(Phone.FIRE);
		}
		assertEquals(Actions.PHASE_MOVE, Actions.phase);
		Phone.press(Phone.BACK);
		state(BioSimController.STATE_MESSAGE);
		// The pixel at (120, 100) of the last frame must be the game screen's colour under the
		// message.
		assertEquals(0xE8F4F0, Phone.colour(120, 100));
		Phone.press(Phone.FIRE);
		state(BioSimController.STATE_GAME);
		// Confirming the question ends the move phase.
		assertEquals(Actions.PHASE_NONE, Actions.phase);
	}

	@Test
	public void theHintAppliesTheChoiceToThePlant() {
		CardItem card = BioSimController.world.currentCard();
		card.stats = (Stats) ObjectData.newObject((byte) 4, (byte) 0);
		card.setPart((Part) ObjectData.newObject((byte) 5, (byte) 0));
		card.setPlant((Slot) ObjectData.newObject((byte) 14, (byte) 0));
		// Moisture starts at 20; applying the hint must raise it to 200, the same value PlantTest
		// gets from applyChoice of 0.
		card.getPlant().moisture = 20;
		Phone.press(Phone.UP);
		state(BioSimController.STATE_PLANT_STATUS);
		Phone.press(Phone.FIRE);
		Phone.press(Phone.FIRE);
		state(BioSimController.STATE_HINT);
		Phone.press('1');
		Phone.press(Phone.LEFT_SOFT);
		state(BioSimController.STATE_GAME);
		assertEquals(200, card.getPlant().moisture);
	}

	@Test
	public void startingOverEmptiesTheGardenAndTheStock() {
		BioSimController.world.currentCard().stats = (Stats) ObjectData.newObject((byte) 4, (byte) 0);
		Inventory.add(ObjectData.newObject((byte) 5, (byte) 1));
		Actions.money = 3L;
		Phone.press(Phone.LEFT_SOFT);
		// The fifth root entry is Start over; the three FIREs open it and answer what follows it.
		Phone.press(Phone.DOWN, 4);
		Phone.press(Phone.FIRE);
		Phone.press(Phone.FIRE);
		Phone.press(Phone.FIRE);
		state(BioSimController.STATE_GAME);
		// Money drops back from 3 to 150, the place loses its container, and the stock of kind 5
		// is emptied.
		assertEquals(150L, Actions.money);
		assertEquals(null, BioSimController.world.currentCard().stats);
		assertEquals(0, Inventory.stockOf((byte) 5).size);
	}

	/**
	 * From the game to the garden menu (Menu, Extras, Garden shop) and down to its entry.
	 */
	private static void garden(int entry) {
		Phone.press(Phone.LEFT_SOFT);
		Phone.press(Phone.DOWN, 3);
		Phone.press(Phone.FIRE);
		Phone.press(Phone.DOWN, 5);
		Phone.press(Phone.FIRE);
		Phone.press(Phone.DOWN, entry);
		Phone.press(Phone.FIRE);
		state(BioSimController.STATE_ITEM_MENU);
	}

	@Test
	public void swappingPlacesExchangesThemAsTheyAreGoneThrough() {
		CardItem[] places = BioSimController.world.slots;
		CardItem first = places[0];
		CardItem third = places[2];
		garden(9);
		Phone.press(Phone.DOWN, 2);
		Phone.press(Phone.FIRE);
		state(BioSimController.STATE_GAME);
		// Choosing the third place moves it to where the first stood, and it keeps its
		// primaryIndex of 2.
		assertSame(third, BioSimController.world.currentCard());
		assertEquals(2, third.primaryIndex);
		Phone.press(Phone.RIGHT, 2);
		// Two steps right reach the first place and one more reaches primaryIndex 3, so only the
		// two places changed.
		assertSame(first, BioSimController.world.currentCard());
		Phone.press(Phone.RIGHT);
		assertEquals(3, BioSimController.world.currentCard().primaryIndex);
	}

	@Test
	public void scanShowsThePlacePicked() throws Exception {
		garden(15);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		state(BioSimController.STATE_INFO);
		// infoObject is a private static field, so reflection reads it with a null instance.
		Field shown = BioSimController.class.getDeclaredField("infoObject");
		shown.setAccessible(true);
		assertSame(BioSimController.world.slots[1], shown.get(null));
	}
}
