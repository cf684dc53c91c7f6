/*
 * A panel that draws its frame and right label; when the pressed action is 98 it calls
 * GameClient.restoreDisplay, and any other key goes to Panel's default handling.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import screen.GameView;

final class ConfirmExitScreen extends Panel
{
    public final void paint(Graphics g) {
        drawPanel(g);
        drawRightLabel(g);
    }

    public final void processKeys() {
        // 按键码 98 时恢复显示，否则按默认处理
        if (GameView.pressedAction == 98) {
            GameClient.restoreDisplay();
        } else {
            super.processKeys();
        }
    }
}
