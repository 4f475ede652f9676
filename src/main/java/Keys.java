/**
 * 按键查询：pressed 即 KeyInput.isPressed
 */
final class Keys {
	/**
	 * Honours KeyInput.holdRepeats, so held keys repeat while walking.
	 */
	static boolean pressed(int mask) {
		return KeyInput.isPressed(mask);
	}
}
