package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Lifecycle contract: update, render and handleKey until release; pause when the canvas hides.
 */
public interface CanvasScreen {

    /**
     * Last call a screen gets; nothing else is called after it.
     */
    void release();
    void update();

    void render(Graphics g);
    void handleKey(int keyCode);
    void pause();
}
