import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A sprite, tile set or text face: modules (rectangles of an image), frames (modules placed at
 * offsets, with a body box and an attack box), animations (frames with durations) and one image
 * per palette. Text is drawn and measured with BitmapFont, in the colour of the palette's image.
 *
 * Blob (big-endian): u8 palettes, each u16 length + PNG; u16 modules, each s16 x, y, w, h;
 * u16 frames, each u8 pieces (u16 module, s16 dx, s16 dy, u8 flags: 1 = mirror),
 * u8 box mask (1 = body, 2 = attack) and 4 s16 per box present; u16 animations,
 * each u8 frames (u16 frame, u8 duration).
 */
public final class Sprite {

	public static int textWidth;
	public static int textHeight;
	public static int textBlockHeight;
	public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

	public int palette;
	public int lineHeight;
	public int letterSpacing;

	private byte[][] pngs;
	private Image[] images;
	private short[] modules;
	private short[][] pieces;
	private byte[] boxMasks;
	private short[][] boxes;
	private short[][] animFrames;
	private byte[][] animTimes;
	private int currentAnim = -1;
	private int currentFrame;
	private int currentTime;

	public void load(byte[] data, int offset) throws IOException {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(data, offset, data.length - offset));
		int count = in.readUnsignedByte();
		pngs = new byte[count][];
		images = new Image[count];
		for (int i = 0; i < count; i++) {
			in.readFully(pngs[i] = new byte[in.readUnsignedShort()]);
		}
		modules = new short[in.readUnsignedShort() * 4];
		for (int i = 0; i < modules.length; i++) {
			modules[i] = in.readShort();
		}
		count = in.readUnsignedShort();
		pieces = new short[count][];
		boxMasks = new byte[count];
		boxes = new short[count][8];
		for (int f = 0; f < count; f++) {
			short[] p = pieces[f] = new short[in.readUnsignedByte() * 4];
			for (int i = 0; i < p.length; i++) {
				p[i] = (i & 3) == 3 ? (short) in.readUnsignedByte() : in.readShort();
			}
			boxMasks[f] = in.readByte();
			for (int i = 0; i < 8; i++) {
				if ((boxMasks[f] & (1 << (i >> 2))) != 0) {
					boxes[f][i] = in.readShort();
				}
			}
		}
		count = in.readUnsignedShort();
		animFrames = new short[count][];
		animTimes = new byte[count][];
		for (int a = 0; a < count; a++) {
			int n = in.readUnsignedByte();
			animFrames[a] = new short[n];
			animTimes[a] = new byte[n];
			for (int i = 0; i < n; i++) {
				animFrames[a][i] = in.readShort();
				animTimes[a][i] = in.readByte();
			}
		}
	}

	/** Decodes the images now rather than on first draw: palette pal, or all of them when pal is -1. */
	public void setup(int mode, int pal) {
		for (int i = 0; i < pngs.length; i++) {
			if (pal < 0 || i == pal) {
				image(i);
			}
		}
	}

	public void release() {
		pngs = null;
		images = null;
		modules = null;
		pieces = null;
		boxes = null;
		animFrames = null;
		animTimes = null;
	}

	private Image image(int pal) {
		if (images[pal] == null) {
			images[pal] = Image.createImage(pngs[pal], 0, pngs[pal].length);
		}
		return images[pal];
	}

	public void drawModule(Graphics g, int module, int x, int y, int flags) {
		int m = module * 4;
		g.drawRegion(image(palette), modules[m], modules[m + 1], modules[m + 2], modules[m + 3], (flags & 1) != 0 ? 2 : 0, x, y, Graphics.TOP | Graphics.LEFT);
	}

	public void paintFrame(Graphics g, int frame, int x, int y, int flags, int hx, int hy) {
		short[] p = pieces[frame];
		for (int i = 0; i < p.length; i += 4) {
			int flip = (p[i + 3] ^ flags) & 1;
			int dx = p[i + 1] + hx;
			if ((flags & 1) != 0) {
				dx = -dx - modules[p[i] * 4 + 2];
			}
			drawModule(g, p[i], x + dx, y + p[i + 2] + hy, flip);
		}
	}

	public void paintAnimFrame(Graphics g, int anim, int aframe, int x, int y, int flags, int hx, int hy) {
		paintFrame(g, animFrames[anim][aframe], x, y, flags, hx, hy);
	}

	public void setAnimation(int anim) {
		currentAnim = anim;
		currentFrame = 0;
		currentTime = 0;
	}

	/** Draws an animation that keeps its own time: one tick a call. */
	public void drawAnim(Graphics g, int anim, int x, int y, int flags) {
		if (anim != currentAnim) {
			setAnimation(anim);
		}
		paintAnimFrame(g, anim, currentFrame, x, y, flags, 0, 0);
		if (++currentTime >= frameDuration(anim, currentFrame)) {
			currentTime = 0;
			currentFrame = (currentFrame + 1) % frameCount(anim);
		}
	}

	public int frameCount(int anim) {
		return animFrames[anim].length;
	}

	public int frameDuration(int anim, int aframe) {
		return animTimes[anim][aframe] & 0xFF;
	}

	public int getFrameTag(int anim, int aframe) {
		return animFrames[anim][aframe];
	}

	/** Fills box with [left, top, right, bottom] of the frame's body (kind 0) or attack (kind 1) box; false if it has none. */
	public boolean sampleBox(short[] box, int anim, int aframe, boolean flip, int kind) {
		int frame = animFrames[anim][aframe];
		if ((boxMasks[frame] & (1 << kind)) == 0) {
			return false;
		}
		short[] b = boxes[frame];
		int k = kind * 4;
		box[0] = flip ? (short) -b[k + 2] : b[k];
		box[1] = b[k + 1];
		box[2] = flip ? (short) -b[k] : b[k + 2];
		box[3] = b[k + 3];
		return true;
	}

	public void measure(String s) {
		textWidth = lineWidth(s, 0, s.length());
		textHeight = BitmapFont.glyphHeight;
	}

	private int lineWidth(String s, int from, int to) {
		int w = 0;
		for (int i = from; i < to; i++) {
			w += BitmapFont.charWidth(s.charAt(i)) + letterSpacing;
		}
		return w;
	}

	private void drawLine(Graphics g, String s, int from, int to, int x, int y, int anchor) {
		int w = lineWidth(s, from, to);
		if ((anchor & Graphics.HCENTER) != 0) {
			x -= w / 2;
		} else if ((anchor & Graphics.RIGHT) != 0) {
			x -= w;
		}
		int[] rgb = new int[1];
		image(palette).getRGB(rgb, 0, 1, 0, 0, 1, 1);
		BitmapFont.setColor(rgb[0]);
		for (int i = from; i < to; i++) {
			x += BitmapFont.drawChar(g, s.charAt(i), x, y) + letterSpacing;
		}
	}

	/** Draws s on one line (breaking only at '|'); leaves textBlockHeight to the last wrapped text. */
	public void drawString(Graphics g, String s, int x, int y, int anchor) {
		int block = textBlockHeight;
		drawWrapped(g, s, x, y, Integer.MAX_VALUE, anchor);
		textBlockHeight = block;
	}

	/** Draws s in lines no wider than width, breaking at '|' and between words; sets textBlockHeight. */
	public void drawWrapped(Graphics g, String s, int x, int y, int width, int anchor) {
		int advance = BitmapFont.glyphHeight + lineHeight;
		int[] breaks = new int[2 * s.length() + 2];
		int lines = 0;
		int start = 0;
		while (start <= s.length()) {
			int end = start;
			int next = -1;
			while (end < s.length() && s.charAt(end) != '|') {
				if (s.charAt(end) == ' ') {
					next = end;
				}
				if (lineWidth(s, start, end + 1) > width && end > start) {
					break;
				}
				end++;
			}
			if (end < s.length() && s.charAt(end) != '|' && next > start) {
				end = next;
			}
			next = end < s.length() && (s.charAt(end) == '|' || s.charAt(end) == ' ') ? end + 1 : end;
			breaks[2 * lines] = start;
			breaks[2 * lines++ + 1] = end;
			start = end == s.length() ? end + 1 : next;
		}
		textBlockHeight = lines * advance;
		if ((anchor & Graphics.VCENTER) != 0) {
			y -= textBlockHeight / 2;
		} else if ((anchor & Graphics.BOTTOM) != 0) {
			y -= textBlockHeight;
		}
		for (int i = 0; i < lines; i++) {
			drawLine(g, s, breaks[2 * i], breaks[2 * i + 1], x, y + i * advance, anchor);
		}
	}
}
