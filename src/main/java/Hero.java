/*
 * Controls the player character. Each frame, update reads keys into an action code through a table
 * of key-sequence combos, then runs a state machine on props[3] that walks, attacks, casts skills,
 * reacts to hits and dies. performAttack and takeHit turn the values in vals into damage dealt and
 * taken. recalcStats rebuilds vals from level growth tables, worn items, permanent bonuses and
 * set-bonus flags, and equip and unequip keep the set counts and flags in step before calling it.
 * Owned items live in two Hashtables keyed by item code strings. paint draws the sprite, the combo
 * readouts and the attack-bonus HUD.
 */
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Fields inherited from Actor are used here as follows: props[3] is the state, props[8] and
 * props[9] are x and y, props[15] is the direction passed to move, props[16] is the left/right
 * facing (0 or 1), and props[6] and props[7] pick the animator and animation. In vals, index 2 is
 * current HP against maximum 3, index 4 is current MP against maximum 5, 6 is attack, 7 is
 * defense, 8 is critical chance, 0 is level and 22-26 are worn item codes.
 */
public final class Hero extends Actor {

	/** Animation id for each state */
	public static final short[][] slotMap = {{0}, {1}, {2}, {3}, {4}, {5}, {6}, {7}, {8},
			{9}, {10}, {11}, {12}, {13}, {14}, {15}, {16}, {17}, {18}, {19}, {20},
			{21}, {22}, {23}, {24}, {25}, {26}, {27}, {28}, {29}, {30}, {31}, {32},
			{33}, {32}, {32}, {36}, {37}, {38}, {39}, {40}, {41}, {42}, {43}, {53},
			{1}};

	/** Stat tracking counters */
	public int[] statCounters = new int[9];

	/**
	 * recalcStats reads only index 12, which adds 50 to the attack value vals[6].
	 */
	public boolean[] achieved = new boolean[14];

	public boolean[] unlocked = new boolean[14];

	/**
	 * Set by readInput on each update. 0 means no input, 1-4 come from single direction keys, and
	 * other values come from a completed combo row's colAction column.
	 */
	private int actionType;

	/**
	 * Cleared at the start of each non-town update and set when the requested dir points opposite
	 * to props[15]. States 1 and 2 then fall back to idle.
	 */
	private boolean turningBack;

	/**
	 * Position 0-2 in the basic attack chain, where the attack state is 5 + hitCount. setState
	 * sets it to match states 5-7 and clears it when leaving state 0.
	 */
	private int hitCount;

	/**
	 * Packs two counters: comboCount / 50 is the number of hits in the current combo and
	 * comboCount % 50 counts frames since the last hit. Each hit adds 50 and rounds down, and the
	 * combo ends when the frame part reaches 49.
	 */
	private int comboCount;

	/**
	 * Collects Game.pendingExp, which update drains every frame.
	 */
	public int bonusScore = 0;

	/** Frames left before the hero may be hit or act again */
	public static int cooldown = -1;

	/**
	 * Holds ids as decimal strings. contains compares with equals, so each id is stored once.
	 */
	private Vector seenIds = new Vector();

	/**
	 * Ten skills built by initialize from the class skill list. Array index i matches skillIds[i].
	 */
	public Skill[] skills = new Skill[10];

	/**
	 * Twelve derived stats rebuilt from scratch by each recalcStats call. Growth row 11 goes to
	 * expNeeded instead.
	 */
	public short[] stats = new short[12];

	/**
	 * Permanent additions from items used through useItem. recalcStats adds them after equipment.
	 */
	public short[] statBonus = new short[12];

	/**
	 * Set back to 0 on level-up, so experience beyond expNeeded does not carry into the next
	 * level.
	 */
	public int expGained;

	public int expNeeded;

	/**
	 * Counts 0-99 and wraps. The regeneration in update fires on ticks where frameTick %
	 * Game.frameMillis is 0. Starting one below frameMillis makes the first update land on such a
	 * tick when frameMillis is below 100.
	 */
	private int frameTick = (int)(Game.frameMillis - 1L);

	int battleFrames;

	/**
	 * Sum of every damage value applied by takeHit. Cleared by resetBattleStats.
	 */
	int damageTaken;

	/**
	 * Highest comboCount / 50 reached since the last resetBattleStats. update copies it to
	 * statCounters[1].
	 */
	int peakCombo;

	short phase = 0;

	/**
	 * Slot 0-3 of the skill being cast. setState sets it for states 11-14.
	 */
	private byte skillSlot = 0;

	short lastTouchDir = -1;

	/**
	 * While true, equip and unequip still update equipStats but keep the current flags array
	 * instead of recomputing set bonuses.
	 */
	public boolean statsDirty = false;

	/**
	 * Count of worn pieces per set index. equip adds each item's parsed set code and unequip
	 * subtracts it, and the result feeds computeSetBonuses.
	 */
	short[] equipStats = new short[8];

	/**
	 * Set-bonus switches from computeSetBonuses. In the shown code, 0 uses a potion automatically
	 * at half HP, 1 and 7 add HP/MP regeneration, 2-6 change recalcStats results, and 8, 9, 13 and
	 * 16 change performAttack.
	 */
	public boolean[] flags = new boolean[18];

	/**
	 * Skill ids in the same order as the skills array. They are also state/animation ids for the
	 * four hotkey slots.
	 */
	public static final short[] skillIds = {11, 12, 13, 14, 33, 34, 35, 36, 37, 38};

	/**
	 * Skill id assigned to each of the four hotkey slots, with -1 meaning empty. applyStateAnim
	 * plays this id as the animation for states 11-14, and resetSkillSlots restores the first four
	 * skillIds.
	 */
	static short[] skillSlots = {11, 12, 13, 14};

	/**
	 * Skill being cast in states 11-14. setState clears it on every call and sets it again only
	 * for those states. performAttack and paint add its bonuses.
	 */
	private Skill selectedSkill = null;

	/**
	 * Static, so the tip dialog in update opens at most once per run.
	 */
	private static boolean showTip = true;

	/**
	 * Frames spent in turn-around state 42. The move step there is multiplied by it, so the slide
	 * speeds up each frame.
	 */
	private short comboStep = 0;

	/**
	 * Cleared at the start of each hitting frame and set once anything is struck. The end of
	 * update skips the frame advance of offset[1] on a frame where a hit landed.
	 */
	private boolean playedAttack = false;

	/**
	 * Attack presses buffered during a swing. setState zeroes it on entering states 5-7, so only
	 * presses made during the current swing count.
	 */
	private int queuedAttacks = 0;

	/**
	 * Facing saved on entering state 42, or -1 when none. While it is set, setState skips
	 * resetAnim and applyDirection, which keeps the turned pose.
	 */
	private short savedFacing = -1;

	/**
	 * True once more than 3 frames have passed in states 5-7. Only then may the hero turn around
	 * mid-attack.
	 */
	private boolean autoAttack = false;

	/**
	 * Frames spent in attack states 5-7. Cleared whenever idle state 0 runs.
	 */
	private short idleCount = 0;

	/**
	 * Frames since the last hit for the combo bar. performAttack sets it to 0 and paint draws the
	 * bar while barTick % 50 is below 49, so the starting value 49 keeps it hidden.
	 */
	private int barTick = 49;

	/**
	 * When set, the next paint spawns the combo count as digit effects and clears it.
	 */
	static boolean flashHit;

	/**
	 * Set by a critical hit. The next paint that finds effect slot 5 free plays the critical
	 * effect and clears it.
	 */
	private static boolean showingHit;

	private boolean critEffectBusy;

	private boolean levelEffectBusy;

	/**
	 * Reset to 0 by addExp on level-up and incremented on every paint. The level-up display is
	 * cleared only after at least one paint has passed.
	 */
	private static int levelUpTicks;

	/**
	 * Position of the most recently struck enemy. Used by the effects spawned on a hit and by the
	 * delayed critical effect in paint.
	 */
	private static int hitX;

	private static int hitY;

	/** Key sequences for each combo; the last element is the key that may be held */
	public int[][] comboKeys = {new int[0], {32}, {128}, {2048}, {8192}, {262656}, {262656}, {260, 260}, {1032, 1032}};

	/** Column index for sequence progress (-1 complete, -2 disabled) */
	private static int colState = 0;

	/** Column index for priority */
	private static int colPriority = 1;

	/** Column index for timer */
	private static int colTimer = 2;

	/** Column index for the hold flag */
	private static int colRequired = 3;

	/** Column index for action type value */
	private static int colAction = 4;

	/** Column index for the timeout period */
	private static int colPeriod = 5;

	/**
	 * One row per comboKeys row, read through the col* indexes. Row 0 is disabled (state -2). Rows
	 * 1-4 give actions 19-22 (skill slots) with priority 1 and a 6-frame timeout. Rows 5 and 6
	 * give action 18 with priority 2, and row 6 also requires holding its key. Rows 7 and 8 need
	 * their key twice and give actions 11 and 12.
	 */
	private int[][] actionTable = {{-2, -1, 0, 1, 0, 1}, {0, 1, 0, 0, 19, 6}, {0, 1, 0, 0, 20, 6}, {0, 1, 0, 0, 21, 6},
			{0, 1, 0, 0, 22, 6}, {0, 2, 0, 0, 18, 1}, {0, 2, 0, 1, 18, 1}, {0, 1, 0, 1, 11, 6}, {0, 1, 0, 1, 12, 6}};

	/**
	 * Actor index of the enemy grabbed by updateWalk, or -1. takeHit releases it to state 1 when
	 * the hero is hit.
	 */
	int targetIdx = -1;

	/**
	 * Records whether the current state-9 attack has struck anything. update clears it in every
	 * other state, and performAttack ends state 9 early when it stays false.
	 */
	private boolean turnDone = false;

	boolean levelUpPending;

	/**
	 * Every owned equipment piece, keyed by its code as a string. Worn pieces have stats[6] == 1
	 * and their codes sit in vals[22..26].
	 */
	public Hashtable equipped = new Hashtable();

	/**
	 * Non-equipment items keyed by code string, with stats[2] as the stack count. Entries are
	 * removed when the count reaches 0.
	 */
	public Hashtable bag = new Hashtable();

	/**
	 * Owned pets keyed by id string. addPet caps it at 6 entries.
	 */
	public Hashtable companions = new Hashtable(7);

	public Pet pet = null;

	/**
	 * addPet gives new pets the id nextPetId + 7, so the first pet gets id 8.
	 */
	public int nextPetId = 1;

	/**
	 * Full money amount. vals[10] holds a copy capped at 32767 (see gainGold).
	 */
	public int gold;

	/**
	 * Indexed by equip's return code: 0 success, 1 level too low, 3 already worn.
	 */
	public static final String[] equipMessages = {"装备成功", "等级不够", "这是其他职业的装备", "这件装备你已经穿上了"};

	/**
	 * Indexed by useItem's return code: 0 used, 1 not owned, 2 returned when MP is full, 3 when HP
	 * is full.
	 */
	public static final String[] useMessages = {"使用成功!", "没有此物品!", "体力值已满!", "生命值已满!"};

	/**
	 * Item ids autoUsePotion tries in this order for kind 0. toolIdsB is the list for kind 1.
	 */
	private byte[] toolIdsA = {0, 2, 4, 5, 6};

	private byte[] toolIdsB = {1, 3, 7, 8};

	/**
	 * Sum of Game.frameMillis over every paint call, town included.
	 */
	public int elapsed;

	public boolean inTown;

	/**
	 * setTownMode picks town animator 68 for class 2 and 75 for any other value.
	 */
	public short classType;

	/**
	 * Town animation ids indexed by the town action code minus 1. Only entries 0-2 are read.
	 */
	private static short[] townAnims = {2, 1, 0, 0, 2, 1, 0, 0};

	/**
	 * Stores the id as a string so the Vector lookup matches by value.
	 */
	public final void markSeen(int id) {
		if(!seenIds.contains(String.valueOf(id))) {
			seenIds.addElement(String.valueOf(id));
		}
	}

