/*
 * Builds a companion from a Tables.petTable row: create fills a placement record, and initialize
 * copies the row's life, attack, defence and bonus columns into vals. Each frame, and only while
 * active, update runs three cases. State 1 follows the hero and sometimes switches to state 5 when
 * an enemy is near. State 5 strikes on the attack frame. Any other state returns to 1 when its
 * animation ends. Half its attack and defence feed the hero's stats.
 */
import java.util.Vector;

/**
 * 宠物：跟在主角身后，附近有敌人时攻击。种类的数值在 Tables.petTable。
 * vals：[0] 等级 [2][3] 生命 [4][5] 体力 [6] 攻击 [7] 防御 [15] 经验 [17] 属性 [27] 暴击加成
 * [32] 经验加成% [33] 附加效果 [34] 效果几率% [36] 吸血%。
 */
public final class Pet extends Actor {
	/** 地上的掉落物 (Pickup) */
	public static Vector drops = new Vector();

	public int id;
	/** 已召唤 */
	public boolean active;

	/** 新宠物；type 为 -1 时随机种类 */
	public static Pet create(int type) {
		// Any out-of-range type, including -1, picks a random row.
		if (type < 0 || type >= Tables.petTable.length)
			type = Rng.nextInt(Tables.petTable.length);
		short[] row = Tables.petTable[type];
		Pet pet = new Pet();
		short[] record = new short[20];
		// initialize reads the type back as props[2], so applyRecord must run before it.
		record[2] = (short) type;
		record[6] = row[1];
		record[16] = 1;
		pet.applyRecord(record);
		pet.initialize();
		return pet;
	}

	public final void initialize() {
		short[] row = Tables.petTable[props[2]];
		newStats(37);
		vals[0] = 1;
		vals[2] = vals[3] = row[2];
		vals[4] = vals[5] = 50;
		vals[6] = row[3];
		vals[7] = row[4];
		vals[32] = row[5];
		vals[17] = row[6];
		vals[27] = row[7];
		vals[33] = row[8];
		vals[34] = row[9];
		vals[36] = row[10];
		props[1] = Short.MAX_VALUE;
		dir = facingDir = props[15];
		animFrame = flipped = props[16];
		setState((short) 1);
	}

	/** 动作号与状态号相同 */
	public final void applyStateAnim() {
		setAnim(props[3]);
	}

	/** 加到主角的属性上 (重算属性时) */
	public final void applyBonus(Hero hero) {
		hero.stats[4] += vals[6] / 2;
		hero.stats[5] += vals[7] / 2;
	}

	/** 宠物不会让主角隐身 */
	public final boolean isHidden() {
		return false;
	}

	public final void healHp(int amount) {
		applyDamage(amount);
	}

	public final boolean update() {
		Hero hero = GameState.player;
		if (!active || hasFlag(8192) || hero == null)
			return false;
		switch (props[3]) {
		case 5:
			if (isFrameStart() && checkAttackFrame())
				strike();
			if (isAnimDone())
				setState((short) 1);
			break;
		case 1:
			follow(hero);
			// About a 5% roll per following frame, and only while Support.enabled is set.
			if (Support.enabled && Rng.nextInt(100) < 5 && enemyNear())
				setState((short) 5);
			break;
		default:
			if (isAnimDone())
				setState((short) 1);
		}
		return false;
	}

	/** 走到主角身后 30 像素处 */
	private void follow(Hero hero) {
		// The target is 30 px to one side of the hero, chosen by its flip, and 10 px above its
		// feet. For example, a hero at x 100 with flip 0 gives target x 130.
		int dx = hero.props[8] + (hero.props[16] == 0 ? 30 : -30) - props[8];
		int dy = hero.props[9] - 10 - props[9];
		// When the pet is more than 60 px off on either axis, it jumps to the hero instead of
		// walking, so it cannot be left behind.
		if (Math.abs(dx) > 60 || Math.abs(dy) > 60) {
			setPos(hero.props[8], (short) (hero.props[9] - 10));
			return;
		}
		// Dead zones of 4 px across and 3 px down keep it from jittering around the target.
		if (Math.abs(dx) > 4)
			move(dx < 0 ? 0 : 1, 3, 0);
		if (Math.abs(dy) > 3)
			move(dy < 0 ? 2 : 3, 0, 2);
		// Faces the way it is moving; when nearly in place, it copies the hero's flip.
		animFrame = dx < -4 ? 0 : dx > 4 ? 1 : hero.props[16];
		resetAnim();
	}

	private boolean enemyNear() {
		for (int i = 0; i < GameState.enemyCount; i++) {
			Actor e = GameState.actors[GameState.enemyIds[i]];
			// An enemy counts as near when it is active, on the same line and less than 50 px away
			// horizontally.
			if (e != null && e.isActive() && onSameLine(e) && Math.abs(e.props[8] - props[8]) < 50)
				return true;
		}
		return false;
	}

	private void strike() {
		short[] box = getAttackBox();
		for (int i = 0; i < GameState.enemyCount; i++) {
			Actor e = GameState.actors[GameState.enemyIds[i]];
			if (e != null && onSameLine(e) && e.isActive() && e.canAct() && Rng.overlaps(box, e.getBodyBox())) {
				// Each overlapping enemy is set to state 13 before it takes damage equal to the
				// pet's attack in vals[6].
				e.setState((short) 13);
				e.takeHit(this, vals[6]);
			}
		}
	}

	/** 宠物不会死：生命最少留 1 */
	public final boolean takeHit(Actor attacker, int damage) {
		boolean hit = super.takeHit(attacker, damage);
		if (vals[2] < 1)
			vals[2] = 1;
		return hit;
	}

	public final byte[][] getSpriteMap() {
		return null;
	}

	public final boolean canAct() {
		// Cannot be targeted while inactive, flagged 8192, or in states 13 to 22.
		return active && hasFlag(16) && hasFlag(8) && !hasFlag(8192) && (props[3] < 13 || props[3] > 22);
	}
}
