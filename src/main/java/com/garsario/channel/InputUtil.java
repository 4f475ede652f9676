package com.garsario.channel;

import javax.microedition.lcdui.Canvas;

/**
 * 按键输入辅助类.
 * 
 */
final class InputUtil {

	/**
	 * 当前按住的键.
	 */
	public static int heldKeys;

	/**
	 * 按键缓冲.
	 */
	private static int[] buffer = new int[0x6];
	private static int head;
	/**
	 * 本帧按下过的键.
	 */
	private static int latched;
	/**
	 * 每帧一次: 取出缓冲里的按键, 清空缓冲.
	 */
	static void latch() {
		// Buffered keys are OR'ed into one mask, so their order and repeats are lost.
		int keys = 0;
		for (int i = 0; i < head; i++)
			keys |= buffer[i];
		latched = keys;
		head = 0;
	}
	
	/**
	 * 将控制符压入队列.
	 * @param control 结果
	 * @return 压成功与否
	 */
	public static boolean enqueue(final int control) {
		// At most five keys are held per frame. Once head reaches 5, (5 + 1) % 6 is 0 and further
		// keys are rejected until latch() resets head.
		if ((head + 1) % (0x6) == 0)
			return false;
		buffer[head] = control;
		head = (head + 1) % (0x6);
		return true;
	}

	/**
	 * 判断是否支持.
	 * @return 始终返回false
	 */
	public static boolean isSupported() {
		return false;
	}
	
	/**
	 * 判断本帧是否按下过flag中的键.
	 * @param flag 按键标志位
	 * @return flag为0时返回true
	 */
	public static boolean hasFlag(final int flag) {
		if (flag == 0)
			return true;
		if ((latched & flag) != 0)
			return true;
		return false;
	}

	/**
	 * 检测特殊按键额外值.
	 * @param gameAction 游戏动作
	 * @param keyCode 按键号
	 * @return 按键对应的标志位，没有则为0
	 */
	public static int getKeyFlag(final int gameAction, final int keyCode) {
		// 先检测特殊按键
		switch (gameAction) {
		case Canvas.LEFT:
			return 4;

		case Canvas.DOWN:
			return 2;

		case Canvas.RIGHT:
			return 8;

		case Canvas.UP:
			return 1;

		case Canvas.FIRE:
			return 262144;
		}

		// 非特殊按键
		switch (keyCode) {
		case '*':
			return 16384;

		case '#':
			return 32768;

		default:
			return 0;
		}
	}
}
