/*
 * Base class for every actor on the map. Each actor has an attribute record and a stat record,
 * each reached through several alias fields, and these drive its state, animation, movement and
 * hit boxes. setState saves the old state and zeroes both state timers, then applies the pending
 * facing and direction before the subclass picks its action, so subclasses set dir or animFrame
 * before calling it. Animation queries (getAnimator, isAnimDone, isFrameStart and the frame-value
 * getters) first advance the cursor at most once per GameState.frameCounter value, so repeated
 * queries in one frame all see the same frame. Movement and boxes read the world position from
 * props[8] and props[9] and the facing from props[16], where 0 means facing left and mirrors the
 * frame data.
 */
import javax.microedition.lcdui.Graphics;

/**
 * 角色基类：主角、怪物、宠物、掉落物、NPC 等。
 * <p>
 * 两个记录数组各有几个名字，同一记录的各名字指向同一个数组对象：
 * 属性记录 props = attr = attrs (关卡数据交给角色时由 applyRecord 一起设定)；
 * 数值记录 vals = nums = extras = attributes (各 init 分配时一起设定)。
 * 属性记录：[1] 槽位 [3] 状态 [4] 浮空标记 [6] 动画组 [7] 动作 [8][9] 世界坐标 [15] 方向 [16] 朝向。
 * <p>
 * 待应用的方向 dir = facingDir、朝向 animFrame = flipped 也各是一个值的两个名字：
 * applyDirection / resetAnim 应用前先把两个名字对齐 (后改的那个为准)。
 * <p>
 * 动画游标 offset = pos = bounds：{帧号, 本帧已过的 tick}，按 GameState.frameCounter 每帧前进一次。
 */
public abstract class Actor {
	/** 属性记录 (三个名字同一数组) */
	public short[] props, attr, attrs;
	/** 数值记录 (四个名字同一数组)：[0] 等级 [1] 速度 [2][3] 生命/上限 [4][5] 体力/上限 [6] 攻击 [7] 防御 [8] 暴击 [13] 闪避 */
	public short[] vals, nums, extras, attributes;
	/** 待应用的移动方向 0左 1右 2上 3下 4左上 5右上 6左下 7右下 */
	public short dir, facingDir;
	/** 待应用的朝向 0左 1右 (2/3 上下) */
	public short animFrame, flipped;
	/**
	 * Last values written to props[15] and props[16]. applyDirection and resetAnim compare the
	 * pending aliases against these to tell which alias was written since the last apply.
	 */
	private short syncedDir, syncedFacing;
	/** 动画游标 {帧, tick} */
	public short[] offset = new short[2], pos = offset, bounds = offset;
	/** 当前状态已过的 tick */
	public int stateTicks, timer;
	/** 剧情行走中走不动的次数 */
	public int stuckCount, stuckTicks;
	/** 最近一次 move 试图到达的位置 */
	public int prevX, prevY, anchorX, anchorY, curX, curY;
	public short prevState, lastState, queuedState;
	/** 剧情行走 (状态 100) 的目标与到达后的方向 */
	public short targetX, targetY, targetDir, returnDir;
	/**
	 * Bit flags read through hasFlag. 8192 makes the actor ignore hits and get it dropped from
	 * GameState.actors, 4096 draws the stun marker, and 2048 is set by walkTo.
	 */
	private int statusBits;
	/**
	 * Set when the cursor wraps past the last frame. Only setAnim clears it, so it stays true
	 * through later loops of the same action.
	 */
	private boolean animEnded;
	/**
	 * frameCounter value at which the cursor last advanced. It starts at -1 so the first query
	 * advances even when the counter is still 0.
	 */
	private int animClock = -1;
	/**
	 * frameCounter value when the current action began, returned by stateStart and getLastHitTick.
	 */
	private int animStart;

