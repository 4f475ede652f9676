/*
 * Holds the global game state and drives each frame. update increments frameCounter, then lets a
 * pending message, an open dialog or an overlay scene take the frame before dispatching on state.
 * paint draws by state and layers the dialog and message on top. setState turns 3, 5 and 20 into 3
 * after opening their frame, turns 8 into 4, and clears key input. changeMap rebuilds the actor
 * table, spawns the level and places the player, and startNewGame, loadGame, startChallenge and
 * startArena all go through it. The player also sits in actors[0], so loops over the other actors
 * start at slot 1 or skip the player.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 游戏状态：当前状态、主角与角色表、地图、相机、提示信息等全局数据 (子类 Game 没有自己的成员)。
 * 状态：0 开始新游戏，1 标题与主菜单，2 返回主菜单(加载中)，3 游戏内界面 (FrameManager)，
 * 4 游戏中，5 死亡 (界面 29)，8 辅助菜单返回，15 序章，20 战斗结束 (界面 17)。
 */
class GameState {
	/**
	 * Starts at 2, so paint shows the loading text until init switches to 1.
	 */
	public static byte state = 2;
	/**
	 * Recorded by setState when a frame opens from outside state 3.
	 */
	public static byte previousState = 4;
	/** 每帧毫秒数 */
	public static long frameMillis = 60L;
	/**
	 * Incremented once per update. Actor animation advances at most once per value.
	 */
	public static int frameCounter;
	public static boolean requestExit;
	public static boolean paused;
	public static boolean debugMode = false;
	public static boolean soundEnabled = true;
	public static byte music = -1;

	// 主角 (player = hero = roles[0])
	public static Hero player;
	public static Hero hero;
	public static Hero[] roles = new Hero[1];
	/** 显示回合数的 HUD 记录 (props[34] == 1 时显示) */
	public static Actor hudState;

	// 角色表
	public static Actor[] actors = new Actor[64];
	/**
	 * enemyIds and actorOrder hold the slots of placed actors and are appended in step with their
	 * counts. changeMap and releaseGame reset both counts.
	 */
	public static int enemyCount;
	public static short[] enemyIds = new short[64];
	public static int actorCount;
	public static short[] actorOrder = new short[64];
	/** 竞技场中的全部战斗者 */
	public static Vector actorList = new Vector();
	/** 掉落物等角色的模板，按类型 */
	public static Actor[] templates = new Actor[8];
	/** 飘字 (FloatText) */
	public static Vector messages = new Vector();

	// 动画与地图
	public static Animator[] animators = new Animator[80];
	/** 特效动画组 */
	public static final short effectLayer = 1;
	public static int iconAnimatorIndex = 2;
	public static TileMap map;
	public static int mapId = -1;
	public static int spriteCount = 1;
	public static int sceneFlags;
	public static short loadedMap = -1;
	public static boolean mapReady;
	public static int cameraX, cameraY;
	/** 可见区域 {左, 上, 右, 下} (世界坐标) */
	public static short[] screenBounds = new short[4];
	/**
	 * The actor the camera eases toward in updateWorld. When it is null, the camera stays where it
	 * is.
	 */
	private static Actor focus;
	private static int focusSpeed = 1;
	public static boolean trainScene, showTrain;
	public static short trainX;
	public static int trainScroll;
	public static Image trainImage;
	public static Object nextScene;
	public static boolean pendingLoad;

	// 剧情开关与进度
	public static short[] switches = new short[100];
	public static int coins;
	public static int pendingExp;
	public static int saveSlot;
	public static boolean classChangePending;
	public static short newClassId;
	/** comboEnabled：连击开关 (系统菜单)，开时按住攻击键连续攻击 */
	public static boolean instantStat, noExp, comboEnabled = true, featureUnlocked;
	public static boolean assistLocked, uploading, hudDirty;

