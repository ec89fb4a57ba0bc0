package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class MenuTest {
	private static final int FIRE = -5;
	private static final int LEFT_SOFT = -6;
	private static final int BACK = -7;
	private static final int UP = -1;
	private static final int DOWN = -2;

	@Before
	public void game() throws Exception {
		Phone.newGame();
	}

	private static void down(int times) {
		for (int step = 0; step < times; ++step) {
			Phone.press(DOWN);
		}
	}

	private static void state(byte expected) {
		assertEquals(expected, BioSimController.currentState);
	}

	@Test
	public void theMainMenuAndItsSubmenusOpenAndGoBack() {
		Phone.press(LEFT_SOFT);
		state(BioSimController.STATE_MAIN_MENU);
		assertEquals(Navigator.MENU_ROOT, Navigator.currentMenu());
		down(3);
		Phone.press(FIRE);
		assertEquals(Navigator.MENU_PARENT, Navigator.currentMenu());
		down(5);
		Phone.press(FIRE);
		assertEquals(Navigator.MENU_CHILD, Navigator.currentMenu());
		Phone.press(BACK);
		assertEquals(Navigator.MENU_PARENT, Navigator.currentMenu());
		Phone.press(BACK);
		assertEquals(Navigator.MENU_ROOT, Navigator.currentMenu());
		Phone.press(BACK);
		state(BioSimController.STATE_CATALOG);
		Phone.press(BACK);
		state(BioSimController.STATE_GAME);
	}

	@Test
	public void theIconMenuLeadsToItsScreensOnBothTabs() {
		Phone.press(BACK);
		state(BioSimController.STATE_CATALOG);
		// tab 0: settings, back, exit, help, info, map
		Phone.press(FIRE);
		state(BioSimController.STATE_SOUND);
		Phone.press(BACK);
		state(BioSimController.STATE_CATALOG);
		Phone.press(-4);
		Phone.press(-4);
		Phone.press(FIRE);
		state(BioSimController.STATE_MESSAGE);
		Phone.press(BACK);
		state(BioSimController.STATE_CATALOG);
		Phone.press(-4);
		Phone.press(FIRE);
		state(BioSimController.STATE_PAGE);
		Phone.press(BACK);
		state(BioSimController.STATE_CATALOG);
		Phone.press(DOWN);
		Phone.press(FIRE);
		state(BioSimController.STATE_PAGE);
		Phone.press(BACK);
		Phone.press(-3);
		Phone.press(FIRE);
		state(BioSimController.STATE_INFO);
		Phone.press(FIRE);
		state(BioSimController.STATE_CATALOG);
		Phone.press(UP);
		Phone.press(-4);
		Phone.press(FIRE);
		state(BioSimController.STATE_GAME);
		// tab 1, from the menu's extras: playback, back returns to tab 0
		Phone.press(LEFT_SOFT);
		down(3);
		Phone.press(FIRE);
		down(3);
		Phone.press(FIRE);
		state(BioSimController.STATE_CATALOG);
		Phone.press(FIRE);
		state(BioSimController.STATE_CATALOG);
		Phone.press(BACK);
		Phone.press(BACK);
		state(BioSimController.STATE_GAME);
	}

	@Test
	public void theActionMenuOfThePlaceAndLeavingIt() {
		CardItem card = BioSimController.world.currentCard();
		card.stats = (Stats) ObjectData.newObject((byte) 4, (byte) 0);
		Phone.press(FIRE);
		assertEquals(Actions.PHASE_MOVE, Actions.phase);
		Phone.press(FIRE);
		state(BioSimController.STATE_ACTION_MENU);
		assertEquals(Navigator.MENU_ACTIONS, Navigator.currentMenu());
		// turn needs no question: the menu comes back with the container turned
		down(5);
		Phone.press(FIRE);
		Phone.press(FIRE);
		state(BioSimController.STATE_ACTION_MENU);
		assertEquals(1, card.stats.variant);
		Phone.press(BACK);
		assertEquals(Actions.PHASE_MOVE, Actions.phase);
		Phone.press(BACK);
		state(BioSimController.STATE_MESSAGE);
		Phone.press(FIRE);
		state(BioSimController.STATE_GAME);
		assertEquals(Actions.PHASE_NONE, Actions.phase);
	}

	@Test
	public void theHintAppliesTheChoiceToThePlant() {
		CardItem card = BioSimController.world.currentCard();
		card.stats = (Stats) ObjectData.newObject((byte) 4, (byte) 0);
		card.setPart((Part) ObjectData.newObject((byte) 5, (byte) 0));
		card.setPlant((Slot) ObjectData.newObject((byte) 14, (byte) 0));
		card.getPlant().moisture = 20;
		Phone.press(UP);
		state(BioSimController.STATE_PLANT_STATUS);
		Phone.press(FIRE);
		Phone.press(FIRE);
		state(BioSimController.STATE_HINT);
		Phone.press('1');
		Phone.press(LEFT_SOFT);
		state(BioSimController.STATE_GAME);
		assertEquals(200, card.getPlant().moisture);
	}

	@Test
	public void aRefusedUnlockOrPurchaseLeavesTheMessageUp() {
		Actions.money = 50L;
		Phone.press(LEFT_SOFT);
		down(3);
		Phone.press(FIRE);
		Phone.press(FIRE);
		state(BioSimController.STATE_MESSAGE);
		Phone.press(FIRE);
		state(BioSimController.STATE_MESSAGE);
		assertFalse(Journal.unlocked);
		assertEquals(50L, Actions.money);
		Phone.press(BACK);
		state(BioSimController.STATE_MAIN_MENU);

		Actions.money = 5L;
		Navigator.openMenu(Navigator.MENU_ROOT, (byte) -1);
		BioSimController.setState(BioSimController.STATE_MAIN_MENU);
		Phone.press(FIRE);
		Phone.press(FIRE);
		state(BioSimController.STATE_ITEM_MENU);
		Phone.press(FIRE);
		state(BioSimController.STATE_OBJECT_MENU);
		Phone.press(FIRE);
		Phone.press(FIRE);
		state(BioSimController.STATE_MESSAGE);
		assertEquals(5L, Actions.money);
		assertEquals(null, BioSimController.world.currentCard().stats);
	}

	@Test
	public void startingOverEmptiesTheGarden() {
		BioSimController.world.currentCard().stats = (Stats) ObjectData.newObject((byte) 4, (byte) 0);
		Actions.money = 3L;
		Phone.press(LEFT_SOFT);
		down(4);
		Phone.press(FIRE);
		Phone.press(FIRE);
		Phone.press(FIRE);
		state(BioSimController.STATE_GAME);
		assertEquals(150L, Actions.money);
		assertEquals(null, BioSimController.world.currentCard().stats);
	}
}
