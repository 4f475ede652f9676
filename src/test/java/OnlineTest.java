/*
 * Drives the running game by key taps and frame steps to test the ranking list, a challenge
 * against a listed player, score upload, the community login screen and the ranking text parser.
 * Helpers move from the title to the main menu, open a list entry, start its challenge and poll
 * named fields until they reach an expected value. Game state is read and set by class and field
 * name through reflection. Each test starts its own session, and stop ends it afterwards, so no
 * state carries over between tests.
 */
import static org.junit.Assert.*;

import java.util.Hashtable;

import org.junit.After;
import org.junit.Test;

/** 积分榜单, PK challenge, score upload and QQ社区 against the stand-in server. */
public class OnlineTest {
	/**
	 * This runs after every test, failing ones included, so no session is left for the next test.
	 */
	@After
	public void stop() {
		Emu.stop();
	}

	/** Stand-in up, game started, title passed: the main menu on entry `index`. */
	private void menu(int index) throws Exception {
		Emu.startOnline();
		Emu.frames(300);
		Emu.tap('5');
		// Presses RIGHT until the selection matches, stopping after nine presses; callers then
		// assert on the state they reach, not on the index.
		for (int i = 0; i < 9 && Emu.getInt("GameMenu", "selectedIndex") != index; i++) {
			Emu.tap(-4);
		}
	}

	/** A new game past the prologue (as in the town), tips read away. */
	private static Object newGame() throws Exception {
		return InGameMenuTest.play();
	}

	private static void until(String cls, String name, Object value) throws Exception {
		// Polls at most 50 times, 100 frames each, and then asserts, so a value that never arrives
		// fails showing the last value seen.
		for (int i = 0; i < 50 && !value.equals(Emu.get(cls, name)); i++) {
			Emu.frames(100);
		}
		assertEquals(value, Emu.get(cls, name));
	}

	private static Object field(Object o, String name) throws Exception {
		java.lang.reflect.Field f;
		try {
			f = o.getClass().getField(name); // public, maybe inherited
		} catch (NoSuchFieldException e) {
			// Falls back to a field declared on the object's own class, which reaches private
			// fields of that class but not private inherited ones.
			f = o.getClass().getDeclaredField(name);
		}
		f.setAccessible(true);
		return f.get(o);
	}

	private static String names() throws Exception {
		StringBuilder s = new StringBuilder();
		// Each entry becomes "name score," in list order, so the expected strings also check the
		// ordering and the trailing comma.
		for (Object e : (Object[]) Emu.get("Ranking", "entries")) {
			s.append(field(e, "name")).append(' ').append(field(e, "score")).append(',');
		}
		return s.toString();
	}

	@Test
	public void rankingListLoadsAndATabSwitchReloadsIt() throws Exception {
		menu(4);
		Emu.tap(-5);
		assertEquals(8, Emu.getInt("GameMenu", "state"));
		until("Ranking", "loaded", true);
		assertEquals("风云 860,小龙女 420,铁拳 300,流星 150,阿紫 90,", names());
		Emu.tap(-4); // 仇家: the players above the asker (no score yet), nearest first
		until("Ranking", "loaded", true);
		assertEquals("阿紫 90,流星 150,铁拳 300,小龙女 420,风云 860,", names());
		Emu.tap(-7);
		assertEquals(0, Emu.getInt("GameMenu", "state"));
	}

	/** From the main menu: 积分榜单, 流星 (level 5, attack 28, defence 16, HP 240), 挑战, save slot 1; returns the opponent. */
	private static Object challenge() throws Exception {
		return challenge(3);
	}

	/** The same against the entry on list row `row`. */
	private static Object challenge(int row) throws Exception {
		// This is the same bounded search as in menu, here for entry 4, the ranking list.
		for (int i = 0; i < 9 && Emu.getInt("GameMenu", "selectedIndex") != 4; i++) {
			Emu.tap(-4);
		}
		Emu.tap(-5);
		until("Ranking", "loaded", true);
		// Each DOWN press moves one row, and row 3 is the entry that the no-argument challenge
		// uses.
		for (int i = 0; i < row; i++)
			Emu.tap(-2);
		Emu.tap(-5);
		Emu.tap(-5);
		Emu.tap(-5);
		// The 300 frames let the challenge map load before its actors are searched.
		Emu.frames(300);
		Object hunter = null;
		// Keeps the last actor whose class is EnemyHunter, and stays null if there is none, so
		// later field reads on the result would fail.
		for (Object a : (Object[]) Emu.get("GameState", "actors")) {
			hunter = a != null && a.getClass().getName().equals("EnemyHunter") ? a : hunter;
		}
		return hunter;
	}

