package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * The journal and the ledger as the player reaches them: the menu's Extras, the unlock message
 * (refused without 99, then paid), the screen, back to its close message and back again, and OK
 * to the game, where the goal alert is raised once.
 */
public class JournalLedgerTest {
	@Before
	public void game() throws Exception {
		Phone.newGame();
	}

	private static void state(byte expected) {
		assertEquals(expected, BioSimController.currentState);
	}

	/**
	 * Back on the journal or ledger: its close message.
	 */
	private static void leave() {
		Phone.press(Phone.BACK);
		state(BioSimController.STATE_MESSAGE);
	}

	/**
	 * From the game by the left soft key to the menu, down to Extras and in.
	 */
	private static void openExtras() {
		Phone.press(Phone.LEFT_SOFT);
		state(BioSimController.STATE_MAIN_MENU);
		// Extras is the fourth entry of the root menu.
		Phone.press(Phone.DOWN, 3);
		Phone.press(Phone.FIRE);
	}

	/**
	 * Opens the unlocked screen (entry 0 journal, 1 ledger of Extras), then back and OK to the game.
	 */
	private static void visit(int entry, byte screen) {
		openExtras();
		Phone.press(Phone.DOWN, entry);
		Phone.press(Phone.FIRE);
		// Even once unlocked, the entry takes two presses to reach its screen.
		Phone.press(Phone.FIRE);
		state(screen);
		leave();
		Phone.press(Phone.FIRE);
		state(BioSimController.STATE_GAME);
	}

	@Test
	public void journalIsUnlockedUsedLeftResumedAndReachesItsGoal() {
		// a place with a seed, so the journal has a page
		CardItem card = BioSimController.world.currentCard();
		card.stats = (Stats) ObjectData.newObject((byte) 4, (byte) 0);
		card.stats.plant = (Slot) ObjectData.newObject((byte) 14, (byte) 0);
		Actions.money = 50L;
		openExtras();
		// Opens the journal entry's unlock message.
		Phone.press(Phone.FIRE);
		state(BioSimController.STATE_MESSAGE);
		// With 50, below 99, the message stays and nothing is paid.
		Phone.press(Phone.FIRE);
		state(BioSimController.STATE_MESSAGE);
		assertFalse(Journal.unlocked);
		assertEquals(50L, Actions.money);
		// Back from the refusal returns to the menu, still on the same entry.
		Phone.press(Phone.BACK);
		state(BioSimController.STATE_MAIN_MENU);

		Actions.money = 150L;
		Phone.press(Phone.FIRE);
		Phone.press(Phone.FIRE);
		state(BioSimController.STATE_JOURNAL);
		assertTrue(Journal.unlocked);
		// 150 - 99 = 51.
		assertEquals(51L, Actions.money);
		assertTrue(Journal.mainSheet != null && Journal.iconSheet != null);
		leave();
		// Back on the close message returns to the journal itself.
		Phone.press(Phone.BACK);
		state(BioSimController.STATE_JOURNAL);
		// 48900 is set while the journal is open and raises no alert; 49000, after the next 100,
		// does.
		Journal.total = 48900L;
		leave();
		Phone.press(Phone.FIRE);
		state(BioSimController.STATE_GAME);
		assertEquals(0, Phone.alerts(Dialog.ALERT_JOURNAL_GOAL));

		Journal.total += 100L;
		visit(0, BioSimController.STATE_JOURNAL);
		assertEquals(1, Phone.alerts(Dialog.ALERT_JOURNAL_GOAL));
		// A second visit past the goal raises no second alert.
		visit(0, BioSimController.STATE_JOURNAL);
		assertEquals(1, Phone.alerts(Dialog.ALERT_JOURNAL_GOAL));
		// After unlocking, visits cost nothing.
		assertEquals(51L, Actions.money);
	}

	@Test
	public void ledgerIsUnlockedUsedLeftResumedAndReachesItsGoalBySelling() {
		// One short of the 99 the unlock costs.
		Actions.money = 98L;
		openExtras();
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		Phone.press(Phone.FIRE);
		state(BioSimController.STATE_MESSAGE);
		assertFalse(Ledger.unlocked);
		assertEquals(98L, Actions.money);
		Phone.press(Phone.BACK);
		state(BioSimController.STATE_MAIN_MENU);

		Actions.money = 150L;
		// The selection is back on the first entry, so the ledger is reached by going down again.
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		Phone.press(Phone.FIRE);
		state(BioSimController.STATE_LEDGER);
		assertTrue(Ledger.unlocked);
		assertEquals(51L, Actions.money);
		assertTrue(Ledger.mainSheet != null && Ledger.digitSheet != null && Ledger.frameSheet != null);
		leave();
		Phone.press(Phone.BACK);
		state(BioSimController.STATE_LEDGER);
		leave();
		Phone.press(Phone.FIRE);
		state(BioSimController.STATE_GAME);

		// earlier sales, then a container of 80 sold for 40 crosses 14000
		Ledger.total = 13970L;
		BioSimController.world.currentCard().stats = (Stats) ObjectData.newObject((byte) 4, (byte) 2);
		BioSimController.world.sellObject();
		// The sale itself raises no alert; it comes only with the next frame.
		assertEquals(0, Phone.alerts(Dialog.ALERT_LEDGER_GOAL));
		Phone.press(Phone.FIRE);
		state(BioSimController.STATE_GAME);
		// 13970 + 40 = 14010.
		assertEquals(14010L, Ledger.total);
		// 51 + 40 = 91.
		assertEquals(91L, Actions.money);
		assertEquals(1, Phone.alerts(Dialog.ALERT_LEDGER_GOAL));
		visit(1, BioSimController.STATE_LEDGER);
		assertEquals(1, Phone.alerts(Dialog.ALERT_LEDGER_GOAL));
	}
}
