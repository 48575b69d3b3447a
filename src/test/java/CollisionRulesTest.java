import static org.junit.Assert.*;

import org.junit.Test;

/**
 * Rules of collision with floor and walls: the body (x - 12 to x + 12) stops flush against a wall's tile, running
 * or jumping, and lands with its feet just above the floor's tile, from a jump
 * or a fall.
 */
public class CollisionRulesTest {

    static int x() throws Exception {
        return GameHost.p("updatePitProbe");
    }

    static int y() throws Exception {
        return GameHost.p("computeFlags");
    }

    @Test
    public void floorAndWalls() throws Exception {
        GameHost.bootToMenu();
        GameHost.newGame(0);

        // Run left into the level's left wall (tiles 0..23): the body's left edge stops at 24.
        GameHost.keyDown(GameHost.LEFT);
        GameHost.waitFor("at the wall", () -> x() == 36, 2000);
        Thread.sleep(200);
        GameHost.keyUp(GameHost.LEFT);
        assertEquals(36, x());

        // Jump at the wall (UP, then 1): the body rises and falls beside it, never into it, and lands on the floor
        // (feet at 311: the floor's tiles start at 312).
        int[] jumps = {GameHost.UP, '1'};
        for (int key : jumps) {
            GameHost.waitPlayer(0, 1000);
            GameHost.keyDown(key);
            int lowestX = 36, highest = 311;
            long end = System.currentTimeMillis() + 1500;
            while (System.currentTimeMillis() < end) {
                lowestX = Math.min(lowestX, x());
                highest = Math.min(highest, y());
                Thread.sleep(5);
            }
            GameHost.keyUp(key);
            assertTrue("rose", highest < 311 - 48);
            assertEquals("beside the wall", 36, lowestX);
            assertEquals(311, y());
            assertEquals(0, GameHost.p("subType"));
        }

        // The raised block (x 984 on): run into its side, the body's right edge stops at 983.
        GameHost.teleport(930, 311);
        GameHost.keyDown(GameHost.RIGHT);
        GameHost.waitFor("at the block", () -> x() == 971, 2000);
        Thread.sleep(200);
        GameHost.keyUp(GameHost.RIGHT);
        assertEquals(971, x());

        // On its top (feet at 215, the block's top row at 216; MovesTest climbs up there): run off its right edge
        // and fall, to land with the feet at 311 again.
        GameHost.teleport(1100, 215);
        GameHost.waitPlayer(0, 1000);
        assertEquals(215, y());
        GameHost.keyDown(GameHost.RIGHT);
        GameHost.waitFor("falling", () -> y() > 215, 2000);
        GameHost.keyUp(GameHost.RIGHT);
        GameHost.waitFor("landed", () -> GameHost.p("subType") == 0, 2000);
        assertEquals(311, y());
        assertTrue(x() > 1128 && x() < 1200);
    }
}