	/** In play: the menu, 状态, then its upload key; the message it gives, closed. */
	private static String upload() throws Exception {
		Emu.tap(-7);
		Emu.frames(1500);
		Emu.tap(-3);
		Emu.tap(-5);
		Emu.tap(-5);
		// FIRE is pressed again and the upload awaited only when the game asks for confirmation;
		// otherwise the message is read at once, as it is for a score under 100.
		if (Boolean.TRUE.equals(Emu.get("FrameManager", "confirmUpload"))) {
			Emu.tap(-5);
			until("GameState", "uploading", false);
		}
		String m = (String) Emu.get("GameState", "message");
		Emu.tap(-5);
		return m;
	}

	@Test
	public void anEntrysDetailOpensAndItsChallengeStartsAgainstAnEnemyHunterOfItsLevel() throws Exception {
		menu(0);
		newGame(); // fills save slot 1; then back to the title
		SaveGameTest.backToTitle();
		Object hunter = challenge();
		// The detail lines give level, attack, defence, HP and a ten-digit skill mask that is all
		// zeros for this entry.
		assertArrayEquals(new String[] { "5", "28", "16", "240", "0000000000" }, (String[]) Emu.get("FrameManager", "nameLines"));
		assertTrue((Boolean) Emu.get("GameState", "challengeMode"));
		assertEquals(39, Emu.getInt("GameState", "mapId"));
		assertEquals(5, ((short[]) field(hunter, "extras"))[0]);
		assertEquals(240, ((short[]) field(hunter, "extras"))[3]);
	}

	@Test
	public void aStalkingHunterStrikesWithASkillOfItsMask() throws Exception {
		menu(0);
		newGame();
		SaveGameTest.backToTitle();
		Object hunter = challenge(0); // 风云: skills 0..4 (1111100000)
		Emu.set("GameState", "paused", true); // the game waits; the test drives the hunter
		short[] h = FightTest.props(Emu.get("GameState", "player")), a = FightTest.props(hunter);
		java.lang.reflect.Field stalking = hunter.getClass().getDeclaredField("stalking");
		stalking.setAccessible(true);
		int strikes = 0;
		// Each pass puts the hero 10 to the right of the hunter on the same row (indexes 8 and 9),
		// re-arms stalking and runs one wander step; value 11 at index 3 counts as a strike, and
		// setState 0 resets it for the next pass.
		for (int i = 0; i < 60 && strikes < 6; i++) {
			h[8] = (short) (a[8] + 10);
			h[9] = a[9];
			stalking.setBoolean(hunter, true); // as after the hero's attack close by
			FightTest.invoke(hunter, "wander");
			if (a[3] == 11) {
				strikes++;
				assertTrue("skill " + a[7], a[7] == 13 || a[7] == 14 || a[7] == 33); // kinds 2, 3, 4 of its mask
				FightTest.invoke(hunter, "setState", (short) 0);
			}
		}
		assertEquals(6, strikes);
	}

	@Test
	public void aWonChallengeKeepsItsGoldAndScoreInItsSlotAndTheScoreUploadsFrom100() throws Exception {
		menu(0);
		Object hero = newGame();
		// A new game has no score yet, so upload answers with the under-100 message.
		assertEquals("积分低于100无法上传", upload());
		Emu.tap(-7);
		Emu.tap(-7);
		// props is cloned so that the saved position can still be compared after Continue replaces
		// the hero object.
		short[] props = ((short[]) field(hero, "props")).clone();
		int gold = (Integer) field(hero, "gold");
		SaveGameTest.backToTitle();
		// This damage call ends the fight in the hero's favour and leads to the reward screen.
		FightTest.invoke(challenge(), "applyDamage", -30000);
		until("FrameManager", "rewardReady", true);
		Emu.tap(-5); // the result, then the reward choice: gold
		until("FrameManager", "subFrame", (byte) 4);
		Emu.tap(-5);
		assertEquals("你已获得100金币", Emu.get("GameState", "message"));
		Emu.tap(-5);
		until("GameState", "state", (byte) 1);
		assertFalse((Boolean) Emu.get("GameState", "challengeMode"));

		SaveGameTest.slots(1); // 继续游戏: the slot's place, with the gold and the score won
		Emu.tap(-5);
		hero = Emu.settle();
		assertEquals(4, Emu.getInt("GameState", "mapId"));
		// Continue restores the slot's coordinates, not those of the challenge map.
		assertEquals(props[8] + "," + props[9], ((short[]) field(hero, "props"))[8] + "," + ((short[]) field(hero, "props"))[9]);
		assertEquals(gold + 100, field(hero, "gold"));
		assertEquals(100, field(hero, "bonusScore"));
		assertEquals("积分上传成功", upload());
		// The list is reloaded directly to check that the uploaded 100 sorts between 150 and 90.
		Emu.call("Ranking", "request", (byte) 4, "", 1);
		until("Ranking", "loaded", true);
		assertEquals("风云 860,小龙女 420,铁拳 300,流星 150,游客 100,阿紫 90,", names());
	}

