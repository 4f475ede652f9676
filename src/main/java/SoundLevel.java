/**
 * 音量 0..5
 */
final class SoundLevel {
	/**
	 * Shared static that starts at 3; any class may read or reassign it.
	 */
	static int level = 3;
}