	/** 剧情行走中的角色数 (标志 2048) */
	public static int chainCount;
	/** 事件/首领战锁定 */
	public static boolean eventRunning, cutscene, inputLocked;
	/** 升级效果显示中；剧情中怪物回到待机 */
	public static boolean showLevelUp, forceIdle;
	/** 全屏效果 (TileMap 绘制) */
	public static boolean screenBlack, flashRed, flashWhite, flashRedWhite;
	/** 全局标志位 (clearGlobalFlag 按位号清除) */
	public static int globalFlags;

	/** 记录交给角色后初始化 (分配数值记录) */
	public abstract void initialize();

	/** 按状态 props[3] 选动作 */
	public abstract void applyStateAnim();

	/** 每帧逻辑 */
	public abstract boolean update();

	/** 各类都没有用到 (返回 null) */
	public abstract byte[][] getSpriteMap();

	/** 现在能否被攻击 */
	public abstract boolean canAct();

	public final boolean canMove() { return canAct(); }

	public final boolean canBeAttacked() { return canAct(); }

	/** 复制一个同类掉落物 (Pickup 或 MoneyPickup，记录各自独立)，用于从模板生成掉落物 */
	public Actor copy() {
		// The type is chosen only between the two pickup classes, so copying any other subclass
		// yields a plain Pickup. The cursor, timers and direction fields start fresh in the copy.
		Actor a = this instanceof MoneyPickup ? new MoneyPickup() : new Pickup();
		if (props != null) {
			short[] p = new short[props.length];
			// The copy gets its own attribute array, so moving it or changing its state leaves the
			// template untouched.
			System.arraycopy(props, 0, p, 0, p.length);
			a.applyRecord(p);
		}
		if (vals != null) {
			// All four stat aliases get the same new array, matching newStats.
			a.vals = a.nums = a.extras = a.attributes = new short[vals.length];
			System.arraycopy(vals, 0, a.vals, 0, vals.length);
		}
		a.statusBits = statusBits;
		return a;
	}

	/**
	 * 分配 n 项数值记录 (四个名字一起设定)；属性记录若只用一个名字交来，三个名字也在这里对齐。
	 * 各 init 用它分配数值记录。
	 */
	protected final short[] newStats(int n) {
		// props takes priority when it is set; otherwise attr is preferred over attrs.
		if (props == null)
			props = attr != null ? attr : attrs;
		attr = attrs = props;
		return vals = nums = extras = attributes = new short[n];
	}

	/** 交给角色属性记录 (三个名字一起设定) */
	public void applyRecord(short[] record) {
		props = attr = attrs = record;
	}

	public void setState(short state) {
		// prevState keeps the state being left, so subclass logic can see where it came from.
		prevState = props[3];
		props[3] = state;
		// Both timer aliases restart, so state durations count from this call.
		stateTicks = timer = 0;
		// Facing and direction are applied before applyStateAnim, so the subclass sees the new
		// props[15] and props[16] when it chooses the action.
		resetAnim();
		applyDirection();
		applyStateAnim();
	}

	/** x, y 为屏幕坐标 (脚下) */
	public void paint(Graphics g, int x, int y) {
		Animator a = getAnimator();
		if (a == null)
			return;
		// The frame index comes from the cursor that getAnimator has just advanced. Facing left
		// (props[16] == 0) draws mirrored.
		a.draw(g, props[7], offset[0], x, y, props[16] == 0);
		// Frozen actors skip the marker, which sits 50 pixels above the feet point.
		if (!hasFlag(8192))
			drawHud(g, x, y - 50);
	}

	/** 受到 attacker 的攻击；默认扣除 (伤害 - 防御)，至少 1 点 */
	public boolean takeHit(Actor attacker, int damage) {
		// Actors without stats, frozen actors and actors whose canAct is false ignore the hit and
		// return false.
		if (vals == null || hasFlag(8192) || !canAct())
			return false;
		// Defence is subtracted first. For example, damage 12 against defence 5 removes 7, while
		// damage 4 against defence 5 still removes 1.
		int net = damage - vals[7];
		applyDamage(net > 0 ? -net : -1);
		return true;
	}

