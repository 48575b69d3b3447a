import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** From the main menu into a level: new game, continue; then exit from the pause menu. One boot, tests in name order. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NewGameTest {

    @BeforeClass
    public static void boot() throws Exception {
        GameHost.bootToMenu();
    }

    private static int getInt(String field) throws Exception {
        return GameHost.getInt("GameCanvas", field);
    }

    /** Waits for the level to load, skips its intro text and pauses: the pause menu over the level. */
    private static void loadAndPause(int level) throws Exception {
        GameHost.waitForState(6, 5000);
        assertEquals(level, getInt("levelIndex"));
        GameHost.waitForState(7, 30000);
        GameHost.waitFor("the level intro", () -> getInt("subState") == 9, 5000);
        GameHost.tap(GameHost.LSK);
        GameHost.waitFor("play", () -> getInt("subState") == 1, 5000);
        GameHost.tap(GameHost.LSK);
        assertEquals(8, GameHost.state());
    }

    /** Job 4: New game goes straight to the difficulty menu without progress, through the overwrite question with it. */
    @Test
    public void t1_newGame() throws Exception {
        GameHost.tap(GameHost.FIRE);
        assertEquals(22, GameHost.state());
        assertEquals("Easy, Normal, Hard (Hero is secret)", 3, GameHost.textLines(90, 250));
        GameHost.tap(GameHost.RSK);
        assertEquals(3, GameHost.state());

        GameHost.tap('#', '*', '0', '#');                         // cheat C0: progress
        GameHost.tap(GameHost.FIRE);
        assertEquals(10, GameHost.state());
        assertEquals(5, getInt("menuTarget"));
        GameHost.tap(GameHost.RSK);
        assertEquals(3, GameHost.state());
        assertEquals(2, getInt("unlockedLevels"));
        GameHost.tap(GameHost.FIRE, GameHost.LSK);
        assertEquals(22, GameHost.state());
        GameHost.tap(GameHost.DOWN, GameHost.FIRE);
        assertEquals(1, getInt("unlockedLevels"));
        assertEquals(1, getInt("difficulty"));
        byte[] saved = GameHost.record("bw_save");
        assertEquals(1, saved[0]);
        assertEquals(1, saved[57]);
        loadAndPause(0);
        assertEquals("Normal: 10 lives", 10, getInt("lives"));

        GameHost.tap(GameHost.UP, GameHost.UP, GameHost.FIRE);    // Main menu
        assertEquals(40, getInt("menuTarget"));
        GameHost.tap(GameHost.LSK);
        GameHost.waitForState(3, 10000);
    }

    /** Job 5: Continue opens the level select at the last unlocked level; up/down wrap among the unlocked levels. */
    @Test
    public void t2_continue() throws Exception {
        GameHost.tap('#', '*', '0', '#');
        GameHost.tap(GameHost.UP);
        while (getInt("selection") != 1) {
            GameHost.tap(GameHost.DOWN);
        }
        GameHost.tap(GameHost.FIRE);
        assertEquals(5, GameHost.state());
        assertEquals(1, getInt("levelIndex"));
        GameHost.tap(GameHost.DOWN);
        assertEquals(0, getInt("levelIndex"));
        GameHost.tap(GameHost.UP);
        assertEquals(1, getInt("levelIndex"));
        GameHost.tap(GameHost.UP);
        assertEquals(0, getInt("levelIndex"));
        GameHost.tap(GameHost.RSK);
        assertEquals(3, GameHost.state());
        GameHost.tap(GameHost.FIRE);
        assertEquals(1, getInt("levelIndex"));
        GameHost.tap(GameHost.FIRE);
        loadAndPause(1);
    }

    /** Job 8: exit from the pause menu, after its confirmation drawn over the level. */
    @Test
    public void t3_exitFromPause() throws Exception {
        GameHost.tap(GameHost.UP, GameHost.FIRE);                 // Exit, the last item
        assertEquals(10, GameHost.state());
        assertEquals(39, getInt("menuTarget"));
        assertEquals(8, getInt("previousState"));
        GameHost.tap(GameHost.RSK);
        assertEquals(8, GameHost.state());
        GameHost.tap(GameHost.UP, GameHost.FIRE);
        assertFalse(GameHost.destroyed());
        GameHost.press(GameHost.LSK);
        GameHost.waitFor("the game to end", GameHost::destroyed, 5000);
    }
}
