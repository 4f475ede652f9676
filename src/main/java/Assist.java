/**
 * 辅助菜单的步骤 (Game.assistLocked 时保留)
 */
final class Assist {
	/**
	 * Static, so the step survives closing and reopening the menu.
	 */
	static int step;
}
