import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import org.junit.Test;

/** Job 3: coins counted, health and energy restored by the refill; the HUD's bars and coin counter follow. */
public class PickupsTest {

    /** Length of the run of pixels of the given colour on row y, from x on. */
    static int run(BufferedImage screen, int x, int y, int rgb) {
        int n = 0;
        while (x + n < 240 && (screen.getRGB(x + n, y) & 0xffffff) == rgb) {
            n++;
        }
        return n;
    }

    /** The health bar's bright row: one pixel per hit point, and one more. */
    static int healthBar() throws Exception {
        return run(GameHost.screen(), 52, 8, 0xFFFF11) - 1;
    }

    static int energyBar() throws Exception {
        return run(GameHost.screen(), 43, 24, 0x4AE5FF) - 1;
    }

    /** The HUD's coin count, as pixels of its digits. */
    static int[] coinDigits() throws Exception {
        return GameHost.screen().getRGB(200, 8, 24, 14, null, 0, 24);
    }

    @Test
    public void pickupsAndHud() throws Exception {
        GameHost.bootToMenu();
        GameHost.newGame(0);
        Thread.sleep(200);
        assertEquals(30, healthBar());
        assertEquals(20, energyBar());
        int[] noCoins = coinDigits();

        // Two coins stand ahead: they fly to the player and count one each; the HUD's counter changes.
        GameHost.keyDown(GameHost.RIGHT);
        GameHost.waitFor("x >= 100", () -> GameHost.p("updatePitProbe") >= 100, 2000);
        GameHost.keyUp(GameHost.RIGHT);
        GameHost.waitFor("two coins", () -> GameHost.p("coinCount") == 2, 2000);
        Thread.sleep(100);
        assertFalse(java.util.Arrays.equals(noCoins, coinDigits()));

        // Spend the energy on the special; then, further on (past the enemy's notice), on the fire floor:
        // 20 damage. Both bars shrink.
        GameHost.keyDown('0');
        Thread.sleep(60);
        GameHost.keyUp('0');
        GameHost.waitFor("the energy spent", () -> GameHost.p("energy") == 0, 1000);
        GameHost.waitPlayer(0, 2000);
        GameHost.teleport(640, 311);
        GameHost.keyDown(GameHost.RIGHT);
        GameHost.waitFor("burnt", () -> GameHost.p("timer") == 10, 2000);
        GameHost.waitFor("off the fire floor", () -> GameHost.p("updatePitProbe") >= 660, 2000);
        GameHost.keyUp(GameHost.RIGHT);
        GameHost.waitPlayer(0, 2000);
        GameHost.waitFor("the camera", () -> GameHost.getInt("GameCanvas", "cameraX") > 500, 3000);
        assertEquals(10, healthBar());
        assertEquals(-1, energyBar());

        // The refill (green) ahead: the player takes it (pose 46), it adds 10 to both maxima and refills both,
        // with "Health and energy up!" over the floor.
        GameHost.keyDown(GameHost.RIGHT);
        GameHost.waitPlayer(46, 2000);
        GameHost.keyUp(GameHost.RIGHT);
        assertEquals(40, GameHost.p("maxHealth"));
        assertEquals(30, GameHost.p("maxEnergy"));
        GameHost.waitFor("the message's box", () -> GameHost.pixel(60, 290) == 0, 1000);
        GameHost.waitPlayer(0, 5000);
        assertEquals(40, GameHost.p("timer"));
        assertEquals(30, GameHost.p("energy"));
        Thread.sleep(100);
        assertEquals(40, healthBar());
        assertEquals(30, energyBar());
    }
}
