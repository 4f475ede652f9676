/**
 * 战斗中下一次伤害用大数字显示
 */
final class BattleView {
	/**
	 * Static, so one setting affects the next damage shown anywhere.
	 */
	static boolean showDamage;
}