	public final boolean onHit(Actor attacker, int damage) { return takeHit(attacker, damage); }

	public final boolean takeDamage(Actor attacker, int damage) { return takeHit(attacker, damage); }

	/** 当前帧的攻击类型 (0..5, >=10 为重击) */
	public int getAttackType() {
		Animator a = getAnimator();
		return a == null ? 0 : a.attackTypeAt(props[7], offset[0]);
	}

	public final int getAttack() { return getAttackType(); }

	/** 正数加血，负数扣血，限制在 0..上限 */
	public void applyDamage(int amount) {
		if (vals == null)
			return;
		// The sum is taken as an int and then clamped. For example, hp 10 of 30 with amount -15
		// gives 0, and with +25 gives 30.
		int hp = vals[2] + amount;
		vals[2] = (short) (hp < 0 ? 0 : hp > vals[3] ? vals[3] : hp);
	}

	/** 切换动作并从头播放 */
	public void setAnim(short action) {
		props[7] = action;
		// Resetting both cursor fields and the end flag replays the action from frame 0.
		offset[0] = offset[1] = 0;
		animEnded = false;
		// Setting animClock to the current frame stops advanceAnim from moving the fresh cursor
		// within the same frame, so frame 0 shows for its full first tick.
		animClock = animStart = GameState.frameCounter;
	}

	public final void setAnimFrame(short action) { setAnim(action); }

	public final void setFrame(short action) { setAnim(action); }

	/** 应用待定朝向 animFrame (= flipped) 到 props[16]，不重新开始动画 */
	public void resetAnim() {
		// If animFrame differs from the last applied value, it was written and it wins. Otherwise
		// flipped is taken, so a write to either alias is honoured, and animFrame wins if both
		// were written.
		if (animFrame != syncedFacing)
			flipped = animFrame;
		else
			animFrame = flipped;
		syncedFacing = animFrame;
		props[16] = animFrame;
	}

	public final void refreshFrame() { resetAnim(); }

	public final void refreshMove() { resetAnim(); }

	/** 应用待定方向 dir (= facingDir) 到 props[15]，不重新开始动画 */
	public void applyDirection() {
		// This uses the same rule as resetAnim: a changed dir wins, otherwise facingDir is taken.
		if (dir != syncedDir)
			facingDir = dir;
		else
			dir = facingDir;
		syncedDir = dir;
		props[15] = dir;
	}

	public final void restartAnim() { applyDirection(); }

	public final void updateNavigation() { applyDirection(); }

	public void setDirection(short d) {
		// The synced value is set together with both aliases, so the next applyDirection sees no
		// pending change.
		dir = facingDir = syncedDir = d;
		props[15] = d;
	}

	public final void setDir(short d) { setDirection(d); }

	/** 动画前进：每个 GameState.frameCounter 值只前进一次 tick (查询时自动调用) */
	public void advanceAnim() {
		int now = GameState.frameCounter;
		// This guards against a second tick in the same frame and against actors that have no
		// record yet.
		if (now == animClock || props == null)
			return;
		animClock = now;
		Animator a = Animator.get(props[6]);
		// nextFrame returns true when the cursor wraps back to frame 0.
		if (a != null && a.nextFrame(props[7], offset))
			animEnded = true;
	}

	/** 当前动作已至少播完一遍 */
	public boolean isAnimDone() {
		advanceAnim();
		return animEnded;
	}

	public final boolean animDone() { return isAnimDone(); }

	public final boolean animationDone() { return isAnimDone(); }

	/** 本 tick 是一帧的第一个 tick */
	public boolean isFrameStart() {
		advanceAnim();
		// The tick is 0 right after the cursor enters a new frame, and also right after setAnim.
		return offset[1] == 0;
	}

	public final boolean inRange() { return isFrameStart(); }

	public final boolean isReady() { return isFrameStart(); }

	/** 帧开始时的钩子 (默认无事可做) */
	public void onFrameStart() {
	}

