/*
 * Drives one enemy actor: initialize() derives its stats from a cubic polynomial of its level and
 * loads an optional patrol route, and update() runs once per tick. Each tick update() first
 * advances poison, drain, stun and knock-up falling, then either follows the route in patrol() or
 * picks an aiAction from a prioritised cascade of behaviour timers and hero-overlap boxes, and
 * finally steps the state machine held in attr[3]. takeHit() turns an incoming hit into damage,
 * knock-up and status procs. applyDamage() keeps hp and its mirror nums[2] in step and switches to
 * state 12, where updateDeath() grants experience and spawns drops. initialize() must run before
 * update() or paint(), because it allocates nums and deathEffect.
 */
import javax.microedition.lcdui.Graphics;

public final class Enemy extends Actor {
    /**
     * Allocated in initialize() and started when experience is granted; drops wait until it has
     * finished, and paint() draws it once nums[2] is zero or below.
     */
    private Sprite deathEffect;
	/**
	 * Started by a drain proc in takeHit(); update() clears draining once this sprite reports
	 * isFinished().
	 */
	private Sprite drainSprite = new Sprite(GameState.effectLayer, (short) 66, 0, 0, 0, 0, false, 0, 100);
	/**
	 * Started by a stun proc; paint() shows it only while both stunned and stunActive are true.
	 */
	private Sprite stunSprite = new Sprite(GameState.effectLayer, (short) 66, 0, 0, 0, 0, false, 0, 100);
	/**
	 * Set by a poison proc in takeHit(); tickPoison() clears it when poisonTimer reaches 0.
	 */
	public boolean poisoned;
	private int poisonTimer;
	private boolean draining;
	public boolean stunned;
	/**
	 * True while handleKnockdown() runs; canAct() treats it as an opening when the hero's attack
	 * is 10 or more.
	 */
	private boolean knockedDown;
	/**
	 * Ticks left in the stun, set from frameMillis in takeHit() and counted down only by
	 * tickStun(), which runs in state 31.
	 */
	private int stunTimer;
	/**
	 * Per-pulse poison damage, or the drain percentage of the raw hit; a forced stun proc sets it
	 * to 0.
	 */
	private int effectAmount;
	private boolean drainDone;
	/**
	 * Set by tickStun() on each tick in state 31 and cleared when the stun ends, so the stun
	 * sprite appears only once the enemy has entered state 31.
	 */
	private boolean stunActive = false;

	private Sprite poisonSprite = new Sprite(GameState.effectLayer, (short) 66, 0, 0, 0, 0, false, 0, 100);
	/**
	 * Created only when nums[49] is 1, and paint() draws it under that same test.
	 */
	private Sprite bombSprite;

    /**
     * Indexed by the state number in attr[3]; applyStateAnim() takes the first entry of the row as
     * the animation frame. State 100 does not use the table.
     */
    private static short[][] frameTable = {{0}, {0}, {1}, {2}, {3}, {4}, {5}, {6}, {7}, {8}, {9}, {}, {11}, {12}, {13}, {14}, {15}, {16}, {16}, {17}, {18}, {}, {20}, {21}, {22}, {23}, {23}, {23}, {16}, {23}, {17}, {0}, };

    /**
     * Chosen fresh on each tick. Actions 1–8 walk toward a direction, 9–16 lead to state 3, 17 to
     * state 8, 18 to a random state 4–6 or 7, 19 to state 24, and 0 means no action.
     */
    private int aiAction;
    private boolean turningBack;
    /**
     * Set to Rng.nextInt(3) and added to 4 to pick state 4, 5 or 6; setState() resets it to 0 when
     * the enemy leaves state 1.
     */
    private int randomDir;

    /**
     * Behaviour timers. -1 means idle. A branch of update() sets its own timer to a start value,
     * counts it down once per tick while it keeps running, and sets all the others to -1. After
     * the cascade, no more than one of the seven is 0 or more.
     */
    private int moveTimer = -1;
    private int meleeTimer = -1;
    private int attackTimer = -1;
    private int dashTimer = -1;
    private int circleTimer = -1;
    private int runTimer = -1;
    private int biteTimer = -1;
    /**
     * Ticks since the last takeHit(); a gap of more than 5 refills nums[15] from nums[14] before
     * the new hit is subtracted.
     */
    private int sinceHit;
    /**
     * Twelve stats from the level polynomial. Index 1 is hp, 3 feeds nums[4] and nums[5], 4 is
     * nums[6] (the power passed to onHit), 5 is nums[7] (subtracted from incoming damage), 6 is
     * nums[8], 7 is nums[1] and 11 is the experience reward.
     */
    private short[] levelStats = new short[12];
    private int hp;
    private int maxHp;
    /**
     * Counts ticks spent in knock-up motion; takeHit() resets it to 0 when a new fall starts.
     */
    private int movedTicks;
    /**
     * Lets state 27 play its animation twice; the first finish sets it and the second moves to
     * state 29 and clears it.
     */
    private boolean alternate;
    /**
     * -2 means no override. Otherwise paint() copies it into attr[16] on each frame; landing from
     * state 14 sets it, and the end of a knockdown clears it.
     */
    private short forcedFrame = -2;
    /**
     * Used by isTouched() to remember that the hero has already touched this enemy while facing
     * lastTouchDir.
     */
    private boolean targetLocked = false;
    /**
     * One row per route leg: [0] path index into LevelData.pathData, [1] repeat count, [2] repeats
     * done, [3] current step within the path, [4] animation frame for the leg.
     */
    private short[][] waypoints;
    private int loopCount;
    /**
     * Makes experience and the death effect happen once per death in updateDeath().
     */
    private boolean expGranted;
    private boolean hasTarget = false;
    /**
     * Counts paint() calls while the health bar is up; past 40 the bar hides again, so a hit shows
     * it for 41 frames.
     */
    private short hpBarTicks = 0;
    private boolean hpBarShown = false;
    /**
     * Selects digit sprites from 51 upward instead of 41 for the damage numbers in applyDamage().
     */
    boolean lastHitCritical;
    /**
     * Keeps the last aimed direction of the attack branch; -1 until the first aim.
     */
    private int rangedDir = -1;
    /**
     * Set false at the start of each strikeTarget() or strikeOthers() call that passes tryAct(),
     * and true when a hit lands. The end of update() advances pos[1] only while it is false.
     */
    private boolean attacking;
    /**
     * The y the enemy lands on. Outside knock-up it follows attr[9] on each tick, and takeHit()
     * freezes it when a fall starts.
     */
    public short groundY;
    public boolean moving;
    /**
     * Vertical speed and its change per tick for knock-up motion, both from takeHit(). A zero
     * acceleration lands the enemy on the first moving tick.
     */
    private short fallSpeed;
    private short fallAccel;
    /**
     * Holds back a hero hit taken while the hero is in state 9. State 15 applies pendingDamage
     * past its frame 4, and a second hit in the meantime overwrites it.
     */
    private boolean damageDeferred = false;
    private int pendingDamage = 0;

	/**
	 * poisonTimer counts ticks. Each time it is a multiple of frameMillis, effectAmount is taken from
	 * hp. This check also fires on the very tick the timer reaches 0.
	 */
	private void tickPoison() {
		poisonTimer--;
		if (poisonTimer <= 0) {
			poisoned = false;
		}
		// With poisonTimer 200 and frameMillis 50, the first tick leaves 199, and damage then
		// lands at 150, 100, 50 and 0: four pulses of effectAmount.
		if (poisonTimer % GameState.frameMillis == 0L) {
			applyDamage(-effectAmount);
		}
	}

	/**
	 * Called only from state 31. It keeps status 4096 set for the whole stun, and when stunTimer
	 * runs out it drops back to state 1 and clears both stun flags.
	 */
	private void tickStun() {
		stunActive = true;
		if (!hasStatus(4096)) {
			setStatus(4096);
		}
		stunTimer--;
		if (stunTimer <= 0) {
			clearStatus(4096);
			setState((short) 1);
			stunActive = false;
			stunned = false;
		}
	}

