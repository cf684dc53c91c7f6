/*
 * Abstract base for screens that keeps a small state record (state, nextState, previousState) and
 * draws soft key labels along the bottom of a 240x320 canvas. changeState stores the requested
 * state in nextState, raises changed and records whether a transition is wanted. Within this
 * class, state is assigned only by restoreState. The two soft key images are static and shared by
 * every screen: the constructor loads them if they are missing, and release clears them for all
 * screens.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class BaseScreen implements CanvasScreen {
   /**
    * Row index into the softTextImage label strip; -1 hides the key.
    */
   public byte leftSoftKey = 0;
   public byte rightSoftKey = 0;
   protected byte state = 0;
   protected byte nextState = 0;
   protected byte previousState = 0;
   protected boolean changed = false;
   protected boolean withTransition = false;

   private static Image softBackImage = null;
   private static Image softTextImage = null;
   /**
    * Snapshot written only by changeState(13) and read back by restoreState.
    */
   private byte savedNextState = 0;
   private byte savedPrevious = 0;
   private byte savedCurrentState = 0;

   /**
    * Images load only while null, so building many screens loads each image once until release
    * clears them.
    */
   public BaseScreen() {
      if (softBackImage == null) {
          softBackImage = GraphicsUtil.tryLoadImage("/ui/softBack.png");
      }
      if (softTextImage == null) {
          softTextImage = GraphicsUtil.tryLoadImage("/ui/softText.png");
      }
   }

   public final void changeState(byte newState, boolean transition) {
      // previousState takes the current state, not the last requested nextState.
      previousState = state;
      // Only state 13 takes a snapshot for restoreState, and a later 13 overwrites it.
      if (newState == 13) {
         savedNextState = nextState;
         savedPrevious = previousState;
         savedCurrentState = state;
      }
      nextState = newState;
      changed = true;
      withTransition = transition;
   }

   protected final void restoreState() {
      // Before any changeState(13) these fields are still 0. savedPrevious and savedCurrentState
      // always hold the same value, because changeState copies state into previousState just
      // before taking the snapshot.
      state = savedCurrentState;
      previousState = savedPrevious;
      nextState = savedNextState;
   }

   public final void resumeGame() {
      // nextState is left as it is. Only a return from state 3 asks for a transition.
      if (previousState == 3) {
         withTransition = true;
      }
      changed = true;
   }

   /**
    * Clears images shared by every screen, so render draws no soft keys on any screen until
    * another BaseScreen is constructed.
    */
   public void release() {
      softBackImage = null;
      softTextImage = null;
   }

   public void render(Graphics graphics) {
      graphics.setClip(0, 0, 240, 320);
      graphics.setFont(GraphicsUtil.fontSmall);
      // Between release and the next constructor there are no images to draw.
      if (softBackImage == null || softTextImage == null) {
         return;
      }
      if (leftSoftKey != -1) {
         drawSoftKey(graphics, -6, leftSoftKey);
      }
      if (rightSoftKey != -1) {
         drawSoftKey(graphics, -7, rightSoftKey);
      }
   }

   // Draws the soft key background and the label strip row selected by index
   private static void drawSoftKey(Graphics graphics, int softKey, int index) {
      int x = 0;
      int y = 320 - softBackImage.getHeight();
      // The label image is a vertical strip of equal rows, one per entry in
      // TextResources.menuLabels. For example, a 300 px strip with 10 labels gives 30 px rows.
      int textHeight = softTextImage.getHeight() / TextResources.menuLabels.length;
      // Centres the label row inside the back image. For example, a back 80 px wide and labels 60
      // px wide give innerX 10.
      int innerX = (softBackImage.getWidth() - softTextImage.getWidth()) >> 1;
      int innerY = (softBackImage.getHeight() - textHeight) >> 1;

      graphics.setClip(0, 0, 240, 320);
      // -7 is the right key and -6 the left.
      switch (softKey) {
      case -7:
         x = 240 - softBackImage.getWidth();
         break;
      case -6:
         x = 0;
      }

      graphics.drawImage(softBackImage, x, y, Graphics.TOP | Graphics.LEFT);
      x += innerX;
      y += innerY;
      // The clip exposes one row. Shifting the strip up by index*textHeight brings row index into
      // it: index 2 with 30 px rows is drawn 60 px higher.
      graphics.setClip(x, y, softTextImage.getWidth(), textHeight);
      graphics.drawImage(softTextImage, x, y - index * textHeight, Graphics.TOP | Graphics.LEFT);
   }

   public static int getSoftBackHeight() {
      // Returns 0 while the images are not loaded.
      if (softBackImage == null) {
         return 0;
      }
      return softBackImage.getHeight();
   }
}
