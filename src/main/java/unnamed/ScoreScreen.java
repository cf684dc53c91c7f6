/*
 * Asks a yes/no question about sound on a black screen. Key -6 turns GameState.soundEnabled on and
 * -7 turns it off, and both move the GameManager to state 5 with the flag true.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ScoreScreen implements Screen {
	private GameManager manager = null;

	public ScoreScreen(GameManager gameManager) {
		this.manager = gameManager;
	}

	public final void show() {
	}

	@Override
	public final void paint(Graphics g) {
		g.setClip(0, 0, 240, 320);
		GraphicsUtil.fillRectColor(g, 0, 0, 240, 320, 0);
		g.setFont(GraphicsUtil.fontSmall);
		// The message is centred on x 120 with its bottom at y 160, the screen's middle.
		GraphicsUtil.drawStringOutlined(g, "\u662f\u5426\u5f00\u542f\u58f0\u97f3\uff1f", 120, 160, Graphics.HCENTER | Graphics.BOTTOM, 0, -1);
	}

	@Override
	public final void keyPressed(int keyCode) {
		switch (keyCode) {
			case -7: {
				GameState.soundEnabled = false;
				this.manager.changeState((byte)5, true);
				break;
			}
			case -6: {
				GameState.soundEnabled = true;
				this.manager.changeState((byte)5, true);
				break;
			}
		}
	}

	@Override
	public final void goBack() {
	}
}
