import static org.junit.Assert.*;

import org.junit.Test;

/**
 * Job 9: the in-play cheat sequences (jobs.md §E): #379 full health and energy, #0#0 invincible, 1*3*# in help
 * unlocks # (free flight) and the good ending, #079 completes the level.
 */
public class CheatsTest {

    static void type(String keys) throws Exception {
        for (char c : keys.toCharArray()) {
            GameHost.tap(c);
        }
        Thread.sleep(100);
    }

    static int x() throws Exception {
        return GameHost.p("updatePitProbe");
    }

    static int y() throws Exception {
        return GameHost.p("computeFlags");
    }

    @Test
    public void cheatSequences() throws Exception {
        GameHost.bootToMenu();
        GameHost.newGame(0);

        // Hurt on the fire floor (teleported there past the enemy; PickupsTest walks off it the same way).
        GameHost.teleport(640, 311);
        GameHost.keyDown(GameHost.RIGHT);
        GameHost.waitFor("burnt", () -> GameHost.p("timer") == 10, 2000);
        GameHost.waitFor("off the fire floor", () -> x() >= 650, 2000);
        GameHost.keyUp(GameHost.RIGHT);
        GameHost.waitPlayer(0, 2000);

        // # 0 # 0: invincible for 500 frames (each 0 also lets go a special: the energy goes); the fire does nothing.
        type("#0#0");
        assertTrue(GameHost.p("invulnTimer") > 400);
        assertEquals(0, GameHost.p("energy"));
        GameHost.waitPlayer(0, 2000);
        GameHost.keyDown(GameHost.LEFT);
        GameHost.waitFor("over the fire floor", () -> x() < 596, 2000);
        GameHost.keyUp(GameHost.LEFT);
        GameHost.waitPlayer(0, 2000);
        assertEquals(10, GameHost.p("timer"));

        // # 3 7 9: full health and energy (the 3 jumps right, over the fire floor, short of the refill).
        type("#379");
        assertEquals(30, GameHost.p("timer"));
        assertEquals(20, GameHost.p("energy"));
        GameHost.waitPlayer(0, 3000);

        // 1 * 3 * # in the help (from the pause menu) unlocks the # toggle: free flight, arrows move in any direction.
        GameHost.press(GameHost.LSK);
        GameHost.waitForState(8, 1000);
        GameHost.press(GameHost.DOWN);
        GameHost.press(GameHost.DOWN);
        GameHost.press(GameHost.FIRE);
        GameHost.waitForState(17, 1000);
        type("1*3*#");
        assertEquals(true, GameHost.get("GameCanvas", "cheatUnlocked"));
        GameHost.press(GameHost.RSK);
        GameHost.waitForState(8, 1000);
        GameHost.press(GameHost.FIRE);                 // Resume
        GameHost.waitForState(7, 1000);
        type("#");
        assertEquals(true, GameHost.get("GameCanvas", "cheatEnabled"));
        GameHost.keyDown(GameHost.UP);
        GameHost.waitFor("flying up", () -> y() < 311 - 100, 2000);
        GameHost.keyUp(GameHost.UP);
        Thread.sleep(150);
        int hoverY = y();
        Thread.sleep(300);
        assertEquals("no gravity", hoverY, y());
        type("#");
        assertEquals(false, GameHost.get("GameCanvas", "cheatEnabled"));
        GameHost.waitFor("back on the floor", () -> y() == 311 && GameHost.p("subType") == 0, 3000);

        // # 0 7 9 completes the level: results, then level 2; there again, then the good ending (the help cheat).
        for (int level = 0; level < 2; level++) {
            GameHost.press(GameHost.RSK);              // a key of no sequence, which restarts them all
            type("#079");
            GameHost.waitFor("the results", () -> GameHost.sub() == 8, 3000);
            assertEquals(2, GameHost.getInt("GameCanvas", "unlockedLevels"));
            assertEquals(level, GameHost.getInt("GameCanvas", "levelIndex"));
            GameHost.press(GameHost.LSK);
            if (level == 0) {
                GameHost.waitFor("level 2", () -> GameHost.state() == 7 && GameHost.sub() == 9, 20000);
                GameHost.press(GameHost.LSK);
                GameHost.waitFor("play", () -> GameHost.sub() == 1, 2000);
            }
        }
        GameHost.waitForState(23, 3000);
        assertEquals(77, GameHost.getInt("GameCanvas", "victoryTextIndex"));
    }
}
