/**
 * 技能快捷键与技能表：与 Hero 的是同一个数组。
 */
final class Rules {
	/** = Hero.skillSlots */
	static final short[] hotkeys = Hero.skillSlots;
	/** = Hero.skillIds */
	static final short[] skillIds = Hero.skillIds;
}
