/**
 * locked 为 true 时怪物只能待机
 */
final class SessionFlags {
	/**
	 * Static, so it stays set across maps until something clears it.
	 */
	static boolean locked;
}