    public final void initialize() {
		// Clock.delta is added to the level in attr[46], capped at 99, and to attr[48], attr[50]
		// and attr[52], which become nums[40], nums[42] and nums[47]. nums[40] and nums[42] are
		// the drop chances read by updateDeath().
		attr[46] += Clock.delta;
		if (attr[46] > 99) {
			attr[46] = 99;
		}
		attr[48] += Clock.delta;
		attr[50] += Clock.delta;
		attr[52] += Clock.delta;

		// In battle mode the animator id attr[6] is swapped by the first matching pair of the four
		// swap tables, and the level is replaced by Rng.nextInt(3) + 3. This overrides the
		// Clock.delta increase and its cap.
		if (GameState.battleMode) {
			if (attr[6] == GameState.swapFrom[0]) {
				attr[6] = GameState.swapTo[0];
			} else if (attr[6] == GameState.swapFrom[1]) {
				attr[6] = GameState.swapTo[1];
			} else if (attr[6] == GameState.swapFrom[2]) {
				attr[6] = GameState.swapTo[2];
			} else if (attr[6] == GameState.swapFrom[3]) {
				attr[6] = GameState.swapTo[3];
			}
			attr[46] = (short) (Rng.nextInt(3) + 3);
		}
		// Slots 0 to 50 are used below; nums[45] is the level and nums[44] selects the row of
		// Tables.statTable.
		this.nums = newStats(51);

		facingDir = attr[15];

		animFrame = attr[16];

		this.nums[16] = attr[25];
		this.nums[17] = attr[26];

		// A zero or negative size from attr falls back to 600 x 200. This box is the first region
		// used to trigger an AI branch in update().
		if (nums[16] <= 0) {
			nums[16] = 600;
		}
		if (nums[17] <= 0) {
			nums[17] = 200;
		}

		this.nums[18] = attr[27];
		this.nums[19] = attr[28];
		this.nums[20] = attr[29];
		this.nums[21] = attr[30];
		this.nums[22] = attr[31];
		this.nums[23] = attr[32];
		this.nums[24] = attr[33];
		this.nums[25] = attr[34];
		this.nums[26] = attr[35];
		this.nums[27] = attr[36];
		this.nums[28] = attr[37];
		this.nums[31] = attr[40];
		this.nums[32] = attr[41];
		this.nums[29] = attr[38];
		this.nums[30] = attr[39];
		this.nums[13] = attr[23];
		this.nums[33] = attr[42];
		this.nums[34] = attr[43];
		this.nums[38] = attr[44];
		this.nums[39] = attr[47];
		this.nums[40] = attr[48];
		this.nums[41] = attr[49];
		this.nums[42] = attr[50];
		this.nums[43] = attr[51];
		this.nums[47] = attr[52];
		this.nums[44] = attr[45];
		this.nums[45] = attr[46];
		this.nums[46] = attr[55];
		this.nums[48] = attr[56];
		this.nums[49] = attr[53];
		this.nums[50] = (short) (attr[54] - 1);

		this.moveTimer = -1;
		this.meleeTimer = -1;
		this.attackTimer = -1;
		this.dashTimer = -1;
		this.circleTimer = -1;
		this.biteTimer = -1;
		this.runTimer = -1;

		short level = this.nums[45];

		// each stat is a cubic polynomial of the level
		for (int i = 0; i < 12; ++i) {
			short c3 = Tables.statTable[this.nums[44]][i][0];
			short c2 = Tables.statTable[this.nums[44]][i][1];
			short c1 = Tables.statTable[this.nums[44]][i][2];
			short c0 = Tables.statTable[this.nums[44]][i][3];

			// Each term is divided by 100 on its own, so each truncates separately. For example,
			// level 10 with c3=1, c2=20, c1=300, c0=5000 gives 1000/100 + 2000/100 + 3000/100 +
			// 5000/100 = 10+20+30+50 = 110.
			int value = level * level * level * c3 / 100
			            + level * level * c2 / 100
			            + c1 * level / 100
			            + c0 / 100;

			if (i == 1) {
				this.maxHp = value;
			}

			// The value is narrowed to short here, while maxHp keeps the full int. A stat above
			// 32767 would wrap in levelStats, and with it in nums, but not in maxHp.
			this.levelStats[i] = (short) value;
		}

		// The hp mirror nums[2] starts full. paint() draws deathEffect only once nums[2] drops to
		// zero or below.
		this.nums[2] = this.nums[3] = this.levelStats[1];
		this.hp = this.maxHp;
		this.nums[4] = this.nums[5] = this.levelStats[3];
		this.nums[6] = this.levelStats[4];
		this.nums[7] = this.levelStats[5];
		this.nums[8] = this.levelStats[6];
		// nums[1] is the speed passed to walk(); setState() overwrites it with moveSpeed(), so
		// this value lasts only until the first state change.
		this.nums[1] = this.levelStats[7];

		this.deathEffect = new Sprite(GameState.effectLayer, (short) 66, 0, 0, 0, 0, false, 0, 100);
		if (this.nums[49] == 1) {
			this.bombSprite = new Sprite(GameState.effectLayer, (short) 68, 0, 0, 0, 0, false, -1, 100);
		}

		// attr[21] selects a route in LevelData.waypointData, and -1 means none. Each leg keeps
		// its path index, repeat count and frame, with repeats done set to 0 and step set to 1, so
		// the first offset applied is the path's second pair.
		if (attr[21] != -1) {
			short[][][] data = LevelData.waypointData;
			this.waypoints = new short[data[this.attr[21]].length][5];
			for (int i = 0; i < this.waypoints.length; ++i) {
				for (int j = 0; j < this.waypoints[0].length; ++j) {
					this.waypoints[i][0] = data[this.attr[21]][i][0];
					this.waypoints[i][1] = data[this.attr[21]][i][1];
					this.waypoints[i][2] = 0;
					this.waypoints[i][3] = 1;
					this.waypoints[i][4] = data[this.attr[21]][i][2];
				}
			}
			this.setAnimFrame(this.waypoints[0][4]);
			// nums[37]=0 routes update() into patrol() until the route runs out or the enemy is hit.
			this.nums[37] = 0;
		} else {
			// Without a route the enemy starts straight in the state stored in nums[38].
			this.nums[37] = 1;
			this.setState(this.nums[38]);
		}
	}

    public final void applyStateAnim() {
        // State 100 always uses frame 1. States past the table's length keep their current frame.
        if (attr[3] == 100) {
            super.setAnimFrame((short) 1);
        } else if (attr[3] < frameTable.length) {
            super.setAnimFrame(frameTable[attr[3]][0]);
        }
    }

    public final void applyDamage(int amount) {
        // A positive amount heals and a negative one hurts; the result is clamped to 0..maxHp.
        this.hp += amount;
        if (hp < 0) {
			hp = 0;
		} else if (hp > maxHp) {
			hp = maxHp;
		}
		// nums[2] mirrors hp (render and the other actors read it)
		nums[2] = (short) hp;
        // One particle per digit of the absolute amount, 15 px apart and 52 px above the enemy. A
        // hit of 37 spawns sprites 41+3=44 and 41+7=48, or 54 and 58 when lastHitCritical is set.
        String v = String.valueOf(Math.abs(amount));
		for (int i = 0; i < v.length(); ++i) {
			ParticleEffect.spawn(GameState.effectLayer, (short) ((lastHitCritical ? 51 : 41) + v.charAt(i) - 48), attr[8] + i * 15 - GameState.cameraX, attr[9] - 52 - GameState.cameraY, 0, 0, 0, 0, null, (byte) 1);
		}
        // State 20 is left out so that its own animation can finish first. Case 20 in update() later
        // moves to state 26 when hp is zero.
        if (hp <= 0 && attr[3] != 20) {
			// An enemy whose nums[44] is 8 also releases the global event, cutscene and input
			// locks and clears global flags 12 and 9 when it dies.
			if (nums[44] == 8) {
				Actor.eventRunning = false;
				Actor.cutscene = false;
				Actor.inputLocked = false;
				Actor.clearGlobalFlag(12);
				Actor.clearGlobalFlag(9);
			}
			// Status 16384 makes later takeHit() calls skip damage and only re-enter state 12.
			setState((short) 12);
			setStatus(16384);
        }
	}