	/**
	 * Looks up the attack type of the current animation props[7] at frame offset[0] in animator
	 * props[6]. performAttack treats type 2 and types of 10 and above specially.
	 */
	public final int getAttackType() {
		return Game.animators[props[6]].attackTypeAt(props[7], offset[0]);
	}

	/**
	 * Creates a fresh 34-entry value array, copies props 23-27 into it, and starts at class 0,
	 * level 1 with all five equipment slots empty (-1). vals[20] and the -1 slots must be set
	 * before the skill lookup and recalcStats, because both read them. Mode 0 then fills HP and MP
	 * to their maxima.
	 */
	public final void initialize() {
		vals = newStats(34);
		this.vals[15] = this.props[23];
		this.vals[16] = this.props[24];
		this.vals[12] = this.props[25];
		this.vals[17] = this.props[26];
		this.vals[18] = this.props[27];
		this.vals[20] = 0;
		this.vals[22] = -1;
		this.vals[23] = -1;
		this.vals[24] = -1;
		this.vals[25] = -1;
		this.vals[26] = -1;
		// The class list holds pairs. The even entries (index << 1) are the skill ids.
		short[] skillList = Tables.classSkills[this.vals[20]];

		for(int index = 0; index < 10; ++index) {
			this.skills[index] = new Skill(skillList[index << 1], index);
		}

		this.vals[0] = 1;
		this.recalcStats((byte)0);
		this.props[3] = 0;
		this.dir = this.props[15];
		this.animFrame = this.props[16];
		cooldown = -1;
	}

	/**
	 * Takes each worn piece off and puts it back on, which rebuilds equipStats, flags and vals
	 * from the current item data. Every code in vals[22..26] must exist in equipped.
	 */
	public final void reequipAll() {
		for(int slot = 0; slot < 5; ++slot) {
			if(this.vals[slot + 22] != -1) {
				Item item = (Item)this.equipped.get(String.valueOf(this.vals[slot + 22]));
				unequip(item.getCode());
				equip(item);
			}
		}

	}

	/**
	 * Rebuilds stats from the class growth table, adds worn items, statBonus and the pet bonus,
	 * then maps them into vals and applies set flags. Each growth term is divided by 100
	 * separately. For example, at level 10 with coefficients 5, 20, 300, 1000 the value is 50 + 20
	 * + 30 + 10 = 110. mode 0 or 7 refills HP and MP; other modes keep the current values.
	 */
	public final void recalcStats(byte mode) {
		this.stats = new short[12];
		short level = this.vals[0];

		for(int index = 0; index < 12; ++index) {
			short cubic = Tables.statGrowth[this.vals[20]][index][0];
			short square = Tables.statGrowth[this.vals[20]][index][1];
			short linear = Tables.statGrowth[this.vals[20]][index][2];
			short base = Tables.statGrowth[this.vals[20]][index][3];
			int value = level * level * level * cubic / 100 + level * level * square / 100 + level * linear / 100 + base / 100;
			if(index == 11) {
				this.expNeeded = value;
			} else {
				this.stats[index] = (short)value;
			}
		}

		// Takes base stats[7] before equipment is added, so vals[21] below holds only the
		// equipment and bonus share of stats[7].
		this.vals[1] = this.stats[7];

		for(int slot = 0; slot < 5; ++slot) {
			if(this.vals[slot + 22] != -1) {
				Item item = (Item)this.equipped.get(String.valueOf(this.vals[slot + 22]));
				short[] itemStats = item.getStatArray();

				for(int index = 0; index < 12; ++index) {
					this.stats[index] += itemStats[index];
				}
			}
		}

		for(int index = 0; index < 12; ++index) {
			this.stats[index] += this.statBonus[index];
		}

		if(this.pet != null) {
			this.pet.applyBonus(this);
		}

		// stats[9] and stats[10] are percent boosts for attack and defense. For example, attack
		// 200 with stats[9] = 10 gives 220.
		this.vals[3] = this.stats[1];
		this.vals[5] = this.stats[3];
		this.vals[6] = this.stats[4];
		this.vals[7] = this.stats[5];
		this.vals[6] += this.vals[6] * this.stats[9] / 100;
		this.vals[7] += this.vals[7] * this.stats[10] / 100;
		this.vals[8] = this.stats[6];
		this.vals[21] = (short)(this.stats[7] - this.vals[1]);
		this.vals[32] = this.stats[8];
		if(this.flags[2]) {
			this.vals[6] += this.vals[6] * 15 / 100;
		}

		if(this.flags[3]) {
			this.vals[8] += this.vals[8] / 10;
		}

		if(this.flags[4]) {
			this.vals[21] += 2;
		}

		// Flags 5 and 6 stack in order, +100 then doubling, so a maximum HP of 500 becomes 1200.
		// With Game.instantStat set, current HP follows the new maximum.
		if(this.flags[5]) {
			this.vals[3] += 100;
			if(Game.instantStat) {
				this.vals[2] = this.vals[3];
			}
		}

		if(this.flags[6]) {
			this.vals[3] <<= 1;
			if(Game.instantStat) {
				this.vals[2] = this.vals[3];
			}
		}

		if(Game.player.achieved[12]) {
			Game.player.vals[6] += 50;
		}

		if(mode == 0 || mode == 7) {
			this.vals[2] = this.vals[3];
			this.vals[4] = this.vals[5];
		}

		// When switches[44] is zero both maxima are fixed at 999.
		if(Game.switches[44] == 0) {
			this.vals[3] = 999;
			this.vals[5] = 999;
			if(mode == 0 || mode == 4) {
				this.vals[2] = this.vals[3];
				this.vals[4] = this.vals[5];
			}
		}

		this.clampStats();
	}

	/**
	 * Maps props[3] to an animation. State 100 uses 1, states 11-14 use the skill id in their slot
	 * (an empty slot leaves the animation unchanged), 33 uses 32, and any other state indexes
	 * slotMap, so it must be below slotMap's length.
	 */
	public final void applyStateAnim() {
		if(this.props[3] == 100) {
			super.setAnim((short)1);
		} else if(this.props[3] >= 11 && this.props[3] <= 14) {
			if(skillSlots[this.props[3] - 11] != -1) {
				super.setAnim(skillSlots[this.props[3] - 11]);
			}
		} else if(this.props[3] == 33) {
			super.setAnim((short)32);
		} else {
			super.setAnim(slotMap[this.props[3]][0]);
		}
	}

	/**
	 * Restores slots 0-3 to skill ids 11-14, which also refills any slot set to -1.
	 */
	public static void resetSkillSlots() {
		for(int index = 0; index < skillSlots.length; ++index) {
			skillSlots[index] = skillIds[index];
		}

	}

