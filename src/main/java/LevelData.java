/**
 * 关卡数据：怪物巡逻路线、主角初始记录、各地图的怪物
 */
final class LevelData {
	/** [路线][i] = {路径号, 重复次数, 动作} */
	static short[][][] waypointData = { { { 0, 1, 0 } } };
	/** [路径] = {x0, y0, dx1, dy1, dx2, dy2, ...} 每帧移动 */
	static short[][] pathData = { { 0, 0, 2, 0, 2, 0, -2, 0, -2, 0 } };
	/** [地图] = 怪物记录 (Enemy 的 attr) 列表：第一张地图有两只怪物 */
	static short[][][] spawns = { { monster(200, 120), monster(330, 150) } };
	/** 城镇地图 (旅馆) */
	static int[] towns = { 4 };
	/** 出口 {地图, 左, 上, 右, 下, 目标地图, x, y, 方向, 到达后剧情行走到的 x (-1 不走)}：野外右边的缺口通城镇，城镇左边的缺口回野外 */
	static short[][] exits = { { 0, 624, 96, 640, 144, 4, 24, 264, 1, -1 }, { 4, 0, 256, 16, 288, 0, 600, 120, 0, 540 } };
	/** [地图] = 城镇人物 {0 NPC / 1 商人, 动画组, x, y, 朝向, 商店编号 (GameData 的行, -1 仓库)} */
	static short[][][] people = { {}, {}, {}, {}, { { 0, 62, 100, 200, 1 }, { 1, 63, 200, 200, 0, 0 }, { 1, 63, 280, 200, 0, -1 } } };

	/** 怪物记录：动画组 3，近身攻击，掉落道具与小金币 */
	static short[] monster(int x, int y) {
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
			if (e[0] == id && x >= e[1] && y >= e[2] && x < e[3] && y < e[4])
				return e;
		}
		return null;
	}

	/** 放置地图 id 的 NPC 与商人 (站着的角色) */
	static void spawnPeople(int id) {
		for (int i = 0; id >= 0 && id < people.length && i < people[id].length; i++) {
			int slot = GameState.findFreeSlot();
			short[] p = people[id][i];
			Npc n = new Npc();
			if (p[0] == 1) {
				n = new Merchant();
				((Merchant) n).shop = (byte) p[5];
			}
			short[] record = new short[17];
			record[1] = (short) slot;
			record[6] = p[1];
			record[8] = p[2];
			record[9] = p[3];
			record[15] = record[16] = p[4];
			n.applyRoute(record);
			n.initialize();
			GameState.actors[slot] = n;
			GameState.actorOrder[GameState.actorCount++] = (short) slot;
		}
	}

	/** 放置地图 id 的怪物 */
	static void spawn(int id) {
		for (int i = 0; id < spawns.length && i < spawns[id].length; i++) {
			int slot = GameState.findFreeSlot();
			if (slot < 0)
				return;
			Enemy e = new Enemy();
			short[] record = new short[spawns[id][i].length];
			System.arraycopy(spawns[id][i], 0, record, 0, record.length);
			record[1] = (short) slot;
			e.applyRoute(record);
			e.initialize();
			e.setFlag(16);
			e.setFlag(8);
			GameState.actors[slot] = e;
			GameState.enemyIds[GameState.enemyCount++] = (short) slot;
		}
	}
}
