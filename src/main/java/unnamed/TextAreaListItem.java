package unnamed;

import javax.microedition.lcdui.Graphics;

// 多行文本区域列表项，内部包含一个 ListScreen 用于文本排版
public final class TextAreaListItem extends BaseItem
{
    public ListScreen textBlock;

    public int leftInset = 9;
    public int rightInset = 4;
    public int padding = 3;

    public final void layoutText(ListScreen listScreen) {
        this.textBlock = listScreen;
        // Height is the content height plus padding on both sides. Example: contentHeight 40 and
        // padding 3 give 46.
        height = (textBlock != null ? textBlock.contentHeight : 0) + padding + padding;
        listScreen.setHeight(height);
        // Example: width 200 leaves 200 - 9 - 4 = 187.
        listScreen.setBounds(leftInset, y + (height - listScreen.height >> 1),
                             width - leftInset - rightInset, height);
    }

    public final void paint(Graphics g) {
        super.paint(g);
        // Recomputed on every paint from the current y, so the text follows the item if y changes
        // after layout.
        textBlock.originY = y + (height - textBlock.height >> 1);
        // The selected link is highlighted only while this row is its list's focused row.
        textBlock.focused = owner.focusedItem == this;
        textBlock.paint(g);
    }

    /**
     * Pointer events are forwarded to the inner ListScreen.
     */
    public final void pointerPressed() {
        System.out.println(">>>>>>>>>>>>>>>>>>>>>>>CM_TextAreaListItem pointerPressed>>>>>>>>>>>");
        if (textBlock != null) {
            textBlock.pointerPressed();
        }
    }

    public final void pointerReleased() {
        System.out.println(">>>>>>>>>>>>>>>>>>>>>>>CM_TextAreaListItem pointerReleased>>>>>>>>>>>");
        if (textBlock != null) {
            textBlock.pointerReleased();
        }
    }

    /**
     * As the focused row of a list, left and right move among the row's links; fire reaches the
     * page through the outer list.
     */
    public final void processFocusedKeys() {
        textBlock.processKeys();
    }
}
