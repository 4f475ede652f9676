/*
 * Draws text in the shared font and normalises the anchor so drawString always gets one horizontal
 * and one vertical flag. If an outline colour is given, the text is first drawn one pixel left,
 * right, up and down in that colour, then once on top in the fill colour.
 */
import javax.microedition.lcdui.Graphics;

/**
 * 文字绘制
 */
final class TextRenderer {

	/**
	 * 绘制文字, outline 不为 -1 时先用该颜色描边; anchor 可含 VCENTER (按字体高度居中)
	 */
	static void drawString(Graphics g, String text, int x, int y, int anchor, int color, int outline) {
		if (text == null)
			return;
		g.setFont(Resources.font);
		if ((anchor & Graphics.VCENTER) != 0) {
			y -= Resources.font.getHeight() / 2;
			// MIDP drawString rejects VCENTER, so y is raised by half the font height and TOP is
			// used instead; a 16-pixel font raises y by 8.
			anchor = (anchor & ~Graphics.VCENTER) | Graphics.TOP;
		}
		if ((anchor & (Graphics.LEFT | Graphics.HCENTER | Graphics.RIGHT)) == 0)
			anchor |= Graphics.LEFT;
		if ((anchor & (Graphics.TOP | Graphics.BASELINE | Graphics.BOTTOM)) == 0)
			anchor |= Graphics.TOP;
		if (outline != -1) {
			g.setColor(outline);
			g.drawString(text, x - 1, y, anchor);
			g.drawString(text, x + 1, y, anchor);
			g.drawString(text, x, y - 1, anchor);
			g.drawString(text, x, y + 1, anchor);
		}
		g.setColor(color);
		g.drawString(text, x, y, anchor);
	}

	/** 无描边 */
	static void drawString(Graphics g, String text, int x, int y, int anchor, int color) {
		drawString(g, text, x, y, anchor, color, -1);
	}
}
