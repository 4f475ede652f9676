/**
 * 当前界面动画用的动画组 (FrameManager 的菜单开场动画设为 Layout.introFrames)
 */
final class Animation {
	/**
	 * A single static slot, so only one screen animation group is held at a time.
	 */
	static Animator frames;
}
