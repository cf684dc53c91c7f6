package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import screen.GameView;

/**
 * One element of an ItemList row: a text in the colour style at (x, y), in content coordinates of
 * the owning list. Subclasses draw icons, buttons, fields and nested lists.
 */
public class BaseItem extends Widget {

    /**
     * Position of the text's top-left corner, in the same coordinates that contains and
     * isPointerOver test against.
     */
    public int x;
    public int y;
    public int width;
    public int height;
    /**
     * Text colour, 0xRRGGBB.
     */
    public int style;
    /**
     * 0 for a data row, 1 for a pager row (Geometry.layoutList), 2 for an empty placeholder row
     * (Geometry.createEmptyItem).
     */
    public int kind;
    public String text;
    /**
     * The list this item was added to; set by ItemList.
     */
    public ItemList owner;

    public BaseItem() {
    }

    /**
     * The caller sets font, width and height.
     */
    public BaseItem(String text) {
        this.text = text;
    }

    /**
     * Sized to the text in the given font.
     */
    public BaseItem(int style, String text, Font font) {
        this.style = style;
        this.text = text;
        this.font = font;
        // Size is measured once here, so changing text or font later does not resize the item.
        width = font.stringWidth(text);
        height = font.getHeight();
    }

    /**
     * Draws the text at (x, y) in the style colour, in the item's own font when it has one.
     */
    public void paint(Graphics g) {
        // Widget's own painting comes first, so anything it draws lies under the text.
        super.paint(g);
        if (text != null) {
            g.setColor(style);
            // MIDP treats anchor 0 as TOP | LEFT, so (x, y) is the top-left corner of the text.
            g.drawString(text, x, y, 0);
        }
    }

    /**
     * The focused row of a list that fills its highlight band; the band is already drawn.
     */
    public void paintSelected(Graphics g) {
        paint(g);
    }

    /**
     * The focused item of a list without fill: paints as paint does, with the text in white on the
     * band that paintBackground drew.
     */
    public void paintFocused(Graphics g) {
        int color = style;
        // The own colour is put back after painting, so the next normal paint uses it again.
        style = 0xFFFFFF;
        paint(g);
        style = color;
    }

    public void paintNormal(Graphics g) {
        paint(g);
    }

    public void paintBackground(Graphics g, int color) {
        g.setColor(color);
        g.fillRect(x, y, width, height);
    }

    /**
     * Content hook of the highlight items; empty here.
     */
    public void paintContent(Graphics g) {
    }

    public boolean contains(int px, int py) {
        return Geometry.contains(px, py, x, y, width, height);
    }

    /**
     * Whether the owning list may move its selection up past this focused item.
     */
    public boolean canMoveUp() {
        // Returning false keeps the selection on this item, for items that use the key themselves.
        return true;
    }

    public boolean canMoveDown() {
        return true;
    }

    /**
     * Called each frame on the focused item of a list before the list moves its selection, so the
     * item can handle keys itself. Empty here.
     */
    public void processFocusedKeys() {
    }

    public boolean isPointerOver() {
        return contains(GameView.pointerX, GameView.pointerY);
    }
}
