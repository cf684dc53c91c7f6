/*
 * Non-interactive item that takes its size from an image and draws the whole image, untransformed,
 * with its top-left corner at the item's x and y.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageItem extends BaseItem {

   private Image image;
   private int imageWidth;
   private int imageHeight;
   private boolean visibleImage = true;

   public ImageItem(Image image) {
      x = 0;
      this.image = image;
      // image must be non-null, since its size is read here. x is reset to 0, but y is not set.
      width = imageWidth = image.getWidth();
      height = imageHeight = image.getHeight();
   }

   public final void paint(Graphics graphics) {
      if (!visibleImage) {
         return;
      }
      graphics.drawRegion(image, 0, 0, imageWidth, imageHeight, 0, x, y, 0);
   }
}
