package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import screen.GameView;

/**
 * Confirm box over the page, in GameClient.screenStack[1]. Fire or the left soft key (99) confirms
 * with result 1, the right soft key (98) cancels with result 0; a tap on a soft-key area does the
 * same. The box then closes and onClose runs, where subclasses act on the result.
 */
public class MessageDialog extends Panel {

    /**
     * 1 when confirmed, 0 when cancelled.
     */
    public int result;
    /**
     * Soft-key labels while the box is open; set them before showMessage.
     */
    public String okLabel = "确定", cancelLabel = "取消";
    /**
     * Empty until showMessage, so painting before then draws no text.
     */
    private String[] lines = new String[0];

    public MessageDialog() {
        applyLayout((byte) 1);
        mode = 1;
    }

    /**
     * Wraps the text into the box and opens the box.
     */
    public void showMessage(String text) {
        // The labels are copied at show time, so later changes to okLabel or cancelLabel apply
        // only at the next showMessage.
        items = new String[] {okLabel, cancelLabel};
        // Wrapping at width - 10 leaves 5 pixels on each side, outside the 2-pixel frame.
        lines = Geometry.splitText(text, Input.smallFont, width - 10);
        GameClient.screenStack[1] = this;
    }

    public void processKeys() {
        int action = GameView.repeatAction;
        if (action == Canvas.FIRE || action == 99) {
            close(1);
        } else if (action == 98) {
            close(0);
        }
    }

    private void close(int result) {
        this.result = result;
        // The slot is cleared before onClose, so onClose can open another box there.
        GameClient.screenStack[1] = null;
        onClose();
    }

    /**
     * White framed box with the lines centred.
     */
    public void paintContent(Graphics g) {
        super.paintContent(g);
        Geometry.drawFrame(g, x, y, width, height);
        g.setFont(Input.smallFont);
        g.setColor(0);
        int lineHeight = Input.smallFont.getHeight();
        // With height 100 and three lines of 16, top is y + 26. Text taller than the box starts
        // above y.
        int top = y + (height - lines.length * lineHeight) / 2;
        for (int i = 0; i < lines.length; i++) {
            g.drawString(lines[i], x + width / 2, top + i * lineHeight,
                    Graphics.TOP | Graphics.HCENTER);
        }
    }
}
