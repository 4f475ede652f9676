/*
 * Static helpers shared across the game. They give bounded random numbers and chance rolls from
 * one Random, and overlap and point tests on {left, top, right, bottom} short boxes. They also
 * compute a fixed-point 0..255 direction angle and an integer square root. The rest load images
 * with a blank fallback and wrap and draw clipped text through TextRenderer with Resources.font.
 */
import java.util.Random;
import java.util.Vector;

import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 随机数与常用工具
 */
final class Rng {
	private static final Random random = new Random();

	/**
	 * 0..n-1 的随机整数
	 */
	static int nextInt(int n) {
		// The unsigned shift clears the sign bit so the remainder is never negative; n of 0 or
		// less returns 0 instead of throwing.
		return n <= 0 ? 0 : (random.nextInt() >>> 1) % n;
	}

	/** percent 分之百的概率 */
	static boolean chance(int percent) {
		return chance(percent, 100);
	}

	/** p/n 的概率 */
	static boolean chance(int p, int n) {
		// For n > 0, this is true in p of n cases, so p >= n always succeeds and p <= 0 never
		// does.
		return nextInt(n) < p;
	}

	static boolean roll(int percent) {
		return chance(percent, 100);
	}

	static boolean roll(int p, int n) {
		return chance(p, n);
	}

	/** 两个 {左, 上, 右, 下} 矩形是否相交; 左 >= 右 的矩形是空的 (动画帧没有该框) */
	static boolean overlaps(short[] a, short[] b) {
		// Comparisons are inclusive, so shared edges count. For example, {0,0,10,10} and
		// {10,5,20,15} overlap, while a box with left 5 and right 5 never overlaps anything.
		return a[0] < a[2] && b[0] < b[2] && a[0] <= b[2] && b[0] <= a[2] && a[1] <= b[3] && b[1] <= a[3];
	}

	/** 点是否在 {左, 上, 右, 下} 矩形内 */
	static boolean inRect(int x, int y, short[] r) {
		// All four edges are inclusive.
		return x >= r[0] && x <= r[2] && y >= r[1] && y <= r[3];
	}

	/**
	 * (dx, dy) 的方向角, 0..255: 0 向右, 64 向下, 128 向左, 192 向上
	 */
	static int angle(int dx, int dy) {
		int ax = Math.abs(dx), ay = Math.abs(dy);
		if (ax == 0 && ay == 0)
			return 0;
		// 第一象限内 0..64, atan(t) ~ t*32 + 11*t*(1-t) (t = 小/大, 0..1)
		int t = (ax > ay ? ay : ax) * 1024 / (ax > ay ? ax : ay);
		int a = (t * 32 + 11 * t * (1024 - t) / 1024) / 1024;
		// The remaining steps mirror the first-octant value: steep vectors reflect about 64,
		// negative dx about 128, negative dy about 256. For example, dx -10 with dy 0 gives 128.
		if (ay > ax)
			a = 64 - a;
		if (dx < 0)
			a = 128 - a;
		if (dy < 0)
			a = 256 - a;
		// The mask maps 256 back to 0. For example, dx 1000 with dy -1 gives a 0, then 256, then
		// 0.
		return a & 255;
	}

	/** 整数平方根 */
	static int isqrt(int n) {
		if (n <= 0)
			return 0;
		// Starts from the floating-point root and steps it down or up until r*r <= n < (r+1)^2, so
		// rounding cannot leave it one off. For example, n 15 gives 3.
		long r = (long) Math.sqrt(n);
		while (r * r > n)
			r--;
		while ((r + 1) * (r + 1) <= n)
			r++;
		return (int) r;
	}

	static int compare(int a, int b) {
		return a < b ? -1 : (a > b ? 1 : 0);
	}

	/** 读取图片 /name.png, 不存在时返回透明的 16x16 空图 */
	static Image loadImage(String name) {
		try {
			return Image.createImage("/" + name + ".png");
		} catch (Exception e) {
			System.out.println("missing image " + name);
			// Callers never get null, so a missing file just draws nothing.
			return Image.createRGBImage(new int[16 * 16], 16, 16, true);
		}
	}

