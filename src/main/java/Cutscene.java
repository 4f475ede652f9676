/**
 * 剧情动画播放中
 */
final class Cutscene {
	/**
	 * A single static flag shared game-wide, false until it is set.
	 */
	static boolean playing;
}
