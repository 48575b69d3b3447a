import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import org.junit.Test;

public class StartTest {

    @Test
    public void splashUnlocksEveryGuardAndHandsOverToTheGame() throws Exception {
        GameHost.start();
        GameHost.waitFor("GameCanvas", () -> GameHost.get("GloftBEOW", "screen") != null, 20000);
        int[] table = (int[]) GameHost.get("SplashScreen", "decodeTable");
        for (int i = 0; i < 8; i++) {
            assertEquals("entry " + i, GameHost.getInt("Unit", "checkSeed" + i), table[i]);
        }
        for (int i = 8; i < 14; i++) {
            assertEquals("entry " + i, GameHost.getInt("GameCanvas", "guard" + i), table[i]);
        }
        for (int i = 14; i < 18; i++) {
            assertEquals("entry " + i, GameHost.getInt("Player2", "guard" + i), table[i]);
        }
        assertEquals(GameHost.getInt("BattleActor", "integrityKeyA"), table[18]);
        assertEquals(GameHost.getInt("BattleActor", "integrityKeyB"), table[19]);

        // The logo's check: the shipped payload decrypts to a PNG, a changed check byte is refused.
        Object splash = Class.forName("SplashScreen", true, GameHost.loader()).newInstance();
        Method read = splash.getClass().getMethod("readEncrypted", InputStream.class);
        byte[] payload = readAll(splash.getClass().getResourceAsStream("/splash"));
        byte[] png = (byte[]) read.invoke(splash, new ByteArrayInputStream(payload));
        assertEquals((byte) 0x89, png[0]);
        assertEquals('P', png[1]);
        payload[payload.length - 1] ^= 1;
        assertNull(read.invoke(splash, new ByteArrayInputStream(payload)));

        // The data loader reads a whole block even from a stream that hands out a few bytes a call
        // (once the game's own first load is over: the activation page, state 100).
        GameHost.waitForState(100, 20000);
        byte[] block = payload.clone();
        GameHost.set("GameCanvas", "dataStream", new java.io.DataInputStream(new ByteArrayInputStream(block) {
            public synchronized int read(byte[] b, int off, int len) {
                return super.read(b, off, Math.min(len, 7));
            }
        }));
        byte[] loaded = new byte[block.length];
        GameHost.loader().loadClass("GameCanvas").getMethod("readFully", byte[].class).invoke(null, loaded);
        GameHost.set("GameCanvas", "dataStream", null);
        assertArrayEquals(block, loaded);
    }

    private static byte[] readAll(InputStream in) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        for (int b; (b = in.read()) >= 0;) {
            out.write(b);
        }
        return out.toByteArray();
    }
}
