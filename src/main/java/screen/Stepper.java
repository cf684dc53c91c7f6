package screen;

public abstract class Stepper {

  public int currentScreen = 0;
  public int nextScreen = -1;
  public int idleTicks;

  public abstract void update();

  public abstract void enterScreen(int code);

  /**
   * A queued nextScreen is delivered once through enterScreen after update and then reset to -1;
   * currentScreen takes its value and idleTicks restarts. Frames with nothing queued count up
   * idleTicks.
   */
  public void step() {
    update();
    if (nextScreen != -1) {
      int code = nextScreen;
      nextScreen = -1;
      enterScreen(code);
      currentScreen = code;
      System.currentTimeMillis();
      idleTicks = 0;
    } else {
      this.idleTicks++;
    }
  }

}
