import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 地图图块集 (TileMap.sprites)：一张横排的 PNG，每个图块是高 × 高的正方形，第 frame 块在 x = frame × 高。
 * 记录 (在地图文件的精灵表里)：s32 PNG 长度，PNG 字节。load 正好读完一条记录。
 */
final class TileSheet {
	private Image image;

	static TileSheet load(DataInputStream in) throws IOException {
		// A negative length fails at the array size, before any image is made.
		byte[] png = new byte[in.readInt()];
		in.readFully(png);
		TileSheet s = new TileSheet();
		s.image = Image.createImage(png, 0, png.length);
		return s;
	}

	void release() {
		// Afterwards draw returns without drawing.
		image = null;
	}

	/** transform 为 javax.microedition.lcdui.game.Sprite 的 TRANS_* 值 */
	void draw(Graphics g, int frame, int x, int y, int anchor, int transform) {
		if (image == null)
			return;
		int size = image.getHeight();
		// Frames past the strip's end draw nothing; a 16 px high, 64 px wide strip allows frames
		// 0..3.
		if ((frame + 1) * size > image.getWidth())
			return;
		g.drawRegion(image, frame * size, 0, size, size, transform, x, y, anchor);
	}
}
