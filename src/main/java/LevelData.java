/**
 * 关卡数据：怪物巡逻路线、主角初始记录、各地图的怪物
 */
final class LevelData {
	/** [路线][i] = {路径号, 重复次数, 动作} */
	static short[][][] waypointData = { { { 0, 3, 1 } } };
	/** [路径] = {x0, y0, dx1, dy1, dx2, dy2, ...} 每帧移动：左右来回 48 像素 */
	static short[][] pathData = { { 0, 0, 4, 0, 4, 0, 4, 0, 4, 0, 4, 0, 4, 0, 4, 0, 4, 0, 4, 0, 4, 0, 4, 0, 4, 0, -4, 0, -4, 0,
			-4, 0, -4, 0, -4, 0, -4, 0, -4, 0, -4, 0, -4, 0, -4, 0, -4, 0, -4, 0 } };
	/**
	 * [地图] = 角色记录列表，[0] 为种类：0 怪物 (Enemy 的 attr)，1 巡逻兵 (PatrolUnit 的 attrs)。
	 * 第一张地图：近战 (掉宠物蛋)、冲刺、射击、巡逻路线的怪物各一只，一个巡逻兵
	 */
	static short[][][] spawns = { { monster(200, 120, 0), monster(330, 150, 1), monster(450, 100, 2), monster(520, 170, 3),
			patrolUnit(320, 60) } };
	/** 城镇地图 (旅馆) */
	static int[] towns = { 4 };
	/** 出口 {地图, 左, 上, 右, 下, 目标地图, x, y, 方向, 到达后剧情行走到的 x (-1 不走)}：野外右边的缺口通城镇，城镇左边的缺口回野外 */
	static short[][] exits = { { 0, 624, 96, 640, 144, 4, 24, 264, 1, -1 }, { 4, 0, 256, 16, 288, 0, 600, 120, 0, 540 } };
	/** [地图] = 城镇人物 {0 NPC / 1 商人, 动画组, x, y, 朝向, NPC 的话 (talks 的行) / 商店编号 (GameData 的行, -1 仓库)}；话为 null 的人交任务 (Quest.talk) */
	static String[][] talks = { { "竞猜老板", "怪物竞猜！按1、2、3键押注一号、二号或三号怪物，猜中得小金币，连续猜中奖励更多。" }, { "旅馆老板", null } };
	/**
	 * Indexed by map id; maps 0 to 3 have nobody, map 4 is the town. The row with -1 is the
	 * warehouse merchant.
	 */
	static short[][][] people = { {}, {}, {}, {}, { { 0, 62, 100, 200, 1, 0 }, { 1, 63, 200, 200, 0, 0 }, { 1, 63, 280, 200, 0, -1 },
			{ 0, 62, 90, 264, 0, 1 } } };

	/** 怪物记录：动画组 3，掉落道具与钱币；kind 0 近战 (掉宠物蛋)，1 冲刺，2 射击 (子弹为特效 38)，3 沿路线 0 巡逻 */
	static short[] monster(int x, int y, int kind) {
		// Fields left at 0 are zero; -1 in 21, 22, 47 and 57 means none, and each kind then sets
		// only its own fields.
		short[] a = new short[58];
		a[6] = 3;
		a[8] = (short) x;
		a[9] = (short) y;
		a[21] = a[22] = a[47] = a[57] = -1;
		a[23] = 10;
		a[37] = 50;
		a[29] = 60;
		a[30] = 20;
		a[41] = 30;
		a[33] = 40;
		a[34] = 20;
		a[39] = 40;
		a[46] = 1;
		a[50] = 50;
		a[55] = 3;
		a[56] = 100;
		if (kind == 0) {
			a[47] = 0;
			a[48] = 100;
		} else if (kind == 1) {
			a[31] = 160;
			a[32] = 30;
			a[38] = 60;
		} else if (kind == 2) {
			a[22] = 38;
			a[35] = 240;
			a[36] = 30;
			a[42] = 50;
		} else
			a[21] = 0;
		return a;
	}

	/** 巡逻兵：动画组 4，生命 200，攻击 6 (踩倒主角，伤害很小)，20% 受击反应，立即巡逻 */
	static short[] patrolUnit(int x, int y) {
		short[] a = new short[25];
		a[0] = 1;
		a[6] = 4;
		a[8] = (short) x;
		a[9] = (short) y;
		a[21] = 200;
		a[22] = 6;
		a[23] = 20;
		return a;
	}

	static boolean isTown(int id) {
		for (int i = 0; i < towns.length; i++)
			if (towns[i] == id)
				return true;
		return false;
	}

	/** 新主角 (或 PK 对手) 的属性记录：第一张地图 (40, 120)，面向右 */
	static short[] newHero() {
		short[] p = new short[58];
		p[6] = 0;
		p[8] = 40;
		p[9] = 120;
		p[16] = 1;
		p[23] = 0;
		p[24] = 0;
		p[25] = 0;
		p[26] = 1;
		p[27] = 1;
		return p;
	}

	/** 地图 id 上 (x, y) 处的出口，没有则 null */
	static short[] exitAt(int id, int x, int y) {
		for (int i = 0; i < exits.length; i++) {
			short[] e = exits[i];
			// Left and top are inclusive, right and bottom exclusive.
			if (e[0] == id && x >= e[1] && y >= e[2] && x < e[3] && y < e[4])
				return e;
		}
		return null;
	}

	/** 放置地图 id 的 NPC 与商人 (站着的角色) */
	static void spawnPeople(int id) {
		// A map id out of range places nobody.
		for (int i = 0; id >= 0 && id < people.length && i < people[id].length; i++) {
			int slot = GameState.findFreeSlot();
			short[] p = people[id][i];
			Npc n = new Npc();
			n.talk = (byte) p[5];
			if (p[0] == 1) {
				// For a merchant the Npc is replaced, so p[5] ends up only in shop.
				n = new Merchant();
				((Merchant) n).shop = (byte) p[5];
			}
			short[] record = new short[17];
			record[1] = (short) slot;
			record[6] = p[1];
			record[8] = p[2];
			record[9] = p[3];
			// Both facing fields take the same direction.
			record[15] = record[16] = p[4];
			n.applyRecord(record);
			n.initialize();
			GameState.actors[slot] = n;
			GameState.actorOrder[GameState.actorCount++] = (short) slot;
		}
	}

	/** 放置地图 id 的怪物 */
	static void spawn(int id) {
		if (id < 0 || id >= spawns.length)
			return;
		for (int i = 0; i < spawns[id].length; i++)
			if (place(spawns[id][i]) == null)
				return;
	}

	/** 按记录 (复制一份) 放一个角色到空槽，返回它；没有空槽返回 null */
	static Actor place(short[] source) {
		int slot = GameState.findFreeSlot();
		if (slot < 0)
			return null;
		Actor e = source[0] == 1 ? new PatrolUnit() : new Enemy();
		// A copy, so writing the slot number into record[1] leaves the shared spawns template
		// unchanged.
		short[] record = new short[source.length];
		System.arraycopy(source, 0, record, 0, record.length);
		record[1] = (short) slot;
		e.applyRecord(record);
		e.initialize();
		e.setFlag(16);
		e.setFlag(8);
		GameState.actors[slot] = e;
		// 巡逻兵不在怪物表里：主角与怪物的攻击打不到它 (它的状态表没有受击状态 13..18)
		if (e instanceof Enemy)
			GameState.enemyIds[GameState.enemyCount++] = (short) slot;
		return e;
	}
}
