/*
 * Presents a single sound on/off setting: reset copies the shared soundEnabled flag into a pending
 * soundChoice, and key -5 or 5 flips only the pending value. Key -6 commits that value and then
 * falls through to -7, which returns the owner to state 0 without saving.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameState implements Screen {

    /**
     * Static and also read and written by LevelScreen, so a commit from either screen is seen by
     * both.
     */
    public static boolean soundEnabled = false;
    private boolean soundChoice;
    private StringBuffer strBuffer = new StringBuffer();
    private GameScreen owner = null;

    public GameState(GameScreen owner) {
        this.owner = owner;
    }

    public final void reset() {
        soundChoice = soundEnabled;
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
        // Emptying the reused buffer after drawing stops the next paint from appending to this
        // frame's text.
        GraphicsUtil.clearBuffer(strBuffer);
    }

    public final void keyPressed(int keyCode) {
        switch (keyCode) {
            case -6:
                soundEnabled = soundChoice;
            case -7:
                owner.changeState((byte) 0, false);
                break;
            case -5:
            case Canvas.KEY_NUM5:
                soundChoice = !soundChoice;
                return;
            case -2:
            case Canvas.KEY_NUM8:
                return;
            case -1:
            case Canvas.KEY_NUM2:
                return;
        }
    }

    public final void goBack() {
    }

}
