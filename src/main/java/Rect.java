/**
 * 矩形 (屏幕坐标)
 */
final class Rect {
	/**
	 * Stores width and height, not the far edges used by the short[] {left, top, right, bottom}
	 * boxes in Rng.
	 */
	int x, y, width, height;

	Rect(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
}
