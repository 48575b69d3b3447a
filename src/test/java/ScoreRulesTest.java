import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import org.junit.Test;

/**
 * Rules of scoring and rank: score = base (500 times 1 + difficulty) + 10 a coin + 50 an object - 500 a death,
 * never below 0; rank by score * 100 / (base + 2000 on level 1): under 30 Thrall, under 50 Warrior ...
 */
public class ScoreRulesTest {

    /** Which rank text the results show: the one whose width (6 px a letter) is nearest the lit span of its row. */
    static String shownRank() throws Exception {
        String[] texts = (String[]) GameHost.get("GameCanvas", "texts");
        int left = 240, right = -1;
        for (int tries = 0; tries < 20 && right < 0; tries++) {      // the rank blinks
            BufferedImage screen = GameHost.screen();
            for (int y = 261; y < 274; y++) {
                for (int x = 0; x < 240; x++) {
                    if ((screen.getRGB(x, y) & 0xffffff) != 0) {
                        left = Math.min(left, x);
                        right = Math.max(right, x);
                    }
                }
            }
            Thread.sleep(50);
        }
        int span = right - left + 1;
        String best = null;
        for (int i = 68; i <= 72; i++) {
            if (best == null || Math.abs(texts[i].length() * 6 - span) < Math.abs(best.length() * 6 - span)) {
                best = texts[i];
            }
        }
        return best;
    }

    /** Up the ladder at the level's end (LevelExitTest's way) to the exit, and the results counted out. */
    static int finishLevelOne() throws Exception {
        EndingTest.climbToTheExit(1212, 311, 119, GameHost.LEFT);
        GameHost.press(GameHost.FIRE);
        return GameHost.p("score");
    }

    @Test
    public void scoreAndRank() throws Exception {
        GameHost.bootToMenu();

        // Hard: base 1500; two coins: 1520, 43 % of 3500: Warrior.
        GameHost.newGame(2);
        GameHost.keyDown(GameHost.RIGHT);
        GameHost.waitFor("two coins", () -> GameHost.p("coinCount") == 2, 3000);
        GameHost.keyUp(GameHost.RIGHT);
        GameHost.waitPlayer(0, 2000);
        assertEquals(1520, finishLevelOne());
        assertEquals("Rank: Warrior", shownRank());
        assertEquals(1520, ((short[]) GameHost.get("GameCanvas", "bestScores"))[0]);

        // Easy, two deaths in the pit: 500 - 1000 is below 0: 0, and Thrall. The best score stays.
        GameHost.press(GameHost.RSK);                  // the results' Back: quit to the menu, confirmed
        GameHost.waitForState(10, 1000);
        GameHost.press(GameHost.LSK);
        GameHost.waitForState(3, 5000);
        GameHost.newGame(0);
        for (int death = 1; death <= 2; death++) {
            GameHost.teleport(780, 311);
            GameHost.keyDown(GameHost.RIGHT);
            GameHost.waitForState(9, 5000);
            GameHost.keyUp(GameHost.RIGHT);
            assertEquals(death, GameHost.p("deaths"));
            GameHost.press(GameHost.LSK);
            GameHost.waitFor("respawn", () -> GameHost.state() == 7 && GameHost.sub() == 1, 3000);
        }
        assertEquals(0, GameHost.p("coinCount"));
        assertEquals(0, finishLevelOne());
        assertEquals("Rank: Thrall", shownRank());
        assertEquals(1520, ((short[]) GameHost.get("GameCanvas", "bestScores"))[0]);
    }
}
