/**
 * 掉落的钱币：拾取时得到金钱 (5 + 主角等级 × 5)。
 */
public final class MoneyPickup extends Pickup {
	public final void collect(Hero hero) {
		// The amount comes from the level in vals[0]. For example, a level 4 hero gets 5 + 20 =
		// 25.
		hero.gainGold(5 + 5 * hero.vals[0]);
		remove();
	}
}
