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
    private static billing.BillingServer billing;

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

    /** Calls a public static method of the game with no arguments. */
    static Object call(String cls, String method) throws Exception {
        return loader.loadClass(cls).getMethod(method).invoke(null);
    }

    static void set(String cls, String field, Object value) throws Exception {
        loader.loadClass(cls).getField(field).set(null, value);
    }

    /** A public field of a game object (a unit, the player), looked up through its classes. */
    static Object field(Object o, String name) throws Exception {
        return o.getClass().getField(name).get(o);
    }

    static int intField(Object o, String name) throws Exception {
        return ((Number) field(o, name)).intValue();
    }

    static void setField(Object o, String name, Object value) throws Exception {
        o.getClass().getField(name).set(o, value);
    }

    static Object player() throws Exception {
        return get("Unit", "player");
    }

    /** An int field of the player: subType, updatePitProbe (x), computeFlags (y), timer (hit points), energy ... */
    static int p(String name) throws Exception {
        return intField(player(), name);
    }

    static Object unit(int index) throws Exception {
        return ((Object[]) get("Unit", "units"))[index];
    }

    /** Waits until the player is in the given state (Player2's subType). */
    static void waitPlayer(int subType, long ms) throws Exception {
        waitFor("player state " + subType, () -> p("subType") == subType, ms);
    }

    static int sub() throws Exception {
        return getInt("GameCanvas", "subState");
    }

    /**
     * Puts the player at (x, y), facing right, and waits for the camera to come to rest there (units off the
     * view are not updated); only to reach the start of a job that another test walks to.
     */
    static void teleport(int x, int y) throws Exception {
        Object pl = player();
        pl.getClass().getMethod("setPosition", int.class, int.class).invoke(pl, x, y);
        pl.getClass().getMethod("setFlag", int.class, boolean.class).invoke(pl, 1, false);
        Thread.sleep(100);
        waitFor("the camera", () -> getInt("GameCanvas", "cameraX") == getInt("GameCanvas", "prevCameraX")
                && getInt("GameCanvas", "cameraY") == getInt("GameCanvas", "prevCameraY"), 3000);
    }

    static int pixel(int x, int y) throws Exception {
        return screen().getRGB(x, y) & 0xffffff;
    }

    static int state() throws Exception {
        return getInt("GameCanvas", "gameState");
    }

    /** The billing stand-in on the JAD's CHECK-URL port, started once per test JVM; it answers unpaid. */
    static billing.BillingServer billing() throws Exception {
        if (billing == null) {
            billing = new billing.BillingServer(18080);
        }
        return billing;
    }

    static void stopBilling() {
        if (billing != null) {
            billing.stop();
            billing = null;
        }
    }

    /** Closes the MIDlet as the phone does when the player leaves it. */
    static void close() throws Exception {
        ((javax.microedition.midlet.MIDlet) get("GloftBEOW", "instance")).notifyDestroyed();
        waitFor("the host to drop the MIDlet", GameHost::destroyed, 5000);
    }

    /** Starts the game as a player does and goes through the activation (paid) and the intro to the main menu. */
    static void bootToMenu(String... extra) throws Exception {
        billing().setPaid(true);
        start(extra);
        waitFor("the activation page or the intro", () -> state() == 100 || state() == 1, 20000);
        if (state() == 100) {
            press(FIRE);
            waitForState(110, 10000);
            press(FIRE);
        }
        waitForState(12, 20000);
        press(FIRE);
        waitForState(2, 5000);
        press(FIRE);
        waitForState(3, 5000);
    }

    /**
     * From the main menu's first item: New game (yes to overwriting saved progress), the difficulty at the cursor
     * moved by downs, past the level intro.
     */
    static void newGame(int downs) throws Exception {
        press(FIRE);
        waitFor("the difficulty menu or the overwrite question", () -> state() == 22 || state() == 10, 5000);
        if (state() == 10) {
            press(LSK);
        }
        waitForState(22, 5000);
        for (int i = 0; i < downs; i++) {
            press(DOWN);
        }
        press(FIRE);
        waitForState(7, 30000);
        waitFor("the level intro", () -> getInt("GameCanvas", "subState") == 9, 5000);
        press(LSK);
        waitFor("play", () -> getInt("GameCanvas", "subState") == 1, 5000);
    }

    /** In play: the level cheat (# 0 7 9, CheatsTest's) finishes level 1, then level 2 loads past its intro. */
    static void levelTwoByCheat() throws Exception {
        press(RSK);
        for (char c : "#079".toCharArray()) {
            tap(c);
        }
        waitFor("the results", () -> sub() == 8, 3000);
        press(LSK);
        waitFor("level 2", () -> state() == 7 && sub() == 9, 20000);
        press(LSK);
        waitFor("play", () -> sub() == 1, 2000);
    }

    /** Deletes a folder and all it holds (the file record store under user.home). */
    static void deleteTree(java.io.File f) {
        java.io.File[] children = f.listFiles();
        if (children != null) {
            for (java.io.File c : children) {
                deleteTree(c);
            }
        }
        f.delete();
    }

    /** Whether the host has dropped the MIDlet (after notifyDestroyed it shows its launcher). */
    static boolean destroyed() {
        return !MIDletBridge.getCurrentMIDlet().getClass().getName().equals("GloftBEOW");
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** Presses and releases a key, leaving the game a few frames to see it. */
    static void press(int key) throws Exception {
        display().keyPressed(key);
        Thread.sleep(150);
        display().keyReleased(key);
        Thread.sleep(150);
    }

    /** Keeps a key down until keyUp. */
    static void keyDown(int key) {
        display().keyPressed(key);
    }

    static void keyUp(int key) {
        display().keyReleased(key);
    }

    static void hold(int key, long ms) throws Exception {
        display().keyPressed(key);
        Thread.sleep(ms);
        display().keyReleased(key);
        Thread.sleep(150);
    }

    /**
     * Presses keys one after another: each after a frame without keys, held for a frame and followed by two,
     * so that a stalled frame cannot swallow the next.
     */
    static void tap(int... keys) throws Exception {
        for (int key : keys) {
            frames(1);
            keyDown(key);
            frames(1);
            keyUp(key);
            frames(2);
        }
    }

    /** Record 1 of one of the game's record stores, or null if the store does not exist. */
    static byte[] record(String store) throws Exception {
        javax.microedition.rms.RecordStore rs;
        try {
            rs = javax.microedition.rms.RecordStore.openRecordStore(store, false);
        } catch (javax.microedition.rms.RecordStoreNotFoundException e) {
            return null;
        }
        try {
            return rs.getRecord(1);
        } finally {
            rs.closeRecordStore();
        }
    }

    /** Pixels of the text colour (the font's palette 0) in a rectangle of the screen. */
    static int ink(java.awt.image.BufferedImage img, int x, int y, int w, int h) {
        int n = 0;
        for (int j = y; j < y + h; j++) {
            for (int i = x; i < x + w; i++) {
                n += (img.getRGB(i, j) & 0xffffff) == 0xf0f0f0 ? 1 : 0;
            }
        }
        return n;
    }

    /** Lines of text on the screen between two rows: runs of rows that hold text pixels. */
    static int textLines(int top, int bottom) throws Exception {
        java.awt.image.BufferedImage img = screen();
        int lines = 0;
        boolean inLine = false;
        for (int y = top; y < bottom; y++) {
            boolean ink = ink(img, 0, y, 240, 1) > 0;
            lines += ink && !inLine ? 1 : 0;
            inLine = ink;
        }
        return lines;
    }

    /** The host's screen as the game last painted it, copied on the game's event thread between two paints. */
    static java.awt.image.BufferedImage screen() throws Exception {
        java.awt.image.BufferedImage bi = new java.awt.image.BufferedImage(240, 320, java.awt.image.BufferedImage.TYPE_INT_RGB);
        boolean[] done = {false};
        javax.microedition.lcdui.Display.getDisplay((javax.microedition.midlet.MIDlet) get("GloftBEOW", "instance")).callSerially(() -> {
            Object img = org.microemu.device.DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage();
            bi.getGraphics().drawImage(((org.microemu.device.j2se.J2SEMutableImage) img).getImage(), 0, 0, null);
            done[0] = true;
        });
        waitFor("the screen", () -> done[0], 5000);
        return bi;
    }

    static void waitFor(String what, Callable<Boolean> condition, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(10);
        }
    }

    /** Waits until the game has run n more frames (a stall, e.g. the host opening MIDI, delays key handling). */
    static void frames(int n) throws Exception {
        int end = getInt("GameCanvas", "tick") + n;
        waitFor(n + " frames", () -> getInt("GameCanvas", "tick") >= end, 10000);
    }

    static void waitForState(int state, long ms) throws Exception {
        waitFor("game state " + state, () -> state() == state, ms);
    }
}
