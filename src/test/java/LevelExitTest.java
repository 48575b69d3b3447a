import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import javax.microedition.rms.RecordStore;
import org.junit.Test;

/** Job 7: the level exit; the results with their counted rows and the rank; level 2 unlocked, the best score saved; level 2 loads. */
public class LevelExitTest {

    static boolean lit(BufferedImage screen, int x0, int y0, int x1, int y1) {
        for (int y = y0; y < y1; y++) {
            for (int x = x0; x < x1; x++) {
                if ((screen.getRGB(x, y) & 0xffffff) != 0) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void exitResultsAndNextLevel() throws Exception {
        GameHost.bootToMenu();
        GameHost.newGame(0);

        // Up the ladder at the level's end (MovesTest climbs it too) and left to the white door on the platform.
        GameHost.teleport(1212, 311);
        GameHost.keyDown(GameHost.UP);
        GameHost.waitFor("the platform", () -> GameHost.p("subType") == 0 && GameHost.p("computeFlags") == 119, 5000);
        GameHost.keyUp(GameHost.UP);
        GameHost.keyDown(GameHost.LEFT);
        GameHost.waitFor("the exit", () -> GameHost.sub() == 7, 3000);
        GameHost.keyUp(GameHost.LEFT);

        // After the fade, the results: the rows come one by one, counted up.
        GameHost.waitFor("the results", () -> GameHost.sub() == 8, 3000);
        Object player = GameHost.player();
        int score = GameHost.intField(player, "score");
        assertEquals(500 + 10 * GameHost.p("coinCount"), score);
        GameHost.waitFor("the title", () -> lit(GameHost.screen(), 60, 27, 180, 40), 1000);
        assertFalse("no coins row yet", lit(GameHost.screen(), 17, 117, 100, 129));
        GameHost.waitFor("the coins row", () -> lit(GameHost.screen(), 17, 117, 100, 129), 3000);
        assertFalse("no score row yet", lit(GameHost.screen(), 17, 206, 100, 218));

        // FIRE ends the counting: the score row, then the rank below it.
        assertFalse("no rank yet", lit(GameHost.screen(), 20, 261, 220, 273));
        GameHost.press(GameHost.FIRE);
        GameHost.waitFor("the score row", () -> lit(GameHost.screen(), 17, 206, 100, 218), 1000);
        GameHost.waitFor("the rank", () -> lit(GameHost.screen(), 20, 261, 220, 273), 1000);

        // Level 2 unlocked and the best score kept, in memory and in the record store.
        assertEquals(2, GameHost.getInt("GameCanvas", "unlockedLevels"));
        assertEquals(score, ((short[]) GameHost.get("GameCanvas", "bestScores"))[0]);
        RecordStore store = RecordStore.openRecordStore("bw_save", false);
        byte[] record = store.getRecord(1);
        store.closeRecordStore();
        assertEquals(2, record[0]);
        assertEquals(score, (short) ((record[58] & 0xff) << 8 | record[59] & 0xff));

        // The left soft key: level 2 loads and opens with its intro.
        GameHost.press(GameHost.LSK);
        GameHost.waitForState(6, 3000);
        GameHost.waitFor("level 2", () -> GameHost.state() == 7 && GameHost.sub() == 9, 20000);
        assertEquals(1, GameHost.getInt("GameCanvas", "levelIndex"));
        assertEquals(431, GameHost.p("computeFlags"));
    }
}
