package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * Start-up screen: asks whether to turn sound on (left soft key yes, right soft key no), stores the
 * answer in defaultSoundMode, puts the next screen on the display and raises ready. GameManager
 * waits for ready before it starts.
 */
public final class Constants extends Canvas {
    /**
     * Static, so the game can still read the answer after finish has dropped this screen.
     */
    public static boolean defaultSoundMode = false;

    /**
     * Written on the UI thread and read by the game thread.
     */
    public volatile boolean ready = false;

    private MIDlet midlet = null;
    private Displayable next = null;
    private int leftSoftKey = 0;
    private int rightSoftKey = 0;

    public Constants(MIDlet midlet, Displayable next, int leftSoftKey, int rightSoftKey, boolean fullScreen) {
        this.midlet = midlet;
        this.next = next;
        this.leftSoftKey = leftSoftKey;
        this.rightSoftKey = rightSoftKey;
        setFullScreenMode(fullScreen);
    }

    protected final void paint(Graphics g) {
        int w = getWidth();
        int h = getHeight();
        Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        g.setColor(0);
        g.fillRect(0, 0, w, h);
        g.setColor(0xffffff);
        g.setFont(font);
        g.drawString("\u662f\u5426\u5f00\u542f\u58f0\u97f3\uff1f", w >> 1, h >> 1, Graphics.HCENTER | Graphics.BOTTOM); // "是否开启声音？"
        g.drawString("\u662f", 2, h - 2, Graphics.LEFT | Graphics.BOTTOM); // "是"
        g.drawString("\u5426", w - 2, h - 2, Graphics.RIGHT | Graphics.BOTTOM); // "否"
    }

    protected final void keyPressed(int keyCode) {
        // A null next means finish has already run, and ready means an answer was taken. Either
        // way keys are ignored, so the display switches only once.
        if (next == null || ready) {
            return;
        }
        if (keyCode == leftSoftKey) {
            defaultSoundMode = true;
        } else if (keyCode == rightSoftKey) {
            defaultSoundMode = false;
        } else {
            // Any other key leaves the question open.
            return;
        }
        // The display switches before ready is raised, so the game never sees ready while this
        // screen is still current.
        Display.getDisplay(midlet).setCurrent(next);
        ready = true;
    }

    /**
     * Drops the references to the MIDlet and the next screen. Called once the game has seen ready
     * and again when the intro ends, so a second call does nothing.
     */
    public final void finish() {
        midlet = null;
        next = null;
    }
}
