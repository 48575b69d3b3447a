import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The intro as a player meets it, with sound on, then the music the menus ask for. One boot, tests in name order. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class IntroSoundTest {

    private static int getInt(String field) throws Exception {
        return GameHost.getInt("GameCanvas", field);
    }

    private static Object[] players() throws Exception {
        return (Object[]) GameHost.get("GameCanvas", "players");
    }

    /** Job 2: the two logos, the loading percentage, the sound prompt (answered yes) and the blinking press-key prompt. */
    @Test
    public void t1_intro() throws Exception {
        GameHost.billing().setPaid(true);
        GameHost.start();
        GameHost.waitFor("the activation page or the intro", () -> GameHost.state() == 100 || GameHost.state() == 1, 20000);
        if (GameHost.state() == 100) {
            GameHost.press(GameHost.FIRE);
            GameHost.waitForState(110, 10000);
            GameHost.keyDown(GameHost.FIRE);                    // the intro starts at once: watch it from here
        }
        List<Integer> seen = new ArrayList<>();                 // the screen's centre: /mobile.png, then /kong.png
        List<Integer> percents = new ArrayList<>();
        boolean loadingText = false;
        for (long end = System.currentTimeMillis() + 20000; GameHost.state() != 12; Thread.sleep(10)) {
            assertTrue("the sound prompt", System.currentTimeMillis() < end);
            int state = GameHost.state();
            if (state != 110) {
                GameHost.keyUp(GameHost.FIRE);
            }
            BufferedImage img = GameHost.screen();
            int centre = img.getRGB(120, 160) & 0xffffff;
            if (state == 1 && !seen.contains(centre)) {
                seen.add(centre);
            }
            int p = getInt("loadProgress");
            if (state == 4 && p > 0 && p < 100) {
                percents.add(p);
                loadingText |= GameHost.ink(img, 0, 140, 240, 30) > 0;
            }
        }
        int mobile = seen.indexOf(0xe6e6f0);
        int kong = seen.indexOf(0xfadca0);
        assertTrue("logos " + seen, mobile >= 0 && kong > mobile && seen.size() > kong + 1);   // then the animated logo
        assertFalse(percents.isEmpty());
        assertTrue("Loading and the percentage", loadingText);

        GameHost.frames(2);
        assertEquals("Enable sound?, No, Yes", 3, GameHost.textLines(90, 250));
        assertEquals(0, getInt("selection"));
        GameHost.tap(GameHost.DOWN);
        assertEquals(1, getInt("selection"));
        GameHost.tap(GameHost.DOWN);
        assertEquals(0, getInt("selection"));
        GameHost.tap(GameHost.UP);
        assertEquals(1, getInt("selection"));
        GameHost.tap(GameHost.FIRE);
        assertEquals(2, GameHost.state());
        assertEquals(Boolean.TRUE, GameHost.get("GameCanvas", "soundOn"));

        boolean on = false, off = false;
        for (int i = 0; i < 12; i++) {
            boolean text = GameHost.ink(GameHost.screen(), 0, 140, 240, 12) > 0;   // texts[41], blinking
            on |= text;
            off |= !text;
            GameHost.frames(1);
        }
        assertTrue(on && off);
        GameHost.tap('7');
        assertEquals(3, GameHost.state());
    }

    /** Job 10: the menu music (MIDI 6) starts at the press-key prompt, follows the options' sound switch, stops for a level, comes back after it. */
    @Test
    public void t2_menuMusic() throws Exception {
        assertEquals(6, getInt("requestedSound"));
        assertEquals(6, getInt("currentSound"));
        assertNotNull("a MIDI player on slot 6", players()[6]);
        for (int i = 0; i < 6; i++) {
            assertNull("effect slot " + i + " (AMR) is empty in this bank", players()[i]);
        }

        GameHost.tap(GameHost.DOWN, GameHost.DOWN, GameHost.FIRE);     // Options
        assertEquals(16, GameHost.state());
        GameHost.tap(GameHost.FIRE);
        assertEquals(Boolean.FALSE, GameHost.get("GameCanvas", "soundOn"));
        assertNull(players()[6]);
        GameHost.tap(GameHost.FIRE);
        assertNotNull(players()[6]);
        assertEquals(6, getInt("currentSound"));
        GameHost.tap(GameHost.RSK);

        GameHost.tap(GameHost.UP, GameHost.UP, GameHost.FIRE, GameHost.FIRE);  // New game, Easy
        GameHost.waitForState(6, 5000);
        assertNull("the menu music stops for the level", players()[6]);
        GameHost.waitFor("the level intro", () -> GameHost.state() == 7 && getInt("subState") == 9, 30000);
        GameHost.tap(GameHost.LSK);
        assertEquals("the level's music", 8, getInt("requestedSound"));
        GameHost.tap(GameHost.LSK);                                    // pause
        assertEquals(8, GameHost.state());
        GameHost.tap(GameHost.UP, GameHost.UP, GameHost.FIRE, GameHost.LSK);   // Main menu, yes
        GameHost.waitForState(3, 10000);
        assertEquals(6, getInt("requestedSound"));
        assertNotNull(players()[6]);

        // The menu music ends by itself (the host's end-of-media event), then plays again: the ended player is closed.
        Player ended = (Player) players()[6];
        ((PlayerListener) GameHost.get("GloftBEOW", "screen")).playerUpdate(ended, PlayerListener.END_OF_MEDIA, null);
        assertEquals(-1, getInt("currentSound"));
        GameHost.tap(GameHost.DOWN, GameHost.DOWN, GameHost.DOWN, GameHost.FIRE);     // Options (after Continue)
        assertEquals(16, GameHost.state());
        GameHost.tap(GameHost.FIRE, GameHost.FIRE);                                  // sound off, on
        assertNotSame(ended, players()[6]);
        assertEquals(Player.CLOSED, ended.getState());
    }
}