	/**
	 * Per-frame logic. Order: the one-time tip, pending score and class change; then the town
	 * branch, which returns early; then auto-potion, regeneration, skill cooldown ticks, combo
	 * input, direction mapping, combo counter, the static cooldown and finally the state machine.
	 * The return value is always false.
	 */
	public final boolean update() {
		if(showTip && Game.switches[44] != 0 && Config.enabled[0] && GameMenu.menuItems[4] != null && !Game.inBattle) {
			Game.showDialog = true;
			Game.dialogText = "属性界面可以上传积分。通过上传积分参与排名，并有机会获取幸运奖和榜主大奖；游戏积分排名交友；积分PK榜用户的特殊身份特权；个人积分PK赛和团队积分PK赛。";
			Game.dialogOpen = true;
			showTip = false;
		}

		if(Game.pendingExp != 0) {
			this.bonusScore += Game.pendingExp;
			Game.pendingExp = 0;
		}

		if(Game.classChangePending) {
			this.props[6] = Game.newClassId;
			Game.classChangePending = false;
		}

		// Town mode fixes the step at 4, accepts only the four plain directions and returns
		// without moving when there is no input.
		if(this.inTown) {
			this.vals[1] = 4;
			if(KeyInput.hasKeyEvent()) {
				this.advanceCombos();
			}

			this.readInput();
			switch(this.actionType) {
				case 0:
					return false;
				case 1:
					this.props[7] = townAnims[0];
					this.dir = 2;
					break;
				case 2:
					this.props[7] = townAnims[1];
					this.dir = 3;
					break;
				case 3:
					this.props[7] = townAnims[2];
					this.dir = 0;
					this.animFrame = Actor.animForDir(this.dir);
					this.resetAnim();
					break;
				case 4:
					this.props[7] = townAnims[2];
					this.dir = 1;
					this.animFrame = Actor.animForDir(this.dir);
					this.resetAnim();
					break;
				default:
					break;
			}

			if(this.props[15] != this.dir) {
				this.applyDirection();
			}

			this.move(this.props[15], this.vals[1], this.vals[1]);
			return false;
		}

		// With flag 0 outside battle, a potion is tried once HP is at most half of its maximum.
		// For example, with 300 maximum HP it triggers at 150.
		if(Game.player.vals[2] <= Game.player.vals[3] / 2 && this.flags[0] && !Game.inBattle) {
			Game.player.autoUsePotion((byte)0);
		}

		// Flag 1 adds 1 and flag 7 adds 10 to both HP and MP on each tick where frameTick is a
		// multiple of frameMillis.
		this.frameTick = ++this.frameTick % 100;
		if(this.flags[1] && this.frameTick % Game.frameMillis == 0L) {
			this.vals[2]++;
			this.vals[4]++;
			this.clampStats();
		}

		if(this.flags[7] && this.frameTick % Game.frameMillis == 0L) {
			this.vals[2] += 10;
			this.vals[4] += 10;
			this.clampStats();
		}

		// Attack, skill and death states skip the MP regeneration of vals[18] per tick.
		switch(this.props[3]) {
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 11:
			case 12:
			case 13:
			case 14:
			case 18:
			case 33:
			case 34:
				break;
			default:
				if(this.frameTick % Game.frameMillis == 0L) {
					this.vals[4] += this.vals[18];
					this.clampStats();
				}
				break;
		}

		// Each learned skill in a filled slot loses one cooldown frame per update.
		for(int slot = 0; slot < skillSlots.length; ++slot) {
			int index = indexOfSkill(slot);
			if(this.skills[index].isLearned() && skillSlots[slot] != -1) {
				this.skills[index].setCooldown(this.skills[index].getCooldown() - 1);
			}
		}

		// Combos advance before readInput so a sequence completed by this key event is acted on in
		// the same frame.
		if(KeyInput.hasKeyEvent()) {
			this.advanceCombos();
		}

		this.readInput();
		this.turningBack = false;
		// For action codes 3-16, odd codes face animFrame 0 and even codes face 1. Codes 9-16 map
		// to the same eight directions as 1-8 in the switch below.
		switch(this.actionType) {
			case 3:
			case 5:
			case 7:
			case 11:
			case 13:
			case 15:
				this.animFrame = 0;
				break;
			case 4:
			case 6:
			case 8:
			case 12:
			case 14:
			case 16:
				this.animFrame = 1;
				break;
			default:
				break;
		}

		switch(this.actionType) {
			case 1:
			case 9:
				this.dir = 2;
				break;
			case 2:
			case 10:
				this.dir = 3;
				break;
			case 3:
			case 11:
				this.dir = 0;
				break;
			case 4:
			case 12:
				this.dir = 1;
				break;
			case 5:
			case 13:
				this.dir = 4;
				break;
			case 6:
			case 14:
				this.dir = 5;
				break;
			case 7:
			case 15:
				this.dir = 6;
				break;
			case 8:
			case 16:
				this.dir = 7;
				break;
			default:
				break;
		}

		// Input points opposite to the current facing
		if(this.dir == 2 && this.props[15] == 3) {
			// The opposite pairs are 2/3, 0/1, 4/7 and 5/6.
			this.turningBack = true;
		} else if(this.dir == 3 && this.props[15] == 2) {
			this.turningBack = true;
		} else if(this.dir == 0 && this.props[15] == 1) {
			this.turningBack = true;
		} else if(this.dir == 1 && this.props[15] == 0) {
			this.turningBack = true;
		} else if(this.dir == 4 && this.props[15] == 7) {
			this.turningBack = true;
		} else if(this.dir == 7 && this.props[15] == 4) {
			this.turningBack = true;
		} else if(this.dir == 5 && this.props[15] == 6) {
			this.turningBack = true;
		} else if(this.dir == 6 && this.props[15] == 5) {
			this.turningBack = true;
		}

		// Frames are counted into comboCount except in state 20 or while paused or in a dialog.
		// For example, after three hits comboCount is 150; with no further hit it reaches 199 on
		// the 49th frame, 199 % 50 is 49, and the combo resets to 0.
		if(this.props[3] != 20 && !Game.paused && !Game.dialogOpen) {
			++this.comboCount;
		}

		if(this.comboCount / 50 > this.peakCombo) {
			this.peakCombo = this.comboCount / 50;
			Game.player.statCounters[1] = this.peakCombo;
			StatTracker.record((byte)1, this.peakCombo);
		}

		if(this.comboCount % 50 == 49) {
			this.comboCount = 0;
		}

		// Hook run on the first frame of each animation frame, before the state logic reads
		// isFrameStart again.
		if(this.isFrameStart()) {
			this.onFrameStart();
		}

		// The static cooldown counts down to -1. canAct outside battle needs it to be 0 or less.
		if(Hero.cooldown >= 0) {
			--Hero.cooldown;
		}

		if(this.props[3] != 9) {
			this.turnDone = false;
		}

		switch(this.props[3]) {
			case 0: {
				// In idle state 0, after more than 40 frames without input the hero enters state
				// 21, which returns to idle on any action.
				this.idleCount = 0;
				switch(this.actionType) {
					case 0:
						++this.stateTicks;
						if(this.stateTicks > 40) {
							this.setState((short)21);
						}
						break;
					case 1:
					case 2:
					case 3:
					case 4:
						if(this.props[15] != this.dir) {
							this.resetAnim();
							this.applyDirection();
							this.setState((short)1);
							break;
						}

						this.setState((short)1);
						break;
					case 9:
					case 10:
					case 11:
					case 12:
						this.setState((short)2);
						break;
					case 17:
						this.setState((short)3);
						break;
					// Action 18 in idle first collects one drop touching the hero and plays state
					// 19. Only when nothing was picked up does it start basic attack state 5. The
					// loop stops right after removing the element, so removal during the loop
					// skips nothing.
					case 18: {
						boolean pickedUp = false;

						for(int index = 0; index < Pet.drops.size(); ++index) {
							Pickup pickup;
							if((pickup = (Pickup)Pet.drops.elementAt(index)) != null && pickup.isTouching(this)) {
								pickup.collect(Game.player);
								Pet.drops.removeElementAt(index);
								pickedUp = true;
								break;
							}
						}

						if(!pickedUp) {
							this.setState((short)5);
							break;
						}

						this.setState((short)19);
						break;
					}
					case 19:
						this.setState((short)11);
						break;
					case 20:
						this.setState((short)12);
						break;
					case 21:
						this.setState((short)13);
						break;
					case 22:
						this.setState((short)14);
						break;
					case 29:
						this.setState((short)18);
						break;
					default:
						break;
				}
				break;
			}
			case 1:
				this.updateWalk();
				break;
			case 2: {
				if(this.turningBack) {
					this.setState((short)0);
					break;
				}

				switch(this.actionType) {
					case 0:
						// stateTicks counts down the frames without input while the hero keeps
						// moving. From 0 it goes -1, -2 and so on, and at -6 the hero returns to
						// idle. A positive count is first set to -1.
						if(this.stateTicks > 0) {
							this.stateTicks = -1;
						} else {
							--this.stateTicks;
						}

						if(this.stateTicks < -5) {
							this.setState((short)0);
						}

						this.move(this.props[15], this.vals[1], this.vals[1]);
						break;
					case 1:
					case 2:
					case 3:
					case 4:
						if(this.props[15] != this.dir) {
							this.resetAnim();
							this.applyDirection();
						}

						this.move(this.props[15], this.vals[1], this.vals[1]);
						break;
					case 9:
					case 10:
					case 11:
					case 12:
						if(this.props[15] != this.dir) {
							this.resetAnim();
							this.applyDirection();
						}

						this.move(this.props[15], this.vals[1], this.vals[1]);
						break;
					case 17:
						this.setState((short)4);
						break;
					// Action 18 in state 2 faces the current props[16] side and starts state 9.
					case 18:
						this.dir = Actor.dirForFacing(this.props[16]);
						this.applyDirection();
						this.setState((short)9);
						break;
					case 19:
						this.setState((short)11);
						break;
					case 20:
						this.setState((short)12);
						break;
					case 21:
						this.setState((short)13);
						break;
					case 22:
						this.setState((short)14);
						break;
					default:
						break;
				}
				break;
			}
			case 5:
			case 6:
			case 7: {
				++this.idleCount;
				this.autoAttack = false;
				// The turn-around check below needs at least four frames in the attack, which
				// keeps one tap from both attacking and turning.
				if(this.idleCount > 3) {
					this.autoAttack = true;
				}

				// When the opposite key is held, the current facing is saved, the hero flips, and
				// state 42 slides the hero forward until its animation ends.
				boolean turned;
				// Holding the opposite direction during an attack turns the hero around
				if(this.autoAttack && !this.isAnimDone() && (this.props[16] == 1 && KeyInput.isDown(4) || this.props[16] == 0 && KeyInput.isDown(8))) {
					this.savedFacing = this.props[16];
					this.dir = this.props[16] == 1 ? (short)0 : (short)1;
					this.props[16] = this.dir;
					this.setState((short)42);
					turned = true;
				} else {
					turned = false;
				}

				if(!turned) {
					// Damage is dealt on the attack's hitting frame, then the direction is
					// reapplied from the facing.
					if(this.isFrameStart()) {
						this.clampStats();
						this.performAttack();
						this.dir = Actor.dirForFacing(this.props[16]);
						this.applyDirection();
					}

					switch(this.actionType) {
						case 0:
							// With no input, a finished swing with a buffered press moves to the
							// next swing (state 5 + hitCount). After the third swing, or with
							// nothing buffered, the hero returns to idle.
							if(this.isAnimDone()) {
								if(this.queuedAttacks > 0) {
									--this.queuedAttacks;
									++this.hitCount;
									if(this.hitCount > 2) {
										this.hitCount = 0;
										this.setState((short)0);
										break;
									}

									this.setState((short)(5 + this.hitCount));
									break;
								}

								this.setState((short)0);
							}
							break;
						case 1:
						case 2:
						case 3:
						case 4:
							if(this.isAnimDone()) {
								this.setState((short)1);
							}

							if(this.props[15] != this.dir) {
								this.resetAnim();
								this.applyDirection();
							}
							break;
						case 9:
						case 10:
						case 11:
						case 12:
							if(this.isAnimDone()) {
								this.setState((short)2);
							}

							if(this.props[15] != this.dir) {
								this.resetAnim();
								this.applyDirection();
							}
							break;
						case 17:
							this.setState((short)3);
							break;
						case 18:
							// Holding attack queues a press on every frame, so a finished swing
							// always advances. The chain runs 5, 6, 7 and then wraps back to 5
							// because hitCount above 2 is reset to 0.
							++this.queuedAttacks;
							if(this.isAnimDone()) {
								if(this.queuedAttacks > 0) {
									--this.queuedAttacks;
									++this.hitCount;
								} else {
									this.hitCount = 0;
								}

								if(this.hitCount > 2) {
									this.hitCount = 0;
									this.setState((short)(5 + this.hitCount));
									break;
								}

								this.setState((short)(5 + this.hitCount));
							}
							break;
						case 19:
							// A skill action only starts the cast when its slot is filled and its
							// cooldown is exactly 0. Otherwise the current attack continues.
							if(this.isSkillReady(0)) {
								this.setState((short)11);
							}
							break;
						case 20:
							if(this.isSkillReady(1)) {
								this.setState((short)12);
							}
							break;
						case 21:
							if(this.isSkillReady(2)) {
								this.setState((short)13);
							}
							break;
						case 22:
							if(this.isSkillReady(3)) {
								this.setState((short)14);
							}
							break;
						default:
							break;
					}
				}
				break;
			}
			// State 8 is entered from performAttack when MP is below the cost of a basic swing. It
			// plays out its animation and returns to idle.
			case 8:
				this.performAttack();
				if(this.isAnimDone()) {
					this.setState((short)0);
				}
				break;
			case 9:
				this.performAttack();
				if(this.isAnimDone()) {
					// At the end of state 9, every combo row restarts. performAttack already ends
					// this state early when it hits nothing.
					this.resetCombo(-1);
					this.setState((short)0);
				}
				break;
			case 11:
				++this.stateTicks;
				this.performAttack();
				if(this.isAnimDone()) {
					this.setState((short)0);
				}
				break;
			case 12:
			case 13:
			case 14:
				++this.stateTicks;
				// During skill states 12-14 the plain direction keys may turn the hero without
				// interrupting the cast.
				switch(this.actionType) {
					case 1:
					case 2:
					case 3:
					case 4:
						if(this.props[15] != this.dir) {
							this.resetAnim();
							this.applyDirection();
						}
						break;
					default:
						break;
				}

				this.performAttack();
				if(this.isAnimDone()) {
					this.setState((short)0);
				}
				break;
			case 18:
				// State 18 chains into skill state 12 when its animation ends, and setState then
				// applies state 12's slot, cooldown and MP checks.
				this.checkAttackFrame();
				if(this.isAnimDone()) {
					this.setState((short)12);
				}
				break;
			case 19:
				if(this.isAnimDone()) {
					this.setState((short)0);
				}
				break;
			case 20:
				this.performAttack();
				if(this.isAnimDone()) {
					this.setState((short)0);
				}
				break;
			case 21:
				if(this.actionType > 0) {
					this.setState((short)0);
				}
				break;
			case 22:
				if(this.isAnimDone()) {
					this.setState((short)0);
				}

				this.move(-1, this.getX(), this.getY());
				break;
			case 23:
			case 28:
				if(this.isAnimDone()) {
					this.setState((short)0);
				}

				// In battle, reaction states move along direction 0 when facing is 1 and along
				// direction 1 otherwise. Outside battle they call move with direction -1.
				if(Game.inBattle) {
					this.move(this.props[16] == 1 ? 0 : 1, this.getX(), this.getY());
					break;
				}

				this.move(-1, this.getX(), this.getY());
				break;
			case 24:
			case 25:
			case 44:
				if(this.isAnimDone()) {
					// States 24, 25 and 44 flip the facing when their animation ends and continue
					// in state 22.
					if(this.props[16] == 1) {
						this.props[16] = 0;
					} else {
						this.props[16] = 1;
					}

					this.setState((short)22);
				}

				if(Game.inBattle) {
					this.move(this.props[16] == 1 ? 0 : 1, this.getX(), this.getY());
					break;
				}

				this.move(-1, this.getX(), this.getY());
				break;
			case 26:
			case 27:
				if(this.isAnimDone()) {
					this.setState((short)22);
				}

				if(Game.inBattle) {
					this.move(this.props[16] == 1 ? 0 : 1, this.getX(), this.getY());
					break;
				}

				this.move(-1, this.getX(), this.getY());
				break;
			case 31:
				if(this.isAnimDone()) {
					this.setState((short)22);
				}

				if(Game.inBattle) {
					this.move(this.props[16] == 1 ? 0 : 1, this.getX(), this.getY());
					break;
				}

				this.move(-1, this.getX(), this.getY());
				break;
			// States 33 and 34 hand over to updateDeath each frame.
			case 33:
			case 34:
				this.updateDeath();
				break;
			case 37:
				// State 37 moves at step 12 in a direction chosen from the action: actions 1, 6,
				// 9, 14, 5 and 13 use 5; actions 2, 8, 10, 16, 7 and 15 use 7; all other actions,
				// including none, use 1.
				switch(this.actionType) {
					case 0:
						this.vals[1] = 12;
						this.dir = 1;
						this.applyDirection();
						break;
					case 1:
					case 6:
					case 9:
					case 14:
						this.vals[1] = 12;
						this.dir = 5;
						this.applyDirection();
						break;
					case 2:
					case 8:
					case 10:
					case 16:
						this.vals[1] = 12;
						this.dir = 7;
						this.applyDirection();
						break;
					case 3:
					case 11:
						this.vals[1] = 12;
						this.dir = 1;
						this.applyDirection();
						break;
					case 4:
					case 12:
						this.vals[1] = 12;
						this.dir = 1;
						this.applyDirection();
						break;
					case 5:
					case 13:
						this.vals[1] = 12;
						this.dir = 5;
						this.applyDirection();
						break;
					case 7:
					case 15:
						this.vals[1] = 12;
						this.dir = 7;
						this.applyDirection();
						break;
					default:
						break;
				}

				this.performAttack();
				this.move(this.props[15], this.vals[1], this.vals[1]);
				break;
			case 38:
				// State 38 holds MP at its maximum and pins x to cameraX + 104 unless the layer-2
				// tile there is 1. On its hitting frame it shakes the screen and hits every
				// active, movable enemy with no range check, for (hitLevel - 1) * 20 damage. For
				// example, hit level 3 deals 40.
				this.vals[4] = this.vals[5];
				if(Game.map.getTile((byte)2, Game.cameraX + 104, this.props[9]) != 1) {
					this.props[8] = (short)(Game.cameraX + 104);
				}

				if(this.isAnimDone()) {
					this.setState((short)0);
				}

				if(this.isFrameStart() && this.checkAttackFrame()) {
					Game.shake(1, 400);
					this.playedAttack = false;

					for(int index = 0; index < Game.enemyCount; ++index) {
						Actor enemy;
						if((enemy = Game.actors[Game.enemyIds[index]]) != null && enemy.isActive() && enemy.canMove()) {
							enemy.dir = Actor.directionTo(enemy.props[8], this.props[8]);
							enemy.setState((short)(13 + this.getAttackType()));
							enemy.takeDamage(this, (Game.animators[this.props[6]].hitLevelAt(this.props[7], this.offset[0]) - 1) * 20);
						}
					}
				}
				break;
			case 39:
				if(this.isAnimDone()) {
					this.setState((short)0);
				}
				break;
			case 40:
				if(this.isAnimDone()) {
					this.setState((short)0);
				}
				break;
			case 41:
				if(this.isAnimDone()) {
					this.setState((short)0);
				}
				break;
			case 42:
				// When the animation ends, setState runs while savedFacing is still set, so it
				// leaves direction and animation alone; the saved facing is then restored into
				// props[16], dir and animFrame.
				this.performAttack();
				if(this.isAnimDone()) {
					this.autoAttack = false;
					this.comboStep = 0;
					this.idleCount = 0;
					this.setState((short)0);
					this.props[16] = this.savedFacing;
					this.dir = this.savedFacing;
					this.animFrame = this.savedFacing;
					this.savedFacing = -1;
				}

				// The step grows with comboStep, so the slide covers getStep() more distance each
				// frame.
				++this.comboStep;
				this.move(this.dir, this.getX() + this.getStep() * this.comboStep, this.getY());
				break;
			case 100:
				this.updateAutoMove();
				break;
			default:
				break;
		}

		// The frame advance is skipped on a frame where a hit landed, which holds the pose for one
		// extra frame.
		if(this.isFrameStart() && !this.playedAttack) {
			this.offset[1] += this.getFrameAdvance();
		}

		return false;
	}

