/**
 * 统计：0 游戏时间，1 最高连击，2 等级，3 反击次数，4 金钱，5 花费，7 击杀数，8 最高伤害。记录各项的最高值
 */
final class StatTracker {
	static int[] best = new int[9];

	/**
	 * Keeps only the highest value; id must be 0..8 or the array index throws.
	 */
	static void record(byte id, int value) {
		if (value > best[id])
			best[id] = value;
	}
}
