package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import phone.Midlet;

public class StartTest {
	@Test
	public void startReachesTheGameThroughLoading() throws Exception {
		Phone.open(true);
		boolean loadingSeen = false;
		long end = System.currentTimeMillis() + 20000L;
		while (BioSimController.currentState != BioSimController.STATE_GAME && System.currentTimeMillis() < end) {
			loadingSeen |= BioSimController.currentState == BioSimController.STATE_LOADING;
			Thread.sleep(1);
		}
		assertEquals(BioSimController.STATE_GAME, BioSimController.currentState);
		assertTrue(Midlet.instance != null && BioSimController.world != null);
		assertTrue(loadingSeen || SoftKeys.resourcesReady);
	}
}
