/*
 * Contract for a screen that can be shown, painted, take key presses and go back.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract interface Screen {
	public abstract void show();

	public abstract void paint(Graphics g);

	public abstract void keyPressed(int keyCode);

	public abstract void goBack();
}