	/**
	 * Walking logic. On a frame start with no grabbed enemy, the first enemy on the same line
	 * whose body overlaps the attack box is grabbed: it enters state 10, is placed 1 unit ahead of
	 * the hero on the facing side and 1 unit above, and the method returns without moving.
	 * Otherwise input is handled much as in idle.
	 */
	public final void updateWalk() {
		if(this.isFrameStart() && this.targetIdx == -1) {
			this.targetIdx = -1;
			boolean found = false;

			for(int index = 0; index < Game.enemyCount; ++index) {
				if(Game.actors[Game.enemyIds[index]] != null && this.onSameLine(Game.actors[Game.enemyIds[index]])
						&& Game.actors[Game.enemyIds[index]].isActive() && Game.actors[Game.enemyIds[index]].canMove()
						&& Rng.overlaps(this.getAttackBox(), Game.actors[Game.enemyIds[index]].getBodyBox())) {
					this.targetIdx = Game.enemyIds[index];
					found = true;
					break;
				}
			}

			if(found) {
				Game.actors[this.targetIdx].animFrame = Actor.opposingAnim(this.props[16]);
				Game.actors[this.targetIdx].setState((short)10);
				if(this.props[16] == 0) {
					Game.actors[this.targetIdx].props[8] = (short)(this.props[8] - 1);
				} else {
					Game.actors[this.targetIdx].props[8] = (short)(this.props[8] + 1);
				}

				Game.actors[this.targetIdx].props[9] = (short)(this.props[9] - 1);
				return;
			}
		}

		if(this.turningBack) {
			this.setState((short)0);
			return;
		}

		switch(this.actionType) {
			case 0:
				this.setState((short)0);
				return;
			case 1:
			case 2:
			case 3:
			case 4:
				if(this.props[15] != this.dir) {
					this.resetAnim();
					this.applyDirection();
				}

				this.move(this.props[15], this.vals[1], this.vals[1]);
				return;
			case 9:
			case 10:
			case 11:
			case 12:
				// Actions 9-12 change nothing while walking, so the hero stays in state 1.
				return;
			case 17:
				this.setState((short)3);
				return;
			case 18: {
				boolean pickedUp = false;

				for(int index = 0; index < Pet.drops.size(); ++index) {
					Pickup pickup;
					if((pickup = (Pickup)Pet.drops.elementAt(index)) != null && pickup.isTouching(this)) {
						pickup.collect(Game.player);
						Pet.drops.removeElementAt(index);
						pickedUp = true;
						break;
					}
				}

				if(!pickedUp) {
					this.setState((short)5);
					return;
				}

				this.setState((short)19);
				return;
			}
			case 19:
				this.setState((short)11);
				return;
			case 20:
				this.setState((short)12);
				return;
			case 21:
				this.setState((short)13);
				return;
			case 22:
				this.setState((short)14);
				break;
			default:
				break;
		}
	}

	/**
	 * indexOfSkill returns 0 for an empty slot, so the slot is checked for -1 before the cooldown
	 * is trusted.
	 */
	private boolean isSkillReady(int slot) {
		int index = indexOfSkill(slot);
		return skillSlots[slot] == -1 ? false : this.skills[index].getCooldown() == 0;
	}

	/**
	 * When the death animation ends: in battle the battle is lost and the game state becomes 20;
	 * otherwise, when Config.enabled[0] is set, Config.purchase is called with code 1; otherwise
	 * flags 16 and 8 are cleared, 8192 is set and the game state becomes 5. In battle, hitting
	 * frames are still checked while the animation plays.
	 */
	public final void updateDeath() {
		if(this.isAnimDone()) {
			if(Game.inBattle) {
				Game.battleOver = true;
				Game.battleWon = false;
				Game.setState((byte)20);
			} else if(Config.enabled[0]) {
				Config.purchase((byte)1, Config.codes[1]);
			} else {
				this.setFlag(8192);
				this.clearFlag(16);
				this.clearFlag(8);
				Game.setState((byte)5);
			}
		} else if(Game.inBattle && this.isFrameStart()) {
			this.checkAttackFrame();
		}

		this.move(this.props[15], this.vals[1], this.vals[1]);
	}

	/**
	 * Walks to targetX first and then targetY, one axis per step. The switch below snaps the
	 * position onto the target when prevX or prevY is already on the far side of it in the
	 * direction of travel. Four failed moves or arrival end the walk facing targetDir, and flag
	 * 2048 releases one count of Actor.chainCount.
	 */
	public final void updateAutoMove() {
		int direction = 1;
		if(this.props[8] < this.targetX) {
			direction = 1;
		} else if(this.props[8] > this.targetX) {
			direction = 0;
		} else if(this.props[9] < this.targetY) {
			direction = 3;
		} else if(this.props[9] > this.targetY) {
			direction = 2;
		}

		if(direction != this.props[15]) {
			this.setDirection((short)direction);
		}

		this.animFrame = Actor.animForDir((short)direction);
		this.resetAnim();
		if(!this.move(this.props[15], 0, 0)) {
			this.stuckCount++;
		}

		switch(this.props[15]) {
			case 0:
				if(this.prevX < this.targetX) {
					this.props[8] = this.targetX;
				}
				break;
			case 1:
				if(this.prevX > this.targetX) {
					this.props[8] = this.targetX;
				}
				break;
			case 2:
				if(this.prevY < this.targetY) {
					this.props[9] = this.targetY;
				}
				break;
			case 3:
				if(this.prevY > this.targetY) {
					this.props[9] = this.targetY;
				}
				break;
			default:
				break;
		}

		if(this.stuckCount >= 4 || this.props[8] == this.targetX && this.props[9] == this.targetY) {
			this.setState((short)0);
			this.setDirection(this.targetDir);
			this.animFrame = Actor.animForDir(this.targetDir);
			this.resetAnim();
			if(this.hasFlag(2048)) {
				this.clearFlag(2048);
				Actor.chainCount--;
			}
		}

	}

