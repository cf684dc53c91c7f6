/*
 * Offers the same sound setting as GameState, but for a GameManager owner, and it leaves to a
 * state chosen by the caller. Every listed key toggles the pending choice. A static helper also
 * steps a scroll position inside a bounded range.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class LevelScreen implements Screen {

    private GameManager owner = null;
    private StringBuffer strBuffer;
    /**
     * State handed to owner.changeState when key -6 or -7 leaves this screen.
     */
    private byte returnState = 0;
    private boolean soundChoice = false;

    public LevelScreen(GameManager owner, byte returnState) {
        strBuffer = new StringBuffer();
        this.owner = owner;
        this.returnState = returnState;
    }

    public final void reset() {
        soundChoice = GameState.soundEnabled;
    }

    public final void show() {
    }

    public final void paint(Graphics g) {
        GraphicsUtil.fillRectColor(g, 0, 0, 240, 320, 0);
        g.setFont(GraphicsUtil.fontSmall);
        GraphicsUtil.drawStringOutlined(g, "\u8bbe\u7f6e", 120, 10, Graphics.HCENTER | Graphics.TOP, 0, -1);
        strBuffer.append("\u58f0\u97f3\uff1a");
        strBuffer.append(soundChoice ? "\u5f00\u542f" : "\u5173\u95ed");
        GraphicsUtil.drawStringOutlined(g, strBuffer.toString(), 120, 160, Graphics.HCENTER | Graphics.BOTTOM, 0, -1);
        GraphicsUtil.clearBuffer(strBuffer);
    }

    public final void keyPressed(int keyCode) {
        switch (keyCode) {
            case -6:
                // store the setting, then leave like -7
                GameState.soundEnabled = soundChoice;
            case -7:
                owner.changeState(returnState, false);
                break;
            case -5:
            case -4:
            case -3:
            case -2:
            case -1:
            case Canvas.KEY_NUM2:
            case Canvas.KEY_NUM4:
            case Canvas.KEY_NUM5:
            case Canvas.KEY_NUM6:
            case Canvas.KEY_NUM8:
                // With only one option on the page, any of these codes just flips the pending
                // choice; nothing is saved until -6.
                soundChoice = !soundChoice;
                return;
        }
    }

    public final void goBack() {
    }

    /**
     * Leaves owner and strBuffer null and returnState at 0.
     */
    public LevelScreen() {
    }

    // Moves selLevel by direction, kept within 0..maxPage - levelsPerPage;
    // with entering set it wraps around at either end.
    public static int clampScroll(boolean entering, int selLevel, int direction, int levelsPerPage, int maxPage) {
        if (direction > 0) {
            // The wrap applies only when entering is set and selLevel already sits on a bound.
            // With levelsPerPage 4 and maxPage 8, selLevel 4 with direction 1 returns 0; without
            // entering it becomes 5 and is clamped back to 4.
            if (selLevel == maxPage - levelsPerPage && entering) {
                return 0;
            }
        } else if (direction < 0) {
            if (selLevel == 0 && entering) {
                return maxPage - levelsPerPage;
            }
        } else {
            // A zero direction returns selLevel unchanged, even when it lies outside the range.
            return selLevel;
        }
        selLevel = selLevel + direction;
        if (selLevel + levelsPerPage >= maxPage) {
            selLevel = maxPage - levelsPerPage;
        }
        if (selLevel < 0) {
            selLevel = 0;
        }
        return selLevel;
    }

}
