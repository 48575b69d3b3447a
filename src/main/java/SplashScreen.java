import com.hellomoto.fullscreen.FullCn;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class SplashScreen extends FullCn implements Runnable {

    private final byte[] rc4State;
    private int rc4I;
    private int rc4J;
    private int hashA;
    private int hashB;
    private int hashC;
    private int hashD;
    private int hashE;
    private long byteCount;
    private int bufferOffset;
    private byte[] blockBuffer;
    private int[] schedule;

    private byte version;
    private Image logo;
    private int delay;
    private long duration;
    private long elapsed;

    private static String[] strings;

    public static MIDlet midlet;
    public static int[] decodeTable = new int[20];
    private int decodeIndex;

    private void rc4Init(byte[] key) {
        for (int index = 0; index < 256; index++) {
            rc4State[index] = (byte) index;
        }
        int value = 0;
        for (int index = 0; index < 256; index++) {
            value = value + rc4State[index] + key[index % key.length] & 255;
            byte val = rc4State[index];
            rc4State[index] = rc4State[value];
            rc4State[value] = val;
        }
        rc4I = 0;
        rc4J = 0;
    }

    private void rc4Crypt(byte[] data, int offset, int count) {
        rc4CryptInto(data, offset, data, offset, count);
    }

    private void rc4CryptInto(byte[] src, int srcOffset, byte[] dst, int dstOffset, int count) {
        int i = rc4I;
        int j = rc4J;
        for (int n = 0; n < count; n++) {
            i = i + 1 & 255;
            j = j + rc4State[i] & 255;
            byte val = rc4State[i];
            rc4State[i] = rc4State[j];
            rc4State[j] = val;
            dst[dstOffset + n] = (byte) (src[srcOffset + n] ^ rc4State[(rc4State[i] + rc4State[j]) & 255]);
        }
        rc4I = i;
        rc4J = j;
    }

    private void sha1Init() {
        hashA = 1732584193;
        hashB = -271733879;
        hashC = -1732584194;
        hashD = 271733878;
        hashE = -1009589776;
        byteCount = 0L;
        bufferOffset = 0;
        blockBuffer = new byte[64];
        schedule = new int[80];
    }

    private void sha1Update(byte[] data, int offset, int length) {
        if (bufferOffset > 0) {
            int remaining = 64 - bufferOffset;
            if (length >= remaining) {
                System.arraycopy(data, offset, blockBuffer, bufferOffset, remaining);
                sha1Block(blockBuffer, 0);
                bufferOffset = 0;
                offset += remaining;
                length -= remaining;
            }
        }
        while (length >= 64) {
            sha1Block(data, offset);
            offset += 64;
            length -= 64;
        }
        System.arraycopy(data, offset, blockBuffer, bufferOffset, length);
        bufferOffset += length;
    }

    private byte[] sha1Digest() {
        byte[] digest = new byte[20];
        sha1Finish(digest, 0);
        return digest;
    }

    private void sha1Finish(byte[] out, int offset) {
        if (blockBuffer != null) {
            int index = bufferOffset;
            long bits = byteCount + (long) (index << 3);
            blockBuffer[index++] = (byte) 128;
            if (index > 56) {
                while (index < 64) {
                    blockBuffer[index++] = 0;
                }
                sha1Block(blockBuffer, 0);
                index = 0;
            }
            while (index < 56) {
                blockBuffer[index++] = 0;
            }
            writeInt(blockBuffer, 56, (int) (bits >> 32));
            writeInt(blockBuffer, 60, (int) bits);
            sha1Block(blockBuffer, 0);
            blockBuffer = null;
            schedule = null;
        }
        writeInt(out, offset, hashA);
        writeInt(out, offset + 4, hashB);
        writeInt(out, offset + 8, hashC);
        writeInt(out, offset + 12, hashD);
        writeInt(out, offset + 16, hashE);
    }

    private void sha1Block(byte[] block, int offset) {
        int[] schedule = this.schedule;
        for (int index = 0; index < 16; index++) {
            schedule[index] = (block[offset++] << 24) | ((block[offset++] & 255) << 16)
                    | ((block[offset++] & 255) << 8) | (block[offset++] & 255);
        }
        for (int index = 16; index < 80; index++) {
            schedule[index] = schedule[index - 3] ^ schedule[index - 8] ^ schedule[index - 14] ^ schedule[index - 16];
            schedule[index] = (schedule[index] << 1) | (schedule[index] >>> 31);
        }

        int va = hashA;
        int vb = hashB;
        int vc = hashC;
        int vd = hashD;
        int ve = hashE;
        int index = 0;
        while (index < 20) {
            int sum = ((va << 5) | (va >>> 27)) + ((vb & vc) | (~vb & vd)) + ve + schedule[index] + 1518500249;
            ve = vd;
            vd = vc;
            vc = (vb << 30) | (vb >>> 2);
            vb = va;
            va = sum;
            index++;
        }
        while (index < 40) {
            int sum = ((va << 5) | (va >>> 27)) + (vb ^ vc ^ vd) + ve + schedule[index] + 1859775393;
            ve = vd;
            vd = vc;
            vc = (vb << 30) | (vb >>> 2);
            vb = va;
            va = sum;
            index++;
        }
        while (index < 60) {
            int sum = ((va << 5) | (va >>> 27)) + ((vb & vc) | (vb & vd) | (vc & vd)) + ve + schedule[index] - 1894007588;
            ve = vd;
            vd = vc;
            vc = (vb << 30) | (vb >>> 2);
            vb = va;
            va = sum;
            index++;
        }
        while (index < 80) {
            int sum = ((va << 5) | (va >>> 27)) + (vb ^ vc ^ vd) + ve + schedule[index] - 899497514;
            ve = vd;
            vd = vc;
            vc = (vb << 30) | (vb >>> 2);
            vb = va;
            va = sum;
            index++;
        }
        hashA += va;
        hashB += vb;
        hashC += vc;
        hashD += vd;
        hashE += ve;
        byteCount += 512L;
    }

    private static void writeInt(byte[] bytes, int offset, int value) {
        bytes[offset++] = (byte) (value >>> 24);
        bytes[offset++] = (byte) (value >>> 16);
        bytes[offset++] = (byte) (value >>> 8);
        bytes[offset] = (byte) value;
    }

    public SplashScreen() {
        version = 2;
        rc4State = new byte[256];
    }

    public SplashScreen(MIDlet midlet) {
        version = 2;
        rc4State = new byte[256];
        delay = 50;
        duration = 2000L;
        elapsed = 0L;
        this.midlet = midlet;
        loadLogo();
        setFullScreenMode(true);
        Display.getDisplay(this.midlet).setCurrent(this);
    }

    public static Displayable getPreviousDisplayable() {
        Displayable displayable;
        if (Display.getDisplay(midlet).getCurrent() == null) {
            displayable = null;
        } else if (Display.getDisplay(midlet).getCurrent() instanceof SplashScreen) {
            displayable = null;
        } else {
            displayable = Display.getDisplay(midlet).getCurrent();
        }
        return displayable;
    }

    public final void startThread() {
        Thread thread = new Thread(this);
        thread.start();
    }

    public final void run() {
        // Elapsed time only advances while the splash is on screen.
        while (elapsed <= duration) {
            Thread.yield(); // lets the host's setCurrent be seen: the loop reads isShown() and nothing else
            if (isShown()) {
                long startTime = System.currentTimeMillis();
                decodeNext();
                repaint();
                serviceRepaints();
                int frameDuration = (int) (System.currentTimeMillis() - startTime);
                if (frameDuration < delay) {
                    try {
                        Thread.sleep(delay - frameDuration);
                    } catch (Exception exception) {
                    }
                    elapsed += delay;
                } else {
                    elapsed += delay;
                }
            }
        }
        onStop();
        try {
            launchGame();
        } catch (Exception exception) {
        }
    }

    private void onStop() {
    }

    private void loadLogo() {
        try {
            String logoPath = xorDecode(strings[0]);
            String encoded = xorDecode("");
            InputStream stream = encoded.getClass().getResourceAsStream(logoPath);
            byte[] payload = readEncrypted(stream);
            stream.close();
            logo = Image.createImage(payload, 0, payload.length);
        } catch (Exception exception) {
            exception.printStackTrace();
            midlet.notifyDestroyed();
        }
    }

    public final byte[] readEncrypted(InputStream stream) {
        byte[] buffer = new byte[1024];
        int read = -1;
        try {
            ByteArrayOutputStream buffer1;
            for (buffer1 = new ByteArrayOutputStream(); (read = stream.read(buffer)) > 0; buffer1.write(buffer, 0, read));
            // The 16-byte key is built from two decoded 8-byte halves.
            byte[] key = new byte[16];
            byte[] suffixBytes = xorDecode(strings[2]).getBytes();
            System.arraycopy(suffixBytes, 0, key, 0, 8);
            byte[] prefixBytes = xorDecode(strings[1]).getBytes();
            System.arraycopy(prefixBytes, 0, key, 8, 8);
            return decryptPayload(key, buffer1.toByteArray());
        } catch (Exception exception) {
            return null;
        }
    }

    private void decodeNext() {
        if (decodeIndex < decodeTable.length) {
            decodeTable[decodeIndex] = xorDecode(String.valueOf((char) decodeTable[decodeIndex])).charAt(0);
        }
        decodeIndex++;
    }

    public final void launchGame() throws Exception {
        ((GloftBEOW) midlet).initInstance();
        ((GloftBEOW) midlet).resumeGame();
    }

    @Override
    protected final void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(0xFFFFFF);
        if (logo != null) {
            g.drawImage(logo, getWidth() / 2, getHeight() / 2, Graphics.VCENTER | Graphics.HCENTER);
        }
    }

    /**
     * Payload layout: version byte and 7 header bytes, then an RC4-encrypted body of
     * declared length, marker -1, data and a SHA-1 check over header and body.
     */
    private byte[] decryptPayload(byte[] key, byte[] payload) {
        int totalLength = payload.length;
        if (totalLength < 36 || payload[0] != version) {
            throw new IllegalArgumentException();
        }

        sha1Init();
        sha1Update(payload, 1, 7);
        sha1Update(key, 0, key.length);
        byte[] mac = sha1Digest();

        rc4Init(mac);
        byte[] plain = new byte[totalLength - 8];
        rc4CryptInto(payload, 8, plain, 0, plain.length);

        sha1Init();
        sha1Update(payload, 0, 8);
        sha1Update(plain, 0, plain.length - 20);
        byte[] verify = sha1Digest();

        for (int verifyIndex = 0; verifyIndex < verify.length; verifyIndex++) {
            if (verify[verifyIndex] != plain[totalLength - 28 + verifyIndex]) {
                throw new IllegalArgumentException();
            }
        }

        int declaredLength = readInt(plain, 0);
        int magic = readInt(plain, 4);
        byte[] result = new byte[declaredLength];
        if (magic != -1) {
            throw new IllegalArgumentException();
        }
        System.arraycopy(plain, 8, result, 0, totalLength - 36);
        return result;
    }

    private static int readInt(byte[] bytes, int offset) {
        return ((bytes[offset++] & 255) << 24) | ((bytes[offset++] & 255) << 16)
                | ((bytes[offset++] & 255) << 8) | (bytes[offset] & 255);
    }

    public static String xorDecode(String encoded) {
        char[] chars = new char[encoded.length()];
        encoded.getChars(0, encoded.length(), chars, 0);
        char offset = 0;
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] - 1 ^ offset++);
        }
        return new String(chars);
    }

    static {
        String[] decoded = new String[3];
        char[] chars = "\000\032A SG\006".toCharArray();
        int i = 0;
        for (int length = chars.length; i < length; i += 1) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 48;
                    break;
                case 1:
                    mask = 105;
                    break;
                case 2:
                    mask = 50;
                    break;
                case 3:
                    mask = 80;
                    break;
                default:
                    mask = 53;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        String v0 = new String(chars);
        chars = null;
        System.out.println("good");
        decoded[0] = v0;
        chars = "h]\001d\001_\015M".toCharArray();
        i = 0;
        for (int length = chars.length; i < length; i += 1) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 48;
                    break;
                case 1:
                    mask = 105;
                    break;
                case 2:
                    mask = 50;
                    break;
                case 3:
                    mask = 80;
                    break;
                default:
                    mask = 53;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        v0 = new String(chars);
        chars = null;
        System.out.println("good");
        decoded[1] = v0;
        chars = "x\007\\6Dx-{".toCharArray();
        i = 0;
        for (int length = chars.length; i < length; i += 1) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 48;
                    break;
                case 1:
                    mask = 105;
                    break;
                case 2:
                    mask = 50;
                    break;
                case 3:
                    mask = 80;
                    break;
                default:
                    mask = 53;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        v0 = new String(chars);
        chars = null;
        System.out.println("good");
        decoded[2] = v0;
        strings = decoded;
        decodeTable[0] = 1994630499;
        decodeTable[1] = -868002028;
        decodeTable[2] = -753491660;
        decodeTable[3] = -523037023;
        decodeTable[4] = -2031759111;
        decodeTable[5] = 36783517;
        decodeTable[6] = -364682784;
        decodeTable[7] = -1519351331;
        decodeTable[8] = -55319576;
        decodeTable[9] = 1994630499;
        decodeTable[10] = -1891692432;
        decodeTable[11] = -788963049;
        decodeTable[12] = 1115352921;
        decodeTable[13] = -475700326;
        decodeTable[14] = 1994630499;
        decodeTable[15] = 999354767;
        decodeTable[16] = -439289503;
        decodeTable[17] = 1981944166;
        decodeTable[18] = -2091111294;
        decodeTable[19] = 291931877;
    }
}
