/*
 * Places a container on the screen from a layout code and paints its child widgets clipped to that
 * area. applyLayout reads the view size from GameView. It sets both the drawn bounds and a smaller
 * touch rectangle, which isPointerOver tests.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import screen.GameView;

public class LayoutPanel extends Widget {

    private String label;

    public Vector children = new Vector();
    public int x;
    public int y;
    public int width;
    public int height;
    public int hitX;
    public int hitY;
    public int hitWidth;
    public int hitHeight;

    public LayoutPanel() {
        applyLayout((byte) 0);
    }

    /**
     * Layout 1 on a 240x320 view gives width 480/3 = 160, height 320/3 = 106, x = (240-160)>>1 =
     * 40 and y = (320-106)>>1 = 107, since subtraction binds before the shift. Codes other than 0,
     * 1, 4, 5 and 6 keep the previous bounds but still recompute the touch area.
     */
    public final void applyLayout(byte layout) {
        int screenW = GameView.viewWidth;
        int screenH = GameView.viewHeight;
        if (layout == 0) {
            y = 0;
            x = 0;
            width = screenW;
            height = screenH;
        } else if (layout == 1) {
            width = screenW > 220 ? (screenW << 1) / 3 : (screenW << 2) / 5;
            height = screenH > 300 ? screenH / 3 : screenH / 2;
            x = screenW - width >> 1;
            y = screenH - height >> 1;
        } else if (layout == 4) {
            width = (screenW << 3) / 9;
            height = screenH * 3 / 5;
            x = screenW - width >> 1;
            y = (screenH - height) / 3;
        } else if (layout == 5) {
            width = screenW;
            height = screenH - 50;
            x = 0;
            y = 25;
        } else if (layout == 6) {
            width = screenW;
            height = 150;
            x = screenW - width >> 1;
            y = (screenH - height) / 3;
        }
        label = null;
        // Touch area: inside the one-pixel border and the input insets
        hitX = x + 1;
        hitWidth = width - 2;
        hitY = y + 1 + Input.inset;
        // With an inset of 3, a panel at y 107 with height 106 gets a touch area that starts at y
        // 111 and is 98 tall.
        hitHeight = height - 1 - 1 - Input.inset - Input.inset;
    }

    public void paintContent(Graphics g) {
    }

    public void paint(Graphics g) {
        // Content is drawn before the clip is set, so it is not confined to the panel. Children
        // follow in insertion order, and each must be a Widget.
        paintContent(g);
        g.setClip(x, y, width, height);
        for (int i = 0; i < children.size(); i++) {
            ((Widget) children.elementAt(i)).paint(g);
        }
    }

    public final boolean isPointerOver() {
        return Geometry.contains(GameView.pointerX, GameView.pointerY, hitX,
                hitY, hitWidth, hitHeight);
    }

}