	// 战斗
	public static boolean inBattle, battleOver, battleWon, challengeMode, suspended;
	/** 怪物竞技场 (押注) */
	public static boolean battleMode, pendingWin;
	/** 离开地图 39 (竞技场、PK 挑战) 时回到的地方 {地图, x, y} */
	public static short[] returnPlace;
	public static int battleRound;
	public static short[] battleStats = new short[48];
	public static short[] swapFrom = new short[4];
	public static short[] swapTo = new short[4];

	// 提示与文字
	public static String message;
	public static boolean showMessage;
	public static String[] messageLines;
	public static boolean showDialog, dialogOpen;
	public static String dialogText;
	private static int dialogOffset, dialogHeight;
	public static String promptText = "";
	/** 正在说话的人 (城镇 NPC)，没有为 null */
	static Npc talker;
	public static String[] textLines;
	/** 帮助文字 */
	public static String[] helpTexts = new String[1];
	/** 关于文字 */
	public static String[] aboutTexts = new String[1];

	// 图片
	public static Image cursorImage, equippedMark, lockIcon, progressBar, comboBarImage, digitImage;

	/** 启动时：读取文字，载入主菜单图片 */
	public static void init() {
		helpTexts[0] = readText("/help.txt");
		aboutTexts[0] = readText("/about.txt");
		cursorImage = Rng.loadImage("cursor");
		equippedMark = Rng.loadImage("equipped");
		lockIcon = Rng.loadImage("lock");
		progressBar = Rng.loadImage("progress");
		comboBarImage = Rng.loadImage("combobar");
		digitImage = Rng.loadImage("digits");
		try {
			Quest.load(new java.io.DataInputStream("".getClass().getResourceAsStream("/bin/quest.bin")));
		} catch (Exception e) {
			e.printStackTrace();
		}
		GameMenu.loadMenuImages();
		setState(1);
	}

