/*
 * Labelled input box: an optional label on the left, then a framed box with the item's text
 * centred in it and clipped to it. The constructor splits totalWidth into a 5 px margin, the
 * label, 4 px of padding, the box and 5 px on the right. For example, total 200 with a 50 px label
 * gives textWidth 136 at textX 59. paintNormal and paintFocused draw the frame and then call
 * paint.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class LabelButton extends HighlightItem {
   public String label;
   private byte labelPadding = 4;
   private int labelX;
   public int textX;
   public int textWidth;

   public final void setTextWidth(int width) {
      textWidth = width;
      // The item width becomes textX + textWidth, so the right margin is dropped.
      this.width = textX + textWidth;
   }

   public LabelButton(String label, Font font, int totalWidth) {
      x = 0;
      this.label = label;
      width = totalWidth;
      this.font = font;
      if (label != null) {
         int labelSize = font.stringWidth(label);
         textWidth = totalWidth - labelSize - labelPadding - 10;
         labelX = 5;
         textX = labelX + labelSize + labelPadding;
      } else {
         textWidth = totalWidth - 10;
         textX = 5;
      }
      // 4 px taller than the font, so text drawn at y + 2 gets 2 px above and below.
      height = font.getHeight() + 4;
   }

   public final void paint(Graphics graphics) {
      if (font != null) {
         graphics.setFont(font);
      }
      if (label != null) {
         graphics.setColor(0);
         graphics.drawString(label, x + labelX, y + 3, 0);
      }
      Geometry.saveClip(graphics);
      // The clip keeps long text inside the box.
      graphics.setClip(x + textX, y, textWidth, height);
      graphics.setColor(Input.colors[0]);
      if (text != null) {
         // Centred in the box and clipped to it.
         graphics.drawString(text, (x + textX) + (textWidth >> 1), y + 2, Graphics.HCENTER | Graphics.TOP);
      }
      Geometry.restoreClip(graphics);
   }

   public final void paintNormal(Graphics graphics) {
      graphics.setColor(0xFFFFFF);
      graphics.fillRect(x + textX, y, textWidth, height);
      graphics.setColor(0xC8C8C8);
      graphics.drawRect(x + textX, y, textWidth - 1, height - 1);
      paint(graphics);
   }

   public final void paintFocused(Graphics graphics) {
      graphics.setColor(0xFFFFFF);
      graphics.fillRect(x + textX, y, textWidth, height);
      graphics.setColor(0x59A9DE);
      graphics.drawRect(x + textX, y, textWidth - 1, height - 1);
      // The second, inset rectangle makes the focused border 2 px thick.
      graphics.drawRect(x + textX + 1, y + 1, textWidth - 3, height - 3);
      paint(graphics);
   }

   /**
    * Empty, so ItemList's non-fill highlight draws no background for this item.
    */
   public final void paintBackground(Graphics graphics, int color) {
   }
}