	/**
	 * Time is accumulated before the town check, so elapsed and statCounters[0] grow in every
	 * mode. Outside town the sprite is mirrored when facing 0 and the HUD is drawn 50 pixels above
	 * unless flag 8192 is set.
	 */
	public final void paint(Graphics g, int x, int y) {
		int step = (int) Game.frameMillis;
		this.elapsed += step;
		Game.player.statCounters[0] += step;
		StatTracker.record((byte)0, Game.player.statCounters[0]);
		if(this.inTown) {
			super.paint(g, x, y);
			return;
		}

		Animator animator;
		if((animator = this.getAnimator()) == null) {
			return;
		}

		animator.draw(g, this.props[7], this.offset[0], x, y, this.props[16] == 0);
		if(!this.hasFlag(8192)) {
			this.drawHud(g, x, y - 50);
		}

		// The level-up display is cleared once effect slot 0 has finished and at least one paint
		// has passed since the level-up.
		this.levelEffectBusy = ParticleEffect.slots[0] != null && !ParticleEffect.slots[0].isDone();
		if(this.levelUpPending && !this.levelEffectBusy && Hero.levelUpTicks != 0) {
			Actor.showLevelUp = false;
			this.levelUpPending = false;
		}

		++Hero.levelUpTicks;
		if(Hero.flashHit) {
			Hero.flashHit = false;
			// Each digit's effect id is base plus its numeric value, and base 0 is used when the
			// combo is a multiple of 10. The digits are right-aligned at 148 in 25-pixel steps, so
			// combo 12 draws 1 at x 98 and 2 at x 123, plus effect 32 at 168.
			String digits = String.valueOf(this.comboCount / 50);
			if(this.comboCount / 50 != 0) {
				int base = 10;
				if(this.comboCount / 50 % 10 == 0) {
					base = 0;
				}

				for(int index = 0; index < digits.length(); ++index) {
					if(index == digits.length() - 1) {
						ParticleEffect.spawnLine(Game.effectLayer, (short)32, 168, 70, 0, 0, 0, 0, 0, 0, null, (byte)1);
					}

					ParticleEffect.spawnLine(Game.effectLayer, (short)(base + digits.charAt(index) - 48), 148 - (digits.length() - index) * 25, 70, 0, 0, 0, 0, 0, 0, null, (byte)1);
				}
			}
		}

		this.critEffectBusy = ParticleEffect.slots[5] != null && !ParticleEffect.slots[5].isDone();
		if(Hero.showingHit && !this.critEffectBusy) {
			// Plays effect 39 or 40 at the struck enemy and effect 61 in slot 6, then shakes the
			// screen. This only happens once slot 5 is free, so back-to-back criticals wait.
			int effectId = Rng.nextInt(2) + 39;
			ParticleEffect.spawnSlotStatic((byte)5, Game.effectLayer, (short)effectId, Hero.hitX, Hero.hitY, (byte)1);
			ParticleEffect.spawnSlot((byte)6, Game.effectLayer, (short)61, 104, 104, null, (byte)1);
			Game.shake(4, 400);
			Hero.showingHit = false;
		}

		// The bar shrinks from 71 pixels to 0 over 49 frames from its right end. For example, at
		// barTick 25 it starts at x 156 and is 36 pixels wide.
		if(this.barTick % 50 < 49) {
			this.barTick++;
			g.drawImage(Game.comboBarImage, 196, 30, 10);
			g.setColor(16769536);
			g.fillRect(121 + this.barTick * 71 / 50, 29, 71 - this.barTick * 71 / 50, 1);
			g.setColor(16719360);
			g.fillRect(121 + this.barTick * 71 / 50, 30, 71 - this.barTick * 71 / 50, 1);
		}

		// The thresholds and percentages match the combo multipliers in performAttack: combos of
		// 5, 20, 30, 50, 75 and 100 give +5%, +20%, +50%, +100%, +200% and +400%. A skill's bonus
		// index 9 is added during a cast.
		int combo = this.comboCount / 50;
		StringBuffer buffer;
		(buffer = new StringBuffer()).append("攻击力+");
		int bonus = 0;
		if(combo >= 100) {
			bonus = 400;
		} else if(combo >= 75) {
			bonus = 200;
		} else if(combo >= 50) {
			bonus = 100;
		} else if(combo >= 30) {
			bonus = 50;
		} else if(combo >= 20) {
			bonus = 20;
		} else if(combo >= 5) {
			bonus = 5;
		}

		if(this.props[3] >= 11 && this.props[3] <= 14 && this.selectedSkill != null) {
			bonus += this.selectedSkill.getBonuses()[9];
		}

		if(bonus != 0) {
			buffer.append(bonus);
		}

		buffer.append("%");
		// Only drawn when a bonus number was appended
		if(buffer.length() != 5) {
			// Each character is 12 pixels and the box is right-aligned at x 203. For example,
			// "+50%" after the prefix makes seven characters, so the box is 84 pixels wide
			// starting at x 119.
			int width = buffer.length() * 12;
			int left = 203 - width;
			UiRenderer.fillAlphaRect(g, 0, left, 35, width, 20, 60);
			TextRenderer.drawString(g, buffer.toString(), left + width / 2, 45, 3, 7729884);
		}

		// The round label shows Clock.tick + 1, so a tick of 0 appears as round 1. It is drawn
		// only when the HUD has a prop 34 equal to 1.
		if(Game.hudState.props.length > 34 && Game.hudState.props[34] == 1) {
			g.setColor(0);
			g.fillRect(110, 35, 42, 20);
			StringBuffer roundText;
			(roundText = new StringBuffer()).append("第");
			roundText.append(Clock.tick + 1);
			roundText.append("轮");
			TextRenderer.drawString(g, roundText.toString(), 131, 45, 3, 7729884);
		}
	}

	public final byte[][] getSpriteMap() {
		return null;
	}

	/**
	 * Returns false when current HP is exactly -1 or the pet is hidden. In battle, skill states
	 * 11-14 block action unless a single Rng.chance(8) roll succeeds. Outside battle, all skill
	 * states and state 9 block, and the static cooldown must be 0 or less.
	 */
	public final boolean canAct() {
		if(this.vals != null && this.vals[2] == -1 || this.pet != null && this.pet.isHidden()) {
			return false;
		}

		if(Game.inBattle) {
			boolean lucky = Rng.chance(8);
			// The one roll is shared by all four skill-state tests.
			return this.hasFlag(16) && this.hasFlag(8) && !this.hasFlag(8192) && this.props[3] != 33 && this.props[3] != 20 && this.props[3] != 34 && this.props[3] != 23 && this.props[3] != 24 && this.props[3] != 27 && (this.props[3] != 11 || lucky) && (this.props[3] != 12 || lucky) && (this.props[3] != 13 || lucky) && (this.props[3] != 14 || lucky) && this.props[3] != 22 && this.props[3] != 37 && this.props[3] != 39 && this.props[3] != 40 && this.props[3] != 41 && this.props[3] != 38;
		}

		return this.hasFlag(16) && this.hasFlag(8) && !this.hasFlag(8192) && this.props[3] != 33 && this.props[3] != 20 && this.props[3] != 34 && this.props[3] != 23 && this.props[3] != 24 && this.props[3] != 27 && this.props[3] != 11 && this.props[3] != 12 && this.props[3] != 13 && this.props[3] != 14 && this.props[3] != 22 && this.props[3] != 37 && this.props[3] != 39 && this.props[3] != 40 && this.props[3] != 41 && this.props[3] != 9 && this.props[3] != 38 && cooldown <= 0;
	}

	/**
	 * In game state 4, sets actionType from the first pressed plain direction and then from the
	 * highest-priority completed combo row. Outside state 4 the action is 0. During an unfinished
	 * state 9 the keys are reset and actionType keeps its previous value, and during an unfinished
	 * state 42 nothing changes.
	 */
	private void readInput() {
		if(Game.state != 4) {
			this.actionType = 0;
		} else if(this.props[3] == 9 && !this.isAnimDone()) {
			KeyInput.reset();
		} else if(this.props[3] != 42 || this.isAnimDone()) {
			int best = 0;
			this.actionType = 0;
			if(KeyInput.isPressed(65)) {
				this.actionType = 1;
			} else if(KeyInput.isPressed(4098)) {
				this.actionType = 2;
			} else if(KeyInput.isPressed(260)) {
				this.actionType = 3;
			} else if(KeyInput.isPressed(1032)) {
				this.actionType = 4;
			}

			for(int index = 0; index < this.actionTable.length; ++index) {
				// Completed rows compete by colPriority. On equal priority the earlier row wins,
				// because only a strictly greater priority replaces best.
				if(this.actionTable[index][colState] == -1) {
					// A completed combo wins over a plain move or a lower-priority combo
					if(this.actionType == 0) {
						this.actionType = this.actionTable[index][colAction];
						best = index;
						// When the completed combo requires a held key and that key is still
						// pressed, the combo stays armed instead of being reset, so it can fire
						// again next frame; a skill-gated action 18 is cancelled and reset only
						// when the combo switch is off.
						if(this.actionTable[index][colRequired] == 1 && KeyInput.isPressed(this.comboKeys[index][this.comboKeys[index].length - 1])) {
							if(!Game.comboEnabled && this.actionTable[index][colAction] == 18) {
								this.actionType = 0;
								this.resetCombo(index);
							}
						} else {
							if(!Game.comboEnabled && this.actionTable[index][colRequired] == 1 && this.actionTable[index][colAction] == 18) {
								this.actionType = 0;
							}

							this.resetCombo(index);
						}
					} else if(this.actionTable[index][colPriority] > this.actionTable[best][colPriority]) {
						// The displaced row is restarted so its completion does not fire again.
						this.resetCombo(best);
						this.actionType = this.actionTable[index][colAction];
						best = index;
						if(this.actionTable[index][colRequired] == 1 && KeyInput.isPressed(this.comboKeys[index][this.comboKeys[index].length - 1])) {
							if(!Game.comboEnabled && this.actionTable[index][colAction] == 18) {
								this.actionType = 0;
								this.resetCombo(index);
							}
						} else {
							if(!Game.comboEnabled && this.actionTable[index][colRequired] == 1 && this.actionTable[index][colAction] == 18) {
								this.actionType = 0;
							}

							this.resetCombo(index);
						}
					}
				} else if(this.actionTable[index][colState] >= 0) {
					// An incomplete row restarts when its timer reaches a multiple of colPeriod.
					// With period 6, a partly entered sequence has six readInput calls to
					// progress, since advanceCombos zeroes the timer on each correct key.
					this.actionTable[index][colTimer]++;
					if(this.actionTable[index][colTimer] % this.actionTable[index][colPeriod] == 0) {
						this.resetCombo(index);
					}
				}
			}

		}
	}

	/**
	 * Row -1 restarts every row. Disabled rows (state -2) are never touched, so they stay
	 * disabled.
	 */
	private void resetCombo(int row) {
		if(row == -1) {
			for(int index = 0; index < this.actionTable.length; ++index) {
				if(this.actionTable[index][colState] != -2) {
					this.actionTable[index][colState] = 0;
					this.actionTable[index][colTimer] = 0;
				}
			}

		} else {
			if(this.actionTable[row][colState] != -2) {
				this.actionTable[row][colState] = 0;
				this.actionTable[row][colTimer] = 0;
			}

		}
	}

	/**
	 * On each key event, every active row advances if its next expected key is pressed and
	 * restarts otherwise. For example, row 7 {260, 260} goes from 0 to 1 on the first 260 and to 2
	 * on the second, which reaches its length and marks it complete (-1).
	 */
	private void advanceCombos() {
		for(int index = 0; index < this.actionTable.length; ++index) {
			int progress;
			if((progress = this.actionTable[index][colState]) >= 0) {
				if(KeyInput.isPressed(this.comboKeys[index][progress])) {
					this.actionTable[index][colState]++;
					this.actionTable[index][colTimer] = 0;
					if(this.actionTable[index][colState] >= this.comboKeys[index].length) {
						this.actionTable[index][colState] = -1;
					}
				} else {
					this.resetCombo(index);
				}
			}
		}

	}

