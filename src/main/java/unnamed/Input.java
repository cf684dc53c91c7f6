/*
 * Holds shared system fonts, colours and panel spacing, set once when the class initializes, plus
 * two tests of the pointer against the soft-key bands at the bottom of the GameView. panelGap
 * shrinks on views under 240 px high, and lineHeight is derived from it, so both depend on
 * GameView.viewHeight at that moment.
 */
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
	public static final int[] palette = new int[] {0x124668, 0x212121, 0x8BBCCD, 0xC5587E};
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
		// True when the pointer lies in the right half of the bottom 25 px band of the view.
		return Geometry.contains(GameView.pointerX, GameView.pointerY, GameView.viewWidth / 2,
				GameView.viewHeight - 25, GameView.viewWidth / 2, 25);
	}

	public static boolean isSoftLeftPressed() {
		// Same band as isSoftRightPressed, but the left half, from x 0.
		return Geometry.contains(GameView.pointerX, GameView.pointerY, 0, GameView.viewHeight - 25,
				GameView.viewWidth / 2, 25);
	}

	static {
		largeFont.getHeight();
		Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
		medFont.charWidth(probeChar);
		largeFont.charWidth(probeChar);
		// Body text uses the large font and labels use the medium one.
		textFont = largeFont;
		labelFont = medFont;
		int[] blueTint = {0xD6EFFE, 0xC6C6C6, 0xE2F3FA, 0xFCE4EE};
		int[] teal = {0x1A6696, 0x4F4F4F, 0x6FC8F6, 0xE76287};
		int[] warm = {0x70C3F7, 0x929292, 0xC0E9FF, 0xFB8DAC};
		int[] highlight = {0xB7DBF1, 0xFEB521, 0xFFF1C9, 0xFDE7EF};
		int[] gray = {0x194B6C, 0x242323, 0xF8DC87, 0xF4ACC9};
		colors = new int[] {0x002157, 0, 0x002157, 0x790026};
		int[] muted = {0xA5D5F3, 0x999999, 0x002157, 0x790026};
		int[] accent = {0x2F83B9, 0x626262, 0x2490C2, 0x9B2946};
		panelGap = 10;
		panelPad = 4;
		// Views under 240 px high get a 2 px gap instead of 10.
		if (GameView.viewHeight < 240) {
			panelGap = 2;
		}
		// Text height plus 5 plus the gap, narrowed to byte: a 20 px font gives 35, or 27 on a
		// short view.
		lineHeight = (byte)((byte)(textFont.getHeight() + 5) + panelGap);
	}
}
