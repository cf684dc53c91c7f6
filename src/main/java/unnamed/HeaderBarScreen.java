/*
 * Draws a white panel with a 25-pixel blue header and closes itself by clearing overlay slot 1 of
 * GameClient.screenStack, either on certain key actions or on any pointer release. The constructor
 * applies layout 1 first, because the hit area is then derived from the bounds that layout
 * produces.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import screen.GameView;

public final class HeaderBarScreen extends Panel {
    public HeaderBarScreen() {
        super();
        applyLayout((byte)1);
        hitX = super.x;
        // The hit area starts 25 pixels down, below the header that paintContent draws (12 + 11 +
        // 2 rows), and loses the same 25 pixels from its height.
        hitY = super.y + 25;
        hitWidth = super.width;
        hitHeight = super.height - 25;
    }

    public final void paintContent(final Graphics graphics) {
        graphics.setFont(Input.smallFont);
        graphics.setClip(super.x, super.y, super.width, super.height);
        graphics.setColor(0xFFFFFF);
        graphics.fillRect(super.x, super.y, super.width, super.height);
        graphics.setColor(0);
        graphics.drawRect(super.x, super.y, super.width - 1, super.height - 1);
        graphics.setColor(0x59A9DE);
        graphics.fillRect(super.x, super.y, super.width, 12);
        graphics.setColor(0x3296D4);
        graphics.fillRect(super.x, super.y + 12, super.width, 11);
        graphics.setColor(0x3F770A);
        graphics.fillRect(super.x, super.y + 12 + 11, super.width, 2);
    }

    @Override
    public final void processKeys() {
        // FIRE and actions 99 and 98 close the overlay by clearing its slot. Hiding clears it as well.
        if (GameView.repeatAction == Canvas.FIRE || GameView.repeatAction == 99 || GameView.repeatAction == 98) {
            GameClient.screenStack[1] = null;
        }
    }

    @Override
    public final void pointerReleased() {
        GameClient.screenStack[1] = null;
    }

    public final void paintOverlay(final Graphics graphics) {
        super.paintOverlay(graphics);
    }
}
