import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import org.junit.Test;

/** Job 3, the boss bar: level 2's boss (unit type 44, mode 3) fills the bar at the bottom; it shrinks with its hit points, and goes with it. */
public class BossBarTest {

    /** The bar's filled part on its middle row (y 305), from x 22: 196 px for a full bar. */
    static int fill(BufferedImage screen) {
        int rgb = screen.getRGB(23, 305);
        int n = 0;
        while (22 + n < 240 && screen.getRGB(22 + n, 305) == rgb) {
            n++;
        }
        return n - 1;
    }

    static Object boss() throws Exception {
        return GameHost.get("GameCanvas", "barUnit");
    }

    @Test
    public void bossBar() throws Exception {
        GameHost.bootToMenu();
        GameHost.newGame(0);
        // Level 2 by the level cheat (CheatsTest's), then past the spikes, right of the boss (the way there has
        // level 1's jobs: cutscene, enemies, ledge, jumps).
        GameHost.levelTwoByCheat();
        assertNull(boss());
        GameHost.teleport(940, 431);

        // In view, the boss takes the bar: 60 hit points, a full bar.
        GameHost.waitFor("the boss bar", () -> boss() != null, 2000);
        assertEquals(44, GameHost.intField(boss(), "type"));
        assertEquals(60, GameHost.getInt("GameCanvas", "barMax"));
        GameHost.waitFor("a full bar", () -> fill(GameHost.screen()) == 196, 2000);

        // Strike it, facing it (when its blows and dodges have carried the player near the spikes behind it, back
        // off first): each blow shortens the bar to its hit points; at 0 the bar goes.
        boolean shortened = false;
        for (int i = 0; i < 200 && boss() != null; i++) {
            Object unit = boss();
            int px = GameHost.p("updatePitProbe");
            boolean bossLeft = GameHost.intField(unit, "updatePitProbe") < px;
            if (bossLeft && px < 800) {
                GameHost.keyDown(GameHost.RIGHT);
                GameHost.waitFor("room", () -> GameHost.p("updatePitProbe") >= 900, 3000);
                GameHost.keyUp(GameHost.RIGHT);
            }
            if (bossLeft != ((GameHost.intField(GameHost.player(), "flags") & 1) != 0)) {
                GameHost.tap(bossLeft ? GameHost.LEFT : GameHost.RIGHT);
            }
            GameHost.tap(GameHost.FIRE);
            int hp = GameHost.intField(unit, "timer");
            for (int k = 0; k < 3 && !shortened; k++) {
                GameHost.frames(1); // a screen painted after the blow (under load the last one may be from before it)
                BufferedImage shown = GameHost.screen();
                if (hp > 0 && hp < 60 && hp == GameHost.intField(unit, "timer") && boss() == unit) {
                    shortened |= Math.abs(fill(shown) - 196 * hp / 60) <= 1;
                }
            }
        }
        assertNull("the bar gone with the boss", boss());
        assertTrue("the bar followed its hit points", shortened);
        GameHost.waitFor("the boss dead", () -> GameHost.p("enemyKillCount") == 1, 8000);
    }
}