	public final boolean update() {
		// While battleRound is 1, each living enemy copies its label attr[57] into
		// battleStats[47]. When a pending bet matches battleStats[46], hero.phase grows and pays
		// phase squared coins, capped at 10000; phase 3 becomes 4 and pays 16. A miss resets phase
		// to 0. Clearing pendingWin settles the bet once.
		if (GameState.battleMode && GameState.battleRound == 1 && nums[2] > 0) {
			GameState.battleStats[47] = attr[57];
			if (GameState.pendingWin && GameState.battleStats[47] == GameState.battleStats[46]) {
				GameState.hero.phase++;
				int reward = GameState.hero.phase * GameState.hero.phase;
				if (reward > 10000) {
					reward = 10000;
				}
				GameState.message = "竞猜成功，获得" + reward + "个小金币";
				GameState.showMessage = true;
				GameState.coins += reward;
				GameState.pendingWin = false;
			} else if (GameState.pendingWin) {
				GameState.hero.phase = 0;
				GameState.pendingWin = false;
			}
		}
		if (this.poisoned) {
			tickPoison();
		}
		if (this.draining) {
			// draining is cleared once the drain sprite is null or has finished.
			this.drainDone = (this.drainSprite == null || this.drainSprite.isFinished());
			if (this.drainDone) {
				this.draining = false;
			}
		}
		// A stunned enemy in state 1 enters state 31 and ends this tick there. From the next tick,
		// state 31 runs tickStun().
		if (this.stunned && attr[3] == 1) {
			setState((short) 31);
			return false;
		}
		if (this.moving) {
			// A step that would take y below 0 is skipped, but the speed still only changes on a
			// step that is taken.
			if (this.attr[9] + this.fallSpeed >= 0) {
				this.attr[9] += this.fallSpeed;
				this.fallSpeed += this.fallAccel;
			}
			// On landing, attr[4], which takeHit() set to 100, is reset. A landing in state 14
			// pins the frame and ends in state 29 through onFinish().
			if (this.attr[9] >= this.groundY || this.fallAccel == 0) {
				this.attr[9] = this.groundY;
				if (attr[3] == 14) {
					this.forcedFrame = this.attr[16];
					setState((short) 29);
					onFinish();
				}
				attr[4] = 0;
				this.moving = false;
			}
			++this.movedTicks;
		} else {
			this.groundY = this.attr[9];
		}
		// During forceIdle, every state except 12–16, 22 and 26 is sent back to idle state 1.
		if (Actor.forceIdle && this.attr[3] != 12 && this.attr[3] != 13 && this.attr[3] != 14 && this.attr[3] != 15 && this.attr[3] != 16 && this.attr[3] != 22 && this.attr[3] != 26) {
			setState((short) 1);
		}
		if (this.nums[37] == 0) {
			patrol();
			return false;
		}
		if (cantAct()) {
			return false;
		}
		// setState() zeroes timer, so timer counts ticks in the current state; states 0, 1, 10 and
		// 23 compare it against 40 or 30.
		++timer;
		++sinceHit;
		aiAction = 0;
		// Straight-line distance to the hero. With dy, it defines the close range of 16 px overall
		// and 4 px vertically used by several branches below.
		int distance = Rng.isqrt(Math.abs((attr[8] - GameState.hero.attr[8]) * (attr[8] - GameState.hero.attr[8]) + (attr[9] - GameState.hero.attr[9]) * (attr[9] - GameState.hero.attr[9])));
		int dx = Math.abs(attr[8] - GameState.hero.attr[8]);
		int dy = Math.abs(attr[9] - GameState.hero.attr[9]);
		// The screen rectangle is widened by 10 px on each side. Outside it, the enemy ignores its
		// detection boxes and steers toward the hero.
		if (!Rng.inRect(attr[8], attr[9], new short[]{(short) (GameState.screenBounds[0] - 10), GameState.screenBounds[1], (short) (GameState.screenBounds[2] + 10), GameState.screenBounds[3],})) {
			// off screen: head back towards the hero
			moveTimer = -1;
			attackTimer = -1;
			dashTimer = -1;
			circleTimer = -1;
			runTimer = -1;
			biteTimer = -1;
			if (meleeTimer < 0) {
				meleeTimer = 15;
			} else if (meleeTimer >= 0) {
				--meleeTimer;
			}
			short dir = getDirection(GameState.hero.attr[8], GameState.hero.attr[9], 8);
			// The first roll picks actions 9–16, which lead to state 3. If it fails, a second roll
			// picks walking actions 1–8. Otherwise the enemy takes a random step (18).
			if (Rng.roll(80, 100)) {
				if (GameState.map.isWalkable(attr[8] + 16, attr[9]) || GameState.map.isWalkable(attr[8] - 16, attr[9])) {
					aiAction = 2;
				}
				// Combined with the facing switch after the cascade, this table gives facingDir
				// equal to dir. For example, dir 0 gives aiAction 11, which sets facingDir 0.
				switch (dir) {
					case 0:
						aiAction = 11;
						break;
					case 1:
						aiAction = 12;
						break;
					case 2:
						aiAction = 9;
						break;
					case 3:
						aiAction = 10;
						break;
					case 4:
						aiAction = 13;
						break;
					case 5:
						aiAction = 14;
						break;
					case 6:
						aiAction = 15;
						break;
					case 7:
						aiAction = 16;
						break;
					default:
						break;
				}
			} else if (Rng.roll(80, 100)) {
				switch (dir) {
					case 0:
						aiAction = 3;
						break;
					case 1:
						aiAction = 4;
						break;
					case 2:
						aiAction = 1;
						break;
					case 3:
						aiAction = 2;
						break;
					case 4:
						aiAction = 5;
						break;
					case 5:
						aiAction = 6;
						break;
					case 6:
						aiAction = 7;
						break;
					case 7:
						aiAction = 8;
						break;
					default:
						break;
				}
			} else {
				aiAction = 18;
			}
		} else if (meleeTimer >= 0 && moveTimer < 0 && attackTimer < 0 && dashTimer < 0 && circleTimer < 0 && runTimer < 0 && biteTimer < 0 || Rng.overlaps(new short[]{(short) (GameState.hero.attr[8] - 5), (short) (GameState.hero.attr[9] - 20), (short) (GameState.hero.attr[8] + 5), GameState.hero.attr[9],}, new short[]{(short) (attr[8] - nums[16] / 2), (short) (attr[9] - nums[17] / 2), (short) (attr[8] + nums[16] / 2), (short) (attr[9] + nums[17] / 2),}) && Rng.chance(nums[28]) && moveTimer < 0 && attackTimer < 0 && dashTimer < 0 && circleTimer < 0 && runTimer < 0 && biteTimer < 0) {
			// Inside the close range, the enemy switches to circleTimer and takes a random step
			// instead of walking in.
			if (distance <= 16 && dy <= 4) {
				meleeTimer = -1;
				moveTimer = -1;
				attackTimer = -1;
				dashTimer = -1;
				biteTimer = -1;
				runTimer = -1;
				if (circleTimer < 0) {
					circleTimer = 1;
				} else if (circleTimer >= 0) {
					--circleTimer;
				}
				aiAction = 18;
				randomDir = Rng.nextInt(3);
			} else {
				moveTimer = -1;
				attackTimer = -1;
				dashTimer = -1;
				circleTimer = -1;
				runTimer = -1;
				biteTimer = -1;
				if (meleeTimer < 0) {
					meleeTimer = 15;
				} else if (meleeTimer >= 0) {
					--meleeTimer;
				}
				short dir = getDirection(GameState.hero.attr[8], GameState.hero.attr[9], 8);
				switch (dir) {
					case 0:
						aiAction = 3;
						break;
					case 1:
						aiAction = 4;
						break;
					case 2:
						aiAction = 1;
						break;
					case 3:
						aiAction = 2;
						break;
					case 4:
						aiAction = 5;
						break;
					case 5:
						aiAction = 6;
						break;
					case 6:
						aiAction = 7;
						break;
					case 7:
						aiAction = 8;
						break;
					default:
						break;
				}
			}
		} else if (moveTimer >= 0 && meleeTimer < 0 && attackTimer < 0 && dashTimer < 0 && circleTimer < 0 && runTimer < 0 && biteTimer < 0 || Rng.overlaps(new short[]{(short) (GameState.hero.attr[8] - 5), (short) (GameState.hero.attr[9] - 20), (short) (GameState.hero.attr[8] + 5), GameState.hero.attr[9],}, new short[]{(short) (attr[8] - nums[18] / 2), (short) (attr[9] - nums[19] / 2), (short) (attr[8] + nums[18] / 2), (short) (attr[9] + nums[19] / 2),}) && Rng.chance(nums[31]) && meleeTimer < 0 && attackTimer < 0 && dashTimer < 0 && circleTimer < 0 && runTimer < 0 && biteTimer < 0) {
			meleeTimer = -1;
			attackTimer = -1;
			dashTimer = -1;
			circleTimer = -1;
			biteTimer = -1;
			runTimer = -1;
			if (moveTimer < 0) {
				moveTimer = 15;
			} else if (moveTimer >= 0) {
				--moveTimer;
			}
			short dir = getDirection(GameState.hero.attr[8], GameState.hero.attr[9], 8);
			byte slot = Actor.slotOf(dir);
			switch (slot) {
				case 0:
					aiAction = 3;
					break;
				case 1:
					aiAction = 4;
					break;
				case 2:
					aiAction = 1;
					break;
				case 3:
					aiAction = 2;
					break;
				case 4:
					aiAction = 5;
					break;
				case 5:
					aiAction = 6;
					break;
				case 6:
					aiAction = 7;
					break;
				case 7:
					aiAction = 8;
					break;
				default:
					break;
			}
		} else if (circleTimer >= 0 && moveTimer < 0 && attackTimer < 0 && dashTimer < 0 && meleeTimer < 0 && runTimer < 0 && biteTimer < 0 || Rng.overlaps(new short[]{(short) (GameState.hero.attr[8] - 5), (short) (GameState.hero.attr[9] - 20), (short) (GameState.hero.attr[8] + 5), GameState.hero.attr[9],}, new short[]{(short) (attr[8] - nums[20] / 2), (short) (attr[9] - nums[21] / 2), (short) (attr[8] + nums[20] / 2), (short) (attr[9] + nums[21] / 2),}) && Rng.chance(nums[32]) && moveTimer < 0 && attackTimer < 0 && dashTimer < 0 && meleeTimer < 0 && runTimer < 0 && biteTimer < 0) {
			if (distance <= 16 && dy <= 4) {
				meleeTimer = -1;
				attackTimer = -1;
				dashTimer = -1;
				circleTimer = -1;
				biteTimer = -1;
				runTimer = -1;
				if (moveTimer < 0) {
					moveTimer = 15;
				} else if (moveTimer >= 0) {
					--moveTimer;
				}
			} else {
				meleeTimer = -1;
				moveTimer = -1;
				attackTimer = -1;
				dashTimer = -1;
				biteTimer = -1;
				runTimer = -1;
				if (circleTimer < 0) {
					circleTimer = 5;
				} else if (circleTimer >= 0) {
					--circleTimer;
				}
				aiAction = 18;
				randomDir = Rng.nextInt(3);
			}
		} else if (dashTimer >= 0 && moveTimer < 0 && attackTimer < 0 && circleTimer < 0 && meleeTimer < 0 && runTimer < 0 && biteTimer < 0 || Rng.overlaps(new short[]{(short) (GameState.hero.attr[8] - 5), (short) (GameState.hero.attr[9] - 20), (short) (GameState.hero.attr[8] + 5), GameState.hero.attr[9],}, new short[]{(short) (attr[8] - nums[22] / 2), (short) (attr[9] - nums[23] / 2), (short) (attr[8] + nums[22] / 2), (short) (attr[9] + nums[23] / 2),}) && Rng.chance(nums[29]) && moveTimer < 0 && attackTimer < 0 && circleTimer < 0 && meleeTimer < 0 && runTimer < 0 && biteTimer < 0) {
			meleeTimer = -1;
			moveTimer = -1;
			attackTimer = -1;
			circleTimer = -1;
			biteTimer = -1;
			runTimer = -1;
			if (dashTimer < 0) {
				facingDir = getDirection(GameState.hero.attr[8], GameState.hero.attr[9], 8);
				dashTimer = 5;
			} else if (dashTimer >= 0) {
				--dashTimer;
			}
			aiAction = 17;
		} else if (attackTimer >= 0 && moveTimer < 0 && dashTimer < 0 && circleTimer < 0 && meleeTimer < 0 && runTimer < 0 && biteTimer < 0 || Rng.overlaps(new short[]{(short) (GameState.hero.attr[8] - 5), (short) (GameState.hero.attr[9] - 20), (short) (GameState.hero.attr[8] + 5), GameState.hero.attr[9],}, new short[]{(short) (attr[8] - nums[24] / 2), (short) (attr[9] - nums[25] / 2), (short) (attr[8] + nums[24] / 2), (short) (attr[9] + nums[25] / 2),}) && Rng.chance(nums[30]) && moveTimer < 0 && dashTimer < 0 && circleTimer < 0 && meleeTimer < 0 && runTimer < 0 && biteTimer < 0) {
			if (distance <= 16 && dy <= 4) {
				meleeTimer = -1;
				moveTimer = -1;
				attackTimer = -1;
				dashTimer = -1;
				biteTimer = -1;
				runTimer = -1;
				if (circleTimer < 0) {
					circleTimer = 1;
				} else if (circleTimer >= 0) {
					--circleTimer;
				}
				aiAction = 18;
				randomDir = Rng.nextInt(3);
			} else {
				meleeTimer = -1;
				moveTimer = -1;
				circleTimer = -1;
				dashTimer = -1;
				biteTimer = -1;
				runTimer = -1;
				if (attackTimer < 0) {
					attackTimer = 15;
				} else if (attackTimer >= 0) {
					--attackTimer;
				}
				// The ranged direction is re-aimed only during the first ticks of the 15-tick run,
				// while attackTimer is above 10. After that it keeps its last direction. A
				// rangedDir of -1 leaves aiAction at 0.
				if (attackTimer > 10) {
					rangedDir = getDirection(GameState.hero.attr[8], GameState.hero.attr[9], 8);
				}
				switch (rangedDir) {
					case 0:
						aiAction = 11;
						break;
					case 1:
						aiAction = 12;
						break;
					case 2:
						aiAction = 9;
						break;
					case 3:
						aiAction = 10;
						break;
					case 4:
						aiAction = 13;
						break;
					case 5:
						aiAction = 14;
						break;
					case 6:
						aiAction = 15;
						break;
					case 7:
						aiAction = 16;
						break;
					default:
						break;
				}
			}
		} else if (runTimer >= 0 && moveTimer < 0 && attackTimer < 0 && circleTimer < 0 && meleeTimer < 0 && dashTimer < 0 && biteTimer < 0 || Rng.overlaps(new short[]{(short) (GameState.hero.attr[8] - 5), (short) (GameState.hero.attr[9] - 20), (short) (GameState.hero.attr[8] + 5), GameState.hero.attr[9],}, new short[]{(short) (attr[8] - nums[26] / 2), (short) (attr[9] - nums[27] / 2), (short) (attr[8] + nums[26] / 2), (short) (attr[9] + nums[27] / 2)}) && Rng.chance(nums[33]) && moveTimer < 0 && attackTimer < 0 && circleTimer < 0 && meleeTimer < 0 && dashTimer < 0 && biteTimer < 0) {
			meleeTimer = -1;
			moveTimer = -1;
			attackTimer = -1;
			circleTimer = -1;
			biteTimer = -1;
			dashTimer = -1;
			if (runTimer < 0) {
				runTimer = 5;
			} else if (runTimer >= 0) {
				--runTimer;
			}
			facingDir = getDirection(GameState.hero.attr[8], GameState.hero.attr[9], 8);
			aiAction = 19;
		} else if (distance <= 16 && dy <= 4) {
			meleeTimer = -1;
			attackTimer = -1;
			dashTimer = -1;
			circleTimer = -1;
			biteTimer = -1;
			runTimer = -1;
			if (moveTimer < 0) {
				moveTimer = 15;
			} else if (moveTimer >= 0) {
				--moveTimer;
			}
		} else {
			// Every branch above requires biteTimer < 0, except the close-range fallback and the
			// off-screen branch. A miss here therefore holds the enemy idle for four ticks: 2, 1,
			// 0 and then -1.
			meleeTimer = -1;
			moveTimer = -1;
			attackTimer = -1;
			circleTimer = -1;
			runTimer = -1;
			dashTimer = -1;
			if (biteTimer < 0) {
				biteTimer = 2;
			} else if (biteTimer >= 0) {
				--biteTimer;
			}
			aiAction = 0;
		}

		turningBack = false;

		// The animation frame tracks the hero's direction each tick, whatever action was chosen.
		animFrame = Actor.frameFor(getDirection(GameState.hero.attr[8], GameState.hero.attr[9], 8));

		switch (aiAction) {
			case 1:
			case 9:
				facingDir = 2;
				break;
			case 2:
			case 10:
				facingDir = 3;
				break;
			case 3:
			case 11:
				facingDir = 0;
				break;
			case 4:
			case 12:
				facingDir = 1;
				break;
			case 5:
			case 13:
				facingDir = 4;
				break;
			case 6:
			case 14:
				facingDir = 5;
				break;
			case 7:
			case 15:
				facingDir = 6;
				break;
			case 8:
			case 16:
				facingDir = 7;
				break;
			default:
				break;
		}

		// the wanted direction is the opposite of the current one
		if (facingDir == 2 && attr[15] == 3) {
			turningBack = true;
		} else if (facingDir == 3 && attr[15] == 2) {
			turningBack = true;
		} else if (facingDir == 0 && attr[15] == 1) {
			turningBack = true;
		} else if (facingDir == 1 && attr[15] == 0) {
			turningBack = true;
		} else if (facingDir == 4 && attr[15] == 7) {
			turningBack = true;
		} else if (facingDir == 7 && attr[15] == 4) {
			turningBack = true;
		} else if (facingDir == 5 && attr[15] == 6) {
			turningBack = true;
		} else if (facingDir == 6 && attr[15] == 5) {
			turningBack = true;
		}

		if (inRange()) {
			updateTarget();
		}

		// damageDeferred lasts only while in state 15. Leaving that state discards any pendingDamage
		// without applying it.
		if (attr[3] != 15) {
			damageDeferred = false;
		}

		// Steps the current state. Most states return to state 1 when their animation ends, and
		// state 1 turns aiAction into the next state.
		switch (attr[3]) {
			case 0: {
				if (timer > 40) {
					setState((short) 1);
				}
				break;
			}
			case 1: {
				switch (aiAction) {
					case 0:
						if (timer > 40) {
							if (Rng.roll(70, 100)) {
								setState((short) 2);
							} else {
								setState((short) 23);
							}
						}
						break;
					case 1:
					case 2:
					case 3:
					case 4:
					case 5:
					case 6:
					case 7:
					case 8:
						// A change of direction only refreshes the frame this tick; the move into
						// state 2 waits for a tick where the facing already matches.
						if (attr[15] != facingDir) {
							refreshFrame();
							restartAnim();
						} else {
							setState((short) 2);
						}
						break;
					case 9:
					case 10:
					case 11:
					case 12:
					case 13:
					case 14:
					case 15:
					case 16:
						setState((short) 3);
						break;
					case 17:
						setState((short) 8);
						break;
					case 18:
						// randomDir is read before setState() resets it, so this gives state 4, 5
						// or 6.
						setState((short) (4 + randomDir));
						break;
					case 19:
						setState((short) 24);
						break;
					default:
						break;
				}
				break;
			}
			case 2:
				moveAttack();
				break;
			case 3: {
				if (turningBack) {
					setState((short) 1);
					break;
				}
				switch (aiAction) {
					case 0:
						setState((short) 1);
						break;
					case 1:
					case 2:
					case 3:
					case 4:
					case 5:
					case 6:
					case 7: {
						if (attr[15] != facingDir) {
							refreshFrame();
							restartAnim();
						}
						short speed = nums[1];
						walk(attr[15], speed, speed);
						break;
					}
					case 8: {
						if (attr[15] != facingDir) {
							refreshFrame();
							restartAnim();
						}
						short speed = nums[1];
						walk(attr[15], speed, speed);
						break;
					}
					case 9:
					case 10:
					case 11:
					case 12:
					case 13:
					case 14:
					case 15:
					case 16: {
						if (attr[15] != facingDir) {
							refreshFrame();
							restartAnim();
						}
						short speed = nums[1];
						walk(attr[15], speed, speed);
						break;
					}
					case 17:
						setState((short) 8);
						break;
					case 18:
						setState((short) 7);
						break;
					case 19:
						setState((short) 24);
						break;
					default:
						break;
				}
				// In battle mode the strike hits other enemies; otherwise it hits the hero and
				// pet.
				if (inRange()) {
					if (GameState.battleMode) {
						strikeOthers();
					} else {
						strikeTarget();
					}
				}
				break;
			}
			case 4:
			case 5:
			case 6: {
				// States 4–6 take their heading from the mirrored flag in attr[16] and restart the
				// animation on each tick.
				facingDir = Actor.dirForFacing(attr[16]);
				restartAnim();
				short speed = nums[1];
				walk(attr[15], speed, speed);
				if (inRange()) {
					if (GameState.battleMode) {
						strikeOthers();
					} else {
						strikeTarget();
					}
				}
				switch (aiAction) {
					case 0:
						if (animDone()) {
							setState((short) 1);
						}
						break;
					case 1:
					case 2:
					case 3:
					case 4:
					case 5:
					case 6:
					case 7:
					case 8:
						if (animDone()) {
							setState((short) 2);
						}
						if (attr[15] != facingDir) {
							refreshFrame();
							restartAnim();
						}
						break;
					case 9:
					case 10:
					case 11:
					case 12:
					case 13:
					case 14:
					case 15:
					case 16:
						if (animDone()) {
							setState((short) 3);
						}
						if (attr[15] != facingDir) {
							refreshFrame();
							restartAnim();
						}
						break;
					case 17:
						setState((short) 8);
						break;
					case 18:
						if (animDone()) {
							setState((short) 1);
						}
						break;
					case 19:
						setState((short) 24);
						break;
					default:
						break;
				}
				break;
			}
			case 7: {
				if (animDone()) {
					setState((short) 1);
				}
				short speed = nums[1];
				walk(attr[15], speed, speed);
				if (inRange()) {
					if (GameState.battleMode) {
						strikeOthers();
					} else {
						strikeTarget();
					}
				}
				break;
			}
			case 8: {
				if (animDone()) {
					setState((short) 1);
				}
				short speed = nums[1];
				walk(attr[15], speed, speed);
				if (inRange()) {
					if (GameState.battleMode) {
						strikeOthers();
					} else {
						strikeTarget();
					}
				}
				break;
			}
			case 9: {
				// After the animation ends, a pass of Rng.chance(nums[34]) tries up to three rolls
				// for states 4, 5 or 8; if all three fail, the enemy stays in state 9.
				tryAct();
				facingDir = Actor.dirForFacing(Actor.frameFor(getDirection(GameState.hero.attr[8], GameState.hero.attr[9], 8)));
				restartAnim();
				if (animDone()) {
					if (Rng.chance(nums[34])) {
						if (Rng.roll(30, 100) && nums[32] != 0) {
							setState((short) 4);
						} else if (Rng.roll(30, 100) && nums[32] != 0) {
							setState((short) 5);
						} else if (Rng.roll(30, 100) && nums[29] != 0) {
							setState((short) 8);
						}
					} else {
						setState((short) 1);
					}
				}
				short speed = nums[1];
				walk(attr[15], speed, speed);
				if (inRange()) {
					if (GameState.battleMode) {
						strikeOthers();
					} else {
						strikeTarget();
					}
				}
				break;
			}
			case 10: {
				// State 10 also holds the hero. After 30 ticks, or once the hero has no target,
				// both return to idle.
				if (timer > 30 || GameState.hero.targetIdx == -1) {
					setState((short) 1);
					GameState.hero.setState((short) 0);
				}
				break;
			}
			case 12:
			case 26:
				updateDeath();
				break;
			case 13:
			case 30: {
				if (animDone() && !moving) {
					attr[9] = groundY;
					setState((short) 1);
				}
				// Knock-back states move at moveSpeed() horizontally and nums[1] vertically. They
				// land back on groundY only when the animation has ended and no fall is under way.
				walk(attr[15], moveSpeed(), nums[1]);
				if (inRange() && attackFrame() != 0) {
					nums[1] = (short) attackFrame();
				}
				break;
			}
			case 14: {
				if (animDone() && !moving) {
					attr[9] = groundY;
					setState((short) 29);
				}
				walk(attr[15], moveSpeed(), nums[1]);
				break;
			}
			case 15: {
				if (animDone()) {
					hasTarget = false;
					setState((short) 29);
				}
				// Once the animation is past frame 4, the damage held back by damageDeferred is
				// applied, once only.
				int hitFrame = GameState.animators[attr[6]].hitLevelAt(attr[7], pos[0]);
				if (hitFrame > 4) {
					if (damageDeferred) {
						damageDeferred = false;
						applyDamage(-pendingDamage);
						pendingDamage = 0;
					}
					GameState.playSound(5, 400);
				}
				if (!hasTarget) {
					attr[15] = GameState.hero.attr[15];
					hasTarget = true;
				} else {
					short speed = nums[1];
					walk(attr[15], speed, speed);
				}
				// strikeNearby() lets an enemy in hit-stun damage the actors it is thrown into.
				strikeNearby();
				break;
			}
			case 16: {
				if (animDone()) {
					setState((short) 29);
				}
				strikeNearby();
				short speed = nums[1];
				walk(attr[15], speed, speed);
				break;
			}
			case 17:
			case 18: {
				if (animDone()) {
					setState((short) 29);
				}
				break;
			}
			case 19: {
				if (animDone()) {
					setState((short) 22);
				}
				short speed = nums[1];
				walk(attr[15], speed, speed);
				break;
			}
			case 20: {
				// State 20 is where a death postponed by applyDamage() is completed.
				if (animDone()) {
					if (hp <= 0) {
						setState((short) 26);
						setStatus(16384);
					} else {
						setState((short) 22);
					}
				}
				strikeNearby();
				short speed = nums[1];
				walk(attr[15], speed, speed);
				break;
			}
			case 22:
				if (animDone()) {
					setState((short) 1);
				}
				break;
			case 23: {
				if (timer > 40) {
					setState((short) 1);
				}
				break;
			}
			case 24: {
				if (inRange()) {
					// attr[22] is a bullet type; 0 or more fires a Bullet from the aim point,
					// facing by attr[16]. A negative value uses a melee strike instead.
					if (attr[22] >= 0) {
						short px = aimPoint()[0];
						short py = aimPoint()[1];
						Bullet.fire(attr[22], attr[16] == 0, px, attr[9], Math.abs(py - attr[9]), this);
					} else if (GameState.battleMode) {
						strikeOthers();
					} else {
						strikeTarget();
					}
				}
				if (animDone()) {
					setState((short) 1);
				}
				break;
			}
			case 27: {
				if (animDone()) {
					if (alternate) {
						setState((short) 29);
						alternate = false;
						break;
					}
					alternate = true;
				}
				if (inRange()) {
					if (GameState.battleMode) {
						strikeOthers();
					} else {
						strikeTarget();
					}
				}
				break;
			}
			case 28:
				handleKnockdown();
				break;
			case 29:
				handleKnockdown();
				break;
			case 31:
				tickStun();
				break;
			case 100:
				moveToTarget();
				break;
			default:
				break;
		}
		// pos[1] advances only while the last strike call did not connect.
		if (this.inRange() && !this.attacking) {
			this.pos[1] += this.moveAmount();
		}
		// update() returns false on every path.
		return false;
	}