	public final void setState(short state) {
		// The loop lets a rejected skill cast retry as idle state 0 through continue. Each pass
		// records the previous state, stops any running event and zeroes stateTicks.
		while(true) {
			this.queuedState = state;
			this.lastState = this.props[3];
			// The skill cases fall through, each lowering slot by one, so 11 ends at slot 0, 12 at
			// 1, 13 at 2 and 14 at 3.
			int slot = 4;
			if(Actor.eventRunning) {
				Actor.stopEvent();
			}

			this.prevState = this.props[3];
			this.stateTicks = 0;
			if(this.savedFacing == -1) {
				this.resetAnim();
				this.applyDirection();
			}

			switch(this.prevState) {
				case 0:
					this.hitCount = 0;
					break;
				default:
					break;
			}

			this.selectedSkill = null;
			switch(state) {
				case 1:
					this.targetIdx = -1;
					break;
				case 5:
					this.queuedAttacks = 0;
					this.hitCount = 0;
					this.targetIdx = -1;
					break;
				case 6:
					this.queuedAttacks = 0;
					this.hitCount = 1;
					this.targetIdx = -1;
					break;
				case 7:
					this.queuedAttacks = 0;
					this.hitCount = 2;
					this.targetIdx = -1;
					break;
				case 11:
					--slot;
				case 12:
					--slot;
				case 13:
					--slot;
				case 14: {
					--slot;
					this.dir = Actor.dirForFacing(this.props[16]);
					this.applyDirection();
					short mpCost = this.skills[indexOfSkill(slot)].getMpCost();
					int skillIndex = indexOfSkill(slot);
					// Checks in order: learned with a filled slot, cooldown at 0, then enough MP.
					// A cooldown or MP failure also shows a floating message. Only a cast that
					// passes all three pays MP, starts the skill cooldown and sets the static
					// cooldown to 40.
					if(!this.skills[skillIndex].isLearned() || skillSlots[slot] == -1) {
						state = 0;
						continue;
					}

					if(this.skills[skillIndex].getCooldown() != 0 && skillSlots[slot] != -1) {
						Game.messages.addElement(new FloatText(13, "技能冷却中!", this.props[8], this.props[9]));
						state = 0;
						continue;
					}

					if(this.vals[4] - mpCost < 0) {
						Game.messages.addElement(new FloatText(9, -1, this.props[8], this.props[9]));
						state = 0;
						continue;
					}

					this.addMp(-mpCost);
					int cooldownIndex = indexOfSkill(slot);
					if(skillSlots[slot] != -1) {
						this.skills[cooldownIndex].setCooldown(this.skills[cooldownIndex].getCooldownTime() * 100 / 100);
					}

					Hero.cooldown = 40;
					break;
				}
				case 20:
					Hero.cooldown = 40;
					break;
				case 23:
				case 27:
					Hero.cooldown = 40;
					break;
				case 33:
					Hero.cooldown = 40;
					break;
				case 34:
					Hero.cooldown = 40;
					break;
				default:
					break;
			}

			switch(state) {
				case 5:
				case 6:
				case 7:
					// A basic swing needs vals[17] MP. When short, the nested setState has already
					// switched to idle, so the return keeps this call from overwriting props[3].
					if(this.vals[4] < this.vals[17]) {
						this.setState((short)0);
						Game.messages.addElement(new FloatText(9, -1, this.props[8], this.props[9]));
						return;
					}
					break;
				case 11: {
					this.skillSlot = 0;
					int skillIndex = indexOfSkill(this.skillSlot);
					this.selectedSkill = this.skills[skillIndex];
					break;
				}
				case 12: {
					this.skillSlot = 1;
					int skillIndex = indexOfSkill(this.skillSlot);
					this.selectedSkill = this.skills[skillIndex];
					break;
				}
				case 13: {
					this.skillSlot = 2;
					int skillIndex = indexOfSkill(this.skillSlot);
					this.selectedSkill = this.skills[skillIndex];
					break;
				}
				case 14: {
					this.skillSlot = 3;
					int skillIndex = indexOfSkill(this.skillSlot);
					this.selectedSkill = this.skills[skillIndex];
					break;
				}
				default:
					break;
			}

			this.props[3] = state;
			this.applyStateAnim();
			// The step vals[1] is recomputed on every state change as (getX() + vals[21]) / 2.
			this.vals[1] = (short)((this.getX() + this.vals[21]) / 2);
			return;
		}
	}

	/**
	 * Resolves one swing on the first hitting frame of the animation. It strikes enemies whose
	 * body overlaps the attack box on the same line, then any other overlapping actor except pets.
	 * Basic swings 5-7 pay vals[17] MP per hitting frame.
	 */
	private void performAttack() {
		boolean hitSomething = false;
		if(this.isFrameStart() && this.checkAttackFrame()) {
			if(this.props[3] == 5 || this.props[3] == 6 || this.props[3] == 7) {
				if(this.vals[4] < this.vals[17]) {
					this.setState((short)8);
					Game.messages.addElement(new FloatText(9, -1, this.props[8], this.props[9]));
				} else {
					this.addMp(-this.vals[17]);
				}
			}

			this.playedAttack = false;

			for(int index = 0; index < Game.enemyCount; ++index) {
				Actor enemy;
				if((enemy = Game.actors[Game.enemyIds[index]]) != null && this.onSameLine(enemy) && enemy.isActive() && enemy.canMove() && Rng.overlaps(this.getAttackBox(), enemy.getBodyBox())) {
					// Enemies in states 4-8 evade with Rng.chance(vals[13] / 3, 100) and others
					// with vals[13] against 100, and flag 9 lowers vals[13] by 3 first. For
					// example, with vals[13] 30, the rolls use 10 and 30, or 9 and 27 with flag 9.
					int attackType = this.getAttackType();
					// Enemies may evade unless the attack is a throw, a strong hit or the enemy is in state 29
					if((enemy.props[3] != 4 && enemy.props[3] != 5 && enemy.props[3] != 6 && enemy.props[3] != 7 && enemy.props[3] != 8
							|| !Rng.chance((Game.player.flags[9] ? enemy.vals[13] - 3 : (int)enemy.vals[13]) / 3, 100)) && (enemy.props[3] == 4
							|| enemy.props[3] == 5 || enemy.props[3] == 6 || enemy.props[3] == 7 || enemy.props[3] == 8
							|| !Rng.chance(Game.player.flags[9] ? enemy.vals[13] - 3 : (int)enemy.vals[13], 100)) || attackType == 2 || enemy.props[3] == 29
							|| attackType >= 10) {
						enemy.dir = Actor.directionTo(enemy.props[8], this.props[8]);
						boolean guarding = false;
						// Npc and Merchant actors still take damage below but never change state.
						if(!(enemy instanceof Npc) && !(enemy instanceof Merchant)) {
							hitSomething = true;
							if(enemy.props[3] == 4 || enemy.props[3] == 5 || enemy.props[3] == 6 || enemy.props[3] == 7 || enemy.props[3] == 8) {
								guarding = true;
								ParticleEffect.spawn(Game.effectLayer, (short)79, 104, 104, 0, 0, 0, 0, null, (byte)1);
							}

							// Reaction states: in battle, type 2 gives 44 and other types give
							// type % 10 + 23. Outside battle, types of 10 and above give 28 for an
							// enemy already in 27, otherwise type % 10 + 13; type 0 gives state 30
							// half the time; every other type gives type + 13.
							if(Game.inBattle) {
								if(attackType >= 10) {
									attackType %= 10;
								}

								if(attackType == 2) {
									enemy.setState((short)44);
								} else {
									enemy.setState((short)(attackType + 23));
								}
							} else if(attackType >= 10) {
								if(enemy.props[3] == 27) {
									enemy.setState((short)28);
								} else {
									attackType %= 10;
									enemy.setState((short)(attackType + 13));
								}
							} else if(attackType == 0 && Rng.chance(50)) {
								enemy.setState((short)30);
							} else {
								enemy.setState((short)(attackType + 13));
							}
						}

						int hitLevel = Game.animators[this.props[6]].hitLevelAt(this.props[7], this.offset[0]);
						// Base damage is attack plus Rng.nextInt(10) percent of it. For example,
						// attack 200 with a roll of 5 gives 210. Later steps apply in order:
						// critical, low-HP flag, weapon explosion, combo, skill, guard break,
						// from-behind and type-2 bonuses.
						int damage = Rng.nextInt(10) * this.vals[6] / 100 + this.vals[6];
						int critChance = this.vals[8];
						// At half HP or less, the pet's vals[27] adds to the critical chance.
						if(this.vals[2] * 100 / this.vals[3] <= 50 && this.pet != null) {
							critChance += this.pet.vals[27];
						}

						Hero.hitX = enemy.props[8];
						Hero.hitY = enemy.props[9];
						boolean critical = Rng.chance(critChance);
						if(this.flags[16] && enemy instanceof Enemy && ((Enemy)enemy).stunned) {
							critical = true;
						}

						// A critical hit adds half, so 210 becomes 315. The effect itself is
						// deferred to paint through showingHit.
						if(critical) {
							damage += damage / 2;
							Hero.showingHit = true;
							if(enemy instanceof Enemy) {
								hitSomething = true;
								((Enemy)enemy).lastHitCritical = true;
							}
						} else {
							Hero.showingHit = false;
							int effectId = Rng.nextInt(5) + 33;
							if(this.props[3] == 9 || this.props[3] == 13) {
								effectId = 38;
							}

							ParticleEffect.spawnTimed(Game.effectLayer, (short)effectId, Hero.hitX, Hero.hitY, (byte)1);
							if(enemy instanceof Enemy) {
								hitSomething = true;
								((Enemy)enemy).lastHitCritical = false;
							}
						}

						// Flag 8 adds a flat 100 once HP is at most a fifth of its maximum.
						if(this.flags[8] && Game.player.vals[2] <= Game.player.vals[3] / 5) {
							damage += 100;
						}

						// weaponEffect rolls its own chance on every call, so each struck enemy
						// gets a separate explosion roll.
						Item bomb = this.weaponEffect(1);
						if(bomb != null) {
							// 强化武器的爆炸：加上两倍的基础攻击
							damage += bomb.baseStats[4] << 1;
						}

						int combo;
						// For example, 210 damage at a combo of 30 becomes 315.
						if((combo = this.comboCount / 50) >= 100) {
							damage *= 5;
						} else if(combo >= 75) {
							damage *= 3;
						} else if(combo >= 50) {
							damage <<= 1;
						} else if(combo >= 30) {
							damage += damage / 2;
						} else if(combo >= 20) {
							damage += damage / 5;
						} else if(combo >= 5) {
							damage += damage / 20;
						}

						// A skill adds its flat bonus index 4 plus bonus index 9 percent of
						// attack.
						if(this.props[3] >= 11 && this.props[3] <= 14 && this.selectedSkill != null) {
							damage = damage + this.selectedSkill.getBonuses()[4] + this.vals[6] * this.selectedSkill.getBonuses()[9] / 100;
						}

						// Breaking a guard adds a fifth, flag 13 then doubles the result, and the
						// break is counted in statCounters[3].
						if(guarding) {
							damage += damage / 5;
							if(this.flags[13]) {
								damage <<= 1;
							}

							Game.player.statCounters[3]++;
							StatTracker.record((byte)3, Game.player.statCounters[3]);
						}

						// Hitting the enemy from behind adds a fifth
						boolean fromBehind;
						// Facings 0, 4 and 6 count the hero as behind when it is to the right of
						// the enemy, facings 1, 5 and 7 when it is to the left, and 2 and 3
						// compare y instead.
						switch(enemy.props[16]) {
							case 0:
							case 4:
							case 6:
								fromBehind = this.props[8] > enemy.props[8];
								break;
							case 1:
							case 5:
							case 7:
								fromBehind = this.props[8] < enemy.props[8];
								break;
							case 2:
								fromBehind = this.props[9] > enemy.props[9];
								break;
							case 3:
								fromBehind = this.props[9] < enemy.props[9];
								break;
							default:
								fromBehind = false;
								break;
						}

						if(fromBehind) {
							damage += damage / 5;
						}

						if(attackType == 2 && hitSomething) {
							damage += damage / 2;
						}

						enemy.takeDamage(this, damage);
						if(hitLevel > 4) {
							Game.shake(5, 400);
						}

						this.playedAttack = true;
						// Adds one hit and drops the frame part. For example, 137 (two hits, 37
						// idle frames) becomes 187 and then 150, which is three hits with the
						// timer cleared.
						this.comboCount += 50;
						this.comboCount = this.comboCount / 50 * 50;
						this.barTick = 0;
					} else {
						// An evaded hit staggers the enemy into state 9 unless it is an Enemy that
						// is moving or off its groundY, or the attack is type 2.
						boolean staggers = true;
						if(enemy instanceof Enemy) {
							hitSomething = true;
							Enemy target = (Enemy)enemy;
							if(target.moving || target.props[9] != target.groundY) {
								staggers = false;
							}
						}

						if(staggers && attackType != 2) {
							enemy.setState((short)9);
						}
					}

					// A type-2 attack stops after the first enemy in range, whether or not it was
					// evaded.
					if(attackType == 2) {
						break;
					}
				}
			}

			// Once any enemy is struck, turnDone stays set for the rest of the current state 9,
			// and update clears it in any other state.
			if(hitSomething && !this.turnDone) {
				this.turnDone = true;
			}

			boolean landed = this.turnDone;
			if(this.props[3] == 9 && !landed) {
				this.turnDone = false;
				this.setState((short)0);
			}

			for(int index = 0; index < Game.actorCount; ++index) {
				Actor object;
				// Pets are skipped. Every other overlapping actor on the same line takes (hitLevel
				// - 1) * 20, which is 0 at hit level 1.
				if((object = Game.actors[Game.actorOrder[index]]) != null && !(object instanceof Pet) && this.onSameLine(object) && object.canMove()
						&& Rng.overlaps(this.getAttackBox(), object.getBodyBox())) {
					object.takeDamage(this, (Game.animators[this.props[6]].hitLevelAt(this.props[7], this.offset[0]) - 1) * 20);
					int effectId = Rng.nextInt(5) + 33;
					if(this.props[3] == 9 || this.props[3] == 13) {
						effectId = 38;
					}

					ParticleEffect.spawnTimed(Game.effectLayer, (short)effectId, object.props[8], object.props[9], (byte)1);
					this.playedAttack = true;
				}
			}
		}
	}

