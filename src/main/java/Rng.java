import java.util.Random;

/**
 * 随机数与常用工具
 */
final class Rng {
	private static final Random random = new Random();

	/**
	 * 0..n-1 的随机整数
	 */
	static int nextInt(int n) {
		return n <= 0 ? 0 : (random.nextInt() >>> 1) % n;
	}
}
