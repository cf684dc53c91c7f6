/*
 * Adds drawing to Stepper. step runs unchanged, enterScreen forwards each delivered code to
 * openScreen, and paint skips render while currentScreen is -1. The width and height copy
 * GameView's size when the screen is constructed.
 */
package screen;

import javax.microedition.lcdui.Graphics;

public abstract class BaseScreen extends Stepper {

  public static int frameTick = 0;
  public static int speed = 10;
  public int screenWidth = GameView.viewWidth;
  public int screenHeight = GameView.viewHeight;

  public abstract void render(Graphics graphics);

  public abstract void openScreen(int code);

  @Override
  public final void step() {
    super.step();
  }

  public final void enterScreen(int code) {
    openScreen(code);
  }

  /**
   * A screen whose current code is -1 is not rendered; step never delivers -1.
   */
  public final void paint(Graphics graphics) {
    if (currentScreen == -1) {
      System.out.println("  myscreen  尚未初始化  !!!!");
      return;
    }
    render(graphics);
  }
}
