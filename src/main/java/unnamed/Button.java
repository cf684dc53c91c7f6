/*
 * Draws a clickable text button in one of three styles, using the inherited bounds, font, text and
 * listener. HighlightItem.paint checks highlighted and calls either paintNormal or paintFocused
 * here. paintContent and paintBackground are empty, so only those two draw. A pointer release
 * inside the bounds sends action 1 to the listener; the pointer position is read from GameView.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import screen.GameView;

public final class Button extends HighlightItem {

    public boolean enabled = true;
    /**
     * Style 0 fills with a light colour in both states. Style 1 draws bare text when not focused.
     * Style 2 draws white text when focused. Any other value draws nothing.
     */
    public byte style = 0;

    public Button(String string, Font textFont) {
        // The soft keys belong to the page, so a focused button reports only fire.
        disableKeys();
        text = string;
        font = textFont;
        // Height is the font height plus 2 pixels above and below. Width adds 10 on each side plus
        // the same 4, so text 30 wide gives a width of 54.
        height = font.getHeight() + (2 << 1);
        width = textFont.stringWidth(string) + 10 + 10 + (2 << 1);
    }
    
    public static Button create(final String text, final Font font) {
        final int textWidth = font.stringWidth(text);
        final Button button = new Button(text, font);
        // Replaces the constructor's width with a tighter one: text 30 wide gives 38 here instead
        // of 54. The height stays at font height plus 4.
        button.width = textWidth + 2 + 2 + 4;
        return button;
    }

    public Button(String string, Font textFont, int w) {
        this(string, textFont);
        // Width is set after the shared constructor runs, so w replaces the width based on the
        // text.
        width = w;
    }

    public final void paintContent(Graphics g) {
    }

    public final void paintNormal(Graphics g) {
        if (font != null) {
            g.setFont(font);
        }

        switch (style) {
            case 0:
            case 2:
                g.setColor(0xC1D5E0);
                g.fillRect(x, y, width, height);
                if (enabled) {
                    g.setColor(0);
                } else {
                    g.setColor(0x607B8B);
                }
                Geometry.drawCentered(g, text, x + (width >> 1),
                        y + (height >> 1));
                break;

            case 1:
                if (enabled) {
                    g.setColor(0xFF8F00);
                } else {
                    g.setColor(0x607B8B);
                }
                Geometry.drawCentered(g, text, x + (width >> 1),
                        y + (height >> 1));
        }
    }

    public final void paintFocused(Graphics g) {
        if (font != null) {
            g.setFont(font);
        }

        switch (style) {
            case 0:
            case 1:
                if (enabled) {
                    g.setColor(0x3296D4);
                } else {
                    g.setColor(0x969696);
                }
                g.fillRect(x, y, width, height);
                if (enabled) {
                    g.setColor(0);
                } else {
                    g.setColor(0x607B8B);
                }
                Geometry.drawCentered(g, text, x + (width >> 1),
                        y + (height >> 1));
                break;

            case 2:
                if (enabled) {
                    g.setColor(0x3296D4);
                } else {
                    g.setColor(0x969696);
                }
                g.fillRect(x, y, width, height);
                if (enabled) {
                    g.setColor(0xFFFFFF);
                } else {
                    g.setColor(0x607B8B);
                }
                Geometry.drawCentered(g, text, x + (width >> 1),
                        y + (height >> 1));
        }
    }

    public final void paintBackground(Graphics g, int color) {
    }

    public final void pointerReleased() {
        // Only releases inside the button count. Unlike Widget.pointerReleased, soft-key presses
        // are not checked here.
        if (Geometry.contains(GameView.pointerX, GameView.pointerY,
                x, y, width, height)) {
            System.out.println("**********button has pressed*********************");
            if (listener != null) {
                listener.onAction(this, 1);
            }
        }
    }

}
