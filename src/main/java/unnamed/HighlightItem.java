/*
 * Base for items with a plain look and a highlighted look. paint checks highlighted, then either
 * fills the background and calls paintFocused, or calls paintNormal. paintContent is called after
 * both.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class HighlightItem extends BaseItem {

    public boolean highlighted;

    public void paintNormal(Graphics g) {
        g.setColor(0xD5D5D5);
        g.fillRect(x, y, width, height);
        paintContent(g);
    }

    public void paintFocused(Graphics g) {
        g.setColor(0x59A9DE);
        g.fillRect(x, y, width, height);
        paintContent(g);
    }

    /**
     * The color argument is ignored, and the fill is always the focus blue.
     */
    public void paintBackground(Graphics g, int color) {
        g.setColor(0x59A9DE);
        g.fillRect(x, y, width, height);
    }

    public void paint(Graphics g) {
        if (highlighted) {
            paintBackground(g, style);
            paintFocused(g);
            paintContent(g);
        } else {
            paintNormal(g);
            paintContent(g);
        }
    }

}
