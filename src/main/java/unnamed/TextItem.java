package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Boxed item whose text is laid out in a nested ListScreen. Up and down stay inside it while that
 * list can still scroll.
 */
public final class TextItem extends HighlightItem {
    private ListScreen textBlock;

    public TextItem(int width, int height) {
        this.width   = width;
        this.height = height;
    }

    /**
     * Needs owner set, since it uses owner.font. The wrap width leaves 5 px for the scrollbar
     * plus a 2 px inset on each side. Bounds are taken from the current x and y, so position the
     * item first. null clears the layout but keeps the old text.
     */
    public final void setText(String newText) {
        if (newText == null) {
            textBlock = null;
            return;
        }
        this.text = newText;
        ListScreen list = ListScreen.createList(text, width - 5 - 2 - 2, owner.font);
        textBlock = list;
        list.setBounds(x + 2, y + 2, width - 2 - 2, height - 2 - 2);
    }

    public final void paint(Graphics g) {
        if (textBlock != null) {
            g.setColor(0x0);
            textBlock.paintList(g);
        }
    }

    public final void paintNormal(Graphics g) {
        g.setColor(0xFFFFFF);
        g.fillRect(x + 2, y + 2, width - 2 - 2, height - 2 - 2);
        g.setColor(0xC8C8C8);
        g.drawRect(x + 2, y + 2, width - 2 - 2 - 1, height - 2 - 2 - 1);
        paint(g);
    }

    public final void paintFocused(Graphics g) {
        Geometry.fillPanel(g, Input.palette[0], x + 2, y + 2, width - 2 - 2, height - 2 - 2);
        g.setColor(0xFFFFFF);
        g.fillRect(x + 2, y + 2, width - 2 - 2, height - 2 - 2);
        g.setColor(0x59A9DE);
        g.drawRect(x + 2, y + 2, width - 2 - 2 - 1, height - 2 - 2 - 1);
        g.drawRect(x + 2 + 1, y + 2 + 1, width - 2 - 2 - 3, height - 2 - 2 - 3);
        paint(g);
    }

    public final void processFocusedKeys() {
        if (textBlock != null) { textBlock.processKeys(); }
    }

    /**
     * Returns false while the nested list overflows and is not at its end, so ItemList keeps the
     * selection.
     */
    public final boolean canMoveDown() {
        if (textBlock != null && textBlock.overflows) {
            return textBlock.isAtBottom();
        }
        return true;
    }

    public final boolean canMoveUp() {
        if (textBlock != null && textBlock.overflows) {
            return textBlock.isAtTop();
        }
        return true;
    }
}
