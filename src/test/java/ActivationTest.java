import static org.junit.Assert.*;

import java.io.File;
import org.junit.Test;

public class ActivationTest {

    @Test
    public void paidActivationIsSavedAndTheNextStartSkipsThePage() throws Exception {
        GameHost.deleteTree(new File(System.getProperty("user.home"), ".microemulator"));
        GameHost.billing().setPaid(true);
        GameHost.start("--rms", "file");
        GameHost.waitForState(100, 20000);
        GameHost.press(GameHost.LSK);
        GameHost.waitForState(110, 10000);
        assertEquals(Boolean.TRUE, GameHost.call("ScreenDrawer", "readActivationFlag"));
        GameHost.press(GameHost.FIRE);
        GameHost.waitForState(1, 5000);
        GameHost.close();

        int queries = GameHost.billing().queries();
        GameHost.start("--rms", "file");
        GameHost.waitFor("the intro", () -> GameHost.state() == 1 || GameHost.state() == 100, 20000);
        assertEquals(1, GameHost.state());
        assertEquals(queries, GameHost.billing().queries());
        GameHost.close();
    }

    @Test
    public void unpaidShowsTheErrorPageSavesNothingAndExits() throws Exception {
        GameHost.billing().setPaid(false);
        GameHost.start();
        GameHost.waitForState(100, 20000);
        GameHost.press(GameHost.FIRE);
        GameHost.waitForState(111, 10000);
        assertEquals(1312, GameHost.getInt("ScreenDrawer", "resultCode"));
        assertEquals(Boolean.FALSE, GameHost.call("ScreenDrawer", "readActivationFlag"));
        Thread.sleep(500);
        assertEquals(111, GameHost.state());
        GameHost.press(GameHost.RSK);
        GameHost.waitFor("exit", GameHost::destroyed, 5000);
    }

    @Test
    public void noServerShowsTheNetworkFailurePage() throws Exception {
        GameHost.stopBilling();
        GameHost.start();
        GameHost.waitForState(100, 20000);
        GameHost.press(GameHost.FIRE);
        GameHost.waitForState(111, 10000);
        assertEquals(0, GameHost.getInt("ScreenDrawer", "resultCode"));
        assertEquals(Boolean.FALSE, GameHost.call("ScreenDrawer", "readActivationFlag"));
        GameHost.close();
    }
}
