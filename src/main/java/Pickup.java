/**
 * 地上的掉落物：vals[14] 种类 (1 物品，2 宠物蛋)，vals[15] 物品 id / 宠物种类，props[7] 图标动作。
 * 画在图标动画组 (GameState.iconAnimatorIndex) 里。主角按攻击键拾取 (Hero 在 Pet.drops 中找)。
 */
public class Pickup extends Actor {
	/** GameState.findActor 的模板种类 */
	public static int typePickup = 0, typeMoney = 1;

	static {
		// 掉落时从模板复制 (GameState.acquire)，第一次用到掉落物时放好两个模板
		GameState.templates[typePickup] = template(new Pickup(), 0);
		// The money template's icon comes from column 0 of item table row 42.
		GameState.templates[typeMoney] = template(new MoneyPickup(), Tables.itemTable[42][0]);
	}

	private static Actor template(Pickup p, int icon) {
		short[] record = new short[20];
		// Record slot 6 holds the icon animator group and slot 7 the icon action; initialize then
		// runs on the filled record.
		record[6] = (short) GameState.iconAnimatorIndex;
		record[7] = (short) icon;
		record[16] = 1;
		p.applyRecord(record);
		p.initialize();
		return p;
	}

	public final void initialize() {
		// The 16 stat slots are enough to hold the kind in vals[14] and the item id or pet type in
		// vals[15].
		newStats(16);
		setFlag(8);
	}

	/** 图标不随状态变化 */
	public final void applyStateAnim() {
	}

	public final boolean update() {
		return false;
	}

	/** 与 a 的脚下点足够近 */
	public final boolean isTouching(Actor a) {
		// Both bounds are inclusive, 20 px across and 12 px down; a removed pickup (flag 8192)
		// never touches anything.
		return !hasFlag(8192) && Math.abs(a.props[8] - props[8]) <= 20 && Math.abs(a.props[9] - props[9]) <= 12;
	}

	/** 交给主角，然后从场上移走 */
	public void collect(Hero hero) {
		if (vals[14] == 2) {
			// 宠物蛋孵化：没有宠物时新宠物立即跟随 (开关 6 不为 -1：换地图时召唤宠物)
			Pet pet = Pet.create(vals[15]);
			// The egg is removed even when addPet refuses the pet. A new pet is summoned only if
			// the hero has none, and stats are then recalculated so its bonus applies.
			if (hero.addPet(pet) && hero.pet == null) {
				GameState.switches[6] = 0;
				hero.switchPet(pet);
				hero.recalcStats((byte) 1);
			}
		} else
			hero.addConsumable(Item.createItem((short) 1, vals[15]), true);
		remove();
	}

	/** 从角色表里移走 */
	final void remove() {
		// The flag is set first so isTouching stops matching at once; every slot in the actor
		// table that points here is cleared.
		setFlag(8192);
		for (int i = 0; i < GameState.actors.length; i++)
			if (GameState.actors[i] == this)
				GameState.actors[i] = null;
	}

	public final byte[][] getSpriteMap() {
		return null;
	}

	/** 掉落物不会被攻击 */
	public final boolean canAct() {
		return false;
	}
}
