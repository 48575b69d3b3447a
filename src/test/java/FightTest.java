import static org.junit.Assert.*;

import org.junit.Test;

/**
 * Job 2: the attack and its combo, the charged blow, the special (0) and the throw (*) with their energy cost,
 * the alert when energy is short; the enemy walks up, attacks, is hurt and dies; the combo counter.
 */
public class FightTest {

    static int sub() throws Exception {
        return GameHost.p("subType");
    }

    static Object enemy() throws Exception {
        return GameHost.unit(7);
    }

    @Test
    public void fightOnLevelOne() throws Exception {
        GameHost.bootToMenu();
        GameHost.newGame(0);
        assertEquals(2, GameHost.intField(enemy(), "type"));

        // Facing the wall at the level's start (the blows step forward; the cutscene's trigger is to the right).
        GameHost.tap(GameHost.LEFT);
        GameHost.waitFor("facing left", () -> (GameHost.p("flags") & 1) != 0, 1000);
        GameHost.waitPlayer(0, 1000);

        // Slash (23); FIRE again during it chains 24, then 25.
        GameHost.keyDown(GameHost.FIRE);
        GameHost.waitPlayer(23, 1000);
        GameHost.keyUp(GameHost.FIRE);
        GameHost.tap(GameHost.FIRE);
        GameHost.waitPlayer(24, 1000);
        GameHost.tap(GameHost.FIRE);
        GameHost.waitPlayer(25, 1000);
        GameHost.waitPlayer(0, 1000);

        // Held FIRE charges (26, 27, 28); letting go in 28 deals the heavy blow (29), which shakes the screen.
        GameHost.keyDown(GameHost.FIRE);
        GameHost.waitPlayer(28, 3000);
        GameHost.keyUp(GameHost.FIRE);
        GameHost.waitPlayer(29, 1000);
        GameHost.waitFor("the shake", () -> GameHost.getInt("Player2", "shakeX") != 0, 1000);
        GameHost.waitPlayer(0, 1000);

        // The special on 0 (released) costs 20 energy: all of it.
        assertEquals(20, GameHost.p("energy"));
        GameHost.keyDown('0');
        Thread.sleep(60);
        GameHost.keyUp('0');
        GameHost.waitPlayer(30, 1000);
        assertEquals(0, GameHost.p("energy"));
        GameHost.waitPlayer(0, 2000);

        // The throw on * costs 10: now refused, with the alert (energy bar flashing, "not enough energy").
        GameHost.tap('*');
        GameHost.waitFor("the alert", () -> GameHost.getInt("GameCanvas", "energyFlash") > 0, 1000);
        // its text on a black box over the floor at the bottom of the screen
        GameHost.waitFor("the alert's box", () -> GameHost.pixel(70, 290) == 0, 1000);
        assertEquals(0, sub());
        assertEquals(0, GameHost.p("energy"));

        // Past the cutscene's trigger (IntroCutsceneTest plays it), the enemy notices the player and walks up.
        int enemyX = GameHost.intField(enemy(), "updatePitProbe");
        GameHost.teleport(340, 311);
        GameHost.waitFor("the enemy walking up", () -> GameHost.intField(enemy(), "updatePitProbe") < enemyX - 24, 3000);
        // Its attacks (its state 3) hurt: 4 a hit on easy, and each hit gives the player 5 energy.
        GameHost.waitFor("two hits", () -> GameHost.p("timer") <= 30 - 8, 5000);
        GameHost.waitFor("energy for a throw", () -> GameHost.p("energy") >= 10, 1000);

        // Now the throw: 10 energy, an axe (unit type 18) flies at the enemy.
        GameHost.waitPlayer(0, 2000);
        int energy = GameHost.p("energy");
        GameHost.tap('*');
        GameHost.waitPlayer(149, 1000);
        assertEquals(energy - 10, GameHost.p("energy"));

        // Slash it until it dies (its checkAttack 4): each hit takes 10 of its 30 hit points. Hits landed in a row
        // count on the combo counter, which slides in at the right of the HUD.
        int lowest = 30;
        boolean counterShown = false;
        for (int i = 0; i < 30 && GameHost.intField(enemy(), "checkAttack") != 4; i++) {
            GameHost.tap(GameHost.FIRE);
            Thread.sleep(100);
            lowest = Math.min(lowest, GameHost.intField(enemy(), "timer"));
            counterShown |= GameHost.p("combo") >= 2 && GameHost.getInt("GameCanvas", "hudY") == 236;
        }
        assertEquals(4, GameHost.intField(enemy(), "checkAttack"));
        assertTrue("hurt to " + lowest, lowest <= 10);
        assertTrue("the combo counter", counterShown);
        assertEquals(1, GameHost.p("objectCount"));

        // Of two enemies in reach, the slash turns to the nearer: level 2's pair, the nearer one on the left.
        GameHost.levelTwoByCheat();
        GameHost.teleport(366, 431);
        GameHost.waitFor("both enemies in play", () -> GameHost.getInt("Unit", "targetCount") >= 2, 2000);
        for (int i = 0; i < 10 && sub() != 23; i++) {
            GameHost.waitPlayer(0, 3000);
            GameHost.tap(GameHost.FIRE);
        }
        assertEquals(23, sub());
        assertTrue("facing the nearer enemy", (GameHost.p("flags") & 1) != 0);
    }
}
