/**
 * 套装效果面板
 */
final class SetBonusPanel {
	/** 当前生效的套装效果 (Hero 换装时写入) */
	static boolean[] activeBonuses = new boolean[18];
}
