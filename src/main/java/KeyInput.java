/*
 * Turns key events into per-key bits and hands them out once per frame. Canvas callbacks map a key
 * code through bitOf and pass the bit to keyPressed or keyReleased, which update down and latched
 * under the class lock. latch, called at the start of each frame, moves latched into pressed, so a
 * key tapped and released between two frames still reads as pressed for exactly one frame. The
 * query methods then read pressed and down without locking, and reset clears all three masks.
 */
import javax.microedition.lcdui.Canvas;

/**
 * 按键状态。每个键一位：上下左右 1/2/4/8，数字键 n 为 16 << n，* 16384，# 32768，
 * 左软键 65536，右软键 131072，确定 262144。
 */
final class KeyInput {
	/** 按住的键 */
	private static int down;
	/** 上一帧之后新按下的键 (由 latch 转为 pressed) */
	private static int latched;
	/** 本帧新按下的键 */
	private static int pressed;
	/** 为 true 时按住的键每帧都算按下 (游戏中行走) */
	static boolean holdRepeats;

	/** 键码对应的位，未知的键为 0 */
	static int bitOf(Canvas canvas, int keyCode) {
		// Key codes -6 and -7 are matched before getGameAction, so they always map to the soft-key
		// bits.
		if (keyCode == -6)
			return 65536;
		if (keyCode == -7)
			return 131072;
		// Digits shift from bit 4 upward, for example KEY_NUM5 gives 16 << 5 = 512 and KEY_NUM9
		// gives 8192.
		if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9)
			return 16 << (keyCode - Canvas.KEY_NUM0);
		if (keyCode == Canvas.KEY_STAR)
			return 16384;
		if (keyCode == Canvas.KEY_POUND)
			return 32768;
		int action = 0;
		// MIDP's getGameAction throws IllegalArgumentException for a code that is not a valid key,
		// which here becomes bit 0.
		try {
			action = canvas.getGameAction(keyCode);
		} catch (IllegalArgumentException e) {
			return 0;
		}
		switch (action) {
		case Canvas.UP:
			return 1;
		case Canvas.DOWN:
			return 2;
		case Canvas.LEFT:
			return 4;
		case Canvas.RIGHT:
			return 8;
		case Canvas.FIRE:
			return 262144;
		default:
			return 0;
		}
	}

	static synchronized void keyPressed(int bit) {
		down |= bit;
		latched |= bit;
	}

	static synchronized void keyReleased(int bit) {
		down &= ~bit;
	}

	/** 每帧开始时调用：收下上一帧之后按下的键 */
	static synchronized void latch() {
		pressed = latched;
		latched = 0;
	}

	/** mask 中有键本帧按下 (holdRepeats 时按住也算) */
	static boolean isPressed(int mask) {
		return ((holdRepeats ? pressed | down : pressed) & mask) != 0;
	}

	/** mask 中有键按住 */
	static boolean isDown(int mask) {
		// Including pressed means a key that was released before the frame started still counts as
		// down during that frame.
		return ((down | pressed) & mask) != 0;
	}

	static boolean anyKeyPressed() {
		return pressed != 0;
	}

	static boolean hasKeyEvent() {
		return pressed != 0;
	}

	static synchronized void reset() {
		down = 0;
		latched = 0;
		pressed = 0;
	}
}
