import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;
import org.junit.Test;

/** Job 8: the last level's exit, the ending (plain: no cheat, best scores under 30000), the secret difficulty for a win on hard. */
public class EndingTest {

    /** From the foot of the level's ladder (teleported there: LevelExitTest and MovesTest take the way), up and to the door. */
    static void climbToTheExit(int ladderX, int floorY, int platformY, int toDoor) throws Exception {
        GameHost.teleport(ladderX, floorY);
        GameHost.waitPlayer(0, 2000);
        GameHost.keyDown(GameHost.UP);
        GameHost.waitFor("the platform", () -> GameHost.p("subType") == 0 && GameHost.p("computeFlags") == platformY, 5000);
        GameHost.keyUp(GameHost.UP);
        GameHost.keyDown(toDoor);
        GameHost.waitFor("the results", () -> GameHost.sub() == 8, 5000);
        GameHost.keyUp(toDoor);
    }

    @Test
    public void endingOnHard() throws Exception {
        GameHost.bootToMenu();
        GameHost.newGame(2);
        climbToTheExit(1212, 311, 119, GameHost.LEFT);
        GameHost.press(GameHost.LSK);
        GameHost.waitFor("level 2", () -> GameHost.state() == 7 && GameHost.sub() == 9, 20000);
        GameHost.press(GameHost.LSK);
        GameHost.waitFor("play", () -> GameHost.sub() == 1, 2000);
        climbToTheExit(1044, 431, 215, GameHost.RIGHT);
        String[] texts = (String[]) GameHost.get("GameCanvas", "texts");
        assertEquals("no way back to the menu from the last results", 0, GameHost.pixel(236, 314) & 0xffffff);

        // The first win on hard: the secret screen; the Hero difficulty is unlocked and saved.
        GameHost.press(GameHost.LSK);
        GameHost.waitForState(24, 3000);
        assertEquals(true, GameHost.get("GameCanvas", "secretUnlocked"));
        RecordStore store = RecordStore.openRecordStore("bw_save", false);
        assertEquals(1, store.getRecord(1)[142]);
        store.closeRecordStore();
        assertTrue(texts[81].startsWith("Secret unlocked"));

        // The ending: the totals, then the plain text (76) scrolls and "THE END" (78) blinks; then the pose and Continue.
        GameHost.press(GameHost.LSK);
        GameHost.waitForState(23, 1000);
        assertEquals(78, GameHost.getInt("GameCanvas", "victoryTextIndex"));
        int coins = ((short[]) GameHost.get("GameCanvas", "itemCounts"))[0] + ((short[]) GameHost.get("GameCanvas", "itemCounts"))[1];
        assertEquals("Enemies defeated: 0|Coins found: " + coins, GameHost.get("GameCanvas", "statusText"));
        GameHost.keyDown(GameHost.DOWN);
        GameHost.waitFor("the blinking title", () -> GameHost.sub() == 2, 10000);
        GameHost.keyUp(GameHost.DOWN);
        GameHost.waitFor("the pose and Continue", () -> GameHost.sub() == 3, 6000);

        // Continue: the credits (About), then the main menu.
        GameHost.press(GameHost.LSK);
        GameHost.waitForState(18, 3000);
        GameHost.press(GameHost.LSK);
        GameHost.waitForState(3, 3000);

        // The difficulty menu now has a fourth item, the secret one.
        for (int i = 0; i < 7 && GameHost.getInt("GameCanvas", "selection") != 0; i++) {
            GameHost.press(GameHost.DOWN);
        }
        GameHost.press(GameHost.FIRE);
        GameHost.waitForState(10, 1000);
        GameHost.press(GameHost.LSK);
        GameHost.waitForState(22, 1000);
        for (int i = 0; i < 3; i++) {
            GameHost.press(GameHost.DOWN);
        }
        assertEquals(3, GameHost.getInt("GameCanvas", "selection"));
        GameHost.press(GameHost.DOWN);
        assertEquals(0, GameHost.getInt("GameCanvas", "selection"));
    }
}