	public final void updateTarget() { onFrameStart(); }

	public final void advance() { onFrameStart(); }

	/** 当前帧带攻击框 */
	public boolean checkAttackFrame() {
		Animator a = getAnimator();
		return a != null && a.hasAttack(props[7], offset[0]);
	}

	public final boolean tryAct() { return checkAttackFrame(); }

	/** 没打中时帧开始多前进的 tick 数：长于 1 tick 的帧缩短 1 (打中时帧停顿得更久) */
	public int getFrameAdvance() {
		Animator a = getAnimator();
		// This gives 1 only when the current frame lasts more than one tick. A missing animator
		// gives 0.
		return a != null && a.value(props[7], offset[0], Animator.DURATION) > 1 ? 1 : 0;
	}

	public final int moveAmount() { return getFrameAdvance(); }

	public final int elapsedTicks() { return getFrameAdvance(); }

	/** 当前帧的横向位移 (用作速度、击退步长) */
	public int getX() { return frameValue(Animator.DX); }

	/** 当前帧的纵向位移 (击飞初速) */
	public int getY() { return frameValue(Animator.DY); }

	/** 当前帧的加速度 (冲刺加速、击飞重力) */
	public int getStep() { return frameValue(Animator.STEP); }

	public final int moveSpeed() { return getX(); }

	public final int centerX() { return getX(); }

	public final int centerY() { return getY(); }

	public final int attackFrame() { return getY(); }

	public final int computeFallSpeed() { return getY(); }

	public final int computeFallAccel() { return getStep(); }

	public final int stepSize() { return getStep(); }

	private int frameValue(int field) {
		Animator a = getAnimator();
		return a == null ? 0 : a.value(props[7], offset[0], field);
	}

	/** 本角色的动画组 GameState.animators[props[6]] (没有时载入)；动画先前进到本 tick */
	public Animator getAnimator() {
		if (props == null)
			return null;
		advanceAnim();
		return Animator.get(props[6]);
	}

	public final Animator animator() { return getAnimator(); }

	/** 头顶标记 (眩晕时画星) */
	public void drawHud(Graphics g, int x, int y) {
		if (hasFlag(4096)) {
			g.setColor(0xffff00);
			g.fillArc(x - 3, y - 3, 6, 6, 0, 360);
		}
	}

	public final void drawStatus(Graphics g, int x, int y) { drawHud(g, x, y); }

	/** 头顶小血条 */
	public void drawHealth(Graphics g, int hp, int max) {
		if (max <= 0)
			return;
		int x = props[8] - GameState.cameraX - 15, y = props[9] - GameState.cameraY - 58;
		g.setColor(0);
		g.fillRect(x - 1, y - 1, 32, 5);
		g.setColor(0xff0000);
		g.fillRect(x, y, 30 * (hp < 0 ? 0 : hp > max ? max : hp) / max, 3);
	}

	/** 落地收尾：清除浮空标记 */
	public void onFinish() {
		props[4] = 0;
	}

	/** 不再行动 (已死亡或停用) */
	public boolean isFrozen() {
		return hasFlag(8192);
	}

	public final boolean cantAct() { return isFrozen(); }

	public final int currentTick() { return GameState.frameCounter; }

	public final int stateTimer() { return GameState.frameCounter; }

	/** 当前动作开始的 tick */
	public final int stateStart() { return animStart; }

	public final int getLastHitTick() { return animStart; }