	/**
	 * Used by states 28 and 29. It strikes the hero on each tick and stands the enemy up in state
	 * 22 once the animation ends, clearing the pinned frame.
	 */
	private void handleKnockdown() {
        knockedDown = true;
        if (animDone()) {
            forcedFrame = -2;
            knockedDown = false;
            setState((short) 22);
        }
        strikeTarget();
    }

    public final boolean isTouched(int tileX, int tileY) {
        // box and hitBox are one array, so both the 10 px and 30 px shifts apply to it. The point
        // tested is 10 px above the given tile coordinate.
        short[] box = bounds();
        short[] hitBox = box;
        box[0] += 10;
        hitBox[1] += 30;
        if (Rng.inRect(tileX, tileY - 10, hitBox)) {
            // A first touch records the hero's facing and returns true. Later touches return true
            // while that facing holds. A change of facing returns false once and unlocks, and the
            // next touch locks again.
            if (targetLocked && GameState.hero.attr[15] != GameState.hero.lastTouchDir) {
                targetLocked = false;
                return false;
            } else {
                GameState.hero.lastTouchDir = GameState.hero.attr[15];
                targetLocked = true;
                return true;
            }
        } else {
            targetLocked = false;
            return false;
        }
    }

    /**
     * Runs instead of the AI while nums[37] is 0. Each call jumps by one offset pair of the
     * current leg's path; nums[35] is the current leg and nums[36] the loop setting.
     */
    private void patrol() {
        if (nums[37] == 1) {
            return;
        }

        short[][] path = LevelData.pathData;
        short pathIndex = waypoints[this.nums[35]][0];
        short step = waypoints[this.nums[35]][3];
        int x = attr[8] + path[pathIndex][step << 1];
        int y = this.attr[9] + path[pathIndex][(step << 1) + 1];
        // keep the target inside the map
        if (x <= 0) {
            x = GameState.map.getCellWidth() >> 1;
        } else if (x >= GameState.map.getMapPixelWidth()) {
            x = GameState.map.getMapPixelWidth() - (GameState.map.getCellWidth() >> 1);
        }

        if (y <= 0) {
            y = GameState.map.getCellHeight() >> 1;
        } else if (y >= GameState.map.getMapPixelHeight()) {
            y = GameState.map.getMapPixelHeight() - (GameState.map.getCellHeight() >> 1);
        }

        this.setPos((short)x, (short)y);
        ++this.waypoints[this.nums[35]][3];
        // For a path of 8 shorts (4 pairs), steps 1, 2 and 3 are applied; at step 4 one repeat is
        // counted, and the leg restarts at step 1 until its repeat count is met.
        if (this.waypoints[this.nums[35]][3] >= path[this.waypoints[this.nums[35]][0]].length / 2) {
            ++this.waypoints[this.nums[35]][2];
            if (this.waypoints[this.nums[35]][2] < this.waypoints[this.nums[35]][1]) {
                this.waypoints[this.nums[35]][3] = 1;
            } else {
                ++this.nums[35];
                if (this.nums[35] < this.waypoints.length) {
                    this.waypoints[this.nums[35]][2] = 0;
                    setAnimFrame(this.waypoints[this.nums[35]][4]);
                } else if (this.nums[36] == -1) {
                    this.nums[35] = 0;

                    for(int i = 0; i < this.waypoints.length; ++i) {
                        for(int j = 0; j < this.waypoints[0].length; ++j) {
                            this.waypoints[i][2] = 0;
                            this.waypoints[i][3] = 1;
                        }
                    }

                } else if (this.nums[36] > this.loopCount + 1) {
                    this.nums[35] = 0;

                    for(int i = 0; i < this.waypoints.length; ++i) {
                        for(int j = 0; j < this.waypoints[0].length; ++j) {
                            this.waypoints[i][2] = 0;
                            this.waypoints[i][3] = 1;
                        }
                    }

                    ++this.loopCount;
                } else {
                    this.nums[37] = 1;
                    this.setState(this.nums[38]);
                }
            }
        }

    }

