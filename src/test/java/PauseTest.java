import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;
import org.junit.Test;

/**
 * Job 5: pause with the left soft key and each item of the pause menu (resume, restart at the checkpoint, help,
 * sound, main menu with its confirmation, exit); the game pauses when the phone hides it.
 */
public class PauseTest {

    static final int RESUME = 0, RESTART = 1, HELP = 2, SOUND = 3, MAIN_MENU = 4, EXIT = 5;

    /** Opens the pause menu (the cursor on its first item) and picks an item, moving down to it. */
    static void pick(int item) throws Exception {
        if (GameHost.state() != 8) {
            GameHost.press(GameHost.LSK);
            GameHost.waitForState(8, 1000);
            assertEquals(0, GameHost.getInt("GameCanvas", "selection"));
        }
        for (int i = 0; i < 6 && GameHost.getInt("GameCanvas", "selection") != item; i++) {
            GameHost.press(GameHost.DOWN);
        }
        assertEquals(item, GameHost.getInt("GameCanvas", "selection"));
        GameHost.press(GameHost.FIRE);
    }

    static int x() throws Exception {
        return GameHost.p("updatePitProbe");
    }

    @Test
    public void pauseMenu() throws Exception {
        GameHost.bootToMenu();
        GameHost.newGame(0);
        GameHost.keyDown(GameHost.RIGHT);
        GameHost.waitFor("x >= 150", () -> x() >= 150, 2000);
        GameHost.keyUp(GameHost.RIGHT);
        GameHost.waitFor("two coins", () -> GameHost.p("coinCount") == 2, 2000);

        // Paused, the scene stands still; Resume plays on.
        GameHost.press(GameHost.LSK);
        GameHost.waitForState(8, 1000);
        int frame = GameHost.p("frameIndex") * 100 + GameHost.p("frameTimer");
        Thread.sleep(400);
        assertEquals(8, GameHost.state());
        assertEquals("the player's animation held", frame, GameHost.p("frameIndex") * 100 + GameHost.p("frameTimer"));
        pick(RESUME);
        GameHost.waitForState(7, 1000);

        // Restart, confirmed: back to the last checkpoint (none yet: the level's start), the coins taken again.
        pick(RESTART);
        GameHost.waitForState(10, 1000);
        GameHost.press(GameHost.LSK);
        GameHost.waitFor("the restart", () -> GameHost.state() == 7 && x() == 60, 2000);
        assertEquals(0, GameHost.p("coinCount"));

        // Help from the pause menu; its right soft key comes back to the pause menu.
        pick(HELP);
        GameHost.waitForState(17, 1000);
        GameHost.press(GameHost.RSK);
        GameHost.waitForState(8, 1000);

        // Sound toggles there and back.
        boolean sound = (Boolean) GameHost.get("GameCanvas", "soundOn");
        pick(SOUND);
        assertEquals(!sound, GameHost.get("GameCanvas", "soundOn"));
        GameHost.press(GameHost.FIRE);
        assertEquals(sound, GameHost.get("GameCanvas", "soundOn"));

        // The phone hides the game (a call): it pauses; shown again, it opens the pause menu.
        pick(RESUME);
        GameHost.waitForState(7, 1000);
        Display display = Display.getDisplay((MIDlet) GameHost.get("GloftBEOW", "instance"));
        Displayable game = display.getCurrent();
        display.setCurrent(new Form("Incoming call"));
        GameHost.waitFor("paused", () -> (Boolean) GameHost.get("GameCanvas", "paused"), 2000);
        display.setCurrent(game);
        GameHost.waitFor("the pause menu", () -> GameHost.state() == 8 && !(Boolean) GameHost.get("GameCanvas", "paused"), 2000);

        // Main menu asks first: No stays, Yes unloads the level to the main menu.
        pick(MAIN_MENU);
        GameHost.waitForState(10, 1000);
        GameHost.press(GameHost.RSK);
        GameHost.waitForState(8, 1000);
        pick(MAIN_MENU);
        GameHost.waitForState(10, 1000);
        GameHost.press(GameHost.LSK);
        GameHost.waitForState(3, 5000);

        // Exit asks first too; Yes closes the MIDlet.
        GameHost.newGame(0);
        pick(EXIT);
        GameHost.waitForState(10, 1000);
        GameHost.press(GameHost.LSK);
        GameHost.waitFor("the MIDlet closed", GameHost::destroyed, 5000);
    }
}
