/*
 * Shows one about image centred at the top of a black 240 by 320 area, and when key code -7 is
 * pressed, asks the owning GameManager to enter state 5; show and goBack do nothing here.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AboutScreen implements Screen {
    private GameManager owner;
    private Image aboutImage;
    public AboutScreen(final GameManager owner) {
        this.owner = null;
        this.aboutImage = null;
        this.owner = owner;
        try {
            // If loading throws, the exception is swallowed and aboutImage stays null.
            this.aboutImage = Image.createImage("/ui/about.png");
        }
        catch (Exception ex) {}
    }
    
    public final void releaseImage() {
        this.aboutImage = null;
    }
    
    @Override
    public final void show() {
    }
    
    public final void paint(final Graphics graphics) {
        GraphicsUtil.fillRectColor(graphics, 0, 0, 240, 320, 0);
        graphics.drawImage(this.aboutImage, 120, 0, Graphics.HCENTER | Graphics.TOP);
    }
    
    public final void keyPressed(final int keyCode) {
        switch (keyCode) {
            case -7: {
                // Passing false enters state 5 directly, without a transition.
                this.owner.changeState((byte)5, false);
                break;
            }
        }
    }
    
    @Override
    public final void goBack() {
    }
}
