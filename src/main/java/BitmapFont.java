import javax.microedition.lcdui.Graphics;

public final class BitmapFont {

    public static int wideBytes;
    public static byte[] wideData;
    public static int[] codepoints;
    public static int glyphHeight;
    public static int color;
    public static int narrowWidth;
    public static int wideWidth;
    public static int narrowStart;
    public static byte[] narrowData;
    public static int narrowBytes;
    public static int[] glyphOffset = new int[2];
    public static int glyphCount;
    public static int[] clipRect = new int[4];

    public static int charWidth(int ch) {
        int w;
        if (ch == 46) {
            w = 4;
        } else if (isWide(ch)) {
            w = wideWidth;
        } else {
            w = narrowWidth;
        }
        return w;
    }

    public static void setColor(int c) {
        setRgb((c >> 16) & 255, (c >> 8) & 255, c & 255);
    }

    private static void setRgb(int r, int g, int b) {
        color = (r << 16) | (g << 8) | b;
    }

    private static boolean isWide(int ch) {
        boolean f;
        if (ch >= 256) {
            f = true;
        } else {
            f = false;
        }
        return f;
    }

    private static int bytesPerRow(int cp) {
        int i;
        if (isWide(cp)) {
            i = wideBytes;
        } else {
            i = narrowBytes;
        }
        return i;
    }

    private static int glyphStride(int cp) {
        return glyphHeight * bytesPerRow(cp);
    }

    public BitmapFont() {
        glyphCount = 0;
        narrowStart = 0;
        color = 0;
        glyphOffset[0] = 0;
        glyphOffset[1] = 0;
    }

    /**
     * Reads the font: narrow width, height, glyph count, sorted code points, then the
     * narrow glyph bitmaps followed by the wide ones.
     */
    public static void load(byte[] data) {
        int cursor = 0;
        narrowWidth = data[cursor++] & 255;
        glyphHeight = data[cursor++] & 255;
        wideWidth = glyphHeight;
        narrowBytes = (narrowWidth + 7) / 8;
        wideBytes = (wideWidth + 7) / 8;
        glyphCount = data[cursor++] & 255;
        glyphCount |= (data[cursor++] & 255) << 8;
        codepoints = new int[glyphCount];
        for (int k = 0; k < glyphCount; k++) {
            codepoints[k] = ((data[cursor] & 255) | ((data[cursor + 1] & 255) << 8)) & 65535;
            cursor += 2;
        }
        int i = 0;
        while (i < glyphCount && codepoints[i] < 256) {
            i++;
        }
        narrowStart = i;
        narrowData = new byte[narrowStart * narrowBytes * glyphHeight];
        System.arraycopy(data, cursor, narrowData, 0, narrowData.length);
        wideData = new byte[wideBytes * (glyphCount - narrowStart) * glyphHeight];
        System.arraycopy(data, cursor + narrowData.length * 1, wideData, 0, wideData.length);
    }

    public static void setClip(int x, int y, int w, int h) {
        clipRect[0] = x + glyphOffset[0];
        clipRect[1] = y + glyphOffset[1];
        clipRect[2] = clipRect[0] + w;
        clipRect[3] = clipRect[1] + h;
    }

    private static byte[] findGlyph(int cp, int skipRows) {
        // Binary search over the sorted code points.
        int lo = 0;
        int hi = glyphCount - 1;
        int mid = glyphCount / 2;
        while (true) {
            if (codepoints[mid] == cp) {
                break;
            }
            if (hi <= lo) {
                System.out.println(new StringBuffer("char not found").append(cp).toString());
                return null;
            }
            if (codepoints[mid] > cp) {
                hi = mid - 1;
            } else {
                lo = mid + 1;
            }
            mid = (hi + lo) / 2;
        }
        byte[] out = new byte[bytesPerRow(cp) * (glyphHeight - skipRows)];
        if (mid < narrowStart) {
            System.arraycopy(narrowData, mid * glyphStride(cp) + skipRows * bytesPerRow(cp), out, 0, out.length);
        } else {
            System.arraycopy(wideData, (mid - narrowStart) * glyphStride(cp) + skipRows * bytesPerRow(cp), out, 0, out.length);
        }
        return out;
    }

    private static void drawBits(Graphics g, int bits, int x, int y) {
        int off = 0;
        while (bits != 0) {
            if ((bits & 1) != 0) {
                g.fillRect(x + off + 0, y, 1, 1);
            }
            if ((bits & 2) != 0) {
                g.fillRect(x + off + 1, y, 1, 1);
            }
            if ((bits & 4) != 0) {
                g.fillRect(x + off + 2, y, 1, 1);
            }
            if ((bits & 8) != 0) {
                g.fillRect(x + off + 3, y, 1, 1);
            }
            if ((bits & 16) != 0) {
                g.fillRect(x + off + 4, y, 1, 1);
            }
            if ((bits & 32) != 0) {
                g.fillRect(x + off + 5, y, 1, 1);
            }
            if ((bits & 64) != 0) {
                g.fillRect(x + off + 6, y, 1, 1);
            }
            if ((bits & 128) != 0) {
                g.fillRect(x + off + 7, y, 1, 1);
            }
            bits = bits >> 8;
            off += 8;
        }
    }

    public static int drawChar(Graphics g, int ch, int x, int y) {
        int cx = x;
        int cy = y;
        g.setColor(color);
        // Full-width comma, ideographic full stop and full-width exclamation sit lower.
        if (ch == 65292 || ch == 12290 || ch == 65281) {
            cy += glyphHeight / 6;
        }
        int w = charWidth(ch);
        int left = 0;
        int right = 0;
        if (cx + glyphOffset[0] < clipRect[0]) {
            left = clipRect[0] - (cx + glyphOffset[0]);
        }
        if (cx + glyphOffset[0] + w > clipRect[2]) {
            right = (cx + glyphOffset[0] + w) - clipRect[2];
        }
        if (left + right >= w) {
            return w;
        }
        int mask = ((1 << (w - right)) - 1) & ~((1 << left) - 1);
        int top = 0;
        int bottom = 0;
        if (cy + glyphOffset[1] < clipRect[1]) {
            top = clipRect[1] - (cy + glyphOffset[1]);
        }
        if (cy + glyphOffset[1] + glyphHeight > clipRect[3]) {
            bottom = (cy + glyphOffset[1] + glyphHeight) - clipRect[3];
        }
        if (top + bottom >= glyphHeight) {
            return w;
        }
        byte[] g2 = findGlyph(ch, top);
        if (g2 == null) {
            return w;
        }
        int idx = 0;
        for (int row = top; row < glyphHeight - bottom; row++) {
            int bits = g2[idx++] & 255;
            for (int p = 1; p < (w + 7) / 8; p++) {
                bits |= (g2[idx++] & 255) << (8 * p);
            }
            drawBits(g, bits & mask, cx + glyphOffset[0], cy + glyphOffset[1] + row);
        }
        return w;
    }
}