	/**
	 * 沿方向 d 走 dx/dy (d = -1：按帧位移，dx 朝面向方向)；两者都为 0 时用当前帧的位移。
	 * 地图阻挡时只走通的那一轴。返回是否移动了。
	 */
	public boolean move(int d, int dx, int dy) {
		if (dx == 0 && dy == 0) {
			// With no explicit step, the magnitude of the frame's dx is used for both axes. For
			// example, a frame dx of -4 gives steps of 4 and 4.
			dx = Math.abs(getX());
			dy = dx;
		}
		int sx = 0, sy = 0;
		// Any other value of d leaves both steps at 0, so the actor stays put and move returns
		// false.
		switch (d) {
		case -1:
			sx = props[16] == 0 ? -dx : dx;
			sy = dy;
			break;
		case 0: sx = -dx; break;
		case 1: sx = dx; break;
		case 2: sy = -dy; break;
		case 3: sy = dy; break;
		case 4: sx = -dx; sy = -dy; break;
		case 5: sx = dx; sy = -dy; break;
		case 6: sx = -dx; sy = dy; break;
		case 7: sx = dx; sy = dy; break;
		}
		int x = props[8], y = props[9];
		// The attempted target is stored in all three position pairs before blocking is checked,
		// so it is recorded even when the move fails.
		prevX = anchorX = curX = x + sx;
		prevY = anchorY = curY = y + sy;
		// The full step is tried at once only when there is a horizontal part. Otherwise, or when
		// the full step is blocked, each axis is tried alone, x first, so the actor can slide
		// along a wall.
		if (sx != 0 && canStand(x + sx, y + sy)) {
			x += sx;
			y += sy;
		} else {
			if (sx != 0 && canStand(x + sx, y))
				x += sx;
			if (sy != 0 && canStand(x, y + sy))
				y += sy;
		}
		// The comparison is made on ints before the positions are narrowed to short.
		boolean moved = x != props[8] || y != props[9];
		props[8] = (short) x;
		props[9] = (short) y;
		return moved;
	}

	public final boolean walk(int d, int dx, int dy) { return move(d, dx, dy); }

	public final boolean moveAlong(int d, int dx, int dy) { return move(d, dx, dy); }

	private static boolean canStand(int x, int y) {
		TileMap m = GameState.map;
		// With no map loaded, every point counts as standable. Otherwise the point must lie inside
		// the map's pixel bounds and not be blocked.
		if (m == null)
			return true;
		return x >= 0 && y >= 0 && x < m.getMapPixelWidth() && y < m.getMapPixelHeight() && !m.isBlocked(x, y);
	}

	public void setPos(short x, short y) {
		props[8] = x;
		props[9] = y;
	}

	/** 当前帧的攻击框 {左, 上, 右, 下} (世界坐标，新数组)；没有攻击框时在很远处 */
	public short[] getAttackBox() {
		return worldBox(Animator.ATTACK);
	}

	public final short[] aimPoint() { return getAttackBox(); }

	public final short[] getAttackRange() { return getAttackBox(); }

	/** 当前帧的受击框 (新数组) */
	public short[] getBodyBox() {
		return worldBox(Animator.BODY);
	}

	public final short[] bounds() { return getBodyBox(); }

	public final short[] getDefenseRange() { return getBodyBox(); }

	private short[] worldBox(int field) {
		Animator a = getAnimator();
		short[] box = new short[4];
		// A frame without this box gets -30000 on all four sides, a degenerate box far below the
		// non-negative coordinates that canStand accepts.
		if (a == null || !a.hasBox(props[7], offset[0], field)) {
			box[0] = box[1] = box[2] = box[3] = -30000;
			return box;
		}
		// Fields field..field+3 are left, top, right and bottom for a right-facing actor. When
		// facing left, left and right are mirrored around the feet point, so 5..25 becomes
		// -25..-5.
		int l = a.value(props[7], offset[0], field), r = a.value(props[7], offset[0], field + 2);
		if (props[16] == 0) {
			int t = l;
			l = -r;
			r = -t;
		}
		box[0] = (short) (props[8] + l);
		box[1] = (short) (props[9] + a.value(props[7], offset[0], field + 1));
		box[2] = (short) (props[8] + r);
		box[3] = (short) (props[9] + a.value(props[7], offset[0], field + 3));
		return box;
	}

