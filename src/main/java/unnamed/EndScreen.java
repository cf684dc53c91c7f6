/*
 * Draws a black 240 by 320 screen with one centred small-font message; key -7 resumes the game
 * through GameManager.instance and then resumes music through GameCanvas.resources.
 */
package unnamed;

import game.Main.GameCanvas;

import javax.microedition.lcdui.Graphics;

public final class EndScreen implements Screen {
	public final void show() {
	}

	@Override
	public final void paint(Graphics g) {
		g.setClip(0, 0, 240, 320);
		GraphicsUtil.fillRectColor(g, 0, 0, 240, 320, 0);
		GraphicsUtil.drawStringWithFont(g, "\u6682\u505c\u4e2d", 120, 160, Graphics.HCENTER | Graphics.BOTTOM, -1, GraphicsUtil.fontSmall);
	}

	@Override
	public final void keyPressed(int keyCode) {
		if (keyCode == -7) {
			GameManager.instance.resumeGame();
			GameCanvas.resources.resumeMusic();
		}
	}

	@Override
	public final void goBack() {
	}
}