	/** 读取 UTF-8 文字资源，没有时为 "" */
	public static String readText(String path) {
		try {
			java.io.InputStream in = "".getClass().getResourceAsStream(path);
			java.io.ByteArrayOutputStream buf = new java.io.ByteArrayOutputStream();
			for (int b = in.read(); b != -1; b = in.read())
				buf.write(b);
			in.close();
			return new String(buf.toByteArray(), "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	/** 回到主菜单前释放游戏数据 */
	public static void releaseGame() {
		for (int i = 0; i < actors.length; i++)
			actors[i] = null;
		enemyCount = actorCount = 0;
		actorList.removeAllElements();
		messages.removeAllElements();
		if (map != null)
			map.release();
		map = null;
		mapId = -1;
		player = hero = roles[0] = null;
		hudState = null;
		focus = null;
		inBattle = challengeMode = battleMode = false;
		Hero.resetSkillSlots();
		System.gc();
	}

	/** 切换状态；进入状态时的准备在这里做 */
	public static void setState(int s) {
		// 3, 5 and 20 all end as state 3.
		if (s == 3 || s == 5 || s == 20) {
			// 游戏内界面 (进入前调用 FrameManager.enterFrame) 返回到游戏
			if (state != 3)
				previousState = state == 0 || state == 15 ? 4 : state;
			if (s == 5)
				FrameManager.enterFrame(29);
			else if (s == 20) {
				// 战斗结束：显示结果与奖励 (胜利时金钱为等级×100，或一瓶中红药)
				inBattle = false;
				// player must be set here. For example, a win at level 12 gives 1200 gold and item
				// 2, while a loss gives 0 gold and item -1.
				FrameManager.level = player.vals[0];
				FrameManager.rewardGold = (short) (battleWon ? 100 * player.vals[0] : 0);
				FrameManager.rewardItemId = (short) (battleWon ? 2 : -1);
				FrameManager.rewardItemId2 = -1;
				FrameManager.enterFrame(17);
			}
			s = 3;
		} else if (s == 15) {
			GameMenu.resetIntro();
			GameMenu.beginFade();
		} else if (s == 1) {
			GameMenu.returnToMenu();
		} else if (s == 8) {
			s = 4;
		}
		state = (byte) s;
		// Held-key repeat is on only in state 4. Keys are cleared on every change so a press does
		// not carry over.
		KeyInput.holdRepeats = s == 4;
		KeyInput.reset();
	}

	/** 打开游戏内界面 id */
	public static void openFrame(int id) {
		FrameManager.enterFrame(id);
		setState(3);
	}

	/** 每帧逻辑 */
	public static void update() {
		// The counter advances even while a message or dialog blocks everything else.
		frameCounter++;
		// A message takes all input: any key dismisses it, and nothing else runs this frame.
		if (showMessage) {
			if (KeyInput.anyKeyPressed()) {
				showMessage = false;
				KeyInput.reset();
			}
			return;
		}
		if (dialogOpen) {
			// 对话框：画完后按确定翻页，最后一页 (或按返回) 关闭
			int page = pageHeight(talker == null ? 74 : 52);
			// 竞猜老板：按 1/2/3 押注一号/二号/三号怪物
			int bet = talker == null || talker.talk != 0 ? 0 : KeyInput.isPressed(32) ? 1 : KeyInput.isPressed(64) ? 2 : KeyInput.isPressed(128) ? 3 : 0;
			// Once the box has finished drawing, the first mask turns the page while text remains.
			// On the last page, that mask, the combined mask or a bet closes the box.
			if (GameMenu.drawFinished && KeyInput.isPressed(327680) && dialogOffset + page < dialogHeight) {
				dialogOffset += page;
				KeyInput.reset();
			} else if (GameMenu.drawFinished && (bet > 0 || KeyInput.isPressed(327680 | 131072))) {
				dialogOffset = 0;
				dialogOpen = showDialog = false;
				GameMenu.drawFinished = false;
				GameMenu.boxHalfHeight = 8;
				talker = null;
				KeyInput.reset();
				// startArena runs after the dialog state is cleared, so the arena map does not
				// open under an open box.
				if (bet > 0)
					startArena(bet);
			}
			return;
		}
		if (Ranking.sceneType != 0) {
			// QQ社区 (Ranking.switchScene) 在主菜单之上
			Ranking.updateScene();
			return;
		}
		switch (state) {
		case 0:
			startNewGame();
			break;
		case 1:
			GameMenu.update();
			break;
		case 3:
			FrameManager.updateFrame();
			break;
		case 4:
			updateWorld();
			break;
		case 15:
			GameMenu.updateIntro();
			break;
		}
	}

	/** 每帧绘制 */
	public static void paint(Graphics g) {
		// The screen is 208 by 208. The clip is reset between layers because the painters may
		// change it.
		g.setClip(0, 0, 208, 208);
		switch (state) {
		case 1:
			GameMenu.render(g);
			break;
		case 2:
			drawBackground(g, 0);
			TextRenderer.drawString(g, "加载中...", 104, 104, Graphics.HCENTER | Graphics.BASELINE, 0xffffff, -1);
			break;
		case 3:
			paintWorld(g);
			g.setClip(0, 0, 208, 208);
			FrameManager.paintFrame(g);
			break;
		case 4:
			paintWorld(g);
			break;
		case 15:
			GameMenu.drawIntro(g);
			break;
		default:
			drawBackground(g, 0);
		}
		if (Ranking.sceneType != 0)
			Ranking.paintScene(g);
		g.setClip(0, 0, 208, 208);
		if (dialogOpen && dialogText != null && talker != null) {
			// 说话的人：名牌与底部对话框
			GameMenu.drawBox(g, 327680);
			if (GameMenu.drawFinished) {
				GameMenu.drawSelector(g, 327680);
				// drawWrapped returns the full text height, which update uses for its paging
				// check. The negative offset scrolls the text up by whole pages.
				dialogHeight = Rng.drawWrapped(g, dialogText, -dialogOffset, 14, 150, 180, pageHeight(52), Graphics.TOP | Graphics.LEFT, 0xffffff, -1);
			}
		} else if (dialogOpen && dialogText != null) {
			GameMenu.drawBox(g, 327683);
			if (GameMenu.drawFinished)
				dialogHeight = Rng.drawWrapped(g, dialogText, -dialogOffset, 20, 66, 168, pageHeight(74), Graphics.TOP | Graphics.LEFT, 0xffffff, -1);
		}
		if (showMessage && message != null)
			UiRenderer.drawWrappedText(g, message, false);
	}

	/** 高 h 的对话框里放得下的整行高度 (翻页的步长) */
	private static int pageHeight(int h) {
		// The height is rounded down to whole lines. With a 12-pixel font, 52 gives 48 and 74
		// gives 72.
		return h / Resources.font.getHeight() * Resources.font.getHeight();
	}

	/** 游戏中：更新主角与其他角色，相机跟随 */
	private static void updateWorld() {
		if (map == null || player == null)
			return;
		if (KeyInput.isPressed(65536 | 131072)) {
			openFrame(0);
			return;
		}
		// This applies only in town. When openShop finds nobody nearby, the frame goes on as
		// usual.
		if (player.inTown && KeyInput.isPressed(262144) && openShop())
			return;
		player.update();
		// The state == 4 check skips this when the player's own update has already switched state.
		if (inBattle && battleOver && state == 4) {
			// 对手倒下 (主角倒下时 Hero 已转到状态 20)；主角已在 update 里收下积分
			battleWon = true;
			setState(20);
			return;
		}
		// When the player stands on an exit, the map loads exit[5] at (exit[6], exit[7]) facing
		// exit[8]. A non-negative exit[9] then walks the player to that x on the same row.
		short[] exit = LevelData.exitAt(mapId, player.props[8], player.props[9]);
		if (exit != null) {
			changeMap(exit[5], exit[6], exit[7], exit[8], true);
			if (exit[9] >= 0)
				player.walkTo(exit[9], exit[7], exit[8]);
			return;
		}
		// 战斗时间 (帧数，战斗结果界面显示)
		if (inBattle)
			player.battleFrames++;
		// Each other actor updates and is removed in the same pass once it has flag 8192.
		for (int i = 0; i < actors.length; i++) {
			if (actors[i] != null && actors[i] != player)
				actors[i].update();
			// 死去 (掉落之后) 或走出画面的角色离场
			if (actors[i] != null && actors[i] != player && actors[i].hasFlag(8192))
				actors[i] = null;
		}
		// 提示不盖住正在显示的消息
		if (!showMessage)
			FrameManager.updateTipPrompt();
		// The arena ends when at most one fighter is left and the result is settled, or when none
		// is left. For example, battleRound 1 with pendingWin still true keeps running.
		if (battleMode && (battleRound <= 1 && !pendingWin || battleRound <= 0) && !showMessage) {
			// 竞猜结束 (已结算，或三只都倒下：没猜中)：回到城镇
			if (pendingWin)
				hero.phase = 0;
			battleMode = false;
			changeMap(returnPlace[0], returnPlace[1], returnPlace[2], 1, true);
			return;
		}
		if (focus != null) {
			// The camera eases toward centring the focus. With speed 4 and a gap of 80 it moves
			// 20, speed 1 snaps, and a gap smaller than the speed does not move at all.
			int tx = focus.props[8] - 104, ty = focus.props[9] - 104;
			setCamera(cameraX + (tx - cameraX) / focusSpeed, cameraY + (ty - cameraY) / focusSpeed);
		}
	}

	/** 城镇里主角身旁的人：商人打开他的商店或仓库 (界面 22)，其他人说话 */
	private static boolean openShop() {
		// Slots are scanned from 1, and the first Npc within 40 pixels horizontally and 20
		// vertically is used, so slot order decides between several.
		for (int i = 1; i < actors.length; i++) {
			if (!(actors[i] instanceof Npc) || Math.abs(actors[i].props[8] - player.props[8]) > 40
					|| Math.abs(actors[i].props[9] - player.props[9]) > 20)
				continue;
			if (actors[i] instanceof Merchant) {
				// A negative shop number opens shop 0 with side 1 selected.
				FrameManager.shop = (byte) Math.max(0, ((Merchant) actors[i]).shop);
				FrameManager.sideSelected = (byte) (((Merchant) actors[i]).shop < 0 ? 1 : 0);
				openFrame(22);
				return true;
			}
			talker = (Npc) actors[i];
			promptText = LevelData.talks[talker.talk][0];
			// A null second entry means the text comes from Quest.talk for the player.
			dialogText = LevelData.talks[talker.talk][1] == null ? Quest.talk(player) : LevelData.talks[talker.talk][1];
			dialogOpen = showDialog = true;
			GameMenu.boxHalfHeight = 8;
			GameMenu.selectedOption = GameMenu.optionLimit;
			return true;
		}
		return false;
	}

	private static void paintWorld(Graphics g) {
		if (map == null) {
			drawBackground(g, 0);
			return;
		}
		// While ticks remain, alternate frames shift 3 pixels right, counting 4 shift, 3 none, 2
		// shift, 1 none. The counter drops only while it is positive.
		int shift = shakeTicks > 0 && shakeTicks-- % 2 == 0 ? 3 : 0;
		g.translate(shift, 0);
		map.updateView(cameraX, cameraY, false);
		map.draw(g, cameraX, cameraY);
		for (int i = 0; i < actors.length; i++) {
			if (actors[i] != null)
				actors[i].paint(g, actors[i].props[8] - cameraX, actors[i].props[9] - cameraY);
		}
		ParticleEffect.updateAll(g);
		// 飘字：FloatText.update(g, 相机 x, 相机 y) 在世界坐标减相机处画出并前进一帧，结束时返回 false
		for (int i = messages.size() - 1; i >= 0; i--) {
			FloatText t = (FloatText) messages.elementAt(i);
			if (!t.update(g, cameraX, cameraY))
				messages.removeElementAt(i);
		}
		// The shake translation is undone so later layers draw unshifted.
		g.translate(-shift, 0);
	}

	/** 设定主角 (同时是 roles[0]) */
	public static void setPlayer(Hero h) {
		player = hero = roles[0] = h;
		hudState = h;
		actors[0] = h;
	}

	/** 相机跟随 actor，speed 越大越慢 */
	public static void focusOn(Actor actor, int speed) {
		focus = actor;
		// Speeds below 1 become 1, which also keeps updateWorld from dividing by zero.
		focusSpeed = speed < 1 ? 1 : speed;
	}

	/** 放置相机 (限制在地图内) 并更新可见区域 */
	public static void setCamera(int x, int y) {
		if (map != null) {
			// The view is clamped to stay inside the map. For a map narrower than 208 it ends at
			// 0, because max is applied last.
			x = Math.max(0, Math.min(x, map.getMapPixelWidth() - 208));
			y = Math.max(0, Math.min(y, map.getMapPixelHeight() - 208));
		}
		cameraX = x;
		cameraY = y;
		screenBounds[0] = (short) x;
		screenBounds[1] = (short) y;
		screenBounds[2] = (short) (x + 208);
		screenBounds[3] = (short) (y + 208);
	}

	public static Actor actorById(int id) {
		return actors[id];
	}

	/** 空的角色槽，没有则 -1 */
	public static int findFreeSlot() {
		// Slot 0 holds the player, so the search starts at 1.
		for (int i = 1; i < actors.length; i++) {
			if (actors[i] == null)
				return i;
		}
		return -1;
	}

	/** type 类掉落物的模板 */
	public static Actor findActor(int type) {
		return type >= 0 && type < templates.length ? templates[type] : null;
	}

	/** 把模板 source 放进空槽，返回放入的角色；没有空槽返回 null */
	public static Actor acquire(Actor source, boolean enemy) {
		int slot = findFreeSlot();
		if (slot == -1 || source == null)
			return null;
		// The template is copied, so each placed actor has its own record.
		Actor a = source.copy();
		actors[slot] = a;
		if (enemy)
			enemyIds[enemyCount++] = (short) slot;
		else
			actorOrder[actorCount++] = (short) slot;
		return a;
	}

	/** 震屏剩余的帧数 */
	private static int shakeTicks;

	/** 冲击反馈：振动 ms 毫秒，画面同时左右抖动 */
	public static void shake(int kind, int ms) {
		// Vibration needs sound enabled, but the screen shake does not. Ticks are ms over the
		// frame length, so 300 ms at 60 ms per frame gives 5.
		if (soundEnabled && kind > 0)
			GameMidlet.vibrate(ms);
		if (kind > 0)
			shakeTicks = (int) (ms / frameMillis);
	}

	public static void playSound(int kind, int ms) {
		shake(kind, ms);
	}

	public static void startEffect(int kind, int ms) {
		shake(kind, ms);
	}

	/** 背景音乐编号 (无音乐资源时只记录) */
	public static void setMusic(byte id) {
		music = id;
	}

	/** 真机上为 true (模拟器上为 false) */
	public static boolean isOnDevice() {
		return System.getProperty("microedition.platform") != null
				&& System.getProperty("microedition.platform").indexOf("MicroEmulator") < 0;
	}

	/** 进入存档界面前读取存档信息 */
	public static void prepareGame() {
		SaveManager.reset();
	}

	/** 开始新游戏：新主角，第一张地图 */
	public static void startNewGame() {
		// All switches are cleared, then [6] is set to -1. changeMap resets [6] to 0 on the first
		// town visit.
		for (int i = 0; i < switches.length; i++)
			switches[i] = 0;
		switches[6] = -1;
		coins = 0;
		pendingExp = 0;
		challengeMode = inBattle = battleMode = false;
		Hero h = new Hero();
		setPlayer(h);
		// The record is given before initialize, because initialize allocates the stats against
		// it.
		h.applyRecord(LevelData.newHero());
		h.initialize();
		// 开场提示：移动、攻击、技能
		for (int i = 0; i < 3; i++)
			FrameManager.queueTip((byte) i);
		// The first map is 0, with the hero at its spawn position facing right.
		changeMap(0, h.props[8], h.props[9], 1, true);
	}

	/** 读取存档 slot 后进入游戏 (SaveManager.load 已经读出数据) */
	public static void loadGame(int slot) {
		saveSlot = slot;
		if (player == null) {
			// 没有角色记录：从头开始
			startNewGame();
			return;
		}
		// A negative saved map id falls back to map 0, and the saved facing is kept.
		changeMap(mapId < 0 ? 0 : mapId, player.props[8], player.props[9], player.props[16], true);
	}

	/** 切换到地图 id，主角放在 (x, y)，面向 dir */
	public static void changeMap(int id, short x, short y, int dir, boolean reload) {
		// The map object and the sprite table are created once and reused across later changes.
		if (map == null) {
			map = new TileMap();
			if (TileMap.sprites == null)
				TileMap.sprites = new TileSheet[spriteCount];
			TileMap.refreshScale();
		}
		// reload forces a rebuild even for the same map. Every non-player slot, the lists and the
		// drop queue are cleared before spawning.
		if (reload || id != mapId) {
			for (int i = 1; i < actors.length; i++)
				actors[i] = null;
			enemyCount = actorCount = 0;
			actorList.removeAllElements();
			messages.removeAllElements();
			Pet.drops.removeAllElements();
			map.load(id, "map.bin");
			map.updateView(0, 0, true);
			mapId = id;
			LevelData.spawn(id);
			LevelData.spawnPeople(id);
		}
		if (LevelData.isTown(id) && switches[44] == 0) {
			// 第一次到达城镇：序章结束 ([44] 之后可以死亡，开放辅助菜单、积分上传与挑战)，宠物可以召唤 ([6])
			switches[44] = 1;
			switches[6] = 0;
			player.recalcStats((byte) 0);
		}
		player.props[8] = x;
		player.props[9] = y;
		player.props[16] = (short) dir;
		player.setFlag(16);
		player.setFlag(8);
		// Clearing 8192 makes the player active again on the new map.
		player.clearFlag(8192);
		focusOn(player, 1);
		player.setTownMode(LevelData.isTown(id));
		// The camera starts centred on the player and is then clamped. setState(4) enters the
		// world and clears keys.
		setCamera(x - 104, y - 104);
		map.updateView(cameraX, cameraY, true);
		setState(4);
	}

	/** PK 挑战：在地图 id 与排行榜选中的玩家 (EnemyHunter) 对战 */
	public static void startChallenge(int id, int x, int y, int dir, byte slot) {
		// slot is zero-based, while the stored save slot is slot + 1.
		SaveManager.currentSlot = (byte) (saveSlot = slot + 1);
		// The current position is saved before changeMap replaces mapId.
		returnPlace = new short[] { (short) mapId, player.props[8], player.props[9] };
		suspended = battleOver = battleWon = false;
		inBattle = Battle.active = true;
		changeMap(id, (short) x, (short) y, dir, true);
		// The free slot is taken after changeMap cleared the table. The opponent stands 80 pixels
		// to the right of the player.
		int s = findFreeSlot();
		EnemyHunter opponent = new EnemyHunter();
		opponent.applyRecord(LevelData.newHero());
		opponent.props[1] = (short) s;
		opponent.props[8] = (short) (x + 80);
		opponent.props[9] = (short) y;
		opponent.initialize();
		opponent.setFlag(16);
		opponent.setFlag(8);
		actors[s] = opponent;
		enemyIds[enemyCount++] = (short) s;
	}

	/** 怪物竞技场 (竞猜)：在地图 39 放 3 只编号 1..3 的怪物互相战斗，押 bet 号；最后剩下的一只结算 (Enemy) */
	public static void startArena(int bet) {
		// After the arena, the player returns to map 4 at (120, 160).
		returnPlace = new short[] { 4, 120, 160 };
		changeMap(39, (short) 40, (short) 200, 1, true);
		battleMode = pendingWin = true;
		battleStats[46] = (short) bet;
		battleRound = 3;
		for (int i = 0; i < 3; i++) {
			// The three monsters stand at x 110, 160 and 210 and at y 180, 190 and 200.
			short[] r = LevelData.monster(110 + 50 * i, 180 + 10 * i, 0);
			r[47] = -1;
			r[57] = (short) (i + 1);
			Enemy e = (Enemy) LevelData.place(r);
			actorList.addElement(e);
		}
	}

	/** 画 img (为空时先载入 name)，返回图片以便缓存 */
	public static Image drawCachedImage(Graphics g, Image img, String name, int x, int y, int unused, int anchor) {
		// A null img triggers a load, and the returned image lets the caller cache it for the next
		// frame.
		if (img == null)
			img = Rng.loadImage(name);
		if (img != null)
			g.drawImage(img, x, y, anchor);
		return img;
	}

	/** 清屏，color 为背景色 */
	public static void drawBackground(Graphics g, int color) {
		g.setClip(0, 0, 208, 208);
		g.setColor(color);
		g.fillRect(0, 0, 208, 208);
	}

	/** 左右软键文字 */
	public static void drawButtons(Graphics g, String left, String right, int color, int outline) {
		// A null label skips that side.
		if (left != null)
			TextRenderer.drawString(g, left, 2, 206, Graphics.LEFT | Graphics.BOTTOM, color, outline);
		if (right != null)
			TextRenderer.drawString(g, right, 206, 206, Graphics.RIGHT | Graphics.BOTTOM, color, outline);
	}
}