    /**
     * The body of state 2. It mirrors state 3 for walking actions 1–8 but hands actions 9–16 over
     * to state 3.
     */
    public final void moveAttack() {
        if (turningBack) {
            setState((short)1);
        } else {
            switch(this.aiAction) {
                case 0:
                    setState((short)1);
                    break;
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                    if (this.attr[15] != this.facingDir) {
                        this.refreshFrame();
                        this.restartAnim();
                    }

                    short speed = this.nums[1];
                    this.walk(this.attr[15], speed, speed);
                    break;
                case 8:
                    if (this.attr[15] != this.facingDir) {
                        this.refreshFrame();
                        this.restartAnim();
                    }

                    short speedDiagonal = this.nums[1];
                    this.walk(this.attr[15], speedDiagonal, speedDiagonal);
                    break;
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                case 16:
                    setState((short)3);
                    break;
                case 17:
                    setState((short)8);
                    break;
                case 18:
                    setState((short)(4 + this.randomDir));
                    break;
                case 19:
                    setState((short)24);
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * The first call in the death state grants experience once, guarded by expGranted. Pet bonus: exp
     * grows by pet.nums[32] percent, and the pet also gains half of it. It is doubled when the
     * enemy's level is more than 6 above the hero's, and doubled again by flag 14. For example,
     * 100 exp with a 20% pet gives 120, then 240, then 480.
     */
    public final void updateDeath() {
        // tryAct() runs on each tick in the death states, as well as in the branches below.
        if (inRange()) {
            tryAct();
        }

        if (!expGranted) {
            int exp = levelStats[11];
            if (GameState.hero.pet != null) {
                exp += exp * GameState.hero.pet.nums[32] / 100;
                GameState.hero.pet.nums[15] += exp / 2;
            }

            // The doubling applies only when the enemy's level nums[45] exceeds the hero's level
            // nums[0] by more than 6.
            if (GameState.hero.nums[0] + 6 < this.nums[45]) {
                exp += exp;
            }

            if (GameState.hero.flags[14]) {
                exp <<= 1;
            }

            GameState.hero.addExp(exp);
            deathEffect.start(GameState.effectLayer, (short)66, 120, 160, false, 1);
            // timer is reset so the drop branch is measured from this tick.
            timer = 2;
            expGranted = true;
        } else if (animDone() && deathEffect.isFinished() && !hasStatus(8192)) {
            // Counts the drops made so far. The item is placed 4 px right of the enemy when a pet
            // drop came first, and at its x otherwise.
            int dropIndex = -1;
            // The hero's nums[32] is added to every drop chance.
            short dropBonus = GameState.hero.nums[32];
            Actor source;
            if (this.nums[39] != -1 && Rng.chance(this.nums[40] + dropBonus) && (source = GameState.findActor(Pickup.typePickup)) instanceof Pickup) {
                ++dropIndex;
                Pickup pickup = (Pickup)GameState.acquire(source, false);
                Actor drop = pickup;
                pickup.setPos(attr[8], (short)(this.groundY + 3));
                drop.attr[7] = Tables.petTable[this.nums[39]][0];
                // nums[14] marks the pickup kind (2 here, 1 for items), and nums[15] holds the
                // table index it came from.
                drop.nums[14] = 2;
                drop.nums[15] = this.nums[39];
                Pet.drops.addElement(drop);
            }

            Actor itemSource;
            if (Rng.chance(this.nums[42] + dropBonus) && this.nums[41] != -1 && (itemSource = GameState.findActor(Pickup.typePickup)) instanceof Pickup) {
                ++dropIndex;
                Pickup item;
                if ((item = (Pickup)GameState.acquire(itemSource, false)) != null) {
                    item.setPos((short)(this.attr[8] + (dropIndex << 2)), (short)(this.groundY + 3));
                    item.attr[7] = Tables.itemTable[this.nums[41]][0];
                    item.nums[14] = 1;
                    item.nums[15] = this.nums[41];
                    Pet.drops.addElement(item);
                }
            }

            // A single roll governs all the money pickups; nums[46] of them are stacked at the
            // enemy's position.
            if (Rng.chance(this.nums[48] + dropBonus) && this.nums[46] != 0) {
                for(int i = 0; i < this.nums[46]; ++i) {
                    Actor beamSource;
                    Pickup beam;
                    if ((beamSource = GameState.findActor(Pickup.typeMoney)) instanceof MoneyPickup && (beam = (MoneyPickup)GameState.acquire(beamSource, false)) != null) {
                        beam.setPos(attr[8], (short)(this.groundY + 3));
                        Pet.drops.addElement(beam);
                    }
                }
            }

            if (GameState.battleMode) {
                // In battle mode each death counts one enemy off battleRound.
                --GameState.battleRound;
            }

            // Status 8192 marks the enemy as dead, which stops the health bar and hit handling,
            // and keeps this branch from running again on a later tick.
            setStatus(8192);
            clearStatus(16);
            clearStatus(8);
            poisonTimer = 0;
            GameState.hero.statCounters[7]++;
            StatTracker.record((byte)7, GameState.hero.statCounters[7]);
        }

        // The enemy keeps walking at nums[1] throughout the death states.
        short speed = nums[1];
        walk(attr[15], speed, speed);
    }

    public final void moveToTarget() {
        // Picks a step toward (targetX, targetY), with x settled before y; dir 1 is the fallback
        // once both match.
        int dir = 1;
        if (attr[8] < targetX) {
            dir = 1;
        } else if (attr[8] > targetX) {
            dir = 0;
        } else if (attr[9] < targetY) {
            dir = 3;
        } else if (attr[9] > targetY) {
            dir = 2;
        }

        if (dir != attr[15]) {
            setDir((short)dir);
            animFrame = Actor.frameFor((short)dir);
            refreshFrame();
        }

        // Failed walk() calls are counted; four of them end the walk as stuck.
        if (!walk(attr[15], 0, 0)) {
            ++stuckTicks;
        }

        // snap onto the target once it has been passed
        switch(attr[15]) {
            case 0:
                if (anchorX < targetX) {
                    attr[8] = targetX;
                }
                break;
            case 1:
                if (anchorX > targetX) {
                    attr[8] = targetX;
                }
                break;
            case 2:
                if (anchorY < targetY) {
                    attr[9] = targetY;
                }
                break;
            case 3:
                if (anchorY > targetY) {
                    attr[9] = targetY;
                }
                break;
            default:
                break;
        }

        // On arrival or when stuck, the enemy idles and turns to returnDir.
        if (stuckTicks >= 4 || attr[8] == targetX && attr[9] == targetY) {
            setState((short)1);
            setDir(returnDir);
            animFrame = Actor.frameFor(returnDir);
            refreshFrame();
            // The walker counts itself out of Actor.chainCount only if it held status 2048, so
            // the count is never decremented twice.
            if (hasStatus(2048)) {
                clearStatus(2048);
                --Actor.chainCount;
            }
        }

    }

    public final void paint(Graphics g, int screenX, int screenY) {
        Animator anim = this.animator();

        if (anim == null) {
            return;
        }

        // The pinned frame from a landing in state 14 overrides the mirror flag until
        // handleKnockdown() resets it.
        if (this.forcedFrame != -2) {
            this.attr[16] = this.forcedFrame;
        }

        // The sprite is drawn mirrored when attr[16] is 0.
        anim.draw(g, attr[7], this.pos[0], screenX, screenY, this.attr[16] == 0);
        // Dead enemies (status 8192) draw no health bar or status icons.
        if (!hasStatus(8192)) {
            // The bar stays on in battle mode; after a hit it shows for 41 paint calls before
            // hpBarShown is cleared.
            if (hpBarShown || GameState.battleMode) {
                drawHealth(g, hp, maxHp);
                hpBarTicks++;
                if (hpBarTicks > 40) {
                    hpBarTicks = 0;
                    hpBarShown = false;
                }
            }

            drawStatus(g, screenX, screenY - 50);
        }

		if (this.poisoned) {
			// Effect overlays are placed in screen space from the enemy's map position minus the
			// camera; the poison icon sits 40 px higher.
			this.poisonSprite.draw(g, attr[8] - GameState.cameraX, attr[9] - 40 - GameState.cameraY, 100);
		}
		if (this.draining) {
			this.drainSprite.draw(g, attr[8] - GameState.cameraX, attr[9] - GameState.cameraY, 100);
		}
		if (this.stunned && this.stunActive) {
			this.stunSprite.draw(g, attr[8] - GameState.cameraX, attr[9] - GameState.cameraY, 100);
		}
		if (this.nums[2] <= 0) {
            deathEffect.draw(g, attr[8] - GameState.cameraX, attr[9] - GameState.cameraY, 100);
		}

        if (this.nums[49] == 1) {
			bombSprite.draw(g, attr[8] - GameState.cameraX, attr[9] - GameState.cameraY, 100);
		}

        // In battle mode the label attr[57] is drawn in red, centred, with its baseline 25 px
        // above the top of the bounds box.
        if (GameState.battleMode && this.attr[57] != -1) {
            short[] box = this.bounds();
            int labelX = this.attr[8] - GameState.cameraX;
            int labelY = this.attr[9] - GameState.cameraY - (box[3] - box[1]) - 25;
            g.setColor(16711680);
            g.drawString(String.valueOf(this.attr[57]), labelX, labelY, 33);
        }

    }

    public final byte[][] getSpriteMap() {
        return null;
    }

    public final boolean canAct() {
        // A negative hp, or death states 12 and 26, rule the enemy out first.
        if (this.nums != null && this.hp < 0 || this.attr[3] == 12 || this.attr[3] == 26) {
            return false;
        }
        // With statuses 16 and 8 and not dead, it returns true outside states 12, 20, 22, 26, 27
        // and 29. State 13 counts only within 8 ticks of stateStart(), and states 15 and 16 only
        // while that difference is negative.
        if (this.hasStatus(16) && this.hasStatus(8) && !this.hasStatus(8192) && this.attr[3] != 12 && (this.attr[3] != 13 || this.stateTimer() - this.stateStart() < 8) && (this.attr[3] != 15 || this.stateTimer() - this.stateStart() < 0) && (this.attr[3] != 16 || this.stateTimer() - this.stateStart() < 0) && this.attr[3] != 22 && this.attr[3] != 26 && this.attr[3] != 20 && this.attr[3] != 27 && this.attr[3] != 29) {
			return true;
        }
        if (this.stunned) {
			return true;
		}
        // A knocked-down enemy also returns true when the hero's attack is 10 or more.
        if (this.knockedDown && GameState.hero.getAttack() >= 10) {
            return true;
        }
        return false;
	}

    public final void setState(short newState) {
        // While SessionFlags.locked is set, every request becomes idle state 1.
        if (SessionFlags.locked) {
            newState = 1;
        }

        prevState = attr[3];
        attr[3] = newState;
        timer = 0;
        refreshFrame();
        restartAnim();
        switch (prevState) {
            case 1:
                randomDir = 0;
                break;
            default:
                break;
        }

        // Entering state 10 ends the patrol for good.
        switch (attr[3]) {
            case 10:
                nums[37] = 1;
                break;
            default:
                break;
        }

        applyStateAnim();
        // Each state change sets the walk speed nums[1] from moveSpeed().
        nums[1] = (short)moveSpeed();
    }

    /**
     * Strikes every other living, targetable actor whose bounds overlap the aim point. Each one
     * turns toward this enemy, enters state 13 plus getAttack(), and takes nums[6] - 5.
     */
    private void strikeNearby() {
        if (inRange()) {
            for(int i = 0; i < GameState.actorCount; ++i) {
                Actor other;
                if ((other = GameState.actors[GameState.actorOrder[i]]) != null && other != this && this.canTarget(other) && other.isAlive() && other.canBeAttacked() && Rng.overlaps(this.aimPoint(), other.bounds())) {
                    other.facingDir = Actor.dirBetween(other.attr[8], this.attr[8]);
                    other.animFrame = this.attr[16];
                    other.setState((short)(13 + this.getAttack()));
                    other.onHit(this, this.nums[6] - 5);
                }
            }

            this.notifyNeighbors();
        }
    }

    /**
     * Calls onHit with 0 power on every listed enemy overlapping the aim point.
     */
    private void notifyNeighbors() {
        for(int i = 0; i < GameState.enemyCount; ++i) {
            Actor other;
            if ((other = GameState.actors[GameState.enemyIds[i]]) != null && this.canTarget(other) && other.canBeAttacked() && Rng.overlaps(this.aimPoint(), other.bounds())) {
                other.onHit(this, 0);
            }
        }

    }

    /**
     * The hero enters state 23 plus getAttack() and the pet 13 plus getAttack(). Both take the
     * full nums[6], and a hit level above 1 also plays sound 1.
     */
    private void strikeTarget() {
        if (inRange() && tryAct()) {
            this.attacking = false;
            if (GameState.hero != null && GameState.hero.canBeAttacked() && canTarget(GameState.hero) && Rng.overlaps(this.aimPoint(), GameState.hero.bounds())) {
                GameState.hero.facingDir = Actor.dirBetween(GameState.hero.attr[8], this.attr[8]);
                GameState.hero.animFrame = Actor.opposingAnim(this.attr[16]);
                GameState.hero.setState((short)(23 + this.getAttack()));
                int hitFrame = GameState.animators[this.attr[6]].hitLevelAt(this.attr[7], this.pos[0]);
                GameState.hero.onHit(this, this.nums[6]);
                if (hitFrame > 1) {
                    GameState.playSound(1, 400);
                }

                this.attacking = true;
            }

            if (GameState.hero.pet != null && GameState.hero.pet.canBeAttacked() && this.canTarget(GameState.hero.pet) && Rng.overlaps(this.aimPoint(), GameState.hero.pet.bounds())) {
                GameState.hero.pet.facingDir = Actor.dirBetween(GameState.hero.pet.attr[8], this.attr[8]);
                GameState.hero.pet.animFrame = Actor.opposingAnim(this.attr[16]);
                GameState.hero.pet.setState((short)(13 + this.getAttack()));
                int hitFrame = GameState.animators[this.attr[6]].hitLevelAt(this.attr[7], this.pos[0]);
                GameState.hero.pet.onHit(this, this.nums[6]);
                if (hitFrame > 1) {
                    GameState.playSound(1, 400);
                }

                this.attacking = true;
            }

            this.notifyNeighbors();
        }
    }

    /**
     * Battle-mode counterpart: hits every other Enemy in actorList that is not in a death state
     * and overlaps the aim point.
     */
    private void strikeOthers() {
        if (this.inRange() && tryAct()) {
            this.attacking = false;

            for(int i = 0; i < GameState.actorList.size(); ++i) {
                Actor other;
                if ((other = (Actor)GameState.actorList.elementAt(i)) instanceof Enemy && other != this && other.attr[3] != 12 && other.attr[3] != 26 && this.canTarget(other) && Rng.overlaps(this.aimPoint(), other.bounds())) {
                    other.facingDir = Actor.dirBetween(other.attr[8], this.attr[8]);
                    other.animFrame = Actor.opposingAnim(this.attr[16]);
                    other.setState((short)(13 + this.getAttack()));
                    int hitFrame = GameState.animators[this.attr[6]].hitLevelAt(this.attr[7], this.pos[0]);
                    other.onHit(this, this.nums[6]);
                    if (hitFrame > 1) {
                        GameState.playSound(1, 400);
                    }

                    this.attacking = true;
                }
            }

        }
    }

    public final boolean takeHit(Actor attacker, int dmg) {
        // In battle mode an enemy attacker can be met with state 9 instead of damage, using the
        // roll on nums[13], which comes from attr[23].
        if (GameState.battleMode && attacker instanceof Enemy && Rng.roll(this.nums[13], 100)) {
            this.setState((short)9);
            return false;
        } else {
            // Knock-up starts only when not already in motion and the computed speed is non-zero;
            // groundY is frozen at the current y so the enemy lands back there.
            this.fallSpeed = (short)this.computeFallSpeed();
            this.fallAccel = (short)this.computeFallAccel();
            if (!this.moving && this.fallSpeed != 0) {
                this.moving = true;
                this.movedTicks = 0;
                this.attr[4] = 100;
                this.groundY = this.attr[9];
            }

            if (!this.hasStatus(8192) && !this.hasStatus(16384)) {
                // Any hit ends a patrol.
                if (this.nums[37] == 0) {
                    this.nums[37] = 1;
                }

                // nums[7] is the defence. Raw 30 against 12 leaves 18, and a result of 0 or less
                // still costs 1 hp.
                int damage = dmg - this.nums[7];

                if (GameState.hero.pet != null && Rng.compare(GameState.hero.pet.nums[17], this.nums[50]) == 0) {
                    damage -= GameState.hero.pet.nums[0];
                }

                // statCounters[8] tracks the largest raw hit, before defence.
                if (dmg > GameState.hero.statCounters[8]) {
                    GameState.hero.statCounters[8] = dmg;
                    StatTracker.record((byte)8, GameState.hero.statCounters[8]);
                }

                if (damage <= 0) {
                    this.applyDamage(-1);
                } else {
                    if (GameState.hero.attr[3] == 9 && attacker instanceof Hero) {
                        this.damageDeferred = true;
                    }

                    if (this.damageDeferred) {
                        this.pendingDamage = damage;
                    } else {
                        this.applyDamage(-damage);
                    }
                }

                // With hero flag 10, outside battle and pause, the hero heals 15% of the damage:
                // 18 heals 270/100 = 2.
                if (GameState.hero.flags[10] && !GameState.battleMode && !GameState.paused && damage * 15 / 100 > 0) {
                    GameState.hero.healHp(damage * 15 / 100);
                }

                short procChance = 0;
                int effect = -1;
                int bonusEffect = -1;
                boolean stunProc = false;
                boolean skillProc = false;
                // A hero hit can roll a skill effect, which always procs. Flag 15 can force poison
                // (effect 0), and flag 11 can add a stun (bonusEffect 2). A pet uses its own
                // chance nums[34] and effect nums[33].
                if (attacker instanceof Hero) {
                    int skillId;
                    if ((skillId = GameState.hero.rollSkillEffect()) != -1) {
                        procChance = 100;
                        effect = skillId;
                    }

                    if (GameState.hero.flags[15] && (skillProc = Rng.chance(2))) {
                        effect = 0;
                    }

                    if (GameState.hero.flags[11] && (stunProc = Rng.chance(5))) {
                        bonusEffect = 2;
                    }
                } else if (attacker instanceof Pet) {
                    procChance = attacker.nums[34];
                    effect = attacker.nums[33];
                }

                if (skillProc && effect != -1) {
                    // poisonTimer is a count of ticks: 10000 ms divided by frameMillis. With a 50 ms
                    // tick, that is 200.
                    this.poisonTimer = (short)(10000L / GameState.frameMillis);
                    this.effectAmount = Tables.statusEffects[effect][1];
                }

                if (stunProc && bonusEffect != -1) {
                    // A forced stun lasts 5000 ms; with a 50 ms frame that is 100 ticks.
                    this.stunTimer = (short)(5000L / GameState.frameMillis);
                    this.effectAmount = 0;
                }

                // A normal proc takes its duration in seconds from column 3 of
                // Tables.statusEffects. For example, 4 s with a 50 ms frame gives 80 ticks. Column
                // 1 gives effectAmount.
                if (!skillProc && !stunProc && effect != -1) {
                    if (effect == 0) {
                        this.poisonTimer = (short)(Tables.statusEffects[effect][3] * 1000 / GameState.frameMillis);
                    } else if (effect == 2) {
                        this.stunTimer = (short)(Tables.statusEffects[effect][3] * 1000 / GameState.frameMillis);
                    }

                    this.effectAmount = Tables.statusEffects[effect][1];
                }

                // Forced procs skip the chance roll. Otherwise Rng.chance(procChance) decides.
                if ((effect != -1 || bonusEffect != -1) && (Rng.chance(procChance) || stunProc || skillProc)) {
                    if (effect == 0) {
                        this.poisoned = true;
                        this.poisonSprite.start(GameState.effectLayer, (short)69, 0, 0, false, -1);
                    } else if (effect == 1) {
                        int drain = 0;
                        if (attacker instanceof Hero) {
                            // Drain heals the hero from the raw hit: 40 with effectAmount 25 heals
                            // 10. A pet attacker uses the pet's nums[36] instead.
                            drain = dmg * this.effectAmount / 100;
                        } else if (attacker instanceof Pet) {
                            drain = dmg * GameState.hero.pet.nums[36] / 100;
                        }

                        GameState.hero.healHp(drain);
                        this.draining = true;
                        this.drainSprite.start(GameState.effectLayer, (short)70, 0, 0, false, 1);
                    } else if (effect == 2) {
                        this.stunned = true;
                        this.stunSprite.start(GameState.effectLayer, (short)71, 0, 0, false, -1);
                    }

                    if (bonusEffect == 0) {
                        this.poisoned = true;
                        this.poisonSprite.start(GameState.effectLayer, (short)69, 0, 0, false, -1);
                    } else if (bonusEffect == 1) {
                        int drain = 0;
                        if (attacker instanceof Hero) {
                            drain = dmg * this.effectAmount / 100;
                        } else if (attacker instanceof Pet) {
                            drain = dmg * GameState.hero.pet.nums[36] / 100;
                        }

                        GameState.hero.healHp(drain);
                        this.draining = true;
                        this.drainSprite.start(GameState.effectLayer, (short)70, 0, 0, false, 1);
                    } else if (bonusEffect == 2) {
                        this.stunned = true;
                        this.stunSprite.start(GameState.effectLayer, (short)71, 0, 0, false, -1);
                    }
                }

                Hero.flashHit = true;
                // nums[15] is a gauge refilled from nums[14] after a 5-tick lull and reduced by
                // the attacker's nums[6]. With 50 and hits of 20 in quick succession, it falls to
                // 30 and then to 10.
                if (this.sinceHit > 5) {
                    this.nums[15] = this.nums[14];
                }

                this.sinceHit = 0;
                this.nums[15] -= attacker.nums[6];
                // Makes paint() show the health bar.
                this.hpBarShown = true;
                return true;
            } else {
                this.setState((short)12);
                return false;
            }
        }
    }

    /**
     * The sector comes from Rng.angle over 0..255 units split into 32-wide bands centred at
     * multiples of 32. Values at or below 16, or above 240, fall through to sector 1. The sectors
     * argument is ignored, since step is fixed at 8.
     */
    private short getDirection(int targetX, int targetY, int sectors) {
        // The offset from the enemy to the target feeds Rng.angle().
        int dx = targetX - attr[8];
        int dy = targetY - attr[9];
        int step = 8;
        int angle = Rng.angle(dx, dy);
        switch(step) {
            case 8:
                // Going round the bands from 16 upward, the sectors come in the order 7, 3, 6, 0,
                // 4, 2, 5, and then 1 for the wrap-around band.
                if (16 < angle && angle <= 48) {
                    return 7;
                }

                if (48 < angle && angle <= 80) {
                    return 3;
                }

                if (80 < angle && angle <= 112) {
                    return 6;
                }

                if (112 < angle && angle <= 144) {
                    return 0;
                }

                if (144 < angle && angle <= 176) {
                    return 4;
                }

                if (176 < angle && angle <= 208) {
                    return 2;
                }

                if (208 < angle && angle <= 240) {
                    return 5;
                }

                return 1;
            default:
                return -1;
        }
    }
}
