package unnamed;

/**
 * Key and pointer state, filled by the start from the canvas events and read by the screens.
 * Directions stay set while their key is held; the other presses are one-shot flags that the
 * screen handling them clears.
 */
public final class Input {
	public static boolean firePressed = false;
	public static boolean backPressed = false;
	public static boolean leftSoftPressed = false;
	public static boolean anyKeyPressed = false;
	public static boolean upPressed = false;
	public static boolean downPressed = false;
	public static boolean leftPressed = false;
	public static boolean rightPressed = false;
	public static boolean keyHeld = false;
	public static int lastKey = 0;
	// 0 none, 1 pressed, 2 released, 3 dragged
	public static byte pointerEvent = 0;
	public static int pointerX = 0;
	public static int pointerY = 0;
	// directions whose key went up, cleared once a frame has seen them: 1 up, 2 down, 4 left, 8 right
	private static int released = 0;

	/**
	 * A key went down (pressed true) or up. The left soft key also confirms, as fire does; the
	 * right soft key and clear go back.
	 */
	public static void pressKey(int keyCode, boolean pressed) {
		// Follows the latest key event only, whatever the key.
		keyHeld = pressed;
		// Direction bits for the game keys (negative codes) and the digits 2, 8, 4 and 6; any
		// other key gives 0.
		int direction = keyCode == -1 || keyCode == '2' ? 1 : keyCode == -2 || keyCode == '8' ? 2
				: keyCode == -3 || keyCode == '4' ? 4 : keyCode == -4 || keyCode == '6' ? 8 : 0;
		if (!pressed) {
			// A release is only marked here. The flag goes at endFrame, so a press and release
			// within one frame is still seen.
			released |= direction;
			return;
		}
		// Pressing again cancels a release marked earlier in the same frame.
		released &= ~direction;
		lastKey = keyCode;
		// Set for every press, directions included.
		anyKeyPressed = true;
		if (keyCode == -1 || keyCode == '2') {
			upPressed = true;
		} else if (keyCode == -2 || keyCode == '8') {
			downPressed = true;
		} else if (keyCode == -3 || keyCode == '4') {
			leftPressed = true;
		} else if (keyCode == -4 || keyCode == '6') {
			rightPressed = true;
		} else if (keyCode == -5 || keyCode == '5') {
			firePressed = true;
		} else if (keyCode == -6) {
			leftSoftPressed = true;
			firePressed = true;
		} else if (keyCode == -7 || keyCode == -8) {
			backPressed = true;
		}
	}

	/**
	 * After a frame: a direction whose key went up is let go, so even a short tap is seen once.
	 */
	public static void endFrame() {
		upPressed &= (released & 1) == 0;
		downPressed &= (released & 2) == 0;
		leftPressed &= (released & 4) == 0;
		rightPressed &= (released & 8) == 0;
		released = 0;
	}

	/**
	 * Clears every one-shot press flag.
	 */
	public static void consume() {
		firePressed = false;
		backPressed = false;
		leftSoftPressed = false;
		anyKeyPressed = false;
	}

	/**
	 * Clears the held directions and the pointer too.
	 */
	public static void resetAll() {
		consume();
		upPressed = false;
		downPressed = false;
		leftPressed = false;
		rightPressed = false;
		keyHeld = false;
		pointerEvent = 0;
	}
}
