/*
 * Floating text built from a type index and either a number or a string. The type picks the colour
 * and the prefix from two parallel tables. The world position is stored and the text is drawn
 * through update each frame. update draws on the first 16 calls, rising 2 pixels per call, and
 * returns false on the 17th call so the owner can drop it.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * 飘字：在世界坐标 (x, y) 的头顶出现，上升约 1 秒后消失 (放在 GameState.messages 里)。
 * 种类：0 生命+ 1 体力+ 2 经验+ 3 金钱+ 4 获得物品 5 获得装备 9 体力不足 13 伤害或提示。
 */
final class FloatText {
	private static final int[] colors = { 0x00ff00, 0x00c0ff, 0xffff00, 0xffd000, 0xffffff, 0xffa0ff, 0, 0, 0, 0xff8080,
			0, 0, 0, 0xff3030 };
	private static final String[] prefixes = { "+", "+", "经验+", "金钱+", "获得", "获得", "", "", "", "", "", "", "", "-" };

	private String text;
	private int color;
	private int x, y;
	private int age;

	FloatText(int type, int value, int x, int y) {
		// Type 9 ignores the value and shows fixed text. Other types prepend their prefix, for
		// example type 2 with 30 gives "经验+30".
		this(type, type == 9 ? "体力不足!" : prefixes[type] + value, x, y);
	}

	FloatText(int type, String text, int x, int y) {
		if (type == 4 || type == 5)
			text = prefixes[type] + text;
		this.text = text;
		this.color = colors[type];
		this.x = x;
		// The text starts 50 pixels above the given point, roughly above a character's head.
		this.y = y - 50;
	}

	/** 画一帧并上升；到时间返回 false (调用者移除) */
	boolean update(Graphics g, int cameraX, int cameraY) {
		if (++age > 16)
			return false;
		int sx = x - cameraX, sy = y - cameraY - age * 2;
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
		g.setColor(0);
		g.drawString(text, sx + 1, sy + 1, Graphics.HCENTER | Graphics.BOTTOM);
		g.setColor(color);
		g.drawString(text, sx, sy, Graphics.HCENTER | Graphics.BOTTOM);
		return true;
	}
}
