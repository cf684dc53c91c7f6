/*
 * Base for on-screen widgets: input becomes listener.onAction calls carrying one of the key codes
 * stored here. processKeys goes through dispatchKey, which reads GameView's current action.
 * pointerReleased checks the soft keys through Input. Both paths end in fireEvent, which drops
 * code -1.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import screen.GameView;

public class Widget {

    public Font font;
    public boolean visible = true;
    /**
     * Private and starts true. While it is true, fireEvent ignores any call with alwaysSend set.
     */
    private boolean notifyAlways = true;
    public int okKey = 1;
    public int altKey = 2;
    public int backKey = -2;
    public int menuKey = -3;
    private int selectKey = -2;
    public boolean useRepeatAction = true;
    public Listener listener;

    public void paint(Graphics g) {
        if (font != null) {
            g.setFont(font);
        }
    }

    public void processKeys() {
        dispatchKey();
    }

    public void pointerPressed() {
    }

    public void pointerReleased() {
        if (Input.isSoftLeftPressed()) {
            fireEvent(false, backKey);
        } else if (Input.isSoftRightPressed()) {
            fireEvent(false, menuKey);
        }
    }

    public void fireEvent(boolean alwaysSend, int keyCode) {
        // Every call shown here passes false, so those events reach the listener.
        if (notifyAlways && alwaysSend) {
            return;
        }
        if (listener != null) {
            if (keyCode != -1) {
                listener.onAction(this, keyCode);
            }

        }
    }

    public final void dispatchKey() {
        // With useRepeatAction, repeating actions count. Without it, only the press action does.
        int action = GameView.repeatAction;
        if (!useRepeatAction) {
            action = GameView.pressedAction;
        }

        switch (action) {
            case Canvas.FIRE:
                fireEvent(false, selectKey);
                return;
            // 98 sends menuKey and 99 sends backKey, Canvas.FIRE sends selectKey, and other
            // actions send nothing.
            case 98:
                fireEvent(false, menuKey);
                return;
            case 99:
                fireEvent(false, backKey);
                return;
            default:
                return;
        }
    }

    public final void disableKeys() {
        // Setting these to -1 silences the back and menu events, since fireEvent skips -1.
        // selectKey is untouched, so FIRE still reports -2.
        altKey = -1;
        okKey = -1;
        menuKey = -1;
        backKey = -1;
    }

    public boolean isPointerOver() {
        return false;
    }

}
