/**
 * 商人：站在原地；巡逻兵 (PatrolUnit) 撞到会把他打得踉跄 (状态 1，动画播完回到 0)。
 */
public final class Merchant extends Npc {
	/** 商店编号 (GameData 的行)；-1 为仓库 */
	public byte shop;

	public final void initialize() {
		super.initialize();
		// Sets current and maximum life (vals 2 and 3) to 100.
		vals[2] = vals[3] = 100;
		setFlag(16);
		setFlag(8);
	}

	public final boolean update() {
		// Any non-zero state, such as the stagger, returns to standing state 0 once its animation
		// ends.
		if (props[3] != 0 && isAnimDone())
			setState((short) 0);
		return false;
	}

	public final boolean canAct() {
		return hasFlag(16) && hasFlag(8) && !hasFlag(8192) && props[3] == 0;
	}

	/** 被撞时踉跄，不会倒下 */
	public final boolean takeHit(Actor attacker, int damage) {
		// A hit while already staggering or flagged 8192 is ignored and reported as missed, so the
		// stagger never restarts.
		if (!canAct())
			return false;
		setState((short) 1);
		return true;
	}
}
