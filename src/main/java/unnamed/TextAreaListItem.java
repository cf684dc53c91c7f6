package unnamed;

import javax.microedition.lcdui.Graphics;

// 多行文本区域列表项，内部包含一个 ListScreen 用于文本排版
public final class TextAreaListItem extends BaseItem
{
    public ListScreen textItem;

    public int topGap = 9;
    public int bottomGap = 4;
    public int padding = 3;

    public final void layoutText(ListScreen listScreen) {
        this.textItem = listScreen;
        // Height is the content height plus padding on both sides. Example: contentHeight 40 and
        // padding 3 give 46.
        height = (textItem != null ? textItem.contentHeight : 0) + padding + padding;
        int gap = topGap;
        listScreen.setHeight(height);
        // topGap acts as the left inset and bottomGap as the right one. Example: width 200 leaves
        // 200 - 9 - 4 = 187. x is used as the vertical origin.
        listScreen.setBounds(gap, x + (height - listScreen.height >> 1),
                             width - gap - bottomGap, height);
    }

    public final void paint(Graphics g) {
        super.paint(g);
        // Recomputed on every paint from the current x, so the text follows the item if x changes
        // after layout.
        textItem.originY = x + (height - textItem.height >> 1);
        textItem.paint(g);
    }

    /**
     * Pointer events are forwarded to the inner ListScreen.
     */
    public final void pointerPressed() {
        System.out.println(">>>>>>>>>>>>>>>>>>>>>>>CM_TextAreaListItem pointerPressed>>>>>>>>>>>");
        if (textItem != null) {
            textItem.onShow();
        }
    }

    public final void pointerReleased() {
        System.out.println(">>>>>>>>>>>>>>>>>>>>>>>CM_TextAreaListItem pointerReleased>>>>>>>>>>>");
        if (textItem != null) {
            textItem.handleSoftKeys();
        }
    }
}