	/**
	 * Ignored while flag 8192 is set. Damage is attacker attack plus power minus this defense, and
	 * any result of 0 or less is replaced by Rng.nextInt(6). For example, 120 + 10 - 100 gives 30.
	 * A fatal hit starts death state 33, and any grabbed enemy is released.
	 */
	public final boolean takeHit(Actor attacker, int power) {
		if(this.hasFlag(8192)) {
			return false;
		} else {
			int damage;
			if((damage = attacker.vals[6] + power - this.vals[7]) <= 0) {
				damage = Rng.nextInt(6);
			}

			// When switches[44] is zero and the hit would be fatal, HP is left at 1, so damage
			// cannot kill in that mode.
			if(Game.switches[44] != 0 || this.vals[2] > damage) {
				this.vals[2] -= damage;
			} else {
				this.vals[2] = 1;
			}

			this.damageTaken += damage;
			// The digit display in battle is one-shot: BattleView.showDamage is cleared after one
			// use, so later hits use floating text.
			if(Game.inBattle && BattleView.showDamage) {
				String digits = String.valueOf(Math.abs(damage));

				for(int index = 0; index < digits.length(); ++index) {
					ParticleEffect.spawn(Game.effectLayer, (short)(41 + digits.charAt(index) - 48), this.props[8] + index * 15 - Game.cameraX, this.props[9] - 52 - Game.cameraY, 0, 0, 0, 0, null, (byte)1);
				}

				BattleView.showDamage = false;
			} else {
				Game.messages.addElement(new FloatText(13, damage, this.props[8] - 20, this.props[9]));
			}

			if(this.vals[2] <= 0) {
				// In battle, death first clears the running event, the cutscene, the input lock
				// and global flags 9, 8 and 16.
				if(Game.inBattle) {
					Actor.eventRunning = false;
					Actor.cutscene = false;
					Actor.inputLocked = false;
					Actor.clearGlobalFlag(9);
					Actor.clearGlobalFlag(8);
					Actor.clearGlobalFlag(16);
				}

				this.setState((short)33);
				this.setFlag(16384);
			}

			if(this.targetIdx != -1) {
				Game.actors[this.targetIdx].setState((short)1);
				this.targetIdx = -1;
			}

			Game.hudDirty = true;
			return true;
		}
	}

	/**
	 * The damage argument is not used; 50000 is always subtracted, and death follows whenever HP
	 * reaches 0 or below.
	 */
	public final void applyFatalDamage(int damage) {
		if(!this.hasFlag(8192)) {
			this.vals[2] -= 50000;
			if(this.vals[2] <= 0) {
				this.setState((short)33);
				this.setFlag(16384);
			}
		}
	}

	/**
	 * Rejects null and refuses a seventh pet. Ids advance even across removals, since nextPetId
	 * only grows here.
	 */
	public final boolean addPet(Pet newPet) {
		if(newPet == null) {
			return false;
		} else if(this.companions.size() >= 6) {
			return false;
		} else {
			newPet.id = this.nextPetId + 7;
			this.companions.put(newPet.id + "", newPet);
			this.nextPetId++;
			return true;
		}
	}

	/**
	 * Puts the pet into the actor table when its stored slot no longer points to it, giving up
	 * quietly if no slot is free. It then activates the pet 10 units above the hero.
	 */
	public final void summonPet() {
		if(this.pet == null) {
			return;
		}

		if(this.pet.props[1] >= Game.actors.length || Game.actors[this.pet.props[1]] != this.pet) {
			int slot;
			if((slot = Game.findFreeSlot()) == -1) {
				return;
			}

			Game.actors[slot] = this.pet;
			this.pet.props[1] = (short)slot;
		}

		this.pet.clearFlag(8192);
		this.pet.active = true;
		this.pet.setFlag(16);
		this.pet.setFlag(8);
		this.pet.setState((short)1);
		this.pet.setPos(this.props[8], (short)(this.props[9] - 10));
	}

	/**
	 * Rejects null and a pet that is already active. The previous pet is deactivated before the
	 * new one is summoned.
	 */
	public final boolean switchPet(Pet newPet) {
		if(newPet != null && !newPet.active) {
			if(this.pet != null) {
				this.pet.active = false;
				this.pet.clearFlag(16);
				this.pet.clearFlag(8);
				this.pet.setFlag(8192);
				this.pet = null;
			}

			this.pet = newPet;
			this.summonPet();
			return true;
		} else {
			return false;
		}
	}

	public final void healHp(int amount) {
		this.vals[2] += amount;
		Game.messages.addElement(new FloatText(0, amount, this.props[8], this.props[9]));
		this.clampStats();
	}

	public final void healMp(int amount, boolean notify) {
		this.vals[4] += amount;
		Game.messages.addElement(new FloatText(1, amount, this.props[8], this.props[9]));
		this.clampStats();
	}

	/**
	 * Does nothing while Game.noExp is set. One call raises at most one level. The level-up
	 * refills HP and MP through recalcStats mode 0, also increments vals[11], and queues tip 3.
	 */
	public final void addExp(int amount) {
		if(!Game.noExp) {
			this.expGained += amount;
			if(amount > 0) {
				Game.messages.addElement(new FloatText(2, amount, this.props[8], this.props[9]));
			}

			if(this.expGained >= this.expNeeded) {
				Hero.levelUpTicks = 0;
				this.expGained = 0;
				this.vals[0]++;
				this.vals[11]++;
				this.recalcStats((byte)0);
				this.levelUpPending = true;
				FrameManager.queueTip((byte)3);
				StatTracker.record((byte)2, this.vals[0]);
			}

		}
	}

	public final void gainGold(int amount) {
		// gold keeps money above the short range so vals[10] can be capped at 32767.
		if(this.gold < this.vals[10]) {
			// For example, with gold 40000 shown as 32767, a payment of -10000 leaves gold 30000
			// and vals[10] 30000. Negative amounts add to the spending counter statCounters[5].
			this.gold = this.vals[10];
		}

		this.gold += amount;
		if(this.gold < 32767) {
			this.vals[10] = (short)this.gold;
		} else {
			this.vals[10] = 32767;
		}

		if(amount > 0) {
			Game.messages.addElement(new FloatText(3, amount, this.props[8], this.props[9]));
		}

		StatTracker.record((byte)4, this.gold);
		if(amount < 0) {
			Game.player.statCounters[5] -= amount;
			StatTracker.record((byte)5, Game.player.statCounters[5]);
		}

	}

	/**
	 * Raises the item's stats[3] by 100 plus the highest code among owned pieces with the same id,
	 * sets its count to 1 and files it under its code. Always returns true.
	 */
	public final boolean addEquipment(Item item, boolean notify) {
		short maxCode = 0;
		Enumeration items = this.equipped.elements();

		while(items.hasMoreElements()) {
			Item owned;
			if((owned = (Item)items.nextElement()).getId() == item.getId()) {
				maxCode = owned.getCode() > maxCode ? owned.getCode() : maxCode;
			}
		}

		item.stats[3] += maxCode + 100;
		item.stats[2] = 1;
		this.equipped.put(String.valueOf(item.getCode()), item);
		if(notify) {
			Game.messages.addElement(new FloatText(5, item.getName(), this.props[8], this.props[9]));
		}

		return true;
	}

	/**
	 * Rejects null, a negative code and any worn piece (stats[6] == 1). Otherwise the count drops
	 * by count and the entry is removed once it reaches 0 or below.
	 */
	public final boolean removeEquipment(Item item, int count) {
		if(item == null) {
			return false;
		}

		short code = item.getCode();
		Item owned;
		if(code >= 0 && (owned = (Item)this.equipped.get(String.valueOf(code))) != null && owned.stats[6] != 1) {
			int left;
			if((left = owned.stats[2] - count) > 0) {
				owned.stats[2] = (short)left;
			} else {
				this.equipped.remove(String.valueOf(code));
			}

			return true;
		}

		return false;
	}

	/**
	 * Returns an equipMessages index. Subtypes 0-4 map to slots vals[22..26], and the slot's worn
	 * piece is unequipped first. Set counts and flags are updated before recalcStats so the new
	 * bonuses apply in the same pass. The code must already be in equipped, and the subtype must
	 * be 0-4 for slot to be valid.
	 */
	public final int equip(Item item) {
		short code = item.getCode();
		Item owned;
		if((owned = (Item)this.equipped.get(String.valueOf(code))).stats[6] == 1) {
			return 3;
		} else if(this.vals[0] < owned.getRequiredLevel(2)) {
			return 1;
		} else {
			int slot = -1;
			switch(owned.getSubtype()) {
				case 0:
					slot = 22;
					break;
				case 1:
					slot = 23;
					break;
				case 2:
					slot = 24;
					break;
				case 3:
					slot = 25;
					break;
				case 4:
					slot = 26;
					break;
				default:
					break;
			}

			if(this.vals[slot] != -1) {
				this.unequip(this.vals[slot]);
			}

			short[] setCounts = Item.parseStats(Item.getSetCode(owned));

			for(int index = 0; index < setCounts.length; ++index) {
				this.equipStats[index] += setCounts[index];
			}

			if(!this.statsDirty) {
				this.flags = computeSetBonuses(this.equipStats);
			}

			SetBonusPanel.activeBonuses = new boolean[this.flags.length];

			for(int index = this.flags.length - 1; index >= 0; --index) {
				SetBonusPanel.activeBonuses[index] = this.flags[index];
			}

			this.vals[slot] = code;
			// vals[slot + 5] keeps the worn piece's stats[4]. unequip sets it back to 0.
			this.vals[slot + 5] = owned.stats[4];
			this.recalcStats((byte)1);
			owned.stats[6] = 1;
			return 0;
		}
	}

	/**
	 * Mirrors equip: subtracts the set counts, recomputes flags unless statsDirty, clears the slot
	 * and recalculates. The code must be present in equipped.
	 */
	private boolean unequip(int code) {
		Item item;
		short[] setCounts = Item.parseStats(Item.getSetCode(item = (Item)this.equipped.get(String.valueOf(code))));

		for(int index = 0; index < setCounts.length; ++index) {
			this.equipStats[index] -= setCounts[index];
		}

		if(!this.statsDirty) {
			this.flags = computeSetBonuses(this.equipStats);
		}

		SetBonusPanel.activeBonuses = new boolean[this.flags.length];

		for(int index = this.flags.length - 1; index >= 0; --index) {
			SetBonusPanel.activeBonuses[index] = this.flags[index];
		}

		int slot = -1;
		switch(item.getSubtype()) {
			case 0:
				slot = 22;
				break;
			case 1:
				slot = 23;
				break;
			case 2:
				slot = 24;
				break;
			case 3:
				slot = 25;
				break;
			case 4:
				slot = 26;
				break;
			default:
				break;
		}

		this.vals[slot] = -1;
		this.vals[slot + 5] = 0;
		this.recalcStats((byte)1);
		item.stats[6] = 0;
		return true;
	}

