import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import org.junit.Test;

/** Job 6: the level's intro text, scrolling up, skipped with the left soft key; a cutscene with its caption, skipped too. */
public class IntroCutsceneTest {

    /** The first row from the top, between y0 and y1, with a lit pixel (text on black). */
    static int firstTextRow(BufferedImage screen, int y0, int y1, int x0, int x1) {
        for (int y = y0; y < y1; y++) {
            for (int x = x0; x < x1; x++) {
                if ((screen.getRGB(x, y) & 0xffffff) != 0) {
                    return y;
                }
            }
        }
        return -1;
    }

    @Test
    public void introTextAndCutscene() throws Exception {
        GameHost.bootToMenu();
        GameHost.press(GameHost.FIRE);
        GameHost.waitForState(22, 5000);
        GameHost.press(GameHost.FIRE);
        GameHost.waitForState(7, 20000);

        // The intro (substate 9): the level's first text scrolls up from the bottom, "Skip" on the left soft key.
        assertEquals(9, GameHost.sub());
        String intro = ((String[]) GameHost.get("GameCanvas", "dialogLines"))[0];
        assertTrue(intro.startsWith("Hrothgar's mead hall"));
        GameHost.waitFor("the text coming in at the bottom", () -> firstTextRow(GameHost.screen(), 30, 290, 0, 240) > 240, 3000);
        int top = firstTextRow(GameHost.screen(), 30, 290, 0, 240);
        Thread.sleep(500);
        assertTrue("scrolled up", firstTextRow(GameHost.screen(), 30, 290, 0, 240) < top);
        assertTrue("the Skip label", firstTextRow(GameHost.screen(), 296, 320, 0, 40) > 0);
        GameHost.press(GameHost.LSK);
        GameHost.waitFor("play", () -> GameHost.sub() == 1, 2000);

        // Walking into the trigger starts the cutscene (a script of two captions): black bands, the speaker's
        // caption in the top one, "Skip" below; the player is held.
        GameHost.keyDown(GameHost.RIGHT);
        GameHost.waitFor("the cutscene", () -> GameHost.get("GameCanvas", "activeUnit") != null, 3000);
        GameHost.keyUp(GameHost.RIGHT);
        GameHost.waitFor("a caption", () -> GameHost.getInt("Unit", "lastIndex") == 1, 2000);
        String[] lines = (String[]) GameHost.get("GameCanvas", "dialogLines");
        assertTrue(lines[1].startsWith("Hrothgar: Welcome"));
        GameHost.waitFor("the caption in the top band", () -> firstTextRow(GameHost.screen(), 2, 60, 50, 236) > 0, 2000);
        assertEquals(0, GameHost.pixel(120, 315) & 0xffffff);
        assertTrue("the Skip label", firstTextRow(GameHost.screen(), 296, 320, 0, 40) > 0);
        int heldX = GameHost.p("updatePitProbe");
        Thread.sleep(300);
        assertEquals(heldX, GameHost.p("updatePitProbe"));

        // Skip: the script runs to its end at once and play goes on.
        GameHost.press(GameHost.LSK);
        GameHost.waitFor("the cutscene's end", () -> GameHost.get("GameCanvas", "activeUnit") == null, 1000);
        assertEquals(7, GameHost.state());
        GameHost.keyDown(GameHost.RIGHT);
        GameHost.waitFor("moving on", () -> GameHost.p("updatePitProbe") > heldX + 24, 2000);
        GameHost.keyUp(GameHost.RIGHT);
    }
}
