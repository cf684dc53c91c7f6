package unnamed;

import javax.microedition.lcdui.Font;

import screen.GameView;

public final class Input {
	private static char probeChar = '\u6ed5';
	public static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public static final Font medFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	public static final Font largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
	public static final Font smallBoldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
	public static final Font textFont;
	public static final Font labelFont;
	public static final int[] palette = new int[] {1197672, 2171169, 9157837, 12933246};
	public static final int[] colors;
	public static byte panelGap;
	public static byte panelPad;
	public static final byte lineHeight;
	/**
	 * Depth of the title and soft-key bands inside a panel's one-pixel border: with it a full-screen
	 * panel's touch area runs from y 25 to 25 above the bottom.
	 */
	public static final byte inset = 24;

	public static boolean isSoftRightPressed() {
		return Geometry.contains(GameView.pointerX, GameView.pointerY, GameView.viewWidth / 2,
				GameView.viewHeight - 25, GameView.viewWidth / 2, 25);
	}

	public static boolean isSoftLeftPressed() {
		return Geometry.contains(GameView.pointerX, GameView.pointerY, 0, GameView.viewHeight - 25,
				GameView.viewWidth / 2, 25);
	}

	static {
		largeFont.getHeight();
		Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
		medFont.charWidth(probeChar);
		largeFont.charWidth(probeChar);
		textFont = largeFont;
		labelFont = medFont;
		int[] blueTint = {14086142, 13027014, 14873594, 16573678};
		int[] teal = {1730198, 5197647, 7325942, 15164039};
		int[] warm = {7390199, 9605778, 12642815, 16485804};
		int[] highlight = {12049393, 16692513, 16773577, 16639983};
		int[] gray = {1657708, 2368291, 16309383, 16035017};
		colors = new int[] {8535, 0, 8535, 7929894};
		int[] muted = {10868211, 10066329, 8535, 7929894};
		int[] accent = {3113913, 6447714, 2396354, 10168646};
		panelGap = 10;
		panelPad = 4;
		// Views shorter than 240 px use a gap of 2 instead of 10.
		if (GameView.viewHeight < 240) {
			panelGap = 2;
		}
		// Example: a large font 16 px high gives 16 + 5 + 10 = 31. The sum must stay below 128 to
		// fit in a byte.
		lineHeight = (byte)((byte)(textFont.getHeight() + 5) + panelGap);
	}
}
