import static org.junit.Assert.*;

import org.junit.Test;

/**
 * Job 4: the pit's kill zone, death, the retry prompt with the lives of the difficulty (hard: 3), respawn at the
 * checkpoint; game over after the last life, back to the main menu.
 */
public class DeathTest {

    static int x() throws Exception {
        return GameHost.p("updatePitProbe");
    }

    /** From the checkpoint, run right, jump the fire floor and run on into the pit. */
    static void runIntoThePit() throws Exception {
        GameHost.keyDown(GameHost.RIGHT);
        GameHost.waitFor("the fire floor ahead", () -> x() >= 564, 2000);
        GameHost.keyDown(GameHost.UP);
        GameHost.waitPlayer(6, 500);
        GameHost.keyUp(GameHost.UP);
        GameHost.waitFor("over the fire floor", () -> x() >= 660 && GameHost.p("computeFlags") == 311, 2000);
        GameHost.waitFor("death", () -> GameHost.sub() == 5, 5000);
        GameHost.keyUp(GameHost.RIGHT);
        assertTrue("fell in the pit", GameHost.p("computeFlags") > 320);
    }

    /** Whether the retry prompt shows a second line (the lives) under "Continue?". */
    static boolean livesLine() throws Exception {
        java.awt.image.BufferedImage screen = GameHost.screen();
        for (int y = 238; y < 256; y++) {
            for (int x = 60; x < 180; x++) {
                if ((screen.getRGB(x, y) & 0xffffff) != 0) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void threeLivesOnHard() throws Exception {
        GameHost.bootToMenu();
        GameHost.newGame(2);
        assertEquals(3, GameHost.getInt("GameCanvas", "lives"));

        // The checkpoint (the blue post at x 540), reached past the enemy (FightTest fights it): it becomes the
        // respawn point (unit 8).
        assertEquals(-1, ((short[]) GameHost.get("GameCanvas", "checkpointUnit"))[0]);
        GameHost.teleport(552, 311);
        GameHost.waitFor("the checkpoint", () -> ((short[]) GameHost.get("GameCanvas", "checkpointUnit"))[0] == 8, 2000);

        for (int lives = 2; lives >= 1; lives--) {
            runIntoThePit();
            GameHost.waitForState(9, 3000);
            assertEquals(lives, GameHost.getInt("GameCanvas", "lives"));
            GameHost.waitFor("the lives under the prompt", DeathTest::livesLine, 1000);
            GameHost.press(GameHost.LSK);
            GameHost.waitFor("respawn", () -> GameHost.state() == 7 && GameHost.sub() == 1, 3000);
            // at the post (the enemy, back where it stood then, may shove the player aside by its width)
            assertTrue("at the checkpoint: " + x(), Math.abs(x() - 540) <= 24);
            assertEquals(311, GameHost.p("computeFlags"));
        }

        // The last life: no prompt, "GAME OVER" crosses the screen, then the level unloads to the main menu.
        runIntoThePit();
        GameHost.waitForState(20, 3000);
        assertEquals(0, GameHost.getInt("GameCanvas", "lives"));
        GameHost.waitForState(3, 8000);
    }
}
