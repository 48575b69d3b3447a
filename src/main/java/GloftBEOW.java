import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GloftBEOW extends MIDlet {

    public static GloftBEOW instance;
    public static GameCanvas screen;
    public static Display display;
    public static int startCount = 0;

    public final void pauseApp() {
    }

    public final void destroyApp(boolean flag) {
        notifyDestroyed();
    }

    public final void startApp() {
        // The first start shows the splash screen, later starts go straight to the game.
        if (startCount == 0) {
            (new SplashScreen(this)).startThread();
            startCount += 1;
        } else {
            showMainScreen();
        }
    }

    public void setInstance() {
        instance = this;
    }

    public void showMainScreen() {
        if (screen == null) {
            GloftBEOW.display = Display.getDisplay(this);
            screen = new GameCanvas();
            screen.startGame();
        }
        Display.getDisplay(instance).setCurrent(screen);
    }

    public void initInstance() {
        setInstance();
    }

    public void resumeGame() {
        showMainScreen();
    }
}
