/**
 * 轮次：tick 为当前轮 (从 0 开始)，delta 为每轮加到怪物等级与掉率上的难度
 */
final class Clock {
	static int tick;
	/**
	 * Zero by default, so round 0 adds no difficulty.
	 */
	static int delta;
}
