package screen;

public abstract class Stepper {

  public int frameCount = 0;
  public int nextScreen = -1;
  public int idleTicks;

  public abstract void update();

  public abstract void handleKey(int keyCode);

  /**
   * A queued nextScreen is delivered once through handleKey after update and then reset to -1;
   * frameCount takes its value and idleTicks restarts. Frames with nothing queued count up
   * idleTicks.
   */
  public void step() {
    update();
    if (nextScreen != -1) {
      int key = nextScreen;
      nextScreen = -1;
      handleKey(key);
      frameCount = key;
      System.currentTimeMillis();
      idleTicks = 0;
    } else {
      this.idleTicks++;
    }
  }

}