	/** o 在可攻击的纵深内 (同一条"线"上) */
	public boolean onSameLine(Actor o) {
		// Only the vertical distance counts: a gap of 16 pixels or less is the same line, whatever
		// the horizontal distance.
		return o != null && o != this && o.props != null && Math.abs(props[9] - o.props[9]) <= 16;
	}

	public final boolean canTarget(Actor o) { return onSameLine(o); }

	/** 还在场上 (未死亡/停用) */
	public boolean isActive() {
		return !hasFlag(8192);
	}

	public final boolean isAlive() { return isActive(); }

	public final boolean hasFlag(int mask) { return (statusBits & mask) != 0; }

	public final void setFlag(int mask) { statusBits |= mask; }

	public final void clearFlag(int mask) { statusBits &= ~mask; }

	public final boolean hasStatus(int mask) { return hasFlag(mask); }

	public final void setStatus(int mask) { setFlag(mask); }

	public final void clearStatus(int mask) { clearFlag(mask); }

	/** 生命、体力限制在 0..上限 */
	public void clampStats() {
		if (vals == null)
			return;
		// i takes the values 2 and 4, clamping hp against [3] and stamina against [5]. A value of
		// -1 is left alone, and other negatives become 0.
		for (int i = 2; i <= 4; i += 2) {
			if (vals[i] > vals[i + 1])
				vals[i] = vals[i + 1];
			if (vals[i] < 0 && vals[i] != -1)
				vals[i] = 0;
		}
	}

	public void addMp(int amount) {
		// The compound add narrows the sum to short before clampStats runs.
		vals[4] += amount;
		clampStats();
	}

	/** 朝向 o 的左右方向 */
	public short directionTo(Actor o) {
		// Only x is compared, so a target at the same x counts as being to the right (1).
		return directionTo(props[8], o.props[8]);
	}

	/** 转身面向 o */
	public void faceTowards(Actor o) {
		// Writing both aliases and then calling resetAnim applies the new facing at once, without
		// restarting the animation.
		animFrame = flipped = directionTo(o);
		resetAnim();
	}

	public static void stopEvent() {
		eventRunning = false;
	}

	/** 剧情行走 (状态 100)：走到 (x, y)，到达后面向 d；走完时 update 清除标志 2048 并减少 chainCount */
	public void walkTo(int x, int y, int d) {
		targetX = (short) x;
		targetY = (short) y;
		targetDir = (short) d;
		// The stuck counters restart so a previous walk does not count against this one. setState
		// comes last, so state 100 begins with the target already stored.
		stuckCount = stuckTicks = 0;
		setFlag(2048);
		chainCount++;
		setState((short) 100);
	}

	public static void clearGlobalFlag(int bit) {
		// bit is a bit number. For example, 3 clears mask 8.
		globalFlags &= ~(1 << bit);
	}

	/** 方向 → 朝向：左侧三向 0，右侧三向 1，上 2 下 3 */
	public static short animForDir(short d) {
		switch (d) {
		case 0: case 4: case 6: return 0;
		case 1: case 5: case 7: return 1;
		// Up (2), down (3) and any other value pass through unchanged.
		default: return d;
		}
	}

	public static short frameFor(short d) { return animForDir(d); }

	/** 朝向 → 方向 (0 左 1 右 2 上 3 下，数值相同) */
	public static short dirForFacing(short f) {
		return f;
	}

	/** 被 attacker 打时受击者的朝向：与攻击者相反 (面对攻击者) */
	public static short opposingAnim(short f) {
		// Any value other than 1 gives 1, so up and down also give 1.
		return f == 1 ? (short) 0 : (short) 1;
	}

	/** 从 x 看 toX 的左右方向 */
	public static short directionTo(int x, int toX) {
		// An equal x counts as right (1).
		return toX < x ? (short) 0 : (short) 1;
	}

	public static short dirBetween(int x, int toX) { return directionTo(x, toX); }

	public static short facingOf(int x, int toX) { return directionTo(x, toX); }

	/** 八方向的分支号 (与方向相同) */
	public static byte slotOf(short d) {
		return (byte) d;
	}
}
