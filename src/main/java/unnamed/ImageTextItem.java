/*
 * Lays out one row with an icon on the left and a ListScreen text block to its right, both centred
 * vertically in a height that follows the taller of the two plus vPad above and below. setIcon
 * must come before setTextBlock, because the text block's x is computed from the icon width. paint
 * and pointerPressed also need both parts set, and key and pointer input is handed on to the text
 * block.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageTextItem extends BaseItem
{
    public Image icon;
    public ListScreen textBlock;
    public int iconX;
    public int textGap;
    public int rightPad;
    public int vPad;
    public boolean highlighted;
    
    public ImageTextItem() {
        this.iconX = 9;
        this.textGap = 9;
        this.rightPad = 4;
        this.vPad = 3;
    }
    
    public ImageTextItem(final int y, final int width) {
        this.iconX = 9;
        this.textGap = 9;
        this.rightPad = 4;
        this.vPad = 3;
        this.y = y;
        this.width = width;
    }
    
    public final void setIcon(final Image icon) {
        this.icon = icon;
        this.updateHeight();
    }
    
    public final void setTextBlock(final ListScreen textBlock) {
        this.textBlock = textBlock;
        this.updateHeight();
        // Text starts after the icon and both gaps: with a 16-pixel icon that is 9 + 16 + 9 = 34,
        // leaving width - 34 - 4 for the text.
        final int textX = this.iconX + this.icon.getWidth() + this.textGap;
        textBlock.setHeight(this.height);
        textBlock.setBounds(textX, this.y + (this.height - textBlock.height >> 1), this.width - textX - this.rightPad, this.height);
    }
    
    /**
     * Height is the larger of the text block's contentHeight and the icon height, plus vPad twice;
     * 30-pixel text beside a 16-pixel icon gives 30 + 3 + 3 = 36. A missing part counts as 0.
     */
    private void updateHeight() {
        int contentHeight = 0;
        if (this.textBlock != null) {
            contentHeight = this.textBlock.contentHeight;
        }
        int iconHeight = 0;
        if (this.icon != null) {
            iconHeight = this.icon.getHeight();
        }
        if (contentHeight > iconHeight) {
            this.height = contentHeight + this.vPad + this.vPad;
            return;
        }
        this.height = iconHeight + this.vPad + this.vPad;
    }
    
    @Override
    public final void paint(final Graphics graphics) {
        if (this.highlighted) {
            // The highlight box is the icon's rectangle grown by 2 pixels on every side.
            Geometry.drawHighlight(graphics, 0x989898, this.iconX - 2, this.y + (this.height - this.icon.getHeight() >> 1) - 2, this.icon.getWidth() + 4, this.icon.getHeight() + 4);
        }
        super.paint(graphics);
        graphics.drawImage(this.icon, this.iconX, this.y + (this.height - this.icon.getHeight() >> 1), 0);
        // The block's origin is recomputed on every paint, so changes to y or height take effect
        // without calling setTextBlock again.
        this.textBlock.originY = this.y + (this.height - this.textBlock.height >> 1);
        // In a list, the selected link is highlighted only while this is the focused row.
        if (this.owner != null) {
            this.textBlock.focused = this.owner.focusedItem == this;
        }
        this.textBlock.paint(graphics);
    }
    
    @Override
    public final void pointerPressed() {
        // Requires a text block, while pointerReleased below tolerates none.
        this.textBlock.pointerPressed();
    }
    
    @Override
    public final void pointerReleased() {
        if (this.textBlock != null) {
            this.textBlock.pointerReleased();
        }
    }

    /**
     * As the focused row of a list, left and right move among the text block's links; fire
     * reaches the page through the outer list.
     */
    @Override
    public final void processFocusedKeys() {
        this.textBlock.processKeys();
    }
}
