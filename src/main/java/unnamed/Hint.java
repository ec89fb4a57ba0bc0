package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The hint screen: what the plant could use now, to choose from. The choice goes to the plant's
 * applyChoice: 0 water it, 1 feed the soil, 2 trim it back. The first time, a tip lies over it.
 */
public final class Hint {
	public static final byte CHOICES = 3;
	// the text of choice n is TEXT + n
	public static final short TEXT = 485;
	public byte choice = 0;

	/**
	 * The tip over the hint screen is shown until a key is pressed once.
	 */
	public static boolean hasOverlay() {
		return BioSimController.secondTipPending;
	}

	public void update() {
		if (hasOverlay()) {
			// The first key only dismisses the tip. Resetting stops that same press from moving
			// the choice next frame.
			if (Input.anyKeyPressed) {
				BioSimController.secondTipPending = false;
				Input.resetAll();
			}
			return;
		}
		if (Input.downPressed || Input.rightPressed) {
			// Wraps round from the last choice to the first.
			choice = (byte) ((choice + 1) % CHOICES);
		} else if (Input.upPressed || Input.leftPressed) {
			choice = (byte) ((choice + CHOICES - 1) % CHOICES);
		}
		// Directions stay set while held, so clearing them here makes each press move the choice
		// one step.
		Input.downPressed = false;
		Input.rightPressed = false;
		Input.upPressed = false;
		Input.leftPressed = false;
	}

	/**
	 * The choices as a list centred on y, the chosen one marked when highlight is set.
	 */
	public void paint(Graphics graphics, int x, int y, boolean highlight) {
		int rowHeight = LayoutConstants.lineHeight + 6;
		// Half the list's height above y centres it on y.
		int top = y - CHOICES * rowHeight / 2;
		// The heading sits two rows above the first choice.
		SoftKeys.text(456).paint(graphics, -199, top - (rowHeight << 1));
		for (byte row = 0; row < CHOICES; ++row) {
			if (highlight && row == choice) {
				graphics.setColor(0xA6E4D9);
				graphics.fillRect(x, top + row * rowHeight, Device.width - (x << 1), rowHeight);
			}
			// The row is lineHeight + 6 high, so + 3 centres the text in it.
			SoftKeys.text(TEXT + row).paint(graphics, -199, top + row * rowHeight + 3);
		}
	}

	public void paintOverlay(Graphics graphics, int y) {
		paintTip(graphics, SoftKeys.text(488), y);
	}

	/**
	 * A tip in a box centred on y.
	 */
	public static void paintTip(Graphics graphics, LayoutConstants text, int y) {
		// A copy is wrapped, so the caller's text keeps its own line layout.
		LayoutConstants tip = new LayoutConstants(text.toString());
		tip.wrap(Device.width - 48);
		// The padding is split: half above the text and half below it.
		int height = tip.lineCount * LayoutConstants.lineHeight + LayoutConstants.padding;
		graphics.setColor(0xFFF8C0);
		graphics.fillRect(16, y - (height >> 1), Device.width - 32, height);
		graphics.setColor(0x102040);
		graphics.drawRect(16, y - (height >> 1), Device.width - 32, height);
		tip.paintWrapped(graphics, 24, y - (height >> 1) + (LayoutConstants.padding >> 1), Device.width - 48);
	}
}
