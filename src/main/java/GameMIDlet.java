/*
 * MIDlet entry point: construction records the static instance and creates a GameCanvas, startApp
 * shows that canvas, and quit uses the instance to end the app.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet {
  static GameMIDlet instance;
  GameCanvas canvas = new GameCanvas(this);
  
  public GameMIDlet() {
    instance = this;
  }

  public void startApp() {
    Display.getDisplay(this).setCurrent(canvas);
  }
  
  public void pauseApp() {
  }
  
  public void destroyApp(boolean unconditional) { 
  }
  
  public static void quit() {
    instance.destroyApp(true);
    instance.notifyDestroyed(); 
    instance = null;
  }
}
