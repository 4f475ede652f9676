/**
 * 主角的一个技能 (第 index 个，动作 id)。数值在 Tables.skillParams[index]。
 */
final class Skill {
	/**
	 * Indexed by index, not id; there are ten entries, so index must be 0..9.
	 */
	private static final String[] names = { "裂地斩", "旋风斩", "冲锋", "回旋击", "烈焰斩", "毒刃", "雷击", "吸血斩", "震地", "天崩" };
	private static final String[] descriptions = { "向前劈砍，造成额外伤害。", "旋转攻击，有几率使敌人中毒。",
			"冲向前方，有几率击晕敌人。", "回旋攻击，有几率吸取生命。", "火焰劈砍，伤害很高。", "淬毒之刃，有几率使敌人中毒。",
			"召唤雷电，有几率击晕敌人。", "吸取敌人的生命。", "重击地面，有几率击晕敌人。", "威力最大的绝技，有几率使敌人中毒。" };

	private short id;
	private int index;
	/**
	 * SaveManager.load sets this directly, without going through learn's point check.
	 */
	boolean learned;
	private int cooldown;
	private int hotkey = -1;

	Skill(short id, int index) {
		this.id = id;
		this.index = index;
	}

	/** 技能序号 (Tables.skillParams/skillStates 的行) */
	int getIndex() {
		return index;
	}

	boolean isLearned() {
		return learned;
	}

	boolean isOpen() {
		return learned;
	}

	/** 用技能点学习；技能点不够或已学过时返回 false */
	boolean learn() {
		Hero hero = GameState.player;
		// The cost comes from skillParams column 3 and is taken from vals[11]. For example, 5
		// points and cost 3 leave 2.
		if (learned || hero == null || hero.vals[11] < getCost())
			return false;
		hero.vals[11] -= getCost();
		learned = true;
		return true;
	}

	/** 遗忘技能：退回技能点，清掉它的快捷键 */
	void reset() {
		if (!learned)
			return;
		learned = false;
		cooldown = 0;
		hotkey = -1;
		if (GameState.player != null)
			GameState.player.vals[11] += getCost();
		// Matches hotkey slots by the action id, not by index, and clears every slot that holds
		// it.
		for (int i = 0; i < Hero.skillSlots.length; i++)
			if (Hero.skillSlots[i] == id)
				Hero.skillSlots[i] = -1;
	}

	void setHotkey(int slot) {
		hotkey = slot;
	}

	int getCooldown() {
		return cooldown;
	}

	/** 不小于 0 */
	void setCooldown(int ticks) {
		// Negative values clamp to 0, so a countdown can subtract past zero and still read 0.
		cooldown = ticks < 0 ? 0 : ticks;
	}

	int getCooldownTime() {
		return Tables.skillParams[index][1];
	}

	short getMpCost() {
		return Tables.skillParams[index][0];
	}

	/** [4] 附加伤害，[9] 伤害%，[10] 效果几率% */
	short[] getBonuses() {
		return Tables.skillParams[index];
	}

	int getCost() {
		return Tables.skillParams[index][3];
	}

	int getIcon() {
		return Tables.skillParams[index][5];
	}

	String getName() {
		return names[index];
	}

	String getDescription() {
		return descriptions[index];
	}
}
