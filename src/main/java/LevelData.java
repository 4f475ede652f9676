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
	/** [地图] = 商人 {x, y, 商店编号 (-1 仓库)} */
	static short[][][] merchants = { {}, {}, {}, {}, { { 120, 100, 0 }, { 220, 100, -1 } } };
	/** 城镇地图 (旅馆) */
	static int[] towns = { 4 };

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

	/** 放置地图 id 的怪物与商人 */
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
		for (int i = 0; id < merchants.length && i < merchants[id].length; i++) {
			Merchant m = new Merchant();
			short[] record = new short[58];
			record[1] = (short) GameState.findFreeSlot();
			record[6] = 5;
			record[8] = merchants[id][i][0];
			record[9] = merchants[id][i][1];
			m.shop = (byte) merchants[id][i][2];
			m.applyRoute(record);
			m.initialize();
			GameState.actors[record[1]] = m;
			GameState.actorOrder[GameState.actorCount++] = record[1];
		}
	}
}