	/**
	 * A subtype-3 item with stats[0] == 1 becomes a new pet. Subtype 2 is stored as a separate
	 * entry. Any other item stacks onto the first bag entry Item.isSameKind matches, or is added
	 * as a new entry.
	 */
	public final boolean addConsumable(Item item, boolean notify) {
		if(item.stats[0] == 1 && item.getSubtype() == 3) {
			Pet newPet = Pet.create(-1);
			return Game.player.addPet(newPet);
		} else if(item.getSubtype() == 2) {
			// Each equipment piece gets its own free code
			short code = (short)(item.stats[3] + 100);
			// The pre-increment makes the first code tried stats[3] + 101. For example, stats[3] 5
			// tries 106, then 107, and so on until a free key is found.
			while(this.bag.get(String.valueOf(++code)) != null) {
			}

			item.stats[3] = code;
			item.stats[2] = 1;
			this.bag.put(String.valueOf(item.getCode()), item);
			if(notify) {
				Game.messages.addElement(new FloatText(4, item.getName(), this.props[8], this.props[9]));
			}

			return true;
		} else {
			Enumeration keys = this.bag.keys();

			while(keys.hasMoreElements()) {
				String key = (String)keys.nextElement();
				Item owned;
				if(Item.isSameKind(owned = (Item)this.bag.get(key), item)) {
					owned.stats[2]++;
					if(notify) {
						Game.messages.addElement(new FloatText(4, item.getName(), this.props[8], this.props[9]));
					}

					return true;
				}
			}

			item.stats[2]++;
			this.bag.put(String.valueOf(item.getCode()), item);
			if(notify) {
				Game.messages.addElement(new FloatText(4, item.getName(), this.props[8], this.props[9]));
			}

			return true;
		}
	}

	public final boolean addItems(Item item, int count, boolean notify) {
		// Subtypes 2 and 3 are created one at a time from stats[1] through addConsumable. A
		// created id 46 with a full pet list is replaced by 10 of item 47 and a dialog. Other
		// items stack the whole count at once.
		if(item.getSubtype() == 3 || item.getSubtype() == 2) {
			for(int index = 0; index < count; ++index) {
				Item created = Item.createItem((short)1, item.stats[1]);
				if(notify && created.getId() == 46) {
					if(this.companions.size() >= 6) {
						Game.dialogOpen = true;
						Game.dialogText = "由于你的宠物栏已满,送你10个宠物口粮!";
						this.addItems(Item.createItem((short)1, (short)47), 10, false);
					} else {
						this.addConsumable(created, false);
					}
				} else {
					this.addConsumable(created, false);
				}
			}

			return true;
		} else {
			Enumeration keys = this.bag.keys();

			while(keys.hasMoreElements()) {
				String key = (String)keys.nextElement();
				Item owned;
				if(Item.isSameKind(owned = (Item)this.bag.get(key), item)) {
					owned.stats[2] += count;
					return true;
				}
			}

			item.stats[2] += count;
			this.bag.put(String.valueOf(item.getCode()), item);
			return true;
		}
	}

	/**
	 * Returns a useMessages index. Effect index 0 heals HP and index 2 restores MP, both also
	 * applied to the pet. Other indexes become permanent statBonus through recalcStats mode 6,
	 * which keeps current HP and MP. One unit is consumed and the entry removed when it reaches 0.
	 */
	public final byte useItem(Item item) {
		short code = item.getCode();
		Item owned;
		if((owned = (Item)this.bag.get(String.valueOf(code))) != null && owned.stats[2] > 0) {
			short[] effects = owned.getStatArray();

			for(int index = 0; index < effects.length; ++index) {
				if(effects[index] != 0) {
					switch(index) {
						case 0:
							if(this.vals[2] == this.vals[3]) {
								return 3;
							}

							this.healHp(effects[index]);
							if(this.pet != null) {
								this.pet.healHp(effects[index]);
							}
							break;
						case 2:
							if(this.vals[4] == this.vals[5]) {
								return 2;
							}

							this.healMp(effects[index], true);
							if(this.pet != null) {
								this.pet.addMp(effects[index]);
							}
							break;
						default:
							this.statBonus[index] += effects[index];
							this.recalcStats((byte)6);
							break;
					}
				}
			}

			this.clampStats();
			if(this.pet != null) {
				this.pet.clampStats();
			}

			owned.stats[2]--;
			if(owned.stats[2] <= 0) {
				this.bag.remove(String.valueOf(code));
			}

			return 0;
		} else {
			return 1;
		}
	}

	/**
	 * Refused in battle with a message. Otherwise tries the ids of the chosen list in order,
	 * building a template item for each only to compare ids, and uses the first owned match.
	 */
	public final boolean autoUsePotion(byte kind) {
		if(Game.inBattle) {
			Game.messages.addElement(new FloatText(13, "此场景无法使用药品", Game.player.props[8], Game.player.props[9]));
			return false;
		} else {
			switch(kind) {
				case 0:
					for(short index = 0; index < this.toolIdsA.length; ++index) {
						Item wanted = Item.createItem((short)1, this.toolIdsA[index]);
						Enumeration items = this.bag.elements();

						while(items.hasMoreElements()) {
							Item owned;
							if((owned = (Item)items.nextElement()).getId() == wanted.getId()) {
								this.useItem(owned);
								return true;
							}
						}
					}
					break;
				case 1:
					for(short index = 0; index < this.toolIdsB.length; ++index) {
						Item wanted = Item.createItem((short)1, this.toolIdsB[index]);
						Enumeration items = this.bag.elements();

						while(items.hasMoreElements()) {
							Item owned;
							if((owned = (Item)items.nextElement()).getId() == wanted.getId()) {
								this.useItem(owned);
								return true;
							}
						}
					}
					break;
				default:
					break;
			}

			return false;
		}
	}

	/**
	 * Fails when the code is not in the bag. Otherwise lowers the count and removes the entry once
	 * it reaches 0 or below.
	 */
	public final boolean dropItem(int code, int count) {
		Item item;
		if((item = (Item)this.bag.get(String.valueOf(code))) == null) {
			System.out.println("丢弃的物品不存在，id =  " + (code & 4095));
			return false;
		} else {
			int left = item.stats[2] - count;
			if(left > 0) {
				item.stats[2] = (short)left;
				return true;
			} else {
				item.stats[2] = (short)left;
				this.bag.remove(String.valueOf(code));
				return true;
			}
		}
	}

	public final boolean removeConsumable(Item item, int count) {
		return this.dropItem(item.getCode(), count);
	}

	public static Hero nullSafe(Hero hero) {
		return hero == null ? null : hero;
	}

	/**
	 * Entering town sets flags 16 and 8, switches to the town animator, goes idle and centres the
	 * camera 104 units up and left of the hero. Leaving town summons the pet when switches[6] is
	 * not -1 and restores animator 0.
	 */
	public final void setTownMode(boolean town) {
		if(town) {
			this.inTown = true;
			this.setFlag(16);
			this.setFlag(8);
			this.props[6] = this.classType == 2 ? (short)68 : (short)75;
			this.setState((short)0);
			this.applyStateAnim();
			this.props[7] = 0;
			Game.focusOn(this, 15);
			Game.setCamera(this.props[8] - 104, this.props[9] - 104);
			return;
		}

		this.inTown = false;
		if(Game.switches[6] != -1) {
			this.summonPet();
		}

		this.props[6] = 0;
		this.setState((short)0);
	}

	/**
	 * Turns per-set piece counts into 18 bonus switches, each tested only at its own index. For
	 * example, counts[6] of 5 enables both 2 (three or more) and 3 (five or more). Index 7 needs
	 * all eight counts positive.
	 */
	public static boolean[] computeSetBonuses(short[] counts) {
		boolean[] bonuses = new boolean[18];

		for(int index = 0; index < bonuses.length; ++index) {
			bonuses[index] = false;
			if(index == 0 && counts[7] >= 2) {
				bonuses[index] = true;
			}

			if(index == 1 && counts[7] > 0 && counts[0] > 0) {
				bonuses[index] = true;
			}

			if(index == 2 && counts[6] >= 3) {
				bonuses[index] = true;
			}

			if(index == 3 && counts[6] >= 5) {
				bonuses[index] = true;
			}

			if(index == 4 && counts[3] >= 2) {
				bonuses[index] = true;
			}

			if(index == 5 && counts[5] >= 2) {
				bonuses[index] = true;
			}

			if(index == 6 && counts[5] >= 4 && counts[3] >= 2) {
				bonuses[index] = true;
			}

			if(index == 8 && counts[7] >= 2 && counts[5] >= 2 && counts[4] >= 2) {
				bonuses[index] = true;
			}

			if(index == 9 && counts[0] >= 2) {
				bonuses[index] = true;
			}

			if(index == 10 && counts[0] >= 5 && counts[1] >= 2) {
				bonuses[index] = true;
			}

			if(index == 11 && counts[0] >= 3 && counts[6] >= 2 && counts[4] > 0) {
				bonuses[index] = true;
			}

			if(index == 12 && counts[4] >= 4 && counts[2] >= 3) {
				bonuses[index] = true;
			}

			if(index == 13 && counts[2] > 0 && counts[1] > 0 && counts[3] >= 2 && counts[7] > 0) {
				bonuses[index] = true;
			}

			if(index == 14 && counts[2] >= 3 && counts[5] >= 3) {
				bonuses[index] = true;
			}

			if(index == 15 && counts[6] >= 2 && counts[2] > 0) {
				bonuses[index] = true;
			}

			if(index == 16 && counts[6] > 0 && counts[5] > 0 && counts[3] > 0 && counts[1] > 0 && counts[4] > 0) {
				bonuses[index] = true;
			}

			if(index == 7 && counts[0] > 0 && counts[6] > 0 && counts[5] > 0 && counts[3] > 0 && counts[7] > 0 && counts[4] > 0 && counts[1] > 0 && counts[2] > 0) {
				bonuses[index] = true;
			}

			if(index == 17 && counts[1] >= 4 && counts[2] >= 3 && counts[7] >= 2 && counts[4] >= 2) {
				bonuses[index] = true;
			}
		}

		return bonuses;
	}

	/**
	 * Returns the skills index whose id equals the slot's id. When nothing matches, including an
	 * empty slot of -1, it returns 0.
	 */
	public static int indexOfSkill(int slot) {
		int found = 0;

		for(int index = 0; index < skillIds.length; ++index) {
			if(skillIds[index] == skillSlots[slot]) {
				found = index;
				break;
			}
		}

		return found;
	}

	/**
	 * Returns a status id or -1. The selected skill's own chance is tried first. Only if it fails
	 * does the weapon roll for poison, and only if poison fails for freeze, each with its own
	 * roll.
	 */
	public final int rollSkillEffect() {
		short effect = -1;
		if(this.selectedSkill != null && Rng.chance(Tables.skillParams[this.selectedSkill.getIndex()][10])) {
			effect = Tables.skillStates[this.selectedSkill.getIndex()][0];
		}
		// 强化武器的毒 (中毒 0) 与冰冻 (眩晕 2)
		if(effect == -1 && this.weaponEffect(0) != null) {
			effect = 0;
		} else if(effect == -1 && this.weaponEffect(2) != null) {
			effect = 2;
		}

		return effect;
	}

	/** 武器栏的强化武器带附加效果 kind (Item.enhance：0 毒 1 爆炸 2 冰冻)，且这次按几率 stats[7]% 触发时返回它 */
	private Item weaponEffect(int kind) {
		// vals[22] is the first equipment slot, the one equip fills for subtype 0. The weapon's
		// row in ItemTable.weaponData must have 0 in column 3.
		Item weapon = (Item)this.equipped.get(String.valueOf(this.vals[22]));
		return weapon != null && weapon.stats[7] > 0 && weapon.stats[8] == kind && ItemTable.weaponData[weapon.stats[1]][3] == 0
				&& Rng.chance(weapon.stats[7]) ? weapon : null;
	}

	public final void resetBattleStats() {
		this.battleFrames = 0;
		this.damageTaken = 0;
		this.peakCombo = 0;
		this.barTick = 49;
		this.battleFrames = 0;
	}

	/**
	 * Returns the position of skillId in skillIds, or -1 when absent. Unlike indexOfSkill, a miss
	 * is reported rather than mapped to 0.
	 */
	public static byte skillIndexOf(short skillId) {
		for(byte index = 0; index < skillIds.length; ++index) {
			if(skillIds[index] == skillId) {
				return index;
			}
		}

		return -1;
	}

}
