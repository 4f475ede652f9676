/**
 * 与 KeyInput 相同 (FrameManager 用这个名字)
 */
final class Keys {
	static boolean pressed(int mask) {
		return KeyInput.isPressed(mask);
	}
}
