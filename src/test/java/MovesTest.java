import static org.junit.Assert.*;

import org.junit.Test;

/** Job 1: walk and run, jump (straight, and the diagonals on 1 and 3), crouch and crawl, ladder, ledge; the camera follows. */
public class MovesTest {

    static int x() throws Exception {
        return GameHost.p("updatePitProbe");
    }

    static int y() throws Exception {
        return GameHost.p("computeFlags");
    }

    static boolean facingLeft() throws Exception {
        return (GameHost.p("flags") & 1) != 0;
    }

    static int camera(String axis) throws Exception {
        return GameHost.getInt("GameCanvas", "camera" + axis);
    }

    @Test
    public void movesOnLevelOne() throws Exception {
        GameHost.bootToMenu();
        GameHost.newGame(0);
        assertEquals(60, x());
        assertEquals(311, y());

        // Jump up and forward (UP), then on 1 (to the left) and 3 (to the right): each rises, moves and lands on the floor.
        // (The cutscene's trigger stands at x 240, so the moves stay left of it.)
        int[] keys = {GameHost.UP, '1', '3'};
        int[] dir = {1, -1, 1};
        for (int i = 0; i < keys.length; i++) {
            int startX = x();
            GameHost.keyDown(keys[i]);
            GameHost.waitFor("the jump's top", () -> y() < 311 - 60, 1000);
            GameHost.keyUp(keys[i]);
            GameHost.waitFor("the landing", () -> GameHost.p("subType") == 0 && y() == 311, 2000);
            assertEquals("facing after jump " + i, dir[i] < 0, facingLeft());
            assertTrue("jump " + i + " moves forward", (x() - startX) * dir[i] >= 60);
        }
        assertTrue("the camera scrolled after the player", camera("X") > 0);

        // Crouch (a tap on DOWN; held, it rolls): the body is 32 px high; forward crawls (11); UP stands up.
        GameHost.keyDown(GameHost.DOWN);
        GameHost.waitPlayer(1, 1000);
        GameHost.keyUp(GameHost.DOWN);
        GameHost.waitPlayer(2, 1000);
        short[] box = (short[]) GameHost.field(GameHost.player(), "bounds");
        assertEquals(311 - 32, box[1]);
        int crouchX = x();
        GameHost.keyDown(GameHost.RIGHT);
        GameHost.waitPlayer(11, 1000);
        GameHost.waitFor("crawling forward", () -> x() > crouchX, 1000);
        GameHost.keyUp(GameHost.RIGHT);
        GameHost.waitPlayer(2, 2000);
        GameHost.press(GameHost.UP);
        GameHost.waitPlayer(0, 1000);

        // Walk back left: the first LEFT turns, then the run (4) at 12 px a tick; the camera follows back.
        int runFrom = x();
        int cameraFrom = camera("X");
        GameHost.keyDown(GameHost.LEFT);
        GameHost.waitPlayer(4, 1000);
        GameHost.waitFor("running left", () -> x() <= runFrom - 48, 1000);
        GameHost.keyUp(GameHost.LEFT);
        GameHost.waitPlayer(0, 1000);
        assertTrue(facingLeft());
        GameHost.waitFor("the camera back", () -> camera("X") <= cameraFrom - 48, 2000);

        // The ladder at the end of the level (teleported to its foot, left of its middle: LevelExitTest walks the way there).
        GameHost.teleport(1200, 311);
        GameHost.waitFor("the camera at the ladder", () -> camera("X") > 1000, 3000);
        GameHost.keyDown(GameHost.UP);
        GameHost.waitPlayer(17, 1000);
        GameHost.waitFor("climbing", () -> GameHost.p("subType") == 18 && y() < 300, 1000);
        GameHost.waitFor("the top of the ladder", () -> GameHost.p("subType") == 0 && y() == 119, 5000);
        GameHost.keyUp(GameHost.UP);
        assertEquals(1200, x());
        GameHost.waitFor("the camera up", () -> camera("Y") < 10, 2000);

        // The ledge of the raised block: run at it and press UP, hang (13), UP climbs onto the block's top.
        GameHost.teleport(930, 311);
        GameHost.waitFor("the camera down", () -> camera("Y") > 30, 3000);
        GameHost.keyDown(GameHost.RIGHT);
        GameHost.waitFor("near the block", () -> x() >= 955, 2000);
        GameHost.press(GameHost.UP);
        GameHost.keyUp(GameHost.RIGHT);
        GameHost.waitPlayer(13, 1000);
        assertEquals("hanging from the ledge's top corner", 278, y());
        assertTrue("at the block's side", x() >= 955 && x() < 984);
        GameHost.press(GameHost.UP);
        GameHost.waitFor("on the block", () -> GameHost.p("subType") == 0 && y() == 215, 2000);
        assertTrue(x() > 984);
    }
}
