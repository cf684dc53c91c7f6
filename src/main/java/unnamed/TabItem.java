package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

final class TabItem extends BaseItem
{
    private ListScreen bar;
    
    TabItem(final ListScreen bar, final String text, final Font font) {
        super(0, text, font);
        this.bar = bar;
    }
    
    @Override
    public final void paintBackground(final Graphics graphics, final int color) {
    }
    
    /**
     * Always drawn from half the width of its bar, whatever x is. Selected in a focused owner:
     * filled band and white text. Selected otherwise: white fill, then black text.
     */
    @Override
    public final void paint(final Graphics graphics) {
        // Only the selected tab gets a fill; the others draw just black text.
        if (this.owner.getSelectedItem() == this) {
            if (this.owner.focused) {
                graphics.setColor(0x3296D4);
                // The x comes from the bar, not this.x: a 0-wide empty list puts the left tab at
                // 0, and a 230-wide bar puts the right tab at 115.
                graphics.fillRect(this.bar.width / 2, this.y + 1, this.width, this.height - 1);
                graphics.setColor(0xFFFFFF);
                // The subtraction binds before >> 1, so the text is centred vertically.
                graphics.drawString(super.text, this.bar.width / 2 + this.width / 2, this.y + (this.height - graphics.getFont().getHeight() >> 1), Graphics.HCENTER | Graphics.TOP);
                return;
            }
            graphics.setColor(0xFFFFFF);
            graphics.fillRect(this.bar.width / 2, this.y + 1, this.width, this.height - 1);
        }

        // Reached by unselected tabs and by the selected tab of an unfocused bar.
        graphics.setColor(0);
        graphics.drawString(super.text, this.bar.width / 2 + this.width / 2, this.y + (this.height - graphics.getFont().getHeight() >> 1), Graphics.HCENTER | Graphics.TOP);
    }
}
