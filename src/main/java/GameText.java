/**
 * 游戏文字
 */
final class GameText {
	/** 套装名称 */
	static final String[] extraStatNames = { "勇者套装", "骑士套装", "猎手套装", "法师套装", "狂战套装", "守护套装", "幸运套装", "王者套装" };
}