	/** 已读取时直接返回 */
	static Image loadImage(String name, Image cached) {
		return cached != null ? cached : loadImage(name);
	}

	/** 描边文字 */
	static void drawText(Graphics g, String text, int x, int y, int anchor, int color, int outline) {
		TextRenderer.drawString(g, text, x, y, anchor, color, outline);
	}

	/**
	 * 按宽度折行, '&' 与 '\n' 强制换行
	 */
	static String[] wrapText(String text, Font font, int width) {
		Vector lines = new Vector();
		if (text != null) {
			int start = 0;
			for (int i = 0; i <= text.length(); i++) {
				// A virtual newline at the end flushes the last line. Empty text gives one empty
				// line, text ending in '&' gives a trailing empty line, and null gives none.
				char c = i < text.length() ? text.charAt(i) : '\n';
				if (c == '&' || c == '\n') {
					lines.addElement(text.substring(start, i));
					start = i + 1;
				} else if (i > start && font.substringWidth(text, start, i - start + 1) > width) {
					lines.addElement(text.substring(start, i));
					start = i;
				}
			}
		}
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	/** 半透明填充, color 为 ARGB */
	static void fillAlpha(Graphics g, int x, int y, int width, int height, int color) {
		// Drawn as a four-point polygon so the ARGB alpha is honoured; Graphics.setColor takes
		// only RGB.
		DirectUtils.getDirectGraphics(g).fillPolygon(new int[] { x, x + width, x + width, x }, 0, new int[] { y, y, y + height, y + height }, 0, 4, color);
	}

	/**
	 * 在矩形 (x, y, w, h) 内绘制折行文字, 文字从 y + offset 开始, 超出矩形的部分被裁掉
	 *
	 * @return 文字总高度
	 */
	static int drawWrapped(Graphics g, String text, int offset, int x, int y, int w, int h, int anchor,
			int color, int outline) {
		String[] lines = wrapText(text, Resources.font, w);
		int lineHeight = Resources.font.getHeight();
		// Saves the caller's clip, narrows it to the box, and restores it after drawing.
		int clipX = g.getClipX(), clipY = g.getClipY(), clipW = g.getClipWidth(), clipH = g.getClipHeight();
		g.clipRect(x, y, w, h);
		// Only the horizontal part of anchor is kept; TOP is forced so the lines stack downward
		// from y + offset.
		int tx = (anchor & Graphics.HCENTER) != 0 ? x + w / 2 : ((anchor & Graphics.RIGHT) != 0 ? x + w : x);
		int horizontal = anchor & (Graphics.LEFT | Graphics.HCENTER | Graphics.RIGHT);
		for (int i = 0; i < lines.length; i++)
			TextRenderer.drawString(g, lines[i], tx, y + offset + i * lineHeight, Graphics.TOP | horizontal, color,
					outline);
		g.setClip(clipX, clipY, clipW, clipH);
		// Counts every line, including those clipped away. For example, 5 lines at a 16 px font
		// height return 80.
		return lines.length * lineHeight;
	}

	/** box = {种类, x, y, w, h} */
	static int drawWrapped(Graphics g, String text, int offset, short[] box, int anchor, int color) {
		// box[0], the kind, is not used; outline -1 is passed through to TextRenderer.
		return drawWrapped(g, text, offset, box[1], box[2], box[3], box[4], anchor, color, -1);
	}

	/**
	 * 游戏时间 (毫秒) 的时 (unit 2), 分 (1), 秒 (0)
	 */
	static int timePart(int unit, long millis) {
		long seconds = millis / 1000L;
		// Hours do not wrap. For example, 3,725,000 ms gives hour 1, minute 2, second 5.
		return (int) (unit == 2 ? seconds / 3600L : (unit == 1 ? seconds / 60L % 60L : seconds % 60L));
	}
}
