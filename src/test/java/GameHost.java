import java.util.concurrent.Callable;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the MIDlet of target/Beowulf.jad in MicroEmulator's headless host (one per test JVM),
 * presses keys through the host's display and reads the game's statics from the MIDlet's class loader.
 */
final class GameHost {

    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LSK = -6, RSK = -7;

    private static ClassLoader loader;

    static void start(String... extra) throws Exception {
        String[] args = new String[extra.length + 3];
        System.arraycopy(extra, 0, args, 0, extra.length);
        args[extra.length] = "--resizableDevice";
        args[extra.length + 1] = "240";
        args[extra.length + 2] = "320";
        String[] all = new String[args.length + 1];
        System.arraycopy(args, 0, all, 0, args.length);
        all[args.length] = "target/Beowulf.jad";
        Headless.main(all);
        waitFor("the MIDlet", () -> MIDletBridge.getCurrentMIDlet() != null, 10000);
        loader = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
    }

    static ClassLoader loader() {
        return loader;
    }

    static Object get(String cls, String field) throws Exception {
        return loader.loadClass(cls).getField(field).get(null);
    }

    static int getInt(String cls, String field) throws Exception {
        return ((Number) get(cls, field)).intValue();
    }

    static void set(String cls, String field, Object value) throws Exception {
        loader.loadClass(cls).getField(field).set(null, value);
    }

    static int state() throws Exception {
        return getInt("GameCanvas", "gameState");
    }

    private static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** Presses and releases a key, leaving the game a few frames to see it. */
    static void press(int key) throws Exception {
        display().keyPressed(key);
        Thread.sleep(150);
        display().keyReleased(key);
        Thread.sleep(150);
    }

    static void hold(int key, long ms) throws Exception {
        display().keyPressed(key);
        Thread.sleep(ms);
        display().keyReleased(key);
        Thread.sleep(150);
    }

    static void waitFor(String what, Callable<Boolean> condition, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(50);
        }
    }

    static void waitForState(int state, long ms) throws Exception {
        waitFor("game state " + state, () -> state() == state, ms);
    }
}
