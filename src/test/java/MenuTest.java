import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The main menu and the screens it opens, in one boot (sound off, no progress); the tests run in name order. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {

    @BeforeClass
    public static void boot() throws Exception {
        GameHost.bootToMenu();
    }

    private static int selection() throws Exception {
        return GameHost.getInt("GameCanvas", "selection");
    }

    private static int timer() throws Exception {
        return GameHost.getInt("GameCanvas", "timer");
    }

    /** Moves down to a menu item and selects it. */
    private static void choose(int item) throws Exception {
        for (int i = 0; selection() != item; i++) {
            assertTrue("item " + item + " in state " + GameHost.state(), i < 8);
            GameHost.tap(GameHost.DOWN);
        }
        GameHost.tap(GameHost.FIRE);
    }

    /** Job 3: up/down wrap round the items, select opens one; Continue is there only while a level is unlocked. */
    @Test
    public void t1_mainMenu() throws Exception {
        assertEquals(0, GameHost.getInt("GameCanvas", "unlockedLevels"));
        assertEquals("New game, Help, Options, High scores, About, Exit", 6, GameHost.textLines(90, 250));
        GameHost.tap(GameHost.UP);
        assertEquals(5, selection());
        GameHost.tap(GameHost.DOWN);
        assertEquals(0, selection());
        GameHost.tap(GameHost.DOWN, GameHost.FIRE);
        assertEquals("Help", 17, GameHost.state());
        GameHost.tap(GameHost.RSK);
        assertEquals(3, GameHost.state());

        GameHost.set("GameCanvas", "unlockedLevels", 1);          // as a saved game leaves it
        GameHost.tap(GameHost.FIRE, GameHost.RSK);                // Help and back: the menu is built again
        assertEquals(7, GameHost.textLines(90, 250));
        GameHost.tap(GameHost.UP, GameHost.UP);
        assertEquals(6, selection());
        GameHost.tap(GameHost.DOWN);
        assertEquals(0, selection());
        GameHost.set("GameCanvas", "unlockedLevels", 0);        // as the erase leaves it
        GameHost.frames(2);
        assertEquals(6, GameHost.textLines(90, 250));
    }

    /** Job 7: help scrolls, faster while DOWN is held, back while UP is held, through all its text; about; high scores. */
    @Test
    public void t2_helpAboutHighScores() throws Exception {
        choose(1);
        assertEquals(17, GameHost.state());
        int t0 = timer();
        GameHost.frames(10);
        int slow = timer() - t0;
        assertTrue("scrolls by itself, a pixel a frame: " + slow, slow >= 5 && slow <= 15);
        GameHost.keyDown(GameHost.DOWN);
        GameHost.frames(10);
        t0 = timer();
        GameHost.frames(10);
        int fast = timer() - t0;
        GameHost.keyUp(GameHost.DOWN);
        assertTrue("DOWN speeds it up: " + fast, fast > 4 * slow);
        int t1 = timer();
        GameHost.hold(GameHost.UP, 400);
        assertTrue("UP scrolls back", timer() < t1);
        int[] top = {0};
        GameHost.keyDown(GameHost.DOWN);
        GameHost.waitFor("the help text to loop", () -> {
            int t = timer();
            top[0] = Math.max(top[0], t);
            return t < top[0] - 100;
        }, 20000);
        GameHost.keyUp(GameHost.DOWN);
        int height = GameHost.getInt("Sprite", "textBlockHeight");
        assertTrue("the help text: " + height, height > 300);
        assertTrue("all of the text went by: " + top[0], top[0] >= height + 200);
        GameHost.tap(GameHost.RSK);

        choose(4);
        assertEquals("About", 18, GameHost.state());
        String about = ((String[]) GameHost.get("GameCanvas", "texts"))[37];
        assertTrue(about, about.startsWith("BEOWULF|Version 1. 00|"));   // MIDlet-Version 1.00
        GameHost.frames(60);
        assertTrue(GameHost.textLines(30, 290) >= 3);
        GameHost.tap(GameHost.RSK);

        short[] best = (short[]) GameHost.get("GameCanvas", "bestScores");
        best[0] = 1234;
        GameHost.tap(GameHost.UP, GameHost.FIRE);
        assertEquals("High scores", 21, GameHost.state());
        BufferedImage img = GameHost.screen();
        int level1 = GameHost.ink(img, 120, 52, 101, 16);
        int level2 = GameHost.ink(img, 120, 82, 101, 16);
        assertTrue("1234 against 0: " + level1 + " " + level2, level1 > 2 * level2 && level2 > 0);
        best[0] = 0;
        GameHost.tap(GameHost.RSK);
        assertEquals(3, GameHost.state());
    }

    /** Job 11: # * 0 # in the main menu unlocks every level and saves; 1 * 3 * # in the help toggles the cheat flag. */
    @Test
    public void t3_cheats() throws Exception {
        GameHost.tap('#', '*', '1', '0');                         // a wrong key starts the sequence again
        assertEquals(0, GameHost.getInt("GameCanvas", "unlockedLevels"));
        GameHost.tap('#', '*', '0', '#');
        assertEquals(2, GameHost.getInt("GameCanvas", "levelCount"));
        assertEquals(2, GameHost.getInt("GameCanvas", "unlockedLevels"));
        assertEquals(2, GameHost.record("bw_save")[0]);
        assertEquals("Continue is back", 7, GameHost.textLines(90, 250));

        choose(2);                                                // Help
        assertEquals(17, GameHost.state());
        GameHost.tap('1', '*', '3', '*', '#');
        assertEquals(Boolean.TRUE, GameHost.get("GameCanvas", "cheatUnlocked"));
        GameHost.tap('1', '*', '3', '*', '#');
        assertEquals(Boolean.FALSE, GameHost.get("GameCanvas", "cheatUnlocked"));
        GameHost.tap(GameHost.RSK);
    }

    /** Job 6: sound toggle, difficulty cycle (saved), erase with its confirmation (saved) and its info screen. */
    @Test
    public void t4_options() throws Exception {
        choose(3);                                                // New game, Continue, Help, Options
        assertEquals(16, GameHost.state());
        GameHost.tap(GameHost.FIRE);
        assertEquals(Boolean.TRUE, GameHost.get("GameCanvas", "soundOn"));
        GameHost.tap(GameHost.FIRE);
        assertEquals(Boolean.FALSE, GameHost.get("GameCanvas", "soundOn"));

        GameHost.tap(GameHost.DOWN);
        for (int d : new int[] {1, 2, 0}) {
            GameHost.tap(GameHost.FIRE);
            assertEquals(d, GameHost.getInt("GameCanvas", "difficulty"));
            assertEquals(d, GameHost.record("bw_save")[57]);
        }

        GameHost.tap(GameHost.DOWN, GameHost.FIRE);
        assertEquals(10, GameHost.state());
        assertEquals(25, GameHost.getInt("GameCanvas", "menuTarget"));
        GameHost.tap(GameHost.FIRE);                              // only the left soft key says yes
        assertEquals(10, GameHost.state());
        GameHost.tap(GameHost.RSK);
        assertEquals(16, GameHost.state());
        assertEquals(2, GameHost.record("bw_save")[0]);
        GameHost.tap(GameHost.FIRE, GameHost.LSK);
        assertEquals(19, GameHost.state());
        assertEquals(0, GameHost.getInt("GameCanvas", "unlockedLevels"));
        byte[] saved = GameHost.record("bw_save");
        assertEquals(143, saved.length);
        assertEquals(0, saved[0]);
        assertEquals("texts[26]", 1, GameHost.textLines(100, 250));
        GameHost.tap(GameHost.RSK);
        assertEquals(16, GameHost.state());
        GameHost.tap(GameHost.RSK);
        assertEquals(3, GameHost.state());
        assertEquals("no Continue after the erase", 6, GameHost.textLines(90, 250));
    }

    /** Job 8: exit from the main menu, after its confirmation. */
    @Test
    public void t5_exit() throws Exception {
        GameHost.tap(GameHost.UP);
        for (int i = 0; selection() != 5; i++) {
            assertTrue(i < 8);
            GameHost.tap(GameHost.UP);
        }
        GameHost.tap(GameHost.FIRE);
        assertEquals(10, GameHost.state());
        assertEquals(39, GameHost.getInt("GameCanvas", "menuTarget"));
        GameHost.tap(GameHost.RSK);
        assertEquals(3, GameHost.state());
        GameHost.tap(GameHost.FIRE);
        assertFalse(GameHost.destroyed());
        GameHost.press(GameHost.LSK);
        GameHost.waitFor("the game to end", GameHost::destroyed, 5000);
    }
}
