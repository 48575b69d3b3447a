import static org.junit.Assert.*;

import org.junit.Test;

/**
 * Rules of damage and death: an enemy's blow scales with the difficulty (4 on easy, 8 on normal), the fire floor
 * burns 20 whatever the difficulty, again 20 frames after the 15 frames of safety that follow any hit; health at 0
 * is death (a death counted); spikes kill at once.
 */
public class DamageRulesTest {

    static int hp() throws Exception {
        return GameHost.p("timer");
    }

    /** Past the cutscene's trigger at x (IntroCutsceneTest plays it): the enemy walks up and strikes once. */
    static int firstBlow(int x, int y) throws Exception {
        int before = hp();
        GameHost.teleport(x, y);
        GameHost.waitFor("a blow", () -> hp() < before, 5000);
        return before - hp();
    }

    @Test
    public void damageAndDeath() throws Exception {
        GameHost.bootToMenu();

        // Easy: a blow takes 4.
        GameHost.newGame(0);
        assertEquals(4, firstBlow(340, 311));

        // The fire floor (walked onto from its right): 20, then 20 again 15 + 20 frames later, to 0 and below: death.
        GameHost.teleport(672, 311);
        int start = hp();
        GameHost.keyDown(GameHost.LEFT);
        GameHost.waitFor("on the fire floor", () -> GameHost.p("updatePitProbe") < 640, 2000);
        GameHost.keyUp(GameHost.LEFT);
        GameHost.waitFor("the first burn", () -> hp() == start - 20, 2000);
        int firstAt = GameHost.getInt("GameCanvas", "tick");
        GameHost.waitFor("the second burn", () -> hp() <= start - 40, 3000);
        int gap = GameHost.getInt("GameCanvas", "tick") - firstAt;
        assertTrue("35 frames apart: " + gap, gap >= 34 && gap <= 37);
        assertTrue(hp() <= 0);
        GameHost.waitFor("death", () -> GameHost.sub() == 5, 2000);
        assertEquals(135, GameHost.p("subType"));
        GameHost.waitForState(9, 3000);
        assertEquals(1, GameHost.p("deaths"));

        // Normal (from the menu): the fire still 20.
        GameHost.press(GameHost.RSK);
        GameHost.waitForState(3, 5000);
        GameHost.newGame(1);
        int before = hp();
        GameHost.teleport(640, 311);
        GameHost.keyDown(GameHost.RIGHT);
        GameHost.waitFor("a burn", () -> hp() < before, 2000);
        assertEquals(20, before - hp());
        GameHost.waitFor("off the fire floor", () -> GameHost.p("updatePitProbe") >= 650, 2000);
        GameHost.keyUp(GameHost.RIGHT);

        // On level 2 (reached with the level cheat, CheatsTest's), a blow takes 8; spikes kill at once.
        GameHost.levelTwoByCheat();
        assertEquals(8, firstBlow(280, 431));
        GameHost.teleport(620, 431);
        assertTrue(hp() > 0);
        GameHost.keyDown(GameHost.RIGHT);
        GameHost.waitFor("death", () -> GameHost.sub() == 5, 2000);
        GameHost.keyUp(GameHost.RIGHT);
        assertTrue(hp() <= 0);
        assertTrue("on the spikes", GameHost.p("updatePitProbe") < 660);
    }
}
