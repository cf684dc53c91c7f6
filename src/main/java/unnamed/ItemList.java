/*
 * Scrollable list of BaseItem rows with key and pointer selection, a highlight for the selected
 * row and a scrollbar. Rows stack by content y: appendItem puts each item at the running
 * contentHeight, and the inline helpers place an item beside the last one on the same row. Key
 * moves go through handleKeys, then moveSelection, scrollToSelection and clampSelection. Pointer
 * taps go through updatePointerSelection, which sets selectedIndex and fires the selection event.
 * paint first applies drag scrolling, then paintList draws the rows, shifted by scrollY, and draws
 * a scrollbar when the content is taller than the view.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import screen.GameView;

public class ItemList extends Widget {

   /**
    * Read once, when the class is initialised.
    */
   private static Font defaultFont = Input.medFont;
   
   public Vector items;
   /**
    * The constructor makes this the same Vector as items, so every added item is also selectable
    * unless the field is reassigned.
    */
   public Vector selectableItems;
   
   /**
    * Content offset in pixels shown at the top of the view. savedScrollY holds the value taken
    * when a press began, and drags are measured from it.
    */
   public int scrollY;
   private int savedScrollY;
   /**
    * Index into selectableItems; -1 means no selection.
    */
   public short selectedIndex = -1;
   
   public int width;
   /**
    * contentWidth is width minus the 5 px scrollbar track and the horizontal padding. viewHeight
    * is height minus the vertical padding.
    */
   public int contentWidth;
   public int viewHeight;
   /**
    * Sum of the row heights plus itemSpacing between rows. It is kept by appendItem, insertItem
    * and removeSelected, but not by addItemRaw.
    */
   public int contentHeight;
   
   public byte itemSpacing = 0;
   
   public int originX;
   public int originY;
   public int height;
   private boolean showFocus = true;
   /**
    * Recomputed on every paintList call.
    */
   public boolean overflows;
   /**
    * closeOnEnd, loopAround and cycleSelection decide what clampSelection does at either end of
    * the list.
    */
   public boolean closeOnEnd;
   public boolean loopAround = true;
   public boolean cycleSelection = true;
   public boolean scrollMode = true;
   public boolean focused = true;

   public byte paddingLeft = 0;
   public byte paddingRight = 0;
   public byte paddingTop = 0;
   public byte paddingBottom = 0;
   public boolean highlightFill = true;
   /**
    * Copies highlightFill's initial value of true; later changes to highlightFill do not change
    * this field.
    */
   public boolean sideKeyEvents = highlightFill;
   public boolean clipEnabled = true;
   
   /**
    * Passed to paintBackground only when highlightFill is false.
    */
   private int highlightColor = 0x59A9DE;
   /**
    * Set by drawItems on each paint. drawItem, handleKeys and moveSelection read it.
    */
   public BaseItem focusedItem = null;

   public ItemList() {
      disableKeys();
      font = defaultFont;
      selectableItems = items = new Vector();
   }

   /**
    * Sizes the item with the list font. It does not add the item or set its position.
    */
   private BaseItem createItem(String text) {
      BaseItem item = new BaseItem();
      item.text = text;
      item.width = font.stringWidth(text);
      item.height = font.getHeight();
      return item;
   }

   // Keeps the selection index inside the list, wrapping or closing as configured.
   public final void clampSelection() {
      // An empty list keeps whatever index it has.
      if (selectableItems.size() == 0) {
         return;
      }
      // Going above the top: closeOnEnd drops focus and the selection, and a non-cycling list
      // stops at 0. Otherwise control falls through and wraps to the last row.
      if (selectedIndex < 0) {
         if (closeOnEnd) {
            focused = false;
            selectedIndex = -1;
            return;
         }
         if (!cycleSelection) {
            selectedIndex = 0;
            return;
         }
      } else {
         if (selectedIndex <= selectableItems.size() - 1) {
            return;
         }
         // Going past the end wraps to 0 if loopAround is set. Otherwise the index is pinned to
         // the last row, so index 3 in a 3-item list becomes 2.
         if (loopAround) {
            selectedIndex = 0;
            return;
         }
      }
      selectedIndex = (short) (selectableItems.size() - 1);
   }

   public final void setBounds(int x, int y, int width, int height) {
      originX = x;
      originY = y;
      setWidth(width);
      setHeight(height);
   }

   public final void setWidth(int width) {
      this.width = width;
      // For example, width 200 with 4 px padding on each side gives contentWidth 187.
      contentWidth = (width - 5) - paddingLeft - paddingRight;
   }

   public final void setHeight(int height) {
      this.height = height;
      viewHeight = height - paddingTop - paddingBottom;
   }

   /**
    * Draws in list-local coordinates. Translating by y - scrollY puts content y == scrollY at the
    * top of the box, and the opposite translate afterwards restores the caller's origin.
    */
   private void drawItems(Graphics graphics, int x, int y, int width, int height, boolean prepareFocus) {
      BaseItem item;
      if (items.size() == 0) {
         return;
      }
      if (clipEnabled) {
         Geometry.saveClip(graphics);
         graphics.setClip(x, y, width, height);
      }
      graphics.translate(x, y - scrollY);

      // The highlight is drawn only when the list is focused, a row is selected and the caller
      // asked for focus. Otherwise focusedItem is cleared, which also stops key forwarding to an
      // item.
      if (focused && selectedIndex != -1 && prepareFocus && selectableItems.size() > 0) {
         focusedItem = (BaseItem)selectableItems.elementAt(selectedIndex);
         if (Geometry.overlapsRange(scrollY, height, focusedItem.y, focusedItem.height)) {
            item = focusedItem;
            int color = highlightColor;
            if (highlightFill) {
               graphics.setColor(0xEBEBEB);
               // When the list overflows, the fill is narrowed from this.width to contentWidth -
               // paddingLeft - 1.
               if (overflows) {
                  graphics.fillRect(paddingLeft, item.y, contentWidth - paddingLeft - 1, item.height);
               } else {
                  graphics.fillRect(paddingLeft, item.y, this.width, item.height);
               }
            } else {
               item.paintBackground(graphics, color);
            }
         }
      } else {
         focusedItem = null;
      }

      for (int i = 0; i < items.size(); i++) {
         item = (BaseItem)items.elementAt(i);
         // Only items for which Geometry.overlapsRange(scrollY, height, y, height) holds are
         // drawn.
         if (Geometry.overlapsRange(scrollY, height, item.y, item.height)) {
            drawItem(item, graphics);
         }
      }
      graphics.translate(-x, -y + scrollY);
      if (clipEnabled) {
         Geometry.restoreClip(graphics);
      }
   }

   public final void paintList(Graphics graphics) {
      int contentH = contentHeight;
      // overflows is derived here, so it reflects the content as of the last paint.
      overflows = contentHeight > viewHeight;

      int contentX = originX + paddingLeft;
      // The scrollbar track sits in the rightmost 5 px of the list width.
      int trackX = originX + width - 5;
      int contentY = originY + paddingTop;
      // A list that fits is drawn in a box only contentHeight tall.
      int listHeight = overflows ? viewHeight : contentH;

      if (overflows) {
         drawItems(graphics, contentX, contentY, contentWidth, listHeight, showFocus);
      } else {
         drawItems(graphics, contentX, contentY, width, listHeight, showFocus);
      }

      if (overflows) {
         // The track narrows the clip, so it is saved and restored even when the list draws
         // unclipped.
         Geometry.saveClip(graphics);

         int scrollTrackY = contentY;
         int scrollTrackHeight = viewHeight;
         int total = contentHeight;
         int offset = scrollY;
         int viewport = viewHeight;

         // Scrollbar track and thumb on the right edge
         if (total != 0 && total >= viewport) {
            // Pins the offset so the thumb cannot run past the track. With total 400, viewport 100
            // and scrollY 350, the offset becomes 300.
            if (offset + viewport > total) {
               offset = total - viewport;
            }

            graphics.setClip(trackX, scrollTrackY, 5, scrollTrackHeight);
            graphics.setColor(0xD2D2D2);
            graphics.fillRect(trackX, scrollTrackY, 5, scrollTrackHeight);

            // The thumb is proportional to the visible share. With a 100 px track, viewport 100
            // and total 400, barHeight is 25, and offset 300 puts barY at 75, flush with the track
            // bottom.
            int barHeight = scrollTrackHeight * viewport / total;
            int barY = offset * scrollTrackHeight / total;
            graphics.setColor(0x6C6C6C);
            graphics.fillRect(trackX, scrollTrackY + barY, 5, barHeight);
         }

         Geometry.restoreClip(graphics);
      }
   }

   public void drawItem(BaseItem item, Graphics graphics) {
      graphics.setFont(font);
      // With highlightFill the row background is already filled, so items use paintSelected and
      // paint. Otherwise they draw their own state with paintFocused and paintNormal.
      if (highlightFill) {
         if (focusedItem == item) {
            item.paintSelected(graphics);
         } else {
            item.paint(graphics);
         }
      } else {
         if (focusedItem == item) {
            item.paintFocused(graphics);
         } else {
            item.paintNormal(graphics);
         }
      }
   }

   public final void appendItem(BaseItem item) {
      // Spacing goes before every item but the first. With spacing 2 and two 20 px items, the rows
      // sit at y 0 and 22, and contentHeight ends at 42.
      if (items.size() > 0) {
         contentHeight += itemSpacing;
      }

      item.y = contentHeight;
      items.addElement(item);
      contentHeight += item.height;
      item.owner = this;
   }

   public final BaseItem insertItem(String text) {
      // Puts the item first and shifts every existing row down by its height plus spacing. The new
      // item's y is not assigned here.
      BaseItem item = createItem(text);
      item.style = 0;
      int shift = item.height;
      if (items.size() > 0) {
         shift += itemSpacing;
      }
      int i = 0;
      while (i < items.size()) {
         ((BaseItem)items.elementAt(i)).y += shift;
         i++;
         continue;
      }
      items.insertElementAt(item, 0);
      contentHeight = contentHeight + shift;
      item.owner = this;
      return item;
   }

   public final void centerItem(BaseItem item) {
      // The shift binds after the subtraction, so this is (contentWidth - width) / 2: for example,
      // (187 - 87) >> 1 = 50.
      item.x = contentWidth - item.width >> 1;
   }

   public final void addItemRaw(BaseItem item) {
      // Does not touch position or contentHeight, so the caller must already have set x and y.
      items.addElement(item);
      item.owner = this;
   }

   public final BaseItem addItem(String text) {
      BaseItem item = createItem(text);
      appendItem(item);
      return item;
   }

   public final BaseItem addItemWithStyle(String text, int style) {
      BaseItem item = addItem(text);
      item.style = style;
      return item;
   }

   public final BaseItem addItemWithFont(String text, Font font) {
      BaseItem item = addItem(text);
      item.style = 0;
      item.font = font;
      return item;
   }

   public final BaseItem addInlineItemWithFont(String text, int style, Font font) {
      // Width is measured with the list font, before item.font is set. The item goes beside the
      // last item if it fits; otherwise it starts a new row.
      BaseItem item = createItem(text);
      item.style = style;
      item.font = font;
      if (items.size() > 0) {
         BaseItem last = (BaseItem)items.lastElement();
         if (last.x + last.width + item.width <= contentWidth) {
            placeAfterLast(item);
         } else {
            appendItem(item);
         }
      } else {
         appendItem(item);
      }
      return item;
   }

   /**
    * Fills the rest of the last row with as much text as fits and puts the remainder on a new row.
    * The returned item is the part on the old row.
    */
   public final BaseItem addWrappedItem(String text) {
      BaseItem item = createItem(text);
      item.style = 0;
      if (items.size() > 0) {
         BaseItem last = (BaseItem)items.lastElement();
         if (last.x + last.width + item.width <= contentWidth) {
            placeAfterLast(item);
            return item;
         }

         // Split the text where it no longer fits behind the last item
         int length = 0;
         // Adds character widths from the end of the last item. length becomes the index of the
         // first character that reaches contentWidth. For example, with contentWidth 100, the last
         // item ending at 80 and 6 px characters, the sums are 86, 92, 98 and 104, so length is 3.
         int cursor = last.x + last.width;
         int i = 0;
         while (i < text.length()) {
            char code = text.charAt(i);
            if ((cursor += font.charWidth(code)) >= contentWidth) {
               length = i;
               break;
            }
            i++;
            continue;
         }

         item = createItem(text.substring(0, length));
         item.style = 0;
         placeAfterLast(item);
         // The remainder is added as one item and is not wrapped again.
         addItemWithStyle(text.substring(length), 0);
         return item;
      }

      // An empty list reaches here, and placeAfterLast then appends the item normally.
      placeAfterLast(item);
      return item;
   }

   /**
    * Puts the item on the last item's row with its right edge at contentWidth. contentHeight is
    * unchanged.
    */
   public final BaseItem alignRight(BaseItem item) {
      if (items.size() > 0) {
         BaseItem last = (BaseItem)items.lastElement();
         item.x = contentWidth - item.width;
         item.y = last.y;
         addItemRaw(item);
      } else {
         appendItem(item);
      }
      return item;
   }

   /**
    * Shares the last item's row, starting right after it. contentHeight is unchanged, so a taller
    * item does not grow the list.
    */
   public final void placeAfterLast(BaseItem item) {
      if (items.size() > 0) {
         BaseItem last = (BaseItem)items.lastElement();
         item.x = last.x + last.width;
         item.y = last.y;
         addItemRaw(item);
      } else {
         appendItem(item);
      }
   }

   public final BaseItem addAfterLastWithStyle(String text, int style) {
      BaseItem item = createItem(text);
      item.style = style;
      placeAfterLast(item);
      return item;
   }

   public final BaseItem addAfterLastWithFont(String text, Font font) {
      BaseItem item = createItem(text);
      item.style = 0x59A9DE;
      item.font = font;
      placeAfterLast(item);
      return item;
   }

   /**
    * When the item fits on the last row, it is right-aligned via alignRight rather than placed
    * right after the last item.
    */
   public final BaseItem addInlineItemWithStyle(String text, int style) {
      BaseItem item = createItem(text);
      item.style = style;
      if (items.size() > 0) {
         BaseItem last = (BaseItem)items.lastElement();
         if (last.x + last.width + item.width <= contentWidth) {
            alignRight(item);
         } else {
            appendItem(item);
         }
      } else {
         appendItem(item);
      }
      return item;
   }

   public final BaseItem addRightItemWithStyle(String text, int style) {
      BaseItem item = createItem(text);
      item.style = style;
      alignRight(item);
      return item;
   }

   /**
    * selectedIndex is applied to items here, not to selectableItems. For three 20 px rows with
    * spacing 2 (y 0, 22, 44; contentHeight 64), removing the middle one subtracts 22:
    * contentHeight becomes 42 and the last row moves to y 22.
    */
   public final void removeSelected() {
      BaseItem selected;
      if (selectedIndex >= 0 && selectedIndex < items.size()) {
         selected = (BaseItem)items.elementAt(selectedIndex);
         if (items.size() != 0) {
            int i = items.indexOf(selected);
            items.removeElement(selected);
            int removed = selected.height;
            if (items.size() > 0) {
               removed += itemSpacing;
            }
            contentHeight = contentHeight - removed;
            for (; i < items.size(); i++) {
               ((BaseItem)items.elementAt(i)).y -= removed;
            }
            // Scrolls up by the removed height wherever the row was, and never below 0.
            scrollY -= removed;
            if (scrollY < 0) {
               scrollY = 0;
            }
         }
      }
      // Removing the last row moves the selection back one; emptying the list leaves -1.
      if (selectedIndex >= items.size()) {
         selectedIndex--;
      }
   }

   /**
    * Hit-tests the pointer from scratch. Text-area and image-text items get the pointer rewritten
    * into list-local coordinates before pointerPressed.
    */
   public void pointerPressed() {
      BaseItem item;
      focusedItem = null;
      // Clearing first means -1 after the hit test means no row was hit.
      selectedIndex = -1;
      updatePointerSelection();
      System.out.println("::::::::::CM_list selIdx:" + selectedIndex);
      if(selectedIndex==-1)return;
      item = getSelectedItem();
      if (!(item instanceof TextAreaListItem) && !(item instanceof ImageTextItem)) {
         System.out.println("baseItem pressed...");
      } else {
         // Rewrites the shared GameView pointer fields, so later readers see list-local values.
         GameView.pointerX = (GameView.pointerX - originX - paddingLeft);
         // GameView.pointerY becomes relative to the content top, and pendingTapY gets that plus
         // scrollY, a content y.
         GameView.pendingTapY = (GameView.pointerY = GameView.pointerY - originY - paddingTop) + scrollY;
         System.out.println(".............item pointerPressed");
         item.pointerPressed();
      }
   }

   /**
    * Same hit test as pointerPressed but on release. The listener then gets status 1 with this list
    * as source.
    */
   public void pointerReleased() {
      BaseItem item;
      focusedItem = null;
      selectedIndex = -1;
      updatePointerSelection();
      if(selectedIndex==-1)  {
         return;
      }
      item = getSelectedItem();
      if (item instanceof TextAreaListItem || item instanceof ImageTextItem) {
         GameView.pointerX = (GameView.pointerX - originX - paddingLeft);
         GameView.pendingTapY = (GameView.pointerY = GameView.pointerY - originY - paddingTop) + scrollY;
         System.out.println(".............item pointerReleased");
         item.pointerReleased();
      }
      // Checked again after pointerReleased so the listener is only called while a row is still
      // selected.
      if(selectedIndex==-1)return;
      // listener is reached only when a row is still selected, with code 1 and this list as
      // source.
      if(listener!=null){
         System.out.println("...menuAction...");
         listener.onAction(this, 1);
      }
   }

   public final boolean isPointerOver() {
      // Tests the raw pointer against the list box without subtracting the Graphics translation,
      // unlike updatePointerSelection.
      if (Geometry.contains(GameView.pointerX, GameView.pointerY, originX, originY, contentWidth, viewHeight)) {
         return true;
      }
      System.out.println("yOff:" + scrollY + " MyCanvas.graphics.getTranslateY():" + GameView.graphics.getTranslateY());
      return false;
   }

   public void updatePointerSelection() {
      // The previously highlighted item is sent pointerPressed first, on both the press path and
      // the release path.
      if (focusedItem != null) {
          Geometry.log("  " + focusedItem);
         focusedItem.pointerPressed();
      }
      // Converts the pointer to list-local coordinates; a pointer outside the contentWidth by
      // viewHeight box changes nothing. For example, pointer y 150, translate 0, originY 50 and
      // scrollY 40 give local y 100, then content y 140, which is compared with each item's y and
      // height.
      int pointerX = GameView.pointerX - GameView.graphics.getTranslateX() - originX;
      int pointerY = (GameView.pointerY - GameView.graphics.getTranslateY()) - originY;
      if (!Geometry.contains(pointerX, pointerY, 0, 0, contentWidth, viewHeight)) {
         return;
      }
      pointerY = pointerY + scrollY;
      short hitIndex = -1;
      for (short i = 0; i < this.selectableItems.size(); i++) {
         BaseItem item = (BaseItem)selectableItems.elementAt(i);
         // With highlightFill the whole row band from paddingLeft is hit-tested; otherwise the
         // item's own contains decides.
         if (highlightFill) {
            if (Geometry.contains(pointerX, pointerY, paddingLeft, item.y, contentWidth, item.height)) {
               hitIndex = i;
               break;
            }
         } else if (item.contains(pointerX, pointerY)) {
            hitIndex = i;
            break;
         }
      }
      System.out.println("********************************************pIdx:" + hitIndex + "      selIdx:" + selectedIndex);
      if (hitIndex != -1) {
         boolean changed = false;
         if (selectedIndex != hitIndex) {
            changed = true;
         }
         // Selected without scrolling: the row stays where it was tapped, so the pointer that
         // TextAreaListItem and ImageTextItem then hit-test in their row still lies over it.
         selectedIndex = hitIndex;
         if (changed) {
            refreshSelection(true);
         } else {
            refreshSelection(true);
         }
      }
   }

   public final void refreshSelection() {
      refreshSelection(true);
   }

   public final void refreshSelection(boolean visual) {
      // Goes through the override below, which passes any value except -2 on to Widget.fireEvent.
      fireEvent(visual, selectedIndex);
   }

   public final void scrollToSelection() {
      boolean scrollUp = false;
      boolean scrollDown = false;
      // Clamping first also handles a focus loss from closeOnEnd, which returns before scrolling.
      clampSelection();
      if (!focused) {
         return;
      }
      if (selectedIndex != -1) {
         if (selectableItems.size() > 0) {
            BaseItem item = (BaseItem) selectableItems.elementAt(selectedIndex);
            int itemTop = item.y - scrollY;
            int itemBottom = (item.y + item.height) - scrollY;
            boolean inView1 = Geometry.inRange(itemTop, viewHeight);
            boolean inView2 = Geometry.inRange(itemBottom, viewHeight);
            if (!inView1 && !inView2) {
               // When the whole row is out of view, the side it lies on decides the scroll
               // direction. When one edge is visible, the hidden edge decides.
               if (itemBottom < 0) {
                  scrollUp = true;
               } else if (viewHeight < itemTop) {
                  scrollDown = true;
               }
            } else {
               scrollUp = !inView1;
               scrollDown = !inView2;
            }
            if (scrollUp) {
               // Aligns the row's top with the view top. For example, item y 30 and scrollY 50
               // give itemTop -20, so scrollY becomes 30.
               scrollY = itemTop + scrollY;
            }
            if (scrollDown) {
               // Aligns the row's bottom with the view bottom. For example, viewHeight 100, item y
               // 180, height 20 and scrollY 0 give itemBottom 200, so scrollY becomes 100.
               scrollY = (itemBottom + scrollY) - viewHeight;
            }
         }
      }
   }

   protected void handleKeys() {
      int action;

      // The focused item handles keys first; a TextItem, for example, scrolls its own inner list.
      if (focusedItem != null) {
         focusedItem.processFocusedKeys();
      }

      action = GameView.pressedAction;
      if (useRepeatAction) {
         action = GameView.repeatAction;
      }

      // A fresh UP or DOWN moves once. After more than 6 frames held, the held action moves the
      // selection on every call. moveSelection ignores any other action.
      if (action == Canvas.UP || action == Canvas.DOWN) {
         moveSelection(action);
      } else if (GameView.keyFrames > 6) {
         action = GameView.lastAction;
         if (useRepeatAction) {
            action = GameView.heldAction;
         }
         moveSelection(action);
      }

      // LEFT and RIGHT are reported as the menuKey and backKey events. action may be the held
      // action at this point.
      if (sideKeyEvents) {
         switch (action) {
         case Canvas.LEFT:
            fireEvent(false, menuKey);
            return;

         case Canvas.RIGHT:
            fireEvent(false, backKey);
            return;
         default:
            return;
         }
      }
   }

   public void processKeys() {
      if (!focused) {
         return;
      }
      dispatchKey();
      handleKeys();
   }

   public final void fireEvent(boolean visual, int action) {
      // -2 is turned into a selection event that carries the current selectedIndex.
      if (action == -2) {
         refreshSelection(visual);
      } else {
         super.fireEvent(visual, action);
      }
   }

   private void moveSelection(int linkCode) {
      switch (linkCode) {
      case Canvas.UP:
      case Canvas.DOWN:
         boolean moveUp = false;
         // 1 is the value of Canvas.UP.
         if (linkCode == 1) {
            moveUp = true;
         }
         if (moveUp) {
            // The focused item can veto the move. A TextItem with overflowing text lets the
            // selection leave only once its text is scrolled to the top or bottom.
            if (focusedItem == null || focusedItem.canMoveUp()) {
               selectedIndex--;
            } else {
               return;
            }
         } else if (focusedItem == null || focusedItem.canMoveDown()) {
            selectedIndex++;
         } else {
            return;
         }
         scrollToSelection();
         break;
      }
   }

   public final void selectIndex(int index) {
      // -1 scrolls as if the first row were selected, bringing it into view, and then clears the
      // selection.
      if (index == -1) {
         selectedIndex = ((short) 0);
         scrollToSelection();
         selectedIndex = -1;
      } else {
         selectedIndex = ((short) index);
         scrollToSelection();
      }
   }

   public void paint(Graphics graphics) {
      int offset;
      // Drag scrolling applies only when the press started inside the list box. Pressing without
      // dragging records the scroll position that the drag is measured from.
      if (Geometry.contains(GameView.pressX, GameView.pressY, originX, originY, contentWidth, viewHeight)) {
         if (GameView.down && !GameView.dragActive) {
            savedScrollY = scrollY;
         }

         if (GameView.dragActive && overflows) {
            offset = GameView.dragStartY;
            int lastY = GameView.previousDragY;
            // The new scroll comes from LevelScreen.clampScroll, using savedScrollY and the
            // distance between dragStartY and previousDragY. Content shorter than the view keeps
            // savedScrollY.
            scrollY = contentHeight != 0 && contentHeight >= viewHeight
                  ? LevelScreen.clampScroll(false, savedScrollY, offset - lastY, viewHeight, contentHeight)
                  : savedScrollY;
            System.out.println("###" + scrollY + "  PointY:" + GameView.pointerY + " ###startY:" + GameView.dragStartY + " ###LastY:" + GameView.previousDragY);
         }
      }
      
      paintList(graphics);
   }

   public final boolean isAtTop() {
      if (scrollY == 0) {
         return true;
      }
      return false;
   }

   public final boolean isAtBottom() {
      // Also true when the content is no taller than the view, including an empty list.
      if (scrollY + viewHeight >= contentHeight) {
         return true;
      }
      return false;
   }


   public final BaseItem getSelectedItem() {
      // Returns null for -1 or any index outside selectableItems.
      if (selectedIndex < 0 || selectedIndex >= selectableItems.size()) {
         return null;
      }
      return (BaseItem)selectableItems.elementAt(selectedIndex);
   }

   public final void selectFirst() {
      // Checks items, not selectableItems, before selecting row 0.
      if (items.size() > 0) {
         selectIndex(0);
      }
   }
}
