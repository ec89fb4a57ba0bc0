package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The start, as the start command runs it: the frame loop, the keys on its canvas.
 */
public class StartTest {
	@Test
	public void startReachesTheGameThroughLoading() throws Exception {
		Phone.open(true);
		boolean loadingSeen = false;
		// A deadline, so a start that never reaches the game fails instead of hanging.
		long end = System.currentTimeMillis() + 20000L;
		while (BioSimController.currentState != BioSimController.STATE_GAME && System.currentTimeMillis() < end) {
			loadingSeen |= BioSimController.currentState == BioSimController.STATE_LOADING;
			Thread.sleep(1);
		}
		assertEquals(BioSimController.STATE_GAME, BioSimController.currentState);
		// Loading may finish before the loop first looks, so resources already being ready counts
		// as well.
		assertTrue(loadingSeen || SoftKeys.resourcesReady);
		// the menu's right soft key opens the options, and back from them resumes the game
		Phone.keys(Phone.LEFT_SOFT, Phone.BACK);
		Phone.await(BioSimController.STATE_ICON_MENU);
		Phone.keys(Phone.BACK);
		Phone.await(BioSimController.STATE_GAME);
		assertEquals(BioSimController.STATE_GAME, BioSimController.currentState);
	}

	@Test
	public void aGameLeftByQuitComesBackAtTheNextStart() throws Exception {
		Phone.open(true);
		Phone.await(BioSimController.STATE_GAME);
		// a small pot from the shop goes on place 1; then place 2 is shown
		Phone.keys(Phone.LEFT_SOFT, Phone.FIRE, Phone.FIRE, Phone.FIRE, Phone.FIRE);
		Phone.await(BioSimController.STATE_GAME);
		Phone.keys(Phone.RIGHT);
		// 150 to start less 20 for the small pot leaves 130.
		assertEquals(130L, Actions.money);
		// Menu, down to Quit, and OK
		Phone.keys(Phone.LEFT_SOFT, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE, Phone.FIRE);

		Phone.restart();
		Phone.await(BioSimController.STATE_GAME);
		assertEquals(BioSimController.STATE_GAME, BioSimController.currentState);
		assertEquals(130L, Actions.money);
		// The place that was shown at quit comes back, not just the money.
		assertEquals(1, BioSimController.world.currentCard().primaryIndex);
		// The pot bought for place 1 is still in slot 0.
		assertNotNull(BioSimController.world.slots[0].stats);
	}
}
