package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Lifecycle contract: start and stop bracket the paint, handleKey and update calls.
 */
public interface Screen2 {

    void start();
    void stop();

    void paint(Graphics g);
    void handleKey(int keyCode);
    void update();
}