	@Test
	public void aLostChallengeReturnsToTheMainMenuWithoutTheReviveOffer() throws Exception {
		menu(0);
		newGame();
		SaveGameTest.backToTitle();
		challenge();
		Object hero = Emu.get("GameState", "player");
		// Damage of 30000 to the hero ends the challenge as a loss.
		FightTest.invoke(hero, "takeDamage", hero, 30000);
		until("FrameManager", "rewardReady", true);
		Emu.tap(-5);
		until("GameState", "state", (byte) 1);
		Emu.frames(500);
		assertEquals(1, Emu.getInt("GameState", "state"));
		assertFalse((Boolean) Emu.get("GameState", "challengeMode"));
		assertNotEquals("com.garsario.channel.PaymentCanvas", Emu.current());
	}

	@Test
	public void theCommunityScreenLogsInAndKeepsTheSavedPassword() throws Exception {
		menu(3);
		Emu.tap(-5);
		assertEquals(1, Emu.getInt("Ranking", "sceneType"));
		// Types 123 into the account field, presses DOWN, types 99 into the password field, and
		// presses DOWN again to reach the save-password row.
		Emu.tap('1');
		Emu.tap('2');
		Emu.tap('3');
		Emu.tap(-2);
		Emu.tap('9');
		Emu.tap('9');
		Emu.tap(-2);
		Emu.tap(-5); // 保存密码？
		Emu.tap(-6); // 登录
		Hashtable<?, ?> panel = (Hashtable<?, ?>) Emu.get("Ranking", "panel");
		// Waits until the panel's v entry becomes "y", at most 50 polls of 100 frames each.
		for (int i = 0; i < 50 && !"y".equals(panel.get("v")); i++) {
			Emu.frames(100);
		}
		assertEquals("[注册成功,欢迎 123]", panel.get("c").toString());
		assertEquals("123", Emu.get("Ranking", "listParam"));
		Emu.tap(-5);
		Emu.tap(-7);
		assertEquals(0, Emu.getInt("Ranking", "sceneType"));
		Emu.tap(-5); // again: the saved account and password are filled in
		Hashtable<?, ?>[] fields = (Hashtable<?, ?>[]) Emu.get("Ranking", "fields");
		// The z entry of field 2 keeps the save-password choice made in the first visit.
		assertEquals("123 99 y", fields[0].get("c") + " " + fields[1].get("c") + " " + fields[2].get("z"));
	}

	@Test
	public void listRowsAreParsedAtMostSixWithMalformedLinesSkipped() {
		// Two lines are malformed: one has no bars, and one has a score that is not a number; both
		// are skipped.
		StringBuilder text = new StringBuilder("甲|120|1|5&50&20&300&1000000000\nno bars here\n乙|x|0|1&1&1&1&\n");
		for (int i = 0; i < 7; i++) {
			text.append("p").append(i).append("|").append(i).append("|0|1&2&3&4&\n");
		}
		Ranking.Entry[] e = Ranking.parse(text.toString());
		// The seven p rows bring the valid count to eight, but parsing stops at six, so the last
		// one kept is p4.
		assertEquals(6, e.length);
		assertEquals("甲 120 1 5&50&20&300&1000000000", e[0].name + " " + e[0].score + " " + e[0].gender + " " + e[0].details);
		assertEquals("p4", e[5].name);
		// Null input gives an empty array.
		assertEquals(0, Ranking.parse(null).length);
	}
}
