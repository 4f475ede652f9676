/**
 * 战斗 (奖励界面结束时清除)
 */
final class Battle {
	/**
	 * Set together with GameState.inBattle when a PK challenge starts.
	 */
	static boolean active;
}
