/*
 * MIDlet that creates a GameView and shows it on start. showGame switches back to it in
 * full-screen mode, and showScreen shows any other displayable. Commands are handled only when
 * they come from the log form.
 */
package screen;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

import unnamed.Geometry;

public class MyMidlet extends MIDlet implements CommandListener {

  public static MyMidlet instance;
  public GameView gameView;
  private Form logForm;
  private Command backCommand;
  private Command clearCommand;
  public Display display;

  public MyMidlet() {
    instance = this;
    display = Display.getDisplay(this);
    gameView = new GameView();
  }

  public void startApp() {
    Display.getDisplay(this).setCurrent(gameView);
  }

  public final void showGame() {
    Display.getDisplay(this).setCurrent(gameView);
    gameView.setFullScreenMode(true);
  }

  public final void showScreen(Displayable screen) {
    Display.getDisplay(this).setCurrent(screen);
  }

  public void pauseApp() {

  }

  public void destroyApp(boolean unconditional) {

  }

  /**
   * Back returns to the game view, and clear empties the log form. The form is built lazily, with
   * this MIDlet as its listener.
   */
  @Override
  public void commandAction(Command command, Displayable displayable) {
    Geometry.log(" commandAction     " + displayable);
    if (displayable == logForm) {
      if (command == backCommand) {
        showGame();
      } else if (command == clearCommand) {
        if (logForm == null) {
          logForm = new Form("LOG", null);
          // Command objects already in place are reused, so the identity checks above match the
          // commands attached to the form.
          logForm.addCommand(clearCommand == null ? (clearCommand = new Command("清除", Command.OK, 0)) : clearCommand);
          logForm.addCommand(backCommand == null ? (backCommand = new Command("返回", Command.BACK, 0)) : backCommand);
          logForm.setCommandListener(this);
        }
        logForm.deleteAll();
      }
    }


  }
}
